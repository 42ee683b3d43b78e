package obvatia.bl.customer;

import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.session.AppServer;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.customer.CustomerTablePDHelper;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.garment.IPDWearer;
import obvatia.dto.DTOCode;
import obvatia.dto.DTONumber;
import obvatia.dto.customer.DTOAddress;
import obvatia.dto.customer.DTOMasterAccount;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

/**
 * Class Managing all Customer related tasks :)
 * 
 *
 */
@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class CustomerMgr extends GenericManager implements ICustomerMgr {
   private transient IPDCustomer pdCustomer;
   private transient IPDWearer pdWearer;

   /**
    * Builds the customer details table rows for the given criteria. Each setting and module flag
    * is read in its own try block, so one failing lookup leaves only that value at its default and
    * the rest are still read. The lookups at 147 and 148 sit outside any try, so an exception
    * there reaches the caller.
    */
   public ArrayList getCustomerDetailsDataContainer(SelectionCriteria sc) throws ServerArchipelException {
      // Stays 0 when the BILLINGTAB setting cannot be read. The failure is only logged.
      int ssBILLINGTAB=0;
      try {
         ssBILLINGTAB=AppServer.getIntSettingValue("BILLINGTAB");
      }catch(Exception e){
         ExceptionHandlerServer.handleWithLogOnly(e,"Error getting SS BILLINGTAB");
      }
      boolean hasKNT=false;
      try {
         hasKNT= AppServer.getInstance().hasModule("KNT");
      }catch(Exception ex) {
         ExceptionHandlerServer.handleWithLogOnly(ex,"Error");
      }
      boolean hasEDIFaktLGR=false;
      try {
         hasEDIFaktLGR= AppServer.getInstance().hasModule("EDIFAKTLGR");
      }catch(Exception e) {
         ExceptionHandlerServer.handleWithLogOnly(e,"Error");
      }
      boolean hasMISInterface=false;
      try {
         hasMISInterface= AppServer.getInstance().hasModule("MISINTERFACE");
      }catch(Exception e) {
         ExceptionHandlerServer.handleWithLogOnly(e,"Error");
      }
      boolean hasROUTEASSISTANT=false;
      try {
         hasROUTEASSISTANT = AppServer.getInstance().hasOneOfModules("ROUTEASSISTANT","ROUTEASSISTANTANDROID");
      }catch(Exception e) {
         ExceptionHandlerServer.handleWithLogOnly(e,"Error");
      }
      boolean hasROUTEASSISTANTEU=false;
      try {
         hasROUTEASSISTANTEU= AppServer.getInstance().hasModule("ROUTEASSISTANTEU");
      }catch(Exception e) {
         ExceptionHandlerServer.handleWithLogOnly(e,e.getMessage());
      }
      boolean hasDEPOSITSTOCK=false;
      try {
         hasDEPOSITSTOCK= AppServer.getInstance().hasModule("DEPOSITSTOCK");
      }catch(Exception e) {
         ExceptionHandlerServer.handleWithLogOnly(e,"Error");
      }
      boolean hasRENTONSTOCK=false;
      try {
         hasRENTONSTOCK = AppServer.getInstance().hasModule("RENTONSTOCK");
      }catch(Exception e) {
         ExceptionHandlerServer.handleWithLogOnly(e,"Error");
      }
      boolean hasSORTINGSYSTEMDVT=false;
      try {
         // If getModuleValue returns null, calling equals on it throws. The catch below then
         // leaves the flag false, so an unset SORTINGSYSTEM counts the same as any value other
         // than DVT.
         hasSORTINGSYSTEMDVT= AppServer.getInstance().getModuleValue("SORTINGSYSTEM").equals("DVT");
      }catch(Exception e) {
         ExceptionHandlerServer.handleWithLogOnly(e,"Error");
      }
      boolean hasMicross=false;
      try {
         hasMicross= AppServer.getInstance().hasModule("MICROSS");
      }catch(Exception e) {
         ExceptionHandlerServer.handleWithLogOnly(e,"Error");
      }
      boolean hasPOS=false;
      try {
         hasPOS= AppServer.getInstance().hasModule("POINTOFSALE");
      }catch(Exception e) {
         ExceptionHandlerServer.handleWithLogOnly(e,"Error");
      }
      boolean hasL_OPT=false;
      try {
         hasL_OPT= AppServer.getInstance().hasModule("LOADOPTIMIZER");
      }catch(Exception e) {
         ExceptionHandlerServer.handleWithLogOnly(e,"Error");
      }
      boolean hasBJ=false;
      try {
         hasBJ = AppServer.getInstance().hasModule("BATCHJOB");
      }catch(Exception e) {
         ExceptionHandlerServer.handleWithLogOnly(e,"Error");
      }
      boolean hasKNT_C=false;
      try {
         // Both KNT and KNTCOMPLETENESS must be present. Because && short-circuits, the second
         // lookup runs only when KNT is present.
         hasKNT_C= AppServer.getInstance().hasModule("KNT") && AppServer.getInstance().hasModule("KNTCOMPLETENESS");
      }catch(Exception e) {
         ExceptionHandlerServer.handleWithLogOnly(e,"Error");
      }
      boolean hasEXTENDEDCODEUNIQUECOG=false;
      try {
         hasEXTENDEDCODEUNIQUECOG= AppServer.getInstance().hasModule("EXTENDEDCODEUNIQUECOG");
      }catch(Exception e) {
         ExceptionHandlerServer.handleWithLogOnly(e,"Error");
      }
      boolean hasWEARERGARMENTSBUDGET=false;
      try {
         hasWEARERGARMENTSBUDGET= AppServer.getInstance().hasModule("WEARERGARMENTSBUDGET");
      }catch(Exception e) {
         ExceptionHandlerServer.handleWithLogOnly(e,"Error");
      }
      boolean hasMAG=false;
      try {
         hasMAG = AppServer.getInstance().hasModule("MAG");
      }catch(Exception ex){
         ExceptionHandlerServer.handleWithLogOnly(ex,"Error");
      }
      boolean isMAL=false;
      try {
         // As with SORTINGSYSTEM, a null database code throws here and leaves isMAL false.
         isMAL = AppServer.getInstance().getDatabaseCode().equals("MAL");
      }catch(Exception e) {
         ExceptionHandlerServer.handleWithLogOnly(e,"Error");
      }
      // These two lookups are not guarded. Any exception they raise aborts the whole method before
      // the row helper is built.
      boolean hasInvoicePerActivity=customerService.hasInvoicePerActivity();
      boolean hasMinInvoiceAmntToBeReached = AppServer.getBooleanSettingValue("MININVOICEAMNTTOBEREACHED");
      boolean hasImageCare=false;
      try {
         hasImageCare= AppServer.getInstance().hasModule("IMAGECARE");
      }catch(Exception e) {
         ExceptionHandlerServer.handleWithLogOnly(e,e.getMessage());
      }
      boolean hasZIPSALESEMPLOYEE=false;
      try {
         hasZIPSALESEMPLOYEE= AppServer.getInstance().hasModule("ZIPSALESEMPLOYEE");
      }catch(Exception e) {
         ExceptionHandlerServer.handleWithLogOnly(e,e.getMessage());
      }
      boolean hasEXPORTDELNOTEINFO=false;
      try {
         hasEXPORTDELNOTEINFO= AppServer.getInstance().hasModule("EXPORTDELNOTEINFO");
      }catch(Exception e) {
         ExceptionHandlerServer.handleWithLogOnly(e,e.getMessage());
      }
      boolean hasPRINTTRANSPORTLABELSINADV=false;
      try {
         hasPRINTTRANSPORTLABELSINADV = AppServer.getInstance().hasModule("PRINTTRANSPORTLABELSINADV");
      }catch(Exception e){
         ExceptionHandlerServer.handleWithLogOnly(e,e.getMessage());
      }
      boolean hasCRMCustomerNumberExtraColumn=false;
      try {
         // Only setting values 1 and 2 enable the CRM number column. Any other value, including 0,
         // leaves it off.
         int ssSHOWCRMCUSTOMERNO = AppServer.getIntSettingValue("SHOWCRMCUSTOMERNO");
         hasCRMCustomerNumberExtraColumn = (ssSHOWCRMCUSTOMERNO == 1 || ssSHOWCRMCUSTOMERNO == 2);
         boolean hasSALESFORCE = AppServer.getInstance().hasModule("SALESFORCE");
         // The column also needs the SALESFORCE module, so the setting alone is not enough.
         hasCRMCustomerNumberExtraColumn = hasCRMCustomerNumberExtraColumn && hasSALESFORCE;
      }catch(Exception e) {
         ExceptionHandlerServer.handleWithLogOnly(e,e.getMessage());
      }
      // This reads the same KNT module as hasKNT above. Both values go to the constructor in
      // separate argument slots, so neither can be dropped without changing the argument order.
      boolean hasKnt=false;
      try {
         hasKnt=AppServer.getInstance().hasModule("KNT");
      }catch(Exception e){
         ExceptionHandlerServer.handleWithLogOnly(e,"");
      }
      boolean hasBDE = false;
      try {
         hasBDE=AppServer.getInstance().hasModule("BDE");
      }catch(Exception e) {
         ExceptionHandlerServer.handleWithLogOnly(e,"Error");
      }
      boolean hasInternalCalc = false;
      try {
         // From here on several lookups reset the flag to false on failure without logging, so a
         // broken lookup looks the same as a missing module.
         hasInternalCalc=AppServer.getInstance().hasModule("INTERNALCALC");
      }catch(Exception e) {
         hasInternalCalc=false;
      }

      boolean hasTRADE=false;
      try {
         hasTRADE=AppServer.getInstance().hasModule("TRADE");
      }catch(Exception e) {
         hasTRADE=false;
      }

      boolean hasORS=false;
      try {
         hasORS=AppServer.getInstance().hasModule("ORS");
      }catch(Exception e) {
         hasORS=false;
      }

      boolean hasBKLINTERNET=false;
      try {
         hasBKLINTERNET=AppServer.getInstance().hasModule("BKLINTERNET");
      }catch(Exception e) {
         hasBKLINTERNET=false;
      }
      boolean hasWEARERWEB=false;
      try {
         hasWEARERWEB=AppServer.getInstance().hasModule("WEARERWEB");
      }catch(Exception e) {
         hasWEARERWEB=false;
      }
      boolean hasCUSTOMERBONUS=false;
      try {
         hasCUSTOMERBONUS=AppServer.getInstance().hasModule("CUSTOMERBONUS");
      }catch(Exception e) {
         hasCUSTOMERBONUS=false;
      }
      boolean hasBKLINTERMAINORDERS=false;
      try {
         hasBKLINTERMAINORDERS=AppServer.getInstance().hasModule("BKLINTERNETMAINORDERS");
      }catch(Exception e){
         ExceptionHandlerServer.handleWithLogOnly(e,"");
      }
      // Defaults to 0 when the ACTIVATEMAINORDER setting cannot be read.
      int ssACTIVATEMAINORDER=0;
      try {
         ssACTIVATEMAINORDER = AppServer.getIntSettingValue("ACTIVATEMAINORDER");
      }catch(Exception e) {
         ExceptionHandlerServer.handleWithLogOnly(e,e.getMessage());
      }
      // Defaults to -1 rather than 0, so the row helper receives a value that differs from a
      // setting read as 0.
      int ssALLOWCUSTLOCKERSHARING=-1;
      try {
         ssALLOWCUSTLOCKERSHARING = AppServer.getIntSettingValue("ALLOWCUSTLOCKERSHARING");
      }catch(Exception e) {
         ExceptionHandlerServer.handleWithLogOnly(e,"");
      }
      boolean hasEDIFAKTUS=false;
      try {
         hasEDIFAKTUS=AppServer.getInstance().hasModule("EDIFAKTUS");
      }catch(Exception e) {
         hasEDIFAKTUS=false;
      }
      boolean hasContractPO=false;
      try {
         hasContractPO=AppServer.getInstance().hasModule("CONTRACTPO");
      }catch(Exception e) {
         hasContractPO=false;
      }
      boolean hasShipmentCheckScan=false;
      try {
         hasShipmentCheckScan=AppServer.getInstance().hasModule("SHIPMENTCHECKSCAN");
      }catch(Exception e) {
         hasShipmentCheckScan=false;
      }
      // marker conditions only select the row helper mode and are removed before the query

      SelectionCriteria.ConditionObject co=null;
      boolean isForDashBoard=false;
      // sc may be null. In that case neither marker mode can be turned on and a null criteria
      // object is passed on to the query.
      if(sc!=null){
         co=sc.getConditionForField("RowHelperForDashBoard");
         if(co!=null){
            isForDashBoard=true;
            // The condition is removed from the caller's own SelectionCriteria, so the caller sees
            // it gone after this method returns. Calling again with the same object will not turn
            // dashboard mode on again.
            sc.removeCondition(co);
         }
      }
      boolean hasLimitedUserGroupAccess=false;
      if(sc!=null){
         // Same pattern as the dashboard marker. The reference co is reused, so it only matters
         // within each if block.
         co=sc.getConditionForField("RowHelperForCustomerLimitedAccess");
         if(co!=null){
            hasLimitedUserGroupAccess=true;
            sc.removeCondition(co);
         }
      }
      boolean isAMM = false;
      try {
         // A null database code throws here and leaves isAMM false, after logging.
         isAMM = AppServer.getInstance().getDatabaseCode().equals("AMM");
      }catch(Exception e) {
         ExceptionHandlerServer.handleWithLogOnly(e,"Error");
      }
      boolean hasRENTBASEDONRETURNWEEKS=false;
      try {
         hasRENTBASEDONRETURNWEEKS=AppServer.getInstance().hasModule("RENTBASEDONRETURNWEEKS");
      }catch(Exception e) {
         hasRENTBASEDONRETURNWEEKS=false;
      }
      boolean hasWebPlannedData=false;
      try {
         hasWebPlannedData=AppServer.getInstance().hasModule("WEBPLANNEDDATA");
      }catch(Exception e) {
         // These three lookups pass the exception to handle instead of handleWithLogOnly. The flag
         // still stays false afterwards.
         ExceptionHandlerServer.handle(e);
      }
      boolean hasWS_FullPaymentOnDelivery=false;
      try {
         hasWS_FullPaymentOnDelivery=AppServer.getInstance().hasModule("WS_FULLPAYMENTONDELIVERY");
      }catch(Exception e) {
         ExceptionHandlerServer.handle(e);
      }
         boolean hasCustomGarmentCharge=false;
      try {
         hasCustomGarmentCharge=AppServer.getInstance().hasModule("CUSTOMGARMENTCHARGE");
      }catch(Exception e) {
         ExceptionHandlerServer.handle(e);
      }
      // Every argument is positional, and most are booleans, so a value in the wrong slot still
      // compiles. Any change here must follow the constructor's parameter order exactly. The
      // literal true occupies a fixed slot, and hasBudgetProtection() is evaluated at construction
      // time.
      CustomerDetailsTableRowHelper customerDetailsTableRowHelper =
            new CustomerDetailsTableRowHelper(
                  AppServer.getInstance(),
                  ssBILLINGTAB,
                  hasKNT,
                  hasEDIFaktLGR,
                  hasMISInterface,
                  hasROUTEASSISTANT,
                  hasROUTEASSISTANTEU,
                  hasDEPOSITSTOCK,
                  hasSORTINGSYSTEMDVT,
                  hasMicross,
                  hasPOS,
                  hasL_OPT,
                  hasBJ,
                  hasKNT_C,
                  hasEXTENDEDCODEUNIQUECOG,
                  hasWEARERGARMENTSBUDGET,
                  hasMAG,
                  isMAL,
                  hasMinInvoiceAmntToBeReached,
                  hasInvoicePerActivity,
                  hasImageCare,
                  hasZIPSALESEMPLOYEE,
                  hasEXPORTDELNOTEINFO,
                  hasPRINTTRANSPORTLABELSINADV,
                  hasCRMCustomerNumberExtraColumn,
                  hasRENTONSTOCK,
                  hasKnt,
                  hasBDE,
                  hasInternalCalc,
                  hasTRADE,
                  hasBKLINTERNET,
                  hasWEARERWEB,
                  hasCUSTOMERBONUS,
                  hasBKLINTERMAINORDERS,
                  ssACTIVATEMAINORDER,
                  isAMM,
                  ssALLOWCUSTLOCKERSHARING,
                  hasRENTBASEDONRETURNWEEKS,
                  true,
                  hasORS,
                  hasEDIFAKTUS,
                  hasShipmentCheckScan,
                  hasWebPlannedData,
                  hasContractPO,
                  hasWS_FullPaymentOnDelivery,
                  hasCustomGarmentCharge,
                  hasBudgetProtection());
      // Dashboard mode is set on the helper before the placeholder row below is mapped, so that
      // mapping already runs in dashboard mode.
      if(isForDashBoard) {
         ((CustomerDetailsTableRowHelper) customerDetailsTableRowHelper).setIsForDashboard(isForDashBoard);
      }
      // In dashboard or limited-access mode the helper's indexes are reset first. A placeholder
      // customer is then mapped, before any real query runs. It uses -1 for every id and number
      // and empty strings for every text field. Several fields share a single DTOCode and a single
      // DTOMasterAccount instance.
      if(isForDashBoard || hasLimitedUserGroupAccess){
         DTOCode dtoCode=new DTOCode(-1L,"","");
         DTOMasterAccount dtoMasterAccount=new DTOMasterAccount(-1L,-1L,-1,-1);
         DTOAddress dtoAddress=new DTOAddress("","","","","");
         ((CustomerDetailsTableRowHelper) customerDetailsTableRowHelper).resetIndexes();
         Customer dummyCustomer = new Customer(-1L,-1L,"","","","","",null,null,false,"","","","",false,
               dtoMasterAccount,dtoCode,dtoMasterAccount,-1,dtoCode,dtoCode,dtoCode,dtoCode,dtoCode,
               dtoAddress,false,false,dtoCode,false,dtoCode,false,-1,dtoCode,null,Boolean.valueOf(false));

         ((CustomerDetailsTableRowHelper) customerDetailsTableRowHelper).mapObjectToRow(dummyCustomer, true);
      }
      // Only a subset of the flags goes to the query layer. The rest affect only how the row
      // helper maps rows.
      return getDetailsCollectionForTable(customerDetailsTableRowHelper, sc,hasInvoicePerActivity, isMAL,
                                          hasMinInvoiceAmntToBeReached, hasZIPSALESEMPLOYEE, hasEXPORTDELNOTEINFO,
                                          hasPRINTTRANSPORTLABELSINADV, hasInternalCalc, hasTRADE, isAMM, hasEDIFAKTUS, hasContractPO);
   }

   /**
    * Runs with SUPPORTS propagation. It joins the caller's transaction when one exists, and
    * otherwise runs without one. It is public, so it can also be called directly with a row helper
    * built elsewhere.
    */
   @AbsTransactional (propagation = AbsPropagation.SUPPORTS)
   public ArrayList getDetailsCollectionForTable(CustomerDetailsTableRowHelper customerDetailsTableRowHelper, SelectionCriteria sc,
                                                 boolean hasInvoicePerActivity, boolean isMAL, boolean hasMinInvoiceAmntToBeReached,
                                                 boolean hasZIPSALESEMPLOYEE, boolean hasEXPORTDELNOTEINFO,
                                                 boolean hasPRINTTRANSPORTLABELSINADV, boolean hasInternalCalc,
                                                 boolean hasTRADE, boolean isAMM, boolean hasEDIFaktUS, boolean hasContractPO) throws ServerArchipelException {
      // The table helper is fetched from the container on each call. The row helper must be set on
      // it before dynamicGetCollection, which reads rows through it.
      CustomerTablePDHelper pdCustomerTableHelper = (CustomerTablePDHelper) Main.getBean(CustomerTablePDHelper.class);
      pdCustomerTableHelper.setRowHelper(customerDetailsTableRowHelper);

      return pdCustomerTableHelper.dynamicGetCollection(getSession(), sc,
                                                        hasInvoicePerActivity, isMAL, hasMinInvoiceAmntToBeReached,
                                                        hasZIPSALESEMPLOYEE, hasEXPORTDELNOTEINFO,
                                                        hasPRINTTRANSPORTLABELSINADV, hasInternalCalc, hasTRADE, isAMM, hasEDIFaktUS, hasContractPO);
   }

   /**
    * Returns the lowest customer for an invoicing business unit and invoice frequency, as
    * determined by the persistence layer.
    */
   public Customer getMinInvCustomer(long invoice_businessunitid, long invoicefrequencyid) throws ServerArchipelException {
      return pdCustomer.getMinInvCustomer(invoice_businessunitid, invoicefrequencyid);
   }

   /**
    * Upper counterpart of getMinInvCustomer, taking the same business unit and frequency
    * arguments.
    */
   public Customer getMaxInvCustomer(long invoice_businessunitid, long invoicefrequencyid) throws ServerArchipelException {
      return pdCustomer.getMaxInvCustomer(invoice_businessunitid, invoicefrequencyid);
   }

   /**
    * Consolidated-invoice variant of the maximum lookup. The overload at 419 adds the cluster and
    * zero-business-unit switches.
    */
   public Customer getMaxInvConsolidatedCustomer(long invoice_businessunitid, long invoicefrequencyid) throws ServerArchipelException {
      return pdCustomer.getMaxInvConsolidatedCustomer(invoice_businessunitid, invoicefrequencyid);
   }

   /**
    * ignoreIfClusterOrNot and invoicebusinessunitIDZero are passed through unchanged. Their effect
    * is decided by pdCustomer.
    */
   public Customer getMinInvConsolidatedCustomer(long invoice_businessunitid, long invoicefrequencyid,
                                                 boolean ignoreIfClusterOrNot,
                                                 boolean invoicebusinessunitIDZero) throws ServerArchipelException {
      return pdCustomer.getMinInvConsolidatedCustomer(invoice_businessunitid, invoicefrequencyid, ignoreIfClusterOrNot, invoicebusinessunitIDZero);
   }

   public Customer getMaxInvConsolidatedCustomer(long invoice_businessunitid, long invoicefrequencyid,
                                                 boolean ignoreIfClusterOrNot,
                                                 boolean invoicebusinessunitIDZero) throws ServerArchipelException {
      return pdCustomer.getMaxInvConsolidatedCustomer(invoice_businessunitid, invoicefrequencyid, ignoreIfClusterOrNot, invoicebusinessunitIDZero);
   }

   /**
    * Looks up a customer by CRM number. currentcustomerID is passed along with it to the
    * persistence layer.
    */
   public DTONumber getCustomerForCrmNumber(long currentcustomerID, String crmcustomerno) throws ServerArchipelException {
      return pdCustomer.getCustomerForCrmNumber(currentcustomerID, crmcustomerno);
   }

   /**
    * This and the following overloads return the lower or upper bound customer within a business
    * unit. They differ only in the extra filter passed through: criteria, criteria plus insurance
    * types, or an active-only flag.
    */
   public PersistentObject getMinCustomer(boolean filterUseProcessingUnit, boolean filterUseInvoicingUnit, long selectedBusinessUnitId, boolean isDefaultBussinessUnit,
                                          SelectionCriteria selectionCriteria) throws ServerArchipelException {
      return pdCustomer.getMinCustomer(filterUseProcessingUnit, filterUseInvoicingUnit, selectedBusinessUnitId, isDefaultBussinessUnit, selectionCriteria);
   }

   public PersistentObject getMinCustomer(boolean filterUseProcessingUnit, boolean filterUseInvoicingUnit, long selectedBusinessUnitId, boolean isDefaultBussinessUnit,
                                          SelectionCriteria selectionCriteria, ArrayList insuranceTypes) throws ServerArchipelException {
      return pdCustomer.getMinCustomer(filterUseProcessingUnit, filterUseInvoicingUnit, selectedBusinessUnitId, isDefaultBussinessUnit, selectionCriteria, insuranceTypes);
   }
   public PersistentObject getMinCustomer(boolean filterUseProcessingUnit, boolean filterUseInvoicingUnit, long selectedBusinessUnitId, boolean isDefaultBussinessUnit,
                                          boolean onlyActiveCustomers) throws ServerArchipelException {
      return pdCustomer.getMinCustomer(filterUseProcessingUnit, filterUseInvoicingUnit, selectedBusinessUnitId, isDefaultBussinessUnit, onlyActiveCustomers);
   }

   public PersistentObject getMaxCustomer(boolean filterUseProcessingUnit, boolean filterUseInvoicingUnit, long selectedBusinessUnitId, boolean isDefaultBussinessUnit,
                                          SelectionCriteria selectionCriteria) throws ServerArchipelException {
      return pdCustomer.getMaxCustomer(filterUseProcessingUnit, filterUseInvoicingUnit, selectedBusinessUnitId, isDefaultBussinessUnit, selectionCriteria);
   }

   public PersistentObject getMaxCustomer(boolean filterUseProcessingUnit, boolean filterUseInvoicingUnit, long selectedBusinessUnitId, boolean isDefaultBussinessUnit,
                                          SelectionCriteria selectionCriteria, ArrayList insuranceTypes) throws ServerArchipelException {
      return pdCustomer.getMaxCustomer(filterUseProcessingUnit, filterUseInvoicingUnit, selectedBusinessUnitId, isDefaultBussinessUnit, selectionCriteria, insuranceTypes);
   }

   public PersistentObject getMaxCustomer(boolean filterUseProcessingUnit, boolean filterUseInvoicingUnit, long selectedBusinessUnitId, boolean isDefaultBussinessUnit,
                                          boolean onlyActiveCustomers) throws ServerArchipelException {
      return pdCustomer.getMaxCustomer(filterUseProcessingUnit, filterUseInvoicingUnit, selectedBusinessUnitId, isDefaultBussinessUnit, onlyActiveCustomers);
   }

   /**
    * Debtor bounds take no selection criteria, only the unit filters and the business unit id.
    */
   public PersistentObject getMinDebtor(boolean filterUseProcessingUnit, boolean filterUseInvoicingUnit, long selectedBusinessUnitId) throws ServerArchipelException {
      return pdCustomer.getMinDebtor(filterUseProcessingUnit, filterUseInvoicingUnit, selectedBusinessUnitId);
   }

   public PersistentObject getMaxDebtor(boolean filterUseProcessingUnit, boolean filterUseInvoicingUnit, long selectedBusinessUnitId) throws ServerArchipelException {
      return pdCustomer.getMaxDebtor(filterUseProcessingUnit, filterUseInvoicingUnit, selectedBusinessUnitId);
   }

   /**
    * Delegates to the wearer persistence layer. The password string is passed through as given.
    */
   public boolean checkForDefaultPassword(String webpassword) throws ServerArchipelException {
      return pdWearer.checkForDefaultPassword(webpassword);
   }

   /**
    * Returns the web user id linked to the given wearer id, as reported by pdWearer.
    */
   public long getWebUserByWearer(long wearerID) throws ServerArchipelException {
      return pdWearer.getWebUserByWearer(wearerID);
   }
}
