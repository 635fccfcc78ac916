/*
 * Reply for a scanned code: its goods info, the qrcode string, and a list of ScanChain entries.
 */
package cn.lannonix.owl.result

import cn.lannonix.owl.model.GoodsInfo
import cn.lannonix.owl.model.ScanChain
import java.util.ArrayList

class ResultScanChain : Result() {
    var data: Data? = null

    class Data {
        var goods: GoodsInfo? = null
        var qrcode: String? = ""
        var scanChains: List<ScanChain> = ArrayList()
    }
}
