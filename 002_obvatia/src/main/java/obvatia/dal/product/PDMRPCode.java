/*
 * Maps MRPCODE rows (code and description) through PDTable and adds three queries: a uniqueness
 * check on the code, a check whether products use a code, and a code and description listing for
 * one code or for all. Each query builds its SQL and its list of bound values together, so that
 * placeholders and values stay in step by position.
 */
package obvatia.dal.product;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;

import org.springframework.stereotype.Repository;

import obvatia.bl.product.MRPCode;
import obvatia.dal.PDTable;
import obvatia.dto.DTOCodeDesc;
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
		// MRPCODE_ID <> ? leaves the code's own row out, so saving a code under its unchanged
		// value is not counted as a duplicate; any other row found gives a non-null value.
		return selectValue("select 1 from MRPCODE where CODE = ? and MRPCODE_ID <> ?", code.getCode(), code.getID()) != null;
	}

	/** Whether a product has the MRP code; with checkForActive, only a product that is active in a plant counts. */
	public boolean existsProductsHavingThisMRPCode(long MRPCodeID, boolean checkForActive) throws ServerArchipelException {
		// The value list starts with the id for the first placeholder, and onlyIf appends 1 for
		// PPS.ACTIVE only when the active check is on. Java evaluates onlyIf inside the string
		// before values.toArray(), so the array holds both values in time.
		ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(MRPCodeID));
		return selectValue("select 1 from PRODUCT P where P.MRPCODE_ID = ?" + onlyIf(checkForActive, " and exists (select 1 from PLANTPRODUCTSETTINGS PPS"
				+ " where PPS.PRODUCT_ID = P.PRODUCT_ID and PPS.ACTIVE = ?)", values, 1), values.toArray()) != null;
	}

	/** The MRP code of the id (every one, by code, for an id of 0 or less) as its code and description. */
	public ArrayList getExtendedDTOMRPCode(long id) throws ServerArchipelException {
		ArrayList<DTOCodeDesc> codes = new ArrayList<DTOCodeDesc>();
		ArrayList<Object> values = new ArrayList<Object>();
		// For id 5 the SQL gets " where MRPCODE_ID = ?" and the values are [5]; for 0 it gets no
		// condition, and every code is listed.
		for (Object[] row : queryRows("select CODE, DESCRIPTION from MRPCODE" + onlyIf(id > 0, " where MRPCODE_ID = ?", values, id) + " order by CODE",
				values.toArray())) {
			codes.add(new DTOCodeDesc((String) row[0], (String) row[1]));
		}
		return codes;
	}
}
