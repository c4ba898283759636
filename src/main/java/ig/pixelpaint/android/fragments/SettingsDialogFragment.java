/*
 * Shows a titleless dialog where the user edits stored preferences: a tile type picked from three
 * spinner entries, plus three on/off flags. onCreate builds the SettingsManager. onCreateView then
 * inflates the layout, and each init method finds its widget and loads the stored value into it,
 * so the manager must exist before the view is built. Nothing is written back until confirm, which
 * reads every widget's current state, stores it and dismisses. Cancel only dismisses, and a pair
 * of switch methods translates between spinner positions and stored tile type constants.
 */
package ig.pixelpaint.android.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import ig.pixelpaint.android.R;
import ig.pixelpaint.android.components.SettingsManager;
import ig.pixelpaint.android.components.utility.AndroidUtils;

public class SettingsDialogFragment extends DialogFragment {

    /**
     * Created in onCreate, then read to fill the widgets and written from the confirm button.
     */
    private SettingsManager mSettingsManager;

    /**
     * Widget references are assigned by the init methods in onCreateView and stay null until then;
     * the click listeners read them only when a click happens.
     */
    private Spinner mTileTypeSpinner;
    private CheckBox mDisplayStatusCheckBox;
    private CheckBox mDisplayBackgroundCheckBox;
    private CheckBox mTemporaryMovableCheckBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSettingsManager = new SettingsManager(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.settings_dialog, container, false);

        // Resizes the inner layout against the activity; how the width is chosen is decided inside
        // AndroidUtils.
        AndroidUtils.fitDialogWidth(getActivity(), result.findViewById(R.id.settings_dialog_layout));

        initTileTypeSpinner(result);
        initStatusBarCheckBox(result);
        initBackgroundCheckBox(result);
        initTemporaryMovableCheckBox(result);

        initButtons(result);

        return result;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // DialogFragment places the view from onCreateView into this Dialog later, so dropping the
        // title here happens before content is set, as Android requires.
        Dialog result = new Dialog(getActivity(), R.style.AppTheme_Dialog);
        result.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return result;
    }

    private void initTileTypeSpinner(View parent) {
        // Array order fixes positions 0, 1 and 2 as solid, brick and cross; both switch methods
        // below depend on it, so reordering entries means changing both.
        ArrayAdapter<String> tileTypesAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, new String[]{
                getString(R.string.settings_dialog_tile_type_solid_text),
                getString(R.string.settings_dialog_tile_type_brick_text),
                getString(R.string.settings_dialog_tile_type_cross_text)
        });
        tileTypesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        mTileTypeSpinner = (Spinner) parent.findViewById(R.id.settings_dialog_tile_type_spinner);
        mTileTypeSpinner.setAdapter(tileTypesAdapter);

        // Runs after setAdapter so the selection has items to point at.
        setSelectedTileType(mSettingsManager.getTileType());
    }

    // Tile types: 1 = solid, 2 = brick, 3 = cross
    private void setSelectedTileType(int tileType) {
        final int selectedIndex;

        // Unrecognised stored values fall back to position 0, so the spinner shows the solid entry
        // rather than failing.
        switch (tileType) {
            case SettingsManager.TILE_TYPE_SOLID: {
                selectedIndex = 0;
                break;
            }
            case SettingsManager.TILE_TYPE_BRICK: {
                selectedIndex = 1;
                break;
            }
            case SettingsManager.TILE_TYPE_CROSS: {
                selectedIndex = 2;
                break;
            }
            default: {
                selectedIndex = 0;
                break;
            }
        }

        mTileTypeSpinner.setSelection(selectedIndex);
    }

    private int getSelectedTileType() {
        final int tileType;

        // The inverse mapping is strict: any other position, such as -1 when the spinner reports
        // no selection, throws instead of guessing.
        switch (mTileTypeSpinner.getSelectedItemPosition()) {
            case 0: {
                tileType = SettingsManager.TILE_TYPE_SOLID;
                break;
            }
            case 1: {
                tileType = SettingsManager.TILE_TYPE_BRICK;
                break;
            }
            case 2: {
                tileType = SettingsManager.TILE_TYPE_CROSS;
                break;
            }
            default: {
                throw new RuntimeException("Unknown tile type");
            }
        }

        return tileType;
    }

    private void initStatusBarCheckBox(View parent) {
        mDisplayStatusCheckBox = (CheckBox) parent.findViewById(R.id.settings_dialog_display_status_checkbox);
        setStatusBarEnabled(mSettingsManager.isStatusBarEnabled());
    }

    private void initButtons(View view) {
        Button confirmButton = (Button) view.findViewById(R.id.settings_dialog_confirm_button);
        Button cancelButton = (Button) view.findViewById(R.id.settings_dialog_cancel_button);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saved first, so if getSelectedTileType throws, none of the other settings are
                // written and the dialog stays open.
                mSettingsManager.setTileType(getSelectedTileType());

                mSettingsManager.setStatusBarEnabled(isStatusBarEnabled());
                mSettingsManager.setBackgroundEnabled(isBackgroundEnabled());
                mSettingsManager.setTemporaryMovableEnabled(isTemporaryMovableEnabled());

                // Dismissed only after every setter has run.
                getDialog().dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing without writing discards all edits, since widget changes never reach
                // the manager on their own.
                getDialog().dismiss();
            }
        });
    }

    /**
     * The setters are used only during init and the getters only on confirm; the checkbox itself
     * holds the pending value.
     */
    private void setStatusBarEnabled(boolean statusBarEnabled) {
        mDisplayStatusCheckBox.setChecked(statusBarEnabled);
    }

    private boolean isStatusBarEnabled() {
        return mDisplayStatusCheckBox.isChecked();
    }

    /**
     * Loads the background flag in the same way as the status bar checkbox.
     */
    private void initBackgroundCheckBox(View parent) {
        mDisplayBackgroundCheckBox = (CheckBox) parent.findViewById(R.id.settings_dialog_display_background_checkbox);
        setBackgroundEnabled(mSettingsManager.isBackgroundEnabled());
    }

    private void setBackgroundEnabled(boolean backgroundEnabled) {
        mDisplayBackgroundCheckBox.setChecked(backgroundEnabled);
    }

    private boolean isBackgroundEnabled() {
        return mDisplayBackgroundCheckBox.isChecked();
    }

    /**
     * Loads the movable flag in the same way as the other checkboxes.
     */
    private void initTemporaryMovableCheckBox(View parent) {
        mTemporaryMovableCheckBox = (CheckBox) parent.findViewById(R.id.settings_dialog_temporary_movable_checkbox);
        setTemporaryMovableEnabled(mSettingsManager.isTemporaryMovableEnabled());
    }

    private void setTemporaryMovableEnabled(boolean temporaryMovableEnabled) {
        mTemporaryMovableCheckBox.setChecked(temporaryMovableEnabled);
    }

    private boolean isTemporaryMovableEnabled() {
        return mTemporaryMovableCheckBox.isChecked();
    }

}
