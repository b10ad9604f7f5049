// Stand-in for Google's Firebase Realtime Database, which can't be had here: one in-memory tree per process.
package com.google.firebase.database;

import java.util.HashMap;
import java.util.Map;

public class FirebaseDatabase {

	private static FirebaseDatabase instance;
	private final Map<String, DatabaseReference> references = new HashMap<>();

	public static synchronized FirebaseDatabase getInstance() {
		if (instance == null)
			instance = new FirebaseDatabase();
		return instance;
	}

	/**
	 * Unlike Firebase, "a" and "/a" are different references here.
	 */
	public synchronized DatabaseReference getReference(String path) {
		return references.computeIfAbsent(path, p -> new DatabaseReference());
	}
}
