/*
 * Creates and prints label print-queue records, runs scheduled plant processes and invoice jobs,
 * and serves licence checks, user settings and maintenance helpers for the application server.
 * Label requests go through createPrinterQueueRecord or createResidentialPrinterQueueRecord. Each
 * stores a row, then either prints at once through the LabelPrintersManager bean or attaches the
 * line built by getLineToPrintLabel. runProcessWithinTrans dispatches a plant process by its
 * process ID, wrapped in status updates, an optional log job and optional pre-, scheduled and post
 * database scripts; process 75 leads into invoiceJob. Database work goes through the persistence
 * fields, other collaborators come from Main.getBean on each call, and many paths change the
 * current session's business unit, workstation or language or run inside nested dummy sessions.
 * Several methods commit or roll back the Transaction themselves at fixed points.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.GenericService;
import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.Module;
import obvatia.bl.PersistentObject;
import obvatia.bl.PlantInfo;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.webX.SystemUserPreference;
import obvatia.bl.applicationaccess.webX.SystemUserWebGridSettings;
import obvatia.bl.billing.AccountReceivableOracle;
import obvatia.bl.billing.AxaptaInterface;
import obvatia.bl.billing.EDIFaktSystem;
import obvatia.bl.billing.EmailInvoicesProcess;
import obvatia.bl.billing.ExportInvoicesToStralfors;
import obvatia.bl.billing.ExportToDocuware;
import obvatia.bl.billing.ImportSoilCount;
import obvatia.bl.billing.InvoiceAppendix;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceJob;
import obvatia.bl.billing.InvoiceJobBusinessUnit;
import obvatia.bl.billing.InvoiceJobGenerator;
import obvatia.bl.billing.InvoiceJobSchedule;
import obvatia.bl.billing.PosFinancialInterface;
import obvatia.bl.billing.ProcessCreditCardTransaction;
import obvatia.bl.billing.ProcessExportInvoicesSMG;
import obvatia.bl.billing.StatementGeneratorProcess;
import obvatia.bl.billing.TurnoverForecastGenerator;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ExportToCobra;
import obvatia.bl.customer.HTSFinancialStockTransactionProcessing;
import obvatia.bl.customer.InterfaceAutomaticBilling;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.ProcessInactivateCustomerDeliverySchemes;
import obvatia.bl.customer.SettleSubcontractorRoutesProcessing;
import obvatia.bl.customer.SettleWebCatalogRoutesProcessing;
import obvatia.bl.customer.WEBUser;
import obvatia.bl.database.DatabaseScriptExecution;
import obvatia.bl.delivery.ExportDeliveryNotes;
import obvatia.bl.delivery.ImportOrdersTVNO;
import obvatia.bl.delivery.InterfaceBOSWebSrv;
import obvatia.bl.delivery.PDSImportScheduledProcess;
import obvatia.bl.delivery.StockCountingService;
import obvatia.bl.delivery.DeliveryService;
import obvatia.bl.contract.ContractService;
import obvatia.bl.garment.GarmentService;
import obvatia.bl.delivery.ProcessChippingRate;
import obvatia.bl.delivery.WeighingTicket;
import obvatia.bl.garment.ExportStockTransactionsInterface;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.GarmentDispenserInterface;
import obvatia.bl.garment.InterfaceIndaut;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.garment.ProcessImportLctTransactions;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.invgen.InvoiceGeneratorTurnoverForecast;
import obvatia.bl.invgen.InvoiceParametersForTurnoverDTO;
import obvatia.bl.ors.OrLabelsPerWorkstation;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.BundleProduct;
import obvatia.bl.product.ProductFinishingMethod;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.HL7Interface;
import obvatia.bl.pwb.UniqueResidentialItem;
import obvatia.bl.pwb.UniqueResidentialItemProduct;
import obvatia.bl.scan.InterfaceSoilScan;
import obvatia.bl.scan.InternalValueCalculationProcess;
import obvatia.bl.scan.NonUniqueItem;
import obvatia.bl.scan.ScanProcedures;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.scan.UniqueItemPool;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.cache.CacheManager;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDAppServerCluster;
import obvatia.dal.applicationaccess.IPDAppServerClusterContent;
import obvatia.dal.applicationaccess.IPDApplicationServer;
import obvatia.dal.applicationaccess.IPDDialogs;
import obvatia.dal.applicationaccess.IPDLabelPrinter;
import obvatia.dal.applicationaccess.IPDPlantProcess;
import obvatia.dal.applicationaccess.IPDPredefinedReport;
import obvatia.dal.applicationaccess.IPDPrintQueue;
import obvatia.dal.applicationaccess.IPDPrintQueueResidentialItem;
import obvatia.dal.applicationaccess.IPDReportParam;
import obvatia.dal.applicationaccess.IPDSysUserProfile;
import obvatia.dal.applicationaccess.IPDUserGroup;
import obvatia.dal.applicationaccess.IPDWebUserGridSettings;
import obvatia.dal.applicationaccess.IPDWebUserSearchSettings;
import obvatia.dal.applicationaccess.IPDWorkstation;
import obvatia.dal.applicationaccess.webX.IPDSystemUserPreference;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDInvoiceJob;
import obvatia.dal.billing.IPDInvoiceJobBusinessUnit;
import obvatia.dal.billing.IPDInvoiceJobSchedule;
import obvatia.dal.billing.IPDRemitBatch;
import obvatia.dal.contract.IPDContract;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDLanguage;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.PricesPDHelper;
import obvatia.dal.database.IPDDatabaseScript;
import obvatia.dal.database.IPDDatabaseScriptExecution;
import obvatia.dal.delivery.IPDDeliveryAverage;
import obvatia.dal.delivery.IPDDeliveryHistory;
import obvatia.dal.delivery.IPDSortBatch;
import obvatia.dal.delivery.IPDWeighingTicket;
import obvatia.dal.garment.IPDPurchaseOrderHeader;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dal.garment.IPDWearer;
import obvatia.dal.garment.IPDWearerBudgetTransaction;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.garment.ImportDWProcess;
import obvatia.dal.garment.ProcessCleanUpWearers;
import obvatia.dal.garment.StatusQuoScheduledProcess;
import obvatia.dal.ors.IPDUniqueORPack;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDProductFinishingMethod;
import obvatia.dal.pwb.IPDClient;
import obvatia.dal.pwb.IPDResidentialItemScan;
import obvatia.dal.scan.IPDDeliveryScan;
import obvatia.dal.scan.IPDScan;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemFlag;
import obvatia.dal.scan.IPDUniqueItemNonPool;
import obvatia.dal.x.IPDSystemUserWebGridSettings;
import obvatia.dto.DTOCode;
import obvatia.dto.applicationaccess.webX.SystemUserSettingsDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.InvalidWebServiceWorkstationException;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.license.LicInfo;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;
import obvatia.util.SendReportsFromServer;

import java.awt.Dialog;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.rmi.RemoteException;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

/**
 * Spring service bean extending GenericService, whose getSession, getResourceBundle,
 * genericLoadAll and genericCreate it relies on. Its fields hold only a logger, collaborators and
 * two string constants, so this object carries no state from one call to the next.
 */
@Service
public class ApplicationAccessService extends GenericService {

  /**
   * Named after the runtime class, so a subclass logs under its own name; only invoiceJob writes
   * to it here.
   */
  protected Logger logger = Logger.getLogger(this.getClass());

  /**
   * Higher-level services used by the process dispatcher and label code: stock counting for
   * processes 14 and 16, contracts for 53, delivery for weighing tickets (process 121) and
   * garments for the automatic flag lookup in label type 1.
   */
  private StockCountingService stockCountingService;
  private ContractService contractService;
  private DeliveryService deliveryService;
  private GarmentService garmentService;

  /**
   * Persistence objects, one per entity family; most database reads and writes in this class pass
   * through them, the rest through HelperService and GenericService helpers.
   */
  private IPDInvoiceJob pdInvoiceJob;
  private IPDPlantProcess pdPlantProcess;
  private IPDInvoiceJobBusinessUnit pdInvoiceJobBusinessUnit;
  private IPDReportParam pdReportParam;
  private IPDInvoiceHeader pdInvoiceHeader;
  private IPDPrintQueueResidentialItem pdPrintQueueResidentialItem;
  private IPDLabelPrinter pdLabelPrinter;
  private IPDPrintQueue pdPrintQueue;
  private IPDUniqueItemFlag pdUniqueItemFlag;
  private IPDProduct pdProduct;
  private IPDUniqueORPack pdUniqueORPack;
  private IPDCustomer pdCustomer;
  private IPDDepartment pdDepartment;
  private IPDDistributionPoint pdDistributionPoint;
  private IPDReasonCode pdReasonCode;
  private IPDClient pdClient;
  private IPDCustomerActivities pdCustomerActivities;
  private IPDWeighingTicket pdWeighingTicket;
  private IPDWebUserGridSettings pdWebUserGridSettings;
  private IPDAppServerClusterContent pdAppServerClusterContent;
  private IPDAppServerCluster pdAppServerCluster;
  private IPDDatabaseScriptExecution pdDatabaseScriptExecution;
  private IPDBusinessUnit pdBusinessUnit;
  private IPDUniqueItem pdUniqueItem;
  private IPDScan pdScan;
  private IPDProductListPerCustomer pdProductListPerCustomer;
  private IPDUniqueItemNonPool pdUniqueItemNonPool;
  private IPDWearerBudgetTransaction pdWearerBudgetTransaction;
  private IPDContract pdContract;
  private IPDDeliveryScan pdDeliveryScan;
  private IPDPurchaseOrderHeader pdPurchaseOrderHeader;
  private IPDDatabaseScript pdDatabaseScript;
  private IPDWebUserSearchSettings pdWebUserSearchSettings;
  private IPDWearer pdWearer;
  private IPDLanguage pdLanguage;
  private IPDUserGroup pdUserGroup;
  private IPDWorkOrder pdWorkOrder;
  private IPDSortBatch pdSortBatch;
  private IPDInvoiceJobSchedule pdInvoiceJobSchedule;
  private IPDDeliveryHistory pdDeliveryHistory;
  private IPDRemitBatch pdRemitBatch;
  private IPDPlant pdPlant;
  private IPDProductFinishingMethod pdProductFinishingMethod;
  private IPDResidentialItemScan pdResidentialItemScan;
  private IPDDeliveryAverage pdDeliveryAverage;
  private IPDPredefinedReport pdPredefinedReport;
  private IPDDialogs pdDlg;
  private IPDApplicationServer pdApplicationServer;
  private IPDWorkstation pdWorkstation;
  private IPDSystemUserPreference pdSystemUserPreference;
  private IPDSystemUserWebGridSettings pdSystemUserWebGridSettings;
  private IPDSysUserProfile pdSysUserProfile;

  public static final String NOPACKDETERMDELIVERY = "NOPACKDETERMDELIVERY";

  public static final String NOPACKDETERMDELIVERYCREATEDV = "NOPACKDETERMDELIVERYCREATEDV";

  /**
   * Thin wrapper: fetches the LabelPrintersManager bean on each call and passes commitTransaction
   * through, so the caller decides what that print does with the transaction.
   */
  public void printPrintQueueOnServer(PrintQueue printQueue, LabelPrinter labelPrinter,
      boolean commitTransaction) throws ServerArchipelException {
    LabelPrintersManager labelPrintersManager = Main.getBean(LabelPrintersManager.class);
    labelPrintersManager.printLabelOnServer(printQueue, labelPrinter, commitTransaction);
  }

  /**
   * Exceptions are passed to ExceptionHandlerServer.handle; if that returns rather than
   * rethrowing, the caller gets null instead of a list, so callers must allow for null.
   */
  public ArrayList<UserGroup> getUserGroupsForPlant(long plantID) throws ServerArchipelException {
    try {
      return pdUserGroup.getUserGroupsForPlant(plantID);
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
      return null;
    }
  }

  /**
   * Shortest overload: no issue date, garment sequence 0 and no fallback invoice business unit.
   * Like each overload it chains to the full version, which here prints at once because
   * writeOrsLabelToAsciiFile ends up true.
   */
  public PrintQueue createPrinterQueueRecord(PersistentObject po, int labelTypePrintQueue,
      long labelPrinterID, long labelLayoutID, int quantity, boolean freeofCharge)
      throws ServerArchipelException {
    return createPrinterQueueRecord(po, labelTypePrintQueue, labelPrinterID, labelLayoutID, quantity,
        null, 0, freeofCharge);
  }

  /**
   * Adds issue date and garment sequence number; label type 4 overwrites both with the values of
   * the NonUniqueItem.
   */
  public PrintQueue createPrinterQueueRecord(PersistentObject po, int labelTypePrintQueue,
      long labelPrinterID, long labelLayoutID, int quantity, Date issueDate,
      int garmentSequenceNumber, boolean freeOfCharge) throws ServerArchipelException {
    return createPrinterQueueRecord(po, labelTypePrintQueue, labelPrinterID, labelLayoutID, quantity,
        issueDate, garmentSequenceNumber, null, freeOfCharge);
  }

  /**
   * Adds the fallback invoice business unit. It is only used when no product ends up on the
   * record, as for wearer-info labels (type 2), where item sources first replace this value with a
   * lookup.
   */
  public PrintQueue createPrinterQueueRecord(PersistentObject po, int labelTypePrintQueue,
      long labelPrinterID, long labelLayoutID, int quantity, Date issueDate,
      int garmentSequenceNumber, BusinessUnit invoiceBU, boolean freeOfCharge)
      throws ServerArchipelException {
    return createPrinterQueueRecord(po, labelTypePrintQueue, labelPrinterID, labelLayoutID, quantity,
        issueDate, garmentSequenceNumber, invoiceBU, freeOfCharge, true);
  }

  /**
   * Full version: stores one PrintQueue row for a label request and returns it. It loads the
   * printer, fills the common fields from arguments and session, and switches on the label type to
   * copy product, size, reason code, customer and wearer employment from po. It then chooses the
   * invoiced business unit, creates the row, prints at once or attaches the rendered line, and
   * applies a default reason code. With writeOrsLabelToAsciiFile false nothing is printed; the
   * line is kept on the returned object for later. A null po returns null.
   */
  public PrintQueue createPrinterQueueRecord(PersistentObject po, int labelTypePrintQueue,
      long labelPrinterID, long labelLayoutID, int quantity, Date issueDate,
      int garmentSequenceNumber, BusinessUnit invoiceBU, boolean freeOfCharge,
      boolean writeOrsLabelToAsciiFile) throws ServerArchipelException {

    // Checked before any database access, so a null source loads no printer and creates no row.
    if (po == null) { // if nothing to print, do not create a PrintQueue record
      return null;
    }

    // Stays null for pool items in type 1 and for types 6, 7, 9 and 10, so those rows carry no
    // wearer employment.
    WearerEmployment wearerEmployment = null;

    // The printer is loaded fully because its generatePrintFile value later decides between
    // printing and rendering.
    LabelPrinter labelPrinter = new LabelPrinter(labelPrinterID);
    pdLabelPrinter.load(labelPrinter);

    PrintQueue printQueue = new PrintQueue();
    printQueue.setLabelPrinter(labelPrinter);
    printQueue.setCreationDate(new Timestamp(System.currentTimeMillis()));
    printQueue.setLabelLayout(new LabelLayout(labelLayoutID));
    printQueue.setLabelType(labelTypePrintQueue);
    printQueue.setQuantity(quantity);
    // Station and business unit come from the current session, so getSession must return a session
    // with a workstation code and a business unit here.
    printQueue.setStationNumber(getSession().getWorkstationCode());
    printQueue.setBusinessUnit(getSession().getCurrentBusinessUnit());
    printQueue.setProcessed(false);
    printQueue.setInvoiceNumber(0);
    printQueue.setIssueDate(issueDate);
    printQueue.setGarmentSequenceNumber(garmentSequenceNumber);
    // Default queue type 1; label types 6, 7, 9 and 10 change it to 3.
    printQueue.setPrintQueueType(1);
    // Status = 0 print cost should be invoiced
    // Status = 1 print cost should not be invoiced
    if (freeOfCharge) {
      printQueue.setStatus(1);
    } else {
      printQueue.setStatus(0);
    }

    Customer customer = null;
    UniqueItemPool ui = null;

    // Label types without a case (for example 5 or 8) skip the switch. No product, customer or
    // wearer is set, so the row gets the invoiceBU argument as invoiced business unit, and a
    // reason code only if the default below applies.
    switch (labelTypePrintQueue) {

      case 1: // UniqueItem
        UniqueItem uniqueItem = (UniqueItem) po.makeCopy(); // in fact, it is a
                                                            // UniqueItemPool or
                                                            // UniqueItemNonPool
        if (uniqueItem instanceof UniqueItemNonPool) {
          // For a non-pool item the customer is read from the wearer of a copy of its wearer
          // employment, and that copy is what the row stores.
          wearerEmployment =
              (WearerEmployment) ((UniqueItemNonPool) uniqueItem).getWearerEmployment().makeCopy();
          customer = wearerEmployment.getWearer().getCustomer();
        }
        // Pool items take the customer from getRelatedCustomer. A UniqueItem of any other subtype
        // leaves customer null, so the invoiced business unit is looked up with customer ID -1.
        if (uniqueItem instanceof UniqueItemPool) {
          customer = uniqueItem.getRelatedCustomer();
        }

        printQueue.setUniqueItem(uniqueItem);
        printQueue.setProduct(uniqueItem.getProduct());
        printQueue.setSizeDefinition(uniqueItem.getSizeDefinition());
        // Taken from the fixed-info part when present; otherwise it stays null so the default
        // reason code at the end may fill it.
        printQueue.setReasonCode(uniqueItem.getUniqueItemFixedInfo() != null ? uniqueItem
            .getUniqueItemFixedInfo().getReasonCode() : null);
        // Lookup of automatic flag ID 21: any exception is swallowed and leaves flag null, which
        // only skips the removal; label creation goes on either way.
        Flag flag = null;
        try {
          flag = garmentService.getFlagForAutomaticFlagID(21L);
        } catch (Exception e) {
        }
        // The flag is removed by item ID and flag ID directly in the database, before the
        // PrintQueue row exists.
        if (flag != null) {
          // a new label is printed, so the automatic flag is removed from the item
          pdUniqueItemFlag.removeUniqueItemFlagForFlag(uniqueItem.getID(), flag.getID());
        }
        break;

      case 2: // wearer info
        // Wearer-info labels accept three sources. For a non-pool item or a NonUniqueItem the
        // invoiceBU parameter is replaced by a lookup from customer and product; for a
        // WearerEmployment the passed-in value stays. No product is put on the row in this case,
        // so that invoiceBU is what the row finally gets (see the choice after the switch).
        if (po instanceof UniqueItemNonPool) {
          wearerEmployment =
              (WearerEmployment) ((UniqueItemNonPool) po).getWearerEmployment().makeCopy();
          invoiceBU =
              pdProduct.getInvoiceBusinessUnit(wearerEmployment.getWearer().getCustomer().getID(),
                  ((UniqueItemNonPool) po).getProduct().getID());
        } else if (po instanceof NonUniqueItem) {
          wearerEmployment =
              (WearerEmployment) ((NonUniqueItem) po).getWearerInventory().getWearerEmployment()
                  .makeCopy();
          invoiceBU =
              pdProduct.getInvoiceBusinessUnit(wearerEmployment.getWearer().getCustomer().getID(),
                  ((NonUniqueItem) po).getWearerInventory().getProduct().getID());
          // Only the NonUniqueItem source supplies a reason code in this case.
          printQueue.setReasonCode(((NonUniqueItem) po).getReasonCode());
        } else if (po instanceof WearerEmployment) {
          wearerEmployment = (WearerEmployment) po.makeCopy();
        } else {
          // Any other source type is refused with the localized message under
          // msgName_labels_can_be, before any row is created.
          throw new ServerArchipelException(
              getResourceBundle().getString("msgName_labels_can_be"), "");
        }
        customer = wearerEmployment.getWearer().getCustomer();
        break;

      case 3: // work order line
        // Unchecked cast: po must be a WorkOrderLine, otherwise a ClassCastException is thrown
        // before any row exists. Customer and wearer come through the line's work order.
        WorkOrderLine workOrderLine = (WorkOrderLine) po;
        wearerEmployment =
            (WearerEmployment) workOrderLine.getWorkOrder().getWearerEmployment().makeCopy();
        customer = wearerEmployment.getWearer().getCustomer();

        printQueue.setProduct(workOrderLine.getProduct());
        printQueue.setSizeDefinition(workOrderLine.getSizeDefinition());
        printQueue.setReasonCode(workOrderLine.getReasonCode());
        break;

      case 4: // Nonuniqueitem - Sundries
        // Sundries: product and size come from the wearer inventory, and the item's own issue date
        // and sequence number replace the values passed in.
        NonUniqueItem nonUniqueItem = (NonUniqueItem) po;
        wearerEmployment =
            (WearerEmployment) nonUniqueItem.getWearerInventory().getWearerEmployment().makeCopy();
        customer = wearerEmployment.getWearer().getCustomer();

        printQueue.setProduct(nonUniqueItem.getWearerInventory().getProduct());
        printQueue.setSizeDefinition(nonUniqueItem.getWearerInventory().getSizeDefinition());
        printQueue.setIssueDate(nonUniqueItem.getIssueDate());
        printQueue.setGarmentSequenceNumber(nonUniqueItem.getSequenceNumber());
        printQueue.setReasonCode(nonUniqueItem.getReasonCode());
        break;

      // Types 6, 7 and 9 need a UniqueItemPool and use queue type 3. A customer is only found when
      // the PACKLABELPRINTING setting is above 0 and the pack query returns rows; otherwise
      // customer stays null and the invoiced business unit is looked up with customer ID -1.
      case 6:
      case 7:
      case 9:
        ui = (UniqueItemPool) po.makeCopy();
        printQueue.setUniqueItem(ui);
        printQueue.setProduct(ui.getProduct());
        printQueue.setSizeDefinition(ui.getSizeDefinition());
        printQueue.setPrintQueueType(3);

        // A failure reading the setting is logged and treated as 0, which turns off the pack
        // lookup instead of failing the label.
        int settingPackLabelPrinting = 0;
        try {
          settingPackLabelPrinting =
              AppServer.getIntSettingValue("PACKLABELPRINTING");
        } catch (Exception e) {
          ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
          settingPackLabelPrinting = 0;
        }

        if (settingPackLabelPrinting > 0) {
          // Used only for the two extra scan-logging lines, which are written only when scan extra
          // logging is enabled.
          SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss");
          ArrayList<PersistentObject> al = pdUniqueORPack.getCustDepDistribPointForUniqueORPack(ui.getID());
          if (AppServer.getInstance().isScansExtraloggingEnabled()) {
        	ExceptionHandlerServer.addToLog("10. before loading dep/dip  TIME: "+dateFormat.format(new java.util.Date(System.currentTimeMillis())));
          }
          // The list is positional: element 0 is the customer, 1 the department and 2 the
          // distribution point. Each is loaded, the department is attached to the distribution
          // point, and that point is set on the item copy held by the row.
          if (al != null && al.size() > 0) {
            // Customer
            customer = (Customer) al.get(0);
            pdCustomer.loadInfo(customer);

            Department dep = (Department) al.get(1);
            pdDepartment.loadInfo(dep);

            DistributionPoint dp = (DistributionPoint) al.get(2);
            pdDistributionPoint.load(dp);
            dp.setDepartment(dep);
            ui.setDistributionPoint(dp);
            if (AppServer.getInstance().isScansExtraloggingEnabled()) {
              ExceptionHandlerServer.addToLog("10. after loading dep/dip  TIME: "+dateFormat.format(new java.util.Date(System.currentTimeMillis())));
            }
          }
        }
        break;

      case 10: // Print for OR labels per workstation
        // OR labels per workstation have no unique item, customer or wearer, so the invoiced
        // business unit comes from the product with customer ID -1.
        OrLabelsPerWorkstation or = (OrLabelsPerWorkstation) (Object) po;
        // The product's ABC code and legacy product code are overwritten with the finishing
        // method's code and its description in the session language, on the product object that
        // then goes on the row.
        or.getProduct().setABCCode(or.getFinishingMethod().getCode());
        or.getProduct().setLegacyProductCode(
            or.getFinishingMethod().getDescription(getSession().getCurrentLanguage())
                .getDescription());
        printQueue.setUniqueItem(null);
        printQueue.setProduct(or.getProduct());
        printQueue.setSizeDefinition(or.getSize());
        printQueue.setPrintQueueType(3);
        printQueue.setSterilizationRun(or.getSterilizationRun());
        printQueue.setFinishingMethod(or.getFinishingMethod());
        break;
    }

    // Invoiced business unit choice. With customer and product known, the lookup uses both; with
    // the product only, customer ID -1; with no product, the invoiceBU argument is used. Example:
    // a wearer-info label (type 2) from a WearerEmployment sets a customer but no product, so it
    // takes the third branch and keeps the business unit the caller passed.
    if (customer != null && printQueue.getProduct() != null) {
      printQueue.setInvoicedBusinessUnit(pdProduct.getInvoiceBusinessUnit(customer.getID(),
          printQueue.getProduct().getID(), true, false));
    } else if (customer == null && printQueue.getProduct() != null) {
      printQueue.setInvoicedBusinessUnit(pdProduct.getInvoiceBusinessUnit(-1, printQueue
          .getProduct().getID(), true, false));
    } else {
      printQueue.setInvoicedBusinessUnit(invoiceBU);
    }
    printQueue.setCustomer(customer);
    printQueue.setWearerEmployment(wearerEmployment);
    // The row must exist before rendering, because getLineToPrintLabel reloads ordinary rows by
    // ID, and the reason-code update below writes to this ID.
    printQueue.setID(pdPrintQueue.create(printQueue));

    // Ordinary label types: when the printer's generatePrintFile is 1 the line is always rendered
    // onto the object; otherwise writeOrsLabelToAsciiFile chooses between printing now and
    // rendering. Types 6, 7, 9 and 10, rendered by getLineToPrintLabelORS, ignore
    // generatePrintFile and follow the flag only.
    if (printQueue.getLabelType() != 6 && printQueue.getLabelType() != 7
        && printQueue.getLabelType() != 10
        && printQueue.getLabelType() != 9) {

      if (labelPrinter.getGeneratePrintFile() == 1) {
        StringBuffer strBuff = this.getLineToPrintLabel(printQueue);
        printQueue.setStringBufferToPrint(strBuff);
      } else {
        if (writeOrsLabelToAsciiFile) {
          // print label directly (or write to ASCII file)
          LabelPrintersManager labelPrintersManager = Main.getBean(LabelPrintersManager.class);
          // Passes false for commitTransaction, unlike printPrintQueueOnServer, which leaves that
          // choice to its own caller.
          labelPrintersManager.printLabelOnServer(printQueue, labelPrinter, false);
        } else {
          // keep the label line on the print queue to be printed later
          StringBuffer strBuff = this.getLineToPrintLabel(printQueue);
          printQueue.setStringBufferToPrint(strBuff);
        }
      }
    } else {
      if (writeOrsLabelToAsciiFile) {
        // print label directly (or write to ASCII file)
        LabelPrintersManager labelPrintersManager = Main.getBean(LabelPrintersManager.class);
        labelPrintersManager.printLabelOnServer(printQueue, labelPrinter, false);
      } else {
        // keep the label line on the print queue to be printed later
        StringBuffer strBuff = this.getLineToPrintLabel(printQueue);
        printQueue.setStringBufferToPrint(strBuff);
      }
    }
    // The default reason code is applied after the row is created and after printing or rendering.
    // It is therefore written with a single-column update of ReasonCode_ID, and any line rendered
    // above was built without it. A default ID of 0 or less leaves the reason code null.
    if (printQueue.getReasonCode() == null) {
      long rcID = pdReasonCode.getDefaultReasonForLabeling();
      if (rcID > 0) {
        printQueue.setReasonCode(new ReasonCode(rcID));
        pdPrintQueue.updateColumn("PrintQueue", "ReasonCode_ID", printQueue.getID(), rcID);
      }
    }
    return printQueue;
  }

  /**
   * Marks the master application server of the process's cluster with actual status 4. Returns
   * without writing when there is no cluster or it has no master, in which case the ID stays -1.
   * The content object uses the master server ID as its own ID, and any store failure is ignored.
   */
  public void updateAppServerClusterContentStatus(PlantProcess plantProcess)
      throws ServerArchipelException {
    long masterAppServerId = -1;
    if (plantProcess.getAppServerCluster() != null) {
      pdAppServerCluster.loadInfo(plantProcess.getAppServerCluster());
      if (plantProcess.getAppServerCluster().getMasterApplicationServer() != null) {
        masterAppServerId = plantProcess.getAppServerCluster().getMasterApplicationServer().getID();
      }
    }
    if (masterAppServerId <= 0) {
      return;
    }
    AppServerClusterContent appServerClusterContent = new AppServerClusterContent(masterAppServerId);
    appServerClusterContent.setAppServerCluster(plantProcess.getAppServerCluster());
    appServerClusterContent.setActualStatus(4);
    try {
      pdAppServerClusterContent.store(appServerClusterContent);
    } catch (Exception e) {
    }
  }

  /**
   * Claims the run: status 1, the new last-run time, this server as processor under the new
   * scheduling mechanism, and, when asked, the next scheduled time computed from now. It commits
   * at once, so this status stays even if the process body later fails or the run ends in a
   * rollback.
   */
  private void putStatusINPROGRESS(PlantProcess plantprocess, int col, Calendar now,
      Timestamp lastRun, boolean rescheduleProcess) throws ServerArchipelException {
    plantprocess.setStatus(1);
    plantprocess.setLastRun(lastRun);
    if (AppServer.getInstance().isNewSchedulingMechanism()) {
      plantprocess.setProcessedByAppSrv(AppServer.getInstance().getRegisteredDBObject());
    }
    if (rescheduleProcess) {
      plantprocess.setScheduledDateTime(plantprocess.computeScheduledDateTime(now));
    }
    pdPlantProcess.storePlantProcessInfo(plantprocess, plantprocess.getSystemUserID());
    Transaction.commit();
  }

  /**
   * Success end state: status 2 with the processor cleared, stored and committed. Only after the
   * commit are the files remembered by PlantProcessExport marked done, pairing with
   * forgetReadFiles at the start of runProcessWithinTrans.
   */
  private void putStatusRUN_SUCCESSFULLY(PlantProcess plantprocess) throws ServerArchipelException {
    plantprocess.setStatus(2);
    if (AppServer.getInstance().isNewSchedulingMechanism()) {
      plantprocess.setProcessedByAppSrv(null);
    }
    pdPlantProcess.storePlantProcessInfo(plantprocess, plantprocess.getSystemUserID());
    Transaction.commit();
    PlantProcessExport.markReadFilesDone();
  }

  /**
   * Error end state: status 3 with the processor cleared, stored and committed, then the same
   * exception is rethrown so the caller still sees the failure.
   */
  public void onProcessException(Exception e, PlantProcess plantprocess) throws Exception {
    plantprocess.setStatus(3);
    if (AppServer.getInstance().isNewSchedulingMechanism()) {
      plantprocess.setProcessedByAppSrv(null);
    }
    pdPlantProcess.storePlantProcessInfo(plantprocess, plantprocess.getSystemUserID());
    Transaction.commit();
    throw e;
  }

  /**
   * Runs one plant process and returns -1, or the log job ID for process 87. Order: mark in
   * progress (committed), set up the log job and write reference and comment, refresh script
   * active flags, run the pre-script, dispatch on the process ID, run the post-script, store the
   * end status. A failed script, or a sub-process leaving status 6 (or 3 for some IDs), stores the
   * status, commits and returns early, skipping everything after it. Exceptions thrown by the
   * process body are not caught here.
   */
  public long runProcessWithinTrans(PlantProcess plantprocess, boolean rescheduleProcess,
      String reference, String comment) throws Exception {
    // Only process 87 sets this; every other path returns -1, so onProcessExecFinally updates an
    // end timestamp only after process 87.
    long absLogProcessJob_id = -1;
    // Clears files remembered from an earlier run, so putStatusRUN_SUCCESSFULLY marks only files
    // read during this one.
    PlantProcessExport.forgetReadFiles();
    // The process type's ID picks the branch of the switch below and several special cases
    // elsewhere in this method.
    int col = (int) plantprocess.getProcess().getID();
    Calendar now = Calendar.getInstance();
    // Built from the same instant as now; it becomes the last-run time and the timestamp of every
    // script execution row of this run.
    Timestamp lastRun = new Timestamp(now.getTime().getTime());
    Timestamp plantprocessLastRun = null;
    // Process 69 reloads the plant process to keep its previous last-run time, because
    // putStatusINPROGRESS overwrites it with lastRun; the import at case 69 receives that earlier
    // value.
    if (col == 69) {
      pdPlantProcess.load(plantprocess);
      plantprocessLastRun = plantprocess.getLastRun();
    }

    int cleanUpdeliveryScans = -1;
    // Process 74 is only claimed when the plant setting CLEANUPDELIVERYSCANS is above 0. With 0,
    // an unset value or a read error (the value stays -1), the cleanup is skipped and at the end
    // this method sets no success status either.
    if (col == 74) {
      try {
        if (plantprocess != null && plantprocess.getPlant() != null) {
          cleanUpdeliveryScans =
              AppServer.getInstance().getIntSettingValue(plantprocess.getPlant(),
                  "CLEANUPDELIVERYSCANS");
        }
      } catch (Exception ex) {
        ExceptionHandlerServer.handleWithLogOnly(ex, "Error");
      }
      if (cleanUpdeliveryScans > 0) {
        putStatusINPROGRESS(plantprocess, col, now, lastRun, rescheduleProcess);
      }
    } else {
      putStatusINPROGRESS(plantprocess, col, now, lastRun, rescheduleProcess);
    }

    // -1 turns off log jobs; 2 makes each log job also write to a file (see setWriteAlsoInFile).
    // Other non-negative values create a log job without the file flag.
    int settingLogDestination = ScheduledProcessLogFile.getSettingLogDestination(plantprocess.getPlant());

    AbsLogProcessJob absLogProcessJob = null;

    // create an entry in AbsLogProcessJob, except for some processes
    if (settingLogDestination > -1 && col != 90 && col != 83 && col != 92 && col != 93
        && col != 104 && col != 91 && col != 120 && col != 126) {
      // Reached for every process ID except 83, 90, 91, 92, 93, 104, 120 and 126, and only when
      // logging is enabled; the excluded processes get a log job below only when a reference is
      // passed.
      LogProcessJob logProcessJob = Main.getBean(LogProcessJob.class);

      ContextAbsLogProcessJobCreation contextAbsLogprocess = new ContextAbsLogProcessJobCreation(null);
      contextAbsLogprocess.setPlantID(plantprocess.getPlant().getID());
      contextAbsLogprocess.setPlantProcessID(plantprocess.getID());

      absLogProcessJob =
          logProcessJob.createAbsLogProcessJobObject(contextAbsLogprocess);
      // A null log job is only logged; the run goes on without one, and sub-processes then see
      // null from getAbsLogProcessJob.
      if (absLogProcessJob != null) {
        absLogProcessJob.setWriteAlsoInFile(settingLogDestination == 2);
      } else {
        ExceptionHandlerServer
            .addToLogOnly("absLogProcessJob is null - could not be created, please check!!!");
      }

    }

    // write reference and comment to DB
    // in case there is no absLogProcessJob yet,
    // create a dummy absLogProcessJob - in order to link the reference to an
    // existing object
    if (absLogProcessJob == null && settingLogDestination > -1 && reference != null) {
      LogProcessJob logProcessJob = Main.getBean(LogProcessJob.class);

      ContextAbsLogProcessJobCreation contextAbsLogprocess = new ContextAbsLogProcessJobCreation(null);
      contextAbsLogprocess.setPlantID(plantprocess.getPlant().getID());
      contextAbsLogprocess.setPlantProcessID(plantprocess.getID());
      // Workstation -1 and no file output for this fallback job.
      contextAbsLogprocess.setWorkstationID(-1);

      absLogProcessJob =
          logProcessJob.createAbsLogProcessJobObject(contextAbsLogprocess);
      // do not write to file
      absLogProcessJob.setWriteAlsoInFile(false);
    }

    // The comment text may be null; writeReferenceAndCommentToDB then writes only the reference
    // line.
    if (absLogProcessJob != null && reference != null) {
      // write reference and comment to entry/es in AbsLogProcessJobPart
      writeReferenceAndCommentToDB(absLogProcessJob, reference, comment);
    }

    // Stored even when null, so sub-processes such as the turnover forecast, report e-mails and
    // the invoice job read the same job through getAbsLogProcessJob.
    plantprocess.setAbsLogProcessJob(absLogProcessJob);

    // Active flags are re-read from the database for each attached script, so a script switched
    // off since the plant process was loaded is not run.
    if (plantprocess.getPreScript() != null) {
      plantprocess.getPreScript().setActive(
          pdDatabaseScript.getActiveScript(plantprocess.getPreScript().getID()));
    }
    if (plantprocess.getScheduledScript() != null) {
      plantprocess.getScheduledScript().setActive(
          pdDatabaseScript.getActiveScript(plantprocess.getScheduledScript().getID()));
    }
    if (plantprocess.getPostScript() != null) {
      plantprocess.getPostScript().setActive(
          pdDatabaseScript.getActiveScript(plantprocess.getPostScript().getID()));
    }

    // An inactive script is only logged; the run continues without it.
    if (plantprocess.getPreScript() != null && !plantprocess.getPreScript().isActive()) {
      ExceptionHandlerServer.addToLogOnly("Plant process pre-script "
          + plantprocess.getPreScript().getCode() + " not active!", 2);
    }

    if (plantprocess.getScheduledScript() != null
        && !plantprocess.getScheduledScript().isActive()) {
      ExceptionHandlerServer.addToLogOnly("Plant process scheduled-script "
          + plantprocess.getScheduledScript().getCode() + " not active!", 2);
    }

    if (plantprocess.getPostScript() != null && !plantprocess.getPostScript().isActive()) {
      ExceptionHandlerServer.addToLogOnly("Plant process post-script "
          + plantprocess.getPostScript().getCode() + " not active!", 2);
    }

    // invoke PreScript if it exists
    if (plantprocess.getPreScript() != null && plantprocess.getPreScript().isActive()) {
      // Pre-script run in mode 1; the scheduled script uses 2 and the post-script 3. Any exception
      // sets result 1 instead of propagating, and an execution row with the script and lastRun is
      // written either way.
      DatabaseScriptExecution databaseScriptExecution = new DatabaseScriptExecution();
      databaseScriptExecution.setResult(0);
      try {
        ProcessDatabaseScript processDatabaseScript =
            Main.getBean(ProcessDatabaseScript.class);
        processDatabaseScript.run(null, plantprocess, 1); // prescript
      } catch (Exception e) {
        databaseScriptExecution.setResult(1);
      }
      databaseScriptExecution.setDatabaseScript(plantprocess.getPreScript());
      databaseScriptExecution.setTimestamp(lastRun);
      pdDatabaseScriptExecution.create(databaseScriptExecution);
      // Pre-script failure: status 4 is stored and committed, and the method returns -1 before the
      // process body, post-script or success status run.
      if (databaseScriptExecution.getResult() == 1) {
        plantprocess.setStatus(4); // Pre script failed.
        if (AppServer.getInstance().isNewSchedulingMechanism()) {
          plantprocess.setProcessedByAppSrv(null);
        }
        pdPlantProcess.storePlantProcessInfo(plantprocess, plantprocess.getSystemUserID());
        Transaction.commit();
        return absLogProcessJob_id;
      }
    }
    // Prepared for every run; only processes 40 to 42 use the receivable bean and 58 to 62 the
    // financial-interface bean.
    AccountReceivableOracle accountReceivableOracle =
        Main.getBean(AccountReceivableOracle.class);
    accountReceivableOracle.initialize(plantprocess);
    PosFinancialInterface posFinancialInterface =
        Main.getBean(PosFinancialInterface.class);
    posFinancialInterface.initialize(plantprocess.getPlant());

    // Shared by the many IDs that call runSQ and by process 91.
    StatusQuoScheduledProcess sqProcess =
        Main.getBean(StatusQuoScheduledProcess.class);

    // depending on the process code
    switch (col) {
      // All these IDs share runSQ, which 30 and 51 also call through their own cases. IDs with no
      // case at all, such as 8 to 11, 63, 89 and 143 to 146, run nothing but still get the
      // post-script and a success status.
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 23:
      case 24:
      case 36:
      case 38:
      case 39:
      case 71:
      case 72:
      case 88:
      case 124:
        sqProcess.runSQ(plantprocess);
        break;

      case 12:
        pdUniqueItem.putItemsInCirculation(plantprocess);
        break;

      case 13:
        pdUniqueItem.putAutoReplacementFlag(plantprocess);
        break;

      case 14:
        stockCountingService.importCountsFromHHt(plantprocess);
        break;

      case 15:
        PricesPDHelper pricesPricesPDHelper = Main
            .getBean(PricesPDHelper.class);
        pricesPricesPDHelper.priceUpdateAtAnniversaryDate(plantprocess);
        break;

      case 16:
        stockCountingService.importStockCountsFromEasyMobiDik(plantprocess);
        break;

      case 17:
        pdWearer.exportForLineCards(plantprocess);
        break;

      case 18:
        ImportSoilCount importSoilCount = Main.getBean(ImportSoilCount.class);
        importSoilCount.importSoilCountFiles(plantprocess);
        break;

      case 19:
        // make sure the session has a business unit with a plant
        if (getSession().getCurrentBusinessUnit() == null
            || getSession().getCurrentBusinessUnit().getPlant() == null) {
          // The session gets the plant's first business unit only when it has none or that unit
          // has no plant; an existing complete business unit is kept.
          getSession().setBusinessUnit(
              pdBusinessUnit.getFirstBusinessUnitOfPlant(plantprocess.getPlant()
                  .getID()));
        }

        GarmentDispenserInterface garmentDispenserInterface = Main
            .getBean(GarmentDispenserInterface.class);
        garmentDispenserInterface.exportToGarmentDispenser(plantprocess);
        // process aborted due to errors to prevent subsequent processes to run
        if (plantprocess.getStatus() == 6) {
          if (AppServer.getInstance().isNewSchedulingMechanism()) {
            plantprocess.setProcessedByAppSrv(null);
          }
          // The status set by the export is stored with the processor cleared and committed;
          // returning here skips the post-script and putStatusRUN_SUCCESSFULLY, so the abort
          // status is what remains.
          pdPlantProcess.storePlantProcessInfo(plantprocess, plantprocess.getSystemUserID());
          Transaction.commit();
          return absLogProcessJob_id;
        }
        break;

      case 20:
        GarmentDispenserInterface garmentDispenserInterface2 = Main
            .getBean(GarmentDispenserInterface.class);
        // Import counterpart of process 19; it also stops early when the import leaves status 3,
        // not only 6.
        garmentDispenserInterface2.importFromGarmentDispenser(plantprocess);
        // process aborted due to errors to prevent subsequent processes to run
        if (plantprocess.getStatus() == 6
            || plantprocess.getStatus() == 3) {
          if (AppServer.getInstance().isNewSchedulingMechanism()) {
            plantprocess.setProcessedByAppSrv(null);
          }
          pdPlantProcess.storePlantProcessInfo(plantprocess, plantprocess.getSystemUserID());
          Transaction.commit();
          return absLogProcessJob_id;
        }
        break;

      case 21:
      case 22:
      case 25:
      case 138:
        EmailInvoicesProcess emailInvoicesProcess =
            Main.getBean(EmailInvoicesProcess.class);
        // The process ID is passed on, so IDs 21, 22, 25 and 138 share one sender that can tell
        // them apart.
        emailInvoicesProcess.sendInvoicesByEmail(plantprocess, col);
        // process aborted due to errors to prevent subsequent processes to run
        if (plantprocess.getStatus() == 6) {
          if (AppServer.getInstance().isNewSchedulingMechanism()) {
            plantprocess.setProcessedByAppSrv(null);
          }
          pdPlantProcess.storePlantProcessInfo(plantprocess, plantprocess.getSystemUserID());
          Transaction.commit();
          return absLogProcessJob_id;
        }
        break;

      case 26:
      case 27:
      case 28:
        EmailInvoicesProcess emailInvoicesProcess2 =
            Main.getBean(EmailInvoicesProcess.class);
        // Fax variants 26 to 28; getAllServerProcesses drops these IDs for plants without the
        // FAXMODULE licence.
        emailInvoicesProcess2.sendInvoicesByFax(plantprocess, col);
        break;

      case 29:
        pdUniqueItem.putSeasonalFlag(plantprocess);
        break;

      case 30:
        sqProcess.runSQ(plantprocess);
        break;

      case 31:
        // Unlike 19, 75 or 76, the session's business unit is replaced unconditionally by the
        // plant's first one, and its plant is reset to a Plant holding only the plant ID.
        pdPlantProcess.load(plantprocess);
        getSession().setBusinessUnit(
            pdBusinessUnit.getFirstBusinessUnitOfPlant(plantprocess.getPlant().getID()));
        getSession().getCurrentBusinessUnit().setPlant(new Plant(plantprocess.getPlant().getID()));
        ScanProcedures scanProcedures = Main.getBean(ScanProcedures.class);
        scanProcedures.initialize(plantprocess);
        scanProcedures.ragAfterGracePeriod();
        break;

      case 32:
        pdPlantProcess.load(plantprocess);
        // The sort batch preparation runs only when the plant has the SORTINGSYSTEM module and its
        // value equals the code compared here; otherwise process 32 does nothing and still ends
        // successful.
        if (AppServer.getInstance().hasModule(plantprocess.getPlant().getCode(),
            "SORTINGSYSTEM")
            && AppServer.getInstance().getModuleValue(plantprocess.getPlant().getCode(),
                "SORTINGSYSTEM").equals("DVT")) {
          pdSortBatch.runSortBatchPreparation(plantprocess.getPlant().getID());
        }
        break;

      case 33:
        pdScan.cleanUpScans(plantprocess, true);
        break;
      case 34:
        pdScan.cleanUpScans(plantprocess, false);
        break;
      case 35:
        pdPlantProcess.load(plantprocess);
        // Create dummy session
        Session ds = AppServer.getInstance().createDummySession(plantprocess.getPlant());
        // The forecast runs inside a nested dummy session for the plant; endNestedSession in
        // finally ends it even when generation throws.
        try {
          AppServer.startNestedSession(ds);
          // Year and week come from today, and from-week equals to-week, so the forecast covers
          // only the current week.
          java.sql.Date forecastDate = new java.sql.Date(System.currentTimeMillis());
          int year = ABSUtil.getYearNumberOfWeek(forecastDate);
          int week = ABSUtil.getWeekNumber(forecastDate);
          // Starts as "NO", so an IOException reading the properties file selects the older
          // generator, while a readable file without REDESIGN selects the new one through the
          // "YES" default.
          String propertyRedesign = "NO";
          try {
            propertyRedesign =
                ServerMgr.getRefreshedPropertiesFile().getProperty("REDESIGN", "YES");
          } catch (IOException e) {
            e.printStackTrace();
          }
          if ("YES".equalsIgnoreCase(propertyRedesign)) { // NEW CODE
            generateTurnoverForecast_New(plantprocess.getPlant(), year, week, week, false,
                plantprocess.getAbsLogProcessJob());
          } else { // old code
            TurnoverForecastGenerator invoiceDirectGenerator =
                Main.getBean(TurnoverForecastGenerator.class);
            invoiceDirectGenerator.generateTurnoverForecast(plantprocess.getPlant(), forecastDate,
                year, week, week, false, plantprocess.getAbsLogProcessJob());
          }
        } finally {
          AppServer.endNestedSession();
        }
        // End create dummy session
        break;

      case 37:
        pdPlantProcess.load(plantprocess);

        // Create dummy session
        AppServer.getInstance().createDummySession(plantprocess.getPlant());
        {
          InternalValueCalculationProcess internalValueCalculationProcess =
              Main.getBean(InternalValueCalculationProcess.class);
          internalValueCalculationProcess.initialize(plantprocess);
          internalValueCalculationProcess.runProcess();
        }
        break;

      case 40:
        // Processes 40 to 42 reuse the receivable bean initialized with this plant process before
        // the switch.
        accountReceivableOracle.importOracleAccountReceivableLateCharge();
        break;
      case 41:
        accountReceivableOracle.exportOracleAccountReceivableCustomerInfo();
        break;
      case 42:
        accountReceivableOracle.exportOracleAccountReceivableInvoiceInfo();
        break;

      // temporary rent stop
      case 43:
        pdUniqueItem.temporaryWearerInventoryRentStop(plantprocess);
        break;

      case 44:
        Session dummySession = AppServer.getInstance().createDummySession(plantprocess.getPlant());
        {
          Main.getBean(AxaptaInterface.class).importPaymentConditionsFromFromAxapta(plantprocess);
        }
        break;

      case 45:
        dummySession = AppServer.getInstance().createDummySession(plantprocess.getPlant());
        {
          Main.getBean(AxaptaInterface.class).importWorkOrdersFromAxapta(plantprocess);
        }
        break;

      case 46:
        dummySession = AppServer.getInstance().createDummySession(plantprocess.getPlant());
        {
          Main.getBean(AxaptaInterface.class).exportInvoicesToAxapta(plantprocess);
        }
        break;

      case 47:

        ExportStockTransactionsInterface exportStockTransactionsInterface = Main
            .getBean(ExportStockTransactionsInterface.class);
        // Both dates are today, so the export covers a single day; no further filter is given.
        exportStockTransactionsInterface.exportStockTransactions(plantprocess, false,
            new Date(System.currentTimeMillis()), new Date(System.currentTimeMillis()), null);

        break;

      case 48:
        pdPlantProcess.load(plantprocess);
        pdProductListPerCustomer.disableSoilCountPerProduct(plantprocess);
        break;

      case 49:
        Main.getBean(AxaptaInterface.class).importProductsFromAxapta(plantprocess);
        break;

      case 50:
        pdUniqueItemNonPool.moveGarmentToOriginalCustomer(plantprocess, getResourceBundle());
        break;

      case 51:
        sqProcess.runSQ(plantprocess);
        break;

      case 52:
        ExportToDocuware exportToDocuware = Main.getBean(ExportToDocuware.class);
        exportToDocuware.initialize(plantprocess.getPlant(), true);
        exportToDocuware.createIndexAndPDFFilesForProcess();
        break;

      case 53:
        contractService.averageCalculationStandardDeliveries(plantprocess);
        break;

      case 54:
        ExportToCobra exportToCobra = Main.getBean(ExportToCobra.class);
        exportToCobra.createExportFile(plantprocess.getPlant());
        break;

      case 55:
        dummySession = AppServer.getInstance().createDummySession(plantprocess.getPlant());
        try {
          AppServer.startNestedSession(dummySession);
          ExportInvoicesToStralfors exportInvoicesToStralfors = Main.getBean(ExportInvoicesToStralfors.class);
          exportInvoicesToStralfors.exportInvoices(plantprocess.getPlant());
        } finally {
          AppServer.endNestedSession();
        }
        break;

      case 56:
        pdWearerBudgetTransaction.processWearerBudget(plantprocess);
        break;

      case 57:
        EDIFaktSystem ediFaktSystem = Main.getBean(EDIFaktSystem.class);
        // Every selection argument is null or -1; only the plant process is given, with 0 as the
        // third argument.
        ediFaktSystem
            .exportInvoicesToEDIFaktOIO(null, plantprocess, 0,
                null, null, -1, -1, -1,
                -1, -1, -1, null, null, -1);
        break;

      case 58:
        // IDs 58 to 62 map in order to export modes 1 to 5, all on the interface initialized with
        // the plant before the switch.
        posFinancialInterface.export(1);
        break;

      case 59:
        posFinancialInterface.export(2);
        break;

      case 60:
        posFinancialInterface.export(3);
        break;

      case 61:
        posFinancialInterface.export(4);
        break;

      case 62:
        posFinancialInterface.export(5);
        break;

      case 64:
        pdContract.updateContractPrices(plantprocess);
        break;

      case 65:
        pdContract.automaticExtendContracts(plantprocess);
        break;

      case 66:
        Session ds2 = AppServer.getInstance().createDummySession(plantprocess.getPlant());
        try {
          AppServer.startNestedSession(ds2);
          ImportOrdersTVNO importOrdersTVNO = Main.getBean(ImportOrdersTVNO.class);
          importOrdersTVNO.initialize(plantprocess.getPlant());
          importOrdersTVNO.doImport();
        } finally {
          AppServer.endNestedSession();
        }
        break;

      case 67:
        HL7Interface hl7Interface = Main.getBean(HL7Interface.class);
        hl7Interface.initialize(plantprocess.getPlant());
        hl7Interface.doImport();
        break;

      case 68:
        ExportDeliveryNotes exportDeliveryNotes = Main.getBean(ExportDeliveryNotes.class);
        exportDeliveryNotes.initialize(plantprocess.getPlant());
        exportDeliveryNotes.exportDeliveryNote();
        break;

      case 69:
        // Process 69 needs a business unit and a workstation that allows all products on delivery
        // notes. Without a session, a nested dummy session gets the plant's first business unit
        // and a workstation with ID -1. With a session, only a missing business unit or a
        // workstation with ID 0 or less is filled in, so a real workstation stays as it is.
        BusinessUnit bu = pdBusinessUnit.getFirstBusinessUnitOfPlant(plantprocess.getPlant().getID());
        if (getSession() == null) {
          Session ds4 = AppServer.getInstance().createDummySession(plantprocess.getPlant());
          try {
            AppServer.startNestedSession(ds4);
            ds4.setBusinessUnit(bu);
            Workstation dummyWorkstationDW = new Workstation(-1);
            dummyWorkstationDW.setDelNoteAllowAllProducts(true);
            dummyWorkstationDW.setDelNoteAllowAddProducts(1);
            ds4.setWorkstation(dummyWorkstationDW);
            ImportDWProcess importDW = Main.getBean(ImportDWProcess.class);
            importDW.importDW(plantprocess, plantprocessLastRun);
          } finally {
            AppServer.endNestedSession();
          }
        } else {
          if (getSession().getCurrentBusinessUnit() == null) {
            getSession().setBusinessUnit(bu);
            getSession().getCurrentBusinessUnit().setPlant(plantprocess.getPlant());
            if (plantprocess.getPlant().getLanguage() != null) {
              // The plant's language is set only together with a newly set business unit.
              getSession().setCurrentLanguage(plantprocess.getPlant().getLanguage());
            }
          }
          if (getSession().getWorkstation() == null
              || getSession().getWorkstation().getID() <= 0) {
            Workstation workstationDW;
            // An existing workstation with ID 0 or less is reused, so its delivery-note
            // permissions are changed on the session's own object.
            if (getSession().getWorkstation() == null) {
              workstationDW = new Workstation(-1);
            } else {
              workstationDW = getSession().getWorkstation();
            }
            workstationDW.setDelNoteAllowAllProducts(true);
            workstationDW.setDelNoteAllowAddProducts(1);
            getSession().setWorkstation(workstationDW);
          }
          ImportDWProcess importDW = Main.getBean(ImportDWProcess.class);
          // Receives the last-run time captured before putStatusINPROGRESS, not the new one.
          importDW.importDW(plantprocess, plantprocessLastRun);
        }
        break;

      case 70:
        InterfaceBOSWebSrv interfaceBOS = Main.getBean(InterfaceBOSWebSrv.class);
        interfaceBOS.removeWebSrvLog(plantprocess);
        break;

      case 73:
        pdPurchaseOrderHeader.processStockDelivery(plantprocess);
        break;
      case 74:
        // Reuses the setting read before the claim; with 0 or less nothing runs.
        if (cleanUpdeliveryScans > 0) {
          pdDeliveryScan.cleanUpDeliveryScans(plantprocess, cleanUpdeliveryScans);
        }
        break;
      case 75:
        // Turns on transaction caching under the invoice-job key before any loading for this
        // process.
        Transaction.startCaching(CacheManager.PROC_INVOICE_JOB);
        pdPlantProcess.load(plantprocess);
        BusinessUnit firstBU = pdBusinessUnit.getFirstBusinessUnitOfPlant(plantprocess.getPlant().getID());
        pdBusinessUnit.loadInfo(firstBU);
        // The session's business unit and language are only set when it has no business unit;
        // firstBU is passed separately and invoiceJob uses it for its closing session.
        if (getSession().getCurrentBusinessUnit() == null) {

          getSession().setBusinessUnit(firstBU);
          getSession().getCurrentBusinessUnit().setPlant(plantprocess.getPlant());
          if (plantprocess.getPlant().getLanguage() != null) {
            pdLanguage.loadInfo(plantprocess.getPlant().getLanguage());
            getSession().setCurrentLanguage(plantprocess.getPlant().getLanguage());
          }
        }
        invoiceJob(plantprocess, firstBU);
        break;

      case 76:
        pdPlantProcess.load(plantprocess);
        if (getSession().getCurrentBusinessUnit() == null) {
          getSession().setBusinessUnit(
              pdBusinessUnit.getFirstBusinessUnitOfPlant(plantprocess.getPlant().getID()));
          getSession().getCurrentBusinessUnit().setPlant(plantprocess.getPlant());
        }
        pdWorkOrder.checkMountOrderAvailability(plantprocess);
        break;

      case 77:
        BusinessUnit firstBUForExport = pdBusinessUnit.getFirstBusinessUnitOfPlant(plantprocess.getPlant().getID());
        // Processes 77, 78 and 81 use the same two-way setup as 69, without the workstation.
        // Without a session they use a nested dummy session with the plant's first business unit;
        // otherwise the current session is completed only where it lacks a business unit.
        if (getSession() == null) {
          Session ds5 = AppServer.getInstance().createDummySession(plantprocess.getPlant());
          try {
            AppServer.startNestedSession(ds5);
            ds5.setBusinessUnit(firstBUForExport);
            InterfaceIndaut interfaceIndaut = Main.getBean(InterfaceIndaut.class);
            interfaceIndaut.initialize(plantprocess);
            interfaceIndaut.exportIndaut();
          } finally {
            AppServer.endNestedSession();
          }
        } else {
          if (getSession().getCurrentBusinessUnit() == null) {
            getSession().setBusinessUnit(firstBUForExport);
            getSession().getCurrentBusinessUnit().setPlant(plantprocess.getPlant());
            if (plantprocess.getPlant().getLanguage() != null) {
              getSession().setCurrentLanguage(plantprocess.getPlant().getLanguage());
            }
          }
          InterfaceIndaut interfaceIndaut = Main.getBean(InterfaceIndaut.class);
          interfaceIndaut.initialize(plantprocess);
          interfaceIndaut.exportIndaut();
        }
        break;

      case 78:
        BusinessUnit firstBUForImport = pdBusinessUnit.getFirstBusinessUnitOfPlant(plantprocess.getPlant().getID());
        if (getSession() == null) {
          Session ds5 = AppServer.getInstance().createDummySession(plantprocess.getPlant());
          try {
            AppServer.startNestedSession(ds5);
            ds5.setBusinessUnit(firstBUForImport);
            InterfaceIndaut interfaceIndaut = Main.getBean(InterfaceIndaut.class);
            interfaceIndaut.initialize(plantprocess);
            interfaceIndaut.importIndaut();
          } finally {
            AppServer.endNestedSession();
          }
        } else {
          if (getSession().getCurrentBusinessUnit() == null) {
            getSession().setBusinessUnit(firstBUForImport);
            getSession().getCurrentBusinessUnit().setPlant(plantprocess.getPlant());
            if (plantprocess.getPlant().getLanguage() != null) {
              getSession().setCurrentLanguage(plantprocess.getPlant().getLanguage());
            }
          }
          InterfaceIndaut interfaceIndaut = Main.getBean(InterfaceIndaut.class);
          interfaceIndaut.initialize(plantprocess);
          interfaceIndaut.importIndaut();
        }
        break;

      case 79:
        InterfaceSoilScan interfaceSoilScan = Main.getBean(InterfaceSoilScan.class);
        interfaceSoilScan.importSoilScan(plantprocess);
        break;

      case 80:
        InterfaceAutomaticBilling interfaceAutomaticBilling = Main
            .getBean(InterfaceAutomaticBilling.class);
        interfaceAutomaticBilling.runProcess(plantprocess.getPlant());
        break;

      case 81:
        pdPlantProcess.load(plantprocess);
        BusinessUnit firstBusinessUnitOfPlant = pdBusinessUnit.getFirstBusinessUnitOfPlant(plantprocess.getPlant().getID());
        pdBusinessUnit.loadInfo(firstBusinessUnitOfPlant);

        if (getSession() == null) {
          Session ds5 = AppServer.getInstance().createDummySession(plantprocess.getPlant());
          try {
            AppServer.startNestedSession(ds5);
            ds5.setBusinessUnit(firstBusinessUnitOfPlant);
            PDSImportScheduledProcess PDSImportScheduledProcess1 = Main
                .getBean(PDSImportScheduledProcess.class);
            PDSImportScheduledProcess1.initialize(plantprocess, ServerMgr.isHowLogging());
            PDSImportScheduledProcess1.importPDS();
          } finally {
            AppServer.endNestedSession();
          }
        } else {
          // Unlike 77 and 78, process 81 sets no language when it fills in the business unit.
          if (getSession().getCurrentBusinessUnit() == null) {
            getSession().setBusinessUnit(firstBusinessUnitOfPlant);
            getSession().getCurrentBusinessUnit().setPlant(plantprocess.getPlant());
          }
          PDSImportScheduledProcess PDSImportScheduledProcess1 = Main.getBean(PDSImportScheduledProcess.class);
          PDSImportScheduledProcess1.initialize(plantprocess, ServerMgr.isHowLogging());
          PDSImportScheduledProcess1.importPDS();
        }
        break;
      case 82:
        ProcessCleanUpLogs processCleanUpLogs = Main.getBean(ProcessCleanUpLogs.class);
        processCleanUpLogs.initialize(plantprocess);
        processCleanUpLogs.run();
        break;

      case 83:
        HTSFinancialStockTransactionProcessing calculatePaymentTermHOS = Main
            .getBean(HTSFinancialStockTransactionProcessing.class);
        calculatePaymentTermHOS.runCollectProcess(plantprocess);
        // Process 83 commits right after its collection step, so that work stays even if the
        // post-script later fails.
        Transaction.commit();
        break;

      case 84:
        HTSFinancialStockTransactionProcessing financialStockTransactionProcessing = Main
            .getBean(HTSFinancialStockTransactionProcessing.class);
        financialStockTransactionProcessing.runExportProcess(plantprocess);
        break;

      case 85:
        BusinessUnit firstBUSettle = pdBusinessUnit.getFirstBusinessUnitOfPlant(plantprocess.getPlant().getID());
        pdBusinessUnit.loadInfo(firstBUSettle);
        // The business unit is loaded before the dummy session is created, then set on it inside
        // the nested session together with the plant.
        Session dummySessionSettle = AppServer.getInstance().createDummySession(plantprocess.getPlant());

        try {
          AppServer.startNestedSession(dummySessionSettle);
          dummySessionSettle.setBusinessUnit(firstBUSettle);
          dummySessionSettle.getCurrentBusinessUnit().setPlant(plantprocess.getPlant());
          SettleWebCatalogRoutesProcessing settleWebCatalogRoutesProcessing = Main
              .getBean(SettleWebCatalogRoutesProcessing.class);
          settleWebCatalogRoutesProcessing.runProcess(plantprocess);
        } finally {
          AppServer.endNestedSession();
        }
        break;

      case 86:
        ProcessCleanUpWearers processCleanUpWearers =
            Main.getBean(ProcessCleanUpWearers.class);
        processCleanUpWearers.initialize(plantprocess);
        processCleanUpWearers.run();
        break;

      case 87:
        BusinessIntelligenceProcessing businessIntelligence = Main
            .getBean(BusinessIntelligenceProcessing.class);
        businessIntelligence.runRevenueGrowthProcess(plantprocess);

        // Process 87 alone returns its log job ID, so onProcessExecFinally later writes the job's
        // end timestamp.
        if (plantprocess != null && plantprocess.getAbsLogProcessJob() != null) {
          absLogProcessJob_id = plantprocess.getAbsLogProcessJob().getID();
        }
        break;

      case 90:
        // Process 90 runs the scheduled script itself. A failure is recorded with status 5 and
        // committed, and the run ends there, as a failed pre- or post-script does.
        if (plantprocess.getScheduledScript() != null && plantprocess.getScheduledScript().isActive()) {
          // When the scheduled script is missing or inactive, process 90 does nothing and still
          // ends successful. Its execution row keeps more than the pre- and post-script rows: the
          // script text, reference, comment and exception message, which stays empty on success.
          DatabaseScriptExecution databaseScriptExecution = new DatabaseScriptExecution();
          databaseScriptExecution.setResult(0);
          String errMsg = "";
          try {
            ProcessDatabaseScript processDatabaseScript = Main.getBean(ProcessDatabaseScript.class);
            processDatabaseScript.run(null, plantprocess, 2);
          } catch (Exception e) {
            databaseScriptExecution.setResult(1);
            errMsg = e.getMessage();
          }
          databaseScriptExecution.setDatabaseScript(plantprocess.getScheduledScript());
          databaseScriptExecution.setTimestamp(lastRun);
          databaseScriptExecution.setScript(plantprocess.getScheduledScript().getScript());
          databaseScriptExecution.setReference(reference);
          databaseScriptExecution.setComment(comment);
          databaseScriptExecution.setStatusMessage(errMsg);
          pdDatabaseScriptExecution.create(databaseScriptExecution);
          if (databaseScriptExecution.getResult() == 1) {
            // scheduled script failed
            plantprocess.setStatus(5);
            if (AppServer.getInstance().isNewSchedulingMechanism()) {
              plantprocess.setProcessedByAppSrv(null);
            }
            pdPlantProcess.storePlantProcessInfo(plantprocess, plantprocess.getSystemUserID());
            Transaction.commit();
            return absLogProcessJob_id;
          }
        }
        break;

      case 91:
        sqProcess.runExportInvoicesToEtra(plantprocess);
        break;

      case 92:
        // Processes 92, 93 and 104 get an int return code. Anything but 0 becomes an exception
        // carrying the code, for example "Returned value 2", and status handling for it falls to
        // whoever called this method.
        int imResult = processWmuWebSales(true, plantprocess.getID());
        if (imResult != 0) {
          throw new ServerArchipelException("Returned value " + imResult);
        }
        break;

      case 93:
        int exResult = processWmuWebSales(false, plantprocess.getID());
        if (exResult != 0) {
          throw new ServerArchipelException("Returned value " + exResult);
        }
        break;

      case 94:
        ProcessExportToItella processExportToItella =
            Main.getBean(ProcessExportToItella.class);
        processExportToItella.initialize(plantprocess);
        processExportToItella.run();
        break;

      case 95:
        ProcessCleanUpHistInvData processCleanUpHistorical =
            Main.getBean(ProcessCleanUpHistInvData.class);
        processCleanUpHistorical.initialize(plantprocess);
        processCleanUpHistorical.run();
        break;

      case 96:
        ProcessImportLctTransactions processImportLctTransactions =
            Main.getBean(ProcessImportLctTransactions.class);
        processImportLctTransactions.run(plantprocess);
        break;

      case 97:
        // Same return-code rule as 92, but the message points to the log file instead of stating
        // the code.
        int purgeResult = genericPurge(plantprocess.getPlant().getID(), plantprocess.getID());
        if (purgeResult != 0) {
          throw new ServerArchipelException("Error running generic purge! Check logfile...");
        }
        break;

      case 98:
        pdPlantProcess.load(plantprocess);
        bu = pdBusinessUnit.getFirstBusinessUnitOfPlant(plantprocess.getPlant().getID());
        pdBusinessUnit.loadInfo(bu);
        // Processes 98 and 99 always replace the session's business unit with the plant's first
        // one. At the end, a status of 3 left by the transfer leads to a rollback instead of a
        // success status.
        getSession().setBusinessUnit(bu);
        getSession().getCurrentBusinessUnit().setPlant(plantprocess.getPlant());
        ProcessCreditCardTransaction processCreditCardTransaction = Main
            .getBean(ProcessCreditCardTransaction.class);
        processCreditCardTransaction.exportTransactions(plantprocess);
        break;

      case 99:
        pdPlantProcess.load(plantprocess);
        bu = pdBusinessUnit.getFirstBusinessUnitOfPlant(plantprocess.getPlant().getID());
        pdBusinessUnit.loadInfo(bu);
        getSession().setBusinessUnit(bu);
        getSession().getCurrentBusinessUnit().setPlant(plantprocess.getPlant());
        processCreditCardTransaction = Main.getBean(ProcessCreditCardTransaction.class);
        processCreditCardTransaction.importTransactions(plantprocess);
        break;

      case 100:
      case 101:
        // 100 and 101 share one sender variable chosen by the inner switch: 100 turns on grouping,
        // 101 first fills in a missing business unit.
        SendReportsByEmail sendReportsByEmail = null;
        switch (col) {
          case 100:
            sendReportsByEmail = Main.getBean(SendDeliveryNotesByEmail.class);
            sendReportsByEmail.setGrouppingUsed(true);
            break;
          case 101:
            if (getSession().getCurrentBusinessUnit() == null) {
              pdPlantProcess.load(plantprocess);
              bu = pdBusinessUnit.getFirstBusinessUnitOfPlant(plantprocess.getPlant().getID());
              pdBusinessUnit.loadInfo(bu);
              getSession().setBusinessUnit(bu);
              getSession().getCurrentBusinessUnit().setPlant(plantprocess.getPlant());
            }
            sendReportsByEmail = Main.getBean(SendConsignmentNotesByEmail.class);
            break;
          default:
            sendReportsByEmail = null;
            break;
        }
        if (sendReportsByEmail != null) {
          sendReportsByEmail.sendReportsByEmail(plantprocess, plantprocess.getAbsLogProcessJob());
          // process aborted due to errors to prevent subsequent processes to run
          if (plantprocess.getStatus() == 6
              || plantprocess.getStatus() == 3) {
            // Same early stop as for 20: status 6 or 3 is stored with the processor cleared and
            // committed, and the post-script is skipped.
            if (AppServer.getInstance().isNewSchedulingMechanism()) {
              plantprocess.setProcessedByAppSrv(null);
            }
            pdPlantProcess.storePlantProcessInfo(plantprocess, plantprocess.getSystemUserID());
            Transaction.commit();
            return absLogProcessJob_id;
          }
        }
        break;

      case 102:
        ProcessInactivateCustomerDeliverySchemes processInactivateCustomerDeliverySchemes = Main
            .getBean(ProcessInactivateCustomerDeliverySchemes.class);
        processInactivateCustomerDeliverySchemes.run(plantprocess);
        break;

      case 103:
        dummySession = AppServer.getInstance().createDummySession(plantprocess.getPlant());
        try {
          AppServer.startNestedSession(dummySession);
          ProcessPrintPickOrders processPrintPickOrders = Main.getBean(ProcessPrintPickOrders.class);
          processPrintPickOrders.initialize(plantprocess);
          processPrintPickOrders.run();
        } finally {
          AppServer.endNestedSession();
        }
        break;

      case 104:
        int lossResult = processLossForPoolItems(plantprocess.getID());
        if (lossResult != 0) {
          throw new ServerArchipelException("Returned value " + lossResult);
        }
        break;

      case 105:
        dummySession = AppServer.getInstance().createDummySession(plantprocess.getPlant());
        try {
          AppServer.startNestedSession(dummySession);
          StatementGeneratorProcess statementGeneratorProcess = Main.getBean(StatementGeneratorProcess.class);
          statementGeneratorProcess.initialize(plantprocess);
          statementGeneratorProcess.generateFinanceCharges();
        } finally {
          AppServer.endNestedSession();
        }
        break;

      case 106:
        dummySession = AppServer.getInstance().createDummySession(plantprocess.getPlant());
        try {
          AppServer.startNestedSession(dummySession);
          StatementGeneratorProcess statementGeneratorProcess =
              Main.getBean(StatementGeneratorProcess.class);
          statementGeneratorProcess.initialize(plantprocess);
          // The process ID is passed as a mode; 114 passes 114 to the same call after generating
          // finance charges, and 147 uses generateStatements instead.
          statementGeneratorProcess.generatePrintAndExportStatements(106);
        } finally {
          AppServer.endNestedSession();
        }
        break;

      case 107:
        dummySession = AppServer.getInstance().createDummySession(plantprocess.getPlant());
        try {
          AppServer.startNestedSession(dummySession);
          pdPlantProcess.processExportInvoicesToGP(plantprocess);
        } finally {
          AppServer.endNestedSession();
        }
        break;

      case 108:
        dummySession = AppServer.getInstance().createDummySession(plantprocess.getPlant());
        try {
          AppServer.startNestedSession(dummySession);
          ProcessExportInvoicesToPDF processExInvoicesToPDF = Main.getBean(ProcessExportInvoicesToPDF.class);
          processExInvoicesToPDF.initialize(plantprocess);
          processExInvoicesToPDF.run();
        } finally {
          AppServer.endNestedSession();
        }
        break;

      case 109:
        dummySession = AppServer.getInstance().createDummySession(plantprocess.getPlant());
        try {
          AppServer.startNestedSession(dummySession);
          pdPlantProcess.processImportCustomersOnHoldFromGP(plantprocess);
        } finally {
          AppServer.endNestedSession();
        }
        break;

      case 110:
        dummySession = AppServer.getInstance().createDummySession(plantprocess.getPlant());
        try {
          AppServer.startNestedSession(dummySession);
          pdPlantProcess.processImportSalesItemCostFromGP(plantprocess);
        } finally {
          AppServer.endNestedSession();
        }
        break;

      case 111:
        dummySession = AppServer.getInstance().createDummySession(plantprocess.getPlant());
        try {
          AppServer.startNestedSession(dummySession);
          pdPlantProcess.processImportDirectSalesItemFromGP(plantprocess);
        } finally {
          AppServer.endNestedSession();
        }
        break;

      case 112:
        dummySession = AppServer.getInstance().createDummySession(plantprocess.getPlant());
        try {
          AppServer.startNestedSession(dummySession);
          pdPlantProcess.processExportDispatchedSalesItemToGP(plantprocess);
        } finally {
          AppServer.endNestedSession();
        }
        break;

      case 113:
        dummySession = AppServer.getInstance().createDummySession(plantprocess.getPlant());
        try {
          AppServer.startNestedSession(dummySession);
          ProcessExportInvoicesSMG processExportInvoicesSMG = Main.getBean(ProcessExportInvoicesSMG.class);
          processExportInvoicesSMG.initialize(plantprocess);
          processExportInvoicesSMG.exportInvoices();
        } finally {
          AppServer.endNestedSession();
        }
        break;

      case 114:
        // run FinanceChargesProcess then PrintAndExportStatements
        dummySession = AppServer.getInstance().createDummySession(plantprocess.getPlant());
        try {
          AppServer.startNestedSession(dummySession);
          // One initialized instance runs both steps in order within the same nested session.
          StatementGeneratorProcess proc = Main.getBean(StatementGeneratorProcess.class);
          proc.initialize(plantprocess);
          proc.generateFinanceCharges();
          proc.generatePrintAndExportStatements(114);
        } finally {
          AppServer.endNestedSession();
        }
        break;

      case 115: // Email POD (Proof Of Delivery)
        dummySession = AppServer.getInstance().createDummySession(plantprocess.getPlant());
        try {
          AppServer.startNestedSession(dummySession);
          ProcessEmailPOD processEmailPOD = Main.getBean(ProcessEmailPOD.class);
          processEmailPOD.setPlantProcess(plantprocess);
          processEmailPOD.runScheduledProcess();
        } finally {
          AppServer.endNestedSession();
        }
        break;

      case 116:
        processFillSizeRatio(plantprocess.getPlant().getID(), plantprocess.getID());
        break;

      case 117:
        dummySession = AppServer.getInstance().createDummySession(plantprocess.getPlant());
        try {
          AppServer.startNestedSession(dummySession);
          ProcessSaperionPDFArchiving processSaperionPdfArchiving =
              Main.getBean(ProcessSaperionPDFArchiving.class);
          processSaperionPdfArchiving.doExport(plantprocess);
        } finally {
          AppServer.endNestedSession();
        }
        break;

      case 118:
        processUpdateDeliveryVariationsLLG(plantprocess.getID());
        break;

      case 119:
        processScrutiny(plantprocess.getPlant().getID(), plantprocess.getID());
        break;

      case 120:
        processDetermineSlowFastMovers(plantprocess.getID());
        break;

      case 121:
        dummySession = AppServer.getInstance().createDummySession(plantprocess.getPlant());
        try {
          AppServer.startNestedSession(dummySession);
          processCompleteWeighingTickets(plantprocess.getPlant());
        } finally {
          AppServer.endNestedSession();
        }
        break;

      case 122:
        processAddORDVToExistingPN(plantprocess.getPlant().getID());
        break;

      case 123:
        processAutoCompleteCleanroomCharges(plantprocess);
        break;

      case 125:
        processImportContractPurchaseOrder();
        break;

      case 126:
        processDeliveredQuantitiesPlannedData(plantprocess.getPlant().getID(),
            plantprocess.getID(), plantprocess.getSystemUserID());
        break;

      case 127:
        processRecalculateNormStockLevels(plantprocess);
        break;

      case 128:
        processRecalculateStandardDeliveries(plantprocess);
        break;

      case 129:
        processFillWeightBasedDeliveryHistory(plantprocess.getPlant().getID(),
            plantprocess.getSystemUserID(), plantprocess.getID());
        break;

      case 130:
        // The report sender may set status 6 or 3; the check below treats both as an abort.
        processSendContainerUsageReportByEmail(plantprocess);
        // process aborted due to errors to prevent subsequent processes to run
        if (plantprocess.getStatus() == 6
            || plantprocess.getStatus() == 3) {
          if (AppServer.getInstance().isNewSchedulingMechanism()) {
            plantprocess.setProcessedByAppSrv(null);
          }
          pdPlantProcess.storePlantProcessInfo(plantprocess, plantprocess.getSystemUserID());
          Transaction.commit();
          return absLogProcessJob_id;
        }
        break;

      case 131:
        processImportPERLStockCounts(plantprocess.getPlant().getID());
        break;

      case 132:
        processDeliveryEfficiencyCheck(plantprocess.getPlant().getID());
        break;

      case 133:
        processChargeToProductWeekly(plantprocess);
        break;
      case 134:
        processChargeToProductDaily(plantprocess);
        break;
      case 135:
        processCloseRemitBatchPortal();
        break;
      case 136:
        pdPlantProcess.processFillProdProcBufferSnapshot(plantprocess);
        break;
      case 137:
        Session dummySessionSettleSubcontractorRoutes = AppServer.getInstance()
            .createDummySession(plantprocess.getPlant());
        BusinessUnit firstBUSettleSubcontractorRoutes =
            pdBusinessUnit.getFirstBusinessUnitOfPlant(plantprocess.getPlant()
                .getID());
        // Here the business unit is set on the dummy session before the nested session starts,
        // whereas 85 sets it after.
        dummySessionSettleSubcontractorRoutes.setBusinessUnit(firstBUSettleSubcontractorRoutes);
        try {
          AppServer.startNestedSession(dummySessionSettleSubcontractorRoutes);
          SettleSubcontractorRoutesProcessing settleSubcontractorRoutesProcessing =
              Main.getBean(SettleSubcontractorRoutesProcessing.class);
          settleSubcontractorRoutesProcessing.runProcess(plantprocess);
        } finally {
          AppServer.endNestedSession();
        }
        break;
      case 139:
        processFillDeliveryAverage(plantprocess);
        break;
      case 140:
        processCreateResidentialInscan(plantprocess);
        break;

      case 141:
        // 141 and 142 share the chipping-rate calculation, with formula mode 1 and 2.
        procesCalculateChippingRateStandardFormula(plantprocess);
        break;
      case 142:
        procesCalculateChippingRateDeviatingFormula(plantprocess);
        break;

      case 147:
        // run FinanceChargesProcess then GenerateStatements
        dummySession = AppServer.getInstance().createDummySession(plantprocess.getPlant());
        try {
          AppServer.startNestedSession(dummySession);
          StatementGeneratorProcess generate = Main.getBean(StatementGeneratorProcess.class);
          generate.initialize(plantprocess);
          generate.generateFinanceCharges();
          generate.generateStatements(147);
        } finally {
          AppServer.endNestedSession();
        }
        break;

    }
    // The post stage is skipped only when process 127 or 128 ends with status 6 or 3; then the
    // status left by the process is stored with the processor cleared and committed. Every other
    // run reaches the post-script, including other IDs that end with status 3.
    if (!((col == 127 || col == 128)
        && (plantprocess.getStatus() == 6 || plantprocess.getStatus() == 3))) {
      // Post-script mode 3; a failure stores status 5, commits and returns before any success
      // status is set.
      if (plantprocess.getPostScript() != null && plantprocess.getPostScript().isActive()) {
        DatabaseScriptExecution databaseScriptExecution = new DatabaseScriptExecution();
        databaseScriptExecution.setResult(0);
        try {
          ProcessDatabaseScript processDatabaseScript = Main.getBean(ProcessDatabaseScript.class);
          processDatabaseScript.run(null, plantprocess, 3);
        } catch (Exception e) {
          databaseScriptExecution.setResult(1);
        }
        databaseScriptExecution.setDatabaseScript(plantprocess.getPostScript());
        databaseScriptExecution.setTimestamp(lastRun);
        pdDatabaseScriptExecution.create(databaseScriptExecution);
        if (databaseScriptExecution.getResult() == 1) {
          plantprocess.setStatus(5); // Post script failed.
          if (AppServer.getInstance().isNewSchedulingMechanism()) {
            plantprocess.setProcessedByAppSrv(null);
          }
          pdPlantProcess.storePlantProcessInfo(plantprocess, plantprocess.getSystemUserID());
          Transaction.commit();
          return absLogProcessJob_id;
        }
      }

      // End status by process: 74 gets success only if its cleanup ran. 98, 99 and 137 roll back
      // when the process left status 3, which discards uncommitted work but not the earlier
      // committed in-progress claim. All others are marked successful.
      if (col == 74) {
        if (cleanUpdeliveryScans > 0) {
          putStatusRUN_SUCCESSFULLY(plantprocess);
        }
      } else if (col == 99 || col == 98 || col == 137) {
        if (plantprocess.getStatus() == 3) {
          Transaction.rollback();
        } else {
          putStatusRUN_SUCCESSFULLY(plantprocess);
        }
      } else {
        putStatusRUN_SUCCESSFULLY(plantprocess);
      }
      // A further store follows on every path of this branch, including after a rollback or a
      // skipped 74; this method does not commit it.
      pdPlantProcess.storePlantProcessInfo(plantprocess, plantprocess.getSystemUserID());
    } else {
      if (AppServer.getInstance().isNewSchedulingMechanism()) {
        plantprocess.setProcessedByAppSrv(null);
      }
      pdPlantProcess.storePlantProcessInfo(plantprocess, plantprocess.getSystemUserID());
      Transaction.commit();
    }
    return absLogProcessJob_id;
  }

  /**
   * Runs the turnover forecast for each business unit of the plant: one doGenerate per unit with
   * that unit's invoiceable customers, reusing one parameter object whose business unit is
   * switched each time. The session's business unit follows the loop and is left at the last unit.
   * A plant with no business units produces nothing.
   */
  public void generateTurnoverForecast_New(Plant plant, int year, int fromWeekNo,
      int toWeekNo, boolean skip, AbsLogProcessJob absLogProcessJob)
      throws ServerArchipelException {
    InvoiceGeneratorTurnoverForecast invoiceGeneratorTurnoverForecast =
        Main.getBean(InvoiceGeneratorTurnoverForecast.class);
    InvoiceParametersForTurnoverDTO invoiceParamForTurnoverDTO =
        new InvoiceParametersForTurnoverDTO();
    invoiceParamForTurnoverDTO.setYear(year);
    invoiceParamForTurnoverDTO.setFromWeekNo(fromWeekNo);
    invoiceParamForTurnoverDTO.setToWeekNo(toWeekNo);
    invoiceParamForTurnoverDTO.setSkip(skip);
    // Only a starting value; the loop overwrites it before the first doGenerate.
    invoiceParamForTurnoverDTO.setBusinessUnit(getSession().getCurrentBusinessUnit());
    // The forecast date is always today, whatever year and week range is given.
    invoiceParamForTurnoverDTO.setForecastDate(new Date(System.currentTimeMillis()));
    invoiceParamForTurnoverDTO.setProcessingFileName("GenerateTurnoverForecast");
    SelectionCriteria sc = new SelectionCriteria();
    sc.addCondition("plantID", SelectionCriteria.EQUAL, Long.valueOf(plant.getID()),
        SelectionCriteria.AND);
    ArrayList businessUnits = pdBusinessUnit.getCollection(sc);
    if (businessUnits == null || businessUnits.size() == 0) {
      return;
    }
    Iterator it = businessUnits.iterator();
    while (it.hasNext()) {
      BusinessUnit bu = (BusinessUnit) it.next();

      bu.setPlant(plant);
      getSession().setBusinessUnit(bu);
      invoiceParamForTurnoverDTO.setBusinessUnit(bu);

      // a progress listener is created for every business unit
      new ProxyCallbackProgressListener(null);

      ArrayList customers =
          pdCustomer.getCustomersToInvoice(-1, 0, 999999999999L, false, false, null,
              bu, false);

      invoiceGeneratorTurnoverForecast.doGenerate(customers, invoiceParamForTurnoverDTO);
    }
  }

  /**
   * Mode 2 here and 1 in the standard-formula variant below; both go to the same calculation.
   */
  private void procesCalculateChippingRateDeviatingFormula(PlantProcess plantprocess)
      throws ServerArchipelException {
    ProcessChippingRate processChippingRate = Main.getBean(ProcessChippingRate.class);
    processChippingRate.calculateChippingPercentage(plantprocess, 2);
  }

  private void procesCalculateChippingRateStandardFormula(PlantProcess plantprocess)
      throws ServerArchipelException {
    ProcessChippingRate processChippingRate = Main.getBean(ProcessChippingRate.class);
    processChippingRate.calculateChippingPercentage(plantprocess, 1);
  }

  /**
   * Return code 0 means success to the dispatcher, which throws for any other value.
   */
  private int processLossForPoolItems(long plantProcessId) throws SQLException {
    return pdInvoiceHeader.processLossForPoolItems(plantProcessId);
  }

  private int processWmuWebSales(boolean isImportProcess, long plantProcessId) throws SQLException {
    return pdInvoiceHeader.processWmuWebSales(isImportProcess, plantProcessId);
  }

  private int genericPurge(long plantId, long plantProcessId) throws ServerArchipelException {
    return pdInvoiceHeader.genericPurge(plantId, plantProcessId);
  }

  /**
   * Returns -1 for a null or empty list, and also after a failure if the exception handler returns
   * instead of rethrowing; otherwise the value from createReportParams.
   */
  public long createReportParams(ArrayList<ReportParam> reportParams)
      throws ServerArchipelException {
    if (reportParams != null && reportParams.size() > 0) {
      try {
        return pdReportParam.createReportParams(reportParams);
      } catch (Exception e) {
        ExceptionHandlerServer.handle(e);
        return -1;
      }
    }
    return -1;
  }

  public void updateCDNResidentialPrinterQueueRecord(long uiID, long clientDeliveryNoteID)
      throws ServerArchipelException {
    pdPrintQueueResidentialItem.updateClientDeliveryNote(uiID, clientDeliveryNoteID);
  }

  /**
   * Overload with the patching flag: station number from the session's workstation code and
   * fromWebApp false.
   */
  public PrintQueueResidentialItem createResidentialPrinterQueueRecord(PersistentObject po,
      long labelPrinterID, long labelLayoutID, long clientDeliveryNoteID, int quantity,
      boolean isReprint, boolean userSaysToInvoice, boolean userSaysToChargePatching)
      throws ServerArchipelException {
    return createResidentialPrinterQueueRecord(po, labelPrinterID, labelLayoutID,
        clientDeliveryNoteID, quantity, isReprint, userSaysToInvoice, userSaysToChargePatching,
        getSession().getWorkstationCode());
  }

  /**
   * Patching not charged and station number from the session.
   */
  public PrintQueueResidentialItem createResidentialPrinterQueueRecord(PersistentObject po,
      long labelPrinterID, long labelLayoutID, long clientDeliveryNoteID, int quantity,
      boolean isReprint, boolean userSaysToInvoice) throws ServerArchipelException {
    return createResidentialPrinterQueueRecord(po, labelPrinterID, labelLayoutID,
        clientDeliveryNoteID, quantity, isReprint, userSaysToInvoice,
        getSession().getWorkstationCode());
  }

  /**
   * Explicit station number; patching not charged.
   */
  public PrintQueueResidentialItem createResidentialPrinterQueueRecord(PersistentObject po,
      long labelPrinterID, long labelLayoutID, long clientDeliveryNoteID, int quantity,
      boolean isReprint, boolean userSaysToInvoice, String stationNumber)
      throws ServerArchipelException {
    return createResidentialPrinterQueueRecord(po, labelPrinterID, labelLayoutID,
        clientDeliveryNoteID, quantity, isReprint, userSaysToInvoice, false, stationNumber);
  }

  /**
   * fromWebApp false, so the charge decision is kept as computed.
   */
  public PrintQueueResidentialItem createResidentialPrinterQueueRecord(PersistentObject po,
      long labelPrinterID, long labelLayoutID, long clientDeliveryNoteID, int quantity,
      boolean isReprint, boolean userSaysToInvoice, boolean userSaysToChargePatching,
      String stationNumber) throws ServerArchipelException {
    return createResidentialPrinterQueueRecord(po, labelPrinterID, labelLayoutID,
        clientDeliveryNoteID, quantity, isReprint, userSaysToInvoice,
        userSaysToChargePatching, stationNumber, false);
  }

  /**
   * Creates a residential label row. It reads the charging mode, reloads and locks the client, and
   * chooses the invoiced business unit. It then decides whether the label is chargeable and
   * whether it uses up one free label, creates the row, and prints at once or renders the line
   * depending on the printer. The setting is read before the null check, so a null po still costs
   * that lookup and then returns null.
   */
  public PrintQueueResidentialItem createResidentialPrinterQueueRecord(PersistentObject po,
      long labelPrinterID, long labelLayoutID, long clientDeliveryNoteID, int quantity,
      boolean isReprint, boolean userSaysToInvoice, boolean userSaysToChargePatching,
      String stationNumber, boolean fromWebApp) throws ServerArchipelException {

    int chargeResidentialLabels;
    try {
      chargeResidentialLabels =
          AppServer.getIntSettingValue("CHARGERESIDENTIALLABELS");
    } catch (Exception ex) {
      ExceptionHandlerServer.handleWithLogOnly(ex,
          "Error getting system setting CHARGERESIDENTIALLABELS");
      // A failed read falls back to mode 1: free labels are used up first and only labels beyond
      // them are charged.
      chargeResidentialLabels = 1; // default
    }
    if (po == null) {
      return null;
    }

    // Unchecked cast. The client is reread by ID rather than taken from the item, its details and
    // customer are loaded, and it is locked before the free-label count can change.
    UniqueResidentialItem uri = (UniqueResidentialItem) po;
    Client client = pdClient.getClientByID(uri.getClient().getID());
    pdClient.loadDetails(client);
    pdCustomer.loadInfo(client.getCustomer());
    pdClient.lockAndGetUpdateInfo(client);

    BusinessUnit invoicedBU = null;
    long invoicedBU_ID = -1;
    // A result above -1 names the business unit to invoice; -1 means none is set, and the
    // session's business unit is used.
    invoicedBU_ID =
        pdCustomerActivities.getInvoicedBUForPrintQueueResidentialLabels(client.getCustomer()
            .getID(), getSession().getCurrentBusinessUnit().getID());
    if (invoicedBU_ID > -1L) {
      invoicedBU = new BusinessUnit(invoicedBU_ID);
    } else {
      invoicedBU = getSession().getCurrentBusinessUnit();
    }

    // decrement freeOfCharge if exists
    boolean chargeLabel = true;
    boolean decrFreeOfCharge = false;
    boolean existsFreeOfChargeLabels = false;
    // Without the FAKT module no free label is used up and the row is never chargeable, whatever
    // the mode.
    boolean hasModuleFakt = AppServer.getInstance().hasModule("FAKT");
    if (hasModuleFakt) {
      if (client != null && client.getBillingInfo() != null) {
        existsFreeOfChargeLabels = client.getBillingInfo().getLabelsFreeOfCharge() > 0;
      }
      // Example for mode 3, first print, 2 free labels: the count drops to 1 and chargeLabel is
      // false. Same mode with 0 free labels and userSaysToInvoice true: no decrement, and
      // chargeLabel is true because && binds before ||. A mode outside 0 to 5 keeps chargeLabel
      // true and uses no free label.
      switch (chargeResidentialLabels) {
        case 0:
          // Charge no Residential labels
          decrFreeOfCharge = false;
          chargeLabel = false;
          break;
        case 1:
          // Charge non-free-of-charge Residential labels only
          decrFreeOfCharge = existsFreeOfChargeLabels;
          chargeLabel = !existsFreeOfChargeLabels;
          break;
        case 2:
          // Charge Reprinted Residential labels only
          decrFreeOfCharge = false;
          chargeLabel = isReprint;
          break;
        case 3:
          // Charge reprints, and non-free-of-charge labels if the user says to invoice
          decrFreeOfCharge = !isReprint && existsFreeOfChargeLabels;
          chargeLabel = isReprint || !existsFreeOfChargeLabels && userSaysToInvoice;
          break;
        case 4:
          // Charge non-free-of-charge labels that are not reprints
          decrFreeOfCharge = !isReprint && existsFreeOfChargeLabels;
          chargeLabel = !isReprint && !existsFreeOfChargeLabels;
          break;
        case 5:
          // Charge non-free-of-charge labels that are not reprints if the user says to invoice
          decrFreeOfCharge = !isReprint && existsFreeOfChargeLabels;
          chargeLabel = !isReprint && !existsFreeOfChargeLabels && userSaysToInvoice;
          break;
      }
      // One free label is used per call regardless of quantity, so printing 5 copies lowers the
      // count by 1. The client is stored but not committed here.
      if (decrFreeOfCharge) {
        client.getBillingInfo().setLabelsFreeOfCharge(
            client.getBillingInfo().getLabelsFreeOfCharge() - 1);
        pdClient.store(client);
      }
    }

    // labels printed from the web application are not charged
    if (fromWebApp) {
      // Applied after the decrement, so a web print can still use up a free label in modes that
      // decrement, yet it is never charged.
      chargeLabel = false;
    }

    PrintQueueResidentialItem printQueue = new PrintQueueResidentialItem();
    LabelPrinter labelPrinter = new LabelPrinter(labelPrinterID);
    pdLabelPrinter.load(labelPrinter);

    printQueue.setLabelPrinter(labelPrinter);
    printQueue.setCreationDate(new Timestamp(System.currentTimeMillis()));
    printQueue.setLabelLayout(new LabelLayout(labelLayoutID));
    printQueue.setProcessed(false);
    printQueue.setUniqueResidentialItem(uri);
    printQueue.setClient(client);
    printQueue.setStationNumber(stationNumber);
    printQueue.setQuantity(quantity);
    printQueue.setBusinessUnit(getSession().getCurrentBusinessUnit());
    printQueue.setInvoicedBusinessUnit(invoicedBU);
    printQueue.setInvoiceLine(null);
    printQueue.setPrice(null);
    printQueue.setAmount(0.0);
    printQueue.setClientDeliveryNoteID(clientDeliveryNoteID);
    printQueue.setChargeable(hasModuleFakt && chargeLabel);
    // Preprinted follows the item's runtime type: true for a UniqueResidentialItemProduct.
    printQueue.setPreprinted((Object) uri instanceof UniqueResidentialItemProduct ? true : false);
    printQueue.setPatching(userSaysToChargePatching ? 1 : 0); // 1 when patching is to be charged

    // Created first because rendering loads extra print information for this row.
    printQueue.setID(pdPrintQueueResidentialItem.create(printQueue));
    // Printers with generatePrintFile 1 or 2 get the rendered line attached; any other value
    // prints at once, passing false for commitTransaction.
    if (labelPrinter.getGeneratePrintFile() == 1) {
      StringBuffer strBuff = this.getLineToPrintLabel(printQueue);
      printQueue.setStringBufferToPrint(strBuff);
    } else if (labelPrinter.getGeneratePrintFile() == 2) {
      StringBuffer strBuff = this.getLineToPrintLabel(printQueue);
      printQueue.setStringBufferToPrint(strBuff);
    } else {
      // print label directly (or write to ASCII file)
      LabelPrintersManager labelPrintersManager = Main.getBean(LabelPrintersManager.class);
      labelPrintersManager.printLabelOnServer(printQueue, labelPrinter, false);
    }

    return printQueue;

  }

  // Build pdf files for the invoice appendixes; returns the total page count and the list of pdf files.
  public ArrayList<?> exportInvoiceAppendixes(Plant plant, SendReportsFromServer sendReportsFromServer,
      InvoiceHeader ih, Language language, boolean filterOnCustomerLanguage, int copyNumber,
      String sysSettingWeighingUnit) {
    // Positional result: index 0 is the Integer page total, index 1 the list of file names. Both
    // are present even when nothing was exported (0 and an empty list).
    ArrayList<Object> returnedData = new ArrayList<>(2);
    int totalPages = 0;
    ArrayList<String> allPdfFiles = new ArrayList<>();
    ArrayList<InvoiceAppendix> appendixes = null;
    InvoiceAppendix invoiceAppendix = null;

    try {
      // A failed lookup is logged and treated as no appendixes.
      appendixes = retrieveInvoiceAppendixes(ih.getID());
    } catch (Exception e) {
      ExceptionHandlerServer.handleWithLogOnly(e, "");
      appendixes = null;
    }

    if (appendixes != null && appendixes.size() > 0) {
      for (Iterator<InvoiceAppendix> itIa = appendixes.iterator(); itIa.hasNext();) {
        invoiceAppendix = itIa.next();
        // Appendixes of type 18 are exported only for copy 0; any later copy skips them.
        if (invoiceAppendix.getInvoiceAppendixType() == 18
            && copyNumber > 0) {
          continue;
        }
        try {
          String aFileName =
              sendReportsFromServer.exportInvoiceAppendix(plant, ih, invoiceAppendix, language,
                  filterOnCustomerLanguage, ih.getDebtor().getNumber(), sysSettingWeighingUnit,
                  null);

          // The page count is read from sendReportsFromServer right after each export. A null or
          // blank file name adds neither pages nor a file, and a failed appendix is logged while
          // the loop moves on.
          if (aFileName != null && !"".equalsIgnoreCase(aFileName.trim())) {
            int aPages = sendReportsFromServer.getPageCount();
            totalPages = totalPages + aPages;
            allPdfFiles.add(aFileName);
          }
        } catch (Exception e) {
          ExceptionHandlerServer.handleWithLogOnly(e, "");
        }
      }
    }
    returnedData.add(0, totalPages);
    returnedData.add(1, allPdfFiles);
    return returnedData;
  }

  private ArrayList<InvoiceAppendix> retrieveInvoiceAppendixes(long invoiceId)
      throws ServerArchipelException {
    ArrayList<InvoiceAppendix> cachedInvoiceAppendixes = null;
    SelectionCriteria sc = new SelectionCriteria();
    // Excludes appendixes with report type 2; the three flags are passed as shown.
    sc.addCondition("reporttype", SelectionCriteria.NOT_EQUAL, Integer.valueOf(2),
		        SelectionCriteria.AND);
    cachedInvoiceAppendixes =
        pdInvoiceHeader.getAppendixesToPrintForInvoiceWithSC(invoiceId, sc, true, false, false);
    return cachedInvoiceAppendixes;
  }

  /**
   * Runs the invoice jobs scheduled for today. A schedule whose job has an SQ process, unless the
   * old SQ path applies, is marked 6 and retried, with a five-minute sleep after each pass where
   * none could run, so the method waits until every schedule can run. A runnable schedule is
   * marked 2, invoiced per business unit in nested dummy sessions, marked 3 when an invoice was
   * made, and moved to a done list. Finally the done schedules are summarized and closed under
   * firstBU. Exceptions go to ExceptionHandlerServer.handle.
   */
  private void invoiceJob(PlantProcess plantprocess, BusinessUnit firstBU)
      throws ServerArchipelException {
    if (logger.isInfoEnabled()) {
      logger.info("Process InvoiceJob ");
    }
    Timestamp startTimestamp = new Timestamp(System.currentTimeMillis());
    ABSResourceBundle res = ABSResourceBundle.getBundle("InvoiceJob_Res", getSession().getLocale());
    // Step 1 : search invoicejobs

    Date startDate = new Date(System.currentTimeMillis());
    boolean isCreateInvoice = false;
    String invoiceJobLogDir =
        AppServer.getInstance().getStringSettingValue(plantprocess.getPlant(),
            "INVOICEJOBLOGDIR");
    if (logger.isInfoEnabled()) {
      logger.info("invoiceJobLogDir = " + invoiceJobLogDir);
    }
    boolean settingStoreTestInvoiceJob = AppServer.getInstance().getBooleanSettingValue(plantprocess.getPlant(), "STORETESTINVINVOICEJOB");

    int settingLogDestination = ScheduledProcessLogFile.getSettingLogDestination(plantprocess.getPlant());
    long absLogProcessJobID = -1;

    // The log job ID is passed on only for destinations other than -1 and 1; otherwise it stays
    // -1.
    if (settingLogDestination > -1 && settingLogDestination != 1) {
      AbsLogProcessJob absLogProcessJob = plantprocess.getAbsLogProcessJob();
      if (absLogProcessJob != null) {
        absLogProcessJobID = absLogProcessJob.getID();
      }
    }

    // Log file named after the process type's log file name, with the plant process's last-run
    // time passed as text.
    ScheduledProcessLogFile logProcessInvoiceJob =
        new ScheduledProcessLogFile(
            plantprocess.getProcess().getLogFileName(),
            ABSUtil.getTimestampToString(plantprocess.getLastRun()),
            null, ScheduledProcessLogFile.STYLE_SQ, absLogProcessJobID, settingLogDestination);
    try {
      ArrayList<InvoiceJobSchedule> invoicejobSchedules = pdInvoiceJob.getInvoiceJobScheduleForProcess(startDate);

      ArrayList<InvoiceJobSchedule> invoicejobSchedules_copy = new ArrayList<>();

      Hashtable<String, ArrayList<ScheduledProcessLogFile>> filesPerBU = new Hashtable<>();
      String folder = "";

      boolean existSQProcess = false;
      boolean useOldSQ = false;
      int i = 0;

      logProcessInvoiceJob.addMessageLinePlusNewLine(res.getString("msgInvJob_processing"));
      logProcessInvoiceJob.addMessageLinePlusNewLine("" + res.getString("msgStartDateTime") + " "
          + DateFormat.getDateTimeInstance().format(startTimestamp));

      // Example with schedules A and B, A waiting: A is marked 6 and i becomes 1. B runs, is
      // removed, and i returns to 0. The next pass sees only A, so i becomes 1, equals the size,
      // and the thread sleeps five minutes and starts over at 0.
      while (invoicejobSchedules.size() > 0) {

        InvoiceJobSchedule invoiceJobSchedule = invoicejobSchedules.get(i);
        InvoiceJob ij = new InvoiceJob(invoiceJobSchedule.getInvoiceJob().getID());
        pdInvoiceJobSchedule.load(invoiceJobSchedule);
        pdInvoiceJob.loadInfo(ij);
        // The old SQ path applies when the job's invoice type is 3 and the schedule's run type is
        // 0.
        useOldSQ = ij.getInvoiceType() == 3
            && invoiceJobSchedule.getTypeRun() == 0 ? true
            : false;
        existSQProcess =
            pdPlantProcess.checkExistSQProcessForInvoiceJob(invoiceJobSchedule.getInvoiceJob(),
                useOldSQ);
        if (!existSQProcess || useOldSQ) { // Step 1 : update invoicejob schedule
                                           // status
          updateStatusInvoiceJobSchedule(2, invoiceJobSchedule.getID());
          i = 0;
        } else {
          // Status 6 is committed by updateStatusInvoiceJobSchedule; the extra commit below runs
          // only for run types other than 0.
          updateStatusInvoiceJobSchedule(6, invoiceJobSchedule.getID());
          i = i + 1;
          if (invoicejobSchedules.size() == i) {
            // sleep 5 mn
            Thread.sleep(1000 * 60 * 5);
            i = 0;
          }
          if (invoiceJobSchedule.getTypeRun() != 0) {
            Transaction.commit();
          }
          continue;
        }

        // Step 2 : create invoice for InvoiceJob
        // & create output files
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("invoiceJob", SelectionCriteria.EQUAL, Long.valueOf(invoiceJobSchedule.getInvoiceJob()
            .getID()), SelectionCriteria.AND);
        ArrayList<InvoiceJobBusinessUnit> invoiceJobBusinessUnits = pdInvoiceJobBusinessUnit.getCollection(sc);

        if (invoiceJobBusinessUnits != null && invoiceJobBusinessUnits.size() > 0) {
          pdInvoiceJob.loadDetails(ij);
          logProcessInvoiceJob.addMessageLinePlusNewLine(""
              + res.getString("titleInvoiceJob")
              + " "
              + ij.getCode()
              + " "
              + ((invoiceJobSchedule.getTypeRun() != 0) ? res
                  .getString("msgStep1") : res.getString("msgGenerate")) + " "
              + res.getString("msgStartAt") + " "
              + DateFormat.getDateTimeInstance().format(new Time(System.currentTimeMillis())));
          invoiceJobSchedule.setInvoiceJob(ij);

          for (Iterator<InvoiceJobBusinessUnit> it = invoiceJobBusinessUnits.iterator(); it.hasNext();) {
            InvoiceJobBusinessUnit ijbu = it.next();
            // only process invoice job business units if there is an invoice
            // frequency
            // for this BU
            boolean processForBU = pdInvoiceJob.getInvoiceFrequencyID(ijbu.getBusinessUnit().getID()) != -999L;
            if (!processForBU && invoiceJobSchedule.getInvoiceJob().getCluster() != null) {
              processForBU = pdInvoiceJob.getInvoiceFrequencyFromCluster(invoiceJobSchedule.getInvoiceJob()
					   						.getCluster().getID()) != 0L;
            }

            if (processForBU) {
              // Create dummy session to be able to use newid as usual
              Session ds = AppServer.getInstance().createDummySession(ijbu.getBusinessUnit().getPlant());
              try {
                AppServer.startNestedSession(ds);
                // The dummy session uses the business unit's own plant and that unit, so
                // generation runs as that unit.
                ds.setBusinessUnit(ijbu.getBusinessUnit());

                // Step - Generate Invoice
                InvoiceJobGenerator invoiceJobGenerator =
                    Main.getBean(InvoiceJobGenerator.class);
                invoiceJobGenerator.setStartTimestamp(startTimestamp);
                // Overwritten for each business unit, so step 3 sees the result of the last unit
                // processed.
                isCreateInvoice =
                    invoiceJobGenerator.generateInvoice(invoiceJobSchedule, ijbu,
                        invoiceJobLogDir, absLogProcessJobID, (existSQProcess && useOldSQ),
                        settingStoreTestInvoiceJob);
                Hashtable<String, ArrayList<ScheduledProcessLogFile>> fbu =
                    invoiceJobGenerator.getFilesPerBU();
                ArrayList<ScheduledProcessLogFile> files = null;
                // File lists are merged under a key of e-mail address, "||" and the job
                // business-unit ID, e.g. "<address>||12", so output from several schedules for the
                // same unit collects in one list.
                if (filesPerBU.containsKey(ijbu.getEmailAddress() + "||" + ijbu.getID())) {
                  files = filesPerBU.get(ijbu.getEmailAddress() + "||" + ijbu.getID());
                } else {
                  files = new ArrayList<>();
                }
                if (fbu.get(ijbu.getEmailAddress() + "||" + ijbu.getID()) != null) {
                  files.addAll(fbu.get(ijbu.getEmailAddress() + "||" + ijbu.getID()));
                }

                filesPerBU.put(ijbu.getEmailAddress() + "||" + ijbu.getID(), files);
                // Only the last generator's folder is kept and passed to the closing step.
                folder = invoiceJobGenerator.getFolder();
              } finally {
                AppServer.endNestedSession();
              }
            }
          }
        }

        // Step 3 : update invoicejob Schedule
        if (isCreateInvoice) {
          updateStatusInvoiceJobSchedule(3, invoiceJobSchedule.getID());
        }
        // The schedule moves to the done list and is removed by object from the pending list; i
        // resets to 0 so the next pass starts from the front.
        invoicejobSchedules_copy.add(invoiceJobSchedule);
        // remove from list
        invoicejobSchedules.remove(invoiceJobSchedule);
        i = 0;
        if (invoiceJobSchedule.getTypeRun() != 0) {
          Transaction.commit();
        }

      }

      // Generate summary data
      Hashtable<InvoiceJob, List<InvoiceJobSchedule>> allInvoiceJobSchedForInvJob;
      allInvoiceJobSchedForInvJob = new Hashtable<>();

      for (Iterator<InvoiceJobSchedule> iterInvoiceJobSched = invoicejobSchedules_copy
          .iterator(); iterInvoiceJobSched.hasNext();) {

        InvoiceJobSchedule invoiceJobSched = iterInvoiceJobSched.next();
        // Done schedules with run type other than 0 and 2 are marked 4.
        if (invoiceJobSched.getTypeRun() != 0
            && invoiceJobSched.getTypeRun() != 2) {
          updateStatusInvoiceJobSchedule(4, invoiceJobSched.getID());
        }

        List<InvoiceJobSchedule> invJobSchedForInvJob = new ArrayList<>();
        logProcessInvoiceJob.addMessageLinePlusNewLine(""
            + res.getString("titleInvoiceJob") + " "
            + invoiceJobSched.getInvoiceJob().getCode() + " " + res.getString("msgStep3") + " "
            + res.getString("msgStartAt") + " "
            + DateFormat.getDateTimeInstance().format(new Time(System.currentTimeMillis())));
        long invjobID = invoiceJobSched.getInvoiceJob().getID();
        // Groups schedules by invoice job: if a key with the same ID is present, the list stored
        // under this schedule's job object is extended; otherwise a new list starts.
        Enumeration<InvoiceJob> allInvJob = allInvoiceJobSchedForInvJob.keys();
        while (allInvJob.hasMoreElements()) {
          InvoiceJob invoiceJob = allInvJob.nextElement();
          if (invjobID == invoiceJob.getID()) {
            invJobSchedForInvJob = allInvoiceJobSchedForInvJob.get(invoiceJobSched.getInvoiceJob());
          }
        }
        invJobSchedForInvJob.add(invoiceJobSched);
        allInvoiceJobSchedForInvJob.put(invoiceJobSched.getInvoiceJob(), invJobSchedForInvJob);

        pdInvoiceJobSchedule.updateAfterGeneratingProcess(invoiceJobSched);
      }

      // Create dummy session to be able to use newid as usual
      Session ds = AppServer.getInstance().createDummySession(plantprocess.getPlant());
      try {
        AppServer.startNestedSession(ds);
        // The summary and closing run in one nested dummy session for the plant with firstBU, and
        // receive the merged file lists and the last folder.
        ds.setBusinessUnit(firstBU);
        InvoiceJobGenerator invoiceJobGenerator =
            Main.getBean(InvoiceJobGenerator.class);
        // Step 4 - Write summary to logfile
        invoiceJobGenerator.writeSummary(startTimestamp, allInvoiceJobSchedForInvJob,
            invoiceJobLogDir, absLogProcessJobID);

        if (filesPerBU != null) {
          invoiceJobGenerator.setFilesPerBU(filesPerBU);
        }
        invoiceJobGenerator.setFolder(folder);
        invoiceJobGenerator.closeInvoiceJob(invoicejobSchedules_copy, plantprocess,
            logProcessInvoiceJob, settingStoreTestInvoiceJob);
      } finally {
        AppServer.endNestedSession();
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      // The log file is ended even after a failure; errors while ending it are handled separately.
      try {
        if (logProcessInvoiceJob != null) {
          logProcessInvoiceJob.end();
        }
      } catch (Exception ex) {
        ExceptionHandlerServer.handle(ex, " ", null, Locale.getDefault());
      }
    }
  }

  /**
   * Commits each status change on its own. On failure it rolls back, which also discards any other
   * uncommitted work in the transaction, and then hands the error to the handler.
   */
  private void updateStatusInvoiceJobSchedule(long status, long invoiceJobScheduleID)
      throws ServerArchipelException {
    try {
      pdInvoiceJobSchedule.updateStatus(status, invoiceJobScheduleID);
      Transaction.commit();
    } catch (Exception e) {
      Transaction.rollback();
      ExceptionHandlerServer.handle(e);
    }
  }

  private void processImportContractPurchaseOrder() throws SQLException {
    pdPurchaseOrderHeader.processImportContractPurchaseOrder();
  }

  private void processCloseRemitBatchPortal() throws RemoteException, ServerArchipelException {
    pdRemitBatch.closeAllRemitBatchPortal();
  }

  private void processDeliveredQuantitiesPlannedData(long plantId, long plantProcessId,
      long systemUserId) throws SQLException {
    pdDeliveryHistory.processDeliveredQuantitiesPlannedData(plantId, plantProcessId, systemUserId);
  }

  private void processRecalculateNormStockLevels(PlantProcess plantprocess) throws SQLException, ServerArchipelException {
    pdDeliveryHistory.processRecalculateNormStockLevels(plantprocess);
  }

  private void processRecalculateStandardDeliveries(PlantProcess plantprocess) throws SQLException, ServerArchipelException {
    pdDeliveryHistory.processRecalculateStandardDeliveries(plantprocess);
  }

  private void processFillSizeRatio(long plantId, long plantProcessId) throws SQLException, ServerArchipelException {
    pdPlantProcess.processFillSizeRatio(plantId, plantProcessId);
  }

  /**
   * Delegates to processUpdateDeliveryDate on the plant-process persistence object; dispatched as
   * process 118.
   */
  private void processUpdateDeliveryVariationsLLG(long plantProcessId) throws SQLException, ServerArchipelException {
    pdPlantProcess.processUpdateDeliveryDate(plantProcessId);
  }

  private void processScrutiny(long plantId, long plantProcessId) throws SQLException, ServerArchipelException {
    pdPlantProcess.processScrutiny(plantId, plantProcessId);
  }

  private void processAddORDVToExistingPN(long plantId) throws SQLException, ServerArchipelException {
    pdPlantProcess.processAddORDVToExistingPN(plantId);
  }

  private void processAutoCompleteCleanroomCharges(PlantProcess plantProcess) throws SQLException,
      ServerArchipelException {
    pdPlantProcess.processAutoCompleteCleanroomCharges(plantProcess);
  }

  /**
   * Web entry point: never a reprint, never invoiced by the user, no patching, and fromWebApp true
   * so the label is not charged. Free labels may still be used up, depending on the mode.
   */
  public PrintQueueResidentialItem createResidentialPrinterQueueRecordFromWeb(
      PersistentObject po, long labelPrinterID, long labelLayoutID, long clientDeliveryNoteID,
      int quantity, String stationNumber) throws ServerArchipelException {
    return createResidentialPrinterQueueRecord(po, labelPrinterID, labelLayoutID,
        clientDeliveryNoteID, quantity, false, false, false, stationNumber, true);
  }

  private void processDetermineSlowFastMovers(long plantProcessId) throws SQLException, ServerArchipelException {
    pdPlantProcess.processDetermineSlowFastMovers(plantProcessId);
  }

  /**
   * Completes each weighing ticket returned by getCollectionForCleanUp with today's date, one
   * processWeighingTicketWithinTrans call per ticket. An exception stops the loop and goes to the
   * handler, so the remaining tickets are not processed in this call.
   */
  public void processCompleteWeighingTickets(Plant plant) throws ServerArchipelException {

    try {
      // initialize plant departments up front, because completing a weighing
      // ticket may process it again for a laundry department
      if (ABSUtil.isEmpty(plant.getAllPlantDepartments())) {
        plant.setAllPlantDepartments(genericLoadAll(plant.getID(), PlantDepartment.class));
      }

      ArrayList<WeighingTicket> weighingTicketsNotProcessed =
          pdWeighingTicket.getCollectionForCleanUp(false, false, false, true, false, new Date(
              System.currentTimeMillis()));
      if (weighingTicketsNotProcessed != null && weighingTicketsNotProcessed.size() > 0) {
        for (Iterator<WeighingTicket> it = weighingTicketsNotProcessed.iterator(); it.hasNext();) {
          WeighingTicket wt = it.next();
          deliveryService.processWeighingTicketWithinTrans(wt);
        }
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    }
  }

  /**
   * Upsert keyed by web user and page: an existing row gets the new value, otherwise a row is
   * created. Errors go to the handler.
   */
  public void saveWebUserGridSettings(long webUserID, String page, String value)
      throws ServerArchipelException {
    try {
      WebUserGridSettings wugs = pdWebUserGridSettings.getByWebUserIDAndPage(webUserID, page);
      if (wugs != null) {
        wugs.setValue(value);
        pdWebUserGridSettings.store(wugs);
      } else {
        wugs = new WebUserGridSettings();
        wugs.setWebUser(new WEBUser(webUserID));
        wugs.setPage(page);
        wugs.setValue(value);
        pdWebUserGridSettings.create(wugs);
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    }
  }

  /**
   * Same upsert as the grid settings, keyed by web user, page and property.
   */
  public void saveWebUserSearchSettings(long webUserID, String page, String property, String value)
      throws ServerArchipelException {
    try {
      WebUserSearchSettings wugs =
          pdWebUserSearchSettings.getByWebUserIDPageAndProperty(webUserID, page, property);
      if (wugs != null) {
        wugs.setValue(value);
        pdWebUserSearchSettings.store(wugs);
      } else {
        wugs = new WebUserSearchSettings();
        wugs.setWebUser(new WEBUser(webUserID));
        wugs.setPage(page);
        wugs.setProperty(property);
        wugs.setValue(value);
        pdWebUserSearchSettings.create(wugs);
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    }
  }

  private void processFillWeightBasedDeliveryHistory(long plantId, long systemUserID,
      long plantProcessId) throws SQLException, ServerArchipelException {
    pdPlantProcess.processFillWeightBasedDeliveryHistory(plantId, systemUserID, plantProcessId);
  }

  /**
   * Three render paths. Ordinary PrintQueue rows are reloaded by ID and rendered with
   * getLineToPrintLabel. Label types 6, 7, 9 and 10 use getLineToPrintLabelORS without a reload.
   * Anything else must be a PrintQueueResidentialItem, which has its extra print information
   * loaded first. The printer's info is loaded on every path.
   */
  protected StringBuffer getLineToPrintLabel(IPrintQueue printQueue) throws ServerArchipelException {
    if (printQueue instanceof PrintQueue) {
      pdLabelPrinter.loadInfo(printQueue.getLabelPrinter());

      if (((PrintQueue) printQueue).getLabelType() != 6 && ((PrintQueue) printQueue).getLabelType() != 7
          && ((PrintQueue) printQueue).getLabelType() != 10
          && ((PrintQueue) printQueue).getLabelType() != 9) {
        pdPrintQueue.load(((PrintQueue) printQueue));
        LabelPrintersManager labelPrintersManager = Main
            .getBean(LabelPrintersManager.class);
        return labelPrintersManager.getLineToPrintLabel(((PrintQueue) printQueue),
            printQueue.getLabelPrinter());
      }
      LabelPrintersManager labelPrintersManager =
          Main.getBean(LabelPrintersManager.class);
      return labelPrintersManager.getLineToPrintLabelORS(((PrintQueue) printQueue),
          printQueue.getLabelPrinter());

    }
    pdPrintQueueResidentialItem.loadAdditionalPrintInformation(((PrintQueueResidentialItem) printQueue));
    pdLabelPrinter.loadInfo(printQueue.getLabelPrinter());
    LabelPrintersManager labelPrintersManager = Main.getBean(LabelPrintersManager.class);
    return labelPrintersManager.getLineToPrintLabel(
        ((PrintQueueResidentialItem) printQueue), printQueue.getLabelPrinter());
  }

  /**
   * Writes one log part under the job: the reference as its first line, then the comment split at
   * each newline. Example: comment "a\nb\n" gives lines "a", "b" and an empty line, and a null
   * comment writes only the reference. Nothing is written when the job ID is 0 or less or
   * reference is null, and errors go to the handler.
   */
  public void writeReferenceAndCommentToDB(AbsLogProcessJob absLogProcessJob, String reference,
      String comment) throws ServerArchipelException {
    LogProcessJob logProcessJob = Main.getBean(LogProcessJob.class);
    long absLogProcessJobId = absLogProcessJob.getID();
    if (absLogProcessJobId > 0 && reference != null) {
      try {
        AbsLogProcessJobPart p = new AbsLogProcessJobPart();
        p.setAbsLogProcessJob(new AbsLogProcessJob(absLogProcessJobId));
        p = Main.getBean(LogProcessJob.class).createAbsLogProcessJobPart(p);

        logProcessJob.writeAbsProcessLogLineToDB(p.getID(), reference, 1);

        // write comment to DB, divide into multiple lines if necessary
        String msg = comment;
        if (msg != null && !msg.contains("\n")) {
          logProcessJob.writeAbsProcessLogLineToDB(p.getID(), comment, 1);
        } else {
          while (msg != null && msg.contains("\n")) {
            int pos = msg.indexOf("\n");
            String str = msg.substring(0, pos);

            logProcessJob.writeAbsProcessLogLineToDB(p.getID(), str, 1);
            msg = msg.substring(pos + 1);
          }

          if (msg != null) {
            logProcessJob.writeAbsProcessLogLineToDB(p.getID(), msg, 1);
          }
        }

      } catch (Exception ex) {
        ExceptionHandlerServer.handle(ex);
      }
    }
  }

  /**
   * Only positive IDs are updated, so with the current dispatcher only runs of process 87 get an
   * end timestamp through this call.
   */
  public void onProcessExecFinally(long absLogProcessJob_id) throws ServerArchipelException {
    if (absLogProcessJob_id > 0) {
      LogProcessJob logProcessJob = Main.getBean(LogProcessJob.class);
      logProcessJob.updateAbsLogProcessJobForEndTimestamp(absLogProcessJob_id);
    }
  }

  /**
   * The sender may set status 6 or 3 on the plant process; case 130 checks for both after this
   * returns.
   */
  private void processSendContainerUsageReportByEmail(PlantProcess plantprocess) throws Exception {
    SendReportsByEmail sendReportsByEmail = Main.getBean(SendContainerUsageReportsByEmail.class);
    sendReportsByEmail.sendReportsByEmail(plantprocess, plantprocess.getAbsLogProcessJob());
  }

  private void processImportPERLStockCounts(long plantId) throws Exception {
    pdPlantProcess.processImportPERLStockCounts(plantId);
  }

  private void processDeliveryEfficiencyCheck(long plantId) throws Exception {
    pdPlantProcess.processDeliveryEfficiencyCheck(plantId);
  }

  private void processChargeToProductWeekly(PlantProcess plantprocess) throws Exception {
    pdPlantProcess.processChargeToProductWeekly(plantprocess);
  }

  private void processChargeToProductDaily(PlantProcess plantprocess) throws Exception {
    pdPlantProcess.processChargeToProductDaily(plantprocess);
  }

  // A dialog is licensed for a plant unless its demo period has ended.
  public boolean isWorkflowDialogLicensedForPlant(String dialogCode, long plantID) {
    // The first entry whose code matches decides. A non-demo entry is licensed, and a demo entry
    // stays licensed until one day after its end timestamp, e.g. an end at 00:00 on day D is
    // licensed through day D. A null or empty code, or no matching entry, gives false.
    boolean licensed = false;
    if (dialogCode == null || dialogCode.isEmpty()) {
      return licensed;
    }
    List<Dialogs> licensedDialogs = ServerMgr.getInstance().getDialogsPerPlant(plantID);
    for (Dialogs licensedDialog : licensedDialogs) {
      if (!licensedDialog.getCode().equals(dialogCode)) {
        continue;
      }
      if (licensedDialog.isDemo()) {
        java.util.Date demoEndDate = licensedDialog.getDemoEndDate();
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.setTime(demoEndDate);
        cal.add(Calendar.DAY_OF_YEAR, 1); // extend demoEndDate with one day - don't take the time into account!

        Calendar currentDate = Calendar.getInstance();
        if (cal.before(currentDate)) {
          return licensed;
        }
      }
      licensed = true;
      break;
    }
    return licensed;
  }

  /**
   * Collects the code and name of each plant for which the dialog is not licensed; null or empty
   * input gives an empty list.
   */
  private List<DTOCode> getPlantsNotLicensedForWorkflowDialog(String dialogCode, List<Long> plantIDs)
      throws ServerArchipelException {
    List<DTOCode> plantsNotLicensed = new ArrayList<>();
    if (plantIDs == null || plantIDs.isEmpty()) {
      return plantsNotLicensed;
    }
    for (Long plantID : plantIDs) {
      if (!isWorkflowDialogLicensedForPlant(dialogCode, plantID)) {
      	plantsNotLicensed.add(pdPlant.getPlantCodeAndNameByID(plantID));
      }
    }
    return plantsNotLicensed;
  }

  /**
   * Maps each dialog code to the plants lacking it; dialogs licensed everywhere get no entry, and
   * null or empty inputs give an empty map.
   */
  public Map<String, List<DTOCode>> getNotLicensedWorkflowDialogs(List<String> dialogCodes,
      List<Long> plantIDs) throws ServerArchipelException {
    Map<String, List<DTOCode>> notLicensedDialogs = new HashMap<>();
    if (dialogCodes == null || dialogCodes.isEmpty()) {
      return notLicensedDialogs;
    }
    if (plantIDs == null || plantIDs.isEmpty()) {
      return notLicensedDialogs;
    }

    for (String dialogCode : dialogCodes) {
      List<DTOCode> notLicensedPlantIDs = getPlantsNotLicensedForWorkflowDialog(dialogCode, plantIDs);
      if (notLicensedPlantIDs != null && !notLicensedPlantIDs.isEmpty()) {
        notLicensedDialogs.put(dialogCode, notLicensedPlantIDs);
      }
    }
    return notLicensedDialogs;
  }

  /**
   * Files.newBufferedWriter with no options creates or truncates the file.
   * SystemSettingDebugProcessing then writes the plant's setting table through it in ISO-8859-1,
   * and an IOException goes to the handler.
   */
  public void exportSystemSettingsPerPlant(Plant plant, String fileName)
      throws ServerArchipelException {
    AppServer appServer = AppServer.getInstance();
    Path path = Paths.get(fileName);
    try {
      BufferedWriter fileOutput = Files.newBufferedWriter(path, Charset.forName("ISO-8859-1"));
      Hashtable<String, SystemSettingMin> systemSettingPerPlant =
          appServer.getSystemSettingsList(plant);
      SystemSettingDebugProcessing systemSettingDebugProcessing =
          Main.getBean(SystemSettingDebugProcessing.class);
      systemSettingDebugProcessing.exportSystemSettingsPerPlant(fileOutput, systemSettingPerPlant);
    } catch (IOException e) {
      ExceptionHandlerServer.handle(e);
    }
  }

  /**
   * Without a customer (ID below 1), each product-and-size row becomes one bundle per finishing
   * method of that product. Finishing methods are re-read only when the product ID changes, so
   * rows must arrive grouped by product. Example: rows P1/S, P1/M, P2/S with 2 methods on P1 and 1
   * on P2 give 5 bundles from 2 lookups. A product without methods yields no bundle. With a
   * customer the collection is returned as queried.
   */
  public List<BundleProduct> getAllBundleProducts(long customerID, long productID,
      boolean distinct, String shortDesc) throws ServerArchipelException {
    List<BundleProduct> bundleProductsList = new ArrayList<>();
    if (customerID < 1) {
      List<ProductFinishingMethod> productFinishingMethodList = new ArrayList<>();
      List<BundleProduct> productsAndSizeList =
          pdProduct.getBundleProductsCollection(productID, shortDesc, distinct);
      long previousProductID = -1;
      for (BundleProduct product : productsAndSizeList) {
        if (previousProductID != product.getID()) {
          productFinishingMethodList =
              pdProductFinishingMethod.getAllProductFinishingMethods(product.getID());
        }
        previousProductID = product.getID();
        for (ProductFinishingMethod productFinishingMethod : productFinishingMethodList) {
          BundleProduct bundleProduct = createNewBundleProduct(product, productFinishingMethod);
          bundleProductsList.add(bundleProduct);
        }
      }
    } else {
      bundleProductsList =
          pdProduct.getBundleProductsCollectionForCustomer(customerID, shortDesc, distinct);
    }
    return bundleProductsList;
  }

  /**
   * Copies only the first size of the row and the description in the session's language, then adds
   * the single finishing method.
   */
  private BundleProduct createNewBundleProduct(BundleProduct product,
      ProductFinishingMethod productFinishingMethod) {
    BundleProduct bundleProduct = new BundleProduct(product.getID());
    bundleProduct.setPack(product.isPack());
    bundleProduct.setCode(product.getCode());
    bundleProduct.addDescription(product.getDescription(getSession().getCurrentLanguage()));
    bundleProduct.setShortDescription(product.getShortDescription());
    bundleProduct.addProductSize(product.getAllProductSizes().get(0));
    bundleProduct.addProductFinishingMethod(productFinishingMethod);
    return bundleProduct;
  }

  private void processCreateResidentialInscan(PlantProcess plantprocess) throws SQLException, ServerArchipelException {
    pdResidentialItemScan.processCreateResidentialInscan(plantprocess);
  }

  private void processFillDeliveryAverage(PlantProcess plantprocess) throws SQLException, ServerArchipelException {
    pdDeliveryAverage.processFillDeliveryAverage(plantprocess);
  }
  
  /**
   * Reads fixedInfo in groups of five: dialog code, report file name and three descriptions. A
   * trailing partial group is ignored, so 12 elements give 2 reports. An unknown dialog code is
   * logged and skipped. Exactly one existing report for the dialog and file name is updated; none
   * or several lead to a new one. One PredefinedReport object is reused, with its ID reset to -1
   * each time.
   */
  public void storeFixedInfo(String[] fixedInfo, long systemUserID, Timestamp currentTime) throws ServerArchipelException {
  	long dialogID = -1;
  	long predefinedReportID = -1;
  	ArrayList<PredefinedReport> list = null;
  	PredefinedReport predefs = new PredefinedReport();

  	predefs.setDialogs(new Dialogs(-1));
  	predefs.setSystemUserID(systemUserID);
  	predefs.setTimestamp(currentTime);
  	SelectionCriteria sc = new SelectionCriteria();
  	for (int i = 0; i < fixedInfo.length / 5; i++) {
  		predefs.setRptFileName(fixedInfo[i * 5 + 1]);
  		predefs.setNlDescription(fixedInfo[i * 5 + 2]);
  		predefs.setEnDescription(fixedInfo[i * 5 + 3]);
  		predefs.setGeDescription(fixedInfo[i * 5 + 4]);
  		try {
  			dialogID = HelperService.getIDByCode("DIALOGS", "CODE", "DIALOG_ID", fixedInfo[i * 5 + 0]);
  		} catch (Exception ex) {
  			String msg = "Predefined report " + fixedInfo[i * 5 + 1] + " not inserted because dialog " + fixedInfo[i * 5 + 0]
  					+ " not found.";
  			ExceptionHandlerServer.addToLogOnly(msg, 2);
  			continue; // predefined report not inserted because dialog not found
  		}
  		predefs.getDialogs().setID(dialogID);
  		predefs.setID(-1);
  		try {
  			sc.resetConditions();
  			sc.addCondition("dialogs", SelectionCriteria.EQUAL, Long.valueOf(dialogID), SelectionCriteria.AND);
  			sc.addCondition("rptFileName", SelectionCriteria.EQUAL, fixedInfo[i * 5 + 1], SelectionCriteria.AND);
  			list = pdPredefinedReport.getCollection(sc);
  			if (list.size() == 1) {
  				predefinedReportID = list.get(0).getID();
  				predefs.setID(predefinedReportID);
  			}
  		} catch (NoDataFoundException ex) {

  		}
  		if (predefs.getID() > 0) {
  			pdPredefinedReport.storeInfo(predefs);
  		} else {
  			pdPredefinedReport.createInfo(predefs);
  		}
  	}
  }

  /**
   * Collects the dialogs of every module of every licensed plant and builds a quoted,
   * comma-separated list of distinct codes; A, B, A, C gives 'A','B','C'. This list and the
   * DeliveryNote flag drive the update of dialogs without a licence, after which flag options are
   * cleared. Nothing changes when the licence lists no dialogs.
   */
  public void setInactiveDialogs(LicInfo licInfo) throws Exception {
    ArrayList<Dialogs> dlgs = new ArrayList<>();
    for (int i = 0; i < licInfo.getPlants().size(); i++) {
      PlantInfo plantInfo = (PlantInfo) licInfo.getPlants().get(i);
      for (int j = 0; j < plantInfo.getModuleList().size(); j++) {
        Module module = plantInfo.getModule(j);
        dlgs.addAll(module.getDialogList());
      }
    }
    if (dlgs.size() <= 0) {
      return;
    }
    boolean isDeliveryNote = false;

    StringBuilder strCodes = new StringBuilder();
    ABSUtil.concatenateStringsToStringBuilder(strCodes, new String[] {"'" + dlgs.get(0).getCode() + "'"});
    for (int i = 1; i < dlgs.size(); i++) {
      String dlgCode = dlgs.get(i).getCode();
      boolean found = false;
      for (int j = 0; j < i; j++) {
        if (dlgCode.equals(dlgs.get(j).getCode())) {
          found = true;
          break;
        }
      }
      if (!found) {
        ABSUtil.concatenateStringsToStringBuilder(strCodes, new String[] {",'" + dlgCode + "'"});
        // The DeliveryNote check runs on each newly added code from the second one on.
        if (isDeliveryNote == false) {
          isDeliveryNote = dlgCode.equals("DeliveryNote");
        }
      }
    }
    pdApplicationServer.updateWithInactiveDialogsThatDoNotHaveLicense(isDeliveryNote, strCodes);
    // remove records also from ucFlagOptions
    pdApplicationServer.deleteFromFlagOptions();
  }
  
  /**
   * Any failure, including a workstation that is not found, is logged and turned into
   * InvalidWebServiceWorkstationException. The plant behind the workstation's business unit is
   * loaded before return.
   */
  public Workstation getWorkstationForLoginWebMobileUser(String stationNo) {
  	Workstation ws = null;
  	try {
  		ws = (Workstation) pdWorkstation.getWorkstation(stationNo, false, true);
  		pdPlant.loadInfo(ws.getBusinessUnit().getPlant());
  		return ws;
  	} catch (Exception e) {
  		ExceptionHandlerServer.addToLog("Unable to retrieve workstation code: " + stationNo);
  		throw new InvalidWebServiceWorkstationException();
  	}
  }
  
  /**
   * Returns null on failure after logging.
   */
  public ArrayList<DTODBDatabaseConsistencyCheck> getDBConsistencyCheck() {
  	try {
  		return pdApplicationServer.getDBConsistencyCheck();
    	}
    	catch (ServerArchipelException e) {
    		ExceptionHandlerServer.handleWithLogOnly(e, "");
    		return null;
    	}
  }
  
  /**
   * Active plant processes for this server: by cluster ID under the new scheduling mechanism,
   * otherwise by host name and a port not equal to portNumber. Fax processes 26, 27 and 28 are
   * removed for plants without the FAXMODULE licence, also when the licence check throws. On a
   * load failure the handler runs and al may be null.
   */
  public ArrayList<PlantProcess> getAllServerProcesses(boolean newSchedMechanism, long appServerClusterId,
	      String hostName, int portNumber) throws ServerArchipelException {
	    ArrayList<PlantProcess> al = null;
	    try {
	      SelectionCriteria sc = new SelectionCriteria();
	      if (newSchedMechanism) {
	        sc.addCondition("APPSERVERCLUSTER_ID", SelectionCriteria.EQUAL, Long.valueOf(appServerClusterId),
	            SelectionCriteria.AND);
	      } else {
	        sc.addCondition("appServerName", SelectionCriteria.EQUAL, hostName, SelectionCriteria.AND);
	        sc.addCondition("appServerPort", SelectionCriteria.NOT_EQUAL, Integer.valueOf(portNumber),
	            SelectionCriteria.AND);
	      }
	      sc.addCondition("active", SelectionCriteria.EQUAL, Boolean.valueOf(true), SelectionCriteria.AND);
	      al = pdPlantProcess.getCollection(sc);

	      // fax processes are removed when the plant has no fax module
	      Iterator<PlantProcess> it = al.iterator();
	      while (it.hasNext()) {
	        PlantProcess pp = it.next();
	        if (pp.getPlant() != null && (pp.getProcess().getID() == 28L
	            || pp.getProcess().getID() == 26L
	            || pp.getProcess().getID() == 27L)) {
	          boolean hasFaxLicense = false;
	          try {
	            hasFaxLicense = AppServer.getInstance().hasModule(pp.getPlant().getCode(), "FAXMODULE");
	          } catch (Exception ex) {
	            hasFaxLicense = false;
	          }
	          if (!hasFaxLicense) {
	            it.remove();
	          }
	        }
	      }

	    } catch (Exception ex) {
	      ExceptionHandlerServer.handle(ex, ABSResourceBundle.getBundle("ServerMessages_Res").getString(
	          "msgFail_to_load"), null, Locale.getDefault());
	    }
	    return al;
	  }

   /**
    * Copies ID, DB flag, system user and timestamp from the registered record for the upper-cased
    * host name and port, then sets the given host (upper-cased), port and key on as. Errors are
    * only logged.
    */
   public void refreshAppicationServerInfo(ApplicationServer as, String hostName, int serverPort, String serverKey) {
    try {
    	ApplicationServer myAppServer = null;
    	myAppServer = pdApplicationServer.getRegisteredServer(hostName.toUpperCase().toUpperCase(), serverPort);
    	
      // the caller's server becomes the registered one, with the host name, port and key given
      as.setID(myAppServer.getID());
      as.setDbFlag(myAppServer.getDbFlag());
      as.setSystemUserID(myAppServer.getSystemUserID());
      as.setTimestamp(myAppServer.getTimestamp());
      as.setServerName(hostName.toUpperCase());
      as.setServerPort(serverPort);
      as.setServerKey(serverKey);
    } catch (ServerArchipelException e) {
      ExceptionHandlerServer.handleWithLogOnly(e, "");
    }
  }

  /**
   * Returns the first dialog whose code equals code, or null.
   */
  public Dialogs findDialogByCode(ArrayList<Dialogs> allDlgs, String code) {
    for (int i = 0; i < allDlgs.size(); i++) {
      Dialogs dlg = allDlgs.get(i);
      if (dlg.getCode().equals(code)) {
        return dlg;
      }
    }
    return null;
  }

  /**
   * Returns the SQL scripts folder, or the create-database folder when asked. A missing directory
   * raises an exception that goes to the handler; if the handler returns, the File is still
   * returned.
   */
  public File getDirectoryName(boolean forCreateDatabase) throws ServerArchipelException {
    File dir = new File("");
    try {
      String dirName = ABSFolders.getInstance().getSQLScriptsFolder();
      if (forCreateDatabase) {
        dirName = ABSFolders.getInstance().getSQLScriptsCreateDatabaseFolder();
      }
      dir = new File(dirName);
      if (!dir.isDirectory()) {
        throw new ServerArchipelException("Directory " + dirName + " not found.", "");
      }
    } catch (Exception ex) {
      ExceptionHandlerServer.handle(ex, " ", null, Locale.getDefault());
    }
    return dir;
  }

  /**
   * Picks a file whose name starts with templateFileName and ends with .sql, both ignoring case,
   * taking the last entry of the array from File.list, a method that promises no particular order.
   * No match raises an exception that goes to the handler, leaving null.
   */
  public String getFileName(File dir, String templateFileName) throws ServerArchipelException {
    String fileName = null;
    final String template = templateFileName;
    try {
      FilenameFilter ff = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String name) {
          return name.toLowerCase().startsWith(template.toLowerCase())
              && name.toLowerCase().endsWith(".sql");
        }
      };
      String[] files = dir.list(ff);
      if (files == null || files.length <= 0) {
        throw new ServerArchipelException("No file starting with " + templateFileName + " found.",
            "");
      }
      fileName = dir + String.valueOf(File.separatorChar) + files[files.length - 1];
    } catch (Exception ex) {
      ExceptionHandlerServer.handle(ex, " ", null, Locale.getDefault());
    }
    return fileName;
  }

  /**
   * Writes a script command file into dirCreateDatabase and runs it with the database command-line
   * client from the database home's bin folder, using the server's connection URL and user. The
   * script stops on the first SQL error, spools output to insertnewplantsfromlicense.log and runs
   * fileSystemSettings. Failures are shown through handleWithDialog with no owner window.
   */
  public void updateSystemSettingsForNewPlants(String dirCreateDatabase, String fileSystemSettings) {
    File f = null;
    OutputStreamWriter fileOutput = null;
    try {
      // Sized for exactly the 11 lines written below; adding a line needs a larger array, or the
      // extra index throws.
      String line[] = new String[11];
      String logName =
          dirCreateDatabase + String.valueOf(File.separatorChar)
              + "insertnewplantsfromlicense.log";
      int i = 0;
      line[i++] = "whenever sqlerror exit sql.sqlcode\r\n";
      line[i++] = "set echo on\r\n";
      line[i++] = "set define off\r\n";
      line[i++] = "spool \"" + logName + "\"\r\n";
      line[i++] = "clear sql;\r\n";
      line[i++] = "@\"" + fileSystemSettings + "\"\r\n";
      line[i++] = "clear sql;\r\n";
      line[i++] = "set define on\r\n";
      line[i++] = "set echo off\r\n";
      line[i++] = "spool off\r\n";
      line[i++] = "exit\r\n";
      String commandFileName = "command.file";
      f = new File(dirCreateDatabase + File.separator + commandFileName);
      // Any earlier command file is deleted before the new one is written.
      f.delete();
      f.createNewFile();
      fileOutput = new OutputStreamWriter(new FileOutputStream(f));
      for (i = 0; i < line.length; i++) {
        fileOutput.write(line[i]);
      }
      fileOutput.flush();
      fileOutput.close();

      String dbUrl = ServerMgr.getInstance().getDBConnectionURL();
      String selectedUserName = ServerMgr.getInstance().getDBUser();
      String selectedUserPassword = ServerMgr.getInstance().getDBPassword();

      String command =
          ServerMgr.getInstance().getDatabaseHomeDir() + File.separator + "bin"
              + File.separator + "sqlplus " + selectedUserName + "/" + selectedUserPassword + "@"
              + dbUrl + " \"@" + dirCreateDatabase + File.separator + commandFileName + "\"";
      ABSUtil.executeCommand(ExceptionHandlerServer.getErrorLog(), command);
    } catch (Exception ex) {
      ExceptionHandlerServer.handleWithDialog((Dialog) null, ex,
          "Failed to run System Settings script on new plants!");

    } finally {
      try {
        if (fileOutput != null) {
          fileOutput.close();
          fileOutput = null;
        }
        f = null;
      } catch (IOException e) {
      }
    }
  }

  /**
   * Builds a four-line diagnostic message (server, user context, item ID, stack element) and
   * stores it as an AbsLog row with type 8 and priority 2. Without a session the lines read "[
   * APPCONTEXT= host : port ] / [  : 0 ] / [  ]" and user context "0 / 0 / null". Failures reading
   * the server or writing the row are ignored. threadElement must not be null.
   */
  public void logNoPackdeterminedelivery(Session session, String logSource,
      StackTraceElement threadElement, UniqueItem uniqueItem) {
    String result = null;

    String serverName = null;
    int serverPort = 0;
    try {
      serverName = AppServer.getInstance().getApplicationServerName();
      serverPort = AppServer.getInstance().getApplicationServerPort();
    } catch (Exception e) {
    }

    // The three values feed the inner format's %s, %d and %s in order.
    List<Object> sessionList =
        new ArrayList<>(Arrays.asList(new Serializable[] {"", 0, ""}));
    if (session != null) {
      sessionList =
          new ArrayList<>(Arrays.asList(new Serializable[] {session.getIPAddress(),
              session.getPortClient(),
              session.getCurrentBusinessUnit() != null ? session.getCurrentBusinessUnit().getCode() : ""}));
    }
    result =
        String.format("[ APPCONTEXT= %s : %d ] / %s", serverName, serverPort, String.format(
            "[ %s : %d ] / [ %s ]", sessionList.toArray()))
            + "\n";

    String userSessionIdentifFmt = "%1$d / %2$d / %3$s";
    String userSessionIdentif = String.format(userSessionIdentifFmt, 0L, 0L, null);
    if (session != null) {
      long workstationID = session.getWorkstation() != null ? session.getWorkstation().getID() : -1;
      long systemUserID =
          session.getSysUserProfile() != null ? session.getSysUserProfile().getID() : -1;
      userSessionIdentif =
          String.format(userSessionIdentifFmt, workstationID, systemUserID,
              session.getSessionUUID());
    }
    result = result + String.format("[ USERCONTEXT= %s ]", userSessionIdentif) + "\n";
    result =
        result
            + String.format("[ PARAMLST= %s ]",
                String.format("%d", uniqueItem != null ? uniqueItem.getID() : -1L)) + "\n";
    result = result + String.format("[ STACKTRACE= %s ]", threadElement.toString()) + "\n";

    // write to AbsLog
    AbsLog absLog = new AbsLog();
    absLog.setLogType(8);
    absLog.setLogSource(logSource);
    absLog.setPriority(2);
    // The plant is attached only when the session's business unit has a plant with ID above 0.
    if (session != null && session.getCurrentBusinessUnit() != null) {
      if (session.getCurrentBusinessUnit().getPlant() != null
          && session.getCurrentBusinessUnit().getPlant().getID() > 0) {
        absLog.setPlant(session.getCurrentBusinessUnit().getPlant());
      }
    }
    absLog.setMessage(result);
    try {
      genericCreate(absLog);
    } catch (Exception e) {
    }
  }

  /**
   * Stores only preferences that have a value, each assigned to the current user: IDs above 0 are
   * updated, others created. The language is changed only when a code is given.
   */
  public void saveSettingsPreferencesForUser(SystemUserSettingsDTO susDTO)
      throws ServerArchipelException {
    for (SystemUserPreference sup : susDTO.getSystemUserPreferences().values()) {
      if (sup.getValue() != null) { // System User Preference exists in User Settings
        sup.setSystemUserID(getSession().getSysUserProfile().getID());
        if (sup.getID() > 0) {
          pdSystemUserPreference.storeInfo(sup);
        } else {
          pdSystemUserPreference.create(sup);
        }
      }
    }
    if (susDTO.getLanguageCode() != null) {
      pdSysUserProfile.updateLanguageFromSystemUser(susDTO.getLanguageCode());
    }
  }

  /**
   * Preferences are read by the user's ID, the language by the user's name.
   */
  public SystemUserSettingsDTO getSettingsPreferencesForUser() throws ServerArchipelException {
    SystemUserSettingsDTO susDTO = new SystemUserSettingsDTO();
    susDTO.setSystemUserPreferences(pdSystemUserPreference.getSystemUserPreferences(getSession().getSysUserProfile()
										.getID()));
    susDTO.setLanguageCode(pdSysUserProfile.getLanguageFromSystemUser(getSession().getSysUserProfile().getName())
							   .getCode());
    return susDTO;
  }

  /**
   * Upsert keyed by current user and component: an existing row takes the new value; otherwise the
   * passed object gets the user ID and is created. A ServerArchipelException goes to the handler.
   */
  public void saveSystemUserWebGridSettings(final SystemUserWebGridSettings systemUserGridSettings)
      throws ServerArchipelException {
    try {
      long systemUserID = getSession().getSysUserProfile().getID();
      SystemUserWebGridSettings existingSystemUserGridSettings =
          pdSystemUserWebGridSettings.findGridSettingsBySystemUserAndPage(systemUserID,
              systemUserGridSettings.getComponent());
      if (existingSystemUserGridSettings != null) {
        existingSystemUserGridSettings.setValue(systemUserGridSettings.getValue());
        pdSystemUserWebGridSettings.store(existingSystemUserGridSettings);
      } else {
        systemUserGridSettings.setSystemUserID(systemUserID);
        pdSystemUserWebGridSettings.create(systemUserGridSettings);
      }
    } catch (ServerArchipelException e) {
      ExceptionHandlerServer.handle(e);
    }
  }
}
