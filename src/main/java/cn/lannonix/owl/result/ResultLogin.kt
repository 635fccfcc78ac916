/*
 * Reply to login whose payload is a User, null if absent.
 */
package cn.lannonix.owl.result

import cn.lannonix.owl.model.User

class ResultLogin : Result() {
    var data: User? = null
}
