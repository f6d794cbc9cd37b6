package org.l6n.myspeed.impoort;

import android.content.res.Resources;

// PLACEHOLDER: to be written
public class ImportFileType {

    public String type;
    public String speed;
    public String image;

    public ImportFileType(String pType, String pSpeed) {
        type = pType;
        speed = pSpeed;
    }

    public static ImportFileType parseName(Resources pResources, String pName) {
        return new ImportFileType(null, null);
    }
}
