/*
 * Builds and sends a multipart/form-data POST. The constructor sets the headers and opens the
 * request stream. addFormField and addFilePart then write parts in call order: text goes through
 * writer, and file bytes go straight into outputStream beneath it. finish writes the closing
 * boundary, reads the reply and disconnects. Each instance serves one request, and nothing may be
 * added after finish.
 */
package nz.co.selvifen.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * A multipart/form-data POST over HttpURLConnection: add fields and files, then finish() sends it
 * and returns the reply body.
 */
public class MultipartRequest {

	private static final String LINE_FEED = "\r\n";
	private final String boundary;
	private final String charset;
	private final HttpURLConnection connection;
	private final OutputStream outputStream;
	private final PrintWriter writer;

	public MultipartRequest(String url, String charset, String userAgent) throws IOException {
		this.charset = charset;
		// Made from the current time in milliseconds; a part whose content contains this exact
		// text would break the body.
		boundary = "===" + System.currentTimeMillis() + "===";
		connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setUseCaches(false);
		connection.setDoOutput(true);
		connection.setDoInput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		connection.setRequestProperty("User-Agent", userAgent);
		// Opening the output stream starts the connection, so every request property must be set
		// before this line.
		outputStream = connection.getOutputStream();
		writer = new PrintWriter(new OutputStreamWriter(outputStream, charset), true);
	}

	public void addFormField(String name, String value) {
		writer.append("--").append(boundary).append(LINE_FEED);
		writer.append("Content-Disposition: form-data; name=\"").append(name).append("\"").append(LINE_FEED);
		writer.append("Content-Type: text/plain; charset=").append(charset).append(LINE_FEED);
		writer.append(LINE_FEED);
		writer.append(value).append(LINE_FEED);
		writer.flush();
	}

	public void addFilePart(String fieldName, File file) throws IOException {
		String fileName = file.getName();
		String contentType = URLConnection.guessContentTypeFromName(fileName);
		if (contentType == null) {
			// Used when the file name maps to no known type, for example a name without an
			// extension.
			contentType = "image/jpeg";
		}
		writer.append("--").append(boundary).append(LINE_FEED);
		writer.append("Content-Disposition: form-data; name=\"").append(fieldName)
				.append("\"; filename=\"").append(fileName).append("\"").append(LINE_FEED);
		writer.append("Content-Type: ").append(contentType).append(LINE_FEED);
		writer.append("Content-Transfer-Encoding: binary").append(LINE_FEED);
		writer.append(LINE_FEED);
		// The part headers must reach outputStream before the raw bytes written below; otherwise
		// they would stay buffered in writer and come out after the file.
		writer.flush();

		InputStream inputStream = new FileInputStream(file);
		try {
			byte[] buffer = new byte[4096];
			int bytesRead;
			while ((bytesRead = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, bytesRead);
			}
			outputStream.flush();
		} finally {
			inputStream.close();
		}
		// Ends the file part with CRLF so the next boundary starts on its own line.
		writer.append(LINE_FEED);
		writer.flush();
	}

	/**
	 * Ends the body and sends it. Returns the reply body on HTTP 200, else throws with the status.
	 */
	public String finish() throws IOException {
		writer.append("--").append(boundary).append("--").append(LINE_FEED);
		// Closing writer also closes outputStream, which completes the request body.
		writer.close();
		try {
			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("Server returned non-OK status: " + status);
			}
			StringBuilder response = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), charset));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					// readLine drops line endings, so each line gets a '\n' back. A CRLF reply
					// therefore comes out with LF, and a reply that ends without a line break
					// gains one.
					response.append(line).append('\n');
				}
			} finally {
				reader.close();
			}
			return response.toString();
		} finally {
			connection.disconnect();
		}
	}
}
