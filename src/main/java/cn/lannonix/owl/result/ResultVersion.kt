/*
 * Reply carrying an AppVersion payload, null when none is set.
 */
package cn.lannonix.owl.result

import cn.lannonix.owl.model.AppVersion

class ResultVersion : Result() {
    var data: AppVersion? = null
}
