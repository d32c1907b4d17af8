package unnamed;

import android.view.View;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.view.main.ProgressListener;

/**
 * Pass-stamp dialog of the main screen (drawer item 4, opened only while online). On closing it
 * reports RESULT_CODE to the listener, which BusActivity handles like the other child screens.
 */
public class StampFragment extends BaseDialogFragment {
  public static final int RESULT_CODE = 11;
  private static final int DRAWER_INDEX = 4;
  private ProgressListener listener;

  /**
   * The listener is kept in a field only, so a fragment recreated by the system has none.
   */
  public static StampFragment newInstance(ProgressListener listener) {
    StampFragment fragment = new StampFragment();
    // The empty container layout is the dialog's body.
    fragment.setArguments(createDefaultArguments(R.string.app_name, R.layout.navigation_activity));
    fragment.listener = listener;
    return fragment;
  }

  @Override
  protected void setUpContent(View view) {
    // Titled like its drawer item.
    String[] drawerItems = getResources().getStringArray(R.array.nav_drawer_items);
    if (drawerItems.length > DRAWER_INDEX) {
      setToolbarTitle(drawerItems[DRAWER_INDEX]);
    }
  }

  @Override
  public void dismissDialog() {
    super.dismissDialog();
    if (listener != null) {
      listener.onProgress(RESULT_CODE);
    }
  }
}
