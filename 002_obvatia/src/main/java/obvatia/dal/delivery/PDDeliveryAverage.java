/*
 * Reads and writes rows of the DELIVERYAVERAGE table as DeliveryAverage objects. The constructor
 * fills the inherited CREATE, STORE, REMOVE and LOAD fields from static SQL builders.
 * getCollection and loadInfo read the same nine-column row layout into setters, filling referenced
 * objects with their ids only, which loadDetails later completes. A wide join query returns the
 * averages for a delivery date's weekday and the session plant, limited by optional number and
 * code ranges, with its bind list built in step with the optional SQL fragments.
 * processFillDeliveryAverage records a log job part and then calls a stored procedure with its id.
 */
package obvatia.dal.delivery;

import obvatia.bl.DescriptionObject;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.AbsLogProcessJobPart;
import obvatia.bl.applicationaccess.LogProcessJob;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.delivery.DeliveryAverage;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/*
 * PDDeliveryAverage is the persistence delegate for the POJO class DeliveryAverage.
 */
 

@Repository
public final class PDDeliveryAverage extends PersistenceDelegate<DeliveryAverage> implements IPDDeliveryAverage {

	/**
	 * Its only use here is to supply the size definition id that the averages query accepts as an
	 * alternative to the exact size in PRODUCTLISTPERCUSTOMER.
	 */
	private IPDSizeDefinition pdSizeDefinition;


  	/**
  	 * The SQL strings are built once per instance; LOAD has a single placeholder for the id, which
  	 * loadInfo binds at position 1.
  	 */
  	public PDDeliveryAverage() {
        CREATE = getSQLInsert();    
        STORE = getSQLUpdate();
        REMOVE = getSQLDelete();
        LOAD = getSQLSelectOneRecord();
  	}

 	/**
 	 * Extra conditions from the selection criteria are appended with " AND " because the base
 	 * query ends in "where 0=0". If an exception occurs before the list is created and
 	 * ExceptionHandlerServer.handle returns, the method returns null instead of a list.
 	 */
 	public ArrayList<DeliveryAverage> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DeliveryAverage> al = null;
		try{
            String sqlStatement = getSQLSelectAll();
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) {
        		sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
        	}
        	
			stmt = con.prepareStatement(sqlStatement);

        	// Variables are bound only when a where clause was produced; doBindVariables must bind
        	// in the same order that getSQLWhere wrote its placeholders.
        	if (sqlWhere != null) {
				doBindVariables(stmt, sc);
        	}

			rs = stmt.executeQuery();
			// The fetch size is only a driver hint used as the initial capacity; the list grows as
			// rows are added, and a hint of 0 just starts it empty.
			al = new ArrayList<DeliveryAverage>(rs.getFetchSize());

			while (rs.next()) {
				
				// The id is read from column 1 directly; index is then advanced so the field reads
				// begin at column 2, following the column order of getSQLSelectAll.
				long id = rs.getLong(1);
				int index = 1;

                index++; // skip id.

                // Product list entry, day and plant are created with their ids only; loadDetails
                // fills in their remaining data.
                DeliveryAverage deliveryAverage = new DeliveryAverage(id);
                deliveryAverage.setProductListPerDistribPoint(new ProductListPerDistributionPoint(rs.getLong(index++)));
                deliveryAverage.setDay(new Day(rs.getLong(index++)));
                deliveryAverage.setPlant(new Plant(rs.getLong(index++)));
                deliveryAverage.setTotalDelivered(rs.getInt(index++));
                deliveryAverage.setDeliveries(rs.getInt(index++));
                deliveryAverage.setAverage(rs.getInt(index++));
                deliveryAverage.setSystemUserID(rs.getLong(index++));
                deliveryAverage.setTimestamp(rs.getTimestamp(index++));


				al.add(deliveryAverage);
			}	
					
		} catch (Exception e) {
			// Only the result set and statement are closed; the connection belongs to Transaction
			// and stays open.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}
	
	////////////////////////////////////////////////////////////////////////////

	@Override
	public void loadInfo(PreparedStatement stmt, DeliveryAverage deliveryAverage) throws Exception {

		int index = 1;
		ResultSet rs = null;

        try {
			// stmt is expected to be the prepared LOAD statement, whose single placeholder takes
			// the id.
			stmt.setLong(1, deliveryAverage.getID());
			
			rs = stmt.executeQuery();
			// A missing row becomes an SQLException carrying NO_DATA_FOUND as its vendor code, so
			// callers can tell "not found" apart from other failures.
			if(!rs.next()) 
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
				
			// Column 1 is the id, which the object already has, so reading starts at column 2.
			index = 2; // skip id.

            deliveryAverage.setProductListPerDistribPoint(new ProductListPerDistributionPoint(rs.getLong(index++)));
            deliveryAverage.setDay(new Day(rs.getLong(index++)));
            deliveryAverage.setPlant(new Plant(rs.getLong(index++)));
            deliveryAverage.setTotalDelivered(rs.getInt(index++));
            deliveryAverage.setDeliveries(rs.getInt(index++));
            deliveryAverage.setAverage(rs.getInt(index++));
            deliveryAverage.setSystemUserID(rs.getLong(index++));
            deliveryAverage.setTimestamp(rs.getTimestamp(index++));
		} finally {		
			// Only the result set is closed here; the statement was passed in and stays with the
			// caller.
			DbUtils.close(rs);
		}
	}

	////////////////////////////////////////////////////////////////////////////
    	
	@Override
	public void loadDetails(DeliveryAverage deliveryAverage) throws ServerArchipelException {
		// Each referenced object is loaded by the id set in loadInfo or getCollection; the three
		// calls do not depend on each other's order.
		genericLoadInfo(deliveryAverage.getProductListPerDistribPoint());
		genericLoadInfo(deliveryAverage.getDay());
		genericLoadInfo(deliveryAverage.getPlant());
	}
	
    ////////////////////////////////////////////////////////////////////////////
    
    private static String getSQLSelectAll() {

        // The always-true "0=0" lets getCollection append any condition with a leading AND.
        return " select DELIVERYAVERAGE_ID, PRODUCTLISTPERDISTRIBPOINT_ID, DAY_ID, PLANT_ID, TOTALDELIVERED, DELIVERIES, AVERAGE, SYSTEMUSER_ID, TIMESTAMP "
             + " from DELIVERYAVERAGE "
             + " where 0=0";
    }

    ////////////////////////////////////////////////////////////////////////////
    
    private static String getSQLSelectOneRecord() {

        return " select DELIVERYAVERAGE_ID, PRODUCTLISTPERDISTRIBPOINT_ID, DAY_ID, PLANT_ID, TOTALDELIVERED, DELIVERIES, AVERAGE, SYSTEMUSER_ID, TIMESTAMP "
             + " from DELIVERYAVERAGE "
             + " where DELIVERYAVERAGE_ID = ? ";
    }

    ////////////////////////////////////////////////////////////////////////////
    
    private static String getSQLInsert() {

        // getParams(9) supplies the value list for the nine listed columns, in the same order as
        // the column list.
        return " insert into DELIVERYAVERAGE "
             + " (DELIVERYAVERAGE_ID, PRODUCTLISTPERDISTRIBPOINT_ID, DAY_ID, PLANT_ID, TOTALDELIVERED, DELIVERIES, AVERAGE, SYSTEMUSER_ID, TIMESTAMP) "
             + " values ( " + getParams(9) + " )";
    }

    ////////////////////////////////////////////////////////////////////////////
    
    private static String getSQLUpdate() {

        // The id is the ninth parameter, bound after the eight columns being set.
        return " update DELIVERYAVERAGE "
             + " set PRODUCTLISTPERDISTRIBPOINT_ID = ?, DAY_ID = ?, PLANT_ID = ?, TOTALDELIVERED = ?, DELIVERIES = ?, AVERAGE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
             + " where DELIVERYAVERAGE_ID = ? ";
    }

    ////////////////////////////////////////////////////////////////////////////
    
    private static String getSQLDelete() {

        return " delete from DELIVERYAVERAGE"
             + " where DELIVERYAVERAGE_ID = ?";
    }
    
    ////////////////////////////////////////////////////////////////////////////
    
    public ArrayList<DeliveryAverage> getDeliveryAveragesForGenerateAverageDeliveryVariations(Date deliveryDate, 
    		                                                                                  long minCustomerNo,         long maxCustomerNo, 
    		                                                                                  long minDepartmentNo,       long maxDepartmentNo, 
    		                                                                                  long minDistributionPointNo, long maxDistributionPointNo, 
    		                                                                                  String minActivityCode,      String maxActivityCode, 
    		                                                                                  String minProductGroupCode,  String maxProductGroupCode, 
    		                                                                                  String minProductCode,       String maxProductCode,
    		                                                                                  ArrayList allowedTypesOfMerchandize) 
        throws ServerArchipelException  
    {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
    	ArrayList<DeliveryAverage> deliveryAverages = new ArrayList<DeliveryAverage>(); 

    	// The language id is placed into the description subselect as literal SQL text, not as a
    	// bind parameter, so it adds no placeholder to the bind order below.
    	long languageID = getSession().getCurrentLanguage().getID();

    	// The weekday of the delivery date is compared with DA.DAY_ID, so averages are chosen per
    	// weekday rather than per calendar date.
    	int dayID = ABSUtil.getABSDayOfWeek(deliveryDate);
    	
        String sqlStatement = null;
        try {
        	// The joins lead from the average through its product list entry to the distribution
        	// point, department and customer, and to the product with its group, activity, size
        	// and finishing method. Three exists checks require a customer product list row valid
        	// on the date, the group's activity for the customer in the current business unit, and
        	// a standard delivery line active on the date. Each optional range is added only when
        	// its minimum is set, and the maximum is then bound with it. For example,
        	// minDepartmentNo 0 with maxDepartmentNo 5 applies no department filter at all.
        	sqlStatement = 
        		          " select DA.DELIVERYAVERAGE_ID, DA.PRODUCTLISTPERDISTRIBPOINT_ID, DIP.DISTRIBUTIONPOINT_ID, DIP.DISTRIBUTIONPOINTNUMBER, D.DEPARTMENT_ID, "
        		        + "\tD.DEPARTMENTNUMBER, C.CUSTOMER_ID, C.CUSTOMERNUMBER, C.NAME, P.PRODUCT_ID, P.CODE, " + PersistenceDelegate.getCFsDescriptionSubSelect("P.PRODUCT_ID", "PRODUCT", String.valueOf(languageID))
        		        + ", "
        		        + "\tSD.SIZEDEFINITION_ID, SD.CODE, FM.FINISHINGMETHOD_ID, FM.CODE, DA.AVERAGE "
        		        + "  from DELIVERYAVERAGE            DA, "
        		        + "       PRODUCTLISTPERDISTRIBPOINT PLPD, "
        		        + "       DISTRIBUTIONPOINT          DIP, "
        		        + "       DEPARTMENT                 D, "
        		        + "       CUSTOMER                   C, "
        		        + "       PRODUCT                    P, "
        		        + "       PRODUCTGROUP               PG, "
        		        + "       SIZEDEFINITION             SD, "
        		        + "       FINISHINGMETHOD            FM, "
        		        + "       ACTIVITY                   A "
        		        + " where DA.PRODUCTLISTPERDISTRIBPOINT_ID = PLPD.PRODUCTLISTPERDISTRIBPOINT_ID "
        		        + "   and PLPD.DISTRIBUTIONPOINT_ID = DIP.DISTRIBUTIONPOINT_ID "
        		        + "   and DIP.DEPARTMENT_ID = D.DEPARTMENT_ID "
        		        + "   and D.CUSTOMER_ID = C.CUSTOMER_ID "
        		        + "   and PLPD.PRODUCT_ID = P.PRODUCT_ID "
        		        + "   and PLPD.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID "
        		        + "   and PLPD.FINISHINGMETHOD_ID = FM.FINISHINGMETHOD_ID "
        		        + "   and P.PRODUCTGROUP_ID = PG.PRODUCTGROUP_ID "
        		        + "   and PG.ACTIVITY_ID = A.ACTIVITY_ID "
        		        + "   and DA.PLANT_ID = ? "
        		
        		        + "		and DA.DAY_ID = ? "
        		        + "   and exists (select 1 " // Testen ob records in der PRODUCTLISTPERCUSTOMER liegen.
        		        + "           from PRODUCTLISTPERCUSTOMER PLPC "
        		        + "          where PLPC.CUSTOMER_ID = C.CUSTOMER_ID "
        		        + "            and PLPC.PRODUCT_ID = P.PRODUCT_ID "
        		        + "            and (PLPC.SIZEDEFINITION_ID = SD.SIZEDEFINITION_ID or " 
        		        + "                PLPC.SIZEDEFINITION_ID = ?) "
        		        + "            and PLPC.FINISHINGMETHOD_ID = FM.FINISHINGMETHOD_ID "
        		        + "            and PLPC.DATEACTIVE <= ? "
        		        + "            and PLPC.DATEINACTIVE > ?) "
        		
        		        + "   and exists (select 1 " // Prüfen ob der Kunde die Aktivität der Produktgruppe in der Business Unit hat
        		        + "           from CUSTOMERACTIVITIES CA "
        		        + "          where CA.CUSTOMER_ID = C.CUSTOMER_ID "
        		        + "            and CA.ACTIVITY_ID = PG.ACTIVITY_ID "
        		        + "            and CA.PROCESSBUSINESSUNIT_ID = ?) "
        		        + "   and exists (select 1 " // Testen, ob in der StandardDeliveryLine mindestens ein aktiver Record liegt.
        		        + "           from STANDARDDELIVERYLINE SDL "  
				        + "          where SDL.PRODUCTLISTPERDISTRIBPOINT_ID = DA.PRODUCTLISTPERDISTRIBPOINT_ID " 
        		        + "            and SDL.DATEACTIVE <= ? "
        		        + "            and SDL.DATEINACTIVE > ?) "
        		        + "   and C.CUSTOMERNUMBER >= ? and C.CUSTOMERNUMBER <= ? "

        		         + (minDepartmentNo > 0 ? "   and D.DEPARTMENTNUMBER >= ? and D.DEPARTMENTNUMBER <= ? " : "")

        		         + (minDistributionPointNo > 0 ? "   and DIP.DISTRIBUTIONPOINTNUMBER >= ? and DIP.DISTRIBUTIONPOINTNUMBER <= ? " : "")

        		         + (minActivityCode != null ? "   and A.CODE >= ? and A.CODE <= ? " : "")
        		         + (minProductGroupCode != null ? "   and PG.CODE >= ? and PG.Code <= ? " : "")
        		         + (minProductCode != null ? "   and P.CODE >= ? and P.CODE <= ? " : "")
        		         
        		         + (allowedTypesOfMerchandize.size() > 0 ? 
        		        		 " 	and " + ABSUtil.prepareConditionsForSqlInSplitted("P.TYPEOFMERCHANDISE", allowedTypesOfMerchandize.size()) : "")

        		        				 + "		order by C.CUSTOMERNUMBER, D.DEPARTMENTNUMBER, DIP.DISTRIBUTIONPOINTNUMBER, P.CODE, SD.CODE, FM.CODE";
        		        		        
        	// The result is bound as the alternative PLPC.SIZEDEFINITION_ID, so a customer product
        	// list row with this size matches any size definition of the entry.
        	long sizeStarID = pdSizeDefinition.getSizeStarID();
        		        
            stmt = con.prepareStatement(sqlStatement);

            // The binds must follow the placeholder order of the SQL text: plant, day, size, the
            // date twice for PLPC, business unit, the date twice for SDL, and then the customer
            // range, which is always applied.
            int index = 1;

            stmt.setLong(index++, getSession().getCurrentBusinessUnit().getPlant().getID());
            stmt.setInt(index++, dayID);
            stmt.setLong(index++, sizeStarID);
            // Both active checks use DATEACTIVE <= date and DATEINACTIVE > date, so a row that
            // becomes inactive on the delivery date itself is excluded.
            stmt.setDate(index++, deliveryDate);
            stmt.setDate(index++, deliveryDate);
            stmt.setLong(index++, getSession().getCurrentBusinessUnit().getID());
            stmt.setDate(index++, deliveryDate);
            stmt.setDate(index++, deliveryDate);
            stmt.setLong(index++, minCustomerNo);
            stmt.setLong(index++, maxCustomerNo);
            
            // Each if mirrors the condition that added the matching SQL fragment. For example,
            // with department and product code ranges and two merchandise types, the indexes run
            // from 1 to 16 (ten fixed, two plus two, then two).
            if (minDepartmentNo > 0) {
            	stmt.setLong(index++, minDepartmentNo);
                stmt.setLong(index++, maxDepartmentNo);
            }          
            
            if (minDistributionPointNo > 0) {
            	stmt.setLong(index++, minDistributionPointNo);
                stmt.setLong(index++, maxDistributionPointNo);
            }          
            
            if (minActivityCode != null) {
                stmt.setString(index++, minActivityCode);
                stmt.setString(index++, maxActivityCode);
            }          
            
            if (minProductGroupCode != null) {
                stmt.setString(index++, minProductGroupCode);
                stmt.setString(index++, maxProductGroupCode);
            }          
            
            if (minProductCode != null) {
                stmt.setString(index++, minProductCode);
                stmt.setString(index++, maxProductCode);
            }          
            
            // One placeholder per list element is produced by prepareConditionsForSqlInSplitted.
            // Each element must be an Integer, or the cast throws and the failure goes to the
            // handler.
            for (int i = 0; i < allowedTypesOfMerchandize.size(); i++) {
            	stmt.setInt(index++, (Integer) allowedTypesOfMerchandize.get(i));
            }

        	
        	rs = stmt.executeQuery();

        	
        	while(rs.next()) {
        		
        		// The index restarts for reading; the 17 selected columns are read in select
        		// order, and the description subselect is the twelfth.
        		index = 1;
        		
        		DeliveryAverage da = new DeliveryAverage(rs.getLong(index++));
        		da.setProductListPerDistribPoint(new ProductListPerDistributionPoint(rs.getLong(index++)));
        		da.getProductListPerDistribPoint().setDistributionPoint(new DistributionPoint(rs.getLong(index++)));
        		da.getProductListPerDistribPoint().getDistributionPoint().setDistributionPointNumber(rs.getLong(index++));
        		da.getProductListPerDistribPoint().getDistributionPoint().setDepartment(new Department(rs.getLong(index++)));
        		da.getProductListPerDistribPoint().getDistributionPoint().getDepartment().setNumber(rs.getLong(index++));
        		da.getProductListPerDistribPoint().getDistributionPoint().getDepartment().setCustomer(new Customer(rs.getLong(index++)));
        		da.getProductListPerDistribPoint().getDistributionPoint().getDepartment().getCustomer().setNumber(rs.getLong(index++));
        		da.getProductListPerDistribPoint().getDistributionPoint().getDepartment().getCustomer().setName(rs.getString(index++));
        		da.getProductListPerDistribPoint().setProduct(new Product(rs.getLong(index++)));
        		da.getProductListPerDistribPoint().getProduct().setCode(rs.getString(index++));
        		
        		// The single description column becomes the product's only description, tagged
        		// with the session's current language.
        		DescriptionObject dob = new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(index++));
        		ArrayList descr = new ArrayList();
        		descr.add(dob);
        		da.getProductListPerDistribPoint().getProduct().setAllDescriptions(descr);
        		
        		da.getProductListPerDistribPoint().setSizeDefinition(new SizeDefinition(rs.getLong(index++)));
        		da.getProductListPerDistribPoint().getSizeDefinition().setCode(rs.getString(index++));
        		da.getProductListPerDistribPoint().setFinishingMethod(new FinishingMethod(rs.getLong(index++)));
        		da.getProductListPerDistribPoint().getFinishingMethod().setCode(rs.getString(index++));
        		// Only the average is set; day, plant, totals and user fields stay unset on these
        		// objects.
        		da.setAverage(rs.getInt(index++));

        		deliveryAverages.add(da);
        	}
        } catch (Exception e) {
        	// deliveryAverages is created before the try, so the method never returns null; if
        	// handle returns after a failure, the list holds the rows read up to that point.
        	ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        
        return deliveryAverages;
    }
	
	////////////////////////////////////////////////////////////////////
    
	@Override
	public void processFillDeliveryAverage(PlantProcess plantprocess) throws SQLException, ServerArchipelException {

		// The connection comes from Transaction and is not closed here.
		Connection conn = Transaction.getConnection();

		CallableStatement stmt = null;
				
		try {        
			
			//Write ABS logproces job part
			AbsLogProcessJobPart absLogProcessJobPart = new AbsLogProcessJobPart();
			// The part is linked by id to the plant process's log job and named after the process
			// description. It is created first so that its generated id can be passed to the
			// procedure.
			absLogProcessJobPart.setAbsLogProcessJob(new AbsLogProcessJob(plantprocess.getAbsLogProcessJob().getID()));
			absLogProcessJobPart.setProcessName(plantprocess.getProcess().getDescription());
			absLogProcessJobPart = Main.getBean(LogProcessJob.class).createAbsLogProcessJobPart(absLogProcessJobPart);
         
	        // The procedure takes three inputs and returns no result set, so execute is used and
	        // nothing is read back.
	        stmt = conn.prepareCall("{call processfilldeliveryaverage(?, ?, ?)}");
	                          
	        int idx = 1;         
            
	        // The bind order must match the procedure's parameters: log job part id, plant id,
	        // then system user id.
	        stmt.setLong(idx ++, absLogProcessJobPart.getID());
   			stmt.setLong(idx ++, plantprocess.getPlant().getID());
   			stmt.setLong(idx ++, plantprocess.getSystemUserID());
   			
   			stmt.execute();

		} finally { 
			//no rs. => close stmt
			try {
				// Failures while closing are only logged, so they cannot replace an exception from
				// the procedure. There is no catch above, so that exception propagates to the
				// caller.
				DbUtils.close(stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "");
			}

		}
	}
    	
    ////////////////////////////////////////////////////////////////////
    
    	@Override
    	@Deprecated
    	public long create(PreparedStatement stmt, DeliveryAverage po, long sysUserID) throws Exception { return -1; }

		
	/**
	 * Like create above, which returns -1 without touching the database, store ignores its
	 * arguments and writes nothing.
	 */
	@Override
	@Deprecated
	public void store(PreparedStatement stmt, DeliveryAverage obj, long sysUserID) throws Exception {}
    
}
