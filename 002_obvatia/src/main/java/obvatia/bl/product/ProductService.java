package obvatia.bl.product;

import java.util.ArrayList;
import java.util.List;
import obvatia.bl.GenericService;
import org.springframework.stereotype.Service;

@Service
public class ProductService extends GenericService {

	public String composePSFMErrorMessage(boolean p0, boolean p1, boolean p2, boolean p3) {
		throw new UnsupportedOperationException("ProductService.composePSFMErrorMessage");
	}

	public ArrayList getAllFinishingMethodsForProduct(long p0) {
		throw new UnsupportedOperationException("ProductService.getAllFinishingMethodsForProduct");
	}

	public ArrayList getAllFinishingMethodsForProductWithoutSpecialCharge(long p0) {
		throw new UnsupportedOperationException("ProductService.getAllFinishingMethodsForProductWithoutSpecialCharge");
	}

	public ArrayList getAllSizeDefinitionsForProductWithoutStar(long p0) {
		throw new UnsupportedOperationException("ProductService.getAllSizeDefinitionsForProductWithoutStar");
	}

	public String getBusinessUnitRentForPLPC(long p0, long p1, long p2, long p3, boolean p4) {
		throw new UnsupportedOperationException("ProductService.getBusinessUnitRentForPLPC");
	}

	public SizeBillingGroup getDefaultSizeBillingGroupForProductSize(long p0, long p1) {
		throw new UnsupportedOperationException("ProductService.getDefaultSizeBillingGroupForProductSize");
	}

	public List<FinishingMethod> getFinishingMethodsPerProductForClientFilter(long p0, long p1, long p2, long p3) {
		throw new UnsupportedOperationException("ProductService.getFinishingMethodsPerProductForClientFilter");
	}

}
