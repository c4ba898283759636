package ig.pixelpaint.android.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.StateSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import ig.pixelpaint.android.R;
import ig.pixelpaint.android.components.maps.ColorMap;
import ig.pixelpaint.android.components.utility.AndroidUtils;
import ig.pixelpaint.android.components.utility.ColorUtils;

import java.util.ArrayList;

/**
 * A color picker view. Renders a grid of circles with text in the middle.
 * 
 */
public class ColorChooser extends FrameLayout {

	public interface OnColorChooseListener {

		public void onColorChoose(int colorIndex);

	}

	private OnColorChooseListener mListener;

	private final ArrayList<Button> mButtons = new ArrayList<Button>();

	private ColorGridLayout mGrid;

	public ColorChooser(Context context) {
		this(context, null);
	}

	public ColorChooser(Context context, AttributeSet attrs) {
		super(context, attrs);

		mGrid = createGridLayout(context);

		addView(mGrid);
	}

	private ColorGridLayout createGridLayout(Context context) {
		return new ColorGridLayout(context);
	}

	public void setOnColorChooseListener(OnColorChooseListener listener) {
		mListener = listener;
	}

	public void setColorMap(ColorMap colorMap) {
		mGrid.removeAllViews();

		if (colorMap != null) {
			mButtons.clear();

			for (int i = 0; i < colorMap.getColorCount(); i++) {
				int color = colorMap.getColor(i);
	
				Button button = createColorButton(i + 1, color);
				mButtons.add(button);
	
				mGrid.addView(button);
			}
	
			requestLayout();
		}
	}

	private Button createColorButton(final int index, int color) {
		Button result = new Button(getContext(), null, android.R.attr.borderlessButtonStyle);

		// Borders of the background image
		int borderSize = 0;

		result.setPadding(borderSize, borderSize, borderSize, borderSize);

		result.setIncludeFontPadding(false);
		result.setGravity(Gravity.CENTER);

		result.setTextSize(20);

		// Text color
		if (ColorUtils.isLighterThan(color, 0.25)) {
			result.setTextColor(Color.BLACK);
		} else {
			result.setTextColor(Color.WHITE);
		}

		// Text
		result.setText(Integer.toString(index));

		// Background image
		result.setBackgroundDrawable(createButtonDrawable(color));

		result.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					// Labels are shown from 1, so subtracting one hands the listener the 0-based
					// position in the color map, the same index select() expects.
					mListener.onColorChoose(index - 1);
				}
			}

		});

		return result;
	}

	private Drawable createButtonDrawable(final int color) {
		StateListDrawable result = new StateListDrawable();

		int darkColor = ColorUtils.darkenColor(color, 0.3f);

		// Pressed state
		GradientDrawable pressedShape = new GradientDrawable();
		pressedShape.setShape(GradientDrawable.OVAL);
		pressedShape.setColor(darkColor);

		// Pressed is added before selected, so a selected button still turns dark while it is
		// being pressed.
		result.addState(new int[] { android.R.attr.state_pressed }, pressedShape);

		// Selected state
		GradientDrawable selectedShape = new GradientDrawable();
		selectedShape.setShape(GradientDrawable.OVAL);
		selectedShape.setColor(color);
		selectedShape.setStroke(10, getResources().getColor(R.color.colorPrimary));

		result.addState(new int[] { android.R.attr.state_selected }, selectedShape);

		// Default state
		GradientDrawable defaultShape = new GradientDrawable();
		defaultShape.setShape(GradientDrawable.OVAL);
		defaultShape.setColor(color);
		defaultShape.setStroke(2, darkColor);

		// A StateListDrawable uses the first state that matches, and WILD_CARD matches every
		// state, so it has to be added last; adding it earlier would hide the pressed and selected
		// looks.
		result.addState(StateSet.WILD_CARD, defaultShape);

		return result;
	}

	public void select(int colorIndex) {
		unselect();

		// colorIndex is 0-based and must be below the number of buttons from the last setColorMap
		// call, or get() throws.
		mButtons.get(colorIndex).setSelected(true);
	}

	public void unselect() {
		for (Button button : mButtons) {
			button.setSelected(false);
		}
	}

	private static class ColorGridLayout extends ViewGroup {

		public static final int DEFAULT_COLUMNS_COUNT = 6;
		public static final int DEFAULT_CELL_SIZE_DP = 50;
		public static final int DEFAULT_SPACING = 2;

		private int mColumnsCount = DEFAULT_COLUMNS_COUNT;
		private int mCellSize;
		private int mSpacing;

		public ColorGridLayout(Context context) {
			super(context);

			mCellSize = AndroidUtils.dpToPxInt(context, DEFAULT_CELL_SIZE_DP);
			mSpacing = DEFAULT_SPACING;
		}

		public void setColumnsCount(int columnsCount) {
			mColumnsCount = columnsCount;

			requestLayout();
		}

		public void setCellSize(int cellSize) {
			mCellSize = cellSize;

			requestLayout();
		}

		public void setSpacing(int spacing) {
			mSpacing = spacing;

			requestLayout();
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// We allow as much width as they give us; we then measure our height
			// based on that width and the number of buttons we need and set
			// that accordingly

			// Figure out the height of the view based on the number of cells
			// and the size of each cell
			int rowCount = (int) Math.ceil((float) getChildCount() / mColumnsCount);
			// Spacing only goes between rows; for example, 13 buttons in 6 columns give 3 rows, so
			// the height is 3 cells plus 2 spacings, and no buttons give 0.
			setMeasuredDimension(widthMeasureSpec, mCellSize * rowCount + Math.max(rowCount - 1, 0) * mSpacing);

			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);

				// The children are measured one pixel smaller than a cell so that they match the
				// right and bottom edges set in onLayout, which also subtract one.
				child.measure(MeasureSpec.makeMeasureSpec(mCellSize - 1, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(mCellSize - 1, MeasureSpec.EXACTLY));
			}
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			// Lay out each button in its own grid element, in the grid's own coordinates

			int w = r - l;
			// With integer division, leftover pixels stay empty on the right; for example, 302 px
			// over 6 columns gives 50 px columns with 2 px unused.
			int columnW = w / mColumnsCount;

			for (int i = 0; i < getChildCount(); i++) {
				int y = (i / mColumnsCount);
				int x = i % mColumnsCount;

				int spacing = y * mSpacing;

				View child = getChildAt(i);

				// Each button is centred in its column: 50 px columns with 40 px cells give a 5 px
				// offset.
				child.layout(
						x * columnW + (columnW - mCellSize) / 2,
						y * mCellSize + spacing,
						x * columnW + (columnW - mCellSize) / 2 + mCellSize - 1,
						(y + 1) * mCellSize - 1 + spacing);
			}
		}

	}

}
