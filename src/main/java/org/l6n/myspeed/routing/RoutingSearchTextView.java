/*
 * An AutoCompleteTextView that starts suggesting after one typed character. Suggestions appear
 * only after setDataService installs a cursor adapter. That adapter's filter queries the data
 * service, and a chosen row fills the box with its text column.
 */
package org.l6n.myspeed.routing;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;
import android.widget.FilterQueryProvider;
import android.widget.SimpleCursorAdapter;

import org.l6n.myspeed.data.IDataService;

/**
 * The destination box: completes the typed text from the stored routing suggestions.
 */
public class RoutingSearchTextView extends AutoCompleteTextView {

    public RoutingSearchTextView(Context pContext, AttributeSet pAttrs) {
        super(pContext, pAttrs);
        setThreshold(1);
    }

    public void setDataService(final IDataService pDataService) {
        // Starts with no cursor; each filter run supplies a new one from runQuery.
        final SimpleCursorAdapter adapter = new SimpleCursorAdapter(getContext(),
                android.R.layout.simple_dropdown_item_1line, null, new String[] {"text"},
                new int[] {android.R.id.text1}, 0);
        adapter.setFilterQueryProvider(new FilterQueryProvider() {

            @Override
            public Cursor runQuery(CharSequence pConstraint) {
                // A null constraint is passed on as null for getRoutingSuggestions to handle.
                return pDataService.getRoutingSuggestions(
                        pConstraint == null ? null : pConstraint.toString());
            }
        });
        adapter.setCursorToStringConverter(new SimpleCursorAdapter.CursorToStringConverter() {

            @Override
            public CharSequence convertToString(Cursor pCursor) {
                // Picking a suggestion puts this text into the box.
                return pCursor.getString(pCursor.getColumnIndexOrThrow("text"));
            }
        });
        setAdapter(adapter);
    }
}
