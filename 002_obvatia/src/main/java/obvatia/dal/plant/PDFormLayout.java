/*
 * Groups the codes of every FORMLAYOUT row by their numeric form layout type, using one query.
 */
package obvatia.dal.plant;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

/** The FORMLAYOUT rows: the codes of the form layouts, by form layout type. */
@Repository
public class PDFormLayout implements IPDFormLayout {

	/** The codes of the form layouts of each type, in code order (the criteria take no condition here). */
	@Override
	public HashMap<Integer, ArrayList<String>> getMapByFormLayoutType(SelectionCriteria sc) throws ServerArchipelException {
		HashMap<Integer, ArrayList<String>> map = new HashMap<Integer, ArrayList<String>>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The criteria are ignored and every row is read; ordering by type and then code fills
			// each type's list in code order.
			stmt = Transaction.getConnection().prepareStatement("select FORMLAYOUTTYPE, CODE from FORMLAYOUT order by FORMLAYOUTTYPE, CODE");
			rs = stmt.executeQuery();
			while (rs.next()) {
				// computeIfAbsent creates a type's list on its first row; for example, rows (1,A),
				// (1,C), (2,B) give {1=[A,C], 2=[B]}.
				map.computeIfAbsent(Integer.valueOf(rs.getInt(1)), type -> new ArrayList<String>()).add(rs.getString(2));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// A type without rows has no key. If handle returns after a failure, the map holds the
		// rows read up to that point.
		return map;
	}
}
