/*
 * Holds one picture record on top of AbstractEntity. Besides its ids it carries English and
 * Russian names, a width and height, two maps stored as JSON text, a completed percent, a time
 * value, the owning category's id and a last-modified value. Every field has only a plain getter
 * and setter, so nothing here ties the map contents to the size or bounds the percent.
 */
package ig.pixelpaint.android.model;

import ig.pixelpaint.android.persistence.AbstractEntity;

public class Picture extends AbstractEntity {

    private String mGlobalId;
    private String mEnName;
    private String mRuName;
    private int mWidth;
    private int mHeight;
    /**
     * Both maps are kept as raw strings; parsing them and their format are left to callers.
     */
    private String mColorMapJson;
    private String mPaintMapJson;
    private double mCompletedPercent;
    private int mTime;
    /**
     * Refers to the category by a numeric id, not by the string global id that Category also
     * carries.
     */
    private long mCategoryId;
    private long mLastModified;

    public String getGlobalId() { return mGlobalId; }
    public void setGlobalId(String globalId) { mGlobalId = globalId; }

    public String getEnName() { return mEnName; }
    public void setEnName(String enName) { mEnName = enName; }

    public String getRuName() { return mRuName; }
    public void setRuName(String ruName) { mRuName = ruName; }

    public int getWidth() { return mWidth; }
    public void setWidth(int width) { mWidth = width; }

    public int getHeight() { return mHeight; }
    public void setHeight(int height) { mHeight = height; }

    public String getColorMapJson() { return mColorMapJson; }
    public void setColorMapJson(String colorMapJson) { mColorMapJson = colorMapJson; }

    public String getPaintMapJson() { return mPaintMapJson; }
    public void setPaintMapJson(String paintMapJson) { mPaintMapJson = paintMapJson; }

    public double getCompletedPercent() { return mCompletedPercent; }
    public void setCompletedPercent(double completedPercent) { mCompletedPercent = completedPercent; }

    public void setTime(int time) { mTime = time; }
    public int getTime() { return mTime; }

    public void setCategoryId(long categoryId) { mCategoryId = categoryId; }
    public long getCategoryId() { return mCategoryId; }

    public void setLastModified(long lastModified) { mLastModified = lastModified; }
    public long getLastModified() { return mLastModified; }

}
