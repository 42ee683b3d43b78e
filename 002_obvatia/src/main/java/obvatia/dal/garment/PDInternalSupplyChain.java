/*
 * Persists internal supply chains through PDTable, with no data columns mapped: read and bind
 * leave the index unchanged, so only the key reaches the base class. Callers either delete all
 * chains of one stock room, stock definition and grade category in a single statement, or pass a
 * list whose elements each carry a db flag. That flag chooses which base operation to run.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.InternalSupplyChain;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/** The internal supply chains (INTERNALSUPPLYCHAIN): the stock rooms a stock definition of a stock room is supplied from, per grade category. */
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

	/** Removes the supply chains of the stock definition of the stock room for the grade category. */
	@Override
	public void deleteInternalSupplyChains(long stockRoomID, long stockDefinitionPerItemID, int gradeCategory) throws ServerArchipelException {
		update("delete from INTERNALSUPPLYCHAIN where STOCKROOM_ID = ? and STOCKDEFINITIONPERITEM_ID = ? and GRADECATEGORY = ?", stockRoomID, stockDefinitionPerItemID, gradeCategory);
	}

	/** Saves the supply chains by their db flag (inserted, updated or removed). */
	@Override
	public void updateInternalSupplyChains(ArrayList iscList) throws ServerArchipelException {
		// Each element is cast, so the list must hold only InternalSupplyChain objects; a null
		// list throws on iteration.
		for (Object element : iscList) {
			InternalSupplyChain internalSupplyChain = (InternalSupplyChain) element;
			switch (internalSupplyChain.getDbFlag()) {
			case 'I':
				create(internalSupplyChain);
				break;
			case 'U':
				store(internalSupplyChain);
				break;
			case 'D':
				remove(internalSupplyChain);
				break;
			// Any other flag is skipped without a write.
			default:
				break;
			}
		}
	}
}
