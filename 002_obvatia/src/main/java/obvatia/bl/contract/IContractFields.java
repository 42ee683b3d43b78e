/*
 * Only an enum; its constants serve by their names.
 */
package obvatia.bl.contract;

/**
 * The names of the contract screen's fields and groups that compliancy rules refer to.
 */
public interface IContractFields {

	enum FIELDS {
		billingGroup, btnCommentOnInvoice, budgetProtectionGroup, cmbPaymentTerms, imageCareGroup, logisticsGroup,
		miscellaneousGroup, plpcBudgetProtectionField, pricingGroup, rbPutOn, sfFinancialChargeDays;

		/**
		 * Returns name(), the constant's declared identifier unchanged: pricingGroup gives
		 * "pricingGroup".
		 */
		public String getName() {
			return name();
		}
	}
}
