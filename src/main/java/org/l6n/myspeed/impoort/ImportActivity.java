/*
 * A list screen built from the data service's import files. Row 0 imports every file on a
 * background thread, row 1 deletes all cameras and toasts the count, and each later row opens a
 * dialog to pick that file's camera type. Picking a type stores it with the file's existing speed
 * and rebuilds the list.
 */
package org.l6n.myspeed.impoort;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

import org.l6n.myspeed.R;
import org.l6n.myspeed.data.IDataService;
import org.l6n.myspeed.utilities.IToaster;

import roboguice.activity.RoboActivity;

/**
 * Rows: import all, delete all cameras, then the import files with type and speed (a tap sets the type).
 */
public class ImportActivity extends RoboActivity implements OnItemClickListener,
        DialogInterface.OnClickListener {

    @Inject
    private IDataService mDataService;

    @Inject
    private IToaster mToaster;

    private ListView mList;

    private TreeMap<String, ImportFileType> mFiles;

    /**
     * Keys of mFiles in TreeMap order, so list row n (n >= 2) is mNames.get(n - 2).
     */
    private List<String> mNames;

    /**
     * The file whose row was tapped; onClick reads it when the type dialog answers.
     */
    private String mName;

    // importFile sends each file's count as arg1
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message pMessage) {
            // Runs on the main looper, so the toast is shown from there while the imports run on a
            // background thread.
            mToaster.toast(R.string.import_finished, pMessage.arg1);
        }
    };

    @Override
    protected void onCreate(Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);
        setContentView(mList = new ListView(this));
        mList.setOnItemClickListener(this);
        refresh();
    }

    private void refresh() {
        mFiles = mDataService.getImportFiles();
        mNames = new ArrayList<String>(mFiles.keySet());
        final List<String> rows = new ArrayList<String>();
        rows.add(getString(R.string.import_all));
        rows.add(getString(R.string.delete_cameras));
        for (String name : mNames) {
            final ImportFileType type = mFiles.get(name);
            // A file with speed 50 shows its type followed by " 50"; a null speed adds nothing.
            rows.add(name + "\n" + type.type + (type.speed == null ? "" : " " + type.speed));
        }
        mList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
    }

    @Override
    public void onItemClick(AdapterView<?> pParent, View pView, int pPosition, long pId) {
        if (pPosition == 0) {
            new Thread() {
                @Override
                public void run() {
                    // Imports the names taken at the last refresh, one after another on this
                    // thread.
                    for (String name : mNames) {
                        mDataService.importFile(name, false, mHandler);
                    }
                }
            }.start();
        } else if (pPosition == 1) {
            mToaster.toast(R.string.cameras_deleted, mDataService.deleteAllCameras());
        } else {
            mName = mNames.get(pPosition - 2);
            new AlertDialog.Builder(this).setTitle(mName).setItems(R.array.import_types, this).show();
        }
    }

    @Override
    public void onClick(DialogInterface pDialog, int pWhich) {
        // pWhich indexes the same R.array.import_types the dialog listed, so the chosen text
        // becomes the type.
        mDataService.updateImportFiles(Collections.singletonMap(mName, new ImportFileType(
                getResources().getStringArray(R.array.import_types)[pWhich], mFiles.get(mName).speed)));
        refresh();
    }
}
