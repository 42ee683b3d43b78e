/*
 * A persistent line of a ContractPurchaseOrder, holding a back-reference to that order, a line
 * number and a price, all read and set as plain fields.
 */
package obvatia.bl.contract;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class ContractPurchaseOrderLine extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private ContractPurchaseOrder contractPurchaseOrder;
	/**
	 * Kept as a String, so a value such as one with leading zeros is kept exactly as entered.
	 */
	private String lineNumber;
	/**
	 * A double with no range check.
	 */
	private double price;

	public ContractPurchaseOrderLine(long id) {
		super(id);
	}

	public ContractPurchaseOrderLine() {
	}

	public ContractPurchaseOrder getContractPurchaseOrder() {
		return contractPurchaseOrder;
	}

	public String getLineNumber() {
		return lineNumber;
	}

	public double getPrice() {
		return price;
	}

	public void setContractPurchaseOrder(ContractPurchaseOrder contractPurchaseOrder) {
		this.contractPurchaseOrder = contractPurchaseOrder;
	}

	public void setLineNumber(String lineNumber) {
		this.lineNumber = lineNumber;
	}

	public void setPrice(double price) {
		this.price = price;
	}

}
