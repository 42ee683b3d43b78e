package obvatia.dal.garment;

import obvatia.bl.garment.InternalSupplyChain;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/** The rows of INTERNALSUPPLYCHAIN. */
@Repository
public class PDInternalSupplyChain extends PDGarmentTable<InternalSupplyChain> implements IPDInternalSupplyChain {

	public PDInternalSupplyChain() {
		super("INTERNALSUPPLYCHAIN", "INTERNALSUPPLYCHAIN_ID");
	}

	@Override
	protected InternalSupplyChain newRow(long id) {
		return new InternalSupplyChain(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, InternalSupplyChain po) throws SQLException {
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, InternalSupplyChain po) throws SQLException {
		return index;
	}

	@Override
	public void deleteInternalSupplyChains(long stockRoomID, long stockDefinitionPerItemID, int gradeCategory) throws ServerArchipelException {
		throw new UnsupportedOperationException("deleteInternalSupplyChains");
	}

	@Override
	public void updateInternalSupplyChains(ArrayList iscList) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateInternalSupplyChains");
	}
}
