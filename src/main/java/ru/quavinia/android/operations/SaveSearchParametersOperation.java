/*
 * Sends the same flat search-form params as SetSearchSettingsOperation, but under action
 * save-settings.
 */
package ru.quavinia.android.operations;

public class SaveSearchParametersOperation extends SetSearchSettingsOperation {

    public SaveSearchParametersOperation() {
        super("save-settings");
    }
}
