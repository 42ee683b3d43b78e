/*
 * Bundles, for one customer id and one product id, three lists that describe what the contract
 * allows: the valid combinations, the size definitions and the finishing methods. Values arrive
 * only through the full constructor. The getters hand back the same list objects, so a caller that
 * changes a returned list also changes this model.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;

public class CustomerProductContractModel extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public CustomerProductContractModel(long id) {
		super(id);
	}

	public CustomerProductContractModel() {
	}

	private long customerID;
	private long productID;
	/**
	 * A raw ArrayList with no element type, so code that reads it must cast each element to
	 * whatever the caller put in.
	 */
	private ArrayList validCombinations;
	private ArrayList sizeDefinitions;
	private ArrayList finishingMethods;

	/** What a customer may have of a product by contract: its valid combinations, sizes and finishing methods. */
	public CustomerProductContractModel(long customerID, long productID, ArrayList validCombinations,
			ArrayList sizeDefinitions, ArrayList finishingMethods) {
		this.customerID = customerID;
		this.productID = productID;
		this.validCombinations = validCombinations;
		this.sizeDefinitions = sizeDefinitions;
		this.finishingMethods = finishingMethods;
	}

	public long getCustomerID() {
		return customerID;
	}

	public long getProductID() {
		return productID;
	}

	public ArrayList getValidCombinations() {
		return validCombinations;
	}

	public ArrayList getSizeDefinitions() {
		return sizeDefinitions;
	}

	public ArrayList getFinishingMethods() {
		return finishingMethods;
	}

}
