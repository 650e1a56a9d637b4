/*
 * Models a hospital-list response: a message, a success flag kept as text, and a list of datas
 * entries, each holding one hospital's identity, ordering, data endpoint, app-update details and
 * display switches. Only getters and setters exist, so any parsing, checks or sorting by OrderNo
 * happen in the callers.
 */
package com.dalvovik.eradmicroimage.modle;

import java.util.ArrayList;

public class Hospital {

    private String message;
    /**
     * Kept as a String, so callers must compare it as text rather than test it as a boolean.
     */
    private String success;
    /**
     * Null until set, which a missing list in the response would also leave.
     */
    private ArrayList<datas> data;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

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
     * A non-static inner class, so creating one with new needs an enclosing Hospital, as in
     * hospital.new datas().
     */
    public class datas
    {
        /**
         * The capitalized field names are what a name-based JSON mapper such as Gson reads by
         * default, so renaming a field changes which key fills it.
         */
        private int Id;
        private String HospitalName;
        private String HospitalCode;
        private String HospitalAddress;
        private String HospitalLogo;
        /**
         * Defaults to 0 when not set.
         */
        private int OrderNo;
        private String DataApi;
        private String MIDApkVersion;//最新版本号
        private String MIDShareUrl; //分享链接
        private String MIDApkDownloadUrl;//下载链接
        private String MIDApkDescription;
        /**
         * Primitive booleans default to false, so a missing flag reads as disabled or not forced.
         */
        private boolean MIDEnabledRegister;
        private String HospitalConfigs;
        private boolean MIDEnableDisplayHospital;
        private String MIDLogo;
        private String MIDNotifications;
        private boolean AndroidUseForceUpdate;

        public boolean isAndroidUseForceUpdate() {
            return AndroidUseForceUpdate;
        }

        public void setAndroidUseForceUpdate(boolean androidUseForceUpdate) {
            AndroidUseForceUpdate = androidUseForceUpdate;
        }

        public String getMIDNotifications() {
            return MIDNotifications;
        }

        public void setMIDNotifications(String MIDNotifications) {
            this.MIDNotifications = MIDNotifications;
        }

        public boolean isMIDEnableDisplayHospital() {
            return MIDEnableDisplayHospital;
        }

        public void setMIDEnableDisplayHospital(boolean MIDEnableDisplayHospital) {
            this.MIDEnableDisplayHospital = MIDEnableDisplayHospital;
        }

        public String getMIDLogo() {
            return MIDLogo;
        }

        public void setMIDLogo(String MIDLogo) {
            this.MIDLogo = MIDLogo;
        }

        public int getId() {
            return Id;
        }

        public void setId(int id) {
            Id = id;
        }

        public String getHospitalName() {
            return HospitalName;
        }

        public void setHospitalName(String hospitalName) {
            HospitalName = hospitalName;
        }

        public String getHospitalCode() {
            return HospitalCode;
        }

        public void setHospitalCode(String hospitalCode) {
            HospitalCode = hospitalCode;
        }

        public String getHospitalAddress() {
            return HospitalAddress;
        }

        public void setHospitalAddress(String hospitalAddress) {
            HospitalAddress = hospitalAddress;
        }

        public String getHospitalLogo() {
            return HospitalLogo;
        }

        public void setHospitalLogo(String hospitalLogo) {
            HospitalLogo = hospitalLogo;
        }

        public int getOrderNo() {
            return OrderNo;
        }

        public void setOrderNo(int orderNo) {
            OrderNo = orderNo;
        }

        public String getDataApi() {
            return DataApi;
        }

        public void setDataApi(String dataApi) {
            DataApi = dataApi;
        }

        public String getMIDShareUrl() {
            return MIDShareUrl;
        }

        public void setMIDShareUrl(String MIDShareUrl) {
            this.MIDShareUrl = MIDShareUrl;
        }

        public String getMIDApkVersion() {
            return MIDApkVersion;
        }

        public void setMIDApkVersion(String MIDApkVersion) {
            this.MIDApkVersion = MIDApkVersion;
        }

        public String getMIDApkDownloadUrl() {
            return MIDApkDownloadUrl;
        }

        public void setMIDApkDownloadUrl(String MIDApkDownloadUrl) {
            this.MIDApkDownloadUrl = MIDApkDownloadUrl;
        }

        public String getMIDApkDescription() {
            return MIDApkDescription;
        }

        public void setMIDApkDescription(String MIDApkDescription) {
            this.MIDApkDescription = MIDApkDescription;
        }

        public boolean isMIDEnabledRegister() {
            return MIDEnabledRegister;
        }

        public void setMIDEnabledRegister(boolean MIDEnabledRegister) {
            this.MIDEnabledRegister = MIDEnabledRegister;
        }

        public String getHospitalConfigs() {
            return HospitalConfigs;
        }

        public void setHospitalConfigs(String hospitalConfigs) {
            HospitalConfigs = hospitalConfigs;
        }
    }
}
