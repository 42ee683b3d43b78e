/*
 * Persistent room tied to one customer Department through a reference that stays null until set.
 */
package obvatia.bl.pwb;

import java.io.Serializable;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Department;

public class DepartmentRoom extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public DepartmentRoom() {
	}

	public DepartmentRoom(long id) {
		setID(id);
	}

	private Department department;

	public Department getDepartment() {
		return department;
	}

	public void setDepartment(Department department) {
		this.department = department;
	}

}
