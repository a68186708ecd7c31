/*
 * Calls action add on resource favorites, sending login as text.
 */
package ru.quavinia.android.operations;

public class AddFavoriteOperation extends ParamsOperation {

    public AddFavoriteOperation() {
        super("favorites", "add", "login");
    }
}
