/*
 * Maps INVOICEAPPENDIX rows to InvoiceAppendix objects through the PDTable base, which calls
 * newRow, readColumns and bindColumns. It also has checks that tell whether an invoice's
 * appendixes would have lines. The checks share two SQL fragments: the invoice's garment charge
 * lines, and the inventories of the wearers of the customer delivered to, which are narrowed to
 * the invoice period for additions. Each boolean check selects a constant 1 and counts any
 * non-null result as a hit.
 */
package obvatia.dal.billing;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.billing.InvoiceAppendix;
import obvatia.dal.PDTable;
import obvatia.exceptions.ServerArchipelException;

/**
 * The appendixes that invoices can get (INVOICEAPPENDIX), by type, and whether an invoice has what an appendix
 * shows (garment charges, garments added, garments to be returned).
 */
@Repository
public class PDInvoiceAppendix extends PDTable<InvoiceAppendix> implements IPDInvoiceAppendix {

	public PDInvoiceAppendix() {
		// The base is given the table, its key column and the one data column that readColumns and
		// bindColumns handle.
		super("INVOICEAPPENDIX", "INVOICEAPPENDIX_ID", "INVOICEAPPENDIXTYPE");
	}

	@Override
	protected InvoiceAppendix newRow(long id) {
		return new InvoiceAppendix(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, InvoiceAppendix appendix) throws SQLException {
		// Reads the type at the position the base passes and returns the next position, one column
		// on.
		appendix.setInvoiceAppendixType(rs.getInt(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, InvoiceAppendix appendix) throws SQLException {
		// Binds the same single column at the given position and returns the next position.
		stmt.setInt(index++, appendix.getInvoiceAppendixType());
		return index;
	}

	/** The invoice's lines that charge its wearers' garments: loss (type 9), remaining value (10), emblems, issues and restocking (12). */
	private static final String GARMENT_CHARGE_LINES = " from INVOICELINE L join INVOICELINETYPE T on T.INVOICELINETYPE_ID = L.INVOICELINETYPE_ID"
			+ " where T.TYPE in (?, ?, ?) and L.INVOICEHEADER_ID = ?";

	/** The wearer inventories of the invoice's (delivery) customer's wearers. */
	private static final String CUSTOMER_INVENTORIES = " from INVOICEHEADER H join WEARER W on W.CUSTOMER_ID = H.DELTOCUSTOMER_LINK_ID"
			+ " join WEAREREMPLOYMENT WE on WE.WEARER_ID = W.WEARER_ID join WEARERINVENTORY WI on WI.WEAREREMPLOYMENT_ID = WE.WEAREREMPLOYMENT_ID"
			+ " where H.INVOICEHEADER_ID = ?";

	/** The garments added in the invoice's period: the wearer inventories that started in it. */
	private static final String ADDITIONS = CUSTOMER_INVENTORIES + " and WI.DATEACTIVE >= H.STARTDATE and WI.DATEACTIVE <= H.ENDDATE";

	/** Whether the invoice charges garments, so that its garment charges appendix has lines. */
	public boolean checkAppendixGarmentCharges(long invoiceHeaderID) throws ServerArchipelException {
		// The three line types and the header ID fill the fragment's four placeholders in order,
		// so a row found means at least one charge line.
		return selectValue("select 1" + GARMENT_CHARGE_LINES, 9, 10, 12, invoiceHeaderID) != null;
	}

	/**
	 * The garment charges appendix of the invoice: each garment charge line as its line number, the product code, the
	 * product's description in the language (else the line's), the billed quantity, the price and the amount.
	 */
	public ArrayList checkAppendixGarmentCharges(long invoiceHeaderID, String languageCode) throws ServerArchipelException {
		// The product joins are spliced in before the where clause, so the language code's
		// placeholder comes first and is bound before 9, 10, 12 and the header ID. Left joins keep
		// lines with no product or no description in the language: P.CODE is then null, and
		// coalesce falls back to the line's own description.
		return queryRows("select L.LINENUMBER, P.CODE, coalesce(PD.DESCRIPTION, L.DESCRIPTION), L.BILLEDQTY, L.PRICE, L.AMOUNT"
				+ GARMENT_CHARGE_LINES.replace(" where ", " left join PRODUCT P on P.PRODUCT_ID = L.PRODUCT_ID left join PRODUCT_DESC PD"
						+ " on PD.PRODUCT_ID = L.PRODUCT_ID and PD.LANGUAGE_ID = (select LANGUAGE_ID from LANGUAGE where CODE = ?) where ")
				+ " order by L.LINENUMBER", languageCode, 9, 10, 12, invoiceHeaderID);
	}

	/** Whether garments were added to the customer's wearers in the invoice's period, so that its additions appendix has lines. */
	public boolean checkAppendixInvoiceAdditions(long invoiceHeaderID) throws ServerArchipelException {
		// Both period bounds are inclusive, so an inventory that becomes active on the invoice's
		// start or end date counts.
		return selectValue("select 1" + ADDITIONS, invoiceHeaderID) != null;
	}

	/** As checkAppendixInvoiceAdditions, the appendix printed in the language: the additions whose product it describes. */
	public boolean checkAppendixInvoiceAdditionsBNL(long invoiceHeaderID, String languageCode) throws ServerArchipelException {
		// The placeholders follow the SQL order: the header ID, then the language code of the
		// exists subquery.
		return selectValue("select 1" + ADDITIONS + " and exists (select 1 from PRODUCT_DESC PD, LANGUAGE LG where PD.PRODUCT_ID = WI.PRODUCT_ID"
				+ " and LG.LANGUAGE_ID = PD.LANGUAGE_ID and LG.CODE = ?)", invoiceHeaderID, languageCode) != null;
	}

	/**
	 * Whether the customer (by number) of the invoice has garments to be returned by the invoice's end: a wearer
	 * inventory with a quantity to be returned, or garments still in circulation of a wearer or inventory ended by then.
	 * The language is that of the appendix; the check does not depend on it.
	 */
	public boolean checkAppendixToBeReturnedGarments(long customerNumber, String languageCode, long invoiceHeaderID) throws ServerArchipelException {
		// Values bind in SQL order, not parameter order: the header ID, the customer number, then
		// a zero for each quantity test. A null inactive date fails its comparison, so it never
		// makes circulating garments count.
		return selectValue("select 1" + CUSTOMER_INVENTORIES + " and exists (select 1 from CUSTOMER C where C.CUSTOMER_ID = W.CUSTOMER_ID"
				+ " and C.CUSTOMERNUMBER = ?) and (WI.QTYTOBERETURNEDDECREASEMAX > ? or WI.QTYTOBERETURNEDDECREASEFREE > ? or (WI.CIRCINVENTORY > ?"
				+ " and (WI.DATEINACTIVE <= H.ENDDATE or W.DATEINACTIVE <= H.ENDDATE)))", invoiceHeaderID, customerNumber, 0, 0, 0) != null;
	}
}
