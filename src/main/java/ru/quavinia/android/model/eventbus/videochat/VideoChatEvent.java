/*
 * Immutable event with a sender, a payload and an int type; the constructor takes the type as its
 * last argument even though the field is declared first.
 */
package ru.quavinia.android.model.eventbus.videochat;

public class VideoChatEvent {
    public final int type;
    public final String sender;
    public final String payload;

    public VideoChatEvent(String sender, String payload, int type) {
        this.type = type;
        this.sender = sender;
        this.payload = payload;
    }

}
