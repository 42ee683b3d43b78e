/*
 * Serves as the business-logic facade for products, sizes, finishing methods, pack contents, plant
 * settings, supplier products and transport articles. Most methods forward straight to one of the
 * pd* persistence delegates, to productService or to orsService, and turn long dates into
 * java.sql.Date with ABSUtil.fromLongToDate on the way. The class-level @AbsTransactional covers
 * every method, and methods that write add doCommit = true. A smaller set of methods holds real
 * logic: renumbering product sizes and blocking deletion of sizes and finishing methods while
 * other tables still have active lines for them, validating size types, widening a contract's '*'
 * finishing method to the product's full list, the plant product settings upsert, and the weekly
 * variation CSV export and product conversion jobs that report through a progress listener.
 */
package obvatia.bl.product;

import obvatia.bl.DescriptionObject;
import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.AbsLogProcessJobPart;
import obvatia.bl.applicationaccess.ContextAbsLogProcessJobCreation;
import obvatia.bl.applicationaccess.LogProcessJob;
import obvatia.bl.applicationaccess.ViewProcessLog;
import obvatia.bl.customer.BudgetProtectionHelper;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.CustomerProductContractModel;
import obvatia.bl.customer.ProductConvWrInventory;
import obvatia.bl.customer.ProductConversionLine;
import obvatia.bl.customer.ProductConversionSize;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.LeanLiftProcedures;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.Stay;
import obvatia.bl.garment.Wearer;
import obvatia.bl.ors.ORSService;
import obvatia.bl.ors.ProductORPack;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.scan.RepairType;
import obvatia.bl.scan.UniqueItemFabricCharge;
import obvatia.bl.session.AppServer;
import obvatia.cache.CacheManager;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.contract.IPDContract;
import obvatia.dal.customer.IPDProductConvWrInventory;
import obvatia.dal.customer.IPDProductConversion;
import obvatia.dal.customer.IPDProductConversionCPL;
import obvatia.dal.customer.IPDProductConversionLine;
import obvatia.dal.customer.IPDProductConversionSize;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDStandardDelivery;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.ors.IPDPackContentsAlternative;
import obvatia.dal.ors.IPDProductORPack;
import obvatia.dal.ors.IPDUniqueORPack;
import obvatia.dal.product.IPDAggSupplierOrderingTerms;
import obvatia.dal.product.IPDAggSupplierPriceTerms;
import obvatia.dal.product.IPDAggSupplierProduct;
import obvatia.dal.product.IPDAggSupplierProductSize;
import obvatia.dal.product.IPDAlternativeSizeDefinition;
import obvatia.dal.product.IPDCatalogue;
import obvatia.dal.product.IPDColor;
import obvatia.dal.product.IPDFinishingMethod;
import obvatia.dal.product.IPDMRPCode;
import obvatia.dal.product.IPDModification;
import obvatia.dal.product.IPDModificationGroup;
import obvatia.dal.product.IPDOldItemToNewItem;
import obvatia.dal.product.IPDOutOfServiceProduct;
import obvatia.dal.product.IPDPackContents;
import obvatia.dal.product.IPDPlantProduct;
import obvatia.dal.product.IPDPlantProductGroupSettings;
import obvatia.dal.product.IPDPlantProductSettings;
import obvatia.dal.product.IPDPlantProductSizeSettings;
import obvatia.dal.product.IPDPlantProductSizeTranspArticle;
import obvatia.dal.product.IPDPlantProductTransportArticle;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDProductFinishingMethod;
import obvatia.dal.product.IPDProductGroup;
import obvatia.dal.product.IPDProductRanking;
import obvatia.dal.product.IPDProductSize;
import obvatia.dal.product.IPDProductSizePerSupProduct;
import obvatia.dal.product.IPDProductSizeTransportArticle;
import obvatia.dal.product.IPDProductTransportArticle;
import obvatia.dal.product.IPDProductWashingProcess;
import obvatia.dal.product.IPDQualityTestType;
import obvatia.dal.product.IPDQualityTestTypePerBU;
import obvatia.dal.product.IPDSetContents;
import obvatia.dal.product.IPDSizeBillingGroup;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.dal.product.IPDSizeType;
import obvatia.dal.product.IPDSubcontractor;
import obvatia.dal.product.IPDSupplier;
import obvatia.dal.product.IPDSupplierModel;
import obvatia.dal.product.IPDSupplierProduct;
import obvatia.dal.product.IPDTreatmentType;
import obvatia.dal.product.IPDTreatmentTypePerBU;
import obvatia.dal.product.IPDWashingProcess;
import obvatia.dal.product.IPDWeighingCategory;
import obvatia.dal.product.ProductTablePDHelper;
import obvatia.dal.scan.IPDUniqueItemFabricCharge;
import obvatia.dto.DTOCodeDesc;
import obvatia.dto.customer.DTOPlpcEmblemTemplateInfo;
import obvatia.dto.product.DTOProductConversion;
import obvatia.dto.product.DTOSupplierPerProductSizes;
import obvatia.dto.ra.ProductSizeDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WarningException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.HelperTools;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

/**
 * Product Management class, encapsulating all business logic and access to
 * persistence for the domain classes from the Products package
 */
@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class ProductMgr extends GenericManager implements IProductMgr {

	// persistence delegates
	private transient ProductService productService;
	private transient IPDProductGroup pdProductGroup;
	private transient IPDWeighingCategory pdWeighingCategory;
	private transient IPDProduct pdProduct;
	private transient IPDSizeDefinition pdSizeDefinition;
	private transient IPDProductORPack pdProductORPack;
	private transient IPDSizeType pdSizeType;
	private transient IPDFinishingMethod pdFinishingMethod;
	private transient IPDColor pdColor;
	private transient IPDSupplier pdSupplier;
	private transient IPDWashingProcess pdWashingProcess;
	private transient IPDProductWashingProcess pdProductWashingProcess;

	private transient IPDPackContents pdPackContents;
	private transient IPDPackContentsAlternative pdPackContentsAlternative;
	private transient IPDSetContents pdSetContents;
	private transient IPDProductSize pdProductSize;
	private transient IPDProductFinishingMethod pdProductFinishingMethod;
	private transient IPDStandardDelivery pdStandardDelivery;

	private transient IPDModification pdModification;
	private transient IPDWearerInventory pdWearerInventory;
	private transient IPDModificationGroup pdModificationGroup;
	private transient IPDOldItemToNewItem pdOldItemToNewItem;

	private transient IPDSupplierProduct pdSupplierProduct;
	private transient IPDPlantProduct pdPlantProduct;
	private transient IPDProductListPerCustomer pdProductListPerCustomer;
	private transient IPDProductSizePerSupProduct pdProductSizePerSupProduct;
	private transient IPDPlantProductSettings pdPlantProductSettings;
	private transient IPDPlantProductSizeSettings pdPlantProductSizeSettings;
	private transient IPDQualityTestType pdQualityTestType;
	private transient IPDQualityTestTypePerBU pdQualityTestTypePerBU;
	private transient IPDTreatmentType pdTreatmentType;
	private transient IPDTreatmentTypePerBU pdTreatmentTypePerBU;
	private transient IPDAlternativeSizeDefinition pdAlternativeSizeDefinition;
	private transient IPDCatalogue pdCatalogue;
	private transient IPDUniqueORPack pdUniqueORPack;
	private transient IPDProductConversion pdProductConversion;
	private transient IPDProductConversionSize pdProductConversionSize;
	private transient IPDPlantProductGroupSettings pdPlantProductGroupSettings;
	private transient IPDProductConversionLine pdProductConversionLine;
	private transient IPDProductConvWrInventory pdProductConvWrInventory;
	private transient IPDMRPCode pdMRPCode;
	private transient IPDProductRanking pdProductRanking;
	private transient IPDOutOfServiceProduct pdOutOfServiceProduct;
	private transient IPDProductConversionCPL pdProductConversionCPL;
	private transient IPDSupplierModel pdSupplierModel;
	private transient IPDAggSupplierProduct pdAggSupplierProduct;
	private transient IPDAggSupplierProductSize pdAggSupplierProductSize;
	private transient IPDAggSupplierOrderingTerms pdAggSupplierOrderingTerms;
	private transient IPDAggSupplierPriceTerms pdAggSupplierPriceTerms;
	private transient IPDProductTransportArticle pdProductTransportArticle;
	private transient IPDProductSizeTransportArticle pdProductSizeTransportArticle;
	private transient IPDPlantProductTransportArticle pdPlantProductTransportArticle;
	private transient IPDPlantProductSizeTranspArticle pdPlantProductSizeTranspArticle;
	private transient IPDSubcontractor pdSubcontractor;
	/**
	 * Used both by storeProduct, which gives new '*' sizes the standard billing group, and by the
	 * size billing group queries near the end of the class.
	 */
	private transient IPDSizeBillingGroup pdSizeBillingGroup;
	private transient IPDContract pdContract;
	private transient IPDUniqueItemFabricCharge pdUniqueItemFabricCharge;
	/**
	 * Only quickLoadORSAssembler uses this service; every other method goes through the pd*
	 * delegates or productService.
	 */
	private transient ORSService orsService;

	@Override
	public ArrayList getAllLinkWeighingCategorys(SelectionCriteria sc)
			throws ServerArchipelException {
		// Plain pass-through; the selection criteria object is handed on unchanged and the
		// delegate's list is returned as is.
		return pdWeighingCategory.getAllLinkWeighingCategorys(sc);
	}

	@Override
	public PersistentObject getInvoiceBusinessUnitForProduct(long customerID,
			long productID, boolean checkInternalBU,
			Boolean excludeFilterForCurrentBUCustomerActivities)
			throws ServerArchipelException {
		// A null excludeFilterForCurrentBUCustomerActivities is treated as false, so callers may
		// leave the Boolean unset. checkInternalBU is forwarded as the last argument.
		return pdProduct.getInvoiceBusinessUnit(customerID, productID,
				excludeFilterForCurrentBUCustomerActivities != null ? excludeFilterForCurrentBUCustomerActivities
						.booleanValue() : false, checkInternalBU);
	}

	@Override
	public PersistentObject getInternalProcessingBusinessUnitForProduct(
			long processBusinessUnitId, long customerID, long productID)
			throws ServerArchipelException {
		return pdProduct.getInternalProcessingBusinessUnitForProduct(processBusinessUnitId,
				customerID, productID);
	}

	/**
	 * Finds the invoice business unit by picking a representative product. It first looks at the
	 * distribution point's delivery standard and then at the customer's product list. If neither
	 * yields a product, the result is null, so callers must handle a customer that has no
	 * products.
	 */
	@Override
	public PersistentObject getInvoiceBusinessUnitForProduct(long customerID,
			long distributionPointID, byte sequenceNumber,
			Boolean excludeFilterForCurrentBUCustomerActivities)
			throws ServerArchipelException {
		// look for the first product from the delivery standard
		long productID = pdStandardDelivery.getFirstProductOfDeliveryStandard(
				distributionPointID, sequenceNumber);
		// Only a positive ID counts as found. Zero or a negative value from the lookup sends the
		// search on to the customer's product list.
		if (productID > 0L) {
			return pdProduct.getInvoiceBusinessUnit(customerID, productID, false,
					excludeFilterForCurrentBUCustomerActivities != null ? excludeFilterForCurrentBUCustomerActivities
							.booleanValue() : false);
		}
		// look for the first product from the product list of the customer
		productID = pdProductListPerCustomer
				.getFirstProductOfProductListPerCustomer(customerID);
		if (productID > 0L) {
			// This fallback uses a five-argument overload of getInvoiceBusinessUnit. Its last two
			// flags are fixed to false, and a null filter Boolean again becomes false.
			return pdProduct.getInvoiceBusinessUnit(customerID, productID,
					excludeFilterForCurrentBUCustomerActivities != null ? excludeFilterForCurrentBUCustomerActivities
							.booleanValue() : false, false, false);
		}
		// the customer does not have any products attached
		return null;
	}

	@Override
	public ArrayList getAllProductsPerCustomer(long businessUnitID, long customerID,
			boolean onlyActive, boolean checkInvoiceBU,
			ArrayList allowedTypesOfMerchandise) throws ServerArchipelException {

		// customerID comes first in the delegate call even though businessUnitID is the first
		// parameter here. Keep this order in mind when changing either signature.
		return pdProduct.getProductListPerCustomer(customerID, businessUnitID,
				onlyActive, checkInvoiceBU, allowedTypesOfMerchandise);
	}

	@Override
	public ArrayList getAllProductsPerCustomerInvBU(long invoiceBusinessUnitID,
			long customerID, Boolean onlyActive, ArrayList allowedTypesOfMerchandise,
			ArrayList allowedBillingMethods, Boolean onlyActiveProducts,
			boolean filterInternalProcessingCurrentBU, boolean checkInvoiceBU,
			boolean checkCleanCount, long deliveryDateL) throws ServerArchipelException {
		// The delivery date arrives as a long, as in most methods of this class, and is turned
		// into a java.sql.Date before the query. All other filter arguments, including the Boolean
		// flags, are forwarded unchanged.
		Date deliveryDate = ABSUtil.fromLongToDate(deliveryDateL);

		return pdProduct.getProductListPerCustomerInvBU(customerID, invoiceBusinessUnitID,
				onlyActive, allowedTypesOfMerchandise, allowedBillingMethods, onlyActiveProducts,
				filterInternalProcessingCurrentBU, checkInvoiceBU, checkCleanCount, deliveryDate);
	}

	@Override
	public ArrayList getAllProductsPerCustomer(long businessUnitID,
			long invoiceBusinessUnitID, long customerID, boolean onlyActive,
			boolean checkCleanCount, long deliveryDateL) throws ServerArchipelException {
		Date deliveryDate = ABSUtil.fromLongToDate(deliveryDateL);
		// Both business unit IDs and the converted delivery date go to a six-argument overload of
		// getProductListPerCustomer.
		return pdProduct.getProductListPerCustomer(customerID, businessUnitID,
				invoiceBusinessUnitID, onlyActive, checkCleanCount, deliveryDate);
	}

	@Override
	public ArrayList getAllProductsPerCustomerForStock(long businessUnitID,
			long customerID, boolean onlyActive) throws ServerArchipelException {
		return pdProduct.getAllProductsPerCustomerForStock(businessUnitID, customerID,
				onlyActive);
	}

	@Override
	public ArrayList getAllProductsPerCustomer(long customerID, long businessUnitID,
			Boolean onlyActive, ArrayList allowedMerchandizeTypes,
			ArrayList allowedBillingMethods, String uniquePoolProducts)
			throws ServerArchipelException {
		// Here the customer ID comes first both in this method and in the delegate call.
		// uniquePoolProducts is passed on as a string without checks.
		return pdProduct.getProductListPerCustomer(customerID, businessUnitID, onlyActive,
				allowedMerchandizeTypes, allowedBillingMethods, uniquePoolProducts);
	}

	@Override
	public ArrayList getAllProductsPerCustomer(long customerID, long businessUnitID,
			Boolean onlyActive, ArrayList allowedMerchandizeTypes, boolean activeProducts)
			throws ServerArchipelException {
		return pdProduct.getProductListPerCustomer(customerID, businessUnitID, onlyActive,
				allowedMerchandizeTypes, activeProducts);
	}

	@Override
	public ArrayList getAllProductsPerCustomer(long customerID, long businessUnitID,
			Boolean onlyActive, ArrayList allowedMerchandizeTypes, boolean activeProducts,
			boolean isCalledFromORS, long processingBuID, long internalBuID)
			throws ServerArchipelException {
		// This is the overload for callers with ORS context. It forwards the ORS flag and the
		// processing and internal business unit IDs unchanged to the matching delegate overload.
		return pdProduct.getProductListPerCustomer(customerID, businessUnitID, onlyActive,
				allowedMerchandizeTypes, activeProducts, isCalledFromORS, processingBuID,
				internalBuID);
	}

	@Override
	public ArrayList getAllProductsTurnoverGroups(SelectionCriteria sc)
			throws ServerArchipelException {
		return pdProduct.getAllProductsTurnoverGroups(sc);
	}

	@Override
	public int getTypeOfMerchandiseFromPLPC(long plpcID)
			throws ServerArchipelException {
		// Returns the int type of merchandise stored on one product-list-per-customer line, looked
		// up by its ID.
		return pdProductListPerCustomer.getTypeOfMerchandiseFromPLPC(plpcID);
	}

	@Override
	public ArrayList getMerchandiseGarmentsPerCustomerMinimalInfo(long customerID,
			boolean excludeConvertedPlpc) throws ServerArchipelException {
		return pdProduct.getMerchandiseGarmentsPerCustomerMinimalInfo(customerID,
				excludeConvertedPlpc);
	}

	@Override
	public ArrayList getAllProductsOrModels(SelectionCriteria sc, long buID)
			throws ServerArchipelException {
		// The business unit ID narrows the collection that the selection criteria return; this
		// method adds no filtering of its own.
		return pdProduct.getCollection(sc, buID);
	}

	@Override
	public PersistentObject getProduct(long id) throws ServerArchipelException {
		// Builds an empty Product that carries only the ID, and the delegate fills that same
		// object in place. The filled object is what gets returned.
		Product product = new Product();
		product.setID(id);
		pdProduct.load(product);
		return product;
	}

	@Override
	public PersistentObject getProductComplete(long id,
			boolean loadProductFinishingMethodCharge) throws ServerArchipelException {
		// Loading happens in three steps on one object: basic info first, then the details with
		// the fixed true flag and the caller's finishing-method-charge flag, and then the ranking.
		// The ranking is loaded only when the details step attached one.
		Product product = new Product(id);
		pdProduct.loadInfo(product);
		pdProduct.loadProductDetails(product, true, loadProductFinishingMethodCharge);
		if (product.getProductRanking() != null) {
			pdProductRanking.load(product.getProductRanking());
		}
		return product;
	}

	@Override
	public boolean hasModels(long productID) throws ServerArchipelException {
		return pdProduct.hasModels(productID);
	}

	@Override
	public PersistentObject getProductInfo(long id) throws ServerArchipelException {
		// Tries the richer ProductORPack view first. If loading it throws anything at all, the
		// variable is replaced by a plain Product with the same ID. Either way loadInfo then fills
		// the general fields, so the caller gets a ProductORPack only when the pack info could be
		// loaded.
		Product product = null;
		try {
			product = new ProductORPack(id);
			pdProductORPack.loadInfo((ProductORPack) product, false);
		} catch (Exception ex) {
			product = new Product(id);
		}
		pdProduct.loadInfo(product);
		return product;
	}

	@AbsTransactional(doCommit = true)
	@Override
	public long addProduct(PersistentObject obj) throws ServerArchipelException {
		// Returns the ID that the delegate's create call produces for the new product.
		return pdProduct.create((Product) obj);
	}

	@AbsTransactional(propagation = AbsPropagation.SUPPORTS)
	@Override
	public void updateProduct(PersistentObject obj) throws ServerArchipelException {
		// The store goes through self(this) rather than a direct call. When self returns the
		// proxied bean, storeProduct runs under its own doCommit setting instead of this method's
		// SUPPORTS propagation. The returned text is empty when every requested size deletion was
		// possible.
		String strWarningT = ((ProductMgr) self(this)).storeProduct(obj);

		if (!strWarningT.equals("")) { // some lines couldn't be deleted
			// The warning wraps the per-size details between two resource bundle messages and is
			// thrown only after storeProduct has returned.
			strWarningT = getResourceBundle().getString("msgCan_t_delete_all") + " "
					+ strWarningT + "\n"
					+ getResourceBundle().getString("The_sequences_can");
			throw new WarningException(strWarningT, "");
		}
	}

	@AbsTransactional(doCommit = true)
	@Override
	public String storeProduct(PersistentObject obj) throws ServerArchipelException {
		// Prepares the product's sizes before storing. Sizes flagged D that are still used by
		// active lines are kept as updates instead of being deleted. Surviving sizes are
		// renumbered. New sizes may get a size billing group. Returns the accumulated warning
		// text, which is empty when nothing was blocked.
		Product product = (Product) obj;
		String strWarningT = "";

		// Size handling runs only when the product carries a size collection. With a null
		// collection the product is stored without touching its sizes.
		if (product.getAllProductSizes() != null) {
			boolean foundInPRODUCTLISTPERCUSTOMER = false;
			boolean foundInPRODUCTLISTPERDISTRIBPOINT = false;
			boolean foundInDELIVERYVARIATIONS = false;
			boolean foundInWEARERINVENTORY = false;

			/* new Size Definitions collection to be stored */
			ArrayList newProductSizes = new ArrayList();

			Iterator itSize = product.getAllProductSizes().iterator();
			ProductSize ps = null;

			// Sequence numbers restart at 1 on every store and are given in list order to each
			// size that survives, so gaps close up. Example: A unchanged, B flagged D but used in
			// a customer list, C flagged D and unused, D flagged I. After the loop A=1, B=2 with
			// flag U, C keeps flag D and its old number, and D=3.
			short newSequence = 1; // the sequence number to be assigned

			while (itSize.hasNext()) {
				ps = (ProductSize) itSize.next();

				if (ps.getDbFlag() == 'D') {
					// The four checks pass -1L in the finishing-method position and the size ID
					// last, the reverse of updateProductFinishingMethods. All four run even if the
					// first one already finds a line.
					foundInPRODUCTLISTPERCUSTOMER = pdProduct.checkForActiveLines(
							"PRODUCTLISTPERCUSTOMER", product.getID(), -1L, ps.getID());
					foundInPRODUCTLISTPERDISTRIBPOINT = pdProduct.checkForActiveLines(
							"PRODUCTLISTPERDISTRIBPOINT", product.getID(), -1L, ps.getID());
					foundInDELIVERYVARIATIONS = pdProduct.checkForActiveLines(
							"DELIVERYVARIATIONS", product.getID(), -1L, ps.getID());
					foundInWEARERINVENTORY = pdProduct.checkForActiveLines(
							"WEARERINVENTORY", product.getID(), -1L, ps.getID());

					// if an active link was found --> set the flag to Update
					// and assign the sequence number
					if (foundInPRODUCTLISTPERCUSTOMER || foundInPRODUCTLISTPERDISTRIBPOINT
							|| foundInDELIVERYVARIATIONS || foundInWEARERINVENTORY) {
						// The deletion is cancelled by turning the flag into U, and the size takes
						// the next sequence number like any kept size.
						ps.setDbFlag('U');
						ps.setSequenceNumber(newSequence++);
						// Each blocked size puts a newline in front of all the text gathered so
						// far and then appends its own entry. That entry is "Size <code> found in"
						// followed by the table list from composePSFMErrorMessage.
						strWarningT = "\n"
								+ strWarningT.concat(getResourceBundle().getString("Size")
										+ " " + ps.getCode() + " "
										+ getResourceBundle().getString("msgfound_in"));

						strWarningT = strWarningT
								.concat(productService.composePSFMErrorMessage(
										foundInPRODUCTLISTPERCUSTOMER,
										foundInPRODUCTLISTPERDISTRIBPOINT,
										foundInDELIVERYVARIATIONS, foundInWEARERINVENTORY));
					}
				} else {
					// if not the delete Flag --> simply update the sequence
					// number
					if (ps.getDbFlag() != 'I') {
						ps.setDbFlag('U');
					} else if (AppServer.getInstance().hasModule("CHARGESPECIALSIZE")) {
						if (ps.getCode().equals("*")) {
							ps.setMySizeBillingGroup(pdSizeBillingGroup
									.getStandardSizeBillingGroup());
						} else {
							ps.setMySizeBillingGroup(pdSizeDefinition
									.loadSizeBillingGroupForSpecificSize(ps.getID()));
						}
					}

					ps.setSequenceNumber(newSequence++);
				}
				// Every size goes into the new list, including those still flagged D, so the store
				// call below also receives the deletions.
				newProductSizes.add(ps);
			}

			// attach the updated collection of ProductSize objects to the
			// Product
			product.setAllProductSizes(newProductSizes);
		}

		boolean hasBudgetProtection = AppServer.getInstance().hasModule("BUDGETPROTECTION");

		// Budget protection preparation runs only when the BUDGETPROTECTION module is present and
		// the type of merchandise equals 1. It runs before the store, so any change it makes to
		// the product is persisted with it.
		if (hasBudgetProtection && product.getTypeOfMerchandise() == 1) {
			Main.getBean(BudgetProtectionHelper.class)
					.actionsBeforeStoreProduct(product);
		}

		pdProduct.store(product);

		// The caller decides what to do with the warning. updateProduct turns a non-empty one into
		// a WarningException after the store has been done.
		return strWarningT;
	}

	@AbsTransactional(doCommit = true)
	@Override
	public void deleteProduct(long id) throws ServerArchipelException {
		pdProduct.remove(id);
	}

	@Override
	public ArrayList getAllProductsForSearchField(CallbackObject pl, SelectionCriteria sc,
			long processedBUID, long customerID, long invoicedBUID, long productGroupID,
			int productType, int orderByCondition, ArrayList allowedTypesOfMerchandize,
			ArrayList allowedSoilMethods, boolean alsoNotExisting)
			throws ServerArchipelException {
		// Forwards every search argument and the callback object; the callback lets the delegate
		// report progress while it builds the list.
		return pdProduct.getCollectionForSearchField(pl, sc, processedBUID, customerID,
				invoicedBUID, productGroupID, productType, orderByCondition,
				allowedTypesOfMerchandize, allowedSoilMethods, alsoNotExisting);

	}

	@Override
	public ArrayList getAllProductsForSearchFieldTable(SelectionCriteria sc,
			long processedBUID, long customerID, long invoicedBUID, long productGroupID,
			int productType, int orderByCondition, ArrayList allowedTypesOfMerchandize,
			ArrayList allowedSoilMethods, boolean alsoNotExisting)
			throws ServerArchipelException {
		// The table variant fetches a ProductTablePDHelper bean from Main on each call instead of
		// using a field delegate. It takes the same filters as the callback version, minus the
		// callback.
		ProductTablePDHelper pdProductTableHelper = Main
				.getBean(ProductTablePDHelper.class);
		return pdProductTableHelper.dynamicGetCollectionForSearchField(sc,
				processedBUID, customerID, invoicedBUID, productGroupID, productType,
				orderByCondition, allowedTypesOfMerchandize, allowedSoilMethods,
				alsoNotExisting);

	}

	@Override
	public boolean isProductAPackContent(long productID) throws ServerArchipelException {
		return pdPackContents.isProductaPackContent(productID);
	}

	@Override
	public ArrayList getPackContentsWithNoPLPC(long packID, long customerID)
			throws ServerArchipelException {
		return pdPackContents.getPackContentsWithNoPLPC(packID, customerID);
	}

	@Override
	public ArrayList getAllSizeDefinitionsForProduct(long productID)
			throws ServerArchipelException {
		// Returns ProductSize objects even though the method name speaks of size definitions.
		// getAllSizeDefinitionsForProductAndGroup below relies on that element type.
		return pdProductSize.loadAll(productID);
	}

	public ArrayList<SizeDefinition> getAllSizeDefinitionsForProductAndGroup(
			long productID, long sizeGroupID) throws ServerArchipelException {
		// Reuses the full size list of the product and filters it in memory by size grouping code.
		ArrayList<ProductSize> al = pdProductSize.loadAll(productID);

		// A null load result is passed through as null, not as an empty list.
		if (al == null) {
			return null;
		}

		ArrayList<SizeDefinition> dataForSizeGroup = new ArrayList<SizeDefinition>();

		for (ProductSize ps : al) {
			// Sizes without a grouping code are dropped. Once the load returned a list, the result
			// may be empty but is never null.
			if (ps.getSizeGroupingCode() != null
					&& ps.getSizeGroupingCode().getID() == sizeGroupID) {
				dataForSizeGroup.add(ps);
			}
		}

		return dataForSizeGroup;
	}

	@Override
	public Product loadProdForSearchField(String productCode,
			boolean searchForNotExisting) throws ServerArchipelException {
		return pdProduct.loadProdForSearchField(productCode, searchForNotExisting);
	}

	@Override
	public ArrayList getAllProductSizesInPriceListPerCustomer(long productID,
			long filterForPriceListPerCustomer_CustomerID,
			long filterForPriceListPerCustomer_FinMethodID)
			throws ServerArchipelException {
		// The three false flags and the two -1L IDs are fixed. Only the product and the two
		// price-list filters come from the caller.
		ArrayList al = pdProductSize.loadAll(productID, -1L, -1L, false, false, false,
				filterForPriceListPerCustomer_CustomerID,
				filterForPriceListPerCustomer_FinMethodID);

		if (al == null) {
			return null;
		}
		return al;
	}

	@Override
	public ArrayList getAllSizeDefinitionsForProductWithoutStar(long productID)
			throws ServerArchipelException {
		// Unlike getAllSizeDefForProductPerSupplierNoStar, the '*' filtering here is left to
		// productService.
		return productService.getAllSizeDefinitionsForProductWithoutStar(productID);
	}

	@Override
	public ArrayList getAllSizeDefinitionsForSizeType(long sizeTypeID,
			boolean onlyForEmblems, long productGroupID) throws ServerArchipelException {
		return pdSizeType.loadAllSizeDefinitions(sizeTypeID, onlyForEmblems, productGroupID);
	}

	@Override
	public ArrayList getAllSizeDefForProductPerSupplierNoStar(long productID,
			long supplierID) throws ServerArchipelException {
		// The delegate's result still contains the '*' size despite the method name. The loop
		// below removes it.
		ArrayList al = pdProductSize.getAllSizeDefForProductPerSupplierNoStar(productID,
				supplierID);

		if (al == null) {
			return null;
		}
		// Copies every entry except the '*' size into a list sized for the full load. With entries
		// X, *, Y the result is X, Y. A null load gives null.
		Iterator it = al.iterator();
		ArrayList sizeDefinitions = new ArrayList(al.size());
		while (it.hasNext()) {
			SizeDefinition ps = (SizeDefinition) it.next();
			// pass only non star SizeDefinition
			if (!ps.getCode().equals("*")) {
				sizeDefinitions.add(ps);
			}
		}
		return sizeDefinitions;
	}

	@Override
	public PersistentObject getSizeType(long id) throws ServerArchipelException {
		// Same pattern as getProduct: an ID-only object is filled in place by the delegate.
		SizeType sizeType = new SizeType(id);
		pdSizeType.load(sizeType);
		return sizeType;
	}

	@AbsTransactional(doCommit = true)
	@Override
	public long addSizeType(PersistentObject obj) throws ServerArchipelException {
		// Validation is skipped entirely in conversion sessions, so conversions can create size
		// types that the checks below would reject.
		if (!getSession().isConversion()) {
			SizeType st = (SizeType) obj;
			// Rejects a size type with no definitions in the true view or an empty false view. Per
			// the inline note, it also rejects one whose only definition is '*'. Example: false
			// view {*} and true view {} fail with msgAt_least_one_size.
			if (st.getSizeDefinitions(true) == null
					|| st.getSizeDefinitions(false).size() == 0)
				throw new ServerArchipelException(getResourceBundle().getString(
						"msgYou_should_define_at"), "");
			if (st.getSizeDefinitions(true).size() == 0
					&& st.getSizeDefinitions(false).size() == 1)// only *
				throw new ServerArchipelException(getResourceBundle().getString(
						"msgAt_least_one_size"), "");
		}
		return pdSizeType.create((SizeType) obj);
	}

	@AbsTransactional(doCommit = true)
	@Override
	public void updateSizeType(PersistentObject obj) throws ServerArchipelException {
		// Runs the same two checks as addSizeType, then adds a third one that also looks at
		// deletion flags, because an update can mark definitions for removal.
		if (!getSession().isConversion()) {
			SizeType st = (SizeType) obj;
			if (st.getSizeDefinitions(true) == null
					|| st.getSizeDefinitions(false).size() == 0)
				throw new ServerArchipelException(getResourceBundle().getString(
						"msgYou_should_define_at"), "");
			if (st.getSizeDefinitions(true).size() == 0
					&& st.getSizeDefinitions(false).size() == 1)// only *
				throw new ServerArchipelException(getResourceBundle().getString(
						"msgAt_least_one_size"), "");

			// Scans the false view until it finds a definition that is neither flagged D nor '*',
			// remembering the '*' entry along the way. The scan stops at the first such
			// definition, so sdStar is set only if '*' came before it.
			boolean found = false;
			Iterator it = st.getSizeDefinitions(false).iterator();
			SizeTypeSizeDefinition sdStar = null;
			while (it.hasNext() && !found) {
				SizeTypeSizeDefinition sd = (SizeTypeSizeDefinition) it.next();
				found = sd.getDbFlag() != 'D' && !sd.getCode().equals("*");
				if (sd.getCode().equals("*"))
					sdStar = sd;
			}
			// When every non-star definition is marked for deletion, the message depends on two
			// things. If the false view is longer than the true view and the '*' entry is not
			// flagged D, it is msgAt_least_one_size; otherwise it is msgYou_should_define_at.
			if (!found) {
				if (st.getSizeDefinitions(false).size() > st.getSizeDefinitions(true)
						.size() && sdStar.getDbFlag() != 'D')
					throw new ServerArchipelException(getResourceBundle().getString(
							"msgAt_least_one_size"), "");
				else
					throw new ServerArchipelException(getResourceBundle().getString(
							"msgYou_should_define_at"), "");
			}
		}
		pdSizeType.store((SizeType) obj);
	}

	@AbsTransactional(doCommit = true)
	@Override
	public void deleteSizeType(long id) throws ServerArchipelException {
		pdSizeType.remove(id);
	}

	@Override
	public Collection getAllSizeTypes(SelectionCriteria sc)
			throws ServerArchipelException {

		// slice caching:
		// * cache the SizeType and the size definitions per Size Type
		// * there is no need to reload SizeDefinition data (except some may
		// have been deleted)
		Transaction.startCaching(CacheManager.OBJECTS);

		// Caching is switched on before the query, so objects read while building this collection
		// can be served from the transaction's cache.
		return pdSizeType.getCollection(sc);
	}

	@Override
	public boolean existsProductFinishingMethod(long productID, long finishingMethodID)
			throws ServerArchipelException {
		// The method name speaks of finishing methods while the delegate call is
		// existsFinMethodSize; the result is passed through unchanged.
		return pdProductFinishingMethod.existsFinMethodSize(productID, finishingMethodID);
	}

	@Override
	public boolean existsProductSize(long productID, long sizeID)
			throws ServerArchipelException {
		return pdProductSize.existsProductSize(productID, sizeID);
	}

	@Override
	public ArrayList getAllFinishingMethodsForProduct(long productID)
			throws ServerArchipelException {
		return pdProductFinishingMethod.loadAll(productID);
	}

	@Override
	public ArrayList getAllFinishingMethodsForProductWithoutSpecialCharge(long productID)
			throws ServerArchipelException {
		return productService.getAllFinishingMethodsForProductWithoutSpecialCharge(productID);
	}

	@Override
	public ArrayList getAllProductFinMethWithoutSpChInPriceListPerCustomer(
			long productID, long filterForPriceListPerCustomer_CustomerID,
			long filterForPriceListPerCustomer_SizeDefID)
			throws ServerArchipelException {
		// Fixes both loading flags to false and forwards the two price-list filters. This mirrors
		// getAllProductSizesInPriceListPerCustomer for finishing methods.
		return pdProductFinishingMethod.loadAll(productID, false, false,
				filterForPriceListPerCustomer_CustomerID, filterForPriceListPerCustomer_SizeDefID);
	}

	@AbsTransactional(doCommit = true)
	@Override
	public long addPackContents(PersistentObject obj) throws ServerArchipelException {
		return pdPackContents.create((PackContents) obj);
	}

	@AbsTransactional(doCommit = true)
	@Override
	public void updatePackContents(PersistentObject obj) throws ServerArchipelException {
		pdPackContents.store((PackContents) obj);
	}

	@AbsTransactional(doCommit = true)
	@Override
	public void deletePackContents(long id) throws ServerArchipelException {
		pdPackContents.remove(id);
	}

	@AbsTransactional(doCommit = true)
	@Override
	public void updateProductFinishingMethods(long productID,
			ArrayList productFinishingMethods) throws ServerArchipelException {
		// Saves the product's finishing methods, but first removes from the list every method
		// flagged D that still has active lines in the four tables. The removed entries are
		// reported as a WarningException once the rest has been stored.
		boolean foundInPRODUCTLISTPERCUSTOMER = false;
		boolean foundInPRODUCTLISTPERDISTRIBPOINT = false;
		boolean foundInDELIVERYVARIATIONS = false;
		boolean foundInWEARERINVENTORY = false;
		String strWarningT = "";
		try {
			Iterator it = productFinishingMethods.iterator();
			while (it.hasNext()) {
				ProductFinishingMethod fm = (ProductFinishingMethod) it.next();
				// A method flagged D is checked with its own ID in the third position and -1L for
				// the size, the reverse of the size check in storeProduct.
				if (fm.getDbFlag() == 'D') {
					foundInPRODUCTLISTPERCUSTOMER = pdProduct.checkForActiveLines(
							"PRODUCTLISTPERCUSTOMER", productID, fm.getID(), -1L);
					foundInPRODUCTLISTPERDISTRIBPOINT = pdProduct.checkForActiveLines(
							"PRODUCTLISTPERDISTRIBPOINT", productID, fm.getID(), -1L);
					foundInDELIVERYVARIATIONS = pdProduct.checkForActiveLines(
							"DELIVERYVARIATIONS", productID, fm.getID(), -1L);
					foundInWEARERINVENTORY = pdProduct.checkForActiveLines(
							"WEARERINVENTORY", productID, fm.getID(), -1L);

					if (foundInPRODUCTLISTPERCUSTOMER
							|| foundInPRODUCTLISTPERDISTRIBPOINT
							|| foundInDELIVERYVARIATIONS || foundInWEARERINVENTORY) {

						// Unlike storeProduct, which keeps a blocked size as an update, a blocked
						// finishing method is removed from the list, so storeAll never sees it.
						// The list the caller passed in is changed by this.
						it.remove();
						// Builds the text in the same way as storeProduct: a newline goes in front
						// of the whole accumulated text, then "FinishingMethod <code> found in"
						// and the table list are appended.
						strWarningT = "\n"
								+ strWarningT.concat(getResourceBundle().getString(
										"FinishingMethod")
										+ " "
										+ fm.getCode()
										+ " "
										+ getResourceBundle().getString("msgfound_in"));
						strWarningT = strWarningT
								.concat(productService.composePSFMErrorMessage(
										foundInPRODUCTLISTPERCUSTOMER,
										foundInPRODUCTLISTPERDISTRIBPOINT,
										foundInDELIVERYVARIATIONS, foundInWEARERINVENTORY));
					}
				}
			}

			if (!strWarningT.equals("")) {
				// The text gets its msgCannot_delete_all prefix once, after the loop, so all
				// blocked methods share one heading.
				strWarningT = getResourceBundle().getString("msgCannot_delete_all") + " "
						+ strWarningT;
			}
			// If nothing is left in the list, storage is skipped. The WarningException thrown here
			// falls into the catch below and is passed to ExceptionHandlerServer, and the finally
			// block then throws the warning again.
			if (productFinishingMethods.size() == 0) {
				if (!strWarningT.equals(""))
					throw new WarningException(strWarningT, "");
				return;
			}

			// Stores only the entries that remain in the list, including the deletions that were
			// allowed.
			pdProductFinishingMethod.storeAll(productID, productFinishingMethods);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			// The warning is raised from finally, after storeAll has run for the remaining
			// entries. The caller therefore gets the partial save and the warning together.
			if (!strWarningT.equals(""))
				throw new WarningException(strWarningT, "");
		}
	}

	@AbsTransactional(doCommit = true)
	@Override
	public void deleteProductFinishingMethod(long productID, long finishingMethodID)
			throws ServerArchipelException {
		// Runs the same four checks as the bulk update, but for a single finishing method. Here
		// any active line blocks the whole call.
		boolean foundInPRODUCTLISTPERCUSTOMER = pdProduct.checkForActiveLines(
				"PRODUCTLISTPERCUSTOMER", productID, finishingMethodID, -1L);
		boolean foundInPRODUCTLISTPERDISTRIBPOINT = pdProduct.checkForActiveLines(
				"PRODUCTLISTPERDISTRIBPOINT", productID, finishingMethodID, -1L);
		boolean foundInDELIVERYVARIATIONS = pdProduct.checkForActiveLines(
				"DELIVERYVARIATIONS", productID, finishingMethodID, -1L);
		boolean foundInWEARERINVENTORY = pdProduct.checkForActiveLines("WEARERINVENTORY",
				productID, finishingMethodID, -1L);

		// composePSFMErrorMessage gives empty text when no table has active lines. Any other
		// result blocks the removal with a WarningException prefixed by Entries_found_in.
		String strWarningT = productService.composePSFMErrorMessage(
				foundInPRODUCTLISTPERCUSTOMER, foundInPRODUCTLISTPERDISTRIBPOINT,
				foundInDELIVERYVARIATIONS, foundInWEARERINVENTORY);
		if (!strWarningT.equals("")) {
			strWarningT = "\n" + getResourceBundle().getString("Entries_found_in") + " "
					+ strWarningT;
			throw new WarningException(strWarningT, "");
		}
		pdProductFinishingMethod.removeProductFinishingMethod(productID,
				finishingMethodID);
	}

	@Override
	public ArrayList getAllModificationsPerGroup(long modificationGroupID)
			throws ServerArchipelException {
		// Loads the whole group and returns only its modifications list, as filled by that load.
		ModificationGroup mg = new ModificationGroup(modificationGroupID);
		pdModificationGroup.load(mg);
		return mg.getModifications();
	}

	@Override
	public boolean canChangeStockWithStandardSizeFlag(long modificationID,
			boolean stockWithStandardSize) throws ServerArchipelException {
		return pdModification.canChangeStockWithStandardSizeFlag(modificationID,
				stockWithStandardSize);
	}

	@Override
	public HashMap<Long, ArrayList> getAllModificationGroupsForW(
			ArrayList<Long> productIDs) throws ServerArchipelException {
		// Returns, for each product ID, its list of modification groups. An empty or null input
		// gives an empty map, never null.
		HashMap<Long, ArrayList> map = new HashMap<Long, ArrayList>();
		if (productIDs == null || productIDs.size() == 0) {
			return map;
		}

		// cache the product and the product modification for the products of
		// all wearers
		Class[] cache = { Product.class, Wearer.class, Modification.class, ModificationsPerGroup.class,
				ProductModificationGroup.class, Flag.class, RepairType.class, Activity.class,
				ReasonCode.class, DescriptionObject.class };
		// Caching of these classes is switched on before the loop, so objects shared between
		// products can be reused across the repeated loads.
		Transaction.startCaching(cache);

		ArrayList mods = null;
		long productID = -1L;
		Long key = null;
		// Null IDs are skipped and each distinct ID is loaded once. A null load result becomes an
		// empty list, so every key maps to a list. Example: input [5, null, 5, 7] gives keys 5 and
		// 7 after two loads.
		for (Iterator<Long> it = productIDs.iterator(); it.hasNext();) {
			key = it.next();
			if (key == null)
				continue;
			productID = key.longValue();
			if (!map.containsKey(key)) {
				mods = pdProduct.loadAllModificationGroups(productID);
				if (mods == null) {
					mods = new ArrayList();
				}
				map.put(key, mods);
			}
		}
		return map;
	}

	@Override
	public ArrayList<ProductModificationGroup> getAllModificationGroupsForProduct(
			long productID, boolean loadDetails) throws ServerArchipelException {
		return pdProduct.loadAllModificationGroups(productID, loadDetails);
	}

	@AbsTransactional(doCommit = true)
	@Override
	public void convertOldProductsToNewProducts(CallbackObject pl)
			throws ServerArchipelException {
		// The conversion runs in the delegate with the callback for progress, and commits when
		// this method returns.
		pdOldItemToNewItem.convertOldProductToNewProduct(pl);
	}

	@Override
	public ArrayList getModificationsOfProduct(long productID,
			int productModificationSeqNr, boolean onlyWEB, long uniqueItemId)
			throws ServerArchipelException {
		// All filters, including the web-only flag and the unique item ID, are forwarded to the
		// delegate unchanged.
		return pdModification.getModificationsOfProduct(productID,
				productModificationSeqNr, onlyWEB, uniqueItemId);
	}

	@Override
	public ArrayList getGarmentsAndNonGarmentsPerCustomer(long customerID,
			boolean poolItem, boolean codeUniquely, boolean onlyCleanCount)
			throws ServerArchipelException {
		return pdProduct.getGarmentsAndNonGarmentsPerCustomer(customerID, poolItem,
				codeUniquely, onlyCleanCount);
	}

	@Override
	public ArrayList getGarmentsAndNonGarmentsPerCustomer(long customerID,
			boolean codeUniquely, boolean onlyCleanCount, long processingBusinessUnitId,
			long internalBusinessUnitId, long distrPointId, long ldate)
			throws ServerArchipelException {
		// Converts the long date, then calls the seven-argument overload, which also filters on
		// business units and the distribution point.
		Date date = ABSUtil.fromLongToDate(ldate);

		return pdProduct.getGarmentsAndNonGarmentsPerCustomer(customerID, codeUniquely,
				onlyCleanCount, processingBusinessUnitId, internalBusinessUnitId,
				distrPointId, date);
	}

	@Override
	public ArrayList getNonGarmentsPerCustomer(long customerID, boolean poolItem,
			boolean codeUniquely, boolean onlyCleanCount) throws ServerArchipelException {
		// Calls the same delegate method as getGarmentsAndNonGarmentsPerCustomer with an extra
		// trailing true; that flag is the only difference between the two methods.
		return pdProduct.getGarmentsAndNonGarmentsPerCustomer(customerID, poolItem,
				codeUniquely, onlyCleanCount, true);
	}

	@Override
	public ArrayList getMerchandiseGarmentsPerCustomer(long customerID,
			int billingMethod) throws ServerArchipelException {
		return pdProduct.getMerchandiseGarmentsPerCustomer(customerID, billingMethod);
	}

	@Override
	public boolean isEANWNumberUnique(long wcID, long eanNumber)
			throws ServerArchipelException {
		// The weighing category ID and the EAN number are forwarded together; the EAN uniqueness
		// rule itself lives in the delegate.
		return pdWeighingCategory.isEANNumberUnique(wcID, eanNumber);
	}

	@Override
	public boolean isEANPNumberUnique(long productID, long eanNumber)
			throws ServerArchipelException {
		// Same check as isEANWNumberUnique, but against products instead of weighing categories.
		return pdProduct.isEANNumberUnique(productID, eanNumber);
	}

	@Override
	public ArrayList getSizesAvailableForProductsPerSupplier(long productID,
			long supplierProductID, long supplierID,
			boolean shouldCheckAlsoAlreadyUsedSizeDef) throws ServerArchipelException {
		return pdProductSize.getSizesAvailableForProductsPerSupplier(productID,
				supplierProductID, supplierID, shouldCheckAlsoAlreadyUsedSizeDef);
	}

	@Override
	public ArrayList<Supplier> getAllSuppliersForCombo(SelectionCriteria sc)
			throws ServerArchipelException {
		return pdSupplier.getCollectionForCombo(sc);
	}

	@Override
	public ArrayList<Color> getAllColorsForCombo(SelectionCriteria sc)
			throws ServerArchipelException {
		return pdColor.getCollectionForCombo(sc);
	}

	@Override
	public ArrayList<WeighingCategory> getAllWeighingCategoriesForCombo(SelectionCriteria sc)
			throws ServerArchipelException {
		return pdWeighingCategory.getCollectionForCombo(sc);
	}

	@Override
	public ArrayList getSuppliersFromProductSupplier(SelectionCriteria sc)
			throws ServerArchipelException {
		return pdSupplierProduct.getSuppliersFromProductSupplier(sc);
	}

	@Override
	public PersistentObject getSupplierProductAndPriceForDate(long supplierID,
			long productID, long sizeID, long ldate) throws ServerArchipelException {
		// The long date is converted before the lookup, which combines supplier, product and size.
		Date date = ABSUtil.fromLongToDate(ldate);

		return pdSupplierProduct.getSupplierProductAndPriceForDate(supplierID,
				productID, sizeID, date);
	}

	@Override
	public ArrayList<Product> loadAllProductsForPlantProduct(SelectionCriteria sc)
			throws ServerArchipelException {
		return pdPlantProduct.loadAllProducts(sc);
	}

	@Override
	public ArrayList getAllProductsPerPlant(SelectionCriteria sc, long plantID)
			throws ServerArchipelException {
		return pdPlantProduct.loadAll(sc, plantID);
	}

	@AbsTransactional(doCommit = true)
	@Override
	public void storeAllProductsPerPlant(long plantID, ArrayList<PlantProduct> products)
			throws ServerArchipelException {
		// Stores the whole list for the plant in one delegate call and commits once at the end.
		pdPlantProduct.storeAll(plantID, products);
	}

	@AbsTransactional(doCommit = true)
	@Override
	public void deletePlantProduct(long plantID, long productID)
			throws ServerArchipelException {
		pdPlantProduct.deletePlantProduct(plantID, productID);
	}

	@AbsTransactional(doCommit = true)
	@Override
	public void importSupplierCatalog(CallbackObject pl, long supplierID,
			int importFormat, String fileName, long lstartDate, ArrayList linesFile)
			throws ServerArchipelException {
		// The start date is converted, and the import is handed to an ImportSupplierCatalog bean
		// together with the current session. What initialize does with the lines is up to that
		// bean.
		Date startDate = ABSUtil.fromLongToDate(lstartDate);
		ImportSupplierCatalog importSupplierCatalog = Main
				.getBean(ImportSupplierCatalog.class);
		importSupplierCatalog.initialize(pl, supplierID, importFormat, fileName, startDate,
				linesFile, getSession());
	}

	/**
	 * Responsible for filling the substituteProducts lists (where to look for
	 * Products to substitute the required Real Stock) Takes into account here
	 * the Modification Group Scheme and the Type of Merchandise
	 */
	@Override
	public ArrayList getAllSubstituteProducts(long productGroupID, long sizeID,
			boolean onlyStock) throws ServerArchipelException {

		return pdProduct.getAllSubstituteProducts(productGroupID, sizeID, onlyStock);
	}

	/**
	 * Gets all the sizes where the subsitute can be taken from the stock
	 * 
	 * @return ArrayList of ProductSize objects
	 */
	@Override
	public ArrayList getAllSubstituteSizes(long productID, long sizeID,
			boolean onlyAvailableStock) throws ServerArchipelException {
		return pdProduct.getAllSubstituteSizes(productID, sizeID, onlyAvailableStock);
	}

	@AbsTransactional(doCommit = true)
	@Override
	public void disconnectLaundryPSFromSupplierPS(long productID, long sizeID,
			long supplierProductID) throws ServerArchipelException {
		pdProductSizePerSupProduct.removeProductSizePerSupProduct(productID, sizeID,
				supplierProductID);
	}

	@Override
	public FinishingMethod getFinishingMethodStar() throws ServerArchipelException {
		// Two delegate calls: first the ID of the '*' finishing method, then its info loaded into
		// a new object.
		FinishingMethod fm = new FinishingMethod(pdFinishingMethod.getFinishingMethodStarID());
		pdFinishingMethod.loadInfo(fm);
		return fm;
	}

	@Override
	public FinishingMethod getFinishingMethodMinID() throws ServerArchipelException {
		// Same two-step pattern as getFinishingMethodStar, using the ID that
		// getFinishingMethodMinID returns.
		FinishingMethod fm = new FinishingMethod(pdFinishingMethod.getFinishingMethodMinID());
		pdFinishingMethod.loadInfo(fm);
		return fm;

	}

	@Override
	public SizeDefinition getSizeDefinitionStar() throws ServerArchipelException {
		// Only the ID is set; unlike the finishing method lookups above, no info is loaded.
		return new SizeDefinition(pdSizeDefinition.getSizeStarID());
	}

	@Override
	public ArrayList getGarmentsAndNonGarmentsForWorkOrder(long customerID,
			long distributionPointID) throws ServerArchipelException {
		return pdProduct.getGarmentsAndNonGarmentsForWorkOrder(customerID,
				distributionPointID);
	}

	@Override
	public ArrayList getNonGarmentsForWorkOrder(long customerID, long distributionPointID)
			throws ServerArchipelException {
		// Like getNonGarmentsPerCustomer, this differs from its sibling only by a trailing true
		// passed to the same delegate method.
		return pdProduct.getGarmentsAndNonGarmentsForWorkOrder(customerID,
				distributionPointID, true);
	}

	@Override
	public long getMaxLegacyProductCode() throws ServerArchipelException {
		return pdProduct.getMaxLegacyProductCode();
	}

	@Override
	public ArrayList getAllProductsPerDistributionPoint(long customerID,
			long distributionPointID, long departmentID, long deliveryDate,
			boolean onlySER) throws ServerArchipelException {
		// The delivery date is converted inline. onlySER is passed through as is.
		return pdProduct.getAllProductsPerDistributionPoint(customerID, distributionPointID,
				departmentID, ABSUtil.fromLongToDate(deliveryDate), onlySER);
	}

	@Override
	public ArrayList getAllProductsPerDistributionPoint(long customerID,
			long distributionPointID, long departmentID, long deliveryDate,
			boolean onlySER, boolean isORPack) throws ServerArchipelException {
		// The same query as the previous overload, with an extra ORPack flag forwarded to the
		// delegate.
		return pdProduct.getAllProductsPerDistributionPoint(customerID, distributionPointID,
				departmentID, ABSUtil.fromLongToDate(deliveryDate), onlySER, isORPack);
	}

	@Override
	public ArrayList getAllProductsForPlant(long plantID, SelectionCriteria sc)
			throws ServerArchipelException {
		return pdPlantProductSettings.getAllProductsForPlant(plantID, sc);
	}

	@AbsTransactional(doCommit = true)
	@Override
	public void saveOrUpdatePlantProductSettings(ArrayList lines, boolean makeActive)
			throws ServerArchipelException {
		// The company short name is compared case-insensitively with the AMM customer code. When
		// they match, the product-list-per-customer update is skipped on both paths below.
		boolean isAMM = CustomerCode.AMM.getCode().equalsIgnoreCase(
				AppServer.getInstance().getCompanyShortName());
		for (int i = 0; i < lines.size(); i++) {
			PlantProductSettings ps = (PlantProductSettings) lines.get(i);
			// A line whose ID equals 1 goes down the store path, and any other ID goes down the
			// create path.
			if (ps.getID() == 1L) {
				// With makeActive, a changed but inactive line is switched on first. It therefore
				// passes the active check just below and also triggers the customer list update.
				if (makeActive && ps.isChangedForUpdate() && !ps.isActive()) {
					ps.setActive(true);
				}
				if (ps.isActive() && ps.isChangedForUpdate() && !isAMM) {
					// The customer lists are updated from the plant, product, put-up type and the
					// product's washing process before the settings row is stored.
					pdProductListPerCustomer.updateForPlantSpecificSettings(ps
							.getPlant().getID(), ps.getProduct().getID(), ps
							.getPutUpType(), ps.getProduct().getWashingProcess().getID());
				}
				pdPlantProductSettings.store(ps);
			} else {
				// insert if makeActive & isChangedForUpdate
				if (makeActive && ps.isChangedForUpdate()) {
					// A new line is created in two cases. If makeActive applies to a changed line,
					// the line is activated, the customer list is updated unless isAMM, and the
					// line is created. If the line is already active, it is just created. All
					// other lines are skipped.
					ps.setActive(true);
					if (!isAMM) {
						pdProductListPerCustomer.updateForPlantSpecificSettings(ps
								.getPlant().getID(), ps.getProduct().getID(), ps
								.getPutUpType(), ps.getProduct().getWashingProcess()
								.getID());
					}
					pdPlantProductSettings.create(ps);
				} else if (ps.isActive()) { // just insert
					pdPlantProductSettings.create(ps);
				}
			}
		}
	}

	@AbsTransactional(doCommit = true)
	@Override
	public void saveAllPlantProductSettings(ArrayList lines)
			throws ServerArchipelException {
		pdPlantProductSettings.saveAllPlantProductSettings(lines);
	}

	@Override
	public ArrayList getAllProductSizesForPlant(long plantID, SelectionCriteria sc)
			throws ServerArchipelException {
		return pdPlantProductSizeSettings.getAllProductSizesForPlant(plantID, sc);
	}

	@AbsTransactional(doCommit = true)
	@Override
	public void saveAllPlantProductSizeSettings(ArrayList lines)
			throws ServerArchipelException {
		pdPlantProductSizeSettings.saveAllPlantProductSizeSettings(lines);
	}

	@AbsTransactional(doCommit = true)
	@Override
	public void copyPlantProductAndSizeSettings(long fromPlantID, long toPlantID,
			int copyType) throws ServerArchipelException {
		// Product settings are copied before size settings, with the same copyType for both. Both
		// copies commit together.
		pdPlantProductSettings.copyPlantProductSettings(fromPlantID, toPlantID, copyType);
		pdPlantProductSizeSettings.copyPlantSizeSettings(fromPlantID, toPlantID, copyType);
	}

	@Override
	public ArrayList getAllStockRoomProducts(long locationID)
			throws ServerArchipelException {
		return pdProduct.getAllStockRoomProducts(locationID);
	}

	@Override
	public ArrayList getAllStockRoomSize(long locationID, long productID)
			throws ServerArchipelException {
		return pdSizeDefinition.getAllStockRoomSize(locationID, productID);
	}

	@AbsTransactional(doCommit = true)
	@Override
	public void importProductAssign(CallbackObject progress, boolean testRun)
			throws ServerArchipelException {
		// The import runs inside an ImportProductAssign bean. testRun is forwarded so that bean
		// can decide whether to write.
		Main.getBean(ImportProductAssign.class).importProduct(
				progress, testRun);
	}

	@Override
	public ArrayList getDetailsProductsPerSupplier(SelectionCriteria sc)
			throws ServerArchipelException {
		return pdSupplierProduct.dynamicGetCollection(sc);
	}

	@Override
	public void exportProductsToLeanLift(boolean hasKARDEXSHUTTLE)
			throws ServerArchipelException {
		// The export is delegated to a LeanLiftProcedures bean, with the KARDEXSHUTTLE flag passed
		// unchanged.
		Main.getBean(LeanLiftProcedures.class)
				.exportProducts(hasKARDEXSHUTTLE);
	}

	@Override
	public void exportWeeklyVariations(CallbackObject pl, long minDateL,
			long maxDateL, String minProductGroup, String maxProductGroup,
			String minProduct, String maxProduct) throws ServerArchipelException {
		// Writes WEEKLYVARIATION.CSV into the EXPWEEKLYVARIATIONS folder for the given date,
		// product group and product ranges. Progress and errors are reported to the callback when
		// there is one. This method reports failures to the listener and then returns normally.
		Date minDate = ABSUtil.fromLongToDate(minDateL);
		Date maxDate = ABSUtil.fromLongToDate(maxDateL);

		// The listener proxy exists only when a callback was passed. Every progress call below is
		// guarded, so the export also runs without one.
		ProxyCallbackProgressListener proxyPL = null;
		if (pl != null) {
			proxyPL = new ProxyCallbackProgressListener(pl);
		}

		FileOutputStream fos = null;
		OutputStreamWriter osw = null;
		try {
			if (proxyPL != null) {
				proxyPL.startProcess();
			}

			// The full range is recognised only from these exact bounds: a single space as the
			// minimum and six Z for groups or twelve Z for products. Any other pair is reported as
			// a from/to range.
			boolean allProductGroups = minProductGroup.equals(" ")
					&& maxProductGroup.equals("ZZZZZZ");
			boolean allProducts = minProduct.equals(" ")
					&& maxProduct.equals("ZZZZZZZZZZZZ");

			ABSResourceBundle resWeeklyExport = ABSResourceBundle
					.getBundle("ReportWeeklyVariationsForm_Res");
			// This format is used only in the progress message; the dates themselves go to the
			// writer as Date objects.
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
			if (proxyPL != null) {
				proxyPL.setMessage(resWeeklyExport.getString("dateSelection") + " "
						+ resWeeklyExport.getString("from") + " "
						+ dateFormat.format(minDate) + " "
						+ resWeeklyExport.getString("to") + " "
						+ dateFormat.format(maxDate));

				if (allProductGroups) {
					proxyPL.setMessage(resWeeklyExport.getString("productGroupSelection")
							+ " " + resWeeklyExport.getString("lblAll"));
				} else {
					proxyPL.setMessage(resWeeklyExport.getString("productGroupSelection")
							+ " " + resWeeklyExport.getString("from") + " " + minProductGroup
							+ " " + resWeeklyExport.getString("to") + " " + maxProductGroup);
				}

				if (allProducts) {
					proxyPL.setMessage(resWeeklyExport.getString("productSelection") + " "
							+ resWeeklyExport.getString("lblAll"));
				} else {
					proxyPL.setMessage(resWeeklyExport.getString("productSelection") + " "
							+ resWeeklyExport.getString("from") + " " + minProduct + " "
							+ resWeeklyExport.getString("to") + " " + maxProduct);
				}
				proxyPL.setMessage(" ");
			}

			int chset = 0;
			try {
				// If the EXPORTCHARSET setting cannot be read, the error goes through
				// ExceptionHandlerServer and charset code 0 is used, as long as the handler
				// returns instead of throwing.
				chset = AppServer.getIntSettingValue("EXPORTCHARSET");
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
				chset = 0;
			}

			String charsetName = ABSUtil.getCharsetForSystemSetting(chset);

			String exportDirName = AppServer.getStringSettingValue("EXPWEEKLYVARIATIONS");
			// The folder is created before the file is opened, so a missing export directory does
			// not fail the open.
			HelperTools.makeFolder(exportDirName);

			String fileName = "WEEKLYVARIATION.CSV";
			File file = new File(exportDirName, fileName);
			// The file name is fixed and append is false, so each run replaces the previous
			// WEEKLYVARIATION.CSV in the export folder.
			fos = new FileOutputStream(file.getAbsolutePath(), false);
			osw = new OutputStreamWriter(fos, charsetName);

			// The '*' size ID is looked up once and passed to the writer together with the
			// selection bounds and the comma separator.
			long sizeStarID = pdSizeDefinition.getSizeStarID();

			// The number returned by the writer is shown as the totalExported message; no other
			// part of this method uses it.
			long noOfExportedProducts = pdProduct.writeExportWeekly(osw, proxyPL, minDate,
					maxDate, minProductGroup, maxProductGroup, allProductGroups, minProduct,
					maxProduct, allProducts, sizeStarID, ",",
					resWeeklyExport.getString("msgExportingProduct"));

			if (proxyPL != null) {
				proxyPL.setMessage(" ");
				proxyPL.setMessage(resWeeklyExport.getString("totalExported") + " "
						+ noOfExportedProducts);
			}
		} catch (IOException ioe) {
			// I/O errors are shown on the listener and end the method normally, without passing
			// through ExceptionHandlerServer.
			if (proxyPL != null) {
				proxyPL.setErrorMessage(ioe.getMessage());
			}
			return;
		} catch (ProcessCancelledException e) {
			// A cancelled run ends quietly with no message. The finally block still closes the
			// streams and ends the process.
			return;
		} catch (Exception e) {
			// Any other error is shown on the listener and also passed to ExceptionHandlerServer
			// before returning.
			if (proxyPL != null) {
				proxyPL.setErrorMessage(e.getMessage());
			}
			ExceptionHandlerServer.handle(e);
			return;
		} finally {
			try {
				// close the writer first so its buffered content is flushed
				if (osw != null) {
					osw.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException ioe) {
				// A failure while closing is only reported to the listener, so it cannot hide an
				// earlier error.
				if (proxyPL != null) {
					proxyPL.setErrorMessage(ioe.getMessage());
				}
			}
			if (proxyPL != null) {
				// The process end is signalled in every case, including errors and cancellation,
				// so the client's progress dialog is not left open.
				proxyPL.endProcess(getSession());
			}
		}
	}

	@Override
	public int countQualityTestTypesPerBU(long qtt_ID) throws ServerArchipelException {
		// The parameter name qtt_ID is passed on unchanged; the count comes entirely from the
		// delegate.
		return pdQualityTestType.countQualityTestTypesPerBU(qtt_ID);
	}

	@Override
	public ArrayList loadAllQualityTestTypesPerBU(long buID) throws ServerArchipelException {
		return pdQualityTestTypePerBU.loadAllQualityTestTypesPerBU(buID);
	}

	@Override
	public ArrayList loadAllActiveQualityTestTypesAvailable() throws ServerArchipelException {
		return pdQualityTestType.loadAllActiveQualityTestTypesAvailable();
	}

	@Override
	public QualityTestType getDefaultQualityTestType() throws ServerArchipelException {
		return pdQualityTestTypePerBU.getDefaultQualityTestType();
	}

	@Override
	public short getSequenceOfProductSize(long productID, long sizeID)
			throws ServerArchipelException {
		return pdProductSize.getSequenceOfProductSize(productID, sizeID);
	}

	@Override
	public ArrayList getAllTreatmentTypesForCombo(SelectionCriteria sc)
			throws ServerArchipelException {
		return pdTreatmentType.getCollectionForCombo(sc);
	}

	@Override
	public boolean isTreatmentTypeConnectedToBU(long treatmentTypeID)
			throws ServerArchipelException {
		return pdTreatmentType.isTreatmentTypeConnectedToBU(treatmentTypeID);
	}

	@AbsTransactional(doCommit = true)
	@Override
	public void updateAllTreatmentTypesPerBU(ArrayList all)
			throws ServerArchipelException {
		// All entries are removed first by ID, then all are created again. The two separate passes
		// make every removal happen before any insert, so an entry whose ID is reused cannot clash
		// with an older row.
		TreatmentTypePerBU tt = null;
		Iterator it = all.iterator();
		while (it.hasNext()) {
			tt = (TreatmentTypePerBU) it.next();
			pdTreatmentTypePerBU.remove(tt.getID());
		}

		it = all.iterator();
		while (it.hasNext()) {
			tt = (TreatmentTypePerBU) it.next();
			pdTreatmentTypePerBU.create(tt);
		}
	}

	@Override
	public ArrayList getAllProductsMinimalInfo(SelectionCriteria sc)
			throws ServerArchipelException {
		return pdProduct.getAllProductsMinimalInfo(sc);
	}

	@Override
	public ArrayList getAllProductsPerProductGroupAndActivePLPC(long productGroupID,
			long customerID) throws ServerArchipelException {
		return pdProduct.getAllProductsPerProductGroupAndActivePLPC(productGroupID,
				customerID);
	}

	@Override
	public ArrayList getAllProductsPerTreatmentCheckScheme(long treatmentCheckSchemeID,
			SelectionCriteria sc) throws ServerArchipelException {
		return pdProduct
				.getAllProductsPerTreatmentCheckScheme(treatmentCheckSchemeID, sc);
	}

	@Override
	public ArrayList getAllFinishedSizeDefinitions(long sizeDefID,
			boolean filterOnAlternativeSize) throws ServerArchipelException {
		return pdAlternativeSizeDefinition.getAllFinishedSizeDefinitions(sizeDefID,
				filterOnAlternativeSize);
	}

	@Override
	public boolean isAlternativeForSize(long sizeDefID, long alternativeSIzeToCheck)
			throws ServerArchipelException {
		return pdAlternativeSizeDefinition.isAlternativeForSize(sizeDefID,
				alternativeSIzeToCheck);
	}

	@Override
	public ArrayList getAllAlternativeSizesForProductSize(long sizeDefID, long productID)
			throws ServerArchipelException {
		return pdAlternativeSizeDefinition.getAllAlternativeSizesForProductSize(sizeDefID,
				productID);
	}

	@Override
	public ArrayList loadAllActivePackContents(long productID, boolean active,
			long mReferenceDate, int packType) throws ServerArchipelException {
		// The active flag picks between two delegate queries. Both receive the converted reference
		// date and the pack type.
		if (active) {
			return pdPackContents.loadAllActive(productID,
					ABSUtil.fromLongToDate(mReferenceDate), packType);
		} else {
			return pdPackContents.loadAllPackContents(productID,
					ABSUtil.fromLongToDate(mReferenceDate), packType);
		}
	}

	@Override
	public ArrayList getAllProductsByCatalogue(long catalogueID)
			throws ServerArchipelException {
		// Each product from the catalogue is completed in place with loadInfo, so the returned
		// list holds the same, now filled objects.
		ArrayList al = pdCatalogue.getAllProductsByCatalogue(catalogueID);
		Iterator it = al.iterator();
		Product prod = null;
		while (it.hasNext()) {
			prod = (Product) it.next();
			pdProduct.loadInfo(prod);
		}
		return al;
	}

	@Override
	public ArrayList getCollectionForAssembleOrPack(SelectionCriteria sc)
			throws ServerArchipelException {
		return pdPackContents.getCollectionForAssembleOrPack(sc);
	}

	@AbsTransactional(doCommit = true)
	@Override
	public String quickLoadORSAssembler(String firstUniqueItemID, String lastUniqueItemID,
			long cartID, double cartVolume, long loadEmployeeID,
			long assembleEmployeeID, Timestamp timestamp, Stay stay, int type, long treatmentTypeID)
			throws ServerArchipelException {
		// This is the only ORS call in the class. It commits when this method returns, and the
		// resulting string comes from orsService.
		return orsService.quickLoadORSAssembler(firstUniqueItemID,
				lastUniqueItemID, cartID, cartVolume, loadEmployeeID,
				assembleEmployeeID, timestamp, stay, type, treatmentTypeID);
	}

	@Override
	public boolean isParentPack(long productID, long packID)
			throws ServerArchipelException {
		return pdPackContents.isParentPack(productID, packID);
	}

	@Override
	public boolean existAlternativeProducts(long packContentsID)
			throws ServerArchipelException {
		return pdPackContentsAlternative.existAlternativeProducts(packContentsID);
	}

	// Wizards
	@Override
	public ArrayList refreshProductsForConversion(long customerID, int customerSelection,
			long startDateL, int productCategory) throws ServerArchipelException {
		// Wizard support: the long start date is converted before the products to convert are
		// refreshed.
		Date startDate = ABSUtil.fromLongToDate(startDateL);
		return pdProduct.refreshProductsForConversion(customerID, customerSelection,
				startDate, productCategory);
	}

	@Override
	public List<DTOPlpcEmblemTemplateInfo> getAllEmblemTemplatesFromPlpcForProductConversion(
			long customerID, long productId, int customerSelection) throws ServerArchipelException {
		return pdProduct.getAllEmblemTemplatesFromPlpcForProductConversion(customerID,
				productId, customerSelection);
	}

	@Override
	public ArrayList<FinishingMethod> getAllFinishingMethodsForPwbWeb(long customerId,
			long productId, long webUserLanguageId) throws ServerArchipelException {
		return pdFinishingMethod.getAllFinishingMethodsForPwbWeb(customerId, productId,
				webUserLanguageId);
	}

	@Override
	public ArrayList<Product> getAllResidentialProductsForPwbWeb(long customerId,
			long webUserLanguageId) throws ServerArchipelException {
		return pdProduct.getAllResidentialProductsForPwbWeb(customerId, webUserLanguageId);
	}

	@AbsTransactional(doCommit = true)
	public void updatePlantProduct(PlantProductSettings pps, long productGroupID,
			long plantID, boolean status, boolean crbPairScan) throws ServerArchipelException {
		// No @Override here, so this method is not one of the interface methods that this class
		// overrides; it still commits like the other write methods.
		pdPlantProductSettings.updatePlantProduct(pps, productGroupID, plantID, status,
				crbPairScan);
	}

	@Override
	public boolean isUniquePoolItem(long productID) throws ServerArchipelException {
		return pdProduct.isUniquePoolItem(productID);
	}

	@Override
	public PlantProductGroupSettings getPlantProductGroupSettings(
			PlantProductGroupSettings ppgs) throws ServerArchipelException {
		// A fresh key object gets only the plant and product group from the argument, so the
		// argument itself is never filled.
		PlantProductGroupSettings p = new PlantProductGroupSettings();
		p.setPlant(ppgs.getPlant());
		p.setProductGroup(ppgs.getProductGroup());
		try {
			pdPlantProductGroupSettings.load(p);
			// Commits or rolls back explicitly instead of relying only on the annotation.
			// NoDataFoundException means no settings exist and yields null. Other errors go to
			// ExceptionHandlerServer, and if that returns, the object is returned as far as it was
			// filled.
			Transaction.commit();
		} catch (Exception e) {
			Transaction.rollback();
			if (e instanceof NoDataFoundException) {
				return null;
			} else {
				ExceptionHandlerServer.handle(e);
			}
		}

		return p;
	}

	@AbsTransactional(doCommit = true)
	public void savePlantProductGroupSettings(PlantProductGroupSettings ppgs)
			throws ServerArchipelException {
		// Always creates a new row and never looks for an existing one; callers can use
		// getPlantProductGroupSettings first to see whether one exists.
		pdPlantProductGroupSettings.create(ppgs);
	}

	@Override
	public boolean existsProductConversionForSourcePlpc(long sourcePlpcID)
			throws ServerArchipelException {
		return pdProductConversionLine.existsProductConversionForSourcePlpc(sourcePlpcID);
	}

	@Override
	public ProductConversionLine getProductLineToConvertTo(long sourcePlpcID,
			long productConversionID) throws ServerArchipelException {
		// Both IDs go to the delegate together; a source line may have a target only within a
		// given product conversion.
		return pdProductConversionLine.getProductLineToConvertTo(sourcePlpcID,
				productConversionID);
	}

	@Override
	public ArrayList getAllMRPCodes(SelectionCriteria sc)
			throws ServerArchipelException {
		return pdMRPCode.getCollection(sc);
	}

	@AbsTransactional(doCommit = true)
	@Override
	public long addMRPCode(MRPCode po) throws ServerArchipelException {
		// The MRP code methods from here to getExtendedDTOMRPCode are plain create, remove, store
		// and read calls on the MRP code delegate, each write committing on its own.
		return pdMRPCode.create(po);
	}

	@AbsTransactional(doCommit = true)
	@Override
	public void deleteMRPCode(long ID) throws ServerArchipelException {
		pdMRPCode.remove(ID);
	}

	@AbsTransactional(doCommit = true)
	@Override
	public void updateMRPCode(MRPCode po) throws ServerArchipelException {
		pdMRPCode.store(po);
	}

	@Override
	public ArrayList getExtendedDTOMRPCode(long id) throws ServerArchipelException {
		return pdMRPCode.getExtendedDTOMRPCode(id);
	}

	@Override
	public boolean existsMRPCode(MRPCode code) throws ServerArchipelException {
		// Receives the whole MRPCode object rather than an ID, leaving the matching rule to the
		// delegate.
		return pdMRPCode.existsMRPCode(code);
	}

	@Override
	public boolean existsProductsHavingThisMRPCode(long MRPCodeID,
			boolean checkForActive) throws ServerArchipelException {
		return pdMRPCode.existsProductsHavingThisMRPCode(MRPCodeID, checkForActive);
	}

	@Override
	public ArrayList getModificationsByRepairType(long repairTypeID)
			throws ServerArchipelException {
		return pdModification.getModificationsByRepairType(repairTypeID);
	}

	@Override
	public List<FinishingMethod> getFinishingMethodsPerProduct(long customerID,
			long idProduct, long languageID) throws ServerArchipelException {
		return pdFinishingMethod.getFinishingMethodsPerProduct(customerID, idProduct,
				languageID);
	}

	@Override
	public ArrayList<WashingProcess> getAllWashingProcesForWeb(long languageID,
			long productID) throws ServerArchipelException {
		return pdWashingProcess.getAllWashingProcesForWeb(languageID, productID);
	}

	@Override
	public ArrayList<Color> getAllColorsForWeb(long languageID)
			throws ServerArchipelException {
		return pdColor.getAllColorsForWeb(languageID);
	}

	@Override
	public int getPLPCBillingMethod(long customerID, long productID, long sizeID,
			long finishingmethodID) throws ServerArchipelException {
		return pdProductListPerCustomer.getPLPCBillingMethod(customerID, productID,
				sizeID, finishingmethodID);
	}

	@Override
	public int getPLPCBillingMethod(long customerID, long productID, long sizeID,
			long finishingmethodID, long deliveryDate) throws ServerArchipelException {
		// Same lookup as the four-argument overload, narrowed by the converted delivery date.
		return pdProductListPerCustomer.getPLPCBillingMethod(customerID, productID,
				sizeID, finishingmethodID, ABSUtil.fromLongToDate(deliveryDate));
	}

	@Override
	public ArrayList<ProductSize> getSizeDefinitionsForWeb(long productID,
			long customerID, long webUserLanguageID, int webUserSizeSelection)
			throws ServerArchipelException {
		// The '*' size ID is fetched first so the web query can treat that size specially,
		// together with the user's size selection mode.
		long sizeStarId = pdSizeDefinition.getSizeStarID();

		return pdProductSize.getSizeDefinitionsForWeb(productID, customerID,
				webUserLanguageID, sizeStarId, webUserSizeSelection);
	}

	@Override
	public ArrayList<ProductFinishingMethod> getFinishingMethodsForWeb(long customerID,
			long productID, long sizeID, long webUserLanguageID)
			throws ServerArchipelException {
		// Also passes the '*' size ID, looked up inline, to the finishing method query.
		return pdProductFinishingMethod.getFinishingMethodsForWeb(customerID, productID,
				sizeID, webUserLanguageID, pdSizeDefinition.getSizeStarID());
	}

	@Override
	public SizeDefinition getFirstSize(long productID) throws ServerArchipelException {
		// The '*' size ID goes to the delegate again here, so the first size can be chosen with
		// that size in mind.
		return pdProductSize.getFirstSize(productID, pdSizeDefinition.getSizeStarID());
	}

	@Override
	public long getFirstSizeNotStar(long customerID, long productID, long finishingmethodID)
			throws ServerArchipelException {
		return pdProductListPerCustomer.getFirstSizeNotStar(customerID, productID,
				finishingmethodID);
	}

	@Override
	public ArrayList getAllProductWashingProcesses(long productID)
			throws ServerArchipelException {
		return pdProductWashingProcess.loadAll(productID);
	}

	@AbsTransactional(doCommit = true)
	@Override
	public void updateProductWashingProcesses(long productID,
			ArrayList productWashingProcesses) throws ServerArchipelException {
		pdProductWashingProcess.storeAll(productID, productWashingProcesses);
	}

	@AbsTransactional(doCommit = true)
	@Override
	public void deleteProductWashingProcess(long productID, long washingProcessID)
			throws ServerArchipelException {
		pdProductWashingProcess.removeProductWashingProcess(productID, washingProcessID);
	}

	@Override
	public ArrayList getAllProductGroupsForCustomer(long customerID,
			long webUserLanguageId, long plantLanguageId)
			throws ServerArchipelException {
		return pdProductGroup.getCollectionForCustomer(customerID, webUserLanguageId,
				plantLanguageId);
	}

	@Override
	public ArrayList getAllDetailsProducts(SelectionCriteria sc)
			throws ServerArchipelException {
		return pdProduct.dynamicGetCollection(sc);
	}

	@Override
	public int getPackingSequence(long productID) throws ServerArchipelException {
		return pdProduct.getPackingSequence(productID);
	}

	@Override
	public boolean fileExist(File f) throws ServerArchipelException {
		// Checks the file on the file system of the machine where this manager runs, not on the
		// client.
		return f.exists();
	}

	@Override
	public ArrayList getAllProductsForTouchScreenSearch(SelectionCriteria sc)
			throws ServerArchipelException {
		return pdProduct.getAllProductsForTouchScreenSearch(sc);
	}

	@Override
	public Product loadProdSizesAndProdFM(Product product)
			throws ServerArchipelException {
		// Returns whatever object the delegate gives back, which may or may not be the same
		// instance that was passed in.
		return pdProduct.loadProdSizesAndProdFM(product);
	}

	@Override
	public ArrayList<ProductConvWrInventory> getAllProductConvWrInventories(
			long productConversionId, int customerSelection, long customerID,
			long productId, long startDateL) throws ServerArchipelException {
		// The long start date is converted, then conversion records are loaded together with
		// wearer details.
		Date startDate = ABSUtil.fromLongToDate(startDateL);
		return pdProductConvWrInventory.loadAllIncludingWearerDetails(productConversionId,
				customerSelection, customerID, productId, startDate);
	}

	@Override
	public ArrayList getAllSizesForConversion(long customerID, String customerField,
			long productID) throws ServerArchipelException {
		return pdSizeDefinition.getAllSizesForConversion(customerID, customerField,
				productID);
	}

	@Override
	public BusinessUnit getProcessingBUByProductGroup(long productID, long customerID)
			throws ServerArchipelException {
		return pdProduct.getProcessingBUByProductGroup(productID, customerID);
	}

	@Override
	public SupplierProduct getSupplierProductForWeb(long productID)
			throws ServerArchipelException {
		return pdSupplierProduct.getSupplierProductForWeb(productID);
	}

	@Override
	public QualityGrade getGetDefaultSalesGrade(long productID)
			throws ServerArchipelException {
		return pdProduct.getGetDefaultSalesGrade(productID);
	}

	@Override
	public boolean checkProductConversionForMoveWearerEmployment(long customerID,
			long wearerEmploymentID) throws ServerArchipelException {
		return pdProductConversion.checkProductConversionForMoveWearerEmployment(
				customerID, wearerEmploymentID);
	}

	@Override
	public DTOProductConversion getProductConversionDTO(long customerID,
			long productID, boolean addMode, long distributionPointId)
			throws ServerArchipelException {
		return pdProductConversion.getProductConversionDTO(customerID, productID, addMode,
				distributionPointId);
	}

	@Override
	public DTOProductConversion getProductConversionDTOForMoveWearerEmployment(
			long customerID, long productID) throws ServerArchipelException {
		// Uses the same DTO query as getProductConversionDTO with a fixed set of extra arguments.
		// Only the customer and product come from the caller.
		return pdProductConversion.getProductConversionDTO(customerID, productID, true, 2,
				-1L, true);
	}

	@Override
	public ProductConversionSize getProductConversionSize(long productConversionID,
			long sourceSizeID) throws ServerArchipelException {
		return pdProductConversionSize.getProductConversionSize(productConversionID,
				sourceSizeID);
	}

	@Override
	public ProductConversionSize getProductConversionForIssue(long customerID,
			long sourceProductID, long wearerInventoryID, long sourceSizeDefinitionID,
			int checkDate, boolean checkSource) throws ServerArchipelException {
		return pdProductConversion.getProductConversionForIssue(customerID,
				sourceProductID, wearerInventoryID, sourceSizeDefinitionID, checkDate,
				checkSource);
	}

	@Override
	public ArrayList<SizeDefinition> getAllSizesForWebAvgDelivery(long customerID,
			long productID, long languageID) throws ServerArchipelException {
		return pdSizeDefinition.getAllSizesForWebAvgDelivery(customerID, productID,
				languageID);
	}

	@AbsTransactional(doCommit = true)
	@Override
	public void updateTurnOverGroupsForProduct(Product p)
			throws ServerArchipelException {
		pdProduct.updateTurnOverGroupsForProduct(p);
	}

	@Override
	public String getBusinessUnitRentForPLPC(long customerID, long productID,
			long sizeID, long finishingmethodID) throws ServerArchipelException {
		// Passes true as the last flag; updatePLPCRentBusinessUnitForRQA calls the same service
		// method with false.
		return productService.getBusinessUnitRentForPLPC(customerID, productID, sizeID,
				finishingmethodID, true);
	}

	@AbsTransactional(doCommit = true)
	@Override
	public void updatePLPCRentBusinessUnitForRQA(long customerID, long productID,
			long sizeID, long finishingmethodID) throws ServerArchipelException {
		// The rent business unit is written only when the service returns empty text for these
		// keys and the product-list line's billing method is not 4. Otherwise nothing changes.
		if (productService.getBusinessUnitRentForPLPC(customerID, productID, sizeID,
				finishingmethodID, false).equals("")) {
			ProductListPerCustomer plpc = pdProductListPerCustomer.getPLPCRentBU(customerID,
					productID, sizeID, finishingmethodID, null);
			if (plpc.getBillingMethod() != 4) {
				pdProductListPerCustomer.updatePLPCRentBusinessUnitForRQA(customerID,
						productID, sizeID, finishingmethodID);
			}
		}
	}

	@Override
	public boolean isModificationActive(long id) throws ServerArchipelException {
		return pdModification.isModificationActive(id);
	}

	@Override
	public ArrayList<FinishingMethod> getFinishingMethodsFromCPL(long customerID,
			long productID, long distribPointID, long departmentID, long deliveryDate,
			long sizeDefinitionID) throws ServerArchipelException {
		return pdFinishingMethod.getFinishingMethodsFromCPL(customerID, productID,
				distribPointID, departmentID, ABSUtil.fromLongToDate(deliveryDate),
				sizeDefinitionID);
	}

	@Override
	public ArrayList getProductSizeFromCPL(long customerID, long productID,
			long distribPointID, long departmentID, long deliveryDate)
			throws ServerArchipelException {
		return pdProductSize.getProductSizeFromCPL(customerID, productID, distribPointID,
				departmentID, ABSUtil.fromLongToDate(deliveryDate));
	}

	@Override
	public boolean existsProductConversionForWearerInvProductAndSizeDef(long customerId,
			long sourceProductId, long destinationProductId, long sourceSizeDefId,
			long destinationSizeDefId, long wearerInvId) throws ServerArchipelException {
		return pdProductConversion.existsProductConversion(customerId, sourceProductId,
				destinationProductId, sourceSizeDefId, destinationSizeDefId, wearerInvId);
	}

	@Override
	public double getMTheoreticalWeightForPack(long packID, long prodID, long sizeID,
			long mReferenceDate) throws ServerArchipelException {
		return pdPackContents.getMTheoreticalWeightForPack(packID, prodID, sizeID,
				ABSUtil.fromLongToDate(mReferenceDate));
	}

	@Override
	public boolean isEasyCareFromPLPC(long product_id, long sizedefinition_id,
			long finishingmethod_id, long customer_id) throws ServerArchipelException {
		return pdProductListPerCustomer.isEasyCareFromPLPC(product_id, sizedefinition_id,
				finishingmethod_id, customer_id);
	}

	@Override
	public ArrayList getAllFinishingMethodsForConversion(long customerID,
			String customerField, long productID) throws ServerArchipelException {
		return pdFinishingMethod.getAllFinishingMethodsForConversion(customerID,
				customerField, productID);
	}

	@AbsTransactional(doCommit = true)
	@Override
	public ArrayList createOrUpdateAllOutOfServiceProduct(ArrayList oosList)
			throws ServerArchipelException {
		// A null input gives an empty result list rather than null.
		ArrayList results = new ArrayList();
		if (oosList == null) {
			return results;
		}

		for (OutOfServiceProduct oos : (ArrayList<OutOfServiceProduct>) oosList) {
			// An ID of -1 marks an entry that was never saved and is created. Any other ID is
			// stored over the existing row.
			if (oos.getID() == -1L) {
				pdOutOfServiceProduct.create(oos);
			} else {
				pdOutOfServiceProduct.store(oos);
			}
			// return copies to not get serialized objects in the web part
			OutOfServiceProduct oosCopy = (OutOfServiceProduct) oos.makeCopy();
			results.add(oosCopy);
		}

		return results;
	}

	@Override
	public ArrayList getPhaseOutCPLForDIP(long plpdpID) throws ServerArchipelException {
		return pdProductConversionCPL.getPhaseOutCPLForDIP(plpdpID);
	}

	@Override
	public boolean existsPLPCForAllowPreWashProduct(long productID, boolean filterCustomer,
			boolean filterPLPC, boolean plpcWithPreWash) throws ServerArchipelException {
		return pdProductListPerCustomer.existsPLPCForAllowPreWashProduct(productID,
				filterCustomer, filterPLPC, plpcWithPreWash);
	}

	@Override
	public ArrayList<SupplierModel> getSupplierModelListsDynamic(SelectionCriteria sc)
			throws ServerArchipelException {
		return pdSupplierModel.dynamicGetCollection(sc);
	}

	@Override
	public ArrayList<AggSupplierProduct> getAggSupplierProductListsDynamic(
			SelectionCriteria sc) throws ServerArchipelException {
		return pdAggSupplierProduct.dynamicGetCollection(sc);
	}

	@Override
	public ArrayList getAllSupplierModelsForSearchFieldTable(SelectionCriteria sc)
			throws ServerArchipelException {
		return pdSupplierModel.getCollection(sc);
	}

	@Override
	public ArrayList getAllAggSupplierProductsForSearchField(SelectionCriteria sc)
			throws ServerArchipelException {
		return pdAggSupplierProduct.getCollection(sc);
	}

	@Override
	public CustomerProductContractModel getCustomerProductContractModel(long customerID,
			long productID, boolean all) throws ServerArchipelException {
		// Combines three independent lookups into one model: the valid contract combinations, the
		// sizes without '*', and all finishing methods of the product.
		return new CustomerProductContractModel(
				customerID,
				productID,
				pdProductListPerCustomer.getProdContractValidCombinations(customerID,
						productID, all),
				productService.getAllSizeDefinitionsForProductWithoutStar(productID),
				pdProductFinishingMethod.loadAll(productID)
		);
	}

	@Override
	public ArrayList getAllProductContractFinishingMethods(long customerID,
			long productID, long date, boolean loadSpecialCharge,
			boolean excludeConvertedPlpc) throws ServerArchipelException {
		// Reads the finishing methods of the customer's product contract for the converted date.
		// If that list contains '*', meaning all methods, it is replaced by the product's full
		// finishing method list.
		ArrayList pcFinMeths = pdProductListPerCustomer.getProdContractFinMethCollection(
				customerID, productID, ABSUtil.fromLongToDate(date), excludeConvertedPlpc);
		Iterator it = pcFinMeths.iterator();
		FinishingMethod fm = null;
		boolean sizeStarFound = false;
		// Only records whether any entry has code '*'. The scan always reads the whole list.
		while (it.hasNext()) {
			fm = (FinishingMethod) it.next();
			if (fm.getCode().equals("*")) {
				sizeStarFound = true;
			}
		}
		// With '*' present, the contract list is dropped. Example: contract methods [*, A] with
		// loadSpecialCharge false become every finishing method of the product except those with a
		// special charge.
		if (sizeStarFound) {
			if (!loadSpecialCharge) {
				pcFinMeths = productService
						.getAllFinishingMethodsForProductWithoutSpecialCharge(productID);
			} else {
				pcFinMeths = productService.getAllFinishingMethodsForProduct(productID);
			}
			// When converted lines are excluded, each method in the widened list is kept only if a
			// not-converted customer line exists for it; -1L is passed for the size. The contract
			// list itself is not filtered this way.
			if (excludeConvertedPlpc && pcFinMeths != null) {
				it = pcFinMeths.iterator();
				while (it.hasNext()) {
					fm = (FinishingMethod) it.next();
					if (!pdProductListPerCustomer.existsNotConvertedPlpc(customerID,
							productID, -1L, fm.getID())) {
						it.remove();
					}

				}
			}
		}
		return pcFinMeths;
	}

	@Override
	public ArrayList getAllProductContractFinishingMethodsAndCheckDefined(long customerID,
			long prodID, long sizeID) throws ServerArchipelException {
		// Uses today's date, loads special charges and keeps converted lines. Each method is then
		// checked for a size-specific definition.
		ArrayList allFm = getAllProductContractFinishingMethods(customerID, prodID,
				ABSUtil.fromDateToLong(new Date(System.currentTimeMillis())), true, false);
		if (allFm == null) {
			return null;
		}
		ArrayList allFmFiltered = new ArrayList();
		Iterator it = allFm.iterator();
		FinishingMethod fm = null;
		while (it.hasNext()) {
			fm = (FinishingMethod) it.next();
			// Fills the product-size definition flag on each method for this customer, product and
			// size before it is tested.
			pdFinishingMethod.loadProductSizeFMDefined(fm, customerID, prodID, sizeID);
			if (fm.isProductFinishingMethodDefined()) {
				allFmFiltered.add(fm);
			}
		}
		// An empty result becomes null, so callers see the same value whether nothing was found or
		// the contract list was null.
		return allFmFiltered.size() == 0 ? null : allFmFiltered;
	}

	@Override
	public ArrayList getProductContractFinMethInPriceListPerCustomer(long customerID,
			long productID, long filterForPriceListPerCustomer_CustomerID,
			long filterForPriceListPerCustomer_SizeDefID)
			throws ServerArchipelException {
		ArrayList pcFinMeths = pdProductListPerCustomer
				.getProdContractFinMethInPriceListPerCustomer(customerID, productID,
						filterForPriceListPerCustomer_CustomerID,
						filterForPriceListPerCustomer_SizeDefID);
		// Returns early on the first '*' entry with the product's full finishing method list;
		// otherwise the contract list goes back unchanged.
		Iterator it = pcFinMeths.iterator();
		FinishingMethod fm = null;
		while (it.hasNext()) {
			fm = (FinishingMethod) it.next();
			if (fm.getCode().equals("*")) {
				return getAllFinishingMethodsForProduct(productID);
			}
		}

		return pcFinMeths;
	}

	@Override
	public boolean existSupplierProductsForSupplierModel(long supplierModel_id)
			throws ServerArchipelException {
		return pdAggSupplierProduct.existSupplierProductsForSupplierModel(supplierModel_id);
	}

	@Override
	public boolean existActiveOrderingTermsForLevelParent(int level, long parentID)
			throws ServerArchipelException {
		return pdAggSupplierOrderingTerms.existActiveOrderingTermsForLevelParent(level,
				parentID);
	}

	@Override
	public boolean existActivePriceTermsForLevelParent(int level, long parentID)
			throws ServerArchipelException {
		return pdAggSupplierPriceTerms
				.existActivePriceTermsForLevelParent(level, parentID);
	}

	@Override
	public ArrayList<DTOSupplierPerProductSizes> getAllAggSupplierProductsForProductSize(
			long productID, long sizeDefinitionID, long referenceDate,
			boolean checkDate, long supplierID) throws ServerArchipelException {
		return pdAggSupplierProduct
				.getAllAggSupplierProductsForProductSize(productID, sizeDefinitionID,
						ABSUtil.fromLongToDate(referenceDate), checkDate, supplierID);
	}

	@Override
	public ArrayList<DTOSupplierPerProductSizes> getAllAggSupplierProductsForProductSize(
			long productID, long sizeDefinitionID, long referenceDate,
			boolean checkDate, boolean forExternalSuppliers)
			throws ServerArchipelException {
		return pdAggSupplierProduct
				.getAllAggSupplierProductsForProductSize(productID, sizeDefinitionID,
						ABSUtil.fromLongToDate(referenceDate), checkDate,
						forExternalSuppliers);
	}

	@Override
	public boolean isSizeStarDefinedForSizeType(long sizeTypeID)
			throws ServerArchipelException {
		// True only when a '*' size ID exists, meaning a positive value, and it appears among the
		// size type's definitions. contains compares against a new SizeDefinition built from that
		// ID, so the match depends on how SizeDefinition defines equality.
		long sizeStarID = -1L;
		ArrayList<SizeDefinition> sizeDefPerSizeType = null;
		sizeStarID = pdSizeDefinition.getSizeStarID();
		sizeDefPerSizeType = pdSizeType.loadAllSizeDefinitions(sizeTypeID, false, -1L);
		if (sizeStarID > 0L && sizeDefPerSizeType != null
				&& sizeDefPerSizeType.size() > 0 && sizeDefPerSizeType.contains(new SizeDefinition(sizeStarID))) {
			return true;
		}
		return false;
	}

	@Override
	public AggSupplierProductSize getAggSupplierProductsForBackOrderExecution(long boeID,
			long supplierID, boolean isEmblem) throws ServerArchipelException {
		AggSupplierProductSize result = null;
		// The emblem flag chooses between the two back-order lookups. Either returned ID is
		// wrapped in a new object that load then fills.
		if (isEmblem) {
			result = new AggSupplierProductSize(pdAggSupplierProductSize
					.getAggSupplierProductSizeForBackOrderWOLE(boeID, supplierID));
		} else {
			result = new AggSupplierProductSize(pdAggSupplierProductSize
					.getAggSupplierProductSizeForBackOrderWOL(boeID, supplierID));
		}
		if (result != null) {
			pdAggSupplierProductSize.load(result);
		}
		return result;
	}

	@Override
	public SizeDefinition getMatchingSizeDefinitionForSupplierProductSize(long productID,
			long aggSupplierProductSizeID) throws ServerArchipelException {
		return pdSizeDefinition.getMatchingSizeDefinitionForSupplierProductSize(productID,
				aggSupplierProductSizeID);
	}

	@Override
	public ArrayList<AggSupplierProductSize> getAllAggSupplierProductSizes(
			SelectionCriteria sc) throws ServerArchipelException {
		return pdAggSupplierProductSize.getAllAggSupplierProductSizes(sc);
	}

	@Override
	public List<Product> getAllProductsForProdSizeAggSupplProduct(
			long aggSupplierProductID) throws ServerArchipelException {
		return pdProduct.getAllProductsForProdSizeAggSupplProduct(aggSupplierProductID);
	}

	@Override
	public List<SizeDefinition> getAllSizesForProdSizeAggSupplProdSize(long productID,
			long aggSupplierProductSizeID) throws ServerArchipelException {
		return pdSizeDefinition.getAllSizesForProdSizeAggSupplProdSize(productID,
				aggSupplierProductSizeID);
	}

	@Override
	public ArrayList<SupplierModel> getSupplierModelCollectionForPurchaseOrderLine(
			SelectionCriteria condition) throws ServerArchipelException {
		return pdSupplierModel.getSupplierModelCollectionForPurchaseOrderLine(condition);
	}

	@Override
	public ArrayList<AggSupplierProduct> getAggSupplierProductCollectionForPurchaseOrderLine(
			SelectionCriteria condition) throws ServerArchipelException {
		return pdAggSupplierProduct
				.getAggSupplierProductCollectionForPurchaseOrderLine(condition);
	}

	@Override
	public ArrayList<AggSupplierProductSize> getAggSupplierProductSizeCollectionForPurchaseOrderLine(
			SelectionCriteria condition) throws ServerArchipelException {
		return pdAggSupplierProductSize
				.getAggSupplierProductSizeCollectionForPurchaseOrderLine(condition);
	}

	@Override
	public ArrayList<SizeDefinition> getAllSizeDefForAggSupplierProductNoStar(
			long productID, long supplierID) throws ServerArchipelException {
		// Applies the same in-memory '*' filter as getAllSizeDefForProductPerSupplierNoStar, but
		// on the aggregated supplier product sizes.
		ArrayList al = pdProductSize.getAllSizeDefForAggSupplierProductNoStar(productID,
				supplierID);

		if (al == null) {
			return null;
		}
		Iterator it = al.iterator();
		ArrayList sizeDefinitions = new ArrayList(al.size());
		SizeDefinition ps = null;
		while (it.hasNext()) {
			ps = (SizeDefinition) it.next();
			// pass only non star SizeDefinition
			if (!ps.getCode().equals("*")) {
				sizeDefinitions.add(ps);
			}
		}
		return sizeDefinitions;
	}

	@Override
	public boolean hasOrderingTermsLinkedToSupplierProducts(long supplierModelID)
			throws ServerArchipelException {
		// Any error from the lookup goes to ExceptionHandlerServer. If that returns without
		// throwing, false is returned as if no ordering terms were linked.
		boolean result = false;
		try {
			result = pdSupplierModel.hasOrderingTermsLinkedToSupplierProducts(supplierModelID);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return result;
	}

	@Override
	public boolean hasOrderingTermsLinkedToSupplierProductSizes(long supplierProductID)
			throws ServerArchipelException {
		return pdAggSupplierProduct.hasOrderingTermsLinkedToSupplierProductSizes(supplierProductID);
	}

	@Override
	public boolean hasPriceTermsLinkedToSupplierProducts(long supplierModelID)
			throws ServerArchipelException {
		return pdSupplierModel.hasPriceTermsLinkedToSupplierProducts(supplierModelID);
	}

	@Override
	public boolean hasPriceTermsLinkedToSupplierProductSizes(long supplierProductID)
			throws ServerArchipelException {
		return pdAggSupplierProduct.hasPriceTermsLinkedToSupplierProductSizes(supplierProductID);
	}

	@AbsTransactional(doCommit = true)
	@Override
	public File convertProduct(CallbackObject callbackObject,
			long fromProductID, long intoProductID, long fromSizeID, long intoSizeID,
			long plantID, boolean includePriceLists, boolean testRun)
			throws ServerArchipelException {
		// Runs the product conversion under a log job. It creates the job and one part named
		// Product Conversion, passes the part ID to the conversion so it can log, and then builds
		// the log export file. It returns that file, or null when the log could not be built.
		LogProcessJob logProcessJob = null;
		ProxyCallbackProgressListener proxyPL = null;
		ViewProcessLog viewProcessLog = null;
		ContextAbsLogProcessJobCreation contextAbsLogprocess = null;
		AbsLogProcessJob absLogProcessJob = null;
		AbsLogProcessJobPart absLogProcessJobPart = null;
		long abslogProcessJobID = 0;
		long abslogProcessJobPartID = 0;
		File exportFile = null;

		proxyPL = new ProxyCallbackProgressListener(callbackObject);
		try {
			proxyPL.startProcess();

			long plantIDforLogProcess = plantID;

			// A plantID of -1 still needs a plant for the log job, so the workstation's plant is
			// used there. The conversion itself still receives -1.
			if (plantID == -1L) {
				plantIDforLogProcess = getSession().getWorkstation().getPlant().getID();
			}
			logProcessJob = Main.getBean(LogProcessJob.class);
			contextAbsLogprocess = new ContextAbsLogProcessJobCreation(
					"ProductConversionWizard");
			contextAbsLogprocess.setPlantID(plantIDforLogProcess);
			// The job is created from the context first, because the part must point to that job
			// before the part can be created.
			absLogProcessJob = logProcessJob
					.createAbsLogProcessJobObject(contextAbsLogprocess);
			absLogProcessJobPart = new AbsLogProcessJobPart();
			absLogProcessJobPart.setAbsLogProcessJob(absLogProcessJob);
			absLogProcessJobPart.setProcessName("Product Conversion");
			absLogProcessJobPart = Main.getBean(LogProcessJob.class)
					.createAbsLogProcessJobPart(absLogProcessJobPart);
			abslogProcessJobID = absLogProcessJob.getID();
			abslogProcessJobPartID = absLogProcessJobPart.getID();

			pdProduct.convertProduct(fromProductID, fromSizeID, intoProductID, intoSizeID,
					plantID, includePriceLists, testRun, abslogProcessJobPartID);

			// The log file is built only when both the job and the part received positive IDs.
			if (abslogProcessJobID > 0L && abslogProcessJobPartID > 0L) {
				viewProcessLog = Main.getBean(ViewProcessLog.class);
				exportFile = viewProcessLog.viewProcessLog(proxyPL, abslogProcessJobID,
						abslogProcessJobPartID);
			}
		} catch (Exception e) {
			// Errors anywhere, including in the log creation, go to ExceptionHandlerServer. If
			// that returns, the method ends with a null file.
			ExceptionHandlerServer.handle(e);
		} finally {
			// The progress process is ended in finally, so the client is released even after an
			// error.
			proxyPL.endProcess(getSession());
		}
		return exportFile;
	}

	@Override
	public ArrayList<Product> getPhaseInOutProductsForPLPC(long plpcID)
			throws ServerArchipelException {
		// Always holds exactly two entries: index 0 is the phase-in product and index 1 the
		// phase-out product. An empty Product takes the place of a side that is missing, so
		// callers can read both indexes without null checks.
		ArrayList<Product> result = new ArrayList<Product>(2);
		Product phaseInProduct = pdProductConversionLine.getPhaseProductsForPLPC(plpcID,
				true);
		if (phaseInProduct != null) {
			result.add(phaseInProduct);
		} else {
			result.add(new Product());
		}
		Product phaseOutProduct = pdProductConversionLine.getPhaseProductsForPLPC(plpcID,
				false);
		if (phaseOutProduct != null) {
			result.add(phaseOutProduct);
		} else {
			result.add(new Product());
		}
		return result;
	}

	@Override
	public List<Product> getAllProductsForProdSizeAggSupplModel(long supplierModelID)
			throws ServerArchipelException {
		return pdProduct.getAllProductsForProdSizeAggSupplModel(supplierModelID);
	}

	@Override
	public List<Product> getAllProductsForProdSizeAggSupplProductSize(
			long aggSupplierProductSizeID) throws ServerArchipelException {
		return pdProduct
				.getAllProductsForProdSizeAggSupplProductSize(aggSupplierProductSizeID);
	}

	@Override
	public List<SizeDefinition> getAllSizesForProdSizeAggSupplProduct(long productID,
			long aggSupplierProductID) throws ServerArchipelException {
		return pdSizeDefinition.getAllSizesForProdSizeAggSupplProduct(productID,
				aggSupplierProductID);
	}

	@Override
	public List<SizeDefinition> getAllSizesForProdSizeAggSupplModel(long productID,
			long supplierModelID) throws ServerArchipelException {
		return pdSizeDefinition.getAllSizesForProdSizeAggSupplModel(productID,
				supplierModelID);
	}

	@Override
	public List<AggSupplierProductSize> getAggSupplierProductSizesForManualPREQ(
			long aggSupplierProductID, long laundryProductID, long laundrySizeID)
			throws ServerArchipelException {
		return pdAggSupplierProductSize.getAggSupplierProductSizesForManualPREQ(
				aggSupplierProductID, laundryProductID, laundrySizeID);
	}

	@Override
	public ArrayList<ProductTransportArticle> getTransportArticlesPerProduct(long productID)
			throws ServerArchipelException {
		// The transport article methods below come in four levels: product, product size, plant
		// product and plant product size. Each level has its own delegate.
		return pdProductTransportArticle.getTransportArticlesPerProduct(productID);
	}

	@Override
	public ArrayList<ProductTransportArticle> getTransportArticlesPerProductSize(
			long productID, long sizeID)
			throws ServerArchipelException {
		return pdProductTransportArticle.getTransportArticlesPerProductSize(productID, sizeID);
	}

	@Override
	public ArrayList<ProductTransportArticle> getTransportArticlesPerPlantProduct(
			long plantID, long productID) throws ServerArchipelException {
		return pdPlantProductTransportArticle.getTransportArticlesPerPlantProduct(plantID,
				productID);
	}

	@Override
	public ArrayList<ProductTransportArticle> getTransportArticlesPerPlantProductSize(
			long plantID, long productID, long sizeID)
			throws ServerArchipelException {
		return pdPlantProductSizeTranspArticle.getTransportArticlesPerPlantProductSize(
				plantID, productID, sizeID);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void saveTransportArticlesPerProduct(ArrayList lines)
			throws ServerArchipelException {
		// Each of the four save methods commits its own list in a single delegate call; they are
		// not chained.
		pdProductTransportArticle.saveTransportArticlesPerProduct(lines);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void saveTransportArticlesPerProductSize(ArrayList lines)
			throws ServerArchipelException {
		pdProductSizeTransportArticle.saveTransportArticlesPerProductSize(lines);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void saveTransportArticlesPerPlantProduct(ArrayList lines)
			throws ServerArchipelException {
		pdPlantProductTransportArticle.saveTransportArticlesPerPlantProduct(lines);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void saveTransportArticlesPerPlantProductSize(ArrayList lines)
			throws ServerArchipelException {
		pdPlantProductSizeTranspArticle.saveTransportArticlesPerPlantProductSize(lines);
	}

	@Override
	public List<TreatmentsPerSubcontractor> getAllTreatmentsTypePerSubcontractor(
			long subcontractorID) throws ServerArchipelException {
		return pdSubcontractor.getAllTreatmentsTypePerSubcontractor(subcontractorID);
	}

	@Override
	public List<TreatmentType> getAllExternalAvailableTreatmentsType(long subcontractorID)
			throws ServerArchipelException {
		return pdSubcontractor.getAllExternalAvailableTreatmentsType(subcontractorID);
	}

	@Override
	public int getPlantProductPackingGroup(long plantID, long productID)
			throws ServerArchipelException {
		// Reads the packing group from the plant's product settings, not from the product itself.
		return pdPlantProductSettings.getPlantProductPackingGroup(plantID, productID);
	}

	@Override
	public ArrayList<WashingProcess> getWashingProcessesForMachine(long machineID)
			throws ServerArchipelException {
		return pdWashingProcess.getCollectionForMachine(machineID);
	}

	@Override
	public List<Subcontractor> getAllSubcontractorsForCurrentPlant()
			throws ServerArchipelException {
		return pdSubcontractor.getAllSubcontractorsForCurrentPlant();
	}

	@Override
	public ArrayList<WashingProcess> getWashingProcessesForActiveMachinesOfPlant(long plantID) throws ServerArchipelException {
		return pdWashingProcess.getCollectionForActiveMachinesOfPlant(plantID);
	}

	@Override
	public boolean existsMaxCartTransportArticlesPerProduct(long productID) throws ServerArchipelException {
		return pdProductTransportArticle.existsMaxCartTransportArticlesPerProduct(productID);
	}

	@Override
	public boolean existsMaxCartTransportArticlesPerPlantProduct(long plantID,
			long productID) throws ServerArchipelException {
		return pdPlantProductTransportArticle.existsMaxCartTransportArticlesPerPlantProduct(plantID,
				productID);
	}

	@Override
	public boolean existsMaxCartTransportArticlesPerProductSize(long productID,
			long sizeDefID) throws ServerArchipelException {
		return pdProductSizeTransportArticle.existsMaxCartTransportArticlesPerProductSize(productID,
				sizeDefID);
	}

	@Override
	public boolean existsMaxCartTransportArticlesPerPlantProductSize(long plantID,
			long productID, long sizeDefID) throws ServerArchipelException {
		return pdPlantProductSizeTranspArticle.existsMaxCartTransportArticlesPerPlantProductSize(plantID,
				productID, sizeDefID);
	}

	@Override
	public boolean existsActiveSuppProdWithModificationsForSupplier(long supplierID)
			throws ServerArchipelException {
		return pdAggSupplierProduct.existsActiveSuppProdWithModificationsForSupplier(supplierID);
	}

	@Override
	public int getMaterialMaintenanceProtection(long productID)
			throws ServerArchipelException {
		return pdProduct.getMaterialMaintenanceProtection(productID);
	}

	@Override
	public boolean isProductScanCleanroomPair(long productID) throws ServerArchipelException {
		// The product counts as a cleanroom pair scan if the settings of the current business
		// unit's plant say so, or else if the product itself does. A missing settings row falls
		// back to the product flag.
		PlantProductSettings pps = pdPlantProductSettings.getUnique(getSession()
				.getCurrentBusinessUnit().getPlant().getID(), productID);
		return (pps != null && pps.isCleanRoomBatchPairScan()) ||
				pdProduct.isProductScanCleanroomPair(productID);
	}

	@Override
	public HashMap<ProductSizeDTO, ArrayList<Long>> getAllProductConversionForScannedUI(
			long custID, long destProdID, long destSizeID, long wiID)
			throws ServerArchipelException {
		return pdProductConversion.getAllProductConversionForScannedUI(custID, destProdID,
				destSizeID, wiID);
	}

	@Override
	public boolean hasRecordsToPrintingOrderFormReport(long reportParamRunID, long customerID,
			long distributionPointID) throws ServerArchipelException {
		// The report run ID, customer and distribution point together decide whether there is
		// anything to print.
		return pdProduct.hasRecordsToPrintingOrderFormReport(reportParamRunID, customerID,
				distributionPointID);
	}

	@Override
	public List<SizeBillingGroup> getAllSizeBillingGroupsAvailable(long productGroupID)
			throws ServerArchipelException {
		return pdSizeBillingGroup.getAllSizeBillingGroupAvailable(productGroupID);
	}

	@Override
	public SizeBillingGroup getStandardSizeBillingGroup() throws ServerArchipelException {
		return pdSizeBillingGroup.getStandardSizeBillingGroup();
	}

	@Override
	public List<SizeBillingGroup> getSizeBillingGroupForProductGroup(long productGroupID)
			throws ServerArchipelException {
		return pdSizeBillingGroup.getSizeBillingGroupForProductGroup(productGroupID);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void updateSizeDefinition(PersistentObject obj)
			throws ServerArchipelException {
		// With CHARGESPECIALSIZE and a billing group on the size definition, the group is first
		// copied to the product sizes, and then the definition itself is saved.
		if (AppServer.getInstance().hasModule("CHARGESPECIALSIZE")) {
			SizeDefinition sd = (SizeDefinition) obj;
			if (sd.getSizeBillingGroup() != null) {
				pdProductSize.updateSizeBillingGroupOfProductSize(sd);
			}
		}
		genericUpdate(obj);
	}

	@Override
	public SizeBillingGroup getDefaultSizeBillingGroupForProductSize(long productID,
			long sizeDefinitionID) throws ServerArchipelException {
		return productService.getDefaultSizeBillingGroupForProductSize(productID,
				sizeDefinitionID);
	}

	@Override
	public boolean canChangeStandardSizeBillingGroup(long oldStandardSBGID,
			long newStandardSBGID) throws ServerArchipelException {
		// Returns true when either the old or the new standard group is already in use. The second
		// lookup runs only when the first one finds nothing.
		boolean isSizeBillingGroupAlreadyInUse = pdSizeBillingGroup
				.isSizeBillingGroupAlreadyInUse(oldStandardSBGID);
		if (!isSizeBillingGroupAlreadyInUse) {
			isSizeBillingGroupAlreadyInUse = pdSizeBillingGroup
					.isSizeBillingGroupAlreadyInUse(newStandardSBGID);
		}
		return isSizeBillingGroupAlreadyInUse;
	}

	@Override
	public boolean isSizeBillingGroupAlreadyInUse(long sizeBillingGroupID)
			throws ServerArchipelException {
		return pdSizeBillingGroup.isSizeBillingGroupAlreadyInUse(sizeBillingGroupID);
	}

	@Override
	public boolean isSizeBillingGroupAlreadyInUseWithinProductGroup(
			long sizeBillingGroupID, long productGroupID)
			throws ServerArchipelException {
		return pdSizeBillingGroup.isSizeBillingGroupAlreadyInUseWithinProductGroup(sizeBillingGroupID,
				productGroupID);
	}

	@Override
	@AbsTransactional(doCommit=true)
	public void updateContractForComponentsProducts(long contractID,
			boolean allowNonContractProducts) throws ServerArchipelException {
		// The contract flag is passed on together with the contract ID, and the change commits
		// when this method returns.
		pdContract.updateContractForComponentsProducts(contractID, allowNonContractProducts);
	}

	@Override
	public long getExistingStandardProduct(long customerID, long productID)
			throws ServerArchipelException {
		return pdProductListPerCustomer.getExistingStandardProduct(customerID, productID);
	}

	@Override
	public List<FinishingMethod> getFinishingMethodsPerProductForClientFilter(
			long customerID, long productID, long languageID, long clientID)
			throws ServerArchipelException {
		// Delegates to productService instead of the finishing method delegate, passing the client
		// ID as an extra filter.
		return productService.getFinishingMethodsPerProductForClientFilter(customerID, productID, languageID, clientID);
	}

	@Override
	public boolean isFabricChargeUsedOnUniqueItem(long fabricChargeID) throws ServerArchipelException {
		// The fabric charge ID is checked against unique items only; other kinds of use are not
		// covered by this call.
		return pdUniqueItemFabricCharge.isFabricChargeUsedOnUniqueItem(fabricChargeID);
	}

	@Override
	public DTOCodeDesc[] getFabricsForProduct(long productID) throws ServerArchipelException {
		return pdProduct.getFabricsForProduct(productID);
	}

	@Override
	public List<UniqueItemFabricCharge> getUniqueItemFabricCharge(long itemID, boolean rag)
			throws ServerArchipelException {
		return pdUniqueItemFabricCharge.getUniqueItemFabricCharge(itemID, rag);
	}

	@Override
	public int getTypeOfMerchandiseForContractProduct(long contractProductID) throws ServerArchipelException {
		return pdProduct.getTypeOfMerchandiseForContractProduct(contractProductID);
	}

	@Override
	public ArrayList<Color> getAllColorsForEmblemTypeAndCustomer(int colorKind, long customerID) throws ServerArchipelException {
		// The int colorKind and the customer ID are passed straight through; no filtering happens
		// in this class.
		return pdColor.getCollectionForEmblemTypeAndCustomer(colorKind, customerID);
	}

}
