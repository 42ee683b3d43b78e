/*
 * Wraps one transaction type text; the field is final and set only by the constructor, so an
 * instance never changes after it is built.
 */
package obvatia.bl.webservice;

import java.io.Serializable;

/**
 * What a web service request asks for one of the objects it carries: New, Update, CreateOrUpdate, Remove or
 * Retrieve.
 */
public class WebServiceTransaction implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String webservicetype;

	public WebServiceTransaction(String webservicetype) {
		this.webservicetype = webservicetype;
	}

	public String getWebservicetype() {
		return webservicetype;
	}
}
