/*
 * Shows a read-only log text area in an Eclipse view with a toolbar action that clears it. On
 * first focus the view creates and starts a VisualizarLogService, handing it the text widget and
 * the path of ecf.log under the user's home folder; later focuses keep that service and do nothing
 * more.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.services.VisualizarLogService;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wb.swt.ResourceManager;

public class VisualizarLogView extends ViewPart {

	public static final String ID = "br.com.velvonor.ecf.telas.views.VisualizarLogView";
	
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Text txtLog;
	private VisualizarLogService service;
	private Action actionLimparLog;

	public void createPartControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new FillLayout(SWT.HORIZONTAL));
		
		Form frmLog = formToolkit.createForm(container);
		frmLog.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/log/log32.png"));
		formToolkit.paintBordersFor(frmLog);
		frmLog.setText("Log");
		frmLog.getBody().setLayout(new GridLayout(2, false));
		
		// Multi-line, scrollable area that fills both grid columns; heightHint 188 sets its
		// preferred height.
		txtLog = new Text(frmLog.getBody(), SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);
		txtLog.setEditable(false);
		GridData gd_txtLog = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		gd_txtLog.heightHint = 188;
		txtLog.setLayoutData(gd_txtLog);
		formToolkit.adapt(txtLog, true, true);
		// Built after txtLog exists and before the toolbar adds actionLimparLog.
		createActions();
		
		frmLog.getToolBarManager().add(actionLimparLog);
		frmLog.getToolBarManager().update(true);
	}

	private void createActions() {
		actionLimparLog = new Action("Limpar Log") {
			@Override
			public void run() {
				// Only empties the widget's text; nothing here touches the service or the log
				// file.
				txtLog.setText("");
			}
		};
		actionLimparLog.setImageDescriptor(ResourceManager.getPluginImageDescriptor("br.com.velvonor.ecf", "assets/funcoes/clear16.png"));
	}

	@Override
	public void setFocus() {
		atualizarLog();
	}
	
	public void atualizarLog() {
		// The null check starts the service only once per view, on the first focus after the
		// controls exist.
		if(service == null) {
			// The path joins user.home and the file name with a forward slash.
			service = new VisualizarLogService(txtLog, System.getProperty("user.home") + "/.velvonor/ecf.log");
			service.start();
		}
	}
}
