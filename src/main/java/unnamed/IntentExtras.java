package unnamed;

/**
 * Dinh nghia ten cac intent extra
 */

public class IntentExtras {
    /**
     * dia chi key extra
     */
    public static final String ADDRESS_EXTRA_KEY = "ADDRESS_EXTRA_NAME";

    /**
     * loai focus dia chi key extra
     */
    public static final String ADDRESS_FOCUS_TYPE_KEY = "ADDRESS_FOCUS_TYPE";

    /**
     * Vi tri key extra
     */
    public static final String LOCATION_EXTRA_KEY = "LOCATION_EXTRA_NAME";

    /**
     * request type key extra
     */
    public static final String ADDRESS_REQUEST_TYPE_KEY = "ADDRESS_REQUEST_TYPE";

    /**
     * Radius type key extra
     */
    public static final String RADIUS_EXTRA_KEY = "RADIUS_EXTRA_NAME";
}
