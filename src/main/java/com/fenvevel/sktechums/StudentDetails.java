package com.fenvevel.sktechums;

/**
 * Written for the app's missing student profile: filled from the login response and stored at
 * users/<regno>/BasicDetails, so its fields are public for the database mapping.
 */
public class StudentDetails {
    public String name, section, regno, fname, mname, gender, mobile, fmobile, emergency, dob, email,
            picture, data1, date, androidid, fcmToken;
    public Address stuAdd = new Address();

    public StudentDetails() {
    }

    public static class Address {
        public String line1, town, state, pin;

        public Address() {
        }
    }
}
