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
 * The appendixes that invoices can get (INVOICEAPPENDIX), by type. Which invoice lines make an appendix print is
 * nowhere in the code: the checks throw.
 */
@Repository
public class PDInvoiceAppendix extends PDTable<InvoiceAppendix> implements IPDInvoiceAppendix {

	public PDInvoiceAppendix() {
		super("INVOICEAPPENDIX", "INVOICEAPPENDIX_ID", "INVOICEAPPENDIXTYPE");
	}

	@Override
	protected InvoiceAppendix newRow(long id) {
		return new InvoiceAppendix(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, InvoiceAppendix appendix) throws SQLException {
		appendix.setInvoiceAppendixType(rs.getInt(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, InvoiceAppendix appendix) throws SQLException {
		stmt.setInt(index++, appendix.getInvoiceAppendixType());
		return index;
	}

	public boolean checkAppendixGarmentCharges(long invoiceHeaderID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDInvoiceAppendix.checkAppendixGarmentCharges");
	}

	public ArrayList checkAppendixGarmentCharges(long invoiceHeaderID, String languageCode) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDInvoiceAppendix.checkAppendixGarmentCharges");
	}

	public boolean checkAppendixInvoiceAdditions(long invoiceHeaderID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDInvoiceAppendix.checkAppendixInvoiceAdditions");
	}

	public boolean checkAppendixInvoiceAdditionsBNL(long invoiceHeaderID, String languageCode) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDInvoiceAppendix.checkAppendixInvoiceAdditionsBNL");
	}

	public boolean checkAppendixToBeReturnedGarments(long customerNumber, String languageCode, long invoiceHeaderID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDInvoiceAppendix.checkAppendixToBeReturnedGarments");
	}
}
