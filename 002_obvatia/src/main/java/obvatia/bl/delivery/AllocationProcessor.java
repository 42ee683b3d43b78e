/*
 * processReallocateWeb walks the requested quantities and calls addToVariation twice for each
 * nonzero one. The target point gets the quantity and the source point gets its negation, so each
 * pair of changes nets to zero. addToVariation looks for a variation with the same key fields
 * through getUnique. It then either loads, adjusts and stores that variation, or creates a new one
 * marked with the web reallocation origin.
 */
package obvatia.bl.delivery;

import obvatia.bl.customer.DistributionPoint;
import obvatia.dal.delivery.IPDDeliveryVariations;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

import org.springframework.stereotype.Service;

/**
 * Allocates quantities between distribution points: what a web user moves from one distribution point to another for
 * a delivery date becomes a delivery variation of each (less on the one, more on the other).
 */
@Service
public class AllocationProcessor {

	/** The origin of a delivery variation that a web user's reallocation makes. */
	public static final int ORIGIN_WEB_REALLOCATION = 8;

	/**
	 * Finds, loads, stores and creates the delivery variations.
	 */
	private IPDDeliveryVariations pdDeliveryVariations;

	/**
	 * Moves each quantity from fromDistributionPointID to distributionPointID on the date: an open variation of the same
	 * product, size, finishing method and date grows or shrinks by it, else a new one is made. The stock count schedule,
	 * the web user and the customer name where the request came from.
	 */
	public void processReallocateWeb(ArrayList<AllocationTransaction> qtysToAllocate, long stockCountScheduleID, Date date, long distributionPointID, long fromDistributionPointID, long webUser, long customerID) throws ServerArchipelException {
		for (AllocationTransaction transaction : qtysToAllocate) {
			// Zero quantities are skipped, so no empty variations are made. For example, 4 moved
			// from point B to point A gives A +4 and B -4.
			if (transaction.getQuantity() != 0) {
				addToVariation(transaction, distributionPointID, date, transaction.getQuantity());
				addToVariation(transaction, fromDistributionPointID, date, -transaction.getQuantity());
			}
		}
	}

	/**
	 * The quantity may be negative. That is the case for the distribution point the goods move
	 * away from.
	 */
	private void addToVariation(AllocationTransaction transaction, long distributionPointID, Date date, int quantity) throws ServerArchipelException {
		DeliveryVariations variation = new DeliveryVariations();
		variation.setDistributionPoint(new DistributionPoint(distributionPointID));
		variation.setProduct(transaction.getProduct());
		variation.setSizeDefinition(transaction.getSizeDefinition());
		variation.setFinishingMethod(transaction.getFinishingMethod());
		variation.setDeliveryDate(date);
		// An id above 0 means a variation with these key fields already exists. Any other value
		// makes a new one.
		long variationID = pdDeliveryVariations.getUnique(variation);
		if (variationID > 0) {
			variation.setID(variationID);
			// The stored row is loaded first so the new amount adds to the current one. For
			// example, an existing 10 with -4 becomes 6.
			pdDeliveryVariations.load(variation);
			variation.setAmount(variation.getAmount() + quantity);
			pdDeliveryVariations.store(variation);
		} else {
			// A new variation starts at the quantity itself, which for the source point is
			// negative, such as -4.
			variation.setAmount(quantity);
			// Origin and processed are set only when a variation is created. An existing variation
			// keeps its own values.
			variation.setOrigin(ORIGIN_WEB_REALLOCATION);
			variation.setProcessed(false);
			pdDeliveryVariations.create(variation);
		}
	}
}
