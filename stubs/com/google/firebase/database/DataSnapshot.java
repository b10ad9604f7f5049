// Stand-in for Firebase's DataSnapshot: the value of a reference at one moment.
package com.google.firebase.database;

public class DataSnapshot {

	private final Object value;

	DataSnapshot(Object value) {
		this.value = value;
	}

	/** Numbers convert to Integer as the real client does; anything reads as its text. */
	public <T> T getValue(Class<T> type) {
		if (value == null)
			return null;
		if (type == Integer.class)
			return type.cast(Integer.valueOf(((Number) value).intValue()));
		// Firebase throws on non-text values; this stub converts them.
		if (type == String.class)
			return type.cast(value.toString());
		return type.cast(value);
	}
}
