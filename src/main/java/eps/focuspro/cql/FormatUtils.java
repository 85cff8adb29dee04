/*
 * Static helpers for search values: they join two strings with a colon, and they base64-encode a
 * term and wrap it in double quotes after stripping a "noIgnore " marker.
 */
package eps.focuspro.cql;

import java.util.Base64;

public class FormatUtils
{
    /**
     * Example: "set" and "42" give "set:42". If either argument is null, a RuntimeException is
     * thrown.
     */
    public static String getColonSeparatedValue(String s1, String s2)
    {
        if(s1 != null && s2 != null) {
            return String.format("%s:%s", s1, s2);
        }

        throw new RuntimeException(String.format("The first string: %s or the second string: %s  was null", s1, s2));
    }

    public static String createEncodedQuery(String value)
    {
        value = removeNoIgnore(value);
        return "\"" + encodeToBase64(value) + "\"";
    }

    public static String decodeFromBase64(String value)
    {
        return new String(Base64.getDecoder().decode(value));
    }

    public static String encodeToBase64(String value)
    {
        if(value != null) {
            return Base64.getEncoder().encodeToString(value.getBytes());
        }
        throw new RuntimeException("Can't convert null to base64");
    }

    /**
     * Only terms containing a colon are changed. Example: "Status: noIgnore Done" becomes "Status:
     * Done" and then "Status:Done", since the second replace drops all whitespace after each
     * colon.
     */
    private static String removeNoIgnore(String searchTerm)
    {
        String[] split = searchTerm.split(":");

        if(split.length > 1) {
            if(containsNoIgnore(searchTerm)){
                searchTerm = searchTerm.replaceAll("noIgnore ", " ").replaceAll(":(\\s*)", ":");
            }
        }
        return searchTerm;
    }

    private static boolean containsNoIgnore(String searchTerm)
    {
        return searchTerm.contains("noIgnore ");
    }
}
