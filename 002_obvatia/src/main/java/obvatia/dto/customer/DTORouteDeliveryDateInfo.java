package obvatia.dto.customer;

import java.io.Serializable;
import java.sql.Date;

public class DTORouteDeliveryDateInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public DTORouteDeliveryDateInfo() {
	}

	public DTORouteDeliveryDateInfo(Object route, Date firstDeliveryDate) {
		throw new UnsupportedOperationException("DTORouteDeliveryDateInfo(Object, Date)");
	}

}
