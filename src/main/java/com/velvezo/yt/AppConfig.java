/*
 * Holds app-wide settings as static fields that any class can read through static getters. Client
 * id, launch time and install time start as placeholders ("-", 0, 0) and only hold real values
 * once the setters run during application startup. The default category id, store URL and the two
 * JSON catalogues are fixed, and only getters are offered for them. Nothing is synchronized, so
 * writes are meant to happen once, early, on the startup thread, before other code reads them.
 */
package com.velvezo.yt;

public class AppConfig {
    /**
     * Stays "-" until setClientId runs, so a read before startup finishes returns this placeholder
     * rather than a generated id.
     */
    private static String clientId = "-";
    /**
     * Epoch milliseconds of the current process start, or 0 before setLaunchTime is called.
     */
    private static long launchTime = 0;
    /**
     * Epoch milliseconds of the first launch, read back from preferences on later launches, or 0
     * before setInstallTime is called.
     */
    private static long installTime = 0;
    /**
     * Held as a string, while the ids inside the JSON catalogues below are mostly JSON numbers.
     */
    private static String defaultCategoryId = "100001";
    /**
     * Fixed store page address, returned unchanged by getStoreUrl.
     */
    private static String storeUrl = "https://play.google.com/store/apps/details?id=com.rd.youtube.player";

    /**
     * JSON object whose "list" array holds id/name pairs, with id 0 first for the "FOR YOU" entry;
     * some ids are JSON numbers and others quoted strings (for example "100014"), so any parser
     * reading this list must accept both forms.
     */
    private static String categoriesJson = "{" +
            "\"list\":[" +
            "{\"id\":0,\"name\":\"FOR YOU\"}," +

            "{\"id\":100002,\"name\":\"SPORTS\"}," +
            "{\"id\":100004,\"name\":\"ENTERTAINMENT\"}," +
            "{\"id\":\"100014\",\"name\":\"TECHNOLOGY\"}," +
            "{\"id\":100005,\"name\":\"MUSIC\"}," +
            "{\"id\":100011,\"name\":\"GAMING\"}," +
            "{\"id\":100003,\"name\":\"COMEDY\"}," +

            "{\"id\":\"100013\",\"name\":\"HOWTO&STYLE\"}," +

            "{\"id\":\"100026\",\"name\":\"BEAUTY & MAKEUPS\"}," +

            "{\"id\":100006,\"name\":\"NEWS\"}," +
            "{\"id\":100009,\"name\":\"EDUCATION\"}," +

            "{\"id\":100023,\"name\":\"AUTOS\"}," +
            "{\"id\":100021,\"name\":\"PEOPLE&BLOGS\"}," +
            "{\"id\":100022,\"name\":\"FILM&ANIMATION\"}," +
            "{\"id\":100012,\"name\":\"TRAVELS\"}," +

            "{\"id\":100025,\"name\":\"NONPROFITS&ACTIVISM\"}" +
            "]"
            +
            "}";

    /**
     * Same list shape as the categories, with id 0 for "ALL" first and id 100100 for "OTHERS"
     * last. The ids are not in numeric order. The spaces after some commas are ordinary JSON
     * whitespace and do not affect parsing.
     */
    private static String countriesJson = "{"
            + "\"list\":["

            + "{\"id\":0,\"name\":\"ALL\"},"
            + "{\"id\":100043,\"name\":\"US\"},"

            + "{\"id\":100023,\"name\":\"JP\"},"
            + "{\"id\":100034,\"name\":\"ES\"},"
            + "{\"id\":100051,\"name\":\"SA\"},"
            + "{\"id\":100047,\"name\":\"IE\"},  "

            + "{\"id\":100052,\"name\":\"HU\"},"
            + "{\"id\":100027,\"name\":\"GR\"}, "

            + "{\"id\":100053,\"name\":\"HR\"},"
            + "{\"id\":100054,\"name\":\"VN\"},"

            + "{\"id\":100022,\"name\":\"TR\"},"
            + "{\"id\":100055,\"name\":\"BE\"},"
            + "{\"id\":100041,\"name\":\"SE\"},"

            + "{\"id\":100056,\"name\":\"BY\"},"
            + "{\"id\":100049,\"name\":\"UA\"},"

            + "{\"id\":100033,\"name\":\"IT\"},"
            + "{\"id\":100057,\"name\":\"PH\"},"

            + "{\"id\":100046,\"name\":\"IN\"},"
            + "{\"id\":100024,\"name\":\"BR\"},"
            + "{\"id\":100025,\"name\":\"RU\"},"
            + "{\"id\":100026,\"name\":\"RO\"},"

            + "{\"id\":100028,\"name\":\"GB\"},"
            + "{\"id\":100029,\"name\":\"HK\"},"
            + "{\"id\":100050,\"name\":\"TW\"},"
            + "{\"id\":100030,\"name\":\"PR\"},"
            + "{\"id\":100031,\"name\":\"PT\"},"
            + "{\"id\":100032,\"name\":\"PL\"},"
            + "{\"id\":100035,\"name\":\"MX\"},"
            + "{\"id\":100036,\"name\":\"FR\"},"
            + "{\"id\":100037,\"name\":\"NZ\"},"
            + "{\"id\":100038,\"name\":\"CH\"},"
            + "{\"id\":100039,\"name\":\"CA\"},"
            + "{\"id\":100040,\"name\":\"KR\"},"
            + "{\"id\":100042,\"name\":\"DE\"},"
            + "{\"id\":100044,\"name\":\"TH\"},"
            + "{\"id\":100045,\"name\":\"AU\"},"
            + "{\"id\":100048,\"name\":\"ID\"},"

            + "{\"id\":100058,\"name\":\"BG\"},"
            + "{\"id\":100059,\"name\":\"DK\"},"
            + "{\"id\":100060,\"name\":\"DO\"},"
            + "{\"id\":100061,\"name\":\"AE\"},"

            + "{\"id\":100062,\"name\":\"BA\"},"
            + "{\"id\":100063,\"name\":\"NL\"},"
            + "{\"id\":100064,\"name\":\"RS\"},"
            + "{\"id\":100065,\"name\":\"LT\"},"

            + "{\"id\":100066,\"name\":\"LV\"},"
            + "{\"id\":100067,\"name\":\"PE\"},"
            + "{\"id\":100068,\"name\":\"PK\"},"
            + "{\"id\":100069,\"name\":\"FI\"},"
            + "{\"id\":100070,\"name\":\"EG\"},"
            + "{\"id\":100071,\"name\":\"EC\"},"

            + "{\"id\":100072,\"name\":\"CO\"},"
            + "{\"id\":100073,\"name\":\"VE\"},"

            + "{\"id\":100074,\"name\":\"CL\"},"
            + "{\"id\":100075,\"name\":\"AR\"},"
            + "{\"id\":100076,\"name\":\"MA\"},"

            + "{\"id\":100077,\"name\":\"CR\"},"
            + "{\"id\":100078,\"name\":\"UY\"},"

            + "{\"id\":100079,\"name\":\"MY\"},"
            + "{\"id\":100080,\"name\":\"SG\"},"
            + "{\"id\":100081,\"name\":\"IL\"},"
            + "{\"id\":100082,\"name\":\"NO\"},"
            + "{\"id\":100083,\"name\":\"SV\"},"
            + "{\"id\":100084,\"name\":\"KZ\"},"

            + "{\"id\":100085,\"name\":\"AT\"},"

            + "{\"id\":100100,\"name\":\"OTHERS\"}"

            + "]"
            + "}";

    /**
     * Returns the fixed id string; it is never changed at runtime by the code in this class.
     */
    public static String getDefaultCategoryId() {
        return defaultCategoryId;
    }

    /**
     * Called from application startup with System.currentTimeMillis(), so the value changes on
     * every process start.
     */
    public static void setLaunchTime(long launchTime) {
        AppConfig.launchTime = launchTime;
    }

    /**
     * Called once at startup with the id stored in preferences or a newly generated one.
     */
    public static void setClientId(String clientId) {
        AppConfig.clientId = clientId;
    }

    /**
     * Returns the constant URL; nothing here modifies it.
     */
    public static String getStoreUrl() {
        return storeUrl;
    }

    /**
     * Receives the stored first-launch time, or the current launch time when none was stored yet.
     */
    public static void setInstallTime(long installTime) {
        AppConfig.installTime = installTime;
    }

    /**
     * Returns "-" if called before the application has set the id.
     */
    public static String getClientId() {
        return clientId;
    }

    /**
     * Returns 0 if called before startup has recorded the launch time.
     */
    public static long getLaunchTime() {
        return launchTime;
    }

    /**
     * Returns the raw JSON text; callers must parse it themselves on every use.
     */
    public static String getCategoriesJson() {
        return categoriesJson;
    }

    /**
     * Returns the raw JSON text, not a parsed structure.
     */
    public static String getCountriesJson() {
        return countriesJson;
    }
}
