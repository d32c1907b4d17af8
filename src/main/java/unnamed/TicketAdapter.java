/*
 * Binds a list of Ticket objects to rows shown by a TicketActivity, each row with a code badge,
 * the ticket name and an info icon. getView reuses recycled rows through a ViewHolder stored as
 * the view tag. Tapping the info icon opens a TicketOfficeFragment dialog for that row's ticket.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.view.ticket.TicketActivity;
import com.peltafen.sql.bo.Ticket;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.ExtendedTextViewBold;

import java.util.List;

public class TicketAdapter extends BaseAdapter {

	private List<Ticket> tickets;
	private TicketActivity activity;
	private LayoutInflater inflater;

	public TicketAdapter(TicketActivity activity, List<Ticket> tickets) {
		this.activity = activity;
		this.inflater = activity.getLayoutInflater();
		this.tickets = tickets;
	}

	@Override
	public Ticket getItem(int position) {
		return tickets.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are shown.
		return (tickets == null) ? 0 : tickets.size();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final Ticket ticket = getItem(position);
		ViewHolder holder;
		// Child views are looked up only when a row is first inflated; recycled rows carry their
		// holder in the tag.
		if (view == null) {
			view = inflater.inflate(R.layout.lookup_ticket_item, parent, false);
			holder = new ViewHolder();

			holder.codeView =
					(ExtendedTextViewBold)view.findViewById(R.id.bus_tickets_code);
			holder.nameView = (ExtendedTextView)view.findViewById(R.id.bus_tickets_name);
			holder.infoView = (ImageView)view.findViewById(R.id.bus_tickets_info);
			view.setTag(holder);
		} else {
			holder = (ViewHolder)view.getTag();
		}

		// A blank or whitespace-only code clears the text and switches to the default background,
		// since a recycled row may still show the previous ticket's badge.
		String code = ticket.name3.trim();
		if(!code.isEmpty()) {
			holder.codeView.setText(code);
			holder.codeView.setBackgroundResource(R.drawable.button_fleetcode_bkg);
		} else {
			holder.codeView.setText("");
			holder.codeView.setBackgroundResource(R.drawable.ic_ticket_default);
		}
		holder.nameView.setText(ticket.name);
		// The listener is replaced on every bind, so a recycled icon opens the ticket now at this
		// position.
		holder.infoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.showDialogFragment(TicketOfficeFragment.newInstance(ticket));
			}
		});

		return view;
	}

	private class ViewHolder {
		private ExtendedTextViewBold codeView;
		private ExtendedTextView nameView;
		private ImageView infoView;
	}
}
