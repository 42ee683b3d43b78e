/*
 * Maps EMBLEMFONT rows, a description and an active flag, to EmblemFont objects through PDTable;
 * readColumns and bindColumns handle the two columns in order and return the next index.
 */
package obvatia.dal.product;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

import obvatia.bl.product.EmblemFont;
import obvatia.dal.PDTable;

/** The fonts of emblem lettering (EMBLEMFONT): the description, active or not. */
@Repository
public class PDEmblemFont extends PDTable<EmblemFont> implements IPDEmblemFont {

	public PDEmblemFont() {
		super("EMBLEMFONT", "DESCRIPTION", "DESCRIPTION", "ACTIVE");
	}

	@Override
	protected EmblemFont newRow(long id) {
		return new EmblemFont(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, EmblemFont font) throws SQLException {
		font.setDescription(rs.getString(index++));
		// Only the exact string Y reads as active, and bindColumns writes Y or N back.
		font.setActive("Y".equals(rs.getString(index++)));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, EmblemFont font) throws SQLException {
		stmt.setString(index++, font.getDescription());
		stmt.setString(index++, font.isActive() ? "Y" : "N");
		return index;
	}
}
