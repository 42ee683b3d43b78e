/*
 * Maps contract price rows of the CONTRACTPRICE table to ContractPrice objects and back over JDBC,
 * on the connection held by Transaction. The constructor stores the insert, update, delete,
 * single-row select and lock queries in inherited fields, and create, store and loadInfo fill or
 * read the statements they receive. createOrStore binds parameters in the exact column order of
 * getSQLInsert and getSQLUpdate, so any column change must be made in both places. getCollection
 * applies SelectionCriteria filters, and getActualPrice finds the price in force on a given day.
 */
package obvatia.dal.contract;

import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractPrice;
import obvatia.bl.garment.IPOPrice;
import obvatia.bl.garment.ReasonCode;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDContractPrice extends PersistenceDelegate <ContractPrice > implements IPDContractPrice {

	/**
	 * Turns a reason code id from a row into a full reason code with its description; only
	 * getCollection uses it, once per row whose REASONCODE_ID is not null.
	 */
	IPDReasonCode pdReasonCode;
	
	public PDContractPrice() {
		CREATE						= getSQLInsert();
		STORE						= getSQLUpdate();
		REMOVE						= getSQLDelete();
		LOAD						= getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO	    = getLockAndGetUpdateInfo();
    }
	
	@Override
	public ArrayList <ContractPrice > getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList <ContractPrice > al = null;
		try {
			String sqlStatement = getSQLSelectAll();
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				// The base query ends in "where 0=0", so any filter can be appended with AND
				// without checking whether a WHERE already exists.
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}
			stmt = con.prepareStatement(sqlStatement);
			// Placeholders exist only when a filter was added, so binding is skipped otherwise.
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			// The driver's fetch size only sets the list's starting capacity; the list still grows
			// with every row read.
			al = new ArrayList <ContractPrice >(rs.getFetchSize());
			while (rs.next()) {
				int index = 1;
				ContractPrice contractprice = new ContractPrice(rs.getLong(index++)); // CONTRACTPRICE_ID
				contractprice.setContract(new Contract(rs.getLong(index++))); 
				contractprice.setCategory(rs.getInt(index++));
				contractprice.setPriceType(rs.getInt(index++));
				long id = rs.getLong(index++); // REASONCODE_ID
				// getLong returns 0 for SQL NULL, so wasNull is what tells a missing reason code
				// apart from a real id.
				if(rs.wasNull()){
					contractprice.setReasonCode(null);
				} else {
					contractprice.setReasonCode(pdReasonCode.getReasonCodeAndDesc(id));
				}
				contractprice.setStartDate(rs.getDate(index++)); // STARTDATE
				contractprice.setPrice(rs.getDouble(index++)); // PRICE
				contractprice.setRatificationStartDate(rs.getDate(index++));
				contractprice.setRatificationUserID(rs.getLong(index++)); // RATIFICATIONUSER_ID 
				contractprice.setRatificationTimestamp(rs.getTimestamp(index++));
				contractprice.setCreationUserID(rs.getLong(index++));
				contractprice.setCreationTimestamp(rs.getTimestamp(index++));
				contractprice.setSystemUserID(rs.getLong(index++)); // SYSTEMUSER_ID 
				contractprice.setTimestamp(rs.getTimestamp(index++)); // TIMESTAMP
				al.add(contractprice);
			} // while(..)
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
		try {
			DbUtils.close(rs, stmt);
			} catch (Exception e1) {
				ExceptionHandlerServer.handle(e1);
			}
		}
		return al;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ContractPrice contractPrice) throws Exception {
		int index = 1;
		ResultSet rs = null;
		try {
			// index is 1 here for the only placeholder, then becomes 2, so reading starts at
			// column 2 (CONTRACT_ID) and skips the id the object already holds.
			stmt.setLong(index++, contractPrice.getID());
			rs = stmt.executeQuery();
			if (rs.next()) {
				contractPrice.setContract(new Contract(rs.getLong(index++))); // CONTRACT_ID
				contractPrice.setCategory(rs.getInt(index++)); // CATEGORY
				contractPrice.setPriceType(rs.getInt(index++)); // PRICETYPE
				long id = rs.getLong(index++); // REASONCODE_ID
				if(rs.wasNull()){
					contractPrice.setReasonCode(null);
				} else {
					// Unlike getCollection, only the id is set here; the reason code's description
					// is not loaded.
					contractPrice.setReasonCode(new ReasonCode(id));
				}
				contractPrice.setStartDate(rs.getDate(index++)); // STARTDATE
				contractPrice.setPrice(rs.getDouble(index++)); // PRICE
				contractPrice.setRatificationStartDate(rs.getDate(index++));
				contractPrice.setRatificationUserID(rs.getLong(index++)); // RATIFICATIONUSER_ID 
				contractPrice.setRatificationTimestamp(rs.getTimestamp(index++));
				contractPrice.setCreationUserID(rs.getLong(index++));
				contractPrice.setCreationTimestamp(rs.getTimestamp(index++));
				contractPrice.setSystemUserID(rs.getLong(index++)); // SYSTEMUSER_ID 
				contractPrice.setTimestamp(rs.getTimestamp(index++)); // TIMESTAMP 
			} else {
			  // An empty result is reported as a SQLException carrying the NO_DATA_FOUND code so
			  // callers can detect a missing row.
			  throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
		} finally {
		    // Only the result set is closed; the statement belongs to the caller.
		    DbUtils.close(rs);
		}
	}

	@Override
	public void loadDetails(ContractPrice contractprice) throws ServerArchipelException {
	}
	
	/**
	 * Insert binds 14 parameters (id first, creation user and time at 11 and 12, last-modified
	 * user and time at 13 and 14); update binds 11 SET values and then the id at 12 for the WHERE
	 * clause. Returns the new id on create and 0 on store.
	 */
	public long createOrStore(PreparedStatement stmt, ContractPrice contractPrice, long sysUserID, boolean createOperation) throws Exception {
		long id = 0;
		int index = 1;
		if (createOperation) {
			try {
				id = getTableNextID(Transaction.getConnection(), "CONTRACTPRICE");
			} catch (Exception ex){
				// Any failure to get the next id is replaced by a SQLException with a localized
				// message, so the original cause is not passed on.
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
			}
			contractPrice.setID(id);
			stmt.setLong(index++, contractPrice.getID()); // CONTRACTPRICE_ID
		}
		stmt.setLong(index++, contractPrice.getContract().getID()); // CONTRACT_ID
		stmt.setInt(index++, contractPrice.getCategory());     // CATEGORY 
		stmt.setInt(index++, contractPrice.getPriceType());
		if (contractPrice.getReasonCode() == null) { // REASONCODE_ID
			// index is advanced once after the branch, so the null and non-null cases both leave
			// the next parameter at STARTDATE.
			stmt.setNull(index, Types.NUMERIC);
		} else {
			stmt.setLong(index, contractPrice.getReasonCode().getID());
		}
		index++;
		stmt.setDate(index++, contractPrice.getStartDate()); // STARTDATE
		stmt.setDouble(index++, contractPrice.getPrice()); // PRICE
		stmt.setDate(index++, contractPrice.getRatificationStartDate());
		stmt.setLong(index++, contractPrice.getRatificationUserID()); // RATIFICATIONUSER_ID 
		stmt.setTimestamp(index++, contractPrice.getRatificationTimestamp());
		if (createOperation){
			stmt.setLong(index++, sysUserID); // CREATIONUSER_ID
			// Creation time and last-modified time come from separate clock reads, so on insert
			// they can differ by a few milliseconds.
			stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis())); // CREATIONTIMESTAMP
		}
		stmt.setLong(index++, sysUserID); // SYSTEMUSER_ID (last modified)
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis())); // TIMESTAMP
		if (! createOperation) {
			stmt.setLong(index++, contractPrice.getID()); // CONTRACTPRICE_ID
		}
		int rows = stmt.executeUpdate();
		// An update that matches no row means the price was removed in the meantime, and is
		// reported the same way as a failed load.
		if(!createOperation && rows == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, ContractPrice contractPrice, long sysUserID) throws Exception {
		return createOrStore(stmt, contractPrice, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, ContractPrice contractPrice, long sysUserID) throws Exception {
		createOrStore(stmt, contractPrice, sysUserID, false);
	}
	
	private static String getSQLSelectAll(){
		return " select CONTRACTPRICE_ID, CONTRACT_ID, CATEGORY, PRICETYPE, REASONCODE_ID, STARTDATE, PRICE, "
				+ "RATIFICATIONSTARTDATE, RATIFICATIONUSER_ID, RATIFICATIONTIMESTAMP, "
				+ "CREATIONUSER_ID, CREATIONTIMESTAMP, SYSTEMUSER_ID, TIMESTAMP "
				+ " from CONTRACTPRICE "
				+ " where 0=0";
	}
	
	private static String getSQLSelectOneRecord() {
		return " select CONTRACTPRICE_ID, CONTRACT_ID, CATEGORY, PRICETYPE, REASONCODE_ID, STARTDATE, PRICE, "
				+ "RATIFICATIONSTARTDATE, RATIFICATIONUSER_ID, RATIFICATIONTIMESTAMP, "
				+ "CREATIONUSER_ID, CREATIONTIMESTAMP, SYSTEMUSER_ID, TIMESTAMP  "
				+ "from CONTRACTPRICE  "
				+ "where CONTRACTPRICE_ID = ? ";
	}
	
	private static String getSQLInsert() {
		return   " insert into CONTRACTPRICE "
				+ " (CONTRACTPRICE_ID, CONTRACT_ID, CATEGORY, PRICETYPE, REASONCODE_ID, STARTDATE, PRICE, "
				+ "RATIFICATIONSTARTDATE, RATIFICATIONUSER_ID, RATIFICATIONTIMESTAMP, "
				+ "CREATIONUSER_ID, CREATIONTIMESTAMP, SYSTEMUSER_ID, TIMESTAMP ) "
				+ " values ( " + getParams(14) + " )";
	}
	
	private static String getSQLUpdate() {
		return " update CONTRACTPRICE "
				+ " set  CONTRACT_ID = ?, CATEGORY = ?, PRICETYPE = ?, REASONCODE_ID = ?, STARTDATE = ?, PRICE = ?, "
				+ "RATIFICATIONSTARTDATE = ?, RATIFICATIONUSER_ID = ?, RATIFICATIONTIMESTAMP = ?, "
				+ "SYSTEMUSER_ID = ?, TIMESTAMP = ? "
				+ " where CONTRACTPRICE_ID = ? ";
	}
	
	private static String getSQLDelete() {
		return " delete from CONTRACTPRICE where CONTRACTPRICE_ID = ? ";
	}
	
	/**
	 * Both variants lock the row and return its last-modifier and timestamp: Oracle through FOR
	 * UPDATE, any other server through the holdlock,rowlock table hint.
	 */
	private static String getLockAndGetUpdateInfo(){
		if (isOracleServer())
		  return " select SYSTEMUSER_ID, TIMESTAMP from CONTRACTPRICE where CONTRACTPRICE_ID = ? for update ";
		else
		  return " select SYSTEMUSER_ID, TIMESTAMP from CONTRACTPRICE with (holdlock,rowlock) where CONTRACTPRICE_ID = ? ";
	}
	
	@Override
	public String getDBColumnByProperty(String property) {	
		if(property.equals("startdate"))
			return "STARTDATE";
		if(property.equals("contract_id"))
			return "CONTRACT_ID";
		if(property.equals("category"))
			return "CATEGORY";
		if(property.equals("pricetype"))
			return "PRICETYPE";
	 	return super.getDBColumnByProperty(property);
	} 
	
	@Override
	public void storeAllContractPrices(long parentID, ArrayList<ContractPrice> allPrices) throws ServerArchipelException{
		for (ContractPrice price : allPrices) {
			if (price.getDbFlag() == 'I') {
				this.create(price);
			} else if (price.getDbFlag() == 'D') {
				this.remove(price.getID());
			} else {
				this.store(price);
			}
		}
	}

	@Override
	public IPOPrice getActualPrice(long parentID, Date date, int priceType, int category) throws ServerArchipelException {
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			con = Transaction.getConnection();
			stmt = null;
			rs = null;
		    String sqlStatement = "SELECT contractprice_id, STARTDATE, PRICE, SYSTEMUSER_ID, TIMESTAMP " +
		        				  "FROM  CONTRACTPRICE " +
		        				  " where contract_id = ? " + // parentID
				        		  " and priceType = ?" + // priceType
				        		  " and category = ? " + // category
				        		  " and STARTDATE <= ? " +// day
		        				  "ORDER BY STARTDATE DESC ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, parentID);
			stmt.setLong(2, priceType);
			stmt.setLong(3, category);
			stmt.setDate(4, date);
			rs = stmt.executeQuery();
			// Rows are sorted by descending start date, so the first row is the one in force and
			// the rest are ignored.
			if (rs.next() == false) {
				return null;
			}
			long id = rs.getLong(1);
			// Only id, contract, price, start date, last-modifier and timestamp are set; category,
			// price type and the ratification fields stay unset.
			ContractPrice contractPrice = new ContractPrice(id);
			contractPrice.setContract(new Contract(parentID));
			// Columns are read by their position in the SELECT above, so price is column 3 and
			// start date column 2.
			contractPrice.setPrice(rs.getDouble(3));
			contractPrice.setStartDate(rs.getDate(2));
			contractPrice.setSystemUserID(rs.getLong(4));
			contractPrice.setTimestamp(rs.getTimestamp(5));
			return contractPrice;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}
}// end class
