/*
 * Holds one category record on top of AbstractEntity: a global id string, English and Russian
 * names and an integer order, each with a plain getter and setter.
 */
package ig.pixelpaint.android.model;

import ig.pixelpaint.android.persistence.AbstractEntity;

public class Category extends AbstractEntity {

    private String mGlobalId;
    private String mEnName;
    private String mRuName;
    private int mOrder;

    public String getGlobalId() { return mGlobalId; }
    public void setGlobalId(String globalId) { mGlobalId = globalId; }

    public String getEnName() { return mEnName; }
    public void setEnName(String enName) { mEnName = enName; }

    public String getRuName() { return mRuName; }
    public void setRuName(String ruName) { mRuName = ruName; }

    public int getOrder() { return mOrder; }
    public void setOrder(int order) { mOrder = order; }

}
