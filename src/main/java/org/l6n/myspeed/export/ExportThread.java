/*
 * Runnable that writes the selected tracks to a new file named from the current time plus the
 * exporter's extension. It writes the header, then reads the track rows page by page, hands each
 * row to the exporter and reports the running count after each page. It then writes the footer,
 * and reports success or failure.
 */
package org.l6n.myspeed.export;

import android.content.Context;
import android.database.Cursor;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.Date;

import org.l6n.myspeed.MySpeedConstants;
import org.l6n.myspeed.R;
import org.l6n.myspeed.data.IDataService;

import roboguice.util.Ln;

/**
 * Writes the tracks of the range into one file in the folder, 10000 tracks a page.
 */
public class ExportThread implements Runnable {

    /**
     * Order matters: the loop reads columns by index, 0 to 4, as id, time, latitude, longitude and
     * altitude.
     */
    private static final String[] COLUMNS = {"id", "time", "latitude", "longitude", "altitude"};

    private final Context mContext;
    private final IDataService mDataService;
    private final File mFolder;
    private final IExporter mExporter;
    private final Date mFrom;
    private final Date mTo;

    public ExportThread(Context pContext, IDataService pDataService, File pFolder, IExporter pExporter,
            Date pFrom, Date pTo) {
        mContext = pContext;
        mDataService = pDataService;
        mFolder = pFolder;
        mExporter = pExporter;
        mFrom = pFrom;
        mTo = pTo;
    }

    @Override
    public void run() {
        final File file = new File(mFolder, MySpeedConstants.TRACE_FORMAT.format(System.currentTimeMillis())
                + "." + mExporter.getExtension());
        try {
            int count = 0;
            int rows;
            long lastId = 0;
            try (Writer writer = new FileWriter(file)) {
                mExporter.writeHeader(writer);
                do {
                    final Cursor c = mDataService.getTracks(COLUMNS, lastId, mFrom, mTo);
                    rows = c.getCount();
                    while (c.moveToNext()) {
                        // Passed to the next getTracks call as the last id read.
                        lastId = c.getLong(0);
                        mExporter.writeTrackPoint(writer, c.getLong(1), c.getDouble(2), c.getDouble(3),
                                c.isNull(4) ? null : c.getDouble(4));
                    }
                    c.close();
                    count += rows;
                    // Type 2 updates only the notification; the final reports use type 3, which
                    // also shows a toast.
                    mDataService.alert(2, mContext.getString(R.string.export_count, count));
                } while (rows == 10000);
                mExporter.writeFooter(writer);
            }
            mDataService.alert(3, mContext.getString(R.string.export_finished, count, file.getPath()));
        } catch (Exception e) {
            Ln.e(e, "Error exporting to %s", file);
            mDataService.alert(3, mContext.getString(R.string.export_error, e.getMessage()));
        }
    }
}
