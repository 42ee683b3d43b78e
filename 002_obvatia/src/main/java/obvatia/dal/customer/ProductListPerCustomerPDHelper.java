package obvatia.dal.customer;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.session.Session;
import obvatia.util.ITableRowHelper;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

@Repository
public class ProductListPerCustomerPDHelper {

	public ArrayList getCollection(Session p0, SelectionCriteria p1, long p2, boolean p3, boolean p4, boolean p5, boolean p6, Date p7, boolean p8, String p9, PDProductListPerCustomer p10, ITableRowHelper p11) {
		throw new UnsupportedOperationException("ProductListPerCustomerPDHelper.getCollection");
	}

}
