/*
 * Builds the contents of marker info windows from each marker's snippet. getInfoContents parses
 * the snippet into a MapPoint; its kind picks a layout and title string and its label fills the
 * body text. getInfoWindow returns null, so the map keeps its default window frame around these
 * contents. Kinds that no builder handles get no view, and their window is hidden.
 */
package com.peltafen.bushanoi.view.base.map;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.peltafen.bushanoi.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import unnamed.SqlBuilder;

public class MarkerInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
    /**
     * Used both to inflate the layouts and to read the strings.
     */
    private Activity activity;

    public MarkerInfoWindowAdapter(Activity env) {
        this.activity = env;
    }

    /**
     * Kind 13: fleet title above the label with the help line hidden; the kind argument is not
     * read.
     */
    private View createFleetInfoView(int kind, String text) {

        View view = View.inflate(this.activity, R.layout.show_info_marker, null);
        TextView txtTitle = (TextView) view
                .findViewById(R.id.txt_title_marker);
        txtTitle.setText(this.activity.getString(R.string.lookup_fleet_title_inforwindow));

        TextView txtSnippet = (TextView) view
                .findViewById(R.id.txt_snippet_marker);
        txtSnippet.setText(text);

        TextView txtHelp = (TextView) view.findViewById(R.id.txt_snippet_help);
        txtHelp.setVisibility(View.GONE);

        return view;
    }

    /**
     * The kind argument is not read; only the park title and the label are set.
     */
    private View createParkInfoView(int kind, String text) {
        View view = View.inflate(this.activity, R.layout.show_info_other_marker, null);
        TextView txtTitle = (TextView) view
                .findViewById(R.id.txt_title_marker);
        txtTitle.setText(this.activity.getString(R.string.lookup_park_title));

        TextView txtSnippet = (TextView) view
                .findViewById(R.id.txt_snippet_marker);
        txtSnippet.setText(text);

        return view;
    }

    /**
     * Kind 7; builds the same view as createStationDetailView does for kind 14.
     */
    private View createStationInfoView(String text) {
        View view = View.inflate(this.activity, R.layout.show_info_marker, null);

        TextView txtPosition = (TextView) view
                .findViewById(R.id.txt_title_marker);
        txtPosition.setText(this.activity.getString(R.string.lookup_fleet_title_inforwindow));

        TextView txtTitle = (TextView) view
                .findViewById(R.id.txt_snippet_marker);
        txtTitle.setText(text);

        TextView txtHelp = (TextView) view
                .findViewById(R.id.txt_snippet_help);
        txtHelp.setText(this.activity.getString(R.string.lookup_inforwindown_station_info_help));

        return view;
    }

    /**
     * Kind 5: ticket title above the label; the kind argument is not read.
     */
    private View createTicketInfoView(int kind, String text) {
        View view = View.inflate(this.activity, R.layout.show_info_other_marker, null);
        TextView txtTitle = (TextView) view
                .findViewById(R.id.txt_title_marker);
        txtTitle.setText(this.activity.getString(R.string.lookup_ticket_title));

        TextView txtSnippet = (TextView) view
                .findViewById(R.id.txt_snippet_marker);
        txtSnippet.setText(text);

        return view;
    }

    private View createSegmentInfoView(String text) {
        // the label holds the station text and the fleet list, separated by "#@#"
        String[] infos = text.split("#@#");
        View view = View.inflate(this.activity, R.layout.show_info_segment_start, null);
        TextView txtSnippet = (TextView) view
                .findViewById(R.id.txt_snippet_marker);
        txtSnippet.setText(infos[0]);

        TextView txtFleets = (TextView) view
                .findViewById(R.id.txt_snippet_fleets);

        txtFleets.setText(SqlBuilder.newBuilder(" ").append(infos[1]).toString());

        TextView txtHelp = (TextView) view
                .findViewById(R.id.txt_snippet_help);

        txtHelp.setText(this.activity.getString(R.string.lookup_fleet_inforwindow_help));

        return view;
    }

    private View createDirectionInfoView(int kind, String text) {
        View view = View.inflate(this.activity, R.layout.show_info_start_marker, null);
        TextView txtPosition = (TextView) view
                .findViewById(R.id.txt_title_marker);
        // kind 2 marks the start of a direction, anything else its end
        if (kind == 2) {
            txtPosition.setText(this.activity.getString(R.string.search_directions_inforwindow_start));
        } else {
            txtPosition.setText(this.activity.getString(R.string.search_directions_inforwindow_end));
        }

        TextView txtSnippet = (TextView) view
                .findViewById(R.id.txt_snippet_marker);
        txtSnippet.setText(text);

        return view;
    }

    private View createStationDetailView(String text) {
        View view = View.inflate(this.activity, R.layout.show_info_marker, null);

        TextView txtPosition = (TextView) view
                .findViewById(R.id.txt_title_marker);
        txtPosition.setText(this.activity.getString(R.string.lookup_fleet_title_inforwindow));

        TextView txtTitle = (TextView) view
                .findViewById(R.id.txt_snippet_marker);
        txtTitle.setText(text);

        TextView txtHelp = (TextView) view
                .findViewById(R.id.txt_snippet_help);
        txtHelp.setText(this.activity.getString(R.string.lookup_inforwindown_station_info_help));

        return view;
    }

    /**
     * Kinds 1 and 10 share this view: kind 10 hides the help line, while kind 1 shows the fleet
     * help text.
     */
    private View createFleetHelpInfoView(int markerKind, String html) {
        View view = View.inflate(this.activity, R.layout.show_info_marker, null);

        TextView txtPosition = (TextView) view
                .findViewById(R.id.txt_title_marker);
        txtPosition.setText(this.activity.getString(R.string.lookup_fleet_title_inforwindow));

        TextView txtSnippet = (TextView) view
                .findViewById(R.id.txt_snippet_marker);
        txtSnippet.setText(html);

        TextView txtHelp = (TextView) view
                .findViewById(R.id.txt_snippet_help);

        if (markerKind == 10) {
            txtHelp.setVisibility(View.GONE);

        } else {
            txtHelp.setText(this.activity.getString(R.string.lookup_fleet_inforwindow_help));
        }

        return view;
    }

    /**
     * Kind 12: favorite title above the label, with the help line hidden.
     */
    private View createFavoriteInfoView(String html) {
        View view = View.inflate(this.activity, R.layout.show_info_marker, null);

        TextView txtPosition = (TextView) view
                .findViewById(R.id.txt_title_marker);
        txtPosition.setText(this.activity.getString(R.string.user_favorite_info_title));

        TextView txtSnippet = (TextView) view
                .findViewById(R.id.txt_snippet_marker);
        txtSnippet.setText(html);

        TextView txtHelp = (TextView) view
                .findViewById(R.id.txt_snippet_help);

        txtHelp.setVisibility(View.GONE);

        return view;
    }

    /**
     * Kind 11: history title above the label, with the help line hidden.
     */
    private View createHistoryInfoView(String html) {
        View view = View.inflate(this.activity, R.layout.show_info_marker, null);

        TextView txtPosition = (TextView) view
                .findViewById(R.id.txt_title_marker);
        txtPosition.setText(this.activity.getString(R.string.user_history_info_title));

        TextView txtSnippet = (TextView) view
                .findViewById(R.id.txt_snippet_marker);
        txtSnippet.setText(html);

        TextView txtHelp = (TextView) view
                .findViewById(R.id.txt_snippet_help);

        txtHelp.setVisibility(View.GONE);

        return view;
    }

    @Override
    public View getInfoContents(Marker marker) {

        // Returning null lets the map fall back to its default contents.
        if (marker == null) {
            return null;
        }

        View html = null;

        // the marker snippet encodes the kind of point and its label
        MapPoint mapPoint = new MapPoint(marker.getSnippet());

        // Each listed kind maps to one builder; kinds 1 and 10, and kinds 2 and 3, share builders
        // that branch on the kind.
        switch (mapPoint.kind) {
            case 13: {
                html = createFleetInfoView(mapPoint.kind, mapPoint.label);
                break;
            }

            case 1:
            case 10: {
                html = createFleetHelpInfoView(mapPoint.kind, mapPoint.label);
                break;
            }

            case 5: {
                html = createTicketInfoView(mapPoint.kind, mapPoint.label);
                break;
            }
            case 8: {
                html = createSegmentInfoView(mapPoint.label);
                break;
            }
            case 7: {
                html = createStationInfoView(mapPoint.label);
                break;
            }
            case 2:
            case 3: {
                html = createDirectionInfoView(mapPoint.kind, mapPoint.label);
                break;
            }
            case 14: {
                html = createStationDetailView(mapPoint.label);
                break;
            }
            case 12: {
                html = createFavoriteInfoView(mapPoint.label);
                break;
            }
            case 11: {
                html = createHistoryInfoView(mapPoint.label);
                break;
            }
            default: {
                // Unknown kinds hide the window, and html stays null, so no custom view is
                // returned.
                marker.hideInfoWindow();
                break;
            }

        }
        return html;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Null keeps the default frame and makes the map ask getInfoContents for the contents.
        return null;
    }

}
