package obvatia.bl.webservice.process;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class ImageType extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String imageCode;
	private String imageName;

	public ImageType() {
	}

	public ImageType(long id) {
		super(id);
	}

	public void setImageCode(String imageCode) {
		this.imageCode = imageCode;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}
}
