/*
 * Carries four contract settings that bear on a contract product: automatic sales, internet
 * ordering and soil count as flags, and customer relation as an int code.
 */
package obvatia.dto.contract;

import java.io.Serializable;

public class DTOContractForContractProduct implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean allowAutomaticSales;
	/**
	 * An int, not a flag; its values are left to the code that sets it, and it is 0 until set.
	 */
	private int customerRelated;
	private boolean internetOrdering;
	private boolean soilCount;

	public int getCustomerRelated() {
		return customerRelated;
	}

	public boolean isAllowAutomaticSales() {
		return allowAutomaticSales;
	}

	public boolean isInternetOrdering() {
		return internetOrdering;
	}

	public boolean isSoilCount() {
		return soilCount;
	}

	public void setAllowAutomaticSales(boolean allowAutomaticSales) {
		this.allowAutomaticSales = allowAutomaticSales;
	}

	public void setCustomerRelated(int customerRelated) {
		this.customerRelated = customerRelated;
	}

	public void setInternetOrdering(boolean internetOrdering) {
		this.internetOrdering = internetOrdering;
	}

	public void setSoilCount(boolean soilCount) {
		this.soilCount = soilCount;
	}

}
