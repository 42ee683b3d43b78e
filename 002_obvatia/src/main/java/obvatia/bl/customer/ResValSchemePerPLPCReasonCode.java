package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class ResValSchemePerPLPCReasonCode extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public ResValSchemePerPLPCReasonCode(long id) {
		super(id);
	}

	public ResValSchemePerPLPCReasonCode() {
	}

}
