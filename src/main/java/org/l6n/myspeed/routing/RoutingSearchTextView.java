package org.l6n.myspeed.routing;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import org.l6n.myspeed.data.IDataService;

// PLACEHOLDER: to be written
public class RoutingSearchTextView extends AutoCompleteTextView {

    public RoutingSearchTextView(Context pContext, AttributeSet pAttrs) {
        super(pContext, pAttrs);
    }

    public void setDataService(IDataService pDataService) {
    }
}
