package com.talravio.android.dictionary.activities.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds HTML fragments with single-quoted attributes. No escaping is done: text and html are
 * inserted as given. LookupWordFragment relies on div() giving exactly "<div class='cls'>" +
 * html + "</div>" and on style() keeping every rule verbatim.
 */
public class HtmlUtil {

    public static String div(String cssClass, String html) {
        return "<div class='" + cssClass + "'>" + html + "</div>";
    }

    public static String a(String href, String html) {
        return "<a href='" + href + "'>" + html + "</a>";
    }

    /**
     * One style element with one rule per line.
     */
    public static String style(String... rules) {
        StringBuilder result = new StringBuilder("<style>\n");
        for (String rule : rules) {
            result.append(rule).append("\n");
        }
        return result.append("</style>\n").toString();
    }

    /**
     * Each match of extractPattern becomes a span of extractClass and the text between matches
     * spans of mainClass, so a match does not inherit mainClass's style. For example, "[noun] cat"
     * gives "<span class='m'></span><span class='x'>[noun]</span><span class='m'> cat</span>".
     */
    public static String formatExtracts(String text, String mainClass, Pattern extractPattern, String extractClass) {
        StringBuilder result = new StringBuilder();
        Matcher matcher = extractPattern.matcher(text);
        int start = 0;
        while (matcher.find()) {
            result.append(span(mainClass, text.substring(start, matcher.start())));
            result.append(span(extractClass, matcher.group()));
            start = matcher.end();
        }
        result.append(span(mainClass, text.substring(start)));
        return result.toString();
    }

    public static String table(String rows) {
        return "<table>" + rows + "</table>";
    }

    public static String tr(String firstCell, String secondCell) {
        return "<tr>" + firstCell + secondCell + "</tr>";
    }

    public static String td(String cssClass, String html) {
        return "<td class='" + cssClass + "'>" + html + "</td>";
    }

    private static String span(String cssClass, String html) {
        return "<span class='" + cssClass + "'>" + html + "</span>";
    }
}
