/*
 * Drives a ticket registration form. onLoadData loads the two field backgrounds and wires each
 * section, and every listener writes the user's choices into one FormState. Choosing a priority
 * subject or card type rebuilds the info list and the image list, because both adapters are built
 * from the current card type. Tapping the register button runs validateInput, which marks each bad
 * field with the error background and shows one toast. Only when it finds nothing does
 * submitRegistration send FormState through TicketRegisterAddController, save a Record and open
 * UploadProgressDialog. Picked images come back through onActivityResult and are keyed by the slot
 * tapped last.
 */
package com.peltafen.bushanoi.view.ticket.registry;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;

import androidx.annotation.IdRes;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.view.base.BackPressListener;
import com.peltafen.bushanoi.view.base.BaseActivity;
import com.peltafen.bushanoi.view.base.BaseView;
import com.peltafen.bushanoi.view.base.image.ImagePicker;
import com.peltafen.bushanoi.view.ticket.TicketActivity;
import com.peltafen.bushanoi.view.ticket.TicketInfoAdapter;
import com.peltafen.bushanoi.view.ticket.UploadImageAdapter;
import com.peltafen.controller.TicketRegisterAddController;
import com.peltafen.libs.http.ResultListener;
import com.peltafen.libs.utils.AndroidUtils;
import com.peltafen.libs.utils.ToastUtils;
import com.peltafen.sql.bo.Record;
import com.peltafen.sql.bo.Ticket;
import com.peltafen.widget.DatePickedLayout;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.RegistryEditText;
import com.peltafen.widget.TwoRadioSpinnerLayout;
import com.peltafen.widget.TwoRadioTextLayout;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.Alerts;
import unnamed.AppLog;
import unnamed.AppUtils;
import unnamed.TicketStorage;

/**
 * Several enums below carry mutable public fields (TicketType.fleetId, TickerInfo.required,
 * ImageType.optional) that this class writes. Enum constants are single objects for the whole
 * process, so those values outlive any one form and every instance sees them.
 */
public class RegistryLayout extends BaseView implements BackPressListener {
    /**
     * Sentinel for nothing chosen, used for station ids and fleetId. Some checks compare against
     * the literal -1, which is the same value.
     */
    public static final int NO_VALUE = -1;
    @BindView(R.id.upload_image_layout) protected ListView imageLayout;
    @BindView(R.id.register_text_date_get_ticket) protected ExtendedTextView textAddressGetTicket;
    @BindView(R.id.address_get_ticket_layout) protected LinearLayout linearLayoutGetTicket;
    @BindView(R.id.register_ticket_station) protected LinearLayout registerTicketStation;
    @BindView(R.id.registrator_btn) protected Button registratorBtn;
    @BindView (R.id.ticker_info) protected ListView tickerInfo;

    /**
     * Both drawables are loaded in onLoadData. validateInput switches fields between them, so
     * onLoadData must have run first.
     */
    private Drawable errorBackground;
    private Drawable normalBackground;
    private TicketActivity activity;
    /**
     * Holds the ImageType id of the slot whose picker was launched last. onActivityResult files
     * the returned bitmap under this key, so a second launch before a result overwrites it.
     */
    private int selectedImageIndex;
    private UploadImageAdapter imageAdapter;
    private FormState formState;
    /**
     * Shared by validateInput and validateImages. validateInput resets it, both methods set it,
     * and it is read only after both have run.
     */
    private boolean hasError;
    private TicketInfoAdapter tickerInfoAdapter;
    private AppCompatCheckBox getTicketCheckBox;
    private DatePickedLayout birthdayLayout;
    private DatePickedLayout ticketDateLayout;
    private TwoRadioTextLayout ticketTypeLayout;
    private TwoRadioSpinnerLayout ticketSpinnerLayout;
    /**
     * Passed to startActivityForResult and checked in onActivityResult to tell image picks apart
     * from other results.
     */
    private static final int REQUEST_CODE_IMAGE = 234;
    /**
     * Station list handed to ServicePointSearchDialog in openStationPicker.
     */
    private ArrayList<Ticket> stations;

    /**
     * Splits the card types into a normal group and a priority group. PRIORITY.cardTypes is the
     * list put into the subject spinner.
     */
    public enum PrioritySubject {
        NORMAL(1, R.string.ticket_register_normal, new CardType[] {CardType.BINH_THUONG}),
        PRIORITY(2, R.string.ticket_register_priority, new CardType[] {CardType.HOC_SINH, CardType.CONG_NHAN, CardType.NGUOI_GIA});

        public int value;
        @StringRes public int titleRes;
        public CardType[] cardTypes;

        PrioritySubject(int value, int titleRes, CardType[] types) {
            this.value = value;
            this.titleRes = titleRes;
            this.cardTypes = types;
        }
    }

    /**
     * Each card type lists the image slots and info entries it needs, plus its demo images. Every
     * imageTypes array starts at ANH_THE and runs in ImageType id order, so position i holds id i,
     * and validateImages relies on this.
     */
    public enum CardType {
        BINH_THUONG(0, R.string.normal_ticket, new ImageType[] {ImageType.ANH_THE},
                new TickerInfo[] { TickerInfo.DIA_CHI }, ImageDemoLink.BINH_THUONG),
        HOC_SINH(1, R.string.student_ticket, new ImageType[]{ImageType.ANH_THE, ImageType.MAT_TRUOC, ImageType.MAT_SAU, ImageType.XAC_NHAN },
                new TickerInfo[] {TickerInfo.TRUONG_HOC, TickerInfo.NIEN_KHOA}, ImageDemoLink.HOC_SINH),
        CONG_NHAN(2, R.string.worker_ticket, new ImageType[]{ImageType.ANH_THE, ImageType.MAT_TRUOC, ImageType.MAT_SAU, ImageType.XAC_NHAN },
                new TickerInfo[] {TickerInfo.CONG_TY}, ImageDemoLink.CONG_NHAN),
        NGUOI_GIA(3, R.string.elderly_ticket, new ImageType[]{ImageType.ANH_THE, ImageType.MAT_TRUOC, ImageType.MAT_SAU },
                new TickerInfo[] {TickerInfo.DIA_CHI}, ImageDemoLink.NGUOI_GIA);

        public int code;
        public int titleRes;
        public ImageType[] imageTypes;
        public TickerInfo[] tickerInfos;
        public ImageDemoLink demoLink;

        CardType(int code, int titleRes, ImageType[] imageTypes, TickerInfo[] tickerInfos, ImageDemoLink demoLink) {
            this.code = code;
            this.titleRes = titleRes;
            this.imageTypes = imageTypes;
            this.tickerInfos = tickerInfos;
            this.demoLink = demoLink;
        }

        /**
         * Maps a priority card to its position in PRIORITY.cardTypes: HOC_SINH (code 1) gives 0,
         * CONG_NHAN gives 1 and NGUOI_GIA gives 2. BINH_THUONG gives -1, which is no spinner
         * position, so the caller skips it.
         */
        public int getIndex() {
            return code - 1;
        }
    }

    /**
     * Text entries shown by TicketInfoAdapter, with the ordinal as the key into
     * FormState.imageNames. validateInput writes required on the first entry of the current card
     * type, setting it when that entry is empty and clearing it otherwise.
     */
    public enum TickerInfo {
        DIA_CHI(1, false, R.string.tickket_register_address),
        TRUONG_HOC(1, false, R.string.ticket_register_school_name),
        NIEN_KHOA(2, false, R.string.ticket_register_school_year),
        CONG_TY(1, false, R.string.ticket_register_company_industrial_park);

        public int maxCount;
        public boolean required;
        @StringRes public int titleRes;

        TickerInfo(int maxCount, boolean required, @StringRes int titleRes) {
            this.maxCount = maxCount;
            this.required = required;
            this.titleRes = titleRes;
        }

        public int getTitleRes() {
            return titleRes;
        }
    }

    /**
     * Image slots. The id is the key into FormState.images and equals the position in each
     * CardType.imageTypes. validateImages sets optional to true on a slot with no image and back
     * to false once a picture is present.
     */
    public enum ImageType {
        ANH_THE(0, false, false, R.string.ticket_register_icon_card,
                R.string.ticket_register_icon_card, R.string.ticket_register_icon_card),
        MAT_TRUOC(1, false, false, R.string.ticket_register_student_card_front,
                R.string.ticket_register_worker_card_front, R.string.ticket_register_identity_card_front),
        MAT_SAU(2, false, false, R.string.ticket_register_student_card_behind,
                R.string.ticket_register_worker_card_behind, R.string.ticket_register_identity_card_behind),
        XAC_NHAN(3, false, false,
                R.string.ticket_register_petition, R.string.ticket_register_confrim_company,
                R.string.ticket_register_confrim_company);

        public int id;
        public boolean required;
        public boolean optional;
        public HashMap<Integer, Integer> titleResByIndex;

        /**
         * titleRes[0] serves codes 0 and 1, titleRes[1] serves code 2 and titleRes[2] serves code
         * 3. For MAT_TRUOC this gives the student front title for HOC_SINH (code 1) and the
         * identity front title for NGUOI_GIA (code 3). With fewer than three titles, the put that
         * reads past the end throws; the error is logged and the map keeps only the keys filled
         * before it.
         */
        ImageType(int id, boolean required, boolean optional, @StringRes int... titleRes) {
            this.id = id;
            this.required = required;
            this.optional = optional;
            this.titleResByIndex = new HashMap<>();

            // keyed by CardType code
            try {
                this.titleResByIndex.put(0, titleRes[0]);
                this.titleResByIndex.put(1, titleRes[0]);
                this.titleResByIndex.put(2, titleRes[1]);
                this.titleResByIndex.put(3, titleRes[2]);
            } catch (ArrayIndexOutOfBoundsException exception) {
                AppLog.logErrorWithException("", exception);
            }
        }
    }

    /**
     * Demo image string for each slot of each card type; the keys of each map are exactly the
     * imageTypes of the matching CardType. Each map is an anonymous HashMap subclass filled in an
     * instance initializer, and the number passed to it is only the initial capacity.
     */
    public enum ImageDemoLink {
        BINH_THUONG(new HashMap<ImageType, Integer>(1) {{
            put(ImageType.ANH_THE, R.string.ticket_demo_image_anhthe);
        }}),
        HOC_SINH(new HashMap<ImageType, Integer>(4) {{
            put(ImageType.ANH_THE, R.string.ticket_demo_image_anhthe);
            put(ImageType.MAT_TRUOC, R.string.ticket_demo_image_hs_anh_mat_truoc);
            put(ImageType.MAT_SAU, R.string.ticket_demo_image_hs_anh_mat_sau);
            put(ImageType.XAC_NHAN, R.string.ticket_demo_image_hs_anh_xac_nhan);
        }}),
        CONG_NHAN(new HashMap<ImageType, Integer>(4) {{
            put(ImageType.ANH_THE, R.string.ticket_demo_image_anhthe);
            put(ImageType.MAT_TRUOC, R.string.ticket_demo_image_cn_anh_mat_truoc);
            put(ImageType.MAT_SAU, R.string.ticket_demo_image_cn_anh_mat_sau);
            put(ImageType.XAC_NHAN, R.string.ticket_demo_image_cn_anh_xac_nhan);
        }}),
        NGUOI_GIA(new HashMap<ImageType, Integer>(3) {{
           put(ImageType.ANH_THE, R.string.ticket_demo_image_anhthe);
           put(ImageType.MAT_TRUOC, R.string.ticket_demo_image_ng_anh_mat_truoc);
           put(ImageType.MAT_SAU, R.string.ticket_demo_image_ng_anh_mat_sau);
        }});

        public HashMap<ImageType, Integer> demoImages;

        ImageDemoLink(HashMap<ImageType, Integer> demoImages) {
            this.demoImages = demoImages;
        }

    }

    /**
     * fleetId is public and mutable on the constant itself. validateInput writes the selected
     * route position into it and the multi radio resets it, so every form shares the value.
     */
    public enum TicketType {
        SINGLE(1, R.string.ticket_register_single_fleet, NO_VALUE),
        MULTI(2, R.string.ticket_register_multi_fleet, NO_VALUE);

        public int value;
        @StringRes public int titleRes;
        public int fleetId;

        TicketType(int value, @StringRes int titleRes, int fleetId) {
            this.value = value;
            this.titleRes = titleRes;
            this.fleetId = fleetId;
        }

        public int getValue() {
            return value;
        }

    }

    /**
     * Holds all user input gathered before submission. The whole object goes to
     * TicketRegisterAddController, UploadProgressDialog, TicketInfoAdapter and
     * GetTicketDialogFragment's caller path. The defaults are the normal subject, the normal card
     * and the multi ticket type.
     */
    public class FormState {
        public PrioritySubject priority = PrioritySubject.NORMAL;
        public CardType cardType = CardType.BINH_THUONG;
        public TicketType ticketType = TicketType.MULTI;

        /**
         * Station picked in openStationPicker. It is set back to NO_VALUE when a pickup location
         * is chosen in setGetTicketStation.
         */
        public int stationId = NO_VALUE;
        public String passengerName;
        /**
         * In seconds, not milliseconds: validateInput divides the offset-adjusted millis by 1000
         * and narrows the result to int. For example, 1,500,000,000,000 ms becomes 1,500,000,000
         * s, which still fits an int.
         */
        public int birthdayTime;
        public String phoneNumber;
        public int getTicketTime;
        /**
         * Pickup location id from the dialog, with -1 meaning none. validateInput passes whether
         * it is set to isSelectableDate, and the date dialog receives the same flag.
         */
        public int getTicketStation = NO_VALUE;
        public String getTicketStationName = "";
        public int fleetCount = 1;
        public SparseArray<String> imageNames = new SparseArray<>(); // key is TickerInfo ordinal
        public SparseArray<Bitmap> images = new SparseArray<>(); // key is ImageType id
    }

    /**
     * Only stores the arguments and a fresh FormState. The views are wired later, when onLoadData
     * runs the setup methods.
     */
    public RegistryLayout(TicketActivity activity, ArrayList<Ticket> stations) {
        super(activity, R.string.register_title, R.layout.registry_ticket_layout);
        this.activity = activity;
        this.formState = new FormState();
        this.stations = stations;
    }

    /**
     * Builds a new adapter from the current cardType on every call instead of updating the old
     * one, so a card change takes effect only through this method. The list height is recomputed
     * from the new rows after each rebuild.
     */
    private void setupImageList() {
        imageAdapter = new UploadImageAdapter(activity, formState.cardType, formState.images);
        imageLayout.setAdapter(imageAdapter);
        AndroidUtils.setListViewHeightBasedOnChildren(imageLayout);

        imageLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are ImageType values, so the tapped row names the slot to fill.
                ImageType type = (ImageType) parent.getItemAtPosition(position);
                onImageSlotClicked(type);
            }
        });
    }

    /**
     * Rebuilt together with the image list whenever the card type may have changed, because the
     * adapter is created from formState.
     */
    private void setupTickerInfo() {
        tickerInfoAdapter = new TicketInfoAdapter(activity, formState);
        tickerInfo.setAdapter(tickerInfoAdapter);
        AndroidUtils.setListViewHeightBasedOnChildren(tickerInfo);
    }

    /**
     * Returns true when the form has an error, and submitRegistration stops on true. Without a
     * network connection it returns true at once, with no field marks and no toast from this
     * method. Otherwise every check runs even after a failure, so all bad fields are marked in one
     * pass. The single toast at the end uses errorResId, which stays the generic message unless
     * the pickup date is not selectable.
     */
    private boolean validateInput() {
        hasError = false;

        if (!activity.isNetworkConnected()) {
            hasError = true;
            return hasError;
        }

        int errorResId = R.string.rating_app_input_null;

        // The route position is read here at submit time, not when the radio changes. A SINGLE
        // ticket still holding NO_VALUE means no route was picked; MULTI never fails this check.
        formState.ticketType.fleetId = ticketTypeLayout.getSelectedPosition();
        TicketType type = formState.ticketType;

        if (type.fleetId == RegistryLayout.NO_VALUE && type == TicketType.SINGLE) {
            ticketTypeLayout.setRedLineVisible(true);
            hasError = true;
        } else {
            ticketTypeLayout.setRedLineVisible(false);
        }

        RegistryEditText nameEditText = (RegistryEditText) rootView.findViewById(R.id.register_name);
        formState.passengerName = nameEditText.getText();

        // the name must not be empty nor contain digits or punctuation
        if (TextUtils.isEmpty(formState.passengerName)
                || formState.passengerName.matches(".*[0-9\\\\!\\\\\\\"\\\\#\\\\$\\\\%\\\\&\\\\'\\\\(\\\\)\\\\*\\\\+\\\\,\\\\-\\\\.\\\\/\\\\:\\\\;\\\\<\\\\>\\\\=\\\\?\\\\@\\\\[\\\\]\\\\{\\\\}\\\\\\\\\\\\\\\\\\\\^\\\\_\\\\`\\\\~]+.*")) {
            nameEditText.setEditBackground(errorBackground);
            hasError = true;
        } else {
            nameEditText.setEditBackground(normalBackground);
        }

        // A time of 0 means no date has been picked.
        if (birthdayLayout.getSelectedTimeMillis() == 0) {
            birthdayLayout.setBackground(errorBackground);
            hasError = true;
        } else {
            formState.birthdayTime = (int) (AppUtils.addTimeZoneOffset(birthdayLayout.getSelectedTimeMillis()) / 1000);
            birthdayLayout.setBackground(normalBackground);
        }

        RegistryEditText phoneEditText = (RegistryEditText) rootView.findViewById(R.id.phone_number);
        formState.phoneNumber = phoneEditText.getText();
        if (!AppUtils.isValidPhoneNumber(formState.phoneNumber)) {
            phoneEditText.setBackground(errorBackground);
            hasError = true;
        } else {
            phoneEditText.setBackground(normalBackground);
        }
        // Whether the chosen pickup date is allowed depends on whether a pickup location is set.
        boolean isSelectableDate = ticketDateLayout.isSelectableDate((formState.getTicketStation != -1));

        // An unselectable date switches the toast text even when other fields failed too. A date
        // that is merely missing keeps the generic message.
        if (ticketDateLayout.getSelectedTimeMillis() == 0 || !isSelectableDate) {
            if (!isSelectableDate) {
                errorResId = R.string.error_date_pick_ticket_v2;
            }
            ticketDateLayout.setBackground(errorBackground);
            hasError = true;
        } else {
            formState.getTicketTime = (int) (AppUtils.addTimeZoneOffset(ticketDateLayout.getSelectedTimeMillis()) / 1000);
            ticketDateLayout.setBackground(normalBackground);
        }

        // Only the first info entry of the card type is checked. For HOC_SINH that is TRUONG_HOC,
        // ordinal 1, so imageNames.get(1) must be non-empty, and NIEN_KHOA is not checked. The
        // required flag is set before the adapter refresh below.
        if (TextUtils.isEmpty(formState.imageNames.get(formState.cardType.tickerInfos[0].ordinal()))) {
            formState.cardType.tickerInfos[0].required = true;
            hasError = true;
        } else {
            formState.cardType.tickerInfos[0].required = false;
        }

        tickerInfoAdapter.notifyDataSetChanged();

        RegistryEditText getTicketAddressEditText = (RegistryEditText) rootView.findViewById(R.id.get_address_edit_text);

        // With the pickup checkbox unchecked, a station must be chosen. When the box is checked,
        // the station check is skipped and the address field is left as it is.
        if (!getTicketCheckBox.isChecked()) {
            getTicketAddressEditText.setEditBackground(normalBackground);
            if (formState.stationId == -1) {
                registerTicketStation.setBackground(errorBackground);
                hasError = true;
            } else {
                registerTicketStation.setBackground(normalBackground);
            }
        }

        // Runs last so that its failures join hasError before the toast is decided.
        validateImages();

        if (hasError) {
            ToastUtils.showBlackToast(activity, getStringRes(errorResId));
        }

        return hasError;
    }

    /**
     * Slot i is looked up with images.get(i) because position i holds ImageType id i in every
     * imageTypes array. For NGUOI_GIA, for example, keys 0, 1 and 2 are checked and a picture
     * stored under 3 is ignored.
     */
    private void validateImages() {
        for (int i = 0; i < formState.cardType.imageTypes.length; i++) {
            if (formState.images.get(i) == null) {
                formState.cardType.imageTypes[i].optional = true;
                hasError = true;
            } else {
                formState.cardType.imageTypes[i].optional = false;
            }
        }
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * Both branches set selectedImageIndex before launching the picker, because onActivityResult
     * reads it to know which slot the bitmap belongs to. When requestPermissionsNoRetry returns
     * false, this method stops and the picker opens only if the request later calls onResult. When
     * it returns true, the picker is launched directly here.
     */
    private void onImageSlotClicked(final ImageType imageType) {
        boolean requestPermission = activity.requestPermissionsNoRetry(new BaseActivity.PermissionRequest
                (Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.permission_settings_storage_guide) {
            @Override
            public void onResult() {
                selectedImageIndex = imageType.id;

                Intent intent = ImagePicker.createPickIntent(activity);
                activity.startActivityForResult(intent, REQUEST_CODE_IMAGE);
            }
        });
        if (!requestPermission) {
            return;
        }
        selectedImageIndex = imageType.id;

        Intent intent = ImagePicker.createPickIntent(activity);
        activity.startActivityForResult(intent, REQUEST_CODE_IMAGE);
    }

    /**
     * synchronized covers only this method body. Repeat taps during the network call are held off
     * by disabling the button, and every failure path in the listener enables it again.
     */
    private synchronized void submitRegistration() {
        if (validateInput()) {
            return;
        }

        registratorBtn.setEnabled(false);

        Alerts.showLoading(activity);

        TicketRegisterAddController controller = new TicketRegisterAddController(new ResultListener<TicketRegisterAddController.TicketRegisterResponse>() {
            @Override
            public void onComplete(int statusCode, TicketRegisterAddController.TicketRegisterResponse response) {
                Alerts.hideLoading(activity);
                // A null response is treated as no reply from the server.
                if (response == null) {
                    ToastUtils.showBlackToast(activity, R.string.not_connected_server);
                    registratorBtn.setEnabled(true);
                    return;
                }

                // Any status other than THANH_CONG only shows that status's message and re-enables
                // the button.
                switch (response.status) {
                    default:
                        ToastUtils.showBlackToast(activity, response.status.messageRes);
                        registratorBtn.setEnabled(true);
                        break;
                    case THANH_CONG:
                        // Only resultType 1 counts as a finished registration. Any other value on
                        // a success status is shown and handled like a failure.
                        if (response.resultType == 1) {
                            Record record = new Record();
                            record.name = response.message;

                            // record.code is assigned inside the condition and upper-cased only
                            // when it is non-empty, so the name "ab cd" becomes "AB CD". The
                            // record is saved before the result dialog opens.
                            if (!TextUtils.isEmpty(record.code = formState.passengerName)) {
                                record.code = record.code.toUpperCase();
                            }

                            TicketStorage storage = new TicketStorage(activity);
                            storage.saveRecord(record);
                            // On this path the button is not re-enabled here; it is passed into
                            // UploadProgressDialog instead.
                            openRegisterResult(activity, response, registratorBtn, record.name);
                        } else {
                            ToastUtils.showBlackToast(activity, response.status.messageRes);
                            registratorBtn.setEnabled(true);
                        }
                        break;
                }
            }

            @Override
            public void onError(int statusCode, Throwable error) {
                Alerts.hideLoading(activity);
                ToastUtils.showBlackToast(activity, R.string.error_registry_ticket);
                registratorBtn.setEnabled(true);
            }
        });
        // Sends the whole FormState, bitmaps included, after validateInput has filled its computed
        // fields (name, phone, both times).
        controller.submit(formState);
    }

    private void setupStationClick() {
        registerTicketStation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStationPicker();
            }
        });
    }

    /**
     * Checking the box opens the pickup dialog. Unchecking it clears the pickup location and shows
     * the station row again.
     */
    private void setupGetTicketCheckbox() {
        getTicketCheckBox = (AppCompatCheckBox) rootView.findViewById(R.id.checkbox_get_ticket);
        getTicketCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                if (checked) {
                    openGetTicketDialog();
                } else {
                    clearGetTicketStation();
                }
            }
        });
        ExtendedTextView tv = (ExtendedTextView) rootView.findViewById(R.id.checkbox_get_ticket_tv);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the label while the box is checked reopens the dialog directly, because
                // setChecked(true) on an already checked box would not fire the change listener.
                // Otherwise checking the box fires the listener, which opens the dialog.
                if (getTicketCheckBox.isChecked()) {
                    openGetTicketDialog();
                } else {
                    getTicketCheckBox.setChecked(true);
                }
            }
        });
    }

    /**
     * The view is looked up only once. A click opens the pickup-date dialog with two flags:
     * whether a pickup location is set and whether a station is set.
     */
    private void setupTicketDateLayout() {
        if (ticketDateLayout == null) {
            ticketDateLayout = (DatePickedLayout) rootView.findViewById(R.id.date_get_ticket);
        }

        if (ticketDateLayout != null) {
            ticketDateLayout.showRetrieveCardPicker();
            ticketDateLayout.setOnPickerClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ticketDateLayout != null) {
                        ticketDateLayout.showRetrieveCardDialog((formState.getTicketStation != RegistryLayout.NO_VALUE),
                                (formState.stationId != RegistryLayout.NO_VALUE));
                    }
                }
            });
        }
    }

    /**
     * Uses the same look-up-once pattern as setupTicketDateLayout, here for the birthday picker.
     */
    private void setupBirthdayLayout() {
        if (birthdayLayout == null) {
            birthdayLayout = (DatePickedLayout) rootView.findViewById(R.id.date_of_birthday);
        }

        if (birthdayLayout != null) {
            birthdayLayout.showBirthdayPicker();
            birthdayLayout.setOnPickerClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (birthdayLayout != null) {
                        birthdayLayout.showBirthdayDialog();
                    }
                }
            });
        }
    }

    /**
     * Must run before anything refreshes the lists, because the setupTickerInfo and setupImageList
     * calls here create the first adapters that validateInput and onActivityResult later notify.
     */
    private void setupObjectTicket() {
        ticketSpinnerLayout = (TwoRadioSpinnerLayout) rootView.findViewById(R.id.object_ticket);
        ticketSpinnerLayout.setRadio1Text(R.string.ticket_register_normal);
        ticketSpinnerLayout.setRadio2Text(R.string.ticket_register_priority);
        ticketSpinnerLayout.setTitleText(R.string.ticket_register_subject);
        ticketSpinnerLayout.setSpinnerTitle(R.string.ticket_register_subject_type);
        ticketSpinnerLayout.selectRadio(2);
        setupTickerInfo();
        setupImageList();
        ticketSpinnerLayout.setCardTypes(PrioritySubject.PRIORITY.cardTypes);
        // Only priority cards have a spinner position; BINH_THUONG would map to -1 through
        // getIndex. On first load cardType is still BINH_THUONG, so this step is skipped.
        if (formState.cardType.code != CardType.BINH_THUONG.code) {
            ticketSpinnerLayout.setSpinnerSelection(formState.cardType.getIndex());
        }

        ticketSpinnerLayout.getRadioGroup().setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                if (group == ticketSpinnerLayout.getRadioGroup()) {
                    switch (checkedId) {
                        case R.id.register_radio_1:
                            formState.cardType = CardType.BINH_THUONG;
                            formState.priority = PrioritySubject.NORMAL;
                            ticketSpinnerLayout.selectRadio(R.id.register_radio_1);
                            break;
                        // Switching to priority starts with HOC_SINH, the first entry of
                        // PRIORITY.cardTypes, until the spinner picks another card.
                        case R.id.register_radio_2:
                            formState.cardType = CardType.HOC_SINH;
                            formState.priority = PrioritySubject.PRIORITY;
                            ticketSpinnerLayout.selectRadio(R.id.register_radio_2);
                            break;
                    }
                    // Both lists are rebuilt because their rows depend on cardType.
                    setupTickerInfo();
                    setupImageList();
                }
            }
        });

        ticketSpinnerLayout.getSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner items are CardType values from PRIORITY.cardTypes.
                formState.cardType = (CardType) parent.getItemAtPosition(position);
                setupTickerInfo();
                setupImageList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * The ticket type feeds validateInput: SINGLE needs a route position and MULTI does not.
     */
    private void setupTypeTicket() {
        ticketTypeLayout = (TwoRadioTextLayout) rootView.findViewById(R.id.type_ticket);
        ticketTypeLayout.setActivity(activity);
        ticketTypeLayout.setRadio1Text(R.string.ticket_register_single_fleet);
        ticketTypeLayout.setRadio2Text(R.string.ticket_register_multi_fleet);
        ticketTypeLayout.setRadioTitle(R.string.ticket_register_card_type);
        ticketTypeLayout.setSpinnerTitle(R.string.ticket_register_route_choice);

        ticketTypeLayout.getRadioGroup().setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                if (group == ticketTypeLayout.getRadioGroup()) {
                    switch (checkedId) {
                        case R.id.register_radio_1:
                            formState.ticketType = TicketType.SINGLE;
                            ticketTypeLayout.selectRadio(R.id.register_radio_1);
                            break;
                        case R.id.register_radio_2:
                            formState.ticketType = TicketType.MULTI;
                            // Clears any route left on the shared MULTI constant by an earlier
                            // validation.
                            formState.ticketType.fleetId = RegistryLayout.NO_VALUE;
                            ticketTypeLayout.selectRadio(R.id.register_radio_2);
                            break;
                    }
                    setupTickerInfo();
                    setupImageList();
                }
            }
        });
    }

    /**
     * Picking a station shows its name in place of the icon and stores its id in stationId.
     */
    private void openStationPicker(){
        ServicePointSearchDialog dialog =
                ServicePointSearchDialog.newInstance(stations,
                        new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Ticket ticket = (Ticket) parent.getItemAtPosition(position);
                                textAddressGetTicket.setText(ticket.name);
                                AndroidUtils.hideView(rootView.findViewById(R.id.register_icon_date_get_ticket));
                                AndroidUtils.showView(textAddressGetTicket);
                                formState.stationId = ticket.id;
                            }
                        });
        activity.showDialogFragment(dialog);
    }

    /**
     * The ticket date is passed separately, as seconds taken from the date picker.
     */
    private void openRegisterResult(TicketActivity activity, TicketRegisterAddController.TicketRegisterResponse response, Button uploadBtn,
                                    String fileName) {
        UploadProgressDialog dialog =
                new UploadProgressDialog(activity, formState, response, uploadBtn, fileName, ticketDateLayout.getSelectedSeconds());
        activity.showDialog(dialog);
    }

    /**
     * Called from the checkbox listener and from the label tap. It hands this layout and the
     * current pickup id and name to the dialog.
     */
    private void openGetTicketDialog() {
        activity.showDialogFragment(GetTicketDialogFragment.newInstance(this, formState.getTicketStation, formState.getTicketStationName));
    }

    /**
     * Undoes setGetTicketStation by clearing the pickup choice and showing the station row. While
     * the box is unchecked, validateInput then requires a station again.
     */
    public void clearGetTicketStation() {
        if (formState != null) {
            formState.getTicketStation = NO_VALUE;
            formState.getTicketStationName = "";
        }
        AndroidUtils.showView(registerTicketStation);
    }

    /**
     * A pickup location replaces the station: the station row is hidden, its text and icon are
     * reset, and stationId goes back to NO_VALUE.
     */
    public void setGetTicketStation(int id, String name) {
        if (formState != null) {
            formState.getTicketStation = id;
            formState.getTicketStationName = name;
        }
        AndroidUtils.hideView(registerTicketStation);
        textAddressGetTicket.setText("");
        AndroidUtils.showView(rootView.findViewById(R.id.register_icon_date_get_ticket));
        formState.stationId = NO_VALUE;
    }

    /**
     * Unchecking fires the checkbox listener, which calls clearGetTicketStation.
     */
    public void uncheckGetTicket() {
        getTicketCheckBox.setChecked(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_IMAGE) {
            Bitmap bitmap = ImagePicker.getPickedBitmap(activity, resultCode, data);
            if (bitmap != null) {
                formState.images.put(selectedImageIndex, bitmap);
                imageAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Backgrounds are loaded first because validation uses them, and setupObjectTicket creates the
     * adapters. The register button is wired last, so submitRegistration can only run once every
     * view field it reads has been set.
     */
    @Override
    public void onLoadData() {
        errorBackground = ContextCompat.getDrawable(activity, R.drawable.stroke_red_bkg);
        normalBackground = ContextCompat.getDrawable(activity, R.drawable.line_bottom_gray_bkg);

        setupObjectTicket();
        setupTypeTicket();
        setupBirthdayLayout();
        setupTicketDateLayout();
        setupStationClick();
        setupGetTicketCheckbox();


        registratorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRegistration();
            }
        });
    }
}
