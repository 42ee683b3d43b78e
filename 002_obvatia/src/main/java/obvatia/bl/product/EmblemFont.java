/*
 * Holds the description and active flag of the font that EmblemProduct refers to; both are plain
 * values set without checks.
 */
package obvatia.bl.product;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class EmblemFont extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean active;

	public EmblemFont(long id) {
		super(id);
	}

	public EmblemFont() {
	}

	public boolean isActive() {
		return active;
	}


	private String description;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
}
