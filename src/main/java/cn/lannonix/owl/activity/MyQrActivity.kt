package cn.lannonix.owl.activity

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.lannonix.common.util.statusbar.StatusBarCompat
import cn.lannonix.owl.F
import cn.lannonix.owl.R
import com.mylhyl.zxing.scanner.encode.QREncode

/**
 * 我的名片
 */
class MyQrActivity : DataLoadActivity() {

    override fun getLayoutResID(): Int {
        return R.layout.activity_my_qr
    }

    override fun init() {
        initView()
        findViewById<View>(R.id.btn_back).setOnClickListener {
            clickSound()
            finish()
        }
    }

    private fun initView() {
        StatusBarCompat.setStatusBarColor(this, resources.getColor(R.color.white), 0)
        StatusBarCompat.changeToLightStatusBar(this)

        findViewById<TextView>(R.id.my_qr_tv_name).text = F.mUser.getName()
        findViewById<TextView>(R.id.my_qr_tv_company).text = F.mUser.nameCompany

        // Encoded once during initView; the phone value is appended as is, with no escaping.
        val qrBitmap = QREncode.Builder(this)
                .setColor(Color.parseColor("#000000"))
                .setContents("owl://userCard=" + F.mUser.phone)
                .setMargin(0)
                .setSize(518)
                .build()
                .encodeAsBitmap()
        findViewById<ImageView>(R.id.my_qr_img_qr).setImageBitmap(qrBitmap)
    }

}
