package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Plant;

import java.io.Serializable;

public class Route extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String description;
	private int drivingDay;
	private Plant plant;
	private int routeNumber;

	public Route() {
	}

	public Route(long id) {
		super(id);
	}

	public String getDescription() {
		return description;
	}

	public int getDrivingDay() {
		return drivingDay;
	}

	public Plant getPlant() {
		return plant;
	}

	public int getRouteNumber() {
		return routeNumber;
	}
}
