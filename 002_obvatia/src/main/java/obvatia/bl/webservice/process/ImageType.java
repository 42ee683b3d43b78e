/*
 * A persistent object that holds only an id and can be serialised.
 */
package obvatia.bl.webservice.process;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class ImageType extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public ImageType() {
	}

	public ImageType(long id) {
		super(id);
	}
}
