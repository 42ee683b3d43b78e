/*
 * Answers which size definitions may stand in for a size and which finished sizes belong to an
 * unfinished one. Each method adds a condition to the shared ALTERNATIVES fragment and leaves the
 * query and the mapping to PDSizeDefinition.select.
 */
package obvatia.dal.product;

import java.util.ArrayList;
import org.springframework.stereotype.Repository;
import obvatia.exceptions.ServerArchipelException;

/**
 * The sizes that may stand in for a size (ALTERNATIVESIZEDEFINITION) and the finished sizes of an unfinished one
 * (SIZEDEFINITION.UNFINISHEDSIZEDEFINITION_ID), as size definitions (PDSizeDefinition).
 */
@Repository
public class PDAlternativeSizeDefinition implements IPDAlternativeSizeDefinition {

	/**
	 * The fragment has one placeholder, the size whose alternatives are wanted; a caller must bind
	 * values in the order the placeholders appear in its full condition.
	 */
	private static final String ALTERNATIVES = "SIZEDEFINITION_ID in (select ALTERNATIVESIZEDEFINITION_ID from ALTERNATIVESIZEDEFINITION where SIZEDEFINITION_ID = ?)";

	private PDSizeDefinition pdSizeDefinition;

	/** The alternatives of the size that the product offers (PRODUCTSIZE), in their sequence. */
	@Override
	public ArrayList getAllAlternativeSizesForProductSize(long sizeDefID, long productID) throws ServerArchipelException {
		// sizeDefID binds the ALTERNATIVES placeholder and productID the PRODUCTSIZE one, in that
		// order.
		return pdSizeDefinition.select(ALTERNATIVES + " and SIZEDEFINITION_ID in (select SIZEDEFINITION_ID from PRODUCTSIZE where PRODUCT_ID = ?)", sizeDefID,
				productID);
	}

	/** The finished sizes of the unfinished size, in their sequence; with the filter only those that are alternatives of it too. */
	@Override
	public ArrayList getAllFinishedSizeDefinitions(long sizeDefID, boolean filterOnAlternativeSize) throws ServerArchipelException {
		// With the filter, sizeDefID is bound twice: once as the unfinished size and once as the
		// size whose alternatives are listed.
		return filterOnAlternativeSize ? pdSizeDefinition.select("UNFINISHEDSIZEDEFINITION_ID = ? and " + ALTERNATIVES, sizeDefID, sizeDefID)
				: pdSizeDefinition.select("UNFINISHEDSIZEDEFINITION_ID = ?", sizeDefID);
	}

	/** Whether the size to check is an alternative of the size. */
	@Override
	public boolean isAlternativeForSize(long sizeDefID, long alternativeSizeToCheck) throws ServerArchipelException {
		// The candidate binds first and the size second, matching the placeholder order; any row
		// returned means the pair is listed.
		return !pdSizeDefinition.select("SIZEDEFINITION_ID = ? and " + ALTERNATIVES, alternativeSizeToCheck, sizeDefID).isEmpty();
	}
}
