package obvatia.dal.garment;

import obvatia.bl.garment.DTOPOLineConfimation;
import obvatia.bl.garment.POLineConfirmation;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;

import org.springframework.stereotype.Repository;

/** The rows of POLINECONFIRMATION. */
@Repository
public class PDPOLineConfirmation extends PDGarmentTable<POLineConfirmation> implements IPDPOLineConfirmation {

	public PDPOLineConfirmation() {
		super("POLINECONFIRMATION", "POLINECONFIRMATION_ID");
	}

	@Override
	protected POLineConfirmation newRow(long id) {
		return new POLineConfirmation(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, POLineConfirmation po) throws SQLException {
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, POLineConfirmation po) throws SQLException {
		return index;
	}

	@Override
	public Timestamp getFirstConfirmationDate(long purchaseOrderID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getFirstConfirmationDate");
	}

	@Override
	public long getFirstConfirmationSystemUser(long purchaseOrderID, Timestamp timestamp) throws ServerArchipelException {
		throw new UnsupportedOperationException("getFirstConfirmationSystemUser");
	}

	@Override
	public Timestamp getLastConfirmationDate(long purchaseOrderID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getLastConfirmationDate");
	}

	@Override
	public long getLastConfirmationSystemUser(long purchaseOrderID, Timestamp timestamp) throws ServerArchipelException {
		throw new UnsupportedOperationException("getLastConfirmationSystemUser");
	}

	@Override
	public List<DTOPOLineConfimation> getPOLineConfimationsCollectionForPO(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("getPOLineConfimationsCollectionForPO");
	}
}
