/*
 * Base for frameless dialog fragments that show a subclass layout inside a shared shell with an
 * optional toolbar. The static builders put the settings into the argument Bundle, and onCreate
 * reads them back. onCreateView inflates the shell and sets up the toolbar. onActivityCreated
 * inflates the content layout into the frame, then calls onFrameLayoutReady, bindViews and
 * setUpContent in that order. The host must be a BaseActivity, which onAttach enforces. Back
 * press, toolbar navigation and dismissDialog all go through dismissDialog, so the host is told
 * before the dialog closes.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.peltafen.bushanoi.view.base.ActivityResultListener;
import com.peltafen.bushanoi.view.base.BaseActivity;

public abstract class BaseDialogFragment extends DialogFragment implements
		ActivityResultListener {
	protected int titleRes;
	protected int layoutRes;
	protected int themeRes;
	/**
	 * Default animation. It is kept only if reading the arguments fails; when arguments exist
	 * without the key, onCreate sets -1.
	 */
	protected int windowAnimRes = com.peltafen.bushanoi.R.style.AbsDialogFragment_WindowAnimation;

	private View dialogView;

	
	public static final String TAG = "dialog_fragment";

	

	protected BaseActivity activity;
	protected FrameLayout frameLayout;
	protected Unbinder unbinder;

	protected Toolbar toolbar;
	protected boolean hasToolbar = false;

	/**
	 * Default theme, toolbar shown, default window animation.
	 */
	protected static Bundle createDefaultArguments(int title, int layoutResId) {
		return createBundle(title, layoutResId, com.peltafen.bushanoi.R.style.DIALOG_FRAGMENT, true,
				com.peltafen.bushanoi.R.style.AbsDialogFragment_WindowAnimation);
	}

	protected static Bundle createThemedArguments(@StringRes int title,
			@LayoutRes int layoutResId, @StyleRes int theme) {
		return createBundle(title, layoutResId, theme, true,
				com.peltafen.bushanoi.R.style.AbsDialogFragment_WindowAnimation);
	}

	/**
	 * These keys must match the ones read in onCreate. A mismatched key is read back silently as 0
	 * or false.
	 */
	protected static Bundle createBundle(int titleResId, int layoutResId,
			int themeResId, boolean hasToolbar, int windowAnimRes) {
		Bundle args = new Bundle();
		args.putInt("title", titleResId);
		args.putInt("resource", layoutResId);
		args.putInt("theme", themeResId);
		args.putBoolean("hasToolBar", hasToolbar);
		args.putInt("windowAnim", windowAnimRes);
		return args;
	}

	protected static Bundle createArgumentsWithToolbar(int titleResId,
			int layoutResId, boolean hasToolbar) {
		return createBundle(titleResId, layoutResId,
				com.peltafen.bushanoi.R.style.DIALOG_FRAGMENT, hasToolbar,
				com.peltafen.bushanoi.R.style.AbsDialogFragment_WindowAnimation);
	}

	/**
	 * Back handling of ActivityResultListener: a back press closes the dialog.
	 */
	@Override
	public void handleBack() {
		dismissDialog();
	}

	/**
	 * Relies on onAttach having set activity. The host is notified before dismiss() runs.
	 */
	public void dismissDialog() {
		activity.dismissDialogFragment();
		dismiss();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// dialogView was set in onCreateView, which the fragment lifecycle runs before
		// onActivityCreated.
		frameLayout = (FrameLayout) dialogView
				.findViewById(com.peltafen.bushanoi.R.id.frame_layout_dialog);
		// Inflates layoutRes and attaches it directly as a child of frameLayout.
		FrameLayout.inflate(activity, layoutRes, frameLayout);
		onFrameLayoutReady(frameLayout);
		// getView() is the shell returned by onCreateView, so bindings can reach both the toolbar
		// and the content views.
		bindViews(getView());
		setUpContent(getView());
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host of any other type is rejected with its toString() in the message.
			this.activity = (BaseActivity) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement mActivity");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// If there are no arguments, the first call throws. The error is logged and the fields
			// keep their initial values.
			titleRes = getArguments().getInt("title");
			layoutRes = getArguments().getInt("resource");
			themeRes = getArguments().getInt("theme");
			hasToolbar = getArguments().getBoolean("hasToolBar");
			// The -1 fallback makes onCreateView skip the window animation when the key is absent.
			windowAnimRes = getArguments().getInt("windowAnim", -1);
		} catch (Exception e) {
			AppLog.logErrorWithException("", e);
		}

		// Set before onCreateDialog runs, so getTheme() there returns themeRes.
		setStyle(DialogFragment.STYLE_NO_FRAME, themeRes);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The back-press override routes through dismissDialog so the host is notified, not just
		// the dialog closed.
		Dialog dialog = new Dialog(this.getActivity(), this.getTheme()) {
			@Override
			public void onBackPressed() {
				dismissDialog();
			}
		};
		if (dialog.getWindow() != null) {
			// The title feature must be requested before the dialog has content, which is still
			// true here.
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}

		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		dialogView = inflater.inflate(
				com.peltafen.bushanoi.R.layout.dialog_action_bar, container,
				false);

		// Only a positive resource id is applied, so the -1 fallback leaves the window's own
		// animation in place.
		if (getDialog().getWindow() != null && windowAnimRes > 0) {
			getDialog().getWindow().getAttributes().windowAnimations = windowAnimRes;
		}
		// Toolbar container
		View decor = dialogView
				.findViewById(com.peltafen.bushanoi.R.id.toolbar_dialog_layout);
		toolbar = (Toolbar) dialogView
				.findViewById(com.peltafen.bushanoi.R.id.toolbar);

		// When hasToolbar is false the container is only hidden. toolbar is still looked up, so
		// setToolbarTitle keeps working.
		if (hasToolbar) {
			decor.setVisibility(View.VISIBLE);

			toolbar.setNavigationIcon(com.peltafen.bushanoi.R.drawable.ic_arrow_back);
			toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dismissDialog();
				}
			});
			toolbar.setTitle(titleRes);
		} else {
			decor.setVisibility(View.GONE);
		}

		return dialogView;
	}

	@Override
	public void onDestroyView() {
		// unbinder stays null when bindViews never ran, for example if the view was destroyed
		// before onActivityCreated.
		if (unbinder != null)
			unbinder.unbind();
		super.onDestroyView();
	}

	protected abstract void setUpContent(View view);

	public void onFrameLayoutReady(View frameView) {
	}

	public BaseActivity getBaseActivity() {
		return this.activity;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
	}

	@CallSuper
	public void bindViews(View view) {
		unbinder = ButterKnife.bind(this, view);
	}

	

	public void setToolbarTitle(String title) {
		toolbar.setTitle(title);
	}

	/**
	 * Inflates without a parent and then replaces every child of the topmost view in the
	 * fragment's hierarchy. Before the view exists, the inflated view is returned unattached.
	 */
	public View replaceWithLayout(int resLayout) {
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(resLayout, null);
		if (this.getView() != null) {
			ViewGroup parent = (ViewGroup) this.getView().getRootView();
			parent.removeAllViews();
			parent.addView(view);
		}
		return view;
	}

	/**
	 * Always uses TAG, so the fragment manager can look it up by that tag.
	 */
	public void showDialog(FragmentManager fragmentManager) {
		super.show(fragmentManager, TAG);
	}
}
