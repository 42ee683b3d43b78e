package obvatia.dto;

import java.io.Serializable;

public class DTOCode implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String stringValue;

	public DTOCode() {
	}

	public DTOCode(long id, String stringValue) {
		this.id = id;
		this.stringValue = stringValue;
	}

	public DTOCode(long id, String stringValue, String stringValue) {
		this.id = id;
		this.stringValue = stringValue;
		this.stringValue = stringValue;
	}
}
