/*
 * Tests moving data in and out. It exports stored tracks as GPX files and limits export and delete
 * to a date range. It refuses a second export while one runs and imports camera lists from files
 * in BASE_SD_FOLDER. Tracks are added straight through IDataService, and results are read from the
 * toasts, the export folder and the cameras table. Exports and imports report back asynchronously,
 * so each test waits for the n-th toast with awaitToast before reading files or tables.
 */
package org.l6n.myspeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.location.Location;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Semaphore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.l6n.myspeed.data.DatabaseHelper;
import org.l6n.myspeed.data.IDataService;
import org.l6n.myspeed.export.ExportActivity;
import org.l6n.myspeed.export.GpxExporter;
import org.l6n.myspeed.impoort.ImportActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import roboguice.RoboGuice;

@RunWith(RobolectricTestRunner.class)
public class TransferTest implements MySpeedConstants {

    /**
     * The export folder sits inside the base folder, so setUp's clearing of the parent also
     * removes earlier import files.
     */
    private static final File EXPORT = new File(BASE_SD_FOLDER + "export/");

    private IDataService mData;

    @Before
    public void setUp() {
        mData = RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(IDataService.class);
        // the folder is named once per JVM, so it outlives the test
        EXPORT.mkdirs();
        // Clearing both folders leaves exported() only this test's file and the import list only
        // this test's names.
        for (File folder : new File[] {EXPORT, EXPORT.getParentFile()}) {
            for (File f : folder.listFiles()) {
                f.delete();
            }
        }
    }

    private void track(long pTime, double pLatitude, Double pAltitude) {
        final Location l = new Location("gps");
        l.setTime(pTime);
        l.setLatitude(pLatitude);
        l.setLongitude(13.4);
        // Without an altitude the GPX point is written without <ele>, as the first test expects.
        if (pAltitude != null) {
            l.setAltitude(pAltitude);
        }
        mData.addTrack(l);
    }

    /** Waits (10 s at most) for the n-th toast; returns its text. */
    private static String awaitToast(int pN) throws InterruptedException {
        // 200 rounds of 50 ms make up the 10 s. Each round idles the main looper, where Toaster
        // posts its toasts.
        for (int i = 0; i < 200 && ShadowToast.shownToastCount() < pN; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The count must be exact, so an extra toast fails as well as a missing one.
        assertEquals(pN, ShadowToast.shownToastCount());
        return ShadowToast.getTextOfLatestToast();
    }

    private static String exported() throws Exception {
        // Takes the first file listed, so it relies on only one export being present.
        return new String(Files.readAllBytes(EXPORT.listFiles()[0].toPath()));
    }

    @Test
    public void exportWritesTheTracksAsGpx() throws Exception {
        // Two fixes one second apart; only the first has an altitude, 34.
        track(1714557600000L, 52.5, 34.0);
        track(1714557601000L, 52.6, null);
        Robolectric.buildActivity(ExportActivity.class).setup().get().findViewById(R.id.export).performClick();
        assertTrue(awaitToast(1).startsWith("2 tracks exported"));
        final String gpx = exported();
        assertTrue(gpx, gpx.contains("<trkpt lat=\"52.5\" lon=\"13.4\"><ele>34.0</ele><time>2024-05-01T10:00:00Z"
                + "</time></trkpt>\n<trkpt lat=\"52.6\" lon=\"13.4\"><time>2024-05-01T10:00:01Z</time></trkpt>\n</trkseg>"));
    }

    @Test
    public void rangeLimitsCountExportAndDeleteAndOneExportRuns() throws Exception {
        for (int day = 1; day <= 5; day += 2) {
            // Adds one track on each of days 1, 3 and 5 after the base time, at 86,400,000 ms per
            // day, with the latitude equal to the day.
            track(1714478400000L + day * 86400000L, day, null);
        }
        final ExportActivity activity = Robolectric.buildActivity(ExportActivity.class).setup().get();
        final EditText from = activity.findViewById(R.id.export_from);
        final EditText to = activity.findViewById(R.id.export_to);
        final Button export = activity.findViewById(R.id.export);
        // Month 13 is refused as a bad date.
        from.setText("2024-13-02");
        export.performClick();
        assertEquals(activity.getString(R.string.export_bad_date), from.getError().toString());
        // A start date without an end date asks for both dates.
        from.setText("2024-05-02");
        export.performClick();
        assertEquals(activity.getString(R.string.export_both_dates), to.getError().toString());
        to.setText("2024-05-03");
        export.performClick();
        // Only the day-3 track, at latitude 3, falls inside the range.
        assertEquals("1 tracks", ((Button) activity.findViewById(R.id.export_count)).getText().toString());
        awaitToast(1);
        final String gpx = exported();
        // Two pieces after the split means exactly one <trkpt>.
        assertTrue(gpx, gpx.contains("lat=\"3.0\"") && gpx.split("<trkpt").length == 2);
        activity.findViewById(R.id.delete).performClick();
        // Delete uses the same range and removes that single track, leaving days 1 and 5.
        assertEquals("1 tracks deleted", awaitToast(2));

        // With no permits, the first exporter blocks in getExtension until release, which keeps
        // its export running.
        final Semaphore gate = new Semaphore(0);
        mData.exportTracks(new GpxExporter() {
            @Override
            public String getExtension() {
                gate.acquireUninterruptibly();
                return "gpx";
            }
        }, null, null);
        // Started while the first export is blocked, this one is refused with the in-progress
        // toast.
        mData.exportTracks(new GpxExporter(), null, null);
        assertEquals(activity.getString(R.string.export_in_progress), awaitToast(3));
        gate.release();
        // After release, the blocked export finishes with the two remaining tracks.
        assertTrue(awaitToast(4).startsWith("2 tracks exported"));
    }

    private static ListView importList(String pText, String... pNames) throws Exception {
        for (String name : pNames) {
            // Every name gets the same text; the file name carries the type and speed.
            Files.write(new File(BASE_SD_FOLDER, name).toPath(), pText.getBytes());
        }
        final ViewGroup content = Robolectric.buildActivity(ImportActivity.class).setup().get()
                .findViewById(android.R.id.content);
        // The list is the first child of the activity's content view.
        return (ListView) content.getChildAt(0);
    }

    @Test
    public void importStoresCamerasWithTilesOnceEach() throws Exception {
        // The first line names its camera, and the second gives only longitude and latitude; both
        // take type fixed and speed 50 from the file name.
        final ListView list = importList("13.4,52.5,A\n2.35,48.85\n", "fixed_50.csv");
        final DatabaseHelper db = RoboGuice.getInjector(list.getContext()).getInstance(DatabaseHelper.class);
        // Importing the same file twice must not double the rows.
        for (int i = 1; i <= 2; i++) {
            list.performItemClick(null, 0, 0);
            assertEquals("2 cameras imported", awaitToast(i));
            final Cursor c = db.getReadableDatabase().rawQuery("SELECT latitude||' '||longitude||' '||type"
                    + "||' '||speed||' '||x14||' '||y14 FROM cameras ORDER BY id", null);
            assertEquals(2, c.getCount());
            c.moveToFirst();
            // x14 and y14 match TileHelper at zoom 14: longitude 13.4 gives floor(193.4 / 360 ×
            // 16384) = 8801, and latitude 52.5 gives 5374.
            assertEquals("52.5 13.4 fixed 50 8801 5374", c.getString(0));
            c.moveToLast();
            // Longitude 2.35 gives floor(182.35 / 360 × 16384) = 8298.
            assertEquals("48.85 2.35 fixed 50 8298 5637", c.getString(0));
            c.close();
        }
    }

    @Test
    public void importListSkipsOtherFilesAndStoredTypeWins() throws Exception {
        final ListView list = importList("", "a.xml", "b.BMP", "c.png", "d.map", "e.json", "mobile_30.txt");
        // Only three of the six names are offered.
        assertEquals(3, list.getCount());
        // Each row shows the file name, then the type and speed taken from it.
        assertEquals("mobile_30.txt\nmobile 30", list.getItemAtPosition(2));
        list.performItemClick(null, 2, 0);
        // Choosing the third type in the dialog stores redlight for the file, and that stored type
        // then wins over mobile from the name.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals("mobile_30.txt\nredlight 30", list.getItemAtPosition(2));
        assertEquals("redlight", mData.getImportFiles().get("mobile_30.txt").type);
    }
}
