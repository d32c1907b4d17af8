/*
 * Shows a searchable list of fleets in a dialog and hands the picked row to a caller-supplied
 * listener. newInstance wraps the fleet list in a one-shot Observable. Each text change reruns
 * filterFleets, which pairs that list with the typed keyword, filters on an io thread and binds a
 * fresh FleetAdapter on the main thread. Picking a row closes the dialog before the listener runs.
 */
package com.peltafen.bushanoi.view.ticket.registry;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.view.lookup.fleet.FleetAdapter;
import com.peltafen.sql.bo.Fleet;
import com.peltafen.widget.SearchInputLayout;
import com.peltafen.widget.TabContent;

import io.reactivex.Observable;

import java.util.ArrayList;

import io.reactivex.schedulers.Schedulers;
import unnamed.BaseDialogFragment;
import io.reactivex.android.schedulers.AndroidSchedulers;
import unnamed.SearchNormalizer;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.BiFunction;

public class FleetSearchDialog extends BaseDialogFragment implements AdapterView.OnItemClickListener, TextWatcher {
    private TabContent tabContent;
    private Observable<ArrayList<Fleet>> fleetSource;
    private FleetAdapter fleetAdapter;
    private EditText searchEditText;
    public AdapterView.OnItemClickListener onItemClickListener;

    /**
     * The listener and source live in fields rather than in the argument bundle, which carries
     * only the title and layout resources.
     */
    public static FleetSearchDialog newInstance(ArrayList<Fleet> dataSource, AdapterView.OnItemClickListener listener) {
        FleetSearchDialog dialog = new FleetSearchDialog();
        Bundle args = BaseDialogFragment.createDefaultArguments(R.string.lookup_fleet_title,
                R.layout.registry_ticket_search_fleet);
        dialog.onItemClickListener = listener;
        dialog.fleetSource = Observable.just(dataSource);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected void setUpContent(View v) {
        tabContent = v.findViewById(R.id.TicketOfficeLayout_tabcontent);
        tabContent.listView.setOnItemClickListener(this);
        SearchInputLayout searchView = v.findViewById(R.id.search_view);
        searchEditText = searchView.getInputField();
        searchEditText.addTextChangedListener(this);
        // Setting the text fires onTextChanged, so the list first fills with the whole unfiltered
        // source.
        searchEditText.setText("");
    }

    private void filterFleets(String keyword) {
        // The keyword takes fleet.keyword's form: lower-case, normalized.
        keyword = SearchNormalizer.normalize(keyword.toLowerCase());
        final String finalKeyword = keyword;
        Observable sourceFilter = Observable.just(finalKeyword);
        // zip pairs the single list emission with the single keyword emission, so apply runs once
        // per text change.
        Observable.zip(fleetSource, sourceFilter, new BiFunction<ArrayList<Fleet>, String, ArrayList<Fleet>>() {
            @Override
            public ArrayList<Fleet> apply(@io.reactivex.annotations.NonNull ArrayList<Fleet> list, @io.reactivex.annotations.NonNull String s) {
                // An empty keyword returns the source list itself, unfiltered.
                if (TextUtils.isEmpty(s)) {
                    return list;
                }
                ArrayList<Fleet> outputList = new ArrayList<>();
                for (Fleet fleet : list) {
                    // This is a substring match: keyword "bu" keeps a fleet whose keyword is
                    // "xbus", and a fleet with a null keyword never matches.
                    if (fleet.keyword != null && fleet.keyword.contains(s)) {
                        outputList.add(fleet);
                    }
                }
                return outputList;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<ArrayList<Fleet>>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull ArrayList<Fleet> fleets) {
                        // Each result gets a new adapter rather than updating the old one.
                        fleetAdapter = new FleetAdapter(activity, fleets);
                        tabContent.bindAdapter(fleetAdapter);
                    }
                })
                .subscribe();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the filtered list now shown, so with a keyword typed it can differ from
        // the item's index in the original data source; the listener gets the dialog's own parent
        // to resolve it.
        dismiss();
        onItemClickListener.onItemClick(parent, view, position, id);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        filterFleets(s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
