/*
 * A data-entry panel that creates its presentation object, places that object's COM devices panel
 * at the east side of the title label, and forwards focus, key-field, teardown and port calls to
 * it. Each forwarding method checks the presentation for null, since it is only set once
 * createPresentationObject has run.
 */
package obvatia.forms.scan;

import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JDataEntryPanel;
import obvatia.util.ABSResourceBundle;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.JPanel;

public class ComplenenessCheckScansAndCountsForm extends JDataEntryPanel 
{
    private transient ABSResourceBundle res = ABSResourceBundle.getBundle("ComplenenessCheckScansAndCounts_Res");
    private JComplenenessCheckScansAndCountsForm presentation;
    
    public ComplenenessCheckScansAndCountsForm(Frame f)
    {
      this(0,f);
    }
    
    public ComplenenessCheckScansAndCountsForm
    (int accessType, Frame f)
    {
      super(accessType,f,"",false);
      setTitle(res.getString("Title"));
      // Switches straight to modify mode when the superclass constructor has left a presentation
      // object in place.
      if(absPresentationObject!=null)
      	actionModify();
    }

    @Override
    protected JABSPresentationObject createPresentationObject()
    {
      presentation
      =  new JComplenenessCheckScansAndCountsForm();
      // Saved selections are restored before the presentation is wired to this parent.
      presentation.restoreDefaultSelections();
      presentation.setParentPresentationObject(this);
      presentation.addKeyListeners();
      // The panel is see-through and borderless so the title label shows behind the devices panel.
      JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER,1,0));
      panel.setOpaque(false);
      panel.setBorder(null);
      panel.add(presentation.getCOMDevicesPanel());
      titleLabel.add(panel,BorderLayout.EAST);
      return presentation;
    }

    /**
     * Enter does nothing on this form.
     */
    protected void actionEnterPressed(){};

    public void firstKeyFieldGetFocus() 
    {
        if(presentation!=null)
            presentation.firstKeyFieldGetFocus();
    }

    public void enableKeyFields() 
    {
        if(presentation!=null)
            presentation.enableKeyFields();
    }

    public void firstModifiableFieldGetFocus(){}

    @Override
    public boolean actionDestroy()
    {
        // Selections are saved before superclass teardown.
        if(presentation!=null)
            presentation.saveDefaultSelections();
        return super.actionDestroy();
    }

    @Override
    public void closeComports()
    {
      // The superclass ports are handled before the presentation's, both when closing and when
      // opening.
      super.closeComports();
      if(presentation!=null)
         presentation.closeCommPorts();
    }

    @Override
    public void openComports() throws Exception
    {
      super.openComports();
      if(presentation!=null)
         presentation.openCommPortsIfCustomerTab(false);
    }   
}
