package com.talravio.android.dictionary.activities.util;

public class CssUtil {

    /**
     * Class names are given without the dot. Declarations keep their own semicolons, e.g.
     * classRule("item", "margin-left: 10px;") gives ".item { margin-left: 10px; }".
     */
    public static String classRule(String cssClass, String... declarations) {
        StringBuilder rule = new StringBuilder(".").append(cssClass).append(" { ");
        for (String declaration : declarations) {
            rule.append(declaration.trim()).append(" ");
        }
        return rule.append("}").toString();
    }

    public static String fontSize(int px) {
        return "font-size: " + px + "px;";
    }
}
