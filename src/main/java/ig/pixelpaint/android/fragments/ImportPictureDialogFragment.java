/*
 * Shows a dialog listing the entries of the import_picture_dialog_items array and hands the tapped
 * position to a listener set through setDialogItemListener. The listener lives only in a plain
 * field, so it has to be set on each instance before the dialog is shown to receive taps.
 */
package ig.pixelpaint.android.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import ig.pixelpaint.android.R;

/**
 * Asks where to import a picture from: item 0 is the camera, item 1 the gallery.
 */
public class ImportPictureDialogFragment extends DialogFragment {

    private OnDialogItemListener mListener;

    public void setDialogItemListener(OnDialogItemListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setItems(R.array.import_picture_dialog_items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no listener set, a tap only closes the dialog, since AlertDialog
                        // item clicks dismiss it in any case.
                        if (mListener != null) {
                            mListener.onItem(dialog, which);
                        }
                    }
                })
                .create();
    }
}
