package obvatia.dal.product;

import java.util.ArrayList;
import obvatia.bl.customer.ProductsInServiceTableRowHelper;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

@Repository
public class ProductInServiceTableHelper {

	public ArrayList dynamicGetCollection(SelectionCriteria sc) {
		throw new UnsupportedOperationException("ProductInServiceTableHelper.dynamicGetCollection");
	}

	public void initialize(ProductsInServiceTableRowHelper tableRowHelper, boolean loadPrices, boolean loadRentalQuantity, boolean recordOnSite) {
		throw new UnsupportedOperationException("ProductInServiceTableHelper.initialize");
	}

}
