package obvatia.bl.customer;

import java.util.ArrayList;
import obvatia.bl.session.AppServer;
import obvatia.util.ITableRowHelper;

public class DepartmentsTableRowHelper implements ITableRowHelper {

	public DepartmentsTableRowHelper() {
	}

	public DepartmentsTableRowHelper(AppServer p0, ArrayList p1, boolean p2, boolean p3) {
		throw new UnsupportedOperationException("DepartmentsTableRowHelper(AppServer, ArrayList, boolean, boolean)");
	}

}
