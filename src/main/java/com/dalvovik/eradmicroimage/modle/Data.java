package com.dalvovik.eradmicroimage.modle;

/**
 * One entry of a selection list: the text shown and the value sent to the server.
 */
public class Data {

    private String Text;
    private String Value;

    public Data(String text, String value) {
        Text = text;
        Value = value;
    }

    public String getText() {
        return Text;
    }

    public String getValue() {
        return Value;
    }
}
