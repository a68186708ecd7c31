/*
 * Calls action add on resource blocked, sending login as text.
 */
package ru.quavinia.android.operations;

public class AddBlockOperation extends ParamsOperation {

    public AddBlockOperation() {
        super("blocked", "add", "login");
    }
}
