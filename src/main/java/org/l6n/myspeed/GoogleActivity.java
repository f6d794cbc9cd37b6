package org.l6n.myspeed;

import android.content.Context;

// PLACEHOLDER: to be written
public class GoogleActivity extends OsmActivity {

    public static boolean IsMyView(Context pContext, String pTileSource) {
        return false;
    }
}
