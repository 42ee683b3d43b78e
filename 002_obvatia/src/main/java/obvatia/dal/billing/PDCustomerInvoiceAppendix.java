/*
 * Links customers to invoice appendixes in CUSTOMERINVOICEAPPENDIX through the PDTable base.
 * loadAll reads a customer's links and adds each appendix's type with one INVOICEAPPENDIX query
 * per link. storeCustomerInvoiceAppendix stamps each given link with the customer and saves it by
 * its own flag. removeCustomerInvoiceAppendix deletes one link by both ids.
 */
package obvatia.dal.billing;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.billing.CustomerInvoiceAppendix;
import obvatia.bl.billing.InvoiceAppendix;
import obvatia.dal.PDTable;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The appendixes that a customer's invoices get (CUSTOMERINVOICEAPPENDIX), each with its appendix's type.
 */
@Repository
public class PDCustomerInvoiceAppendix extends PDTable<CustomerInvoiceAppendix> implements IPDCustomerInvoiceAppendix {

	public PDCustomerInvoiceAppendix() {
		// INVOICEAPPENDIX_ID serves as the key column. CUSTOMER_ID and INVOICEAPPENDIX_ID are the
		// data columns in read and bind order.
		super("CUSTOMERINVOICEAPPENDIX", "INVOICEAPPENDIX_ID", "CUSTOMER_ID", "INVOICEAPPENDIX_ID");
	}

	@Override
	protected CustomerInvoiceAppendix newRow(long id) {
		return new CustomerInvoiceAppendix(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, CustomerInvoiceAppendix appendix) throws SQLException {
		appendix.setCustomerID(rs.getLong(index++));
		appendix.setInvoiceAppendix(new InvoiceAppendix(rs.getLong(index++)));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, CustomerInvoiceAppendix appendix) throws SQLException {
		stmt.setLong(index++, appendix.getCustomerID());
		setID(stmt, index++, appendix.getInvoiceAppendix());
		return index;
	}

	/** The customer's appendixes, each appendix with its type. */
	public ArrayList<CustomerInvoiceAppendix> loadAll(long customerID) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		// The condition names the column itself. No property mapping happens here.
		sc.addCondition("CUSTOMER_ID", SelectionCriteria.EQUAL, Long.valueOf(customerID), SelectionCriteria.AND);
		ArrayList<CustomerInvoiceAppendix> appendixes = getCollection(sc);
		for (CustomerInvoiceAppendix appendix : appendixes) {
			// One extra query per appendix: n links cost n + 1 queries.
			appendix.getInvoiceAppendix().setInvoiceAppendixType(
					(int) selectLong("select INVOICEAPPENDIXTYPE from INVOICEAPPENDIX where INVOICEAPPENDIX_ID = ?", 0, appendix.getInvoiceAppendix().getID()));
		}
		return appendixes;
	}

	/** Saves the customer's appendixes (CustomerInvoiceAppendix) by their db flag, each as the customer's. */
	public void storeCustomerInvoiceAppendix(long customerID, ArrayList invoiceAppendixes) throws ServerArchipelException {
		// A null list saves nothing.
		if (invoiceAppendixes == null) {
			return;
		}
		for (Object element : invoiceAppendixes) {
			CustomerInvoiceAppendix appendix = (CustomerInvoiceAppendix) element;
			// Each link takes this customer, whatever customer it held before.
			appendix.setCustomerID(customerID);
			storeByFlag(appendix);
		}
	}

	public void removeCustomerInvoiceAppendix(long customerID, long invoiceAppendixID) throws ServerArchipelException {
		// Deletes just the one link. The appendix itself and the customer's other links stay.
		update("delete from CUSTOMERINVOICEAPPENDIX where CUSTOMER_ID = ? and INVOICEAPPENDIX_ID = ?", customerID, invoiceAppendixID);
	}
}
