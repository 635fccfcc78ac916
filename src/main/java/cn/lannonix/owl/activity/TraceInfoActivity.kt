/*
 * Shows the traceability record of one product: its goods details, a QR code for the scanned code
 * and a list of scan-chain entries, all taken from the launching Intent rather than loaded here.
 * init() reads the extras into mGoods, mQrcode and mChainList, and then initView() fills the views
 * from those fields, so that order must stay. The share button renders the scrollable content into
 * a bitmap and saves it as a PNG under F.imageFolder. It then offers the PNG to other apps through
 * a FileProvider URI and a send chooser.
 */
package cn.lannonix.owl.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView

import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.lannonix.common.util.ImageTools
import cn.lannonix.common.util.statusbar.StatusBarCompat
import cn.lannonix.common.view.MyToast
import cn.lannonix.owl.F
import cn.lannonix.owl.R
import cn.lannonix.owl.adapter.ScanChainAdapter
import cn.lannonix.owl.constants.API
import cn.lannonix.owl.model.GoodsInfo
import cn.lannonix.owl.model.MParam
import cn.lannonix.owl.model.ScanChain
import cn.lannonix.owl.util.DateUtil

import com.mylhyl.zxing.scanner.encode.QREncode

import java.io.File

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper

/**
 * 查看溯源信息
 */
class TraceInfoActivity : DataLoadActivity(), View.OnClickListener {

    /**
     * Filled once from the Intent. The same list instance is handed to ScanChainAdapter, so it
     * must be filled before initView builds the adapter.
     */
    private val mChainList = mutableListOf<ScanChain>()
    private var mGoods: GoodsInfo? = null
    /**
     * Both the content encoded into the QR bitmap and the text shown under it.
     */
    private var mQrcode = ""
        // 生产日期
    private lateinit var mTvProductionDate: TextView
    // 原料来源
    private lateinit var mTvIngredient: TextView
    // 包装规格
    private lateinit var mTvPackingSize: TextView
    // 商品名称
    private lateinit var mTvNameGoods: TextView
    // 食用方法
    private lateinit var mTvIntroduction: TextView
    // 农药登记证
    private lateinit var mTvLicensePesticideRegistration: TextView
    // 生产许可证
    private lateinit var mTvLicenseProduction: TextView
    // 产品唯一标识码
    private lateinit var mTvProductId: TextView
    // 生产厂家信息
    private lateinit var mTvLicenseHolder: TextView

    private lateinit var mTvQrCode: TextView

    private lateinit var mImgQr: ImageView
    /**
     * 可截屏ScrollView
     */
    private lateinit var mSvContent: ScrollView

    override fun getLayoutResID(): Int {
        return R.layout.activity_trace_info
    }

    /**
     * loadExtraData must run first because initView reads the fields it sets. setListener only
     * needs the inflated layout.
     */
    override fun init() {
        loadExtraData()
        initView()
        setListener()
    }

    private fun loadExtraData() {
        // With no extras at all, the fields keep their defaults: no goods, an empty code and an
        // empty chain list.
        intent.extras?.let {
            mGoods = it.getParcelable("scan_chain_goods")
            mQrcode = it.getString("scan_qr_code", "")
            val chainList = it.getParcelableArrayList<ScanChain>("scan_chain")
            if (chainList != null) {
                mChainList.addAll(chainList)
            }
        }
    }

    private fun initView() {
        // 设置亮状态栏
        StatusBarCompat.setStatusBarColor(this, resources.getColor(R.color.white), 0)
        StatusBarCompat.changeToLightStatusBar(this)

        mSvContent = findViewById(R.id.trace_info_sv_content)
        // 过度view
        OverScrollDecoratorHelper.setUpOverScroll(mSvContent)
        mTvProductionDate = findViewById(R.id.trace_info_tv_production_date)
        mTvIngredient = findViewById(R.id.trace_info_tv_ingredient)
        mTvPackingSize = findViewById(R.id.trace_info_tv_packing_size)
        mTvNameGoods = findViewById(R.id.trace_info_tv_name_goods)
        mTvIntroduction = findViewById(R.id.trace_info_tv_introduction)
        mTvLicensePesticideRegistration = findViewById(R.id.trace_info_tv_license_pesticide_registration)
        mTvLicenseProduction = findViewById(R.id.trace_info_tv_license_production)
        mTvProductId = findViewById(R.id.trace_info_tv_product_id)
        mTvLicenseHolder = findViewById(R.id.trace_info_tv_license_holder)
        mImgQr = findViewById(R.id.trace_info_img_qr)
        mTvQrCode = findViewById(R.id.trace_info_tv_code)

        // If no goods were passed, these text views keep whatever text the layout defines.
        mGoods?.let {
            // DateUtil formats productionDate with a year/month/day pattern that uses Chinese unit
            // characters between the fields.
            mTvProductionDate.text = DateUtil.longToString(it.productionDate, "yyyy年MM月dd日")
            mTvIngredient.text = it.ingredient
            mTvPackingSize.text = it.packingSize
            mTvNameGoods.text = it.nameGoods
            mTvIntroduction.text = it.introduction
            mTvLicensePesticideRegistration.text = it.licensePesticideRegistration
            mTvLicenseProduction.text = it.licenseProduction
            mTvProductId.text = it.productId.toString()
            mTvLicenseHolder.text = it.licenseHolder
        }

        // 生成二维码
        val qrBitmap = QREncode.Builder(this)
                .setColor(Color.parseColor("#000000"))
                .setContents(mQrcode)
                .setMargin(0)
                .setSize(518)
                .build()
                .encodeAsBitmap()
        // The QR is encoded as a 518 px black bitmap with zero margin, and mTvQrCode repeats the
        // raw code as text.
        mImgQr.setImageBitmap(qrBitmap)
        mTvQrCode.text = mQrcode

        val rvChain = findViewById<RecyclerView>(R.id.trace_info_rv_chain)
        rvChain.layoutManager = LinearLayoutManager(this)
        // LinearLayoutManager lays the chain entries out as a vertical list backed by mChainList.
        rvChain.adapter = ScanChainAdapter(this, mChainList)
    }

    private fun setListener() {
        val ids = intArrayOf(
                R.id.btn_back,
                R.id.trace_info_btn_share,
                R.id.trace_info_img_qr
        )
        // Each id must exist in the inflated layout, because a null from findViewById here would
        // throw on setOnClickListener.
        ids.forEach { findViewById<View>(it).setOnClickListener(this) }
    }

    override fun onClick(v: View?) {
        // clickSound runs for every registered view before the id is checked.
        clickSound()
        when (v?.id) {
            R.id.btn_back -> finish()
            R.id.trace_info_btn_share -> {
                shareTraceInfo()
            }
            else -> {
            }
        }
    }

    /**
     * 分享截图
     */
    private fun shareTraceInfo() {
        // Called from onClick, so the screenshot is drawn and written to disk on the main thread
        // before the chooser opens.
        val shareFile = createChartsShareFile()
        if (shareFile != null) {
            // 分享截图
            shareFile(shareFile, "image/*")
        }
    }

    /**
     * 创建截图分享文件
     */
    private fun createChartsShareFile(): File {
        // 创建需要分享图片的bitmap
        val bitmap = createBitmap(mSvContent, getSvHeight(mSvContent))
        // The file name is the current time in milliseconds plus .png, for example
        // 1700000000000.png.
        val filePath = System.currentTimeMillis().toString() + ".png"
        // 保存图片本地图片
        ImageTools.savePhotoToSDCard(bitmap, F.imageFolder, filePath)
        // 图片保存完后,释放资源
        bitmap.recycle()
        // Rebuilt from the same folder and name that savePhotoToSDCard was given, so the returned
        // File points at the saved image.
        return File(F.imageFolder, filePath)
    }

    /**
     * 获取ScrollView的实际高度
     */
    private fun getSvHeight(mSv: ScrollView): Int {
        // Sums the heights of all direct children. A ScrollView normally holds one child, so this
        // gives the full content height, not the visible height. For example, one 3000 px child
        // inside an 1800 px viewport gives 3000.
        val count = mSv.childCount
        var height = 0
        var i = 0
        if (count > 0) {
            do {
                height += mSv.getChildAt(i).height
                i++
            } while (i < count)
        }
        return height
    }

    /**
     * 将ScrollView转换成Bitmap图片
     */
    private fun createBitmap(mSv: ScrollView, height: Int): Bitmap {
        // ARGB_8888 takes 4 bytes per pixel, so a 1080 × 3000 capture needs 1080 × 3000 × 4 =
        // 12,960,000 bytes.
        val bitmap = Bitmap.createBitmap(mSv.width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // Filling the canvas first gives transparent parts of the layout a light grey background
        // in the saved image.
        canvas.drawColor(Color.parseColor("#F3F3F3"))
        mSv.draw(canvas)
        return bitmap
    }

    /**
     * 分享文件
     */
    private fun shareFile(file: File, type: String) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = type
        // The authority packageName + ".FileProvider" must match a provider declared for this app,
        // and the file must lie under a path that provider exposes; otherwise getUriForFile throws
        // IllegalArgumentException.
        intent.putExtra(Intent.EXTRA_STREAM,
                FileProvider.getUriForFile(this, packageName + ".FileProvider", file)
        )
        startActivity(Intent.createChooser(intent, "猫头鹰溯源信息"))
    }

    override fun initParams(param: MParam) {
        super.initParams(param)
    }

    override fun disposeResult(api: API, response: String?) {
        // Only a null response is handled, by showing the request-error toast. A non-null response
        // is not used.
        if (response == null) {
            MyToast.showImgAndTextToast(this, R.mipmap.img_tip_error, R.string.request_error)
        }
    }
}
