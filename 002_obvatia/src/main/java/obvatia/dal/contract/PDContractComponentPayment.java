/*
 * Maps the one CONTRACTCOMPONENTPAYMENT row of a contract to a ContractComponentPayment through
 * PDOwnerTable, reading and binding three columns in constructor order.
 */
package obvatia.dal.contract;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

import obvatia.bl.contract.ContractComponentPayment;
import obvatia.bl.customer.PaymentTerms;
import obvatia.dal.PDOwnerTable;

/**
 * The payment component of a contract (CONTRACTCOMPONENTPAYMENT, one row a contract, its id the contract's): its
 * payment terms, finance charge days and where finance charges are put, as a customer's billing info holds them.
 */
@Repository
public class PDContractComponentPayment extends PDOwnerTable<ContractComponentPayment> {

	public PDContractComponentPayment() {
		super("CONTRACTCOMPONENTPAYMENT", "PAYMENTTERMS_ID", "FINANCECHARGEDAYS", "FINANCECHARGEPUTON");
	}

	@Override
	protected ContractComponentPayment newRow(long id) {
		return new ContractComponentPayment(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, ContractComponentPayment payment) throws SQLException {
		long paymentTermsID = rs.getLong(index++);
		// wasNull is checked because getLong gives 0 for NULL; without it a missing payment term
		// would become a PaymentTerms with id 0.
		payment.setPaymentTerms(rs.wasNull() ? null : new PaymentTerms(paymentTermsID));
		// NULL finance charge days and NULL put-on values both read as 0.
		payment.setFinanceChargeDays(rs.getInt(index++));
		payment.setPutFinanceChargeOn(rs.getInt(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, ContractComponentPayment payment) throws SQLException {
		// The payment terms are passed as they are and may be null when the row had none.
		setStoredID(stmt, index++, payment.getPaymentTerms());
		stmt.setInt(index++, payment.getFinanceChargeDays());
		stmt.setInt(index++, payment.getPutFinanceChargeOn());
		return index;
	}
}
