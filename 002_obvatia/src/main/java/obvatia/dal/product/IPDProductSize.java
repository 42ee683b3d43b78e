package obvatia.dal.product;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import obvatia.bl.product.ProductSize;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

public interface IPDProductSize extends IPDPOChild<ProductSize> {

	boolean existsProductSize(long p0, long p1) throws ServerArchipelException;
	Object getAllProductSizesForRA(List<Long> p0, List<Long> p1, List<Long> p2) throws ServerArchipelException;
	ArrayList getAllSizeDefForAggSupplierProductNoStar(long p0, long p1) throws ServerArchipelException;
	ArrayList getAllSizeDefForProductPerSupplierNoStar(long p0, long p1) throws ServerArchipelException;
	SizeDefinition getFirstSize(long p0, long p1) throws ServerArchipelException;
	int getMaxSequenceNumber(ProductSize productSize) throws ServerArchipelException;
	ProductSize getProductSize(long p0, long p1) throws ServerArchipelException;
	ArrayList getProductSizeFromCPL(long p0, long p1, long p2, long p3, Date p4) throws ServerArchipelException;
	short getSequenceOfProductSize(long p0, long p1) throws ServerArchipelException;
	ArrayList<ProductSize> getSizeDefinitionsForWeb(long p0, long p1, long p2, long p3, int p4) throws ServerArchipelException;
	ArrayList getSizesAvailableForProductsPerSupplier(long p0, long p1, long p2, boolean p3) throws ServerArchipelException;
	ArrayList loadAll(long p0) throws ServerArchipelException;
	ArrayList loadAll(long p0, long p1, long p2, boolean p3, boolean p4, boolean p5, long p6, long p7) throws ServerArchipelException;
	void setAllProductSizesToInactive(long p0) throws ServerArchipelException;
	void updateSizeBillingGroupOfProductSize(SizeDefinition p0) throws ServerArchipelException;
}
