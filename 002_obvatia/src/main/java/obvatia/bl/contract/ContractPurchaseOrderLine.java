package obvatia.bl.contract;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class ContractPurchaseOrderLine extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean lineNumber;
	private double price;

	public ContractPurchaseOrderLine(long id) {
		super(id);
	}

	public ContractPurchaseOrderLine() {
	}

	public boolean getLineNumber() {
		return lineNumber;
	}

	public double getPrice() {
		return price;
	}

}
