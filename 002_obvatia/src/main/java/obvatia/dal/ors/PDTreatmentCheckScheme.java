package obvatia.dal.ors;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

import obvatia.bl.ors.TreatmentCheckScheme;
import obvatia.dal.PDTable;

/** The treatment check schemes of the OR packs (TREATMENTCHECKSCHEME), ACTIVE_YN marking those in use. */
@Repository
public class PDTreatmentCheckScheme extends PDTable<TreatmentCheckScheme> implements IPDTreatmentCheckScheme {

	public PDTreatmentCheckScheme() {
		super("TREATMENTCHECKSCHEME", "TREATMENTCHECKSCHEME_ID");
	}

	@Override
	protected TreatmentCheckScheme newRow(long id) {
		return new TreatmentCheckScheme(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, TreatmentCheckScheme scheme) throws SQLException {
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, TreatmentCheckScheme scheme) throws SQLException {
		return index;
	}
}
