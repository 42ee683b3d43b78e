package obvatia.bl.garment;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Language;

import java.io.Serializable;
import obvatia.bl.webservice.WebServiceTransaction;

public class Image extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private String imageData;
	private String imageName;
	private int imageType;
	private WebServiceTransaction webServiceTransaction;

	public Image() {
	}

	public Image(long id) {
		super(id);
	}

	public void addDescription(DescriptionObject descriptionObject) {
		throw new UnsupportedOperationException("Image.addDescription");
	}

	public String getCode() {
		return code;
	}

	public DescriptionObject getDescription(Language language) {
		throw new UnsupportedOperationException("Image.getDescription");
	}

	public String getImageData() {
		return imageData;
	}

	public String getImageName() {
		return imageName;
	}

	public WebServiceTransaction getWebServiceTransaction() {
		return webServiceTransaction;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public void setImageType(int imageType) {
		this.imageType = imageType;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setImageData(String imageData) {
		this.imageData = imageData;
	}

	public int getImageType() {
		return imageType;
	}
}
