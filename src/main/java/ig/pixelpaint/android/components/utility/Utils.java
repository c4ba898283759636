package ig.pixelpaint.android.components.utility;

public class Utils {

    /**
     * Null-safe equality: two nulls are equal, a null never equals a value.
     */
    public static boolean equals(Object one, Object another) {
        return one == null ? another == null : one.equals(another);
    }
}
