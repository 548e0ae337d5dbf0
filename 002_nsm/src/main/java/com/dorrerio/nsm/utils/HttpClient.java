package com.dorrerio.nsm.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class HttpClient {

	/**
	 * Plain GET; the user:password part of the URL, if any, is sent as basic authorization.
	 * Returns the body, or null when the answer is not 200.
	 */
	public static String getRequest(String url) throws Exception {
		URL u = new URL(url);
		HttpURLConnection con = (HttpURLConnection) u.openConnection();
		if (u.getUserInfo() != null)
			con.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(u.getUserInfo().getBytes(StandardCharsets.UTF_8)));
		try {
			if (con.getResponseCode() != 200)
				return null;
			try (InputStream in = con.getInputStream()) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				in.transferTo(out);
				return out.toString(StandardCharsets.UTF_8);
			}
		} finally {
			con.disconnect();
		}
	}

}
