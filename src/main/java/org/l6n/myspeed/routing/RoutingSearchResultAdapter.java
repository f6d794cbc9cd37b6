/*
 * Maps each result's "text" and "distance" entries onto the two lines of the platform two-line
 * list item; the caller builds the maps with those keys.
 */
package org.l6n.myspeed.routing;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.HashMap;
import java.util.List;

/**
 * Lists geocoding results: the address text above its distance.
 */
public class RoutingSearchResultAdapter extends SimpleAdapter {

    public RoutingSearchResultAdapter(Context pContext, List<HashMap<String, Object>> pResults) {
        super(pContext, pResults, android.R.layout.simple_list_item_2,
                new String[] {"text", "distance"}, new int[] {android.R.id.text1, android.R.id.text2});
    }
}
