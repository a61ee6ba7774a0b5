/*
 * Process-wide helpers: the application Context that init stores and getContext returns,
 * arithmetic on comma-grouped numbers, random ids, and a category map built from embedded JSON.
 * init must run before getContext, which SpanBuilder calls for some image spans. The category map
 * is parsed on the first getCategories call and reused after that.
 */
package com.velvezo.yt.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.velvezo.yt.services.yt.Category;
import com.velvezo.yt.services.yt.CategoryResponse;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

public class CommonUtils {
    private static Context context;
    private static Pattern numberPattern = Pattern.compile("^[-\\+]?[\\d]*$");
    private static Pattern commaNumberPattern = Pattern.compile("^[-\\+]?[\\d,]*$");

    /**
     * Gson skips the timestamp key because CategoryResponse has no matching field; only data is
     * read.
     */
    private static String categoryJson = "{\"timestamp\":1525707300784,\"data\":[{\"id\":\"1\",\"name\":\"Film&Animation\"},{\"id\":\"2\",\"name\":\"Autos&Vehicles\"},{\"id\":\"10\",\"name\":\"Music\"},{\"id\":\"15\",\"name\":\"Pets&Animals\"},{\"id\":\"17\",\"name\":\"Sports\"},{\"id\":\"18\",\"name\":\"ShortMovies\"},{\"id\":\"19\",\"name\":\"Travel&Events\"},{\"id\":\"20\",\"name\":\"Gaming\"},{\"id\":\"21\",\"name\":\"Videoblogging\"},{\"id\":\"22\",\"name\":\"People&Blogs\"},{\"id\":\"23\",\"name\":\"Comedy\"},{\"id\":\"24\",\"name\":\"Entertainment\"},{\"id\":\"25\",\"name\":\"News&Politics\"},{\"id\":\"26\",\"name\":\"Howto&Style\"},{\"id\":\"27\",\"name\":\"Education\"},{\"id\":\"28\",\"name\":\"Science&Technology\"},{\"id\":\"29\",\"name\":\"Nonprofits&Activism\"},{\"id\":\"30\",\"name\":\"Movies\"},{\"id\":\"31\",\"name\":\"Anime/Animation\"},{\"id\":\"32\",\"name\":\"Action/Adventure\"},{\"id\":\"33\",\"name\":\"Classics\"},{\"id\":\"34\",\"name\":\"Comedy\"},{\"id\":\"35\",\"name\":\"Documentary\"},{\"id\":\"36\",\"name\":\"Drama\"},{\"id\":\"37\",\"name\":\"Family\"},{\"id\":\"38\",\"name\":\"Foreign\"},{\"id\":\"39\",\"name\":\"Horror\"},{\"id\":\"40\",\"name\":\"Sci-Fi/Fantasy\"},{\"id\":\"41\",\"name\":\"Thriller\"},{\"id\":\"42\",\"name\":\"Shorts\"},{\"id\":\"43\",\"name\":\"Shows\"},{\"id\":\"44\",\"name\":\"Trailers\"}]}";
    private static HashMap<String, Category> categoryMap;

    public static Context getContext() {
        if (context != null) {
            return context;
        }
        throw new NullPointerException("u should init first");
    }

    /**
     * Parses origin with the default locale's DecimalFormat, adds delta and formats the sum with
     * grouping; e.g. "1,234" plus 5 gives "1,239" where the comma is the grouping sign. Text that
     * fails the pattern comes back unchanged, and so does the empty string, which the pattern
     * accepts but parse rejects.
     */
    public static String addToFormattedNumber(String origin, long delta) {
        if (!isFormattedNumber(origin)) {
            return origin;
        } else {
            try {
                long value = new DecimalFormat().parse(origin).longValue() + delta;
                return NumberFormat.getNumberInstance().format(value);
            } catch (ParseException e) {
                return origin;
            }
        }
    }

    public static void init(Context app) {
        // Stores the application context rather than the one passed in, so a passed Activity is
        // not held.
        context = app.getApplicationContext();
    }

    public static boolean isFormattedNumber(String origin) {
        // Accepts an optional sign followed by any mix of digits and commas, including none at
        // all; a null origin throws.
        return commaNumberPattern.matcher(origin).matches();
    }

    public static String randomUuid() {
        // Gives 32 hex characters: a random UUID with its four dashes removed.
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static void loadCategories() {
        Gson gson = new Gson();
        // Ids are the map keys, so a repeated id would keep only its last entry; names may repeat,
        // as Comedy does under ids 23 and 34.
        categoryMap = new HashMap<>();
        CategoryResponse res = gson.fromJson(categoryJson, CategoryResponse.class);
        List<Category> list = res.getData();
        for (int i = 0; i < list.size(); i++) {
            Category item = list.get(i);
            categoryMap.put(item.getId(), item);
        }
    }

    public static HashMap<String, Category> getCategories () {
        if (categoryMap == null) {
            loadCategories();
        }
        return categoryMap;
    }

}
