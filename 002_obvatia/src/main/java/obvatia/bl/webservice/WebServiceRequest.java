package obvatia.bl.webservice;

import java.io.Serializable;

public class WebServiceRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	private String function;
	private String webServiceHeaderRequest;
	private String webServiceRequest;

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
