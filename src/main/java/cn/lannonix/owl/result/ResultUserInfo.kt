/*
 * Reply whose payload is the user's profile, null if absent.
 */
package cn.lannonix.owl.result

import cn.lannonix.owl.model.User

class ResultUserInfo : Result() {
    var data: User? = null
}
