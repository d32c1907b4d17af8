/*
 * Checks that Serializers carries a Help record over the wire and back. A filled-in Help is
 * serialized, the first int of the raw bytes is read directly, and a Help rebuilt from the same
 * bytes must hold every field unchanged, the enum and the non-ASCII title included.
 */
package com.peltafen.libs.serializer;

import static org.junit.Assert.assertEquals;

import com.peltafen.sql.bo.Help;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.PacketReader;

/** The wire codec: @ColumnMapping fields in index order, little-endian, strings length-prefixed. */
@RunWith(RobolectricTestRunner.class)
public class SerializersTest {

    @Test
    public void helpItemGoesOverTheWireAndBack() {
        Help help = new Help();
        // The Vietnamese letters in the title check that non-ASCII strings survive the
        // length-prefixed encoding intact.
        help.title = "Giờ chạy";
        help.content = "5:00 - 22:00";
        help.helpId = 7;
        help.order = 2;
        help.helpType = Help.Type.values()[1];
        help.phone = "1900";

        byte[] bytes = Serializers.serialize(help);
        PacketReader reader = PacketReader.wrap(bytes);
        // helpId must lead the wire order, so the first little-endian int in the bytes is its 7.
        assertEquals(7, reader.readInt());

        Help back = Serializers.deserialize(Help.class, bytes);
        assertEquals(7, back.helpId);
        assertEquals("Giờ chạy", back.title);
        assertEquals("5:00 - 22:00", back.content);
        assertEquals(2, back.order);
        assertEquals(Help.Type.values()[1], back.helpType);
        assertEquals("1900", back.phone);
    }
}
