package obvatia.bl.contract;
import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerWashPrice;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.GeneralPriceListTableRowHelper;
import obvatia.bl.customer.GenericDiscount;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.GenericRentPrice;
import obvatia.bl.customer.PriceListPerMarketSegment;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ProductsInServiceTableRowHelper;
import obvatia.bl.customer.Season;
import obvatia.bl.customer.SeasonType;
import obvatia.bl.session.AppServer;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCustomerRentDiscount;
import obvatia.dal.customer.IPDCustomerWashDiscount;
import obvatia.dal.customer.IPDCustomerWeightDiscount;
import obvatia.dal.customer.IPDDiscountListPerCustomer;
import obvatia.dal.customer.IPDGeneralPriceList;
import obvatia.dal.customer.IPDPriceListPerCustomer;
import obvatia.dal.customer.IPDPriceListPerMarketSegment;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDSeason;
import obvatia.dal.customer.IPDSeasonType;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.dal.customer.PricesPDHelper;
import obvatia.dal.product.ProductInServiceTableHelper;
import obvatia.dto.util.DTORemoteDataContainerInfo;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.IPOTableRowHelper;
import obvatia.util.PORemoteDataContainer;
import obvatia.util.SelectionCriteria;
import obvatia.util.SessionCache;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class ContractMgr extends GenericManager implements IContractMgr {

	private transient IPDProductListPerCustomer pdProductListPerCustomer;

	private transient IPDGeneralPriceList pdGeneralPriceList;

	private transient IPDPriceListPerCustomer pdPriceListPerCustomer;

	private transient IPDDiscountListPerCustomer pdDiscountListPerCustomer;

	private transient IPDCustomerWashDiscount pdCustomerWashDiscount;

	private transient IPDCustomerRentDiscount pdCustomerRentDiscount;

	private transient IPDCustomerWeightDiscount pdCustomerWeightDiscount;

	private transient IPDPriceListPerMarketSegment pdPriceListPerMarketSegment;

	private transient IPDSeasonType pdSeasonType;

	private transient IPDSeason pdSeason;

	public DTORemoteDataContainerInfo getAllGeneralPriceLists(String visibleColumn, SelectionCriteria sc)
			throws ServerArchipelException {

		IPOTableRowHelper tableRowHelper = new GeneralPriceListTableRowHelper();

		PORemoteDataContainer generalPriceListsRemoteDataContainer = new PORemoteDataContainer(pdGeneralPriceList
				.getCollectionForGrid(visibleColumn, sc), tableRowHelper);

		// The container is registered under a fixed name, so a later call replaces the earlier
		// grid data under that name; the returned info uses the same name.
		AppServer.registerRemoteDataContainer("generalPriceListsRemoteDataContainer",
				generalPriceListsRemoteDataContainer);

		return generalPriceListsRemoteDataContainer.getDTORemoteDataContainerInfo("generalPriceListsRemoteDataContainer");
	}

	public ArrayList getAllPriceListPerCustomers(SelectionCriteria sc, boolean onlyActive)
			throws ServerArchipelException {
		return pdPriceListPerCustomer.getCollection(sc, onlyActive);
	}

	public boolean checkLifeSpanPriceListPerCustomer(long id, long lstartDate, long lendDate,
			ArrayList additionalWhereFields, ArrayList additionalWhereValues) throws ServerArchipelException {
		// Both bounds arrive as longs and are turned into SQL dates before the overlap check.
		Date startDate = ABSUtil.fromLongToDate(lstartDate);
		Date endDate = ABSUtil.fromLongToDate(lendDate);
		return pdPriceListPerCustomer.checkLifeSpan(id, startDate, endDate, additionalWhereFields, additionalWhereValues);
	}

	public ArrayList getAllDiscountListPerCustomers(SelectionCriteria sc, boolean onlyActive)
			throws ServerArchipelException {
		return pdDiscountListPerCustomer.getCollection(sc, onlyActive);
	}

	public boolean existsCustomerSpecificPrice(long customerId, int priceListType) throws ServerArchipelException {
		return pdPriceListPerCustomer.existsCustomerSpecificPrice(customerId, priceListType);
	}

	@AbsTransactional(doCommit = true)
	public void saveAllCustomerDiscounts(int priceType, ArrayList lines) throws ServerArchipelException {
		// Only price types 1 (wash), 2 (rent) and 5 (weight) are stored; any other type is ignored
		// silently and the transaction still commits.
		switch (priceType) {
		case 1:
			pdCustomerWashDiscount.storeAllCustomerWashDiscounts(lines);
			break;
		case 2:
			pdCustomerRentDiscount.storeAllCustomerRentDiscounts(lines);
			break;
		case 5:
			pdCustomerWeightDiscount.storeAllCustomerWeightDiscounts(lines);
			break;
		default:
		}
	}

	public void saveAllCustomerPrices(int priceType, PersistentObject parentPO, ArrayList prices)
			throws ServerArchipelException {
		PricesPDHelper pricesPDHelper = Main.getBean(PricesPDHelper.class);
		pricesPDHelper.saveAllCustomerPrices(priceType, parentPO, prices);
		// The commit must come before the reload below, so the reloaded list-per-customer row
		// reflects the saved prices rather than the pre-save state.
		Transaction.commit();
		// Only a ProductListPerCustomer parent has a row in the product-list-per-customer grid;
		// other parents need no grid refresh.
		if (parentPO instanceof ProductListPerCustomer) {
			// owner of the PLPC remote data container
			if (SessionCache.getSessionVariable(ContractMgr.class,
					"productListPerCustDataContainer") != null) {
				ProductListPerCustomer plpc = (ProductListPerCustomer) parentPO;
				// Reloads the parent from storage so the derived totals shown in the grid match
				// what was just committed.
				pdProductListPerCustomer.load(plpc);
				AppServer.updateObjectInRemoteDataContainer("productListPerCustDataContainer", plpc);
			}
		}
	}

	public void saveAllCustomerDiscounts(int priceType, PersistentObject parentPO, ArrayList discounts)
			throws ServerArchipelException {
		PricesPDHelper pricesPDHelper = Main.getBean(PricesPDHelper.class);
		pricesPDHelper.saveAllCustomerDiscounts(priceType, parentPO, discounts);
		// Same ordering as in saveAllCustomerPrices: commit first, then reload and push the row
		// into the open grid.
		Transaction.commit();
		if (parentPO instanceof ProductListPerCustomer) {
			// owner of the PLPC remote data container
			if (SessionCache.getSessionVariable(ContractMgr.class,
					"productListPerCustDataContainer") != null) {
				ProductListPerCustomer plpc = (ProductListPerCustomer) parentPO;
				pdProductListPerCustomer.load(plpc);
				AppServer.updateObjectInRemoteDataContainer("productListPerCustDataContainer", plpc);
			}
		}
	}

	public ArrayList getAllCustomerPrices(int priceType, PersistentObject parentPO) throws ServerArchipelException {
		PricesPDHelper pricesPDHelper = Main.getBean(PricesPDHelper.class);
		return pricesPDHelper.getAllCustomerPrices(priceType, parentPO);
	}

	public ArrayList getAllCustomerDiscounts(int priceType, PersistentObject parentPO) throws ServerArchipelException {
		PricesPDHelper pricesPDHelper = Main.getBean(PricesPDHelper.class);
		return pricesPDHelper.getAllCustomerDiscounts(priceType, parentPO);
	}

	public ArrayList getAllBudgetProtectionCustomerPrices(PersistentObject parentPO, int priceComponent)
			throws ServerArchipelException {
		PricesPDHelper pricesPDHelper = Main.getBean(PricesPDHelper.class);
		return pricesPDHelper.getAllBudgetProtectionCustomerPrices(parentPO, priceComponent);
	}

	public GenericPrice findPrice(int priceType, PersistentObject po, long ldate) throws ServerArchipelException {
		Date date = ABSUtil.fromLongToDate(ldate);
		return contractService.findPrice(priceType, po, date);
	}

	public GenericPrice findPriceWithVolume(int priceType, PersistentObject po, long ldate, int qty)
			throws ServerArchipelException {
		Date date = ABSUtil.fromLongToDate(ldate);
		// The wash cost-of-goods price flag is set on the helper bean before the lookup, so
		// findPriceWithVolume sees it; the flag stays set on that bean after this call.
		Main.getBean(PricesPDHelper.class).setWashCOGPriceSeparate(true);
		return Main.getBean(PricesPDHelper.class).findPriceWithVolume(priceType, po, date, qty);
	}

	public CustomerWashPrice findCustomerWashPrice(ProductListPerCustomer plpc, long ldate, int washPriceType)
			throws ServerArchipelException {
		Date date = ABSUtil.fromLongToDate(ldate);
		// The cast relies on the helper returning a CustomerWashPrice for this call; any other
		// type fails here with a ClassCastException.
		return (CustomerWashPrice) Main.getBean(PricesPDHelper.class).findCustomerWashPriceDiscount(plpc, date, true,
				true, true, washPriceType);
	}

	public GenericDiscount findDiscount(int priceType, PersistentObject po, long ldate)
			throws ServerArchipelException {
		Date date = ABSUtil.fromLongToDate(ldate);
		return Main.getBean(PricesPDHelper.class).findDiscount(priceType, po, date);
	}

	@AbsTransactional(doCommit = true)
	public void deleteCustomerPrice(int priceType, GenericPrice price) throws ServerArchipelException {
		Main.getBean(PricesPDHelper.class).deleteCustomerPrice(priceType, price);
	}

	@AbsTransactional(doCommit = true)
	public void deleteCustomerDiscount(int priceType, GenericDiscount discount) throws ServerArchipelException {
		Main.getBean(PricesPDHelper.class).deleteCustomerDiscount(priceType, discount);
	}

	public Hashtable getSpecificPriceListPriorities(long customerID, long ldate) throws ServerArchipelException {
		Date date = ABSUtil.fromLongToDate(ldate);
		return Main.getBean(PricesPDHelper.class).getSpecificPriceListPriorities(customerID, date);
	}

	public Hashtable getSpecificDiscountListPriorities(long customerID, long ldate) throws ServerArchipelException {
		Date date = ABSUtil.fromLongToDate(ldate);
		return Main.getBean(PricesPDHelper.class).getSpecificDiscountListPriorities(customerID, date);
	}

	public ArrayList getCurrentCWRentPrices(ProductListPerCustomer plpc, boolean matchExactCustomerFrequency)
			throws ServerArchipelException {
		PricesPDHelper pricesPDHelper = Main.getBean(PricesPDHelper.class);
		// Uses the current system time as the reference date, so results depend on when the call
		// is made.
		return pricesPDHelper.findChangesPerWeekPrices(plpc, new Date(System.currentTimeMillis()), true,
				matchExactCustomerFrequency);
	}

	public ArrayList getCurrentWashPrices(ProductListPerCustomer plpc) throws ServerArchipelException {
		PricesPDHelper pricesPDHelper = Main.getBean(PricesPDHelper.class);
		return pricesPDHelper.findWashPrices(plpc, new Date(System.currentTimeMillis()));
	}

	public Hashtable<Integer, GenericPrice> getAllProductListPerCustomerPrices(ProductListPerCustomer plpc)
			throws ServerArchipelException {
		// Keys of the result are price types; the wash price is always stored under key 1, even
		// when it was looked up as type 100.
		Hashtable<Integer, GenericPrice> allPrices = new Hashtable<Integer, GenericPrice>(4);
		Date currDate = new Date(System.currentTimeMillis());
		GenericPrice gp = null;
		IPricesPDHelper pricesPDHelper = Main.getBean(PricesPDHelper.class);

		// find rent price
		gp = pricesPDHelper.findPrice(2, plpc, currDate, true);
		if (gp != null) {
			allPrices.put(2, gp);
		}

		// find wash price
		pricesPDHelper.setWashCOGPriceSeparate(true);
		// A charge-washes-only-for-COG value of 3 switches the lookup to price type 100; the
		// result still lands under key 1.
		if (plpc.getChargeWashesOnlyForCOG() == 3) {
			gp = pricesPDHelper.findPrice(100, plpc, currDate, true);
		} else {
			gp = pricesPDHelper.findPrice(1, plpc, currDate, true);
		}
		if (gp != null) {
			allPrices.put(1, gp);
		}

		// Each remaining type is added only when a price exists, so callers must treat a missing
		// key as "no current price".
		gp = pricesPDHelper.findPrice(3, plpc, currDate);
		if (gp != null) {
			allPrices.put(3, gp);
		}

		gp = pricesPDHelper.findPrice(4, plpc, currDate);
		if (gp != null) {
			allPrices.put(4, gp);
		}

		gp = pricesPDHelper.findPrice(9, plpc, currDate);
		if (gp != null) {
			allPrices.put(9, gp);
		}

		gp = pricesPDHelper.findPrice(104, plpc, currDate);
		if (gp != null) {
			allPrices.put(104, gp);
		}

		gp = pricesPDHelper.findPrice(105, plpc, currDate);
		if (gp != null) {
			allPrices.put(105, gp);
		}
		return allPrices;
	}

	public Hashtable getAllProductListPerCustomerDiscounts(ProductListPerCustomer plpc)
			throws ServerArchipelException {
		// Only rent (2) and wash (1) discounts are collected; a type with no current discount is
		// left out of the table rather than stored as null.
		Hashtable allDiscounts = new Hashtable<Integer, GenericDiscount>(2); // number of discount types
		Date currDate = new Date(System.currentTimeMillis());
		GenericDiscount gd = null;

		// find rent discount
		gd = Main.getBean(PricesPDHelper.class).findDiscount(2, plpc, currDate);
		if (gd != null) {
			allDiscounts.put(2, gd);
		}

		// find wash discount
		gd = Main.getBean(PricesPDHelper.class).findDiscount(1, plpc, currDate);
		if (gd != null) {
			allDiscounts.put(1, gd);
		}

		return allDiscounts;
	}

	public GenericRentPrice getDefaultWearerInventoryPrice(int noOfChanges, long customerID, long productID,
			long sizeDefinitionID, long finishingMethodID, long ldate, boolean useSysSettingSetPricePerChange,
			boolean fromWearerInv) throws ServerArchipelException {
		Date date = ABSUtil.fromLongToDate(ldate);
		try {
			// The system setting can only narrow the caller's flag: both must be true. If the
			// setting cannot be read, the flag falls back to false.
			useSysSettingSetPricePerChange = useSysSettingSetPricePerChange
					&& AppServer.getBooleanSettingValue("SETPRICEPERCHANGE");
		} catch (Exception e) {
			useSysSettingSetPricePerChange = false;
		}
		// The literal 2 and false are fixed arguments to the change-per-week lookup for
		// wearer-inventory defaults.
		return Main.getBean(PricesPDHelper.class).findChangesPerWeekPrice(2, noOfChanges,
				customerID, productID, sizeDefinitionID, finishingMethodID, date,
				false,
				useSysSettingSetPricePerChange, fromWearerInv);
	}

	public PersistentObject getPriceListPerMarketSegment(long id) throws ServerArchipelException {
		PriceListPerMarketSegment obj = new PriceListPerMarketSegment(id);
		pdPriceListPerMarketSegment.load(obj);
		return obj;
	}

	@AbsTransactional(doCommit = true)
	public long addPriceListPerMarketSegment(PriceListPerMarketSegment obj) throws ServerArchipelException {
		return pdPriceListPerMarketSegment.create(obj);
	}

	@AbsTransactional(doCommit = true)
	public void updatePriceListPerMarketSegment(PriceListPerMarketSegment obj) throws ServerArchipelException {
		pdPriceListPerMarketSegment.store(obj);
	}

	@AbsTransactional(doCommit = true)
	public void deletePriceListPerMarketSegment(long id) throws ServerArchipelException {
		pdPriceListPerMarketSegment.remove(id);
	}

	public int getSpecificPriceListPriority(long customerID, int priceType, long ldate) throws ServerArchipelException {
		Date date = ABSUtil.fromLongToDate(ldate);
		return Main.getBean(PricesPDHelper.class).getSpecificPriceListPriority(customerID, priceType, date);

	}

	/**
	 * Unlike getAllPLPCSeasons, this does not check the id first and always returns the loaded
	 * list.
	 */
	public ArrayList getAllSeasonsForSeasonType(long seasonTypeID) throws ServerArchipelException {
		SeasonType st = new SeasonType(seasonTypeID);
		pdSeasonType.loadInfo(st);
		ArrayList seasons = pdSeason.loadAll(seasonTypeID);
		Iterator it = seasons.iterator();
		Season s;
		while (it.hasNext()) {
			s = (Season) it.next();
			s.setSeasonType(st);
		}
		return seasons;
	}

	public ArrayList getSeasonsForProductSizeFM(long customerID, long productID, long sizeID, long finishingMethodID)
			throws ServerArchipelException {
		return pdSeason.getSeasonsForProductSizeFM(customerID, productID, sizeID, finishingMethodID);
	}

	public ArrayList getSeasonsForProductSizeFM(long customerID, long productID, long sizeID, long finishingMethodID,
			boolean filterDate) throws ServerArchipelException {
		return pdSeason.getSeasonsForProductSizeFM(customerID, productID, sizeID, finishingMethodID, filterDate);
	}

	public ArrayList getSeasonsForProductSizeFM(long customerID, long productID, long sizeID, long finishingMethodID,
			boolean filterDate, boolean checkSize) throws ServerArchipelException {
		return pdSeason.getSeasonsForProductSizeFM(customerID, productID, sizeID, finishingMethodID, filterDate,
				checkSize);
	}

	public boolean existsPLPCForSeasonType(long seasonTypeID) throws ServerArchipelException {
		return pdSeasonType.existsPLPCForSeasonType(seasonTypeID);
	}

	public ArrayList getAllPLPCSeasons(long plpcID) throws ServerArchipelException {
		long seasonTypeID = pdProductListPerCustomer.getSeasonTypeID(plpcID);
		// A season type id of zero or less means the list-per-customer row has no season type;
		// callers then get null, not an empty list.
		if (seasonTypeID <= 0) {
			return null;
		} else {
			// One SeasonType instance is loaded and shared by every returned season, so each
			// season does not load it again.
			SeasonType st = new SeasonType(seasonTypeID);
			pdSeasonType.loadInfo(st);
			ArrayList seasons = pdSeason.loadAll(seasonTypeID);
			Iterator it = seasons.iterator();
			Season s;
			while (it.hasNext()) {
				s = (Season) it.next();
				s.setSeasonType(st);
			}
			return seasons;
		}
	}

	public boolean isCustomerVisited(long lvisitDate, long customerID, boolean checkNonBusinessDays)
			throws ServerArchipelException {
		Date visitDate = ABSUtil.fromLongToDate(lvisitDate);
		DeliverySchemeProcedures deliverySchemesProcedures = Main.getBean(DeliverySchemeProcedures.class);
		return deliverySchemesProcedures.isCustomerVisited(visitDate, customerID, checkNonBusinessDays);
	}

	public boolean isCustomerVisitedOrHasMovedInStop(long lvisitDate, long customerID, boolean checkNonBusinessDays,
			boolean weekCheck) throws ServerArchipelException {
		Date visitDate = ABSUtil.fromLongToDate(lvisitDate);
		DeliverySchemeProcedures deliverySchemesProcedures = Main.getBean(DeliverySchemeProcedures.class);
		return deliverySchemesProcedures.isCustomerVisitedOrHasMovedInStop(visitDate, customerID, checkNonBusinessDays,
				weekCheck);
	}

	public ArrayList getProductsInServiceDataContainer(SelectionCriteria sc, boolean loadPrices, boolean loadRentalQuantity)
			throws ServerArchipelException {
		// Cost-of-goods display is on only when wash COG per change/week is charged and the
		// changes-per-week setting equals 2; a failed read leaves it off.
		boolean ssCOGEnabled = false;
		try {
			ssCOGEnabled = AppServer.getBooleanSettingValue("CHARGEWASHCOGCHG/WEEK")
					&& AppServer.getIntSettingValue("CHANGESWEEKRELATEDTOMAX") == 2;
		} catch (Exception e) {
		}// don't care.

		// If PRICEACCESS cannot be read, access stays 0 and prices are hidden.
		int access = 0;
		try {
			access = AppServer.getIntSettingValue("PRICEACCESS");
		} catch (Exception ex) {
		}// don't care.
		// Prices are shown for an access level above 1.
		boolean displayPrices = access > 1;

		// access is reused here; if DISCOUNTACCESS cannot be read, it keeps the PRICEACCESS value,
		// so the discount decision then falls back on the price access level.
		try {
			access = AppServer.getIntSettingValue("DISCOUNTACCESS");
		} catch (Exception ex) {
		}// don't care.
		// Discounts are shown only for levels 2 and 3, unlike prices, which accept any level above
		// 1.
		boolean displayDiscounts = access == 2 || access == 3;

		// This setting read is not guarded, so a failure here is thrown to the caller.
		boolean recordOnSite = AppServer.getBooleanSettingValue("RECORDONSITEINVENTORY");
		ProductsInServiceTableRowHelper tableRowHelper = new ProductsInServiceTableRowHelper(AppServer.getInstance(),
				getSession().getCurrentLanguage(), AppServer.getInstance().hasModule("UNDERUSE"), recordOnSite,
				ssCOGEnabled, displayPrices, displayDiscounts);

		ProductInServiceTableHelper helper = Main.getBean(ProductInServiceTableHelper.class);
		// The helper must be initialized before dynamicGetCollection, which builds rows using this
		// row helper and these flags.
		helper.initialize(tableRowHelper, loadPrices, loadRentalQuantity, recordOnSite);

		return helper.dynamicGetCollection(sc);
	}

	public ArrayList getPriceIndexCodes(SelectionCriteria sc) throws ServerArchipelException {
		return pdGeneralPriceList.getPriceIndexCodes(sc);
	}

	public double getRentProductPricePerCustomer(long customerID, long productID) throws ServerArchipelException {
		return Main.getBean(PricesPDHelper.class).findCustomerProductPrice(customerID, productID, new Date(System.currentTimeMillis()));
	}

	public ArrayList existsProductListPerCustomer(ProductListPerCustomer plpc) throws ServerArchipelException {
		ArrayList al = null;
		int val = pdProductListPerCustomer.existsProductListPerCustomer(plpc);
		// The result always holds two items: the existence code as an Integer at index 0 and the
		// same plpc object that was passed in at index 1.
		al = new ArrayList(2);
		al.add(Integer.valueOf(val));
		al.add(plpc);
		return al;
	}

	public int existsPLPC(ProductListPerCustomer plpc) throws ServerArchipelException {
		return pdProductListPerCustomer.existsProductListPerCustomer(plpc, false);
	}

	public int existsPLPC(ProductListPerCustomer plpc, boolean sizeStar) throws ServerArchipelException {
		return pdProductListPerCustomer.existsProductListPerCustomer(plpc, false, sizeStar);
	}
}
