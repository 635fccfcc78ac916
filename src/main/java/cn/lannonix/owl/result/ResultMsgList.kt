/*
 * Reply carrying one page of messages with pageNum, pages and total counters.
 */
package cn.lannonix.owl.result

import cn.lannonix.owl.model.Msg
import java.util.ArrayList

class ResultMsgList : Result() {
    var data: Data? = null

    class Data {
        var pageNum: Int = 0
        var pages: Int = 0
        var total: Int = 0
        var list: List<Msg> = ArrayList()
    }
}
