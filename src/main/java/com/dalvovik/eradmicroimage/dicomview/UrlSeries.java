/*
 * Holds one flat record of patient, study, series and image values together, each behind a plain
 * getter and setter. No setter checks its input or touches any other field, and no method computes
 * anything, so the object is only as consistent as whoever fills it. The same kinds of values
 * appear at several levels (indexes, counts, flags, file-set values), and each level keeps its own
 * independent copy. Because there is no constructor, a new instance holds 0 in every numeric field
 * and null in every String field until a setter is called.
 */
package com.dalvovik.eradmicroimage.dicomview;

/**
 * The class does not override equals or hashCode, so two instances holding identical values are
 * still unequal under equals and hash as different keys. It has no synchronization, so sharing one
 * instance across threads needs outside coordination.
 */
public class UrlSeries
{
    /**
     * Patient-level fields come first. The index is a long, while some later index fields are int,
     * so values must not be copied between them without a range check.
     */
    private long PatientsIndex;
    public long getPatientsIndex() { return PatientsIndex; }
    public void setPatientsIndex(long value) { this.PatientsIndex = value; }

    private String PatientsName;
    public String getPatientsName() { return PatientsName; }
    public void setPatientsName(String value) { this.PatientsName = value; }

    private String PatientsAlias;
    public String getPatientsAlias() { return PatientsAlias; }
    public void setPatientsAlias(String value) { this.PatientsAlias = value; }

    private String PatientsID;
    public String getPatientsID() { return PatientsID; }
    public void setPatientsID(String value) { this.PatientsID = value; }

    private String PatientsDOB;
    public String getPatientsDOB() { return PatientsDOB; }
    public void setPatientsDOB(String value) { this.PatientsDOB = value; }

    private String PatientsSex;
    public String getPatientsSex() { return PatientsSex; }
    public void setPatientsSex(String value) { this.PatientsSex = value; }

    /**
     * These patient counts are stored exactly as set and are never derived from the study, series
     * or image fields. Setting PatientsImages to 5 while only one image-level record exists is
     * accepted as is.
     */
    private int PatientsStudies;
    public int getPatientsStudies() { return PatientsStudies; }
    public void setPatientsStudies(int value) { this.PatientsStudies = value; }

    private int PatientsSeries;
    public int getPatientsSeries() { return PatientsSeries; }
    public void setPatientsSeries(int value) { this.PatientsSeries = value; }

    private int PatientsImages;
    public int getPatientsImages() { return PatientsImages; }
    public void setPatientsImages(int value) { this.PatientsImages = value; }

    private int PatientsFlags;
    public int getPatientsFlags() { return PatientsFlags; }
    public void setPatientsFlags(int value) { this.PatientsFlags = value; }

    /**
     * This String is stored verbatim with no parsing or format check. Any interpretation happens
     * in the caller.
     */
    private String PatientsTS;
    public String getPatientsTS() { return PatientsTS; }
    public void setPatientsTS(String value) { this.PatientsTS = value; }

    /**
     * Study-level fields begin here, starting with a long index like the patient and series
     * levels.
     */
    private long StudiesIndex;
    public long getStudiesIndex() { return StudiesIndex; }
    public void setStudiesIndex(long value) { this.StudiesIndex = value; }

    private String StudiesInstUID;
    public String getStudiesInstUID() { return StudiesInstUID; }
    public void setStudiesInstUID(String value) { this.StudiesInstUID = value; }

    /**
     * The date and time are kept as two separate Strings with no format enforced. Combining or
     * comparing them is left entirely to the caller, and either one may be null while the other is
     * set.
     */
    private String StudiesDate;
    public String getStudiesDate() { return StudiesDate; }
    public void setStudiesDate(String value) { this.StudiesDate = value; }

    private String StudiesTime;
    public String getStudiesTime() { return StudiesTime; }
    public void setStudiesTime(String value) { this.StudiesTime = value; }

    private String AccessionNumber;
    public String getAccessionNumber() { return AccessionNumber; }
    public void setAccessionNumber(String value) { this.AccessionNumber = value; }

    private String StudiesDescription;
    public String getStudiesDescription() { return StudiesDescription; }
    public void setStudiesDescription(String value) { this.StudiesDescription = value; }

    private String StudiesID;
    public String getStudiesID() { return StudiesID; }
    public void setStudiesID(String value) { this.StudiesID = value; }

    /**
     * The study counts, like the patient ones, are independent of the series fields. StudiesImages
     * and StudiesAvailable are separate numbers, and nothing requires one to be less than or equal
     * to the other.
     */
    private int StudiesSeries;
    public int getStudiesSeries() { return StudiesSeries; }
    public void setStudiesSeries(int value) { this.StudiesSeries = value; }

    private int StudiesImages;
    public int getStudiesImages() { return StudiesImages; }
    public void setStudiesImages(int value) { this.StudiesImages = value; }

    private int StudiesAvailable;
    public int getStudiesAvailable() { return StudiesAvailable; }
    public void setStudiesAvailable(int value) { this.StudiesAvailable = value; }

    private int StudiesArchive;
    public int getStudiesArchive() { return StudiesArchive; }
    public void setStudiesArchive(int value) { this.StudiesArchive = value; }

    /**
     * This index is an int, unlike the long PatientsIndex, StudiesIndex, SeriesIndex and
     * ImagesIndex. It cannot hold values above 2147483647.
     */
    private int StorageHostsIndex;
    public int getStorageHostsIndex() { return StorageHostsIndex; }
    public void setStorageHostsIndex(int value) { this.StorageHostsIndex = value; }

    private int StorageState;
    public int getStorageState() { return StorageState; }
    public void setStorageState(int value) { this.StorageState = value; }

    private int StudiesDVDIndex;
    public int getStudiesDVDIndex() { return StudiesDVDIndex; }
    public void setStudiesDVDIndex(int value) { this.StudiesDVDIndex = value; }

    /**
     * Study-level file-set values. The series and image levels each carry their own copies, and
     * setting this one leaves SeriesFileSetID and FileSetID unchanged.
     */
    private String StudiesFileSetID;
    public String getStudiesFileSetID() { return StudiesFileSetID; }
    public void setStudiesFileSetID(String value) { this.StudiesFileSetID = value; }

    private String StudiesFileSetUID;
    public String getStudiesFileSetUID() { return StudiesFileSetUID; }
    public void setStudiesFileSetUID(String value) { this.StudiesFileSetUID = value; }

    private int StudiesFlags;
    public int getStudiesFlags() { return StudiesFlags; }
    public void setStudiesFlags(int value) { this.StudiesFlags = value; }

    private String StudiesTS;
    public String getStudiesTS() { return StudiesTS; }
    public void setStudiesTS(String value) { this.StudiesTS = value; }

    /**
     * These two fields are named for the series level but sit among the study fields. Their
     * placement in the file has no effect, because every field is reached only through its own
     * accessor pair.
     */
    private int SeriesCategory;
    public int getSeriesCategory() { return SeriesCategory; }
    public void setSeriesCategory(int value) { this.SeriesCategory = value; }

    private int SeriesFileFormat;
    public int getSeriesFileFormat() { return SeriesFileFormat; }
    public void setSeriesFileFormat(int value) { this.SeriesFileFormat = value; }

    private String StudiesTargetAE;
    public String getStudiesTargetAE() { return StudiesTargetAE; }
    public void setStudiesTargetAE(String value) { this.StudiesTargetAE = value; }

    /**
     * Series-level fields begin here. SeriesNumber is a String, not a number, so ordering series
     * by it sorts by text: "10" comes before "9".
     */
    private long SeriesIndex;
    public long getSeriesIndex() { return SeriesIndex; }
    public void setSeriesIndex(long value) { this.SeriesIndex = value; }

    private String SeriesInstUID;
    public String getSeriesInstUID() { return SeriesInstUID; }
    public void setSeriesInstUID(String value) { this.SeriesInstUID = value; }

    private String SeriesNumber;
    public String getSeriesNumber() { return SeriesNumber; }
    public void setSeriesNumber(String value) { this.SeriesNumber = value; }

    private String SeriesDate;
    public String getSeriesDate() { return SeriesDate; }
    public void setSeriesDate(String value) { this.SeriesDate = value; }

    private String SeriesTime;
    public String getSeriesTime() { return SeriesTime; }
    public void setSeriesTime(String value) { this.SeriesTime = value; }

    private String SeriesModality;
    public String getSeriesModality() { return SeriesModality; }
    public void setSeriesModality(String value) { this.SeriesModality = value; }

    private String SeriesBodyPart;
    public String getSeriesBodyPart() { return SeriesBodyPart; }
    public void setSeriesBodyPart(String value) { this.SeriesBodyPart = value; }

    private String SeriesFrameUID;
    public String getSeriesFrameUID() { return SeriesFrameUID; }
    public void setSeriesFrameUID(String value) { this.SeriesFrameUID = value; }

    /**
     * SeriesImages, SeriesAvailable and SeriesArchive are three independent counters with no
     * relation enforced between them.
     */
    private int SeriesImages;
    public int getSeriesImages() { return SeriesImages; }
    public void setSeriesImages(int value) { this.SeriesImages = value; }

    private int SeriesAvailable;
    public int getSeriesAvailable() { return SeriesAvailable; }
    public void setSeriesAvailable(int value) { this.SeriesAvailable = value; }

    private int SeriesArchive;
    public int getSeriesArchive() { return SeriesArchive; }
    public void setSeriesArchive(int value) { this.SeriesArchive = value; }

    private int SeriesStorage;
    public int getSeriesStorage() { return SeriesStorage; }
    public void setSeriesStorage(int value) { this.SeriesStorage = value; }

    private int SeriesDVDIndex;
    public int getSeriesDVDIndex() { return SeriesDVDIndex; }
    public void setSeriesDVDIndex(int value) { this.SeriesDVDIndex = value; }

    private String SeriesFileSetID;
    public String getSeriesFileSetID() { return SeriesFileSetID; }
    public void setSeriesFileSetID(String value) { this.SeriesFileSetID = value; }

    private String SeriesFileSetUID;
    public String getSeriesFileSetUID() { return SeriesFileSetUID; }
    public void setSeriesFileSetUID(String value) { this.SeriesFileSetUID = value; }

    private int SeriesFlags;
    public int getSeriesFlags() { return SeriesFlags; }
    public void setSeriesFlags(int value) { this.SeriesFlags = value; }

    private String SeriesTS;
    public String getSeriesTS() { return SeriesTS; }
    public void setSeriesTS(String value) { this.SeriesTS = value; }

    /**
     * Image-level fields begin here with the long ImagesIndex.
     */
    private long ImagesIndex;
    public long getImagesIndex() { return ImagesIndex; }
    public void setImagesIndex(long value) { this.ImagesIndex = value; }

    private String SOPInstUID;
    public String getSOPInstUID() { return SOPInstUID; }
    public void setSOPInstUID(String value) { this.SOPInstUID = value; }

    private String SOPClassUID;
    public String getSOPClassUID() { return SOPClassUID; }
    public void setSOPClassUID(String value) { this.SOPClassUID = value; }

    /**
     * TransferSyntax and ImagesTS are separate fields. Setting one never updates the other.
     */
    private String TransferSyntax;
    public String getTransferSyntax() { return TransferSyntax; }
    public void setTransferSyntax(String value) { this.TransferSyntax = value; }

    private String ImagesNumber;
    public String getImagesNumber() { return ImagesNumber; }
    public void setImagesNumber(String value) { this.ImagesNumber = value; }

    private String ImagesPhotometric;
    public String getImagesPhotometric() { return ImagesPhotometric; }
    public void setImagesPhotometric(String value) { this.ImagesPhotometric = value; }

    /**
     * Position, orientation and both spacing values are raw Strings. Any splitting into numbers
     * must be done by the caller, and a null here means the value was never set.
     */
    private String ImagesPosition;
    public String getImagesPosition() { return ImagesPosition; }
    public void setImagesPosition(String value) { this.ImagesPosition = value; }

    private String ImagesOrientation;
    public String getImagesOrientation() { return ImagesOrientation; }
    public void setImagesOrientation(String value) { this.ImagesOrientation = value; }

    private String ImagesPixelSpacing;
    public String getImagesPixelSpacing() { return ImagesPixelSpacing; }
    public void setImagesPixelSpacing(String value) { this.ImagesPixelSpacing = value; }

    /**
     * ImagerPixelSpacing differs from ImagesPixelSpacing by a single letter but is a distinct
     * field with its own accessors. Calling the wrong pair reads or writes a different value.
     */
    private String ImagerPixelSpacing;
    public String getImagerPixelSpacing() { return ImagerPixelSpacing; }
    public void setImagerPixelSpacing(String value) { this.ImagerPixelSpacing = value; }

    /**
     * Rows and columns are ints defaulting to 0. A pixel count derived from them should be
     * computed in long: 65535 × 65535 = 4294836225, which exceeds the int maximum of 2147483647
     * and would wrap if multiplied as int.
     */
    private int ImagesRows;
    public int getImagesRows() { return ImagesRows; }
    public void setImagesRows(int value) { this.ImagesRows = value; }

    private int ImagesColumns;
    public int getImagesColumns() { return ImagesColumns; }
    public void setImagesColumns(int value) { this.ImagesColumns = value; }

    /**
     * BitsAllocated and BitsStored are set independently. No rule here ties BitsStored to be at
     * most BitsAllocated.
     */
    private int BitsAllocated;
    public int getBitsAllocated() { return BitsAllocated; }
    public void setBitsAllocated(int value) { this.BitsAllocated = value; }

    private int BitsStored;
    public int getBitsStored() { return BitsStored; }
    public void setBitsStored(int value) { this.BitsStored = value; }

    private String ImagesFileName;
    public String getImagesFileName() { return ImagesFileName; }
    public void setImagesFileName(String value) { this.ImagesFileName = value; }

    /**
     * The file size is an int, so it can only represent sizes up to 2147483647. A larger size
     * would have to be narrowed by the caller before reaching this setter.
     */
    private int ImagesFileSize;
    public int getImagesFileSize() { return ImagesFileSize; }
    public void setImagesFileSize(int value) { this.ImagesFileSize = value; }

    private int ImagesAvailable;
    public int getImagesAvailable() { return ImagesAvailable; }
    public void setImagesAvailable(int value) { this.ImagesAvailable = value; }

    private int ImagesArchive;
    public int getImagesArchive() { return ImagesArchive; }
    public void setImagesArchive(int value) { this.ImagesArchive = value; }

    private int ImagesCompression;
    public int getImagesCompression() { return ImagesCompression; }
    public void setImagesCompression(int value) { this.ImagesCompression = value; }

    private int ImagesStorage;
    public int getImagesStorage() { return ImagesStorage; }
    public void setImagesStorage(int value) { this.ImagesStorage = value; }

    /**
     * These unprefixed DVD and file-set fields are the image-level copies, next to the Studies-
     * and Series-prefixed ones. All three levels are set and read separately.
     */
    private int DVDIndex;
    public int getDVDIndex() { return DVDIndex; }
    public void setDVDIndex(int value) { this.DVDIndex = value; }

    private String FileSetID;
    public String getFileSetID() { return FileSetID; }
    public void setFileSetID(String value) { this.FileSetID = value; }

    private String FileSetUID;
    public String getFileSetUID() { return FileSetUID; }
    public void setFileSetUID(String value) { this.FileSetUID = value; }

    private int ImagesFlags;
    public int getImagesFlags() { return ImagesFlags; }
    public void setImagesFlags(int value) { this.ImagesFlags = value; }

    private String ImagesTS;
    public String getImagesTS() { return ImagesTS; }
    public void setImagesTS(String value) { this.ImagesTS = value; }
    /**
     * This field is declared right after ImagesTS without the blank-line spacing used elsewhere,
     * but it is an ordinary field with its own getter and setter. It is independent of
     * StudiesTargetAE.
     */
    private String ImagesSourceAE;
    public String getImagesSourceAE() { return ImagesSourceAE; }
    public void setImagesSourceAE(String value) { this.ImagesSourceAE = value; }
}
