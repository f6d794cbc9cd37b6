/*
 * Writes GPX text by plain string concatenation: a fixed header that opens one track and segment,
 * one trkpt element per point, and a footer that closes them. Times are formatted in UTC with a
 * trailing Z.
 */
package org.l6n.myspeed.export;

import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * GPX 1.1: one trk with one trkseg, a trkpt per track.
 */
public class GpxExporter implements IExporter {

    private final SimpleDateFormat mTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);

    {
        // Instance initializer; without UTC, the Z suffix would be written after local times.
        mTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public String getName() {
        return "GPX";
    }

    @Override
    public String getExtension() {
        return "gpx";
    }

    @Override
    public void writeHeader(Writer pWriter) throws IOException {
        pWriter.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<gpx version=\"1.1\" creator=\"MySpeed\""
                + " xmlns=\"http://www.topografix.com/GPX/1/1\">\n<trk><trkseg>\n");
    }

    @Override
    public void writeTrackPoint(Writer pWriter, long pTime, double pLatitude, double pLongitude,
            Double pAltitude) throws IOException {
        pWriter.write("<trkpt lat=\"" + pLatitude + "\" lon=\"" + pLongitude + "\">"
                + (pAltitude == null ? "" : "<ele>" + pAltitude + "</ele>")
                + "<time>" + mTimeFormat.format(pTime) + "</time></trkpt>\n");
    }

    @Override
    public void writeFooter(Writer pWriter) throws IOException {
        pWriter.write("</trkseg></trk>\n</gpx>\n");
    }
}
