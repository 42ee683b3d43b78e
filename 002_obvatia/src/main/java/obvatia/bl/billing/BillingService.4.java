package obvatia.bl.billing;
import obvatia.bl.GenericService;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.delivery.Route;
import obvatia.bl.product.Product;
import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDInvoiceLine;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDTaxGroup;
import obvatia.dal.customer.IPDCountry;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerDeliveryScheme;
import obvatia.dal.customer.IPDDeliveryScheme;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.delivery.IPDRoute;
import obvatia.dal.product.IPDProduct;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.springframework.stereotype.Service;

@Service
public class BillingService extends GenericService {
    private IPDTaxGroup pdTaxGroup;
    private IPDRouteControl pdRouteControl;
    private IPDInvoiceHeader pdInvoiceHeader;
    private IPDInvoiceLine pdInvoiceLine;
    private IPDCustomer pdCustomer;
    private IPDProductListPerCustomer pdProductListPerCustomer;
    private IPDCountry pdCountry;
    private IPDCustomerDeliveryScheme pdCustomerDeliveryScheme;
    private IPDRoute pdRoute;
    private IPDProduct pdProduct;
    private IPDDistributionPoint pdDistributionPoint;
    private IPDDeliveryScheme pdDeliveryScheme;

    public void writeInLog(RALogFile log, String msg, int priority) {
        if (log != null) {
            log.write(msg, priority);
        }
    }


    /**
     * Returns the default start date for adjusting a product invoice line. It returns null when
     * the line is not found, when no delivery scheme can be found for exchange method 0, or when
     * any exception is handled below. Otherwise it returns the computed next delivery date,
     * falling back to the route's driving date.
     */
    public Date getDefaultStartDateForInvoiceLineAdjust(long invoiceLineID) throws ServerArchipelException {
        try {
            Date date;
            Date nextDeliveryDate = null;
            InvoiceLineProduct ilp = pdInvoiceLine.getInvoiceLineProductForAdjustInSettlement(invoiceLineID);
            if (ilp == null)
                return null;
            long customerID = ilp.getInvoiceHeader().getCustomer().getID();
            long productID = ilp.getProduct().getID();
            long sideDefinitionID = ilp.getSizeDefinition().getID();
            long finishingMethodID = ilp.getFinishingMethod().getID();
            date = ilp.getInvoiceHeader().getRouteControl().getDrivingDate();
            Calendar cal = Calendar.getInstance();
            long delPointID = -1;
            long departmentID = -1;
            long dipID = -1;
            Date lastVisitDate = null;
            Route lastInRoute = null;
            ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomer(ilp.getInvoiceHeader().getInvoiceDate(), customerID,
                    productID, sideDefinitionID, finishingMethodID);
            // The value -1 stands for "no product list entry". It keeps the switch below from
            // choosing any exchange method, so the driving date is returned unchanged.
            int delayedEvenExchange = (plpc != null) ? plpc.getDelayedEvenExchange() : -1;
            dipID = pdCustomer.getLastDistibutionOfLastDepartment(customerID);
            DistributionPoint dp = new DistributionPoint(dipID);
            pdDistributionPoint.loadInfo(dp);
            departmentID = dp.getDepartment().getID();
            delPointID = dp.getDeliveryPoint().getID();
            ArrayList al = null;
            if (plpc != null && plpc.getProduct() != null) {
                // Element 0 of the result is read as the last route and element 1 as the last
                // visit date. Methods 1 and 2 depend on lastVisitDate set here, and it is only set
                // when plpc has a product.
                al = pdRoute.getLastInRouteAndRouteStopAndDateOfCustomer(customerID, date, plpc.getProduct().getTypeOfMerchandise(), delPointID);
                lastInRoute = (Route) al.get(0);
                lastVisitDate = (Date) al.get(1);
            }

            int maxDayNumber = -1;
            int dayNumber;
            int actualDayNumber = -1;
            // The day number uses the ABS day-of-week numbering. It is converted back with
            // fromABSToJavaDayOfWeek before any Calendar field is set.
            dayNumber = ABSUtil.getABSDayOfWeek(date);
            if (plpc != null) {
                DeliverySchemeProcedures deliverySchemeProcedures = (DeliverySchemeProcedures) Main.getBean(DeliverySchemeProcedures.class);
                // The delayed even exchange setting selects how the next delivery date is derived
                // from the driving date, the last visit, or a delivery scheme.
                switch (delayedEvenExchange) {
                    case -1:
                        break;
                    case 0:
                        plpc.setProduct(new Product(productID));
                        pdProductListPerCustomer.loadInfo(plpc);
                        pdProduct.loadInfo(plpc.getProduct());
                        StandardDeliveryLine sdl = pdProductListPerCustomer.getMinFrequencyPerPLPC(plpc.getID(), date);
                        DeliveryScheme ds = (sdl != null) ? sdl.getDeliveryScheme() : null;
                        // With no minimum-frequency line, the search start moves one week later,
                        // for example from a Monday driving date to the following Monday.
                        if (sdl == null)
                            date = ABSUtil.getDatePlusDays(date, 7);
                        if (ds == null) {
                            ArrayList deliverySchemesPerCust = pdCustomerDeliveryScheme.getAllDistinctCustomerDeliverySchemes(customerID);
                            // Without any scheme for the customer, no date can be derived, so the
                            // whole method returns null instead of the driving date.
                            if (deliverySchemesPerCust == null || deliverySchemesPerCust.size() == 0)
                                return null;
                            ds = (DeliveryScheme) deliverySchemesPerCust.get(0);
                        }
                        plpc.setDeliveryDays(pdProductListPerCustomer.loadDeliveryDaysPerDeliveryScheme(plpc.getID(), ds.getID(), customerID));
                        nextDeliveryDate = deliverySchemeProcedures.getNextDeliveryDateAccordingToDeliveryScheme(ds,
                                getSession().getCurrentBusinessUnit().getPlant(), customerID, plpc, plpc.getProduct().getTypeOfMerchandise(), date);
                        break;
                    case 1:
                        try {
                            plpc.setProduct(new Product(productID));
                            pdProductListPerCustomer.loadInfo(plpc);
                            pdProduct.loadInfo(plpc.getProduct());
                            // Searching starts the day after the last visit so the last visit
                            // itself is not returned. Any failure is handled here and falls
                            // through with the unchanged lastVisitDate.
                            lastVisitDate = deliverySchemeProcedures.getNextDeliveryDate(ABSUtil.getDatePlusDays(lastVisitDate, 1), customerID, departmentID, 0, true);
                        } catch (Exception ex) {
                            ExceptionHandlerServer.handle(ex);
                        }
                        nextDeliveryDate = lastVisitDate;
                        break;
                    case 2:
                        nextDeliveryDate = ABSUtil.getDatePlusDays(lastVisitDate, 7);
                        break;
                    case 3:
                        plpc.setProduct(new Product(productID));
                        pdProductListPerCustomer.loadInfo(plpc);
                        pdProduct.loadInfo(plpc.getProduct());
                        ArrayList customerDeliveryDays = pdCustomer.getAllDeliveryDays(customerID, plpc.getProduct().getTypeOfMerchandise());
                        Day day;
                        // This loop records the highest delivery day number. It also records the
                        // highest delivery day that comes before the driving day in the same week.
                        for (Iterator it = customerDeliveryDays.iterator(); it.hasNext(); ) {
                            day = (Day) it.next();
                            if (day.getID() > maxDayNumber)
                                maxDayNumber = (int) day.getID();
                            if (day.getID() < dayNumber && actualDayNumber <= day.getID())
                                actualDayNumber = (int) day.getID();
                        }
                        // If an earlier delivery day exists, the calendar is moved to that weekday
                        // in the driving date's week and 10 days are added. Otherwise it is moved
                        // to the last delivery weekday and 7 days are added. For example, with
                        // delivery days 1 and 3 and a driving day of 4, actualDayNumber is 3 and
                        // the result is day 3 of that week plus 10 days.
                        if (actualDayNumber < dayNumber && actualDayNumber > -1) {
                            cal.setTime(date);
                            cal.set(Calendar.DAY_OF_WEEK, ABSUtil.fromABSToJavaDayOfWeek(actualDayNumber));
                            nextDeliveryDate = ABSUtil.getDatePlusDays(new Date(cal.getTime().getTime()), 10);
                        } else {
                            cal.setTime(date);
                            cal.set(Calendar.DAY_OF_WEEK, ABSUtil.fromABSToJavaDayOfWeek(maxDayNumber));
                            nextDeliveryDate = ABSUtil.getDatePlusDays(new Date(cal.getTime().getTime()), 7);
                        }
                        break;
                    case 4:
                        long routeID = ilp.getInvoiceHeader().getRouteControl().getID();
                        // A route control ID of -999 cannot be used for method 4. The error
                        // message names the customer number and the date.
                        if (routeID == -999) {
                            Customer customer = new Customer(customerID);
                            pdCustomer.loadInfo(customer);
                            throw new ServerArchipelException(getResourceBundle().getString("msgCompleteSoilTicket_16") + " "
                                    + customer.getNumber() + "/" + date);
                        }
                        nextDeliveryDate = pdDeliveryScheme.getDeliveryDateExchangeMethod4(routeID, customerID, date, cal);
                        break;
                    case 5:
                        // A fixed offset of two weeks from the driving date; method 6 below uses
                        // four weeks.
                        nextDeliveryDate = ABSUtil.getDatePlusDays(date, 14);
                        break;
                    case 6:
                        nextDeliveryDate = ABSUtil.getDatePlusDays(date, 28);
                        break;
                    case 7:
                        // Without a DEE delivery scheme, nextDeliveryDate stays null and the
                        // driving date is returned.
                        if (plpc.getDeeDeliveryScheme() != null) {
                            plpc.setProduct(new Product(productID));
                            pdProductListPerCustomer.loadInfo(plpc);
                            pdProduct.loadInfo(plpc.getProduct());
                            nextDeliveryDate = deliverySchemeProcedures.getNextDeliveryDateAccordingToDeliveryScheme(plpc.getDeeDeliveryScheme(),
                                    getSession().getCurrentBusinessUnit().getPlant(), customerID, plpc, plpc.getProduct().getTypeOfMerchandise(), date);
                        }
                        break;
                    default:
                        break;
                }
            }
            if (nextDeliveryDate != null)
                return nextDeliveryDate;
            else
                return date;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        }
    }

    /**
     * Returns the route control for the route and date with its total amounts filled from the
     * invoice headers. It returns null when none exists.
     */
    public RouteControl getRouteControlForRouteAndDate(long routeID, Date deliveryDate) throws ServerArchipelException {
        RouteControl routecontrol = (RouteControl) pdRouteControl.getRouteControlForRouteAndDate(routeID, deliveryDate);
        if (routecontrol != null)
            routecontrol = pdInvoiceHeader.fillRouteControlTotalAmountsFromInvoiceHeader(Transaction.getConnection(), routecontrol);
        return routecontrol;
    }

    /**
     * Loads an invoice line as the subclass that matches its type. Type 29 becomes an excess
     * amount line, non-product types become various lines, and all others become product lines. It
     * throws NoDataFoundException when the line has no type.
     */
    public PersistentObject getInvoiceLine(long id) throws ServerArchipelException {
        InvoiceLineType invoiceLineType = pdInvoiceLine.getInvoiceLineTypeForInvoiceLine(id);

        if (invoiceLineType == null) {
            throw new NoDataFoundException("Invoice line does not exist!", "Invoice line does not exist!");
        }

        InvoiceLine obj;
        if (invoiceLineType.getType() == 29) {
            obj = new InvoiceLineExcessAmount(id);
        } else if (!InvoiceLine.isInvoiceLineProduct(invoiceLineType.getType())) {
            obj = new InvoiceLineVarious(id);
        } else {
            obj = new InvoiceLineProduct(id);
        }

        pdInvoiceLine.load(obj);
        if (obj.getInvoicelineSubTypeDescription() == null) {
            obj.setInvoicelineSubTypeDescription(pdInvoiceLine.getInvoiceLineSubTypeDescription(obj.getID()));
        }
        // The manual maintenance info is refreshed before reading the settlement flag. Cost center
        // is loaded only when no settlement is active.
        InvoiceManualMaintenance invoiceManualMaintenance = (InvoiceManualMaintenance) Main.getBean(InvoiceManualMaintenance.class);
        invoiceManualMaintenance.refreshDBInfoForManualIH();
        if (!invoiceManualMaintenance.isSettlementActive()) {
            obj.setCostCenter(pdInvoiceLine.getCostCenter(obj.getID()));
        }

        boolean isTaxDefinitionUS = AppServer.getInstance().isTaxDefinitionUS(getSession());
        // Outside US tax definition, the tax group is replaced by the group with the same code for
        // the taxable country. If no such country or group exists, the loaded group is kept.
        if (obj.getTaxGroup() != null && !isTaxDefinitionUS) {
            Country country = pdCountry.getTaxableCountry();
            if (country != null) {
                TaxGroup taxGroup = pdTaxGroup.getTaxGroupForCode(obj.getTaxGroup().getCode(), country.getID());
                if (taxGroup != null) {
                    obj.setTaxGroup(taxGroup);
                }
            }
        }
        return obj;
    }


    public boolean isInvoiceLineTypeDefinedForPlant(int type) throws ServerArchipelException {
        return isInvoiceLineTypeDefinedForPlant(type, true);
    }

    /**
     * Tells whether the given invoice line type is set up for the plant. Only types 16, 17 and 18
     * are accepted; any other type throws. Passing refresh false reuses the manual maintenance
     * info already loaded.
     */
    public boolean isInvoiceLineTypeDefinedForPlant(int type, boolean refresh) throws ServerArchipelException {
        InvoiceManualMaintenance invoiceManualMaintenance = (InvoiceManualMaintenance) Main.getBean(InvoiceManualMaintenance.class);
        if (refresh) {
            invoiceManualMaintenance.refreshDBInfoForManualIH();
        }
        if (type == 17) {
            return invoiceManualMaintenance.isMinInvAmountInvoiceLineTypeDefinedForPlant();
        } else if (type == 16) {
            return invoiceManualMaintenance.isSpecialChargeInvoiceLineTypeDefinedForPlant();
        } else if (type == 18) {
            return invoiceManualMaintenance.isTaxInvoiceLineTypeDefinedForPlant();
        }

        throw new ServerArchipelException("Wrong parameter: invoice line type " + type + "!", "Wrong parameter: invoice line type " + type + "!");
    }
}
