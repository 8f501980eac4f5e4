/*
 * Edits the database connection and a few runtime flags, reading and writing two property stores.
 * Host, port and database name live in BackupPropertiesHelper, while user, password, flags and the
 * JDBC URL live in PropertiesHelper. The dialog loads current values and rebuilds a read-only
 * PostgreSQL URL whenever one of the three connection fields loses focus. On OK it writes every
 * setting back, saves both stores and closes. Changing the API option requires passing a password
 * dialog first.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.BackupPropertiesHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PropertiesHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.telas.widgets.NumberTextField;

import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.ResourceManager;

public class TrocarBaseDadosDialog extends VelvonorDialog {

	private Logger log = Logger.getLogger(getClass());

	private Text txtUsuario, txtSenha;
	private Button btnDbOutput, btnGerarBkpAuto, btnHabilitarApiMode;
	private Label lblNome;
	private Text txtNomeBanco;
	private Label lblIp;
	private Text txtIpBanco;
	private Label lblPorta;
	private Text txtPortaBanco;
	private Label lblUrl;
	private Text txtUrl;
	private Button btnHabilitarModoDe;
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);

		Composite container = new Composite(area, SWT.NONE);
		container.setLayout(new GridLayout(2, false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		lblNome = new Label(container, SWT.NONE);
		lblNome.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNome.setText("Nome banco");

		txtNomeBanco = new Text(container, SWT.BORDER);
		// Each of the three connection fields refreshes the URL preview on focus loss, so the
		// preview follows edits once the user leaves a field.
		txtNomeBanco.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				atualizarURL();
			}
		});
		txtNomeBanco.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		lblIp = new Label(container, SWT.NONE);
		lblIp.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblIp.setText("IP");

		txtIpBanco = new Text(container, SWT.BORDER);
		txtIpBanco.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				atualizarURL();
			}
		});
		txtIpBanco.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		lblPorta = new Label(container, SWT.NONE);
		lblPorta.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblPorta.setText("Porta");

		txtPortaBanco = new NumberTextField(container, SWT.BORDER);
		// Accepts at most four characters, enough for a port such as 5432.
		txtPortaBanco.setTextLimit(4);
		txtPortaBanco.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				atualizarURL();
			}
		});
		txtPortaBanco.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Label lblUsurio = new Label(container, SWT.NONE);
		lblUsurio.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblUsurio.setText("Usuário");

		txtUsuario = new Text(container, SWT.BORDER);
		txtUsuario.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Label lblSenha = new Label(container, SWT.NONE);
		lblSenha.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblSenha.setText("Senha");

		txtSenha = new Text(container, SWT.BORDER | SWT.PASSWORD);
		txtSenha.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		lblUrl = new Label(container, SWT.NONE);
		lblUrl.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblUrl.setText("URL");

		txtUrl = new Text(container, SWT.BORDER);
		txtUrl.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// Blank labels fill the first column of the two-column grid so each checkbox lines up
		// under the input column.
		new Label(container, SWT.NONE);
		// Only a preview derived from host, port and name; okPressed rebuilds the URL from those
		// fields instead of reading this widget.
		txtUrl.setEnabled(false);

		btnDbOutput = new Button(container, SWT.CHECK);
		btnDbOutput.setText("DB Output");
		new Label(container, SWT.NONE);

		btnGerarBkpAuto = new Button(container, SWT.CHECK);
		btnGerarBkpAuto.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
			}
		});
		// Checked means backups are off: okPressed stores db.gerarbkp as "false" when checked, and
		// carregaDados checks the box when the stored value is "false".
		btnGerarBkpAuto.setText("Não realizar o backup");
		new Label(container, SWT.NONE);

		btnHabilitarApiMode = new Button(container, SWT.CHECK);
		btnHabilitarApiMode.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// SWT has already flipped the checkbox when this runs. If the password dialog is
				// not confirmed, the selection is flipped back, so the option changes only after a
				// confirmed prompt.
				SolicitacaoSenhaDialog	ssd = new SolicitacaoSenhaDialog(SolicitacaoSenhaDialog.TipoSolicitacao.GENERICO);
				if( ssd.open() != OK ) {
					btnHabilitarApiMode.setSelection(!btnHabilitarApiMode.getSelection());
				}
				
			}
		});
		btnHabilitarApiMode.setText("Não enviar dados para a API");
		// Setting the selection from code does not fire the selection listener, so loading the
		// stored value asks for no password.
		btnHabilitarApiMode.setSelection(PropertiesHelper.getApiModeSuporte());
		new Label(container, SWT.NONE);

		btnHabilitarModoDe = new Button(container, SWT.CHECK);
		btnHabilitarModoDe.setText("Habilitar modo de homologação");
		
		// Loading comes first so the URL preview is built from the loaded host, port and name.
		carregaDados();
		atualizarURL();

		return area;
	}

	@Override
	protected void okPressed() {

		final String txtUrl = 
			new StringBuilder()
				.append("jdbc:postgresql://")
				.append(txtIpBanco.getText())
				.append(":")
				.append(txtPortaBanco.getText())
				.append("/")
				.append(txtNomeBanco.getText())
				.toString();
		
		// Runs before any property is overwritten, so the logged old db.url is still the stored
		// one.
		log.info(String.format("Usuário [%s] está trocando da base [%s] para [%s].",
				UsuarioHelper.getUsuarioLogado().getUsuario(),
				PropertiesHelper.getProperty("db.url"),
				txtUrl));

		PropertiesHelper.setProperty("db.url", txtUrl);
		PropertiesHelper.setProperty("db.usuario", txtUsuario.getText());
		
		
		// Host, name and port go to the backup store, the same place carregaDados reads them from.
		BackupPropertiesHelper.setProperty("db.nome", txtNomeBanco.getText());
		BackupPropertiesHelper.setProperty("db.ip", txtIpBanco.getText());
		BackupPropertiesHelper.setProperty("db.porta", txtPortaBanco.getText());
		
		
		PropertiesHelper.setProperty("db.senha", txtSenha.getText());
		PropertiesHelper.setProperty("db.output", btnDbOutput.getSelection() ? "true" : "false");
		PropertiesHelper.setProperty("db.gerarbkp", btnGerarBkpAuto.getSelection() ? "false" : "true");
		// Stored as "SUPORTE" when checked and as an empty string otherwise.
		PropertiesHelper.setProperty("api.mode", btnHabilitarApiMode.getSelection() ? "SUPORTE" : "");
		PropertiesHelper.setProperty("db.gerarbkp", btnGerarBkpAuto.getSelection() ? "false" : "true");
		PropertiesHelper.setProperty("mode.homologacao", btnHabilitarModoDe.getSelection() ? "true" : "false");
		
		
		// When present, login.lembrar and login.usuario are set again to their current values
		// before saving.
		if (PropertiesHelper.getProperty("login.lembrar") != null) {
			PropertiesHelper.setProperty("login.lembrar", PropertiesHelper.getProperty("login.lembrar"));
		}

		if (PropertiesHelper.getProperty("login.usuario") != null) {
			PropertiesHelper.setProperty("login.usuario", PropertiesHelper.getProperty("login.usuario"));
		}

		// Both stores are saved before super.okPressed closes the dialog.
		PropertiesHelper.salvarProperties();
		BackupPropertiesHelper.salvarProperties();
		super.okPressed();
	}

	/**
	 * Connection fields are filled only when all three backup values exist; otherwise all three
	 * stay empty. Checkboxes are only ever turned on here, and the comparisons ignore case, so a
	 * stored "TRUE" also checks DB Output.
	 */
	private void carregaDados() {
		String usuario = PropertiesHelper.getProperty("db.usuario");
		String senha = PropertiesHelper.getProperty("db.senha");
		String gerar_tabelas = PropertiesHelper.getProperty("db.output");
		String gerar_bkp = PropertiesHelper.getProperty("db.gerarbkp");
		String db_nome = BackupPropertiesHelper.getProperty("db.nome");
		String db_ip = BackupPropertiesHelper.getProperty("db.ip");
		String db_porta = BackupPropertiesHelper.getProperty("db.porta");
		String mode_homologacao = PropertiesHelper.getProperty("mode.homologacao");

		if( db_nome != null && db_ip != null && db_porta != null ){
			txtPortaBanco.setText(db_porta);
			txtIpBanco.setText(db_ip);			
			txtNomeBanco.setText(db_nome);
		}
		
		txtUsuario.setText(usuario);
		txtSenha.setText(senha);
		if ("true".equalsIgnoreCase(gerar_tabelas)) {
			btnDbOutput.setSelection(true);
		}
		if ("false".equalsIgnoreCase(gerar_bkp)) {
			btnGerarBkpAuto.setSelection(true);
		}
		
		if("true".equalsIgnoreCase(mode_homologacao)) {
			btnHabilitarModoDe.setSelection(true);
		}
	}

	private void atualizarURL() {
		// Same format as okPressed uses, so the preview matches the URL that will be saved.
		txtUrl.setText("jdbc:postgresql://" + txtIpBanco.getText() + ":" + txtPortaBanco.getText() + "/" + txtNomeBanco.getText());
	}

	@Override
	protected Point getInitialSize() {
		return new Point(445, 437);
	}

	@Override
	public String getTitleDialog() {
		return "Trocar de base de dados";
	}

	@Override
	public String getMessageDialog() {
		return "Informe todos os dados para trocar de base de dados";
	}

	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage("database/database-refresh-32.png");
	}
}
