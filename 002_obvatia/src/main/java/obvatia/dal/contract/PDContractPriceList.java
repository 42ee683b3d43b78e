/*
 * Reads and writes CONTRACTPRICELIST rows, each linking a contract to a general price list for a
 * date range, with a price type, an agreed flag and a priority, and answers questions about how
 * those lists reach customers. Single-row create, store, load and lock go through the inherited
 * PDPOChild machinery, using the SQL strings handed over in the constructor. The before and after
 * hooks recalculate priority and, when the CONTRACTMANAGEMENT module is present, push changes into
 * each contract customer's price lists per customer and special charges through the dispatcher
 * fields. Contract extension and termination cascade end dates down to the contract price lists,
 * customer price lists and purchase orders. The remaining queries are read-only checks that
 * compare the contract's general wash, rent, replacement, sales and protection prices with
 * customer-specific prices. Each query method uses the connection returned by
 * Transaction.getConnection().
 */
package obvatia.dal.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.CustomerSpecialCharge;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractCustomer;
import obvatia.bl.contract.ContractPOCustomer;
import obvatia.bl.contract.ContractPriceList;
import obvatia.bl.contract.ContractPurchaseOrder;
import obvatia.bl.contract.ContractType;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GeneralBgProtectionPrice;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.PriceListPerCustomer;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDCustomerSpecialCharge;
import obvatia.dal.billing.IPDSpecialCharge;
import obvatia.dal.customer.IPDPriceListPerCustomer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.stereotype.Repository;

/** 
 * Persistent Dispatcher for ContractPriceList business object.
*/

@Repository
public final class PDContractPriceList extends PDPOChild<ContractPriceList> implements IPDContractPriceList {
	
	/**
	 * Dispatchers for contract customers, price lists per customer, purchase orders, PO customers,
	 * special charges and customer special charges. The cascade and processing methods below
	 * dereference them without null checks, so each must hold an instance before those methods
	 * run; transient keeps them out of serialized state.
	 */
	private transient IPDContractCustomer pdContractCustomer;
	private transient IPDPriceListPerCustomer pdPriceListPerCustomer;
	private transient IPDContractPurchaseOrder pdContractPurchaseOrder;
	private transient IPDContractPOCustomer pdContractPOCustomer;
	private transient IPDSpecialCharge pdSpecialCharge;
	private transient IPDCustomerSpecialCharge pdCustomerSpecialCharge;
	
	/**
	 * The three statement strings come from static methods because they are arguments to super,
	 * where no instance method may be called yet. LOAD and LOCK_AND_GET_UPD_INFO are then set on
	 * inherited fields, and the lock query differs by database type.
	 */
	public PDContractPriceList() {
		super(getSQLInsert(), getSQLUpdate(), getSQLDelete());
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	/**
	 * Loads every contract price list of one contract, passed as parentID, into a raw list with
	 * all ten columns filled in select order. If the query or any row fails, the exception goes to
	 * ExceptionHandlerServer and the method then returns the rows read so far.
	 */
	@SuppressWarnings("rawtypes")
	public ArrayList loadAll(long parentID) throws ServerArchipelException{
		Connection con = Transaction.getConnection();
		PreparedStatement stmtLoadAll = null;
		ResultSet rs = null;
		ArrayList objectList = new ArrayList();
		try{
			this.getSession().getCurrentLanguage();
			
			String strSelect = getSQLSelectAll();

			// getSQLSelectAll ends in "where 0=0", so the contract filter can be appended with AND
			// without checking whether a where clause already exists.
			strSelect += " AND CONTRACT_ID = ?";
			
			stmtLoadAll = con.prepareStatement(strSelect);
			int index = 1;
			stmtLoadAll.setLong(index++, parentID);
			rs = stmtLoadAll.executeQuery();
			
			while(rs.next()){
				// Column cursor over the select order: ID, contract, general price list, start,
				// end, agreed, user, timestamp, priority, price type. A byte is wide enough for
				// ten columns.
				byte col = (byte)1;								
				long id = rs.getLong(col++);							
				ContractPriceList contractpricelist = new ContractPriceList(id);			
				long contractID = rs.getLong(col++);
				// getLong returns 0 for SQL NULL, so wasNull is checked right after the read to
				// leave the contract reference null instead of pointing at ID 0.
				if (rs.wasNull()) {
					contractpricelist.setContract(null);
				} else {
					contractpricelist.setContract(new Contract(contractID));
				}
				long generalPriceListID = rs.getLong(col++);
				if (rs.wasNull()) {
					contractpricelist.setGeneralPriceList(null);
				} else {
					contractpricelist.setGeneralPriceList(new GeneralPriceList(generalPriceListID));
				}
				contractpricelist.setStartDate(rs.getDate(col++));
				contractpricelist.setEndDate(rs.getDate(col++));
				// Only the exact string "Y" counts as agreed; "N", NULL or any other value gives
				// false.
				contractpricelist.setAgreed("Y".equals(rs.getString(col++)));
				contractpricelist.setSystemUserID(rs.getLong(col++));
				contractpricelist.setTimestamp(rs.getTimestamp(col++));
				contractpricelist.setPriority(rs.getShort(col++));
				contractpricelist.setPriceType(rs.getShort(col++));
				objectList.add(contractpricelist);
			}
			
		}catch(Exception e){
			ExceptionHandlerServer.handle(e);
			return objectList;
		}finally{
			// The closes sit in their own try so that a failure while closing is reported without
			// discarding the list already built.
			try {
				DbUtils.close(rs);
				if (stmtLoadAll != null) {
					stmtLoadAll.close();
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return objectList;
	}
	
	/** One business object specific information.*/
	protected long getParentID(PersistentObject po){
	    ContractPriceList cpl = (ContractPriceList)po;
	    return cpl.getContract().getID();
    }
	
	protected String getErrorMessage(PersistentObject po){
		return null;
	}

    /**
     * Full load: the row itself plus the stored fields of the referenced general price list.
     */
    @Override
    public void load(ContractPriceList po) throws ServerArchipelException {
    	loadContractPriceList(po, true);
    }
	
	/**
	 * Opens the single-row statement, fills po from it and, if loadDetails is true, also loads the
	 * referenced general price list. Any failure is passed to ExceptionHandlerServer, including
	 * the NO_DATA_FOUND SQLException that loadInfo raises for a missing ID. The statement is
	 * closed in every case, while loadInfo closes its own result set.
	 */
	@Override
	public void loadContractPriceList(ContractPriceList po, boolean loadDetails) throws ServerArchipelException {
    	
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		
		try{
			stmt = con.prepareStatement(LOAD);
			loadInfo(stmt, po);
			if (loadDetails) {
				loadDetails(po);
			}
		}
		catch(Exception sqle){
			ExceptionHandlerServer.handle(sqle);
		}
		finally{
			DbUtils.close(stmt);
		}
    	
    }
	
    /**
     * Binds po's ID into the LOAD statement and copies the found row into po itself. The statement
     * is left open, so the caller owns and closes it.
     */
    @Override
    public void loadInfo(PreparedStatement stmt, ContractPriceList po) throws Exception {
    	
    	ResultSet rs = null;
    	try{
        	int index = 1;
        	ContractPriceList contractpricelist = po;
        
	        stmt.setLong(index++, contractpricelist.getID());
	        rs = stmt.executeQuery();
	        // A missing row becomes an SQLException carrying the NO_DATA_FOUND code, so the
	        // exception handler can tell not found apart from a generic SQL error.
	        if (!rs.next()) {
	        	throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        	}		
	        index = 2; // shift because of ID field on select statement
	        
			long contractID = rs.getLong(index++);
			if (rs.wasNull()) {
				contractpricelist.setContract(null);
			} else {
				contractpricelist.setContract(new Contract(contractID));
			}
			long generalPriceListID = rs.getLong(index++);
			if (rs.wasNull()) {
				contractpricelist.setGeneralPriceList(null);
			} else {
				contractpricelist.setGeneralPriceList(new GeneralPriceList(generalPriceListID));
			}
			contractpricelist.setStartDate(rs.getDate(index++));
			contractpricelist.setEndDate(rs.getDate(index++));
			contractpricelist.setAgreed("Y".equals(rs.getString(index++)));
			contractpricelist.setSystemUserID(rs.getLong(index++));
			contractpricelist.setTimestamp(rs.getTimestamp(index++));
			contractpricelist.setPriority(rs.getShort(index++));
			contractpricelist.setPriceType(rs.getShort(index++));
			
    	}finally{
    		DbUtils.close(rs);
    	}
    }

    /**
     * Replaces the ID-only GeneralPriceList with its stored fields through genericLoad.
     * actionsBeforeStore relies on this to compare the stored price index code. Nothing happens
     * when the row has no general price list.
     */
    @Override
    public void loadDetails(ContractPriceList po) throws ServerArchipelException {
    	
    	ContractPriceList contractpricelist = po;
    	
        if (contractpricelist.getGeneralPriceList() != null) {
            genericLoad(contractpricelist.getGeneralPriceList());
        }
    }
    
    /**
     * When the CONTRACTMANAGEMENT module is installed, gives the new list the next priority among
     * lists of the same contract and price type. MAX over no rows yields one NULL row, which reads
     * as 0, so the first list gets 1. With existing priorities 1 and 3 the new list gets 4,
     * because gaps are not filled. A query failure leaves the base at 0, giving 1, and any
     * priority set by the caller is overwritten.
     */
    @Override
    protected void actionsBeforeCreate(ContractPriceList newContractPriceList)
    		throws ServerArchipelException {
        
    	if (AppServer.getInstance().hasModule("CONTRACTMANAGEMENT")) {
    		
    		Connection con = Transaction.getConnection();
    		PreparedStatement stmt = null;
    		ResultSet rs = null;
    		
    		short priority = 0;
    		
    		try {
    			String sqlStatement = " select max(C.PRIORITY)" +
    							    	"  from CONTRACTPRICELIST C" +
    							    	" where C.PRICETYPE = ?" +
    							    	"   and C.CONTRACT_ID = ?";
    			
    			stmt = con.prepareStatement(sqlStatement);
    			int index = 1;
    			stmt.setInt(index++, newContractPriceList.getPriceType());
    			// The contract and price type of the new object must be set before create, because
    			// they scope the MAX query.
    			stmt.setLong(index++, newContractPriceList.getContract().getID());

    			rs = stmt.executeQuery();
    			if (rs.next()) {
    				priority = rs.getShort(1);
    			}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			} finally {
				DbUtils.close(rs, stmt);
			}
    		
    		priority++;
    		
    		newContractPriceList.setPriority(priority);
    		
    	}
    }
    
    /**
     * Before an update, re-reads the stored version of the same ID to see whether the priority,
     * start date, end date or the general price list's price index code changed; only then are the
     * customers' price lists refreshed. The stored version is loaded with details so that its
     * general price list carries the price index code to compare.
     */
    @Override
    protected void actionsBeforeStore(ContractPriceList newContractPriceList)
    		throws ServerArchipelException {
        
    	if (AppServer.getInstance().hasModule("CONTRACTMANAGEMENT")) {
    		
    		ContractPriceList oldContractPriceList = new ContractPriceList(newContractPriceList.getID());
    		loadContractPriceList(oldContractPriceList, true);
    		
    		// if one of the values has been modified, we process the changing
    		if (oldContractPriceList.getPriority() != newContractPriceList.getPriority()
    				|| ABSUtil.compareSQLDates(oldContractPriceList.getStartDate(), newContractPriceList.getStartDate()) != 0
    				|| ABSUtil.compareSQLDates(oldContractPriceList.getEndDate(), newContractPriceList.getEndDate()) != 0
    				|| (oldContractPriceList.getGeneralPriceList() != null
    					&& newContractPriceList.getGeneralPriceList() != null
    					&& oldContractPriceList.getGeneralPriceList().getPriceIndexCode() != null
    					&& !oldContractPriceList.getGeneralPriceList().getPriceIndexCode().equals(newContractPriceList.getGeneralPriceList().getPriceIndexCode()))) {
    			
    			// The index-code part of the test fires only when both objects have a general
    			// price list and the stored one has a non-null code. Errors during processing are
    			// handed to ExceptionHandlerServer inside this hook.
    			try {
    				processAfterModyfingContractPriceList(newContractPriceList);
    			} catch (Exception e) {
    				ExceptionHandlerServer.handle(e);
    			}
    		}
    	}
    }
    
    /**
     * Combined insert and update binder. With createOperation true, it takes a new ID for
     * CONTRACTPRICELIST from getTableNextID and binds it first, matching the insert's column
     * order; otherwise the ID is bound last for the update's WHERE clause. Unlike create and
     * store, it reads the contract and general price list from po, so both must be non-null.
     * Returns the new ID, or 0 for an update.
     */
    public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
    	
    	long id = 0;
        int index = 1;
        ContractPriceList contractpricelist = (ContractPriceList)po;
        
        if (createOperation) {
        	try{
    			id = getTableNextID(Transaction.getConnection(), "CONTRACTPRICELIST");
    		}catch(Exception ex){
    			throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
    		}
    		contractpricelist.setID(id);
    		stmt.setLong(index++, contractpricelist.getID());
        }
        stmt.setLong(index++, contractpricelist.getContract().getID());
        stmt.setLong(index++, contractpricelist.getGeneralPriceList().getID());
        stmt.setDate(index++, contractpricelist.getStartDate());
        stmt.setDate(index++, contractpricelist.getEndDate());
        stmt.setString(index++, contractpricelist.isAgreed() ? "Y" : "N");
        stmt.setLong(index++, sysUserID);
        // The TIMESTAMP column gets the server's current time, not the value held by the object.
        stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));
        stmt.setInt(index++, contractpricelist.getPriority());
        stmt.setInt(index++, contractpricelist.getPriceType());
        
        if (!createOperation) {
        	stmt.setLong(index++, po.getID());
        }
        
        int rows = stmt.executeUpdate();
		// Zero updated rows means the ID no longer exists, which is reported with the
		// NO_DATA_FOUND code. Inserts skip this check.
		if (!createOperation && rows==0)
			throw  new SQLException("","",ExceptionHandlerServer.NO_DATA_FOUND);
					
		return  id;
    }
    
    /**
     * Runs after the row exists and has its ID. When CONTRACTMANAGEMENT is installed, it creates
     * the matching price lists per customer, and for type 10 also the customer special charges,
     * for the contract's customers. Errors go to the handler.
     */
    @Override
    protected void actionsAfterCreate(ContractPriceList cpl) throws ServerArchipelException {
        
    	if (AppServer.getInstance().hasModule("CONTRACTMANAGEMENT")) {
    		
    		try {
    			processAfterAddingANewContractPriceList(cpl);
    		} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
    	}
    }
    
    /**
     * Insert binder used by the inherited create. It allocates the ID and writes it into po so the
     * caller sees it, and it takes CONTRACT_ID from parentID rather than from po's contract. A
     * missing general price list is written as NULL.
     */
    @Override
    protected long create(PreparedStatement stmt, long parentID, ContractPriceList po, long sysUserID) throws Exception {
        long id = 0;
        int index = 1;
        ContractPriceList contractpricelist = po;
        try{
			id = getTableNextID(Transaction.getConnection(), "CONTRACTPRICELIST");
		}catch(Exception ex){
			throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
		}
		contractpricelist.setID(id);
		stmt.setLong(index++, contractpricelist.getID());
        stmt.setLong(index++, parentID);
        if (contractpricelist.getGeneralPriceList() != null)
            stmt.setLong(index++, contractpricelist.getGeneralPriceList().getID());
        else
            stmt.setNull(index++, Types.NUMERIC);
        stmt.setDate(index++, contractpricelist.getStartDate());
        stmt.setDate(index++, contractpricelist.getEndDate());
        stmt.setString(index++, contractpricelist.isAgreed() ? "Y" : "N");
        stmt.setLong(index++, sysUserID);
        stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));
        stmt.setInt(index++, contractpricelist.getPriority()); 
        stmt.setInt(index++, contractpricelist.getPriceType());
		
        stmt.executeUpdate();
		return  id;
    }
	
    /**
     * Update binder: the nine SET values are bound in the same order as in getSQLUpdate, with the
     * row ID bound last for the WHERE clause. CONTRACT_ID is taken from parentID, so the row is
     * written under whatever contract the caller passes.
     */
    @Override
    protected void store(PreparedStatement stmt, long parentID, ContractPriceList po, long sysUserID) throws Exception {
        int index = 1;
        ContractPriceList contractpricelist = po;
        stmt.setLong(index++, parentID);
        if (contractpricelist.getGeneralPriceList() != null)
            stmt.setLong(index++, contractpricelist.getGeneralPriceList().getID());
        else
            stmt.setNull(index++, Types.NUMERIC);
        stmt.setDate(index++, contractpricelist.getStartDate());
        stmt.setDate(index++, contractpricelist.getEndDate());
        stmt.setString(index++, contractpricelist.isAgreed() ? "Y" : "N");
        stmt.setLong(index++, sysUserID);
        stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));
        stmt.setInt(index++, contractpricelist.getPriority());
        stmt.setInt(index++, contractpricelist.getPriceType());


        stmt.setLong(index++, po.getID());
        
        int rows = stmt.executeUpdate();
        // No matching row is reported with the NO_DATA_FOUND code, the same signal loadInfo uses
        // for a missing row.
        if (rows==0) {
            throw  new SQLException("","",ExceptionHandlerServer.NO_DATA_FOUND);
        }
    }

    /**
     * loadAll and getCollection read the columns by position in this order, so adding or
     * reordering a column means changing those readers too. "where 0=0" lets callers append
     * filters that each start with AND.
     */
    private static String getSQLSelectAll() {
		return "select	" +
				"CONTRACTPRICELIST_ID, " +
				"CONTRACT_ID, " +
				"GENERALPRICELIST_ID, " +
				"STARTDATE, " +
				"ENDDATE, " +
				"AGREED, " +
				"SYSTEMUSER_ID, " +
				"TIMESTAMP, " +
				"PRIORITY, " +
				"PRICETYPE " +
				"from CONTRACTPRICELIST where 0=0";
	}

	/**
	 * Same columns as getSQLSelectAll, filtered on the ID. loadInfo skips column 1 and reads the
	 * rest by position.
	 */
	private static String getSQLSelectOneRecord() {
		return "select	" +
				"CONTRACTPRICELIST_ID, " +
				"CONTRACT_ID, " +
				"GENERALPRICELIST_ID, " +
				"STARTDATE, " +
				"ENDDATE, " +
				"AGREED, " +
				"SYSTEMUSER_ID, " +
				"TIMESTAMP, " +
				"PRIORITY, " +
				"PRICETYPE " +
				"from CONTRACTPRICELIST where CONTRACTPRICELIST_ID = ?";
	}

	/**
	 * Ten columns, matching the count passed to getParams, in the order that create and
	 * createOrStore bind them.
	 */
	private static String getSQLInsert() {
		return 	"insert into CONTRACTPRICELIST " +	
				"(" +
				"CONTRACTPRICELIST_ID, " +
				"CONTRACT_ID, " +
				"GENERALPRICELIST_ID, " +
				"STARTDATE, " +
				"ENDDATE, " +
				"AGREED, " +
				"SYSTEMUSER_ID, " +
				"TIMESTAMP, " +
				"PRIORITY, " +
				"PRICETYPE " +
				") values ( " + getParams(10) + " )";
	}

	/**
	 * Nine SET columns followed by the ID in the WHERE clause, ten parameters in all; store and
	 * createOrStore bind them in exactly this order.
	 */
	private static String getSQLUpdate() {
		return 	"update CONTRACTPRICELIST set " +
				"CONTRACT_ID = ?, " +
				"GENERALPRICELIST_ID = ?, " +
				"STARTDATE = ?, " +
				"ENDDATE = ?, " +
				"AGREED = ?, " +
				"SYSTEMUSER_ID = ?, " +
				"TIMESTAMP = ?, " +
				"PRIORITY = ?, " +
				"PRICETYPE = ? " +
				" where CONTRACTPRICELIST_ID = ? ";
	}

	private static String getSQLDelete() {
		return "delete from CONTRACTPRICELIST where CONTRACTPRICELIST_ID = ? ";
	}

	/**
	 * Reads the user and timestamp of one row while locking it. Oracle uses FOR UPDATE; other
	 * servers get the HOLDLOCK and ROWLOCK table hints, which are SQL Server syntax.
	 */
	private static String getLockAndGetUpdateInfo() {
		if (isOracleServer()) {
			return "select SYSTEMUSER_ID, TIMESTAMP from CONTRACTPRICELIST where CONTRACTPRICELIST_ID = ? for update ";
		} else {
			return "select SYSTEMUSER_ID, TIMESTAMP from CONTRACTPRICELIST with (holdlock,rowlock) where CONTRACTPRICELIST_ID = ? ";
		}
	}
	
	/**
	 * Returns the contract price lists that match the selection criteria. The WHERE fragment and
	 * its bind values come from the inherited getSQLWhere and doBindVariables, which must agree on
	 * the number of placeholders. If an exception occurs before the list is created the method
	 * returns null; otherwise it returns the rows read so far.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		ArrayList al  = null;
		
		try{
			
			String sqlStatement = getSQLSelectAll();    
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null){
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}

			stmt = con.prepareStatement(sqlStatement);
			
			// Variables are bound only when a WHERE fragment was added, because a null fragment
			// adds no placeholders.
			if (sqlWhere != null){
				doBindVariables(stmt, sc);
			}
			
			rs = stmt.executeQuery();
			
			// The fetch size only sets the list's initial capacity. It can be 0 and does not limit
			// how many rows are read.
			al = new ArrayList(rs.getFetchSize());
			
			while (rs.next()) {
				
				long id = rs.getLong(1);
				
				int index = 1;
				
				// Skips column 1, already read as the ID, so the loop reads from column 2 onward,
				// as loadInfo does.
				index++;
				
				ContractPriceList contractpricelist = new ContractPriceList(id);
				
				long contractID = rs.getLong(index++);
				if (rs.wasNull()) {
					contractpricelist.setContract(null);
				} else {
					contractpricelist.setContract(new Contract(contractID));
				}
				long generalPriceListID = rs.getLong(index++);
				if (rs.wasNull()) {
					contractpricelist.setGeneralPriceList(null);
				} else {
					contractpricelist.setGeneralPriceList(new GeneralPriceList(generalPriceListID));
				}
				contractpricelist.setStartDate(rs.getDate(index++));
				contractpricelist.setEndDate(rs.getDate(index++));
				contractpricelist.setAgreed("Y".equals(rs.getString(index++)));
				contractpricelist.setSystemUserID(rs.getLong(index++));
				contractpricelist.setTimestamp(rs.getTimestamp(index++));
				contractpricelist.setPriority(rs.getShort(index++));
				contractpricelist.setPriceType(rs.getShort(index++));
				al.add(contractpricelist);
			}
			
		} catch (Exception e) {
			
			ExceptionHandlerServer.handle(e);
			
		} finally {
			
			DbUtils.close(rs, stmt);
			
		}
		
		return al;
	}

	/**
	 * Lists every contract price list that uses a given general price list, sorted by contract
	 * code. Each comes with a partly filled Contract: code, description, owner, dates, customer
	 * link and contract type. The contract and contract type are inner-joined, so a row whose
	 * contract or type is missing is left out, while the customer link is outer-joined and may be
	 * absent.
	 */
	@SuppressWarnings("unchecked")
	@Override
    public ArrayList getAllContractPriceLists(long generalPriceListID) throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		ArrayList al  = null;
		
		try{
			
			String sqlStatement = "select cpl.contractpricelist_id, cpl.startdate, cpl.enddate, cpl.agreed, cpl.systemuser_id, cpl.timestamp, " + 
																													"\n        cpl.contract_id, c.code, c.description, " +
									"\n        c.customer_link_id, cust.customernumber, " +
									"\n        c.owner, c.signdate, c.startdate, c.enddate, c.terminationdate, " +
									"\n        c.contracttype_id, ct.code, ct.description " +
								    "\n from contractpricelist cpl, contract c left outer join customer_link cust " + 
								    "\n                                        on c.customer_link_id = cust.customer_link_id " + 
								    "\n      , contracttype ct " +
								    "\n where cpl.generalpricelist_id = ? " + 
								    "\n       and cpl.contract_id = c.contract_id " + 
								    "\n       and c.contracttype_id = ct.contracttype_id " + 
								    "\n order by c.code ";
								    
			stmt = con.prepareStatement(sqlStatement);
			
			int idx = 1;

			stmt.setLong(idx++, generalPriceListID);			
			
			rs = stmt.executeQuery();
			
			al = new ArrayList(rs.getFetchSize());
			
			ContractPriceList contractpricelist = null;
			// Holds the customer link ID of the current row; -1 is only the starting value and is
			// overwritten on each row.
			long id = -1;
			
			while (rs.next()) {
				
				idx = 1;
				
				contractpricelist = new ContractPriceList(rs.getLong(idx++));
				
				contractpricelist.setStartDate(rs.getDate(idx++));
				contractpricelist.setEndDate(rs.getDate(idx++));
				contractpricelist.setAgreed("Y".equals(rs.getString(idx++)));
				contractpricelist.setSystemUserID(rs.getLong(idx++));
				contractpricelist.setTimestamp(rs.getTimestamp(idx++));
				contractpricelist.setContract(new Contract(rs.getLong(idx++)));
				contractpricelist.getContract().setCode(rs.getString(idx++));
				contractpricelist.getContract().setDescription(rs.getString(idx++));				
				id = rs.getLong(idx++);				
				// With no customer link, idx is incremented to skip the customer number column, so
				// the remaining columns stay aligned with the select list.
				if (rs.wasNull()) {
					contractpricelist.getContract().setCustomer(null);
					idx++;
				} else {
					contractpricelist.getContract().setCustomer(new Customer(id));
					contractpricelist.getContract().getCustomer().setNumber(rs.getLong(idx++));
				}
				contractpricelist.getContract().setOwner(rs.getString(idx++));
				contractpricelist.getContract().setSignDate(rs.getDate(idx++));
				contractpricelist.getContract().setStartDate(rs.getDate(idx++));
				contractpricelist.getContract().setEndDate(rs.getDate(idx++));
				contractpricelist.getContract().setTerminationDate(rs.getDate(idx++));
				contractpricelist.getContract().setContractType(new ContractType(rs.getLong(idx++)));
				contractpricelist.getContract().getContractType().setCode(rs.getString(idx++));
				contractpricelist.getContract().getContractType().setDescription(rs.getString(idx++));
				
				al.add(contractpricelist);
			}
			
		} catch (Exception e) {
			
			ExceptionHandlerServer.handle(e);
			
		} finally {
			
			DbUtils.close(rs, stmt);
			
		}
		
		return al;
	}

	/**
	 * Returns true when a CONTRACTCUSTOMER row whose CUSTOMER_LINK_ID equals customerID belongs to
	 * a contract with a contract price list that points to an active general price list. That
	 * general price list must contain the product in its wash, rent or sales prices. Both the
	 * contract customer and the contract price list must end after today. The product ID is bound
	 * three times, once per union branch, and today's date twice. A failure is handed to the
	 * handler and gives false.
	 */
	@Override
	public boolean isProductDefinedInCustomerContract(long productID,
			long customerID) throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		boolean result = false;
		
		// Today's date comes from the server clock. Both end dates must be strictly later, so a
		// list ending today no longer counts.
		Date today = new Date(System.currentTimeMillis());
				
		try{
			
			stmt = con.prepareStatement("select cc.contract_id \r\n" + 
					"from contractcustomer cc, contractpricelist cpl, \r\n" + 
					"      (select gp.generalpricelist_id\r\n" + 
					"        from generalpricelist gp, generalwashprice w\r\n" + 
					"        where gp.generalpricelist_id = w.generalpricelist_id and\r\n" + 
					"              gp.active = 'Y' and\r\n" + 
					"              w.product_id = ?\r\n" + 
					"        union all\r\n" + 
					"        select gp.generalpricelist_id\r\n" + 
					"        from generalpricelist gp, generalrentprice r\r\n" + 
					"        where gp.generalpricelist_id = r.generalpricelist_id and\r\n" + 
					"              gp.active = 'Y' and\r\n" + 
					"              r.product_id = ?\r\n" + 
					"        union all\r\n" + 
					"        select gp.generalpricelist_id\r\n" + 
					"        from generalpricelist gp, generalsalesprice s\r\n" + 
					"        where gp.generalpricelist_id = s.generalpricelist_id and\r\n" + 
					"              gp.active = 'Y' and\r\n" + 
					"              s.product_id = ?) gpl \r\n" + 
					"where cc.customer_link_id = ? and\r\n" + 
					"      cc.contract_id = cpl.contract_id and\r\n" + 
					"      cpl.generalpricelist_id = gpl.generalpricelist_id and\r\n" + 
					"      cc.enddate > ? and\r\n" + 
					"      cpl.enddate > ?"); 
			
			stmt.setLong(1, productID);
			stmt.setLong(2, productID);
			stmt.setLong(3, productID);			
			stmt.setLong(4, customerID);
			stmt.setDate(5, today);
			stmt.setDate(6, today);
			
			rs = stmt.executeQuery();
			
			// Only existence matters; a single matching row is enough.
			if (rs.next()) {
				result = true;
			}

		} catch (Exception e) {

			ExceptionHandlerServer.handle(e);

		} finally {

			DbUtils.close(rs, stmt);

		}

		return result;
		
	}

	/**
	 * Returns contract price lists, not contract customers: those of the contract whose end date
	 * is on or after the given date. Only the ID, start date, general price list ID, priority and
	 * price type are filled in. A NULL general price list column becomes a GeneralPriceList with
	 * ID 0, because there is no wasNull check. Returns null after a failure.
	 */
	public ArrayList<ContractPriceList> getActiveContractCustomerForContractID(
			long contractID, long contractEndDateLong) throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		ArrayList<ContractPriceList> contractCustomers = new ArrayList<ContractPriceList>();
				
		try{
			
			String sqlStatement = "	select cpl.contractpricelist_id, cpl.startdate, cpl.generalpricelist_id, cpl.priority, cpl.pricetype " +
					"   from contractpricelist cpl " +
					"  where cpl.contract_id = ? " +
					"    and cpl.enddate >= ?";

			stmt = con.prepareStatement(sqlStatement);
			
			stmt.setLong(1, contractID);
			// The contract end date arrives as a long and is turned into an SQL date by
			// ABSUtil.fromLongToDate. Lists ending exactly on that date are included.
			stmt.setDate(2, ABSUtil.fromLongToDate(contractEndDateLong));
			
			rs = stmt.executeQuery();
			
			while (rs.next()) {
				
				int index = 1;
				
				ContractPriceList cpl = new ContractPriceList(rs.getLong(index++));
				
				cpl.setStartDate(rs.getDate(index++));
				cpl.setGeneralPriceList(new GeneralPriceList(rs.getLong(index++)));
				cpl.setPriority(rs.getShort(index++));
				cpl.setPriceType(rs.getShort(index++));
				
				contractCustomers.add(cpl);		
				
			}

		} catch (Exception e) {

			ExceptionHandlerServer.handle(e);
			
			return null;

		} finally {

			DbUtils.close(rs, stmt);

		}

		return contractCustomers;
	}
	
	/**
	 * Pushes a contract extension down. Every contract price list still running on the old
	 * contract end date gets the new end date, unless that date falls before the list's own start.
	 * Then, for each contract customer returned for the old end date, that list's price lists per
	 * customer are extended. Only SQLException is caught here; other exceptions leave the method.
	 */
	@Override
	public void updateContractPriceListsForExtendedContract(Contract contract,
			long contractEndDateLong, long newEndDateLong) throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		
		PreparedStatement stmt = null;
		
		String sqlStatement = null;
		
		try {
			
			// convert the new end date from long to date
			Date newEndDate = ABSUtil.fromLongToDate(newEndDateLong);
			
			// get all the active contract price lists on the specific end date
			ArrayList<ContractPriceList> contractPriceLists = getActiveContractCustomerForContractID(contract.getID(), contractEndDateLong);
			
			// prepare statement for update
			sqlStatement = "	update contractpricelist cpl " +
					" 	set cpl.enddate = ?, cpl.systemuser_id = ?, cpl.timestamp = ? " +
					" where cpl.enddate < ? and cpl.contractpricelist_id = ? ";
			
			stmt = con.prepareStatement(sqlStatement);
			
			// process the data
			for (ContractPriceList cpl : contractPriceLists) {
				
				int index = 1;
				
				// update the end date of the contract price list, never before its start date
				stmt.setDate(index++, ABSUtil.compareSQLDates(newEndDate, cpl.getStartDate()) >= 0 ? newEndDate : cpl.getStartDate());
				// The current session's user ID and the server time are written as the row's
				// SYSTEMUSER_ID and TIMESTAMP.
				stmt.setLong(index++, getSession().getSysUserProfile().getID());
				stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
				// The WHERE guard uses the same clamped date, so a row already ending on or after
				// it is left untouched, and an extension never shortens a list. Example: start day
				// 10, end day 30 and new end day 60 give an end of day 60, while a list already
				// ending on day 90 keeps day 90.
				stmt.setDate(index++, ABSUtil.compareSQLDates(newEndDate, cpl.getStartDate()) >= 0 ? newEndDate : cpl.getStartDate());
				stmt.setLong(index++, cpl.getID());
				
				stmt.executeUpdate();
				
				// get all active contractcustomers existing on the specific end date.
				ArrayList<ContractCustomer> contractCustomers = pdContractCustomer.getContractCustomerForContractIDAndEndDate(contract.getID(), contractEndDateLong);
				// extend all the pricelists per customer for each contractcustomer.
				for (ContractCustomer cc : contractCustomers) {
					// Price lists per customer are looked up by contract, contract price list and
					// contract customer, so only those tied to the list just updated are extended.
					ArrayList<PriceListPerCustomer> priceListPerCustomers = pdPriceListPerCustomer.getAllPriceListsPerCustomersForBothExtendedAndTerminatedContract(contract, cpl, cc);
					
					for (PriceListPerCustomer priceListPerCustomer : priceListPerCustomers) {
						pdPriceListPerCustomer.updatePriceListsPerCustomersForExtendedContract(priceListPerCustomer, newEndDateLong);
					}
				}
			}
			
		} catch (SQLException e) {

			ExceptionHandlerServer.handle(e);

		} finally {

			try {
				DbUtils.close(stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}

		}
		
	}

	/**
	 * Pushes a contract termination down. Each contract price list running on the old contract end
	 * date that ends after the termination date is cut back to the termination date, or to its own
	 * start if that is later. When shouldTerminateComponents is true, the price lists per customer
	 * of the contract customers returned for the termination date are cut as well. Contract
	 * purchase orders returned for the contract and termination date, and their PO customers, are
	 * terminated regardless of the flag.
	 */
	@Override
	public void updateContractPriceListsForTerminatedContract(Contract contract,
			long contractEndDateLong, long newTerminationDateLong, boolean shouldTerminateComponents) throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		
		PreparedStatement stmt = null;
		
		String sqlStatement = null;
		
		try {
			
			Date newTerminationDate = ABSUtil.fromLongToDate(newTerminationDateLong);
			
			ArrayList<ContractPriceList> contractPriceLists = getActiveContractCustomerForContractID(contract.getID(), contractEndDateLong);
			
			sqlStatement = "	update contractpricelist cpl " +
					" 	set cpl.enddate = ?, cpl.systemuser_id = ?, cpl.timestamp = ? " +
					" where cpl.enddate > ? and cpl.contractpricelist_id = ? ";
			
			stmt = con.prepareStatement(sqlStatement);
			
			for (ContractPriceList cpl : contractPriceLists) {
				
				int index = 1;
				// The new value is clamped to the start date, but the guard below compares with
				// the unclamped termination date. Example: start day 20, end day 50 and
				// termination day 10 give an end of day 20, while a list already ending on day 8
				// is not touched.
				stmt.setDate(index++, ABSUtil.compareSQLDates(newTerminationDate, cpl.getStartDate()) >= 0 ? newTerminationDate : cpl.getStartDate());
				stmt.setLong(index++, getSession().getSysUserProfile().getID());
				stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
				stmt.setDate(index++, newTerminationDate);
				
				stmt.setLong(index++, cpl.getID());
				
				stmt.executeUpdate();
				
				if (shouldTerminateComponents) {
				
					ArrayList<ContractCustomer> contractCustomers = pdContractCustomer.getContractCustomerForContractIDAndTerminationDate(contract.getID(), newTerminationDateLong);
					for (ContractCustomer cc : contractCustomers) {
						ArrayList<PriceListPerCustomer> priceListPerCustomers = pdPriceListPerCustomer.getAllPriceListsPerCustomersForBothExtendedAndTerminatedContract(contract, cpl, cc, true);
						
						for (PriceListPerCustomer priceListPerCustomer : priceListPerCustomers) {
							pdPriceListPerCustomer.updatePriceListsPerCustomersForTerminatedContract(priceListPerCustomer, newTerminationDateLong);
						}
					}
				
				}
				
				// process contractpurchaseorders
				ArrayList<ContractPurchaseOrder> contractPurchaseOrders = pdContractPurchaseOrder.getContractPurchaseOrderForContractIDAndTerminationDate(contract.getID(), newTerminationDateLong);
				
				// The purchase orders are fetched and terminated inside the loop over contract
				// price lists, so this runs once per list, and not at all when no list is active
				// on the old end date.
				for (ContractPurchaseOrder cpo : contractPurchaseOrders) {
					
					// terminate the purchase order
					pdContractPurchaseOrder.updateContractPurchaseOrderForTerminatedContract(cpo, newTerminationDateLong);
					
					// terminate the contractpocustomers of the terminated purchase order
					ArrayList<ContractPOCustomer> contractPOCustomers = pdContractPOCustomer.getContractPOCustomerForContractPurchaseOrderID(cpo.getID());
					
					// Each terminated purchase order's PO customers receive the same termination
					// date.
					for (ContractPOCustomer contractPOCustomer : contractPOCustomers) {
						pdContractPOCustomer.updateContractPOCustomerForTerminatedContract(contractPOCustomer, newTerminationDateLong);
					}
					
				}
			}
			
		} catch (SQLException e) {

			ExceptionHandlerServer.handle(e);

		} finally {

			try {
				DbUtils.close(stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}

		}
		
	}

	/**
	 * Returns the contract's price lists whose period overlaps the given contract period, each
	 * with its general price list code and description. Both bounds are strict, so periods that
	 * only touch do not overlap: a list ending on the contract's start day is excluded. The price
	 * type is read from the general price list, not from the contract price list row. Returns null
	 * after a failure.
	 */
	@Override
	public ArrayList<ContractPriceList> getAvailableContractPriceLists(long contractID, long contractStartDateLong, long contractEndDateLong)
			throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		ArrayList<ContractPriceList> contractPriceLists = new ArrayList<ContractPriceList>();
		
		Date contractStartDate = ABSUtil.fromLongToDate(contractStartDateLong);
		Date contractEndDate = ABSUtil.fromLongToDate(contractEndDateLong);
		
		try {
			
			String sqlStatement = "select cpl.contractpricelist_id, cpl.generalpricelist_id, gpl.code, gpl.description, " +
					" cpl.startdate, cpl.enddate, cpl.priority, gpl.pricetype " +
					" from contractpricelist cpl, generalpricelist gpl " +
					" where cpl.generalpricelist_id = gpl.generalpricelist_id " +
					" 	and cpl.contract_id = ? " +
					" 	and cpl.startdate < ? " + // contract_pricelist.startdate < contract.enddate
					" 	and cpl.enddate > ? "; // contract_pricelist.enddate > contract.startdate
			
			stmt = con.prepareStatement(sqlStatement);
			
			int index = 1;
			
			stmt.setLong(index++, contractID);
			stmt.setDate(index++, contractEndDate);
			stmt.setDate(index++, contractStartDate);
			
			rs = stmt.executeQuery();
			
			while (rs.next()) {
				
				int idx = 1;
				
				ContractPriceList cpl = new ContractPriceList(rs.getLong(idx++));
				
				cpl.setGeneralPriceList(new GeneralPriceList(rs.getLong(idx++)));
				cpl.getGeneralPriceList().setCode(rs.getString(idx++));
				cpl.getGeneralPriceList().setDescription(rs.getString(idx++));
				cpl.setStartDate(rs.getDate(idx++));
				cpl.setEndDate(rs.getDate(idx++));
				cpl.setPriority(rs.getShort(idx++));
				cpl.setPriceType(rs.getShort(idx++));
				
				contractPriceLists.add(cpl);
				
			}
			
		} catch (Exception e) {
			
			ExceptionHandlerServer.handle(e);
			
			return null;
			
		} finally {
			
			DbUtils.close(rs, stmt);
			
		}
		
		return contractPriceLists;
		
	}

	/**
	 * For each contract customer returned for this contract price list, creates a price list per
	 * customer covering the overlap of the customer's period and the list's period. When the
	 * general price list has price type 10, it also attaches every special charge returned for
	 * that general list, the new row's inactive date and the customer. Any exception leaves the
	 * method, so customers after the failing one are not processed.
	 */
	public void processAfterAddingANewContractPriceList(ContractPriceList cpl) throws Exception {
		
		// get all contract customers for the contract price list
		ArrayList<ContractCustomer> contractCustomers = pdContractCustomer.getAllContractCustomerForProcessing(cpl.getID());
		
		for (ContractCustomer cc : contractCustomers) {
			
			PriceListPerCustomer plc = getPriceListPerCustomer(cpl, cc);
			
			genericCreate(plc);
			
			if (cpl.getGeneralPriceList().getPriceType() == 10) {
				
				// for pricetype = 10 also attach the special charges to the customer
				ArrayList<Long> specialChargesIDs = pdSpecialCharge.getAllSpecialChargeIDForProcessing(cpl.getGeneralPriceList().getID(), plc.getDateInactive(), cc.getCustomerID());
				
				for (Long id : specialChargesIDs) {
					// Each special charge becomes a CustomerSpecialCharge whose own ID is the
					// special charge ID.
					genericCreate(getCustomerSpecialCharge(cc.getCustomerID(), id));
				}
				
			}
		}
	}

	/**
	 * Refreshes the existing price lists per customer after a contract price list changed. For
	 * each contract customer, every price list per customer of that customer on the same general
	 * price list takes over the list's priority, price index code and general price list, and its
	 * period is narrowed to the overlap with the list. It only narrows: the active date can move
	 * later and the inactive date earlier, never the reverse. Example: a row from day 5 to day 60
	 * and a list from day 10 to day 40 give day 10 to day 40.
	 */
	public void processAfterModyfingContractPriceList(ContractPriceList cpl) throws Exception {
		
		// get all contract customers for the contract price list
		ArrayList<ContractCustomer> contractCustomers = pdContractCustomer.getAllContractCustomerForProcessing(cpl.getID());
		
		for (ContractCustomer cc : contractCustomers) {
			
			// get the pricelist per customers for the general pricelist id
			ArrayList<PriceListPerCustomer> priceListPerCustomers = pdPriceListPerCustomer.getPriceListPerCustomerForProcessing(cpl.getGeneralPriceList().getID(), cc.getCustomerID());
			
			for (PriceListPerCustomer plc : priceListPerCustomers) {
				
				// set the values from the contract price list and modify the existing ones - like priceindexcode
				plc.setPriority(cpl.getPriority());
				plc.setPriceIndexCode(cpl.getGeneralPriceList().getPriceIndexCode());
				plc.setDateActive(ABSUtil.getMaxDate(plc.getDateActive(), cpl.getStartDate()));
				plc.setDateInactive(ABSUtil.getMinDate(plc.getDateInactive(), cpl.getEndDate()));
				plc.setGeneralPriceList(cpl.getGeneralPriceList());
				plc.setCustomer(new Customer(cc.getCustomerID()));
				
				genericStore(plc);
				
				// For type 10 lists whose end date is today or earlier, the customer's special
				// charges for this general price list are removed. The removal runs once for each
				// matching price list per customer.
				if (cpl.getGeneralPriceList().getPriceType() == 10
						&& ABSUtil.compareSQLDates(cpl.getEndDate(), new Date(System.currentTimeMillis())) <= 0) {
					// remove the customer special charges if it is pricetype = 10 and the contract price list has ended
					pdCustomerSpecialCharge.removeCustomerSpecialChargeForProcessing(cc.getCustomerID(), cpl.getGeneralPriceList().getID());
				}
			}
		}
	}
	
	/**
	 * Builds a price list per customer for one contract customer without storing it. The price
	 * type, general price list, priority and price index code come from the list, and the period
	 * is the overlap of the two periods. Example: a customer from day 5 to day 60 and a list from
	 * day 10 to day 90 give day 10 to day 60. The price type is cast from int to short.
	 */
	public PriceListPerCustomer getPriceListPerCustomer(ContractPriceList cpl, ContractCustomer contractCustomer) throws Exception {
		
		PriceListPerCustomer plc = new PriceListPerCustomer();
		
		plc.setCustomer(new Customer(contractCustomer.getCustomerID()));
		plc.setPriceType((short)cpl.getGeneralPriceList().getPriceType());
		plc.setGeneralPriceList(cpl.getGeneralPriceList());
		plc.setDateActive(ABSUtil.getMaxDate(contractCustomer.getStartDate(), cpl.getStartDate()));
		plc.setDateInactive(ABSUtil.getMinDate(contractCustomer.getEndDate(), cpl.getEndDate()));
		plc.setPriority(cpl.getPriority());
		plc.setPriceIndexCode(cpl.getGeneralPriceList().getPriceIndexCode());
				
		return plc;
	}

	/**
	 * Builds the link between a customer and a special charge without storing it; the special
	 * charge ID becomes this object's own ID.
	 */
	public CustomerSpecialCharge getCustomerSpecialCharge(long customerID, long specialChargeID) {
		
		CustomerSpecialCharge csc = new CustomerSpecialCharge();
		
		csc.setID(specialChargeID);
		csc.setCustomer(new Customer(customerID));
		
		return csc;
	}

	/**
	 * Finds an agreed contract price list that is valid today (starting on or before today and
	 * ending on or after it). Its general price list must be active, of the given type, and have a
	 * code equal to the contract code, which is the code
	 * createOrUpdateGeneralBgProtectionPriceListForContract gives the lists it creates. Only the
	 * first matching row is used. Returns null when nothing matches.
	 */
	@Override
	public ContractPriceList getGeneralPriceListForContract(int priceType, Contract contract) throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		ContractPriceList cpl = null;
		
		try {
			
			String sqlStatement = "" +
					"select CPL.CONTRACTPRICELIST_ID, \r\n" + 
					"       CPL.GENERALPRICELIST_ID, \r\n" + 
					"       GPL.CODE, \r\n" + 
					"       GPL.DESCRIPTION, \r\n" + 
					"       CPL.STARTDATE, \r\n" + 
					"       CPL.ENDDATE, \r\n" + 
					"       CPL.PRIORITY, \r\n" + 
					"       CPL.PRICETYPE \r\n" + 
					"  from CONTRACTPRICELIST CPL, GENERALPRICELIST GPL, CONTRACT C \r\n" + 
					" where CPL.GENERALPRICELIST_ID = GPL.GENERALPRICELIST_ID \r\n" + 
					"   and CPL.CONTRACT_ID = C.CONTRACT_ID \r\n" + 
					"   and GPL.CODE = C.CODE \r\n" + 
					"   and C.CONTRACT_ID = ? \r\n" + 
					"   and CPL.AGREED = ? \r\n" + 
					"   and CPL.STARTDATE <= ? \r\n" + 
					"   and CPL.ENDDATE >= ? \r\n" + 
					"   and GPL.PRICETYPE = ? \r\n" + 
					"   and GPL.ACTIVE = ? "; 
			
			stmt = con.prepareStatement(sqlStatement);
			
			int index = 1;
			
			stmt.setLong(index++, contract.getID());
			stmt.setString(index++, "Y");
			// Today is bound twice, once for each bound of the validity check.
			stmt.setDate(index++, new Date(System.currentTimeMillis()));
			stmt.setDate(index++, new Date(System.currentTimeMillis()));
			stmt.setInt(index++, priceType);
			stmt.setString(index++, "Y");
			
			rs = stmt.executeQuery();
			
			if (rs.next()) {
				
				int idx = 1;
				
				cpl = new ContractPriceList(rs.getLong(idx++));
				
				cpl.setGeneralPriceList(new GeneralPriceList(rs.getLong(idx++)));
				cpl.getGeneralPriceList().setCode(rs.getString(idx++));
				cpl.getGeneralPriceList().setDescription(rs.getString(idx++));
				cpl.setStartDate(rs.getDate(idx++));
				cpl.setEndDate(rs.getDate(idx++));
				cpl.setPriority(rs.getShort(idx++));
				cpl.setPriceType(rs.getShort(idx++));
				
				// The filter guarantees that the general list has this price type, so it is set
				// from the argument instead of being read.
				cpl.getGeneralPriceList().setPriceType(priceType);
			}
			
		} catch (Exception e) {
			
			ExceptionHandlerServer.handle(e);
			
			// After a failure while reading the row, the partly filled object is returned rather
			// than null.
			return cpl;
			
		} finally {
			
			DbUtils.close(rs, stmt);
		}
		
		return cpl;
	}

	/**
	 * Stores a contract's protection prices under a general price list. If an agreed contract
	 * price list of the given type, with an active general list, is valid today and lies inside
	 * the contract period, its general list receives the prices through genericStoreAll.
	 * Otherwise, a new active default general price list is created from the contract's code,
	 * description, currency and user group. The prices are stored under its new ID, and a contract
	 * price list spanning the whole contract is created through create(cpl). Returns the list
	 * used, or null after a failure.
	 */
	@Override
	public ContractPriceList createOrUpdateGeneralBgProtectionPriceListForContract(int priceType, Contract contract, ArrayList<GeneralBgProtectionPrice> prices)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		ContractPriceList cpl = null;
		
		try {
			
			String sqlStatement = "" + 
					"SELECT CPL.CONTRACTPRICELIST_ID,\n" +
					"       CPL.GENERALPRICELIST_ID,\n" + 
					"       GPL.CODE,\n" + 
					"       GPL.DESCRIPTION,\n" +
					"       CPL.STARTDATE,\n" +
					"       CPL.ENDDATE,\n" +
					"       CPL.PRIORITY,\n" +
					"       CPL.PRICETYPE\n" + 
					"  FROM CONTRACTPRICELIST CPL, GENERALPRICELIST GPL, CONTRACT C " +
					"WHERE CPL.GENERALPRICELIST_ID = GPL.GENERALPRICELIST_ID " +
					"AND CPL.CONTRACT_ID = C.CONTRACT_ID " +
					"AND C.CONTRACT_ID = ?  " +
					"AND CPL.AGREED = 'Y' " +
					"AND CPL.STARTDATE >= ? " +
					"AND CPL.STARTDATE <= ?  " +
					"AND CPL.ENDDATE >=? " +
					"AND CPL.ENDDATE <= ? " +				
					"AND CPL.PRICETYPE = ? " +
					"AND GPL.ACTIVE = 'Y'";
					
			
			stmt = con.prepareStatement(sqlStatement);
			
			int index = 1;
			
			stmt.setLong(index++, contract.getID());
			// The bounds are: start between the contract start and today, end between today and
			// the contract end. A list that started before the contract or ends after it is not
			// reused.
			stmt.setDate(index++, contract.getStartDate());
			stmt.setDate(index++, new Date(System.currentTimeMillis()));
			stmt.setDate(index++, new Date(System.currentTimeMillis()));
			stmt.setDate(index++, contract.getEndDate());
			stmt.setInt(index++, priceType);
			
			rs = stmt.executeQuery();
			
			if (rs.next()) {
				
				int idx = 1;
				
				cpl = new ContractPriceList(rs.getLong(idx++));
				
				cpl.setGeneralPriceList(new GeneralPriceList(rs.getLong(idx++)));
				cpl.getGeneralPriceList().setCode(rs.getString(idx++));
				cpl.getGeneralPriceList().setDescription(rs.getString(idx++));
				cpl.setStartDate(rs.getDate(idx++));
				cpl.setEndDate(rs.getDate(idx++));
				cpl.setPriority(rs.getShort(idx++));
				cpl.setPriceType(rs.getShort(idx++));
				
				cpl.getGeneralPriceList().setPriceType(priceType);
				cpl.getGeneralPriceList().setPriceLines(prices);
				
				// Only the first matching list is updated; any other lists of the same type are
				// left as they are.
				genericStoreAll(cpl.getGeneralPriceList().getID(), prices);
				
			} else {
				
				// create the generalpricelist
				GeneralPriceList generalpricelist = new GeneralPriceList();
				generalpricelist.setPriceType(priceType);
				// The new general list takes the contract's code, which is what
				// getGeneralPriceListForContract matches on later.
				generalpricelist.setCode(contract.getCode());
				generalpricelist.setDescription(contract.getDescription());
				generalpricelist.setActive(true);
				generalpricelist.setAutoPriceUpdate(true);
				generalpricelist.setPriceIndexCode(null);
				generalpricelist.setCurrency(contract.getCurrency());
				generalpricelist.setSystemUserID(getSysUserID());
				generalpricelist.setTimestamp(new Timestamp(System.currentTimeMillis()));
				generalpricelist.setUsage(1);
				generalpricelist.setUserGroup(contract.getUserGroup());
				generalpricelist.setDefaultPriceList(true);
				
				// genericCreate returns the new ID, which is needed to store the price lines
				// before the contract price list exists.
				long gplID = genericCreate(generalpricelist);
				
				genericStoreAll(gplID, prices);
				
				cpl = new ContractPriceList();
				cpl.setContract(contract);
				cpl.setGeneralPriceList(generalpricelist);
				cpl.setStartDate(contract.getStartDate());
				cpl.setEndDate(contract.getEndDate());
				cpl.setAgreed(true);
				cpl.setSystemUserID(getSysUserID());
				cpl.setTimestamp(new Timestamp(System.currentTimeMillis()));
				cpl.setPriceType((short)priceType);
				
				// The contract itself is set on cpl, so getParentID can derive the contract ID
				// from it.
				create(cpl);
			}
			
		} catch (Exception e) {
			
			ExceptionHandlerServer.handle(e);
			
			return null;
			
		} finally {
			
			DbUtils.close(rs, stmt);
		}
		
		return cpl;
	}

	/**
	 * Returns true when every contract price list of the contract with one of the given price
	 * types has a price list per customer row for the customer on the same general price list. The
	 * query looks for a list lacking such a row, so finding none means all are present. A failure,
	 * including one caused by an empty type list, is handed to the handler and also gives true.
	 */
	@Override
	public boolean hasCustomerAllPriceListsFromContract(List<Integer> priceTypeList, long contractID, long customerID)
			throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
				
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			
			// One placeholder per type; the types are bound in list order after the customer and
			// the contract.
			String list = argumentsListForPriceType(priceTypeList);
			
			String sqlStatement = "" +
					"select 1 " +
					"from CONTRACTPRICELIST CPL\r\n" + 
					"	where not exists (select 1 " +
					"from PRICELISTPERCUSTOMER PL\r\n" + 
					"   where PL.GENERALPRICELIST_ID = CPL.GENERALPRICELIST_ID \r\n" + 
					"   and PL.CUSTOMER_ID = ?) " +
					"   and CPL.CONTRACT_ID = ? \r\n" + 
					"   and CPL.PRICETYPE in ( " + list + " ) \r\n";
			
			stmt = con.prepareStatement(sqlStatement);
			
			int index = 1;
			stmt.setLong(index++, customerID);
			stmt.setLong(index++, contractID);
			
			for (Integer priceType : priceTypeList) {
				stmt.setInt(index++, priceType);
			}
			
			rs = stmt.executeQuery();
			
			//has all the pricelist from the contract
			if (!rs.next()) {
				return true;
			}
			
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return true;
		} finally {
			DbUtils.close(rs, stmt);
		}
		
		return false;
	}

	/**
	 * Same check as hasCustomerAllPriceListsFromContract, applied to contract discount lists and
	 * discount lists per customer. Returns true when none of the contract's discount lists of the
	 * given types is missing for the customer, and also true after a failure.
	 */
	@Override
	public boolean hasCustomerAllDiscountListsFromContract(List<Integer> priceTypeList, long contractID, long customerID)
			throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			
			String list = argumentsListForPriceType(priceTypeList);
			
			String sqlStatement = " select 1 " +
							"from CONTRACTDISCOUNTLIST CDL \r\n" + 
							"where not exists \r\n" + 
							"(select 1 \r\n" + 
							"        from DISCOUNTLISTPERCUSTOMER DL \r\n" + 
							"      where DL.GENERALDISCOUNTLIST_ID = CDL.GENERALDISCOUNTLIST_ID \r\n" + 
							"        and DL.CUSTOMER_ID = ?) \r\n" + 
							"   and CDL.CONTRACT_ID = ? " +
							"   and CDL.PRICETYPE in ( " + list + " ) \r\n";
			
			stmt = con.prepareStatement(sqlStatement);
			
			int index = 1;
			stmt.setLong(index++, customerID);
			stmt.setLong(index++, contractID);
			
			for (Integer priceType : priceTypeList) {
				stmt.setInt(index++, priceType);
			}
			
			rs = stmt.executeQuery();
			
			//has all the discount lists from the contract
			if (!rs.next()) {
				return true;
			}
			
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return true;
		} finally {
			DbUtils.close(rs, stmt);
		}
		
		return false;
	}

	/**
	 * Returns the price types, among the given ones, for which the customer has a price list per
	 * customer with no general price list. There is one entry per matching row, so a type can
	 * appear more than once. On failure, returns the entries read so far.
	 */
	@Override
	public List<Integer> getPriceTypeForCustomerPriceListAttached(List<Integer> priceTypeList, long customerID)
			throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		List<Integer> customerPriceLists = new ArrayList<Integer>();
		
		try {
			
			String list = argumentsListForPriceType(priceTypeList);
			
			String sqlStatement = " select PLC.PRICETYPE " +
								"   from PRICELISTPERCUSTOMER PLC \r\n" + 
								"  where PLC.CUSTOMER_ID = ? \r\n" + 
								"    and PLC.GENERALPRICELIST_ID is null \r\n" + 
								"    and PLC.PRICETYPE in ( " + list + " ) \r\n";
			
			stmt = con.prepareStatement(sqlStatement);
			
			int index = 1;
			stmt.setLong(index++, customerID);
			
			for (Integer priceType : priceTypeList) {
				stmt.setInt(index++, priceType);
			}
			
			rs = stmt.executeQuery();
			
			while (rs.next()) {
				customerPriceLists.add(rs.getInt(1));
			}
			
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return customerPriceLists;
		} finally {
			DbUtils.close(rs, stmt);
		}
		
		return customerPriceLists;
	}

	/**
	 * Discount-list counterpart of getPriceTypeForCustomerPriceListAttached. It reads
	 * DISCOUNTLISTPERCUSTOMER rows whose general discount list is null.
	 */
	@Override
	public List<Integer> getPriceTypeForCustomerDiscountListAttached(List<Integer> priceTypeList, long customerID)
			throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		List<Integer> customerDiscountLists = new ArrayList<Integer>();
		
		try {
			
			String list = argumentsListForPriceType(priceTypeList);
			
			String sqlStatement = " select DLC.PRICETYPE " +
								"   from DISCOUNTLISTPERCUSTOMER DLC \r\n" + 
								"  where DLC.CUSTOMER_ID = ? \r\n" + 
								"    and DLC.GENERALDISCOUNTLIST_ID is null \r\n" + 
								"    and DLC.PRICETYPE in ( " + list + " ) \r\n";
			
			stmt = con.prepareStatement(sqlStatement);
			
			int index = 1;
			stmt.setLong(index++, customerID);
			
			for (Integer priceType : priceTypeList) {
				stmt.setInt(index++, priceType);
			}
			
			rs = stmt.executeQuery();
			
			while (rs.next()) {
				customerDiscountLists.add(rs.getInt(1));
			}
			
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return customerDiscountLists;
		} finally {
			DbUtils.close(rs, stmt);
		}
		
		return customerDiscountLists;
	}
	
	/**
	 * Builds the placeholder text for an IN clause: one " ?, " per entry, with the last two
	 * characters cut off. Three types give " ?,  ?,  ?". An empty list makes the end index -2, so
	 * substring throws StringIndexOutOfBoundsException.
	 */
	private String argumentsListForPriceType(List<Integer> priceTypeList) {
		
		StringBuilder priceTypeIDs = new StringBuilder(); 
		
		for (Integer priceType : priceTypeList) {
			priceTypeIDs.append(" ?, ");
		}
		
		String list = priceTypeIDs.substring(0, priceTypeIDs.length() -2);
		
		return list;
	}

	/**
	 * Returns true when the customer has no customer rent price on any product that meets two
	 * conditions: it is in the contract's type-2 general prices, and it is linked to one of the
	 * contract's products through CONTRACTPRODUCTPLPC, matched on product, size and finishing
	 * method. Returns false as soon as one such customer price exists. A failure also gives true.
	 */
	@Override
	public boolean hasCustomerPriceForRent(long contractID, long customerID)
			throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		String sqlStatement = " select 1 \r\n" + 
								"   from CUSTOMERRENTPRICE      CRP, \r\n" + 
								"        GENERALRENTPRICE       GR, \r\n" + 
								"        CONTRACTPRICELIST      CPL, \r\n" + 
								"        PRODUCTLISTPERCUSTOMER PLPC, \r\n" + 
								"        CONTRACTPRODUCTPLPC    CPLPC, \r\n" + 
								"        CONTRACTPRODUCT        CP \r\n" + 
								"  where GR.GENERALPRICELIST_ID = CPL.GENERALPRICELIST_ID \r\n" + 
								"    and CPL.CONTRACT_ID = ? \r\n" + 
								"    and CPL.PRICETYPE = ? \r\n" + 
								"    and CRP.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID \r\n" + 
								"    and PLPC.CUSTOMER_ID = ? \r\n" + 
								"    and PLPC.PRODUCT_ID = GR.PRODUCT_ID \r\n" + 
								"    and PLPC.SIZEDEFINITION_ID = GR.SIZEDEFINITION_ID \r\n" + 
								"    and PLPC.FINISHINGMETHOD_ID = GR.FINISHINGMETHOD_ID \r\n" + 
								"    and PLPC.PRODUCTLISTPERCUSTOMER_ID = CPLPC.PRODUCTLISTPERCUSTOMER_ID \r\n" + 
								"    and CPLPC.CONTRACTPRODUCT_ID = CP.CONTRACTPRODUCT_ID \r\n" + 
								"    and CP.CONTRACT_ID = CPL.CONTRACT_ID \r\n" + 
								"    and ROWNUM < 2 \r\n"; 
		try {
			
			stmt = con.prepareStatement(sqlStatement);
			
			int idx = 1;
			
			stmt.setLong(idx++, contractID);
			// Price type 2 is the number this class pairs with the rent price tables.
			stmt.setInt(idx++, 2);
			stmt.setLong(idx++, customerID);
			
			rs = stmt.executeQuery();
			
			// ROWNUM < 2 stops the Oracle query at the first match, so finding no row means no
			// customer price was found.
			if (!rs.next()) {
				return true;
			}
			
		} catch (Exception e) {
			
			ExceptionHandlerServer.handle(e);
			
			return true;
			
		} finally {
			
			DbUtils.close(rs, stmt);
			
		}
		
		return false;
		
	}

	/**
	 * Wash counterpart of hasCustomerPriceForRent, with price type 1. Returns true when no
	 * customer wash price is tied to the customer's product list entries that match the contract's
	 * wash general prices on product, size and finishing method, and also true after a failure.
	 */
	@Override
	public boolean hasCustomerPriceForWash(long contractID, long customerID)
			throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		String sqlStatement = " select 1 \r\n" + 
								"   from CUSTOMERWASHPRICE      CWP, \r\n" + 
								"        GENERALWASHPRICE       GWP, \r\n" + 
								"        CONTRACTPRICELIST      CPL, \r\n" + 
								"        PRODUCTLISTPERCUSTOMER PLPC, \r\n" + 
								"        CONTRACTPRODUCTPLPC    CPLPC, \r\n" + 
								"        CONTRACTPRODUCT        CP \r\n" + 
								"  where GWP.GENERALPRICELIST_ID = CPL.GENERALPRICELIST_ID \r\n" + 
								"    and CPL.CONTRACT_ID = ? \r\n" + 
								"    and CPL.PRICETYPE = ? \r\n" + 
								"    and CWP.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID \r\n" + 
								"    and PLPC.CUSTOMER_ID = ? \r\n" + 
								"    and PLPC.PRODUCT_ID = GWP.PRODUCT_ID \r\n" + 
								"    and PLPC.SIZEDEFINITION_ID = GWP.SIZEDEFINITION_ID \r\n" + 
								"    and PLPC.FINISHINGMETHOD_ID = GWP.FINISHINGMETHOD_ID \r\n" + 
								"    and PLPC.PRODUCTLISTPERCUSTOMER_ID = CPLPC.PRODUCTLISTPERCUSTOMER_ID \r\n" + 
								"    and CPLPC.CONTRACTPRODUCT_ID = CP.CONTRACTPRODUCT_ID \r\n" + 
								"    and CP.CONTRACT_ID = CPL.CONTRACT_ID \r\n" + 
								"    and ROWNUM < 2 \r\n";
		try {
			
			stmt = con.prepareStatement(sqlStatement);
			
			int idx = 1;
			
			stmt.setLong(idx++, contractID);
			stmt.setInt(idx++, 1);
			stmt.setLong(idx++, customerID);
			
			rs = stmt.executeQuery();
			
			if (!rs.next()) {
				return true;
			}
			
		} catch (Exception e) {
			
			ExceptionHandlerServer.handle(e);
			
			return true;
			
		} finally {
			
			DbUtils.close(rs, stmt);
			
		}
		
		return false;
		
	}

	/**
	 * Sales counterpart, with price type 4. Customer sales prices are matched on product, size
	 * definition and customer directly, without the product list entry ID or the finishing method.
	 */
	@Override
	public boolean hasCustomerPriceForSales(long contractID, long customerID)
			throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		String sqlStatement = " select 1 \r\n" + 
								"   from CUSTOMERSALESPRICE     CSP, \r\n" + 
								"        GENERALSALESPRICE      GSP, \r\n" + 
								"        CONTRACTPRICELIST      CPL, \r\n" + 
								"        PRODUCTLISTPERCUSTOMER PLPC, \r\n" + 
								"        CONTRACTPRODUCTPLPC    CPLPC, \r\n" + 
								"        CONTRACTPRODUCT        CP \r\n" + 
								"  where GSP.GENERALPRICELIST_ID = CPL.GENERALPRICELIST_ID \r\n" + 
								"    and CPL.CONTRACT_ID = ? \r\n" + 
								"    and CPL.PRICETYPE = ? \r\n" + 
								"    and CSP.PRODUCT_ID = PLPC.PRODUCT_ID \r\n" + 
								"    and CSP.SIZEDEFINITION_ID = PLPC.SIZEDEFINITION_ID \r\n" + 
								"    and CSP.CUSTOMER_ID = PLPC.CUSTOMER_ID \r\n" + 
								"    and PLPC.CUSTOMER_ID = ? \r\n" + 
								"    and PLPC.PRODUCT_ID = GSP.PRODUCT_ID \r\n" + 
								"    and PLPC.SIZEDEFINITION_ID = GSP.SIZEDEFINITION_ID \r\n" + 
								"    and PLPC.PRODUCTLISTPERCUSTOMER_ID = CPLPC.PRODUCTLISTPERCUSTOMER_ID \r\n" + 
								"    and CPLPC.CONTRACTPRODUCT_ID = CP.CONTRACTPRODUCT_ID \r\n" + 
								"    and CP.CONTRACT_ID = CPL.CONTRACT_ID \r\n" + 
								"    and ROWNUM < 2 \r\n"; 
		try {
			
			stmt = con.prepareStatement(sqlStatement);
			
			int idx = 1;
			
			stmt.setLong(idx++, contractID);
			stmt.setInt(idx++, 4);
			stmt.setLong(idx++, customerID);
			
			rs = stmt.executeQuery();
			
			if (!rs.next()) {
				return true;
			}
			
		} catch (Exception e) {
			
			ExceptionHandlerServer.handle(e);
			
			return true;
			
		} finally {
			
			DbUtils.close(rs, stmt);
			
		}
		
		return false;
	}

	/**
	 * Replacement counterpart, with price type 3. Like the sales check, it matches customer
	 * replacement prices on product, size definition and customer.
	 */
	@Override
	public boolean hasCustomerPriceForReplacement(long contractID, long customerID)
			throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		String sqlStatement = " select 1 \r\n" + 
								"   from CUSTOMERREPLACEMENTPRICE CRP, \r\n" + 
								"        GENERALREPLACEMENTPRICE  GRP, \r\n" + 
								"        CONTRACTPRICELIST        CPL, \r\n" + 
								"        PRODUCTLISTPERCUSTOMER   PLPC, \r\n" + 
								"        CONTRACTPRODUCTPLPC      CPLPC, \r\n" + 
								"        CONTRACTPRODUCT          CP \r\n" + 
								"  where GRP.GENERALPRICELIST_ID = CPL.GENERALPRICELIST_ID \r\n" + 
								"    and CPL.CONTRACT_ID = ? \r\n" + 
								"    and CPL.PRICETYPE = ? \r\n" + 
								"    and PLPC.PRODUCT_ID = CRP.PRODUCT_ID \r\n" + 
								"    and PLPC.SIZEDEFINITION_ID = CRP.SIZEDEFINITION_ID \r\n" + 
								"    and PLPC.CUSTOMER_ID = CRP.CUSTOMER_ID \r\n" + 
								"    and PLPC.CUSTOMER_ID = ? \r\n" + 
								"    and PLPC.PRODUCT_ID = GRP.PRODUCT_ID \r\n" + 
								"    and PLPC.SIZEDEFINITION_ID = GRP.SIZEDEFINITION_ID \r\n" + 
								"    and PLPC.PRODUCTLISTPERCUSTOMER_ID = CPLPC.PRODUCTLISTPERCUSTOMER_ID \r\n" + 
								"    and CPLPC.CONTRACTPRODUCT_ID = CP.CONTRACTPRODUCT_ID \r\n" + 
								"    and CP.CONTRACT_ID = CPL.CONTRACT_ID \r\n" + 
								"    and ROWNUM < 2 \r\n"; 
		try {
			
			stmt = con.prepareStatement(sqlStatement);
			
			int idx = 1;
			
			stmt.setLong(idx++, contractID);
			stmt.setInt(idx++, 3);
			stmt.setLong(idx++, customerID);
			
			rs = stmt.executeQuery();
			
			if (!rs.next()) {
				return true;
			}
			
		} catch (Exception e) {
			
			ExceptionHandlerServer.handle(e);
			
			return true;
			
		} finally {
			
			DbUtils.close(rs, stmt);
			
		}
		
		return false;
		
	}
	
	/**
	 * Maps each contract product of the contract and customer that appears in the contract's
	 * type-1 general prices to a compliance flag. The flag is true only when the customer has a
	 * price list per customer on that general list and has no customer wash price override on the
	 * product list entry.
	 */
	@Override
	public Map<Long, Boolean> getContractProductWashPriceCompliancyStatus(long contractID, long customerID) throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		Map<Long, Boolean> result = new HashMap<Long, Boolean>();
		
		try {
			
			String sqlStatement = " select CP.CONTRACTPRODUCT_ID, \r\n" + 
					"       case \r\n" + 
					"            when nvl(PRLPC.CUSTOMER_ID, 0) = 0 then \r\n" + 
					"             0 \r\n" + 
					"            when exists (select 1 \r\n" + 
					"                    from CUSTOMERWASHPRICE CWP \r\n" + 
					"                   where CWP.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID) then \r\n" + 
					"             0 \r\n" + 
					"            else \r\n" + 
					"             1 \r\n" + 
					"          end COMPLIANT \r\n" + 
					"  from CONTRACTPRODUCT        CP, \r\n" + 
					"       PRODUCTLISTPERCUSTOMER PLPC, \r\n" + 
					"       CONTRACTPRICELIST      CPL, \r\n" + 
					"       GENERALPRICELIST       GPL \r\n" + 
					" left join PRICELISTPERCUSTOMER PRLPC \r\n" + 
					"    on GPL.GENERALPRICELIST_ID = PRLPC.GENERALPRICELIST_ID and PRLPC.CUSTOMER_ID = ?, \r\n" + 
					"       GENERALWASHPRICE GWP \r\n" + 
					" where CP.PRODUCT_ID = PLPC.PRODUCT_ID \r\n" + 
					"   and CP.SIZEDEFINITION_ID = PLPC.SIZEDEFINITION_ID \r\n" + 
					"   and CP.FINISHINGMETHOD_ID = PLPC.FINISHINGMETHOD_ID \r\n" + 
					"   and CPL.GENERALPRICELIST_ID = GPL.GENERALPRICELIST_ID \r\n" + 
					"   and GPL.GENERALPRICELIST_ID = GWP.GENERALPRICELIST_ID \r\n" + 
					"   and CPL.PRICETYPE = ? \r\n" + 
					"   and CPL.CONTRACT_ID = ? \r\n" + 
					"   and GWP.PRODUCT_ID = PLPC.PRODUCT_ID \r\n" + 
					"   and GWP.SIZEDEFINITION_ID = PLPC.SIZEDEFINITION_ID \r\n" + 
					"   and GWP.FINISHINGMETHOD_ID = PLPC.FINISHINGMETHOD_ID \r\n" + 
					"   and CP.CONTRACT_ID = ? \r\n" + 
					"   and PLPC.CUSTOMER_ID =  ? \r\n" + 
					" order by CP.CONTRACTPRODUCT_ID, COMPLIANT desc "; 
			
			// The LEFT JOIN binds only to GENERALPRICELIST in the comma list, so a missing price
			// list per customer gives NULL, which nvl turns into 0 and the CASE into
			// non-compliant.
			stmt = con.prepareStatement(sqlStatement);
			
			int index = 1;
			
			// Bind order follows the placeholders: customer in the join, price type, contract for
			// CPL, contract for CP, customer for PLPC.
			stmt.setLong(index++, customerID);
			stmt.setInt(index++, 1);
			stmt.setLong(index++, contractID);
			stmt.setLong(index++, contractID);
			stmt.setLong(index++, customerID);
			
			rs = stmt.executeQuery();
			
			while (rs.next()) {
				
				index = 1;
				
				long contractProductID = rs.getLong(index++);
				// A product can match several rows. They are sorted with COMPLIANT descending, so
				// the last put for a product holds its lowest value. Example: rows 1 and then 0
				// for product 7 leave false.
				boolean isCompliant= rs.getInt(index++) == 1;
				
				// map each contract product to its compliancy status
				result.put(contractProductID, isCompliant);
			}
			
		} catch (Exception e) {
			
			ExceptionHandlerServer.handle(e);
			
			return result;
			
		} finally {
			
			DbUtils.close(rs, stmt);
			
		}
		
		return result;
		
	}

	/**
	 * Rent version of the compliance map, with price type 2 and overrides looked up in
	 * CUSTOMERRENTPRICE by product list entry.
	 */
	@Override
	public Map<Long, Boolean> getContractProductRentPriceCompliancyStatus(
			long contractID, long customerID) throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		Map<Long, Boolean> result = new HashMap<Long, Boolean>();
		
		try {
			
			String sqlStatement = " select CP.CONTRACTPRODUCT_ID, \r\n" + 
					"       case \r\n" + 
					"            when nvl(PRLPC.CUSTOMER_ID, 0) = 0 then \r\n" + 
					"             0 \r\n" + 
					"            when exists (select 1 \r\n" + 
					"                    from CUSTOMERRENTPRICE CRP \r\n" + 
					"                   where CRP.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID) then \r\n" + 
					"             0 \r\n" + 
					"            else \r\n" + 
					"             1 \r\n" + 
					"          end COMPLIANT \r\n" + 
					"  from CONTRACTPRODUCT        CP, \r\n" + 
					"       PRODUCTLISTPERCUSTOMER PLPC, \r\n" + 
					"       CONTRACTPRICELIST      CPL, \r\n" + 
					"       GENERALPRICELIST       GPL \r\n" + 
					" left join PRICELISTPERCUSTOMER PRLPC \r\n" + 
					"    on GPL.GENERALPRICELIST_ID = PRLPC.GENERALPRICELIST_ID and PRLPC.CUSTOMER_ID = ?, \r\n" + 
					"       GENERALRENTPRICE GRP \r\n" + 
					" where CP.PRODUCT_ID = PLPC.PRODUCT_ID \r\n" + 
					"   and CP.SIZEDEFINITION_ID = PLPC.SIZEDEFINITION_ID \r\n" + 
					"   and CP.FINISHINGMETHOD_ID = PLPC.FINISHINGMETHOD_ID \r\n" + 
					"   and CPL.GENERALPRICELIST_ID = GPL.GENERALPRICELIST_ID \r\n" + 
					"   and GPL.GENERALPRICELIST_ID = GRP.GENERALPRICELIST_ID \r\n" + 
					"   and CPL.PRICETYPE = ? \r\n" + 
					"   and CPL.CONTRACT_ID = ? \r\n" + 
					"   and GRP.PRODUCT_ID = PLPC.PRODUCT_ID \r\n" + 
					"   and GRP.SIZEDEFINITION_ID = PLPC.SIZEDEFINITION_ID \r\n" + 
					"   and GRP.FINISHINGMETHOD_ID = PLPC.FINISHINGMETHOD_ID \r\n" + 
					"   and CP.CONTRACT_ID = ? \r\n" + 
					"   and PLPC.CUSTOMER_ID = ? \r\n" + 
					" order by CP.CONTRACTPRODUCT_ID, COMPLIANT desc "; 
			
			stmt = con.prepareStatement(sqlStatement);
			
			int index = 1;
			
			stmt.setLong(index++, customerID);
			stmt.setInt(index++, 2);
			stmt.setLong(index++, contractID);
			stmt.setLong(index++, contractID);
			stmt.setLong(index++, customerID);
			
			rs = stmt.executeQuery();
			
			while (rs.next()) {
				
				index = 1;
				
				long contractProductID = rs.getLong(index++);
				// Sorting by COMPLIANT descending makes the last row of each product decide its
				// value, so any non-compliant row leaves the product at false.
				boolean isCompliant= rs.getInt(index++) == 1;
				
				// map each contract product to its compliancy status
				result.put(contractProductID, isCompliant);
			}
			
		} catch (Exception e) {
			
			ExceptionHandlerServer.handle(e);
			
			return result;
			
		} finally {
			
			DbUtils.close(rs, stmt);
			
		}
		
		return result;
		
	}

	/**
	 * Replacement version, with price type 3. Overrides are found in CUSTOMERREPLACEMENTPRICE by
	 * product, size definition and customer, so the finishing method is matched between contract
	 * product and product list entry, but not for the override or the general price.
	 */
	@Override
	public Map<Long, Boolean> getContractProductReplacementPriceCompliancyStatus(
			long contractID, long customerID) throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		Map<Long, Boolean> result = new HashMap<Long, Boolean>();
		
		try {
			
			String sqlStatement = " select CP.CONTRACTPRODUCT_ID, \r\n" + 
					"        case \r\n" + 
					"            when nvl(PRLPC.CUSTOMER_ID, 0) = 0 then \r\n" + 
					"             0 \r\n" + 
					"            when exists (select 1 \r\n" + 
					"                    from CUSTOMERREPLACEMENTPRICE CRP\r\n" + 
					"                   where CRP.PRODUCT_ID = PLPC.PRODUCT_ID\r\n" + 
					"                     and CRP.SIZEDEFINITION_ID = PLPC.SIZEDEFINITION_ID\r\n" + 
					"                     and CRP.CUSTOMER_ID = ?) then \r\n" + 
					"             0 \r\n" + 
					"            else \r\n" + 
					"             1 \r\n" + 
					"         end COMPLIANT \r\n" +
					"  from CONTRACTPRODUCT        CP, \r\n" + 
					"       PRODUCTLISTPERCUSTOMER PLPC, \r\n" + 
					"       CONTRACTPRICELIST      CPL, \r\n" + 
					"       GENERALPRICELIST       GPL \r\n" + 
					" left join PRICELISTPERCUSTOMER PRLPC \r\n" + 
					"    on GPL.GENERALPRICELIST_ID = PRLPC.GENERALPRICELIST_ID and PRLPC.CUSTOMER_ID = ?, \r\n" + 
					"       GENERALREPLACEMENTPRICE GRP \r\n" + 
					" where CP.PRODUCT_ID = PLPC.PRODUCT_ID \r\n" + 
					"   and CP.SIZEDEFINITION_ID = PLPC.SIZEDEFINITION_ID \r\n" + 
					"   and CP.FINISHINGMETHOD_ID = PLPC.FINISHINGMETHOD_ID \r\n" + 
					"   and CPL.GENERALPRICELIST_ID = GPL.GENERALPRICELIST_ID \r\n" + 
					"   and GPL.GENERALPRICELIST_ID = GRP.GENERALPRICELIST_ID \r\n" + 
					"   and CPL.PRICETYPE = ? \r\n" + 
					"   and CPL.CONTRACT_ID = ? \r\n" + 
					"   and GRP.PRODUCT_ID = PLPC.PRODUCT_ID \r\n" + 
					"   and GRP.SIZEDEFINITION_ID = PLPC.SIZEDEFINITION_ID \r\n" + 
					"   and CP.CONTRACT_ID = ? \r\n" + 
					"   and PLPC.CUSTOMER_ID =  ? \r\n" + 
					" order by CP.CONTRACTPRODUCT_ID, COMPLIANT desc "; 
			
			stmt = con.prepareStatement(sqlStatement);
			
			int index = 1;
			
			// The customer ID is bound twice at the start: first for the override subquery in the
			// select list, then for the join.
			stmt.setLong(index++, customerID);
			stmt.setLong(index++, customerID);
			stmt.setInt(index++, 3);
			stmt.setLong(index++, contractID);
			stmt.setLong(index++, contractID);
			stmt.setLong(index++, customerID);
			
			rs = stmt.executeQuery();
			
			while (rs.next()) {
				
				index = 1;
				
				long contractProductID = rs.getLong(index++);
				boolean isCompliant= rs.getInt(index++) == 1;
				
				result.put(contractProductID, isCompliant);
			}
			
		} catch (Exception e) {
			
			ExceptionHandlerServer.handle(e);
			
			return result;
			
		} finally {
			
			DbUtils.close(rs, stmt);
			
		}
		
		return result;
		
	}

	/**
	 * Sales version, with price type 4, built like the replacement version but with
	 * CUSTOMERSALESPRICE as the override table.
	 */
	@Override
	public Map<Long, Boolean> getContractProductSalesPriceCompliancyStatus(
			long contractID, long customerID) throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		Map<Long, Boolean> result = new HashMap<Long, Boolean>();
		
		try {
			
			String sqlStatement = " select CP.CONTRACTPRODUCT_ID, \r\n" + 
					"       case \r\n" + 
					"            when nvl(PRLPC.CUSTOMER_ID, 0) = 0 then \r\n" + 
					"             0 \r\n" + 
					"            when exists (select 1 \r\n" + 
					"                    from CUSTOMERSALESPRICE CSP \r\n" + 
					"                   where CSP.PRODUCT_ID = PLPC.PRODUCT_ID \r\n" + 
					"                     and CSP.SIZEDEFINITION_ID = PLPC.SIZEDEFINITION_ID\r\n" + 
					"                     and CSP.CUSTOMER_ID = ?) then \r\n" + 
					"             0 \r\n" + 
					"            else \r\n" + 
					"             1 \r\n" + 
					"          end COMPLIANT \r\n" +
					"  from CONTRACTPRODUCT        CP, \r\n" + 
					"       PRODUCTLISTPERCUSTOMER PLPC, \r\n" + 
					"       CONTRACTPRICELIST      CPL, \r\n" + 
					"       GENERALPRICELIST       GPL \r\n" + 
					" left join  PRICELISTPERCUSTOMER PRLPC \r\n" + 
					"    on GPL.GENERALPRICELIST_ID = PRLPC.GENERALPRICELIST_ID and PRLPC.CUSTOMER_ID = ?, \r\n" + 
					"       GENERALSALESPRICE GSP \r\n" + 
					" where CP.PRODUCT_ID = PLPC.PRODUCT_ID \r\n" + 
					"   and CP.SIZEDEFINITION_ID = PLPC.SIZEDEFINITION_ID \r\n" + 
					"   and CP.FINISHINGMETHOD_ID = PLPC.FINISHINGMETHOD_ID \r\n" + 
					"   and CPL.GENERALPRICELIST_ID = GPL.GENERALPRICELIST_ID \r\n" + 
					"   and GPL.GENERALPRICELIST_ID = GSP.GENERALPRICELIST_ID \r\n" + 
					"   and CPL.PRICETYPE = ? \r\n" + 
					"   and CPL.CONTRACT_ID = ? \r\n" + 
					"   and GSP.PRODUCT_ID = PLPC.PRODUCT_ID \r\n" + 
					"   and GSP.SIZEDEFINITION_ID = PLPC.SIZEDEFINITION_ID \r\n" + 
					"   and CP.CONTRACT_ID = ? \r\n" + 
					"   and PLPC.CUSTOMER_ID =  ? \r\n" + 
					" order by CP.CONTRACTPRODUCT_ID, COMPLIANT desc "; 
			
			stmt = con.prepareStatement(sqlStatement);
			
			int index = 1;
			
			stmt.setLong(index++, customerID);
			stmt.setLong(index++, customerID);
			stmt.setInt(index++, 4);
			stmt.setLong(index++, contractID);
			stmt.setLong(index++, contractID);
			stmt.setLong(index++, customerID);
			
			rs = stmt.executeQuery();
			
			while (rs.next()) {
				
				index = 1;
				
				long contractProductID = rs.getLong(index++);
				boolean isCompliant= rs.getInt(index++) == 1;
				
				result.put(contractProductID, isCompliant);
			}
			
		} catch (Exception e) {
			
			ExceptionHandlerServer.handle(e);
			
			return result;
			
		} finally {
			
			DbUtils.close(rs, stmt);
			
		}
		
		return result;
		
	}

	/**
	 * For one contract product of the contract and customer, returns two strings. The first is the
	 * code of a type-1 general price list of the contract that holds the product. The second tells
	 * whether the customer follows that list or has a customer-specific price. The result is an
	 * empty list when the product has no row for the customer, and only the first row is read.
	 */
	@Override
	public List<String> getContractProductWashPriceLists(long contractID, long customerID, long contractProductID)
			throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		List<String> result = new ArrayList<String>();
		
		try {
			
			String sqlStatement = " select (select GPL.CODE\r\n" + 
					"          from GENERALPRICELIST  GPL,\r\n" + 
					"               GENERALWASHPRICE  GWP,\r\n" + 
					"               CONTRACTPRICELIST CPL\r\n" + 
					"         where CPL.GENERALPRICELIST_ID = GPL.GENERALPRICELIST_ID\r\n" + 
					"           and GPL.GENERALPRICELIST_ID = GWP.GENERALPRICELIST_ID\r\n" + 
					"           and CPL.PRICETYPE = ?\r\n" + 
					"           and CPL.CONTRACT_ID = ?\r\n" + 
					"           and GWP.PRODUCT_ID = CP.PRODUCT_ID\r\n" + 
					"           and GWP.SIZEDEFINITION_ID = CP.SIZEDEFINITION_ID\r\n" + 
					"           and GWP.FINISHINGMETHOD_ID = CP.FINISHINGMETHOD_ID\r\n" + 
					"           and ROWNUM < 2) CONTRACTPRICELIST,\r\n" + 
					"       (select PRLPC.PRICELISTPERCUSTOMER_ID\r\n" + 
					"          from CONTRACTPRICELIST    CPL,\r\n" + 
					"               GENERALPRICELIST     GPL,\r\n" + 
					"               GENERALWASHPRICE     GWP,\r\n" + 
					"               PRICELISTPERCUSTOMER PRLPC\r\n" + 
					"         where CPL.GENERALPRICELIST_ID = GPL.GENERALPRICELIST_ID\r\n" + 
					"           and GPL.GENERALPRICELIST_ID = GWP.GENERALPRICELIST_ID\r\n" + 
					"           and PRLPC.GENERALPRICELIST_ID = GPL.GENERALPRICELIST_ID\r\n" + 
					"           and PRLPC.CUSTOMER_ID = PLPC.CUSTOMER_ID\r\n" + 
					"           and CPL.PRICETYPE = ?\r\n" + 
					"           and CPL.CONTRACT_ID = ?\r\n" + 
					"           and GWP.PRODUCT_ID = CP.PRODUCT_ID\r\n" + 
					"           and GWP.SIZEDEFINITION_ID = CP.SIZEDEFINITION_ID\r\n" + 
					"           and GWP.FINISHINGMETHOD_ID = CP.FINISHINGMETHOD_ID\r\n" + 
					"           and ROWNUM < 2) PRICELISTPERCUSTOMER,\r\n" + 
					"       (select 1\r\n" + 
					"          from CUSTOMERWASHPRICE CWP\r\n" + 
					"         where CWP.PRODUCTLISTPERCUSTOMER_ID =\r\n" + 
					"               PLPC.PRODUCTLISTPERCUSTOMER_ID\r\n" + 
					"           and ROWNUM < 2) CUSTOMERPRICELIST\r\n" + 
					"  from CONTRACTPRODUCTPLPC    CPPLPC,\r\n" + 
					"       CONTRACTPRODUCT        CP,\r\n" + 
					"       PRODUCTLISTPERCUSTOMER PLPC\r\n" + 
					" where CP.CONTRACTPRODUCT_ID = CPPLPC.CONTRACTPRODUCT_ID\r\n" + 
					"   and CPPLPC.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID\r\n" + 
					"   and CP.CONTRACT_ID = ?\r\n" + 
					"   and PLPC.CUSTOMER_ID = ?\r\n" + 
					"   and CP.CONTRACTPRODUCT_ID = ?\r\n"; 
			
			// Each scalar subquery has ROWNUM < 2, so it yields at most one value, and NULL when
			// nothing matches. processContractProductPriceLists turns these NULLs into the result
			// strings.
			stmt = con.prepareStatement(sqlStatement);
			
			int index = 1;
			
			// Bind order: type and contract for the code subquery, type and contract for the
			// price-list-per-customer subquery, then contract, customer and contract product for
			// the outer query.
			stmt.setInt(index++, 1);
			stmt.setLong(index++, contractID);
			
			stmt.setInt(index++, 1);
			stmt.setLong(index++, contractID);
			
			stmt.setLong(index++, contractID);
			stmt.setLong(index++, customerID);
			stmt.setLong(index++, contractProductID);
			
			rs = stmt.executeQuery();
			
			if (rs.next()) {
				processContractProductPriceLists(rs, result);
			}
			
		} catch (Exception e) {
			
			ExceptionHandlerServer.handle(e);
			
			return result;
			
		} finally {
			
			DbUtils.close(rs, stmt);
			
		}
		
		return result;
		
	}

	/**
	 * Rent version, with price type 2 and CUSTOMERRENTPRICE as the override table.
	 */
	@Override
	public List<String> getContractProductRentPriceLists(long contractID, long customerID, long contractProductID)
			throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		List<String> result = new ArrayList<String>();
		
		try {
			
			String sqlStatement = " select (select GPL.CODE\r\n" + 
					"          from GENERALPRICELIST  GPL,\r\n" + 
					"               GENERALRENTPRICE  GRP,\r\n" + 
					"               CONTRACTPRICELIST CPL\r\n" + 
					"         where CPL.GENERALPRICELIST_ID = GPL.GENERALPRICELIST_ID\r\n" + 
					"           and GPL.GENERALPRICELIST_ID = GRP.GENERALPRICELIST_ID\r\n" + 
					"           and CPL.PRICETYPE = ?\r\n" + 
					"           and CPL.CONTRACT_ID = ?\r\n" + 
					"           and GRP.PRODUCT_ID = CP.PRODUCT_ID\r\n" + 
					"           and GRP.SIZEDEFINITION_ID = CP.SIZEDEFINITION_ID\r\n" + 
					"           and GRP.FINISHINGMETHOD_ID = CP.FINISHINGMETHOD_ID\r\n" + 
					"           and ROWNUM < 2) CONTRACTPRICELIST,\r\n" + 
					"       (select PRLPC.PRICELISTPERCUSTOMER_ID\r\n" + 
					"          from CONTRACTPRICELIST    CPL,\r\n" + 
					"               GENERALPRICELIST     GPL,\r\n" + 
					"               GENERALRENTPRICE     GRP,\r\n" + 
					"               PRICELISTPERCUSTOMER PRLPC\r\n" + 
					"         where CPL.GENERALPRICELIST_ID = GPL.GENERALPRICELIST_ID\r\n" + 
					"           and GPL.GENERALPRICELIST_ID = GRP.GENERALPRICELIST_ID\r\n" + 
					"           and PRLPC.GENERALPRICELIST_ID = GPL.GENERALPRICELIST_ID\r\n" + 
					"           and PRLPC.CUSTOMER_ID = PLPC.CUSTOMER_ID\r\n" + 
					"           and CPL.PRICETYPE = ?\r\n" + 
					"           and CPL.CONTRACT_ID = ?\r\n" + 
					"           and GRP.PRODUCT_ID = CP.PRODUCT_ID\r\n" + 
					"           and GRP.SIZEDEFINITION_ID = CP.SIZEDEFINITION_ID\r\n" + 
					"           and GRP.FINISHINGMETHOD_ID = CP.FINISHINGMETHOD_ID\r\n" + 
					"           and ROWNUM < 2) PRICELISTPERCUSTOMER,\r\n" + 
					"       (select 1\r\n" + 
					"          from CUSTOMERRENTPRICE CRP\r\n" + 
					"         where CRP.PRODUCTLISTPERCUSTOMER_ID =\r\n" + 
					"               PLPC.PRODUCTLISTPERCUSTOMER_ID\r\n" + 
					"           and ROWNUM < 2) CUSTOMERPRICELIST\r\n" + 
					"  from CONTRACTPRODUCTPLPC    CPPLPC,\r\n" + 
					"       CONTRACTPRODUCT        CP,\r\n" + 
					"       PRODUCTLISTPERCUSTOMER PLPC\r\n" + 
					" where CP.CONTRACTPRODUCT_ID = CPPLPC.CONTRACTPRODUCT_ID\r\n" + 
					"   and CPPLPC.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID\r\n" + 
					"   and CP.CONTRACT_ID = ?\r\n" + 
					"   and PLPC.CUSTOMER_ID = ?\r\n" + 
					"   and CP.CONTRACTPRODUCT_ID = ?\r\n"; 
			
			stmt = con.prepareStatement(sqlStatement);
			
			int index = 1;
			
			stmt.setInt(index++, 2);
			stmt.setLong(index++, contractID);
			
			stmt.setInt(index++, 2);
			stmt.setLong(index++, contractID);
			
			stmt.setLong(index++, contractID);
			stmt.setLong(index++, customerID);
			stmt.setLong(index++, contractProductID);
			
			rs = stmt.executeQuery();
			
			if (rs.next()) {
				processContractProductPriceLists(rs, result);
			}
			
		} catch (Exception e) {
			
			ExceptionHandlerServer.handle(e);
			
			return result;
			
		} finally {
			
			DbUtils.close(rs, stmt);
			
		}
		
		return result;
		
	}

	/**
	 * Replacement version, with price type 3. The override subquery matches on product and size
	 * definition, and on the customer ID bound as the fifth parameter.
	 */
	@Override
	public List<String> getContractProductReplacementPriceLists(long contractID, long customerID,
			long contractProductID) throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		List<String> result = new ArrayList<String>();
		
		try {
			
			String sqlStatement = " select (select GPL.CODE\r\n" + 
					"          from GENERALPRICELIST         GPL,\r\n" + 
					"               GENERALREPLACEMENTPRICE  GRP,\r\n" + 
					"               CONTRACTPRICELIST        CPL\r\n" + 
					"         where CPL.GENERALPRICELIST_ID = GPL.GENERALPRICELIST_ID\r\n" + 
					"           and GPL.GENERALPRICELIST_ID = GRP.GENERALPRICELIST_ID\r\n" + 
					"           and CPL.PRICETYPE = ?\r\n" + 
					"           and CPL.CONTRACT_ID = ?\r\n" + 
					"           and GRP.PRODUCT_ID = CP.PRODUCT_ID\r\n" + 
					"           and GRP.SIZEDEFINITION_ID = CP.SIZEDEFINITION_ID\r\n" + 
					"           and ROWNUM < 2) CONTRACTPRICELIST,\r\n" + 
					"       (select PRLPC.PRICELISTPERCUSTOMER_ID\r\n" + 
					"          from CONTRACTPRICELIST       CPL,\r\n" + 
					"               GENERALPRICELIST        GPL,\r\n" + 
					"               GENERALREPLACEMENTPRICE GRP,\r\n" + 
					"               PRICELISTPERCUSTOMER PRLPC\r\n" + 
					"         where CPL.GENERALPRICELIST_ID = GPL.GENERALPRICELIST_ID\r\n" + 
					"           and GPL.GENERALPRICELIST_ID = GRP.GENERALPRICELIST_ID\r\n" + 
					"           and PRLPC.GENERALPRICELIST_ID = GPL.GENERALPRICELIST_ID\r\n" + 
					"           and PRLPC.CUSTOMER_ID = PLPC.CUSTOMER_ID\r\n" + 
					"           and CPL.PRICETYPE = ?\r\n" + 
					"           and CPL.CONTRACT_ID = ?\r\n" + 
					"           and GRP.PRODUCT_ID = CP.PRODUCT_ID\r\n" + 
					"           and GRP.SIZEDEFINITION_ID = CP.SIZEDEFINITION_ID\r\n" + 
					"           and ROWNUM < 2) PRICELISTPERCUSTOMER,\r\n" + 
					"       (select 1\r\n" + 
					"          from CUSTOMERREPLACEMENTPRICE CRP\r\n" + 
					"         where CRP.PRODUCT_ID = PLPC.PRODUCT_ID\r\n" + 
					"					  and CRP.SIZEDEFINITION_ID = PLPC.SIZEDEFINITION_ID\r\n" + 
					"           and CRP.CUSTOMER_ID = ?\r\n" + 		// for which the product list per customer is in question if it has an override
					"           and ROWNUM < 2) CUSTOMERPRICELIST\r\n" + 
					"  from CONTRACTPRODUCTPLPC    CPPLPC,\r\n" + 
					"       CONTRACTPRODUCT        CP,\r\n" + 
					"       PRODUCTLISTPERCUSTOMER PLPC\r\n" + 
					" where CP.CONTRACTPRODUCT_ID = CPPLPC.CONTRACTPRODUCT_ID\r\n" + 
					"   and CPPLPC.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID\r\n" + 
					"   and CP.CONTRACT_ID = ?\r\n" + 
					"   and PLPC.CUSTOMER_ID = ?\r\n" + 
					"   and CP.CONTRACTPRODUCT_ID = ?\r\n"; 
			
			stmt = con.prepareStatement(sqlStatement);
			
			int index = 1;
			
			stmt.setInt(index++, 3);
			stmt.setLong(index++, contractID);
			
			stmt.setInt(index++, 3);
			stmt.setLong(index++, contractID);
			
			// The customer ID for the override subquery sits between the two subquery pairs and
			// the outer filters, following the placeholder order in the statement.
			stmt.setLong(index++, customerID);
			stmt.setLong(index++, contractID);
			stmt.setLong(index++, customerID);
			stmt.setLong(index++, contractProductID);
			
			rs = stmt.executeQuery();
			
			if (rs.next()) {
				processContractProductPriceLists(rs, result);
			}
			
		} catch (Exception e) {
			
			ExceptionHandlerServer.handle(e);
			
			return result;
			
		} finally {
			
			DbUtils.close(rs, stmt);
			
		}
		
		return result;
		
	}

	/**
	 * Sales version, with price type 4, built like the replacement version on the sales tables.
	 */
	@Override
	public List<String> getContractProductSalesPriceLists(long contractID, long customerID, long contractProductID)
			throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		List<String> result = new ArrayList<String>();
		
		try {
			
			String sqlStatement = " select (select GPL.CODE\r\n" + 
					"          from GENERALPRICELIST   GPL,\r\n" + 
					"               GENERALSALESPRICE  GSP,\r\n" + 
					"               CONTRACTPRICELIST  CPL\r\n" + 
					"         where CPL.GENERALPRICELIST_ID = GPL.GENERALPRICELIST_ID\r\n" + 
					"           and GPL.GENERALPRICELIST_ID = GSP.GENERALPRICELIST_ID\r\n" + 
					"           and CPL.PRICETYPE = ?\r\n" + 
					"           and CPL.CONTRACT_ID = ?\r\n" + 
					"           and GSP.PRODUCT_ID = CP.PRODUCT_ID\r\n" + 
					"           and GSP.SIZEDEFINITION_ID = CP.SIZEDEFINITION_ID\r\n" + 
					"           and ROWNUM < 2) CONTRACTPRICELIST,\r\n" + 
					"       (select PRLPC.PRICELISTPERCUSTOMER_ID\r\n" + 
					"          from CONTRACTPRICELIST    CPL,\r\n" + 
					"               GENERALPRICELIST     GPL,\r\n" + 
					"               GENERALSALESPRICE    GSP,\r\n" + 
					"               PRICELISTPERCUSTOMER PRLPC\r\n" + 
					"         where CPL.GENERALPRICELIST_ID = GPL.GENERALPRICELIST_ID\r\n" + 
					"           and GPL.GENERALPRICELIST_ID = GSP.GENERALPRICELIST_ID\r\n" + 
					"           and PRLPC.GENERALPRICELIST_ID = GPL.GENERALPRICELIST_ID\r\n" + 
					"           and PRLPC.CUSTOMER_ID = PLPC.CUSTOMER_ID\r\n" + 
					"           and CPL.PRICETYPE = ?\r\n" + 
					"           and CPL.CONTRACT_ID = ?\r\n" + 
					"           and GSP.PRODUCT_ID = CP.PRODUCT_ID\r\n" + 
					"           and GSP.SIZEDEFINITION_ID = CP.SIZEDEFINITION_ID\r\n" + 
					"           and ROWNUM < 2) PRICELISTPERCUSTOMER,\r\n" + 
					"       (select 1\r\n" + 
					"          from CUSTOMERSALESPRICE CSP\r\n" + 
					"         where CSP.PRODUCT_ID = PLPC.PRODUCT_ID\r\n" + 
					"					  and CSP.SIZEDEFINITION_ID = PLPC.SIZEDEFINITION_ID\r\n" + 
					"           and CSP.CUSTOMER_ID = ?\r\n" + 					// for which the product list per customer is in question if it has an override
					"           and ROWNUM < 2) CUSTOMERPRICELIST\r\n" + 
					"  from CONTRACTPRODUCTPLPC    CPPLPC,\r\n" + 
					"       CONTRACTPRODUCT        CP,\r\n" + 
					"       PRODUCTLISTPERCUSTOMER PLPC\r\n" + 
					" where CP.CONTRACTPRODUCT_ID = CPPLPC.CONTRACTPRODUCT_ID\r\n" + 
					"   and CPPLPC.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID\r\n" + 
					"   and CP.CONTRACT_ID = ?\r\n" + 
					"   and PLPC.CUSTOMER_ID = ?\r\n" + 
					"   and CP.CONTRACTPRODUCT_ID = ?\r\n"; 
			
			stmt = con.prepareStatement(sqlStatement);
			
			int index = 1;
			
			stmt.setInt(index++, 4);
			stmt.setLong(index++, contractID);
			
			stmt.setInt(index++, 4);
			stmt.setLong(index++, contractID);
			
			stmt.setLong(index++, customerID);
			stmt.setLong(index++, contractID);
			stmt.setLong(index++, customerID);
			stmt.setLong(index++, contractProductID);
			
			rs = stmt.executeQuery();
			
			if (rs.next()) {
				processContractProductPriceLists(rs, result);
			}
			
		} catch (Exception e) {
			
			ExceptionHandlerServer.handle(e);
			
			return result;
			
		} finally {
			
			DbUtils.close(rs, stmt);
			
		}
		
		return result;
		
	}

	/**
	 * Turns the current row's three columns into the two result strings. A NULL in column 1 gives
	 * an empty code, and a NULL in column 2 becomes -1, meaning no price list per customer. When
	 * no override exists, the second string repeats the code if the code is non-empty and a price
	 * list per customer exists, and is empty otherwise. An override gives the localized
	 * msgCustomerSpecific text. Example: a code, price list per customer 12 and no override give
	 * the code twice.
	 */
	private void processContractProductPriceLists(ResultSet rs, List<String> result) throws SQLException {
		
		int index = 1;
		
		String contractPriceListCode = rs.getString(index++);
		if(rs.wasNull()) {
			contractPriceListCode = "";
		}
		
		long priceListPerCustomerID = rs.getLong(index++);
		if (rs.wasNull()) {
			priceListPerCustomerID = -1;
		} 
		
		String customerSpecificPriceListCode = rs.getString(index++);
		if (rs.wasNull()) {
			// priceListPerCustomerID > -1 is the test for a present price list per customer,
			// relying on the -1 set above.
			customerSpecificPriceListCode = contractPriceListCode != null && !contractPriceListCode.isEmpty() && priceListPerCustomerID > -1 ? contractPriceListCode : "";
		} else {
			customerSpecificPriceListCode = getResourceBundle().getString("msgCustomerSpecific");
		}
		
		result.add(contractPriceListCode);
		result.add(customerSpecificPriceListCode);
		
	}
	
	/**
	 * Contract-product version of hasCustomerPriceForRent. It applies the same rule limited to one
	 * contract product, returning true when no customer rent price exists for it, and also true
	 * after a failure.
	 */
	@Override
	public boolean hasCustomerPriceForRentForContractProduct(long contractID, long customerID, long contractProductID) throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		String sqlStatement = " select 1 \r\n" + 
								"from CUSTOMERRENTPRICE      CRP, \r\n" + 
								"    GENERALRENTPRICE       GR, \r\n" + 
								"    CONTRACTPRICELIST      CPL, \r\n" + 
								"    PRODUCTLISTPERCUSTOMER PLPC, \r\n" + 
								"    CONTRACTPRODUCTPLPC    CPLPC, \r\n" + 
								"    CONTRACTPRODUCT        CP \r\n" + 
								"where GR.GENERALPRICELIST_ID = CPL.GENERALPRICELIST_ID \r\n" + 
								"and CPL.CONTRACT_ID = ? \r\n" + 
								"and CPL.PRICETYPE = ? \r\n" + 
								"and CRP.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID \r\n" + 
								"and PLPC.CUSTOMER_ID = ? \r\n" + 
								"and PLPC.PRODUCT_ID = GR.PRODUCT_ID \r\n" + 
								"and PLPC.SIZEDEFINITION_ID = GR.SIZEDEFINITION_ID \r\n" + 
								"and PLPC.FINISHINGMETHOD_ID = GR.FINISHINGMETHOD_ID \r\n" + 
								"and PLPC.PRODUCTLISTPERCUSTOMER_ID = CPLPC.PRODUCTLISTPERCUSTOMER_ID \r\n" + 
								"and CPLPC.CONTRACTPRODUCT_ID = CP.CONTRACTPRODUCT_ID \r\n" + 
								"and CP.CONTRACTPRODUCT_ID = ? \r\n" + 
								"and CP.CONTRACT_ID = CPL.CONTRACT_ID \r\n" + 
								"and ROWNUM < 2";
		try {
			
			stmt = con.prepareStatement(sqlStatement);
			
			int idx = 1;
			
			stmt.setLong(idx++, contractID);
			stmt.setInt(idx++, 2);
			stmt.setLong(idx++, customerID);
			stmt.setLong(idx++, contractProductID);
			
			rs = stmt.executeQuery();
			
			if (!rs.next()) {
				return true;
			}
			
		} catch (Exception e) {
			
			ExceptionHandlerServer.handle(e);
			
			return true;
			
		} finally {
			
			DbUtils.close(rs, stmt);
			
		}
		
		return false;
		
	}

	/**
	 * Contract-product version of hasCustomerPriceForWash, with price type 1.
	 */
	@Override
	public boolean hasCustomerPriceForWashForContractProduct(long contractID, long customerID, long contractProductID) throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		String sqlStatement = " select 1 \r\n" + 
								"from CUSTOMERWASHPRICE      CWP, \r\n" + 
								"    GENERALWASHPRICE       GWP, \r\n" + 
								"    CONTRACTPRICELIST      CPL, \r\n" + 
								"   PRODUCTLISTPERCUSTOMER PLPC, \r\n" + 
								"   CONTRACTPRODUCTPLPC    CPLPC, \r\n" + 
								"    CONTRACTPRODUCT        CP \r\n" + 
								"where GWP.GENERALPRICELIST_ID = CPL.GENERALPRICELIST_ID \r\n" + 
								"and CPL.CONTRACT_ID = ? \r\n" + 
								"and CPL.PRICETYPE = ? \r\n" + 
								"and CWP.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID \r\n" + 
								"and PLPC.CUSTOMER_ID = ? \r\n" + 
								"and PLPC.PRODUCT_ID = GWP.PRODUCT_ID \r\n" + 
								"and PLPC.SIZEDEFINITION_ID = GWP.SIZEDEFINITION_ID \r\n" + 
								"and PLPC.FINISHINGMETHOD_ID = GWP.FINISHINGMETHOD_ID \r\n" + 
								"and PLPC.PRODUCTLISTPERCUSTOMER_ID = CPLPC.PRODUCTLISTPERCUSTOMER_ID \r\n" + 
								"and CPLPC.CONTRACTPRODUCT_ID = CP.CONTRACTPRODUCT_ID \r\n" + 
								"and CP.CONTRACTPRODUCT_ID = ? \r\n" + 
								"and CP.CONTRACT_ID = CPL.CONTRACT_ID \r\n" + 
								"and ROWNUM < 2";
		try {
			
			stmt = con.prepareStatement(sqlStatement);
			
			int idx = 1;
			
			stmt.setLong(idx++, contractID);
			stmt.setInt(idx++, 1);
			stmt.setLong(idx++, customerID);
			stmt.setLong(idx++, contractProductID);
			
			rs = stmt.executeQuery();
			
			if (!rs.next()) {
				return true;
			}
			
		} catch (Exception e) {
			
			ExceptionHandlerServer.handle(e);
			
			return true;
			
		} finally {
			
			DbUtils.close(rs, stmt);
			
		}
		
		return false;
		
	}

	/**
	 * Contract-product version of hasCustomerPriceForSales, with price type 4.
	 */
	@Override
	public boolean hasCustomerPriceForSalesForContractProduct(long contractID, long customerID, long contractProductID) throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		String sqlStatement = " select 1 \r\n" + 
								"from CUSTOMERSALESPRICE     CSP,   GENERALSALESPRICE      GSP,   CONTRACTPRICELIST      CPL,   PRODUCTLISTPERCUSTOMER PLPC,   CONTRACTPRODUCTPLPC    CPLPC,   CONTRACTPRODUCT        CP where GSP.GENERALPRICELIST_ID = CPL.GENERALPRICELIST_ID " +
								"and CPL.CONTRACT_ID = ? " +
								"and CPL.PRICETYPE = ? " +
								"and CSP.PRODUCT_ID = PLPC.PRODUCT_ID " +
								"and CSP.SIZEDEFINITION_ID = PLPC.SIZEDEFINITION_ID" +
								" and CSP.CUSTOMER_ID = PLPC.CUSTOMER_ID " +
								"and PLPC.CUSTOMER_ID = ? " +
								"and PLPC.PRODUCT_ID = GSP.PRODUCT_ID " +
								"and PLPC.SIZEDEFINITION_ID = GSP.SIZEDEFINITION_ID " +
								"and PLPC.PRODUCTLISTPERCUSTOMER_ID = CPLPC.PRODUCTLISTPERCUSTOMER_ID " +
								"and CPLPC.CONTRACTPRODUCT_ID = CP.CONTRACTPRODUCT_ID " +
								"and CP.CONTRACTPRODUCT_ID = ? " +
								"and CP.CONTRACT_ID = CPL.CONTRACT_ID " +
								"and ROWNUM < 2";
		try {
			
			stmt = con.prepareStatement(sqlStatement);
			
			int idx = 1;
			
			stmt.setLong(idx++, contractID);
			stmt.setInt(idx++, 4);
			stmt.setLong(idx++, customerID);
			stmt.setLong(idx++, contractProductID);
			
			rs = stmt.executeQuery();
			
			if (!rs.next()) {
				return true;
			}
			
		} catch (Exception e) {
			
			ExceptionHandlerServer.handle(e);
			
			return true;
			
		} finally {
			
			DbUtils.close(rs, stmt);
			
		}
		
		return false;
	}

	/**
	 * Contract-product version of hasCustomerPriceForReplacement, with price type 3.
	 */
	@Override
	public boolean hasCustomerPriceForReplacementForContractProduct(long contractID, long customerID, long contractProductID) throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		String sqlStatement = " select 1 \r\n" + 
								"from CUSTOMERREPLACEMENTPRICE CRP,     GENERALREPLACEMENTPRICE  GRP,     CONTRACTPRICELIST        CPL,    PRODUCTLISTPERCUSTOMER   PLPC,    CONTRACTPRODUCTPLPC      CPLPC,     CONTRACTPRODUCT          CP where GRP.GENERALPRICELIST_ID = CPL.GENERALPRICELIST_ID " +
								" and CPL.CONTRACT_ID = ? " +
								" and CPL.PRICETYPE = ? " +
								" and PLPC.PRODUCT_ID = CRP.PRODUCT_ID " +
								" and PLPC.SIZEDEFINITION_ID = CRP.SIZEDEFINITION_ID " +
								" and PLPC.CUSTOMER_ID = CRP.CUSTOMER_ID " +
								" and PLPC.CUSTOMER_ID = ? " +
								" and PLPC.PRODUCT_ID = GRP.PRODUCT_ID " +
								" and PLPC.SIZEDEFINITION_ID = GRP.SIZEDEFINITION_ID" +
								" and PLPC.PRODUCTLISTPERCUSTOMER_ID = CPLPC.PRODUCTLISTPERCUSTOMER_ID " +
								" and CPLPC.CONTRACTPRODUCT_ID = CP.CONTRACTPRODUCT_ID " +
								" and CP.CONTRACTPRODUCT_ID = ? " +
								" and CP.CONTRACT_ID = CPL.CONTRACT_ID " +
								" and ROWNUM < 2";
		try {
			
			stmt = con.prepareStatement(sqlStatement);
			
			int idx = 1;
			
			stmt.setLong(idx++, contractID);
			stmt.setInt(idx++, 3);
			stmt.setLong(idx++, customerID);
			stmt.setLong(idx++, contractProductID);
			
			rs = stmt.executeQuery();
			
			if (!rs.next()) {
				return true;
			}
			
		} catch (Exception e) {
			
			ExceptionHandlerServer.handle(e);
			
			return true;
			
		} finally {
			
			DbUtils.close(rs, stmt);
			
		}
		
		return false;
		
	}

	/**
	 * Returns true when every contract price list of the given types whose general prices contain
	 * the product and size has a price list per customer for the customer. A CASE with one WHEN
	 * per type yields 1 only when the list's general prices contain the product: wash for 1, rent
	 * for 2, replacement for 3, sales for 4. The query then looks for such a list with no price
	 * list per customer row. No row gives true; a failure gives false.
	 */
	@Override
	public boolean hasCustomerAllPriceListsFromContractForProduct(List<Integer> priceTypeList, long contractID,
			long customerID, long productID, long sizeDefinitionID) throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
				
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			
			argumentsListForPriceType(priceTypeList);
			
			String sqlStatement = "" +
					"select 1 " +
					"from CONTRACTPRICELIST CPL\r\n" + 
					"	where not exists (select 1 " +
					"		from PRICELISTPERCUSTOMER PL\r\n" + 
					" 	where PL.GENERALPRICELIST_ID = CPL.GENERALPRICELIST_ID \r\n" + 
					" 	and PL.CUSTOMER_ID = ?)" +
					" 	and CPL.CONTRACT_ID = ? \r\n" + 
					" 	and (case ";
			
			// Each type adds a WHEN with three placeholders, bound below as type, product and size
			// in the same list order. Example: types [1, 2] bind customer, contract, 1, product,
			// size, 2, product, size.
			for (Integer priceType : priceTypeList) {
				
				if (priceType == 2) {
					
					sqlStatement += "when CPL.PRICETYPE = ? then "
							+ " NVL((select 1 " 
							+ "      from GENERALRENTPRICE GR"
							+ "      where GR.GENERALPRICELIST_ID = CPL.GENERALPRICELIST_ID" 
							+ "        and GR.PRODUCT_ID = ?" 
							+ "        and GR.SIZEDEFINITION_ID = ?" 
							+ "        and ROWNUM < 2)," 
							+ " 0) ";
				
				} else if (priceType == 1) {
					
					sqlStatement += "when CPL.PRICETYPE = ? then "
							+ " NVL((select 1 " 
							+ "      from GENERALWASHPRICE GW"
							+ "      where GW.GENERALPRICELIST_ID = CPL.GENERALPRICELIST_ID" 
							+ "        and GW.PRODUCT_ID = ?" 
							+ "        and GW.SIZEDEFINITION_ID = ?" 
							+ "        and ROWNUM < 2)," 
							+ " 0) ";
					
				} else if (priceType == 4) {
					
					sqlStatement += "when CPL.PRICETYPE = ? then "
							+ " NVL((select 1 " 
							+ "      from GENERALSALESPRICE GS"
							+ "      where GS.GENERALPRICELIST_ID = CPL.GENERALPRICELIST_ID" 
							+ "        and GS.PRODUCT_ID = ?" 
							+ "        and GS.SIZEDEFINITION_ID = ?" 
							+ "        and ROWNUM < 2)," 
							+ " 0) ";
					
				} else if (priceType == 3) {
					
					sqlStatement += "when CPL.PRICETYPE = ? then "
							+ " NVL((select 1 " 
							+ "      from GENERALREPLACEMENTPRICE GREP"
							+ "      where GREP.GENERALPRICELIST_ID = CPL.GENERALPRICELIST_ID" 
							+ "        and GREP.PRODUCT_ID = ?" 
							+ "        and GREP.SIZEDEFINITION_ID = ?" 
							+ "        and ROWNUM < 2)," 
							+ " 0) ";
					
				}
			}
			
			// only contract price lists that contain the product are taken into account
			sqlStatement += " else 0 end) = 1";
			
			stmt = con.prepareStatement(sqlStatement);
			
			int index = 1;
			stmt.setLong(index++, customerID);
			stmt.setLong(index++, contractID);
			
			for (Integer priceType : priceTypeList) {
				stmt.setInt(index++, priceType);
				stmt.setLong(index++, productID);
				stmt.setLong(index++, sizeDefinitionID);
			}
			
			rs = stmt.executeQuery();
			
			// No row means no list containing the product lacks a customer price list, so the
			// result is true; one found row gives false.
			return !rs.next();
			
		} catch (Exception e) {
			
			ExceptionHandlerServer.handle(e);
			
			return false;
		} finally {
			
			DbUtils.close(rs, stmt);
			
		}
		
	}

	/**
	 * Maps each contract product that has protection entries to a map from price component to
	 * compliance, for the contract's type-9 general protection prices and the given price
	 * components. Rows are grouped per product and component, and the group takes the MIN of the
	 * CASE. A pair is therefore compliant only when every row is: the customer has a price list
	 * per customer on that general list and has no customer protection price for that product,
	 * size and component.
	 */
	@Override
	public Map<Long, Map<Integer, Boolean>> getProductBgProtectionPricingCompliancyStatus(long contractID,
			long customerID, List<Integer> priceComponents) throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		Map<Long, Map<Integer, Boolean>> result = new HashMap<>();
		
		try {
			
			// per contract product and price component of the given list, check the general bg protection prices
			// of the contract against the customer bg protection prices for the same size definition and price component
			
			String sqlStatement = " select CP.CONTRACTPRODUCT_ID,\r\n" + 
					"       GPL.PRICECOMPONENT,\r\n" + 
					"       min(case\r\n" + 
					"             when NVL(PRLPC.CUSTOMER_ID, 0) = 0 then\r\n" + 
					"              0\r\n" + 
					"             when exists (select 1\r\n" + 
					"                     from CUSTOMERBGPROTECTIONPRICE CSP\r\n" + 
					"                    where CSP.PRODUCT_ID = PLPC.PRODUCT_ID\r\n" + 
					"                      and CSP.SIZEDEFINITION_ID = PLPC.SIZEDEFINITION_ID\r\n" + 
					"                      and CSP.PRICECOMPONENT = GPL.PRICECOMPONENT\r\n" + 
					"                      and CSP.CUSTOMER_ID = ?) then\r\n" + 
					"              0\r\n" + 
					"             else\r\n" + 
					"              1\r\n" + 
					"           end) COMPLIANT\r\n" + 
					"  from CONTRACTPRODUCT             CP,\r\n" + 
					"       CONTRACTPRODUCTPLPC         CPPLPC,\r\n" + 
					"       PRODUCTLISTPERCUSTOMER      PLPC,\r\n" + 
					"       CONTRACTPRODUCTBGPROTECTION CPBP,\r\n" + 
					"       CONTRACTPRICELIST           CPL,\r\n" + 
					"       GENERALBGPROTECTIONPRICE    GPL\r\n" + 
					"  left join PRICELISTPERCUSTOMER PRLPC\r\n" + 
					"    on GPL.GENERALPRICELIST_ID = PRLPC.GENERALPRICELIST_ID\r\n" + 
					"   and PRLPC.CUSTOMER_ID = ?\r\n" + 
					" where CP.CONTRACTPRODUCT_ID = CPPLPC.CONTRACTPRODUCT_ID\r\n" + 
					"   and CPPLPC.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID\r\n" + 
					"   and CPPLPC.CONTRACTPRODUCT_ID = CPBP.CONTRACTPRODUCT_ID\r\n" + 
					"   and CPL.GENERALPRICELIST_ID = GPL.GENERALPRICELIST_ID\r\n" + 
					"   and CPL.PRICETYPE = ?\r\n" + 
					"   and CPL.CONTRACT_ID = ?\r\n" + 
					"   and CP.CONTRACT_ID = ?\r\n" + 
					"   and PLPC.CUSTOMER_ID = ?\r\n" + 
					"   and " + ABSUtil.prepareConditionsForOptimizedSqlIn("GPL.PRICECOMPONENT", priceComponents.stream().collect(Collectors.toCollection(ArrayList::new))) + " group by CP.CONTRACTPRODUCT_ID, GPL.PRICECOMPONENT\r\n"; 
			
			stmt = con.prepareStatement(sqlStatement);
			
			int index = 1;
			
			// Binds in order: customer for the override subquery, customer for the join, type 9,
			// contract for CPL, contract for CP, customer for PLPC.
			stmt.setLong(index++, customerID);
			stmt.setLong(index++, customerID);
			stmt.setInt(index++, 9);
			stmt.setLong(index++, contractID);
			stmt.setLong(index++, contractID);
			stmt.setLong(index++, customerID);
			
			rs = stmt.executeQuery();
			
			while (rs.next()) {
				
				index = 1;
				
				long contractProductID = rs.getLong(index++);

				Map<Integer, Boolean> priceComponentCompliancy = null; 
				
				// The inner map is created on a product's first row and reused for its later
				// components; putting it back again stores the same map.
				if (result.containsKey(contractProductID)) {
					priceComponentCompliancy = result.get(contractProductID);
				} else {
					priceComponentCompliancy = new HashMap<>();
				}
				
				int priceComponent = rs.getInt(index++);
				// Grouping makes each product and component pair appear once, so no later row
				// overwrites a component's value.
				boolean isCompliant= rs.getInt(index++) == 1;
				
				priceComponentCompliancy.put(priceComponent, isCompliant);
				
				result.put(contractProductID, priceComponentCompliancy);
			}
			
		} catch (Exception e) {
			
			ExceptionHandlerServer.handle(e);
			
			return result;
			
		} finally {
			
			DbUtils.close(rs, stmt);
			
		}
		
		return result;
	}

}
