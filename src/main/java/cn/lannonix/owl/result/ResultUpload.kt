/*
 * Reply whose payload is a single string, empty by default.
 */
package cn.lannonix.owl.result

class ResultUpload : Result() {
    var data: String = ""
}
