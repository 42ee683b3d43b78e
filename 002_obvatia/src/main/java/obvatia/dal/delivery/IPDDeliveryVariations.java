package obvatia.dal.delivery;

import obvatia.bl.delivery.DeliveryVariations;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;

public interface IPDDeliveryVariations extends IPersistenceDelegate<DeliveryVariations> {

	ArrayList changeFinishingMethod(long id, long id1, long id2, long id3, long id4, long id5) throws ServerArchipelException;

	HashMap<?, ?> getAllForPackingNoteLine(ArrayList arrayList) throws ServerArchipelException;

	DeliveryVariations getDeliveryVariationsForWS(long id, long id1, long id2, long id3, Date date, String text) throws ServerArchipelException;

	ArrayList getDeliveryVariationsQtyForCompleteSettlement(long id, long id1, long id2, long id3, Date date, int value, boolean flag) throws ServerArchipelException;

	ArrayList getFutureAdjustments(long id, long id1, long id2, long id3, int value) throws ServerArchipelException;

	long getUnique(DeliveryVariations deliveryVariations) throws ServerArchipelException;

	void updateNotProcessedDeliveryVariationsForMoveStop(long id, Date date, Date date2) throws ServerArchipelException;

	void updateProcessedDeliveryVariationsForMoveStop(long id, Date date) throws ServerArchipelException;

	/** Opens again the delivery variations that the packing note processed. */
	void restoreDeliveryVariationsForPackingNote(long packingNoteID) throws ServerArchipelException;
}
