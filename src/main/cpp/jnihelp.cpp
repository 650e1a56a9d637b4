// Shared helpers of libeRadMicroImage.
#include "jnihelp.h"
#include <cstring>

std::string JStr(JNIEnv *env, jstring s)
{
    if (s == NULL)
        return std::string();
    // String.getBytes("UTF-8") gives real UTF-8 (GetStringUTFChars gives the modified form)
    jclass cls = env->GetObjectClass(s);
    jmethodID mid = env->GetMethodID(cls, "getBytes", "(Ljava/lang/String;)[B");
    jstring enc = env->NewStringUTF("UTF-8");
    jbyteArray arr = (jbyteArray)env->CallObjectMethod(s, mid, enc);
    env->DeleteLocalRef(enc);
    env->DeleteLocalRef(cls);
    if (arr == NULL) {
        env->ExceptionClear();
        return std::string();
    }
    jsize n = env->GetArrayLength(arr);
    std::string out(n, '\0');
    if (n > 0)
        env->GetByteArrayRegion(arr, 0, n, (jbyte *)&out[0]);
    env->DeleteLocalRef(arr);
    return out;
}

jstring NewJStr(JNIEnv *env, const char *utf8)
{
    if (utf8 == NULL)
        return NULL;
    jsize n = (jsize)strlen(utf8);
    jbyteArray arr = env->NewByteArray(n);
    env->SetByteArrayRegion(arr, 0, n, (const jbyte *)utf8);
    jclass cls = env->FindClass("java/lang/String");
    jmethodID ctor = env->GetMethodID(cls, "<init>", "([BLjava/lang/String;)V");
    jstring enc = env->NewStringUTF("UTF-8");
    jstring s = (jstring)env->NewObject(cls, ctor, arr, enc);
    env->DeleteLocalRef(enc);
    env->DeleteLocalRef(arr);
    env->DeleteLocalRef(cls);
    return s;
}

void SetStrField(JNIEnv *env, jobject obj, const char *name, const char *utf8)
{
    jclass cls = env->GetObjectClass(obj);
    jfieldID fid = env->GetFieldID(cls, name, "Ljava/lang/String;");
    env->DeleteLocalRef(cls);
    if (fid == NULL) {
        env->ExceptionClear();
        return;
    }
    jstring s = NewJStr(env, utf8);
    env->SetObjectField(obj, fid, s);
    if (s != NULL)
        env->DeleteLocalRef(s);
}

void SetIntField(JNIEnv *env, jobject obj, const char *name, int v)
{
    jclass cls = env->GetObjectClass(obj);
    jfieldID fid = env->GetFieldID(cls, name, "I");
    env->DeleteLocalRef(cls);
    if (fid == NULL) {
        env->ExceptionClear();
        return;
    }
    env->SetIntField(obj, fid, v);
}

void SetDoubleField(JNIEnv *env, jobject obj, const char *name, double v)
{
    jclass cls = env->GetObjectClass(obj);
    jfieldID fid = env->GetFieldID(cls, name, "D");
    env->DeleteLocalRef(cls);
    if (fid == NULL) {
        env->ExceptionClear();
        return;
    }
    env->SetDoubleField(obj, fid, v);
}

OFCondition LoadDicom(DcmFileFormat &ff, const std::string &file, bool bHeaderOnly)
{
    // large values (pixel data) stay on disk until used
    OFCondition cond = ff.loadFile(file.c_str(), EXS_Unknown, EGL_noChange,
                                   bHeaderOnly ? 1024 : DCM_MaxReadLength, ERM_autoDetect);
    if (cond.bad())
        return cond;
    OFString charset;
    DcmDataset *ds = ff.getDataset();
    if (ds->findAndGetOFStringArray(DCM_SpecificCharacterSet, charset).good() && !charset.empty()
        && charset != "ISO_IR 192" && charset != "ISO_IR 6")
        ds->convertToUTF8();   // Chinese names (GB18030, GBK) shown as UTF-8; a failure keeps the bytes
    return cond;
}

bool GetText(DcmItem *item, const DcmTagKey &key, std::string &out, bool all)
{
    OFString v;
    OFCondition cond = all ? item->findAndGetOFStringArray(key, v) : item->findAndGetOFString(key, v);
    if (cond.bad())
        return false;
    out = v.c_str();
    return true;
}
