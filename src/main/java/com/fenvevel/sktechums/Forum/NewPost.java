/*
 * Carries a new forum post's author, audience, tags, text, section, reg and device id, with a
 * creation time in epoch milliseconds taken when the nine-argument constructor runs.
 */
package com.fenvevel.sktechums.Forum;

import android.os.Build;

import java.time.Instant;

public final class NewPost {

	// user info
	public String uid, username, tags, msg, profileimageUrl, audience, section;
	public String deviceid, reg;
	public long timestamp; // time created

	/**
	 * Leaves every field null and timestamp at 0.
	 */
	public NewPost() { }

	public NewPost(String uid, String username, String audience, String profileimageUrl, String msg, String tags, String reg, String deviceid, String section) {
		this.uid = uid;
		this.timestamp = getTimestamp();
		this.username = username;
		this.audience = audience;
		this.profileimageUrl = profileimageUrl;
		this.msg = msg;
		this.tags = tags;
		this.reg = reg;
		this.deviceid = deviceid;
		this.section = section;
	}

	public long getTimestamp() {

		long Time;
		// Either branch yields epoch milliseconds.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			Time = Instant.now().toEpochMilli();
		} else {
			Time = System.currentTimeMillis();
		}

		return Time;
	}

}
