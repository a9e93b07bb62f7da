/*
 * Callbacks for a child's addition, change, removal, move, and for cancellation.
 */
package com.google.firebase.database;

/**
 * Stands in for Firebase Realtime Database's ChildEventListener here.
 */
public interface ChildEventListener {
    void onChildAdded(DataSnapshot snapshot, String previousChildName);

    void onChildChanged(DataSnapshot snapshot, String previousChildName);

    void onChildRemoved(DataSnapshot snapshot);

    void onChildMoved(DataSnapshot snapshot, String previousChildName);

    void onCancelled(DatabaseError error);
}
