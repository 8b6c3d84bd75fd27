package com.belvovik.mobileads;

import android.view.animation.Animation;

/**
 * Not instantiable; it only holds the adapter below.
 */
public final class AnimationHelper {

    private AnimationHelper() {
    }

    /**
     * An animation listener whose methods do nothing, for overriding only the ones needed.
     */
    public abstract static class AnimationListenerAdapter implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }
}
