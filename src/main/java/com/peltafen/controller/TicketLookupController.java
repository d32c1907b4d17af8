/*
 * Looks up a registered ticket by its code. queryByCode wraps the code in TicketLookupRequest and
 * sends it to GetTicketRegisterByCode, and TicketLookupResponse describes the reply. Unlike the
 * advert, rating and registration controllers, this constructor passes no response class to the
 * base.
 */
package com.peltafen.controller;

import com.peltafen.libs.http.NamedEndpoint;
import com.peltafen.libs.http.ResultListener;

import unnamed.ColumnMapping;

public class TicketLookupController extends ConnectionExecute<TicketLookupController.TicketLookupResponse> {
    public TicketLookupController(ResultListener<TicketLookupResponse> resultListener) {
        super(resultListener);
    }

    /**
     * The code is sent as given; nothing is checked here for null or empty values.
     */
    public void queryByCode(String ticketCode) {
        TicketLookupRequest req = new TicketLookupRequest();
        req.ticketCode = ticketCode;

        request(req);
    }

    @Override
    public NamedEndpoint getIRequestMethodName() {
        return MethodType.GET_TICKET_BY_CODE;
    }

    /**
     * Twenty fields with ColumnMapping indexes 1 to 20, so no field here takes index 0. Price,
     * passenger type and seat count are ints; dates and status are strings.
     */
    public static class TicketLookupResponse {
        @ColumnMapping(index = 1)
        public String routeName;

        @ColumnMapping(index = 2)
        public String startStation;

        @ColumnMapping(index = 3)
        public String endStation;

        @ColumnMapping(index = 4)
        public int ticketPrice;

        @ColumnMapping(index = 5)
        public String passengerName;

        @ColumnMapping(index = 6)
        public int passengerType;

        @ColumnMapping(index = 7)
        public int seatCount;

        @ColumnMapping(index = 8)
        public String ticketCode;

        @ColumnMapping(index = 9)
        public String issueDate;

        @ColumnMapping(index = 10)
        public String issuePlace;

        @ColumnMapping(index = 11)
        public String validFrom;

        @ColumnMapping(index = 12)
        public String validTo;

        @ColumnMapping(index = 13)
        public String status;

        @ColumnMapping(index = 14)
        public String vehicleNumber;

        @ColumnMapping(index = 15)
        public String driverName;

        @ColumnMapping(index = 16)
        public String companyName;

        @ColumnMapping(index = 17)
        public String contactPhone;

        @ColumnMapping(index = 18)
        public String note1;

        @ColumnMapping(index = 19)
        public String note2;

        @ColumnMapping(index = 20)
        public String note3;
    }

    /**
     * Its only field is mapped at index 1, matching the response's numbering from 1.
     */
    public static class TicketLookupRequest {
        @ColumnMapping(index = 1)
        public String ticketCode;
    }
}
