/*
 * Holds one emergency contact: a name, its phone numbers in order, and a priority that decides its
 * place in the list.
 */
package com.fenvevel.sktechums.emergencyContact;

import java.util.ArrayList;

public final class ContactModel
{
    public String name= "";
    public ArrayList<String> number= new ArrayList<>();
    int priority;

    public ContactModel(){

    }

    public ContactModel(String name, ArrayList<String> number, int priority){
        this.name = name;
        this.number = number;
        this.priority = priority;
    }
}
