/*
 * Holds a history-report reply: a result type code and a list of report rows with patient and
 * study fields. Only getters exist, so the values come from whatever builds the object, and unset
 * fields stay null or 0.
 */
package com.dalvovik.eradmicroimage.modle;

import java.util.ArrayList;

public class HistoryReports {

    private int ResultType;
    /**
     * Null unless filled. Each element is an inner AppendDatas bound to this object.
     */
    private ArrayList<AppendDatas> AppendData;

    public int getResultType() {
        return ResultType;
    }

    public ArrayList<AppendDatas> getAppendData() {
        return AppendData;
    }

    public class AppendDatas
    {
        private String RID;
        /**
         * Integer rather than int, so a missing status stays null. Unboxing it into an int would
         * then throw a NullPointerException.
         */
        private Integer ReportsStatus;
        private String SID;
        private String PatientsID;
        private String PatientsName;
        private String PatientsSex;
        private String StudiesAge;
        private String StudiesModalities;
        private String AccessionNumber;
        private String StudiesExamineAlias;
        private String StudiesDoneDateTime;

        public String getRID() {
            return RID;
        }

        public Integer getReportsStatus() {
            return ReportsStatus;
        }

        public String getSID() {
            return SID;
        }

        public String getPatientsID() {
            return PatientsID;
        }

        public String getPatientsName() {
            return PatientsName;
        }

        public String getPatientsSex() {
            return PatientsSex;
        }

        public String getStudiesAge() {
            return StudiesAge;
        }

        public String getStudiesModalities() {
            return StudiesModalities;
        }

        public String getAccessionNumber() {
            return AccessionNumber;
        }

        public String getStudiesExamineAlias() {
            return StudiesExamineAlias;
        }

        public String getStudiesDoneDateTime() {
            return StudiesDoneDateTime;
        }
    }
}
