/*
 * Reads and writes size types as code-table rows and keeps the size definitions listed under each
 * one in step with it. Columns are read and bound in one fixed order: code, then description, then
 * usage type. Loading a size type's details queries its definitions through loadAllSizeDefinitions
 * and hangs copies flagged 'X' on the type. After the base class creates or stores the type, each
 * carried definition flagged I, U or D is passed to pdSizeDefinition, and definitions left at 'X'
 * are not touched.
 */
package obvatia.dal.product;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;

import org.springframework.stereotype.Repository;

import obvatia.bl.DescriptionObject;
import obvatia.bl.product.SizeBillingGroup;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SizeType;
import obvatia.bl.product.SizeTypeSizeDefinition;
import obvatia.dal.PDCodeTable;
import obvatia.exceptions.ServerArchipelException;

/**
 * The size types (SIZETYPE) and the size definitions that belong to them (SIZEDEFINITION).
 */
@Repository
public class PDSizeType extends PDCodeTable<SizeType> implements IPDSizeType {

	/**
	 * Handles the create, store and remove of single size definitions when a size type is saved
	 * with changed lines.
	 */
	private IPDSizeDefinition pdSizeDefinition;

	public PDSizeType() {
		super("SIZETYPE", "DESCRIPTION", "USAGETYPE");
	}

	@Override
	protected SizeType newRow(long id) {
		return new SizeType(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, SizeType po) throws SQLException {
		// Each step consumes one column and moves index on, so the order here must stay the same
		// as in bindColumns.
		po.setCode(rs.getString(index++));
		po.setStrDescription(rs.getString(index++));
		po.setUsageType(rs.getInt(index++));
		// Returns the next unused position so that the caller can go on reading after these three
		// columns.
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, SizeType po) throws SQLException {
		stmt.setString(index++, po.getCode());
		stmt.setString(index++, po.getStrDescription());
		stmt.setInt(index++, po.getUsageType());
		// Returns the next free parameter position, like readColumns.
		return index;
	}

	/** The size definitions of the size type, as its maintenance shows them. */
	@Override
	public void loadDetails(SizeType po) throws ServerArchipelException {
		ArrayList<SizeTypeSizeDefinition> sizeDefinitions = new ArrayList<SizeTypeSizeDefinition>();
		// Passes -1 as the product group and false for emblems, so every definition of the type is
		// returned in its sequence.
		for (Object sizeDefinition : loadAllSizeDefinitions(po.getID(), false, -1L)) {
			SizeTypeSizeDefinition sd = new SizeTypeSizeDefinition(((SizeDefinition) sizeDefinition).getID());
			sd.setCode(((SizeDefinition) sizeDefinition).getCode());
			sd.setStrDescription(((SizeDefinition) sizeDefinition).getStrDescription());
			sd.setUsedForEmblem(((SizeDefinition) sizeDefinition).isUsedForEmblem());
			sd.setUnfinishedLength(((SizeDefinition) sizeDefinition).isUnfinishedLength());
			sd.setSizeType(po);
			// The 'X' flag matches none of the I, U or D branches in storeSizeDefinitions, so
			// these lines are written back only once something flags them.
			sd.setDbFlag('X');
			sizeDefinitions.add(sd);
		}
		po.setSizeDefinitions(sizeDefinitions);
	}

	/** The size definitions the size type carries go with it, each by its db flag (I inserted, U updated, D deleted). */
	@Override
	protected void actionsAfterCreatePO(SizeType po) throws ServerArchipelException {
		storeSizeDefinitions(po);
	}

	@Override
	protected void actionsAfterStorePO(SizeType po) throws ServerArchipelException {
		storeSizeDefinitions(po);
	}

	private void storeSizeDefinitions(SizeType po) throws ServerArchipelException {
		// A size type that carries no list of definitions saves nothing beyond its own row.
		if (po.getSizeDefinitions(false) == null) {
			return;
		}
		for (Object sizeDefinition : po.getSizeDefinitions(false)) {
			SizeDefinition sd = (SizeDefinition) sizeDefinition;
			// The link to this size type is set before the create or store, so a new line points
			// to the type just saved.
			sd.setSizeType(po);
			if (sd.getDbFlag() == 'I') {
				pdSizeDefinition.create(sd);
			} else if (sd.getDbFlag() == 'U') {
				pdSizeDefinition.store(sd);
			} else if (sd.getDbFlag() == 'D') {
				pdSizeDefinition.remove(sd.getID());
			}
		}
	}

	/** The code of the size type of the product, or null when it has none. */
	public String getSizeTypeCodeForProduct(long productID) throws ServerArchipelException {
		return (String) selectValue("select st.CODE from SIZETYPE st, PRODUCT p where p.SIZETYPE_ID = st.SIZETYPE_ID and p.PRODUCT_ID = ?", productID);
	}

	/**
	 * The size definitions of the size type (0: of every size type) in their sequence, each with its description
	 * also in the user's language; only those used for emblems when onlyForEmblems; with a product group (above 0),
	 * each carries the size billing group that the product group gives it.
	 */
	public ArrayList loadAllSizeDefinitions(long sizeTypeID, boolean onlyForEmblems, long productGroupID) throws ServerArchipelException {
		// The product group value goes into the list first because its placeholder sits in the
		// join, ahead of the where conditions that follow. For example, size type 5, emblems only
		// and group 7 bind as [7, 5, 1].
		ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(productGroupID));
		// Size type 0 adds no size type condition, so the definitions of every size type are
		// returned.
		String conditions = onlyIf(sizeTypeID != 0, " and sd.SIZETYPE_ID = ?", values, sizeTypeID)
				+ onlyIf(onlyForEmblems, " and sd.USEDFOREMBLEM = ?", values, 1);
		return queryObjects("select sd.SIZEDEFINITION_ID, sd.CODE, sd.DESCRIPTION, sd.USEDFOREMBLEM, sd.UNFINISHEDLENGTH, sg.SIZEBILLINGGROUP_ID, sd.SIZETYPE_ID"
				+ " from SIZEDEFINITION sd left join SIZEBILLGROUPPERPRODGROUP sg"
				+ " on sg.SIZEDEFINITION_ID = sd.SIZEDEFINITION_ID and sg.PRODUCTGROUP_ID = ?" + whereOf(conditions)
				+ " order by sd.SEQUENCENUMBER, sd.CODE", rs -> {
			SizeDefinition sd = new SizeDefinition(rs.getLong(1));
			sd.setCode(rs.getString(2));
			sd.setStrDescription(rs.getString(3));
			// The description is added again as a description object in the session's current
			// language, so the language-aware description list is not empty.
			sd.addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), sd.getStrDescription()));
			sd.setUsedForEmblem(rs.getInt(4) == 1);
			sd.setUnfinishedLength(rs.getInt(5) == 1);
			long billingGroupID = rs.getLong(6);
			// The billing group comes from the left join and is null when the product group gives
			// this definition none. getLong returns 0 then, so wasNull is what decides whether a
			// group is attached.
			if (!rs.wasNull()) {
				sd.setSizeBillingGroup(new SizeBillingGroup(billingGroupID));
			}
			// Only the id of the size type is set here. This matters for the type-0 query, where
			// the rows come from several types.
			sd.setSizeType(new SizeType(rs.getLong(7)));
			sd.setDbFlag('X');
			return sd;
		}, values.toArray());
	}
}
