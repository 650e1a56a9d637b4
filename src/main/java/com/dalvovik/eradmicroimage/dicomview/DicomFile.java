/*
 * Declares native methods whose work is done in native libraries loaded by the static block, so
 * the Java side only passes strings, numbers and holder objects such as ImagePatInfo, FindPatInfo
 * and SliceStruct across the boundary. The libraries load once, when the class is first
 * initialized, before any instance exists or any native call is made.
 */
package com.dalvovik.eradmicroimage.dicomview;

import java.util.ArrayList;

public class DicomFile {
	static {
		// Loaded in this order, each name mapping to lib<name>.so; a missing library makes class
		// initialization fail with UnsatisfiedLinkError.
		System.loadLibrary("iconv");
		System.loadLibrary("xml2");
		System.loadLibrary("Dcmtk");
		System.loadLibrary("eRadMicroImage");
	}

	public DicomFile() {
		
	}
	public native String GetTestString();
	public native String SetOutputDirMove(String strDir);
	public native String SetOutputDirFind(String strDir);
	public native boolean FindSCUService(String strOtherIP,
			String strOtherAETitle, int nPort, String strAETitle,
			String strKey1, String strKey2,
			String strKey3, String strKey4, String strKey5);
	public native String  MoveSCUService(String strOtherIP,
			String strOtherAETitle, int nPort, String strAETitle,
			int nPortRead,
			String strKey1,
			String strKey2,
			String strKey3,
			String strKey4);
	
	public native String StoreSCPService(String strAETitle, int nPort);
	public native String CloseStoreSCP();
	public native String EchoNetwork(String strOtherIP, String strOtherAETitle, int nPort, String strAETitle);
	public native void SetQMStudyRoot();
	public native void SetQMPatientRoot();
	public native String RegisterCodecs();
	public native int GetFramesCount();
	public native int GetPixValue(long pos);
	public native String Open(String strName, String strJpgFile,
			ImagePatInfo cPatInfo);
	public native String OpenMFrames(String strName, String strJpgDir);
	public native void GetFindPatInfo(String strName,FindPatInfo cPatInfo);
	public native String SliceTag(String strName,SliceStruct cSlice);
	public native ArrayList<ECGChannel> GetECGInfo(String strName);
	public native String hello(final ImagePatInfo msgFromC);

}
