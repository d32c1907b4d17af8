/*
 * Encodes a user report into a packet sized in advance and sends it to the USER_REPORT endpoint,
 * passing the raw reply bytes to the listener. sendReport first totals the buffer length. It then
 * writes a location flag, the optional coordinates, five strings and a type byte, in that order.
 */
package com.peltafen.controller;

import com.peltafen.libs.http.NamedEndpoint;
import com.peltafen.libs.http.ResultListener;

import unnamed.ColumnMapping;
import unnamed.PacketReader;

public class UserReportRequest extends ConnectionExecute<byte[]> {
    public UserReportRequest(ResultListener<byte[]> listener) {
        super(listener);
    }

    public void sendReport(UserReport report) {
        // The size is each string's byte length in the default charset plus 12 fixed bytes, with 8
        // more for two int coordinates. Title "Hi", content "abc", category "x", source "y" and
        // version "1.0" give 22, or 30 with a location. A null string throws NullPointerException
        // here.
        int reportLength = 3;
        reportLength += report.title.getBytes().length + 2;
        reportLength += report.content.getBytes().length + 2;
        reportLength += report.category.getBytes().length + 2;
        reportLength += report.source.getBytes().length + 2;
        reportLength += report.version.getBytes().length + 1;

        if (report.hasLocation) {
            reportLength += 8;
        }

        PacketReader stream = PacketReader.allocate(reportLength);
        stream.writeByte((byte) (report.hasLocation ? 1 : 0));
        // The coordinates are written only when the flag byte above is 1, which matches the 8
        // bytes added to the length.
        if (report.hasLocation) {
            stream.writeInt(report.reportLat);
            stream.writeInt(report.reportLng);
        }
        stream.writeString(report.title);
        stream.writeString(report.content);
        stream.writeString(report.category);
        stream.writeString(report.source);
        stream.writeString(report.version);
        stream.writeByte(report.type);
        request(stream.buildPacket());
    }

    @Override
    public NamedEndpoint getIRequestMethodName() {
        return MethodType.USER_REPORT;
    }

    public static class UserReport {
        @ColumnMapping
        public boolean hasLocation;
        public int reportLat;
        public int reportLng;
        public String title;
        public String content;
        public String category;
        public String source;
        public String version;
        public byte type;
    }
}
