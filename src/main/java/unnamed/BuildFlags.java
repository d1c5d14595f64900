/*
 * Declares a single compile-time boolean constant, fixed at false.
 */
package unnamed;

public final class BuildFlags {
	public static final boolean debugEnabled = false;
}
