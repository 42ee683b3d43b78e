/*
 * Maps the wearer rows and answers the wearer lookups for the web login, the customer overviews
 * and the line card export. The three yes/no flags are stored as 'Y' or 'N' text, and the customer
 * is stored as a reference by id. E-mail lookups compare in upper case, so an address matches
 * whatever its case. When several rows qualify, the order clause decides which comes first, by the
 * lowest wearer id or number. Customers are found by customer number through a subquery on
 * CUSTOMER unless a customer id is passed, and loadDetails fills only the employment ids in
 * sequence order.
 */
package obvatia.dal.garment;

import obvatia.bl.applicationaccess.PlantProcessExport;
import obvatia.exceptions.NoDataFoundException;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.session.AppServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;

import org.springframework.stereotype.Repository;

/** The wearers of the customers (WEARER): their number, name, the dates they are active from and to. */
@Repository
public class PDWearer extends PDGarmentTable<Wearer> implements IPDWearer {

	public PDWearer() {
		super("WEARER", "WEARER_ID", "ALLOWINACTIVEMODIFICATIONS", "ALLOWORDERINGVIAWEB", "CUSTOMER_ID", "CUSTOMEREMPLOYEENUMBER", "DATEACTIVE", "DATEINACTIVE", "EMAILADDRESS", "EMAILSTATUS", "FULLNAME", "ISDISPLAYINACTIVE", "ISDUMMYFORPOOL", "ISWEBWEARER", "PASSWORD", "WEARERNUMBER");
	}

	@Override
	protected Wearer newRow(long id) {
		return new Wearer(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, Wearer po) throws SQLException {
		long id;
		po.setAllowInactiveModifications(rs.getShort(index++));
		po.setAllowOrderingViaWeb(rs.getInt(index++));
		id = rs.getLong(index++);
		// wasNull keeps a missing customer null rather than a Customer with id 0.
		po.setCustomer(rs.wasNull() ? null : new Customer(id));
		po.setCustomerEmployeeNumber(rs.getString(index++));
		po.setDateActive(rs.getDate(index++));
		po.setDateInactive(rs.getDate(index++));
		po.setEmailAddress(rs.getString(index++));
		po.setEmailStatus(rs.getInt(index++));
		po.setFullName(rs.getString(index++));
		// Only the exact text "Y" reads as true; "N", any other text and NULL all read as false.
		po.setDisplayInactive("Y".equals(rs.getString(index++)));
		po.setDummyForPool("Y".equals(rs.getString(index++)));
		po.setWebWearer("Y".equals(rs.getString(index++)));
		po.setPassword(rs.getString(index++));
		po.setWearerNumber(rs.getLong(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, Wearer po) throws SQLException {
		stmt.setShort(index++, po.getAllowInactiveModifications());
		stmt.setInt(index++, po.getAllowOrderingViaWeb());
		setID(stmt, index++, po.getCustomer());
		stmt.setString(index++, po.getCustomerEmployeeNumber());
		stmt.setDate(index++, po.getDateActive());
		stmt.setDate(index++, po.getDateInactive());
		stmt.setString(index++, po.getEmailAddress());
		stmt.setInt(index++, po.getEmailStatus());
		stmt.setString(index++, po.getFullName());
		// Flags are written back as "Y" or "N", so a NULL read as false is stored as "N" on the
		// next save.
		stmt.setString(index++, po.isDisplayInactive() ? "Y" : "N");
		stmt.setString(index++, po.isDummyForPool() ? "Y" : "N");
		stmt.setString(index++, po.isWebWearer() ? "Y" : "N");
		stmt.setString(index++, po.getPassword());
		stmt.setLong(index++, po.getWearerNumber());
		return index;
	}

	/** Sets the wearer's e-mail address; gives the number of rows changed. */
	@Override
	public Object changeWearerEmail(long wearerID, String newEmail) throws ServerArchipelException {
		// Since WEARER_ID is the table's id column, the count is 1 for an existing wearer and 0
		// otherwise.
		return Integer.valueOf(update("update WEARER set EMAILADDRESS = ? where WEARER_ID = ?", newEmail, wearerID));
	}

	/** Sets the wearer's web password; gives the number of rows changed. */
	@Override
	public Object changeWearerPassword(long wearerId, String newPassword) throws ServerArchipelException {
		return Integer.valueOf(update("update WEARER set PASSWORD = ? where WEARER_ID = ?", newPassword, wearerId));
	}

	/** Whether the web password is still the default one that new web wearers get (the setting WEARERDEFAULTPASSWORD; none without it). */
	@Override
	public boolean checkForDefaultPassword(String webpassword) throws ServerArchipelException {
		// Without the setting the answer is always false, even for a null password.
		String defaultPassword = AppServer.getInstance().getSettingValueNoMsg("WEARERDEFAULTPASSWORD");
		return defaultPassword != null && defaultPassword.equals(webpassword);
	}

	/** Whether the customer (by its number) has wearers to show in its overview. */
	@Override
	public boolean existsWearerOverview(long customerNumber, int overviewType) throws ServerArchipelException {
		// Any count above 0 answers true; the default 0 covers a query that yields no value.
		return selectLong("select count(*) from WEARER where CUSTOMER_ID in (select CUSTOMER_ID from CUSTOMER where CUSTOMERNUMBER = ?)", 0L, customerNumber) > 0;
	}

	/**
	 * The line cards (process 17), an outside print service: the inventory lines of the plant's customers' wearers new
	 * or changed since the last run go into a file LINECARDS_... in the folder of the setting linecards.folder, one line
	 * an inventory line: customer number;wearer number;wearer name;product code;size code;maximum inventory. Answers the
	 * file, null when nothing changed.
	 */
	@Override
	public Object exportForLineCards(PlantProcess plantProcess) throws ServerArchipelException {
		// The query's two marks, the plant and the time of the previous run, are not bound here;
		// the query goes to PlantProcessExport.exportRows with the plant process. Lines without a
		// timestamp are always exported. The left join keeps lines without a size, with an empty
		// size code. Customers belong to the plant through their default business unit.
		return PlantProcessExport.exportRows(plantProcess, "linecards.folder", "LINECARDS", "select C.CUSTOMERNUMBER, W.WEARERNUMBER, W.FULLNAME, P.CODE, SD.CODE, WI.MAXINVENTORY"
				+ " from WEARERINVENTORY WI join WEAREREMPLOYMENT WE on WE.WEAREREMPLOYMENT_ID = WI.WEAREREMPLOYMENT_ID join WEARER W on W.WEARER_ID = WE.WEARER_ID"
				+ " join CUSTOMER C on C.CUSTOMER_ID = W.CUSTOMER_ID join BUSINESSUNIT BU on BU.BUSINESSUNIT_ID = C.DEFAULTBUSINESSUNIT_ID join PRODUCT P on P.PRODUCT_ID = WI.PRODUCT_ID"
				+ " left join SIZEDEFINITION SD on SD.SIZEDEFINITION_ID = WI.SIZEDEFINITION_ID where BU.PLANT_ID = ? and (WI.TIMESTAMP > ? or WI.TIMESTAMP is null)"
				+ " order by C.CUSTOMERNUMBER, W.WEARERNUMBER, P.CODE");
	}

	/** The delivery point of the wearer's employment with the sequence number; -1 when there is none. */
	@Override
	public long getDeliveryPointOfEmployment(long wearerID, int seqNr) throws ServerArchipelException {
		// -1 is the answer when no employment has that wearer and sequence number.
		return selectLong("select DELIVERYPOINT_ID from WEAREREMPLOYMENT where WEARER_ID = ? and SEQUENCENUMBER = ?", -1L, wearerID, seqNr);
	}

	/** The wearer of the e-mail address; NoDataFoundException when there is none. */
	@Override
	public Wearer getWearerByEmail(String email) throws ServerArchipelException {
		// When several wearers share the address, the one with the lowest wearer id is returned.
		Wearer wearer = selectRow("upper(EMAILADDRESS) = upper(?) order by WEARER_ID", email);
		if (wearer == null) {
			throw new NoDataFoundException(email);
		}
		return wearer;
	}

	/** The web wearer of the e-mail address and password; null when none matches. */
	@Override
	public Wearer getWearerByLoginInfo(String email, String password) throws ServerArchipelException {
		// The address compares without regard to case, but the password must match exactly.
		return selectRow("upper(EMAILADDRESS) = upper(?) and PASSWORD = ? order by WEARER_ID", email, password);
	}

	/** The wearer of the customer (by its number) with the customer's employee number; null when there is none. */
	@Override
	public Wearer getWearerByNumberGD(long customerNumber, String customerEmployeeNumber, int value) throws ServerArchipelException {
		// The customer number leads to the customer ids through CUSTOMER; with several matches the
		// lowest wearer id wins.
		return selectRow("CUSTOMER_ID in (select CUSTOMER_ID from CUSTOMER where CUSTOMERNUMBER = ?) and CUSTOMEREMPLOYEENUMBER = ? order by WEARER_ID", customerNumber, customerEmployeeNumber);
	}

	/** The wearer with all its columns; null when there is none. */
	@Override
	public Wearer getWearerDetailsByID(long id) throws ServerArchipelException {
		return selectRow("WEARER_ID = ?", id);
	}

	/** The wearers of the customer (by its number), by wearer number. */
	@Override
	public ArrayList getWearerOverview(long customerNumber, int custType) throws ServerArchipelException {
		return selectRows("CUSTOMER_ID in (select CUSTOMER_ID from CUSTOMER where CUSTOMERNUMBER = ?) order by WEARERNUMBER", customerNumber);
	}

	/** A wearer of the customer without an employee number or with one that another of its wearers has; null when there is none. */
	@Override
	public Wearer getWearerWithEmptyOrDuplicateAdminNumber(long customerID) throws ServerArchipelException {
		// The customer id is bound twice, for the outer test and for the grouping subquery. The 1
		// fills the having count, so only employee numbers held by two or more wearers count. A
		// missing number is caught by the is null test, since in never matches NULL.
		return selectRow("CUSTOMER_ID = ? and (CUSTOMEREMPLOYEENUMBER is null or CUSTOMEREMPLOYEENUMBER in (select W.CUSTOMEREMPLOYEENUMBER from WEARER W where W.CUSTOMER_ID = ?"
				+ " group by W.CUSTOMEREMPLOYEENUMBER having count(*) > ?)) order by WEARERNUMBER", customerID, customerID, 1);
	}

	/** The web user whose login name is the wearer's e-mail address; -1 when there is none. */
	@Override
	public long getWebUserByWearer(long wearerID) throws ServerArchipelException {
		// The login name and the e-mail are both upper-cased before comparing; -1 is the answer
		// when nothing matches.
		return selectLong("select U.WEBUSER_ID from WEBUSER U, WEARER W where upper(U.LOGINNAME) = upper(W.EMAILADDRESS) and W.WEARER_ID = ?", -1L, wearerID);
	}

	/** Makes every wearer of the customer that is still active at the date inactive from then. */
	@Override
	public void setWearerInactive(Customer customer, Date date) throws ServerArchipelException {
		// Only wearers still active after the date change. One with no inactive date, or a later
		// one, gets the date; one that left earlier keeps its own. Example: a wearer inactive ten
		// days after the date is moved back to the date.
		update("update WEARER set DATEINACTIVE = ? where CUSTOMER_ID = ? and (DATEINACTIVE is null or DATEINACTIVE > ?)", date, customer.getID(), date);
	}

	/** The wearers of the customer active on the date with an employment (of the status, any when -1). */
	@Override
	public int getCountActiveWearersPerCustomer(long customerID, Date date, int employmentStatus) throws ServerArchipelException {
		// The date fills two marks: active on or before it, and inactive only after it. A wearer
		// whose inactive date is that very date is not counted.
		ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(customerID, date, date));
		// The status test and its value are added only when a status other than -1 is asked for.
		String ofStatus = onlyIf(employmentStatus != -1, " and WE.EMPLOYMENTSTATUS = ?", values, employmentStatus);
		// count(distinct) counts a wearer with several employments once, and the join leaves out
		// wearers with no employment.
		return (int) selectLong("select count(distinct W.WEARER_ID) from WEARER W, WEAREREMPLOYMENT WE where WE.WEARER_ID = W.WEARER_ID and W.CUSTOMER_ID = ?"
				+ " and (W.DATEACTIVE is null or W.DATEACTIVE <= ?) and (W.DATEINACTIVE is null or W.DATEINACTIVE > ?)" + ofStatus, 0L, values.toArray());
	}

	/** The employments of the wearer, by sequence number. */
	@Override
	public void loadDetails(Wearer wearer) throws ServerArchipelException {
		ArrayList<WearerEmployment> employments = new ArrayList<WearerEmployment>();
		// Only ids are read, so each WearerEmployment holds just its id; the new list replaces
		// whatever the wearer held.
		for (Object id : selectColumn("select WEAREREMPLOYMENT_ID from WEAREREMPLOYMENT where WEARER_ID = ? order by SEQUENCENUMBER", wearer.getID())) {
			employments.add(new WearerEmployment(((Number) id).longValue()));
		}
		wearer.setWearerEmployments(employments);
	}
}
