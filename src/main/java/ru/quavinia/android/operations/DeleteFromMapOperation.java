/*
 * Calls map-delete on user/profile; it has no keys, so it sends empty params.
 */
package ru.quavinia.android.operations;

public class DeleteFromMapOperation extends ParamsOperation {

    public DeleteFromMapOperation() {
        super("user/profile", "map-delete");
    }
}
