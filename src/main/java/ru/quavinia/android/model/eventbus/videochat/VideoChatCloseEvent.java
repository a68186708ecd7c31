/*
 * Immutable event carrying a close message and an int code, both set once in the constructor.
 */
package ru.quavinia.android.model.eventbus.videochat;

public class VideoChatCloseEvent {
    public final String message;
    public final int code;

    public VideoChatCloseEvent(String message, int code) {
        this.message = message;
        this.code = code;
    }
}
