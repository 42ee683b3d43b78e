package obvatia.dal.billing;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.PlantInvoiceFrequency;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

/**
 * The invoice frequencies that a plant offers its customers (PLANTINVOICEFREQUENCY).
 */
@Repository
public class PDPlantInvoiceFrequency extends PersistenceDelegate<PlantInvoiceFrequency> implements IPDPlantInvoiceFrequency {

	/** The plant's invoice frequency with the lowest number; null when the plant offers none. */
	@Override
	public InvoiceFrequency getSmallestInvoiceFrequencyForPlant(long plantID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long invoiceFrequencyID = -1L;
		try {
			stmt = Transaction.getConnection().prepareStatement("select F.INVOICEFREQUENCY_ID from PLANTINVOICEFREQUENCY PF "
					+ "join INVOICEFREQUENCY F on F.INVOICEFREQUENCY_ID = PF.INVOICEFREQUENCY_ID "
					+ "where PF.PLANT_ID = ? order by F.INVOICEFREQUENCYNUMBER");
			stmt.setLong(1, plantID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				invoiceFrequencyID = rs.getLong(1);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		if (invoiceFrequencyID == -1L) {
			return null;
		}
		InvoiceFrequency invoiceFrequency = new InvoiceFrequency(invoiceFrequencyID);
		genericLoadInfo(invoiceFrequency);
		return invoiceFrequency;
	}


	@Override
	public long create(PreparedStatement stmt, PlantInvoiceFrequency po, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDPlantInvoiceFrequency.create");
	}

	@Override
	public void store(PreparedStatement stmt, PlantInvoiceFrequency po, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDPlantInvoiceFrequency.store");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PlantInvoiceFrequency po) throws Exception {
		throw new UnsupportedOperationException("PDPlantInvoiceFrequency.loadInfo");
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPlantInvoiceFrequency.getCollection");
	}

}
