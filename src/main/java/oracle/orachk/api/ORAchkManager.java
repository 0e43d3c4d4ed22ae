/*
 * Serves ORAchk REST actions by reading and writing key/value entries. The entries live in a JSON
 * daemon store file under the ORDS directory or, when no such file exists, in a secret-store
 * wallet driven through a separate Java process. runCommand picks a branch by category and action
 * and writes JSON-like or HTML fragments to the response. Each branch looks up the store again
 * with getDaemonStoreName, then calls either the wallet or the daemon-store helper. Wallet helpers
 * call setjavaenv to fill the static jar and java paths before createWalletcmd builds the
 * arguments that execcmd runs, while daemon-store helpers are synchronized and rewrite the whole
 * JSON file.
 */
package oracle.orachk.api;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.tfa.rest.util.Properties;

public class ORAchkManager{
        /**
         * Base directory for the daemon store, wallet jars, jhome.dat and collection archives; it
         * is read from Properties once, when the class loads.
         */
        private static String installdir = Properties.ordsDirectory;
        private static String WALLET_LOC = installdir+"/wallet_jars";
        /**
         * Holds a daemon store path or the literal "INVALID"; it is static and shared by all
         * requests, so every branch reassigns it with getDaemonStoreName just before using it.
         */
        private static String ORDS_DAEMON_STORE;
        /**
         * These jar and java paths stay null until setjavaenv runs, and createWalletcmd depends on
         * them being set.
         */
        private static String PKI_JAR;
        private static String OSDT_CORE_JAR;
        private static String OSDT_CERT_JAR;
        private static String OJMISC_JAR;
        private static String OWM_JAR;
        private static String JAVA_EXE;

        /**
         * Writes one reply per call. Any exception that reaches the outer catch, such as substring
         * on an empty action or a missing jhome.dat, yields the plain text "Failed to run orachk
         * command".
         */
        public static void runCommand(String id, String action, String category, HttpServletRequest request, HttpServletResponse response){
                response.setContentType("text/html");
                try{ PrintWriter out = response.getWriter();
                        if (category.equals("daemon")){
                                String jobresult = null;
                                String jobresultjson = "";

                                if (action.equals("invalid")){
                                        jobresultjson = "[{\"Status\":\"Command submitted is Invalid\"}]";
                                }
                                else{

                                        int cnt = 0;
                                        String[] keys;
                                        ORDS_DAEMON_STORE = getDaemonStoreName();
                                        // The == test matches because getDaemonStoreName returns
                                        // the same "INVALID" literal; any real path sends the call
                                        // to the JSON store instead.
                                        if (ORDS_DAEMON_STORE == "INVALID"){
                                                keys = getWalletKeyList();
                                        }
                                        else{
                                                keys = getDaemonStoreKeyList(ORDS_DAEMON_STORE);
                                        }

                                        String jobstatus = "";
                                        // Counts jobs that are still active: only keys containing
                                        // STATUS_ID_ are read, and a value containing RUNNING or
                                        // SUBMITTED counts once, so header or blank lines from the
                                        // wallet list fail the key test and are ignored.
                                        for (String key : keys){
                                                if (key.contains("STATUS_ID_")){
                                                        ORDS_DAEMON_STORE = getDaemonStoreName();
                                                        if (ORDS_DAEMON_STORE == "INVALID"){
                                                                jobstatus = getWallet(key);
                                                        }
                                                        else{
                                                                jobstatus = getDaemonStoreKey(key, ORDS_DAEMON_STORE);
                                                        }

                                                        if (jobstatus.contains("RUNNING") || jobstatus.contains("SUBMITTED")) {
                                                                cnt++;
                                                        }
                                                }

                                        }
                                        // Five active jobs block a new submission, so cnt 5 is
                                        // rejected and cnt 4 is accepted.
                                        if (cnt >= 5){
                                                jobresultjson = "[{\"Status\":\"Max client Job submissions reached. Please wait for the running client jobs to complete.\"}]";
                                        }
                                        else{
                                                String AUTORUN_ID;
                                                // One random string ties the AUTORUN_ID and
                                                // STATUS_ID entries together and is returned to the
                                                // client as the job ID for later status queries.
                                                String saltstr = getSaltString();
                                                jobstatus = "SUBMITTED";
                                                AUTORUN_ID = "AUTORUN_ID_"+saltstr;
                                                String STATUS_ID = "STATUS_ID_"+saltstr;
                                                String schedule = gettime();
                                                String command = action;
                                                // A trailing "=" is dropped, so action "x=" is
                                                // stored as command "x"; an empty action throws here
                                                // and ends in the outer catch.
                                                if (action.substring(action.length()-1).equals("=")){
                                                        command = action.substring(0, action.length()-1);
                                                }
                                                // The stored value has the form "<salt>:<schedule>
                                                // <command>:::", where the schedule from gettime
                                                // lists minute, hour, day, month and weekday for one
                                                // minute ahead.
                                                String autorunjobvalue = saltstr+":"+schedule+" "+command+":::";
                                                try{
                                                        ORDS_DAEMON_STORE = getDaemonStoreName();
                                                        if (ORDS_DAEMON_STORE == "INVALID"){
                                                                // The AUTORUN entry is written before the status
                                                                // entry, and jobresult keeps the result of the
                                                                // status write, which is the one tested for
                                                                // "Failed".
                                                                jobresult = setWallet(AUTORUN_ID, autorunjobvalue);
                                                                jobresult = setWallet(STATUS_ID, jobstatus);
                                                        }
                                                        else{
                                                                jobresult = setDaemonStoreKey(AUTORUN_ID, autorunjobvalue, ORDS_DAEMON_STORE);
                                                                jobresult = setDaemonStoreKey(STATUS_ID, jobstatus, ORDS_DAEMON_STORE);
                                                        }


                                                        if (jobresult.contains("Failed")){
                                                                jobresultjson = jobresult;
                                                        }
                                                        else{
                                                                // The ID goes out unescaped because getSaltString
                                                                // uses only A-Z and 0-9.
                                                                jobresultjson = "[{\"ID\":\""+saltstr+"\",\"Status\":\""+jobstatus+"\"}]";
                                                        }

                                                }
                                                catch(Exception e){

                                                        jobresultjson = "[{\"Status\":\"Job could not be submitted\"}]";
                                                }

                                        }
                                }
                                out.println(jobresultjson);
                                out.flush();
                        }
                        else if (category.equals("wallet")) {
                                if (action.equals("status")) {
                                        String status;
                                        String statusstr = "";
                                        ORDS_DAEMON_STORE = getDaemonStoreName();
                                        if (ORDS_DAEMON_STORE == "INVALID"){
                                                status = getWallet("STATUS_ID_"+id);
                                        }
                                        else{
                                                status = getDaemonStoreKey("STATUS_ID_"+id, ORDS_DAEMON_STORE);
                                        }

                                        // Both the ID and the stored value are escaped before they
                                        // go into the message; the message is replaced when the
                                        // lookup reply contains "No entry found".
                                        statusstr = "[{\"Msg\":\"Status of "+escapeHtml(id)+" is "+escapeHtml(status)+"\"}]";
			                if (status.contains("No entry found")) {
				                statusstr = "[{\"Status\":\"Either the ID entered is invalid or the wallet/daemon_store has been purged.\"}]";
                                        }
                                        out.println(statusstr);
                                        out.flush();
                                } else if (action.equals("version")) {
                                        String version;
                                        ORDS_DAEMON_STORE = getDaemonStoreName();
                                        if (ORDS_DAEMON_STORE == "INVALID"){
                                                version = getWallet("VERSION");
                                        }
                                        else{
                                                version = getDaemonStoreKey("VERSION", ORDS_DAEMON_STORE);
                                        }
                                        out.println("{\"VERSION\":\""+escapeHtml(version)+"\"}");
                                        out.flush();
                                } else if (action.equals("gettfaupload")) {
                                        // Extract TFA Details
                                        List<String> tfakeylist = new ArrayList<>(5);
                                        String tfadetails = "";
                                        String tmpjval = "";

                                        // "all" expands to the three TFA upload keys; any other id
                                        // is read as a comma-separated key list, so
                                        // "RAT_TFA_URL,RAT_TFA_USER" reads two keys.
                                        if (id.equals("all")){
                                                tfakeylist.add("RAT_TFA_URL");
                                                tfakeylist.add("RAT_TFA_USER");
                                                tfakeylist.add("RAT_TFA_PASSWORD");
                                        }
                                        else{
                                                String[] tmplist = id.split(",");
                                                for (String item : tmplist) {
                                                        tfakeylist.add(item);
                                                }
                                        }

                                        for (String wkey : tfakeylist) {
                                                ORDS_DAEMON_STORE = getDaemonStoreName();
                                                if (ORDS_DAEMON_STORE == "INVALID"){
                                                        tmpjval = getWallet(wkey);
                                                }
                                                else{
                                                        tmpjval = getDaemonStoreKey(wkey, ORDS_DAEMON_STORE);
                                                }
                                                // Each key is reported on its own line: a missing
                                                // key is noted and the loop goes on, while a "Failed
                                                // to run" reply prints one failure message and stops
                                                // the loop.
                                                if (tmpjval.contains("No entry found")) {
                                                        out.println(escapeHtml(wkey)+" is not set in the wallet <BR>");
                                                        out.flush();
                                                } else if (tmpjval.contains("Failed to run")) {
                                                        tfadetails = "[{\"Status\":\"Failed to run the command. Please check if the scheduler is running and is started with -ords option.\"}]";
                                                        out.println(tfadetails);
                                                        out.flush();
                                                        break;
                                                } else {
                                                        // The password value is masked even when it is asked
                                                        // for through the comma list, because the check is
                                                        // on the key name.
                                                        if (wkey.equals("RAT_TFA_PASSWORD")) {
                                                                out.println(escapeHtml(wkey)+" = ********<BR>");
                                                        } else {
                                                                out.println(escapeHtml(wkey)+" = "+escapeHtml(tmpjval)+"<BR>");
                                                        }
                                                        out.flush();
                                                }
                                        }
                                }
                } else if (action.equals("download")) {
                        String res;
                        String tmpres;
                        ORDS_DAEMON_STORE = getDaemonStoreName();
                        if (ORDS_DAEMON_STORE == "INVALID"){
                                // The COLLECTION_ID_ entry holds the file path of the collection
                                // for that ID.
                                tmpres = getWallet("COLLECTION_ID_"+id);
                        }
                        else{
                                tmpres = getDaemonStoreKey("COLLECTION_ID_"+id, ORDS_DAEMON_STORE);
                        }

                        if (tmpres.contains("No entry found")) {
                                res = "[{\"Status\":\"Either the ID entered is invalid or the wallet has been purged.\"}]";
                                out.println(res);
                                out.flush();
                        } else {
                                String fn;
                                fn = tmpres.trim();
                                // A path without "html" is taken as a zip base name and gets
                                // ".zip", so "/dir/coll" becomes "/dir/coll.zip"; HTML paths are
                                // sent as stored.
                                if (!fn.contains("html")){
                                        fn = fn+".zip";
                                }
                                // sendFile's "notfound" and "Failed" results are turned into
                                // status messages; any other result adds nothing further to the
                                // reply.
                                res = ORAchkDownloadManager.sendFile(fn, response);
                                if (res.equals("notfound")) {
                                        res = "[{\"Status\":\"The collection corresponding to the ID entered has been purged\"}]";
                                        out.println(res);
                                        out.flush();
                                }
                                if (res.equals("Failed")) {
                                        res = "[{\"Status\":\"Some error occurred while downloading.\"}]";
                                        out.println(res);
                                        out.flush();
                                }
                        }
                } else if (action.equals("getinfo")) {
                                String tmpres;
                                String res;
                                ORDS_DAEMON_STORE = getDaemonStoreName();
                                if (ORDS_DAEMON_STORE == "INVALID"){
                                        tmpres = getWallet("COLLECTION_ID_"+id);
                                }
                                else{
                                        tmpres = getDaemonStoreKey("COLLECTION_ID_"+id, ORDS_DAEMON_STORE);
                                }

                                if (tmpres.contains("No entry found")) {
                                        res = "[{\"Status\":\"Either the ID entered is invalid or the wallet has been purged.\"}]";
                                        out.println(res);
                                        out.flush();
                                } else {
                                        String fn;
                                        String strCurrentLine = "";
                                        fn = tmpres.trim();
                                        res = "";
                                        // The stored path is read line by line and joined with
                                        // <BR>, so a file with lines "a" and "b" gives
                                        // "a<BR>b<BR>"; output from a checktfaupload file is then
                                        // wrapped in a Msg JSON array.
                                        try (BufferedReader br = new BufferedReader(new FileReader(fn))) {
                                                while ((strCurrentLine = br.readLine()) != null) {
                                                        res = res + strCurrentLine + "<BR>";
                                                }
                                                if (fn.toLowerCase().contains("checktfaupload")) {
                                                        res = "[{\"Msg\":\""+res+"\"}]";
                                                }
                                        } catch (Exception e) {
                                                res = "[{\"Status\":\"Some error occurred while reading info\"}]";
                                        }
                                        out.println(res);
                                        out.flush();
                                }
                        } else if (action.equals("listcollections")) {
                                // Any regular file in installdir whose name contains "zip"
                                // anywhere counts as a collection; cnt only records that at least
                                // one was found.
                                File folder = new File(installdir);
                                File[] files = folder.listFiles();
                                int cnt = 0;
                                String resCol = "List of collections:<BR>";
                                for (int j = 0; j < files.length; j++) {
                                                if (files[j].isFile() && files[j].getName().contains("zip")){
                                                        resCol+=installdir+"/"+files[j].getName()+"<BR>";
                                                        cnt=1;
                                                }
                                }
                                if (cnt==0){
                                        resCol = "[{\"Msg\":\"There are no collections under ORDS directory.\"}]";
                                }
                                out.println(resCol);
                                out.flush();
                        } else if (action.equals("checktfafaileduploads")) {
                                File folder = new File(installdir);
                                File[] files = folder.listFiles();
                                int resCnt = 0;
                                String resCol = "List of Failed collections:<BR>";
                                String collectionpath = "";
                                // readzip tests each archive: one that returns 1 is listed and
                                // counted, and one that throws while being read is left out
                                // without a message.
                                for (int j = 0; j < files.length; j++) {
                                                if (files[j].isFile() && files[j].getName().contains("zip")){
                                                        collectionpath=installdir+"/"+files[j].getName();
						        try {
						        int uploadsetupstatus = readzip(collectionpath);
                                                if (uploadsetupstatus == 1) {
                                                        resCnt = resCnt + uploadsetupstatus;
                                                        resCol+=installdir+"/"+files[j].getName()+"<BR>";
                                                }
                                                } catch (Exception e) {
                                                }

                                                }
                                }
                                if (resCnt==0){
                                        resCol = "[{\"Msg\":\"There are no Failed collections under ORDS directory.\"}]";
                                }
                                out.println(resCol);
                                out.flush();
                        }
                } catch(Exception e) {
                        try {
                                PrintWriter out = response.getWriter();
			        out.println("Failed to run orachk command\n");
			        out.flush();
                        } catch(Exception ex) {
                        }

                }
        }
        /**
         * Replaces the five HTML-significant characters with entities, so a<"b> becomes
         * a&lt;&quot;b&gt;; null is returned as null.
         */
        private static String escapeHtml(String s) {
                if (s == null) {
                        return null;
                }
                StringBuilder sb = new StringBuilder(s.length());
                for (char c : s.toCharArray()) {
                        switch (c) {
                                case '&': sb.append("&amp;"); break;
                                case '<': sb.append("&lt;"); break;
                                case '>': sb.append("&gt;"); break;
                                case '"': sb.append("&quot;"); break;
                                case '\'': sb.append("&#39;"); break;
                                default: sb.append(c);
                        }
                }
                return sb.toString();
        }

        /**
         * Returns 1 as soon as one entry has TFA_UPLOAD_SETUP 1 and TFA_UPLOAD_STATUS 0, and 0
         * after all entries. Both flags reset to "0" for each entry, so they must both appear in
         * the same entry.
         */
        public static int readzip(String zipfile) throws IOException {
                try (ZipFile zf = new ZipFile(zipfile)) {
                for(Enumeration<? extends ZipEntry> e = zf.entries(); e.hasMoreElements(); ) {
                        String uploadsetup = "0";
                        String uploadstatus = "0";
                        ZipEntry ze = e.nextElement();
                        InputStream in = zf.getInputStream(ze);
                        try {
                                BufferedReader br = new BufferedReader(new InputStreamReader(in));
                                String line;
                                while ((line = br.readLine()) != null){
                                        if (line.contains("TFA_UPLOAD_SETUP")){
                                                // The flag is the third space-separated word, so
                                                // "set TFA_UPLOAD_SETUP 1" yields "1"; a matching
                                                // line with fewer than three words throws
                                                // ArrayIndexOutOfBoundsException, which this catch
                                                // does not handle.
                                                uploadsetup = line.split(" ")[2];
                                        }
                                        if (line.contains("TFA_UPLOAD_STATUS")){
                                                uploadstatus = line.split(" ")[2];
                                        }
                                }
                                if (uploadsetup.equals("1") && uploadstatus.equals("0") ){
                                        return 1;
                                }

                        } catch (IOException er) {
                                // A read error in one entry is printed, and the scan moves on to
                                // the next entry.
                                System.err.println("Error: " + er);
                        }


                }
                }
                return 0;
        }
        /**
         * Extracts every entry into destination. mkdir creates only the last path level, so the
         * parent of destination must exist, and the folders of a file entry must come earlier in
         * the archive as directory entries.
         */
        public static void unzip(String zipfile, String destination) throws IOException {

            File destPath = new File(destination);
            if (!destPath.exists()){
            destPath.mkdir();
            }
            // The trailing separator keeps a sibling such as "dest2" from passing the prefix check
            // meant for "dest".
            String destCanonical = destPath.getCanonicalPath() + File.separator;

            ZipInputStream in = new ZipInputStream(new FileInputStream(zipfile));
            ZipEntry ze = in.getNextEntry();
            while (ze != null){
            // The path is built from the raw entry name and then compared in canonical form, so a
            // name whose ".." parts resolve outside the destination is caught.
            String filePath = destination+File.separator+ze.getName();

            // entries that would end up outside the destination are skipped
            if (!new File(filePath).getCanonicalPath().startsWith(destCanonical)) {
            in.closeEntry();
            ze = in.getNextEntry();
            continue;
            }

            if (!ze.isDirectory()) {
                extractFile(in, filePath);
            } else {
            File dir = new File(filePath);
            dir.mkdir();
            }
            in.closeEntry();
            ze = in.getNextEntry();
            }
            in.close();

        }

        /**
         * Copies the current entry to filePath in 4096-byte chunks. read returns -1 at the end of
         * that entry, not of the whole archive, so the stream stays in place for the caller's
         * closeEntry and getNextEntry.
         */
        public static void extractFile(ZipInputStream in, String filePath) throws IOException
        {
        int BUFFER_SIZE = 4096;
        BufferedOutputStream bout = new BufferedOutputStream(new FileOutputStream(filePath));

        byte[] bytes = new byte[BUFFER_SIZE];
        int read = 0;
        while ((read = in.read(bytes)) != -1){
        bout.write(bytes, 0, read);
        }
        bout.close();

        }

        /**
         * Builds an 18-character ID from uppercase letters and digits: nextFloat, which is in
         * [0,1), scaled by 36 picks the index, so 0.5 gives 18, which is 'S'.
         */
        public static String getSaltString() {
                String SALTCHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
                StringBuilder salt = new StringBuilder();
                SecureRandom rnd = new SecureRandom();
                while (salt.length() < 18) { // length of the random string.
                        int index = (int) (rnd.nextFloat() * SALTCHARS.length());
                        salt.append(SALTCHARS.charAt(index));
                }
                return salt.toString();
        }

        /**
         * Parses the whole file on every lookup and returns the field's text; a missing field
         * gives empty text from path().asText(), and when the empty check matches, the "No entry
         * found" reply that callers search for is returned.
         */
        public static synchronized String getDaemonStoreKey(String keyname, String filepath) throws IOException{
                byte[] contents = Files.readAllBytes(Paths.get(filepath));
                JsonNode jsonNode = new ObjectMapper().readTree(contents);
                String jsonvalue = jsonNode.path(keyname).asText();
                if (jsonvalue=="")
                {
                        jsonvalue = "[{\"No entry found for the alias: "+keyname+"\"}]";
                }

                return jsonvalue;

        }

        /**
         * Views one entry with the secret-store tool. Output of the form "KEY = value" is cut
         * after the first "=", keeping " value" with its leading space; any other output, failures
         * included, is wrapped as [{"..."}] so callers can still search it with contains.
         */
        public static String getWallet(String keyname) throws IOException{
                setjavaenv();
                String jsonvalue = "";
                if(new File(WALLET_LOC).exists()){
                        String[] command = createWalletcmd(keyname, "");
                        jsonvalue = execcmd(command);
                } else{
                        jsonvalue = "Failed to run command <BR>";
                }

                if (jsonvalue.contains("="))
                {
                        jsonvalue = jsonvalue.split("=", 2)[1];
                } else {
                    jsonvalue = "[{\""+jsonvalue+"\"}]";
                }
                return jsonvalue;
        }

        /**
         * Reads the whole file, rewrites it with one key changed, and is serialized with the other
         * synchronized store methods. A root that is not a JSON object makes the cast throw; that,
         * like any read or write error, returns the failure message runCommand tests for "Failed".
         */
        public static synchronized String setDaemonStoreKey(String keyname, String keyvalue, String filepath) throws IOException{
                try{
                byte[] contents = Files.readAllBytes(Paths.get(filepath));
                ObjectMapper objectMapper = new ObjectMapper();

                JsonNode jsonNodeRoot = objectMapper.readTree(contents);

                ((ObjectNode) jsonNodeRoot).put(keyname, keyvalue);

                objectMapper.writeValue(new File(filepath), jsonNodeRoot);
                return "[{\"Status\":\"success.\"}]";
                }
                catch(Exception e){
                        return "[{\"Status\":\"Failed to run the command. Please check if the scheduler is running and is started with -ords option.\"}]";
                }

        }

        /**
         * Stores keyvalue under keyname with the tool's -createEntry form and wraps the tool
         * output in a Status message; a missing wallet directory yields the scheduler failure
         * message instead.
         */
        public static String setWallet(String keyname, String keyvalue) throws IOException{
                setjavaenv();
                String jsonvalue = "";
                if(new File(WALLET_LOC).exists()){
                        String[] command = createWalletcmd(keyname, keyvalue);
                        jsonvalue = execcmd(command);
                        jsonvalue = "[{\"Status\":\""+jsonvalue+"\"}]";
                } else{
                        jsonvalue = "[{\"Status\":\"Failed to run the command. Please check if the scheduler is running and is started with -ords option.\"}]";
                }

                return jsonvalue ;
        }

        /**
         * Makes two passes over fieldNames: the first counts keys to size the array, and the
         * second fills it in the file's field order.
         */
        public static synchronized String[] getDaemonStoreKeyList(String filepath) throws IOException{
                byte[] contents = Files.readAllBytes(Paths.get(filepath));
                JsonNode jsonNodeRoot = new ObjectMapper().readTree(contents);
                Iterator<String> fieldNames = jsonNodeRoot.fieldNames();
                int cnt = 0;
                while (fieldNames.hasNext()) {
                        cnt++;
                        fieldNames.next();
                }
                String keylist[] = new String[cnt];
                fieldNames = jsonNodeRoot.fieldNames();
                int i = 0;
                while (fieldNames.hasNext()) {
                        keylist[i] = fieldNames.next();
                        i++;
                }
                return keylist;

        }

        /**
         * Lists wallet entries with "-list" and splits the output into lines; because execcmd puts
         * a newline before each line, the first element is empty. A missing wallet directory gives
         * an empty array, so runCommand counts no active jobs.
         */
        public static String[] getWalletKeyList() throws IOException{
                setjavaenv();
                String keylist[]=null;
                String keyname = "-list";
                String keyvalue = "";
                String jsonvalue = "";
                if(new File(WALLET_LOC).exists()){

                        String cmd[] = createWalletcmd(keyname, keyvalue);
                        jsonvalue = execcmd(cmd);
                        keylist = jsonvalue.split("\\r?\\n");

                } else {
                        keylist = new String[0];
                }
                return keylist;

        }

        /**
         * The arguments are returned as an array and run without a shell, so a value with spaces
         * stays one argument: "-list" gives "-list -nologo", an empty value gives "-viewEntry
         * key", and anything else gives "-createEntry key value".
         */
        public static String[] createWalletcmd(String keyname, String keyvalue) throws IOException {
                    List<String> commandList = new ArrayList<>();
                    commandList.add(JAVA_EXE);
                    commandList.add("-cp");
                    commandList.add(PKI_JAR + ":" + OSDT_CORE_JAR + ":" + OSDT_CERT_JAR);
                    commandList.add("oracle.security.pki.OracleSecretStoreTextUI");
                    commandList.add("-wrl");
                    commandList.add(WALLET_LOC);

                    if (keyname.equals("-list")) {
                        commandList.add(keyname);
                        commandList.add("-nologo");
                        return commandList.toArray(new String[commandList.size()]);
                    }
                    if (keyvalue.equals("")){
                                commandList.add("-viewEntry");
                        } else{
                                commandList.add("-createEntry");
                        }
                    commandList.add(keyname);
                    if (!keyvalue.equals("")){
                                commandList.add(keyvalue);
                        }
                    commandList.add("-nologo");

                    return commandList.toArray(new String[commandList.size()]);
        }

        /**
         * Collects standard output only, with "\n" before each line, and then waits for the exit;
         * exit codes 0 and 1 keep the output, while higher codes replace it with "Failed with Exit
         * Code : N". The output is read before waitFor, so a process with much output cannot stall
         * on a full pipe.
         */
        public static String execcmd(String[] command) throws IOException{
                String jsonvalue = "";
                Process process = Runtime.getRuntime().exec(command);
                if (process != null){
                        try {
                                try (BufferedReader output = new BufferedReader(
                                new InputStreamReader(process.getInputStream()))) {

                                        String log;
                                        while ((log = output.readLine()) != null) {
                                                jsonvalue += "\n"+ log;
                                        }
                                        int exitCode = process.waitFor();
                                        if (exitCode > 1){
                                                jsonvalue = "Failed with Exit Code : " + exitCode;

                                        }
                                }
                        } catch (Exception e) {
                                jsonvalue = "Failed to run command ";
                        }
                } else{
                        jsonvalue = "Failed to run command ";
                }
                return jsonvalue;
        }

        /**
         * Takes the last line of jhome.dat as the Java home, so "/opt/jdk" gives JAVA_EXE
         * "/opt/jdk/bin/java" and an empty file gives "/bin/java"; a missing file throws and ends
         * the wallet call.
         */
        public static String setjavaenv() throws IOException{
                String jhome_dat=installdir+"/lib/jhome.dat";
                String JHOME="";
                try (BufferedReader brjfile = new BufferedReader(new FileReader(jhome_dat))) {
                        String jhomecurrentLine;
                        while ((jhomecurrentLine = brjfile.readLine()) != null) {
                            JHOME = jhomecurrentLine;
                        }
                }
                PKI_JAR = installdir+"/wallet_jars/oraclepki.jar";
                OSDT_CORE_JAR = installdir+"/wallet_jars/osdt_core.jar";
                OSDT_CERT_JAR = installdir+"/wallet_jars/osdt_cert.jar";
                OJMISC_JAR = installdir+"/wallet_jars/ojmisc.jar";
                OWM_JAR = installdir+"/wallet_jars/owm-3_0.jar";
                JAVA_EXE = JHOME+ "/bin/java";
                return "";
        }

        /**
         * Builds the schedule for one minute from now in the order minute, hour, day of month,
         * month and weekday. MONTH is zero-based, so 1 is added, and adding the minute through
         * Calendar rolls over the hour, day and month at their limits.
         */
        public static String gettime() {
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.MINUTE, 1);
                int month = calendar.get(Calendar.MONTH)+1;

                int date = calendar.get(Calendar.DATE);
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);
                String dayOfWeek = new SimpleDateFormat("EEE", Locale.ENGLISH).format(calendar.getTime()).toUpperCase();
                return minute + " " + hour + " " + date + " " + month + " " + dayOfWeek;
        }

        /**
         * Returns the first file in installdir ending with ".daemon.store", or "INVALID" when
         * there is none; listFiles gives no ordering guarantee, so with several stores the choice
         * is not fixed.
         */
        public static String getDaemonStoreName() throws IOException {
                File[] matchingFiles = new File(installdir).listFiles(new FilenameFilter() {
                    public boolean accept(File dir, String name) {
                        return name.endsWith(".daemon.store");
                    }
                });
                if (matchingFiles.length == 0){
                        return "INVALID";
                }
                return matchingFiles[0].toString();
        }

}
