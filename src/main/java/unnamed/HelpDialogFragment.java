/*
 * Dialog fragment for one Help entry. The toolbar title is set from help.title, and help.email is
 * loaded as a URL into the web layout.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import com.peltafen.sql.bo.Help;

public class HelpDialogFragment extends BaseDialogFragment {
	private Help help;
	private com.peltafen.bushanoi.view.ticket.TicketActivity ticketActivity;

	public static HelpDialogFragment newInstance(Help help) {
		Bundle args = createDefaultArguments(
				com.peltafen.bushanoi.R.string.help_title,
				com.peltafen.bushanoi.R.layout.ticket_help_info_layout);
		HelpDialogFragment fragment = new HelpDialogFragment();
		// help is set on the instance, not put in the Bundle. bindViews and setUpContent
		// dereference it, so creating the fragment any other way leaves it null.
		fragment.help = help;
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void bindViews(View view) {
		super.bindViews(view);
		// The cast throws ClassCastException unless the host is a TicketActivity.
		ticketActivity = (com.peltafen.bushanoi.view.ticket.TicketActivity) getActivity();
		// Runs in bindViews, which the base class calls before setUpContent.
		setToolbarTitle(help.title);
	}

	@Override
	protected void setUpContent(View view) {
		com.peltafen.widget.WebKitLayout info = (com.peltafen.widget.WebKitLayout) view
				.findViewById(com.peltafen.bushanoi.R.id.ticket_help_info_id);
		info.loadUrl(help.email);
	}
}
