/*
 * Lets the user edit backup parameters across two tabs: one for the database and its PostgreSQL
 * connection, and one for fiscal document backups with a list of recipient e-mails. init stores
 * the incoming parameter object in the view model. addComponents then builds both tabs, fills the
 * database fields from that object and from properties files, and binds the remaining widgets to
 * the object's properties. On save, salvarRegistro first compares the hour fields with the stored
 * values to decide whether a restart is needed. It then writes the database fields to the backup
 * properties file and asks the view model to persist the object.
 */
package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.backup.DiretorioPostgres;
import br.com.velvonor.ecf.aplicacao.helpers.BackupPropertiesHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PropertiesHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.ParametroBackupViewModel;
import br.com.velvonor.ecf.dominio.modelo.preferencia.EmailsBackup;
import br.com.velvonor.ecf.telas.dialogs.EmailsBackupDialog;
import br.com.velvonor.ecf.telas.editors.editorsInput.ParametroBackupEditorInput;
import br.com.velvonor.ecf.telas.widgets.NumberTextField;
import br.com.velvonor.ecf.telas.widgets.formatter.VelvonorFormattedDateText;

import com.ibm.icu.text.SimpleDateFormat;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Classe responsável pela interação do usuário com os parâmetros de backup. 
 */
public class ParametroBackupEditor extends VelvonorEditor {
	public static final String ID = "br.com.velvonor.ecf.telas.editors.ParametroBackupEditor";
	/**
	 * Toolkit tied to the default display when the editor is constructed; every widget is adapted
	 * through it so borders and colours match the form style.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * Replaced by a new context each time initDataBinding runs; it holds every widget-to-model
	 * binding for the current parameter object.
	 */
	protected DataBindingContext bindingContext;
	/**
	 * Created in the constructor so it exists before init calls setParametroBackup; every read and
	 * write of the parameters in this editor goes through its getParametroBackup().
	 */
	private ParametroBackupViewModel viewModel;
	/**
	 * Recomputed by verificarReiniciarSistema at the start of each save and read later in the same
	 * salvarRegistro call, so no value survives from one save to the next.
	 */
	private boolean reiniciarSistema = false;
	private Button btnBackupAutomaticoDocumentosFiscais;
	private Button btnEnviarBackupEmailContador;
	private Button btnBackupAntesAtualizar;
	private Button btnBackupApenasXMLDocumentosFiscais;
	private Button btnEnviarNotasCompra;
	private Button btnEncaminharXMLCompleto;
	private Button btnGuardarBackupBancoFtp;
	private Button btnBackupSairSistema;
	private Button btnBackupBancoNuvem;
	private Button btnLimitarTamanhoDiretorio;
	private Button btnTamanhoMegabytes;
	private Button btnTamanhoGigabytes;
	private Button btnLimitarQtdeTotalArquivos;
	private TableViewer tvEmailsBackup;
	private Text txtLocalBanco;
	private Text txtPortaBanco;
	private Text txtUsuarioBanco;
	private Text txtNomeBanco;
	private Text txtSenhaBanco;
	private Text txtDiretorioBackupSaida;
	private Spinner spinnerQuantidadeTotalArquivos;
	private Spinner spinnerTamanhoMaximoDiretorio;
	private Text txtHoraGerarBackupBanco;
	private Text txtHoraGerarBackupDocumentosFiscais;
	private Text txtEmailContabilidade;
	
	/**
	 * The view model must exist here because init, which runs before the widgets are built, stores
	 * the editor input's parameter object in it.
	 */
	public ParametroBackupEditor() {
		viewModel = new ParametroBackupViewModel();
	}

	/**
	 * Runs in a fixed order: detect hour changes, write the properties file, persist the model,
	 * notify, offer a restart if needed, then close.
	 */
	@Override
	protected void salvarRegistro() {
		// Must run before anything is saved, because it compares the field text against the values
		// still held by the model and returned by find().
		verificarReiniciarSistema();
		// The database connection fields and the database backup hour live in the backup
		// properties file, not in the bound model. They are written here before the model save, so
		// an early return below leaves the file already updated.
		setarDadosBackup();
		
		// A status that is not OK stops here, with no success message, no restart prompt and the
		// editor still open.
		if (!viewModel.salvarRegistro().isOK())
		    return;
		
		NotifierHelper.notifySuccess("Salvo com sucesso", "Os parâmetros de backup foram salvo com sucesso!");
		
		// Verifica se deve reiniciar o sistema (horário do backup alterou)
        if (reiniciarSistema) {
            // The value YES_ID is what this helper returns for the "yes" answer; any other answer
            // leaves the restart for later.
            if (MessageHelper.openQuestionYesNo("As alterações no horário do backup serão aplicadas somente após "
                    + "a reinicialização do sistema.\nDeseja reiniciar agora?") == IDialogConstants.YES_ID) {
                PlatformUI.getWorkbench().restart();
            }
        }

        // Reached whether the user accepted or declined the restart prompt, and also when no
        // restart was needed.
        closeThisEditor();
	}

	/**
	 * Left empty; init calls setShowExcluir(false), so no delete action is offered for this
	 * record.
	 */
	@Override
	protected void excluirDesativarRegistro() { /* Não usado */	}
	
	/**
	 * Sets reiniciarSistema when either backup hour typed by the user differs from the stored one.
	 * Example: stored database hour "22:00" and field "23:00" returns true at once, without
	 * checking the fiscal documents hour. When the field is "  :  " and the stored hour is empty
	 * or null, the database check passes and the fiscal documents hour is compared next.
	 */
	private void verificarReiniciarSistema() {
		// Reset first so a restart flag from an earlier save in the same editor cannot leak into
		// this one.
		reiniciarSistema = false;
		
		// A record without an id has never been persisted, so no scheduled backup is running yet
		// and no restart is requested.
		if (viewModel.getParametroBackup().getId() == null)
			return; // Não foi salvo. Não precisa recarregar.
		
		// Banco de dados
		if (txtHoraGerarBackupBanco.getText().equals("  :  ")) {
			if (StringUtils.isNotEmpty(viewModel.getParametroBackup().getHoraGerarBackup())) {
				reiniciarSistema = true;
				return;
			}
		} else {
			// Any other text is compared literally with the stored string; for example "08:00"
			// against "8:00" counts as a change.
			if (!txtHoraGerarBackupBanco.getText().equals(viewModel.getParametroBackup().getHoraGerarBackup())) {
				reiniciarSistema = true;
				return;
			}
		}
		
		// Documentos fiscais
		if (txtHoraGerarBackupDocumentosFiscais.getText().equals("  :  ")) {
			// An empty field only triggers a restart when the record from find() exists and still
			// has a fiscal documents hour.
			if ((viewModel.find() != null) && (viewModel.find().getHoraBackupDocumentosFiscais() != null)) {
				reiniciarSistema = true;
			}
		} else {
			// With text in the field, a restart is needed when there is no stored record or hour,
			// or when the stored Date formatted as "HH:mm" differs. Example: stored 08:30 formats
			// to "08:30", so field "08:30" leaves the flag false and field "09:00" sets it.
			if ((viewModel.find() == null) || (viewModel.find().getHoraBackupDocumentosFiscais() == null) || !txtHoraGerarBackupDocumentosFiscais.getText().
					equals(new SimpleDateFormat("HH:mm").format(viewModel.find().getHoraBackupDocumentosFiscais()))) {
				reiniciarSistema = true;
			}
		}
	}
	
	@Override
	protected void addComponents(Composite compositeTop) {
		// A single column, so the tab folder below fills the whole editor area.
		compositeTop.setLayout(new GridLayout(1, false));
		
		setTitulo("Parâmetros de backup");
		setImagem(ResourceManager.getPluginImage("backup/paramBkp32.png"));
		
		TabFolder tabFolder = new TabFolder(compositeTop, SWT.NONE);
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		// Both tabs must be built before the two calls below, which read and bind widget fields
		// created by these methods.
		criarTabItemBancoDados(tabFolder);
		criarTabItemDocumetosFiscais(tabFolder);
		
		// Fills the database tab widgets from the model and the properties files. The data binding
		// created next then pushes the model's values into the widgets it binds, overwriting any
		// default selections set during construction.
		carregarDadosBackUp();
		initDataBinding();
	}
	
	/**
	 * Método responsável por construir a tab 'Banco de dados'.
	 * @param tabFolder
	 */
	private void criarTabItemBancoDados(TabFolder tabFolder) {
		// Tab:  Banco de dados
		TabItem tabItemBancoDeDados = new TabItem(tabFolder, SWT.NONE);
		tabItemBancoDeDados.setText("Banco de dados");
		tabItemBancoDeDados.setImage(ResourceManager.getPluginImage("backup/backupNf16.png"));
		
		Composite compositeBancoDados = new Composite(tabFolder, SWT.NONE);
		tabItemBancoDeDados.setControl(compositeBancoDados);
		formToolkit.paintBordersFor(compositeBancoDados);
		// Three columns. Each checkbox spans all three, and the PostgreSQL section and the cloud
		// sync section share the width below them.
		compositeBancoDados.setLayout(new GridLayout(3, false));
		
		btnBackupAntesAtualizar = new Button(compositeBancoDados, SWT.CHECK);
		btnBackupAntesAtualizar.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		formToolkit.adapt(btnBackupAntesAtualizar, true, true);
		btnBackupAntesAtualizar.setText("Realizar backup do banco de dados, automaticamente, antes de atualizar o sistema");
		
		btnGuardarBackupBancoFtp = new Button(compositeBancoDados, SWT.CHECK);
		btnGuardarBackupBancoFtp.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		formToolkit.adapt(btnGuardarBackupBancoFtp, true, true);
		btnGuardarBackupBancoFtp.setText("Guardar um backup do banco de dados no FTP da Acmesoft");
		
		btnBackupSairSistema = new Button(compositeBancoDados, SWT.CHECK);
		btnBackupSairSistema.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		formToolkit.adapt(btnBackupSairSistema, true, true);
		btnBackupSairSistema.setText("Realizar backup do banco de dados ao sair do sistema");
		
		btnBackupBancoNuvem = new Button(compositeBancoDados, SWT.CHECK);
		btnBackupBancoNuvem.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		formToolkit.adapt(btnBackupBancoNuvem, true, true);
		btnBackupBancoNuvem.setText("Realizar backup banco de dados em nuvem");
		
		Label lblDefinirHoraGerarBkp = new Label(compositeBancoDados, SWT.NONE);
		lblDefinirHoraGerarBkp.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDefinirHoraGerarBkp, true, true);
		lblDefinirHoraGerarBkp.setText("Definir hora para gerar o backup");
		// The label and the hour field below are hidden, but the field is still loaded, written to
		// "db.horabkp" on save and checked by verificarReiniciarSistema.
		lblDefinirHoraGerarBkp.setVisible(false);

		// Only the Text control returned by getControl() is kept; the hour formatting comes from
		// the HOUR_FORMAT type of the wrapper.
		this.txtHoraGerarBackupBanco = new VelvonorFormattedDateText(compositeBancoDados, SWT.BORDER, VelvonorFormattedDateText.TipoDateFormatterEnum.HOUR_FORMAT).getControl();
		GridData gdtxtHora = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdtxtHora.widthHint = 50;
		txtHoraGerarBackupBanco.setLayoutData(gdtxtHora);
		txtHoraGerarBackupBanco.setVisible(false);
		
		// Empty label that fills the third cell of the hour row, so the next section starts on a
		// new row.
		new Label(compositeBancoDados, SWT.NONE);
		
		Section sctnConfiguracaoPostgresql = formToolkit.createSection(compositeBancoDados, Section.TITLE_BAR);
		// Spans two of the three columns; the third column is taken by the cloud sync section,
		// which spans nine rows.
		sctnConfiguracaoPostgresql.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		formToolkit.paintBordersFor(sctnConfiguracaoPostgresql);
		sctnConfiguracaoPostgresql.setText("Configurações do PotgreSQL");
		sctnConfiguracaoPostgresql.setExpanded(true);
		
		Composite compositeConfigBackup = formToolkit.createComposite(sctnConfiguracaoPostgresql, SWT.NONE);
		formToolkit.paintBordersFor(compositeConfigBackup);
		sctnConfiguracaoPostgresql.setClient(compositeConfigBackup);
		// Four columns: each label takes one cell and its text field spans the remaining three.
		compositeConfigBackup.setLayout(new GridLayout(4, false));
		
		Label lblDestinoBancoDe = new Label(compositeConfigBackup, SWT.NONE);
		lblDestinoBancoDe.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDestinoBancoDe, true, true);
		lblDestinoBancoDe.setText("Local banco de dados (IP)"); 
		
		txtLocalBanco = new Text(compositeConfigBackup, SWT.BORDER);
		txtLocalBanco.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));
		formToolkit.adapt(txtLocalBanco, true, true);
		
		Label lblPortaBanco = new Label(compositeConfigBackup, SWT.NONE);
		lblPortaBanco.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblPortaBanco, true, true);
		lblPortaBanco.setText("Porta do banco de dados"); 
		
		txtPortaBanco = new NumberTextField(compositeConfigBackup, SWT.BORDER);
		txtPortaBanco.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));
		// Five characters fit any TCP port number, up to 65535.
		txtPortaBanco.setTextLimit(5);
		formToolkit.adapt(txtPortaBanco, true, true);
		
		Label lblUsuarioDoBanco = new Label(compositeConfigBackup, SWT.NONE);
		lblUsuarioDoBanco.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblUsuarioDoBanco, true, true);
		lblUsuarioDoBanco.setText("Usuário do banco de dados");
		
		txtUsuarioBanco = new Text(compositeConfigBackup, SWT.BORDER);
		txtUsuarioBanco.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));
		formToolkit.adapt(txtUsuarioBanco, true, true);
	
		Label lblNomeDoBando = new Label(compositeConfigBackup, SWT.NONE);
		lblNomeDoBando.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblNomeDoBando, true, true);
		lblNomeDoBando.setText("Nome do banco de dados");
		
		txtNomeBanco = new Text(compositeConfigBackup, SWT.BORDER);
		txtNomeBanco.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));
		formToolkit.adapt(txtNomeBanco, true, true);
		
		Label lblSenhaDoBanco = new Label(compositeConfigBackup, SWT.NONE);
		lblSenhaDoBanco.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
		formToolkit.adapt(lblSenhaDoBanco, true, true);
		lblSenhaDoBanco.setText("Senha do banco de dados");
		
		// SWT.PASSWORD masks the characters; getText() still returns the plain password.
		txtSenhaBanco = new Text(compositeConfigBackup, SWT.BORDER | SWT.PASSWORD);
		txtSenhaBanco.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));
		formToolkit.adapt(txtSenhaBanco, true, true);
		
		Section sctnSincronizacaoNuvem = formToolkit.createSection(compositeBancoDados, Section.TITLE_BAR);
		// One column wide and nine rows tall, to the right of the PostgreSQL section. Although the
		// section is hidden below, its widgets are still created, loaded and saved.
		sctnSincronizacaoNuvem.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 9));
		formToolkit.paintBordersFor(sctnSincronizacaoNuvem);
		sctnSincronizacaoNuvem.setText("Sincronização com a nuvem");
		sctnSincronizacaoNuvem.setExpanded(true);
		sctnSincronizacaoNuvem.setVisible(false);
		
		Composite compositeSincronizacaoNuvem = formToolkit.createComposite(sctnSincronizacaoNuvem, SWT.NONE);
		compositeSincronizacaoNuvem.setTouchEnabled(true);
		formToolkit.paintBordersFor(compositeSincronizacaoNuvem);
		sctnSincronizacaoNuvem.setClient(compositeSincronizacaoNuvem);
		compositeSincronizacaoNuvem.setLayout(new GridLayout(4, false));
		
		Label lblDescricaoNuvem = new Label(compositeSincronizacaoNuvem, SWT.WRAP);
		lblDescricaoNuvem.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.ITALIC));
		final GridData gdlblDescricaoNuvem = new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 2);
		gdlblDescricaoNuvem.widthHint = 398;
		lblDescricaoNuvem.setLayoutData(gdlblDescricaoNuvem);
		formToolkit.adapt(lblDescricaoNuvem, true, true);
		lblDescricaoNuvem.setText("Selecione os diretórios onde serão salvos os backups que serão sincronizados com a nuvem");
		
		Label lblDiretorioBackupSaida = new Label(compositeSincronizacaoNuvem, SWT.NONE);
		lblDiretorioBackupSaida.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDiretorioBackupSaida, true, true);
		lblDiretorioBackupSaida.setText("Diretório");
		
		txtDiretorioBackupSaida = new Text(compositeSincronizacaoNuvem, SWT.BORDER);
		txtDiretorioBackupSaida.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(txtDiretorioBackupSaida, true, true);
		
		Button btnSelecionarDiretorioBackupSaida = new Button(compositeSincronizacaoNuvem, SWT.NONE);
		btnSelecionarDiretorioBackupSaida.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnSelecionarDiretorioBackupSaida.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// DirectoryDialog.open() returns null when the user cancels, which isNotEmpty
				// rejects, so the text field is then left unchanged.
				DirectoryDialog dd = new DirectoryDialog(ShellHelper.getModalShell(), SWT.SAVE);
				dd.setText("Seleciona um diretório");
				dd.setMessage("Selecione o diretório padrão para salvar os arquivos de backup.");
				String caminho = dd.open();
				if (StringUtils.isNotEmpty(caminho)) {
					// A trailing separator is appended, so for example "C:\backup" on Windows
					// becomes "C:\backup\", and "/home/bkp" elsewhere becomes "/home/bkp/".
					caminho += getSeparatorPath();
					txtDiretorioBackupSaida.setText(caminho);
				}
			}
		});
		
		btnSelecionarDiretorioBackupSaida.setText("Destino");
		formToolkit.adapt(btnSelecionarDiretorioBackupSaida, true, true);
		
		btnLimitarQtdeTotalArquivos = new Button(compositeSincronizacaoNuvem, SWT.CHECK);
		btnLimitarQtdeTotalArquivos.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));
		btnLimitarQtdeTotalArquivos.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) { 
				// Runs only on user clicks, so the spinner's state at startup comes from the model
				// value set further down.
				spinnerQuantidadeTotalArquivos.setEnabled(btnLimitarQtdeTotalArquivos.getSelection());
			}
		});
		formToolkit.adapt(btnLimitarQtdeTotalArquivos, true, true);
		btnLimitarQtdeTotalArquivos.setText("Limitar a quantidade total de arquivos no diretório");
		
		spinnerQuantidadeTotalArquivos = new Spinner(compositeSincronizacaoNuvem, SWT.BORDER);
		spinnerQuantidadeTotalArquivos.setToolTipText("Intervalo permitido: 1 a 1000");
		// Allowed range is 1 to 1000.
		spinnerQuantidadeTotalArquivos.setMaximum(1000);
		spinnerQuantidadeTotalArquivos.setMinimum(1);
		// Starting enabled state is taken from the model, because the binding only syncs the
		// spinner value, not whether it is enabled.
		spinnerQuantidadeTotalArquivos.setEnabled(viewModel.getParametroBackup().isLimitarQuantidadeTotalDiretorio());
		formToolkit.adapt(spinnerQuantidadeTotalArquivos);
		formToolkit.paintBordersFor(spinnerQuantidadeTotalArquivos);
		
		Label lblQuantidadeMaximaArquivos = new Label(compositeSincronizacaoNuvem, SWT.NONE);
		lblQuantidadeMaximaArquivos.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(lblQuantidadeMaximaArquivos, true, true);
		lblQuantidadeMaximaArquivos.setText("Quantidade máxima de arquivos");
		
		new Label(compositeSincronizacaoNuvem, SWT.NONE);
		
		btnLimitarTamanhoDiretorio = new Button(compositeSincronizacaoNuvem, SWT.CHECK);
		btnLimitarTamanhoDiretorio.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));
		btnLimitarTamanhoDiretorio.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) { 
				// Checking the box enables the spinner and both unit radios and selects Mb;
				// unchecking disables them and moves the selection to Gb. Both radios are bound to
				// separate model flags in initDataBinding.
				spinnerTamanhoMaximoDiretorio.setEnabled(btnLimitarTamanhoDiretorio.getSelection());
				btnTamanhoMegabytes.setEnabled(btnLimitarTamanhoDiretorio.getSelection());
				btnTamanhoMegabytes.setSelection(btnLimitarTamanhoDiretorio.getSelection());

				btnTamanhoGigabytes.setEnabled(btnLimitarTamanhoDiretorio.getSelection());
				btnTamanhoGigabytes.setSelection(!btnLimitarTamanhoDiretorio.getSelection());
			}
		});
		formToolkit.adapt(btnLimitarTamanhoDiretorio, true, true);
		btnLimitarTamanhoDiretorio.setText("Limitar o tamanho total do diretório");
		
		spinnerTamanhoMaximoDiretorio = new Spinner(compositeSincronizacaoNuvem, SWT.BORDER);
		spinnerTamanhoMaximoDiretorio.setToolTipText("Intervalo permitido: 1 à 999");
		// Allowed range is 1 to 999, with the unit chosen by the Mb and Gb radios that follow.
		spinnerTamanhoMaximoDiretorio.setMaximum(999);
		spinnerTamanhoMaximoDiretorio.setMinimum(1);
		spinnerTamanhoMaximoDiretorio.setEnabled(viewModel.getParametroBackup().isLimitarTamanhoDiretorio());
		formToolkit.adapt(spinnerTamanhoMaximoDiretorio);
		formToolkit.paintBordersFor(spinnerTamanhoMaximoDiretorio);
		
		btnTamanhoMegabytes = new Button(compositeSincronizacaoNuvem, SWT.RADIO);
		formToolkit.adapt(btnTamanhoMegabytes, true, true);
		// Like the spinner, the radios start enabled only when the stored parameters already limit
		// the directory size.
		btnTamanhoMegabytes.setEnabled(viewModel.getParametroBackup().isLimitarTamanhoDiretorio());
		btnTamanhoMegabytes.setText("Mb");
		btnTamanhoMegabytes.setToolTipText("Limite de tamanho em Megabytes");
		
		btnTamanhoGigabytes = new Button(compositeSincronizacaoNuvem, SWT.RADIO);
		// Gb starts selected. The limiteEmGiga binding created in initDataBinding then replaces
		// this with the model's value.
		btnTamanhoGigabytes.setSelection(true);
		formToolkit.adapt(btnTamanhoGigabytes, true, true);
		btnTamanhoGigabytes.setText("Gb");
		btnTamanhoGigabytes.setToolTipText("Limite de tamanho em Gigabytes");
		btnTamanhoGigabytes.setEnabled(viewModel.getParametroBackup().isLimitarTamanhoDiretorio());
		
		new Label(compositeSincronizacaoNuvem, SWT.NONE);
		// These empty labels fill leftover cells of the three-column grid next to the tall cloud
		// sync section, so the rows above keep their positions.
		new Label(compositeBancoDados, SWT.NONE);
		new Label(compositeBancoDados, SWT.NONE);
		new Label(compositeBancoDados, SWT.NONE);
		new Label(compositeBancoDados, SWT.NONE);
		new Label(compositeBancoDados, SWT.NONE);
		new Label(compositeBancoDados, SWT.NONE);
		new Label(compositeBancoDados, SWT.NONE);
		new Label(compositeBancoDados, SWT.NONE);
		new Label(compositeBancoDados, SWT.NONE);
		new Label(compositeBancoDados, SWT.NONE);
		new Label(compositeBancoDados, SWT.NONE);
		new Label(compositeBancoDados, SWT.NONE);
		new Label(compositeBancoDados, SWT.NONE);
		new Label(compositeBancoDados, SWT.NONE);
		new Label(compositeBancoDados, SWT.NONE);
		
		// Only touches widgets built in this method, so it can run before the fiscal documents tab
		// exists; addComponents calls it again after both tabs are built.
		carregarDadosBackUp();
	}
	
	/**
	 * Método responsável por construir a tab 'Documentos fiscais'.
	 * @param tabFolder
	 */
	private void criarTabItemDocumetosFiscais(TabFolder tabFolder) {
		// Tab:  Documentos Fiscais
		TabItem tabItemDocumentosFiscais = new TabItem(tabFolder, SWT.NONE);
		tabItemDocumentosFiscais.setText("Documentos fiscais");
		tabItemDocumentosFiscais.setImage(ResourceManager.getPluginImage("backup/backup16.png"));
		
		Composite compositeDocumentosFiscais = new Composite(tabFolder, SWT.NONE);
		tabItemDocumentosFiscais.setControl(compositeDocumentosFiscais);
		formToolkit.paintBordersFor(compositeDocumentosFiscais);
		// Two columns; full-width rows span both, and the hour row puts its label and field side
		// by side.
		compositeDocumentosFiscais.setLayout(new GridLayout(2, false));
		
		Label lblAvisoBackupDocFiscais = new Label(compositeDocumentosFiscais, SWT.NONE);
		lblAvisoBackupDocFiscais.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		lblAvisoBackupDocFiscais.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.ITALIC));
		formToolkit.adapt(lblAvisoBackupDocFiscais, true, true);
		lblAvisoBackupDocFiscais.setText("Configurações relativas ao backup dos documentos fiscais. Os documentos fiscais "
				+ "compreendem as notas fiscais eletrônicas, notas fiscais de consumidor eletrônicas e conhecimento de transporte eletrônico.");
		
		// Two empty labels make a blank row between the notice and the checkboxes.
		new Label(compositeDocumentosFiscais, SWT.NONE);
		new Label(compositeDocumentosFiscais, SWT.NONE);
		
		// Notas fiscais
		btnBackupAutomaticoDocumentosFiscais = new Button(compositeDocumentosFiscais, SWT.CHECK);
		btnBackupAutomaticoDocumentosFiscais.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		btnBackupAutomaticoDocumentosFiscais.setText("Realizar backup dos documentos fiscais automaticamente");
		btnBackupAutomaticoDocumentosFiscais.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Runs only on user clicks; the field's starting state comes from the model value
				// read a few lines below.
				txtHoraGerarBackupDocumentosFiscais.setEnabled(btnBackupAutomaticoDocumentosFiscais.getSelection());
			}
		});
		formToolkit.adapt(btnBackupAutomaticoDocumentosFiscais, true, true);

		Label lblDefinirHoraGerarBkpDocFiscal = new Label(compositeDocumentosFiscais, SWT.NONE);
		lblDefinirHoraGerarBkpDocFiscal.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDefinirHoraGerarBkpDocFiscal, true, true);
		lblDefinirHoraGerarBkpDocFiscal.setText("Definir hora para gerar o backup");

		this.txtHoraGerarBackupDocumentosFiscais = new VelvonorFormattedDateText(compositeDocumentosFiscais, SWT.BORDER, VelvonorFormattedDateText.TipoDateFormatterEnum.HOUR_FORMAT).getControl();
		GridData gdtxtHoraBkpDoc = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdtxtHoraBkpDoc.widthHint = 50;
		txtHoraGerarBackupDocumentosFiscais.setLayoutData(gdtxtHoraBkpDoc);
		// Uses documentosFiscaisAutomaticoMes, the same property the automatic backup checkbox is
		// bound to, so the field starts enabled exactly when the box will show as checked.
		txtHoraGerarBackupDocumentosFiscais.setEnabled(viewModel.getParametroBackup().isDocumentosFiscaisAutomaticoMes());
		
		btnEnviarBackupEmailContador = new Button(compositeDocumentosFiscais, SWT.CHECK);
		btnEnviarBackupEmailContador.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(btnEnviarBackupEmailContador, true, true);
		btnEnviarBackupEmailContador.setText("Enviar backup dos documentos fiscais, automaticamente, para o escritório contábil");
		
		btnBackupApenasXMLDocumentosFiscais = new Button(compositeDocumentosFiscais, SWT.CHECK);
		btnBackupApenasXMLDocumentosFiscais.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(btnBackupApenasXMLDocumentosFiscais, true, true);
		btnBackupApenasXMLDocumentosFiscais.setText("Gerar somente os arquivos XML dos documentos fiscais");
		
		btnEnviarNotasCompra = new Button(compositeDocumentosFiscais, SWT.CHECK);
		btnEnviarNotasCompra.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(btnEnviarNotasCompra, true, true);
		btnEnviarNotasCompra.setText("Enviar notas de compra, quando importadas (Download do XML)");
		
		btnEncaminharXMLCompleto = new Button(compositeDocumentosFiscais, SWT.CHECK);
		btnEncaminharXMLCompleto.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(btnEncaminharXMLCompleto, true, true);
		btnEncaminharXMLCompleto.setText("Encaminhar XML completo");
		
		Section sctnEmailsBackup = formToolkit.createSection(compositeDocumentosFiscais, Section.TITLE_BAR);
		GridData gdsctnEmailsBackup = new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1);
		// Keeps room for the e-mail table even when the tab has little space.
		gdsctnEmailsBackup.minimumHeight = 165;
		sctnEmailsBackup.setLayoutData(gdsctnEmailsBackup);
		formToolkit.paintBordersFor(sctnEmailsBackup);
		sctnEmailsBackup.setText("Lista de e-mails para envio de backup de documentos fiscais");
		sctnEmailsBackup.setExpanded(true);
		
		Composite compositeListaEmails = new Composite(sctnEmailsBackup, SWT.NONE);
		formToolkit.adapt(compositeListaEmails);
		formToolkit.paintBordersFor(compositeListaEmails);
		sctnEmailsBackup.setClient(compositeListaEmails);
		// Two columns: the contact e-mail label and text, then the buttons in the left column
		// beside the table, which spans five rows on the right.
		compositeListaEmails.setLayout(new GridLayout(2, false));
		
		Label lblEmailContabilidade = new Label(compositeListaEmails, SWT.RIGHT);
		GridData gdlblEmailContabilidade= new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		gdlblEmailContabilidade.widthHint = 38;
		lblEmailContabilidade.setLayoutData(gdlblEmailContabilidade);
		formToolkit.adapt(lblEmailContabilidade, true, true);
		lblEmailContabilidade.setText("E-mail contador");
		
		txtEmailContabilidade = new Text(compositeListaEmails, SWT.BORDER);
		GridData gdtxtEmailContabilidade= new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdtxtEmailContabilidade.widthHint = 222;
		txtEmailContabilidade.setLayoutData(gdtxtEmailContabilidade);
		formToolkit.adapt(txtEmailContabilidade, true, true);
		
		Button btnAdicionar = new Button(compositeListaEmails, SWT.NONE);
		btnAdicionar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) { 
				// The dialog supplies a new EmailsBackup; nothing is added when it is closed with
				// anything other than OK.
				EmailsBackupDialog add = new EmailsBackupDialog();
				
				if (add.open() == Window.OK) {
					EmailsBackup email = add.getEmail();
					// Links the e-mail back to its parameter object before it joins the list, so
					// it is stored with that object.
					email.setParametroBackup(viewModel.getParametroBackup());
					viewModel.getParametroBackup().getListaEmailsBackup().add(email);
					// The list is the table's own input, so refresh() is enough to show the new
					// row.
					tvEmailsBackup.refresh();
				}
			}
		});
		btnAdicionar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(btnAdicionar, true, true);
		btnAdicionar.setText("Adicionar");
		btnAdicionar.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
		
		tvEmailsBackup = new TableViewer(compositeListaEmails, SWT.BORDER | SWT.FULL_SELECTION);
		// ArrayContentProvider shows each element of the list as one row.
		tvEmailsBackup.setContentProvider(ArrayContentProvider.getInstance());
		// The viewer shows the model's list itself, so Add and Remove edit that list directly and
		// then refresh the table.
		tvEmailsBackup.setInput(viewModel.getParametroBackup().getListaEmailsBackup());
		Table tbEmailsBackup = tvEmailsBackup.getTable();
		tbEmailsBackup.setLinesVisible(true);
		tbEmailsBackup.setHeaderVisible(true);
		tbEmailsBackup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 5));
		formToolkit.paintBordersFor(tbEmailsBackup);
		
		TableViewerColumn tvcNome = new TableViewerColumn(tvEmailsBackup, SWT.NONE);
		tvcNome.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				EmailsBackup eb = (EmailsBackup)element;
				return eb.getNome();
			}
		});
		TableColumn tblclmnNome = tvcNome.getColumn();
		tblclmnNome.setWidth(258);
		tblclmnNome.setText("Nome");
		
		TableViewerColumn tvcEmail = new TableViewerColumn(tvEmailsBackup, SWT.NONE);
		tvcEmail.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				EmailsBackup eb = (EmailsBackup)element;
				return eb.getEmail();
			}
		});
		TableColumn tblclmnEmail = tvcEmail.getColumn();
		tblclmnEmail.setWidth(384);
		tblclmnEmail.setText("E-mail");
		
		TableViewerColumn tvcTelefone = new TableViewerColumn(tvEmailsBackup, SWT.NONE);
		tvcTelefone.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				EmailsBackup eb = (EmailsBackup)element;
				// A null phone shows an empty cell instead of reaching the formatter.
				if (eb.getTelefone() != null)
					return FormatterHelper.formatarTelefone(eb.getTelefone());
				else
					return "";
			}
		});
		TableColumn tblclmnTelefone = tvcTelefone.getColumn();
		tblclmnTelefone.setWidth(309);
		tblclmnTelefone.setText("Telefone");
		
		Button btnRemover = new Button(compositeListaEmails, SWT.NONE);
		btnRemover.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, true, 1, 1));
		btnRemover.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) { 
				// The table has no SWT.MULTI style, so at most one row can be selected and
				// getFirstElement() is that row.
				IStructuredSelection selecao = (IStructuredSelection) tvEmailsBackup.getSelection();

				// An empty selection only shows a warning, with no confirmation prompt.
				if (selecao.isEmpty()) {
					NotifierHelper.notifyWarn("Atenção!", "Selecione algum e-mail");
					return;
				}

				if (MessageHelper.openConfirm("Deseja excluir o e-mail?")) {
					EmailsBackup firstElement = (EmailsBackup) selecao.getFirstElement();
					// Removes the entry from the model's list; it is persisted only when the
					// editor is saved.
					viewModel.getParametroBackup().getListaEmailsBackup().remove(firstElement);
					tvEmailsBackup.refresh();
				}
			}
		});
		
		formToolkit.adapt(btnRemover, true, true);
		btnRemover.setText("Remover");
		btnRemover.setImage(ImageEnum.ICONE_REMOVER.getImage());
		
		new Label(compositeListaEmails, SWT.NONE);
		new Label(compositeListaEmails, SWT.NONE);
		new Label(compositeListaEmails, SWT.NONE);
		
		// Shows whatever e-mails the loaded parameter object already holds.
		tvEmailsBackup.refresh();
	}
	
	/**
	 * The directory, the IP, the two exit checkboxes and the database hour come from the model.
	 * The database name, IP and port come from the backup properties, while the user and password
	 * come from the general properties.
	 */
	private void carregarDadosBackUp() {
		txtDiretorioBackupSaida.setText(viewModel.getParametroBackup().getCaminhoPadraoBackup());
		txtLocalBanco.setText(viewModel.getParametroBackup().getLocalBanco());
		btnBackupSairSistema.setSelection(viewModel.getParametroBackup().isBackupAoSairDoSistema());
		btnBackupBancoNuvem.setSelection(viewModel.getParametroBackup().isBackupAoSairDoSistemaNuvem());
		// When no hour is stored, the field is expected to show "  :  ", which
		// verificarReiniciarSistema and setarDadosBackup treat as empty.
		txtHoraGerarBackupBanco.setText(viewModel.getParametroBackup().getHoraGerarBackup());

		String nomeBanco = BackupPropertiesHelper.getProperty("db.nome");
		String ipBanco = BackupPropertiesHelper.getProperty("db.ip");
		String portaBanco = BackupPropertiesHelper.getProperty("db.porta");
		String usuarioBanco = PropertiesHelper.getProperty("db.usuario");
		String senhaBanco = PropertiesHelper.getProperty("db.senha");
		
		// The connection fields are filled only when all five properties are present; if any is
		// missing, the four connection fields other than IP stay empty and the IP keeps the model
		// value set above.
		if (nomeBanco != null && ipBanco != null && portaBanco != null && usuarioBanco != null && senhaBanco != null) {
			txtSenhaBanco.setText(senhaBanco);
			txtUsuarioBanco.setText(usuarioBanco);
			txtNomeBanco.setText(nomeBanco);
			// Replaces the IP taken from the model a few lines up with the one in the backup
			// properties.
			txtLocalBanco.setText(ipBanco);
			txtPortaBanco.setText(portaBanco);
		}
	}
	
	/**
	 * Writes the database tab values into the backup properties file and saves it. This is the
	 * only place those fields are persisted, since they have no data bindings.
	 */
	private void setarDadosBackup() {
		String ip = txtLocalBanco.getText();
		String dbNome = txtNomeBanco.getText();
		String dbPortaBanco = txtPortaBanco.getText();
		String dbIp = txtLocalBanco.getText();
		String direSaida = txtDiretorioBackupSaida.getText();
		// Checkbox states are stored as the literal strings "true" and "false".
		String backupSaida = btnBackupSairSistema.getSelection()? "true" : "false";
		String backupNuvem = btnBackupBancoNuvem.getSelection()? "true" : "false";
		// Example: "14:30" becomes "1430" once the colon is removed, which is not blank, so
		// "14:30" is kept. The empty mask "  :  " becomes four spaces, which is blank, so "" is
		// stored.
		String horaBackup = "";
		if (!StringUtils.isBlank(txtHoraGerarBackupBanco.getText().replace(":", "")))
			horaBackup = txtHoraGerarBackupBanco.getText();

		BackupPropertiesHelper.setProperty("db.ip", ip);
		BackupPropertiesHelper.setProperty("db.nome", dbNome);
		BackupPropertiesHelper.setProperty("db.porta", dbPortaBanco);
		BackupPropertiesHelper.setProperty("db.ip", dbIp);
		BackupPropertiesHelper.setProperty("dir.saida", direSaida);
		BackupPropertiesHelper.setProperty("backup.saida", backupSaida);
		BackupPropertiesHelper.setProperty("backup.saidanuvem", backupNuvem);
		BackupPropertiesHelper.setProperty("db.horabkp", horaBackup);
		
		// Persists the file after all keys are set, so the separate setProperty calls reach disk
		// together.
		BackupPropertiesHelper.salvarProperties();
	}
	
	/**
	 * Chooses the path separator from the detected operating system: a backslash on Windows and a
	 * forward slash otherwise.
	 */
	private String getSeparatorPath() {
		if (DiretorioPostgres.isSistemaOperacionalWindows()) {
			return "\\";
		} else {
			return "/";
		}
	}

	/**
	 * Must run before addComponents, because every widget built there reads the parameter object
	 * stored here.
	 */
	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// The cast throws ClassCastException when the editor is opened with any other input type.
		ParametroBackupEditorInput editorInput = (ParametroBackupEditorInput) input;
		viewModel.setParametroBackup(editorInput.getParametroBackup());
		
		setSite(site);
		setInput(editorInput);
		// Hides the delete action, which matches the empty excluirDesativarRegistro.
		setShowExcluir(false);
	}

	/**
	 * Dirty state comes only from the view model, not from the text fields that are written
	 * straight to the properties file.
	 */
	@Override
	public boolean isDirty() {
		return viewModel.isDirty();
	}
	
	/**
	 * Binds the fiscal documents widgets, the database checkboxes and the cloud sync limits to
	 * properties of the current parameter object. It has to run after both tabs are built and
	 * after the model is set, because each binding observes an existing widget and that object.
	 */
	protected DataBindingContext initDataBinding() {
		bindingContext = new DataBindingContext();
		// Checkbox bindings pair SWT selection with a boolean property read and written by getter
		// and setter through PojoProperties; passing null strategies uses the defaults, which copy
		// model to widget at bind time and widget to model on every change.
		IObservableValue<Boolean> observeSelectionBtnBackupAutomaticoObserveWidget = WidgetProperties.selection().observe(btnBackupAutomaticoDocumentosFiscais);
		IObservableValue<Object> backupAutomaticoParametroServicegetPreferenciaObserveValue = PojoProperties.value("documentosFiscaisAutomaticoMes").observe(viewModel.getParametroBackup());
		bindingContext.bindValue(observeSelectionBtnBackupAutomaticoObserveWidget, backupAutomaticoParametroServicegetPreferenciaObserveValue, null, null);
		IObservableValue<Boolean> observeSelectionBtnBackupAutomaticotConta = WidgetProperties.selection().observe(btnEnviarBackupEmailContador);
		IObservableValue<Object> backupAutomaticoPreferenciasServicegetPreferenciaObserveValueContabilidade = PojoProperties.value("backupEmailContabilidade").observe(viewModel.getParametroBackup());
		bindingContext.bindValue(observeSelectionBtnBackupAutomaticotConta, backupAutomaticoPreferenciasServicegetPreferenciaObserveValueContabilidade, null, null);
		IObservableValue<Boolean> observeSelectionBtnEnviarNotasCompraObserveWidget = WidgetProperties.selection().observe(btnEnviarNotasCompra);
		IObservableValue<Object> enviarNotasCompraServicegetPreferenciaObserveValue = PojoProperties.value("enviarNfCompra").observe(viewModel.getParametroBackup());
		bindingContext.bindValue(observeSelectionBtnEnviarNotasCompraObserveWidget, enviarNotasCompraServicegetPreferenciaObserveValue, null, null);
		IObservableValue<Boolean> observeSelectionBtnEncaminharXMLCompletoObserveWidget = WidgetProperties.selection().observe(btnEncaminharXMLCompleto);
		IObservableValue<Object> encaminharXMLCompletoServicegetPreferenciaObserveValue = PojoProperties.value("encaminharXMLCompleto").observe(viewModel.getParametroBackup());
		bindingContext.bindValue(observeSelectionBtnEncaminharXMLCompletoObserveWidget, encaminharXMLCompletoServicegetPreferenciaObserveValue, null, null);
		IObservableValue<Boolean> observeSelectionBtnBackupApenasXMLObserveWidget = WidgetProperties.selection().observe(btnBackupApenasXMLDocumentosFiscais);
		IObservableValue<Object> backupApenasXMLPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("backupApenasXML").observe(viewModel.getParametroBackup());
		bindingContext.bindValue(observeSelectionBtnBackupApenasXMLObserveWidget, backupApenasXMLPreferenciasServicegetPreferenciaObserveValue, null, null);
		// Observing SWT.Modify pushes every edit to the model, converting the text to a Date with
		// the "HH:mm" pattern and back for display; this is the Date that
		// verificarReiniciarSistema formats and compares.
		IObservableValue<String> observeTextTxtHoraObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtHoraGerarBackupDocumentosFiscais);
		IObservableValue<Object> horaCompromissoServicegetCompromissoObserveValue = PojoProperties.value("horaBackupDocumentosFiscais").observe(viewModel.getParametroBackup());
		bindingContext.bindValue(observeTextTxtHoraObserveWidget, horaCompromissoServicegetCompromissoObserveValue, DataBindHelper.stringToDateConverter("HH:mm"), DataBindHelper.dateToStringConverter("HH:mm"));
		// Each keystroke in the contact e-mail field updates emailContabilidade directly.
		IObservableValue<String> observeTextTxtEmailContabilidadeObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtEmailContabilidade);
		IObservableValue<Object> emailContabilidadePreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("emailContabilidade").observe(viewModel.getParametroBackup());
		bindingContext.bindValue(observeTextTxtEmailContabilidadeObserveWidget, emailContabilidadePreferenciasServicegetPreferenciaObserveValue, null, null);
		IObservableValue<Boolean> observeSelectionBtnGuardarBackupFtpWidget = WidgetProperties.selection().observe(btnGuardarBackupBancoFtp);
		IObservableValue<Object> guardarBackupFtpPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("guardarBackupFtp").observe(viewModel.getParametroBackup());
		bindingContext.bindValue(observeSelectionBtnGuardarBackupFtpWidget, guardarBackupFtpPreferenciasServicegetPreferenciaObserveValue, null, null);
		IObservableValue<Boolean> observeSelectionBtnBackupAntesAtualizarObserveWidget = WidgetProperties.selection().observe(btnBackupAntesAtualizar);
		IObservableValue<Object> backupAntesAtualizarPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("backupAntesAtualizacao").observe(viewModel.getParametroBackup());
		bindingContext.bindValue(observeSelectionBtnBackupAntesAtualizarObserveWidget, backupAntesAtualizarPreferenciasServicegetPreferenciaObserveValue, null, null);
		IObservableValue<Boolean> observeSelectionBtnLimitarQuantidadeDiretorioObserveWidget = WidgetProperties.selection().observe(btnLimitarQtdeTotalArquivos);
		IObservableValue<Object> limitarQuantidadeDiretorioPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("limitarQuantidadeTotalDiretorio").observe(viewModel.getParametroBackup());
		bindingContext.bindValue(observeSelectionBtnLimitarQuantidadeDiretorioObserveWidget, limitarQuantidadeDiretorioPreferenciasServicegetPreferenciaObserveValue, null, null);
		IObservableValue<Boolean> observeSelectionBtnLimitarTamanhoDiretorioObserveWidget = WidgetProperties.selection().observe(btnLimitarTamanhoDiretorio);
		IObservableValue<Object> limitarTamanhoDiretorioPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("limitarTamanhoDiretorio").observe(viewModel.getParametroBackup());
		bindingContext.bindValue(observeSelectionBtnLimitarTamanhoDiretorioObserveWidget, limitarTamanhoDiretorioPreferenciasServicegetPreferenciaObserveValue, null, null);
		// Spinner selection is an int, bound to the count and size limits; the spinners themselves
		// hold the values to their 1 to 1000 and 1 to 999 ranges.
		IObservableValue<Integer> observeQuantidadeTotalDiretorioSpinnerObserveWidget = WidgetProperties.selection().observe(spinnerQuantidadeTotalArquivos);
		IObservableValue<Object> quantidadeTotalDiretorioHandlergetParametrosEmpresaObserveValue = PojoProperties.value("quantidadeTotalDiretorio").observe(viewModel.getParametroBackup());
		bindingContext.bindValue(observeQuantidadeTotalDiretorioSpinnerObserveWidget, quantidadeTotalDiretorioHandlergetParametrosEmpresaObserveValue, null, null);
		IObservableValue<Integer> observeTamanhoMaximoDiretorioSpinnerObserveWidget = WidgetProperties.selection().observe(spinnerTamanhoMaximoDiretorio);
		IObservableValue<Object> tamanhoMaximoDiretorioHandlergetParametrosEmpresaObserveValue = PojoProperties.value("tamanhoMaximoDiretorio").observe(viewModel.getParametroBackup());
		bindingContext.bindValue(observeTamanhoMaximoDiretorioSpinnerObserveWidget, tamanhoMaximoDiretorioHandlergetParametrosEmpresaObserveValue, null, null);
		// The Mb and Gb radios are bound to two separate boolean properties, limiteEmMega and
		// limiteEmGiga, instead of a single unit value.
		IObservableValue<Boolean> observeSelectionbtnMegabytesWidget = WidgetProperties.selection().observe(btnTamanhoMegabytes);
		IObservableValue<Object> btnMegabytesPreferenciaObserveValue = PojoProperties.value("limiteEmMega").observe(viewModel.getParametroBackup());
		bindingContext.bindValue(observeSelectionbtnMegabytesWidget, btnMegabytesPreferenciaObserveValue, null, null);
		IObservableValue<Boolean> observeSelectionbtnGigabytesWidget = WidgetProperties.selection().observe(btnTamanhoGigabytes);
		IObservableValue<Object> btnGigabytesPreferenciaObserveValue = PojoProperties.value("limiteEmGiga").observe(viewModel.getParametroBackup());
		bindingContext.bindValue(observeSelectionbtnGigabytesWidget, btnGigabytesPreferenciaObserveValue, null, null);
		return bindingContext;
	}
}
