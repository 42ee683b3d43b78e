/*
 * Maps FABRIC rows to Fabric objects through PDCodeTable; after the code, readColumns and
 * bindColumns handle the description and the emblem flag in the order the constructor lists them,
 * and each returns the next index.
 */
package obvatia.dal.product;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

import obvatia.bl.product.Fabric;
import obvatia.dal.PDCodeTable;

/** The FABRIC rows: the code, the description, and whether emblems are made of the fabric. */
@Repository
public class PDFabric extends PDCodeTable<Fabric> implements IPDFabric {

	public PDFabric() {
		super("FABRIC", "DESCRIPTION", "USEDFOREMBLEM");
	}

	@Override
	protected Fabric newRow(long id) {
		return new Fabric(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, Fabric fabric) throws SQLException {
		fabric.setCode(rs.getString(index++));
		fabric.setDescription(rs.getString(index++));
		// Only the exact string Y counts as used for emblems; bindColumns writes Y or N back.
		fabric.setUsedForEmblem("Y".equals(rs.getString(index++)));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, Fabric fabric) throws SQLException {
		stmt.setString(index++, fabric.getCode());
		stmt.setString(index++, fabric.getDescription());
		stmt.setString(index++, fabric.isUsedForEmblem() ? "Y" : "N");
		return index;
	}
}
