/*
 * Shows a short, centered toast with an icon above white text, both from resources, on a rounded,
 * semi-transparent black panel built in code from the application context. Spacing scales with
 * density: pad is 16 dp, so at density 3 the panel gets 48 px padding, a 24 px corner radius and a
 * 24 px gap between icon and text.
 */
package cn.lannonix.common.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class MyToast {
    public static void showImgAndTextToast(Context context, int imgRes, int textRes) {
        Context app = context.getApplicationContext();
        int pad = (int) (16 * app.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(app);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xCC000000);
        bg.setCornerRadius(pad / 2f);
        layout.setBackground(bg);
        ImageView img = new ImageView(app);
        img.setImageResource(imgRes);
        layout.addView(img);
        TextView tv = new TextView(app);
        tv.setText(textRes);
        tv.setTextColor(Color.WHITE);
        tv.setPadding(0, pad / 2, 0, 0);
        layout.addView(tv);
        Toast toast = new Toast(app);
        toast.setView(layout);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }
}
