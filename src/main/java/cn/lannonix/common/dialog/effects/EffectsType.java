/*
 * Holds one entrance effect, RotateBottom. Its start() builds a fresh AnimatorSet that fades the
 * view in, tilts it from 90 to 0 degrees about X and slides it up 300 px, all together over 500
 * ms.
 */
package cn.lannonix.common.dialog.effects;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/** Entrance effects of a dialog's main view. */
public enum EffectsType {
    RotateBottom;

    public void start(View view) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, "alpha", 0, 1), ObjectAnimator.ofFloat(view, "rotationX", 90, 0),
                ObjectAnimator.ofFloat(view, "translationY", 300, 0));
        set.setDuration(500);
        set.start();
    }
}
