/*
 * Maps the monthly amounts that a customer's invoices charge against a budget definition between
 * CUSTOMERINVOICEBUDGET rows and CustomerInvoiceBudget objects. Each row is a definition id, a
 * year, a month and an amount. loadAllCustomerInvoiceBudgets fetches the definitions through
 * pdCustomerBudgetDefinition and attaches each definition's budgets to it. storeAll writes a
 * definition's budgets back, inserting, updating or removing each one by its own flag.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.CustomerBudgetDefinition;
import obvatia.bl.customer.CustomerInvoiceBudget;
import obvatia.dal.PDTable;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/** The amounts per month that the customer's invoices charge of a customer budget definition (CUSTOMERINVOICEBUDGET). */
@Repository
public class PDCustomerInvoiceBudget extends PDTable<CustomerInvoiceBudget> implements IPDCustomerInvoiceBudget {

	/**
	 * Supplies the budget definitions to loadAllCustomerInvoiceBudgets; being transient, it is
	 * left out of this object's serialized form.
	 */
	private transient IPDCustomerBudgetDefinition pdCustomerBudgetDefinition;

	public PDCustomerInvoiceBudget() {
		super("CUSTOMERINVOICEBUDGET", "YEARNUMBER, MONTHNUMBER", "CUSTOMERBUDGETDEFINITION_ID", "YEARNUMBER", "MONTHNUMBER", "AMOUNT");
	}

	@Override
	protected CustomerInvoiceBudget newRow(long id) {
		return new CustomerInvoiceBudget(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, CustomerInvoiceBudget budget) throws SQLException {
		budget.setCustomerBudgetDefinitionID(rs.getLong(index++));
		budget.setYear(rs.getInt(index++));
		budget.setMonth(rs.getInt(index++));
		budget.setAmount(rs.getDouble(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, CustomerInvoiceBudget budget) throws SQLException {
		stmt.setLong(index++, budget.getCustomerBudgetDefinitionID());
		stmt.setInt(index++, budget.getYear());
		stmt.setInt(index++, budget.getMonth());
		stmt.setDouble(index++, budget.getAmount());
		return index;
	}

	/** The customer budget definitions of the criteria (CUSTOMERBUDGETDEFINITION columns), each with its invoice budgets. */
	public ArrayList<CustomerBudgetDefinition> loadAllCustomerInvoiceBudgets(SelectionCriteria sc) throws ServerArchipelException {
		// One query fetches the definitions, then one more query per definition fetches its
		// budgets, so n definitions cost n + 1 queries.
		ArrayList<CustomerBudgetDefinition> definitions = pdCustomerBudgetDefinition.getCollection(sc);
		for (CustomerBudgetDefinition definition : definitions) {
			SelectionCriteria ofDefinition = new SelectionCriteria();
			// Each pass gets fresh criteria that hold only this definition's id, so no condition
			// carries over from the pass before.
			ofDefinition.addCondition("CUSTOMERBUDGETDEFINITION_ID", SelectionCriteria.EQUAL, definition.getID(), SelectionCriteria.AND);
			definition.setAllCustomerInvoiceBudgets(getCollection(ofDefinition));
		}
		return definitions;
	}

	/** Saves the invoice budgets of the definition by their db flag. */
	public void storeAll(long definitionID, ArrayList invoiceBudgets) throws ServerArchipelException {
		for (Object row : invoiceBudgets) {
			CustomerInvoiceBudget budget = (CustomerInvoiceBudget) row;
			// Every budget is pointed at definitionID before it is stored, whatever id it held
			// before.
			budget.setCustomerBudgetDefinitionID(definitionID);
			storeByFlag(budget);
		}
	}
}
