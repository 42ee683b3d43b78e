/*
 * Maps REASONCODE rows to ReasonCode objects and back for the garment table base class, and
 * answers the lookups that pick reason codes by their flags. The constructor's column list sets
 * the order: readColumns reads the columns and bindColumns binds them in that order after the ID,
 * so all three must change together. Y/N columns become booleans. Descriptions come from
 * REASONCODEDESC: loadInfo loads those of every language, and inLanguage loads those of one
 * language.
 */
package obvatia.dal.garment;

import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.ReasonCode;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/** The reason codes of work orders and stock moves (REASONCODE), with the flags that choose them. */
@Repository
public class PDReasonCode extends PDGarmentTable<ReasonCode> implements IPDReasonCode {

	public PDReasonCode() {
		// readColumns and bindColumns walk this list in exactly this order. ISDEFAULTFORLABELING,
		// ISWEBREASON and the other filter flags are not mapped; only the queries below use them.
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
		// INVOICECATEGORY may be NULL, and getInt returns 0 for NULL. wasNull is checked right
		// away so that a missing category stays apart from category 0.
		int invoiceCategory = rs.getInt(index++);
		po.setInvoiceCategory(rs.wasNull() ? null : invoiceCategory);
		// Only an exact "Y" reads as true. "N", NULL or any other value reads as false, and
		// bindColumns writes it back as "N".
		po.setAllowPrepCharges("Y".equals(rs.getString(index++)));
		po.setChargeResidualValue("Y".equals(rs.getString(index++)));
		po.setFirstIssue("Y".equals(rs.getString(index++)));
		po.setGarmentReason("Y".equals(rs.getString(index++)));
		po.setLinenReason("Y".equals(rs.getString(index++)));
		po.setReasonForMainOrder("Y".equals(rs.getString(index++)));
		return index;
	}

	/** The reason code with its descriptions per language (REASONCODEDESC). */
	@Override
	public void loadInfo(PreparedStatement stmt, ReasonCode po) throws Exception {
		// The superclass fills the row's own columns first. The descriptions of every language
		// then replace whatever descriptions the object held.
		super.loadInfo(stmt, po);
		po.setAllDescriptions(loadDescriptions("REASONCODEDESC", "REASONCODE_ID", po.getID()));
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, ReasonCode po) throws SQLException {
		stmt.setInt(index++, po.getChargeResidualInsurance());
		stmt.setString(index++, po.getCode());
		stmt.setInt(index++, po.getInventoryTrigger());
		// setObject stores a null category as NULL, which setInt could not do.
		stmt.setObject(index++, po.getInvoiceCategory());
		stmt.setString(index++, po.isAllowPrepCharges() ? "Y" : "N");
		stmt.setString(index++, po.isChargeResidualValue() ? "Y" : "N");
		stmt.setString(index++, po.isFirstIssue() ? "Y" : "N");
		stmt.setString(index++, po.isGarmentReason() ? "Y" : "N");
		stmt.setString(index++, po.isLinenReason() ? "Y" : "N");
		stmt.setString(index++, po.isReasonForMainOrder() ? "Y" : "N");
		return index;
	}

	/** The reason code that a printed label takes when it has none of its own; -1 when none is marked. */
	@Override
	public long getDefaultReasonForLabeling() throws ServerArchipelException {
		// If several rows are marked, min picks the lowest ID, so the same row wins on every call.
		return selectLong("select min(REASONCODE_ID) from REASONCODE where ISDEFAULTFORLABELING = ?", -1L, "Y");
	}

	/** The reason code that a stock delivery push takes by default; -1 when none is marked. */
	@Override
	public long getDefaultReasonForSDOPush() throws ServerArchipelException {
		return selectLong("select min(REASONCODE_ID) from REASONCODE where ISDEFAULTFORSDOPUSH = ?", -1L, "Y");
	}

	/** The garment reason codes that the web offers for a sale or a replacement, by code, each with its description in the language. */
	@Override
	public ArrayList<ReasonCode> getGarmReasonCodesForWEB(long languageID, boolean sales, boolean replacement) throws ServerArchipelException {
		// A false flag binds "-" instead of "Y". With sales true and replacement false, the test
		// is ISSALESREASON = 'Y' or ISREPLACEMENTREASON = '-', so the unchosen side only matches
		// rows that hold "-".
		return inLanguage(selectRows("ISGARMENTREASON = ? and ISWEBREASON = ? and (ISSALESREASON = ? or ISREPLACEMENTREASON = ?) order by CODE", "Y", "Y",
				sales ? "Y" : "-", replacement ? "Y" : "-"), languageID);
	}

	/** The reason codes, each with its description in the language (REASONCODEDESC) alone; none when it has none there. */
	private static ArrayList<ReasonCode> inLanguage(ArrayList<ReasonCode> reasonCodes, long languageID) throws ServerArchipelException {
		for (ReasonCode reasonCode : reasonCodes) {
			// This runs one query per reason code. A code's descriptions are replaced by those of
			// this one language only, with no fallback to another language.
			reasonCode.setAllDescriptions(queryObjects("select LANGUAGE_ID, DESCRIPTION from REASONCODEDESC where REASONCODE_ID = ? and LANGUAGE_ID = ?",
					rs -> new DescriptionObject('X', new Language(rs.getLong(1)), rs.getString(2)), reasonCode.getID(), languageID));
		}
		return reasonCodes;
	}

	/** The reason code with its code. */
	@Override
	public ReasonCode getReasonCodeAndDesc(long id) throws ServerArchipelException {
		// Only the ID is set before loading; the one-argument loadInfo fills in the rest.
		ReasonCode reasonCode = new ReasonCode(id);
		loadInfo(reasonCode);
		return reasonCode;
	}

	/** The reason codes that the web offers (for a move to another employment), by code, each with its description in the language. */
	@Override
	public ArrayList<ReasonCode> getReasonCodesForWebMoveToEmployment(long langID) throws ServerArchipelException {
		// The subquery over the same table selects exactly the rows whose ISWEBREASON is "Y".
		// Unlike getGarmReasonCodesForWEB, no garment, sales or replacement flag is tested.
		return inLanguage(selectRows("REASONCODE_ID in (select REASONCODE_ID from REASONCODE where ISWEBREASON = ?) order by CODE", "Y"), langID);
	}
}
