/*
 * Holds the code and the description of a price index, both as free text with no checks.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

/** A price index (PRICEINDEX): its code, as price lists name it (PRICEINDEXCODE), and its description. */
public class PriceIndex extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Text code of the index; nothing here enforces that it is unique or present.
	 */
	private String code;
	private String description;

	public PriceIndex(long id) {
		super(id);
	}

	public PriceIndex() {
	}

	public String getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
