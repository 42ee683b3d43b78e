package obvatia.dal.garment;

import obvatia.bl.garment.GarmentDispenser;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

/** The rows of GARMENTDISPENSER. */
@Repository
public class PDGarmentDispenser extends PDGarmentTable<GarmentDispenser> implements IPDGarmentDispenser {

	public PDGarmentDispenser() {
		super("GARMENTDISPENSER", "GARMENTDISPENSER_ID");
	}

	@Override
	protected GarmentDispenser newRow(long id) {
		return new GarmentDispenser(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, GarmentDispenser po) throws SQLException {
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, GarmentDispenser po) throws SQLException {
		return index;
	}

	@Override
	public String getFirstGarmentDispenserCode(long iD, boolean flag) throws ServerArchipelException {
		throw new UnsupportedOperationException("getFirstGarmentDispenserCode");
	}
}
