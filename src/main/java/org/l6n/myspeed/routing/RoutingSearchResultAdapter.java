package org.l6n.myspeed.routing;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.HashMap;
import java.util.List;

// PLACEHOLDER: to be written
public class RoutingSearchResultAdapter extends SimpleAdapter {

    public RoutingSearchResultAdapter(Context pContext, List<HashMap<String, Object>> pResults) {
        super(pContext, pResults, android.R.layout.simple_list_item_2, new String[0], new int[0]);
    }
}
