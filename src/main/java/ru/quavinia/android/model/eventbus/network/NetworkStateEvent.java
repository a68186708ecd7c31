/*
 * Maps a network state string to an int: "No" in any letter case gives -1 and any other text gives
 * 0; the string must be non-null.
 */
package ru.quavinia.android.model.eventbus.network;

public class NetworkStateEvent {

    public int state;

    public NetworkStateEvent(String state) {
        this.state = state.equalsIgnoreCase("No") ? -1 : 0;
    }
}
