/*
 * Confirmation dialog for clearing a picture, built like the other dialogs from a titleless themed
 * Dialog plus an inflated layout. The caller supplies an OnDialogConfirmListener through a
 * chainable setter. Confirm hands the dialog to that listener, while cancel only dismisses.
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

import ig.pixelpaint.android.R;
import ig.pixelpaint.android.components.utility.AndroidUtils;

public class ClearPictureDialogFragment extends DialogFragment {

    private OnDialogConfirmListener mConfirmListener;

    public ClearPictureDialogFragment() {

    }

    /**
     * Returns this so the listener can be set and show called in one expression.
     */
    public ClearPictureDialogFragment setOnDialogConfirmListener(OnDialogConfirmListener listener) {
        mConfirmListener = listener;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.clear_picture_dialog, container, false);
        AndroidUtils.fitDialogWidth(getActivity(), result.findViewById(R.id.clear_picture_dialog_layout));
        // Buttons are wired after inflation because initButtons looks them up in the inflated
        // view.
        initButtons(result);
        return result;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog result = new Dialog(getActivity(), R.style.AppTheme_Dialog);
        result.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return result;
    }

    private void initButtons(View view) {
        Button confirmButton = (Button)view.findViewById(R.id.clear_picture_dialog_confirm_button);
        Button cancelButton = (Button)view.findViewById(R.id.clear_picture_dialog_cancel_button);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a listener is set, dismissing is left to it, since this branch does not
                // close the dialog. Without one, confirm behaves like cancel.
                if (mConfirmListener != null) {
                    mConfirmListener.onConfirm(getDialog());
                } else {
                    getDialog().dismiss();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });
    }
}
