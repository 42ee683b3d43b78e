/*
 * A kind of repair, identified by a string code and grouped by an int category, that RepairHistory
 * points to. No values for either field are fixed here.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class RepairType extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private int category;
	private String code;

	public RepairType() {
	}

	public RepairType(long id) {
		super(id);
	}

	public int getCategory() {
		return category;
	}

	public String getCode() {
		return code;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
