package obvatia.dto.customer;

import java.io.Serializable;

public class DTOAddress implements Serializable {

	private static final long serialVersionUID = 1L;

	public DTOAddress() {
	}

	public DTOAddress(String text, String otherText, String thirdText, String fourthText, String fifthText) {
		throw new UnsupportedOperationException("DTOAddress(String, String, String, String, String)");
	}

}
