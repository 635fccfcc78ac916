/*
 * Reply for a scan check, holding goods, org and parent keys plus order number and qrcode.
 */
package cn.lannonix.owl.result

class ResultScanJudge : Result() {
    var data: Data? = null

    class Data {
        var pkGoods: Long = 0
        var pkOrg: Long = 0
        var pkUserConfirmParent: Long = 0
        var pkQrcodeOrder: String = ""
        var orderNo: String = ""
        var qrcode: String = ""
    }
}
