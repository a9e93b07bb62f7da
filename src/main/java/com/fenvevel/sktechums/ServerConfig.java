package com.fenvevel.sktechums;

import java.util.ArrayList;
import java.util.List;

/**
 * Written for the app's missing server settings object, read from the database node servers.
 */
public class ServerConfig {
    public List<String> servers = new ArrayList<>();
    public List<String> moderators;
    public String specialAdminText, developerUid, specialModeratorText, referserver, developerUrl;

    public ServerConfig() {
    }
}
