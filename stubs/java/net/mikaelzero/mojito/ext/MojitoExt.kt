// Stand-in for Mojito's ImageView.mojito extension: shows the image at url full screen, a tap closes it.
package net.mikaelzero.mojito.ext

import android.app.Dialog
import android.widget.ImageView
import com.nostra13.universalimageloader.core.ImageLoader

fun ImageView.mojito(url: String?) {
    val dialog = Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
    val image = ImageView(context)
    image.scaleType = ImageView.ScaleType.FIT_CENTER
    image.setOnClickListener { dialog.dismiss() }
    dialog.setContentView(image)
    ImageLoader.getInstance().displayImage(url, image)
    dialog.show()
}
