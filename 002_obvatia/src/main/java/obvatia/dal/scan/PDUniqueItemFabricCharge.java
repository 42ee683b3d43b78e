package obvatia.dal.scan;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.bl.scan.UniqueItemFabricCharge;
import obvatia.dal.PDTable;
import obvatia.exceptions.ServerArchipelException;

/** The fabric charges of the unique items (UNIQUEITEMFABRICCHARGE: UNIQUEITEM_ID, FABRICCHARGE_ID). */
@Repository
public class PDUniqueItemFabricCharge extends PDTable<UniqueItemFabricCharge> implements IPDUniqueItemFabricCharge {

	public PDUniqueItemFabricCharge() {
		super("UNIQUEITEMFABRICCHARGE", "UNIQUEITEMFABRICCHARGE_ID");
	}

	@Override
	protected UniqueItemFabricCharge newRow(long id) {
		return new UniqueItemFabricCharge(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, UniqueItemFabricCharge charge) throws SQLException {
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, UniqueItemFabricCharge charge) throws SQLException {
		return index;
	}

	public boolean isFabricChargeUsedOnUniqueItem(long fabricChargeID) throws ServerArchipelException {
		return selectValue("select 1 from UNIQUEITEMFABRICCHARGE where FABRICCHARGE_ID = ?", fabricChargeID) != null;
	}

	public List<UniqueItemFabricCharge> getUniqueItemFabricCharge(long itemID, boolean rag) throws ServerArchipelException {
		throw new UnsupportedOperationException("getUniqueItemFabricCharge");
	}
}
