package obvatia.bl.product;

import java.io.Serializable;
import obvatia.bl.PersistentObject;
import obvatia.callback.CallbackObject;

public class ImportProductAssign extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public ImportProductAssign(long p0) {
		super(p0);
	}

	public ImportProductAssign() {
	}

	public void importProduct(CallbackObject p0, boolean p1) {
		throw new UnsupportedOperationException("ImportProductAssign.importProduct");
	}

}
