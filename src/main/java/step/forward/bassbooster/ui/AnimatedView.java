/*
 * Keeps one view and the activity used to load animation resources. With startNow the constructor
 * plays the given animation at once; startAnimation and stopAnimation later replace or clear it.
 */
package step.forward.bassbooster.ui;

import android.app.Activity;
import android.view.View;
import android.view.animation.AnimationUtils;

/**
 * Runs a tween animation resource on one view of the main screen.
 */
public class AnimatedView {

    public enum ViewKind { IMAGEVIEW, RELATIVELAYOUT }

    private final View view;
    private final Activity activity;

    /**
     * With startNow the given animation starts at once; that is how the slider panels appear.
     */
    public AnimatedView(View view, Activity activity, ViewKind kind, int viewId, int animation, boolean startNow) {
        this.view = view;
        this.activity = activity;
        if (startNow) {
            startAnimation(animation);
        }
    }

    public void startAnimation(int animation) {
        // A fresh Animation is loaded on every call, so each start runs from its beginning and
        // replaces whatever the view was running.
        view.startAnimation(AnimationUtils.loadAnimation(activity, animation));
    }

    public void stopAnimation() {
        // After clearing, getAnimation on the view gives null, which the pause test relies on.
        view.clearAnimation();
    }
}
