/*
 * A form with from and to date fields and export, delete and count buttons. readRange parses both
 * fields and refuses bad or half-filled input by setting an error on the field; otherwise it
 * refreshes the count button. onClick runs readRange again and acts only on a valid range. Two
 * empty fields give two nulls, which are passed on as no range.
 */
package org.l6n.myspeed.export;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.inject.Inject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.l6n.myspeed.R;
import org.l6n.myspeed.data.IDataService;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

/**
 * Exports or deletes the tracks of an optional date range; shows the range's track count.
 */
public class ExportActivity extends RoboActivity {

    private final IExporter mExporter = new GpxExporter();

    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    @Inject
    private IDataService mDataService;

    @InjectView(R.id.export_count)
    private Button mCount;

    @Override
    protected void onCreate(Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);
        setContentView(R.layout.export);
        // Strict parsing, so a month of 13 or a day of 32 is refused instead of rolling over.
        mDateFormat.setLenient(false);
        ((Button) findViewById(R.id.export)).setText(getString(R.string.export, mExporter.getName()));
        // Called here once so the first count shows before any click.
        readRange();
    }

    /** The buttons' android:onClick; each shows the range's count on the count button. */
    public void onClick(View pView) {
        final Date[] range = readRange();
        // A null range means an error is already set on a field, so nothing is exported or
        // deleted.
        if (range != null && pView.getId() == R.id.export) {
            mDataService.exportTracks(mExporter, range[0], range[1]);
        } else if (range != null && pView.getId() == R.id.delete) {
            mDataService.deleteTrack(range[0], range[1]);
        }
    }

    /** @return from and to (to includes its whole day), or null when refused */
    private Date[] readRange() {
        final EditText[] fields = {(EditText) findViewById(R.id.export_from),
                (EditText) findViewById(R.id.export_to)};
        final Date[] result = new Date[2];
        for (int i = 0; i < 2; i++) {
            final String text = fields[i].getText().toString().trim();
            try {
                // For the to field (i = 1), 86399999 ms are added to its midnight, one millisecond
                // short of the next day, so the whole day counts; the from field (i = 0) adds
                // nothing. Midnight is taken in the device's default time zone.
                result[i] = text.isEmpty() ? null : new Date(mDateFormat.parse(text).getTime() + i * 86399999L);
            } catch (ParseException e) {
                fields[i].setError(getString(R.string.export_bad_date));
                return null;
            }
        }
        // Exactly one empty field is refused, and the error goes on the empty one.
        if ((result[0] == null) != (result[1] == null)) {
            fields[result[0] == null ? 0 : 1].setError(getString(R.string.export_both_dates));
            return null;
        }
        mCount.setText(getString(R.string.export_count, mDataService.getTrackCount(result[0], result[1])));
        return result;
    }
}
