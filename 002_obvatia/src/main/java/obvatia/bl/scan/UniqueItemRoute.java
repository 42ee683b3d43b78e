package obvatia.bl.scan;

import obvatia.bl.PersistentObject;

import java.io.Serializable;
import java.sql.Date;

public class UniqueItemRoute extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String lastOutStop;
	private Date plannedOutDate;
	private String plannedOutRS;
	private String plannedOutRoute;

	public UniqueItemRoute() {
	}

	public UniqueItemRoute(long id) {
		super(id);
	}

	public String getLastOutStop() {
		return lastOutStop;
	}

	public Date getPlannedOutDate() {
		return plannedOutDate;
	}

	public String getPlannedOutRS() {
		return plannedOutRS;
	}

	public String getPlannedOutRoute() {
		return plannedOutRoute;
	}
}
