/*
 * Holds the descriptive text of one event as package-private String fields, each starting as an
 * empty string, with no behaviour of its own.
 */
package com.fenvevel.sktechums.EventReg;

public final class EventDetails {
    String id = "";
    String name ="";
    String date = "";
    String location = "";
    String url = "";
    String fee = "";
    String time = "";
    String shortnote = "";
    String helpdesk = "";
    String pmode = "";
    String extranote="";
    String phone="";
    String email="";
    String whatsapp="";
    String details = "";
    String club = "";
    String groupevent= "";
    String free= "";

}
