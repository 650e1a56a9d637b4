/*
 * Models a patient or study query response: a success flag as text and a list of datas rows, each
 * tying a report, a study and a hospital to one patient. The rows only carry values, and every
 * date and time stays as unparsed text for callers to format.
 */
package com.dalvovik.eradmicroimage.modle;

import java.util.ArrayList;

public class MyPatient {

    /**
     * Text, not a boolean, so it must be compared as a string.
     */
    private String success;
    private ArrayList<datas> data;

    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public ArrayList<datas> getData() {
        return data;
    }

    public void setData(ArrayList<datas> data) {
        this.data = data;
    }

    /**
     * A non-static inner class, so new rows need an enclosing MyPatient instance.
     */
    public class datas
    {
        private String RID;
        /**
         * Boxed Integer, so it can be null; unboxing it into an int, for example in a switch or
         * comparison, throws a NullPointerException.
         */
        private Integer ReportsStatus;
        /**
         * Also a boxed Integer that may be null, unlike the int ids in the hospital models.
         */
        private Integer Hospital;
        private String StudiesInstUID; // 影像ID
        private String SID;
        private String PatientsID;
        private String PatientsName;
        private String PatientsSex;
        private String StudiesAge;
        private String StudiesModalities;
        private String AccessionNumber;
        private String StudiesExamineAlias;
        /**
         * Date-time values are kept as strings in whatever format they arrive in.
         */
        private String StudiesDoneDateTime;
        private String ApproveDateTime;
        private String ReportsConclusion;

        public String getRID() {
            return RID;
        }

        public void setRID(String RID) {
            this.RID = RID;
        }

        public Integer getReportsStatus() {
            return ReportsStatus;
        }

        public void setReportsStatus(Integer reportsStatus) {
            ReportsStatus = reportsStatus;
        }

        public Integer getHospital() {
            return Hospital;
        }

        public void setHospital(Integer hospital) {
            Hospital = hospital;
        }

        public String getStudiesInstUID() {
            return StudiesInstUID;
        }

        public void setStudiesInstUID(String studiesInstUID) {
            StudiesInstUID = studiesInstUID;
        }

        public String getSID() {
            return SID;
        }

        public void setSID(String SID) {
            this.SID = SID;
        }

        public String getPatientsID() {
            return PatientsID;
        }

        public void setPatientsID(String patientsID) {
            PatientsID = patientsID;
        }

        public String getPatientsName() {
            return PatientsName;
        }

        public void setPatientsName(String patientsName) {
            PatientsName = patientsName;
        }

        public String getPatientsSex() {
            return PatientsSex;
        }

        public void setPatientsSex(String patientsSex) {
            PatientsSex = patientsSex;
        }

        public String getStudiesAge() {
            return StudiesAge;
        }

        public void setStudiesAge(String studiesAge) {
            StudiesAge = studiesAge;
        }

        public String getStudiesModalities() {
            return StudiesModalities;
        }

        public void setStudiesModalities(String studiesModalities) {
            StudiesModalities = studiesModalities;
        }

        public String getAccessionNumber() {
            return AccessionNumber;
        }

        public void setAccessionNumber(String accessionNumber) {
            AccessionNumber = accessionNumber;
        }

        public String getStudiesExamineAlias() {
            return StudiesExamineAlias;
        }

        public void setStudiesExamineAlias(String studiesExamineAlias) {
            StudiesExamineAlias = studiesExamineAlias;
        }

        public String getStudiesDoneDateTime() {
            return StudiesDoneDateTime;
        }

        public void setStudiesDoneDateTime(String studiesDoneDateTime) {
            StudiesDoneDateTime = studiesDoneDateTime;
        }

        public String getApproveDateTime() {
            return ApproveDateTime;
        }

        public void setApproveDateTime(String approveDateTime) {
            ApproveDateTime = approveDateTime;
        }

        public String getReportsConclusion() {
            return ReportsConclusion;
        }

        public void setReportsConclusion(String reportsConclusion) {
            ReportsConclusion = reportsConclusion;
        }

    }
}
