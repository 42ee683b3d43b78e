/*
 * Links a transport article to a product, optionally narrowed to a size and a plant, with a limit
 * on how much of the product one article holds. The setters store any value, null included,
 * without check, so a null plant or size leaves the link unnarrowed on that point.
 */
package obvatia.bl.product;

import java.io.Serializable;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.TransportArticle;
import obvatia.bl.plant.Plant;

/**
 * A transport article that carries a product (of a size, in a plant, where set), with the most of the product that
 * one of them holds (0: not set).
 */
public class ProductTransportArticle extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private Plant plant;
	private Product product;
	private SizeDefinition sizeDefinition;
	private TransportArticle transportArticle;
	/**
	 * A primitive int, so a new object starts at 0, the not-set value, and the setter accepts any
	 * int, negative ones included.
	 */
	private int maxCart;

	public ProductTransportArticle(long id) {
		super(id);
	}

	public ProductTransportArticle() {
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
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

	public TransportArticle getTransportArticle() {
		return transportArticle;
	}

	public void setTransportArticle(TransportArticle transportArticle) {
		this.transportArticle = transportArticle;
	}

	public int getMaxCart() {
		return maxCart;
	}

	public void setMaxCart(int maxCart) {
		this.maxCart = maxCart;
	}
}
