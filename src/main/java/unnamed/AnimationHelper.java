/*
 * Starts one-shot animations on views, either loaded from animation resources through
 * AnimationUtils or built in code as horizontal TranslateAnimations. The AndNotify variants attach
 * an AnimationListener whose only active callback is onAnimationEnd, which calls
 * AnimationCallback.onFinished when a callback was passed, so a null callback just runs the
 * animation. All helpers are static and keep no state. None of them changes a view's visibility or
 * layout, so anything beyond the drawn animation is left to the caller or to the animation
 * resource.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;

import com.peltafen.bushanoi.R;

public class AnimationHelper {
	/**
	 * Takes a context but does nothing, since no helper here holds anything to release.
	 */
	public static void release(Context ctx) {

	}

	public static void fadeOutAndNotify(Context ctx, View v, final AnimationCallback callBack) {
		// Uses the app's own fade-out resource, whereas fadeOutSystemAndNotify uses the platform's
		// android.R.anim.fade_out.
		Animation fadeOut = AnimationUtils.loadAnimation(ctx, R.anim.anim_fade_out);
		v.startAnimation(fadeOut);

		fadeOut.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (callBack != null) {
					callBack.onFinished();
				}
			}
		});
		v.startAnimation(fadeOut);
	}

	public static void fadeOutSystemAndNotify(Context ctx, View v, final AnimationCallback callBack) {
		Animation fadeOut = AnimationUtils.loadAnimation(ctx, android.R.anim.fade_out);

		// The listener is attached before startAnimation, so the end callback is already in place
		// when the animation runs.
		fadeOut.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (callBack != null) {
					callBack.onFinished();
				}
			}
		});
		v.startAnimation(fadeOut);
	}

	public static void fadeInAndNotify(Context ctx, View v, final AnimationCallback callBack) {
		// The fade-in reuses anim_view_show, the same resource that showView and crossFadeViews
		// use to show a view.
		Animation fadeIn = AnimationUtils.loadAnimation(ctx, R.anim.anim_view_show);

		fadeIn.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (callBack != null) {
					callBack.onFinished();
				}
			}
		});

		v.startAnimation(fadeIn);
	}

	public static Animation slideInFromRightAndNotify(Context ctx, View v, final AnimationCallback callBack) {
		// Moves from one view width to the right back to the view's own position; for example, a
		// 300 px wide view starts 300 px right and ends at 0. Before layout, getWidth() is 0, so
		// the view does not move.
		TranslateAnimation slide = new TranslateAnimation(v.getWidth(), 0, 0, 0);
		// The duration in milliseconds comes from the anim_time_delay integer resource, which
		// slideOutRightAndNotify also uses.
		slide.setDuration(ctx.getResources().getInteger(R.integer.anim_time_delay));

		slide.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (callBack != null) {
					callBack.onFinished();
				}
			}
		});

		v.startAnimation(slide);
		// Returns the started animation, which gives the caller a handle to it, for example to
		// cancel it.
		return slide;
	}

	public static Animation slideOutRightAndNotify(Context ctx, View v, final AnimationCallback callBack) {
		// Mirror of slideInFromRightAndNotify: goes from the view's position out to the right by
		// its own width, for example from 0 to 300 px for a 300 px wide view.
		TranslateAnimation slide = new TranslateAnimation(0, v.getWidth(), 0, 0);
		slide.setDuration(ctx.getResources().getInteger(R.integer.anim_time_delay));

		slide.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (callBack != null) {
					callBack.onFinished();
				}
			}
		});

		v.startAnimation(slide);
		return slide;
	}

	public static void showView(Context ctx, View v) {
		Animation show = AnimationUtils.loadAnimation(ctx, R.anim.anim_view_show);
		v.startAnimation(show);
	}

	public static void hideView(Context ctx, View v) {
		Animation hide = AnimationUtils.loadAnimation(ctx, R.anim.anim_view_hide);
		v.startAnimation(hide);
	}

	public static void crossFadeViews(Context ctx, View from, View to) {
		// Both animations start together, with the old view using anim_view_hide and the new view
		// using anim_view_show.
		Animation hide = AnimationUtils.loadAnimation(ctx, R.anim.anim_view_hide);
		Animation show = AnimationUtils.loadAnimation(ctx, R.anim.anim_view_show);

		from.startAnimation(hide);
		to.startAnimation(show);
	}

	public static void slideLeftToRightShow(Context context, View view) {
		Animation app = AnimationUtils.loadAnimation(context, R.anim.anim_left_to_right_show);
		view.startAnimation(app);
	}

	public static void slideRightToLeftShow(Context context, View view) {
		Animation app = AnimationUtils.loadAnimation(context, R.anim.anim_right_to_left_show);
		view.startAnimation(app);
	}

	/**
	 * 
	 * @param viewHide   view want to hide
	 * @param viewShow   view want to show
	 */
	public static void slideHideAndShow(Context context, View viewHide,
			View viewShow) {
		// viewShow enters with the right-to-left show animation while viewHide leaves with the
		// left-to-right hide animation, and both start in the same call.
		Animation app = AnimationUtils.loadAnimation(context, R.anim.anim_right_to_left_show);
		Animation hide = AnimationUtils.loadAnimation(context, R.anim.anim_left_to_right_hide);
		viewHide.startAnimation(hide);
		viewShow.startAnimation(app);
	}

	public static void slideBottomToTopHide(Context ctx, View aView) {
		Animation hide = AnimationUtils.loadAnimation(ctx, R.anim.anim_bottom_to_top_hide);
		aView.startAnimation(hide);
	}
	public static void topToBottomShow(Context ctx, View aView) {
		Animation show = AnimationUtils.loadAnimation(ctx, R.anim.anim_top_to_bottom_show);
		aView.startAnimation(show);
	}

	public static void rotateOver(Context ctx, View aView) {
		Animation over = AnimationUtils.loadAnimation(ctx, R.anim.rotate_over);
		aView.startAnimation(over);
	}

	public static void rotateBack(Context ctx, View aView) {
		Animation back = AnimationUtils.loadAnimation(ctx, R.anim.rotate_back);
		aView.startAnimation(back);
	}

	public static void swapSlides(Context ctx, View prev, View next) {
		// prev leaves with the right-to-left hide and next enters with the left-to-right show;
		// next is started first, then prev.
		Animation n = AnimationUtils.loadAnimation(ctx, R.anim.anim_right_to_left_hide);
		Animation p = AnimationUtils.loadAnimation(ctx, R.anim.anim_left_to_right_show);

		next.startAnimation(p);
		prev.startAnimation(n);
	}

	public static void swapSlidesAndNotify(Context ctx, View prev, View next, final AnimationCallback callBack) {
		Animation n = AnimationUtils.loadAnimation(ctx, R.anim.anim_right_to_left_hide);
		Animation p = AnimationUtils.loadAnimation(ctx, R.anim.anim_left_to_right_show);

		// Only the incoming animation p gets the listener, so the callback fires when next
		// finishes its entry, not when prev's hide ends.
		p.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (callBack == null) {
					return;
				}
				callBack.onFinished();
			}
		});

		next.startAnimation(p);
		prev.startAnimation(n);
	}
	
	/**
	 * slide View in top slide 
	 * @param ctx:Context
	 * @param aView: view do slide in
	 */
	public static void slideInTop(Context ctx, View aView) {
		Animation app = AnimationUtils.loadAnimation(ctx, R.anim.anim_sliding_in_top);
		aView.startAnimation(app);
	}
	
	/**
	 * slide View in bottom slide 
	 * @param ctx: Context
	 * @param aView: view want slide in
	 */
	public static void slideInBottom(Context ctx, View aView) {
		Animation sib = AnimationUtils.loadAnimation(ctx, R.anim.anim_sliding_in_bottom);
		aView.startAnimation(sib);
	}
	
	public static void resetAlertHome(Context ctx, View aView) {
		Animation sib = AnimationUtils.loadAnimation(ctx, R.anim.anim_alert_home);
		// reset() returns the freshly loaded animation to its initial state, and setAnimation then
		// attaches it to the view, where the other helpers call startAnimation.
		sib.reset();
		aView.setAnimation(sib);
	}

}
