package obvatia.dal.product;

import java.util.ArrayList;
import java.util.List;
import obvatia.bl.product.SizeBillingGroup;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDSizeDefinition extends IPersistenceDelegate<SizeDefinition> {

	ArrayList getAllSizesForConversion(long p0, String p1, long p2) throws ServerArchipelException;
	List<SizeDefinition> getAllSizesForProdSizeAggSupplModel(long p0, long p1) throws ServerArchipelException;
	List<SizeDefinition> getAllSizesForProdSizeAggSupplProdSize(long p0, long p1) throws ServerArchipelException;
	List<SizeDefinition> getAllSizesForProdSizeAggSupplProduct(long p0, long p1) throws ServerArchipelException;
	Object getAllSizesForRA(List<Long> p0, List<Long> p1) throws ServerArchipelException;
	ArrayList<SizeDefinition> getAllSizesForWebAvgDelivery(long p0, long p1, long p2) throws ServerArchipelException;
	ArrayList getAllStockRoomSize(long p0, long p1) throws ServerArchipelException;
	SizeDefinition getMatchingSizeDefinitionForSupplierProductSize(long p0, long p1) throws ServerArchipelException;
	long getSizeStarID() throws ServerArchipelException;
	long getSpecialSizeID() throws ServerArchipelException;
	long getUnfinishedSizeID(long p0) throws ServerArchipelException;
	Object loadProductSizeDefined(SizeDefinition p0, long p1, long p2) throws ServerArchipelException;
	SizeBillingGroup loadSizeBillingGroupForSpecificSize(long p0) throws ServerArchipelException;
}
