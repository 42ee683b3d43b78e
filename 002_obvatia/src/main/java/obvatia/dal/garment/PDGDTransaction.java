package obvatia.dal.garment;

import obvatia.bl.garment.GDTransaction;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

/** The transactions of the garment dispensers (GDTRANSACTION). */
@Repository
public class PDGDTransaction extends PDGarmentTable<GDTransaction> implements IPDGDTransaction {

	public PDGDTransaction() {
		super("GDTRANSACTION", "GDTRANSACTION_ID", "GARMENTDISPENSERCODE");
	}

	@Override
	protected GDTransaction newRow(long id) {
		return new GDTransaction(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, GDTransaction po) throws SQLException {
		po.setGarmentDispenserCode(rs.getString(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, GDTransaction po) throws SQLException {
		stmt.setString(index++, po.getGarmentDispenserCode());
		return index;
	}

	@Override
	public Object deleteAllGDTransactions(long iD) throws ServerArchipelException {
		throw new UnsupportedOperationException("deleteAllGDTransactions");
	}
}
