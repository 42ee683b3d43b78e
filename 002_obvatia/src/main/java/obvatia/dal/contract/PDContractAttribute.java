/*
 * Maps contract attribute code rows onto ContractAttribute objects through the generic PDCodeTable
 * base. The base is given the table name and two extra columns, and this class supplies the row
 * factory and the column read and bind hooks. Two extra queries reuse the base's select text and
 * readRow. One keeps the attributes that a compliancy template's lines refer to. The other joins a
 * contract's compliancy group attributes and returns only their codes. Both queries order their
 * rows by group number, then sequence number.
 */
package obvatia.dal.contract;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.bl.contract.ContractAttribute;
import obvatia.dal.DbUtils;
import obvatia.dal.PDCodeTable;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/** The attributes of the compliancy groups (CONTRACTATTRIBUTE), found by their group and sequence number. */
@Repository
public class PDContractAttribute extends PDCodeTable<ContractAttribute> implements IPDContractAttribute {

	public PDContractAttribute() {
		// The extra columns follow the code column in the same order that readColumns and
		// bindColumns use.
		super("CONTRACTATTRIBUTE", "GROUPNUMBER", "SEQUENCENUMBER");
	}

	@Override
	protected ContractAttribute newRow(long id) {
		return new ContractAttribute(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, ContractAttribute attribute) throws SQLException {
		attribute.setCode(rs.getString(index++));
		attribute.setGroupNumber(rs.getInt(index++));
		attribute.setSequenceNumber(rs.getInt(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, ContractAttribute attribute) throws SQLException {
		stmt.setString(index++, attribute.getCode());
		stmt.setInt(index++, attribute.getGroupNumber());
		stmt.setInt(index++, attribute.getSequenceNumber());
		return index;
	}

	/** The contract attributes that the template's lines give a rule, by group and sequence number. */
	@Override
	public ArrayList getContractAttrCollection(long compliancyTemplateID) throws ServerArchipelException {
		ArrayList<ContractAttribute> attributes = new ArrayList<ContractAttribute>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Because of the IN subquery, an attribute referenced by several lines of the template
			// still appears only once.
			stmt = Transaction.getConnection().prepareStatement(select + " WHERE CONTRACTATTRIBUTE_ID IN (SELECT CONTRACTATTRIBUTE_ID FROM COMPLIANCYTEMPLATELINE"
					+ " WHERE COMPLIANCYTEMPLATE_ID = ?) ORDER BY GROUPNUMBER, SEQUENCENUMBER");
			stmt.setLong(1, compliancyTemplateID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				attributes.add(readRow(rs));
			}
		} catch (SQLException e) {
			// Only SQLException is passed to the handler here. If the handler returns, the
			// attributes read so far are returned.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return attributes;
	}

	/**
	 * The codes of the attributes of the compliancy groups that the contract checks; the pricing check
	 * takes the price and discount ones among them (RentPrice, WashPrice, RentDiscount ...).
	 */
	@Override
	public List<String> getContractAttributesForPricing(long contractID) throws ServerArchipelException {
		List<String> codes = new ArrayList<String>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Because of the join, a code appears once for each group attribute row of the
			// contract that refers to it, so duplicates are possible.
			stmt = Transaction.getConnection().prepareStatement("SELECT CA.CODE FROM COMPLIANCYGROUPATTRIBUTES CGA JOIN CONTRACTATTRIBUTE CA"
					+ " ON CA.CONTRACTATTRIBUTE_ID = CGA.CONTRACTATTRIBUTE_ID WHERE CGA.CONTRACT_ID = ? ORDER BY CA.GROUPNUMBER, CA.SEQUENCENUMBER");
			stmt.setLong(1, contractID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				codes.add(rs.getString(1));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return codes;
	}
}
