/*
 * Fixes a product list line, its customer and the emblem template, by both ID and code, at
 * construction. With getters only and no setters, a value is not changed after it is built.
 */
package obvatia.dto.customer;

import java.io.Serializable;

/** The emblem template of a line of a customer's product list (PRODUCTLISTPERCUSTOMER.EMBLEMTEMPLATE_ID), for a product conversion. */
public class DTOPlpcEmblemTemplateInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private long productListPerCustomerID;
	private long customerID;
	private long emblemTemplateID;
	/**
	 * The constructor does not check this code against emblemTemplateID.
	 */
	private String emblemTemplateCode;

	public DTOPlpcEmblemTemplateInfo(long productListPerCustomerID, long customerID, long emblemTemplateID, String emblemTemplateCode) {
		this.productListPerCustomerID = productListPerCustomerID;
		this.customerID = customerID;
		this.emblemTemplateID = emblemTemplateID;
		this.emblemTemplateCode = emblemTemplateCode;
	}

	public long getProductListPerCustomerID() {
		return productListPerCustomerID;
	}

	public long getCustomerID() {
		return customerID;
	}

	public long getEmblemTemplateID() {
		return emblemTemplateID;
	}

	public String getEmblemTemplateCode() {
		return emblemTemplateCode;
	}
}
