/*
 * Holds an image record: a code, a name, a numeric type, the image data as a string, an optional
 * web service transaction and a list of descriptions. addDescription first asks getDescription for
 * an entry in the same language and removes it before appending. As long as descriptions are added
 * through it, the list holds at most one description per language.
 */
package obvatia.bl.garment;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Language;

import java.io.Serializable;
import java.util.ArrayList;
import obvatia.bl.webservice.WebServiceTransaction;

public class Image extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Languages are matched by getID(), not by object identity. A description whose language is
	 * null is never found by getDescription, so each such description is appended and none is
	 * replaced. The argument to addDescription must not be null, because its language is read
	 * first.
	 */
	private ArrayList<DescriptionObject> allDescriptions = new ArrayList<DescriptionObject>();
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

	/** Adds the description, in place of the one of its language. */
	public void addDescription(DescriptionObject descriptionObject) {
		DescriptionObject old = getDescription(descriptionObject.getLanguage());
		if (old != null)
			allDescriptions.remove(old);
		allDescriptions.add(descriptionObject);
	}

	public String getCode() {
		return code;
	}

	/** The description in the language; null when it has none. */
	public DescriptionObject getDescription(Language language) {
		if (language == null)
			return null;
		for (DescriptionObject description : allDescriptions) {
			if (description.getLanguage() != null && description.getLanguage().getID() == language.getID())
				return description;
		}
		return null;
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
