/*
 * Reads and writes the User SQLite table, using inherited CursorDao helpers such as getLong and
 * getString to read columns. getUser opens and closes its own DatabaseHelper, and
 * getUserFromDatabase reads from a database its caller owns. The instance methods use the helper
 * made by the Context constructor and close it after each call, so every call reopens the
 * database. They catch exceptions, log them and return -1, 0 or false rather than throwing.
 * createTableSql and dropTableSql supply the schema statements.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.peltafen.sql.bo.User;

/**
 * Table access for User. The update methods have no WHERE clause and so change every row.
 * replaceUser empties the table before inserting, so in practice it holds one row.
 * Columns hold the User fields the user screens fill: FullName lastName, Phone nickname,
 * AvatarLink city, Email district, BirthDay expiresAt, Job token.
 */
public class UserDao extends CursorDao {

    /**
     * Used by the queries and by dropTableSql, but createTableSql spells "User" out itself, so the
     * two must change together.
     */
    private static final String tableName = "User";

    /*
    **
    **COLUMN NAMES
    **
     */
    private static final String idColumn = "ID";
    /**
     * These names go into ContentValues and cursor reads, and each must match the column written
     * out in createTableSql.
     */
    private static final String nameColumn = "Name";
    private static final String fullNameColumn = "FullName";
    private static final String phoneColumn = "Phone";
    private static final String avatarLinkColumn = "AvatarLink";
    private static final String emailColumn = "Email";
    private static final String activeColumn = "Active";
    private static final String passwordColumn = "Password";
    private static final String createDateColumn = "CreateDate";
    private static final String accountTypeColumn = "AccountType";
    private static final String genderColumn = "Gender";
    public static final String birthDayColumn = "BirthDay";
    public static final String jobColumn = "Job";


    /**
     * This is null when the no-argument constructor is used, so the instance methods need the
     * Context constructor; each of them closes it in finally.
     */
    private DatabaseHelper dbHelper;

    public UserDao() {
    }

    public UserDao(Context context) {
        dbHelper = new DatabaseHelper(context);
    }

    /**
     * Active defaults to 0 when an insert leaves it out, and ID is an INTEGER PRIMARY KEY, so
     * SQLite assigns it when replaceUser inserts without one.
     */
    public static String createTableSql(){
        return "CREATE TABLE IF NOT EXISTS User" +
                "(ID INTEGER PRIMARY KEY NOT NULL," +
                "Name VARCHAR(64)," +
                "FullName VARCHAR," +
                "Phone VARCHAR(24)," +
                "AvatarLink VARCHAR," +
                "Email VARCHAR(32)," +
                "Active INTEGER DEFAULT 0," +
                "Password VARCHAR(32)," +
                "AccountType INTEGER," +
                "CreateDate INTEGER, " +
                "Gender INTEGER, " +
                "BirthDay INTEGER, " +
                "Job VARCHAR" +
                ")";
    }

    public static String dropTableSql(){
        return "DROP TABLE IF EXISTS " + tableName;
    }

    /**
     * Never returns null: an empty table gives a User with default fields, and any exception is
     * logged and also yields a fresh User.
     */
    public static User getUser(Context context){
        User user = null;
        DatabaseHelper localHelper = new DatabaseHelper(context);
        Cursor cursor = null;
        try {
            cursor = localHelper.getDatabase().query(tableName, null, null, null, null, null, null);
            user = new User();
            // On an empty result, moveToFirst leaves the cursor after the last row, which the next
            // check catches.
            cursor.moveToFirst();
            if(!cursor.isAfterLast()){
                user.userId = getLong(cursor, idColumn);
                user.username = getString(cursor, nameColumn);
                user.lastName = getString(cursor, fullNameColumn);
                user.nickname = getString(cursor, phoneColumn);
                user.city = getString(cursor, avatarLinkColumn);
                user.district = getString(cursor, emailColumn);
                user.verified = getBoolean(cursor, activeColumn);
                user.password = getString(cursor, passwordColumn);
                user.createdAt = getLong(cursor, createDateColumn);
                // replaceUser and updateProfile write enum columns as ordinals, so the stored
                // numbers depend on the declared order of the enum constants.
                user.accountType = getEnum(User.AccountType.class, cursor, accountTypeColumn);
                user.gender = getEnum(User.Gender.class, cursor, genderColumn);
                user.expiresAt = getLong(cursor, birthDayColumn);
                user.token = getString(cursor, jobColumn);
            }
        }
        catch(Exception e){
            Log.e(UserDao.class.getSimpleName(), "init: L\u1ea5y d\u1eef li\u1ec7u c\u1ee7a b\u1ea3ng b\u1ecb l\u1ed7i: " + tableName, e);
            user = new User();
        }
        finally {
            if(cursor != null)
                cursor.close();
            // The helper was created for this call alone, so it is closed together with the
            // cursor.
            localHelper.close();
        }
        return user;
    }

    /**
     * Returns null rather than an empty User when the table has no rows. Exceptions reach the
     * caller, and the database is left open for the caller to manage.
     */
    public static User getUserFromDatabase(SQLiteDatabase database){
        User user = null;
        Cursor cursor = null;
        cursor = database.query(tableName, null, null, null, null, null, null);
        cursor.moveToFirst();
        if(!cursor.isAfterLast()){
            user = new User();
            user.userId = getLong(cursor, idColumn);
            user.username = getString(cursor, nameColumn);
            user.lastName = getString(cursor, fullNameColumn);
            user.nickname = getString(cursor, phoneColumn);
            user.city = getString(cursor, avatarLinkColumn);
            user.district = getString(cursor, emailColumn);
            user.verified = getBoolean(cursor, activeColumn);
            user.password = getString(cursor, passwordColumn);
            user.createdAt = getLong(cursor, createDateColumn);
            user.accountType = getEnum(User.AccountType.class, cursor, accountTypeColumn);
            user.gender = getEnum(User.Gender.class, cursor, genderColumn);
            user.expiresAt = getLong(cursor, birthDayColumn);
            user.token = getString(cursor, jobColumn);
        }
        cursor.close();
        return user;
    }

    /**
     * Returns the number of rows deleted, so 0 means either an empty table or a logged failure.
     */
    public int deleteAll(){
        try {
            SQLiteDatabase database = dbHelper.getDatabase();
            return database.delete(tableName, null, null);
        }
            catch (Exception e){
            Log.e(getClass().getSimpleName(), "delete: b\u1ecb l\u1ed7i khi x\u00f3a d\u1eef li\u1ec7u cho b\u1ea3ng: " + tableName, e);
        }
        finally {
            dbHelper.close();
        }
        return 0;
    }

    // clears the table, then inserts the given user
    public long replaceUser(User user){
        SQLiteDatabase database = null;
        try {
            database = dbHelper.getDatabase();
            database.beginTransaction();
            // This delete and the insert below run in one transaction. If the insert fails,
            // the previous row is kept.
            database.delete(tableName, null, null);
            ContentValues values = new ContentValues();
            // Password and ID are not written here, so Password stays null until updateAccount
            // sets it.
            values.put(nameColumn, user.username);
            values.put(fullNameColumn, user.lastName);
            values.put(phoneColumn, user.nickname);
            values.put(avatarLinkColumn, user.city);
            values.put(emailColumn, user.district);
            values.put(activeColumn, user.verified ? 1 : 0);
            values.put(createDateColumn, user.createdAt);
            // A null accountType or gender throws here; the catch logs it, the method returns -1
            // and the old row is kept.
            values.put(accountTypeColumn, user.accountType.ordinal());
            values.put(genderColumn, user.gender.ordinal());
            values.put(birthDayColumn, user.expiresAt);
            values.put(jobColumn, user.token);
            // insertOrThrow raises on a failed insert instead of returning -1, so a failure skips
            // setTransactionSuccessful and falls into the catch.
            long addedId = database.insertOrThrow(tableName, null, values);
            database.setTransactionSuccessful();
            return addedId;
        }
        catch (Exception e){

            Log.e(getClass().getSimpleName(), "insertTo: Th\u00eam d\u1eef li\u1ec7u b\u1ecb l\u1ed7i cho b\u1ea3ng: " + tableName, e);
        }
        finally {
            // database is null if getDatabase threw; endTransaction commits only when
            // setTransactionSuccessful ran and rolls back otherwise.
            if(database != null && database.inTransaction())
                database.endTransaction();
            dbHelper.close();
        }
        // Reached only after a logged failure; on success the new row ID is returned from inside
        // the try.
        return -1;
    }

    public boolean hasActiveUser(){
        Cursor cursor = null;
        boolean result = false;
        try {
            SQLiteDatabase database = dbHelper.getDatabase();
            // Fetches only ID for rows with Active = 1, which is enough to count them.
            cursor = database.query(tableName, new String[]{idColumn}, activeColumn + " = 1", null, null, null, null);
            // Any matching row gives true, and a query error is logged and leaves false.
            result = (cursor.getCount() > 0);
        }
        catch (Exception e){
            Log.e(getClass().getSimpleName(), "isActive: L\u1ea5y d\u1eef li\u1ec7u c\u1ee7a b\u1ea3ng b\u1ecb l\u1ed7i: " + tableName, e);
        }
        finally {
            if(cursor != null)
                cursor.close();
            dbHelper.close();
        }
        return result;
    }

    /**
     * Returns the number of rows changed, widened to long, or -1 after a logged error.
     */
    public long updateAccount(User user){
        try {
            SQLiteDatabase database = dbHelper.getDatabase();
            ContentValues values = new ContentValues();
            values.put(passwordColumn, user.password);
            // Marks the account active, which is what hasActiveUser checks.
            values.put(activeColumn, 1);
            values.put(nameColumn, user.username);
            values.put(fullNameColumn, user.lastName);
            values.put(avatarLinkColumn, user.city);
            values.put(emailColumn, user.district);
            return database.update(tableName, values, null, null);
        }
        catch (Exception e){
            Log.e(getClass().getSimpleName(), "User", e);
            return -1;
        }
        finally {
            dbHelper.close();
        }
    }

    /**
     * Writes profile fields only and leaves Name, Password, Active and AccountType as they are.
     * Returns the rows changed, or -1.
     */
    public long updateProfile(User user){
        try {
            SQLiteDatabase database = dbHelper.getDatabase();
            ContentValues values = new ContentValues();
            values.put(fullNameColumn, user.lastName);
            values.put(phoneColumn, user.nickname);
            values.put(avatarLinkColumn, user.city);
            values.put(emailColumn, user.district);
            // A null gender throws here and leads to the -1 return.
            values.put(genderColumn, user.gender.ordinal());
            values.put(birthDayColumn, user.expiresAt);
            values.put(jobColumn, user.token);
            return database.update(tableName, values, null, null);
        }
        catch (Exception e){
            Log.e(getClass().getSimpleName(), "User", e);
            return -1;
        }
        finally {
            dbHelper.close();
        }
    }
}
