/*
 * Shows a dialog where the user picks a district from a spinner and types an address, then passes
 * both back to a RegistryLayout. setUpContent loads regions through RegionDao into a
 * DistrictAdapter, preselects the region whose id matches the districtId given to newInstance, and
 * fills in the address field. The register button runs validateInput; on success it hands the
 * region id and trimmed address to setGetTicketStation and dismisses, otherwise it shows a toast.
 * dismissDialog unchecks the get-ticket choice when input is incomplete. setUpContent and the
 * adapter read activity, which bindViews sets.
 */
package com.peltafen.bushanoi.view.ticket.registry;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Spinner;

import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.view.ticket.TicketActivity;
import com.peltafen.libs.utils.AndroidUtils;
import com.peltafen.libs.utils.ToastUtils;
import com.peltafen.sql.bo.Region;
import com.peltafen.widget.ExtendedEditText;
import com.peltafen.widget.ExtendedTextView;

import java.util.List;

import unnamed.BaseDialogFragment;
import unnamed.RegionDao;

public class GetTicketDialogFragment extends BaseDialogFragment {

    private TicketActivity activity;

    @BindView(R.id.get_ticket_sp_district)
    protected Spinner spDistrictView;

    @BindView(R.id.get_ticket_sp_address)
    protected ExtendedEditText etdAddress;

    private List<Region> districts;

    private Region selectedDistrict = null;
    private RegistryLayout registryLayout;
    private int districtId;
    private String address;

    /**
     * Only the title and layout ids go into the arguments bundle; registryLayout, districtId and
     * address live only in fields of this instance.
     */
    public static GetTicketDialogFragment newInstance(RegistryLayout registryLayout, int districtId, String address) {
        GetTicketDialogFragment dialogFrag = new GetTicketDialogFragment();
        dialogFrag.setArguments(createDefaultArguments(R.string.get_ticket_title, R.layout.register_get_ticket_layout));
        dialogFrag.registryLayout = registryLayout;
        dialogFrag.districtId = districtId;
        dialogFrag.address = address;
        return dialogFrag;
    }

    /**
     * Zero or more counts as a given district id, so -1 means no earlier choice and this returns
     * false whatever the address is; with district 3 and an empty or null address it returns true.
     */
    private boolean isAddressMissing() {
        return this.districtId >= 0 && TextUtils.isEmpty(this.address);
    }

    /**
     * The district is checked before the address, and a failing check shows its divider view and
     * returns at once, so an empty district leaves the address divider untouched. An address of
     * only spaces, such as "  ", fails after trimming and also opens the keyboard on the field.
     */
    private boolean validateInput(View v) {
        View actionDividerS = v.findViewById(R.id.get_ticket_divider_district);
        if (selectedDistrict == null) {
            AndroidUtils.showView(actionDividerS);
            return false;
        }
        AndroidUtils.hideView(actionDividerS);

        String address = etdAddress.getText().toString();
        View actionDividerD = v.findViewById(R.id.get_ticket_divider_address);
        if (address.trim().length() == 0) {
            AndroidUtils.showView(actionDividerD);
            AndroidUtils.showKeyboardForEditText(activity, etdAddress);
            return false;
        }
        AndroidUtils.hideView(actionDividerD);

        return true;
    }

    @Override
    public void dismissDialog() {
        // Closing without complete input clears the get-ticket choice in the registry layout
        if (isAddressMissing() || !this.validateInput(getView())) {
            if (this.registryLayout != null) {
                this.registryLayout.uncheckGetTicket();
            }
        }
        super.dismissDialog();
    }

    @Override
    public void onDestroy() {
        // Clearing these stops the destroyed fragment from holding on to the host activity and the
        // layout.
        this.activity = null;
        this.registryLayout = null;
        this.address = null;
        super.onDestroy();
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);
        // The cast requires the host to be a TicketActivity; any other host throws
        // ClassCastException here.
        this.activity = (TicketActivity) getActivity();
    }

    @Override
    protected void setUpContent(View view) {
        AndroidUtils.hideKeyboard(activity);
        RegionDao regionDao = new RegionDao(this.activity);
        this.districts = regionDao.getRegions();
        DistrictAdapter adapter = new DistrictAdapter(this.districts);
        spDistrictView.setAdapter(adapter);
        spDistrictView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
                // Positions outside the loaded list are ignored, leaving the previous
                // selectedDistrict in place.
                if(position >= 0 && position < districts.size()) {
                    selectedDistrict = districts.get(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        View button = view.findViewById(R.id.get_ticket_register_btn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The root view is passed instead of the button v because the divider views are
                // looked up inside it. Once validation passes, selectedDistrict is known to be
                // non-null, so reading regionId is safe here.
                if (validateInput(view)) {
                    if (GetTicketDialogFragment.this.registryLayout != null) {
                        GetTicketDialogFragment.this.registryLayout.setGetTicketStation(
                                GetTicketDialogFragment.this.selectedDistrict.regionId,
                                GetTicketDialogFragment.this.etdAddress.getText().toString().trim());
                    }
                    dismiss();
                } else {
                    ToastUtils.showBlackToast(activity, R.string.get_ticket_validate_data);
                }
            }
        });

        // Picks the first non-null region whose regionId equals districtId; with no match, such as
        // districtId -1, the spinner keeps its default position.
        for (int i = 0; i < this.districts.size(); i++) {
            Region district = this.districts.get(i);
            if (district == null) {
                continue;
            }
            if (district.regionId == this.districtId) {
                this.spDistrictView.setSelection(i);
                break;
            }
        }
        this.etdAddress.setText(this.address);
    }

    /**
     * Spinner adapter over the loaded regions that reuses row views through a ViewHolder stored in
     * the view tag; each item id is simply its position.
     */
    private class DistrictAdapter extends BaseAdapter {

        private class ViewHolder {
            private ExtendedTextView label;
        }

        private List<Region> districts;

        private LayoutInflater inflater;
        private final int textColor;

        DistrictAdapter(List<Region> districts) {
            this.districts = districts;
            this.inflater = activity.getLayoutInflater();
            this.textColor = ContextCompat.getColor(activity, R.color.dark_main);
        }

        @Override
        public Region getItem(int pos) {
            return this.districts.get(pos);
        }

        @Override
        public int getCount() {
            return this.districts.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = this.inflater.inflate(R.layout.simple_spinner_item_ticket, parent, false);
                holder.label = (ExtendedTextView) convertView.findViewById(R.id.simple_textview_item_ticket);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Region district = this.getItem(pos);
            // A null region leaves the row's label as it was, which for a reused view is the text
            // of an earlier region.
            if (district != null) {
                holder.label.setText(district.name);
                holder.label.setTextColor(this.textColor);
            }
            return convertView;
        }
    }
}
