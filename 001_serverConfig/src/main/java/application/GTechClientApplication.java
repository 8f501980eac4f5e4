/*
 * Runs the remote-support window. main takes an optional user name and company document from the
 * first two arguments, builds the SWT display and window, opens it, and then asks
 * ConnectionService to generate the connection. Only after that call returns does it enter the
 * event loop. The loop lasts until the shell is disposed; once it ends, main asks the service to
 * close the connection. setDadosConexao may be called from another thread: it queues the label
 * update onto the display thread. All state lives in static fields set by main and createContents,
 * so calls before createContents do nothing.
 */
package application;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.SWTResourceManager;

import serverConfig.ConnectionService;

/**
 * Cliente de suporte remoto (GtechClient), iniciado pelo ECF com os argumentos "userName" "cnpj":
 * registra a conexão na API de suporte, abre a conexão VNC reversa e mostra os dados da conexão
 * até o assistente ser fechado.
 */
public class GTechClientApplication {

	/**
	 * Shared by main's event loop and by setDadosConexao, which queues its label update on this
	 * display.
	 */
	private static Display display;

	private static Shell shell;

	private static Label lblDadosConexao;

	private static ConnectionService connectionService;

	public static void main(String[] args) {
		// A missing argument becomes null and is passed to the service unchanged; extra arguments
		// are ignored.
		String userName = args.length > 0 ? args[0] : null;
		String cnpjEmpresa = args.length > 1 ? args[1] : null;

		display = new Display();
		connectionService = new ConnectionService();
		// Must run before shell.open, because createContents is what assigns shell and
		// lblDadosConexao.
		createContents();
		shell.open();

		// The window is already on screen, so the "Conectando ao suporte..." text shows while this
		// call runs. Window events are not dispatched until it returns and the loop below starts.
		connectionService.generateConnectionServerVCN(null, userName, cnpjEmpresa);

		// Disposing the shell ends this loop. That happens through the confirmed button or through
		// the title-bar close control (SWT.CLOSE), which disposes by default.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}

		// Fechar o assistente encerra a conexão: avisa a API, para o VNC e sai do programa.
		connectionService.encerrarConexao();
	}

	/**
	 * Mostra os dados da conexão atual na janela; chamado pelo job quando o id da conexão é
	 * conhecido.
	 */
	public static void setDadosConexao() {
		// Returns without queuing anything if called before createContents assigned the shell or
		// after the window was closed.
		if (shell == null || shell.isDisposed()) {
			return;
		}
		// SWT widgets may only be touched on the display thread, so the update is queued and the
		// caller does not wait for it.
		display.asyncExec(new Runnable() {
			@Override
			public void run() {
				// The user may close the window between queuing and running, which disposes the
				// label.
				if (!lblDadosConexao.isDisposed()) {
					lblDadosConexao.setText(connectionService.getDadosConexaoMaquina());
					// Lays out the parent again so the label is resized to fit the new, possibly
					// longer text.
					lblDadosConexao.getParent().layout();
				}
			}
		});
	}

	private static void createContents() {
		FormToolkit formToolkit = new FormToolkit(display);

		// No SWT.RESIZE style is given, so the window keeps the fixed 430 by 315 size set below.
		shell = new Shell(display, SWT.TITLE | SWT.MIN | SWT.CLOSE);
		shell.setImage(SWTResourceManager.getImage(GTechClientApplication.class, "/imagens/iconmain16.png"));
		shell.setSize(430, 315);
		shell.setText("Acme Software");
		shell.setLayout(new GridLayout(1, false));

		Label lblLogo = new Label(shell, SWT.NONE);
		lblLogo.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, true, false, 1, 1));
		lblLogo.setImage(SWTResourceManager.getImage(GTechClientApplication.class, "/imagens/logoGtech.png"));

		Section section = formToolkit.createSection(shell, Section.TITLE_BAR);
		section.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		section.setText("Suporte remoto");
		formToolkit.paintBordersFor(section);

		Composite compositeSection = new Composite(section, SWT.NONE);
		formToolkit.adapt(compositeSection);
		formToolkit.paintBordersFor(compositeSection);
		section.setClient(compositeSection);
		compositeSection.setLayout(new GridLayout(1, false));

		lblDadosConexao = new Label(compositeSection, SWT.NONE);
		lblDadosConexao.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true, 1, 1));
		lblDadosConexao.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.NORMAL));
		lblDadosConexao.setText("Conectando ao suporte...");

		Button btnFecharAssistente = new Button(compositeSection, SWT.NONE);
		btnFecharAssistente.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1));
		btnFecharAssistente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only OK disposes the shell; Cancel or closing the dialog leaves the connection
				// open.
				MessageBox dialog = new MessageBox(shell, SWT.ICON_QUESTION | SWT.OK | SWT.CANCEL);
				dialog.setText("O sistema necessita de sua confirmação");
				dialog.setMessage("Deseja encerrar sua conexão?");
				if (dialog.open() == SWT.OK) {
					// Disposing the shell ends the event loop in main, which then calls
					// encerrarConexao.
					shell.dispose();
				}
			}
		});
		btnFecharAssistente.setFont(SWTResourceManager.getFont("Segoe UI", 13, SWT.NORMAL));
		btnFecharAssistente.setText("Fechar Assistente");

		Label lblContato = new Label(compositeSection, SWT.NONE);
		lblContato.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true, 1, 1));
		lblContato.setFont(SWTResourceManager.getFont("Segoe UI", 13, SWT.BOLD));
		lblContato.setText("Fone: (000) 0000-0000");

		Label lblDireitos = new Label(compositeSection, SWT.NONE);
		lblDireitos.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, true, true, 1, 1));
		lblDireitos.setText("© 2018 Acme Software. Todos os direitos reservados. ");
	}
}
