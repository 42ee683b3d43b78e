/*
 * Links one OOS action to a stock room, product, size definition and quality grade, each a plain
 * reference set through its own setter. Nothing here checks that a link is set, so each getter
 * returns null until its setter has run. Nothing here checks that the links agree with one another
 * either, for example that the size belongs to the product.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

import java.io.Serializable;

/** What an out-of-stock action is restricted to: a stock room, product, size and quality grade (OOSRESTRICTION). */
public class OOSRestriction extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private OOSAction oosAction;
	private StockRoom stockRoom;
	private Product product;
	private SizeDefinition sizeDefinition;
	private QualityGrade qualityGrade;

	public OOSRestriction() {
	}

	public OOSRestriction(long id) {
		super(id);
	}

	public OOSAction getOosAction() {
		return oosAction;
	}

	public void setOosAction(OOSAction oosAction) {
		this.oosAction = oosAction;
	}

	public StockRoom getStockRoom() {
		return stockRoom;
	}

	public void setStockRoom(StockRoom stockRoom) {
		this.stockRoom = stockRoom;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public QualityGrade getQualityGrade() {
		return qualityGrade;
	}

	public void setQualityGrade(QualityGrade qualityGrade) {
		this.qualityGrade = qualityGrade;
	}
}
