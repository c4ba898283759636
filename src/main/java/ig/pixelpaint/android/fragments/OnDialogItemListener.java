/*
 * Callback for an item choice, passing the dialog and which item.
 */
package ig.pixelpaint.android.fragments;

import android.content.DialogInterface;

public interface OnDialogItemListener {
    void onItem(DialogInterface dialog, int which);
}
