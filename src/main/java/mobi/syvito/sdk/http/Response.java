/*
 * Holds a reply's status, message, headers and, for a 200 reply, its open body stream. The stream
 * can be consumed once, either as UTF-8 text through body(), which caches the text and closes the
 * stream, or raw through byteStream(), which the caller then closes with close().
 */
package mobi.syvito.sdk.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Response {
	final Headers headers;
	final Request request;
	final int code;
	final String message;
	
	private String mBody;
	private InputStream mInputStream;
	
	Response(Headers headers, Request request, 
			int code, String message, InputStream is) {
		
		this.headers = headers;
		this.request = request;
		this.code = code;
		this.message= message;
		this.mInputStream = is;
	}
	
	public String body() {
		// Later calls return the cached text; if reading fails, the error is printed, the stream
		// is closed and every call returns null.
		if (mBody == null && mInputStream != null) {
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				int b;
				while ((b = mInputStream.read()) != -1) {
					baos.write(b);
				}
				mBody = new String(baos.toByteArray(), "utf-8");
				baos.close();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				close();
			}
		}
		return mBody;
	}
	
	/**
	 * Returns null once body() or close() has run.
	 */
	public InputStream byteStream() {
		return mInputStream;
	}
	
	public void close() {
		Util.closeQuietly(mInputStream);
		mInputStream = null;
	}
	
	/**
	 * Looks up the header under the lowercase name "content-type".
	 */
	public String getContentType() {
		return headers.get("content-type");
	}
	
	public String getMessage() {
		return message;
	}
	
	public int getResponseCode() {
		return code;
	}
	
	@Override
	public String toString() {
		return "Http Code:" + code + "\nHttp headers:\n" + headers.toString() + "\nMessage:" + message;
	}

}
