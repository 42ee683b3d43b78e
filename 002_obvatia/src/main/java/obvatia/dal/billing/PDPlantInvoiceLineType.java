/*
 * Reads which invoice line types a plant uses and where each sits on its invoices, and never
 * writes rows. loadInfo fills one row by id and getCollection lists rows by SEQUENCENUMBER. Both
 * then load each InvoiceLineType in full with genericLoadInfo after their own result set is
 * closed. getDBColumnByProperty lets criteria use the property name "plant" for PLANT_ID.
 */
package obvatia.dal.billing;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.PlantInvoiceLineType;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The invoice line types that a plant uses (PLANTINVOICELINETYPE), each with its place on the
 * plant's invoices (SEQUENCENUMBER).
 */
@Repository
public class PDPlantInvoiceLineType extends PersistenceDelegate<PlantInvoiceLineType> implements IPDPlantInvoiceLineType {

	public PDPlantInvoiceLineType() {
		LOAD = "select INVOICELINETYPE_ID, SEQUENCENUMBER from PLANTINVOICELINETYPE where PLANTINVOICELINETYPE_ID = ?";
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Any other property name is passed on unchanged as the column name.
		return "plant".equals(property) ? "PLANT_ID" : property;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PlantInvoiceLineType po) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, po.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			po.setInvoiceLineType(new InvoiceLineType(rs.getLong(1)));
			po.setSequenceNumber(rs.getInt(2));
		} finally {
			DbUtils.close(rs);
		}
		// The line type is loaded only once the result set is closed, so its own query does not
		// run while this one is open.
		genericLoadInfo(po.getInvoiceLineType());
	}

	/** The plant's line types that meet the criteria (e.g. "plant"), in their order on the invoice, each with its type loaded. */
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList plantInvoiceLineTypes = new ArrayList();
		// A null where means there are no conditions, so the query lists every plant's rows and no
		// variables are bound.
		String where = getSQLWhere(sc);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select PLANTINVOICELINETYPE_ID, INVOICELINETYPE_ID, SEQUENCENUMBER from PLANTINVOICELINETYPE"
					+ (where != null ? " where " + where : "") + " order by SEQUENCENUMBER");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				// The row's id becomes the object's id, and the plant is not read back into it.
				PlantInvoiceLineType plantInvoiceLineType = new PlantInvoiceLineType(rs.getLong(1));
				plantInvoiceLineType.setInvoiceLineType(new InvoiceLineType(rs.getLong(2)));
				plantInvoiceLineType.setSequenceNumber(rs.getInt(3));
				plantInvoiceLineTypes.add(plantInvoiceLineType);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Each row costs one more query for its line type, and these queries run only after the
		// statement is closed.
		for (Object plantInvoiceLineType : plantInvoiceLineTypes) {
			genericLoadInfo(((PlantInvoiceLineType) plantInvoiceLineType).getInvoiceLineType());
		}
		return plantInvoiceLineTypes;
	}

	@Override
	public long create(PreparedStatement stmt, PlantInvoiceLineType po, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDPlantInvoiceLineType.create");
	}

	@Override
	public void store(PreparedStatement stmt, PlantInvoiceLineType po, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDPlantInvoiceLineType.store");
	}
}
