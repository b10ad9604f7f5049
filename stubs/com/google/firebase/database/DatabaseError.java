// Stand-in for Firebase's DatabaseError.
package com.google.firebase.database;

public class DatabaseError {

	private final String message;

	public DatabaseError(String message) {
		this.message = message;
	}

	/**
	 * Firebase returns a DatabaseException here, but this stub gives a plain RuntimeException.
	 */
	public RuntimeException toException() {
		return new RuntimeException(message);
	}
}
