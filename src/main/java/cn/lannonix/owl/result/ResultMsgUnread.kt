/*
 * Reply holding three unread counts, one per notification kind, each zero by default.
 */
package cn.lannonix.owl.result

class ResultMsgUnread : Result() {
    var data: Data? = null

    class Data{
        var cntConfirmNotification: Int = 0
        var cntMemberNotification: Int = 0
        var cntSystemNotification: Int = 0
    }
}
