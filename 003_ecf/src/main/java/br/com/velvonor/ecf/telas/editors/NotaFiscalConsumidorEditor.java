/*
 * Builds the editor screen for an NFC-e, the model 65 consumer invoice, around one
 * NotaFiscalConsumidor that init takes from the EmitirNFCeEditorInput and stores in the view
 * model. addComponents lays out the Dados Gerais, Pagamento and Totalizadores tabs. It adds an
 * Entrega tab when indPres is "4" and a SEFAZ tab when both the return code and the return message
 * are non-empty. initDataBindings then ties most widgets to properties of that same note object.
 * calcularValores sums the item values into the note totals and pushes them back to the widgets
 * through the stored binding context. For an unsaved note, the number comes from the last note of
 * the chosen series, the emission date is fetched by a background job, and defaults are filled in
 * before binding.
 */
package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.CalculationHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.services.CFOPService;
import br.com.velvonor.ecf.aplicacao.services.ClienteFornecedorService;
import br.com.velvonor.ecf.aplicacao.services.EspecieVolumeService;
import br.com.velvonor.ecf.aplicacao.services.PreferenciaService;
import br.com.velvonor.ecf.aplicacao.services.SerieService;
import br.com.velvonor.ecf.aplicacao.viewmodel.FormaPagamentoViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.nfc.NotaFiscalConsumidorViewModel;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.especieVolume.EspecieVolume;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.IFormaPagamento;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.FormaPagamentoNFC;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.ItemNotaFiscalConsumidor;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.NotaFiscalConsumidor;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;
import br.com.velvonor.ecf.dominio.modelo.transportador.Transportador;
import br.com.velvonor.ecf.dominio.modelo.transportador.Veiculo;
import br.com.velvonor.ecf.telas.dialogs.ErroDialog;
import br.com.velvonor.ecf.telas.dialogs.ViewXmlDialog;
import br.com.velvonor.ecf.telas.editors.editorsInput.EmitirNFCeEditorInput;
import br.com.velvonor.ecf.telas.observables.DateChooserComboAdapterObservableValue;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.ecf.telas.widgets.SimpleAutoComplete;
import br.com.velvonor.ecf.telas.widgets.formatter.VelvonorFormattedDateText;
import br.com.velvonor.emissordoc.aplicacao.enuns.AmbienteEnum;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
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
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.progress.UIJob;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Editor for one consumer invoice. All state lives in the note held by viewModel, and both the
 * widgets and the helper methods read and write that object. Tabs that exist only sometimes
 * (Entrega, SEFAZ) are tracked through their TabItem fields, so initDataBindings and
 * desativarCampos can tell whether those tabs are present.
 */
public class NotaFiscalConsumidorEditor extends VelvonorEditor {
	public static final String ID = "br.com.velvonor.nfe.emitirNfceEditor";

	private Text txtNumero;
	private Text txtNomeRazaoSocial;
	private Text txtCpfCnpj;
	private Text txtEndereco;
	private Text txtBairro;
	private Text txtCep;
	private Text txtCidade;
	private Text txtUf;
	private Text txtCfop;
	private Table tableProdutos;

	private Label lblRazoSocial;
	private Text txtRazaoSocialTransp;
	private Label lblTipoDeFrete;
	private Combo comboTipoFrete;
	private ComboViewer cvTipoFrete;
	private Label lblCnpj;
	private Text txtCnpjTransp;
	private Label lblEndereo_1;
	private Text txtEnderecoTransp;
	private Label lblMunicipio;
	private Text txtMunicipioTransp;
	private Label lblUf_1;
	private Text txtUfTransp;
	private Label lblInscEstadual_1;
	private Text txtInscTransp;
	private Label lblQuantidade;
	private Text txtQtde;
	private Label lblEspcie;
	private Label lblMarca;
	private Text txtMarca;
	private Label lblNumerao;
	private Text txtNumeracao;
	private Label lblPesoBruto;
	private Text txtPesoBruto;
	private Label lblPesoLiq;
	private Text txtPesoLiq;
	private Label lblCdigoAntt;
	private Text txtAntt;
	private Label lblPlacaDoVeculo;
	private Text txtPlacaVeiculo;
	private Label lblUf_2;
	private Text txtUfVeiculo;
	private TabFolder tabFolder;

	/**
	 * Holds the single note that every binding observes. PojoProperties observes the object that
	 * is present when initDataBindings runs. If a different note were set afterwards, the widgets
	 * would stay tied to the old object until the bindings are rebuilt.
	 */
	private NotaFiscalConsumidorViewModel viewModel;
	/**
	 * Series last handled by atualizarNumeroNF, used to skip renumbering when the same series is
	 * chosen again. It starts as null, so the first call in addComponents never takes the early
	 * return.
	 */
	private Integer ultimaSerieSelecionada;
	/**
	 * Set from the background job's worker thread and read later inside a UIJob on the UI thread.
	 * It stays null until the time lookup succeeds, and in that case the UI job falls back to the
	 * local clock.
	 */
	private Date dataEmissao;
	private static Logger log = Logger.getLogger(NotaFiscalConsumidorEditor.class);

	/**
	 * Freight modes offered by the Entrega tab's combo. The label provider there prints any value
	 * other than 0, 1 or 2 as "9 - Sem frete", so 9 is the last entry. A new note gets 9 as its
	 * default in addComponents.
	 */
	private List<Integer> tipoFretes = Arrays.asList(0, 1, 2, 9);
	/**
	 * Both lists are loaded once, when the editor object is constructed, and are not reloaded when
	 * the Entrega tab is rebuilt. atualizarNumeroNF uses series.indexOf to move the series combo
	 * to a given series, so combo positions must match this list's order.
	 */
	private List<Integer> series = new SerieService().getSeries();
	private List<EspecieVolume> especies = new EspecieVolumeService().findAll();
	private Text txtDescCfop;
	private Text txtDadosAdicionais;
	private ComboViewer cvSerie;
	private ComboViewer cvEspecieVolume;
	private DateChooserComboAdapter dtEmissao;

	private Composite compositeTotalizadores;
	private Text txtBaseDeCalculoICMS;
	private Text txtValorDoICMS;
	private Text txtBaseCalculoICMSST;
	private Text txtValorICMSSubst;
	private Text txtValorFrete;
	private Text txtValorSeguro;
	private Text txtDesconto;
	private Text txtOutrasDespesas;
	private Text txtValorTotalProdutos;
	private Text txtValorTotalNota;
	private TableViewer tvProdutos;
	private DataBindingContext bindingContext;
	private Combo comboSerie;
	private TabItem tbiTransportadora;
	private Composite compositeDadosNota;
	private Composite compositeFormaPagamento;
	private Composite compositeDadosTransporte;
	private Composite compositePrincipal;
	private Text txtPedido;
	private ComboViewer cvTipoOperacao;
	private Text txtVendedor;
	private TableViewer tvFormasPagamento;
	private Text txtValorTotalTributos;
	private Label lblMsgAmbienteHomolog;
	private Composite compositeDestinatario;
	private Composite compositeProdutos;
	private Composite compositeCabecalho;
	private Composite compositeTotalIcms;
	private Composite compositeTotalFrete;
	private Composite compositeTotalOutrasDespesas;
	private Composite compositeTransportadora;
	private Composite compositeVeiculo;
	private Composite compositeOutrosDadosTransp;
	/**
	 * Shared by every section and adapted widget, so they all take the forms look. It is created
	 * on the default display when the editor object is built, before any widget exists.
	 */
	private FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private TableViewerColumn tvcQtdeParcelas;
	private TableColumn tblclmnQtdeParcelas;
	private TabItem tbtmSefaz;
	private Composite compositeSefaz;
	private Text txtDataAutorizacao;
	private Text txtNumProtocolo;
	private Text txtMensagemRetorno;
	private Text txtCodRetorno;
	private Text txtChaveAcessoSefaz;
	private ComboViewer cvFormaEmissao;

	/**
	 * The view model is created here so that init can put the note into it before addComponents
	 * reads the note.
	 */
	public NotaFiscalConsumidorEditor() {
		this.viewModel = new NotaFiscalConsumidorViewModel();
	}

	/**
	 * Empty here: nothing is persisted through this override. promptToSaveOnClose still calls it
	 * when the user answers YES.
	 */
	@Override
	protected void salvarRegistro() {

	}

	/**
	 * Empty as well, and init calls setShowExcluir(false) so the inherited delete action is not
	 * shown for this editor.
	 */
	@Override
	protected void excluirDesativarRegistro() {

	}

	/**
	 * Builds the whole screen, and the order of the steps matters. Widgets must exist before
	 * initDataBindings binds them. Default values are written into the note before binding, so the
	 * first binding pass copies them into the widgets. calcularValores is called only after
	 * bindingContext is assigned, because it calls updateTargets on that field.
	 */
	@Override
	protected void addComponents(Composite compositeTop) {
		this.compositePrincipal = compositeTop;
		// Five columns: Pedido label and field, Vendedor label and field, and the homologation
		// banner fill the first row (1+1+1+1+1). The tab folder below spans all 5 columns, so it
		// starts on its own row.
		this.compositePrincipal.setLayout(new GridLayout(5, false));
		GridData gdComposite = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gdComposite.heightHint = 676;
		compositePrincipal.setLayoutData(gdComposite);
		formToolkit.paintBordersFor(compositePrincipal);

		setTitulo("Nota Fiscal de Consumidor Eletrônica (NFC-e)");

		Label lblPedido = new Label(compositePrincipal, SWT.NONE);
		lblPedido.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblPedido, true, true);
		lblPedido.setText("Pedido");

		txtPedido = new Text(compositePrincipal, SWT.BORDER | SWT.SEARCH);
		txtPedido.setMessage("Informe o número do pedido");
		GridData gdTxtOrcamento = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtOrcamento.widthHint = 200;
		txtPedido.setLayoutData(gdTxtOrcamento);

		Label lblVendedor = new Label(compositePrincipal, SWT.NONE);
		lblVendedor.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblVendedor, true, true);
		lblVendedor.setText("Vendedor");

		this.txtVendedor = new Text(compositePrincipal, SWT.BORDER);
		GridData gdTxtVendedor = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtVendedor.widthHint = 201;
		this.txtVendedor.setLayoutData(gdTxtVendedor);
		// The seller field is not typed in. It is filled from the note's seller, from the logged
		// user's employee, or through setVendedor.
		this.txtVendedor.setEditable(false);
		lblMsgAmbienteHomolog = new Label(compositePrincipal, SWT.NONE);
		lblMsgAmbienteHomolog.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.ITALIC));
		formToolkit.adapt(lblMsgAmbienteHomolog, true, true);
		lblMsgAmbienteHomolog.setText("");
		// Compares the note's ambiente as a string; only "2" shows the banner here, and
		// getAmbiente must not return null or this throws. For an unsaved note, atualizarNumeroNF
		// can also set the same text from the company preferences.
		if (viewModel.getNotaFiscalConsumidor().getAmbiente().equals("2")) {
			lblMsgAmbienteHomolog.setText("NFC-E EMITIDA EM AMBIENTE DE HOMOLOGAÇÃO - SEM VALOR FISCAL");
		}

		tabFolder = new TabFolder(compositePrincipal, SWT.NONE);
		GridData gdTabFolder = new GridData(SWT.FILL, SWT.FILL, true, true, 5, 1);
		gdTabFolder.widthHint = 900;
		gdTabFolder.heightHint = 604;
		tabFolder.setLayoutData(gdTabFolder);

		// DADOS GERAIS
		TabItem tbiNotaFiscal = new TabItem(tabFolder, SWT.NONE);
		tbiNotaFiscal.setImage(ResourceManager.getPluginImage("nfe/nfe16.png"));
		tbiNotaFiscal.setText("Dados Gerais");
		compositeDadosNota = new Composite(tabFolder, SWT.NONE);
		tbiNotaFiscal.setControl(compositeDadosNota);
		compositeDadosNota.setLayout(new GridLayout(2, false));

		// Cabeçalho
		Section sctnCabecalho = formToolkit.createSection(compositeDadosNota, Section.TITLE_BAR);
		sctnCabecalho.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		formToolkit.paintBordersFor(sctnCabecalho);
		sctnCabecalho.setText("Cabeçalho");

		compositeCabecalho = formToolkit.createComposite(sctnCabecalho, SWT.NONE);
		formToolkit.paintBordersFor(compositeCabecalho);
		sctnCabecalho.setClient(compositeCabecalho);
		// Ten columns. Row one is Número(1) + field(1) + Série(1) + combo(1) + date label(2) +
		// date(1) + Tipo Operação(1) + combo(1) + an empty label(1) = 10. Row two is CFOP(1) +
		// field(1) + empty(1) + Natureza label(2) + description(5) = 10.
		compositeCabecalho.setLayout(new GridLayout(10, false));

		// Captured once as final so the series listener lambda can use it. A note saved while the
		// editor is open still counts as unsaved to that listener.
		final boolean salva = viewModel.getNotaFiscalConsumidor().isSalva();
		Label lblNumero = new Label(compositeCabecalho, SWT.NONE);
		lblNumero.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblNumero, true, true);
		lblNumero.setText("Número");

		txtNumero = new Text(compositeCabecalho, SWT.BORDER);
		GridData gdTxtNumero = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtNumero.widthHint = 56;
		txtNumero.setLayoutData(gdTxtNumero);
		formToolkit.adapt(txtNumero, true, true);

		Label lblSerie = new Label(compositeCabecalho, SWT.NONE);
		lblSerie.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblSerie, true, true);
		lblSerie.setText("Série");

		// =============== DROPDOWN SERIE ===============
		cvSerie = new ComboViewer(compositeCabecalho, SWT.READ_ONLY);
		cvSerie.setContentProvider(ArrayContentProvider.getInstance());
		cvSerie.setInput(series);
		comboSerie = cvSerie.getCombo();
		formToolkit.adapt(comboSerie, true, true);
		GridData gdComboSerie = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdComboSerie.widthHint = 35;
		comboSerie.setLayoutData(gdComboSerie);

		// Runs right after setInput, when the combo has no selection yet, so the series passed is
		// null and ultimaSerieSelecionada is also null. atualizarNumeroNF then picks the series
		// from the last note for an unsaved note and selects it in the combo.
		atualizarNumeroNF((Integer) ((IStructuredSelection) cvSerie.getSelection()).getFirstElement(), ultimaSerieSelecionada, salva);

		// Passes the previous series before updating the field, so picking the series that is
		// already current returns early in atualizarNumeroNF. A real change fetches the next
		// number for the new series. For example, moving from series 1 to 2 asks for the last note
		// of series 2.
		cvSerie.addSelectionChangedListener(event -> {
			Integer serieSelecionada = Integer.class.cast(IStructuredSelection.class.cast(event.getSelection()).getFirstElement());
			atualizarNumeroNF(serieSelecionada, ultimaSerieSelecionada, salva);
			ultimaSerieSelecionada = serieSelecionada;
		});

		Label lblDataDeEmisso = new Label(compositeCabecalho, SWT.NONE);
		lblDataDeEmisso.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(lblDataDeEmisso, true, true);
		lblDataDeEmisso.setText("Data de emissão");

		// =============== DATA DE EMISSAO ===============
		dtEmissao = new DateChooserComboAdapter(compositeCabecalho, SWT.BORDER, viewModel.getNotaFiscalConsumidor().getDataEmissao());
		// The date chooser is never enabled here. Its value comes from the note, from the
		// background time lookup in setTimeEmissao, and through the binding set up in bindDate.
		dtEmissao.setEnabled(false);
		GridData gdDtEmissao = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdDtEmissao.widthHint = 92;
		dtEmissao.setLayoutData(gdDtEmissao);
		formToolkit.adapt(dtEmissao, true, true);

		// Only a new note gets a fresh emission date; a saved note keeps the date it was stored
		// with.
		if (!salva) {
			setTimeEmissao();
		}

		Label lblTipoOperacao = new Label(compositeCabecalho, SWT.NONE);
		lblTipoOperacao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTipoOperacao, true, true);
		lblTipoOperacao.setText("Tipo Operação");

		cvTipoOperacao = new ComboViewer(compositeCabecalho, SWT.READ_ONLY);
		cvTipoOperacao.setContentProvider(ArrayContentProvider.getInstance());
		// The input holds only "1" and "4"; any other element would be labelled with an empty
		// string.
		cvTipoOperacao.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				if (element.equals("1")) {
					return "Operação presencial";
				} else if (element.equals("4")) {
					return "NFC-e em operação com entrega em domicílio";
				} else
					return "";
			}
		});
		cvTipoOperacao.setInput(Arrays.asList("1", "4"));
		Combo comboTipoOperacao = cvTipoOperacao.getCombo();
		formToolkit.adapt(comboTipoOperacao, true, true);
		GridData gdComboTipoOperacao = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdComboTipoOperacao.widthHint = 252;
		comboTipoOperacao.setLayoutData(gdComboTipoOperacao);
		// Disabled here, though the listener below stays registered. When it fires, it rebuilds
		// the Entrega tab from the note's indPres, which reaches the note through the
		// singleSelection binding made in initDataBindings.
		comboTipoOperacao.setEnabled(false);
		comboTipoOperacao.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ativarDesativarTransportadora();
			}
		});

		new Label(compositeCabecalho, SWT.NONE);

		Label lblCfop = new Label(compositeCabecalho, SWT.NONE);
		lblCfop.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCfop, true, true);
		lblCfop.setText("CFOP");

		// CFOP codes offered by the autocomplete on the CFOP field. The field accepts typed text
		// as well, and it is not part of the data bindings.
		String[] cfops = new CFOPService().getCodigosNfc();
		txtCfop = new Text(compositeCabecalho, SWT.BORDER);
		txtCfop.setToolTipText("Para visualizar a lista completa de CFOPs pressione a tecla \"seta para baixo\" ou informe um CFOP manualmente");
		GridData gdTxtCfop = new GridData(SWT.FILL, SWT.CENTER, false, true, 1, 1);
		gdTxtCfop.widthHint = 46;
		txtCfop.setLayoutData(gdTxtCfop);
		formToolkit.adapt(txtCfop, true, true);
		new SimpleAutoComplete(txtCfop, cfops);
		// Every open of this editor forces the note's model to "65", whether the note is new,
		// saved or being duplicated.
		viewModel.getNotaFiscalConsumidor().setModelo("65");

		new Label(compositeCabecalho, SWT.NONE);

		Label lblDescricaoCfop = new Label(compositeCabecalho, SWT.NONE);
		GridData gdLblCfop = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
		gdLblCfop.widthHint = 115;
		lblDescricaoCfop.setLayoutData(gdLblCfop);
		formToolkit.adapt(lblDescricaoCfop, true, true);
		lblDescricaoCfop.setText("Natureza da operação");

		txtDescCfop = new Text(compositeCabecalho, SWT.BORDER);
		txtDescCfop.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));
		formToolkit.adapt(txtDescCfop, true, true);

		// Destinatário
		Section sctnDestinatario = formToolkit.createSection(compositeDadosNota, Section.TWISTIE | Section.TITLE_BAR);
		GridData gdSctnDestinatario = new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1);
		gdSctnDestinatario.widthHint = 1010;
		sctnDestinatario.setLayoutData(gdSctnDestinatario);
		formToolkit.paintBordersFor(sctnDestinatario);
		sctnDestinatario.setText("Destinatário");
		sctnDestinatario.setExpanded(true);

		compositeDestinatario = formToolkit.createComposite(sctnDestinatario, SWT.NONE);
		formToolkit.paintBordersFor(compositeDestinatario);
		sctnDestinatario.setClient(compositeDestinatario);
		// Eleven columns. Row one is name label(1) + name(6) + CPF/CNPJ label(1) + field(3) = 11.
		// Row two is Endereço(1) + field(2) + then Bairro, CEP, Cidade and UF each as label plus
		// field (8) = 11.
		compositeDestinatario.setLayout(new GridLayout(11, false));

		Label lblNomerazoSocial = new Label(compositeDestinatario, SWT.NONE);
		lblNomerazoSocial.setText("Nome/Razão social");

		txtNomeRazaoSocial = new Text(compositeDestinatario, SWT.BORDER);
		GridData gdTxtNomeRazaoSocial = new GridData(SWT.FILL, SWT.CENTER, false, false, 6, 1);
		gdTxtNomeRazaoSocial.widthHint = 256;
		txtNomeRazaoSocial.setLayoutData(gdTxtNomeRazaoSocial);
		// All recipient fields are read-only here and are filled only by atualizarCamposCliFor.
		txtNomeRazaoSocial.setEditable(false);

		Label lblCpfcnpj = new Label(compositeDestinatario, SWT.NONE);
		lblCpfcnpj.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lblCpfcnpj.setText("CPF/CNPJ");

		txtCpfCnpj = new Text(compositeDestinatario, SWT.BORDER);
		GridData gdTxtCpfCnpj = new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1);
		gdTxtCpfCnpj.widthHint = 178;
		txtCpfCnpj.setLayoutData(gdTxtCpfCnpj);
		txtCpfCnpj.setEditable(false);

		Label lblEndereo = new Label(compositeDestinatario, SWT.NONE);
		lblEndereo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblEndereo.setText("Endereço");

		txtEndereco = new Text(compositeDestinatario, SWT.BORDER);
		txtEndereco.setEditable(false);
		GridData gdTxtEndereco = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		gdTxtEndereco.widthHint = 199;
		txtEndereco.setLayoutData(gdTxtEndereco);

		Label lblBairro = new Label(compositeDestinatario, SWT.NONE);
		GridData gdLblBairro = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdLblBairro.widthHint = 37;
		lblBairro.setLayoutData(gdLblBairro);
		lblBairro.setText("Bairro");

		txtBairro = new Text(compositeDestinatario, SWT.BORDER);
		txtBairro.setEditable(false);
		GridData gdTxtBairro = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtBairro.widthHint = 134;
		txtBairro.setLayoutData(gdTxtBairro);

		Label lblCep = new Label(compositeDestinatario, SWT.NONE);
		lblCep.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCep.setText("CEP");

		txtCep = new Text(compositeDestinatario, SWT.BORDER);
		txtCep.setEditable(false);
		txtCep.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Label lblCidade = new Label(compositeDestinatario, SWT.NONE);
		lblCidade.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCidade.setText("Cidade");

		txtCidade = new Text(compositeDestinatario, SWT.BORDER);
		txtCidade.setEditable(false);
		txtCidade.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Label lblUf = new Label(compositeDestinatario, SWT.NONE);
		lblUf.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblUf.setText("UF");

		txtUf = new Text(compositeDestinatario, SWT.BORDER);
		txtUf.setEditable(false);
		GridData gdTxtUf = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtUf.widthHint = 21;
		txtUf.setLayoutData(gdTxtUf);

		// Produtos
		Section sctnProdutos = formToolkit.createSection(compositeDadosNota, Section.TITLE_BAR);
		sctnProdutos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		formToolkit.paintBordersFor(sctnProdutos);
		sctnProdutos.setText("Produtos");
		sctnProdutos.setExpanded(true);

		compositeProdutos = formToolkit.createComposite(sctnProdutos, SWT.NONE);
		formToolkit.paintBordersFor(compositeProdutos);
		sctnProdutos.setClient(compositeProdutos);
		compositeProdutos.setLayout(new GridLayout(2, false));

		tvProdutos = new TableViewer(compositeProdutos, SWT.BORDER | SWT.FULL_SELECTION);
		// ObservableListContentProvider needs an observable list as input. That input is set at
		// the end of initDataBindings from the note's itensNotaFiscalConsumidor property, so the
		// table stays empty until binding runs.
		tvProdutos.setContentProvider(new ObservableListContentProvider());

		tableProdutos = tvProdutos.getTable();
		GridData gdTableProdutos = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		gdTableProdutos.heightHint = 196;
		tableProdutos.setLayoutData(gdTableProdutos);
		tableProdutos.setLinesVisible(true);
		tableProdutos.setHeaderVisible(true);

		TableViewerColumn tvcCodInterno = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcCodInterno.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((ItemNotaFiscalConsumidor) element).getProduto().getCodigoInterno();
			}
		});
		TableColumn tblclmnCdigoInterno = tvcCodInterno.getColumn();
		tblclmnCdigoInterno.setWidth(99);
		tblclmnCdigoInterno.setText("Código interno");

		TableViewerColumn tvcDescricao = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((ItemNotaFiscalConsumidor) element).getDescricaoProduto();
			}
		});
		TableColumn tblclmnDescricao = tvcDescricao.getColumn();
		tblclmnDescricao.setWidth(180);
		tblclmnDescricao.setText("Descrição");

		TableViewerColumn tvcNcm = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcNcm.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((ItemNotaFiscalConsumidor) element).getProduto().getNcm();
			}
		});
		TableColumn tblclmnNcm = tvcNcm.getColumn();
		tblclmnNcm.setWidth(66);
		tblclmnNcm.setText("NCM");

		TableViewerColumn tvcCfop = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcCfop.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((ItemNotaFiscalConsumidor) element).getCfop().getCodigo();
			}
		});
		TableColumn tblclmnCfop = tvcCfop.getColumn();
		tblclmnCfop.setWidth(53);
		tblclmnCfop.setText("CFOP");

		TableViewerColumn tvcQtde = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcQtde.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// The formatter is built for every cell from the preference for decimal places in
				// quantity. A changed preference shows up at the next refresh without reopening
				// the editor.
				DecimalFormat formatter = FormatterHelper.getDecimalFormat(PreferenciaHelper.getNumeroCasasAposVirgulaQuantidade());
				return formatter.format(((ItemNotaFiscalConsumidor) element).getQuantidade());
			}
		});
		TableColumn tblclmnQtde = tvcQtde.getColumn();
		tblclmnQtde.setWidth(56);
		tblclmnQtde.setText("Qtde.");

		TableViewerColumn tvcVlrUnitario = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcVlrUnitario.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				DecimalFormat formatter = FormatterHelper.getDecimalFormat(PreferenciaHelper.getNumeroCasasAposVirgulaValorUnitario());
				return formatter.format(((ItemNotaFiscalConsumidor) element).getValorUnitario());
			}
		});
		TableColumn tblclmnVlrUnitrio = tvcVlrUnitario.getColumn();
		tblclmnVlrUnitrio.setWidth(100);
		tblclmnVlrUnitrio.setText("Vlr. unitário");

		TableViewerColumn tvcDesconto = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcDesconto.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Discount and ICMS pass the item value straight to formatarBigDecimal. Only the
				// total column below checks for null first.
				return formatarBigDecimal(((ItemNotaFiscalConsumidor) element).getValorDesconto());
			}
		});
		TableColumn tblcClmnDesconto = tvcDesconto.getColumn();
		tblcClmnDesconto.setWidth(100);
		tblcClmnDesconto.setText("Vlr. desconto");

		TableViewerColumn tvcValorTotal = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcValorTotal.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ItemNotaFiscalConsumidor item = ItemNotaFiscalConsumidor.class.cast(element);
				// An item with a null total shows an empty cell instead of a formatted value.
				if (item.getValorTotal() == null) {
					return "";
				}
				return formatarBigDecimal(item.getValorTotal());
			}
		});
		TableColumn tblclmnVlrTotal = tvcValorTotal.getColumn();
		tblclmnVlrTotal.setWidth(100);
		tblclmnVlrTotal.setText("Vlr. Total");

		TableViewerColumn tvcValorIcms = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcValorIcms.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return formatarBigDecimal(((ItemNotaFiscalConsumidor) element).getValorIcms());
			}
		});
		TableColumn tblclmnIcms = tvcValorIcms.getColumn();
		tblclmnIcms.setWidth(100);
		tblclmnIcms.setText("ICMS");

		// Informações complementares
		Section sctnInformaesComplementares = formToolkit.createSection(compositeDadosNota, Section.TWISTIE | Section.TITLE_BAR);
		GridData gdSctnInformaesComplementares = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		gdSctnInformaesComplementares.heightHint = 74;
		sctnInformaesComplementares.setLayoutData(gdSctnInformaesComplementares);
		formToolkit.paintBordersFor(sctnInformaesComplementares);
		sctnInformaesComplementares.setText("Informações Complementares");
		sctnInformaesComplementares.setExpanded(true);

		Composite compositeInfComplementares = formToolkit.createComposite(sctnInformaesComplementares, SWT.NONE);
		formToolkit.paintBordersFor(compositeInfComplementares);
		sctnInformaesComplementares.setClient(compositeInfComplementares);
		compositeInfComplementares.setLayout(new GridLayout(1, false));

		txtDadosAdicionais = new Text(compositeInfComplementares, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		GridData gdTxtDadosAdicionais = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gdTxtDadosAdicionais.heightHint = 39;
		txtDadosAdicionais.setLayoutData(gdTxtDadosAdicionais);


		// FORMA DE PAGAMENTO
		TabItem tbiFormaPagamento = new TabItem(tabFolder, SWT.NONE);
		tbiFormaPagamento.setImage(ResourceManager.getPluginImage("meio/meio16.png"));
		tbiFormaPagamento.setText("Pagamento");

		Section sctnFormaDePagamento = formToolkit.createSection(tabFolder, Section.TITLE_BAR);
		tbiFormaPagamento.setControl(sctnFormaDePagamento);
		formToolkit.paintBordersFor(sctnFormaDePagamento);
		sctnFormaDePagamento.setText("Forma de Pagamento");

		compositeFormaPagamento = formToolkit.createComposite(sctnFormaDePagamento, SWT.NONE);
		formToolkit.paintBordersFor(compositeFormaPagamento);
		sctnFormaDePagamento.setClient(compositeFormaPagamento);
		compositeFormaPagamento.setLayout(new GridLayout(3, false));

		tvFormasPagamento = new TableViewer(compositeFormaPagamento, SWT.BORDER | SWT.FULL_SELECTION);
		tvFormasPagamento.setContentProvider(new ObservableListContentProvider());

		Table tableFormasPagamento = tvFormasPagamento.getTable();
		tableFormasPagamento.setLinesVisible(true);
		tableFormasPagamento.setHeaderVisible(true);
		GridData gdTableFormasPagamento = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
		gdTableFormasPagamento.heightHint = 236;
		tableFormasPagamento.setLayoutData(gdTableFormasPagamento);

		TableViewerColumn tvcFormaPgto = new TableViewerColumn(tvFormasPagamento, SWT.NONE);
		tvcFormaPgto.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				FormaPagamentoNFC nfc = (FormaPagamentoNFC) element;
				// Text is the payment form's description, with " ($)" appended when a foreign
				// currency is set. A card payment in a foreign currency would read as its
				// description followed by " ($)". The cast to FormaPagamentoNFC on the line above
				// is not otherwise used.
				return new StringBuilder().append(IFormaPagamento.class.cast(element).getForma().getDescricaoForma()).append(IFormaPagamento.class.cast(element).getMoedaEstrangeira() != null ? " ($)" : "").toString();
			}

			@Override
			public Image getImage(Object element) {
				FormaPagamentoNFC forma = (FormaPagamentoNFC) element;
				return FormaPagamentoViewModel.getImageFormaPagamento(forma.getForma());
			}
		});
		TableColumn tblclmnFormaPgto = tvcFormaPgto.getColumn();
		tblclmnFormaPgto.setWidth(120);
		tblclmnFormaPgto.setText("Forma");

		// Coluna valor.
		TableViewerColumn tvcValorPgto = new TableViewerColumn(tvFormasPagamento, SWT.NONE);
		tvcValorPgto.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				FormaPagamentoNFC forma = (FormaPagamentoNFC) element;
				// Formats the paid amount as currency in the JVM's default locale, not with the
				// two-place formatter used for the product values.
				return DecimalFormat.getCurrencyInstance().format(forma.getValorPago());
			}
		});
		TableColumn tblclmnValorPgto = tvcValorPgto.getColumn();
		tblclmnValorPgto.setWidth(100);
		tblclmnValorPgto.setText("Valor");

		// Coluna parcelas.
		tvcQtdeParcelas = new TableViewerColumn(tvFormasPagamento, SWT.NONE);
		tvcQtdeParcelas.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				FormaPagamentoNFC forma = (FormaPagamentoNFC) element;
				// A payment with no installment list, or an empty one, shows a blank cell.
				// Otherwise the cell shows the count, for example three installments give "3
				// parcelas".
				if (forma.getParcelas() == null || forma.getParcelas().isEmpty()) {
					return "";
				}
				return new StringBuilder().append(forma.getParcelas().size()).append(" parcelas").toString();
			}
		});
		tblclmnQtdeParcelas = tvcQtdeParcelas.getColumn();
		tblclmnQtdeParcelas.setWidth(100);
		tblclmnQtdeParcelas.setText("Parcelas");

		// coluna Bandeira Cartao
		TableViewerColumn tvcBandeiraPgto = new TableViewerColumn(tvFormasPagamento, SWT.NONE);
		tvcBandeiraPgto.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				FormaPagamentoNFC forma = (FormaPagamentoNFC) element;
				if (forma.getBandeiraCartao() != null) {
					return forma.getBandeiraCartao().getDescricaoForma();
				} else
					return "";
			}
		});
		TableColumn tblclmnBandeiraPgto = tvcBandeiraPgto.getColumn();
		tblclmnBandeiraPgto.setWidth(100);
		tblclmnBandeiraPgto.setText("Bandeira");

		TableViewerColumn tvcNumeroOperacaoPgto = new TableViewerColumn(tvFormasPagamento, SWT.NONE);
		tvcNumeroOperacaoPgto.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				FormaPagamentoNFC forma = (FormaPagamentoNFC) element;
				if (forma.getNumeroTransacao() != null) {
					return forma.getNumeroTransacao();
				} else
					return "";
			}
		});
		TableColumn tblclmnNumeroOperacaoPgto = tvcNumeroOperacaoPgto.getColumn();
		tblclmnNumeroOperacaoPgto.setWidth(160);
		tblclmnNumeroOperacaoPgto.setText("Nº autorização da operação");

		// TOTALIZADORES
		TabItem tbiTotalizadores = new TabItem(tabFolder, SWT.NONE);
		tbiTotalizadores.setImage(ResourceManager.getPluginImage("caixa/cash16.png"));
		tbiTotalizadores.setText("Totalizadores");
		Composite compositeTbiTotalizador = new Composite(tabFolder, SWT.NONE);
		tbiTotalizadores.setControl(compositeTbiTotalizador);
		compositeTbiTotalizador.setLayout(new GridLayout(1, false));

		// The totals tab stacks four sections in one column: ICMS, freight, other expenses, and
		// the general totals. Only freight, insurance and other expenses can be typed; the rest
		// are derived.
		Section sctnTotalIcms = formToolkit.createSection(compositeTbiTotalizador, Section.TITLE_BAR);
		sctnTotalIcms.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnTotalIcms);
		sctnTotalIcms.setText("ICMS");
		sctnTotalIcms.setExpanded(true);

		compositeTotalIcms = formToolkit.createComposite(sctnTotalIcms, SWT.NONE);
		formToolkit.paintBordersFor(compositeTotalIcms);
		sctnTotalIcms.setClient(compositeTotalIcms);
		// Four columns hold two label–field pairs per row: the ICMS base and the ST base on the
		// first row, the ICMS value and the ST value on the second.
		compositeTotalIcms.setLayout(new GridLayout(4, false));

		Label lblBaseDeCalculo = new Label(compositeTotalIcms, SWT.NONE);
		GridData gdLblBaseDeCalculo = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdLblBaseDeCalculo.widthHint = 141;
		lblBaseDeCalculo.setLayoutData(gdLblBaseDeCalculo);
		lblBaseDeCalculo.setText("Base de cálculo do ICMS");

		txtBaseDeCalculoICMS = new Text(compositeTotalIcms, SWT.BORDER);
		txtBaseDeCalculoICMS.setEditable(false);
		GridData gdTxtBaseDeCalculoICMS3 = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdTxtBaseDeCalculoICMS3.widthHint = 150;
		txtBaseDeCalculoICMS.setLayoutData(gdTxtBaseDeCalculoICMS3);

		Label lblBaseDeCalculoIcms = new Label(compositeTotalIcms, SWT.NONE);
		lblBaseDeCalculoIcms.setText("Base de cálculo do ICMS S.T.");

		txtBaseCalculoICMSST = new Text(compositeTotalIcms, SWT.BORDER);
		GridData gdTxtBaseCalculoICMSST = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdTxtBaseCalculoICMSST.widthHint = 150;
		txtBaseCalculoICMSST.setLayoutData(gdTxtBaseCalculoICMSST);
		txtBaseCalculoICMSST.setEditable(false);

		Label lblValorDoIcms = new Label(compositeTotalIcms, SWT.NONE);
		GridData gdLblValorDoIcms = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdLblValorDoIcms.widthHint = 160;
		lblValorDoIcms.setLayoutData(gdLblValorDoIcms);
		lblValorDoIcms.setText("Valor do ICMS");

		txtValorDoICMS = new Text(compositeTotalIcms, SWT.BORDER);
		txtValorDoICMS.setEditable(false);
		GridData gdTxtValorDoICMS = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdTxtValorDoICMS.widthHint = 150;
		txtValorDoICMS.setLayoutData(gdTxtValorDoICMS);

		Label lblValorDoIcmsSubst = new Label(compositeTotalIcms, SWT.NONE);
		lblValorDoIcmsSubst.setText("Valor do ICMS Substituição");

		txtValorICMSSubst = new Text(compositeTotalIcms, SWT.BORDER);
		GridData gdTxtValorICMSSubst = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdTxtValorICMSSubst.widthHint = 150;
		txtValorICMSSubst.setLayoutData(gdTxtValorICMSSubst);
		txtValorICMSSubst.setEditable(false);

		Section sctnTotalFrete = formToolkit.createSection(compositeTbiTotalizador, Section.TITLE_BAR);
		sctnTotalFrete.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnTotalFrete);
		sctnTotalFrete.setText("FRETE");
		sctnTotalFrete.setExpanded(true);

		compositeTotalFrete = formToolkit.createComposite(sctnTotalFrete, SWT.NONE);
		formToolkit.paintBordersFor(compositeTotalFrete);
		sctnTotalFrete.setClient(compositeTotalFrete);
		compositeTotalFrete.setLayout(new GridLayout(2, false));

		Label lblValorDoFrete = new Label(compositeTotalFrete, SWT.NONE);
		GridData gdLblValorDoFrete = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdLblValorDoFrete.widthHint = 160;
		lblValorDoFrete.setLayoutData(gdLblValorDoFrete);
		lblValorDoFrete.setText("Valor do Frete");

		txtValorFrete = new Text(compositeTotalFrete, SWT.BORDER);
		// By focus-out the bound text has already updated valorFrete through the Modify binding. A
		// cleared field leaves null, which is replaced by zero so that the share of zero is spread
		// over the items. The note total is recalculated first, then the freight is distributed
		// per item.
		txtValorFrete.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(final FocusEvent e) {
				if (viewModel.getNotaFiscalConsumidor().getValorFrete() == null) {
					viewModel.getNotaFiscalConsumidor().setValorFrete(BigDecimal.ZERO);
				}
				calcularValores();
				distribuiValor(viewModel.getNotaFiscalConsumidor(), "frete");
			}
		});

		GridData gdTxtValorFrete = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtValorFrete.widthHint = 150;
		txtValorFrete.setLayoutData(gdTxtValorFrete);

		Label lblValorDoSeguro = new Label(compositeTotalFrete, SWT.NONE);
		GridData gdLblValorDoSeguro = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdLblValorDoSeguro.widthHint = 160;
		lblValorDoSeguro.setLayoutData(gdLblValorDoSeguro);
		lblValorDoSeguro.setText("Valor do Seguro");

		txtValorSeguro = new Text(compositeTotalFrete, SWT.BORDER);
		txtValorSeguro.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(final FocusEvent e) {
				// Same sequence as freight: null becomes zero, totals are recalculated, then the
				// insurance is split over the items into each item's insurance value.
				if (viewModel.getNotaFiscalConsumidor().getValorSeguro() == null) {
					viewModel.getNotaFiscalConsumidor().setValorSeguro(BigDecimal.ZERO);
				}
				calcularValores();
				distribuiValor(viewModel.getNotaFiscalConsumidor(), "seguro");
			}
		});
		GridData gdTxtValorSeguro = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtValorSeguro.widthHint = 150;
		txtValorSeguro.setLayoutData(gdTxtValorSeguro);

		Section sctnTotalOutrasDespesas = formToolkit.createSection(compositeTbiTotalizador, Section.TITLE_BAR);
		sctnTotalOutrasDespesas.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnTotalFrete);
		sctnTotalOutrasDespesas.setText("Outras Despesas");
		sctnTotalOutrasDespesas.setExpanded(true);

		compositeTotalOutrasDespesas = formToolkit.createComposite(sctnTotalOutrasDespesas, SWT.NONE);
		formToolkit.paintBordersFor(compositeTotalOutrasDespesas);
		sctnTotalOutrasDespesas.setClient(compositeTotalOutrasDespesas);
		compositeTotalOutrasDespesas.setLayout(new GridLayout(2, false));

		Label lblDesconto = new Label(compositeTotalOutrasDespesas, SWT.NONE);
		GridData gdLblDesconto = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdLblDesconto.widthHint = 160;
		lblDesconto.setLayoutData(gdLblDesconto);
		lblDesconto.setText("Desconto");

		txtDesconto = new Text(compositeTotalOutrasDespesas, SWT.BORDER);
		// The note discount is read-only because calcularValores rebuilds it from the positive
		// item discounts each time.
		txtDesconto.setEditable(false);
		GridData gdTxtDesconto = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtDesconto.widthHint = 150;
		txtDesconto.setLayoutData(gdTxtDesconto);

		Label lblOutrasDespesasAcecssrias = new Label(compositeTotalOutrasDespesas, SWT.NONE);
		GridData gdLblOutrasDespesasAcecssrias = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdLblOutrasDespesasAcecssrias.widthHint = 160;
		lblOutrasDespesasAcecssrias.setLayoutData(gdLblOutrasDespesasAcecssrias);
		lblOutrasDespesasAcecssrias.setText("Outras Despesas Acessórias");

		txtOutrasDespesas = new Text(compositeTotalOutrasDespesas, SWT.BORDER);
		txtOutrasDespesas.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(final FocusEvent e) {
				// Same sequence as freight. The spread value is written to each item's valorOutros
				// field through distribuiValor with the "outros" key.
				if (viewModel.getNotaFiscalConsumidor().getValorOutrasDespesas() == null) {
					viewModel.getNotaFiscalConsumidor().setValorOutrasDespesas(BigDecimal.ZERO);
				}
				calcularValores();
				distribuiValor(viewModel.getNotaFiscalConsumidor(), "outros");
			}
		});
		GridData gdTxtOutrasDespesas = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtOutrasDespesas.widthHint = 150;
		txtOutrasDespesas.setLayoutData(gdTxtOutrasDespesas);

		Section sctnTotalizador = formToolkit.createSection(compositeTbiTotalizador, Section.TITLE_BAR);
		sctnTotalizador.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnTotalizador);
		sctnTotalizador.setText("Totalizador");
		sctnTotalizador.setExpanded(true);

		compositeTotalizadores = formToolkit.createComposite(sctnTotalizador, SWT.NONE);
		formToolkit.paintBordersFor(compositeTotalizadores);
		sctnTotalizador.setClient(compositeTotalizadores);
		compositeTotalizadores.setLayout(new GridLayout(2, false));

		Label lblValorTotalDos = new Label(compositeTotalizadores, SWT.NONE);
		GridData gdLblValorTotalDos = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdLblValorTotalDos.widthHint = 160;
		lblValorTotalDos.setLayoutData(gdLblValorTotalDos);
		lblValorTotalDos.setText("Valor total dos produtos");

		txtValorTotalProdutos = new Text(compositeTotalizadores, SWT.BORDER);
		GridData gdTxtValorTotalProdutos = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtValorTotalProdutos.widthHint = 150;
		txtValorTotalProdutos.setLayoutData(gdTxtValorTotalProdutos);
		// Products, taxes and note totals are disabled because calcularValores computes them and
		// pushes them to these fields through updateTargets.
		txtValorTotalProdutos.setEnabled(false);

		Label lblValorTotalTributos = new Label(compositeTotalizadores, SWT.NONE);
		lblValorTotalTributos.setText("Valor total dos tributos");

		txtValorTotalTributos = new Text(compositeTotalizadores, SWT.BORDER);
		txtValorTotalTributos.setEnabled(false);
		GridData gdTxtValorTotalTributos = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtValorTotalTributos.widthHint = 150;
		txtValorTotalTributos.setLayoutData(gdTxtValorTotalTributos);

		Label lblValorTotalDa = new Label(compositeTotalizadores, SWT.NONE);
		GridData gdTblValorTotalDa = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTblValorTotalDa.widthHint = 150;
		lblValorTotalDa.setLayoutData(gdTblValorTotalDa);
		lblValorTotalDa.setText("Valor total da nota");

		txtValorTotalNota = new Text(compositeTotalizadores, SWT.BORDER);
		GridData gdTxtValorTotalNota = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtValorTotalNota.widthHint = 150;
		txtValorTotalNota.setLayoutData(gdTxtValorTotalNota);
		txtValorTotalNota.setEnabled(false);
		new Label(compositeTotalizadores, SWT.NONE);
		new Label(compositeTotalizadores, SWT.NONE);

		// define o vendedor, usando o funcionário do usuário logado quando a nota não tem um
		if (viewModel.getNotaFiscalConsumidor().getVendedorFuncionario() == null) {
			if (UsuarioHelper.getUsuarioLogado().getFuncionario() != null) {
				viewModel.getNotaFiscalConsumidor().setVendedorFuncionario(UsuarioHelper.getUsuarioLogado().getFuncionario());
				txtVendedor.setText(viewModel.getNotaFiscalConsumidor().getVendedorFuncionario().getCodigoNome());
			}
		} else {
			txtVendedor.setText(viewModel.getNotaFiscalConsumidor().getVendedorFuncionario().getCodigoNome());
		}

		// The Entrega tab is created before initDataBindings so its freight, volume and weight
		// fields get bound. getIndPres must not be null here.
		if (viewModel.getNotaFiscalConsumidor().getIndPres().equals("4")) {
			tabItemTransportador();
		}

		// Enabled only for a saved note whose return code is "100" (see notaTransmitida). A
		// ValidationException from validar shows its message in an error dialog. Any other failure
		// is logged and shown with its stack trace.
		addBotao("Visualizar DANFE NFC-e", new Action() {
			@Override
			public void run() {
				try {
					validar(viewModel.getNotaFiscalConsumidor());
					viewModel.gerarDANFENFC(viewModel.getNotaFiscalConsumidor(), true);
				} catch (ValidationException e) {
					new ErroDialog(e.getMessage()).setMensagem("A DANFE NFC-e não pode ser visualizada.").open();
				} catch (Exception e) {
					log.error(e.getMessage(), e);
					MessageHelper.openErrorStatus("Ocorreu um erro ao exibir a DANFE NFC-e", e.toString(), ExceptionHelper.getStackTrace(e));
				}
			};
		}, "/assets/funcoes/view-gnome32.png", salva && notaTransmitida());

		// Enabled when the note has XML content. The same check repeats in run, so an empty XML
		// shows an information message instead of the viewer.
		addBotao("Visualizar XML", new Action() {
			@Override
			public void run() {
				String xml = viewModel.getNotaFiscalConsumidor().getConteudoXml();
				if (!StringUtils.isEmpty(xml)) {
					new ViewXmlDialog(xml).open();
				} else {
					MessageHelper.openInformation("A nota não possui XML, provavelmente porque não foi transmitida ainda!");
				}
			};
		}, "/assets/nfe/xml-gnome32.png", !StringUtils.isEmpty(viewModel.getNotaFiscalConsumidor().getConteudoXml()));

		// The emitter is filled in only for new notes, and only when the note has none yet (see
		// setEmitenteEmpresaLogada).
		if (!salva) setEmitenteEmpresaLogada();

		/* 
		 * seta valores padrões de quando é uma nota nova
		 */
		if (!salva && !viewModel.getNotaFiscalConsumidor().getDuplicandoNfe()) {
			// Defaults for a fresh note: payment form 0, freight mode 9 (shown as "9 - Sem frete"
			// when the Entrega tab exists), and billing type 1. A note being duplicated keeps the
			// values it was copied with.
			viewModel.getNotaFiscalConsumidor().setFormaPagamento(0);
			viewModel.getNotaFiscalConsumidor().setFretePorConta(9);
			viewModel.getNotaFiscalConsumidor().setTipoFaturamento(1);
			// The default CFOP from preferences goes into the note's natureza and, by hand, into
			// both CFOP text fields. The code field is not bound, so it is written directly here.
			final Preferencia prefs = new PreferenciaService().find();
			if (prefs != null && prefs.getCfopPadraoNfc() != null) {
				viewModel.getNotaFiscalConsumidor().setNatureza(prefs.getCfopPadraoNfc());
				txtCfop.setText(prefs.getCfopPadraoNfc().getCodigo());
				txtDescCfop.setText(prefs.getCfopPadraoNfc().getDescricao());
			}
		}

		// The SEFAZ tab appears only when both the return code and the return message are non-null
		// and non-empty. layout(true) is called because the tab's composite was filled after the
		// tab folder was laid out.
		if (viewModel.getNotaFiscalConsumidor().getCodigoRetorno() != null && !viewModel.getNotaFiscalConsumidor().getCodigoRetorno().isEmpty() && viewModel.getNotaFiscalConsumidor().getMensagemRetorno() != null && !viewModel.getNotaFiscalConsumidor().getMensagemRetorno().isEmpty()) {
			tabItemSefaz();
			compositeSefaz.layout(true);
		}

		//DATA BIND
		bindingContext = initDataBindings();

		// The first two terms together make this test true for every note. So the number field and
		// the series combo are enabled for an unsaved note and disabled for a saved one.
		if (salva || !salva || viewModel.getNotaFiscalConsumidor().getCodigoRetorno() == null || !Arrays.asList("204", "218").contains(viewModel.getNotaFiscalConsumidor().getCodigoRetorno())) {
			txtNumero.setEnabled(!salva);
			comboSerie.setEnabled(!salva);
		}

		// A saved note and a note being duplicated both reload the recipient, transport and CFOP
		// code into the widgets. A duplicated note that is also saved goes through carregarLabels
		// twice.
		if (salva) {
			carregarLabels();
		}

		if (viewModel.getNotaFiscalConsumidor().getDuplicandoNfe()) {
			carregarLabels();
		}

		// Runs after binding and label loading, so the widgets already show the note's values when
		// desativar is applied to them.
		desativarCampos();

		// atualiza os campos do destinatário e recalcula os totais
		if (viewModel.getNotaFiscalConsumidor() != null && viewModel.getNotaFiscalConsumidor().getDestinatario() != null) {
			atualizarCamposCliFor(viewModel.getNotaFiscalConsumidor().getDestinatario());
			calcularValores();
		}
	}

	// Verifica se a NFC-e foi transmitida com sucesso atraves do codigo de retorno
	private boolean notaTransmitida() {
		if (viewModel.getNotaFiscalConsumidor().getCodigoRetorno() == null) {
			return false;
		} else if (viewModel.getNotaFiscalConsumidor().getCodigoRetorno().equals("100")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Splits one of the note's totals over its items, with campo choosing both the source and the
	 * target. "frete" reads valorFrete and writes each item's valorFrete. "seguro" goes to
	 * valorSeguro. "outros" reads valorOutrasDespesas and writes valorOutros. How the total is
	 * divided is decided by CalculationHelper.distribuirValor. The setter only places each share
	 * into the matching item field.
	 */
	private void distribuiValor(final NotaFiscalConsumidor notaFiscal, final String campo) {
		// With no items there is nothing to receive a share, so the method returns before calling
		// the helper.
		if (notaFiscal.getItensNotaFiscalConsumidor().isEmpty()) {
			return;
		}
		BigDecimal valorTotal = null;
		if ("frete".equals(campo)) {
			valorTotal = notaFiscal.getValorFrete();
		}

		if ("seguro".equals(campo)) {
			valorTotal = notaFiscal.getValorSeguro();
		}

		if ("outros".equals(campo)) {
			valorTotal = notaFiscal.getValorOutrasDespesas();
		}

		CalculationHelper.distribuirValor(valorTotal, notaFiscal.getItensNotaFiscalConsumidor(), new CalculationHelper.ValueSetter<ItemNotaFiscalConsumidor>() {
			@Override
			public void setValue(ItemNotaFiscalConsumidor objeto, BigDecimal valor) {
				if ("frete".equals(campo)) {
					objeto.setValorFrete(valor);
				}

				if ("seguro".equals(campo)) {
					objeto.setValorSeguro(valor);
				}

				if ("outros".equals(campo)) {
					objeto.setValorOutros(valor);
				}
			}
		});
	}

	/*
	 * Cria a aba de entrega (transportadora, dados da mercadoria e veículo)
	 */
	private void tabItemTransportador() {
		// TRANSPORTADORA
		tbiTransportadora = new TabItem(tabFolder, SWT.NONE);
		tbiTransportadora.setImage(ResourceManager.getPluginImage("transportadora/transp16.png"));
		tbiTransportadora.setText("Entrega");
		compositeDadosTransporte = new Composite(tabFolder, SWT.NONE);
		tbiTransportadora.setControl(compositeDadosTransporte);
		compositeDadosTransporte.setLayout(new GridLayout(1, false));

		Section sctnTransportadora = formToolkit.createSection(compositeDadosTransporte, Section.TITLE_BAR);
		sctnTransportadora.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnTransportadora);
		sctnTransportadora.setText("Transportadora");
		sctnTransportadora.setExpanded(true);

		compositeTransportadora = formToolkit.createComposite(sctnTransportadora, SWT.NONE);
		formToolkit.paintBordersFor(compositeTransportadora);
		sctnTransportadora.setClient(compositeTransportadora);
		compositeTransportadora.setLayout(new GridLayout(7, false));

		Section sctnDadosDaMercadoria = formToolkit.createSection(compositeDadosTransporte, Section.TWISTIE | Section.TITLE_BAR);
		sctnDadosDaMercadoria.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnDadosDaMercadoria);
		sctnDadosDaMercadoria.setText("Dados da Mercadoria");

		compositeOutrosDadosTransp = formToolkit.createComposite(sctnDadosDaMercadoria, SWT.NONE);
		formToolkit.paintBordersFor(compositeOutrosDadosTransp);
		sctnDadosDaMercadoria.setClient(compositeOutrosDadosTransp);
		// Four columns hold two label–field pairs per row: quantity and species, then brand and
		// numbering, then gross and net weight.
		compositeOutrosDadosTransp.setLayout(new GridLayout(4, false));

		lblQuantidade = new Label(compositeOutrosDadosTransp, SWT.NONE);
		lblQuantidade.setText("Quantidade");

		txtQtde = new Text(compositeOutrosDadosTransp, SWT.BORDER);
		GridData gdTxtQtde = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtQtde.widthHint = 214;
		txtQtde.setLayoutData(gdTxtQtde);

		lblEspcie = new Label(compositeOutrosDadosTransp, SWT.NONE);
		lblEspcie.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblEspcie.setText("Espécie");

		cvEspecieVolume = new ComboViewer(compositeOutrosDadosTransp, SWT.READ_ONLY);
		cvEspecieVolume.setSelection(StructuredSelection.EMPTY, true);
		cvEspecieVolume.setContentProvider(ArrayContentProvider.getInstance());
		cvEspecieVolume.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				EspecieVolume especie = (EspecieVolume) element;
				// A null species or one with an empty description is shown as a blank entry.
				if (especie == null || especie.getDescricao().isEmpty()) {
					return "";
				}
				return especie.getDescricao();
			}
		});
		cvEspecieVolume.setInput(especies);

		lblMarca = new Label(compositeOutrosDadosTransp, SWT.NONE);
		lblMarca.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblMarca.setText("Marca");

		txtMarca = new Text(compositeOutrosDadosTransp, SWT.BORDER);
		txtMarca.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

		lblNumerao = new Label(compositeOutrosDadosTransp, SWT.NONE);
		lblNumerao.setText("Numeração");

		txtNumeracao = new Text(compositeOutrosDadosTransp, SWT.BORDER);
		txtNumeracao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

		lblPesoBruto = new Label(compositeOutrosDadosTransp, SWT.NONE);
		lblPesoBruto.setText("Peso bruto");

		txtPesoBruto = new Text(compositeOutrosDadosTransp, SWT.BORDER);
		txtPesoBruto.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

		lblPesoLiq = new Label(compositeOutrosDadosTransp, SWT.NONE);
		lblPesoLiq.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblPesoLiq.setText("Peso liq.");

		txtPesoLiq = new Text(compositeOutrosDadosTransp, SWT.BORDER);
		txtPesoLiq.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

		//fim de outros dados no compositeDadosTransporte
		// transportadora
		lblTipoDeFrete = new Label(compositeTransportadora, SWT.NONE);
		lblTipoDeFrete.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblTipoDeFrete.setText("Tipo de frete");

		cvTipoFrete = new ComboViewer(compositeTransportadora, SWT.READ_ONLY);
		cvTipoFrete.setContentProvider(ArrayContentProvider.getInstance());
		cvTipoFrete.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				// Only 0, 1 and 2 have their own text; every other value, including 9, prints as
				// "9 - Sem frete".
				Integer val = (Integer) element;
				if (val.intValue() == 0) {
					return "0 - Por conta do emitente";
				} else if (val.intValue() == 1) {
					return "1 - Por conta do destinatário/remetente";
				} else if (val.intValue() == 2) {
					return "2 - Por conta de terceiros";
				} else {
					return "9 - Sem frete";
				}
			};
		});
		cvTipoFrete.setInput(tipoFretes);
		comboTipoFrete = cvTipoFrete.getCombo();
		GridData gd_comboTipoFrete = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_comboTipoFrete.widthHint = 145;
		comboTipoFrete.setLayoutData(gd_comboTipoFrete);

		// The transport grid has 7 columns. The freight label and combo take 2, so these five
		// empty labels finish the row (2 + 5 = 7) and Razão social starts on a new row.
		new Label(compositeTransportadora, SWT.NONE);
		new Label(compositeTransportadora, SWT.NONE);
		new Label(compositeTransportadora, SWT.NONE);
		new Label(compositeTransportadora, SWT.NONE);
		new Label(compositeTransportadora, SWT.NONE);

		lblRazoSocial = new Label(compositeTransportadora, SWT.NONE);
		lblRazoSocial.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblRazoSocial.setText("Razão social");

		txtRazaoSocialTransp = new Text(compositeTransportadora, SWT.BORDER);
		// Carrier fields are read-only and are filled by atualizarCamposTransportadora from the
		// note's transportador.
		txtRazaoSocialTransp.setEditable(false);
		txtRazaoSocialTransp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		lblCnpj = new Label(compositeTransportadora, SWT.NONE);
		lblCnpj.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCnpj.setText("CNPJ");

		txtCnpjTransp = new Text(compositeTransportadora, SWT.BORDER);
		txtCnpjTransp.setEditable(false);
		txtCnpjTransp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		lblInscEstadual_1 = new Label(compositeTransportadora, SWT.NONE);
		lblInscEstadual_1.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblInscEstadual_1.setText("Insc. estadual");

		txtInscTransp = new Text(compositeTransportadora, SWT.BORDER);
		txtInscTransp.setEditable(false);
		txtInscTransp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		lblEndereo_1 = new Label(compositeTransportadora, SWT.NONE);
		lblEndereo_1.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblEndereo_1.setText("Endereço");

		txtEnderecoTransp = new Text(compositeTransportadora, SWT.BORDER);
		txtEnderecoTransp.setEditable(false);
		GridData gdTxtEnderecoTransp = new GridData(SWT.FILL, SWT.TOP, false, false, 2, 1);
		gdTxtEnderecoTransp.widthHint = 368;
		txtEnderecoTransp.setLayoutData(gdTxtEnderecoTransp);

		lblMunicipio = new Label(compositeTransportadora, SWT.NONE);
		lblMunicipio.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblMunicipio.setText("Municipio");

		txtMunicipioTransp = new Text(compositeTransportadora, SWT.BORDER);
		txtMunicipioTransp.setEditable(false);
		txtMunicipioTransp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		lblUf_1 = new Label(compositeTransportadora, SWT.NONE);
		lblUf_1.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblUf_1.setText("UF");

		txtUfTransp = new Text(compositeTransportadora, SWT.BORDER);
		txtUfTransp.setEditable(false);
		GridData gdTxtUfTransp = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdTxtUfTransp.widthHint = 32;
		txtUfTransp.setLayoutData(gdTxtUfTransp);

		// Veículo
		Section sctnVeiculo = formToolkit.createSection(compositeTransportadora, Section.TWISTIE | Section.TITLE_BAR);
		// The vehicle section sits inside the transport composite and spans all 7 of its columns,
		// so it takes a full row below the carrier fields.
		sctnVeiculo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 7, 1));
		formToolkit.paintBordersFor(sctnVeiculo);
		sctnVeiculo.setText("Veículo");

		compositeVeiculo = formToolkit.createComposite(sctnVeiculo, SWT.NONE);
		formToolkit.paintBordersFor(compositeVeiculo);
		sctnVeiculo.setClient(compositeVeiculo);
		// Five columns. Row one is ANTT label(1) + field(2) + two empty labels = 5. Row two is
		// plate label(1) + field(2) + UF label(1) + UF field(1) = 5.
		compositeVeiculo.setLayout(new GridLayout(5, false));

		lblCdigoAntt = new Label(compositeVeiculo, SWT.NONE);
		lblCdigoAntt.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCdigoAntt.setText("Código ANTT");

		txtAntt = new Text(compositeVeiculo, SWT.BORDER);
		GridData gdTxtAntt = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
		gdTxtAntt.widthHint = 111;
		txtAntt.setLayoutData(gdTxtAntt);
		txtAntt.setEditable(false);

		new Label(compositeVeiculo, SWT.NONE);
		new Label(compositeVeiculo, SWT.NONE);

		lblPlacaDoVeculo = new Label(compositeVeiculo, SWT.NONE);
		lblPlacaDoVeculo.setText("Placa do veículo");

		txtPlacaVeiculo = new Text(compositeVeiculo, SWT.BORDER);
		txtPlacaVeiculo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		txtPlacaVeiculo.setEditable(false);

		lblUf_2 = new Label(compositeVeiculo, SWT.NONE);
		lblUf_2.setText("UF");

		txtUfVeiculo = new Text(compositeVeiculo, SWT.BORDER);
		txtUfVeiculo.setEditable(false);
	}

	// TAB SEFAZ
	private void tabItemSefaz() {
		tbtmSefaz = new TabItem(tabFolder, SWT.NONE);
		tbtmSefaz.setImage(ResourceManager.getPluginImage("funcoes/aboutFlag16.png"));
		tbtmSefaz.setText("SEFAZ");

		compositeSefaz = new Composite(tabFolder, SWT.NONE);
		tbtmSefaz.setControl(compositeSefaz);
		// Four columns. The return message field spans 3 rows in the last column, so the protocol,
		// return code and emission form rows each end with an empty filler label in column 3. The
		// access key field then spans 3 columns after its label.
		compositeSefaz.setLayout(new GridLayout(4, false));

		Label lblDataAutorizao = new Label(compositeSefaz, SWT.NONE);
		lblDataAutorizao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDataAutorizao.setText("Data Autorização");

		VelvonorFormattedDateText velvonorFormattedDateText = new VelvonorFormattedDateText(compositeSefaz);
		txtDataAutorizacao = velvonorFormattedDateText.getControl();
		txtDataAutorizacao.setEditable(false);
		GridData gdTxtDataAutorizacao = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtDataAutorizacao.widthHint = 90;
		txtDataAutorizacao.setLayoutData(gdTxtDataAutorizacao);

		new Label(compositeSefaz, SWT.NONE);

		Label lblMensagemDeRetorno = new Label(compositeSefaz, SWT.NONE);
		lblMensagemDeRetorno.setText("Mensagem de Retorno");

		Label lblNmeroProtocolo = new Label(compositeSefaz, SWT.NONE);
		lblNmeroProtocolo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNmeroProtocolo.setText("Número Protocolo");

		txtNumProtocolo = new Text(compositeSefaz, SWT.BORDER);
		txtNumProtocolo.setEditable(false);
		GridData gdTxtNumProtocolo = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtNumProtocolo.widthHint = 90;
		txtNumProtocolo.setLayoutData(gdTxtNumProtocolo);
		new Label(compositeSefaz, SWT.NONE);
		txtMensagemRetorno = new Text(compositeSefaz, SWT.BORDER);
		txtMensagemRetorno.setEditable(false);
		GridData gdTxtMensagemRetorno = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 3);
		gdTxtMensagemRetorno.heightHint = 47;
		txtMensagemRetorno.setLayoutData(gdTxtMensagemRetorno);

		Label lblCdigoRetorno = new Label(compositeSefaz, SWT.NONE);
		lblCdigoRetorno.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCdigoRetorno.setText("Código Retorno");

		txtCodRetorno = new Text(compositeSefaz, SWT.BORDER);
		txtCodRetorno.setEditable(false);
		txtCodRetorno.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

		new Label(compositeSefaz, SWT.NONE);

		Label lblFormaEmisso = new Label(compositeSefaz, SWT.NONE);
		lblFormaEmisso.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblFormaEmisso, true, true);
		lblFormaEmisso.setText("Forma Emissão");

		cvFormaEmissao = new ComboViewer(compositeSefaz, SWT.READ_ONLY);
		cvFormaEmissao.setContentProvider(ArrayContentProvider.getInstance());
		cvFormaEmissao.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				// The input holds "1", "5" and "9"; any other element would be labelled with an
				// empty string. The combo is disabled, so the choice only reflects the note's
				// tipoEmissao.
				if (element.equals("1")) {
					return "Normal";
				} else if (element.equals("5")) {
					return "Contingência";
				} else if (element.equals("9")) {
					return "Contingência Off-line";
				} else
					return "";
			}
		});
		cvFormaEmissao.setInput(Arrays.asList("1", "5", "9"));
		Combo comboFormaEmissao = cvFormaEmissao.getCombo();
		comboFormaEmissao.setEnabled(false);
		comboFormaEmissao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.paintBordersFor(comboFormaEmissao);
		new Label(compositeSefaz, SWT.NONE);

		Label lblChaveDeAcessoSefaz = new Label(compositeSefaz, SWT.NONE);
		lblChaveDeAcessoSefaz.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblChaveDeAcessoSefaz.setText("Chave de Acesso");

		txtChaveAcessoSefaz = new Text(compositeSefaz, SWT.BORDER);
		txtChaveAcessoSefaz.setEditable(false);
		txtChaveAcessoSefaz.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
	}

	/**
	 * Removes the current Entrega tab item, if any, and builds a new one when indPres is "4". It
	 * then lays out the screen again and calls initDataBindings so the new tab's widgets get
	 * bound. That call also resets the inputs of both tables.
	 */
	private void ativarDesativarTransportadora() {
		if (tbiTransportadora != null) {
			tbiTransportadora.dispose();
		}

		if (viewModel.getNotaFiscalConsumidor().getIndPres().equals("4")) {
			tabItemTransportador();
		}

		compositePrincipal.layout(true);

		// DATA BIND
		this.initDataBindings();
	}

	/**
	 * Hands each child of the main composites to desativar, then disables the seller, additional
	 * data and order fields and the inherited save button. The Dados Gerais composite's direct
	 * children are its sections, so the inner composites are walked on their own. The transport
	 * composites are checked for null and disposal because the Entrega tab may never have been
	 * built or may have been replaced.
	 */
	private void desativarCampos() {
		for (Control c : compositeDadosNota.getChildren()) {
			desativar(c);
		}

		for (Control c : compositeCabecalho.getChildren()) {
			desativar(c);
		}

		for (Control c : compositeDestinatario.getChildren()) {
			desativar(c);
		}

		for (Control c : compositeFormaPagamento.getChildren()) {
			desativar(c);
		}

		if (compositeDadosTransporte != null && !compositeDadosTransporte.isDisposed()) {
			for (Control c : compositeDadosTransporte.getChildren()) {
				desativar(c);
			}
		}

		for (Control c : compositeTotalizadores.getChildren()) {
			desativar(c);
		}

		for (Control c : compositeTotalIcms.getChildren()) {
			desativar(c);
		}

		for (Control c : compositeTotalFrete.getChildren()) {
			desativar(c);
		}

		for (Control c : compositeTotalOutrasDespesas.getChildren()) {
			desativar(c);
		}

		if (compositeTransportadora != null && !compositeTransportadora.isDisposed()) {
			for (Control c : compositeTransportadora.getChildren()) {
				desativar(c);
			}
		}

		if (compositeVeiculo != null && !compositeVeiculo.isDisposed()) {
			for (Control c : compositeVeiculo.getChildren()) {
				desativar(c);
			}
		}

		if (compositeOutrosDadosTransp != null && !compositeOutrosDadosTransp.isDisposed()) {
			for (Control c : compositeOutrosDadosTransp.getChildren()) {
				desativar(c);
			}
		}

		txtVendedor.setEnabled(false);
		txtDadosAdicionais.setEnabled(false);
		txtPedido.setEnabled(false);

		btnSalvar.setEnabled(false);
	}

	/**
	 * Picks the number, and on first use the series, of an unsaved note; saved notes are left
	 * untouched. If a previous note exists in the series and environment, the new number is its
	 * number plus one, so 41 gives 42. Without one, the number is 1 and, when no series was
	 * chosen, the series is 1. The note code is refreshed at the end through the view model.
	 */
	private void atualizarNumeroNF(final Integer serieSelecionada, final Integer ultimaSerie, final boolean salva) {
		// Returns only for a non-null series equal to the last one. A null series always
		// continues, which is how the first call chooses a series.
		if (serieSelecionada != null && serieSelecionada.equals(ultimaSerie)) {
			return;
		}

		if (!salva) {
			// The environment defaults to homologation and is replaced by the company preference's
			// NFC environment when that preference is set. The homologation banner is written only
			// when a preference object exists.
			AmbienteEnum ambiente = AmbienteEnum.HOMOLOGACAO;
			Preferencia prefs = PreferenciaHelper.getPreferenciaEmpresaLogada();
			if (prefs != null) {
				ambiente = prefs.getAmbienteNfc() == null ? AmbienteEnum.HOMOLOGACAO : prefs.getAmbienteNfc();
				if (AmbienteEnum.HOMOLOGACAO.equals(ambiente)) {
					lblMsgAmbienteHomolog.setText("NFC-E EMITIDA EM AMBIENTE DE HOMOLOGAÇÃO - SEM VALOR FISCAL");
				}
			}

			NotaFiscalConsumidor ultimaNota = viewModel.getUltimaNotaFiscal(serieSelecionada, ambiente);
			if (ultimaNota != null) {
				final Long numeroNota = ultimaNota.getNumero() + 1L;
				viewModel.getNotaFiscalConsumidor().setNumero(numeroNota);
				// No series chosen yet: the note takes the series of the last emitted note, or of
				// the last note found when there is none. The combo and ultimaSerieSelecionada
				// follow ultimaNota's series, so the next selection of that series returns early.
				if (serieSelecionada == null) {
					NotaFiscalConsumidor nota = viewModel.getUltimaNotaEmitida();
					if (nota != null) {
						Integer serie = nota.getSerie();
						viewModel.getNotaFiscalConsumidor().setSerie(serie);
					} else {
						viewModel.getNotaFiscalConsumidor().setSerie(ultimaNota.getSerie());
					}
					comboSerie.select(series.indexOf(ultimaNota.getSerie()));
					// atualiza a variavel auxiliar
					ultimaSerieSelecionada = ultimaNota.getSerie();
				}
				txtNumero.setText(numeroNota.toString());
			} else {
				txtNumero.setText("1");
				viewModel.getNotaFiscalConsumidor().setNumero(1L);
				if (serieSelecionada == null) {
					viewModel.getNotaFiscalConsumidor().setSerie(1);
					comboSerie.select(series.indexOf(1));
				}
			}

			viewModel.atualizarCodigoNotaFiscal();
		}
	}

	/**
	 * Copies stored data into widgets that are not bound. The recipient is filled when present,
	 * the carrier only when a transporter is set, and the vehicle only when both a transporter and
	 * a vehicle are set. The note's natureza must be non-null because its code is read
	 * unconditionally.
	 */
	private void carregarLabels() {
		if (viewModel.getNotaFiscalConsumidor().getDestinatario() != null) {
			atualizarCamposCliFor(viewModel.getNotaFiscalConsumidor().getDestinatario());
		}

		if (viewModel.getNotaFiscalConsumidor().getTransportador() != null) {
			atualizarCamposTransportadora();
			if (viewModel.getNotaFiscalConsumidor().getVeiculo() != null) {
				atualizarCamposVeiculo();
			}
		}
		txtCfop.setText(viewModel.getNotaFiscalConsumidor().getNatureza().getCodigo());
	}

	/**
	 * Public entry for choosing a seller from outside the editor. It writes the note and the
	 * read-only field together, and funcionario must not be null.
	 */
	public void setVendedor(Funcionario funcionario) {
		viewModel.getNotaFiscalConsumidor().setVendedorFuncionario(funcionario);
		this.txtVendedor.setText(funcionario.getCodigoNome());
	}

	/**
	 * Looks up the logged company's client record through the service. The record is assigned only
	 * when the note has no emitter, so an emitter already on the note is kept.
	 */
	private void setEmitenteEmpresaLogada() {
		ClienteFornecedor emitenteLogado = new ClienteFornecedorService().find(EmpresaHelper.getEmpresaLogada().getCliFor().getId());
		if (viewModel.getNotaFiscalConsumidor().getEmitente() == null) {
			viewModel.getNotaFiscalConsumidor().setEmitente(emitenteLogado);
		}
	}

	/**
	 * Sets the emission date of a new note without blocking the screen. A background Job asks
	 * DateHelper for the internet date and time. When it finishes, a UIJob on the UI thread puts
	 * the result into the date widget and the note, using the local clock if no date arrived. The
	 * outer catch only sees failures while building or scheduling the job; errors inside the
	 * lookup become an error status from run.
	 */
	private void setTimeEmissao() {
		try {
			final Job job = new Job("Data de emissão") {
				@Override
				protected IStatus run(final IProgressMonitor monitor) {
					try {
						monitor.beginTask("Comunicando com o servidor de data", IProgressMonitor.UNKNOWN);

						dataEmissao = DateHelper.buscarDataHoraInternet();

						return Status.OK_STATUS;
					} catch (Exception e) {
						log.error(e.getMessage());
						return MessageHelper.createErrorStatus(e.getLocalizedMessage());
					} finally {
						monitor.done();
					}
				}
			};

			job.schedule();

			job.addJobChangeListener(new JobChangeAdapter() {
				public void done(final IJobChangeEvent event) {
					UIJob ui = new UIJob("Alterando") {
						@Override
						public IStatus runInUIThread(final IProgressMonitor monitor) {
							// sem resposta do servidor de data, usa a data local
							if (dataEmissao == null) {
								dataEmissao = new Date();
							}

							Calendar data = Calendar.getInstance();
							data.setTime(dataEmissao);

							// The editor may have been closed while the lookup ran. A disposed
							// widget makes the UI job stop without touching the widget or the
							// note.
							if (dtEmissao.isDisposed()) {
								return Status.OK_STATUS;
							}

							dtEmissao.setData(dataEmissao);
							viewModel.getNotaFiscalConsumidor().setDataEmissao(dataEmissao);

							return Status.OK_STATUS;
						}
					};
					ui.schedule();
				}
			});
		} catch (Exception e) {
			log.warn("Erro ao gravar a data da Nota Fiscal, utilizando a data local.", e);
			viewModel.getNotaFiscalConsumidor().setDataEmissao(new Date());
		}
	}

	/**
	 * Public, so a recipient picked elsewhere can be applied. A null client clears all seven
	 * recipient fields and leaves the note alone. Otherwise the client is added to the note
	 * through the view model, and each text is shown with null turned into an empty string. The
	 * client's municipality and its state must be non-null.
	 */
	public void atualizarCamposCliFor(final ClienteFornecedor clifor) {
		if (clifor == null) {
			txtNomeRazaoSocial.setText("");
			txtCpfCnpj.setText("");
			txtEndereco.setText("");
			txtBairro.setText("");
			txtCep.setText("");
			txtCidade.setText("");
			txtUf.setText("");
			return;
		}

		viewModel.adicionarClienteNotaFiscal(clifor);
		txtNomeRazaoSocial.setText(emptyIfNull(clifor.getNomeRazao()));
		txtCpfCnpj.setText(emptyIfNull(clifor.getCpfCnpj()));
		txtEndereco.setText(emptyIfNull(clifor.getEndereco()));
		txtBairro.setText(emptyIfNull(clifor.getBairro()));
		txtCep.setText(emptyIfNull(clifor.getCep()));
		txtCidade.setText(emptyIfNull(clifor.getMunicipio().getNome()));
		txtUf.setText(emptyIfNull(clifor.getMunicipio().getEstado().getSigla()));
	}

	/**
	 * StringUtils.defaultString returns the empty string for null and the value itself otherwise,
	 * since SWT Text.setText rejects null.
	 */
	private String emptyIfNull(String str) {
		return StringUtils.defaultString(str);
	}

	/**
	 * The company name falls back to the trade name when the corporate name is null, and a null
	 * state registration shows as empty. CNPJ, address and municipality are passed as they are, so
	 * they must be present. A null transporter clears all six carrier fields.
	 */
	private void atualizarCamposTransportadora() {
		final Transportador t = viewModel.getNotaFiscalConsumidor().getTransportador();
		if (t != null) {
			String razaoSocial = t.getRazaoSocial() != null ? t.getRazaoSocial() : t.getNomeFantasia();
			String inscricaoEstadual = t.getInscricaoEstadual() != null ? t.getInscricaoEstadual() : "";

			txtRazaoSocialTransp.setText(razaoSocial);
			txtCnpjTransp.setText(t.getCnpj());
			txtInscTransp.setText(inscricaoEstadual);
			txtEnderecoTransp.setText(t.getEndereco());
			txtMunicipioTransp.setText(t.getMunicipio().getNome());
			txtUfTransp.setText(t.getMunicipio().getEstado().getSigla());
		} else {
			txtRazaoSocialTransp.setText("");
			txtCnpjTransp.setText("");
			txtInscTransp.setText("");
			txtEnderecoTransp.setText("");
			txtMunicipioTransp.setText("");
			txtUfTransp.setText("");
		}
	}

	@Override
	public void init(final IEditorSite site, final IEditorInput input) throws PartInitException {
		final EmitirNFCeEditorInput inputEditor = (EmitirNFCeEditorInput) input;
		NotaFiscalConsumidor notaFiscal = inputEditor.getNotaFiscalConsumidor();
		viewModel.setNotaFiscalConsumidor(notaFiscal);
		setShowExcluir(false);
		setSite(site);
		setInput(input);
	}

	@Override
	public boolean isDirty() {
		NotaFiscalConsumidor notaFiscal = viewModel.getNotaFiscalConsumidor();

		if (notaFiscal == null) {
			return false;
		}

		if (notaFiscal.isSalva()) {
			return viewModel.isDirty();
		}

		return true;
	}

	/**
	 * Faz a formatação do BigDecimal
	 * @param valor
	 * @return String a ser exibida
	 */
	private String formatarBigDecimal(final BigDecimal valor) {
		// The value is rounded to two places by MoneyHelper first and only then formatted with the
		// two-decimal formatter.
		return FormatterHelper.getDecimalFormatDuasCasas().format(MoneyHelper.arredondarDuasCasas(valor));
	}

	/**
	 * Rebuilds every note total from its items and then refreshes all bound widgets. Item ICMS,
	 * total, PIS, COFINS, ICMS base and total taxation are added without a null check, so they
	 * must be set on every item. ICMS ST and ST base skip nulls. Discounts count only when
	 * positive, so discounts of 3.00, 0 and null give 3.00.
	 */
	private void calcularValores() {
		BigDecimal valorIcms = BigDecimal.ZERO;
		BigDecimal valorProduto = BigDecimal.ZERO;
		BigDecimal valorDesconto = BigDecimal.ZERO;
		BigDecimal valorPis = BigDecimal.ZERO;
		BigDecimal valorCofins = BigDecimal.ZERO;
		BigDecimal baseCalculoIcms = BigDecimal.ZERO;
		BigDecimal valorIcmsSt = BigDecimal.ZERO;
		BigDecimal valorBaseCalcIcmsSt = BigDecimal.ZERO;
		// These three are read from the note, a null value counting as zero.
		BigDecimal valorFrete = viewModel.getNotaFiscalConsumidor().getValorFrete() != null
				? viewModel.getNotaFiscalConsumidor().getValorFrete() : BigDecimal.ZERO;
		BigDecimal valorOutrasDesp = viewModel.getNotaFiscalConsumidor().getValorOutrasDespesas() != null
				? viewModel.getNotaFiscalConsumidor().getValorOutrasDespesas() : BigDecimal.ZERO;
		BigDecimal valorSeguro = viewModel.getNotaFiscalConsumidor().getValorSeguro() != null
				? viewModel.getNotaFiscalConsumidor().getValorSeguro() : BigDecimal.ZERO;
		BigDecimal valorTotalTributacao = BigDecimal.ZERO;

		for (final ItemNotaFiscalConsumidor item : viewModel.getNotaFiscalConsumidor().getItensNotaFiscalConsumidor()) {
			valorIcms = valorIcms.add(item.getValorIcms());
			valorProduto = valorProduto.add(item.getValorTotal());
			valorPis = valorPis.add(item.getValorPis());
			valorCofins = valorCofins.add(item.getValorCofins());
			baseCalculoIcms = baseCalculoIcms.add(item.getBaseCalcIcms());
			if (item.getValorIcmsST() != null) {
				valorIcmsSt = valorIcmsSt.add(item.getValorIcmsST());
			}
			if (item.getValorBCST() != null) {
				valorBaseCalcIcmsSt = valorBaseCalcIcmsSt.add(item.getValorBCST());
			}
			if (item.getValorDesconto() != null && item.getValorDesconto().compareTo(BigDecimal.ZERO) > 0) {
				valorDesconto = valorDesconto.add(item.getValorDesconto());
			}

			// Only positive tax amounts are added, and the running sum is rounded after each
			// addition. So 1.234 and 2.345 are rounded as they are accumulated, not once at the
			// end.
			if (item.getValorTotalTributacao().compareTo(BigDecimal.ZERO) > 0) {
				valorTotalTributacao = MoneyHelper.arredondarDuasCasas(valorTotalTributacao.add(item.getValorTotalTributacao()));
			}
		}

		viewModel.getNotaFiscalConsumidor().setBaseCalculoIcms(MoneyHelper.arredondarDuasCasas(baseCalculoIcms));
		viewModel.getNotaFiscalConsumidor().setValorIcms(MoneyHelper.arredondarDuasCasas(valorIcms));
		viewModel.getNotaFiscalConsumidor().setValorTotal(MoneyHelper.arredondarDuasCasas(valorProduto));
		viewModel.getNotaFiscalConsumidor().setValorDesconto(MoneyHelper.arredondarDuasCasas(valorDesconto));
		viewModel.getNotaFiscalConsumidor().setValorPis(MoneyHelper.arredondarDuasCasas(valorPis));
		viewModel.getNotaFiscalConsumidor().setValorCofins(MoneyHelper.arredondarDuasCasas(valorCofins));
		viewModel.getNotaFiscalConsumidor().setValorIcmsST(MoneyHelper.arredondarDuasCasas(valorIcmsSt));
		viewModel.getNotaFiscalConsumidor().setBaseCalculoIcmsST(MoneyHelper.arredondarDuasCasas(valorBaseCalcIcmsSt));
		viewModel.getNotaFiscalConsumidor().setValorTotalTributacao(MoneyHelper.arredondarDuasCasas(valorTotalTributacao));
		// The note total is products minus discount plus freight, other expenses, insurance and
		// ICMS ST. For example, 100.00 - 5.00 + 10.00 + 2.00 + 3.00 + 1.00 = 111.00. Unlike the
		// other totals, this sum is not rounded to two places here. Freight, other expenses and
		// insurance count as zero when the note leaves them null.
		viewModel.getNotaFiscalConsumidor().setValorTotalNota(valorProduto.subtract(valorDesconto).add(valorFrete).add(valorOutrasDesp).add(valorSeguro).add(valorIcmsSt));
		// Copies the new model values into every bound widget at once. Without it the totals tab
		// would keep showing the previous numbers.
		this.bindingContext.updateTargets();
	}

	/**
	 * Faz o Bind do DateChooserComboAdapter
	 * @param bindingContext
	 */
	private void bindDate(DataBindingContext bindingContext) {
		// The date chooser has no standard observable, so an adapter observable wraps it. The pair
		// is bound to the note's dataEmissao with no converters, keeping the widget and the date
		// written by setTimeEmissao in step.
		IObservableValue<Date> dateTimeDataEmissao = new DateChooserComboAdapterObservableValue(dtEmissao);
		IObservableValue<Object> dtEmissaoObservableValue = PojoProperties.value("dataEmissao").observe(viewModel.getNotaFiscalConsumidor());
		bindingContext.bindValue(dateTimeDataEmissao, dtEmissaoObservableValue, null, null);
	}

	/**
	 * A null ANTT code shows as empty. The plate and the vehicle municipality's state are read
	 * directly, so they must be present. A null vehicle clears all three fields.
	 */
	private void atualizarCamposVeiculo() {
		final Veiculo v = viewModel.getNotaFiscalConsumidor().getVeiculo();
		if (v != null) {
			txtAntt.setText(v.getCodigoAntt() != null ? v.getCodigoAntt() : "");
			txtPlacaVeiculo.setText(v.getPlaca());
			txtUfVeiculo.setText(v.getMunicipio().getEstado().getSigla());
		} else {
			txtAntt.setText("");
			txtPlacaVeiculo.setText("");
			txtUfVeiculo.setText("");
		}
	}

	/**
	 * Exposes the view model so code outside the editor can reach the same note the widgets are
	 * bound to.
	 */
	public NotaFiscalConsumidorViewModel getViewModel() {
		return viewModel;
	}

	/**
	 * The answer codes YES_ID and NO_ID come from MessageHelper. Answer NO_ID reverts pending entity changes
	 * and returns NO, so the editor closes.
	 * Every other answer returns CANCEL, so the editor stays open.
	 */
	@Override
	public int promptToSaveOnClose() {
		String questao = "A nota fiscal de consumidor não foi salva! Deseja salvar esta nota antes de fechar?";
		if (viewModel.getNotaFiscalConsumidor().isSalva()) {
			questao = "A nota fiscal de consumidor foi alterada. Deseja salvar?";
		}
		int ret = MessageHelper.openQuestionYesNoCancel(questao);
		if (ret == IDialogConstants.YES_ID) {
			salvarRegistro();
		}

		if (ret == IDialogConstants.NO_ID) {
			//desfaz qualquer alteração não salva
			EntityManagerHelper.revertChanges();
			return ISaveablePart2.NO;
		} else {
			return ISaveablePart2.CANCEL;
		}
	}

	//binding
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		IObservableValue<String> txtDescCfopObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDescCfop);
		IObservableValue<Object> notaFiscalServicegetNotaFiscalDescricaoNaturezaObserveValue = PojoProperties.value("descricaoNatureza").observe(viewModel.getNotaFiscalConsumidor());
		bindingContext.bindValue(txtDescCfopObserveTextObserveWidget, notaFiscalServicegetNotaFiscalDescricaoNaturezaObserveValue, null, null);

		IObservableValue<String> txtDadosAdicionaisObserveTectObesrveWidget = WidgetProperties.text(SWT.Modify).observe(txtDadosAdicionais);
		IObservableValue<Object> notaFiscalServicegetNotaFiscalDadosAdicionaisObserveValue = PojoProperties.value("dadosAdicionais").observe(viewModel.getNotaFiscalConsumidor());
		bindingContext.bindValue(txtDadosAdicionaisObserveTectObesrveWidget, notaFiscalServicegetNotaFiscalDadosAdicionaisObserveValue, null, null);

		if (tbiTransportadora != null && !tbiTransportadora.isDisposed()) {
			IObservableValue<Object> cvTipoFreteObserveSingleSelection = ViewerProperties.singleSelection().observe(cvTipoFrete);
			IObservableValue<Object> notaFiscalServicegetNotaFiscalFretePorContaObserveValue = PojoProperties.value("fretePorConta").observe(viewModel.getNotaFiscalConsumidor());
			bindingContext.bindValue(cvTipoFreteObserveSingleSelection, notaFiscalServicegetNotaFiscalFretePorContaObserveValue, null, null);

			IObservableValue<String> txtQtdeObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtQtde);
			IObservableValue<Object> notaFiscalServicegetNotaFiscalQuantidadeVolumesObserveValue = PojoProperties.value("quantidadeVolumes").observe(viewModel.getNotaFiscalConsumidor());
			bindingContext.bindValue(txtQtdeObserveTextObserveWidget, notaFiscalServicegetNotaFiscalQuantidadeVolumesObserveValue, null, null);

			IObservableValue<String> txtMarcaObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtMarca);
			IObservableValue<Object> notaFiscalServicegetNotaFiscalMarcaVolumesObserveValue = PojoProperties.value("marcaVolumes").observe(viewModel.getNotaFiscalConsumidor());
			bindingContext.bindValue(txtMarcaObserveTextObserveWidget, notaFiscalServicegetNotaFiscalMarcaVolumesObserveValue, null, null);

			IObservableValue<String> txtNumeracaoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumeracao);
			IObservableValue<Object> notaFiscalServicegetNotaFiscalNumeracaoVolumesObserveValue = PojoProperties.value("numeracaoVolumes").observe(viewModel.getNotaFiscalConsumidor());
			bindingContext.bindValue(txtNumeracaoObserveTextObserveWidget, notaFiscalServicegetNotaFiscalNumeracaoVolumesObserveValue, null, null);

			IObservableValue<String> txtPesoBrutoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtPesoBruto);
			IObservableValue<Object> notaFiscalServicegetNotaFiscalPesoBrutoObserveValue = PojoProperties.value("pesoBruto").observe(viewModel.getNotaFiscalConsumidor());
			bindingContext.bindValue(txtPesoBrutoObserveTextObserveWidget, notaFiscalServicegetNotaFiscalPesoBrutoObserveValue, null, null);

			IObservableValue<String> txtPesoLiqObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtPesoLiq);
			IObservableValue<Object> notaFiscalServicegetNotaFiscalPesoLiquidoObserveValue = PojoProperties.value("pesoLiquido").observe(viewModel.getNotaFiscalConsumidor());
			bindingContext.bindValue(txtPesoLiqObserveTextObserveWidget, notaFiscalServicegetNotaFiscalPesoLiquidoObserveValue, null, null);

			IObservableValue<Object> cvEspecieVolumeObserveSingleSelection = ViewerProperties.singleSelection().observe(cvEspecieVolume);
			IObservableValue<Object> notaFiscalServicegetNotaFiscalEspecieVolumesObserveValue = PojoProperties.value("especieVolumes").observe(viewModel.getNotaFiscalConsumidor());
			bindingContext.bindValue(cvEspecieVolumeObserveSingleSelection, notaFiscalServicegetNotaFiscalEspecieVolumesObserveValue, null, null);
		}

		IObservableValue<String> txtValorDoICMSObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorDoICMS);
		IObservableValue<Object> notaFiscalServiceNotaFiscalvalorIcmsObserveValue = PojoProperties.value("valorIcms").observe(viewModel.getNotaFiscalConsumidor());
		bindingContext.bindValue(txtValorDoICMSObserveTextObserveWidget, notaFiscalServiceNotaFiscalvalorIcmsObserveValue, DataBindHelper.stringToBigDecimalConverter(),
				DataBindHelper.bigDecimalToStringConverter());

		IObservableValue<String> txtValorTotalProdutosObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorTotalProdutos);
		IObservableValue<Object> notaFiscalServicegetNotaFiscalValorTotalObserveValue = PojoProperties.value("valorTotal").observe(viewModel.getNotaFiscalConsumidor());
		bindingContext.bindValue(txtValorTotalProdutosObserveTextObserveWidget, notaFiscalServicegetNotaFiscalValorTotalObserveValue, DataBindHelper.stringToBigDecimalConverter(),
				DataBindHelper.bigDecimalToStringConverter());

		IObservableValue<String> txtBaseDeCalculoICMSObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtBaseDeCalculoICMS);
		IObservableValue<Object> notaFiscalServicegetNotaFiscalBaseCalculoIcmsObserveValue = PojoProperties.value("baseCalculoIcms").observe(viewModel.getNotaFiscalConsumidor());
		bindingContext.bindValue(txtBaseDeCalculoICMSObserveTextObserveWidget, notaFiscalServicegetNotaFiscalBaseCalculoIcmsObserveValue, DataBindHelper.stringToBigDecimalConverter(),
				DataBindHelper.bigDecimalToStringConverter());

		IObservableValue<String> txtBaseCalculoICMSSTObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtBaseCalculoICMSST);
		IObservableValue<Object> notaFiscalServicegetNotaFiscalBaseCalculoIcmsSTObserveValue = PojoProperties.value("baseCalculoIcmsST").observe(viewModel.getNotaFiscalConsumidor());
		bindingContext.bindValue(txtBaseCalculoICMSSTObserveTextObserveWidget, notaFiscalServicegetNotaFiscalBaseCalculoIcmsSTObserveValue, DataBindHelper.stringToBigDecimalConverter(),
				DataBindHelper.bigDecimalToStringConverter());

		IObservableValue<String> txtValorICMSSubstObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorICMSSubst);
		IObservableValue<Object> notaFiscalServicegetNotaFiscalValorIcmsSTObserveValue = PojoProperties.value("valorIcmsST").observe(viewModel.getNotaFiscalConsumidor());
		bindingContext.bindValue(txtValorICMSSubstObserveTextObserveWidget, notaFiscalServicegetNotaFiscalValorIcmsSTObserveValue, DataBindHelper.stringToBigDecimalConverter(),
				DataBindHelper.bigDecimalToStringConverter());

		IObservableValue<String> txtValorFreteObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorFrete);
		IObservableValue<Object> notaFiscalServicegetNotaFiscalValorFreteObserveValue = PojoProperties.value("valorFrete").observe(viewModel.getNotaFiscalConsumidor());
		bindingContext.bindValue(txtValorFreteObserveTextObserveWidget, notaFiscalServicegetNotaFiscalValorFreteObserveValue, DataBindHelper.stringToBigDecimalConverter(),
				DataBindHelper.bigDecimalToStringConverter());

		IObservableValue<String> txtValorSeguroObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorSeguro);
		IObservableValue<Object> notaFiscalServicegetNotaFiscalValorSeguroObserveValue = PojoProperties.value("valorSeguro").observe(viewModel.getNotaFiscalConsumidor());
		bindingContext.bindValue(txtValorSeguroObserveTextObserveWidget, notaFiscalServicegetNotaFiscalValorSeguroObserveValue, DataBindHelper.stringToBigDecimalConverter(),
				DataBindHelper.bigDecimalToStringConverter());

		IObservableValue<String> txtDescontoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDesconto);
		IObservableValue<Object> notaFiscalServicegetNotaFiscalValorDescontoObserveValue = PojoProperties.value("valorDesconto").observe(viewModel.getNotaFiscalConsumidor());
		bindingContext.bindValue(txtDescontoObserveTextObserveWidget, notaFiscalServicegetNotaFiscalValorDescontoObserveValue, DataBindHelper.stringToBigDecimalConverter(),
				DataBindHelper.bigDecimalToStringConverter());

		IObservableValue<String> txtOutrasDespesasObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtOutrasDespesas);
		IObservableValue<Object> notaFiscalServicegetNotaFiscalValorOutrasDespesasObserveValue = PojoProperties.value("valorOutrasDespesas").observe(viewModel.getNotaFiscalConsumidor());
		bindingContext.bindValue(txtOutrasDespesasObserveTextObserveWidget, notaFiscalServicegetNotaFiscalValorOutrasDespesasObserveValue, DataBindHelper.stringToBigDecimalConverter(),
				DataBindHelper.bigDecimalToStringConverter());

		IObservableValue<String> txtValorTotalNotaObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorTotalNota);
		IObservableValue<Object> notaFiscalServicegetNotaFiscalValorTotalNotaObserveValue = PojoProperties.value("valorTotalNota").observe(viewModel.getNotaFiscalConsumidor());
		bindingContext.bindValue(txtValorTotalNotaObserveTextObserveWidget, notaFiscalServicegetNotaFiscalValorTotalNotaObserveValue, DataBindHelper.stringToBigDecimalConverter(),
				DataBindHelper.bigDecimalToStringConverter());

		IObservableValue<String> txtValorTotalTributosObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorTotalTributos);
		IObservableValue<Object> notaFiscalServicegetNotaFiscalValorTotalTributosObserveValue = PojoProperties.value("valorTotalTributacao").observe(viewModel.getNotaFiscalConsumidor());
		bindingContext.bindValue(txtValorTotalTributosObserveTextObserveWidget, notaFiscalServicegetNotaFiscalValorTotalTributosObserveValue, DataBindHelper.stringToBigDecimalConverter(),
				DataBindHelper.bigDecimalToStringConverter());

		IObservableValue<Object> cvSerieObserveSingleSelection = ViewerProperties.singleSelection().observe(cvSerie);
		IObservableValue<Object> notaFiscalServicegetNotaFiscalNotaFiscalIdserieObserveValue = PojoProperties.value("serie").observe(viewModel.getNotaFiscalConsumidor());
		bindingContext.bindValue(cvSerieObserveSingleSelection, notaFiscalServicegetNotaFiscalNotaFiscalIdserieObserveValue, null, null);

		IObservableValue<String> txtNumeroObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumero);
		IObservableValue<Object> notaFiscalServicegetNotaFiscalNotaFiscalIdnumeroObserveValue = PojoProperties.value("numero").observe(viewModel.getNotaFiscalConsumidor());
		// Only the model-to-widget direction gets a converter here, turning the Long number into
		// text. Typed text is converted back with the default conversion.
		bindingContext.bindValue(txtNumeroObserveTextObserveWidget, notaFiscalServicegetNotaFiscalNotaFiscalIdnumeroObserveValue, null, DataBindHelper.longToStringConverter());

		IObservableValue<Object> observeTextComboTipoOperacaoObserveWidget = ViewerProperties.singleSelection().observe(cvTipoOperacao);
		IObservableValue<Object> tipoOperacaoNotaFiscalServicegetNotaFiscalObserveValue = PojoProperties.value("indPres").observe(viewModel.getNotaFiscalConsumidor());
		bindingContext.bindValue(observeTextComboTipoOperacaoObserveWidget, tipoOperacaoNotaFiscalServicegetNotaFiscalObserveValue, null, null);

		// Sefaz
		if (tbtmSefaz != null && !tbtmSefaz.isDisposed()) {
			IObservableValue<String> observeTextTxtDataAutorizacaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDataAutorizacao);
			IObservableValue<Object> dataAutorizacaoServiceCtegetCteObserveValue = PojoProperties.value("dataAutorizacao").observe(viewModel.getNotaFiscalConsumidor());
			bindingContext.bindValue(observeTextTxtDataAutorizacaoObserveWidget, dataAutorizacaoServiceCtegetCteObserveValue, DataBindHelper.stringToDateConverter(),
					DataBindHelper.dateToStringConverter());

			IObservableValue<String> observeTextTxtNumProtocoloObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumProtocolo);
			IObservableValue<Object> numeroProtocoloServiceCtegetCteObserveValue = PojoProperties.value("numeroProtocolo").observe(viewModel.getNotaFiscalConsumidor());
			bindingContext.bindValue(observeTextTxtNumProtocoloObserveWidget, numeroProtocoloServiceCtegetCteObserveValue, null, null);

			IObservableValue<String> observeTextTxtCodRetornoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCodRetorno);
			IObservableValue<Object> codigoRetornoServiceCtegetCteObserveValue = PojoProperties.value("codigoRetorno").observe(viewModel.getNotaFiscalConsumidor());
			bindingContext.bindValue(observeTextTxtCodRetornoObserveWidget, codigoRetornoServiceCtegetCteObserveValue, null, null);

			IObservableValue<String> observeTextTxtMensagemRetornoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtMensagemRetorno);
			IObservableValue<Object> mensagemRetornoServiceCtegetCteObserveValue = PojoProperties.value("mensagemRetorno").observe(viewModel.getNotaFiscalConsumidor());
			bindingContext.bindValue(observeTextTxtMensagemRetornoObserveWidget, mensagemRetornoServiceCtegetCteObserveValue, null, null);

			// Observing text with SWT.NONE registers no widget event, so changes flow only from
			// the note's access key into the field, never back.
			IObservableValue<String> observeTextTxtChaveAcessoObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtChaveAcessoSefaz);
			IObservableValue<Object> chaveAcessoServiceCtegetCteObserveValue = PojoProperties.value("numeroChaveAcesso").observe(viewModel.getNotaFiscalConsumidor());
			bindingContext.bindValue(observeTextTxtChaveAcessoObserveWidget, chaveAcessoServiceCtegetCteObserveValue, null, null);

			IObservableValue<Object> cvFormaEmissaoObserveSingleSelection = ViewerProperties.singleSelection().observe(cvFormaEmissao);
			IObservableValue<Object> notaFiscalServicegetFormaEmissaoObserveValue = PojoProperties.value("tipoEmissao").observe(viewModel.getNotaFiscalConsumidor());
			bindingContext.bindValue(cvFormaEmissaoObserveSingleSelection, notaFiscalServicegetFormaEmissaoObserveValue, null, null);
		}

		// Both tables receive the note's list properties as observable lists, which the
		// ObservableListContentProvider of each viewer requires. A rebuild of the bindings
		// replaces these inputs too.
		tvFormasPagamento.setInput(PojoProperties.list("formasPagamentos").observe(viewModel.getNotaFiscalConsumidor()));

		tvProdutos.setInput(PojoProperties.list("itensNotaFiscalConsumidor").observe(viewModel.getNotaFiscalConsumidor()));

		// The date binding is added to the same context, so the date widget is also refreshed by
		// the updateTargets call in calcularValores.
		this.bindDate(bindingContext);
		return bindingContext;
	}
}
