// Stand-in for the old Decoder.BASE64Decoder library class (not to be had here): decodeBuffer
// hands on to java.util.Base64, failing with an IOException on text that is no Base64.
package Decoder;

import java.io.IOException;
import java.util.Base64;

public class BASE64Decoder {
	public byte[] decodeBuffer(String s) throws IOException {
		try {
			return Base64.getMimeDecoder().decode(s);
		} catch (IllegalArgumentException e) {
			throw new IOException(e);
		}
	}
}
