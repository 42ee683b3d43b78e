package obvatia.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import obvatia.bl.customer.StandardDelivery;

public class PORemoteDataContainer extends RemoteDataContainer implements Serializable {

	private static final long serialVersionUID = 1L;

	public PORemoteDataContainer() {
	}

	public PORemoteDataContainer(ArrayList p0, IPOTableRowHelper p1) {
		throw new UnsupportedOperationException("PORemoteDataContainer(ArrayList, IPOTableRowHelper)");
	}

	public PORemoteDataContainer(List<StandardDelivery> p0, IPOTableRowHelper p1) {
		throw new UnsupportedOperationException("PORemoteDataContainer(List<StandardDelivery>, IPOTableRowHelper)");
	}

	public PORemoteDataContainer(Object p0, IPOTableRowHelper p1) {
		throw new UnsupportedOperationException("PORemoteDataContainer(Object, IPOTableRowHelper)");
	}

}
