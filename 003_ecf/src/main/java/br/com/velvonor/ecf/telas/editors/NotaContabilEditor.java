/*
 * Builds an Eclipse editor where the user assembles a NotaContabil (products, recipient, CFOP,
 * transport and totals) and issues it as an NFE, NFCE or SAT document. init hands the input's nota
 * to a NotaContabilViewModel, and addComponents builds three tabs plus toolbar buttons around that
 * nota. Most handlers change the nota through the view model, then call initDataBinding to rebind
 * every widget and atualizarTabelaProdutos to re-point the product table. salvarRegistro validates
 * the recipient and payments, converts the nota into the chosen model's view model and transmits
 * it, then closes the editor or resets the screen. The nota, the selected model in selecionado and
 * the salva flag are shared by all handlers; isDirty and promptToSaveOnClose read salva.
 */
package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.ClienteFornecedorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ValidatorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.VendasHelper;
import br.com.velvonor.ecf.aplicacao.services.CFOPService;
import br.com.velvonor.ecf.aplicacao.services.ClienteFornecedorService;
import br.com.velvonor.ecf.aplicacao.services.EspecieVolumeService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.FormaPagamentoViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.NotaContabilViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.cfe.CupomFiscalViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.nfc.NotaFiscalConsumidorViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.nfe.NotaFiscalViewModel;
import br.com.velvonor.ecf.dominio.modelo.cfop.CFOP;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.Endereco;
import br.com.velvonor.ecf.dominio.modelo.especieVolume.EspecieVolume;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.ProdutoAuxiliarVenda;
import br.com.velvonor.ecf.dominio.modelo.notaContabil.FormaPagamentoNotaContabil;
import br.com.velvonor.ecf.dominio.modelo.notaContabil.ItemNotaContabil;
import br.com.velvonor.ecf.dominio.modelo.notaContabil.ModeloNotaContabilEnum;
import br.com.velvonor.ecf.dominio.modelo.notaContabil.NotaContabil;
import br.com.velvonor.ecf.dominio.modelo.produto.ItemKitProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.transportador.Transportador;
import br.com.velvonor.ecf.dominio.modelo.transportador.Veiculo;
import br.com.velvonor.ecf.telas.dialogs.AdicionarEditarItemNotaContabilNFCeSatDialog;
import br.com.velvonor.ecf.telas.dialogs.AdicionarEditarItemNotaContabilNFeDialog;
import br.com.velvonor.ecf.telas.dialogs.AdicionarItensAuxiliarNotaContabilDialog;
import br.com.velvonor.ecf.telas.dialogs.InformarBeneficioFiscalDialog;
import br.com.velvonor.ecf.telas.editingSupport.EditarBaseCalculoICMSNotaContabil;
import br.com.velvonor.ecf.telas.editingSupport.EditarDescontoItemNotaContabil;
import br.com.velvonor.ecf.telas.editingSupport.EditarQuantidadeItemNotaContabil;
import br.com.velvonor.ecf.telas.editingSupport.EditarValorUnitarioItemNotaContabil;
import br.com.velvonor.ecf.telas.editors.editorsInput.NotaContabilEditorInput;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;
import br.com.velvonor.ecf.telas.widgets.NumberTextField;
import br.com.velvonor.ecf.telas.widgets.SimpleAutoComplete;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.TipoFreteNotaEnum;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.databinding.viewers.ViewerProperties;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.window.Window;
import org.eclipse.nebula.widgets.formattedtext.DateTimeFormatter;
import org.eclipse.nebula.widgets.formattedtext.FormattedText;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.progress.UIJob;
import org.eclipse.wb.swt.ResourceManager;

/**
 * Editor part that fills in the hooks of its base editor: salvarRegistro for saving, addComponents
 * for building the screen, setAsyncFocus, and the dirty and save-on-close handling. Nearly all
 * state lives in the nota held by viewModel, so widgets only show or edit that object and are
 * refreshed by rebinding rather than kept as copies.
 */
public class NotaContabilEditor extends VelvonorEditor {
	
	/**
	 * Editor identifier. salvarRegistro also passes it to
	 * ClienteFornecedorHelper.validarCliForEmissao in the non-NFE branch, while the NFE branch
	 * passes an empty string, so the helper receives a different second argument per model.
	 */
	public static final String ID = "br.com.velvonor.notaContabil.notaContabilEditor"; //$NON-NLS-1$
	/**
	 * One toolkit, created on the default display when the editor is built, is used to adapt and
	 * paint borders for most widgets and sections on every tab.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private static final String INSCRICAO_ESTADUAL = "Insc. estadual";
	private static final String ENDERECO = "Endereço";
	/**
	 * The constructor assigns a fresh NotaContabilViewModel again, and init then replaces its nota
	 * with the one from the editor input, so the nota seen by addComponents is always the input's.
	 */
	private NotaContabilViewModel viewModel = new NotaContabilViewModel();
	private static Logger log = Logger.getLogger(NotaContabilEditor.class);
	
	/**
	 * Loaded once when the editor is built. Keys are CFOP codes exactly as typed into txtCfop;
	 * values are the ids handed to CFOPService.find. A code is found only when the whole typed
	 * text equals a key, so a prefix or extra spaces do not match.
	 */
	private final Map<String, Long> mapCodigoDescricaoCfop = new CFOPService().getMapCodigoCfop();
	/**
	 * Species list loaded once and used as the fixed input of cvEspecieVolume; species added
	 * elsewhere after the editor opens are not offered until it is reopened.
	 */
	private List<EspecieVolume> especies = new EspecieVolumeService().findAll();

	private ComboViewer cvEspecie;
	private DateTime dtEmissao;
	/**
	 * Written by the background job in setTimeEmissao and read afterwards by the UI job that job
	 * schedules; it holds the last fetched emission time and keeps it between calls.
	 */
	private Date dataEmissao;
	private TableViewer tvProdutos;
	private Table tableProdutos;
	private TableViewer tvPagamento;
	private Text txtBaseDeCalculoICMS;
	private Text txtValorDoICMS;
	private Text txtBaseCalculoICMSST;
	private Text txtValorICMSSubst;
	private Text txtValorFrete;
	private Text txtValorSeguro;
	private Text txtDesconto;
	private Text txtOutrasDespesas;
	private Text txtValorTotalIPI;
	private Text txtValorTotalProdutos;
	private Text txtValorTotalNota;
	private Text txtNomeRazaoSocial;
	private Text txtCpfCnpj;
	private Text txtEndereco;
	private Text txtBairro;
	private Text txtCep;
	private Text txtCidade;
	private Text txtUf;
	private Text txtInscEstadual;
	private Text txtCfop;
	private Text txtDescCfop;
	private Text txtDadosAdicionais;
	private Text txtDataHoraSaida;
	private Text txtValorIcmsOperacional;
	private Text txtValorIcmsDiferido;
	private Button btnSelecionarCfop;
	private Combo comboEspecieVolume;
	private ComboViewer cvEspecieVolume;
	private NumberTextField txtQtde;
	private ComboViewer cvTipoFrete;
	private Text txtRazaoSocialTransp;
	private Text txtCnpjTransp;
	private Text txtInscTransp;
	private Text txtEnderecoTransp;
	private Text txtMunicipioTransp;
	private Text txtUfTransp;
	private Text txtMarca;
	private NumberTextField txtNumeracao;
	private MoneyTextField txtPesoBruto;
	private MoneyTextField txtPesoLiq;
	private Text txtAntt;
	private Text txtPlacaVeiculo;
	private Text txtUfVeiculo;
	private TabItem tbiOutrasInformacoes;
	private Table tablePagamento;
	private Button btnSelecionarTransportador;
	private Button btnRemoverTransportador;
	private Button btnRemoverEspecie;
	private Combo comboTipoFrete;
	private Button btnRemoverVeiculo;
	private Button btnSelecionarVeiculo;
	private Button btnProduto;
	private Button btnDestinatario;
	private Button btnImportar;
	private Button btnTransportador;
	private Button btnNovaNota;
	private Button btnLimparDestinatario;
	private Text txtValorFcpUfDest;
	private Text txtValorFcpSt;
	private Text txtValorFcp;
	private Text txtValorFcpStRet;
	/**
	 * Model currently chosen in the espécie combo, refreshed by atualizarEspecieSelecionado. It
	 * stays null until the combo has a selection, and salvarRegistro calls equals on it directly.
	 */
	private ModeloNotaContabilEnum selecionado;
	/**
	 * Becomes true after any transmission branch of salvarRegistro runs. isDirty then reports
	 * false and promptToSaveOnClose skips its question; nothing in this class sets it back to
	 * false, including limparTela.
	 */
	private boolean salva = false;
	/**
	 * Created only when the company's tax regime is not Simples Nacional, so it is null otherwise;
	 * atualizarEspecieSelecionado checks the same regime condition before touching it.
	 */
	private MenuItem mntmInformarBenefFiscal;
	
	
	
	public NotaContabilEditor() {
		this.viewModel = new NotaContabilViewModel();
	}

	/**
	 * Steps run in a fixed order: validate the recipient, ensure at least one payment, check
	 * payments, convert and transmit for the nota's model, then close or clear. Any failed check
	 * returns early, leaving the nota and the salva flag untouched so the user can correct and
	 * retry.
	 */
	@Override
	protected void salvarRegistro() {
		
		//Valida o cliente para se possivel emitir ou não
		if (selecionado.equals(ModeloNotaContabilEnum.NFE)) {
			
			// NFE always needs a valid recipient, so a missing or invalid one stops the save here.
			if (!ClienteFornecedorHelper.validarCliForEmissao(viewModel.getNotaContabil().getDestinatario() , "")) {
				return;
			}
		}else {
			
			//Valida somente quando o destinatário foi apontado corretamente, assim nao exige que o usuário informe um documento válido.
			if (viewModel.getNotaContabil().getDestinatario() != null) {
				
				// Other models may be issued without a recipient; the check runs only when one was
				// chosen, so an anonymous consumer note passes straight through.
				if (!ClienteFornecedorHelper.validarCliForEmissao(viewModel.getNotaContabil().getDestinatario(), ID)) {
					return;
				}
			}
		}
		
		/**
		 * Se no momento de salvar a nota não existir nenhuma forma de pagamento,
		 * é adicionada uma forma padrão em dinheiro.
		 * */
		if (viewModel.getNotaContabil().getFormasPagamentos().isEmpty()) {
			// A nota saved with no payments gets a cash entry generated by the view model, so the
			// payment check below always has at least one entry to validate.
			viewModel.gerarFormaPagamentoDinheiro();
		}
		
		//Validar formas de pagamentos se permitidas pela nota
		if (!viewModel.verificarFormasPagamento().isOK()) {
			// Any non-OK status from the payment check ends the save before conversion, and
			// nothing is transmitted.
			return;
		}
		
		// The model is read from the nota's modeloEnum, which the espécie combo binding keeps in
		// step with selecionado. The three model blocks are separate ifs, but one nota has one
		// model, so at most one runs.
		if (viewModel.getNotaContabil().getModeloEnum().equals(ModeloNotaContabilEnum.NFCE)) {
			NotaFiscalConsumidorViewModel viewNfce = new NotaFiscalConsumidorViewModel();
			if (!viewNfce.convertNotaContabilEmNFCe(viewModel.getNotaContabil()).isOK()) {
				return;
			}
			// Once conversion returns OK, transmission is started and salva is set as soon as the
			// call returns; this method does not inspect a result from the transmission call.
			viewNfce.transmitirNotaFiscalConsumidor();
			this.salva = true;
		}
		
		if (viewModel.getNotaContabil().getModeloEnum().equals(ModeloNotaContabilEnum.NFE)) {
			NotaFiscalViewModel viewNfe = new NotaFiscalViewModel();
			// The NFE path follows the same pattern: a non-OK conversion status stops before
			// transmission and leaves salva false.
			if (!viewNfe.convertNotaContabilEmNFe(viewModel.getNotaContabil()).isOK()) {
				return;
			}
			viewNfe.transmitirAposSalvo();
			this.salva = true;
		}
		
		// SAT path: the cupom fiscal view model converts the nota, and true is passed to its
		// post-save transmission call.
		if (viewModel.getNotaContabil().getModeloEnum().equals(ModeloNotaContabilEnum.SAT)) {
			CupomFiscalViewModel viewSat = new CupomFiscalViewModel();
			if (!viewSat.convertNotaContabilEmCupomFiscal(viewModel.getNotaContabil()).isOK()) {
				return;
			}
			viewSat.transmitirCupomFiscalAposSalvo(true);
			this.salva = true;
		}
		
		// Conversion notes close the editor after saving; a note started here is replaced by a
		// blank one so the next document can be typed at once.
		if (viewModel.getNotaContabil().isConversao()) {
			closeThisEditor();
		}else {
			limparTela();
		}
		
	}

	/**
	 * Left empty; init also calls setShowExcluir(false), which the base editor presumably uses to
	 * hide a delete action.
	 */
	@Override
	protected void excluirDesativarRegistro() {
	}

	/**
	 * Builds three tabs (general data, other information, totals) and the toolbar buttons, then
	 * binds and loads the data. Every widget field must exist before the final initDataBinding
	 * call because the bindings observe them; the payment table exists only for conversion notes.
	 */
	@Override
	protected void addComponents(Composite compositeTop) {

		Composite compositePrincipal = compositeTop;
		// Five columns, so the notice label and the tab folder below each span the full width.
		compositePrincipal.setLayout(new GridLayout(5, false));
		
		/**
		 * TITULO
		 */
		setTitulo("Emissão de Documentos Fiscais");
		setImagem(ResourceManager.getPluginImage("notaContabil/documents_32.png"));
		Label lblMensagem = new Label(compositeTop, SWT.NONE);
		lblMensagem.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1));
		formToolkit.adapt(lblMensagem, true, true);
		lblMensagem.setText("Tela exclusivamente para emissão de documentos fiscais, qualquer documento gerado por aqui não afetará o estoque e financeiro.");
		
		/*
		 * COMPOSITES
		 */
		TabFolder tabFolder = new TabFolder(compositeTop, SWT.NONE);
		// The tab folder grabs all free space but keeps at least 400 pixels of height when the
		// editor is small.
		GridData gdTabFolder = new GridData(SWT.FILL, SWT.FILL, true, true, 5, 1);
		gdTabFolder.minimumHeight = 400;
		tabFolder.setLayoutData(gdTabFolder);
		formToolkit.paintBordersFor(tabFolder);
		
		//NF 
		TabItem tbiNotaFiscal = new TabItem(tabFolder, SWT.NONE);
		tbiNotaFiscal.setImage(ResourceManager.getPluginImage("nfe/nfe16.png"));
		tbiNotaFiscal.setText("Dados Gerais");
		
		Composite compositeDadosNota = new Composite(tabFolder, SWT.NONE);
		tbiNotaFiscal.setControl(compositeDadosNota);
		formToolkit.paintBordersFor(compositeDadosNota);
		compositeDadosNota.setLayout(new GridLayout(3, false));
		
		
		
		Section sctnCabecalho = formToolkit.createSection(compositeDadosNota, 287);
		sctnCabecalho.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 3, 1));
		formToolkit.paintBordersFor(sctnCabecalho);
		sctnCabecalho.setText("Cabeçalho");
		sctnCabecalho.setExpanded(true);
		
		Composite compositeCabecalho = formToolkit.createComposite(sctnCabecalho, SWT.NONE);
		formToolkit.paintBordersFor(compositeCabecalho);
		sctnCabecalho.setClient(compositeCabecalho);
		// Eight columns fit the header in two rows. Row one: espécie label, combo, empty label,
		// stretching label, date label, date, date/time label, date/time field. Row two: CFOP
		// label, CFOP text, select button and the description spanning five, again eight cells.
		compositeCabecalho.setLayout(new GridLayout(8, false));
		
		Label lblEspecie = new Label(compositeCabecalho, SWT.NONE);
		lblEspecie.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblEspecie, true, true);
		lblEspecie.setText("Espécie");
		
		cvEspecie = new ComboViewer(compositeCabecalho, SWT.READ_ONLY);
		
		cvEspecie.setContentProvider(ArrayContentProvider.getInstance());
		// Only the models returned by getListLiberado are offered; the selection itself is bound
		// to the nota's modeloEnum in initDataBinding.
		cvEspecie.setInput(ModeloNotaContabilEnum.getListLiberado());
		cvEspecie.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				ModeloNotaContabilEnum modelo = (ModeloNotaContabilEnum) element;
				return modelo.getCodigoDescricao();
			}
		});
		
		Combo cbEspecie = cvEspecie.getCombo();
		cbEspecie.setEnabled(true);
		GridData gdCbEspecie = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdCbEspecie.widthHint = 103;
		cbEspecie.setLayoutData(gdCbEspecie);
		formToolkit.paintBordersFor(cbEspecie);
		// Switching model re-applies which fields are editable and may replace the CFOP;
		// atualizarTabelaProdutos disables this combo once the nota has items, so the model cannot
		// change under existing items.
		cbEspecie.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				atualizarEspecieSelecionado();
			}
		});
		
		// Empty cell; the next label grabs the extra horizontal space, pushing the date fields
		// toward the right edge.
		new Label(compositeCabecalho, SWT.NONE);
		
		Label label = new Label(compositeCabecalho, SWT.NONE);
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(label, true, true);
		
		Label lblDataDeEmisso = new Label(compositeCabecalho, SWT.NONE);
		lblDataDeEmisso.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDataDeEmisso, true, true);
		lblDataDeEmisso.setText("Data de emissão");
		
		dtEmissao = new DateTime(compositeCabecalho, SWT.BORDER);
		// The emission date is display only; setTimeEmissao fills it from the fetched or local
		// time.
		dtEmissao.setEnabled(false);
		GridData gdDtEmissao = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		gdDtEmissao.widthHint = 92;
		dtEmissao.setLayoutData(gdDtEmissao);
		formToolkit.adapt(dtEmissao, true, true);
		
		
		// CFOP codes for the autocomplete attached to txtCfop further down.
		String[] cfops = new CFOPService().getCodigos();
		
		Label lblDatahoraDeSda = new Label(compositeCabecalho, SWT.NONE);
		lblDatahoraDeSda.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDatahoraDeSda.setText("Data/hora de saída");
		formToolkit.adapt(lblDatahoraDeSda, true, true);
		
		/*
		 * TIME
		 */		
		FormattedText ftDataHoraSaida = new FormattedText(compositeCabecalho, SWT.BORDER);
		// The formatter shows a fixed mask, so the text control always contains separators even
		// when nothing has been typed.
		ftDataHoraSaida.setFormatter(new DateTimeFormatter("dd/MM/yyyy HH:mm:ss"));
		this.txtDataHoraSaida = ftDataHoraSaida.getControl();
		formToolkit.adapt(txtDataHoraSaida, true, true);
		// The typed date/time reaches the nota only when focus leaves the field; there is no data
		// binding for it.
		txtDataHoraSaida.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				try {
					String txtDataHora = txtDataHoraSaida.getText();
					// With the mask in place an untouched field still reads as separators and
					// spaces, so that exact text is treated as empty and clears the departure time
					// instead of failing to parse.
					if (txtDataHora == null || txtDataHora.isEmpty() || txtDataHora.equals("  /  /       :  :  ")) {
						viewModel.getNotaContabil().setDataHoraSaida(null);
						return;
					}

					Date sel = FormatterHelper.parseDatetime(txtDataHora);
					viewModel.getNotaContabil().setDataHoraSaida(sel);
				} catch (ParseException e1) {
					log.error(e1);
					NotifierHelper.notifyWarn("Atenção!", "Data e hora de saída incorreta");
				}
			}
		});
		
		GridData gdTxtDataHoraSaida = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		gdTxtDataHoraSaida.widthHint = 103;
		txtDataHoraSaida.setLayoutData(gdTxtDataHoraSaida);
		
		
		Label lblCfop = new Label(compositeCabecalho, SWT.NONE);
		lblCfop.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCfop.setText("Natureza da operação");
		formToolkit.adapt(lblCfop, true, true);
		
		txtCfop = new Text(compositeCabecalho, SWT.BORDER);
		txtCfop.setToolTipText("Para visualizar a lista completa de CFOPs pressione a tecla \"seta para baixo\" ou informe um CFOP manualmente");
		// Reacts on every key release in three cases: blank text clears the nature and shows a
		// hint; an exact code from the map loads the CFOP, applies it to the nota and may update
		// items; any other text clears the nature and reports the code as not found. For example,
		// typing a full code that is a map key loads that CFOP, while a partial code shows the
		// not-found message.
		txtCfop.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if (StringUtils.isBlank(txtCfop.getText())) {
					txtDescCfop.setText("Selecione um CFOP utilizando o campo ao lado.");
					viewModel.getNotaContabil().setNatureza(null);
				}else if (mapCodigoDescricaoCfop.containsKey(txtCfop.getText())) {
					CFOP cfop = new CFOPService().find(mapCodigoDescricaoCfop.get(txtCfop.getText()));
					viewModel.getNotaContabil().setNatureza(cfop);
					viewModel.getNotaContabil().setDescricaoNatureza(cfop.getDescricaoShort());
					txtDescCfop.setText(cfop.getDescricao());
					verificarCfopItens(cfop);
					// Rebinding refreshes the widgets from the nota just changed. The space
					// appended afterwards makes the field text differ from the code just matched,
					// so the next key release compares a string with that trailing space.
					initDataBinding();
					txtCfop.setText(txtCfop.getText()+" ");
				}else {
					txtDescCfop.setText("CFOP \""+txtCfop.getText()+"\" não encontrado.");
					viewModel.getNotaContabil().setNatureza(null);
				}
			}
		});
		txtCfop.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, true, 1, 1));
		formToolkit.adapt(txtCfop, true, true);
		// Suggests codes from the list fetched above as the user types; selection still goes
		// through the key handler.
		new SimpleAutoComplete(txtCfop, cfops);
		
		
		btnSelecionarCfop = new Button(compositeCabecalho, SWT.NONE);
		btnSelecionarCfop.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		GridData gdbtnSelecionarCfop = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdbtnSelecionarCfop.widthHint = 124;
		btnSelecionarCfop.setLayoutData(gdbtnSelecionarCfop);
		btnSelecionarCfop.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selecionarCFO();
			}
		});
		btnSelecionarCfop.setText("Selecionar CFOP");
		formToolkit.adapt(btnSelecionarCfop, true, true);
		
		
		txtDescCfop = new Text(compositeCabecalho, SWT.BORDER);
		GridData gdtxtDescCfop = new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1);
		gdtxtDescCfop.widthHint = 374;
		txtDescCfop.setLayoutData(gdtxtDescCfop);
		// TAB is consumed and focus moved to the next control explicitly, so the tab never ends up
		// as text in the description.
		txtDescCfop.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.keyCode == SWT.TAB) {
					e.doit = false;
					txtDescCfop.traverse(SWT.TRAVERSE_TAB_NEXT);
				}
			}
		});
		formToolkit.adapt(txtDescCfop, true, true);
		
		//DESTINATARIO
		Section sctnDestinatrio = formToolkit.createSection(compositeDadosNota, Section.TITLE_BAR);
		sctnDestinatrio.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		formToolkit.paintBordersFor(sctnDestinatrio);
		sctnDestinatrio.setText("Destinatário");
		sctnDestinatrio.setExpanded(true);
		
		Composite compositeDestinatario = formToolkit.createComposite(sctnDestinatrio, SWT.NONE);
		formToolkit.paintBordersFor(compositeDestinatario);
		sctnDestinatrio.setClient(compositeDestinatario);
		// Thirteen columns. First row: name label (2), name (3), CPF/CNPJ label (1), document (2),
		// IE label (1), IE (3) and the clear button (1), summing to 13.
		compositeDestinatario.setLayout(new GridLayout(13, false));
		
		Label lblNomerazoSocial = new Label(compositeDestinatario, SWT.NONE);
		lblNomerazoSocial.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		lblNomerazoSocial.setText("Nome/Razão social"); 
		
		txtNomeRazaoSocial = new Text(compositeDestinatario, SWT.BORDER);
		txtNomeRazaoSocial.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		
		Label lblCpfcnpj = new Label(compositeDestinatario, SWT.NONE);
		lblCpfcnpj.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCpfcnpj.setText("CPF/CNPJ");
		
		txtCpfCnpj = new Text(compositeDestinatario, SWT.BORDER);
		// The document is checked only when the field is not empty; this listener does not use the
		// returned value and never changes the typed text.
		txtCpfCnpj.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				if (!txtCpfCnpj.getText().isEmpty()) {
					ValidatorHelper.isCpfCnpjValido(txtCpfCnpj.getText());
				}
			}
		});
		txtCpfCnpj.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		
		Label lblInscEstadual = new Label(compositeDestinatario, SWT.NONE);
		lblInscEstadual.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblInscEstadual.setText(INSCRICAO_ESTADUAL);
		
		txtInscEstadual = new Text(compositeDestinatario, SWT.BORDER);
		// Address fields are read-only; atualizarCamposEnderecoCliFor writes them from the chosen
		// customer or address.
		txtInscEstadual.setEditable(false);
		txtInscEstadual.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));
		
		btnLimparDestinatario = new Button(compositeDestinatario, SWT.NONE);
		btnLimparDestinatario.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				limparDadosDestinatario();
			}
		});
		btnLimparDestinatario.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		btnLimparDestinatario.setToolTipText("Limpar Destinatario");
		formToolkit.adapt(btnLimparDestinatario, true, true);
		
		Label lblEndereo = new Label(compositeDestinatario, SWT.NONE);
		lblEndereo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblEndereo.setText(ENDERECO);
		
		txtEndereco = new Text(compositeDestinatario, SWT.BORDER);
		txtEndereco.setEditable(false);
		txtEndereco.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		
		Label lblBairro = new Label(compositeDestinatario, SWT.NONE);
		lblBairro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblBairro.setText("Bairro");
		
		txtBairro = new Text(compositeDestinatario, SWT.BORDER);
		txtBairro.setEditable(false);
		txtBairro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Label lblCep = new Label(compositeDestinatario, SWT.NONE);
		lblCep.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCep.setText("CEP");
		
		txtCep = new Text(compositeDestinatario, SWT.BORDER);
		txtCep.setEditable(false);
		txtCep.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		Label lblCidade = new Label(compositeDestinatario, SWT.NONE);
		lblCidade.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCidade.setText("Cidade");
		
		txtCidade = new Text(compositeDestinatario, SWT.BORDER);
		txtCidade.setEditable(false);
		txtCidade.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		
		Label lblUf = new Label(compositeDestinatario, SWT.NONE);
		lblUf.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblUf.setText("UF");
		
		txtUf = new Text(compositeDestinatario, SWT.BORDER);
		txtUf.setEditable(false);
		txtUf.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		
		new Label(compositeDestinatario, SWT.NONE);
		
		// The payment section is built only for conversion notes, so tvPagamento and
		// tablePagamento stay null for other notes; initDataBinding, bindingEnabled and limparTela
		// all check this before using them.
		if (viewModel.getNotaContabil().isConversao()) {
			Section sctnPagamento = formToolkit.createSection(compositeDadosNota, Section.TITLE_BAR);
			GridData gdSctnPagamento = new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1);
			gdSctnPagamento.widthHint = 361;
			sctnPagamento.setLayoutData(gdSctnPagamento);
			formToolkit.paintBordersFor(sctnPagamento);
			sctnPagamento.setText("Pagamento");
			
			Composite compositePagamento = new Composite(sctnPagamento, SWT.NONE);
			formToolkit.adapt(compositePagamento);
			formToolkit.paintBordersFor(compositePagamento);
			sctnPagamento.setClient(compositePagamento);
			compositePagamento.setLayout(new GridLayout(1, false));
			
			tvPagamento = new TableViewer(compositePagamento, SWT.BORDER | SWT.FULL_SELECTION);
			tvPagamento.setContentProvider(new ObservableListContentProvider());
			// The second call replaces the first, so ArrayContentProvider is in effect; it accepts
			// the observable list that initDataBinding passes as input because that list is an
			// ordinary Collection.
			tvPagamento.setContentProvider(ArrayContentProvider.getInstance());
			
			tablePagamento = tvPagamento.getTable();
			tablePagamento.setLinesVisible(true);
			tablePagamento.setHeaderVisible(true);
			tablePagamento.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
			formToolkit.paintBordersFor(tablePagamento);
			
			TableViewerColumn tvcFormaPgto = new TableViewerColumn(tvPagamento, SWT.NONE);
			tvcFormaPgto.setLabelProvider(new ColumnLabelProvider(){
				@Override
				public String getText(Object element) {
					FormaPagamentoNotaContabil forma = (FormaPagamentoNotaContabil) element;
					return forma.getDescricaoForma();
				}
				
				@Override
				public Image getImage(Object element) {
					FormaPagamentoNotaContabil forma = (FormaPagamentoNotaContabil) element;
					// Each payment row shows the icon FormaPagamentoViewModel assigns to its
					// payment type.
					return FormaPagamentoViewModel.getImageFormaPagamento(forma.getForma());
				}
			});
			TableColumn tblclmnFormaPgto = tvcFormaPgto.getColumn();
			tblclmnFormaPgto.setWidth(140);
			tblclmnFormaPgto.setText("Forma");
			
			TableViewerColumn tvcValorPgto = new TableViewerColumn(tvPagamento, SWT.NONE);
			tvcValorPgto.setLabelProvider(new ColumnLabelProvider(){
				@Override
				public String getText(Object element) {
					FormaPagamentoNotaContabil forma = (FormaPagamentoNotaContabil) element;
					// Formatted with the default locale's currency format, unlike the product
					// columns, which use plain two-decimal numbers.
					return DecimalFormat.getCurrencyInstance().format(forma.getValorPago());
				}
			});
			TableColumn tblclmnValorPgto = tvcValorPgto.getColumn();
			tblclmnValorPgto.setWidth(100);
			tblclmnValorPgto.setText("Valor");
		}
		
		// Filler cell. Without the payment section it takes the third column beside the recipient
		// section; with it, it starts a new row and the products section, which spans three
		// columns, wraps to the row after.
		new Label(compositeDadosNota, SWT.NONE);
		
		//PRODUTOS
		Section sctnProdutos = formToolkit.createSection(compositeDadosNota, Section.TITLE_BAR);
		sctnProdutos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		formToolkit.paintBordersFor(sctnProdutos);
		sctnProdutos.setText("Produtos");
		sctnProdutos.setExpanded(true);
		
		Composite compositeProdutos = formToolkit.createComposite(sctnProdutos, SWT.NONE);
		formToolkit.paintBordersFor(compositeProdutos);
		sctnProdutos.setClient(compositeProdutos);
		compositeProdutos.setLayout(new GridLayout(2, false));
		
		tvProdutos = new TableViewer(compositeProdutos, SWT.BORDER | SWT.FULL_SELECTION);
		// Expects an observable list as input; atualizarTabelaProdutos supplies one built from the
		// nota's itensNotaContabil property.
		tvProdutos.setContentProvider(new ObservableListContentProvider());
		// Double click edits an item in a model-specific dialog. The item's position is found
		// first, a clone is kept, and the dialog works on the original object; OK keeps its
		// changes and recalculates totals, while cancel puts the clone back in that position.
		tvProdutos.addDoubleClickListener(event -> {
			ItemNotaContabil selecionado = (ItemNotaContabil) SelectionHelper.getObject(event.getSelection());
			if (selecionado == null) {
				return;
			}
			List<ItemNotaContabil> itens = viewModel.getNotaContabil().getItensNotaContabil();
			// Linear search using equals; i ends at the first element equal to the selected item.
			int i = 0;
			while(i < itens.size() && !itens.get(i).equals(selecionado)) {
				i++;
			}
			try {
				// The clone is taken before the dialog because the dialog receives the same
				// instance and may change it even when the user cancels.
				ItemNotaContabil selecionadoAntigo = selecionado.clone();
				if (viewModel.getNotaContabil().getModeloEnum().equals(ModeloNotaContabilEnum.NFE)) {
					AdicionarEditarItemNotaContabilNFeDialog dialogItemNota = new AdicionarEditarItemNotaContabilNFeDialog(viewModel, selecionado);
					if (dialogItemNota.open() == Window.OK) {
						// Writing the same instance back at its index keeps the list order;
						// calcularValores then recomputes totals from every item.
						itens.set(i, selecionado);
						calcularValores();
					}else {
						itens.set(i, selecionadoAntigo);
					}
				}else {
					AdicionarEditarItemNotaContabilNFCeSatDialog dialogItemNota = new AdicionarEditarItemNotaContabilNFCeSatDialog(viewModel, selecionado);
					if (dialogItemNota.open() == Window.OK) {
						itens.set(i, selecionado);
						calcularValores();
					}else {
						itens.set(i, selecionadoAntigo);
					}
				}
			}catch(CloneNotSupportedException e) {
				log.error("Ocorreu um erro ao clonar o item da nota contabil");
				MessageHelper.openErrorStatus("Ocorreu um erro ao copiar o item da nota", e.getMessage());
			}
			atualizarTabelaProdutos();
		});
		tableProdutos = tvProdutos.getTable();
		tableProdutos.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Delete removes the selected item only for notes that are not conversions.
				if (e.character == SWT.DEL && !viewModel.getNotaContabil().isConversao()) {
					removerItemNota();
				}
			}
		});
		tableProdutos.setLinesVisible(true);
		tableProdutos.setHeaderVisible(true);
		GridData gdtableProdutos = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		gdtableProdutos.heightHint = 70;
		tableProdutos.setLayoutData(gdtableProdutos);
		
		TableViewerColumn tvcLinha = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcLinha.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public void update(ViewerCell cell) {
				// The number is computed from the row's current position, so rows renumber after
				// removals; the third row always shows 3.
				cell.setText(tableProdutos.indexOf((TableItem) cell.getItem()) + 1 + "");
			}
		});
		
		TableColumn tblclmnLinha = tvcLinha.getColumn();
		tblclmnLinha.setText("Nº");
		tblclmnLinha.setWidth(30);
		
		TableViewerColumn tvcCodInterno = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcCodInterno.setLabelProvider(new ColumnLabelProvider(){
			@Override
			public String getText(Object element) {
				return ((ItemNotaContabil) element).getProduto().getCodigoInterno();
			}
		});
		TableColumn tblclmnCdigoInterno = tvcCodInterno.getColumn();
		tblclmnCdigoInterno.setWidth(99);
		tblclmnCdigoInterno.setText("Código interno");
		
		TableViewerColumn tvcDescricao = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcDescricao.setLabelProvider(new ColumnLabelProvider(){
			@Override
			public String getText(Object element) {
				return ((ItemNotaContabil) element).getDescricaoProduto();
			}
		});
		TableColumn tblclmnDescricao = tvcDescricao.getColumn();
		tblclmnDescricao.setWidth(180);
		tblclmnDescricao.setText("Descrição");
		
		TableViewerColumn tvcNcm = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcNcm.setLabelProvider(new ColumnLabelProvider(){
			@Override
			public String getText(Object element) {
				return ((ItemNotaContabil) element).getProduto().getNcm();
			}
		});
		TableColumn tblclmnNcm = tvcNcm.getColumn();
		tblclmnNcm.setWidth(66);
		tblclmnNcm.setText("NCM");
		
		TableViewerColumn tvcCfop = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcCfop.setLabelProvider(new ColumnLabelProvider(){
			@Override
			public String getText(Object element) {
				return ((ItemNotaContabil) element).getCfop().getCodigo();
			}
		});
		TableColumn tblclmnCfop = tvcCfop.getColumn();
		tblclmnCfop.setWidth(53);
		tblclmnCfop.setText("CFOP");
		
		TableViewerColumn tvcQtde = new TableViewerColumn(tvProdutos, SWT.NONE);
		// Quantity can be edited in the cell through EditarQuantidadeItemNotaContabil, which
		// receives both the viewer and this editor.
		tvcQtde.setEditingSupport(new EditarQuantidadeItemNotaContabil(tvProdutos, this));
		tvcQtde.setLabelProvider(new ColumnLabelProvider(){
			// One four-decimal formatter per column provider, reused for every row; quantities
			// show more decimals than money columns.
			private DecimalFormat formatter = FormatterHelper.createDecimalFormat(4);
			
			@Override
			public String getText(Object element) {
				ItemNotaContabil item = (ItemNotaContabil) element;
				return formatter.format(item.getQuantidade());
			}
		});
		TableColumn tblclmnQtde = tvcQtde.getColumn();
		tblclmnQtde.setWidth(56);
		tblclmnQtde.setText("Qtde.");
		
		TableViewerColumn tvcVlrUnitario = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcVlrUnitario.setEditingSupport(new EditarValorUnitarioItemNotaContabil(tvProdutos, this));
		tvcVlrUnitario.setLabelProvider(new ColumnLabelProvider(){
			@Override
			public String getText(Object element) {
				ItemNotaContabil item = (ItemNotaContabil) element;
				// Money columns go through formatarBigDecimal, which rounds to two places before
				// formatting.
				return formatarBigDecimal(item.getValorUnitario());
			}
		});
		TableColumn tblclmnVlrUnitrio = tvcVlrUnitario.getColumn();
		tblclmnVlrUnitrio.setWidth(90);
		tblclmnVlrUnitrio.setText("Vlr. unitário");
		
		TableViewerColumn tvcDesconto = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcDesconto.setEditingSupport(new EditarDescontoItemNotaContabil(tvProdutos, this));
		tvcDesconto.setLabelProvider(new ColumnLabelProvider(){
			@Override
			public String getText(Object element) {
				ItemNotaContabil item = (ItemNotaContabil) element;
				return formatarBigDecimal(item.getValorDesconto());
			}
		});
		TableColumn tblcClmnDesconto = tvcDesconto.getColumn();
		tblcClmnDesconto.setWidth(90);
		tblcClmnDesconto.setText("Vlr. desconto");
		
		TableViewerColumn tvcValorTotal = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcValorTotal.setLabelProvider(new ColumnLabelProvider(){
			@Override
			public String getText(Object element) {
				ItemNotaContabil item = (ItemNotaContabil) element;
				// An item without a total shows an empty cell.
				if (item.getValorTotal() == null) {
					return "";
				}else {
					return formatarBigDecimal(item.getValorTotal());
				}
			}
		});
		TableColumn tblclmnVlrTotal = tvcValorTotal.getColumn();
		tblclmnVlrTotal.setWidth(90);
		tblclmnVlrTotal.setText("Vlr. Total");
		
		TableViewerColumn tvcValorLiquido = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcValorLiquido.setLabelProvider(new ColumnLabelProvider(){
			@Override
			public String getText(Object element) {
				ItemNotaContabil item = (ItemNotaContabil) element;
				// Net value is total minus discount; an item with total 100.00 and discount 5.00
				// shows 95.00, and one with no discount shows its total.
				if (item.getValorDesconto() == null) {
					return formatarBigDecimal(item.getValorTotal());
				}else {
					return formatarBigDecimal(item.getValorTotal().subtract(item.getValorDesconto()));
				}
					
			}
		});
		TableColumn tblclmnVlrLiquido = tvcValorLiquido.getColumn();
		tblclmnVlrLiquido.setWidth(90);
		tblclmnVlrLiquido.setText("Vlr. líquido");
		
		TableViewerColumn tvcValorIcms = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcValorIcms.setLabelProvider(new ColumnLabelProvider(){
			@Override
			public String getText(Object element) {
				ItemNotaContabil item = (ItemNotaContabil) element;
				return formatarBigDecimal(item.getValorIcms());
			}
		});
		TableColumn tblclmnIcms = tvcValorIcms.getColumn();
		tblclmnIcms.setWidth(100);
		tblclmnIcms.setText("ICMS");
		
		TableViewerColumn tvcValorBcIcms = new TableViewerColumn(tvProdutos, SWT.NONE);
		// The ICMS base is editable in the cell, while the ICMS value column next to it is display
		// only.
		tvcValorBcIcms.setEditingSupport(new EditarBaseCalculoICMSNotaContabil(tvProdutos, this));
		tvcValorBcIcms.setLabelProvider(new ColumnLabelProvider(){
			@Override
			public String getText(Object element) {
				ItemNotaContabil item = (ItemNotaContabil) element;
				return formatarBigDecimal(item.getBaseCalcIcms());
			}
		});
		TableColumn tblclmnBcIcms = tvcValorBcIcms.getColumn();
		tblclmnBcIcms.setWidth(120);
		tblclmnBcIcms.setText("Base de calc. ICMS");
		
		TableViewerColumn tvcValorIpi = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcValorIpi.setLabelProvider(new ColumnLabelProvider(){
			@Override
			public String getText(Object element) {
				ItemNotaContabil item = (ItemNotaContabil) element;
				return formatarBigDecimal(item.getValorIpi());
			}
		});
		TableColumn tblclmnValorIpi = tvcValorIpi.getColumn();
		tblclmnValorIpi.setWidth(100);
		tblclmnValorIpi.setText("IPI");
		
		Menu menuProdutos = new Menu(tableProdutos);
		tableProdutos.setMenu(menuProdutos);
		
		// The tax benefit option exists only outside Simples Nacional; atualizarEspecieSelecionado
		// enables it only for NFCE.
		if (!EmpresaHelper.getParametrosEmpresaLogada().getRegimeTributario().isSimplesNacional()) {
			mntmInformarBenefFiscal = new MenuItem(menuProdutos, SWT.NONE);
			mntmInformarBenefFiscal.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Works on the first selected item only; with nothing selected it warns and
					// stops.
					IStructuredSelection selecao = (IStructuredSelection) tvProdutos.getSelection();
					if (selecao.isEmpty()) {
						NotifierHelper.notifyWarn("Atenção!", "Selecione um produto!");
						return;
					}
					try {
						ItemNotaContabil itemSelecionado = (ItemNotaContabil) selecao.getFirstElement();
						// The dialog opens with the item's product and current benefit code; only
						// OK writes the returned code back to the item.
						InformarBeneficioFiscalDialog infBenefDialog = new InformarBeneficioFiscalDialog(itemSelecionado.getProduto(), false, itemSelecionado.getCodigoBeneficioFiscal());						
						if (infBenefDialog.open() == Window.OK) {
							itemSelecionado.setCodigoBeneficioFiscal(infBenefDialog.getCodigoBeneficioFiscal());
						}
					} catch (Exception e1) {
						log.error("Ocorreu um erro ao informar o beneficio fiscal no produto.", e1);
					}
				}
			});
			mntmInformarBenefFiscal.setImage(ResourceManager.getPluginImage("parametros/param16.png"));
			mntmInformarBenefFiscal.setText("Informar Benefício fiscal");
		}
		
		// Evaluated once while the screen is built, so the Remove entry exists only if the nota
		// was editable at that moment.
		if(viewModel.isNotaLiberadaEdicao()) {
			MenuItem mntmRemoverProduto = new MenuItem(menuProdutos, SWT.NONE);
			mntmRemoverProduto.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					removerItemNota();
				}
			});
			mntmRemoverProduto.setImage(ImageEnum.ICONE_REMOVER.getImage());
			mntmRemoverProduto.setText("Remover");
		}
		
		tbiOutrasInformacoes = new TabItem(tabFolder, SWT.NONE);
		tbiOutrasInformacoes.setImage(ResourceManager.getPluginImage("funcoes/about.png"));
		tbiOutrasInformacoes.setText("Outras Informações");
		
		Composite compositeTbOutrasInformacoes = new Composite(tabFolder, SWT.NONE);
		tbiOutrasInformacoes.setControl(compositeTbOutrasInformacoes);
		compositeTbOutrasInformacoes.setLayout(new GridLayout(1, false));
		
		//Informações complementares sctnDadosAdicionais
		Section sctnDadosAdicionais = formToolkit.createSection(compositeTbOutrasInformacoes, Section.TITLE_BAR);
		GridData gdSctnDadosAdicionais = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gdSctnDadosAdicionais.minimumHeight = 60;
		gdSctnDadosAdicionais.minimumWidth = 700;
		sctnDadosAdicionais.setLayoutData(gdSctnDadosAdicionais);
		formToolkit.paintBordersFor(sctnDadosAdicionais);
		sctnDadosAdicionais.setText("Informações complementares");
		sctnDadosAdicionais.setExpanded(true);
		
		Composite compositeDadosAdicionais = formToolkit.createComposite(sctnDadosAdicionais, SWT.NONE);
		formToolkit.paintBordersFor(compositeDadosAdicionais);
		sctnDadosAdicionais.setClient(compositeDadosAdicionais);
		compositeDadosAdicionais.setLayout(new GridLayout(1, false));
		
		txtDadosAdicionais = new Text(compositeDadosAdicionais, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		// Consumes TAB so no tab character is typed into the notes; unlike the CFOP description,
		// focus is not moved.
		txtDadosAdicionais.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.keyCode == SWT.TAB) {
					e.doit = false;
					return;
				}
			}
		});
		GridData gdTtxtDadosAdicionais = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gdTtxtDadosAdicionais.widthHint = 562;
		gdTtxtDadosAdicionais.minimumHeight = 50;
		txtDadosAdicionais.setLayoutData(gdTtxtDadosAdicionais);
		
		//Transportador
		Section sctnDadosTransporte = formToolkit.createSection(compositeTbOutrasInformacoes, Section.TITLE_BAR);
		sctnDadosTransporte.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnDadosTransporte);
		sctnDadosTransporte.setText("Transportadora");
		sctnDadosTransporte.setExpanded(true);
		
		Composite compositeDadosTransporte = formToolkit.createComposite(sctnDadosTransporte, SWT.NONE);
		formToolkit.paintBordersFor(compositeDadosTransporte);
		sctnDadosTransporte.setClient(compositeDadosTransporte);
		// Six columns, with filler labels completing rows. Row one: select, remove and four
		// fillers; row two: freight label, combo and four fillers; row three: name, CNPJ and IE
		// label/field pairs, six cells.
		compositeDadosTransporte.setLayout(new GridLayout(6, false));
		
		btnSelecionarTransportador = new Button(compositeDadosTransporte, SWT.NONE);
		btnSelecionarTransportador.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selecionarTransportador();
			}
		});
		btnSelecionarTransportador.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnSelecionarTransportador.setText("Selecionar");
		
		btnRemoverTransportador = new Button(compositeDadosTransporte, SWT.NONE);
		btnRemoverTransportador.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Removing the carrier also drops the vehicle, since the vehicle dialog offers
				// vehicles belonging to the carrier; rebinding clears the read-only fields.
				viewModel.getNotaContabil().setTransportador(null);
				viewModel.getNotaContabil().setVeiculo(null);
				initDataBinding();
			}
		});
		btnRemoverTransportador.setImage(ImageEnum.ICONE_REMOVER.getImage());
		btnRemoverTransportador.setText("Remover");
		new Label(compositeDadosTransporte, SWT.NONE);
		new Label(compositeDadosTransporte, SWT.NONE);
		new Label(compositeDadosTransporte, SWT.NONE);
		new Label(compositeDadosTransporte, SWT.NONE);
		
		Label lblTipoDeFrete = new Label(compositeDadosTransporte, SWT.NONE);
		lblTipoDeFrete.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblTipoDeFrete.setText("Tipo de frete");
		
		cvTipoFrete = new ComboViewer(compositeDadosTransporte, SWT.READ_ONLY);
		
		cvTipoFrete.setContentProvider(ArrayContentProvider.getInstance());
		cvTipoFrete.setLabelProvider(new LabelProvider(){
			@Override
			public String getText(Object element) {
				TipoFreteNotaEnum tipoFrete = (TipoFreteNotaEnum) element;
				return tipoFrete.getCodigo() + " - " + tipoFrete.getDescricao();
			}
		});
		// Every freight type is offered; the selection is bound to the nota's tipoFrete.
		cvTipoFrete.setInput(TipoFreteNotaEnum.values());
		
		comboTipoFrete = cvTipoFrete.getCombo();
		GridData gdComboTipoFrete = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdComboTipoFrete.widthHint = 145;
		comboTipoFrete.setLayoutData(gdComboTipoFrete);
		new Label(compositeDadosTransporte, SWT.NONE);
		new Label(compositeDadosTransporte, SWT.NONE);
		new Label(compositeDadosTransporte, SWT.NONE);
		new Label(compositeDadosTransporte, SWT.NONE);
		
		Label lblRazoSocial = new Label(compositeDadosTransporte, SWT.NONE);
		lblRazoSocial.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblRazoSocial.setText("Razão social");
		
		txtRazaoSocialTransp = new Text(compositeDadosTransporte, SWT.BORDER);
		txtRazaoSocialTransp.setEditable(false);
		txtRazaoSocialTransp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Label lblCnpj = new Label(compositeDadosTransporte, SWT.NONE);
		lblCnpj.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCnpj.setText("CNPJ");
		
		txtCnpjTransp = new Text(compositeDadosTransporte, SWT.BORDER);
		txtCnpjTransp.setEditable(false);
		txtCnpjTransp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Label lblInscricaoEstadualTransportador = new Label(compositeDadosTransporte, SWT.NONE);
		lblInscricaoEstadualTransportador.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblInscricaoEstadualTransportador.setText(INSCRICAO_ESTADUAL);
		
		txtInscTransp = new Text(compositeDadosTransporte, SWT.BORDER);
		txtInscTransp.setEditable(false);
		txtInscTransp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Label lblEnderecoTransportador = new Label(compositeDadosTransporte, SWT.NONE);
		lblEnderecoTransportador.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblEnderecoTransportador.setText(ENDERECO);
		
		txtEnderecoTransp = new Text(compositeDadosTransporte, SWT.BORDER);
		txtEnderecoTransp.setEditable(false);
		txtEnderecoTransp.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
		
		Label lblMunicipio = new Label(compositeDadosTransporte, SWT.NONE);
		lblMunicipio.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblMunicipio.setText("Municipio");
		
		txtMunicipioTransp = new Text(compositeDadosTransporte, SWT.BORDER);
		txtMunicipioTransp.setEditable(false);
		txtMunicipioTransp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Label lblUfTransp = new Label(compositeDadosTransporte, SWT.NONE);
		lblUfTransp.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblUfTransp.setText("UF");
		
		txtUfTransp = new Text(compositeDadosTransporte, SWT.BORDER);
		txtUfTransp.setEditable(false);
		GridData gdtxtUfTransp = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdtxtUfTransp.widthHint = 32;
		txtUfTransp.setLayoutData(gdtxtUfTransp);
		
		Label lblQuantidade = new Label(compositeDadosTransporte, SWT.NONE);
		lblQuantidade.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblQuantidade.setText("Quantidade");
		
		txtQtde = new NumberTextField(compositeDadosTransporte, SWT.BORDER);
		txtQtde.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Label lblEspcie = new Label(compositeDadosTransporte, SWT.NONE);
		lblEspcie.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblEspcie.setText("Espécie");
		
		cvEspecieVolume = new ComboViewer(compositeDadosTransporte, SWT.READ_ONLY);
		// Empty selection is set before the provider and input exist, so the combo starts blank
		// until a binding selects the nota's species.
		cvEspecieVolume.setSelection(StructuredSelection.EMPTY, true);
		
		cvEspecieVolume.setContentProvider(ArrayContentProvider.getInstance());
		cvEspecieVolume.setLabelProvider(new LabelProvider(){
			@Override
			public String getText(Object element) {
				EspecieVolume especie = (EspecieVolume) element;
				// Null or blank species show as empty text instead of failing.
				if (especie == null || especie.getDescricao().isEmpty()) {
					return "";
				}else {
					return especie.getDescricao();
				}
			}
		});
		cvEspecieVolume.setInput(especies);
		
		comboEspecieVolume = cvEspecieVolume.getCombo();
		comboEspecieVolume.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		btnRemoverEspecie = new Button(compositeDadosTransporte, SWT.NONE);
		btnRemoverEspecie.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clears the species on the nota and in the combo together so both agree without
				// waiting for a rebind.
				viewModel.getNotaContabil().setEspecieVolumes(null);
				comboEspecieVolume.deselectAll();
				cvEspecieVolume.refresh();
			}
		});
		btnRemoverEspecie.setImage(ImageEnum.ICONE_REMOVER.getImage());
		new Label(compositeDadosTransporte, SWT.NONE);
		
		Label lblMarca = new Label(compositeDadosTransporte, SWT.NONE);
		lblMarca.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblMarca.setText("Marca");
		
		txtMarca = new Text(compositeDadosTransporte, SWT.BORDER);
		txtMarca.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Label lblNumerao = new Label(compositeDadosTransporte, SWT.NONE);
		lblNumerao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNumerao.setText("Numeração");
		
		txtNumeracao = new NumberTextField(compositeDadosTransporte, SWT.BORDER);
		txtNumeracao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		new Label(compositeDadosTransporte, SWT.NONE);
		new Label(compositeDadosTransporte, SWT.NONE);
		
		Label lblPesoBruto = new Label(compositeDadosTransporte, SWT.NONE);
		lblPesoBruto.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblPesoBruto.setText("Peso bruto");
		
		// MoneyTextField is reused for weights, which gives the same decimal input behaviour as
		// money fields.
		txtPesoBruto = new MoneyTextField(compositeDadosTransporte, SWT.BORDER);
		txtPesoBruto.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Label lblPesoLiq = new Label(compositeDadosTransporte, SWT.NONE);
		lblPesoLiq.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblPesoLiq.setText("Peso liq.");
		
		txtPesoLiq = new MoneyTextField(compositeDadosTransporte, SWT.BORDER);
		txtPesoLiq.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		new Label(compositeDadosTransporte, SWT.NONE);
		new Label(compositeDadosTransporte, SWT.NONE);
		
		//Veiculo
		Section sctnVeiculo = formToolkit.createSection(compositeTbOutrasInformacoes, Section.TITLE_BAR | Section.TWISTIE);
		sctnVeiculo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 6, 1));
		formToolkit.paintBordersFor(sctnVeiculo);
		sctnVeiculo.setText("Veículo");
		sctnVeiculo.setExpanded(false);
		
		Composite compositeVeiculo = formToolkit.createComposite(sctnVeiculo, SWT.NONE);
		formToolkit.paintBordersFor(compositeVeiculo);
		sctnVeiculo.setClient(compositeVeiculo);
		compositeVeiculo.setLayout(new GridLayout(4, false));
		
		btnSelecionarVeiculo = new Button(compositeVeiculo, SWT.NONE);
		btnSelecionarVeiculo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
			
				// Without a carrier, any vehicle can be picked and its carrier is adopted as well;
				// with a carrier, only that carrier's vehicles are offered. Cancelling leaves both
				// untouched, yet the form is still rebound and focus moves to the volume quantity.
				Veiculo v;
				if (viewModel.getNotaContabil().getTransportador() == null) {
					v = DialogHelper.openVeiculoTransportadorSelectionDialog();
					if(v != null) {
						viewModel.getNotaContabil().setVeiculo(v);
						viewModel.getNotaContabil().setTransportador(v.getTransportador());
					}
				} else {
					v = DialogHelper.openVeiculoTransportadorSelectionDialog(viewModel.getNotaContabil().getTransportador().getVeiculos());
					if(v != null) {
						viewModel.getNotaContabil().setVeiculo(v);
					}
				}
				initDataBinding();
				txtQtde.forceFocus();
			}
		});
		btnSelecionarVeiculo.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnSelecionarVeiculo.setText("Selecionar");
		
		btnRemoverVeiculo = new Button(compositeVeiculo, SWT.NONE);
		btnRemoverVeiculo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				viewModel.getNotaContabil().setVeiculo(null);
				initDataBinding();
			}
		});
		btnRemoverVeiculo.setImage(ImageEnum.ICONE_REMOVER.getImage());
		btnRemoverVeiculo.setText("Remover");
		new Label(compositeVeiculo, SWT.NONE);
		new Label(compositeVeiculo, SWT.NONE);
		
		Label lblCdigoAntt = new Label(compositeVeiculo, SWT.NONE);
		lblCdigoAntt.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCdigoAntt.setText("Código ANTT");
		
		txtAntt = new Text(compositeVeiculo, SWT.BORDER);
		txtAntt.setEditable(false);
		txtAntt.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		new Label(compositeVeiculo, SWT.NONE);
		new Label(compositeVeiculo, SWT.NONE);
		
		Label lblPlacaDoVeculo = new Label(compositeVeiculo, SWT.NONE);
		lblPlacaDoVeculo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblPlacaDoVeculo.setText("Placa do veículo");
		
		txtPlacaVeiculo = new Text(compositeVeiculo, SWT.BORDER);
		txtPlacaVeiculo.setEditable(false);
		GridData gdtxtPlacaVeiculo = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdtxtPlacaVeiculo.widthHint = 18;
		txtPlacaVeiculo.setLayoutData(gdtxtPlacaVeiculo);
		
		Label lblUfVeiculo = new Label(compositeVeiculo, SWT.NONE);
		lblUfVeiculo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblUfVeiculo.setText("UF");
		
		txtUfVeiculo = new Text(compositeVeiculo, SWT.BORDER);
		txtUfVeiculo.setEditable(false);
		GridData gdtxtUfVeiculo = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdtxtUfVeiculo.widthHint = 73;
		txtUfVeiculo.setLayoutData(gdtxtUfVeiculo);
		
		//Totalizadores
		TabItem tbiTotalizadores = new TabItem(tabFolder, SWT.NONE);
		tbiTotalizadores.setImage(ResourceManager.getPluginImage("caixa/cash16.png"));
		tbiTotalizadores.setText("Totalizadores");
		
		Composite compositeTbTotalizadores = new Composite(tabFolder, SWT.NONE);
		tbiTotalizadores.setControl(compositeTbTotalizadores);
		compositeTbTotalizadores.setLayout(new GridLayout(2, false));
		
		Section sctnTotalizadores = formToolkit.createSection(compositeTbTotalizadores, Section.TITLE_BAR);
		sctnTotalizadores.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		formToolkit.paintBordersFor(sctnTotalizadores);
		sctnTotalizadores.setText("Impostos e Valores");
		
		Composite compositeTotalizadores = formToolkit.createComposite(sctnTotalizadores, SWT.NONE);
		formToolkit.paintBordersFor(compositeTotalizadores);
		sctnTotalizadores.setClient(compositeTotalizadores);
		// Three columns: ICMS spans three rows on the left, and the IPI, other values, FCP and
		// totals sections flow into the remaining columns.
		compositeTotalizadores.setLayout(new GridLayout(3, false));
		
		Section sctnIcms = formToolkit.createSection(compositeTotalizadores, Section.TITLE_BAR);
		sctnIcms.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 3));
		formToolkit.paintBordersFor(sctnIcms);
		sctnIcms.setText("ICMS");
		
		Composite compositeIcms = formToolkit.createComposite(sctnIcms, SWT.NONE);
		formToolkit.paintBordersFor(compositeIcms);
		sctnIcms.setClient(compositeIcms);
		compositeIcms.setLayout(new GridLayout(2, false));
		
		Label lblBaseDeCalculo = new Label(compositeIcms, SWT.NONE);
		lblBaseDeCalculo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblBaseDeCalculo.setText("Base de cálculo do ICMS");
		formToolkit.adapt(lblBaseDeCalculo, true, true);
		
		txtBaseDeCalculoICMS = new Text(compositeIcms, SWT.BORDER);
		txtBaseDeCalculoICMS.setEditable(false);
		GridData gdtxtBaseDeCalculoICMS3 = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdtxtBaseDeCalculoICMS3.widthHint = 150;
		txtBaseDeCalculoICMS.setLayoutData(gdtxtBaseDeCalculoICMS3);
		
		Label lblValorDoIcms = new Label(compositeIcms, SWT.NONE);
		lblValorDoIcms.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblValorDoIcms.setText("Valor do ICMS");
		formToolkit.adapt(lblValorDoIcms, true, true);
		
		txtValorDoICMS = new Text(compositeIcms, SWT.BORDER);
		txtValorDoICMS.setEditable(false);
		GridData gdtxtValorDoICMS = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdtxtValorDoICMS.widthHint = 150;
		txtValorDoICMS.setLayoutData(gdtxtValorDoICMS);
		
		Label lblBaseDeCalculoIcms = new Label(compositeIcms, SWT.NONE);
		lblBaseDeCalculoIcms.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblBaseDeCalculoIcms.setText("Base de cálculo do ICMS ST");
		formToolkit.adapt(lblBaseDeCalculoIcms, true, true);
		
		txtBaseCalculoICMSST = new Text(compositeIcms, SWT.BORDER);
		GridData gdtxtBaseCalculoICMSST = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdtxtBaseCalculoICMSST.widthHint = 150;
		txtBaseCalculoICMSST.setLayoutData(gdtxtBaseCalculoICMSST);
		txtBaseCalculoICMSST.setEditable(false);
		
		Label lblValorDoIcmsSubst = new Label(compositeIcms, SWT.NONE);
		lblValorDoIcmsSubst.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblValorDoIcmsSubst.setText("Valor do ICMS ST");
		formToolkit.adapt(lblValorDoIcmsSubst, true, true);
		
		txtValorICMSSubst = new Text(compositeIcms, SWT.BORDER);
		GridData gdtxtValorICMSSubst = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdtxtValorICMSSubst.widthHint = 150;
		txtValorICMSSubst.setLayoutData(gdtxtValorICMSSubst);
		txtValorICMSSubst.setEditable(false);
		
		Label lblValorIcmsOperacional = new Label(compositeIcms, SWT.NONE);
		lblValorIcmsOperacional.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblValorIcmsOperacional, true, true);
		lblValorIcmsOperacional.setText("Valor do ICMS operacional");
		formToolkit.adapt(lblValorIcmsOperacional, true, true);
		
		txtValorIcmsOperacional = new Text(compositeIcms, SWT.BORDER);
		GridData gdtxtValorIcmsOperacional = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdtxtValorIcmsOperacional.widthHint = 150;
		txtValorIcmsOperacional.setLayoutData(gdtxtValorIcmsOperacional);
		txtValorIcmsOperacional.setEditable(false);
		
		Label lblValorIcmsDiferido = new Label(compositeIcms, SWT.NONE);
		lblValorIcmsDiferido.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblValorIcmsDiferido, true, true);
		lblValorIcmsDiferido.setText("Valor do ICMS diferido");
		formToolkit.adapt(lblValorIcmsDiferido, true, true);
		
		txtValorIcmsDiferido = new Text(compositeIcms, SWT.BORDER);
		txtValorIcmsDiferido.setEditable(false);
		GridData gdtxtValorIcmsDiferido = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdtxtValorIcmsDiferido.widthHint = 150;
		txtValorIcmsDiferido.setLayoutData(gdtxtValorIcmsDiferido);
		
		Section sctnIpi = formToolkit.createSection(compositeTotalizadores, Section.TITLE_BAR);
		sctnIpi.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnIpi);
		sctnIpi.setText("IPI");
		
		Composite compositeIpi = formToolkit.createComposite(sctnIpi, SWT.NONE);
		formToolkit.paintBordersFor(compositeIpi);
		sctnIpi.setClient(compositeIpi);
		compositeIpi.setLayout(new GridLayout(2, false));
		
		Label lblValorTotalIpi = new Label(compositeIpi, SWT.NONE);
		lblValorTotalIpi.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblValorTotalIpi.setText("Valor do IPI");
		formToolkit.adapt(lblValorTotalIpi, true, true);
		
		txtValorTotalIPI = new Text(compositeIpi, SWT.BORDER);
		txtValorTotalIPI.setEditable(false);
		GridData gdtxtValorTotalIPI = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdtxtValorTotalIPI.widthHint = 150;
		txtValorTotalIPI.setLayoutData(gdtxtValorTotalIPI);
		
		Section sctnFrete = formToolkit.createSection(compositeTotalizadores, Section.TITLE_BAR);
		sctnFrete.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 2));
		formToolkit.paintBordersFor(sctnFrete);
		sctnFrete.setText("Outros valores");
		
		Composite compositeOutrosValores = formToolkit.createComposite(sctnFrete, SWT.NONE);
		formToolkit.paintBordersFor(compositeOutrosValores);
		sctnFrete.setClient(compositeOutrosValores);
		compositeOutrosValores.setLayout(new GridLayout(2, false));
		
		Label lblValorDoFrete = new Label(compositeOutrosValores, SWT.NONE);
		lblValorDoFrete.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblValorDoFrete.setText("Valor do frete");
		formToolkit.adapt(lblValorDoFrete, true, true);
		
		txtValorFrete = new Text(compositeOutrosValores, SWT.BORDER);
		// When focus leaves the freight field, the typed value is already in the nota through its
		// Modify binding; totals are recalculated, the freight is spread over the items under the
		// key "frete", and the form is rebound to show the results.
		txtValorFrete.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				txtValorFrete.getText();
				calcularValores();
				viewModel.distribuiValor("frete");
				initDataBinding();
			}
		});
		GridData gdTxtValorFrete = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtValorFrete.widthHint = 150;
		txtValorFrete.setLayoutData(gdTxtValorFrete);
		
		Label lblValorDoSeguro = new Label(compositeOutrosValores, SWT.NONE);
		lblValorDoSeguro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblValorDoSeguro.setText("Valor do seguro");
		formToolkit.adapt(lblValorDoSeguro, true, true);
		
		txtValorSeguro = new Text(compositeOutrosValores, SWT.BORDER);
		txtValorSeguro.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// Same sequence for insurance, distributed under the key "seguro".
				calcularValores();
				viewModel.distribuiValor("seguro");
				initDataBinding();
			}
		});
		GridData gdTxtValorSeguro = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtValorSeguro.widthHint = 150;
		txtValorSeguro.setLayoutData(gdTxtValorSeguro);
		
		Label lblDesconto = new Label(compositeOutrosValores, SWT.NONE);
		lblDesconto.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDesconto.setText("Desconto");
		formToolkit.adapt(lblDesconto, true, true);
		
		txtDesconto = new Text(compositeOutrosValores, SWT.BORDER);
		// The discount total is read-only here; it comes from item discounts through
		// recalculation.
		txtDesconto.setEditable(false);
		GridData gdTxtDesconto = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtDesconto.widthHint = 150;
		txtDesconto.setLayoutData(gdTxtDesconto);
		
		Label lblOutrasDespesasAcecssorias = new Label(compositeOutrosValores, SWT.NONE);
		lblOutrasDespesasAcecssorias.setText("Outras despesas acessórias");
		formToolkit.adapt(lblOutrasDespesasAcecssorias, true, true);
		
		txtOutrasDespesas = new Text(compositeOutrosValores, SWT.BORDER);
		txtOutrasDespesas.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// Same sequence for other expenses, distributed under the key "outros".
				calcularValores();
				viewModel.distribuiValor("outros");
				initDataBinding();
			}
		});
		GridData gdTxtOutrasDespesas = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtOutrasDespesas.widthHint = 150;
		txtOutrasDespesas.setLayoutData(gdTxtOutrasDespesas);
		
		Section sctnFundoCombatePobreza = formToolkit.createSection(compositeTotalizadores, Section.TITLE_BAR);
		sctnFundoCombatePobreza.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 2));
		formToolkit.paintBordersFor(sctnFundoCombatePobreza);
		sctnFundoCombatePobreza.setText("Fundo de Combate à Pobreza");
		
		Composite compositeFundoCombatePobreza = formToolkit.createComposite(sctnFundoCombatePobreza, SWT.NONE);
		formToolkit.paintBordersFor(compositeFundoCombatePobreza);
		sctnFundoCombatePobreza.setClient(compositeFundoCombatePobreza);
		compositeFundoCombatePobreza.setLayout(new GridLayout(2, false));
		
		Label lblValorFcp = new Label(compositeFundoCombatePobreza, SWT.NONE);
		lblValorFcp.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblValorFcp.setText("Valor do FCP");
		formToolkit.adapt(lblValorFcp, true, true);
		
		txtValorFcp = new Text(compositeFundoCombatePobreza, SWT.BORDER);
		txtValorFcp.setEditable(false);
		GridData gdtxtValorValorFcp = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdtxtValorValorFcp.widthHint = 150;
		txtValorFcp.setLayoutData(gdtxtValorValorFcp);
		
		Label lblValorFcpSt = new Label(compositeFundoCombatePobreza, SWT.NONE);
		lblValorFcpSt.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblValorFcpSt.setText("Valor do FCP ST");
		formToolkit.adapt(lblValorFcpSt, true, true);
		
		txtValorFcpSt = new Text(compositeFundoCombatePobreza, SWT.BORDER);
		txtValorFcpSt.setEditable(false);
		GridData gdtxtValorValorFcpSt = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdtxtValorValorFcpSt.widthHint = 150;
		txtValorFcpSt.setLayoutData(gdtxtValorValorFcpSt);
		
		Label lblValorFcpStRet = new Label(compositeFundoCombatePobreza, SWT.NONE);
		lblValorFcpStRet.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblValorFcpStRet.setText("Valor do FCP ST Retido");
		formToolkit.adapt(lblValorFcpStRet, true, true);
		
		txtValorFcpStRet = new Text(compositeFundoCombatePobreza, SWT.BORDER);
		txtValorFcpStRet.setEditable(false);
		GridData gdtxtValorValorFcpStRet = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdtxtValorValorFcpStRet.widthHint = 150;
		txtValorFcpStRet.setLayoutData(gdtxtValorValorFcpStRet);
		
		Label lblValorFcpUfDest = new Label(compositeFundoCombatePobreza, SWT.NONE);
		lblValorFcpUfDest.setText("Valor do FCP da UF destino");
		formToolkit.adapt(lblValorFcpUfDest, true, true);
		
		txtValorFcpUfDest = new Text(compositeFundoCombatePobreza, SWT.BORDER);
		txtValorFcpUfDest.setEditable(false);
		GridData gdtxtValorValorFcpUfDest = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdtxtValorValorFcpUfDest.widthHint = 150;
		txtValorFcpUfDest.setLayoutData(gdtxtValorValorFcpUfDest);
	
		Section sctnTotal = formToolkit.createSection(compositeTotalizadores, Section.TITLE_BAR);
		sctnTotal.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnTotal);
		sctnTotal.setText("Totais");
		
		Composite compositeTotal = formToolkit.createComposite(sctnTotal, SWT.NONE);
		formToolkit.paintBordersFor(compositeTotal);
		sctnTotal.setClient(compositeTotal);
		compositeTotal.setLayout(new GridLayout(2, false));
		
		Label lblValorTotalDosProdutos = new Label(compositeTotal, SWT.NONE);
		lblValorTotalDosProdutos.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblValorTotalDosProdutos.setText("Valor total dos produtos");
		formToolkit.adapt(lblValorTotalDosProdutos, true, true);
		
		this.txtValorTotalProdutos = new Text(compositeTotal, SWT.BORDER);
		GridData gdTxtValorTotalProdutos = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtValorTotalProdutos.widthHint = 150;
		this.txtValorTotalProdutos.setLayoutData(gdTxtValorTotalProdutos);
		this.txtValorTotalProdutos.setEditable(false);
		
		Label lblValorTotalDaNota = new Label(compositeTotal, SWT.NONE);
		lblValorTotalDaNota.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblValorTotalDaNota.setText("Valor total da nota");
		formToolkit.adapt(lblValorTotalDaNota, true, true);
		
		this.txtValorTotalNota = new Text(compositeTotal, SWT.BORDER);
		GridData gdTxtValorTotalNota = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtValorTotalNota.widthHint = 150;
		this.txtValorTotalNota.setLayoutData(gdTxtValorTotalNota);
		this.txtValorTotalNota.setEditable(false);
		
		// Toolbar buttons created through the base editor's addBotao; each label names a function
		// key, and each action only delegates to the matching public method of this editor.
		this.btnProduto = this.addBotao("Produto | F6", new Action() {
			@Override
			public void run() {
				abrirAdicaoProduto();
			}
		}, "assets/produto/produto32.png", true);
				
		this.btnDestinatario = this.addBotao("Destinatário | F8", new Action() {
			@Override
			public void run() {
				abrirSelecaoClientesFornecedores();
			}
		}, "assets/fornecedor/fornecedor32.png", true);
		
		
		this.btnImportar = this.addBotao("Importar Produtos Aux. Venda | F9", new Action() {
			@Override
			public void run() {
				buscarItensAuxiliar();
			}
		}, "assets/funcionario/funcionario32.png", true);
		
		this.btnTransportador = this.addBotao("Transportador | F10", new Action() {
			@Override
			public void run() {
				selecionarTransportador();
			}
		}, "assets/transportadora/transp32.png", true);
		
		this.btnNovaNota = this.addBotao("Nova Nota | F11", new Action() {
			@Override
			public void run() {
				novaNota();
			}
		}, "assets/funcoes/new32.png", true);
		
		// Final order matters: bind first so the espécie combo reflects the nota's model, start
		// fetching the emission time, load the product table, fill the CFOP fields for a nota that
		// already has a nature, then apply the model rules to field editability.
		initDataBinding();
		setTimeEmissao();
		atualizarTabelaProdutos();
		if (this.viewModel.getNotaContabil().getNatureza() != null) {
			atualizarCfop(this.viewModel.getNotaContabil().getNatureza());
		}
		atualizarEspecieSelecionado();
		
	}

	/**
	 * Lets the user pick a customer from all clients; cancelling changes nothing. When a customer
	 * is picked, any earlier chosen address is dropped, an extra address may be chosen, and the
	 * customer is then applied to the nota and the fields.
	 */
	public void abrirSelecaoClientesFornecedores() {
		ClienteFornecedor clifor = DialogHelper.openClienteSelectionDialogList(new ClienteFornecedorService().findAllClientes());
		if (clifor != null) {
			
			// Cleared first so an address from a previously chosen customer never stays attached
			// to the new one.
			this.viewModel.getNotaContabil().setEnderecoCliente(null);
			/**
			 * Verifica se deve pedir o endereço do destinatário e faz as ações
			 * referentes ao endereço escolhido.
			 * */
			if (PreferenciaHelper.getPreferenciaEmpresaLogada().isPermitirSelecaoEnderecoAdicional() && clifor.temVariosEnderecos()) {
				List<Endereco> enderecos = ClienteFornecedorHelper.getEnderecosDistincts(clifor.getAllEnderecos());
				Endereco endereco = DialogHelper.openEnderecoSelectionDialogList(enderecos);
				// Only an address with an id counts as a choice; cancelling or a new, unsaved
				// address falls back to the customer's main address.
				if (endereco != null && endereco.getId() != null) {
					this.viewModel.getNotaContabil().setEnderecoCliente(endereco);
				}else {
					this.viewModel.getNotaContabil().setEnderecoCliente(null);
				}
			}
			
			clienteSetFornecedor(clifor);
		}
	}

	/**
	 * A cancelled dialog keeps the current carrier; the form is rebound in both cases.
	 */
	public void selecionarTransportador() {
		Transportador selecionado = DialogHelper.openTransportadorSelectionDialog();
		if (selecionado != null) {
			viewModel.getNotaContabil().setTransportador(selecionado);
		}
		initDataBinding();
	}

	/**
	 * Imports items from the auxiliary sales dialog. Each imported product is merged into every
	 * existing item with the same internal code, or added as a new item through the model's add
	 * method. For example, an item with quantity 2 at 10.00 receiving quantity 3 ends with
	 * quantity 5 and total 50.00, and its discount and service fee grow by the imported amounts.
	 */
	public void buscarItensAuxiliar() {
		AdicionarItensAuxiliarNotaContabilDialog dialog = new AdicionarItensAuxiliarNotaContabilDialog();
		if (dialog.open() == Window.OK) {
			List<ProdutoAuxiliarVenda> produtos = dialog.getProdutoAuxiliar();
			for (ProdutoAuxiliarVenda produto : produtos) {
				boolean jaExistia = false;
				// The loop does not stop at the first match, so every item sharing the code
				// receives the imported quantity, discount and fee.
				for (ItemNotaContabil item : this.viewModel.getNotaContabil().getItensNotaContabil()) {
					if (item.getProduto().getCodigoInterno().equals(produto.getProduto().getCodigoInterno())) {
						item.setQuantidade(item.getQuantidade().add(produto.getQuantidade()));
						item.setValorTotal(MoneyHelper.arredondarDuasCasas(item.getQuantidade().multiply(item.getValorUnitario())));
						item.setValorDesconto(item.getValorDesconto().add(produto.getDesconto()));
						item.setValorTaxaServico(item.getValorTaxaServico().add(produto.getValorTaxaServico()));
						jaExistia = true;
					}
				}
				// New products go through the view model's add method for the nota's model; only
				// the NFCE/SAT variant takes the benefit code.
				if (!jaExistia) {
					if (viewModel.getNotaContabil().getModeloEnum().equals(ModeloNotaContabilEnum.NFE)) {
						viewModel.adicionarItemNotaNFe(produto.getProduto(), produto.getQuantidade(), produto.getDesconto(), produto.getValor(), produto.getValorTaxaServico(), produto.getValorTaxaEntrega());
					}else {
						viewModel.adicionarItemNotaNFCeSAT(produto.getProduto(), produto.getQuantidade(), produto.getDesconto(), produto.getValor(), produto.getValorTaxaServico(), produto.getValorTaxaEntrega(), produto.getCodigoBeneficioFiscal());
					}
				}else {
					try {
						// Recalculation is invoked here only after a merge; errors are logged and
						// the import continues with the next product.
						viewModel.recalcularValoresNota();
					} catch (Exception e) {
						log.error(e.getMessage());
					}
				}
			}
			initDataBinding();
			atualizarTabelaProdutos();
		}
	}

	/**
	 * Discards the current note only after the user confirms; any answer other than yes keeps
	 * everything as it is.
	 */
	public void novaNota() {
		if (MessageHelper.openQuestionYesNo("Todos os dados serão perdidos, deseja realmente iniciar uma nova venda?") != IDialogConstants.YES_ID) {
			return;
		}
		
		limparTela();
	}

	/**
	 * Replaces the nota with a new blank one, then re-runs every refresh the screen depends on. If
	 * creating the new nota throws, the user is notified and the refreshes run against the old
	 * nota.
	 */
	private void limparTela() {
		try {
			this.viewModel.setNotaContabil(NotaContabilViewModel.gerarNovaNotaContabil());
		} catch (Exception e) {
			log.error(e.getMessage());
			NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao limpar a tela.");
		}
		setTimeEmissao();
		initDataBinding();
		atualizarTabelaProdutos();
		atualizarEspecieSelecionado();
		// The payment viewer exists only for conversion notes, hence the null and disposed check.
		if (this.tvPagamento != null && !this.tvPagamento.getTable().isDisposed()) {
			this.tvPagamento.refresh();
		}
	}

	/**
	 * Applies per-model rules. NFE takes name and document only from a selected customer and lets
	 * the user pick the CFOP and edit freight, insurance and other expenses. Other models allow
	 * typing name and document when no customer is chosen, lock those three values and force the
	 * company's default consumer CFOP.
	 */
	private void atualizarEspecieSelecionado() {
		this.selecionado = (ModeloNotaContabilEnum) SelectionHelper.getObject(cvEspecie.getSelection());
		// Nothing selected, for example when the nota has no model yet, leaves all fields as they
		// are.
		if (this.selecionado == null) {
			return;
		}
		if (this.selecionado.equals(ModeloNotaContabilEnum.NFE)) {
			//Sem destinatário selecionado, limpa os dados do destinatário
			if (viewModel.getNotaContabil().getDestinatario() == null) {
				limparDadosDestinatario();
			}
			txtNomeRazaoSocial.setEditable(false);
			txtCpfCnpj.setEditable(false);
			txtCfop.setEnabled(true);
			btnSelecionarCfop.setEnabled(true);
			txtValorFrete.setEditable(true);
			txtValorSeguro.setEditable(true);
			txtOutrasDespesas.setEditable(true);
			txtDescCfop.setEditable(true);
		}else {
			//Nome e documento só podem ser digitados quando não há destinatário selecionado
			if (viewModel.getNotaContabil().getDestinatario() == null) {
				txtNomeRazaoSocial.setEditable(true);
				txtCpfCnpj.setEditable(true);
			} else {
				txtNomeRazaoSocial.setEditable(false);
				txtCpfCnpj.setEditable(false);
			}

			txtValorFrete.setEditable(false);
			txtValorSeguro.setEditable(false);
			txtOutrasDespesas.setEditable(false);
			//Preenche o cfop com o cfop padrão da empresa
			atualizarCfop(PreferenciaHelper.getPreferenciaEmpresaLogada().getCfopPadraoNfc());
			txtCfop.setEnabled(false);
			btnSelecionarCfop.setEnabled(false);
			txtDescCfop.setEditable(false);
		}
		// Same regime condition as the menu item's creation, so the item exists whenever it is
		// reached here.
		if (!EmpresaHelper.getParametrosEmpresaLogada().getRegimeTributario().isSimplesNacional()) {
			if (this.selecionado.equals(ModeloNotaContabilEnum.NFCE)) {
				this.mntmInformarBenefFiscal.setEnabled(true);
			}else {
				this.mntmInformarBenefFiscal.setEnabled(false);
			}
		}
		
	}

	@Override
	protected void setAsyncFocus() {
		// Focus goes to the CFOP field only while it still exists, since this can run after the
		// editor is disposed.
		if (this.txtCfop != null && !this.txtCfop.isDisposed()) {
			this.txtCfop.forceFocus();
		}
	}

	/**
	 * Copies the customer into the nota through the view model, locks name and document for NFCE
	 * because they now come from the customer, fills the address fields, then rebinds.
	 */
	private void clienteSetFornecedor(ClienteFornecedor clifor) {
		this.viewModel.atualizarDadosCliente(clifor);
		if (SelectionHelper.getObject(cvEspecie.getSelection()).equals(ModeloNotaContabilEnum.NFCE)) {
			txtCpfCnpj.setEditable(false);
			txtNomeRazaoSocial.setEditable(false);
		}
		atualizarCamposEnderecoCliFor();
		initDataBinding();
	}

	/**
	 * Drops the recipient and the typed name and document; for NFCE those two fields become
	 * editable again so an anonymous buyer can still be identified by hand.
	 */
	private void limparDadosDestinatario(){
		viewModel.getNotaContabil().setDestinatario(null);
		viewModel.getNotaContabil().setCpfDestinatario(null);
		viewModel.getNotaContabil().setNomeDestinatario(null);
		if (SelectionHelper.getObject(cvEspecie.getSelection()).equals(ModeloNotaContabilEnum.NFCE)) {
			this.txtCpfCnpj.setEditable(true);
			this.txtNomeRazaoSocial.setEditable(true);
		}
		initDataBinding();
	}

	/**
	 * A new observable over the nota's item list is set each time, so the table follows the
	 * current nota even after limparTela replaces it. The espécie combo is enabled only while the
	 * list is empty: adding the first item locks the model, and removing the last one unlocks it.
	 */
	private void atualizarTabelaProdutos() {
		this.tvProdutos.setInput(PojoProperties.list("itensNotaContabil").observe(viewModel.getNotaContabil()));
		this.tvProdutos.refresh();
		cvEspecie.getCombo().setEnabled(viewModel.getNotaContabil().getItensNotaContabil().isEmpty());
	}

	private void setarDataHoraSaida(){
		this.txtDataHoraSaida.setText(FormatterHelper.formatDateHour(this.viewModel.getNotaContabil().getDataHoraSaida()));
	}

	/**
	 * Fetches the emission time in a background job and applies it on the UI thread in a follow-up
	 * job. Date and departure time are set together, so the departure defaults to the emission
	 * time and is overwritten on every call, including after limparTela.
	 */
	private void setTimeEmissao(){
		try {
			final Job job = new Job("Data de emissão") {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					try {
						monitor.beginTask("Comunicando com o servidor de data", IProgressMonitor.UNKNOWN);
						
						// The network call runs off the UI thread so the screen stays responsive
						// while the time server answers.
						dataEmissao = DateHelper.buscarDataHoraInternet();
						
						return Status.OK_STATUS;
					} catch (Exception e) {
						// On failure dataEmissao keeps its previous value, which is null on the
						// first run, and the UI job then falls back to the local clock.
						log.error(e.getMessage());
						return MessageHelper.createErrorStatus(e.getLocalizedMessage());
					} finally {
						monitor.done();
					}
				}
			};
			job.schedule();
			job.addJobChangeListener(new JobChangeAdapter() {
				@Override
				public void done(IJobChangeEvent event) {
					// Widgets may only be touched on the display thread, so the result is applied
					// in a UIJob instead of in the background job.
					final UIJob ui = new UIJob("Alterando") {
						@Override
						public IStatus runInUIThread(final IProgressMonitor monitor) {
							// The fetched date is read here on the UI thread after the background
							// job has finished. The disposed check is made before any widget is
							// touched, so an editor closed while the job ran is left alone.
							// Sem resposta do servidor de data, utiliza a data local
							if (dataEmissao == null)
								dataEmissao = new Date();
							Calendar data = Calendar.getInstance();
							data.setTime(dataEmissao);
							if (dtEmissao.isDisposed())return Status.OK_STATUS;
							// Calendar months are zero-based, and DateTime.setDate also takes a
							// zero-based month, so the value is passed on unchanged.
							dtEmissao.setDate(data.get(Calendar.YEAR), data.get(Calendar.MONTH), data.get(Calendar.DAY_OF_MONTH));
							
							viewModel.getNotaContabil().setDataEmissao(dataEmissao);
							// Departure time starts equal to emission and is written to the masked
							// text field, because that field is not bound.
							viewModel.getNotaContabil().setDataHoraSaida(viewModel.getNotaContabil().getDataEmissao());
							setarDataHoraSaida();
							return Status.OK_STATUS;
						}
					};
					ui.schedule();
				}
			});
		} catch (Exception e) {
			// This catch covers only building and scheduling the jobs; failures inside them are
			// handled by the jobs themselves.
			log.warn("Erro ao gravar a data da Nota Fiscal, utilizando a data local.",e);
			viewModel.getNotaContabil().setDataEmissao(new Date());
		}
	}

	/**
	 * Adds a product. A nature is asked for first if missing; kits are expanded into one item per
	 * component, and single products go through the model's item dialog. Successful paths end by
	 * refreshing the table, recalculating and rebinding; the early returns for a cancelled dialog
	 * result or an unauthorised discount skip that refresh.
	 */
	public void abrirAdicaoProduto(){

		// Cancelling the CFOP dialog does not stop the flow; the product is still chosen with no
		// nature on the nota.
		if (viewModel.getNotaContabil().getNatureza() == null) {
			selecionarCFO();
		}

		Produto produtoSelecionado = DialogHelper.openProdutoSelectionDialog(true);
		
		// Kit components use the NFCE/SAT add method whatever the model, with zero service and
		// delivery fees and no benefit code. Each gets a description prefixed with the kit code,
		// so component "Screw" of kit K1 becomes "Kit[K1] Screw", which lets removerItemNota find
		// the whole kit.
		if(produtoSelecionado != null && produtoSelecionado.isKitProduto()) {
			
			for (ItemKitProduto itemKit : produtoSelecionado.getKitProduto().getItemKit()) {
				ItemNotaContabil itemNotaNFCeSAT = this.viewModel.adicionarItemNotaNFCeSAT(itemKit.getProduto(), itemKit.getQuantidade(), itemKit.getDesconto(), itemKit.getValorProduto(), BigDecimal.ZERO, BigDecimal.ZERO, null);
				if (itemNotaNFCeSAT != null) {
					itemNotaNFCeSAT.setKitProduto(produtoSelecionado);
					itemNotaNFCeSAT.setDescricaoProduto(new StringBuilder("Kit[").append(produtoSelecionado.getKitProduto().getCodigoInterno()).append("] ").append(itemKit.getDescricao()).toString());
				}
			}
			
		}else {
			if (this.viewModel.getNotaContabil().getModeloEnum().equals(ModeloNotaContabilEnum.NFE)) {
				AdicionarEditarItemNotaContabilNFeDialog dialogItemNota = new AdicionarEditarItemNotaContabilNFeDialog(this.viewModel, produtoSelecionado);
				if (dialogItemNota.open() == Window.OK) {
					ItemNotaContabil item = dialogItemNota.getItemNotaFiscal();
					if (item == null) {
						return;
					}
					// Discounts above what VendasHelper authorises cancel the whole addition.
					if (!VendasHelper.isDescontoAutorizado(item.getValorDesconto(), this.viewModel.getNotaContabil())) {
						return;
					}
					// NFE items are appended directly with a back-reference to the nota and never
					// merged with existing lines.
					item.setNotaContabil(viewModel.getNotaContabil());
					viewModel.getNotaContabil().getItensNotaContabil().add(item);
				}
			}else {
				AdicionarEditarItemNotaContabilNFCeSatDialog dialogItemNota = new AdicionarEditarItemNotaContabilNFCeSatDialog(this.viewModel, produtoSelecionado);
				if (dialogItemNota.open() == Window.OK) {
					ItemNotaContabil itemNotaContabil = dialogItemNota.getItemNotaContabil();
					if (itemNotaContabil == null) {
						return;
					}
					if (!VendasHelper.isDescontoAutorizado(itemNotaContabil.getValorDesconto(), this.viewModel.getNotaContabil())) {
						return;
					}
					// NFCE/SAT items take the nota's nature as CFOP, then are merged into existing
					// lines that are equal or share the internal code.
					itemNotaContabil.setCfop(this.viewModel.getNotaContabil().getNatureza());
					boolean jaExistia = false;
					for (ItemNotaContabil item : this.viewModel.getNotaContabil().getItensNotaContabil()) {
						if (item.equals(itemNotaContabil) || item.getProduto().getCodigoInterno().equals(itemNotaContabil.getProduto().getCodigoInterno())) {
							item.setQuantidade(item.getQuantidade().add(itemNotaContabil.getQuantidade()));
							// The existing unit price is kept; merging quantity 1 into a line of 2
							// at 9.99 gives 3 at 9.99, total 29.97 after rounding.
							item.setValorTotal(MoneyHelper.arredondarDuasCasas(item.getQuantidade().multiply(item.getValorUnitario())));
							item.setValorDesconto(item.getValorDesconto().add(itemNotaContabil.getValorDesconto()));
							jaExistia = true;
						}
					}
					if (!jaExistia) {
						// Unmerged items are re-created through the view model from the dialog
						// item's values rather than adding the dialog's object itself.
						this.viewModel.adicionarItemNotaNFCeSAT(itemNotaContabil.getProduto(), itemNotaContabil.getQuantidade(), itemNotaContabil.getValorDesconto(), itemNotaContabil.getValorUnitario(), itemNotaContabil.getValorTaxaServico(), itemNotaContabil.getValorFrete(), itemNotaContabil.getCodigoBeneficioFiscal());
					}
				}
			}
		}
		
		atualizarTabelaProdutos();
		calcularValores();
		initDataBinding();

	}

	/**
	 * A cancelled dialog leaves the current nature unchanged.
	 */
	protected void selecionarCFO() {
		CFOP cfo = DialogHelper.openCfopSelectionDialog();
		if (cfo != null) {
			atualizarCfop(cfo);
		}
	}

	/**
	 * The CFOP must be non-null because its getters are called at once. The nota gets the nature
	 * and short description, the fields show the code and full description, items may be aligned,
	 * and the form is rebound.
	 */
	private void atualizarCfop(CFOP cfop) {
		this.viewModel.getNotaContabil().setNatureza(cfop);
		this.viewModel.getNotaContabil().setDescricaoNatureza(cfop.getDescricaoShort());
		this.txtCfop.setText(cfop.getCodigo());
		this.txtDescCfop.setText(cfop.getDescricao());
		verificarCfopItens(cfop);
		this.initDataBinding();
	}

	/**
	 * Skipped for NFCE only. It collects items whose CFOP differs from the nota's nature, which
	 * callers have just set to cfop; if any differ, the user may apply that CFOP to every item.
	 */
	private void verificarCfopItens(CFOP cfop) {
		if (viewModel.getNotaContabil().getModeloEnum().equals(ModeloNotaContabilEnum.NFCE)) {
			return;
		}

		List<ItemNotaContabil> itens = Lists.newArrayList();
		CFOP cfopNota = this.viewModel.getNotaContabil().getNatureza();
		for (ItemNotaContabil item : this.viewModel.getNotaContabil().getItensNotaContabil()) {
			if (!item.getCfop().equals(cfopNota)) {
				itens.add(item);
			}
		}
		if (itens.isEmpty()) {
			return;
		}else {
			// Yes sets the CFOP on all items, not only the differing ones; no leaves every item as
			// it was.
			if(MessageHelper.openQuestionWarnYesNo("Existem itens com CFOP diferentes do CFOP da nota!\nDeseja inserir o CFOP ["+cfop.getCodigo()+"] para todos os itens?") == IDialogConstants.YES_ID) {
				for (ItemNotaContabil iten : this.viewModel.getNotaContabil().getItensNotaContabil()) {
					iten.setCfop(cfop);
				}
				this.tvProdutos.refresh();
			}else {
				return;
			}
		}
	}

	/**
	 * Removes the selected item, or after confirmation every item belonging to the same kit. Kit
	 * lines are found by comparing the kit product and are removed while iterating over a copy of
	 * the list, because removerItem changes the list during the loop.
	 */
	protected void removerItemNota() {
		ItemNotaContabil item = (ItemNotaContabil) SelectionHelper.getObject((IStructuredSelection) tvProdutos.getSelection());
		if (item == null) {
			MessageHelper.openInformation("Nenhuma produto selecionado!");
			return;
		}
		if (item.getKitProduto() != null) {
			if(MessageHelper.openConfirm("Ao remover o item selecionado, todo o kit de produtos será removido. Deseja continuar")) {
				for (ItemNotaContabil itemNotaC : Lists.newArrayList(item.getNotaContabil().getItensNotaContabil())) {
					if (itemNotaC.getKitProduto() != null) {
						if (item.getKitProduto().equals(itemNotaC.getKitProduto())) {
							this.viewModel.getNotaContabil().removerItem(itemNotaC);
						}
					}
				}
			}else {
				return;
			}
		}else {
			this.viewModel.getNotaContabil().removerItem(item);
		}
		
		atualizarTabelaProdutos();
		calcularValores();
		initDataBinding();
	}

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// The input must be a NotaContabilEditorInput; its nota is stored before the part is
		// created, so addComponents already sees whether it is a conversion.
		NotaContabilEditorInput inputEditor = (NotaContabilEditorInput) input;
		NotaContabil notaContabil = inputEditor.getNotaContabil();
		this.viewModel.setNotaContabil(notaContabil);
		setShowExcluir(false);
		setSite(site);
		setInput(input);
	}
	
	/**
	 * Dirty means unsaved work worth keeping: false with no nota, after a transmission, or while
	 * it has neither recipient nor items. A nota with one item and no recipient is dirty, as is
	 * one with a recipient and no items.
	 */
	@Override
	public boolean isDirty() {
		NotaContabil notaFiscal = this.viewModel.getNotaContabil();
		
		if (notaFiscal == null) {
			return false;
		}
		
		if (this.salva) {
			return false;
		}
		
		if (notaFiscal.getDestinatario() == null && notaFiscal.getItensNotaContabil().isEmpty()) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Rounding rule and decimal symbols come from MoneyHelper and FormatterHelper; this only
	 * chains the two.
	 */
	private static String formatarBigDecimal(BigDecimal valor){
		return FormatterHelper.getDecimalFormatDuasCasas().format(MoneyHelper.arredondarDuasCasas(valor));
	}

	/**
	 * Recalculation errors are logged with their stack trace and not shown; the form is rebound
	 * either way so it shows whatever totals the nota now holds.
	 */
	public void calcularValores(){
		try {
			this.viewModel.recalcularValoresNota();
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		initDataBinding();
	}
	
	/**
	 * Asks only when nothing was transmitted. No reverts pending entity manager changes and lets
	 * the editor close; yes runs salvarRegistro, which itself closes the editor for conversion
	 * notes or clears the screen otherwise, and the method then returns CANCEL so the workbench's
	 * own close does not proceed; cancel also returns CANCEL.
	 */
	@Override
	public int promptToSaveOnClose() {
		if (!this.salva) {
			String questao = "A nota fiscal não foi salva! Deseja salvar esta nota antes de fechar?";
			int ret = MessageHelper.openQuestionYesNoCancel(questao);
			if (ret == IDialogConstants.YES_ID) {
				salvarRegistro();
			}
			if (ret == IDialogConstants.NO_ID) {
				EntityManagerHelper.revertChanges();
				return ISaveablePart2.NO;
			}
		}
		return ISaveablePart2.CANCEL;
	}
	
	/**
	 * Exposes the view model's edit permission to code outside the editor.
	 */
	public boolean isLiberadaEdicaoNota() {
		return this.viewModel.isNotaLiberadaEdicao();
	}
	
	/**
	 * Gives other classes direct access to the shared view model and its nota.
	 */
	public NotaContabilViewModel getViewModel() {
		return this.viewModel;
	}
	
	/**
	 * Fills the recipient fields, preferring the chosen extra address over the customer's main
	 * one, and needs a destinatário on the nota since it is dereferenced. The state registration
	 * is written only when present, and the name falls back to the trade name when the company
	 * name is null.
	 */
	public void atualizarCamposEnderecoCliFor(){
		ClienteFornecedor clifor = viewModel.getNotaContabil().getDestinatario();
		if(viewModel.getNotaContabil().getEnderecoCliente()!=null){
			Endereco endereco = viewModel.getNotaContabil().getEnderecoCliente();
			if(endereco.getInscricaoEstadual() != null){
				txtInscEstadual.setText(endereco.getInscricaoEstadual());
			}
			txtEndereco.setText(endereco.getEndereco());
			txtBairro.setText(endereco.getBairro());
			txtCep.setText(endereco.getCep());
			txtCidade.setText(endereco.getMunicipio().getNome());
			txtUf.setText(endereco.getMunicipio().getEstado().getSigla());
		}else{
			txtEndereco.setText(clifor.getEndereco());
			txtBairro.setText(clifor.getBairro());
			txtCep.setText(clifor.getCep());
			txtCidade.setText(clifor.getMunicipio().getNome());
			txtUf.setText(clifor.getMunicipio().getEstado().getSigla());
			if(clifor.getInscricaoEstadual()!= null){
				txtInscEstadual.setText(clifor.getInscricaoEstadual());
			}
		}
		txtNomeRazaoSocial.setText(clifor.getRazaoSocial()!=null?clifor.getRazaoSocial():clifor.getNomeFantasia());
		txtCpfCnpj.setText(clifor.getCpfCnpj());
	}
	
	/**
	 * Creates a new binding context on each call, observing the current nota. PojoProperties
	 * observables get no change notifications from plain objects, so values flow from model to
	 * widget only when a binding is created; that is why handlers call this after changing the
	 * nota, its carrier or vehicle.
	 */
	protected DataBindingContext initDataBinding() {
		DataBindingContext bindingContext = new DataBindingContext();
		IObservableValue<Object> cvEspecieObserveSingleSelection = ViewerProperties.singleSelection().observe(cvEspecie);
		IObservableValue<Object> notaContabilServicegetNotaContabilNotaEspecieObserveValue = PojoProperties.value("modeloEnum").observe(viewModel.getNotaContabil());
		// Null strategies use the default two-way update, so picking a model in the combo writes
		// modeloEnum straight into the nota.
		bindingContext.bindValue(cvEspecieObserveSingleSelection, notaContabilServicegetNotaContabilNotaEspecieObserveValue, null, null);
		IObservableValue<String> observeTextTxtDadosAdicionais = WidgetProperties.text(SWT.Modify).observe(txtDadosAdicionais);
		IObservableValue<Object> notaFiscalServicegetNotaFiscalDadosAdicionaisObserveValue = PojoProperties.value("dadosAdicionais").observe(viewModel.getNotaContabil());
		bindingContext.bindValue(observeTextTxtDadosAdicionais, notaFiscalServicegetNotaFiscalDadosAdicionaisObserveValue, null, null);
		// Only conversion notes have a payment table to feed.
		if (this.viewModel.getNotaContabil().isConversao()) {
			IObservableList<Object> selfListFormaPagamento = PojoProperties.list("formasPagamentos").observe(viewModel.getNotaContabil());
			this.tvPagamento.setInput(selfListFormaPagamento);
		}
		
		bindingTotalizadorNota(bindingContext);
		
		IObservableValue<Object> cvTipoFreteObserveSingleSelection = ViewerProperties.singleSelection().observe(cvTipoFrete);
		IObservableValue<Object> notaFiscalServicegetNotaFiscalFretePorContaObserveValue = PojoProperties.value("tipoFrete").observe(viewModel.getNotaContabil());
		bindingContext.bindValue(cvTipoFreteObserveSingleSelection, notaFiscalServicegetNotaFiscalFretePorContaObserveValue, null, null);
		IObservableValue<String> txtQtdeObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtQtde);
		IObservableValue<Object> notaFiscalServicegetNotaFiscalQuantidadeVolumesObserveValue = PojoProperties.value("quantidadeVolumes").observe(viewModel.getNotaContabil());
		bindingContext.bindValue(txtQtdeObserveTextObserveWidget, notaFiscalServicegetNotaFiscalQuantidadeVolumesObserveValue, null, null);
		IObservableValue<String> txtMarcaObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtMarca);
		IObservableValue<Object> notaFiscalServicegetNotaFiscalMarcaVolumesObserveValue = PojoProperties.value("marcaVolumes").observe(viewModel.getNotaContabil());
		bindingContext.bindValue(txtMarcaObserveTextObserveWidget, notaFiscalServicegetNotaFiscalMarcaVolumesObserveValue, null, null);
		IObservableValue<String> txtNumeracaoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumeracao);
		IObservableValue<Object> notaFiscalServicegetNotaFiscalNumeracaoVolumesObserveValue = PojoProperties.value("numeracaoVolumes").observe(viewModel.getNotaContabil());
		bindingContext.bindValue(txtNumeracaoObserveTextObserveWidget, notaFiscalServicegetNotaFiscalNumeracaoVolumesObserveValue, null, null);
		IObservableValue<String> txtPesoBrutoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtPesoBruto);
		IObservableValue<Object> notaFiscalServicegetNotaFiscalPesoBrutoObserveValue = PojoProperties.value("pesoBruto").observe(viewModel.getNotaContabil());
		bindingContext.bindValue(txtPesoBrutoObserveTextObserveWidget, notaFiscalServicegetNotaFiscalPesoBrutoObserveValue, null, null);
		IObservableValue<String> txtPesoLiqObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtPesoLiq);
		IObservableValue<Object> notaFiscalServicegetNotaFiscalPesoLiquidoObserveValue = PojoProperties.value("pesoLiquido").observe(viewModel.getNotaContabil());
		bindingContext.bindValue(txtPesoLiqObserveTextObserveWidget, notaFiscalServicegetNotaFiscalPesoLiquidoObserveValue, null, null);
		IObservableValue<Object> cvEspecieVolumeObserveSingleSelection = ViewerProperties.singleSelection().observe(cvEspecieVolume);
		IObservableValue<Object> notaFiscalServicegetNotaFiscalEspecieVolumesObserveValue = PojoProperties.value("especieVolumes").observe(viewModel.getNotaContabil());
		bindingContext.bindValue(cvEspecieVolumeObserveSingleSelection, notaFiscalServicegetNotaFiscalEspecieVolumesObserveValue, null, null);
		// The carrier and vehicle fields are observed without a change event because they are
		// read-only; only the model-to-widget direction is used, through nested paths such as
		// transportador.razaoSocial.
		IObservableValue<String> observeTextTxtRazaoSocialTranspObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtRazaoSocialTransp);
		IObservableValue<Object> transportadorrazaoSocialViewModelgetNotaContabilObserveValue = PojoProperties.value("transportador.razaoSocial").observe(viewModel.getNotaContabil());
		bindingContext.bindValue(observeTextTxtRazaoSocialTranspObserveWidget, transportadorrazaoSocialViewModelgetNotaContabilObserveValue, null, null);
		IObservableValue<String> observeTextTxtCnpjTranspObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtCnpjTransp);
		IObservableValue<Object> transportadorcnpjViewModelgetNotaContabilObserveValue = PojoProperties.value("transportador.cnpj").observe(viewModel.getNotaContabil());
		bindingContext.bindValue(observeTextTxtCnpjTranspObserveWidget, transportadorcnpjViewModelgetNotaContabilObserveValue, null, null);
		IObservableValue<String> observeTextTxtInscTranspObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtInscTransp);
		IObservableValue<Object> transportadorinscricaoEstadualViewModelgetNotaContabilObserveValue = PojoProperties.value("transportador.inscricaoEstadual").observe(viewModel.getNotaContabil());
		bindingContext.bindValue(observeTextTxtInscTranspObserveWidget, transportadorinscricaoEstadualViewModelgetNotaContabilObserveValue, null, null);
		IObservableValue<String> observeTextTxtEnderecoTranspObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtEnderecoTransp);
		IObservableValue<Object> transportadorenderecoCompletoViewModelgetNotaContabilObserveValue = PojoProperties.value("transportador.enderecoSemMunicipio").observe(viewModel.getNotaContabil());
		bindingContext.bindValue(observeTextTxtEnderecoTranspObserveWidget, transportadorenderecoCompletoViewModelgetNotaContabilObserveValue, null, null);
		IObservableValue<String> observeTextTxtMunicipioTranspObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtMunicipioTransp);
		IObservableValue<Object> transportadormunicipionomeViewModelgetNotaContabilObserveValue = PojoProperties.value("transportador.municipio.nome").observe(viewModel.getNotaContabil());
		bindingContext.bindValue(observeTextTxtMunicipioTranspObserveWidget, transportadormunicipionomeViewModelgetNotaContabilObserveValue, null, null);
		IObservableValue<String> observeTextTxtUfTranspObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtUfTransp);
		IObservableValue<Object> transportadormunicipioestadonomeSiglaEstadoViewModelgetNotaContabilObserveValue = PojoProperties.value("transportador.municipio.estado.nomeSiglaEstado").observe(viewModel.getNotaContabil());
		bindingContext.bindValue(observeTextTxtUfTranspObserveWidget, transportadormunicipioestadonomeSiglaEstadoViewModelgetNotaContabilObserveValue, null, null);
		IObservableValue<String> observeTextTxtAnttObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtAntt);
		IObservableValue<Object> veiculocodigoAnttViewModelgetNotaContabilObserveValue = PojoProperties.value("veiculo.codigoAntt").observe(viewModel.getNotaContabil());
		bindingContext.bindValue(observeTextTxtAnttObserveWidget, veiculocodigoAnttViewModelgetNotaContabilObserveValue, null, null);
		IObservableValue<String> observeTextTxtPlacaVeiculoObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtPlacaVeiculo);
		IObservableValue<Object> veiculoplacaViewModelgetNotaContabilObserveValue = PojoProperties.value("veiculo.placa").observe(viewModel.getNotaContabil());
		bindingContext.bindValue(observeTextTxtPlacaVeiculoObserveWidget, veiculoplacaViewModelgetNotaContabilObserveValue, null, null);
		IObservableValue<String> observeTextTxtUfVeiculoObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtUfVeiculo);
		IObservableValue<Object> veiculomunicipioestadosiglaViewModelgetNotaContabilObserveValue = PojoProperties.value("veiculo.municipio.estado.sigla").observe(viewModel.getNotaContabil());
		bindingContext.bindValue(observeTextTxtUfVeiculoObserveWidget, veiculomunicipioestadosiglaViewModelgetNotaContabilObserveValue, null, null);
		bindingEnabled(bindingContext);
		return bindingContext;
	}

	/**
	 * Three view model flags drive enablement: notaLiberadaEdicao for general fields, totals and
	 * most buttons; notaLiberadaEdicaoNfe for CFOP selection, freight, insurance, other expenses
	 * and all transport data; liberadaEdicaoCstAliquotas for the product table and CFOP field of
	 * NFE conversions.
	 */
	private void bindingEnabled(DataBindingContext bindingContext) {
		IObservableValue<Object> notaContabilEdicaoViewModelObserveValue = PojoProperties.value("notaLiberadaEdicao").observe(viewModel);
		IObservableValue<Object> notaContabilEdicaoNfeViewModelObserveValue = PojoProperties.value("notaLiberadaEdicaoNfe").observe(viewModel);
		IObservableValue<Object> notaContabilEdicaoCstAliquotasViewModelObserveValue = PojoProperties.value("liberadaEdicaoCstAliquotas").observe(viewModel);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtNomeRazaoSocial), notaContabilEdicaoViewModelObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtCpfCnpj), notaContabilEdicaoViewModelObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtInscEstadual), notaContabilEdicaoViewModelObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtEndereco), notaContabilEdicaoViewModelObserveValue, null, null);        
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtBairro), notaContabilEdicaoViewModelObserveValue, null, null);        
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtCep), notaContabilEdicaoViewModelObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtCidade), notaContabilEdicaoViewModelObserveValue, null, null);                        
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtUf), notaContabilEdicaoViewModelObserveValue, null, null);
		
		bindingContext.bindValue(WidgetProperties.enabled().observe(btnLimparDestinatario), notaContabilEdicaoViewModelObserveValue, null, null);
		
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtDescCfop), notaContabilEdicaoNfeViewModelObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(btnSelecionarCfop), notaContabilEdicaoNfeViewModelObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtDataHoraSaida), notaContabilEdicaoViewModelObserveValue, null, null);
		
		// NFE conversions lock the product table and CFOP field by the CST/rate flag instead of
		// the general edit flag.
		if (viewModel.getNotaContabil().getModeloEnum().equals(ModeloNotaContabilEnum.NFE) && viewModel.getNotaContabil().isConversao()){
			bindingContext.bindValue(WidgetProperties.enabled().observe(tableProdutos), notaContabilEdicaoCstAliquotasViewModelObserveValue, null, null);
			bindingContext.bindValue(WidgetProperties.enabled().observe(txtCfop), notaContabilEdicaoCstAliquotasViewModelObserveValue, null, null);
		}else {
			bindingContext.bindValue(WidgetProperties.enabled().observe(tableProdutos), notaContabilEdicaoViewModelObserveValue, null, null);
			bindingContext.bindValue(WidgetProperties.enabled().observe(txtCfop), notaContabilEdicaoViewModelObserveValue, null, null);        
		}
		
		// The payment table exists only for conversion notes, so it is bound only then.
		if (viewModel.getNotaContabil().isConversao()) {
			bindingContext.bindValue(WidgetProperties.enabled().observe(tablePagamento), notaContabilEdicaoViewModelObserveValue, null, null);
		}
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtRazaoSocialTransp), notaContabilEdicaoNfeViewModelObserveValue, null, null);        
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtCnpjTransp), notaContabilEdicaoNfeViewModelObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtInscTransp), notaContabilEdicaoNfeViewModelObserveValue, null, null);        
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtEnderecoTransp), notaContabilEdicaoNfeViewModelObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtMunicipioTransp), notaContabilEdicaoNfeViewModelObserveValue, null, null);        
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtUfTransp), notaContabilEdicaoNfeViewModelObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtQtde), notaContabilEdicaoNfeViewModelObserveValue, null, null);        
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtPesoBruto), notaContabilEdicaoNfeViewModelObserveValue, null, null);        
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtPesoLiq), notaContabilEdicaoNfeViewModelObserveValue, null, null);                        
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtMarca), notaContabilEdicaoNfeViewModelObserveValue, null, null);        
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtNumeracao), notaContabilEdicaoNfeViewModelObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(comboEspecieVolume), notaContabilEdicaoNfeViewModelObserveValue, null, null);        
		bindingContext.bindValue(WidgetProperties.enabled().observe(comboTipoFrete), notaContabilEdicaoNfeViewModelObserveValue, null, null);                        
		bindingContext.bindValue(WidgetProperties.enabled().observe(btnSelecionarTransportador), notaContabilEdicaoNfeViewModelObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(btnRemoverTransportador), notaContabilEdicaoNfeViewModelObserveValue, null, null);        
		bindingContext.bindValue(WidgetProperties.enabled().observe(btnRemoverEspecie), notaContabilEdicaoNfeViewModelObserveValue, null, null);                        
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtAntt), notaContabilEdicaoNfeViewModelObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtPlacaVeiculo), notaContabilEdicaoNfeViewModelObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtUfVeiculo), notaContabilEdicaoNfeViewModelObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(btnSelecionarVeiculo), notaContabilEdicaoNfeViewModelObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(btnRemoverVeiculo), notaContabilEdicaoNfeViewModelObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtBaseDeCalculoICMS), notaContabilEdicaoViewModelObserveValue, null, null);        
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtValorDoICMS), notaContabilEdicaoViewModelObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtValorICMSSubst), notaContabilEdicaoViewModelObserveValue, null, null);        
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtBaseCalculoICMSST), notaContabilEdicaoViewModelObserveValue, null, null);        
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtValorTotalIPI), notaContabilEdicaoViewModelObserveValue, null, null);                        
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtValorIcmsOperacional), notaContabilEdicaoViewModelObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtValorIcmsDiferido), notaContabilEdicaoViewModelObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtValorFrete), notaContabilEdicaoNfeViewModelObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtValorSeguro), notaContabilEdicaoNfeViewModelObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtDesconto), notaContabilEdicaoViewModelObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtOutrasDespesas), notaContabilEdicaoNfeViewModelObserveValue, null, null);        
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtValorTotalNota), notaContabilEdicaoViewModelObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtValorTotalProdutos), notaContabilEdicaoViewModelObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(btnProduto), notaContabilEdicaoViewModelObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(btnDestinatario), notaContabilEdicaoViewModelObserveValue, null, null);        
		bindingContext.bindValue(WidgetProperties.enabled().observe(btnImportar), notaContabilEdicaoViewModelObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(btnNovaNota), notaContabilEdicaoViewModelObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(btnTransportador), notaContabilEdicaoNfeViewModelObserveValue, null, null);
	}
	
	/**
	 * Binds every total field to a BigDecimal property of the nota, converting text to BigDecimal
	 * on the way in and formatting to two decimals on the way out. Most fields are read-only, so
	 * only freight, insurance and other expenses send typed text back on each modification.
	 */
	protected void bindingTotalizadorNota(DataBindingContext bindingContext) {
		IObservableValue<String> txtValorDoICMSObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorDoICMS);
		IObservableValue<Object> notaFiscalServiceNotaFiscalvalorIcmsObserveValue = PojoProperties.value("valorIcms").observe(viewModel.getNotaContabil());
		bindingContext.bindValue(txtValorDoICMSObserveTextObserveWidget, notaFiscalServiceNotaFiscalvalorIcmsObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));
		IObservableValue<String> txtValorTotalIPIObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorTotalIPI);
		IObservableValue<Object> notaFiscalServicegetNotaFiscalValorIpiObserveValue = PojoProperties.value("valorIpi").observe(viewModel.getNotaContabil());
		bindingContext.bindValue(txtValorTotalIPIObserveTextObserveWidget, notaFiscalServicegetNotaFiscalValorIpiObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));
		IObservableValue<String> txtValorIcmsOperacionalObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorIcmsOperacional);
		IObservableValue<Object> notaFiscalServicegetNotaFiscalValorIcmsOperacionalObserveValue = PojoProperties.value("valorIcmsOperacional").observe(viewModel.getNotaContabil());
		bindingContext.bindValue(txtValorIcmsOperacionalObserveTextObserveWidget, notaFiscalServicegetNotaFiscalValorIcmsOperacionalObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));
		IObservableValue<String> txtValorIcmsDiferidoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorIcmsDiferido);
		IObservableValue<Object> notaFiscalServicegetNotaFiscalValorIcmsDiferidoObserveValue = PojoProperties.value("valorIcmsDiferido").observe(viewModel.getNotaContabil());
		bindingContext.bindValue(txtValorIcmsDiferidoObserveTextObserveWidget, notaFiscalServicegetNotaFiscalValorIcmsDiferidoObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));
		IObservableValue<String> txtValorTotalProdutosObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorTotalProdutos);
		IObservableValue<Object> notaFiscalServicegetNotaFiscalValorTotalObserveValue = PojoProperties.value("valorTotal").observe(viewModel.getNotaContabil());
		bindingContext.bindValue(txtValorTotalProdutosObserveTextObserveWidget, notaFiscalServicegetNotaFiscalValorTotalObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));
		IObservableValue<String> txtBaseDeCalculoICMSObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtBaseDeCalculoICMS);
		IObservableValue<Object> notaFiscalServicegetNotaFiscalBaseCalculoIcmsObserveValue = PojoProperties.value("baseCalculoIcms").observe(viewModel.getNotaContabil());
		bindingContext.bindValue(txtBaseDeCalculoICMSObserveTextObserveWidget, notaFiscalServicegetNotaFiscalBaseCalculoIcmsObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));
		IObservableValue<String> txtBaseCalculoICMSSTObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtBaseCalculoICMSST);
		IObservableValue<Object> notaFiscalServicegetNotaFiscalBaseCalculoIcmsSTObserveValue = PojoProperties.value("baseCalculoIcmsST").observe(viewModel.getNotaContabil());
		bindingContext.bindValue(txtBaseCalculoICMSSTObserveTextObserveWidget, notaFiscalServicegetNotaFiscalBaseCalculoIcmsSTObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));
		IObservableValue<String> txtValorICMSSubstObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorICMSSubst);
		IObservableValue<Object> notaFiscalServicegetNotaFiscalValorIcmsSTObserveValue = PojoProperties.value("valorIcmsST").observe(viewModel.getNotaContabil());
		bindingContext.bindValue(txtValorICMSSubstObserveTextObserveWidget, notaFiscalServicegetNotaFiscalValorIcmsSTObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));
		// Freight typed by the user reaches valorFrete through this binding before the focus-lost
		// handler recalculates and distributes it.
		IObservableValue<String> txtValorFreteObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorFrete);
		IObservableValue<Object> notaFiscalServicegetNotaFiscalValorFreteObserveValue = PojoProperties.value("valorFrete").observe(viewModel.getNotaContabil());
		bindingContext.bindValue(txtValorFreteObserveTextObserveWidget, notaFiscalServicegetNotaFiscalValorFreteObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));
		IObservableValue<String> txtValorSeguroObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorSeguro);
		IObservableValue<Object> notaFiscalServicegetNotaFiscalValorSeguroObserveValue = PojoProperties.value("valorSeguro").observe(viewModel.getNotaContabil());
		bindingContext.bindValue(txtValorSeguroObserveTextObserveWidget, notaFiscalServicegetNotaFiscalValorSeguroObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));
		IObservableValue<String> txtDescontoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDesconto);
		IObservableValue<Object> notaFiscalServicegetNotaFiscalValorDescontoObserveValue = PojoProperties.value("valorDesconto").observe(viewModel.getNotaContabil());
		bindingContext.bindValue(txtDescontoObserveTextObserveWidget, notaFiscalServicegetNotaFiscalValorDescontoObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));
		IObservableValue<String> txtOutrasDespesasObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtOutrasDespesas);
		IObservableValue<Object> notaFiscalServicegetNotaFiscalValorOutrasDespesasObserveValue = PojoProperties.value("valorOutrasDespesas").observe(viewModel.getNotaContabil());
		bindingContext.bindValue(txtOutrasDespesasObserveTextObserveWidget, notaFiscalServicegetNotaFiscalValorOutrasDespesasObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));
		IObservableValue<String> txtValorTotalNotaObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorTotalNota);
		IObservableValue<Object> notaFiscalServicegetNotaFiscalValorTotalNotaObserveValue = PojoProperties.value("valorTotalNota").observe(viewModel.getNotaContabil());
		bindingContext.bindValue(txtValorTotalNotaObserveTextObserveWidget, notaFiscalServicegetNotaFiscalValorTotalNotaObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));
		IObservableValue<String> txtValorFcpObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorFcp);
		IObservableValue<Object> notaFiscalServicegetNotaFiscalValorFcpObserveValue = PojoProperties.value("valorFundoPobreza").observe(viewModel.getNotaContabil());
		bindingContext.bindValue(txtValorFcpObserveTextObserveWidget, notaFiscalServicegetNotaFiscalValorFcpObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));
		IObservableValue<String> txtValorFcpStObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorFcpSt);
		IObservableValue<Object> notaFiscalServicegetNotaFiscalValorFcpStObserveValue = PojoProperties.value("valorFundoPobrezaST").observe(viewModel.getNotaContabil());
		bindingContext.bindValue(txtValorFcpStObserveTextObserveWidget, notaFiscalServicegetNotaFiscalValorFcpStObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));
		IObservableValue<String> txtValorFcpStRetObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorFcpStRet);
		IObservableValue<Object> notaFiscalServicegetNotaFiscalValorFcpStRetObserveValue = PojoProperties.value("valorFundoPobrezaSTRet").observe(viewModel.getNotaContabil());
		bindingContext.bindValue(txtValorFcpStRetObserveTextObserveWidget, notaFiscalServicegetNotaFiscalValorFcpStRetObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));
		IObservableValue<String> txtValorFcpUfDestObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorFcpUfDest);
		IObservableValue<Object> notaFiscalServicegetNotaFiscalValorFcpUfDestObserveValue = PojoProperties.value("valorFundoPobrezaUfDest").observe(viewModel.getNotaContabil());
		bindingContext.bindValue(txtValorFcpUfDestObserveTextObserveWidget, notaFiscalServicegetNotaFiscalValorFcpUfDestObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2));
	}
}
