/*
 * Keeps the app's SQLite data (speed cameras, recorded track points, import file labels and
 * routing search suggestions) along with the plain files around it: the import folder, its
 * import.xml type list and the export folder. Camera import runs in steps that share one field.
 * importFile reads a text file line by line. updateOrInsertCamera opens a write transaction on the
 * first camera and reuses it. finishImport commits that transaction and clears the field, so
 * finishImport must follow every batch of updateOrInsertCamera calls. Track export, track deletion
 * and the storage check run on background threads, and messages reach the user through alert as a
 * toast, a notification or both.
 */
package org.l6n.myspeed.data;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Xml;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.l6n.myspeed.Camera;
import org.l6n.myspeed.MySpeedConstants;
import org.l6n.myspeed.R;
import org.l6n.myspeed.StorageNotification;
import org.l6n.myspeed.export.ExportNotification;
import org.l6n.myspeed.export.ExportThread;
import org.l6n.myspeed.export.IExporter;
import org.l6n.myspeed.impoort.ImportFileType;
import org.l6n.myspeed.utilities.IEventTracker;
import org.l6n.myspeed.utilities.ITileHelper;
import org.l6n.myspeed.utilities.IToaster;
import org.osmdroid.tileprovider.MapTile;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import roboguice.util.Ln;

/**
 * Data access for cameras, tracks, import files and routing suggestions,
 * used through the IDataService interface.
 */
@Singleton
@Deprecated
public class DataService implements IDataService, MySpeedConstants {

    public static final String CAMERA_TABLE_NAME = "cameras";

    private static final String TRACK_TABLE_NAME = "tracks";

    private static final String FILE_TABLE_NAME = "files";

    private static final String ROUTE_SUGGESTIONS_TABLE_NAME = "search_suggestions";

    /**
     * Element and attribute names of import.xml: a files root element holding one file element per
     * import file, each with a name, a type and an optional speed attribute.
     */
    private static final String TAG_FILES = "files";

    private static final String TAG_FILE = "file";

    private static final String ATTR_NAME = "name";

    private static final String ATTR_TYPE = "type";

    private static final String ATTR_SPEED = "speed";

    private static final String IMPORT_XML_FILE = "import.xml";

    /**
     * Import files sit directly in the base SD folder, while exports go to its export subfolder.
     */
    private static final String IMPORT_FOLDER = BASE_SD_FOLDER;

    private static final String EXPORT_FOLDER = BASE_SD_FOLDER + "export/";

    /**
     * Platform line separator, written as ignorable whitespace so that import.xml puts each file
     * element on its own line.
     */
    private static final String CR = System.getProperty("line.separator");

    private final DatabaseHelper mDatabaseHelper;

    /**
     * Non-null only while an import batch runs. The first updateOrInsertCamera sets it and begins
     * a transaction on it, and finishImport resets it to null.
     */
    private SQLiteDatabase mImportDatabase;

    private final ITileHelper mTileHelper;

    private final IToaster mToaster;

    private final Context mContext;

    private final IEventTracker mEventTracker;

    /**
     * The last export thread started. exportTracks checks whether it is still alive, so only one
     * export runs at a time.
     */
    private Thread mExportThread = null;

    /**
     * Building the service also starts the delayed background storage check, so the database size
     * is looked at once for each construction.
     */
    @Inject
    public DataService(Context context, DatabaseHelper helper,
            ITileHelper tileHelper, IToaster toaster,
            IEventTracker eventTracker) {
        mContext = context;
        mDatabaseHelper = helper;
        mTileHelper = tileHelper;
        mToaster = toaster;
        mEventTracker = eventTracker;

        // check DB size
        checkStorage();
    }

    /**
     * @return the import folder, created if it doesn't exist yet
     */
    public static File getImportFolder() {
        // The folder File is returned even when mkdirs fails. getImportFiles checks exists() again
        // before listing it.
        final File result = new File(IMPORT_FOLDER);
        boolean exists = result.exists();
        Ln.d("%s : exists : %b", result, exists);

        if (!exists) {
            exists = result.mkdirs();
            Ln.d("%s : created : %b", result, exists);
        }

        return result;
    }

    @Override
    public boolean isEmpty() {
        // create the import folder if new install
        getImportFolder();

        // check if cameras exists
        boolean result = true;
        String[] columns = new String[] {
            "id"
        };

        Cursor c = null;
        try {
            final SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
            // Reading at most one id is enough to tell whether any camera row exists.
            c = db.query(CAMERA_TABLE_NAME, columns, null, null, null, null,
                    null, "1");
            // An empty cursor means there are no cameras. If the query throws, result stays true
            // and the database is reported as empty.
            result = !c.moveToFirst();
        } catch (Exception e) {
            Ln.e(e, "Error checking empty");
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception e) {
                    Ln.w(e, "Error closing cursor");
                }
            }
        }

        Ln.d("isEmpty: %b", result);
        return result;
    }

    /**
     * @param name
     *            String same as context.getDatabaseName()
     * @return File to db or null if name is null
     */
    public File getDatabasePath(String name) {
        return name == null ? null : mContext.getDatabasePath(name);
    }

    ////////////////////////////////////////////////////////////////////////////////
    // IToaster
    ////////////////////////////////////////////////////////////////////////////////

    @Override
    public void alert(int type, int id) {
        alert(type, mContext.getString(id));
    }

    /**
     * type is a bit set: bit 1 shows a toast and bit 2 posts the export notification. So 1 only
     * toasts, 2 only notifies, and 3 does both.
     */
    @Override
    public void alert(int type, String message) {
        // TOAST
        if ((type & 1) == 1) {
            mToaster.toast(message);
        }

        // export notification
        if ((type & 2) == 2) {
            Notification notification = new ExportNotification(mContext, message);
            NotificationManager mgr = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // The string resource id serves as the notification id, so each new export message
            // replaces the previous one instead of stacking.
            mgr.notify(R.string.export_notification_title, notification);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    // IImportService
    ////////////////////////////////////////////////////////////////////////////////

    /**
     * @return int how many imported
     */
    @Override
    public int importFile(String fileName, boolean firstAsName, Handler handler) {
        // The type comes from getImportFiles, so an entry in import.xml wins over the type parsed
        // from the name. The lookup gives null for names that getImportFiles leaves out.
        final ImportFileType fileType = getImportFiles().get(fileName);
        int result = 0;
        try (BufferedReader reader = new BufferedReader(new FileReader(new File(getImportFolder(), fileName)))) {
            // With firstAsName, the first line is consumed as the file label and is not parsed as
            // a camera. Otherwise the file name is the label and every line is parsed.
            String line = firstAsName ? reader.readLine() : fileName;
            // The label is stored once in the files table, and its id is tagged on every camera
            // read from this file.
            final long fileId = getOrInsertFile(line);
            // one camera a line: longitude,latitude[,name]; other lines are skipped
            while ((line = reader.readLine()) != null) {
                // Example: "13.4,52.5,Foo" passes values[1]=52.5 and values[0]=13.4 to Camera, and
                // the third field is ignored. A line like "abc" fails on values[1] and is skipped.
                final String[] values = line.split(",");
                try {
                    updateOrInsertCamera(new Camera(Double.parseDouble(values[1]),
                            Double.parseDouble(values[0]), fileId, fileType));
                    result++;
                } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                    Ln.w("Skipped line: %s", line);
                }
            }
        } catch (IOException e) {
            Ln.e(e, "Error importing %s", fileName);
        } finally {
            // finishImport runs even after a read error, so cameras written before the error are
            // still committed and the transaction is not left open.
            finishImport();
        }

        // the handler gets message 0 with the count as arg1
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(0, result, 0));
        }
        // The count is of lines parsed, so a camera updated in place counts the same as a newly
        // inserted one.
        return result;
    }

    /**
     * @return TreeMap<String, ImportFileType> ordered by file name
     */
    @Override
    public TreeMap<String, ImportFileType> getImportFiles() {
        // A TreeMap keeps the names in case-sensitive String order, so "Zeta.csv" sorts before
        // "alpha.csv".
        TreeMap<String, ImportFileType> result = new TreeMap<String, ImportFileType>();

        File folder = getImportFolder();
        if (folder.exists() && folder.isDirectory()) {
            File[] files = folder.listFiles();
            Ln.d("%d files to import", files.length);
            String fileName;
            // import.xml is read once per call, not once per file.
            HashMap<String, ImportFileType> importTypes = getImportFileTypes();
            ImportFileType iFileType;
            for (File f : files) {
                fileName = isPossibleImportFile(f);
                if (fileName != null) {
                    if (importTypes.containsKey(fileName)) {
                        iFileType = importTypes.get(fileName);
                    } else {
                        iFileType = ImportFileType.parseName(mContext
                                .getResources(), fileName);
                    }
                    // A fresh ImportFileType is built so that setting image does not change the
                    // object held in the parsed import.xml map or returned by parseName.
                    final ImportFileType fileType = new ImportFileType(iFileType.type,
                            iFileType.speed);
                    // The bitmap path is built from the name alone; whether that file exists is
                    // not checked.
                    fileType.image = getImagePathForFile(fileName);
                    result.put(fileName, fileType);
                }
            }
        }

        return result;
    }

    /**
     * @param map
     *            Map with filename as key and ImportFileType values
     */
    @Override
    public void updateImportFiles(Map<String, ImportFileType> map) {
        // read xml from file
        Map<String, ImportFileType> files;
        File imFile = getImportFile();
        if (imFile.exists()) {
            // putAll lets entries in map replace same-named entries already in import.xml, while
            // names found only in the file are kept.
            files = getImportFileTypes();
            files.putAll(map);
        } else {
            // Without an existing import.xml, the caller's map is written as given.
            files = map;
        }

        // write map to file
        FileOutputStream fos = null;
        try {
            // Opening the stream truncates import.xml, so if serialization fails partway the file
            // keeps only what was written before the error.
            fos = new FileOutputStream(imFile);
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(fos, null);
            serializer.startDocument("utf-8", null);
            serializer.ignorableWhitespace(CR);
            // The output is a files element holding one indented file element per entry, each on
            // its own line.
            serializer.startTag(null, TAG_FILES);
            serializer.ignorableWhitespace(CR);
            ImportFileType fileType;
            for (String name : files.keySet()) {
                fileType = files.get(name);
                serializer.ignorableWhitespace("  ");
                serializer.startTag(null, TAG_FILE);
                serializer.attribute(null, ATTR_NAME, name);
                serializer.attribute(null, ATTR_TYPE, fileType.type);
                // speed is written only when it is non-empty, and getImportFileTypes then reads
                // the missing attribute back as null.
                if (!TextUtils.isEmpty(fileType.speed)) {
                    serializer.attribute(null, ATTR_SPEED, fileType.speed);
                }

                serializer.endTag(null, TAG_FILE);
                serializer.ignorableWhitespace(CR);
            }

            serializer.endTag(null, TAG_FILES);
            serializer.endDocument();
        } catch (IOException e) {
            Ln.e(e, "Error writing to %s", imFile);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Ln.w(e, "Error closing output");
                }
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    // IImportService - Database
    ////////////////////////////////////////////////////////////////////////////////

    /**
     * @return int how many deleted cameras
     */
    @Override
    public int deleteAllCameras() {
        // A null where clause removes every camera row; the files table is left untouched.
        final SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();

        return db.delete(CAMERA_TABLE_NAME, null, null);
    }

    @Override
    public long updateOrInsertCamera(Camera camera) {
        // initiate import here
        if (mImportDatabase == null) {
            mImportDatabase = mDatabaseHelper.getWritableDatabase();
            mImportDatabase.beginTransaction();
        }

        long result = 0;
        String[] columns = new String[] {
            "id"
        };
        // The lookup compares the Double.toString text of each coordinate, so a camera matches
        // only at exactly the same latitude and longitude.
        String latitude = Double.toString(camera.latitude);
        String longitude = Double.toString(camera.longitude);
        String[] parameters = new String[] {
                latitude, longitude
        };

        Cursor c = null;
        try {
            c = mImportDatabase.query(CAMERA_TABLE_NAME, columns,
                    "latitude = ? AND longitude = ?", parameters, null, null,
                    null, null);
            if (c.moveToNext()) {
                result = c.getLong(0);
            }
        } catch (Exception e) {
            Ln.e(e, "Error getting camera");
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception e) {
                    Ln.w(e, "Error closing cursor");
                }
            }
        }

        final ContentValues values = new ContentValues();
        values.put("type", camera.getType());
        values.put("speed", camera.getSpeed());
        values.put("file_id", camera.fileId);
        // A result of 0 is taken as no match. An existing camera gets a new type, speed and
        // file_id but keeps its coordinates and tile.
        if (result > 0) {
            // there is already an record, so simply update.
            String whereClause = "id = " + result;
            mImportDatabase.update(CAMERA_TABLE_NAME, values, whereClause, null);
        } else {
            values.put("latitude", camera.latitude);
            values.put("longitude", camera.longitude);

            // A new camera also gets the x and y of its zoom-14 tile, computed once when it is
            // inserted.
            final MapTile tile14 = mTileHelper.getTileForZoomLevel(
                    camera.latitude, camera.longitude, 14);
            values.put("x14", tile14.getX());
            values.put("y14", tile14.getY());

            // Returns the new row id, or -1 if the insert fails.
            result = mImportDatabase.insert(CAMERA_TABLE_NAME, null, values);
        }

        return result;
    }

    @Override
    public void finishImport() {
        // The transaction is marked successful without checking how the batch went, so every
        // camera written since the batch began is committed. The inTransaction guard makes a call
        // with no batch open do nothing.
        if (mImportDatabase != null && mImportDatabase.inTransaction()) {
            mImportDatabase.setTransactionSuccessful();
            mImportDatabase.endTransaction();
        }

        // Clearing the field lets the next updateOrInsertCamera begin a new batch.
        mImportDatabase = null;
    }

    @Override
    public void exportTracks(final IExporter exporter, final Date from, final Date to) {
        // A still-running export blocks a second one, and the user is told by a toast.
        if (mExportThread != null && mExportThread.isAlive()) {
            alert(1, R.string.export_in_progress);
        } else {
            // prepare
        	final File folder = new File(EXPORT_FOLDER);
        	boolean exists = folder.exists();
            Ln.d("%s : exists : %b", folder, exists);
            if (!exists) {
                exists = folder.mkdirs();
                Ln.d("%s : created : %b", folder, exists);
            }
            // exists() is checked again because mkdirs may fail.
            if (folder.exists()) {
                final ExportThread exportThread = new ExportThread(mContext, this, folder, exporter, from, to);
                mExportThread = new Thread(exportThread);
                // Minimum priority keeps the export from competing with the app's other threads
                // for the CPU.
                mExportThread.setPriority(Thread.MIN_PRIORITY);
                mExportThread.start();
            } else {
                Ln.d("Export folder doesn't exist and couldn't be created: %s", folder);
                alert(1, R.string.export_folder_not_found);
            }
        }
    }

    @Override
    public boolean exportFolderExists() {
        // Checks the base SD folder, which holds the export subfolder.
        File folder = new File(BASE_SD_FOLDER);
        return folder.exists();
    }

    @Override
    public Thread deleteTrack(final Date from, final Date to) {
        // start delete thread
        final Thread deleteThread = new Thread() {
            @Override
            public void run() {
                String whereClause;
                // A range needs both dates; if either is null, every track is deleted. BETWEEN is
                // inclusive on millisecond times, so from 1000 to 2000 deletes rows with time 1000
                // through 2000.
                if (from != null && to != null) {
                    whereClause = "time BETWEEN "
                            + from.getTime() + " AND " + to.getTime();
                } else {
                    // The where clause "1" matches every row, so all tracks are deleted and
                    // counted.
                    whereClause = "1";
                }

                final SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
                final int deleted = db.delete(TRACK_TABLE_NAME, whereClause, null);
                Ln.i("Deleted %d tracks", deleted);

                final String format = mContext.getString(R.string.delete_finished);
                // delete_finished is a format string that takes the deleted count.
                final String message = String.format(format, deleted);
                alert(1, message);
            }
        };

        // As a daemon, the thread does not keep the VM alive. It is returned so that callers can
        // wait for it with join.
        deleteThread.setDaemon(true);
        deleteThread.setPriority(Thread.MIN_PRIORITY);
        deleteThread.start();

        return deleteThread;
    }

    ////////////////////////////////////////////////////////////////////////////////
    // ILocationReceiver
    ////////////////////////////////////////////////////////////////////////////////

    @Override
    public long addTrack(Location location) {
        long result = -1;
        try {
            final SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();

            final ContentValues cv = new ContentValues();
            // time is the fix's own timestamp and system_time is the device clock at storage, both
            // in milliseconds.
            cv.put("time", location.getTime());
            cv.put("system_time", System.currentTimeMillis());
            cv.put("latitude", location.getLatitude());
            cv.put("longitude", location.getLongitude());
            cv.put("provider", location.getProvider());

            // Optional values are put only when the fix has them, so otherwise those columns are
            // left out of the insert.
            if (location.hasSpeed()) {
                cv.put("speed", location.getSpeed());
            }

            if (location.hasAccuracy()) {
                cv.put("accuracy", location.getAccuracy());
            }

            if (location.hasAltitude()) {
                cv.put("altitude", location.getAltitude());
            }

            // insert returns the new row id or -1; an exception also leaves -1.
            result = db.insert(TRACK_TABLE_NAME, null, cv);
        } catch (Exception e) {
            Ln.e(e, "Error adding track");
        }

        return result;
    }

    @Override
    public long getTrackCount(Date from, Date to) {
        final StringBuilder builder = new StringBuilder("SELECT COUNT(*) FROM ");
        builder.append(TRACK_TABLE_NAME);
        // All tracks are counted unless both dates are given.
        if (from != null && to != null) {
            builder.append(" WHERE ");
            builder.append("time");
            builder.append(" BETWEEN ");
            builder.append(from.getTime());
            builder.append(" AND ");
            builder.append(to.getTime());
        }

        final SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        final Cursor c = db.rawQuery(builder.toString(), null);
        // COUNT(*) yields one row, so moveToFirst puts the cursor on it.
        c.moveToFirst();

        try {
            return c.getLong(0);
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception e) {
                    Ln.w(e, "Error closing cursor");
                }
            }
        }
    }

    @Override
    public Cursor getTracks(String[] columns, long lastId, Date from, Date to) {
        final SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();

        final StringBuilder builderWhereClause = new StringBuilder();
        // Pages through tracks: rows after lastId in id order, at most 10000 per call. Pass 0
        // first, then the largest id read from one page to get the next page.
        builderWhereClause.append("id");
        builderWhereClause.append(" > ");
        builderWhereClause.append(lastId);
        if (from != null && to != null) {
            builderWhereClause.append(" AND ");
            builderWhereClause.append("time");
            builderWhereClause.append(" BETWEEN ");
            builderWhereClause.append(from.getTime());
            builderWhereClause.append(" AND ");
            builderWhereClause.append(to.getTime());
        }

        // The cursor is returned open, and the caller must close it.
        return db.query(TRACK_TABLE_NAME, columns, builderWhereClause.toString(), null, null, null,
                "id", "10000");
    }

    ////////////////////////////////////////////////////////////////////////////////
    // ISearchService
    ////////////////////////////////////////////////////////////////////////////////

    @Override
    public long getOrInsertFile(String fileName) {
        // 0 stands for not found until a found or newly inserted id replaces it.
        long result = 0;
        final SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        final String[] columns = new String[] {
            "id"
        };
        final String[] whereArgs = new String[] {
            fileName
        };

        Cursor c = null;
        try {
            c = db.query(FILE_TABLE_NAME, columns, "name = ?", whereArgs,
                    null, null, null, null);
            if (c.moveToNext()) {
                result = c.getLong(0);
            }
        } catch (Exception e) {
            Ln.e(e, "Error inserting image");
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception e) {
                    Ln.w(e, "Error closing cursor");
                }
            }
        }

        // if no id was found, insert
        if (result == 0) {
            final ContentValues values = new ContentValues();
            values.put("name", fileName);
            // Returns the new row id, or -1 if the insert fails.
            result = db.insert(FILE_TABLE_NAME, null, values);
        }

        return result;
    }

    /**
     * Builds the path of a .bmp image in the import folder with the same
     * base name as the import file.
     * @param fileName String
     * @return String image path, or null if the name has no extension
     */
    private String getImagePathForFile(String fileName) {
        String result = null;
        // Example: "cams.csv" gives IMPORT_FOLDER/cams.bmp. The index > 0 check gives null for
        // names whose last dot is the first character, such as ".csv".
        final int index = fileName.lastIndexOf('.');
        if (index > 0) {
            fileName = fileName.substring(0, index) + ".bmp";
            final File f = new File(IMPORT_FOLDER, fileName);
            result = f.getPath();
        }

        return result;
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Helper
    ////////////////////////////////////////////////////////////////////////////////

    private void checkStorage() {
        // Runs off the calling thread and waits 2 seconds first, so construction is not slowed. An
        // interrupt only cuts the wait short.
        Thread storageThread = new Thread() {
            @Override
            public void run() {
                try {
                    sleep(2000);
                } catch (InterruptedException e) {
                    Ln.e(e, "Error sleeping");
                }

                int[] usage = getStorage();
                final NotificationManager nm = (NotificationManager) mContext
                        .getSystemService(Context.NOTIFICATION_SERVICE);

                // The warning is cleared while the database is under 10 MB and no bigger than free
                // space, e.g. 4 MB with 200 MB free. 12 MB, or 5 MB with 3 MB free, posts it
                // instead.
                if (usage[0] < 10 && usage[0] <= usage[1]) {
                    // removes old notification from notification bar
                    nm.cancel(R.string.high_db_usage_title);
                } else {
                    Notification notification = new StorageNotification(
                            mContext, usage[0], usage[1]);
                    // The same id is used as in cancel, so a new warning replaces an old one and
                    // cancel removes it.
                    nm.notify(R.string.high_db_usage_title, notification);
                    mEventTracker.trackEvent("notification", "storage",
                            "storage", 0L);
                }
            }
        };
        storageThread.start();
    }

    /**
     * @return int[] with db size and available storage in MB
     */
    @Override
    public int[] getStorage() {
        final File db = getDatabasePath("myspeed.db");
        // File.length gives 0 for a missing database file.
        final long dbLength = db.length();
        // 1048576 bytes is one MiB, and integer division truncates, so 1.9 MiB counts as 1.
        final int dbMB = (int) (dbLength / 1048576L);

        StatFs stat;
        try {
            // StatFs on the database path can throw IllegalArgumentException; in that case the
            // data directory's file system is measured instead.
            stat = //
                    new StatFs(db.getPath());
        } catch (IllegalArgumentException e) {
            // fall back to the default data directory
            final String dir = Environment.getDataDirectory().toString();
            stat = new StatFs(dir);
        }
        final long blockCount = stat.getAvailableBlocks();
        final long blockSize = stat.getBlockSize();
        // Free space is available blocks times block size, computed in long so the product does
        // not overflow before dividing to MiB.
        final long storageLong = blockCount * blockSize;
        final int storageMB = (int) (storageLong / 1048576L);

        Ln.i("db=%d(%d) available=%d(%d)", dbMB, dbLength, storageMB,
                storageLong);

        return new int[] {
                dbMB, storageMB
        };
    }

    /**
     * @return File import.xml in import folder
     */
    private File getImportFile() {
        return new File(IMPORT_FOLDER, IMPORT_XML_FILE);
    }

    /**
     * @return HashMap<String, ImportFileType>
     */
    private HashMap<String, ImportFileType> getImportFileTypes() {
        HashMap<String, ImportFileType> result = new HashMap<String, ImportFileType>();

        File imFile = getImportFile();
        // With no import.xml the map stays empty. A parse error keeps the entries read before it.
        if (imFile.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(imFile);
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(fis, null);
                getImportFileTypes(result, parser);
            } catch (Exception e) {
                Ln.e(e, "Error reading from %s", imFile);
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        Ln.w(e, "Error closing input");
                    }
                }
            }

        }

        return result;
    }

    /**
     * @param filetypes
     *            HashMap<String, ImportFileType>
     * @param parser
     *            XmlPullParser
     * @throws XmlPullParserException
     * @throws IOException
     */
    private void getImportFileTypes(HashMap<String, ImportFileType> filetypes,
            XmlPullParser parser) throws XmlPullParserException, IOException {
        String fileName;
        String type;
        String speed;

        // Every file start tag counts, at any depth. A missing attribute comes back as null, and a
        // repeated name keeps the later entry.
        for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser
                .next()) {
            if (eventType == XmlPullParser.START_TAG) {
                if (TAG_FILE.equals(parser.getName())) {
                    fileName = parser.getAttributeValue(null, ATTR_NAME);
                    type = parser.getAttributeValue(null, ATTR_TYPE);
                    speed = parser.getAttributeValue(null, ATTR_SPEED);
                    filetypes.put(fileName, new ImportFileType(type, speed));
                }
            }
        }
    }

    /**
     * @param file
     *            File
     * @return file name if it is no directory and has none of the excluded
     *         extensions, else null
     */
    private String isPossibleImportFile(File file) {
        // Directories and files ending in .map, .xml, .bmp, .png or .json, in any letter case, are
        // not import files. So "Cams.XML" gives null and "cams.csv" gives "cams.csv".
        String result = file.getName();
        boolean found = file.isDirectory();
        found |= result.toLowerCase().endsWith(".map");
        found |= result.toLowerCase().endsWith(".xml");
        found |= result.toLowerCase().endsWith(".bmp");
        found |= result.toLowerCase().endsWith(".png");
        found |= result.toLowerCase().endsWith(".json");

        if (found) {
            result = null;
        }

        return result;
    }

    ///////////////////////////////////////
    // Search Suggestions
    ///////////////////////////////////////

    @Override
    public long addOrUpdateRoutingSuggestion(final String text, final boolean myLocation) {
        long result = -1;

        final SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        final String[] projection = new String[] {
            "_id"
        };

        // the "my location" suggestion is always stored with id 0
        String selection;
        String[] selArgs;
        // The my-location entry always has id 0, so it is found by id whatever its text.
        if (myLocation) {
            selection = "_id = 0";
            selArgs = null;
        } else {
            // LIKE with no wildcard matches ignoring ASCII case in SQLite, so "Berlin" and
            // "berlin" share one row. Any % or _ in text still acts as a wildcard.
            selection = "text LIKE ?";
            selArgs = new String[] {
                text
            };
        }

        Cursor c = null;
        try {
            c = db.query(ROUTE_SUGGESTIONS_TABLE_NAME, projection, selection,
                    selArgs, null, null, null, null);
            if (c.moveToNext()) {
                result = c.getLong(0);
            }
        } catch (Exception e) {
            Ln.e(e, "Error querying route");
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception e) {
                    Ln.w(e, "Error closing cursor");
                }
            }
        }

        // -1 means not found. Unlike the camera and file lookups, a stored id of 0 counts as found
        // here, which the my-location row needs.
        if (result == -1) {
            // add new
            final ContentValues values = new ContentValues();
            if (myLocation) {
                // An explicit _id of 0 creates the my-location row.
                values.put("_id", 0);
            }
            values.put("text", text);
            values.put("last_used", System
                    .currentTimeMillis());
            result = db.insert(ROUTE_SUGGESTIONS_TABLE_NAME, null, values);
        } else {
            // update existing
            final ContentValues values = new ContentValues();
            values.put("last_used", System
                    .currentTimeMillis());
            final String whereClause = "_id = "
                    + result;
            // An existing suggestion keeps its text and only gets a new last_used time.
            db.update(ROUTE_SUGGESTIONS_TABLE_NAME, values, whereClause, null);
        }

        return result;
    }

    @Override
    public Cursor getRoutingSuggestions(String query) {
        final SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        final String[] columns = new String[] {"_id",
                "text"};
        String whereClause;
        String[] selectionArgs;
        if (TextUtils.isEmpty(query)) {
            whereClause = null;
            selectionArgs = null;
        } else {
            whereClause = "text LIKE ?";
            // Prefix match: "ber" becomes "ber%". An empty or null query lists every suggestion.
            selectionArgs = new String[] { query + "%" };
        }
        // Most recently used first. The cursor is returned open for the caller to close.
        final String sort = "last_used DESC";

        return db.query(ROUTE_SUGGESTIONS_TABLE_NAME, columns, whereClause,
                selectionArgs, null, null, sort);
    }
}
