/*
 * Fetches the help entries of one type and decodes the binary reply itself. requestHelp sends a
 * fixed request packet, and onComplete reads a count byte followed by that many fixed-order
 * records into Help objects. Any read error is reported through listener.onError instead of a
 * partial list.
 */
package com.peltafen.controller;

import android.renderscript.Element;

import com.peltafen.libs.http.NamedEndpoint;
import com.peltafen.libs.http.ResultListener;
import com.peltafen.sql.bo.Help;

import java.util.ArrayList;
import java.util.List;

import unnamed.ColumnMapping;
import unnamed.PacketReader;

/**
 * Class xử lý nghiệp vụ chức năng tư vấn tự động
 */
public class HelpListController extends ConnectionExecute<ArrayList<Help>> {

    public HelpListController(ResultListener<ArrayList<Help>> listener) {
        // Assigns the listener directly; onComplete and onError below report through it.
        this.listener = listener;
    }

    public void requestHelp(byte helpType) {
        HelpRequestParam packet = new HelpRequestParam();
        // Offset and count are sent as zero; only the type varies between requests.
        packet.offset = 0;
        packet.count = 0;
        packet.type = helpType;
        request(packet);
    }

    @Override
    public NamedEndpoint getIRequestMethodName() {
        return MethodType.HELP_REQUEST;
    }

    @Override
    public void onError(int id, Throwable e) {
        super.onError(id, e);
    }

    @Override
    public void onComplete(int id, byte[] response) {
        ArrayList<Help> helps = null;
        try {
            PacketReader reader = PacketReader.wrap(response);
            // + lẩy giá trị number_of_record
            int count = reader.readByte();

            // With a count of zero or less, helps stays null and the listener is given null rather
            // than an empty list.
            if (count > 0) {
                helps = new ArrayList();
                Help help;
                // + lặp qua danh sách mục trợ giúp
                for (int i = 0; i < count; i++) {
                    help = new Help();
                    help.helpId = reader.readInt();
                    // Strings are length-prefixed: a short gives the length, and readString then
                    // reads the string with it.
                    help.title = reader.readString(reader.readShort());
                    help.content = reader.readString(reader.readShort());
                    // These three integers are scaled by 1000 on read, e.g. a stored 5 becomes
                    // 5000.
                    help.order = 1000 * reader.readInt();
                    help.priority = 1000 * reader.readInt();
                    help.viewCount = 1000 * reader.readInt();
                    help.url = reader.readString(reader.readShort());

                    // The byte indexes Help.Type by ordinal; a value outside its range throws,
                    // which sends the whole reply to onError.
                    help.helpType = Help.Type.values()[reader.readByte()];

                    help.phone = reader.readString(reader.readShort());
                    help.email = reader.readString(reader.readShort());

                    helps.add(help);
                }
            }
        } catch (Exception e) {
            listener.onError(this.id, e);
            return;
        }
        listener.onComplete(this.id, helps);
    }


    public static class HelpListHolder {
        @ColumnMapping(index = 0, length = Element.DataType.SIGNED_8)
        public List<Help> helps;

        public HelpListHolder(ArrayList<Help> helps) {
            this.helps = helps;
        }
    }

    public static class HelpRequestParam {
        @ColumnMapping(index = 0)
        public int offset;
        @ColumnMapping(index = 1)
        public int count;
        @ColumnMapping(index = 2)
        public int type;
    }

}
