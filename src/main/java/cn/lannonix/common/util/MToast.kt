/*
 * Shows short toasts through one shared Toast, updating its text on later calls instead of
 * creating new ones.
 */
package cn.lannonix.common.util

import android.content.Context
import android.widget.Toast

object MToast {


    private var toast: Toast? = null

    fun showText(context: Context, resId: Int) {
        val string = context.getString(resId)
        showText(context, string)
    }

    fun showText(context: Context, text: String) {
        // Only the first call's context builds the toast.
        if (toast == null) {
            toast = Toast.makeText(
                context, text,
                Toast.LENGTH_SHORT
            )
        } else {
            toast!!.setText(text)
        }
        toast!!.show()
    }

}
