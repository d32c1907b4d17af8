/*
 * Lets the user look up a ticket by code. onLoadData wires the field's done action and the lookup
 * button to submitCode, which checks connectivity and a non-empty code before lookupTicket sends
 * the query through TicketLookupController. The callbacks hide the progress view, then either fill
 * the status, plate, time and note views from the response or show the empty-code message. Codes
 * kept in TicketStorage are listed under the field, and tapping one fills the field and queries it
 * at once. The fade helpers use each view's alpha as state, so emptyCode changes only from a fully
 * settled state.
 */
package com.peltafen.bushanoi.view.ticket.lookup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.view.base.BaseView;
import com.peltafen.bushanoi.view.ticket.TicketActivity;
import com.peltafen.controller.TicketLookupController;
import com.peltafen.libs.http.ResultListener;
import com.peltafen.libs.utils.AndroidUtils;
import com.peltafen.libs.utils.ToastUtils;
import com.peltafen.sql.bo.Record;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.ImageEditTextLayout;
import com.peltafen.widget.NestedListView;

import java.util.Calendar;
import java.util.List;

import unnamed.AppUtils;
import unnamed.TicketStorage;

public class LookupRegistedTicketLayout extends BaseView {
    @BindView(R.id.ticket_lookup_card_state)
    protected ExtendedTextView statusName;
    @BindView(R.id.ticket_lookup_card_plate)
    protected ExtendedTextView ticketName;
    @BindView(R.id.ticket_lookup_time)
    protected ExtendedTextView receiverDate;
    @BindView(R.id.empty_code_ticket)
    protected ExtendedTextView emptyCode;
    @BindView(R.id.ticket_lookup_code_list)
    protected NestedListView listView;
    @BindView(R.id.ticket_lookup_note_layout)
    protected View layoutNote;
    @BindView(R.id.ticket_lookup_note)
    protected ExtendedTextView tvNote;
    /**
     * Both are found in onLoadData and stay null until then, so submitCode and lookupTicket depend
     * on that having run first.
     */
    private RelativeLayout loadingView;
    private ImageEditTextLayout codeInput;
    private TicketActivity activity;
    /**
     * Records read from TicketStorage when data loads; when null or empty, the list gets no
     * adapter.
     */
    private List<Record> tickets;
    private static final int ANIMATION_DURATION = 300;

    public LookupRegistedTicketLayout(TicketActivity activity) {
        super(activity,
                R.string.ticket_lookup_title,
                R.layout.ticket_lookup_layout
        );
        this.activity = activity;
    }

    /**
     * Starts only from full opacity, so a call during a running fade or on an already hidden view
     * does nothing; the view becomes GONE once alpha reaches 0, which also frees its layout space.
     */
    private void fadeOut(final View view) {
        if (view.getAlpha() == 1f) {
            view.animate().alpha(0f).setDuration(ANIMATION_DURATION).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Runs only from alpha 0, making the view VISIBLE first so that the fade can be seen.
     */
    private void fadeIn(final View view) {
        if (view.getAlpha() == 0f) {
            view.setVisibility(View.VISIBLE);
            // A listener is set even though the view is already visible, because animate() reuses
            // the view's single animator and setListener replaces the fadeOut listener that would
            // otherwise hide the view when this fade ends.
            view.animate().alpha(1f).setDuration(ANIMATION_DURATION).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * When offline, a toast is shown and nothing is sent; with an empty code, the hint fades in
     * and the keyboard opens on the field so the user can type straight away.
     */
    private void submitCode() {
        if (!activity.isNetworkConnected()) {
            ToastUtils.showBlackToast(activity, R.string.confirm_not_network);
            return;
        }

        final String code = codeInput.getText();

        if (TextUtils.isEmpty(code)) {
            emptyCode.setText(activity.getResources().getString(R.string.input_code_ticket));
            fadeIn(emptyCode);
            AndroidUtils.showKeyboardForEditText(activity, codeInput.getEditText());
            return;
        }
        lookupTicket(code);
    }

    // Formats epoch seconds shifted by the given number of days as d/M/yyyy.
    private String formatDate(long time, int type) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time * 1000L);

        // type shifts the result by whole days: 1 adds 24*60*60*1000 = 86,400,000 ms and -1
        // subtracts it; fields are then read in the default time zone.
        calendar.setTimeInMillis(calendar.getTimeInMillis() + type * 24 * 60 * 60 * 1000);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        int day = calendar.get(Calendar.DATE);
        // Calendar.MONTH counts from 0, hence month + 1.
        return (day + "/" + (month + 1) + "/" + year);
    }

    private void lookupTicket(String code) {
        // The progress view stays up until one of the two callbacks hides it.
        loadingView.setVisibility(View.VISIBLE);
        TicketLookupController ticketLookupController = new TicketLookupController(new ResultListener<TicketLookupController.TicketLookupResponse>() {
            @Override
            public void onComplete(int i, TicketLookupController.TicketLookupResponse ticket) {
                // Results that arrive while the activity is finishing are dropped, so no views are
                // touched.
                if (activity != null && activity.isFinishing()) return;
                loadingView.setVisibility(View.GONE);
                emptyCode.setText(activity.getResources().getString(R.string.empty_code_ticket));
                fadeOut(emptyCode);
                if (ticket != null) {
                    statusName.setText(ticket.routeName);
                    // ticketPrice is read as epoch seconds: it is scaled to milliseconds for the
                    // offset removal, then divided back to seconds for AppUtils.formatDate.
                    long t = AppUtils.removeTimeZoneOffset(ticket.ticketPrice * 1000L);
                    receiverDate.setText(AppUtils.formatDate(t / 1000));
                    // The plate view falls back to endStation when no vehicle number came back.
                    if (TextUtils.isEmpty(ticket.vehicleNumber)) {
                        ticketName.setText(ticket.endStation);
                    } else {
                        ticketName.setText(ticket.vehicleNumber);
                    }
                    String note3 = ticket.note3;
                    // A note of only whitespace counts as none, so the note block is hidden rather
                    // than shown blank.
                    if (note3 != null && !TextUtils.isEmpty(note3.trim())) {
                        tvNote.setText(AppUtils.htmlToSpanned(ticket.note3));
                        layoutNote.setVisibility(View.VISIBLE);
                    } else {
                        tvNote.setText("");
                        layoutNote.setVisibility(View.GONE);
                    }
                } else {
                    // No ticket for this code: the message is shown and every result field and the
                    // note are cleared, so no earlier result stays on screen.
                    fadeIn(emptyCode);
                    statusName.setText("");
                    ticketName.setText("");
                    receiverDate.setText("");
                    tvNote.setText("");
                    layoutNote.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(int i, Throwable throwable) {
                // Same guard as onComplete; on failure the not-found message is shown and the
                // three result fields are cleared.
                if (activity != null && activity.isFinishing()) return;
                loadingView.setVisibility(View.GONE);
                emptyCode.setText(activity.getResources().getString(R.string.empty_code_ticket));
                fadeIn(emptyCode);
                statusName.setText("");
                ticketName.setText("");
                receiverDate.setText("");
            }
        });
        ticketLookupController.queryByCode(code);
    }

    @Override
    public void onLoadData() {
        codeInput = rootView.findViewById(R.id.ticket_lookup_code_input);
        codeInput.setEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the done action submits; returning false leaves the event unconsumed for
                // the editor's own handling.
                if (i == EditorInfo.IME_ACTION_DONE) {
                    submitCode();

                }
                return false;
            }
        });
        loadingView = rootView.findViewById(R.id.waiting_progressbar);
        rootView.findViewById(R.id.ticket_lookup_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitCode();
            }
        });
        TicketStorage ticketStorage = new TicketStorage(activity);
        tickets = ticketStorage.getTickets();
        // When no codes are stored, the list is left without an adapter.
        if (tickets != null && tickets.size() > 0) {
            listView.setAdapter(new TicketCodeAdapter(activity, tickets));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Record record = (Record) adapterView.getItemAtPosition(i);
                    // The tapped record's name goes into the field and straight to lookupTicket,
                    // so this path skips the connectivity and empty checks in submitCode.
                    codeInput.setText(record.name);
                    lookupTicket(record.name);
                }
            });
        }
    }

    /**
     * Passed data is ignored; this view's content comes only from onLoadData and lookups.
     */
    @Override
    public void onData(Object data) {

    }
}
