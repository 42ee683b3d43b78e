/*
 * Pairs a request's header text with its body text. Both are fixed by the constructor and only
 * read afterwards. The function name is kept separately through its own setter.
 */
package obvatia.bl.webservice;

import java.io.Serializable;

public class WebServiceRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	private String function;
	private String webServiceHeaderRequest;
	private String webServiceRequest;

	/** A request of the header XML (application, function, message id, transaction type) and the body XML. */
	public WebServiceRequest(String webServiceHeaderRequest, String webServiceRequest) {
		this.webServiceHeaderRequest = webServiceHeaderRequest;
		this.webServiceRequest = webServiceRequest;
	}

	public String getWebServiceHeaderRequest() {
		return webServiceHeaderRequest;
	}

	public String getWebServiceRequest() {
		return webServiceRequest;
	}

	public void setFunction(String function) {
		this.function = function;
	}
}
