/*
 * Models a paged list of child hospitals: a success flag and message as text, a record count, and
 * datas entries that each describe one hospital, including its parent id and creation date. It
 * only carries values; nothing here checks that recordnum matches the size of data.
 */
package com.dalvovik.eradmicroimage.modle;

import java.util.ArrayList;

public class HospitalChildren {

    private String success;
    private String message;
    /**
     * A separate count from the list, so it may be larger than data.size() when the list holds
     * only one page.
     */
    private int recordnum;

    private ArrayList<datas> data;

    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }


    public int getRecordnum() {
        return recordnum;
    }

    public void setRecordnum(int recordnum) {
        this.recordnum = recordnum;
    }

    public ArrayList<datas> getData() {
        return data;
    }

    public void setData(ArrayList<datas> data) {
        this.data = data;
    }

    /**
     * A non-static inner class, so direct construction needs an enclosing HospitalChildren
     * instance.
     */
    public class datas {

        private int Id;
        private String HospitalCode;
        private String HospitalName;
        private String HospitalSpell;
        private String HospitalAddress;
        private String HospitalRemark;
        private String HospitalMemo;
        private String HospitalLogo;
        private boolean HospitalEnabled;
        /**
         * An int id that defaults to 0 when absent.
         */
        private int HospitalParent;
        /**
         * Kept as raw text; nothing here parses it into a date.
         */
        private String CreateDate;
        private int OrderNo;


        public int getId() {
            return Id;
        }

        public void setId(int id) {
            Id = id;
        }

        public String getHospitalCode() {
            return HospitalCode;
        }

        public void setHospitalCode(String hospitalCode) {
            HospitalCode = hospitalCode;
        }

        public String getHospitalName() {
            return HospitalName;
        }

        public void setHospitalName(String hospitalName) {
            HospitalName = hospitalName;
        }

        public String getHospitalSpell() {
            return HospitalSpell;
        }

        public void setHospitalSpell(String hospitalSpell) {
            HospitalSpell = hospitalSpell;
        }

        public String getHospitalAddress() {
            return HospitalAddress;
        }

        public void setHospitalAddress(String hospitalAddress) {
            HospitalAddress = hospitalAddress;
        }

        public String getHospitalRemark() {
            return HospitalRemark;
        }

        public void setHospitalRemark(String hospitalRemark) {
            HospitalRemark = hospitalRemark;
        }

        public String getHospitalMemo() {
            return HospitalMemo;
        }

        public void setHospitalMemo(String hospitalMemo) {
            HospitalMemo = hospitalMemo;
        }

        public String getHospitalLogo() {
            return HospitalLogo;
        }

        public void setHospitalLogo(String hospitalLogo) {
            HospitalLogo = hospitalLogo;
        }

        public boolean isHospitalEnabled() {
            return HospitalEnabled;
        }

        public void setHospitalEnabled(boolean hospitalEnabled) {
            HospitalEnabled = hospitalEnabled;
        }

        public int getHospitalParent() {
            return HospitalParent;
        }

        public void setHospitalParent(int hospitalParent) {
            HospitalParent = hospitalParent;
        }

        public String getCreateDate() {
            return CreateDate;
        }

        public void setCreateDate(String createDate) {
            CreateDate = createDate;
        }

        public int getOrderNo() {
            return OrderNo;
        }

        public void setOrderNo(int orderNo) {
            OrderNo = orderNo;
        }

    }



}
