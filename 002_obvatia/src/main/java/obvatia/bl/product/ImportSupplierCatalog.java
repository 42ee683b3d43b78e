package obvatia.bl.product;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import org.springframework.stereotype.Service;

@Service
public class ImportSupplierCatalog {

	public void initialize(CallbackObject p0, long p1, int p2, String p3, Date p4, ArrayList p5, Session p6) {
		throw new UnsupportedOperationException("ImportSupplierCatalog.initialize");
	}

}
