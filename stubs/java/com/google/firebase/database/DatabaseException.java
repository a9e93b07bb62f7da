package com.google.firebase.database;

/**
 * Stands in for Firebase Realtime Database's DatabaseException here: a bad path or a value
 * that cannot be mapped.
 */
public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }

    public DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
