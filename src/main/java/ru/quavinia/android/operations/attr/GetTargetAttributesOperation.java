/*
 * Same attribute lookup and parsing as its parent, for the "target" attribute.
 */
package ru.quavinia.android.operations.attr;

public class GetTargetAttributesOperation extends GetSexStateAttributesOperation {

    public GetTargetAttributesOperation() {
        super("target");
    }
}
