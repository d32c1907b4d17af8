/*
 * Shows all fleets in a list and narrows it as the user types into a search box supplied by the
 * host. onLoadData wires the list from the root view. onData then loads every fleet once, runs a
 * first filter and registers this page as the box's text watcher, after which each text change
 * reruns the filter. Each filter pass builds a new adapter on the main thread and, if the host
 * holds a LookupState with status 0, restores its scroll position. onItemClick hands such a state
 * to the host before opening a fleet's details.
 */
package com.peltafen.bushanoi.view.lookup.fleet;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.view.base.BaseFragment;
import com.peltafen.bushanoi.view.base.BaseView;
import com.peltafen.bushanoi.view.lookup.LookupActivity;
import com.peltafen.bushanoi.view.lookup.LookupFragment;
import com.peltafen.libs.utils.LogUtils;
import com.peltafen.model.Result;
import com.peltafen.sql.bo.Fleet;
import com.peltafen.widget.TabContent;

import io.reactivex.annotations.NonNull;
import io.reactivex.Observable;

import java.util.ArrayList;

import unnamed.FleetDao;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import unnamed.SearchNormalizer;
import io.reactivex.schedulers.Schedulers;

public class FleetLookupPage extends BaseView implements AdapterView.OnItemClickListener, TextWatcher {
  /**
   * Key under which the host's saved scroll state is read.
   */
  public static final String TAG = "FleetPosition";
  private TabContent tabContent;
  private FleetAdapter adapter;
  private BaseFragment fragmentHost;
  /**
   * Emits the full fleet list loaded in onData; each filter pass pairs it with the current
   * keyword.
   */
  private Observable<ArrayList<Fleet>> searchObservable;
  private LookupActivity activity;

  public FleetLookupPage(LookupActivity activity, BaseFragment fragment) {
    super(activity, R.string.lookup_fleet_title, R.layout.lookup_fleet);
    this.activity = activity;
    this.fragmentHost = fragment;
  }

  private void filterFleets(String keyword) {
    // The keyword is lowercased and then normalized once, before subscription; contains below is
    // case-sensitive, so item.keyword must hold the same form to match.
    Observable<String> normalize = Observable.just(SearchNormalizer.normalize(keyword.toLowerCase()));
    // zip pairs the single fleet list with the single keyword and emits one list; the work is
    // subscribed on the io scheduler and delivered on the main thread.
    Observable<ArrayList<Fleet>> filteredObservable =
        Observable
            .zip(searchObservable, normalize, new BiFunction<ArrayList<Fleet>, String, ArrayList<Fleet>>() {
              @Override
              public ArrayList<Fleet> apply(@NonNull ArrayList<Fleet> t1,
                  @NonNull String t2) {
                if (TextUtils.isEmpty(t2)) {//Neu keyword ko co chu cai nao
                  // An empty keyword returns the original list object, not a copy.
                  return t1;
                } else {
                  final ArrayList<Fleet> filteredList = new ArrayList<>();

                  for (Fleet item : t1) {
                    String matchingValue = item.keyword;
                    if (matchingValue != null && matchingValue.contains(t2))
                      filteredList.add(item);
                  }
                  return filteredList;
                }
              }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

    filteredObservable.doOnNext(new Consumer<ArrayList<Fleet>>() {
      @Override
      public void accept(@NonNull ArrayList<Fleet> fleets) {
        // A fresh adapter is built on each pass; tabContent must already be set by onLoadData when
        // this runs.
        adapter = new FleetAdapter(activity, fleets);

        tabContent.bindAdapter(adapter);
        
        //Restore position
        Object lookupState = fragmentHost.getSetting(TAG);
        if(lookupState != null && lookupState instanceof LookupFragment.LookupState) {
          LookupFragment.LookupState state = (LookupFragment.LookupState) lookupState;
          if(state.getResult().status == 0) {
            tabContent.listView.setSelection(state.scrollPosition);
          }
        }
      }
    }).subscribe();
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    Fleet fleet = (Fleet) parent.getItemAtPosition(position);
    FleetInfoLayout.showForRoute(activity, fleet);
    
    LookupFragment.LookupState state = new LookupFragment.LookupState();
    Result rs = new Result();
    rs.status = 0;
    // The first visible position is stored both as the result data and as scrollPosition; status 0
    // is what filterFleets checks before restoring.
    rs.data = tabContent.listView.getFirstVisiblePosition();
    state.result = rs;
    state.scrollPosition = tabContent.listView.getFirstVisiblePosition();
    
    fragmentHost.onMessage(0, state);
  }

  @Override
  public void afterTextChanged(Editable s) {


  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {


  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    // Each keystroke starts a separate filter pass; passes are not cancelled, so each result
    // rebinds the list when it arrives.
    setStringValue(s.toString());
    filterFleets(s.toString());
  }

  @Override
  public void onData(Object data) {
    EditText editText = (EditText) data;
    // dao.getAll() runs here, on the calling thread, the first time only; Observable.just then
    // replays that same list to every filter pass.
    if (searchObservable == null) {
      FleetDao dao = new FleetDao(getContext());
      searchObservable = Observable.just(dao.getAll());
    }
    // Only the first onData filters right away; later calls rely on text changes.
    if (adapter == null) {
      filterFleets(editText.getText().toString());
    }
    editText.addTextChangedListener(this);
  }

  @Override
  public void onLoadData() {
    tabContent = (TabContent) rootView;
    tabContent.listView.setOnItemClickListener(this);
    tabContent.alertText.setText(R.string.lookup_not_fleet);
    tabContent.showProgress();
    LogUtils.logMessage("setContent............................");
  }

}
