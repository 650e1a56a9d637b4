/*
 * Describes one operation record: setters fill the app, page, element, time, user and hospital
 * fields, and OPERATE_CONTENT takes the query as text. The nested OPERATECONTENT holds the query
 * parameters and must be turned into a string before it is stored there. The class has setters but
 * no getters, so nothing in it reads the values back. Subclasses add patient fields to the same
 * keys.
 */
package com.dalvovik.eradmicroimage.modle;

/**
 * One operation record of the patient-list query, posted to OperationRecords; its OPERATE_CONTENT
 * is the query, an OPERATECONTENT as JSON text.
 */
public class MonitorRecords {

    private String APP_NAME;
    private String PAGE_CODE;
    private String ELEMENT_CODE;
    private String OPERATE_TIME;
    private String OPERATE_CONTENT;
    private String USER_ID;
    private String USER_NAME;
    private String HOSPITAL_CODE;
    private String HOSPITAL_NAME;

    /**
     * Each setter stores its argument as given, with no check. A setter that is never called
     * leaves its field null.
     */
    public void setAPP_NAME(String APP_NAME) {
        this.APP_NAME = APP_NAME;
    }

    public void setPAGE_CODE(String PAGE_CODE) {
        this.PAGE_CODE = PAGE_CODE;
    }

    public void setELEMENT_CODE(String ELEMENT_CODE) {
        this.ELEMENT_CODE = ELEMENT_CODE;
    }

    public void setOPERATE_TIME(String OPERATE_TIME) {
        this.OPERATE_TIME = OPERATE_TIME;
    }

    public void setOPERATE_CONTENT(String OPERATE_CONTENT) {
        this.OPERATE_CONTENT = OPERATE_CONTENT;
    }

    public void setUSER_ID(String USER_ID) {
        this.USER_ID = USER_ID;
    }

    public void setUSER_NAME(String USER_NAME) {
        this.USER_NAME = USER_NAME;
    }

    public void setHOSPITAL_CODE(String HOSPITAL_CODE) {
        this.HOSPITAL_CODE = HOSPITAL_CODE;
    }

    public void setHOSPITAL_NAME(String HOSPITAL_NAME) {
        this.HOSPITAL_NAME = HOSPITAL_NAME;
    }

    /** The query's parameters, named as MyPatients takes them. */
    public static class OPERATECONTENT
    {
        /**
         * OPERATECONTENT is a static nested class, so it can be built without a MonitorRecords
         * instance. Its int fields, role, page and resultPerPage, are 0 when not set.
         */
        private int role;
        private String account;
        private String startDate;
        private String endDate;
        private int page;
        private int resultPerPage;
        /**
         * The status filters are strings, not numbers, and stay null when unset.
         */
        private String studiesStatus;
        private String reportsStatus;
        private String patientsID;
        private String patientsName;
        private String accessionNumber;
        private String studiesModalities;
        private String hospitalName;

        public void setRole(int role) {
            this.role = role;
        }

        public void setAccount(String account) {
            this.account = account;
        }

        public void setStartDate(String startDate) {
            this.startDate = startDate;
        }

        public void setEndDate(String endDate) {
            this.endDate = endDate;
        }

        public void setPage(int page) {
            this.page = page;
        }

        public void setResultPerPage(int resultPerPage) {
            this.resultPerPage = resultPerPage;
        }

        public void setStudiesStatus(String studiesStatus) {
            this.studiesStatus = studiesStatus;
        }

        public void setReportsStatus(String reportsStatus) {
            this.reportsStatus = reportsStatus;
        }

        public void setPatientsID(String patientsID) {
            this.patientsID = patientsID;
        }

        public void setPatientsName(String patientsName) {
            this.patientsName = patientsName;
        }

        public void setAccessionNumber(String accessionNumber) {
            this.accessionNumber = accessionNumber;
        }

        public void setStudiesModalities(String studiesModalities) {
            this.studiesModalities = studiesModalities;
        }

        public void setHospitalName(String hospitalName) {
            this.hospitalName = hospitalName;
        }
    }
}
