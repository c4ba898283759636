/*
 * Lists the pictures of one category from the local database and handles each row's draw, clear
 * and share actions. The category id comes from the arguments set by newInstance. onCreate opens
 * the database and DAO, onCreateView finds the views and calls reload, and onDestroy closes the
 * database. reload switches between the list and a no-pictures text, depending on whether the
 * category has rows. Clearing goes through a confirmation dialog, resets the stored picture and
 * calls reload so the row shows the reset.
 */
package ig.pixelpaint.android.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import ig.pixelpaint.android.R;
import ig.pixelpaint.android.activities.CanvasActivity;
import ig.pixelpaint.android.activities.ListActivity;
import ig.pixelpaint.android.components.adapters.PictureCursorAdapter;
import ig.pixelpaint.android.components.maps.ColorMap;
import ig.pixelpaint.android.components.maps.ColorMapPaintMapBuilder;
import ig.pixelpaint.android.components.maps.JSONStringColorMapBuilder;
import ig.pixelpaint.android.components.maps.JSONStringPaintMapSerializer;
import ig.pixelpaint.android.components.maps.PaintMap;
import ig.pixelpaint.android.components.share.SharePictureInvoker;
import ig.pixelpaint.android.components.thumbnail.ThumbnailSaver;
import ig.pixelpaint.android.model.Picture;
import ig.pixelpaint.android.persistence.Database;
import ig.pixelpaint.android.persistence.PictureDAO;

public class PictureListFragment extends Fragment {

    /**
     * Argument key. Keeping the id in the arguments bundle lets it be restored when the system
     * re-creates the fragment.
     */
    private static final String CATEGORY_ID_KEY = "CATEGORY_ID";

    private long mCategoryId;

    private ListView mList;

    private TextView mNoPicturesText;

    private PictureCursorAdapter mPictureAdapter;

    private Database mDatabase;
    private PictureDAO mPictureDAO;

    public static PictureListFragment newInstance(long categoryId) {
        Bundle args = new Bundle();
        args.putLong(CATEGORY_ID_KEY, categoryId);
        PictureListFragment result = new PictureListFragment();
        result.setArguments(args);
        return result;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the arguments set by newInstance.
        mCategoryId = getArguments().getLong(CATEGORY_ID_KEY);
        mDatabase = new Database(getActivity());
        // The DAO lives as long as the fragment and is released with the database in onDestroy.
        mPictureDAO = new PictureDAO(mDatabase.getReadableDatabase());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mDatabase.close();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.picture_list_fragment, container, false);
        mNoPicturesText = (TextView)view.findViewById(R.id.picture_list_no_pictures_text);
        mList = (ListView)view.findViewById(R.id.picture_list_fragment_list);
        // Runs after both views are found, since reload toggles their visibility.
        reload();
        return view;
    }

    /**
     * Queries again and rebuilds the adapter. The previous adapter's cursor is closed first. An
     * empty cursor is closed here, and the list is hidden with its adapter removed so stale rows
     * never show. A non-empty cursor is handed to the new adapter, which keeps it open.
     */
    public void reload() {
        if (mPictureAdapter != null) {
            mPictureAdapter.getCursor().close();
        }
        // Queries anew on each call, so changes since the last load, such as a cleared picture,
        // appear.
        Cursor cursor = mPictureDAO.listByCategoryIdCursor(mCategoryId);
        if (cursor.getCount() == 0) {
            mNoPicturesText.setVisibility(View.VISIBLE);
            mList.setVisibility(View.GONE);
            if (mList.getAdapter() != null) {
                mList.setAdapter(null);
            }
            cursor.close();
        } else {
            mNoPicturesText.setVisibility(View.GONE);
            mList.setVisibility(View.VISIBLE);
            mPictureAdapter = new PictureCursorAdapter(
                    getActivity(),
                    cursor,
                    new OnPictureActionHandler()
            );
            mList.setAdapter(mPictureAdapter);
        }
    }

    private void clearPicture(long id) {
        // An id with no stored picture is skipped without error.
        Picture picture = mPictureDAO.findById(id);
        if (picture != null) {
            // The paint map is rebuilt from the stored color map and serialized back, leaving the
            // color map itself unchanged.
            ColorMap colorMap = new JSONStringColorMapBuilder(picture.getColorMapJson()).build();
            PaintMap paintMap = new ColorMapPaintMapBuilder(colorMap).build();
            picture.setPaintMapJson(new JSONStringPaintMapSerializer(paintMap).serialize());
            // Completion and time are zeroed along with the paint map.
            picture.setCompletedPercent(0);
            picture.setTime(0);
            mPictureDAO.update(picture);
            // The thumbnail is regenerated after the update so it matches the cleared picture.
            new ThumbnailSaver(getActivity(), picture).save();
        }
    }

    /**
     * Receives row actions from the adapter, each carrying the picture's database id.
     */
    private class OnPictureActionHandler implements PictureCursorAdapter.OnPictureActionListener {

        @Override
        public void onDraw(long id) {
            Intent intent = new Intent(getActivity(), CanvasActivity.class);
            intent.putExtra(CanvasActivity.EXTRA_PICTURE_ID, id);
            // Started from the activity, not the fragment, so the result goes to the activity's
            // onActivityResult.
            getActivity().startActivityForResult(intent, ListActivity.CANVAS_ACTIVITY_REQUEST_CODE);
        }

        @Override
        public void onClear(final long id) {
            // The listener dismisses the dialog itself because ClearPictureDialogFragment leaves
            // dismissal to it. reload then rereads the updated row.
            new ClearPictureDialogFragment().setOnDialogConfirmListener(new OnDialogConfirmListener() {
                @Override
                public void onConfirm(DialogInterface dialog) {
                    clearPicture(id);
                    dialog.dismiss();
                    reload();
                }
            }).show(getActivity().getSupportFragmentManager(), "ClearConfirmDialog");
        }

        @Override
        public void onShare(long id) {
            // The picture is loaded fresh by id, and sharing is skipped when it no longer exists.
            Picture picture = mPictureDAO.findById(id);
            if (picture != null) {
                new SharePictureInvoker(getActivity(), picture).invoke();
            }
        }
    }
}
