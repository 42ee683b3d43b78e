package obvatia.dto.customer;

import java.io.Serializable;

public class DTOMasterAccount implements Serializable {

	private static final long serialVersionUID = 1L;

	public DTOMasterAccount() {
	}

	public DTOMasterAccount(long p0, long p1, int p2, int p3) {
		throw new UnsupportedOperationException("DTOMasterAccount(long, long, int, int)");
	}

}
