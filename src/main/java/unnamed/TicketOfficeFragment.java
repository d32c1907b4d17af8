/*
 * Shows one ticket office's details in a dialog fragment: name, organism line, address,
 * description, a hotline that dials the office phone and a price link that opens a web page.
 * newInstance stores the Ticket on the instance and sets the title and layout arguments. bindViews
 * then captures the host TicketActivity, and setUpContent fills the views and builds a Place so
 * the option layout can offer saving the office as a favorite.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.common.PointType;
import com.peltafen.bushanoi.view.lookup.LookupOptionLayout;
import com.peltafen.bushanoi.view.ticket.TicketActivity;
import com.peltafen.libs.utils.AndroidUtils;
import com.peltafen.sql.bo.IndexedValue;
import com.peltafen.sql.bo.PointInfo;
import com.peltafen.sql.bo.Place;
import com.peltafen.sql.bo.Ticket;
import com.peltafen.widget.ExtendedTextView;

public class TicketOfficeFragment extends BaseDialogFragment implements View.OnClickListener {
    private TicketActivity activity;
    private Ticket point;

    public static TicketOfficeFragment newInstance(Ticket point) {
        TicketOfficeFragment instance = new TicketOfficeFragment();
        Bundle args = createDefaultArguments(R.string.ticket_register_tab_service_point, R.layout.lookup_ticket_office_info);
        // The ticket is kept in a field rather than in args, so it is set only on instances built
        // through newInstance.
        instance.point = point;
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onClick(View v) {
        // Handles the two views that setUpContent registers; both branches use activity, which
        // bindViews sets.
        switch (v.getId()) {
            case R.id.ticket_office_hotline:
                AndroidUtils.dialNumber(activity, point.phone);
                break;
            case R.id.ticket_office_price:
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("http://www.transit-info.example/TicketRegister/helper.aspx"));
                activity.startActivity(i);
                break;
            default:
                break;
        }
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);
        // The cast requires the host to be a TicketActivity; setUpContent and onClick read this
        // field, so it must be set before either runs.
        activity = (TicketActivity) getActivity();
    }

    @Override
    protected void setUpContent(View root) {
        ExtendedTextView tvName = (ExtendedTextView) root.findViewById(R.id.ticket_office_name);
        tvName.setText(point.name);
        ExtendedTextView tvOrganism = (ExtendedTextView) root.findViewById(R.id.ticket_office_organism);
        OrganismTable organismTable = new OrganismTable(activity);
        IndexedValue organismValue = organismTable.findById(point.type);
        // Index 2 hides the organism line; any other index shows the label followed by the value.
        if (organismValue.index != 2) {
            tvOrganism.setVisibility(View.VISIBLE);
            tvOrganism.setText(getString(R.string.organism_lable) + " " + organismValue.getValue());
        } else
            tvOrganism.setVisibility(View.GONE);

        ExtendedTextView tvAddress = (ExtendedTextView) root.findViewById(R.id.ticket_office_address);
        tvAddress.setText(getString(R.string.travel_info_address) + " " + point.address);
        ExtendedTextView tvContent = (ExtendedTextView) root.findViewById(R.id.ticket_office_content);
        tvContent.setText(getString(R.string.ticket_description) + " " + point.description);

        TextView tvPrice = (ExtendedTextView) root.findViewById(R.id.ticket_office_price);
        tvPrice.setOnClickListener(this);
        TextView tvHotline = (ExtendedTextView) root.findViewById(R.id.ticket_office_hotline);
        tvHotline.setOnClickListener(this);

        // Xử lý phần phone
        if (!TextUtils.isEmpty(point.phone)) {
            tvHotline.setText(point.phone);
        }

        LookupOptionLayout optionLayout = (LookupOptionLayout) root.findViewById(R.id.ticket_office_option);
        Place placeObject = new Place();
        // The ticket id goes into priority, and findId below looks up the favorite category by the
        // TICKET point type and that same id, tying the saved favorite to this office.
        placeObject.priority = point.id;
        placeObject.pointType = new PointInfo(PointType.TICKET);
        placeObject.title = point.name;
        placeObject.address = point.address;
        placeObject.location = point.location;

        FavoritePointStore favoriteStore = new FavoritePointStore(activity);
        placeObject.category = favoriteStore.findId(PointType.TICKET.getValue(), point.id);
        optionLayout.bindPlace(placeObject);
        // Called after bindPlace so the option layout shows the new place and its favorite
        // category.
        optionLayout.setupSaveClick();

    }
}
