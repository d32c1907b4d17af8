/*
 * Turns an encoded binary database file into model objects in two stages. parseDatabase strips a
 * header, rebuilds an interleaved key, decodes the payload and splits it into one TableInfo per
 * table, returning those with a version number. Each read method then walks one TableInfo's data
 * for exactly rowCount rows, reading fields in a fixed order, so the sequence of reads in each
 * method is the row layout. readTickets and readStationPoints also update matching entries in a
 * caller-supplied Place map; callers read each table independently after parsing.
 */
package com.peltafen.sql.sync;

import android.util.Log;
import android.util.Pair;
import android.util.SparseArray;

import androidx.collection.ArrayMap;

import com.peltafen.sql.bo.Category;
import com.peltafen.sql.bo.Enterprise;
import com.peltafen.sql.bo.Fleet;
import com.peltafen.sql.bo.FleetPolyline;
import com.peltafen.sql.bo.IndexedValue;
import com.peltafen.sql.bo.IntPair;
import com.peltafen.sql.bo.MapPlace;
import com.peltafen.sql.bo.Place;
import com.peltafen.sql.bo.RemainingTickets;
import com.peltafen.sql.bo.Region;
import com.peltafen.sql.bo.StreetInfo;
import com.peltafen.sql.bo.Ticket;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.PacketReader;

@SuppressWarnings("unused")
public class DataParser {

    /**
     * Input layout: 7 skipped bytes, a key-length field, the key, the encoded payload, then 4
     * final bytes that are never read. A table whose name is not a known TableName throws
     * IllegalArgumentException, so one unknown table fails the whole parse; a repeated table name
     * keeps only the last section.
     */
    public static Pair<Integer, HashMap<TableName, TableInfo>> parseDatabase(byte[] binaryData) {
        HashMap<TableName, TableInfo> tables = new HashMap<>();
        PacketReader packetReader = PacketReader.wrap(binaryData);
        packetReader.skip(7);
        int keyLength = packetReader.readInt();
        // Size of the even-index half of the stored key, rounded up: for keyLength 5 it is 5 - 2 =
        // 3.
        int halfKeyLength = (keyLength - keyLength / 2);
        byte[] data = packetReader.readBytes(keyLength);

        // the key is stored with its even-indexed bytes first, then its odd-indexed bytes
        byte[] key = new byte[keyLength];
        // Example with keyLength 5: key[0]=data[0], key[1]=data[3], key[2]=data[1],
        // key[3]=data[4], key[4]=data[2].
        for (int i=0;i<keyLength;i++) {
            if (i % 2 == 0) key[i] = data[i/2];
            else key[i] = data[(i-1)/2 + halfKeyLength];
        }

        // Total length minus the 7-byte header, the key-length field, the key itself and 4 more
        // bytes, so the payload excludes the input's last 4 bytes.
        int dataLength = packetReader.length() - 7 - 4 - keyLength - 4;
        data = packetReader.readBytes(dataLength);

        // the payload is XOR-ed with the repeated key
        for (int i=0;i<data.length;i++) {
            // With keyLength 0, this modulo throws ArithmeticException for any non-empty payload.
            int keyIndex = i % keyLength;
            data[i] ^= key[keyIndex];
        }
        PacketReader dataPacket = PacketReader.wrap(data);
        int version = dataPacket.readInt();
        Log.e("", "version =" + version);

        // Each table entry is: name length byte and name, column count byte, then per column a
        // name length byte, name and type byte, then rowCount, dataLength and the row bytes.
        int tableCount = dataPacket.readByte();
        for (int i=0;i<tableCount;i++) {
            TableInfo tableInfo = new TableInfo();
            tableInfo.table = TableName.fromTableName(dataPacket.readFixedString(dataPacket.readByte()));
            int columnCount = dataPacket.readByte();
            // Column types are recorded per name, but the read methods below read fields by
            // position and do not consult this map.
            tableInfo.columnTypes = new ArrayMap<>(columnCount);
            for (int j=0;j<columnCount;j++) {
                String columnName = dataPacket.readFixedString(dataPacket.readByte());
                int type = dataPacket.readByte();
                tableInfo.columnTypes.put(columnName, type);
            }
            tableInfo.rowCount = dataPacket.readInt();
            tableInfo.dataLength = dataPacket.readInt();
            // Row bytes are kept whole so each table can be decoded later, separately and in any
            // order.
            tableInfo.data = dataPacket.readBytes(tableInfo.dataLength);

            if (tableInfo.table == null)
                throw new IllegalArgumentException("Không có tên bảng");
            tables.put(tableInfo.table, tableInfo);
        }

        return new Pair<>(version, tables);
    }

    @SuppressWarnings("unused")
    public static <T> T readNothing(TableInfo tableInfo) {
        return null;
    }

    /**
     * Each row is two ints forming one IntPair; a null table gives null rather than an empty
     * array.
     */
    public static IntPair[] readRanges(TableInfo tableInfo) {
        if (tableInfo == null)
            return null;
        IntPair[] ranges = new IntPair[tableInfo.rowCount];
        PacketReader packetReader = PacketReader.wrap(tableInfo.data);
        for (int i=0;i<tableInfo.rowCount;i++) {
            ranges[i] = new IntPair(packetReader.readInt(), packetReader.readInt());
        }
        return ranges;
    }

    /**
     * Row layout: int regionId, then string name.
     */
    public static ArrayList<Region> readSectors(TableInfo tableInfo) {
        ArrayList<Region> sectors = new ArrayList<>();
        PacketReader packetReader = PacketReader.wrap(tableInfo.data);
        for (int i = 0; i< tableInfo.rowCount; i++) {
            Region r = new Region();
            r.regionId = packetReader.readInt();
            r.name = packetReader.readString();
            sectors.add(r);
        }
        return sectors;
    }

    /**
     * Row layout: short id, string name, then a byte that counts as enabled only when greater than
     * zero.
     */
    public static ArrayList<Enterprise> readSchedules(TableInfo tableInfo) {
        ArrayList<Enterprise> schedules = new ArrayList<>();
        PacketReader packetReader = PacketReader.wrap(tableInfo.data);
        for (int i = 0; i< tableInfo.rowCount; i++) {
            Enterprise r = new Enterprise();
            r.enterpriseId = packetReader.readShort();
            r.name = packetReader.readString();
            r.enabled = packetReader.readByte() > 0;
            schedules.add(r);
        }
        return schedules;
    }

    public static ArrayList<Category> readFeedbacks(TableInfo tableInfo) {
        ArrayList<Category> feedbacks = new ArrayList<>();
        PacketReader packetReader = PacketReader.wrap(tableInfo.data);
        for (int i = 0; i< tableInfo.rowCount; i++) {
            Category r = new Category();
            r.typeId = packetReader.readByte();
            r.name = packetReader.readString();
            feedbacks.add(r);
        }
        return feedbacks;
    }

    /**
     * Fourteen fields per row; the Enterprise is built from its short id alone, and capacity and
     * stationCount are the only ints after fleetId.
     */
    public static ArrayList<Fleet> readFleets(TableInfo tableInfo) {
        ArrayList<Fleet> fleets = new ArrayList<>();
        PacketReader packetReader = PacketReader.wrap(tableInfo.data);
        for (int i = 0; i< tableInfo.rowCount; i++) {
            Fleet f = new Fleet();
            f.fleetId = packetReader.readInt();
            f.enterprise = new Enterprise(packetReader.readShort());
            f.code = packetReader.readString();
            f.name = packetReader.readString();
            f.fare = packetReader.readString();
            f.operationsTime = packetReader.readString();
            f.frequency = packetReader.readString();
            f.cost = packetReader.readString();
            f.capacity = packetReader.readInt();
            f.trajectoryGo = packetReader.readString();
            f.stationCount = packetReader.readInt();
            f.trajectoryReturn = packetReader.readString();
            f.vehicleType = packetReader.readString();
            f.note = packetReader.readString();
            fleets.add(f);
        }
        return fleets;
    }

    public static ArrayList<FleetPolyline> readPolylines(TableInfo tableInfo) {
        ArrayList<FleetPolyline> polylines = new ArrayList<>();
        PacketReader packetReader = PacketReader.wrap(tableInfo.data);
        for (int i = 0; i< tableInfo.rowCount; i++) {
            FleetPolyline p = new FleetPolyline();
            p.fleetId = packetReader.readInt();
            p.name = packetReader.readString();
            // Direction is one byte, converted by setDirection.
            p.setDirection(packetReader.readByte());
            p.polyline = packetReader.readString();
            polylines.add(p);
        }
        return polylines;
    }

    public static ArrayList<IndexedValue> readOrganisms(TableInfo tableInfo) {
        ArrayList<IndexedValue> organisms = new ArrayList<>();
        PacketReader packetReader = PacketReader.wrap(tableInfo.data);
        for (int i = 0; i< tableInfo.rowCount; i++) {
            // Each row is a byte index followed by a string.
            organisms.add(new IndexedValue(packetReader.readByte(), packetReader.readString()));
        }
        return organisms;
    }

    public static ArrayList<RemainingTickets> readStationsOfFleet(TableInfo tableInfo) {
        ArrayList<RemainingTickets> rTickets = new ArrayList<>();
        PacketReader packetReader = PacketReader.wrap(tableInfo.data);
        for (int i = 0; i< tableInfo.rowCount; i++) {
            RemainingTickets s = new RemainingTickets();
            s.fleetId = packetReader.readInt();
            s.orders = packetReader.readShort();
            s.remainedEnd = packetReader.readInt();
            // Row layout: int fleetId, short orders, int remainedEnd, a direction byte mapped by
            // DirectionType.fromValue, then int stationId.
            s.direction = FleetPolyline.DirectionType.fromValue(packetReader.readByte());
            s.stationId = packetReader.readInt();
            rTickets.add(s);
        }
        return rTickets;
    }

    public static ArrayList<MapPlace> readStationPoints(TableInfo tableInfo, SparseArray<Place> outPlaces) {
        ArrayList<MapPlace> stations = new ArrayList<>();
        PacketReader packetReader = PacketReader.wrap(tableInfo.data);
        // Place merging is skipped entirely when the map is null or empty.
        boolean readPointAsPlace = outPlaces != null && outPlaces.size() > 0;
        for (int i = 0; i< tableInfo.rowCount; i++) {
            MapPlace s = new MapPlace();
            s.placeId = packetReader.readInt();
            s.phone = packetReader.readString();
            s.name2 = packetReader.readString();
            // longitude is stored before latitude
            float longitude = packetReader.readFloat();
            // LatLng takes latitude first, so stored floats (105.8, 21.0) become LatLng(21.0,
            // 105.8).
            s.location = new LatLng(packetReader.readFloat(), longitude);
            s.type = packetReader.readInt();
            stations.add(s);
            if (readPointAsPlace) {
                // Places are matched by placeId; a match takes the station's location, uses name2
                // as its title and is hidden, while unmatched rows only go into the returned list.
                Place place = outPlaces.get(s.placeId);
                if (place != null) {
                    place.location = s.location;
                    place.title = s.name2;
                    place.visible = false;
                    outPlaces.put(s.placeId, place);
                }
            }
        }
        return stations;
    }

    public static SparseArray<StreetInfo> readStreets(TableInfo tableInfo) {
        SparseArray<StreetInfo> streets = new SparseArray<>();
        PacketReader packetReader = PacketReader.wrap(tableInfo.data);
        for (int i = 0; i< tableInfo.rowCount; i++) {
            StreetInfo s = new StreetInfo();
            s.stationId = packetReader.readInt();
            s.streetName = packetReader.readString();
            // Keyed by stationId, so a repeated stationId keeps only the last row's street name.
            streets.put(s.stationId, s);
        }
        return streets;
    }

    public static ArrayList<Ticket> readTickets(TableInfo tableInfo, SparseArray<Place> outPlaces) {
        ArrayList<Ticket> tickets = new ArrayList<>();
        PacketReader packetReader = PacketReader.wrap(tableInfo.data);
        // Merging runs only for a non-empty map; a match on ticket id copies the ticket's location
        // and name into the place and hides it.
        boolean readPointAsPlace = outPlaces != null && outPlaces.size() > 0;
        for (int i = 0; i< tableInfo.rowCount; i++) {
            Ticket t = new Ticket();
            t.id = packetReader.readInt();
            t.name3 = packetReader.readString();
            t.name = packetReader.readString();
            // longitude is stored before latitude
            float longitude = packetReader.readFloat();
            t.location = new LatLng(packetReader.readFloat(), longitude);
            // type is a single byte here, while station rows store type as an int.
            t.type = packetReader.readByte();
            t.phone = packetReader.readString();
            t.address = packetReader.readString();
            t.description = packetReader.readString();
            tickets.add(t);
            if (readPointAsPlace) {
                Place place = outPlaces.get(t.id);
                if (place != null) {
                    place.location = t.location;
                    place.title = t.name;
                    place.visible = false;
                    outPlaces.put(t.id, place);
                }
            }
        }
        return tickets;
    }


}
