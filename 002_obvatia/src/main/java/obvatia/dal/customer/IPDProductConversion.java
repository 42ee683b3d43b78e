package obvatia.dal.customer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import obvatia.bl.customer.ProductConversion;
import obvatia.bl.customer.ProductConversionSize;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.product.DTOProductConversion;
import obvatia.dto.ra.ProductSizeDTO;
import obvatia.exceptions.ServerArchipelException;

public interface IPDProductConversion extends IPersistenceDelegate<ProductConversion> {

	boolean checkProductConversionForMoveWearerEmployment(long p0, long p1) throws ServerArchipelException;
	boolean existsProductConversion(long p0, long p1, long p2, long p3, long p4, long p5) throws ServerArchipelException;
	HashMap<ProductSizeDTO,ArrayList<Long>> getAllProductConversionForScannedUI(long p0, long p1, long p2, long p3) throws ServerArchipelException;
	int getNumberOfDependentRecords(ProductListPerCustomer p0) throws ServerArchipelException;
	Collection<ProductConversion> getProductConversion(long p0, long p1, long p2) throws ServerArchipelException;
	DTOProductConversion getProductConversionDTO(long p0, long p1, boolean p2, int p3, long p4, boolean p5) throws ServerArchipelException;
	DTOProductConversion getProductConversionDTO(long p0, long p1, boolean p2, long p3) throws ServerArchipelException;
	ProductConversionSize getProductConversionForIssue(long p0, long p1, long p2, long p3, int p4, boolean p5) throws ServerArchipelException;
}
