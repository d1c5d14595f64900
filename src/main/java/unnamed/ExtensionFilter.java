/*
 * Filename filter that matches on a plain suffix; the test is case-sensitive, so "a.JPG" fails for
 * ".jpg".
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the names that end with the extension, e.g. ".jpg".
 */
class ExtensionFilter implements FilenameFilter {
	private final String extension;

	ExtensionFilter(final String extension) {
		this.extension = extension;
	}

	@Override
	public boolean accept(final File dir, final String name) {
		return name.endsWith(extension);
	}
}
