package obvatia.dal.garment;

import obvatia.bl.garment.ReasonCode;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/** The rows of REASONCODE. */
@Repository
public class PDReasonCode extends PDGarmentTable<ReasonCode> implements IPDReasonCode {

	public PDReasonCode() {
		super("REASONCODE", "REASONCODE_ID", "CHARGERESIDUALINSURANCE", "CODE", "INVENTORYTRIGGER", "INVOICECATEGORY", "ISALLOWPREPCHARGES", "ISCHARGERESIDUALVALUE", "ISFIRSTISSUE", "ISGARMENTREASON", "ISLINENREASON", "ISREASONFORMAINORDER");
	}

	@Override
	protected ReasonCode newRow(long id) {
		return new ReasonCode(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, ReasonCode po) throws SQLException {
		po.setChargeResidualInsurance(rs.getInt(index++));
		po.setCode(rs.getString(index++));
		po.setInventoryTrigger(rs.getInt(index++));
		int invoiceCategory = rs.getInt(index++);
		po.setInvoiceCategory(rs.wasNull() ? null : invoiceCategory);
		po.setAllowPrepCharges("Y".equals(rs.getString(index++)));
		po.setChargeResidualValue("Y".equals(rs.getString(index++)));
		po.setFirstIssue("Y".equals(rs.getString(index++)));
		po.setGarmentReason("Y".equals(rs.getString(index++)));
		po.setLinenReason("Y".equals(rs.getString(index++)));
		po.setReasonForMainOrder("Y".equals(rs.getString(index++)));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, ReasonCode po) throws SQLException {
		stmt.setInt(index++, po.getChargeResidualInsurance());
		stmt.setString(index++, po.getCode());
		stmt.setInt(index++, po.getInventoryTrigger());
		stmt.setObject(index++, po.getInvoiceCategory());
		stmt.setString(index++, po.isAllowPrepCharges() ? "Y" : "N");
		stmt.setString(index++, po.isChargeResidualValue() ? "Y" : "N");
		stmt.setString(index++, po.isFirstIssue() ? "Y" : "N");
		stmt.setString(index++, po.isGarmentReason() ? "Y" : "N");
		stmt.setString(index++, po.isLinenReason() ? "Y" : "N");
		stmt.setString(index++, po.isReasonForMainOrder() ? "Y" : "N");
		return index;
	}

	@Override
	public long getDefaultReasonForLabeling() throws ServerArchipelException {
		throw new UnsupportedOperationException("getDefaultReasonForLabeling");
	}

	@Override
	public long getDefaultReasonForSDOPush() throws ServerArchipelException {
		throw new UnsupportedOperationException("getDefaultReasonForSDOPush");
	}

	@Override
	public ArrayList<ReasonCode> getGarmReasonCodesForWEB(long languageID, boolean sales, boolean replacement) throws ServerArchipelException {
		throw new UnsupportedOperationException("getGarmReasonCodesForWEB");
	}

	@Override
	public ReasonCode getReasonCodeAndDesc(long id) throws ServerArchipelException {
		throw new UnsupportedOperationException("getReasonCodeAndDesc");
	}

	@Override
	public ArrayList<ReasonCode> getReasonCodesForWebMoveToEmployment(long langID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getReasonCodesForWebMoveToEmployment");
	}
}
