/*
 * A debug list that loads every Fleet row from FleetDao once and shows them in the TabContent root
 * view, filtered by a normalized keyword. setUpContent casts the root to TabContent, shows
 * progress and caches FleetDao.getAll in an Observable. It then calls filterFleets with an empty
 * query, which shows the whole list. filterFleets zips the cached list with the keyword and keeps
 * the fleets whose keyword field contains it. It then swaps in a new adapter on the main thread.
 * debugActivity is set in bindViews and passed to each new FleetAdapter.
 */
package com.peltafen.bushanoi.view.zdebug;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.view.lookup.fleet.FleetAdapter;
import com.peltafen.sql.bo.Fleet;
import com.peltafen.widget.TabContent;

import io.reactivex.annotations.NonNull;
import io.reactivex.Observable;

import java.util.ArrayList;

import unnamed.BaseDialogFragment;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.BiFunction;
import unnamed.FleetDao;
import io.reactivex.android.schedulers.AndroidSchedulers;
import unnamed.SearchNormalizer;
import io.reactivex.schedulers.Schedulers;

public class FleetLookupFragment extends BaseDialogFragment {

    private ZdebugActivity debugActivity;
    private TabContent tabContent;
    private FleetAdapter adapter;
    private Observable<ArrayList<Fleet>> cachedFleets;

    public static FleetLookupFragment newInstance() {
        FleetLookupFragment fragment = new FleetLookupFragment();
        Bundle args = BaseDialogFragment.createDefaultArguments(
                R.string.lookup_fleet_title, R.layout.lookup_fleet);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Both the cached list and the keyword observable emit once, so zip runs the filter function
     * exactly once per call.
     */
    private void filterFleets(String query) {
        query = SearchNormalizer.normalize(query);
        Observable<String> observableKeyword = Observable.just(query);

        Observable.zip(cachedFleets, observableKeyword, new BiFunction<ArrayList<Fleet>, String, ArrayList<Fleet>>() {
            @Override
            public ArrayList<Fleet> apply(@NonNull ArrayList<Fleet> fleets, @NonNull String keyword) {
                // An empty keyword returns the cached list object itself, not a copy.
                if (TextUtils.isEmpty(keyword)) {
                    return fleets;
                }
                ArrayList<Fleet> result = new ArrayList<>();
                for (Fleet fleet : fleets) {
                    // Fleets with a null keyword never match a non-empty query, and matching is a
                    // plain substring test; for example, keyword "12" matches both "12" and "112".
                    if (fleet.keyword != null && fleet.keyword.contains(keyword)) {
                        result.add(fleet);
                    }
                }
                return result;
            }
        }).subscribeOn(Schedulers.io())//
                .observeOn(AndroidSchedulers.mainThread())//
                .doOnNext(new Consumer<ArrayList<Fleet>>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull ArrayList<Fleet> stations) {
                        // Each filter call builds a fresh FleetAdapter over the result list and
                        // rebinds it, replacing the previous adapter.
                        adapter = new FleetAdapter(debugActivity, stations);
                        tabContent.bindAdapter(adapter);
                    }
                })
                .subscribe();
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);
        // The cast requires this fragment to be hosted by ZdebugActivity; any other host throws
        // ClassCastException here.
        this.debugActivity = (ZdebugActivity) getActivity();
    }

    @Override
    public void setUpContent(View rootView) {
        this.tabContent = (TabContent) rootView;
        this.tabContent.alertText.setText(R.string.lookup_not_fleet);
        this.tabContent.showProgress();

        // Observable.just evaluates getAll right away, on the calling thread, so the list is read
        // once per fragment instance and every later filter reuses that same list.
        if (cachedFleets == null) {
            cachedFleets = Observable.just(new FleetDao(getContext()).getAll());
        }
        filterFleets("");
    }
}
