/*
 * The data layer shared by the screens and worker threads. It covers camera import and deletion,
 * and recorded track points with date-range counting, paging, export and deletion. It also covers
 * the file table, storage figures and the routing suggestions that feed the destination box.
 */
package org.l6n.myspeed.data;

import android.database.Cursor;
import android.location.Location;
import android.os.Handler;

import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import org.l6n.myspeed.Camera;
import org.l6n.myspeed.export.IExporter;
import org.l6n.myspeed.impoort.ImportFileType;

/**
 * Cameras, tracks, import files and routing suggestions.
 */
public interface IDataService {

    boolean isEmpty();

    /** pType is a bit set: 1 toasts, 2 shows the export notification. */
    void alert(int pType, int pId);

    void alert(int pType, String pMessage);

    /**
     * The Handler receives one message per file; ImportActivity reads arg1 of that message as a
     * count.
     */
    int importFile(String pFileName, boolean pFirstAsName, Handler pHandler);

    TreeMap<String, ImportFileType> getImportFiles();

    void updateImportFiles(Map<String, ImportFileType> pMap);

    int deleteAllCameras();

    long updateOrInsertCamera(Camera pCamera);

    void finishImport();

    void exportTracks(IExporter pExporter, Date pFrom, Date pTo);

    boolean exportFolderExists();

    Thread deleteTrack(Date pFrom, Date pTo);

    long addTrack(Location pLocation);

    long getTrackCount(Date pFrom, Date pTo);

    /**
     * ExportThread passes the id of the last row it read as pLastId, and keeps asking while a full
     * page of 10000 rows comes back.
     */
    Cursor getTracks(String[] pColumns, long pLastId, Date pFrom, Date pTo);

    long getOrInsertFile(String pFileName);

    int[] getStorage();

    long addOrUpdateRoutingSuggestion(String pText, boolean pMyLocation);

    Cursor getRoutingSuggestions(String pQuery);
}
