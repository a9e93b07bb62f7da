package com.fenvevel.sktechums.about;

import android.os.Build;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Both fields default to empty strings.
 */
public final class TeamMember {

    public String users = "";

    public String description="";


    /**
     * Shuffles comma-separated names and rejoins them with ", ", and returns the result for the
     * caller to store. "A,B,C" may become "C, A, B". Names are not trimmed on
     * Android 8+, so "A, B" may become " B, A". Below Android 8, every name but the last is
     * trimmed.
     */
    public String shuffleusers(String userList) {
        String[] names=userList.split(",");
            if(names.length>0)

            {
                List<String> list = Arrays.asList(names);
                // Arrays.asList is backed by names, so the shuffle reorders that array.
                Collections.shuffle(list);
                String[] people = list.toArray(new String[list.size()]);

                StringBuilder sb;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                    sb = new StringBuilder();
                    if(people.length > 0){
                        sb.append(people[0]);
                        for (int i = 1; i < people.length; i++) {
                            sb.append(", ").append(people[i]);
                        }
                    }
                }
                else{
                    String namesList = "";

                    for(int i = 0; i < people.length -1; i++){
                        namesList += people[i].trim() + ", ";
                    }

                    sb = new StringBuilder(namesList);
                    sb.append(people[people.length - 1]);
                }
                String listString = sb.toString();

                userList = listString;

            }
        return userList;
    }


    public TeamMember() {

    }


    public TeamMember(String users, String description) {

        this.users = users;
        this.description = description;
    }


}
