/*
 * Turns the tail of an orachk request path into a command string, a process name ("daemon",
 * "wallet" or "servlet") and an optional parameter, then passes all three with the request and
 * response to ORAchkManager.runCommand. processRequest tests the path case-insensitively in a
 * fixed order, and the first match wins. Anything unmatched becomes "invalid". getJSONData
 * supplies the request body for the start_client route, which flattens a JSON body into a
 * space-separated command that keeps the default "daemon" process.
 */
package oracle.orachk.api;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.URLDecoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ORAchkRequestHandler {

	public static void processRequest(String shortURI, HttpServletRequest request, HttpServletResponse response) {

		String processName = "daemon";
		String param = null;
		// A path like "check/" splits to just ["check"] because split drops trailing empty
		// strings, so it is blanked here and later falls through to "invalid"; this is what lets
		// the slash branches read sAppArray[1] without an index error.
		if (shortURI == null || (shortURI.contains("/") && shortURI.split("/").length < 2)) {
			shortURI = "";
		}

		if (shortURI.equalsIgnoreCase("version")) {
			
			processName = "wallet";
			shortURI = "version";
			
		}else if(shortURI.equalsIgnoreCase("start_client")) {
			
			String clientCommand = "";
			
			try {
				String strJSON = getJSONData(request);
				if(strJSON != null && !strJSON.isEmpty()) {
					strJSON = URLDecoder.decode(strJSON, "UTF-8");
					String[] jsonArray = strJSON.replace("{", "").replace("}", "").replace("[", "").replace("]", "").replace(",", " ").replace(":", " ").split("\"");
					for(String jsonToken: jsonArray) {
						if(!jsonToken.equals(",") && !jsonToken.equals(":")) clientCommand += " "+jsonToken;
					}
					clientCommand = clientCommand.trim().replaceAll(" +", " ");
				}
			}catch (IOException e) {
				// A failed decode leaves an empty command, and so does a null or empty body from
				// getJSONData.
				clientCommand = "";
			}
			
			shortURI = clientCommand;
			
		}else if (shortURI.toLowerCase().contains("repaircheck/")) {
			// "repaircheck/" and "excludecheck/" must be tested before "check/", since both
			// contain "check/" and would otherwise become a plain -check command.
			String checkString;
			String[] sAppArray = shortURI.split("/");
			checkString = sAppArray[1].trim();
			shortURI = "-repaircheck " + checkString;

		}else if (shortURI.toLowerCase().contains("showrepair/")) {
			String checkString;
			String[] sAppArray = shortURI.split("/");
			checkString = sAppArray[1].trim();
			shortURI = "-showrepair " + checkString + " -json" ;
			
		}else if (shortURI.toLowerCase().contains("checktfaupload")) {
			shortURI = "-checktfaupload -json" ;

		}else if (shortURI.toLowerCase().contains("excludecheck/")) {
			String checkString;
			String[] sAppArray = shortURI.split("/");
			checkString = sAppArray[1].trim();
			shortURI = "-excludecheck " + checkString;
			
		}else if (shortURI.toLowerCase().contains("check/")) {
			String checkString;
			String[] sAppArray = shortURI.split("/");
			checkString = sAppArray[1].trim();
			shortURI = "-check " + checkString;

		}else if (shortURI.toLowerCase().contains("unsettfaupload/")) {
			String uploadIDString;
			String[] sAppArray = shortURI.split("/");
			uploadIDString = sAppArray[1].trim();
			shortURI = "-unsettfaupload " + uploadIDString;

		}else if (shortURI.toLowerCase().contains("uploadtfafailed/")) {
			String uploadIDString;
			String[] sAppArray = shortURI.split("/");
			uploadIDString = sAppArray[1].trim();
			shortURI = "-uploadtfafailed " + uploadIDString;

		}else if (shortURI.toLowerCase().contains("profile/")) {
			String checkString;
			String[] sAppArray = shortURI.split("/");
			checkString = sAppArray[1].trim();
			shortURI = "-profile " + checkString;
			
		}else if (shortURI.toLowerCase().contains("clusternodes/")) {
			String hostString;
			String[] sAppArray = shortURI.split("/");
			hostString = sAppArray[1].trim();
			// Entries are separated by "!" and each must be host:value; "n1:1!n2:2" becomes " n1 1
			// n2 2" with a leading space, while any entry lacking a colon stops the loop and makes
			// the whole command "invalid".
			String[] hostArray = hostString.split("!");
			shortURI = "";
			for(String host: hostArray) {
				String[] strArray = host.split(":");
				if (strArray.length < 2) {
					shortURI = "invalid";
					break;
				}
				shortURI += " "+strArray[0] + " " + strArray[1];
			}
			
		}else if (shortURI.toLowerCase().contains("status/")) {
			processName = "wallet";
			String[] sAppArray = shortURI.split("/");
			param = sAppArray[1].trim();
			shortURI = "status";
		}
		// to get all tfa upload historic data
		else if (shortURI.toLowerCase().contains("gettfaupload")) {
			processName = "wallet";
			// With no segment after a slash the parameter stays "all"; "gettfaupload/x" passes x
			// instead.
			param = "all";
			if (shortURI.contains("/")) {
				String[] sAppArray = shortURI.split("/");
				param = sAppArray[1].trim();
			}
			shortURI = "gettfaupload";
		}
		// to download report from orachk
		else if (shortURI.toLowerCase().contains("download/")) {
			processName = "servlet";
			String[] sAppArray = shortURI.split("/");
			param = sAppArray[1].trim();
			shortURI = "download";
		}
		// to get JSON data from orachk JSON
		else if (shortURI.toLowerCase().contains("getinfo/")) {
			processName = "servlet";
			String[] sAppArray = shortURI.split("/");
			param = sAppArray[1].trim();
			shortURI = "getinfo";
		}
		// to get list of collections data
		else if (shortURI.equalsIgnoreCase("listcollections")) {
			processName = "servlet";
			shortURI = "listcollections";
		}
		else if (shortURI.equalsIgnoreCase("checktfafaileduploads")) {
			processName = "servlet";
			shortURI = "checktfafaileduploads";
		}
		else {
			shortURI = "invalid";
		}
		
		ORAchkManager.runCommand(param, shortURI, processName, request, response);
	}
	
	/**
	 * Reads the whole body line by line, rejoining lines with newlines and trimming the ends; it
	 * returns null for an empty body or after printing the message of any exception, so callers
	 * must check for null.
	 */
	public static String getJSONData(HttpServletRequest request) {
		StringBuilder buffer = new StringBuilder();
		String data = null;
		try {
		    try (BufferedReader br = request.getReader()) {
		        String line;
		        while ((line = br.readLine()) != null) {
		            buffer.append(line).append('\n');
		        }
		    }
		} catch (Exception e) { 
			System.out.println(e.getMessage());
			return null;
		}
		
		if(buffer.length() > 0) {
			data = buffer.toString().trim();
		}
		
		return data;
	}

}
