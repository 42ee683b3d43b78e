package obvatia.forms.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;

import javax.swing.JLabel;

/**
 * An emblem template shown read only: its code and description, as the wearer inventory's emblem
 * button shows the template of the line.
 */
public class JEmblemTemplate extends JABSPresentationObject {

	private static final long serialVersionUID = 1L;

	private transient ABSResourceBundle res;
	private JABSRedisplayField txtCode;
	private JABSRedisplayField txtDescription;

	protected void jbInit() {
		res = ABSResourceBundle.getBundle("EmblemTemplate_Res");
		txtCode = new JABSRedisplayField();
		txtDescription = new JABSRedisplayField();
		txtDescription.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
		ABSGridBagPanel panel = new ABSGridBagPanel();
		panel.addComponent(new JLabel(res.getString("lblCode_Text")), 0, 0);
		panel.addComponent(txtCode, 0, 1);
		panel.addComponent(new JLabel(res.getString("lblDescription_Text")), 1, 0);
		panel.addComponent(txtDescription, 1, 1);
		setLayout(new BorderLayout());
		add(panel, BorderLayout.CENTER);
	}

	public PersistentObject load(long id) throws Exception {
		return ProxyAppServer.getInstance().getGarmentMgr().getEmblemTemplate(id);
	}

	protected void mapObjectToScreen(PersistentObject po) {
		EmblemTemplate emblemTemplate = (EmblemTemplate) po;
		txtCode.setText(emblemTemplate == null ? "" : emblemTemplate.getCode());
		txtDescription.setText(emblemTemplate == null ? "" : emblemTemplate.getDescription());
	}

	protected void mapScreenToObject(PersistentObject po) {
	}
}
