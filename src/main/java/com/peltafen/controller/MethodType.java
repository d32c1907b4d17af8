/*
 * Lists the server method names the controllers call. Each controller returns one constant from
 * getIRequestMethodName, and getName gives the stored string to the request layer.
 */
package com.peltafen.controller;

import com.peltafen.libs.http.NamedEndpoint;

public enum MethodType implements NamedEndpoint {
    ROUTE_BUYT_OPTION("RouteBuytOptionV3"),
    GEO_2_ADDRESS("Geo2Address"),
    GET_DATA_UPDATE("GetDataUpdate"),
    VEHICLE_STATE("VehicleState"),
    ARTICLE_REQUEST("ArticleRequest"),
    REGISTER_USER("Register"),
    VERIFY_SMS("ValidateSms"),
    UPDATE_USER_INFO("UpdateInfo"),
    DELETE_USER("DeleteUser"),
    FOLLOW_BUS("Notification"),
    APP_RATE("AppRate"),
    STATISTICS_V2_REQUEST("StatisticsV2Request"),
    STATISTICS_V2_RESULT("StatisticsV2Result"),
    LOAD_APPS("LoadApps"),
    HELP_REQUEST("HelpRequest"),
    GET_TICKET_BY_CODE("GetTicketRegisterByCode"),
    USER_REPORT("UserReport"),
    TICKET_REGISTER_ADD("TicketRegisterAdd"),
    ADVERTISEMENT("GetAdvs");

    /**
     * Sent exactly as given, so a new endpoint needs the server's exact spelling.
     */
    public String requestName;

    MethodType(String requestName) {
        this.requestName = requestName;
    }

    @Override
    public String getName() {
        return requestName;
    }
}
