/*
 * Holds one camera's position and the id of the file it came from; its type and speed are not
 * stored per camera but read from its file type on each call.
 */
package org.l6n.myspeed;

import org.l6n.myspeed.impoort.ImportFileType;

/**
 * A speed camera read from an import file, with the type and speed of its file.
 */
public class Camera {

    public final double latitude;
    public final double longitude;
    public final long fileId;
    private final ImportFileType mFileType;

    public Camera(double pLatitude, double pLongitude, long pFileId, ImportFileType pFileType) {
        latitude = pLatitude;
        longitude = pLongitude;
        fileId = pFileId;
        mFileType = pFileType;
    }

    public String getType() {
        return mFileType.type;
    }

    public String getSpeed() {
        return mFileType.speed;
    }
}
