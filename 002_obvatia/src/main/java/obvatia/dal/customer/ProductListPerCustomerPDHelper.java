package obvatia.dal.customer;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.session.Session;
import obvatia.util.ITableRowHelper;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

@Repository
public class ProductListPerCustomerPDHelper {

	public ArrayList getCollection(Session session, SelectionCriteria sc, long customerID, boolean onlyActive, boolean loadPrices, boolean loadRentalQuantity, boolean loadFixedQuantity, Date date, boolean loadFixedQuantityPerDate, String visibleColumn, PDProductListPerCustomer pdProductListPerCustomer, ITableRowHelper tableRowHelper) {
		throw new UnsupportedOperationException("ProductListPerCustomerPDHelper.getCollection");
	}

}
