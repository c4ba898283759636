/*
 * Binds a picture cursor to list rows: each row shows the localised name, size, elapsed time,
 * completion percent and a thumbnail. Rows alternate between two tiled backgrounds. Draw, share
 * and clear buttons report the row's id to an optional OnPictureActionListener, and share is
 * enabled only for completed pictures.
 */
package ig.pixelpaint.android.components.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ig.pixelpaint.android.R;
import ig.pixelpaint.android.components.thumbnail.ThumbnailLoader;
import ig.pixelpaint.android.components.utility.Formatters;
import ig.pixelpaint.android.components.utility.LocaleUtils;
import ig.pixelpaint.android.model.Picture;
import ig.pixelpaint.android.persistence.PictureDAO;

public class PictureCursorAdapter extends CursorAdapter {

    /**
     * Callbacks receive the picture id read from the row's cursor; a null listener makes the
     * buttons do nothing.
     */
    public interface OnPictureActionListener {
        public void onShare(long id);
        public void onDraw(long id);
        public void onClear(long id);
    }

    /**
     * Static, so every adapter instance shares the drawables built from the first adapter's
     * context.
     */
    private static Drawable[] sBgDrawables = null;

    /**
     * The cast requires both resources to be bitmap drawables; REPEAT on both axes tiles the
     * bitmap across the whole row instead of stretching it.
     */
    private Drawable[] prepareBgDrawables(Context context) {
        Drawable[] result = new Drawable[] {
                context.getResources().getDrawable(R.drawable.common_bg1),
                context.getResources().getDrawable(R.drawable.common_bg2),
        };
        for (Drawable drawable : result) {
            ((BitmapDrawable) drawable).setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        }
        return result;
    }

    private final OnPictureActionListener mListener;

    public PictureCursorAdapter(Context context, Cursor c, OnPictureActionListener listener) {
        super(context, c, 0);
        if (sBgDrawables == null) {
            sBgDrawables = prepareBgDrawables(context);
        }
        mListener = listener;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.picture_list_item, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Used only to alternate backgrounds: with two drawables, rows 0, 2, 4 get common_bg1 and
        // odd rows common_bg2.
        int position = cursor.getPosition();
        // The id is read from column 0, so the cursor's projection must put the id first.
        final long id = cursor.getLong(0);
        Picture picture = new PictureDAO.PictureDbConverter().toEntity(cursor);
        TextView nameText = (TextView) view.findViewById(R.id.list_item_name_text);
        if (LocaleUtils.isRuLocale()) {
            nameText.setText(picture.getRuName());
        } else {
            nameText.setText(picture.getEnName());
        }
        TextView sizeText = (TextView) view.findViewById(R.id.list_item_size_text);
        sizeText.setText(Integer.toString(picture.getWidth()) + "x" + Integer.toString(picture.getHeight()));
        TextView timeText = (TextView) view.findViewById(R.id.list_item_time_text);
        timeText.setText(Formatters.createTimerString(picture.getTime()));
        TextView completedText = (TextView) view.findViewById(R.id.list_item_completed_percent_text);
        // The cast truncates, so 99.7 shows as "99%" rather than rounding up.
        String completedString = Integer.toString((int)picture.getCompletedPercent()) + "%";
        completedText.setText(completedString);
        view.setBackgroundDrawable(sBgDrawables[position % sBgDrawables.length]);
        Button drawButton = (Button) view.findViewById(R.id.list_item_draw_button);
        // Listeners are replaced on every bind so a recycled row captures the current row's id
        // rather than a previous one.
        drawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onDraw(id);
                }
            }
        });
        Button shareButton = (Button) view.findViewById(R.id.list_item_share_button);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onShare(id);
                }
            }
        });
        // Strictly below 100 disables sharing, so 99.99 stays disabled even though it may display
        // near complete; setting both states matters because rows are recycled.
        if (picture.getCompletedPercent() < 100.0) {
            shareButton.setEnabled(false);
        } else {
            shareButton.setEnabled(true);
        }
        Button clearButton = (Button) view.findViewById(R.id.list_item_clear_button);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClear(id);
                }
            }
        });
        ImageView thumbnail = (ImageView) view.findViewById(R.id.list_item_thumbnail);
        // The thumbnail is loaded on the calling thread during each bind. When it returns null,
        // the ImageView is emptied, so a recycled row shows no other picture's thumbnail.
        Bitmap thumbBitmap = new ThumbnailLoader(view.getContext(), picture).load();
        if (thumbBitmap != null) {
            thumbnail.setImageBitmap(thumbBitmap);
        } else {
            thumbnail.setImageDrawable(null);
        }
    }

}
