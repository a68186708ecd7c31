/*
 * A TextView that takes a raw time value from the server, keeps it, and shows a formatted label in
 * its place. setTime stores the raw value in timeText and displays formatTime's result. formatTime
 * reads the value either as Unix seconds or as a JDBC timestamp string taken as Moscow wall-clock
 * time, then formats it according to the format id. The overrides swap the usual roles: getText
 * returns the raw value and getTime returns the shown label. The format must be set before
 * setTime, because setFormat alone does not redraw the label.
 */
package ru.quavinia.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import ru.open24.android.R;

/**
 * Используется для установки корректной подписи к времени, полученной с сервера
 */
@Deprecated
public class TimeView extends TextView {
    /**
     * Format id used by setTime: 2 gives the bare hour and minute, 3 gives day and month, 4 gives
     * epoch milliseconds as text, and any other value, including this default of 1, gives relative
     * wording such as now, minutes ago or yesterday at.
     */
    protected int format = 1;
    /**
     * Raw value from the last setTime call, returned by getText; it stays null until setTime runs.
     */
    protected CharSequence timeText;
    /**
     * Static, so every instance shares it; unlike the H:mm patterns below, HH pads the hour, so
     * 9:05 prints as 09:05.
     */
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    private long serverTime = 0;
    private long timeDifference = 0;


    public TimeView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);

        // Attributes are read after super so that text set in XML is already present for
        // initAttributes to reformat.
        initAttributes(context, attrs);
    }

    public TimeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initAttributes(context, attrs);
    }

    public TimeView(Context context) {
        super(context);

        initAttributes(context, null);
    }

    /**
     * Shifts an instant by the gap between the device's offset and Moscow's offset, so a
     * wall-clock string parsed in the device zone is read as Moscow time. Offsets are taken at the
     * given instant, so daylight saving is included. Example: device at UTC+2 (7,200,000 ms) and Moscow at UTC+3 (10,800,000 ms)
     * give a diff of -3,600,000, so parsed 12:00 local becomes 12:00 Moscow.
     */
    private long toMoscowTime(long originalTime) {
        Calendar cal = Calendar.getInstance();
        TimeZone tz = cal.getTimeZone();
        int offsetFromUTC = tz.getOffset(originalTime);
        int offsetMoscow = TimeZone.getTimeZone("Europe/Moscow").getOffset(originalTime);
        int diff = offsetFromUTC - offsetMoscow;

        return originalTime + diff;
    }

    /**
     * Uses the current format field, so a setFormat call affects only later setTime calls.
     */
    protected CharSequence formatTime(CharSequence timeValue) {
        return this.formatTime(timeValue, this.format);
    }

    protected CharSequence formatTime(CharSequence timeValue, int timeFormatId) {
        // If timeValue is null, toString throws and is swallowed, leaving "0", which parses as
        // Unix second 0.
        String timeValueStr = "0";
        try {
            timeValueStr = timeValue.toString();
        } catch (Exception ex) {
        }

        Date rawDate = null;
        Date date = null;
        try {
            // Digits are taken as Unix seconds, e.g. "1500000000" becomes 1,500,000,000,000 ms;
            // any non-numeric text falls through to the timestamp parse.
            long timestamp = Long.valueOf(timeValueStr)*1000;
            date = new Date(timestamp);
        } catch (NumberFormatException ex) { // time
            try {
                // Timestamp.valueOf accepts only the yyyy-mm-dd hh:mm:ss[.fffffffff] form and
                // reads it in the device zone, hence the Moscow shift below.
                Timestamp ts = Timestamp.valueOf(timeValueStr);
                long timestamp = ts.getTime();
                timestamp = toMoscowTime(timestamp);
                date = new Date(timestamp);
            } catch (Exception ex2) {
                // Text that is neither a number nor a timestamp yields an empty label rather than
                // an exception.
                return "";
            }
        }

        SimpleDateFormat dateFormat = null;

        switch (timeFormatId) {
            case 2:
                dateFormat = new SimpleDateFormat("H:mm");
                return dateFormat.format(date);
            case 3:
                rawDate = new Date();
                // Both years come from the device zone, so a date in the current year omits the
                // year.
                if (date.getYear() == rawDate.getYear())
                    dateFormat = new SimpleDateFormat("dd MMMM");
                else
                    dateFormat = new SimpleDateFormat("dd MMMM yyyy");
                return dateFormat.format(date);
            case 4:
                // For timestamp strings this includes the Moscow shift, so it is not the server's
                // raw instant.
                return String.valueOf(date.getTime());
            default:
                String pattern = null;

                try {
                    rawDate = new Date();
                    //Сегодня
                    if (DateUtils.isToday(date.getTime())) {
                        // Taken as an absolute value; times later today skip the "ago" wording
                        // below. Integer division truncates, e.g. 59,900 ms gives 59 s.
                        int secondsBetween = Math.round(Math.abs((rawDate.getTime() - date.getTime())/1000l));
                        //Сейчас
                        if (secondsBetween < 20) {
                            return getContext().getString(R.string.now);
                        }
                        //Менее минуты
                        else if (secondsBetween < 60 && !date.after(rawDate)) {
                            return getContext().getString(R.string.minute_ago);
                        }
                        //Менее 60 минут
                        else if (secondsBetween < 3600 && !date.after(rawDate)) {
                            // Integer division floors the value, e.g. 150 s gives 2 minutes; the
                            // range here is 1 to 59.
                            int minutesBetween = secondsBetween/60;
                            if (minutesBetween != 1) {

                                //Для минут 10-20
                                if (minutesBetween > 9 && minutesBetween < 21) {
                                    // Checking 10 to 20 first keeps 11 to 14 in the same word form
                                    // as 5 to 9, although they end in 1 to 4.
                                    return String.format("%d %s",
                                            minutesBetween,
                                            getContext().getString(R.string.minutes_ago));
                                }

                                //30, 40, 50
                                else if (minutesBetween % 10 == 0) {
                                    return String.format("%d %s",
                                            minutesBetween,
                                            getContext().getString(R.string.minutes_ago));
                                }

                                //Оканчивающиеся на 1
                                else if (minutesBetween % 10 < 2) {
                                    // Only a remainder of exactly 1 reaches here, since 0 was
                                    // caught above, e.g. 21, 31, 41 or 51 minutes.
                                    return String.format("%d %s",
                                            minutesBetween,
                                            getContext().getString(R.string.minute_ago));
                                }

                                //Оканчивающиеся на 2, 3, 4
                                else if (minutesBetween % 10 < 5) {
                                    // Remainders 2, 3 and 4 take the low_minutes_ago form, e.g. 23
                                    // minutes prints "23 " plus that string.
                                    return String.format("%d %s",
                                            minutesBetween,
                                            getContext().getString(R.string.low_minutes_ago));
                                }

                                //Оканчивающиеся на 5-9
                                else {
                                    return String.format("%d %s",
                                            minutesBetween,
                                            getContext().getString(R.string.minutes_ago));
                                }

                            } else {
                                return getContext().getString(R.string.minute_ago);
                            }
                        }
                        //Сегодня
                        else {
                            // Reached for times today more than an hour past, or at least 20 s
                            // ahead, e.g. at 15:00 a date of 16:30 shows today_at followed by
                            // 16:30.
                            pattern = "%s %s";

                            //Форматировать привычному виду
                            String result = String.format(pattern,
                                    getContext().getString(R.string.today_at),
                                    timeFormat.format(date));
                            return result;
                        }
                    }
                    //Вчера
                    else {

                        // Yesterday is found by subtracting 24 hours from now and comparing year,
                        // month and day fields in the device zone.
                        Date yes = new Date(rawDate.getTime() - (3600l*24*1000));
                        if (date.getYear() == yes.getYear()
                                && date.getMonth() == yes.getMonth()
                                && date.getDate() == yes.getDate()) {
                            pattern = "%s %s";

                            //Форматировать привычному виду
                            String result = String.format(pattern,
                                    getContext().getString(R.string.yesterday_at),
                                    timeFormat.format(date));
                            return result;
                        } else {
                            Date twoDaysAgo = new Date(rawDate.getTime() - (3600l*24*2*1000));
                            if (date.getYear() == twoDaysAgo.getYear()
                                    && date.getMonth() == twoDaysAgo.getMonth()
                                    && date.getDate() == twoDaysAgo.getDate()) {
                                // Two days ago is shown by its date.
                                String result = new SimpleDateFormat("dd MMMM '"
                                        + getContext().getString(R.string.at) + "' H:mm").format(date);
                                return result;
                            } else {
                                // The future checks run only after today, yesterday and two days
                                // ago have failed to match.
                                Date tomorrow = new Date(rawDate.getTime() + (3600l*24*1000));
                                if (date.getYear() == tomorrow.getYear()
                                        && date.getMonth() == tomorrow.getMonth()
                                        && date.getDate() == tomorrow.getDate()) {
                                    pattern = "%s %s";

                                    //Форматировать привычному виду
                                    String result = String.format(pattern,
                                            getContext().getString(R.string.tomorrow_at),
                                            timeFormat.format(date));
                                    return result;
                                } else {
                                    Date dayAfterTomorrow = new Date(rawDate.getTime() + (3600l*24*2*1000));
                                    if (date.getYear() == dayAfterTomorrow.getYear()
                                            && date.getMonth() == dayAfterTomorrow.getMonth()
                                            && date.getDate() == dayAfterTomorrow.getDate()) {
                                        pattern = "%s %s";

                                        //Форматировать привычному виду
                                        String result = String.format(pattern,
                                                getContext().getString(R.string.the_day_before_tomorrow_at),
                                                timeFormat.format(date));
                                        return result;
                                    }
                                    //Остальные даты
                                    else {

                                        SimpleDateFormat fmt;
                                        // Any date not matched above gets an absolute label, with
                                        // the year added only when it differs from the current
                                        // one.
                                        if (date.getYear() == rawDate.getYear())
                                            fmt = new SimpleDateFormat("dd MMMM '"+getContext().getString(R.string.at)+"' H:mm");
                                        else
                                            fmt = new SimpleDateFormat("dd MMMM yyyy '"+getContext().getString(R.string.at)+"' H:mm");
                                        String result = fmt.format(date);

                                        return result;
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    // Any exception in the relative branch returns the fixed Russian word for
                    // "never" instead of a resource string.
                    return "никогда";
                }
        }
    }

    protected void initAttributes(Context context, AttributeSet attrs) {
        // Index 0 below is the first attribute of this styleable; its value is read as an integer
        // with 0 as the default.
        TypedArray a = context.obtainStyledAttributes(attrs, ru.quavinia.android.R.styleable.TimeView);

        if (a.hasValue(0)) {
            this.format = a.getInteger(0, 0);

            // A zero or negative format leaves XML text unformatted and timeText unset; a positive
            // one passes the XML text through setTime.
            if (this.format > 0) {
                setTime(super.getText());
            }
        }

        // Recycling returns the TypedArray to the framework, so it must come after every read from
        // it.
        a.recycle();
    }

    public int getFormat() {
        return this.format;
    }

    @Override
    public CharSequence getText() {
        // Returns the raw value, not the text on screen; use getTime for the shown label.
        return this.timeText;
    }

    public CharSequence getTime() {
        // The label produced by formatTime, as stored in the base TextView.
        return super.getText();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void setFormat(int newFormat) {
        // Does not reformat the current label; call setTime again to apply the new format.
        this.format = newFormat;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Passes text straight through, so a direct setText neither formats it nor updates
        // timeText.
        super.setText(text, type);
    }

    public void setTime(CharSequence text) {
        // Stored before formatting, so getText still returns the raw value when formatTime yields
        // "" or "никогда".
        this.timeText = text;

        super.setText(formatTime(text));
    }

    public void setTimeDifference(long timeDifference) {
        this.timeDifference = timeDifference;
    }
}
