/*
 * Writes a JSON string unchanged; it adds no URL parameters, so as a GET body it sends nothing.
 */
package mobi.syvito.sdk.http;

import java.io.IOException;
import java.io.OutputStream;

public class JSONBody implements RequestBody {
	private String json;
	
	public JSONBody(String json) {
		this.json = json;
	}

	@Override
	public void write(OutputStream os) throws IOException {
		// A null string writes an empty body.
		if (json != null){
			os.write(json.getBytes());
		}
	}

	@Override
	public String getURLParamString() {
		return null;
	}

	@Override
	public String getContentType() {
		return "application/json; charset=UTF-8";
	}
}
