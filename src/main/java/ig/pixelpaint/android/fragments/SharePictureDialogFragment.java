/*
 * Shows a titleless dialog with share, rate and cancel buttons. Share and rate hand the Dialog to
 * an optional listener, which then decides whether to dismiss it; without a listener, both buttons
 * just close the dialog. The rate button is removed when the stored settings say the app is rated.
 * That check runs once, when the view is built.
 */
package ig.pixelpaint.android.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import ig.pixelpaint.android.R;
import ig.pixelpaint.android.components.SettingsManager;
import ig.pixelpaint.android.components.utility.AndroidUtils;

public class SharePictureDialogFragment extends DialogFragment {

    /**
     * Each callback receives the dialog rather than having it dismissed first, so closing it is
     * the listener's job.
     */
    public interface DialogListener {
        void onShare(DialogInterface dialog);
        void onRate(DialogInterface dialog);
    }

    private SettingsManager mSettingsManager;
    /**
     * Set only through setDialogListener and not kept in instance state, so a recreated fragment
     * has null here and share or rate simply dismisses.
     */
    private DialogListener mListener;

    /**
     * Returns this for chaining, e.g. new SharePictureDialogFragment().setDialogListener(l)
     * followed by show.
     */
    public SharePictureDialogFragment setDialogListener(DialogListener listener) {
        mListener = listener;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSettingsManager = new SettingsManager(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.share_picture_dialog, container, false);

        AndroidUtils.fitDialogWidth(getActivity(), result.findViewById(R.id.share_picture_dialog_layout));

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
        Button confirmButton = (Button) view.findViewById(R.id.share_picture_dialog_confirm_button);
        Button rateButton = (Button) view.findViewById(R.id.share_picture_dialog_rate_app_button);
        Button cancelButton = (Button) view.findViewById(R.id.share_picture_dialog_cancel_button);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener, the click falls back to closing the dialog so it never does
                // nothing.
                if (mListener != null) { mListener.onShare(getDialog()); } else { getDialog().dismiss(); }
            }
        });

        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) { mListener.onRate(getDialog()); } else { getDialog().dismiss(); }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });

        // GONE takes the button out of the layout entirely, so the other buttons take up its
        // space.
        if (mSettingsManager.isAppRated()) {
            rateButton.setVisibility(View.GONE);
        }
    }

}
