package obvatia.dal.product;

import java.util.ArrayList;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

@Repository
public class ProductTablePDHelper {

	public ArrayList dynamicGetCollectionForSearchField(SelectionCriteria p0, long p1, long p2, long p3, long p4, int p5, int p6, ArrayList p7, ArrayList p8, boolean p9) {
		throw new UnsupportedOperationException("ProductTablePDHelper.dynamicGetCollectionForSearchField");
	}

}
