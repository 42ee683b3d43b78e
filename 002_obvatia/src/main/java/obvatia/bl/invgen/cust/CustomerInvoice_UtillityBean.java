package obvatia.bl.invgen.cust;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.PackingNote;
import obvatia.util.ABSUtil;

/**
 * What the customer invoice generators and their line generators look up for one customer:
 * delivery notes, dates and prices to invoice.
 */
@Service
@Scope("prototype")
public class CustomerInvoice_UtillityBean {

	/**
	 * The delivery dates of the notes that are no correction of another note, each with the
	 * number of such notes on that date. With special charges per delivery note (setting 1) every
	 * note counts, else a date counts once.
	 */
	public HashMap<Date, Integer> getDistinctDeliveryDatesNoCorrTickets(ArrayList<PackingNote> deliveryNotes, int ssSpcChargePerDelNot) {
		HashMap<Date, Integer> deliveryDates = new HashMap<Date, Integer>();
		if (deliveryNotes == null)
			return deliveryDates;
		for (PackingNote deliveryNote : deliveryNotes) {
			if (deliveryNote.getCorrectedNoteNumber() > 0 || deliveryNote.getDeliveryDate() == null)
				continue;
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
		if (deliveryDays == null || deliveryDays.isEmpty())
			return false;
		int firstDay = 8;
		for (Object day : deliveryDays)
			firstDay = Math.min(firstDay, ((Number) day).intValue());
		return ABSUtil.getABSDayOfWeek(date) == firstDay;
	}
}
