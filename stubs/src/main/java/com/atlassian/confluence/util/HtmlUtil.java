// Stand-in for the host's API: HTML helpers.
package com.atlassian.confluence.util;

public final class HtmlUtil {
    private HtmlUtil() {
    }

    /** Escapes & < > " and ' for HTML; null gives "". */
    public static String htmlEncode(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
                case '&' -> sb.append("&amp;");
                case '<' -> sb.append("&lt;");
                case '>' -> sb.append("&gt;");
                case '"' -> sb.append("&quot;");
                case '\'' -> sb.append("&#39;");
                default -> sb.append(c);
            }
        }
        return sb.toString();
    }
}
