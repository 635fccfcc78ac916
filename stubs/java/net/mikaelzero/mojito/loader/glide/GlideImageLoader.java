// Stand-in for Mojito's GlideImageLoader: a marker, loading is done by Universal Image Loader.
package net.mikaelzero.mojito.loader.glide;

import android.content.Context;

public class GlideImageLoader {
    public static GlideImageLoader with(Context context) { return new GlideImageLoader(); }
}
