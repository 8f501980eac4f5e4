/*
 * Edits one ClienteFornecedor, held by the view model, in a form dialog of sections and tabs that
 * createDialogArea builds. Most widgets are tied to model properties through a JFace
 * DataBindingContext that initDataBinding creates. atualizaBind disposes and recreates that
 * context whenever code changes the model directly, so the widgets show the new values. Background
 * Jobs fill the model from the CEP and CNPJ web services, and UIJobs then refresh the widgets on
 * the UI thread. The child collections are edited in place on the model's own lists, with their
 * TableViewers refreshed afterwards. Widgets must exist before they are bound, and
 * atualizaTipoRegistro needs controls from the fiscal tab, so the construction order in
 * createDialogArea matters.
 */
package br.com.velvonor.ecf.telas.dialogs;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ModuloHelper;
import br.com.velvonor.ecf.aplicacao.services.MunicipioService;
import br.com.velvonor.ecf.aplicacao.services.TabelaPrecoService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.ClienteFornecedorViewModel;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.Anexo;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Pais;
import br.com.velvonor.ecf.telas.dialogs.cadastros.VelvonorCadastroDialog;
import br.com.velvonor.ecf.telas.widgets.BorderedTextField;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;
import br.com.velvonor.ecf.telas.widgets.MunicipioAutoComplete;
import br.com.velvonor.ecf.telas.widgets.NumberBorderedTextField;
import br.com.velvonor.ecf.telas.widgets.formatter.VelvonorFormattedCepText;
import br.com.velvonor.ecf.telas.widgets.formatter.VelvonorFormattedCpfCnpjText;
import br.com.velvonor.ecf.telas.widgets.formatter.VelvonorFormattedFoneText;

import java.awt.Dimension;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ValidatorHelper;
import br.com.velvonor.ecf.aplicacao.interfaces.IBuscaCEP;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ContribuicaoICMSEnum;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Municipio;
import br.com.velvonor.ecf.infraestrutura.comunicacao.ws.CEPWebService;
import br.com.velvonor.ecf.telas.labelProvider.TipoRegistroLabelProvider;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.ui.progress.UIJob;
import br.com.velvonor.ecf.aplicacao.exceptions.CNPJWebServiceException;
import br.com.velvonor.ecf.aplicacao.helpers.ClienteFornecedorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.validators.CnpjValidator;
import br.com.velvonor.ecf.dominio.compartilhado.DadosCnpjReceita;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.Endereco;
import br.com.velvonor.ecf.infraestrutura.comunicacao.ws.CNPJWebService;
import br.com.velvonor.ecf.telas.views.TableLabelProvider;
import java.io.File;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.wb.swt.ResourceManager;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedorTabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.TabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.cores.Cores;
import br.com.velvonor.ecf.telas.widgets.formatter.VelvonorFormattedDateText;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.TableColumn;
import br.com.velvonor.ecf.aplicacao.services.CampoAdicionalService;
import br.com.velvonor.ecf.dominio.modelo.equipamento.Equipamento;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.services.FuncionarioService;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ContatoAdicional;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.Dependente;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import java.text.DateFormat;
import java.util.Date;
import org.eclipse.jface.window.Window;
import br.com.velvonor.ecf.telas.widgets.NumberTextField;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.dominio.modelo.campoAdicional.CampoAdicional;
import br.com.velvonor.ecf.dominio.modelo.campoAdicional.TipoCampo;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.CamposAdicionaisCliente;
import java.awt.DisplayMode;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.math.BigDecimal;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.TableItem;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.swt.graphics.Point;
import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import org.eclipse.jface.databinding.viewers.ViewerProperties;

/**
 * Supplies the hooks the base cadastro dialog calls: the dialog area, the title, message and
 * image, the initial size, data binding, save and delete. Every widget reads and writes the object
 * returned by viewModel.getClienteFornecedor(), so swapping that object after the dialog is built
 * leaves the existing bindings observing the old one until the next rebind.
 */
public class ClienteFornecedorDialog extends VelvonorCadastroDialog {
	
	/**
	 * Created when the field is initialised, so it exists before createDialogArea runs. Each adapt
	 * and paintBordersFor call on it gives a control the forms look. Sections and composites are
	 * created through it so they share the same colours.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	
	private Logger log = Logger.getLogger(this.getClass());
	/**
	 * Holds the context most recently built by initDataBinding, which assigns this field itself.
	 * atualizaBind disposes the previous context through this field before building a new one,
	 * which stops the old bindings from writing into the model.
	 */
	protected DataBindingContext bindingContext;
	/**
	 * Assigned only in the UIJob that runs when a CEP lookup fails. Because initDataBinding also
	 * stores its result in bindingContext, after that call both fields refer to the same context.
	 */
	private DataBindingContext initDataBindings;
	
	/**
	 * Created together with the dialog. Each constructor gives it the ClienteFornecedor to edit
	 * before any widget exists, and the save, verification and credit-limit values used later all
	 * come through it.
	 */
	private ClienteFornecedorViewModel viewModel = new ClienteFornecedorViewModel();
	private TabelaPrecoService serviceTabelaPreco = new TabelaPrecoService();
	/**
	 * Values of the tipo de cadastro combo. Its label provider shows "C" and "F" by name and shows
	 * every other value, here "CF", as the combined label.
	 */
	private List<String> tipoCadastro = Arrays.asList("C","F","CF");
	/**
	 * Values of the tipo de registro combo. atualizaTipoRegistro takes the CPF branch for "F"
	 * (compared ignoring case) and the CNPJ branch for any other non-null value. select(0) in
	 * sectionIdentificacaoPrincipal makes "F" the first selection.
	 */
	private List<String> tipoRegistro = Arrays.asList("F", "J");
	/**
	 * Holds the CEP text as it was when txtCep gained focus. On focus loss it is compared, with
	 * the hyphen removed, against the model's CEP to decide whether a lookup is needed.
	 * buscaDadosByCnpj sets it to the model CEP before it starts its own lookup.
	 */
	private String stringCep;
	
	private ComboViewer cvTipoCadastro;
	private ComboViewer cvTipoRegistro;
	private ComboViewer cvContribuicao;
	
	private Combo comboTipoRegistro;
	private Combo comboContribuicao;
	
	private Text txtNome;
	private Text txtRazaoSocial;
	private Text txtDataNascimento;
	private Text txtPassaporte;
	private Text txtEndereco;
	private Text txtComplemento;
	private Text txtBairro;
	private Text txtMunicipio;
	private Text txtCodPais;
	private Text txtTelefone;
	private Text txtCelular;
	private Text txtEmail;
	private Button btnConsultaPais;
	private Button btnInsMunIsento;
	private Button checkButtonTodasEmpresa;
	private Text txtCpfCnpj;
	private Text txtRg;
	private Text txtInscricaoEstadual;
	private Text txtIncricaoMunicipal;
	private Text txtInscricaoSuframa;
	private Text txtCep;
	private Text txtNumero;
	private Button btnBuscaCNPJWebService;
	/**
	 * Owns the masked text control. atualizaTipoRegistro switches it between the CPF and CNPJ
	 * masks and fetches its control again into txtCpfCnpj, so code that needs the live control
	 * should read that field and not keep an older reference.
	 */
	private VelvonorFormattedCpfCnpjText cpfCnpjFormatter;
	// Botões e tabela dos dependentes
	private Button btnAdicionarDependente;
	private Button btnExcluirDependente;
	
	private Button btnExcluirOutrosEnderecos;
	
	private Button btnAdicionarEquipamento;
	private Button btnAdicionarFoto;
	private Button btnExcluirEquipamento;
	private Button btnRemoverFoto;
	
	private Label lblFoto;

	private Table tableDependentes;
	private Table tableEquipamentos;
	private Table tableContatosAdicionais;
	private Table tableTabelasPreco;
	private Table tableOutrosEnderecos;
	private MenuItem mntmDesfazerPadrao;
	private TableViewer tvContatosAdicionais;
	private TableViewer tvDependentes;
	private TableViewer tvEquipamentos;
	private TableViewer tvTabelasPreco;
	
	private Text txtReferencia;
	private Text txtDataAlteracao;
	private Text txtDataCadastro;
	private Text txtEmpresa;
	private Text txtObservacao;
	private Text txtUsuarioAlteracao;
	private Text txtUsuarioCadastro;
	private Text txtAdicionarTabelasPreco;
	private Text txtDescricaoAnexo;
	private Text txtAnexo;
	private Button btnBuscaArquivo;
	private TableViewer tvAnexos;
	private TabFolder tabFolder;
	
	/**
	 * The attachment being prepared. selecionarArquivoAnexo gives it a file and an extension,
	 * adicionarAnexo gives it a description and hands it to the model, and resetAnexo replaces it
	 * with a fresh instance once it has been added or after a failed pick.
	 */
	private Anexo anexoEditor = new Anexo();
	/**
	 * Compared, ignoring case, with the title of the selected tab by the tabFolder listener. On a
	 * match the attachments viewer is reloaded from the model.
	 */
	private String titleAnexo = "Anexos";
	private TableViewer tvOutrosEnderecos;
	private Button btnCondicionalNaoPermitido;
	private Text txtNomeVendedor;
	private DateChooserComboAdapter velvonorFormattedDateNascimento;
	private Text txtNomeContato;
	private Button checkButtonFornecedorVale;
	private Table tableAnexos;

	private Composite container;

	/**
	 * Written only by the boolean constructor and read once, after the tabs exist, when the flag
	 * is copied into the model.
	 */
	private boolean fornecedorVale = false;

	private Composite compositeEquipamentosComBotoes;

	private MoneyTextField txtCreditoDisponivel;
	private Text txtLimiteUtilizado;
	private Text txtLimiteDisponivel;
	private Button btnSemLimiteCrediario;
	private Button btnPermitirSomenteVendasAVista;
	
	/**
	 * Starts from a new, empty ClienteFornecedor. The tipo de registro it starts with decides the
	 * initial CPF or CNPJ mask.
	 */
	public ClienteFornecedorDialog() {
		viewModel.setClienteFornecedor(new ClienteFornecedor());
	}
	
	/**
	 * Edits the given instance. The widgets write into whatever object the view model returns, and
	 * cancelling goes through excluirDesativarRegistro, which calls
	 * EntityManagerHelper.revertChanges.
	 */
	public ClienteFornecedorDialog(ClienteFornecedor cliFor) {
		viewModel.setClienteFornecedor(cliFor);
	}
	
	/**
	 * Construtor que define se o cadastro será aberto como Fornecedor Vale Pedágio.
	 * @param fornecedorVale
	 */
	public ClienteFornecedorDialog(boolean fornecedorVale) {
		// Like the no-argument constructor, but it also records the flag that createDialogArea
		// later writes into the model as fornecedorValePedagio.
		viewModel.setClienteFornecedor(new ClienteFornecedor());
		this.fornecedorVale = fornecedorVale;
	}
	
	@Override
	protected Control createDialogArea(Composite compositeTop) {
		// ajustarResolucao(true) returns 90 for screens up to 1366 pixels wide and 85 for wider
		// ones, and that number is passed to the base class along with the parent composite.
		container = (Composite) super.createDialogAreaSemSection(compositeTop, ajustarResolucao(true));
		// Three columns with no spacing or margins. The identification section spans two columns
		// and the photo section one, which together make the first row. The address and contact
		// sections and the tab folder each span all three columns.
		GridLayout gl_container = new GridLayout(3, false);
		gl_container.verticalSpacing = 0;
		gl_container.horizontalSpacing = 0;
		gl_container.marginHeight = 0;
		gl_container.marginWidth = 0;
		container.setLayout(gl_container);
		
		// Construction order is layout order: GridLayout places children left to right, row by
		// row, in the order they are created. The identification section must therefore come
		// before the photo section to share its row, and the tab folder is created last so that it
		// sits below the sections.
		sectionIdentificacaoPrincipal();
		sectionImagemCliente(container);
		sectionEndereco(compositeTop);
		sectionContatoPrincipal(compositeTop);
		
		// Builds the municipality autocomplete on a separate thread. When a proposal is chosen,
		// its text is split on " - " into city and state abbreviation, for example "Campinas - SP"
		// becomes "Campinas" and "SP", and the municipality is looked up by those two parts.
		new Thread(new Runnable() {
			@Override
			public void run() {
				new MunicipioAutoComplete(txtMunicipio, proposal -> {
					String[] cidadeEstado = proposal.getContent().split(" - ");
					viewModel.getClienteFornecedor().setMunicipio(
							new MunicipioService().getByCidadeEstadoSigla(cidadeEstado[0], cidadeEstado[1]));
					// A lookup that finds nothing leaves the model's municipality null and returns
					// before rebinding, so the widgets keep what they showed.
					if (viewModel.getClienteFornecedor().getMunicipio() == null) {
						return;
					}
					atualizaBind();
					// States flagged as exterior enable the passport field and the country search.
					// Any other state disables them, clears the passport in the model and empties
					// the country text.
					if (viewModel.getClienteFornecedor().getMunicipio().getEstado().isExterior()) {
						txtPassaporte.setEnabled(true);
						btnConsultaPais.setEnabled(true);
					} else {
						txtPassaporte.setEnabled(false);
						viewModel.getClienteFornecedor().setPassaporte(null);
						txtCodPais.setText("");
						btnConsultaPais.setEnabled(false);
					}
				});
			}
		}).start();
		
		tabFolder = new TabFolder(container, SWT.NONE);
		
		// Reloads the attachments viewer from the model each time a tab whose title matches
		// titleAnexo is selected.
		tabFolder.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {				
				// getSelection() returns the selected TabItems, and index 0 is the one the user
				// picked.
				if(tabFolder.getSelection()[0].getText().equalsIgnoreCase(titleAnexo)) {
					tvAnexos.setInput(viewModel.getClienteFornecedor().getAnexos());
					tvAnexos.refresh();
				}
			}
		});
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		formToolkit.adapt(tabFolder);
		formToolkit.paintBordersFor(tabFolder);	
		
		// Tabs appear in creation order. The Tabelas de Preço tab exists only when the logged
		// company's preference enables price tables. The Campos adicionais tab is created inside
		// createTabFolderObservacoes, so it sits between Observações and Outros Endereços.
		createTabFolderContatosAdicionaisERelacionamentos();
		createTabFolderDadosFiscaisEDocumentacao();
		createTabFolderCrediario();
		createTabFolderEquipamentos();
		createTabFolderTabelaPreco();
		createTabFolderObservacoes();
		createTabFolderOutrosEnderecos();
		createTabFolderLog();
		// Must run after the tabs are built, because it enables or disables txtInscricaoEstadual,
		// txtRg and the date field and selects in comboContribuicao, all of which are created in
		// the fiscal tab. When the tipo de registro is not null it ends with atualizaBind, which
		// creates the first binding context.
		this.atualizaTipoRegistro();
		// The Vale Pedágio flag given to the constructor is written into the model here, after the
		// tabs are built, and only when true. It is not written when the model is set. Only the
		// boolean constructor can make it true.
		if (fornecedorVale)
			viewModel.getClienteFornecedor().setFornecedorValePedagio(fornecedorVale);
		
		// The vale-pedágio checkbox is created hidden in the fiscal tab and is made visible only
		// when the module check passes. Its binding to the model exists either way.
		if(ModuloHelper.containsManifestoEletronico()) {
			checkButtonFornecedorVale.setVisible(true);
		}
		
		// Asks the base dialog to show both the delete and save buttons. Those buttons call
		// excluirDesativarRegistro and salvarRegistro.
		setShowExcluir(true);
		setShowSalvar(true);
		return container;
	}
	
	/**
	 * Ajusta o tamanho da área principal (dialogArea) do formulário computando a resolução do monitor.
	 * @param isComposte
	 * @return o valor em pixels que deverá ser ajustado.
	 */
	private int ajustarResolucao(boolean isComposte) {
		// Maps the primary monitor width to a fixed pixel amount. With isComposte true, widths up
		// to 1366 give 90 and wider screens give 85, so 1366x768 gives 90 and 1920x1080 gives 85.
		// With false the values are 197 and 230. The resolution is also printed to standard
		// output.
		Dimension resolution = getScreenResolution();
		System.out.println("Resolução do monitor: "+ resolution.width +"x"+ resolution.height);
		if (isComposte)
			return resolution.width <= 1366 ? 90 : 85;
		else
			return resolution.width <= 1366 ? 197 : 230;
	}

	private void sectionContatoPrincipal(Composite compositeTop) {
		Section sctnContatoPrincipal = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnContatoPrincipal.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 3, 1));
		formToolkit.paintBordersFor(sctnContatoPrincipal);
		sctnContatoPrincipal.setText("Contato Principal");
		
		Composite compositeContatoPrinicial = formToolkit.createComposite(sctnContatoPrincipal, SWT.NONE);
		formToolkit.paintBordersFor(compositeContatoPrinicial);
		sctnContatoPrincipal.setClient(compositeContatoPrinicial);
		// Four columns: the first row holds the four labels and the second row the four fields, so
		// each field lines up under its label. The Whatsapp label sits over txtCelular, which
		// binds to the model property "celular".
		GridLayout gl_compositeContatoPrinicial = new GridLayout(4, false);
		gl_compositeContatoPrinicial.marginBottom = 5;
		gl_compositeContatoPrinicial.marginHeight = 0;
		compositeContatoPrinicial.setLayout(gl_compositeContatoPrinicial);
		
		Label lblNomeContato = new Label(compositeContatoPrinicial, SWT.NONE);
		lblNomeContato.setText("Nome do Contato");
		formToolkit.adapt(lblNomeContato, true, true);
		
		Label lblTelefone = new Label(compositeContatoPrinicial, SWT.NONE);
		lblTelefone.setText("Telefone");
		formToolkit.adapt(lblTelefone, true, true);
		
		Label lblWhatsapp = new Label(compositeContatoPrinicial, SWT.NONE);
		lblWhatsapp.setText("Whatsapp");
		formToolkit.adapt(lblWhatsapp, true, true);
		
		Label lblEmail = new Label(compositeContatoPrinicial, SWT.NONE);
		lblEmail.setText("E-mail");
		formToolkit.adapt(lblEmail, true, true);
		
		// Limited to 45 characters and bound to nomeContato.
		txtNomeContato = new Text(compositeContatoPrinicial, SWT.BORDER);
		txtNomeContato.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtNomeContato, true, true);
		txtNomeContato.setTextLimit(45);
		
		// The formatted phone controls are bound in initDataBinding with the fone converters, so
		// the model receives the value those converters produce and not the raw masked text.
		txtTelefone = new VelvonorFormattedFoneText(compositeContatoPrinicial, SWT.BORDER).getControl();
		txtTelefone.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtTelefone, true, true);
		
		txtCelular = new VelvonorFormattedFoneText(compositeContatoPrinicial, SWT.BORDER).getControl();
		txtCelular.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtCelular, true, true);
		
		txtEmail = new Text(compositeContatoPrinicial, SWT.BORDER);
		txtEmail.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtEmail, true, true);
	}

	private void sectionEndereco(Composite compositeTop) {
		Section sctnEndereco = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnEndereco.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 3, 1));
		formToolkit.paintBordersFor(sctnEndereco);
		sctnEndereco.setText("Endereço");
		
		Composite compositeEndereco = formToolkit.createComposite(sctnEndereco, SWT.NONE);
		formToolkit.paintBordersFor(compositeEndereco);
		sctnEndereco.setClient(compositeEndereco);
		// Nine columns, filled row by row. Row 1: CEP, blank, Endereço, Número, Bairro, Município,
		// blank, País, blank. Row 2: CEP field (span 2), endereço, número, bairro, município (span
		// 2), país, search button. Row 3: Complemento, two blanks, Referências, five blanks. Row
		// 4: complemento (span 3), referência (span 2), checkbox (span 3), blank. Each row adds up
		// to nine cells, so the blank labels keep every label above its field.
		compositeEndereco.setLayout(new GridLayout(9, false));
		
		Label lblCep = new Label(compositeEndereco, SWT.NONE);
		lblCep.setText("CEP");
		formToolkit.adapt(lblCep, true, true);
		
		new Label(compositeEndereco, SWT.NONE);
		
		Label lblEndereo = new Label(compositeEndereco, SWT.NONE);
		lblEndereo.setText("Endereço");
		formToolkit.adapt(lblEndereo, true, true);
		
		Label lblNumero = new Label(compositeEndereco, SWT.NONE);
		lblNumero.setText("Número");
		formToolkit.adapt(lblNumero, true, true);
		
		Label lblBairro = new Label(compositeEndereco, SWT.NONE);
		formToolkit.adapt(lblBairro, true, true);
		lblBairro.setText("Bairro");
		
		Label lblCidade = new Label(compositeEndereco, SWT.NONE);
		formToolkit.adapt(lblCidade, true, true);
		lblCidade.setText("Município");
		
		new Label(compositeEndereco, SWT.NONE);
		
		Label lblCdigoDoPas = new Label(compositeEndereco, SWT.NONE);
		formToolkit.adapt(lblCdigoDoPas, true, true);
		lblCdigoDoPas.setText("País");

		new Label(compositeEndereco, SWT.NONE);
		
		txtCep = new VelvonorFormattedCepText(compositeEndereco, SWT.BORDER).getControl();
		txtCep.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(txtCep, true, true);
		// Runs a lookup only when focus leaves the field with a CEP that differs from the one it
		// had on entry. For example, entering with "12345-678", leaving it unchanged and a model
		// value of "12345678" gives equal strings once the hyphen is removed, so no request is
		// made. The rebind always runs, so the field shows the model's value.
		txtCep.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {				
				if (StringUtils.isNotBlank(viewModel.getClienteFornecedor().getCep()) && !stringCep.replace("-", "").equals(viewModel.getClienteFornecedor().getCep()))
					buscarCep();
					
				atualizaBind();
			}
			
			 // Captures the text on entry so the comparison in focusLost can tell an edit from a
			 // plain pass through the field.
			 @Override
			public void focusGained(FocusEvent e) {
				stringCep = txtCep.getText();
			}
		});
		txtCep.setToolTipText("Insira o CEP, sem traço, pressione TAB para que seja feita a busca do endereço do CEP informado.");
		// Nine characters leaves room for the formatted CEP with its hyphen.
		txtCep.setTextLimit(9);
		
		txtEndereco = new BorderedTextField(compositeEndereco, SWT.BORDER);
		GridData gdTxtEndereco = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtEndereco.widthHint = 180;
		txtEndereco.setLayoutData(gdTxtEndereco);
		formToolkit.adapt(txtEndereco, true, true);
		txtEndereco.setMessage("Informe o endereço (obrigatório)");
		txtEndereco.setToolTipText("Informe o endereço, max. 60 caracteres (obrigatório)");

		
		txtNumero = new NumberBorderedTextField(compositeEndereco, SWT.BORDER);
		GridData gdTxtNumero = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtNumero.widthHint = 20;
		txtNumero.setLayoutData(gdTxtNumero);
		txtNumero.setToolTipText("Informe somente o número do endereço, qualquer informação extra deverá ser informada nos complementos");
		
		formToolkit.adapt(txtNumero, true, true);
		
		txtBairro = new BorderedTextField(compositeEndereco, SWT.BORDER);
		GridData gdTxtBairro = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtBairro.widthHint = 50;
		txtBairro.setLayoutData(gdTxtBairro);
		formToolkit.adapt(txtBairro, true, true);
		txtBairro.setMessage("Informe o bairro (obrigatório)");
		txtBairro.setToolTipText("Informe o bairro, max. 60 caracteres (obrigatório)");
		
		txtMunicipio = new BorderedTextField(compositeEndereco, SWT.BORDER);
		// The municipality text is bound with SWT.NONE, so typing in it does not reach the model.
		// Only this listener lets an emptied field clear the model's municipality; the
		// autocomplete is the only way to set one.
		txtMunicipio.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				if(StringUtils.isBlank(txtMunicipio.getText()))
					viewModel.getClienteFornecedor().setMunicipio(null);
			}
		});
		
		txtMunicipio.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		txtMunicipio.setMessage("Informe o município (obrigatório)");
		txtMunicipio.setToolTipText("Informe o município (obrigatório)");
		formToolkit.adapt(txtMunicipio, true, true);
		
		// Disabled and bound, also with SWT.NONE, to pais.nome, so it only displays the country
		// chosen through btnConsultaPais.
		txtCodPais = new Text(compositeEndereco, SWT.BORDER | SWT.SEARCH);
		txtCodPais.setEnabled(false);
		GridData gd_txtCodPais = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_txtCodPais.widthHint = 144;
		txtCodPais.setLayoutData(gd_txtCodPais);
		txtCodPais.setMessage("Preencha caso o cliente seja do exterior");
		formToolkit.adapt(txtCodPais, true, true);
		
		btnConsultaPais = new Button(compositeEndereco, SWT.NONE);
		// Enabled only when the municipality's state is exterior, by the autocomplete handler or
		// the CEP UI job. Cancelling the selection dialog returns null and keeps the previous
		// country. The rebind runs in both cases so that the text field shows the model's country
		// name.
		btnConsultaPais.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Pais paisSelecionado = DialogHelper.openPaisSelectionDialog();
				
				if (paisSelecionado != null) {
					viewModel.getClienteFornecedor().setPais(paisSelecionado);
				}
				
				atualizaBind();
			}
		});
		btnConsultaPais.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnConsultaPais, true, true);
		btnConsultaPais.setEnabled(false);
		
		// Start of the third grid row. The fixed width hint keeps the Complemento label from
		// stretching the first column.
		Label lblComplemento = new Label(compositeEndereco, SWT.NONE);
		formToolkit.adapt(lblComplemento, true, true);
		lblComplemento.setText("Complemento");
		GridData gd_lblComplemento = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		gd_lblComplemento.widthHint = 100;
		lblComplemento.setLayoutData(gd_lblComplemento);
		
		new Label(compositeEndereco, SWT.NONE);
		
		new Label(compositeEndereco, SWT.NONE);
		
		Label lblReferencia = new Label(compositeEndereco, SWT.NONE);
		formToolkit.adapt(lblReferencia, true, true);
		lblReferencia.setText("Referências");
		
		new Label(compositeEndereco, SWT.NONE);
		
		new Label(compositeEndereco, SWT.NONE);
		
		new Label(compositeEndereco, SWT.NONE);
		
		new Label(compositeEndereco, SWT.NONE);
		
		new Label(compositeEndereco, SWT.NONE);
		
		txtComplemento = new Text(compositeEndereco, SWT.BORDER);
		GridData gd_txtComplemento = new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1);
		gd_txtComplemento.widthHint = 200;
		txtComplemento.setLayoutData(gd_txtComplemento);
		txtComplemento.setToolTipText("Informe o complemento do endereço. Ex: Apto 13");
		formToolkit.adapt(txtComplemento, true, true);
		
		txtReferencia = new Text(compositeEndereco, SWT.BORDER);
		GridData gd_txtReferencia = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
		gd_txtReferencia.widthHint = 200;
		txtReferencia.setLayoutData(gd_txtReferencia);
		formToolkit.adapt(txtReferencia, true, true);
		
		// Bound to the model property todasEmpresas in initDataBinding.
		checkButtonTodasEmpresa = new Button(compositeEndereco, SWT.CHECK);
		checkButtonTodasEmpresa.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		checkButtonTodasEmpresa.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
			}
		});
		checkButtonTodasEmpresa.setText("Visualizar em todas as empresas cadastradas");
		formToolkit.adapt(checkButtonTodasEmpresa, true, true);
		
		new Label(compositeEndereco, SWT.NONE);
	}

	private void sectionIdentificacaoPrincipal() {
		Section sctnIdentificacaoPrincipal = formToolkit.createSection(
				container, Section.TITLE_BAR);
		sctnIdentificacaoPrincipal.setLayoutData(new GridData(SWT.FILL,
				SWT.FILL, false, false, 2, 1));
		formToolkit.paintBordersFor(sctnIdentificacaoPrincipal);
		sctnIdentificacaoPrincipal.setText("Identificação Principal");

		Composite compositeIdentificacao = formToolkit.createComposite(
				sctnIdentificacaoPrincipal, SWT.NONE);
		formToolkit.paintBordersFor(compositeIdentificacao);
		sctnIdentificacaoPrincipal.setClient(compositeIdentificacao);
		// Nine columns. Row 1: Tipo de Cadastro, blank, Tipo de registro, two blanks, CPF/CNPJ,
		// two blanks, Data de Nascimento. Row 2: cadastro combo (span 2), registro combo (span 3),
		// CPF/CNPJ (span 2), CNPJ search button, date. Row 3: name label, four blanks, razão
		// social label, three blanks. Row 4: name (span 5), razão social (span 4).
		GridLayout gl_compositeIdentificacao = new GridLayout(9, false);
		gl_compositeIdentificacao.marginBottom = 5;
		gl_compositeIdentificacao.marginHeight = 0;
		compositeIdentificacao.setLayout(gl_compositeIdentificacao);

		Label lblTipoCadastro = new Label(compositeIdentificacao, SWT.NONE);
		lblTipoCadastro.setText("Tipo de Cadastro");
		formToolkit.adapt(lblTipoCadastro, true, true);
		new Label(compositeIdentificacao, SWT.NONE);

		Label lblTipoDeRegistro = new Label(compositeIdentificacao, SWT.NONE);
		lblTipoDeRegistro.setText("Tipo de registro");
		formToolkit.adapt(lblTipoDeRegistro, true, true);
		new Label(compositeIdentificacao, SWT.NONE);
		new Label(compositeIdentificacao, SWT.NONE);

		Label lblCpfOuCnpj = new Label(compositeIdentificacao, SWT.NONE);
		lblCpfOuCnpj.setText("CPF/CNPJ");

		formToolkit.adapt(lblCpfOuCnpj, true, true);
		new Label(compositeIdentificacao, SWT.NONE);
		new Label(compositeIdentificacao, SWT.NONE);

		Label lblDataNascimento = new Label(compositeIdentificacao,
				SWT.RIGHT);
		lblDataNascimento.setLayoutData(new GridData(SWT.LEFT, SWT.TOP,
				false, false, 1, 1));
		formToolkit.adapt(lblDataNascimento, true, true);
		lblDataNascimento.setText("Data de Nascimento");

		cvTipoCadastro = new ComboViewer(compositeIdentificacao, SWT.READ_ONLY);

		Combo comboTipoCadastro = cvTipoCadastro.getCombo();
		comboTipoCadastro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
				false, false, 2, 1));
		formToolkit.adapt(comboTipoCadastro, true, true);

		cvTipoCadastro.setContentProvider(ArrayContentProvider.getInstance());
		cvTipoCadastro.setInput(tipoCadastro);
		// "C" shows Cliente, "F" shows Fornecedor, and any other element, "CF" included, falls
		// through to Cliente/Fornecedor.
		cvTipoCadastro.setLabelProvider(new LabelProvider() {

			@Override
			public String getText(Object element) {

				if (element.equals("C")) {
					return "Cliente";
				}
				if (element.equals("F")) {
					return "Fornecedor";
				} else {
					return "Cliente/Fornecedor";
				}
			}

		});

		cvTipoRegistro = new ComboViewer(compositeIdentificacao, SWT.READ_ONLY);
		cvTipoRegistro.setContentProvider(ArrayContentProvider.getInstance());
		cvTipoRegistro.setInput(tipoRegistro);
		cvTipoRegistro.setLabelProvider(new TipoRegistroLabelProvider());
		comboTipoRegistro = cvTipoRegistro.getCombo();
		comboTipoRegistro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
				false, false, 3, 1));
		// Each selection change reapplies the CPF or CNPJ setup through atualizaTipoRegistro,
		// which reads the tipo de registro from the model.
		comboTipoRegistro.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				atualizaTipoRegistro();
			}

		});
		// Index 0 of tipoRegistro is "F", so the combo starts on the first entry until the first
		// binding copies the model value into it.
		comboTipoRegistro.select(0);
		formToolkit.adapt(comboTipoRegistro, true, true);

		cpfCnpjFormatter = new VelvonorFormattedCpfCnpjText(
				compositeIdentificacao, SWT.BORDER);
		// The initial mask follows the model's tipo de registro: "F" gets the CPF mask and any
		// other value the CNPJ mask. atualizaTipoRegistro repeats this choice later.
		if (this.viewModel.getClienteFornecedor().getTipoRegistro()
				.equals("F")) {
			cpfCnpjFormatter.setMascaraCpf();
		} else {
			cpfCnpjFormatter.setMascaraCnpj();
		}
		txtCpfCnpj = cpfCnpjFormatter.getControl();
		// Verification runs only for text that still has digits after every non-digit is removed
		// and whose digits pass ValidatorHelper. For example, a masked "000.000.000-00" reduces to
		// eleven digits, and only if those pass does viewModel.verificarCpfCnpj() run.
		txtCpfCnpj.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				if (!txtCpfCnpj.getText().isEmpty()
						&& StringUtils.isNotBlank(txtCpfCnpj.getText()
								.replaceAll("[^0-9]", ""))
						&& ValidatorHelper.isCpfCnpjValido(txtCpfCnpj
								.getText().replaceAll("[^0-9]", ""))) {
					viewModel.verificarCpfCnpj();
				}
			}
		});
		// Also starts the company lookup when the user tabs out. The check uses the masked length:
		// the CNPJ pattern "00.000.000/0000-00" has 18 characters and the CPF pattern
		// "000.000.000-00" has 14, so only a filled CNPJ gets past the comparison with 17.
		txtCpfCnpj.addTraverseListener(new TraverseListener() {
			@Override
			public void keyTraversed(TraverseEvent e) {
				// a formatted CNPJ is longer than 17 characters, a CPF is not
				if (e.keyCode == SWT.TAB && !txtCpfCnpj.getText().isEmpty()
						&& txtCpfCnpj.getText().length() > 17)
					buscaDadosByCnpj();
			}
		});
		formToolkit.adapt(txtCpfCnpj, true, true);
		txtCpfCnpj.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false, 2, 1));
		// forceFocus puts the cursor in the CPF/CNPJ field when the dialog opens.
		txtCpfCnpj.forceFocus();

		btnBuscaCNPJWebService = new Button(compositeIdentificacao, SWT.NONE);
		btnBuscaCNPJWebService.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				buscaDadosByCnpj();
			}
		});
		btnBuscaCNPJWebService
				.setToolTipText("Busca os dados da empresa baseado no CNPJ informado.");
		btnBuscaCNPJWebService.setImage(ImageEnum.ICONE_GLOBO.getImage());
		formToolkit.adapt(btnBuscaCNPJWebService, true, true);

		// Starts with the model's birth date. Its text control is bound later through the
		// string/date converters, and atualizaTipoRegistro enables the chooser only for tipo "F".
		velvonorFormattedDateNascimento = new DateChooserComboAdapter(
				compositeIdentificacao);
		velvonorFormattedDateNascimento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

			}
		});
		velvonorFormattedDateNascimento.setLayoutData(new GridData(SWT.FILL,
				SWT.CENTER, false, false, 1, 1));

		txtDataNascimento = velvonorFormattedDateNascimento.getControl();
		formToolkit.adapt(txtDataNascimento, true, true);
		txtDataNascimento.setToolTipText("Informe a data de nascimento");
		velvonorFormattedDateNascimento.setValue(this.viewModel
				.getClienteFornecedor().getDataNascimento());

		Label lblNomefantasia = new Label(compositeIdentificacao, SWT.NONE);
		lblNomefantasia.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER,
				false, false, 1, 1));
		lblNomefantasia.setText("Nome do Cliente/Empresa");
		formToolkit.adapt(lblNomefantasia, true, true);
		new Label(compositeIdentificacao, SWT.NONE);
		new Label(compositeIdentificacao, SWT.NONE);
		new Label(compositeIdentificacao, SWT.NONE);
		new Label(compositeIdentificacao, SWT.NONE);

		Label lblRazoSocial = new Label(compositeIdentificacao, SWT.NONE);
		lblRazoSocial.setText("Razão social");
		formToolkit.adapt(lblRazoSocial, true, true);
		new Label(compositeIdentificacao, SWT.NONE);
		new Label(compositeIdentificacao, SWT.NONE);
		new Label(compositeIdentificacao, SWT.NONE);

		// Bound to nomeFantasia and limited to 60 characters. The razão social field below has the
		// same limit and is enabled only for tipo de registro other than "F".
		txtNome = new BorderedTextField(compositeIdentificacao, SWT.BORDER);
		GridData gd_txtNome = new GridData(SWT.FILL, SWT.CENTER, false, false,
				5, 1);
		gd_txtNome.widthHint = 320;
		txtNome.setLayoutData(gd_txtNome);
		txtNome.setTextLimit(60);
		txtNome.setToolTipText("Informe o nome, max. 60 caracteres");
		txtNome.setMessage("Informe o nome, max. 60 caracteres (obrigatório)");
		formToolkit.adapt(txtNome, true, true);

		txtRazaoSocial = new BorderedTextField(compositeIdentificacao,
				SWT.BORDER);
		GridData gd_txtRazaoSocial = new GridData(SWT.FILL, SWT.CENTER, false,
				false, 4, 1);
		gd_txtRazaoSocial.widthHint = 320;
		txtRazaoSocial.setLayoutData(gd_txtRazaoSocial);
		txtRazaoSocial.setTextLimit(60);
		txtRazaoSocial
				.setToolTipText("Informe a razão social, max. 60 caracteres");
		txtRazaoSocial
				.setMessage("Informe a razão social, max. 60 caracteres (obrigatório)");
		formToolkit.adapt(txtRazaoSocial, true, true);

	}

	/**
	 * Disposes the old context before building the new one, so the earlier bindings stop writing
	 * into the model. A new binding copies the model value into its widget when it is created,
	 * which is how direct model changes made by lookups and handlers reach the screen.
	 */
	private DataBindingContext atualizaBind() {
		if (bindingContext != null) {
			bindingContext.dispose();
		}
		bindingContext = initDataBinding();
		return bindingContext;
	}

	protected void buscarCep() {
		// A background Job runs the web-service call off the UI thread. The service writes the
		// street data straight into the model through setLogradouroClienteFornecedor. Any
		// exception is logged, a warning is posted to the UI thread with asyncExec, and the job
		// ends with CANCEL_STATUS.
		Job jobBuscarCep = new Job("Buscando pelo CEP...") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// The total is 100 units, of which 20 and 30 are reported before done() closes
					// the task.
					monitor.beginTask(
							"Aguarde enquanto o sistema encontra o endereço",
							100);
					IBuscaCEP buscaCep = CEPWebService.getCep(viewModel
							.getClienteFornecedor().getCep());
					monitor.worked(20);
					buscaCep.setLogradouroClienteFornecedor(viewModel
							.getClienteFornecedor());
					monitor.worked(30);
					monitor.done();
				} catch (Exception e) {
					log.error("Ocorreu um erro ao buscar o CEP do cliente", e);
					Display.getDefault().asyncExec(new Runnable() {

						@Override
						public void run() {
							NotifierHelper
									.notifyWarn("Erro",
											"O CEP inserido não foi encontrado. Preencha o endereço manualmente");
						}
					});
					return Status.CANCEL_STATUS;
				}
				return Status.OK_STATUS;
			}

		};
		// setUser(true) marks the job as user-initiated, so the platform progress UI can show it.
		// The change listener is attached right after scheduling.
		jobBuscarCep.setUser(true);
		jobBuscarCep.schedule();
		// Sends the result back to the UI thread. Success schedules the UIJob below; a cancelled
		// or failed lookup schedules the one in the else branch.
		jobBuscarCep.addJobChangeListener(new JobChangeAdapter() {

			@Override
			public void done(IJobChangeEvent event) {
				UIJob job = new UIJob("Atualizando tela") {

					@Override
					public IStatus runInUIThread(IProgressMonitor monitor) {
						try {
							// The dialog may have been closed while the lookup ran, so both jobs
							// give up when the municipality or bairro field is null or disposed.
							if (txtMunicipio == null
									|| txtBairro == null
									|| (txtMunicipio != null && txtMunicipio
											.isDisposed())
									|| (txtBairro != null && txtBairro
											.isDisposed()))
								return Status.CANCEL_STATUS;
							if (viewModel.getClienteFornecedor() != null)
								if (viewModel.getClienteFornecedor()
										.getMunicipio() != null) {
									Municipio mun = viewModel
											.getClienteFornecedor()
											.getMunicipio();
									txtMunicipio.setText(mun.getNome() + " - "
											+ mun.getEstado().getNome());

								}
							// Same exterior rule as the autocomplete handler, except that the
							// model's country is also cleared. If the lookup left no municipality,
							// this call throws and the catch reports the CEP as not found.
							if (viewModel.getClienteFornecedor().getMunicipio()
									.getEstado().isExterior()) {
								txtPassaporte.setEnabled(true);
								btnConsultaPais.setEnabled(true);
							} else {
								txtPassaporte.setEnabled(false);
								viewModel.getClienteFornecedor()
										.setPassaporte(null);
								txtCodPais.setText("");
								viewModel.getClienteFornecedor().setPais(null);
								btnConsultaPais.setEnabled(false);
							}
							// Rebinding shows the street data the service wrote into the model.
							// Focus then moves to the number field, the next field to fill.
							atualizaBind();
							txtNumero.forceFocus();
						} catch (Exception e) {
							log.error("Ocorreu um erro ao buscar o CEP", e);
							Display.getDefault().asyncExec(new Runnable() {

								@Override
								public void run() {
									NotifierHelper
											.notifyWarn("Erro",
													"O CEP inserido não foi encontrado. Preencha o endereço manualmente");
								}
							});

							return Status.CANCEL_STATUS;
						}
						return Status.OK_STATUS;
					}
				};
				if (event.getResult().isOK())
					job.schedule();
				else {
					// On failure the bindings are rebuilt with bindEnabled added, and the CEP text
					// is selected so that the next keystroke replaces it.
					new UIJob("") {

						@Override
						public IStatus runInUIThread(IProgressMonitor monitor) {
							if (txtMunicipio == null
									|| txtBairro == null
									|| (txtMunicipio != null && txtMunicipio
											.isDisposed())
									|| (txtBairro != null && txtBairro
											.isDisposed()))
								return Status.CANCEL_STATUS;

							initDataBindings = initDataBinding();
							bindEnabled(initDataBindings);
							txtCep.selectAll();
							return Status.OK_STATUS;

						}
					}.schedule();

				}
			}

		});
	}

	/**
	 * A null tipo de registro leaves everything unchanged. For "F" the CPF setup is applied; any
	 * other value gets the CNPJ setup. Both branches end by redrawing the CPF/CNPJ field and
	 * rebinding, which pushes the model values they set, such as the contribuição ICMS, into the
	 * widgets.
	 */
	private void atualizaTipoRegistro() {
		if (this.viewModel.getClienteFornecedor().getTipoRegistro() != null) {
			if (this.viewModel.getClienteFornecedor().getTipoRegistro()
					.equalsIgnoreCase("F")) {
				// Saved records, those with an id, keep their contribuição and only have the state
				// registration field follow it, enabled for CONTRIBUINTE. New records are reset:
				// tipo "F" becomes ISENTO with the field disabled.
				if (this.viewModel.getClienteFornecedor().getId() != null)
					this.txtInscricaoEstadual
							.setEnabled(this.viewModel.getClienteFornecedor()
									.getContribuicaoIcms() == ContribuicaoICMSEnum.CONTRIBUINTE);

				else {
					this.txtInscricaoEstadual.setEnabled(false);
					this.viewModel.getClienteFornecedor().setContribuicaoIcms(
							ContribuicaoICMSEnum.ISENTO);
					// Selects index 1 of ContribuicaoICMSEnum.values(), the combo's input, to
					// match the value just set. The atualizaBind at the end copies the model value
					// into the viewer as well.
					this.comboContribuicao.select(1);
				}

				this.cpfCnpjFormatter.setMascaraCpf();
				// Converts the 14-zero CNPJ-length value that salvarRegistro stores for a blank
				// document into the 11-zero CPF-length value, in both the model and the masked
				// text, so a switch from J to F keeps a value that fits the new mask.
				if (this.viewModel.getClienteFornecedor().getCpfCnpj() != null
						&& this.viewModel.getClienteFornecedor().getCpfCnpj()
								.equals("00000000000000")) {
					this.txtCpfCnpj = this.cpfCnpjFormatter.getControl();
					this.txtCpfCnpj.redraw();
					this.txtCpfCnpj.setFocus();
					this.viewModel.getClienteFornecedor().setCpfCnpj(
							"00000000000");
					this.txtCpfCnpj.setText("000.000.000-00");
				}
				this.txtCpfCnpj.setFocus();
				this.cpfCnpjFormatter.setObrigatorio(false);
				this.txtRazaoSocial.setEnabled(false);
				this.txtRg.setEnabled(true);
				this.txtDataNascimento.setEnabled(true);
				this.velvonorFormattedDateNascimento.setEnabled(true);
				this.btnBuscaCNPJWebService.setEnabled(false);

			} else {
				// Mirror of the "F" branch: saved records follow their contribuição, new ones
				// become CONTRIBUINTE with the state registration field enabled and combo index 0
				// selected.
				if (this.viewModel.getClienteFornecedor().getId() != null)
					this.txtInscricaoEstadual
							.setEnabled(this.viewModel.getClienteFornecedor()
									.getContribuicaoIcms() == ContribuicaoICMSEnum.CONTRIBUINTE);
				else {
					this.txtInscricaoEstadual.setEnabled(true);
					this.viewModel.getClienteFornecedor().setContribuicaoIcms(
							ContribuicaoICMSEnum.CONTRIBUINTE);
					this.comboContribuicao.select(0);
				}
				// The CNPJ branch converts the 11-zero value to 14 zeros, makes the document
				// required, enables razão social and the web lookup, and disables RG and the birth
				// date.
				this.cpfCnpjFormatter.setMascaraCnpj();
				if (this.viewModel.getClienteFornecedor().getCpfCnpj() != null
						&& this.viewModel.getClienteFornecedor().getCpfCnpj()
								.equals("00000000000")) {
					this.txtCpfCnpj = this.cpfCnpjFormatter.getControl();
					this.txtCpfCnpj.redraw();
					this.txtCpfCnpj.setFocus();
					this.viewModel.getClienteFornecedor().setCpfCnpj(
							"00000000000000");
					this.txtCpfCnpj.setText("00.000.000/0000-00");
				}
				this.txtCpfCnpj.setFocus();
				// The CPF/CNPJ field is required only for this branch; the "F" branch sets it as
				// not required.
				this.cpfCnpjFormatter.setObrigatorio(true);
				this.txtRazaoSocial.setEnabled(true);
				this.txtRg.setEnabled(false);
				this.txtDataNascimento.setEnabled(false);
				this.velvonorFormattedDateNascimento.setEnabled(false);
				this.btnBuscaCNPJWebService.setEnabled(true);

			}
			this.txtCpfCnpj.redraw();
			atualizaBind();
		}
	}

	
	/**
	 * Runs only for a non-empty document that CnpjValidator accepts and that the model reports as
	 * a CNPJ. A null document returns silently, and any other failure shows the "CNPJ inválido"
	 * warning.
	 */
	protected void buscaDadosByCnpj() {
		if (viewModel.getClienteFornecedor().getCpfCnpj() == null)
			return;
		if (!viewModel.getClienteFornecedor().getCpfCnpj().isEmpty() && new CnpjValidator().isValid(viewModel.getClienteFornecedor().getCpfCnpj(), null)
				&& viewModel.getClienteFornecedor().isCnpj()) {
			Job jobBuscaDadosByCnpj = new Job("Buscando pelo Cnpj...") {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					try {
						// A total of -1 is IProgressMonitor.UNKNOWN, which shows the progress as
						// indeterminate because the request has no measurable steps.
						monitor.beginTask("Aguarde enquanto o sistema busca os dados da empresa", -1);
						DadosCnpjReceita dados = CNPJWebService.getDadosCNPJWebService(viewModel.getClienteFornecedor().getCpfCnpj());
						// The received data is written straight into the model. A null answer ends
						// the job as cancelled, so the UI step below does not run.
						if (dados != null) {
							dados.setDadosClienteFornecedor(viewModel.getClienteFornecedor());
							monitor.done();
							return Status.OK_STATUS;
						} else
							return Status.CANCEL_STATUS;
					} catch (CNPJWebServiceException e1) {
						// Service failures become an error status that carries the exception
						// message, falling back to the localized message, so the job framework can
						// report it.
						log.error(e1);
						return MessageHelper.createErrorStatus(e1.getMessage()!=null ? e1.getMessage() : e1.getLocalizedMessage());
					}
				}
			};
			// Same pattern as buscarCep: a user job plus a listener that continues on the UI
			// thread only when the result is OK.
			jobBuscaDadosByCnpj.setUser(true);
			jobBuscaDadosByCnpj.schedule();
			jobBuscaDadosByCnpj.addJobChangeListener(new JobChangeAdapter() {
				@Override
				public void done(IJobChangeEvent event) {
					UIJob job = new UIJob("Atualizando tela") {
						@Override
						public IStatus runInUIThread(IProgressMonitor monitor) {
							// A CEP returned by the service chains into buscarCep. stringCep is
							// set first so that the CEP field's next focus loss does not see the
							// CEP as changed and repeat the lookup.
							if(StringUtils.isNotEmpty(viewModel.getClienteFornecedor().getCep())){
								stringCep = viewModel.getClienteFornecedor().getCep();
								buscarCep();
							}									
							// Forces tipo "J" and reapplies the CNPJ setup, which also rebinds, so
							// the data just written into the model appears in the widgets.
							viewModel.getClienteFornecedor().setTipoRegistro("J");
							atualizaTipoRegistro();							
							MessageHelper.openWarning("A busca não traz informações sobre a inscrição estadual.\n\n"
									+ "Devem ser verificadas e revisadas essas e todas as demais informações para um cadastro correto do Cliente/Fornecedor.");
							return Status.OK_STATUS;
						}
					};
					// Cancelled or failed lookups schedule nothing on the UI thread.
					if (event.getResult().isOK())
						job.schedule();
				}
			});
		} else {
			NotifierHelper.notifyWarn("Atenção!", "CNPJ inválido para consulta.");
		}
		
	}

	private void sectionImagemCliente(Composite composite) {
		Section sctnImagemClienteFornecedor = formToolkit.createSection(composite, ExpandableComposite.TITLE_BAR);
		sctnImagemClienteFornecedor.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnImagemClienteFornecedor);
		sctnImagemClienteFornecedor.setText("Imagem do cliente/fornecedor");

		Composite compositeImagemCliente = formToolkit.createComposite(sctnImagemClienteFornecedor, SWT.NONE);
		// Two columns: a narrow column with the add and remove buttons stacked, and the photo
		// label, which takes the remaining width and is 70 pixels high.
		GridLayout gl_compositeImagemCliente = new GridLayout(2, false);
		gl_compositeImagemCliente.horizontalSpacing = 0;
		gl_compositeImagemCliente.marginHeight = 0;
		compositeImagemCliente.setLayout(gl_compositeImagemCliente);
		compositeImagemCliente.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		sctnImagemClienteFornecedor.setClient(compositeImagemCliente);

		Composite compositeBotoes = new Composite(compositeImagemCliente, SWT.NONE);
		compositeBotoes.setLayout(new GridLayout(1, true));
		compositeBotoes.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, false, false));
		formToolkit.adapt(compositeBotoes);

		btnAdicionarFoto = formToolkit.createButton(compositeBotoes, "", SWT.NONE);
		btnAdicionarFoto.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnAdicionarFoto.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, false, false));
		btnAdicionarFoto.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selecionarImagem();
			}
		});

		btnRemoverFoto = formToolkit.createButton(compositeBotoes, "", SWT.NONE);
		btnRemoverFoto.setImage(ImageEnum.ICONE_REMOVER.getImage());
		btnRemoverFoto.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, false, false));
		btnRemoverFoto.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				removerImagem();
			}
		});

		// The image comes from viewModel.getFotoCliente(). removerImagem and selecionarImagem set
		// it again after each change.
		lblFoto = formToolkit.createLabel(compositeImagemCliente, "", SWT.NONE);
		lblFoto.setImage(viewModel.getFotoCliente());
		GridData gd_lblFoto = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd_lblFoto.heightHint = 70;
		lblFoto.setLayoutData(gd_lblFoto);
	}

	protected void removerImagem() {
		try {
			// Clearing the image and then reading getFotoCliente() again shows whatever the view
			// model returns for a record with no image. The buttons then follow presence: add is
			// enabled only without an image, remove only with one.
			viewModel.getClienteFornecedor().setImagemCliente(null);
			lblFoto.setImage(viewModel.getFotoCliente());
			btnAdicionarFoto.setEnabled(viewModel.getClienteFornecedor().getImagemCliente() == null);
			btnRemoverFoto.setEnabled(viewModel.getClienteFornecedor().getImagemCliente() != null);
		} catch (Exception e) {
			log.error("Erro ao remover a imagem", e);
			NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao remover a imagem.", e);
		}
	}

	public void selecionarImagem() {
		try {
			// Offers only .jpg and .jpeg files. If the dialog is cancelled, getFileName() returns
			// an empty name and nothing is changed.
			FileDialog file = new FileDialog(ShellHelper.getActiveShell());
			file.setText("Selecione uma imagem");
			file.setFilterExtensions(new String[] { "*.jpg", "*.jpeg" });
			file.setFilterNames(new String[] { "Arquivos de imagem" });

			String caminho = "";
			String arquivo = "";
			caminho = file.open();
			arquivo = file.getFileName();

			// An image of, for example, 1200x900 passes the height check (900 > 800) and goes
			// through ImageHelper.resizeImagem with 600 and 800. An image of 500x700 is read from
			// its own file unchanged.
			if (!arquivo.equals("")) {
				Image image = ImageHelper.criarImagem(caminho);

				// Images over 600 wide or 800 high are scaled down to 600x800. The resized image
				// is written to a temporary copy, and those file bytes are what get stored.
				String caminhoImagem = caminho;
				if (image.getBounds().height > 800 || image.getBounds().width > 600) {
					image = ImageHelper.resizeImagem(image, 600, 800);
					File temp = File.createTempFile("foto-cliente", ".jpg");
					temp.deleteOnExit();
					caminhoImagem = temp.getAbsolutePath();
					ImageHelper.substituirImagem(caminhoImagem, image);
				}
				File origem = new File(caminhoImagem);
				viewModel.getClienteFornecedor().setImagemCliente(ImageHelper.imageToByte(origem));

				btnAdicionarFoto.setEnabled(viewModel.getClienteFornecedor().getImagemCliente() == null);
				btnRemoverFoto.setEnabled(viewModel.getClienteFornecedor().getImagemCliente() != null);
				lblFoto.setImage(viewModel.getFotoCliente());
				// layout(true) lets the photo label's composite recompute sizes for the new image.
				lblFoto.getParent().layout(true);
			}
		} catch (Exception ex) {
			log.error("Erro ao adicionar a image.", ex);
			NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao adicionar a imagem. Tente novamente.");
		}
	}

	/**
	 * The table shows the list returned by ClienteFornecedorHelper.getEnderecosDistincts, not the
	 * model's own list. For that reason every add or remove sets the viewer input again instead of
	 * only refreshing it.
	 */
	private void createTabFolderOutrosEnderecos() {
		TabItem tbtmOutrosEnderecos = new TabItem(tabFolder, SWT.NONE);
		tbtmOutrosEnderecos.setText("Outros Endereços");
		tbtmOutrosEnderecos.setImage(ResourceManager.getPluginImage("mdfe/map16.png"));

		Composite compositeOutrosEnderecos = new Composite(tabFolder, SWT.NONE);
		tbtmOutrosEnderecos.setControl(compositeOutrosEnderecos);
		formToolkit.paintBordersFor(compositeOutrosEnderecos);
		compositeOutrosEnderecos.setLayout(new GridLayout(1, false));

		Section stcnOutrosEnderecos = formToolkit.createSection(compositeOutrosEnderecos, ExpandableComposite.TITLE_BAR);
		stcnOutrosEnderecos.setText("Outros Endereços");
		stcnOutrosEnderecos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Composite compositeOutrosEnderecosInfos = new Composite(stcnOutrosEnderecos, SWT.NONE);
		compositeOutrosEnderecosInfos.setLayout(new GridLayout(1, false));
		formToolkit.adapt(compositeOutrosEnderecosInfos);
		stcnOutrosEnderecos.setClient(compositeOutrosEnderecosInfos);

		// Two buttons right-aligned above the table, delete first, then add.
		Composite compositeBotoes = new Composite(compositeOutrosEnderecosInfos, SWT.NONE);
		compositeBotoes.setLayoutData(new GridData(SWT.END, SWT.TOP, false, false));
		GridLayout layoutBotoes = new GridLayout(2, false);
		layoutBotoes.marginWidth = 0;
		layoutBotoes.marginHeight = 0;
		layoutBotoes.horizontalSpacing = 5;
		compositeBotoes.setLayout(layoutBotoes);

		btnExcluirOutrosEnderecos = new Button(compositeBotoes, SWT.NONE);
		btnExcluirOutrosEnderecos.setToolTipText("Excluir Endereço");
		btnExcluirOutrosEnderecos.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// SelectionHelper.getObject yields null when nothing is selected, which shows the
				// warning instead of the confirmation.
				Endereco endereco = (Endereco) SelectionHelper.getObject(tvOutrosEnderecos.getSelection());
				if (endereco == null) {
					NotifierHelper.notifyWarn("Atenção!", "Selecione algum endereço");
					return;
				}
				if (MessageHelper.openConfirm("Deseja excluir o endereço?")) {
					viewModel.getClienteFornecedor().getOutrosEnderecos().remove(endereco);
					// Removes from the model list and then derives a new distinct list, so the
					// table shows the remaining addresses.
					tvOutrosEnderecos.setInput(ClienteFornecedorHelper.getEnderecosDistincts(viewModel.getClienteFornecedor().getOutrosEnderecos()));
					tvOutrosEnderecos.refresh();
				}
			}
		});
		btnExcluirOutrosEnderecos.setImage(ImageEnum.ICONE_REMOVER.getImage());
		formToolkit.adapt(btnExcluirOutrosEnderecos, true, true);

		Button btnAdicionarOutrosEnderecos = new Button(compositeBotoes, SWT.NONE);
		btnAdicionarOutrosEnderecos.setToolTipText("Adicionar Endereço");
		btnAdicionarOutrosEnderecos.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The new-address dialog receives the owning ClienteFornecedor. Only OK adds the
				// result; atualizarDados then restripes every table.
				EnderecoClienteFornecedorDialog add = new EnderecoClienteFornecedorDialog(viewModel.getClienteFornecedor());
				if (add.open() == Dialog.OK) {
					Endereco novoEndereco = add.getEndereco();
					viewModel.getClienteFornecedor().getOutrosEnderecos().add(novoEndereco);
					tvOutrosEnderecos.setInput(ClienteFornecedorHelper.getEnderecosDistincts(viewModel.getClienteFornecedor().getOutrosEnderecos()));
					atualizarDados();
					tvOutrosEnderecos.refresh();
				}
			}
		});
		btnAdicionarOutrosEnderecos.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
		formToolkit.adapt(btnAdicionarOutrosEnderecos, true, true);

		Composite compositeTabelaOutrosEnderecos = new Composite(compositeOutrosEnderecosInfos, SWT.NONE);
		compositeTabelaOutrosEnderecos.setLayout(new GridLayout(1, false));
		compositeTabelaOutrosEnderecos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		formToolkit.paintBordersFor(compositeTabelaOutrosEnderecos);

		tvOutrosEnderecos = new TableViewer(compositeTabelaOutrosEnderecos, SWT.FULL_SELECTION | SWT.BORDER);
		tableOutrosEnderecos = tvOutrosEnderecos.getTable();
		tableOutrosEnderecos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 8, 2));
		tableOutrosEnderecos.setLinesVisible(true);
		tableOutrosEnderecos.setHeaderVisible(true);
		formToolkit.paintBordersFor(tableOutrosEnderecos);
		tvOutrosEnderecos.setLabelProvider(new TableLabelProvider());
		tvOutrosEnderecos.setContentProvider(ArrayContentProvider.getInstance());
		// Double-click edits the selected Endereco instance itself in the dialog. Any close other
		// than OK passes that instance to EntityManagerHelper.refresh before the table is redrawn.
		tvOutrosEnderecos.addDoubleClickListener(event -> {
			Endereco endereco = (Endereco) SelectionHelper.getObject(event.getSelection());
			if (endereco == null) {
				NotifierHelper.notifyWarn("Atenção!", "Selecione algum endereço");
				return;
			}
			EnderecoClienteFornecedorDialog dialog = new EnderecoClienteFornecedorDialog(endereco);
			if (dialog.open() != Dialog.OK)
				EntityManagerHelper.refresh(endereco);
			tvOutrosEnderecos.refresh();
		});

		// Each column label provider substitutes an empty string for a null value, and the
		// município column shows only the name.
		TableViewerColumn tvcIdentificação = new TableViewerColumn(tvOutrosEnderecos, SWT.NONE);
		tvcIdentificação.getColumn().setText("Identificação");
		tvcIdentificação.getColumn().setWidth(150);
		tvcIdentificação.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Endereco endereco = (Endereco) element;
				return endereco.getIdentificacao() != null ? endereco.getIdentificacao() : "";
			}
		});

		TableViewerColumn tvcInscriçãoEstadual = new TableViewerColumn(tvOutrosEnderecos, SWT.NONE);
		tvcInscriçãoEstadual.getColumn().setText("Inscrição Estadual");
		tvcInscriçãoEstadual.getColumn().setWidth(100);
		tvcInscriçãoEstadual.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Endereco endereco = (Endereco) element;
				return endereco.getInscricaoEstadual() != null ? endereco.getInscricaoEstadual() : "";
			}
		});

		TableViewerColumn tvcEndereço = new TableViewerColumn(tvOutrosEnderecos, SWT.NONE);
		tvcEndereço.getColumn().setText("Endereço");
		tvcEndereço.getColumn().setWidth(200);
		tvcEndereço.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Endereco endereco = (Endereco) element;
				return endereco.getEnderecoCompleto() != null ? endereco.getEnderecoCompleto() : "";
			}
		});

		TableViewerColumn tvcMunicípio = new TableViewerColumn(tvOutrosEnderecos, SWT.NONE);
		tvcMunicípio.getColumn().setText("Municipio");
		tvcMunicípio.getColumn().setWidth(150);
		tvcMunicípio.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Endereco endereco = (Endereco) element;
				return endereco.getMunicipio() != null ? endereco.getMunicipio().getNome() : "";
			}
		});
		// Fills the table at construction. atualizarDadosTable leaves it empty when the record has
		// no other addresses.
		atualizarDadosTable(tvOutrosEnderecos, tableOutrosEnderecos, ClienteFornecedorHelper.getEnderecosDistincts(viewModel.getClienteFornecedor().getOutrosEnderecos()));
	}

	/**
	 * Disabled date, user and company fields that are filled only by the bindings in
	 * initDataBinding, which bind them only once they have been created.
	 */
	private void createTabFolderLog() {
		TabItem tbtmLog = new TabItem(tabFolder, SWT.NONE);
		tbtmLog.setText("Log");
		tbtmLog.setImage(ResourceManager.getPluginImage("log/log16.png"));
		
		Composite compositeLog = new Composite(tabFolder, SWT.NONE);
		tbtmLog.setControl(compositeLog);
		formToolkit.paintBordersFor(compositeLog);
		compositeLog.setLayout(new GridLayout(1, false));
		
		Section sctnLog = formToolkit.createSection(compositeLog, Section.TITLE_BAR);
		sctnLog.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		formToolkit.paintBordersFor(sctnLog);
		sctnLog.setText("Log");
		
		Composite compositeLogInfos = formToolkit.createComposite(sctnLog, SWT.NONE);
		formToolkit.paintBordersFor(compositeLogInfos);
		sctnLog.setClient(compositeLogInfos);
		compositeLogInfos.setLayout(new GridLayout(5, false));
		
		Label lblDataCadastro = new Label(compositeLogInfos, SWT.NONE);
		lblDataCadastro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDataCadastro, true, true);
		lblDataCadastro.setText("Data cadastro");

		// The formatted date controls are bound to log.dataCadastro and log.dataAlteracao with the
		// string/date converters.
		txtDataCadastro = new VelvonorFormattedDateText(compositeLogInfos).getControl();
		txtDataCadastro.setEnabled(false);
		GridData gdTxtDataCadastro = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtDataCadastro.widthHint = 90;
		txtDataCadastro.setLayoutData(gdTxtDataCadastro);
		formToolkit.adapt(txtDataCadastro, true, true);
		
		Label lblUsuarioCadastro = new Label(compositeLogInfos, SWT.NONE);
		lblUsuarioCadastro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblUsuarioCadastro, true, true);
		lblUsuarioCadastro.setText("Usuário cadastro");

		txtUsuarioCadastro = new Text(compositeLogInfos, SWT.BORDER);
		txtUsuarioCadastro.setEnabled(false);
		txtUsuarioCadastro.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1));
		formToolkit.adapt(txtUsuarioCadastro, true, true);
		
		Label lblDataAlteracao = new Label(compositeLogInfos, SWT.NONE);
		lblDataAlteracao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDataAlteracao, true, true);
		lblDataAlteracao.setText("Data alteração");

		txtDataAlteracao = new VelvonorFormattedDateText(compositeLogInfos).getControl();
		txtDataAlteracao.setEnabled(false);
		txtDataAlteracao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtDataAlteracao, true, true);

		Label lblUsuarioAlteracao = new Label(compositeLogInfos, SWT.NONE);
		lblUsuarioAlteracao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblUsuarioAlteracao, true, true);
		lblUsuarioAlteracao.setText("Usuário alteração");

		txtUsuarioAlteracao = new Text(compositeLogInfos, SWT.BORDER);
		txtUsuarioAlteracao.setEnabled(false);
		GridData gd_txtUsuarioAlteracao = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
		gd_txtUsuarioAlteracao.widthHint = 265;
		txtUsuarioAlteracao.setLayoutData(gd_txtUsuarioAlteracao);
		formToolkit.adapt(txtUsuarioAlteracao, true, true);
		
		Label lblEmpresa = new Label(compositeLogInfos, SWT.NONE);
		lblEmpresa.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblEmpresa, true, true);
		lblEmpresa.setText("Empresa");

		txtEmpresa = new Text(compositeLogInfos, SWT.BORDER);
		txtEmpresa.setEnabled(false);
		txtEmpresa.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));
		formToolkit.adapt(txtEmpresa, true, true);
	}

	private void createTabFolderTabelaPreco() {
		TabItem tbtmTabelasPreco = null;
		// The tab exists only when the logged company has a preference with price tables turned
		// on. Without it tvTabelasPreco and tableTabelasPreco stay null, which atualizarDadosTable
		// accepts through its null check.
		if(PreferenciaHelper.getPreferenciaEmpresaLogada() != null &&
				PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco()) {
			
			tbtmTabelasPreco = new TabItem(tabFolder, SWT.NONE);
			tbtmTabelasPreco.setText("Tabelas de Preço");
			tbtmTabelasPreco.setImage(ResourceManager.getPluginImage("produto/tabelaPreco16.png"));
		}
		
		if(tbtmTabelasPreco != null) {
			GridData gdSctnTabelasPreco = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
			gdSctnTabelasPreco.widthHint = 397;
			Section sctnTabelaPreco = formToolkit.createSection(tabFolder, Section.TITLE_BAR);
			tbtmTabelasPreco.setControl(sctnTabelaPreco);
			
			sctnTabelaPreco.setLayoutData(gdSctnTabelasPreco);
			formToolkit.paintBordersFor(sctnTabelaPreco);
			sctnTabelaPreco.setText("Tabelas de Preço");
			
			Composite compositeTabelaPreco = formToolkit.createComposite(sctnTabelaPreco, SWT.NONE);
			formToolkit.paintBordersFor(compositeTabelaPreco);
			sctnTabelaPreco.setClient(compositeTabelaPreco);
			compositeTabelaPreco.setLayout(new GridLayout(6, false));
			
			// Six columns: the code field (span 2), the search button and three blank labels make
			// the first row. The table's composite spans all six below.
			txtAdicionarTabelasPreco = new Text(compositeTabelaPreco, SWT.BORDER);
			GridData gdtext = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
			gdtext.widthHint = 258;
			txtAdicionarTabelasPreco.setLayoutData(gdtext);
			txtAdicionarTabelasPreco.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent e) {
					// Acts on key release of Enter or Tab with non-empty text. The text is used as
					// a price-table code; an unknown code shows an error, and a known one goes
					// through adicionarTabela, which rejects duplicates.
					if(e.character == SWT.CR || e.character == SWT.TAB) {
						if(txtAdicionarTabelasPreco.getText() != null && !txtAdicionarTabelasPreco.getText().isEmpty()) {
							TabelaPreco tabela = serviceTabelaPreco.findByCodigo(txtAdicionarTabelasPreco.getText());
							
							if(tabela == null) {
								NotifierHelper.notifyErro("Erro ao adicionar", "Tabela de preço não cadastrada ou desativada.");
							} else {
								adicionarTabela(tabela);
							}
							
							// Selecting the whole text lets the next typed code replace it.
							txtAdicionarTabelasPreco.selectAll();
						}
					}
				}
			});
			formToolkit.adapt(txtAdicionarTabelasPreco, true, true);
			
			Button btnBuscarTabelasPreco = new Button(compositeTabelaPreco, SWT.NONE);
			formToolkit.adapt(btnBuscarTabelasPreco, true, true);
			btnBuscarTabelasPreco.setText("");
			btnBuscarTabelasPreco.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Lists every price table of the logged company; a cancelled dialog returns
					// null and adds nothing.
					TabelaPreco selecionado = DialogHelper.openTabelasPrecoSelectionDialogList(
							serviceTabelaPreco.findAll(EmpresaHelper.getEmpresaLogada()), true);
					
					if(selecionado != null)
						adicionarTabela(selecionado);
				}
			});
			btnBuscarTabelasPreco.setImage(ImageEnum.ICONE_BUSCAR.getImage());
			// empty cells to complete the grid row
			new Label(compositeTabelaPreco, SWT.NONE);
			new Label(compositeTabelaPreco, SWT.NONE);
			new Label(compositeTabelaPreco, SWT.NONE);
			
			// The fixed width hints (1330 for the composite, 900 for the table) and the column
			// widths 270 + 1045 = 1315 keep the table close to the composite's width.
			Composite compositeTabelaPrecoTv = new Composite(compositeTabelaPreco, SWT.NONE);
			compositeTabelaPrecoTv.setLayout(new GridLayout(1, false));
			GridData gd_compositeTabelaPreco = new GridData(SWT.BEGINNING, SWT.FILL, false, true);
			gd_compositeTabelaPreco.horizontalSpan = 6;
			gd_compositeTabelaPreco.widthHint = 1330;
			compositeTabelaPrecoTv.setLayoutData(gd_compositeTabelaPreco);
			formToolkit.paintBordersFor(compositeTabelaPrecoTv);
			
			tvTabelasPreco = new TableViewer(compositeTabelaPrecoTv, SWT.BORDER | SWT.FULL_SELECTION);
			tableTabelasPreco = tvTabelasPreco.getTable();
			GridData gd_tableTabelaPreco = new GridData(SWT.FILL, SWT.FILL, true, true, 6, 3);
			gd_tableTabelaPreco.widthHint = 900;
			tableTabelasPreco.setLayoutData(gd_tableTabelaPreco);
			tableTabelasPreco.setLinesVisible(true);
			tableTabelasPreco.setHeaderVisible(true);
			formToolkit.paintBordersFor(tableTabelasPreco);
			tvTabelasPreco.setLabelProvider(new TableLabelProvider());
			tvTabelasPreco.setContentProvider(ArrayContentProvider.getInstance());
			// Runs before the columns exist. The setInput further down gives the model list to the
			// viewer again once the columns are in place.
			atualizarDadosTable(tvTabelasPreco, tableTabelasPreco, viewModel.getClienteFornecedor().getCliforTabelasPreco());
			
			TableViewerColumn tvcCodigo = new TableViewerColumn(tvTabelasPreco, SWT.NONE);
			tvcCodigo.setLabelProvider(new ColumnLabelProvider() {
				public Image getImage(Object element) {
					ClienteFornecedorTabelaPreco tabela = (ClienteFornecedorTabelaPreco) element;
					// Only the default price table gets a green icon in the code column; every
					// other row shows no image.
					if(tabela.getPadrao()) {
						String path = Cores.GREEN.getPath16(); 
						return ResourceManager.getPluginImage("br.com.velvonor.ecf", path);
					}
					return null;
				}
				@Override
				public String getText(Object element) {
					ClienteFornecedorTabelaPreco tabela = (ClienteFornecedorTabelaPreco) element;
					return tabela.getTabelaPreco().getCodigo();
				}
			});
			TableColumn tblclmnCodigo = tvcCodigo.getColumn();
			tblclmnCodigo.setAlignment(SWT.CENTER);
			tblclmnCodigo.setWidth(270);
			tblclmnCodigo.setText("Código");

			TableViewerColumn tvcNomeTabela = new TableViewerColumn(tvTabelasPreco, SWT.NONE);
			tvcNomeTabela.setLabelProvider(new ColumnLabelProvider() {
				@Override
				public String getText(Object element) {
					ClienteFornecedorTabelaPreco tabela = (ClienteFornecedorTabelaPreco) element;
					return tabela.getTabelaPreco().getNome();
				}
			});
			TableColumn tblclmnNomeTabela = tvcNomeTabela.getColumn();
			tblclmnNomeTabela.setWidth(1045);
			tblclmnNomeTabela.setText("Nome");
			
			// The input is the model's own list, so the add and remove paths only need refresh()
			// to show changes.
			tvTabelasPreco.setInput(viewModel.getClienteFornecedor().getCliforTabelasPreco());
			
			Menu menuTabelasPreco = new Menu(tableTabelasPreco);
			tableTabelasPreco.setMenu(menuTabelasPreco);
			
			MenuItem mntmPadrao = new MenuItem(menuTabelasPreco, SWT.NONE);
			mntmPadrao.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					IStructuredSelection selecao =  (IStructuredSelection) tvTabelasPreco.getSelection();
					if(selecao.isEmpty()) {
						NotifierHelper.notifyWarn("Atenção!", "Selecione uma tabela de preço!");
					} else {
						// Every entry is unmarked before the selected one is marked, so this
						// action leaves exactly one default table. The next item unmarks only the
						// selected entry and may leave none.
						for(ClienteFornecedorTabelaPreco tabela : viewModel.getClienteFornecedor().getCliforTabelasPreco()) {
							tabela.setPadrao(false);
						}
						
						ClienteFornecedorTabelaPreco selecionada = (ClienteFornecedorTabelaPreco) selecao.getFirstElement();
						selecionada.setPadrao(true);
						tvTabelasPreco.refresh();
					}
				}
			});
			mntmPadrao.setImage(ResourceManager.getPluginImage("funcoes/check16.png"));
			mntmPadrao.setText("Tornar tabela padrão");
			
			mntmDesfazerPadrao = new MenuItem(menuTabelasPreco, SWT.NONE);
			// Unmarks only the selected table; the other entries keep their flag.
			mntmDesfazerPadrao.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					IStructuredSelection selecao =  (IStructuredSelection) tvTabelasPreco.getSelection();
					if(selecao.isEmpty()) {
						NotifierHelper.notifyWarn("Atenção!", "Selecione uma tabela de preço!");
					} else {
						ClienteFornecedorTabelaPreco selecionada = (ClienteFornecedorTabelaPreco) selecao.getFirstElement();
						selecionada.setPadrao(false);
						
						tvTabelasPreco.refresh();
					}
				}
			});
			mntmDesfazerPadrao.setImage(ImageEnum.ICONE_CANCELAR.getImage());
			mntmDesfazerPadrao.setText("Desmarcar como tabela padrão");
			
			MenuItem mntmRemover = new MenuItem(menuTabelasPreco, SWT.NONE);
			// Removes the selected link from the model list, which is also the viewer's input, so
			// a refresh shows the change.
			mntmRemover.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					IStructuredSelection selecao =  (IStructuredSelection) tvTabelasPreco.getSelection();
					if(selecao.isEmpty()) {
						NotifierHelper.notifyWarn("Atenção!", "Selecione uma tabela de preço!");
					} else {
						ClienteFornecedorTabelaPreco selecionada = (ClienteFornecedorTabelaPreco) selecao.getFirstElement();
						viewModel.getClienteFornecedor().getCliforTabelasPreco().remove(selecionada);
						
						tvTabelasPreco.refresh();
					}
				}
			});
			mntmRemover.setImage(ImageEnum.ICONE_REMOVER.getImage());
			mntmRemover.setText("Remover");
		}
	}

	/**
	 * Equipment links are kept in both directions: adding sets the equipment's ClienteFornecedor
	 * and removing clears it, besides changing the model list.
	 */
	private void createTabFolderEquipamentos() {
		TabItem tbtmEquipamentos = new TabItem(tabFolder, SWT.NONE);
		tbtmEquipamentos.setText("Equipamentos");
		tbtmEquipamentos.setImage(ResourceManager.getPluginImage("ordemServico/equipamentos16.png"));
		
		Composite compositeEquipamentos = new Composite(tabFolder, SWT.NONE);
		tbtmEquipamentos.setControl(compositeEquipamentos);
		formToolkit.paintBordersFor(compositeEquipamentos);
		compositeEquipamentos.setLayout(new GridLayout(1, false));
		
		Section sctnEquipamentos = formToolkit.createSection(compositeEquipamentos, Section.TITLE_BAR);
		sctnEquipamentos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 3));
		sctnEquipamentos.setText("Equipamentos");
		Composite compositeEquipamentosComBotoes = formToolkit.createComposite(sctnEquipamentos, SWT.NONE);
		formToolkit.paintBordersFor(compositeEquipamentosComBotoes);
		sctnEquipamentos.setClient(compositeEquipamentosComBotoes);
		compositeEquipamentosComBotoes.setLayout(new GridLayout(1, false));
		formToolkit.adapt(compositeEquipamentosComBotoes);
		
		Composite compositeBotoes = new Composite(compositeEquipamentosComBotoes, SWT.NONE);
		compositeBotoes.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, true, false));
		GridLayout layoutBotoes = new GridLayout(2, false);
		layoutBotoes.marginWidth = 0;
		layoutBotoes.marginHeight = 0;
		layoutBotoes.marginRight = 5;
		layoutBotoes.horizontalSpacing = 5;
		compositeBotoes.setLayout(layoutBotoes);
		
		btnExcluirEquipamento = new Button(compositeBotoes, SWT.NONE);
		btnExcluirEquipamento.setBounds(1437, 0, 27, 27);
		btnExcluirEquipamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// An empty selection returns without any message, unlike the other delete buttons
				// in this dialog.
				final IStructuredSelection selecao = (IStructuredSelection) tvEquipamentos.getSelection();

				if (selecao.isEmpty()) {
					return;
				}

				if (MessageHelper.openConfirm("Deseja remover o equipamento selecionado?")) {

					Equipamento equi = (Equipamento) selecao.getFirstElement();

					// The contains check keeps the back-reference from being cleared on equipment
					// that is not in this record's list.
					if (equi != null && viewModel.getClienteFornecedor().getEquipamentos().contains(equi)) {
						equi.setClienteFornecedor(null);
						viewModel.getClienteFornecedor().getEquipamentos().remove(equi);
						tvEquipamentos.refresh();
					}
				}
			}
		});
		btnExcluirEquipamento.setImage(ImageEnum.ICONE_REMOVER.getImage());
		formToolkit.adapt(btnExcluirEquipamento, true, true);
		
		btnAdicionarEquipamento = new Button(compositeBotoes, SWT.NONE);
		btnAdicionarEquipamento.setBounds(1465, 0, 27, 27);
		btnAdicionarEquipamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// A null result from the dialog and equipment already in the list (by equals) are
				// both ignored.
				final Equipamento equipamento = DialogHelper.openEquipamentoSelecionDialog();

				if (equipamento != null && !viewModel.getClienteFornecedor().getEquipamentos().contains(equipamento)) {
					equipamento.setClienteFornecedor(viewModel.getClienteFornecedor());
					viewModel.getClienteFornecedor().getEquipamentos().add(equipamento);
					atualizarDados();
					tvEquipamentos.refresh();
				}
			}
		});
		btnAdicionarEquipamento.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
		formToolkit.adapt(btnAdicionarEquipamento, true, true);
		
		Composite compositeTabelaEquipamento = new Composite(compositeEquipamentosComBotoes, SWT.NONE);
		compositeTabelaEquipamento.setLayout(new GridLayout(1, false));
		compositeTabelaEquipamento.setLayoutData(new GridData(SWT.BEGINNING, SWT.FILL, true, true));
		formToolkit.paintBordersFor(compositeTabelaEquipamento);
		
		tvEquipamentos = new TableViewer(compositeTabelaEquipamento, SWT.FULL_SELECTION | SWT.BORDER);
		tableEquipamentos = tvEquipamentos.getTable();
		tableEquipamentos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 8, 2));
		tableEquipamentos.setLinesVisible(true);
		tableEquipamentos.setHeaderVisible(true);
		formToolkit.paintBordersFor(tableEquipamentos);
		
		tvEquipamentos.setLabelProvider(new TableLabelProvider());
		tvEquipamentos.setContentProvider(ArrayContentProvider.getInstance());

		// Fills the table before the columns are added. Later changes go through refresh(), and
		// atualizarDados restripes the rows.
		atualizarDadosTable(tvEquipamentos, tableEquipamentos, viewModel.getClienteFornecedor().getEquipamentos());
		
		TableViewerColumn tvcIdentificacaoEquipamento = new TableViewerColumn(tvEquipamentos, SWT.NONE);
		// Each equipment column returns the value or null, and the marca column shows the brand's
		// description.
		tvcIdentificacaoEquipamento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				final Equipamento equip = (Equipamento) element;

				if (equip.getIdentificacao() != null) {
					return equip.getIdentificacao();
				}
				
				return null;
			}
		});
		TableColumn tblclmnIdentificacaoEquip = tvcIdentificacaoEquipamento.getColumn();
		tblclmnIdentificacaoEquip.setWidth(200);
		tblclmnIdentificacaoEquip.setText("Identificação");
		
		TableViewerColumn tvcDescricaoEquipamento = new TableViewerColumn(tvEquipamentos, SWT.NONE);
		tvcDescricaoEquipamento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				final Equipamento equip = (Equipamento) element;

				if (equip.getDescricao() != null) {
					return equip.getDescricao();
				}
				
				return null;
			}
		});
		TableColumn tblclmnDescricaoEquip = tvcDescricaoEquipamento.getColumn();
		tblclmnDescricaoEquip.setWidth(220);
		tblclmnDescricaoEquip.setText("Descrição");
		
		TableViewerColumn tvcMarcaEquipamento = new TableViewerColumn(tvEquipamentos, SWT.NONE);
		tvcMarcaEquipamento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				final Equipamento equip = (Equipamento) element;

				if (equip.getMarca() != null) {
					return equip.getMarca().getDescricao();
				}
				
				return null;
			}
		});
		TableColumn tblclmnMarcaEquip = tvcMarcaEquipamento.getColumn();
		tblclmnMarcaEquip.setWidth(150);
		tblclmnMarcaEquip.setText("Marca");
		
		TableViewerColumn tvcObservacaoEquipamento = new TableViewerColumn(tvEquipamentos, SWT.NONE);
		tvcObservacaoEquipamento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				final Equipamento equip = (Equipamento) element;

				if (equip.getObservacao() != null) {
					return equip.getObservacao();
				}
				
				return null;
			}
		});
		TableColumn tblclmnObservacaoEquip = tvcObservacaoEquipamento.getColumn();
		tblclmnObservacaoEquip.setWidth(300);
		tblclmnObservacaoEquip.setText("Observação");
		
		tvEquipamentos.refresh();
	}

	/**
	 * Builds the Observações tab. The Campos adicionais tab is created in the middle of this
	 * method, so in the tab order it follows Observações.
	 */
	private void createTabFolderObservacoes() {
		TabItem tbtmObservacoes = new TabItem(tabFolder, SWT.NONE);
		tbtmObservacoes.setText("Observações");
		tbtmObservacoes.setImage(ResourceManager.getPluginImage("fornecedor/observacoes16.png"));
		
		Composite compositeObservacoes = new Composite(tabFolder, SWT.NONE);
		tbtmObservacoes.setControl(compositeObservacoes);
		formToolkit.paintBordersFor(compositeObservacoes);
		compositeObservacoes.setLayout(new GridLayout(1, false));
		
		Section sctnObservacao = formToolkit.createSection(compositeObservacoes, Section.TITLE_BAR);
		sctnObservacao.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		formToolkit.paintBordersFor(sctnObservacao);
		sctnObservacao.setText("Observações");

		// The extra-fields tab only appears when at least one extra field is registered
		if (!new CampoAdicionalService().findAll().isEmpty()) {
			// The section is the tab's direct control, and carregarCamposAdicionais fills its
			// two-column composite with one label and one text per active field.
			TabItem tbtmCamposAdicionais = new TabItem(tabFolder, SWT.NONE);
			tbtmCamposAdicionais.setText("Campos adicionais");
			tbtmCamposAdicionais.setImage(ResourceManager.getPluginImage("campoAdicional/campo16.png"));
			Section sctnCamposAdicionais = formToolkit.createSection(tabFolder, Section.TITLE_BAR);
			tbtmCamposAdicionais.setControl(sctnCamposAdicionais);
			sctnCamposAdicionais.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1));
			formToolkit.paintBordersFor(sctnCamposAdicionais);
			sctnCamposAdicionais.setText("Campos adicionais");
			Composite compositeCamposAdicionais = formToolkit.createComposite(sctnCamposAdicionais, SWT.NONE);
			formToolkit.paintBordersFor(compositeCamposAdicionais);
			sctnCamposAdicionais.setClient(compositeCamposAdicionais);
			compositeCamposAdicionais.setLayout(new GridLayout(2, false));
			carregarCamposAdicionais(compositeCamposAdicionais);
		}
		
		Composite compositeObservacao = formToolkit.createComposite(sctnObservacao, SWT.NONE);
		formToolkit.paintBordersFor(compositeObservacao);
		sctnObservacao.setClient(compositeObservacao);
		compositeObservacao.setLayout(new GridLayout(1, false));
		
		// Multi-line, wrapping and scrollable. It is bound to observacoes only if initDataBinding
		// runs after it exists.
		txtObservacao = new Text(compositeObservacao, SWT.BORDER | SWT.WRAP | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		txtObservacao.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 2));
		formToolkit.adapt(txtObservacao, true, true);
		
		Section sctnOutrasObservacoes = formToolkit.createSection(compositeObservacao, Section.TITLE_BAR);
		sctnOutrasObservacoes.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1));
		formToolkit.paintBordersFor(sctnOutrasObservacoes);
		sctnOutrasObservacoes.setText("Outras informações");
		Composite compositeOutrasInformacoes = formToolkit.createComposite(sctnOutrasObservacoes, SWT.NONE);
		formToolkit.paintBordersFor(compositeOutrasInformacoes);
		sctnOutrasObservacoes.setClient(compositeOutrasInformacoes);
		compositeOutrasInformacoes.setLayout(new GridLayout(1, false));
		
		// Bound to condicionalNaoPermitido in initDataBinding.
		btnCondicionalNaoPermitido = new Button(compositeOutrasInformacoes, SWT.CHECK);
		formToolkit.adapt(btnCondicionalNaoPermitido, true, true);
		btnCondicionalNaoPermitido.setText(" Não permitir condicional.");
	}	

	/**
	 * Two columns: the Contatos adicionais section spans two rows on the left, Dependentes fills
	 * the top right and Vendedor the bottom right.
	 */
	private void createTabFolderContatosAdicionaisERelacionamentos() {
		TabItem tbtmContAdicRelacionamentos = new TabItem(tabFolder, SWT.NONE);
		tbtmContAdicRelacionamentos.setText("Contatos Adicionais e Relacionamentos");
		tbtmContAdicRelacionamentos.setImage(ResourceManager.getPluginImage("fornecedor/contatos_adicionais_e_relacionados16.png"));

		Composite compositeContAdcRelacionamento = new Composite(tabFolder, SWT.NONE);
		tbtmContAdicRelacionamentos.setControl(compositeContAdcRelacionamento);
		formToolkit.paintBordersFor(compositeContAdcRelacionamento);
		compositeContAdcRelacionamento.setLayout(new GridLayout(2, false));

		Section sctnContatosAdicionais = formToolkit.createSection(compositeContAdcRelacionamento, Section.TITLE_BAR);
		sctnContatosAdicionais.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 1, 2));
		formToolkit.paintBordersFor(sctnContatosAdicionais);
		sctnContatosAdicionais.setText("Contatos adicionais");

		Composite compositeContatosAdicionais = formToolkit.createComposite(sctnContatosAdicionais, SWT.NONE);
		formToolkit.paintBordersFor(compositeContatosAdicionais);
		sctnContatosAdicionais.setClient(compositeContatosAdicionais);
		compositeContatosAdicionais.setLayout(new GridLayout(1, false));

		Section sctnDepententes = formToolkit.createSection(compositeContAdcRelacionamento, Section.TITLE_BAR);
		sctnDepententes.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(sctnDepententes);
		sctnDepententes.setText("Dependentes");

		Composite compositeDependentes = formToolkit.createComposite(sctnDepententes, SWT.NONE);
		formToolkit.paintBordersFor(compositeDependentes);
		sctnDepententes.setClient(compositeDependentes);
		GridLayout gl_compositeDependentes = new GridLayout(1, false);
		gl_compositeDependentes.marginHeight = 0;
		compositeDependentes.setLayout(gl_compositeDependentes);
		formToolkit.adapt(compositeDependentes);

		Composite compositeBotoesDependentes = new Composite(compositeDependentes, SWT.NONE);
		compositeBotoesDependentes.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false));
		GridLayout layoutBotoesDependentes = new GridLayout(2, false);
		layoutBotoesDependentes.marginWidth = 0;
		layoutBotoesDependentes.marginHeight = 0;
		layoutBotoesDependentes.horizontalSpacing = 5;
		compositeBotoesDependentes.setLayout(layoutBotoesDependentes);

		// Removes the selected dependent from the model after confirmation. An empty selection
		// warns and does nothing.
		btnExcluirDependente = new Button(compositeBotoesDependentes, SWT.NONE);
		btnExcluirDependente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection selecao = (IStructuredSelection) tvDependentes.getSelection();
				if (selecao.isEmpty()) {
					NotifierHelper.notifyWarn("Atenção!", "Selecione algum dependente");
					return;
				}

				if (MessageHelper.openConfirm("Deseja excluir o dependente?")) {
					Dependente firstElement = (Dependente) selecao.getFirstElement();
					viewModel.getClienteFornecedor().getDependentes().remove(firstElement);
					tvDependentes.refresh();
				}

			}
		});
		btnExcluirDependente.setImage(ImageEnum.ICONE_REMOVER.getImage());
		formToolkit.adapt(btnExcluirDependente, true, true);

		// A dependent accepted with OK gets this record as its owner before it joins the model
		// list; cancelling adds nothing.
		btnAdicionarDependente = new Button(compositeBotoesDependentes, SWT.NONE);
		btnAdicionarDependente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				AdicionarEditarDependenteDialog add = new AdicionarEditarDependenteDialog(ShellHelper.getActiveShell());
				if (add.open() == Window.OK) {
					Dependente novoDependente = add.getDependente();
					novoDependente.setClienteFornecedor(viewModel.getClienteFornecedor());
					viewModel.getClienteFornecedor().getDependentes().add(novoDependente);
					atualizarDados();
					tvDependentes.refresh();
				}
			}
		});
		btnAdicionarDependente.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
		formToolkit.adapt(btnAdicionarDependente, true, true);

		tvDependentes = new TableViewer(compositeDependentes, SWT.BORDER | SWT.FULL_SELECTION);
		tableDependentes = tvDependentes.getTable();
		tableDependentes.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		tableDependentes.setLinesVisible(true);
		tableDependentes.setHeaderVisible(true);
		formToolkit.paintBordersFor(tableDependentes);
		tvDependentes.setLabelProvider(new TableLabelProvider());
		tvDependentes.setContentProvider(ArrayContentProvider.getInstance());
		// On OK, the selected element is removed and the object returned by the dialog is added in
		// its place, followed by a refresh.
		tvDependentes.addDoubleClickListener(event -> {
			IStructuredSelection selecao = (IStructuredSelection) event.getSelection();
			if (selecao.isEmpty()) {
				NotifierHelper.notifyWarn("Atenção!", "Selecione algum dependente");
				return;
			}

			AdicionarEditarDependenteDialog editar = new AdicionarEditarDependenteDialog((Dependente) selecao.getFirstElement());
			if (editar.open() == Window.OK) {
				Dependente dependenteEditado = editar.getDependente();
				viewModel.getClienteFornecedor().getDependentes().remove(selecao.getFirstElement());
				viewModel.getClienteFornecedor().getDependentes().add(dependenteEditado);
				tvDependentes.refresh();
			}
		});

		TableViewerColumn tvcNome = new TableViewerColumn(tvDependentes, SWT.NONE);
		tvcNome.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Dependente dep = (Dependente) element;
				return dep.getNome();
			}
		});
		TableColumn tblclmnNome = tvcNome.getColumn();
		tblclmnNome.setWidth(120);
		tblclmnNome.setText("Nome");

		TableViewerColumn tvcCpf = new TableViewerColumn(tvDependentes, SWT.NONE);
		tvcCpf.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return FormatterHelper.formatarCpfCnpj(((Dependente) element).getCpf());
			}
		});
		TableColumn tblclmnCpf = tvcCpf.getColumn();
		tblclmnCpf.setWidth(100);
		tblclmnCpf.setText("CPF");

		TableViewerColumn tvcDataNasc = new TableViewerColumn(tvDependentes, SWT.NONE);
		tvcDataNasc.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Date data = ((Dependente) element).getDataNascimento();
				return data != null ? DateFormat.getDateInstance().format(data) : "";
			}
		});
		TableColumn tblclmnDataNasc = tvcDataNasc.getColumn();
		tblclmnDataNasc.setWidth(135);
		tblclmnDataNasc.setText("Data nascimento");

		// Contacts get a one-column composite with a right-aligned button bar over the table, the
		// same layout as the dependents.
		Composite compositeTabelaContatosAdicionais = new Composite(compositeContatosAdicionais, SWT.NONE);
		GridLayout gl_compositeTabelaContatosAdicionais = new GridLayout(1, false);
		gl_compositeTabelaContatosAdicionais.marginHeight = 0;
		compositeTabelaContatosAdicionais.setLayout(gl_compositeTabelaContatosAdicionais);
		compositeTabelaContatosAdicionais.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		formToolkit.paintBordersFor(compositeTabelaContatosAdicionais);

		Composite compositeBotoes = new Composite(compositeTabelaContatosAdicionais, SWT.NONE);
		compositeBotoes.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false));
		GridLayout layoutBotoes = new GridLayout(2, false);
		layoutBotoes.marginWidth = 0;
		layoutBotoes.marginHeight = 0;
		layoutBotoes.horizontalSpacing = 5;
		compositeBotoes.setLayout(layoutBotoes);

		// Removes the selected contact from the model after confirmation; an empty selection only
		// warns.
		Button btnExcluirContatoAdicional = new Button(compositeBotoes, SWT.NONE);
		btnExcluirContatoAdicional.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		btnExcluirContatoAdicional.setBounds(740, 10, 27, 27);
		btnExcluirContatoAdicional.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection selecao = (IStructuredSelection) tvContatosAdicionais.getSelection();
				if (selecao.isEmpty()) {
					NotifierHelper.notifyWarn("Atenção!", "Selecione algum contato adicional");
					return;
				}

				if (MessageHelper.openConfirm("Deseja excluir o contato adicional?")) {
					ContatoAdicional firstElement = (ContatoAdicional) selecao.getFirstElement();
					viewModel.getClienteFornecedor().getContatosAdicionais().remove(firstElement);
					tvContatosAdicionais.refresh();
				}

			}
		});
		btnExcluirContatoAdicional.setImage(ImageEnum.ICONE_REMOVER.getImage());
		formToolkit.adapt(btnExcluirContatoAdicional, true, true);

		// New contacts get this record as owner before they are added; atualizarDados then
		// restripes every table.
		Button btnContatosAdicionais = new Button(compositeBotoes, SWT.NONE);
		btnContatosAdicionais.setBounds(767, 10, 27, 27);
		btnContatosAdicionais.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				AdicionarEditarContatoAdicionalDialog add = new AdicionarEditarContatoAdicionalDialog();
				if (add.open() == Window.OK) {
					ContatoAdicional novoContatoAdc = add.getContatoAdicional();
					novoContatoAdc.setClienteFornecedor(viewModel.getClienteFornecedor());
					viewModel.getClienteFornecedor().getContatosAdicionais().add(novoContatoAdc);
					atualizarDados();
					tvContatosAdicionais.refresh();
				}
			}
		});
		btnContatosAdicionais.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
		formToolkit.adapt(btnContatosAdicionais, true, true);

		// The table spans eight columns and two rows of its one-column layout and fills the
		// section.
		tvContatosAdicionais = new TableViewer(compositeTabelaContatosAdicionais, SWT.BORDER | SWT.FULL_SELECTION);
		tableContatosAdicionais = tvContatosAdicionais.getTable();
		getScreenResolution();
		tableContatosAdicionais.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 8, 2));
		tableContatosAdicionais.setLinesVisible(true);
		tableContatosAdicionais.setHeaderVisible(true);
		formToolkit.paintBordersFor(tableContatosAdicionais);
		tvContatosAdicionais.setLabelProvider(new TableLabelProvider());
		tvContatosAdicionais.setContentProvider(ArrayContentProvider.getInstance());

		TableViewerColumn tvcNomeContatoAdicional = new TableViewerColumn(tvContatosAdicionais, SWT.NONE);
		tvcNomeContatoAdicional.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ContatoAdicional contato = (ContatoAdicional) element;
				return StringUtils.defaultString(contato.getNome());
			}
		});
		TableColumn tblclmNomeContatoAdicional = tvcNomeContatoAdicional.getColumn();
		tblclmNomeContatoAdicional.setWidth(150);
		tblclmNomeContatoAdicional.setText("Nome");

		TableViewerColumn tvcEmailContatoAdicional = new TableViewerColumn(tvContatosAdicionais, SWT.NONE);
		tvcEmailContatoAdicional.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ContatoAdicional contato = (ContatoAdicional) element;
				return StringUtils.defaultString(contato.getEmail());
			}
		});
		TableColumn tblclmEmailContatoAdicional = tvcEmailContatoAdicional.getColumn();
		tblclmEmailContatoAdicional.setWidth(120);
		tblclmEmailContatoAdicional.setText("E-mail");

		TableViewerColumn tvcTelefoneContatoAdicional = new TableViewerColumn(tvContatosAdicionais, SWT.NONE);
		tvcTelefoneContatoAdicional.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ContatoAdicional contato = (ContatoAdicional) element;
				if (contato.getTelefone() != null) {
					return FormatterHelper.formatarTelefone(contato.getTelefone());
				} else {
					return "";
				}
			}
		});
		TableColumn tblclmTelefoneContatoAdicional = tvcTelefoneContatoAdicional.getColumn();
		tblclmTelefoneContatoAdicional.setWidth(70);
		tblclmTelefoneContatoAdicional.setText("Telefone");

		TableViewerColumn tvcWhatsappContatoAdicional = new TableViewerColumn(tvContatosAdicionais, SWT.NONE);
		tvcWhatsappContatoAdicional.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ContatoAdicional contato = (ContatoAdicional) element;
				if (contato.getClienteFornecedor().getCelular() != null) {
					return FormatterHelper.formatarTelefone(contato.getClienteFornecedor().getCelular());
				} else {
					return "";
				}
			}
		});
		TableColumn tblclmWhatsappContatoAdicional = tvcWhatsappContatoAdicional.getColumn();
		tblclmWhatsappContatoAdicional.setWidth(70);
		tblclmWhatsappContatoAdicional.setText("Whatsapp");

		// Opens the editor on the selected contact and refreshes the table whatever the dialog
		// returns.
		tvContatosAdicionais.addDoubleClickListener(event -> {
			ContatoAdicional contato = (ContatoAdicional) SelectionHelper.getObject(tvContatosAdicionais.getSelection());
			new AdicionarEditarContatoAdicionalDialog(contato).open();
			tvContatosAdicionais.refresh();
		});

		Section sctnVendedor = formToolkit.createSection(compositeContAdcRelacionamento, Section.TITLE_BAR);
		sctnVendedor.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnVendedor);
		sctnVendedor.setText("Vendedor");

		Composite compositeVendedor = formToolkit.createComposite(sctnVendedor, SWT.NONE);
		formToolkit.paintBordersFor(compositeVendedor);
		sctnVendedor.setClient(compositeVendedor);
		// Three columns: the label row is padded with two blanks, then the read-only seller name,
		// the search button and the clear button.
		GridLayout gl_compositeVendedor = new GridLayout(3, false);
		gl_compositeVendedor.marginHeight = 0;
		compositeVendedor.setLayout(gl_compositeVendedor);

		Label lblNomeVendedor = new Label(compositeVendedor, SWT.NONE);
		lblNomeVendedor.setText("Nome");
		formToolkit.adapt(lblNomeVendedor, true, true);
		new Label(compositeVendedor, SWT.NONE);
		new Label(compositeVendedor, SWT.NONE);

		txtNomeVendedor = new Text(compositeVendedor, SWT.BORDER);
		txtNomeVendedor.setEnabled(false);
		txtNomeVendedor.setEditable(false);
		txtNomeVendedor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtNomeVendedor, true, true);

		Button btnAdicionarVendedor = new Button(compositeVendedor, SWT.NONE);
		btnAdicionarVendedor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// New records, those without an id, always pass false. Saved ones pass the company
				// preference isHabilitarTrocaVendedor. The bindings are rebuilt afterwards so the
				// name field shows the model's current funcionario.
				DialogHelper.openTrocaFuncionarioCadastroCliente(viewModel.getClienteFornecedor(),
						viewModel.getClienteFornecedor().getId() == null ? false : PreferenciaHelper.getPreferenciaEmpresaLogada().isHabilitarTrocaVendedor());
				initDataBinding();
			}
		});
		btnAdicionarVendedor.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnAdicionarVendedor, true, true);

		Button btnRemoverVendedor = new Button(compositeVendedor, SWT.NONE);
		btnRemoverVendedor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Persisted client with a seller: may require a password, then unlinks the seller in the database
				if (viewModel.getClienteFornecedor().getFuncionario() != null && viewModel.getClienteFornecedor().getId() != null) {
					if (PreferenciaHelper.getPreferenciaEmpresaLogada().isSolicitarSenhaModificarVendedor() || PreferenciaHelper.getPreferenciaEmpresaLogada().isHabilitarTrocaVendedor()) {
						SolicitacaoSenhaDialog solicitacaoSenha = new SolicitacaoSenhaDialog(SolicitacaoSenhaDialog.TipoSolicitacao.LIMPAR_VENDEDOR);
						if (solicitacaoSenha.open() != Window.OK)
							return;
					}

					// Loads the seller again by id, unlinks it on both sides (the record's
					// funcionario and the seller's client list) and saves the seller.
					FuncionarioService funcService = new FuncionarioService();
					Funcionario func = funcService.find(viewModel.getClienteFornecedor().getFuncionario().getId());
					viewModel.getClienteFornecedor().setFuncionario(null);
					func.getClientes().remove(viewModel.getClienteFornecedor());
					funcService.setFuncionario(func);
					funcService.saveOrUpdate();
				} else {
					// A new record, or one with no seller, only clears the model reference;
					// nothing is saved here.
					FuncionarioService funcService = new FuncionarioService();
					viewModel.getClienteFornecedor().setFuncionario(null);
					funcService.setFuncionario(null);
				}
				// Rebuilding the bindings empties txtNomeVendedor, which is bound to
				// funcionario.codigoNome.
				initDataBinding();
			}
		});
		btnRemoverVendedor.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		btnRemoverVendedor.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
		formToolkit.adapt(btnRemoverVendedor, true, true);
	}

	/*
 * 
 * Tela/Dialog para gerenciar cadastros de clientes e fornecedores:
 * PESSOAS FISICAS OU JURIDICAS
 *
 */

	
	/**
	 * Cria o item da aba de dados fiscais
	 */
	private void createTabFolderDadosFiscaisEDocumentacao() {
		//TAB FORM
		TabItem tbtmDadosFiscaisEDocumentacaoes = new TabItem(tabFolder, SWT.NONE);
		// Two sections stacked in one column: fiscal data on top, attachments below it, filling
		// the rest of the height.
		tbtmDadosFiscaisEDocumentacaoes.setText("Dados Fiscais e Documentação");
		tbtmDadosFiscaisEDocumentacaoes.setImage(ResourceManager.getPluginImage("fornecedor/dados_fiscais_e_documentacao16.png"));
		
		Composite compositeDadosFiscaisEDoc = new Composite(tabFolder, SWT.NONE);
		tbtmDadosFiscaisEDocumentacaoes.setControl(compositeDadosFiscaisEDoc);
		formToolkit.paintBordersFor(compositeDadosFiscaisEDoc);
		compositeDadosFiscaisEDoc.setLayout(new GridLayout(1, false));
		
		//INI FORM - SECTION dados fiscais
		Section sctnDadosFiscaisEDoc = formToolkit.createSection(compositeDadosFiscaisEDoc, Section.TITLE_BAR);
		sctnDadosFiscaisEDoc.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 3));
		sctnDadosFiscaisEDoc.setText("Dados Fiscais e Documentação");
		
		Composite compositeDadosFiscaisEDocumentos = new Composite(sctnDadosFiscaisEDoc, SWT.NONE);		
		formToolkit.adapt(compositeDadosFiscaisEDocumentos);
		
		// Eight columns. Row 1: IE, Contribuição, IM, blank, RG, Passaporte, SUFRAMA, blank. Row
		// 2: IE field, contribuição combo, IM field, Isento check, RG, passaporte, SUFRAMA,
		// vale-pedágio check. Every field sits under its label.
		compositeDadosFiscaisEDocumentos.setLayout(new GridLayout(8, false));		
		Label lblInscEstadual = new Label(compositeDadosFiscaisEDocumentos, SWT.NONE);
		lblInscEstadual.setText("Inscrição Estadual");
		formToolkit.adapt(lblInscEstadual, true, true);
		
		sctnDadosFiscaisEDoc.setClient(compositeDadosFiscaisEDocumentos);
		
		Label lblContribuinteIcms = new Label(compositeDadosFiscaisEDocumentos, SWT.NONE);
		lblContribuinteIcms.setText("Contribuição ICMS");
		formToolkit.adapt(lblContribuinteIcms, true, true);
		
		Label lblInscMunicipal = new Label(compositeDadosFiscaisEDocumentos, SWT.NONE);
		formToolkit.adapt(lblInscMunicipal, true, true);
		lblInscMunicipal.setText("Inscrição Municipal");
		new Label(compositeDadosFiscaisEDocumentos, SWT.NONE);
		
		Label lblRg = new Label(compositeDadosFiscaisEDocumentos, SWT.NONE);
		lblRg.setText("RG");
		formToolkit.adapt(lblRg, true, true);
		
		Label lblDocPassaporte = new Label(compositeDadosFiscaisEDocumentos, SWT.NONE);
		formToolkit.adapt(lblDocPassaporte, true, true);
		lblDocPassaporte.setText("Passaporte");
		formToolkit.adapt(lblDocPassaporte, true, true);
		
		Label lblInscSuframa = new Label(compositeDadosFiscaisEDocumentos, SWT.NONE);
		lblInscSuframa.setText("Inscrição SUFRAMA");
		formToolkit.adapt(lblInscSuframa, true, true);	
		
		new Label(compositeDadosFiscaisEDocumentos, SWT.NONE);
		
		// atualizaTipoRegistro and the contribuição combo listener enable or disable this field
		// depending on the tipo de registro, whether the record is saved, and the contribuição.
		txtInscricaoEstadual = new NumberBorderedTextField(compositeDadosFiscaisEDocumentos, SWT.BORDER);
		txtInscricaoEstadual.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		txtInscricaoEstadual.setMessage("Inf. Inscrição estadual");
		txtInscricaoEstadual.setToolTipText("Informe a inscrição estadual (obrigatório)");
		formToolkit.adapt(txtInscricaoEstadual, true, true);										
		
		// Input is every ContribuicaoICMSEnum constant in declaration order, which is the order
		// the index-based select calls in atualizaTipoRegistro rely on. Each entry is shown by its
		// description.
		cvContribuicao = new ComboViewer(compositeDadosFiscaisEDocumentos, SWT.READ_ONLY);
		cvContribuicao.setContentProvider(ArrayContentProvider.getInstance());
		cvContribuicao.setLabelProvider(new LabelProvider(){
			@Override
			public String getText(Object element) {
				return String.valueOf(((ContribuicaoICMSEnum)element).getDescricao());
			}
		});
		cvContribuicao.setInput(ContribuicaoICMSEnum.values());
		comboContribuicao = cvContribuicao.getCombo();
		comboContribuicao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(comboContribuicao, true, true);
		
		
		txtIncricaoMunicipal = new BorderedTextField(compositeDadosFiscaisEDocumentos, SWT.BORDER);
		txtIncricaoMunicipal.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtIncricaoMunicipal, true, true);	
		
		// Starts from the model's isento flag. The check below then keeps the field disabled while
		// it is ticked.
		txtIncricaoMunicipal.setEnabled(!viewModel.getClienteFornecedor().getIsentoInscMunicipal());
		
		
		btnInsMunIsento = new Button(compositeDadosFiscaisEDocumentos, SWT.CHECK);
		btnInsMunIsento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				txtIncricaoMunicipal.setEnabled(!((Button) e.getSource()).getSelection());
			}
		});
		btnInsMunIsento.setText("Isento?");
		formToolkit.adapt(btnInsMunIsento, true, true);
		
		txtRg = new NumberTextField(compositeDadosFiscaisEDocumentos, SWT.BORDER);
		txtRg.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtRg, true, true);	
		
		// Disabled until a municipality in an exterior state is chosen, through the autocomplete
		// or the CEP lookup.
		txtPassaporte = new Text(compositeDadosFiscaisEDocumentos, SWT.BORDER);
		txtPassaporte.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		txtPassaporte.setEnabled(false);
		formToolkit.adapt(txtPassaporte, true, true);	
		
		txtInscricaoSuframa = new NumberTextField(compositeDadosFiscaisEDocumentos, SWT.BORDER);
		txtInscricaoSuframa.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		txtInscricaoSuframa.setToolTipText("Informe a inscrição SUFRAMA");
		formToolkit.adapt(txtInscricaoSuframa, true, true);			
		
		
		// Reads the value the binding has stored in the model: ISENTO disables the state
		// registration field, and CONTRIBUINTE or NAO_CONTRIBUINTE enables it.
		comboContribuicao.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				if (viewModel.getClienteFornecedor() != null && viewModel.getClienteFornecedor().getContribuicaoIcms().equals(ContribuicaoICMSEnum.ISENTO)) {
					txtInscricaoEstadual.setEnabled(false);
				} else if (viewModel.getClienteFornecedor() != null && viewModel.getClienteFornecedor().getContribuicaoIcms().equals(ContribuicaoICMSEnum.CONTRIBUINTE) 
						|| viewModel.getClienteFornecedor().getContribuicaoIcms().equals(ContribuicaoICMSEnum.NAO_CONTRIBUINTE)) {
					txtInscricaoEstadual.setEnabled(true);
				}
			}
		});
		
		
		// Created hidden. createDialogArea shows it when the module check passes, and the boolean
		// constructor can pre-set its model value.
		checkButtonFornecedorVale = new Button(compositeDadosFiscaisEDocumentos, SWT.CHECK);
		checkButtonFornecedorVale.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
			}
		});
		
		checkButtonFornecedorVale.setText("Fornecedor de vale-pedágio");
		formToolkit.adapt(checkButtonFornecedorVale, true, true);	
		checkButtonFornecedorVale.setVisible(false);
		
		
		//INI FORM - SECTION Anexos
		Section sctnAnexos = formToolkit.createSection(compositeDadosFiscaisEDoc, Section.TITLE_BAR);
		sctnAnexos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));
		sctnAnexos.setText("Anexos");
		
		// Eight columns: Anexo label, path field (span 2), browse button, Descrição label,
		// description field, add button, blank. The table below spans all eight.
		Composite compositeAnexos = new Composite(sctnAnexos, SWT.NONE);
		compositeAnexos.setLayout(new GridLayout(8, false));
		formToolkit.adapt(compositeAnexos);
		sctnAnexos.setClient(compositeAnexos);
		
		Label lblAnexo = new Label(compositeAnexos, SWT.NONE);
		lblAnexo.setText("Anexo");
		formToolkit.adapt(lblAnexo, true, true);
		
		// Disabled; it only shows the path chosen by selecionarArquivoAnexo.
		txtAnexo = new Text(compositeAnexos, SWT.BORDER);
		GridData gdTxtAnexo = new GridData(SWT.FILL, SWT.CENTER, false, false);
		gdTxtAnexo.horizontalSpan = 2;
		gdTxtAnexo.widthHint = 300;
		txtAnexo.setLayoutData(gdTxtAnexo);
		txtAnexo.setEnabled(false);
		formToolkit.adapt(txtAnexo, true, true);
		
		btnBuscaArquivo = new Button(compositeAnexos, SWT.PUSH);
		btnBuscaArquivo.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnBuscaArquivo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selecionarArquivoAnexo();
			}
		});
		formToolkit.adapt(btnBuscaArquivo, true, true);
		
		Label lblDescricaoAnexo = new Label(compositeAnexos, SWT.NONE);
		lblDescricaoAnexo.setText("Descrição");
		formToolkit.adapt(lblDescricaoAnexo, true, true);
		
		txtDescricaoAnexo = new Text(compositeAnexos, SWT.BORDER);
		GridData gd_txtDescricaoAnexo = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_txtDescricaoAnexo.widthHint = 219;
		txtDescricaoAnexo.setLayoutData(gd_txtDescricaoAnexo);
		formToolkit.adapt(txtDescricaoAnexo, true, true);
		
		// adicionarAnexo validates and stores the attachment; atualizarDados then refreshes and
		// restripes every table.
		Button btnAddAnexo = new Button(compositeAnexos, SWT.NONE);
		btnAddAnexo.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
		btnAddAnexo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				adicionarAnexo();
				atualizarDados();
			}
		});
		formToolkit.adapt(btnAddAnexo, true, true);
		
		new Label(compositeAnexos, SWT.NONE);
		// The table uses the full width of its section and offers download and delete from its
		// context menu.
		tvAnexos = new TableViewer(compositeAnexos, SWT.FULL_SELECTION | SWT.BORDER);
		tableAnexos = tvAnexos.getTable();
		getScreenResolution();
		tableAnexos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 8, 2));
		tableAnexos.setLinesVisible(true);
		tableAnexos.setHeaderVisible(true);
		formToolkit.paintBordersFor(tableAnexos);
		tvAnexos.setLabelProvider(new TableLabelProvider());
		tvAnexos.setContentProvider(ArrayContentProvider.getInstance());

		TableViewerColumn tvcDescricao = new TableViewerColumn(tvAnexos, SWT.NONE);
		tvcDescricao.getColumn().setText("Descrição");
		tvcDescricao.getColumn().setWidth(200);
		tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Anexo anexo = (Anexo) element;
				return anexo.getDescricao() != null ? anexo.getDescricao() : "";
			}
		});

		TableViewerColumn tvcExtensao = new TableViewerColumn(tvAnexos, SWT.NONE);
		tvcExtensao.getColumn().setText("Extensão");
		tvcExtensao.getColumn().setWidth(200);
		tvcExtensao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Anexo anexo = (Anexo) element;
				return anexo.getExtensao() != null ? anexo.getExtensao() : "";
			}
		});
		
		TableViewerColumn tvcDataCadastro = new TableViewerColumn(tvAnexos, SWT.NONE);
		tvcDataCadastro.getColumn().setText("Data Cadastro");
		tvcDataCadastro.getColumn().setWidth(150);
		tvcDataCadastro.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Anexo anexo = (Anexo) element;
				return anexo.getLog() != null && anexo.getLog().getDataCadastro() != null ? FormatterHelper.formatDate(anexo.getLog().getDataCadastro()) : "";
			}
		});

		Menu menuAnexos = new Menu(tableAnexos);
		tableAnexos.setMenu(menuAnexos);

		MenuItem mntmDownload = new MenuItem(menuAnexos, SWT.NONE);
		mntmDownload.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Download needs a selection and silently ignores a click without one.
				Anexo anexoDownload = (Anexo) SelectionHelper.getObject(tvAnexos.getSelection());

				if (anexoDownload == null) {
					return;
				}

				downloadAnexo(anexoDownload);
			}
		});
		mntmDownload.setText("Download");
		mntmDownload.setImage(ResourceManager.getPluginImage("funcoes/download-16.png"));

		MenuItem mntmExcluirAnexo = new MenuItem(menuAnexos, SWT.NONE);
		mntmExcluirAnexo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Deletion goes through the model's removerAnexo after confirmation, followed by a
				// refresh.
				Anexo anexoRemove = (Anexo) SelectionHelper.getObject(tvAnexos.getSelection());
				if (anexoRemove != null && MessageHelper.openConfirm("Deseja mesmo remover o anexo selecionado?")) {
					viewModel.getClienteFornecedor().removerAnexo(anexoRemove);
					tvAnexos.refresh();
				}
			}
		});
		mntmExcluirAnexo.setText("Excluir anexo");
		mntmExcluirAnexo.setImage(ImageEnum.ICONE_REMOVER.getImage());

		sctnAnexos.setClient(compositeAnexos);
		
		// At this point only the contacts and dependents viewers exist, because their tab was
		// built first. The other viewers are still null and are skipped by the null check in
		// atualizarDadosTable.
		atualizarDados();
	}

	/**
	 * Two sections side by side: the à-vista-only checkbox on the left and the credit limits on
	 * the right.
	 */
	private void createTabFolderCrediario() {
		TabItem tbtmCrediario = new TabItem(tabFolder, SWT.NONE);
		tbtmCrediario.setText("Financeiro");
		tbtmCrediario.setImage(ResourceManager.getPluginImage("contaPagarReceber/financeiroContas16.png"));
		
		Composite compositeFinanceiro = new Composite(tabFolder, SWT.NONE);
		tbtmCrediario.setControl(compositeFinanceiro);
		formToolkit.paintBordersFor(compositeFinanceiro);
		compositeFinanceiro.setLayout(new GridLayout(2, false));
		
		Section sctnParcelamentoBloquado = formToolkit.createSection(compositeFinanceiro, Section.TITLE_BAR);
		sctnParcelamentoBloquado.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnParcelamentoBloquado);
		sctnParcelamentoBloquado.setText("Parcelamento bloqueado");
		
		Composite compositeParcelamentoBloqueado = formToolkit.createComposite(sctnParcelamentoBloquado, SWT.NONE);
		formToolkit.paintBordersFor(compositeParcelamentoBloqueado);
		sctnParcelamentoBloquado.setClient(compositeParcelamentoBloqueado);
		compositeParcelamentoBloqueado.setLayout(new GridLayout(1, false));
		
		// Bound to bloqueioFinanceiro. When the company preference asks for a password, cancelling
		// the password dialog reverts the checkbox.
		btnPermitirSomenteVendasAVista = new Button(compositeParcelamentoBloqueado, SWT.CHECK);
		btnPermitirSomenteVendasAVista.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Without the password the checkbox returns to its previous state
				if(PreferenciaHelper.getPreferenciaEmpresaLogada().isSolicitarSenhaBloquearParcelamentoCliente()){
					SolicitacaoSenhaDialog dialogSenha = new SolicitacaoSenhaDialog(SolicitacaoSenhaDialog.TipoSolicitacao.BLOQUEIO_PARCELAMENTO);
					if (dialogSenha.open() != Dialog.OK) {
						btnPermitirSomenteVendasAVista.setSelection(!btnPermitirSomenteVendasAVista.getSelection());
						return;
					}
				}
			}
		});

		btnPermitirSomenteVendasAVista.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(btnPermitirSomenteVendasAVista, true, true);
		btnPermitirSomenteVendasAVista.setText("Permitir somente vendas \u00E0 vista");
		
		Section sctnCreditoVenda = formToolkit.createSection(compositeFinanceiro, Section.TITLE_BAR);
		sctnCreditoVenda.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(sctnCreditoVenda);
		sctnCreditoVenda.setText("Limites de compras a prazo");
		
		Composite compositeCreditoVenda = formToolkit.createComposite(sctnCreditoVenda, SWT.NONE);
		formToolkit.paintBordersFor(compositeCreditoVenda);
		sctnCreditoVenda.setClient(compositeCreditoVenda);
		// Three columns: limit label, limit field and Sem limites check; then the used and
		// available rows, each padded with a blank label.
		compositeCreditoVenda.setLayout(new GridLayout(3, false));
		
		Label lblValorDoCrdito = new Label(compositeCreditoVenda, SWT.NONE);
		lblValorDoCrdito.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblValorDoCrdito, true, true);
		lblValorDoCrdito.setText("Limite de crédito");
		
		// Bound to valorCredito through the string/BigDecimal converters.
		txtCreditoDisponivel = new MoneyTextField(compositeCreditoVenda, SWT.BORDER);
		GridData gdTxtCreditoDisponivel = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtCreditoDisponivel.widthHint = 144;
		txtCreditoDisponivel.setLayoutData(gdTxtCreditoDisponivel);
		formToolkit.adapt(txtCreditoDisponivel, true, true);
		// Rebinding on focus loss rewrites the field from the model value, so what the user typed
		// is shown in the converter's format.
		txtCreditoDisponivel.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent arg0) {
				atualizaBind();
			}
		});
		
		// Ticking sets semLimitesCrediario, disables the limit field and sets valorCredito to
		// null. Unticking enables the field and sets the limit to BigDecimal.ZERO. The rebind then
		// shows the new value.
		btnSemLimiteCrediario = new Button(compositeCreditoVenda, SWT.CHECK);
		btnSemLimiteCrediario.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				viewModel.getClienteFornecedor().setSemLimitesCrediario(Button.class.cast(e.getSource()).getSelection());
				txtCreditoDisponivel.setEnabled(!Button.class.cast(e.getSource()).getSelection());
				
				if(Button.class.cast(e.getSource()).getSelection()){
					viewModel.getClienteFornecedor().setValorCredito(null);
				}else{
					viewModel.getClienteFornecedor().setValorCredito(BigDecimal.ZERO);
				}
				atualizaBind();
			}
		});
		formToolkit.adapt(btnSemLimiteCrediario, true, true);
		btnSemLimiteCrediario.setText("Sem limites");
		
		Label lblLimiteUtilizado = new Label(compositeCreditoVenda, SWT.NONE);
		lblLimiteUtilizado.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblLimiteUtilizado, true, true);
		lblLimiteUtilizado.setText("Limite utilizado");
		
		// Disabled and bound with SWT.NONE to viewModel properties, not to the ClienteFornecedor,
		// so these two fields only display values computed by the view model.
		txtLimiteUtilizado = new MoneyTextField(compositeCreditoVenda, SWT.BORDER);
		txtLimiteUtilizado.setEnabled(false);
		txtLimiteUtilizado.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtLimiteUtilizado, true, true);
		new Label(compositeCreditoVenda, SWT.NONE);
		
		Label lblLimiteDisponivel = new Label(compositeCreditoVenda, SWT.NONE);
		lblLimiteDisponivel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblLimiteDisponivel, true, true);
		lblLimiteDisponivel.setText("Limite disponível");
		
		txtLimiteDisponivel = new MoneyTextField(compositeCreditoVenda, SWT.BORDER);
		txtLimiteDisponivel.setEnabled(false);
		txtLimiteDisponivel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtLimiteDisponivel, true, true);
		new Label(compositeCreditoVenda, SWT.NONE);
	}

	/**
	 * Reloads and restripes all six tables from the model. Viewers that are still null (not built
	 * yet, or the price-table tab switched off) and empty lists are skipped by
	 * atualizarDadosTable.
	 */
	private void atualizarDados() {
		atualizarDadosTable(tvAnexos, tableAnexos, viewModel.getClienteFornecedor().getAnexos());
		atualizarDadosTable(tvDependentes, tableDependentes, viewModel.getClienteFornecedor().getDependentes());
		atualizarDadosTable(tvContatosAdicionais, tableContatosAdicionais, viewModel.getClienteFornecedor().getContatosAdicionais());
		atualizarDadosTable(tvEquipamentos, tableEquipamentos, viewModel.getClienteFornecedor().getEquipamentos());
		atualizarDadosTable(tvTabelasPreco, tableTabelasPreco, viewModel.getClienteFornecedor().getCliforTabelasPreco());
		atualizarDadosTable(tvOutrosEnderecos, tableOutrosEnderecos, ClienteFornecedorHelper.getEnderecosDistincts(viewModel.getClienteFornecedor().getOutrosEnderecos()));
	}

	public void selecionarArquivoAnexo() {
		// The path field is cleared before the dialog opens, so a cancelled pick also leaves it
		// empty.
		txtAnexo.setText("");
		try {
			FileDialog fileDialog = new FileDialog(ShellHelper.getActiveShell());
			fileDialog.setText("Selecione um arquivo");
			fileDialog.setFilterExtensions(new String[] { "*.jpeg;*.jpg;*.png;*.gif;*.pdf", "*.jpg;*.jpeg", "*.png", "*.gif", "*.pdf" });
			fileDialog.setFilterNames(new String[] { "Arquivos de imagem", ".jpg", ".png", ".gif", ".pdf" });
			String caminho = "";
			String arquivo = "";
			String ext = "";
			// open() returns null on cancel; the method then returns with anexoEditor unchanged.
			caminho = fileDialog.open();
			if (caminho == null) {
				return;
			}
			arquivo = fileDialog.getFileName();
			// The extension is whatever follows the last dot in the full path. For example,
			// "nota.fiscal.pdf" splits into "nota", "fiscal" and "pdf" and gives ".pdf". A path
			// with no dot at all gives the whole path as the extension.
			String aux[] = caminho.split("\\.");
			ext = aux[aux.length - 1];

			// isNoneEmpty on a single value is true only when it is not empty, so an empty file
			// name returns here.
			if (!StringUtils.isNoneEmpty(arquivo)) {
				return;
			}
			// A fresh editor is used for each pick, so the file and extension of a previous pick
			// never carry over.
			anexoEditor = new Anexo();
			txtAnexo.setText(caminho);
			anexoEditor.setExtensao("." + ext);
			File file = new File(caminho);
			// Files of up to 10214400 bytes are read; a file of 10214401 bytes is rejected with
			// the 10MB warning. Both branches read the bytes through ImageHelper.imageToByte.
			if (file.length() <= 10214400L) {
				if (ext.equalsIgnoreCase("pdf")) {
					anexoEditor.setArquivo(ImageHelper.imageToByte(file));
				} else {
					File origem = new File(caminho);
					anexoEditor.setArquivo(ImageHelper.imageToByte(origem));
				}
			} else {
				caminho = "";
				arquivo = "";
				ext = "";
				resetAnexo();
				NotifierHelper.notifyWarn("Atenção!", "Arquivo deve ter no maximo 10MB");
				return;
			}
		} catch (Exception ex) {
			// Any failure while reading resets the editor and the text fields, so a later add
			// reports the missing file.
			resetAnexo();
			log.error("Erro ao adicionar a anexo.", ex);
			NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao adicionar o anexo. Tente novamente.");
			return;
		} catch (OutOfMemoryError e) {
			// OutOfMemoryError is an Error, not an Exception, so it needs its own catch. It also
			// resets the editor and shows the stack trace in the error status dialog.
			log.error("Erro ao adicionar a imagem. Verifique o tamanho da imagem.", e);
			resetAnexo();
			MessageHelper.openErrorStatus("Erro ao adicionar imagem.", "Por favor selecione outra imagem", ExceptionHelper.getStackTrace(e));
			return;
		}
	}

	/**
	 * Called by the add button. It validates the attachment being prepared and hands it to the
	 * model, refreshing the table only when the model accepts it.
	 */
	private void adicionarAnexo() {

		if (anexoEditor == null) {
			return;
		}

		// An empty description field keeps any description already on the editor; resetAnexo gives
		// each new editor a blank one.
		if (!txtDescricaoAnexo.getText().isEmpty()) {
			anexoEditor.setDescricao(txtDescricaoAnexo.getText());
		}

		// The description is checked before the file, and focus goes to the control that needs
		// input.
		if (StringUtils.isEmpty(anexoEditor.getDescricao())) {
			NotifierHelper.notifyErro("Ocorreu um erro", "A descrição do anexo deve ser informada");
			txtDescricaoAnexo.forceFocus();
			return;
		}

		if (anexoEditor.getArquivo() == null) {
			NotifierHelper.notifyErro("Ocorreu um erro", "O anexo deve ter um arquivo selecionado");
			btnBuscaArquivo.forceFocus();
			return;
		}
		// The owner is set before the model's adicionarAnexo is called.
		anexoEditor.setClienteFornecedor(viewModel.getClienteFornecedor());
		// adicionarAnexo returns whether the model accepted the attachment. Only on success is the
		// editor reset; on failure the prepared file stays so the user can try again.
		if (viewModel.getClienteFornecedor().adicionarAnexo(anexoEditor)) {
			atualizarDadosTable(tvAnexos, tableAnexos, viewModel.getClienteFornecedor().getAnexos());
			resetAnexo();
		} else {
			NotifierHelper.notifyErro("Erro ao adicionar anexo", "O anexo não pôde ser adicionado.");
		}

	}

	/**
	 * Clears the prepared attachment together with its path and description fields.
	 */
	private void resetAnexo() {
		anexoEditor = new Anexo();
		txtAnexo.setText("");
		txtDescricaoAnexo.setText("");
	}

	/**
	 * Does nothing for a null viewer, a null table, a null list or an empty list. When a list
	 * becomes empty, the table therefore keeps its current input and rows.
	 */
	private void atualizarDadosTable(TableViewer tvAtualizar, Table tableAtualizar, List<?> listaDados) {
		if (tvAtualizar == null || tableAtualizar == null || listaDados == null || listaDados.isEmpty()) {
			return;
		}
		// Falls back to ArrayContentProvider when the viewer has none, so setInput with a List
		// works.
		if (tvAtualizar.getContentProvider() == null) {
			tvAtualizar.setContentProvider(ArrayContentProvider.getInstance());
		}
		tvAtualizar.setInput(listaDados);
		tvAtualizar.refresh();
		// Striping is applied to the items that exist after this refresh. A later refresh() alone
		// does not restripe new rows, which is why the add paths call atualizarDados.
		aplicandoCorNasLinhasDaTable(tableAtualizar);
	}

	/**
	 * Even indices get white and odd indices light grey (240, 240, 240), so rows 0 and 2 are white
	 * and rows 1 and 3 are grey.
	 */
	private void aplicandoCorNasLinhasDaTable(Table table) {
		// A new Color is allocated on every call, and each call registers its own dispose
		// listener, so every Color is freed when the table is disposed.
		final Color cinzaClaro = new Color(Display.getDefault(), 240, 240, 240);
		TableItem[] items = table.getItems();
		for (int i = 0; i < items.length; i++) {
			TableItem item = items[i];
			if (i % 2 == 0) {
				item.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
			} else {
				item.setBackground(cinzaClaro);
			}
		}

		table.addDisposeListener(e -> cinzaClaro.dispose());
	}

	/**
	 * Builds one label and one Text per active extra field, fills in the record's saved values,
	 * and stores the edited value on focus loss.
	 */
	private void carregarCamposAdicionais(Composite parent) {
		List<CampoAdicional> campos = new CampoAdicionalService().findAll();
		ClienteFornecedor editando = viewModel.getClienteFornecedor();

		for (CampoAdicional campoAdicional : campos) {

			// Inactive fields get no widgets, so their saved values are neither shown nor changed
			// here.
			if (!campoAdicional.getAtivo()) {
				continue;
			}
			Label lblNomeCampo = new Label(parent, SWT.NONE);
			lblNomeCampo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			lblNomeCampo.setText(campoAdicional.getNome());

			Text textCampoAtivo = null;
			// DESCRICAO and NUMERICO get a single-line field and TEXTO a multi-line field 80
			// pixels high. Any other type falls through to a plain field without layout data.
			if (campoAdicional.getTipoCampo().equals(TipoCampo.DESCRICAO)) {
				textCampoAtivo = new Text(parent, SWT.BORDER);
				textCampoAtivo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			}

			if (campoAdicional.getTipoCampo().equals(TipoCampo.NUMERICO)) {
				textCampoAtivo = new Text(parent, SWT.BORDER);
				textCampoAtivo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			}

			if (campoAdicional.getTipoCampo().equals(TipoCampo.TEXTO)) {
				textCampoAtivo = new Text(parent, SWT.BORDER | SWT.MULTI);
				GridData gdReferencias = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
				gdReferencias.heightHint = 80;
				textCampoAtivo.setLayoutData(gdReferencias);
			}

			if (textCampoAtivo == null) {
				textCampoAtivo = new Text(parent, SWT.BORDER);
			}

			// The CampoAdicional is attached to its Text with setData.
			textCampoAtivo.setData(campoAdicional);

			// Every saved value whose CampoAdicional equals this field is written into the Text in
			// turn, so the last match in the list is the one shown.
			for (CamposAdicionaisCliente campoCliente : editando.getCamposAdicionais()) {
				if (campoCliente.getCampoAdicional().equals(campoAdicional)) {
					textCampoAtivo.setText(campoCliente.getValor());
				}
			}

			// The listener captures campoAdicional from the loop, so each Text stores values for
			// its own field.
			textCampoAtivo.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					ClienteFornecedor cliFor = viewModel.getClienteFornecedor();
					String valor = Text.class.cast(e.widget).getText();
					// An emptied field is ignored: the previously stored value stays in the model.
					if (valor == null || valor.isEmpty())
						return;

					// An unchanged value is not stored again
					if (cliFor.getCamposAdicionais() != null && !cliFor.getCamposAdicionais().isEmpty()) {
						try {
							// indexOf with a new CamposAdicionaisCliente built from this field
							// finds the saved entry by equals. When there is none, indexOf returns
							// -1, get(-1) throws, the empty catch swallows it, and the code goes
							// on to store the value.
							CamposAdicionaisCliente campoCliente = cliFor.getCamposAdicionais().get(cliFor.getCamposAdicionais().indexOf(new CamposAdicionaisCliente(campoAdicional)));
							if (campoCliente != null && valor.equals(campoCliente.getValor())) {
								return;
							}
						} catch (Exception ex) {
						}
					}

					// Holds the record's monitor while the value is built, validated and added.
					synchronized (cliFor) {
						CamposAdicionaisCliente campo = new CamposAdicionaisCliente();
						campo.setCampoAdicional(campoAdicional);
						campo.setValor(valor);
						try {
							// A value that validar() rejects is not added. The error is shown, the
							// field is cleared and focus returns to it.
							campo.validar();
							cliFor.adicionarCampoAdicional(campo);
						} catch (Exception ex) {
							new ErroDialog(ex.getMessage()).open();
							Text.class.cast(e.widget).setText("");
							Text.class.cast(e.widget).forceFocus();
						}
					}
				}
			});
		}
	}

	/**
	 * Wraps the chosen table in a link to this record. contains() decides whether that link is
	 * already present, and a duplicate is reported instead of being added.
	 */
	private void adicionarTabela(TabelaPreco tabela) {

		ClienteFornecedorTabelaPreco cftp = new ClienteFornecedorTabelaPreco(viewModel.getClienteFornecedor(), tabela);
		if (viewModel.getClienteFornecedor().getCliforTabelasPreco().contains(cftp)) {
			MessageHelper.openErrorStatus("Não foi possível adicionar tabela", "Tabela de preço já foi vinculada a esse cliente!");
		} else {
			viewModel.getClienteFornecedor().getCliforTabelasPreco().add(cftp);
			tvTabelasPreco.refresh();
		}
	}

	/**
	 * Obtem a resolução do monitor
	 *
	 * @return Dimension com a largura e altura do monitor
	 */
	public static Dimension getScreenResolution() {
		// Reads the display mode of AWT's default screen device. For a primary monitor at
		// 1920x1080 this returns width 1920 and height 1080. Other monitors are not considered.
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice gd = ge.getDefaultScreenDevice();
		DisplayMode displayMode = gd.getDisplayMode();
		int width = displayMode.getWidth(); // Largura do monitor primário
		int height = displayMode.getHeight(); // Altura do monitor primário
		return new Dimension(width, height);
	}
	/**
	 * Writes the attachment's bytes to a file the user chooses. The save dialog is filtered to the
	 * attachment's extension and proposes its description as the file name.
	 */
	private void downloadAnexo(final Anexo anexo) {
		try {
			FileDialog fd = new FileDialog(ShellHelper.getModalShell(), SWT.SAVE);
			fd.setText("Selecione o diretório para salvar o arquivo.");
			fd.setFilterExtensions(new String[] { "*" + anexo.getExtensao() }); //$NON-NLS-1$
			fd.setFileName(anexo.getDescricao());
			fd.open();
			File fileDownload = null;
			// The target directory is read from getFilterPath(), not from the value returned by
			// open(). An empty filter path skips the download.
			if (!fd.getFilterPath().isEmpty()) {
				try {
					// The full path is the directory, a separator and the chosen name, for example
					// "C:\temp" and "contrato" give "C:\temp\contrato".
					String caminho = fd.getFilterPath() + File.separatorChar; //$NON-NLS-1$
					String fullPath = caminho.concat(fd.getFileName());
					fileDownload = new File(fullPath);
					// createNewFile() creates the file when it is missing, and exists() lets an
					// existing file through. In both cases FileOutputStream rewrites it from the
					// start, and try-with-resources closes the stream.
					if (fileDownload.createNewFile() || fileDownload.exists()) {
						try (FileOutputStream fos = new FileOutputStream(fileDownload)) {
							fos.write(anexo.getArquivo());
						}
						NotifierHelper.notifyInfo("Download finalizado", "O arquivo foi salvo no diretório: " + fileDownload.getPath()); //$NON-NLS-1$ 
					} else {
						NotifierHelper.notifyErro("Ocorreu um erro", "Erro ao criar arquivo no diretório especificado: " + fileDownload); //$NON-NLS-1$ //$NON-NLS-2$
						log.error("Falha ao criar arquivo" + fileDownload); //$NON-NLS-1$
					}
				} catch (FileNotFoundException e) {
					NotifierHelper.notifyErro("Ocorreu um erro", "Erro ao criar arquivo no diretório especificado: " + fileDownload, e); //$NON-NLS-1$ //$NON-NLS-2$
					log.error("Falha ao criar arquivo" + fileDownload); //$NON-NLS-1$
				} catch (IOException e) {
					NotifierHelper.notifyErro("Ocorreu um erro", "Erro ao criar arquivo: " + fileDownload, e); //$NON-NLS-1$ //$NON-NLS-2$
					log.error("Falha ao criar arquivo" + fileDownload); //$NON-NLS-1$
				}
			}
		} catch (Throwable thrown) {
			// Any Throwable escaping the block is rethrown unchanged through rethrow$, without
			// wrapping.
			throw rethrow$(thrown);
		}
	}
	/**
	 * The initial size is 1002 pixels wide and 860 high.
	 */
	@Override
	protected Point getInitialSize() {
		// At 711 pixels the GTK widgets leave the Dependentes table no height at all, so its rows never show.
		return new Point(1002, 860);
	}

	@Override
	public String getTitleDialog() {
		return "Cliente/Fornecedor"; //$NON-NLS-1$
	}

	@Override
	public String getMessageDialog() {
		return "Cadastro e/ou edição do cliente/fornecedor"; //$NON-NLS-1$
	}

	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage("fornecedor/fornecedor32.png"); //$NON-NLS-1$
	}

	/**
	 * Prepares the record, saves it through the view model and closes on success. On failure it
	 * walks focus across the required fields.
	 */
	@Override
	protected void salvarRegistro() {
		// A blank document is stored as all zeros, 11 digits for tipo "F" and 14 otherwise, the
		// same two values atualizaTipoRegistro swaps when the tipo changes.
		if (StringUtils.isBlank(viewModel.getClienteFornecedor().getCpfCnpj())) {
			// Pessoa física
			if (viewModel.getClienteFornecedor().getTipoRegistro().equals("F")) { //$NON-NLS-1$
				viewModel.getClienteFornecedor().setCpfCnpj("00000000000"); //$NON-NLS-1$
			} else {
				viewModel.getClienteFornecedor().setCpfCnpj("00000000000000"); //$NON-NLS-1$
			}
		}
		// A blank passport is stored as null.
		if (StringUtils.isBlank(viewModel.getClienteFornecedor().getPassaporte())) {
			viewModel.getClienteFornecedor().setPassaporte(null);
		}
		// Se salvar o registro com sucesso
		if (viewModel.salvarRegistro().isOK()) {
			NotifierHelper.notifySuccess("Salvo com sucesso", "O cliente/fornecedor foi salvo com sucesso."); //$NON-NLS-1$ 
			// Fecha o dialog
			close();
			return;
		}
		// Each setFocus moves the focus in turn, so the focus listeners of these fields run on the
		// way. For example, leaving a blank municipality field clears the model's municipality,
		// and leaving a valid CPF/CNPJ triggers verificarCpfCnpj. The last call leaves the cursor
		// on the name field.
		txtEndereco.setFocus();
		txtNumero.setFocus();
		txtBairro.setFocus();
		txtMunicipio.setFocus();
		// Razão social is included only for a pessoa jurídica, and the state registration only
		// when the contribuição is CONTRIBUINTE.
		if (viewModel.getClienteFornecedor().isPessoaJuridica()) {
			txtRazaoSocial.setFocus();
		}
		if (viewModel.getClienteFornecedor().getContribuicaoIcms().equals(ContribuicaoICMSEnum.CONTRIBUINTE)) {
			txtInscricaoEstadual.setFocus();
		}
		txtCpfCnpj.setFocus();
		txtNome.setFocus();
	}

	/**
	 * Bound to the base dialog's delete button: pending changes are handed to
	 * EntityManagerHelper.revertChanges and the dialog closes.
	 */
	@Override
	protected void excluirDesativarRegistro() {
		EntityManagerHelper.revertChanges();
		close();
	}

	/**
	 * Método responsável por vincular a habilitação dos componentes dos
	 * dependentes à propriedade pessoaFisica
	 * 
	 * @param bindingContext
	 */
	private void bindEnabled(DataBindingContext bindingContext) {
		// The dependents table and both of its buttons get their enabled state from the model's
		// pessoaFisica value. This binding is added only in the UIJob that runs when a CEP lookup
		// fails.
		IObservableValue<Object> fornecedorHandlergetFornecedorPessoaFisicaObserveValue = PojoProperties.value("pessoaFisica").observe(viewModel.getClienteFornecedor());
		IObservableValue<Boolean> tableViewDependentes = WidgetProperties.enabled().observe(tableDependentes);
		bindingContext.bindValue(tableViewDependentes, fornecedorHandlergetFornecedorPessoaFisicaObserveValue, null, null);
		IObservableValue<Boolean> btnAdicionarDepBind = WidgetProperties.enabled().observe(btnAdicionarDependente);
		bindingContext.bindValue(btnAdicionarDepBind, fornecedorHandlergetFornecedorPessoaFisicaObserveValue, null, null);
		IObservableValue<Boolean> btnExcluirDep = WidgetProperties.enabled().observe(btnExcluirDependente);
		bindingContext.bindValue(btnExcluirDep, fornecedorHandlergetFornecedorPessoaFisicaObserveValue, null, null);
	}

	
	/**
	 * Creates a new context and stores it in bindingContext without disposing the previous one;
	 * atualizaBind does that disposal. Each binding copies the model value into its widget when it
	 * is created.
	 */
	@Override
	protected DataBindingContext initDataBinding() {
		// SWT.Modify observables send every keystroke to the model. Bindings made with SWT.NONE,
		// used for the credit limits, the country and the municipality, observe no widget events,
		// so those fields only show model values. For bindValue, the first converter turns widget
		// text into a model value and the second turns it back.
		bindingContext = new DataBindingContext();
		IObservableValue<String> txtRazaoSocialObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtRazaoSocial);
		IObservableValue<Object> fornecedorHandlergetFornecedorRazaoSocialObserveValue = PojoProperties.value("razaoSocial").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(txtRazaoSocialObserveTextObserveWidget, fornecedorHandlergetFornecedorRazaoSocialObserveValue, null, null);
		IObservableValue<Boolean> btnPermitirSomenteVendasAVistaObserveSelectionObserveWidget = WidgetProperties.selection().observe(btnPermitirSomenteVendasAVista);
		IObservableValue<Object> fornecedorHandlerVendaAVistaCrediarioObserveValue = PojoProperties.value("bloqueioFinanceiro").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(btnPermitirSomenteVendasAVistaObserveSelectionObserveWidget, fornecedorHandlerVendaAVistaCrediarioObserveValue, null, null);
		IObservableValue<String> observeTextTxtCreditoDisponivelObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCreditoDisponivel);
		IObservableValue<Object> valorCreditoCliforServicegetFornecedorObserveValue = PojoProperties.value("valorCredito").observe(viewModel.getClienteFornecedor());
		// Example with the string/BigDecimal converters: text typed in the field is converted on
		// each modification and stored in valorCredito, and a model value set in code, such as
		// BigDecimal.ZERO from the Sem limites check, is converted back to text.
		bindingContext.bindValue(observeTextTxtCreditoDisponivelObserveWidget, valorCreditoCliforServicegetFornecedorObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter());
		// These two limits are properties of the view model, not of the ClienteFornecedor.
		IObservableValue<String> observeTextTxtLimiteUtilizadoObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtLimiteUtilizado);
		IObservableValue<Object> valorLimiteUtilizadoCliforServicegetFornecedorObserveValue = PojoProperties.value("valorLimiteCrediarioUtilizado").observe(viewModel);
		bindingContext.bindValue(observeTextTxtLimiteUtilizadoObserveWidget, valorLimiteUtilizadoCliforServicegetFornecedorObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter());
		IObservableValue<String> observeTextTxtLimiteDisponivelObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtLimiteDisponivel);
		IObservableValue<Object> valorLimiteDisponivelCliforServicegetFornecedorObserveValue = PojoProperties.value("valorLimiteCrediarioDisponivel").observe(viewModel);
		bindingContext.bindValue(observeTextTxtLimiteDisponivelObserveWidget, valorLimiteDisponivelCliforServicegetFornecedorObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter());
		IObservableValue<String> txtNomeObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNome);
		IObservableValue<Object> fornecedorHandlergetFornecedorNomeFantasiaObserveValue = PojoProperties.value("nomeFantasia").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(txtNomeObserveTextObserveWidget, fornecedorHandlergetFornecedorNomeFantasiaObserveValue, null, null);
		IObservableValue<String> txtCpfCnpjObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCpfCnpj);
		IObservableValue<Object> fornecedorHandlergetFornecedorCpfCnpjObserveValue = PojoProperties.value("cpfCnpj").observe(viewModel.getClienteFornecedor());
		// The CPF/CNPJ converters sit between the masked text and the stored value, which
		// salvarRegistro and atualizaTipoRegistro compare with all-zero strings of 11 or 14
		// characters.
		bindingContext.bindValue(txtCpfCnpjObserveTextObserveWidget, fornecedorHandlergetFornecedorCpfCnpjObserveValue, DataBindHelper.cpfCnpjToStringConvert(), DataBindHelper.stringToCpfCnpjConverter());
		IObservableValue<Boolean> btnSemLimiteCrediarioObserveSelectionObserveWidget = WidgetProperties.selection().observe(btnSemLimiteCrediario);
		IObservableValue<Object> fornecedorHandlerNoLimitCrediarioObserveValue = PojoProperties.value("semLimitesCrediario").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(btnSemLimiteCrediarioObserveSelectionObserveWidget, fornecedorHandlerNoLimitCrediarioObserveValue, null, null);
		IObservableValue<String> txtRgjObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtRg);
		IObservableValue<Object> fornecedorHandlergetFornecedorRgObserveValue = PojoProperties.value("rg").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(txtRgjObserveTextObserveWidget, fornecedorHandlergetFornecedorRgObserveValue, null, null);
		IObservableValue<String> txtEnderecoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtEndereco);
		IObservableValue<Object> fornecedorHandlergetFornecedorEnderecoObserveValue = PojoProperties.value("endereco").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(txtEnderecoObserveTextObserveWidget, fornecedorHandlergetFornecedorEnderecoObserveValue, null, null);
		IObservableValue<String> txtComplementoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtComplemento);
		IObservableValue<Object> fornecedorHandlergetFornecedorComplementoObserveValue = PojoProperties.value("complemento").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(txtComplementoObserveTextObserveWidget, fornecedorHandlergetFornecedorComplementoObserveValue, null, null);
		IObservableValue<String> txtCodPaisObserveTextObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtCodPais);
		// The nested path reads the country's nome through the model's pais. Since the widget side
		// uses SWT.NONE, the field changes only through the country dialog and rebinding.
		IObservableValue<Object> fornecedorHandlergetFornecedorcodPaisObserveValue = PojoProperties.value("pais.nome").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(txtCodPaisObserveTextObserveWidget, fornecedorHandlergetFornecedorcodPaisObserveValue, null, null);
		IObservableValue<String> txtInscricaoEstadualObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtInscricaoEstadual);
		IObservableValue<Object> fornecedorHandlergetFornecedorInscricaoEstadualObserveValue = PojoProperties.value("inscricaoEstadual").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(txtInscricaoEstadualObserveTextObserveWidget, fornecedorHandlergetFornecedorInscricaoEstadualObserveValue, null, null);
		IObservableValue<String> txtIncricaoMunicipalObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtIncricaoMunicipal);
		IObservableValue<Object> fornecedorHandlergetFornecedorInscricaoMunicipalObserveValue = PojoProperties.value("inscricaoMunicipal").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(txtIncricaoMunicipalObserveTextObserveWidget, fornecedorHandlergetFornecedorInscricaoMunicipalObserveValue, null, null);
		IObservableValue<String> txtInscricaoSuframaObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtInscricaoSuframa);
		IObservableValue<Object> fornecedorHandlergetFornecedorInscricaoSuframaObserveValue = PojoProperties.value("inscricaoSuframa").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(txtInscricaoSuframaObserveTextObserveWidget, fornecedorHandlergetFornecedorInscricaoSuframaObserveValue, null, null);
		IObservableValue<Boolean> btnInsMunIsentoObserveSelectionObserveWidget = WidgetProperties.selection().observe(btnInsMunIsento);
		IObservableValue<Object> fornecedorHandlergetFornecedorInsMunIsentoObserveValue = PojoProperties.value("isentoInscMunicipal").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(btnInsMunIsentoObserveSelectionObserveWidget, fornecedorHandlergetFornecedorInsMunIsentoObserveValue, null, null);
		IObservableValue<String> txtTelefoneObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtTelefone);
		IObservableValue<Object> fornecedorHandlergetFornecedorTelefoneObserveValue = PojoProperties.value("telefone").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(txtTelefoneObserveTextObserveWidget, fornecedorHandlergetFornecedorTelefoneObserveValue, DataBindHelper.foneToStringConvert(), DataBindHelper.stringToFoneConvert());
		IObservableValue<String> txtEmailObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtEmail);
		IObservableValue<Object> fornecedorHandlergetFornecedorEmailObserveValue = PojoProperties.value("email").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(txtEmailObserveTextObserveWidget, fornecedorHandlergetFornecedorEmailObserveValue, null, null);
		// The viewer selection is tied to tipoRegistro, so rebinding selects the model's value in
		// the combo.
		IObservableValue<Object> cvTipoRegistroObserveSingleSelection = ViewerProperties.singleSelection().observe(cvTipoRegistro);
		IObservableValue<Object> fornecedorHandlergetFornecedorTipoRegistroObserveValue = PojoProperties.value("tipoRegistro").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(cvTipoRegistroObserveSingleSelection, fornecedorHandlergetFornecedorTipoRegistroObserveValue, null, null);
		IObservableValue<String> textBairroObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtBairro);
		IObservableValue<Object> fornecedorHandlergetFornecedorBairroObserveValue = PojoProperties.value("bairro").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(textBairroObserveTextObserveWidget, fornecedorHandlergetFornecedorBairroObserveValue, null, null);
		IObservableValue<String> textObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtReferencia);
		IObservableValue<Object> fornecedorHandlergetFornecedorReferenciaObserveValue = PojoProperties.value("referencia").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(textObserveTextObserveWidget, fornecedorHandlergetFornecedorReferenciaObserveValue, null, null);
		// The observações, condicional, vale-pedágio and log fields are bound only if their
		// widgets have been created.
		if (txtObservacao != null) {
			IObservableValue<String> txtObservacaoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtObservacao);
			IObservableValue<Object> fornecedorHandlergetFornecedorObservacaoObserveValue = PojoProperties.value("observacoes").observe(viewModel.getClienteFornecedor());
			bindingContext.bindValue(txtObservacaoObserveTextObserveWidget, fornecedorHandlergetFornecedorObservacaoObserveValue, null, null);
		}
		IObservableValue<String> txtNumeroObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumero);
		IObservableValue<Object> viewModelgetFornecedorNumeroObserveValue = PojoProperties.value("numero").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(txtNumeroObserveTextObserveWidget, viewModelgetFornecedorNumeroObserveValue, null, null);
		IObservableValue<String> txtCelularObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCelular);
		IObservableValue<Object> fornecedorHandlergetFornecedorCelularObserveValue = PojoProperties.value("celular").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(txtCelularObserveTextObserveWidget, fornecedorHandlergetFornecedorCelularObserveValue, DataBindHelper.foneToStringConvert(), DataBindHelper.stringToFoneConvert());
		IObservableValue<String> observeTextCepObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCep);
		IObservableValue<Object> cepviewModelgetFornecedorObserveValue = PojoProperties.value("cep").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(observeTextCepObserveWidget, cepviewModelgetFornecedorObserveValue, DataBindHelper.cepToStringConvert(), DataBindHelper.stringToCepConvert());
		// Shows municipio.municipioSiglaEstado, the municipality text from the model, and replaces
		// any text set directly on the field.
		IObservableValue<String> observeTextTxtMunicipioObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtMunicipio);
		IObservableValue<Object> municipiosiglaEstadoMuncipioviewModelgetFornecedorObserveValue = PojoProperties.value("municipio.municipioSiglaEstado").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(observeTextTxtMunicipioObserveWidget, municipiosiglaEstadoMuncipioviewModelgetFornecedorObserveValue, null, null);
		IObservableValue<Object> observeSingleSelectionCvTipoCadastro = ViewerProperties.singleSelection().observe(cvTipoCadastro);
		IObservableValue<Object> tipoCadastroviewModelgetFornecedorObserveValue = PojoProperties.value("tipoCadastro").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(observeSingleSelectionCvTipoCadastro, tipoCadastroviewModelgetFornecedorObserveValue, null, null);
		IObservableValue<String> observeTextTxtPassaporteObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtPassaporte);
		IObservableValue<Object> passaporteviewModelgetFornecedorObserveValue = PojoProperties.value("passaporte").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(observeTextTxtPassaporteObserveWidget, passaporteviewModelgetFornecedorObserveValue, null, null);
		IObservableValue<Object> observeTextComboContribuicaoObserveWidget = ViewerProperties.singleSelection().observe(cvContribuicao);
		IObservableValue<Object> contribuicaoIcmsviewModelgetFornecedorObserveValue = PojoProperties.value("contribuicaoIcms").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(observeTextComboContribuicaoObserveWidget, contribuicaoIcmsviewModelgetFornecedorObserveValue, null, null);
		IObservableValue<Boolean> btnTodasEmpresasObserveSelectionObserveWidget = WidgetProperties.selection().observe(checkButtonTodasEmpresa);
		IObservableValue<Object> fornecedorHandlergetFornecedorTodasEmpresasObserveValue = PojoProperties.value("todasEmpresas").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(btnTodasEmpresasObserveSelectionObserveWidget, fornecedorHandlergetFornecedorTodasEmpresasObserveValue, null, null);
		IObservableValue<String> observeTextDataNascimentoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDataNascimento);
		IObservableValue<Object> dataNascimentoviewModelgetFornecedorObserveValue = PojoProperties.value("dataNascimento").observe(viewModel.getClienteFornecedor());
		// Birth date text goes through the string/date converters in both directions.
		bindingContext.bindValue(observeTextDataNascimentoObserveWidget, dataNascimentoviewModelgetFornecedorObserveValue, DataBindHelper.stringToDateConverter(), DataBindHelper.dateToStringConverter());
		IObservableValue<String> observeTextTxtNomeVendedorObserveWidget = WidgetProperties.text().observe(txtNomeVendedor);
		// The seller field shows funcionario.codigoNome, so clearing the funcionario empties it on
		// the next rebind.
		IObservableValue<Object> vendedorviewModelgetFornecedorObserveValue = PojoProperties.value("funcionario.codigoNome").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(observeTextTxtNomeVendedorObserveWidget, vendedorviewModelgetFornecedorObserveValue, null, null);
		IObservableValue<String> txtNomeContatoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNomeContato);
		IObservableValue<Object> txtNomeContatoObserveValue = PojoProperties.value("nomeContato").observe(viewModel.getClienteFornecedor());
		bindingContext.bindValue(txtNomeContatoObserveTextObserveWidget, txtNomeContatoObserveValue, null, null);
		if(btnCondicionalNaoPermitido != null){
			IObservableValue<Boolean> btnNaoPermitirCondicionalObserveSelectionObserveWidget = WidgetProperties.selection().observe(btnCondicionalNaoPermitido);
			IObservableValue<Object> condicionalNaoPermitidoHandlercondicionalNaoPermitidoObserveValue = PojoProperties.value("condicionalNaoPermitido").observe(viewModel.getClienteFornecedor());
			bindingContext.bindValue(btnNaoPermitirCondicionalObserveSelectionObserveWidget, condicionalNaoPermitidoHandlercondicionalNaoPermitidoObserveValue, null, null);
		}
		if(checkButtonFornecedorVale != null) {
			IObservableValue<Boolean> btnFornecedorValeObserveSelectionObserveWidget = WidgetProperties.selection().observe(checkButtonFornecedorVale);
			IObservableValue<Object> fornecedorHandlergetFornecedorValeObserveValue = PojoProperties.value("fornecedorValePedagio").observe(viewModel.getClienteFornecedor());
			bindingContext.bindValue(btnFornecedorValeObserveSelectionObserveWidget, fornecedorHandlergetFornecedorValeObserveValue, null, null);
		}

		// The log fields read nested log paths, including the names of the users who created and
		// last changed the record.
		if (txtDataCadastro != null) {
			IObservableValue<String> observeTextTxtDataCadastroObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDataCadastro);
			IObservableValue<Object> logdataCadastroviewModelgetFornecedorObserveValue = PojoProperties.value("log.dataCadastro").observe(viewModel.getClienteFornecedor());
			bindingContext.bindValue(observeTextTxtDataCadastroObserveWidget, logdataCadastroviewModelgetFornecedorObserveValue, DataBindHelper.stringToDateConverter(), DataBindHelper.dateToStringConverter());
		}
		if (txtDataAlteracao != null) {
			IObservableValue<String> observeTextTxtDataAlteracaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDataAlteracao);
			IObservableValue<Object> logdataAlteracaoviewModelgetFornecedorObserveValue = PojoProperties.value("log.dataAlteracao").observe(viewModel.getClienteFornecedor());
			bindingContext.bindValue(observeTextTxtDataAlteracaoObserveWidget, logdataAlteracaoviewModelgetFornecedorObserveValue, DataBindHelper.stringToDateConverter(), DataBindHelper.dateToStringConverter());
		}
		if (txtEmpresa != null) {
			IObservableValue<String> observeTextTxtEmpresaObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtEmpresa);
			IObservableValue<Object> empresaviewModelgetFornecedorObserveValue = PojoProperties.value("empresa").observe(viewModel.getClienteFornecedor());
			bindingContext.bindValue(observeTextTxtEmpresaObserveWidget, empresaviewModelgetFornecedorObserveValue, null, null);
		}
		if (txtUsuarioCadastro != null) {
			IObservableValue<String> observeTextTxtUsuarioCadastroObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtUsuarioCadastro);
			IObservableValue<Object> logusuarioCadastroviewModelgetFornecedorObserveValue = PojoProperties.value("log.usuarioCadastro.nome").observe(viewModel.getClienteFornecedor());
			bindingContext.bindValue(observeTextTxtUsuarioCadastroObserveWidget, logusuarioCadastroviewModelgetFornecedorObserveValue, null, null);
		}
		if (txtUsuarioAlteracao != null) {
			IObservableValue<String> observeTextTxtUsuarioAlteracaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtUsuarioAlteracao);
			IObservableValue<Object> logusuarioAlteracaoviewModelgetFornecedorObserveValue = PojoProperties.value("log.usuarioAlteracao.nome").observe(viewModel.getClienteFornecedor());
			bindingContext.bindValue(observeTextTxtUsuarioAlteracaoObserveWidget, logusuarioAlteracaoviewModelgetFornecedorObserveValue, null, null);
		}
		return bindingContext;
	}

	/**
	 * Recupera o cadastro de cliente/fornecedor
	 * 
	 * @return um objeto de tipo ClienteFornecedor
	 */
	public ClienteFornecedor getClienteFornecedor() {
		// Returns the object the dialog edited, so callers can read it after the dialog closes.
		return viewModel.getClienteFornecedor();
	}

	/**
	 * Rethrows the given throwable without requiring a checked-exception declaration.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow$(Throwable t) throws T {
		// T is inferred at the call site as an unchecked exception type, and the cast is erased,
		// so the original Throwable is thrown as it is. The throw in front of the call in
		// downloadAnexo only satisfies Java's reachability rules, because this method never
		// returns.
		throw (T) t;
	}
}
