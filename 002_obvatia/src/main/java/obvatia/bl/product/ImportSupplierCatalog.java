package obvatia.bl.product;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import org.springframework.stereotype.Service;

@Service
public class ImportSupplierCatalog {

	public void initialize(CallbackObject pl, long supplierID, int importFormat, String fileName, Date startDate, ArrayList linesFile, Session session) {
		throw new UnsupportedOperationException("ImportSupplierCatalog.initialize");
	}

}
