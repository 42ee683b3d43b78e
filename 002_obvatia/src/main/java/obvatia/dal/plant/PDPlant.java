/*
 * Persists PLANT rows through PDCodeTable and keeps the plant's dependent data in step with them.
 * Its ADDRESS row is written before the plant on create and store; its ordered PLANTSCRUTINYCHECK
 * values are rewritten after the plant is saved and deleted before it on remove. loadDetails fills
 * the address, the PDF exports and the checks on demand, and read paths turn foreign keys into
 * objects built from the id alone. The remaining methods are single-query lookups on the
 * transaction's connection (code, name, logo bytes, a business unit's plant, the first tax plant);
 * they report failures through ExceptionHandlerServer and close their statements in finally.
 */
package obvatia.dal.plant;

import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.FirstDeliveryScheme;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.Plant;
import obvatia.dal.DbUtils;
import obvatia.dal.PDCodeTable;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDAddress;
import obvatia.dto.DTOCode;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.InternalImage;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDPlant extends PDCodeTable<Plant> implements IPDPlant {

	/**
	 * Both fields are dereferenced by storeAddress and loadDetails, so a null here fails those
	 * calls with a NullPointerException; transient keeps them out of Java serialization.
	 */
	private transient IPDAddress pdAddress;
	private transient PDPlantPDFExport pdPlantPDFExport;

	public PDPlant() {
		// readColumns and bindColumns handle the code and then these sixteen columns in exactly
		// this order; a column added here needs the same position in both.
		super("PLANT", "NAME", "TIMEZONE", "PHONENO", "FAXNO", "WEBSITE", "EMAIL", "ACTIVE", "SUBCONTRACTOR", "HEADOFFICE_ID",
				"LANGUAGE_ID", "COUNTRY_ID", "RBLIMITTIME", "FINANCECHARGEPERCENTAGE", "ADDRESS_ID", "KEYWORDFILEFORMAT", "DEFAULTFIRSTDELIVERYSCHEME_ID");
	}

	@Override
	protected Plant newRow(long id) {
		return new Plant(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, Plant plant) throws SQLException {
		plant.setCode(rs.getString(index++));
		plant.setName(rs.getString(index++));
		plant.setTimezone(rs.getString(index++));
		plant.setPhoneNo(rs.getString(index++));
		plant.setFaxNo(rs.getString(index++));
		plant.setWebSite(rs.getString(index++));
		plant.setEMail(rs.getString(index++));
		plant.setActive(rs.getInt(index++) == 1);
		plant.setSubcontractor(rs.getInt(index++));
		long headOfficeID = rs.getLong(index++);
		// wasNull tells SQL NULL apart from an id of 0, because getLong returns 0 for NULL; the
		// same pattern repeats for each referenced id below.
		plant.setHeadOffice(rs.wasNull() ? null : new Plant(headOfficeID));
		long languageID = rs.getLong(index++);
		plant.setLanguage(rs.wasNull() ? null : new Language(languageID));
		long countryID = rs.getLong(index++);
		plant.setCountry(rs.wasNull() ? null : new Country(countryID));
		plant.setRbLimitTime(rs.getTime(index++));
		plant.setFinanceChargePercentage(rs.getDouble(index++));
		long addressID = rs.getLong(index++);
		plant.setAddress(rs.wasNull() ? null : new Address(addressID));
		plant.setKeywordFileFormat(rs.getInt(index++));
		long firstDeliverySchemeID = rs.getLong(index++);
		plant.setDefaultFirstDeliveryScheme(rs.wasNull() ? null : new FirstDeliveryScheme(firstDeliverySchemeID));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, Plant plant) throws SQLException {
		stmt.setString(index++, plant.getCode());
		stmt.setString(index++, plant.getName());
		stmt.setString(index++, plant.getTimezone());
		stmt.setString(index++, plant.getPhoneNo());
		stmt.setString(index++, plant.getFaxNo());
		stmt.setString(index++, plant.getWebSite());
		stmt.setString(index++, plant.getEMail());
		stmt.setInt(index++, plant.isActive() ? 1 : 0);
		stmt.setInt(index++, plant.getSubcontractor());
		// Referenced objects are written by id into the same positions that readColumns reads them
		// from.
		setID(stmt, index++, plant.getHeadOffice());
		setID(stmt, index++, plant.getLanguage());
		setID(stmt, index++, plant.getCountry());
		stmt.setTime(index++, plant.getRbLimitTime());
		stmt.setDouble(index++, plant.getFinanceChargePercentage());
		setID(stmt, index++, plant.getAddress());
		stmt.setInt(index++, plant.getKeywordFileFormat());
		setID(stmt, index++, plant.getDefaultFirstDeliveryScheme());
		return index;
	}

	/** The plant's address is a row of ADDRESS (PLANT.ADDRESS_ID): written before the plant that names it. */
	@Override
	public long create(Plant plant) throws ServerArchipelException {
		storeAddress(plant);
		return super.create(plant);
	}

	@Override
	public void store(Plant plant) throws ServerArchipelException {
		// store keeps the same order as create: the address row is saved before the plant row.
		storeAddress(plant);
		super.store(plant);
	}

	/** The plant's address, its PDF exports and its scrutiny checks (each 1 or 0, in their order). */
	@Override
	public void loadDetails(Plant plant) throws ServerArchipelException {
		// A plant without an address skips the ADDRESS load; loadInfo fills the address object
		// that readColumns built from ADDRESS_ID.
		if (plant.getAddress() != null) {
			pdAddress.loadInfo(plant.getAddress());
		}
		SelectionCriteria ofPlant = new SelectionCriteria();
		ofPlant.addCondition("PLANT_ID", SelectionCriteria.EQUAL, Long.valueOf(plant.getID()), SelectionCriteria.AND);
		plant.setPlantPDFExports(pdPlantPDFExport.getCollection(ofPlant));
		// Each row's CHECKED becomes an Integer in SEQUENCENUMBER order; for example, rows (1,
		// CHECKED 1) and (2, CHECKED 0) give [1, 0].
		plant.setPlantScrutinyChecks(queryObjects("select CHECKED from PLANTSCRUTINYCHECK where PLANT_ID = ? order by SEQUENCENUMBER",
				rs -> Integer.valueOf(rs.getInt(1)), plant.getID()));
	}

	@Override
	protected void actionsAfterCreatePO(Plant plant) throws ServerArchipelException {
		// A new plant runs the same step as a stored one, so its scrutiny checks are written once
		// its row exists under its id.
		actionsAfterStorePO(plant);
	}

	/** Writes the plant's scrutiny checks, in their order, in place of those it had; a plant without a list keeps its checks. */
	@Override
	protected void actionsAfterStorePO(Plant plant) throws ServerArchipelException {
		if (plant.getPlantScrutinyChecks() == null) {
			return;
		}
		storeOrderedValues("PLANTSCRUTINYCHECK", "PLANT_ID", "CHECKED", plant.getID(), plant.getPlantScrutinyChecks());
	}

	/** Removes the plant with its scrutiny checks. */
	@Override
	public void remove(long id) throws ServerArchipelException {
		// The check rows name the plant through PLANT_ID, so they are deleted before the plant row
		// itself.
		update("delete from PLANTSCRUTINYCHECK where PLANT_ID = ?", id);
		super.remove(id);
	}

	private void storeAddress(Plant plant) throws ServerArchipelException {
		// A plant without an address writes nothing to ADDRESS.
		if (plant.getAddress() == null) {
			return;
		}
		// an address ID of -1 marks a new address
		if (plant.getAddress().getID() == -1) {
			pdAddress.create(plant.getAddress());
		} else {
			pdAddress.store(plant.getAddress());
		}
	}

	public String getPlantCodeByID(long plantID) throws ServerArchipelException {
		return queryCode("select CODE from PLANT where PLANT_ID = ?", plantID);
	}

	/** The first column of the query's row for the id; NO_DATA_FOUND when there is none. */
	private String queryCode(String sql, long id) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			stmt.setLong(1, id);
			rs = stmt.executeQuery();
			if (!rs.next()) {
				// A missing row becomes an SQLException carrying
				// ExceptionHandlerServer.NO_DATA_FOUND as its error code, so it takes the same
				// handle path as a database error.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			return rs.getString(1);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Reached only when handle returns instead of throwing.
		return null;
	}

	/**
	 * The code of the plant of the business unit.
	 */
	public String getPlantCodeForBusinessUnit(long businessUnitID) throws ServerArchipelException {
		// A business unit that is unknown or has no plant yields no row, and so the NO_DATA_FOUND
		// error.
		return queryCode("select p.CODE from PLANT p, BUSINESSUNIT bu where bu.PLANT_ID = p.PLANT_ID and bu.BUSINESSUNIT_ID = ?",
				businessUnitID);
	}

	/**
	 * Stores the plant's logo (null removes it).
	 */
	public void storeImage(long plantID, byte[] imageData) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("update PLANT set IMAGEDATA = ? where PLANT_ID = ?");
			stmt.setBytes(1, imageData);
			stmt.setLong(2, plantID);
			// An unknown plant id updates no row, and the zero count is not checked.
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * The plant's logo (no bytes when it has none).
	 */
	public InternalImage loadImage(long plantID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// The image is always returned, empty when there is no plant row or when handle returns
		// after a failure.
		InternalImage image = new InternalImage();
		try {
			stmt = Transaction.getConnection().prepareStatement("select IMAGEDATA from PLANT where PLANT_ID = ?");
			stmt.setLong(1, plantID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				byte[] data = rs.getBytes(1);
				image.setInternalImageData(data);
				// The size follows the stored bytes, for example 2048 for a 2048-byte logo, and is
				// 0 when IMAGEDATA is NULL.
				image.setInternalImageSize(data == null ? 0 : data.length);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return image;
	}

	public DTOCode getPlantCodeAndNameByID(Long plantID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select CODE, NAME from PLANT where PLANT_ID = ?");
			stmt.setLong(1, plantID);
			rs = stmt.executeQuery();
			// A missing plant is raised as NO_DATA_FOUND, as in queryCode; a null plantID already
			// fails on unboxing in setLong and goes to the same handler.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			return new DTOCode(plantID, rs.getString(1), rs.getString(2));
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			// Unlike the other lookups, the null is returned from the catch block itself, for when
			// handle does not throw.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	public long getPlantForBusinessUnit(long businessUnitID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select PLANT_ID from BUSINESSUNIT where BUSINESSUNIT_ID = ?");
			stmt.setLong(1, businessUnitID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				long plantID = rs.getLong(1);
				// -1 stands both for an unknown business unit and for one whose PLANT_ID is NULL.
				return rs.wasNull() ? -1 : plantID;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return -1;
	}

	public Plant getFirstPlantForTax() throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// min picks the lowest plant id among the TAXDEFINITION settings tied to a plant; for
			// example, settings for plants 7 and 3 give plant 3. With no such setting the subquery
			// is NULL and the method returns null.
			stmt = Transaction.getConnection().prepareStatement(select + " where PLANT_ID = (select min(PLANT_ID) from SYSTEMSETTING "
					+ "where NAME = ? and PLANT_ID is not null)");
			stmt.setString(1, "TAXDEFINITION");
			rs = stmt.executeQuery();
			if (rs.next()) {
				return readRow(rs);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	public PersistentObject creditSqueezeTGOfBU(long businessUnitID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(
					"select CREDITSQUEEZETURNOVERGROUP_ID from BUSINESSUNIT where BUSINESSUNIT_ID = ? and CREDITSQUEEZETURNOVERGROUP_ID is not null");
			stmt.setLong(1, businessUnitID);
			rs = stmt.executeQuery();
			// The is-not-null filter makes a NULL column yield no row, so the result is null
			// rather than a TurnoverGroup with id 0.
			return rs.next() ? new TurnoverGroup(rs.getLong(1)) : null;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}
}
