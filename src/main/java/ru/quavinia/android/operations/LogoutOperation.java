package ru.quavinia.android.operations;

public class LogoutOperation extends ParamsOperation {

    public LogoutOperation() {
        super("logout", null);
    }
}
