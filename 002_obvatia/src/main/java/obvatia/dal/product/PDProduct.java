/*
 * Persists products in PRODUCT and answers the server's product queries. Single products go
 * through the base class with the constructor's statements: loadInfo and createOrStore bind them,
 * read maps the shared SELECT onto a Product, and every create or store also writes the sizes,
 * finishing methods and emblem details. Most list queries build a condition on PRODUCT's columns
 * plus a list of values whose order must follow the placeholders, and pass both to select, which
 * appends the condition to SELECT and maps rows with readProduct. selectOnCustomerList puts the
 * product-list conditions in front, and ofBusinessUnit and ofActivityBusinessUnit return SQL
 * pieces while appending their values.
 */
package obvatia.dal.product;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import obvatia.bl.DescriptionObject;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.LogProcessJob;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryDay;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.ors.ProductORPack;
import obvatia.bl.ors.TreatmentCheckScheme;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Activity;
import obvatia.bl.product.BundleProduct;
import obvatia.bl.product.Color;
import obvatia.bl.product.EmblemFont;
import obvatia.bl.product.EmblemProduct;
import obvatia.bl.product.Fabric;
import obvatia.bl.product.Modification;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductFinishingMethod;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.ProductModificationGroup;
import obvatia.bl.product.ProductSize;
import obvatia.bl.product.RegistrationUnit;
import obvatia.bl.product.SizeType;
import obvatia.bl.product.Supplier;
import obvatia.bl.product.WashingProcess;
import obvatia.bl.product.WeighingCategory;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dto.DTOCode;
import obvatia.dto.DTOCodeDesc;
import obvatia.dto.customer.DTOPlpcEmblemTemplateInfo;
import obvatia.dto.ga.GAProductDTO;
import obvatia.dto.id.ItemDispenseProductDTO;
import obvatia.dto.la.LAProductDTO;
import obvatia.dto.ra.ProductDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ITableRowHelper;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

/**
 * The products (PRODUCT) with their sizes and finishing methods, which PDProductSize and
 * PDProductFinishingMethod keep. Members that nothing calls throw
 * UnsupportedOperationException.
 */
@Repository
public class PDProduct extends PersistenceDelegate<Product> implements IPDProduct {

	/**
	 * read uses these columns by position: id 1, code 2, up to the registration unit's code at 33.
	 * The subselects fetch the group's activity and the codes or number of the washing process,
	 * weighing category, supplier and registration unit, so read fills them without further
	 * queries. A new column belongs at the end, or read has to be renumbered.
	 */
	private static final String SELECT = "select PRODUCT_ID, CODE, SIZETYPE_ID, SYSTEMUSER_ID, TIMESTAMP, TYPEOFMERCHANDISE, PRODUCTGROUP_ID, "
			+ "(select PG.ACTIVITY_ID from PRODUCTGROUP PG where PG.PRODUCTGROUP_ID = PRODUCT.PRODUCTGROUP_ID), EANNUMBER, PACKINGSEQUENCE,"
			+ " LEGACYPRODUCTCODE, MATERIALMAINTENANCEPROTECTION, PARENTPRODUCT_ID, UNIQUEPOOLITEM, FABRIC_ID, COLOR_ID, DEFAULTQUALITYGRADE_ID, PACKTYPE,"
			+ " MODEL, PACK, PUTUPTYPE, VOLUMEUNITS, MINAPPROVALQTY, CUSTOMGARMENTCHARGE, STOREACTIVESTOCKLOCATION,"
			+ " WASHINGPROCESS_ID, (select W.CODE from WASHINGPROCESS W where W.WASHINGPROCESS_ID = PRODUCT.WASHINGPROCESS_ID),"
			+ " WEIGHINGCATEGORY_ID, (select WC.CODE from WEIGHINGCATEGORY WC where WC.WEIGHINGCATEGORY_ID = PRODUCT.WEIGHINGCATEGORY_ID),"
			+ " SUPPLIER_ID, (select S.SUPPLIERNUMBER from SUPPLIER S where S.SUPPLIER_ID = PRODUCT.SUPPLIER_ID),"
			+ " REGISTRATIONUNIT_ID, (select R.CODE from REGISTRATIONUNIT R where R.REGISTRATIONUNIT_ID = PRODUCT.REGISTRATIONUNIT_ID) from PRODUCT";

	/**
	 * From the stock of a product and size (sdi) that holds items: a non-unique quantity on a grade or a quantity on a
	 * location above the bound one (both bound as 0).
	 */
	private static final String HELD_IN_STOCK = " from STOCKDEFINITIONPERITEM sdi join STOCKRESERVATIONPERGRADE srg on srg.STOCKDEFINITIONPERITEM_ID = sdi.STOCKDEFINITIONPERITEM_ID"
			+ " where (srg.QTYNONUNIQUE > ? or exists (select 1 from STOCKQUANTITY sq where sq.STOCKRESERVATIONPERGRADE_ID = srg.STOCKRESERVATIONPERGRADE_ID"
			+ " and sq.QTYUNIQUE + sq.QTYUNIQUEWITHMODIFICATIONS + sq.QTYNONUNIQUE > ?))";

	/** Bound: 0 twice, then the size. */
	private static final String IN_STOCK = "exists (select 1" + HELD_IN_STOCK + " and sdi.PRODUCT_ID = PRODUCT.PRODUCT_ID and sdi.SIZEDEFINITION_ID = ?)";

	/** The products linked to a supplier product size (ASPS) of a supplier product (ASP): the condition on these and its close follow. */
	private static final String LINKED_TO_SUPPLIER_SIZE = "PRODUCT_ID in (select L.PRODUCT_ID from PRODSIZEAGGSUPPLPRODSIZE L join AGGSUPPLIERPRODUCTSIZE ASPS"
			+ " on ASPS.AGGSUPPLIERPRODUCTSIZE_ID = L.AGGSUPPLIERPRODUCTSIZE_ID join AGGSUPPLIERPRODUCT ASP on ASP.AGGSUPPLIERPRODUCT_ID = ASPS.AGGSUPPLIERPRODUCT_ID where ";

	/** The prices of a product that a product conversion converts with the price lists: the general lists' and the customers' own. */
	private static final String[] CONVERTED_PRICE_TABLES = { "GENERALWASHPRICE", "GENERALRENTPRICE", "GENERALREPLACEMENTPRICE", "GENERALSALESPRICE",
			"CUSTOMERRENTPRICE", "CUSTOMERSALESPRICE", "CUSTOMERREPLACEMENTPRICE" };

	/**
	 * The delegates for a product's sizes and finishing methods, used by storeChildren,
	 * loadProdSizesAndProdFM and getAllSubstituteSizes; they must be set before a product is
	 * stored or loaded in detail.
	 */
	private IPDProductSize pdProductSize;
	private IPDProductFinishingMethod pdProductFinishingMethod;
	/**
	 * Used only by getLinenDeliveryDays.
	 */
	private IPDCustomer pdCustomer;

	public PDProduct() {
		// CREATE binds the new id first and sixteen values after it; STORE binds the same sixteen
		// values and the id last, which is how createOrStore walks one index through both. Only
		// these columns are written: MODEL, PACK, PUTUPTYPE and the other columns after PACKTYPE
		// in SELECT are read but never set by create or store.
		CREATE = "insert into PRODUCT (PRODUCT_ID, CODE, SIZETYPE_ID, SYSTEMUSER_ID, TIMESTAMP, TYPEOFMERCHANDISE, PRODUCTGROUP_ID, EANNUMBER, PACKINGSEQUENCE,"
				+ " LEGACYPRODUCTCODE, MATERIALMAINTENANCEPROTECTION, PARENTPRODUCT_ID, UNIQUEPOOLITEM, FABRIC_ID, COLOR_ID, DEFAULTQUALITYGRADE_ID, PACKTYPE) values ("
				+ getParams(17) + ")";
		STORE = "update PRODUCT set CODE = ?, SIZETYPE_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?, TYPEOFMERCHANDISE = ?, PRODUCTGROUP_ID = ?, EANNUMBER = ?,"
				+ " PACKINGSEQUENCE = ?, LEGACYPRODUCTCODE = ?, MATERIALMAINTENANCEPROTECTION = ?, PARENTPRODUCT_ID = ?, UNIQUEPOOLITEM = ?, FABRIC_ID = ?,"
				+ " COLOR_ID = ?, DEFAULTQUALITYGRADE_ID = ?, PACKTYPE = ? where PRODUCT_ID = ?";
		REMOVE = "delete from PRODUCT where PRODUCT_ID = ?";
		// LOAD is SELECT for one product, so loadInfo and the list queries map the same columns.
		LOAD = SELECT + " where PRODUCT_ID = ?";
		// Reads the user and timestamp while taking a row lock that holds to the end of the
		// transaction.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PRODUCT where PRODUCT_ID = ? for update";
	}

	/**
	 * wasNull must follow the getLong of the same column: getLong gives 0 for SQL null, so only
	 * this tells a missing reference from id 0, and reading another column in between would test
	 * the wrong one.
	 */
	private static void read(ResultSet rs, Product po) throws SQLException {
		po.setCode(rs.getString(2));
		long sizeTypeID = rs.getLong(3);
		po.setSizeType(rs.wasNull() ? null : new SizeType(sizeTypeID));
		po.setSystemUserID(rs.getLong(4));
		po.setTimestamp(rs.getTimestamp(5));
		po.setTypeOfMerchandise(rs.getInt(6));
		long productGroupID = rs.getLong(7);
		po.setProductGroup(rs.wasNull() ? null : new ProductGroup(productGroupID));
		// The group's activity comes from the subselect in column 8 and is attached only when the
		// product has a group; a group whose activity is null gets none.
		long activityID = rs.getLong(8);
		if (po.getProductGroup() != null && !rs.wasNull())
			po.getProductGroup().setActivity(new Activity(activityID));
		// A null EANNUMBER, which createOrStore writes for a number of 0 or less, reads back as 0.
		po.setEANNumber(rs.getLong(9));
		po.setPackingSequence(rs.getInt(10));
		po.setLegacyProductCode(rs.getString(11));
		po.setMaterialMaintenanceProtection(rs.getInt(12));
		long parentProductID = rs.getLong(13);
		po.setParentProduct(rs.wasNull() ? null : new Product(parentProductID));
		po.setUniquePoolItem(rs.getInt(14) == 1);
		long fabricID = rs.getLong(15);
		po.setFabric(rs.wasNull() ? null : new Fabric(fabricID));
		long colorID = rs.getLong(16);
		po.setColor(rs.wasNull() ? null : new Color(colorID));
		long qualityGradeID = rs.getLong(17);
		po.setDefaultQualityGrade(rs.wasNull() ? null : new QualityGrade(qualityGradeID));
		po.setPackType(rs.getInt(18));
		po.setModel(rs.getInt(19) == 1);
		po.setPack(rs.getInt(20) == 1);
		po.setPutUpType(rs.getInt(21));
		po.setVolumeUnits(rs.getFloat(22));
		po.setMinApprovalQty(rs.getInt(23));
		po.setCustomGarmentCharge(rs.getInt(24) == 1);
		// STOREACTIVESTOCKLOCATION is text and only "Y" means true, while the flags above are 1 or
		// 0.
		po.setStoreActiveStockLocation("Y".equals(rs.getString(25)));
		// Each of the four optional references below is set only when its id is not null, with the
		// code or number from the matching subselect; otherwise the field is left as it was, not
		// cleared.
		long washingProcessID = rs.getLong(26);
		if (!rs.wasNull()) {
			WashingProcess washingProcess = new WashingProcess(washingProcessID);
			washingProcess.setCode(rs.getString(27));
			po.setWashingProcess(washingProcess);
		}
		long weighingCategoryID = rs.getLong(28);
		if (!rs.wasNull()) {
			WeighingCategory weighingCategory = new WeighingCategory(weighingCategoryID);
			weighingCategory.setCode(rs.getString(29));
			po.setWeighingCategory(weighingCategory);
		}
		long supplierID = rs.getLong(30);
		if (!rs.wasNull()) {
			Supplier supplier = new Supplier(supplierID);
			supplier.setSupplierNumber(rs.getLong(31));
			po.setSupplier(supplier);
		}
		long registrationUnitID = rs.getLong(32);
		if (!rs.wasNull()) {
			RegistrationUnit registrationUnit = new RegistrationUnit(registrationUnitID);
			registrationUnit.setCode(rs.getString(33));
			po.setRegistrationUnit(registrationUnit);
		}
	}

	/** The product of the row, read in full and marked as read from the database. */
	private static Product readProduct(ResultSet rs) throws SQLException {
		// The id comes from column 1 here; read starts at column 2, as loadInfo's object already
		// carries its id.
		Product po = new Product(rs.getLong(1));
		read(rs, po);
		po.setDbFlag('X');
		return po;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, Product po) throws Exception {
		ResultSet rs = null;
		try {
			// The product's id is LOAD's only placeholder; no row gives NO_DATA_FOUND, and read
			// maps the row onto the given object.
			stmt.setLong(1, po.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po);
		} finally {
			DbUtils.close(rs);
		}
	}

	private long createOrStore(PreparedStatement stmt, Product po, long sysUserID, boolean createOperation) throws Exception {
		// On create the id comes from getTableNextID before any binding and is set on the object
		// at once, so storeChildren afterwards writes the children under it; on store the returned
		// id stays 0.
		long id = 0;
		int index = 1;
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "PRODUCT");
			po.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setString(index++, po.getCode());
		if (po.getSizeType() != null) {
			stmt.setLong(index++, po.getSizeType().getID());
		} else {
			stmt.setNull(index++, Types.NUMERIC);
		}
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		stmt.setInt(index++, po.getTypeOfMerchandise());
		if (po.getProductGroup() != null) {
			stmt.setLong(index++, po.getProductGroup().getID());
		} else {
			stmt.setNull(index++, Types.NUMERIC);
		}
		// An EAN number of 0 or less is written as null; read turns it back into 0.
		if (po.getEANNumber() > 0) {
			stmt.setLong(index++, po.getEANNumber());
		} else {
			stmt.setNull(index++, Types.NUMERIC);
		}
		stmt.setInt(index++, po.getPackingSequence());
		stmt.setString(index++, po.getLegacyProductCode());
		stmt.setInt(index++, po.getMaterialMaintenanceProtection());
		if (po.getParentProduct() != null) {
			stmt.setLong(index++, po.getParentProduct().getID());
		} else {
			stmt.setNull(index++, Types.NUMERIC);
		}
		stmt.setInt(index++, po.isUniquePoolItem() ? 1 : 0);
		setID(stmt, index++, po.getFabric());
		setID(stmt, index++, po.getColor());
		setID(stmt, index++, po.getDefaultQualityGrade());
		stmt.setInt(index++, po.getPackType());
		// The update's id is its last placeholder, after PACKTYPE; an insert bound it first.
		if (!createOperation) {
			stmt.setLong(index++, po.getID());
		}
		// Example: storing product 42 binds CODE as 1, PACKTYPE as 16 and 42 as 17; with no such
		// row executeUpdate gives 0 and NO_DATA_FOUND is thrown. An insert binds the id as 1 and
		// PACKTYPE as 17, and its row count is not checked.
		if (stmt.executeUpdate() == 0 && !createOperation) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, Product po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, Product po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	/** The sizes and finishing methods the product carries go with it. */
	@Override
	protected void actionsAfterCreatePO(Product po) throws ServerArchipelException {
		// Runs once the product row exists, so the children can refer to its id.
		storeChildren(po);
	}

	@Override
	protected void actionsAfterStorePO(Product po) throws ServerArchipelException {
		storeChildren(po);
	}

	/**
	 * The sizes and finishing methods go over as whole lists under the product's id; the emblem
	 * row is written only when the product carries emblem details, so a product without them
	 * leaves any EMBLEMPRODUCT row as it is.
	 */
	private void storeChildren(Product po) throws ServerArchipelException {
		pdProductSize.storeAll(po.getID(), po.getAllProductSizes());
		pdProductFinishingMethod.storeAll(po.getID(), po.getAllProductFinishingMethods());
		if (po.getEmblemProduct() != null)
			storeEmblemProduct(po.getID(), po.getEmblemProduct());
	}

	@Override
	public void loadDetails(Product po) throws ServerArchipelException {
		// Three reads in turn: sizes and finishing methods, modification groups with their
		// modifications, then the emblem details, null when there are none.
		loadProdSizesAndProdFM(po);
		po.setAllModificationGroups(loadAllModificationGroups(po.getID()));
		po.setEmblemProduct(loadEmblemProduct(po.getID()));
	}

	private static final String EMBLEM_COLUMNS = "EMBLEMTYPE, TEXTCOLOR_ID, BORDERCOLOR_ID, EMBLEMFONT_ID";

	/** The emblem details of an emblem product (EMBLEMPRODUCT, under the product's id); null for a product that has none. */
	private EmblemProduct loadEmblemProduct(long productID) throws ServerArchipelException {
		// The EMBLEMPRODUCT row is keyed by the product id, which also becomes the emblem object's
		// id; a null colour or font id leaves that reference null.
		ArrayList<EmblemProduct> found = queryObjects("select " + EMBLEM_COLUMNS + " from EMBLEMPRODUCT where PRODUCT_ID = ?", rs -> {
			EmblemProduct emblem = new EmblemProduct(productID);
			emblem.setEmblemType(rs.getInt(1));
			long textColorID = rs.getLong(2);
			emblem.setTextColor(rs.wasNull() ? null : new Color(textColorID));
			long borderColorID = rs.getLong(3);
			emblem.setBorderColor(rs.wasNull() ? null : new Color(borderColorID));
			long fontID = rs.getLong(4);
			emblem.setFont(rs.wasNull() ? null : new EmblemFont(fontID));
			return emblem;
		}, productID);
		return found.isEmpty() ? null : found.get(0);
	}

	/** Stores the emblem details of the product: its row is changed, or made when it has none. */
	private void storeEmblemProduct(long productID, EmblemProduct emblem) throws ServerArchipelException {
		// One array serves both statements: the update's placeholders and the insert's columns
		// (EMBLEM_COLUMNS, user, timestamp, product) come in the same order, ending with the
		// product id. A missing colour or font binds as null through idOf.
		Object[] values = { emblem.getEmblemType(), idOf(emblem.getTextColor()), idOf(emblem.getBorderColor()), idOf(emblem.getFont()), getSysUserID(),
				new Timestamp(System.currentTimeMillis()), productID };
		// The update comes first; when it changes no row the product has no emblem row yet and the
		// insert makes one.
		if (update("update EMBLEMPRODUCT set EMBLEMTYPE = ?, TEXTCOLOR_ID = ?, BORDERCOLOR_ID = ?, EMBLEMFONT_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
				+ " where PRODUCT_ID = ?", values) == 0)
			update("insert into EMBLEMPRODUCT (" + EMBLEM_COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP, PRODUCT_ID) values (" + getParams(7) + ")", values);
	}

	/**
	 * Boxed, so a missing reference binds as SQL null rather than 0.
	 */
	private static Long idOf(PersistentObject po) {
		return po == null ? null : po.getID();
	}

	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// The plain criteria query: business unit 0 adds no business-unit filter.
		return getCollection(sc, 0L);
	}

	public Product loadProdSizesAndProdFM(Product product) throws ServerArchipelException {
		// Replaces the product's size and finishing-method lists with those stored now and returns
		// the same object for chaining.
		product.setAllProductSizes(pdProductSize.loadAll(product.getID()));
		product.setAllProductFinishingMethods(pdProductFinishingMethod.loadAll(product.getID()));
		return product;
	}

	public void loadProductDetails(Product customerProduct, boolean includeGlobalProductDetails) throws ServerArchipelException {
		loadProductDetails(customerProduct, includeGlobalProductDetails, false);
	}

	/** The global details of the product: its sizes and finishing methods. */
	public void loadProductDetails(Product customerProduct, boolean includeGlobalProductDetails, boolean includeInactiveSuppliesPlpc) throws ServerArchipelException {
		// Without includeGlobalProductDetails nothing is loaded.
		if (includeGlobalProductDetails) {
			loadProdSizesAndProdFM(customerProduct);
		}
	}

	/** The product's text in the language (PRODUCT_DESC); null when it has none. */
	public String getDescription(long productId, long languageID) throws ServerArchipelException {
		return DescriptionObjectPDHelper.getDescription("PRODUCT", productId, languageID, null);
	}

	/**
	 * The products on the customer's product list of the allowed types of merchandise (all when none are given); with
	 * onlyActive only those of a line valid today; with checkInvoiceBU only those of the customer's activities that the
	 * business unit invoices (ProductMgr passes the customer, the business unit, onlyActive, checkInvoiceBU and the types).
	 */
	public ArrayList getProductListPerCustomer(long customerID, long businessUnitID, boolean onlyActive, boolean checkInvoiceBU, ArrayList allowedTypesOfMerchandise) throws ServerArchipelException {
		ArrayList<Object> productValues = new ArrayList<Object>();
		// With checkInvoiceBU false the business unit becomes 0, and ofActivityBusinessUnit then
		// adds no condition; a customer id of 0 or less does the same.
		String productCondition = ofActivityBusinessUnit("INVOICEBUSINESSUNIT_ID", checkInvoiceBU ? businessUnitID : 0L, customerID, productValues);
		// No distribution point, the truncated date only with onlyActive, the given types and no
		// billing methods; no extra line condition, only the product condition with its values.
		return selectOnCustomerList(customerID, 0, onlyActive ? today() : null, allowedTypesOfMerchandise, null, false, "", new Object[0], productCondition,
				productValues.toArray());
	}

	public ArrayList getProductListPerCustomer(long customerId, long businessUnitId, Boolean active, ArrayList productGroupIdList, ArrayList supplierIdList, boolean includeDetails) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getProductListPerCustomer");
	}

	/**
	 * The products on the customer's product list of the allowed types of merchandise and billing methods (all when
	 * none are given) that the business unit (where given) runs; when onlyActive is true only those of a line valid
	 * today; with uniquePoolProducts 'Y' only the unique pool items (UNIQUEPOOLITEM), with 'N' none of them (null: either).
	 */
	public ArrayList getProductListPerCustomer(long customerID, long businessUnitID, Boolean onlyActive, ArrayList allowedMerchandizeTypes, ArrayList allowedBillingMethods, String uniquePoolProducts) throws ServerArchipelException {
		ArrayList<Object> productValues = new ArrayList<Object>();
		// uniquePoolProducts "Y" binds 1 and any other non-null text binds 0; the business unit's
		// condition and value follow, in the same order as in the SQL.
		String productCondition = onlyIf(uniquePoolProducts != null, " and UNIQUEPOOLITEM = ?", productValues, "Y".equals(uniquePoolProducts) ? 1 : 0)
				+ ofBusinessUnit(businessUnitID, productValues);
		return selectOnCustomerList(customerID, 0, Boolean.TRUE.equals(onlyActive) ? today() : null, allowedMerchandizeTypes, allowedBillingMethods, false, "", new Object[0],
				productCondition, productValues.toArray());
	}

	/**
	 * As getProductListPerCustomer(customer, unit, onlyActive, types, activeProducts), of the customer's activities that
	 * the processing and the internal processing business unit (where given) process.
	 */
	public ArrayList getProductListPerCustomer(long customerID, long businessUnitID, Boolean onlyActive, ArrayList allowedMerchandizeTypes, boolean activeProducts, boolean isCalledFromORS, long processingBuID, long internalBuID) throws ServerArchipelException {
		ArrayList<Object> productValues = new ArrayList<Object>();
		// The four pieces join in this order and their values enter productValues in the same
		// order: ACTIVE "Y", the process-unit pair, the internal-processing pair, then the
		// business unit.
		String productCondition = onlyIf(activeProducts, " and ACTIVE = ?", productValues, "Y") + ofActivityBusinessUnit("PROCESSBUSINESSUNIT_ID", processingBuID, customerID, productValues)
				+ ofActivityBusinessUnit("INTERNALPROCESSINGBU_ID", internalBuID, customerID, productValues) + ofBusinessUnit(businessUnitID, productValues);
		return selectOnCustomerList(customerID, 0, Boolean.TRUE.equals(onlyActive) ? today() : null, allowedMerchandizeTypes, null, false, "", new Object[0],
				productCondition, productValues.toArray());
	}

	/**
	 * The products on the customer's product list; with onlyActive only those of a line valid on the delivery date
	 * and with checkCleanCount only those of lines counted clean (CLEANCOUNT), that the business unit (where given) runs,
	 * of the customer's activities that the invoice business unit (where given) invoices.
	 */
	public ArrayList getProductListPerCustomer(long customerID, long businessUnitID, long invoiceBusinessUnitID, boolean onlyActive, boolean checkCleanCount, Date deliveryDate) throws ServerArchipelException {
		ArrayList<Object> lineValues = new ArrayList<Object>(), productValues = new ArrayList<Object>();
		// Binds 1 for CLEANCOUNT when checkCleanCount is set; the line condition sits inside the
		// product-list subselect, the product condition outside it.
		String lineCondition = onlyIf(checkCleanCount, " and PLPC.CLEANCOUNT = ?", lineValues, 1);
		String productCondition = ofActivityBusinessUnit("INVOICEBUSINESSUNIT_ID", invoiceBusinessUnitID, customerID, productValues)
				+ ofBusinessUnit(businessUnitID, productValues);
		// onlyActive picks the delivery date as the validity date; a null delivery date drops the
		// date filter too, as selectOnCustomerList tests validOn for null.
		return selectOnCustomerList(customerID, 0, onlyActive ? deliveryDate : null, null, null, false, lineCondition, lineValues.toArray(), productCondition,
				productValues.toArray());
	}

	public BusinessUnit getInvoiceBusinessUnit(long customerId, long product) throws ServerArchipelException {
		// Defaults: no printable unit, no fallback to the customer's default business unit, no
		// group check.
		return getInvoiceBusinessUnit(customerId, product, false, false, false);
	}

	public BusinessUnit getInvoiceBusinessUnit(long customerId, long productId, boolean printableBU) throws ServerArchipelException {
		return getInvoiceBusinessUnit(customerId, productId, printableBU, false, false);
	}

	public BusinessUnit getInvoiceBusinessUnit(long customerId, long productId, boolean printableBU, boolean checkOnDefaultBU) throws ServerArchipelException {
		return getInvoiceBusinessUnit(customerId, productId, printableBU, checkOnDefaultBU, false);
	}

	/**
	 * The business unit that invoices the customer for the product: the invoice business unit of the customer's
	 * activity (CUSTOMERACTIVITIES) that is the activity of the product's group; with checkOnDefaultBU, the
	 * customer's default business unit when it has no such activity; null otherwise. Nothing in the schema
	 * tells a printable business unit or a group of business units apart, so printableBU and checkOnGroup
	 * leave the lookup as it is.
	 */
	public BusinessUnit getInvoiceBusinessUnit(long customerId, long productId, boolean printableBU, boolean checkOnDefaultBU, boolean checkOnGroup) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Ordered by the activity row's id, so the single row read is the earliest customer
			// activity of the product's group that names an invoice business unit.
			stmt = Transaction.getConnection().prepareStatement("select CA.INVOICEBUSINESSUNIT_ID from CUSTOMERACTIVITIES CA, PRODUCT P, PRODUCTGROUP PG"
					+ " where P.PRODUCT_ID = ? and PG.PRODUCTGROUP_ID = P.PRODUCTGROUP_ID and CA.ACTIVITY_ID = PG.ACTIVITY_ID and CA.CUSTOMER_ID = ?"
					+ " and CA.INVOICEBUSINESSUNIT_ID is not null order by CA.CUSTOMERACTIVITIES_ID");
			stmt.setLong(1, productId);
			stmt.setLong(2, customerId);
			rs = stmt.executeQuery();
			if (rs.next()) {
				return new BusinessUnit(rs.getLong(1));
			}
			// Without checkOnDefaultBU a customer without such an activity gets null; the finally
			// block still closes the statement.
			if (!checkOnDefaultBU) {
				return null;
			}
			// The first statement and result are closed before the variables are reused; the
			// finally block then closes only what they hold last.
			DbUtils.close(rs, stmt);
			stmt = Transaction.getConnection().prepareStatement("select DEFAULTBUSINESSUNIT_ID from CUSTOMER where CUSTOMER_ID = ? and DEFAULTBUSINESSUNIT_ID is not null");
			stmt.setLong(1, customerId);
			rs = stmt.executeQuery();
			return rs.next() ? new BusinessUnit(rs.getLong(1)) : null;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * The business unit that processes the product for the customer: that of the customer's activity of the product's
	 * group (getProcessingBUByProductGroup); the process business unit given when the customer has none.
	 */
	public BusinessUnit getInternalProcessingBusinessUnitForProduct(long processBusinessUnitID, long customerID, long productID) throws ServerArchipelException {
		// A null from the activity lookup falls back to the given process business unit, which is
		// returned as it is, even when its id is 0.
		BusinessUnit businessUnit = getProcessingBUByProductGroup(productID, customerID);
		return businessUnit != null ? businessUnit : new BusinessUnit(processBusinessUnitID);
	}

	public ArrayList getCollection(SelectionCriteria selectCriteria, long fileLinkingId, ITableRowHelper itemHelper) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getCollection");
	}

	/** The search field's criterion DESCRIPTION is the product's text in the language of the session (PRODUCT_DESC). */
	@Override
	public String getDBColumnByProperty(String property) {
		// The language id is 0 when there is no session or no current language, and the
		// description subselect is then built for language 0.
		if ("DESCRIPTION".equals(property)) {
			Session session = getSession();
			long languageID = session != null && session.getCurrentLanguage() != null ? session.getCurrentLanguage().getID() : 0;
			return getCFsDescriptionSubSelect("PRODUCT.PRODUCT_ID", "PRODUCT", String.valueOf(languageID));
		}
		// Every other property maps as the base class maps it.
		return super.getDBColumnByProperty(property);
	}

	/**
	 * The products that the search field offers: those that meet the criteria, of the product group
	 * and on the product list of the customer when these are given, on a product-list line of one of the allowed soil
	 * count methods when a list of them is given, of one of the allowed types of merchandise when a list of them is
	 * given, and, for a customer, of an activity that the processed and the invoiced business unit (where given) process
	 * and invoice for it; ordered by code.
	 */
	public ArrayList getCollectionForSearchField(CallbackObject callbackObject, SelectionCriteria selectionCriteria, long processedBUID, long customerID, long invoicedBUID, long productGroupID, int productType, int orderByCondition, ArrayList allowedTypesOfMerchandize, ArrayList allowedSoilMethods, boolean alsoNotExisting) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Product> al = new ArrayList<Product>();
		try {
			// The criteria's where clause, when there is one, is bracketed and placed first, so
			// its values are bound before all others.
			String where = getSQLWhere(selectionCriteria);
			StringBuilder condition = new StringBuilder(where != null ? " and (" + where + ")" : "");
			ArrayList<Object> values = new ArrayList<Object>();
			// Each condition below adds its values to values as its SQL is added, and values is
			// bound after the criteria in that same order: group, customer, soil methods, process
			// pair, invoice pair, types.
			condition.append(onlyIf(productGroupID > 0, " and PRODUCTGROUP_ID = ?", values, productGroupID));
			// A null list of soil methods counts as empty, so no soil-method filter applies.
			List<?> soilMethods = allowedSoilMethods == null ? new ArrayList<Object>() : allowedSoilMethods;
			String onCustomerList = onlyIf(customerID > 0, " and CUSTOMER_ID = ?", values, customerID)
					+ onlyIf(!soilMethods.isEmpty(), " and SOILCOUNTMETHOD in (" + getParams(soilMethods.size()) + ")", values, soilMethods.toArray());
			// The product-list subselect is added only when it has a customer or soil-method
			// condition; its values were added while onCustomerList was built, right after the
			// group's, which matches its place in the SQL.
			condition.append(onlyIf(!onCustomerList.isEmpty(), " and PRODUCT_ID in (select PRODUCT_ID from PRODUCTLISTPERCUSTOMER" + whereOf(onCustomerList) + ")", values));
			condition.append(ofActivityBusinessUnit("PROCESSBUSINESSUNIT_ID", processedBUID, customerID, values))
					.append(ofActivityBusinessUnit("INVOICEBUSINESSUNIT_ID", invoicedBUID, customerID, values));
			if (allowedTypesOfMerchandize != null && !allowedTypesOfMerchandize.isEmpty()) {
				condition.append(" and TYPEOFMERCHANDISE in (").append(getParams(allowedTypesOfMerchandize.size())).append(")");
				values.addAll(allowedTypesOfMerchandize);
			}
			// Example: with a criteria condition on the code and product group 7, the criteria's
			// value is bound as 1 and 7 as 2; with a customer, its id follows as 3.
			stmt = Transaction.getConnection().prepareStatement(SELECT + whereOf(condition.toString()) + " order by CODE");
			int index = 1;
			if (where != null) {
				doBindVariables(stmt, selectionCriteria);
				// The criteria's own value count moves the index past their placeholders before
				// values is bound.
				index += selectionCriteria.getNoOfConditionsUsedToBindVariables();
			}
			for (Object value : values) {
				stmt.setObject(index++, value);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				// Each row is mapped in full by readProduct, subselected codes included.
				al.add(readProduct(rs));
			}
		} catch (Exception e) {
			// Any failure, not only an SQLException, goes to the handler, and the products read
			// before it are returned.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/** The products or models of the criteria that the business unit (where given) runs, by code. */
	public ArrayList getCollection(SelectionCriteria selectCriteria, long businessUnitID) throws ServerArchipelException {
		ArrayList<Object> values = new ArrayList<Object>();
		// ofBusinessUnit returns either nothing or a piece starting with " and "; that prefix is
		// cut so the condition stands on its own, and null is passed when there is none.
		String condition = ofBusinessUnit(businessUnitID, values);
		return selectObjects(SELECT, condition.isEmpty() ? null : condition.substring(" and ".length()), selectCriteria, " order by CODE", PDProduct::readProduct, values.toArray());
	}

	/** The products of the criteria, by code, each with its replacement turnover group (REPLACEMENTTURNOVERGROUP_ID). */
	public ArrayList getAllProductsTurnoverGroups(SelectionCriteria selectCriteria) throws ServerArchipelException {
		// Only the id, code and replacement turnover group are read; the other fields stay unset,
		// and a null group id leaves none.
		return selectObjects("select PRODUCT_ID, CODE, REPLACEMENTTURNOVERGROUP_ID from PRODUCT", selectCriteria, "CODE", rs -> {
			Product product = new Product(rs.getLong(1));
			product.setCode(rs.getString(2));
			long turnoverGroupID = rs.getLong(3);
			product.setReplacementTurnoverGroup(rs.wasNull() ? null : new TurnoverGroup(turnoverGroupID));
			product.setDbFlag('X');
			return product;
		});
	}

	/**
	 * Whether the table (PRODUCTLISTPERCUSTOMER, PRODUCTLISTPERDISTRIBPOINT, DELIVERYVARIATIONS or
	 * WEARERINVENTORY) holds an active line of the product, of the finishing method and of the size where
	 * these are given (above 0): a product-list or inventory line not ended before today, a delivery
	 * variation not processed yet.
	 */
	public boolean checkForActiveLines(String table, long productID, long finishingMethodID, long sizeDefinitionID) throws ServerArchipelException {
		ArrayList<Object> values = new ArrayList<Object>();
		String from;
		// A delivery variation counts as active while PROCESSED is "N"; in the other tables a line
		// counts while DATEINACTIVE is today or later, a null end meaning it still runs.
		if ("DELIVERYVARIATIONS".equals(table)) {
			from = " from DELIVERYVARIATIONS L where L.PROCESSED = ?";
			values.add("N");
		} else if ("PRODUCTLISTPERDISTRIBPOINT".equals(table)) {
			// The distribution-point table is joined to its product-list line, whose end date,
			// product, finishing method and size are tested, all through alias L.
			from = " from PRODUCTLISTPERDISTRIBPOINT D join PRODUCTLISTPERCUSTOMER L on L.PRODUCTLISTPERCUSTOMER_ID = D.PRODUCTLISTPERCUSTOMER_ID"
					+ " where nvl(L.DATEINACTIVE, trunc(sysdate)) >= trunc(sysdate)";
		} else {
			// The table must have DATEINACTIVE, PRODUCT_ID, FINISHINGMETHOD_ID and
			// SIZEDEFINITION_ID columns under alias L.
			from = " from " + table + " L where nvl(L.DATEINACTIVE, trunc(sysdate)) >= trunc(sysdate)";
		}
		// The product's value follows "N" for delivery variations and comes first otherwise,
		// matching the placeholder order; finishing method and size follow only when above 0.
		values.add(productID);
		String sql = "select count(*)" + from + " and L.PRODUCT_ID = ?" + onlyIf(finishingMethodID > 0, " and L.FINISHINGMETHOD_ID = ?", values, finishingMethodID)
				+ onlyIf(sizeDefinitionID > 0, " and L.SIZEDEFINITION_ID = ?", values, sizeDefinitionID);
		// Example: PRODUCTLISTPERCUSTOMER, product 5, finishing method 0 and size 3 bind 5 and 3
		// and give true when at least one such line runs until today or later.
		return selectLong(sql, 0L, values.toArray()) > 0;
	}

	public ArrayList getMerchandiseGarmentsPerCustomer(long customerId, boolean includeInactive) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getMerchandiseGarmentsPerCustomer");
	}

	public ArrayList getMerchandiseGarmentsPerCustomerMinimalInfo(long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getMerchandiseGarmentsPerCustomerMinimalInfo");
	}

	/**
	 * The garments (type of merchandise 2) in the customer's product list, code and size type only; without
	 * includeInactive only those of a product list line valid today.
	 */
	public ArrayList getMerchandiseGarmentsPerCustomerMinimalInfo(long customerId, boolean includeInactive) throws ServerArchipelException {
		Date today = new Date(System.currentTimeMillis());
		// 2 is the garments' type of merchandise, then the customer; the date is added twice only
		// without includeInactive, after these two, as in the SQL.
		ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(2, customerId));
		return select("TYPEOFMERCHANDISE = ? and PRODUCT_ID in (select PLPC.PRODUCT_ID from PRODUCTLISTPERCUSTOMER PLPC where PLPC.CUSTOMER_ID = ?"
				+ onlyIf(!includeInactive, " and (PLPC.DATEACTIVE is null or PLPC.DATEACTIVE <= ?) and (PLPC.DATEINACTIVE is null or PLPC.DATEINACTIVE >= ?)", values,
						today, today) + ")", values.toArray());
	}

	public void loadInfoForPrintQueue(Product product, Language language) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.loadInfoForPrintQueue");
	}

	/**
	 * The garments and other products on the customer's product list, of lines valid today; with poolItem only the
	 * unique pool items (UNIQUEPOOLITEM), with codeUniquely only those of lines coded uniquely (CODEUNIQUELY), with
	 * onlyCleanCount only those of lines counted clean (CLEANCOUNT).
	 */
	public ArrayList getGarmentsAndNonGarmentsPerCustomer(long customerID, boolean poolItem, boolean codeUniquely, boolean onlyCleanCount) throws ServerArchipelException {
		// The onlyNonGarments flag is false here, so garments stay in.
		return getGarmentsAndNonGarmentsPerCustomer(customerID, poolItem, codeUniquely, onlyCleanCount, false);
	}

	public ArrayList getGarmentsAndNonGarmentsPerCustomer(long customerId, boolean showGarments, boolean showNonGarments, long productGroupId, long productModelId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getGarmentsAndNonGarmentsPerCustomer");
	}

	/**
	 * As getGarmentsAndNonGarmentsPerCustomer(customer, ...), of lines valid on the date that the distribution point
	 * (when given) has; with codeUniquely only lines coded uniquely, with onlyCleanCount only lines counted clean; of
	 * the customer's activities that the processing and the internal processing business unit (where given) process.
	 */
	public ArrayList getGarmentsAndNonGarmentsPerCustomer(long customerID, boolean codeUniquely, boolean onlyCleanCount, long processingBusinessUnitId, long internalBusinessUnitId, long distrPointId, Date date) throws ServerArchipelException {
		ArrayList<Object> lineValues = new ArrayList<Object>(), productValues = new ArrayList<Object>();
		// codedAndCounted binds its flags into lineValues, which belong inside the product-list
		// subselect; the business-unit pairs go into productValues outside it.
		String lineCondition = codedAndCounted(codeUniquely, onlyCleanCount, lineValues);
		String productCondition = ofActivityBusinessUnit("PROCESSBUSINESSUNIT_ID", processingBusinessUnitId, customerID, productValues)
				+ ofActivityBusinessUnit("INTERNALPROCESSINGBU_ID", internalBusinessUnitId, customerID, productValues);
		// A null date drops the validity filter; the distribution point is passed on to
		// selectOnCustomerList.
		return selectOnCustomerList(customerID, distrPointId, date, null, null, false, lineCondition, lineValues.toArray(), productCondition, productValues.toArray());
	}

	/** As getGarmentsAndNonGarmentsPerCustomer(customer, poolItem, codeUniquely, onlyCleanCount); with onlyNonGarments without the garments (type of merchandise 2). */
	public ArrayList getGarmentsAndNonGarmentsPerCustomer(long customerID, boolean poolItem, boolean codeUniquely, boolean onlyCleanCount, boolean onlyNonGarments) throws ServerArchipelException {
		ArrayList<Object> lineValues = new ArrayList<Object>(), productValues = new ArrayList<Object>();
		String lineCondition = codedAndCounted(codeUniquely, onlyCleanCount, lineValues);
		// poolItem binds 1 for UNIQUEPOOLITEM; onlyNonGarments is handled by selectOnCustomerList,
		// which then excludes type 2.
		String productCondition = onlyIf(poolItem, " and UNIQUEPOOLITEM = ?", productValues, 1);
		return selectOnCustomerList(customerID, 0, today(), null, null, onlyNonGarments, lineCondition, lineValues.toArray(), productCondition, productValues.toArray());
	}

	/** Lines coded uniquely (CODEUNIQUELY) when codeUniquely is set, lines counted clean (CLEANCOUNT) when onlyCleanCount is; each flag then 1. */
	private static String codedAndCounted(boolean codeUniquely, boolean onlyCleanCount, List<Object> values) {
		// Each flag adds its condition and a 1 in the same order, so CODEUNIQUELY's value precedes
		// CLEANCOUNT's when both are set.
		return onlyIf(codeUniquely, " and PLPC.CODEUNIQUELY = ?", values, 1) + onlyIf(onlyCleanCount, " and PLPC.CLEANCOUNT = ?", values, 1);
	}

	/**
	 * Products of a group whose activity the customer has (CUSTOMERACTIVITIES) with the business unit in the column,
	 * the customer and the business unit then added to the values; any product (no condition) without a business unit
	 * or a customer (0 or less).
	 */
	private static String ofActivityBusinessUnit(String column, long businessUnitID, long customerID, List<Object> values) {
		// Example: column PROCESSBUSINESSUNIT_ID, unit 10 and customer 20 add the subselect and
		// the values 20 then 10, customer first as in the SQL; unit 0 or customer 0 adds nothing.
		return onlyIf(businessUnitID > 0 && customerID > 0, " and PRODUCTGROUP_ID in (select PG.PRODUCTGROUP_ID from PRODUCTGROUP PG, CUSTOMERACTIVITIES CA"
				+ " where CA.ACTIVITY_ID = PG.ACTIVITY_ID and CA.CUSTOMER_ID = ? and CA." + column + " = ?)", values, customerID, businessUnitID);
	}

	/**
	 * Products of a group whose activity the business unit runs (BUSINESSUNITACTIVITIES, as the product-list import asks
	 * of a product), the business unit then added to the values; any product (no condition) without one (0 or less).
	 */
	private static String ofBusinessUnit(long businessUnitID, List<Object> values) {
		// Example: unit 10 adds the subselect and the value 10; unit 0 adds neither.
		return onlyIf(businessUnitID > 0, " and PRODUCTGROUP_ID in (select PG.PRODUCTGROUP_ID from PRODUCTGROUP PG, BUSINESSUNITACTIVITIES BUA"
				+ " where BUA.ACTIVITY_ID = PG.ACTIVITY_ID and BUA.BUSINESSUNIT_ID = ?)", values, businessUnitID);
	}


	/**
	 * The supplier of the product: the supplier whose catalogue (SUPPLIERPRODUCT) holds it, the first by id when
	 * several do, with its number, name and currency; null when no supplier has it.
	 */
	public Supplier getSupplierInfo(long productID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Supplier supplier = null;
		try {
			// min(SUPPLIER_ID) returns one row even when no supplier has the product, holding
			// null; the getObject test keeps that case from becoming supplier 0.
			stmt = Transaction.getConnection().prepareStatement("select min(SUPPLIER_ID) from SUPPLIERPRODUCT where PRODUCT_ID = ?");
			stmt.setLong(1, productID);
			rs = stmt.executeQuery();
			if (rs.next() && rs.getObject(1) != null) {
				supplier = new Supplier(rs.getLong(1));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// The supplier's details are loaded through the supplier delegate only after this
		// statement is closed.
		if (supplier != null) {
			Main.getBean(IPDSupplier.class).loadInfo(supplier);
		}
		return supplier;
	}

	/** The product's modification groups (PRODUCTMODIFICATIONGROUP) in their sequence, each with its modifications. */
	public ArrayList<ProductModificationGroup> loadAllModificationGroups(long productId) throws ServerArchipelException {
		// Loads the groups together with their modifications.
		return loadAllModificationGroups(productId, true);
	}

	/** The product's modification groups in their sequence; with loadDetails, each with its modifications (MODIFICATIONSPERGROUP). */
	public ArrayList<ProductModificationGroup> loadAllModificationGroups(long productId, boolean loadDetails) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ProductModificationGroup> al = new ArrayList<ProductModificationGroup>();
		try {
			// Groups come in the product's own sequence, not by code.
			stmt = Transaction.getConnection().prepareStatement("select MG.MODIFICATIONGROUP_ID, MG.CODE, PMG.SEQUENCENUMBER"
					+ " from PRODUCTMODIFICATIONGROUP PMG, MODIFICATIONGROUP MG where MG.MODIFICATIONGROUP_ID = PMG.MODIFICATIONGROUP_ID"
					+ " and PMG.PRODUCT_ID = ? order by PMG.SEQUENCENUMBER");
			stmt.setLong(1, productId);
			rs = stmt.executeQuery();
			while (rs.next()) {
				ProductModificationGroup group = new ProductModificationGroup(rs.getLong(1));
				group.setCode(rs.getString(2));
				group.setSequenceNumber(rs.getShort(3));
				group.setDbFlag('X');
				al.add(group);
			}
			// The group statement is closed before the variables take the modification statement;
			// the finally block closes the last one.
			DbUtils.close(rs, stmt);
			if (loadDetails) {
				// One prepared statement runs once per group with only its id rebound; each
				// group's result set is closed before the next run.
				stmt = Transaction.getConnection().prepareStatement("select M.MODIFICATION_ID, M.CODE, M.ACTIVE, M.DATEINACTIVE"
						+ " from MODIFICATIONSPERGROUP MPG, MODIFICATION M where M.MODIFICATION_ID = MPG.MODIFICATION_ID"
						+ " and MPG.MODIFICATIONGROUP_ID = ? order by M.CODE");
				for (ProductModificationGroup group : al) {
					stmt.setLong(1, group.getID());
					rs = stmt.executeQuery();
					ArrayList<Modification> modifications = new ArrayList<Modification>();
					while (rs.next()) {
						Modification modification = new Modification(rs.getLong(1));
						modification.setCode(rs.getString(2));
						// ACTIVE reads 1 as active; DATEINACTIVE may be null.
						modification.setActive(rs.getInt(3) == 1);
						modification.setDateInactive(rs.getDate(4));
						modification.setDbFlag('X');
						modifications.add(modification);
					}
					DbUtils.close(rs);
					group.setModifications(modifications);
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	public long getParentProductId(long productId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getParentProductId");
	}

	/** Whether a product (a model) has the product as its parent. */
	public boolean hasModels(long productID) throws ServerArchipelException {
		// selectValue yields null for no row, so this is true as soon as one product names this
		// one as its parent.
		return selectValue("select 1 from PRODUCT where PARENTPRODUCT_ID = ?", productID) != null;
	}

	/** Whether any stock room holds items of the product: a non-unique quantity on a grade or a quantity on a location. */
	public boolean existItemsInStock(long productId) throws ServerArchipelException {
		// The two zero placeholders of HELD_IN_STOCK come first, the product last, matching the
		// SQL; a grade holding 2 non-unique items already gives a row, hence true.
		return selectValue("select 1" + HELD_IN_STOCK + " and sdi.PRODUCT_ID = ?", 0, 0, productId) != null;
	}

	/** Whether a stock room has a standard location for the product (STANDARDLOCATIONPERPRODUCT). */
	public boolean existStandardLocations(long productId) throws ServerArchipelException {
		return selectValue("select 1 from STANDARDLOCATIONPERPRODUCT where PRODUCT_ID = ?", productId) != null;
	}

	public boolean isRecordPassiveStock(long productId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.isRecordPassiveStock");
	}

	/** The garments (type of merchandise 2) on the customer's product list billed by the method (ProductMgr passes the customer and the billing method). */
	public ArrayList getMerchandiseGarmentsPerCustomer(long customerID, int billingMethod) throws ServerArchipelException {
		return select("TYPEOFMERCHANDISE = ? and PRODUCT_ID in (select PLPC.PRODUCT_ID from PRODUCTLISTPERCUSTOMER PLPC where PLPC.CUSTOMER_ID = ?"
				+ " and PLPC.BILLINGMETHOD = ?)", 2, customerID, billingMethod);
	}

	/** Whether no other product has the EAN number (the callers pass the product, then the number). */
	public boolean isEANNumberUnique(long productID, long eanNumber) throws ServerArchipelException {
		// Rows of the product itself are excluded, so its own number does not count; true also
		// when no product has the number.
		return selectValue("select 1 from PRODUCT where EANNUMBER = ? and PRODUCT_ID <> ?", eanNumber, productID) == null;
	}

	/** The products on the customer's product list that the business unit (where given) runs; with onlyActive those of a line valid today. */
	public ArrayList getAllProductsPerCustomerForStock(long businessUnitID, long customerID, boolean onlyActive) throws ServerArchipelException {
		ArrayList<Object> productValues = new ArrayList<Object>();
		// A unit of 0 or less adds no condition; onlyActive false passes no date, so lines of any
		// validity count.
		String productCondition = ofBusinessUnit(businessUnitID, productValues);
		return selectOnCustomerList(customerID, 0, onlyActive ? today() : null, null, null, false, "", new Object[0], productCondition, productValues.toArray());
	}

	/**
	 * The products of the customer's product-list lines that the distribution point and the department have (where
	 * given), valid on the delivery date, with onlySER only those of lines exchanged straight even (STRAIGHTEVENEXCHANGE)
	 * (ProductMgr passes the customer, the distribution point, the department, the date and onlySER).
	 */
	public ArrayList getAllProductsPerDistributionPoint(long customerID, long distributionPointID, long departmentID, Date deliveryDate, boolean onlySER) throws ServerArchipelException {
		return getAllProductsPerDistributionPoint(customerID, distributionPointID, departmentID, deliveryDate, onlySER, false);
	}

	/** As getAllProductsPerDistributionPoint(customer, distribution point, department, date, onlySER); with isORPack only the OR packs (PACKTYPE 2). */
	public ArrayList getAllProductsPerDistributionPoint(long customerID, long distributionPointID, long departmentID, Date deliveryDate, boolean onlySER, boolean isORPack) throws ServerArchipelException {
		ArrayList<Object> lineValues = new ArrayList<Object>(), productValues = new ArrayList<Object>();
		// The distribution-point and department conditions come before the exchange flag, in the
		// same order as their values in lineValues.
		String lineCondition = PDProductSize.atDistributionPointAndDepartment(distributionPointID, departmentID, lineValues)
				+ onlyIf(onlySER, " and PLPC.STRAIGHTEVENEXCHANGE = ?", lineValues, 1);
		// PACKTYPE 2 is bound only with isORPack.
		String productCondition = onlyIf(isORPack, " and PACKTYPE = ?", productValues, 2);
		return selectOnCustomerList(customerID, 0, deliveryDate, null, null, false, lineCondition, lineValues.toArray(), productCondition, productValues.toArray());
	}

	public int getFulfillmentGroup(long productId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getFulfillmentGroup");
	}

	public void storeAllModificationGroups(long productId, ArrayList productModificationGroups) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.storeAllModificationGroups");
	}

	public ArrayList getGarmentsForWEB(long customerId, long productModelId, long businessUnitId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getGarmentsForWEB");
	}

	public int getTypeOfMerchandise(long productModelId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getTypeOfMerchandise");
	}

	public ArrayList getAllBundleProducts(long productId, long customerId, String fromCode, boolean isOrderForm) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getAllBundleProducts");
	}

	/**
	 * The products of the product group that offer the size (an active PRODUCTSIZE), which may stand in for one
	 * another; with onlyStock only those that a stock room holds in the size.
	 */
	public ArrayList getAllSubstituteProducts(long productGroupID, long sizeID, boolean onlyStock) throws ServerArchipelException {
		// The product group, the size and 1 for an active PRODUCTSIZE come first; with onlyStock
		// the in-stock test follows with its 0, 0 and the size.
		ArrayList<Object> values = new ArrayList<Object>(List.of(productGroupID, sizeID, 1));
		String inStock = onlyIf(onlyStock, " and " + IN_STOCK, values, 0, 0, sizeID);
		return select("PRODUCTGROUP_ID = ? and exists (select 1 from PRODUCTSIZE ps where ps.PRODUCT_ID = PRODUCT.PRODUCT_ID and ps.SIZEDEFINITION_ID = ?"
				+ " and ps.ACTIVE = ?)" + inStock, values.toArray());
	}

	/** The product's other sizes (ProductSize) that may stand in for the size; with onlyAvailableStock only those that a stock room holds. */
	public ArrayList getAllSubstituteSizes(long productID, long sizeID, boolean onlyAvailableStock) throws ServerArchipelException {
		// With onlyAvailableStock, the ids of the sizes the product holds in stock; null
		// otherwise, which lets every size through.
		ArrayList<Object> held = onlyAvailableStock ? selectColumn("select sdi.SIZEDEFINITION_ID" + HELD_IN_STOCK + " and sdi.PRODUCT_ID = ?", 0, 0, productID) : null;
		ArrayList<ProductSize> sizes = new ArrayList<ProductSize>();
		for (Object productSize : pdProductSize.loadAll(productID)) {
			ProductSize size = (ProductSize) productSize;
			// The asked size is skipped, and a size passes when no stock filter applies or its id
			// is among the held ones. Example: sizes 1, 2 and 3, asked for 2 with stock only in 3,
			// give [3].
			if (size.getID() != sizeID && (held == null || held.stream().anyMatch(id -> ((Number) id).longValue() == size.getID()))) {
				sizes.add(size);
			}
		}
		return sizes;
	}

	public long getNoOfCustGDefTaxChangedForProduct(long customerId, long productId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getNoOfCustGDefTaxChangedForProduct");
	}

	public ArrayList getAllProductListPerCustomerforPDAExport(long fileLinkingId, long businessUnitId, Date updateDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getAllProductListPerCustomerforPDAExport");
	}

	public ArrayList getProductListPerCustomerInvBU(long customerId, long businessUnitId, Boolean active, ArrayList productGroupIdList, ArrayList supplierIdList, Boolean withMatrixSize) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getProductListPerCustomerInvBU");
	}

	public String getLinkDescription(long productId, long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getLinkDescription");
	}

	/** The products that a work order of the customer for the distribution point can order: those of its lines there valid today (ProductMgr passes the customer and the distribution point). */
	public ArrayList getGarmentsAndNonGarmentsForWorkOrder(long customerID, long distributionPointID) throws ServerArchipelException {
		return getGarmentsAndNonGarmentsForWorkOrder(customerID, distributionPointID, false);
	}

	/** As getGarmentsAndNonGarmentsForWorkOrder(customer, distribution point); with onlyNonGarments without the garments (type of merchandise 2). */
	public ArrayList getGarmentsAndNonGarmentsForWorkOrder(long customerID, long distributionPointID, boolean onlyNonGarments) throws ServerArchipelException {
		return selectOnCustomerList(customerID, distributionPointID, today(), null, null, onlyNonGarments);
	}

	public BusinessUnit getProcessBusinessUnit(long customerId, long productId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getProcessBusinessUnit");
	}

	/** The product's own row (code, size type, type of merchandise, group); null when there is none. */
	public Product getInfoProduct(long productID) throws ServerArchipelException {
		// select maps the full SELECT row through readProduct; the first row found is returned.
		ArrayList<Product> products = select("PRODUCT_ID = ?", productID);
		return products.isEmpty() ? null : products.get(0);
	}

	/**
	 * The ids of the customer (by number), product (by code), size (by code among the product's size type's; 0 for none)
	 * and finishing method (by code; 0 for none) of a product assignment (ImportProductAssign); null when one is unknown
	 * or a line of the customer's product list runs today for them.
	 */
	public long[] getIDsToAssign(String customerNumber, String productCode, String sizeCode, String finishingMethodCode) throws ServerArchipelException {
		// selectLong returns -1 when there is no row, which marks the customer or product as
		// unknown.
		long customerID = selectLong("select CUSTOMER_ID from CUSTOMER where CUSTOMERNUMBER = ?", -1L, customerNumber);
		long productID = selectLong("select PRODUCT_ID from PRODUCT where CODE = ?", -1L, productCode);
		// The size is looked up among the sizes of the product's size type; an unknown product
		// (-1) finds none and yields -1 too, while a null code means no size, 0.
		long sizeID = sizeCode == null ? 0L : selectLong("select SD.SIZEDEFINITION_ID from SIZEDEFINITION SD join PRODUCT P on P.SIZETYPE_ID = SD.SIZETYPE_ID"
				+ " where P.PRODUCT_ID = ? and SD.CODE = ?", -1L, productID, sizeCode);
		long finishingMethodID = finishingMethodCode == null ? 0L : selectLong("select FINISHINGMETHOD_ID from FINISHINGMETHOD where CODE = ?", -1L,
				finishingMethodCode);
		Date today = ABSUtil.getTruncSysdate();
		// Placeholder order: customer, product, whatever the size and finishing-method conditions
		// bind, then today twice.
		ArrayList<Object> values = new ArrayList<Object>(List.of(customerID, productID));
		String ofSizeAndFinishing = " and " + idCondition("SIZEDEFINITION_ID", sizeID, values) + " and " + idCondition("FINISHINGMETHOD_ID", finishingMethodID, values);
		values.addAll(List.of(today, today));
		// Any -1 id, or a product-list line of the same customer, product, size and finishing
		// method valid today, gives null; the line is looked up only when all four ids are known.
		if (customerID < 0 || productID < 0 || sizeID < 0 || finishingMethodID < 0 || selectValue("select 1 from PRODUCTLISTPERCUSTOMER where CUSTOMER_ID = ?"
				+ " and PRODUCT_ID = ?" + ofSizeAndFinishing + " and (DATEACTIVE is null or DATEACTIVE <= ?) and (DATEINACTIVE is null or DATEINACTIVE >= ?)",
				values.toArray()) != null) {
			return null;
		}
		// Example: a known customer and product, no size code, and a known finishing method give
		// the customer id, the product id, 0 and the finishing method's id.
		return new long[] { customerID, productID, sizeID, finishingMethodID };
	}

	/** The products that meet the condition (on PRODUCT's columns), by code, its values bound in their order. */
	/**
	 * The products on the customer's product list (PRODUCTLISTPERCUSTOMER): of a line valid on the date when one is
	 * given, of the types of merchandise and the lines' billing methods when those are given, without the garments
	 * (type of merchandise 2) when asked.
	 */
	private ArrayList<Product> selectOnCustomerList(long customerID, Date validOn, ArrayList typesOfMerchandise, ArrayList billingMethods, boolean withoutGarments)
			throws ServerArchipelException {
		// Without a distribution point.
		return selectOnCustomerList(customerID, 0, validOn, typesOfMerchandise, billingMethods, withoutGarments);
	}

	/** As selectOnCustomerList, of the lines that the distribution point has (PRODUCTLISTPERDISTRIBPOINT) when one is given. */
	private ArrayList<Product> selectOnCustomerList(long customerID, long distributionPointID, Date validOn, ArrayList typesOfMerchandise, ArrayList billingMethods,
			boolean withoutGarments) throws ServerArchipelException {
		// No extra line or product condition, and no values for them.
		return selectOnCustomerList(customerID, distributionPointID, validOn, typesOfMerchandise, billingMethods, withoutGarments, "", new Object[0], "");
	}

	/**
	 * As selectOnCustomerList, with a further condition on the lines (on PLPC) and one on the products, each with its
	 * values.
	 */
	private ArrayList<Product> selectOnCustomerList(long customerID, long distributionPointID, Date validOn, ArrayList typesOfMerchandise, ArrayList billingMethods,
			boolean withoutGarments, String lineCondition, Object[] lineValues, String productCondition, Object... productValues) throws ServerArchipelException {
		// The customer is the first placeholder; every later value is appended in the order its
		// SQL is, the rule the whole method keeps.
		StringBuilder condition = new StringBuilder("PRODUCT_ID in (select PLPC.PRODUCT_ID from PRODUCTLISTPERCUSTOMER PLPC where PLPC.CUSTOMER_ID = ?");
		ArrayList<Object> values = new ArrayList<Object>();
		values.add(customerID);
		// A null date leaves out the validity filter, so lines of any dates count.
		if (validOn != null) {
			condition.append(" and (PLPC.DATEACTIVE is null or PLPC.DATEACTIVE <= ?) and (PLPC.DATEINACTIVE is null or PLPC.DATEINACTIVE >= ?)");
			values.add(validOn);
			values.add(validOn);
		}
		// The distribution point's SQL and values come from PDProductSize, with 0 for the
		// department.
		condition.append(PDProductSize.atDistributionPointAndDepartment(distributionPointID, 0, values));
		if (billingMethods != null && !billingMethods.isEmpty()) {
			condition.append(" and PLPC.BILLINGMETHOD in (").append(getParams(billingMethods.size())).append(")");
			values.addAll(billingMethods);
		}
		// The caller's line condition goes last inside the subselect, just before it closes; the
		// product conditions follow outside it.
		condition.append(lineCondition).append(")");
		values.addAll(Arrays.asList(lineValues));
		if (typesOfMerchandise != null && !typesOfMerchandise.isEmpty()) {
			condition.append(" and TYPEOFMERCHANDISE in (").append(getParams(typesOfMerchandise.size())).append(")");
			values.addAll(typesOfMerchandise);
		}
		// Example: customer 8, a date, types [1] and withoutGarments bind 8, the date twice, 1 and
		// 2, then the product values.
		if (withoutGarments) {
			condition.append(" and TYPEOFMERCHANDISE <> ?");
			values.add(2);
		}
		condition.append(productCondition);
		values.addAll(Arrays.asList(productValues));
		return select(condition.toString(), values.toArray());
	}

	/**
	 * The date without its time of day.
	 */
	private static Date today() {
		return ABSUtil.getTruncSysdate();
	}

	private ArrayList<Product> select(String condition, Object... values) throws ServerArchipelException {
		// Every row goes through readProduct, sorted by code.
		return queryObjects(SELECT + " where " + condition + " order by CODE", PDProduct::readProduct, values);
	}

	public TreatmentCheckScheme getTreatmentCheckScheme(long productId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getTreatmentCheckScheme");
	}

	public ArrayList getAllFinMethodPLPCForPDAExport(long fileLinkingId, long productId, Date updateDate) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getAllFinMethodPLPCForPDAExport");
	}

	/** The highest numeric legacy product code (0 when there is none). */
	public long getMaxLegacyProductCode() throws ServerArchipelException {
		// Only codes made of digits alone count. Example: codes 120, A7 and 095 give 120; with no
		// numeric code the default 0 comes back.
		return selectLong("select max(cast(LEGACYPRODUCTCODE as number)) from PRODUCT where regexp_like(LEGACYPRODUCTCODE, ?)", 0L, "^[0-9]+$");
	}

	/** The products that the stock room keeps (STOCKDEFINITIONPERITEM; ProductMgr passes the stock room). */
	public ArrayList getAllStockRoomProducts(long stockRoomID) throws ServerArchipelException {
		return select("PRODUCT_ID in (select S.PRODUCT_ID from STOCKDEFINITIONPERITEM S where S.STOCKROOM_ID = ?)", stockRoomID);
	}

	public ArrayList getCollectionToExportForLeanLift(SelectionCriteria criteria) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getCollectionToExportForLeanLift");
	}

	/**
	 * Writes the weekly variations of the deliveries: for each product (of the groups and products coded in the ranges
	 * unless all are asked) and size, the amounts of its delivery variations (DELIVERYVARIATIONS) delivered between the
	 * dates, summed per ISO week, one line "product,size,year-week,amount" each (the star size's size left empty), by
	 * product and size. The listener shows each product as it is written; returns the number of products written.
	 */
	public long writeExportWeekly(OutputStreamWriter out, ProxyCallbackProgressListener listener, Date minDate, Date maxDate, String minProductGroup,
			String maxProductGroup, boolean allProductGroups, String minProduct, String maxProduct, boolean allProducts, long sizeStarID, String separator,
			String msgExportingProduct) throws ServerArchipelException {
		// Keyed by product, size and year-week joined by the separator; a LinkedHashMap keeps the
		// keys in the order the rows arrive, by product code, size sequence and date, so each
		// product's lines stay together.
		Map<String, Long> weeks = new LinkedHashMap<String, Long>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(minDate, maxDate));
			// The group range's values follow the two dates and the product range's follow those,
			// as in the SQL.
			String inRanges = onlyIf(!allProductGroups, " and PG.CODE between ? and ?", values, minProductGroup, maxProductGroup)
					+ onlyIf(!allProducts, " and P.CODE between ? and ?", values, minProduct, maxProduct);
			stmt = prepare("select P.CODE, DV.SIZEDEFINITION_ID, SD.CODE, DV.DELIVERYDATE, DV.AMOUNT from DELIVERYVARIATIONS DV join PRODUCT P on P.PRODUCT_ID = DV.PRODUCT_ID"
					+ " left join PRODUCTGROUP PG on PG.PRODUCTGROUP_ID = P.PRODUCTGROUP_ID left join SIZEDEFINITION SD on SD.SIZEDEFINITION_ID = DV.SIZEDEFINITION_ID"
					+ " where DV.DELIVERYDATE between ? and ?" + inRanges + " order by P.CODE, SD.SEQUENCENUMBER, SD.CODE, DV.DELIVERYDATE", values.toArray());
			rs = stmt.executeQuery();
			while (rs.next()) {
				// The star size, or a variation without a size code, gets an empty size.
				String sizeCode = rs.getLong(2) == sizeStarID || rs.getString(3) == null ? "" : rs.getString(3);
				LocalDate delivered = rs.getDate(4).toLocalDate();
				// ISO week-based year and week, the week padded to two digits, so week 5 becomes
				// 05; deliveries in the first days of a year can belong to the last week of the
				// year before.
				String week = String.format("%d-%02d", delivered.get(IsoFields.WEEK_BASED_YEAR), delivered.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR));
				// Example: amounts 3 and 4 for one product and size in the same week sum to one
				// line with 7.
				weeks.merge(rs.getString(1) + separator + sizeCode + separator + week, rs.getLong(5), Long::sum);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		long products = 0;
		String previousProduct = null;
		try {
			for (Map.Entry<String, Long> week : weeks.entrySet()) {
				// The product code is the key up to the first separator; each new code counts one
				// product and updates the listener.
				String product = week.getKey().substring(0, week.getKey().indexOf(separator));
				if (!product.equals(previousProduct)) {
					products++;
					previousProduct = product;
					if (listener != null) {
						listener.setMessage(msgExportingProduct + " " + product);
					}
				}
				// Each line ends with CR LF.
				out.write(week.getKey() + separator + week.getValue() + "\r\n");
			}
			out.flush();
		} catch (IOException e) {
			ExceptionHandlerServer.handle(e);
		}
		return products;
	}

	/** Gives the customer the product's product group (PRODUCTGROUPPERCUSTOMER), when it has one and the customer not yet. */
	public void createPgpcAndCustomerActivities(Product product, Customer customer) throws ServerArchipelException {
		// An insert from a select: it adds nothing when the product has no group or the customer
		// already has it, so a repeated call changes nothing. The customer id is bound twice, for
		// the new row and for the not-exists test.
		update("INSERT INTO PRODUCTGROUPPERCUSTOMER (CUSTOMER_ID, PRODUCTGROUP_ID, SYSTEMUSER_ID, TIMESTAMP)"
				+ " SELECT ?, P.PRODUCTGROUP_ID, ?, ? FROM PRODUCT P WHERE P.PRODUCT_ID = ? AND P.PRODUCTGROUP_ID IS NOT NULL"
				+ " AND NOT EXISTS (SELECT 1 FROM PRODUCTGROUPPERCUSTOMER PG WHERE PG.CUSTOMER_ID = ? AND PG.PRODUCTGROUP_ID = P.PRODUCTGROUP_ID)",
				customer.getID(), getSysUserID(), new Timestamp(System.currentTimeMillis()), product.getID(), customer.getID());
	}

	public ArrayList getProductsForProteusExport(String filterCodeFrom, String filterCodeTo, int exportUpdateNull, boolean isUpdate) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getProductsForProteusExport");
	}

	public ArrayList getPricesPerProduct(PreparedStatement proteusQueryHirePrice, PreparedStatement proteusQuerySalePrice, long productId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getPricesPerProduct");
	}

	public void updateExportDate(long productId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.updateExportDate");
	}

	public ArrayList getProductsForExportToIndaut(long localBUId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getProductsForExportToIndaut");
	}

	/** The products of the criteria, without their sizes and finishing methods. */
	public ArrayList getAllProductsMinimalInfo(SelectionCriteria criteria) throws ServerArchipelException {
		// getCollection maps only the SELECT columns, so sizes and finishing methods are never
		// loaded.
		return getCollection(criteria);
	}

	/** The products of the group on a line of the customer's product list that runs today. */
	public ArrayList getAllProductsPerProductGroupAndActivePLPC(long productGroupID, long customerID) throws ServerArchipelException {
		Date today = ABSUtil.getTruncSysdate();
		// Values: the group, the customer, then today twice.
		return select("PRODUCTGROUP_ID = ? and PRODUCT_ID in (select PLPC.PRODUCT_ID from PRODUCTLISTPERCUSTOMER PLPC where PLPC.CUSTOMER_ID = ?"
				+ " and (PLPC.DATEACTIVE is null or PLPC.DATEACTIVE <= ?) and (PLPC.DATEINACTIVE is null or PLPC.DATEINACTIVE >= ?))",
				productGroupID, customerID, today, today);
	}

	public boolean existsFinMethodSize(long finMethodId, long sizeId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.existsFinMethodSize");
	}

	/** Marks whether the product exists and, with a customer (above 0), whether a line of the customer's product list has it. */
	public void loadProductDefined(Product productTrg, long customerId) throws ServerArchipelException {
		ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(productTrg.getID()));
		// The customer test is added only above 0, binding the customer and the product again
		// after the first product id.
		productTrg.setProductDefined(selectValue("select 1 from PRODUCT where PRODUCT_ID = ?" + onlyIf(customerId > 0,
				" and exists (select 1 from PRODUCTLISTPERCUSTOMER PLPC where PLPC.CUSTOMER_ID = ? and PLPC.PRODUCT_ID = ?)", values,
				customerId, productTrg.getID()), values.toArray()) != null);
	}

	/** The products of the treatment check scheme (TREATMENTCHECKSCHEME_ID) that the criteria select, by code. */
	public ArrayList getAllProductsPerTreatmentCheckScheme(long treatmentCheckSchemeID, SelectionCriteria criteria) throws ServerArchipelException {
		// A null criteria becomes a fresh one; a given criteria object gets the scheme condition
		// added in place.
		SelectionCriteria sc = criteria != null ? criteria : new SelectionCriteria();
		sc.addCondition("TREATMENTCHECKSCHEME_ID", SelectionCriteria.EQUAL, Long.valueOf(treatmentCheckSchemeID), SelectionCriteria.AND);
		return getCollection(sc);
	}

	/**
	 * The products that a conversion may start from: those on a product-list line valid on the start date of the
	 * customer (of every customer for customer selection 0), of the type of merchandise of the category when one is given.
	 */
	public ArrayList refreshProductsForConversion(long customerID, int customerSelection, Date startDate, int productCategory) throws ServerArchipelException {
		ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(startDate, startDate));
		// Customer selection 0 binds no customer, so lines of every customer count. Values: the
		// start date twice, then the customer, then the category, as the subselect and the outer
		// condition place them.
		String ofCustomer = onlyIf(customerSelection != 0, " and PLPC.CUSTOMER_ID = ?", values, customerID);
		String ofCategory = onlyIf(productCategory > 0, " and TYPEOFMERCHANDISE = ?", values, productCategory);
		return select("PRODUCT_ID in (select PLPC.PRODUCT_ID from PRODUCTLISTPERCUSTOMER PLPC where (PLPC.DATEACTIVE is null or PLPC.DATEACTIVE <= ?)"
				+ " and (PLPC.DATEINACTIVE is null or PLPC.DATEINACTIVE >= ?)" + ofCustomer + ")" + ofCategory, values.toArray());
	}

	/**
	 * The emblem templates of the product-list lines of the product that a conversion carries along: those of the
	 * customer's lines (of every customer's for customer selection 0), by customer and line.
	 */
	public List<DTOPlpcEmblemTemplateInfo> getAllEmblemTemplatesFromPlpcForProductConversion(long customerID, long productID, int customerSelection)
			throws ServerArchipelException {
		ArrayList<Object> values = new ArrayList<Object>(List.of(productID));
		String ofCustomer = onlyIf(customerSelection != 0, " and PLPC.CUSTOMER_ID = ?", values, customerID);
		// The inner join leaves out lines without an emblem template.
		return queryObjects("select PLPC.PRODUCTLISTPERCUSTOMER_ID, PLPC.CUSTOMER_ID, ET.EMBLEMTEMPLATE_ID, ET.CODE from PRODUCTLISTPERCUSTOMER PLPC join EMBLEMTEMPLATE ET"
				+ " on ET.EMBLEMTEMPLATE_ID = PLPC.EMBLEMTEMPLATE_ID where PLPC.PRODUCT_ID = ?" + ofCustomer + " order by PLPC.CUSTOMER_ID, PLPC.PRODUCTLISTPERCUSTOMER_ID",
				rs -> new DTOPlpcEmblemTemplateInfo(rs.getLong(1), rs.getLong(2), rs.getLong(3), rs.getString(4)), values.toArray());
	}

	/** Whether the product is a unique pool item (UNIQUEPOOLITEM). */
	public boolean isUniquePoolItem(long productID) throws ServerArchipelException {
		// Only 1 means yes; no row gives the default 0, which means no.
		return selectLong("select UNIQUEPOOLITEM from PRODUCT where PRODUCT_ID = ?", 0L, productID) == 1;
	}

	/** The products of the items of the customer's residents (UNIQUERESIDENTIALITEM), with their text in the web user's language. */
	public ArrayList<Product> getAllResidentialProductsForPwbWeb(long customerID, long languageID) throws ServerArchipelException {
		// Takes every item of the customer's clients, active or not; getResidentialItemsForWeb
		// adds ACTIVE "Y".
		return withDescriptions(select("PRODUCT_ID in (select URI.PRODUCT_ID from UNIQUERESIDENTIALITEM URI join CLIENT C on C.CLIENT_ID = URI.CLIENT_ID"
				+ " where C.CUSTOMER_ID = ?)", customerID), languageID);
	}

	public ArrayList getCollectionForProductLotNumber(long productId, String lotNumber, boolean truncateResults, long businessUnitId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getCollectionForProductLotNumber");
	}

	public ArrayList getCollectionForProductLotNumberDetails(long productId, long productCodeId, String productLotNumber, long sizeId, int searchType) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getCollectionForProductLotNumberDetails");
	}

	/** The garments (type of merchandise 2) on a line of the customer's product list valid today, with their text in the language. */
	public ArrayList<Product> getGarmentsForWeb(long customerID, long languageID) throws ServerArchipelException {
		// Type 2 is the only allowed type, on lines valid today.
		return withDescriptions(selectOnCustomerList(customerID, today(), new ArrayList<Object>(List.of(2)), null, false), languageID);
	}

	/** The products of the active items of the customer's residents (UNIQUERESIDENTIALITEM), with their text in the language. */
	public ArrayList<Product> getResidentialItemsForWeb(long customerID, long languageID) throws ServerArchipelException {
		return withDescriptions(select("PRODUCT_ID in (select URI.PRODUCT_ID from UNIQUERESIDENTIALITEM URI join CLIENT C on C.CLIENT_ID = URI.CLIENT_ID"
				+ " where C.CUSTOMER_ID = ? and URI.ACTIVE = ?)", customerID, "Y"), languageID);
	}

	/** Gives each product its text in the language (PRODUCT_DESC), where it has one. */
	private ArrayList<Product> withDescriptions(ArrayList<Product> products, long languageID) throws ServerArchipelException {
		// One description query per product; a product without text in the language gets no
		// description object.
		Language language = new Language(languageID);
		for (Product product : products) {
			String description = getDescription(product.getID(), languageID);
			if (description != null) {
				product.addDescription(new DescriptionObject('X', language, description));
			}
		}
		return products;
	}

	/** The products grid: the products of the criteria. */
	public ArrayList dynamicGetCollection(SelectionCriteria criteria) throws ServerArchipelException {
		return getCollection(criteria);
	}

	/** The product with the code, for the search field; null when there is none. */
	public Product loadProdForSearchField(String productCode, boolean searchForNotExisting) throws ServerArchipelException {
		// The first product with the code, in code order.
		ArrayList<Product> products = select("CODE = ?", productCode);
		return products.isEmpty() ? null : products.get(0);
	}

	/**
	 * The products on the customer's product list of the allowed types that the business unit (where given) runs; with
	 * onlyActive those of a line valid today; with activeProducts only active products (ACTIVE).
	 */
	public ArrayList getProductListPerCustomer(long customerID, long businessUnitID, Boolean onlyActive, ArrayList allowedMerchandizeTypes, boolean activeProducts) throws ServerArchipelException {
		ArrayList<Object> productValues = new ArrayList<Object>();
		// A null onlyActive counts as false.
		String productCondition = onlyIf(activeProducts, " and ACTIVE = ?", productValues, "Y") + ofBusinessUnit(businessUnitID, productValues);
		return selectOnCustomerList(customerID, 0, Boolean.TRUE.equals(onlyActive) ? today() : null, allowedMerchandizeTypes, null, false, "", new Object[0],
				productCondition, productValues.toArray());
	}

	public int getPackingSequence(long productID) throws ServerArchipelException {
		// 0 when there is no such product.
		return (int) selectLong("select PACKINGSEQUENCE from PRODUCT where PRODUCT_ID = ?", 0L, productID);
	}

	/**
	 * The products on the customer's product list of the allowed types of merchandise and billing methods; when
	 * onlyActive is true only those of a line valid on the delivery date; with checkCleanCount only those of lines
	 * counted clean (CLEANCOUNT), with onlyActiveProducts only active products (ACTIVE), with checkInvoiceBU only those
	 * of the customer's activities that the invoice business unit invoices, with filterInternalProcessingCurrentBU only
	 * those of its activities that the session's business unit processes internally (ProductMgr passes the customer, the
	 * invoice business unit, onlyActive, the types, the billing methods, onlyActiveProducts, its business-unit and
	 * clean-count filters and the delivery date).
	 */
	public ArrayList getProductListPerCustomerInvBU(long customerID, long invoiceBusinessUnitID, Boolean onlyActive, ArrayList allowedTypesOfMerchandise, ArrayList allowedBillingMethods, Boolean onlyActiveProducts, boolean filterInternalProcessingCurrentBU, boolean checkInvoiceBU, boolean checkCleanCount, Date deliveryDate) throws ServerArchipelException {
		// 0 when the filter is off or there is no session or current unit, and
		// ofActivityBusinessUnit then adds nothing.
		long currentBusinessUnitID = filterInternalProcessingCurrentBU && getSession() != null && getSession().getCurrentBusinessUnit() != null
				? getSession().getCurrentBusinessUnit().getID() : 0L;
		ArrayList<Object> lineValues = new ArrayList<Object>(), productValues = new ArrayList<Object>();
		String lineCondition = onlyIf(checkCleanCount, " and PLPC.CLEANCOUNT = ?", lineValues, 1);
		// Values: ACTIVE "Y", the invoice pair, the internal-processing pair, the order of the
		// pieces.
		String productCondition = onlyIf(Boolean.TRUE.equals(onlyActiveProducts), " and ACTIVE = ?", productValues, "Y")
				+ ofActivityBusinessUnit("INVOICEBUSINESSUNIT_ID", checkInvoiceBU ? invoiceBusinessUnitID : 0L, customerID, productValues)
				+ ofActivityBusinessUnit("INTERNALPROCESSINGBU_ID", currentBusinessUnitID, customerID, productValues);
		return selectOnCustomerList(customerID, 0, Boolean.TRUE.equals(onlyActive) ? deliveryDate : null, allowedTypesOfMerchandise, allowedBillingMethods, false,
				lineCondition, lineValues.toArray(), productCondition, productValues.toArray());
	}

	/** The products that the touch screen's search selects: those of the criteria. */
	public ArrayList getAllProductsForTouchScreenSearch(SelectionCriteria criteria) throws ServerArchipelException {
		return getCollection(criteria);
	}

	/**
	 * The business unit that processes the product for the customer: the process business unit of the customer's
	 * activity (CUSTOMERACTIVITIES) that is the activity of the product's group; null when it has none.
	 */
	public BusinessUnit getProcessingBUByProductGroup(long productId, long customerId) throws ServerArchipelException {
		// Ordered by the activity row's id, so the first row, the lowest id's unit, is taken when
		// there are several.
		Object id = selectValue("select CA.PROCESSBUSINESSUNIT_ID from CUSTOMERACTIVITIES CA, PRODUCT P, PRODUCTGROUP PG"
				+ " where P.PRODUCT_ID = ? and PG.PRODUCTGROUP_ID = P.PRODUCTGROUP_ID and CA.ACTIVITY_ID = PG.ACTIVITY_ID and CA.CUSTOMER_ID = ?"
				+ " and CA.PROCESSBUSINESSUNIT_ID is not null order by CA.CUSTOMERACTIVITIES_ID", productId, customerId);
		// Taken as a Number, since the driver may return the id as any numeric type.
		return id != null ? new BusinessUnit(((Number) id).longValue()) : null;
	}

	/** The product with its fabric and colour (FABRIC_ID, COLOR_ID), each with its code and description; one it lacks is empty. */
	public Product getProductFabricInfo(long productID, long languageID) throws ServerArchipelException {
		Product product = new Product(productID);
		// An empty fabric and colour are set first, so the result always has both, even when the
		// product lacks them or is not found.
		product.setFabric(new Fabric());
		product.setColor(new Color());
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Left joins keep the product row when it lacks a fabric or colour; their columns are
			// then null, giving id 0 and a null code and description.
			stmt = prepare("select F.FABRIC_ID, F.CODE, F.DESCRIPTION, C.COLOR_ID, C.CODE, C.DESCRIPTION from PRODUCT P left join FABRIC F on F.FABRIC_ID = P.FABRIC_ID"
					+ " left join COLOR C on C.COLOR_ID = P.COLOR_ID where P.PRODUCT_ID = ?", productID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				product.getFabric().setID(rs.getLong(1));
				product.getFabric().setCode(rs.getString(2));
				product.getFabric().setDescription(rs.getString(3));
				product.getColor().setID(rs.getLong(4));
				product.getColor().setCode(rs.getString(5));
				product.getColor().setDescription(rs.getString(6));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return product;
	}

	/** The quality grade in which the product is sold by default (DEFAULTQUALITYGRADE_ID), with its code; null when it has none. */
	public QualityGrade getGetDefaultSalesGrade(long productID) throws ServerArchipelException {
		// -1 is the default for no row.
		long gradeID = selectLong("select DEFAULTQUALITYGRADE_ID from PRODUCT where PRODUCT_ID = ?", -1L, productID);
		if (gradeID < 0) {
			return null;
		}
		QualityGrade grade = new QualityGrade(gradeID);
		// The grade's code, or null when its row is missing.
		Object code = selectValue("select CODE from QUALITYGRADE where QUALITYGRADE_ID = ?", gradeID);
		grade.setCode(code != null ? code.toString() : null);
		return grade;
	}

	/** The products delivered to one of the customers, on their packing notes, with their text in the language. */
	public ArrayList<Product> getAllProductsFromDeliveryHistory(ArrayList<Long> customerIDs, long languageID) throws ServerArchipelException {
		// Each customer id is a placeholder of the split IN condition, bound in list order.
		return withDescriptions(select("PRODUCT_ID in (select PNL.PRODUCT_ID from PACKINGNOTELINE PNL join PACKINGNOTE PN on PN.PACKINGNOTE_ID = PNL.PACKINGNOTE_ID where "
				+ ABSUtil.prepareConditionsForSqlInSplitted("PN.CUSTOMER_ID", customerIDs.size()) + ")", customerIDs.toArray()), languageID);
	}

	/** Stores the product's replacement turnover group (none when it has none). */
	public void updateTurnOverGroupsForProduct(Product product) throws ServerArchipelException {
		TurnoverGroup turnoverGroup = product.getReplacementTurnoverGroup();
		// Binds null when there is no turnover group, clearing the column.
		update("update PRODUCT set REPLACEMENTTURNOVERGROUP_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PRODUCT_ID = ?", turnoverGroup != null ? turnoverGroup.getID()
				: null, getSysUserID(), new Timestamp(System.currentTimeMillis()), product.getID());
	}

	public ArrayList<LAProductDTO> getProductDataForLA(long customerId, long productId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getProductDataForLA");
	}

	public ArrayList<GAProductDTO> getProductDataForGA(long customerId, long productID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getProductDataForGA");
	}

	/** The products that the route assistant needs: those of the contract products and those on the product lists of the customers. */
	public List<ProductDTO> getAllProductsForRA(List<Long> customerIDList, List<Long> rsContractsProdIds) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<ProductDTO> al = new ArrayList<ProductDTO>();
		try {
			// The product ids are bound first and the customer ids after them, the order of their
			// IN conditions in the SQL.
			stmt = Transaction.getConnection().prepareStatement("select PRODUCT_ID, CODE, TYPEOFMERCHANDISE from PRODUCT where "
					+ ABSUtil.prepareConditionsForSqlInSplitted("PRODUCT_ID", rsContractsProdIds.size())
					+ " or PRODUCT_ID in (select PRODUCT_ID from PRODUCTLISTPERCUSTOMER where "
					+ ABSUtil.prepareConditionsForSqlInSplitted("CUSTOMER_ID", customerIDList.size()) + ") order by CODE");
			int index = 1;
			for (Long productID : rsContractsProdIds) {
				stmt.setLong(index++, productID);
			}
			for (Long customerID : customerIDList) {
				stmt.setLong(index++, customerID);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				al.add(new ProductDTO(rs.getLong(1), rs.getString(2), rs.getInt(3)));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/** The product's text in the session's language, else its code. */
	public String getProductDescriptionForProduct(long productID) throws ServerArchipelException {
		// Needs a session with a current language; NVL falls back to the code when the product has
		// no text in it.
		Object description = selectValue("select NVL((select D.DESCRIPTION from PRODUCT_DESC D where D.PRODUCT_ID = P.PRODUCT_ID and D.LANGUAGE_ID = ?),"
				+ " P.CODE) from PRODUCT P where P.PRODUCT_ID = ?", getSession().getCurrentLanguage().getID(), productID);
		return description != null ? description.toString() : null;
	}

	public Product getProductMinimalInfo(long productLongId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getProductMinimalInfo");
	}

	/** The products on the product list of one of the customers, with their text in the language. */
	public ArrayList<Product> getAllProductsForWebReport(ArrayList<Long> customerIDs, long languageID) throws ServerArchipelException {
		return withDescriptions(select("PRODUCT_ID in (select PLPC.PRODUCT_ID from PRODUCTLISTPERCUSTOMER PLPC where "
				+ ABSUtil.prepareConditionsForSqlInSplitted("PLPC.CUSTOMER_ID", customerIDs.size()) + ")", customerIDs.toArray()), languageID);
	}

	public LAProductDTO getProductForLACustomerProduct(long productLongCode) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getProductForLACustomerProduct");
	}

	public ArrayList<Product> getAllActiveProducts(long customerId, long productId, Date date, ArrayList<Long> productIdList) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getAllActiveProducts");
	}

	public boolean isAlternativeSizeReservation(long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.isAlternativeSizeReservation");
	}

	/** The laundry's products that a size of the supplier product supplies (PRODSIZEAGGSUPPLPRODSIZE). */
	public List<Product> getAllProductsForProdSizeAggSupplProduct(long aggSupplierProductID) throws ServerArchipelException {
		// LINKED_TO_SUPPLIER_SIZE leaves its where clause open; each caller adds one condition and
		// closes the subselect.
		return select(LINKED_TO_SUPPLIER_SIZE + "ASP.AGGSUPPLIERPRODUCT_ID = ?)", aggSupplierProductID);
	}

	public int getPackingSequenceForDeliveryVariations(long productId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getPackingSequenceForDeliveryVariations");
	}

	/**
	 * Converts the product (in the size, when one is given) into the other product (and size, when one is given): the
	 * lines of the product lists of the customers of the plant's business units (of every plant for -1) and, with
	 * includePriceLists, the prices of the general price lists and the customers' own prices of it. Each converted line
	 * and each price table is written to the process log's part; a test run writes them and changes nothing. Returns
	 * the summary, which the log also gets.
	 */
	public String convertProduct(long fromProductID, long fromSizeID, long intoProductID, long intoSizeID, long plantID, boolean includePriceLists,
			boolean testRun, long logProcessJobPartID) throws ServerArchipelException {
		// ofProduct selects the source product and, when a size is given, only that size; its
		// values also serve the general price tables.
		ArrayList<Object> ofProductValues = new ArrayList<Object>(List.of(fromProductID));
		String ofProduct = " where PRODUCT_ID = ?" + onlyIf(fromSizeID > 0, " and SIZEDEFINITION_ID = ?", ofProductValues, fromSizeID);
		ArrayList<Object> selectedValues = new ArrayList<Object>(ofProductValues);
		// The plant filter goes by the plant of each customer's default business unit; plant -1
		// adds nothing. selected then holds the product values followed by the plant.
		String ofPlant = onlyIf(plantID != -1, " and CUSTOMER_ID in (select C.CUSTOMER_ID from CUSTOMER C join BUSINESSUNIT BU on BU.BUSINESSUNIT_ID = C.DEFAULTBUSINESSUNIT_ID"
				+ " where BU.PLANT_ID = ?)", selectedValues, plantID);
		Object[] selected = selectedValues.toArray();
		Timestamp now = new Timestamp(System.currentTimeMillis());
		ArrayList<Object> intoValues = new ArrayList<Object>(List.of(intoProductID));
		// The set clause: the new product, the new size only when one is given (otherwise the old
		// size stays), then the user and the time; intoValues holds them in that order.
		String intoProduct = " set PRODUCT_ID = ?" + onlyIf(intoSizeID > 0, ", SIZEDEFINITION_ID = ?", intoValues, intoSizeID) + ", SYSTEMUSER_ID = ?, TIMESTAMP = ?";
		intoValues.addAll(List.of(getSysUserID(), now));
		LogProcessJob log = Main.getBean(LogProcessJob.class);
		ABSResourceBundle res = getResourceBundle();
		String fromCode = String.valueOf(selectValue("select CODE from PRODUCT where PRODUCT_ID = ?", fromProductID));
		String intoCode = String.valueOf(selectValue("select CODE from PRODUCT where PRODUCT_ID = ?", intoProductID));
		// Each line is kept as its id and customer number; all are read and the statement closed
		// before any is logged or changed.
		ArrayList<Object[]> lines = new ArrayList<Object[]>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = prepare("select PLPC.PRODUCTLISTPERCUSTOMER_ID, (select C.CUSTOMERNUMBER from CUSTOMER C where C.CUSTOMER_ID = PLPC.CUSTOMER_ID)"
					+ " from PRODUCTLISTPERCUSTOMER PLPC" + ofProduct + ofPlant + " order by PLPC.CUSTOMER_ID, PLPC.PRODUCTLISTPERCUSTOMER_ID", selected);
			rs = stmt.executeQuery();
			while (rs.next()) {
				lines.add(new Object[] { rs.getLong(1), rs.getString(2) });
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		for (Object[] line : lines) {
			// Every line is logged, in a test run as well.
			log.writeAbsProcessLogLineToDB(logProcessJobPartID, MessageFormat.format(res.getString("msgProductListLineConverted"), line[1], String.valueOf(line[0]),
					fromCode, intoCode), 1);
			if (!testRun) {
				// The set values come first and the line's id last, as in the update's where
				// clause.
				ArrayList<Object> values = new ArrayList<Object>(intoValues);
				values.add(line[0]);
				update("update PRODUCTLISTPERCUSTOMER" + intoProduct + " where PRODUCTLISTPERCUSTOMER_ID = ?", values.toArray());
			}
		}
		long prices = 0;
		for (int i = 0; includePriceLists && i < CONVERTED_PRICE_TABLES.length; i++) {
			String table = CONVERTED_PRICE_TABLES[i];
			// Customer price tables also get the plant filter; general tables convert for every
			// plant.
			String where = ofProduct + (table.startsWith("CUSTOMER") ? ofPlant : "");
			Object[] values = table.startsWith("CUSTOMER") ? selected : ofProductValues.toArray();
			// The count comes first, so a test run reports what a real run would change. Example:
			// 3 rows in GENERALWASHPRICE log one line with 3 and add 3 to prices.
			long count = selectLong("select count(*) from " + table + where, 0L, values);
			if (count > 0) {
				log.writeAbsProcessLogLineToDB(logProcessJobPartID, MessageFormat.format(res.getString("msgPricesConverted"), String.valueOf(count), table, fromCode, intoCode), 1);
				if (!testRun) {
					ArrayList<Object> all = new ArrayList<Object>(intoValues);
					// The set values first, then the where values.
					all.addAll(List.of(values));
					update("update " + table + intoProduct + where, all.toArray());
				}
			}
			prices += count;
		}
		// The summary gives the number of product-list lines and of prices, with the test or the
		// real-run message.
		String summary = MessageFormat.format(res.getString(testRun ? "msgProductConversionTested" : "msgProductConversionDone"), String.valueOf(lines.size()),
				String.valueOf(prices));
		log.writeAbsProcessLogLineToDB(logProcessJobPartID, summary, 1);
		return summary;
	}

	public int getORPackContentsAllowed(long productId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getORPackContentsAllowed");
	}

	/** The laundry's products that a size of a supplier product of the supplier model supplies (PRODSIZEAGGSUPPLPRODSIZE). */
	public List<Product> getAllProductsForProdSizeAggSupplModel(long supplierModelID) throws ServerArchipelException {
		return select(LINKED_TO_SUPPLIER_SIZE + "ASP.SUPPLIERMODEL_ID = ?)", supplierModelID);
	}

	/** The laundry's products that the supplier product size supplies (PRODSIZEAGGSUPPLPRODSIZE). */
	public List<Product> getAllProductsForProdSizeAggSupplProductSize(long aggSupplierProductSizeID) throws ServerArchipelException {
		return select(LINKED_TO_SUPPLIER_SIZE + "ASPS.AGGSUPPLIERPRODUCTSIZE_ID = ?)", aggSupplierProductSizeID);
	}

	public Product loadPackType(Product product) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.loadPackType");
	}

	public List<DTOCode> findAllProductsForProcessBuffer(long compilationOrder, long maxNumberOfRecords) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.findAllProductsForProcessBuffer");
	}

	public List<ItemDispenseProductDTO> getAllProducts(List<Long> productIds, long filterCustomer) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getAllProducts");
	}

	public int getProductPackingGroup(long productId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getProductPackingGroup");
	}

	/**
	 * A bundle product for each size of each product (of the product when one is given, of those coded from the code
	 * on when one is given), the sizes of a product in sequence; with distinct the rows are distinct.
	 */
	public List<BundleProduct> getBundleProductsCollection(long productID, String fromCode, boolean distinct) throws ServerArchipelException {
		ArrayList<Object> values = new ArrayList<Object>();
		// With neither a product nor a code every product's sizes come back; the two nulls stand
		// for the finishing method, which selectBundleProducts then leaves out.
		return selectBundleProducts("select" + (distinct ? " distinct" : "") + " P.PRODUCT_ID, P.CODE, SD.SIZEDEFINITION_ID, SD.CODE, SD.DESCRIPTION, PS.SEQUENCENUMBER,"
				+ " null, null from PRODUCT P join PRODUCTSIZE PS on PS.PRODUCT_ID = P.PRODUCT_ID join SIZEDEFINITION SD on SD.SIZEDEFINITION_ID = PS.SIZEDEFINITION_ID"
				+ whereOf(onlyIf(productID > 0, " and P.PRODUCT_ID = ?", values, productID) + onlyIf(fromCode != null, " and P.CODE >= ?", values, fromCode))
				+ " order by P.CODE, P.PRODUCT_ID, PS.SEQUENCENUMBER", values.toArray());
	}

	/**
	 * A bundle product for each line of the customer's product list valid today (of the products coded from the code on
	 * when one is given), with the line's size and finishing method; with distinct the rows are distinct.
	 */
	public List<BundleProduct> getBundleProductsCollectionForCustomer(long customerID, String fromCode, boolean distinct) throws ServerArchipelException {
		Date today = today();
		ArrayList<Object> values = new ArrayList<Object>(List.of(customerID, today, today));
		// Left joins keep lines without a size or finishing method; values are the customer, today
		// twice, then the code.
		return selectBundleProducts("select" + (distinct ? " distinct" : "") + " P.PRODUCT_ID, P.CODE, SD.SIZEDEFINITION_ID, SD.CODE, SD.DESCRIPTION,"
				+ " SD.SEQUENCENUMBER, FM.FINISHINGMETHOD_ID, FM.CODE from PRODUCTLISTPERCUSTOMER PLPC join PRODUCT P on P.PRODUCT_ID = PLPC.PRODUCT_ID"
				+ " left join SIZEDEFINITION SD on SD.SIZEDEFINITION_ID = PLPC.SIZEDEFINITION_ID left join FINISHINGMETHOD FM on FM.FINISHINGMETHOD_ID = PLPC.FINISHINGMETHOD_ID"
				+ " where PLPC.CUSTOMER_ID = ? and (PLPC.DATEACTIVE is null or PLPC.DATEACTIVE <= ?) and (PLPC.DATEINACTIVE is null or PLPC.DATEINACTIVE >= ?)"
				+ onlyIf(fromCode != null, " and P.CODE >= ?", values, fromCode) + " order by P.CODE, P.PRODUCT_ID, SD.SEQUENCENUMBER, FM.CODE", values.toArray());
	}

	/**
	 * The bundle products of the query's rows (product id and code, size id, code, description and sequence, finishing
	 * method id and code), each with its text in the session's language (its code where it has none).
	 */
	private List<BundleProduct> selectBundleProducts(String sql, Object... values) throws ServerArchipelException {
		List<BundleProduct> bundleProducts = new ArrayList<BundleProduct>();
		// The session and its current language must exist; every bundle product's description is
		// in that language.
		Language language = getSession().getCurrentLanguage();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = prepare(sql, values);
			rs = stmt.executeQuery();
			while (rs.next()) {
				BundleProduct bundleProduct = new BundleProduct(rs.getLong(1));
				bundleProduct.setCode(rs.getString(2));
				// A row without a size gives a bundle product without a ProductSize; the finishing
				// method below works the same way.
				long sizeID = rs.getLong(3);
				if (!rs.wasNull()) {
					ProductSize size = new ProductSize(sizeID);
					size.setCode(rs.getString(4));
					size.setStrDescription(rs.getString(5));
					size.setSequenceNumber(rs.getShort(6));
					bundleProduct.addProductSize(size);
				}
				long finishingMethodID = rs.getLong(7);
				if (!rs.wasNull()) {
					ProductFinishingMethod finishingMethod = new ProductFinishingMethod(finishingMethodID);
					finishingMethod.setCode(rs.getString(8));
					bundleProduct.addProductFinishingMethod(finishingMethod);
				}
				bundleProducts.add(bundleProduct);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Descriptions are fetched after the result set is closed, one query per row; the code
		// stands in where there is no text.
		for (BundleProduct bundleProduct : bundleProducts) {
			String description = getDescription(bundleProduct.getID(), language.getID());
			bundleProduct.addDescription(new DescriptionObject('X', language, description != null ? description : bundleProduct.getCode()));
		}
		return bundleProducts;
	}

	public int getMaterialMaintenanceProtection(long productID) throws ServerArchipelException {
		return (int) selectLong("select MATERIALMAINTENANCEPROTECTION from PRODUCT where PRODUCT_ID = ?", 0L, productID);
	}

	/** The budget protection of the product's product-list lines keeps no material maintenance percentage. */
	public void removeMaterialMaintenancePercentageOfProductLines(long productID) throws ServerArchipelException {
		// 0 is bound both as the new value and in the test, so only lines with a non-zero
		// percentage get a new user and time.
		update("update PLPCBUDGETPROTECTION set MMPSPECIFICPERCENTAGE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where MMPSPECIFICPERCENTAGE <> ?"
				+ " and PRODUCTLISTPERCUSTOMER_ID in (select PRODUCTLISTPERCUSTOMER_ID from PRODUCTLISTPERCUSTOMER where PRODUCT_ID = ?)", 0, getSysUserID(),
				new Timestamp(System.currentTimeMillis()), 0, productID);
	}

	/** Whether the product itself asks for a pair scan of its cleanroom batches (CLEANROOMBATCHPAIRSCAN). */
	public boolean isProductScanCleanroomPair(long productID) throws ServerArchipelException {
		// Only 1 means yes; no row gives 0.
		return selectLong("select CLEANROOMBATCHPAIRSCAN from PRODUCT where PRODUCT_ID = ?", 0L, productID) == 1;
	}

	/**
	 * Whether the order form report of the run has lines to print: lines of the customer's product list valid today,
	 * at the distribution point when one is given, of a product that the run's parameters (REPORTPARAM's key values)
	 * name when they name any.
	 */
	public boolean hasRecordsToPrintingOrderFormReport(long reportParamRunID, long customerID, long distributionPointID) throws ServerArchipelException {
		Date today = today();
		ArrayList<Object> values = new ArrayList<Object>(List.of(customerID, today, today));
		String atDistributionPoint = onlyIf(distributionPointID > 0, " and exists (select 1 from PRODUCTLISTPERDISTRIBPOINT PLDP"
				+ " where PLDP.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID and PLDP.DISTRIBUTIONPOINT_ID = ?)", values, distributionPointID);
		values.addAll(List.of(reportParamRunID, reportParamRunID));
		// Values: the customer, today twice, the distribution point when given, then the run
		// twice. A run without parameters passes every line; one with parameters passes only lines
		// whose product id is among their KEYVALUEs.
		return selectValue("select 1 from PRODUCTLISTPERCUSTOMER PLPC where PLPC.CUSTOMER_ID = ? and (PLPC.DATEACTIVE is null or PLPC.DATEACTIVE <= ?)"
				+ " and (PLPC.DATEINACTIVE is null or PLPC.DATEINACTIVE >= ?)" + atDistributionPoint
				+ " and (not exists (select 1 from REPORTPARAM RP where RP.REPORTRUN_ID = ?) or PLPC.PRODUCT_ID in (select RP.KEYVALUE from REPORTPARAM RP"
				+ " where RP.REPORTRUN_ID = ?))", values.toArray()) != null;
	}

	public long getProductByCode(String matrixCode) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getProductByCode");
	}

	public ArrayList getAllProductsPerCustomerForResidentialItems(long filterCustomerProductId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getAllProductsPerCustomerForResidentialItems");
	}

	public void loadProductORPackCode(ProductORPack productORPack) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.loadProductORPackCode");
	}

	public long[] getFabricIDsForProduct(long pId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getFabricIDsForProduct");
	}

	/** The fabric of the product (FABRIC_ID), with its code and description; none when it has none. */
	public DTOCodeDesc[] getFabricsForProduct(long productID) throws ServerArchipelException {
		// An id of 0 from getProductFabricInfo means the product has no fabric, which gives an
		// empty array.
		Fabric fabric = getProductFabricInfo(productID, 0L).getFabric();
		return fabric.getID() > 0 ? new DTOCodeDesc[] { new DTOCodeDesc(fabric.getCode(), fabric.getDescription()) } : new DTOCodeDesc[0];
	}

	/** The type of merchandise of the contract product's product, 0 when it has none. */
	public int getTypeOfMerchandiseForContractProduct(long contractProductID) throws ServerArchipelException {
		// 0 when the contract product is unknown.
		return (int) selectLong("SELECT P.TYPEOFMERCHANDISE FROM PRODUCT P, CONTRACTPRODUCT CP"
				+ " WHERE CP.PRODUCT_ID = P.PRODUCT_ID AND CP.CONTRACTPRODUCT_ID = ?", 0L, contractProductID);
	}

	/** The customer's delivery days for linen (CUSTOMERDELIVERYDAY of type 1; type 2 holds those for garments). */
	public List<DeliveryDay> getLinenDeliveryDays(long customerId) throws ServerArchipelException {
		return pdCustomer.loadDeliveryDays(customerId, 1);
	}

	public int getTypeOfMerchandiseForPLPC(long customerProductId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProduct.getTypeOfMerchandiseForPLPC");
	}

}
