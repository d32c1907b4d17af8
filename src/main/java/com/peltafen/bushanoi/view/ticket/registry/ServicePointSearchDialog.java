/*
 * Lets the user pick a service point from a searchable list in a dialog and passes the chosen row
 * to a caller-supplied listener. newInstance wraps the Ticket list in a one-shot Observable. Each
 * text change filters it against the typed keyword on an io thread and binds a new TicketAdapter
 * on the main thread. The adapter is built with ticketActivity, which bindViews takes from the
 * hosting activity.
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
import com.peltafen.bushanoi.view.ticket.TicketActivity;
import com.peltafen.sql.bo.Ticket;
import com.peltafen.widget.SearchInputLayout;
import com.peltafen.widget.TabContent;

import io.reactivex.Observable;

import java.util.ArrayList;

import io.reactivex.schedulers.Schedulers;
import unnamed.BaseDialogFragment;
import io.reactivex.android.schedulers.AndroidSchedulers;
import unnamed.SearchNormalizer;
import unnamed.TicketAdapter;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.BiFunction;

public class ServicePointSearchDialog extends BaseDialogFragment implements AdapterView.OnItemClickListener, TextWatcher {
    private TabContent tabContent;
    private Observable<ArrayList<Ticket>> servicePointSource;
    public AdapterView.OnItemClickListener onItemClickListener;
    private TicketActivity ticketActivity;

    public static ServicePointSearchDialog newInstance(ArrayList<Ticket> dataSource,
                                                       AdapterView.OnItemClickListener listener) {
        ServicePointSearchDialog dialog = new ServicePointSearchDialog();
        // The layout is the same one FleetSearchDialog uses, and setUpContent looks it up by the
        // same ids; only the title differs.
        Bundle args = BaseDialogFragment.createDefaultArguments(R.string.ticket_register_tab_service_point,
                R.layout.registry_ticket_search_fleet);
        dialog.onItemClickListener = listener;
        dialog.servicePointSource = Observable.just(dataSource);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected void setUpContent(View v) {
        tabContent = v.findViewById(R.id.TicketOfficeLayout_tabcontent);
        tabContent.listView.setOnItemClickListener(this);
        SearchInputLayout searchView = v.findViewById(R.id.search_view);
        EditText searchEditText = searchView.getInputField();
        searchEditText.addTextChangedListener(this);
        // Setting the text fires onTextChanged, so the list opens showing every ticket in the
        // source.
        searchEditText.setText("");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The dialog is dismissed before forwarding; position counts within the filtered list, so
        // the listener reads the item through parent rather than by index into dataSource.
        dismiss();
        onItemClickListener.onItemClick(parent, view, position, id);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The keyword takes ticket.code's form: lower-case, normalized.
        String keyword = SearchNormalizer.normalize(s.toString().toLowerCase());
        Observable sourceFilter = Observable.just(keyword);
        // Zipping two single-item sources runs apply once per text change, with the full list and
        // the keyword.
        Observable.zip(servicePointSource, sourceFilter, new BiFunction<ArrayList<Ticket>, String, ArrayList<Ticket>>() {
            @Override
            public ArrayList<Ticket> apply(@io.reactivex.annotations.NonNull ArrayList<Ticket> list, @io.reactivex.annotations.NonNull String s) {
                // An empty keyword hands back the source list unchanged.
                if (TextUtils.isEmpty(s)) {
                    return list;
                }
                ArrayList<Ticket> outputList = new ArrayList<>();
                for (Ticket ticket : list) {
                    // Matches by substring of code: keyword "12" keeps codes "a12" and "120", and
                    // a null code is skipped.
                    if (ticket.code != null && ticket.code.contains(s)) {
                        outputList.add(ticket);
                    }
                }
                return outputList;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<ArrayList<Ticket>>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull ArrayList<Ticket> tickets) {
                        tabContent.bindAdapter(new TicketAdapter(ticketActivity, tickets));
                    }
                })
                .subscribe();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void bindViews(View parent) {
        super.bindViews(parent);
        // The cast assumes the host is a TicketActivity; any other host throws ClassCastException
        // here.
        ticketActivity = (TicketActivity) getActivity();
    }
}
