// Shared helpers of libeRadMicroImage: JNI string conversion and the DICOM text readers.
#ifndef ERAD_JNIHELP_H
#define ERAD_JNIHELP_H

#include "dcmtk/config/osconfig.h"
#include "dcmtk/dcmdata/dctk.h"
#include <jni.h>
#include <string>

// jstring -> UTF-8 std::string ("" for null)
std::string JStr(JNIEnv *env, jstring s);
// UTF-8 text -> java.lang.String (NULL for a null pointer); decodes real UTF-8, not JNI's modified form
jstring NewJStr(JNIEnv *env, const char *utf8);
inline jstring NewJStr(JNIEnv *env, const std::string &s) { return NewJStr(env, s.c_str()); }
// Sets a String field of obj; a null value stores null
void SetStrField(JNIEnv *env, jobject obj, const char *name, const char *utf8);
void SetIntField(JNIEnv *env, jobject obj, const char *name, int v);
void SetDoubleField(JNIEnv *env, jobject obj, const char *name, double v);
// Loads a DICOM file (or a plain dataset) and converts its texts to UTF-8
OFCondition LoadDicom(DcmFileFormat &ff, const std::string &file, bool bHeaderOnly);
// The value of a tag as UTF-8 text; false when absent
bool GetText(DcmItem *item, const DcmTagKey &key, std::string &out, bool all = true);

#endif
