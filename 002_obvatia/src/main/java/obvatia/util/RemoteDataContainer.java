package obvatia.util;

import java.io.Serializable;
import java.util.ArrayList;
import obvatia.dto.util.DTORemoteDataContainerInfo;

public class RemoteDataContainer implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean fetchAllDone;
	private String uuid;

	public RemoteDataContainer() {
	}

	public RemoteDataContainer(ArrayList p0, ITableRowHelper p1, boolean p2, boolean p3) {
		throw new UnsupportedOperationException("RemoteDataContainer(ArrayList, ITableRowHelper, boolean, boolean)");
	}

	public RemoteDataContainer(ArrayList p0, ITableRowHelper p1) {
		throw new UnsupportedOperationException("RemoteDataContainer(ArrayList, ITableRowHelper)");
	}

	public void addObject(Object p0) {
		throw new UnsupportedOperationException("RemoteDataContainer.addObject");
	}

	public void deleteObject(long p0) {
		throw new UnsupportedOperationException("RemoteDataContainer.deleteObject");
	}

	public DTORemoteDataContainerInfo getDTORemoteDataContainerInfo(String p0) {
		throw new UnsupportedOperationException("RemoteDataContainer.getDTORemoteDataContainerInfo");
	}

	public ArrayList getRows(String p0, String p1, int p2) {
		throw new UnsupportedOperationException("RemoteDataContainer.getRows");
	}

	public String getUuid() {
		return uuid;
	}

	public boolean isFetchAllDone() {
		return fetchAllDone;
	}

	public void setUuid(String p0) {
		this.uuid = p0;
	}

	public void updateObject(Object p0) {
		throw new UnsupportedOperationException("RemoteDataContainer.updateObject");
	}

}
