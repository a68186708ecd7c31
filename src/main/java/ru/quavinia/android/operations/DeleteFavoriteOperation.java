/*
 * Calls del on resource favorites, sending login as text.
 */
package ru.quavinia.android.operations;

public class DeleteFavoriteOperation extends ParamsOperation {

    public DeleteFavoriteOperation() {
        super("favorites", "del", "login");
    }
}
