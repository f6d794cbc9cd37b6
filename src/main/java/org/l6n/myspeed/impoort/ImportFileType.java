/*
 * Plain holder of an import file's camera type, speed text and image path. parseName derives the
 * type and speed from a file name.
 */
package org.l6n.myspeed.impoort;

import android.content.res.Resources;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.l6n.myspeed.R;

/**
 * The camera type and speed of an import file, and the path of its image.
 */
public class ImportFileType {

    public String type;
    public String speed;
    public String image;

    public ImportFileType(String pType, String pSpeed) {
        type = pType;
        speed = pSpeed;
    }

    /** The first type of R.array.import_types that the name holds (else the first type), and its first number as the speed. */
    public static ImportFileType parseName(Resources pResources, String pName) {
        // Lowercased with Locale.US, so the result does not depend on the device language.
        final String name = pName.toLowerCase(Locale.US);
        final String[] types = pResources.getStringArray(R.array.import_types);
        String type = types[0];
        for (String t : types) {
            if (name.contains(t)) {
                type = t;
                break;
            }
        }
        // A name holding 30 and then 50 gives speed "30"; a name with no digits gives null.
        final Matcher number = Pattern.compile("\\d+").matcher(name);
        return new ImportFileType(type, number.find() ? number.group() : null);
    }
}
