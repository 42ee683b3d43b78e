package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.bl.customer.CustomerDetailsTableRowHelper;
import obvatia.bl.session.Session;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

@Repository
public class CustomerTablePDHelper {

	private CustomerDetailsTableRowHelper rowHelper;

	public ArrayList dynamicGetCollection(Session p0, SelectionCriteria p1, boolean p2, boolean p3, boolean p4, boolean p5, boolean p6, boolean p7, boolean p8, boolean p9, boolean p10, boolean p11, boolean p12) {
		throw new UnsupportedOperationException("CustomerTablePDHelper.dynamicGetCollection");
	}

	public void setRowHelper(CustomerDetailsTableRowHelper p0) {
		this.rowHelper = p0;
	}

}
