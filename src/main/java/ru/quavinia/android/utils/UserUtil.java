/*
 * Derives display values for users from their raw fields. These include avatar and placeholder
 * resources chosen by a sex code, an online marker drawn before a name, age-and-city lines,
 * birthday phrases near a date, and availability checks against the deleted and banned statuses.
 * Sex codes go through isMale, which treats b in any case as male and anything else, including
 * null, as not male. Birthday text comes from getDaysFromBirthday, which returns -2 to 2 or 4;
 * getBirthdayText and getBirthdayAgesText turn that into a phrase, or null outside the window.
 * Many public methods are aliases that forward unchanged to a base method.
 */
package ru.quavinia.android.utils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import ru.quavinia.android.model.chat.ChatContact;
import ru.quavinia.android.model.user.Uinfo;
import ru.quavinia.android.object.BaseUserInfo;
import ru.open24.android.R;

public final class UserUtil {

    /**
     * Statuses that make a user unavailable. isNotDeletedOrBanned and isEnabled look them up by
     * exact, case-sensitive match.
     */
    private static final Set<String> blockedStatuses = new LinkedHashSet<String>() {{
        add("deleted");
        add("banned");
    }};

    /**
     * A null or empty sex gets the neutral placeholder. Otherwise isMale chooses, so any value
     * other than b maps to the woman avatar.
     */
    public static int getAvatarDrawable(String sex) {
        if (TextUtils.isEmpty(sex)) {
            return R.drawable.ph_avatar_it;
        }
        return UserUtil.isMale(sex) ? R.drawable.ph_avatar_man : R.drawable.ph_avatar_woman;
    }

    @Deprecated
    private static long toMoscowTimeMillis(long millis) {
        // Adds the device zone's offset and subtracts Moscow's, both taken at the given instant.
        // Example: a device at UTC (offset 0) with Moscow at +3 h gives millis minus 10800000.
        long gmtOffset = Calendar.getInstance().getTimeZone().getOffset(millis);
        TimeZone moscow = TimeZone.getTimeZone("Europe/Moscow");
        long moscowOffset = moscow.getOffset(millis);
        long result = gmtOffset - moscowOffset;
        return millis + result;
    }

    /**
     * Prefixes the name with "*  " and replaces the asterisk (characters 0 to 1) with the online
     * icon, tinted green or gray by multiplying. setBounds is needed because an ImageSpan draws
     * the drawable within its bounds, which stay empty until they are set.
     */
    public static CharSequence createOnlineStatusText(Context context, String userName, boolean online) {

        SpannableString asterisk = new SpannableString("*  " + userName);

        Drawable d = ContextCompat.getDrawable(context, R.drawable.ic_online_chat);
        d.setColorFilter(ContextCompat.getColor(context, online ? R.color.green : R.color.gray), PorterDuff.Mode.MULTIPLY);

        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());

        ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);

        asterisk.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        return asterisk;
    }

    /**
     * Returns a phrase only when getDaysFromBirthday gives -2 to 2; the sentinel 4 gives null. A
     * negative value means the birthday was that many days ago, a positive value means it is
     * ahead, and 0 means today. The count goes through a days plural before String.format inserts
     * it.
     */
    public static String getBirthdayText(Context context, String birthday) {

        int daysBetween = getDaysFromBirthday(birthday);

        if (daysBetween > -3 && daysBetween < 3) {
            String birthdayText;
            if (daysBetween < 0) {
                String days = context.getResources().getQuantityString(R.plurals.days, Math.abs(daysBetween), Math.abs(daysBetween));
                birthdayText = String.format(context.getString(R.string.user_birthday_before), days);
            } else if (daysBetween > 0) {
                String days = context.getResources().getQuantityString(R.plurals.days, daysBetween, daysBetween);
                birthdayText = String.format(context.getString(R.string.user_birthday_after), days);
            } else {
                birthdayText = context.getString(R.string.user_birthday_today);
            }
            return birthdayText;
        } else {
            return null;
        }
    }

    /**
     * Uses the same window as getBirthdayText, with gendered formats. For an upcoming birthday the
     * age shown is age + 1, the age about to be reached. Past birthdays and today keep the age as
     * given. Example: age 29 with the birthday two days ahead gives the 30 form.
     */
    public static String getBirthdayAgesText(Context context, String birthday, boolean male, int age) {
        int daysBetween = getDaysFromBirthday(birthday);

        if (daysBetween > -3 && daysBetween < 3) {
            String birthdayText;
            if (daysBetween < 0) {
                String days = context.getResources().getQuantityString(R.plurals.days, Math.abs(daysBetween), Math.abs(daysBetween));
                String ages = context.getResources().getQuantityString(R.plurals.ages, age, age);
                birthdayText = context.getString(male ? R.string.format_his_birthday_before : R.string.format_her_birthday_before, days, ages);
            } else if (daysBetween > 0) {
                String days = context.getResources().getQuantityString(R.plurals.days, daysBetween, daysBetween);
                String ages = context.getResources().getQuantityString(R.plurals.ages, age + 1, age + 1);
                birthdayText = context.getString(male ? R.string.format_his_birthday_after : R.string.format_her_birthday_after, days, ages);
            } else {
                String ages = context.getResources().getQuantityString(R.plurals.ages, age, age);
                birthdayText = context.getString(male ? R.string.format_his_birthday_today : R.string.format_her_birthday_today, ages);
            }
            return birthdayText;
        } else {
            return null;
        }
    }

    /**
     * Joins the age plural and the city into one comma-separated line, age first. The next two
     * methods do the same for other user models.
     */
    public static String getContactDetails(Context context, ChatContact chatContact) {
        List<String> detailsList = new LinkedList<>();
        detailsList.add(context.getResources().getQuantityString(R.plurals.ages, chatContact.getAge(), chatContact.getAge()));
        detailsList.add(chatContact.getCity());
        return TextUtils.join(", ", detailsList);
    }

    public static String getUserDetails(Context context, Uinfo userInfo) {
        List<String> detailsList = new LinkedList<>();
        detailsList.add(context.getResources().getQuantityString(R.plurals.ages, userInfo.getAge(), userInfo.getAge()));
        detailsList.add(userInfo.getCity());
        return TextUtils.join(", ", detailsList);
    }

    public static String getBaseUserDetails(Context context, BaseUserInfo userInfo) {
        List<String> detailsList = new LinkedList<>();
        detailsList.add(context.getResources().getQuantityString(R.plurals.ages, userInfo.getAge(), userInfo.getAge()));
        detailsList.add(userInfo.getCity());
        return TextUtils.join(", ", detailsList);
    }

    /**
     * Показ тоста об ошибке при клике на пользователя
     *
     * @param context  контекст
     * @param statuses списко статусов пользователя
     */
    @Deprecated
    public static void showUserStatusToast(Context context, List<String> statuses) {
        // Deleted takes priority over banned when both are present. Any other list shows nothing.
        // The list must not be null here.
        int messageId;
        if (statuses.contains("deleted")) {
            messageId = R.string.user_deleted;
        } else if (statuses.contains("banned")) {
            messageId = R.string.user_banned;
        } else {
            return;
        }
        ToastHelper.showErrorToast(context, messageId);
    }

    public static boolean isCurrentUserMale() {
        // Reads the stored sex through AppPreferences and compares it with b ignoring case, like
        // isMale. Because equalsIgnoreCase is called on the stored value, that value must be
        // non-null.
        return AppPreferences.getInstance().getSex().equalsIgnoreCase("b");
    }

    /**
     * A null list counts as available, and so does an empty one. Any entry found in
     * blockedStatuses makes the user unavailable.
     */
    public static boolean isNotDeletedOrBanned(List<String> statuses) {
        if (statuses == null) {
            return true;
        }

        for (String status : statuses) {
            if (blockedStatuses.contains(status)) {
                return false;
            }
        }

        return true;
    }

    public static CharSequence[] getDeleteHistoryItems(Context context) {
        return new CharSequence[]{context.getString(R.string.delete_messages_history)};
    }

    public static boolean isTypeT(String s) {
        // True only for lowercase t; null gives false because the call is made on the literal.
        return "t".equals(s);
    }

    public static boolean isMale(String sex) {
        // Matches b in any case; null gives false because the call is made on the literal.
        return "b".equalsIgnoreCase(sex);
    }

    /**
     * Хак для определения чата поддержги
     */
    public static boolean isAdmin(String firstName) {
        // Matches admin in any case; null gives false.
        return "admin".equalsIgnoreCase(firstName);
    }

    /**
     * An empty sex returns a color resource while the other cases return drawables, so callers
     * must accept either kind of id.
     */
    public static int getAvatarBackground(String sex) {
        if (TextUtils.isEmpty(sex))
            return R.color.bg_photo_placeholder;
        return UserUtil.isMale(sex) ? R.drawable.male_no_photo : R.drawable.female_no_photo;
    }

    /**
     * Maps a hidden-mode reason to a message resource and returns 0 for unknown reasons. A switch
     * on a String calls hashCode on it, so the reason must not be null.
     */
    public static int getHiddenModeMessage(String reason) {
        switch (reason) {
            case "blur-photos":
                return R.string.message_hidden_mode_blur_photo;
            case "not-confirmed":
                return R.string.message_hidden_mode_not_configmed;
            case "not-moderated":
                return R.string.message_hidden_mode_not_moderated;
            case "no-photo":
                return R.string.message_hiden_mode_no_photo;
        }
        return 0;
    }

    public static String formatInfo(Context context, BaseUserInfo userInfo) {
        return getBaseUserDetails(context, userInfo);
    }

    public static String formatInfo(Context context, Uinfo userInfo) {
        return getUserDetails(context, userInfo);
    }

    public static String getUserInfo(Context context, BaseUserInfo userInfo) {
        return getBaseUserDetails(context, userInfo);
    }

    public static String getInfo(Context context, ChatContact chatContact) {
        return getContactDetails(context, chatContact);
    }

    public static int getAvatarPlaceholder(String sex) {
        return getAvatarDrawable(sex);
    }

    public static int getDialogAvatarPlaceholder(String sex) {
        return getAvatarDrawable(sex);
    }

    public static int getPlaceholderResId(String sex) {
        return getAvatarBackground(sex);
    }

    public static CharSequence[] getClearChatOptions(Context context) {
        return getDeleteHistoryItems(context);
    }

    public static int getHidePhotoModeText(String hidePhotoMode) {
        int message = getHiddenModeMessage(hidePhotoMode);
        // Uses 0 from getHiddenModeMessage as the not-found marker and falls back to the generic
        // hidden-photo text.
        return message != 0 ? message : R.string.intimate_photo_is_hidden;
    }

    /**
     * The chat can be managed beyond clearing it only while the contact is neither deleted nor banned.
     */
    public static boolean hasAdminRights(List<String> states) {
        return isNotDeletedOrBanned(states);
    }

    public static boolean isSystemUser(String login) {
        return isAdmin(login);
    }

    public static boolean isVideoChatAllowed(String videochatAllow) {
        return isTypeT(videochatAllow);
    }

    public static boolean isActive(List<String> states) {
        return isNotDeletedOrBanned(states);
    }

    public static boolean isActiveUser(List<String> states) {
        return isNotDeletedOrBanned(states);
    }

    public static boolean isUserActive(List<String> states) {
        return isNotDeletedOrBanned(states);
    }

    public static boolean isProfileAvailable(List<String> states) {
        return isNotDeletedOrBanned(states);
    }

    public static boolean isEnabled(List<String> states) {
        return isNotDeletedOrBanned(states);
    }

    public static boolean isEnabled(String status) {
        // Single-status form of isNotDeletedOrBanned: null is available, and otherwise the status
        // must not be deleted or banned.
        return status == null || !blockedStatuses.contains(status);
    }

    public static boolean isAvailable(List<String> states) {
        return isNotDeletedOrBanned(states);
    }

    public static boolean isAvailable(String status) {
        return isEnabled(status);
    }

    /**
     * Expects text in yyyy-mm-dd form, which Timestamp.valueOf requires once the time is appended.
     * Other text throws IllegalArgumentException before the try block, so the caller receives it.
     * The birthday and each probe day all pass through toMoscowTimeMillis and are compared only by
     * month and day, so the birth year never matters. Probes run in order: today, yesterday, two
     * days back, tomorrow, two days ahead. No match gives 4, which lies outside the window callers
     * accept.
     */
    private static int getDaysFromBirthday(String birthdayText) {
        Timestamp birthDay = Timestamp.valueOf(birthdayText + " 06:00:00");
        Date birthdayMidnight = new Date(toMoscowTimeMillis(birthDay.getTime()));
        try {
            Date currentDate = new Date();
            Date today = new Date(toMoscowTimeMillis(currentDate.getTime()));
            // сегодня?
            if (birthdayMidnight.getMonth() == today.getMonth()
                    && birthdayMidnight.getDate() == today.getDate()) {
                return 0;
            }

            // вчера?
            Date yesterday = new Date(toMoscowTimeMillis(currentDate.getTime() - 86400000L));
            if (birthdayMidnight.getMonth() == yesterday.getMonth()
                    && birthdayMidnight.getDate() == yesterday.getDate()) {
                return -1;
            }

            // позавчера
            Date yesterday2 = new Date(toMoscowTimeMillis(currentDate.getTime() - 172800000L));
            if (birthdayMidnight.getMonth() == yesterday2.getMonth()
                    && birthdayMidnight.getDate() == yesterday2.getDate()) {
                return -2;
            }

            // завтра?
            Date tomorrow = new Date(toMoscowTimeMillis(currentDate.getTime() + 86400000L));
            if (birthdayMidnight.getMonth() == tomorrow.getMonth()
                    && birthdayMidnight.getDate() == tomorrow.getDate()) {
                return 1;
            }

            // послезавтра
            Date tomorrow2 = new Date(toMoscowTimeMillis(currentDate.getTime() + 172800000L));
            if (birthdayMidnight.getMonth() == tomorrow2.getMonth()
                    && birthdayMidnight.getDate() == tomorrow2.getDate()) {
                return 2;
            }
        } catch (Exception e) {
            // ignore
        }

        return 4;
    }

    /**
     * Click listener that shows the status toast for the list passed at construction. It keeps a
     * reference to that list, so later changes to the list are seen on click.
     */
    @Deprecated
    public static class DeleteUserClickListener implements View.OnClickListener {
        private final Context context;
        private final List<String> statuses;

        public DeleteUserClickListener(Context context, List<String> statuses) {
            this.context = context;
            this.statuses = statuses;
        }

        @Override
        public void onClick(View v) {
            UserUtil.showUserStatusToast(context, statuses);
        }
    }
}
