package com.health.remode.base;

/**
 * SharedPreferences keys shared between screens (read and written through SpHelper).
 */
public class Constants {
    /**
     * Hospital id returned by login.
     */
    public static final String HOSP_ID = "sp_hosp_id";
    /**
     * Affected side chosen when binding sensors: "left" or "right".
     */
    public static final String SIDE = "sp_side";
    /**
     * Insole size chosen when binding sensors, "35" to "43".
     */
    public static final String SIZE = "sp_size";
}
