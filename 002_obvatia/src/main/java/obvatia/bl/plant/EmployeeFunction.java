/*
 * A persistent object with only its inherited id and the two usual constructors.
 */
package obvatia.bl.plant;

import java.io.Serializable;

import obvatia.bl.PersistentObject;

public class EmployeeFunction extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public EmployeeFunction() {
	}

	public EmployeeFunction(long id) {
		setID(id);
	}
}
