/*
 * Holds one point of an influx and outflux graph, with all three fields final and fixed by the
 * constructor. The buffer's net change is influx minus outflux; for example, 40 in and 25 out
 * leaves it 15 items larger.
 */
package obvatia.dto.uhf;

import java.io.Serializable;
import java.sql.Timestamp;

/** The items that came into and went out of a production process buffer in the hour that starts at a moment. */
public class InfluxOutfluxGraphValueDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Timestamp moment;
	private final int influx;
	private final int outflux;

	public InfluxOutfluxGraphValueDTO(Timestamp moment, int influx, int outflux) {
		this.moment = moment;
		this.influx = influx;
		this.outflux = outflux;
	}

	public Timestamp getMoment() {
		return moment;
	}

	public int getInflux() {
		return influx;
	}

	public int getOutflux() {
		return outflux;
	}
}
