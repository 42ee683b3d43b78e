/*
 * Keeps the links between a customer budget definition and the invoice line types it covers, one
 * row per pair, on PDTable, with readColumns and bindColumns walking the two columns in the
 * constructor's order. The budget code lists a definition's types, checks them for clashes with
 * the customer's other definitions, saves them one by one by their db flag, and removes them
 * singly or for a whole definition.
 */
package obvatia.dal.customer;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.CustomerBudgetDefInvoiceLineType;
import obvatia.dal.PDTable;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/** The invoice line types whose lines a customer budget definition covers (CUSTOMERBUDGETDEFINVLINETYPE). */
@Repository
public class PDCustomerBudgetDefInvoiceLineType extends PDTable<CustomerBudgetDefInvoiceLineType> implements IPDCustomerBudgetDefInvoiceLineType {

	public PDCustomerBudgetDefInvoiceLineType() {
		super("CUSTOMERBUDGETDEFINVLINETYPE", "INVOICELINETYPE_ID", "CUSTOMERBUDGETDEFINITION_ID", "INVOICELINETYPE_ID");
	}

	@Override
	protected CustomerBudgetDefInvoiceLineType newRow(long id) {
		return new CustomerBudgetDefInvoiceLineType(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, CustomerBudgetDefInvoiceLineType lineType) throws SQLException {
		lineType.setCustomerBudgetDefinitionID(rs.getLong(index++));
		lineType.setInvoiceLineTypeID(rs.getLong(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, CustomerBudgetDefInvoiceLineType lineType) throws SQLException {
		stmt.setLong(index++, lineType.getCustomerBudgetDefinitionID());
		stmt.setLong(index++, lineType.getInvoiceLineTypeID());
		return index;
	}

	public ArrayList getInvoiceLinesTypesForCustomerBudget(long customerBudgetDefID) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("CUSTOMERBUDGETDEFINITION_ID", SelectionCriteria.EQUAL, customerBudgetDefID, SelectionCriteria.AND);
		return getCollection(sc);
	}

	/**
	 * Whether another budget definition of the same customer, in force at some day from the start to the end date (no
	 * end date: open), covers an invoice line type that this definition covers.
	 */
	public boolean overlapCustomerBudgetInvLineType(long customerBudgetDefID, Date customerBudgetDefStartDate, Date customerBudgetDefEndDate)
			throws ServerArchipelException {
		// Values are bound in placeholder order: the definition id twice (to exclude it and to
		// find its customer), the start date, the end date, then the id again for its own line
		// types. A missing end date of this definition is replaced by a far-off date so its period
		// stays open, and another definition's NULL ENDDATE counts as open. Example: this
		// definition covers days 10 to 20 and another covers days 15 to 30 with a shared type: 30
		// >= 10 and 15 <= 20, so the result is true.
		return selectValue("select 1 from CUSTOMERBUDGETDEFINVLINETYPE L, CUSTOMERBUDGETDEFINITION D"
				+ " where D.CUSTOMERBUDGETDEFINITION_ID = L.CUSTOMERBUDGETDEFINITION_ID and D.CUSTOMERBUDGETDEFINITION_ID <> ?"
				+ " and D.CUSTOMER_ID = (select CUSTOMER_ID from CUSTOMERBUDGETDEFINITION where CUSTOMERBUDGETDEFINITION_ID = ?)"
				+ " and (D.ENDDATE is null or D.ENDDATE >= ?) and D.STARTDATE <= ? and L.INVOICELINETYPE_ID in"
				+ " (select INVOICELINETYPE_ID from CUSTOMERBUDGETDEFINVLINETYPE where CUSTOMERBUDGETDEFINITION_ID = ?)", customerBudgetDefID,
				customerBudgetDefID, customerBudgetDefStartDate,
				customerBudgetDefEndDate == null ? Date.valueOf("9999-12-31") : customerBudgetDefEndDate, customerBudgetDefID) != null;
	}

	/** Removes the one link. */
	@Override
	public void remove(CustomerBudgetDefInvoiceLineType lineType) throws ServerArchipelException {
		update(REMOVE, lineType.getID());
	}

	/** Removes all the invoice line types of the customer budget definition. */
	@Override
	public void remove(long customerBudgetDefID) throws ServerArchipelException {
		// Deletes by definition id rather than by link id, so all of the definition's types go at
		// once.
		update("delete from CUSTOMERBUDGETDEFINVLINETYPE where CUSTOMERBUDGETDEFINITION_ID = ?", customerBudgetDefID);
	}

	/** Saves the links (CustomerBudgetDefInvoiceLineType, each naming its definition) by their db flag. */
	public void updateInvoiceLineTypesForCustomerBudget(ArrayList customerBudgetLineTypes) throws ServerArchipelException {
		// Each element is cast, so the list must hold only CustomerBudgetDefInvoiceLineType
		// objects; any other element throws ClassCastException, and later elements are not stored.
		for (Object lineType : customerBudgetLineTypes) {
			storeByFlag((CustomerBudgetDefInvoiceLineType) lineType);
		}
	}
}
