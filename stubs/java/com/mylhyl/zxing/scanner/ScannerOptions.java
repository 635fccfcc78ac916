// Stand-in for mylhyl zxing scanner ScannerOptions: the look of the scan frame (values kept only).
package com.mylhyl.zxing.scanner;

public class ScannerOptions {
    public enum LaserStyle { RES_LINE }

    public String tipText;
    public int tipTextSize, frameCornerColor, frameTopMargin, frameWidth, frameHeight, frameCornerLength, frameCornerWidth, laserRes;
    public boolean frameCornerInside;
    public LaserStyle laserStyle;

    public static class Builder {
        private final ScannerOptions o = new ScannerOptions();

        public Builder setTipText(String text) { o.tipText = text; return this; }
        public Builder setTipTextSize(int sp) { o.tipTextSize = sp; return this; }
        public Builder setFrameCornerColor(int color) { o.frameCornerColor = color; return this; }
        public Builder setFrameTopMargin(int px) { o.frameTopMargin = px; return this; }
        public Builder setFrameCornerInside(boolean inside) { o.frameCornerInside = inside; return this; }
        public Builder setFrameSize(int width, int height) { o.frameWidth = width; o.frameHeight = height; return this; }
        public Builder setFrameCornerLength(int dp) { o.frameCornerLength = dp; return this; }
        public Builder setFrameCornerWidth(int dp) { o.frameCornerWidth = dp; return this; }
        public Builder setLaserStyle(LaserStyle style, int res) { o.laserStyle = style; o.laserRes = res; return this; }
        public ScannerOptions build() { return o; }
    }
}
