/*
 * Read-only dialog that shows the product information of a Goods item. initView binds eight
 * TextViews and a close image, setContent copies fields from goods.getGoodsInfo() into them, and
 * setListener wires the close image to this class. Because setContent writes to the bound views,
 * it must be called after initView. Any click plays SoundPoolUtil sound 3 and dismisses the
 * dialog, and there is no callback to the caller.
 */
package cn.lannonix.owl.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lannonix.common.dialog.BaseDialog;
import cn.lannonix.common.dialog.effects.EffectsType;
import cn.lannonix.owl.R;
import cn.lannonix.owl.model.Goods;
import cn.lannonix.owl.util.DateUtil;
import cn.lannonix.owl.util.SoundPoolUtil;

import java.text.ParseException;

public class GoodsDetailDialog extends BaseDialog implements View.OnClickListener {
    private TextView mTvManufacturerDate;       // 生产日期
    private TextView mTvComponent;              // 成分
    private TextView tvSpecification;           // 规格
    private TextView tvName;                    // 品名
    private TextView tvRegistration;            // 农药登记证
    private TextView tvProductLicense;          // 生产许可证
    private TextView tvStandardNo;              // 产品标准号
    private TextView tvCertificateHolder;       // 证书持有者

    /**
     * The close image is the only view that is given a click handler.
     */
    private ImageView mBtnClose;

    public GoodsDetailDialog(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        // Outside touches are ignored, so the close image is the intended way to dismiss the
        // dialog.
        setCanceledOnTouchOutside(false);
        mainView = findViewById(R.id.main);

        mTvManufacturerDate = findViewById(R.id.goods_detail_tv_manufacture_date);
        mTvComponent = findViewById(R.id.goods_detail_tv_component);

        tvSpecification = findViewById(R.id.goods_detail_tv_specification);
        tvName = findViewById(R.id.goods_detail_tv_name);
        tvRegistration = findViewById(R.id.goods_detail_tv_registration);
        tvProductLicense = findViewById(R.id.goods_detail_tv_product_license);
        tvStandardNo = findViewById(R.id.goods_detail_tv_standard_no);
        tvCertificateHolder = findViewById(R.id.goods_detail_tv_certificate_holder);

        mBtnClose = findViewById(R.id.goods_detail_btn_close);
    }

    public void setContent(Goods goods) {
        try {
            // The production date is formatted with a Chinese year-month-day pattern. A
            // ParseException is only printed, which leaves this view's previous text unchanged
            // while the remaining fields are still filled.
            mTvManufacturerDate.setText("生产日期：" + DateUtil.longToString(goods.getGoodsInfo().getProductionDate(), "yyyy年MM月dd日"));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        mTvComponent.setText(goods.getGoodsInfo().getIngredient());

        tvSpecification.setText(goods.getGoodsInfo().getPackingSize());
        tvName.setText(goods.getGoodsInfo().getNameGoods());
        tvRegistration.setText(goods.getGoodsInfo().getLicensePesticideRegistration());
        tvProductLicense.setText(goods.getGoodsInfo().getLicenseProduction());
        // The view labelled as the standard number is filled from getProductId. Concatenating with
        // an empty string turns the id into text before it is passed to setText.
        tvStandardNo.setText("" + goods.getGoodsInfo().getProductId());
        tvCertificateHolder.setText(goods.getGoodsInfo().getLicenseHolder());
    }

    @Override
    protected void setListener() {
        super.setListener();
        mBtnClose.setOnClickListener(this);
    }

    @Override
    protected EffectsType initEffectsType() {
        return null;
    }

    @Override
    public void onClick(View view) {
        SoundPoolUtil.getInstance(mContext).play(3);
        // Every branch is empty, so any click falls through to the unconditional dismiss below.
        switch (view.getId()) {
            case R.id.goods_detail_btn_close:
                break;
            default:
                break;
        }
        dismiss();
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.goods_detail_dialog;
    }
}
