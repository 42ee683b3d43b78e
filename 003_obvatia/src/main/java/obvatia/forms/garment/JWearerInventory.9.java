package obvatia.forms.garment;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WearerInventoryCredit;
import obvatia.bl.scan.UniqueItemFixedInfo;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayDate;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.util.Iterator;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class JWearerInventory
    extends JABSPresentationObject {

  private transient ABSResourceBundle res;

  private Customer customer;
  ProductListPerCustomer plpc2;



  // item replacement tab
  JABSRedisplayField txtQtyMarkedForReplacement;
  JABSRedisplayField txtQtyFlagged;
  JABSRedisplayField txtReplacementWo;
  JABSRedisplayDate txtReplacementDate;



  // loss charges tab
  JABSFaddingLabel titleLossCharges;

  JLabel lblStatus;
  JLabel lblQuantity;
  JLabel lblPriceLossCharges;
  JLabel lblAmount;
  JLabel lblInvoice;
  JLabel lblDate;
  JABSRedisplayField txtStatus;
  JLabel lblToBeReturn;
  JLabel lblReturnedTransit;
  JABSRedisplayField txtQuantityReturn;
  JABSRedisplayField txtPriceReturn;
  JABSRedisplayField txtAmountReturn;
  JABSRedisplayField txtQtyReturnedTransit;
  JLabel lblChargeForLoss;
  JABSRedisplayField txtQuantityLoss;
  JABSRedisplayField txtPriceLoss;
  JABSRedisplayField txtAmountLoss;
  JABSRedisplayField txtInvoiceLoss;
  JABSRedisplayDate txtDateLoss;
  JLabel lblReturnCredited;

  JABSRedisplayField txtQuantityCredited;
  JABSRedisplayField txtPriceCredited;
  JABSRedisplayField txtAmountCredited;

  // second credit row
  JLabel lblReturnCredited2;
  JABSRedisplayField txtQuantityCredited2;
  JABSRedisplayField txtPriceCredited2;
  JABSRedisplayField txtAmountCredited2;
  JABSRedisplayField txtInvoiceCredited2;
  JABSRedisplayDate txtDateCredited2;

  JButton btnDetails;
  JPanel lossChargePanel;


  int settingWeeksLossGracePeriod;

  private boolean hasRaAndroidModule;


    private void initializeLossChargesTab() {

        // The module flag defaults to false, so if the lookup throws, the transit row is neither
        // laid out nor filled.
        hasRaAndroidModule = false;
        try {
            hasRaAndroidModule = ProxyAppServer.getInstance().hasModule(
                ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "ROUTEASSISTANTANDROID");

        } catch (Exception ex) {
            ExceptionHandler.handle(ex);
        }



    titleLossCharges = new JABSFaddingLabel();
    titleLossCharges.setText(res.getString("titleLossCharges"));

    lblStatus = new JLabel();
    lblStatus.setText(res.getString("lblStatus"));
    txtStatus = new JABSRedisplayField();
    txtStatus.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

    lblQuantity = new JLabel();
    lblQuantity.setText(res.getString("lblQuantity"));

    lblPriceLossCharges = new JLabel();
    lblPriceLossCharges.setText(res.getString("lblPriceLossCharges"));
    lblAmount = new JLabel();
    lblAmount.setText(res.getString("lblAmount"));
    lblInvoice = new JLabel();
    lblInvoice.setText(res.getString("lblInvoice"));
    lblDate = new JLabel();
    lblDate.setText(res.getString("lblDate"));
    lblToBeReturn = new JLabel();
    lblToBeReturn.setText(res.getString("lblToBeReturn"));
    txtQuantityReturn = new JABSRedisplayField();
    txtQuantityReturn.setPreferredSize(ABSGridBagPanel.TINY_FIELD);

    lblReturnedTransit = new JLabel();
    lblReturnedTransit.setText(res.getString("lblReturnedTransit"));
    txtQtyReturnedTransit = new JABSRedisplayField();
    txtQtyReturnedTransit.setPreferredSize(ABSGridBagPanel.TINY_FIELD);

    txtPriceReturn = new JABSRedisplayField();
    txtPriceReturn.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
    txtAmountReturn = new JABSRedisplayField();
    txtAmountReturn.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
    lblChargeForLoss = new JLabel();
    lblChargeForLoss.setText(res.getString("lblChargeForLoss"));
    txtQuantityLoss = new JABSRedisplayField();
    txtQuantityLoss.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
    txtPriceLoss = new JABSRedisplayField();
    txtPriceLoss.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
    txtAmountLoss = new JABSRedisplayField();
    txtAmountLoss.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
    txtInvoiceLoss = new JABSRedisplayField();
    txtInvoiceLoss.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    txtDateLoss = new JABSRedisplayDate(0x4);
    txtDateLoss.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

    lblReturnCredited = new JLabel();
    lblReturnCredited.setText(res.getString("lblReturnCredited"));
    txtQuantityCredited = new JABSRedisplayField();
    txtQuantityCredited.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
    txtPriceCredited = new JABSRedisplayField();
    txtPriceCredited.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
    txtAmountCredited = new JABSRedisplayField();
    txtAmountCredited.setPreferredSize(ABSGridBagPanel.TINY_FIELD);

    lblReturnCredited2 = new JLabel();
    lblReturnCredited2.setText(res.getString("lblReturnCredited2"));
    txtQuantityCredited2 = new JABSRedisplayField();
    txtQuantityCredited2.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
    txtPriceCredited2 = new JABSRedisplayField();
    txtPriceCredited2.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
    txtAmountCredited2 = new JABSRedisplayField();
    txtAmountCredited2.setPreferredSize(ABSGridBagPanel.TINY_FIELD);
    txtInvoiceCredited2 = new JABSRedisplayField();
    txtInvoiceCredited2.setPreferredSize(ABSGridBagPanel.MEDIUM_FIELD);
    txtDateCredited2 = new JABSRedisplayDate(0x4);
    txtDateCredited2.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);

    btnDetails = new JButton();
    btnDetails.setText(res.getString("btnDetails"));
    btnDetails.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        actionDisplayWearerInventoryCredits();
      }
    });


    ABSGridBagPanel panel = new ABSGridBagPanel();
    int idxLine = 1;
    // The title spans all seven columns. Every row after it uses the same column order: label,
    // quantity, price, amount, invoice, date.
    panel.addFilledComponent(titleLossCharges, idxLine++, 1, 7, 1, 2);
    panel.addComponent(lblStatus, idxLine, 1);
    panel.addComponent(txtStatus, idxLine, 2);
    panel.addComponent(lblQuantity, idxLine, 3);
    panel.addComponent(lblPriceLossCharges, idxLine, 4);
    panel.addComponent(lblAmount, idxLine, 5);
    panel.addComponent(lblInvoice, idxLine, 6);
    panel.addComponent(lblDate, idxLine++, 7);
    panel.addComponent(lblToBeReturn, idxLine, 1, 2, 1);
    panel.addComponent(txtQuantityReturn, idxLine, 3);
    panel.addComponent(txtPriceReturn, idxLine, 4);
    panel.addComponent(txtAmountReturn, idxLine++, 5);
    // The transit row is added only with the module present. idxLine advances only then, so the
    // rows below shift up without it.
    if (hasRaAndroidModule) {
      panel.addComponent(lblReturnedTransit, idxLine, 1, 2, 1);
      panel.addComponent(txtQtyReturnedTransit, idxLine++, 3);
    }

    panel.addComponent(lblChargeForLoss, idxLine, 1, 2, 1);
    panel.addComponent(txtQuantityLoss, idxLine, 3);
    panel.addComponent(txtPriceLoss, idxLine, 4);
    panel.addComponent(txtAmountLoss, idxLine, 5);
    panel.addComponent(txtInvoiceLoss, idxLine, 6);
    panel.addComponent(txtDateLoss, idxLine++, 7);
    panel.addComponent(lblReturnCredited, idxLine, 1, 2, 1);
    panel.addComponent(txtQuantityCredited, idxLine, 3);
    panel.addComponent(txtPriceCredited, idxLine, 4);
    panel.addComponent(txtAmountCredited, idxLine++, 5);
    panel.addComponent(lblReturnCredited2, idxLine, 1, 2, 1);
    panel.addComponent(txtQuantityCredited2, idxLine, 3);
    panel.addComponent(txtPriceCredited2, idxLine, 4);
    panel.addComponent(txtAmountCredited2, idxLine, 5);
    panel.addComponent(txtInvoiceCredited2, idxLine, 6);
    panel.addComponent(txtDateCredited2, idxLine++, 7);
    // The details button sits under the date column on the row after the second credit row.
    panel.addComponent(btnDetails, idxLine, 7);

    // Placing the grid at NORTH keeps it at its preferred height instead of stretching with the
    // panel.
    lossChargePanel = new JPanel(new BorderLayout());
    lossChargePanel.add(panel, BorderLayout.NORTH);
  }

  private boolean displayLossCharges(WearerInventory wi) {

    // Loss charges show only in modes 2 and 3, for a customer that charges loss, and not when the
    // product list uses billing method 5. A missing product list does not block display.
    if (getMode() == 2 ||
        getMode() == 3) {
      if (customer == null) {
        return false;
      }
      else if (!customer.isChargeLossCharge()) {
        return false;
      }
      else if (plpc2 != null &&
               plpc2.getBillingMethod() == 5) {
        return false;
      }
    }
    else {
      return false;
    }
    return true;
  }

  private boolean displayGarmentDispenser(WearerInventory wi) {
	    // The garment dispenser follows the customer flag, but only in modes 2 and 3 and with a
	    // customer set.
	    if (getMode() == 2 ||
	        getMode() == 3) {
	      if (customer == null) {
	        return false;
	      }
	      else {
	        return customer.isUsesGarmentDispenser();
	      }
	    }
	    else {
	      return false;
	    }
  }


  /**
   * This requires customer to be non-null, since the currency decimals are read before anything
   * else.
   */
  private void displayLossChargeInfo(WearerInventory wi) {

    //0) pre-calc

    NumberFormat format = NumberFormat.getInstance();
    // Minimum and maximum fraction digits are both set to the currency's invoice decimals, so with
    // 2 decimals 12.5 prints as "12.50".
    format.setMaximumFractionDigits(customer.getCurrency().
                                    getInvoiceAmountDecimals());
    format.setMinimumFractionDigits(customer.getCurrency().
                                    getInvoiceAmountDecimals());

    long qtyReturned = 0;
    // status is 1 for an active inventory and product list, 2 for inactive without a loss charge,
    // and 3 for inactive with a loss charge. Later steps branch on this value only.
    int status = 0;
    txtQuantityReturn.setText("");
    txtPriceReturn.setText("");
    txtQtyReturnedTransit.setText("");

    //1) Is the wearer inventory still active?
    if (ABSUtil.compareSQLDates(wi.getDateInActive(),
                                new java.sql.Date(System.currentTimeMillis())) > 0 &&
        plpc2 != null
        && ABSUtil.compareSQLDates(plpc2.getDateInactive(),
                                new java.sql.Date(System.currentTimeMillis())) > 0) {

      // the wearer inventory and the product list are still active
      txtStatus.setText(res.getString("Active"));
      // Any failure leaves qtyReturned at 0, and that 0 is then displayed and used for the amount.
      try {
    	  qtyReturned = ProxyAppServer.getInstance().getScanMgr().
    	          getNoOfItemsForReplacementFlag(wi.getID());
      }
      catch (Exception ex) {
      }
      txtQuantityReturn.setText( (qtyReturned + ""));
      status = 1;
    }
    else

    if (wi.getLossChargeDate() == null) {
      txtStatus.setText(res.getString("Warning"));
      // Without a loss charge date the whole holding is expected back: circulating plus
      // free-of-charge quantity.
      qtyReturned = wi.getCircInventory() + wi.getFreeOfChargerQty();
      txtQuantityReturn.setText( (qtyReturned + ""));
      status = 2;
    }
    else {
      status = 3;
      // The grace period runs for settingWeeksLossGracePeriod weeks from the loss charge date. For
      // example, with a 4 week setting, a charge 3 weeks old shows GracePeriod and one 5 weeks old
      // shows Closed.
      if (ABSUtil.compareSQLDates(ABSUtil.getDatePlusWeeks(wi.
          getLossChargeDate(), settingWeeksLossGracePeriod),
                                  new java.sql.Date(System.currentTimeMillis())) > 0) {
        txtStatus.setText(res.getString("GracePeriod"));

      }
      else {
        txtStatus.setText(res.getString("Closed"));
      }
    }

    if (hasRaAndroidModule) {

	      int nrOfReturnedItems = 0;
	      try {
	    	  // If the server call fails, the exception is only logged and the transit quantity
	    	  // displays as 0.
	    	  nrOfReturnedItems = ProxyAppServer.getInstance().getGarmentMgr()
	              .getNrOfReturnedItems(wi.getID());
	      }
	      catch (ServerArchipelException ex) {
	          ExceptionHandler.handleWithLogOnly(ex, "");
	      }
	      txtQtyReturnedTransit.setText(String.valueOf(nrOfReturnedItems));
    }



    //2) set the prices
    double replacementPrice = 0.0;
    // Status 3 already carries a loss charge, so no replacement price is looked up and
    // txtPriceReturn stays blank from the reset above.
    if (status < 3) {
      GenericPrice genericPrice = null;
      try {
        if (plpc2 != null) {

          genericPrice = ProxyAppServer.getInstance().getContractMgr().
              findPrice(
              3, plpc2,
              ABSUtil.fromDateToLong(new java.sql.Date(System.
              currentTimeMillis()
              )));
        }
      }
      catch (Exception ex) {
      }
      if (genericPrice != null) {
        replacementPrice = genericPrice.getPrice();
      }
      txtPriceReturn.setText(format.format(replacementPrice));
    }
    txtAmountReturn.setText("");
    txtQuantityLoss.setText("");
    txtPriceLoss.setText("");
    txtAmountLoss.setText("");

    if (status == 2) {
      // The amount uses only the circulating inventory, while the quantity shown also includes
      // free-of-charge items. For example, 10 circulating and 2 free at 4.50 shows a quantity of
      // 12 and an amount of 45.00.
      txtAmountReturn.setText(format.format(wi.getCircInventory() * replacementPrice));
      txtInvoiceLoss.setText("");
      txtDateLoss.setText("");
      txtQuantityCredited.setText("");
      txtPriceCredited.setText("");
      txtAmountCredited.setText("");

      txtQuantityCredited2.setText("");
      txtPriceCredited2.setText("");
      txtAmountCredited2.setText("");
      txtInvoiceCredited2.setText("");
      txtDateCredited2.setText("");
    }
    else {
      if (status == 1) {
    	  // Active inventories price the items flagged for replacement, qtyReturned times the
    	  // replacement price.
    	  txtAmountReturn.setText(format.format(qtyReturned * replacementPrice) + "");
      }


      //3) get the invoice line and invoice header for the calculation so far
      InvoiceLine invLine = null;
      InvoiceHeader invHeader = null;
      long nrOfUINP = 0;
      // Active inventories ask the server for the current loss charge line. Closed ones reload the
      // line already stored on the wearer inventory.
      if (status == 1) {
        try {
          nrOfUINP = ProxyAppServer.getInstance().getScanMgr().
              getNoOfUniqueItemNonPool_ChargedForLoss(wi.getID());
          invLine = (InvoiceLine)
              ProxyAppServer.getInstance().getBillingMgr().
              getInvoiceLineForLossCharge(wi.getID());
        }
        catch (Exception ex) {
        }
      }
      else {
        try {
          invLine = (InvoiceLine) ProxyAppServer.getInstance().getBillingMgr().
              getInvoiceLine(wi.getLossChargeInvoiceLine().getID());
        }
        catch (Exception ex) {
        }
      }

      // A line ID of -1 is treated here as having no single invoice header to fetch, so the header
      // lookup is skipped and the invoice shows as "Multiple" or "Unknown" further down.
      if (invLine != null && invLine.getID() != -1) {
        try {
          invHeader = (InvoiceHeader) ProxyAppServer.getInstance().
              getBillingMgr().getInvoiceHeader(invLine.getInvoiceHeader().getID());
        }
        catch (Exception ex) {
        }
      }

      if (invLine != null) {

        if (status != 1) {
          txtQuantityLoss.setText( (int) invLine.getBilledQty() + "");
          txtPriceLoss.setText(format.format(invLine.getPrice()));

          if (invLine.getAdjustmentReason() == null) {
            txtAmountLoss.setText(format.format(invLine.getAmount()));
          }
          else {
            txtAmountLoss.setText(format.format(invLine.getAdjustmentAmount()));
          }

        }
        else if (status == 1) {
          txtQuantityLoss.setText(nrOfUINP + "");
          // For an active inventory a negative ID from the server stands for loss charges spread
          // over several lines, so price and amount read "Multiple" instead of one line's values.
          if (invLine.getID() < 0) {
            txtPriceLoss.setText(res.getString("Multiple"));
            txtAmountLoss.setText(res.getString("Multiple"));
          }
          else {
            txtPriceLoss.setText(format.format(invLine.getPrice()));
            if (invLine.getAdjustmentReason() == null) {
              txtAmountLoss.setText(format.format(invLine.getAmount()));
            }
            else {
              txtAmountLoss.setText(format.format(invLine.getAdjustmentAmount()));
            }
          }
        }
      }
      // invHeader is only fetched when invLine is non-null, so dereferencing invLine inside this
      // branch cannot hit a null line.
      if (invHeader != null) {
        // Only exactly -1 shows "Multiple" for the invoice; other negative IDs never fetch a
        // header and fall through to "Unknown".
        if (invLine.getID() == -1) {
          txtInvoiceLoss.setText(res.getString("Multiple"));
        }
        else {
          txtInvoiceLoss.setText(invHeader.getInvoiceNumber() + "");
        }
      }
      else {
        txtInvoiceLoss.setText(res.getString("Unknown"));
      }

      // For status 2 and 3 the date comes from the wearer inventory. For an active one it comes
      // from the charged unique item, and an item ID of -1 means several dates.
      if (status != 1) {
        txtDateLoss.setDate(wi.getLossChargeDate());
      }
      else {
        try {
           UniqueItemFixedInfo uif = (UniqueItemFixedInfo) (Object) ProxyAppServer.getInstance().
              getScanMgr().getUniqueItemForLossCharge(wi.getID());
          if (uif != null) {

            if (uif.getID() != -1) {
              txtDateLoss.setDate(uif.getLossChargeDate());
            }
            else {
              txtDateLoss.setText(res.getString("Multiple"));
            }
          }
        }
        catch (Exception ex) {

        }

      }

      //4) the processed credit so far
      txtQuantityCredited.setText(getReturnedToBeCreditedQuantity(wi) + "");
      // The credited price copies the loss price text as displayed, so it can read "Multiple" or
      // stay empty.
      txtPriceCredited.setText(txtPriceLoss.getText());
      txtAmountCredited.setText(format.format(getReturnedToBeCreditedAmount(
          wi)));
      txtQuantityCredited2.setText(getReturnedToBeCreditedQuantity2(wi) + "");
      txtPriceCredited2.setText(txtPriceLoss.getText());
      txtAmountCredited2.setText(format.format(getReturnedToBeCreditedAmount2(
          wi)));
      //5) interpret the credit processing invoices
      fillInvoiceInfoAlreadyCredited(wi);
    }
    // The details button is enabled only when at least one credit exists.
    btnDetails.setEnabled(wi.getAllWearerInventoryCredits() != null &&
                          wi.getAllWearerInventoryCredits().size() > 0);

  }

  private void emptyLossChargeInfoDisplay() {
    txtQuantityReturn.setText("");
    txtQuantityReturn.setText("");
    txtPriceReturn.setText("");
    txtStatus.setText("");
    txtAmountReturn.setText("");
    txtQuantityLoss.setText("");
    txtPriceLoss.setText("");
    txtAmountLoss.setText("");
    txtInvoiceLoss.setText("");
    txtDateLoss.setText("");
    txtQuantityCredited.setText("");
    txtPriceCredited.setText("");
    txtAmountCredited.setText("");
    txtQuantityCredited2.setText("");
    txtPriceCredited2.setText("");
    txtAmountCredited2.setText("");
    txtInvoiceCredited2.setText("");
    txtDateCredited2.setText("");

  }

  private void emptyReplacementInfoDisplay() {
     txtQtyMarkedForReplacement.setText("");
     txtQtyFlagged.setText("");
     txtReplacementWo.setText("");
     txtReplacementDate.setText("");
  }

  private int getReturnedToBeCreditedQuantity(WearerInventory wi) {
    if (wi.getAllWearerInventoryCredits() == null) {
      return 0;
    }

    int qty = 0;
    for (Iterator it = wi.getAllWearerInventoryCredits().iterator(); it.hasNext(); ) {
      WearerInventoryCredit wic = (WearerInventoryCredit) it.next();
      // Only credits not yet on an invoice and with a non-zero amount add to the quantity.
      if (wic.getInvoiceHeader() == null && wic.getAmount() != 0) {
        qty += wic.getQuantity();
      }
    }
    return qty;
  }

  private double getReturnedToBeCreditedAmount(WearerInventory wi) {
    if (wi.getAllWearerInventoryCredits() == null) {
      return 0.0;
    }

    double qty = 0.0;
    for (Iterator it = wi.getAllWearerInventoryCredits().iterator(); it.hasNext(); ) {
      WearerInventoryCredit wic = (WearerInventoryCredit) it.next();
      // The amount sums every credit without an invoice header. Zero amounts add nothing, so it
      // matches the quantity filter above.
      if (wic.getInvoiceHeader() == null) {
        qty += wic.getAmount();
      }
    }
    return qty;
  }

  private int getReturnedToBeCreditedQuantity2(WearerInventory wi) {
    if (wi.getAllWearerInventoryCredits() == null) {
      return 0;
    }

    int qty = 0;
    for (Iterator it = wi.getAllWearerInventoryCredits().iterator(); it.hasNext(); ) {
      WearerInventoryCredit wic = (WearerInventoryCredit) it.next();
      // The second credit row counts credits already linked to an invoice header ID greater than
      // 0.
      if (wic.getInvoiceHeaderID() > 0) {
        qty += wic.getQuantity();
      }
    }
    return qty;
  }


}
