/*
 * A persistent record that carries only its inherited identity, built either empty or for a given
 * id.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class MobileDevice extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public MobileDevice() {
	}

	public MobileDevice(long id) {
		super(id);
	}
}
