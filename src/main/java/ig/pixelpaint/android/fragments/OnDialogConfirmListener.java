/*
 * Callback for a confirm button, receiving the dialog so it can dismiss it.
 */
package ig.pixelpaint.android.fragments;

import android.content.DialogInterface;

public interface OnDialogConfirmListener {
    void onConfirm(DialogInterface dialog);
}
