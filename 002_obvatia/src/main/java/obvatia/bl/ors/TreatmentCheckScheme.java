/*
 * A persistent object that holds only the id it inherits, which the id constructor sets.
 */
package obvatia.bl.ors;

import java.io.Serializable;

import obvatia.bl.PersistentObject;

public class TreatmentCheckScheme extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public TreatmentCheckScheme() {
	}

	public TreatmentCheckScheme(long id) {
		setID(id);
	}
}
