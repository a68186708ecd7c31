/*
 * Converts server timestamps to epoch milliseconds, and turns millisecond instants and second
 * counts into display text: a clock time, a day label, a relative phrase, and a remaining-time
 * label written into a TextView. parseTimestamp reads text through the shared dateTimeFormat,
 * which is pinned to Moscow time. The other formatters use the device's default zone and locale.
 * The day and relative formatters compare calendar fields of the instant with the current moment,
 * so the same instant gives different text depending on when they run. splitDuration breaks a
 * second count into units, and setRemainingText uses those units to choose between an end date, an
 * hours count and a minutes count.
 */
package ru.quavinia.android.utils;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import ru.open24.android.R;

public final class TimeUtils {
    /**
     * Shared parser for timestamps that arrive as text. The static block below sets its zone to
     * Moscow, so the same string always yields the same instant whatever the device zone is.
     */
    static private final DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:sss");
    /**
     * Hour-and-minute formatter on a 24-hour clock, in the device's default zone. Both formatTime
     * and formatRelativeDate use it.
     */
    static private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    private static int secondsPerMinute = 60;
    private static int minutesPerHour = 60;
    private static int hoursPerDay = 24;
    /**
     * Derived from the three fields above, so it must stay below them because static fields
     * initialize in textual order: 24 * 60 * 60 = 86400, and the next line gives 60 * 60 = 3600.
     */
    private static int secondsPerDay = hoursPerDay * minutesPerHour * secondsPerMinute;
    private static int secondsPerHour = minutesPerHour * secondsPerMinute;
    static {
        // Runs once at class load, before any parse can happen, so parseTimestamp always reads its
        // text as Moscow wall-clock time.
        dateTimeFormat.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
    }

    /**
     * Returns epoch millis for text matching the dateTimeFormat pattern. On a parse error the
     * exception goes to Crashlytics and 0 is returned instead of being thrown, so callers get the
     * epoch start as the result.
     */
    public static long parseTimestamp(String timestamp) {
        try {
            return dateTimeFormat.parse(timestamp).getTime();
        } catch (ParseException e) {
            Crashlytics.logException(e);
            return 0;
        }
    }

    /**
     * Formats epoch millis as HH:mm in the device zone. The long is passed to Format.format as a
     * Number, which SimpleDateFormat accepts as millis.
     */
    public static String formatTime(long timestamp) {
        return timeFormat.format(timestamp);
    }

    /**
     * Gives a day label for an instant. When year, month and day all match the current moment it
     * returns the today string. Another day of the current year gets the day-and-month pattern,
     * and other years add the year. For example, an instant one day earlier in the same year gets
     * the "dd MMMM" form.
     */
    public static String formatDate(Context context, long timestamp) {
        Calendar currentDateTime = Calendar.getInstance();
        Calendar messageDateTime = Calendar.getInstance();
        messageDateTime.setTimeInMillis(timestamp);
        if (messageDateTime.get(Calendar.YEAR) == currentDateTime.get(Calendar.YEAR)) {
            // Both the day of month and the month must match: the day alone repeats every month,
            // and the year was already checked above.
            if (messageDateTime.get(Calendar.DAY_OF_MONTH) != currentDateTime.get(Calendar.DAY_OF_MONTH) || messageDateTime.get(Calendar.MONTH) != currentDateTime.get(Calendar.MONTH)) {
                // Created on each call, so it picks up the default locale and zone current at call
                // time.
                DateFormat dateFormat = new SimpleDateFormat("dd MMMM");
                return dateFormat.format(timestamp);
            }
            return context.getString(R.string.today);
        } else {
            DateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy");
            return dateFormat.format(timestamp);
        }
    }

    /**
     * Convenience overload that wraps the epoch millis in a Date and delegates.
     */
    public static String formatRelativeDate(Context context, long timestamp) {
        return formatRelativeDate(context, new Date(timestamp));
    }

    /**
     * Day and time, e.g. "today, 14:05" or "12 March, 14:05".
     */
    public static String formatTime(Context context, Date date) {
        // Joins the day label from formatDate with the HH:mm time, both built from the same
        // millis.
        return formatDate(context, date.getTime()) + ", " + formatTime(date.getTime());
    }

    /**
     * Builds a relative phrase, trying the nearest ranges first. Within today the text scales from
     * a just-now string through minutes-ago counts to a today-at time. Other instants are checked
     * against yesterday, the day before yesterday, tomorrow and the day after tomorrow, each with
     * its own form. Anything further away shows the full date, with the year only when it differs
     * from the current one.
     */
    public static String formatRelativeDate(Context context, Date date) {

        Date now = new Date();
        String newText;
        if (DateUtils.isToday(date.getTime())) {
            // Whole seconds between now and the instant. The abs keeps instants later today in the
            // same buckets as earlier ones. Example: a 150000 ms gap gives 150 s, which lands in
            // the under-3600 branch.
            int diff = Math.round(Math.abs((now.getTime() - date.getTime()) / 1000));

            // Under 20 s gives the now string. From 20 to 59 s gives the single-minute string with
            // no number.
            if (diff < 20) {
                newText = context.getString(R.string.now);
            } else if (diff < 60) {
                newText = context.getString(R.string.minute_ago);
            } else if (diff < 3600) {
                // Whole minutes, from 1 to 59. Counts from 10 to 20 always take minutes_ago.
                // Otherwise the last digit chooses: 1 gives minute_ago, 2 to 4 give
                // low_minutes_ago, and 5 to 9 or 0 give minutes_ago. Example: 150 s is 2 min with
                // last digit 2, so low_minutes_ago; 1260 s is 21 min with last digit 1, so
                // minute_ago.
                int mins = diff / 60;

                if (mins != 1) {
                    if (mins > 9 && mins < 21) {
                        newText = String.format("%d %s", mins, context.getString(R.string.minutes_ago));
                    } else {
                        int m = mins % 10;
                        if (m != 0) {
                            if (m < 2) {
                                newText = String.format("%d %s", mins, context.getString(R.string.minute_ago));
                            } else if (m < 5) {
                                newText = String.format("%d %s", mins, context.getString(R.string.low_minutes_ago));
                            } else {
                                newText = String.format("%d %s", mins, context.getString(R.string.minutes_ago));
                            }
                        } else {
                            newText = String.format("%d %s", mins, context.getString(R.string.minutes_ago));
                        }
                    }
                } else {
                    // Exactly one minute shows the bare single-minute string with no number in
                    // front.
                    newText = context.getString(R.string.minute_ago);
                }
            } else {
                // An hour or more away, still today, shows today_at followed by the HH:mm time.
                newText = String.format("%s %s", context.getString(R.string.today_at), timeFormat.format(date));
            }

        } else {
            // Neighbouring days are found by shifting now by whole 86400000 ms days. They are
            // matched on year, month and day through the deprecated Date getters, which read the
            // device's default zone.
            Date yesterday = new Date(now.getTime() - 86400000L);
            if (date.getYear() == yesterday.getYear() && date.getMonth() == yesterday.getMonth() && date.getDate() == yesterday.getDate()) {
                newText = String.format("%s %s", context.getString(R.string.yesterday_at), timeFormat.format(date));
            } else {
                Date yesterday2 = new Date(now.getTime() - 86400000L * 2);
                if (date.getYear() == yesterday2.getYear() && date.getMonth() == yesterday2.getMonth() && date.getDate() == yesterday2.getDate()) {
                    // The day before yesterday has no named string, so it uses the day-month
                    // pattern with the at string quoted as a literal. H:mm drops the leading zero
                    // of the hour, unlike timeFormat.
                    newText = new SimpleDateFormat("dd MMMM '" + context.getString(R.string.at) + "' H:mm").format(date);
                } else {

                    Date tomorrow = new Date(now.getTime() + 86400000L);
                    if (date.getYear() == tomorrow.getYear() && date.getMonth() == tomorrow.getMonth() && date.getDate() == tomorrow.getDate()) {
                        newText = String.format("%s %s", context.getString(R.string.tomorrow_at), timeFormat.format(date));
                    } else {
                        Date tomorrow2 = new Date(now.getTime() + 86400000L * 2);
                        if (date.getYear() == tomorrow2.getYear() && date.getMonth() == tomorrow2.getMonth() && date.getDate() == tomorrow2.getDate()) {
                            newText = String.format("%s %s", context.getString(R.string.the_day_before_tomorrow_at), timeFormat.format(date));
                        } else {
                            // Reached only when the instant is more than two calendar days from
                            // today in either direction; the year is printed only when it differs
                            // from the current one.
                            SimpleDateFormat outputFormat;
                            // отличие в год?
                            if (date.getYear() == now.getYear()) {
                                outputFormat = new SimpleDateFormat("dd MMMM '" + context.getString(R.string.at) + "' H:mm");
                            } else {
                                outputFormat = new SimpleDateFormat("dd MMMM yyyy '" + context.getString(R.string.at) + "' H:mm");
                            }
                            newText = outputFormat.format(date);
                        }
                    }
                }
            }
        }
        return newText;
    }

    /**
     * Splits a second count into days, hours, minutes and seconds, taking off the largest unit
     * first. Example: 90061 gives 1 day (86400), leaving 3661, which is 1 hour, 1 minute and 1
     * second. Negative input gives non-positive parts, because integer division truncates toward
     * zero: -90 gives -1 minute and -30 seconds.
     */
    public static TimeAgoInfo splitDuration(int duration) {
        int days = (int) duration / secondsPerDay;
        int hours = (int) (duration - (days * secondsPerDay)) / secondsPerHour;
        int minutes = (int) (duration - (days * secondsPerDay) - (hours * secondsPerHour)) / secondsPerMinute;
        int seconds = (int) (duration - (days * secondsPerDay) - (hours * secondsPerHour) - (minutes * secondsPerMinute));

        return new TimeAgoInfo(days, hours, minutes, seconds);
    }

    /**
     * Fills in a remaining-time label from a second count. With a day or more left it shows the
     * end date (dd.MM.yyyy), found by adding the seconds to the current time. Otherwise it shows
     * whole hours, or whole minutes when under an hour, through plural resources. Smaller units
     * are dropped, so 5400 s shows 1 hour, and under 60 s the minute count is 0.
     */
    public static void setRemainingText(TextView remainingTimeView, int duration) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
        Context context = remainingTimeView.getContext();
        TimeAgoInfo info = splitDuration(duration);
        String remainingText;
        if (info.getDays() > 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.SECOND, duration);
            remainingText = context.getString(R.string.format_until, sdf.format(calendar.getTime()));
        } else if (info.getHours() > 0) {
            String left = context.getResources().getQuantityString(R.plurals.hours, info.getHours(), info.getHours());
            remainingText = context.getString(R.string.format_left, NumberUtil.formatNumbers(left));
        } else {
            String left = context.getResources().getQuantityString(R.plurals.minutes, info.getMinutes(), info.getMinutes());
            remainingText = context.getString(R.string.format_left, NumberUtil.formatNumbers(left));
        }
        remainingTimeView.setText(remainingText);
        // The view is always made visible here, so a caller that hid it doesn't need to show it
        // again.
        remainingTimeView.setVisibility(View.VISIBLE);
    }

    public static class TimeAgoInfo {

        private int days;

        private int hours;

        private int minutes;

        private int seconds;

        TimeAgoInfo(int days, int hours, int minutes, int seconds) {
            this.days = days;
            this.hours = hours;
            this.minutes = minutes;
            this.seconds = seconds;
        }

        public int getDays() {
            return days;
        }

        public int getHours() {
            return hours;
        }

        public int getMinutes() {
            return minutes;
        }

        public int getSeconds() {
            return seconds;
        }
    }
}
