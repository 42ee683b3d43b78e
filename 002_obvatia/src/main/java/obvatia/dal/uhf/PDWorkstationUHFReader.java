/*
 * Maps one column, the reader configuration ID, between a WORKSTATIONUHFREADER row and a
 * WorkstationUHFReader, while the parent class handles the rest of each row by workstation.
 * Reading leaves only a configuration stub that holds its ID. loadAll then fills each stub through
 * pdUhfReaderConfiguration, so rows read by other parent methods keep bare IDs.
 */
package obvatia.dal.uhf;

import obvatia.bl.uhf.UhfReaderConfiguration;
import obvatia.bl.uhf.WorkstationUHFReader;
import obvatia.dal.applicationaccess.PDWorkstationChild;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The UHF readers of the workstations, each naming its reader configuration (table WORKSTATIONUHFREADER), the
 * children of a workstation. A workstation's readers come with their configurations whole, as the reader code needs
 * them (address, model, region, antennas, frequencies).
 */
@Repository
public class PDWorkstationUHFReader extends PDWorkstationChild<WorkstationUHFReader> {

	private IPDUhfReaderConfiguration pdUhfReaderConfiguration;

	public PDWorkstationUHFReader() {
		super("WORKSTATIONUHFREADER", WorkstationUHFReader::new, "UHFREADERCONFIGURATION_ID");
	}

	@Override
	protected int readColumns(ResultSet rs, WorkstationUHFReader po, int index) throws SQLException {
		// getLong gives 0 for SQL NULL, so wasNull, checked right after it, tells a missing
		// configuration from ID 0; the returned index is where the next column would start.
		long configurationID = rs.getLong(index++);
		po.setUhfReaderConfiguration(rs.wasNull() ? null : new UhfReaderConfiguration(configurationID));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, WorkstationUHFReader po, int index) throws SQLException {
		if (po.getUhfReaderConfiguration() == null) {
			// A reader without a configuration is stored as NULL, mirroring how readColumns turns
			// NULL back into null.
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, po.getUhfReaderConfiguration().getID());
		}
		return index;
	}

	/** The UHF readers of the workstation, each with its configuration loaded whole. */
	@Override
	public ArrayList<WorkstationUHFReader> loadAll(long workstationID) throws ServerArchipelException {
		ArrayList<WorkstationUHFReader> readers = super.loadAll(workstationID);
		for (WorkstationUHFReader reader : readers) {
			if (reader.getUhfReaderConfiguration() != null) {
				// One load call per reader fills the stub in place; readers without a
				// configuration stay null and are skipped.
				pdUhfReaderConfiguration.load(reader.getUhfReaderConfiguration());
			}
		}
		return readers;
	}
}
