package ru.quavinia.android.utils;

/**
 * Where a profile was opened from; sent with the profile request.
 */
public enum NavigationSource {
    chat,
    empty,
    favorites,
    gallery,
    guests,
    photoComment,
    search,
    whosLike
}
