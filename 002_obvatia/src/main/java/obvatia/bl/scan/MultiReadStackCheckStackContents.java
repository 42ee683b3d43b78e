package obvatia.bl.scan;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class MultiReadStackCheckStackContents extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String iDCode;
	private boolean isPack;
	private boolean isProductIdentified;
	private long multiReadExceptionID;
	private int otherProductsQuantity;
	private String packStackDescription;
	private long productID;
	private int stackSize;

	public MultiReadStackCheckStackContents() {
	}

	public MultiReadStackCheckStackContents(long id) {
		super(id);
	}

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

	public long getProductID() {
		return productID;
	}

	public int getStackSize() {
		return stackSize;
	}

	public boolean isPack() {
		return isPack;
	}

	public boolean isProductIdentified() {
		return isProductIdentified;
	}

	public void setOtherProductsQuantity(int otherProductsQuantity) {
		this.otherProductsQuantity = otherProductsQuantity;
	}

	public void setPack(boolean isPack) {
		this.isPack = isPack;
	}

	public void setStackSize(int stackSize) {
		this.stackSize = stackSize;
	}
}
