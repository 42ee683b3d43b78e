package obvatia.dal.product;

import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;

public interface IPDProductSizeTransportArticle {

	boolean existsMaxCartTransportArticlesPerProductSize(long p0, long p1) throws ServerArchipelException;
	void saveTransportArticlesPerProductSize(ArrayList p0) throws ServerArchipelException;
}
