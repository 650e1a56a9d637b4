// libeRadMicroImage: the JNI side of com.dalvovik.eradmicroimage.dicomview.DicomFile on DCMTK.
// This file: codecs, opening and rendering images, frames, pixel values, slice tags, ECG waveforms.
// The PACS calls (C-ECHO, C-FIND, C-MOVE, C-STORE listener) are in pacs.cpp.
#include "jnihelp.h"
#include "dcmtk/dcmimgle/dcmimage.h"
#include "dcmtk/dcmimage/diregist.h"
#include "dcmtk/dcmjpeg/djdecode.h"
#include "dcmtk/dcmjpeg/dipijpeg.h"
#include "dcmtk/dcmjpls/djdecode.h"
#include "dcmtk/dcmdata/dcrledrg.h"
#include <cmath>
#include <mutex>
#include <vector>

#define JNIFUNC(ret, name) extern "C" JNIEXPORT ret JNICALL Java_com_dalvovik_eradmicroimage_dicomview_DicomFile_##name

// What the last Open kept: the modality values of its first frame and the file's frame count
static std::mutex g_mtxImage;
static std::vector<double> g_aryPix;
static int g_nFrames = 0;

JNIFUNC(jstring, RegisterCodecs)(JNIEnv *env, jobject)
{
    DJDecoderRegistration::registerCodecs();       // JPEG
    DJLSDecoderRegistration::registerCodecs();     // JPEG-LS
    DcmRLEDecoderRegistration::registerCodecs();   // RLE
    return NewJStr(env, "解码器已注册: JPEG, JPEG-LS, RLE");
}

// the file's own window, else its value range, then the drag offsets
static void ChooseWindow(DicomImage &img, int nWidth, int nLevel, int nWidthOffset, int nLevelOffset,
                         double &dCenter, double &dWidth)
{
    if (nWidth == -1 && nLevel == 0) {
        if (img.getWindowCount() > 0)
            img.setWindow(0);
        else
            img.setMinMaxWindow(0);
        if (!img.getWindow(dCenter, dWidth)) {
            dCenter = 0;
            dWidth = 0;
        }
    } else {
        dCenter = nLevel;
        dWidth = nWidth;
    }
    dCenter += nLevelOffset;
    dWidth += nWidthOffset;
    if (dWidth < 1)
        dWidth = 1;
    img.setWindow(dCenter, dWidth);
}

static void FillPatInfo(JNIEnv *env, jobject info, DcmDataset *ds)
{
    struct { const char *field; DcmTagKey key; } aryText[] = {
        {"m_strPatName", DCM_PatientName}, {"m_strPatID", DCM_PatientID},
        {"m_strStudyDate", DCM_StudyDate}, {"m_strModality", DCM_Modality},
        {"m_strSeriesNO", DCM_SeriesNumber}, {"m_strImageNO", DCM_InstanceNumber},
        {"m_strSlicePosition", DCM_SliceLocation}};
    for (size_t i = 0; i < sizeof(aryText) / sizeof(aryText[0]); i++) {
        std::string v;
        bool bHas = GetText(ds, aryText[i].key, v);
        SetStrField(env, info, aryText[i].field, bHas ? v.c_str() : NULL);
    }
    Float64 dRow = 0, dCol = 0;
    if (ds->findAndGetFloat64(DCM_PixelSpacing, dRow, 0).bad() || ds->findAndGetFloat64(DCM_PixelSpacing, dCol, 1).bad()) {
        dRow = dCol = 0;
        if (ds->findAndGetFloat64(DCM_ImagerPixelSpacing, dRow, 0).bad() || ds->findAndGetFloat64(DCM_ImagerPixelSpacing, dCol, 1).bad())
            dRow = dCol = 0;
    }
    SetDoubleField(env, info, "m_dSpacingX", dCol);
    SetDoubleField(env, info, "m_dSpacingY", dRow);
    Uint16 nRows = 0, nCols = 0;
    ds->findAndGetUint16(DCM_Rows, nRows);
    ds->findAndGetUint16(DCM_Columns, nCols);
    SetIntField(env, info, "m_nRows", nRows);
    SetIntField(env, info, "m_nColumns", nCols);
}

static int GetIntField(JNIEnv *env, jobject obj, const char *name, int def)
{
    jclass cls = env->GetObjectClass(obj);
    jfieldID fid = env->GetFieldID(cls, name, "I");
    env->DeleteLocalRef(cls);
    if (fid == NULL) {
        env->ExceptionClear();
        return def;
    }
    return env->GetIntField(obj, fid);
}

// copies the first frame's modality values (monochrome images only)
template <class T> static void CopyPix(const void *data, unsigned long n)
{
    const T *p = (const T *)data;
    g_aryPix.resize(n);
    for (unsigned long i = 0; i < n; i++)
        g_aryPix[i] = (double)p[i];
}

static void KeepPixels(DicomImage &img)
{
    g_aryPix.clear();
    const DiPixel *pix = img.getInterData();
    if (pix == NULL || !img.isMonochrome() || pix->getData() == NULL)
        return;
    unsigned long n = img.getWidth() * img.getHeight();
    if (n > pix->getCount())
        n = pix->getCount();
    switch (pix->getRepresentation()) {
    case EPR_Uint8: CopyPix<Uint8>(pix->getData(), n); break;
    case EPR_Sint8: CopyPix<Sint8>(pix->getData(), n); break;
    case EPR_Uint16: CopyPix<Uint16>(pix->getData(), n); break;
    case EPR_Sint16: CopyPix<Sint16>(pix->getData(), n); break;
    case EPR_Uint32: CopyPix<Uint32>(pix->getData(), n); break;
    case EPR_Sint32: CopyPix<Sint32>(pix->getData(), n); break;
    }
}

static bool WriteJpeg(DicomImage &img, const std::string &path, unsigned long frame)
{
    DiJPEGPlugin plugin;
    plugin.setQuality(90);
    plugin.setSampling(ESS_444);
    return img.writePluginFormat(&plugin, path.c_str(), frame) != 0;
}

JNIFUNC(jstring, Open)(JNIEnv *env, jobject, jstring jName, jstring jJpg, jobject info)
{
    std::string strName = JStr(env, jName), strJpg = JStr(env, jJpg);
    std::lock_guard<std::mutex> lock(g_mtxImage);
    g_aryPix.clear();
    g_nFrames = 0;

    DcmFileFormat ff;
    OFCondition cond = LoadDicom(ff, strName, false);
    if (cond.bad())
        return NewJStr(env, std::string("打开失败: ") + cond.text());
    DcmDataset *ds = ff.getDataset();
    if (info != NULL)
        FillPatInfo(env, info, ds);
    if (!ds->tagExists(DCM_PixelData))
        return NewJStr(env, "没有图像数据");

    // only the first frame is rendered; the count is the file's
    DicomImage img(&ff, ds->getOriginalXfer(), 0UL, 0UL, 1UL);
    if (img.getStatus() != EIS_Normal)
        return NewJStr(env, std::string("图像无法解码: ") + DicomImage::getString(img.getStatus()));
    g_nFrames = (int)img.getNumberOfFrames();
    KeepPixels(img);

    if (img.isMonochrome()) {
        int nWidth = -1, nLevel = 0, nWidthOffset = 0, nLevelOffset = 0;
        if (info != NULL) {
            nWidth = GetIntField(env, info, "m_nWidth", -1);
            nLevel = GetIntField(env, info, "m_nLevel", 0);
            nWidthOffset = GetIntField(env, info, "m_nWidthOffset", 0);
            nLevelOffset = GetIntField(env, info, "m_nLevelOffset", 0);
        }
        double dCenter, dWidth;
        ChooseWindow(img, nWidth, nLevel, nWidthOffset, nLevelOffset, dCenter, dWidth);
        if (info != NULL) {
            SetIntField(env, info, "m_nCurWidth", (int)lround(dWidth));
            SetIntField(env, info, "m_nCurLevel", (int)lround(dCenter));
        }
    }
    if (!WriteJpeg(img, strJpg, 0))
        return NewJStr(env, "JPEG写入失败: " + strJpg);
    char szMsg[128];
    snprintf(szMsg, sizeof(szMsg), "OK %lux%lu 帧数 %d", img.getWidth(), img.getHeight(), g_nFrames);
    return NewJStr(env, szMsg);
}

JNIFUNC(jint, GetFramesCount)(JNIEnv *, jobject)
{
    std::lock_guard<std::mutex> lock(g_mtxImage);
    return g_nFrames;
}

JNIFUNC(jint, GetPixValue)(JNIEnv *, jobject, jlong pos)
{
    std::lock_guard<std::mutex> lock(g_mtxImage);
    if (pos < 0 || pos >= (jlong)g_aryPix.size())
        return 0;
    return (jint)lround(g_aryPix[pos]);
}

JNIFUNC(jstring, OpenMFrames)(JNIEnv *env, jobject, jstring jName, jstring jDir)
{
    std::string strName = JStr(env, jName), strDir = JStr(env, jDir);
    std::lock_guard<std::mutex> lock(g_mtxImage);
    DcmFileFormat ff;
    OFCondition cond = LoadDicom(ff, strName, false);
    if (cond.bad()) {
        g_nFrames = 0;
        return NewJStr(env, std::string("打开失败: ") + cond.text());
    }
    DcmDataset *ds = ff.getDataset();
    DicomImage img(&ff, ds->getOriginalXfer(), 0UL, 0UL, 0UL);
    if (img.getStatus() != EIS_Normal) {
        g_nFrames = 0;
        return NewJStr(env, std::string("图像无法解码: ") + DicomImage::getString(img.getStatus()));
    }
    if (img.isMonochrome()) {
        double dCenter, dWidth;
        ChooseWindow(img, -1, 0, 0, 0, dCenter, dWidth);
    }
    g_nFrames = (int)img.getFrameCount();
    for (int i = 0; i < g_nFrames; i++) {
        std::string strPath = strDir + "/" + std::to_string(i) + ".jpg";
        if (!WriteJpeg(img, strPath, i))
            return NewJStr(env, "JPEG写入失败: " + strPath);
    }
    return NewJStr(env, "OK 帧数 " + std::to_string(g_nFrames));
}

static void SetDoubleArray(JNIEnv *env, jobject obj, const char *name, const double *v, int n)
{
    jclass cls = env->GetObjectClass(obj);
    jfieldID fid = env->GetFieldID(cls, name, "[D");
    env->DeleteLocalRef(cls);
    if (fid == NULL) {
        env->ExceptionClear();
        return;
    }
    jdoubleArray arr = (jdoubleArray)env->GetObjectField(obj, fid);
    if (arr == NULL || env->GetArrayLength(arr) < n) {
        arr = env->NewDoubleArray(n);
        env->SetObjectField(obj, fid, arr);
    }
    env->SetDoubleArrayRegion(arr, 0, n, v);
    env->DeleteLocalRef(arr);
}

JNIFUNC(jstring, SliceTag)(JNIEnv *env, jobject, jstring jName, jobject slice)
{
    std::string strName = JStr(env, jName);
    if (slice == NULL)
        return NewJStr(env, "参数为空");
    DcmFileFormat ff;
    OFCondition cond = LoadDicom(ff, strName, true);
    if (cond.bad())
        return NewJStr(env, std::string("打开失败: ") + cond.text());
    DcmDataset *ds = ff.getDataset();
    double aryPos[3] = {0, 0, 0}, aryOri[6] = {0, 0, 0, 0, 0, 0};
    bool bPos = true, bOri = true;
    for (int i = 0; i < 3; i++)
        bPos = bPos && ds->findAndGetFloat64(DCM_ImagePositionPatient, aryPos[i], i).good();
    for (int i = 0; i < 6; i++)
        bOri = bOri && ds->findAndGetFloat64(DCM_ImageOrientationPatient, aryOri[i], i).good();
    if (!bPos)
        aryPos[0] = aryPos[1] = aryPos[2] = 0;
    if (!bOri)
        for (int i = 0; i < 6; i++)
            aryOri[i] = 0;
    SetDoubleArray(env, slice, "m_dPosition", aryPos, 3);
    SetDoubleArray(env, slice, "m_dOrientation", aryOri, 6);
    Float64 dRow = 0, dCol = 0;
    if (ds->findAndGetFloat64(DCM_PixelSpacing, dRow, 0).bad() || ds->findAndGetFloat64(DCM_PixelSpacing, dCol, 1).bad())
        dRow = dCol = 0;
    SetDoubleField(env, slice, "m_dSpacingX", dCol);
    SetDoubleField(env, slice, "m_dSpacingY", dRow);
    Uint16 nRows = 0, nCols = 0;
    ds->findAndGetUint16(DCM_Rows, nRows);
    ds->findAndGetUint16(DCM_Columns, nCols);
    SetIntField(env, slice, "m_nRows", nRows);
    SetIntField(env, slice, "m_nColumns", nCols);
    return NewJStr(env, bPos && bOri ? "OK" : "没有定位信息");
}

// The first multiplex group of the Waveform Sequence, one ECGChannel per channel, in mV
JNIFUNC(jobject, GetECGInfo)(JNIEnv *env, jobject, jstring jName)
{
    std::string strName = JStr(env, jName);
    DcmFileFormat ff;
    if (LoadDicom(ff, strName, false).bad())
        return NULL;
    DcmItem *wave = NULL;
    if (ff.getDataset()->findAndGetSequenceItem(DCM_WaveformSequence, wave, 0).bad() || wave == NULL)
        return NULL;
    Uint16 nChannels = 0, nBits = 0;
    Uint32 nSamples = 0;
    Float64 dFreq = 0;
    wave->findAndGetUint16(DCM_NumberOfWaveformChannels, nChannels);
    wave->findAndGetUint32(DCM_NumberOfWaveformSamples, nSamples);
    wave->findAndGetFloat64(DCM_SamplingFrequency, dFreq);
    wave->findAndGetUint16(DCM_WaveformBitsAllocated, nBits);
    OFString strInterp;
    wave->findAndGetOFString(DCM_WaveformSampleInterpretation, strInterp);
    if (nChannels == 0 || nSamples == 0)
        return NULL;

    std::vector<double> aryRaw((size_t)nChannels * nSamples, 0);
    if (nBits == 16) {
        const Uint16 *p = NULL;
        unsigned long n = 0;
        if (wave->findAndGetUint16Array(DCM_WaveformData, p, &n).bad() || p == NULL)
            return NULL;
        for (size_t i = 0; i < aryRaw.size() && i < n; i++)
            aryRaw[i] = (strInterp == "SS") ? (double)(Sint16)p[i] : (double)p[i];
    } else if (nBits == 8) {
        const Uint8 *p = NULL;
        unsigned long n = 0;
        if (wave->findAndGetUint8Array(DCM_WaveformData, p, &n).bad() || p == NULL)
            return NULL;
        for (size_t i = 0; i < aryRaw.size() && i < n; i++)
            aryRaw[i] = (strInterp == "SB") ? (double)(Sint8)p[i] : (double)p[i];
    } else
        return NULL;

    jclass clsList = env->FindClass("java/util/ArrayList");
    jmethodID midInit = env->GetMethodID(clsList, "<init>", "()V");
    jmethodID midAdd = env->GetMethodID(clsList, "add", "(Ljava/lang/Object;)Z");
    jclass clsChan = env->FindClass("com/dalvovik/eradmicroimage/dicomview/ECGChannel");
    if (clsChan == NULL)
        return NULL;
    jmethodID midChan = env->GetMethodID(clsChan, "<init>", "()V");
    jfieldID fidSamples = env->GetFieldID(clsChan, "m_fSamples", "[F");
    jfieldID fidFreq = env->GetFieldID(clsChan, "m_fFrequency", "F");
    jobject list = env->NewObject(clsList, midInit);

    std::vector<jfloat> aryVal(nSamples);
    for (Uint16 c = 0; c < nChannels; c++) {
        DcmItem *def = NULL;
        double dSens = 1, dCorr = 1, dBase = 0, dScale = 1;
        std::string strLabel = "CH" + std::to_string(c + 1);
        if (wave->findAndGetSequenceItem(DCM_ChannelDefinitionSequence, def, c).good() && def != NULL) {
            std::string v;
            DcmItem *src = NULL;
            if (GetText(def, DCM_ChannelLabel, v) && !v.empty())
                strLabel = v;
            else if (def->findAndGetSequenceItem(DCM_ChannelSourceSequence, src, 0).good() && src != NULL
                     && GetText(src, DCM_CodeMeaning, v))
                strLabel = v;
            def->findAndGetFloat64(DCM_ChannelSensitivity, dSens);
            def->findAndGetFloat64(DCM_ChannelSensitivityCorrectionFactor, dCorr);
            def->findAndGetFloat64(DCM_ChannelBaseline, dBase);
            DcmItem *unit = NULL;
            OFString strUnit;
            if (def->findAndGetSequenceItem(DCM_ChannelSensitivityUnitsSequence, unit, 0).good() && unit != NULL
                && unit->findAndGetOFString(DCM_CodeValue, strUnit).good()) {
                if (strUnit == "uV")
                    dScale = 0.001;
                else if (strUnit == "V")
                    dScale = 1000;
            }
        }
        for (Uint32 s = 0; s < nSamples; s++)
            aryVal[s] = (jfloat)((aryRaw[(size_t)s * nChannels + c] * dSens * dCorr + dBase) * dScale);

        jobject chan = env->NewObject(clsChan, midChan);
        SetStrField(env, chan, "m_strLabel", strLabel.c_str());
        jfloatArray arr = env->NewFloatArray(nSamples);
        env->SetFloatArrayRegion(arr, 0, nSamples, aryVal.data());
        env->SetObjectField(chan, fidSamples, arr);
        env->SetFloatField(chan, fidFreq, (jfloat)dFreq);
        env->CallBooleanMethod(list, midAdd, chan);
        env->DeleteLocalRef(arr);
        env->DeleteLocalRef(chan);
    }
    return list;
}

JNIFUNC(void, GetFindPatInfo)(JNIEnv *env, jobject, jstring jName, jobject info)
{
    std::string strName = JStr(env, jName);
    DcmFileFormat ff;
    if (info == NULL || LoadDicom(ff, strName, true).bad())
        return;
    DcmDataset *ds = ff.getDataset();
    struct { const char *field; DcmTagKey key; } aryText[] = {
        {"m_strStudyNO", DCM_AccessionNumber}, {"m_strPatName", DCM_PatientName},
        {"m_strPatID", DCM_PatientID}, {"m_strStudyDate", DCM_StudyDate},
        {"m_strReportsStatus", DCM_SeriesDescription}};
    for (size_t i = 0; i < sizeof(aryText) / sizeof(aryText[0]); i++) {
        std::string v;
        if (GetText(ds, aryText[i].key, v))
            SetStrField(env, info, aryText[i].field, v.c_str());
    }
}
