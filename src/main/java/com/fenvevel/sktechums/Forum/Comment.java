/*
 * Holds one forum comment: who wrote it, the text, a reg string and a creation time in epoch
 * milliseconds, stamped by the five-argument constructor; neither constructor sets commentid.
 */
package com.fenvevel.sktechums.Forum;

import android.os.Build;

import java.time.Instant;

public final class Comment {

    // comment and user info

    public String commentid, uid, username, profileImageUrl, msg, reg;

    // time created
    public long timestamp;


    public Comment() {

    }

    public Comment(String uid, String username, String profileImageUrl, String msg, String reg) {

        this.uid = uid;
        this.timestamp = getTimestamp();
        this.username = username;
        this.profileImageUrl = profileImageUrl;
        this.msg = msg;
        this.reg = reg;
    }

    public long getTimestamp() {

        long Time;
        // Both branches give milliseconds since the epoch, so stored values compare directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Time = Instant.now().toEpochMilli();
        } else {
            Time = System.currentTimeMillis();
        }
        return Time;
    }



}
