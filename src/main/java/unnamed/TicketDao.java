/*
 * Maps rows of the Tickets SQLite table to Ticket objects and writes them back. The read methods
 * get the database from a DatabaseHelper and close the helper in a finally block, and fromCursor
 * converts each row. insertAll writes through a database that the caller passes in and leaves it
 * open. createTableSql and dropTableSql return the schema statements for the table.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.peltafen.sql.bo.Ticket;

import java.util.ArrayList;

/**
 * Đọc và ghi bảng Tickets
 */

public class TicketDao extends CursorDao {
    private static final String TABLE_NAME = "Tickets";
    private static final String COLUMN_ID = "TicketsID";
    private static final String COLUMN_CODE = "Code";
    private static final String COLUMN_ADDRESS = "Address";
    private static final String COLUMN_HOTLINE = "Hotline";
    private static final String COLUMN_CONTENT = "Content";
    private static final String COLUMN_POINT_NAME = "pointName";
    private static final String COLUMN_POINT_LATLNG = "pointLatLng";
    private static final String COLUMN_ORGANISM = "Organism";

    /**
     * Columns fetched by both queries. fromCursor passes column names rather than positions, so
     * this order does not have to match the order in createTableSql.
     */
    private static final String[] ALL_COLUMNS = {
            COLUMN_ID,
            COLUMN_ORGANISM,
            COLUMN_CODE,
            COLUMN_HOTLINE,
            COLUMN_CONTENT,
            COLUMN_POINT_LATLNG,
            COLUMN_POINT_NAME,
            COLUMN_ADDRESS
    };

    private DatabaseHelper dbHelper;

    public TicketDao(Context context) {
        dbHelper = new DatabaseHelper(context);
    }

    /**
     * The cursor must already be on a row. The location is read with getLatLng, the counterpart of
     * the latLngToString that insertAll uses to store it as text.
     */
    public static Ticket fromCursor(Cursor cursor) {
        Ticket ticket = new Ticket();
        ticket.id = getInt(cursor, COLUMN_ID);
        ticket.type = getInt(cursor, COLUMN_ORGANISM);
        ticket.name3 = getString(cursor, COLUMN_CODE);
        ticket.location = getLatLng(cursor, COLUMN_POINT_LATLNG);
        ticket.address = getString(cursor, COLUMN_ADDRESS);
        ticket.name = getString(cursor, COLUMN_POINT_NAME);
        ticket.phone = getString(cursor, COLUMN_HOTLINE);
        ticket.description = getString(cursor, COLUMN_CONTENT);

        return ticket;
    }

    public ArrayList<Ticket> getAll() {
        ArrayList<Ticket> tickets = new ArrayList<>();

        try {
            SQLiteDatabase db = dbHelper.getDatabase();
            Cursor cursor = db.query(TABLE_NAME, ALL_COLUMNS, null, null, null, null, null);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Ticket ticket = fromCursor(cursor);
                // code has no column in the table. It is built here as a lowercase search key from
                // name3, name and address; for example, "A1", "Ben" and "Pho" give the normalized,
                // lowercased form of "A1 Ben Pho".
                ticket.code = SearchNormalizer.normalize(ticket.name3 + " " + ticket.name + " " + ticket.address).toLowerCase();
                tickets.add(ticket);
                cursor.moveToNext();
            }

            cursor.close();
        } catch (Exception ex) {
            // If an exception occurs, the tickets read up to that point are still returned.
            Log.e("", "", ex);
        } finally {
            // The helper is closed after every call, so each read opens the database again.
            dbHelper.close();
        }

        return tickets;
    }

    public Ticket getById(int id) {
        Ticket ticket = null;

        try {
            SQLiteDatabase db = dbHelper.getDatabase();
            // id is an int, so the clause built by concatenation contains only digits.
            String where = COLUMN_ID + " = " + id;
            Cursor cursor = db.query(TABLE_NAME, ALL_COLUMNS, where, null, null, null, null);

            cursor.moveToFirst();
            // Only the first matching row is used. null is returned when no row matches or when
            // the query throws.
            if (!cursor.isAfterLast()) {
                ticket = fromCursor(cursor);
            }

            cursor.close();
        } catch (Exception ex) {
            Log.e("", "", ex);
        } finally {
            dbHelper.close();
        }

        return ticket;
    }

    public void insertAll(SQLiteDatabase db, ArrayList<Ticket> tickets) {
        // One ContentValues is reused, and every column is put again on each pass, so no value
        // from the previous ticket carries over.
        ContentValues values = new ContentValues();

        for (int i = 0; i < tickets.size(); i++) {
            Ticket ticket = tickets.get(i);

            values.put(COLUMN_ID, ticket.id);
            values.put(COLUMN_ORGANISM, ticket.type);
            values.put(COLUMN_CODE, ticket.name3);
            values.put(COLUMN_ADDRESS, ticket.address);
            values.put(COLUMN_HOTLINE, ticket.phone);
            values.put(COLUMN_CONTENT, ticket.description);
            values.put(COLUMN_POINT_NAME, ticket.name);
            values.put(COLUMN_POINT_LATLNG, latLngToString(ticket.location));

            // insertOrThrow ends the loop at the first row that fails. Rows already inserted stay
            // unless the caller wraps the call in a transaction.
            db.insertOrThrow(TABLE_NAME, null, values);
        }
    }

    public static String createTableSql() {
        // TicketsID has no key constraint, so the table accepts duplicate ids. IF NOT EXISTS
        // leaves an existing table and its rows unchanged.
        final String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
                + COLUMN_ID + " INTEGER,"
                + COLUMN_CODE + " VARCHAR(10),"
                + COLUMN_ADDRESS + " VARCHAR, "
                + COLUMN_HOTLINE + " VARCHAR, "
                + COLUMN_CONTENT + " VARCHAR, "
                + COLUMN_POINT_NAME + " VARCHAR, "
                + COLUMN_POINT_LATLNG + " VARCHAR, "
                + COLUMN_ORGANISM + " INTEGER"
                + " )";
        return sql;
    }

    public static String dropTableSql() {
        return "DROP TABLE IF EXISTS " + TABLE_NAME;
    }

}
