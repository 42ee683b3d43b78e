package obvatia.bl.customer;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.garment.DefaultWearerPrice;
import obvatia.bl.garment.WearerEmpPrice;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerFunction;
import obvatia.bl.garment.WearerInvPrice;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.customer.IPDCustomerSpecialChargePrice;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.dal.garment.IPDDefaultWearerPrice;
import obvatia.dal.garment.IPDWearerEmpPrice;
import obvatia.dal.garment.IPDWearerInvPrice;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import java.sql.Date;
import java.text.MessageFormat;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives every injection its own instance, because the fields below hold the state
 * of one price-update run and must not be shared between runs.
 */
@Service @Scope("prototype")
public class PriceUpdates implements MethodObject {

    ABSResourceBundle res;
    ProxyCallbackProgressListener proxyPL;

    Date startDate;
    Date undoPriceUpdateDate;
    Date undoPriceUpdateDateMinusOne;
    boolean skipProduct;

    String logFileName = "";

    String msg  = null;

    /**
     * The session is taken once, when the object is created, and is used for error reporting
     * throughout the run.
     */
    Session session = AppServer.getCurrentSession();

    IPricesPDHelper pdPrices;
    IPDCustomerSpecialChargePrice pdCustomerSpecialChargePrice;
    IPDWearerEmpPrice pdWearerEmpPrice;
    IPDWearerInvPrice pdWearerInvPrice;
    IPDDefaultWearerPrice pdDefaultWearerPrice;

    /**
     * Number of decimals passed to every display call. It stays 0 unless set elsewhere before the
     * update methods run.
     */
    int currencyDecimals = 0;

    /**
     * Writes a new employment price that starts on startDate. Returns 2 when a price row is
     * created and 1 for every warning or caught failure, so callers can count outcomes from the
     * result. Every path logs one line with a status code: 0 updated, 1 no price found, 2 already
     * starts on startDate, 3 missing or zero current price, 4 skipped.
     */
    private int
    updatePricesWearerEmployment(ScheduledProcessLogFile logProcessing, WearerEmployment we)
    throws Exception {

        WearerEmpPrice wep = null;
        wep = (WearerEmpPrice) pdPrices.findWearerPrice(we, null, startDate, false);

        // A zero price is treated like a missing one, so it is never scaled or copied forward.
        if (wep == null || wep.getPrice() == 0) {
            showWearerEmployment(proxyPL, logProcessing, String.valueOf(we.getWearer().getWearerNumber()),
                    we.getWearer().getFullName(),
                    String.valueOf(we.getSequenceNumber()), 0, 0, currencyDecimals, 3);
            return 1; // warnings count
        }

        double newPrice = 0;
        double oldPrice = wep.getPrice();
        Date dbStartDate = wep.getStartDate();
        // During an undo the existing start date is compared with the undo date; otherwise it is
        // compared with the new start date.
        int compareResultDates = ABSUtil.compareSQLDates
                (dbStartDate, (undoPriceUpdateDate != null? undoPriceUpdateDate : startDate));

        // Without an undo, rows that already start on or after startDate are skipped. With an
        // undo, only rows starting strictly after the undo date are skipped, so a row starting
        // exactly on the undo date can still be reverted. Both cases apply only when skipProduct
        // is set.
        if (skipProduct && (((compareResultDates >= 0) && (undoPriceUpdateDate == null)) || compareResultDates > 0)) {
            showWearerEmployment(proxyPL, logProcessing, String.valueOf(we.getWearer().getWearerNumber()),
                    we.getWearer().getFullName(), String.valueOf(we.getSequenceNumber()),
                    oldPrice, newPrice, currencyDecimals, 4);
            return 1; // warnings count
        }

        // Re-compares against startDate because the undo branch above may have used a different
        // reference date.
        compareResultDates = ABSUtil.compareSQLDates (dbStartDate, startDate);
        // The found row starts after startDate, so it is looked up again with the last argument
        // set to true, and the result replaces the row and its start date.
        if (compareResultDates > 0) {
            // nema cena staknuvana sus dadena vo formata pocetna data, traze ja cenata preku ediniot datum
            wep = (WearerEmpPrice) pdPrices.findWearerPrice (we, null, startDate, true);
            if (wep == null) {
                showWearerEmployment (proxyPL, logProcessing, String.valueOf(we.getWearer().getWearerNumber()),
                        we.getWearer().getFullName(),
                        String.valueOf(we.getSequenceNumber()), oldPrice, newPrice, currencyDecimals, 1);
                return 1; // warnings count
            }
            dbStartDate = wep.getStartDate();
            compareResultDates = ABSUtil.compareSQLDates (dbStartDate, startDate);
        }

	   // A row already starting on startDate would clash with the new one, so it is reported and
	   // left unchanged.
	   if (compareResultDates == 0) {
            showWearerEmployment(proxyPL, logProcessing, String.valueOf(we.getWearer().getWearerNumber()),
                    we.getWearer().getFullName(), String.valueOf(we.getSequenceNumber()),
                    oldPrice, newPrice, currencyDecimals, 2);
            return 1; // warnings count
        }
        try {
            oldPrice = wep.getPrice();
            // A normal run derives the new price from the current one. An undo copies the price
            // that was valid the day before the undo date, so the value in force before that
            // update comes back.
            if (undoPriceUpdateDate == null)
                newPrice = computeNewPrice (logProcessing, we.getWearer().getCustomer().getCurrency().getID(), (double)oldPrice);
            else {
                // The lookup date is one day before undoPriceUpdateDate, so it finds the price
                // that applied before the update being undone.
                wep = (WearerEmpPrice) pdPrices.findWearerPrice (we, null, undoPriceUpdateDateMinusOne, true);
                if (wep == null) {
                    showWearerEmployment (proxyPL, logProcessing, String.valueOf(we.getWearer().getWearerNumber()),
                            we.getWearer().getFullName(),
                            String.valueOf(we.getSequenceNumber()), oldPrice, newPrice, currencyDecimals, 1);
                    return 1; // warnings count
                }
                getCurrencyForNewPrice (logProcessing, we.getWearer().getCustomer().getCurrency().getID());
                newPrice = wep.getPrice();
            }
            // The fetched row is reused as the template for the new row: its start date and price
            // are overwritten before create, so the set calls must stay ahead of create.
            wep.setStartDate (startDate);
            wep.setPrice (newPrice);
            wep.setWearerEmployment (we);
            pdWearerEmpPrice.create (wep);
        } catch (Exception ex) {
            msg = res.getString("Error_updating") + " " + we.getWearer().getWearerNumber() + " " + ".";
            String msgAdd = res.getString("See_server_error_log_");
            showMessage (proxyPL, logProcessing, msg + msgAdd, true);
            msgAdd = res.getString("See_log_file") + " " + logFileName + ".";
            ExceptionHandlerServer.handle (ex, session.getSysUserProfile().getName(),
                    msg + msgAdd, false, true, session, null);
            return 1;
        }
        showWearerEmployment(proxyPL, logProcessing, String.valueOf(we.getWearer().getWearerNumber()),
                we.getWearer().getFullName(), String.valueOf(we.getSequenceNumber()),
                oldPrice, newPrice, currencyDecimals, 0);
        // 2 marks a created price row, as opposed to 1 for warnings.
        return 2; // updates
    }

    /**
     * Same decision sequence and return codes as the employment method, applied to one inventory
     * item's price. Log lines also identify the product, size and finishing method.
     */
    private int
    updatePricesWearerInventory(ScheduledProcessLogFile logProcessing, WearerInventory wi)
    throws Exception {

        WearerInvPrice wip = null;
        wip = (WearerInvPrice)pdPrices.findWearerPrice(null, wi, startDate, false);

        if (wip == null || wip.getPrice() == 0) {
            showWearerInventory( proxyPL, logProcessing, String.valueOf(wi.getWearerEmployment().getWearer().getWearerNumber()),
                    wi.getWearerEmployment().getWearer().getFullName(), wi.getProduct(), wi.getSizeDefinition().getCode(),
                    wi.getFinishingMethod().getCode(), 0, 0, currencyDecimals, 3);
            return 1; // warnings count
        }

        double newPrice = 0;
        double oldPrice = wip.getPrice();
        Date dbStartDate = wip.getStartDate();
        int compareResultDates = ABSUtil.compareSQLDates
                (dbStartDate, (undoPriceUpdateDate != null? undoPriceUpdateDate : startDate));

        // Same skip rule as for employments: with an undo, only rows starting strictly after the
        // undo date are skipped.
        if (skipProduct && (((compareResultDates >= 0) && (undoPriceUpdateDate == null)) || compareResultDates > 0)) {
            showWearerInventory (proxyPL, logProcessing, String.valueOf(wi.getWearerEmployment().getWearer().getWearerNumber()),
                    wi.getWearerEmployment().getWearer().getFullName(), wi.getProduct(), wi.getSizeDefinition().getCode(),
                    wi.getFinishingMethod().getCode(), oldPrice, newPrice, currencyDecimals, 4);
            return 1;
        }

        compareResultDates = ABSUtil.compareSQLDates (dbStartDate, startDate);
        if (compareResultDates > 0) {
            // nema cena staknuvana sus dadena vo formata pocetna data, traze ja cenata preku ediniot datum
            wip = (WearerInvPrice)pdPrices.findWearerPrice (null, wi, startDate, true);
            if (wip == null) {
                showWearerInventory (proxyPL, logProcessing, String.valueOf(wi.getWearerEmployment().getWearer().getWearerNumber()),
                        wi.getWearerEmployment().getWearer().getFullName(), wi.getProduct(), wi.getSizeDefinition().getCode(),
                        wi.getFinishingMethod().getCode(), oldPrice, newPrice, currencyDecimals, 1);
                return 1; // warnings count
            }
            dbStartDate = wip.getStartDate();
            compareResultDates = ABSUtil.compareSQLDates (dbStartDate, startDate);
        }

        if (compareResultDates == 0) {
            showWearerInventory (proxyPL, logProcessing, String.valueOf(wi.getWearerEmployment().getWearer().getWearerNumber()),
                    wi.getWearerEmployment().getWearer().getFullName(), wi.getProduct(), wi.getSizeDefinition().getCode(),
                    wi.getFinishingMethod().getCode(), oldPrice, newPrice, currencyDecimals, 2);
            return 1; // warnings count
        }
        try {
            oldPrice = wip.getPrice();
            if (undoPriceUpdateDate == null)
                newPrice = computeNewPrice (logProcessing, wi.getWearerEmployment().getWearer().getCustomer().getCurrency().getID(), (double)oldPrice);
            else {
                // In an undo the price valid on the day before the undo date becomes the new
                // price.
                wip = (WearerInvPrice)pdPrices.findWearerPrice (null, wi, undoPriceUpdateDateMinusOne, true);
                if (wip == null) {
                    showWearerInventory (proxyPL, logProcessing, String.valueOf(wi.getWearerEmployment().getWearer().getWearerNumber()),
                            wi.getWearerEmployment().getWearer().getFullName(), wi.getProduct(), wi.getSizeDefinition().getCode(),
                            wi.getFinishingMethod().getCode(), oldPrice, newPrice, currencyDecimals, 1);
                    return 1; // warnings count
                }
                getCurrencyForNewPrice (logProcessing, wi.getWearerEmployment().getWearer().getCustomer().getCurrency().getID());
                newPrice = wip.getPrice();
            }
            // The reused row is repointed at this inventory item before it is stored as a new
            // price.
            wip.setStartDate (startDate);
            wip.setPrice (newPrice);
            wip.setWearerInventory (wi);
            pdWearerInvPrice.create (wip);
        } catch (Exception ex) {
            msg = res.getString("Error_updating1") + " " + wi.getWearerEmployment().getWearer().getWearerNumber()
                    + " " + wi.getProduct().getCode()
                    + " " + wi.getSizeDefinition().getCode() + " " + wi.getFinishingMethod().getCode() + " " + ".";
            String msgAdd = res.getString("See_server_error_log_");
            showMessage(proxyPL, logProcessing, msg + msgAdd, true);
                msgAdd = res.getString("See_log_file") + " " + logFileName + ".";
                ExceptionHandlerServer.handle (ex, session.getSysUserProfile().getName(),
                        msg + msgAdd, false, true, session, null);
                return 1;
        }

        showWearerInventory (proxyPL, logProcessing, String.valueOf(wi.getWearerEmployment().getWearer().getWearerNumber()),
                wi.getWearerEmployment().getWearer().getFullName(), wi.getProduct(),
                wi.getSizeDefinition().getCode(), wi.getFinishingMethod().getCode(),
                oldPrice, newPrice, currencyDecimals, 0);
        return 2; // updates
    }


    /**
     * Same decision sequence and return codes, applied to the customer-specific price of a special
     * charge. The new row is stored through createInfo.
     */
    private int
    updatePricesCustomerSpecialCharge(ScheduledProcessLogFile logProcessing, SpecialCharge specialCharge, Customer customer)
    throws Exception {

        CustomerSpecialChargePrice specialChargePrice = null;
        specialChargePrice = (CustomerSpecialChargePrice)pdPrices.findCustomerSpecialChargePrice(specialCharge, customer, startDate, false);

        if (specialChargePrice == null || specialChargePrice.getPrice() == 0) {
            showSpecialCharge( proxyPL, logProcessing, specialCharge.getID(), specialCharge.getCode(), 0, 0, currencyDecimals, 3);
            return 1; // warnings count
        }

        double newPrice = 0;
        double oldPrice = specialChargePrice.getPrice();
        Date dbStartDate = specialChargePrice.getStartDate();
        int compareResultDates = ABSUtil.compareSQLDates
                (dbStartDate, (undoPriceUpdateDate != null? undoPriceUpdateDate : startDate));

        // Same skip rule as above: during an undo, a row starting exactly on the undo date is
        // still processed.
        if (skipProduct && (((compareResultDates >= 0) && (undoPriceUpdateDate == null)) || compareResultDates > 0)) {
            showSpecialCharge(proxyPL, logProcessing, specialCharge.getID(), specialCharge.getCode(),
                    oldPrice, newPrice, currencyDecimals, 4);
            return 1;
        }

        compareResultDates = ABSUtil.compareSQLDates (dbStartDate, startDate);
        if (compareResultDates > 0) {
            // nema cena staknuvana sus dadena vo formata pocetna data, traze ja cenata preku ediniot datum
            specialChargePrice = (CustomerSpecialChargePrice)pdPrices.
                    findCustomerSpecialChargePrice(specialCharge, customer, startDate, true);
            if (specialChargePrice == null) {
                showSpecialCharge(proxyPL, logProcessing, specialCharge.getID(), specialCharge.getCode(),
                        oldPrice, newPrice, currencyDecimals, 1);
                return 1; // warnings count
            }
            dbStartDate = specialChargePrice.getStartDate();
            compareResultDates = ABSUtil.compareSQLDates (dbStartDate, startDate);
        }

        if (compareResultDates == 0) {
            showSpecialCharge(proxyPL, logProcessing, specialCharge.getID(), specialCharge.getCode(),
                    oldPrice, newPrice, currencyDecimals, 2);
            return 1; // warnings count
        }
        try {
            oldPrice = specialChargePrice.getPrice();
            if (undoPriceUpdateDate == null)
                newPrice = computeNewPrice (logProcessing, customer.getCurrency().getID(), (double)oldPrice);
            else {
                // The customer's price for this charge on the day before the undo date becomes the
                // restored price.
                specialChargePrice = (CustomerSpecialChargePrice)pdPrices.
                        findCustomerSpecialChargePrice(specialCharge, customer, undoPriceUpdateDateMinusOne, true);
                if (specialChargePrice == null) {
                    showSpecialCharge(proxyPL, logProcessing, specialCharge.getID(), specialCharge.getCode(),
                            oldPrice, newPrice, currencyDecimals, 1);
                    return 1; // warnings count
                }
                getCurrencyForNewPrice (logProcessing, customer.getCurrency().getID());
                newPrice = specialChargePrice.getPrice();
            }
            specialChargePrice.setStartDate (startDate);
            specialChargePrice.setPrice (newPrice);
            pdCustomerSpecialChargePrice.createInfo (specialChargePrice);
        } catch (Exception ex) {
            msg = res.getString("Error_updating_price3") + " " + specialCharge.getCode() + " " + ".";
            String msgAdd = res.getString("See_server_error_log_");
            showMessage(proxyPL, logProcessing, msg + msgAdd, true);
            msgAdd = res.getString("See_log_file") + " " + logFileName + ".";
            ExceptionHandlerServer.handle (ex, session.getSysUserProfile().getName(),
                    msg + msgAdd, false, true, session, null);
            return 1;
        }
        showSpecialCharge( proxyPL, logProcessing, specialCharge.getID(), specialCharge.getCode(),
                oldPrice, newPrice, currencyDecimals, 0);
        return 2; // updates
    }

    /**
     * Same decision sequence and return codes, applied to the default price of a wearer function,
     * looked up by the function's ID.
     */
    private int
    updateWearerFunctionSpecialPrice(ScheduledProcessLogFile logProcessing, WearerFunction wearerFunction, Customer customer)
    throws Exception {

        DefaultWearerPrice defaultWearerPrice = null;
        defaultWearerPrice = (DefaultWearerPrice)pdDefaultWearerPrice.
                getActualPrice(wearerFunction.getID(), startDate);

        if (defaultWearerPrice == null || defaultWearerPrice.getPrice() == 0) {
            showSpecialCharge(proxyPL, logProcessing, wearerFunction.getID(), wearerFunction.getCode(),
                    0, 0, currencyDecimals, 3);
            return 1; // warnings count
        }

        double newPrice = 0;
        double oldPrice = defaultWearerPrice.getPrice();
        Date dbStartDate = defaultWearerPrice.getStartDate();
        int compareResultDates = ABSUtil.compareSQLDates (dbStartDate,
                (undoPriceUpdateDate != null? undoPriceUpdateDate : startDate));

        if (skipProduct && (((compareResultDates >= 0) && (undoPriceUpdateDate == null)) || compareResultDates > 0)) {
            showWearerFunction(proxyPL, logProcessing, wearerFunction.getID(), wearerFunction.getCode(),
                    oldPrice, newPrice, currencyDecimals, 4, customer);
            return 1;
        }

        compareResultDates = ABSUtil.compareSQLDates (dbStartDate, startDate);
        // The fallback lookup passes only the function ID, with no date, unlike the first lookup.
        if (compareResultDates > 0) {
            // nema cena staknuvana sus dadena vo formata pocetna data, traze ja cenata preku ediniot datum
            defaultWearerPrice =
                    (DefaultWearerPrice)pdDefaultWearerPrice.getActualPrice(wearerFunction.getID());
            if (defaultWearerPrice == null) {
                showWearerFunction(proxyPL, logProcessing, wearerFunction.getID(), wearerFunction.getCode(),
                        oldPrice, newPrice, currencyDecimals, 1, customer);
                return 1; // warnings count
            }
            dbStartDate = defaultWearerPrice.getStartDate();
            compareResultDates = ABSUtil.compareSQLDates (dbStartDate, startDate);
        }

        if (compareResultDates == 0) {
            showWearerFunction(proxyPL, logProcessing, wearerFunction.getID(), wearerFunction.getCode(),
                    oldPrice, newPrice, currencyDecimals, 2, customer);
            return 1; // warnings count
        }
        try {
            oldPrice = defaultWearerPrice.getPrice();
            if (undoPriceUpdateDate == null)
                newPrice = computeNewPrice (logProcessing, customer.getCurrency().getID(), (double)oldPrice);
            else {
                // Undo copies the default price in force the day before the undo date.
                defaultWearerPrice = (DefaultWearerPrice)pdDefaultWearerPrice.
                        getActualPrice(wearerFunction.getID(), undoPriceUpdateDateMinusOne);
                if (defaultWearerPrice == null) {
                    showWearerFunction(proxyPL, logProcessing, wearerFunction.getID(), wearerFunction.getCode(),
                            oldPrice, newPrice, currencyDecimals, 1, customer);
                    return 1; // warnings count
                }
                getCurrencyForNewPrice (logProcessing, customer.getCurrency().getID());
                newPrice = defaultWearerPrice.getPrice();
            }
            defaultWearerPrice.setStartDate (startDate);
            defaultWearerPrice.setPrice (newPrice);
            pdDefaultWearerPrice.createInfo (defaultWearerPrice);
        } catch (Exception ex) {
            msg = res.getString("Error_updating_price5") + " " + wearerFunction.getCode() + " " + ".";
            String msgAdd = res.getString("See_server_error_log_");
            showMessage(proxyPL, logProcessing, msg + msgAdd, true);
            msgAdd = res.getString("See_log_file") + " " + logFileName + ".";
            ExceptionHandlerServer.handle (ex, session.getSysUserProfile().getName(),
                    msg + msgAdd, false, true, session, null);
            return 1;
        }
        showWearerFunction(proxyPL, logProcessing, wearerFunction.getID(), wearerFunction.getCode(), oldPrice, newPrice, currencyDecimals, 0, customer);
        return 2; // updates
    }

    /**
     * Formats a price and right-pads it with '0' to at least the integer digits, plus the point,
     * plus noDecimals. For example, 12.5 with 2 decimals gives a target length of 2 + 1 + 2 = 5.
     * The integer part comes from truncating with a long cast, so a negative price's minus sign
     * counts toward the length.
     */
    private String
    formatPrice (double price, int noDecimals) {
        Object [] args = new Object[] { Double.valueOf(price) };
        String text = ABSUtil.rightPad(MessageFormat.format("{0,number,#####0." + decimals(noDecimals) + "}",args),
                Long.valueOf("" + (long)price).toString().length() + 1 + noDecimals,'0');
        args = null;
        return text;
    }

    private String
    getFormattedPricesPerMinutes(double oldPrice, double newPrice, int noDecimals) {
        return getFormattedPrices(oldPrice, newPrice, noDecimals, "            ", "        ");
    }

    /**
     * Places the new price at column 11 after the old one. For example, " 12.50" is 6 characters
     * long, so 5 fill characters precede the new price.
     */
    private String
    getFormattedPrices(double oldPrice, double newPrice, int noDecimals, String sep1, String sep2) {
        String text = "";
        int len = 0;

        text = text + " " + formatPrice(oldPrice, noDecimals);
        len = text.length();
        text = text + dupSP(11 - len) + formatPrice(newPrice, noDecimals);

        return text;
    }

    private String
    getFormattedPrices(double oldPrice, double newPrice, int noDecimals) {
        return getFormattedPrices(oldPrice, newPrice, noDecimals, "        ", "    ");
    }


}
