/*
 * Carries one default delivery date for a work order delivery, as a java.sql.Date that is null
 * until set.
 */
package obvatia.dto.garment;

import java.io.Serializable;
import java.sql.Date;

public class DTOWorkOrderDelivery implements Serializable {

	private static final long serialVersionUID = 1L;

	private Date defaultDeliveryDate;

	public Date getDefaultDeliveryDate() {
		return defaultDeliveryDate;
	}

	public void setDefaultDeliveryDate(Date defaultDeliveryDate) {
		this.defaultDeliveryDate = defaultDeliveryDate;
	}
}
