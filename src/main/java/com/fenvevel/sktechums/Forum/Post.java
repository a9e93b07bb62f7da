/*
 * Holds one forum post with its author fields, timestamp and like, dislike and comment maps, plus
 * per-post flags and counts that start false and zero.
 */
package com.fenvevel.sktechums.Forum;

import java.util.Map;

public final class Post {


    public String uid, username, ban, tags, msg, profileimageUrl, audience, section;
    public String deviceid, reg;

    public long timestamp;  // date and time
    public String msgId;

    public Map<String, Object> likes, dislikes, comments;


    public boolean commentListener = false;
    public boolean liked = false, disliked = false, commented = false;

    public int likeCount = 0, dislikeCount = 0, commentCount = 0;

    public Post() {


    }
}
