/*
 * Holds one notification record for a user: title, content, a numeric type and a creation time.
 * Equality, hashing and the text form are written out by hand over all six properties.
 */
package cn.lannonix.owl.model

data class Msg(
    var pkNotification: Long = 0,
    var pkUser: Long = 0,
    var title: String? = "",
    var content: String? = "",
    var typeNotification: Int = 0,
    var createTime: Long = 0
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Msg) return false

        if (pkNotification != other.pkNotification) return false
        if (pkUser != other.pkUser) return false
        if (title != other.title) return false
        if (content != other.content) return false
        if (typeNotification != other.typeNotification) return false
        return createTime == other.createTime
    }

    /**
     * Uses the same 31-multiplier fold, with a null title or content adding 0. The properties are
     * var, so changing one on a Msg already stored in a hash-based collection changes its hash.
     */
    override fun hashCode(): Int {
        var result = pkNotification.hashCode()
        result = 31 * result + pkUser.hashCode()
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (content?.hashCode() ?: 0)
        result = 31 * result + typeNotification
        result = 31 * result + createTime.hashCode()
        return result
    }

    override fun toString(): String {
        return "Msg(pkNotification=$pkNotification, pkUser=$pkUser, title=$title, content=$content, typeNotification=$typeNotification, createTime=$createTime)"
    }


}
