/*
 * Reply carrying a list of code strings, empty by default.
 */
package cn.lannonix.owl.result

import java.util.ArrayList

class ResultScanConfirmCodes : Result() {
    var data: List<String> = ArrayList()
}
