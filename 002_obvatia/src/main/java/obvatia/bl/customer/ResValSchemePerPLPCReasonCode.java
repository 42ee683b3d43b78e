/*
 * A persistent link that assigns a residual value scheme to one pair of a customer product list
 * and a reason code, so one scheme can be stored per reason code. It holds only the three
 * references, set and read through plain accessors, with no check that any of them is present.
 */
package obvatia.bl.customer;

import java.io.Serializable;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.ReasonCode;

public class ResValSchemePerPLPCReasonCode extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private ProductListPerCustomer productListPerCustomer;
	private ReasonCode reasonCode;
	/**
	 * The scheme whose calculation weeks drive ResidualValueScheme.determineResidualValue.
	 */
	private ResidualValueScheme residualValueScheme;

	public ResValSchemePerPLPCReasonCode(long id) {
		super(id);
	}

	public ResValSchemePerPLPCReasonCode() {
	}

	public ProductListPerCustomer getProductListPerCustomer() {
		return productListPerCustomer;
	}

	public void setProductListPerCustomer(ProductListPerCustomer productListPerCustomer) {
		this.productListPerCustomer = productListPerCustomer;
	}

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
	}

	public ResidualValueScheme getResidualValueScheme() {
		return residualValueScheme;
	}

	public void setResidualValueScheme(ResidualValueScheme residualValueScheme) {
		this.residualValueScheme = residualValueScheme;
	}

}
