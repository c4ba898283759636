/*
 * Shows a square logo sized to the screen, then after a fixed delay fills the local database with
 * built-in categories and pictures on a background thread, and finally opens the picture list.
 * onCreate sizes the logo and schedules the work on a Handler. InitializeDatabaseRunnable inserts
 * or updates every category row, adds each missing picture from its asset bitmap, writes a
 * thumbnail file where none exists, closes the database and posts DisplayListRunnable back to the
 * UI thread. The one Handler field links the delayed start, the final post and the cancellation in
 * onDestroy.
 */
package ig.pixelpaint.android.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import ig.pixelpaint.android.R;
import ig.pixelpaint.android.components.maps.BitmapColorMapBuilder;
import ig.pixelpaint.android.components.maps.ColorMap;
import ig.pixelpaint.android.components.maps.ColorMapPaintMapBuilder;
import ig.pixelpaint.android.components.maps.JSONStringColorMapSerializer;
import ig.pixelpaint.android.components.maps.JSONStringPaintMapSerializer;
import ig.pixelpaint.android.components.maps.PaintMap;
import ig.pixelpaint.android.components.thumbnail.ThumbnailSaver;
import ig.pixelpaint.android.components.utility.AndroidUtils;
import ig.pixelpaint.android.components.utility.GraphicUtils;
import ig.pixelpaint.android.model.Category;
import ig.pixelpaint.android.model.Picture;
import ig.pixelpaint.android.model.PredefinedCategories;
import ig.pixelpaint.android.persistence.CategoryDAO;
import ig.pixelpaint.android.persistence.Database;
import ig.pixelpaint.android.persistence.PictureDAO;

import java.io.FileInputStream;

public class SplashActivity extends AppCompatActivity {
	/**
	 * Delay in milliseconds between onCreate and the start of the database work.
	 */
	private static final long SPLASH_DELAY = 3000L;
	/**
	 * Upper bound in pixels for the logo's side; smaller displays get a logo as wide as the
	 * screen.
	 */
	private static final int LOGO_SIZE = 480;

	// global id, English name, Russian name, sort order
	private static final Object[][] CATEGORY_ASSETS = new Object[][]{
			{PredefinedCategories.CARTOONS_PICTURES_GLOBAL_ID, "Cartoons", "Мультики", PredefinedCategories.CARTOONS_PICTURES_ORDER},
			{PredefinedCategories.LARGE_PICTURES_GLOBAL_ID, "Large", "Большие", PredefinedCategories.LARGE_PICTURES_ORDER},
			{PredefinedCategories.CAMERAS_GLOBAL_ID, "Camera", "Камера", PredefinedCategories.CAMERAS_ORDER}};
	// global id, asset path, English name, Russian name, category global id
	private static final String[][] PICTURE_ASSETS = new String[][]{
			{"a33dbde1-bc3b-4745-81b6-030d6e7a25d8", "cartoons/01.png", "Smile", "Смайлик", PredefinedCategories.CARTOONS_PICTURES_GLOBAL_ID},
			{"1460552b-7f24-431e-9974-d01218f9b1b1", "cartoons/02.png", "Watermelon", "Арбуз", PredefinedCategories.CARTOONS_PICTURES_GLOBAL_ID},
			{"7779b668-f911-4430-b3e8-2ec3cc0d35a0", "cartoons/03.png", "Little monkey", "Обезьянка", PredefinedCategories.CARTOONS_PICTURES_GLOBAL_ID},
			{"373105e1-12c0-470e-b091-fb13133d7c4a", "cartoons/04.png", "Panda", "Панда", PredefinedCategories.CARTOONS_PICTURES_GLOBAL_ID},
			{"63ce1d0a-9905-415c-90fb-343efefe32c1", "cartoons/05.png", "Rabbit", "Заяц", PredefinedCategories.CARTOONS_PICTURES_GLOBAL_ID},
			{"bb389dd5-8b25-406a-92ca-f593447c0ef1", "cartoons/06.png", "Owl", "Сова", PredefinedCategories.CARTOONS_PICTURES_GLOBAL_ID},
			{"5698b726-178f-4fa5-8ad9-f9b1a96e71c7", "cartoons/07.png", "Duck", "Уточка", PredefinedCategories.CARTOONS_PICTURES_GLOBAL_ID},
			{"a0016a9b-e883-43fd-b723-5136a63b433e", "cartoons/08.png", "Pear", "Груша", PredefinedCategories.CARTOONS_PICTURES_GLOBAL_ID},
			{"76c840fa-c419-468f-a64b-159a99be2915", "cartoons/09.png", "Strawberry", "Клубника", PredefinedCategories.CARTOONS_PICTURES_GLOBAL_ID},
			{"295ef285-1480-4e82-b52d-eefac7df0863", "cartoons/10.png", "Banana", "Банан", PredefinedCategories.CARTOONS_PICTURES_GLOBAL_ID},
			{"d203b43a-94df-4307-b5ba-d0ed55a3fb5c", "cartoons/11.png", "Rabbit & Carrot", "Кролик и морковка", PredefinedCategories.CARTOONS_PICTURES_GLOBAL_ID},
			{"8208370c-0a1f-4ae1-be4e-e3a9ce585914", "cartoons/12.png", "Flowers", "Цветы", PredefinedCategories.CARTOONS_PICTURES_GLOBAL_ID},
			{"69de2314-bcea-4ab5-844f-1bbc8bebab06", "cartoons/13.png", "Giraffe", "Жираф", PredefinedCategories.CARTOONS_PICTURES_GLOBAL_ID},
			{"921bfaaa-c2fc-42a7-9ea0-83edeb520c6a", "cartoons/14.png", "Elephant", "Слоник", PredefinedCategories.CARTOONS_PICTURES_GLOBAL_ID},
			{"abfd0030-4cca-4274-8908-142145081d0a", "cartoons/15.png", "Ducky", "Утёнок", PredefinedCategories.CARTOONS_PICTURES_GLOBAL_ID},
			{"98032caa-fbe4-48ee-9213-2b9eff64278c", "cartoons/16.png", "Bird", "Птичка", PredefinedCategories.CARTOONS_PICTURES_GLOBAL_ID},
			{"ffa82262-6edf-47b9-b481-a365f9bb50fd", "cartoons/17.png", "Fish", "Рыбка", PredefinedCategories.CARTOONS_PICTURES_GLOBAL_ID},
			{"79181515-f115-4b60-88de-47a7de816e9b", "cartoons/18.png", "Orange", "Апельсин", PredefinedCategories.CARTOONS_PICTURES_GLOBAL_ID},
			{"bc352f14-9121-4df9-9d38-e0258849c91a", "cartoons/19.png", "Butterfly", "Бабочка", PredefinedCategories.CARTOONS_PICTURES_GLOBAL_ID},
			{"45d12604-929f-4d29-b5f4-f5bb7ff51d2f", "full/01.png", "Cat", "Кот", PredefinedCategories.LARGE_PICTURES_GLOBAL_ID},
			{"34c4bf37-473f-4df2-831a-799a1dc1f6b4", "full/02.png", "Dog", "Собака", PredefinedCategories.LARGE_PICTURES_GLOBAL_ID},
			{"bb67177e-739b-4b74-8de6-8815963cd881", "full/03.png", "Squirrel", "Белка", PredefinedCategories.LARGE_PICTURES_GLOBAL_ID},
			{"b8b91ee1-95e8-46c7-a3a4-a9e49da0254d", "full/04.png", "Bluebird", "Синица", PredefinedCategories.LARGE_PICTURES_GLOBAL_ID},
			{"8b88bb2c-7692-415f-83ad-93b03582547a", "full/05.png", "Fox", "Лиса", PredefinedCategories.LARGE_PICTURES_GLOBAL_ID},
			{"6b5c1b2d-a3ee-4c45-a423-f1d48bd5a4b1", "full/06.png", "Rabbit", "Заяц", PredefinedCategories.LARGE_PICTURES_GLOBAL_ID},
			{"e6a71740-317e-4b2b-b5dc-0c7944aba427", "full/07.png", "Kangaroo", "Кенгуру", PredefinedCategories.LARGE_PICTURES_GLOBAL_ID},
			{"479333a6-a9b6-4850-9d39-8ced9f14e5fb", "full/08.png", "Zebra", "Зебра", PredefinedCategories.LARGE_PICTURES_GLOBAL_ID},
			{"e27ae4af-cdba-4c4a-9fa7-20654dc3de1f", "full/09.png", "Monkey", "Обезьяна", PredefinedCategories.LARGE_PICTURES_GLOBAL_ID},
			{"71d1b90e-c1a0-4244-9369-ff90f4a63f30", "full/10.png", "Elephant", "Слон", PredefinedCategories.LARGE_PICTURES_GLOBAL_ID},
			{"1d719a39-4e33-49b8-a7cb-9e2d52c34326", "full/11.png", "Tiger", "Тигр", PredefinedCategories.LARGE_PICTURES_GLOBAL_ID},
			{"1aff953f-7f62-4f84-866a-937e2bd33187", "full/12.png", "Duck", "Утенок", PredefinedCategories.LARGE_PICTURES_GLOBAL_ID},
			{"000f4632-6592-477e-87be-2e34d0da2903", "full/13.png", "Giraffe", "Жираф", PredefinedCategories.LARGE_PICTURES_GLOBAL_ID},
	};

	/**
	 * Created on the UI thread and later used from the worker thread to post back to it, so it
	 * must exist before the delayed task runs.
	 */
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_activity);
		prepareContentView();
		mHandler = new Handler();
		// After SPLASH_DELAY (3000 ms) the database is opened and then seeded on a background
		// thread, so the splash shows for at least that long plus the seeding time and the UI
		// thread stays free meanwhile.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				new Thread(new InitializeDatabaseRunnable()).start();
			}
		}, SPLASH_DELAY);
		AndroidUtils.hideStatusBar(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving within SPLASH_DELAY cancels the seeding and the list it would open.
		mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Makes the logo square with side min(display width, LOGO_SIZE): a 360 px wide display gives
	 * 360x360, a 1080 px one gives 480x480. Only the display width is compared, never its height.
	 */
	private void prepareContentView() {
		Point displaySize = AndroidUtils.getDisplaySize(this);
		ImageView splashActivityLogo = (ImageView) findViewById(R.id.splash_activity_logo);
		if (displaySize.x <= LOGO_SIZE) {
			splashActivityLogo.getLayoutParams().width = displaySize.x;
			splashActivityLogo.getLayoutParams().height = displaySize.x;
		}
		else {
			splashActivityLogo.getLayoutParams().width = LOGO_SIZE;
			splashActivityLogo.getLayoutParams().height = LOGO_SIZE;
		}
	}

	/**
	 * Runs on the UI thread once seeding ends; CLEAR_TOP removes any activities stacked above an
	 * existing ListActivity, and finish() drops the splash so Back does not return to it.
	 */
	private class DisplayListRunnable implements Runnable {

		@Override
		public void run() {
			Intent intent = new Intent(SplashActivity.this, ListActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * The constructor runs inside the Handler callback on the UI thread, before the Thread starts,
	 * so the database is opened there; only run() executes on the worker thread. Both DAOs are
	 * given the database returned by mDatabase.getWritableDatabase().
	 */
	private class InitializeDatabaseRunnable implements Runnable {
		private final Database mDatabase;
		private final CategoryDAO mCategoryDAO;
		private final PictureDAO mPictureDAO;

		InitializeDatabaseRunnable() {
			mDatabase = new Database(SplashActivity.this);
			mCategoryDAO = new CategoryDAO(mDatabase.getWritableDatabase());
			mPictureDAO = new PictureDAO(mDatabase.getWritableDatabase());
		}

		@Override
		public void run() {
			// Categories are written first because each picture looks up its category by global id
			// and stores that row's id.
			for (Object[] assetCategory : CATEGORY_ASSETS) {
				createOrUpdateAssetCategory(assetCategory);
			}

			for (String[] assetPicture : PICTURE_ASSETS) {

				// Pictures whose global id is already stored are skipped entirely, so
				// createOrUpdateAssetPicture is reached only for new ids and existing rows keep
				// their maps, names and progress.
				if (!hasAssetPicture(assetPicture)) {
					Picture picture = createOrUpdateAssetPicture(assetPicture);
					// The thumbnail is written only when no file named after the picture's global
					// id can be opened.
					if (!hasThumbnail(picture)) {
						new ThumbnailSaver(SplashActivity.this, picture).save();
					}
				}
			}
			// Closed only after every category, picture and thumbnail has been written.
			mDatabase.close();

			// The Handler was created in onCreate on the UI thread, so the posted
			// DisplayListRunnable executes there. The list opens only after every insert and
			// thumbnail is finished.
			mHandler.post(new DisplayListRunnable());
		}

		/**
		 * Any exception while opening or closing the file, such as a missing file, yields false;
		 * the file's contents are never checked.
		 */
		private boolean hasThumbnail(Picture picture) {
			boolean result = false;
			try {
				FileInputStream fis = openFileInput(picture.getGlobalId() + ".png");
				fis.close();
				result = true;
			}
			catch (Exception e) {
			}
			return result;
		}

		private void createOrUpdateAssetCategory(Object[] assetCategory) {
			// Column 0 is the lookup key; an existing row keeps its id and only has its names and
			// order overwritten, so running the seeding again does not create duplicate rows.
			Category category = mCategoryDAO.findByGlobalId((String) assetCategory[0]);
			boolean adding = false;
			if (category == null) {
				category = new Category();
				category.setGlobalId((String) assetCategory[0]);
				adding = true;
			}
			category.setEnName((String) assetCategory[1]);
			category.setRuName((String) assetCategory[2]);
			// The unboxing cast requires column 3 of CATEGORY_ASSETS to hold an Integer, such as
			// CARTOONS_PICTURES_ORDER.
			category.setOrder((Integer) assetCategory[3]);
			// add for a category that was just built, update for one found by global id.
			if (adding) {
				mCategoryDAO.add(category);
			}
			else {
				mCategoryDAO.update(category);
			}
		}

		private boolean hasAssetPicture(String[] assetPicture) {
			Picture picture = mPictureDAO.findByGlobalId(assetPicture[0]);
			return picture != null;
		}

		private Picture createOrUpdateAssetPicture(String[] assetPicture) {
			// The category with this global id must already exist, which run's first loop ensures
			// for every id in CATEGORY_ASSETS; otherwise category is null and getId() below
			// throws.
			Category category = mCategoryDAO.findByGlobalId(assetPicture[4]);

			// The asset bitmap is decoded and turned into a color map and a paint map before the
			// lookup, although these maps are only stored when the picture is new.
			Bitmap bitmap = GraphicUtils.readAssetBitmap(SplashActivity.this, assetPicture[1]);
			ColorMap colorMap = new BitmapColorMapBuilder(bitmap).build();
			PaintMap paintMap = new ColorMapPaintMapBuilder(colorMap).build();

			Picture picture = mPictureDAO.findByGlobalId(assetPicture[0]);
			boolean adding = false;
			// Only a new picture takes its size from the color map, gets both maps serialized to
			// JSON, and has its completion percent and last-modified time set to zero; an existing
			// row keeps all of these and is updated with names and category only.
			if (picture == null) {
				picture = new Picture();
				picture.setGlobalId(assetPicture[0]);
				picture.setWidth(colorMap.getWidth());
				picture.setHeight(colorMap.getHeight());
				picture.setColorMapJson(new JSONStringColorMapSerializer(colorMap).serialize());
				picture.setPaintMapJson(new JSONStringPaintMapSerializer(paintMap).serialize());
				picture.setCompletedPercent(0.0);
				picture.setLastModified(0L);
				adding = true;
			}
			picture.setEnName(assetPicture[2]);
			picture.setRuName(assetPicture[3]);
			// Links the picture to the category row's database id, not to its global id.
			picture.setCategoryId(category.getId());
			if (adding) {
				mPictureDAO.add(picture);
			}
			else {
				mPictureDAO.update(picture);
			}
			// Returned so the caller can name the thumbnail file after this picture's global id.
			return picture;
		}
	}
}
