/*
 * A Spring service that answers product questions by calling data-access objects and shaping their
 * results. It builds the message that lists where a size or finishing method is in use, lists a
 * product's finishing methods and sizes, finds the business unit that rents out a customer's
 * product-list line, looks up a size's billing group through the product's product group, and
 * narrows finishing methods by a client's filter. Its only state is the data-access references,
 * and no method writes to them, so calls do not affect one another through the service.
 */
package obvatia.bl.product;

import java.util.ArrayList;
import java.util.List;
import obvatia.bl.GenericService;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.product.IPDFinishingMethod;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDProductSize;
import obvatia.dal.product.IPDSizeType;
import obvatia.dal.pwb.IPDClientProdFinishingMethod;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Service;

@Service
public class ProductService extends GenericService {

	private IPDFinishingMethod pdFinishingMethod;

	private IPDProductSize pdProductSize;

	private IPDProduct pdProduct;

	private IPDSizeType pdSizeType;

	private IPDProductListPerCustomer pdProductListPerCustomer;

	private IPDBusinessUnit pdBusinessUnit;

	private IPDClientProdFinishingMethod pdClientProdFinishingMethod;

	/** The names of the lists in which a product's size or finishing method was found, one a line. */
	public String composePSFMErrorMessage(boolean foundInPRODUCTLISTPERCUSTOMER, boolean foundInPRODUCTLISTPERDISTRIBPOINT, boolean foundInDELIVERYVARIATIONS, boolean foundInWEARERINVENTORY) {
		// Each true flag adds a newline before its text. The result therefore starts with a line
		// break when any flag is set and is empty when none is. The order is fixed: customer list,
		// distribution point list, delivery variations, wearer inventory. Example: with only the
		// second and fourth flags true the result is "\n", then the
		// msgProductListPerDistributionPoint text, then "\n", then the msgWearerInventory text.
		StringBuilder message = new StringBuilder();
		if (foundInPRODUCTLISTPERCUSTOMER) {
			message.append("\n").append(getResourceBundle().getString("msgProductListPerCustomer"));
		}
		if (foundInPRODUCTLISTPERDISTRIBPOINT) {
			message.append("\n").append(getResourceBundle().getString("msgProductListPerDistributionPoint"));
		}
		if (foundInDELIVERYVARIATIONS) {
			message.append("\n").append(getResourceBundle().getString("msgDeliveryVariations"));
		}
		if (foundInWEARERINVENTORY) {
			message.append("\n").append(getResourceBundle().getString("msgWearerInventory"));
		}
		return message.toString();
	}

	/**
	 * The product's active finishing methods, by code, for a caller that asks for them with their special charges: a
	 * finishing method holds none of its own here (they stay with the product's finishing method,
	 * PRODUCTFINMETHODSPECIALCHARGE), so the list is the same as without.
	 */
	public ArrayList getAllFinishingMethodsForProduct(long productID) throws ServerArchipelException {
		return getAllFinishingMethodsForProductWithoutSpecialCharge(productID);
	}

	/** The product's active finishing methods, by code, without their special charges. */
	public ArrayList getAllFinishingMethodsForProductWithoutSpecialCharge(long productID) throws ServerArchipelException {
		// The -1 values go to the first and third parameters as they stand. The data layer's
		// result is copied into a new ArrayList, so the caller may change the returned list
		// without touching the one it came from.
		return new ArrayList(pdFinishingMethod.getFinishingMethodsPerProduct(-1L, productID, -1L));
	}

	/** The product's sizes in their sequence, without the size "*" (any size). */
	public ArrayList getAllSizeDefinitionsForProductWithoutStar(long productID) throws ServerArchipelException {
		ArrayList sizes = new ArrayList();
		// The order from loadAll is kept, and only an entry whose code equals "*" exactly is
		// dropped: a null code or " *" stays. Every element is cast to ProductSize, so an element
		// of another type throws ClassCastException.
		for (Object size : pdProductSize.loadAll(productID)) {
			if (!"*".equals(((ProductSize) size).getCode())) {
				sizes.add(size);
			}
		}
		return sizes;
	}

	/**
	 * The business unit that rents out the customer's product-list line of the product, size and finishing method: its
	 * code, with forDisplay its code and description; empty when the line has none.
	 */
	public String getBusinessUnitRentForPLPC(long customerID, long productID, long sizeID, long finishingmethodID, boolean forDisplay) throws ServerArchipelException {
		ProductListPerCustomer plpc = pdProductListPerCustomer.getPLPCRentBU(customerID, productID, sizeID, finishingmethodID, null);
		// A missing line and a line without a rent business unit both end here with "", so the
		// caller gets the same answer for either case.
		if (plpc == null || plpc.getRentBusinessUnit() == null) {
			return "";
		}
		BusinessUnit businessUnit = plpc.getRentBusinessUnit();
		pdBusinessUnit.loadInfo(businessUnit);
		// loadInfo fills the unit first, and only then are its code and description read. Example:
		// code "ABC" and description "Main" give "ABC - Main" with forDisplay, and "ABC" without
		// it.
		return forDisplay ? businessUnit.getCode() + " - " + businessUnit.getDescription() : businessUnit.getCode();
	}

	/**
	 * The size billing group that the product's product group gives the size (SIZEBILLGROUPPERPRODGROUP); null when the
	 * product has no size type or product group, or the group gives the size none.
	 */
	public SizeBillingGroup getDefaultSizeBillingGroupForProductSize(long productID, long sizeDefinitionID) throws ServerArchipelException {
		Product product = new Product(productID);
		// A new Product holding only the id is filled by loadInfo; its size type and product group
		// then drive the lookup.
		pdProduct.loadInfo(product);
		if (product.getSizeType() == null || product.getProductGroup() == null) {
			return null;
		}
		// The product group's id is passed so each definition comes back with that group's billing
		// group. The first definition whose id matches wins, and one that carries no billing group
		// returns null, just as a miss does.
		for (Object size : pdSizeType.loadAllSizeDefinitions(product.getSizeType().getID(), false, product.getProductGroup().getID())) {
			if (((SizeDefinition) size).getID() == sizeDefinitionID) {
				return ((SizeDefinition) size).getSizeBillingGroup();
			}
		}
		return null;
	}

	/**
	 * The finishing methods that the client of the customer may choose for the product: those of the product's lines
	 * on the customer's product list, of them only those of the client's filter where it has one for the product.
	 */
	public List<FinishingMethod> getFinishingMethodsPerProductForClientFilter(long customerID, long productID, long languageID, long clientID) throws ServerArchipelException {
		List<FinishingMethod> finishingMethods = pdFinishingMethod.getAllFinishingMethodsForPwbWeb(customerID, productID, languageID);
		ArrayList<Long> clientFilter = pdClientProdFinishingMethod.getFinishingMethodIDs(clientID, productID);
		// An empty client filter means no restriction, so every finishing method on the customer's
		// list is returned. Otherwise removeIf changes the data layer's list in place, so that
		// list must be modifiable, and the same list object is returned. Example: the filter [3,
		// 7] keeps methods 3 and 7 and drops method 5.
		if (!clientFilter.isEmpty()) {
			finishingMethods.removeIf(finishingMethod -> !clientFilter.contains(finishingMethod.getID()));
		}
		return finishingMethods;
	}

}
