package com.dalvovik.eradmicroimage.modle;

/**
 * One operation record of a report or its images viewed, posted to OperationRecords: the keys of
 * MonitorRecords and the patient's.
 */
public class MonitorRecordsReport extends MonitorRecords {

    private String Patient_ID;
    private String Patient_NAME;
    private String ACCESSION_NUMBER;

    public void setPatient_ID(String Patient_ID) {
        this.Patient_ID = Patient_ID;
    }

    public void setPatient_NAME(String Patient_NAME) {
        this.Patient_NAME = Patient_NAME;
    }

    public void setACCESSION_NUMBER(String ACCESSION_NUMBER) {
        this.ACCESSION_NUMBER = ACCESSION_NUMBER;
    }
}
