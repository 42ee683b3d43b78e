/*
 * Pairs a distribution point with a product line, held as a bare id, to mark that line as outside
 * the budget at that point. Both values start unset: a null point and a 0 id.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class PLPCDistribPointNoBudget extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Held as an object, while the product line below is only an id, so each side is resolved
	 * differently.
	 */
	private DistributionPoint distributionPoint;
	/** the product-list line whose budget does not count at the distribution point */
	private long productListPerCustomerID;

	public PLPCDistribPointNoBudget(long id) {
		super(id);
	}

	public PLPCDistribPointNoBudget() {
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public long getProductListPerCustomerID() {
		return productListPerCustomerID;
	}

	public void setProductListPerCustomerID(long productListPerCustomerID) {
		this.productListPerCustomerID = productListPerCustomerID;
	}

}
