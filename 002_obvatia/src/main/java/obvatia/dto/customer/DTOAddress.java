package obvatia.dto.customer;

import java.io.Serializable;

public class DTOAddress implements Serializable {

	private static final long serialVersionUID = 1L;

	public DTOAddress() {
	}

	public DTOAddress(String p0, String p1, String p2, String p3, String p4) {
		throw new UnsupportedOperationException("DTOAddress(String, String, String, String, String)");
	}

}
