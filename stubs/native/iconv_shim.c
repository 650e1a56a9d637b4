/* Shim for libiconv.so, which the Android app bundled and DicomFile loads by name.
 * On Linux glibc holds iconv (iconv_open, iconv, iconv_close): this library adds nothing. */
#include <iconv.h>
