/*
 * Holds a customer's EDI options, keyed by numeric customer id: whether to attach a PDF, the
 * exceptExportUndeclared flag, weights on lines and on the header, and a char DBFlag. It is a
 * plain bean with unchecked setters.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class CustomerEDIInfo extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private char DBFlag;
	private long customerID;
	private boolean attachPDF;
	private boolean exceptExportUndeclared;
	/**
	 * The line and header weight flags are independent of each other, so both can be true at once.
	 */
	private boolean exportWeightsOnLine;
	private boolean exportWeightsOnHeader;

	/**
	 * Passes the id to PersistentObject; all flags start false and customerID starts at 0.
	 */
	public CustomerEDIInfo(long id) {
		super(id);
	}

	public CustomerEDIInfo() {
	}

	public long getCustomerID() {
		return customerID;
	}

	public boolean isAttachPDF() {
		return attachPDF;
	}

	public void setAttachPDF(boolean attachPDF) {
		this.attachPDF = attachPDF;
	}

	public boolean isExceptExportUndeclared() {
		return exceptExportUndeclared;
	}

	public void setExceptExportUndeclared(boolean exceptExportUndeclared) {
		this.exceptExportUndeclared = exceptExportUndeclared;
	}

	public boolean isExportWeightsOnLine() {
		return exportWeightsOnLine;
	}

	public void setExportWeightsOnLine(boolean exportWeightsOnLine) {
		this.exportWeightsOnLine = exportWeightsOnLine;
	}

	public boolean isExportWeightsOnHeader() {
		return exportWeightsOnHeader;
	}

	public void setExportWeightsOnHeader(boolean exportWeightsOnHeader) {
		this.exportWeightsOnHeader = exportWeightsOnHeader;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public void setDBFlag(char DBFlag) {
		this.DBFlag = DBFlag;
	}

}
