/*
 * Persistence delegate for DeliveryVariations with queries and bulk updates keyed by distribution
 * point, product, size definition and finishing method ids, by stop, or by packing note. Several
 * results come back as raw ArrayList or HashMap, so callers must know the element types.
 */
package obvatia.dal.delivery;

import obvatia.bl.delivery.DeliveryVariations;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;

public interface IPDDeliveryVariations extends IPersistenceDelegate<DeliveryVariations> {

	/**
	 * Takes both the old and the new finishing method id, plus sizeStarID, and returns a raw
	 * ArrayList.
	 */
	ArrayList changeFinishingMethod(long distributionPointID, long productID, long sizeDefinitionID, long oldFinishingMethodID, long newFinishingMethodID, long sizeStarID) throws ServerArchipelException;

	HashMap<?, ?> getAllForPackingNoteLine(ArrayList packingNoteLines) throws ServerArchipelException;

	DeliveryVariations getDeliveryVariationsForWS(long distribPointID, long prodID, long sizeID, long fmID, Date date, String transactionType) throws ServerArchipelException;

	ArrayList getDeliveryVariationsQtyForCompleteSettlement(long distributionPointID, long productID, long sizeDefinitionID, long finishingMethodID, Date deliveryDate, int originLine, boolean updateRentQty) throws ServerArchipelException;

	ArrayList getFutureAdjustments(long distributionPointID, long productID, long sizeDefinitionID, long finishingMethodID, int value) throws ServerArchipelException;

	long getUnique(DeliveryVariations deliveryVariations) throws ServerArchipelException;

	/**
	 * The two move-stop updates differ in input: not yet processed variations take the original
	 * and the new driving date, while processed ones take a single date.
	 */
	void updateNotProcessedDeliveryVariationsForMoveStop(long stopID, Date originalDrivingDate, Date drivingDate) throws ServerArchipelException;

	void updateProcessedDeliveryVariationsForMoveStop(long stopID, Date date) throws ServerArchipelException;

	/** Opens again the delivery variations that the packing note processed. */
	void restoreDeliveryVariationsForPackingNote(long packingNoteID) throws ServerArchipelException;
}
