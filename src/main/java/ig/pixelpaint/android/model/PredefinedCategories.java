/*
 * Holds only constants: fixed global id strings for three categories and an integer order value
 * named after each.
 */
package ig.pixelpaint.android.model;

public class PredefinedCategories {

    public static final String CAMERAS_GLOBAL_ID = "2a05be33-cd3a-4b18-982e-d8e8f9c1f5ff";

    public static final String LARGE_PICTURES_GLOBAL_ID = "0b59c95d-50ec-404a-8b62-20e1c87d8feb";

    public static final String CARTOONS_PICTURES_GLOBAL_ID = "a33dbde1-bc3b-4745-81b6-030d6e7a25d8";

    /**
     * These are plain ints; nothing here links them to Category's order field.
     */
    public static final int CAMERAS_ORDER = 200;
    public static final int LARGE_PICTURES_ORDER = 100;
    public static final int CARTOONS_PICTURES_ORDER = 20;

}
