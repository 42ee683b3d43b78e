/*
 * mapObjectToRow builds a new list on each call and records column positions through add. The
 * positions persist across calls until resetIndexes, while the row changes only for a real
 * customer. getIndex and getRow then let a reader find a cell by its column name rather than by a
 * fixed position.
 */
package obvatia.bl.customer;

import java.util.ArrayList;
import java.util.HashMap;
import obvatia.bl.session.AppServer;

/**
 * The grid row of a customer in the customer details grid: its id, number, names, validity, active flag, label colour,
 * taxable flag, customer type, internet ordering, own debtor, soil count, bundles, payment method and lost date, and
 * with the custom garment charge module whether it charges custom garments. Each mapping records the index of each
 * column in the row by name (the placeholder customer that the manager maps first sets them); the row of a real
 * customer is kept for the table helper to read.
 */
public class CustomerDetailsTableRowHelper {

	private boolean isForDashboard;
	/**
	 * Set only by the long constructor. With the no-arg constructor it stays false, and rows get
	 * no CUSTOMGARMENTCHARGE column.
	 */
	private boolean hasCustomGarmentCharge;
	/**
	 * Starts as an empty list, so getRow never returns null, even before any real customer has
	 * been mapped.
	 */
	private ArrayList row = new ArrayList();
	/**
	 * Maps each column name to its position in the row; a name is filled the first time it is seen
	 * and is not overwritten until resetIndexes.
	 */
	private HashMap<String, Integer> indexes = new HashMap<String, Integer>();

	public CustomerDetailsTableRowHelper() {
	}

	public CustomerDetailsTableRowHelper(AppServer instance, int ssBILLINGTAB, boolean hasKNT, boolean hasEDIFaktLGR, boolean hasMISInterface, boolean hasROUTEASSISTANT, boolean hasROUTEASSISTANTEU, boolean hasDEPOSITSTOCK, boolean hasSORTINGSYSTEMDVT, boolean hasMicross, boolean hasPOS, boolean hasL_OPT, boolean hasBJ, boolean hasKNT_C, boolean hasEXTENDEDCODEUNIQUECOG, boolean hasWEARERGARMENTSBUDGET, boolean hasMAG, boolean isMAL, boolean hasMinInvoiceAmntToBeReached, boolean hasInvoicePerActivity, boolean hasImageCare, boolean hasZIPSALESEMPLOYEE, boolean hasEXPORTDELNOTEINFO, boolean hasPRINTTRANSPORTLABELSINADV, boolean hasCRMCustomerNumberExtraColumn, boolean hasRENTONSTOCK, boolean hasKnt, boolean hasBDE, boolean hasInternalCalc, boolean hasTRADE, boolean hasBKLINTERNET, boolean hasWEARERWEB, boolean hasCUSTOMERBONUS, boolean hasBKLINTERMAINORDERS, int ssACTIVATEMAINORDER, boolean isAMM, int ssALLOWCUSTLOCKERSHARING, boolean hasRENTBASEDONRETURNWEEKS, boolean showBudgetColumns, boolean hasORS, boolean hasEDIFAKTUS, boolean hasShipmentCheckScan, boolean hasWebPlannedData, boolean hasContractPO, boolean hasWS_FullPaymentOnDelivery, boolean hasCustomGarmentCharge, boolean hasBudgetProtection) {
		this.hasCustomGarmentCharge = hasCustomGarmentCharge;
	}

	/** Maps the customer into the row, recording each column's index; the placeholder's (isDummy) row is not kept. */
	public void mapObjectToRow(Customer customer, boolean isDummy) {
		// A new list on each call, so a row handed out earlier by getRow is not changed by later
		// mappings. customer must not be null, or the first getter call throws
		// NullPointerException.
		ArrayList mapped = new ArrayList();
		// Primitives are boxed because the row holds Objects; this order puts ID at index 0 and
		// LOSTDATE at index 16.
		add(mapped, "ID", Long.valueOf(customer.getID()));
		add(mapped, "NUMBER", Long.valueOf(customer.getNumber()));
		add(mapped, "NAME", customer.getName());
		add(mapped, "EXTRANAME1", customer.getExtraname1());
		add(mapped, "EXTRANAME2", customer.getExtraname2());
		add(mapped, "DATEACTIVE", customer.getDateActive());
		add(mapped, "DATEINACTIVE", customer.getDateInactive());
		add(mapped, "ACTIVE", Boolean.valueOf(customer.isActive()));
		add(mapped, "LABELCOLOR", customer.getLabelColor());
		add(mapped, "TAXABLE", Boolean.valueOf(customer.isTaxable()));
		add(mapped, "CUSTOMERTYPE", Integer.valueOf(customer.getCustomerType()));
		add(mapped, "INTERNETORDERING", Boolean.valueOf(customer.isInternetOrdering()));
		add(mapped, "OWNDEBTOR", Boolean.valueOf(customer.isOwnDebtor()));
		add(mapped, "SOILCOUNT", Boolean.valueOf(customer.isSoilCount()));
		add(mapped, "USESBUNDLES", Boolean.valueOf(customer.isUsesBundles()));
		add(mapped, "PAYMENTMETHOD", Integer.valueOf(customer.getPaymentMethod()));
		add(mapped, "LOSTDATE", customer.getLostDate());
		// Appended last, so turning it on adds index 17 without shifting any earlier column.
		if (hasCustomGarmentCharge) {
			add(mapped, "CUSTOMGARMENTCHARGE", Boolean.valueOf(customer.isCustomGarmentCharge()));
		}
		// A placeholder still records the indexes above but leaves the previous row in place.
		if (!isDummy) {
			row = mapped;
		}
	}

	private void add(ArrayList mapped, String column, Object value) {
		// putIfAbsent keeps the first position seen. That position is the list size before the
		// value is added, so ID gets 0 on an empty list.
		indexes.putIfAbsent(column, Integer.valueOf(mapped.size()));
		mapped.add(value);
	}

	/** Forgets the columns' indexes, so that the next mapping records them anew. */
	public void resetIndexes() {
		indexes.clear();
	}

	/** The row of the customer mapped last. */
	public ArrayList getRow() {
		return row;
	}

	/** The index of the column in the row, -1 when the row holds no such column. */
	public int getIndex(String column) {
		Integer index = indexes.get(column);
		// For example, getIndex("NAME") gives 2 after a mapping, while
		// getIndex("CUSTOMGARMENTCHARGE") gives -1 when the flag is off or after resetIndexes.
		return index == null ? -1 : index.intValue();
	}

	public void setIsForDashboard(boolean isForDashboard) {
		this.isForDashboard = isForDashboard;
	}

}
