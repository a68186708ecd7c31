/*
 * Immutable settings-list row holding a title, a name that is always the same text as the title,
 * and a url.
 */
package ru.quavinia.android.object;

/**
 * One row of a settings list: the title is shown both in the list (name) and as the page title.
 */
public class SettingsData {

	public final String title;
	public final String name;
	public final String url;

	public SettingsData(String title, String url) {
		this.title = title;
		this.name = title;
		this.url = url;
	}
}
