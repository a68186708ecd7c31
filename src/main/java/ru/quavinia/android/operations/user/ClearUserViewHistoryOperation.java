package ru.quavinia.android.operations.user;

import ru.quavinia.android.operations.ParamsOperation;

public class ClearUserViewHistoryOperation extends ParamsOperation {

    public ClearUserViewHistoryOperation() {
        super("hits-history", "clear");
    }
}
