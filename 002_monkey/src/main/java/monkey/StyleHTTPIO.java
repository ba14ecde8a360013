package monkey;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Talks to the beat-sharing host: the genre names, form posts and plain gets.
 */
public class StyleHTTPIO {
	private static final String[] GENRES = { "Rock", "Pop", "Hip hop", "Electronic", "Jazz", "Funk", "Latin", "Other" };

	/**
	 * The genre names; a beat is uploaded with its genre's index.
	 */
	public static String[] getGenres() {
		return GENRES;
	}

	/**
	 * Posts the fields (name, value, name, value...) form-urlencoded to the url and answers the
	 * response body, or null on any failure.
	 */
	public static String post(String[] fields, String url) {
		try {
			StringBuilder body = new StringBuilder();
			for (int i = 0; i + 1 < fields.length; i += 2) {
				if (i > 0)
					body.append('&');
				body.append(URLEncoder.encode(fields[i], "UTF-8")).append('=')
					.append(URLEncoder.encode(fields[i + 1], "UTF-8"));
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.toString().getBytes("UTF-8"));
			}
			return read(connection);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The body at the url, or null on any failure.
	 */
	public static String get(String url) {
		try {
			return read((HttpURLConnection) new URL(url).openConnection());
		} catch (Exception e) {
			return null;
		}
	}

	private static String read(HttpURLConnection connection) throws IOException {
		if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
			return null;
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}
}
