package obvatia.bl.product;

import java.util.ArrayList;
import java.util.List;
import obvatia.bl.GenericService;
import org.springframework.stereotype.Service;

@Service
public class ProductService extends GenericService {

	public String composePSFMErrorMessage(boolean foundInPRODUCTLISTPERCUSTOMER, boolean foundInPRODUCTLISTPERDISTRIBPOINT, boolean foundInDELIVERYVARIATIONS, boolean foundInWEARERINVENTORY) {
		throw new UnsupportedOperationException("ProductService.composePSFMErrorMessage");
	}

	public ArrayList getAllFinishingMethodsForProduct(long productID) {
		throw new UnsupportedOperationException("ProductService.getAllFinishingMethodsForProduct");
	}

	public ArrayList getAllFinishingMethodsForProductWithoutSpecialCharge(long productID) {
		throw new UnsupportedOperationException("ProductService.getAllFinishingMethodsForProductWithoutSpecialCharge");
	}

	public ArrayList getAllSizeDefinitionsForProductWithoutStar(long productID) {
		throw new UnsupportedOperationException("ProductService.getAllSizeDefinitionsForProductWithoutStar");
	}

	public String getBusinessUnitRentForPLPC(long customerID, long productID, long sizeID, long finishingmethodID, boolean forDisplay) {
		throw new UnsupportedOperationException("ProductService.getBusinessUnitRentForPLPC");
	}

	public SizeBillingGroup getDefaultSizeBillingGroupForProductSize(long productID, long sizeDefinitionID) {
		throw new UnsupportedOperationException("ProductService.getDefaultSizeBillingGroupForProductSize");
	}

	public List<FinishingMethod> getFinishingMethodsPerProductForClientFilter(long customerID, long productID, long languageID, long clientID) {
		throw new UnsupportedOperationException("ProductService.getFinishingMethodsPerProductForClientFilter");
	}

}
