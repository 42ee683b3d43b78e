/*
 * An emblem template line with two embroidery colours is added through the proxy's garment
 * manager, loaded back, edited as a list and stored again. After each write the colour codes are
 * compared in list order. Only the colour IDs are set on the line, so the codes checked come from
 * loading the line again.
 */
package obvatia.bl.garment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.product.Color;
import obvatia.proxy.ProxyAppServer;

/**
 * The embroidery colours of an emblem template line, as the emblem screen saves the line through the garment manager
 * (added, then changed), are read back in their order, each with its code, when the line is loaded again.
 */
class EmbroideryColorsTest {

	@Test
	void theEmbroideryColoursOfALineAreReadBackAfterSave() throws Exception {
		TestServer.startOn("screenvalues", "insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (95101, 95101, 'Quay bakery')",
				"insert into EMBLEMTEMPLATE (EMBLEMTEMPLATE_ID, CODE, CUSTOMER_ID, DESCRIPTION) values (95101, 'QB', 95101, 'Bakery logo')",
				"insert into COLOR (COLOR_ID, CODE, DESCRIPTION, USEDFOREMBLEM) values (95101, 'GD', 'Gold', 'Y'), (95102, 'RD', 'Red', 'Y'), (95103, 'GR', 'Green', 'Y')");
		IGarmentMgr mgr = ProxyAppServer.getInstance().getGarmentMgr();
		EmblemTemplateLine line = new EmblemTemplateLine();
		line.setEmblemTemplate(new EmblemTemplate(95101));
		line.setCustomerID(95101);
		line.setDescription("Logo");
		// Red (95102) goes before gold (95101), against ID order, so the check below shows that
		// the saved order, not the ID, decides the order read back.
		line.setEmbroideryColors(new ArrayList<>(List.of(new Color(95102), new Color(95101))));
		long id = mgr.addEmblemTemplateLine(line);
		assertEquals(List.of("RD", "GD"), codes(mgr.getEmblemTemplateLine(id)));

		line = mgr.getEmblemTemplateLine(id);
		// The first colour, red, is removed and green is added at the end, which should leave gold
		// then green.
		line.getEmbroideryColors().remove(0);
		line.getEmbroideryColors().add(new Color(95103));
		mgr.updateEmblemTemplateLine(line);
		assertEquals(List.of("GD", "GR"), codes(mgr.getEmblemTemplateLine(id)));
	}

	private static List<String> codes(EmblemTemplateLine line) {
		// The colour list is read untyped and each element is cast, to turn the line's colours
		// into their codes in list order.
		return ((List<?>) line.getEmbroideryColors()).stream().map(color -> ((Color) color).getCode()).collect(Collectors.toList());
	}
}
