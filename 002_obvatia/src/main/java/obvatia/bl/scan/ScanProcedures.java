/*
 * Holds the procedures that scan handling calls: initialize keeps the plant process and reads the
 * DELIVERYDETERMINATION setting, makeOutOfCirculationHistory builds an unsaved history record from
 * an item and a price, processConfirmPicking adds picked quantities to stored pick list locations,
 * and ragAfterGracePeriod rags the plant's lost garments once the grace period is over. The
 * prototype scope makes Spring give each injection its own instance, so the plant process and the
 * setting read into one instance are not shared with others. initialize must run before
 * ragAfterGracePeriod, which needs the plant process, and before getDeliveryDetermination, which
 * otherwise gives 0.
 */
package obvatia.bl.scan;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.garment.PickListLine;
import obvatia.bl.garment.PickListLineLocation;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.garment.IPDPickListLine;
import obvatia.dal.garment.IPDPickListLineLocation;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The procedures of the scans: initialize reads, for the plant process that runs them (or for a caller without one),
 * the system settings they follow; the out-of-circulation history of an item.
 */
@Service
@Scope("prototype")
public class ScanProcedures {

	private static final Logger logger = Logger.getLogger(ScanProcedures.class);

	/** The price a history gets when no price was found; callers test for it. */
	public static final double NO_PRICE = -999.0;

	/**
	 * Set only by initialize. ragAfterGracePeriod calls getPlant on it, so that method fails with
	 * a NullPointerException when initialize was given null or never ran.
	 */
	private PlantProcess plantProcess;
	/**
	 * Read and written by processConfirmPicking, and only when the picking had differences.
	 */
	private IPDPickListLine pdPickListLine;
	/**
	 * Read and written by processConfirmPicking on every confirmation.
	 */
	private IPDPickListLineLocation pdPickListLineLocation;
	/**
	 * Finds and rags the lost items in ragAfterGracePeriod.
	 */
	private IPDUniqueItem pdUniqueItem;
	/** System setting DELIVERYDETERMINATION: 0 by delivery schemes and route stops, 1 by the unique items' route. */
	private int deliveryDetermination;

	/** How the delivery date is determined, as read by initialize. */
	public int getDeliveryDetermination() throws ServerArchipelException {
		return deliveryDetermination;
	}

	public Object initialize(Object plantprocess) throws ServerArchipelException {
		throw new UnsupportedOperationException("ScanProcedures.initialize");
	}

	/** Keeps the plant process (null when a caller runs the procedures outside one) and reads the settings. */
	public void initialize(PlantProcess plantProcess) throws ServerArchipelException {
		this.plantProcess = plantProcess;
		// Read once here, so a later change of the setting reaches this instance only when
		// initialize runs again.
		deliveryDetermination = AppServer.getIntSettingValue("DELIVERYDETERMINATION");
		logger.debug("Scan procedures initialized, delivery determination " + deliveryDetermination);
	}

	/**
	 * The out-of-circulation history of an item, out of circulation today: one piece of its product and size, for its
	 * customer (or the given one), its wearer's employment (a personal item) and the business unit of the session; its
	 * residual value is the price found (NO_PRICE without one), the amount the part of it to be charged. A charged
	 * history is charged by its origin as charge type; the calculated percentage and the norm lifetime are only logged.
	 */
	public OutOfCirculationHistory makeOutOfCirculationHistory(Session session, UniqueItem uniqueItem, Object reasonCode, double calculatedPercentage, double toBeChargePercentage, int normLifeTime, GenericPrice genericPrice, SizeDefinition sizeDefinition, boolean charge, boolean poolItem, int origin, Object customer, Object remark) throws ServerArchipelException {
		// ID -1 marks the history as new. It is returned to the caller and not stored here.
		OutOfCirculationHistory history = new OutOfCirculationHistory(-1);
		// A given customer wins over the item's own. It must be a Customer, or the cast throws
		// ClassCastException.
		history.setCustomer(customer != null ? (Customer) customer : uniqueItem.getCustomer());
		// Both tests must hold, so a caller passing poolItem true skips the wearer employment even
		// for a UniqueItemNonPool.
		if (!poolItem && uniqueItem instanceof UniqueItemNonPool) {
			history.setWearerEmployment(((UniqueItemNonPool) uniqueItem).getWearerEmployment());
		}
		// A fresh BusinessUnit holding only the ID of the session's current unit, so the history
		// does not share the session's object.
		history.setProcessBusinessUnit(new BusinessUnit(session.getCurrentBusinessUnit().getID()));
		history.setProduct(uniqueItem.getProduct());
		history.setSizeDefinition(sizeDefinition);
		history.setReasonCode((ReasonCode) reasonCode);
		// Built from the current instant; as a java.sql.Date its printed value is today's date.
		history.setOutOfCircDate(new Date(System.currentTimeMillis()));
		history.setQuantity(1);
		history.setCustomerOwned(uniqueItem.isCustomerOwned());
		// An uncharged history gets charge type 0, and a charged one gets the origin: charge true
		// with origin 3 gives 3.
		history.setChargeType(charge ? origin : 0);
		history.setToBeChargePercentage(toBeChargePercentage);
		if (genericPrice != null) {
			history.setResidualValue(genericPrice.getPrice());
			// The percentage runs from 0 to 100, so a price of 40.0 at 25 gives an amount of 10.0.
			history.setAmount(genericPrice.getPrice() * toBeChargePercentage / 100.0);
		} else {
			// Without a price nothing is charged, even when charge is true, while the charge type
			// still follows charge.
			history.setResidualValue(NO_PRICE);
			history.setAmount(0.0);
		}
		// The remark is appended only when one is given. calculatedPercentage and normLifeTime are
		// used nowhere else.
		logger.debug("Out of circulation " + uniqueItem.getPrimaryID() + ": calculated " + calculatedPercentage + "%, norm lifetime " + normLifeTime + " weeks" + (remark != null ? ", " + remark : ""));
		return history;
	}

	/**
	 * Confirms the quantity picked of a pick list line at one of its locations: the location's picked quantity grows by
	 * it, and a line picked with differences keeps that. The item's ID code is logged: the pick list rows hold no item.
	 */
	public void processConfirmPicking(boolean isPickedWithDifferences, String uniqueitemprimaryID, int qtyPicked, long pickListID, long pickListLineID, long pickListLineLocationID, boolean fromCompletePicking) throws ServerArchipelException {
		PickListLineLocation location = new PickListLineLocation(pickListLineLocationID);
		// Read, add, store: the stored quantity rises by qtyPicked, so a location with 3 picked
		// before and 2 now ends at 5.
		pdPickListLineLocation.load(location);
		location.setQtyPicked(location.getQtyPicked() + qtyPicked);
		pdPickListLineLocation.store(location);
		// This method only sets the line's flag and never clears it.
		if (isPickedWithDifferences) {
			PickListLine line = new PickListLine(pickListLineID);
			pdPickListLine.load(line);
			line.setPickWithDiff(true);
			pdPickListLine.store(line);
		}
		// The item part appears only for a non-null, non-empty ID code.
		logger.debug("Pick list " + pickListID + " line " + pickListLineID + ": " + qtyPicked + " picked" + (uniqueitemprimaryID != null && uniqueitemprimaryID.length() > 0 ? ", item " + uniqueitemprimaryID : "")
				+ (fromCompletePicking ? " (complete picking)" : ""));
	}

	/**
	 * Rags the garments of the plant of the process that were lost longer ago than the grace period (system setting
	 * WEEKSLOSSGRACEPERIOD, in weeks); gives the number ragged.
	 */
	public Object ragAfterGracePeriod() throws ServerArchipelException {
		// Read on every call, unlike DELIVERYDETERMINATION, so a changed grace period applies at
		// once.
		int weeks = AppServer.getIntSettingValue("WEEKSLOSSGRACEPERIOD");
		SelectionCriteria filter = new SelectionCriteria();
		// The cut-off is today's truncated date moved by minus the setting's weeks, and it is
		// inclusive. With 4 weeks, an item lost exactly four weeks ago qualifies.
		filter.addCondition("LOSSDATE", SelectionCriteria.LESS_OR_EQUAL, ABSUtil.getDatePlusWeeks(ABSUtil.getTruncSysdate(), -weeks), SelectionCriteria.AND);
		// Limits the ragging to the plant of the process kept by initialize.
		filter.addCondition("PLANT_ID", SelectionCriteria.EQUAL, Long.valueOf(plantProcess.getPlant().getID()), SelectionCriteria.AND);
		ArrayList<UniqueItemNonPool> items = pdUniqueItem.getUniqueItemsToRag(filter);
		// Items are ragged one at a time, and an exception from one of them ends the loop and the
		// method.
		for (UniqueItemNonPool item : items) {
			pdUniqueItem.ragUniqueItem(item, null, null, this);
		}
		logger.debug("Ragged after the grace period of " + weeks + " weeks: " + items.size());
		// Boxed because the method returns Object. It is 0 when nothing was due.
		return Integer.valueOf(items.size());
	}
}
