package obvatia.bl.contract;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class ContractAttribute extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public ContractAttribute(long id) {
		super(id);
	}

	public ContractAttribute() {
	}

}
