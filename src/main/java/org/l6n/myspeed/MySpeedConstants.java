/*
 * Holds app-wide constants. The Locale.US format keeps file names in Latin digits on any device,
 * and the shared SimpleDateFormat must not be used by two threads at once.
 */
package org.l6n.myspeed;

import android.os.Environment;

import java.text.SimpleDateFormat;
import java.util.Locale;

public interface MySpeedConstants {

    /** The app's folder on external storage: camera files to import, and export/ for tracks. */
    String BASE_SD_FOLDER = Environment.getExternalStorageDirectory() + "/myspeed/";

    /** Names trace files by the time they start. */
    SimpleDateFormat TRACE_FORMAT = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US);
}
