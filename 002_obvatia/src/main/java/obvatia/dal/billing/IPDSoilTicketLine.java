/*
 * Persistence contract for soil ticket lines, kept as children of a parent object through
 * IPDPOChild. Besides the child operations, it changes the finishing method of a customer's
 * product and reads and records soil reasonability. getSoilReasonability returns the history of
 * counts, and updateSoilReasonability writes a verdict onto one line.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.SoilTicketLine;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;
import java.util.ArrayList;
import obvatia.bl.billing.SoilReasonability;

public interface IPDSoilTicketLine extends IPDPOChild<SoilTicketLine> {

	/**
	 * Returns a raw ArrayList, so callers cast its elements; the element type is left to the
	 * implementation.
	 */
	ArrayList changeFinishingMethod(long customerID, long productID, long sizeDefinitionID, long oldFinishingMethodID, long newFinishingMethodID, long sizeStarID) throws ServerArchipelException;

	/**
	 * The soil counts of the customer's product, size and finishing method on the weekday (its ABS day of week) in the
	 * business unit: the last count, the one before it and their average over the counts; null when there is none.
	 */
	SoilReasonability getSoilReasonability(long businessUnitID, long customerID, long productID, long sizeDefinitionID, long finishingMethodID,
			int dayOfWeek) throws ServerArchipelException;

	/**
	 * Judges the counted quantity of the line against the soil reasonability of its customer's product on the weekday
	 * of its ticket's count date (the route control's driving date when there is none) and stores the verdict as the
	 * line's special validation.
	 */
	void updateSoilReasonability(SoilTicketLine soilTicketLine) throws ServerArchipelException;
}
