/*
 * Declares transport articles at product and size level: an existence check and a bulk save of a
 * raw list of lines.
 */
package obvatia.dal.product;

import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;

public interface IPDProductSizeTransportArticle {

	boolean existsMaxCartTransportArticlesPerProductSize(long productID, long sizeDefID) throws ServerArchipelException;
	void saveTransportArticlesPerProductSize(ArrayList lines) throws ServerArchipelException;
}
