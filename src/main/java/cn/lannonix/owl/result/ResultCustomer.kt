/*
 * Reply carrying one customer, null when none is set.
 */
package cn.lannonix.owl.result

import cn.lannonix.owl.model.Customer

class ResultCustomer : Result() {
    var data: Customer? = null
}
