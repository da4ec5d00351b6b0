/*
 * Fetches an HTTP resource as raw bytes, with wrappers that turn those bytes into a string or into
 * fields split on a delimiter. A static lock lets only one request run at a time across all
 * callers. A non-200 response, or a missing connection or stream, throws IOException, and the
 * finally block closes whichever of the stream and connection were opened.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class HttpFetcher {

	/**
	 * Public and mutable: fetchFields uses whatever value this holds at call time.
	 */
	public static int delimiter = '|';
	private static Object lock = new Object();

	public static String[] fetchFields(String url) throws Exception {
		return splitResponse(url, delimiter);
	}

	/**
	 * Each byte becomes the char of its value (0 to 255) with no charset decoding, so multi-byte
	 * text arrives as separate chars. Returns null when no body was fetched.
	 */
	public static String[] splitResponse(String url, int separator) throws Exception {
		byte[] data = fetchBytes(url);
		if (data == null)
			return null;
		StringBuffer sb = new StringBuffer();
		for (int counter = 0; counter < data.length; counter++)
			sb.append((char) (data[counter] & 0xFF));

		return StringList.split(sb.toString(), (char) separator);
	}

	/**
	 * Uses the same byte-to-char conversion as splitResponse, but returns the whole text without
	 * splitting.
	 */
	public static String fetchText(String url) throws Exception {
		byte[] data = fetchBytes(url);
		if (data == null)
			return null;
		StringBuffer sb = new StringBuffer();
		for (int counter = 0; counter < data.length; counter++)
			sb.append((char) (data[counter] & 0xFF));
		return sb.toString();
	}

	public static byte[] fetchBytes(String url) throws Exception {

		HttpConnection connection = null;
		DataInputStream in = null;
		byte[] data = null;

		synchronized (lock) {
			try {

				connection = (HttpConnection) Connector.open(url,
						Connector.READ, true);

				if (connection == null)
					throw new IOException();

				int response = connection.getResponseCode();

				if (response != HttpConnection.HTTP_OK)
					throw new IOException();

				in = new DataInputStream(connection.openInputStream());
				if (in == null)
					throw new IOException();

				// getLength gives -1 when the server sends no length, and that case selects the
				// chunked read below.
				int len = (int) connection.getLength();

				if (len == -1) {
					// Unknown length: read in chunks, growing the buffer as needed
					int chunkSize = 512;
					int index = 0;
					int readLength = 0;
					int totalReads = 0;
					data = new byte[chunkSize];

					do {
						// The buffer is grown so that chunkSize more bytes fit after the data
						// already read: after a first read of 300 bytes, 300 + 512 = 812 > 512, so
						// it becomes 812 bytes.
						if (data.length < totalReads + chunkSize) {
							byte[] newData = new byte[totalReads + chunkSize];
							System.arraycopy(data, 0, newData, 0, data.length);
							data = newData;
						}

						// Reads go on until the stream ends, however short each read is.
						readLength = in.read(data, totalReads, chunkSize);

						if (readLength == -1) {
							break;
						}
						totalReads += readLength;

					} while (readLength != -1);

					// The result is trimmed to the bytes actually read, so an empty body yields a
					// zero-length array.
					int totalLength = totalReads;
					if (totalLength < data.length) {
						byte[] newData = new byte[totalLength];
						System.arraycopy(data, 0, newData, 0, totalLength);
						data = newData;
					}

				} else {
					// With a known length the body is read in one call, which throws if the stream
					// ends early.
					data = new byte[len];
					in.readFully(data);
				}
			} finally {
				if (in != null)
					in.close();
				if (connection != null)
					connection.close();
			}

		}
		return data;
	}
}
