package org.l6n.myspeed.export;

import android.app.Activity;

// PLACEHOLDER: to be written
public class ExportActivity extends Activity {
}
