package obvatia.dal.customer;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.customer.ProductConvWrInventory;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDProductConvWrInventory extends IPersistenceDelegate<ProductConvWrInventory> {

	boolean existsWearerInventoryChanesForPhaseInProducts(long p0) throws ServerArchipelException;
	ArrayList<ProductConvWrInventory> loadAllIncludingWearerDetails(long p0, int p1, long p2, long p3, Date p4) throws ServerArchipelException;
}
