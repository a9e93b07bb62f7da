/*
 * Holds app update details as a mutable record: version, two links, three text bodies and a
 * mandatory flag, with every string defaulting to empty.
 */
package com.fenvevel.sktechums;

public final  class AppUpdateInfo {
    long versioncode = 26;
    String version = "", donateurl = "", updateurl = "", body1 = "", body2 = "", body3 = "";
    boolean mandatory = false;

    public AppUpdateInfo(){

    }
    /**
     * Sets every field except versioncode, which keeps its initial value of 26.
     */
    public AppUpdateInfo(String mversion, String mdonateurl, String mupdateurl, String mbody1, String mbody2, String mbody3, boolean mmandatory) {
        version = mversion;
        donateurl = mdonateurl;
        updateurl = mupdateurl;
        body1 = mbody1;
        body2 = mbody2;
        body3 = mbody3;
        mandatory = mmandatory;
    }

}
