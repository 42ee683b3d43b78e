/*
 * Persistence calls for TargetUsagePerBudgetUnit, with generation of usage targets and several
 * read queries over standard delivery lines and budget units. generateUsageTargets returns
 * nothing. It takes the whole period (type, start and end year and month), an adjustment
 * percentage, a user profile id and a process job id.
 */
package obvatia.dal.customer;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.customer.TargetUsagePerBudgetUnit;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDTargetUsagePerBudgetUnit extends IPersistenceDelegate<TargetUsagePerBudgetUnit> {

	void generateUsageTargets(long customerID, long budgetUnitID, long targetUsageDate, int adjustmentPercentage, int periodType, int startYear, int endYear, int startMonth, int endMonth, long sysUserProfileID, long absLogProcessJobID) throws ServerArchipelException;
	ArrayList<PersistentObjectDesc> getActiveProductsFromSDL(Date endDate, long customerID, long productID, long sizeID, long languageID) throws ServerArchipelException;
	ArrayList<TargetUsagePerBudgetUnit> getActiveStandardDeliveryLinesForInsert(Date startDate, Date validAtDate, long departmentID, long budgetUnitID, long webUserLanguageId, long plantLanguageId, long productID, long sizeDefID, long finishingMethodID, long customer) throws ServerArchipelException;
	List<TargetUsagePerBudgetUnit> getCollectionInfo(SelectionCriteria sc, long webUserLanguageId, long plantLanguageId) throws ServerArchipelException;
	/**
	 * Takes startDate as a long, while the SDL-based queries take java.sql.Date.
	 */
	ArrayList<TargetUsagePerBudgetUnit> getTargetUsagePerBudgetUnitForCustomer(long startDate, long customerID, long budgetUnitID) throws ServerArchipelException;
}
