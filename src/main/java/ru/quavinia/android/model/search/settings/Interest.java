/*
 * Immutable search filter value made of three strings that are set once in the constructor.
 */
package ru.quavinia.android.model.search.settings;

/**
 * Interest that search can filter by (interest_type, interest, interest_id). The spinner shows
 * the name.
 */
public class Interest {

	private final String type;
	private final String name;
	private final String id;

	public Interest(String type, String name, String id) {
		this.type = type;
		this.name = name;
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getId() {
		return id;
	}

	/**
	 * Returns the name so that an adapter that draws items through toString shows it; a null name
	 * gives null.
	 */
	@Override
	public String toString() {
		return name;
	}
}
