/* Shim for libDcmtk.so, the DCMTK build the Android app bundled and DicomFile loads by name.
 * It only links Debian's DCMTK libraries (see CMakeLists.txt), so loading it loads them;
 * libeRadMicroImage links the same libraries itself. */
