// Stand-in for Mojito: the image viewer setup; images are shown by ext.mojito through Universal Image Loader.
package net.mikaelzero.mojito;

import net.mikaelzero.mojito.loader.glide.GlideImageLoader;
import net.mikaelzero.mojito.view.sketch.SketchImageLoadFactory;

public class Mojito {
    /**
     * Ignores both arguments, unlike Mojito, which keeps them.
     */
    public static void initialize(GlideImageLoader imageLoader, SketchImageLoadFactory imageViewFactory) {}
}
