package unnamed;

import com.peltafen.bushanoi.view.main.BusActivity;
import com.peltafen.controller.StreetSearchOfflineHandler;
import com.peltafen.model.RouteQuery;

/**
 * OfflineSearchTask under the names the route search tab uses: results come through
 * OfflineRouteCallback and the timeout is reported with onTimeout.
 */
public class OfflineRouteTask extends OfflineSearchTask {

  public interface OfflineRouteCallback {
    void onOfflineResult(StreetSearchOfflineHandler.StreetSearchOfflineResult result);
  }

  public OfflineRouteTask(BusActivity activity, String dbPath, RouteQuery routeQuery, final OfflineRouteCallback callback) {
    super(activity, dbPath, routeQuery, callback == null ? null : new Callback() {
      @Override
      public void onOfflineSearchResult(StreetSearchOfflineHandler.StreetSearchOfflineResult result) {
        callback.onOfflineResult(result);
      }
    });
  }

  /**
   * Same as setTimedOut: a NO_DATA result is delivered now and a late result is dropped.
   */
  public void onTimeout(boolean timedOut) {
    setTimedOut(timedOut);
  }
}
