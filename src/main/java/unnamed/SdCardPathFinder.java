/*
 * Reads the SECONDARY_STORAGE environment variable.
 */
package unnamed;

/**
 * The microSD path below API 19, from SECONDARY_STORAGE; "" when there is none.
 */
public class SdCardPathFinder {
	public static String findPath() {
		String secondary = System.getenv("SECONDARY_STORAGE");
		if (secondary == null || secondary.isEmpty()) {
			return "";
		}
		// The variable may join several paths with ':', and only the first is returned, e.g.
		// "/a:/b" gives "/a".
		return secondary.split(":")[0];
	}
}
