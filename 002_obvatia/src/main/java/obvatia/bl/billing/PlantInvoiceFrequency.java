/*
 * Ties a plant to an invoice frequency as a stored record, with a correction date kept alongside
 * the pair. The class has only accessors and applies no rule of its own.
 */
package obvatia.bl.billing;

import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Plant;

public class PlantInvoiceFrequency extends PersistentObject {

	private Date correctionDate;
	private InvoiceFrequency invoiceFrequency;
	private Plant plant;

	public PlantInvoiceFrequency() {
		this(-1L);
	}

	public PlantInvoiceFrequency(long id) {
		super(id);
	}

	public Date getCorrectionDate() {
		return correctionDate;
	}

	public void setCorrectionDate(Date correctionDate) {
		this.correctionDate = correctionDate;
	}

	public InvoiceFrequency getInvoiceFrequency() {
		return invoiceFrequency;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setInvoiceFrequency(InvoiceFrequency invoiceFrequency) {
		this.invoiceFrequency = invoiceFrequency;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}


}
