package com.talravio.android.dictionary.util;

import com.talravio.dictionary.model.util.StringUtils;

import java.text.Normalizer;
import java.util.List;

public class StringUtil {

    public static String join(String separator, List<String> items) {
        return StringUtils.join(items, separator);
    }

    public static String nullToEmpty(String string) {
        return string == null ? "" : string;
    }

    public static String stripUnicodeBOM(String string) {
        return string.startsWith("\uFEFF") ? string.substring(1) : string;
    }

    /**
     * Drops CJK ideographs, leaving kana and everything else. Only reached for Japanese.
     */
    public static String removeKanji(String string) {
        return string.replaceAll("[\u3400-\u4DBF\u4E00-\u9FFF\uF900-\uFAFF]", "");
    }

    /**
     * Only reached when romanisation is enabled, which is for Japanese only; this app is French.
     * It does not transliterate kana: it only NFKD-normalizes, so full-width and accented Latin
     * letters become plain ones. PlatformUtil.normalize then drops everything outside a-z.
     */
    public static String romaniseWithPrejudice(String string) {
        return Normalizer.normalize(string, Normalizer.Form.NFKD);
    }
}
