/*
 * Reply carrying a list of goods info, empty by default.
 */
package cn.lannonix.owl.result

import cn.lannonix.owl.model.GoodsInfo
import java.util.ArrayList

class ResultGoodsInfoList : Result() {
    var data: List<GoodsInfo> = ArrayList()
}
