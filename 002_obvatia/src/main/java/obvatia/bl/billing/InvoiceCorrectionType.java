/*
 * Holds the code of an invoice correction type on top of PersistentObject; the no-argument
 * constructor passes -1L as the id.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

public class InvoiceCorrectionType extends PersistentObject {

	private String code;

	public InvoiceCorrectionType() {
		this(-1L);
	}

	public InvoiceCorrectionType(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}


}
