package com.fenvevel.sktechums;

/**
 * Written for the app's missing screen message, read from the database.
 */
public class MessageItem {
    public String msg;

    public MessageItem() {
    }
}
