/*
 * Code table delegate for FLAG on PDCodeTable. readColumns and bindColumns handle the code before
 * the three columns named in the constructor, and keep those in the listed order.
 */
package obvatia.dal.garment;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

import obvatia.bl.garment.Flag;
import obvatia.dal.PDCodeTable;

/** The flags that can be put on garments (FLAG): code, description, type and whether active ('Y'). */
@Repository
public class PDFlag extends PDCodeTable<Flag> {

	public PDFlag() {
		super("FLAG", "DESCRIPTION", "FLAGTYPE", "ACTIVE");
	}

	@Override
	protected Flag newRow(long id) {
		return new Flag(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, Flag flag) throws SQLException {
		flag.setCode(rs.getString(index++));
		flag.setDescription(rs.getString(index++));
		flag.setFlagType(rs.getInt(index++));
		// Only "Y" reads as active. Writing stores "Y" or "N".
		flag.setActive("Y".equals(rs.getString(index++)));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, Flag flag) throws SQLException {
		stmt.setString(index++, flag.getCode());
		stmt.setString(index++, flag.getDescription());
		// NULL in FLAGTYPE reads as 0 and is written back as 0.
		stmt.setInt(index++, flag.getFlagType());
		stmt.setString(index++, flag.isActive() ? "Y" : "N");
		return index;
	}
}
