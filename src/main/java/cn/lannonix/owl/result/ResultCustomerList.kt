/*
 * Reply carrying a list of customers, empty by default.
 */
package cn.lannonix.owl.result

import cn.lannonix.owl.model.Customer
import java.util.ArrayList

class ResultCustomerList : Result() {
    var data: List<Customer> = ArrayList()
}
