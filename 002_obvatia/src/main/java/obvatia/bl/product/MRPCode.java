package obvatia.bl.product;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class MRPCode extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public MRPCode(long id) {
		super(id);
	}

	public MRPCode() {
	}

}
