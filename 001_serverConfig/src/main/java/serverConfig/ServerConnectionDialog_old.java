/*
 * Shows a small modal SWT window with a logo, a support-request button, a close button and contact
 * labels, and runs its own event loop until the window is disposed. The request button creates a
 * ConnectionService and keeps it in connectionserver. After confirmation, the close button reports
 * that service's session as finished when one exists, then exits the JVM.
 */
package serverConfig;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.SWTResourceManager;

public class ServerConnectionDialog_old extends Dialog {

	
	protected Object result;
	protected Shell shlVelvoNorSistemas;
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());	
		
	/**
	 * Stays null until the request button has been pressed; the close button checks it before
	 * reporting.
	 */
	private ConnectionService connectionserver = null;
	
	public ServerConnectionDialog_old() {				
		super(new Shell(), 5);		
	}

	/**
	 * Uses the given parent and style; the no-argument constructor creates its own Shell as
	 * parent.
	 */
	public ServerConnectionDialog_old(Shell parent, int style) {
		super(parent, style);
		setText("SWT Dialog");
	}

	/**
	 * Blocks the caller. createContents must run before the shell opens, and the loop dispatches
	 * events, sleeping when none are pending, until the shell is disposed.
	 */
	public Object open() {
				
		createContents();
		
		shlVelvoNorSistemas.open();
		shlVelvoNorSistemas.layout();
				

		Display display = getParent().getDisplay();
		
		while (!shlVelvoNorSistemas.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();				
			}
		}
				
		return result;
	}

	private void createContents() {
		shlVelvoNorSistemas = new Shell(getParent(), SWT.MIN | SWT.SYSTEM_MODAL);
		shlVelvoNorSistemas.setImage(SWTResourceManager.getImage(ServerConnectionDialog_old.class, "/imagens/iconmain16.png"));
		shlVelvoNorSistemas.setSize(430, 315);
		shlVelvoNorSistemas.setText("Acme Software");
		shlVelvoNorSistemas.setLayout(new GridLayout(1, false));
		
		Composite composite = new Composite(shlVelvoNorSistemas, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		
		Label lblLogo = new Label(composite, SWT.NONE);
		lblLogo.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, true, true, 1, 1));
		lblLogo.setImage(SWTResourceManager.getImage(ServerConnectionDialog_old.class, "/imagens/logoGtech.png"));
		
		// The section takes the remaining vertical space, while the logo composite above takes
		// only its preferred height.
		Section section = formToolkit.createSection(shlVelvoNorSistemas, Section.TITLE_BAR);
		section.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(section);
				
		Composite compositeSection = new Composite(section, SWT.NONE);
		formToolkit.adapt(compositeSection);
		formToolkit.paintBordersFor(compositeSection);
		section.setClient(compositeSection);
		// Two columns: the buttons sit side by side and each label spans both columns.
		compositeSection.setLayout(new GridLayout(2, false));
		
		Button btnSolicitarsuporte = new Button(compositeSection, SWT.NONE);
		btnSolicitarsuporte.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1));
		btnSolicitarsuporte.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				// Queued with asyncExec, so it runs after this event returns. Once it runs, the
				// button is disabled and cannot be pressed again.
				Display.getDefault().asyncExec(new Runnable() {	
						@Override
						public void run() {
							btnSolicitarsuporte.setEnabled(false);
							
							connectionserver = new ConnectionService();
							
						}
				});				
			}
		});
		btnSolicitarsuporte.setFont(SWTResourceManager.getFont("Segoe UI", 13, SWT.NORMAL));
		btnSolicitarsuporte.setText("Solicitar Suporte");
		
		Button btnCancelarConexao = new Button(compositeSection, SWT.NONE);
		btnCancelarConexao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1));
		btnCancelarConexao.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				MessageBox dialog = new MessageBox(getParent().getShell(),  SWT.ICON_QUESTION | SWT.OK | SWT.CANCEL);
		        dialog.setText("O sistema necessita de sua confirmação");
		        dialog.setMessage("Deseja encerrar sua conexão?");
		        
		        int open = dialog.open();
		        
		        // Only OK proceeds; Cancel or closing the box leaves the window open.
		        if(open == SWT.OK)
		        {
		        	// The end of the session is reported only when a service and its job exist,
		        	// but the JVM exits with status 0 either way.
		        	if (connectionserver != null && connectionserver.getConnectionJob() != null) {
		        					        		
		        		connectionserver.enviarConexaoFinalizadaAPI(connectionserver.getConnectionJob());
		        		
		        	}
					
		        	Runtime.getRuntime().exit(0);
		        	
		        }		        
			}

		});
		btnCancelarConexao.setFont(SWTResourceManager.getFont("Segoe UI", 13, SWT.NORMAL));
		btnCancelarConexao.setText("Fechar Assistente");
		
		Label lblContato = new Label(compositeSection, SWT.NONE);
		lblContato.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true, 2, 1));
		lblContato.setFont(SWTResourceManager.getFont("Segoe UI", 13, SWT.BOLD));
		lblContato.setText("Fone: (000) 0000-0000");
		
		Label lblGerman = new Label(compositeSection, SWT.NONE);
		lblGerman.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, true, true, 2, 1));
		lblGerman.setText("© 2018 Acme Software. Todos os direitos reservados. ");

	}

}
