/*
 * Persistent record with no fields of its own; an antenna configuration refers to one through its
 * uhfAntennaModel field.
 */
package obvatia.bl.uhf;

import java.io.Serializable;

import obvatia.bl.PersistentObject;

/** A model of UHF antenna. */
public class UhfAntennaModel extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;


	public UhfAntennaModel() {
	}

	public UhfAntennaModel(long id) {
		setID(id);
	}

}
