/*
 * Reply carrying one page of goods plus paging counters.
 */
package cn.lannonix.owl.result

import cn.lannonix.owl.model.Goods
import java.util.ArrayList

class ResultGoodsList : Result() {
    var data: Data? = null

    class Data {
        var pageNum: Int = 0
        var pages: Int = 0
        var total: Int = 0
        var list: List<Goods> = ArrayList()

        /**
         * True while pageNum is below pages, e.g. page 2 of 5; false at 5 of 5 or 0 of 0.
         */
        fun hasMore(): Boolean {
            return pageNum < pages
        }
    }
}
