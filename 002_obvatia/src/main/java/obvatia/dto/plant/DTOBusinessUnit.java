/*
 * Serializable view of a business unit's ID, code and description, set through the three-argument
 * constructor. The no-argument one leaves code and description null and the ID 0.
 */
package obvatia.dto.plant;

import java.io.Serializable;

public class DTOBusinessUnit implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String code;
	private String description;

	public DTOBusinessUnit() {
	}

	public DTOBusinessUnit(long id, String code, String description) {
		this.id = id;
		this.code = code;
		this.description = description;
	}

	public long getID() {
		return id;
	}

	public String getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}
}
