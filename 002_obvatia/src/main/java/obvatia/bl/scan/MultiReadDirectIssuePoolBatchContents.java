/*
 * The verdict on one code read in a multi-read batch, as ScanMgr.validateMultiRead builds it: the
 * code, quantity 1, whether it validated and, if not, the message key IDCodeUnknown or
 * ItemAlreadyShipped. The batch stores every one of these through createContents, failures
 * included.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class MultiReadDirectIssuePoolBatchContents extends PersistentObject implements Serializable, IMultiReadBatchContents {

	private static final long serialVersionUID = 1L;

	private String errorMessage;
	private String iDCode;
	/**
	 * False both for a code no unique item carries and for a known code already shipped at the
	 * shipment screen; errorMessage tells the two apart.
	 */
	private boolean isValidatedOK;
	private String productCode;
	private int quantity;

	public MultiReadDirectIssuePoolBatchContents() {
	}

	public MultiReadDirectIssuePoolBatchContents(long id) {
		super(id);
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public String getIDCode() {
		return iDCode;
	}

	/** The code of the product of the unique item that carries the ID code. */
	public String getProductCode() {
		return productCode;
	}

	public int getQuantity() {
		return quantity;
	}

	public boolean isValidatedOK() {
		return isValidatedOK;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public void setIDCode(String iDCode) {
		this.iDCode = iDCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public void setValidatedOK(boolean isValidatedOK) {
		this.isValidatedOK = isValidatedOK;
	}
}
