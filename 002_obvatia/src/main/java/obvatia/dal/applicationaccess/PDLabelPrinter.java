/*
 * Maps the single GENERATEPRINTFILE column of LABELPRINTER to LabelPrinter objects for the generic
 * table base, which reads and writes rows through newRow, readColumns and bindColumns.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.LabelPrinter;
import obvatia.dal.PDTable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

/**
 * The label printers.
 */
@Repository
public class PDLabelPrinter extends PDTable<LabelPrinter> implements IPDLabelPrinter {

	public PDLabelPrinter() {
		super("LABELPRINTER", "LABELPRINTER_ID", "GENERATEPRINTFILE");
	}

	@Override
	protected LabelPrinter newRow(long id) {
		return new LabelPrinter(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, LabelPrinter po) throws SQLException {
		// The number passes through unchanged in both directions; a SQL NULL reads as 0.
		po.setGeneratePrintFile(rs.getInt(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, LabelPrinter po) throws SQLException {
		stmt.setInt(index++, po.getGeneratePrintFile());
		return index;
	}
}
