package obvatia.bl.customer;

import java.io.FileWriter;
import obvatia.util.ProxyCallbackProgressListener;
import org.springframework.stereotype.Service;

@Service
public class ProductListPerCustomerAdditional {

	public void copyProductListPerCustomer(ProxyCallbackProgressListener proxyPL, FileWriter logProcessing, long fromCustomerID, long fromProductGroupID, boolean allProductGroups, boolean allProducts, String fromProductCode, String toProductCode, boolean nonGarments, boolean garments, boolean sales, boolean emblems, boolean residential, long minCustomerNo, long maxCustomerNo, boolean onlyChain, long chainID, boolean onlyMarketSegment, long marketSegmentID, boolean onlyBU, long businessUnitID, int createOrCopy, boolean customerSpecificPrices, boolean canCommit) {
		throw new UnsupportedOperationException("ProductListPerCustomerAdditional.copyProductListPerCustomer");
	}

}
