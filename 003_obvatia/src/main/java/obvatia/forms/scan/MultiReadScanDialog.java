/*
 * Shows a modal dialog that hosts a multi-read scanning panel chosen by an integer screen type.
 * The constructor chain builds the close button, reads an over-delivery setting from the server
 * and lays out the dialog; the two shorter public constructors also show it, so they block until
 * it is hidden. The panel reports print and close operations back through
 * generalPanelActionPerformed, and both hiding and disposing shut the panel down. Subclasses can
 * replace the panel, the extra buttons, the auto-start rule and the empty item hooks, and callers
 * read shouldCleanUpParentDialog after the dialog returns.
 */
package obvatia.forms.scan;

import obvatia.bl.applicationaccess.CountInfo;
import obvatia.bl.scan.UniqueItemScanInfoMultiRead;
import obvatia.proxy.ProxyAppServer;
import obvatia.scan.JScanButton;
import obvatia.scan.multiread.MultiReadFixedParametersManager;
import obvatia.scan.multiread.configuration.ClientConfigurationManager;
import obvatia.scan.multiread.view.AllowConfirmMultiReadShipmentMultiReadPanel;
import obvatia.scan.multiread.view.GeneralMultiReadPanel;
import obvatia.scan.multiread.view.events.GeneralMultiReadPanelActionEvent;
import obvatia.scan.multiread.view.factory.MultiReadPanelFactory;
import obvatia.scan.multiread.view.listeners.GeneralMultiReadPanelActionListener;
import obvatia.swing.JABSFaddingLabel;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.sql.Date;
import java.util.Arrays;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class MultiReadScanDialog extends JDialog implements GeneralMultiReadPanelActionListener
{
	protected transient ABSResourceBundle res = ABSResourceBundle
			.getBundle("MultiReadScan_Res");
	protected final int parentScreenType;

	private JABSFaddingLabel titleInscanMultiReadScanner;

	protected JScanButton btnClose;
	protected int allowOverDelivMultiRead;

	protected boolean shouldCleanUpParentDialog;

	protected GeneralMultiReadPanel multiReadPanel;

	public MultiReadScanDialog(Frame f, JPanel parentPanel,
			CountInfo countInfo, java.sql.Date inscanDate)
	{
		// Screen type 2 selects the inscan title in jbInit; the INSCANDATE parameter is stored
		// only after the whole dialog is built, and showDialog comes last because it does not
		// return until the modal dialog is hidden.
		this(f, parentPanel, countInfo, 2);
		MultiReadFixedParametersManager.getInstance().setParamter("INSCANDATE",
				String.valueOf(ABSUtil.fromDateToLong(inscanDate)));
		showDialog(f);
	}

	public MultiReadScanDialog(Frame f, JPanel parentPanel,
			CountInfo countInfo)
	{
		this(f, parentPanel, countInfo, 2);
		showDialog(f);
	}

	public MultiReadScanDialog(Frame f, JPanel parentPanel,
			CountInfo countInfo, int screenType)
	{
		this(f, parentPanel, countInfo, screenType, true);
	}

	public MultiReadScanDialog(Frame f, JPanel parentPanel,
			CountInfo countInfo, int screenType, boolean openComPorts)
	{
		super(f);
		this.parentScreenType = screenType;
		btnClose = new JScanButton(KeyEvent.VK_F10, res.getString("Close"),
				new CloseAction());
		btnClose.setIcon(ABSIconProvider.getInstance().getImageIcon(
				"/obvatia/icons/close.gif"));
		btnClose.setFocusable(false);
		ImageIcon iconlogo = ABSIconProvider.getInstance().getImageIcon(
				"/obvatia/icons/abslogo.png");
		this.setIconImage(iconlogo.getImage());
		try
		{
			// If the lookup throws, the exception is handled and the field keeps its default of 0.
			allowOverDelivMultiRead = ProxyAppServer.getInstance()
					.getIntegerSettingValue("ALLOWOVERDELIVMULTIREAD");
		}
		catch (Exception e)
		{
			ExceptionHandler.handle(e);
		}
		// Only screen type 15 gets the F8/F10 key handling.
		if (parentScreenType == 15)
		{
			this.addKeyListener(new MultiReadDialogKeyListener());
		}
		jbInit();
	}

	private void jbInit()
	{
		String title = null;
		// Types 1, 3 and 15 share the outscan title; any type not listed leaves the title null for
		// both the window and the label.
		switch (parentScreenType)
		{
		case 1:
		case 3:
		case 15:
			title = res.getString("Outscan_Multi_Read");
			break;
		case 2:
			title = res.getString("Inscan_Multi_Read");
			break;
		case 13:
			title = res.getString("titleOutscanBulkPutUpByRoute");
			break;
		case 6:
			title = res.getString("Direct_Issue_Pool_Multi_Read");
			break;
		case 7:
			title = res.getString("Receive_items_In_Stock_PO_Multi_Read");
			break;
		case 8:
			title = res.getString("Issue_Pool_Items_From_Stock_Multi_Read");
			break;
		case 14:
			title = res.getString("titleIssueStockDelivery");
			break;
		case 20:
			title = res.getString("titleFlagScanMultiRead");
			break;	
		}
		setTitle(title);

		titleInscanMultiReadScanner = new JABSFaddingLabel();
		titleInscanMultiReadScanner.setText(title);
		titleInscanMultiReadScanner.setFont(UIManager
				.getFont("ABSTitleLabel.font"));
		this.setLayout(new BorderLayout());

		// createMultiReadPanel runs from the constructor, so a subclass override executes before
		// that subclass's own field initializers.
		MultiReadPanelFactory panelFactory = new MultiReadPanelFactory(
				new ClientConfigurationManager());
		multiReadPanel = createMultiReadPanel(panelFactory);
		// With the default rule, type 15 starts its controller with the flag set to true and every
		// other type uses the one-argument form.
		if (shouldStartScanAutomatically())
		{
			multiReadPanel.initializeMultiReadController(parentScreenType, true);
		}
		else
		{
			multiReadPanel.initializeMultiReadController(parentScreenType);
		}
		// Registering this dialog routes the panel's print and close operations to
		// generalPanelActionPerformed.
		multiReadPanel.addPanelActionListener(this);

		addAdditionalButtons();

		add(multiReadPanel);
		titleInscanMultiReadScanner.add(
				multiReadPanel.getAddressDevicePanel(),
				BorderLayout.EAST);

		this.add(titleInscanMultiReadScanner, BorderLayout.NORTH);
	}

	/** The scanning panel of the screen type; called while the dialog is built. */
	protected GeneralMultiReadPanel createMultiReadPanel(MultiReadPanelFactory panelFactory)
	{
		return panelFactory.getMultiReadPanel(parentScreenType);
	}

	protected void addAdditionalButtons()
	{
		// The default adds only the close button; overrides can pass a longer list.
		multiReadPanel.addAdditionalButtons(Arrays.asList(new JButton[] { btnClose }));
	}

	protected boolean shouldStartScanAutomatically()
	{
		return parentScreenType == 15;
	}

	public int getParentScreenType()
	{
		return parentScreenType;
	}

	/**
	 * Empty by default, as is the next hook.
	 */
	protected void actionAfterValidateMultipleItemsDlg(
			UniqueItemScanInfoMultiRead[] items,
			boolean processItemsDuringValidation)
	{
	}

	protected void actionAfterProcessMultipleItemsDlg(
			UniqueItemScanInfoMultiRead[] items,
			boolean processItemsDuringValidation)
	{
	}

	protected UniqueItemScanInfoMultiRead[] transformCollectionDlg(
			UniqueItemScanInfoMultiRead[] items)
	{
		// By default the same array is returned unchanged.
		return items;
	}

	@Override
	protected void processWindowEvent(WindowEvent e)
	{
		// Closing from the window frame goes straight to actionClose, with no confirmation and
		// without setting shouldCleanUpParentDialog, unlike the close button and F10.
		if (e.getID() == WindowEvent.WINDOW_CLOSING)
		{
			actionClose();
		}
		super.processWindowEvent(e);
	}

	public void showDialog(Frame f)
	{
		// The packed size is replaced by the screen size minus 100 pixels in each direction, and
		// modality is set before setVisible so that setVisible blocks.
		pack();
		this.setSize(
				(int) Toolkit.getDefaultToolkit().getScreenSize().getWidth() - 100,
				(int) Toolkit.getDefaultToolkit().getScreenSize().getHeight() - 100);
		this.setLocationRelativeTo(f);
		this.setModal(true);
		this.setVisible(true);
	}

	private class CloseAction extends AbstractAction
	{
		@Override
		public void actionPerformed(ActionEvent e)
		{
			closeActionPerformed();
		}
	}

	private void closeActionPerformed()
	{
		// Only a Yes answer closes; the flag is set so the caller knows to clean up the parent.
		if (JOptionPane
				.showConfirmDialog(this, res.getString("msgStillInProgress"),
						res.getString("titleQuestion"),
						JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
		{
			actionClose();
			shouldCleanUpParentDialog = true;
		}
	}

	public void actionClose()
	{
		// The panel is shut down before the dialog is hidden, and dispose repeats the shutdown.
		multiReadPanel.shutdown();
		setVisible(false);
	}

	@Override
	public void dispose()
	{
		multiReadPanel.shutdown();
		super.dispose();
	}

	protected boolean shouldEnablePrintButton()
	{
		// Returns false by default.
		return false;
	}

	protected void actionPrintProcess()
	{
		shouldCleanUpParentDialog = true;
	}

	public boolean shouldCleanUpParentDialog()
	{
		return shouldCleanUpParentDialog;
	}

	private class MultiReadDialogKeyListener extends KeyAdapter
	{
		@Override
		public void keyReleased(java.awt.event.KeyEvent ev)
		{
			// The cast through Object compiles whatever the declared panel type is, but F8 throws
			// ClassCastException unless the panel built for type 15 is an
			// AllowConfirmMultiReadShipmentMultiReadPanel.
			if (ev.getKeyCode() == KeyEvent.VK_F8)
			{
				((AllowConfirmMultiReadShipmentMultiReadPanel) (Object) multiReadPanel)
						.printProcessNoteAction();
			}
			if (ev.getKeyCode() == KeyEvent.VK_F10)
			{
				closeActionPerformed();
			}
		}
	}

	@Override
	public void generalPanelActionPerformed(GeneralMultiReadPanelActionEvent event)
	{
		// Operation 1 prints and operation 2 closes; any other value is ignored.
		if (event.getOperation() == 1)
		{
			actionPrintProcess();
		}
		if (event.getOperation() == 2)
		{
			actionClose();
		}
	}
}
