/*
 * Holds the settings of a finishing method: active flags, a price factor, a wash type and whether
 * a product finishing method is defined. Its texts per language come from PersistentObjectDesc.
 */
package obvatia.bl.product;

import java.io.Serializable;
import obvatia.bl.PersistentObjectDesc;

public class FinishingMethod extends PersistentObjectDesc implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean active;
	private boolean defActive;
	/**
	 * An int stored as given and 0 until set; this class applies it to no price.
	 */
	private int priceFactor;
	/**
	 * Only a stored flag; this class looks at no product finishing methods to set it.
	 */
	private boolean productFinishingMethodDefined;
	private int washType;

	public FinishingMethod(long id) {
		super(id);
	}

	public FinishingMethod() {
	}

	public int getPriceFactor() {
		return priceFactor;
	}

	public int getWashType() {
		return washType;
	}

	public boolean isDefActive() {
		return defActive;
	}

	public boolean isProductFinishingMethodDefined() {
		return productFinishingMethodDefined;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setPriceFactor(int priceFactor) {
		this.priceFactor = priceFactor;
	}


	public boolean isActive() {
		return active;
	}

	public void setWashType(int washType) {
		this.washType = washType;
	}

	public void setProductFinishingMethodDefined(boolean productFinishingMethodDefined) {
		this.productFinishingMethodDefined = productFinishingMethodDefined;
	}
}
