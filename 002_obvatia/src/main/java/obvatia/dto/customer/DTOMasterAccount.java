package obvatia.dto.customer;

import java.io.Serializable;

public class DTOMasterAccount implements Serializable {

	private static final long serialVersionUID = 1L;

	public DTOMasterAccount() {
	}

	public DTOMasterAccount(long id, long otherId, int number, int otherNumber) {
		throw new UnsupportedOperationException("DTOMasterAccount(long, long, int, int)");
	}

}
