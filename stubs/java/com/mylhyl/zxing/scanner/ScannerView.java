// Stand-in for mylhyl zxing scanner ScannerView: no camera; frames fed through decodeFrame are decoded with zxing core.
package com.mylhyl.zxing.scanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.common.HybridBinarizer;

public class ScannerView extends FrameLayout {
    private final TextView tip;
    private OnScannerCompletionListener listener;
    private boolean resumed;
    private long decodeFrom;

    public ScannerView(Context context) { this(context, null); }

    public ScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        tip = new TextView(context);
        tip.setTextColor(Color.WHITE);
        addView(tip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setScannerOptions(ScannerOptions options) {
        tip.setText(options.tipText);
        if (options.tipTextSize > 0) tip.setTextSize(options.tipTextSize);
    }

    public void setOnScannerCompletionListener(OnScannerCompletionListener l) { listener = l; }

    public void onResume() { resumed = true; decodeFrom = 0; }

    public void onPause() { resumed = false; }

    /** Flash on/off: there is no camera, so nothing to light. */
    public void toggleLight(boolean on) {}

    /** After a decode, frames are ignored until this delay has passed (as the real preview restarts). */
    public void restartPreviewAfterDelay(long delayMs) { decodeFrom = SystemClock.uptimeMillis() + delayMs; }

    /** Feeds one camera frame: while resumed and previewing, decodes it and reports a found code to the listener. */
    public void decodeFrame(Bitmap frame) {
        if (!resumed || SystemClock.uptimeMillis() < decodeFrom) return;
        int w = frame.getWidth(), h = frame.getHeight();
        int[] pixels = new int[w * h];
        frame.getPixels(pixels, 0, w, 0, 0, w, h);
        Result result;
        try {
            result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))));
        } catch (NotFoundException e) {
            return;
        }
        decodeFrom = Long.MAX_VALUE;
        if (listener != null) listener.onScannerCompletion(result, ResultParser.parseResult(result), frame);
    }
}
