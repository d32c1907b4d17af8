package unnamed;

import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;
import android.widget.Toast;

import com.peltafen.bushanoi.Waits;
import com.peltafen.bushanoi.view.getstart.ScreenLoadActivity;
import com.peltafen.bushanoi.view.main.BusActivity;
import com.peltafen.config.BusPreferences;
import com.peltafen.sql.sync.SyncTask;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** Test fixture: the bundled data imported by the app's SyncTask, then the main screen. */
public final class MainScreens {

  private MainScreens() {
  }

  /** Imports the bundled dump as the first run does; the database version becomes the dump's. */
  public static void importBundledData() {
    Context context = RuntimeEnvironment.getApplication();
    BusPreferences.init(context);
    ScreenLoadActivity loader = Robolectric.buildActivity(ScreenLoadActivity.class).create().get();
    final boolean[] done = new boolean[1];
    SyncTask sync = new SyncTask(loader, new SyncTask.SyncListener() {
      public void onStart(int expectedStepCount) { }
      public void onProgress(int count) { }
      public void onFailure(int stepCount, Object info) { }
      public void onComplete(int stepCount, Object info) { done[0] = true; }
    });
    sync.useAssetSource();
    sync.execute();
    assertTrue(Waits.until(() -> done[0]));
  }

  /** The main screen with the bundled data, location granted, LoadApps answered. */
  public static BusActivity open() {
    importBundledData();
    Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    BusActivity activity = Robolectric.buildActivity(BusActivity.class).setup().get();
    Waits.until(() -> false);
    return activity;
  }

  /** Cuts the network as the app sees it. */
  public static void goOffline(Context context) {
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    Shadows.shadowOf(cm).setActiveNetworkInfo(null);
  }

  /** Text of the app's latest toast (its own layout, message view com.facebook.R.id.message). */
  public static String lastToast() {
    Toast toast = ShadowToast.getLatestToast();
    return toast == null ? null
        : ((TextView) toast.getView().findViewById(com.facebook.R.id.message)).getText().toString();
  }
}
