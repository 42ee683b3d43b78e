/*
 * Holds one contract of a customer: its code, description, start and end dates, and the list of
 * its products. All of these are set by the constructor; only the product list can be read back.
 */
package obvatia.dto.ra;

import java.io.Serializable;
import java.sql.Date;
import java.util.List;

public class RSContractsDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<RSContractProdDTO> rsContractProducList;

	/**
	 * Returns the list that was passed to the constructor, not a copy, so a caller who changes it
	 * changes this contract's products.
	 */
	public List<RSContractProdDTO> getRsContractProducList() {
		return rsContractProducList;
	}

	private long contract_id;
	private long customer_id;
	private String code;
	private String description;
	/**
	 * startDate and endDate are java.sql.Date references stored as given, so the constructor
	 * accepts null for either.
	 */
	private Date startDate;
	private Date endDate;

	public RSContractsDTO(long contract_id, long customer_id, String code, String description, Date startDate, Date endDate,
			List<RSContractProdDTO> rsContractProducList) {
		this.contract_id = contract_id;
		this.customer_id = customer_id;
		this.code = code;
		this.description = description;
		this.startDate = startDate;
		this.endDate = endDate;
		this.rsContractProducList = rsContractProducList;
	}
}
