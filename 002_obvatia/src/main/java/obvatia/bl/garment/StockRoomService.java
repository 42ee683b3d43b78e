/*
 * Keeps stock in layers: a stock definition per stock room, product, size and owner, a reservation
 * per quality grade under it, quantities per location under that, and stock transactions booked on
 * the reservation. Lookups find rows by their keys and, when asked, create missing ones, answering
 * -1 otherwise. Objects built with id -1 are new and are created; those with an id above zero are
 * stored. A correction reads the quantity before, writes the one after and books the difference.
 * Receiving a unique item creates it with its links and queues a label, while whole receipts go to
 * the receiving bean.
 */
package obvatia.bl.garment;

import obvatia.bl.applicationaccess.PrintQueue;
import obvatia.bl.customer.Currency;
import obvatia.bl.delivery.Status;
import obvatia.bl.session.AppServer;
import obvatia.bl.product.Modification;
import obvatia.bl.product.Supplier;
import obvatia.bl.product.SupplierProduct;
import obvatia.dto.DTOCodeDouble;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.dal.garment.IPDPurchaseOrderStockTransaction;
import obvatia.dal.garment.IPDStockTransaction;
import obvatia.dal.garment.IPDStockQuantity;
import obvatia.dal.garment.IPDStockRoom;
import obvatia.dal.garment.IPDStockReservationPerGrade;
import obvatia.dal.garment.IPDStockDefinitionPerItem;
import obvatia.dal.garment.IPDStockValueFifo;
import obvatia.dal.customer.IPDCurrency;
import obvatia.dal.product.IPDSupplier;
import obvatia.util.SelectionCriteria;
import obvatia.dal.product.IPDSupplierProduct;
import obvatia.dal.applicationaccess.IPDPrintQueue;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemFixedInfo;
import obvatia.dal.scan.IPDUniqueItemFabricCharge;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemFixedInfo;
import obvatia.bl.scan.UniqueItemFabricCharge;
import obvatia.bl.session.Session;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.Product;
import obvatia.bl.customer.Customer;
import obvatia.bl.Main;
import obvatia.bl.HelperService;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * Registered as a Spring service; other beans, such as supplier-product data access and the
 * receiving processing, are fetched through Main.getBean at call time.
 */
@Service
public class StockRoomService {

	/**
	 * Data-access objects for each stored type; the methods below read and write only through
	 * these and the beans fetched at call time.
	 */
	private IPDStockDefinitionPerItem pdStockDefinitionPerItem;
	private IPDStockReservationPerGrade pdStockReservationPerGrade;
	private IPDStockQuantity pdStockQuantity;
	private IPDStockTransaction pdStockTransaction;
	private IPDPurchaseOrderStockTransaction pdPurchaseOrderStockTransaction;
	private IPDStockRoom pdStockRoom;
	private IPDSupplier pdSupplier;
	private IPDStockValueFifo pdStockValueFifo;
	private IPDCurrency pdCurrency;
	private IPDUniqueItem pdUniqueItem;
	private IPDUniqueItemFixedInfo pdUniqueItemFixedInfo;
	private IPDUniqueItemFabricCharge pdUniqueItemFabricCharge;
	private IPDPrintQueue pdPrintQueue;

	/** The stock transaction type of a correction of the stock. */
	static final long CORRECTION_TRANSACTION_TYPE = 3;

	/**
	 * The value in the currency of the plant of the session's business unit: a value in another currency is
	 * multiplied by that currency's exchange rate; no currency is taken as the plant's.
	 */
	public double convertToPlantCurrency(double pieceValue, Currency currency) throws ServerArchipelException {
		// A null currency means the value is already in plant currency, so no lookup is done.
		if (currency == null) {
			return pieceValue;
		}
		// The plant currency follows the session's current business unit, so the same call can
		// give different results in different sessions.
		Currency plantCurrency = pdCurrency.getPlantCurrencyByBU(AppServer.getCurrentSession().getCurrentBusinessUnit().getID());
		// Same currency or no plant currency known: the value comes back unchanged, e.g. 10.0
		// stays 10.0.
		if (plantCurrency == null || plantCurrency.getID() == currency.getID()) {
			return pieceValue;
		}
		// The currency is loaded before its exchange rate is read; a value of 10.0 at rate 1.2
		// becomes 12.0, as the rate is always multiplied.
		pdCurrency.loadInfo(currency);
		return pieceValue * currency.getExchangeRate();
	}

	/**
	 * Corrects the non-unique stock of the grade reservation: the quantity is added to what is there, or, not adding,
	 * becomes the quantity. It is kept on the location when non-unique stock is kept per location, else on the
	 * reservation. The difference is booked as a correction on the day given (none: today). Answers the booking's id.
	 */
	public Object correctStockReservation(StockReservationPerGrade stockReservationPerGrade, int qty, ReasonCode reasonCode, long stockRoomLocationID,
			boolean addToExistingQuantity, long correctionDate) throws ServerArchipelException {
		int quantityBefore;
		int quantityAfter;
		// Both the setting and a location id above zero are needed to book on the location; a
		// location of 0 or -1 books on the reservation even with the setting on.
		if (isStoreNonUniquePerLocation() && stockRoomLocationID > 0) {
			// Called with 0 unique items only to find or create the reservation's row on the
			// location; a new row is created there and then stored again below with the new
			// non-unique count.
			StockQuantity sq = (StockQuantity) createOrStoreStockQuantity(stockReservationPerGrade.getID(), stockRoomLocationID, 0, true);
			quantityBefore = sq.getQtyNonUnique();
			// Example: 5 before and qty 3 added gives 8; not adding, qty 3 gives 3.
			quantityAfter = addToExistingQuantity ? quantityBefore + qty : qty;
			sq.setQtyNonUnique(quantityAfter);
			pdStockQuantity.store(sq);
		} else {
			// Loaded first so the quantity before is the stored one and the store below keeps the
			// reservation's other fields.
			pdStockReservationPerGrade.loadInfo(stockReservationPerGrade);
			quantityBefore = stockReservationPerGrade.getQtyNonUnique();
			quantityAfter = addToExistingQuantity ? quantityBefore + qty : qty;
			stockReservationPerGrade.setQtyNonUnique(quantityAfter);
			pdStockReservationPerGrade.store(stockReservationPerGrade);
		}
		// The booking date is the correction date when one above zero is given, in milliseconds,
		// else now; the timestamp passed along is always now.
		long time = correctionDate > 0 ? correctionDate : System.currentTimeMillis();
		// The booked quantity is the difference, so 5 to 8 books +3, 5 to 3 books -2, and an
		// unchanged quantity books 0. No reason code is passed as -1, which the booking turns into
		// none. The booking is non-unique, with no source location, unique item or link kind (-1)
		// and an empty remark.
		return Long.valueOf(createOrStoreStockTransaction(stockReservationPerGrade.getID(), reasonCode == null ? -1 : reasonCode.getID(),
				quantityAfter - quantityBefore, false, CORRECTION_TRANSACTION_TYPE, false, new Date(time), new Timestamp(System.currentTimeMillis()), -1,
				stockRoomLocationID, 0, 0, null, quantityBefore, quantityAfter, -1, -1, ""));
	}

	/** As the one with a supplier, with none. */
	public long createOrGetStockDefinitionPerItem(long sourceStockroomID, long productID, long sizeDefinitionID, int customerID, boolean customerOwned, boolean createIfMissing) throws ServerArchipelException {
		// The int customer id is widened to long, so -1 still means no customer; -1L passes no
		// supplier.
		return createOrGetStockDefinitionPerItem(sourceStockroomID, productID, sizeDefinitionID, (long) customerID, customerOwned, createIfMissing, -1L);
	}

	/**
	 * The id of the stock definition of the product and size in the stock room for the owner (no customer: -1);
	 * with createIfMissing one is made when there is none, with the supplier given as its default supplier.
	 */
	public long createOrGetStockDefinitionPerItem(long stockRoomID, long productID, long sizeDefinitionID, long customerID, boolean customerOwned, boolean createIfMissing,
			long supplierID) throws ServerArchipelException {
		// The lookup uses all five keys, including whether the stock is customer owned.
		StockDefinitionPerItem sdi = pdStockDefinitionPerItem.getStockDefinitionPerItem(stockRoomID, productID, sizeDefinitionID, customerOwned, customerID);
		if (sdi != null) {
			return sdi.getID();
		}
		// -1 tells callers no definition exists; getStockReservationPerGrade relies on this by
		// passing createIfMissing false.
		if (!createIfMissing) {
			return -1;
		}
		// Id -1 marks a new, not yet stored object, as elsewhere in this service.
		sdi = new StockDefinitionPerItem(-1);
		sdi.setStockRoom(new StockRoom(stockRoomID));
		sdi.setProduct(new Product(productID));
		sdi.setSizeDefinition(new SizeDefinition(sizeDefinitionID));
		sdi.setCustomerOwned(customerOwned);
		// Only -1 maps to no customer; any other id, 0 included, becomes a customer reference.
		sdi.setCustomer(customerID == -1 ? null : new Customer(customerID));
		// A supplier id of 0 or below leaves the default supplier empty, so getPieceValue later
		// gives 0 for this definition.
		sdi.setDefaultSupplier(supplierID > 0 ? new Supplier(supplierID) : null);
		return pdStockDefinitionPerItem.create(sdi);
	}

	/** The id of the reservation of the stock definition for the quality grade; with createIfMissing one is made when there is none. */
	public long createOrGetStockReservationPerGrade(long stockDefPerItemID, long qualityGradeID, boolean createIfMissing) throws ServerArchipelException {
		try {
			// Looks up the id by the definition and grade columns of the reservation table.
			return HelperService.getIDByCode("STOCKRESERVATIONPERGRADE", "STOCKRESERVATIONPERGRADE_ID", "STOCKDEFINITIONPERITEM_ID", stockDefPerItemID,
					"QUALITYGRADE_ID", qualityGradeID);
		} catch (ExhaustedResultSetException | NoDataFoundException e) {
			// Only a not-found lookup reaches here; with createIfMissing the method falls through
			// to create, and other exceptions propagate.
			if (!createIfMissing) {
				return -1;
			}
		}
		// The new reservation gets only its two links; its int quantities start at 0.
		StockReservationPerGrade reservation = new StockReservationPerGrade(-1);
		reservation.setStockDefinitionPerItem(new StockDefinitionPerItem(stockDefPerItemID));
		reservation.setQualityGrade(new QualityGrade(qualityGradeID));
		return pdStockReservationPerGrade.create(reservation);
	}

	/** Records that the stock booking received the quantity of the purchase order line, with the supplier's delivery note number. */
	public void createOrStorePurchaseOrderStockTransaction(long stockTransactionID, long purchaseOrderLineID, int quantity, String supplierDelNoteNumber)
			throws ServerArchipelException {
		// Always a new row with id -1; calling twice for the same booking and line records the
		// quantity twice.
		PurchaseOrderStockTransaction transaction = new PurchaseOrderStockTransaction(-1);
		transaction.setStockTransaction(new StockTransaction(stockTransactionID));
		transaction.setPurchaseOrderLine(new PurchaseOrderLine(purchaseOrderLineID));
		transaction.setQuantity(quantity);
		transaction.setSupplierDelNoteNumber(supplierDelNoteNumber);
		pdPurchaseOrderStockTransaction.create(transaction);
	}

	/**
	 * Adds unique items to the reservation's quantity on the location (a row is made for a location that has
	 * none of it yet); no location (-1) books nothing. Answers the stock quantity.
	 */
	public Object createOrStoreStockQuantity(long stockResPerGradeID, long stockRoomLocationID, int quantityUnique, boolean storeWithStandardSize)
			throws ServerArchipelException {
		// -1 means no location: nothing is looked up or stored and the answer is null, which a
		// caller must check.
		if (stockRoomLocationID == -1) {
			return null;
		}
		long stockQuantityID;
		try {
			stockQuantityID = HelperService.getIDByCode("STOCKQUANTITY", "STOCKQUANTITY_ID", "STOCKRESERVATIONPERGRADE_ID", stockResPerGradeID, "STOCKROOMLOCATION_ID",
					stockRoomLocationID);
		} catch (ExhaustedResultSetException | NoDataFoundException e) {
			// A missing row is marked by id -1, so the steps below build and create a new one.
			stockQuantityID = -1;
		}
		StockQuantity sq = new StockQuantity(stockQuantityID);
		if (stockQuantityID > 0) {
			// An existing row is loaded first so the addition starts from its stored counts.
			pdStockQuantity.load(sq);
		} else {
			// A new row is linked to the reservation and location, and its counts start at 0.
			sq.setStockReservationPerGrade(new StockReservationPerGrade(stockResPerGradeID));
			sq.setStockRoomLocation(new StockRoomLocation(stockRoomLocationID));
		}
		// Example: a row with 4 standard-size unique items and quantityUnique 2 ends with 6;
		// without standard size, the 2 goes to the modified count instead.
		if (storeWithStandardSize) {
			sq.setQtyUnique(sq.getQtyUnique() + quantityUnique);
		} else {
			sq.setQtyUniqueWithModifications(sq.getQtyUniqueWithModifications() + quantityUnique);
		}
		// The looked-up id, not sq's id, decides between store and create, so the choice follows
		// the lookup above.
		if (stockQuantityID > 0) {
			pdStockQuantity.store(sq);
		} else {
			pdStockQuantity.create(sq);
		}
		// Returned as Object; correctStockReservation casts it to StockQuantity.
		return sq;
	}

	/**
	 * Books a quantity on the grade reservation: a new stock transaction of the type, reason and location, on the day
	 * given, with the location the stock came from, the age and washes of the items, the grade they had before, the
	 * quantity before and after the booking, the kind of link (set again when the transaction is linked) and a remark.
	 * Answers its id.
	 */
	public long createOrStoreStockTransaction(long stockResPerGradeID, long reasonCodeID, int quantityPerStockRoomLocation, boolean forUnique, long transactionType,
			boolean storeExisting, Date date, Timestamp timestamp, long fromStockRoomLocationID, long stockRoomLocationID, int ageInWeeks, int noOfWashes,
			QualityGrade fromQualityGrade, int quantityBefore, int quantityAfter, long uniqueItemLinkID, int linkKind, String remark) throws ServerArchipelException {
		// Always creates a new transaction with id -1.
		StockTransaction transaction = new StockTransaction(-1);
		transaction.setStockReservationPerGrade(new StockReservationPerGrade(stockResPerGradeID));
		// A reason id of 0 or below books no reason.
		transaction.setReasonCode(reasonCodeID > 0 ? new ReasonCode(reasonCodeID) : null);
		transaction.setQuantity(quantityPerStockRoomLocation);
		transaction.setUnique(forUnique);
		transaction.setTransactionType(transactionType);
		// Only -1 books no location, while the source location id is kept as given, -1 included.
		transaction.setStockRoomLocation(stockRoomLocationID == -1 ? null : new StockRoomLocation(stockRoomLocationID));
		transaction.setTransactionDate(date);
		transaction.setUniqueItemID(uniqueItemLinkID);
		transaction.setFromStockRoomLocationID(fromStockRoomLocationID);
		transaction.setAgeInWeeks(ageInWeeks);
		transaction.setNoOfWashes(noOfWashes);
		transaction.setFromQualityGrade(fromQualityGrade);
		transaction.setQuantityBefore(quantityBefore);
		transaction.setQuantityAfter(quantityAfter);
		transaction.setLinkKind(linkKind);
		transaction.setRemark(remark);
		return pdStockTransaction.create(transaction);
	}

	/** Stores the FIFO value layer; a new one (no id yet) is created. */
	public void createOrStoreStockValueFifo(StockValueFifo stockValueFifo) throws ServerArchipelException {
		// An id above zero means the layer exists and is updated; 0 or -1 creates it.
		if (stockValueFifo.getID() > 0) {
			pdStockValueFifo.store(stockValueFifo);
		} else {
			pdStockValueFifo.create(stockValueFifo);
		}
	}

	/**
	 * Creates the unique item of the ID code received into stock (with an id: stores it again) for the product, size
	 * and owner, with the washes it has had, on the stock room location and grade it is received on and in the status
	 * given, with the modifications and fabric charges given (a new item), adds it to the list given, and queues its label in the label layout for the session's workstation.
	 * Answers the queued label.
	 */
	public PrintQueue createOrStoreUniqueItem(String primaryID, long uniqueItemID, long productID, long sizeDefinitionID, long qualityGradeID, int ageInWeeks,
			int noOfWashes, long reasonCodeID, boolean customerOwned, long customerRelatedID, StockRoomLocation stockRoomLocation, Status status, Stay stay,
			Supplier supplier, long currencyID, boolean isTemporaryID, Modification modification1, Modification modification2, Modification modification3,
			long stockRoomID, LabelLayout labelLayout, long poNumber, double purchasePrice, long transactionType, ArrayList uiList, boolean notUpdatingTransferStock,
			long purchaseOrderLineID, String supplierDelNoteNumber, long[] fabricCharges) throws ServerArchipelException {
		// The session supplies the workstation and business unit the label is queued for.
		Session session = AppServer.getCurrentSession();
		// -1 means no related customer, and then both the item and the label get null.
		Customer relatedCustomer = customerRelatedID == -1 ? null : new Customer(customerRelatedID);
		UniqueItem uniqueItem = new UniqueItem(uniqueItemID);
		uniqueItem.setPrimaryID(primaryID);
		uniqueItem.setProduct(new Product(productID));
		uniqueItem.setSizeDefinition(new SizeDefinition(sizeDefinitionID));
		uniqueItem.setCustomerOwned(customerOwned);
		uniqueItem.setRelatedCustomer(relatedCustomer);
		uniqueItem.setWashesTotal(noOfWashes);
		// The fixed info is built with the same id as the item and attached to it before create or
		// store.
		UniqueItemFixedInfo fixedInfo = new UniqueItemFixedInfo(uniqueItemID);
		fixedInfo.setStockRoomLocation(stockRoomLocation);
		fixedInfo.setQualityGrade(new QualityGrade(qualityGradeID));
		fixedInfo.setReasonCode(reasonCodeID > 0 ? new ReasonCode(reasonCodeID) : null);
		uniqueItem.setUniqueItemFixedInfo(fixedInfo);
		// An id above zero stores the existing item; its location is also written directly when
		// one is given, while a null location leaves it unchanged.
		if (uniqueItemID > 0) {
			pdUniqueItem.store(uniqueItem);
			if (stockRoomLocation != null) {
				pdUniqueItemFixedInfo.updateStockRoomLocation(uniqueItemID, stockRoomLocation.getID());
			}
		} else {
			// A new item is created first; the modifications and fabric charges below are linked
			// using the id read from the item after create.
			pdUniqueItem.create(uniqueItem);
			Modification[] modifications = { modification1, modification2, modification3 };
			// Each modification keeps its slot as sequence number 1 to 3; a null slot is skipped
			// without renumbering, so a lone modification2 gets sequence 2.
			for (int sequenceNumber = 1; sequenceNumber <= modifications.length; sequenceNumber++) {
				if (modifications[sequenceNumber - 1] != null) {
					pdUniqueItem.createModification(uniqueItem.getID(), modifications[sequenceNumber - 1].getID(), sequenceNumber);
				}
			}
			// A null array links no fabric charges; each entry makes a new link row.
			for (int i = 0; fabricCharges != null && i < fabricCharges.length; i++) {
				UniqueItemFabricCharge fabricCharge = new UniqueItemFabricCharge(-1);
				fabricCharge.setUniqueItemID(uniqueItem.getID());
				fabricCharge.setFabricChargeID(fabricCharges[i]);
				pdUniqueItemFabricCharge.create(fabricCharge);
			}
		}
		// The status is written as a single column after create or store; null leaves the status
		// as it is.
		if (status != null) {
			pdUniqueItem.updateColumn("UNIQUEITEM", "STATUS_ID", uniqueItem.getID(), Long.valueOf(status.getID()));
		}
		// The caller's list collects every item made, so it holds all items of a receipt when
		// passed along; null skips this step.
		if (uiList != null) {
			uiList.add(uniqueItem);
		}
		// One label per item, with quantity 1 and the current time as its creation date.
		PrintQueue label = new PrintQueue(-1);
		label.setLabelLayout(labelLayout);
		label.setCreationDate(new Timestamp(System.currentTimeMillis()));
		label.setStationNumber(session.getWorkstationCode());
		label.setQuantity(1);
		label.setBusinessUnit(session.getCurrentBusinessUnit());
		label.setCustomer(relatedCustomer);
		label.setUniqueItem(uniqueItem);
		label.setProduct(new Product(productID));
		label.setSizeDefinition(new SizeDefinition(sizeDefinitionID));
		// The label follows the same reason code rule as the fixed info: an id of 0 or below means
		// none.
		label.setReasonCode(reasonCodeID > 0 ? new ReasonCode(reasonCodeID) : null);
		pdPrintQueue.create(label);
		return label;
	}

	/** Records that the stock booking delivered the quantity for the work order line. */
	public void createOrStoreWorkOrderStockTransaction(long stockTransactionID, long workOrderLineID, int quantityPerStockRoomLocation) throws ServerArchipelException {
		// Passed unchanged to the transaction data access, which records the link to the work
		// order line.
		pdStockTransaction.createWorkOrderStockTransaction(stockTransactionID, workOrderLineID, quantityPerStockRoomLocation);
	}

	/**
	 * The stock transaction type of a receipt into stock: 402 for items that an undone pick returns to stock, 401
	 * for items of a grade that is not for new garments, 10 for new ones.
	 */
	public long findTransactionType(boolean undoPickAndReturnToStock, QualityGrade qualityGrade) throws ServerArchipelException {
		// An undone pick takes precedence over the grade, so its items always get 402.
		if (undoPickAndReturnToStock) {
			return 402;
		}
		// The grade is read only when no pick is undone and must then be non-null; e.g. a
		// new-garment grade gives 10.
		return qualityGrade.isNewGarment() ? 10 : 401;
	}

	/** As the one with a preferred stock room id of the long type. */
	public long getAvailableStock(long customerID, boolean customerOwned, long productID, long sizeDefinitionID, int priority, boolean onlyNonUnique, boolean addModif,
			boolean ownCustomer, boolean isBillToCustomer, int prefferedStockroomID, int originWO, boolean woForWearers) throws ServerArchipelException {
		// The int preferred stock room id is widened to long without any change of value.
		return getAvailableStock(customerID, customerOwned, productID, sizeDefinitionID, priority, onlyNonUnique, addModif, ownCustomer, isBillToCustomer,
				(long) prefferedStockroomID, originWO, woForWearers);
	}

	/**
	 * The stock of the product and size that can still be given out, less what is reserved: in the preferred stock room,
	 * or (none) in the stock rooms of the session's business unit; of the grades up to the priority; the customer's owned
	 * stock, or the stock related to the customer, with the general stock only for the customer's own query (a debtor's
	 * or master account's query adds its related stock alone).
	 */
	public long getAvailableStock(long customerID, boolean customerOwned, long productID, long sizeDefinitionID, int priority, boolean onlyNonUnique, boolean addModif,
			boolean ownCustomer, boolean isBillToCustomer, long prefferedStockroomID, int originWO, boolean woForWearers) throws ServerArchipelException {
		// The session's current business unit, the preferred stock room, the customer and
		// ownership flags, the product, size and priority, and the unique and modification flags
		// are passed to the stock room query, which computes the amount.
		return pdStockRoom.getAvailableStock(AppServer.getCurrentSession().getCurrentBusinessUnit().getID(), prefferedStockroomID, customerID, customerOwned,
				ownCustomer, productID, sizeDefinitionID, priority, onlyNonUnique, addModif);
	}

	/** The codes of the stock rooms of the internal supply chain of the reservation's stock definition, separated by commas. */
	public String getInternalSupplyChainStockroomsAsString(StockReservationPerGrade stockReservationPerGrade) throws ServerArchipelException {
		// The reservation is loaded only when its definition is not set, so a reservation the
		// caller has already loaded is used as it is.
		if (stockReservationPerGrade.getStockDefinitionPerItem() == null) {
			pdStockReservationPerGrade.loadInfo(stockReservationPerGrade);
		}
		// Codes are joined in the order the query returns them; e.g. codes A and B give "A, B".
		return String.join(", ", pdStockRoom.getInternalSupplyChainStockRoomCodes(stockReservationPerGrade.getStockDefinitionPerItem().getID()));
	}

	/**
	 * The value of a piece of the stock definition: the price that holds today of its default supplier's product and
	 * size, in the supplier's currency; 0 without a default supplier or a price of it.
	 */
	public double getPieceValue(StockDefinitionPerItem stockDefinitionPerItem) throws ServerArchipelException {
		// Without a default supplier no price is looked up.
		if (stockDefinitionPerItem.getDefaultSupplier() == null) {
			return 0;
		}
		// The supplier-product data access is fetched from Main.getBean on each call; the price
		// date is today.
		SupplierProduct supplierProduct = (SupplierProduct) Main.getBean(IPDSupplierProduct.class).getSupplierProductAndPriceForDate(
				stockDefinitionPerItem.getDefaultSupplier().getID(), stockDefinitionPerItem.getProduct().getID(), stockDefinitionPerItem.getSizeDefinition().getID(),
				new Date(System.currentTimeMillis()));
		// The price stays in the supplier's currency; convertToPlantCurrency is the separate step
		// that converts it.
		return supplierProduct != null ? supplierProduct.getActualPrice().getPrice() : 0;
	}

	/**
	 * The supplier that products bought in advance for the business unit come from by default: the internal supplier of
	 * the stock room the business unit manages with the highest priority; null when it manages none or that has none.
	 */
	public Supplier getProductDefaultSupplierForAdvancePurchasing(long businessUnitID) throws ServerArchipelException {
		// Only the stock room of highest priority is tried; the business unit's other stock rooms
		// are not searched.
		StockRoom stockRoom = pdStockRoom.getStockRoomWithHighestPriorityForBusinessUnit(businessUnitID);
		if (stockRoom == null) {
			return null;
		}
		SelectionCriteria sc = new SelectionCriteria();
		// Suppliers are selected by that stock room's id.
		sc.addCondition("STOCKROOM_ID", SelectionCriteria.EQUAL, Long.valueOf(stockRoom.getID()), SelectionCriteria.AND);
		ArrayList suppliers = pdSupplier.getCollection(sc);
		// When several suppliers match, the first in the collection's order is taken.
		return suppliers.isEmpty() ? null : (Supplier) suppliers.get(0);
	}

	/**
	 * The purchase price of the product and size in the stock room for the customer (general stock: -1): the price
	 * that holds today of the stock definition's default supplier, for the finishing method (or for any), in a price
	 * list of the currency asked, with that currency's code; null when there is no default supplier or no such price.
	 */
	public DTOCodeDouble getPurchasePrice(long productID, long sizeDefinitionID, long finishingMethodID, long stockRoomID, long customerID, long currencyID) throws ServerArchipelException {
		// The lookup is always for stock that is not customer owned, so a customer id other than
		// -1 finds the stock related to that customer.
		StockDefinitionPerItem sdi = pdStockDefinitionPerItem.getStockDefinitionPerItem(stockRoomID, productID, sizeDefinitionID, false, customerID);
		if (sdi == null || sdi.getDefaultSupplier() == null) {
			return null;
		}
		// The finishing method and the currency narrow down the price; the date is today.
		SupplierProduct supplierProduct = Main.getBean(IPDSupplierProduct.class).getSupplierProductForPurchasePrice(sdi.getDefaultSupplier().getID(), productID,
				sizeDefinitionID, finishingMethodID, currencyID, new Date(System.currentTimeMillis()));
		if (supplierProduct == null) {
			return null;
		}
		// The currency is loaded only to read its code for the answer; the price is not converted.
		Currency currency = new Currency(currencyID);
		pdCurrency.loadInfo(currency);
		return new DTOCodeDouble(currency.getCode(), supplierProduct.getActualPrice().getPrice());
	}

	/** The reservation for the quality grade of the stock of the product and size in the stock room for the owner; null when there is none. */
	public StockReservationPerGrade getStockReservationPerGrade(long stockRoomID, long productID, long sizeID, long customerID, boolean customerOwned, long qualityGradeID)
			throws ServerArchipelException {
		// Neither lookup creates anything: both pass createIfMissing false, and no supplier is
		// given.
		long stockDefPerItemID = createOrGetStockDefinitionPerItem(stockRoomID, productID, sizeID, customerID, customerOwned, false, -1);
		// The grade lookup is skipped when no definition exists.
		long stockResPerGradeID = stockDefPerItemID > 0 ? createOrGetStockReservationPerGrade(stockDefPerItemID, qualityGradeID, false) : -1;
		if (stockResPerGradeID <= 0) {
			return null;
		}
		StockReservationPerGrade reservation = new StockReservationPerGrade(stockResPerGradeID);
		// Loaded so the caller gets the stored quantities and links, not just the id.
		pdStockReservationPerGrade.loadInfo(reservation);
		return reservation;
	}

	/**
	 * The same stock room query that getProductDefaultSupplierForAdvancePurchasing starts from,
	 * offered here on its own.
	 */
	public StockRoom getStockRoomHighestPriorityForBU(long buID) throws ServerArchipelException {
		return pdStockRoom.getStockRoomWithHighestPriorityForBusinessUnit(buID);
	}

	/** The non-unique quantity of the grade reservation, on the reservation and its locations. */
	public long getSumQtyNonUnique(long stockReservationPerID) throws ServerArchipelException {
		// Delegated to the reservation data access, so the total covers the count whichever way
		// isStoreNonUniquePerLocation keeps it.
		return pdStockReservationPerGrade.getSumQtyNonUnique(stockReservationPerID);
	}

	/** Creates the stock definitions; answers their ids in the same order. */
	public List<Long> insertStockDefinitionPerItems(List<StockDefinitionPerItem> stockdefinitions) throws ServerArchipelException {
		// An empty list gives an empty list and creates nothing.
		List<Long> ids = new ArrayList<Long>();
		for (StockDefinitionPerItem stockDefinition : stockdefinitions) {
			// Definitions are created one by one in list order; an exception stops the loop, so
			// later definitions are not created and no ids are returned.
			ids.add(Long.valueOf(pdStockDefinitionPerItem.create(stockDefinition)));
		}
		return ids;
	}

	/** Whether the non-unique quantity is kept per stock room location (system setting STORENONUNIQUEPERLOCATION). */
	public boolean isStoreNonUniquePerLocation() throws ServerArchipelException {
		// Read from the settings on every call; correctStockReservation asks once per correction.
		return AppServer.getBooleanSettingValue("STORENONUNIQUEPERLOCATION");
	}

	/** Receives items into stock (ReceiveItemsInStockProcessing). */
	public ArrayList<PrintQueue> receiveItemIntoStock(boolean forUnique, boolean isGenerate, String primaryID, long uniqueItemID, long stockRoomID, long productID,
			long sizeDefinitionID, long qualityGradeID, int ageInWeeks, int noOfWashes, long reasonCodeID, boolean customerOwned, long customerRelatedID,
			ArrayList stockRoomLocations, ArrayList quantities, boolean isTemporaryID, Modification modification1, Modification modification2,
			Modification modification3, LabelLayout labelLayout, long stockTransferHeaderID, boolean isUpdatingTransferStock, Supplier supplier,
			boolean recordPasiveStock, long poNumber, long currencyID, double purchasePrice, long transactionType, long purchaseOrderLineID,
			boolean isReceiveItemIntoStockPO, String lotNumber, long stockTransferLineID, ArrayList uiList, String supplierDelNoteNumber,
			boolean commitTransaction, long[] fabricCharges) throws ServerArchipelException {
		// All arguments go unchanged and in the same order to the processing bean fetched at call
		// time.
		return Main.getBean(ReceiveItemsInStockProcessing.class).receiveItemIntoStock(forUnique, isGenerate, primaryID, uniqueItemID, stockRoomID, productID,
				sizeDefinitionID, qualityGradeID, ageInWeeks, noOfWashes, reasonCodeID, customerOwned, customerRelatedID, stockRoomLocations, quantities,
				isTemporaryID, modification1, modification2, modification3, labelLayout, stockTransferHeaderID, isUpdatingTransferStock, supplier,
				recordPasiveStock, poNumber, currencyID, purchasePrice, transactionType, purchaseOrderLineID, isReceiveItemIntoStockPO, lotNumber,
				stockTransferLineID, uiList, supplierDelNoteNumber, commitTransaction, fabricCharges);
	}

	/** Receives the items of a purchase order line into stock; with commitTransaction the receipt is committed at once. */
	public ArrayList receiveItemIntoStockPO(boolean forUnique, boolean isGenerate, String primaryID, long uniqueItemID, long stockRoomID, long productID,
			long sizeDefinitionID, long qualityGradeID, long reasonCodeID, boolean customerOwned, long customerID, ArrayList stockRoomLocations, ArrayList quantities,
			boolean isTemporaryID, LabelLayout labelLayout, long supplierID, boolean recordPasiveStock, long purchaseOrderID, long lineID,
			boolean isUpdatingTransferStock, String lotNumber, String supplierDelNoteNumber, boolean commitTransaction) throws ServerArchipelException {
		// All arguments, commitTransaction included, go unchanged to the processing bean.
		return Main.getBean(ReceiveItemsInStockProcessing.class).receiveItemIntoStockPO(forUnique, isGenerate, primaryID, uniqueItemID, stockRoomID, productID,
				sizeDefinitionID, qualityGradeID, reasonCodeID, customerOwned, customerID, stockRoomLocations, quantities, isTemporaryID, labelLayout, supplierID,
				recordPasiveStock, purchaseOrderID, lineID, isUpdatingTransferStock, lotNumber, supplierDelNoteNumber, commitTransaction);
	}

	/** Receives the items of a purchase order line into stock (ReceiveItemsInStockProcessing). */
	public ArrayList receiveItemIntoStockPO(boolean forUnique, boolean isGenerate, String primaryID, long uniqueItemID, long stockRoomID, long productID,
			long sizeDefinitionID, long qualityGradeID, long reasonCodeID, boolean customerOwned, long customerID, ArrayList stockRoomLocations, ArrayList quantities,
			boolean isTemporaryID, LabelLayout labelLayout, long supplierID, boolean recordPasiveStock, long purchaseOrderID, long lineID,
			boolean isUpdatingTransferStock, String lotNumber, String supplierDelNoteNumber) throws ServerArchipelException {
		// This form never commits at once, because it passes false for commitTransaction.
		return receiveItemIntoStockPO(forUnique, isGenerate, primaryID, uniqueItemID, stockRoomID, productID, sizeDefinitionID, qualityGradeID, reasonCodeID,
				customerOwned, customerID, stockRoomLocations, quantities, isTemporaryID, labelLayout, supplierID, recordPasiveStock, purchaseOrderID, lineID,
				isUpdatingTransferStock, lotNumber, supplierDelNoteNumber, false);
	}

	/** Makes the supplier the default supplier of each stock definition. */
	public void updateStockDefinitionItems(long supplierID, List stockDefinitionItems) throws ServerArchipelException {
		// The list is raw, so an element of another type fails with a ClassCastException at the
		// cast.
		for (Object item : stockDefinitionItems) {
			StockDefinitionPerItem stockDefinition = (StockDefinitionPerItem) item;
			// Each definition is loaded first so that storing it keeps its other stored fields;
			// only the default supplier changes.
			pdStockDefinitionPerItem.loadInfo(stockDefinition);
			stockDefinition.setDefaultSupplier(new Supplier(supplierID));
			pdStockDefinitionPerItem.store(stockDefinition);
		}
	}
}
