package obvatia.bl.product;

import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;

public class ImportSupplierCatalog extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public ImportSupplierCatalog(long p0) {
		super(p0);
	}

	public ImportSupplierCatalog() {
	}

	public void initialize(CallbackObject p0, long p1, int p2, String p3, Date p4, ArrayList p5, Session p6) {
		throw new UnsupportedOperationException("ImportSupplierCatalog.initialize");
	}

}
