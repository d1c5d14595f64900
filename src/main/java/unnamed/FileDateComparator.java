/*
 * Orders files by last-modified time, oldest first, so sorting with it gives ascending
 * modification order.
 */
package unnamed;

import java.io.File;
import java.util.Comparator;

class FileDateComparator implements Comparator {
	@Override
	public int compare(final Object o1, final Object o2) {
		return compareModified((File) o1, (File) o2);
	}

	public int compareModified(final File file0, final File file1) {
		int result = 0;
		// The long difference is mapped to -1, 0 or 1 instead of being cast to int, which could
		// truncate it.
		final long diffInMillis = file0.lastModified() - file1.lastModified();

		if (diffInMillis > 0) {
			result = 1;
		} else if (diffInMillis < 0) {
			result = -1;
		} else {
			result = 0;
		}

		return result;
	}
}
