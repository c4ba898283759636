/*
 * Non-interactive busy indicator shown as a titleless dialog in the app's dialog theme.
 * onCreateDialog supplies the window, and onCreateView supplies the busy_dialog layout placed in
 * it. The inner layout gets a minimum width from fitDialogWidth.
 */
package ig.pixelpaint.android.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import ig.pixelpaint.android.R;
import ig.pixelpaint.android.components.utility.AndroidUtils;

public class BusyDialogFragment extends DialogFragment {

    public BusyDialogFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.busy_dialog, container, false);
        AndroidUtils.fitDialogWidth(getActivity(), result.findViewById(R.id.busy_dialog_layout));
        return result;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog result = new Dialog(getActivity(), R.style.AppTheme_Dialog);
        // Must be requested before the dialog's content is set, which DialogFragment does later.
        result.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return result;
    }


}
