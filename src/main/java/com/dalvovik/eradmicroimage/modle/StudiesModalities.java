/*
 * Holds a server answer: a success string and a list of study-type entries, each a name and a
 * code. Every member has only a getter, so the values are filled from outside this class.
 */
package com.dalvovik.eradmicroimage.modle;

import java.util.ArrayList;

public class StudiesModalities {

    private String success;
    private ArrayList<datas> data;

    public String getSuccess() {
        return success;
    }

    public ArrayList<datas> getData() {
        return data;
    }

    public class datas
    {
        private String Text;  // 检查类型名称
        private String Value; // 检查类型代码

        public String getText() {
            return Text;
        }

        public String getValue() {
            return Value;
        }
    }
}
