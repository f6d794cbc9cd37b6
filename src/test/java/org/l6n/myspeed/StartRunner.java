/*
 * Walks the start-up path a new user sees. It launches OsmActivity, then whatever activity each
 * screen starts next, until a screen starts none. For every screen it prints the name and whether
 * the screen is finishing. If an alert dialog is showing, it prints the title and message, saves
 * the dialog and presses the positive button. Otherwise it prints the visible menu items, speed
 * text and zoom and saves the whole window. Native graphics mode gives the saved PNGs real pixels.
 */
package org.l6n.myspeed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the program as a new user would, on Robolectric: prints each screen and saves it as
 * target/screen-N.png. Run only by name (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner {

    /**
     * Counts the saved images, so the first file is screen-1.png.
     */
    private int mScreen;

    @Test
    public void start() throws Exception {
        Intent next = launch(OsmActivity.class, new Intent(Intent.ACTION_MAIN));
        while (next != null) {
            // The next intent names its target by class name; the loop ends only when a screen
            // starts no activity.
            next = launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        }
    }

    private Intent launch(Class<? extends Activity> pClass, Intent pIntent) throws Exception {
        final ActivityController<? extends Activity> controller = Robolectric.buildActivity(pClass, pIntent).create();
        final Activity activity = controller.get();
        // Only the map screen has mMapView; its tile downloads are switched off before start.
        if (activity instanceof OsmActivity) {
            ((OsmActivity) activity).mMapView.setUseDataConnection(false);
        }
        controller.start().resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + pClass.getSimpleName() + (activity.isFinishing() ? " (finishing)" : ""));
        // The latest dialog may belong to an earlier screen, so it counts only while it is
        // showing.
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println(shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
            save(dialog.getWindow().getDecorView());
            // Pressing the positive button is what lets a dialog screen start the next one; idling
            // runs the work the click posts.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        } else if (!activity.isFinishing()) {
            // A PopupMenu supplies an empty Menu so that the activity's own option callbacks can
            // fill it without an action bar.
            final Menu menu = new PopupMenu(activity, null).getMenu();
            activity.onCreateOptionsMenu(menu);
            activity.onPrepareOptionsMenu(menu);
            for (int i = 0; i < menu.size(); i++) {
                if (menu.getItem(i).isVisible()) {
                    System.out.println("menu: " + menu.getItem(i).getTitle());
                }
            }
            // Screens that show no dialog and stay open are cast to IMapActivity, so this path
            // expects every such screen to be a map screen.
            System.out.println("speed: " + ((TextView) activity.findViewById(R.id.speed)).getText()
                    + ", zoom: " + ((IMapActivity) activity).getMap().getZoomLevel());
            save(activity.getWindow().getDecorView());
        }
        // This is read before pause, so any start made during pause, stop or destroy is not
        // followed.
        final Intent next = shadowOf(activity).getNextStartedActivity();
        controller.pause().stop().destroy();
        return next;
    }

    private void save(View pView) throws Exception {
        // The bitmap takes the laid-out view's size; a view with width or height 0 makes
        // createBitmap throw.
        final Bitmap bitmap = Bitmap.createBitmap(pView.getWidth(), pView.getHeight(), Bitmap.Config.ARGB_8888);
        pView.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must already exist.
        final String name = "target/screen-" + (++mScreen) + ".png";
        try (FileOutputStream out = new FileOutputStream(name)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + name);
    }
}
