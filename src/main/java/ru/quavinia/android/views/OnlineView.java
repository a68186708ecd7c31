/*
 * Shows a user's presence line, built from three inputs: the online flag, the sex and the
 * last-seen value. Each setter stores its value and calls render. render picks the online string,
 * empty text, or the last-seen string. The last-seen string is formatted with a sex argument and a
 * time, which is relative when the value looks like a timestamp and shown as given otherwise.
 */
package ru.quavinia.android.views;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.util.Date;
import java.util.regex.Pattern;

import ru.quavinia.android.utils.TimeUtils;
import ru.quavinia.android.utils.UserUtil;
import ru.open24.android.R;

/**
 * "Online" or "Last seen …" line of a user; the last-seen value is a server timestamp
 * ("yyyy-MM-dd HH:mm:ss") or ready text.
 */
public class OnlineView extends AppCompatTextView {

    /**
     * Matches a date, a space, then hours and minutes with optional seconds; anything else is
     * shown unchanged.
     */
    private static final Pattern TIMESTAMP = Pattern.compile("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}(:\\d{2})?");

    private boolean online;
    private String sex;
    private String lastSeen;

    public OnlineView(Context context) {
        super(context);
    }

    public OnlineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OnlineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnline(boolean online) {
        this.online = online;
        render();
    }

    public void setSex(String sex) {
        this.sex = sex;
        render();
    }

    public void setText(String lastSeen) {
        this.lastSeen = lastSeen;
        render();
    }

    private void render() {
        Context context = getContext();
        if (online) {
            super.setText(context.getString(R.string.online_view_online));
        } else if (TextUtils.isEmpty(lastSeen)) {
            super.setText("");
        } else {
            String when = TIMESTAMP.matcher(lastSeen.trim()).matches()
                    ? TimeUtils.formatRelativeDate(context, new Date(TimeUtils.parseTimestamp(lastSeen.trim())))
                    : lastSeen;
            // A male sex passes "b" as the first format argument; any other value passes itself,
            // possibly null.
            super.setText(context.getString(R.string.online_view_last_seen, UserUtil.isMale(sex) ? "b" : sex, when));
        }
    }
}
