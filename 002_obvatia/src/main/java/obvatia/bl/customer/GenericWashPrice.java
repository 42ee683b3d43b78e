package obvatia.bl.customer;

import java.io.Serializable;

public class GenericWashPrice extends GenericPrice implements Serializable {

	private static final long serialVersionUID = 1L;

	public GenericWashPrice(long p0) {
		super(p0);
	}

	public GenericWashPrice() {
	}

}
