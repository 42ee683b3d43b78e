package obvatia.bl.customer;

import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.erp.ErpUtils;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDCustomerInvoiceAppendix;
import obvatia.dal.billing.IPDCustomerSpecialCharge;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.contract.IPDContractCustomer;
import obvatia.dal.contract.IPDContractsPerCustomer;
import obvatia.dal.customer.IPDAddress;
import obvatia.dal.customer.IPDContactPerson;
import obvatia.dal.customer.IPDCostCenter;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerBillingInfo;
import obvatia.dal.customer.IPDCustomerCoverPageInfo;
import obvatia.dal.customer.IPDCustomerDeliveryScheme;
import obvatia.dal.customer.IPDCustomerEDIInfo;
import obvatia.dal.customer.IPDCustomerSurveyType;
import obvatia.dal.customer.IPDCustomerTransportArticle;
import obvatia.dal.customer.IPDDeliveryPoint;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDPriceListPerCustomer;
import obvatia.dal.customer.IPDPriceListPerMarketSegment;
import obvatia.dal.customer.IPDStandardDelivery;
import obvatia.dal.pwb.IPDCustomerClientDelNoteRemark;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSUtil;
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
public class CustomerMgr extends GenericManager implements ICustomerMgr {

    private transient IPDAddress pdAddress;
    private transient IPDCustomer pdCustomer;
    private transient IPDCostCenter pdCostCenter;
    private transient IPDContactPerson pdContactPerson;
    private transient IPDDeliveryPoint pdDeliveryPoint;
    private transient IPDDistributionPoint pdDistributionPoint;
    private transient IPDDepartment pdDepartment;
    private transient IPDStandardDelivery pdStandardDelivery;
    private transient IPDCustomerBillingInfo pdCustomerBillingInfo;
    private transient IPDPriceListPerMarketSegment pdPriceListPerMarketSegment;
    private transient IPDPriceListPerCustomer pdPriceListPerCustomer;
    private transient IPDCustomerDeliveryScheme pdCustomerDeliveryScheme;
    private transient IPDContractsPerCustomer pdContractsPerCustomer;
    private transient IPDCustomerInvoiceAppendix pdCustomerInvoiceAppendix;
    private transient IPDCustomerCoverPageInfo pdCustomerCoverPageInfo;
    private transient IPDCustomerEDIInfo pdCustomerEDIInfo;
    private transient IPDCustomerSurveyType pdCustomerSurveyType;
    private transient IPDCustomerClientDelNoteRemark pdCustomerClientDelNoteRemark;
    private transient IPDCustomerSpecialCharge pdCustomerSpecialCharge;
    private transient IPDContractCustomer pdContractCustomer;
    private transient IPDStop pdStop;
    private transient IPDCustomerTransportArticle pdCustomerTransportArticle;

    /**
     * Creates a customer together with its dependent records in a single committing transaction
     * and returns the new customer id. It returns 0 when the customer row could not be created
     * after every retry. Null lists are passed straight on to the storeAll-style calls.
     */
    @AbsTransactional(doCommit = true)
    public long addCustomer(CallbackObject pl, Customer customer, ArrayList deliveryPoints, ArrayList contactPersons, ArrayList contracts,
                        ArrayList invoiceAppendixes, CustomerCoverPageInfo coverPage, ArrayList surveyTypes, ArrayList clientDelNoteRemarks, CustomerEDIInfo customerEdiInfo,
                        long lServiceStartDate, ArrayList specialCharges)
            throws ServerArchipelException {
        Date serviceStartDate = ABSUtil.fromLongToDate(lServiceStartDate);
        long id = 0;
        boolean hasCRM = false;
        try {
            hasCRM = AppServer.getInstance().hasModule("CRMINTERFACE");
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }

        boolean hasErpIntegration = false;
        try {
            hasErpIntegration = AppServer.getInstance().hasModule("ERPINTEGRATION");
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }

        // A default department chain is only built when ERP integration is off, or when the
        // customer did not come from an ERP transfer (transfer id of 0 or less).
        boolean allowAddDefaultDepartmentForNewCustomer = !hasErpIntegration || (hasErpIntegration && customer.getTransferId() <= 0);
        int saveNr = 0;
        boolean saveTrue = false;
        // Without CRM, a duplicate customer number gets no retry. With CRM and default departments
        // allowed, up to 10 attempts are made.
        int maxSaveNr = 1;

        if (hasCRM && allowAddDefaultDepartmentForNewCustomer) {
            maxSaveNr = 10;
        }

        ContactPerson saveCP = null;
        // The billing contact person is detached before the customer insert. It is stored again as
        // the invoice contact person once the customer's contact persons exist.
        if (customer.getCustomerBillingInfo() != null && customer.getCustomerBillingInfo().getContactPerson() != null) {
            saveCP = customer.getCustomerBillingInfo().getContactPerson();
            customer.getCustomerBillingInfo().setContactPerson(null);
        }

        if (hasBudgetProtection() && customer.getCustomerBudgetProtection() != null) {
            CustomerBudgetProtection customerBGProtection = customer.getCustomerBudgetProtection();
            if (customerBGProtection.getDbFlag() == 'D') {
                // A budget protection flagged 'D' sets garment insurance to the fixed value 11111
                // instead of a calculated one.
                customer.setGarmentInsurance(11111);
            } else {
                customer.setGarmentInsurance(((BudgetProtectionHelper) Main.getBean(BudgetProtectionHelper.class)).calculateCustomerGarmentInsuranceForBudgetProtection(customerBGProtection));
            }
        }

        // on a duplicate customer number, retry with the first free number (up to maxSaveNr attempts)
        while (saveNr < maxSaveNr && !saveTrue) {
            try {
                id = pdCustomer.create(customer);
                saveTrue = true;
            } catch (UniqueConstrainedException ex) {
                saveNr++;
                // The failed insert is rolled back before a new number is fetched, so the next
                // attempt starts from a clean transaction.
                Transaction.rollback();
                if (saveNr != maxSaveNr) {
                    long prevNumber = customer.getNumber();
                    // The debtor number follows the customer number only when it was equal to the
                    // old one. That keeps an own-debtor customer consistent, for example 500/500
                    // becoming 501/501.
                    customer.setNumber(pdCustomer.getFirstFreeCustomerNumberCRM());
                    if (customer.getDebtor() != null && customer.getDebtor().getNumber() == prevNumber) {
                        customer.getDebtor().setNumber(customer.getNumber());
                    }

                } else {
                    // On the last failed attempt the constraint error goes to the exception
                    // handler and the loop ends with saveTrue still false.
                    ExceptionHandlerServer.handle(ex);
                }
            }
        }

        if (!saveTrue) {
            return id;
        }
        customer.setID(id);
        if (hasErpIntegration && customer.getTransferId() > 0) {
            ErpUtils erpUtils = (ErpUtils) Main.getBean(ErpUtils.class);
            // Marks the ERP transfer record as transferred with status 3, and only after the
            // customer insert has succeeded.
            erpUtils.updateSuccessfullyTransferredObject(customer.getTransferId(), 3);
        }
        if (coverPage != null) {
            coverPage.setCustomerID(id);
            pdCustomerCoverPageInfo.create(coverPage);
        }

        // When no delivery points are given, a placeholder point with code "1" at the visit
        // address is created. The distribution point below takes the first entry of
        // deliveryPoints, so that list must be non-empty whenever default departments are built.
        if (allowAddDefaultDepartmentForNewCustomer && (deliveryPoints == null || deliveryPoints.size() == 0)) {
            DeliveryPoint deliveryp = new DeliveryPoint();
            deliveryp.setCode("1");
            deliveryp.setDescription("-");
            deliveryp.setCustomer(customer);
            deliveryp.setDeliveryAddress(customer.getVisitAddress());
            pdDeliveryPoint.create(deliveryp);
            if (deliveryPoints == null) {
                deliveryPoints = new ArrayList();
            }

            deliveryPoints.add(deliveryp);

        }
        pdDeliveryPoint.storeAll(id, deliveryPoints);
        ArrayList days = customer.getLinenDeliveryDays();
        // The garment delivery days are appended to the same list object returned for linen
        // delivery days, so the customer's linen list itself grows by one entry.
        days.add(customer.getGarmentDeliveryDays());

        // Builds the default chain in dependency order: cost center, then department, then
        // distribution point, then standard delivery. Each create needs the one before it.
        if (allowAddDefaultDepartmentForNewCustomer) {
            CostCenter cc = new CostCenter();
            cc.setCode("1");
            cc.setDescription("-");
            cc.setCustomer(customer);
            // With split invoices mode 2, the cost center gets an invoice address. The customer's
            // own stored billing address is tried first, then the in-memory billing info, then the
            // debtor's address.
            if (customer.getSplitInvoices() == 2) {
                if (customer.getInvoiceAddress() != null) {
                    cc.setInvoiceAddress(pdCustomerBillingInfo.getInvoiceAddress(Transaction.getConnection(), customer.getID()));
                } else if (customer.getCustomerBillingInfo() != null) {
                    cc.setInvoiceAddress(customer.getCustomerBillingInfo().getInvoiceAddress());
                } else if (!customer.isOwnDebtor()) {
                    cc.setInvoiceAddress(pdCustomerBillingInfo.getInvoiceAddress(Transaction.getConnection(), customer.getDebtor().getID()));
                }
                pdAddress.loadInfo(cc.getInvoiceAddress());
            }

            pdCostCenter.create(cc);
            if (customer.getSplitInvoices() == 4) {
                // Split invoices mode 4 links the new cost center, along with any other unlinked
                // ones, to the cost center group.
                pdCostCenter.connectUnlinkedCostCentersToCostCenterGroup(customer.getID());
            }
            Department dep = new Department();
            dep.setCustomer(customer);
            dep.setNumber(1L);
            dep.setDescription("-");
            dep.setCostCenter(cc);
            dep.setStandardPackAmount(customer.isUsesBundles());
            // Department defaults are number 1, 100 percent occupancy, active, and no e-mailed
            // delivery notes.
            dep.setOccupancy((short) 100);
            dep.setActive(true);
            dep.setDelNoteToEmail(false);
            dep.setDistributionPoints(null);
            dep.setAllDeliveryDays(days);
            dep.setBulkDeliveries(false);
            pdDepartment.create(dep);

            DistributionPoint dp = new DistributionPoint();
            dp.setDepartment(dep);
            dp.setDistributionPointNumber(1L);
            dp.setDescription("-");
            dp.setActive(true);
            // Remark end dates are set to the maximum date, so the remarks never expire by
            // default.
            dp.setPackRemarkEndDate(ABSUtil.getABSMaxDate());
            dp.setDeliverRemarkEndDate(ABSUtil.getABSMaxDate());
            dp.setDeliveryPoint((DeliveryPoint) deliveryPoints.get(0));
            dp.setCostCenter(dep.getCostCenter());

            if (hasBudgetProtection() && customer.getCustomerBudgetProtection() != null) {
                CustomerBudgetProtection customerBGProtecton = customer.getCustomerBudgetProtection();
                DistribPointBgProtection dbgp = new DistribPointBgProtection();
                // Material maintenance is switched on whenever its percentage is above 0.
                dbgp.setMaterialMaintenance(customerBGProtecton.getMaterialMaintenacePercentage() > 0);
                dbgp.setGarmentSetup(customerBGProtecton.isGarmentSetup());
                dbgp.setGarmentMaintenance(customerBGProtecton.isGarmentMaintenance());
                dbgp.setGarmentLoss(customerBGProtecton.isGarmentLoss());
                dbgp.setGarmentRepair(customerBGProtecton.isGarmentRepair());
                dp.setDistributionPointBgProtection(dbgp);
            }

            pdDistributionPoint.create(dp);

            StandardDelivery sd = new StandardDelivery();
            sd.setDistributionPoint(dp);
            sd.setPlantDepartment(null);

            // Resolves the customer's transport article starting from the locale-specific default
            // for the TRANSPORTARTICLE table.
            TransportArticle defaultTransportArticle = pdCustomerTransportArticle.getDefaultCustomerTransportArticle(
                    customer.getID(), new TransportArticle(helperService.getDefaultForTable("TRANSPORTARTICLE", getSession().getLocale())).getID());

            sd.setTransportArticle(defaultTransportArticle);

            sd.setSequenceNumber((byte) 1);
            sd.setDeliverSterile(false);
            sd.setCleanReturn(false);
            sd.setGeneratingZeroLines(false);
            sd.setNumberOfTransportArticles((byte) 1);
            sd.setCorrectShortages(customer.isCorrectShortages());
            sd.setCorrectOverDeliveries(customer.isCorrectOverDeliveries());
            int linenReduction = customer.getLinenReduceFactor();
            // A positive linen reduce factor is mapped to a reduction level: 4 or 6 gives 2, and
            // any other positive value gives 1. For example, 4 becomes 2 and 3 becomes 1. A value
            // of 0 or below is passed through unchanged.
            if (linenReduction > 0) {
                linenReduction = (customer.getLinenReduceFactor() == 4
                        || customer.getLinenReduceFactor() == 6) ?
                        2 : 1;
            }
            sd.setLinenReduction(linenReduction);

            pdStandardDelivery.create(sd);
        }

        boolean settingAllowCustomerSpecificPrice = false;
        try {
            // If this setting cannot be read it is treated as false, and only a log entry is
            // written.
            settingAllowCustomerSpecificPrice = AppServer.getBooleanSettingValue("ALLOWCUSTSPECIFICPRICE");
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "Error getting SS BILLINGTAB");
        }

        // Master account usage 3 with price list inheritance copies the master account's customer
        // price lists to the new customer. In that case market segment price lists are not
        // applied.
        if (customer.getUseMasterAccount() == 3 && pdCustomer.isMasterAccountInheritPriceList(customer.getMasterAccount().getID())) {
            SelectionCriteria sc = new SelectionCriteria();
            // Selects the price lists whose customer_id equals the master account id. The 1 and 9
            // are condition codes specific to SelectionCriteria.
            sc.addCondition("customer_id", 1, Long.valueOf(customer.getMasterAccount().getID()), 9);
            ArrayList pricelists = pdPriceListPerCustomer.getCollection(sc);
            if (pricelists != null) {
                for (Iterator it = pricelists.iterator(); it.hasNext(); ) {
                    PriceListPerCustomer plpc = (PriceListPerCustomer) it.next();
                    plpc.setCustomer(customer);
                    pdPriceListPerCustomer.create(plpc);
                }
            }
        } else {

            //create corresponding PriceListPerCustomer record to predefined PriceListPerMarketSegment record
            ArrayList allPriceListsPerMarketSegment = pdPriceListPerMarketSegment.loadAll(customer.getMarketSegment().getID());
            if (allPriceListsPerMarketSegment != null) {
                boolean existsSpecialCharges = false;
                if (specialCharges != null && specialCharges.size() > 0 && customer.getMasterAccount() == null && settingAllowCustomerSpecificPrice) {
                    existsSpecialCharges = true;
                }

                for (Iterator it = allPriceListsPerMarketSegment.iterator(); it.hasNext(); ) {
                    PriceListPerMarketSegment plpms = (PriceListPerMarketSegment) it.next();

                    // Only price lists in the customer's currency are copied.
                    if (plpms.getCurrency().equals(customer.getCurrency())) {
                        //with customer-specific special charges, price type 10 is skipped
                        if (!existsSpecialCharges || (plpms.getPriceType() != 10)) {
                            PriceListPerCustomer plpc = new PriceListPerCustomer();
                            plpc.setCustomer(customer);
                            plpc.setPriceType(plpms.getPriceType());
                            plpc.setGeneralPriceList(plpms.getGeneralPriceList());
                            plpc.setDateActive(customer.getDateActive());
                            plpc.setDateInactive(customer.getDateInactive());
                            plpc.setPriority(plpms.getPriority());
                            pdPriceListPerCustomer.create(plpc);
                        }
                    }
                }
            }
        }

        // Builds one delivery scheme entry per day of each weekly scheme. Each entry carries the
        // route stops whose route drives on that day.
        if (customer.getAllDeliverySchemes() != null) {
            for (Iterator it = customer.getAllDeliverySchemes().iterator(); it.hasNext(); ) {
                CustomerDeliverySchemePerWeek cdsw = (CustomerDeliverySchemePerWeek) it.next();
                long ds_id = cdsw.getID();

                ArrayList days_d = cdsw.getAllDays();
                ArrayList deliverySchemes = new ArrayList();
                if (days_d != null) {
                    for (Iterator it2 = days_d.iterator(); it2.hasNext(); ) {
                        Day day = (Day) it2.next();
                        CustomerDeliveryScheme cds = new CustomerDeliveryScheme(ds_id);
                        cds.setCustomerID(id);
                        cds.setDay(day);
                        if (cdsw.getAllRoutes() != null) {
                            Iterator it3 = cdsw.getAllRoutes().iterator();
                            ArrayList routes = new ArrayList();
                            while (it3.hasNext()) {
                                RouteStop rs = (RouteStop) it3.next();
                                // Stops flagged 'D' are dropped. The remaining ones are flagged
                                // 'I' so that they are inserted for this new customer.
                                if (rs.getRoute().getDrivingDay().getID() == day.getID() && rs.getDbFlag() != 'D') {
                                    rs.setDbFlag('I');
                                    routes.add(rs);
                                }
                            }
                            cds.setAllRoutes(routes);
                        }
                        deliverySchemes.add(cds);
                    }
                }
                pdCustomerDeliveryScheme.storeCustomerDeliverySchemes(id, ds_id, deliverySchemes, true, customer.getDateActive());
            }
        }

        // Contact persons must be stored before the saved billing contact is reloaded and marked.
        pdContactPerson.storeAll(id, contactPersons);
        if (saveCP != null) {
            try {
                pdContactPerson.loadInfo(saveCP);
                saveCP.setInvoiceContactPerson(true);
                pdContactPerson.store(saveCP);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
            // Clears the invoice contact flag on every other contact of the customer, so that
            // exactly the restored billing contact keeps it.
            ArrayList data = pdContactPerson.getInfoCollection(customer.getID(), -1L);
            if (data != null) {
                for (Iterator it = data.iterator(); it.hasNext(); ) {
                    ContactPerson contactP = (ContactPerson) it.next();
                    if (contactP.isInvoiceContactPerson() && contactP.getID() != saveCP.getID()) {
                        contactP.setCustomer(new Customer(customer.getID()));
                        contactP.setInvoiceContactPerson(false);
                        pdContactPerson.store(contactP);
                    }
                }
            }
        }

        boolean useMasterAccountMan = false;
        try {
            useMasterAccountMan = AppServer.getInstance().hasModule("MASTERACCOUNTMANAGEMENT");
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "Error");
        }
        // Without master account management, contracts always go to the per-customer table. With
        // it, only contract usage 0 does, and any other usage goes to the contract-customer table.
        if (!useMasterAccountMan) {
            pdContractsPerCustomer.storeAll(id, contracts);
        } else {
            //addition of Contracts
            if (customer.getContractUsage() == 0) {
                pdContractsPerCustomer.storeAll(id, contracts);
            } else {
                pdContractCustomer.storeAll(id, contracts);
            }
        }
        pdCustomerInvoiceAppendix.storeCustomerInvoiceAppendix(id, invoiceAppendixes);
        pdCustomerSurveyType.storeAll(id, surveyTypes);
        pdCustomerClientDelNoteRemark.storeAll(id, clientDelNoteRemarks);

        pdCustomerSpecialCharge.storeCustomerSpecialCharge(id, specialCharges);
        // A customer-specific special price list is added only under the same conditions that made
        // the loop above skip price type 10. In addition, master account usage must not be 3.
        if (specialCharges != null && specialCharges.size() > 0 && customer.getUseMasterAccount() != 3 &&
                customer.getMasterAccount() == null && settingAllowCustomerSpecificPrice) {

            pdCustomer.addCustomerSpecialPriceList(customer.getID());

        }

        if (customer.addCogPrice()) {
            pdCustomer.createCogPriceListPerCustomer(customer.getID());
        }

        customer.setID(id);

        if (customerEdiInfo != null) {
            customerEdiInfo.setCustomerID(id);
            pdCustomerEDIInfo.create(customerEdiInfo);
        }

        //if there is a Service Start Date, then add entry for this in stops
        if (serviceStartDate != null && pl != null) {
            pdStop.createStopForCustomer(pl, id, serviceStartDate, customer.getNumber());
        }
        return id;
    }

    /**
     * Module lookup failures are passed to the exception handler, and budget protection then
     * counts as absent.
     */
    public boolean hasBudgetProtection() throws ServerArchipelException {
        boolean hasBudgetProtection = false;
        try {
            hasBudgetProtection = AppServer.getInstance().hasModule("BUDGETPROTECTION");
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        return hasBudgetProtection;
    }

    /**
     * Runs the update and the correction invoice step through the proxy returned by self(this).
     * That way each call gets its own transactional handling rather than a plain internal call.
     */
    @AbsTransactional(propagation = AbsPropagation.SUPPORTS)
    public void updateCustomer(Customer customer, boolean updateInvFrequencyForCustomerActivities,
                               boolean deleteGDTransactions, boolean updateArTransactions, boolean paymentTermChanged,
                               String calledFromDialog, boolean contactPersonChanged, boolean updatePLPDforPlannedData) throws ServerArchipelException {
        ((CustomerMgr)self(this)).updateCustomerInformation(customer,
                updateInvFrequencyForCustomerActivities, deleteGDTransactions, updateArTransactions, paymentTermChanged,
                contactPersonChanged, updatePLPDforPlannedData);

        ((CustomerMgr)self(this)).createCorrectionInvoiceAfterUpdatingCustomer(customer, calledFromDialog);
    }
}
