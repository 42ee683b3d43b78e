/*
 * Loads a UHF reader configuration in two steps. loadInfo reads the configuration row, with its
 * model, brand and region, through one joined query. loadDetails then reads its antennas and
 * frequencies into two lists that point back to it. Inserting, updating and listing throw
 * UnsupportedOperationException. The column positions in LOAD and the index arithmetic in loadInfo
 * must change together.
 */
package obvatia.dal.uhf;

import obvatia.bl.plant.Plant;
import obvatia.bl.uhf.UhfAntennaConfiguration;
import obvatia.bl.uhf.UhfReaderBrand;
import obvatia.bl.uhf.UhfReaderConfiguration;
import obvatia.bl.uhf.UhfReaderFrequency;
import obvatia.bl.uhf.UhfReaderModel;
import obvatia.bl.uhf.UhfRegion;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The UHF reader configurations (UHFREADERCONFIGURATION) with the reader's model and brand and its region; their
 * details are the antennas (UHFANTENNACONFIGURATION) and frequencies (UHFREADERFREQUENCY). Read by UhfService for
 * its status mails and, whole, with the workstations that use them.
 */
@Repository
public class PDUhfReaderConfiguration extends PersistenceDelegate<UhfReaderConfiguration> implements IPDUhfReaderConfiguration {

	public PDUhfReaderConfiguration() {
		// Left joins keep a configuration whose model, brand or region is missing. Columns 1 to 19
		// are the configuration, 20 to 23 the model and brand, and 24 to 26 the region.
		LOAD = "select C.DESCRIPTION, C.IPADDRESS, C.PORTNUMBER, C.PLANT_ID, C.SYSTEMUSER_ID, C.TIMESTAMP, C.FREQAUTOSET, C.SEARCHMODE, "
				+ "C.SESSIONNUMBER, C.READERMODE, C.LDCEMPTYFIELDTIMEOUT, C.LDCFIELDPINGINTERVAL, C.MAXNUMBERANTENNAS, C.MAXPOWER, C.MINPOWER, "
				+ "C.INCREMENTPOWER, C.SENSORCONFIGURATION, C.READERSTARTSTOPCONTROL, C.SINGLEMULTI, M.UHFREADERMODEL_ID, M.MODELNUMBER, "
				+ "B.UHFREADERBRAND_ID, B.BRANDNUMBER, R.UHFREGION_ID, R.NAME, R.DISABLEFIXEDFREQMODE "
				+ "from UHFREADERCONFIGURATION C left join UHFREADERMODEL M on M.UHFREADERMODEL_ID = C.UHFREADERMODEL_ID "
				+ "left join UHFREADERBRAND B on B.UHFREADERBRAND_ID = M.UHFREADERBRAND_ID left join UHFREGION R on R.UHFREGION_ID = C.UHFREGION_ID "
				+ "where C.UHFREADERCONFIGURATION_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, UhfReaderConfiguration po, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDUhfReaderConfiguration.create");
	}

	@Override
	public void store(PreparedStatement stmt, UhfReaderConfiguration po, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDUhfReaderConfiguration.store");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, UhfReaderConfiguration po) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, po.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// Columns are read with a running index, in the order of LOAD.
			int index = 1;
			po.setDescription(rs.getString(index++));
			po.setIpAddress(rs.getString(index++));
			po.setPortNumber(rs.getInt(index++));
			// The plant carries only its id; nothing else about it is read here.
			po.setPlant(new Plant(rs.getLong(index++)));
			po.setSystemUserID(rs.getLong(index++));
			po.setTimestamp(rs.getTimestamp(index++));
			po.setFreqAutoset(rs.getInt(index++));
			po.setSearchMode(rs.getInt(index++));
			po.setSessionNumber(rs.getInt(index++));
			po.setReaderMode(rs.getInt(index++));
			po.setLDCEmptyFieldTimeout(rs.getLong(index++));
			po.setLDCFieldPingInterval(rs.getLong(index++));
			po.setMaxNumberAntennas(rs.getInt(index++));
			po.setMaxPower(rs.getInt(index++));
			po.setMinPower(rs.getInt(index++));
			po.setIncrementPower(rs.getInt(index++));
			po.setSensorConfiguration(rs.getInt(index++));
			po.setReaderStartStopControl(rs.getInt(index++));
			po.setSingleMulti(rs.getString(index++));
			long modelID = rs.getLong(index++);
			// No model means no brand either, so the three columns model number, brand id and
			// brand number are skipped: index goes from 21 to 24, the region id.
			if (rs.wasNull()) {
				po.setUhfreadermodel(null);
				index += 3;
			} else {
				UhfReaderModel model = new UhfReaderModel(modelID);
				model.setModelNumber(rs.getInt(index++));
				long brandID = rs.getLong(index++);
				// A model without a brand leaves the brand unset, and its number column is not
				// read.
				if (!rs.wasNull()) {
					model.setUhfBrand(new UhfReaderBrand(brandID));
					model.getUhfBrand().setBrandNumber(rs.getLong(index));
				}
				// Increments past the brand number in both cases, so index is 24 here, just as
				// after the skip above.
				index++;
				po.setUhfreadermodel(model);
			}
			long regionID = rs.getLong(index++);
			// With no region, the name and flag columns stay unread; no columns follow them.
			if (rs.wasNull()) {
				po.setUhfRegion(null);
			} else {
				po.setUhfRegion(new UhfRegion(regionID));
				po.getUhfRegion().setName(rs.getString(index++));
				// Only "Y" disables the fixed frequency mode; any other value or NULL gives false.
				po.getUhfRegion().setDisableFixedFreqMode("Y".equals(rs.getString(index++)));
			}
		} finally {
			DbUtils.close(rs);
		}
	}

	/** The antennas and the frequencies of the configuration, in the order of their numbers. */
	@Override
	public void loadDetails(UhfReaderConfiguration po) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// Both lists exist before the queries run, so po always receives lists, which are empty
		// when there are no rows.
		ArrayList<UhfAntennaConfiguration> antennas = new ArrayList<UhfAntennaConfiguration>();
		ArrayList<UhfReaderFrequency> frequencies = new ArrayList<UhfReaderFrequency>();
		try {
			stmt = Transaction.getConnection().prepareStatement("select UHFANTENNACONFIGURATION_ID, ANTENNANUMBER, ACTIVE, RXSENSITIVITYINDEX, "
					+ "RXSENSITIVITY, TXPOWERINDEX, TXPOWERACTUAL, CABLELOSS from UHFANTENNACONFIGURATION where UHFREADERCONFIGURATION_ID = ? "
					+ "order by ANTENNANUMBER");
			stmt.setLong(1, po.getID());
			rs = stmt.executeQuery();
			while (rs.next()) {
				UhfAntennaConfiguration antenna = new UhfAntennaConfiguration(rs.getLong(1));
				antenna.setAntennaNumber(rs.getInt(2));
				antenna.setActive("Y".equals(rs.getString(3)));
				antenna.setRxSensitivityIndex(rs.getInt(4));
				antenna.setRxSensitivity(rs.getInt(5));
				antenna.setTxPowerIndex(rs.getInt(6));
				antenna.setTxPowerActual(rs.getInt(7));
				antenna.setCableLoss(rs.getInt(8));
				// Each antenna points back to the configuration it belongs to.
				antenna.setUhfReaderConfiguration(po);
				antenna.setDbFlag('X');
				antennas.add(antenna);
			}
			// The first result set and statement are closed here because the variables are reused
			// below, and finally closes only the last pair.
			DbUtils.close(rs, stmt);
			stmt = Transaction.getConnection().prepareStatement("select UHFREADERFREQUENCY_ID, CHANNELINDEX, HOPTABLEID, FREQUENCY, ACTIVE "
					+ "from UHFREADERFREQUENCY where UHFREADERCONFIGURATION_ID = ? order by HOPTABLEID, CHANNELINDEX");
			stmt.setLong(1, po.getID());
			rs = stmt.executeQuery();
			while (rs.next()) {
				UhfReaderFrequency frequency = new UhfReaderFrequency(rs.getLong(1));
				frequency.setChannelIndex(rs.getInt(2));
				frequency.setHopTableId(rs.getInt(3));
				frequency.setFrequency(rs.getInt(4));
				frequency.setActive("Y".equals(rs.getString(5)));
				frequency.setUhfReaderConfiguration(po);
				frequency.setDbFlag('X');
				frequencies.add(frequency);
			}
		} catch (Exception e) {
			// If handle returns, the lists keep what was read before the failure.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// The lists are set after finally, so the configuration's antenna and frequency lists are
		// replaced on every call, even after a failure.
		po.setAllUhfAntennaConfiguration(antennas);
		po.setAllUhfReaderFrequency(frequencies);
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDUhfReaderConfiguration.getCollection");
	}
}
