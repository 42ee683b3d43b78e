/*
 * Turns a StandardDelivery into a table row of fourteen values. References become their Long ids,
 * or null when absent, and primitives are boxed. The column order is the contract with the table,
 * so reordering the adds here reorders the columns.
 */
package obvatia.bl.customer;

import java.util.ArrayList;

import obvatia.bl.PersistentObject;
import obvatia.bl.session.AppServer;
import obvatia.util.IPOTableRowHelper;

/**
 * The rows of the standard-delivery container are the standard deliveries themselves, for the session's language;
 * their sort values are the columns of a standard delivery in the order of its table: its id, the distribution point,
 * the plant department, the transport article, the sequence number, deliver sterile, clean return, generating
 * zero lines, the number of transport articles, the last packing date, correct shortages, correct
 * over-deliveries, the truck load position and the linen reduction.
 */
public class StandardDeliveryTableRowHelper implements IPOTableRowHelper {

	private AppServer appServer;
	private Language language;

	public StandardDeliveryTableRowHelper() {
	}

	public StandardDeliveryTableRowHelper(AppServer instance, Language currentLanguage) {
		this.appServer = instance;
		this.language = currentLanguage;
	}

	public ArrayList mapObjectToRow(Object obj) {
		// obj must be a StandardDelivery; any other type throws ClassCastException.
		StandardDelivery standardDelivery = (StandardDelivery) obj;
		ArrayList row = new ArrayList();
		row.add(Long.valueOf(standardDelivery.getID()));
		row.add(id(standardDelivery.getDistributionPoint()));
		// plantDepartment is stored as Object, so this cast fails unless it is null or a
		// PersistentObject.
		row.add(id((PersistentObject) standardDelivery.getPlantDepartment()));
		row.add(id(standardDelivery.getTransportArticle()));
		row.add(Byte.valueOf(standardDelivery.getSequenceNumber()));
		row.add(Boolean.valueOf(standardDelivery.isDeliverSterile()));
		row.add(Boolean.valueOf(standardDelivery.isCleanReturn()));
		row.add(Boolean.valueOf(standardDelivery.isGeneratingZeroLines()));
		row.add(Byte.valueOf(standardDelivery.getNumberOfTransportArticles()));
		// Passed through as stored, whatever its type.
		row.add(standardDelivery.getLastPackingDate());
		row.add(Boolean.valueOf(standardDelivery.isCorrectShortages()));
		row.add(Boolean.valueOf(standardDelivery.isCorrectOverDeliveries()));
		row.add(standardDelivery.getTruckLoadPosition());
		row.add(Integer.valueOf(standardDelivery.getLinenReduction()));
		return row;
	}

	/**
	 * Null-safe id lookup: an absent reference shows as null in the row, not as 0.
	 */
	private static Long id(PersistentObject po) {
		return po == null ? null : Long.valueOf(po.getID());
	}
}
