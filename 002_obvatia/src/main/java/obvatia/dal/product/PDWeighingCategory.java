/*
 * Maps WEIGHINGCATEGORY rows to WeighingCategory objects through the PDCodeTable base. readColumns
 * takes the code first, then the constructor's columns in order, and bindColumns writes them back
 * the same way. Activity and registration unit are optional links held as id stubs, while the
 * process business unit is a plain id. The public lookups run the base criteria query, check EAN
 * numbers against WEIGHINGCATEGPERCUSTOMER and load a category's activity.
 */
package obvatia.dal.product;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.product.Activity;
import obvatia.bl.product.RegistrationUnit;
import obvatia.bl.product.WeighingCategory;
import obvatia.dal.PDCodeTable;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The weighing categories (WEIGHINGCATEGORY): code, description, the activity they are weighed for, their weighing use
 * (1: weighed in the registration unit, whose decimals the weight takes) and the business unit that processes them.
 */
@Repository
public class PDWeighingCategory extends PDCodeTable<WeighingCategory> implements IPDWeighingCategory {

	public PDWeighingCategory() {
		super("WEIGHINGCATEGORY", "DESCRIPTION", "ACTIVITY_ID", "WEIGHINGUSE", "REGISTRATIONUNIT_ID", "PROCESSBU_ID");
	}

	@Override
	protected WeighingCategory newRow(long id) {
		return new WeighingCategory(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, WeighingCategory po) throws SQLException {
		po.setCode(rs.getString(index++));
		po.setStrDescription(rs.getString(index++));
		long activityID = rs.getLong(index++);
		po.setActivity(rs.wasNull() ? null : new Activity(activityID));
		po.setWeightingUse(rs.getInt(index++));
		long registrationUnitID = rs.getLong(index++);
		po.setRegistrationUnit(rs.wasNull() ? null : new RegistrationUnit(registrationUnitID));
		// getLong reads NULL as 0, so a category without a process business unit comes back with
		// 0.
		po.setProcessBU_ID(rs.getLong(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, WeighingCategory po) throws SQLException {
		stmt.setString(index++, po.getCode());
		stmt.setString(index++, po.getStrDescription());
		setID(stmt, index++, po.getActivity());
		stmt.setInt(index++, po.getWeightingUse());
		setID(stmt, index++, po.getRegistrationUnit());
		// Ids of 0 or below are stored as NULL, so a 0 read from a NULL column is written back as
		// NULL again.
		if (po.getProcessBU_ID() > 0) {
			stmt.setLong(index++, po.getProcessBU_ID());
		} else {
			stmt.setNull(index++, Types.NUMERIC);
		}
		return index;
	}

	/** The weighing categories that the linking screen lists: those of the criteria. */
	public ArrayList getAllLinkWeighingCategorys(SelectionCriteria sc) throws ServerArchipelException {
		return getCollection(sc);
	}

	/** The weighing categories that a combo offers: those of the criteria. */
	public ArrayList<WeighingCategory> getCollectionForCombo(SelectionCriteria sc) throws ServerArchipelException {
		return getCollection(sc);
	}

	/** Whether no customer's line of another weighing category (WEIGHINGCATEGPERCUSTOMER) has the EAN number (ProductMgr passes the category, then the number). */
	public boolean isEANNumberUnique(long weighingCategoryID, long eanNumber) throws ServerArchipelException {
		// The values bind in SQL order, EAN first. With category 5 and EAN 12345 the result is
		// true unless a row of another category has 12345; rows of category 5 itself are ignored.
		return selectValue("select 1 from WEIGHINGCATEGPERCUSTOMER where EANNUMBER = ? and WEIGHINGCATEGORY_ID <> ?", eanNumber, weighingCategoryID) == null;
	}

	/** Reads the weighing category's activity; returns it. */
	public Object loadActivityDetails(WeighingCategory weighingCategory) throws ServerArchipelException {
		// The same activity object is returned, so the caller sees what genericLoadInfo put into
		// it.
		genericLoadInfo(weighingCategory.getActivity());
		return weighingCategory.getActivity();
	}
}
