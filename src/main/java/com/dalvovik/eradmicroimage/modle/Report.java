/*
 * Holds a report reply: a success flag as text and a list of records. Each record has patient and
 * study details, the report's findings and conclusion, the doctors' names, two lists of image
 * links, an imaging flag, a favourite marker and a viewer address. Fields are private with getters
 * only, so nothing here changes them. Unset fields stay null or 0.
 */
package com.dalvovik.eradmicroimage.modle;

import java.util.ArrayList;

/**
 * The report answer. The server sends data as one object; ActivityPatient rewrites the text so
 * that it reads as a one-element list.
 */
public class Report {

    private String success;
    /**
     * Null unless filled.
     */
    private ArrayList<datas> data;

    public String getSuccess() {
        return success;
    }

    public ArrayList<datas> getData() {
        return data;
    }

    /**
     * A non-static inner class, so each record belongs to an enclosing Report instance.
     */
    public class datas
    {
        /**
         * The index fields are int, so a missing value reads as 0 and cannot be told apart from a
         * real 0.
         */
        private int StudiesIndex;
        private String StudiesInstUID;
        private String SID;
        private String RID;
        private int ResultsIndex;
        private int ReportsIndex;
        private String PatientsID;
        private String PatientsName;
        private String PatientsSex;
        private String PatientsPhone;
        private String AccessionNumber;
        private String StudiesExamineAlias;
        private String StudiesDoneDateTime;
        private String HospitalName;
        private String ReportsEvidences;   // 检查所见
        private String ReportsConclusion;  // 诊断结论
        private String RequestDepartmentAlias;
        private String RequestDoctorAlias;
        private String ReportsDoctorAlias;
        private String ApproveDoctorAlias;
        /**
         * Either image list may be null when the reply leaves it out, so check before iterating.
         */
        private ArrayList<String> JPGReportList; // 报告图片
        private ArrayList<String> JPGFilmList;   // 电子胶片
        /**
         * Being a String, it has to be compared with equals against "true", not with == and not as
         * a boolean.
         */
        private String HasImging;                // "true" 有影像
        private int Favorite;                    // 非0 已收藏
        private String ThreeDViewerUrl;

        public int getStudiesIndex() {
            return StudiesIndex;
        }

        public String getStudiesInstUID() {
            return StudiesInstUID;
        }

        public String getSID() {
            return SID;
        }

        public String getRID() {
            return RID;
        }

        public int getResultsIndex() {
            return ResultsIndex;
        }

        public int getReportsIndex() {
            return ReportsIndex;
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

        public String getPatientsPhone() {
            return PatientsPhone;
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

        public String getHospitalName() {
            return HospitalName;
        }

        public String getReportsEvidences() {
            return ReportsEvidences;
        }

        public String getReportsConclusion() {
            return ReportsConclusion;
        }

        public String getRequestDepartmentAlias() {
            return RequestDepartmentAlias;
        }

        public String getRequestDoctorAlias() {
            return RequestDoctorAlias;
        }

        public String getReportsDoctorAlias() {
            return ReportsDoctorAlias;
        }

        public String getApproveDoctorAlias() {
            return ApproveDoctorAlias;
        }

        public ArrayList<String> getJPGReportList() {
            return JPGReportList;
        }

        public ArrayList<String> getJPGFilmList() {
            return JPGFilmList;
        }

        public String getHasImging() {
            return HasImging;
        }

        public int getFavorite() {
            return Favorite;
        }

        public String getThreeDViewerUrl() {
            return ThreeDViewerUrl;
        }
    }
}
