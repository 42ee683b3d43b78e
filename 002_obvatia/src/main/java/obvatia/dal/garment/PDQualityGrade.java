/*
 * Maps QUALITYGRADE rows through the code table base and picks the grade to use first by priority.
 * The constructor's column list, readColumns and bindColumns share one order: code, NEWGARMENT,
 * STOCKVALUATIONMETHOD, PRIORITY.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.QualityGrade;
import obvatia.dal.PDCodeTable;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/** The quality grades of stock (QUALITYGRADE): code, whether it holds new garments, and how its stock is valued (1 FIFO, 2 average purchase price), and its priority. */
@Repository
public class PDQualityGrade extends PDCodeTable<QualityGrade> implements IPDQualityGrade {

	public PDQualityGrade() {
		super("QUALITYGRADE", "NEWGARMENT", "STOCKVALUATIONMETHOD", "PRIORITY");
	}

	@Override
	protected QualityGrade newRow(long id) {
		return new QualityGrade(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, QualityGrade po) throws SQLException {
		po.setCode(rs.getString(index++));
		// NEWGARMENT is a Y/N flag; anything but "Y", NULL included, reads as false.
		po.setNewGarment("Y".equals(rs.getString(index++)));
		po.setStockValuationMethod(rs.getInt(index++));
		po.setPriority(rs.getInt(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, QualityGrade po) throws SQLException {
		stmt.setString(index++, po.getCode());
		stmt.setString(index++, po.isNewGarment() ? "Y" : "N");
		stmt.setInt(index++, po.getStockValuationMethod());
		stmt.setInt(index++, po.getPriority());
		return index;
	}

	@Override
	protected long newID(QualityGrade po) throws SQLException {
		// A positive ID already set on the grade is kept; otherwise the base class assigns one.
		return po.getID() > 0 ? po.getID() : super.newID(po);
	}

	/** The grades that meet the criteria (DEFECTITEM 'Y': a grade of defect items); a grade has no descriptions to leave out. */
	@Override
	public ArrayList<QualityGrade> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return super.getCollection(withoutOptions(sc, "doNotLoadDescriptions"));
	}

	@Override
	public Object selectOneColumnGeneric(String sql) throws ServerArchipelException {
		// Answers the single value that the given SQL selects.
		return selectValue(sql);
	}

	/**
	 * The grade of the highest priority (the lowest PRIORITY, 1 before 2): among the grades of new garments only, or of
	 * used garments only, or among all when neither is asked; null when there is none.
	 */
	@Override
	public QualityGrade getQualityGradeForHighPriority(boolean newGarmentsOnly, boolean usedGarmentsOnly) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		// Both flags add a condition on the same column, joined by AND, so asking for new and used
		// at once matches no grade and answers null.
		if (newGarmentsOnly) {
			sc.addCondition("NEWGARMENT", SelectionCriteria.EQUAL, "Y", SelectionCriteria.AND);
		}
		if (usedGarmentsOnly) {
			sc.addCondition("NEWGARMENT", SelectionCriteria.EQUAL, "N", SelectionCriteria.AND);
		}
		// Ties on PRIORITY go to the lowest ID, so the answer is stable: priorities 1, 1 and 2 on
		// grades 7, 4 and 2 give grade 4.
		ArrayList<QualityGrade> grades = selectRows(null, sc, " order by PRIORITY, QUALITYGRADE_ID");
		return grades.isEmpty() ? null : grades.get(0);
	}
}
