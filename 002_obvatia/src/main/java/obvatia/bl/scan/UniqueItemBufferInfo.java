/*
 * A persistent object holding nothing but its PersistentObject ID, made either empty or for a
 * known ID.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class UniqueItemBufferInfo extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public UniqueItemBufferInfo() {
	}

	public UniqueItemBufferInfo(long id) {
		super(id);
	}
}
