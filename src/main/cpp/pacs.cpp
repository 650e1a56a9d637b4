// libeRadMicroImage: the PACS calls of dicomview.DicomFile on DCMTK's network classes
// (DcmSCU for C-ECHO, C-FIND and C-MOVE; a DcmSCP for the C-STORE listener).
#include "jnihelp.h"
#include "dcmtk/dcmnet/scu.h"
#include "dcmtk/dcmnet/scp.h"
#include "dcmtk/ofstd/ofstd.h"
#include "dcmtk/oflog/oflog.h"
#include <cstdio>
#include <unistd.h>
#include <mutex>
#include <thread>
#include <utility>
#include <vector>

#define JNIFUNC(ret, name) extern "C" JNIEXPORT ret JNICALL Java_com_dalvovik_eradmicroimage_dicomview_DicomFile_##name

static std::mutex g_mtxNet;
static std::string g_strDirMove;        // received studies: <dir>/<PatientID>_<AccessionNumber>/<SeriesInstanceUID>/
static std::string g_strDirFind;        // C-FIND answers, one file each
static bool g_bPatientRoot = false;     // query model: patient root or study root

typedef std::vector<std::pair<DcmTagKey, std::string> > KeyList;

// DCMTK's network classes log every message at INFO: warnings and errors only
static struct QuietLog {
    QuietLog() { OFLog::configure(OFLogger::WARN_LOG_LEVEL); }
} g_quietLog;

static std::string GetDir(const std::string &s)
{
    std::lock_guard<std::mutex> lock(g_mtxNet);
    return s;
}

JNIFUNC(jstring, SetOutputDirMove)(JNIEnv *env, jobject, jstring jDir)
{
    std::lock_guard<std::mutex> lock(g_mtxNet);
    g_strDirMove = JStr(env, jDir);
    return NewJStr(env, g_strDirMove);
}

JNIFUNC(jstring, SetOutputDirFind)(JNIEnv *env, jobject, jstring jDir)
{
    std::lock_guard<std::mutex> lock(g_mtxNet);
    g_strDirFind = JStr(env, jDir);
    return NewJStr(env, g_strDirFind);
}

JNIFUNC(void, SetQMPatientRoot)(JNIEnv *, jobject)
{
    std::lock_guard<std::mutex> lock(g_mtxNet);
    g_bPatientRoot = true;
}

JNIFUNC(void, SetQMStudyRoot)(JNIEnv *, jobject)
{
    std::lock_guard<std::mutex> lock(g_mtxNet);
    g_bPatientRoot = false;
}

// In a date range "from-to" (or a single date), a bound that is not a date, such as the dialog's
// hint "YYYYMMDD", is left open; with both open, any date matches.
static std::string OpenDateBounds(const std::string &s)
{
    size_t dash = s.find('-');
    std::string bound[2] = {s.substr(0, dash), dash == std::string::npos ? std::string() : s.substr(dash + 1)};
    for (int i = 0; i < 2; i++)
        if (bound[i].size() != 8 || bound[i].find_first_not_of("0123456789") != std::string::npos)
            bound[i].clear();
    if (dash == std::string::npos || (bound[0].empty() && bound[1].empty()))
        return bound[0];
    return bound[0] + "-" + bound[1];
}

// "gggg,eeee=value" or "gggg,eeee" (asks for the value); null keys are skipped
static void AddKey(JNIEnv *env, jstring jKey, KeyList &keys)
{
    if (jKey == NULL)
        return;
    std::string s = JStr(env, jKey);
    unsigned int g = 0, e = 0;
    if (sscanf(s.c_str(), "%x,%x", &g, &e) != 2)
        return;
    size_t eq = s.find('=');
    std::string value = eq == std::string::npos ? std::string() : s.substr(eq + 1);
    if (DcmTagKey((Uint16)g, (Uint16)e) == DCM_StudyDate)
        value = OpenDateBounds(value);
    keys.push_back(std::make_pair(DcmTagKey((Uint16)g, (Uint16)e), value));
}

static void SetupSCU(DcmSCU &scu, const std::string &strPeer, const std::string &strPeerAE, int nPort, const std::string &strOurAE)
{
    scu.setAETitle(strOurAE.c_str());
    scu.setPeerHostName(strPeer.c_str());
    scu.setPeerPort((Uint16)nPort);
    scu.setPeerAETitle(strPeerAE.c_str());
    scu.setConnectionTimeout(5);
    scu.setACSETimeout(10);
    scu.setDIMSEBlockingMode(DIMSE_NONBLOCKING);
    scu.setDIMSETimeout(60);
}

static OFList<OFString> PlainXfers()
{
    OFList<OFString> xfers;
    xfers.push_back(UID_LittleEndianExplicitTransferSyntax);
    xfers.push_back(UID_BigEndianExplicitTransferSyntax);
    xfers.push_back(UID_LittleEndianImplicitTransferSyntax);
    return xfers;
}

static OFCondition Connect(DcmSCU &scu, const char *sopClass, T_ASC_PresentationContextID &presID)
{
    scu.addPresentationContext(sopClass, PlainXfers());
    OFCondition cond = scu.initNetwork();
    if (cond.good())
        cond = scu.negotiateAssociation();
    if (cond.bad())
        return cond;
    presID = scu.findAnyPresentationContextID(sopClass, "");
    if (presID == 0) {
        scu.abortAssociation();
        return makeOFCondition(0, 1, OF_error, "对方不支持该服务");
    }
    return EC_Normal;
}

JNIFUNC(jstring, EchoNetwork)(JNIEnv *env, jobject, jstring jPeer, jstring jPeerAE, jint nPort, jstring jOurAE)
{
    DcmSCU scu;
    SetupSCU(scu, JStr(env, jPeer), JStr(env, jPeerAE), nPort, JStr(env, jOurAE));
    T_ASC_PresentationContextID presID = 0;
    OFCondition cond = Connect(scu, UID_VerificationSOPClass, presID);
    if (cond.good()) {
        cond = scu.sendECHORequest(presID);
        scu.releaseAssociation();
    }
    if (cond.bad())
        return NewJStr(env, std::string("Echo失败: ") + cond.text());
    return NewJStr(env, "Echo成功");
}

// C-FIND at study level with the given keys; the answers' datasets (owned by the caller) in answers
static OFCondition FindStudies(const std::string &strPeer, const std::string &strPeerAE, int nPort,
                               const std::string &strOurAE, bool bPatientRoot, const KeyList &keys,
                               std::vector<DcmDataset *> &answers)
{
    DcmDataset query;
    query.putAndInsertString(DCM_QueryRetrieveLevel, "STUDY");
    const DcmTagKey aryReturn[] = {DCM_PatientName, DCM_PatientID, DCM_StudyDate, DCM_AccessionNumber, DCM_StudyInstanceUID};
    for (size_t i = 0; i < sizeof(aryReturn) / sizeof(aryReturn[0]); i++)
        query.putAndInsertString(aryReturn[i], "");
    for (size_t i = 0; i < keys.size(); i++)
        query.putAndInsertString(DcmTag(keys[i].first), keys[i].second.c_str());
    query.putAndInsertString(DCM_SpecificCharacterSet, "ISO_IR 192");   // the Java side's text is UTF-8

    const char *sopClass = bPatientRoot ? UID_FINDPatientRootQueryRetrieveInformationModel
                                        : UID_FINDStudyRootQueryRetrieveInformationModel;
    DcmSCU scu;
    SetupSCU(scu, strPeer, strPeerAE, nPort, strOurAE);
    T_ASC_PresentationContextID presID = 0;
    OFCondition cond = Connect(scu, sopClass, presID);
    if (cond.bad())
        return cond;
    OFList<QRResponse *> responses;
    cond = scu.sendFINDRequest(presID, &query, &responses);
    scu.releaseAssociation();
    Uint16 nFinal = 0;
    for (OFListIterator(QRResponse *) it = responses.begin(); it != responses.end(); ++it) {
        if ((*it)->m_dataset != NULL && DICOM_PENDING_STATUS((*it)->m_status)) {
            answers.push_back((*it)->m_dataset);
            (*it)->m_dataset = NULL;
        } else
            nFinal = (*it)->m_status;
        delete *it;
    }
    if (cond.good() && nFinal != STATUS_Success)
        cond = makeOFCondition(0, 2, OF_error, DU_cfindStatusString(nFinal));
    return cond;
}

JNIFUNC(jboolean, FindSCUService)(JNIEnv *env, jobject, jstring jPeer, jstring jPeerAE, jint nPort, jstring jOurAE,
                                  jstring jKey1, jstring jKey2, jstring jKey3, jstring jKey4, jstring jKey5)
{
    KeyList keys;
    AddKey(env, jKey1, keys);
    AddKey(env, jKey2, keys);
    AddKey(env, jKey3, keys);
    AddKey(env, jKey4, keys);
    AddKey(env, jKey5, keys);
    bool bPatientRoot;
    std::string strDir;
    {
        std::lock_guard<std::mutex> lock(g_mtxNet);
        bPatientRoot = g_bPatientRoot;
        strDir = g_strDirFind;
    }
    std::vector<DcmDataset *> answers;
    OFCondition cond = FindStudies(JStr(env, jPeer), JStr(env, jPeerAE), nPort, JStr(env, jOurAE), bPatientRoot, keys, answers);
    for (size_t i = 0; i < answers.size(); i++) {
        char szName[32];
        snprintf(szName, sizeof(szName), "/rsp%04u.dcm", (unsigned)i + 1);
        if (cond.good())
            answers[i]->saveFile((strDir + szName).c_str(), EXS_LittleEndianExplicit);
        delete answers[i];
    }
    if (cond.bad())
        fprintf(stderr, "eRadMicroImage: C-FIND failed: %s\n", cond.text());
    return cond.good() ? JNI_TRUE : JNI_FALSE;
}

// ---- C-STORE listener ----

static std::string SafeName(std::string s)
{
    for (size_t i = 0; i < s.size(); i++)
        if (s[i] == '/' || s[i] == '\\' || s[i] == ':' || (unsigned char)s[i] < 0x20)
            s[i] = '_';
    return s;
}

class StoreSCP : public DcmSCP
{
public:
    volatile bool m_bStop;
    int m_nReceived;
    std::thread m_thread;
    StoreSCP() : m_bStop(false), m_nReceived(0) {}

protected:
    virtual OFCondition handleIncomingCommand(T_DIMSE_Message *incomingMsg, const DcmPresentationContextInfo &presInfo)
    {
        if (incomingMsg->CommandField != DIMSE_C_STORE_RQ)
            return DcmSCP::handleIncomingCommand(incomingMsg, presInfo);
        T_DIMSE_C_StoreRQ &req = incomingMsg->msg.CStoreRQ;
        DcmDataset *ds = NULL;
        OFCondition cond = receiveSTORERequest(req, presInfo.presentationContextID, ds);
        if (cond.bad()) {
            delete ds;
            return cond;
        }
        Uint16 nStatus = Save(ds) ? STATUS_Success : STATUS_STORE_Refused_OutOfResources;
        delete ds;
        return sendSTOREResponse(presInfo.presentationContextID, req, nStatus);
    }
    virtual OFBool stopAfterConnectionTimeout() { return m_bStop; }
    virtual OFBool stopAfterCurrentAssociation() { return m_bStop; }

    // <dir>/<PatientID>_<AccessionNumber>/<SeriesInstanceUID>/<10000+InstanceNumber>_<SOPInstanceUID>.DCM
    bool Save(DcmDataset *ds)
    {
        OFString strPatID, strAcc, strSeries, strSop;
        Sint32 nNumber = 0;
        ds->findAndGetOFString(DCM_PatientID, strPatID);
        ds->findAndGetOFString(DCM_AccessionNumber, strAcc);
        ds->findAndGetOFString(DCM_SeriesInstanceUID, strSeries);
        ds->findAndGetOFString(DCM_SOPInstanceUID, strSop);
        ds->findAndGetSint32(DCM_InstanceNumber, nNumber);
        std::string strBase = GetDir(g_strDirMove);
        if (!strBase.empty() && strBase[strBase.size() - 1] != '/')
            strBase += "/";
        std::string strDir = strBase + SafeName(strPatID.c_str()) + "_" + SafeName(strAcc.c_str()) + "/" + SafeName(strSeries.c_str());
        if (OFStandard::createDirectory(strDir.c_str(), "/").bad() && !OFStandard::dirExists(strDir.c_str()))
            return false;
        std::string strFile = strDir + "/" + std::to_string(10000 + nNumber) + "_" + SafeName(strSop.c_str()) + ".DCM";
        E_TransferSyntax xfer = ds->getOriginalXfer();
        if (xfer == EXS_Unknown)
            xfer = EXS_LittleEndianExplicit;
        // written beside the study folders, then moved in: a folder being read never holds half a file
        std::string strPart = strBase + "." + SafeName(strSop.c_str()) + ".part";
        DcmFileFormat ff(ds);
        if (ff.saveFile(strPart.c_str(), xfer).bad() || rename(strPart.c_str(), strFile.c_str()) != 0) {
            unlink(strPart.c_str());
            return false;
        }
        m_nReceived++;
        return true;
    }
};

static StoreSCP *StartStore(const std::string &strAE, int nPort, OFCondition &cond)
{
    StoreSCP *scp = new StoreSCP();
    scp->setAETitle(strAE.c_str());
    scp->setPort((Uint16)nPort);
    scp->setConnectionBlockingMode(DUL_NOBLOCK);
    scp->setConnectionTimeout(1);
    scp->setHostLookupEnabled(OFFalse);
    OFList<OFString> xfers = PlainXfers();
    xfers.push_back(UID_JPEGProcess1TransferSyntax);
    xfers.push_back(UID_JPEGProcess14SV1TransferSyntax);
    xfers.push_back(UID_JPEGLSLosslessTransferSyntax);
    xfers.push_back(UID_RLELosslessTransferSyntax);
    scp->addPresentationContext(UID_VerificationSOPClass, PlainXfers());
    // an association holds at most 128 presentation contexts: the image classes and the ECG waveforms
    for (int i = 0; i < numberOfDcmImageSOPClassUIDs; i++)
        scp->addPresentationContext(dcmImageSOPClassUIDs[i], xfers);
    scp->addPresentationContext(UID_TwelveLeadECGWaveformStorage, xfers);
    scp->addPresentationContext(UID_GeneralECGWaveformStorage, xfers);
    scp->addPresentationContext(UID_AmbulatoryECGWaveformStorage, xfers);
    cond = scp->openListenPort();
    if (cond.bad()) {
        delete scp;
        return NULL;
    }
    scp->m_thread = std::thread([scp]() { scp->acceptAssociations(); });
    return scp;
}

static void StopStore(StoreSCP *scp)
{
    if (scp == NULL)
        return;
    scp->m_bStop = true;
    if (scp->m_thread.joinable())
        scp->m_thread.join();
    delete scp;
}

static std::mutex g_mtxStore;
static StoreSCP *g_pStore = NULL;
static int g_nStorePort = 0;

JNIFUNC(jstring, StoreSCPService)(JNIEnv *env, jobject, jstring jAE, jint nPort)
{
    std::lock_guard<std::mutex> lock(g_mtxStore);
    StopStore(g_pStore);
    g_pStore = NULL;
    OFCondition cond;
    g_pStore = StartStore(JStr(env, jAE), nPort, cond);
    if (g_pStore == NULL)
        return NewJStr(env, std::string("监听失败: ") + cond.text());
    g_nStorePort = nPort;
    return NewJStr(env, "监听已打开，端口 " + std::to_string(nPort));
}

JNIFUNC(jstring, CloseStoreSCP)(JNIEnv *env, jobject)
{
    std::lock_guard<std::mutex> lock(g_mtxStore);
    if (g_pStore == NULL)
        return NewJStr(env, "监听未打开");
    int nReceived = g_pStore->m_nReceived;
    StopStore(g_pStore);
    g_pStore = NULL;
    return NewJStr(env, "监听已关闭，收到 " + std::to_string(nReceived) + " 个文件");
}

// C-FIND for the matching studies, then a C-MOVE of each to our AE, received on our port
JNIFUNC(jstring, MoveSCUService)(JNIEnv *env, jobject, jstring jPeer, jstring jPeerAE, jint nPort, jstring jOurAE,
                                 jint nOurPort, jstring jKey1, jstring jKey2, jstring jKey3, jstring jKey4)
{
    std::string strPeer = JStr(env, jPeer), strPeerAE = JStr(env, jPeerAE), strOurAE = JStr(env, jOurAE);
    KeyList keys;
    AddKey(env, jKey1, keys);
    AddKey(env, jKey2, keys);
    AddKey(env, jKey3, keys);
    AddKey(env, jKey4, keys);
    bool bPatientRoot;
    {
        std::lock_guard<std::mutex> lock(g_mtxNet);
        bPatientRoot = g_bPatientRoot;
    }
    std::vector<DcmDataset *> answers;
    OFCondition cond = FindStudies(strPeer, strPeerAE, nPort, strOurAE, bPatientRoot, keys, answers);
    std::vector<std::pair<std::string, std::string> > studies;   // study UID, patient ID
    for (size_t i = 0; i < answers.size(); i++) {
        OFString strUID, strPatID;
        if (answers[i]->findAndGetOFString(DCM_StudyInstanceUID, strUID).good() && !strUID.empty()) {
            answers[i]->findAndGetOFString(DCM_PatientID, strPatID);
            studies.push_back(std::make_pair(std::string(strUID.c_str()), std::string(strPatID.c_str())));
        }
        delete answers[i];
    }
    if (cond.bad())
        return NewJStr(env, std::string("C-Move失败: ") + cond.text());
    if (studies.empty())
        return NewJStr(env, "C-Move: 没有符合条件的检查");

    // the listener opened by StoreSCPService on this port receives; otherwise one for this move
    StoreSCP *pTmp = NULL;
    {
        std::lock_guard<std::mutex> lock(g_mtxStore);
        if (g_pStore == NULL || g_nStorePort != nOurPort) {
            pTmp = StartStore(strOurAE, nOurPort, cond);
            if (pTmp == NULL)
                return NewJStr(env, std::string("C-Move失败，端口无法监听: ") + cond.text());
        }
    }
    const char *sopClass = bPatientRoot ? UID_MOVEPatientRootQueryRetrieveInformationModel
                                        : UID_MOVEStudyRootQueryRetrieveInformationModel;
    DcmSCU scu;
    SetupSCU(scu, strPeer, strPeerAE, nPort, strOurAE);
    T_ASC_PresentationContextID presID = 0;
    cond = Connect(scu, sopClass, presID);
    int nCompleted = 0, nFailed = 0;
    for (size_t i = 0; cond.good() && i < studies.size(); i++) {
        DcmDataset query;
        query.putAndInsertString(DCM_QueryRetrieveLevel, "STUDY");
        query.putAndInsertString(DCM_StudyInstanceUID, studies[i].first.c_str());
        if (bPatientRoot)
            query.putAndInsertString(DCM_PatientID, studies[i].second.c_str());
        OFList<RetrieveResponse *> responses;
        cond = scu.sendMOVERequest(presID, strOurAE.c_str(), &query, &responses);
        if (!responses.empty()) {
            RetrieveResponse *last = responses.back();
            nCompleted += last->m_numberOfCompletedSubops;
            nFailed += last->m_numberOfFailedSubops;
            if (cond.good() && last->m_status != STATUS_Success && !DICOM_WARNING_STATUS(last->m_status))
                cond = makeOFCondition(0, 3, OF_error, DU_cmoveStatusString(last->m_status));
        }
        for (OFListIterator(RetrieveResponse *) it = responses.begin(); it != responses.end(); ++it)
            delete *it;
    }
    if (presID != 0)
        scu.releaseAssociation();
    StopStore(pTmp);
    if (cond.bad())
        return NewJStr(env, std::string("C-Move失败: ") + cond.text());
    return NewJStr(env, "C-Move完成: 检查 " + std::to_string(studies.size()) + " 个，图像 " + std::to_string(nCompleted)
                        + " 张，失败 " + std::to_string(nFailed) + " 张");
}
