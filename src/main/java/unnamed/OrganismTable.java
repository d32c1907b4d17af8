/*
 * Data access for the organism table, whose rows hold an integer id and a name that are read into
 * IndexedValue pairs. The static methods produce the create and drop SQL and map a cursor row.
 * findById opens and closes its own database through DatabaseHelper, while insertAll writes
 * through a database handle that the caller supplies and manages.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.peltafen.sql.bo.IndexedValue;
import com.peltafen.sql.sync.TableName;

import java.util.ArrayList;

public class OrganismTable extends CursorDao {
	public static final String COL_ORGANISM_ID = "OrganismID";
	public static final String COL_NAME = "Name";

	public static final String TABLE_NAME = TableName.ORGANISM.getTableName();

	private DatabaseHelper dbHelper;

	public OrganismTable(Context ctx) {
		this.dbHelper = new DatabaseHelper(ctx);
	}

	public static IndexedValue fromCursor(Cursor c) {
		// Reads the cursor's current row, so the caller must already have moved the cursor onto a
		// row.
		IndexedValue org = new IndexedValue(CursorDao.getInt(c, COL_ORGANISM_ID),
				CursorDao.getString(c, COL_NAME));
		return org;
	}

	public static String createTableSql() {
		StringBuilder sb = SqlBuilder.newBuilder("CREATE TABLE IF NOT EXISTS ");
		SqlBuilder.appendAll(sb, TABLE_NAME, "(", COL_ORGANISM_ID, " INTEGER,");
		return SqlBuilder.appendAndBuild(sb, COL_NAME, " VARCHAR (50))");
	}

	public static String dropTableSql() {
		return SqlBuilder.newBuilder("DROP TABLE IF EXISTS ").append(TABLE_NAME)
				.toString();
	}

	public IndexedValue findById(int id) {
		IndexedValue retvalue = null;
		// Returns null when no row matches or when the query fails; failures are logged, not
		// thrown.
		try {
			SQLiteDatabase db = dbHelper.openDatabase();
			String whereClause = COL_ORGANISM_ID + " = " + id;

			String limit = "1";
			String[] columns = new String[] { COL_ORGANISM_ID, COL_NAME };
			Cursor c = db.query(TABLE_NAME, columns, whereClause, null, null,
					null, null, limit);
			c.moveToFirst();

			// The loop runs at most once because of the break, so it reads only the first row, and
			// only when the cursor is not empty.
			while (!c.isAfterLast()) {
				retvalue = OrganismTable.fromCursor(c);
				break;
			}

			c.close();
		} catch (Exception ex) {
			Log.e("", "", ex);
		} finally {
			// The helper is closed in finally, so it is released on both success and failure.
			dbHelper.close();
		}

		return retvalue;
	}

	public void insertAll(SQLiteDatabase db, ArrayList<IndexedValue> organisms) {
		// One ContentValues is reused, and both keys are overwritten for each organism before its
		// insert; an empty list inserts nothing.
		ContentValues map = new ContentValues();

		for (IndexedValue org : organisms) {
			map.put(OrganismTable.COL_ORGANISM_ID, org.index);
			map.put(OrganismTable.COL_NAME, org.value);

			// insertOrThrow stops the loop at the first failed row, and rows inserted before it
			// remain unless the caller's transaction is rolled back.
			db.insertOrThrow(OrganismTable.TABLE_NAME, null, map);
		}
	}
}
