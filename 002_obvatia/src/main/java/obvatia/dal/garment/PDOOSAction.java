/*
 * Lists out-of-stock actions through PDTable, with no columns mapped beyond the key. The module
 * flag decides whether the whole table or only the rows not marked as advanced purchasing come
 * back.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.OOSAction;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/** The actions on an out-of-stock situation (OOSACTION); some belong to the advanced purchasing module. */
@Repository
public class PDOOSAction extends PDGarmentTable<OOSAction> implements IPDOOSAction {

	public PDOOSAction() {
		super("OOSACTION", "OOSACTION_ID");
	}

	@Override
	protected OOSAction newRow(long id) {
		return new OOSAction(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, OOSAction po) throws SQLException {
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, OOSAction po) throws SQLException {
		return index;
	}

	/** The out-of-stock actions, those of advanced purchasing only with that module. */
	@Override
	public ArrayList<OOSAction> getAllOOSActions(boolean hasADVANCEDPURCHASING) throws ServerArchipelException {
		if (hasADVANCEDPURCHASING) {
			// With the module, the base getCollection is called with null criteria instead of a
			// condition, so any ordering is the base's own.
			return getCollection(null);
		}
		return selectRows("ISADVANCEDPURCHASING = ? order by OOSACTION_ID", "N");
	}
}
