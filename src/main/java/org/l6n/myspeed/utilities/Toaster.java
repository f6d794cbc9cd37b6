/*
 * Shows long toasts through the Application context, posting each one to the main looper so
 * callers on any thread can use it. The resource form formats the string first and then goes the
 * same way.
 */
package org.l6n.myspeed.utilities;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.google.inject.Inject;

public class Toaster implements IToaster {

    private final Application mContext;
    /**
     * Bound to the main looper, so toasts appear on the UI thread whichever thread called.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Inject
    public Toaster(Application pContext) {
        mContext = pContext;
    }

    @Override
    public void toast(final String pMessage) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, pMessage, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void toast(int pResId, Object... pArgs) {
        // Formatting happens on the caller's thread; only the display is posted.
        toast(mContext.getString(pResId, pArgs));
    }
}
