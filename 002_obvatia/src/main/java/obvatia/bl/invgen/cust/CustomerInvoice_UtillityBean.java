/*
 * Holds the lookups and filters that the invoice generators share for one customer, reading
 * delivery notes, their lines and weighing tickets through its data access fields. Most methods
 * take the calling generator, to read its settings and invoice entities or to write its debug log.
 * prepareDeliveryNoteLines and removeMatchingLines change each note's line list in place, so every
 * later reader of the same note objects sees the lines already removed. The note and ticket
 * searches share one activity filter, which keeps only the objects processed by an activity's
 * business unit.
 */
package obvatia.bl.invgen.cust;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.delivery.WeighingTicket;
import obvatia.bl.invgen.line.InvoiceLineUtilityBean;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDPackingNoteLine;
import obvatia.dal.delivery.IPDWeighingTicket;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

/**
 * What the customer invoice generators and their line generators look up for one customer:
 * delivery notes, dates and prices to invoice.
 */
@Service
@Scope("prototype")
public class CustomerInvoice_UtillityBean {

	/**
	 * Used by the note search for invoicing and by the delivery date search.
	 */
	private IPDPackingNote pdPackingNote;
	/**
	 * Fills in the lines of the notes kept for invoicing.
	 */
	private IPDPackingNoteLine pdPackingNoteLine;
	/**
	 * Reads the weighing tickets that are not invoiced yet.
	 */
	private IPDWeighingTicket pdWeighingTicket;

	/**
	 * The delivery dates of the notes that are no correction of another note, each with the
	 * number of such notes on that date. With special charges per delivery note (setting 1) every
	 * note counts, else a date counts once.
	 */
	public HashMap<Date, Integer> getDistinctDeliveryDatesNoCorrTickets(ArrayList<PackingNote> deliveryNotes, int ssSpcChargePerDelNot) {
		// Always returns a map; null input gives an empty one.
		HashMap<Date, Integer> deliveryDates = new HashMap<Date, Integer>();
		if (deliveryNotes == null)
			return deliveryDates;
		for (PackingNote deliveryNote : deliveryNotes) {
			// Skips corrections, which are notes with a corrected note number above zero, as well
			// as notes without a delivery date.
			if (deliveryNote.getCorrectedNoteNumber() > 0 || deliveryNote.getDeliveryDate() == null)
				continue;
			// For example, three non-correction notes on one date give 3 with setting 1; with any
			// other setting the first count of 1 stays.
			Integer count = deliveryDates.get(deliveryNote.getDeliveryDate());
			if (count == null)
				deliveryDates.put(deliveryNote.getDeliveryDate(), 1);
			else if (ssSpcChargePerDelNot == 1)
				deliveryDates.put(deliveryNote.getDeliveryDate(), count + 1);
		}
		return deliveryDates;
	}

	/** Whether the date is the first of the customer's linen delivery days (1 Monday ... 7 Sunday) in its week. */
	public boolean isFirstOfWeekBilledLinenOnDate(Date date, Customer customer) {
		return isFirstDeliveryDayOfWeek(date, customer.getLinenDeliveryDays());
	}

	/** Whether the date is the first of the customer's garment delivery days in its week. */
	public boolean isFirstOfWeekBilledGarmentOnDate(Date date, Customer customer) {
		return isFirstDeliveryDayOfWeek(date, customer.getGarmentDeliveryDays());
	}

	private boolean isFirstDeliveryDayOfWeek(Date date, List<?> deliveryDays) {
		// With no delivery days, no date is the first one.
		if (deliveryDays == null || deliveryDays.isEmpty())
			return false;
		// 8 is above every day number from 1 to 7, so the first real day always replaces it. For
		// example, days 5 and 3 give 3, so only a Wednesday date returns true. Each element must
		// be a Number, or the cast fails.
		int firstDay = 8;
		for (Object day : deliveryDays)
			firstDay = Math.min(firstDay, ((Number) day).intValue());
		return ABSUtil.getABSDayOfWeek(date) == firstDay;
	}

	/**
	 * Takes the lines of the product list line out of the delivery notes, so that no later
	 * generator invoices them; with onlyWhileActive only from the notes delivered while the line
	 * was active.
	 */
	public void removeMatchingLines(AbstractCustomerInvoiceGenerator<?> customerInvoiceGenerator, ProductListPerCustomer plpc,
			ArrayList<PackingNote> deliveryNotes, boolean onlyWhileActive) {
		// Matching is done through lineBelongToPLPC, the same test that prepareDeliveryNoteLines
		// uses.
		InvoiceLineUtilityBean lineUtility = Main.getBean(InvoiceLineUtilityBean.class);
		for (PackingNote deliveryNote : deliveryNotes) {
			// Notes without lines keep nothing to remove. With onlyWhileActive, notes delivered
			// while the product list line was inactive keep their lines.
			if (deliveryNote.getAllPackingNoteLines() == null || (onlyWhileActive && !plpc.isActive(deliveryNote.getDeliveryDate())))
				continue;
			// The iterator lets lines be removed during the loop itself.
			Iterator<?> lines = deliveryNote.getAllPackingNoteLines().iterator();
			while (lines.hasNext()) {
				PackingNoteLine line = (PackingNoteLine) lines.next();
				if (lineUtility.lineBelongToPLPC(plpc, line.getProduct(), line.getSizeDefinition(), line.getFinishingMethod())) {
					lines.remove();
					// Each removed line is written to the debug log at level 4.
					customerInvoiceGenerator.write_debugMessage(4, "Note " + deliveryNote.getID() + ": line " + line.getID() + " of " + plpc.getProduct().getCode() + " not invoiced");
				}
			}
		}
	}

	/**
	 * Matches the delivery note lines against the customer's product list before any invoice line
	 * is made: a line that belongs to no product list line (with onlyWhileActive, to none active on
	 * the note's delivery date) is taken out of its note and written to the debug log.
	 */
	public void prepareDeliveryNoteLines(AbstractCustomerInvoiceGenerator<?> customerInvoiceGenerator, ArrayList<ProductListPerCustomer> plpcs,
			ArrayList<PackingNote> deliveryNotes, boolean onlyWhileActive) {
		// A null list of notes leaves nothing to do.
		if (deliveryNotes == null)
			return;
		InvoiceLineUtilityBean lineUtility = Main.getBean(InvoiceLineUtilityBean.class);
		for (PackingNote deliveryNote : deliveryNotes) {
			if (deliveryNote.getAllPackingNoteLines() == null)
				continue;
			Iterator<?> lines = deliveryNote.getAllPackingNoteLines().iterator();
			while (lines.hasNext()) {
				PackingNoteLine line = (PackingNoteLine) lines.next();
				boolean matched = false;
				// With a null plpcs list, no line matches, so every line of every note is removed.
				if (plpcs != null) {
					for (ProductListPerCustomer plpc : plpcs) {
						// With onlyWhileActive false, the active check is skipped. The loop stops
						// at the first product list line that matches.
						if ((!onlyWhileActive || plpc.isActive(deliveryNote.getDeliveryDate()))
								&& lineUtility.lineBelongToPLPC(plpc, line.getProduct(), line.getSizeDefinition(), line.getFinishingMethod())) {
							matched = true;
							break;
						}
					}
				}
				if (!matched) {
					lines.remove();
					// Each unmatched line is written to the debug log at level 3 after its
					// removal.
					customerInvoiceGenerator.write_debugMessage(3, "Note " + deliveryNote.getID() + ": line " + line.getID() + " matches no product list line");
				}
			}
		}
	}

	/** The earliest date up to which one of the customer's activities is invoiced (its cut-off date); null when none has one. */
	public Date calculateMinInvoicedTillDate(ArrayList custActivities) {
		Date minDate = null;
		// A null activity list gives null, the same as activities without cut-off dates.
		if (custActivities == null)
			return null;
		for (Object activity : custActivities) {
			// Each element must be a CustomerActivities. Cut-off dates that are null are ignored,
			// and the earliest of the rest wins; for example, one activity without a date and two
			// with dates give the earlier of those two.
			Date invoicedTill = ((CustomerActivities) activity).getCutOffDate();
			if (invoicedTill != null && (minDate == null || ABSUtil.compareSQLDates(invoicedTill, minDate) < 0))
				minDate = invoicedTill;
		}
		return minDate;
	}

	/**
	 * The customer's delivery notes of the invoice's period that are not invoiced yet, of the
	 * invoice business unit's plant (all when the invoiced business unit is not checked), with
	 * their lines; with activities given only the notes their business units processed.
	 */
	public ArrayList<PackingNote> findDeliveryNotesToInvoice(AbstractCustomerInvoiceGenerator<?> customerInvoiceGenerator, InvoiceHeader invoiceHeader,
			ArrayList custActivities) throws ServerArchipelException {
		BusinessUnit invoiceBU = invoiceHeader.getInvoiceBusinessUnit();
		// The plant filter applies only when the setting checks the invoiced business unit and
		// that unit has a plant; otherwise -1L is passed, which the method description reads as
		// all plants.
		long plantID = customerInvoiceGenerator.getSettingOrModule().isCheckInvoicedBU() && invoiceBU != null && invoiceBU.getPlant() != null
				? invoiceBU.getPlant().getID() : -1L;
		// The period comes from the header, and the last flag is true for every invoice type
		// except 2.
		ArrayList deliveryNotes = pdPackingNote.getNotInvoicedNotes(invoiceHeader.getCustomer().getID(), -1L, plantID, invoiceHeader.getStartDate(),
				invoiceHeader.getEndDate(), false, true, -1, invoiceHeader.getInvoiceType() != 2, (ArrayList) null);
		ArrayList<PackingNote> notes = new ArrayList<PackingNote>();
		for (Object element : deliveryNotes) {
			PackingNote deliveryNote = (PackingNote) element;
			// Without activities every note is kept; otherwise only the notes that pass
			// isProcessedByActivities are kept.
			if (custActivities == null || isProcessedByActivities(deliveryNote.getProcessBU(), custActivities))
				notes.add(deliveryNote);
		}
		// Lines are filled only for the notes that passed the filter.
		pdPackingNoteLine.fillLinesToInvoice(notes);
		return notes;
	}

	/**
	 * The customer's weighing tickets (soil or clean) up to the end date and from the start date,
	 * in the plant's invoiceable ticket status (30) and not invoiced yet, of the invoice business
	 * unit when it is checked; with activities given only the tickets their business units
	 * processed. A turnover forecast reads them the same way.
	 */
	public ArrayList<WeighingTicket> findWeighingTicketsToInvoice(AbstractCustomerInvoiceGenerator<?> customerInvoiceGenerator, Customer customer, int invoiceType,
			boolean soil, Date startDate, Date endDate, BusinessUnit invoiceBU, boolean tgForecastGen, ArrayList custActivities) throws ServerArchipelException {
		// The map must hold the key "30", since its ID is read directly.
		long statusID = customerInvoiceGenerator.getInvoiceEntities().getStatusWeighingTicket().get("30").getID();
		// The business unit filter applies only when the setting checks it and a unit is given.
		// Only the end date goes into the search; the start date is applied in the loop.
		ArrayList notInvoiced = pdWeighingTicket.getNotInvoicedTickets(customer.getID(), statusID, soil,
				customerInvoiceGenerator.getSettingOrModule().isCheckInvoicedBU() && invoiceBU != null ? invoiceBU.getID() : -1L, endDate, false);
		ArrayList<WeighingTicket> tickets = new ArrayList<WeighingTicket>();
		for (Object element : notInvoiced) {
			WeighingTicket ticket = (WeighingTicket) element;
			// A ticket is dropped only when both the start date and its weighing date are set and
			// the weighing date is earlier. Because before is strict, a ticket weighed on the
			// start date is kept.
			if (startDate != null && ticket.getWeighingDate() != null && ticket.getWeighingDate().before(startDate))
				continue;
			if (custActivities == null || isProcessedByActivities(ticket.getProcessBU(), custActivities))
				tickets.add(ticket);
		}
		return tickets;
	}

	/** The days of the period on which the customer was delivered: the delivery dates of its notes of the period, in order. */
	public ArrayList<Date> calculateDeliveries(AbstractCustomerInvoiceGenerator<?> customerInvoiceGenerator, Customer customer, Date startDate, Date endDate)
			throws ServerArchipelException {
		// Searches with -1L for both business unit and plant, as the other search does when
		// nothing is checked, and with no activity filter.
		ArrayList deliveryNotes = pdPackingNote.getNotInvoicedNotes(customer.getID(), -1L, -1L, startDate, endDate, false, false, -1, false, (ArrayList) null);
		// The HashSet drops repeated dates and the sort puts the rest in order; for example, notes
		// on days 5, 3 and 5 give days 3 and 5.
		HashSet<Date> deliveryDates = new HashSet<Date>();
		for (Object element : deliveryNotes) {
			deliveryDates.add(((PackingNote) element).getDeliveryDate());
		}
		ArrayList<Date> visitDates = new ArrayList<Date>(deliveryDates);
		Collections.sort(visitDates);
		// The visit dates are written to the debug log at level 2.
		customerInvoiceGenerator.write_debugMessage(2, "Visit dates " + visitDates);
		return visitDates;
	}

	/** Whether one of the activities is processed by the business unit (or names none, or the object has none). */
	private boolean isProcessedByActivities(BusinessUnit processBU, ArrayList custActivities) {
		// Returns true at the first activity that matches. An empty activity list gives false, so
		// a caller that passes activities but an empty list keeps nothing.
		for (Object activity : custActivities) {
			BusinessUnit activityProcessBU = ((CustomerActivities) activity).getProcessBusinessUnit();
			// Business units are matched by ID. An activity without a business unit, or an object
			// without one, matches.
			if (activityProcessBU == null || processBU == null || activityProcessBU.getID() == processBU.getID())
				return true;
		}
		return false;
	}
}
