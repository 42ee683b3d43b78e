package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class Flag extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String stringValue;

	public Flag() {
	}

	public Flag(long id) {
		super(id);
	}

	public Flag(long id, String stringValue) {
		this.id = id;
		this.stringValue = stringValue;
	}
}
