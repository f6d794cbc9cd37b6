package org.l6n.myspeed.impoort;

import android.app.Activity;

// PLACEHOLDER: to be written
public class ImportActivity extends Activity {
}
