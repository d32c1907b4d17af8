/*
 * Lists request and processing failures, each pairing a numeric code with a Vietnamese message
 * text. The codes run from 0 for NOT_ERROR to 12 for CHECKSUM_ERROR without gaps. getMessage
 * supplies the text that FTExceptions reports as its own message.
 */
package com.peltafen.libs.exception;

public enum ErrorCode {
    NOT_ERROR(0, "OK"), ERROR_CONNECTION_FOR_REQUEST(1, "Xảy ra khi request"), TIMEOUT_CONNECTION(2, "Lỗi thời gian kết nối quá lâu"), REFUSE_CONNECTION(
            3, "Lỗi từ chối kết nối khi request"), OPEN_CONNECT_CONNECTION(4, "Lỗi xảy ra khi mở kết nối"), OUT_OF_MEMORY_EXCEPTION(
            5, "Lỗi tràn bộ nhớ"), PARSED_JSON_EXCEPTION(6, "Lỗi phân tích chuỗi JSON"),
    // lỗi không có (kết quả trả về)
    NO_RESULT_ERROR(7, "Không có kết quả trả về"),
    // lỗi tham số truyền vào
    INVALIDE_VALUE(8, "Lỗi sai định dạng của giá trị"), THREAD_INTERRUPTED(9, "Lỗi tiến trình bị ngắt đột ngột"), INSERT_DB_INTERRUPTED(
            10, "Lỗi cập nhật database bị ngắt đột ngột"), OTHER_ERROR(11, "Lỗi khác"), CHECKSUM_ERROR(12, "Lỗi không toàn vẹn dữ liệu");
    /**
     * The code is set per constant and is separate from ordinal(). The two coincide here only
     * because the constants are declared in code order, so reordering them would split them.
     */
    private int code;
    private String message;

    ErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

}
