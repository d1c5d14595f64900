/*
 * Copies a classpath resource, looked up relative to this class, into a file path in 1024-byte
 * chunks. A missing resource raises FileNotFoundException before the destination file is opened.
 * The finally block closes both streams even when a read or write throws.
 */
package unnamed;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ResourceCopier {

	ResourceCopier() {}
	
	public static void copyResource(String resource, String destination) throws IOException {
		
		byte[] buffer = new byte[1024];
		int read;
		InputStream is = ResourceCopier.class.getResourceAsStream(resource);
		if (is == null) {
			throw new FileNotFoundException("File " + resource + " was not found inside JAR");
		}
		
		OutputStream os = null;
		try {
			os = new FileOutputStream(destination);
			while ((read = is.read(buffer)) != -1) {
				os.write(buffer, 0, read);
			}
		} finally {
			if (os != null)
				os.close();
			is.close();
		}
	}
}
