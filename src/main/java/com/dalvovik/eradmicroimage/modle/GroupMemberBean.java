/*
 * Holds one hospital's settings and contact details as plain fields with getters and setters, with
 * no logic and no checks. sortLetters is an extra key kept on the same object so a list of these
 * can be sorted or indexed.
 */
package com.dalvovik.eradmicroimage.modle;

public class GroupMemberBean{

    /**
     * Primitive boolean and int fields default to false and 0, so an unset or missing value cannot
     * be told apart from an explicit false or 0.
     */
    private boolean AndroidUseForceUpdate;
    private String MIDNotifications;
    private int id;
    /**
     * Several names differ in case or wording from the matching fields in Hospital.datas
     * (hospitalConfig vs HospitalConfigs, hospitalMIDlogo vs MIDLogo), so copying between the two
     * needs an explicit mapping.
     */
    private String hospitalConfig;
    private String hospitalMIDlogo;
    private String dataApi;
    private String MIDApkVersion;//最新版本号
    private String MIDApkDownloadUrl;//下载链接
    private String MIDShareUrl;//分享链接
    private String MIDApkDescription;//版本说明
    private boolean MIDEnabledRegister;//注册显示

    private boolean MIDEnableDisplayHospital;  // 是否显示医院
    private String logoStr;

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

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getHospitalConfig() {
        return hospitalConfig;
    }

    public void setHospitalConfig(String hospitalConfig) {
        this.hospitalConfig = hospitalConfig;
    }

    public String getHospitalMIDlogo() {
        return hospitalMIDlogo;
    }

    public void setHospitalMIDlogo(String hospitalMIDlogo) {
        this.hospitalMIDlogo = hospitalMIDlogo;
    }

    public String getDataApi() {
        return dataApi;
    }

    public void setDataApi(String dataApi) {
        this.dataApi = dataApi;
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

    public String getMIDShareUrl() {
        return MIDShareUrl;
    }

    public void setMIDShareUrl(String MIDShareUrl) {
        this.MIDShareUrl = MIDShareUrl;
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

    public boolean isMIDEnableDisplayHospital() {
        return MIDEnableDisplayHospital;
    }

    public void setMIDEnableDisplayHospital(boolean MIDEnableDisplayHospital) {
        this.MIDEnableDisplayHospital = MIDEnableDisplayHospital;
    }

    public String getLogoStr() {
        return logoStr;
    }

    public void setLogoStr(String logoStr) {
        this.logoStr = logoStr;
    }

    /**
     * Contact fields, like every String here, stay null until set.
     */
    private String address;
    private String phone;
    private String name;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    // 下面的kv是给快速索引用的
    private String sortLetters;

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
