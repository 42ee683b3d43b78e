/*
 * Maps InvoiceJobBusinessUnit objects to INVOICEJOBBUSINESSUNIT rows through the generic table
 * base, reading and binding BUSINESSUNIT_ID and EMAILADDRESS in that order. getCollection adds to
 * the base query by loading each business unit, then its plant, then the plant's language, through
 * the three persistence objects held in fields. The order matters: the plant is reachable only
 * once the business unit is loaded, and the language only once the plant is.
 */
package obvatia.dal.billing;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import obvatia.bl.billing.InvoiceJobBusinessUnit;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.PDTable;
import obvatia.dal.customer.IPDLanguage;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDPlant;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

/**
 * The business units of an invoice job (INVOICEJOBBUSINESSUNIT), each with the address that the log files of its
 * invoices are mailed to; a list of them comes with each business unit loaded, with its plant and the plant's language.
 */
@Repository
public class PDInvoiceJobBusinessUnit extends PDTable<InvoiceJobBusinessUnit> implements IPDInvoiceJobBusinessUnit {

	/**
	 * Used only by getCollection, which calls all three; none is set by the code shown.
	 */
	private IPDBusinessUnit pdBusinessUnit;
	private IPDPlant pdPlant;
	private IPDLanguage pdLanguage;

	public PDInvoiceJobBusinessUnit() {
		super("INVOICEJOBBUSINESSUNIT", "INVOICEJOBBUSINESSUNIT_ID", "BUSINESSUNIT_ID", "EMAILADDRESS");
	}

	/** The invoice job's property (invoiceJob) is its INVOICEJOB_ID column. */
	@Override
	public String getDBColumnByProperty(String property) {
		// Any other property passes through unchanged as a column name.
		return "invoiceJob".equals(property) ? "INVOICEJOB_ID" : property;
	}

	@Override
	protected InvoiceJobBusinessUnit newRow(long id) {
		return new InvoiceJobBusinessUnit(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, InvoiceJobBusinessUnit po) throws SQLException {
		// The business unit gets only its id here; getCollection loads the rest.
		po.setBusinessUnit(new BusinessUnit(rs.getLong(index++)));
		po.setEmailAddress(rs.getString(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, InvoiceJobBusinessUnit po) throws SQLException {
		setID(stmt, index++, po.getBusinessUnit());
		stmt.setString(index++, po.getEmailAddress());
		return index;
	}

	@Override
	public ArrayList<InvoiceJobBusinessUnit> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<InvoiceJobBusinessUnit> businessUnits = super.getCollection(sc);
		for (InvoiceJobBusinessUnit businessUnit : businessUnits) {
			pdBusinessUnit.loadInfo(businessUnit.getBusinessUnit());
			pdPlant.loadInfo(businessUnit.getBusinessUnit().getPlant());
			// A plant without a language is left as it is. The business unit and the plant are
			// loaded with no such null test.
			if (businessUnit.getBusinessUnit().getPlant().getLanguage() != null) {
				pdLanguage.loadInfo(businessUnit.getBusinessUnit().getPlant().getLanguage());
			}
		}
		return businessUnits;
	}
}
