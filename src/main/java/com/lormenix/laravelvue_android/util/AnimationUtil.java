package com.lormenix.laravelvue_android.util;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

public class AnimationUtil {

    /**
     * view 의 alpha 를 from 에서 to 로 duration(ms) 동안 바꾸는 Animator
     */
    public static Animator getAlpha(View view, long duration, float from, float to) {
        return ObjectAnimator.ofFloat(view, View.ALPHA, from, to).setDuration(duration);
    }
}
