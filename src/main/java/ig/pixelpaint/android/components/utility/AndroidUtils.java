/*
 * Helpers for screen metrics and window setup used by the dialogs and activities. Density
 * conversion reads the context's display metrics. Dialog sizing reads the activity window's
 * visible frame through getScreenWidth, so fitDialogWidth needs an activity whose window already
 * exists.
 */
package ig.pixelpaint.android.components.utility;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class AndroidUtils {
    public static int dpToPxInt(Context ctx, int dp) {
        // Rounds to the nearest pixel: at density 1.5, 5 dp gives 7.5, which rounds to 8.
        return Math.round(dpToPxFloat(ctx, dp));
    }

    public static float dpToPxFloat(Context ctx, int dp) {
        DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
        return dp * metrics.density;
    }

    public static void hideStatusBar(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static Point getDisplaySize(Context context) {
        Point result = new Point();

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getSize(result);

        return result;
    }

    public static int getScreenWidth(Activity activity) {

        Rect dispRect = new Rect();
        Window win = activity.getWindow();
        // The visible display frame leaves out areas covered by system decorations, so it can be
        // smaller than getDisplaySize.
        win.getDecorView().getWindowVisibleDisplayFrame(dispRect);
        return dispRect.width();
    }

    public static void fitDialogWidth(Activity activity, View container) {
        int screenWidth = getScreenWidth(activity);
        int dialogWidth;
        // Widths are raw pixels. A 480-pixel frame gives 432, and any frame from 600 up is capped
        // at 600. Only a minimum width is set.
        if(screenWidth >= 600) {
            dialogWidth = 600;
        } else {
            dialogWidth = (int)(screenWidth * 0.9);
        }
        container.setMinimumWidth(dialogWidth);
    }
}
