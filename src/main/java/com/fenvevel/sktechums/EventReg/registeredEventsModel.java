package com.fenvevel.sktechums.EventReg;

/**
 * Written for the app's missing event registration record, stored at registeredEvents/<reg>/<eid>.
 * datetime is "date&&time"; rdate is "millis&&shown date".
 */
public class registeredEventsModel {
    public String id, name, status, datetime, fee, orderid, rdate, clubemail, clubwhatsapp, location;

    public registeredEventsModel() {
    }

    public void setId(String id) {
        this.id = id;
    }
}
