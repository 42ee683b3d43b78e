package obvatia.bl;

import java.io.Serializable;
import obvatia.bl.product.Product;

public class PersistentObjectDesc extends Product implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean chipped;

	public PersistentObjectDesc(long p0) {
		super(p0);
	}

	public PersistentObjectDesc() {
	}

	public boolean isChipped() {
		return chipped;
	}

}
