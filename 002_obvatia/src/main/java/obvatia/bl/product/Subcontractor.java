package obvatia.bl.product;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class Subcontractor extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public Subcontractor(long id) {
		super(id);
	}

	public Subcontractor() {
	}

}
