/*
 * Two layout-aware view animations that share the DURATION_MS length of 200 ms and take an
 * optional AnimationListener, which is attached only when non-null. collapseView shrinks a view's
 * height frame by frame and ends by hiding it, while slideOutToBottom only translates the drawn
 * view down by its own height.
 */
package unnamed;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

public class AnimationUtils2 {
	
	/**
     * It sets the visibility of the view to GONE after collapsing.
     */
    public static void collapseView(final View view, AnimationListener l) {
        // The height is measured once before the animation starts; on an unmeasured view it is 0,
        // so the collapse just ends in GONE.
        final int initialHeight = view.getMeasuredHeight();
        Log.e("", "initialHeight = " + initialHeight);

        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                } else {
                    ViewGroup.LayoutParams lp = view.getLayoutParams();
                    // The height shrinks linearly with interpolated time; for example, 200 px at
                    // time 0.25 gives 200 - 50 = 150 px.
                    lp.height = initialHeight - (int) (initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                // Tells the framework that this animation changes the view's bounds, which it does
                // through the layout params.
                return true;
            }
        };
        if (l != null) {
            anim.setAnimationListener(l);
        }
        anim.setDuration(DURATION_MS);
        view.startAnimation(anim);
    }
    
    static final int DURATION_MS = 200;

    public static void slideOutToBottom(View refreshView, AnimationListener l) {
        // Translates on the Y axis from 0 to the view's current height, and leaves the view's
        // layout and visibility as they were.
        TranslateAnimation anim = new TranslateAnimation(0, 0, 0,
                refreshView.getHeight());
        if (l != null) {
            anim.setAnimationListener(l);
        }
        anim.setDuration(DURATION_MS);
        refreshView.startAnimation(anim);
    }
}
