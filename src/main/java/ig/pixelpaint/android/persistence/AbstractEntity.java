/*
 * Base for persisted entities: it holds a nullable Long id, and both equality and the hash code
 * depend on that id alone, with a null id hashing to 0.
 */
package ig.pixelpaint.android.persistence;

import ig.pixelpaint.android.components.utility.Utils;

/**
 * Base entity
 */
public class AbstractEntity {

    public AbstractEntity() {
        super();
    }

    public AbstractEntity(long id) {
        this();
        this.mId = id;
    }

    private Long mId;

    public Long getId() {
        return mId;
    }

    public void setId(Long id) {
        this.mId = id;
    }

    @Override
    public boolean equals(Object object) {
        boolean result = false;
        // The argument must be an instance of this object's class or of one of its subclasses.
        if (object != null && this.getClass().isAssignableFrom(object.getClass())) {
            AbstractEntity that = (AbstractEntity) object;
            result = Utils.equals(this.mId, that.mId);
        }
        return result;
    }

    @Override
    public int hashCode() {
        return mId != null ? mId.hashCode() : 0;
    }
}
