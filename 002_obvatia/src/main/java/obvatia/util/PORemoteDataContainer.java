package obvatia.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import obvatia.bl.customer.StandardDelivery;
import obvatia.dto.util.DTORemoteDataContainerInfo;

public class PORemoteDataContainer implements Serializable {

	private static final long serialVersionUID = 1L;

	public PORemoteDataContainer() {
	}

	public PORemoteDataContainer(ArrayList p0, IPOTableRowHelper p1) {
	}

	public PORemoteDataContainer(List<StandardDelivery> p0, IPOTableRowHelper p1) {
	}

	public PORemoteDataContainer(Object p0, IPOTableRowHelper p1) {
	}

	public DTORemoteDataContainerInfo getDTORemoteDataContainerInfo(String p0) {
		throw new UnsupportedOperationException("PORemoteDataContainer.getDTORemoteDataContainerInfo");
	}

}
