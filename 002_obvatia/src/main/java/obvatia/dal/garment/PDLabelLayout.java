/*
 * Maps LABELLAYOUT rows (code and label type) for the PDTable base and adds a lookup of layouts by
 * a set of label types.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.LabelLayout;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/** The layouts of the labels (LABELLAYOUT). */
@Repository
public class PDLabelLayout extends PDGarmentTable<LabelLayout> implements IPDLabelLayout {

	public PDLabelLayout() {
		super("LABELLAYOUT", "LABELLAYOUT_ID", "CODE", "LABELTYPE");
	}

	@Override
	protected LabelLayout newRow(long id) {
		return new LabelLayout(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, LabelLayout po) throws SQLException {
		po.setCode(rs.getString(index++));
		po.setLabelType(rs.getInt(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, LabelLayout po) throws SQLException {
		stmt.setString(index++, po.getCode());
		stmt.setInt(index++, po.getLabelType());
		return index;
	}

	/** The label layouts of the label types given (Integers), by code. */
	@Override
	public ArrayList getCollectionPerTypes(ArrayList types) throws ServerArchipelException {
		// getParams is sized from the list and the types are bound in list order, so two types
		// fill two placeholders; the order by CODE sits in the condition because this base takes
		// ordering from the condition text.
		return selectRows("LABELTYPE in (" + getParams(types.size()) + ") order by CODE", types.toArray());
	}
}
