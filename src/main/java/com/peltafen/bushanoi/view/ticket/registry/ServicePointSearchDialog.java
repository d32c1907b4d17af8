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

import io.reactivex.w;

import java.util.ArrayList;

import unnamed.BackgroundScheduler;
import unnamed.BaseDialogFragment;
import unnamed.MainScheduler;
import unnamed.SearchNormalizer;
import unnamed.TicketAdapter;
import unnamed.ValueConsumer;
import unnamed.ZipFunction;

/**
 * Same search pattern over service points held as Ticket rows, matched on ticket.code.
 */
public class ServicePointSearchDialog extends BaseDialogFragment implements AdapterView.OnItemClickListener, TextWatcher {
    private TabContent tabContent;
    private w<ArrayList<Ticket>> servicePointSource;
    public AdapterView.OnItemClickListener onItemClickListener;
    private TicketActivity ticketActivity;

    /**
     * The listener and source live in fields, not in the argument bundle, so they are lost if the
     * fragment is recreated.
     */
    public static ServicePointSearchDialog newInstance(ArrayList<Ticket> dataSource,
                                                       AdapterView.OnItemClickListener listener) {
        ServicePointSearchDialog dialog = new ServicePointSearchDialog();
        Bundle args = BaseDialogFragment.createDefaultArguments(R.string.ticket_register_tab_service_point,
                R.layout.registry_ticket_search_fleet);
        dialog.onItemClickListener = listener;
        dialog.servicePointSource = w.T2(dataSource);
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
        // Setting empty text fires onTextChanged, which lists every service point at once.
        searchEditText.setText("");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dismiss();
        // position refers to the filtered list on screen, not to the original source.
        onItemClickListener.onItemClick(parent, view, position, id);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only the keyword is normalized. ticket.code is compared as is, so it must share that
        // form to match.
        String keyword = SearchNormalizer.normalize(s.toString());
        w sourceFilter = w.T2(keyword);
        w.t7(servicePointSource, sourceFilter, new ZipFunction<ArrayList<Ticket>, String, ArrayList<Ticket>>() {
            @Override
            public ArrayList<Ticket> apply(@io.reactivex.annotations.e ArrayList<Ticket> list, @io.reactivex.annotations.e String s) {
                if (TextUtils.isEmpty(s)) {
                    return list;
                }
                ArrayList<Ticket> outputList = new ArrayList<>();
                for (Ticket ticket : list) {
                    // A ticket with a null code never matches a non-empty search.
                    if (ticket.code != null && ticket.code.contains(s)) {
                        outputList.add(ticket);
                    }
                }
                return outputList;
            }
        }).n5(BackgroundScheduler.worker())
                .F3(MainScheduler.mainThread())
                .F1(new ValueConsumer<ArrayList<Ticket>>() {
                    @Override
                    public void accept(@io.reactivex.annotations.e ArrayList<Ticket> tickets) {
                        // Depends on ticketActivity, which is assigned in bindViews.
                        tabContent.bindAdapter(new TicketAdapter(ticketActivity, tickets));
                    }
                })
                .h5();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void bindViews(View parent) {
        super.bindViews(parent);
        // The host activity must be a TicketActivity, or this cast throws ClassCastException.
        ticketActivity = (TicketActivity) getActivity();
    }
}
