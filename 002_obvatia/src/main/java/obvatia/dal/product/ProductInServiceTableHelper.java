package obvatia.dal.product;

import java.util.ArrayList;
import obvatia.bl.customer.ProductsInServiceTableRowHelper;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

@Repository
public class ProductInServiceTableHelper {

	public ArrayList dynamicGetCollection(SelectionCriteria p0) {
		throw new UnsupportedOperationException("ProductInServiceTableHelper.dynamicGetCollection");
	}

	public void initialize(ProductsInServiceTableRowHelper p0, boolean p1, boolean p2, boolean p3) {
		throw new UnsupportedOperationException("ProductInServiceTableHelper.initialize");
	}

}
