package qualavo;

/**
 * Checks the version of the running Java.
 */
public class JavaVersionCheck {

	/**
	 * True when the Java specification version ("1.4", "17"...) is at least min.
	 */
	public static boolean checkMin(double min) {
		String v = System.getProperty("java.specification.version");
		// For example "1.8" parses as 1.8, which passes checkMin(1.5).
		return Double.parseDouble(v) >= min;
	}
}
