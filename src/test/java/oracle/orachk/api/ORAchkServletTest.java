/*
 * Tests the servlet end to end over HTTP. One Jetty example host runs on a free port for the whole
 * class, and each test starts from an emptied folder. A test writes the daemon store as JSON,
 * sends requests and compares the trimmed replies exactly. Host, client and mapper are shared
 * statics, so isolation between tests rests on emptyFolder alone.
 */
package oracle.orachk.api;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import oracle.orachk.example.ExampleHost;
import oracle.tfa.rest.util.Properties;

// Each job through the example host over HTTP, against the shared folder that surefire names, whose store
// the tests write as the scheduler would.
class ORAchkServletTest {

	/**
	 * When ords.directory is unset, Properties.ordsDirectory is null and Paths.get throws, so the
	 * class fails to initialise and no test runs.
	 */
	static final Path DIR = Paths.get(Properties.ordsDirectory);
	static final Path STORE = DIR.resolve("orachk.daemon.store");
	static final ObjectMapper JSON = new ObjectMapper();
	static final HttpClient CLIENT = HttpClient.newHttpClient();
	static Server host;
	static String base;

	@BeforeAll
	static void startHost() throws Exception {
		// Port 0 binds a free port; base reads the port actually bound back from the started
		// server and ends in a slash, so call paths take none.
		host = ExampleHost.start(0);
		base = "http://127.0.0.1:" + host.getURI().getPort() + "/ords/tfactl/orachk/";
	}

	@AfterAll
	static void stopHost() throws Exception {
		host.stop();
	}

	@BeforeEach
	void emptyFolder() throws IOException {
		if (Files.exists(DIR)) {
			try (Stream<Path> paths = Files.walk(DIR)) {
				// The walk includes DIR itself, so DIR is removed and then recreated below.
				// Reverse order deletes children before their parents, so each directory is empty
				// by then. File.delete returns false rather than throwing, so a failed delete goes
				// unnoticed.
				paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
		Files.createDirectories(DIR);
	}

	static void store(String... keysAndValues) throws IOException {
		// LinkedHashMap keeps argument order, e.g. store("A","1","B","2") writes
		// {"A":"1","B":"2"}; no arguments write {}, an existing but empty store; an odd count
		// throws on the missing value.
		Map<String, String> keys = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			keys.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		JSON.writeValue(STORE.toFile(), keys);
	}

	static HttpResponse<String> call(String path, String body) throws Exception {
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base + path));
		// A null body leaves the builder's default GET; any body, even an empty string, makes it a
		// POST.
		if (body != null) {
			request.POST(HttpRequest.BodyPublishers.ofString(body));
		}
		return CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString());
	}

	static String get(String path) throws Exception {
		return call(path, null).body().trim();
	}

	static String submittedId(String reply) throws IOException {
		// The reply must be a JSON array whose first element holds Status and ID; any other shape
		// fails here.
		JsonNode job = JSON.readTree(reply).get(0);
		assertEquals("SUBMITTED", job.get("Status").asText());
		return job.get("ID").asText();
	}

	static Path zip(String name, String... entriesAndTexts) throws IOException {
		Path zip = DIR.resolve(name);
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip.toFile()))) {
			for (int i = 0; i < entriesAndTexts.length; i += 2) {
				out.putNextEntry(new ZipEntry(entriesAndTexts[i]));
				out.write(entriesAndTexts[i + 1].getBytes());
			}
		}
		return zip;
	}

	// the jobs

	@Test
	void versionComesFromTheStore() throws Exception {
		store("VERSION", "21.4.0_20231019");
		assertEquals("{\"VERSION\":\"21.4.0_20231019\"}", get("version"));
	}

	@Test
	void submitWritesTheJobIntoTheStore() throws Exception {
		store("VERSION", "21.4.0");
		String id = submittedId(get("profile/dba"));
		JsonNode stored = JSON.readTree(STORE.toFile());
		assertEquals("SUBMITTED", stored.get("STATUS_ID_" + id).asText());
		// The regex expects the ID, a colon, four numbers and three capital letters separated by
		// spaces, then the command and three colons.
		assertTrue(stored.get("AUTORUN_ID_" + id).asText().matches(id + ":\\d+ \\d+ \\d+ \\d+ [A-Z]{3} -profile dba:::"));
		assertEquals("21.4.0", stored.get("VERSION").asText());
	}

	@Test
	void statusOfAJob() throws Exception {
		store("STATUS_ID_ABC123", "COMPLETED");
		assertEquals("[{\"Msg\":\"Status of ABC123 is COMPLETED\"}]", get("status/ABC123"));
	}

	@Test
	void uploadSettingsWithThePasswordMasked() throws Exception {
		store("RAT_TFA_URL", "https://tfa.example/upload", "RAT_TFA_USER", "scott", "RAT_TFA_PASSWORD", "tiger");
		String all = get("gettfaupload");
		// Entries are joined with <BR> and a newline, and the five-letter password comes back as
		// eight asterisks.
		assertEquals("RAT_TFA_URL = https://tfa.example/upload<BR>\nRAT_TFA_USER = scott<BR>\nRAT_TFA_PASSWORD = ********<BR>", all);
		assertFalse(all.contains("tiger"));
		// Names after the slash are comma-separated; one absent from the store gets a "not set"
		// line with a space before its <BR>.
		assertEquals("RAT_TFA_USER = scott<BR>\nRAT_TFA_PROXY is not set in the wallet <BR>", get("gettfaupload/RAT_TFA_USER,RAT_TFA_PROXY"));
	}

	@Test
	void downloadSendsTheCollectionUnchanged() throws Exception {
		byte[] bytes = new byte[3000];
		// A fixed seed gives the same 3000 bytes on every run, so any changed byte fails the array
		// comparison.
		new Random(7).nextBytes(bytes);
		Files.write(DIR.resolve("orachk_host1_20261215.zip"), bytes);
		// The store holds the path without .zip, yet the bytes and header name served are those of
		// the .zip file beside it.
		store("COLLECTION_ID_C1", DIR.resolve("orachk_host1_20261215").toString());
		HttpResponse<byte[]> reply = CLIENT.send(HttpRequest.newBuilder(URI.create(base + "download/C1")).build(),
				HttpResponse.BodyHandlers.ofByteArray());
		assertArrayEquals(bytes, reply.body());
		assertEquals("attachment; filename=\"orachk_host1_20261215.zip\"", reply.headers().firstValue("Content-Disposition").get());
	}

	@Test
	void getinfoJoinsTheLines() throws Exception {
		Files.write(DIR.resolve("report.txt"), "first\nsecond\n".getBytes());
		Files.write(DIR.resolve("orachk_checktfaupload.out"), "TFA upload is set\n".getBytes());
		store("COLLECTION_ID_I1", DIR.resolve("report.txt").toString(),
				"COLLECTION_ID_I2", DIR.resolve("orachk_checktfaupload.out").toString());
		assertEquals("first<BR>second<BR>", get("getinfo/I1"));
		// The file named orachk_checktfaupload.out comes back wrapped in a Msg JSON array, while
		// report.txt comes back bare; both have their lines joined with <BR>.
		assertEquals("[{\"Msg\":\"TFA upload is set<BR>\"}]", get("getinfo/I2"));
	}

	@Test
	void listcollections() throws Exception {
		// The store file sits in the same folder but never appears in the listing, only the zip
		// does.
		store();
		assertEquals("[{\"Msg\":\"There are no collections under ORDS directory.\"}]", get("listcollections"));
		zip("orachk_host1.zip", "a.txt", "a");
		assertEquals("List of collections:<BR>" + DIR + "/orachk_host1.zip<BR>", get("listcollections"));
	}

	@Test
	void failedUploadsListOnlyZipsWithAFailedUpload() throws Exception {
		store();
		zip("uploaded.zip", "upload.out", "TFA_UPLOAD_SETUP = 1\nTFA_UPLOAD_STATUS = 1\n");
		assertEquals("[{\"Msg\":\"There are no Failed collections under ORDS directory.\"}]", get("checktfafaileduploads"));
		// uploaded.zip stays in the folder, so the second reply shows that TFA_UPLOAD_STATUS 1
		// keeps a zip out while 0 lists it.
		zip("failed.zip", "upload.out", "TFA_UPLOAD_SETUP = 1\nTFA_UPLOAD_STATUS = 0\n");
		assertEquals("List of Failed collections:<BR>" + DIR + "/failed.zip<BR>", get("checktfafaileduploads"));
	}

	@Test
	void anyOtherPathIsInvalid() throws Exception {
		assertEquals("[{\"Status\":\"Command submitted is Invalid\"}]", get("restart"));
	}

	@Test
	void unzipSkipsEntriesOutsideTheDestination() throws Exception {
		Path zip = zip("c.zip", "inside.txt", "kept", "../outside.txt", "escaped");
		// From DIR/out, ../outside.txt resolves to DIR/outside.txt, so the check is that unzip
		// drops that entry while still extracting inside.txt.
		ORAchkManager.unzip(zip.toString(), DIR.resolve("out").toString());
		assertEquals("kept", Files.readString(DIR.resolve("out/inside.txt")));
		assertFalse(Files.exists(DIR.resolve("outside.txt")));
	}

	// the rules the jobs rest on

	@ParameterizedTest
	@CsvSource(delimiter = '|', value = {
			"check/CHK1,CHK2|-check CHK1,CHK2",
			"excludecheck/CHK3|-excludecheck CHK3",
			"repaircheck/CHK4|-repaircheck CHK4",
			"showrepair/CHK5|-showrepair CHK5 -json",
			"checktfaupload|-checktfaupload -json",
			"unsettfaupload/U1|-unsettfaupload U1",
			"uploadtfafailed/U2|-uploadtfafailed U2",
			"clusternodes/node1:x!node2:y|' node1 x node2 y'",
			"start_client|-profile sysadmin -tag nightly"})
	void eachSubmitRouteStoresItsCommand(String path, String command) throws Exception {
		// Each row pairs a path with the command the store must hold. '|' is the delimiter because
		// commands contain commas. The clusternodes command is quoted so its leading space
		// survives JUnit's trimming of unquoted values.
		store();
		// Every route gets the same POST body; only start_client's command is built from it,
		// taking the keys and values in order.
		String id = submittedId(call(path, "{\"-profile\":\"sysadmin\",\"-tag\":\"nightly\"}").body());
		String autorun = JSON.readTree(STORE.toFile()).get("AUTORUN_ID_" + id).asText();
		assertTrue(autorun.matches(id + ":\\d+ \\d+ \\d+ \\d+ [A-Z]{3} " + Pattern.quote(command) + ":::"), autorun);
	}

	@Test
	void submissionsAreRefusedOnceFiveJobsAreActive() throws Exception {
		// Four jobs are RUNNING or SUBMITTED and COMPLETED does not count; the first submit makes
		// five active and the second is refused.
		store("STATUS_ID_A", "RUNNING", "STATUS_ID_B", "SUBMITTED", "STATUS_ID_C", "RUNNING", "STATUS_ID_D", "SUBMITTED",
				"STATUS_ID_E", "COMPLETED");
		submittedId(get("check/CHK1"));
		assertEquals("[{\"Status\":\"Max client Job submissions reached. Please wait for the running client jobs to complete.\"}]",
				get("check/CHK1"));
	}

	@Test
	void unknownIdsAndMissingFilesGetTheirReplies() throws Exception {
		store("COLLECTION_ID_GONE", DIR.resolve("gone").toString());
		assertEquals("[{\"Status\":\"Either the ID entered is invalid or the wallet/daemon_store has been purged.\"}]", get("status/NOPE"));
		String invalid = "[{\"Status\":\"Either the ID entered is invalid or the wallet has been purged.\"}]";
		assertEquals(invalid, get("download/NOPE"));
		assertEquals(invalid, get("getinfo/NOPE"));
		// GONE is a known ID whose file does not exist, giving a purge reply for download and a
		// read error for getinfo.
		assertEquals("[{\"Status\":\"The collection corresponding to the ID entered has been purged\"}]", get("download/GONE"));
		assertEquals("[{\"Status\":\"Some error occurred while reading info\"}]", get("getinfo/GONE"));
	}

	@Test
	void aFailureReachesTheCaller() throws Exception {
		store();
		// An empty POST body makes the run fail, and that reply is plain text rather than a JSON
		// array.
		assertEquals("Failed to run orachk command", call("start_client", "").body().trim());
	}

	// the wallet, where the folder holds no daemon store: the tool runs as a separate process
	@Test
	void jobsGoThroughTheWalletWithoutADaemonStore() throws Exception {
		Files.createDirectories(DIR.resolve("lib"));
		// lib/jhome.dat gets a comment line then this JVM's home, and the jar named by system
		// property wallet.jar is copied in as wallet_jars/oraclepki.jar; no store file exists,
		// since emptyFolder removed it.
		Files.write(DIR.resolve("lib/jhome.dat"), ("# java home\n" + System.getProperty("java.home") + "\n").getBytes());
		Files.createDirectories(DIR.resolve("wallet_jars"));
		Files.copy(Paths.get(System.getProperty("wallet.jar")), DIR.resolve("wallet_jars/oraclepki.jar"), StandardCopyOption.REPLACE_EXISTING);
		// VERSION goes into the wallet directly, so the later version reply can only come from
		// there.
		ORAchkManager.setWallet("VERSION", "21.4.0");

		String id = submittedId(get("profile/dba"));
		assertEquals("[{\"Msg\":\"Status of " + id + " is SUBMITTED\"}]", get("status/" + id));
		assertEquals("{\"VERSION\":\"21.4.0\"}", get("version"));
	}
}
