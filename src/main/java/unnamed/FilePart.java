/*
 * Represents one file field of a multipart body. The constructor builds the part's header bytes
 * from the owning entity's boundary and header helpers. getContentLength reports how many bytes
 * writeTo will emit. writeTo streams the header, the file contents and a trailing CRLF, reporting
 * each chunk to the owner's progress count.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

import com.loopj.android.http.AsyncHttpClient;

class FilePart {
    public File file;
    public byte[] header;
    final MultipartEntity owner;

    public FilePart(MultipartEntity owner, String key, File file, String contentType, String customFileName) {
        this.owner = owner;
        // TextUtils.isEmpty is true for null as well as for an empty name, so either falls back to
        // the file's own name.
        if (TextUtils.isEmpty(customFileName)) {
            customFileName = file.getName();
        }
        this.header = buildHeader(key, customFileName, contentType);
        this.file = file;
    }

    public FilePart(MultipartEntity owner, String key, File file, String contentType) {
        this.owner = owner;
        this.header = buildHeader(key, file.getName(), contentType);
        this.file = file;
    }

    private byte[] buildHeader(String key, String fileName, String contentType) {
        ByteArrayOutputStream headerStream = new ByteArrayOutputStream();
        try {
            headerStream.write(this.owner.boundaryPrefix);
            headerStream.write(this.owner.buildContentDisposition(key, fileName));
            headerStream.write(this.owner.buildContentType(contentType));
            headerStream.write(MultipartEntity.TRANSFER_ENCODING_BINARY);
            headerStream.write(MultipartEntity.CR_LF);
        } catch (IOException e) {
            // On a write error the header keeps whatever bytes were written before it.
            Log.e("SimpleMultipartEntity", "createHeader ByteArrayOutputStream exception", e);
        }
        return headerStream.toByteArray();
    }

    public long getContentLength() {
        // Matches writeTo byte for byte: a 120-byte header and a 1000-byte file give 1122.
        return MultipartEntity.CR_LF.length + this.header.length + this.file.length();
    }

    public void writeTo(OutputStream out)
            throws IOException {
        out.write(this.header);
        this.owner.updateProgress(this.header.length);
        FileInputStream inputStream = new FileInputStream(this.file);
        try {
            // Reads in 4096-byte chunks; progress is reported per chunk, so the owner's total
            // reaches getContentLength once the part is written.
            byte[] buffer = new byte[4096];
            while (true) {
                int bytesRead = inputStream.read(buffer);
                if (bytesRead == -1) {
                    break;
                }
                out.write(buffer, 0, bytesRead);
                this.owner.updateProgress(bytesRead);
            }
            out.write(MultipartEntity.CR_LF);
            this.owner.updateProgress(MultipartEntity.CR_LF.length);
            out.flush();
        } finally {
            // Closing in finally releases the file even when a write to out fails.
            AsyncHttpClient.silentCloseInputStream(inputStream);
        }
    }
}
