package obvatia.util;

import java.io.Serializable;
import java.util.ArrayList;
import obvatia.dto.util.DTORemoteDataContainerInfo;

public class RemoteDataContainer implements Serializable {

	private static final long serialVersionUID = 1L;

	public RemoteDataContainer() {
	}

	public RemoteDataContainer(ArrayList p0, ITableRowHelper p1, boolean p2, boolean p3) {
	}

	public RemoteDataContainer(ArrayList p0, ITableRowHelper p1) {
	}

	public DTORemoteDataContainerInfo getDTORemoteDataContainerInfo(String p0) {
		throw new UnsupportedOperationException("RemoteDataContainer.getDTORemoteDataContainerInfo");
	}

}
