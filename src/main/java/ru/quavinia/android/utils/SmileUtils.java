package ru.quavinia.android.utils;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Smiles arrive in message HTML as elements whose class is "sm_…" (or a two-letter code) and whose
 * title holds the smile code, e.g. {@code <i class="sm_smile" title=":)"></i>}. They are shown as
 * emoji text.
 */
public final class SmileUtils {

    private static final Pattern ELEMENT = Pattern.compile("<(\\w+)\\b([^>]*)>(?:\\s*</\\1>)?");
    private static final Pattern CLASS_ATTR = Pattern.compile("class\\s*=\\s*\"([^\"]*)\"");
    private static final Pattern TITLE_ATTR = Pattern.compile("title\\s*=\\s*\"([^\"]*)\"");

    private static final Map<String, String> EMOJI = new HashMap<>();

    static {
        put("\uD83D\uDE42", ":)", ":-)", "=)");
        put("\uD83D\uDE41", ":(", ":-(");
        put("\uD83D\uDE09", ";)", ";-)");
        put("\uD83D\uDE03", ":D", ":-D");
        put("\uD83D\uDE1B", ":P", ":-P", ":p");
        put("\uD83D\uDE18", ":*", ":-*");
        put("\uD83D\uDE2E", ":O", ":-O", ":o");
        put("\uD83D\uDE22", ":'(");
        put("\uD83D\uDE0E", "8)", "B)");
        put("\u2764", "<3");
    }

    private static void put(String emoji, String... codes) {
        for (String code : codes) {
            EMOJI.put(code, emoji);
        }
    }

    /**
     * The emoji for a smile code; an unknown code is returned as it is.
     */
    public static String getSmileText(String code) {
        if (TextUtils.isEmpty(code)) {
            return "";
        }
        String emoji = EMOJI.get(code.trim());
        return emoji != null ? emoji : code.trim();
    }

    /**
     * Replaces every smile element in the HTML with its emoji text.
     */
    public static String replaceSmiles(String html) {
        if (TextUtils.isEmpty(html)) {
            return html == null ? "" : html;
        }
        Matcher element = ELEMENT.matcher(html);
        StringBuffer result = new StringBuffer();
        while (element.find()) {
            String replacement = element.group();
            Matcher cls = CLASS_ATTR.matcher(element.group(2));
            if (cls.find() && isSmileClass(cls.group(1))) {
                Matcher title = TITLE_ATTR.matcher(element.group(2));
                replacement = title.find() ? TextUtils.htmlEncode(getSmileText(unescape(title.group(1)))) : "";
            }
            element.appendReplacement(result, Matcher.quoteReplacement(replacement));
        }
        element.appendTail(result);
        return result.toString();
    }

    public static String addSmiles(String html) {
        return replaceSmiles(html);
    }

    public static String convertSmiles(String html) {
        return replaceSmiles(html);
    }

    private static boolean isSmileClass(String cls) {
        String key = cls.trim();
        return key.startsWith("sm_") || (key.length() == 2 && !key.contains(" "));
    }

    private static String unescape(String text) {
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&#39;", "'").replace("&amp;", "&");
    }
}
