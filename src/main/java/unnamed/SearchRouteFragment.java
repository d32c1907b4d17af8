/*
 * Runs route searches from one fixed start stop to every stored station and shows each result as
 * it arrives. setUpContent loads the stations and turns each one into a RouteItem. onRoutesLoaded
 * shows the items and starts scanNext, which sends one search at a time and calls itself again
 * from the search callback. The checking flag pauses and resumes this chain through the stop
 * button. The searching flag marks a request in flight, so a resume never starts a second chain.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.view.zdebug.ZdebugActivity;
import com.peltafen.controller.StreetSearchController;
import com.peltafen.libs.http.ResultListener;
import com.peltafen.model.RouteQuery;
import com.peltafen.sql.bo.MapPlace;
import com.peltafen.widget.ExtendedRecyclerView;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.LoadMoreRecyclerView;
import com.google.maps.android.SphericalUtil;

import java.util.ArrayList;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class SearchRouteFragment extends BaseDialogFragment implements LoadMoreRecyclerView.OnItemClickListener<SearchRouteFragment.RouteItem> {

    /**
     * @param stationId Bến đỗ xe cần tìm kiếm đường đi
     * @return Trải nghiệm khi tìm kiếm đường đi
     */
    public static SearchRouteFragment newInstance(MapPlace stationId) {
        SearchRouteFragment f = new SearchRouteFragment();
        Bundle args = createDefaultArguments(
                R.string.zdebug_search_route,
                R.layout.zsearch_route_layout
        );

        // Xác định bến đỗ bắt đầu tìm kiếm cho trải nghiệm này
        f.fromStop = stationId;
        f.setArguments(args);

        return f;
    }

    /**
     * One search request is reused for every pair. Its index starts at -1 so that the first
     * pre-increment in scanNext yields item 0.
     */
    public class RouteProgress extends RouteQuery {

        /**
         * Chỉ số mà trải nghiệm đã bắt đầu kiểm tra đường đi
         */
        int index = -1;
    }

    /**
     * Bắt đầu kiểm tra đường đi giữ 2 bến bất kỳ
     */
    private void scanNext() {
        // Advances only while checking is on. When paused, the short-circuit leaves index
        // unchanged, so resuming continues with the next unchecked item. Once index passes the
        // last item, the chain stops.
        if (checking && ++progress.index < routeItems.size()) {
            if (progress.index >= routeItems.size() && !checking) {
                stopButton.setText("Kết thúc");
                stopButton.setTag("finish");
                checking = false;
                return;
            }
            final RouteItem item = routeItems.get(progress.index);

            // The same query object is overwritten for each pair; this works because a new search
            // starts only after the previous one has reported back.
            progress.from.location = item.from.location;
            progress.to.location = item.to.location;

            searching = true;
            new StreetSearchController(activity32, new ResultListener<StreetSearchController.StreetSearchResult>() {
                @Override
                public void onComplete(int statusCode, StreetSearchController.StreetSearchResult result) {
                    searching = false;
                    if (!isAdded()) {
                        return;
                    }
                    // Status becomes the number of streets found, or a no-result text when the
                    // result or its street list is null or empty.
                    if (result == null || result.streets == null || result.streets.size() == 0) {
                        item.status = "Không thấy kết quả";
                    } else {
                        item.status = String.valueOf(result.streets.size());
                    }
                    adapter.notifyDataSetChanged();
                    // Chaining from the callback keeps requests one at a time. If checking was
                    // switched off meanwhile, this call does nothing and the list stays paused.
                    scanNext();
                }

                @Override
                public void onError(int i, Throwable throwable) {
                    searching = false;
                    if (!isAdded()) {
                        return;
                    }
                    // A failed request marks the item with a connection-error text and still moves
                    // on to the next pair.
                    item.status = "Lỗi kết nối";
                    adapter.notifyDataSetChanged();
                    scanNext();
                }
            }).search(progress);
        }
    }

    /**
     * Starts true so that the scan begins by itself once the stations are loaded.
     */
    private boolean checking = true;
    private boolean searching;
    private StationAdapter adapter;
    private ArrayList<RouteItem> routeItems;
    private MapPlace fromStop;
    private ZdebugActivity activity32;
    private RouteProgress progress;

    @Override
    public void bindViews(View rootView) {
        super.bindViews(rootView);
        // The host activity must be a ZdebugActivity or this cast throws; setUpContent relies on
        // this field.
        activity32 = (ZdebugActivity) getActivity();
        progress = new RouteProgress();
    }

    private void onRoutesLoaded(ArrayList<RouteItem> records) {
        routeItems = records;
        adapter = new StationAdapter(activity32, records);
        adapter.setOnItemClickListener(this);
        routeList.showAdapter(adapter);
        progress = new RouteProgress();
        scanNext();
    }

    public class RouteItem {

        /**
         * Trạng thái của kết quả tìm tuyến đường:
         * - Không thấy kết quả
         * - Lỗi kết nối
         * - Số tuyến đường tìm được
         */
        String status = "";
        MapPlace from, to;


        /**
         * Khoảng cách giữa 2 điểm
         */
        double distance;

        public RouteItem(MapPlace from, MapPlace to) {
            this.from = from;
            this.to = to;
            // Distance in meters along the earth's surface, measured from fromStop rather than
            // from the from argument; both are the same stop, since every item is built with
            // fromStop.
            this.distance = SphericalUtil.computeDistanceBetween(fromStop.location, to.location);
        }
    }


    @Override
    public void onItemClick(RouteItem record, RecyclerView.ViewHolder holder) {

    }

    private ExtendedRecyclerView routeList;
    private ExtendedTextView stopButton;

    @Override
    protected void setUpContent(View root) {

        routeList = (ExtendedRecyclerView) root.findViewById(R.id.zsearch_route_list_id);

        ExtendedTextView itemFromName = (ExtendedTextView) root.findViewById(R.id.zsearch_route_item_from_name);
        itemFromName.setText(fromStop.name2);

        // Observable.just takes an already computed value, so stationDao.getAll runs right here on
        // the calling thread. Only the mapping to RouteItem runs on the io scheduler, and
        // onRoutesLoaded receives the list on the main thread.
        final StationDao stationDao = new StationDao(activity32);
        //Lấy tất cả danh sách bến từ db
        io.reactivex.Observable.just(stationDao.getAll()).map(new Mapper<ArrayList<MapPlace>, ArrayList<RouteItem>>() {
            @Override
            public ArrayList<RouteItem> apply(@io.reactivex.annotations.NonNull ArrayList<MapPlace> mapPlaces) {
                ArrayList<RouteItem> routeItems = new ArrayList<RouteItem>();
                for (MapPlace place : mapPlaces) {
                    routeItems.add(new RouteItem(fromStop, place));
                }

                return routeItems;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnNext(new Consumer<ArrayList<RouteItem>>() {
            @Override
            public void accept(@io.reactivex.annotations.NonNull ArrayList<RouteItem> routeItems) {
                onRoutesLoaded(routeItems);
            }
        }).subscribe();

        stopButton = (ExtendedTextView) root.findViewById(R.id.zsearch_route_item_stop);
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once the tag reads "finish" and checking is off, clicks are ignored.
                if (!checking && v.getTag() != null && v.getTag().toString().equals("finish")) {
                    return;
                }
                checking = !checking;
                if (checking) {
                    stopButton.setText("Dừng kiểm tra");
                    // While a request is still running, its callback continues the chain, so
                    // calling scanNext here as well would start a second parallel chain.
                    if (!searching) {
                        scanNext();
                    }
                } else {
                    stopButton.setText("Tiếp tục kiểm tra");
                }
            }
        });

    }

}
