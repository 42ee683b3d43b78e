/*
 * A persistent article with a code and a description, read and written only through its accessors.
 * The id constructor builds one for a known record.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class TransportArticle extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public TransportArticle(long id) {
		super(id);
	}

	public TransportArticle() {
	}

	private String code;
	private String description;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
