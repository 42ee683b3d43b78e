/*
 * Holds delivery figures for one day, plant and product list of a distribution point. The figures
 * are an average, a number of deliveries and a total delivered. The three counts can only be set
 * here; only the day, plant and product list can be read back.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.plant.Plant;

import java.io.Serializable;

public class DeliveryAverage extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The class never works out the average from totalDelivered and deliveries. Each count is a
	 * separate int that stays 0 until its setter runs.
	 */
	private int average;
	private Day day;
	private int deliveries;
	private Plant plant;
	/**
	 * This reference and the day and plant are the only fields with getters, so they are what
	 * callers read back.
	 */
	private ProductListPerDistributionPoint productListPerDistribPoint;
	private int totalDelivered;

	public DeliveryAverage() {
	}

	public DeliveryAverage(long id) {
		super(id);
	}

	public Day getDay() {
		return day;
	}

	public Plant getPlant() {
		return plant;
	}

	public ProductListPerDistributionPoint getProductListPerDistribPoint() {
		return productListPerDistribPoint;
	}

	public void setAverage(int average) {
		this.average = average;
	}

	public void setDay(Day day) {
		this.day = day;
	}

	public void setDeliveries(int deliveries) {
		this.deliveries = deliveries;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public void setProductListPerDistribPoint(ProductListPerDistributionPoint productListPerDistribPoint) {
		this.productListPerDistribPoint = productListPerDistribPoint;
	}

	public void setTotalDelivered(int totalDelivered) {
		this.totalDelivered = totalDelivered;
	}
}
