package ru.quavinia.android.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import java.util.List;

import ru.quavinia.android.log.LogUtils;
import ru.quavinia.android.model.chat.ChatContact;
import ru.quavinia.android.ui.chat.ChatActivity;
import ru.quavinia.android.ui.profile.ProfileAlienActivity;

public final class NavigationUtils {

    public static void openProfileWithSource(Context context, Object login, NavigationSource source) {
        openProfileWithSourceAndBundle(context, login == null ? null : String.valueOf(login), source, null);
    }

    public static void openUserProfile(Context context, String login, NavigationSource source) {
        openProfileWithSourceAndBundle(context, login, source, null);
    }

    public static void openProfileWithSourceAndBundle(Context context, String login, NavigationSource source, Bundle options) {
        if (context == null || TextUtils.isEmpty(login)) {
            return;
        }
        ProfileAlienActivity.start(context, login, source, options);
    }

    /**
     * Opens a profile given by login or by a link to it such as "/login/" or "https://host/login/".
     */
    public static void openProfile(Context context, String loginOrLink) {
        if (TextUtils.isEmpty(loginOrLink)) {
            return;
        }
        String login = loginOrLink;
        if (loginOrLink.contains("/")) {
            List<String> segments = Uri.parse(loginOrLink).getPathSegments();
            login = segments.isEmpty() ? null : segments.get(0);
        }
        openProfileWithSourceAndBundle(context, login, NavigationSource.empty, null);
    }

    public static void openChat(Activity activity, ChatContact contact) {
        if (activity != null && contact != null) {
            activity.startActivity(ChatActivity.createLoginIntent(activity, contact.getLogin()));
        }
    }

    public static void openChat(Activity activity, String login, int requestCode) {
        if (activity != null && !TextUtils.isEmpty(login)) {
            activity.startActivityForResult(ChatActivity.createLoginIntent(activity, login), requestCode);
        }
    }

    public static void openInBrowser(Context context, Uri uri) {
        if (context == null || uri == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Opens the gallery picker; the chosen image's Uri comes back in onActivityResult under requestCode.
     */
    public static void pickImage(Fragment fragment, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            fragment.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            fragment.startActivityForResult(new Intent(Intent.ACTION_PICK,
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI), requestCode);
        }
    }
}
