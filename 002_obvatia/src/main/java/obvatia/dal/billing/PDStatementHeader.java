/*
 * Reads statements, which are invoice header rows with document type 2, for billing. It finds the
 * statements that list a set of open AR charges, lists statement numbers for a reprint run,
 * resolves a customer's single route, and builds each customer's latest processed statement with
 * its lines. Each method takes the shared connection from Transaction, runs its prepared query
 * (two in getStatementsForOpenCharges), closes the statement and result set in finally, and hands
 * any exception to ExceptionHandlerServer. If that handler returns, the method returns whatever it
 * had built so far, which may be null for the two ArrayList methods.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.dto.ra.StatementDTO;
import obvatia.dto.ra.StatementLineDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public final class PDStatementHeader extends PDGenericInvoiceHeader implements IPDStatement{
	
	/**
	 * Bound to the CASE in getStatemens: statement lines whose DEBITCREDIT equals this value get
	 * their amount negated.
	 */
	public static final String CREDIT = "C";
	/**
	 * These three values are bound together as status type, status code and DOCUMENTTYPE at each
	 * of the three query levels in getStatemens.
	 */
	public static final String STATEMENT_STATUS = "ST";
	public static final String STATUS_PROCESSED = "2";
	public static final String STATEMENT_TYPE_DOCUMENT = "2";

	public PDStatementHeader(){
		// The 2 matches the document type that the reprint query filters on.
		super("SEQ_STATEMENT_",	2);
	}

	/** Statements are INVOICEHEADER rows too: the generic operations on an InvoiceHeader use the invoice delegate. */
	@Override
	protected boolean isGenericDelegate() {
		return false;
	}

	/**
	 * Returns loaded InvoiceHeader objects for the distinct statements whose debit lines match the
	 * given AR transactions, ordered by statement number descending. The caller's openCharges list
	 * is changed in place when pay-by charges are added.
	 */
	@Override
	public ArrayList getStatementsForOpenCharges(ArrayList openCharges, long billToCustomerLink_ID)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		try {
			String setIDOpenCharges = "";
			// check if payby customer on customerbillinginfo is different than
			// null or none
			// so we have to get on set all the invoiceODs to the payby
			// bilingtocustomers of that invoice= this is case of the statement generation
			// just for a list of open charges

			if (billToCustomerLink_ID > 0) {
				// The customer's billing info is loaded only for a positive ID, so an ID of 0 or
				// less skips the pay-by step.
				CustomerBillingInfo cbi = new CustomerBillingInfo(billToCustomerLink_ID);
				// we check if we have payby customer set in customerbillinginfo
				genericLoadInfo(cbi);
				// A non-zero pay-by type means other invoices are paid by this customer, so their
				// open charges must also be matched.
				if (cbi.getPayByCustomerType() != 0) {
					// we have to add this list before the open charges list on the query to have all
					// the open charges for this payby as well
					ArrayList<Long> arTransactionIDs = new ArrayList<Long>();
					// Selects open debit transactions on invoices whose pay-by customer is this
					// customer. It keeps only top-level rows, where the parent ID is null, 0 or
					// the row itself, so child rows are not counted twice.
					String sqlStatement = "    SELECT A.ARTRANSACTION_ID\n"
							+ "          FROM ARTRANSACTION A,\n"
							+ "          INVOICEHEADEREXTRAINFO  IHEXTR\n"
							+ "         WHERE IHEXTR.PAYBYCUSTOMER_LINK_ID = ? \n"
							+ "           AND A.ISOPEN_YN = 'Y' \n"
							+ "           AND IHEXTR.INVOICEHEADER_ID = A.INVOICEHEADER_ID\n"
							+ "           AND (nvl(A.PARENTARTRANSACTION_ID, 0) = 0 OR\n"
							+ "               A.PARENTARTRANSACTION_ID = A.ARTRANSACTION_ID)\n" + "           AND A.DEBITCREDIT = 'D'";
					stmt = con.prepareStatement(sqlStatement);
					stmt.setLong(1,	billToCustomerLink_ID);
					rs = stmt.executeQuery();
					arTransactionIDs = new ArrayList(rs.getFetchSize());
					long id = -1;
					while (rs.next()) {
						id = rs.getLong(1);
						arTransactionIDs.add(new Long(id));
					}
					// list is updated with all the open charges of the payby of this document
					openCharges.addAll(arTransactionIDs);
				}
			}

			// closing the resources
			DbUtils.close(stmt);
			// The binding loop below sets one long per open charge, starting at index 1, so this
			// condition must hold exactly openCharges.size() placeholders in list order.
			String whereCondition = ABSUtil.prepareConditionsForSqlInSplitted("A.ARTRANSACTION_ID", openCharges.size());
			// A statement line matches a transaction on date, on transaction type, and on
			// reference equal to the invoice number as text. The text conversion differs between
			// Oracle and the other server type.
			String sqlStatement = "select distinct i.invoiceheader_id, i.invoicenumber from invoiceheader i, "
					+ "statementline sl where sl.invoiceheader_id = i.invoiceheader_id and sl.statementline_id in( "
					+ "SELECT /*+ index(S XSPEEDSTATEMENTLINE)*/ S.STATEMENTLINE_ID "
					+ "FROM STATEMENTLINE  S, ARTRANSACTION A "
					+ "WHERE S.DEBITCREDIT = 'D' AND S.TRANSACTIONDATE = A.ARTRANSACTIONDATE AND "
					+ (isOracleServer() ? "S.TRANSACTIONREFERENCE = to_char(A.INVOICENUMBER) AND "
							: "S.TRANSACTIONREFERENCE = cast(A.INVOICENUMBER as varchar) AND ")
					+ "S.TRANSACTIONTYPE_ID = A.ARTRANSACTIONTYPE_ID AND ( " + whereCondition + " ) ) "
					+ "order by i.invoicenumber desc";

			stmt = con.prepareStatement(sqlStatement, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			// put values in prepared statement
			int index = 1;
			if (openCharges != null && openCharges.size() > 0) {
				Iterator iterator = openCharges.iterator();
				while (iterator.hasNext()) {
					stmt.setLong(index++, (Long) iterator.next());
				}
			}

			rs = stmt.executeQuery();
			al = new ArrayList(rs.getFetchSize());
			long id = -1;
			InvoiceHeader statement = null;
			while (rs.next()) {
				id = rs.getLong(1);
				statement = new InvoiceHeader(id);
				// loadInfo fills each header by its ID, so every statement costs one more load
				// after the query.
				loadInfo(statement);
				al.add(statement);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/**
	 * Returns the invoice numbers, as Long, of type-2 documents dated on the given date for
	 * bill-to customers with numbers from minCustNo to maxCustNo inclusive. The business unit,
	 * frequency, chain code range and layout filters are optional.
	 */
	@Override
	public ArrayList getStatementsForReprint(Date date, long minCustNo, long maxCustNo, int sortOn,
			long frequencyID, String minChainCode, String maxChainCode, long layoutID, long defaultBUId)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al = null;
		try {
			// Each optional clause adds its placeholders in a fixed order: business unit,
			// frequency, the two chain codes, then layout. The binding below must follow the same
			// order.
			String sqlStatement = "select i.invoicenumber from invoiceheader i, customer c "
					+ (minChainCode != null ? ", chain ch " : "")
					+ (layoutID != -1 ? " , customerbillinginfo b " : " ")
					+ "where i.documenttype = 2"
					+ " and i.invoicedate = ? and "
					+ "c.customer_id = i.billtocustomer_link_id and c.customernumber <= ? and c.customernumber >= ? "
					+ (defaultBUId == -1 ? "" : " and c.defaultbusinessunit_id = ? ")
					+ (frequencyID > -1 ? " and i.INVOICEFREQUENCY_ID = ? " : " ")
					+ ((minChainCode != null) ? " and c.chain_id = ch.chain_id  and ch.code >= ? and ch.code <= ? " : "")
					+ (layoutID != -1 ? "  and c.customer_id = b.customer_id\n   and b.statementlayout_id = ? "
							: " ");

			// A sortOn of 1 sorts by bill-to number and 2 by bill-to name; any other value falls
			// back to zip code.
			if (sortOn == 1)
				sqlStatement += " order by i.billtocustomernumber ";
			else if (sortOn == 2)
				sqlStatement += " order by i.billtocustomername ";
			else
				sqlStatement += " order by i.zipcode ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setDate(1, date);
			stmt.setLong(2, maxCustNo);
			stmt.setLong(3, minCustNo);
			// Optional parameters start after date, max and min. For example, with defaultBUId -1,
			// frequencyID 5, no chain codes and layoutID -1, the frequency goes to index 4 and
			// nothing follows.
			int idx = 4;
			if (defaultBUId != -1)
				stmt.setLong(idx++, defaultBUId);
			if (frequencyID > -1)
				stmt.setLong(idx++, frequencyID);
			// A non-null minChainCode adds both bounds, so maxChainCode is bound here as well.
			if (minChainCode != null) {
				stmt.setString(idx++, minChainCode);
				stmt.setString(idx++, maxChainCode);
			}
			if (layoutID > -1)
				stmt.setLong(idx++, layoutID);
			rs = stmt.executeQuery();
			al = new ArrayList(rs.getFetchSize());
			long id = -1;

			while (rs.next()) {
				id = rs.getLong(1);
				// The column read is the invoice number, not the header ID.
				al.add(new Long(id));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/**
	 * Returns the route number only when the customer's stops lead to exactly one distinct route.
	 * Both no route and several routes give 0.
	 */
	@Override
	public int getRouteNumberForCustomer(long customerID) throws ServerArchipelException {
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int routeNr = 0;
		try {
			con = Transaction.getConnection();
			String sqlStatement = "select distinct r.routenumber from routestop rs, route r where rs.route_id = r.route_id "
					+ "and rs.customer_id = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customerID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				routeNr = rs.getInt(1);
			}
			// A second row means several distinct route numbers, so 0 is returned. The finally
			// block still closes the resources.
			if (rs.next())
				return 0;
			// we have more than a route for this customer - no route found
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return routeNr;
	}

	/**
	 * For each bill-to customer in the list, returns the processed statement with the latest date,
	 * and the highest number on that date, together with all its lines.
	 */
	@Override
	public List<StatementDTO> getStatemens(List<Long> customerIDList) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		StatementDTO statementDTO = new StatementDTO();
		List<StatementDTO> statementDTOList = new ArrayList<StatementDTO>();
		List<StatementLineDTO> statementLineDTOList = new ArrayList<StatementLineDTO>();
		try {
			// Column order is fixed: 1 is the customer, 2 to 5 are header fields and 6 to 11 are
			// line fields. The loop below reads by these positions. A line's description is the
			// linked AR transaction's invoice number when it has an invoice, otherwise the
			// transaction type code. The customer condition binds no parameters, so the ten
			// setString calls fill every placeholder.
			String sqlStatement = "select IH.BILLTOCUSTOMER_LINK_ID,\r\n" + 
					"       IH.INVOICEHEADER_ID,\r\n" + 
					"       IH.INVOICENUMBER,\r\n" + 
					"       IH.INVOICEDATE,\r\n" + 
					"       IH.PREBILLAMOUNT,\r\n" + 
					"       SL.STATEMENTLINE_ID,\r\n" + 
					"       SL.INVOICEHEADER_ID as STATEMENT_ID,\r\n" + 
					"       SL.TRANSACTIONDATE,\r\n" + 
					"       SL.DEBITCREDIT,\r\n" + 
					"       case\r\n" + 
					"         when SL.DEBITCREDIT = ? then\r\n" + 
					"          SL.AMOUNT * -1\r\n" + 
					"         else\r\n" + 
					"          SL.AMOUNT\r\n" + 
					"       end as AMOUNT,\r\n" + 
					"       (select case\r\n" + 
					"                 when (AR.INVOICEHEADER_ID is not null) then\r\n" + 
					"                  TO_CHAR(AR.INVOICENUMBER)\r\n" + 
					"                 else\r\n" + 
					"                  ART.CODE\r\n" + 
					"               end\r\n" + 
					"          from ARTRANSACTION AR\r\n" + 
					"          left outer join ARTRANSACTIONTYPE ART\r\n" + 
					"            on ART.ARTRANSACTIONTYPE_ID = AR.ARTRANSACTIONTYPE_ID\r\n" + 
					"         where AR.ARTRANSACTION_ID = SL.ARTRANSACTION_ID) as STATEMENTLINEDESC\r\n" + 
					"  from INVOICEHEADER IH\r\n" + 
					"  join STATEMENTLINE SL\r\n" + 
					"    on IH.INVOICEHEADER_ID = SL.INVOICEHEADER_ID, STATUS S\r\n" + 
					" where S.STATUS_ID = IH.STATUS_ID\r\n" + 
					"   and S.STATUSTYPE = ?\r\n" + 
					"   and S.CODE = ?\r\n" + 
					"   and IH.DOCUMENTTYPE = ?\r\n" + 
					"   and " + ABSUtil.prepareConditionsForSqlInSplitted("IH.BILLTOCUSTOMER_LINK_ID", customerIDList, customerIDList.size()) + 
					"   and IH.INVOICENUMBER in\r\n" + 
					"       (select max(IH2.INVOICENUMBER)\r\n" + 
					"          from INVOICEHEADER IH2, STATUS S2\r\n" + 
					"         where S2.STATUS_ID = IH2.STATUS_ID\r\n" + 
					"           and S2.STATUSTYPE = ?\r\n" + 
					"           and S2.CODE = ?\r\n" + 
					"           and IH2.DOCUMENTTYPE = ?\r\n" + 
					"           and IH2.BILLTOCUSTOMER_LINK_ID = IH.BILLTOCUSTOMER_LINK_ID\r\n" + 
					"           and IH2.INVOICEDATE in\r\n" + 
					"               (select max(IH3.INVOICEDATE)\r\n" + 
					"                  from INVOICEHEADER IH3, STATUS S3\r\n" + 
					"                 where S3.STATUS_ID = IH3.STATUS_ID\r\n" + 
					"                   and S3.STATUSTYPE = ?\r\n" + 
					"                   and S3.CODE = ?\r\n" + 
					"                   and IH3.DOCUMENTTYPE = ?\r\n" + 
					"                   and IH3.BILLTOCUSTOMER_LINK_ID = IH.BILLTOCUSTOMER_LINK_ID))\r\n" +
					"\t\torder by IH.BILLTOCUSTOMER_LINK_ID asc";
			
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			// The first parameter is the credit flag in the CASE. It is followed by three triples
			// of status type, code and document type, for the outer query and then the two nested
			// subqueries.
			stmt.setString(index++, CREDIT);
			stmt.setString(index++, STATEMENT_STATUS);
			stmt.setString(index++, STATUS_PROCESSED);
			stmt.setString(index++, STATEMENT_TYPE_DOCUMENT);
			stmt.setString(index++, STATEMENT_STATUS);
			stmt.setString(index++, STATUS_PROCESSED);
			stmt.setString(index++, STATEMENT_TYPE_DOCUMENT);
			stmt.setString(index++, STATEMENT_STATUS);
			stmt.setString(index++, STATUS_PROCESSED);
			stmt.setString(index++, STATEMENT_TYPE_DOCUMENT);
			rs = stmt.executeQuery();
			// Rows arrive sorted by customer, so each customer's rows are contiguous and a change
			// of customer ID closes the current DTO. Without that ordering, one customer could
			// produce several DTOs.
			while (rs.next()) {
				index = 1;
				long currentCustomerID = rs.getLong(index++);
				// A DTO whose customer ID is still 0 is treated as not yet started, so the first
				// row fills its header from columns 2 to 5.
				if (statementDTO.getCustomerID() == 0) {
					statementDTO = new StatementDTO();

					statementDTO.setCustomerID(currentCustomerID);
					statementDTO.setInvoiceID(rs.getLong(index++));
					statementDTO.setStatementNumber(rs.getLong(index++));
					statementDTO.setStatementDate(ABSUtil.fromDateToLong(rs.getDate(index++)));
					statementDTO.setPrebilledAmount(rs.getDouble(index++));
				} else if (statementDTO.getCustomerID() > 0 && statementDTO.getCustomerID() != currentCustomerID){
					statementDTO.setStatementLineList(statementLineDTOList);
					statementDTOList.add(statementDTO);
					statementLineDTOList = new ArrayList<StatementLineDTO>();
					statementDTO = new StatementDTO();
					
					statementDTO.setCustomerID(currentCustomerID);
					statementDTO.setInvoiceID(rs.getLong(index++));
					statementDTO.setStatementNumber(rs.getLong(index++));
					statementDTO.setStatementDate(ABSUtil.fromDateToLong(rs.getDate(index++)));
					statementDTO.setPrebilledAmount(rs.getDouble(index++));
				} else {
					// For another row of the same customer, the header columns are skipped and
					// reading resumes at column 6, the statement line ID.
					index = 6;
				}
				
				StatementLineDTO statementLineDTO = new StatementLineDTO();
				statementLineDTO.setId(rs.getLong(index++));
				statementLineDTO.setStatementID(rs.getLong(index++));
				statementLineDTO.setTransactionDate(ABSUtil.fromDateToLong(rs.getDate(index++)));
				statementLineDTO.setDebitCredit(rs.getString(index++));
				statementLineDTO.setAmount(rs.getDouble(index++));
				statementLineDTO.setStatementLineDesc(rs.getString(index++));
				statementLineDTOList.add(statementLineDTO);
			}
			
			// After the loop the last customer's DTO has not been stored yet. With no rows the ID
			// is still 0 and an empty list is returned.
			if (statementDTO.getCustomerID() != 0) {
				statementDTO.setStatementLineList(statementLineDTOList);
				statementDTOList.add(statementDTO);
			}
			
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return statementDTOList;
	}
}
