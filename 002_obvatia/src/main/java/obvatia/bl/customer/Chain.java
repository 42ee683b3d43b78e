package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class Chain extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;

	public Chain(long p0) {
		super(p0);
	}

	public Chain() {
	}

	public void setCode(String p0) {
		this.code = p0;
	}

}
