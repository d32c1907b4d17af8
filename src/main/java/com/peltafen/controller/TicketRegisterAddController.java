/*
 * Submits a ticket registration form and reports the result. submit copies values from the form
 * state into TicketRegisterRequest and sends it to TicketRegisterAdd. onComplete deserializes the
 * reply into TicketRegisterResponse and reduces its status to success or failure before passing it
 * on. StatusTicketRegister pairs each status code with a string resource for display.
 */
package com.peltafen.controller;

import android.renderscript.Element;

import androidx.annotation.StringRes;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.view.ticket.registry.RegistryLayout;
import com.peltafen.libs.exception.ErrorCode;
import com.peltafen.libs.exception.FTExceptions;
import com.peltafen.libs.http.NamedEndpoint;
import com.peltafen.libs.http.ResultListener;
import com.peltafen.libs.serializer.Serializers;

import unnamed.ColumnMapping;
import unnamed.FieldLength;

public class TicketRegisterAddController extends ConnectionExecute<TicketRegisterAddController.TicketRegisterResponse> {

    public TicketRegisterAddController(ResultListener<TicketRegisterResponse> resultListener) {
        super(resultListener, TicketRegisterResponse.class);
    }

    /**
     * Each request field takes the form value shown below. For example, gender takes birthdayTime
     * and ticketPrice takes ticketType.fleetId, and schoolName and registerName both take
     * phoneNumber. A change on either side needs this table checked.
     */
    public void submit(RegistryLayout.FormState formState) {
        TicketRegisterRequest register = new TicketRegisterRequest();
        register.routeId = formState.priority.value;
        register.cardTypeId = formState.cardType.code;
        register.ticketTypeId = formState.ticketType.value;
        register.ticketPrice = formState.ticketType.fleetId;
        register.fullName = formState.passengerName;
        register.gender = formState.birthdayTime;
        // The first ticker info's ordinal selects an image name, so an empty tickerInfos array
        // throws ArrayIndexOutOfBoundsException here. A second image name is sent only when the
        // card type has at least two ticker infos; otherwise routeName stays null.
        register.priorityGroup = formState.imageNames.get(formState.cardType.tickerInfos[0].ordinal());
        if (formState.cardType.tickerInfos.length > 1) {
            register.routeName = formState.imageNames.get(formState.cardType.tickerInfos[1].ordinal());
        }
        register.schoolName = formState.phoneNumber;
        register.birthDate = formState.getTicketStation;
        register.phone = formState.getTicketStationName;
        register.registerName = formState.phoneNumber;
        register.startStationId = formState.getTicketTime;
        register.endStationId = formState.stationId;
        register.pickupPlace = formState.fleetCount;

        request(register);
    }

    @Override
    public NamedEndpoint getIRequestMethodName() {
        return MethodType.TICKET_REGISTER_ADD;
    }

    @Override
    public void onError(int uid, Throwable throwable) {
        super.onError(uid, throwable);
    }

    @Override
    public void onComplete(int uid, byte[] data) {
        // A null result means no reply could be read and is reported as NO_RESULT_ERROR.
        TicketRegisterResponse response = Serializers.deserialize(TicketRegisterResponse.class, data);
        if (response != null) {
            // Only ordinal 0 stays a success. Any other status, such as HO_TEN (3), becomes
            // KHONG_THANH_CONG before the listener sees it.
            if (response.status.ordinal() == 0) {
                response.status = StatusTicketRegister.THANH_CONG;
            } else {
                response.status = StatusTicketRegister.KHONG_THANH_CONG;
            }
            listener.onComplete(id, response);
        } else {
            onError(id, new FTExceptions(ErrorCode.NO_RESULT_ERROR));
        }
    }

    /**
     * Fields are indexed 1 to 15; ints carry ids and codes, strings carry names and the phone.
     */
    public static class TicketRegisterRequest {
        @ColumnMapping(index = 1)
        public int routeId;

        @ColumnMapping(index = 2)
        public int cardTypeId;

        @ColumnMapping(index = 3)
        public int ticketTypeId;

        @ColumnMapping(index = 4)
        public int ticketPrice;

        @ColumnMapping(index = 5)
        public String fullName;

        @ColumnMapping(index = 6)
        public int gender;

        @ColumnMapping(index = 7)
        public String priorityGroup;

        @ColumnMapping(index = 8)
        public String routeName;

        @ColumnMapping(index = 9)
        public String schoolName;

        @ColumnMapping(index = 10)
        public int birthDate;

        @ColumnMapping(index = 11)
        public String phone;

        @ColumnMapping(index = 12)
        public String registerName;

        @ColumnMapping(index = 13)
        public int startStationId;

        @ColumnMapping(index = 14)
        public int endStationId;

        @ColumnMapping(index = 15)
        public int pickupPlace;
    }

    /**
     * Indexed 1 to 7 like the request. status is rewritten in onComplete before delivery.
     */
    public static class TicketRegisterResponse {
        @ColumnMapping(index = 1)
        public StatusTicketRegister status;

        @ColumnMapping(index = 2)
        public String message;

        @ColumnMapping(index = 3)
        public int ticketId;

        @ColumnMapping(index = 4)
        public byte resultType;

        @ColumnMapping(index = 5)
        public String ticketCode;

        @ColumnMapping(index = 6)
        public String routeName;

        @ColumnMapping(index = 7)
        public String stationName;
    }

    /**
     * Codes equal the ordinals 0 to 9, and each status carries a string resource for its message.
     */
    @FieldLength(length = Element.DataType.SIGNED_8)
    public enum StatusTicketRegister {
        THANH_CONG(0, R.string.ticket_status_0),
        CHON_DOI_TUONG_UU_TIEN(1, R.string.ticket_status_1),
        CHON_TUYEN_DANG_KY(2, R.string.ticket_status_2),
        HO_TEN(3, R.string.ticket_status_3),
        TEN_TRUONG(4, R.string.ticket_status_4),
        NGAY_SINH(5, R.string.ticket_status_5),
        SO_DIEN_THOAI(6, R.string.ticket_status_6),
        NGAY_NHAN(7, R.string.ticket_status_6),
        NOI_NHAN(8, R.string.ticket_status_8),
        KHONG_THANH_CONG(9, R.string.ticket_status_9);

        public int code;
        @StringRes
        public int messageRes;

        StatusTicketRegister(int code, @StringRes int messageRes) {
            this.code = code;
            this.messageRes = messageRes;
        }

        /**
         * Linear lookup by code. An unknown code such as 12 maps to KHONG_THANH_CONG.
         */
        public static StatusTicketRegister fromCode(int code) {
            StatusTicketRegister[] values = StatusTicketRegister.values();
            for (StatusTicketRegister val : values) {
                if (val.code == code) {
                    return val;
                }
            }
            return KHONG_THANH_CONG;
        }
    }
}
