/*
 * Endpoint names that BaseRequest.buildParams copies into Parameter.methodName through getName.
 */
package com.peltafen.libs.http;

/** Danh sach cac API endpoint ma co he thong */
public enum RequestMethodName implements NamedEndpoint {
    GET_ADDRESS("GetAddress"),
    SYNC_DATA("DriverSync"),
    DOWNLOAD_APP("DownloadApp/do"),
    RESTRICT_PROCESS("RestrictProcess"),
    REGISTER("DriverRegister"),
    RESTORE_REGISTER("GetRegisterByIMEI"),
    CHANGE_PASSWORD("ChangeDriverPass"),
    DRIVER_TRIP("DriverTrip"),
    DRIVER_TRIP_SUMMARY("DriverTripSummary"),
    GET_ARTICLE("GetArticle"),
    COUNT_ARTICLE("CountArticle"),
    GET_HELPER("GetHelper"),
    DRIVER_FEEDBACKS("DriverFeedback2"),
    GET_DRIVER_SURVEY("GetDriverSurvey"),
    SEND_DRIVER_SURVEY("SendDriverSurvey"),
    GET_ALL_DRIVER_SURVEYS("GetAllDriverSurvey"),
    GET_DRIVER_SURVEY_BY_ID("GetDriverSurveyById"),
    ADD_RETURN_TRIP("AddReturnTrip"),
    DELETE_RETURN_TRIP("RemoveReturnTrip"),
    DRIVER_DONE_TRIP("DriverDone"),
    LOCATION_INFO("LocationInfo"),
    GET_ALL_WALLET("GetWalletHistory");

    private String endpoint;

    /**
     * Each name is passed to the request unchanged, including the one with a path segment.
     */
    RequestMethodName(String endpoint) {
        this.endpoint = endpoint;
    }

    @Override
    public String getName() {
        return endpoint;
    }
}
