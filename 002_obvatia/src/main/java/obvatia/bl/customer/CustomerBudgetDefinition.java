package obvatia.bl.customer;

import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;

public class CustomerBudgetDefinition extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList allCustomerInvoiceBudgets;
	private String code;
	private String description;
	private Date endDate;
	private Date startDate;
	private boolean usedForInvoicing;

	public CustomerBudgetDefinition(long p0) {
		super(p0);
	}

	public CustomerBudgetDefinition() {
	}

	public ArrayList getAllCustomerInvoiceBudgets() {
		return allCustomerInvoiceBudgets;
	}

	public String getCode() {
		return code;
	}

	public Date getEndDate() {
		return endDate;
	}

	public Date getStartDate() {
		return startDate;
	}

	public boolean isUsedForInvoicing() {
		return usedForInvoicing;
	}

	public void setCode(String p0) {
		this.code = p0;
	}

	public void setDescription(String p0) {
		this.description = p0;
	}

	public void setEndDate(Date p0) {
		this.endDate = p0;
	}

	public void setStartDate(Date p0) {
		this.startDate = p0;
	}

	public void setUsedForInvoicing(boolean p0) {
		this.usedForInvoicing = p0;
	}

}
