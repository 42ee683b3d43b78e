/*
 * Maps subcontractors to their table rows. A subcontractor's row holds its code, description and
 * plant id. The class also answers queries about which treatment types a subcontractor gives,
 * through the link table, with pdTreatmentType reading the treatment type rows. Its list queries
 * either use the base class's select and readRow, or ask pdTreatmentType for rows with a condition
 * on the alias T.
 */
package obvatia.dal.product;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.bl.plant.Plant;
import obvatia.bl.product.Subcontractor;
import obvatia.bl.product.TreatmentType;
import obvatia.bl.product.TreatmentsPerSubcontractor;
import obvatia.dal.DbUtils;
import obvatia.dal.PDTable;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * The subcontractors of each plant (SUBCONTRACTOR) and the treatment types that each gives (TREATMENTSPERSUBCONTRACTOR:
 * SUBCONTRACTOR_ID, TREATMENTTYPE_ID).
 */
@Repository
public class PDSubcontractor extends PDTable<Subcontractor> implements IPDSubcontractor {

	/**
	 * Reads treatment type rows. The conditions passed to it refer to the treatment type table by
	 * the alias T.
	 */
	private PDTreatmentType pdTreatmentType;

	public PDSubcontractor() {
		super("SUBCONTRACTOR", "CODE", "CODE", "DESCRIPTION", "PLANT_ID");
	}

	@Override
	protected Subcontractor newRow(long id) {
		return new Subcontractor(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, Subcontractor subcontractor) throws SQLException {
		subcontractor.setCode(rs.getString(index++));
		subcontractor.setStrDescription(rs.getString(index++));
		// Only the plant id is read, into an otherwise empty Plant.
		subcontractor.setPlant(new Plant(rs.getLong(index++)));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, Subcontractor subcontractor) throws SQLException {
		stmt.setString(index++, subcontractor.getCode());
		stmt.setString(index++, subcontractor.getStrDescription());
		// The subcontractor must carry a plant, because its id is read without a null check.
		stmt.setLong(index++, subcontractor.getPlant().getID());
		return index;
	}

	/** The external treatment types that the subcontractor does not give yet. */
	public List<TreatmentType> getAllExternalAvailableTreatmentsType(long subcontractorID) throws ServerArchipelException {
		// The values bind in placeholder order: 1 for EXTERNAL, then the subcontractor's id for
		// the not-exists subquery.
		return pdTreatmentType.rows("T.EXTERNAL = ? and not exists (select 1 from TREATMENTSPERSUBCONTRACTOR S where S.SUBCONTRACTOR_ID = ?"
				+ " and S.TREATMENTTYPE_ID = T.TREATMENTTYPE_ID)", 1, subcontractorID);
	}

	/** The subcontractors of the plant of the session's plant department, by code. */
	public List<Subcontractor> getAllSubcontractorsForCurrentPlant() throws ServerArchipelException {
		ArrayList<Subcontractor> subcontractors = new ArrayList<Subcontractor>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The plant is found through the session's plant department, so the result depends on
			// the department the session is working in.
			stmt = prepare(select + " where PLANT_ID = (select PLANT_ID from PLANTDEPARTMENT where PLANTDEPARTMENT_ID = ?) order by CODE",
					getSession().getCurrentPlantDepartmentID());
			rs = stmt.executeQuery();
			while (rs.next()) {
				subcontractors.add(readRow(rs));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			// The result set and statement are closed in every case, including when the query
			// fails and the handler is called.
			DbUtils.close(rs, stmt);
		}
		return subcontractors;
	}

	/** The treatment types that the subcontractor gives, each line with its treatment type read whole, by code. */
	public List<TreatmentsPerSubcontractor> getAllTreatmentsTypePerSubcontractor(long subcontractorID) throws ServerArchipelException {
		ArrayList<TreatmentsPerSubcontractor> lines = new ArrayList<TreatmentsPerSubcontractor>();
		for (TreatmentType type : pdTreatmentType.rows("T.TREATMENTTYPE_ID in (select TREATMENTTYPE_ID from TREATMENTSPERSUBCONTRACTOR"
				+ " where SUBCONTRACTOR_ID = ?)", subcontractorID)) {
			// Each treatment type costs one more query for the id of its link row. The id is -1
			// when no link row is found.
			TreatmentsPerSubcontractor line = new TreatmentsPerSubcontractor(selectLong("select TREATMENTSPERSUBCONTRACTOR_ID from"
					+ " TREATMENTSPERSUBCONTRACTOR where SUBCONTRACTOR_ID = ? and TREATMENTTYPE_ID = ?", -1L, subcontractorID, type.getID()));
			line.setSubcontractor(new Subcontractor(subcontractorID));
			line.setTreatmentType(type);
			// Marked 'X' as read from the database and not changed.
			line.setDbFlag('X');
			lines.add(line);
		}
		return lines;
	}
}
