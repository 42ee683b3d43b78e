package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

public class States extends PersistentObject {

	private String code;
	private boolean splitTaxOnInvoice;

	public States() {
		this(-1L);
	}

	public States(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public boolean isSplitTaxOnInvoice() {
		return splitTaxOnInvoice;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setSplitTaxOnInvoice(boolean splitTaxOnInvoice) {
		this.splitTaxOnInvoice = splitTaxOnInvoice;
	}
}
