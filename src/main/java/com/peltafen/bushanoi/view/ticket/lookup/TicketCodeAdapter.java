/*
 * Feeds stored ticket records to a list, one list_ticket_item row per record showing its code and
 * name. getView reuses recycled rows through a ViewHolder kept in each row's tag, so findViewById
 * runs only when a row is first inflated.
 */
package com.peltafen.bushanoi.view.ticket.lookup;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.view.ticket.TicketActivity;
import com.peltafen.sql.bo.Record;
import com.peltafen.widget.ExtendedTextView;

import java.util.List;

public class TicketCodeAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<Record> tickets;

    public TicketCodeAdapter(TicketActivity activity, List<Record> tickets) {
        this.tickets = tickets;
        inflater = activity.getLayoutInflater();
    }

    @Override
    public Record getItem(int position) {
        return tickets.get(position);
    }

    @Override
    public long getItemId(int i) {
        // Positions double as ids, so ids do not stay the same when the list changes.
        return i;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view asks for no rows and getItem is not
        // reached.
        return tickets == null ? 0 : tickets.size();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Record ticket = getItem(i);
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            // Inflating with the parent but attachToRoot set to false applies the parent's layout
            // params without adding the row; the list view attaches it itself.
            view = inflater.inflate(R.layout.list_ticket_item, viewGroup, false);
            holder.codeText = view.findViewById(R.id.ticket_code);
            holder.nameText = view.findViewById(R.id.ticket_name);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.codeText.setText(ticket.code);
        holder.nameText.setText(ticket.name);
        return view;
    }

    class ViewHolder {
        private ExtendedTextView codeText;
        private ExtendedTextView nameText;
    }
}
