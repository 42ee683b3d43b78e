/*
 * Holds a plant department with a default flag. Nothing here stops several departments of one
 * plant from all being flagged as default.
 */
package obvatia.bl.plant;

import java.io.Serializable;

/**
 * A department of a plant; one of them is the plant's default.
 */
public class PlantDepartment extends PlantRow implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean defaultDepartment;

	public PlantDepartment() {
	}

	public PlantDepartment(long id) {
		setID(id);
	}

	public boolean isDefault() {
		return defaultDepartment;
	}

	public void setDefault(boolean defaultDepartment) {
		this.defaultDepartment = defaultDepartment;
	}
}
