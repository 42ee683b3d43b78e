/*
 * Holds an id, an insurance type code, a percentage and a price, each filled through its own
 * setter. The code starts as null and the numbers start at 0.
 */
package obvatia.dto.ra;

import java.io.Serializable;

public class CustomerProdInsPDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String insuranceTypeCode;
	private double percentage;
	private double price;

	public void setId(long id) {
		this.id = id;
	}

	public void setInsuranceTypeCode(String insuranceTypeCode) {
		this.insuranceTypeCode = insuranceTypeCode;
	}

	public void setPercentage(double percentage) {
		this.percentage = percentage;
	}

	public void setPrice(double price) {
		this.price = price;
	}
}
