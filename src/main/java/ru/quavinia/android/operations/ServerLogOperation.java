/*
 * Calls log on resource util, sending type and message as text.
 */
package ru.quavinia.android.operations;

public class ServerLogOperation extends ParamsOperation {

    public ServerLogOperation() {
        super("util", "log", "type", "message");
    }
}
