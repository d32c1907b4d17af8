/*
 * Drives the ticket screen under Robolectric against the stub server. fillForm completes every
 * registration field, picks an office and a gallery photo, and keeps the office name and pickup
 * day in fields. registerAndLookUp then sends the form, reads the issued code from local ticket
 * storage and looks it up on the lookup tab. Tests compare what lookup shows with those kept
 * values, check refusals by their toast and a re-enabled button, filter the office and route
 * pickers, and read the URLs the two web tabs load. find and rows locate views inside picker
 * dialogs by class rather than by id.
 */
package com.peltafen.bushanoi.view.ticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.Waits;
import com.peltafen.bushanoi.WithStubServer;
import com.peltafen.bushanoi.view.main.MainScreenFixture;
import com.peltafen.bushanoi.view.ticket.registry.ServicePointSearchDialog;
import com.peltafen.config.BusPreferences;
import com.peltafen.controller.TicketRegisterAddController;
import com.peltafen.sql.bo.Region;
import com.peltafen.sql.bo.Ticket;
import com.peltafen.widget.DatePickedLayout;
import com.peltafen.widget.ImageEditTextLayout;
import com.peltafen.widget.RegistryEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import unnamed.TicketStorage;

/** Monthly-pass registration with a photo, lookup by code, and the web pages. */
@RunWith(RobolectricTestRunner.class)
public class TicketActivityTest extends WithStubServer {
    private TicketActivity activity;
    /**
     * Name of the first office in the picker, kept by fillForm so a test can expect it back from
     * the lookup.
     */
    private String office;
    /**
     * Pickup day chosen by fillForm, a week after the day the test runs, compared later in
     * dd/MM/yyyy form.
     */
    private Calendar pickup;

    @Before
    public void open() {
        // Bundled data goes in before the activity is built, since setup runs the activity's
        // creation straight away.
        MainScreenFixture.importBundledData();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // setup carries the activity through create, start and resume; idling the main looper then
        // runs whatever those steps posted.
        activity = Robolectric.buildActivity(TicketActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
    }

    private void fillForm(String name) throws Exception {
        RegistryEditText nameInput = activity.findViewById(R.id.register_name);
        nameInput.setText(name);
        // fields whose layout sets no input type still take text from the keyboard
        assertEquals(InputType.TYPE_CLASS_TEXT, nameInput.getEditText().getInputType() & InputType.TYPE_MASK_CLASS);
        ((RegistryEditText) activity.findViewById(R.id.phone_number)).setText("0912345678");
        // The birth year is 30 before the current one, so the age stays the same whenever the test
        // runs; month and day are passed as fixed numbers.
        Calendar now = Calendar.getInstance();
        ((DatePickedLayout) activity.findViewById(R.id.date_of_birthday)).onDateSet(null, now.get(Calendar.YEAR) - 30, 4, 12);
        pickup = Calendar.getInstance();
        // The month goes in straight from Calendar.MONTH, so the later dd/MM/yyyy check on the
        // lookup only passes if the form keeps that same numbering.
        pickup.add(Calendar.DATE, 7);
        ((DatePickedLayout) activity.findViewById(R.id.date_get_ticket))
                .onDateSet(null, pickup.get(Calendar.YEAR), pickup.get(Calendar.MONTH), pickup.get(Calendar.DATE));
        // the card type's required line (address), typed into its row of the info list
        ListView info = activity.findViewById(R.id.ticker_info);
        // Row 0 is built through the adapter with no convertView, and the test expects it to be a
        // RegistryEditText.
        RegistryEditText address = (RegistryEditText) info.getAdapter().getView(0, null, info);
        address.getEditText().setText("Số 1 Tràng Tiền");
        // ticket office from the picker
        activity.findViewById(R.id.register_ticket_station).performClick();
        ShadowLooper.idleMainLooper();
        // After the looper runs, the click has opened the picker as the activity's dialog
        // fragment; its list is found by class through find.
        ServicePointSearchDialog picker = (ServicePointSearchDialog) activity.getDialogFragment();
        ListView offices = find(picker.getView(), ListView.class);
        // The first office's name is saved before the click, so the row label and the lookup
        // result can both be checked against it.
        office = ((Ticket) offices.getItemAtPosition(0)).name;
        offices.performItemClick(null, 0, 0);
        // The test dismisses the picker itself after the pick.
        activity.dismissDialogFragment();
        // the picked office shows in the row the user taps to pick it
        TextView picked = activity.findViewById(R.id.register_ticket_station).findViewById(R.id.register_text_date_get_ticket);
        assertEquals(office, picked.getText().toString());
        // the card photo, picked from the gallery
        ListView photos = activity.findViewById(R.id.upload_image_layout);
        // Tapping the first photo slot starts an activity for result; its intent is taken from the
        // shadow so the reply can be matched to that request.
        photos.performItemClick(null, 0, 0);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        File png = new File(activity.getCacheDir(), "card.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A blank 40 by 60 ARGB bitmap is written to the cache dir as a PNG at quality 100,
            // and its file Uri is handed back as the gallery's answer.
            Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
    }

    /** Sends the form; once the done dialog shows the code, looks it up from the dialog's lookup button. */
    private void registerAndLookUp() {
        // The wait lasts until the latest dialog holds the code line; before that, getLatestDialog
        // may be null or a different dialog.
        activity.findViewById(R.id.registrator_btn).performClick();
        assertTrue(Waits.until(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.ticket_complete_3) != null));
        // The code is read from local storage, where the first stored ticket's name holds it, and
        // it must appear in the done dialog's text.
        String code = new TicketStorage(activity).getTickets().get(0).name;
        Dialog done = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) done.findViewById(R.id.ticket_complete_3)).getText().toString().contains(code));

        done.findViewById(R.id.ticket_complete_8).performClick(); // to the lookup tab
        ShadowLooper.idleMainLooper();
        // The code field's input class is checked as plain text before the code is typed.
        EditText codeInput = ((ImageEditTextLayout) activity.findViewById(R.id.ticket_lookup_code_input)).getEditText();
        assertEquals(InputType.TYPE_CLASS_TEXT, codeInput.getInputType() & InputType.TYPE_MASK_CLASS);
        codeInput.setText(code);
        activity.findViewById(R.id.ticket_lookup_btn).performClick();
        // Lookup counts as finished once the card state text is non-empty; the tests then read the
        // other lookup fields.
        TextView route = activity.findViewById(R.id.ticket_lookup_card_state);
        assertTrue(Waits.until(() -> route.getText().length() > 0));
    }

    private String shown(int id) {
        // Current text of a TextView found by id, used to compare lookup fields.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void registrationUploadsPhotoShowsCodeAndLookupFindsIt() throws Exception {
        fillForm("Nguyen Van An");
        registerAndLookUp();
        // The stub server's FTP directory comes from a system property; the card photo must be
        // there under a name ending in .1.CardImg.PNG, and the lookup list must hold exactly one
        // stored code.
        File ftpHome = new File(System.getProperty("stubserver.ftpdir"));
        String[] uploaded = ftpHome.list((dir, name) -> name.endsWith(".1.CardImg.PNG"));
        assertTrue(uploaded.length > 0);
        ListView stored = activity.findViewById(R.id.ticket_lookup_code_list);
        assertEquals(1, stored.getAdapter().getCount());
        // the pickup place and date the form sent
        assertEquals(office, shown(R.id.ticket_lookup_card_plate));
        // Locale.US fixes the digits and separators of the expected date, whatever the default
        // locale is.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(pickup.getTime()), shown(R.id.ticket_lookup_time));
    }

    @Test
    public void deliveryToAnAddressIsRegisteredAndLookupShowsTheAddress() throws Exception {
        fillForm("Nguyen Van Binh");
        // delivery instead of the office: the get-ticket dialog's district and address
        ((CompoundButton) activity.findViewById(R.id.checkbox_get_ticket)).setChecked(true);
        ShadowLooper.idleMainLooper();
        // Checking the box opens the get-ticket dialog fragment; the district spinner's listener
        // is called directly with position 0, as when the user picks the first district.
        View delivery = activity.getDialogFragment().getView();
        Spinner districts = delivery.findViewById(R.id.get_ticket_sp_district);
        districts.getOnItemSelectedListener().onItemSelected(districts, null, 0, 0);
        ((EditText) delivery.findViewById(R.id.get_ticket_sp_address)).setText("Số 5 Hàng Bài");
        delivery.findViewById(R.id.get_ticket_register_btn).performClick();
        ShadowLooper.idleMainLooper();
        registerAndLookUp();
        // With delivery, lookup shows the typed address, a comma and a space, then the first
        // district's name, in place of an office.
        assertEquals("Số 5 Hàng Bài, " + ((Region) districts.getItemAtPosition(0)).name,
                shown(R.id.ticket_lookup_card_plate));
    }

    @Test
    public void refusedFormToastsTheStatusOfTheReply() throws Exception {
        fillForm(" "); // passes the form's own checks; the server refuses a blank name
        activity.findViewById(R.id.registrator_btn).performClick();
        // The expected toast is the refused status's own message resource, so the check follows
        // the app's text.
        String refused = activity.getString(TicketRegisterAddController.StatusTicketRegister.KHONG_THANH_CONG.messageRes);
        assertTrue(Waits.until(() -> refused.equals(MainScreenFixture.lastToast())));
        // After the refusal the register button is enabled again, so the form can be sent once
        // more.
        assertTrue(activity.findViewById(R.id.registrator_btn).isEnabled());
    }

    @Test
    public void officeAndRoutePickersMatchWhateverTheCase() {
        // Each picker's search field must match regardless of case: an upper-case office query and
        // a route query must each leave exactly one row.
        activity.findViewById(R.id.register_ticket_station).performClick();
        ShadowLooper.idleMainLooper();
        View offices = activity.getDialogFragment().getView();
        find(offices, EditText.class).setText("BỜ HỒ");
        // rows leaves out header and footer views, so only matching entries count.
        assertTrue(Waits.until(() -> rows(offices) == 1));
        activity.dismissDialogFragment();
        // The office picker is dismissed first, so getDialogFragment then returns the route
        // picker.
        activity.findViewById(R.id.fleet_in_radio_linearlayout).performClick();
        ShadowLooper.idleMainLooper();
        View routes = activity.getDialogFragment().getView();
        find(routes, EditText.class).setText("33A");
        assertTrue(Waits.until(() -> rows(routes) == 1));
    }

    @Test
    public void emptyNameIsRefusedWithoutRequest() throws Exception {
        fillForm("");
        // An empty name is caught on the device: the toast is there at once without waiting, the
        // button stays enabled and no ticket is stored.
        activity.findViewById(R.id.registrator_btn).performClick();
        assertEquals(activity.getString(R.string.rating_app_input_null), MainScreenFixture.lastToast());
        assertTrue(activity.findViewById(R.id.registrator_btn).isEnabled());
        assertTrue(new TicketStorage(activity).getTickets().isEmpty());
    }

    @Test
    public void unknownCodeShowsNotFound() {
        // The lookup tab is opened directly with no form filled; the code typed is one the server
        // has no ticket for.
        activity.selectTab(TicketActivity.TAB_LOOKUP);
        ShadowLooper.idleMainLooper();
        ((ImageEditTextLayout) activity.findViewById(R.id.ticket_lookup_code_input)).getEditText().setText("VT000000");
        activity.findViewById(R.id.ticket_lookup_btn).performClick();
        TextView empty = activity.findViewById(R.id.empty_code_ticket);
        // Both the not-found text and the view's visibility are checked, since the view could hold
        // the text while hidden.
        assertTrue(Waits.until(() -> activity.getString(R.string.empty_code_ticket).equals(empty.getText().toString())
                && empty.getVisibility() == View.VISIBLE));
    }

    @Test
    public void webPagesOpenTheirUrls() {
        // Client id 1234 is set before the tab opens and must show up as the client parameter of
        // both pages.
        BusPreferences.setClientId(1234);
        activity.selectTab(TicketActivity.TAB_REGISTRY_WEB);
        ShadowLooper.idleMainLooper();
        // The lang parameter is whatever language code the preferences hold, so the expected URLs
        // are built from it.
        String lang = BusPreferences.getLanguageCode(activity);
        WebView register = find(activity.findViewById(R.id.register_layout_webview_content), WebView.class);
        assertEquals("http://transit-portal.example/register?lang=" + lang + "&client=1234",
                shadowOf(register).getLastLoadedUrl());
        activity.selectTab(TicketActivity.TAB_LOOKUP_WEB);
        ShadowLooper.idleMainLooper();
        WebView lookup = find(activity.findViewById(R.id.ticket_lookup_layout_webview_content), WebView.class);
        assertEquals("http://ticket-portal.example/lookup?lang=" + lang + "&client=1234",
                shadowOf(lookup).getLastLoadedUrl());
    }

    private static int rows(View picker) {
        ListView list = find(picker, ListView.class);
        // Counts data rows only: a list with one header, no footer and 3 items gives getCount 4,
        // and this returns 3.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first over the children in order, with the root itself included; the first view of
        // the class wins, and null means there is none.
        if (type.isInstance(view)) return type.cast(view);
        // The instanceof test sits in the loop condition, so a leaf view ends the loop before any
        // cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }
}
