// Stand-in for mylhyl zxing scanner QREncode: draws a QR code bitmap with zxing core.
package com.mylhyl.zxing.scanner.encode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import java.util.EnumMap;
import java.util.Map;

public class QREncode {
    private final Builder b;

    private QREncode(Builder b) { this.b = b; }

    /** The QR code as a size x size bitmap, or null if the contents cannot be encoded. */
    public Bitmap encodeAsBitmap() {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, b.margin);
        BitMatrix m;
        try {
            m = new QRCodeWriter().encode(b.contents, BarcodeFormat.QR_CODE, b.size, b.size, hints);
        } catch (WriterException e) {
            return null;
        }
        int w = m.getWidth(), h = m.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) pixels[y * w + x] = m.get(x, y) ? b.color : Color.WHITE;
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    public static class Builder {
        private String contents = "";
        private int color = Color.BLACK, margin = 4, size = 500;

        public Builder(Context context) {}

        public Builder setContents(String contents) { this.contents = contents; return this; }
        public Builder setColor(int color) { this.color = color; return this; }
        public Builder setMargin(int margin) { this.margin = margin; return this; }
        public Builder setSize(int size) { this.size = size; return this; }
        public QREncode build() { return new QREncode(this); }
    }
}
