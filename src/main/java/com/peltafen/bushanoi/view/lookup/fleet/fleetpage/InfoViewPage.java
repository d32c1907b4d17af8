/*
 * Fills the details section of the shared fleet page layout from one Fleet. It shows the operator
 * name with an enterprise suffix, the frequency, the cost, the operating-time table, the
 * trajectory for the fleet's direction and an optional note. All of this happens in onLoadData,
 * which looks up views in rootView, so rootView must already be inflated.
 */
package com.peltafen.bushanoi.view.lookup.fleet.fleetpage;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.view.base.BaseActivity;
import com.peltafen.bushanoi.view.base.BaseView;
import com.peltafen.sql.bo.Fleet;
import com.peltafen.sql.bo.FleetPolyline;
import com.peltafen.widget.ExtendedTableLayout;
import com.peltafen.widget.ExtendedTextView;

public class InfoViewPage extends BaseView {

    private Fleet fleet;
    /**
     * Used to format the cost through the activity's string resources.
     */
    private BaseActivity activity6;

    public InfoViewPage(BaseActivity activity, Fleet fleet) {
        super(activity, R.string.lookup_info, R.layout.fleet_details_view_page);
        this.fleet = fleet;
        this.activity6 = activity;
    }

    @Override
    public void onLoadData() {
        // The shared layout holds several sections, and this page reveals only the details
        // section.
        rootView.findViewById(R.id.details_view_page).setVisibility(View.VISIBLE);
        TextView enterpriseView = (ExtendedTextView) rootView.findViewById(R.id.bus_router_enterprise);
        // The enterprise flag chooses which suffix string follows the operator name. Read as
        // enabled (the IsTSC column DataParser fills); Enterprise has no direction field.
        if (fleet.enterprise.enabled) {
            enterpriseView.setText(fleet.enterprise.name + " " + getStringRes(R.string.lookup_bus_transerco));
        }
        else {
            enterpriseView.setText(fleet.enterprise.name + " " + getStringRes(R.string.lookup_bus_not_transerco));
        }

        ExtendedTextView frequencyView = rootView.findViewById(R.id.bus_router_frequency);
        frequencyView.setText(fleet.frequency);

        ExtendedTextView costView = rootView.findViewById(R.id.bus_router_cost);
        // The cost is passed as a format argument into the bus_router_cost_unit string.
        costView.setText(activity6.getString(R.string.bus_router_cost_unit, fleet.cost));

        ExtendedTableLayout tableLayout = rootView.findViewById(R.id.bus_router_operations_time);
        // Hands the whole fleet to the table widget, which lays out the operating times itself.
        tableLayout.bindData(fleet);

        ExtendedTextView trajectoryGo = rootView.findViewById(R.id.bus_router_trajectory_go);
        trajectoryGo.setText(fleet.trajectoryGo);

        ExtendedTextView trajectoryGoTitle = rootView.findViewById(R.id.bus_router_trajectory_go_title);
        trajectoryGoTitle.setText(getStringRes(R.string.bus_router_trajectory_go));

        ExtendedTextView trajectoryReturn = rootView.findViewById(R.id.bus_router_trajectory_return);
        trajectoryReturn.setText(fleet.trajectoryReturn);

        ExtendedTextView trajectoryReturnTitle = rootView.findViewById(R.id.bus_router_trajectory_return_title);
        trajectoryReturnTitle.setText(getStringRes(R.string.bus_router_trajectory_return));

        View tragejectoryGoLayout = rootView.findViewById(R.id.bus_route_trajectory_go_layout);
        View trajectoryReturnLayout = rootView.findViewById(R.id.bus_route_trajectory_return_layout);
        // Both trajectory texts are filled above, but only one block is shown: GO shows the
        // outbound block, and any other direction shows the return block.
        if (fleet.direction == FleetPolyline.DirectionType.GO) {
            tragejectoryGoLayout.setVisibility(View.VISIBLE);
            trajectoryReturnLayout.setVisibility(View.GONE);
        }
        else {
            tragejectoryGoLayout.setVisibility(View.GONE);
            trajectoryReturnLayout.setVisibility(View.VISIBLE);
        }

        View note = rootView.findViewById(R.id.bus_router_note_layout);
        String htmlNote = fleet.note;
        // A note that is null, empty or only whitespace hides the whole note layout.
        if (htmlNote != null && ! TextUtils.isEmpty(htmlNote.trim())) {
            note.setVisibility(View.VISIBLE);
            ExtendedTextView noteView = rootView.findViewById(R.id.bus_router_note);
            // The note is shown untrimmed, even though only its trimmed form was tested.
            noteView.setText(fleet.note);
        }
        else {
            note.setVisibility(View.GONE);
        }
    }
}
