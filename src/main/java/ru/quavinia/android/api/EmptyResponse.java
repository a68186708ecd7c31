/*
 * Fixes the result type to a list of untyped objects, for replies with no typed payload.
 */
package ru.quavinia.android.api;

import java.util.List;

public class EmptyResponse extends CommandResponse<List<Object>> {

}
