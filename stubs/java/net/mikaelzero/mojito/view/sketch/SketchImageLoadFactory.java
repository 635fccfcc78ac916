// Stand-in for Mojito's SketchImageLoadFactory: a marker, the viewer is a plain ImageView.
package net.mikaelzero.mojito.view.sketch;

public class SketchImageLoadFactory {}
