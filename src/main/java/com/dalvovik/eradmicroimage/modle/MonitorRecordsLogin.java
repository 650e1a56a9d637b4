package com.dalvovik.eradmicroimage.modle;

/**
 * One operation record of a sign-in, posted to OperationRecords.
 */
public class MonitorRecordsLogin {

    private String APP_NAME;
    private String PAGE_CODE;
    private String ELEMENT_CODE;
    private String OPERATE_TIME;
    private String OPERATE_CONTENT;
    private String USER_ID;
    private String USER_NAME;
    private String HOSPITAL_CODE;
    private String HOSPITAL_NAME;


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
}
