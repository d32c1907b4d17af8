/*
 * Keeps static logging state for the whole app: a global on/off switch, Logcat output and a
 * buffered log file on external storage. The writeLogEntry family checks the enabled flag, adds a
 * timestamp, the thread name and any stack trace, and sends the line to Logcat through printLog.
 * flushLogs is the only path to disk: it creates the dated folder and file on first use and
 * appends whatever lines wait in pendingLines. Each time a folder is created, older date folders
 * are pruned, and the reflection helpers support dumping objects field by field.
 */
package com.peltafen.libs.utils;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LogUtils {
    /**
     * Fallback tag, used when no class or tag is given.
     */
    private static String TAG = "[DEBUG]";
    /**
     * Dated folder of the current file; only createLogFile sets it, so it stays null until the
     * first flush creates a file.
     */
    public static File logDir;
    /**
     * Cached target of flushLogs; null means the next flush builds a new folder and file, and
     * reset sets it back to null.
     */
    public static File currentLogFile;

    /**
     * Day, hour and minute are not zero-padded, so widths vary from line to line.
     */
    private static final SimpleDateFormat timestampFormat = new SimpleDateFormat(
            "yyyy-MM-d H:m:ss.SSS", Locale.getDefault());
    public static final SimpleDateFormat folderDateFormat = new SimpleDateFormat(
            "dd_MM_yyyy", Locale.getDefault());
    public static final SimpleDateFormat fileNameFormat = new SimpleDateFormat(
            "HH_mm_dd_MM_yyyy", Locale.getDefault());

    public static String currentLogName;
    public static boolean enabled = false;
    /**
     * When non-empty, replaces the default "LogFile" folder under external storage.
     */
    public static String folderName = "";

    private static final int MAX_ENTRIES = 40;
    /**
     * Lines waiting to be written; flushLogs appends them in order and clears the list only after
     * a successful write.
     */
    public static final List<String> pendingLines = new ArrayList<>();

    /**
     * Chooses the file name and creates the file if it is absent; any IOException goes to the
     * caller, flushLogs.
     */
    private static File createLogFile() throws IOException {
        logDir = createLogDir();

        Calendar calendar = Calendar.getInstance();
        if (TextUtils.isEmpty(currentLogName)) {
            currentLogName = fileNameFormat.format(calendar.getTime()) + ".txt";
        } else {
            try {
                // With the name pattern "HH_mm_dd_MM_yyyy.txt", characters 6 to 15 give
                // "dd_MM_yyyy", the same pattern as the folder name, so a name from another day is
                // replaced by a fresh one.
                String currentDate = currentLogName.substring(6, 16);
                if (!currentDate.equalsIgnoreCase(logDir.getName()))
                    currentLogName = fileNameFormat.format(calendar.getTime()) + ".txt";
            } catch (Exception ex) {
                currentLogName = fileNameFormat.format(calendar.getTime()) + ".txt";
            }
        }

        String location = logDir.getAbsolutePath() + '/' + currentLogName;
        File logFile = new File(location);

        if (!logFile.exists()) {
            logFile.createNewFile();
        }

        return logFile;
    }

    /**
     * Builds external storage + "/LogFile" (or "/" + folderName) + "/dd_MM_yyyy", one level at a
     * time, so mkdir never has to create more than one missing parent.
     */
    private static File createLogDir() {
        File curDir = null;
        String[] subDirs = {"/LogFile", "/" + folderDateFormat.format(System.currentTimeMillis())};
        if (folderName != null && !folderName.isEmpty()) {
            subDirs = new String[]{"/" + folderName, subDirs[1]};
        }
        StringBuilder dir = new StringBuilder(Environment.getExternalStorageDirectory().toString());
        for (String subDir : subDirs) {
            dir.append(subDir);
            curDir = new File(dir.toString());
            // Folders are created only while storage is mounted, but the path is still returned,
            // so writing to it can fail later in flushLogs.
            if (isExternalStorageMounted()) {
                if (!curDir.exists()) {
                    curDir.mkdir();
                }
            }
        }

        // curDir is the date folder here, so the pruning runs over its parent, the folder that
        // holds the date folders.
        cleanOldLogs(curDir);
        return curDir;
    }

    /**
     * Does nothing while logging is disabled; otherwise deletes the current file and clears the
     * cached name so the next flush starts a new file.
     */
    public static void reset() {
        if (!enabled) {
            return;
        }
        try {
            if (currentLogFile != null) {
                currentLogFile.delete();
            }
        } catch (Exception ignored) {

        }
        currentLogFile = null;
        currentLogName = null;
    }

    /**
     * Depth first: children are removed before their parent, because File.delete on a directory
     * that is not empty returns false.
     */
    public static void deleteRecursively(File dir) {
        if (dir.isDirectory()) {
            for (File f : dir.listFiles()) {
                deleteRecursively(f);
            }
        }

        dir.delete();
    }

    /**
     * Any failure, such as a null parent or a null listing, is caught and logged to Logcat, so
     * pruning never stops the caller.
     */
    public static void cleanOldLogs(File currentLogDir) {
        try {
            File logDir1 = new File(currentLogDir.getParentFile().getAbsolutePath());
            long curTime = System.currentTimeMillis();

            for (File file : logDir1.listFiles()) {
                // Plain files lying next to the date folders are removed whatever their age.
                if (!file.isDirectory()) {
                    file.delete();
                } else if (curTime - file.lastModified() > (3 * 86400000L)) {
                    deleteRecursively(file);
                }
            }
        } catch (Exception e) {
            Log.d("", "", e);
        }
    }

    public static void logWithClass(Class<?> cls, String log) {
        logWithClassAndException(cls, log, null);
    }

    /**
     * Uses the class's simple name as the tag, or TAG when cls is null.
     */
    public static void logWithClassAndException(Class<?> cls, String log, Exception ex) {
        if (cls == null) {
            writeLogEntry(TAG, log, ex);
        } else {
            writeLogEntry(cls.getSimpleName(), log, ex);
        }
    }

    public static void logObject(Object object) {
        logObjectDump(TAG, object);
    }

    public static void logMessage(String log) {
        writeLogEntry(TAG, log, null);
    }

    public static void logException(String log, Exception ex) {
        writeLogEntry(TAG, log, ex);
    }

    /**
     * Picks a rendering by runtime type: null, Exception and String are logged directly; List and
     * Map log their size first and then each element; anything else is reflected field by field.
     * Reflection errors are swallowed, so nothing is logged for that object.
     */
    public static void logObjectDump(String title, Object obj) {
        if(!enabled) {
            return;
        }
        if (obj == null) {
            logMessage("Giá trị truyền vào = null: ");
        } else {
            if (obj instanceof Exception) {
                logException("Exception", (Exception) obj);
            } else {
                if (obj instanceof String) {
                    logMessage(obj.toString());
                } else {
                    if (obj.getClass().isPrimitive()) {
                        logMessage(String.valueOf(obj));
                        return;
                    }
                    try {
                        StringBuilder sb = new StringBuilder();
                        Class objClass = obj.getClass();
                        if (hasSuperType(objClass, List.class)) {
                            List list = (List) obj;
                            logWithClassAndException(obj.getClass(), "Độ lớn mảng: " + list.size(), null);
                            for (Object object : list) {
                                sb.append(dumpObject(object));
                            }
                        } else {
                            if (hasSuperType(objClass, Map.class)) {
                                Map map = (Map) obj;
                                logWithClassAndException(obj.getClass(), "Độ lớn mảng: " + map.size(), null);
                                // Each entry is written as the key's toString, " = ", and then the
                                // value's field dump.
                                for (Object keySet : map.keySet()) {
                                    sb.append(keySet.toString());
                                    sb.append(" = ");
                                    sb.append(dumpObject(map.get(keySet)));
                                }
                            } else {
                                if (objClass.isArray()) {
                                    ArrayList arraylist = new ArrayList();
                                    // singletonList wraps the array object itself, so the list has
                                    // one element, the logged size is 1, and dumpObject reflects
                                    // over the array object as a whole.
                                    arraylist.addAll(Collections.singletonList(obj));
                                    logWithClassAndException(obj.getClass(), "Độ lớn mảng: " + arraylist.size(), null);

                                    for (Object object : arraylist) {
                                        sb.append(dumpObject(object));
                                    }
                                } else {
                                    sb.append(dumpObject(obj));
                                }
                            }
                        }
                        // The tag combines the caller's title with the runtime class, for example
                        // "title =>class java.util.ArrayList".
                        writeLogEntry(title + " =>" + obj.getClass(), sb.toString(), null);
                    } catch (Exception ignored) {

                    }
                }
            }
        }
    }

    public static void logTagged(String tag, String log) {
        writeLogEntry(tag, log, null);
    }

    public static void writeLogEntry(String tag, String log, Exception ex) {
        if (!enabled) {
            return;
        }
        // The stack trace goes after a CRLF, so a single entry can cover many lines.
        String timeStamp = "[" + timestampFormat.format(new Date()) + "]";
        if (ex != null) {
            log += "\r\n" + Log.getStackTraceString(ex);
        }
        printLog(timeStamp, tag, log);
    }

    /**
     * The folder name "dd_MM_yyyy" is exactly 10 characters, so this returns the whole name;
     * logDir has to be set by a flush first.
     */
    public static String getLogFileDate() {
        return logDir.getName().substring(0, 10);
    }

    /**
     * Returns the fields declared by the class and by each superclass up to, but not including,
     * Object; returns null for a null class.
     */
    public static List<Field> getAllFields(Class<?> klass) {
        if (klass == null) {
            return null;
        }
        List<Field> fields = new ArrayList<>(Arrays.asList(klass.getDeclaredFields()));
        Class<?> superClass = klass.getSuperclass();
        while (superClass != null && !(superClass.isInterface() || superClass
                .isAssignableFrom(Object.class))) {
            fields.addAll(Arrays.asList(superClass.getDeclaredFields()));
            superClass = superClass.getSuperclass();
        }
        return fields;
    }

    /**
     * Clears the file name so createLogFile picks a new one, but an already cached currentLogFile
     * is still used until reset.
     */
    public static void setLogConfig(String folderName1, boolean logConfig) {
        enabled = logConfig;
        folderName = folderName1;
        currentLogName = null;
    }

    public static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Matches the class itself, its direct superclass, or an interface it declares directly, then
     * repeats on the superclass; an interface or Object passed in matches only by equality.
     */
    public static boolean hasSuperType(Class<?> fromClass, Class<?> toClass) {
        if (fromClass == null) {
            return false;
        }
        if (fromClass.equals(toClass)) {
            return true;
        }
        if (fromClass.getSuperclass() != null) {
            if (fromClass.getSuperclass().equals(toClass)) {
                return true;
            }

            for (Class<?> aClass : fromClass.getInterfaces()) {
                if (aClass.equals(toClass)) {
                    return true;
                }
            }

            return hasSuperType(fromClass.getSuperclass(), toClass);
        } else {
            return false;
        }
    }

    public static void logBytesDecimal(byte[] binary) {
        if(!enabled) {
            return;
        }
        if (binary != null && binary.length > 0) {
            // Masking with 0xff maps signed bytes to 0..255, so the byte -1 prints as 255.
            StringBuffer sb1 = new StringBuffer("{" + (binary[0] & 0xff));
            for (int i = 1; i < binary.length; i++) {
                sb1.append(", " + (binary[i] & 0xff));
            }
            logMessage((sb1.append("};")).toString());
        } else {
            logMessage("logBinary dữ liệu null");
        }
    }

    /**
     * Takes the lowest bit first 32 times, adds a space after every 8 bits, then reverses; 5 gives
     * " 00000000 00000000 00000000 00000101", with a leading space from the last group.
     */
    public static void logBits(int a) {
        if(!enabled) {
            return;
        }
        StringBuffer sb = new StringBuffer();
        int count = 0;
        while (count < 32) {
            if ((a & 0x01) == 1) {
                sb.append('1');
            } else {
                sb.append('0');
            }

            a >>= 1;

            count++;

            if (count % 8 == 0) {
                sb.append(" ");
            }
        }
        sb = sb.reverse();
        logMessage(sb.toString());
    }

    public static void logBytesHex(byte[] binary) {
        if(!enabled) {
            return;
        }
        if (binary != null && binary.length > 0) {
            // Hex digits are not padded, so 10 prints as "0xa" and -1 as "0xff".
            StringBuffer sb1 = new StringBuffer("{ 0x" + Integer.toHexString(binary[0] & 0xff));
            for (int i = 1; i < binary.length; i++) {
                sb1.append(", 0x" + Integer.toHexString(binary[i] & 0xff));
            }
            logMessage((sb1.append("};")).toString());
        } else {
            logMessage("logBinary dữ liệu null");
        }
    }

    /**
     * Walks the class and each superclass in turn and writes "name = value#" for every non-final
     * field whose type is not a local class; a field that cannot be read is reported to Logcat and
     * skipped.
     */
    private static <T> String dumpObject(T object) {
        if(object == null) {
            return "Giá trị truyền vào null";
        }
        StringBuffer sb = new StringBuffer();
        sb.append("\n" + object.getClass().getSimpleName() + ":");
        Class c = object.getClass();
        String name;
        do {
            Field[] fields = c.getDeclaredFields();
            for (Field field : fields) {
                try {
                    Class type = field.getType();
                    if (!type.isLocalClass() && !Modifier.isFinal(field.getModifiers())) {
                        field.setAccessible(true);
                        Object fieldObject = field.get(object);
                        if (!type.isPrimitive() && !type.isEnum() && !type.isAssignableFrom(String.class)
                                && (fieldObject != null)) {
                            if (type.isAssignableFrom(LatLng.class)) {
                                sb.append(field.getName());
                                sb.append(" = ");
                                sb.append(fieldObject.toString());
                                sb.append("#");
                            } else if (hasSuperType(type, List.class)) {
                                // A List-typed field is logged as its own entries through
                                // logObject instead of being added to this string.
                                logObject(fieldObject);
                            } else {
                                sb.append(field.getName());
                                sb.append(" = ");
                                sb.append(fieldObject.toString());
                                sb.append("#");
                            }
                        } else {
                            sb.append(field.getName());
                            sb.append(" = ");
                            sb.append(fieldObject);
                            sb.append("#");
                        }
                    }
                } catch (Exception ex) {
                    Log.e("", "Trường không truy cập = " + field.getName());
                }
            }
            name = c.getSuperclass() == null ? null : c.getSuperclass().getName();
        } while ((c = c.getSuperclass()) != null && name != null);
        return sb.toString();
    }

    /**
     * Synchronized, so two flushes cannot append the same pending lines twice; if the write fails,
     * the lines stay pending for the next call.
     */
    public static synchronized void flushLogs() {
        if (!enabled) {
            return;
        }
        if (LogUtils.pendingLines.isEmpty()) {
            return;
        }
        try {
            if (currentLogFile == null) {
                currentLogFile = LogUtils.createLogFile();
            }
            // Opened in append mode, so several flushes add to one file.
            BufferedWriter buf = new BufferedWriter(new FileWriter(currentLogFile, true));

            for (String line : LogUtils.pendingLines) {
                buf.append(line);
            }

            buf.close();
            LogUtils.pendingLines.clear();
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Log file không được tìm thấy", e);
        } catch (Exception e) {
            Log.e(TAG, "Không tạo được Log file", e);
        }
    }

    public static void setLogFileName(String logFileName) {
        currentLogName = logFileName;
    }

    public static void setLogFolder(String folder) {
        folderName = folder;
    }

    private static void printLog(String timeStamp, String tag, String log){
        if(!enabled) {
            return;
        }
        // The %1s, %2s and %3s widths only pad values shorter than 1, 2 or 3 characters, such as a
        // one-letter thread name.
        Log.e(tag, String.format("%1s [%2s]: %3s\r\n", timeStamp, Thread.currentThread().getName(), log));
    }
}
