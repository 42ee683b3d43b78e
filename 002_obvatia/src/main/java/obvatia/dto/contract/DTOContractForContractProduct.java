package obvatia.dto.contract;

import java.io.Serializable;

public class DTOContractForContractProduct implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean allowAutomaticSales;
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

}
