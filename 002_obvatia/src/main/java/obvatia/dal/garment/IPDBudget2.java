package obvatia.dal.garment;

import obvatia.bl.garment.Budget2;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

public interface IPDBudget2 extends IPersistenceDelegate<Budget2> {

	ArrayList<Budget2> getAllBudgetsPerYearCustomers(int value, long id, int value2, long id3, long id4, boolean flag, boolean flag6) throws ServerArchipelException;

	void updateBudget2(ArrayList arrayList) throws ServerArchipelException;
}
