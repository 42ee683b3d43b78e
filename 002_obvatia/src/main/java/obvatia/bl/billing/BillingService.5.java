package obvatia.bl.billing;
import obvatia.bl.GenericService;
import obvatia.bl.Main;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.session.AppServer;
import obvatia.dal.billing.IPDCityCounty;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDInvoiceLine;
import obvatia.dal.billing.IPDInvoiceLineType;
import obvatia.dal.billing.IPDSoilTicket;
import obvatia.dal.billing.IPDStates;
import obvatia.dal.billing.IPDTaxGroup;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.PricesPDHelper;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDUnrelatedLoan;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.product.IPDProduct;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Service;

@Service
public class BillingService extends GenericService {
    
    
    
    private IPDStates pdStates;
    private IPDCityCounty pdCityCounty;
    
    private IPDTaxGroup pdTaxGroup;
    
    private IPDInvoiceLineType pdInvoiceLineType;
    private IPDInvoiceHeader pdInvoiceHeader;
    private IPDInvoiceLine pdInvoiceLine;
    private IPDCustomer pdCustomer;
    
    private IPDSoilTicket pdSoilTicket;
    private IPDUnrelatedLoan pdUnrelatedLoan;
    private IPDPackingNote pdPackingNote;
    private IPDProduct pdProduct;
    private IPDWearerInventory pdWearerInventory;
    
    
    
    /**
     * Fills newInvoiceLine as a product line derived from the product line invLine. Both must be
     * InvoiceLineProduct, or the casts fail. The new line shares invLine's header and PLPC, and
     * the PLPC is given the reloaded customer.
     */
    public void fillPSFMInfoForInvoiceLine(InvoiceLine invLine,
											InvoiceLine newInvoiceLine) throws ServerArchipelException {

						//Products
						newInvoiceLine.setInvoiceHeader(invLine.getInvoiceHeader());
						newInvoiceLine.setInvoiceLineType(pdInvoiceLineType.getInvoiceLineTypeForType(8));
						newInvoiceLine.setInvoiceLineSubType(0);

						// A custom code on the customer product list entry takes precedence over
						// the product code. The same rule applies to the description below.
						newInvoiceLine.setCode( (((InvoiceLineProduct) invLine).getPLPC().getCustomCode() != null) ? ((InvoiceLineProduct) invLine).getPLPC().getCustomCode() :  ((InvoiceLineProduct) invLine).getPLPC().getProduct().getCode());
						if(((InvoiceLineProduct)invLine).getPLPC().getCustomDescription() != null) {
							newInvoiceLine.setDescription(((InvoiceLineProduct)invLine).getPLPC().getCustomDescription());
						}else {
							// The product description in the session language is loaded lazily. If
							// it is still null after the load, the getDescription call below
							// throws.
							if(((InvoiceLineProduct)invLine).getPLPC().getProduct().getDescription(getSession().getCurrentLanguage()) == null) {
								pdProduct.load(((InvoiceLineProduct)invLine).getPLPC().getProduct());
							}
							newInvoiceLine.setDescription(((InvoiceLineProduct)invLine).getPLPC().getProduct().getDescription(getSession().getCurrentLanguage()).getDescription());
						}
						newInvoiceLine.setExtend(true);
						newInvoiceLine.setDiscountPercentage(0);

						PricesPDHelper pdPrices = (PricesPDHelper) Main.getBean(PricesPDHelper.class);
						// The price is looked up as of today. If none is found, the line keeps
						// whatever price it already had, and the amounts below use that value.
						GenericPrice genericPrice = pdPrices.findPrice(3, ((InvoiceLineProduct)invLine).getPLPC(), new java.sql.Date(System.currentTimeMillis()));
						if (genericPrice !=null) newInvoiceLine.setPrice(genericPrice.getPrice());


						// The customer is reloaded before its state and its city and county tax
						// authorities are read. An empty code on any of them marks an unloaded
						// reference, which is loaded here.
						pdCustomer.load(newInvoiceLine.getInvoiceHeader().getCustomer());
						if (newInvoiceLine.getInvoiceHeader().getCustomer().getStates() != null) {
									if ("".equals(newInvoiceLine.getInvoiceHeader().getCustomer().getStates().getCode()))
											pdStates.load(newInvoiceLine.getInvoiceHeader().getCustomer().getStates());
						}
						if (newInvoiceLine.getInvoiceHeader().getCustomer().getCityTaxAuthority() != null) {
									if ("".equals(newInvoiceLine.getInvoiceHeader().getCustomer().getCityTaxAuthority().getTaxAuthorityCode()))
									pdCityCounty.load(newInvoiceLine.getInvoiceHeader().getCustomer().getCityTaxAuthority());
						}
						if (newInvoiceLine.getInvoiceHeader().getCustomer().getCountyTaxAuthority() != null) {
									if ("".equals(newInvoiceLine.getInvoiceHeader().getCustomer().getCountyTaxAuthority().getTaxAuthorityCode()))
										      pdCityCounty.load(newInvoiceLine.getInvoiceHeader().getCustomer().getCountyTaxAuthority());
						}

						((InvoiceLineProduct) invLine).getPLPC().setCustomer(newInvoiceLine.getInvoiceHeader().getCustomer());
						// Quantity is the source line's billed quantity scaled by the product's
						// source percentage, rounded up by roundUpAutoReplQty, e.g. 7 items at 30%
						// gives 2.1, which is rounded up. The long result is stored as a double.
						double noItems = ABSUtil.roundUpAutoReplQty((invLine.getBilledQty()  * ((InvoiceLineProduct) invLine).getPLPC().getSrcPercentageBilledQty()) / 100.0);
						newInvoiceLine.setBilledQty( noItems );
						newInvoiceLine.setAmount(ABSUtil.round((newInvoiceLine.getBilledQty() * newInvoiceLine.getPrice()),
													  newInvoiceLine.getInvoiceHeader().getCustomer().getCurrency().getInvoiceAmountDecimals()));

						//adj
						newInvoiceLine.setAdjustmentReason(invLine.getAdjustmentReason());
						if(invLine.getAdjustmentReason() != null) {
							// Adjustment quantities are recomputed from the adjusted total of the
							// source line, billed plus adjustment quantity, so rounding is applied
							// once to the total and not separately to each part.
							double noRemainingItems = ((InvoiceLineProduct)invLine).getBilledQty() + ((InvoiceLineProduct)invLine).getAdjustmentBilledQty();
							long noSrcItems = ABSUtil.roundUpAutoReplQty((noRemainingItems * ((InvoiceLineProduct)invLine).getPLPC().getSrcPercentageBilledQty()) / 100.0);
							// The adjustment quantity is the difference between the rounded total
							// and the rounded billed quantity. For example, a total of 3 against a
							// billed 2 gives an adjustment of 1, so billed plus adjustment always
							// equals the rounded total.
							noItems = noSrcItems - newInvoiceLine.getBilledQty();
							newInvoiceLine.setAdjustmentBilledQty(noItems);
							// The adjustment amount is priced on billed plus adjustment quantity,
							// not on the adjustment quantity alone.
							newInvoiceLine.setAdjustmentAmount(ABSUtil.round((newInvoiceLine.getBilledQty() + newInvoiceLine.getAdjustmentBilledQty()) * newInvoiceLine.getPrice(),
							        newInvoiceLine.getInvoiceHeader().getCustomer().getCurrency().getInvoiceAmountDecimals()));
						}else {
							newInvoiceLine.setAdjustmentBilledQty(0);
							newInvoiceLine.setAdjustmentAmount(0);
						}
						newInvoiceLine.setAdjustmentPermitted(true);
						newInvoiceLine.setTaxGroup(
							  pdTaxGroup.getRelatedTaxGroupForAutoReplacementInvoiceLineType(newInvoiceLine.getInvoiceHeader().getCustomer().getID(),((InvoiceLineProduct) invLine).getPLPC().getProduct().getID(),newInvoiceLine.getInvoiceHeader().getCustomer().getCountry().getID(),newInvoiceLine.getInvoiceLineType().getID()));

						String taxDefinition ="";
						taxDefinition = (String) AppServer.getStringSettingValue("TAXDEFINITION");
						// Under EU tax definition, and under US definition for a non-taxable
						// customer, the line carries tax type 0. Otherwise it takes the tax type
						// from the line type. A null TAXDEFINITION setting throws here.
						if (taxDefinition.equals("EU") || (taxDefinition.equals("US") && !(newInvoiceLine.getInvoiceHeader().getCustomer().isTaxable()))){
						   newInvoiceLine.setTaxType(0);
						}else{
						   newInvoiceLine.setTaxType(newInvoiceLine.getInvoiceLineType().getTaxType());
						}
      					// Whether the line counts toward the minimum is taken from the source
      					// line's type, not from the new type 8.
      					newInvoiceLine.setSubjectToMinimum( invLine.getInvoiceLineType().isIncludeInMinimumCalc() );
						newInvoiceLine.setRemark(null);

						newInvoiceLine.setProcessingBusinessUnit(invLine.getProcessingBusinessUnit());
						newInvoiceLine.setTurnoverGroup(((InvoiceLineProduct) invLine).getProduct().getReplacementTurnoverGroup());

						// SpecialCharges
						newInvoiceLine.setAllSpecialCharges(getSpecialChargeCollection(newInvoiceLine));

						// ProductSpecific
						((InvoiceLineProduct)newInvoiceLine).setPLPC(((InvoiceLineProduct) invLine).getPLPC());
						((InvoiceLineProduct)newInvoiceLine).setProduct(((InvoiceLineProduct) invLine).getPLPC().getProduct());
						((InvoiceLineProduct)newInvoiceLine).setFinishingMethod(((InvoiceLineProduct) invLine).getPLPC().getFinishingMethod());
						((InvoiceLineProduct)newInvoiceLine).setSizeDefinition(((InvoiceLineProduct) invLine).getPLPC().getSizeDefinition());

						((InvoiceLineProduct)newInvoiceLine).setProductListPerCustomer(new ProductListPerCustomer(((InvoiceLineProduct) invLine).getPLPC().getID()));
						((InvoiceLineProduct)newInvoiceLine).setWeighingCategory(null);

						((InvoiceLineProduct)newInvoiceLine).setWearerEmployment(null);
						((InvoiceLineProduct)newInvoiceLine).setInventoryQty(0);
						((InvoiceLineProduct)newInvoiceLine).setInvoiceQtyColumn(0);
						((InvoiceLineProduct)newInvoiceLine).setDeliveredQty(0);
						((InvoiceLineProduct)newInvoiceLine).setProductGroup(((InvoiceLineProduct)invLine).getProductGroup());
						((InvoiceLineProduct)newInvoiceLine).setAbusedQuantity(0);
						((InvoiceLineProduct)newInvoiceLine).setSoilQuantity(0);
						((InvoiceLineProduct)newInvoiceLine).setSoilCountMethod(0);
						((InvoiceLineProduct)newInvoiceLine).setDelayedEvenExchange(0);
						((InvoiceLineProduct)newInvoiceLine).setReplacementPrice(0);
						((InvoiceLineProduct)newInvoiceLine).setQtyOverUnderUse(0);
						((InvoiceLineProduct)newInvoiceLine).setPriceFactor(((InvoiceLineProduct) invLine).getPriceFactor());
						((InvoiceLineProduct)newInvoiceLine).setBillingMethod(((InvoiceLineProduct) invLine).getBillingMethod());

						// The timestamp and user are set last, recording who created the line and
						// when.
						newInvoiceLine.setTimestamp(new java.sql.Timestamp(System.currentTimeMillis()));
						newInvoiceLine.setSystemUserID(getSession().getSysUserProfile().getID());
		}
    
    public ArrayList getSpecialChargeCollection(InvoiceLine invoiceLine) throws ServerArchipelException {
		  return getSpecialChargeCollection(invoiceLine, true);
  }
  
  /**
     * Collects the special charges for the invoice line.
     * @param invoiceLine invoice line
     * @param refresh true runs <code>refreshDBInfoForManualIH()</code> first
     * @throws ServerArchipelException in case of error
     * @return the special charges of the invoice line
     */
   
  
  public ArrayList getSpecialChargeCollection(InvoiceLine invoiceLine, boolean refresh) throws ServerArchipelException {
			  InvoiceManualMaintenance invoiceManualMaintenance = (InvoiceManualMaintenance) Main.getBean(InvoiceManualMaintenance.class);
			  if(refresh) {
				  invoiceManualMaintenance.refreshDBInfoForManualIH();
			  }
			  return invoiceManualMaintenance.getSpecialChargeCollection(invoiceLine);
	  }


	  /**
	   * Cancels the header together with its additional split-up invoices. Packing notes are
	   * updated and unrelated loans removed before the headers are cancelled.
	   */
	  public void cancelInvoiceHeader(InvoiceHeader invoiceHeaderToCancel) throws ServerArchipelException {

	      ArrayList routeControls = new ArrayList();
	      ArrayList addInvoices = null;
	      if (invoiceHeaderToCancel.getSplitUpCode() != null && invoiceHeaderToCancel.getCustomer() != null) {
	    	  addInvoices = pdInvoiceHeader.getAddSplitUpInvoices(invoiceHeaderToCancel.getID(),invoiceHeaderToCancel.getCustomer().getID(),invoiceHeaderToCancel.getInvoiceDate(),invoiceHeaderToCancel.getInvoiceFrequency().getID(),invoiceHeaderToCancel.getInvoiceBusinessUnit().getID());
	      }
	      // With no split-up code or no customer, only the given header is cancelled.
	      if(addInvoices==null) {addInvoices=new ArrayList();}
	      addInvoices.add(invoiceHeaderToCancel);
	      
	      ArrayList packingNotesIDs = pdPackingNote.getPackingNotesForDeletedTestInvoices(addInvoices);
	      pdPackingNote.updateInvoiceStatus(packingNotesIDs, true);	      
	      
	      Iterator it=addInvoices.iterator();
	      while (it.hasNext()) {
		      InvoiceHeader invoiceHeader=(InvoiceHeader) it.next(); 
		      // Each route control is collected once, although routeControls is not read after
		      // this loop.
		      if (invoiceHeader.getRouteControl() != null && !routeControls.contains(invoiceHeader.getRouteControl())) {
		          routeControls.add(invoiceHeader.getRouteControl());
		      }
	
		      long packingNoteID = -1;
		      // A missing origin-5 packing note is signalled by ExhaustedResultSetException. The
		      // ID then stays -1 and loan cleanup is skipped.
		      try{
		          packingNoteID = pdPackingNote.getPackingNoteIDForinvoiceAndOrigin(invoiceHeader.getID(), 5);
		      }
		      catch (ExhaustedResultSetException e) {
		      }
		      
			  if (packingNoteID > 0) {
			      PackingNote packingNote = new PackingNote(packingNoteID);
			      pdPackingNote.loadInfo(packingNote);
			      String referenceNumber = packingNote.getReferenceNumber();
			      // The loan reference falls back to the invoice number when the packing note has
			      // a blank reference.
			      if (referenceNumber == null || referenceNumber.trim().equals("")) {
			        referenceNumber = String.valueOf(invoiceHeader.getInvoiceNumber());
			      }
			      if (invoiceHeader.getCustomer() != null) {
			          pdUnrelatedLoan.deleteUnrelatedLoans(packingNote.getDeliveryDate(), referenceNumber, invoiceHeader.getCustomer().getID());
			      }
			  }
		  }

	      long cancelledStatusID = AppServer.getInstance().getStatusID("IN", "3", getSession().getLocale());
	      // Additional info is cleaned before the headers are set to the cancelled status.
	      pdInvoiceHeader.cleanAdditionalInfo(addInvoices);
	      pdInvoiceHeader.cancelInvoiceHeader(addInvoices, cancelledStatusID);
	      
	      // Credit-line links, soil tickets, finance charges and wearer inventory are reset only
	      // for the header passed in, not for the added split-up invoices.
	      pdInvoiceLine.removeCreditInvoiceLineIDFromOriginalLines(invoiceHeaderToCancel.getID());
	      pdInvoiceHeader.updateRCPrebillAndPayThisAmount(addInvoices);
	      pdSoilTicket.deleteSoilTickets(invoiceHeaderToCancel.getInvoiceNumber());
	      
	      if (pdInvoiceHeader.existsInvoiceLinesFinanceCharge(invoiceHeaderToCancel.getID())) {
	    	  pdInvoiceHeader.updateFinanceChargeForCancel(invoiceHeaderToCancel);
          }
	      pdInvoiceHeader.resetRCInvoiceStatus(addInvoices);
	      
		  pdWearerInventory.updateWearerInventoryForSwingSuitInvoicing(invoiceHeaderToCancel.getID());
		  
		  
	      
	  }

  
	  /**
	   * Creates credit headers for the original invoice and, if it has a split-up code, for its
	   * additional split-up invoices. The original is always handled first. Returns the ID
	   * produced for the last header processed.
	   */
	  protected long addManualCreditInvoiceHeaderAndAddInvoices(InvoiceHeader originalInvoiceHeader, boolean restoreCutOff, boolean createCreditInvoice, ArrayList invoiceComments) throws ServerArchipelException {
		  //invoiceComments[0] - credit comment

		  ArrayList addInvoices = new ArrayList();
		  boolean addSplitUp = true;
		  // When a credit invoice is created for a header that is a child or already credited,
		  // split-up invoices are not added.
		  if (createCreditInvoice && (originalInvoiceHeader.getParentInvoiceHeaderID() >= 0 || originalInvoiceHeader.getCreditedInvoiceHeader() != null)) {
			  addSplitUp = false;
		  }
 
		  if (originalInvoiceHeader.getSplitUpCode() != null && originalInvoiceHeader.getCustomer() != null && addSplitUp) {
			  addInvoices = pdInvoiceHeader.getAddSplitUpInvoices(originalInvoiceHeader.getID(),originalInvoiceHeader.getCustomer().getID(),originalInvoiceHeader.getInvoiceDate(),originalInvoiceHeader.getInvoiceFrequency().getID(),originalInvoiceHeader.getInvoiceBusinessUnit().getID(),0,"2");
		  }
		  if (addInvoices == null) addInvoices =  new ArrayList();
		  // The original must come first so that the comment pattern is built before the other
		  // split-up invoices use it.
		  addInvoices.add(0, originalInvoiceHeader);
		   
		  long idIH=-1;
		  Iterator it = addInvoices.iterator();
		  String commentPattern = null;
		  String comment = null;
		  while(it.hasNext()) {
			  InvoiceHeader ih = (InvoiceHeader)(it.next());
			  pdInvoiceHeader.load(ih);
			  if (originalInvoiceHeader.getSplitUpCode() != null && addSplitUp && invoiceComments != null && invoiceComments.get(0) != null) {
				  if (originalInvoiceHeader.getInvoiceNumber() == ih.getInvoiceNumber()) {
					  // The original invoice number in the credit comment becomes the placeholder
					  // XXX. For example, "credit for 1001" becomes "credit for XXX", and invoice
					  // 1002 then gets "credit for 1002". If the comment does not contain the
					  // number, every invoice gets the same text.
					  commentPattern = ((String) invoiceComments.get(0)).replace(String.valueOf(originalInvoiceHeader.getInvoiceNumber()), "XXX");
					  comment = ((String) invoiceComments.get(0)).replace(String.valueOf(originalInvoiceHeader.getInvoiceNumber()), String.valueOf(ih.getInvoiceNumber()));
				  }
				  else{
					  if (commentPattern != null) {
						  comment = commentPattern.replace("XXX", String.valueOf(ih.getInvoiceNumber())); 
					  }
				  }
				  // This overwrites the caller's list entry, so after the call it holds the
				  // comment of the last invoice.
				  invoiceComments.set(0, comment);
			  }     
			  idIH = addManualCreditInvoiceHeader(ih,restoreCutOff,createCreditInvoice,invoiceComments);
		   }
			return idIH;
	  }

	  protected long addManualCreditInvoiceHeader(InvoiceHeader originalInvoiceHeader, boolean restoreCutOff, boolean createCreditInvoice, ArrayList invoiceComments) throws ServerArchipelException {
		  return addManualCreditInvoiceHeader(originalInvoiceHeader, restoreCutOff, createCreditInvoice, invoiceComments, false);
	  }
  

}
