/*
 * Reply listing suppliers as orgs and accounts as users, both empty by default.
 */
package cn.lannonix.owl.result

import cn.lannonix.owl.model.Account
import cn.lannonix.owl.model.Supplier
import java.util.ArrayList

class ResultSupplierList : Result() {
    var data: Data? = null

    class Data {
        var orgs: List<Supplier> = ArrayList()
        var users: List<Account> = ArrayList()
    }
}
