/*
 * Dialog that collects a name and size for an imported picture. The size is the seek bar's
 * progress offset by MIN, shown in a label that updates as the user drags. Confirm copies the name
 * and size into fields, notifies the optional listener, then dismisses. The caller reads the
 * values through getPictureName and getPictureSize inside onConfirm, since they are filled just
 * before it.
 */
package ig.pixelpaint.android.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import ig.pixelpaint.android.R;
import ig.pixelpaint.android.components.utility.AndroidUtils;

public class ImportPictureSettingsDialogFragment extends DialogFragment {

    private static final int MIN = 50;
    private static final int MAX = 200;

    private EditText mNameEdit;

    private TextView mSizeText;

    private SeekBar mSizeSeek;

    private OnDialogConfirmListener mListener;

    /**
     * Filled only by confirm. Before that, the name is null and the size is 0.
     */
    private String mName;
    private int mSize;

    public ImportPictureSettingsDialogFragment() {
        super();
    }

    public void setDialogConfirmListener(OnDialogConfirmListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.import_picture_settings_dialog, container, false);
        AndroidUtils.fitDialogWidth(getActivity(), result.findViewById(R.id.import_picture_settings_dialog_layout));
        initNameEdit(result);
        initSizeSeekBar(result);
        initButtons(result);

        return result;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog result = new Dialog(getActivity(), R.style.AppTheme_Dialog);
        result.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return result;
    }

    private void initNameEdit(View view) {
        mNameEdit = (EditText)view.findViewById(R.id.import_picture_settings_dialog_name_edit);
    }

    private void initSizeSeekBar(View view) {
        mSizeSeek = (SeekBar)view.findViewById(R.id.import_picture_settings_dialog_size_seek);
        mSizeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Ignores programmatic changes. This lets the initial setProgress below run before
                // mSizeText is assigned, without touching it.
                if (fromUser) {
                    updateSizeText();
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Progress MAX - MIN = 150 maps to a starting size of 150 + 50 = 200.
        mSizeSeek.setProgress(MAX - MIN);
        mSizeText = (TextView)view.findViewById(R.id.import_picture_settings_dialog_size_text);
        // Explicit refresh, because the programmatic setProgress above did not update the label.
        updateSizeText();
    }

    private void initButtons(View view) {
        Button confirmButton = (Button)view.findViewById(R.id.import_picture_settings_dialog_confirm_button);
        Button cancelButton = (Button)view.findViewById(R.id.import_picture_settings_dialog_cancel_button);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mName = mNameEdit.getText().toString();
                // A seek bar at 0 gives the minimum size of 50.
                mSize = mSizeSeek.getProgress() + MIN;
                if (mListener != null) {
                    mListener.onConfirm(getDialog());
                }
                // Dismisses whether or not a listener is set, so the listener need not close the
                // dialog.
                getDialog().dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });
    }

    private void updateSizeText() {
        // Fills the label's format with progress + MIN, so progress 30 shows 80.
        mSizeText.setText(String.format(
                getString(R.string.import_picture_settings_dialog_size_label),
                mSizeSeek.getProgress() + MIN
        ));
    }

    public String getPictureName() {
        return mName;
    }

    public int getPictureSize() {
        return mSize;
    }
}
