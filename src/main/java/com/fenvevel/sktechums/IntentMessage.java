package com.fenvevel.sktechums;

import java.util.ArrayList;

/**
 * Written for the app's missing per-screen message slot: flag 200 means imm holds messages from
 * the server; 404 means the slot has none.
 */
public class IntentMessage {
    public int flag;
    public ArrayList<MessageItem> imm = new ArrayList<>();

    public IntentMessage() {
    }
}
