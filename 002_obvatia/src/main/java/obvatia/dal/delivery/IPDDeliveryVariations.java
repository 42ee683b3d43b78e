package obvatia.dal.delivery;

import obvatia.bl.delivery.DeliveryVariations;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;

public interface IPDDeliveryVariations extends IPersistenceDelegate<DeliveryVariations> {

	ArrayList changeFinishingMethod(long iD, long id1, long id2, long id3, long id4, long sizeStarID) throws ServerArchipelException;

	HashMap<?, ?> getAllForPackingNoteLine(ArrayList packingNoteLines) throws ServerArchipelException;

	DeliveryVariations getDeliveryVariationsForWS(long distribPointID, long prodID, long sizeID, long fmID, Date date, String transactionType) throws ServerArchipelException;

	ArrayList getDeliveryVariationsQtyForCompleteSettlement(long iD, long id1, long id2, long id3, Date date, int originLine, boolean flag) throws ServerArchipelException;

	ArrayList getFutureAdjustments(long id, long id1, long id2, long id3, int value) throws ServerArchipelException;

	long getUnique(DeliveryVariations deliveryVariations) throws ServerArchipelException;

	void updateNotProcessedDeliveryVariationsForMoveStop(long iD, Date date, Date drivingDate) throws ServerArchipelException;

	void updateProcessedDeliveryVariationsForMoveStop(long stopID, Date date) throws ServerArchipelException;

	/** Opens again the delivery variations that the packing note processed. */
	void restoreDeliveryVariationsForPackingNote(long packingNoteID) throws ServerArchipelException;
}
