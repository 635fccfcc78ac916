/*
 * Reply carrying goods details as a list, empty by default.
 */
package cn.lannonix.owl.result

import cn.lannonix.owl.model.Goods
import java.util.ArrayList

class ResultGoodsDetail : Result() {
    var data: List<Goods> = ArrayList()
}
