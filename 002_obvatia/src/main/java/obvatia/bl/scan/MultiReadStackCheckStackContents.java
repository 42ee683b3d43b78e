/*
 * ScanMgr's stack check fills it: productID is clamped to 0 when the code's product is unknown,
 * and isProductIdentified is true only above 0. multiReadExceptionID is then 0 for identified
 * codes and 1 otherwise.
 */
package obvatia.bl.scan;

import java.io.Serializable;

/**
 * One code read in a stack at the stack check: the product it identifies (none when the code is an exception),
 * the size the stack should have, and, on the client, when it was last read (milliseconds).
 */
public class MultiReadStackCheckStackContents implements Serializable, IMultiReadBatchContents {

	private static final long serialVersionUID = 1L;

	private String iDCode;
	private boolean isPack;
	private boolean isProductIdentified;
	private long multiReadExceptionID;
	/**
	 * Counts the stack's other identified entries that have a different product. For products 5, 5
	 * and 7, each 5 gets 1 and the 7 gets 2.
	 */
	private int otherProductsQuantity;
	/**
	 * Set only for identified codes, in the session's current language; it stays null otherwise.
	 */
	private String packStackDescription;
	private long productID;
	/**
	 * Every entry of one stack gets the same parsed stacksize parameter, or 0 when the parameter
	 * is missing.
	 */
	private int stackSize;
	private long timestamp;

	public String getIDCode() {
		return iDCode;
	}

	public long getMultiReadExceptionID() {
		return multiReadExceptionID;
	}

	public int getOtherProductsQuantity() {
		return otherProductsQuantity;
	}

	public String getPackStackDescription() {
		return packStackDescription;
	}

	public void setPackStackDescription(String packStackDescription) {
		this.packStackDescription = packStackDescription;
	}

	public long getProductID() {
		return productID;
	}

	public int getStackSize() {
		return stackSize;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public boolean isPack() {
		return isPack;
	}

	public boolean isProductIdentified() {
		return isProductIdentified;
	}

	public void setIDCode(String iDCode) {
		this.iDCode = iDCode;
	}

	public void setMultiReadExceptionID(long multiReadExceptionID) {
		this.multiReadExceptionID = multiReadExceptionID;
	}

	public void setOtherProductsQuantity(int otherProductsQuantity) {
		this.otherProductsQuantity = otherProductsQuantity;
	}

	public void setPack(boolean isPack) {
		this.isPack = isPack;
	}

	public void setProductID(long productID) {
		this.productID = productID;
	}

	public void setProductIdentified(boolean isProductIdentified) {
		this.isProductIdentified = isProductIdentified;
	}

	public void setStackSize(int stackSize) {
		this.stackSize = stackSize;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
