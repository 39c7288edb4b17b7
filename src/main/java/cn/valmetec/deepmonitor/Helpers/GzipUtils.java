/*
 * Turns Base64 text that holds gzip data back into a string; null or empty input comes back
 * unchanged.
 */
package cn.valmetec.deepmonitor.Helpers;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

public class GzipUtils {
	public static String decompress(final String base64Str) throws IOException {
		if (null != base64Str && base64Str.length() != 0) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();

			byte[] data = Base64.decode(base64Str, Base64.DEFAULT);

			ByteArrayInputStream bin = new ByteArrayInputStream(data);
			// The stream reads the gzip header here, so data that is not gzip fails with an
			// IOException at once.
			GZIPInputStream gin = new GZIPInputStream(bin);
			byte[] buf = new byte[256];
			int num;

			try {
				while ((num = gin.read(buf)) >= 0) {
					out.write(buf, 0, num);
				}
			} finally {
				gin.close();
			}

			// The bytes become text in the platform default charset.
			return out.toString();
		} else {
			return base64Str;
		}
	}
}
