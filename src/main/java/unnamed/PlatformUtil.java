package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Platform helpers: fetching a text file over HTTP (the server list) and reading the device id.
 */
public final class PlatformUtil {

	/** System properties under which phones give their IMEI, tried in this order. */
	private static final String[] DEVICE_ID_PROPERTIES = { "com.nokia.mid.imei", "com.nokia.IMEI",
			"com.sonyericsson.imei", "com.samsung.imei", "com.motorola.IMEI", "phone.imei" };

	/**
	 * Fetches url with an HTTP GET and returns the body as UTF-8 text, or null when the connection
	 * fails or the answer is not 200 OK.
	 */
	public static String fetchText(String url) {
		HttpConnection connection = null;
		InputStream in = null;
		try {
			connection = (HttpConnection) Connector.open(url);
			connection.setRequestMethod(HttpConnection.GET);
			// A non-200 answer returns null; finally still closes the connection.
			if (connection.getResponseCode() != HttpConnection.HTTP_OK)
				return null;
			in = connection.openInputStream();
			return readText(in);
		} catch (Throwable e) {
			return null;
		} finally {
			close(in, connection);
		}
	}

	/**
	 * Fetches url through Connector.openInputStream, without the HTTP request set-up, for
	 * platforms where that path works better. Returns the body as UTF-8 text, or null on failure.
	 */
	public static String fetchTextFallback(String url) {
		InputStream in = null;
		try {
			in = Connector.openInputStream(url);
			return readText(in);
		} catch (Throwable e) {
			return null;
		} finally {
			close(in, null);
		}
	}

	/**
	 * The device's IMEI where the platform gives one, else null; the caller then makes an id from
	 * the time.
	 */
	public static String getDeviceId() {
		for (int i = 0; i < DEVICE_ID_PROPERTIES.length; i++) {
			try {
				// Some platforms throw on a property they do not know; the catch lets the next
				// name be tried.
				String id = System.getProperty(DEVICE_ID_PROPERTIES[i]);
				// An empty id counts as none.
				if (id != null && id.length() > 0)
					return id;
			} catch (Throwable e) {
			}
		}
		return null;
	}

	private static String readText(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[512];
		int n;
		while ((n = in.read(buffer)) != -1)
			out.write(buffer, 0, n);
		// The whole body is decoded at once, so a UTF-8 character split between two reads still
		// decodes whole.
		return new String(out.toByteArray(), "UTF-8");
	}

	private static void close(InputStream in, HttpConnection connection) {
		// Closed in separate tries so a failing stream close still lets the connection close.
		try {
			if (in != null)
				in.close();
		} catch (IOException e) {
		}
		try {
			if (connection != null)
				connection.close();
		} catch (IOException e) {
		}
	}
}
