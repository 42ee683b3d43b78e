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

	void generateUsageTargets(long p0, long p1, long p2, int p3, int p4, int p5, int p6, int p7, int p8, long p9, long p10) throws ServerArchipelException;
	ArrayList<PersistentObjectDesc> getActiveProductsFromSDL(Date p0, long p1, long p2, long p3, long p4) throws ServerArchipelException;
	ArrayList<TargetUsagePerBudgetUnit> getActiveStandardDeliveryLinesForInsert(Date p0, Date p1, long p2, long p3, long p4, long p5, long p6, long p7, long p8, long p9) throws ServerArchipelException;
	List<TargetUsagePerBudgetUnit> getCollectionInfo(SelectionCriteria p0, long p1, long p2) throws ServerArchipelException;
	ArrayList<TargetUsagePerBudgetUnit> getTargetUsagePerBudgetUnitForCustomer(long p0, long p1, long p2) throws ServerArchipelException;
}
