/*
 * Holds a server answer: a success string, which can be set but not read here, and a list of Data
 * rows with a getter and setter.
 */
package com.dalvovik.eradmicroimage.modle;

import java.util.ArrayList;

public class ReportsStatus {

    private String success;
    private ArrayList<Data> data;

    public void setSuccess(String success) {
        this.success = success;
    }

    public ArrayList<Data> getData() {
        return data;
    }

    public void setData(ArrayList<Data> data) {
        this.data = data;
    }
}
