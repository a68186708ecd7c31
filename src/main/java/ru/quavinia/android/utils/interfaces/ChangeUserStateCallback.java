package ru.quavinia.android.utils.interfaces;

public interface ChangeUserStateCallback {

    void changeUserState(String login, boolean allowed);

    default void onChangeUserState(String login, boolean allowed) {
        changeUserState(login, allowed);
    }
}
