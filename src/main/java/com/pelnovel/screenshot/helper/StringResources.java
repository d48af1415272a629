/*
 * Builds a map from resource field names to text by reading each public field of the given
 * resource classes by reflection. Each integer field value is resolved as a resource id through
 * the application context. Text holding printf-style format specifiers is turned into a regex,
 * with every specifier replaced by an optional wildcard group and the literal runs quoted.
 * matchesKey then checks a candidate text against one of those values. Only provided classes whose
 * full name ends in "string" or "array" are read; all others are skipped.
 */
package com.pelnovel.screenshot.helper;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.pelnovel.screenshot.AppConfig;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helper class to collect the strings declared in the given string and array
 * resource classes.
 */
public class StringResources {

    /**
     * Matches one format specifier: an optional argument index such as "1$", flags, width,
     * precision, an optional t/T date prefix and a conversion letter. For example "%s", "%1$d",
     * "%.2f" and "%%" each match as a whole.
     */
    private static final Pattern FORMAT_PATTERN = Pattern
            .compile("%(\\d+\\$)?([-#+ 0,(\\<]*)?(\\d+)?(\\.\\d+)?([tT])?([a-zA-Z%])");

    /**
     * Returns a map of the resource names to their strings, with format
     * specifiers turned into regex groups.
     * 
     * @return map of resource names (array entries as name.index) to strings.
     */
    public static Map<String, String> getResourceStrings(Context context,
            Class<?>... providedClasses) {
        Map<String, String> jsonStrings = new HashMap<String, String>();
        Context appContext = context.getApplicationContext();
        List<Class<?>> stringClasses = new ArrayList<Class<?>>();
        List<Class<?>> arrayClasses = new ArrayList<Class<?>>();
        // A null varargs array leaves both lists empty, so an empty map is returned.
        if (providedClasses != null) {
            for (Class<?> providedClass : providedClasses) {
                // The test is on the full class name, so a nested resource class named like
                // R$string qualifies.
                if (providedClass.getName().endsWith("string")) {
                    // A class passed more than once is read only once.
                    if (stringClasses.contains(providedClass)) {
                        if (AppConfig.getInstance().isDebug()) {
                            Log.d("StringHelper",
                                    "Provided string resource class already found in the DexFile");
                        }
                    } else {
                        if (AppConfig.getInstance().isDebug()) {
                            Log.d("StringHelper",
                                    "Adding provided string resource class: "
                                            + providedClass.getName());
                        }
                        stringClasses.add(providedClass);
                    }
                } else if (providedClass.getName().endsWith("array")) {
                    if (arrayClasses.contains(providedClass)) {
                        if (AppConfig.getInstance().isDebug()) {
                            Log.d("StringHelper",
                                    "Provided array resource class already found in the DexFile");
                        }
                    } else {
                        if (AppConfig.getInstance().isDebug()) {
                            Log.d("StringHelper",
                                    "Adding provided array resource class: "
                                            + providedClass.getName());
                        }
                        arrayClasses.add(providedClass);
                    }
                }
            }
        }
        // Add strings from all string classes
        for (Class<?> stringClass : stringClasses) {
            Field[] fields = stringClass.getFields();
            for (int i = 0; i < fields.length; i++) {
                String name = fields[i].getName();
                try {
                    // Resource fields are static, so the object passed to get is ignored. Fields
                    // that do not hold an Integer are skipped.
                    Object value = fields[i].get(stringClass);
                    if (value instanceof Integer) {
                        int resId = (Integer) value;
                        // An id with no string resource throws NotFoundException, which is caught
                        // below so the loop moves on to the next field.
                        String str = appContext.getResources().getString(
                                resId);
                        if (str != null) {
                            // When two classes declare the same field name, the later class
                            // overwrites the earlier entry.
                            jsonStrings.put(name, toRegex(str));
                            // Unlike the other messages, this log line is not gated by the debug
                            // flag.
                            Log.d("StringHelper", toRegex(str));
                        }

                    }
                } catch (Resources.NotFoundException e) {
                    if (AppConfig.getInstance().isDebug()) {
                        Log.d("StringHelper", "String resource not found for name: " + name + ", in"
                                + " string class: " + stringClass.getName() + ", continue...");
                    }
                } catch (IllegalArgumentException e) {
                    if (AppConfig.getInstance().isDebug()) {
                        Log.d("StringHelper", "Error accessing string class field, continue...", e);
                    }
                } catch (IllegalAccessException e) {
                    if (AppConfig.getInstance().isDebug()) {
                        Log.d("StringHelper", "Error accessing string class field, continue...", e);
                    }
                }
            }
        }
        // Add strings from all string array classes
        for (Class<?> arrayClass : arrayClasses) {
            Field[] fields = arrayClass.getFields();
            for (int i = 0; i < fields.length; i++) {
                String name = fields[i].getName();
                try {
                    Object value = fields[i].get(arrayClass);
                    if (value instanceof Integer) {
                        int resId = (Integer) value;
                        String[] strings = appContext.getResources()
                                .getStringArray(resId);
                        // Each element gets its own key of the form name.index; an array field
                        // "days" with three entries yields days.0, days.1 and days.2.
                        for (int j = 0; j < strings.length; j++) {
                            String regex = toRegex(strings[j]);
                            // Null elements give a null regex and are left out of the map.
                            if (regex != null) {
                                jsonStrings.put(name + "." + j,
                                        regex);
                            }
                        }
                    }
                } catch (Resources.NotFoundException e) {
                    if (AppConfig.getInstance().isDebug()) {
                        Log.d("StringHelper", "Array resource not found for name: " + name + ", in"
                                + " array class: " + arrayClass.getName() + ", continue...");
                    }
                } catch (IllegalArgumentException e) {
                    if (AppConfig.getInstance().isDebug()) {
                        Log.d("StringHelper", "Error accessing array class field, continue...", e);
                    }
                } catch (IllegalAccessException e) {
                    if (AppConfig.getInstance().isDebug()) {
                        Log.d("StringHelper", "Error accessing array class field, continue...", e);
                    }
                }
            }
        }
        return jsonStrings;
    }

    /**
     * Example: "Hello %s, you have %d new" becomes \QHello \E(.*)?\Q, you have \E(.*)?\Q new\E.
     */
    private static String toRegex(String str) {
        String regex;
        if (str == null) {
            // A null input gives null, which callers treat as "nothing to add".
            regex = null;
        } else if (str.contains("%")) {
            // Transform a string so that it can be matched as a regex against
            // other strings
            Matcher matcher = FORMAT_PATTERN.matcher(str);
            StringBuilder sb = new StringBuilder();
            int start = 0;
            while (matcher.find()) {
                // Only a non-empty literal run before a specifier is quoted, so adjacent
                // specifiers such as "%s%d" add no empty \Q\E pair.
                if (start < matcher.start()) {
                    // The \Q...\E quoting makes regex metacharacters in the literal text, such as
                    // '.' or '(', match literally.
                    sb.append(String.format("\\Q%s\\E", str.substring(start,
                            matcher.start())));
                }
                sb.append("(.*)?");
                start = matcher.end();
            }
            // Adds the literal text after the last specifier, such as " new" in the example above.
            if (start < str.length()) {
                sb.append(String.format("\\Q%s\\E", str.substring(start,
                        str.length())));
            }
            regex = sb.toString();
        } else {
            // Text without '%' is returned unquoted, so matchesKey compares it by equality rather
            // than as a regex.
            regex = str;
        }
        return regex;
    }

    /**
     * The key is the candidate text and the value is a map entry, which must be non-null. With the
     * value from the toRegex example, "Hello Ann, you have 3 new" matches. Because each group is
     * an optional wildcard, "Hello , you have  new" matches as well.
     */
    public static boolean matchesKey(String key, String value) {
        return !value.contains("(.*)?") ? key.equals(value) : key.matches(value);
    }
}
