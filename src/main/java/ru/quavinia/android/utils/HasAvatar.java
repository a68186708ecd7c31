/*
 * Lets a model report whether it has an avatar and whether that avatar is the default one.
 */
package ru.quavinia.android.utils;

public interface HasAvatar {
    boolean hasAvatar();
    boolean hasDefaultAvatar();
}
