/*
 * Holds the answer to a web service call as a header, kept as a plain Object so callers must cast
 * it to the type they expect, and a body as text. Both start null and are filled only through the
 * setters.
 */
package obvatia.bl.webservice;

import java.io.Serializable;

public class WebServiceResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private Object webServiceHeaderResponse;
	private String webServiceResponse;

	public Object getWebServiceHeaderResponse() {
		return webServiceHeaderResponse;
	}

	public String getWebServiceResponse() {
		return webServiceResponse;
	}

	public void setWebServiceHeaderResponse(Object webServiceHeaderResponse) {
		this.webServiceHeaderResponse = webServiceHeaderResponse;
	}

	public void setWebServiceResponse(String webServiceResponse) {
		this.webServiceResponse = webServiceResponse;
	}
}
