/*
 * Serves the garment screens' server calls for wearers, employments, inventory lines, work orders,
 * emblem templates and prices. Most calls go straight to one of the pd data access fields or load
 * related objects with genericLoadInfo. Reads build objects in a fixed order: getWearerInfo loads
 * a wearer and its customer, loadEmploymentDetails loads an employment's inventory lines, and
 * loadInventoryDetails fills each line. Writes that carry prices store the main row first, then
 * call storePrices or storeEmblemTemplateLinePrice. Two grids are registered with AppServer under
 * fixed names, and work order generation goes to the WorkOrderGenerator bean.
 */
package obvatia.bl.garment;

import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.EmailSetting;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.ScanException;
import obvatia.bl.scan.ScanService;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.applicationaccess.IPDEmailSetting;
import obvatia.dal.garment.IPDEmblemTemplate;
import obvatia.dal.garment.IPDEmblemTemplateLine;
import obvatia.dal.garment.IPDEmblemTemplateLinePrice;
import obvatia.dal.garment.IPDStandardInventory;
import obvatia.dal.garment.IPDWearer;
import obvatia.dal.garment.IPDWearerEmployment;
import obvatia.dal.garment.IPDWearerInvPrice;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.garment.IPDWorkOrderLine;
import obvatia.dal.garment.PDSoundConfiguration;
import obvatia.dal.product.IPDFinishingMethod;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemNonPool;
import obvatia.dto.product.DTOPhaseOutWearerInventory;
import obvatia.dto.util.DTORemoteDataContainerInfo;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.mail.MailSender;
import obvatia.mail.SendEmailException;
import obvatia.util.ABSUtil;
import obvatia.util.ITableRowHelper;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.RemoteDataContainer;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;

import org.springframework.stereotype.Service;

/**
 * The garment manager that the client calls through the remote bridge: each call is handed to the delegate that holds the data.
 */
@Service
@AbsTransactional
public class GarmentMgr extends GenericManager implements IGarmentMgr {

	/**
	 * getWorkOrderSRCDataContainer registers the search grid under this name and
	 * destroyWorkOrderSRCDataContainer removes it by the same name, so the two must stay in step.
	 */
	private static final String WORK_ORDER_SRC_DATA_CONTAINER = "workOrderSRCDataContainer";
	/**
	 * The name under which getWearerEmploymentsDataContainer registers the wearers grid; no method
	 * here destroys it.
	 */
	private static final String WEARER_EMPLOYMENTS_DATA_CONTAINER = "wearerEmploymentsDataContainer";

	/**
	 * The data access fields are transient, so they are not part of the manager's serialized
	 * state.
	 */
	private transient IPDUniqueItem pdUniqueItem;
	private transient IPDUniqueItemNonPool pdUniqueItemNonPool;
	private transient IPDWearerEmployment pdWearerEmployment;
	private transient IPDWearerInventory pdWearerInventory;
	private transient IPDWorkOrder pdWorkOrder;
	private transient PDSoundConfiguration pdSoundConfiguration;
	private transient IPDProduct pdProduct;
	private transient IPDSizeDefinition pdSizeDefinition;
	private transient IPDFinishingMethod pdFinishingMethod;

	/** Creates the emblem template line and its price; returns its id. */
	@AbsTransactional(doCommit = true)
	public long addEmblemTemplateLine(EmblemTemplateLine emblemTemplateLine) throws ServerArchipelException {
		long id = pdEmblemTemplateLine.create(emblemTemplateLine);
		// The id is set on the line before its price is stored, because
		// storeEmblemTemplateLinePrice makes the line the owner of the price row.
		emblemTemplateLine.setID(id);
		storeEmblemTemplateLinePrice(emblemTemplateLine);
		return id;
	}

	/** Creates the inventory line and its prices; returns its id. */
	@AbsTransactional(doCommit = true)
	public long addWearerInventory(WearerInventory wearerInventory) throws ServerArchipelException {
		long id = pdWearerInventory.create(wearerInventory);
		storePrices(wearerInventory);
		return id;
	}

	/**
	 * Creates the inventory line that is phased out and its prices, and beside it, in the same employment, the line of
	 * the product it converts to (phased in from the conversion's start date); returns the id of the first.
	 */
	@AbsTransactional(doCommit = true)
	public long addWearerInventoryWithProductConversion(WearerInventory wearerInventory, DTOPhaseOutWearerInventory dTOPhaseOutWearerInventory) throws ServerArchipelException {
		long id = pdWearerInventory.create(wearerInventory);
		storePrices(wearerInventory);
		WearerInventory phaseIn = dTOPhaseOutWearerInventory.getPhaseInWearerInventory();
		// The phase-in line is put in the same employment as the phased-out one. Its id is set
		// from create, so the PhaseOutWearerInventory built from the first id and phaseIn links
		// two rows that already exist.
		phaseIn.setWearerEmployment(wearerInventory.getWearerEmployment());
		phaseIn.setID(pdWearerInventory.create(phaseIn));
		genericCreate(new PhaseOutWearerInventory(id, phaseIn));
		return id;
	}

	public void attachDecreaseFlagNonUniqueItem(long wearerInId, int qtyDecrease) throws ServerArchipelException {
		pdWearerInventory.attachDecreaseFlagNonUniqueItem(wearerInId, qtyDecrease);
	}

	@AbsTransactional(doCommit = true)
	public void attachOrRemoveFlagUniqueItem(WearerInventory wi, boolean isMaxInventoryToBeModified, Boolean isSwitchToInTransfer, Wearer wearer) throws ServerArchipelException {
		pdWearerInventory.attachOrRemoveFlagUniqueItem(wi, isMaxInventoryToBeModified, isSwitchToInTransfer, wearer);
	}

	public ArrayList countGarmentsMarkedForReplacement(long wearerInventoryID) throws ServerArchipelException {
		return pdUniqueItem.countGarmentsMarkedForReplacement(wearerInventoryID);
	}

	/** Removes the employment with its inventory lines, and its wearer when it has no other employment. */
	@AbsTransactional(doCommit = true)
	public void deleteWearerEmploymentAndWearer(long wearerEmploymentID) throws ServerArchipelException {
		// The full employment is loaded first, because its inventory lines and its wearer's id are
		// still needed after its row is removed.
		WearerEmployment employment = getDetailWearerEmployment(wearerEmploymentID);
		// Lines are removed before the employment that owns them.
		for (WearerInventory line : employment.getWearerInventories())
			pdWearerInventory.remove(line.getID());
		pdWearerEmployment.remove(wearerEmploymentID);
		// The query runs after the removal, so an empty result means the removed employment was
		// the wearer's last one. A wearer with employments 1 and 2 keeps its row when 1 is
		// deleted, and loses it when 2 is deleted later.
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("WEARER_ID", SelectionCriteria.EQUAL, Long.valueOf(employment.getWearer().getID()), SelectionCriteria.AND);
		if (pdWearerEmployment.getCollection(sc).isEmpty())
			pdWearer.remove(employment.getWearer().getID());
	}

	public void deleteWearerInventory(long wearerInventoryId) throws ServerArchipelException {
		pdWearerInventory.deleteWearerInventory(wearerInventoryId);
	}

	@AbsTransactional(propagation = AbsPropagation.SUPPORTS)
	public Object destroyWorkOrderSRCDataContainer() throws ServerArchipelException {
		AppServer.destroyRemoteDataContainer(WORK_ORDER_SRC_DATA_CONTAINER);
		return null;
	}

	/** Whether a line of the employment has garments charged for loss. */
	public boolean existChargedLossItemsForWearerEmployment(long wearerEmploymentID) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("WEAREREMPLOYMENT_ID", SelectionCriteria.EQUAL, Long.valueOf(wearerEmploymentID), SelectionCriteria.AND);
		// Any line whose LOSSCHARGEDQTY is above 0 makes this true; quantities of 0, or an
		// employment with no lines, give false.
		sc.addCondition("LOSSCHARGEDQTY", SelectionCriteria.GREATER, Integer.valueOf(0), SelectionCriteria.AND);
		return !pdWearerInventory.getCollection(sc).isEmpty();
	}

	public long existNotCompletedWorkOrderForWearerInventory(long wearerId, long productId, long sizeId, long finishingId) throws ServerArchipelException {
		return pdWearerInventory.existNotCompletedWorkOrderForWearerInventory(wearerId, productId, sizeId, finishingId);
	}

	public String existsWearerInventoryWithDifferentFinishMethod(long customerID, long wearerID, long wearerEmploymentID, long productID, long sizeID, long finishingMethodID) throws ServerArchipelException {
		return pdWearerInventory.existsWearerInventoryWithDifferentFinishMethod(customerID, wearerID, wearerEmploymentID, productID, sizeID, finishingMethodID);
	}

	/** Whether the customer has the invoice category of the code for the product's wearer inventory. */
	public boolean existsWearerInvoiceCategory(long customerID, long productID, String code) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("CUSTOMER_ID", SelectionCriteria.EQUAL, Long.valueOf(customerID), SelectionCriteria.AND);
		sc.addCondition("PRODUCT_ID", SelectionCriteria.EQUAL, Long.valueOf(productID), SelectionCriteria.AND);
		// All three conditions are joined with AND, so only an exact code for that customer and
		// product counts; no match gives false.
		sc.addCondition("CODE", SelectionCriteria.EQUAL, code, SelectionCriteria.AND);
		return !genericGetAll(sc, WearerInvoiceCategory.class).isEmpty();
	}

	/** Whether a work order of the line's employment that is not completed still orders the line's garment. */
	public boolean existsWorkOrderLineForWearerInventory(WearerInventory wearerInventory) throws ServerArchipelException {
		return pdWorkOrder.existsWorkOrderLine(wearerInventory);
	}

	/** The wearer with its customer, and its employments each with its inventory lines. */
	public Wearer getAllWearerInfo(long wearerId) throws ServerArchipelException {
		// The same wearer object is set on every employment. loadEmploymentDetails reads the
		// customer id through it, so the wearer must have a customer.
		Wearer wearer = getWearerInfo(wearerId);
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("WEARER_ID", SelectionCriteria.EQUAL, Long.valueOf(wearerId), SelectionCriteria.AND);
		ArrayList employments = pdWearerEmployment.getCollection(sc);
		for (Object obj : employments) {
			WearerEmployment employment = (WearerEmployment) obj;
			employment.setWearer(wearer);
			loadEmploymentDetails(employment);
		}
		wearer.setWearerEmployments(employments);
		return wearer;
	}

	/** The inventory lines of the criteria, each with its product, size, finishing method, emblem template and prices. */
	public Collection getAllWearerInventorys(SelectionCriteria conditions) throws ServerArchipelException {
		ArrayList<WearerInventory> lines = new ArrayList<WearerInventory>(pdWearerInventory.getCollection(conditions));
		for (WearerInventory line : lines)
			loadInventoryDetails(line);
		return lines;
	}

	/**
	 * The wearers of the criteria (on the wearer's columns: customer, name, number), each with its customer and the
	 * number of its work orders; changeAllowed tells whether the search's user may change them.
	 */
	public Collection getAllWearersForExtendedSearch(SelectionCriteria sc, boolean changeAllowed) throws ServerArchipelException {
		ArrayList found = new ArrayList();
		for (Object obj : pdWearer.getCollection(sc)) {
			Wearer wearer = (Wearer) obj;
			ExtendedWearerSearch row = new ExtendedWearerSearch(wearer.getID());
			row.setWearerID(Long.valueOf(wearer.getID()));
			// Wearer and customer numbers are cast to int for the row, so values beyond the int
			// range wrap.
			row.setWearerNumber((int) wearer.getWearerNumber());
			row.setWearerFullName(wearer.getFullName());
			if (wearer.getCustomer() != null) {
				// The customer is loaded only when the wearer has one; otherwise the customer
				// cells keep the row's defaults.
				genericLoadInfo(wearer.getCustomer());
				row.setCustomerID(Long.valueOf(wearer.getCustomer().getID()));
				row.setCustomerNumber((int) wearer.getCustomer().getNumber());
				row.setCustomerName(wearer.getCustomer().getName());
			}
			// Counts all work orders of all the wearer's employments, with one query per
			// employment: employments with 2 and 3 work orders give 5.
			int workOrders = 0;
			SelectionCriteria byWearer = new SelectionCriteria();
			byWearer.addCondition("WEARER_ID", SelectionCriteria.EQUAL, Long.valueOf(wearer.getID()), SelectionCriteria.AND);
			for (Object employment : pdWearerEmployment.getCollection(byWearer)) {
				SelectionCriteria byEmployment = new SelectionCriteria();
				byEmployment.addCondition("wearerEmployment", SelectionCriteria.EQUAL, Long.valueOf(((WearerEmployment) employment).getID()), SelectionCriteria.AND);
				workOrders += pdWorkOrder.getCollection(byEmployment).size();
			}
			row.setNoOfWorkOrdersPerWearer(workOrders);
			row.setChangeAllowed(changeAllowed);
			found.add(row);
		}
		return found;
	}

	public ArrayList getAllWorkOrders(SelectionCriteria sc) throws ServerArchipelException {
		return pdWorkOrder.getCollection(sc);
	}

	/**
	 * The work orders of the criteria whose status has one of the codes and whose origin is one of the origins (each
	 * list null or empty: any). The search field sends no parent and 0 as the type of garments (all garments).
	 */
	public ArrayList getAllWorkOrdersForSearchField(Object parent, SelectionCriteria sc, ArrayList possibleStatusCodes, ArrayList possibleOrigins, int typeOfGarments) throws ServerArchipelException {
		// With a null sc a fresh criteria is used; a passed sc gets the IN conditions added to it,
		// so the caller's object is changed.
		SelectionCriteria criteria = sc != null ? sc : new SelectionCriteria();
		if (possibleStatusCodes != null && !possibleStatusCodes.isEmpty())
			criteria.addCondition("statusCode", SelectionCriteria.IN, possibleStatusCodes, SelectionCriteria.AND);
		if (possibleOrigins != null && !possibleOrigins.isEmpty())
			criteria.addCondition("origin", SelectionCriteria.IN, possibleOrigins, SelectionCriteria.AND);
		return pdWorkOrder.getCollection(criteria);
	}

	public EmblemTemplate getDefaultEmblemTemplate(long customerId, long productId, long finishingMethodId) throws ServerArchipelException {
		return (EmblemTemplate) pdWearerInventory.getDefaultEmblemTemplate(customerId, productId, finishingMethodId);
	}

	/** The employment with its wearer and its inventory lines. */
	public WearerEmployment getDetailWearerEmployment(long wearerEmploymentID) throws ServerArchipelException {
		WearerEmployment employment = new WearerEmployment(wearerEmploymentID);
		// loadRelatedInfo must fill the wearer and its customer, because loadEmploymentDetails
		// reads the customer id through them.
		pdWearerEmployment.loadRelatedInfo(employment);
		loadEmploymentDetails(employment);
		return employment;
	}

	/** The emblem template with its customer and its lines (allEmblems). */
	public EmblemTemplate getEmblemTemplate(long templateID) throws ServerArchipelException {
		EmblemTemplate emblemTemplate = new EmblemTemplate(templateID);
		pdEmblemTemplate.load(emblemTemplate);
		if (emblemTemplate.getCustomer() != null)
			genericLoadInfo(emblemTemplate.getCustomer());
		return emblemTemplate;
	}

	public EmblemTemplate getEmblemTemplateFromWearerFunctionOrPLPC(long wearerId, long employmentId, long productId, long sizeId, long fmId) throws ServerArchipelException {
		return pdWearerInventory.getEmblemTemplateFromWearerFunctionOrPLPC(wearerId, employmentId, productId, sizeId, fmId);
	}

	/** The emblem template line with its latest price. */
	public EmblemTemplateLine getEmblemTemplateLine(long id) throws ServerArchipelException {
		EmblemTemplateLine emblemTemplateLine = new EmblemTemplateLine(id);
		pdEmblemTemplateLine.load(emblemTemplateLine);
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("EMBLEMTEMPLATELINE_ID", SelectionCriteria.EQUAL, Long.valueOf(id), SelectionCriteria.AND);
		EmblemTemplateLinePrice latest = null;
		// Keeps the price with the latest start date, and every row must have a start date. With
		// >= a later row wins a tie: two rows starting on the same day give whichever came back
		// second.
		for (Object row : pdEmblemTemplateLinePrice.getCollection(sc)) {
			EmblemTemplateLinePrice price = (EmblemTemplateLinePrice) row;
			if (latest == null || price.getStartDate().compareTo(latest.getStartDate()) >= 0)
				latest = price;
		}
		if (latest != null) {
			// The copy keeps the row's id, which storeEmblemTemplateLinePrice later uses to choose
			// between storing and creating.
			GenericPrice price = new GenericPrice(latest.getID());
			price.setPrice(latest.getPrice());
			price.setStartDate(latest.getStartDate());
			emblemTemplateLine.setPrice(price);
		}
		return emblemTemplateLine;
	}

	public int getNrOfReturnedItems(long workOrderID) throws ServerArchipelException {
		return pdUniqueItemNonPool.getNrOfReturnedItems(workOrderID);
	}

	public ArrayList getOutstandingWO(long wearerId, long itemId, long sizeId, long colorId) throws ServerArchipelException {
		return pdWorkOrder.getOutstandingWO(wearerId, itemId, sizeId, colorId);
	}

	public SoundConfiguration getSoundConfigurationForEvent(String category, String event) throws ServerArchipelException {
		return pdSoundConfiguration.getSoundConfigurationForEvent(category, event);
	}

	public WearerEmployment getWearerEmployment(Long wearerEmploymentID) throws ServerArchipelException {
		// Unboxes the id, so a null argument throws NullPointerException.
		return getDetailWearerEmployment(wearerEmploymentID.longValue());
	}

	/**
	 * The employments of the customer's wearers (of the criteria, as a wearer number), with onlyActive those of wearers
	 * not inactive today, as the rows of the wearers grid (WearersTableModel): the employment's id, the wearer's and
	 * the employment's data, the totals of its inventory lines, the customer's id, the kind of its delivery (column 32)
	 * and the wearer's id (column 33).
	 */
	public DTORemoteDataContainerInfo getWearerEmploymentsDataContainer(long customerID, boolean onlyActive, SelectionCriteria sc) throws ServerArchipelException {
		SelectionCriteria criteria = sc != null ? sc : new SelectionCriteria();
		// As in the search-field method, a passed sc is changed by the added customer condition.
		criteria.addCondition("CUSTOMER_ID", SelectionCriteria.EQUAL, Long.valueOf(customerID), SelectionCriteria.AND);
		// The date is taken once and holds the current time of day. With onlyActive, a wearer is
		// hidden when its inactive date is before this moment; wearers with no inactive date are
		// always kept.
		Date today = new Date(System.currentTimeMillis());
		ArrayList employments = new ArrayList();
		for (Object obj : pdWearer.getCollection(criteria)) {
			Wearer wearer = (Wearer) obj;
			if (onlyActive && wearer.getDateInactive() != null && wearer.getDateInactive().before(today))
				continue;
			// Loaded for the customer number and name columns, and because loadEmploymentDetails
			// reads the customer id.
			genericLoadInfo(wearer.getCustomer());
			SelectionCriteria byWearer = new SelectionCriteria();
			byWearer.addCondition("WEARER_ID", SelectionCriteria.EQUAL, Long.valueOf(wearer.getID()), SelectionCriteria.AND);
			for (Object employment : pdWearerEmployment.getCollection(byWearer)) {
				((WearerEmployment) employment).setWearer(wearer);
				loadEmploymentDetails((WearerEmployment) employment);
				employments.add(employment);
			}
		}
		// The helper turns each employment into a row when the container maps it. Quantity totals
		// add up every line, active or not; only the first count looks at isActive. Lines with max
		// inventory 3 and 2, one of them active, give 5 and 1.
		RemoteDataContainer container = new RemoteDataContainer(employments, new ITableRowHelper() {
			@Override
			public ArrayList mapObjectToRow(Object obj) {
				WearerEmployment employment = (WearerEmployment) obj;
				Wearer wearer = employment.getWearer();
				int active = 0, maxInventory = 0, circInventory = 0, circInvCOG = 0, pendingOrder = 0, returnedQty = 0, freeOfCharge = 0;
				for (WearerInventory line : employment.getWearerInventories()) {
					active += line.isActive() ? 1 : 0;
					maxInventory += line.getMaxInventory();
					circInventory += line.getCircInventory();
					circInvCOG += line.getCircInvCOG();
					pendingOrder += line.getPendingOrder();
					returnedQty += line.getReturnedQty();
					freeOfCharge += line.getFreeOfChargerQty();
				}
				ArrayList row = new ArrayList();
				row.add(Long.valueOf(employment.getID()));
				row.add(Long.valueOf(wearer.getWearerNumber()));
				row.add(wearer.getFullName());
				row.add(Integer.valueOf(employment.getSequenceNumber()));
				row.add(wearer.getCustomerEmployeeNumber());
				row.add(employment.getWearerFunction() != null ? employment.getWearerFunction().getCode() : null);
				row.add(wearer.getDateActive());
				row.add(wearer.getDateInactive());
				row.add(wearer.getEmailAddress());
				// Distribution point, delivery point, dispenser and locker are sent as their ids
				// in text, or null when unset.
				row.add(employment.getDistributionPoint() != null ? String.valueOf(employment.getDistributionPoint().getID()) : null);
				row.add(employment.getDeliveryPoint() != null ? String.valueOf(employment.getDeliveryPoint().getID()) : null);
				row.add(employment.getGarmentDispenser() != null ? String.valueOf(employment.getGarmentDispenser().getID()) : null);
				row.add(employment.getLocker() != null ? String.valueOf(employment.getLocker().getID()) : null);
				row.add(employment.getEmbroideryLetteringLine1());
				row.add(employment.getEmbroideryLetteringLine2());
				row.add(employment.getEmbroideryLetteringLine3());
				row.add(Boolean.valueOf(wearer.isWebWearer()));
				row.add(Boolean.valueOf(wearer.isDummyForPool()));
				row.add(Boolean.valueOf(wearer.isDisplayInactive()));
				row.add(Integer.valueOf(wearer.getEmailStatus()));
				row.add(Integer.valueOf(wearer.getAllowOrderingViaWeb()));
				row.add(Integer.valueOf(wearer.getAllowInactiveModifications()));
				row.add(wearer.getCustomer() != null ? String.valueOf(wearer.getCustomer().getNumber()) : null);
				row.add(wearer.getCustomer() != null ? wearer.getCustomer().getName() : null);
				row.add(Integer.valueOf(employment.getWearerInventories().size()));
				row.add(Integer.valueOf(active));
				row.add(Integer.valueOf(maxInventory));
				row.add(Integer.valueOf(circInventory));
				row.add(Integer.valueOf(circInvCOG));
				row.add(Integer.valueOf(pendingOrder));
				row.add(Integer.valueOf(returnedQty));
				row.add(Integer.valueOf(freeOfCharge));
				row.add(wearer.getCustomer() != null ? Long.valueOf(wearer.getCustomer().getID()) : null);
				// The kind of delivery follows a precedence: locker before dispenser, dispenser
				// before delivery point, and "0" when none is set. An employment with both a
				// dispenser and a delivery point gets "2".
				row.add(employment.getLocker() != null ? "1" : employment.getGarmentDispenser() != null ? "2" : employment.getDeliveryPoint() != null ? "3" : "0");
				row.add(Long.valueOf(wearer.getID()));
				return row;
			}
		});
		AppServer.registerRemoteDataContainer(WEARER_EMPLOYMENTS_DATA_CONTAINER, container);
		return container.getDTORemoteDataContainerInfo(WEARER_EMPLOYMENTS_DATA_CONTAINER);
	}

	/** The wearer function with its standard inventory: per line the product and the price that a new line gets. */
	public WearerFunction getWearerFunctionInventoryAndPrice(long wearerFunctionID) throws ServerArchipelException {
		WearerFunction wearerFunction = new WearerFunction(wearerFunctionID);
		genericLoadInfo(wearerFunction);
		wearerFunction.setDefaultInventories(pdStandardInventory.getStdInventoryWFTotal(wearerFunctionID));
		return wearerFunction;
	}

	/** The wearer's own data and its customer. */
	public Wearer getWearerInfo(long wearerID) throws ServerArchipelException {
		Wearer wearer = new Wearer(wearerID);
		pdWearer.loadInfo(wearer);
		if (wearer.getCustomer() != null)
			genericLoadInfo(wearer.getCustomer());
		return wearer;
	}

	public WearerInventory getWearerInventoryAndEmployment(long wearerInventoryId) throws ServerArchipelException {
		return pdWearerInventory.getWearerInventoryAndEmployment(wearerInventoryId);
	}

	/** The lines (garment and quantities) of the employment's work orders that are not completed. */
	public ArrayList getWorkOrderLinesAmounts(long wearerEmploymentID) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("wearerEmployment", SelectionCriteria.EQUAL, Long.valueOf(wearerEmploymentID), SelectionCriteria.AND);
		ArrayList workOrderIDs = new ArrayList();
		for (Object element : pdWorkOrder.getCollection(sc)) {
			WorkOrder workOrder = (WorkOrder) element;
			// A work order counts as not completed when it has no completion date, or when its
			// completion date equals ABSUtil.getABSMaxDate().
			if (workOrder.getCompletionDate() == null || ABSUtil.compareSQLDates(workOrder.getCompletionDate(), ABSUtil.getABSMaxDate()) == 0)
				workOrderIDs.add(Long.valueOf(workOrder.getID()));
		}
		// Returning early means no IN condition is built from an empty list; the caller gets a new
		// empty list.
		if (workOrderIDs.isEmpty())
			return new ArrayList();
		SelectionCriteria byWorkOrder = new SelectionCriteria();
		byWorkOrder.addCondition("WORKORDER_ID", SelectionCriteria.IN, workOrderIDs, SelectionCriteria.AND);
		return pdWorkOrderLine.getCollection(byWorkOrder);
	}

	/**
	 * The work orders of the search (getAllWorkOrdersForSearchField) as the rows of the search dialog: number, customer,
	 * wearer, status, origin, entry, request, needed, expected and completion dates (a work order holds no wearer or
	 * order type yet: those cells stay empty).
	 */
	public DTORemoteDataContainerInfo getWorkOrderSRCDataContainer(CallbackObject callbackObject, SelectionCriteria sc, ArrayList possibleStatusCodes, ArrayList possibleOrigins, int typeOfGarments) throws ServerArchipelException {
		RemoteDataContainer container = new RemoteDataContainer(getAllWorkOrdersForSearchField(null, sc, possibleStatusCodes, possibleOrigins, typeOfGarments), new ITableRowHelper() {
			@Override
			public ArrayList mapObjectToRow(Object obj) {
				WorkOrder workOrder = (WorkOrder) obj;
				ArrayList row = new ArrayList();
				row.add(Long.valueOf(workOrder.getWorkOrderNumber()));
				row.add(workOrder.getCustomer() != null ? workOrder.getCustomer().getName() : null);
				row.add(null);
				row.add(workOrder.getStatus() != null ? workOrder.getStatus().getCode() : null);
				row.add(Integer.valueOf(workOrder.getOrigin()));
				row.add(workOrder.getEntryDate());
				row.add(workOrder.getRequestDate());
				row.add(workOrder.getNeededDate());
				row.add(workOrder.getExpectedCompleteDate());
				row.add(null);
				row.add(workOrder.getCompletionDate());
				return row;
			}
		});
		// The info is built with the same name used to register the container, so both must use
		// WORK_ORDER_SRC_DATA_CONTAINER.
		AppServer.registerRemoteDataContainer(WORK_ORDER_SRC_DATA_CONTAINER, container);
		return container.getDTORemoteDataContainerInfo(WORK_ORDER_SRC_DATA_CONTAINER);
	}

	public boolean hasWearerInventorySubstitutes(long wearerInventoryId) throws ServerArchipelException {
		return pdWearerInventory.hasWearerInventorySubstitutes(wearerInventoryId);
	}

	/**
	 * Makes a customer-owned garment of a wearer unique: a unique item of the product (in the size and finishing
	 * method, when given) with the ID code, or, with no code, the next free code of the business unit's generating
	 * ID configuration, is stored for the customer and the wearer's employment in the processing business unit (the
	 * session's when none is given). A code that the business unit already holds is refused. The in- or out-scan that
	 * the other arguments ask for (inscanDate, noAction, onlyOutScan, the garment batch) is not recorded: nothing
	 * names the scan transaction types of an in- or out-scan.
	 */
	@AbsTransactional(doCommit = true)
	public UniqueItemNonPool makeUniqueCustomerOwnedItem(long customerID, long wearerEmploymentID, long productID, long sizeDefID, long fmID, Object idCode, boolean fromOutscanSortBatch, long inscanDate, boolean noAction, boolean onlyOutScan, BusinessUnit businessUnit, long garmentBatchID) throws ServerArchipelException {
		// Without a business unit, the session must have a current one, or this call fails.
		long businessUnitID = businessUnit != null ? businessUnit.getID() : getSession().getCurrentBusinessUnit().getID();
		// Any idCode object is turned into text and trimmed, so " A12 " becomes "A12"; null or
		// blank text means a code is generated.
		String code = idCode == null ? "" : idCode.toString().trim();
		if (code.length() == 0) {
			// Only a given code is checked with existsIDCode; a generated code is used as
			// returned.
			code = scanService.generateIdCode(1, businessUnitID);
		} else if (pdUniqueItem.existsIDCode(businessUnitID, code, false)) {
			throw new ScanException(getResourceBundle().getString("msgIDCodeAlreadyUsed") + " " + code);
		}
		UniqueItemNonPool item = new UniqueItemNonPool();
		item.setPrimaryID(code);
		item.setCustomer(new Customer(customerID));
		WearerEmployment wearerEmployment = (WearerEmployment) genericLoad(wearerEmploymentID, WearerEmployment.class);
		// The employment's wearer gets the item's customer object only in memory; nothing here
		// stores the wearer.
		wearerEmployment.getWearer().setCustomer(item.getCustomer());
		item.setWearerEmployment(wearerEmployment);
		item.setProduct(new Product(productID));
		// Ids of 0 or below leave the size and finishing method null.
		item.setSizeDefinition(sizeDefID > 0 ? new SizeDefinition(sizeDefID) : null);
		item.setFinishingMethod(fmID > 0 ? new FinishingMethod(fmID) : null);
		item.setCustomerOwned(true);
		// createCustomerOwnedItem gets the business unit id and returns the new id, which is set
		// on the item that is returned.
		item.setID(pdUniqueItem.createCustomerOwnedItem(item, businessUnitID));
		return item;
	}

	/**
	 * Mails each wearer its web password, with the password e-mail setting (document type 4) of the plant of the
	 * current business unit, as a web user's password is mailed; a mail that cannot be sent is logged.
	 */
	public void sendEmailWearerCredentials(ArrayList<Wearer> wearers) throws ServerArchipelException {
		Plant plant = getSession().getCurrentBusinessUnit().getPlant();
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("PLANT_ID", SelectionCriteria.EQUAL, Long.valueOf(plant.getID()), SelectionCriteria.AND);
		sc.addCondition("documentType", SelectionCriteria.EQUAL, Long.valueOf(4L), SelectionCriteria.AND);
		ArrayList emailSettings = pdEmailSetting.getCollection(sc);
		// Exactly one setting must match: none or several stop the whole send before any mail goes
		// out. The plant is loaded only in that case, for its code in the message.
		if (emailSettings == null || emailSettings.size() != 1) {
			genericLoadInfo(plant);
			throw new ServerArchipelException(getResourceBundle().getString("msgEmail1") + " " + plant.getCode() + " " + getResourceBundle().getString("msgEmail2"));
		}
		AppServer appServer = AppServer.getInstance();
		// One sender is set up from the plant's server settings and reused for every wearer.
		MailSender mailSender = new MailSender();
		mailSender.setSmtpServer(appServer.getStringSettingValue(plant, "SMTPSERVERNAME"));
		mailSender.setMailPort(appServer.getIntSettingValue(plant, "MAILPORT"));
		mailSender.setDebug(appServer.getIntSettingValue(plant, "DEBUG_LEVEL") != 0);
		EmailSetting emailSetting = (EmailSetting) emailSettings.get(0);
		for (Wearer wearer : wearers) {
			// A failure for one wearer is only logged and the loop goes on, so the other wearers
			// still get their mail and the method returns normally.
			try {
				mailSender.sendEmail(wearer.getEmailAddress(), emailSetting.getFromAccount(), emailSetting.getSubject(), emailSetting.getBodyForPassword(wearer.getPassword()));
			} catch (SendEmailException see) {
				ExceptionHandlerServer.handleWithLogOnly(see, "Error sending mail to " + wearer.getEmailAddress());
			}
		}
	}

	/** Stores the emblem template line and its price. */
	@AbsTransactional(doCommit = true)
	public void updateEmblemTemplateLine(EmblemTemplateLine emblemTemplateLine) throws ServerArchipelException {
		// The line is stored before its price, so a newly created price row points to an existing
		// line.
		pdEmblemTemplateLine.store(emblemTemplateLine);
		storeEmblemTemplateLinePrice(emblemTemplateLine);
	}

	/** Stores the inventory line and its prices. */
	@AbsTransactional(doCommit = true)
	public void updateWearerInventory(WearerInventory wearerInventory) throws ServerArchipelException {
		// The line is stored before its prices, so price rows created by storePrices point to an
		// existing line.
		pdWearerInventory.store(wearerInventory);
		storePrices(wearerInventory);
	}

	private transient IPDWearer pdWearer;
	private transient IPDWearerInvPrice pdWearerInvPrice;

	/** The prices of the inventory line (WEARERINVPRICE), by start date. */
	public ArrayList getAllPrices(long wearerInventoryID, String priceType) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("WEARERINVENTORY_ID", SelectionCriteria.EQUAL, Long.valueOf(wearerInventoryID), SelectionCriteria.AND);
		ArrayList prices = pdWearerInvPrice.getCollection(sc);
		// Sorted in place by ascending start date, which loadInventoryDetails relies on to pick
		// the actual price; every start date must be non-null.
		prices.sort((first, second) -> ((WearerInvPrice) first).getStartDate().compareTo(((WearerInvPrice) second).getStartDate()));
		return prices;
	}

	/**
	 * Moves the inventory line to the wearer's current employment (its highest sequence number): with
	 * the finishing method given (-1 keeps its own) and, with changeToCOG, its garments in circulation
	 * counted as customer-owned, and its garments given the reason code and flag (each -1: none). With
	 * checkOutstandingWorkOrders the move is refused while work orders for the line are outstanding.
	 */
	@AbsTransactional(doCommit = true)
	public void moveWearerInventory(CallbackObject callbackObject, long wearerInventoryID, long toWearerID, long finishingMethodID,
			boolean changeToCOG, long reasonCodeID, long flagID, boolean checkOutstandingWorkOrders) throws ServerArchipelException {
		// Progress is reported only when a callback is given, so every progress call checks for
		// null.
		ProxyCallbackProgressListener progress = callbackObject != null ? new ProxyCallbackProgressListener(callbackObject) : null;
		if (progress != null)
			progress.startProcess();
		WearerInventory wearerInventory = new WearerInventory(wearerInventoryID);
		// loadInfo must fill the employment, product, size and finishing method, because the
		// outstanding check reads all four ids.
		pdWearerInventory.loadInfo(wearerInventory);
		if (checkOutstandingWorkOrders) {
			// When the check is asked for, a line without a size or finishing method fails here.
			ArrayList workOrders = pdWorkOrder.getOutstandingWO(wearerInventory.getWearerEmployment().getID(), wearerInventory.getProduct().getID(),
					wearerInventory.getSizeDefinition().getID(), wearerInventory.getFinishingMethod().getID());
			if (workOrders != null && !workOrders.isEmpty())
				throw new ServerArchipelException("Outstanding work orders " + workOrders + " for the wearer inventory " + wearerInventoryID);
		}
		WearerEmployment target = null;
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("WEARER_ID", SelectionCriteria.EQUAL, Long.valueOf(toWearerID), SelectionCriteria.AND);
		// The target is the employment with the highest sequence number. On a tie the first one
		// returned stays: sequences 1, 3, 3 pick the first 3.
		for (Object obj : pdWearerEmployment.getCollection(sc)) {
			WearerEmployment employment = (WearerEmployment) obj;
			if (target == null || employment.getSequenceNumber() > target.getSequenceNumber())
				target = employment;
		}
		if (target == null)
			throw new ServerArchipelException("The wearer " + toWearerID + " has no employment");
		if (progress != null)
			progress.setMessage("Wearer inventory " + wearerInventoryID + " to wearer employment " + target.getID());
		wearerInventory.setWearerEmployment(target);
		// Any id of 0 or below keeps the line's own method, not only -1.
		if (finishingMethodID > 0)
			wearerInventory.setFinishingMethod(new FinishingMethod(finishingMethodID));
		// The whole circulation becomes customer-owned: a circulation of 4 sets circInvCOG to 4,
		// whatever it held before.
		if (changeToCOG)
			wearerInventory.setCircInvCOG(wearerInventory.getCircInventory());
		pdWearerInventory.store(wearerInventory);
		// Runs after the line is stored, and gets the same changeToCOG flag, so the garments are
		// marked to match the stored line.
		pdWearerInventory.markGarmentsOfWearerInventory(wearerInventoryID, flagID, reasonCodeID, changeToCOG);
		if (progress != null)
			progress.endProcess(AppServer.getCurrentSession());
	}

	/**
	 * The employment's inventory lines, each with its product, size, finishing method, emblem template and prices, the
	 * product, size and finishing method marked defined when the product list of the wearer's customer has them.
	 */
	private void loadEmploymentDetails(WearerEmployment employment) throws ServerArchipelException {
		// Loaded for the function code that the wearers grid shows.
		if (employment.getWearerFunction() != null)
			genericLoadInfo(employment.getWearerFunction());
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("WEAREREMPLOYMENT_ID", SelectionCriteria.EQUAL, Long.valueOf(employment.getID()), SelectionCriteria.AND);
		ArrayList<WearerInventory> lines = new ArrayList<WearerInventory>(pdWearerInventory.getCollection(sc));
		// The employment's wearer and its customer must already be set; the callers set or load
		// them first.
		long customerID = employment.getWearer().getCustomer().getID();
		for (WearerInventory line : lines) {
			// Each line points back to this same employment object.
			line.setWearerEmployment(employment);
			loadInventoryDetails(line);
			// Runs after loadInventoryDetails, so the objects marked are the loaded ones. Each
			// line must have a product and a size here, because their ids are read.
			pdProduct.loadProductDefined(line.getProduct(), customerID);
			pdSizeDefinition.loadProductSizeDefined(line.getSizeDefinition(), customerID, line.getProduct().getID());
			pdFinishingMethod.loadProductSizeFMDefined(line.getFinishingMethod(), customerID, line.getProduct().getID(), line.getSizeDefinition().getID());
		}
		employment.setWearerInventories(lines);
	}

	/** The line's product, size, finishing method and emblem template, and its prices with the one that applies today. */
	private void loadInventoryDetails(WearerInventory line) throws ServerArchipelException {
		if (line.getProduct() != null)
			genericLoadInfo(line.getProduct());
		if (line.getSizeDefinition() != null)
			genericLoadInfo(line.getSizeDefinition());
		if (line.getFinishingMethod() != null)
			genericLoadInfo(line.getFinishingMethod());
		if (line.getEmblemTemplate() != null)
			genericLoadInfo(line.getEmblemTemplate());
		ArrayList prices = getAllPrices(line.getID(), "WEARERINVPRICE");
		line.setDefaultPrices(prices);
		Date today = new Date(System.currentTimeMillis());
		// The prices come sorted by start date, so the loop leaves the last one starting on or
		// before today as the actual price. Prices that began 10 and 2 days ago, plus one starting
		// in 5 days, give the one from 2 days ago. If every price lies in the future, the actual
		// price is not changed.
		for (Object price : prices) {
			if (!((WearerInvPrice) price).getStartDate().after(today))
				line.setActualPrice((WearerInvPrice) price);
		}
	}

	/** Creates, stores or removes the prices of the line by their db flag (the price that applies among them). */
	private void storePrices(WearerInventory wearerInventory) throws ServerArchipelException {
		// A copy is used so that adding the actual price does not change the line's own list.
		ArrayList prices = wearerInventory.getDefaultPrices() != null ? new ArrayList(wearerInventory.getDefaultPrices()) : new ArrayList();
		// The actual price is added only when it is a WearerInvPrice not already in the list by
		// equals, so it is not written twice.
		if (wearerInventory.getActualPrice() instanceof WearerInvPrice && !prices.contains(wearerInventory.getActualPrice()))
			prices.add(wearerInventory.getActualPrice());
		for (Object obj : prices) {
			WearerInvPrice price = (WearerInvPrice) obj;
			// Each price is linked to the line before it is written.
			price.setWearerInventory(wearerInventory);
			// 'I' creates and 'U' stores, and both are then set to 'X', so a second call does not
			// write them again. 'D' removes the row, and any other flag is left untouched.
			if (price.getDbFlag() == 'I') {
				pdWearerInvPrice.create(price);
				price.setDbFlag('X');
			} else if (price.getDbFlag() == 'U') {
				pdWearerInvPrice.store(price);
				price.setDbFlag('X');
			} else if (price.getDbFlag() == 'D') {
				pdWearerInvPrice.remove(price);
			}
		}
	}

	/** The wearer goes to another customer. */
	@AbsTransactional(doCommit = true)
	public void moveWearerToCustomer(long wearerID, long toCustomerID) throws ServerArchipelException {
		Wearer wearer = getWearerInfo(wearerID);
		// Only the wearer's customer reference changes; its employments and inventory lines are
		// not touched here.
		wearer.setCustomer(new Customer(toCustomerID));
		pdWearer.store(wearer);
	}

	private transient ScanService scanService;
	private transient IPDEmblemTemplate pdEmblemTemplate;
	private transient IPDEmailSetting pdEmailSetting;
	private transient IPDStandardInventory pdStandardInventory;
	private transient IPDWorkOrderLine pdWorkOrderLine;
	private transient IPDEmblemTemplateLine pdEmblemTemplateLine;
	private transient IPDEmblemTemplateLinePrice pdEmblemTemplateLinePrice;

	/** The price per piece of the emblem template line (EMBLEMTEMPLATELINEPRICE): a new row, or its own row changed. */
	private void storeEmblemTemplateLinePrice(EmblemTemplateLine emblemTemplateLine) throws ServerArchipelException {
		GenericPrice genericPrice = emblemTemplateLine.getPrice();
		// A line without a price writes nothing.
		if (genericPrice == null)
			return;
		EmblemTemplateLinePrice price = new EmblemTemplateLinePrice(genericPrice.getID());
		price.setEmblemTemplateLine(emblemTemplateLine);
		price.setPrice(genericPrice.getPrice());
		// A missing start date becomes the moment of the call.
		price.setStartDate(genericPrice.getStartDate() != null ? genericPrice.getStartDate() : new Date(System.currentTimeMillis()));
		// An id above 0 means an existing row, which is stored. Otherwise a new row is created and
		// its id is written back to the GenericPrice, so a later update stores that row instead of
		// creating another.
		if (genericPrice.getID() > 0) {
			pdEmblemTemplateLinePrice.store(price);
		} else {
			genericPrice.setID(pdEmblemTemplateLinePrice.create(price));
		}
	}

	@AbsTransactional(doCommit = true)
	public ArrayList generateWorkOrders(CallbackObject callbackObject, Wearer wearer, String customerReference, Date orderedByCustomerDate, Date requestedDate,
			ReasonCode reasonCode, int deliverFrom, boolean fromCustomerOwnedStock, boolean fromCustomerRelatedStock, boolean allowPhasedDelivery,
			ReasonCode reasonCodeFreeOfCharge, boolean makeReservation, long onlyProductID, int onlyMaxInv, String remark, int startRent, Date startRentDate,
			ArrayList wearerInventories, long processingStockRoomID, boolean workOrderExpress, long priorityID, long workOrderReferenceNumberID,
			long businessUnitID, String opportunity, long expectedDate, boolean createWoPerInventoryLine) throws ServerArchipelException {
		// The generator bean is fetched on each call, and every argument is passed through
		// unchanged, with null added as the last one.
		return Main.getBean(WorkOrderGenerator.class).generateWorkOrders(callbackObject, wearer, customerReference, orderedByCustomerDate, requestedDate, reasonCode,
				deliverFrom, fromCustomerOwnedStock, fromCustomerRelatedStock, allowPhasedDelivery, reasonCodeFreeOfCharge, makeReservation, onlyProductID,
				onlyMaxInv, remark, startRent, startRentDate, wearerInventories, processingStockRoomID, workOrderExpress, priorityID, workOrderReferenceNumberID,
				businessUnitID, opportunity, expectedDate, createWoPerInventoryLine, null);
	}

	@AbsTransactional(doCommit = true)
	public WorkOrder generateWorkOrderFromWEBService(long wearerEmpID, long reasonCodeID, Date requestedDate, String reference, String remark, boolean allowPhasedDelivery,
			boolean garmentFunctionObligated, String webUserLoginName, boolean customerOwned, int deliverFrom, long priorityID) throws ServerArchipelException {
		// Passes every argument through to the generator bean unchanged.
		return Main.getBean(WorkOrderGenerator.class).generateWorkOrderFromWEBService(wearerEmpID, reasonCodeID, requestedDate, reference, remark,
				allowPhasedDelivery, garmentFunctionObligated, webUserLoginName, customerOwned, deliverFrom, priorityID);
	}

	@AbsTransactional(doCommit = true)
	public ArrayList generateWorkOrderFromWEBSiteOnlyOnTrans(boolean transCommit, long wearerEmpID, long reasonCodeID, Date requestedDate, String reference, String remark,
			boolean allowPhasedDelivery, boolean garmentFunctionObligated, String webUserLoginName, long productIDOnly, long priorityID,
			boolean isStartedFromWearerPortal, long webUserId) throws ServerArchipelException {
		// Besides the caller's arguments, it passes whether the server has the WEARERWEB module,
		// placed just before isStartedFromWearerPortal.
		return Main.getBean(WorkOrderGenerator.class).generateWorkOrderFromWEBSiteOnlyOnTrans(transCommit, wearerEmpID, reasonCodeID, requestedDate, reference,
				remark, allowPhasedDelivery, garmentFunctionObligated, webUserLoginName, productIDOnly, priorityID, AppServer.getInstance().hasModule("WEARERWEB"),
				isStartedFromWearerPortal, webUserId);
	}
}
