/*
 * Streams one file from disk to an HTTP response as a download and reports the outcome as a short
 * status string.
 */
package oracle.orachk.api;

import java.io.File;
import java.nio.file.Files;

import javax.servlet.http.HttpServletResponse;

public class ORAchkDownloadManager {

	// sends the file as an attachment: "notfound" when there is no such file, "Failed" when sending fails
	public static String sendFile(String fn, HttpServletResponse response) {
		File file = new File(fn);
		if (!file.isFile()) {
			return "notfound";
		}
		try {
			// reset drops any headers and buffered body set earlier; on an already committed
			// response it throws, which ends in Failed.
			response.reset();
			response.setContentType("application/octet-stream");
			response.setHeader("Content-Disposition", "attachment; filename=\"" + file.getName() + "\"");
			response.setContentLengthLong(file.length());
			Files.copy(file.toPath(), response.getOutputStream());
			response.flushBuffer();
			return "sent";
		} catch (Exception e) {
			return "Failed";
		}
	}
}
