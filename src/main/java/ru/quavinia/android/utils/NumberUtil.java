package ru.quavinia.android.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.quavinia.android.model.configuration.Counters;

public final class NumberUtil {

    private static final Pattern LONG_NUMBER = Pattern.compile("\\d{4,}");

    /**
     * Thousands separated by spaces: 1234567 gives "1 234 567".
     */
    public static String formatNumber(long number) {
        String digits = Long.toString(Math.abs(number));
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && (digits.length() - i) % 3 == 0) {
                result.append(' ');
            }
            result.append(digits.charAt(i));
        }
        return number < 0 ? "-" + result : result.toString();
    }

    /**
     * Groups the thousands of every number of four or more digits inside the text.
     */
    public static String formatNumbers(String text) {
        if (text == null) {
            return null;
        }
        Matcher matcher = LONG_NUMBER.matcher(text);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            String group = matcher.group();
            String formatted = group.length() > 18 ? group : formatNumber(Long.parseLong(group));
            matcher.appendReplacement(result, formatted);
        }
        matcher.appendTail(result);
        return result.toString();
    }

    public static String format(String text) {
        return formatNumbers(text);
    }

    public static String format(int number) {
        return formatNumber(number);
    }

    /**
     * Badge text for an unread counter: above 99 it shows "99+".
     */
    public static String formatCount(int count) {
        return count > 99 ? "99+" : String.valueOf(count);
    }

    /**
     * Stores the own coin balance from freshly loaded counters.
     */
    public static void update(Counters counters) {
        if (counters == null) {
            return;
        }
        try {
            AppPreferences.getInstance().setCoinsCount(counters.getCashInt());
        } catch (NumberFormatException ignored) {
            // no balance in this response
        }
    }
}
