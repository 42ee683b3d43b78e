package obvatia.dal.product;

import java.util.ArrayList;
import obvatia.bl.product.WeighingCategory;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDWeighingCategory extends IPersistenceDelegate<WeighingCategory> {

	ArrayList getAllLinkWeighingCategorys(SelectionCriteria p0) throws ServerArchipelException;
	ArrayList<WeighingCategory> getCollectionForCombo(SelectionCriteria p0) throws ServerArchipelException;
	boolean isEANNumberUnique(long p0, long p1) throws ServerArchipelException;
	Object loadActivityDetails(WeighingCategory p0) throws ServerArchipelException;
}
