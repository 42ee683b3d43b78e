/*
 * Holds an invoice job's code, an int invoice type and a cluster as a persistent record, new ones
 * with id -1; the generator puts the code into log-file names and summary lines and uses the
 * cluster when a business unit has no frequency.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Cluster;

public class InvoiceJob extends PersistentObject {

	private String code;
	private int invoiceType;
	private Cluster cluster;

	public InvoiceJob() {
		this(-1L);
	}

	public InvoiceJob(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public int getInvoiceType() {
		return invoiceType;
	}

	public Cluster getCluster() {
		return cluster;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setInvoiceType(int invoiceType) {
		this.invoiceType = invoiceType;
	}

	public void setCluster(Cluster cluster) {
		this.cluster = cluster;
	}
}
