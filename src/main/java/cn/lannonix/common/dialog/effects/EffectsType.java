package cn.lannonix.common.dialog.effects;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

public enum EffectsType {
    FadeIn, SlideBottom, RotateBottom, Shake;

    public void start(View view) {
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator fade = ObjectAnimator.ofFloat(view, "alpha", 0, 1);
        switch (this) {
            case SlideBottom:
                set.playTogether(fade, ObjectAnimator.ofFloat(view, "translationY", 300, 0));
                break;
            case RotateBottom:
                set.playTogether(fade, ObjectAnimator.ofFloat(view, "rotationX", 90, 0),
                        ObjectAnimator.ofFloat(view, "translationY", 300, 0));
                break;
            case Shake:
                set.play(ObjectAnimator.ofFloat(view, "translationX", 0, 25, -25, 25, -25, 15, -15, 6, -6, 0));
                break;
            default:
                set.play(fade);
                break;
        }
        set.setDuration(500);
        set.start();
    }
}
