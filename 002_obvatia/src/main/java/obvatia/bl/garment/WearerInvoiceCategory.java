/*
 * Persistent record holding a single code string, read and written through one get/set pair.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class WearerInvoiceCategory extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;

	public WearerInvoiceCategory() {
	}

	/**
	 * The id is passed to the PersistentObject constructor.
	 */
	public WearerInvoiceCategory(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
