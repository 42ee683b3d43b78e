/*
 * Persistent holder of one ranking typed only as Object; it is stored and returned unchecked, so
 * callers cast it themselves.
 */
package obvatia.bl.product;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class ProductRanking extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private Object ranking;

	public ProductRanking(long id) {
		super(id);
	}

	public ProductRanking() {
	}

	public Object getRanking() {
		return ranking;
	}

	public void setRanking(Object ranking) {
		this.ranking = ranking;
	}

}
