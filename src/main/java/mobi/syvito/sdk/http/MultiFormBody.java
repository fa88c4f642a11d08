/*
 * Builds a multipart/form-data body from text fields and file or stream parts, kept in the order
 * they were added and written in one pass by write(). Each part opens with the fixed boundary that
 * getContentType also reports, and a closing delimiter follows the last part. Each part's stream
 * is closed once its bytes have been copied.
 */
package mobi.syvito.sdk.http;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class MultiFormBody implements RequestBody {
	private static final String BOUNDARY = "*****************";
	private static final String PREFIX = "--";
	private static final String NEWLINE = "\r\n";
	private List<Part> parts = new ArrayList<Part>();

	/**
	 * A field for which Util.isEmpty holds on the name or the value is skipped and never reaches
	 * the request.
	 */
	public void add(String name, String value) {
		if (!Util.isEmpty(name) && !Util.isEmpty(value)) {
			parts.add(Part.create(name, value));
		}
	}
	
	/**
	 * Arguments come in as mime, name, file but Part.create takes name, mime, file.
	 */
	public void add(String mime, String name, File file) {
		if (!Util.isEmpty(name) && file != null) {
			Part part = Part.create(name, mime, file);
			// a file that cannot be opened is dropped, as a null stream is below
			if (part.inputStream != null) {
				parts.add(part);
			}
		}
	}
	
	/**
	 * A null fileName leaves out the filename attribute; the caller's stream is closed after it is
	 * written.
	 */
	public void add(String mime, String name, String fileName, InputStream inputStream) {
		if (!Util.isEmpty(name) && inputStream != null) {
			parts.add(Part.create(name, fileName, mime, inputStream));
		}
	}

	@Override
	public void write(OutputStream os) throws IOException {
		for (Part part : parts) {
			part.write(os);
		}
		// Writes the closing delimiter "--*****************--"; with no parts the body is this
		// line alone.
		os.write((PREFIX + BOUNDARY + PREFIX + NEWLINE).getBytes());
		os.flush();
	}
	
	@Override
	public String getURLParamString() {
		return null;
	}
	
	@Override
	public String getContentType() {
		return "multipart/form-data; boundary=" + BOUNDARY;
	}

	/**
	 * contentType and fileName stay null for text fields, which leaves out those header lines.
	 */
	private static class Part {
		private String contentType;
		private String fileName;
		private String name;
		private InputStream inputStream;

		static Part create(String name, String value) {
			Part p = new Part();
			p.name = name;
			p.inputStream = new ByteArrayInputStream(value.getBytes());
			return p;
		}

		/**
		 * If the file cannot be opened, the error is printed and the part comes back with no
		 * stream.
		 */
		static Part create(String name, String mime, File file) {
			Part p = new Part();
			p.name = name;
			p.contentType = mime;
			p.fileName = file.getName();
			try {
				p.inputStream = new FileInputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			return p;
		}
		
		static Part create(String name, String fileName, String mime, InputStream inputStream) {
			Part p = new Part();
			p.name = name;
			p.contentType = mime;
			p.fileName = fileName;
			p.inputStream = inputStream;
			return p;
		}
		
		/**
		 * For a text field "user" with value "bob" this writes "--*****************", then
		 * Content-Disposition: form-data; name="user", then a blank line, "bob", and a CRLF.
		 */
		void write(OutputStream os) throws IOException {
			try {
				os.write((PREFIX + BOUNDARY + NEWLINE).getBytes());
				StringBuilder contentHead = new StringBuilder();
				contentHead.append("Content-Disposition: form-data; name=");
				contentHead.append('"');
				contentHead.append(name);
				contentHead.append('"');
				if (fileName != null) {
					contentHead.append("; filename=");
					contentHead.append('"');
					contentHead.append(fileName);
					contentHead.append('"');
				}
				contentHead.append(NEWLINE);
				os.write(contentHead.toString().getBytes());
				// Only file and stream parts carry a Content-Type line.
				if (contentType != null) {
					os.write(("Content-Type: " + contentType + "; charset=UTF-8" + NEWLINE).getBytes());
				}
				os.write(NEWLINE.getBytes());

				byte[] buff = new byte[1024];
				int len;
				while ((len = inputStream.read(buff)) != -1) {
					os.write(buff, 0, len);
				}
				os.write(NEWLINE.getBytes());
			} finally {
				Util.closeQuietly(inputStream);
			}
		}
	}
}
