// Stand-in for the secret-store wallet tool that the scheduler's wallet is run through (outside code, the
// maker's, not fetched). It takes only what ORAchkManager passes: -wrl <folder> with -list, -viewEntry <alias>
// or -createEntry <alias> <value>, and -nologo, and keeps the entries in <folder>/secretstore.properties.
package oracle.security.pki;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.util.Properties;

public class OracleSecretStoreTextUI {

	public static void main(String[] args) throws IOException {
		File store = null;
		String command = null;
		String alias = null;
		String value = null;
		for (int i = 0; i < args.length; i++) {
			switch (args[i]) {
				case "-wrl": store = new File(args[++i], "secretstore.properties"); break;
				case "-list": command = args[i]; break;
				case "-viewEntry": command = args[i]; alias = args[++i]; break;
				case "-createEntry": command = args[i]; alias = args[++i]; value = args[++i]; break;
				case "-nologo": break;
				default: command = null; i = args.length;
			}
		}
		if (store == null || command == null) {
			System.err.println("usage: -wrl <folder> (-list | -viewEntry <alias> | -createEntry <alias> <value>) [-nologo]");
			System.exit(2);
		}

		// Entries live in a plain-text properties file here, unlike the real tool, which keeps
		// them inside the wallet's ewallet.p12 and cwallet.sso files.
		Properties entries = new Properties();
		if (store.isFile()) {
			try (Reader in = Files.newBufferedReader(store.toPath())) {
				entries.load(in);
			}
		}
		if (command.equals("-list")) {
			for (String name : entries.stringPropertyNames()) {
				System.out.println(name);
			}
		} else if (command.equals("-viewEntry")) {
			if (!entries.containsKey(alias)) {
				System.out.println("No entry found for the alias: " + alias);
				System.exit(1);
			}
			System.out.println(alias + "=" + entries.getProperty(alias));
		} else {
			entries.setProperty(alias, value);
			try (Writer out = Files.newBufferedWriter(store.toPath())) {
				entries.store(out, null);
			}
		}
	}
}
