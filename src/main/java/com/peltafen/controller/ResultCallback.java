package com.peltafen.controller;

/**
 * Interface định nghĩa phương thức lắng nghe khi một tiến trình thực hiện
 * xong.
 */
public interface ResultCallback {

    /**
     * Được gọi khi một tiên trình thực hiện xong.
     *
     * @param id     Code phân biệt các tác vụ.
     * @param result dữ liệu trả về.
     */
    public <T> void onResult(int id, T result);
}
