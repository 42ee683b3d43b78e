package obvatia.bl.billing;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.GenericWashPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.delivery.PackingNoteLinePerDelScheme;
import obvatia.bl.delivery.PnLinePerDelSchemeNonSee;
import obvatia.bl.garment.WearerInventory;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InvoiceDirectGenerator extends AbstractInvoiceGenerator_OldMechanism {

	private ScheduledProcessLogFile logProcessing = null;

	private int chargeReplacement;
	private boolean forCompanyPCO;
	private boolean washOnWearerLevel;
	private boolean hasDeliveredQtyPerInventory;
	private boolean hasSRCRENT;
	private int directInvoiceHandlingCharges;
	private boolean isAUS;
	private Date lastCustomerInvoicedBillingDate;

	/**
	 * Returns the number of the last inserted invoice line
	 * 
	 * @throws ServerArchipelException Exception in ABS server
	 */
	private int processProductListPerCustomer(ProxyCallbackProgressListener proxyPL, Customer customer,
			InvoiceHeader invoiceHeader, int lastLineNumber, ProductListPerCustomer plpc, ArrayList deliveryNotes,
			ArrayList wearerInventories, ArrayList wearerInventoriesCopyForWash, Hashtable custSpecChargeAmounts,
			ArrayList[] invLineTypeCustSpecCharges, ArrayList oldWearerInventories, boolean existsAnotherInvoice,
			ArrayList processedWearerInventories, boolean garmentRentStop,
			ArrayList processedLossWearerInventories, ArrayList deliveryScansForWash,
			ArrayList processedLossWearerInventoriesR, ArrayList processedWearerInventoriesForDeliveredQty,
			ArrayList processedLossDecreaseWearerInventories, ArrayList notInvoicedReplacingWI)
			throws ServerArchipelException {
		showDebugMessage(proxyPL, logProcessing, 3, "Process " + plpc.getProduct().getCode() + ", "
				+ plpc.getSizeDefinition().getCode() + ", " + plpc.getFinishingMethod().getCode()
				+ ", Billing method " + plpc.getBillingMethod() + ", charge wash charges for "
				+ plpc.getDescriptionChargeWashesOnlyForCOG());

		Date startDayOfWeek = ABSUtil.getDateFirstDayOfWeek(invoiceHeader.getInvoiceDate());
		Date endDayOfWeek = ABSUtil.getDateLastDayOfWeek(invoiceHeader.getInvoiceDate());

		// Loop through delivery notes to process delivered and replaced
		// clothing, then remove them
		Hashtable htable = new Hashtable();
		int deliveredAmount = 0;
		int deliveredAmountCOG = 0;
		int deliveredAmountIncludingNoCharge = 0;

		int replaceAmount = 0;
		int replaceAmountBilled = 0;
		int replaceAmountLoss = 0;
		int replaceAmountLossBilled = 0;

		int autoReplaceAmount = 0;

		// A separate COG wash line is wanted when COG is enabled for this entry, or when COG
		// washes are not charged separately (mode 0).
		boolean createWashCOGLine = plpc.isCOGEnabled(ssCogEnabled)
				|| plpc.getChargeWashesOnlyForCOG() == 0;
		boolean createWashLOGLine = plpc.isLOGEnabled();

		int deliveredQtyPerInventory = 0;
		long prevDistribPoint = -1l;
		long prevProd = -1l;
		boolean found = false;
		java.util.Date prevDate = null;

		// Delivered quantity per inventory only applies to garments (merchandise type 2) on
		// billing method 1 that are charged per change per week.
		boolean isDeliveredQtyPerInventory = hasDeliveredQtyPerInventory
				&& plpc.getProduct().getTypeOfMerchandise() == 2
				&& plpc.getBillingMethod() == 1 && plpc.isChangesPerWeek();
		boolean isDeliveredQtyPerInventoryUnitex = hasDeliveredQtyPerInventory
				&& plpc.getProduct().getTypeOfMerchandise() == 2
				&& plpc.getBillingMethod() == 4
				&& plpc.getChargeWashesOnlyForCOG() != 4 && !plpc.isCodeUniquely();

		// Replacement lines are extended when US delivery days are on and the handling-charge mode
		// allows it. Mode 0 always allows it, mode 1 needs the customer to be billed for linen on
		// the invoice date, and mode 2 needs this product list entry to be billed on that date.
		boolean replaceExtend = deliveryDaysUS
				&& (directInvoiceHandlingCharges == 0
						|| (directInvoiceHandlingCharges == 1
								&& invoiceHeader.getCustomer().isBilledLinenOnDate(invoiceHeader.getInvoiceDate()))
						|| (directInvoiceHandlingCharges == 2
								&& plpc.isBilledOnDate(invoiceHeader.getInvoiceDate())));

		Hashtable delAmountsPerScheme = new Hashtable();
		PackingNote deliveryNote;
		if (deliveryNotes != null) {
			for (Iterator it = deliveryNotes.iterator(); it.hasNext();) {
				deliveryNote = (PackingNote) it.next();

				ArrayList deliveryNoteLines = deliveryNote.getAllPackingNoteLines();
				if (deliveryNoteLines != null) {
					for (Iterator itDelNoteLines = deliveryNoteLines.iterator(); itDelNoteLines.hasNext();) {
						PackingNoteLine delNoteLine = (PackingNoteLine) itDelNoteLines.next();
						if (!lineBelongToPLPC(plpc, delNoteLine.getProduct(), delNoteLine.getSizeDefinition(),
								delNoteLine.getFinishingMethod())) {
							continue;
						}

						AbstractInvoiceGenerator_OldMechanism.YearWeek yw = new AbstractInvoiceGenerator_OldMechanism.YearWeek(
								deliveryNote.getDeliveryDate());

						// For this company with deliver-replace quantity, the delivered amount on
						// the note line is reduced by the replacement quantity. This changes the
						// line object itself, so any later reader of the same line sees the
						// reduced value.
						if (plpc.isDeliverReplaceQty() && forCompanyPCO) {
							delNoteLine.setDeliveredAmount(
									delNoteLine.getDeliveredAmount() - delNoteLine.getReplacementQty());
						}

						// With billing method 4, COG wash mode 4 and note origin 4, the line
						// counts as a sale. It is dropped from the note without being added to any
						// total.
						if (plpc.getBillingMethod() == 4
								&& plpc.getChargeWashesOnlyForCOG() == 4
								&& deliveryNote.getOrigin() == 4) {
							showDebugMessage(proxyPL, logProcessing, 5,
									"Removing line as Sales : DelivNote=" + deliveryNote.getNoteNumber() + ", DelAmt="
											+ delNoteLine.getDeliveredAmount() + ", ReplAmt="
											+ delNoteLine.getReplacementQty()
											+ ", AutoReplAmt=" + delNoteLine.getAutoReplacementQty()
											+ (createWashCOGLine
													? ", DelAmtCOG=" + delNoteLine.getDeliveredCogQty()
															+ ", NoChargeFirstIssueCOG="
															+ delNoteLine.getNoChargeFirstIssueCog()
													: " "));
							itDelNoteLines.remove();
							continue;
						}

						// Billable delivered quantity is the delivered amount minus every
						// no-charge part. For example, 20 delivered with 3 free first issue and 2
						// free pool delivery gives 15.
						int deliveredAmt = delNoteLine.getDeliveredAmount() - delNoteLine.getNoChargeFirstIssue()
								- delNoteLine.getNoChargeActiveSeason() - delNoteLine.getNoChargeFirstIssueCog()
								- delNoteLine.getNoChargeGDDeliveryForPool()
								- delNoteLine.getNoChargeGDDeliveryForPoolCOG();

						// When a COG line is made, COG pieces move out of the normal quantity into
						// their own total. The COG no-charge parts subtracted above are added back
						// so they are not taken off twice. For example, 15 billable with 5 COG
						// delivered, 1 of them free first issue, leaves 15 - 5 + 1 = 11 normal and
						// 4 COG.
						if (createWashCOGLine) {
							deliveredAmt = deliveredAmt - delNoteLine.getDeliveredCogQty()
									+ delNoteLine.getNoChargeFirstIssueCog()
									+ delNoteLine.getNoChargeGDDeliveryForPoolCOG();
							deliveredAmountCOG += delNoteLine.getDeliveredCogQty()
									- delNoteLine.getNoChargeFirstIssueCog()
									- delNoteLine.getNoChargeGDDeliveryForPoolCOG();
						}

						// Per-week totals keyed by year and week. They are used later to cap the
						// free-of-charge quantity once per week.
						if (htable.containsKey(yw)) {
							Integer amount = (Integer) htable.get(yw);
							htable.put(yw, Integer.valueOf(amount.intValue() + deliveredAmt));
						} else {
							htable.put(yw, Integer.valueOf(deliveredAmt));
						}

						// Delivered quantities per delivery scheme come from the
						// straight-even-exchange scheme lines or from the non-SEE lines, depending
						// on the entry. They feed the delivered amount for rent per price.
						if (plpc.isStraightEvenExchange()) {
							if (delNoteLine.getAllDeliverySchemes() != null) {
								for (Iterator itSchemes = delNoteLine.getAllDeliverySchemes().iterator(); itSchemes
										.hasNext();) {
									PackingNoteLinePerDelScheme pnlds = (PackingNoteLinePerDelScheme) itSchemes.next();
									if (delAmountsPerScheme.containsKey(pnlds.getDeliveryScheme())) {
										Integer amount = (Integer) delAmountsPerScheme.get(pnlds.getDeliveryScheme());
										delAmountsPerScheme.put(pnlds.getDeliveryScheme(),
												Integer.valueOf(amount.intValue() + pnlds.getDeliveredQty()));
									} else {
										delAmountsPerScheme.put(pnlds.getDeliveryScheme(),
												Integer.valueOf(pnlds.getDeliveredQty()));
									}
								}
							}
						} else {
							if (delNoteLine.getAllDeliverySchemesNonSee() != null) {
								for (Iterator itSchemes = delNoteLine.getAllDeliverySchemesNonSee()
										.iterator(); itSchemes.hasNext();) {
									PnLinePerDelSchemeNonSee pnldsNonSee = (PnLinePerDelSchemeNonSee) itSchemes.next();
									if (delAmountsPerScheme.containsKey(pnldsNonSee.getDeliveryScheme())) {
										Integer amount = (Integer) delAmountsPerScheme
												.get(pnldsNonSee.getDeliveryScheme());
										delAmountsPerScheme.put(pnldsNonSee.getDeliveryScheme(),
												Integer.valueOf(amount.intValue() + pnldsNonSee.getDeliveredQty()));
									} else {
										delAmountsPerScheme.put(pnldsNonSee.getDeliveryScheme(),
												Integer.valueOf(pnldsNonSee.getDeliveredQty()));
									}
								}
							}
						}
						deliveredAmount += deliveredAmt;
						replaceAmount += delNoteLine.getReplacementQty();
						replaceAmountLoss += delNoteLine.getReplacementLossQty();

						// For auto replacement methods 2 and 3, the quantity is counted only once
						// per delivery date and distribution point. A line is counted when the
						// date and the distribution point both differ from the previous note, when
						// the date is the same but the point differs, or when nothing has been
						// counted yet. This relies on the notes arriving ordered by date and
						// point. Because prevDate and prevDistribPoint are only updated after each
						// whole note, the comparison always uses the previous note, not the
						// previous line.
						if (plpc.getSrcMethod() == 2
								|| plpc.getSrcMethod() == 3) {
							if (prevDistribPoint != deliveryNote.getDistributionPoint().getID()
									&& ABSUtil.compareSQLDates(prevDate, deliveryNote
											.getDeliveryDate()) != 0
									|| (prevDate != null && ABSUtil
											.compareSQLDates(prevDate,
													deliveryNote.getDeliveryDate()) == 0
											&& prevDistribPoint != -1
											&& prevDistribPoint != deliveryNote
													.getDistributionPoint()
													.getID())
									|| found == false) {
								autoReplaceAmount += delNoteLine.getAutoReplacementQty();
								found = true;
							}
						} else {
							autoReplaceAmount += delNoteLine.getAutoReplacementQty();
						}
						deliveredAmountIncludingNoCharge += delNoteLine.getDeliveredAmount();
						showDebugMessage(proxyPL, logProcessing, 5, "DelivNote=" + deliveryNote.getNoteNumber() + ", DelAmt="
								+ deliveredAmt + ", DelAmtNoCharge="
								+ (delNoteLine.getDeliveredAmount() - deliveredAmt) + ", ReplAmt="
								+ delNoteLine.getReplacementQty() + ", AutoReplAmt="
								+ delNoteLine.getAutoReplacementQty()
								+ (createWashCOGLine
										? ", DelAmtCOG=" + delNoteLine.getDeliveredCogQty()
												+ ", NoChargeFirstIssueCOG=" + delNoteLine.getNoChargeFirstIssueCog()
										: " "));
						// Processed lines are removed from the shared note, so a later product
						// list entry never counts them again.
						itDelNoteLines.remove();
					}
				}
				// Tracked for the once-per-date-and-point auto replacement rule above.
				prevDistribPoint = deliveryNote.getDistributionPoint().getID();
				prevDate = deliveryNote.getDeliveryDate();
			}
		}

		// Delivered quantity per inventory
		if (isDeliveredQtyPerInventory && wearerInventories != null) {
			for (Iterator it = wearerInventories.iterator(); it.hasNext();) {
				WearerInventory wi = (WearerInventory) it.next();
				// Counts only the wearer inventories that are in circulation. The AUS exception
				// also counts them for billing method 3 with inventory billing type 2.
				if (lineBelongToPLPC(plpc, wi.getProduct(), wi.getSizeDefinition(), wi.getFinishingMethod())
						&& (wi.getCircInventory() != 0
								|| (isAUS && plpc.getBillingMethod() == 3
										&& plpc.getInventoryBillingType() == 2))) {
					deliveredQtyPerInventory = deliveredQtyPerInventory + wi.getDeliveredQtyPerInventory();
				}
			}
		}

		// When the free quantity frequency is 0, the free allowance applies per week and is capped
		// by that week's delivery. For example, an allowance of 5 with weeks of 3 and 8 frees 3 +
		// 5 = 8. For any other frequency the allowance is subtracted once, in full.
		int amountToMinus = 0;
		if (plpc.getFreeQtyFrequency() == 0) {
			for (Iterator itAmounts = htable.values().iterator(); itAmounts.hasNext();) {
				Integer amount = (Integer) itAmounts.next();
				amountToMinus += Math.min(amount.intValue(), plpc.getQtyFreeOfCharge());
			}
		} else {
			amountToMinus = plpc.getQtyFreeOfCharge();
		}

		showDebugMessage(proxyPL, logProcessing, 4, "DelAmt=" + deliveredAmount + ", DelAmtNoCharge="
				+ (deliveredAmountIncludingNoCharge - deliveredAmount) + ", ReplAmt="
				+ replaceAmount + ", ReplAmtLoss=" + replaceAmountLoss + ", AutoReplAmt="
				+ autoReplaceAmount + ", Free Of Charge from plpc=" + amountToMinus
				+ (createWashCOGLine ? ", DelAmtCOG excludingNoChargeFirstIssueCOG=" + deliveredAmountCOG : " "));

		boolean parentExtend = false;
		TaxGroup taxGroup = getTaxGroup(customer, 2, plpc.getProduct().getID());

		int replaceLineNumber = 0;

		ArrayList specialCharges = getApplicableCharges(customer, pdProductFinishingMethod
				.loadRelatedSpecialCharges(plpc.getProduct().getID(), plpc.getFinishingMethod().getID(), 0,
						specialChargeDelPerPieceRent));

		boolean rentCreated = false;

		boolean firstLineExtend = true;

		/*-------------------------------------------------------------------------------------- */
		/*
		 *
		 * Generate Rent records
		 *
		 */
		showDebugMessage(proxyPL, logProcessing, 4,
				"Plpc is delivered on invoicedate : " + plpc.isDeliveredOnDate(invoiceHeader.getInvoiceDate()));
		// Rent is skipped when another invoice already exists. For this company (forCompanyARW) it
		// is also skipped unless the entry is delivered on the invoice date.
		if (isInvoiceLineTypeDefined(1)
				&& plpc.shouldInvoice(1, customer.getGarmentRentSpecification())
				&& ((!forCompanyARW) || plpc.isDeliveredOnDate(invoiceHeader.getInvoiceDate()))
				&& ((!existsAnotherInvoice))) {
			if (plpc.getProduct().getTypeOfMerchandise() == 1 || (plpc
					.getProduct().getTypeOfMerchandise() == 2
					&& plpc.getBillingMethod() == 2)) {
				int billQuantity = 0;
				double price = plpc.getCurrentPriceValue(2);
				double discount = plpc.getCurrentDiscountValue(2);
				boolean bExtend = true;

				ArrayList standardDeliveryLines = pdStandardDeliveryLine.getSDLToInvoice(plpc.getID(),
						invoiceHeader.getInvoiceDate(), invoiceHeader.getInvoiceDate());


				SoilReasonability soilResonability = pdSoilTicketLine.getSoilReasonability(
						session.getCurrentBusinessUnit().getID(), customer.getID(), plpc.getProduct().getID(),
						plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(),
						ABSUtil.getABSDayOfWeek(invoiceHeader.getInvoiceDate()));

				String delSchemeCode = null;

				if (plpc.getBillingMethod() == 1) {
					showDebugMessage(proxyPL, logProcessing, 4, "standardDeliveryLines="
							+ (standardDeliveryLines == null ? 0 : standardDeliveryLines.size()));
					if (plpc.isRentPriceFrequency()) {
						showDebugMessage(proxyPL, logProcessing, 4, "Rent price frequency");

						// With rent price frequency, the standard delivery lines are grouped by
						// the changes-per-week price of their scheme frequency. A price that is
						// not found is keyed as -999. The price is looked up again only when the
						// frequency changes, so lines of the same price group together only if
						// lines with equal frequency are next to each other.
						Hashtable sdlPerPrice = new Hashtable();
						if (standardDeliveryLines != null && standardDeliveryLines.size() != 0) {
							int frequency = -1;
							ArrayList currentList = null;
							for (Iterator it = standardDeliveryLines.iterator(); it
									.hasNext();) {
								StandardDeliveryLine sdl = (StandardDeliveryLine) it
										.next();
								// skip standard delivery lines without
								// delivery scheme or which don't need to produce rent
								if (sdl.getDeliveryScheme() == null || !shouldBillRentFromSDL(sdl,
										invoiceHeader.getInvoiceDate(), false, true)) {
									continue;
								}

								if (frequency == -1 || frequency != sdl
										.getDeliveryScheme().getFrequency()) {
									frequency = sdl.getDeliveryScheme().getFrequency();
									GenericPrice gPrice = pdPrices
											.findChangesPerWeekPrice(plpc.getRentType(hasUnderUse),
													frequency, invoiceHeader.getCustomer().getID(),
													sdl.getProductListPerDistrPoint().getProduct().getID(),
													sdl.getProductListPerDistrPoint().getSizeDefinition().getID(),
													sdl.getProductListPerDistrPoint().getFinishingMethod().getID(),
													invoiceHeader.getEndDate());
									Double dprice = gPrice == null ? Double.valueOf(-999d)
											: Double.valueOf(gPrice.getPrice());
									currentList = (ArrayList) sdlPerPrice.get(dprice);
									if (currentList == null) {
										currentList = new ArrayList();
									}
									sdlPerPrice.put(dprice, currentList);
									showDebugMessage(proxyPL, logProcessing, 4,
											"Frequency=" + frequency + ", Price=" + dprice);
								}
								currentList.add(sdl);
							}

							Enumeration enumIter = sdlPerPrice.keys();
							// Reset here because it is recomputed for each price group.
							deliveredAmountIncludingNoCharge = 0;
							while (enumIter.hasMoreElements()) {
								Double dprice = (Double) enumIter.nextElement();
								price = dprice == null ? -999d : dprice.doubleValue();
								deliveredAmountIncludingNoCharge = calculateDeliveredAmount(
										(ArrayList) sdlPerPrice.get(dprice),
										delAmountsPerScheme);
								billQuantity = calculateRentQtyFromSDL(invoiceHeader.getInvoiceDate(),
										(ArrayList) sdlPerPrice.get(dprice));
								delSchemeCode = calculateDelSchemeFromSDL(invoiceHeader.getInvoiceDate(),
										(ArrayList) sdlPerPrice.get(dprice));

								bExtend = deliveryDaysUS ? plpc.isBilledOnDate(invoiceHeader.getInvoiceDate())
										: (customer.getPaymentMethod() == 1);
								if (bExtend) {
									bExtend = isDelivered(invoiceHeader.getInvoiceDate(),
											(ArrayList) sdlPerPrice.get(dprice));
								}

								// Every price group except the last gets its own rent line here.
								// The values of the last group stay in price, billQuantity,
								// bExtend and delSchemeCode and are written by the common rent
								// line further down.
								if (enumIter.hasMoreElements()) {
									if (!checkInvoiceLineData(proxyPL, plpc.getProduct(),
											plpc.getSizeDefinition(), plpc.getFinishingMethod(), price,
											billQuantity, "Rent", customer.getNumber())) {
										continue;
									}
									InvoiceLineProduct invoiceLine = createProductInvoiceLine(proxyPL,
											invoiceLineTypes[1], invoiceHeader,
											plpc.getProduct(), plpc.getSizeDefinition(),
											plpc.getFinishingMethod(), plpc.getCustomCode(),
											plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), price,
											discount,
											(bExtend && firstLineExtend) || plpc.isStraightEvenExchange()
													? deliveredAmountIncludingNoCharge
													: deliveredAmount,
											billQuantity, plpc.getInventoryInCirc(), bExtend, taxGroup,
											null,
											PersistentObject.union(specialCharges, invLineTypeCustSpecCharges[1]),
											custSpecChargeAmounts, plpc.getCurrentPriceValue(3),
										plpc.getProcessBU_ID(), plpc);
									if (bExtend) {
										firstLineExtend = false;
									}

									lastLineNumber++;
									invoiceLine.setLineNumber(lastLineNumber);
									invoiceLine.setDelayedEvenExchange(plpc.getDelayedEvenExchange());
									invoiceLine.setDeliverySchemeCode(delSchemeCode);

									if (soilResonability != null) {
										invoiceLine.setSoil1(soilResonability.getCurrentQty());
										invoiceLine.setSoil2(soilResonability.getPickupQty1());
										invoiceLine.setSoilAverage(soilResonability.getSoilAverage());
									}
									invoiceHeader.getInvoiceLines().add(invoiceLine);

									// Auto replacement method 4 adds a linked line right after an
									// extended rent line. The line is filled from the rent line's
									// product, size and finishing method, which is why the PLPC is
									// set on the rent line first.
									if (plpc.getSrcMethod() == 4 && invoiceLine.isExtend()) {
										// Additional auto replacement line linked to the rent line

										InvoiceLineProduct autoReplacementInvoiceLine = new InvoiceLineProduct();
										invoiceLine.setPLPC(plpc);
										billingService.fillPSFMInfoForInvoiceLine(invoiceLine, autoReplacementInvoiceLine);

										lastLineNumber++;
										autoReplacementInvoiceLine.setLineNumber(lastLineNumber);
										autoReplacementInvoiceLine.setParentInvoiceLineType(invoiceLineTypes[1]);
										addSpecialChargesToInvLine(autoReplacementInvoiceLine,
												PersistentObject.union(specialCharges, invLineTypeCustSpecCharges[8]), custSpecChargeAmounts);
										invoiceHeader.getInvoiceLines().add(autoReplacementInvoiceLine);
									}
								}
							}
						}
					} else {
						showDebugMessage(proxyPL, logProcessing, 4, "Rent price normal");
						billQuantity = calculateRentQtyFromSDL(invoiceHeader.getInvoiceDate(), standardDeliveryLines);
						bExtend = isDelivered(invoiceHeader.getInvoiceDate(), standardDeliveryLines);
						delSchemeCode = calculateDelSchemeFromSDL(invoiceHeader.getInvoiceDate(), standardDeliveryLines);
					}

					// Budget protection
					if (plpc.getProduct().getTypeOfMerchandise() == 1
							&& customer.getCustomerBudgetProtection() != null
							&& customer.getCustomerBudgetProtection()
									.getMaterialMaintenacePercentage() > 0.0
							&& plpc.getPlpcBudgetProtection() != null
							&& (plpc.getPlpcBudgetProtection().getMmpSpecificPercentage() == -999.0
									|| plpc.getPlpcBudgetProtection().getMmpSpecificPercentage() > 0.0)
							&& billQuantity != 0) {
						lastLineNumber = createBudgetProtectionLine(proxyPL, billQuantity, customer, invoiceHeader,
								specialCharges, custSpecChargeAmounts, lastLineNumber, plpc, 0);
					}
				} else if (plpc.getBillingMethod() == 2) {

					// The SRC rent setting with deliver-replace quantity: auto replacements are
					// billed separately, so they are taken out of the delivered amount before the
					// minimum check.
					if (hasSRCRENT && plpc.getSrcMethod() > 0 && plpc
							.isDeliverReplaceQty()) {
						deliveredAmount -= autoReplaceAmount;
					}

					delSchemeCode = calculateDelSchemeFromSDL(invoiceHeader.getInvoiceDate(), standardDeliveryLines);
					showDebugMessage(proxyPL, logProcessing, 4, "Rent based on min");
					showDebugMessage(proxyPL, logProcessing, 4, "standardDeliveryLines="
							+ (standardDeliveryLines == null ? 0 : standardDeliveryLines.size()));

					boolean billDeliveredAmt_YN = false;
					bExtend = true;
					// Decides whether the minimum rent applies today. Frequency 1 is the last
					// delivery of the week, 2 is a delivery week of the scheme, 4 is a delivery
					// day with more delivered than auto replaced, and 5 is a delivery day, falling
					// back to 4 when no scheme is set.
					switch (plpc.getMinFrequency()) {
						case 1 :
							billDeliveredAmt_YN = plpc.isDeliveredOnDate(invoiceHeader.getInvoiceDate())
									&& plpc.isDateLastDeliveryOfWeek(invoiceHeader.getInvoiceDate());
							break;
						case 2 :
							billDeliveredAmt_YN = plpc.isDeliveredOnDate(invoiceHeader.getInvoiceDate());
							int year = ABSUtil.getYearNumberOfWeek(invoiceHeader.getInvoiceDate());
							int week = ABSUtil.getWeekNumber(invoiceHeader.getInvoiceDate());
							if (plpc.getDeeDeliveryScheme() != null) {
								billDeliveredAmt_YN = DeliverySchemeProcedures.isWeekDeliveryWeek(year, week,
										plpc.getDeeDeliveryScheme().getFrequency(),
										plpc.getDeeDeliveryScheme().getOffsetWeek());
							}
							break;
						case 4 :
							billDeliveredAmt_YN = plpc.isDeliveredOnDate(invoiceHeader.getInvoiceDate())
									&& deliveredAmount > autoReplaceAmount;
							break;
						case 5 :

							billDeliveredAmt_YN = plpc.isDeliveredOnDate(invoiceHeader.getInvoiceDate());
							if (plpc.getDeeDeliveryScheme() == null) {
								showWarningMessage(proxyPL, logProcessing, "Customer "
										+ customer.getNumber() + ": No delivery scheme is set in product list per customer for product"
										+ plpc.getProduct().getCode() + ", size "
										+ plpc.getSizeDefinition().getCode() + ", finishing method "
										+ plpc.getFinishingMethod().getCode() + "!");
								// This changes the entry itself, so the frequency-4 rules further
								// down apply to it as well.
								plpc.setMinFrequency(4);
								billDeliveredAmt_YN = billDeliveredAmt_YN
										&& deliveredAmount > autoReplaceAmount;
							}
							break;
						default :
							break;
					}

					if (billDeliveredAmt_YN) {
						// For weekly minimums, rent already billed earlier this week is subtracted
						// from the minimum, so the week as a whole reaches the minimum only once.
						// A negative history counts as 0.
						int alreadyBilledAmount = plpc.getMinFrequency() == 1
								? pdInvoiceLine.getBilledAmountRentGenerated(customer.getID(),
										plpc.getProduct().getID(), plpc.getSizeDefinition().getID(),
										plpc.getFinishingMethod().getID(), startDayOfWeek, endDayOfWeek, true)
								: 0;
						if (alreadyBilledAmount < 0) {
							alreadyBilledAmount = 0;
						}
						showDebugMessage(proxyPL, logProcessing, 4, "Already billed " + alreadyBilledAmount
								+ " in " + startDayOfWeek + "/" + endDayOfWeek);

						int minQuantity = plpc.getMinQuantityToInvoice();
						// With charge replacement mode 2, auto replacements that will not get
						// their own priced line are folded into the minimum quantity.
						if (chargeReplacement == 2
								&& (plpc.isPriceZero(3)
										|| !isInvoiceLineTypeDefined(8)
										|| !plpc.shouldInvoice(8, 0)
										|| plpc.getProduct()
												.getTypeOfMerchandise() != 1)) {
							// Minimum rent includes the auto replacement quantity

							minQuantity += autoReplaceAmount;

							if (plpc.getMinFrequency() != 4) {
								// charging replacement expects minimum frequency 4
								showWarningMessage(proxyPL, logProcessing, "Customer "
										+ customer.getNumber() + ": Charge replacement system setting is on, but min frequency is "
										+ plpc.getMinFrequency());
							}
						}

						if (deliveryDaysUS && plpc.getMinFrequency() == 1) {
							if (plpc.isBilledOnDate(invoiceHeader.getInvoiceDate())) {
								// Add the rent generated earlier in the week
								deliveredAmount += pdInvoiceLine.getBilledAmountRentGenerated(customer.getID(),
										plpc.getProduct().getID(), plpc.getSizeDefinition().getID(),
										plpc.getFinishingMethod().getID(), startDayOfWeek, endDayOfWeek, false);
							}
						}

						// Bills the larger of the remaining minimum and the actual delivery. For
						// example, a minimum of 50 with 30 already billed and 12 delivered bills
						// 20.
						billQuantity = Math.max(minQuantity - alreadyBilledAmount, deliveredAmount);

						// Frequency 4 bills nothing when nothing net was delivered, even if a
						// minimum is set.
						if (plpc.getMinFrequency() == 4 && deliveredAmount <= 0) {
							billQuantity = 0;
						}

						if (plpc.getMinFrequency() == 5) {
							int year = ABSUtil.getYearNumberOfWeek(invoiceHeader.getInvoiceDate());
							int week = ABSUtil.getWeekNumber(invoiceHeader.getInvoiceDate());
							boolean isWeekDeliveryWeek = DeliverySchemeProcedures.isWeekDeliveryWeek(year, week,
									plpc.getDeeDeliveryScheme().getFrequency(),
									plpc.getDeeDeliveryScheme().getOffsetWeek());
							if (!isWeekDeliveryWeek) {
								billQuantity = 0;
								bExtend = false;
							} else { // Normal Scheme. If no deliveries -> no
										// rent
								if (deliveryDaysUS) {
									if (!plpc.isBilledOnDate(invoiceHeader.getInvoiceDate())) {
										billQuantity = 0;
										bExtend = false;
									}
								} else {
									int day = ABSUtil.getABSDayOfWeek(invoiceHeader.getInvoiceDate());
									boolean isCustDelivered = pdCustomerDeliveryScheme.isCustomerDeliveredOnDay(
											invoiceHeader.getCustomer()
													.getID(),
											plpc.getDeeDeliveryScheme()
													.getID(),
											plpc.getProduct()
													.getTypeOfMerchandise(),
											day);
									if (!isCustDelivered) {
										billQuantity = 0;
										bExtend = false;
									}
								}
							}
						}
					} else {
						billQuantity = deliveredAmount;
					}
					// This overrides the minimum calculation entirely: only deliveries beyond auto
					// replacements are billed.
					if (plpc.isAutoReplacementDifference()) {
						billQuantity = deliveredAmount - autoReplaceAmount;
					}
					// Check temporary stop
					boolean tempDelStopDefined = false;
					// A temporary delivery stop for rent sets both rent and auto replacement to
					// zero for this entry.
					if (bm2TemporaryStopRentSetting == 1 && deliveryDaysUS) {
						tempDelStopDefined = pdTemporaryDeliveryStop.hasTempDelStopForRent(
								customer.getID(), plpc.getProduct().getID(),
								plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), -1L,
								invoiceHeader.getInvoiceDate());
						if (tempDelStopDefined) {
							billQuantity = 0;
							autoReplaceAmount = 0;
						}
					}
				} else if (plpc.getBillingMethod() == 3) {
					delSchemeCode = calculateDelSchemeFromSDL(invoiceHeader.getInvoiceDate(), standardDeliveryLines);
					// On-site inventory quantity
					if (plpc.getInventoryBillingType() == 3) {
						if (recOnSiteInventory) {
							billQuantity = pdOnSiteInventoryAdjustment.getOnSiteInvQuantityPerPLPC(plpc.getID(),
									invoiceHeader.getInvoiceDate());
						} else {
							showWarningMessage(proxyPL, logProcessing, "\t\tCustomer "
									+ invoiceHeader.getCustomer().getNumber()
									+ ": On-Site Inventory Only for Product" + " " + plpc.getProduct().getCode()
									+ ", " + " " + "Size" + " "
									+ plpc.getSizeDefinition().getCode() + ", "
									+ " " + "Finishing Method" + " "
									+ plpc.getFinishingMethod().getCode());
						}
					} else {
						billQuantity = plpc.getInventoryInCirc();
					}
				}

				// Auto replacement quantity charged as rent
				if (plpc.getProduct().getTypeOfMerchandise() == 1 && hasSRCRENT
						&& plpc.getSrcMethod() != 0 && plpc.getSrcChargeRent() == 1 && plpc
								.isBilledOnDate(invoiceHeader.getInvoiceDate())) {
					billQuantity += autoReplaceAmount;
					boolean tempDelStopDefined = false;
					if (bm2TemporaryStopRentSetting == 1 && deliveryDaysUS) {
						tempDelStopDefined = pdTemporaryDeliveryStop.hasTempDelStopForRent(
								customer.getID(), plpc.getProduct().getID(),
								plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), -1L,
								invoiceHeader.getInvoiceDate());
						if (tempDelStopDefined) {
							billQuantity = 0;
							autoReplaceAmount = 0;
						}
					}
				}

				if (checkInvoiceLineData(proxyPL, plpc.getProduct(), plpc.getSizeDefinition(),
						plpc.getFinishingMethod(), price, billQuantity, "Rent",
						invoiceHeader.getCustomer().getNumber())) {
					// use extend according to current payment method
					boolean extend = deliveryDaysUS ? plpc.isBilledOnDate(invoiceHeader.getInvoiceDate())
							: (customer.getPaymentMethod() == 1);
					// Extend follows the payment method or billing day, but for billing method 1,
					// and for billing method 2 with frequency 5, the delivery-scheme result may
					// still turn it off.
					if (plpc.getBillingMethod() == 1 && extend
							|| (plpc.getBillingMethod() == 2 && plpc
									.getMinFrequency() == 5
									&& extend)) {
						// use extend according to delivery scheme
						extend = bExtend;
					}

					InvoiceLineProduct rentInvoiceLine = createProductInvoiceLine(proxyPL,
							invoiceLineTypes[1], invoiceHeader, plpc.getProduct(),
							plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(),
							plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(),
							price, discount,
							plpc.getBillingMethod() == 2
									&& plpc.isAutoReplacementDifference()
											? billQuantity
											: ((bExtend && firstLineExtend) || plpc.isStraightEvenExchange()
													? deliveredAmountIncludingNoCharge
													: 0),
							billQuantity, plpc.getInventoryInCirc(), extend, taxGroup, null,
							PersistentObject.union(specialCharges, invLineTypeCustSpecCharges[1]),
							custSpecChargeAmounts, plpc.getCurrentPriceValue(3),
							plpc.getProcessBU_ID(), plpc);

					lastLineNumber++;
					rentInvoiceLine.setLineNumber(lastLineNumber);
					rentInvoiceLine.setDelayedEvenExchange(plpc.getDelayedEvenExchange());
					rentInvoiceLine.setDeliverySchemeCode(delSchemeCode);

					if (plpc.getBillingMethod() == 2) {
						rentInvoiceLine.setMinQuantity(plpc.getMinimumQuantity());
						rentInvoiceLine.setMinPercentage(plpc.getMinimumTurnAround());
					}

					if (soilResonability != null) {
						rentInvoiceLine.setSoil1(soilResonability.getCurrentQty());
						rentInvoiceLine.setSoil2(soilResonability.getPickupQty1());
						rentInvoiceLine.setSoilAverage(soilResonability.getSoilAverage());
					}
					// Replacement and auto replacement lines reuse this line number, so they
					// appear grouped with their parent rent line.
					replaceLineNumber = lastLineNumber;

					invoiceHeader.getInvoiceLines().add(rentInvoiceLine);
					rentCreated = true;

					// Replacement lines take over the extend flag of their parent line.
					parentExtend = rentInvoiceLine.isExtend();

					if (plpc.getSrcMethod() == 4 && rentInvoiceLine.isExtend()) {
						// Additional auto replacement line linked to the rent line

						InvoiceLineProduct autoReplacementInvoiceLine = new InvoiceLineProduct();
						rentInvoiceLine.setPLPC(plpc);
						billingService.fillPSFMInfoForInvoiceLine(rentInvoiceLine, autoReplacementInvoiceLine);

						lastLineNumber++;
						autoReplacementInvoiceLine.setLineNumber(lastLineNumber);
						autoReplacementInvoiceLine.setParentInvoiceLineType(invoiceLineTypes[1]);
						addSpecialChargesToInvLine(autoReplacementInvoiceLine,
								PersistentObject.union(specialCharges, invLineTypeCustSpecCharges[8]), custSpecChargeAmounts);
						invoiceHeader.getInvoiceLines().add(autoReplacementInvoiceLine);
					}

				}
			} else if (plpc.getProduct().getTypeOfMerchandise() == 2 && plpc.getBillingMethod() == 3
					&& plpc.getInventoryBillingType() == 3) {
				// Garment rent based on on-site inventory
				if (recOnSiteInventory) {
					SoilReasonability soilResonability = pdSoilTicketLine.getSoilReasonability(
							session.getCurrentBusinessUnit().getID(), customer.getID(), plpc.getProduct().getID(),
							plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(),
							ABSUtil.getABSDayOfWeek(invoiceHeader.getInvoiceDate()));
					int billQuantity = pdOnSiteInventoryAdjustment.getOnSiteInvQuantityPerPLPC(plpc.getID(),
							invoiceHeader.getInvoiceDate());
					double price = plpc.getCurrentPriceValue(2);
					double discount = plpc.getCurrentDiscountValue(2);
					boolean bExtend = true;

					if (checkInvoiceLineData(proxyPL, plpc.getProduct(), plpc.getSizeDefinition(),
							plpc.getFinishingMethod(), price, billQuantity, "Rent", customer.getNumber())) {
						// use extend according to current payment method
						boolean extend = deliveryDaysUS ? plpc.isBilledOnDate(invoiceHeader.getInvoiceDate())
								: (customer.getPaymentMethod() == 1);
						if (plpc.getBillingMethod() == 1 && extend) {
							extend = bExtend;
						}

						InvoiceLineProduct rentInvoiceLine = createProductInvoiceLine(proxyPL,
								invoiceLineTypes[1], invoiceHeader, plpc.getProduct(),
								plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(),
								plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(),
								price, discount,
								isDeliveredQtyPerInventory ? deliveredQtyPerInventory
										: deliveredAmountIncludingNoCharge,
								billQuantity, plpc.getInventoryInCirc(), extend, taxGroup, null,
								PersistentObject.union(specialCharges, invLineTypeCustSpecCharges[1]),
								custSpecChargeAmounts, plpc.getCurrentPriceValue(3),
								plpc.getProcessBU_ID(), plpc);

						lastLineNumber++;
						rentInvoiceLine.setLineNumber(lastLineNumber);
						rentInvoiceLine.setDelayedEvenExchange(plpc.getDelayedEvenExchange());

						if (plpc.getBillingMethod() == 2) {
							rentInvoiceLine.setMinQuantity(plpc.getMinimumQuantity());
							rentInvoiceLine.setMinPercentage(plpc.getMinimumTurnAround());
						}

						if (soilResonability != null) {
							rentInvoiceLine.setSoil1(soilResonability.getCurrentQty());
							rentInvoiceLine.setSoil2(soilResonability.getPickupQty1());
							rentInvoiceLine.setSoilAverage(soilResonability.getSoilAverage());
						}
						replaceLineNumber = lastLineNumber;

						invoiceHeader.getInvoiceLines().add(rentInvoiceLine);
						rentCreated = true;

						parentExtend = rentInvoiceLine.isExtend();

						if (isDeliveredQtyPerInventory) {
							processedWearerInventoriesForDeliveredQty.addAll(wearerInventories);
						}

						if (plpc.getSrcMethod() == 4 && rentInvoiceLine.isExtend()) {
							// Additional auto replacement line linked to the rent line

							InvoiceLineProduct autoReplacementInvoiceLine = new InvoiceLineProduct();
							rentInvoiceLine.setPLPC(plpc);
							billingService.fillPSFMInfoForInvoiceLine(rentInvoiceLine, autoReplacementInvoiceLine);

							lastLineNumber++;
							autoReplacementInvoiceLine.setLineNumber(lastLineNumber);
							autoReplacementInvoiceLine.setParentInvoiceLineType(invoiceLineTypes[1]);
							addSpecialChargesToInvLine(autoReplacementInvoiceLine,
									PersistentObject.union(specialCharges, invLineTypeCustSpecCharges[8]), custSpecChargeAmounts);
							invoiceHeader.getInvoiceLines().add(autoReplacementInvoiceLine);
						}
					}
				} else {
					showWarningMessage(proxyPL, logProcessing, "\t\tCustomer "
							+ invoiceHeader.getCustomer().getNumber()
							+ ": On-Site Inventory Only for Product" + " " + plpc.getProduct().getCode()
							+ ", " + " " + "Size" + " "
							+ plpc.getSizeDefinition().getCode() + ", "
							+ " " + "Finishing Method" + " "
							+ plpc.getFinishingMethod().getCode());
				}
			} else if (plpc.getProduct().getTypeOfMerchandise() == 2 && !garmentRentStop
					&& plpc.getBillingMethod() != 2) {
				// If garment, loop through wearer inventories
				lastLineNumber = createGarmentRentInvLinesPerPLPC(proxyPL, customer, invoiceHeader, plpc,
						wearerInventories, taxGroup,
						PersistentObject.union(specialCharges, invLineTypeCustSpecCharges[1]), custSpecChargeAmounts,
						lastLineNumber, processedWearerInventories, deliveryNotes, isDeliveredQtyPerInventory,
						processedWearerInventoriesForDeliveredQty, notInvoicedReplacingWI);
			}
		}
		/*-------------------------------------------------------------------------------------- */
		/*
		 *
		 * Generate Wash records
		 *
		 */
		if (isInvoiceLineTypeDefined(2) && plpc.shouldInvoice(2, 0)) {
			showDebugMessage(proxyPL, logProcessing, 4, "Wash");

			double price = 0.0;
			GenericWashPrice gwpCOG = null;
			GenericWashPrice gwp = null;
			// Price usage 1 selects wash price kind 4. Otherwise kind 1 is the normal wash price
			// and kind 2 the COG price, used for COG modes 1 and 3.
			gwp = pdPrices.findWashPrice(
					plpc.getPriceUsage() == 1 ? 4
							: 1,
					invoiceHeader.getCustomer().getID(), plpc.getProduct().getID(),
					plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(),
					invoiceHeader.getInvoiceDate(), plpc.getID());

			if (plpc.getChargeWashesOnlyForCOG() == 1
					|| plpc.getChargeWashesOnlyForCOG() == 3) {
				gwpCOG = pdPrices.findWashPrice(
						plpc.getPriceUsage() == 1 ? 4
								: 2,
						invoiceHeader.getCustomer().getID(), plpc.getProduct().getID(),
						plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(),
						invoiceHeader.getInvoiceDate(), plpc.getID());
			}

			if (plpc.getChargeWashesOnlyForCOG() == 0) {
				gwpCOG = gwp;
			}

			price = (gwp == null ? -999.0 : gwp.getPrice());

			// When no COG price is found, the lookup is retried with the extra flag set, only for
			// modes 0 and 1.
			if (gwpCOG == null) {
				if (plpc.getChargeWashesOnlyForCOG() == 0) {
					gwpCOG = pdPrices.findWashPrice(
							plpc.getPriceUsage() == 1 ? 4
									: 1,
							invoiceHeader.getCustomer().getID(), plpc.getProduct().getID(),
							plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(),
							invoiceHeader.getInvoiceDate(), true, plpc.getID());
				}

				if (plpc.getChargeWashesOnlyForCOG() == 1) {
					gwpCOG = pdPrices.findWashPrice(
							plpc.getPriceUsage() == 1 ? 4
									: 2,
							invoiceHeader.getCustomer().getID(), plpc.getProduct().getID(),
							plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(),
							invoiceHeader.getInvoiceDate(), true, plpc.getID());
				}
			}
			double discount = plpc.getCurrentDiscountValue(1);

			if (checkInvoiceLineData(proxyPL, plpc.getProduct(), plpc.getSizeDefinition(),
					plpc.getFinishingMethod(),
					(createWashLOGLine ? price : (gwpCOG != null ? gwpCOG.getPrice() : -999.0)),
					deliveredAmount + deliveredAmountCOG, "Wash",
					invoiceHeader.getCustomer().getNumber())) {
				showDebugMessage(proxyPL, logProcessing, 4, "checkInvoiceLineDataOK");

				if (hasModuleWashChangesPerWeek && plpc.getBillingMethod() == 5
						&& plpc.getProduct().getTypeOfMerchandise() == 2 && plpc
								.isChangesPerWeek()) {
					int prevLastLineNumber = lastLineNumber;
					lastLineNumber = createWashInvLinesForLease(proxyPL, customer, invoiceHeader, plpc,
							deliveryNotes, wearerInventoriesCopyForWash, taxGroup,
							PersistentObject.union(specialCharges, invLineTypeCustSpecCharges[2]),
							custSpecChargeAmounts, lastLineNumber, false);
					// Lease wash lines may serve as the parent for replacements when no rent line
					// was made. The parent is the first line just added.
					if (replaceLineNumber == 0 && prevLastLineNumber != lastLineNumber) {
						replaceLineNumber = prevLastLineNumber + 1;
						parentExtend = deliveryDaysUS ? true : (customer.getPaymentMethod() == 1);
					}
				} else {

					// The free-of-charge allowance never drives the wash quantity below zero.
					int billQuantity = (deliveredAmount - amountToMinus);
					if (billQuantity < 0) {
						billQuantity = 0;
					}

					if (isDeliveredQtyPerInventoryUnitex) {

						lastLineNumber = createWashInvLinesForLease(proxyPL, customer, invoiceHeader, plpc,
								deliveryNotes, wearerInventoriesCopyForWash, taxGroup,
								PersistentObject.union(specialCharges, invLineTypeCustSpecCharges[2]),
								custSpecChargeAmounts, lastLineNumber, true);
						processedWearerInventoriesForDeliveredQty.addAll(wearerInventoriesCopyForWash);

					} else if ((customer.getGarmentRentSpecification() == 1) && washOnWearerLevel) {
						int prevLastLineNumber = lastLineNumber;
						int checkCOG = 0;
						if (createWashCOGLine) {
							checkCOG = 1;
						}

						// For AUS, billing method 3 garments with a zero wash price get no normal
						// wash line.
						if (isAUS && plpc.getBillingMethod() == 3
								&& plpc.getProduct().getTypeOfMerchandise() == 2
								&& price == 0.0) {
							createWashLOGLine = false;
						}

						if (createWashLOGLine) {
							lastLineNumber = createWashInvLinesPerWearer(proxyPL,
									invoiceLineTypes[2], invoiceHeader, plpc, price, discount,
									deliveredAmount, billQuantity,
									deliveryDaysUS ? true : (customer
											.getPaymentMethod() == 1),
									taxGroup,
									PersistentObject.union(specialCharges, invLineTypeCustSpecCharges[2]),
									custSpecChargeAmounts, deliveryScansForWash, lastLineNumber, checkCOG);
							if (replaceLineNumber == 0 && prevLastLineNumber != lastLineNumber) {
								replaceLineNumber = prevLastLineNumber + 1;
								parentExtend = deliveryDaysUS ? true : (customer
										.getPaymentMethod() == 1);
							}
						}

						if (createWashCOGLine) {
							checkCOG = 2;
							double priceCOG = 0.0;
							if (plpc.getChargeWashesOnlyForCOG() == 1
									|| plpc.getChargeWashesOnlyForCOG() == 3) {
								priceCOG = gwpCOG != null ? gwpCOG.getPrice() : -999.0;
							} else {
								priceCOG = gwp != null ? gwp.getPrice() : -999.0;
							}
							if (checkInvoiceLineData(proxyPL, plpc.getProduct(), plpc.getSizeDefinition(),
									plpc.getFinishingMethod(), priceCOG, deliveredAmountCOG, "Wash COG",
									invoiceHeader.getCustomer().getNumber())) {
								lastLineNumber = createWashInvLinesPerWearer(proxyPL,
										invoiceLineTypes[2], invoiceHeader, plpc, priceCOG,
										discount, deliveredAmountCOG, deliveredAmountCOG,
										deliveryDaysUS ? true : (customer
												.getPaymentMethod() == 1),
										taxGroup,
										PersistentObject.union(specialCharges, invLineTypeCustSpecCharges[2]),
										custSpecChargeAmounts, deliveryScansForWash, lastLineNumber, checkCOG);

								if (replaceLineNumber == 0 && prevLastLineNumber != lastLineNumber) {
									replaceLineNumber = prevLastLineNumber + 1;
									parentExtend = deliveryDaysUS ? true : (customer
											.getPaymentMethod() == 1);
								}
							}
						}
					} else {
						if (createWashLOGLine) {
							InvoiceLineProduct washInvoiceLine = createProductInvoiceLine(proxyPL,
									invoiceLineTypes[2], invoiceHeader, plpc.getProduct(),
									plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(),
									plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), price,
									discount, deliveredAmount, billQuantity, 0,
									deliveryDaysUS ? true : (customer
											.getPaymentMethod() == 1),
									taxGroup, null,
									PersistentObject.union(specialCharges, invLineTypeCustSpecCharges[2]),
									custSpecChargeAmounts, plpc.getCurrentPriceValue(3),
							plpc.getProcessBU_ID(), plpc);

							lastLineNumber++;
							washInvoiceLine.setLineNumber(lastLineNumber);
							washInvoiceLine.setDelayedEvenExchange(plpc.getDelayedEvenExchange());
							if (replaceLineNumber == 0) {
								replaceLineNumber = lastLineNumber;
								parentExtend = washInvoiceLine.isExtend();
							}
							invoiceHeader.getInvoiceLines().add(washInvoiceLine);
						}

						if (createWashCOGLine && deliveredAmountCOG > 0) {
							double priceCOG = (gwpCOG == null ? -999.0 : gwpCOG.getPrice());
							if (checkInvoiceLineData(proxyPL, plpc.getProduct(), plpc.getSizeDefinition(),
									plpc.getFinishingMethod(), priceCOG, deliveredAmountCOG, "Wash COG",
									invoiceHeader.getCustomer().getNumber())) {
								InvoiceLineProduct washInvoiceLineCOG = createProductInvoiceLine(proxyPL,
										invoiceLineTypes[2], invoiceHeader, plpc.getProduct(),
										plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(),
										plpc.getCustomDescription(), plpc.getBillingMethod(),
										plpc.getSoilCountMethod(), priceCOG, discount, deliveredAmountCOG,
										deliveredAmountCOG, 0,
										deliveryDaysUS ? true : (customer
												.getPaymentMethod() == 1),
										taxGroup, null,
										PersistentObject.union(specialCharges, invLineTypeCustSpecCharges[2]),
										custSpecChargeAmounts, plpc.getCurrentPriceValue(3),
								plpc.getProcessBU_ID(), plpc);

								lastLineNumber++;
								washInvoiceLineCOG.setLineNumber(lastLineNumber);
								washInvoiceLineCOG.setDelayedEvenExchange(plpc.getDelayedEvenExchange());
								washInvoiceLineCOG
										.setInvoiceLineSubType(15L);
								if (replaceLineNumber == 0) {
									replaceLineNumber = lastLineNumber;
									parentExtend = washInvoiceLineCOG.isExtend();
								}
								invoiceHeader.getInvoiceLines().add(washInvoiceLineCOG);
							}
						}
					}

					// remove processed wearer inventories of this plpc
					if (!plpc.getProduct().getCode().equals("*")) {
						if (!isDeliveredQtyPerInventoryUnitex) {
							for (Iterator itWI = wearerInventoriesCopyForWash.iterator(); itWI.hasNext();) {
								WearerInventory wi = (WearerInventory) itWI.next();
								if (lineBelongToPLPC(plpc, wi.getProduct(), wi.getSizeDefinition(),
										wi.getFinishingMethod())) {
									itWI.remove();
								}
							}
						}

						boolean isGarmentBM4 = plpc.getProduct().getTypeOfMerchandise() == 2
								&& !garmentRentStop && plpc.getBillingMethod() == 4;
						if (isGarmentBM4) {
							for (Iterator itWI = wearerInventories.iterator(); itWI.hasNext();) {
								WearerInventory wi = (WearerInventory) itWI.next();
								if (lineBelongToPLPC(plpc, wi.getProduct(), wi.getSizeDefinition(),
										wi.getFinishingMethod())) {
									itWI.remove();
								}
							}
						}
					}
				}
			}
		}

		/*-------------------------------------------------------------------------------------- */
		/*
		 *
		 * Generate SALES records
		 *
		 */
		if (isInvoiceLineTypeDefined(5)
				&& plpc.shouldInvoice(5, 0)) {
			// With handling-charge modes 1 and 2, sales are billed only on the entry's billing
			// day.
			if (deliveryDaysUS && (directInvoiceHandlingCharges == 1 || directInvoiceHandlingCharges == 2)
					&& !plpc.isBilledOnDate(invoiceHeader.getInvoiceDate())) {
				// Don't do anything if today is not this customers bill day
				showWarningMessage(proxyPL, logProcessing,
						"\t\tPLPC has no billing day. No SALES lines will be created!");
			} else {

				double price = plpc.getCurrentPriceValue(4);
				double discount = plpc.getCurrentDiscountValue(4);

				if (checkInvoiceLineData(proxyPL, plpc.getProduct(), plpc.getSizeDefinition(),
						plpc.getFinishingMethod(), price, deliveredAmount, "Sales",
						invoiceHeader.getCustomer().getNumber())) {
					InvoiceLineProduct salesInvoiceLine = createProductInvoiceLine(proxyPL,
							invoiceLineTypes[5], invoiceHeader, plpc.getProduct(),
							plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(),
							plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(),
							price, discount, deliveredAmount, deliveredAmount, 0,
							deliveryDaysUS ? true : (customer
									.getPaymentMethod() == 1),
							taxGroup, null,
							PersistentObject.union(specialCharges, invLineTypeCustSpecCharges[5]),
							custSpecChargeAmounts, 0.0, plpc.getProcessBU_ID(), plpc);

					lastLineNumber++;
					salesInvoiceLine.setLineNumber(lastLineNumber);
					salesInvoiceLine.setDelayedEvenExchange(plpc.getDelayedEvenExchange());
					invoiceHeader.getInvoiceLines().add(salesInvoiceLine);
				}
			}
		}

		/*-------------------------------------------------------------------------------------- */
		/*
		 *
		 * Generate Replace records
		 *
		 */
		if (!plpc.isPriceZero(3) && isInvoiceLineTypeDefined(7)
				&& plpc.shouldInvoice(7, 0)) {
			if (plpc.getProduct().getTypeOfMerchandise() != 1) {
				showWarningMessage(proxyPL, logProcessing, "\t\t\tCustomer "
						+ invoiceHeader.getCustomer().getNumber()
						+ ": Replacement ignored. This is not linen. Quantity = " + replaceAmount);
			} else if (replaceLineNumber == 0) {
				showWarningMessage(proxyPL, logProcessing, "\t\t\tCustomer "
						+ invoiceHeader.getCustomer().getNumber()
						+ ": Replacement ignored. Neither rent nor wash created.");
			} else {
				double price = plpc.getCurrentPriceValue(3);
				double discount = plpc.getCurrentDiscountValue(3);

				// On billing days, replacements generated since the last invoiced billing date are
				// added to today's quantity. The start date is the customer's date for mode 1 and
				// the entry's date for mode 2, with a 7-day fallback.
				if (deliveryDaysUS && replaceExtend && directInvoiceHandlingCharges != 0) {

					if (directInvoiceHandlingCharges == 1) {
						replaceAmountBilled = replaceAmount
								+ pdInvoiceLine.getBilledAmountReplacementGenerated(
										customer.getID(), plpc.getProduct().getID(),
										plpc.getSizeDefinition().getID(),
										plpc.getFinishingMethod().getID(), 0,
										lastCustomerInvoicedBillingDate != null ? lastCustomerInvoicedBillingDate
												: ABSUtil.getDatePlusDays(invoiceHeader.getInvoiceDate(), -7),
										invoiceHeader.getInvoiceDate(), !replaceExtend);
					} else {
						Date lastInvoicedBillingDateForPLPC = pdInvoiceLine
								.getLastInvoicedBillingDateForPLPC(customer.getID(),
										plpc.getProduct().getID(), plpc.getSizeDefinition().getID(),
										plpc.getFinishingMethod().getID());

						replaceAmountBilled = replaceAmount
								+ pdInvoiceLine.getBilledAmountReplacementGenerated(
										customer.getID(), plpc.getProduct().getID(),
										plpc.getSizeDefinition().getID(),
										plpc.getFinishingMethod().getID(), 0,
										lastInvoicedBillingDateForPLPC != null ? lastInvoicedBillingDateForPLPC
												: ABSUtil.getDatePlusDays(invoiceHeader.getInvoiceDate(), -7),
										invoiceHeader.getInvoiceDate(), !replaceExtend);
					}
				}

				if (checkInvoiceLineData(proxyPL, plpc.getProduct(), plpc.getSizeDefinition(),
						plpc.getFinishingMethod(), price, replaceAmount, "Replace",
						invoiceHeader.getCustomer().getNumber())) {
					// A line is made when there is either a current or an accumulated replacement
					// quantity. Billed quantity prefers the accumulated value.
					if (replaceAmountBilled != 0 || replaceAmount != 0) {
						InvoiceLineProduct replaceInvoiceLine = createProductInvoiceLine(proxyPL,
								invoiceLineTypes[7], invoiceHeader, plpc.getProduct(),
								plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(),
								plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(),
								price, discount, replaceAmount,
								replaceAmountBilled != 0 ? replaceAmountBilled : replaceAmount, 0, parentExtend,
								taxGroup, null, invLineTypeCustSpecCharges[7],
								custSpecChargeAmounts, price, plpc.getProcessBU_ID(), plpc);
						replaceInvoiceLine.setLineNumber(replaceLineNumber);
						replaceInvoiceLine.setDelayedEvenExchange(plpc.getDelayedEvenExchange());

						invoiceHeader.getInvoiceLines().add(replaceInvoiceLine);

						// Extend is set after the line is created and added, so it overrides the
						// parent extend passed to the factory.
						replaceInvoiceLine.setExtend(replaceExtend);
					}
				}
			}
		}

		/*-------------------------------------------------------------------------------------- */
		/*
		 *
		 * Generate Replace records
		 *
		 */
		if (!plpc.isPriceZero(3) && isInvoiceLineTypeDefined(7)
				&& plpc.shouldInvoice(7, 0)) {
			if (plpc.getProduct().getTypeOfMerchandise() != 1) {
				showWarningMessage(proxyPL, logProcessing, "\t\t\tCustomer "
						+ invoiceHeader.getCustomer().getNumber()
						+ ": Replacement ignored. This is not linen. Quantity = " + replaceAmountLoss);
			} else if (replaceLineNumber == 0) {
				showWarningMessage(proxyPL, logProcessing, "\t\t\tCustomer "
						+ invoiceHeader.getCustomer().getNumber()
						+ ": Replacement ignored. Neither rent nor wash created.");
			} else {
				double price = plpc.getCurrentPriceValue(3);
				double discount = plpc.getCurrentDiscountValue(3);

				if (deliveryDaysUS && replaceExtend && directInvoiceHandlingCharges != 0) {
					if (directInvoiceHandlingCharges == 1) {
						replaceAmountLossBilled = replaceAmountLoss
								+ pdInvoiceLine.getBilledAmountReplacementGenerated(
										customer.getID(), plpc.getProduct().getID(),
										plpc.getSizeDefinition().getID(),
										plpc.getFinishingMethod().getID(), 1,
										lastCustomerInvoicedBillingDate != null ? lastCustomerInvoicedBillingDate
												: ABSUtil.getDatePlusDays(invoiceHeader.getInvoiceDate(), -7),
										invoiceHeader.getInvoiceDate(), !replaceExtend);
					} else {
						Date lastInvoicedBillingDateForPLPC = pdInvoiceLine
								.getLastInvoicedBillingDateForPLPC(customer.getID(),
										plpc.getProduct().getID(), plpc.getSizeDefinition().getID(),
										plpc.getFinishingMethod().getID());

						replaceAmountLossBilled = replaceAmountLoss
								+ pdInvoiceLine.getBilledAmountReplacementGenerated(
										customer.getID(), plpc.getProduct().getID(),
										plpc.getSizeDefinition().getID(),
										plpc.getFinishingMethod().getID(), 1,
										lastInvoicedBillingDateForPLPC != null ? lastInvoicedBillingDateForPLPC
												: ABSUtil.getDatePlusDays(invoiceHeader.getInvoiceDate(), -7),
										invoiceHeader.getInvoiceDate(), !replaceExtend);
					}
				}

				if (checkInvoiceLineData(proxyPL, plpc.getProduct(), plpc.getSizeDefinition(),
						plpc.getFinishingMethod(), price, replaceAmountLoss, "Replace",
						invoiceHeader.getCustomer().getNumber())) {
					if (replaceAmountLoss != 0 || replaceAmountLossBilled != 0) {
						InvoiceLineProduct replaceInvoiceLine = createProductInvoiceLine(proxyPL,
								invoiceLineTypes[7], invoiceHeader, plpc.getProduct(),
								plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(),
								plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(),
								price, discount, replaceAmountLoss,
								replaceAmountLossBilled != 0 ? replaceAmountLossBilled : replaceAmountLoss, 0,
								parentExtend, taxGroup, null, invLineTypeCustSpecCharges[7],
								custSpecChargeAmounts, price, plpc.getProcessBU_ID(), plpc);
						replaceInvoiceLine.setInvoiceLineSubType(1L);
						replaceInvoiceLine.setLineNumber(replaceLineNumber);
						replaceInvoiceLine.setDelayedEvenExchange(plpc.getDelayedEvenExchange());

						invoiceHeader.getInvoiceLines().add(replaceInvoiceLine);

						replaceInvoiceLine.setExtend(replaceExtend);
					}
				}

			}
		}

		/*-------------------------------------------------------------------------------------- */
		/*
		 *
		 * Generate Automatic Replacement records
		 *
		 */
		if (autoReplaceAmount != 0 && !plpc.isPriceZero(3)
				&& isInvoiceLineTypeDefined(8)
				&& plpc.shouldInvoice(8, 0)) {
			if (plpc.getProduct().getTypeOfMerchandise() != 1) {
				showWarningMessage(proxyPL, logProcessing, "\t\t\tCustomer "
						+ invoiceHeader.getCustomer().getNumber()
						+ ": Auto replacement ignored. This is not linen. Quantity = " + autoReplaceAmount);
			} else if (replaceLineNumber == 0) {
				showWarningMessage(proxyPL, logProcessing, "\t\t\tCustomer "
						+ invoiceHeader.getCustomer().getNumber()
						+ ": Auto Replacement ignored. Neither rent nor wash created.");
			} else {
				double price = plpc.getCurrentPriceValue(3);
				double discount = plpc.getCurrentDiscountValue(3);

				if (checkInvoiceLineData(proxyPL, plpc.getProduct(), plpc.getSizeDefinition(),
						plpc.getFinishingMethod(), price, autoReplaceAmount, "Replace",
						invoiceHeader.getCustomer().getNumber())) {
					InvoiceLineProduct autoReplaceInvoiceLine = createProductInvoiceLine(proxyPL,
							invoiceLineTypes[8], invoiceHeader, plpc.getProduct(),
							plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(),
							plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(),
							price, discount, plpc.isAutoReplacementDifference()|| plpc.isDeliverReplaceQty() ? autoReplaceAmount: 0, autoReplaceAmount, 0, parentExtend,
							null, null, invLineTypeCustSpecCharges[8],
							custSpecChargeAmounts, price, plpc.getProcessBU_ID(), plpc);

					autoReplaceInvoiceLine.setLineNumber(replaceLineNumber);
					autoReplaceInvoiceLine.setDelayedEvenExchange(plpc.getDelayedEvenExchange());

					invoiceHeader.getInvoiceLines().add(autoReplaceInvoiceLine);
					// The parent is the rent line type when rent was created, otherwise the wash
					// line type.
					if (rentCreated) {
						autoReplaceInvoiceLine.setParentInvoiceLineType(invoiceLineTypes[1]);
					} else {
						autoReplaceInvoiceLine.setParentInvoiceLineType(invoiceLineTypes[2]);
					}
					autoReplaceInvoiceLine.setExtend(parentExtend);
				}
			}
		}

		ArrayList wInvLinesDepreciation = oldWearerInventories;
		// When depreciation loss charging applies to garments, only the inventories chosen by the
		// depreciation scheme are charged here. They are also removed from the old list so they
		// are not charged twice elsewhere.
		if ((plpc.getProduct().getTypeOfMerchandise() == 2)
				&& customer.isDepreciationLossCharge() && (plpc.getDepreciationLossScheme()) != null) {
			wInvLinesDepreciation = pdWearerInventory.getWearerInventoryToInvoiceDepreciationLoss(
					oldWearerInventories, invoiceHeader.getEndDate(),
					plpc.getDepreciationLossScheme().getID(), plpc);
			// remove other possible loss invoicing lines
			oldWearerInventories.removeAll(wInvLinesDepreciation);
		}

		/*
		 * Loss Charge
		 */

		if (wInvLinesDepreciation != null) {
			for (Iterator it = wInvLinesDepreciation.iterator(); it.hasNext();) {
				WearerInventory wInv = (WearerInventory) it.next();
				wInv.setLossChargedQty(pdWearerInventory.loadLossChargedQty(wInv.getID(), false));

				if (lineBelongToPLPC(plpc, wInv.getProduct(), wInv.getSizeDefinition(),
						wInv.getFinishingMethod())) {

					// Charges what is still in circulation and not yet loss-charged or COG, or any
					// inventory decrease. Billing method 5 is excluded.
					if (((wInv.getCircInventory()
							- wInv.getLossChargedQty()
							- wInv.getCircInvCOG() > 0) || wInv.getDecreaseInventory() > 0)
							&& plpc.getBillingMethod() != 5) {
						Date dateInactive = null;
						long invoiceLineSubType = 1L;
						// The subtype records why the loss is charged: 35 inactive wearer, 34
						// inactive inventory, 39 inventory decrease, 36 replacement with a dummy
						// flag set. It stays 1 when none of these apply.
						if (ABSUtil.compareSQLDates(wInv.getWearerEmployment().getWearer()
								.getDateInactive(), invoiceHeader.getInvoiceDate()) <= 0) {
							dateInactive = wInv.getWearerEmployment().getWearer()
									.getDateInactive();
							invoiceLineSubType = 35L;
						} else {
							if (ABSUtil.compareSQLDates(wInv.getDateInActive(), invoiceHeader
									.getInvoiceDate()) <= 0) {
								dateInactive = wInv.getDateInActive();
								invoiceLineSubType = 34L;
							} else {
								if (wInv.getDecreaseInventory() > 0) {
									dateInactive = wInv.getDummyFlagDecreaseStartDate();
									invoiceLineSubType = 39L;
								} else {
									if (wInv.getDummyFlagStartDate() != null && ABSUtil
											.compareSQLDates(wInv.getDummyFlagStartDate(),
													ABSUtil.getABSMaxDate()) != 0) {
										// Replacement loss with dummy flag set
										dateInactive = wInv.getDummyFlagStartDate();
										invoiceLineSubType = 36L;
									}
								}
							}
						}

						// ImageCare modes 2, 3, 6 and 7, and budget protection for garment loss on
						// both the entry and the distribution point, suppress loss lines.
						boolean createLossLines = hasImageCare
								? plpc.getImageCare() != 2
										&& plpc.getImageCare() != 3
										&& plpc.getImageCare() != 6
										&& plpc.getImageCare() != 7
								: true;
						if (hasBudgetProtection) {
							createLossLines = plpc.getPlpcBudgetProtection() == null
									|| !plpc.getPlpcBudgetProtection().isGarmentLoss()
									|| (wInv.getWearerEmployment().getDistributionPoint()
											.getDistribPointBgProtection() == null
									|| !wInv.getWearerEmployment()
											.getDistributionPoint()
											.getDistribPointBgProtection()
											.isGarmentLoss());
						}

						int oldlastLineNumber = lastLineNumber;
						if (createLossLines) {
							// Loss quantities split by percentage are charged one line per
							// percentage key. Only the first non-empty map of inactive wearer,
							// replacement and decrease is used. The inactive-PLPC map is used only
							// when none of those have entries.
							if (wInv.getHashLossInactiveWearer() != null
									&& wInv.getHashLossInactiveWearer().size() > 0) {
								Iterator itHash = wInv.getHashLossInactiveWearer().keySet()
										.iterator();
								double percentage = 0.0;
								int qty = 0;
								while (itHash.hasNext()) {
									percentage = (Double) itHash.next();
									qty = (Integer) wInv.getHashLossInactiveWearer()
											.get(percentage);
									showDebugMessage(proxyPL, logProcessing, 4, "CREATE LOSS CHARGE LINES ");
									lastLineNumber = addLossChargeInvoiceLine(proxyPL, customer, plpc, wInv, qty,
											dateInactive, invoiceHeader, lastLineNumber, taxGroup, null,
											custSpecChargeAmounts, invLineTypeCustSpecCharges, invoiceLineSubType,
											true, percentage);
								}
							} else if (wInv.getHashLossReplacement() != null
									&& wInv.getHashLossReplacement().size() > 0) {
								Iterator itHash = wInv.getHashLossReplacement().keySet()
										.iterator();
								int percentage = 0;
								int qty = 0;
								while (itHash.hasNext()) {
									percentage = (Integer) itHash.next();
									qty = (Integer) wInv.getHashLossReplacement().get(percentage);
									showDebugMessage(proxyPL, logProcessing, 4, "CREATE LOSS CHARGE LINES ");
									lastLineNumber = addLossChargeInvoiceLine(proxyPL, customer, plpc, wInv, qty,
											dateInactive, invoiceHeader, lastLineNumber, taxGroup, null,
											custSpecChargeAmounts, invLineTypeCustSpecCharges, invoiceLineSubType,
											true, percentage);
								}
							} else if (wInv.getHashLossDecreaseInv() != null
									&& wInv.getHashLossDecreaseInv().size() > 0) {
								Iterator itHash = wInv.getHashLossDecreaseInv().keySet()
										.iterator();
								int percentage = 0;
								int qty = 0;
								while (itHash.hasNext()) {
									percentage = (Integer) itHash.next();
									qty = (Integer) wInv.getHashLossDecreaseInv().get(percentage);
									showDebugMessage(proxyPL, logProcessing, 4, "CREATE LOSS CHARGE LINES ");
									lastLineNumber = addLossChargeInvoiceLine(proxyPL, customer, plpc, wInv, qty,
											dateInactive, invoiceHeader, lastLineNumber, taxGroup, null,
											custSpecChargeAmounts, invLineTypeCustSpecCharges, invoiceLineSubType,
											true, percentage);
								}
							} else {

								if (wInv.getHashLossInactivePLPC() != null
										&& wInv.getHashLossInactivePLPC().size() > 0) {
									Iterator itHash = wInv.getHashLossInactivePLPC().keySet()
											.iterator();
									int percentage = 0;
									int qty = 0;
									while (itHash.hasNext()) {
										percentage = (Integer) itHash.next();
										qty = (Integer) wInv.getHashLossInactivePLPC()
												.get(percentage);
										showDebugMessage(proxyPL, logProcessing, 4, "CREATE LOSS CHARGE LINES ");
										lastLineNumber = addLossChargeInvoiceLine(proxyPL, customer, plpc, wInv, qty,
												dateInactive, invoiceHeader, lastLineNumber, taxGroup, null,
												custSpecChargeAmounts, invLineTypeCustSpecCharges, invoiceLineSubType,
												true, percentage);
									}
								} else {

									showDebugMessage(proxyPL, logProcessing, 4, "CREATE LOSS CHARGE LINES ");
									lastLineNumber = addLossChargeInvoiceLine(proxyPL, customer, plpc, wInv,
											(wInv.getDecreaseInventory() > 0
													? wInv.getDecreaseInventory()
													: wInv.getCircInventory()
															- wInv.getLossChargedQty()
															- wInv.getCircInvCOG()),
											dateInactive, invoiceHeader, lastLineNumber, taxGroup, null,
											custSpecChargeAmounts, invLineTypeCustSpecCharges, invoiceLineSubType);
								}
							}
						}
						// An inventory leaves the list when it was charged or intentionally
						// skipped. Otherwise it stays for a later pass.
						if (!createLossLines || (oldlastLineNumber != lastLineNumber)) {
							it.remove();
						}

						// Subtype 33 is never assigned here, so only 34 and 35 reach this list.
						if ((invoiceLineSubType == 33L)
								|| (invoiceLineSubType == 34L)
								|| (invoiceLineSubType == 35L)) {
							processedLossWearerInventories.add(wInv);
						}
						if (invoiceLineSubType == 39L) {
							processedLossDecreaseWearerInventories.add(wInv);
							wInv.setDummyLossChargeInvoiceLine(wInv.getLossChargeInvoiceLine());
						}
						if (invoiceLineSubType == 36L) {
							processedLossWearerInventoriesR.add(wInv);
							wInv.setDummyLossChargeInvoiceLine(wInv.getLossChargeInvoiceLine());
						}
					}
				}
			}
		}

		if (isInvoiceLineTypeDefined(11)
				&& hasImageCare && plpc.getImageCare() != 0) {

			Date minDate = ABSUtil.getDateABSFirstDayOfWeek(invoiceHeader.getInvoiceDate());
			Date maxDate = ABSUtil.getDateABSLastDayOfWeek(invoiceHeader.getInvoiceDate());
			// Care lines are made only on the entry's first billing day and at most once per ABS
			// week.
			if (plpc.isFirstBilledOnDate(invoiceHeader.getInvoiceDate())
					&& !pdInvoiceLine.isPlpcAlreadyInvoicedForImageCareInSameWeek(
							minDate, maxDate, invoiceHeader.getCustomer().getID(),
							plpc.getProduct().getID(), plpc.getSizeDefinition().getID(),
							plpc.getFinishingMethod().getID())) {
				showDebugMessage(proxyPL, logProcessing, 2, "CREATE IMAGECARE LINES ");
				lastLineNumber = createImageCareLines(proxyPL, customer, plpc, invoiceHeader, lastLineNumber,
						PersistentObject.union(specialCharges, invLineTypeCustSpecCharges[11]),
						custSpecChargeAmounts);
			}
		}

		if (isInvoiceLineTypeDefined(11) && hasEasyCare
				&& customer.getGarmentInsurance() != 0
				&& ABSUtil.compareSQLDates(customer.getInsuranceStartDate(),
						invoiceHeader.getInvoiceDate()) <= 0
				&& plpc.getImageCare() != 0) {

			Date minDate = ABSUtil.getDateABSFirstDayOfWeek(invoiceHeader.getInvoiceDate());
			Date maxDate = ABSUtil.getDateABSLastDayOfWeek(invoiceHeader.getInvoiceDate());
			if (plpc.isFirstBilledOnDate(invoiceHeader.getInvoiceDate())
					&& !pdInvoiceLine.isPlpcAlreadyInvoicedForImageCareInSameWeek(
							minDate, maxDate, invoiceHeader.getCustomer().getID(),
							plpc.getProduct().getID(), plpc.getSizeDefinition().getID(),
							plpc.getFinishingMethod().getID())) {

				showDebugMessage(proxyPL, logProcessing, 2, "CREATE EASYCARE LINES ");

				lastLineNumber = createEasyCareLines(proxyPL, customer, plpc, invoiceHeader, lastLineNumber,
						PersistentObject.union(specialCharges, invLineTypeCustSpecCharges[11]),
						custSpecChargeAmounts);
			}
		}

		if (isInvoiceLineTypeDefined(11) && hasBudgetProtection
				&& customer.getCustomerBudgetProtection() != null
				&& plpc.getPlpcBudgetProtection() != null) {
			showDebugMessage(proxyPL, logProcessing, 2, "CREATE BUDGETPROTECTION LINES ");

			lastLineNumber = createBudgetProtectionLines(proxyPL, customer, plpc, invoiceHeader, lastLineNumber,
					PersistentObject.union(specialCharges, invLineTypeCustSpecCharges[11]),
					custSpecChargeAmounts);
		}

		return lastLineNumber;
	}

}
