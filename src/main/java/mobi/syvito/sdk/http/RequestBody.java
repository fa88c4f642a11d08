/*
 * A body either writes bytes for a POST or supplies URL parameters for a GET.
 */
package mobi.syvito.sdk.http;

import java.io.IOException;
import java.io.OutputStream;

public interface RequestBody {
	String getContentType();
	String getURLParamString();
	void write(OutputStream os) throws IOException;
	
}
