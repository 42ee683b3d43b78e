/*
 * Holds a delivery route as a persistent record: its number, description, driving day, plant and a
 * delivery scheme text, each set and read through plain accessors.
 */
package obvatia.bl.delivery;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Day;
import obvatia.bl.plant.Plant;

import java.io.Serializable;

public class Route extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A plain string, unlike the DeliveryScheme objects used by the per-scheme line classes in
	 * this package.
	 */
	private String deliveryScheme;
	private DescriptionObject description;
	private Day drivingDay;
	private Plant plant;
	/**
	 * An int that is 0 until set; PackingNoteGenerator puts it into its log line.
	 */
	private int routeNumber;

	public Route() {
	}

	public Route(long id) {
		super(id);
	}

	public DescriptionObject getDescription() {
		return description;
	}

	public Day getDrivingDay() {
		return drivingDay;
	}

	public Plant getPlant() {
		return plant;
	}

	public int getRouteNumber() {
		return routeNumber;
	}

	public void setDeliveryScheme(String deliveryScheme) {
		this.deliveryScheme = deliveryScheme;
	}

	public void setDrivingDay(Day drivingDay) {
		this.drivingDay = drivingDay;
	}

	public void setDescription(DescriptionObject description) {
		this.description = description;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public void setRouteNumber(int routeNumber) {
		this.routeNumber = routeNumber;
	}
}
