/*
 * One output format for track export. ExportThread calls writeHeader once, writeTrackPoint per
 * row, then writeFooter, and uses getExtension in the file name; getName labels the export button.
 */
package org.l6n.myspeed.export;

import java.io.IOException;
import java.io.Writer;

/**
 * One export format for the tracks.
 */
public interface IExporter {

    String getName();

    String getExtension();

    void writeHeader(Writer pWriter) throws IOException;

    /** pAltitude is null when the track has none. */
    void writeTrackPoint(Writer pWriter, long pTime, double pLatitude, double pLongitude,
            Double pAltitude) throws IOException;

    void writeFooter(Writer pWriter) throws IOException;
}
