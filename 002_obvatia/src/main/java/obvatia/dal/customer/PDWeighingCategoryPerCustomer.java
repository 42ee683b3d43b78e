/*
 * Maps weighing-category-per-customer records between the WEIGHINGCATEGPERCUSTOMER table and
 * WeighingCategoryPerCustomer objects, and answers the customer, date and business-unit queries
 * built on that table. The constructor fills the inherited CREATE, LOAD, STORE, REMOVE and lock
 * statements, and create, store and loadInfo must follow their column order exactly. Loaded rows
 * are completed through the inherited generic load helpers, a prices helper looked up with
 * Main.getBean, and two delegate fields for weighing categories and special charges. After an
 * insert or update, hook methods save prices, discounts, turnover groups and special charges, the
 * last only while the SETTLEMENTACTIVE setting is off. Flags are stored as 'Y'/'N', and nullable
 * keys and the EAN number travel as SQL NULL, checked with wasNull on reading.
 */
package obvatia.dal.customer;

import obvatia.bl.DescriptionObject;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.billing.WCPCSpecialCharge;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.CustomerBudgetDefinition;
import obvatia.bl.customer.CustomerCostSpecification;
import obvatia.bl.customer.CustomerWeighingCategTogDef;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.WeighingCategoryPerCustomer;
import obvatia.bl.product.Activity;
import obvatia.bl.product.WeighingCategory;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDWCPCSpecialCharge;
import obvatia.dal.product.IPDWeighingCategory;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Registered as a Spring repository bean. The generic helpers called throughout (genericLoadInfo,
 * genericLoadAll, genericStoreAll, genericCreate, getTableNextID, getSQLWhere, doBindVariables)
 * and the SQL string fields come from PersistenceDelegate.
 */
@Repository
public class PDWeighingCategoryPerCustomer extends PersistenceDelegate<WeighingCategoryPerCustomer> implements IPDWeighingCategoryPerCustomer
{
  /**
   * Used by loadWeighingCategoryPerCustomerDetails to load activity details whenever a category
   * has an activity. Nothing in this class assigns it, so it must be set from outside before that
   * path runs.
   */
  private IPDWeighingCategory pdWeighingCategory;
  /**
   * Used by actionsAfterStorePO to delete every special charge of a record before the current list
   * is inserted again. Like the field above, it is not assigned in this class.
   */
  private IPDWCPCSpecialCharge pdWCPCSpecialCharge;

  /**
   * Sets the SQL the inherited create/load/store/remove machinery runs. CREATE and LOAD list the
   * same 24 columns in the same order, and STORE sets the 23 non-key columns in that order. Those
   * orders fix the parameter and column indexes used by create, store and loadInfo, so a new
   * column has to be added in all three statements and all three methods together.
   */
  public PDWeighingCategoryPerCustomer()
  {
    // getParams(24) supplies one placeholder per listed column. create binds position 1 to the new
    // id, 2 to the customer, and so on up to 24 for referenceweighingsoil.
    CREATE = "insert into WEIGHINGCATEGPERCUSTOMER "
        + "(weighingcategpercustomer_id, customer_id, weighingcategory_id, dateactive, dateinactive, weightsoiled "
        + "\t, totalweightsoil, weightclean, totalweightclean, invoicemethod, totalamountinvoicedsoil, totalamountinvoicedclean "
        + "\t, soilpercentage, systemuser_id, timestamp, invoicegroupingcode, eannumber, taxgroup_id, remark, customercostspecification_id, customerbudgetdefinition_id" +  " , referenceweighing, budgetusage, referenceweighingsoil) values ("+ getParams(24) +")";

    // Column positions here are the ones loadInfo reads: 1 is the id, 2 the customer, 3 the
    // weighing category, up to 24 for referenceweighingsoil.
    LOAD = "select weighingcategpercustomer_id, customer_id, weighingcategory_id, dateactive, dateinactive, weightsoiled "
        + "\t, totalweightsoil, weightclean, totalweightclean, invoicemethod, totalamountinvoicedsoil, totalamountinvoicedclean "
        + "\t, soilpercentage, systemuser_id, timestamp, invoicegroupingcode, eannumber, taxgroup_id, remark, customercostspecification_id, customerbudgetdefinition_id "
            + " , referenceweighing, budgetusage, referenceweighingsoil "
            + " from WEIGHINGCATEGPERCUSTOMER where weighingcategpercustomer_id = ? ";
    
    // store binds the 23 SET values in this order. The record id goes last, as parameter 24, for
    // the where clause.
    STORE = "update WEIGHINGCATEGPERCUSTOMER set customer_id = ?, weighingcategory_id = ?, dateactive = ?, dateinactive = ?, "
        + " \tweightsoiled = ?, totalweightsoil = ?, weightclean = ?, totalweightclean = ?, invoicemethod = ?, totalamountinvoicedsoil = ?, "
        + " \ttotalamountinvoicedclean = ?, soilpercentage = ?, systemuser_id = ?, timestamp = ?, invoicegroupingcode = ?, eannumber = ?, taxgroup_id = ?, remark = ?, customercostspecification_id = ?,"
        + " \tcustomerbudgetdefinition_id = ?, referenceweighing = ?, budgetusage = ?, referenceweighingsoil = ? "
        + " where weighingcategpercustomer_id = ? ";

    REMOVE = "delete from WEIGHINGCATEGPERCUSTOMER where weighingcategpercustomer_id = ? ";
    // row-locking select differs between Oracle and SQL Server
    if (isOracleServer())
    {
      // Oracle form: 'for update' locks the selected row until the transaction ends and returns
      // its last user id and timestamp.
      LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from "
          + "WEIGHINGCATEGPERCUSTOMER where weighingcategpercustomer_id = ? " + " for update";
    }
    else
    {
      // SQL Server form: the holdlock and rowlock table hints take the place of the Oracle 'for
      // update' clause and keep a row lock for the rest of the transaction.
      LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from "
          + "WEIGHINGCATEGPERCUSTOMER with (holdlock,rowlock)"
          + " where weighingcategpercustomer_id = ?  ";
    }

    TABLENAME = "WEIGHINGCATEGPERCUSTOMER";
    TABLENAME_ID = "WEIGHINGCATEGPERCUSTOMER_ID";
  }

  /**
   * Binds every non-key column for STORE, then the id, and runs the update. The systemuser_id and
   * timestamp columns take sysUserID and the current time, not the values held on the object. If
   * no row has this id, executeUpdate returns 0 and an SQLException carrying NO_DATA_FOUND is
   * thrown, so an update of a missing record surfaces as an error instead of doing nothing.
   */
  @Override
  public void store(PreparedStatement stmt, WeighingCategoryPerCustomer obj, long sysUserID) throws Exception
  {
    WeighingCategoryPerCustomer weighingCategoryPerCustomer = obj;
    // A 1-based running index. Each bind post-increments it, so the position stays aligned with
    // STORE whether a value or a NULL is bound for an optional column.
    int index = 1;

    stmt.setLong(index++, weighingCategoryPerCustomer.getCustomer().getID());
    stmt.setLong(index++, weighingCategoryPerCustomer.getWeighingCategory().getID());
    stmt.setDate(index++, weighingCategoryPerCustomer.getDateActive());
    stmt.setDate(index++, weighingCategoryPerCustomer.getDateInactive());
    stmt.setString(index++, weighingCategoryPerCustomer.isWeightSoiled() ? "Y" : "N");
    stmt.setLong(index++, weighingCategoryPerCustomer.getTotalWeightSoiled());
    stmt.setString(index++, weighingCategoryPerCustomer.isWeightClean() ? "Y" : "N");
    stmt.setLong(index++, weighingCategoryPerCustomer.getTotalWeightClean());
    stmt.setInt(index++, weighingCategoryPerCustomer.getInvoiceMethod());
    stmt.setLong(index++, weighingCategoryPerCustomer.getTotalAmountInvoicedSoil());
    stmt.setLong(index++, weighingCategoryPerCustomer.getTotalAmountInvoicedClean());
    stmt.setDouble(index++, weighingCategoryPerCustomer.getSoilPercentage());
    // Audit columns: the caller's user id and the moment of this update.
    stmt.setLong(index++, sysUserID);
    stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
    // A missing grouping code is written as an explicit VARCHAR NULL.
    if (weighingCategoryPerCustomer.getInvoiceGroupingCode() == null)
    {
      stmt.setNull(index++, Types.VARCHAR);
    }
    else
    {
      stmt.setString(index++, weighingCategoryPerCustomer.getInvoiceGroupingCode());
    }

    // -999 marks an undefined EAN number
    if (weighingCategoryPerCustomer.getEANNumber() == -999L)
    {
      stmt.setNull(index++, Types.NUMERIC);
    }
    else
    {
      stmt.setLong(index++, weighingCategoryPerCustomer.getEANNumber());
    }

    // optional parameter - if there is no tax group don't set any data
	if (weighingCategoryPerCustomer.getTaxGroup() == null)
	{
		stmt.setNull(index++, Types.NUMERIC);
	}
	else 
	{
		stmt.setLong(index++, weighingCategoryPerCustomer.getTaxGroup().getID());
	}  
	
	// The remark is bound with setString even when it is null. Unlike the other optional fields,
	// no explicit setNull branch is used for it.
	stmt.setString(index++, weighingCategoryPerCustomer.getRemark());
    
    // Cost specification and budget definition are optional foreign keys. A missing object is
    // stored as NUMERIC NULL, otherwise its id is stored. loadInfo and getCollection reverse this
    // with wasNull.
    if (weighingCategoryPerCustomer.getCustomerCostSpecification() == null)
    {
       stmt.setNull(index++, Types.NUMERIC);
     }
     else
     {
        stmt.setLong(index++, weighingCategoryPerCustomer.getCustomerCostSpecification().getID());
     }  
    
    if (weighingCategoryPerCustomer.getCustomerBudgetDef() == null)
    {
       stmt.setNull(index++, Types.NUMERIC);
     }
     else
     {
        stmt.setLong(index++, weighingCategoryPerCustomer.getCustomerBudgetDef().getID());
     }  
     
    // Two 'Y'/'N' flags with the budget usage integer between them, at positions 21 to 23 of
    // STORE.
    stmt.setString(index++, weighingCategoryPerCustomer.isReferenceWeighing() ? "Y" : "N");
    stmt.setInt(index++, weighingCategoryPerCustomer.getBudgetUsage());
    stmt.setString(index++, weighingCategoryPerCustomer.isReferenceWeighingSoil() ? "Y" : "N");

    // The last parameter (24) is the key in the where clause of STORE.
    stmt.setLong(index++, obj.getID());

    	// Zero affected rows means no record with this id exists, which is reported as
    	// NO_DATA_FOUND.
    	int rows = stmt.executeUpdate();
		if (rows == 0)
		{
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
  }
  
  /**
   * Reads the SETTLEMENTACTIVE application setting on every call. When the setting is true, this
   * delegate neither loads nor saves the record's special-charge list.
   */
  private boolean isSettlementActive() throws ServerArchipelException
  {
    return AppServer.getBooleanSettingValue("SETTLEMENTACTIVE"); 
  } 
  
  /**
   * Returns the customer's records with a non-zero invoice method whose active period contains
   * invoiceDate, with both ends inclusive. Each row is given the caller's customer object, a
   * loaded weighing category, the category's registration unit when its weighting use equals 1,
   * and the price and discount found for invoiceDate. Only the columns invoicing needs are
   * selected, so totals, grouping code, EAN, tax group and budget fields stay at their object
   * defaults. If any exception occurs, the handler is called and null is returned, so callers must
   * check for null rather than for an empty list.
   */
  @Override
  public ArrayList getWCPCToInvoice(Customer customer, Date invoiceDate) throws ServerArchipelException
  {
    ArrayList dataArray = new ArrayList();
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlStatement;
    try
    {
      // Because both bounds use comparisons, a record whose DATEINACTIVE is NULL does not satisfy
      // DATEINACTIVE >= ? and is not returned.
      sqlStatement = "select WEIGHINGCATEGPERCUSTOMER_ID,CUSTOMER_ID,WEIGHINGCATEGORY_ID,"
          + " DATEACTIVE,DATEINACTIVE,WEIGHTSOILED,WEIGHTCLEAN,INVOICEMETHOD,"
          + " SOILPERCENTAGE,SYSTEMUSER_ID,TIMESTAMP "
          + "from WEIGHINGCATEGPERCUSTOMER "
          + "where CUSTOMER_ID = ? "
          + "and INVOICEMETHOD != 0 " + "and DATEACTIVE <= ? " + "and DATEINACTIVE >= ? ";

      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, customer.getID());
      // The same date bounds both sides. A record running from day 1 to day 31 matches an invoice
      // on day 15, and so does one ending exactly on day 15.
      stmt.setDate(2, invoiceDate);
      stmt.setDate(3, invoiceDate);

      rs = stmt.executeQuery();
      WeighingCategoryPerCustomer wCategCust;
      while (rs.next())
      {
        wCategCust = new WeighingCategoryPerCustomer();
        wCategCust.setID(rs.getLong(1));
        wCategCust.setCustomer(customer);
        wCategCust.setWeighingCategory(new WeighingCategory(rs.getLong(3)));
        wCategCust.setDateActive(rs.getDate(4));
        wCategCust.setDateInactive(rs.getDate(5));
        // The flag columns are compared with 'Y'. A NULL flag makes equals throw, and the catch
        // below turns that into a null result.
        wCategCust.setWeightSoiled((rs.getString(6)).equals("Y"));
        wCategCust.setWeightClean((rs.getString(7)).equals("Y"));
        wCategCust.setInvoiceMethod(rs.getInt(8));
        wCategCust.setSoilPercentage(rs.getDouble(9));
        wCategCust.setSystemUserID(rs.getLong(10));
        wCategCust.setTimestamp(rs.getTimestamp(11));
        // The category was created from its id alone. genericLoadInfo fills it, and the
        // weighting-use test on the next line needs that loaded data.
        genericLoadInfo(wCategCust.getWeighingCategory());
        if (wCategCust.getWeighingCategory().getWeightingUse() == 1)
        {
          genericLoadInfo(wCategCust.getWeighingCategory().getRegistrationUnit());
        }
        // The helper is fetched from the bean registry for each row. Price and discount are both
        // looked up as of invoiceDate, and the constant 5 is passed unchanged to both finders.
        IPricesPDHelper pdPrices = (IPricesPDHelper) Main.getBean(PricesPDHelper.class);
        wCategCust.setPrice(pdPrices.findPrice(5,wCategCust,invoiceDate));
        wCategCust.setDiscount(pdPrices.findDiscount(5,wCategCust,invoiceDate));

        dataArray.add(wCategCust);
      }

      return dataArray;
    }
    catch (Exception e)
    {
      // The error is reported with the session user's name. If the handler returns normally, the
      // method returns null.
      ExceptionHandlerServer.handle(e, getSession().getSysUserProfile().getName(), getSession());
      return null;
    }
    finally
    {
         // Closing errors in the finally block are reported in the same way but do not replace the
         // returned value.
         try
         {
               DbUtils.close(rs, stmt);
         }
         catch(Exception e)
         {
            ExceptionHandlerServer.handle(e,getSession().getSysUserProfile().getName(),getSession());
         }
    }
  }

  /**
   * The same period query without an activity filter.
   */
  @Override
  public ArrayList getWCPCToInvoice(Customer customer, Date startDate, Date endDate) throws ServerArchipelException
  {
    return getWCPCToInvoice(customer, startDate, endDate, null);
  }
  
  /**
   * Returns one record per weighing category among the customer's records with a non-zero invoice
   * method that are active on startDate or start between startDate and endDate. A non-empty
   * customerActivities list keeps only categories whose activity is in it. Budget-definition
   * fields come from a left outer join, and price and discount are looked up as of endDate. On
   * error the handler is called and null is returned.
   */
  @Override
  public ArrayList getWCPCToInvoice(Customer customer, Date startDate, Date endDate, ArrayList customerActivities) throws ServerArchipelException
  { 
    boolean isInvoicedPerActivity = false;
    ArrayList dataArray = new ArrayList(); 
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlStatement;
    int index = 1;
    
    // A null or empty list switches the activity filter off completely rather than matching
    // nothing.
    if(customerActivities != null && customerActivities.size() > 0) 
      isInvoicedPerActivity = true;

    
    try
    {
    	sqlStatement = "select WCPC.WEIGHINGCATEGPERCUSTOMER_ID,WCPC.CUSTOMER_ID,WCPC.WEIGHINGCATEGORY_ID," +
			       " WCPC.DATEACTIVE,WCPC.DATEINACTIVE,WCPC.WEIGHTSOILED,WCPC.WEIGHTCLEAN,WCPC.INVOICEMETHOD," +
			       " WCPC.SOILPERCENTAGE,WCPC.SYSTEMUSER_ID,WCPC.TIMESTAMP, WCPC.BUDGETUSAGE, WCPC.CUSTOMERBUDGETDEFINITION_ID," +
			       " CBD.CODE, CBD.STARTDATE, CBD.ENDDATE, CBD.USEDFORINVOICING" +
 			       " from WEIGHINGCATEGPERCUSTOMER WCPC LEFT OUTER JOIN CUSTOMERBUDGETDEFINITION CBD on CBD.CUSTOMERBUDGETDEFINITION_ID=WCPC.CUSTOMERBUDGETDEFINITION_ID ";
    	// WEIGHINGCATEGORY is added as a comma join after the outer join, and only when filtering
    	// by activity. Its join condition is appended further down.
    	sqlStatement += isInvoicedPerActivity ? ", WEIGHINGCATEGORY WC " :""; 
    	// A record qualifies if it is active on startDate (first branch) or starts within
    	// startDate..endDate (second branch). For example, with startDate day 10 and endDate day
    	// 20, a record running from day 1 to day 12 matches the first branch, one starting on day
    	// 15 matches the second, and one starting on day 25 matches neither.
    	sqlStatement += "where WCPC.CUSTOMER_ID = ?" +
    			       " and WCPC.INVOICEMETHOD != 0" +
    			 	   " and ((WCPC.DATEACTIVE <= ? and WCPC.DATEINACTIVE >= ?)" +
    			 	   		" or " +
    			 	   " (WCPC.DATEACTIVE >= ? and WCPC.DATEACTIVE <= ?)) ";
      // addMarksInSQLStatement builds the placeholder list for the in-clause from the list size.
      // The activity ids are bound in list order after the five fixed parameters.
      sqlStatement += isInvoicedPerActivity ? "   and WCPC.WEIGHINGCATEGORY_ID = WC.WEIGHINGCATEGORY_ID\n" +
                                              "   and WC.ACTIVITY_ID in " + ABSUtil.addMarksInSQLStatement(customerActivities.size()) : " ";	       			 
      // The ordering is what the per-category skip in the loop relies on: rows of one category are
      // adjacent, and the newest activation comes first.
      sqlStatement += "order by WCPC.WEIGHINGCATEGORY_ID asc, WCPC.DATEACTIVE desc ";
    	
      stmt = con.prepareStatement(sqlStatement);
      // Parameter order: the customer, startDate twice for the first branch, then startDate and
      // endDate for the second branch, followed by the activity ids.
      stmt.setLong(index++, customer.getID());
      stmt.setDate(index++, startDate);
      stmt.setDate(index++, startDate);
      stmt.setDate(index++, startDate);
      stmt.setDate(index++, endDate);
      
      if(isInvoicedPerActivity)
      {
        Iterator cua = customerActivities.iterator();
        while (cua.hasNext())
        {
          // Each element must be a CustomerActivities whose activity is set. Any other element
          // type fails the cast and ends in the catch.
          stmt.setLong(index++, ((CustomerActivities)cua.next()).getActivity().getID());
        }
      }  
      
      WeighingCategoryPerCustomer wCategCust;
      // The category id of the last kept row. It starts at -1, so the first row is always kept.
      long wCategID = -1;
      rs = stmt.executeQuery();
      while (rs.next())
      {
        wCategCust = new WeighingCategoryPerCustomer();
        wCategCust.setID(rs.getLong(1));
        wCategCust.setCustomer(customer);
        wCategCust.setWeighingCategory(new WeighingCategory(rs.getLong(3)));
        // rows are ordered by category and newest activation first: keep only the first row per category
        if(wCategID == wCategCust.getWeighingCategory().getID())
          continue;
        wCategCust.setDateActive(rs.getDate(4));
        wCategCust.setDateInactive(rs.getDate(5));
        wCategCust.setWeightSoiled((rs.getString(6)).equals("Y"));
        wCategCust.setWeightClean((rs.getString(7)).equals("Y"));
        wCategCust.setInvoiceMethod(rs.getInt(8));
        wCategCust.setSoilPercentage(rs.getDouble(9));
        wCategCust.setSystemUserID(rs.getLong(10));
        wCategCust.setTimestamp(rs.getTimestamp(11));
        
        // budget usage fields
        wCategCust.setBudgetUsage(rs.getInt(12));
        
        // getLong returns 0 for a NULL column, so wasNull is what separates a missing budget
        // definition from id 0. With no definition, the joined CBD columns are left unread.
        long customerBudgetID = rs.getLong(13);
        if(rs.wasNull())
          wCategCust.setCustomerBudgetDef(null);
        else
        {
          wCategCust.setCustomerBudgetDef(new CustomerBudgetDefinition(customerBudgetID));
          wCategCust.getCustomerBudgetDef().setCode(rs.getString(14));
          wCategCust.getCustomerBudgetDef().setStartDate(rs.getDate(15));
          wCategCust.getCustomerBudgetDef().setEndDate(rs.getDate(16));
          // Only 'Y' means used for invoicing. NULL or any other value gives false, and putting
          // the constant first avoids a null dereference.
          wCategCust.getCustomerBudgetDef().setUsedForInvoicing("Y".equals(rs.getString(17)));
        }
        
        genericLoadInfo(wCategCust.getWeighingCategory());
        if (wCategCust.getWeighingCategory().getWeightingUse() == 1)
        {
          genericLoadInfo(wCategCust.getWeighingCategory().getRegistrationUnit());
        }
        IPricesPDHelper pdPrices = (IPricesPDHelper) Main.getBean(PricesPDHelper.class);
        // Prices in this overload are taken as of the end of the period, not its start.
        wCategCust.setPrice(pdPrices.findPrice(5,wCategCust,endDate));
        wCategCust.setDiscount(pdPrices.findDiscount(5,wCategCust,endDate));
        // Updated only for kept rows. A skipped duplicate leaves it unchanged, which is enough
        // because duplicates of a category arrive next to each other.
        wCategID = wCategCust.getWeighingCategory().getID();   
                
        dataArray.add(wCategCust);
      }

      // Example: category 7 has one version active on startDate and a newer one starting inside
      // the period. The newer version sorts first and is kept, and the older one is skipped.
      return dataArray;
    }
    catch (Exception e)
    {
      ExceptionHandlerServer.handle(e, getSession().getSysUserProfile().getName(), getSession());
      return null;
    }
    finally
    {
  		try
  		{
        DbUtils.close(rs, stmt);
  		}
  		catch(Exception e)
  		{
      		ExceptionHandlerServer.handle(e,getSession().getSysUserProfile().getName(),getSession());
  		}
      
    }
  }
  
  /**
   * Runs a criteria-driven query over all records, joining cost specification and budget
   * definition for their code and description. Four pseudo-conditions are taken out of sc before
   * getSQLWhere builds the where clause, and each becomes its own clause or switch: invoicedBU
   * (only when it is the first field), tax_definition, activity_id and
   * referenceWeighingSoilOrClean. sc is changed in place, so a caller that reuses it sees those
   * conditions gone. Each row is completed by loadWeighingCategoryPerCustomerDetails. On
   * SQLException the handler is called and the rows gathered so far are returned.
   */
  @Override
  public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException
  {
    ArrayList dataArray = new ArrayList();
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    int index = 1;
    String sqlStatement = "SELECT W.WEIGHINGCATEGPERCUSTOMER_ID,\n" + 
                          "  W.CUSTOMER_ID,\n" + 
                          "  W.WEIGHINGCATEGORY_ID,\n" + 
                          "  W.DATEACTIVE,\n" + 
                          "  W.DATEINACTIVE,\n" + 
                          "  W.WEIGHTSOILED,\n" + 
                          "  W.WEIGHTCLEAN,\n" + 
                          "  W.INVOICEMETHOD,\n" + 
                          "  W.SOILPERCENTAGE,\n" + 
                          "  W.SYSTEMUSER_ID,\n" + 
                          "  W.TIMESTAMP,\n" + 
                          "  W.INVOICEGROUPINGCODE,\n" + 
                          "  W.EANNUMBER,\n" + 
                          "  W.TAXGROUP_ID,\n" + 
                          "  W.REMARK,\n" + 
                          "  CCS.CUSTOMERCOSTSPECIFICATION_ID,\n" + 
                          "  CCS.CODE,\n" + 
                          "  CCS.DESCRIPTION,\n" + 
                          "  cbd.customerbudgetdefinition_id,\n" + 
                          "  cbd.code,\n" + "  cbd.description,\n" + 
                          "\t W.BUDGETUSAGE, \n" +
                          "\t W.REFERENCEWEIGHINGSOIL \n" + 
                          "FROM WEIGHINGCATEGPERCUSTOMER W\n" + 
                          "LEFT OUTER JOIN CUSTOMERCOSTSPECIFICATION CCS\n" + 
                          "ON CCS.CUSTOMERCOSTSPECIFICATION_ID = W.CUSTOMERCOSTSPECIFICATION_ID\n" + 
                          "LEFT OUTER JOIN CustomerBudgetDefinition cbd\n" + 
                          "ON cbd.customerbudgetdefinition_id=w.customerbudgetdefinition_id ";
    
    try
    {
      SelectionCriteria.ConditionObject co;
      String invoicedBUSqlWhere = null;
      // invoicedBU is recognised only at condition index 0, and its value must be a Long. The
      // business-unit id is written into the SQL text as a number instead of being bound, so it
      // adds no bind parameter.
      if (sc != null && sc.getField(0).equals("invoicedBU")) {
        long buID = ((Long)sc.getValue(0));
        sc.removeCondition(sc.getConditionForField("invoicedBU"));
        // Keeps a record only if the customer has an activity invoiced by that business unit that
        // is also the activity of the record's weighing category.
        invoicedBUSqlWhere = "exists (" + "select a.activity_id from customeractivities a, weighingcategory b "
            + "where a.invoicebusinessunit_id = " + String.valueOf(buID)
            + " and b.activity_id = a.activity_id and a.customer_id = "
            + "w.customer_id and b.weighingcategory_id = w.weighingcategory_id)";
      }

      // tax_definition only switches on loading of the category details, tax group and turnover
      // groups for each row. Its value is ignored.
      boolean loadTaxes = false;
      if (sc != null && sc.getConditionForField("tax_definition") != null){
        loadTaxes = true;
        sc.removeCondition(sc.getConditionForField("tax_definition"));
      }

      long activityId = -1l;
      if(sc != null){
        co = sc.getConditionForField("activity_id");
        if(co != null){
          // The activity id is kept aside and bound later as the parameter that follows the
          // criteria parameters.
          activityId = (long) co.value;
          sc.removeCondition(co);
        }
      }

      boolean referenceWeighingSoilOrClean = false;
      if(sc != null && sc.getConditionForField("referenceWeighingSoilOrClean") != null){
        referenceWeighingSoilOrClean = true;
        sc.removeCondition(sc.getConditionForField("referenceWeighingSoilOrClean"));
      }

      // Built after the pseudo-conditions are removed, so it covers only fields known to
      // getDBColumnByProperty. The code treats null as no remaining condition.
      String sqlWhere = getSQLWhere(sc);
      if (sqlWhere != null)
        sqlStatement = sqlStatement.concat("where " + sqlWhere);

      // The exists clause starts with where or with and, depending on whether an ordinary
      // condition was already written.
      if (invoicedBUSqlWhere != null) {
        if (sqlWhere == null)
          invoicedBUSqlWhere = " where " + invoicedBUSqlWhere;
        else
          invoicedBUSqlWhere = " and " + invoicedBUSqlWhere;

        sqlStatement += invoicedBUSqlWhere;
      }

      // This clause and the reference-weighing clause below both start with 'and', so they need a
      // where to have been written before them.
      if(activityId != -1){
        sqlStatement += " and exists (select 1 " +
                " from weighingcategory wc " +
                " where wc.weighingcategory_id = w.weighingcategory_id " +
                " and wc.activity_id = ?) ";
      }

      // Keeps records marked as reference weighings for the side they are weighed on: clean with
      // referenceweighing 'Y', or soiled with referenceweighingsoil 'Y'.
      if(referenceWeighingSoilOrClean){
        sqlStatement += " and ((w.weightclean = 'Y' and w.referenceweighing = 'Y') or " +
                                       "      (w.weightsoiled = 'Y' and w.referenceweighingsoil = 'Y'))";
      }

      stmt = con.prepareStatement(sqlStatement);
      // doBindVariables fills the first parameters for the remaining criteria. The activity id
      // then goes right after them: with two remaining conditions and index still 1, it is bound
      // at position 3.
      if (sqlWhere != null) {
        doBindVariables(stmt, sc);
      }
      if(activityId != -1){
        stmt.setLong(sc.getNoConditions() + index++, activityId);
      }

      rs = stmt.executeQuery();
      

      while (rs.next())
      {
        // index restarts for each row and walks the 23 selected columns in select order.
        index = 1;
        WeighingCategoryPerCustomer wCategCust = new WeighingCategoryPerCustomer();
        wCategCust.setID(rs.getLong(index++));
        Customer cust = new Customer();
        cust.setID(rs.getLong(index++));
        wCategCust.setCustomer(cust);
        WeighingCategory wCateg = new WeighingCategory();
        wCateg.setID(rs.getLong(index++));
        wCategCust.setWeighingCategory(wCateg);
        wCategCust.setDateActive(rs.getDate(index++));
        wCategCust.setDateInactive(rs.getDate(index++));
        wCategCust.setWeightSoiled((rs.getString(index++)).equals("Y"));
        wCategCust.setWeightClean((rs.getString(index++)).equals("Y"));
        wCategCust.setInvoiceMethod(rs.getInt(index++));
        wCategCust.setSoilPercentage(rs.getDouble(index++));
        wCategCust.setSystemUserID(rs.getLong(index++));
        wCategCust.setTimestamp(rs.getTimestamp(index++));
        wCategCust.setInvoiceGroupingCode(rs.getString(index++));

        // A NULL EAN number is read back as -999, the marker that create and store write as NULL.
        wCategCust.setEANNumber(rs.getLong(index++));
        if (rs.wasNull())
        {
          wCategCust.setEANNumber(-999L);
        }
        // A NULL tax group leaves the reference null. Otherwise an id-only TaxGroup is set, and it
        // is loaded later only when tax data is requested.
        long taxGroupId = rs.getLong(index++);
        if (rs.wasNull())
          wCategCust.setTaxGroup(null);
        else
          wCategCust.setTaxGroup(new TaxGroup(taxGroupId));

        wCategCust.setRemark(rs.getString(index++));

        // When no cost specification is joined, its code and description columns are skipped so
        // the index stays aligned with the select list. The budget definition below does the same.
        long ccsId = rs.getLong(index++);
        if (rs.wasNull())
        {
          wCategCust.setCustomerCostSpecification(null);
          index++; // skip code
          index++; // skip description
        }
        else
        {
          wCategCust.setCustomerCostSpecification(new CustomerCostSpecification(ccsId));
          wCategCust.getCustomerCostSpecification().setCode(rs.getString(index++));
          wCategCust.getCustomerCostSpecification().setDescription(rs.getString(index++));
        }

        long cbdId = rs.getLong(index++);
        if (rs.wasNull())
        {
          wCategCust.setCustomerBudgetDef(null);
          index++; //skip code
          index++; //skip description
        }
        else
        {
          wCategCust.setCustomerBudgetDef(new CustomerBudgetDefinition(cbdId));
          wCategCust.getCustomerBudgetDef().setCode(rs.getString(index++));
          wCategCust.getCustomerBudgetDef().setDescription(rs.getString(index++));
        }
        
        // The referenceweighing column is not selected by this query, so that flag keeps its
        // object default on these results.
        wCategCust.setBudgetUsage(rs.getInt(index++));
        wCategCust.setReferenceWeighingSoil((rs.getString(index++)).equals("Y"));
        // Each row triggers further queries for its category, price, discount, linked definitions
        // and, when requested, tax data.
        loadWeighingCategoryPerCustomerDetails(wCategCust, loadTaxes);

        dataArray.add(wCategCust);
      }

      return dataArray;
      
    }
    catch (SQLException e)
    {
      ExceptionHandlerServer.handle(e, getSession().getSysUserProfile().getName(), getSession());
      // Unlike the invoicing queries, an error here returns the partly filled list instead of
      // null.
      return dataArray;
    }
    finally
    {
      try
      {
        DbUtils.close(rs, stmt);
      }
      catch (Exception e)
      {
        ExceptionHandlerServer.handle(e, getSession().getSysUserProfile().getName(), getSession());
      }
    }
  }

  /**
   * Fills an object that already has its id, from the LOAD statement passed in as stmt. Columns 2
   * to 24 are read in LOAD order. Customer, category, tax group, cost specification and budget
   * definition are set as id-only objects; loadDetails or loadWeighingCategoryPerCustomerDetails
   * completes the category, prices and linked definitions. No matching row raises an SQLException
   * with NO_DATA_FOUND. Only the result set is closed here, and the statement stays with the
   * caller.
   */
  @Override
  public void loadInfo(PreparedStatement stmt, WeighingCategoryPerCustomer obj) throws Exception
  {
    ResultSet rs = null;
    try
    {
    	WeighingCategoryPerCustomer weighingCategoryPerCustomer = obj;
    	stmt.setLong(1, weighingCategoryPerCustomer.getID());
    	rs = stmt.executeQuery();
        if (!rs.next())
        {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
    	weighingCategoryPerCustomer
    			.setCustomer(new Customer(rs.getLong(2)));
    	WeighingCategory wCateg = new WeighingCategory();
    	wCateg.setID(rs.getLong(3));
    	weighingCategoryPerCustomer
    			.setWeighingCategory(wCateg);
    	weighingCategoryPerCustomer
    			.setDateActive(rs.getDate(4));
    	weighingCategoryPerCustomer
    			.setDateInactive(rs.getDate(5));
    	weighingCategoryPerCustomer
    			.setWeightSoiled((rs.getString(6)).equals("Y"));
    	weighingCategoryPerCustomer
    			.setTotalWeightSoiled(rs.getLong(7));
    	weighingCategoryPerCustomer
    			.setWeightClean((rs.getString(8)).equals("Y"));
    	weighingCategoryPerCustomer
    			.setTotalWeightClean(rs.getLong(9));
    	weighingCategoryPerCustomer
    			.setInvoiceMethod(rs.getInt(10));
    	weighingCategoryPerCustomer
    			.setTotalAmountInvoicedSoil(rs.getLong(11));
    	weighingCategoryPerCustomer
    			.setTotalAmountInvoicedClean(rs.getLong(12));
    	weighingCategoryPerCustomer
    			.setSoilPercentage(rs.getDouble(13));
    	weighingCategoryPerCustomer
    			.setSystemUserID(rs.getLong(14));
    	weighingCategoryPerCustomer
    			.setTimestamp(rs.getTimestamp(15));
    	weighingCategoryPerCustomer
    			.setInvoiceGroupingCode(rs.getString(16));

    	// A NULL EAN becomes -999 again, keeping the round trip with create and store symmetrical.
    	weighingCategoryPerCustomer.setEANNumber(rs.getLong(17));
    	if (rs.wasNull())
    	{
    		weighingCategoryPerCustomer.setEANNumber(-999L);
    	}
    
    	long turnoverGroupID = rs.getLong(18);
    	if (rs.wasNull())
    		weighingCategoryPerCustomer.setTaxGroup(null);
    	else
    		weighingCategoryPerCustomer.setTaxGroup(new TaxGroup(turnoverGroupID));

    	weighingCategoryPerCustomer.setRemark(rs.getString(19));
      
      // Both optional keys use wasNull, so a missing reference becomes null rather than an object
      // with id 0.
      long costSpecificationID = rs.getLong(20);
      if (rs.wasNull())
      {
        weighingCategoryPerCustomer.setCustomerCostSpecification(null);
      }
      else {
         weighingCategoryPerCustomer.setCustomerCostSpecification(new CustomerCostSpecification(costSpecificationID));
      }
      
     long customerBudgetDefID = rs.getLong(21);
     if (rs.wasNull())
      {
        weighingCategoryPerCustomer.setCustomerBudgetDef(null);
      }
      else {
         weighingCategoryPerCustomer.setCustomerBudgetDef(new CustomerBudgetDefinition(customerBudgetDefID));
      }
     
     // Unlike getCollection, this reads both reference-weighing flags and the budget usage, so
     // every STORE column has a loaded value.
     weighingCategoryPerCustomer.setReferenceWeighing((rs.getString(22)).equals("Y"));
     weighingCategoryPerCustomer.setBudgetUsage(rs.getInt(23));
     weighingCategoryPerCustomer.setReferenceWeighingSoil((rs.getString(24)).equals("Y"));

    }
    finally
    {
    	DbUtils.close(rs);
    }
  }

  /**
   * Completes a record without tax data. The business-unit collections rely on this.
   */
  @Override
  public void loadDetails(WeighingCategoryPerCustomer obj) throws ServerArchipelException
  {
    loadWeighingCategoryPerCustomerDetails(obj, false);
  }

  /**
   * Completes a record in place. It loads its weighing category, the category's registration unit
   * and activity details when present, and the category's own details when loadTaxes is set. It
   * then sets price and discount as of today, and loads the linked tax group, turnover groups,
   * cost specification and budget definition. obj must be a WeighingCategoryPerCustomer whose
   * category carries at least an id, or the cast and loads fail. Special charges are loaded only
   * when settlement is not active.
   */
  @Override
  public void loadWeighingCategoryPerCustomerDetails(PersistentObject obj, boolean loadTaxes) throws ServerArchipelException
  {
    IPricesPDHelper pdPrices;
    
    WeighingCategoryPerCustomer weighc = (WeighingCategoryPerCustomer) obj;
    genericLoadInfo(weighc.getWeighingCategory());
    if (weighc.getWeighingCategory().getRegistrationUnit() != null)
    {
      genericLoadInfo(weighc.getWeighingCategory().getRegistrationUnit());
    }
    if (weighc.getWeighingCategory().getActivity() != null)
    {
      pdWeighingCategory.loadActivityDetails(weighc.getWeighingCategory());
    }

    if (loadTaxes)
      genericLoadDetails(weighc.getWeighingCategory());

    pdPrices = (IPricesPDHelper) Main.getBean(PricesPDHelper.class);
    // For invoice method 1, price and discount are cleared. For every other method, both are
    // looked up as of the current date.
    if (weighc.getInvoiceMethod() != 1)
    {
      weighc.setPrice(pdPrices.findPrice(5, weighc, new Date(System
          .currentTimeMillis())));
      weighc.setDiscount(pdPrices.findDiscount(5, weighc, new Date(System
          .currentTimeMillis())));
    }
    else
    {
      weighc.setPrice(null);
      weighc.setDiscount(null);
    }
    
    if (loadTaxes){
      if (weighc.getTaxGroup() != null)
      {
        // Tax group and turnover groups are loaded only when loadTaxes is set. The turnover groups
        // are read with this record's id as the parent key.
        genericLoadInfo(weighc.getTaxGroup());
      }
      weighc.setAllTurnoverGroups(genericLoadAll(weighc.getID(),
            CustomerWeighingCategTogDef.class));
    }

    if (weighc.getCustomerCostSpecification() != null)
      genericLoadInfo(weighc.getCustomerCostSpecification());
    
    if (weighc.getCustomerBudgetDef() != null)
      genericLoadInfo(weighc.getCustomerBudgetDef());
    
    // With settlement active, the object's special-charge list is left as it was.
    if(!isSettlementActive())
    {
      weighc.setAllWCPCSpecialCharges(genericLoadAll(weighc.getID(), WCPCSpecialCharge.class));
    }
  }

  /**
   * Allocates the next id for the table, stores it on the object before binding, then binds the 24
   * CREATE parameters in column order and runs the insert. Because the id is set first, the object
   * carries it even if the insert fails. Returns the new id. Prices, discounts and special charges
   * are saved afterwards in actionsAfterCreatePO.
   */
  @Override
  public long create(PreparedStatement stmt, WeighingCategoryPerCustomer obj, long sysUserID) throws Exception
  {
    WeighingCategoryPerCustomer weighingCategoryPerCustomer = obj;
    long id = 0;

    // The next id is read through the current transaction connection.
    id = getTableNextID(Transaction.getConnection(), "WEIGHINGCATEGPERCUSTOMER");

    stmt.setLong(1, id);
    obj.setID(id);

    // The object now holds the id just assigned, so parameter 1 is bound to that same value again.
    stmt.setLong(1, weighingCategoryPerCustomer.getID());
    stmt.setLong(2, weighingCategoryPerCustomer.getCustomer()
        .getID());
    stmt.setLong(3, weighingCategoryPerCustomer
        .getWeighingCategory().getID());
    stmt.setDate(4, weighingCategoryPerCustomer.getDateActive());
    stmt.setDate(5, weighingCategoryPerCustomer.getDateInactive());
    stmt.setString(6, weighingCategoryPerCustomer
        .isWeightSoiled() ? "Y" : "N");
    stmt
        .setLong(7, weighingCategoryPerCustomer
            .getTotalWeightSoiled());
    stmt
        .setString(8, weighingCategoryPerCustomer
            .isWeightClean() ? "Y" : "N");
    stmt
        .setLong(9, weighingCategoryPerCustomer
            .getTotalWeightClean());
    stmt.setInt(10, weighingCategoryPerCustomer.getInvoiceMethod());
    stmt.setLong(11, weighingCategoryPerCustomer
        .getTotalAmountInvoicedSoil());
    stmt.setLong(12, weighingCategoryPerCustomer
        .getTotalAmountInvoicedClean());
    stmt.setDouble(13, weighingCategoryPerCustomer
        .getSoilPercentage());
    // Audit values: the caller's user id and the current time, as in store.
    stmt.setLong(14, sysUserID);
    stmt.setTimestamp(15, new Timestamp(System.currentTimeMillis()));

    if (weighingCategoryPerCustomer.getInvoiceGroupingCode()
        == null)
    {
      stmt.setNull(16, Types.VARCHAR);
    }
    else
    {
      stmt.setString(16,
          weighingCategoryPerCustomer.getInvoiceGroupingCode());
    }

    // -999 marks an undefined EAN number
    if (weighingCategoryPerCustomer.getEANNumber() == -999L)
    {
      stmt.setNull(17, Types.NUMERIC);
    }
    else
    {
      stmt.setLong(17, weighingCategoryPerCustomer.getEANNumber());
    }

    // optional parameter - if there is no tax group don't set any data
    if (weighingCategoryPerCustomer.getTaxGroup() == null)
    {
        stmt.setNull(18, Types.NUMERIC);
    }
    else
    {
        stmt.setLong(18, weighingCategoryPerCustomer.getTaxGroup().getID());
    }
   
    stmt.setString(19, weighingCategoryPerCustomer.getRemark());
    
    // optional parameter
    if (weighingCategoryPerCustomer.getCustomerCostSpecification() == null)
    {
      stmt.setNull(20, Types.NUMERIC);
    }
    else
    {
      stmt.setLong(20, weighingCategoryPerCustomer.getCustomerCostSpecification().getID());
    }

    // optional parameter
    if (weighingCategoryPerCustomer.getCustomerBudgetDef() == null)
    {
      stmt.setNull(21, Types.NUMERIC);
    }
    else
    {
      stmt.setLong(21, weighingCategoryPerCustomer.getCustomerBudgetDef().getID());
    }
    
    // Positions 22 to 24 hold the two reference flags and, between them, the budget usage integer,
    // matching the CREATE column list.
    stmt.setString(22, weighingCategoryPerCustomer.isReferenceWeighing() ? "Y" : "N");
    stmt.setInt(23, weighingCategoryPerCustomer.getBudgetUsage());
    stmt.setString(24,weighingCategoryPerCustomer.isReferenceWeighingSoil() ? "Y" : "N");

    //make database insert
    stmt.execute();
    return id;
  }

  /**
   * Translates criteria field names into column names qualified with the W alias used in
   * getCollection, so the where it helps build only fits queries that alias the table as W.
   * Matching is case-sensitive: for example BudgetUsage is capitalised while referenceWeighing is
   * not. Any other name, including the pseudo-fields getCollection strips out, raises
   * IllegalArgumentException.
   */
  @Override
  public String getDBColumnByProperty(String property)
  {
    if (property.equals("customer_id"))
    {
      return "W.CUSTOMER_ID";
    }
    else if (property.equals("weighingcategory_id"))
    {
      return "W.WEIGHINGCATEGORY_ID";
    }
    else if (property.equals("date_inactive"))
    {
      return "W.DATEINACTIVE";
    }
    else if (property.equals("date_active"))
    {
      return "W.DATEACTIVE";
    }
    else if (property.equals("weightsoil"))
    {
      return "W.WEIGHTSOILED";
    }
    else if (property.equals("weightclean"))
    {
      return "W.WEIGHTCLEAN";
    }
    else if (property.equals("invoicemethod"))
    {
      return "W.INVOICEMETHOD";
    }
    else if (property.equals("referenceWeighing"))
    {
      return "W.REFERENCEWEIGHING";
    }
    else if (property.equals("BudgetUsage"))
    {
      return "W.BUDGETUSAGE";
    }
    else if (property.equals("referenceWeighingSoil"))
    {
      return "W.REFERENCEWEIGHINGSOIL";
    }

    throw new IllegalArgumentException("Wrong property : " + property);
  }

  /**
   * Runs after the insert. It saves every price and discount held on the object for the new id,
   * then its special charges unless settlement is active. Turnover groups are not saved here; only
   * actionsAfterStorePO saves them.
   */
  @Override
  protected void actionsAfterCreatePO(WeighingCategoryPerCustomer obj) throws ServerArchipelException
  {
    WeighingCategoryPerCustomer wcpc = obj;

    IPricesPDHelper pdPrices = (IPricesPDHelper) Main.getBean(PricesPDHelper.class);
    pdPrices.saveAllCustomerPrices(5, obj, obj.getAllPrices());
    pdPrices.saveAllCustomerDiscounts(5, obj, obj.getAllDiscounts());
    // special charges are stored here only when settlement is not active
    if(!isSettlementActive())
    {
      genericStoreAll(wcpc.getID(), wcpc.getAllWCPCSpecialCharges());
    }
  }

  /**
   * Runs after an update. It saves the turnover groups, then, when settlement is not active,
   * deletes every special charge of the record and inserts again each entry of the object's list
   * that is not flagged 'D'. Entries flagged 'D' are therefore gone after this step. A null list
   * leaves the record with no special charges at all.
   */
  @Override
  protected void actionsAfterStorePO(WeighingCategoryPerCustomer obj) throws ServerArchipelException
  {
    WeighingCategoryPerCustomer wcpc = obj;
    genericStoreAll(obj.getID(), obj.getAllTurnoverGroups());
    
    if(!isSettlementActive())
    {
      this.pdWCPCSpecialCharge.removeAll(wcpc.getID(), false);
      if(wcpc.getAllWCPCSpecialCharges() != null)
      {
        Iterator it = wcpc.getAllWCPCSpecialCharges().iterator();
        while (it.hasNext()) 
        {
          WCPCSpecialCharge wcpcs = (WCPCSpecialCharge) it.next();
          // Every entry that is not flagged 'D', new or unchanged, is inserted again as a fresh
          // row.
          if(wcpcs.getDbFlag() != 'D')
          {
            genericCreate(wcpcs);
          }
        }
      }
    }
  }
  
  /** True when no other row (id excluded) that matches the extra field = value filters overlaps startDate..endDate. */
  @Override
  public boolean checkLifeSpan(long id, Date startDate, Date endDate, ArrayList additionalWhereFields, ArrayList additionalWhereValues) throws ServerArchipelException
  {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    // Another row overlaps when it has not ended before startDate (DATEINACTIVE is NULL or >=
    // startDate) and, if endDate is given, starts no later than endDate. A null endDate treats the
    // new period as open-ended. Example with startDate day 10 and endDate day 20: a row running
    // from day 15 to day 30 counts as an overlap, while a row ending on day 5 does not.
    StringBuilder sql = new StringBuilder("select count(*) from WEIGHINGCATEGPERCUSTOMER where WEIGHINGCATEGPERCUSTOMER_ID != ?"
        + " and (DATEINACTIVE is null or DATEINACTIVE >= ?)");
    if (endDate != null)
      sql.append(" and DATEACTIVE <= ?");
    // Field names are written into the SQL text as given, and only their values are bound. Values
    // are taken by the same index, so additionalWhereValues must be at least as long as
    // additionalWhereFields.
    for (int i = 0; additionalWhereFields != null && i < additionalWhereFields.size(); i++)
      sql.append(" and ").append(additionalWhereFields.get(i)).append(" = ?");
    try
    {
      stmt = con.prepareStatement(sql.toString());
      int n = 1;
      stmt.setLong(n++, id);
      stmt.setDate(n++, startDate);
      if (endDate != null)
        stmt.setDate(n++, endDate);
      for (int i = 0; additionalWhereFields != null && i < additionalWhereFields.size(); i++)
        stmt.setObject(n++, additionalWhereValues.get(i));
      rs = stmt.executeQuery();
      // True only for a zero count. An SQL error is reported and returns false, so a failure is
      // treated like an overlap.
      return rs.next() && rs.getLong(1) == 0;
    }
    catch (SQLException e)
    {
      ExceptionHandlerServer.handle(e);
      return false;
    }
    finally
    {
      DbUtils.close(rs, stmt);
    }
  }

  /**
   * Finds the customer's record for this category that is active on date, with both bounds
   * inclusive, and loads it through the inherited single-argument loadInfo. If several rows match,
   * the first one the database returns is used, since no order is imposed. Returns null when
   * nothing matches. On error the handler is called and whatever was built so far is returned.
   */
  @Override
  public WeighingCategoryPerCustomer getWeighingCategoryPerCustomer(long customerID, long weighingCategoryID, Date date) throws ServerArchipelException
  {
    WeighingCategoryPerCustomer wcatpc = null;
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlStatement;

    try
    {
     sqlStatement = "select WEIGHINGCATEGPERCUSTOMER_ID"
              + " from WEIGHINGCATEGPERCUSTOMER"
              + " where CUSTOMER_ID = ?"
              + " and WEIGHINGCATEGORY_ID = ?"
              + " AND DATEACTIVE <= ?"
              + " and DATEINACTIVE >= ? ";
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1,customerID);
      stmt.setLong(2,weighingCategoryID);
      stmt.setDate(3, date);
      stmt.setDate(4, date);

      rs = stmt.executeQuery();
      if (rs.next())
      {
        // object found - load it
        wcatpc = new WeighingCategoryPerCustomer(rs.getLong(1));
      }
      if(wcatpc != null) loadInfo(wcatpc);
      return wcatpc;
    }
    catch(Exception e)
    {
      ExceptionHandlerServer.handle(e);
      return wcatpc;
    }
    finally
    {
      DbUtils.close(rs, stmt);
    }
  }
  
  /**
   * Ends all of a customer's records as of inactiveDate in two updates, advancing the progress bar
   * once after each. First, records started on or before inactiveDate and still open after it get
   * inactiveDate as their end. Second, records starting after inactiveDate get an end equal to
   * their start, which shrinks them to one day. Example with inactiveDate day 10: a record running
   * from day 1 to day 31 now ends on day 10, and one starting on day 15 runs from day 15 to day
   * 15. SQL errors reach the caller, and proxyPL must not be null.
   */
  @Override
  public void setWeighingCategoryPerCustomerInactive(ProxyCallbackProgressListener proxyPL, Customer customer, Date inactiveDate) throws SQLException
  {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    String sqlStatement;
    Timestamp timeStamp = new Timestamp(System.currentTimeMillis());
    long sysUserID = getSession().getSysUserProfile().getID();

    try
    {
      // The open-end test also catches NULL end dates, unlike the read queries, which need a
      // non-null DATEINACTIVE.
      sqlStatement = "UPDATE WEIGHINGCATEGPERCUSTOMER "
              + " SET DATEINACTIVE = ? , SYSTEMUSER_ID = ?, TIMESTAMP = ? "
              + " WHERE CUSTOMER_ID = ?"
              + " AND DATEACTIVE <= ? "
              + " AND (DATEINACTIVE IS NULL OR DATEINACTIVE > ?) ";
      stmt = con.prepareStatement(sqlStatement);

      int i = 1;
      stmt.setDate(i++, inactiveDate);
      stmt.setLong(i++, sysUserID);
      stmt.setTimestamp(i++, timeStamp);
      stmt.setLong(i++, customer.getID());
      stmt.setDate(i++, inactiveDate);
      stmt.setDate(i++, inactiveDate);
      stmt.execute();
      proxyPL.incrementBar();

      sqlStatement = "UPDATE WEIGHINGCATEGPERCUSTOMER "
              + " SET DATEINACTIVE = DATEACTIVE , SYSTEMUSER_ID = ?, TIMESTAMP = ? "
              + " WHERE CUSTOMER_ID = ?"
              + " AND DATEACTIVE > ? ";
      // The first statement is closed before the variable is reused, so only the second one is
      // left for the finally block.
      DbUtils.close(stmt);
      stmt = con.prepareStatement(sqlStatement);

      i = 1;
      stmt.setLong(i++, sysUserID);
      stmt.setTimestamp(i++, timeStamp);
      stmt.setLong(i++, customer.getID());
      stmt.setDate(i++, inactiveDate);
      stmt.execute();
      proxyPL.incrementBar();
    }

    finally
    {
      DbUtils.close(stmt);
    }
  }
  
  /**
   * Delegates with both flags off.
   */
  @Override
  public ArrayList<WeighingCategoryPerCustomer> getCollectionByBU(long customer_id, long processBU_id, long invoiceBU_id) throws ServerArchipelException
  {
    return getCollectionByBU(customer_id, processBU_id, invoiceBU_id, false, false);
  }
  
  /**
   * Delegates with no internal processing unit (-1) and internal-unit matching switched off.
   */
  @Override
  public ArrayList<WeighingCategoryPerCustomer> getCollectionByBU(long customer_id, long processBU_id, long invoiceBU_id, boolean callFromTSWeighingTicket, boolean checkInvoiceBU) throws ServerArchipelException
  {
    return getCollectionByBU(customer_id, processBU_id, invoiceBU_id, -1, callFromTSWeighingTicket, false, checkInvoiceBU);
  }

  /**
   * Returns the customer's records whose category activity is among the customer's activities that
   * match processBU_id. checkInvoiceBU and checkInternalBU widen that match to the invoice or
   * internal processing unit columns, still compared with processBU_id. A positive
   * internalProcessingBU_ID or invoiceBU_id adds an equality filter on that column, and
   * callFromTSWeighingTicket limits results to categories with weighing use 0. No date filter is
   * applied. distinct removes duplicates caused by the join. Each row is completed by loadDetails.
   * Errors are handled, and the list built so far is returned.
   */
  @Override
  public ArrayList<WeighingCategoryPerCustomer> getCollectionByBU(long customer_id, long processBU_id,
                                                                  long invoiceBU_id, long internalProcessingBU_ID,
                                                                  boolean callFromTSWeighingTicket,
                                                                  boolean checkInternalBU, boolean checkInvoiceBU) throws ServerArchipelException {

    ArrayList<WeighingCategoryPerCustomer> dataArray = new ArrayList<>();
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    // The optional fragments must keep the parentheses balanced: the group opened before
    // processbusinessunit_id is closed by whichever checkInternalBU branch is chosen.
    String sqlStatement = "select distinct wpc.WEIGHINGCATEGPERCUSTOMER_ID,wpc.CUSTOMER_ID,wpc.WEIGHINGCATEGORY_ID, " +
            "wpc.DATEACTIVE,wpc.DATEINACTIVE,wpc.WEIGHTSOILED,wpc.WEIGHTCLEAN,wpc.INVOICEMETHOD, " +
            "wpc.SOILPERCENTAGE,wpc.SYSTEMUSER_ID,wpc.TIMESTAMP, wpc.INVOICEGROUPINGCODE, wpc.eannumber, " +
            "wpc.remark, wc.activity_id from   weighingcategpercustomer wpc, weighingcategory wc , "+
            " customeractivities b " +
            "where wpc.weighingcategory_id = wc.weighingcategory_id " +
            "  and wc.activity_id = b.activity_id "+
            " and wpc.customer_id= ? " +
            " and wpc.customer_id = b.customer_id "+
            (internalProcessingBU_ID > 0 ?
            " and b.internalprocessingbu_id  = ? " : " ")  +
            " and ( b.processbusinessunit_id  = ? " +
            (checkInvoiceBU ? " or b.invoicebusinessunit_id  = ? " : "") +
            (checkInternalBU ? " or b.internalprocessingbu_id = ? ) " : " ) ") +
            (invoiceBU_id > 0 ? " and b.invoicebusinessunit_id  = ? " : "") +
            (callFromTSWeighingTicket ? " and wc.weighinguse = ? " : "");


    try {

      stmt = con.prepareStatement(sqlStatement);
      int i = 1;
      // Parameters follow the order of the optional fragments, and processBU_id fills the process,
      // invoice and internal placeholders of the or-group. For example, with only checkInvoiceBU
      // set, position 1 is the customer and positions 2 and 3 are both processBU_id.
      stmt.setLong(i++, customer_id);
      if (internalProcessingBU_ID > 0) {
        stmt.setLong(i++, internalProcessingBU_ID);
      }
      stmt.setLong(i++, processBU_id);

      if (checkInvoiceBU)
        stmt.setLong(i++, processBU_id);

      if (checkInternalBU)
        stmt.setLong(i++, processBU_id);

      if (invoiceBU_id > 0)
        stmt.setLong(i++, invoiceBU_id);

      // The weighing-use filter is bound as the byte 0.
      if (callFromTSWeighingTicket)
        stmt.setByte(i++, (byte) 0);

      rs = stmt.executeQuery();

      while (rs.next()) {
        WeighingCategoryPerCustomer wCategCust = new WeighingCategoryPerCustomer();
        wCategCust.setID(rs.getLong(1));
        Customer cust = new Customer();
        cust.setID(rs.getLong(2));
        wCategCust.setCustomer(cust);
        WeighingCategory wCateg = new WeighingCategory();
        wCateg.setID(rs.getLong(3));
        wCategCust.setWeighingCategory(wCateg);
        wCategCust.setDateActive(rs.getDate(4));
        wCategCust.setDateInactive(rs.getDate(5));
        wCategCust.setWeightSoiled((rs.getString(6)).equals("Y"));
        wCategCust.setWeightClean((rs.getString(7)).equals("Y"));
        wCategCust.setInvoiceMethod(rs.getInt(8));
        wCategCust.setSoilPercentage(rs.getDouble(9));
        wCategCust.setSystemUserID(rs.getLong(10));
        wCategCust.setTimestamp(rs.getTimestamp(11));
        wCategCust.setInvoiceGroupingCode(rs.getString(12));
        wCategCust.setEANNumber(rs.getLong(13));
        if (rs.wasNull()) {
          wCategCust.setEANNumber(-999L);
        }
        wCategCust.setRemark(rs.getString(14));

        // The activity id from the join is set on the category, so the activity-details load in
        // loadDetails has an activity to work with.
        wCateg.setActivity(new Activity(rs.getLong(15)));

        // loadDetails runs extra queries for each row and does not load tax data.
        loadDetails(wCategCust);

        dataArray.add(wCategCust);
      }

    } catch (Exception e) {
        ExceptionHandlerServer.handle(e, getSession().getSysUserProfile().getName(), getSession());
    } finally {
      try {
          DbUtils.close(rs, stmt);
      }
      catch (Exception e) {
          ExceptionHandlerServer.handle(e, getSession().getSysUserProfile().getName(), getSession());
      }
    }
    return dataArray;
  }


  /**
   * Delegates to the four-argument variant with both flags off.
   */
  @Override
  public ArrayList getCollectionByBU(long customer_id, long processBU_id) throws ServerArchipelException
  {
    return getCollectionByBU(customer_id, processBU_id, false, false);
  }

  /**
   * A variant of the business-unit query: the process unit must match, or with checkInvoiceBU the
   * invoice unit may match processBU_id instead. There is no internal-unit or separate invoice
   * filter, but the tax group is read. As above, there is no date filter, callFromTSWeighingTicket
   * limits results to weighing use 0, and each row goes through loadDetails. Errors are handled
   * and the partial list is returned.
   */
  @Override
  public ArrayList getCollectionByBU(long customer_id, long processBU_id, boolean callFromTSWeighingTicket, boolean checkInvoiceBU) throws ServerArchipelException 
  { 
    ArrayList dataArray = new ArrayList();
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    // The closing parenthesis of the business-unit group comes from whichever side of the
    // checkInvoiceBU choice is used.
    String sqlStatement = "select distinct wpc.WEIGHINGCATEGPERCUSTOMER_ID,wpc.CUSTOMER_ID,wpc.WEIGHINGCATEGORY_ID," +
    " wpc.DATEACTIVE,wpc.DATEINACTIVE,wpc.WEIGHTSOILED,wpc.WEIGHTCLEAN,wpc.INVOICEMETHOD," +
    " wpc.SOILPERCENTAGE,wpc.SYSTEMUSER_ID,wpc.TIMESTAMP, wpc.INVOICEGROUPINGCODE, wpc.eannumber," +
    " wpc.taxgroup_id, wpc.remark from   weighingcategpercustomer wpc, weighingcategory wc ," +
    "  customeractivities  b " +
    "where wpc.weighingcategory_id = wc.weighingcategory_id " +
    "  and wc.activity_id = b.activity_id " + " and wpc.customer_id= ? " + " and b.customer_id = wpc.customer_id "  +
    " and " +
    "(b.processbusinessunit_id = ? " + (checkInvoiceBU ? " or b.invoicebusinessunit_id = ?) " : ") ") + (callFromTSWeighingTicket ? " and wc.weighinguse = ? ": "");

    try
    {
        
      stmt = con.prepareStatement(sqlStatement);
      int idx = 1;
      stmt.setLong(idx++, customer_id);
      // With checkInvoiceBU set, processBU_id is bound a second time, for the invoice-unit
      // comparison.
      stmt.setLong(idx++, processBU_id);
      if (checkInvoiceBU)
            stmt.setLong(idx++, processBU_id);
            
      if (callFromTSWeighingTicket)
        stmt.setByte(idx++, (byte) 0);

      rs = stmt.executeQuery();

      while (rs.next())
      {
        WeighingCategoryPerCustomer wCategCust = new WeighingCategoryPerCustomer();
        wCategCust.setID(rs.getLong(1));
        Customer cust = new Customer();
        cust.setID(rs.getLong(2));
        wCategCust.setCustomer(cust);
        WeighingCategory wCateg = new WeighingCategory();
        wCateg.setID(rs.getLong(3));
        wCategCust.setWeighingCategory(wCateg);
        wCategCust.setDateActive(rs.getDate(4));
        wCategCust.setDateInactive(rs.getDate(5));
        wCategCust.setWeightSoiled((rs.getString(6)).equals("Y"));
        wCategCust.setWeightClean((rs.getString(7)).equals("Y"));
        wCategCust.setInvoiceMethod(rs.getInt(8));
        wCategCust.setSoilPercentage(rs.getDouble(9));
        wCategCust.setSystemUserID(rs.getLong(10));
        wCategCust.setTimestamp(rs.getTimestamp(11));
        wCategCust.setInvoiceGroupingCode(rs.getString(12));
        wCategCust.setEANNumber(rs.getLong(13));
        if (rs.wasNull())
        {
          wCategCust.setEANNumber(-999L);
        }

        // Column 14 is the tax group. NULL leaves it null, and otherwise an id-only TaxGroup is
        // set.
        long id = rs.getLong(14);
        if (rs.wasNull())
            wCategCust.setTaxGroup(null);
        else
            wCategCust.setTaxGroup(new TaxGroup(id));
            
        wCategCust.setRemark(rs.getString(15));
        
        loadDetails(wCategCust);

        dataArray.add(wCategCust);
      }

    }
    catch (Exception e)
    {
      ExceptionHandlerServer.handle(e, getSession().getSysUserProfile().getName(), getSession());
    }
    finally
    {
        try
        {
            DbUtils.close(rs, stmt);
        }
        catch(Exception e)
        {
            ExceptionHandlerServer.handle(e,getSession().getSysUserProfile().getName(),getSession());
        }
    }
    return dataArray;
  }

  /**
   * Counts the customer's other records (wcpcID excluded) that have this EAN number, and returns
   * true only when there are none. Passing a record's own id keeps it from clashing with itself
   * when it is edited. A result with no row is turned into an ExhaustedResultSetException. That
   * error, like any other, is handled and gives false.
   */
  @Override
  public boolean isEANNumberUnique(long customerID, long wcpcID, long eanNumber) throws ServerArchipelException
  {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlStatement = null;

    try
    {
      sqlStatement =
          "select count(*) from WEIGHINGCATEGPERCUSTOMER where CUSTOMER_ID = ? and "
              + "WEIGHINGCATEGPERCUSTOMER_ID != ? and EANNUMBER = ?";
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, customerID);
      stmt.setLong(2, wcpcID);
      stmt.setLong(3, eanNumber);
      rs = stmt.executeQuery();

      if (rs.next())
      {
        return (rs.getInt(1) == 0);
      }
      else
      {
        throw new ExhaustedResultSetException(getResourceBundle().getString("No_data_found"));
      }
    }
    catch (Exception e)
    {
      ExceptionHandlerServer.handle(e);
      return false;
    }
    finally
    {
      DbUtils.close(rs, stmt);
    }
  }

  /**
   * Returns the first category flagged residentiallaundry 'Y' among the customer's records active
   * on deliveryDate, with both bounds inclusive, loaded through genericLoadInfo. Returns null when
   * nothing matches or on error. No order is imposed, so the database decides which category is
   * returned when several match.
   */
  @Override
  public WeighingCategory getResidentialWeighingCategory(long customerID, Date deliveryDate) throws ServerArchipelException
  {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlStatement = null;
    Date cDate = new Date(System.currentTimeMillis());

    try
    {
      sqlStatement = "select wc.weighingcategory_id from weighingcategpercustomer wcpc, " +
                     "weighingcategory wc where wcpc.Customer_Id = ? and " +
                     "wcpc.weighingcategory_id = wc.weighingcategory_id and wc.residentiallaundry " +
                     "= 'Y' and wcpc.dateactive <= ? and wcpc.dateinactive >= ?";

      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, customerID);
      // A null deliveryDate falls back to today's date for both bounds.
      stmt.setDate(2, deliveryDate == null ? cDate : deliveryDate);
      stmt.setDate(3, deliveryDate == null ? cDate : deliveryDate);

      rs = stmt.executeQuery();
      if (rs.next()){
        WeighingCategory wc = new WeighingCategory(rs.getLong(1));
        this.genericLoadInfo(wc);
        return wc;
      }else {
        return null;
      }
    }
    catch (Exception e)
    {
      ExceptionHandlerServer.handle(e);
      return null;
    }
    finally
    {
      DbUtils.close(rs, stmt);
    }
  }
  /*
   * Selects the weighing categories currently active for the customer, with their description in the given language.
   */
  public ArrayList getAllWeighingCategoriesForASCIIOrderForm(long customer_id, long languageID) throws ServerArchipelException {

    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    // The list is created only when the first row arrives, so no matching rows gives null rather
    // than an empty list. An error also returns the list as far as it was built.
    ArrayList list = null;
    String sqlStatement = null;
    
    try {
      Date cDate = new Date(System.currentTimeMillis());
      // The description comes from a scalar subquery for the requested language, and it is NULL
      // when that language has no description. Results are ordered by category code.
      sqlStatement = "select wc.weighingcategory_id, wc.code, " +
                     "        (select wcd.description from weighingcategory_desc wcd " +
                     "                where wcd.weighingcategory_id = wc.weighingcategory_id " +
                     "                    and wcd.language_id = ?) wc_desc, wcc.remark " +
                     "from weighingcategpercustomer wcc, weighingcategory wc " +
                     "where wcc.customer_id = ? " +
                     "      and wcc.weighingcategory_id = wc.weighingcategory_id " +
                     "      and wcc.dateactive <= ? and wcc.dateinactive >= ? " +
                     "order by wc.code ";

      
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, languageID);
      stmt.setLong(2, customer_id);
      stmt.setDate(3, cDate);
      stmt.setDate(4, cDate);

      WeighingCategory wc = null;
      int index = 1;
      rs = stmt.executeQuery();
      while (rs.next()) {
        if (list == null)
          list = new ArrayList();

        index = 1;
        wc = new WeighingCategory(rs.getLong(index++));
        wc.setCode(rs.getString(index++));
        // The description is attached in the requested language, taken from the third column.
        wc.addDescription(new DescriptionObject('X', new Language(languageID), rs.getString(index++)));
        // The fourth column is the record's remark, stored on the category in its legacy code
        // field.
        wc.setLegacyWeighingCategoryCode(rs.getString(index++));

        list.add(wc);
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
      return list;
    } finally {
      DbUtils.close(rs, stmt);
    }
    return list;
  }
  
  /**
   * True when the customer has a record active today that is linked, through its category's
   * activity, to a customer activity for processingBuID, and, when internalBuID is positive, for
   * that internal processing unit as well. The end test here is strict (DATEINACTIVE after today),
   * while most other date queries in this class include the end day. Errors are handled and give
   * false.
   */
  public boolean isAnyWeighingCategoryDefinedForCustomer (long customerId,
              long processingBuID, long internalBuID) throws ServerArchipelException {
    
      Connection con = Transaction.getConnection();
      PreparedStatement stmt = null;
      ResultSet rs = null;
      String sqlStatement = null;
      boolean ret=false;

      try
      {
        Date cDate = new Date(System.currentTimeMillis());
        sqlStatement = " SELECT (1)  from WEIGHINGCATEGPERCUSTOMER wpc, WEIGHINGCATEGORY wc, CUSTOMERACTIVITIES ca " +
                       " where wpc.WEIGHINGCATEGORY_ID = wc.WEIGHINGCATEGORY_ID " +
                       " and wc.ACTIVITY_ID = ca.ACTIVITY_ID " +
                       " and wpc.CUSTOMER_ID = ca.CUSTOMER_ID " +
                       " and wpc.CUSTOMER_ID = ? " +
                       "     AND wpc.dateactive <= ? \n" +
                       "      AND wpc.dateinactive > ? " +
                       "and ( ca.processbusinessunit_id  = ? " +
                    (internalBuID > 0 ? " and ca.internalprocessingbu_id = ? ) " : " ) ");

        stmt = con.prepareStatement(sqlStatement);
        stmt.setLong (1, customerId);
        stmt.setDate(2, cDate);
        stmt.setDate(3, cDate);
        stmt.setLong(4, processingBuID);
        // Parameter 5 exists only when the internal-unit condition was added to the SQL above.
        if (internalBuID > 0)
          stmt.setLong(5,internalBuID);
        rs = stmt.executeQuery();
        if (rs.next()){
            ret=true;
        }
      }
      catch (Exception e)
      {
        ExceptionHandlerServer.handle(e);
        return ret;
      }
      finally
      {
        DbUtils.close(rs, stmt);
      }
      return ret;    
    }  

  
  /**
   * Returns all the weighing categories marked as soil for a given customer.
   * @param customerNumber the customer for which you need to find the weighing categories marked as soil.
   */
  public ArrayList getWeighingCategorySoil(long customerNumber) throws ServerArchipelException {

    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlStatement = null;
    // As in the order-form query, no rows gives null rather than an empty list.
    ArrayList list = null;
    Date cDate = new Date(System.currentTimeMillis());
    
    try {

      // Finds the customer by customernumber, not by id, keeps records weighed soiled that are
      // active today, and sorts by category code (column 2). Descriptions are in the session's
      // current language.
      sqlStatement = "select wc.weighingcategory_id, wc.code, " +
                     "    (select wcd.description from weighingcategory_desc wcd " +
                     "       where wcd.weighingcategory_id = wc.weighingcategory_id " +
                     "       and wcd.language_id = ?) wc_desc from weighingcategpercustomer wcpc, " +
                     "weighingcategory wc, customer c where wcpc.Customer_Id = c.customer_id and " +
                     "c.customernumber = ? and wcpc.weighingcategory_id = wc.weighingcategory_id " +
                     "and wcpc.weightsoiled = 'Y' and wcpc.dateactive <= ? and wcpc.dateinactive >= ? " +
                     "order by 2 asc";

      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, getSession().getCurrentLanguage().getID());
      stmt.setLong(2, customerNumber);
      stmt.setDate(3, cDate);
      stmt.setDate(4, cDate);

      WeighingCategory wc = null;
      rs = stmt.executeQuery();
      while (rs.next()) {
        if (list == null)
          list = new ArrayList();
        wc = new WeighingCategory(rs.getLong(1));
        wc.setCode(rs.getString(2));
        wc.addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(3)));
        list.add(wc);
      }
    } catch (Exception e) {
      // On error the list is discarded, so null is returned even if some rows had been read.
      list = null;
      ExceptionHandlerServer.handle(e);
      return list;
    } finally {
      DbUtils.close(rs, stmt);
    }
    return list;
  }
  
    /**
     * Returns light objects holding only the id, category id, dates and invoice method for the
     * customer's clean-weighed records active right now. The date test uses the database function
     * sysdate, with an exclusive end. The list is empty when nothing matches or on error, and the
     * customer reference is not set on the results.
     */
    @Override
    public List<WeighingCategoryPerCustomer> getWeighingCategoryPerCustomerForWeightClean(long customerID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List<WeighingCategoryPerCustomer> list = new ArrayList<WeighingCategoryPerCustomer>();
        try{
            String sqlStatement = "select WCPC.WEIGHINGCATEGPERCUSTOMER_ID,\r\n" +
                       "       WCPC.WEIGHINGCATEGORY_ID,\r\n" +
                       "       WCPC.DATEACTIVE,\r\n" +
                       "       WCPC.DATEINACTIVE,\r\n" +
                       "       WCPC.INVOICEMETHOD from WEIGHINGCATEGPERCUSTOMER  WCPC where WCPC.CUSTOMER_ID = ? and WCPC.WEIGHTCLEAN = 'Y' and WCPC.DATEACTIVE <= sysdate and WCPC.DATEINACTIVE > sysdate ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            rs = stmt.executeQuery();
            while (rs.next()) 
            {
                WeighingCategoryPerCustomer wcpc = new WeighingCategoryPerCustomer(rs.getLong(1));
                wcpc.setWeighingCategory(new WeighingCategory(rs.getLong(2)));
                wcpc.setDateActive(rs.getDate(3));
                wcpc.setDateInactive(rs.getDate(4));
                wcpc.setInvoiceMethod(rs.getInt(5));
                list.add(wcpc);
            }
        }catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
            return list;
        } 
        finally 
        {
          DbUtils.close(rs, stmt);
        }
        return list;
    }

    /**
     * Returns the category id of the first record whose category activity belongs to one of the
     * customer's activities. There is no date filter and no ordering, so the database decides
     * which record comes first. Returns -1 when none is found or on an SQL error.
     */
    @Override
    public long getFirstWeighingCategoryForWeighingCategoryPerCustomer(long customerID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlStatement = null;

    try {
      sqlStatement = "select wc.WEIGHINGCATEGORY_ID from WEIGHINGCATEGPERCUSTOMER wpc, WEIGHINGCATEGORY wc, CUSTOMERACTIVITIES ca where wpc.WEIGHINGCATEGORY_ID = wc.WEIGHINGCATEGORY_ID and wc.ACTIVITY_ID = ca.ACTIVITY_ID and wpc.CUSTOMER_ID = ca.CUSTOMER_ID and wpc.CUSTOMER_ID = ?";
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, customerID);
      rs = stmt.executeQuery();

      if (rs.next()) {
        return rs.getLong(1);
      } else {
        return -1;
      }
    } catch (SQLException e) {
      ExceptionHandlerServer.handle(e);
      return -1;
    } finally {
      DbUtils.close(rs, stmt);
    }
    }
    
    /**
     * Lists the categories of the customer's soiled-weighed records active now (sysdate, exclusive
     * end) whose activity the customer has for the session's current business unit, with
     * descriptions in the session language. No distinct is applied, so each matching combination
     * of record and customer activity gives its own entry. The list is empty when nothing matches
     * or on error.
     */
    @Override
    public List<WeighingCategory> getWeighingCategorySoilForExchangeCart(long customerId) throws ServerArchipelException{
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = null;
        List<WeighingCategory> list = new ArrayList<WeighingCategory>();
        try 
        {
            sqlStatement = "select WC.WEIGHINGCATEGORY_ID,\r\n" +
                           "       WC.CODE,\r\n" +
                           "       (select WCD.DESCRIPTION\r\n" +
                           "          from WEIGHINGCATEGORY_DESC WCD\r\n" +
                           "         where WCD.WEIGHINGCATEGORY_ID = WC.WEIGHINGCATEGORY_ID\r\n" +
                           "           and WCD.LANGUAGE_ID = ?)\r\n" +
                           "  from WEIGHINGCATEGPERCUSTOMER WCPC,\r\n" +
                           "       WEIGHINGCATEGORY         WC,\r\n" +
                           "       CUSTOMERACTIVITIES       CA\r\n" +
                           " where WCPC.CUSTOMER_ID = ?\r\n" +
                           "   and WCPC.WEIGHTSOILED = 'Y'\r\n" +
                           "   and WCPC.DATEACTIVE <= sysdate\r\n" +
                           "   and WCPC.DATEINACTIVE > sysdate\r\n" +
                           "   and WC.WEIGHINGCATEGORY_ID = WCPC.WEIGHINGCATEGORY_ID\r\n" +
                           "   and CA.CUSTOMER_ID = WCPC.CUSTOMER_ID\r\n" +
                           "   and CA.ACTIVITY_ID = WC.ACTIVITY_ID\r\n" +
                           "   and CA.PROCESSBUSINESSUNIT_ID = ?\r\n";
            stmt = con.prepareStatement(sqlStatement);
            // Parameters in order: the session language, the customer, and the session's current
            // business unit.
            stmt.setLong(1, getSession().getCurrentLanguage().getID());
            stmt.setLong(2, customerId);
            stmt.setLong(3, getSession().getCurrentBusinessUnit().getID());
            rs = stmt.executeQuery();
            WeighingCategory wc = null;
            while (rs.next()) 
            {
                wc = new WeighingCategory(rs.getLong(1));
                wc.setCode(rs.getString(2));
                wc.setDescription(rs.getString(3));
                list.add(wc);
            }
        }catch (Exception e)
        {
            ExceptionHandlerServer.handle(e);
            return list;
        }
        finally 
        {
        DbUtils.close(rs, stmt);
        }
        return list;
    }
}
