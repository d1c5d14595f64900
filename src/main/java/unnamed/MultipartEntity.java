/*
 * Byte constants and header builders for one multipart body, plus a running count of bytes written
 * for progress.
 */
package unnamed;

import java.nio.charset.StandardCharsets;

/** The multipart pieces FilePart writes: boundary, part headers, and a count of bytes written. */
class MultipartEntity {
    static final byte[] CR_LF = "\r\n".getBytes(StandardCharsets.US_ASCII);
    static final byte[] TRANSFER_ENCODING_BINARY = "Content-Transfer-Encoding: binary\r\n".getBytes(StandardCharsets.US_ASCII);
    final byte[] boundaryPrefix;
    long bytesWritten;

    MultipartEntity(String boundary) {
        // The boundary line includes the leading "--" and its own CRLF, e.g. boundary abc becomes
        // "--abc" followed by CRLF.
        this.boundaryPrefix = ("--" + boundary + "\r\n").getBytes(StandardCharsets.US_ASCII);
    }

    byte[] buildContentDisposition(String key, String fileName) {
        // Encoded as UTF-8 so that non-ASCII file names keep their characters, while the fixed
        // headers use US-ASCII.
        return ("Content-Disposition: form-data; name=\"" + key + "\"; filename=\"" + fileName + "\"\r\n").getBytes(StandardCharsets.UTF_8);
    }

    byte[] buildContentType(String contentType) {
        return ("Content-Type: " + (contentType == null ? "application/octet-stream" : contentType) + "\r\n").getBytes(StandardCharsets.US_ASCII);
    }

    void updateProgress(long count) {
        // Adds to a running total that nothing here resets, so one instance counts the bytes of a
        // single body.
        bytesWritten += count;
    }
}
