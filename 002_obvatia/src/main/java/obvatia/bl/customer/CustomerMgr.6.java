package obvatia.bl.customer;

import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.ContextAbsLogProcessJobCreation;
import obvatia.bl.applicationaccess.LogProcessJob;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.erp.ErpUtils;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.pwb.DepartmentRoom;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDCustomerInvoiceAppendix;
import obvatia.dal.customer.IPDCluster;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerDeliveryScheme;
import obvatia.dal.customer.IPDCustomerTransportArticle;
import obvatia.dal.customer.IPDDefResidualValueScheme;
import obvatia.dal.customer.IPDDeliveryPoint;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDNonBusinessDay;
import obvatia.dal.delivery.IPDRouteStop;
import obvatia.dal.pwb.IPDDepartmentRoom;
import obvatia.dto.util.DTORemoteDataContainerInfo;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ITableRowHelper;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.RemoteDataContainer;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class CustomerMgr extends GenericManager implements ICustomerMgr 
{
	
private transient IPDCustomer pdCustomer;
   private transient IPDDeliveryPoint pdDeliveryPoint;
   private transient IPDDepartment pdDepartment;
   private transient IPDNonBusinessDay pdNonBusinessDay;
   private transient IPDDefResidualValueScheme pdDefResidualValueScheme;
   private transient IPDCustomerDeliveryScheme pdCustomerDeliveryScheme;
   private transient IPDCluster pdCluster;
   private transient IPDCustomerInvoiceAppendix pdCustomerInvoiceAppendix;
   private transient IPDDepartmentRoom pdDepartmentRoom;
   private transient IPDRouteStop pdRouteStop;
   private transient IPDCustomerTransportArticle pdCustomerTransportArticle;
	
	/*<function addDepartment>
	<param>Department dep</param>
	<return>long</return>
	<comment>adds a new department with distribution points</comment>
	<link>IPDDepartment.create, addDistributionPoint, IPDDepartmentRoom.storeAll</link>	
</function>*/
	@AbsTransactional(doCommit = true)
	public long addDepartment(Department dep) throws ServerArchipelException
	{
		long id = -1;
		// The distribution points are taken off the department before it is created, so the
		// department row is stored on its own and each point is then added separately with the
		// defaults computed below.
		ArrayList dpoints = dep.getDistributionPoints();
		dep.setDistributionPoints(null);		
		
		// The department is created first because the distribution points and rooms below need its
		// ID.
		id = pdDepartment.create(dep);
		
		//***** create all distribution points *****************************		
		pdCustomer.loadInfo(dep.getCustomer());
		//get linkage for distribution points
		PlantDepartment pd = new PlantDepartment(
			helperService.getDefaultPlantDepartmentID(
				getSession().getCurrentBusinessUnit().getPlant(), getSession().getLocale()));
		//get linkage to linens for distribution points
		TransportArticle ta = new TransportArticle(
			helperService.getDefaultForTable("TRANSPORTARTICLE", getSession().getLocale()));
		// Looks up the customer's own transport article for the default article of the
		// TRANSPORTARTICLE table, which every new distribution point is linked to.
		TransportArticle defaultTransportArticle = pdCustomerTransportArticle.getDefaultCustomerTransportArticle(dep.getCustomer().getID(), ta.getID());
		// get linkage for houses and locations
		ArrayList al = pdDeliveryPoint.loadAll(dep.getCustomer().getID());
		// Every distribution point needs a delivery point, so a customer without delivery points
		// cannot get a department; the message names the customer number.
		if (al==null || al.size()==0) throw new ServerArchipelException(getResourceBundle().getString("msgThere_are_no_delivery")+" "+dep.getCustomer().getNumber(),"");
		boolean hasErpIntegration = AppServer.getInstance().hasModule("ERPINTEGRATION");
		// A department that came over from the ERP transfer (transfer id above zero) gets no
		// automatic default distribution point when ERP integration is on; without that module
		// every department may get one.
		boolean allowAddDefaultDepartmentForNewCustomer = (!hasErpIntegration || (hasErpIntegration && dep.getTransferId() <= 0)); 
		// The reduce factor is mapped to a divisor: 4 or 6 gives 2, any other positive value gives
		// 1, and zero or below is passed on unchanged.
		int linenReduction = dep.getCustomer().getLinenReduceFactor();
		if (linenReduction > 0)
		{
			linenReduction = (dep.getCustomer().getLinenReduceFactor() == 4 
				|| dep.getCustomer().getLinenReduceFactor() == 6) ? 2 : 1;
		}
		// With no points supplied and the default allowed, exactly one point numbered 1 is created
		// on the customer's first delivery point, with remark end dates set to the maximum date so
		// the remarks never expire.
		if (allowAddDefaultDepartmentForNewCustomer && (dpoints==null || dpoints.size()==0)) 
		{
			DistributionPoint dip = new DistributionPoint();
			dip.setDepartment(dep);
			dip.setDistributionPointNumber(1);
			dip.setCostCenter(dep.getCostCenter());
			dip.setActive(true);
			dip.setDeliverRemarkEndDate(ABSUtil.getABSMaxDate());
			dip.setDeliveryPoint((DeliveryPoint)al.get(0));
			dip.getDeliveryPoint().setCustomer(dep.getCustomer());
			dip.setDescription(getResourceBundle().getString("msgdip_Description"));
			dip.setLegacyDistributionPointNumber("");
			dip.setPackRemarkEndDate(ABSUtil.getABSMaxDate());
			customerService.addDistributionPoint(
				dip, 
				dep.getCustomer().isCorrectShortages(), 
				dep.getCustomer().isCorrectOverDeliveries(),
				pd,
				defaultTransportArticle,
				linenReduction);
		}
		else if (dpoints != null)
		{
			Iterator it = dpoints.iterator();
			while (it.hasNext())				
			{
				DistributionPoint dip = (DistributionPoint)it.next();
				// Points sent without a delivery point fall back to the customer's first delivery
				// point, the same one the default point uses.
				if (dip.getDeliveryPoint() == null)
				{
					dip.setDeliveryPoint((DeliveryPoint)al.get(0));
					dip.getDeliveryPoint().setCustomer(dep.getCustomer());
				}
				dip.setDepartment(dep);
				customerService.addDistributionPoint(
					dip, 
					dep.getCustomer().isCorrectShortages(), 
					dep.getCustomer().isCorrectOverDeliveries(),
					pd,
					defaultTransportArticle,
					linenReduction);
			}
		}
		// Rooms are linked back to the department before storing; the store call still runs when
		// the room list is null.
		if (dep.getAllDepartmentRooms() != null)
			for (Object dro: dep.getAllDepartmentRooms())
			{
				DepartmentRoom dr = (DepartmentRoom)dro;
				dr.setDepartment(dep);
			}
		pdDepartmentRoom.storeAll(dep.getID(), dep.getAllDepartmentRooms());
		//******************************************************************
		
		if (dep.getTransferId() > 0) //the dep was transfered from an external system
		{
			// update the status of the transferred object
			ErpUtils erpUtils = Main.getBean(ErpUtils.class);
			// Marks the transfer record as done with status 5 inside the same committing
			// transaction as the department.
			erpUtils.updateSuccessfullyTransferredObject(dep.getTransferId(), 5);
		}
		
		// Keeps an open departments grid in step without reloading it; the container name must
		// match the one registered in getDepartmentsDataContainer.
		AppServer.addObjectInRemoteDataContainer("departmentsDataContainer", dep);
		
		return id;
	}
	
	/*<function deleteDepartment>
	<param>long id</param>
	<comment>deletes a department</comment>
	<link>IPDDepartment.remove</link>	
</function>*/
	
	@AbsTransactional(doCommit = true)
	public void deleteDepartment(long id) throws ServerArchipelException
	{			
		pdDepartment.remove(id); 
		
		// Removes the row from the open departments grid under the same container name used when
		// it was registered.
		AppServer.deleteObjectInRemoteDataContainer("departmentsDataContainer", id); 
	}

	
	/*<function getAllDepartmentsPerCustomer>
	<param>long customerID, boolean onlyActive</param>
	<return>ArrayList</return>
	<comment>gets collection of departments per customer</comment>
	<link>IPDDepartment.getInfoCollection</link>	
</function>*/
	public ArrayList<Department> getAllDepartmentsPerCustomer(long customerID, boolean onlyActive) throws ServerArchipelException
	{
		return pdDepartment.getInfoCollection(customerID, onlyActive);
	}
	
	
		
	/*<function getAllDepartmentsPerCustomer>
	<param>long customerID, boolean onlyActive, long plantDepartmentID</param>
	<return>ArrayList</return>
	<comment>gets collection of departments per customer</comment>
	<link>IPDDepartment.getInfoCollection</link>
</function>*/
	public ArrayList<Department> getAllDepartmentsPerCustomer(long customerID, boolean onlyActive, long plantDepartmentID) 
		throws ServerArchipelException
	{		
		return pdDepartment.getInfoCollection(customerID, onlyActive, plantDepartmentID);		
	}
		
	
	/*<function getAllDepartmentsPerCustomerPerPlantDep>
	<param>long customerID, boolean onlyActive, long plantDepartmentID</param>
	<return>ArrayList</return>
	<comment>retrieves the collection of departments of a customer for a plant department</comment>
	<link>IPDDepartment.getCollectionPerPlantDep</link>		
</function>*/
	public ArrayList<Department> getAllDepartmentsPerCustomerPerPlantDep(long customerID, boolean onlyActive, long plantDepartmentID) 
		throws ServerArchipelException
	{
		return pdDepartment.getCollectionPerPlantDep(customerID, onlyActive, plantDepartmentID);
	}
	
	
	/*<function getDepartmentsDataContainer>
	<param>SelectionCriteria sc</param>
	<comment>gets the collection of departments according to the selection criteria</comment>
	<link>IPDDepartment.getCollection</link>	
</function>*/
	public DTORemoteDataContainerInfo getDepartmentsDataContainer(SelectionCriteria sc) throws ServerArchipelException
	{
		// A failing module check is only logged and the flag stays false, so the grid still loads
		// without the batch-job and AMT-sort columns.
		boolean useBatchJob = false;
		try
		{
			useBatchJob = AppServer.getInstance().hasModule("BATCHJOB");
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly(e, "Error");
		}
		
		boolean useAMTSort = false;
		try
		{
			useAMTSort = AppServer.getInstance().hasModule("AMTSORT");
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly(e, "Error");
		}
		
		// All days are loaded once here and handed to the row helper, so it does not query them
		// for each row.
		ArrayList dbDays = customerService.genericGetAll(null, Day.class);
			
		ITableRowHelper tableRowHelper = new DepartmentsTableRowHelper(AppServer.getInstance(), dbDays,
				useBatchJob, useAMTSort);
		
		//get the collection
		RemoteDataContainer departmentsDataContainer = new RemoteDataContainer(pdDepartment.getCollection(sc), tableRowHelper);
		// Registering under a fixed name replaces any earlier departments container; add, delete
		// and destroy all use this name.
		AppServer.registerRemoteDataContainer("departmentsDataContainer",departmentsDataContainer);
		return departmentsDataContainer.getDTORemoteDataContainerInfo("departmentsDataContainer");
	}
	
	
	/*<function destroyDepartmentsDataContainer>
	<comment>destroyes the remote data container for departments</comment>
</function>*/
	@AbsTransactional(propagation = AbsPropagation.SUPPORTS)
	public void destroyDepartmentsDataContainer() 
	{
		AppServer.destroyRemoteDataContainer("departmentsDataContainer");
	}
	
	
	/*<function storeAllNonBusinessDays>
	<param>ArrayList list</param>
	<comment>updates the collection of non-business days</comment>
	<link>IPDNonBusinessDay.storeAllNonBusinessDays</link>
</function>*/

	@AbsTransactional( doCommit = true)
	public void storeAllNonBusinessDays(ArrayList list) throws ServerArchipelException
	{		
		pdNonBusinessDay.storeAllNonBusinessDays(list);
	}
	
	
	/*<function getAllCustomerNonBusinessDays>
	<param>long customerID, int year</param>
	<return>ArrayList</return>
	<comment>gets the collection of all non-business days per customer</comment>
	<link>IPDNonBusinessDay.getCustomerCollection</link>	
</function>*/
	public ArrayList getAllCustomerNonBusinessDays(long customerID, int year) throws ServerArchipelException
	{
		return pdNonBusinessDay.getCustomerCollection(customerID, year);
	}



	
	/*<function getAllDepartmentNonBusinessDays>
	<param>long customerID, long departmentID, int year</param>
	<return>ArrayList</return>
	<comment>gets the collection of all non-business days per department</comment>
	<link>IPDNonBusinessDay.getDepartmentCollection</link>	
</function>*/
	public ArrayList getAllDepartmentNonBusinessDays(long customerID, long departmentID, int year) throws ServerArchipelException
	{
		return pdNonBusinessDay.getDepartmentCollection(customerID, departmentID, year);
	}

	
	
	/*<function getAllPlantNonBusinessDays>
	<param>long plantID, int year</param>
	<return>ArrayList</return>
	<comment>gets the collection of all non-business days per plant</comment>
	<link>IPDNonBusinessDay.getPlantCollection</link>	
</function>*/
	public ArrayList getAllPlantNonBusinessDays(long plantID, int year) throws ServerArchipelException
	{
		return pdNonBusinessDay.getPlantCollection(plantID, year);
	}
	

	/*<function updateDefResidualValueScheme>
	<param>DefResidualValueScheme obj</param>	
	<comment>creates or updates a residual value scheme default</comment>
	<link>IPDDefResidualValueScheme.store</link>	
	</function>*/
	
	@AbsTransactional( doCommit = true)
	public void updateDefResidualValueScheme(DefResidualValueScheme obj) throws ServerArchipelException
	{
		pdDefResidualValueScheme.store(obj);
	}

	
	
	/*<function updateAllDefResidualValueSchemes>
	<param>long marketSegmentID, ArrayList defResidualValues</param>
	<comment>stores the default residual value schemes for a certain market segment and reloads them</comment>
	<link>IPDDefResidualValueScheme.storeAll, IPDDefResidualValueScheme.loadAll</link>	
	</function>*/
	
	@AbsTransactional( doCommit = true)
	public void updateAllDefResidualValueSchemes(long marketSegmentID, ArrayList defResidualValues) throws ServerArchipelException
	{
		pdDefResidualValueScheme.storeAll(marketSegmentID, defResidualValues);
		// The reloaded list is only assigned to the local parameter, so the caller does not see
		// it.
		defResidualValues = pdDefResidualValueScheme.loadAll(marketSegmentID);
	}


            

	
	/*<function getInfoCustomerForWorkOrder>
	<param>Customer customer</param>
	<return>PersistentObject</return>
	<comment>gets customer infos for the customer combo from the WorkOrder details form</comment>
	<link>IPDCustomer.getInfoCustomerForWorkOrder</link>
</function>*/
	
	public PersistentObject getInfoCustomerForWorkOrder(Customer customer) throws ServerArchipelException
	{
		return pdCustomer.getInfoCustomerForWorkOrder(customer);
	}

	
	
	/*<function getCustomerRelatedInfo>
	<param>long id</param>
	<return>Customer</return>
	<comment>gets customer related infos</comment>
	<link>IPDCustomer.getCustomerRelatedInfo</link>	
</function>*/
	public Customer getCustomerRelatedInfo(long id) throws ServerArchipelException
	{
		return pdCustomer.getCustomerRelatedInfo(id);		
	}	
	
	
	/*<function getAllCustomerDeliverySchemes>
	<param>long customerID</param>
	<return>ArrayList</return>
	<comment>retrieves the delivery schemes for a customer</comment>
	<link>IPDCustomerDeliveryScheme.loadAllInfo</link>
</function>*/
	public ArrayList getAllCustomerDeliverySchemes(long customerID) throws ServerArchipelException
	{  				
		return pdCustomerDeliveryScheme.loadAllInfo(customerID);
	}
	
	
	/*<function getAllCustomerDeliverySchemes>
	<param>long customerID, boolean loadRouteStops, long deliveryDate</param>
	<return>ArrayList</return>
	<comment>retrieves the delivery schemes for a customer</comment>
	<link>IPDCustomerDeliveryScheme.loadAllInfo</link>
</function>*/
	public ArrayList getAllCustomerDeliverySchemes(long customerID, boolean loadRouteStops, long deliveryDate) throws ServerArchipelException
	{  				
		return pdCustomerDeliveryScheme.loadAllInfo(customerID, loadRouteStops, ABSUtil.fromLongToDate(deliveryDate));
	}
		
		
	/*<function getCustomerDeliverySchemes>
	<param>long customerID</param>
	<return>ArrayList</return>
	<comment>loads the delivery schemes for the customer</comment>
	<link>IPDCustomerDeliveryScheme.loadAll</link>
</function>*/
	public ArrayList getCustomerDeliverySchemes(long customerID) throws ServerArchipelException
	{  				
		return pdCustomerDeliveryScheme.loadAll(customerID);
	}
	
	
	/*<function getCustomerAndDeliverySchemes>
	<param>long customerID</param>
	<return>Customer</return>
	<comment>loads the customer with its delivery schemes</comment>
	<link>IPDCustomer.loadInfo, IPDCustomerDeliveryScheme.loadAll</link>
</function>*/
	public Customer  getCustomerAndDeliverySchemes(long customerID) throws ServerArchipelException
	{  				
		// Ids of zero or below are treated as no customer and return null without touching the
		// database.
		if (customerID <= 0)
			return null;
		Customer cust = new Customer(customerID);
		pdCustomer.loadInfo(cust);
		// The -1 is passed as-is to the delivery scheme load together with false.
		ArrayList linesPerDelScheme = pdCustomerDeliveryScheme.loadAll(customerID, false, -1);
		if (cust != null) 
		{
			cust.setAllDeliverySchemes(linesPerDelScheme);
			// set the garment delivery days
			cust.setGarmentDeliveryDays(pdCustomer.loadDeliveryDays(cust.getID(), 2));	
		}
		return cust;
	}
	
	/**
	 * Loads the customer with its delivery schemes for a date field.
	 * 
	 * @param parentID the customer id
	 * @return the customer, or null for an id that is not positive
	 */
	public Customer  getCustomerAndDeliverySchemesForDateField(long parentID) throws ServerArchipelException
	{  				
		if (parentID <= 0)
			return null;
		Customer cust = new Customer(parentID);
		pdCustomer.loadInfo(cust);
		// Unlike getCustomerAndDeliverySchemes, the schemes here come from the route stops and no
		// garment delivery days are set.
		ArrayList linesPerDelScheme = pdRouteStop.getCustomerAndDeliverySchemesForDateField(parentID);
		if (cust != null) 
			cust.setAllDeliverySchemes(linesPerDelScheme);	
		return cust;
	}
	
	
	
	/*<function storeCustomerDeliverySchemes>
	<param>long customerID, long deliverySchemeID, ArrayList deliverySchemes, ArrayList deliveryDays, long customerDateActive</param>
	<return>boolean</return>
	<comment>saves a delivery scheme</comment>
	<link>IPDCustomerDeliveryScheme.storeCustomerDeliverySchemes, IPDCustomerDeliveryScheme.storeDeliveryDays</link>
</function>*/
	@AbsTransactional( doCommit = true)
	public boolean storeCustomerDeliverySchemes(long customerID, long deliverySchemeID, ArrayList deliverySchemes, 
			ArrayList deliveryDays, long customerDateActive)throws ServerArchipelException
	{
		boolean isNewRSCreated = false;
		
		isNewRSCreated = pdCustomerDeliveryScheme.storeCustomerDeliverySchemes(customerID, deliverySchemeID, 
				deliverySchemes, false, ABSUtil.fromLongToDate(customerDateActive));
		// The value 1 selects which kind of delivery days are stored, next to the 2 used for
		// garment days when loading.
		pdCustomerDeliveryScheme.storeDeliveryDays(customerID, deliverySchemeID, 1, deliveryDays);
		
		return isNewRSCreated;
		
	}
	
	
	
	
	/*<function getCustomerDeliverySchemePerWeek>
	<param>long customerID, long deliverySchemeID</param>
	<return>CustomerDeliverySchemePerWeek</return>
	<comment>gets the customer delivery scheme per week collection</comment>
	<link>IPDCustomerDeliveryScheme.getCustomerDeliverySchemePerWeek</link>
</function>*/
	public CustomerDeliverySchemePerWeek getCustomerDeliverySchemePerWeek(long customerID, long deliverySchemeID) throws ServerArchipelException
	{  				
		return pdCustomerDeliveryScheme.getCustomerDeliverySchemePerWeek(customerID, deliverySchemeID);
	}	
	
	
	/*<function getCustomerDeliverySchemeForDay>
	<param>long customerID, int dayID, boolean activeOnly</param>
	<return>ArrayList</return>
	<comment>gets the customer delivery scheme collection</comment>
	<link>IPDCustomerDeliveryScheme.getCustomerDeliverySchemeForDay</link>
</function>*/
	public ArrayList getCustomerDeliverySchemeForDay(long customerID, int dayID, boolean activeOnly) throws ServerArchipelException
	{
		return pdCustomerDeliveryScheme.getCustomerDeliverySchemeForDay(customerID, dayID, activeOnly);
	}
	
	
	/*<function getMaxFreqCustomerDeliverySchemeForDay>
	<param>long customerID, int dayID</param>
	<return>DeliveryScheme</return>
	<comment>gets the customer delivery scheme with maximum frequency for a specific day</comment>
	<link>IPDCustomerDeliveryScheme.getMaxFreqCustomerDeliverySchemeForDay</link>
</function>*/
	public DeliveryScheme getMaxFreqCustomerDeliverySchemeForDay(long customerID, int dayID) throws ServerArchipelException
	{
		return pdCustomerDeliveryScheme.getMaxFreqCustomerDeliverySchemeForDay(customerID, dayID);
	}
	
	
	
	/*<function getClustersForPlant>
	<param>long plantID</param>
	<return>ArrayList</return>
	<comment>gets all clusters for a plant</comment>
	<link>IPDCluster.getClustersForPlant</link>
</function>*/
	public ArrayList getClustersForPlant(long plantID) throws ServerArchipelException
	{
		return pdCluster.getClustersForPlant(plantID);
	}
	
		
	/*<function loadAllCustomerInvoiceAppendixes>
	<param>long customerID</param>
	<return>ArrayList</return>
	<comment>gets all customer invoice appendixes</comment>
	<link>IPDCustomerInvoiceAppendix.loadAll</link>
</function>*/
	public ArrayList loadAllCustomerInvoiceAppendixes(long customerID ) throws ServerArchipelException
	{
		return pdCustomerInvoiceAppendix.loadAll(customerID);
	}
	
		
	/*<function storeAllCustomerInvoiceAppendixes>
	<param>long customerID, ArrayList appendixes</param>
	<return>void</return>
	<comment>saves the list of appendixes for a specified customer</comment>
	<link>IPDCustomerInvoiceAppendix.storeCustomerInvoiceAppendix</link>
</function>*/
	@AbsTransactional( doCommit = true)
	public void storeAllCustomerInvoiceAppendixes(long customerID, ArrayList appendixes) throws ServerArchipelException
	{
		pdCustomerInvoiceAppendix.storeCustomerInvoiceAppendix(customerID, appendixes);
	}
	
	
	/*<function deleteCustomerInvoiceAppendix>
	<param>long customerID, long invoiceAppendixID</param>
	<return>void</return>
	<comment>deletes the specified appendix for a customer</comment>
	<link>IPDCustomerInvoiceAppendix.removeCustomerInvoiceAppendix</link>
</function>*/
	@AbsTransactional( doCommit = true)
	public void deleteCustomerInvoiceAppendix(long customerID, long invoiceAppendixID) throws ServerArchipelException
	{
		pdCustomerInvoiceAppendix.removeCustomerInvoiceAppendix(customerID, invoiceAppendixID);
	}
	
	
	/*<function getCustomerCurrency>
	<param>long customer_id</param>
	<return>Currency</return>
	<comment>gets customer currency</comment>
	<link>IPDCustomer.getCustomerCurrency</link>
</function>*/
	public Currency getCustomerCurrency(long customer_id ) throws ServerArchipelException
	{
		return pdCustomer.getCustomerCurrency(customer_id);
	}
	
	public boolean existsCustomersForDebtor(long debtor_id, boolean onlyActiveDeliveryCust) throws ServerArchipelException
	{
		// -999 is handed on as the date-inactive value for callers that give no date.
		return existsCustomersForDebtor(debtor_id, onlyActiveDeliveryCust, -999);
	}
	
	/*<function existsCustomersForDebtor>
	<param>long debtor_id, boolean onlyActiveDeliveryCust, long dateInactive</param>
	<return>boolean</return>
	<comment>checks if customers exist for a debtor</comment>
	<link>IPDCustomer.existsCustomersForDebtor</link>
</function>*/
	public boolean existsCustomersForDebtor(long debtor_id, boolean onlyActiveDeliveryCust, long dateInactive) throws ServerArchipelException
	{
		return pdCustomer.existsCustomersForDebtor(debtor_id, onlyActiveDeliveryCust, ABSUtil.fromLongToDate(dateInactive));
	}
	
	
/*<function updatePrices>
	<param>
	<parameter name="pl" type="CallbackObject">Procesbar listener</parameter>
	<parameter name="businessUnitID" type="long">business unit</parameter>
	<parameter name="updateGeneralPriceList" type="boolean">  - update the general price list codes</parameter>
	<parameter name="priceUpdateListType" type="int">  option for the general price list update</parameter>
	<parameter name="allPriceIndexCode" type="boolean">  all the price index code</parameter>
	<parameter name="fromPriceIndexCode" type="String">  all the price index code from</parameter>
	<parameter name="toPriceIndexCode" type="String">  all the price index code to</parameter>
	<parameter name="allPriceList" type="boolean">  all price list</parameter>
	<parameter name="fromPriceCode" type="String">  price code from</parameter>
	<parameter name="toPriceCode" type="String">  price code to</parameter>
	<parameter name="allMarketSegments" type="boolean">  all market segments</parameter>
	<parameter name="fromMarketSegmentCode" type="String">  market segment code from</parameter>
	<parameter name="toMarketSegmentCode" type="String">  market segment code to</parameter>
	<parameter name="allChains" type="boolean">  chains</parameter>
	<parameter name="fromChainCode" type="String">  from chain code</parameter>
	<parameter name="toChainCode" type="String">  to chain code</parameter>
	<parameter name="allCustomers" type="boolean">  all customer code </parameter>
	<parameter name="minCustomerNumber" type="long">  min customer code</parameter>
	<parameter name="maxCustomerNumber" type="long">  max customer code</parameter>
	<parameter name="allProductGroups" type="boolean">  all product groups</parameter>
	<parameter name="allProducts" type="boolean">  all products</parameter>
	<parameter name="allSizes" type="boolean">  all sizes</parameter>
	<parameter name="allFinishingMethods" type="boolean">  all finishing methods</parameter>
	<parameter name="allWeighingCategories" type="boolean">  all weighing categories</parameter>
	<parameter name="allRepairTypes" type="boolean">  all repair types</parameter>
	<parameter name="allChanges" type="boolean">  all changes</parameter>
	<parameter name="allSpecialCharges" type="boolean">  all special charges</parameter>
	<parameter name="allWearerFunction" type="boolean">  all wearer function</parameter>
	<parameter name="fromProductGroupCode" type="String">  product group code from</parameter>
	<parameter name="toProductGroupCode" type="String">  product group code to</parameter>
	<parameter name="fromProductCode" type="String">  product code from</parameter>
	<parameter name="toProductCode" type="String">  product code to</parameter>
	<parameter name="fromSizeCode" type="String">  size code from</parameter>
	<parameter name="toSizeCode" type="String">  size code to</parameter>
	<parameter name="fromFinishingMethodCode" type="String">  finishing methode code from</parameter>
	<parameter name="toFinishingMethodCode" type="String">  finishing methode code to</parameter>
	<parameter name="fromWeighingCategoryCode" type="String">  weighing category code from</parameter>
	<parameter name="toWeighingCategoryCode" type="String">  weighing category code to</parameter>
	<parameter name="fromChanges" type="long">  change code from</parameter>
	<parameter name="toChanges" type="long">  change code to</parameter>
	<parameter name="fromFrequency" type="long">  frequence from</parameter>
	<parameter name="toFrequency" type="long">  frequence to</parameter>
	<parameter name="fromRepairType" type="String">  repear type from</parameter>
	<parameter name="toRepairType" type="String">  repear type to</parameter>
	<parameter name="fromSpecialChargeCode" type="String">  special charge code from</parameter>
	<parameter name="toSpecialChargeCode" type="String">  special charge code to</parameter>
	<parameter name="fromWearerFunctionCode" type="String">  wearer function code from</parameter>
	<parameter name="toWearerFunctionCode" type="String">  wearer function code to</parameter>
	<parameter name="updateFixedRepairPrice" type="boolean">  update fixed repair price</parameter>
	<parameter name="updatePerMinutePrice" type="boolean">  update per minute price</parameter>
	<parameter name="applyPercentage" type="boolean">  apply percentage</parameter>
	<parameter name="percentage" type="double">  percentage</parameter>
	<parameter name="applyFixedAmount" type="boolean">  apply fixed mount</parameter>
	<parameter name="fixedAmount" type="double">  fixed amount</parameter>
	<parameter name="applyCurrency" type="boolean">  apply currency</parameter>
	<parameter name="currencyID" type="long">  currency ID</parameter>
	<parameter name="lstartDate" type="long">  start date</parameter>
	<parameter name="skipProduct" type="boolean">  </parameter>
	<parameter name="excludeAniversary" type="boolean">  </parameter>
	<parameter name="includeInactive" type="boolean">  include inactive</parameter>
	<parameter name="canCommit" type="boolean">  can commit, otherwise the changes are rolled back</parameter>	
	<parameter name="dialogCode" type="String">  dialog code for the process job log</parameter>
  </param>
	<return>void</return>
	<comment>updates the prices</comment>
	<link>PriceUpdates.updatePrices</link>
</function>*/	
	public void updatePrices(CallbackObject pl, long businessUnitID, boolean updateGeneralPriceList, int priceUpdateListType, 
			boolean allPriceIndexCode, String fromPriceIndexCode, String toPriceIndexCode, 
			boolean allPriceList, String fromPriceCode, String toPriceCode, 
			boolean allMarketSegments, String fromMarketSegmentCode, String toMarketSegmentCode, 
			boolean allChains, String fromChainCode, String toChainCode, 
			boolean allCustomers, long minCustomerNumber, long maxCustomerNumber,
			boolean allProductGroups, boolean allProducts, boolean allSizes, boolean allFinishingMethods, boolean allWeighingCategories, 
			boolean allRepairTypes, boolean allChanges, boolean allSpecialCharges, boolean allWearerFunction, 
			String fromProductGroupCode,  String toProductGroupCode,  String fromProductCode,  String toProductCode,  
			String fromSizeCode,  String toSizeCode,  String fromFinishingMethodCode,  String toFinishingMethodCode,  
			String fromWeighingCategoryCode,  String toWeighingCategoryCode,  long fromChanges,  long toChanges,  
			long fromFrequency,  long toFrequency,  String fromRepairType,  String toRepairType,  
			String fromSpecialChargeCode,  String toSpecialChargeCode,  String fromWearerFunctionCode,  String toWearerFunctionCode,  
			boolean updateFixedRepairPrice, boolean updatePerMinutePrice, boolean applyPercentage, double percentage, 
			boolean applyFixedAmount, double fixedAmount, boolean applyCurrency, long currencyID, long lstartDate,
			boolean skipProduct, boolean excludeAniversary, boolean includeInactive, boolean canCommit,
			String dialogCode, 
			boolean allBudgetProtectionComponents, int fromBudgetProtectionComponent, int toBudgetProtectionComponent) throws ServerArchipelException
	{
		// updatePrices has no committing transaction annotation; commit or rollback depends on
		// canCommit.
		Date startDate = ABSUtil.fromLongToDate(lstartDate);
		// wrap the callback object in a progress listener
		ProxyCallbackProgressListener proxyPL = null; 
		if (pl != null)
			proxyPL = new ProxyCallbackProgressListener(pl);
		
		// Stays -1 when no process job log is created, and is passed on that way to the price
		// update.
		long absLogProcessJobID = -1;
		
		try
		{
			if (proxyPL != null) 
				proxyPL.startProcess();

			// create a process job log for log destinations other than 1
			int settingLogDestination = ScheduledProcessLogFile.getSettingLogDestination(getSession().getCurrentBusinessUnit().getPlant());
			if(settingLogDestination  > -1 && settingLogDestination  != 1)
			{
				LogProcessJob logProcessJob = Main.getBean(LogProcessJob.class);
				ContextAbsLogProcessJobCreation contextAbsLogprocess = new ContextAbsLogProcessJobCreation(dialogCode) ;
				AbsLogProcessJob absLogProcessJob = logProcessJob.createAbsLogProcessJobObject(contextAbsLogprocess);
				
				if(absLogProcessJob != null){
					absLogProcessJobID = absLogProcessJob.getID();
				}
			}
			
			PriceUpdates priceUpdates = Main.getBean(PriceUpdates.class);
			priceUpdates.updatePrices(proxyPL, 
					settingLogDestination, absLogProcessJobID,
					businessUnitID, updateGeneralPriceList, priceUpdateListType, 
					allPriceIndexCode, fromPriceIndexCode, toPriceIndexCode, 
					allPriceList, fromPriceCode, toPriceCode, 
					allMarketSegments, fromMarketSegmentCode, toMarketSegmentCode, 
					allChains, fromChainCode, toChainCode, allCustomers, minCustomerNumber, maxCustomerNumber,
					allProductGroups, allProducts, allSizes, allFinishingMethods, allWeighingCategories, 
					allRepairTypes, allChanges, allSpecialCharges, allWearerFunction, 
					fromProductGroupCode,  toProductGroupCode,  fromProductCode,  toProductCode,  
					fromSizeCode,  toSizeCode,  fromFinishingMethodCode,  toFinishingMethodCode,  
					fromWeighingCategoryCode,  toWeighingCategoryCode,  
					fromChanges,  toChanges,  
					fromFrequency,  toFrequency,  
					fromRepairType,  toRepairType,  
					fromSpecialChargeCode,  toSpecialChargeCode,  
					fromWearerFunctionCode,  toWearerFunctionCode,  
					updateFixedRepairPrice, updatePerMinutePrice, 
					applyPercentage, percentage, 
					applyFixedAmount, fixedAmount, 
					applyCurrency, currencyID, startDate,
					skipProduct, excludeAniversary, includeInactive, canCommit,
					allBudgetProtectionComponents, fromBudgetProtectionComponent, toBudgetProtectionComponent);
		
			// Lets the price update run as a trial: all changes made in this transaction are
			// rolled back when the caller may not commit.
			if(!canCommit) { 
				Transaction.rollback();
			} 
		    
		}
		catch (Exception e)
		{
			// Errors are only logged, not rethrown, so the caller gets no exception when the price
			// update fails.
			ExceptionHandlerServer.handleWithLogOnly(e, "Update prices"); 
		}
		finally
		{			
			// The progress listener is always ended, also after an error, so the client progress
			// display is closed.
			if (proxyPL != null) proxyPL.endProcess(getSession()); 
		}

	}



	/*<function updateCustomerRelated>
	<param>long customer_id, int value</param>
	<comment>changes the value of the customerRelated flag</comment>
	<link>IPDCustomer.updateCustomerRelated</link>
</function>*/
	@AbsTransactional(doCommit=true)
	public void updateCustomerRelated(long customer_id, int value) throws ServerArchipelException
	{
		pdCustomer.updateCustomerRelated(customer_id, value);  
	}
	
	
	/*<function getCustomerRelatedValue>
	<param>long id</param>
	<return>int</return>
	<comment>gets the value of the customerRelated flag</comment>
	<link>IPDCustomer.getCustomerRelatedValue</link>
</function>*/

	public int getCustomerRelatedValue(long id) throws ServerArchipelException
	{
		return pdCustomer.getCustomerRelatedValue(id);  
	}
}
