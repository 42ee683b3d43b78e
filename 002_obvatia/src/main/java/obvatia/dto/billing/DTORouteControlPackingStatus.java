/*
 * Pairs a route control ID with its packing status code; both fields are final, so a value never
 * changes after construction.
 */
package obvatia.dto.billing;

import java.io.Serializable;

public class DTORouteControlPackingStatus implements Serializable {

	private static final long serialVersionUID = 1L;

	private final long routeControlID;
	private final int packingStatus;

	public DTORouteControlPackingStatus(long routeControlID, int packingStatus) {
		this.routeControlID = routeControlID;
		this.packingStatus = packingStatus;
	}

	public long getRouteControlID() {
		return routeControlID;
	}

	public int getPackingStatus() {
		return packingStatus;
	}
}
