/*
 * Holds the state for one caller's run of delivery note work. initialize sets whether failed
 * delivery variations are collected and the list they go into. accumulateDeliveryVariation then
 * adds each failure to that list and logs it, and getFailedDeliveryVariations hands the list back.
 * The prototype scope gives every lookup its own instance, so the collecting flag and the list are
 * not shared between callers. cancelPackingNote is separate from this state: it writes a note's
 * status and can restore its variations.
 */
package obvatia.bl.delivery;

import obvatia.callback.CallbackObject;
import obvatia.dal.delivery.IPDDeliveryVariations;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Processing of packing notes: cancelling one, and the delivery variations whose processing failed, which are
 * collected when the caller asks for it (initialize) rather than reported one by one.
 */
@Service
@Scope("prototype")
public class DeliveryNoteProcessing {

	private IPDPackingNote pdPackingNote;
	private IPDDeliveryVariations pdDeliveryVariations;

	/**
	 * False until initialize is called, so failures are not collected by default.
	 */
	private boolean collectFailures;
	/**
	 * Starts as an empty list, so getFailedDeliveryVariations returns a list even before
	 * initialize is called.
	 */
	private ArrayList failedDeliveryVariations = new ArrayList();

	/** Whether failed delivery variations are collected, and the list they are collected in (a new one when none is given). */
	public void initialize(boolean collectFailures, Object failedDeliveryVariations) throws ServerArchipelException {
		this.collectFailures = collectFailures;
		// An ArrayList passed in is used directly, so the caller sees each added failure in its
		// own list. null, or any other type, gets a new empty list.
		this.failedDeliveryVariations = failedDeliveryVariations instanceof ArrayList ? (ArrayList) failedDeliveryVariations : new ArrayList();
	}

	/** Collects a delivery variation that failed, when failures are collected; false when the caller must report it. */
	public boolean accumulateDeliveryVariation(DeliveryVariations deliveryVariations, Exception exception) throws ServerArchipelException {
		if (!collectFailures) {
			return false;
		}
		failedDeliveryVariations.add(deliveryVariations);
		// The failure only goes to the log. The caller is told through the true return value.
		ExceptionHandlerServer.addToLogOnly("Delivery variation " + deliveryVariations.getID() + " not processed: " + exception.getMessage());
		return true;
	}

	public ArrayList getFailedDeliveryVariations() {
		return failedDeliveryVariations;
	}

	/**
	 * Cancels the packing note: it gets the cancelled status given; with restoreDeliveryVariations the delivery
	 * variations that it processed are open again.
	 */
	public void cancelPackingNote(CallbackObject callback, PackingNote packingNote, long cancelledStatusID, boolean restoreDeliveryVariations)
			throws ServerArchipelException {
		// loadInfo fills the note before its status is replaced, so the store writes back the
		// loaded fields with the new status.
		pdPackingNote.loadInfo(packingNote);
		// A Status object that holds only the id. Nothing is looked up by code here.
		packingNote.setStatus(new Status(cancelledStatusID));
		pdPackingNote.store(packingNote);
		if (restoreDeliveryVariations) {
			// The variations are restored only after the cancelled status is stored.
			pdDeliveryVariations.restoreDeliveryVariationsForPackingNote(packingNote.getID());
		}
	}
}
