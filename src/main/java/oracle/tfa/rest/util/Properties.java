/*
 * Reads the shared folder once from system property ords.directory; null if unset.
 */
package oracle.tfa.rest.util;

public class Properties {

	// the shared folder of the scheduler's key store, the wallet and the collections
	public static final String ordsDirectory = System.getProperty("ords.directory");
}
