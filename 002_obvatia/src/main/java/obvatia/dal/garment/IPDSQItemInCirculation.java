/*
 * Declares the persistence delegate for SQItemInCirculation records, binding IPersistenceDelegate
 * to that class and adding customer queries. Callers pass a customer id with java.sql.Date values,
 * year and week ints, or a ProductListPerCustomer. They get back raw lists, int counts or typed
 * CustomerProdSizeFM lists. The four getLinesToInvoiceForCustomer variants also throw
 * TooManySqitemincirculationLinesToProcessException, which callers must catch or declare alongside
 * ServerArchipelException.
 */
package obvatia.dal.garment;

import obvatia.bl.customer.CustomerProdSizeFM;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.SQItemInCirculation;
import obvatia.bl.garment.WearerEmployment;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.TooManySqitemincirculationLinesToProcessException;

import java.sql.Date;
import java.util.ArrayList;

public interface IPDSQItemInCirculation
  extends IPersistenceDelegate<SQItemInCirculation>
{
  /**
   * The returned list and sqSubTypes are raw ArrayLists, so elements come back as Object and need
   * a cast; the overload below adds customerActivities as a last raw list.
   */
  public abstract ArrayList getLinesToInvoiceForCustomer(long customerId, long invoiceBusinessUnitId, Date startDate, Date endDate, int year, int week, ArrayList sqSubTypes)
    throws TooManySqitemincirculationLinesToProcessException, ServerArchipelException;

  public abstract ArrayList getLinesToInvoiceForCustomer(long customerId, long invoiceBusinessUnitId, Date startDate, Date endDate, int year, int week, ArrayList sqSubTypes, ArrayList customerActivities)
    throws TooManySqitemincirculationLinesToProcessException, ServerArchipelException;

  /**
   * These take the same parameter types in the same order as the two overloads above, so a call
   * can move between the names without changing its arguments.
   */
  public abstract ArrayList getLinesToInvoiceForCustomer_OLD(long customerId, long secondId, Date startDate, Date endDate, int firstValue, int secondValue, ArrayList items)
    throws TooManySqitemincirculationLinesToProcessException, ServerArchipelException;

  public abstract ArrayList getLinesToInvoiceForCustomer_OLD(long customerId, long secondId, Date startDate, Date endDate, int firstValue, int secondValue, ArrayList items, ArrayList extraItems)
    throws TooManySqitemincirculationLinesToProcessException, ServerArchipelException;

  /**
   * This has the same (customerId, date) signature and int result as the next method, so swapping
   * the two calls still compiles.
   */
  public abstract int getMaxInventoryForCustomer(long customerId, Date date)
    throws ServerArchipelException;

  public abstract int getInCircInventoryForCustomer(long customerId, Date date)
    throws ServerArchipelException;

  public abstract ArrayList<CustomerProdSizeFM> getLinesToInvoiceForCustomerPerPSFM(long customerId, Date date)
    throws ServerArchipelException;

  public abstract ArrayList<CustomerProdSizeFM> getLinesToInvoiceForCustomerPerPSFM_MaxQty(long customerId, Date date)
    throws ServerArchipelException;

  /**
   * Arguments are matched by position across six long ids, three booleans, two ints and two Dates,
   * so swapping two arguments of the same type still compiles.
   */
  public abstract SQItemInCirculation getCurrentOrPreviousRecord(SQProcessHelper helper, int firstValue, int secondValue, WearerEmployment wearerEmployment, long firstId, long secondId, long thirdId, long fourthId, long fifthId, boolean firstFlag, long sixthId, ArrayList items, boolean secondFlag, boolean thirdFlag, Date startDate, Date endDate)
    throws ServerArchipelException;

  public abstract boolean existInfoOnWearerLevel(long customerID, int startYear, int startWeek, int endYear, int endWeek)
    throws ServerArchipelException;

  public abstract ArrayList getLinesToRecordLostCustomer(long customerId, Date date)
    throws ServerArchipelException;

  public abstract ArrayList getAllRealQtyInCirculationPerPLPC(ProductListPerCustomer productListPerCustomer, Date startDate, Date endDate, long id)
    throws ServerArchipelException;

  public abstract int getRealQtyInCirculationPerPLPC(ProductListPerCustomer productListPerCustomer, Date startDate, Date endDate, long id)
    throws ServerArchipelException;
}
