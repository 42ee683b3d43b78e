package obvatia.bl.webservice;

import java.io.Serializable;

public class WebServiceRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	private String function;
	private String webServiceHeaderRequest;
	private WebServiceRequest webServiceRequest;

	public String getWebServiceHeaderRequest() {
		return webServiceHeaderRequest;
	}

	public WebServiceRequest getWebServiceRequest() {
		return webServiceRequest;
	}

	public void setFunction(String function) {
		this.function = function;
	}
}
