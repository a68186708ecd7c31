/*
 * Immutable record with an id and a value. The single key argument is stored as both type and
 * name, which therefore always match.
 */
package ru.quavinia.android.vo;

/**
 * One key/value row of the user_info table (name, avatar, place, sex, …). The key is both type
 * (the column) and name.
 */
public class UserInfo {

	public final long id;
	public final String type;
	public final String name;
	public final String value;

	public UserInfo(long id, String type, String value) {
		this.id = id;
		this.type = type;
		this.name = type;
		this.value = value;
	}
}
