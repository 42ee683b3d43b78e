package obvatia.dal.ors;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

import obvatia.bl.ors.PackContentsAlternative;
import obvatia.dal.PDTable;
import obvatia.exceptions.ServerArchipelException;

/** The alternative products of a line of an OR pack's contents (PACKCONTENTSALTERNATIVE: PACKCONTENTS_ID, PRODUCT_ID). */
@Repository
public class PDPackContentsAlternative extends PDTable<PackContentsAlternative> implements IPDPackContentsAlternative {

	public PDPackContentsAlternative() {
		super("PACKCONTENTSALTERNATIVE", "PACKCONTENTSALTERNATIVE_ID");
	}

	@Override
	protected PackContentsAlternative newRow(long id) {
		return new PackContentsAlternative(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, PackContentsAlternative alternative) throws SQLException {
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, PackContentsAlternative alternative) throws SQLException {
		return index;
	}

	public boolean existAlternativeProducts(long packContentsID) throws ServerArchipelException {
		return selectValue("select 1 from PACKCONTENTSALTERNATIVE where PACKCONTENTS_ID = ?", packContentsID) != null;
	}
}
