package obvatia.dal.product;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.product.MRPCode;
import obvatia.dal.PDTable;
import obvatia.exceptions.ServerArchipelException;

/** The material requirements planning codes (MRPCODE). */
@Repository
public class PDMRPCode extends PDTable<MRPCode> implements IPDMRPCode {

	public PDMRPCode() {
		super("MRPCODE", "CODE", "CODE", "DESCRIPTION");
	}

	@Override
	protected MRPCode newRow(long id) {
		return new MRPCode(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, MRPCode code) throws SQLException {
		code.setCode(rs.getString(index++));
		code.setStrDescription(rs.getString(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, MRPCode code) throws SQLException {
		stmt.setString(index++, code.getCode());
		stmt.setString(index++, code.getStrDescription());
		return index;
	}

	/** Whether another MRP code has the code's code. */
	public boolean existsMRPCode(MRPCode code) throws ServerArchipelException {
		return selectValue("select 1 from MRPCODE where CODE = ? and MRPCODE_ID <> ?", code.getCode(), code.getID()) != null;
	}

	public boolean existsProductsHavingThisMRPCode(long MRPCodeID, boolean checkForActive) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDMRPCode.existsProductsHavingThisMRPCode");
	}

	public ArrayList getExtendedDTOMRPCode(long id) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDMRPCode.getExtendedDTOMRPCode");
	}
}
