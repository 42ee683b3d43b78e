/*
 * Serializable holder of one uuid string, set and read through plain accessors; it is null until
 * set.
 */
package obvatia.dto.util;

import java.io.Serializable;

public class DTORemoteDataContainerInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String uuid;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
}
