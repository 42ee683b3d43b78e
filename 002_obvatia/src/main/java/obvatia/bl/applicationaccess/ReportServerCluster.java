/*
 * Persistent record that carries only the ID it inherits; the long constructor sets that ID
 * through setID.
 */
package obvatia.bl.applicationaccess;

import java.io.Serializable;

import obvatia.bl.PersistentObject;

public class ReportServerCluster extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public ReportServerCluster() {
	}

	public ReportServerCluster(long id) {
		setID(id);
	}
}
