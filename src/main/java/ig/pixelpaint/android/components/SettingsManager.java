/*
 * Stores user preferences in the private SharedPreferences file "pixelpaint.settings", with one
 * getter and setter per key. Each setter commits synchronously. Each getter returns a fixed
 * default when the key has never been written. So the tile type defaults to CROSS, the app-rated
 * flag to false, and the other flags to true.
 */
package ig.pixelpaint.android.components;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsManager {

    /**
     * Stored as plain ints under KEY_TILE_TYPE; BufferedPictureFactory maps BRICK and CROSS to
     * shade drawables and draws no shade for SOLID.
     */
    public static final int TILE_TYPE_SOLID = 1;
    public static final int TILE_TYPE_BRICK = 2;
    public static final int TILE_TYPE_CROSS = 3;

    /**
     * Changing the file name or any key string makes previously saved values unreachable, so
     * getters fall back to their defaults.
     */
    private static final String SHARED_PREFS_NAME = "pixelpaint.settings";
    private static final String KEY_TILE_TYPE = "TileType";
    private static final String KEY_STATUS_BAR_ENABLED = "StatusBarEnabled";
    private static final String KEY_BACKGROUND_ENABLED = "BackgroundEnabled";
    /**
     * The stored key text differs from the constant's name; it is the string, not the constant
     * name, that must stay stable.
     */
    private static final String KEY_TEMPORARY_MOVABLE_ENABLED = "TemporaryMoveEnabled";
    private static final String KEY_APP_RATED = "AppRated";

    private SharedPreferences mPreferences;

    public SettingsManager(Context context) {
        mPreferences = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void setTileType(int tileType) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(KEY_TILE_TYPE, tileType);
        // commit() writes to disk on the calling thread before returning; its boolean result is
        // ignored here and in every setter.
        editor.commit();
    }

    public int getTileType() {
        // Fresh installs get the cross tile shade.
        return mPreferences.getInt(KEY_TILE_TYPE, TILE_TYPE_CROSS);
    }

    public void setStatusBarEnabled(boolean statusBarEnabled) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(KEY_STATUS_BAR_ENABLED, statusBarEnabled);
        editor.commit();
    }

    public boolean isStatusBarEnabled() {
        return mPreferences.getBoolean(KEY_STATUS_BAR_ENABLED, true);
    }

    public void setBackgroundEnabled(boolean backgroundEnabled) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(KEY_BACKGROUND_ENABLED, backgroundEnabled);
        editor.commit();
    }

    public boolean isBackgroundEnabled() {
        return mPreferences.getBoolean(KEY_BACKGROUND_ENABLED, true);
    }

    public void setTemporaryMovableEnabled(boolean tempMoveEnabled) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(KEY_TEMPORARY_MOVABLE_ENABLED, tempMoveEnabled);
        editor.commit();
    }

    public boolean isTemporaryMovableEnabled() {
        return mPreferences.getBoolean(KEY_TEMPORARY_MOVABLE_ENABLED, true);
    }

    public boolean isAppRated() {
        return mPreferences.getBoolean(KEY_APP_RATED, false);
    }

    public void setAppRated(boolean appRated) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(KEY_APP_RATED, appRated);
        editor.commit();
    }
}
