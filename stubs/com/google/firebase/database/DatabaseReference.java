/*
 * Stand-in for Firebase's DatabaseReference: a path in the in-memory FirebaseDatabase stand-in.
 */
package com.google.firebase.database;

import android.util.Log;

import java.util.concurrent.atomic.AtomicLong;

public class DatabaseReference {

    private static final AtomicLong PUSH_KEYS = new AtomicLong();

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, path + "/" + pathString);
    }

    /** A new child with a key that is unique and grows with time, as Firebase's push keys do. */
    public DatabaseReference push() {
        return child(String.format("-%013d%06d", System.currentTimeMillis(), PUSH_KEYS.incrementAndGet()));
    }

    public void setValue(Object value) {
        database.values.put(path, value);
        Log.i("FirebaseDatabase", "setValue " + path + " = " + value);
    }

    @Override
    public String toString() {
        return path;
    }
}
