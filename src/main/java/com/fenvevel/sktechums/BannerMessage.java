package com.fenvevel.sktechums;

/**
 * Written for the app's missing home-page banner message, read from the database.
 */
public class BannerMessage {
    public String title, msg, url, image;

    public BannerMessage() {
    }
}
