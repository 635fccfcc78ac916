/*
 * Reply carrying a list of accounts, empty by default.
 */
package cn.lannonix.owl.result

import cn.lannonix.owl.model.Account
import java.util.ArrayList

class ResultAccountList : Result() {
    var data: List<Account> = ArrayList()
}
