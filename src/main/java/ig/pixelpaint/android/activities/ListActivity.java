/*
 * Shows the picture list as one tab per category, with a ViewPager whose pages come from the
 * category list loaded from the database in onCreate. The settings button opens a settings dialog,
 * and the camera button offers a choice between taking a photo and picking a gallery image. The
 * chosen source's activity result stores a content URI and opens an import settings dialog, and
 * confirming it saves the picture on a background task. The task then clears the import state and
 * switches to the category for imported pictures. The database is opened in onCreate and stays
 * open until onDestroy.
 */
package ig.pixelpaint.android.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import ig.pixelpaint.android.R;
import ig.pixelpaint.android.components.adapters.CategoryFragmentAdapter;
import ig.pixelpaint.android.components.importing.CameraPictureTaker;
import ig.pixelpaint.android.components.importing.GalleryImageChooser;
import ig.pixelpaint.android.components.importing.ImportPictureSaver;
import ig.pixelpaint.android.components.utility.AndroidUtils;
import ig.pixelpaint.android.components.utility.PermissionsRequestInvoker;
import ig.pixelpaint.android.fragments.BusyDialogFragment;
import ig.pixelpaint.android.fragments.ImportPictureDialogFragment;
import ig.pixelpaint.android.fragments.ImportPictureSettingsDialogFragment;
import ig.pixelpaint.android.fragments.OnDialogConfirmListener;
import ig.pixelpaint.android.fragments.OnDialogItemListener;
import ig.pixelpaint.android.fragments.PictureListFragment;
import ig.pixelpaint.android.fragments.SettingsDialogFragment;
import ig.pixelpaint.android.model.Category;
import ig.pixelpaint.android.model.PredefinedCategories;
import ig.pixelpaint.android.persistence.CategoryDAO;
import ig.pixelpaint.android.persistence.Database;

import java.io.File;
import java.util.List;
import java.util.UUID;

public class ListActivity extends AppCompatActivity {
    /**
     * These request codes are how onActivityResult tells camera, gallery and canvas returns apart.
     */
    private static final int CAMERA_REQUEST_CODE = 1001;
    private static final int GALLERY_REQUEST_CODE = 1002;
    /**
     * A result with this code means the user came back from a canvas, so the visible category is
     * reloaded.
     */
    public static final int CANVAS_ACTIVITY_REQUEST_CODE = 1000;
    private Database mDatabase;
    private CategoryDAO mCategoryDAO;
    private List<Category> mCategories;
    private CategoryFragmentAdapter mCategoryFragmentAdapter;
    private ViewPager mPager;
    private TabLayout mTabLayout;
    private Uri mImportPictureContentUri;
    private ImportPictureSettingsDialogFragment mImportPictureSettingsDialog;
    private CameraPictureTaker mCameraPictureTaker;
    private GalleryImageChooser mGalleryImageChooser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.list_activity);

        AndroidUtils.hideStatusBar(this);

        // Kept open for the whole activity life because the DAO uses it; closed in onDestroy.
        mDatabase = new Database(this);
        mCategoryDAO = new CategoryDAO(mDatabase.getReadableDatabase());

        // Categories must load before initPager, whose adapter takes the list, and initPager must
        // come before initTabs, which binds the tabs to mPager.
        loadCategories();

        initButtons();
        initPager();
        initTabs();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDatabase.close();
    }

    private void initButtons() {
        Button settingsButton = (Button) findViewById(R.id.list_activity_settings_button);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingsDialogFragment df = new SettingsDialogFragment();
                df.show(getSupportFragmentManager(), SettingsDialogFragment.class.getName());
            }
        });

        ImageButton cameraButton = (ImageButton) findViewById(R.id.list_activity_camera_button);
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImportPictureDialogFragment dialogFragment = new ImportPictureDialogFragment();

                dialogFragment.setDialogItemListener(new OnDialogItemListener() {
                    @Override
                    public void onItem(DialogInterface dialog, int item) {
                        // Item 0 takes a camera picture and item 1 picks from the gallery; any
                        // other item does nothing.
                        if (item == 0) {
                            takeCameraPicture();
                        } else if (item == 1) {
                            chooseGalleryPicture();
                        }
                    }
                });

                dialogFragment.show(getSupportFragmentManager(), "ImportPictureDialog");
            }
        });
    }

    private void initTabs() {
        mTabLayout = (TabLayout) findViewById(R.id.list_activity_tabs);
        mTabLayout.setupWithViewPager(mPager);
    }

    private void initPager() {
        mCategoryFragmentAdapter = new CategoryFragmentAdapter(getSupportFragmentManager(), mCategories);
        mPager = (ViewPager) findViewById(R.id.list_activity_pager);
        mPager.setAdapter(mCategoryFragmentAdapter);
    }

    private void takeCameraPicture() {
        // A random UUID name in the app's external pictures folder keeps each photo from
        // overwriting an earlier one.
        String filePath = getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + UUID.randomUUID().toString() + ".jpg";
        // Kept in a field so onActivityResult can ask it whether a result belongs to this request.
        mCameraPictureTaker = new CameraPictureTaker(this, filePath, CAMERA_REQUEST_CODE);
        mCameraPictureTaker.takePicture();
    }

    private void chooseGalleryPicture() {
        mGalleryImageChooser = new GalleryImageChooser(this, GALLERY_REQUEST_CODE);
        mGalleryImageChooser.choose();
    }

    private void loadCategories() {
        mCategories = mCategoryDAO.list();
    }

    private void selectCategory(String categoryGlobalId) {
        // Tab positions follow mCategories because the adapter is built from the same list; if no
        // category has the id, nothing changes.
        for (int i = 0; i < mCategories.size(); i++) {
            Category category = mCategories.get(i);
            if (category.getGlobalId().equals(categoryGlobalId)) {
                mTabLayout.getTabAt(i).select();
                // Reloads after selecting so the newly imported picture appears on that tab.
                reloadCurrentCategory();
                break;
            }
        }
    }

    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode == CANVAS_ACTIVITY_REQUEST_CODE) {
            reloadCurrentCategory();
        } else if (mCameraPictureTaker != null && mCameraPictureTaker.isActivityResult(requestCode, resultCode, data)) {
            mImportPictureContentUri = mCameraPictureTaker.getContentUri();
            // Defers the dialog to a later pass of the main loop, after onActivityResult returns,
            // instead of adding a fragment while the result is being delivered.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    showImportPictureSettingsDialog();
                }
            });
        } else if (mGalleryImageChooser != null && mGalleryImageChooser.isActivityResult(requestCode, resultCode, data)) {
            mImportPictureContentUri = mGalleryImageChooser.getContentUri();
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    showImportPictureSettingsDialog();
                }
            });
        }
    }

    private void showImportPictureSettingsDialog() {
        // No URI means no import is pending, so no dialog is shown.
        if (mImportPictureContentUri != null) {
            mImportPictureSettingsDialog = new ImportPictureSettingsDialogFragment();
            mImportPictureSettingsDialog.setDialogConfirmListener(new ImportPictureDialogConfirmListener());
            mImportPictureSettingsDialog.show(getSupportFragmentManager(), "ImportPictureSettingsDialog");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionsRequestInvoker.getInstance().handleResponse(requestCode, permissions, grantResults);
    }

    private void reloadCurrentCategory() {
        // instantiateItem returns the page fragment at the current position so its list can be
        // refreshed.
        PictureListFragment fragment = (PictureListFragment) mCategoryFragmentAdapter.instantiateItem(mPager, mPager.getCurrentItem());
        if (fragment != null) {
            fragment.reload();
        }
    }

    private class ImportPictureDialogConfirmListener implements OnDialogConfirmListener {
        @Override
        public void onConfirm(DialogInterface dialog) {
            // Runs the import off the UI thread, with a busy dialog shown while it works.
            new ImportPictureAsyncTask().execute();
        }
    }

    private class ImportPictureAsyncTask extends AsyncTask<Void, Void, Void> {
        private BusyDialogFragment mBusyDialog;

        @Override
        protected void onPreExecute() {
            mBusyDialog = new BusyDialogFragment();
            mBusyDialog.show(getSupportFragmentManager(), "BusyDialog");
        }

        @Override
        protected Void doInBackground(Void... dialogs) {
            // Takes the name and size entered in the settings dialog, which is kept in a field
            // until the task ends.
            new ImportPictureSaver(ListActivity.this, mImportPictureContentUri, mImportPictureSettingsDialog.getPictureName(), mImportPictureSettingsDialog.getPictureSize()).save();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Clears every piece of import state so a later activity result is not matched against
            // an old camera or gallery request.
            mImportPictureContentUri = null;
            mImportPictureSettingsDialog = null;
            mCameraPictureTaker = null;
            mGalleryImageChooser = null;
            mBusyDialog.dismiss();
            mBusyDialog = null;
            // switch to the category that holds imported pictures
            selectCategory(PredefinedCategories.CAMERAS_GLOBAL_ID);
        }
    }
}
