package obvatia.bl.customer;

import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.billing.CustomerEasyCarePrice;
import obvatia.bl.billing.PLPCInsurancePrice;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.billing.IPDCustomerEasyCarePrice;
import obvatia.dal.billing.IPDPLPCInsurancePrice;
import obvatia.dal.customer.IPDCustomerBgProtectionPrice;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives every lookup its own instance, so the run state in the fields below
 * (dates, flags, log name) belongs to a single price update run.
 */
@Service
@Scope("prototype")
public class PriceUpdates implements MethodObject {

  ABSResourceBundle res;

  Date startDate;
  Date undoPriceUpdateDate;
  Date undoPriceUpdateDateMinusOne;
  /**
   * When set, a price whose current row already starts on or after the reference date is reported
   * and left alone.
   */
  boolean skipProduct;

  String logFileName = "";
  String msg = null;

  /**
   * This is read once, when the instance is built, so it holds the session of the thread that
   * created the instance.
   */
  Session session = AppServer.getCurrentSession();

    /**
     * @param priceType
     *                  <ul>
     *                    <li>1 - wash
     *                    <li>2 - rent
     *                    <li>3 - replacement
     *                    <li>4 - sales
     *                    <li>5 - weight
     *                    <li>6 - repair
     *                    <li>7 - emblem
     *                    <li>9 - insurance (easy care when hasEasyCare is set)
     *                    <li>10 - special charge
     *                  </ul>
     *                  any other value is returned as its number
     */
    public static String getPriceListTypeCode(int priceType, boolean hasEasyCare, Locale locale){
        // The bundle is looked up on every call for the locale given, not taken from the instance
        // field, so this static method needs no instance.
        ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res", locale);
        switch(priceType) {
        case 1:
            return res.getString("Wash");
        case 2:
            return res.getString("Rent");
        case 3:
            return res.getString("Replacement");
        case 4:
            return res.getString("Sales");
        case 5:
            return res.getString("Weight");
        case 6:
            return  res.getString("Repair");
        case 7:
            return res.getString("Emblem");
        case 9:
            if(hasEasyCare){
                return res.getString("EasyCare");
            } else {
                return res.getString("Insurance");
            }
        case 10:
            return res.getString("SpecialCharge");
        default:
            // Codes not listed above, such as 8, come back as their decimal text, for example "8".
            return priceType + "";
        }
    }

    IPricesPDHelper pdPrices;
    IPDCustomerEasyCarePrice pdCustomerEasyCarePrice;
    IPDPLPCInsurancePrice pdPLPCInsurancePrice;
    IPDCustomerBgProtectionPrice pdCustomerBgProtectionPrice;

    ProxyCallbackProgressListener proxyPL;

    /**
     * The number of decimals passed to every showProduct call for formatting the old and new
     * price.
     */
    int currencyDecimals = 0;

    /**
     * Adds a new easy care price row for one product list entry, starting at startDate. The price
     * is either computed by computeNewPrice or, in undo mode, copied from the row in effect on
     * undoPriceUpdateDateMinusOne. Returns 2 only when a new row was created and 1 in every other
     * case, including a failed insert.
     */
    private int updatePricesCustomerEasyCare(
            ScheduledProcessLogFile logProcessing,
            ProductListPerCustomer plpc)
            throws Exception {
        CustomerEasyCarePrice easyCarePrice = null;
        easyCarePrice = (CustomerEasyCarePrice) pdPrices.findCustomerEasyCarePrice(
                plpc, startDate, false, false);
        // A missing row and a price of exactly 0.0 are treated alike: the product is reported with
        // zero prices and nothing is written.
        if ((easyCarePrice != null) && (easyCarePrice.getPrice() != 0.0d)) {
            double oldPrice = 0.0d, newPrice = 0.0d;

            oldPrice = easyCarePrice.getPrice();
            Date dbStartDate = easyCarePrice.getStartDate();
            // In undo mode the skip test compares against the undo date, otherwise against
            // startDate.
            int compareResultDates = ABSUtil.compareSQLDates(dbStartDate,
                    undoPriceUpdateDate != null ? undoPriceUpdateDate
                            : startDate);

            // Because && binds tighter than ||, this reads as (compare >= 0 and not undo) or
            // compare > 0. Without undo, a row starting on startDate is skipped. In undo mode,
            // only a row starting strictly after the undo date is skipped.
            if (skipProduct
                    && (compareResultDates >= 0
                            && undoPriceUpdateDate == null || compareResultDates > 0)) {
                showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc
                        .getSizeDefinition().getID(), plpc
                        .getSizeDefinition().getCode(),
                        easyCarePrice.getPrice(), newPrice, currencyDecimals,
                        4);
                return 1;
            }

            // From here on the comparison is always against startDate, whatever the mode, so the
            // undo date only affects the skip test above.
            compareResultDates = ABSUtil.compareSQLDates(dbStartDate,
                    startDate);
            // The current row starts after startDate, so it is looked up again with the third
            // argument set to true, and that result replaces it as the base row.
            if (compareResultDates > 0) {
                easyCarePrice = (CustomerEasyCarePrice) pdPrices
                        .findCustomerEasyCarePrice(plpc, startDate, true,
                                false);
                if (easyCarePrice == null) {
                    showProduct(proxyPL, logProcessing, plpc.getProduct(),
                            plpc.getSizeDefinition().getID(), plpc
                                    .getSizeDefinition().getCode(), oldPrice,
                            newPrice, currencyDecimals, 1);
                    return 1;
                } else {
                    dbStartDate = easyCarePrice.getStartDate();
                    compareResultDates = ABSUtil.compareSQLDates(dbStartDate,
                            startDate);
                }
            }

            // A row that already starts on startDate is not written a second time.
            if (compareResultDates == 0) {
                showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc
                        .getSizeDefinition().getID(), plpc.getSizeDefinition()
                        .getCode(), oldPrice, newPrice, currencyDecimals, 2);
                return 1;
            } else {
                // The price is read again because easyCarePrice may have been replaced by the
                // lookup above.
                oldPrice = easyCarePrice.getPrice();
                if (undoPriceUpdateDate == null) {
                    newPrice = computeNewPrice(logProcessing, plpc
                            .getCustomer().getCurrency().getID(), oldPrice);
                } else {
                    // Undo mode restores the price that was in effect the day before the undo date
                    // and writes it as a new row from startDate.
                    easyCarePrice = (CustomerEasyCarePrice) pdPrices
                            .findCustomerEasyCarePrice(plpc,
                                    undoPriceUpdateDateMinusOne, true, false);
                    if (easyCarePrice == null) {
                        showProduct(proxyPL, logProcessing, plpc.getProduct(),
                                plpc.getSizeDefinition().getID(), plpc
                                        .getSizeDefinition().getCode(),
                                oldPrice, newPrice, currencyDecimals, 1);
                        return 1;
                    } else {
                        this
                                .getCurrencyForNewPrice(logProcessing, plpc
                                        .getCustomer().getCurrency().getID());
                        newPrice = easyCarePrice.getPrice();
                    }
                }

                // The fetched row object is reused: its start date and price are overwritten and
                // then passed to create as a new record.
                try {
                    easyCarePrice.setStartDate(startDate);
                    easyCarePrice.setPrice(newPrice);
                    pdCustomerEasyCarePrice.create(easyCarePrice);
                } catch (Exception ex2) {
                    // A failed insert is reported both to the progress listener and to the server
                    // error log, and the product counts as not updated (1). The exception is not
                    // rethrown.
                    msg = res.getString("Error_updating_price") + " "
                            + plpc.getProduct().getCode() + " " + ".";
                    String msgAdd = res.getString("See_server_error_log_");
                    showMessage(proxyPL, logProcessing, msg + msgAdd, true);

                    msgAdd = res.getString("See_log_file") + " " + logFileName
                            + ".";
                    ExceptionHandlerServer.handle(ex2, session.getSysUserProfile()
                            .getName(), msg + msgAdd, false, true, session, null);

                    return 1;
                }
            }
            showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc
                    .getSizeDefinition().getID(), plpc.getSizeDefinition()
                    .getCode(), oldPrice, newPrice, currencyDecimals, 0);
            return 2;
        } else {
            showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc
                    .getSizeDefinition().getID(), plpc.getSizeDefinition()
                    .getCode(), 0.0d, 0.0d, currencyDecimals, 3);
            return 1;
        }
    }

    /**
     * Same flow as the easy care method, applied to the insurance price that is looked up by
     * customer, product and size ID. This one also stamps the creation time on the row it writes.
     */
    private int updatePricesPLPCInsurance(ScheduledProcessLogFile logProcessing,
            ProductListPerCustomer plpc)
            throws Exception {
        PLPCInsurancePrice plpcInsurancePrice = null;
        plpcInsurancePrice = (PLPCInsurancePrice) pdPLPCInsurancePrice
                .findPLPCInsurancePrice(plpc.getCustomer().getID(), plpc
                        .getProduct().getID(), plpc.getSizeDefinition().getID(),
                        startDate, false, false);
        // A missing row and a zero price are both reported with zero prices and nothing is
        // written.
        if ((plpcInsurancePrice != null)
                && (plpcInsurancePrice.getPrice() != 0.0d)) {
            double oldPrice = 0.0d, newPrice = 0.0d;

            oldPrice = plpcInsurancePrice.getPrice();
            Date dbStartDate = plpcInsurancePrice.getStartDate();
            int compareResultDates = ABSUtil.compareSQLDates(dbStartDate,
                    undoPriceUpdateDate != null ? undoPriceUpdateDate
                            : startDate);
            // Same precedence as the easy care check: (compare >= 0 and not undo) or compare > 0.
            if (skipProduct
                    && (compareResultDates >= 0
                            && undoPriceUpdateDate == null || compareResultDates > 0)) {
                showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc
                        .getSizeDefinition().getID(), plpc
                        .getSizeDefinition().getCode(),
                        plpcInsurancePrice.getPrice(), newPrice,
                        currencyDecimals, 4);
                return 1;
            }
            compareResultDates = ABSUtil.compareSQLDates(dbStartDate,
                    startDate);
            if (compareResultDates > 0) {
                plpcInsurancePrice = (PLPCInsurancePrice) pdPLPCInsurancePrice
                        .findPLPCInsurancePrice(plpc.getCustomer().getID(), plpc
                                .getProduct().getID(),
                                plpc.getSizeDefinition().getID(),
                                startDate, true, false);
                if (plpcInsurancePrice == null) {
                    showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc
                            .getSizeDefinition().getID(), plpc
                            .getSizeDefinition().getCode(), oldPrice, newPrice,
                            currencyDecimals, 1);
                    return 1;
                } else {
                    dbStartDate = plpcInsurancePrice.getStartDate();
                    compareResultDates = ABSUtil.compareSQLDates(dbStartDate,
                            startDate);
                }
            }

            if (compareResultDates == 0) {
                showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc
                        .getSizeDefinition().getID(), plpc.getSizeDefinition()
                        .getCode(), oldPrice, newPrice, currencyDecimals, 2);
                return 1;
            } else {
                // The price is read again because the row may have been replaced by the lookup
                // with the third argument set to true.
                oldPrice = plpcInsurancePrice.getPrice();
                if (undoPriceUpdateDate == null) {
                    newPrice = computeNewPrice(logProcessing, plpc
                            .getCustomer().getCurrency().getID(), oldPrice);
                } else {
                    // In undo mode the price comes from the row in effect on
                    // undoPriceUpdateDateMinusOne.
                    plpcInsurancePrice = (PLPCInsurancePrice) pdPLPCInsurancePrice
                            .findPLPCInsurancePrice(plpc.getCustomer().getID(),
                                    plpc.getProduct().getID(), plpc
                                            .getSizeDefinition().getID(),
                                    undoPriceUpdateDateMinusOne, true, false);
                    if (plpcInsurancePrice == null) {
                        showProduct(proxyPL, logProcessing, plpc.getProduct(),
                                plpc.getSizeDefinition().getID(), plpc
                                        .getSizeDefinition().getCode(),
                                oldPrice, newPrice, currencyDecimals, 1);
                        return 1;
                    } else {
                        this
                                .getCurrencyForNewPrice(logProcessing, plpc
                                        .getCustomer().getCurrency().getID());
                        newPrice = plpcInsurancePrice.getPrice();
                    }
                }

                try {
                    plpcInsurancePrice.setStartDate(startDate);
                    plpcInsurancePrice.setPrice(newPrice);
                    // The creation timestamp is the server clock at the moment of writing, not
                    // startDate.
                    plpcInsurancePrice.setCreationTimestamp(new Timestamp(System
                            .currentTimeMillis()));
                    pdPLPCInsurancePrice.create(plpcInsurancePrice);
                } catch (Exception ex2) {
                    msg = res.getString("Error_updating_price") + " "
                            + plpc.getProduct().getCode() + " " + ".";
                    String msgAdd = res.getString("See_server_error_log_");
                    showMessage(proxyPL, logProcessing, msg + msgAdd, true);

                    msgAdd = res.getString("See_log_file") + " " + logFileName
                            + ".";
                    ExceptionHandlerServer.handle(ex2, session.getSysUserProfile()
                            .getName(), msg + msgAdd, false, true, session, null);

                    return 1;
                }
            }
            showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc
                    .getSizeDefinition().getID(), plpc.getSizeDefinition()
                    .getCode(), oldPrice, newPrice, currencyDecimals, 0);
            return 2;
        } else {
            showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc
                    .getSizeDefinition().getID(), plpc.getSizeDefinition()
                    .getCode(), 0.0d, 0.0d, currencyDecimals, 3);
            return 1;
        }
    }

    /**
     * Same flow as the other update methods, for one budget protection price component.
     * priceComponent is passed to every lookup and is written onto the new row.
     */
    private int updatePricesPLPCBudgetProtection(
            ScheduledProcessLogFile logProcessing,
            ProductListPerCustomer plpc,
            int priceComponent)
            throws Exception {
        CustomerBgProtectionPrice customerBgProtectionPrice = null;
        customerBgProtectionPrice = (CustomerBgProtectionPrice) pdCustomerBgProtectionPrice
                .findCustomerBgProtectionPrice(plpc.getCustomer().getID(), plpc
                        .getProduct().getID(), plpc.getSizeDefinition().getID(),
                        startDate, false, false, priceComponent);

        // A missing row and a zero price are both reported with zero prices and nothing is
        // written.
        if ((customerBgProtectionPrice != null)
                && (customerBgProtectionPrice.getPrice() != 0.0d)) {
            double oldPrice = 0.0d, newPrice = 0.0d;

            oldPrice = customerBgProtectionPrice.getPrice();
            Date dbStartDate = customerBgProtectionPrice.getStartDate();
            int compareResultDates = ABSUtil.compareSQLDates(dbStartDate,
                    undoPriceUpdateDate != null ? undoPriceUpdateDate
                            : startDate);
            // Same precedence as the other methods: (compare >= 0 and not undo) or compare > 0.
            if (skipProduct
                    && (compareResultDates >= 0
                            && undoPriceUpdateDate == null || compareResultDates > 0)) {
                showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc
                        .getSizeDefinition().getID(), plpc
                        .getSizeDefinition().getCode(),
                        customerBgProtectionPrice.getPrice(), newPrice,
                        currencyDecimals, 4);
                return 1;
            }
            compareResultDates = ABSUtil.compareSQLDates(dbStartDate,
                    startDate);
            if (compareResultDates > 0) {
                customerBgProtectionPrice = (CustomerBgProtectionPrice) pdCustomerBgProtectionPrice
                        .findCustomerBgProtectionPrice(plpc.getCustomer().getID(),
                                plpc.getProduct().getID(),
                                plpc.getSizeDefinition().getID(),
                                startDate, true, false, priceComponent);
                if (customerBgProtectionPrice == null) {
                    showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc
                            .getSizeDefinition().getID(), plpc
                            .getSizeDefinition().getCode(), oldPrice, newPrice,
                            currencyDecimals, 1);
                    return 1;
                } else {
                    dbStartDate = customerBgProtectionPrice.getStartDate();
                    compareResultDates = ABSUtil.compareSQLDates(dbStartDate,
                            startDate);
                }
            }

            if (compareResultDates == 0) {
                showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc
                        .getSizeDefinition().getID(), plpc.getSizeDefinition()
                        .getCode(), oldPrice, newPrice, currencyDecimals, 2);
                return 1;
            } else {
                // The price is read again because the row may have been replaced by one of the
                // lookups above.
                oldPrice = customerBgProtectionPrice.getPrice();
                if (undoPriceUpdateDate == null) {
                    newPrice = computeNewPrice(logProcessing, plpc
                            .getCustomer().getCurrency().getID(), oldPrice);
                } else {
                    // In undo mode the price is copied from the row in effect the day before the
                    // undo date.
                    customerBgProtectionPrice = (CustomerBgProtectionPrice) pdCustomerBgProtectionPrice
                            .findCustomerBgProtectionPrice(plpc.getCustomer().getID(),
                                    plpc.getProduct().getID(), plpc
                                            .getSizeDefinition().getID(),
                                    undoPriceUpdateDateMinusOne, true, false,
                                    priceComponent);
                    if (customerBgProtectionPrice == null) {
                        showProduct(proxyPL, logProcessing, plpc.getProduct(),
                                plpc.getSizeDefinition().getID(), plpc
                                        .getSizeDefinition().getCode(),
                                oldPrice, newPrice, currencyDecimals, 1);
                        return 1;
                    } else {
                        this
                                .getCurrencyForNewPrice(logProcessing, plpc
                                        .getCustomer().getCurrency().getID());
                        newPrice = customerBgProtectionPrice.getPrice();
                    }
                }

                try {
                    // Customer, product, size and component are set again from plpc and the
                    // argument before create, so the new row carries the keys it was looked up by.
                    customerBgProtectionPrice.setCustomer(plpc.getCustomer());
                    customerBgProtectionPrice.setProduct(plpc.getProduct());
                    customerBgProtectionPrice.setSizeDefinition(plpc
                            .getSizeDefinition());
                    customerBgProtectionPrice.setPriceComponent(priceComponent);
                    customerBgProtectionPrice.setStartDate(startDate);
                    customerBgProtectionPrice.setPrice(newPrice);
                    customerBgProtectionPrice
                            .setCreationTimestamp(new Timestamp(System
                                    .currentTimeMillis()));
                    pdCustomerBgProtectionPrice.create(customerBgProtectionPrice);
                } catch (Exception ex2) {
                    msg = res.getString("Error_updating_price") + " "
                            + plpc.getProduct().getCode() + " " + ".";
                    String msgAdd = res.getString("See_server_error_log_");
                    showMessage(proxyPL, logProcessing, msg + msgAdd, true);

                    msgAdd = res.getString("See_log_file") + " " + logFileName
                            + ".";
                    ExceptionHandlerServer.handle(ex2, session.getSysUserProfile()
                            .getName(), msg + msgAdd, false, true, session, null);

                    return 1;
                }
            }
            showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc
                    .getSizeDefinition().getID(), plpc.getSizeDefinition()
                    .getCode(), oldPrice, newPrice, currencyDecimals, 0);
            return 2;
        } else {
            showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc
                    .getSizeDefinition().getID(), plpc.getSizeDefinition()
                    .getCode(), 0.0d, 0.0d, currencyDecimals, 3);
            return 1;
        }
    }

    /**
     * SimpleDateFormat keeps mutable state and must not be shared between threads, so each thread
     * gets its own instance of each pattern.
     */
    private static final ThreadLocal<SimpleDateFormat> sdf = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            // The pattern has the date digits, a literal underscore, the hour, a literal h, then
            // the minutes.
            return new SimpleDateFormat("yyyyMMdd'_'HH'h'mm");
        }
    };

    private static final ThreadLocal<SimpleDateFormat> sdf2 = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("MM/dd/yyyy HH:mm");
        }
    };

    private static final ThreadLocal<SimpleDateFormat> sdf3 = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("MM/dd/yyyy");
        }
    };



    /**
     * Codes 0 to 4 map to resource keys. Any other value gives an empty string, not an error.
     */
    private String getBudgetProtectionComponentDescription(int budgetComponent) {
        switch (budgetComponent) {
        case 0:
            return res.getString("MMP");
        case 1:
            return res.getString("GMP");
        case 2:
            return res.getString("GSP");
        case 3:
            return res.getString("GLP");
        case 4:
            return res.getString("GRP");
        default:
            return "";
        }
    }
}
