package com.google.firebase.database;

/**
 * Stands in for Firebase Realtime Database's DatabaseError here: the reason a listener was
 * cancelled (the stand-in has no access rules, so it never cancels one).
 */
public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public DatabaseException toException() {
        return new DatabaseException("Firebase Database error: " + message);
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
