package obvatia.dto;

import java.io.Serializable;

/** A code with its description, as a list of choices shows it. */
public class DTOCodeDesc implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private String description;

	public DTOCodeDesc(String code, String description) {
		this.code = code;
		this.description = description;
	}

	public String getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}
}
