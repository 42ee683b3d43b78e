package obvatia.bl.billing;

import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Cluster;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.WeighingCategoryPerCustomer;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.pwb.Client;
import obvatia.util.ProxyCallbackProgressListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each lookup its own instance, so fields such as allProcessingBUPerActivity
 * are kept per instance and carry over between calls on it.
 */
@Service
@Scope("prototype")
public class InvoiceGenerator extends InvoiceGenerator_Rent {
  // Processes one customer: gathers product and weighing-category lines, prepares activity and
  // business unit data, and then creates invoice headers for the customer or for each of its clients.
  protected final ArrayList processCustomer(ProxyCallbackProgressListener proxyPL,
                                          Customer customer, BusinessUnit invoiceBU,
                                          Date invoiceDate, Cluster cluster,
                                          Date fromDateInAdvance, Date toDateInAdvance,
                                          boolean generateInAdvanceLines, Date startDate,
                                          Date endDate, int invoiceType,
                                          ArrayList helperDates, ArrayList visitDates,
                                          int noOfDeliveries,ArrayList customerActivities, ScheduledProcessLogFile logProcessing,
                                          ScheduledProcessLogFile logMissingPrices,
                                          ScheduledProcessLogFile logNotProcessedNotes,
                                          boolean tgForecastGen,
                                          boolean onlySales,
                                          int startYearCorrections, int startWeekCorrections, int endYearCorrections, int endWeekCorrections,
                                          Date startDateCorrections, Date endDateCorrections, boolean pwbCustomers, int pwbSelection, boolean pwbClients, long minClientNo,
                                          long maxClientNo, boolean allClients, boolean simulationJob, InvoiceFrequency invoiceFrequency,Boolean isEndOfYearInvoicing, boolean usePrevSQ,
                                          boolean settingStoreTestInvoiceJob, boolean generateRevenueInvoices, Hashtable allCDNPerClient, boolean closeActivitiesForPeriod,
                                          ScheduledProcessLogFile logNotInvoicedActivities, RouteControl rc, RouteStop routeStop, Stop stop,
                                          ScheduledProcessLogFile logFinalization, InvoiceFinalization invoiceFinalization) throws Exception{
    // DEBUG - begin
    if (DEBUG_LEVEL > 0)
      checkPriceLists(proxyPL,logProcessing,customer,endDate);
    // DEBUG - end
    ArrayList wPriceLists = null, wDiscountLists = null;

    ArrayList custActivities = null;
    // When element 1 is itself a list, that nested list is taken as the activities; otherwise,
    // including lists of one element or fewer, the argument is used as it stands.
    if (customerActivities != null && customerActivities.size() > 1 && customerActivities.get(1) instanceof ArrayList)
      custActivities = (ArrayList)customerActivities.get(1);
    else
      custActivities = customerActivities;

    // retrieve basic data
    ArrayList costCenters = pdCostCenter.getInfoCollection(customer.getID());
    CostCenter defaultCostCenter = null;
    // The first cost center becomes the customer default; a null or empty result leaves it null.
    if (costCenters != null && costCenters.size() != 0) defaultCostCenter = (CostCenter)costCenters.get(0);

    ArrayList plpcLines = null;
    if (isInvoiceLineTypeDefined(1) ||
        isInvoiceLineTypeDefined(2) ||
        isInvoiceLineTypeDefined(5) ||
        isInvoiceLineTypeDefined(26) ||
          isInvoiceLineTypeDefined(28)) {
      // Frequency ID 5 and a delivery-note map both select lines by invoice date; other cases use
      // the range startDate up to toDateInAdvance, or endDate when there is no in-advance end.
      if (invoiceFrequency != null && invoiceFrequency.getID() == 5L)
        plpcLines = pdProductListPerCustomer.getPLPCToInvoice(customer, invoiceDate, plantLanguage.getID());
      else if (allCDNPerClient != null)
        plpcLines = pdProductListPerCustomer.getPLPCToInvoice(customer, invoiceDate, plantLanguage.getID());
      else if (hasInvoicePerActivity && customer.isSplitInvoicesPerActivity())
        plpcLines = pdProductListPerCustomer.getPLPCToInvoice(customer, startDate, toDateInAdvance == null ? endDate : toDateInAdvance, plantLanguage.getID(),
                                                              checkInvoicedBU ? invoiceBU.getID() : -1, false, custActivities,endDate,false);
      else
        plpcLines = pdProductListPerCustomer.getPLPCToInvoice(customer, startDate, toDateInAdvance == null ? endDate : toDateInAdvance, plantLanguage.getID(),
                                                              checkInvoicedBU ? invoiceBU.getID() : -1);
      // The lines are ordered with MyPLPCComparator before being handed to customer and client
      // processing.
      Collections.sort(plpcLines, new AbstractInvoiceGenerator_OldMechanism.MyPLPCComparator());
      showDebugMessage(proxyPL,logProcessing,1,"Number of PLPC lines=" + plpcLines.size());
    }

    ArrayList wcpcLines = null;
    if (isInvoiceLineTypeDefined(4) ||
        isInvoiceLineTypeDefined(3)) {
      // Per-activity selection applies only without a delivery-note map; when a map is given,
      // lines are selected by invoice date as for the product lines.
      if (hasInvoicePerActivity && customer.isSplitInvoicesPerActivity() && allCDNPerClient == null)
        wcpcLines = pdWeighingCategoryPerCustomer.getWCPCToInvoice(customer, startDate, endDate, custActivities);
      else if (allCDNPerClient != null)
        wcpcLines = pdWeighingCategoryPerCustomer.getWCPCToInvoice(customer, invoiceDate);
      else
        wcpcLines = pdWeighingCategoryPerCustomer.getWCPCToInvoice(customer, startDate, endDate);

      // Each weighing category description is refreshed in the customer's language before lines
      // are built.
      if (wcpcLines != null) {
        Iterator it = wcpcLines.iterator();
        while(it.hasNext()) {
          WeighingCategoryPerCustomer wcpc = (WeighingCategoryPerCustomer)it.next();
          updateStrDescription(wcpc.getWeighingCategory(), customer.getLanguage());
        }
      }

      showDebugMessage(proxyPL,logProcessing,1,"Number of WCPC lines=" + (wcpcLines == null ? 0 : wcpcLines.size()));
    }

    // process
    ArrayList createdInvoiceHeaders = new ArrayList();
    ArrayList customerInvoiceHeader = new ArrayList();

    // The map is filled only while the field is null and only for invoice type 4, so later
    // customers on the same instance reuse it.
    if (allProcessingBUPerActivity == null && invoiceType == 4) {
      // Activities loaded here replace custActivities, so the same list is also passed to
      // processClient.
      if (custActivities == null)
        custActivities = pdCustomerActivities.getAllActivitiesInvoicedByBU(customer.getID(), invoiceBU.getID(), null, -1L, -1L);
      allProcessingBUPerActivity = new Hashtable();
      defaultBUisProcessBU = false;
      if (custActivities != null) {
        Iterator it = custActivities.iterator();
        while (it.hasNext()) {
          CustomerActivities custActivity = (CustomerActivities)it.next();
          ArrayList allProcessingBU = null;
          // Process BUs are grouped by activity and duplicates are kept; the flag becomes true
          // once any activity is processed by the customer's default BU.
          if (!allProcessingBUPerActivity.containsKey(custActivity.getActivity()))
            allProcessingBU = new ArrayList();
          else
            allProcessingBU = (ArrayList)allProcessingBUPerActivity.get(custActivity.getActivity());
          allProcessingBU.add(custActivity.getProcessBusinessUnit());
          if (!defaultBUisProcessBU && custActivity.getProcessBusinessUnit().getID() == customer.getDefaultBU().getID())
            defaultBUisProcessBU = true;
          allProcessingBUPerActivity.put(custActivity.getActivity(), allProcessingBU);
        }
      }
    }

    // A customer-level invoice is made for sales-only runs or PWB customers; with pwbClients as
    // well, client invoices are appended after it.
    if (onlySales || pwbCustomers) {
      customerInvoiceHeader = processCustomer(proxyPL, customer, invoiceBU, invoiceDate,
                                              cluster, fromDateInAdvance, toDateInAdvance, generateInAdvanceLines, startDate, endDate, invoiceType,
                                              helperDates, visitDates, noOfDeliveries, customerActivities, logProcessing, logMissingPrices, tgForecastGen, onlySales,
                                              startYearCorrections, startWeekCorrections, endYearCorrections, endWeekCorrections, startDateCorrections,
                                              endDateCorrections, pwbCustomers, pwbSelection, costCenters, defaultCostCenter, plpcLines, wcpcLines, simulationJob,
                                              invoiceFrequency, isEndOfYearInvoicing, usePrevSQ, settingStoreTestInvoiceJob, generateRevenueInvoices, rc, routeStop, stop,
                                              logFinalization, invoiceFinalization);
      if (customerInvoiceHeader != null)
        createdInvoiceHeaders.addAll(customerInvoiceHeader);
    }
    if (!onlySales && pwbClients) {
      // Residential settings must be loaded before the capped-invoice flag is read below.
      pdCustomer.loadCustomerResidentialSettings(customer);

      ArrayList clientsPerCustomer = null;

      // With a non-empty delivery-note map, exactly the clients in its keys are invoiced;
      // otherwise the number range applies, with -1 for both bounds when allClients is set, and
      // the capped flag is false when there are no residential settings.
      if (allCDNPerClient != null && allCDNPerClient.size() > 0) {
        Set keys =  allCDNPerClient.keySet();
        clientsPerCustomer = pdClient.getClientsByID(new ArrayList(keys));
      }
      else
        clientsPerCustomer = pdClient.getClientsToInvoice(customer.getID(), (allClients) ? -1 : minClientNo, (allClients) ? -1 : maxClientNo,
                                                          (customer.getCustomerResidentialSettings() != null ? customer.getCustomerResidentialSettings().getCappedClientInvoice() == 1 : false));

      if (clientsPerCustomer != null && clientsPerCustomer.size() > 0) {
        // Price and discount lists are read once per customer and shared by all its clients, and
        // only when there is at least one client.
        wPriceLists = pdPrices.getAllActivePriceLists(customer, 1, endDate, true);
        wDiscountLists = pdPrices.getAllActivePriceLists(customer, 1, endDate, false);

        showMessage(proxyPL, logProcessing, res.getString("msgNoClients") + " (" + customer.getNumber() + "): "  + clientsPerCustomer.size());

        Iterator itClient = clientsPerCustomer.iterator();
        while (itClient.hasNext()) {
          InvoiceHeader clientInvoiceHeader = null;
          ArrayList clientDeliveryNotesPerClient = null;
          Client client = (Client)itClient.next();
          // Without a delivery-note map this stays null for every client.
          if (allCDNPerClient != null && allCDNPerClient.size() > 0)
            clientDeliveryNotesPerClient = (ArrayList)allCDNPerClient.get(client.getID());

          showMessage(proxyPL, logProcessing, res.getString("msgInvClient") + ": " + client.getClientNumber() + " " + client.getName());
          // The customer default cost center is never used for clients; each client gets its own
          // or null.
          if (hasWeekStatistics)
            defaultCostCenter = pdClient.getDefaultCostCenter(customer.getID(), client.getID());
          else
            defaultCostCenter = null;

          clientInvoiceHeader = processClient(proxyPL, customer, invoiceBU, invoiceDate,
                                              startDate, endDate, invoiceType,
                                              helperDates, visitDates, noOfDeliveries, custActivities, logProcessing,
                                              logMissingPrices, logNotProcessedNotes, tgForecastGen, client, plpcLines,
                                              wcpcLines, cluster, wPriceLists, wDiscountLists, clientDeliveryNotesPerClient, generateRevenueInvoices, defaultCostCenter, invoiceFrequency);
          if (clientInvoiceHeader != null)
            createdInvoiceHeaders.add(clientInvoiceHeader);
        }
      }
    }
    plpcLines = null;
    wcpcLines = null;
    return createdInvoiceHeaders;
  }
}
