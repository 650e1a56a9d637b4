/*
 * Holds the sign-in reply: a success flag and message as text, an access token with its lifetime,
 * and a list of doctor records. Every field is private, with getters only and no constructor or
 * setters, so the values come from whatever builds the object. Fields left unfilled stay null, 0
 * or false.
 */
package com.dalvovik.eradmicroimage.modle;

import java.util.ArrayList;

/**
 * The signed-in doctor, as the sign-in answer carries it.
 */
public class Doctor {

    private String success;
    private String message;
    private String access_token;
    private long expires_in;           // 有效秒数
    /**
     * Null unless filled; an empty list means the reply carried no doctor record.
     */
    private ArrayList<datas> data;

    public String getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public String getAccess_token() {
        return access_token;
    }

    public long getExpires_in() {
        return expires_in;
    }

    public ArrayList<datas> getData() {
        return data;
    }

    /**
     * A non-static inner class, so each record is tied to an enclosing Doctor and cannot be
     * created without one.
     */
    public class datas
    {
        private int DoctorIndex;
        private String DoctorCode;         // 工号
        private String DoctorName;
        private String DoctorPhone;
        private int DoctorHospital;        // 所属医院
        private String DoctorPrivilege2;   // 权限字符
        private String DepartmentName;     // 科室名称
        private String HospitalName;
        private String HospitalRemark;     // 医院地址
        private boolean DoctorAudit;       // 报告审核权限

        public int getDoctorIndex() {
            return DoctorIndex;
        }

        public String getDoctorCode() {
            return DoctorCode;
        }

        public String getDoctorName() {
            return DoctorName;
        }

        public String getDoctorPhone() {
            return DoctorPhone;
        }

        public int getDoctorHospital() {
            return DoctorHospital;
        }

        public String getDoctorPrivilege2() {
            return DoctorPrivilege2;
        }

        public String getDepartmentName() {
            return DepartmentName;
        }

        public String getHospitalName() {
            return HospitalName;
        }

        public String getHospitalRemark() {
            return HospitalRemark;
        }

        public boolean isDoctorAudit() {
            return DoctorAudit;
        }
    }
}
