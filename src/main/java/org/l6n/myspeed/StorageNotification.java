/*
 * Builds a status-bar warning whose ticker and title share one string and whose text formats the
 * two passed values for database size and free space.
 */
package org.l6n.myspeed;

import android.app.Notification;
import android.content.Context;

/**
 * Warns that the database is large or the storage nearly full.
 */
public class StorageNotification extends Notification {

    public StorageNotification(Context pContext, int pDbMB, int pFreeMB) {
        icon = android.R.drawable.stat_sys_warning;
        when = System.currentTimeMillis();
        tickerText = pContext.getString(R.string.high_db_usage_title);
        extras.putCharSequence(EXTRA_TITLE, tickerText);
        extras.putCharSequence(EXTRA_TEXT, pContext.getString(R.string.high_db_usage_text, pDbMB, pFreeMB));
    }
}
