/*
 * Reads and writes the app's options in the default SharedPreferences under fixed keys, the same
 * store the preference screens edit. Setters use apply(), so the getters see the new value at once
 * while the disk write happens later. Numeric list options are stored as text and parsed on every
 * read. Unset keys fall back to defaults, some of them from string resources. As a Guice
 * singleton, one instance serves the whole injector.
 */
package org.l6n.myspeed.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import org.l6n.myspeed.R;

/**
 * ISettings over the default SharedPreferences, the ones that the settings screens write. List
 * preferences keep their numbers as text.
 */
@Singleton
public class Settings implements ISettings {

    private final Context mContext;
    private final SharedPreferences mPrefs;

    @Inject
    public Settings(Context pContext) {
        mContext = pContext;
        // Default preferences are used so that keys set here and keys set by the
        // addPreferencesFromResource screens end up in one file.
        mPrefs = PreferenceManager.getDefaultSharedPreferences(pContext);
    }

    @Override
    public boolean acceptedTerms() {
        return mPrefs.getBoolean("accepted_terms", false);
    }

    @Override
    public void setAcceptedTerms(boolean pAccepted) {
        mPrefs.edit().putBoolean("accepted_terms", pAccepted).apply();
    }

    @Override
    public boolean shownDiscontinueDialog() {
        return mPrefs.getBoolean("shown_discontinue", false);
    }

    @Override
    public void setShownDiscontinueDialog(boolean pShown) {
        mPrefs.edit().putBoolean("shown_discontinue", pShown).apply();
    }

    @Override
    public String getTileSource() {
        // With no stored choice, the key comes from a string resource rather than a literal.
        return mPrefs.getString("tile_source",
                mContext.getString(R.string.tile_source_non_google_default_key));
    }

    @Override
    public void setTileSource(String pTileSource) {
        mPrefs.edit().putString("tile_source", pTileSource).apply();
    }

    @Override
    public int getSpeedSize() {
        // The value is text, as a list preference stores it; anything that is not a decimal
        // integer makes parseInt throw NumberFormatException. Unset gives 48.
        return Integer.parseInt(mPrefs.getString("speed_size", "48"));
    }

    @Override
    public boolean getAheadUp() {
        return mPrefs.getBoolean("ahead_up", false);
    }

    @Override
    public boolean getRunInBackground() {
        return mPrefs.getBoolean("run_in_background", false);
    }

    @Override
    public boolean getRecordTrack() {
        return mPrefs.getBoolean("record_track", false);
    }

    @Override
    public boolean getMetric() {
        return mPrefs.getBoolean("metric", true);
    }

    @Override
    public int getZoomLevel() {
        // Also stored as text: a stored "14" gives 14, and unset gives 16.
        return Integer.parseInt(mPrefs.getString("zoom_level", "16"));
    }

    @Override
    public String getLastKnownVersion() {
        // Null until setLastKnownVersion has stored something.
        return mPrefs.getString("last_known_version", null);
    }

    @Override
    public void setLastKnownVersion(String pVersion) {
        mPrefs.edit().putString("last_known_version", pVersion).apply();
    }

    @Override
    public String setFunnelStepIfGreaterThan(int pStep) {
        // The stored step only rises. With 2 stored, pStep 3 stores 3 and returns "3", while pStep
        // 2 or 1 returns null and changes nothing. Unset counts as 0, so any positive first step
        // is taken.
        if (mPrefs.getInt("funnel_step", 0) >= pStep) {
            return null;
        }
        mPrefs.edit().putInt("funnel_step", pStep).apply();
        return String.valueOf(pStep);
    }

    @Override
    public String getRoutingUrl() {
        return mPrefs.getString("routing_url", mContext.getString(R.string.routing_url_default));
    }
}
