/*
 * Maps TREATMENTTYPEPERBU link rows, each pairing a treatment type with a business unit, to
 * TreatmentTypePerBU objects for the PDTable base; readColumns and bindColumns handle the two id
 * columns in the order given to the constructor.
 */
package obvatia.dal.product;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.TreatmentType;
import obvatia.bl.product.TreatmentTypePerBU;
import obvatia.dal.PDTable;

/** The treatment types that each business unit offers (TREATMENTTYPEPERBU). */
@Repository
public class PDTreatmentTypePerBU extends PDTable<TreatmentTypePerBU> implements IPDTreatmentTypePerBU {

	public PDTreatmentTypePerBU() {
		super("TREATMENTTYPEPERBU", "BUSINESSUNIT_ID, TREATMENTTYPE_ID", "TREATMENTTYPE_ID", "BUSINESSUNIT_ID");
	}

	@Override
	protected TreatmentTypePerBU newRow(long id) {
		return new TreatmentTypePerBU(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, TreatmentTypePerBU line) throws SQLException {
		// Only ids are read, so both linked objects are stubs holding nothing but their id.
		line.setTreatmentType(new TreatmentType(rs.getLong(index++)));
		line.setBusinessUnit(new BusinessUnit(rs.getLong(index++)));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, TreatmentTypePerBU line) throws SQLException {
		// Both the treatment type and the business unit must be set, since their ids are taken
		// without a null check.
		stmt.setLong(index++, line.getTreatmentType().getID());
		stmt.setLong(index++, line.getBusinessUnit().getID());
		return index;
	}
}
