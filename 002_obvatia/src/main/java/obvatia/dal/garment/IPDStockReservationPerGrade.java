/*
 * Declares the persistence delegate for StockReservationPerGrade records: lookups by sets of ids,
 * list queries filtered by SelectionCriteria and flags, quantity reads returning int or long, and
 * void quantity updates. Most lists are raw ArrayLists whose signature does not state an element
 * type; a few are typed. Every method throws ServerArchipelException except getQuantityOrdered,
 * getQuantityToOrder and reduceGlobalReservation. Those three throw java.sql.SQLException instead,
 * so their callers handle a different checked exception.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.DTOStockReservationPerGradeForReplenishment;
import obvatia.bl.garment.OOSRestriction;
import obvatia.bl.garment.PurchaseRequisition;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.SrpgApparelCenter;
import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * The abstract modifier here, and the public abstract on each method, are implicit for a Java
 * interface and change nothing.
 */
public abstract interface IPDStockReservationPerGrade
  extends IPersistenceDelegate<StockReservationPerGrade>
{
  /**
   * This takes the base PersistentObject, so any persistent subtype compiles as an argument, not
   * only a StockReservationPerGrade.
   */
  public abstract void checkTimestampNoLocking(PersistentObject persistentObject)
    throws ServerArchipelException;

  /**
   * Returns PersistentObject, so callers cast the result to StockReservationPerGrade to reach that
   * class's members; the two-id overload further down does the same.
   */
  public abstract PersistentObject getStockReservationPerGrade(long firstId, long secondId, long thirdId, boolean flag, long fourthId, long fifthId)
    throws ServerArchipelException;

  public abstract ArrayList getMixedStockReservationsPerGrade(long firstId, long secondId, long thirdId, boolean firstFlag, boolean secondFlag, long fourthId, int value, long fifthId, boolean thirdFlag, long sixthId)
    throws ServerArchipelException;

  /**
   * This shares productID, customerID, stockQuantityPriorityLimit, unfinishedSizeID and an
   * alternative-size flag with getMixedStockReservationsPerGradePerLocation. It takes the stock
   * room id last, where that method takes it first.
   */
  public abstract long getNUQuantityOnStock(long productID, long sizeID, long customerID, int stockQuantityPriorityLimit, long unfinishedSizeID, boolean includeAlternativeSize, long stockroomID)
    throws ServerArchipelException;

  /**
   * Quantities are int here but long in the reserved variant below; both return void, so a caller
   * learns of failure only through the exception.
   */
  public abstract void updateQtyNONUnique(long id, int quantity)
    throws ServerArchipelException;

  public abstract void updateQtyNONUniqueReserved(long id, long firstQuantity, long secondQuantity)
    throws ServerArchipelException;

  public abstract int getAvailableNUQuantityForWO(long workOrderLineID)
    throws ServerArchipelException;

  /**
   * The five getSizesReserved overloads differ by argument count or by a leading
   * SelectionCriteria, which is how the compiler picks one. Dropping thirdFlag from an
   * eight-argument call leaves (long, long, boolean, long, boolean, long, long), which still
   * compiles and binds to the seven-argument overload without criteria.
   */
  public abstract ArrayList getSizesReserved(long stockRoomID, long productID, boolean customerOwned, long customerID, boolean storeNonUniqueLoc, boolean notEmptyOnly)
    throws ServerArchipelException;

  public abstract ArrayList getSizesReserved(SelectionCriteria criteria, long stockRoomID, long productID, boolean customerOwned, long customerID, boolean storeNonUniqueLoc, boolean notEmptyOnly)
    throws ServerArchipelException;

  public abstract ArrayList getSizesReserved(long firstId, long secondId, boolean firstFlag, long thirdId, boolean secondFlag, long fourthId, long fifthId)
    throws ServerArchipelException;

  public abstract ArrayList getSizesReserved(long firstId, long secondId, boolean firstFlag, long thirdId, boolean secondFlag, long fourthId, long fifthId, boolean thirdFlag)
    throws ServerArchipelException;

  public abstract ArrayList getSizesReserved(SelectionCriteria criteria, long firstId, long secondId, boolean firstFlag, long thirdId, boolean secondFlag, long fourthId, long fifthId, boolean thirdFlag)
    throws ServerArchipelException;

  /**
   * The getCollection overloads take one, two or three booleans, then three booleans with a raw
   * list; a call with one flag too few quietly binds to the shorter overload.
   */
  public abstract ArrayList getCollection(SelectionCriteria criteria, boolean onlyActive)
    throws ServerArchipelException;

  public abstract ArrayList getCollection(SelectionCriteria criteria, boolean firstFlag, boolean secondFlag)
    throws ServerArchipelException;

  /**
   * This has the same (long, int, boolean) shape as updateQtyOrdered further down, so only the
   * method name tells the two calls apart; the overload with two ints follows later.
   */
  public abstract void updateQtyOrderedDirectIssue(long id, int quantity, boolean flag)
    throws ServerArchipelException;

  /**
   * This takes one location id and four String bounds. The next method takes an extra leading long
   * and adds a boolean and a raw list at the end, so their argument lists are not interchangeable.
   */
  public abstract ArrayList getAllProductsForMoveStockWithinStockroom(long stockRoomLocationID, String productFrom, String productTo, String sizeFrom, String sizeTo, int stockGradeType, boolean customerRelatedStock, boolean customerOwnedStock, long customerID)
    throws ServerArchipelException;

  public abstract ArrayList getCollectionForMoveStockWithinStockroomProcess(long firstId, long secondId, String firstFilter, String secondFilter, String thirdFilter, String fourthFilter, int value, boolean firstFlag, boolean secondFlag, long thirdId, boolean thirdFlag, ArrayList items)
    throws ServerArchipelException;

  public abstract PersistentObject getStockReservationPerGrade(long firstId, long secondId)
    throws ServerArchipelException;

  public abstract ArrayList getProductsInStockForGrid(SelectionCriteria criteria)
    throws ServerArchipelException;

  public abstract ArrayList getStockReservationPerGradeForApparelCenter(ArrayList items, int value)
    throws ServerArchipelException;

  public abstract void updateQtyOrderedDirectIssue(long id, int firstQuantity, int secondQuantity, boolean flag)
    throws ServerArchipelException;

  public abstract int getProductPercentageForSRPG(long id)
    throws ServerArchipelException;

  public abstract StockReservationPerGrade getStockReservationPerGradeFirstLocation(long firstId, long secondId)
    throws ServerArchipelException;

  public abstract void updateQtyOrdered(long id, int quantity, boolean flag)
    throws ServerArchipelException;

  /**
   * The ids come as boxed Long elements in a typed list, unlike the raw lists elsewhere, and the
   * result is typed to SrpgApparelCenter.
   */
  public abstract ArrayList<SrpgApparelCenter> getStockReservationPerGradeForPickedOrdersAC(ArrayList<Long> ids)
    throws ServerArchipelException;

  public abstract QualityGrade getSRGQuality(long id)
    throws ServerArchipelException;

  public abstract ArrayList getMixedStockReservationsPerGradePerLocation(long mainStockRoomID, long productID, long sizeDefinitionID, boolean billedtoGarmentPool, boolean customerRelated, long customerID, int stockQuantityPriorityLimit, long unfinishedSizeID, boolean getAlternativeSize, long workOrderLineID)
    throws ServerArchipelException;

  public abstract SizeDefinition getSRGSize(long id)
    throws ServerArchipelException;

  public abstract ArrayList getCollection(SelectionCriteria criteria, boolean firstFlag, boolean secondFlag, boolean thirdFlag)
    throws ServerArchipelException;

  /**
   * The external variant takes a boolean before the criteria and another after it, while the
   * internal one ends with the criteria, so the two argument lists are not interchangeable.
   */
  public abstract ArrayList getSDIListForPurchasingExternal(int firstValue, long id, int secondValue, int thirdValue, boolean firstFlag, SelectionCriteria criteria, boolean secondFlag)
    throws ServerArchipelException;

  public abstract ArrayList getSDIListForPurchasingInternal(int firstValue, long id, int secondValue, int thirdValue, SelectionCriteria criteria)
    throws ServerArchipelException;

  public abstract ArrayList getCollection(SelectionCriteria criteria, boolean firstFlag, boolean secondFlag, boolean thirdFlag, ArrayList items)
    throws ServerArchipelException;

  public abstract StockReservationPerGrade getStockInfoForPickingAssistant(long id)
    throws ServerArchipelException;

  /**
   * The isRelatedCustomer flag is a boxed Boolean, so null compiles here. That is not true of the primitive flags
   * elsewhere in this interface.
   */
  public abstract boolean checkOutOfService(long stockRoomID, long productID, long sizeID, long qualityGradeID, Boolean isRelatedCustomer, long relatedCustomerID)
    throws ServerArchipelException;

  /**
   * This takes the same four leading ids and boxed Boolean as checkOutOfService, but two trailing
   * longs instead of one, and returns an OOSRestriction rather than a boolean.
   */
  public abstract OOSRestriction getRestrictionForOOSAction(long firstId, long secondId, long thirdId, long fourthId, Boolean flag, long fifthId, long sixthId)
    throws ServerArchipelException;

  /**
   * This and the next two methods share the (StockReservationPerGrade, int, boolean, int)
   * parameter list and the long result, so a call to the wrong one still compiles.
   */
  public abstract long getQtyReserved(StockReservationPerGrade stockReservation, int firstValue, boolean flag, int secondValue)
    throws ServerArchipelException;

  public abstract long getQtyReservedAlreadyOrdered(StockReservationPerGrade stockReservation, int firstValue, boolean flag, int secondValue)
    throws ServerArchipelException;

  public abstract long getPhysicalOnStock(StockReservationPerGrade stockReservation, int firstValue, boolean flag, int secondValue)
    throws ServerArchipelException;

  public abstract long getQuantityOrdered(StockDefinitionPerItem stockDefinition, StockReservationPerGrade stockReservation, long firstId, long secondId, long thirdId, long fourthId, long fifthId)
    throws SQLException;

  public abstract long getQuantityToOrder(StockDefinitionPerItem stockDefinition, StockReservationPerGrade stockReservation)
    throws SQLException;

  /**
   * The two int values come before the id, the reverse of updateQtyNONUnique, where the id is
   * first.
   */
  public abstract void reduceGlobalReservation(int firstValue, int secondValue, long id)
    throws SQLException;

  public abstract ArrayList<DTOStockReservationPerGradeForReplenishment> getSRGListForWorkOrderReplenishment(long id, int value, boolean flag)
    throws ServerArchipelException;

  public abstract StockReservationPerGrade createSRGForPurchaseRequisition(StockDefinitionPerItem stockDefinition, PurchaseRequisition purchaseRequisition)
    throws ServerArchipelException;

  /** The non-unique quantity of the reservation: on the reservation and on its locations. */
  public abstract long getSumQtyNonUnique(long stockReservationPerGradeID) throws ServerArchipelException;

  /**
   * The grade reservations in the stock room range of the products and sizes in the code ranges (an empty bound
   * is open), of the grade (none: any), with the owner given: owned by or related to the customer, or general.
   */
  public abstract ArrayList<StockReservationPerGrade> getCollectionForMoveStock(long minStockRoomID, long maxStockRoomID, String minProduct, String maxProduct,
      String minSize, String maxSize, long qualityGradeID, boolean customerOwned, boolean customerRelated, long customerID) throws ServerArchipelException;

  /** Reserves the non-unique quantity more of the reservation (less: releases it). */
  public abstract void reserveQtyNonUnique(long stockReservationPerGradeID, int quantity) throws ServerArchipelException;
}
