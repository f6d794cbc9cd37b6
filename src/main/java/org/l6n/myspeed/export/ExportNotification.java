/*
 * A status-bar notification with the download icon and a fixed title. The passed message serves as
 * both ticker and body, and the notification is stamped with the time it was built.
 */
package org.l6n.myspeed.export;

import android.app.Notification;
import android.content.Context;

import org.l6n.myspeed.R;

/**
 * Tells how the track export goes.
 */
public class ExportNotification extends Notification {

    public ExportNotification(Context pContext, String pMessage) {
        icon = android.R.drawable.stat_sys_download;
        when = System.currentTimeMillis();
        tickerText = pMessage;
        extras.putCharSequence(EXTRA_TITLE, pContext.getString(R.string.export_notification_title));
        extras.putCharSequence(EXTRA_TEXT, pMessage);
    }
}
