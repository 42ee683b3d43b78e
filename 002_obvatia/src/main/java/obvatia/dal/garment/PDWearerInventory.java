/*
 * Reads and writes WEARERINVENTORY, the lines that tie a wearer's employment to a product, size
 * and finishing method, and answers the invoicing, emblem, loss and budget queries built on them.
 * Rows map in the constructor's column order. Most queries build a where clause and a value list
 * side by side and pass both to selectRows, selectLong or update, so every value must be added in
 * the order its placeholder appears. The shared fragments WEARERS_OF_CUSTOMER and
 * ACTIVE_OF_CUSTOMER take the customer id, and the latter the date twice, as their first values.
 * Loss invoicing selects lines, splits them by depreciation percentage and records the charge
 * through updateLossInvoiceLine.
 */
package obvatia.dal.garment;

import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.contract.ContractPurchaseOrder;
import obvatia.bl.contract.ContractPurchaseOrderLine;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerProdSizeFM;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.Season;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.QuantityOrderedDTO;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WearerInventoryCredit;
import obvatia.bl.garment.WearerInventoryModification;
import obvatia.bl.garment.WearerInvoiceCategory;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.garment.Flag;
import obvatia.bl.session.AppServer;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.dal.product.IPDProduct;
import obvatia.dto.ra.WearerInventoryModDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * The inventory of the wearers (WEARERINVENTORY): per employment the product, size and finishing method the wearer
 * is issued, the maximum inventory and what is in circulation, the dates it is active from and to.
 */
@Repository
public class PDWearerInventory extends PDGarmentTable<WearerInventory> implements IPDWearerInventory {

	/**
	 * Used only by getAllWearerInventoriesForUpdateEmblem, to load each selected line's employment
	 * together with its wearer.
	 */
	private IPDWearerEmployment pdWearerEmployment;

	/**
	 * Every name after WEARERINVENTORY_ID has a fixed slot: readColumns reads and bindColumns
	 * binds the columns in exactly this order. A column added, removed or moved here must change
	 * at the same place in both methods, or every later column shifts by one.
	 */
	public PDWearerInventory() {
		super("WEARERINVENTORY", "WEARERINVENTORY_ID", "CHANGESPERWEEK", "CIRCINVCOG", "CIRCINVENTORY", "CONTINUEUPDATE", "CONTRACTPURCHASEORDER_ID", "CONTRACTPURCHASEORDERLINE_ID", "DATEACTIVE", "DATEINACTIVE", "DECREASEINVENTORY", "DELIVEREDQTYPERINVENTORY", "DISPENSECREDIT", "DUMMYFLAGDECREASESTARTDATE", "DUMMYFLAGSTARTDATE", "DUMMYLOSSCHARGEINVOICELINE_ID", "EMBLEMTEMPLATE_ID", "FINISHINGMETHOD_ID", "FREEOFCHARGERQTY", "ISACTIVE", "ISCONTINUEUPDATE", "ISPERSONALIZEDGARMENT", "ISREACTIVATE", "LOSSCHARGEDATE", "LOSSCHARGEINVOICELINE_ID", "LOSSCHARGEDQTY", "MAXFREEOFCHARGE", "MAXINVENTORY", "NUMBEROFSUBSTITUTES", "OLDCHANGESPERWEEK", "OLDMAXINVENTORY", "PENDINGORDER", "PHASEINPRODUCTCODE", "PHASEINSIZECODE", "PRODUCT_ID", "QTYTOBERETURNEDDECREASEFREE", "QTYTOBERETURNEDDECREASEMAX", "REMARK", "REMOVE", "RENTSTOPDEACTIVATEDBYITEM_ID", "REPLSTILLTOBECHARGED", "RETURNEDQTY", "SEASON_ID", "SELECTFLAGRETURN", "SIZEDEFINITION_ID", "SPECIALGRADE_ID", "STARTDATEPRODUCTCONVERSION", "STORE_REPLSTILLTOBECHARGED", "SWINGSUITSTATUS", "TEMPORARYRENTSTOPENDDATE", "TEMPORARYRENTSTOPSTARTDATE", "WEAREREMPLOYMENT_ID", "WEARERINVOICECATEGORY_ID", "WORKORDER_ID");
	}

	@Override
	protected WearerInventory newRow(long id) {
		return new WearerInventory(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, WearerInventory po) throws SQLException {
		// Flags stored as text read true only for "Y", so NULL or any other text reads false.
		// Numbers read with getInt, getShort or getDouble give 0 for NULL. Foreign keys are read
		// with getLong and checked by wasNull right after, which leaves the reference null for
		// NULL. RENTSTOPDEACTIVATEDBYITEM_ID is kept as a plain long instead, 0 when NULL.
		long id;
		po.setChangesPerWeek(rs.getInt(index++));
		po.setCircInvCOG(rs.getInt(index++));
		po.setCircInventory(rs.getInt(index++));
		po.setContinueUpdate("Y".equals(rs.getString(index++)));
		id = rs.getLong(index++);
		po.setContractPurchaseOrder(rs.wasNull() ? null : new ContractPurchaseOrder(id));
		id = rs.getLong(index++);
		po.setContractPurchaseOrderLine(rs.wasNull() ? null : new ContractPurchaseOrderLine(id));
		po.setDateActive(rs.getDate(index++));
		po.setDateInActive(rs.getDate(index++));
		po.setDecreaseInventory(rs.getInt(index++));
		po.setDeliveredQtyPerInventory(rs.getInt(index++));
		po.setDispenseCredit(rs.getInt(index++));
		po.setDummyFlagDecreaseStartDate(rs.getDate(index++));
		po.setDummyFlagStartDate(rs.getDate(index++));
		id = rs.getLong(index++);
		po.setDummyLossChargeInvoiceLine(rs.wasNull() ? null : new InvoiceLine(id));
		id = rs.getLong(index++);
		po.setEmblemTemplate(rs.wasNull() ? null : new EmblemTemplate(id));
		id = rs.getLong(index++);
		po.setFinishingMethod(rs.wasNull() ? null : new FinishingMethod(id));
		po.setFreeOfChargerQty(rs.getInt(index++));
		po.setActive("Y".equals(rs.getString(index++)));
		po.setContinueUpdate("Y".equals(rs.getString(index++)));
		po.setPersonalizedGarment("Y".equals(rs.getString(index++)));
		po.setReactivate("Y".equals(rs.getString(index++)));
		po.setLossChargeDate(rs.getDate(index++));
		id = rs.getLong(index++);
		po.setLossChargeInvoiceLine(rs.wasNull() ? null : new InvoiceLine(id));
		po.setLossChargedQty(rs.getInt(index++));
		po.setMaxFreeOfCharge(rs.getInt(index++));
		po.setMaxInventory(rs.getInt(index++));
		po.setNumberOfSubstitutes(rs.getInt(index++));
		po.setOldChangesPerWeek(rs.getInt(index++));
		po.setOldMaxInventory(rs.getInt(index++));
		po.setPendingOrder(rs.getInt(index++));
		po.setPhaseInProductCode(rs.getString(index++));
		po.setPhaseInSizeCode(rs.getString(index++));
		id = rs.getLong(index++);
		po.setProduct(rs.wasNull() ? null : new Product(id));
		po.setQtyToBeReturnedDecreaseFree(rs.getDouble(index++));
		po.setQtyToBeReturnedDecreaseMax(rs.getInt(index++));
		po.setRemark(rs.getString(index++));
		po.setRemove(rs.getInt(index++));
		po.setRentStopDeactivatedByItem_ID(rs.getLong(index++));
		po.setReplStillToBeCharged(rs.getString(index++));
		po.setReturnedQty(rs.getInt(index++));
		id = rs.getLong(index++);
		po.setSeason(rs.wasNull() ? null : new Season(id));
		po.setSelectFlagReturn(rs.getInt(index++));
		id = rs.getLong(index++);
		po.setSizeDefinition(rs.wasNull() ? null : new SizeDefinition(id));
		id = rs.getLong(index++);
		po.setSpecialGrade(rs.wasNull() ? null : new QualityGrade(id));
		po.setStartDateProductConversion(rs.getDate(index++));
		po.setStore_replStillToBeCharged("Y".equals(rs.getString(index++)));
		po.setSwingSuitStatus(rs.getShort(index++));
		po.setTemporaryRentStopEndDate(rs.getDate(index++));
		po.setTemporaryRentStopStartDate(rs.getDate(index++));
		id = rs.getLong(index++);
		po.setWearerEmployment(rs.wasNull() ? null : new WearerEmployment(id));
		id = rs.getLong(index++);
		po.setWearerInvoiceCategory(rs.wasNull() ? null : new WearerInvoiceCategory(id));
		id = rs.getLong(index++);
		po.setWorkOrder(rs.wasNull() ? null : new WorkOrder(id));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, WearerInventory po) throws SQLException {
		// Flags are written back as "Y" or "N", so a flag column that held NULL is stored as "N"
		// after a load and store. The rent stop item id is bound as a long, so a NULL read as 0 is
		// written back as 0. The index after the last column is returned.
		stmt.setInt(index++, po.getChangesPerWeek());
		stmt.setInt(index++, po.getCircInvCOG());
		stmt.setInt(index++, po.getCircInventory());
		stmt.setString(index++, po.isContinueUpdate() ? "Y" : "N");
		setID(stmt, index++, po.getContractPurchaseOrder());
		setID(stmt, index++, po.getContractPurchaseOrderLine());
		stmt.setDate(index++, po.getDateActive());
		stmt.setDate(index++, po.getDateInActive());
		stmt.setInt(index++, po.getDecreaseInventory());
		stmt.setInt(index++, po.getDeliveredQtyPerInventory());
		stmt.setInt(index++, po.getDispenseCredit());
		stmt.setDate(index++, po.getDummyFlagDecreaseStartDate());
		stmt.setDate(index++, po.getDummyFlagStartDate());
		setID(stmt, index++, po.getDummyLossChargeInvoiceLine());
		setID(stmt, index++, po.getEmblemTemplate());
		setID(stmt, index++, po.getFinishingMethod());
		stmt.setInt(index++, po.getFreeOfChargerQty());
		stmt.setString(index++, po.isActive() ? "Y" : "N");
		stmt.setString(index++, po.isContinueUpdate() ? "Y" : "N");
		stmt.setString(index++, po.isPersonalizedGarment() ? "Y" : "N");
		stmt.setString(index++, po.isReactivate() ? "Y" : "N");
		stmt.setDate(index++, po.getLossChargeDate());
		setID(stmt, index++, po.getLossChargeInvoiceLine());
		stmt.setInt(index++, po.getLossChargedQty());
		stmt.setInt(index++, po.getMaxFreeOfCharge());
		stmt.setInt(index++, po.getMaxInventory());
		stmt.setInt(index++, po.getNumberOfSubstitutes());
		stmt.setInt(index++, po.getOldChangesPerWeek());
		stmt.setInt(index++, po.getOldMaxInventory());
		stmt.setInt(index++, po.getPendingOrder());
		stmt.setString(index++, po.getPhaseInProductCode());
		stmt.setString(index++, po.getPhaseInSizeCode());
		setID(stmt, index++, po.getProduct());
		stmt.setDouble(index++, po.getQtyToBeReturnedDecreaseFree());
		stmt.setInt(index++, po.getQtyToBeReturnedDecreaseMax());
		stmt.setString(index++, po.getRemark());
		stmt.setInt(index++, po.getRemove());
		stmt.setLong(index++, po.getRentStopDeactivatedByItem_ID());
		stmt.setString(index++, po.getReplStillToBeCharged());
		stmt.setInt(index++, po.getReturnedQty());
		setID(stmt, index++, po.getSeason());
		stmt.setInt(index++, po.getSelectFlagReturn());
		setID(stmt, index++, po.getSizeDefinition());
		setID(stmt, index++, po.getSpecialGrade());
		stmt.setDate(index++, po.getStartDateProductConversion());
		stmt.setString(index++, po.isStore_replStillToBeCharged() ? "Y" : "N");
		stmt.setShort(index++, po.getSwingSuitStatus());
		stmt.setDate(index++, po.getTemporaryRentStopEndDate());
		stmt.setDate(index++, po.getTemporaryRentStopStartDate());
		setID(stmt, index++, po.getWearerEmployment());
		setID(stmt, index++, po.getWearerInvoiceCategory());
		setID(stmt, index++, po.getWorkOrder());
		return index;
	}

	@Override
	public ArrayList getShortWearerInventoryForCustomer(long Id, boolean filterInactiveWearers, SelectionCriteria sc, boolean allInfo, boolean excludeZeroInventory, boolean excludeOldInventory) throws ServerArchipelException {
		throw new UnsupportedOperationException("getShortWearerInventoryForCustomer");
	}

	@Override
	public ArrayList getWearerInvToInvoice(long customerId,Date endDate, boolean allLines) throws ServerArchipelException {
		throw new UnsupportedOperationException("getWearerInvToInvoice");
	}

	/**
	 * The inventory lines of the customer's wearers in force at the end date, with their employments and wearers: all of
	 * them when allLines, else those with items in circulation; of the products of the customer activities
	 * ({@link CustomerActivities}) when they are given; only those whose product, size and finishing method the
	 * customer's product list no longer holds at the end date when withoutActivePLPC.
	 */
	@Override
	public ArrayList getWearerInvToInvoice(long customerId,Date endDate, boolean allLines, ArrayList custActivities, boolean withoutActivePLPC) throws ServerArchipelException {
		ArrayList<Object> values = new ArrayList<Object>();
		// The first three values feed the customer placeholder and the two date tests. A line must
		// have started on or before the end date and not have ended by it. A DATEINACTIVE equal to
		// the end date already excludes the line; a line ending the day after is still in force.
		StringBuilder condition = new StringBuilder(WEARERS_OF_CUSTOMER + " and DATEACTIVE <= ? and (DATEINACTIVE is null or DATEINACTIVE > ?)");
		values.add(customerId);
		values.add(endDate);
		values.add(endDate);
		// Without allLines a line with 0 or fewer garments in circulation is dropped.
		if (!allLines) {
			condition.append(" and CIRCINVENTORY > ?");
			values.add(0);
		}
		if (withoutActivePLPC) {
			// The product list entry must match product, size and finishing method with =, which
			// never matches NULL. A line whose size or finishing method is NULL therefore finds no
			// entry and always passes this filter. The entry is judged active on the end date with
			// the same inclusive start and exclusive end as the line itself.
			condition.append(" and not exists (select 1 from PRODUCTLISTPERCUSTOMER PL where PL.CUSTOMER_ID = ? and PL.PRODUCT_ID = WEARERINVENTORY.PRODUCT_ID"
					+ " and PL.SIZEDEFINITION_ID = WEARERINVENTORY.SIZEDEFINITION_ID and PL.FINISHINGMETHOD_ID = WEARERINVENTORY.FINISHINGMETHOD_ID"
					+ " and PL.DATEACTIVE <= ? and (PL.DATEINACTIVE is null or PL.DATEINACTIVE > ?))");
			values.add(customerId);
			values.add(endDate);
			values.add(endDate);
		}
		// selectWithEmployments appends the activity filter and the ordering behind these
		// conditions, so the activity ids take the last places in the value list.
		return selectWithEmployments(condition, values, custActivities);
	}

	@Override
	public ArrayList getWearerInvToInvoice(long customerId,Date endDate, boolean allLines, Date startDate, boolean lossCharge) throws ServerArchipelException {
		throw new UnsupportedOperationException("getWearerInvToInvoice");
	}

	@Override
	public ArrayList getWearerInvToInvoice(long customerId,Date endDate, boolean allLines, Date startDate, boolean lossCharge, boolean addInacPLPCDepreciationLoss) throws ServerArchipelException {
		throw new UnsupportedOperationException("getWearerInvToInvoice");
	}

	/**
	 * The inventory lines of the customer's wearers in force at some day from the start date to the end date, with
	 * their employments and wearers: all of them when allLines, else those with items in circulation; of the given
	 * wearers only, or (excludeWearers) of the other wearers, when wearers are given. lossCharge (the direct run's
	 * company and garment rent specification) and includeVat (false there) leave the selection as it is: each line comes
	 * with its quantity charged as lost (LOSSCHARGEDQTY), which the direct run nets off the circulation itself, for the
	 * rent and for the loss charges (InvoiceDirectGenerator), and it puts the VAT on its invoice lines' amounts.
	 */
	@Override
	public ArrayList getWearerInvToInvoice(long customerId,Date endDate, boolean allLines, Date startDate, boolean lossCharge, ArrayList wearers, boolean excludeWearers, boolean includeVat) throws ServerArchipelException {
		ArrayList<Object> values = new ArrayList<Object>();
		// Without a start date the period shrinks to the end date, and the test becomes the one of
		// the single-date overload. With a start date it is an overlap test. For a period from 1
		// March to 31 March, a line active from 20 March or one that ended on 15 March is
		// included. A line that ended on 1 March is not, since DATEINACTIVE must lie after the
		// start.
		StringBuilder condition = new StringBuilder(WEARERS_OF_CUSTOMER + " and DATEACTIVE <= ? and (DATEINACTIVE is null or DATEINACTIVE > ?)");
		values.add(customerId);
		values.add(endDate);
		values.add(startDate != null ? startDate : endDate);
		if (!allLines) {
			condition.append(" and CIRCINVENTORY > ?");
			values.add(0);
		}
		// A null or empty wearer list adds no filter, and excludeWearers then has no effect.
		// addMarksInSQLStatement supplies one placeholder per wearer, and the ids are added in
		// list order to fill them. Each element is cast to PersistentObject, so every element must
		// be one.
		if (wearers != null && wearers.size() > 0) {
			condition.append(" and WEAREREMPLOYMENT_ID in (select WEAREREMPLOYMENT_ID from WEAREREMPLOYMENT where WEARER_ID ")
					.append(excludeWearers ? "not in " : "in ").append(ABSUtil.addMarksInSQLStatement(wearers.size())).append(")");
			for (Object wearer : wearers) {
				values.add(((PersistentObject) wearer).getID());
			}
		}
		// No activity filter applies here; selectWithEmployments only adds the ordering and loads
		// employments and wearers.
		return selectWithEmployments(condition, values, null);
	}

	/** The maximum inventory of the customer's inventory lines active on the date. */
	@Override
	public int getMaxInventory(long customerId, Date date) throws ServerArchipelException {
		// ACTIVE_OF_CUSTOMER expects the customer id and then the date twice, in that order. 0 is
		// the default handed to selectLong, and the sum is narrowed to int.
		return (int) selectLong("select sum(WI.MAXINVENTORY)" + ACTIVE_OF_CUSTOMER, 0L, customerId, date, date);
	}

	/** The garments in circulation of the customer's inventory lines active on the date. */
	@Override
	public int getInCircInventory(long customerId, Date date) throws ServerArchipelException {
		return (int) selectLong("select sum(WI.CIRCINVENTORY)" + ACTIVE_OF_CUSTOMER, 0L, customerId, date, date);
	}

	/** The garments in circulation of the customer's active inventory lines per product, size and finishing method. */
	@Override
	public ArrayList<CustomerProdSizeFM> getInCircInventoryPerPSFM(long customerId, Date date) throws ServerArchipelException {
		// quantityPerPSFM pastes its first argument into the SQL text, so only fixed column
		// expressions such as this one and the maximum in getMaxInventoryPerPSFM may be passed.
		return quantityPerPSFM("WI.CIRCINVENTORY", customerId, date);
	}

	/** The maximum inventory of the customer's active inventory lines per product, size and finishing method. */
	@Override
	public ArrayList<CustomerProdSizeFM> getMaxInventoryPerPSFM(long customerId, Date date) throws ServerArchipelException {
		return quantityPerPSFM("WI.MAXINVENTORY", customerId, date);
	}

	@Override
	/** The swing suits of the wearer inventory lines that stood in status linkingGroup (to be charged) go to status linkingLine (charged). */
	public void updateSwingSuitSetCharged(ArrayList lines, short linkingGroup, short linkingLine) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// The status in the where clause makes each update conditional: a line no longer in
			// linkingGroup is left alone, so running the method again on the same list changes
			// nothing more. One statement is prepared and re-bound for each line, and every
			// element must be a WearerInventory.
			stmt = Transaction.getConnection().prepareStatement("update WEARERINVENTORY set SWINGSUITSTATUS = ? where WEARERINVENTORY_ID = ? and SWINGSUITSTATUS = ?");
			for (Object line : lines) {
				stmt.setShort(1, linkingLine);
				stmt.setLong(2, ((WearerInventory) line).getID());
				stmt.setShort(3, linkingGroup);
				stmt.executeUpdate();
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public ArrayList getOldWearerInvOrWithReplacedItemsToInvoice(long customerId,Date endDate, int weeksWarnLossCharge) throws ServerArchipelException {
		// Delegates with no customer activities, so lines of every product are returned.
		return getOldWearerInvOrWithReplacedItemsToInvoice(customerId, endDate, weeksWarnLossCharge, null);
	}

	@Override
	public ArrayList getOldWearerInvOrWithReplacedItemsToInvoice(long customerId,Date endDate, int regularInvoiceCategory, boolean isGrace) throws ServerArchipelException {
		throw new UnsupportedOperationException("getOldWearerInvOrWithReplacedItemsToInvoice");
	}

	/**
	 * The inventory lines of the customer's wearers whose items are to be charged as lost, with their employments and
	 * wearers: items in circulation not charged yet of a line or a wearer that ended by the end date, a decrease of the
	 * inventory, or replaced items still to be charged; of the products of the customer activities
	 * ({@link CustomerActivities}) when they are given. The weeks of warning are counted by the loss lines themselves:
	 * within them a line is made, not charged, with the weeks still to go.
	 */
	@Override
	public ArrayList getOldWearerInvOrWithReplacedItemsToInvoice(long customerId,Date endDate, int weeksWarnLossCharge, ArrayList custActivities) throws ServerArchipelException {
		ArrayList<Object> values = new ArrayList<Object>();
		// A line qualifies for any of three reasons: a pending decrease above 0, replaced items
		// still marked "Y", or an open quantity while the line or its wearer ended on or before
		// the end date. The open quantity is circulation minus what was charged as lost minus
		// CIRCINVCOG. With 5 in circulation, 2 charged and 1 in CIRCINVCOG it is 2, so the line
		// counts. Values follow the placeholders: customer, 0, "Y", 0, end date, end date.
		StringBuilder condition = new StringBuilder(WEARERS_OF_CUSTOMER + " and (DECREASEINVENTORY > ? or REPLSTILLTOBECHARGED = ?"
				+ " or (CIRCINVENTORY - LOSSCHARGEDQTY - CIRCINVCOG > ? and (DATEINACTIVE <= ? or WEAREREMPLOYMENT_ID in (select WE.WEAREREMPLOYMENT_ID"
				+ " from WEAREREMPLOYMENT WE, WEARER W where W.WEARER_ID = WE.WEARER_ID and W.DATEINACTIVE <= ?))))");
		values.add(customerId);
		values.add(0);
		values.add("Y");
		values.add(0);
		values.add(endDate);
		values.add(endDate);
		return selectWithEmployments(condition, values, custActivities);
	}

	/** The inventory lines of the customer's wearers, by the customer id. */
	private static final String WEARERS_OF_CUSTOMER = "WEAREREMPLOYMENT_ID in (select WE.WEAREREMPLOYMENT_ID from WEAREREMPLOYMENT WE, WEARER W"
			+ " where W.WEARER_ID = WE.WEARER_ID and W.CUSTOMER_ID = ?)";

	/**
	 * The inventory lines that the condition gives, of the products of the customer activities when they are given, by
	 * employment, with their employments and wearers loaded.
	 */
	private ArrayList<WearerInventory> selectWithEmployments(StringBuilder condition, ArrayList<Object> values, ArrayList custActivities) throws ServerArchipelException {
		// The caller's builder and value list are extended in place, so they hold the added filter
		// and ordering after the call. Activity ids come after the caller's values, matching the
		// filter appended after its conditions, and each element must be a CustomerActivities. The
		// unqualified WEAREREMPLOYMENT_ID of WEARERS_OF_CUSTOMER and PRODUCT_ID here refer to the
		// WEARERINVENTORY row that selectRows reads.
		if (custActivities != null && custActivities.size() > 0) {
			condition.append(" and PRODUCT_ID in (select P.PRODUCT_ID from PRODUCT P, PRODUCTGROUP PG where PG.PRODUCTGROUP_ID = P.PRODUCTGROUP_ID and PG.ACTIVITY_ID in ")
					.append(ABSUtil.addMarksInSQLStatement(custActivities.size())).append(")");
			for (Object custActivity : custActivities) {
				values.add(((CustomerActivities) custActivity).getActivity().getID());
			}
		}
		// Ordering by employment and then by line id keeps an employment's lines adjacent and the
		// order repeatable.
		condition.append(" order by WEAREREMPLOYMENT_ID, WEARERINVENTORY_ID");
		ArrayList<WearerInventory> inventories = selectRows(condition.toString(), values.toArray());
		// Every line carries its own WearerEmployment object, so lines of one employment repeat
		// these loads. The employment is loaded first because its row sets the wearer reference
		// that the second load uses.
		for (WearerInventory wearerInventory : inventories) {
			genericLoadInfo(wearerInventory.getWearerEmployment());
			genericLoadInfo(wearerInventory.getWearerEmployment().getWearer());
		}
		return inventories;
	}

	@Override
	public ArrayList getOldWearerInvOrWithReplacedItemsToInvoice(long customerId,Date endDate, int regularInvoiceCategory, boolean isGrace, ArrayList wearers, boolean excludeWearers) throws ServerArchipelException {
		throw new UnsupportedOperationException("getOldWearerInvOrWithReplacedItemsToInvoice");
	}

	/** The emblem template of the product (its finishing method first) on the product list of the customer; null when it has none. */
	@Override
	public PersistentObject getDefaultEmblemTemplate(long customerId, long productId, long finishingMethodId) throws ServerArchipelException {
		// Rows for the exact finishing method and generic rows with no finishing method both
		// qualify, and nulls last puts the exact match first. With no template anywhere on the
		// customer's list the lookup gives -1, which loadEmblemTemplate turns into null.
		long id = selectLong("select EMBLEMTEMPLATE_ID from PRODUCTLISTPERCUSTOMER where CUSTOMER_ID = ? and PRODUCT_ID = ? and (FINISHINGMETHOD_ID = ? or FINISHINGMETHOD_ID is null)"
				+ " and EMBLEMTEMPLATE_ID is not null order by FINISHINGMETHOD_ID nulls last", -1L, customerId, productId, finishingMethodId);
		return loadEmblemTemplate(id);
	}

	/** The number of a work order of the wearer not completed yet for the product, size and finishing method; 0 when there is none. */
	@Override
	public long existNotCompletedWorkOrderForWearerInventory(long wearerId, long productId, long sizeId, long finishingId) throws ServerArchipelException {
		// A work order counts as open when it has no completion date, or when its completion date
		// equals ABSUtil.getABSMaxDate(); both forms are treated alike. When several are open the
		// lowest number is answered, and 0 is the default handed to selectLong.
		return selectLong("select min(WO.WORKORDERNUMBER) from WORKORDER WO, WORKORDERLINE WOL, WEAREREMPLOYMENT WE where WOL.WORKORDER_ID = WO.WORKORDER_ID"
				+ " and WE.WEAREREMPLOYMENT_ID = WO.WEAREREMPLOYMENT_ID and WE.WEARER_ID = ? and WOL.PRODUCT_ID = ? and WOL.SIZEDEFINITION_ID = ?"
				+ " and WOL.FINISHINGMETHOD_ID = ? and (WO.COMPLETIONDATE is null or WO.COMPLETIONDATE = ?)", 0L, wearerId, productId, sizeId, finishingId,
				ABSUtil.getABSMaxDate());
	}

	@Override
	public ArrayList getInfoWearerInventory(long wearerInventoryId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getInfoWearerInventory");
	}

	@Override
	public void deleteWearerInventoryModification(long wearerInventoryId, short type) throws ServerArchipelException {
		throw new UnsupportedOperationException("deleteWearerInventoryModification");
	}

	@Override
	public void createWearerInventoryModification(long wearerInventoryId, short type, long orgUnitId) throws ServerArchipelException {
		throw new UnsupportedOperationException("createWearerInventoryModification");
	}

	@Override
	public void updateWearerInventoryModification(long wearerInventoryId, short type, long orgUnitId) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateWearerInventoryModification");
	}

	@Override
	public WearerInventoryModification getUniqueWearerInventoryModification(long wearerInventoryId, short type) throws ServerArchipelException {
		throw new UnsupportedOperationException("getUniqueWearerInventoryModification");
	}

	@Override
	public ArrayList loadAllModifications(long wearerInventoryId) throws ServerArchipelException {
		// The condition ties the modifications to the line, and rows come back by
		// WIM.SEQUENCENUMBER. M.ACTIVE stored as 1 reads as active; any other number reads as
		// inactive.
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("WIM.WEARERINVENTORY_ID", SelectionCriteria.EQUAL, Long.valueOf(wearerInventoryId), SelectionCriteria.AND);
		return selectObjects("select M.MODIFICATION_ID, M.CODE, M.ACTIVE, M.DATEINACTIVE, WIM.SEQUENCENUMBER from WEARERINVENTORYMODIFICATION WIM"
				+ " join MODIFICATION M on M.MODIFICATION_ID = WIM.MODIFICATION_ID", sc, "WIM.SEQUENCENUMBER", rs -> {
					WearerInventoryModification modification = new WearerInventoryModification(rs.getLong(1));
					modification.setCode(rs.getString(2));
					modification.setActive(rs.getInt(3) == 1);
					modification.setDateInactive(rs.getDate(4));
					modification.setSequenceNumber(rs.getShort(5));
					return modification;
				});
	}

	@Override
	public void loadInfoForPrintQueue(WearerInventory obj, Language language) throws ServerArchipelException {
		throw new UnsupportedOperationException("loadInfoForPrintQueue");
	}

	@Override
	public void updateWearerInventoryForReturnToStock(long wearerInventoryId, boolean isSetProductuniqueItemAdd, boolean resetQtyRetuned, boolean countInCirculation, boolean updateGdpRelProd) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateWearerInventoryForReturnToStock");
	}

	@Override
	public ArrayList getWearerInvToIssue(long customerId, Date issueDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("getWearerInvToIssue");
	}

	@Override
	public WearerInventory getWearerInvInfoToIssue(long wearerInventoryId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getWearerInvInfoToIssue");
	}

	@Override
	public void updateWearerInventoryForReturnToStockNonUnique(long wearerInventoryId, int noOfItems, int quantityIsRagged, int quantityRagFabricNotReturning, boolean countInCirculation, boolean updateGdpRelProd, boolean decreaseQtyReturned) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateWearerInventoryForReturnToStockNonUnique");
	}

	@Override
	public void updateWearerInventoryForIssueWO(long wearerInventoryId,int qtyIssued, boolean palsAddedToUniqueItem, boolean resetQtyRetuned, long workOrderId,Date issueDate, boolean countInUniqueItems, boolean updateGdpRelProd ) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateWearerInventoryForIssueWO");
	}

	@Override
	public void updateWearerInventoryTemporaryRentStop(ArrayList inventories,Date date, Date resumedOn) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateWearerInventoryTemporaryRentStop");
	}

	@Override
	public WearerInventory loadInfoOutscanWearerInventory(long wearerId, long productId, long sizeId, long finishingMethodId) throws ServerArchipelException {
		throw new UnsupportedOperationException("loadInfoOutscanWearerInventory");
	}

	@Override
	public void updateWearerInventoryForOutscan(long wearerInventoryId, boolean updateQtyReturned,Boolean returnToStock) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateWearerInventoryForOutscan");
	}

	@Override
	public ArrayList getWInvForInitialUpload(long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getWInvForInitialUpload");
	}

	@Override
	public ArrayList<WearerInventory> getCollectionForWEB(long wearerId,long collectionID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getCollectionForWEB");
	}

	@Override
	public void updateWearerInventoriesEndDate(long customerId, Date endDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateWearerInventoriesEndDate");
	}

	/** Whether the employment (wearerInventoryId) holds every product of the standard inventory of the wearer function, active or still to be returned. */
	@Override
	public boolean isWearerInventoryWFComplete(long wearerInventoryId, long wearerFunctionID) throws ServerArchipelException {
		// A wearer function of -1 has no standard inventory to check, so it counts as complete.
		if (wearerFunctionID == -1L) {
			return true;
		}
		// The query looks for a standard inventory product the employment lacks. A product counts
		// as held when one of its lines is still open, or has ended with
		// QTYTOBERETURNEDDECREASEMAX above 0. The answer is true only when selectValue gives null,
		// so a function needing jacket and trousers, with only an open jacket line, finds trousers
		// and answers false.
		return selectValue("select 1 from STANDARDINVENTORY SI where SI.WEARERFUNCTION_ID = ? and not exists (select 1 from WEARERINVENTORY WI"
				+ " where WI.WEAREREMPLOYMENT_ID = ? and WI.PRODUCT_ID = SI.PRODUCT_ID and (WI.DATEINACTIVE is null or WI.QTYTOBERETURNEDDECREASEMAX > ?))",
				wearerFunctionID, wearerInventoryId, 0) == null;
	}

	@Override
	public ArrayList getAllProducts(ArrayList<Long> wearers, long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllProducts");
	}

	@Override
	public void updateWearerInventoryChangesPerWeek(long wearerId, long productId , int changesPerWeek) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateWearerInventoryChangesPerWeek");
	}

	@Override
	public ArrayList getWearerInvForLeaseWashToInvoice(long customerId, Date endDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("getWearerInvForLeaseWashToInvoice");
	}

	/**
	 * The inventory lines of the customer's wearers in force at the end date whose washes are invoiced: those with items in
	 * circulation, or all of them when the laundries are counted alone (per inventory line, from the deliveries).
	 */
	@Override
	public ArrayList getWearerInvForLeaseWashToInvoice(long customerId, Date endDate, boolean laundriesAlone) throws ServerArchipelException {
		return getWearerInvToInvoice(customerId, endDate, laundriesAlone, (ArrayList) null, false);
	}

	@Override
	public boolean existsWearerInventoryForWearerFunction(long wearerId, long wearerFunctionId, int modificationType) throws ServerArchipelException {
		throw new UnsupportedOperationException("existsWearerInventoryForWearerFunction");
	}

	@Override
	public ArrayList getAllWearerInventoriesForStandardInventory(long standardInventoryId, long productId, int statusSIL) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllWearerInventoriesForStandardInventory");
	}

	@Override
	public int countWearerInventoryWithCircInventory(long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("countWearerInventoryWithCircInventory");
	}

	@Override
	public void updateInventoriesForGDWearer(long wearerInId, Date doneOn, Date physicalReceipt, Date stopRentOn, Date resumedOn) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateInventoriesForGDWearer");
	}

	@Override
	public ArrayList getAllNotCompletedWorkOrderLinesForWearerInventory( long wearerId, long productId, long sizeId, long finishingMethodId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllNotCompletedWorkOrderLinesForWearerInventory");
	}

	@Override
	public boolean hasWearerInventorySubstitutes(long wearerInventoryId) throws ServerArchipelException {
		// The substitute count defaults to 0, so a line that is not found has no substitutes.
		return getNumberOfSubstitutesForWearerInventory(wearerInventoryId) > 0;
	}

	@Override
	public ArrayList getAllWInvForRagAfterGracePeriod(Date periodStartDate, long folderId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllWInvForRagAfterGracePeriod");
	}

	@Override
	/**
	 * Stores on the wearer inventories that an invoice charged for loss (those that hold their loss-charge invoice line;
	 * a line that only warns is not held) that line, the end of its invoice's period as their loss-charge date and the
	 * garments that the line charged as charged too (the decrease, or the garments of a line or wearer that ended); a
	 * decrease to come is no longer.
	 */
	public void updateLossInvoiceLine(ArrayList wearerInventoryList) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// The billed quantity is added to LOSSCHARGEDQTY, not put in its place, so earlier
			// loss charges of the line stay counted: 2 charged before plus a billed 3 leave 5. The
			// billed quantity is narrowed to int, dropping any fraction. Resetting
			// DECREASEINVENTORY to 0 clears the mark from attachDecreaseFlagNonUniqueItem, so the
			// decrease no longer selects the line for loss invoicing.
			stmt = Transaction.getConnection().prepareStatement("update WEARERINVENTORY set LOSSCHARGEINVOICELINE_ID = ?, LOSSCHARGEDATE = ?,"
					+ " LOSSCHARGEDQTY = LOSSCHARGEDQTY + ?, DECREASEINVENTORY = 0 where WEARERINVENTORY_ID = ?");
			for (Object element : wearerInventoryList) {
				WearerInventory wearerInventory = (WearerInventory) element;
				// Lines whose loss line is not set are skipped. A set line must carry its invoice
				// header with an end date, since that date becomes LOSSCHARGEDATE.
				if (wearerInventory.getLossChargeInvoiceLine() == null) {
					continue;
				}
				stmt.setLong(1, wearerInventory.getLossChargeInvoiceLine().getID());
				stmt.setDate(2, wearerInventory.getLossChargeInvoiceLine().getInvoiceHeader().getEndDate());
				stmt.setInt(3, (int) wearerInventory.getLossChargeInvoiceLine().getBilledQty());
				stmt.setLong(4, wearerInventory.getID());
				stmt.executeUpdate();
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public void updateLossInvoiceLine(ArrayList wearerInventoryList, boolean lossChargeAndFabricDevaluation) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateLossInvoiceLine");
	}

	@Override
	/** The inventory lines of the customer's wearers that hold credits no invoice holds yet, with their employments and wearers. */
	public ArrayList getAllWearerInventoriesWithCredits(long customerId) throws ServerArchipelException {
		// INVOICEHEADERID 0 marks a credit that no invoice holds yet. updateOpenCredits sets a
		// real header id, which takes the line's credits out of this selection. The values are the
		// customer id and that 0, in placeholder order.
		ArrayList<Object> values = new ArrayList<Object>();
		values.add(customerId);
		values.add(0);
		return selectWithEmployments(new StringBuilder(WEARERS_OF_CUSTOMER + " and WEARERINVENTORY_ID in (select C.WEARERINVENTORY_ID from WEARERINVENTORYCREDIT C"
				+ " where C.INVOICEHEADERID = ?)"), values, null);
	}

	/** The credits of the inventory line (WEARERINVENTORYCREDIT) that no invoice holds yet. */
	@Override
	public ArrayList loadAllOpenCredits(long wearerInventoryId) throws ServerArchipelException {
		ArrayList<WearerInventoryCredit> credits = new ArrayList<WearerInventoryCredit>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Column 1 is read as the credit's id, so the generic read starts at column 2.
			// genericReadDataIntoObject returns the index after the generic fields, which is where
			// the appended COSTCENTER_ID sits. The cost center key is tested with wasNull and
			// gives null for NULL.
			stmt = Transaction.getConnection().prepareStatement("select " + getGenericTableFields(WearerInventoryCredit.class)
					+ ", WEARERINVENTORYCREDIT.COSTCENTER_ID from WEARERINVENTORYCREDIT where WEARERINVENTORYCREDIT.WEARERINVENTORY_ID = ?"
					+ " and WEARERINVENTORYCREDIT.INVOICEHEADERID = ? order by WEARERINVENTORYCREDIT.WEARERINVENTORYCREDIT_ID");
			stmt.setLong(1, wearerInventoryId);
			stmt.setLong(2, 0);
			rs = stmt.executeQuery();
			while (rs.next()) {
				WearerInventoryCredit credit = new WearerInventoryCredit(rs.getLong(1));
				int index = genericReadDataIntoObject(rs, credit, 2, WearerInventoryCredit.class);
				long costCenterID = rs.getLong(index);
				credit.setCostCenter(rs.wasNull() ? null : new CostCenter(costCenterID));
				credits.add(credit);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return credits;
	}

	@Override
	public void updateOpenCredits(ArrayList credits, long invoiceHeaderId) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// Once INVOICEHEADERID is no longer 0 the credits drop out of loadAllOpenCredits and
			// getAllWearerInventoriesWithCredits. Each element must be a WearerInventoryCredit.
			stmt = Transaction.getConnection().prepareStatement("update WEARERINVENTORYCREDIT set INVOICEHEADERID = ? where WEARERINVENTORYCREDIT_ID = ?");
			for (Object credit : credits) {
				stmt.setLong(1, invoiceHeaderId);
				stmt.setLong(2, ((WearerInventoryCredit) credit).getID());
				stmt.executeUpdate();
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * The active inventory lines (with their employment, wearer and size) of the customer's product, size (any when -1) and
	 * finishing method, of the employments of the wearer function (any when -1) at distribution points of the departments
	 * numbered from min to max, whose emblem template is to change: to connect, the lines without one (all when
	 * overwriting existing ones); to disconnect, the lines with one. By wearer number and employment.
	 */
	@Override
	public ArrayList getAllWearerInventoriesForUpdateEmblem(long customerId, long productId, long sizeId, long finishingMethodId, long wearerFunctionId, boolean overwriteExisting,
			long minDepartmentNumber, long maxDepartmentNumber, boolean connect) throws ServerArchipelException {
		// Today, without its time part, is the date the line must be active on. The value list
		// grows in placeholder order: customer, today twice, product, the size when given, the
		// finishing method, the function when given, then the two department numbers. onlyIf is
		// called at the point where its fragment sits in the statement, so a value it adds lands
		// in the right slot.
		Date today = ABSUtil.getDateClear(new Date(System.currentTimeMillis()));
		ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(customerId, today, today, productId));
		String ofSize = onlyIf(sizeId != -1, " and WI.SIZEDEFINITION_ID = ?", values, sizeId);
		values.add(finishingMethodId);
		String ofFunction = onlyIf(wearerFunctionId != -1, " and WE.WEARERFUNCTION_ID = ?", values, wearerFunctionId);
		values.add(minDepartmentNumber);
		values.add(maxDepartmentNumber);
		// The template condition depends on both flags. Connecting with overwrite takes every
		// line, connecting without it takes only lines with no template, and disconnecting takes
		// only lines that have one. Department numbers are inclusive, so min 100 and max 199 take
		// departments 100 to 199. The correlated subquery sorts by each line's wearer number, then
		// by employment and line id.
		ArrayList<WearerInventory> lines = selectRows("WEARERINVENTORY_ID in (select WI.WEARERINVENTORY_ID" + ACTIVE_OF_CUSTOMER + " and WI.PRODUCT_ID = ?"
				+ ofSize + " and WI.FINISHINGMETHOD_ID = ?" + ofFunction
				+ " and exists (select 1 from DISTRIBUTIONPOINT DP, DEPARTMENT D where DP.DISTRIBUTIONPOINT_ID = WE.DISTRIBUTIONPOINT_ID"
				+ " and D.DEPARTMENT_ID = DP.DEPARTMENT_ID and D.DEPARTMENTNUMBER between ? and ?)"
				+ (connect ? (overwriteExisting ? "" : " and WI.EMBLEMTEMPLATE_ID is null") : " and WI.EMBLEMTEMPLATE_ID is not null") + ")"
				+ " order by (select W.WEARERNUMBER from WEARER W, WEAREREMPLOYMENT E where E.WEAREREMPLOYMENT_ID = WEARERINVENTORY.WEAREREMPLOYMENT_ID and W.WEARER_ID = E.WEARER_ID),"
				+ " WEAREREMPLOYMENT_ID, WEARERINVENTORY_ID", values.toArray());
		for (WearerInventory wi : lines) {
			// loadRelatedInfo loads the employment row, which sets its wearer, and then the wearer
			// itself. The size is loaded only when the line has one.
			pdWearerEmployment.loadRelatedInfo(wi.getWearerEmployment());
			if (wi.getSizeDefinition() != null) {
				genericLoadInfo(wi.getSizeDefinition());
			}
		}
		return lines;
	}

	/** Sets the emblem template of the inventory line (none for -999); whether the line was changed. */
	@Override
	public boolean updateEmblem(long wearerInventoryId, long emblemTemplateId) throws ServerArchipelException {
		// -999 clears the template instead of pointing at an id. The answer is false when no row
		// has the line id.
		return update("update WEARERINVENTORY set EMBLEMTEMPLATE_ID = ? where WEARERINVENTORY_ID = ?", emblemTemplateId == -999 ? null : Long.valueOf(emblemTemplateId), wearerInventoryId) > 0;
	}

	/**
	 * The unique items of the inventory line (its employment's of its product and size) get the flag (when an emblem is
	 * connected: it is missing on them) or lose it (when disconnected). Answers their codes, ", " between.
	 */
	@Override
	public String getUniqueItemForUpdateEmblem(long wearerInventoryId, long flagId, boolean connect) throws ServerArchipelException {
		// Connecting picks only items that lack the flag, so no item gets it twice; disconnecting
		// picks only items that hold it. Items come by IDCODE, which sets the order of the
		// returned codes.
		ArrayList<Object> items = selectColumn("select UI.UNIQUEITEM_ID from UNIQUEITEM UI, WEARERINVENTORY WI where WI.WEARERINVENTORY_ID = ? and UI.WEAREREMPLOYMENT_ID = WI.WEAREREMPLOYMENT_ID"
				+ " and UI.PRODUCT_ID = WI.PRODUCT_ID and UI.SIZEDEFINITION_ID = WI.SIZEDEFINITION_ID and " + (connect ? "not " : "")
				+ "exists (select 1 from UNIQUEITEMFLAG F where F.UNIQUEITEM_ID = UI.UNIQUEITEM_ID and F.FLAG_ID = ?) order by UI.IDCODE", wearerInventoryId, flagId);
		StringBuilder codes = new StringBuilder();
		for (Object item : items) {
			long uniqueItemId = ((Number) item).longValue();
			if (connect) {
				try {
					// Each flag row gets the next table id, today's date, the session's system
					// user and the current timestamp. A failure on an insert goes to the exception
					// handler.
					update("insert into UNIQUEITEMFLAG (UNIQUEITEMFLAG_ID, UNIQUEITEM_ID, FLAG_ID, DATEVALUE, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, CURRENT_DATE, ?, CURRENT_TIMESTAMP)",
							getTableNextID("UNIQUEITEMFLAG"), uniqueItemId, flagId, getSysUserID());
				} catch (SQLException e) {
					ExceptionHandlerServer.handle(e);
				}
			} else {
				update("delete from UNIQUEITEMFLAG where UNIQUEITEM_ID = ? and FLAG_ID = ?", uniqueItemId, flagId);
			}
			// Each code is read with its own query and joined with ", ", with none before the
			// first. Items A1 and A2 give "A1, A2"; no items give an empty string.
			codes.append(codes.length() == 0 ? "" : ", ").append(selectValue("select IDCODE from UNIQUEITEM where UNIQUEITEM_ID = ?", uniqueItemId));
		}
		return codes.toString();
	}

	/**
	 * The non-pool items of the inventory line (UNIQUEITEMNONPOOL) get the flag (when an emblem is connected) or lose it
	 * (when disconnected). Answers their ids, ", " between.
	 */
	@Override
	public String getNonUniqueItemForUpdateEmblem(long wearerInventoryId, long flagId, boolean connect) throws ServerArchipelException {
		// Connecting takes items with no flag or another flag, so a different flag is replaced.
		// The explicit FLAG_ID is null is needed because <> never matches NULL. Disconnecting
		// clears only items that hold this very flag. The ids are joined with ", ", and the result
		// is empty when nothing changed.
		ArrayList<Object> items = selectColumn("select UNIQUEITEMNONPOOL_ID from UNIQUEITEMNONPOOL where WEARERINVENTORY_ID = ? and "
				+ (connect ? "(FLAG_ID is null or FLAG_ID <> ?)" : "FLAG_ID = ?") + " order by UNIQUEITEMNONPOOL_ID", wearerInventoryId, flagId);
		StringBuilder ids = new StringBuilder();
		for (Object item : items) {
			update("update UNIQUEITEMNONPOOL set FLAG_ID = ? where UNIQUEITEMNONPOOL_ID = ?", connect ? Long.valueOf(flagId) : null, item);
			ids.append(ids.length() == 0 ? "" : ", ").append(item);
		}
		return ids.toString();
	}

	@Override
	public int getNoOfNotAddedProducts(long wearerId,long customerId, int creationReason) throws ServerArchipelException {
		throw new UnsupportedOperationException("getNoOfNotAddedProducts");
	}

	/** The business unit that processes the inventory of the wearer (wearerInventoryId): that of its customer; null when the wearer has no inventory. */
	@Override
	public BusinessUnit getBUOfFirstInventoryLine(long wearerInventoryId) throws ServerArchipelException {
		long id = selectLong("select C.DEFAULTBUSINESSUNIT_ID from CUSTOMER C, WEARER W where C.CUSTOMER_ID = W.CUSTOMER_ID and W.WEARER_ID = ?"
				+ " and exists (select 1 from WEARERINVENTORY WI, WEAREREMPLOYMENT WE where WI.WEAREREMPLOYMENT_ID = WE.WEAREREMPLOYMENT_ID and WE.WEARER_ID = W.WEARER_ID)",
				-1L, wearerInventoryId);
		if (id == -1L) {
			return null;
		}
		BusinessUnit businessUnit = new BusinessUnit(id);
		genericLoadInfo(businessUnit);
		return businessUnit;
	}

	@Override
	public boolean isSizeUsedByWearerInventory(long sizeId) throws ServerArchipelException {
		throw new UnsupportedOperationException("isSizeUsedByWearerInventory");
	}

	@Override
	public WearerInventory getWearerInventory(long wearerId, long employmentId, long productId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getWearerInventory");
	}

	@Override
	public long getWearerInventoryID(long wearerId, long employmentId, long productId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getWearerInventoryID");
	}

	@Override
	public WearerInventory getFirstWearerInventory(long wearerId, long emplId, long productId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getFirstWearerInventory");
	}

	/** Reactivates the ended inventory lines of the wearers of the customer for the product, size (sizeDefinitionID; any when sizeID is -1, the star size) and finishing method of a reactivated product list line: active again, nothing returned. */
	@Override
	public void updateWearerInventoryReturnedQty(long customerID, long productID, long sizeID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException {
		// Values follow the placeholders: "Y" and 0 for the set clause, then the product, the size
		// when one is given, the finishing method and the customer. Only lines that have an end
		// date are touched; open lines keep their returned quantity.
		ArrayList<Object> values = new ArrayList<Object>(Arrays.asList("Y", 0, productID));
		String ofSize = onlyIf(sizeID != -1, " and SIZEDEFINITION_ID = ?", values, sizeDefinitionID);
		values.add(finishingMethodID);
		values.add(customerID);
		update("update WEARERINVENTORY set DATEINACTIVE = null, ISACTIVE = ?, RETURNEDQTY = ? where DATEINACTIVE is not null and PRODUCT_ID = ?"
				+ ofSize + " and FINISHINGMETHOD_ID = ? and WEAREREMPLOYMENT_ID in (select WE.WEAREREMPLOYMENT_ID from WEAREREMPLOYMENT WE, WEARER W"
				+ " where W.WEARER_ID = WE.WEARER_ID and W.CUSTOMER_ID = ?)", values.toArray());
	}

	@Override
	public void updateWearerInventoriesDateInactive(ArrayList wearerInventoriesToUpdate,Date dateInactive) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateWearerInventoriesDateInactive");
	}

	/**
	 * Whether garments of the inventory line are in circulation on the date: non-unique ones not charged as lost nor
	 * customer owned, or unique items issued on it.
	 */
	@Override
	public boolean hasInvoicableItemsInCirculation(long wearerInventoryId, Date date) throws ServerArchipelException {
		// The date limits only the start: lines active on or before it qualify whatever their end
		// date. The open quantity is circulation minus charged as lost minus CIRCINVCOG. With 3, 1
		// and 2 it is 0, and the answer then rests on non-pool garments with CUSTOMEROWNED 0 and
		// CHARGEDFORLOSS "N". At most one row is counted, so any count above 0 means yes.
		return selectLong("select count(*) from WEARERINVENTORY WI where WI.WEARERINVENTORY_ID = ? and WI.DATEACTIVE <= ? and (WI.CIRCINVENTORY - WI.LOSSCHARGEDQTY - WI.CIRCINVCOG > ?"
				+ " or exists (select 1 from UNIQUEITEMNONPOOL U where U.WEARERINVENTORY_ID = WI.WEARERINVENTORY_ID and U.CUSTOMEROWNED = ? and U.CHARGEDFORLOSS = ?))", 0L,
				wearerInventoryId, date, 0, 0, "N") > 0;
	}

	@Override
	public int getquantityCOG(long wearerInventoryId,boolean isUniqueItem) throws ServerArchipelException {
		throw new UnsupportedOperationException("getquantityCOG");
	}

	/** Ends the open inventory of the inactive wearers of the customer on the date each wearer became inactive. */
	@Override
	public void updateWearerInventoriesIssuedQuitAndEndDateForAllWearers(long customerId) throws ServerArchipelException {
		// Each open line takes the end date of its own wearer through the correlated subquery.
		// Lines that already have an end date keep it, and lines of wearers still active are left
		// alone.
		update("update WEARERINVENTORY WI set DATEINACTIVE = (select W.DATEINACTIVE from WEARER W, WEAREREMPLOYMENT WE where WE.WEARER_ID = W.WEARER_ID"
				+ " and WE.WEAREREMPLOYMENT_ID = WI.WEAREREMPLOYMENT_ID), ISACTIVE = ? where DATEINACTIVE is null and WEAREREMPLOYMENT_ID in"
				+ " (select WE.WEAREREMPLOYMENT_ID from WEAREREMPLOYMENT WE, WEARER W where W.WEARER_ID = WE.WEARER_ID and W.CUSTOMER_ID = ? and W.DATEINACTIVE is not null)",
				"N", customerId);
	}

	@Override
	public void loadAdditionalInfoForMoveUniqueItems(PersistentObject wi) throws ServerArchipelException {
		throw new UnsupportedOperationException("loadAdditionalInfoForMoveUniqueItems");
	}

	@Override
	public boolean isSales(long wearerInventoryId, long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("isSales");
	}

	@Override
	public long getInventoryQtyPerWearerEmployment(long wearerEmploymentId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getInventoryQtyPerWearerEmployment");
	}

	/** The emblem template of the product in the standard inventory of the function of the employment, else on the product list of the customer; null when neither has one. */
	@Override
	public EmblemTemplate getEmblemTemplateFromWearerFunctionOrPLPC(long wearerId, long employmentId, long productId, long sizeId, long fmId) throws ServerArchipelException {
		// The standard inventory of the employment's function is searched first, on the exact
		// finishing method or on rows with no finishing method. The wearer and size matter only to
		// the fallback.
		long id = selectLong("select SI.EMBLEMTEMPLATE_ID from STANDARDINVENTORY SI, WEAREREMPLOYMENT WE where WE.WEAREREMPLOYMENT_ID = ? and SI.WEARERFUNCTION_ID = WE.WEARERFUNCTION_ID"
				+ " and SI.PRODUCT_ID = ? and (SI.FINISHINGMETHOD_ID = ? or SI.FINISHINGMETHOD_ID is null) and SI.EMBLEMTEMPLATE_ID is not null", -1L, employmentId, productId, fmId);
		if (id == -1L) {
			// In the product list fallback, nulls last puts a row for the exact size before a row
			// with no size. -1 from both lookups becomes null in loadEmblemTemplate.
			id = selectLong("select PL.EMBLEMTEMPLATE_ID from PRODUCTLISTPERCUSTOMER PL, WEARER W where W.WEARER_ID = ? and PL.CUSTOMER_ID = W.CUSTOMER_ID and PL.PRODUCT_ID = ?"
					+ " and (PL.SIZEDEFINITION_ID = ? or PL.SIZEDEFINITION_ID is null) and (PL.FINISHINGMETHOD_ID = ? or PL.FINISHINGMETHOD_ID is null)"
					+ " and PL.EMBLEMTEMPLATE_ID is not null order by PL.SIZEDEFINITION_ID nulls last", -1L, wearerId, productId, sizeId, fmId);
		}
		return loadEmblemTemplate(id);
	}

	@Override
	public ArrayList getAllInventoriesForProductConversion(long wearerId, long employmentId, long productId, long sizeId, long fmId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllInventoriesForProductConversion");
	}

	@Override
	public ArrayList getAllInventoriesForInvoiceCategory(long wearerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllInventoriesForInvoiceCategory");
	}

	/**
	 * The maximum inventory (or, when not by maximum, the garments in circulation) of the customer's inventory lines
	 * of the product, size and finishing method active on the date; of the invoice category only, unless it is -1.
	 */
	@Override
	public int getInventoryForCustomerProductSizeFM(long customerId, long productId, long sizeId, long finishingMethodId, Date date, boolean byMaxInventory, boolean isGrace,
			int invoiceCategory) throws ServerArchipelException {
		// Values follow the placeholders: customer, date twice, product, size and finishing
		// method, then the invoice category when it is not -1. byMaxInventory picks the summed
		// column in the SQL text, and 0 is the default handed to selectLong.
		ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(customerId, date, date, productId, sizeId, finishingMethodId));
		String ofCategory = onlyIf(invoiceCategory != -1, " and WI.WEARERINVOICECATEGORY_ID = ?", values, invoiceCategory);
		return (int) selectLong("select sum(" + (byMaxInventory ? "WI.MAXINVENTORY" : "WI.CIRCINVENTORY") + ")" + ACTIVE_OF_CUSTOMER
				+ " and WI.PRODUCT_ID = ? and WI.SIZEDEFINITION_ID = ? and WI.FINISHINGMETHOD_ID = ?" + ofCategory, 0L, values.toArray());
	}

	@Override
	public long getCustomerIDFromWearerInventory(long wearerInventoryId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getCustomerIDFromWearerInventory");
	}

	@Override
	public void loadDetailForPLPCDefined(PersistentObject wi, long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("loadDetailForPLPCDefined");
	}

	/** The quantity of the inventory line charged as lost (of a set line too). */
	@Override
	public int loadLossChargedQty(long wearerInventoryId, boolean isSet) throws ServerArchipelException {
		// 0 is the default handed to selectLong when no row has the id.
		return (int) selectLong("select LOSSCHARGEDQTY from WEARERINVENTORY where WEARERINVENTORY_ID = ?", 0L, wearerInventoryId);
	}

	/**
	 * The code of another finishing method with which the customer's wearer already has an inventory line of the product
	 * and size in the employment (any of his employments: 0 or less) (the screen that makes customer-owned items unique
	 * passes customer, wearer, employment, product, size and finishing method); null when he has none.
	 */
	@Override
	public String existsWearerInventoryWithDifferentFinishMethod(long customerID, long wearerID, long wearerEmploymentID, long productID, long sizeID, long finishingMethodID) throws ServerArchipelException {
		// When several other finishing methods exist, min answers the lowest code. When there are
		// none, min yields NULL and the method answers null. The employment filter is added only
		// for a positive employment id, and its value comes after the others.
		ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(wearerID, customerID, productID, sizeID, finishingMethodID));
		String ofEmployment = onlyIf(wearerEmploymentID > 0, " and WE.WEAREREMPLOYMENT_ID = ?", values, wearerEmploymentID);
		Object code = selectValue("select min(FM.CODE) from WEARERINVENTORY WI, WEAREREMPLOYMENT WE, WEARER W, FINISHINGMETHOD FM where WE.WEAREREMPLOYMENT_ID = WI.WEAREREMPLOYMENT_ID"
				+ " and W.WEARER_ID = WE.WEARER_ID and W.WEARER_ID = ? and W.CUSTOMER_ID = ? and WI.PRODUCT_ID = ? and WI.SIZEDEFINITION_ID = ?"
				+ " and FM.FINISHINGMETHOD_ID = WI.FINISHINGMETHOD_ID and WI.FINISHINGMETHOD_ID <> ?" + ofEmployment, values.toArray());
		return code != null ? code.toString() : null;
	}

	@Override
	public SizeDefinition getSizeFromWI(long wearerInventoryId,long sizeProfileId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getSizeFromWI");
	}

	@Override
	public FinishingMethod getFinishingMethodFromWI(long wearerInventoryId,long finishingMethodProfileId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getFinishingMethodFromWI");
	}

	/** The inventory lines of the employment (wearerId) still active: from tomorrow on, or today too when includeCurrent. */
	@Override
	public ArrayList getInfoCollection2(long wearerId, long collectionId,boolean includeCurrent) throws ServerArchipelException {
		// Without includeCurrent the bound is the current time plus 24 hours, computed from
		// milliseconds. The first argument is matched against WEAREREMPLOYMENT_ID.
		return selectRows("WEAREREMPLOYMENT_ID = ? and (DATEINACTIVE is null or DATEINACTIVE > ?) order by WEARERINVENTORY_ID", wearerId,
				includeCurrent ? new Date(System.currentTimeMillis()) : new Date(System.currentTimeMillis() + 24L * 60 * 60 * 1000));
	}

	/** The inventory line with its employment. */
	@Override
	public WearerInventory getWearerInventoryAndEmployment(long wearerInventoryId) throws ServerArchipelException {
		WearerInventory wearerInventory = new WearerInventory(wearerInventoryId);
		// loadInfo reads the line's row, which sets the employment reference; only then can the
		// employment be loaded.
		loadInfo(wearerInventory);
		if (wearerInventory.getWearerEmployment() != null) {
			genericLoadInfo(wearerInventory.getWearerEmployment());
		}
		return wearerInventory;
	}

	@Override
	public WearerInventory hasAlreadyWearerInventory(long wearerId,long employmentId, long productId) throws ServerArchipelException {
		throw new UnsupportedOperationException("hasAlreadyWearerInventory");
	}

	@Override
	public ArrayList fillInfoForWearerInv(ArrayList wearerList) throws ServerArchipelException {
		throw new UnsupportedOperationException("fillInfoForWearerInv");
	}

	@Override
	public void updateQtyToBeReturnedDecreaseMaxForOldWI(long oldWearerInventoryId, WorkOrderLine workOrderLine, int max) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateQtyToBeReturnedDecreaseMaxForOldWI");
	}

	/**
	 * Per inventory line (the object itself) its quantities, charged and free of charge: maximum, in circulation
	 * (free: the free-of-charge quantity it holds), substitutes; what is still to deliver on the open work order lines
	 * of its employment for its product, size and finishing method, split by whether the line's reason code is a
	 * replacement reason; and its garments marked for replacement.
	 */
	@Override
	public HashMap getOrderedQtyForWearerInventory(ArrayList wearerInventoriesHE) throws ServerArchipelException {
		// One statement is prepared for all lines. The sixteen fixed parameters are bound once
		// before the loop, and only the seventeenth, the line id, changes. Results are keyed by
		// the objects passed in, so callers look them up with those same objects. A line id not
		// found in the table still gets an empty QuantityOrderedDTO.
		HashMap<WearerInventory, QuantityOrderedDTO> ordered = new HashMap<WearerInventory, QuantityOrderedDTO>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// A work order is open when it has no completion date, or when that date equals
			// ABSUtil.getABSMaxDate(). The reason code comes through a left join, so a work order
			// line without a reason code falls under the non-replacement sums.
			String openLines = " from WORKORDERLINE WOL join WORKORDER WO on WO.WORKORDER_ID = WOL.WORKORDER_ID left join REASONCODE RC on RC.REASONCODE_ID = WOL.REASONCODE_ID"
					+ " where (WO.COMPLETIONDATE is null or WO.COMPLETIONDATE = ?) and WO.WEAREREMPLOYMENT_ID = WI.WEAREREMPLOYMENT_ID and WOL.PRODUCT_ID = WI.PRODUCT_ID"
					+ " and WOL.SIZEDEFINITION_ID = WI.SIZEDEFINITION_ID and WOL.FINISHINGMETHOD_ID = WI.FINISHINGMETHOD_ID";
			String notReplacement = " and (RC.ISREPLACEMENTREASON is null or RC.ISREPLACEMENTREASON <> ?)";
			String replacement = " and RC.ISREPLACEMENTREASON = ?";
			// What is still to deliver is ordered minus filled minus cancelled: 10 ordered, 6
			// filled and 1 cancelled leave 3. A sum over no open lines is NULL, which getInt reads
			// as 0.
			String toDeliver = " (select sum(WOL.QUANTITYORDERED - WOL.QUANTITYFILLED - WOL.QUANTITYCANCELLED)" + openLines;
			String markedItems = " from UNIQUEITEMNONPOOL U where U.WEARERINVENTORY_ID = WI.WEARERINVENTORY_ID and U.MARKEDFORREPLACEMENT = ?";
			stmt = Transaction.getConnection().prepareStatement("select WI.MAXINVENTORY, WI.MAXFREEOFCHARGE, WI.CIRCINVENTORY, WI.NUMBEROFSUBSTITUTES,"
					+ toDeliver + notReplacement + " and WOL.FREEOFCHARGE = ?)," + toDeliver + replacement + " and WOL.FREEOFCHARGE = ?),"
					+ " (select count(*)" + markedItems + " and U.FREEOFCHARGE = ?), (select count(*)" + markedItems + " and U.FREEOFCHARGE = ?), WI.FREEOFCHARGERQTY,"
					+ toDeliver + notReplacement + " and WOL.FREEOFCHARGE = ?)," + toDeliver + replacement + " and WOL.FREEOFCHARGE = ?)"
					+ " from WEARERINVENTORY WI where WI.WEARERINVENTORY_ID = ?");
			Date open = ABSUtil.getABSMaxDate();
			// The array follows the placeholders of the select. First come the open date, "Y" and
			// 0 for the charged non-replacement sum, and the same for the charged replacement sum.
			// Then come marked 1 with free 0 and marked 1 with free 1, then the open date, "Y" and
			// 1 twice for the free sums. A change to the column list needs the same change here.
			Object[] values = { open, "Y", 0, open, "Y", 0, 1, 0, 1, 1, open, "Y", 1, open, "Y", 1 };
			for (int i = 0; i < values.length; i++) {
				stmt.setObject(i + 1, values[i]);
			}
			for (Object element : wearerInventoriesHE) {
				WearerInventory wearerInventory = (WearerInventory) element;
				stmt.setLong(values.length + 1, wearerInventory.getID());
				rs = stmt.executeQuery();
				QuantityOrderedDTO quantities = new QuantityOrderedDTO();
				if (rs.next()) {
					quantities.setQuantityMax(rs.getInt(1));
					quantities.setQuantityMaxFree(rs.getInt(2));
					quantities.setQuantityCirc(rs.getInt(3));
					quantities.setQuantitySubstitute(rs.getInt(4));
					quantities.setQuantityWoNoReplacement(rs.getInt(5));
					quantities.setQuantityWoReplacement(rs.getInt(6));
					quantities.setQuantityMarkedForReplacement(rs.getInt(7));
					quantities.setQuantityMarkedForReplacementFree(rs.getInt(8));
					quantities.setQuantityCircFree(rs.getInt(9));
					quantities.setQuantityWoNoReplacementFree(rs.getInt(10));
					quantities.setQuantityWoReplacementFree(rs.getInt(11));
				}
				// The result set is closed before the next execute on the same statement; the
				// finally block closes the last one.
				DbUtils.close(rs);
				ordered.put(wearerInventory, quantities);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return ordered;
	}

	@Override
	public void getAmountsCollectionWearerInventory(ArrayList wearerInventoriesHE,HashMap mapContainingQtyOrdered) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAmountsCollectionWearerInventory");
	}

	/**
	 * Whether the wearer of the employment has an inventory line of another employment that is active in the period from
	 * the start to the end date.
	 */
	@Override
	public boolean existsOtherWearerInvEmployment(long wearerEmploymentId, Date invoiceDate, Date startDate, Date endDate) throws ServerArchipelException {
		// Unlike the other active tests here, the end date is inclusive: a line ending on the
		// start date still overlaps. Missing end or start dates fall back to the invoice date, so
		// with neither given the test covers that single day. The given employment itself is left
		// out through the <> condition.
		return selectLong("select count(*) from WEARERINVENTORY WI, WEAREREMPLOYMENT WE, WEAREREMPLOYMENT E where E.WEAREREMPLOYMENT_ID = ? and WE.WEARER_ID = E.WEARER_ID"
				+ " and WE.WEAREREMPLOYMENT_ID <> E.WEAREREMPLOYMENT_ID and WI.WEAREREMPLOYMENT_ID = WE.WEAREREMPLOYMENT_ID and WI.DATEACTIVE <= ? and (WI.DATEINACTIVE is null or WI.DATEINACTIVE >= ?)",
				0L, wearerEmploymentId, endDate != null ? endDate : invoiceDate, startDate != null ? startDate : invoiceDate) > 0;
	}

	/**
	 * A garment of the product and size handed to the wearer of the employment on the date: its inventory line of the
	 * product counts one more in circulation and takes the size; without one, the line is made, active from the date.
	 */
	@Override
	public void createOrUpdateWearerInventoryForLctTransaction(long wearerId, long employmentId, long productId, long sizeId, String userLogin, Date transactionDate)
			throws ServerArchipelException {
		// The lowest id among the lines of the product still open on the transaction date is
		// taken. A line of another size is reused too, and then takes the new size. A new line
		// starts active on the transaction date.
		WearerInventory inventory = selectRow("WEAREREMPLOYMENT_ID = ? and PRODUCT_ID = ? and (DATEINACTIVE is null or DATEINACTIVE > ?) order by WEARERINVENTORY_ID",
				employmentId, productId, transactionDate);
		if (inventory == null) {
			inventory = new WearerInventory();
			inventory.setWearerEmployment(new WearerEmployment(employmentId));
			inventory.setProduct(new Product(productId));
			inventory.setDateActive(transactionDate);
		}
		inventory.setSizeDefinition(new SizeDefinition(sizeId));
		// Circulation goes up by one, and the maximum rises only when circulation passes it.
		// Maximum 3 with circulation 3 becomes 4 and 4; maximum 5 with circulation 2 becomes 5 and
		// 3.
		inventory.setCircInventory(inventory.getCircInventory() + 1);
		inventory.setMaxInventory(Math.max(inventory.getMaxInventory(), inventory.getCircInventory()));
		// A line read from the table has a positive id and is stored. One built here is created
		// instead, which relies on a new WearerInventory having no positive id.
		if (inventory.getID() > 0) {
			store(inventory);
		} else {
			create(inventory);
		}
	}

	@Override
	public ArrayList getWearerInventoriesForIssueBagContents(long wearerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getWearerInventoriesForIssueBagContents");
	}

	@Override
	public void updateWearerInventoryForIssuebagContentsScan(long wearerInventoryId, String userLogin, WearerInventory wearerInv) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateWearerInventoryForIssuebagContentsScan");
	}

	@Override
	public int countWearerInventories(long wearerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("countWearerInventories");
	}

	@Override
	public long getFirstProductWithoutInvLine(long customerId, String arrayOfIds, long folderId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getFirstProductWithoutInvLine");
	}

	@Override
	public ArrayList getInfoWearerInventoryForPDA(long wearerId,Date date) throws ServerArchipelException {
		throw new UnsupportedOperationException("getInfoWearerInventoryForPDA");
	}

	@Override
	public ArrayList getInfoWearerInventoryForPDA(long wearerId, Date date, Language pdalanguage) throws ServerArchipelException {
		throw new UnsupportedOperationException("getInfoWearerInventoryForPDA");
	}

	/**
	 * The surplus garments of the inventory line (UNIQUEITEMNONPOOL) get the flag to be returned (AUTOFLAGTYPE 7): as many
	 * of its garments without a flag, not customer owned nor marked for replacement, as the line's quantity to be returned
	 * of its maximum (of its free-of-charge maximum when isSwitchToInTransfer, as the wearer inventory screen passes it);
	 * with no quantity to be returned the garments of that kind lose the flag. When the maximum is to be modified the
	 * line's maximum is stored as well.
	 */
	@Override
	public void attachOrRemoveFlagUniqueItem(WearerInventory wi, boolean isMaxInventoryToBeModified, Boolean isSwitchToInTransfer, Wearer wearer) throws ServerArchipelException {
		// A null isSwitchToInTransfer counts as false. The new maximum is stored before the flag
		// lookup, so it is saved even when no automatic flag 7 is found.
		boolean freeOfCharge = Boolean.TRUE.equals(isSwitchToInTransfer);
		if (isMaxInventoryToBeModified) {
			update("update WEARERINVENTORY set " + (freeOfCharge ? "MAXFREEOFCHARGE" : "MAXINVENTORY") + " = ? where WEARERINVENTORY_ID = ?",
					freeOfCharge ? wi.getMaxFreeOfCharge() : wi.getMaxInventory(), wi.getID());
		}
		Flag flag = AppServer.getInstance().getAutoFlag(7, -1L);
		if (flag == null) {
			return;
		}
		// The free quantity is a double and is cut to int, so 2.7 gives 2. FREEOFCHARGE 1 or 0
		// separates free from charged garments, so each kind is flagged or cleared on its own.
		int toBeReturned = freeOfCharge ? (int) wi.getQtyToBeReturnedDecreaseFree() : wi.getQtyToBeReturnedDecreaseMax();
		if (toBeReturned <= 0) {
			update("update UNIQUEITEMNONPOOL set FLAG_ID = null where WEARERINVENTORY_ID = ? and FREEOFCHARGE = ? and FLAG_ID = ?", wi.getID(), freeOfCharge ? 1 : 0, flag.getID());
			return;
		}
		// Only garments with no flag at all, not customer owned and not marked for replacement
		// qualify, lowest ids first. The sublist stops at the smaller count: 3 to be returned with
		// 2 eligible garments flags both.
		ArrayList<Object> garments = selectColumn("select UNIQUEITEMNONPOOL_ID from UNIQUEITEMNONPOOL where WEARERINVENTORY_ID = ? and FREEOFCHARGE = ? and FLAG_ID is null"
				+ " and CUSTOMEROWNED = ? and MARKEDFORREPLACEMENT = ? order by UNIQUEITEMNONPOOL_ID", wi.getID(), freeOfCharge ? 1 : 0, 0, 0);
		for (Object garment : garments.subList(0, Math.min(toBeReturned, garments.size()))) {
			update("update UNIQUEITEMNONPOOL set FLAG_ID = ? where UNIQUEITEMNONPOOL_ID = ?", flag.getID(), garment);
		}
	}

	@Override
	public void deleteModifications(long wearerInventoryId) throws ServerArchipelException {
		throw new UnsupportedOperationException("deleteModifications");
	}

	@Override
	/** The swing suits that the invoice charged (status 2), of the inventories whose deliveries it holds, are to be charged again (1). */
	public void updateWearerInventoryForSwingSuitInvoicing(long invoiceHeaderID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// Deliveries link lines to the invoice through DELIVEREDQTYPERINVENTORY by
			// INVOICEHEADER_ID. Lines in any status other than 2 are untouched.
			stmt = Transaction.getConnection().prepareStatement("update WEARERINVENTORY set SWINGSUITSTATUS = ? where SWINGSUITSTATUS = ? and WEARERINVENTORY_ID in "
					+ "(select WEARERINVENTORY_ID from DELIVEREDQTYPERINVENTORY where INVOICEHEADER_ID = ?)");
			stmt.setInt(1, 1);
			stmt.setInt(2, 2);
			stmt.setLong(3, invoiceHeaderID);
			stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public ArrayList getWearerInventoryInfoForDefaultGrade(long wearerInventoryId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getWearerInventoryInfoForDefaultGrade");
	}

	@Override
	public void updateWIMaxInventory(long wiId, int maxInventory) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateWIMaxInventory");
	}

	/**
	 * The inventory line that replaces the line: the first of its employment for the same product (any product when
	 * combined) that became active when the line ended; -1 when there is none.
	 */
	@Override
	public long getReplacementWearerInventoryID(long wearerInventoryId, boolean forCombined) throws ServerArchipelException {
		// min picks the lowest id among the candidates. A line without an end date never has a
		// replacement, and a candidate must start on or after that end date. A line ended 1 May is
		// replaced by a line of the employment active from 1 May or later, not by one from 30
		// April. -1 is the default when nothing matches.
		return selectLong("select min(R.WEARERINVENTORY_ID) from WEARERINVENTORY R, WEARERINVENTORY WI where WI.WEARERINVENTORY_ID = ? and R.WEAREREMPLOYMENT_ID = WI.WEAREREMPLOYMENT_ID"
				+ " and R.WEARERINVENTORY_ID <> WI.WEARERINVENTORY_ID" + (forCombined ? "" : " and R.PRODUCT_ID = WI.PRODUCT_ID")
				+ " and WI.DATEINACTIVE is not null and R.DATEACTIVE >= WI.DATEINACTIVE", -1L, wearerInventoryId);
	}

	@Override
	/** The replaced items of the invoiced wearer inventory lines are charged: REPLSTILLTOBECHARGED goes from Y to N. */
	public void updateReplStillToBeCharged(ArrayList repStillToBeChargedRel) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// Parameters 1 and 3 are the same for every line and are bound once; only the line id
			// changes. The "Y" in the where clause leaves lines already at "N" as they are.
			stmt = Transaction.getConnection().prepareStatement("update WEARERINVENTORY set REPLSTILLTOBECHARGED = ? where WEARERINVENTORY_ID = ? and REPLSTILLTOBECHARGED = ?");
			stmt.setString(1, "N");
			stmt.setString(3, "Y");
			for (Object line : repStillToBeChargedRel) {
				stmt.setLong(2, ((WearerInventory) line).getID());
				stmt.executeUpdate();
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public void deleteWearerInventory(long wearerInventoryId) throws ServerArchipelException {
		remove(wearerInventoryId);
	}

	/**
	 * The customer's inventory lines of the product, size and finishing method active on the date that hold garments (in
	 * circulation, or a maximum when by maximum).
	 */
	@Override
	public ArrayList<WearerInventory> getInventoryForCustomerProductSizeFM(long customerId, long productId, long sizeId, long finishingMethodId, Date date, boolean byMaxInventory)
			throws ServerArchipelException {
		// Values follow the placeholders: customer, date twice, product, size, finishing method,
		// and 0 for the quantity test.
		return selectRows("WEARERINVENTORY_ID in (select WI.WEARERINVENTORY_ID" + ACTIVE_OF_CUSTOMER + " and WI.PRODUCT_ID = ? and WI.SIZEDEFINITION_ID = ? and WI.FINISHINGMETHOD_ID = ?"
				+ " and " + (byMaxInventory ? "WI.MAXINVENTORY" : "WI.CIRCINVENTORY") + " > ?) order by WEARERINVENTORY_ID", customerId, date, date, productId, sizeId, finishingMethodId, 0);
	}

	/**
	 * The lines of the list that the product line's depreciation loss scheme charges in the period ending on the date:
	 * those of its product whose loss falls by then (the line or its wearer inactive, a decrease, a replaced item still to
	 * be charged). Each line's quantity is counted under the percentage that the scheme gives for the weeks its garments
	 * were in circulation (from the line's start to the loss), in the map of its reason as the loss lines read them: the
	 * wearer inactive or else the line inactive (Double percentages), else a decrease and a replacement (Integer
	 * percentages; both when both are to be charged, the replacement then of the garments beyond the decrease).
	 */
	@Override
	public ArrayList getWearerInventoryToInvoiceDepreciationLoss(ArrayList wearerInventoryList, Date endDate, long depreciationLossSchemeId, ProductListPerCustomer wprod) throws ServerArchipelException {
		// A product list line without a product filters on -1. The scheme's steps are read once
		// for all lines. Every selected line gets four fresh maps, so results of an earlier call
		// do not stay in them.
		ArrayList lines = getDepreciationLossLines(wearerInventoryList, endDate, wprod.getProduct() == null ? -1 : wprod.getProduct().getID());
		ArrayList<int[]> steps = getDepreciationLossSchemeSteps(depreciationLossSchemeId);
		for (Object line : lines) {
			WearerInventory wi = (WearerInventory) line;
			wi.setHashLossInactiveWearer(new HashMap());
			wi.setHashLossInactivePLPC(new HashMap());
			wi.setHashLossDecreaseInv(new HashMap());
			wi.setHashLossReplacement(new HashMap());
			Wearer wearer = wi.getWearerEmployment() == null ? null : wi.getWearerEmployment().getWearer();
			// The open quantity is circulation minus charged as lost minus CIRCINVCOG, so 6, 1 and
			// 1 leave 4.
			int openQuantity = wi.getCircInventory() - wi.getLossChargedQty() - wi.getCircInvCOG();
			// The branches exclude each other in this order: the wearer's end wins over the line's
			// end. Decrease and replacement are charged only when neither has ended by the end
			// date. The casts make the keys of the two inactive maps Double, while the other two
			// hold Integer keys. A reader must use the same key type, since 60.0 and 60 are
			// different keys.
			if (wearer != null && wearer.getDateInactive() != null && ABSUtil.compareSQLDates(wearer.getDateInactive(), endDate) <= 0) {
				addLossQuantity(wi.getHashLossInactiveWearer(), (double) getDepreciationPercentage(steps, wi.getDateActive(), wearer.getDateInactive()), openQuantity);
			} else if (wi.getDateInActive() != null && ABSUtil.compareSQLDates(wi.getDateInActive(), endDate) <= 0) {
				addLossQuantity(wi.getHashLossInactivePLPC(), (double) getDepreciationPercentage(steps, wi.getDateActive(), wi.getDateInActive()), openQuantity);
			} else {
				// The decrease is aged up to the decrease flag's start date, or up to the period
				// end when that date is missing.
				addLossQuantity(wi.getHashLossDecreaseInv(), getDepreciationPercentage(steps, wi.getDateActive(),
						wi.getDummyFlagDecreaseStartDate() != null ? wi.getDummyFlagDecreaseStartDate() : endDate), wi.getDecreaseInventory());
				if ("Y".equals(wi.getReplStillToBeCharged())) {
					// Replacement covers the open garments beyond the decrease: open 4 with
					// decrease 1 charges 3 as replacement. Nothing is added when the difference is
					// 0 or less.
					addLossQuantity(wi.getHashLossReplacement(), getDepreciationPercentage(steps, wi.getDateActive(),
							wi.getDummyFlagStartDate() != null ? wi.getDummyFlagStartDate() : endDate), openQuantity - wi.getDecreaseInventory());
				}
			}
		}
		return lines;
	}

	/**
	 * The lines of the list of the (inactive) product line's product, whose garments still out are lost with the line,
	 * each with its quantity counted under the percentage that the scheme gives for the weeks its garments were in
	 * circulation up to the line's end (the period's end while it is open), in the inactive line's map with Double
	 * percentages, as the loss lines of an ended product line read it.
	 */
	@Override
	public ArrayList getWearerInvToInvoiceDepreciationLossInactivePLPC(ArrayList wiContainingAttach, Date dateEndLastPeriod, long depreciationLossSchemeId, long productId) throws ServerArchipelException {
		// Every line of the product is returned, even one with nothing open, whose map
		// addLossQuantity then leaves empty.
		ArrayList lines = new ArrayList();
		ArrayList<int[]> steps = getDepreciationLossSchemeSteps(depreciationLossSchemeId);
		for (Object line : wiContainingAttach) {
			WearerInventory wi = (WearerInventory) line;
			if (wi.getProduct() == null || wi.getProduct().getID() != productId) {
				continue;
			}
			lines.add(wi);
			wi.setHashLossInactivePLPC(new HashMap());
			// The loss date is the line's end when it falls on or before the period end, else the
			// period end. A line ended 10 June in a period ending 30 June is aged to 10 June; an
			// open line is aged to 30 June.
			addLossQuantity(wi.getHashLossInactivePLPC(), (double) getDepreciationPercentage(steps, wi.getDateActive(),
					wi.getDateInActive() != null && ABSUtil.compareSQLDates(wi.getDateInActive(), dateEndLastPeriod) <= 0 ? wi.getDateInActive() : dateEndLastPeriod),
					wi.getCircInventory() - wi.getLossChargedQty() - wi.getCircInvCOG());
		}
		return lines;
	}

	/**
	 * A null list gives an empty list. A line is kept for the same reasons that
	 * getWearerInventoryToInvoiceDepreciationLoss branches on, so the two must change together.
	 * Lines of other products are skipped.
	 */
	private static ArrayList getDepreciationLossLines(ArrayList wearerInventoryList, Date endDate, long productId) {
		ArrayList lines = new ArrayList();
		if (wearerInventoryList == null) {
			return lines;
		}
		for (Object line : wearerInventoryList) {
			WearerInventory wi = (WearerInventory) line;
			if (wi.getProduct() == null || wi.getProduct().getID() != productId) {
				continue;
			}
			Wearer wearer = wi.getWearerEmployment() == null ? null : wi.getWearerEmployment().getWearer();
			if ((wearer != null && wearer.getDateInactive() != null && ABSUtil.compareSQLDates(wearer.getDateInactive(), endDate) <= 0)
					|| (wi.getDateInActive() != null && ABSUtil.compareSQLDates(wi.getDateInActive(), endDate) <= 0) || wi.getDecreaseInventory() > 0
					|| "Y".equals(wi.getReplStillToBeCharged())) {
				lines.add(wi);
			}
		}
		return lines;
	}

	/**
	 * The steps of the depreciation loss scheme (DEPRECIATIONLOSSSCHEME), from the fewest weeks in circulation: each the
	 * weeks from which on it applies and the percentage of the loss price that it charges.
	 */
	private ArrayList<int[]> getDepreciationLossSchemeSteps(long depreciationLossSchemeId) throws ServerArchipelException {
		// Steps come back in ascending weeks, which getDepreciationPercentage needs because the
		// last step reached wins. Each step is an int pair of weeks and percentage.
		return queryObjects("select WEEKSINCIRCULATION, PERCENTAGE from DEPRECIATIONLOSSSCHEME where DEPRECIATIONLOSSSCHEME_ID = ? order by WEEKSINCIRCULATION",
				rs -> new int[] { rs.getInt(1), rs.getInt(2) }, depreciationLossSchemeId);
	}

	/**
	 * The percentage of the loss price that the scheme's steps charge for garments in circulation from the first date to
	 * the loss (whole weeks): that of the last step reached, the full price before the first.
	 */
	private static int getDepreciationPercentage(ArrayList<int[]> steps, Date inCirculationDate, Date lossDate) {
		// Integer division keeps whole weeks only, so 20 days count as 2 weeks. With steps of 0
		// weeks at 100, 26 at 60 and 52 at 20, 30 weeks give 60 and 60 weeks give 20. With no step
		// reached, or no steps at all, 100 is answered.
		int weeksInCirculation = ABSUtil.getNoDaysInBetween(lossDate, inCirculationDate) / 7;
		int percentage = 100;
		for (int[] step : steps) {
			if (step[0] <= weeksInCirculation) {
				percentage = step[1];
			}
		}
		return percentage;
	}

	/** Adds the quantity, when there is one, to what the map holds under the percentage. */
	private static void addLossQuantity(HashMap quantityPerPercentage, Object percentage, int quantity) {
		// A quantity of 0 or less leaves the map untouched, so no key holds 0. A key already
		// present grows: 2 under 60 plus 3 under 60 give 5.
		if (quantity > 0) {
			Integer counted = (Integer) quantityPerPercentage.get(percentage);
			quantityPerPercentage.put(percentage, (counted == null ? 0 : counted) + quantity);
		}
	}

	/** Marks the quantity by which the inventory line is to decrease. */
	@Override
	public void attachDecreaseFlagNonUniqueItem(long wearerInId, int qtyDecrease) throws ServerArchipelException {
		// The value replaces any earlier decrease rather than adding to it. updateLossInvoiceLine
		// sets it back to 0 once the loss is invoiced.
		update("update WEARERINVENTORY set DECREASEINVENTORY = ? where WEARERINVENTORY_ID = ?", qtyDecrease, wearerInId);
	}

	@Override
	public WearerInventory getWearerInventoryForGD(long customerId, Object objectToBeUpdated, String gdOldCode, String gdNewCode, long xmeoId, int xmeoTypeOfObject) throws ServerArchipelException {
		throw new UnsupportedOperationException("getWearerInventoryForGD");
	}

	@Override
	public void updateWearerInventoryForGD(long wiId, long wearerInvId, String gdNewCode) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateWearerInventoryForGD");
	}

	@Override
	public void updateWearerInventoriesDateInactiveInSettlement( ArrayList wearerInv) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateWearerInventoriesDateInactiveInSettlement");
	}

	@Override
	public long addWearerInventoryWithProductConversion(WearerInventory wi, PersistentObject wf, boolean maxInvToday) throws ServerArchipelException {
		throw new UnsupportedOperationException("addWearerInventoryWithProductConversion");
	}

	/**
	 * The business unit that processes the product (the work order generator passes the product) for the customer: that
	 * of the customer's activity of the product's group, else the customer's own.
	 */
	@Override
	public long getProcessingBUForWI(long productID, long customerId) throws ServerArchipelException {
		// The product's group decides first, through IPDProduct. -1 is the default handed to
		// selectLong when the customer row gives nothing.
		BusinessUnit processingBusinessUnit = Main.getBean(IPDProduct.class).getProcessingBUByProductGroup(productID, customerId);
		return processingBusinessUnit != null ? processingBusinessUnit.getID()
				: selectLong("select DEFAULTBUSINESSUNIT_ID from CUSTOMER where CUSTOMER_ID = ?", -1L, customerId);
	}

	@Override
	public void removeAllOtherSimilarPhaseout(long wearerEmplId, long productId) throws ServerArchipelException {
		throw new UnsupportedOperationException("removeAllOtherSimilarPhaseout");
	}

	/**
	 * The inventory line with what an invoice line for it takes over: its employment with the wearer, its product,
	 * size and finishing method, each loaded.
	 */
	@Override
	public void loadRelatedInfoForInvoiceLine(WearerInventory wi, Language language) throws ServerArchipelException {
		// loadInfo must come first, since it fills the line's row and so the references that the
		// following loads use. The wearer is loaded only after the employment, whose row carries
		// it. Product, size and finishing method are each loaded only when set.
		loadInfo(wi);
		if (wi.getWearerEmployment() != null) {
			genericLoadInfo(wi.getWearerEmployment());
			if (wi.getWearerEmployment().getWearer() != null) {
				genericLoadInfo(wi.getWearerEmployment().getWearer());
			}
		}
		for (PersistentObject related : new PersistentObject[] { wi.getProduct(), wi.getSizeDefinition(), wi.getFinishingMethod() }) {
			if (related != null) {
				genericLoadInfo(related);
			}
		}
	}

	/** The inventory line's row, which gives it its product, size and finishing method. */
	@Override
	public void loadProdSizeFmIDs(WearerInventory wi) throws ServerArchipelException {
		// After loadInfo, the product, size and finishing method are objects carrying just their
		// ids, as readColumns builds them.
		loadInfo(wi);
	}

	@Override
	public long getReplacementWorkOrderID(long woId, boolean forCombined) throws ServerArchipelException {
		throw new UnsupportedOperationException("getReplacementWorkOrderID");
	}

	@Override
	public void updateQtytoBeReturned(long wiId, boolean palsAddedToUniqueItem, double qty) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateQtytoBeReturned");
	}

	@Override
	public int getNumberOfSubstitutesForWearerInventory(long wiId) throws ServerArchipelException {
		// 0 is the default handed to selectLong when the line is not found.
		return (int) selectLong("select NUMBEROFSUBSTITUTES from WEARERINVENTORY where WEARERINVENTORY_ID = ?", 0L, wiId);
	}

	@Override
	public List<WearerInventoryModDTO> getAllModificationsPerWearerInvForRA(long wearerInventoryID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllModificationsPerWearerInvForRA");
	}

	@Override
	public List<WearerInventoryModification> loadModificationAndModificationGroupDesc(long wearerInventoryId, Language language) throws ServerArchipelException {
		throw new UnsupportedOperationException("loadModificationAndModificationGroupDesc");
	}

	/**
	 * The customer's inventory lines of the product, size and finishing method active on the date, each with its maximum
	 * inventory (or, when not by maximum, its garments in circulation), of the invoice category only, unless it is -1.
	 */
	@Override
	public Map <WearerInventory,Integer> getWearerInventoryForBudgetProtection(long customerId, long productId, long sizeId, long finishingMethodId, Date date, int invoiceCategory, boolean byMaxInventory, boolean isGrace) throws ServerArchipelException {
		// LinkedHashMap keeps the query's line id order for callers that walk the map. Values
		// follow the placeholders as in the summing overload, with the invoice category last when
		// it is not -1.
		Map<WearerInventory, Integer> inventories = new LinkedHashMap<WearerInventory, Integer>();
		ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(customerId, date, date, productId, sizeId, finishingMethodId));
		String ofCategory = onlyIf(invoiceCategory != -1, " and WI.WEARERINVOICECATEGORY_ID = ?", values, invoiceCategory);
		for (WearerInventory wi : selectRows("WEARERINVENTORY_ID in (select WI.WEARERINVENTORY_ID" + ACTIVE_OF_CUSTOMER + " and WI.PRODUCT_ID = ? and WI.SIZEDEFINITION_ID = ?"
				+ " and WI.FINISHINGMETHOD_ID = ?" + ofCategory + ") order by WEARERINVENTORY_ID", values.toArray())) {
			inventories.put(wi, Integer.valueOf(byMaxInventory ? wi.getMaxInventory() : wi.getCircInventory()));
		}
		return inventories;
	}

	@Override
	public void updateLossChargeDate(long wearerInvId, Date lossChargeFrom) throws ServerArchipelException {
		throw new UnsupportedOperationException("updateLossChargeDate");
	}

	@Override
	public ArrayList<WearerInventoryCredit> loadAllWearerInventoryCredits(long wearerInventoryId) throws ServerArchipelException {
		throw new UnsupportedOperationException("loadAllWearerInventoryCredits");
	}

	@Override
	public ArrayList loadAll(long parentID) throws ServerArchipelException {
		throw new UnsupportedOperationException("loadAll");
	}

	@Override
	public void storeAll(long parentID, ArrayList children) throws ServerArchipelException {
		throw new UnsupportedOperationException("storeAll");
	}

	/** The emblem template with the id; null for -1. */
	private EmblemTemplate loadEmblemTemplate(long emblemTemplateID) throws ServerArchipelException {
		// -1 is the default that the emblem lookups hand to selectLong when nothing is found.
		if (emblemTemplateID == -1L) {
			return null;
		}
		EmblemTemplate emblemTemplate = new EmblemTemplate(emblemTemplateID);
		genericLoadInfo(emblemTemplate);
		return emblemTemplate;
	}

	/** Gives the garments of the line (UNIQUEITEMNONPOOL) the flag and reason code (each when above 0), and makes them customer-owned. */
	public void markGarmentsOfWearerInventory(long wearerInventoryID, long flagID, long reasonCodeID, boolean customerOwned) throws ServerArchipelException {
		// Only the requested parts go into the set clause, and their values come before the line
		// id, which fills the last placeholder. Flag 5 with customerOwned gives "FLAG_ID = ?,
		// CUSTOMEROWNED = ?" and the values 5, 1 and the id. With nothing to set no statement
		// runs, and customerOwned false leaves CUSTOMEROWNED unchanged.
		ArrayList<String> columns = new ArrayList<String>();
		ArrayList<Object> values = new ArrayList<Object>();
		if (flagID > 0) {
			columns.add("FLAG_ID = ?");
			values.add(flagID);
		}
		if (reasonCodeID > 0) {
			columns.add("REASONCODE_ID = ?");
			values.add(reasonCodeID);
		}
		if (customerOwned) {
			columns.add("CUSTOMEROWNED = ?");
			values.add(1);
		}
		if (!columns.isEmpty()) {
			values.add(wearerInventoryID);
			update("update UNIQUEITEMNONPOOL set " + String.join(", ", columns) + " where WEARERINVENTORY_ID = ?", values.toArray());
		}
	}

	/** The inventory lines of the customer's wearers that are active on the date. */
	private static final String ACTIVE_OF_CUSTOMER = " from WEARERINVENTORY WI, WEAREREMPLOYMENT WE, WEARER W where WE.WEAREREMPLOYMENT_ID = WI.WEAREREMPLOYMENT_ID"
			+ " and W.WEARER_ID = WE.WEARER_ID and W.CUSTOMER_ID = ? and WI.DATEACTIVE <= ? and (WI.DATEINACTIVE is null or WI.DATEINACTIVE > ?)";

	/** Reads the rows of product, size, finishing method and quantity of the customer into the list. */
	static void readPerPSFM(ResultSet rs, long customerId, ArrayList<CustomerProdSizeFM> result) throws SQLException {
		// Columns are read by position: product, size, finishing method, quantity.
		while (rs.next()) {
			// wasNull must follow this getLong directly, because it reports on the last column
			// read. A NULL finishing method gives null, while product and size are built from
			// their ids as read.
			long finishingMethodID = rs.getLong(3);
			result.add(new CustomerProdSizeFM(new Customer(customerId), new Product(rs.getLong(1)), new SizeDefinition(rs.getLong(2)),
					rs.wasNull() ? null : new FinishingMethod(finishingMethodID), rs.getInt(4)));
		}
	}

	/** The quantity (a column of WI) of the customer's active inventory lines per product, size and finishing method. */
	private ArrayList<CustomerProdSizeFM> quantityPerPSFM(String quantity, long customerId, Date date) throws ServerArchipelException {
		ArrayList<CustomerProdSizeFM> result = new ArrayList<CustomerProdSizeFM>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The grouping puts lines with the same product, size and finishing method into one
			// row, and lines with a NULL finishing method form a group of their own. The values
			// are the customer and the date twice, for ACTIVE_OF_CUSTOMER.
			stmt = prepare("select WI.PRODUCT_ID, WI.SIZEDEFINITION_ID, WI.FINISHINGMETHOD_ID, sum(" + quantity + ")" + ACTIVE_OF_CUSTOMER
					+ " group by WI.PRODUCT_ID, WI.SIZEDEFINITION_ID, WI.FINISHINGMETHOD_ID order by WI.PRODUCT_ID, WI.SIZEDEFINITION_ID, WI.FINISHINGMETHOD_ID", customerId, date, date);
			rs = stmt.executeQuery();
			readPerPSFM(rs, customerId, result);
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}
}
