/*
 * Drives the product registration dialog. It builds a form of sections and tabs over the single
 * Produto held by ProdutoViewModel, binds the widgets to that product with JFace data binding, and
 * saves, clears, deactivates or reactivates it through the view model. initDataBinding builds a
 * new binding context after most programmatic changes, and it binds only the widgets of tabs that
 * currently exist, so the conditional fuel, differentiated-tax and medicine tabs must be created
 * or disposed before it runs. open() records the starting stock quantity and purchase value, and
 * salvarRegistro compares the saved product against them to decide whether to write a stock
 * movement and a purchase-price history entry. When the fiscal-document emitter module is present,
 * the supplier, history, conversion, scale, classification and price-table parts are not built.
 */
package br.com.velvonor.ecf.telas.dialogs.cadastros;

import br.com.velvonor.ecf.aplicacao.exceptions.ConfiguracaoException;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.TabelaHelper;
import br.com.velvonor.ecf.aplicacao.services.HistoricoPrecoVendaProdutoService;
import br.com.velvonor.ecf.aplicacao.services.NCMService;
import br.com.velvonor.ecf.aplicacao.services.ParametroProdutoService;
import br.com.velvonor.ecf.aplicacao.services.PreferenciaService;
import br.com.velvonor.ecf.aplicacao.services.TabelaPrecoService;
import br.com.velvonor.ecf.aplicacao.services.TributacaoPorNCMService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.ProdutoViewModel;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.ncm.TributacaoPorNCM;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;
import br.com.velvonor.ecf.dominio.modelo.produto.ControleValidadeProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.HistoricoDescricaoProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.HistoricoPrecoCompraProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.ParametroProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.produto.ProdutoFornecedor;
import br.com.velvonor.ecf.telas.dialogs.ErroDialog;
import br.com.velvonor.ecf.telas.dialogs.ParametrizarNCMouProdutoDialog;
import br.com.velvonor.ecf.telas.editors.VelvonorEditor;
import br.com.velvonor.ecf.telas.editors.editorsInput.ParametroProdutoEditorInput;
import br.com.velvonor.ecf.telas.editors.editorsInput.ParametrosNCMEditorInput;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.wb.swt.TableViewerColumnSorter;
import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.ModuloHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.services.ControleValidadeProdutoService;
import br.com.velvonor.ecf.aplicacao.services.HistoricoPrecoCompraProdutoService;
import br.com.velvonor.ecf.aplicacao.services.ProdutoFornecedorService;
import br.com.velvonor.ecf.telas.dialogs.SolicitacaoSenhaDialog;
import br.com.velvonor.ecf.telas.widgets.NumberTextField;
import br.com.velvonor.ecf.telas.widgets.NumberVirgulaTextField;
import java.text.NumberFormat;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.SWTResourceManager;
import br.com.velvonor.ecf.telas.widgets.formatter.VelvonorFormattedDateText;
import org.eclipse.wb.swt.ResourceManager;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NumberHelper;
import br.com.velvonor.ecf.dominio.modelo.produto.FatorConversaoFornecedor;
import java.text.ParseException;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.TableColumn;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.dominio.modelo.produto.HistoricoPrecoVendaProduto;
import br.com.velvonor.ecf.telas.dialogs.AdicionarHistoricoPrecoCompraProdutoDialog;
import org.eclipse.jface.window.Window;
import br.com.velvonor.ecf.aplicacao.services.TaraService;
import br.com.velvonor.ecf.dominio.modelo.Tara.Tara;
import br.com.velvonor.ecf.aplicacao.services.DepartamentoService;
import br.com.velvonor.ecf.aplicacao.services.MarcaService;
import br.com.velvonor.ecf.aplicacao.services.SubdepartamentoService;
import br.com.velvonor.ecf.dominio.modelo.departamento.Departamento;
import br.com.velvonor.ecf.dominio.modelo.marca.Marca;
import br.com.velvonor.ecf.dominio.modelo.subdepartamento.Subdepartamento;
import br.com.velvonor.ecf.telas.widgets.SimpleAutoComplete;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalListener;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import br.com.velvonor.ecf.aplicacao.services.CESTService;
import br.com.velvonor.ecf.dominio.modelo.beneficiofiscal.ParametroBeneficioFiscal;
import br.com.velvonor.ecf.dominio.modelo.cest.CEST;
import br.com.velvonor.ecf.dominio.modelo.ncm.NCM;
import br.com.velvonor.ecf.dominio.modelo.produto.Combustivel;
import br.com.velvonor.ecf.telas.dialogs.ConsultaParametroNCMDialog;
import br.com.velvonor.ecf.telas.dialogs.EditarProdutoFornecedorDialog;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.OrigemMercadoriaEnum;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.viewers.LabelProvider;
import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.TabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.cores.Cores;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Estado;
import br.com.velvonor.ecf.dominio.modelo.produto.ProdutoTabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.unidadeMedida.UnidadeMedida;
import java.io.ByteArrayInputStream;
import java.io.File;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.FileDialog;
import br.com.velvonor.emissordoc.aplicacao.enuns.AmbienteEnum;
import java.text.MessageFormat;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.services.AdicionalProdutoService;
import br.com.velvonor.ecf.dominio.modelo.adicionalProduto.AdicionalProduto;
import br.com.velvonor.ecf.dominio.modelo.adicionalProduto.AdicionalProdutoControle;
import br.com.velvonor.ecf.telas.dialogs.AdicionarControleValidadeProdutoDialog;
import br.com.velvonor.ecf.telas.editingSupport.EditarLoteProdutoEditor;
import br.com.velvonor.ecf.telas.editingSupport.EditarValidadeLoteProdutoDialog;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ICheckStateProvider;
import org.eclipse.swt.graphics.Color;
import br.com.velvonor.ecf.aplicacao.services.MovimentoEstoqueService;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.dominio.modelo.cte.enuns.OrdenacaoColunasEnum;
import br.com.velvonor.ecf.dominio.modelo.estoque.MovimentoEstoque;
import br.com.velvonor.ecf.dominio.modelo.produto.integracaoGtech.ProdutoIntegracaoGtech;
import br.com.velvonor.ecf.telas.dialogs.BuscaProdutoIntegracaoGtechDialog;
import java.util.Calendar;
import java.util.Date;
import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.telas.observables.DateChooserComboAdapterObservableValue;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ViewerProperties;
import org.eclipse.swt.graphics.Point;

/*
 * Product editing dialog: registers, saves, clears and deactivates products.
 */
public class ProdutoDialog extends VelvonorCadastroDialog {

	public static final String ID = "br.com.velvonor.ecf.produtoEditor";

	/**
	 * Current binding context. initDataBinding replaces it with a new instance on every call, and
	 * limparEditor calls updateTargets on it to push the blank product's values into the widgets.
	 */
	DataBindingContext bindingContext;
	
	
	/**
	 * Owns the Produto being edited. Widgets, listeners and bindings all reach the product through
	 * viewModel.getProduto(), and limparEditor swaps in a new Produto. Code that must act on the
	 * current product should fetch it from the view model each time rather than keep a reference.
	 */
	private ProdutoViewModel viewModel;


	private DateChooserComboAdapter dataValidade;


	/**
	 * Used by digitouNcm to fetch the current (vigente) NCM entries that match the number typed in
	 * txtNcms.
	 */
	private NCMService ncmService = new NCMService();
	private Logger log = Logger.getLogger(ProdutoDialog.class);
	/**
	 * Used by the price-table tab, both to resolve a typed table code and to list the logged
	 * company's tables for the search dialog.
	 */
	private TabelaPrecoService serviceTabelaPreco = new TabelaPrecoService();
	private Text txtCodigoInterno;
	private Text txtEanComercial;
	private Text txtDescricao;
	private Text txtNcmDesc;
	private Text txtValorComercial;
	private Text txtPesoBruto;
	private Text txtPesoLiq;
	private Text txtUniComercial;
	private Text txtQtdeMinima;
	private Text txtNcms;
	private Text txtEanTrib;
	private Text txtCodigoProdutoAnvisa;
	private Text txtUniTrib;
	private Text txtQtdeTrib;
	private Text txtValorTrib;
	private Text txtValorPrecoMaximoConsumidor;
	/**
	 * Warning marker on the NCM field, anchored at its top-left corner. It is created hidden, and
	 * digitouNcm hides it again when the field is empty or no NCM matches.
	 */
	private ControlDecoration ncmDecoration;
	private Text txtInfAdicionais;
	private Button btnCheckboxNcms;

	// Informações da Tela de Combustívei
	private Text txtCodigoANP;
	private Text txtCodif;
	private Button btnCheckDerivadoPetroleo;
	private Text txtEstado;
	private ComboViewer cvOrigemMercadoria;
	private TabFolder tabFolder;
	private Text txtDepartamento;
	private Text txtDataCadastro;
	private Text txtUsuarioCadastro;
	private Text txtDataAlteracao;
	private Text txtUsuarioAlteracao;
	private Text txtEmpresa;
	/**
	 * Single toolkit that creates or adapts almost every widget and section, so they all share its
	 * form look and border painting.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * Exists only while the product's tributacaoDiferenciada flag is on.
	 * ativarDesativarTabTributacaoDiferenciada creates or disposes it, and initDataBinding binds
	 * txtEanTrib, txtUniTrib, txtQtdeTrib and txtValorTrib only while it is non-null and not
	 * disposed.
	 */
	private TabItem tbtmTributacaoDiferenciada;
	/**
	 * Exists only while the product's produtoMedicamento flag is on. It gates the medicine
	 * bindings in initDataBinding the same way the differentiated-tax tab does.
	 */
	private TabItem tbtmProdutoMedicamento;
	private MoneyTextField txtValorCompra;
	private MoneyTextField txtPercLucro;
	private MoneyTextField txtPercComissao;
	private MoneyTextField txtValorSugerido;


	private Button btnVendaDeProduo;
	private Button btnParametrosNcm;
	private Text txtEstoqueMinimo;
	private MoneyTextField txtValorMinimo;
	private MoneyTextField txtDescontoMaximo;
	private Button btnSelecionarImagem;
	private Button btnRemoverImagem;
	private Text txtMarca;
	private Text txtSubdepartamento;
	private Text txtDiasValidade;
	private Text txtCodigoFornecedor;
	private Text txtCest;
	private Button btnSolicitaPeso;
	private TableViewer tvControleValidade;
	private MoneyTextField txtCustoAquisicao;
	private MoneyTextField txtCustosVariaveisUnitarios;
	private MoneyTextField txtCustosIndiretosFabricacao;
	private MoneyTextField txtTaxaImpostoVendas;
	private MoneyTextField txtMargemLucroDesejada;
	private MoneyTextField txtValorVenda;
	
	// Histórico de Preços de Compra/Venda
	private TableViewer tvHistoricoCompra;
	private TableViewer tvFornecedores;
	private Button btnProdutoExportaBalanca;
	private Text txtConversaoEstoque;
	/**
	 * Fuel tab, created only while derivadoPetroleo is on. bindingCombustivel checks it for null
	 * or disposal before binding the fuel fields.
	 */
	private TabItem tbtmCombustvel;
	private Button btnTributacaoDiferenciada;
	private Text txtLocalizacao;
	private Label lblImagem;
	/**
	 * Description-history entries. After a successful save of an existing product, salvarRegistro
	 * appends each entry whose previous description differs from the current one to the product's
	 * history list.
	 */
	private List<HistoricoDescricaoProduto> historicos = new ArrayList<>();
	private Text txtDescProdANP;
	private MoneyTextField txtGLPDerivadoPetroleo;
	private MoneyTextField txtGasNaturalNacional;
	private MoneyTextField txtGasNaturalImportado;
	private Text txtValorPartidaGlp;
	private TableViewer tvHistoricoPrecoVenda;
	/**
	 * Conversion-factor tab. It is built only without the emitter module, and
	 * bindingInformacoesAdicionais binds txtConversaoEstoque only while it exists.
	 */
	private TabItem tbtmInfAdicional;
	/**
	 * Scale tab. It is built only without the emitter module, and bindingBalanca uses it as the
	 * guard for the scale and tare bindings.
	 */
	private TabItem tbtmBalanca;
	private TabItem tbtmPrecificacao;
	private Combo comboOrigemMercadoria;
	private Text txtCodFabricante;
	private Button btnUsarCodFabricante;
	private Text txtUnCompra;
	private Text txtUnVenda;
	private Text txtConversaoFornecedor;
	private Text txtFatorFornecedor;
	private Text txtMsgInformativa;
	/**
	 * Purchase-unit and sale-unit names used to compose the conversion sentence on the conversion
	 * tab: "Um(a) <unidadeCompra> equivale a" on the left, then the factor box, then unidadeVenda
	 * on the right.
	 */
	private String unidadeCompra;
	private String unidadeVenda;
	private String msgInformativa;
	private Label lblMensagemInformativa;
	private Label lblMsgInformativa2;
	private Label lblImg;
	/**
	 * Supplier picked in the custom conversion section. The add button returns without doing
	 * anything while this is null, and the field keeps the last pick for the next factor that is
	 * added.
	 */
	protected ClienteFornecedor fornecedorFatorConversao;
	private TableViewer tvFatorFornecedor;
	private Text txtAdicionalProduto;
	private Text txtCodigoBeneficioFiscal;
	private Text txtAdicionarTabelasPreco;
	private TableViewer tvTabelasPreco;
	/**
	 * Menu item that removes the default mark from a price table. The price-table viewer's
	 * selection listener enables it only when the selected row is the default one. The field is
	 * assigned only when the price-table tab is built.
	 */
	private MenuItem mntmDesfazerPadrao;
	private Label lblValorVenda;
	private MoneyTextField txtValorAPrazo;
	private Text txtEstoqueReservado;
	/**
	 * Sorters for the add-ons table's code and description columns. Both override setSorter with
	 * an empty body and are driven through controleColunaTabela, which sets their direction and
	 * applies them.
	 */
	private TableViewerColumnSorter tvcsCodigo;
	private TableViewerColumnSorter tvcsDescricao;
	private Button btnProdutoNoComercializado;
	private Button btnUtilizarPrecificacao;
	private Button btnProdutoIsentoAnvisa;
	private Button btnMedicamento;
	private CheckboxTableViewer tvAdicionais;
	private Table tableAdicionais;
	private TableViewerColumn tvcCodigo;
	private TableViewerColumn tvcDescricao;
	/**
	 * Stock quantity and purchase value recorded by open() before the dialog shows, each
	 * defaulting to zero. salvarRegistro compares the saved product against them to decide whether
	 * to write a stock movement (alteracaoEstoque) or a purchase-history entry
	 * (adicionarHistoricoCompra).
	 */
	private BigDecimal quantidadeInicial;
	private BigDecimal valorInicial;
	public static final Image ICONE_BOLA_VERDE = ImageEnum.ICONE_BOLA_VERDE.getImage();
	public static final Image ICONE_BOLA_VERMELHA = ImageEnum.ICONE_BOLA_VERMELHA.getImage();
	public static final int ASC = 1;
	public static final int DESC = -1;
	public static final int NONE = 0;
	private Text txtTaraPadrao;
	private Button btnCheckObrigarInformarAdicional;
	/**
	 * Decimal places for unit prices and for quantities, read once from the company preferences
	 * when the dialog object is created. They size the money fields, the table number formats and
	 * the BigDecimal-to-text converters used in the bindings.
	 */
	private Integer casasAposVirgulaValorUnitario = new Integer(PreferenciaHelper.getNumeroCasasAposVirgulaValorUnitario());
	private Integer casasAposVirgulaUnidades = new Integer(PreferenciaHelper.getNumeroCasasAposVirgulaQuantidade());
	/**
	 * codigoProdutoAnvisa value remembered by salvarValoresOriginaisAnvisa, so that unticking the
	 * exempt box can put the previous code back after the field showed ISENTO.
	 */
	private String codigoProdutoAnvisaAnterior = "";
	private Text txtMotivoIsencaoAnvisa;
	private Text txtNumeroLote;
	private Text txtQuantidadeLote;
	private Text txtCodigoAgregacao;
	/**
	 * Date choosers on the medicine tab. initDataBinding binds them through
	 * DateChooserComboAdapterObservableValue to the product's medicine validity and manufacture
	 * dates.
	 */
	private DateChooserComboAdapter dataValidadeProdutoMedicacao;
	private DateChooserComboAdapter dataFabricacaoProdutoMedicacao;
	private Composite container;
	private Composite compositeUnidadeQuantidade;

	/**
	 * Create mode: starts from a blank Produto whose id is null. That null id is what
	 * isHabilitadoNotaCompra, the Importar button and the unlock buttons check.
	 */
	public ProdutoDialog() {
		viewModel = new ProdutoViewModel();
		viewModel.setProduto(new Produto());
	}

	/**
	 * Edit mode for an existing product. With a non-null id, createDialogArea loads the stored
	 * suppliers, purchase history, validity rows and sale-price history, and enables the cost,
	 * quantity and origin unlock buttons.
	 */
	public ProdutoDialog(Produto produto) {
		viewModel = new ProdutoViewModel();
		viewModel.setProduto(produto);
	}

	/**
	 * Validates the commercial unit and the NCM, saves through the view model, then records a
	 * purchase-history entry, a stock movement and description history for changed values. When
	 * the product does not use the NCM's CSTs and no tax parameter exists, it offers to open a
	 * parameter editor. Finally it either clears the form for the next product or closes the
	 * dialog.
	 */
	@Override
	protected void salvarRegistro() {
		// With no commercial unit the unit picker opens instead of saving, and the method returns.
		// The user has to press save again after choosing a unit.
		if (StringUtils.isEmpty(viewModel.getProduto().getUnidadeComercial())) {
			selecionarUnidadeMedida();
			return;
		}
		// The NCM is required unless the logged company's parameters waive it through
		// getNaoObrigatoriedadeNcmMei. An error dialog explains what is missing and the save is
		// abandoned.
		if (!EmpresaHelper.getParametrosEmpresaLogada().getNaoObrigatoriedadeNcmMei()) {
			if (StringUtils.isEmpty(viewModel.getProduto().getNcm())) {
				ErroDialog dialog = new ErroDialog("Selecione um NCM para o produto").setMensagem("Preencha os seguintes campos para concluir");
				dialog.open();
				return;
			}
		}

		// An empty CEST typed in the box is stored as null before saving, so the product carries
		// no empty-string CEST.
		if ("".equals(viewModel.getProduto().getCest())) {
			viewModel.getProduto().setCest(null);
		}
		// Everything inside this block runs only when the view model reports a successful save. A
		// failed save leaves the dialog and its data untouched.
		if (viewModel.salvarRegistro().isOK()) {
			NotifierHelper.notifySuccess("Salvo com sucesso", "O produto foi salvo com sucesso!");
			// Runs only for a product that has an id after the save. For example, if valorInicial
			// was 10,00 and valorCompra is now 12,00, a purchase-history entry is written; if the
			// stock went from 5 to 8, a stock movement is written. If a value is unchanged,
			// nothing is recorded for it.
			if (viewModel.getProduto().getId() != null && valorInicial != null) {
				if (valorInicial.compareTo(viewModel.getProduto().getValorCompra()) != 0)
					adicionarHistoricoCompra();
				if (quantidadeInicial.compareTo(viewModel.getProduto().getQuantidadeMinima()) != 0)
					alteracaoEstoque();
				if (viewModel.getProduto().getId() != null) {
					for (HistoricoDescricaoProduto hist : historicos) {
						if (!hist.getDescricaoAnterior().equals(viewModel.getProduto().getDescricao())) {
							viewModel.getProduto().getListaHistorico().add(hist);
						}
					}
				}
			}
			// When the product does not follow the NCM's CSTs, the code looks for a tax parameter:
			// first one for the NCM and its exception number, then one for the product itself.
			// Finding either returns at once, so in that case the form is neither cleared nor
			// closed.
			if (!btnCheckboxNcms.getSelection()) {
				TributacaoPorNCM parametro = new TributacaoPorNCMService().getByNcm(viewModel.getProduto().getNcm(), viewModel.getProduto().getNumeroExcecao());
				if (parametro != null) {
					return;
				}

				ParametroProduto parametroproduto = new ParametroProdutoService().getParametroByProduto(viewModel.getProduto());
				if (parametroproduto != null) {
					return;
				}
				// No parameter exists, so the user chooses between parameterising the product
				// (choice 1) or the NCM (choice 2). Each of those opens its editor and marks the
				// view model as altered, which makes the dialog close below. Any other choice
				// opens nothing.
				ParametrizarNCMouProdutoDialog pdialog = new ParametrizarNCMouProdutoDialog();
				pdialog.open();
				if (pdialog.getEscolha() == 1) {
					try {
						ParametroProdutoEditorInput ppei = new ParametroProdutoEditorInput();
						ppei.setProduto(viewModel.getProduto());
						VelvonorEditor.abrirEditor(ppei, "br.com.velvonor.ecf.parametroProdutoEditor");
					} catch (Exception e1) {
						// An editor that fails to open is reported with its stack trace. The
						// alteration flag is still set afterwards, so the dialog closes anyway.
						MessageHelper.openErrorStatus("Ocorreu um erro ao abrir o editor de parâmetros de produto.", e1.getLocalizedMessage(), ExceptionHelper.getStackTrace(e1));
					}
					viewModel.setAlteracao(true);
				} else if (pdialog.getEscolha() == 2) {
					try {
						ParametrosNCMEditorInput input = new ParametrosNCMEditorInput();
						input.setNcm(viewModel.getProduto().getNcm());
						VelvonorEditor.abrirEditor(input, "br.com.velvonor.ecf.parametrosPorNcm");
					} catch (ConfiguracaoException e1) {
						NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao carregar as configurações", e1);
					} catch (Exception e1) {
						MessageHelper.openErrorStatus("Ocorreu um erro ao abrir a tela.", e1.getLocalizedMessage(), ExceptionHelper.getStackTrace(e1));
					}
					viewModel.setAlteracao(true);
				}
			}
			// Edits, and products that came from an entry invoice, close the dialog. A plain new
			// product is cleared instead, so the next one can be typed straight away.
			if (!viewModel.isAlterado() && !viewModel.getProduto().isOrigemNotaEntrada())
				limparEditor();
			else
				close();

		}
	}
	/**
	 * Resets the form for a new product after a save. It replaces the product, rebinds, refreshes
	 * the tables, clears NCM, department, brand and image, returns to the first tab, and rebuilds
	 * the conditional tabs, which the blank product turns off. When the company generates
	 * sequential codes, it also writes the next internal code.
	 */
	private void limparEditor() {
		Preferencia pref = new PreferenciaService().findPreferencia(EmpresaHelper.getEmpresaLogada());
		// The new Produto must be in place and bound before the tables and fields below are
		// refreshed, because each of them reads from viewModel.getProduto().
		viewModel.setProduto(new Produto());
		initDataBinding();
		// The supplier and purchase-history tables exist only without the emitter module, so they
		// are refreshed only in that case.
		if (!ModuloHelper.containsEmissorDocumentoFiscal()) {
			atualizarTabelaFornecedores(null);
			atualizarTabelaHistoricoCompra();
		}
		atualizarTabelaControleValidade(null);
		txtCodigoInterno.forceFocus();
		limparNcm();
		limparDepartamento();
		if (!ModuloHelper.containsEmissorDocumentoFiscal())
			limparMarca();
		removerImagemProduto();
		tabFolder.setSelection(0);
		// The blank product has every flag off, so these three calls dispose any fuel,
		// differentiated-tax or medicine tab left over from the previous product, and each call
		// rebinds.
		ativarDesativarTabCombustivel();
		ativarDesativarTabTributacaoDiferenciada();
		ativarDesativarTabMedicamento();
		// The next code is zero-padded to the configured width. For example, 6 digits and a
		// current value of 42 build the pattern %06d and write 000042. Writing the text fires the
		// Modify binding, so the code also reaches the product.
		if (pref.getGerarCodigoSequencial()) {
			txtCodigoInterno.setText(String.format("%0" + pref.getQtdDigitosGerador().intValue() + "d", pref.getCodigoSequencialAtual()));
		}
		// Copies the model back into every bound widget. The sequential code already reached the
		// model through the Modify binding, so it survives this refresh.
		bindingContext.updateTargets();
	}

	/**
	 * Shows the given supplier list, or the product's own list when null is passed. The empty-item
	 * helpers run before setInput and after refresh, as in every table refresh in this class.
	 */
	public void atualizarTabelaFornecedores(List<ProdutoFornecedor> fornecedores) {
		TabelaHelper.removeItensVaziosTabela(tvFornecedores);
		tvFornecedores.setInput(fornecedores != null ? fornecedores : viewModel.getProduto().getFornecedores());
		tvFornecedores.refresh();
		TabelaHelper.adicionaItensVaziosTabela(tvFornecedores);
	}


	/**
	 * Orders the product's purchase history in place, newest first: ascending by date, ties by id,
	 * then reversed. Index 0 is therefore the latest entry, and callers that read get(0) as the
	 * current purchase value depend on this order.
	 */
	public void atualizarTabelaHistoricoCompra() {
		Collections.sort(viewModel.getProduto().getHistoricoCompra(), new Comparator<HistoricoPrecoCompraProduto>() {
			@Override
			public int compare(HistoricoPrecoCompraProduto lhs, HistoricoPrecoCompraProduto rhs) {
				// Entries with the same date fall back to id order. After the reverse, the higher
				// id comes first among entries sharing a date.
				if (lhs.getData().compareTo(rhs.getData()) == 0)
					return lhs.getId().compareTo(rhs.getId());
				return lhs.getData().compareTo(rhs.getData());
			}
		});
		Collections.reverse(viewModel.getProduto().getHistoricoCompra());
		TabelaHelper.removeItensVaziosTabela(tvHistoricoCompra);
		tvHistoricoCompra.setInput(viewModel.getProduto().getHistoricoCompra());
		tvHistoricoCompra.refresh();
		TabelaHelper.adicionaItensVaziosTabela(tvHistoricoCompra);
	}

	/**
	 * The sale-price history is read from the service on every refresh, not from the product, so
	 * the table reflects what is stored rather than what was edited in this dialog.
	 */
	public void atualizarTabelaHistoricoPrecoVenda() {
		TabelaHelper.removeItensVaziosTabela(tvHistoricoPrecoVenda);
		tvHistoricoPrecoVenda.setInput(new HistoricoPrecoVendaProdutoService().retornaHistoricoByProduto(viewModel.getProduto()));
		tvHistoricoPrecoVenda.refresh();
		TabelaHelper.adicionaItensVaziosTabela(tvHistoricoPrecoVenda);
	}


	/**
	 * Sorts the product's validity list in place by expiry date ascending, using id order for
	 * equal dates and for any pair where either date is missing. It then displays either the list
	 * passed in or, when null, the product's list. The sort always applies to the product's list,
	 * even when another list is displayed.
	 */
	public void atualizarTabelaControleValidade(List<ControleValidadeProduto> controleValidade) {
		Collections.sort(viewModel.getProduto().getControleValidade(), new Comparator<ControleValidadeProduto>() {
			@Override
			public int compare(ControleValidadeProduto lhs, ControleValidadeProduto rhs) {
				if (lhs.getDataValidade() != null && rhs.getDataValidade() != null) {
					if (lhs.getDataValidade().compareTo(rhs.getDataValidade()) == 0)
						return lhs.getId().compareTo(rhs.getId());
					return lhs.getDataValidade().compareTo(rhs.getDataValidade());
				} else
					return lhs.getId().compareTo(rhs.getId());
			}

		});
		TabelaHelper.removeItensVaziosTabela(tvControleValidade);
		tvControleValidade.setInput(controleValidade != null ? controleValidade : viewModel.getProduto().getControleValidade());
		tvControleValidade.refresh();
		TabelaHelper.adicionaItensVaziosTabela(tvControleValidade);
	}
	public void atualizarTabelaAdicionaisProduto() {
		TabelaHelper.removeItensVaziosTabela(tvAdicionais);
		// The table is fed the product's own add-on list, so the check-state listener changes the
		// same objects that are saved with the product.
		tvAdicionais.setInput(viewModel.getProduto().getAdicionais());
		tvAdicionais.refresh();
		TabelaHelper.adicionaItensVaziosTabela(tvAdicionais);
	}

	public void atualizarTabelaFatorConversao() {
		TabelaHelper.removeItensVaziosTabela(tvFatorFornecedor);
		// Shows the product's supplier-specific conversion factors. The add button and the Remover
		// menu change this list and then call this method.
		tvFatorFornecedor.setInput(viewModel.getProduto().getListaFatoresConversao());
		tvFatorFornecedor.refresh();
		TabelaHelper.adicionaItensVaziosTabela(tvFatorFornecedor);
	}

	public void atualizarTabelaTabelasDePreco() {
		TabelaHelper.removeItensVaziosTabela(tvTabelasPreco);
		// Shows the product's links to price tables. The default-row icon is computed from each
		// element's padrao flag when the viewer refreshes.
		tvTabelasPreco.setInput(viewModel.getProduto().getProdutoTabelasPreco());
		tvTabelasPreco.refresh();
		TabelaHelper.adicionaItensVaziosTabela(tvTabelasPreco);
	}
	private void limparNcm() {
		txtNcmDesc.setText("");
		txtNcms.setText("");
	}
	private void limparDepartamento() {
		// Empties txtDescricao and removes the department from the current product. limparEditor
		// calls it during a reset.
		txtDescricao.setText("");
		viewModel.getProduto().setDepartamento(null);
	}
	private void limparMarca() {
		// Clears the brand text and the product's brand. limparEditor calls it only without the
		// emitter module, because txtMarca exists only then.
		txtMarca.setText("");
		viewModel.getProduto().setMarca(null);
	}
	/**
	 * Deactivates the product through the view model. It closes the dialog only when the view
	 * model reports success, so a refused deactivation leaves the dialog open.
	 */
	@Override
	protected void excluirDesativarRegistro() {
		if (viewModel.excluirDesativarRegistro().isOK()) {
			NotifierHelper.notifySuccess("Desativado com sucesso", "O produto foi desativado com sucesso.");
			close();
		}
	}


	/**
	 * Builds the whole form in order: product details, values with the image, then the tab folder
	 * whose tabs depend on the modules and preferences. It then loads stored lists for a saved
	 * product, binds everything, recomputes pricing and adds the Desativar, Reativar and Importar
	 * buttons. Widgets and conditional tabs must exist before initDataBinding runs, and pricing is
	 * recomputed only after binding has filled the pricing fields.
	 */
	@Override
	protected Control createDialogArea(Composite compositeTop) {
		
		container = (Composite) super.createDialogAreaSemSection(compositeTop);
		
		GridLayout gl_container = new GridLayout(1, false);
		gl_container.marginHeight = 0;
		container.setLayout(gl_container);

		Section sctnDetalhesProduto = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnDetalhesProduto.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnDetalhesProduto);
		sctnDetalhesProduto.setText("Detalhes do produto");
		sctnDetalhesProduto.clientVerticalSpacing = 0;

		Composite compositeDetalhesProduto = formToolkit.createComposite(sctnDetalhesProduto, SWT.NONE);
		formToolkit.paintBordersFor(compositeDetalhesProduto);
		sctnDetalhesProduto.setClient(compositeDetalhesProduto);

		// Four equal-width columns. Labels and fields are added in creation order, so each
		// widget's grid position comes from the order of the constructor calls below.
		GridLayout gl_compositeDetalhesProduto = new GridLayout(4, true);
		gl_compositeDetalhesProduto.marginHeight = 0;
		compositeDetalhesProduto.setLayout(gl_compositeDetalhesProduto);
		compositeDetalhesProduto.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Label lblCdigoInterno = new Label(compositeDetalhesProduto, SWT.NONE);
		lblCdigoInterno.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		lblCdigoInterno.setText("C\u00F3digo interno");
		formToolkit.adapt(lblCdigoInterno, true, true);

		Label lblEanComercial = new Label(compositeDetalhesProduto, SWT.NONE);
		lblEanComercial.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		lblEanComercial.setText("C\u00F3digo de barras");
		formToolkit.adapt(lblEanComercial, true, true);

		Label lblCodFabricante = new Label(compositeDetalhesProduto, SWT.NONE);
		lblCodFabricante.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(lblCodFabricante, true, true);
		lblCodFabricante.setText("C\u00F3digo do fabricante");

		btnUsarCodFabricante = new Button(compositeDetalhesProduto, SWT.CHECK);
		btnUsarCodFabricante.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		btnUsarCodFabricante.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

			}

		});
		btnUsarCodFabricante.setToolTipText("Escolha o c\u00F3digo utilizado no processo de emiss\u00E3o");
		formToolkit.adapt(btnUsarCodFabricante, true, true);
		btnUsarCodFabricante.setText("Usar c\u00F3digo do fabricante");

		// A new product inherits the company preference to use the manufacturer code. The flag is
		// set on the model before binding, so the checkbox shows it when the dialog opens.
		if (viewModel.getProduto().getId() == null && PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarCodigoFabricante()) {
			viewModel.getProduto().setUsarCodFabricante(true);
		}

		txtCodigoInterno = new Text(compositeDetalhesProduto, SWT.BORDER);
		txtCodigoInterno.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);

			}
		});

		// Checks the internal code for uniqueness when the field loses focus. The
		// ValidationException is caught here, so leaving the field never throws out of the
		// listener.
		txtCodigoInterno.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {

				try {
					viewModel.validarUnicidadeCodigoInterno();
				} catch (ValidationException e1) {
				}
			}
		});

		txtCodigoInterno.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtCodigoInterno, true, true);
		txtCodigoInterno.setToolTipText("O c\u00F3digo interno auxiliar\u00E1 na identifica\u00E7\u00E3o do produto, deste modo, tente utilizar n\u00FAmeros sequenciais");

		txtEanComercial = new Text(compositeDetalhesProduto, SWT.BORDER);
		txtEanComercial.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {

				atualizaStatusEAN();
			}
		});
		txtEanComercial.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});
		txtEanComercial.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// Checks the barcode for uniqueness on focus loss and catches the ValidationException in
		// the same way as the internal code.
		txtEanComercial.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {

				try {
					viewModel.validarUnicidadeEanComercial();
					atualizaStatusEAN();

				} catch (ValidationException e1) {
				}

			}
		});

		txtEanComercial.setToolTipText("O c\u00F3digo de barras EAN \u00E9 fornecido pelo fabricante e vem junto com o produto.");

		txtCodFabricante = new Text(compositeDetalhesProduto, SWT.BORDER);
		txtCodFabricante.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// Checks the manufacturer code for uniqueness on focus loss, catching the
		// ValidationException.
		txtCodFabricante.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {

				try {
					viewModel.validarUnicidadeCodigoFabricante();
				} catch (ValidationException e1) {
				}
			}
		});
		formToolkit.adapt(txtCodFabricante, true, true);

		btnProdutoNoComercializado = new Button(compositeDetalhesProduto, SWT.CHECK);
		btnProdutoNoComercializado.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(btnProdutoNoComercializado, true, true);
		btnProdutoNoComercializado.setText("Produto n\u00E3o comercializado?");

		Label lblDescrio = new Label(compositeDetalhesProduto, SWT.NONE);
		lblDescrio.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		lblDescrio.setText("Nome/Descri\u00E7\u00E3o do Produto");
		formToolkit.adapt(lblDescrio, true, true);
		// Empty cell that keeps the four-column grid aligned, so the description spans two columns
		// next to the additional-info and location fields.
		new Label(compositeDetalhesProduto, SWT.NONE);

		Label lblInformaesAdicionais = new Label(compositeDetalhesProduto, SWT.NONE);
		lblInformaesAdicionais.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		lblInformaesAdicionais.setText("Informa\u00E7\u00F5es adicionais");
		formToolkit.adapt(lblInformaesAdicionais, true, true);

		Label lblLocalizao = new Label(compositeDetalhesProduto, SWT.NONE);
		lblLocalizao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		lblLocalizao.setText("Localiza\u00E7\u00E3o");
		formToolkit.adapt(lblLocalizao, true, true);

		txtDescricao = new Text(compositeDetalhesProduto, SWT.BORDER);
		txtDescricao.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {

				atalhosPadrao(e);
			}
		});
		txtDescricao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		txtDescricao.setToolTipText("Preferencialmente utilizar a mesma descri\u00E7\u00E3o do fabricante.");
		txtDescricao.setTextLimit(120);
		formToolkit.adapt(txtDescricao, true, true);

		txtInfAdicionais = new Text(compositeDetalhesProduto, SWT.BORDER);
		
		txtInfAdicionais.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		txtInfAdicionais.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {

				// Enter or Tab moves focus to the NCM field. atalhosPadrao is still called, but it
				// reacts only to F7 to F10, so these two keys trigger nothing else.
				if (e.keyCode == SWT.CR || e.keyCode == SWT.TAB) {
					e.doit = false;
					txtNcms.forceFocus();
					
					atalhosPadrao(e);
					
				}
			}
		});
		
		// Additional information is limited to 500 characters, which the tooltip also states.
		txtInfAdicionais.setTextLimit(500);
		txtInfAdicionais.setToolTipText("Informa\u00E7\u00F5es adicionais complementam a descri\u00E7\u00E3o do produto (m\u00E1ximo 500 caracteres)");
		formToolkit.adapt(txtInfAdicionais, true, true);
		txtInfAdicionais.setMessage("Insira informa\u00E7\u00F5es relacionadas ao material, composi\u00E7\u00E3o ou algum outro detalhe importante.");

		txtLocalizacao = new Text(compositeDetalhesProduto, SWT.BORDER);
		txtLocalizacao.setToolTipText("Preferencialmente utilizar a mesma descri\u00E7\u00E3o do fabricante.");
		txtLocalizacao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtLocalizacao.setMessage("Onde o produto est\u00E1 localizado? Ex: Prateleira 3.");
		formToolkit.adapt(txtLocalizacao, true, true);

		Composite compositePrecoImagem = formToolkit.createComposite(container, SWT.NONE);
		compositePrecoImagem.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.paintBordersFor(compositePrecoImagem);
		GridLayout gl_compositePrecoImagem = new GridLayout(2, false);
		gl_compositePrecoImagem.marginHeight = 0;
		compositePrecoImagem.setLayout(gl_compositePrecoImagem);

		Section sctnValor = formToolkit.createSection(compositePrecoImagem, Section.TITLE_BAR);
		sctnValor.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnValor);
		sctnValor.setText("Valores, Quantidades e Estoques");
		sctnValor.clientVerticalSpacing = 0;
		sctnValor.setExpanded(true);

		Composite compositeValor = formToolkit.createComposite(sctnValor, SWT.NONE);
		formToolkit.paintBordersFor(compositeValor);
		sctnValor.setClient(compositeValor);

		GridLayout gl_compositeValor = new GridLayout(8, false);
		gl_compositeValor.marginHeight = 0;
		compositeValor.setLayout(gl_compositeValor);

		lblValorVenda = new Label(compositeValor, SWT.NONE);
		formToolkit.adapt(lblValorVenda, true, true);
		lblValorVenda.setText("Valor de venda");
		new Label(compositeValor, SWT.NONE);

		Label lblValorAPrazo = new Label(compositeValor, SWT.NONE);
		formToolkit.adapt(lblValorAPrazo, true, true);
		lblValorAPrazo.setText("Valor a prazo");
		new Label(compositeValor, SWT.NONE);

		Label lblValorMnimo = new Label(compositeValor, SWT.NONE);
		formToolkit.adapt(lblValorMnimo, true, true);
		lblValorMnimo.setText("Valor m\u00EDnimo");

		Label lblValorDeCompra = new Label(compositeValor, SWT.NONE);
		lblValorDeCompra.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(lblValorDeCompra, true, true);
		lblValorDeCompra.setText("Custo do produto");

		Label lblPorcetagemComissao = new Label(compositeValor, SWT.NONE);
		formToolkit.adapt(lblPorcetagemComissao, true, true);
		lblPorcetagemComissao.setText("Comiss\u00E3o (%)");

		txtValorComercial = new MoneyTextField(compositeValor, SWT.BORDER,casasAposVirgulaValorUnitario);
		// Leaving the sale price field does one of two things. With pricing on, the computed
		// txtValorVenda is written back to the product, replacing whatever was typed here.
		// Otherwise, when the product has a positive purchase value and a profit percentage, a
		// suggested price is set to valorCompra plus MoneyHelper.calcularValorPercentual applied
		// to it.
		txtValorComercial.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				if (btnUtilizarPrecificacao.getSelection()) {
					if (txtValorVenda.getText() != null && !txtValorVenda.getText().isEmpty()) {
						// The text uses the 1.234,56 form: dots are dropped and the comma becomes
						// a decimal point, so 1.234,56 parses as 1234.56. The emptiness check
						// matters because new BigDecimal on an empty string throws
						// NumberFormatException.
						viewModel.getProduto().setValorUnitarioComercial(new BigDecimal(txtValorVenda.getText().replace(".", "").replace(",", ".")));
						// Rebinding refreshes the widgets from the product just changed, including
						// txtValorComercial itself.
						initDataBinding();
					}

				} else if (viewModel.getProduto().getValorCompra() != null && viewModel.getProduto().getValorCompra().compareTo(BigDecimal.ZERO) > 0
						&& viewModel.getProduto().getPercentualLucro() != null) {
					BigDecimal valorSugerido = MoneyHelper.calcularValorPercentual(viewModel.getProduto().getValorCompra(), viewModel.getProduto().getPercentualLucro()).add(viewModel.getProduto().getValorCompra());
					viewModel.getProduto().setValorSugerido(valorSugerido);
					initDataBinding();
				}
			}
		});
		txtValorComercial.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {

				atalhosPadrao(e);
			}
		});

		GridData gdtxtValorComercial = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		gdtxtValorComercial.widthHint = 70;
		txtValorComercial.setLayoutData(gdtxtValorComercial);
		txtValorComercial.setToolTipText("Valor de venda do produto");
		formToolkit.adapt(txtValorComercial, true, true);
		// The credit price field is created in every case, but initDataBinding binds it only when
		// the company uses the a prazo preference.
		txtValorAPrazo = new MoneyTextField(compositeValor, SWT.BORDER, casasAposVirgulaValorUnitario);
		GridData gdtxtValorAPrazo = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		gdtxtValorAPrazo.widthHint = 70;
		txtValorAPrazo.setLayoutData(gdtxtValorAPrazo);
		txtValorAPrazo.setToolTipText("Valor de venda do produto \u00E0 prazo");
		formToolkit.adapt(txtValorAPrazo, true, true);

		txtValorMinimo = new MoneyTextField(compositeValor, SWT.BORDER);
		txtValorMinimo.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});
		GridData gdtxtValorMinimo = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdtxtValorMinimo.widthHint = 70;
		txtValorMinimo.setLayoutData(gdtxtValorMinimo);
		txtValorMinimo.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {

				if (viewModel.getProduto().getValorUnitarioComercial() != null)
					viewModel.getProduto().getValorMinimo();
			}
		});
		txtValorMinimo.setEnabled(true);
		txtValorMinimo.setToolTipText("Valor de venda do produto");
		formToolkit.adapt(txtValorMinimo, true, true);

		txtValorCompra = new MoneyTextField(compositeValor, SWT.BORDER, casasAposVirgulaValorUnitario);
		// The purchase value is editable at start only for a new product that did not come from an
		// entry invoice. A saved product unlocks it through btnValorCompra.
		txtValorCompra.setEnabled(isHabilitadoNotaCompra());
		txtValorCompra.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {

				atalhosPadrao(e);
			}
		});
		// With pricing on, a new purchase value becomes the acquisition cost and the sale price is
		// recomputed. For example, typing 10,00 here copies 10,00 into txtCustoAquisicao before
		// calcularValorVendaPrecificacao reads it.
		txtValorCompra.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {

				if (txtValorCompra.getText() != null && !txtValorCompra.getText().isEmpty() && btnUtilizarPrecificacao.getSelection()) {
					txtCustoAquisicao.setText(txtValorCompra.getText());
					calcularValorVendaPrecificacao();
					initDataBinding();
				}
			}
		});

		GridData gdtxtValorCompra = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdtxtValorCompra.widthHint = 70;
		txtValorCompra.setLayoutData(gdtxtValorCompra);
		txtValorCompra.setToolTipText("Valor que foi pago pelo produto, quando comprado do fornecedor");
		formToolkit.adapt(txtValorCompra, true, true);

		Button btnValorCompra = new Button(compositeValor, SWT.NONE);
		// Locks the purchase value if it is open. To unlock it: when the company requires a
		// password for cost changes and the user's role may edit products, the password dialog
		// comes first, then a yes/no question. A role without product editing reaches the last
		// else and gets an error, whatever the password preference says.
		btnValorCompra.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (txtValorCompra.isEnabled()) {
					txtValorCompra.setEnabled(false);

				} else {
					if (PreferenciaHelper.getPreferenciaEmpresaLogada() != null && PreferenciaHelper.getPreferenciaEmpresaLogada().isInformarSenhaAlterarValorCompra() && UsuarioHelper.getUsuarioLogado().getPapel().isEdicaoProduto()) {
						SolicitacaoSenhaDialog solicitacaoSenha = new SolicitacaoSenhaDialog(SolicitacaoSenhaDialog.TipoSolicitacao.ALTERAR_VALOR_COMPRA);
						if (solicitacaoSenha.open() == Window.OK) {
							String questao = "Tem certeza que deseja alterar o custo do produto?";

							int ret = MessageHelper.openQuestionYesNo(questao);
							// In this dialog, YES_ID is treated as "yes", which unlocks the field, and
							// NO_ID as "no", which keeps it locked. Any other return leaves the field
							// unchanged.
							if (ret == IDialogConstants.YES_ID) {
								txtValorCompra.setEnabled(!txtValorCompra.isEnabled());
							} else if (ret == IDialogConstants.NO_ID) {
								txtValorCompra.setEnabled(false);
							}
						}
					} else {
						if (UsuarioHelper.getUsuarioLogado().getPapel().isEdicaoProduto()) {
							String questao = "Tem certeza que deseja alterar o custo do produto?";
							int ret = MessageHelper.openQuestionYesNo(questao);
							if (ret == IDialogConstants.YES_ID) {
								txtValorCompra.setEnabled(!txtValorCompra.isEnabled());
							} else if (ret == IDialogConstants.NO_ID) {
								txtValorCompra.setEnabled(false);
							}
						} else {
							NotifierHelper.notifyErro("Ocorreu um erro", "Voc\u00ea n\u00E3o possui permiss\u00E3o para editar produto!");
						}
					}
				}
			}
		});

		btnValorCompra.setImage(ImageEnum.ICONE_EDITAR.getImage());
		btnValorCompra.setToolTipText("Pressione o bot\u00E3o para liberar a edi\u00E7\u00E3o do custo do produto!");
		formToolkit.adapt(btnValorCompra, true, true);
		// Only saved products get this unlock button. A new product already has its purchase value
		// open through isHabilitadoNotaCompra.
		btnValorCompra.setEnabled(viewModel.getProduto().getId() != null);

		txtPercComissao = new MoneyTextField(compositeValor, SWT.BORDER);
		// Six characters are enough for a percentage such as 100,00.
		txtPercComissao.setTextLimit(6);
		txtPercComissao.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});
		GridData gdtxtPercComissoa = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdtxtPercComissoa.widthHint = 70;
		txtPercComissao.setLayoutData(gdtxtPercComissoa);
		formToolkit.adapt(txtPercComissao, true, true);

		Label lblUnidComercial1 = new Label(compositeValor, SWT.NONE);
		formToolkit.adapt(lblUnidComercial1, true, true);
		lblUnidComercial1.setText("Unidade");
		new Label(compositeValor, SWT.NONE);

		Label lblQtdeMinima = new Label(compositeValor, SWT.NONE);
		formToolkit.adapt(lblQtdeMinima, true, true);
		lblQtdeMinima.setText("Qtd total em estoque");
		new Label(compositeValor, SWT.NONE);

		Label lblEstoqueMnimo = new Label(compositeValor, SWT.NONE);
		formToolkit.adapt(lblEstoqueMnimo, true, true);
		lblEstoqueMnimo.setText("Qtd m\u00EDnima");

		Label lblEstoqueReservado = new Label(compositeValor, SWT.NONE);
		formToolkit.adapt(lblEstoqueReservado, true, true);
		lblEstoqueReservado.setText("Qtd reservada");
		new Label(compositeValor, SWT.NONE);
		new Label(compositeValor, SWT.NONE);

		txtUniComercial = new Text(compositeValor, SWT.BORDER);
		txtUniComercial.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtUniComercial.setEnabled(false);
		txtUniComercial.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});
		txtUniComercial.setToolTipText("Unidade comercial do produto. Ex: UN, KG");
		formToolkit.adapt(txtUniComercial, true, true);

		Button btnSelecionarUnidade = new Button(compositeValor, SWT.NONE);
		btnSelecionarUnidade.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.ITALIC));
		btnSelecionarUnidade.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnSelecionarUnidade.setText("| F7");
		// Same unit picker that the F7 shortcut opens through atalhosPadrao, as the button caption
		// shows.
		btnSelecionarUnidade.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selecionarUnidadeMedida();
			}
		});
		btnSelecionarUnidade.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {

				atalhosPadrao(e);
			}
		});

		btnSelecionarUnidade.setToolTipText("Selecionar unidade de medida");
		formToolkit.adapt(btnSelecionarUnidade, true, true);

		// Stock quantity is formatted with the quantity decimal places. Like the purchase value,
		// it is editable at start only for a new product outside an entry invoice.
		txtQtdeMinima = new MoneyTextField(compositeValor, SWT.BORDER, casasAposVirgulaUnidades);
		txtQtdeMinima.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtQtdeMinima.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {

				atalhosPadrao(e);
			}
		});
		txtQtdeMinima.setEnabled(isHabilitadoNotaCompra());
		txtQtdeMinima.setTextLimit(15);
		txtQtdeMinima.setToolTipText("Quantidade do produto em estoque.");
		formToolkit.adapt(txtQtdeMinima, true, true);

		Button btnQuantidadeTotal = new Button(compositeValor, SWT.NONE);
		// Same lock and unlock flow as the purchase value, using the stock-password preference and
		// the ALTERAR_ESTOQUE request type.
		btnQuantidadeTotal.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				if (txtQtdeMinima.isEnabled())
					txtQtdeMinima.setEnabled(false);
				else {
					if (PreferenciaHelper.getPreferenciaEmpresaLogada() != null && PreferenciaHelper.getPreferenciaEmpresaLogada().isInformarSenhaAlterarEstoque() && UsuarioHelper.getUsuarioLogado().getPapel().isEdicaoProduto()) {
						SolicitacaoSenhaDialog solicitacaoSenha = new SolicitacaoSenhaDialog(SolicitacaoSenhaDialog.TipoSolicitacao.ALTERAR_ESTOQUE);
						if (solicitacaoSenha.open() == Window.OK) {
							String questao = "Tem certeza que deseja alterar a quantidade do produto?";
							int ret = MessageHelper.openQuestionYesNo(questao);
							if (ret == IDialogConstants.YES_ID) {
								txtQtdeMinima.setEnabled(!txtQtdeMinima.isEnabled());
							} else if (ret == IDialogConstants.NO_ID) {
								txtQtdeMinima.setEnabled(false);
							}

						}
					} else {
						if (UsuarioHelper.getUsuarioLogado().getPapel().isEdicaoProduto()) {
							String questao = "Tem certeza que deseja alterar a quantidade do produto?";
							int ret = MessageHelper.openQuestionYesNo(questao);
							if (ret == IDialogConstants.YES_ID) {
								txtQtdeMinima.setEnabled(!txtQtdeMinima.isEnabled());
							} else if (ret == IDialogConstants.NO_ID) {
								txtQtdeMinima.setEnabled(false);
							}
						} else {
							NotifierHelper.notifyErro("Ocorreu um erro", "Voc\u00ea n\u00E3o possui permiss\u00E3o para editar produto!");
						}
					}
				}

			}
		});

		btnQuantidadeTotal.setImage(ImageEnum.ICONE_EDITAR.getImage());
		btnQuantidadeTotal.setToolTipText("Pressione o bot\u00E3o para liberar a edi\u00E7\u00E3o da quantidade total do produto!");
		formToolkit.adapt(btnQuantidadeTotal, true, true);
		// Only saved products can unlock the quantity. After saving, salvarRegistro records a
		// stock movement when the unlocked value differs from quantidadeInicial.
		btnQuantidadeTotal.setEnabled(viewModel.getProduto().getId() != null);

		txtEstoqueMinimo = new NumberTextField(compositeValor, SWT.BORDER, casasAposVirgulaUnidades);
		txtEstoqueMinimo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		txtEstoqueMinimo.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {

				atalhosPadrao(e);
			}
		});
		txtEstoqueMinimo.setToolTipText("Quantidade do produto em estoque.");
		formToolkit.adapt(txtEstoqueMinimo, true, true);

		txtEstoqueReservado = new NumberVirgulaTextField(compositeValor, SWT.BORDER);
		txtEstoqueReservado.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		// Reserved stock is display-only. It is bound to the view model's estoqueReservado, not to
		// a product property.
		txtEstoqueReservado.setEnabled(false);
		txtEstoqueReservado.setToolTipText("Quantidade do estoque que foi reservada");
		formToolkit.adapt(txtEstoqueReservado, true, true);

		new Label(compositeValor, SWT.NONE);

		btnUtilizarPrecificacao = new Button(compositeValor, SWT.CHECK);
		formToolkit.adapt(btnUtilizarPrecificacao, true, true);
		btnUtilizarPrecificacao.setText("Usar precifica\u00E7\u00E3o");
		// Ticking pricing enables its inputs, seeds a zero acquisition cost from the main purchase
		// value and a zero margin from the product's profit percentage, then computes the price.
		// Unticking copies the acquisition cost, margin and computed sale price back into the main
		// fields and onto the product, so the last computed values stay in force.
		btnUtilizarPrecificacao.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				verificaUtilizarPrecificacao(btnUtilizarPrecificacao.getSelection());
				if (btnUtilizarPrecificacao.getSelection()) {
					if (txtCustoAquisicao.getText() != null && !txtCustoAquisicao.getText().isEmpty()) {
						BigDecimal valorCompra = new BigDecimal(txtCustoAquisicao.getText().replace(".", "").replace(",", "."));
						if (valorCompra.compareTo(BigDecimal.ZERO) == 0) {
							// Formats with the default currency instance and strips the R$ prefix.
							// Under a Brazilian default locale, 1234.5 becomes 1.234,50, which is
							// the same text form the money fields parse.
							txtCustoAquisicao.setText(NumberFormat.getCurrencyInstance().format(new BigDecimal(txtValorCompra.getText().replace(".", "").replace(",", "."))).replace("R$ ", ""));

						}
					}
					if (txtMargemLucroDesejada.getText() != null && !txtMargemLucroDesejada.getText().isEmpty()) {
						BigDecimal percentual = new BigDecimal(txtMargemLucroDesejada.getText().replace(".", "").replace(",", "."));
						if (percentual.compareTo(BigDecimal.ZERO) == 0) {
							// A null profit percentage is shown as zero, so the margin field never
							// receives an empty string that calcularValorVendaPrecificacao could
							// not parse.
							txtMargemLucroDesejada.setText(NumberFormat.getCurrencyInstance().format(viewModel.getProduto().getPercentualLucro() != null ? viewModel.getProduto().getPercentualLucro() : BigDecimal.ZERO).replace("R$ ", ""));
						}

					}
					calcularValorVendaPrecificacao();
				} else {
					if (txtCustoAquisicao.getText() != null && !txtCustoAquisicao.getText().isEmpty()) {
						txtValorCompra.setText(txtCustoAquisicao.getText());
						viewModel.getProduto().setValorCompra(new BigDecimal(txtCustoAquisicao.getText().replace(".", "").replace(",", ".")));
					}
					if (txtMargemLucroDesejada.getText() != null && !txtMargemLucroDesejada.getText().isEmpty()) {
						if (txtPercLucro != null)
							txtPercLucro.setText(txtMargemLucroDesejada.getText());
						viewModel.getProduto().setPercentualLucro(new BigDecimal(txtMargemLucroDesejada.getText().replace(".", "").replace(",", ".")));
					}
					if (txtValorVenda.getText() != null && !txtValorVenda.getText().isEmpty()) {
						txtValorComercial.setText(txtValorVenda.getText());
						viewModel.getProduto().setValorUnitarioComercial(new BigDecimal(txtValorVenda.getText().replace(".", "").replace(",", ".")));
					}
				}
			}
		});

		Section sctnImagem = formToolkit.createSection(compositePrecoImagem, Section.TITLE_BAR);
		// The image section spans two grid rows, so it sits beside both the values section and the
		// composite below it.
		GridData gdsctnImagem = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 2);
		gdsctnImagem.widthHint = 195;
		sctnImagem.setLayoutData(gdsctnImagem);
		formToolkit.paintBordersFor(sctnImagem);

		Composite compositeImagem = formToolkit.createComposite(sctnImagem, SWT.NONE);
		GridLayout gl_compositeImagem = new GridLayout(2, false);
		gl_compositeImagem.marginWidth = 0;
		gl_compositeImagem.marginHeight = 0;
		compositeImagem.setLayout(gl_compositeImagem);
		compositeImagem.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, true, true, 2, 1));
		sctnImagem.setClient(compositeImagem);
		formToolkit.paintBordersFor(compositeImagem);

		Composite compositeBotoesImagem = formToolkit.createComposite(compositeImagem, SWT.NONE);
		GridLayout gl_compositeBotoesImagem = new GridLayout(1, false);
		gl_compositeBotoesImagem.marginWidth = 0;
		compositeBotoesImagem.setLayout(gl_compositeBotoesImagem);
		compositeBotoesImagem.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, true, 1, 1));
		formToolkit.paintBordersFor(compositeBotoesImagem);

		btnSelecionarImagem = formToolkit.createButton(compositeBotoesImagem, "", SWT.NONE);
		btnSelecionarImagem.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		btnSelecionarImagem.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {

				atalhosPadrao(e);
			}
		});
		btnSelecionarImagem.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.ITALIC));

		btnSelecionarImagem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				selecionarImagem();
			}
		});
		btnSelecionarImagem.setImage(ImageEnum.ICONE_BUSCAR.getImage());

		btnRemoverImagem = formToolkit.createButton(compositeBotoesImagem, "", SWT.NONE);
		btnRemoverImagem.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		btnRemoverImagem.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {

				atalhosPadrao(e);
			}
		});

		btnRemoverImagem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				removerImagemProduto();
			}
		});
		btnRemoverImagem.setImage(ImageEnum.ICONE_REMOVER.getImage());

		lblImagem = formToolkit.createLabel(compositeImagem, "", SWT.NONE);
		// Shows the stored product image, or the placeholder when there is none, scaled by
		// getLogoPDV.
		lblImagem.setImage(getLogoPDV(viewModel.getProduto()));
		lblImagem.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true, 1, 1));
		
		compositeUnidadeQuantidade = formToolkit.createComposite(compositePrecoImagem, SWT.NONE);
		compositeUnidadeQuantidade.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.paintBordersFor(compositeUnidadeQuantidade);
		GridLayout gl_compositeUnidadeQuantidade = new GridLayout(1, false);
		gl_compositeUnidadeQuantidade.marginHeight = 0;
		compositeUnidadeQuantidade.setLayout(gl_compositeUnidadeQuantidade);
		
		createSectionEstoque(compositeUnidadeQuantidade);

		// With the a prazo preference, the sale-price label is renamed to the cash price.
		// initDataBinding binds txtValorAPrazo only under the same preference.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada() != null && PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarValorPrazo()) {
			createFieldAPrazo(compositeValor);
		}

		Section sctnAdicionais = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnAdicionais.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
		formToolkit.paintBordersFor(sctnAdicionais);
		sctnAdicionais.setText("Informa\u00E7\u00F5es adicionais");

		Composite compositeAdicionais = formToolkit.createComposite(sctnAdicionais, SWT.NONE);
		formToolkit.paintBordersFor(compositeAdicionais);
		sctnAdicionais.setClient(compositeAdicionais);
		GridLayout gl_compositeAdicionais = new GridLayout(2, false);
		gl_compositeAdicionais.horizontalSpacing = 0;
		gl_compositeAdicionais.marginWidth = 0;
		gl_compositeAdicionais.marginHeight = 0;
		compositeAdicionais.setLayout(gl_compositeAdicionais);
		compositeAdicionais.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

		tabFolder = new TabFolder(compositeAdicionais, SWT.NONE);
		GridData gdtabFolder = new GridData(SWT.FILL, SWT.FILL, true, true, 13, 1);
		gdtabFolder.widthHint = 1120;
		tabFolder.setLayoutData(gdtabFolder);
		// On each tab switch, the selected tab's tables are refreshed through
		// atualizaTabelaTabClicada, which identifies the tab by its title text.
		tabFolder.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				TabItem selectedItem = tabFolder.getSelection()[0];
				for (TabItem tabItem : tabFolder.getItems()) {
					if (tabItem.equals(selectedItem))
						atualizaTabelaTabClicada(selectedItem);

				}
			}
		});

		// Tabs are appended in this order, so the NCM tab is index 0, which limparEditor selects
		// again. The fuel, differentiated-tax and medicine tabs are appended later, at the end, by
		// the ativarDesativar methods.
		this.tabItemNcm();


		if (!ModuloHelper.containsEmissorDocumentoFiscal())
			this.tabItemClassificacaoOrganizacao();


		this.tabItemPrecificacao();

		
        if (!ModuloHelper.containsEmissorDocumentoFiscal())
        	this.tabItemHistoricoTransacoes();

		if (!ModuloHelper.containsEmissorDocumentoFiscal())
			this.tabItemInformacoesAdicionais();

		this.tabItemInformacoesAdicionaisValidade();
		
		if (!ModuloHelper.containsEmissorDocumentoFiscal()) {

			this.tabItemBalanca();
	
			this.tabItemTabelaPreco();
		}



		this.tabItemLog();


		// Minimum stock is enabled when the company preference controls stock.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada() != null && PreferenciaHelper.getPreferenciaEmpresaLogada().getControlarEstoque()) {
			txtEstoqueMinimo.setEnabled(true);
		}
	
		



		if (!ModuloHelper.containsEmissorDocumentoFiscal()) {
			// For a saved product, the suppliers, purchase history, validity rows and sale-price
			// history are loaded from their services before binding, and the product's validity
			// date is derived from the validity rows.
			if (viewModel.getProduto().getId() != null) {
	
				atualizarTabelaFornecedores(new ProdutoFornecedorService().findAllByProduto(viewModel.getProduto()));
	
				viewModel.getProduto().setHistoricoCompra(new HistoricoPrecoCompraProdutoService().retornaHistoricoByProduto(viewModel.getProduto()));
				atualizarTabelaHistoricoCompra();
	
	
	
				// The validity list is put on the product first, so atualizaDataValidadeProduto
				// can find the earliest date. The table is then shown with a second list loaded
				// separately from the service.
				viewModel.getProduto().setControleValidade(new ControleValidadeProdutoService().retornaValidadesByProduto(viewModel.getProduto()));
				atualizarTabelaControleValidade(null);
	
				atualizaDataValidadeProduto(false);
				atualizarTabelaControleValidade(new ControleValidadeProdutoService().retornaValidadesByProduto(viewModel.getProduto()));
	
	
				atualizarTabelaHistoricoPrecoVenda();
			}
			// Runs for new products too, so their in-memory purchase history, often empty, is
			// shown sorted.
			atualizarTabelaHistoricoCompra();
		}

		// Builds the conditional tabs for flags already set on the loaded product. Each call ends
		// with initDataBinding.
		ativarDesativarTabCombustivel();

		ativarDesativarTabTributacaoDiferenciada();

		ativarDesativarTabMedicamento();



        
        // Runs before the final binding, so whatever code it sets on the product is shown by that
        // binding.
        viewModel.gerarCodigoSequencial();


		initDataBinding();

		carregarTextoNcmCst();
		
		// For a product that uses pricing, the acquisition cost and margin are refilled from
		// valorCompra and percentualLucro and the price is recomputed. This happens after binding,
		// so the other pricing fields already hold bound text that calcularValorVendaPrecificacao
		// can parse.
		if (viewModel.getProduto().isUtilizarPrecificacao()) {
			atualizaValoresIniciaisPrecificacao();
			calcularValorVendaPrecificacao();
		}

		// Enables or disables the five pricing inputs to match the product's flag.
		verificaUtilizarPrecificacao(viewModel.getProduto().isUtilizarPrecificacao());
		
		atualizarCamposNcmCst();

			// Reformats the stock quantity to the configured number of decimal places after
			// binding has filled it.
			calcularCasasDecimaisQuantidade();
		setShowSalvar(true);
		// Desativar is enabled only for a saved product that is not deactivated, and it acts only
		// when the question returns YES_ID.
		addBotao("Desativar | F11", new Action() {

	        @Override
	        public void run() {

	            // A return of YES_ID means "yes", consistent with the other confirmations in this
	            // dialog.
	            if (MessageHelper.openQuestionYesNo("Tem certeza que deseja desativar o registro?") == IDialogConstants.YES_ID) {
	                excluirDesativarRegistro();
	            }
	        }
	    }, "assets/desativar/desativar32.png", viewModel.getProduto().getId()!=null && !viewModel.isDesativado());
		// Reativar is enabled only for a deactivated product. It closes the dialog after the view
		// model reports success.
		addBotao("Reativar", new Action() {
			@Override
			public void run() {
				if (viewModel.reativarRegistro().isOK()) {
					MessageHelper.openInformation("Produto reativado com sucesso!");
					ProdutoDialog.this.close();
				}
			}
		}, "assets/redo/redo32.png", viewModel.isDesativado());
		// The import button is enabled only for new products, and produtosIntegracaoGtech also
		// returns at once for a saved one.
		addBotao("Importar Produto | F2", new Action() {
			@Override
			public void run() {
				produtosIntegracaoGtech();
			}
		}, "assets/integracao/integracaoNuvem32.png", viewModel.getProduto().getId() == null);
		
		return container;
	}
	
	//Ajusta o rótulo do valor de venda para o valor à vista
	private void createFieldAPrazo(Composite compositeValor) {		
		lblValorVenda.setText("Valor à vista");		
	}
	
	/**
	 * Builds the read-only audit tab: creation and change dates and users, plus the company name.
	 * All fields are disabled and are filled only through the log and empresa.nomeFantasia
	 * bindings.
	 */
	private void tabItemLog() {
		TabItem tbtmLog = new TabItem(tabFolder, SWT.NONE);
		tbtmLog.setText("Log");
		tbtmLog.setImage(ResourceManager.getPluginImage("log/log16.png"));
		
		Section sctnLog = formToolkit.createSection(tabFolder, Section.TITLE_BAR);
		tbtmLog.setControl(sctnLog);
		sctnLog.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		formToolkit.paintBordersFor(sctnLog);
		sctnLog.setText("Log");
		
		Composite compositeLog = formToolkit.createComposite(sctnLog, SWT.NONE);
		formToolkit.paintBordersFor(compositeLog);
		sctnLog.setClient(compositeLog);
		GridLayout gl_compositeLog = new GridLayout(2, false);
		gl_compositeLog.marginHeight = 0;
		compositeLog.setLayout(gl_compositeLog);
		
		Label lblDataCadastro = new Label(compositeLog, SWT.NONE);
		formToolkit.adapt(lblDataCadastro, true, true);
		lblDataCadastro.setText("Data cadastro");
		
		Label lblUsuarioCadastro = new Label(compositeLog, SWT.NONE);
		GridData gd_lblUsuarioCadastro = new GridData(SWT.LEFT, SWT.CENTER, false,
				false, 1, 1);
		gd_lblUsuarioCadastro.horizontalIndent = 5;
		lblUsuarioCadastro.setLayoutData(gd_lblUsuarioCadastro);
		formToolkit.adapt(lblUsuarioCadastro, true, true);
		lblUsuarioCadastro.setText("Usuário cadastro");
		
		// The date boxes take their Text control from VelvonorFormattedDateText. initDataBinding
		// converts between this text and the log dates in both directions.
		txtDataCadastro = new VelvonorFormattedDateText(compositeLog).getControl();		
		txtDataCadastro.setEnabled(false);
		GridData gdtxtDataCadastro = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdtxtDataCadastro.widthHint = 66;
		txtDataCadastro.setLayoutData(gdtxtDataCadastro);
		formToolkit.adapt(txtDataCadastro, true, true);
		
		txtUsuarioCadastro = new Text(compositeLog, SWT.BORDER);
		txtUsuarioCadastro.setEnabled(false);
		GridData gd_txtUsuarioCadastro = new GridData(SWT.FILL, SWT.CENTER, true,
				false, 1, 1);
		gd_txtUsuarioCadastro.horizontalIndent = 5;
		txtUsuarioCadastro.setLayoutData(gd_txtUsuarioCadastro);
		formToolkit.adapt(txtUsuarioCadastro, true, true);
        
        Label lblDataAlteracao = new Label(compositeLog, SWT.NONE);
        formToolkit.adapt(lblDataAlteracao, true, true);
        lblDataAlteracao.setText("Data alteração");
        
        Label lblUsuarioAlteracao = new Label(compositeLog, SWT.NONE);
        GridData gd_lblUsuarioAlteracao = new GridData(SWT.LEFT, SWT.CENTER, false,
				false, 1, 1);
        gd_lblUsuarioAlteracao.horizontalIndent = 5;
        lblUsuarioAlteracao.setLayoutData(gd_lblUsuarioAlteracao);
        formToolkit.adapt(lblUsuarioAlteracao, true, true);
        lblUsuarioAlteracao.setText("Usuário alteração");
        
        txtDataAlteracao = new VelvonorFormattedDateText(compositeLog).getControl();
        txtDataAlteracao.setEnabled(false);
        txtDataAlteracao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(txtDataAlteracao, true, true);
        
        txtUsuarioAlteracao = new Text(compositeLog, SWT.BORDER);
        txtUsuarioAlteracao.setEnabled(false);
        GridData gd_txtUsuarioAlteracao = new GridData(SWT.FILL, SWT.CENTER, true, false,
				1, 1);
        gd_txtUsuarioAlteracao.horizontalIndent = 5;
        txtUsuarioAlteracao.setLayoutData(gd_txtUsuarioAlteracao);
        formToolkit.adapt(txtUsuarioAlteracao, true, true);
        
        Label lblEmpresa = new Label(compositeLog, SWT.NONE);
        formToolkit.adapt(lblEmpresa, true, true);
        lblEmpresa.setText("Empresa");
        
        new Label(compositeLog, SWT.NONE);
        
        txtEmpresa = new Text(compositeLog, SWT.BORDER);
        txtEmpresa.setEnabled(false);
        txtEmpresa.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        formToolkit.adapt(txtEmpresa, true, true);
	}
	
	
	
	/**
	 * Builds the conversion factor tab: the standard unit factor, the
	 * supplier-specific conversion list and the stock conversion field.
	 */
	private void tabItemInformacoesAdicionais() {
		// The tab title must stay "Fator de conversão", because atualizaTabelaTabClicada matches
		// this exact text to refresh the factor table.
		tbtmInfAdicional = new TabItem(tabFolder, SWT.NONE);
		tbtmInfAdicional.setImage(ResourceManager.getPluginImage("funcoes/about.png"));
		tbtmInfAdicional.setText("Fator de conversão");

		Composite compositeInformacoesAdicionais = new Composite(tabFolder, SWT.NONE);
		tbtmInfAdicional.setControl(compositeInformacoesAdicionais);
		formToolkit.paintBordersFor(compositeInformacoesAdicionais);
		GridLayout gl_compositeInformacoesAdicionais = new GridLayout(2, false);
		compositeInformacoesAdicionais.setLayout(gl_compositeInformacoesAdicionais);
		compositeInformacoesAdicionais.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		final Section sctnFatorPadrao = formToolkit.createSection(compositeInformacoesAdicionais, Section.TITLE_BAR);
		sctnFatorPadrao.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnFatorPadrao);
		sctnFatorPadrao.setText("Fator de conversão padrão");

		Composite compositeFatorPadrao = formToolkit.createComposite(sctnFatorPadrao, SWT.NONE);
		formToolkit.paintBordersFor(compositeFatorPadrao);
		sctnFatorPadrao.setClient(compositeFatorPadrao);
		GridLayout glCompositeFatorPadrao = new GridLayout(4, false);
		glCompositeFatorPadrao.marginHeight = 0;
		compositeFatorPadrao.setLayout(glCompositeFatorPadrao);

		Label lblUnidadeCompra = new Label(compositeFatorPadrao, SWT.NONE);
		formToolkit.adapt(lblUnidadeCompra, true, true);
		lblUnidadeCompra.setText("UN. Compra");
		new Label(compositeFatorPadrao, SWT.NONE);

		Label lblUnVenda = new Label(compositeFatorPadrao, SWT.NONE);
		formToolkit.adapt(lblUnVenda, true, true);
		lblUnVenda.setText("UN. Venda");
		new Label(compositeFatorPadrao, SWT.NONE);

		txtUnCompra = new Text(compositeFatorPadrao, SWT.BORDER);
		// The purchase unit box is read-only and disabled. It changes only through
		// selecionarUnidadeMedidaCompra.
		txtUnCompra.setEditable(false);
		txtUnCompra.setEnabled(false);
		txtUnCompra.setToolTipText("Unidade de medida da nota de compra");
		txtUnCompra.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// The box was just created, so its text is empty here and unidadeCompra always starts as
		// CAIXA.
		unidadeCompra = txtUnCompra.getText().isEmpty() ? "CAIXA" : txtUnCompra.getText();

		Button btnSelecionarUnCompra = new Button(compositeFatorPadrao, SWT.NONE);
		formToolkit.adapt(btnSelecionarUnCompra, true, true);
		btnSelecionarUnCompra.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnSelecionarUnCompra.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				selecionarUnidadeMedidaCompra();
			}

		});

		txtUnVenda = new Text(compositeFatorPadrao, SWT.BORDER);
		txtUnVenda.setEnabled(false);
		txtUnVenda.setEditable(false);
		txtUnVenda.setToolTipText("Unidade de medida do produto para venda");
		txtUnVenda.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// The sale unit falls back to UNIDADES when the product has no commercial unit yet,
		// otherwise it uses that unit's description.
		unidadeVenda = viewModel.getProduto().getUnidadeMedidaComercial() == null ? "UNIDADES"
				: viewModel.getProduto().getUnidadeMedidaComercial().getDescricao();

		Button btnSelecionarUnVenda = new Button(compositeFatorPadrao, SWT.NONE);
		formToolkit.adapt(btnSelecionarUnVenda, true, true);
		btnSelecionarUnVenda.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnSelecionarUnVenda.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				selecionarUnidadeMedida();
			}
		});

		Composite compositeMensagemInformativa = formToolkit.createComposite(compositeFatorPadrao, SWT.NONE);
		compositeMensagemInformativa.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 4, 1));
		formToolkit.paintBordersFor(compositeMensagemInformativa);
		GridLayout glCompositeMensagemInformativa = new GridLayout(3, false);
		compositeMensagemInformativa.setLayout(glCompositeMensagemInformativa);

		// With the initial units this builds "Um(a) CAIXA equivale a ", the left half of the
		// sentence, whose right half is the factor box and the sale unit label.
		msgInformativa = new StringBuilder("Um(a) ").append(unidadeCompra).append(" equivale a ").toString();

		final Section sctnConversaoPersonalizada = formToolkit.createSection(compositeInformacoesAdicionais,
				Section.TITLE_BAR);
		sctnConversaoPersonalizada.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 2));
		formToolkit.paintBordersFor(sctnConversaoPersonalizada);
		sctnConversaoPersonalizada.setText("Conversão personalizada");

		Composite compositeConversao = new Composite(sctnConversaoPersonalizada, SWT.NONE);
		formToolkit.adapt(compositeConversao);
		formToolkit.paintBordersFor(compositeConversao);
		sctnConversaoPersonalizada.setClient(compositeConversao);
		GridLayout gl_compositeConversao = new GridLayout(4, false);
		gl_compositeConversao.marginHeight = 0;
		compositeConversao.setLayout(gl_compositeConversao);

		formToolkit.createLabel(compositeConversao, "Fornecedor", SWT.NONE);
		new Label(compositeConversao, SWT.NONE);
		formToolkit.createLabel(compositeConversao, "Fator de conversão", SWT.NONE);
		new Label(compositeConversao, SWT.NONE);

		txtConversaoFornecedor = new Text(compositeConversao, SWT.BORDER);
		txtConversaoFornecedor.setEnabled(false);
		txtConversaoFornecedor.setEditable(false);
		txtConversaoFornecedor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Button btnSelecionarFornecedorFator = new Button(compositeConversao, SWT.NONE);
		formToolkit.adapt(btnSelecionarFornecedorFator, true, true);
		btnSelecionarFornecedorFator.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnSelecionarFornecedorFator.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// Choosing a supplier only stores it and shows its name. Nothing is added to the
				// product until the add button is pressed.
				final ClienteFornecedor fornecedor = DialogHelper.openFornecedoresSelectionDialog();
				if (fornecedor != null) {
					fornecedorFatorConversao = fornecedor;
					txtConversaoFornecedor.setText(fornecedorFatorConversao.getNome());
				}
			}
		});

		txtFatorFornecedor = new Text(compositeConversao, SWT.BORDER);
		txtFatorFornecedor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		final Button btnAdicionarFator = new Button(compositeConversao, SWT.NONE);
		// Adds a supplier-specific factor. It needs a chosen supplier and a positive number typed
		// as 2,5 or 1.000,5 (dots removed, comma turned into a point). A factor already on the
		// list, according to contains and therefore FatorConversaoFornecedor.equals, is ignored
		// silently. Unparsable text is logged and reported to the user.
		btnAdicionarFator.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				try {
					if (fornecedorFatorConversao == null	|| txtFatorFornecedor.getText().isEmpty()) {
						return;
					}
					// Zero and negative factors are rejected with a warning. For example, 0,0
					// parses to 0 and stops here.
					if (new BigDecimal(txtFatorFornecedor.getText()
														.replace(".", "")
														.replace(",", "."))
														.compareTo(BigDecimal.ZERO) <= 0) {
						NotifierHelper.notifyWarn("Atenção!", "Fator de conversão não pode ser zero.");
						return;
					}
					final FatorConversaoFornecedor fator = new FatorConversaoFornecedor(fornecedorFatorConversao,
																						new BigDecimal(txtFatorFornecedor.getText().replace(".", "")
																														  			.replace(",", ".")));

					// The factor is linked to the current product before the duplicate check, so
					// that link is part of what contains compares.
					fator.setProduto(viewModel.getProduto());
					if (viewModel.getProduto().getListaFatoresConversao().contains(fator)) {
						return;
					}
					viewModel.getProduto().getListaFatoresConversao().add(fator);
					atualizarTabelaFatorConversao();

				}catch (NumberFormatException e1) {
					log.error("Ocorreu um erro ao converter o fator de conversão em bigdecimal");
					MessageHelper.openError("Número inválido! Selecione um número com até 10 casas inteiras e 25 casas decimais");
				}
			}
		});
		formToolkit.adapt(btnAdicionarFator, true, true);
		btnAdicionarFator.setImage(ImageEnum.ICONE_ADICIONAR.getImage());

		tvFatorFornecedor = new TableViewer(compositeConversao, SWT.BORDER | SWT.FULL_SELECTION);
		tvFatorFornecedor.setContentProvider(ArrayContentProvider.getInstance());
		final Table tableFatorFornecedores = tvFatorFornecedor.getTable();
		tableFatorFornecedores.setLinesVisible(true);
		tableFatorFornecedores.setHeaderVisible(true);
		tableFatorFornecedores.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
		formToolkit.paintBordersFor(tableFatorFornecedores);

		final TableViewerColumn tvcFornecedor = new TableViewerColumn(tvFatorFornecedor, SWT.NONE);
		tvcFornecedor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(final Object element) {
				final FatorConversaoFornecedor fator = (FatorConversaoFornecedor) element;
				return fator.getFornecedor() != null ? fator.getFornecedor().getNome() : "";
			}
		});
		final TableColumn tblclmnFornecedor = tvcFornecedor.getColumn();
		tblclmnFornecedor.setWidth(250);
		tblclmnFornecedor.setText("Fornecedor");

		final TableViewerColumn tvcFatorConversao = new TableViewerColumn(tvFatorFornecedor, SWT.NONE);
		tvcFatorConversao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(final Object element) {
				final FatorConversaoFornecedor fator = (FatorConversaoFornecedor) element;
				// A factor with no value is displayed as 1.
				return fator.getFatorConversao() != null ? fator.getFatorConversao().toString() : "1";
			}
		});
		final TableColumn tblclmnFatorConversao = tvcFatorConversao.getColumn();
		tblclmnFatorConversao.setWidth(120);
		tblclmnFatorConversao.setText("Fator de conversão");

		final Menu menuFatorConversao = new Menu(tableFatorFornecedores);
		tableFatorFornecedores.setMenu(menuFatorConversao);

		final MenuItem mntmFatorConversao = new MenuItem(menuFatorConversao, SWT.NONE);
		// Removes the selected factor after confirmation. An empty selection does nothing.
		mntmFatorConversao.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				final IStructuredSelection selecao = (IStructuredSelection) tvFatorFornecedor.getSelection();
				if (selecao.isEmpty()) {
					return;
				}
				final FatorConversaoFornecedor fator = (FatorConversaoFornecedor) selecao.getFirstElement();
				if (MessageHelper.openConfirm("Deseja excluir o fator de conversão selecionado?")) {
					viewModel.getProduto().getListaFatoresConversao().remove(fator);
					atualizarTabelaFatorConversao();
				}
			}
		});
		mntmFatorConversao.setImage(ImageEnum.ICONE_REMOVER.getImage());
		mntmFatorConversao.setText("Remover");

		lblMensagemInformativa = formToolkit.createLabel(compositeMensagemInformativa, msgInformativa, SWT.CENTER);
		lblMensagemInformativa.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lblMensagemInformativa.setAlignment(SWT.LEFT);
		lblMensagemInformativa.setForeground(SWTResourceManager.getColor(SWT.COLOR_LIST_FOREGROUND));
		lblMensagemInformativa.setFont(SWTResourceManager.getFont("", 13, SWT.NONE));
		lblMensagemInformativa.setText(msgInformativa);

		// Msg informativa
		txtMsgInformativa = new Text(compositeMensagemInformativa, SWT.BORDER);
		final GridData gd_txtMsgInformativa = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_txtMsgInformativa.widthHint = 35;
		txtMsgInformativa.setLayoutData(gd_txtMsgInformativa);
		txtMsgInformativa.setFont(SWTResourceManager.getFont("Ubuntu", 14, SWT.NONE));
		formToolkit.adapt(txtMsgInformativa, true, true);
		// The sentence box and txtConversaoEstoque mirror each other on every key release, so
		// typing in either one keeps both showing the same factor.
		txtMsgInformativa.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(final KeyEvent e) {
				txtConversaoEstoque.setText(txtMsgInformativa.getText());
			}
		});

		txtMsgInformativa.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(final FocusEvent e) {
				// Only for products from an entry invoice: the unit cost becomes the invoice cost
				// divided by the factor. For example, 120,00 for a box with factor 12 gives 10,00.
				// A parse failure is logged and the purchase value is left as it was.
				if (viewModel.getProduto().isOrigemNotaEntrada()) {
					try {
						final BigDecimal valorCompra = MoneyHelper.dividir(viewModel.getProduto().getValorCustoNotaEntrada(),
								NumberHelper.parseBigDecimal(txtMsgInformativa.getText()));
						viewModel.getProduto().setValorCompra(valorCompra);
					} catch (ParseException e1) {
						log.error(e1.getMessage(), e1);
					}
					initDataBinding();
				}
			}
		});

		lblMsgInformativa2 = new Label(compositeMensagemInformativa, SWT.NONE);
		lblMsgInformativa2.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		lblMsgInformativa2.setForeground(SWTResourceManager.getColor(SWT.COLOR_LIST_FOREGROUND));
		lblMsgInformativa2.setFont(SWTResourceManager.getFont("", 13, SWT.NONE));
		formToolkit.adapt(lblMsgInformativa2, true, true);
		lblMsgInformativa2.setText(unidadeVenda);

		final Section sctnConversaoEstoque = formToolkit.createSection(compositeInformacoesAdicionais,
				Section.TITLE_BAR);
		final GridData gdSctnConversaoEstoque = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gdSctnConversaoEstoque.minimumWidth = 185;
		sctnConversaoEstoque.setLayoutData(gdSctnConversaoEstoque);
		formToolkit.paintBordersFor(sctnConversaoEstoque);
		sctnConversaoEstoque.setText("Conversão de estoque");

		Composite compositeConversaoEstoque = formToolkit.createComposite(sctnConversaoEstoque, SWT.NONE);
		formToolkit.paintBordersFor(compositeConversaoEstoque);
		sctnConversaoEstoque.setClient(compositeConversaoEstoque);
		GridLayout gl_compositeConversaoEstoque = new GridLayout(1, false);
		gl_compositeConversaoEstoque.marginHeight = 0;
		compositeConversaoEstoque.setLayout(gl_compositeConversaoEstoque);

		Label lblFatorconversao = new Label(compositeConversaoEstoque, SWT.NONE);
		lblFatorconversao.setAlignment(SWT.RIGHT);
		formToolkit.adapt(lblFatorconversao, true, true);
		lblFatorconversao.setText("Fator de conversão");

		// Stock conversion factor. It is bound to the product's fatorConversao with a converter
		// that allows up to 25 decimal places.
		txtConversaoEstoque = new NumberVirgulaTextField(compositeConversaoEstoque);
		txtConversaoEstoque.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(final KeyEvent e) {
				txtMsgInformativa.setText(txtConversaoEstoque.getText());
			}
		});
		txtConversaoEstoque.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(final FocusEvent e) {
				// Same recalculation as the sentence box, but an empty or non-positive factor
				// keeps the invoice cost undivided. Factor 0, for instance, sets valorCompra to
				// getValorCustoNotaEntrada.
				if (viewModel.getProduto().isOrigemNotaEntrada()) {
					 try {
						 BigDecimal valorCompra = NumberHelper.parseBigDecimal(txtConversaoEstoque.getText());
						 if (!txtConversaoEstoque.getText().isEmpty() && valorCompra.compareTo(BigDecimal.ZERO) > 0) {
							 valorCompra = MoneyHelper.dividir(viewModel.getProduto().getValorCustoNotaEntrada(), valorCompra);
						 } else {
							 valorCompra = viewModel.getProduto().getValorCustoNotaEntrada();
						 }
						 viewModel.getProduto().setValorCompra(valorCompra);
					} catch (ParseException e1) {
						log.error(e1.getMessage(), e1);
					}
					initDataBinding();
				}
			}
		});
		GridData gdtxtConversaoEstoque = new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1);
		gdtxtConversaoEstoque.widthHint = 60;
		txtConversaoEstoque.setLayoutData(gdtxtConversaoEstoque);
		formToolkit.adapt(txtConversaoEstoque, true, true);
		txtConversaoEstoque.setToolTipText("Valor por qual será multiplicado a quantidade da nota de compra");
		
		// Filled once the dialog has finished building. The disposal check covers a dialog closed
		// before this deferred task runs.
		Display.getCurrent().asyncExec(()->{
			if(!tvFatorFornecedor.getTable().isDisposed()) {				
				atualizarTabelaFatorConversao();
			}
		});
		// The table is styled once with false when built, and again with true on every resize.
		TabelaHelper.personalizaTabela(tvFatorFornecedor, false, null);
		tvFatorFornecedor.getTable().addListener( SWT.Resize,new Listener() {
			public void handleEvent( Event event ) {
				TabelaHelper.personalizaTabela(tvFatorFornecedor,true,null);}});
	}

	/**
	 * Clears the product's conversion factor and empties both mirrored factor boxes.
	 */
	protected void limparConversaoPadrao() {
		viewModel.getProduto().setFatorConversao(null);
		txtMsgInformativa.setText("");
		txtConversaoEstoque.setText("");
	}

	private void createSectionEstoque(Composite composite) {
		if (ModuloHelper.containsEmissorDocumentoFiscal())
			return;

	}

	/**
	 * Builds the transactions tab: purchase history on the left, with add and remove actions, and
	 * sale-price history on the right. Both tables are filled by deferred tasks after the dialog
	 * is built.
	 */
	private void tabItemHistoricoTransacoes() {
		TabItem tbtmHistoricoCompra = new TabItem(tabFolder, SWT.NONE);
		tbtmHistoricoCompra.setImage(ResourceManager.getPluginImage("funcoes/list16.png"));
		// The title must match the text atualizaTabelaTabClicada compares, which is written there
		// with unicode escapes.
		tbtmHistoricoCompra.setText("Histórico de Transações");

		Composite container = formToolkit.createComposite(tabFolder, SWT.NONE);
		tbtmHistoricoCompra.setControl(container);
		formToolkit.paintBordersFor(container);
		GridLayout gl_container = new GridLayout(2, false);
		container.setLayout(gl_container);
		container.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

		Section sctnHistoricoCompra = formToolkit.createSection(container, Section.TITLE_BAR);
		tbtmHistoricoCompra.setControl(container);
		sctnHistoricoCompra.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(sctnHistoricoCompra);
		sctnHistoricoCompra.setText("Histórico de compra");
		
		Composite compositeHistoricoCompra = formToolkit.createComposite(sctnHistoricoCompra, SWT.NONE);
		formToolkit.paintBordersFor(compositeHistoricoCompra);
		GridLayout gl_compositeHistoricoCompra = new GridLayout(1, false);
		gl_compositeHistoricoCompra.marginHeight = 0;
		compositeHistoricoCompra.setLayout(gl_compositeHistoricoCompra);
		sctnHistoricoCompra.setClient(compositeHistoricoCompra);
		
		
		Button btnAdicionarHistorico = new Button(compositeHistoricoCompra, SWT.NONE);
		btnAdicionarHistorico.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		btnAdicionarHistorico.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				AdicionarHistoricoPrecoCompraProdutoDialog dialog = new AdicionarHistoricoPrecoCompraProdutoDialog(viewModel.getProduto());
				// After adding, the list is re-sorted newest first, and the newest entry's unit
				// value becomes both valorCompra and custoAquisicao. valorInicial moves to that
				// value, so salvarRegistro does not write a second history entry for the same
				// change.
				if (dialog.open() == Window.OK) {
					viewModel.getProduto().getHistoricoCompra().add(dialog.getHistorico());
					atualizarTabelaHistoricoCompra();
					viewModel.getProduto().setValorCompra(viewModel.getProduto().getHistoricoCompra().get(0).getValorUnitario());
					viewModel.getProduto().setCustoAquisicao(viewModel.getProduto().getHistoricoCompra().get(0).getValorUnitario());
					valorInicial = viewModel.getProduto().getValorCompra();
					initDataBinding();
				}
			}
		});
		btnAdicionarHistorico.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
		formToolkit.adapt(btnAdicionarHistorico, true, true);
		
		tvHistoricoCompra = new TableViewer(compositeHistoricoCompra, SWT.BORDER | SWT.FULL_SELECTION);
		tvHistoricoCompra.setContentProvider(ArrayContentProvider.getInstance());
		tvHistoricoCompra.setInput(viewModel.getProduto().getHistoricoCompra());
		Table tbHistoricoCompra = tvHistoricoCompra.getTable();
		tbHistoricoCompra.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.NORMAL));
		tbHistoricoCompra.setLinesVisible(true);
		tbHistoricoCompra.setHeaderVisible(true);
		GridData gd_tbHistoricoCompra = new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1);
		gd_tbHistoricoCompra.widthHint = 420;
		tbHistoricoCompra.setLayoutData(gd_tbHistoricoCompra);
		formToolkit.paintBordersFor(tbHistoricoCompra);
		
		
		TableViewerColumn tvcDataCompra = new TableViewerColumn(tvHistoricoCompra, SWT.NONE);
		tvcDataCompra.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				return FormatterHelper.formatDate(((HistoricoPrecoCompraProduto) element).getData());
			}
		});
		TableColumn tblclmnDataCompra = tvcDataCompra.getColumn();
		tblclmnDataCompra.setWidth(80);
		tblclmnDataCompra.setText("DT COMPRA");
		
		TableViewerColumn tvcFornecedor = new TableViewerColumn(tvHistoricoCompra, SWT.NONE);
		tvcFornecedor.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				HistoricoPrecoCompraProduto hist = ((HistoricoPrecoCompraProduto) element);
				return (hist.getFornecedor() != null ? hist.getFornecedor().getNome() : "");
			}
		});
		TableColumn tblclmnFornecedor = tvcFornecedor.getColumn();
		tblclmnFornecedor.setWidth(167);
		tblclmnFornecedor.setText("FORNECEDOR");
		
		TableViewerColumn tvcFornecedorCNPJ = new TableViewerColumn(tvHistoricoCompra, SWT.NONE);
		tvcFornecedorCNPJ.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				HistoricoPrecoCompraProduto hist = ((HistoricoPrecoCompraProduto) element);
				return (hist.getFornecedor() != null ? hist.getFornecedor().getCpfCnpj() : "");
			}
		});
		TableColumn tblclmnFornecedorCnpj = tvcFornecedorCNPJ.getColumn();
		tblclmnFornecedorCnpj.setWidth(100);
		tblclmnFornecedorCnpj.setText("CNPJ");
		
		TableViewerColumn tvcQuantidade = new TableViewerColumn(tvHistoricoCompra, SWT.NONE);
		tvcQuantidade.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				HistoricoPrecoCompraProduto hist = ((HistoricoPrecoCompraProduto) element);
				// An empty quantity cell means no quantity is stored; values are formatted with
				// the configured quantity decimal places.
				return (hist.getQuantidade() != null ? FormatterHelper.getDecimalFormat(casasAposVirgulaUnidades).format(hist.getQuantidade()) : "");
			}
		});
		TableColumn tblclmnQuantidade = tvcQuantidade.getColumn();
		tblclmnQuantidade.setWidth(60);
		tblclmnQuantidade.setText("QTDE");
		
		TableViewerColumn tvcValorCompra = new TableViewerColumn(tvHistoricoCompra, SWT.NONE);
		tvcValorCompra.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				return FormatterHelper.getDecimalFormat(casasAposVirgulaValorUnitario).format(((HistoricoPrecoCompraProduto) element).getValorUnitario());
			}
		});
		TableColumn tblclmnValorCompra = tvcValorCompra.getColumn();
		tblclmnValorCompra.setWidth(90);
		tblclmnValorCompra.setText("VL COMPRA");
		
		TableViewerColumn tvcNotaEntradaNfe = new TableViewerColumn(tvHistoricoCompra, SWT.NONE);
		tvcNotaEntradaNfe.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				return ((HistoricoPrecoCompraProduto) element).getNotaEntrada() != null ? ((HistoricoPrecoCompraProduto) element).getNotaEntrada().getNumero().toString() : "";
			}
		});
		TableColumn tblclmnNotaEntradaNfe = tvcNotaEntradaNfe.getColumn();
		tblclmnNotaEntradaNfe.setWidth(65);
		tblclmnNotaEntradaNfe.setText("Nº NF-E");
		
		TableViewerColumn tvcUsuarioLancamento = new TableViewerColumn(tvHistoricoCompra, SWT.NONE);
		tvcUsuarioLancamento.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				// Shows who recorded the entry: the entry's own log user when present, otherwise
				// the user who registered the linked entry invoice, otherwise an empty cell.
				if (((HistoricoPrecoCompraProduto) element).getLog() != null)
					return ((HistoricoPrecoCompraProduto) element).getLog().getUsuarioCadastro().getNome();
				else if (((HistoricoPrecoCompraProduto) element).getNotaEntrada() != null)
					return ((HistoricoPrecoCompraProduto) element).getNotaEntrada().getLog().getUsuarioCadastro().getNome();
				return "";
			}
		});
		TableColumn tblclmnUsuarioLancamento = tvcUsuarioLancamento.getColumn();
		tblclmnUsuarioLancamento.setWidth(100);
		tblclmnUsuarioLancamento.setText("USUÁRIO");
		
		Menu menuHistoricoCompra = new Menu(tbHistoricoCompra);
		tbHistoricoCompra.setMenu(menuHistoricoCompra);
		
		MenuItem mntmRemoverHistorico = new MenuItem(menuHistoricoCompra, SWT.NONE);
		// Removing history also saves the product. Entries that came from an entry invoice are
		// refused, and an empty selection does nothing.
		mntmRemoverHistorico.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				HistoricoPrecoCompraProduto hist;
				IStructuredSelection selecao = (IStructuredSelection) tvHistoricoCompra.getSelection();
				if (selecao.isEmpty())
					return;
				hist = (HistoricoPrecoCompraProduto) selecao.getFirstElement();
				if (hist.getNotaEntrada() != null) {
					NotifierHelper.notifyWarn("Atenção!", "Esse histórico vem de uma Nota Fiscal de Compra e não pode ser removido.");
					return;
				}
				if (MessageHelper.openConfirm("Deseja excluir histórico selecionado?\nObs.: Para excluir o histórico o produto será salvo.")) {
					// The stored stock quantity is reloaded before the save below, so a quantity
					// edited but not yet saved in the form is not written by this removal.
					if (viewModel.getProduto().getId() != null) {
						viewModel.getProduto().setQuantidadeMinima(viewModel.find(viewModel.getProduto().getId()).getQuantidadeMinima());
					}
					viewModel.getProduto().getHistoricoCompra().remove(hist);
					// Only an entry that was already persisted needs deleting through the service.
					// An unsaved one just leaves the list.
					if (hist.getId() != null) {
						HistoricoPrecoCompraProdutoService service = new HistoricoPrecoCompraProdutoService();
						service.setHistorico(hist);
						service.remover();
					}
					// The refresh sorts the remaining entries newest first, so get(0) below reads
					// the latest remaining value.
					atualizarTabelaHistoricoCompra();
					// sem histórico restante, o valor de compra atual é mantido
					if (!viewModel.getProduto().getHistoricoCompra().isEmpty()) {
						viewModel.getProduto().setValorCompra(viewModel.getProduto().getHistoricoCompra().get(0).getValorUnitario());
					}
					// Saves the product with the updated list and purchase value, then rebinds so
					// the form shows the result.
					viewModel.saveOrUpdate();
					initDataBinding();
					MessageHelper.openInformation("Produto salvo com sucesso!\nHistórico excluído com sucesso");
				}
			}
		});
		mntmRemoverHistorico.setImage(ImageEnum.ICONE_REMOVER.getImage());
		mntmRemoverHistorico.setText("Remover");
		
		

		Section sctnHistoricoPrecoVenda = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnHistoricoPrecoVenda.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(sctnHistoricoPrecoVenda);
		sctnHistoricoPrecoVenda.setText("Histórico Preço de Venda");
		
		Composite compositeHistoricoPrecoVenda = formToolkit.createComposite(sctnHistoricoPrecoVenda, SWT.NONE);
		formToolkit.paintBordersFor(compositeHistoricoPrecoVenda);
		GridLayout gl_compositeHistoricoPrecoVenda = new GridLayout(1, false);
		gl_compositeHistoricoPrecoVenda.marginHeight = 0;
		compositeHistoricoPrecoVenda.setLayout(gl_compositeHistoricoPrecoVenda);
		sctnHistoricoPrecoVenda.setClient(compositeHistoricoPrecoVenda);
		
		tvHistoricoPrecoVenda = new TableViewer(compositeHistoricoPrecoVenda, SWT.BORDER | SWT.FULL_SELECTION);
		tvHistoricoPrecoVenda.setContentProvider(ArrayContentProvider.getInstance());
		Table tbHistoricoPrecoVenda = tvHistoricoPrecoVenda.getTable();
		tbHistoricoPrecoVenda.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.NORMAL));
		tbHistoricoPrecoVenda.setLinesVisible(true);
		tbHistoricoPrecoVenda.setHeaderVisible(true);
		GridData gd_tbHistoricoPrecoVenda = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_tbHistoricoPrecoVenda.verticalIndent = 31;
		tbHistoricoPrecoVenda.setLayoutData(gd_tbHistoricoPrecoVenda);
		formToolkit.paintBordersFor(tbHistoricoPrecoVenda);
		
		TableViewerColumn tvcData = new TableViewerColumn(tvHistoricoPrecoVenda, SWT.NONE);
		tvcData.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				// Sale-price history shows date and hour, unlike the purchase history, which shows
				// the date only.
				return FormatterHelper.formatDateHour(((HistoricoPrecoVendaProduto) element).getData());
			}
		});
		TableColumn tblclmnData = tvcData.getColumn();
		tblclmnData.setWidth(120);
		tblclmnData.setText("DATA");
		
		TableViewerColumn tvcHistoricoPrecoVenda = new TableViewerColumn(tvHistoricoPrecoVenda, SWT.NONE);
		tvcHistoricoPrecoVenda.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				return FormatterHelper.getDecimalFormat(casasAposVirgulaValorUnitario).format(((HistoricoPrecoVendaProduto) element).getValorUnitario());
			}
		});
		TableColumn tblclmnHistoricoPrecoVenda = tvcHistoricoPrecoVenda.getColumn();
		tblclmnHistoricoPrecoVenda.setWidth(120);
		tblclmnHistoricoPrecoVenda.setText("PREÇO DE VENDA");
		
		TableViewerColumn tvcUsuarioHistoricoPrecoVenda = new TableViewerColumn(tvHistoricoPrecoVenda, SWT.NONE);
		tvcUsuarioHistoricoPrecoVenda.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				return ((HistoricoPrecoVendaProduto) element).getLog().getUsuarioAlteracao().getNome();
			}
		});
		TableColumn tblclmnUsuarioHistoricoPrecoVenda = tvcUsuarioHistoricoPrecoVenda.getColumn();
		tblclmnUsuarioHistoricoPrecoVenda.setWidth(100);
		tblclmnUsuarioHistoricoPrecoVenda.setText("USUÁRIO");
		
		// Deferred refresh of the purchase table after construction, guarded against the table
		// being disposed first.
		Display.getCurrent().asyncExec(() -> {
			if (!tvHistoricoCompra.getTable().isDisposed()){
				TabelaHelper.removeItensVaziosTabela(tvHistoricoCompra);
				tvHistoricoCompra.setInput(viewModel.getProduto().getHistoricoCompra());
				tvHistoricoCompra.refresh();
				TabelaHelper.adicionaItensVaziosTabela(tvHistoricoCompra);
			}
		});
		TabelaHelper.personalizaTabela(tvHistoricoCompra, Boolean.FALSE, null);
		tvHistoricoCompra.getTable().addListener(SWT.Resize, new Listener() {
			public void handleEvent(Event event) {
				TabelaHelper.personalizaTabela(tvHistoricoCompra, Boolean.TRUE, null);
			}
		});
		
		// Deferred load of the sale-price history from the service, with the same disposal guard.
		Display.getCurrent().asyncExec(() -> {
			if (!tvHistoricoPrecoVenda.getTable().isDisposed()) {
				atualizarTabelaHistoricoPrecoVenda();
			}
		});
		TabelaHelper.personalizaTabela(tvHistoricoPrecoVenda, Boolean.FALSE, null);
		tvHistoricoPrecoVenda.getTable().addListener(SWT.Resize, new Listener() {
			public void handleEvent(Event event) {
				TabelaHelper.personalizaTabela(tvHistoricoPrecoVenda, Boolean.TRUE, null);
			}
		});
	}


	/**
	 * TabItem Balanca
	 */
	private void tabItemBalanca() {
		// Builds the scale tab: shelf-life days, supplier code, checkout-scale and export flags,
		// and the default tare. bindingBalanca binds these fields only while this tab exists.
		tbtmBalanca = new TabItem(tabFolder, SWT.NONE);
		tbtmBalanca.setImage(ResourceManager.getPluginImage("balanca/balanca16.png"));
		tbtmBalanca.setText("Balança");

		Composite compositeBalancaParent = formToolkit.createComposite(tabFolder, SWT.NONE);
		tbtmBalanca.setControl(compositeBalancaParent);
		formToolkit.paintBordersFor(compositeBalancaParent);
		GridLayout gl_compositeBalancaParent = new GridLayout(1, false);
		compositeBalancaParent.setLayout(gl_compositeBalancaParent);
		compositeBalancaParent.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

		Section sctnBalanca = formToolkit.createSection(compositeBalancaParent, Section.TITLE_BAR);
		GridData gd_sctnBalanca = new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1);
		gd_sctnBalanca.heightHint = 100;
		gd_sctnBalanca.minimumHeight = -1;
		sctnBalanca.setLayoutData(gd_sctnBalanca);
		formToolkit.paintBordersFor(sctnBalanca);
		sctnBalanca.setText("Balança");
		sctnBalanca.clientVerticalSpacing = 0;

		Composite compositeBalanca = formToolkit.createComposite(sctnBalanca, SWT.NONE);
		formToolkit.paintBordersFor(compositeBalanca);
		sctnBalanca.setClient(compositeBalanca);
		GridLayout gl_compositeBalanca = new GridLayout(4, false);
		gl_compositeBalanca.marginHeight = 0;
		compositeBalanca.setLayout(gl_compositeBalanca);
		compositeBalanca.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 1, 1));

		Label lblMensagemBalanca = new Label(compositeBalanca, SWT.NONE);
		lblMensagemBalanca.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.ITALIC));
		lblMensagemBalanca.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, false, false, 2, 1));
		formToolkit.adapt(lblMensagemBalanca, true, true);
		// This label states that these fields are what gets sent to the scale for label printing.
		lblMensagemBalanca.setText("Informações que serão enviadas para balança para impressão da etiqueta");
		new Label(compositeBalanca, SWT.NONE);
		new Label(compositeBalanca, SWT.NONE);

		Label lblDiasDeValidade = new Label(compositeBalanca, SWT.NONE);
		formToolkit.adapt(lblDiasDeValidade, true, true);
		lblDiasDeValidade.setText("Dias de validade");

		Label lblCdigoFornecedor = new Label(compositeBalanca, SWT.NONE);
		formToolkit.adapt(lblCdigoFornecedor, true, true);
		lblCdigoFornecedor.setText("Código fornecedor");
		new Label(compositeBalanca, SWT.NONE);
		new Label(compositeBalanca, SWT.NONE);

		// Shelf-life days accept digits only through NumberTextField, and are bound to the
		// product's diaValidadeProduto.
		txtDiasValidade = new NumberTextField(compositeBalanca, SWT.BORDER);
		GridData gdtxtDiasValidade = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdtxtDiasValidade.widthHint = 100;
		txtDiasValidade.setLayoutData(gdtxtDiasValidade);
		formToolkit.adapt(txtDiasValidade, true, true);

		txtCodigoFornecedor = new Text(compositeBalanca, SWT.BORDER);
		GridData gdtxtCodigoFornecedor = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdtxtCodigoFornecedor.widthHint = 100;
		txtCodigoFornecedor.setLayoutData(gdtxtCodigoFornecedor);
		// The supplier code sent to the scale is limited to 15 characters.
		txtCodigoFornecedor.setTextLimit(15);
		formToolkit.adapt(txtCodigoFornecedor, true, true);

		btnSolicitaPeso = new Button(compositeBalanca, SWT.CHECK);
		btnSolicitaPeso.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(btnSolicitaPeso, true, true);
		btnSolicitaPeso.setText("Utiliza balança checkout");

		btnProdutoExportaBalanca = new Button(compositeBalanca, SWT.CHECK);
		formToolkit.adapt(btnProdutoExportaBalanca, true, true);
		btnProdutoExportaBalanca.setText("Exportar para balança");

		Section sctnTara = formToolkit.createSection(compositeBalancaParent, Section.TITLE_BAR);
		sctnTara.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1));
		formToolkit.paintBordersFor(sctnTara);
		sctnTara.setText("Tara");
		sctnTara.clientVerticalSpacing = 0;

		Composite compositeTara = formToolkit.createComposite(sctnTara, SWT.NONE);
		formToolkit.paintBordersFor(compositeTara);
		sctnTara.setClient(compositeTara);
		GridLayout gl_compositeTara = new GridLayout(3, false);
		gl_compositeTara.marginHeight = 0;
		compositeTara.setLayout(gl_compositeTara);

		Label lblTaraPadro = new Label(compositeTara, SWT.NONE);
		formToolkit.adapt(lblTaraPadro, true, true);
		lblTaraPadro.setText("Tara padrão");
		new Label(compositeTara, SWT.NONE);
		new Label(compositeTara, SWT.NONE);

		txtTaraPadrao = new Text(compositeTara, SWT.BORDER);
		// The tare box is disabled; it shows the selected tare's description through a binding on
		// the view model.
		txtTaraPadrao.setEnabled(false);
		GridData gdtxtTaraPadrao = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdtxtTaraPadrao.widthHint = 150;
		txtTaraPadrao.setLayoutData(gdtxtTaraPadrao);
		formToolkit.adapt(txtTaraPadrao, true, true);

		Button btnSelecionarTaraPadrao = new Button(compositeTara, SWT.NONE);
		btnSelecionarTaraPadrao.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Offers every stored tare. A selection is set on the product and the rebind shows
				// its description; cancelling changes nothing.
				Tara taraSelecionada = DialogHelper.openTaraSelectionDialog(new TaraService().findAll());
				if (taraSelecionada != null) {
					viewModel.getProduto().setTara(taraSelecionada);
					initDataBinding();
				}
			}
		});
		formToolkit.adapt(btnSelecionarTaraPadrao, true, true);
		btnSelecionarTaraPadrao.setImage(ImageEnum.ICONE_BUSCAR.getImage());

		Button btnLimparTaraPadrao = new Button(compositeTara, SWT.NONE);
		btnLimparTaraPadrao.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clearing removes the tare from the product and empties the box directly, without
				// rebinding.
				viewModel.getProduto().setTara(null);
				txtTaraPadrao.setText("");
			}
		});
		formToolkit.adapt(btnLimparTaraPadrao, true, true);
		btnLimparTaraPadrao.setImage(ImageEnum.ICONE_LIMPAR.getImage());
	}

	/**
	 * TabItem Precificação
	 */
	private void tabItemPrecificacao() {
		// Builds the pricing tab with six fields. The five inputs recompute the sale price when
		// they lose focus, and the computed txtValorVenda is read-only. Its title is not among
		// those atualizaTabelaTabClicada refreshes.
		tbtmPrecificacao = new TabItem(tabFolder, SWT.NONE);
		tbtmPrecificacao.setImage(ResourceManager.getPluginImage("venda/money16.png"));
		tbtmPrecificacao.setText("Precificação");

		Composite compositePrecificacaoParent = formToolkit.createComposite(tabFolder, SWT.NONE);
		tbtmPrecificacao.setControl(compositePrecificacaoParent);
		formToolkit.paintBordersFor(compositePrecificacaoParent);
		GridLayout gl_compositePrecificacaoParent = new GridLayout(1, false);
		compositePrecificacaoParent.setLayout(gl_compositePrecificacaoParent);
		compositePrecificacaoParent.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

		Section sctnPrecificacao = formToolkit.createSection(compositePrecificacaoParent, Section.TITLE_BAR);
		sctnPrecificacao.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnPrecificacao);
		sctnPrecificacao.setText("Precificação");
		sctnPrecificacao.clientVerticalSpacing = 0;

		Composite compositePrecificacao = formToolkit.createComposite(sctnPrecificacao, SWT.NONE);
		formToolkit.paintBordersFor(compositePrecificacao);
		sctnPrecificacao.setClient(compositePrecificacao);
		GridLayout gl_compositePrecificacao = new GridLayout(3, false);
		gl_compositePrecificacao.marginHeight = 0;
		compositePrecificacao.setLayout(gl_compositePrecificacao);
		compositePrecificacao.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 1, 1));

		Label lblCustoAquisicao = new Label(compositePrecificacao, SWT.NONE);
		formToolkit.adapt(lblCustoAquisicao, true, true);
		lblCustoAquisicao.setText("Custo de aquisição");

		Label lblCustosVariaveisUnitarios = new Label(compositePrecificacao, SWT.NONE);
		GridData gd_lblCustosVariaveisUnitarios = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblCustosVariaveisUnitarios.horizontalIndent = 5;
		lblCustosVariaveisUnitarios.setLayoutData(gd_lblCustosVariaveisUnitarios);
		formToolkit.adapt(lblCustosVariaveisUnitarios, true, true);
		lblCustosVariaveisUnitarios.setText("Custos variáveis unitários");

		Label lblCustosIndiretosFabricacao = new Label(compositePrecificacao, SWT.NONE);
		GridData gd_lblCustosIndiretosFabricacao = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblCustosIndiretosFabricacao.horizontalIndent = 5;
		lblCustosIndiretosFabricacao.setLayoutData(gd_lblCustosIndiretosFabricacao);
		formToolkit.adapt(lblCustosIndiretosFabricacao, true, true);
		lblCustosIndiretosFabricacao.setText("Custos indiretos de fabricação");

		txtCustoAquisicao = new MoneyTextField(compositePrecificacao, SWT.BORDER, casasAposVirgulaValorUnitario);
		// The acquisition cost is mirrored into the main purchase value before the recomputation,
		// keeping the two fields equal while pricing is in use.
		txtCustoAquisicao.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				if (txtCustoAquisicao.getText() != null && !txtCustoAquisicao.getText().isEmpty()) {
					txtValorCompra.setText(txtCustoAquisicao.getText());
				}
				calcularValorVendaPrecificacao();
				initDataBinding();
			}
		});
		txtCustoAquisicao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtCustoAquisicao.setToolTipText("Valor pago pelo produto ao fornecedor, incluindo todos os custos diretos da compra, como o preço do produto, frete e seguro.");
		formToolkit.adapt(txtCustoAquisicao, true, true);

		txtCustosVariaveisUnitarios = new MoneyTextField(compositePrecificacao, SWT.BORDER, casasAposVirgulaValorUnitario);
		// Each pricing input recomputes the price and rebinds when it loses focus, so the result
		// follows the last edited value.
		txtCustosVariaveisUnitarios.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				calcularValorVendaPrecificacao();
				initDataBinding();
			}
		});
		GridData gd_txtCustosVariaveisUnitarios = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_txtCustosVariaveisUnitarios.horizontalIndent = 5;
		txtCustosVariaveisUnitarios.setLayoutData(gd_txtCustosVariaveisUnitarios);
		txtCustosVariaveisUnitarios
				.setToolTipText("Inclui valores adicionais, como matérias-primas, mão de obra direta na produção ou montagem, e outros custos que aumentam com cada unidade produzida.");
		formToolkit.adapt(txtCustosVariaveisUnitarios, true, true);

		txtCustosIndiretosFabricacao = new MoneyTextField(compositePrecificacao, SWT.BORDER, casasAposVirgulaValorUnitario);
		txtCustosIndiretosFabricacao.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				calcularValorVendaPrecificacao();
				initDataBinding();
			}
		});
		GridData gd_txtCustosIndiretosFabricacao = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_txtCustosIndiretosFabricacao.horizontalIndent = 5;
		txtCustosIndiretosFabricacao.setLayoutData(gd_txtCustosIndiretosFabricacao);
		txtCustosIndiretosFabricacao
				.setToolTipText("Valores específicos referente a custos de eletricidade do local, manutenção de equipamentos, e outros gastos gerais de armazenamento/fabricação do produto.");
		formToolkit.adapt(txtCustosIndiretosFabricacao, true, true);

		Label lblTaxaImpostoVendas = new Label(compositePrecificacao, SWT.NONE);
		formToolkit.adapt(lblTaxaImpostoVendas, true, true);
		lblTaxaImpostoVendas.setText("Taxa de imposto sobre vendas");

		Label lblMargemLucroDesejada = new Label(compositePrecificacao, SWT.NONE);
		GridData gd_lblMargemLucroDesejada = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblMargemLucroDesejada.horizontalIndent = 5;
		lblMargemLucroDesejada.setLayoutData(gd_lblMargemLucroDesejada);
		formToolkit.adapt(lblMargemLucroDesejada, true, true);
		lblMargemLucroDesejada.setText("Margem de lucro desejada");

		Label lblValorVenda_1 = new Label(compositePrecificacao, SWT.NONE);
		GridData gd_lblValorVenda_1 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblValorVenda_1.horizontalIndent = 5;
		lblValorVenda_1.setLayoutData(gd_lblValorVenda_1);
		formToolkit.adapt(lblValorVenda_1, true, true);
		lblValorVenda_1.setText("Valor sugerido de venda");

		// Tax rate and margin are percentages with two decimal places. For example, 10,00 means
		// ten percent in calcularValorVendaPrecificacao.
		txtTaxaImpostoVendas = new MoneyTextField(compositePrecificacao, SWT.BORDER, 2);
		txtTaxaImpostoVendas.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				calcularValorVendaPrecificacao();
				initDataBinding();
			}
		});
		txtTaxaImpostoVendas.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtTaxaImpostoVendas
				.setToolTipText("Percentual total de impostos que incidem sobre a venda do produto. Este campo deve incluir todos os impostos aplicáveis, como ICMS, IPI, PIS/COFINS, etc.");
		formToolkit.adapt(txtTaxaImpostoVendas, true, true);

		txtMargemLucroDesejada = new MoneyTextField(compositePrecificacao, SWT.BORDER, 2);
		txtMargemLucroDesejada.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				if (txtMargemLucroDesejada.getText() == null) {
					txtMargemLucroDesejada.getText().isEmpty();
				}
				calcularValorVendaPrecificacao();
				initDataBinding();
			}
		});
		GridData gd_txtMargemLucroDesejada = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_txtMargemLucroDesejada.horizontalIndent = 5;
		txtMargemLucroDesejada.setLayoutData(gd_txtMargemLucroDesejada);
		txtMargemLucroDesejada
				.setToolTipText("Percentual de lucro que o deseja obter sobre o custo total do produto. Esta margem é aplicada para determinar o lucro em cada unidade vendida.");
		formToolkit.adapt(txtMargemLucroDesejada, true, true);

		// The result field is disabled. It is written only by calcularValorVendaPrecificacao and
		// bound to the product's valorVenda.
		txtValorVenda = new MoneyTextField(compositePrecificacao, SWT.BORDER, casasAposVirgulaValorUnitario);
		GridData gd_txtValorVenda = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_txtValorVenda.horizontalIndent = 5;
		txtValorVenda.setLayoutData(gd_txtValorVenda);
		txtValorVenda.setEnabled(false);
		txtValorVenda.setToolTipText("É o valor final de venda do produto, após todos os cálculos realizados.");
		formToolkit.adapt(txtValorVenda, true, true);

		Label lblMensagemTaxaImpostoVendas = new Label(compositePrecificacao, SWT.NONE);
		lblMensagemTaxaImpostoVendas.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		lblMensagemTaxaImpostoVendas.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.BOLD));
		// The tax rate entered here is a fixed percentage and does not follow invoice tax
		// variations, as this label states.
		lblMensagemTaxaImpostoVendas.setText("*A taxa de imposto inserida não será calculada de acordo com as variações de imposto das notas. O valor é fixo.");
		formToolkit.adapt(lblMensagemTaxaImpostoVendas, true, true);
	}
	
	/**
	 * Builds the classification tab: brand, department and subdepartment, each with autocomplete,
	 * a picker button and a clear link, plus the net and gross weight fields. It is built only
	 * without the emitter module.
	 */
	private void tabItemClassificacaoOrganizacao() {
		TabItem tbtmClassificacaoOrganizacao = new TabItem(tabFolder, SWT.NONE);
		tbtmClassificacaoOrganizacao.setImage(ResourceManager.getPluginImage("fornecedor/fornecedor16.png"));
		tbtmClassificacaoOrganizacao.setText("Classificação e Organização");
		
		Composite container = formToolkit.createComposite(tabFolder, SWT.NONE);
		tbtmClassificacaoOrganizacao.setControl(container);
		formToolkit.paintBordersFor(container);
		
		GridLayout gl_container = new GridLayout(2, false);
		container.setLayout(gl_container);
		container.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		Section sctnDadosFiscais = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnDadosFiscais.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true, 1, 1));
		formToolkit.paintBordersFor(sctnDadosFiscais);
		sctnDadosFiscais.setText("Dados fiscais");
		
		Composite compositeDadosFiscais = formToolkit.createComposite(sctnDadosFiscais, SWT.NONE);
		formToolkit.paintBordersFor(compositeDadosFiscais);
		sctnDadosFiscais.setClient(compositeDadosFiscais);
		
		GridLayout gl_compositeDadosFiscais = new GridLayout(3, false);
		gl_compositeDadosFiscais.marginHeight = 0;
		compositeDadosFiscais.setLayout(gl_compositeDadosFiscais);
		compositeDadosFiscais.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		Label lblMarca = new Label(compositeDadosFiscais, SWT.NONE);
		lblMarca.setText("Marca");
		formToolkit.adapt(lblMarca, true, true);
		new Label(compositeDadosFiscais, SWT.NONE);
		new Label(compositeDadosFiscais, SWT.NONE);
		
		txtMarca = new Text(compositeDadosFiscais, SWT.BORDER);
		txtMarca.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtMarca, true, true);
		// Autocomplete proposals must end in " - <numeric id>". For example, "Bebidas - 15" looks
		// up id 15. Long.parseLong throws when the second part is not a number.
		new SimpleAutoComplete(txtMarca , new MarcaService().getMarcaAutoComplete(), new IContentProposalListener() {

			@Override
			public void proposalAccepted(IContentProposal proposal) {
				// the proposal content carries the code after " - "
				String[] selecionado = proposal.getContent().split(" - ");
				Long codigo = Long.parseLong(selecionado[1]);

				// An id that no longer resolves clears the box instead of assigning anything.
				Marca marca = new MarcaService().find(codigo);
				if (marca == null) {
					txtMarca.setText("");
					return;
				}

				viewModel.getProduto().setMarca(marca);
				initDataBinding();
				
			}
		});
		
		Button btnSelecionarMarca = new Button(compositeDadosFiscais, SWT.NONE);
		btnSelecionarMarca.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		btnSelecionarMarca.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.ITALIC));
		btnSelecionarMarca.setText("| F10");
		btnSelecionarMarca.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selecionarMarca();
			}
		});
		btnSelecionarMarca.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});
		btnSelecionarMarca.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnSelecionarMarca.setToolTipText("Selecionar marca");
		formToolkit.adapt(btnSelecionarMarca, true, true);
		
		ImageHyperlink linkLimparMarca = formToolkit.createImageHyperlink(compositeDadosFiscais, SWT.NONE);
		
		linkLimparMarca.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		// Only linkActivated acts: it clears the brand text and the product's brand. The enter and
		// exit callbacks are empty.
		linkLimparMarca.addHyperlinkListener(new IHyperlinkListener() {
			
			@Override
			public void linkExited(HyperlinkEvent e) {
				
			}
			
			@Override
			public void linkEntered(HyperlinkEvent e) {
				
			}
			
			@Override
			public void linkActivated(HyperlinkEvent e) {
				txtMarca.setText("");
				viewModel.getProduto().setMarca(null);
				
			}
		});
		linkLimparMarca.setToolTipText("Limpar marca");
		formToolkit.adapt(linkLimparMarca, true, true);
		
		Label lblDepartamento = new Label(compositeDadosFiscais, SWT.NONE);
		lblDepartamento.setText("Departamento");
		
		new Label(compositeDadosFiscais, SWT.NONE);
		new Label(compositeDadosFiscais, SWT.NONE);
		
		txtDepartamento = new Text(compositeDadosFiscais, SWT.BORDER);
		txtDepartamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// Department autocomplete uses the same "<text> - <id>" proposal format, resolved through
		// DepartamentoService.
		new SimpleAutoComplete(txtDepartamento, new DepartamentoService().getDepartamentoAutoComplete(), new IContentProposalListener() {

			@Override
			public void proposalAccepted(IContentProposal proposal) {
				String[] selecionado = proposal.getContent().split(" - ");
				Long codigo = Long.parseLong(selecionado[1]);
	
				Departamento departamento = new DepartamentoService().find(codigo);
				if (departamento == null) {
					txtDepartamento.setText("");
					return;
				}
	
				viewModel.getProduto().setDepartamento(departamento);
				initDataBinding();
				
			}
		});
		
		Button btnSelecionarDepartamento = new Button(compositeDadosFiscais, SWT.NONE);
		btnSelecionarDepartamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		btnSelecionarDepartamento.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.ITALIC));
		btnSelecionarDepartamento.setText("| F9");
		btnSelecionarDepartamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selecionarDepartamento();
			}
		});
		btnSelecionarDepartamento.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});
		btnSelecionarDepartamento.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnSelecionarDepartamento.setToolTipText("Selecionar departamento");
		formToolkit.adapt(btnSelecionarDepartamento, true, true);
		
		ImageHyperlink linkLimparDepartamento = formToolkit.createImageHyperlink(compositeDadosFiscais, SWT.NONE);
		
		linkLimparDepartamento.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		// Clearing the department does not clear the subdepartment, which stays set on the
		// product.
		linkLimparDepartamento.addHyperlinkListener(new IHyperlinkListener() {
			
			@Override
			public void linkExited(HyperlinkEvent e) {
				
				
			}
			
			@Override
			public void linkEntered(HyperlinkEvent e) {
				
				
			}
			
			@Override
			public void linkActivated(HyperlinkEvent e) {
				txtDepartamento.setText("");
				viewModel.getProduto().setDepartamento(null);
				
			}
		});
		linkLimparDepartamento.setToolTipText("Limpar departamento");
		formToolkit.adapt(linkLimparDepartamento, true, true);
		
		Label lblSubdepartamento = new Label(compositeDadosFiscais, SWT.NONE);
		lblSubdepartamento.setText("Subdepartamento");
		formToolkit.adapt(lblSubdepartamento, true, true);
		
		new Label(compositeDadosFiscais, SWT.NONE);
		new Label(compositeDadosFiscais, SWT.NONE);
		
		txtSubdepartamento = new Text(compositeDadosFiscais, SWT.BORDER);
		txtSubdepartamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtSubdepartamento, true, true);
		// Subdepartment autocomplete follows the same proposal format, resolved through
		// SubdepartamentoService.
		new SimpleAutoComplete(txtSubdepartamento , new SubdepartamentoService().getSubdepartamentoAutoComplete(), new IContentProposalListener() {

			@Override
			public void proposalAccepted(IContentProposal proposal) {
				String[] selecionado = proposal.getContent().split(" - ");
				Long codigo = Long.parseLong(selecionado[1]);

				Subdepartamento subdepartamento = new SubdepartamentoService().find(codigo);
				if (subdepartamento == null) {
					txtSubdepartamento.setText("");
					return;
				}

				viewModel.getProduto().setSubdepartamento(subdepartamento);
				initDataBinding();
				
			}
		});
		
		Button btnSelecionarSubdepartamento = new Button(compositeDadosFiscais, SWT.NONE);
		btnSelecionarSubdepartamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		btnSelecionarSubdepartamento.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.ITALIC));
		btnSelecionarSubdepartamento.setText("| F8");
		btnSelecionarSubdepartamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selecionarSubdepartamento();
			}
		});
		btnSelecionarSubdepartamento.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});
		btnSelecionarSubdepartamento.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnSelecionarSubdepartamento.setToolTipText("Selecionar subdepartamento");
		formToolkit.adapt(btnSelecionarSubdepartamento, true, true);
		
		ImageHyperlink linkLimparSubDepartamento = formToolkit.createImageHyperlink(compositeDadosFiscais, SWT.NONE);
		linkLimparSubDepartamento.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		linkLimparSubDepartamento.addHyperlinkListener(new IHyperlinkListener() {
			
			@Override
			public void linkExited(HyperlinkEvent e) {
				
			}
			
			@Override
			public void linkEntered(HyperlinkEvent e) {
				
				
			}
			
			@Override
			public void linkActivated(HyperlinkEvent e) {
				txtSubdepartamento.setText("");
				viewModel.getProduto().setSubdepartamento(null);
				
			}
		});
		linkLimparSubDepartamento.setToolTipText("Limpar subdepartamento");
		formToolkit.adapt(linkLimparSubDepartamento, true, true);
		
		Section sctnPeso = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnPeso.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true, 1, 1));
		formToolkit.paintBordersFor(sctnPeso);
		sctnPeso.setText("Peso");
		
		Composite compositePeso = formToolkit.createComposite(sctnPeso, SWT.NONE);
		formToolkit.paintBordersFor(compositePeso);
		sctnPeso.setClient(compositePeso);
		
		GridLayout gl_compositePeso = new GridLayout(1, false);
		gl_compositePeso.marginHeight = 0;
		compositePeso.setLayout(gl_compositePeso);
		compositePeso.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		Label lblPesoLiq = new Label(compositePeso, SWT.NONE);
		formToolkit.adapt(lblPesoLiq, true, true);
		lblPesoLiq.setText("Peso liquido");
		
		// Weights accept digits and comma through NumberVirgulaTextField.
		txtPesoLiq = new NumberVirgulaTextField(compositePeso, SWT.BORDER);
		txtPesoLiq.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});
		txtPesoLiq.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtPesoLiq, true, true);
		txtPesoLiq.setToolTipText("Peso liquido do produto (informar somente números)");
		
		Label lblPesoBruto = new Label(compositePeso, SWT.NONE);
		formToolkit.adapt(lblPesoBruto, true, true);
		lblPesoBruto.setText("Peso bruto");
		
		txtPesoBruto = new NumberVirgulaTextField(compositePeso, SWT.BORDER);
		txtPesoBruto.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});
		GridData gdtxtPesoBruto = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdtxtPesoBruto.widthHint = 90;
		txtPesoBruto.setLayoutData(gdtxtPesoBruto);
		txtPesoBruto.setToolTipText("Peso bruto do produto (informar somente números)");
		formToolkit.adapt(txtPesoBruto, true, true);
		// Two filler labels complete the two-column grid of the tab container.
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);
	}

	/**
	 * Builds the fiscal and suppliers tab: NCM with its description and parameter button, CEST,
	 * fiscal benefit, goods origin and the fiscal flags. Without the emitter module, it also adds
	 * the supplier table. The tab title is matched by atualizaTabelaTabClicada.
	 */
	private void tabItemNcm() {
		TabItem tbtmNcm = new TabItem(tabFolder, SWT.NONE);
		tbtmNcm.setText("Dados Fiscais e Fornecedores");
		tbtmNcm.setImage(ResourceManager.getPluginImage("parametros/param16.png")); //$NON-NLS-1$
		final Composite container = formToolkit.createComposite(tabFolder, SWT.NONE);
		tbtmNcm.setControl(container);
		formToolkit.paintBordersFor(container);
		GridLayout gl_container = new GridLayout(1, false);
		container.setLayout(gl_container);
		container.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

		final Section sctnDadosFiscais = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnDadosFiscais.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnDadosFiscais);
		sctnDadosFiscais.setText("Dados fiscais");

		final Composite compositeDadosFiscais = formToolkit.createComposite(sctnDadosFiscais, SWT.NONE);
		formToolkit.paintBordersFor(compositeDadosFiscais);
		sctnDadosFiscais.setClient(compositeDadosFiscais);
		GridLayout gl_compositeDadosFiscais = new GridLayout(9, false);
		gl_compositeDadosFiscais.marginHeight = 0;
		compositeDadosFiscais.setLayout(gl_compositeDadosFiscais);
		compositeDadosFiscais.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

		Label lblNcm = new Label(compositeDadosFiscais, SWT.NONE);
			lblNcm.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
			lblNcm.setText("NCM");
			formToolkit.adapt(lblNcm, true, true);

		Label lblDescricaoNcm = new Label(compositeDadosFiscais, SWT.NONE);
			lblDescricaoNcm.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
			lblDescricaoNcm.setText("Descrição NCM");
			formToolkit.adapt(compositeDadosFiscais, true, true);

		Label lblCest = new Label(compositeDadosFiscais, SWT.NONE);
			formToolkit.adapt(lblCest, true, true);
			lblCest.setText("CEST");

		Label lblCodigoBeneficioFiscal = new Label(compositeDadosFiscais, SWT.NONE);
			lblCodigoBeneficioFiscal.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
			formToolkit.adapt(lblCodigoBeneficioFiscal, true, true);
			lblCodigoBeneficioFiscal.setText("Benefício Fiscal");

		Label lblOrigemMercadoria = new Label(compositeDadosFiscais, SWT.NONE);
			lblOrigemMercadoria.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
			formToolkit.adapt(lblOrigemMercadoria, true, true);
			lblOrigemMercadoria.setText("Origem mercadoria");

		txtNcms = new NumberTextField(compositeDadosFiscais, SWT.BORDER);
		txtNcms.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});
		formToolkit.adapt(txtNcms, true, true);
		txtNcms.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// Leaving the NCM field looks up the typed number through digitouNcm. Typing alone does
		// not change the model, because the NCM binding observes text without Modify events.
		txtNcms.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				digitouNcm();
			}
		});
		txtNcms.setToolTipText("Selecione o NCM usando o botão de seleção, ou se prefirir, digite-o e pressione TAB para preenchimento da descrição");
		// Warning marker for an NCM without parameters. It starts hidden.
		ncmDecoration = new ControlDecoration(txtNcms, SWT.LEFT | SWT.TOP);
		ncmDecoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_WARNING).getImage());
		ncmDecoration.setDescriptionText("O NCM selecionado não possui parametrização. Favor verificar a parametrização.");
		ncmDecoration.hide();
		final Button btnSelecionarNcm = new Button(compositeDadosFiscais, SWT.NONE);
		// Picking from the NCM tree sets the number and exception on the product, fills both text
		// boxes, enables the parameter button and then looks up the CEST for that NCM.
		btnSelecionarNcm.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent evt) {
				final NCM selecionado = DialogHelper.openNCMTreeDialog();
				if (selecionado != null) {
					viewModel.getProduto().setNcm(selecionado.getNumero());
					viewModel.getProduto().setNumeroExcecao(selecionado.getExcecao());
					txtNcms.setText(selecionado.getNumero());
					txtNcmDesc.setText(selecionado.getDescricao());
					btnParametrosNcm.setEnabled(true);
					//Buscar CEST
					buscarCest(selecionado.getNumero());
				}
			}
		});
		btnSelecionarNcm.setImage(ResourceManager.getPluginImage("funcoes/selecionar16.png"));
		formToolkit.adapt(btnSelecionarNcm, true, true);

		txtNcmDesc = new Text(compositeDadosFiscais, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL | SWT.MULTI);
		final GridData gd_txtNcmDesc = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_txtNcmDesc.heightHint = 30;
		gd_txtNcmDesc.widthHint = 100;
		txtNcmDesc.setLayoutData(gd_txtNcmDesc);
		txtNcmDesc.setEditable(false);
		formToolkit.adapt(txtNcmDesc, true, true);
		btnParametrosNcm = new Button(compositeDadosFiscais, SWT.NONE);
		btnParametrosNcm.setImage(ResourceManager.getPluginImage("parametros/param16.png"));
		btnParametrosNcm.setToolTipText("Mostrar parâmetro do NCM");
		btnParametrosNcm.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent evt) {
				ConsultaParametroNCMDialog cpnd = new ConsultaParametroNCMDialog(viewModel.getProduto());
				cpnd.open();
			}
		});
		// The parameter button starts disabled and is enabled once an NCM, a CEST or an imported
		// product sets a value.
		btnParametrosNcm.setEnabled(false);
		formToolkit.adapt(btnParametrosNcm, true, true);
		
		final Composite compositeCest = formToolkit.createComposite(compositeDadosFiscais, SWT.NONE);
		formToolkit.paintBordersFor(compositeCest);
		GridLayout gl_compositecompositeCest = new GridLayout(2, false);
		compositeCest.setLayout(gl_compositecompositeCest);
		compositeCest.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		txtCest = new NumberTextField(compositeCest, SWT.BORDER);
		GridData gd_txtCest = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_txtCest.widthHint = 60;
		txtCest.setLayoutData(gd_txtCest);
		txtCest.setToolTipText("Código Especificador da Substituição Tributária");
		formToolkit.adapt(txtCest, true, true);
		
		
		final Button btnSelecionarCest = new Button(compositeCest, SWT.NONE);
		// Lists every stored CEST. An empty table produces a warning with the import menu path
		// instead of an empty picker.
		btnSelecionarCest.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				final List<CEST> listaCest = new CESTService().findAll();
				if (listaCest == null || listaCest.isEmpty()) {
					NotifierHelper.notifyWarn("Atenção!", "Não existem CEST cadastrados! Importe a tabela CEST (Ferramentas >> Importação >> Importar tabela CEST)");
					return;
				}
				final CEST selecionado = DialogHelper.openCESTSelectionDialog(listaCest);
				if (selecionado != null) {
					viewModel.getProduto().setCest(selecionado.getCest());
					txtCest.setText(selecionado.getCest());
					btnParametrosNcm.setEnabled(true);
				}				
			}
		});
		btnSelecionarCest.setImage(ResourceManager.getPluginImage("funcoes/selecionar16.png"));
		formToolkit.adapt(btnSelecionarCest, true, true);
		
		txtCodigoBeneficioFiscal = new Text(compositeDadosFiscais, SWT.BORDER);
		txtCodigoBeneficioFiscal.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtCodigoBeneficioFiscal.setToolTipText("Código de Benefício Fiscal");
		// The fiscal benefit code is limited to 10 characters, whether typed or filled by the
		// picker.
		txtCodigoBeneficioFiscal.setTextLimit(10);
		formToolkit.adapt(txtCodigoBeneficioFiscal, true, true);
		
		final Button btnSelecionarBeneficioFiscal = new Button(compositeDadosFiscais, SWT.NONE);
		btnSelecionarBeneficioFiscal.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				final ParametroBeneficioFiscal beneficioFiscal = DialogHelper.openBeneficioFiscalSelecionDialog();
				if (beneficioFiscal == null) return;
				viewModel.getProduto().setCodigoBeneficioFiscal(beneficioFiscal.getCodigo());
				txtCodigoBeneficioFiscal.setText(beneficioFiscal.getCodigo());
			}
		});
		btnSelecionarBeneficioFiscal.setImage(ResourceManager.getPluginImage("funcoes/selecionar16.png"));
		formToolkit.adapt(btnSelecionarBeneficioFiscal, true, true);

		
		cvOrigemMercadoria = new ComboViewer(compositeDadosFiscais, SWT.READ_ONLY);
		cvOrigemMercadoria.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				// Each origin option is shown as "<code> - <description>".
				return super.getText(((OrigemMercadoriaEnum) element).getCodigo() + " - " + ((OrigemMercadoriaEnum) element).getDescricao());
			}
		});
		cvOrigemMercadoria.setContentProvider(ArrayContentProvider.getInstance());
		cvOrigemMercadoria.setInput(OrigemMercadoriaEnum.values());
		comboOrigemMercadoria = cvOrigemMercadoria.getCombo();
		comboOrigemMercadoria.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		comboOrigemMercadoria.setToolTipText("A origem da mercadoria é fornecida pela fabricante.");
		formToolkit.adapt(comboOrigemMercadoria, true, true);
		
		Button btnEditarOrigem = new Button(compositeDadosFiscais, SWT.NONE);
		// Toggles the origin combo. The button itself is enabled only for saved products, whose
		// combo starts locked.
		btnEditarOrigem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				comboOrigemMercadoria.setEnabled(!comboOrigemMercadoria.isEnabled());
			}
		});
		btnEditarOrigem.setImage(ImageEnum.ICONE_EDITAR.getImage());
		btnEditarOrigem.setToolTipText("Pressione o botão para libera a edição do número");
		formToolkit.adapt(btnEditarOrigem, true, true);
		btnEditarOrigem.setEnabled(viewModel.getProduto().getId() != null);

		btnCheckboxNcms = new Button(compositeDadosFiscais, SWT.CHECK);
			btnCheckboxNcms.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 2, 1));
			btnCheckboxNcms.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent e) {
					atalhosPadrao(e);
				}
			});
			btnCheckboxNcms.setToolTipText("Caso não queira usar a parâmetrização do NCM, desmarque a opção e selecione os CST's que deseja utilizar na venda do produto");
			btnCheckboxNcms.setText("Usar CSTs do NCM");
			formToolkit.adapt(btnCheckboxNcms, true, true);

		btnCheckDerivadoPetroleo = new Button(compositeDadosFiscais, SWT.CHECK);
		btnCheckDerivadoPetroleo.setText("Derivado de petróleo?");
		btnCheckDerivadoPetroleo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A Combustivel object is created before the flag flips, because the fuel tab's
				// bindings and selecionarEstado write into produto.getCombustivel().
				final Produto produto = viewModel.getProduto();
				if (produto.getCombustivel() == null) {
					produto.setCombustivel(new Combustivel());
				}
				produto.setDerivadoPetroleo(!produto.isDerivadoPetroleo());
				ativarDesativarTabCombustivel();
			}
		});
		formToolkit.adapt(btnCheckDerivadoPetroleo, true, true);

			btnVendaDeProduo = new Button(compositeDadosFiscais, SWT.CHECK);
			btnVendaDeProduo.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
			btnVendaDeProduo.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent e) {
					atalhosPadrao(e);
				}
			});
			btnVendaDeProduo.setToolTipText("Caso não queira usar a parâmetrização do NCM, desmarque a opção "
					+ "e selecione os CST's que deseja utilizar na venda do produto");
			btnVendaDeProduo.setText("Produção própria sujeita ao IPI.");
			formToolkit.adapt(btnVendaDeProduo, true, true);
			
			btnTributacaoDiferenciada = new Button(compositeDadosFiscais, SWT.CHECK);
			btnTributacaoDiferenciada.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
			btnTributacaoDiferenciada.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Flips the product flag and then builds or disposes the differentiated-tax
					// tab to match it.
					viewModel.getProduto().setTributacaoDiferenciada(!viewModel.getProduto().isTributacaoDiferenciada());
					ativarDesativarTabTributacaoDiferenciada();
				}
			});
			btnTributacaoDiferenciada.setToolTipText("Caso não queira usar a parâmetrização do NCM, desmarque a opção e selecione os CST's que deseja utilizar na venda do produto");
			btnTributacaoDiferenciada.setText("Tributação diferenciada?");
			formToolkit.adapt(btnTributacaoDiferenciada, true, true);
			
			btnMedicamento = new Button(compositeDadosFiscais, SWT.CHECK);
			btnMedicamento.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
			formToolkit.adapt(btnMedicamento, true, true);
			btnMedicamento.setText("Medicamento");
			btnMedicamento.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Flips the medicine flag and then builds or disposes the medicine tab to
					// match it.
					viewModel.getProduto().setProdutoMedicamento(!viewModel.getProduto().isProdutoMedicamento());
					ativarDesativarTabMedicamento();
				}
			});
			

			// A saved product's goods origin starts locked, and only btnEditarOrigem unlocks it.
			if (viewModel.getProduto().getId() != null) {
				comboOrigemMercadoria.setEnabled(false);
			}

		// The supplier section exists only without the emitter module, and every supplier-table
		// refresh in this class is limited to that case too.
		if (!ModuloHelper.containsEmissorDocumentoFiscal()) {
			final Section sctnFornecedores = formToolkit.createSection(container, Section.TITLE_BAR);
			sctnFornecedores.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
			formToolkit.paintBordersFor(sctnFornecedores);
			sctnFornecedores.setText("Fornecedores");
			final Composite compositeFornecedores = formToolkit.createComposite(sctnFornecedores, SWT.NONE);
			formToolkit.paintBordersFor(compositeFornecedores);
			GridLayout gl_compositeFornecedores = new GridLayout(3, false);
			gl_compositeFornecedores.marginHeight = 0;
			compositeFornecedores.setLayout(gl_compositeFornecedores);
			sctnFornecedores.setClient(compositeFornecedores);
			
			final Button btnAddFornecedor = new Button(compositeFornecedores, SWT.NONE);
			btnAddFornecedor.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
			btnAddFornecedor.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent e) {
					atalhosPadrao(e);
				}
			});
			btnAddFornecedor.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// The new link is tied to the current product before the edit dialog opens. It
					// is added to the product's list only when the dialog returns OK, and the list
					// is created first when it is null.
					final ProdutoFornecedor p = new ProdutoFornecedor();
					p.setProduto(viewModel.getProduto());
					final EditarProdutoFornecedorDialog dialog = new EditarProdutoFornecedorDialog(p);
					if (dialog.open() == Dialog.OK) {
						if (viewModel.getProduto().getFornecedores() == null) {
							viewModel.getProduto().setFornecedores(new ArrayList<>());
						}
						viewModel.getProduto().getFornecedores().add(dialog.getProdutoFornecedor());
						atualizarTabelaFornecedores(null);
					}
				}
			});
			btnAddFornecedor.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
			formToolkit.adapt(btnAddFornecedor, true, true);
			
			//LISTA (TABELA DE FORNECEDORES)
			tvFornecedores = new TableViewer(compositeFornecedores, SWT.BORDER | SWT.FULL_SELECTION);
			tvFornecedores.setContentProvider(ArrayContentProvider.getInstance());
			// A product from an entry invoice starts with no input here. The deferred refresh
			// below sets the product's list for every product anyway.
			if (!viewModel.getProduto().isOrigemNotaEntrada()) tvFornecedores.setInput(viewModel.getProduto().getFornecedores());
			final Table tableFornecedores = tvFornecedores.getTable();
			tableFornecedores.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent e) {
					atalhosPadrao(e);
				}
			});
			tableFornecedores.setLinesVisible(true);
			tableFornecedores.setHeaderVisible(true);
			tableFornecedores.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
			formToolkit.paintBordersFor(tableFornecedores);
			
			TableViewerColumn tvcRazaoSocial = new TableViewerColumn(tvFornecedores, SWT.NONE);
			tvcRazaoSocial.setLabelProvider(new ColumnLabelProvider() {
				@Override
				public String getText(Object element) {
					final ProdutoFornecedor pf = ((ProdutoFornecedor) element);
					// Empty or missing company data shows as an empty cell in each supplier
					// column.
					if (pf.getClienteFornecedor().getRazaoSocial() == null || pf.getClienteFornecedor().getRazaoSocial().isEmpty()) {
						return "";
					}
					return pf.getClienteFornecedor().getRazaoSocial();
				}
			});
			TableColumn tblclmnRazoSocial = tvcRazaoSocial.getColumn();
			tblclmnRazoSocial.setMoveable(true);
			tblclmnRazoSocial.setWidth(260);
			tblclmnRazoSocial.setText("Razão social");
			
			TableViewerColumn tvcNomeFantasia = new TableViewerColumn(tvFornecedores, SWT.NONE);
			tvcNomeFantasia.setLabelProvider(new ColumnLabelProvider() {
				@Override
				public String getText(Object element) {
					final ProdutoFornecedor pf = ((ProdutoFornecedor) element);
					if (pf.getClienteFornecedor().getNomeFantasia() == null || pf.getClienteFornecedor().getNomeFantasia().isEmpty()) {
						return "";
					}
					return pf.getClienteFornecedor().getNomeFantasia();
				}
			});
			TableColumn tblclmnNomeFantasia = tvcNomeFantasia.getColumn();
			tblclmnNomeFantasia.setMoveable(true);
			tblclmnNomeFantasia.setWidth(240);
			tblclmnNomeFantasia.setText("Nome fantasia");

			TableViewerColumn tvcCnpj = new TableViewerColumn(tvFornecedores, SWT.NONE);
			tvcCnpj.setLabelProvider(new ColumnLabelProvider() {
				@Override
				public String getText(Object element) {
					final ProdutoFornecedor pf = ((ProdutoFornecedor) element);
					if (pf.getClienteFornecedor().getCpfCnpj() == null || pf.getClienteFornecedor().getCpfCnpj().isEmpty()) {
						return "";
					}
					return pf.getClienteFornecedor().getCpfCnpj();
				}
			});
			TableColumn tblclmnCnpj = tvcCnpj.getColumn();
			tblclmnCnpj.setMoveable(true);
			tblclmnCnpj.setWidth(110);
			tblclmnCnpj.setText("CNPJ");

			TableViewerColumn tvcCodigoInterno = new TableViewerColumn(tvFornecedores, SWT.NONE);
			tvcCodigoInterno.setLabelProvider(new ColumnLabelProvider() {
				@Override
				public String getText(Object element) {
					final ProdutoFornecedor pf = ((ProdutoFornecedor) element);
					if (pf.getCodigoInternoFornecedor() == null || pf.getCodigoInternoFornecedor().isEmpty()) {
						return "";
					}
					return pf.getCodigoInternoFornecedor();
				}
			});
			TableColumn tblclmnCodInterno = tvcCodigoInterno.getColumn();
			tblclmnCodInterno.setMoveable(true);
			tblclmnCodInterno.setWidth(120);
			tblclmnCodInterno.setText("Código interno");

			Menu menuFornecedores = new Menu(tableFornecedores);
			tableFornecedores.setMenu(menuFornecedores);
			MenuItem mntmRemoverFornecedor = new MenuItem(menuFornecedores, SWT.NONE);
			mntmRemoverFornecedor.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					final IStructuredSelection selecao = (IStructuredSelection) tvFornecedores.getSelection();
					if (selecao.isEmpty()) return;
					final ProdutoFornecedor produto = (ProdutoFornecedor) selecao.getFirstElement();
					// Removal runs only when openQuestionYesNo returns YES_ID. Any other value,
					// including closing the question, leaves the supplier list unchanged.
					if (MessageHelper.openQuestionYesNo("Deseja excluir o vínculo do produto com o fornecedor selecionado?") == IDialogConstants.YES_ID) {
						viewModel.getProduto().getFornecedores().remove(produto);
						atualizarTabelaFornecedores(null);
						NotifierHelper.notifyInfo(
								"Vínculo excluído com sucesso",
								"O vínculo do produto com o "
						);
						MessageHelper.openInformation("Vínculo excluído com sucesso"
						);
					}
				}
			});
			mntmRemoverFornecedor.setImage(ImageEnum.ICONE_REMOVER.getImage());
			mntmRemoverFornecedor.setText("Remover");
			new Label(compositeFornecedores, SWT.NONE);

			// Deferred refresh after construction, skipped if the table was disposed first.
			Display.getCurrent().asyncExec(() -> {
				if (!tvFornecedores.getTable().isDisposed()) atualizarTabelaFornecedores(null);
			});
			TabelaHelper.personalizaTabela(tvFornecedores, false, null);
			tvFornecedores.getTable().addListener(SWT.Resize, new Listener() {
				@Override
				public void handleEvent(Event event) {
					TabelaHelper.personalizaTabela(tvFornecedores, true, null);
				}

			});
		}
	}

	/**
	 * Builds the price-table tab only when the company preference enables price tables per
	 * product. It lets the user add tables by typing a code or searching, mark exactly one as the
	 * default, unmark it, or remove a link.
	 */
	public void tabItemTabelaPreco() {
		TabItem tbtmTabelasPreco = null;
		if (PreferenciaHelper.getPreferenciaEmpresaLogada() != null && PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPrecoProduto()) {
			tbtmTabelasPreco = new TabItem(tabFolder, SWT.NONE);
			tbtmTabelasPreco.setText("Tabelas de preço");
			tbtmTabelasPreco.setImage(ResourceManager.getPluginImage("produto/liquidacao16.png"));

			Section sctnTabelaPreco = formToolkit.createSection(tabFolder, Section.TITLE_BAR);
			tbtmTabelasPreco.setControl(sctnTabelaPreco);
			GridData gdSctnTabelasPreco = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
			gdSctnTabelasPreco.widthHint = 397;
			sctnTabelaPreco.setLayoutData(gdSctnTabelasPreco);
			formToolkit.paintBordersFor(sctnTabelaPreco);
			sctnTabelaPreco.setText("Tabelas de preço");

			Composite compositeTabelaPreco = formToolkit.createComposite(sctnTabelaPreco, SWT.NONE);
			formToolkit.paintBordersFor(compositeTabelaPreco);
			sctnTabelaPreco.setClient(compositeTabelaPreco);
			compositeTabelaPreco.setLayout(new GridLayout(4, false));

			txtAdicionarTabelasPreco = new Text(compositeTabelaPreco, SWT.BORDER);
			GridData gdtext = new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1);
			gdtext.widthHint = 91;
			txtAdicionarTabelasPreco.setLayoutData(gdtext);
			txtAdicionarTabelasPreco.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent e) {
					// Enter or Tab with a code resolves the table. An unknown or deactivated code
					// reports an error, and in either case the typed text is selected so the next
					// code replaces it.
					if (e.character == SWT.CR || e.character == SWT.TAB) {
						if (txtAdicionarTabelasPreco.getText() != null && !txtAdicionarTabelasPreco.getText().isEmpty()) {
							TabelaPreco tabela = serviceTabelaPreco.findByCodigo(txtAdicionarTabelasPreco.getText());
							if (tabela == null) {
								NotifierHelper.notifyErro("Erro ao adicionar", "Tabela de preço não cadastrada ou desativada.");
							}else {
								adicionarTabela(tabela);
							}
							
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
					TabelaPreco selecionado = DialogHelper
							.openTabelasPrecoSelectionDialogList(serviceTabelaPreco.findAll(EmpresaHelper.getEmpresaLogada()), true);
					if (selecionado != null) {
						adicionarTabela(selecionado);
					}
				}
			});
			btnBuscarTabelasPreco.setImage(ImageEnum.ICONE_BUSCAR.getImage());

			tvTabelasPreco = new TableViewer(compositeTabelaPreco, SWT.BORDER | SWT.FULL_SELECTION);
			tvTabelasPreco.setContentProvider(ArrayContentProvider.getInstance());
			// Enables the unmark item only when the selected row is the default one.
			tvTabelasPreco.addSelectionChangedListener(new ISelectionChangedListener() {
				public void selectionChanged(SelectionChangedEvent event) {
					mntmDesfazerPadrao.setEnabled(isTabelaPadrao());
				}
			});
			Table tableTabelasPreco = tvTabelasPreco.getTable();
			formToolkit.adapt(tableTabelasPreco, true, true);
			tableTabelasPreco.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 4, 3));
			tableTabelasPreco.setLinesVisible(true);
			tableTabelasPreco.setHeaderVisible(true);

			TableViewerColumn tvcCodigo = new TableViewerColumn(tvTabelasPreco, SWT.NONE);
			tvcCodigo.setLabelProvider(new ColumnLabelProvider() {

				@Override
				public Image getImage(Object element) {
					ProdutoTabelaPreco tabela = (ProdutoTabelaPreco) element;
					// The default row gets a green icon in the code column; other rows have none.
					if (tabela.getPadrao()) {
						String path = Cores.GREEN.getPath16();
						return ResourceManager.getPluginImage("br.com.velvonor.ecf", path);
					}else{
						return null;
					}
				}

				@Override
				public String getText(Object element) {
					ProdutoTabelaPreco tabela = (ProdutoTabelaPreco) element;
					return tabela.getTabelaPreco().getCodigo();
				}
			});
			TableColumn tblclmnCodigo = tvcCodigo.getColumn();
			tblclmnCodigo.setAlignment(SWT.CENTER);
			tblclmnCodigo.setWidth(100);
			tblclmnCodigo.setText("Código");

			TableViewerColumn tvcNomeTabela = new TableViewerColumn(tvTabelasPreco, SWT.NONE);
			tvcNomeTabela.setLabelProvider(new ColumnLabelProvider() {
				@Override
				public String getText(Object element) {
					ProdutoTabelaPreco tabela = (ProdutoTabelaPreco) element;
					return tabela.getTabelaPreco().getNome();
				}
			});
			TableColumn tblclmnNomeTabela = tvcNomeTabela.getColumn();
			tblclmnNomeTabela.setWidth(400);
			tblclmnNomeTabela.setText("Nome");
			tvTabelasPreco.setInput(this.viewModel.getProduto().getProdutoTabelasPreco());

			Menu menuTabelasPreco = new Menu(tableTabelasPreco);
			tableTabelasPreco.setMenu(menuTabelasPreco);

			MenuItem mntmPadrao = new MenuItem(menuTabelasPreco, SWT.NONE);
			// Marking a default first clears the flag on every linked table, so at most one row
			// carries it.
			mntmPadrao.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					IStructuredSelection selecao = (IStructuredSelection) tvTabelasPreco.getSelection();
					if (selecao.isEmpty()) {
						NotifierHelper.notifyWarn("Atenção!", "Selecione uma tabela de preço!");
						return;
					}
					
					for (ProdutoTabelaPreco tabela : viewModel.getProduto().getProdutoTabelasPreco()) {
						tabela.setPadrao(false);
					}
					
					ProdutoTabelaPreco selecionada = (ProdutoTabelaPreco) selecao.getFirstElement();
					selecionada.setPadrao(true);
					atualizarTabelaTabelasDePreco();
				}
			});
			mntmPadrao.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf","assets/funcoes/check16.png"));
			mntmPadrao.setText("Tornar tabela padrão");
			
			mntmDesfazerPadrao = new MenuItem(menuTabelasPreco, SWT.NONE);
			// Unmarking leaves the product with no default table.
			mntmDesfazerPadrao.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					IStructuredSelection selecao = (IStructuredSelection) tvTabelasPreco.getSelection();
					if (selecao.isEmpty()) {
						NotifierHelper.notifyWarn("Atenção!", "Selecione uma tabela de preço!");
						return;
					}
					
					ProdutoTabelaPreco selecionada = (ProdutoTabelaPreco) selecao.getFirstElement();
					selecionada.setPadrao(false);
					atualizarTabelaTabelasDePreco();
				}
			});
			mntmDesfazerPadrao.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf","assets/funcoes/cancelar16.png"));
			mntmDesfazerPadrao.setText("Desmarcar como tabela padrão");
			
			MenuItem mntmRemover = new MenuItem(menuTabelasPreco, SWT.NONE);
			// Removing drops the link from the product's list; the change is persisted only when
			// the product is saved.
			mntmRemover.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					IStructuredSelection selecao = (IStructuredSelection) tvTabelasPreco.getSelection();
					if (selecao.isEmpty()) {
						NotifierHelper.notifyWarn("Atenção!", "Selecione uma tabela de preço!");
						return;
					}
					ProdutoTabelaPreco selecionada = (ProdutoTabelaPreco) selecao.getFirstElement();
					viewModel.getProduto().getProdutoTabelasPreco().remove(selecionada);
					atualizarTabelaTabelasDePreco();
				}
			});
			mntmRemover.setImage(ImageEnum.ICONE_REMOVER.getImage());
			mntmRemover.setText("Remover");
			
			
			TabelaHelper.personalizaTabela(tvTabelasPreco, false, null);
			tvTabelasPreco.getTable().addListener(SWT.Resize, new Listener() {
				@Override
				public void handleEvent(Event event) {
					TabelaHelper.personalizaTabela(tvTabelasPreco, true, null);
				}
			});
		}
	}
	
	/**
	 * Links the table to the product unless an equal link, according to contains and
	 * ProdutoTabelaPreco.equals, already exists; in that case an error is shown and nothing is
	 * added.
	 */
	private void adicionarTabela(TabelaPreco tabela) {
		ProdutoTabelaPreco ptp = new ProdutoTabelaPreco(viewModel.getProduto(), tabela);
		if(viewModel.getProduto().getProdutoTabelasPreco().contains(ptp)) {
			MessageHelper.openErrorStatus("Não foi possível adicionar tabela", "Tabela de preço já foi vinculada a esse cliente!");
		}else{
			viewModel.getProduto().getProdutoTabelasPreco().add(ptp);
			atualizarTabelaTabelasDePreco();
		}
	}
	
	/**
	 * An empty selection yields a null first element, so the method returns false.
	 */
	private boolean isTabelaPadrao() {
		IStructuredSelection selecao = (IStructuredSelection) tvTabelasPreco.getSelection();
		ProdutoTabelaPreco selecionada = (ProdutoTabelaPreco) selecao.getFirstElement();
		if(selecionada == null) {
			return false;
		}
		return selecionada.getPadrao();
	}

	/**
	 * The purchase value and quantity start editable only in this case: a new product that did not
	 * come from an entry invoice. A saved product, or a new one built from an invoice, returns
	 * false.
	 */
	public boolean isHabilitadoNotaCompra() {
		// É necessário existir um produto
		if (this.viewModel.getProduto() == null) {
			return false;
		} else if (this.viewModel.getProduto().isOrigemNotaEntrada()) { // Verifica se a origem é a nota de entrada
			return false;
		} else if (this.viewModel.getProduto().getId() == null) { // Se ele for novo ainda pode ser utilizada esta regra
			return true;
		} else { // Nenhum outro caso
			return false;
		}
	}
	
	/**
	 * Builds the fuel tab when the product flag is on, otherwise disposes an existing one, and
	 * then rebinds. Each call made with the flag on appends another tab.
	 */
	protected void ativarDesativarTabCombustivel() {
		if (this.viewModel.getProduto().isDerivadoPetroleo()) {
			this.tabItemCombustivel();
		} else {
			if (tbtmCombustvel != null) {
				this.tbtmCombustvel.dispose();
			}
		}
		this.initDataBinding();
	}
	/**
	 * Builds or disposes the differentiated-tax tab to follow the product flag, then rebinds so
	 * its four fields are bound only while the tab exists.
	 */
	protected void ativarDesativarTabTributacaoDiferenciada() {
		if (this.viewModel.getProduto().isTributacaoDiferenciada()) {
			this.tabItemTributacaoDiferenciada();
		} else {
			if (tbtmTributacaoDiferenciada != null) {
				this.tbtmTributacaoDiferenciada.dispose();
			}
		}
		this.initDataBinding();
	}
	/**
	 * Builds or disposes the medicine tab to follow the product flag, then rebinds its fields.
	 */
	protected void ativarDesativarTabMedicamento() {
		if (this.viewModel.getProduto().isProdutoMedicamento()) {
			this.tabItemMedicamento();
		} else {
			if (tbtmProdutoMedicamento != null) {
				this.tbtmProdutoMedicamento.dispose();
			}
		}
		this.initDataBinding();
	}
	/**
	 * Cancelling the picker leaves the current department unchanged.
	 */
	public void selecionarDepartamento() {
		Departamento departamento = DialogHelper.openDepartamentoSelectionDialog();
		if (departamento != null) {
			this.viewModel.getProduto().setDepartamento(departamento);
			txtDepartamento.setText(departamento.getNomeExibicao());
		}
		
	}
	
	/**
	 * When the product has a department, the picker lists only its subdepartments. Otherwise it
	 * lists all of them.
	 */
	public void selecionarSubdepartamento() {
		Departamento dep = this.viewModel.getProduto().getDepartamento();
		Subdepartamento subdepartamento = (dep != null) ? DialogHelper.openSubdepartamentoSelectionDialog(dep) : DialogHelper.openSubdepartamentoSelectionDialog();
		if (subdepartamento != null) {
			this.viewModel.getProduto().setSubdepartamento(subdepartamento);
			txtSubdepartamento.setText(subdepartamento.getNomeExibicao());
		}
	}
	
	
	/**
	 * Sets the commercial unit on the product and updates the sale-unit text and the right half of
	 * the conversion sentence. For example, a unit described as Unidade shows UNIDADE(S).
	 */
	void selecionarUnidadeMedida() {
		UnidadeMedida unidadeMedida = DialogHelper.openUnidadeMedidaSelectionDialog();
		if (unidadeMedida != null) {
			this.viewModel.getProduto().setUnidadeMedidaComercial(unidadeMedida);
			txtUniComercial.setText(unidadeMedida.getSigla());
			txtUnVenda.setText(unidadeMedida.getDescricao().toUpperCase());
			lblMsgInformativa2.setText(txtUnVenda.getText() + "(S)");
			lblMsgInformativa2.redraw();
		}
	}

	/**
	 * Only the purchase-unit text and the left half of the conversion sentence change. No purchase
	 * unit is stored on the product here.
	 */
	void selecionarUnidadeMedidaCompra() {
		UnidadeMedida unidadeMedida = DialogHelper.openUnidadeMedidaSelectionDialog();
		if (unidadeMedida != null) {
			
			txtUnCompra.setText(unidadeMedida.getDescricao().toUpperCase());
			lblMensagemInformativa.setText(
					"Um(a) "
					+ txtUnCompra.getText()
					+ " equivale a ");
			lblMsgInformativa2.redraw();
		}
	}
	
	public void selecionarMarca() {
		Marca marca = DialogHelper.openMarcaSelectionDialog();
		if (marca != null) {
			this.viewModel.getProduto().setMarca(marca);
			// The box shows the brand's toString, while the binding also observes the product's
			// marca.
			txtMarca.setText(marca.toString());
		}
	}

	/**
	 * Drops the image from the product, shows the placeholder, and re-enables selection because
	 * the product no longer has an image. Errors are only logged.
	 */
	protected void removerImagemProduto() {
		try {
			this.viewModel.getProduto().setImagemProduto(null);
			this.lblImagem.setImage(getLogoPDV(this.viewModel.getProduto()));
			
			btnSelecionarImagem.setEnabled(this.viewModel.getProduto().getImagemProduto() == null);
			
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * Picks a JPG or JPEG file, shrinks it when needed, and stores its bytes on the product, then
	 * updates both image buttons and the preview. Any failure is logged and reported to the user,
	 * and the product keeps its previous image.
	 */
	public void selecionarImagem() {
		try {
			FileDialog file = new FileDialog(ShellHelper.getActiveShell());
			file.setText("Selecione uma imagem");
			file.setFilterExtensions(new String[] { "*.jpg", "*.jpeg" });

			file.setFilterNames(new String[] { "Arquivos de imagem" });

			String caminho = "";
			String arquivo = "";

			// Abre o explorador de arquivos
			caminho = file.open();
			arquivo = file.getFileName();

			// Se o arquivo não tiver vazio pega o caminho completo do logo
			if (!arquivo.equals("")) {
				Image image = ImageHelper.criarImagem(caminho);
				// Images taller than 800 or wider than 600 are resized and written to a temporary
				// copy before it is read, so the bytes stored on the product come from the
				// resized copy on disk.
				String caminhoImagem = caminho;
				if (image.getBounds().height > 800 || image.getBounds().width > 600) {
					image = ImageHelper.resizeImagem(image, 600, 800);
					File temp = File.createTempFile("imagem-produto", ".jpg");
					temp.deleteOnExit();
					caminhoImagem = temp.getAbsolutePath();
					ImageHelper.substituirImagem(caminhoImagem, image);	
				}
				File origem = new File(caminhoImagem);

				this.viewModel.getProduto().setImagemProduto(ImageHelper.imageToByte(origem));
				btnSelecionarImagem.setEnabled(PreferenciaHelper.getPreferenciaEmpresaLogada().getImagemEcf() == null);
				btnRemoverImagem.setEnabled(true);
				this.lblImagem.setImage(getLogoPDV(this.viewModel.getProduto()));
			}
			
			
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao adicionar a imagem. Tente novamente.");

		}
	}

	/**
	 * Loads the stored image, or the placeholder when there is none. Square images are scaled to
	 * 120 by 120; all others, including the placeholder, are scaled to 180 by 120.
	 */
	private static Image getLogoPDV(Produto produto) {
		Image pluginImage = ResourceManager.getPluginImage("produto/semFoto.jpg");
		int widthDefault = 180;
		int heightDefault = 120;
		int sizeDefault = 120;
		//Logo padrão do sistema
		if (produto != null && produto.getImagemProduto() != null) {
			ByteArrayInputStream baots = new ByteArrayInputStream(produto.getImagemProduto());
			pluginImage = new Image(Display.getCurrent(), baots);
			if(pluginImage.getImageData().width == pluginImage.getImageData().height){
				pluginImage = ImageHelper.resizeImagem(pluginImage, sizeDefault, sizeDefault);
			} else {
				pluginImage = ImageHelper.resizeImagem(pluginImage, widthDefault, heightDefault);
			}
		} else {
			pluginImage = ImageHelper.resizeImagem(pluginImage, widthDefault, heightDefault);
		}
		return pluginImage;
	}

	/**
	 * Sets the consumption state on the product's Combustivel and rebinds. The fuel object must
	 * exist, which the derived-petroleum checkbox and open() take care of.
	 */
	protected void selecionarEstado() {
		Estado estado = DialogHelper.openEstadoSelectionDialog();
		if (estado != null) {
			this.viewModel.getProduto().getCombustivel().setEstadoConsumo(estado);
			this.initDataBinding();
		}
	}
	
	/**
	 * Pesquisa o NCM digitado e o aplica ao produto
	 */
    protected void digitouNcm() {

        // An empty NCM field only hides the warning; the product's NCM is not cleared here.
        if (!(txtNcms.getText() != null && !txtNcms.getText().isEmpty())) {
            ncmDecoration.hide();
            
            return;
        }

        String ncm = txtNcms.getText();
        // Fetches only the entries currently in force for the typed number.
        List<NCM> encontrados = ncmService.findAllVigenteByNumero(ncm);

        // None found: the else branch below reads element 0 directly.
        if(encontrados == null || encontrados.isEmpty()) {
            btnParametrosNcm.setEnabled(false);
            NotifierHelper.notifyWarn("Atenção!", "Nenhum NCM encontrado.");
            ncmDecoration.hide();
        	
            return;
        }
        
        NCM encontrado;
        // Several matches are offered in a list by description. Cancelling the list keeps the
        // product as it was.
        if (encontrados.size() > 1) {
            ElementListSelectionDialog elsd = new ElementListSelectionDialog(ShellHelper.getActiveShell(), new LabelProvider() {
                @Override
                public String getText(Object element) {
                    return ((NCM) element).getDescricao();
                }
            });

            elsd.setElements(encontrados.toArray());
            elsd.setTitle("NCMs");
            elsd.setMessage("Selecione um NCM");

            if (elsd.open() == Window.OK) {
                encontrado = (NCM) elsd.getFirstResult();

                // The product is changed only when it had no NCM or a different number, and the
                // CEST lookup runs only then. Re-selecting the same number keeps the existing
                // CEST.
                boolean semNcm = viewModel.getProduto().getNcm() == null;
                boolean ncmDiferente = !encontrado.getNumero().equals(viewModel.getProduto().getNcm());

                if (semNcm || ncmDiferente) {
                    viewModel.getProduto().setNcm(encontrado.getNumero());
                    viewModel.getProduto().setNumeroExcecao(encontrado.getExcecao());
                    txtNcms.setText(encontrado.getNumero());
                    txtNcmDesc.setText(encontrado.getDescricao() != null ? encontrado.getDescricao() : "");
                    btnParametrosNcm.setEnabled(true);
                    
                    buscarCest(encontrado.getNumero());
                }
            }
        }
        else {
            // A single match is applied the same way, after a guard for a null entry that clears
            // both boxes and the product's NCM.
            encontrado = encontrados.get(0);
            
            if (encontrado == null) {
                String msg = MessageFormat.format("O NCM ({0}) não foi encontrado.", ncm);
                NotifierHelper.notifyWarn("Atenção!", msg);
                txtNcms.setText("");
                txtNcmDesc.setText("");
                txtNcms.forceFocus();
                viewModel.getProduto().setNcm(null);

                return;
            }

            boolean semNcm = viewModel.getProduto().getNcm() == null;
            boolean ncmDiferente = !encontrado.getNumero().equals(viewModel.getProduto().getNcm());

            if (semNcm || ncmDiferente) {
                viewModel.getProduto().setNcm(encontrado.getNumero());
                viewModel.getProduto().setNumeroExcecao(encontrado.getExcecao());
                txtNcms.setText(encontrado.getNumero());
                txtNcmDesc.setText(encontrado.getDescricao() != null ? encontrado.getDescricao() : "");
                btnParametrosNcm.setEnabled(true);
                
                buscarCest(encontrado.getNumero());
            }
        }
    }
    
    /**
     * Busca os possiveis codigos de CEST
     * @param ncm - o codigo do ncm a ser consultado
     */
    private void buscarCest(String ncm) {
    	
    	// Only 8-character NCM numbers are looked up; anything else returns without touching the
    	// CEST.
    	if(ncm.length() != 8){
    		
    		return;
    	}
    	
    	List<CEST> cestList = new CESTService().findTabelaByNcmVigencia(ncm);
    	// With no CEST for the NCM, the warning appears only when the fiscal-invoice module is
    	// present and its environment is homologation. Otherwise the method returns silently.
    	if (cestList.isEmpty()) {
    		//so avisa se tem nfe e nfe esta em homologacao
    		if(ModuloHelper.containsNotaFiscal() && 
    				PreferenciaHelper.getAmbienteNfe().equals(AmbienteEnum.HOMOLOGACAO)) {
    			
    			NotifierHelper.notifyWarn("Atenção!", "Não encontrado o CEST para este NCM!");
    		}
    		
    		return;
    	}
    	
       
		// Several CEST entries are offered as "<code> - <description>". Cancelling leaves the CEST
		// unchanged.
		if (cestList.size() > 1) {
			
			ElementListSelectionDialog dialogCest = new ElementListSelectionDialog(ShellHelper.getActiveShell(),
					new LabelProvider() {
						@Override
						public String getText(Object element) {
							return ((((CEST) element).getCest()) + " - " + ((CEST) element).getDescricaoCest());
						}
					});
			
			dialogCest.setElements(cestList.toArray());
			dialogCest.setTitle("CEST");
			dialogCest.setMessage("Escolha o CEST conforme a descrição mais adequada");
			
			if (dialogCest.open() == Window.OK) {
				CEST cest = (CEST) dialogCest.getFirstResult();
				if (cest != null) {
					viewModel.getProduto().setCest(cest.getCest());
					txtCest.setText(cest.getCest());
				}
			}
			
		}
		else {
			// A single match is applied to the product and the box without asking.
			viewModel.getProduto().setCest(cestList.get(0).getCest());
			txtCest.setText(cestList.get(0).getCest());
		}
    	
		
    }

    /**
     * Refreshes the NCM fields only for a saved product; a new product returns at once.
     */
    private void carregarTextoNcmCst() {
        Produto produto = viewModel.getProduto();

        if (produto == null || produto.getId() == null)
            return;

        atualizarCamposNcmCst();
    }

	
	/**
	 * Enables the parameter button when the product has an NCM, and writes the number and the view
	 * model's NCM description into the two text boxes.
	 */
	private void atualizarCamposNcmCst() {
        Produto produto = viewModel.getProduto();
        boolean isNcm = produto.getNcm() != null;

        if(isNcm){
        	btnParametrosNcm.setEnabled(true);	
        } else {
        	btnParametrosNcm.setEnabled(false);
		}
        
        txtNcms.setText(isNcm ? produto.getNcm() : "");
        txtNcmDesc.setText(viewModel.getNcmProduto() != null ? viewModel.getNcmProduto().getDescricao() : "");
    }
	
	/**
	 * Fills the acquisition cost from valorCompra and the margin from percentualLucro, or zero
	 * when it is null, in the text form the pricing fields parse.
	 */
	public void atualizaValoresIniciaisPrecificacao() {
		BigDecimal percentualLucro = viewModel.getProduto().getPercentualLucro() != null 
				? viewModel.getProduto().getPercentualLucro() : new BigDecimal (0);
		
		txtCustoAquisicao.setText(NumberFormat.getCurrencyInstance().format(viewModel.getProduto().getValorCompra()).replace("R$ ",""));
		txtMargemLucroDesejada.setText(NumberFormat.getCurrencyInstance().format(percentualLucro).replace("R$ ",""));
	}
	
	/**
	 * Computes the sale price as (cost + variable + indirect) × (1 + margin/100), divided by (1 −
	 * tax/100). For example, 10,00 + 2,00 + 3,00 = 15,00; a 20,00 margin adds 3,00; a 10,00 tax
	 * gives a divisor of 0,9; 18,00 / 0,9 = 20,00. Each field must hold a number in the 1.234,56
	 * form, because empty text throws NumberFormatException. A tax of 100 makes the divisor zero
	 * and the division throws ArithmeticException.
	 */
	public void calcularValorVendaPrecificacao() {
		BigDecimal valorVendaPrecificacao = BigDecimal.ZERO;
		BigDecimal custoTotal = BigDecimal.ZERO;
		BigDecimal valorLucroDesejado= BigDecimal.ZERO;
		
		BigDecimal custoAquisicao = new BigDecimal(txtCustoAquisicao.getText().replace(".","").replace(",","."));
		BigDecimal custosVariaveisUnitarios = new BigDecimal(txtCustosVariaveisUnitarios.getText().replace(".","").replace(",","."));
		BigDecimal custosIndiretosFabricacao = new BigDecimal(txtCustosIndiretosFabricacao.getText().replace(".","").replace(",","."));
		BigDecimal margemLucroDesejada = new BigDecimal(txtMargemLucroDesejada.getText().replace(".","").replace(",","."));
		BigDecimal impostoVendasDesejada = new BigDecimal(txtTaxaImpostoVendas.getText().replace(".","").replace(",","."));
		 
		if(custoAquisicao!=null && custosVariaveisUnitarios!=null && custosIndiretosFabricacao!=null) {
			custoTotal = custoAquisicao.add(custosVariaveisUnitarios).add(custosIndiretosFabricacao);
		}
		
		if(margemLucroDesejada!=null) {
			// Dividing by 100 always terminates, so this divide without a scale never throws. The
			// profit is then set to the unit-price decimal places.
			valorLucroDesejado =  custoTotal.multiply((margemLucroDesejada.divide(new BigDecimal("100")))).setScale(casasAposVirgulaValorUnitario,4);
		}
		
		BigDecimal divisorImpostoVendas = BigDecimal.ONE.subtract(impostoVendasDesejada.divide(new BigDecimal("100")));
		
		valorVendaPrecificacao = custoTotal.add(valorLucroDesejado).
				divide(divisorImpostoVendas,casasAposVirgulaValorUnitario,4);
		
		// The result goes to the main purchase field, the computed price field and the main sale
		// field, and onto the product as sale price, suggested price and profit percentage.
		txtValorCompra.setText(NumberFormat.getCurrencyInstance().format(custoAquisicao).replace("R$ ",""));
		txtValorVenda.setText(NumberFormat.getCurrencyInstance().format(valorVendaPrecificacao).replace("R$ ",""));
		txtValorComercial.setText(NumberFormat.getCurrencyInstance().format(valorVendaPrecificacao).replace("R$ ",""));	
		viewModel.getProduto().setValorUnitarioComercial(valorVendaPrecificacao);
		viewModel.getProduto().setValorSugerido(valorVendaPrecificacao);
		viewModel.getProduto().setPercentualLucro(margemLucroDesejada);
	}
	
	/**
	 * Enables or disables the five pricing inputs. The computed txtValorVenda stays disabled
	 * either way.
	 */
	public void verificaUtilizarPrecificacao(boolean isUtilizarPrecificacao) {
		txtCustoAquisicao.setEnabled(isUtilizarPrecificacao);
		txtCustosVariaveisUnitarios.setEnabled(isUtilizarPrecificacao);
		txtCustosIndiretosFabricacao.setEnabled(isUtilizarPrecificacao);
		txtTaxaImpostoVendas.setEnabled(isUtilizarPrecificacao);
		txtMargemLucroDesejada.setEnabled(isUtilizarPrecificacao);
	}

	 
	/**
	 * Builds the differentiated-tax tab with the taxed barcode, unit value, quantity and unit.
	 * initDataBinding binds these four fields only while this tab exists.
	 */
	private void tabItemTributacaoDiferenciada() {
		tbtmTributacaoDiferenciada = new TabItem(tabFolder, SWT.NONE);
		tbtmTributacaoDiferenciada.setImage(ResourceManager.getPluginImage("funcoes/view16.png"));
		tbtmTributacaoDiferenciada.setText("Tributação Diferenciada");
		
		Composite compositeTributacaoDiferenciada = new Composite(tabFolder, SWT.NONE);
		tbtmTributacaoDiferenciada.setControl(compositeTributacaoDiferenciada);
		formToolkit.paintBordersFor(compositeTributacaoDiferenciada);
		compositeTributacaoDiferenciada.setLayout(new GridLayout(3, false));
		
		Label lblExplicacaoTributacaoDif = new Label(compositeTributacaoDiferenciada, SWT.NONE);
		lblExplicacaoTributacaoDif.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.ITALIC));
		GridData gdlblExplicacaoTributacaoDif = new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1);
		gdlblExplicacaoTributacaoDif.heightHint = 16;
		lblExplicacaoTributacaoDif.setLayoutData(gdlblExplicacaoTributacaoDif);
		formToolkit.adapt(lblExplicacaoTributacaoDif, true, true);
		// These labels explain that commercial and taxed quantities and values usually match and
		// differ only when the legislation taxes one unit while the sale uses another.
		lblExplicacaoTributacaoDif.setText("Na grande maioria dos casos, a quantidade e valor unitário dos produtos, tanto comercial quanto tributário, serão iguais!");
		
		Label lblExplicacaoTribDif2 = new Label(compositeTributacaoDiferenciada, SWT.NONE);
		lblExplicacaoTribDif2.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.ITALIC));
		lblExplicacaoTribDif2.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		formToolkit.adapt(lblExplicacaoTribDif2, true, true);
		lblExplicacaoTribDif2.setText("Eles só serão diferentes nos casos em que a legislação determine a tributação por uma unidade, e a venda seja feita por outra (exemplo: cigarros, tributados por vintena e vendidos por maço).");
		
		Label lblEanTributado = new Label(compositeTributacaoDiferenciada, SWT.NONE);
		lblEanTributado.setText("Código de Barras Tributado (EAN)");
		formToolkit.adapt(lblEanTributado, true, true);
		
		txtEanTrib = new Text(compositeTributacaoDiferenciada, SWT.BORDER);
		txtEanTrib.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});
		GridData gdtxtEanTrib = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdtxtEanTrib.widthHint = 200;
		txtEanTrib.setLayoutData(gdtxtEanTrib);
		formToolkit.adapt(txtEanTrib, true, true);
		new Label(compositeTributacaoDiferenciada, SWT.NONE);
		
		Label lblValorDeTributao = new Label(compositeTributacaoDiferenciada, SWT.NONE);
		lblValorDeTributao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblValorDeTributao, true, true);
		lblValorDeTributao.setText("Valor (unit.) de tributação");
		
		txtValorTrib = new Text(compositeTributacaoDiferenciada, SWT.BORDER);
		txtValorTrib.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});
		GridData gdtxtValorTrib = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdtxtValorTrib.widthHint = 100;
		txtValorTrib.setLayoutData(gdtxtValorTrib);
		formToolkit.adapt(txtValorTrib, true, true);
		new Label(compositeTributacaoDiferenciada, SWT.NONE);
		
		Label lblQuantideParaTributao = new Label(compositeTributacaoDiferenciada, SWT.NONE);
		lblQuantideParaTributao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblQuantideParaTributao, true, true);
		lblQuantideParaTributao.setText("Quantidade para tributação");
		
		txtQtdeTrib = new Text(compositeTributacaoDiferenciada, SWT.BORDER);
		txtQtdeTrib.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});
		GridData gdtxtQtdeTrib = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdtxtQtdeTrib.widthHint = 100;
		txtQtdeTrib.setLayoutData(gdtxtQtdeTrib);
		formToolkit.adapt(txtQtdeTrib, true, true);
		new Label(compositeTributacaoDiferenciada, SWT.NONE);
		
		Label lblUndDeTributao = new Label(compositeTributacaoDiferenciada, SWT.NONE);
		lblUndDeTributao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblUndDeTributao, true, true);
		lblUndDeTributao.setText("Unidade de tributação");
		
		txtUniTrib = new Text(compositeTributacaoDiferenciada, SWT.BORDER);
		txtUniTrib.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});
		GridData gdtxtUniTrib = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdtxtUniTrib.widthHint = 100;
		txtUniTrib.setLayoutData(gdtxtUniTrib);
		formToolkit.adapt(txtUniTrib, true, true);
		new Label(compositeTributacaoDiferenciada, SWT.NONE);
		
	}

	/*
 * This part of the class ProdutoDialog builds the medicine tab and the fuel
 * tab of the product dialog, wiring their widgets and listeners. It uses
 * these members declared in other parts of the class:
 *
 *   protected void selecionarEstado()
 *   public void atalhosPadrao(KeyEvent e)
 *   private void salvarValoresOriginaisAnvisa()
 */
	
	private void tabItemMedicamento() {
		// Builds the medicine tab on a nine-column grid, padded with empty labels. initDataBinding
		// binds its fields only while this tab exists.
		tbtmProdutoMedicamento = new TabItem(tabFolder, SWT.NONE);
		tbtmProdutoMedicamento.setImage(ResourceManager.getPluginImage("parametros/param16.png"));
		tbtmProdutoMedicamento.setText("Medicamento");		
		
		Composite compositeProdutoMedicacao = new Composite(tabFolder, SWT.NONE);
		tbtmProdutoMedicamento.setControl(compositeProdutoMedicacao);
		formToolkit.paintBordersFor(compositeProdutoMedicacao);
		compositeProdutoMedicacao.setLayout(new GridLayout(9, false));
		
		Label lblCodigoProdutoAnvisa = new Label(compositeProdutoMedicacao, SWT.NONE);
		lblCodigoProdutoAnvisa.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCodigoProdutoAnvisa.setText("Código de Produto da ANVISA");
		formToolkit.adapt(lblCodigoProdutoAnvisa, true, true);
		
		txtCodigoProdutoAnvisa = new Text(compositeProdutoMedicacao, SWT.BORDER);
		GridData gd_txtCodigoProdutoAnvisa = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_txtCodigoProdutoAnvisa.widthHint = 259;
		txtCodigoProdutoAnvisa.setLayoutData(gd_txtCodigoProdutoAnvisa);
		// The code field is editable only for a product that is not exempt. The exempt box toggles
		// this afterwards.
		txtCodigoProdutoAnvisa.setEnabled(!viewModel.getProduto().isProdutoIsentoAnvisa());
		// The product code is limited to 13 characters.
		txtCodigoProdutoAnvisa.setTextLimit(13);
		txtCodigoProdutoAnvisa.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});
		formToolkit.adapt(txtCodigoProdutoAnvisa, true, true);

		/* Células vazias para alinhar a grade de 9 colunas */
		@SuppressWarnings("unused")
		Label labelNovaLinha = new Label(compositeProdutoMedicacao, SWT.NONE);
		
		Label labelNumeroLote = new Label(compositeProdutoMedicacao, SWT.NONE);
		labelNumeroLote.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		labelNumeroLote.setText("Número do Lote");
		formToolkit.adapt(labelNumeroLote, true, true);

		txtNumeroLote = new Text(compositeProdutoMedicacao, SWT.BORDER);
		txtNumeroLote.setTextLimit(20);
		txtNumeroLote.setEnabled(true);
		GridData gd_textNumeroLote = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_textNumeroLote.widthHint = 225;
		txtNumeroLote.setLayoutData(gd_textNumeroLote);
		formToolkit.adapt(txtNumeroLote, true, true);

		@SuppressWarnings("unused")
		Label labelNovaLinha2 = new Label(compositeProdutoMedicacao, SWT.NONE);
      @SuppressWarnings("unused")
      Label labelNovaLinha3 = new Label(compositeProdutoMedicacao, SWT.NONE);

		Label lblDataDeFabricao  = new Label(compositeProdutoMedicacao, SWT.NONE);
		lblDataDeFabricao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDataDeFabricao.setText("Data de Fabricação");
		formToolkit.adapt(lblDataDeFabricao, true, true);

		dataFabricacaoProdutoMedicacao = new DateChooserComboAdapter(compositeProdutoMedicacao, SWT.BORDER);
		formToolkit.adapt(dataFabricacaoProdutoMedicacao);
		formToolkit.paintBordersFor(dataFabricacaoProdutoMedicacao);
		
		Label lblPrecoMaximoConsumidor = new Label(compositeProdutoMedicacao, SWT.NONE);
		lblPrecoMaximoConsumidor.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblPrecoMaximoConsumidor, true, true);
		lblPrecoMaximoConsumidor.setText("Preço máximo consumidor");
		
		txtValorPrecoMaximoConsumidor = new MoneyTextField(compositeProdutoMedicacao, SWT.BORDER);
		txtValorPrecoMaximoConsumidor.setTextLimit(19);
		txtValorPrecoMaximoConsumidor.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});
		GridData gdtxtValorPrecoMaximoConsumidor = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdtxtValorPrecoMaximoConsumidor.widthHint = 271;
		txtValorPrecoMaximoConsumidor.setLayoutData(gdtxtValorPrecoMaximoConsumidor);
		formToolkit.adapt(txtValorPrecoMaximoConsumidor, true, true);

		@SuppressWarnings("unused")
		Label labelNovaLinha4 = new Label(compositeProdutoMedicacao, SWT.NONE);

		Label lblQuantidadeNoLote = new Label(compositeProdutoMedicacao, SWT.NONE);
		lblQuantidadeNoLote.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblQuantidadeNoLote.setText("Quantidade no Lote");
		formToolkit.adapt(lblQuantidadeNoLote, true, true);

		txtQuantidadeLote = new MoneyTextField(compositeProdutoMedicacao, SWT.BORDER);
		txtQuantidadeLote.setTextLimit(13);
		txtQuantidadeLote.setEnabled(true);
		txtQuantidadeLote.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtQuantidadeLote, true, true);

		@SuppressWarnings("unused")
		Label labelNovaLinha5 = new Label(compositeProdutoMedicacao, SWT.NONE);
      @SuppressWarnings("unused")
      Label labelNovaLinha6 = new Label(compositeProdutoMedicacao, SWT.NONE);

		Label lblDataDeValidade  = new Label(compositeProdutoMedicacao, SWT.NONE);
		lblDataDeValidade.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDataDeValidade.setText("Data de Validade");
		formToolkit.adapt(lblDataDeValidade, true, true);

		dataValidadeProdutoMedicacao = new DateChooserComboAdapter(compositeProdutoMedicacao, SWT.BORDER);
		formToolkit.adapt(dataValidadeProdutoMedicacao);
		formToolkit.paintBordersFor(dataValidadeProdutoMedicacao);

		Label labelMotivoIsencaoAnvisa = new Label(compositeProdutoMedicacao, SWT.NONE);
		labelMotivoIsencaoAnvisa.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 2));
		labelMotivoIsencaoAnvisa.setText("Motivo da insenção da ANVISA");
		formToolkit.adapt(labelMotivoIsencaoAnvisa, true, true);

		txtMotivoIsencaoAnvisa = new Text(compositeProdutoMedicacao, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL | SWT.MULTI);
		GridData gd_txtMotivoIsencaoAnvisa = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 2);
		gd_txtMotivoIsencaoAnvisa.widthHint = 379;
		txtMotivoIsencaoAnvisa.setLayoutData(gd_txtMotivoIsencaoAnvisa);
		// The exemption reason is editable only for an exempt product, the opposite of the code
		// field.
		txtMotivoIsencaoAnvisa.setEnabled(viewModel.getProduto().isProdutoIsentoAnvisa());
		txtMotivoIsencaoAnvisa.setTextLimit(255);
		formToolkit.adapt(txtMotivoIsencaoAnvisa, true, true);
		 	
		btnProdutoIsentoAnvisa = new Button(compositeProdutoMedicacao, SWT.CHECK);
		formToolkit.adapt(btnProdutoIsentoAnvisa, true, true);
		btnProdutoIsentoAnvisa.setText("Produto isento");
		btnProdutoIsentoAnvisa.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The current code is remembered before any change, unless the field already shows
				// ISENTO. Ticking writes ISENTO and locks the code; unticking restores the
				// remembered code and unlocks it.
				salvarValoresOriginaisAnvisa();
				
				if (btnProdutoIsentoAnvisa.getSelection()) {
					txtMotivoIsencaoAnvisa.setEnabled(true);
					txtCodigoProdutoAnvisa.setEnabled(false);
					txtCodigoProdutoAnvisa.setText("ISENTO");
				} else {
					txtMotivoIsencaoAnvisa.setEnabled(false);
					txtCodigoProdutoAnvisa.setEnabled(true);
					txtCodigoProdutoAnvisa.setText(codigoProdutoAnvisaAnterior);
				}
			}
		});

		Label lblCdigoDeAgregao = new Label(compositeProdutoMedicacao, SWT.NONE);
		lblCdigoDeAgregao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCdigoDeAgregao.setText("Código de Agregação");
		formToolkit.adapt(lblCdigoDeAgregao, true, true);

		txtCodigoAgregacao = new Text(compositeProdutoMedicacao, SWT.BORDER);
		txtCodigoAgregacao.setTextLimit(20);
		txtCodigoAgregacao.setEnabled(true);
		txtCodigoAgregacao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtCodigoAgregacao, true, true);

		@SuppressWarnings("unused")
		Label labelNovaLinha8 = new Label(compositeProdutoMedicacao, SWT.NONE);
		@SuppressWarnings("unused")
		Label labelNovaLinha9 = new Label(compositeProdutoMedicacao, SWT.NONE);
		@SuppressWarnings("unused")
		Label labelNovaLinha10 = new Label(compositeProdutoMedicacao, SWT.NONE);
		@SuppressWarnings("unused")
		Label labelNovaLinha11 = new Label(compositeProdutoMedicacao, SWT.NONE);

	   Label lblMensagemProdutoIsento = new Label(compositeProdutoMedicacao, SWT.NONE);
	      formToolkit.adapt(lblMensagemProdutoIsento, true, true);
	      lblMensagemProdutoIsento.setText("*Para medicamento isento de \n registro na ANVISA, informar o \n número da decisão que o isenta.");

		@SuppressWarnings("unused")
		Label labelNovaLinha12 = new Label(compositeProdutoMedicacao, SWT.NONE);
		@SuppressWarnings("unused")
		Label labelNovaLinha13 = new Label(compositeProdutoMedicacao, SWT.NONE);
		@SuppressWarnings("unused")
		Label labelNovaLinha14 = new Label(compositeProdutoMedicacao, SWT.NONE);
		@SuppressWarnings("unused")
		Label labelNovaLinha15 = new Label(compositeProdutoMedicacao, SWT.NONE);
		@SuppressWarnings("unused")
		Label labelNovaLinha16 = new Label(compositeProdutoMedicacao, SWT.NONE);
		@SuppressWarnings("unused")
		Label labelNovaLinha17 = new Label(compositeProdutoMedicacao, SWT.NONE);
	}

	/**
	 * Builds the fuel tab with the product code, description, CODIF, consumption state and the gas
	 * percentages. bindingCombustivel binds them only while this tab exists.
	 */
	private void tabItemCombustivel() {
		tbtmCombustvel = new TabItem(tabFolder, SWT.NONE);
		tbtmCombustvel.setImage(ResourceManager.getPluginImage("funcoes/combustivel16.png"));
		tbtmCombustvel.setText("Combustível");
		
		Composite compositeCombustiveis = new Composite(tabFolder, SWT.NONE);
		tbtmCombustvel.setControl(compositeCombustiveis);
		compositeCombustiveis.setLayout(new GridLayout(2, false));
		
		Section sctnCombliqlub = formToolkit.createSection(compositeCombustiveis, Section.TITLE_BAR);
		sctnCombliqlub.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnCombliqlub);
		sctnCombliqlub.setText("Combustíveis, Líquidos e Lubrificantes");
		sctnCombliqlub.setExpanded(true);
		
		Composite compositeCombLiqLub = formToolkit.createComposite(sctnCombliqlub, SWT.NONE);
		formToolkit.paintBordersFor(compositeCombLiqLub);
		sctnCombliqlub.setClient(compositeCombLiqLub);
		compositeCombLiqLub.setLayout(new GridLayout(4, false));
		
		Label lblCdigoAnp = new Label(compositeCombLiqLub, SWT.NONE);
		lblCdigoAnp.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCdigoAnp, true, true);
		lblCdigoAnp.setText("Código ANP");
		
		txtCodigoANP = new NumberTextField(compositeCombLiqLub, SWT.BORDER);
		GridData gdtxtCodigoANP = new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1);
		gdtxtCodigoANP.widthHint = 227;
		txtCodigoANP.setLayoutData(gdtxtCodigoANP);
		formToolkit.adapt(txtCodigoANP, true, true);
		
		Label lblDescProdANP = new Label(compositeCombLiqLub, SWT.NONE);
		lblDescProdANP.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDescProdANP, true, true);
		lblDescProdANP.setText("Descrição produto ANP");
		
		txtDescProdANP = new Text(compositeCombLiqLub, SWT.BORDER);
		GridData gdtxtDescProdANP = new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1);
		gdtxtDescProdANP.widthHint = 227;
		txtDescProdANP.setLayoutData(gdtxtDescProdANP);
		formToolkit.adapt(txtDescProdANP, true, true);
		
		Label lblCodif = new Label(compositeCombLiqLub, SWT.NONE);
		lblCodif.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCodif, true, true);
		lblCodif.setText("CODIF");
		
		txtCodif = new Text(compositeCombLiqLub, SWT.BORDER);
		txtCodif.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		formToolkit.adapt(txtCodif, true, true);
		
		// Estado de consumo
		Label lblEstado = new Label(compositeCombLiqLub, SWT.NONE);
		lblEstado.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblEstado, true, true);
		lblEstado.setText("Estado");
		
		txtEstado = new Text(compositeCombLiqLub, SWT.BORDER);
		// The state box is read-only. It changes only through selecionarEstado or the clear link.
		txtEstado.setEditable(false);
		GridData gdTxtEstado = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtEstado.widthHint = 247;
		txtEstado.setLayoutData(gdTxtEstado);
		formToolkit.adapt(txtEstado, true, true);
		
		Button btnSelecionar = new Button(compositeCombLiqLub, SWT.NONE);
		btnSelecionar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selecionarEstado();
			}
		});
		btnSelecionar.setImage(ResourceManager.getPluginImage("funcoes/selecionar16.png"));
		formToolkit.adapt(btnSelecionar, true, true);
		
		ImageHyperlink linkLimparEstado = formToolkit.createImageHyperlink(compositeCombLiqLub, SWT.NONE);
		linkLimparEstado.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		linkLimparEstado.setImage(ResourceManager.getPluginImage("funcoes/clear16.png"));
		// Clearing removes the consumption state from the product's Combustivel and empties the
		// box.
		linkLimparEstado.addHyperlinkListener(new IHyperlinkListener() {
			public void linkActivated(HyperlinkEvent e) {
				txtEstado.setText("");
				viewModel.getProduto().getCombustivel().setEstadoConsumo(null);
			}
			public void linkEntered(HyperlinkEvent e) {}
			public void linkExited(HyperlinkEvent e) {}
		});
		linkLimparEstado.setToolTipText("Limpar departamento");
		formToolkit.adapt(linkLimparEstado, true, true);
		
		Section sctnGlp = formToolkit.createSection(compositeCombustiveis, Section.TITLE_BAR);
		sctnGlp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnGlp);
		sctnGlp.setText("Gás (GLP/GLGN)");
		sctnGlp.setExpanded(true);
		
		Composite compositeGlp = formToolkit.createComposite(sctnGlp, SWT.NONE);
		formToolkit.paintBordersFor(compositeGlp);
		sctnGlp.setClient(compositeGlp);
		compositeGlp.setLayout(new GridLayout(2, false));
		
		Label lblPercentualGlpDerivado = new Label(compositeGlp, SWT.NONE);
		lblPercentualGlpDerivado.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblPercentualGlpDerivado, true, true);
		lblPercentualGlpDerivado.setText("Percentual GLP derivado do petróleo");
		
		// Gas percentages use four decimal places, and 8 characters fit a value such as 100,0000.
		txtGLPDerivadoPetroleo = new MoneyTextField(compositeGlp, SWT.BORDER, 4);
		txtGLPDerivadoPetroleo.setToolTipText("Valor de venda do produto");
		GridData gdMoneyTextFieldGLPDerivadoPetroleo = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdMoneyTextFieldGLPDerivadoPetroleo.widthHint = 80;
		txtGLPDerivadoPetroleo.setLayoutData(gdMoneyTextFieldGLPDerivadoPetroleo);
		txtGLPDerivadoPetroleo.setTextLimit(8);
		formToolkit.adapt(txtGLPDerivadoPetroleo, true, true);
		
		Label lblPercentualDeGasNatural = new Label(compositeGlp, SWT.NONE);
		lblPercentualDeGasNatural.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblPercentualDeGasNatural, true, true);
		lblPercentualDeGasNatural.setText("Percentual de gás natural national");
		
		txtGasNaturalNacional = new MoneyTextField(compositeGlp, SWT.BORDER, 4);
		txtGasNaturalNacional.setToolTipText("Valor de venda do produto");
		txtGasNaturalNacional.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		txtGasNaturalNacional.setTextLimit(8);
		formToolkit.adapt(txtGasNaturalNacional, true, true);
		
		Label lblPercentualDeGasNaturalImportado = new Label(compositeGlp, SWT.NONE);
		lblPercentualDeGasNaturalImportado.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblPercentualDeGasNaturalImportado, true, true);
		lblPercentualDeGasNaturalImportado.setText("Percentual de gás natural importado");
		
		txtGasNaturalImportado = new MoneyTextField(compositeGlp, SWT.BORDER, 4);
		txtGasNaturalImportado.setToolTipText("Valor de venda do produto");
		txtGasNaturalImportado.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		txtGasNaturalImportado.setTextLimit(8);
		formToolkit.adapt(txtGasNaturalImportado, true, true);
		
		Label lblValorPartida = new Label(compositeGlp, SWT.NONE);
		lblValorPartida.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblValorPartida, true, true);
		lblValorPartida.setText("Valor de partida");
		
		// The starting value uses two decimal places; its tooltip asks for the value per kilogram
		// without ICMS.
		txtValorPartidaGlp = new MoneyTextField(compositeGlp, SWT.BORDER, 2);
		txtValorPartidaGlp.setToolTipText("Deve ser informado neste campo o valor por quilograma sem ICMS.");
		txtValorPartidaGlp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		txtValorPartidaGlp.setTextLimit(15);
		formToolkit.adapt(txtValorPartidaGlp, true, true);
	}
	
	/**
	 * Builds the add-ons and validity tab: add-ons can be entered by code or picker, marked
	 * optional and sorted by code or description; validity rows can be added, have lot and
	 * validity date edited in place, and be removed. The row colour follows how close each
	 * validity date is.
	 */
	private void tabItemInformacoesAdicionaisValidade() {
		TabItem tbtmAdicionaisDoProduto = new TabItem(tabFolder, SWT.NONE);
		tbtmAdicionaisDoProduto.setText("Informações Adicionais e Validade");
		tbtmAdicionaisDoProduto.setImage(ResourceManager.getPluginImage("adicionalProduto/adicionalProduto16.png"));
		
		Composite container = formToolkit.createComposite(tabFolder, SWT.NONE);
		tbtmAdicionaisDoProduto.setControl(container);
		formToolkit.paintBordersFor(container);
		GridLayout gl_container = new GridLayout(2, false);
		container.setLayout(gl_container);
		
		Section sctnAdicionaisProduto = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnAdicionaisProduto.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1));
		formToolkit.paintBordersFor(sctnAdicionaisProduto);
		sctnAdicionaisProduto.setText("Adicionais do Produto");
		
		Composite compositeAdicionaisProduto = formToolkit.createComposite(sctnAdicionaisProduto, SWT.NONE);
		formToolkit.paintBordersFor(compositeAdicionaisProduto);
		GridLayout gl_compositeAdicionaisProduto = new GridLayout(3, false);
		gl_compositeAdicionaisProduto.marginHeight = 0;
		compositeAdicionaisProduto.setLayout(gl_compositeAdicionaisProduto);
		sctnAdicionaisProduto.setClient(compositeAdicionaisProduto);
		
		Label lblAdicionalProduto = new Label(compositeAdicionaisProduto, SWT.NONE);
		formToolkit.adapt(lblAdicionalProduto, true, true);
		lblAdicionalProduto.setText("Adicional");
		new Label(compositeAdicionaisProduto, SWT.NONE);
		new Label(compositeAdicionaisProduto, SWT.NONE);
		
		txtAdicionalProduto = new Text(compositeAdicionaisProduto, SWT.BORDER);
		txtAdicionalProduto.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtAdicionalProduto.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Enter always triggers a lookup, while Tab triggers one only when there is text.
				// The box is emptied after any lookup that does not throw, and a failure is logged
				// and shown with its stack trace.
				if (e.character == SWT.CR || (e.character == SWT.TAB && 
						txtAdicionalProduto.getText() != null && !txtAdicionalProduto.getText().isEmpty())) {
					try {
						AdicionalProduto adicional = new AdicionalProdutoService().findAdicionalByCodigo(txtAdicionalProduto.getText());
						inserirAdicionalAoProduto(adicional);
						txtAdicionalProduto.setText("");
					} catch (Exception e2) {
						log.error(e2);
						MessageHelper.openErrorStatus("Ocorreu um erro ao adicionar o produto (ex)", e2.getMessage(), ExceptionHelper.getStackTrace(e2));
					}
				}
			}
		});
		formToolkit.adapt(txtAdicionalProduto, true, true);
		
		Button btnSelecionarAdicional = new Button(compositeAdicionaisProduto, SWT.NONE);
		btnSelecionarAdicional.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				AdicionalProduto adicional = DialogHelper.openAdicionalProdutoSelecionDialog();
				// A cancelled picker passes null, which inserirAdicionalAoProduto ignores.
				inserirAdicionalAoProduto(adicional);
			}
		});
		formToolkit.adapt(btnSelecionarAdicional, true, true);
		btnSelecionarAdicional.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		
		// Botao 'Adicional Obrigatório'
		btnCheckObrigarInformarAdicional = new Button(compositeAdicionaisProduto, SWT.CHECK);
		formToolkit.adapt(btnCheckObrigarInformarAdicional, true, true);
		btnCheckObrigarInformarAdicional.setText("Obrigatório informar pelo menos um adicional");
		btnCheckObrigarInformarAdicional.setToolTipText("Preferência 'Não mostrar adicionais de produtos automaticamente' deve estar desmarcada para funcionar a obrigatoriedade do adicional");
		
		tvAdicionais = CheckboxTableViewer.newCheckList(compositeAdicionaisProduto, SWT.BORDER | SWT.CHECK | SWT.FULL_SELECTION);
		tvAdicionais.setContentProvider(ArrayContentProvider.getInstance());
		tableAdicionais = tvAdicionais.getTable();
		tableAdicionais.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.NORMAL));
		tableAdicionais.setLinesVisible(true);
		tableAdicionais.setHeaderVisible(true);
		tableAdicionais.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
		formToolkit.paintBordersFor(tableAdicionais);
		
		// The check box column writes the optional flag straight onto the AdicionalProdutoControle
		// shown in the row.
		tvAdicionais.addCheckStateListener(new ICheckStateListener() {
			@Override
			public void checkStateChanged(CheckStateChangedEvent event) {
				((AdicionalProdutoControle)event.getElement()).setOpcional(event.getChecked());
			}
		});
		
		// Rows are never grayed, and they are checked exactly when their control is optional.
		tvAdicionais.setCheckStateProvider(new ICheckStateProvider() {
			@Override
			public boolean isGrayed(Object element) {
				return false;
			}
			
			@Override
			public boolean isChecked(Object element) {
				AdicionalProdutoControle controle = ((AdicionalProdutoControle)element);
				if (controle != null && controle.isOpcional()) return true;
				else return false;
			}
		});
		
		// Coluna 'Opcional'
		TableViewerColumn tvcOpcional = new TableViewerColumn(tvAdicionais, SWT.CHECK);
		
		tvcOpcional.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return "";
			}
		});
		TableColumn tblclmnOpcional = tvcOpcional.getColumn();
		tblclmnOpcional.setWidth(70);
		tblclmnOpcional.setText("OPCIONAL");
		
		tvcCodigo = new TableViewerColumn(tvAdicionais, SWT.NONE);
		// Clicking the code header flips the sort direction, stores the matching ordering on the
		// product, and re-sorts the table.
		tvcCodigo.getColumn().addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				controleColunaTabela(tvcsCodigo, false, tvcCodigo);
				findEnumCorrespondente(tvcsCodigo.getmDirection(), "codigo");
				super.widgetSelected(e);
			}
		});
		
		// Coluna 'Código'
		tvcsCodigo = new TableViewerColumnSorter(tvcCodigo) {
			
			@Override
			public void setSorter(int direction) {
				
			}
			
			@Override
			protected Object getValue(Object o) {
				return ((AdicionalProdutoControle) o).getAdicional().getCodigo();
			}
		};
		tvcCodigo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				AdicionalProdutoControle adicional = (AdicionalProdutoControle) element;
				return adicional.getAdicional().getCodigo().toString();
			}
		});
		TableColumn tblclmnCodigo = tvcCodigo.getColumn();
		
		tblclmnCodigo.setWidth(60);
		tblclmnCodigo.setText("CÓDIGO");
		// This second Selection listener on the same header also lets TabelaHelper refresh the
		// table from the product's add-ons.
		tblclmnCodigo.addListener(SWT.Selection, (event) -> TabelaHelper.atualizaTabelaColumnClicada(tvAdicionais, viewModel.getProduto().getAdicionais()));
		
		// Coluna 'Descrição'
		
		tvcDescricao = new TableViewerColumn(tvAdicionais, SWT.NONE);
		tvcDescricao.getColumn().addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The description header does the same as the code header, with the descricao
				// column name.
				controleColunaTabela(tvcsDescricao, false, tvcDescricao);
				findEnumCorrespondente(tvcsDescricao.getmDirection(), "descricao");
				super.widgetSelected(e);
			}
		});
		
		tvcsDescricao = new TableViewerColumnSorter(tvcDescricao) {
			@Override
			public void setSorter(int direction) {
				
			}
			
			@Override
			protected Object getValue(Object o) {
				return ((AdicionalProdutoControle) o).getAdicional().getDescricao();
			}
		};
		tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				AdicionalProdutoControle adicional = (AdicionalProdutoControle) element;
				return adicional.getAdicional().getDescricao();
			}
		});
		TableColumn tblclmnDescricao = tvcDescricao.getColumn();
		tblclmnDescricao.setMoveable(true);
		tblclmnDescricao.setWidth(150);
		tblclmnDescricao.setText("DESCRIÇÃO");
		tblclmnDescricao.addListener(SWT.Selection, (event) -> TabelaHelper.atualizaTabelaColumnClicada(tvAdicionais, viewModel.getProduto().getAdicionais()));
		
		TableViewerColumn tvcValor = new TableViewerColumn(tvAdicionais, SWT.NONE);
		tvcValor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				AdicionalProdutoControle adicional = (AdicionalProdutoControle) element;
				// The add-on value uses the default-locale currency format.
				return DecimalFormat.getCurrencyInstance().format(adicional.getAdicional().getValor());
			}
		});
		TableColumn tblclmnValor = tvcValor.getColumn();
		tblclmnValor.setWidth(100);
		tblclmnValor.setText("VALOR");
		
		// Menu 'Remover Adicional'
		Menu menu = new Menu(tableAdicionais);
		tableAdicionais.setMenu(menu);
		
		MenuItem mntmRemover = new MenuItem(menu, SWT.NONE);
		mntmRemover.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Removal goes through the product's removerAdicionais and then refreshes the
				// table; an empty selection does nothing.
				AdicionalProdutoControle adicional = (AdicionalProdutoControle) SelectionHelper.getObject(tvAdicionais.getSelection());
				if (adicional == null) return;
				
				viewModel.getProduto().removerAdicionais(adicional);
				atualizarTabelaAdicionaisProduto();
			}
		});
		mntmRemover.setImage(ImageEnum.ICONE_REMOVER.getImage());
		mntmRemover.setText("Remover");
		
		// The stored sort order is applied before the first fill of the table.
		carregarSorterBanco();
		atualizarTabelaAdicionaisProduto();
		
		Section sctnControleValidade = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnControleValidade.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(sctnControleValidade);
		sctnControleValidade.setText("Controle de Validade");
		
		Composite compositeControleValidade = formToolkit.createComposite(sctnControleValidade, SWT.NONE);
		formToolkit.paintBordersFor(compositeControleValidade);
		GridLayout gl_compositeControleValidade = new GridLayout(1, false);
		gl_compositeControleValidade.marginHeight = 0;
		compositeControleValidade.setLayout(gl_compositeControleValidade);
		sctnControleValidade.setClient(compositeControleValidade);
		
		Button btnAdicionarValidade = new Button(compositeControleValidade, SWT.NONE);
		btnAdicionarValidade.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		btnAdicionarValidade.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				AdicionarControleValidadeProdutoDialog dialog = new AdicionarControleValidadeProdutoDialog(viewModel.getProduto());
				
				// After adding a row the table is re-sorted, and the product's validity date moves
				// earlier if the new row expires sooner, before rebinding.
				if (dialog.open() == Window.OK) {
					viewModel.getProduto().getControleValidade().add(dialog.getValidade());
					
					atualizarTabelaControleValidade(null);
					atualizaDataValidadeProduto(false);
					
					initDataBinding();
				}
			}
		});
		btnAdicionarValidade.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
		formToolkit.adapt(btnAdicionarValidade, true, true);
		
		tvControleValidade = new TableViewer(compositeControleValidade, SWT.BORDER | SWT.FULL_SELECTION);
		tvControleValidade.setContentProvider(ArrayContentProvider.getInstance());
		tvControleValidade.setInput(viewModel.getProduto().getControleValidade());
		
		Table tbControleValidade = tvControleValidade.getTable();
		tbControleValidade.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.NORMAL));
		tbControleValidade.setLinesVisible(true);
		tbControleValidade.setHeaderVisible(true);
		tbControleValidade.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		formToolkit.paintBordersFor(tbControleValidade);
		
		// Coluna 'Lote'
		TableViewerColumn tvcLote = new TableViewerColumn(tvControleValidade, SWT.NONE);
		// The lot and validity date columns edit rows in place through their editing-support
		// classes. The date editor also receives this dialog and the view model.
		tvcLote.setEditingSupport(new EditarLoteProdutoEditor(tvControleValidade));
		
		tvcLote.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ControleValidadeProduto validade = (ControleValidadeProduto) element;
				if (validade.getLote() != null) {
					return FormatterHelper.getStringValueFormatter().format(validade.getLote());
				} else {
					return "";
				}
			}
			
			@Override
			public Color getForeground(Object element) {
				ControleValidadeProduto validade = (ControleValidadeProduto) element;
				return getCorValidade(validade);
			}
		});
		TableColumn tblclmnLote = tvcLote.getColumn();
		tblclmnLote.setMoveable(true);
		tblclmnLote.setWidth(150);
		tblclmnLote.setText("LOTE");
		
		// Coluna 'Fornecedor'
		TableViewerColumn tvcFornecedor = new TableViewerColumn(tvControleValidade, SWT.NONE);
		tvcFornecedor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ControleValidadeProduto validade = (ControleValidadeProduto) element;
				return validade.getFornecedor() != null ? validade.getFornecedor().getNome() : "";
			}
			
			@Override
			public Color getForeground(Object element) {
				ControleValidadeProduto validade = (ControleValidadeProduto) element;
				return getCorValidade(validade);
			}
		});
		TableColumn tblclmnFornecedor = tvcFornecedor.getColumn();
		tblclmnFornecedor.setWidth(250);
		tblclmnFornecedor.setText("FORNECEDOR");
		
		// Coluna 'Data Compra'
		TableViewerColumn tvcDataCompra = new TableViewerColumn(tvControleValidade, SWT.NONE);
		tvcDataCompra.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return FormatterHelper.formatDate(((ControleValidadeProduto)element).getDataCompra());
			}
			
			@Override
			public Color getForeground(Object element) {
				ControleValidadeProduto validade = (ControleValidadeProduto) element;
				return getCorValidade(validade);
			}
		});
		TableColumn tblclmnDataCompra = tvcDataCompra.getColumn();
		tblclmnDataCompra.setWidth(100);
		tblclmnDataCompra.setText("DATA COMPRA");
		
		// Coluna 'Preço Compra'
		TableViewerColumn tvcValorCompra = new TableViewerColumn(tvControleValidade, SWT.NONE);
		tvcValorCompra.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return FormatterHelper.getDecimalFormat(casasAposVirgulaValorUnitario).format(((ControleValidadeProduto)element).getValorUnitario());
			}
			
			@Override
			public Color getForeground(Object element) {
				ControleValidadeProduto validade = (ControleValidadeProduto) element;
				return getCorValidade(validade);
			}
		});
		TableColumn tblclmnValorCompra = tvcValorCompra.getColumn();
		tblclmnValorCompra.setWidth(110);
		tblclmnValorCompra.setText("PREÇO COMPRA");
		
		// Coluna 'Data Validade'
		TableViewerColumn tvcDataValidade = new TableViewerColumn(tvControleValidade, SWT.NONE);
		tvcDataValidade.setEditingSupport(new EditarValidadeLoteProdutoDialog(tvControleValidade, this, viewModel));
		tvcDataValidade.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ControleValidadeProduto validade = (ControleValidadeProduto) element;
				
				if (validade.getDataValidade() != null) {
					return new SimpleDateFormat("dd/MM/yyyy").format(validade.getDataValidade());
				} else {
					return "";
				}
			}
			
			@Override
			public Color getForeground(Object element) {
				ControleValidadeProduto validade = (ControleValidadeProduto) element;
				return getCorValidade(validade);
			}
		});
		TableColumn tblclmnDataValidade = tvcDataValidade.getColumn();
		tblclmnDataValidade.setWidth(110);
		tblclmnDataValidade.setText("DATA VALIDADE");
		
		// Coluna 'Dias Vencidos'
		TableViewerColumn tvcDiasVencidos = new TableViewerColumn(tvControleValidade, SWT.NONE);
		tvcDiasVencidos.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ControleValidadeProduto validade = (ControleValidadeProduto) element;
				
				if (validade.getDataValidade() != null) {
					// Shows days past expiry. Rows not yet expired show 0 rather than a negative
					// count.
					int diasVencidos = calcularDiasVencidosValidade(validade.getDataValidade());
					
					if (diasVencidos < 0) {
						return "0";
					} else {
						String diasVencidosString = Integer.toString(diasVencidos);
						return diasVencidosString != null ? diasVencidosString : "0";
					}
				} else {
					return "0";
				}
			}
			
			@Override
			public Color getForeground(Object element) {
				ControleValidadeProduto validade = (ControleValidadeProduto) element;
				return getCorValidade(validade);
			}
		});
		TableColumn tblclmnDiasVencidos = tvcDiasVencidos.getColumn();
		tblclmnDiasVencidos.setWidth(50);
		tblclmnDiasVencidos.setText("DIAS VENCIDOS");
		
		// Coluna 'Quantidade Comprada'
		TableViewerColumn tvcQuantidadeComprada = new TableViewerColumn(tvControleValidade, SWT.NONE);
		tvcQuantidadeComprada.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ControleValidadeProduto validade = (ControleValidadeProduto) element;
				return validade.getQuantidadeComprada() != null ? FormatterHelper.getDecimalFormat(casasAposVirgulaUnidades).format(validade.getQuantidadeComprada()) : "";
			}
			
			@Override
			public Color getForeground(Object element) {
				ControleValidadeProduto validade = (ControleValidadeProduto) element;
				return getCorValidade(validade);
			}
		});
		TableColumn tblclmnQuantidadeComprada = tvcQuantidadeComprada.getColumn();
		tblclmnQuantidadeComprada.setWidth(50);
		tblclmnQuantidadeComprada.setText("QTDE COMPRADA");
		
		// Menu 'Remover Validade'
		Menu menuControleValidade = new Menu(tbControleValidade);
		tbControleValidade.setMenu(menuControleValidade);
		
		MenuItem mntmRemoverValidade = new MenuItem(menuControleValidade, SWT.NONE);
		mntmRemoverValidade.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Removing a validity row also saves the product. A persisted row is deleted
				// through the service, and the product's validity date is recomputed with
				// isRemovendo set, so it moves to the earliest remaining date.
				IStructuredSelection selecao = (IStructuredSelection) tvControleValidade.getSelection();
				if (selecao.isEmpty()) return;
				
				ControleValidadeProduto validade = (ControleValidadeProduto) selecao.getFirstElement();
				
				if (MessageHelper.openConfirm("Deseja excluir a validade selecionada?\nObs.: Para excluir a validade o produto será salvo.")) {
					viewModel.getProduto().getControleValidade().remove(validade);
					
					if (validade.getId() != null) {
						ControleValidadeProdutoService service = new ControleValidadeProdutoService();
						service.setValidade(validade);
						service.remover();
					}
					
					atualizarTabelaControleValidade(null);
					atualizaDataValidadeProduto(true);
					
					viewModel.saveOrUpdate();
					
					initDataBinding();
				}
			}
		});
		mntmRemoverValidade.setImage(ImageEnum.ICONE_REMOVER.getImage());
		mntmRemoverValidade.setText("Remover");
		
		TabelaHelper.personalizaTabela(tvAdicionais, false, null);
		tvAdicionais.getTable().addListener(SWT.Resize, new Listener() {
			@Override
			public void handleEvent(Event event) {
				TabelaHelper.personalizaTabela(tvAdicionais, true, null);
			}
		});

		TabelaHelper.personalizaTabela(tvControleValidade, false, null);
		tvControleValidade.getTable().addListener(SWT.Resize, new Listener() {
			@Override
			public void handleEvent(Event event) {
				TabelaHelper.personalizaTabela(tvControleValidade, true, null);
			}
		});
	}

	/**
	 * Ignores a null add-on, refuses one the product already has, and otherwise adds it through
	 * the view model and refreshes the table.
	 */
	private void inserirAdicionalAoProduto(AdicionalProduto adicional) {
		if(adicional == null)
			return;
		
		if(viewModel.findAdicionalDoProduto(adicional, viewModel.getProduto()) != null){
			NotifierHelper.notifyErro("Ocorreu um erro", "O adicional j\u00e1 foi inserido no produto");
			return;
		}
		
		viewModel.adicionarAdicionalControle(adicional);
		atualizarTabelaAdicionaisProduto();
	 
	}
	private void atualizaStatusEAN() {
		if (!txtEanComercial.getText().isEmpty()) {
			txtEanComercial.getText();
		} else {
			viewModel.getProduto().getEanComercial();
		}

	}
	/**
	 * Records quantidadeInicial and valorInicial from the product before the dialog opens, each
	 * zero when null, so salvarRegistro can compare against them. verificaCombustivel runs on the
	 * product before any widget is built.
	 */
	@Override
	public int open() {
		
		quantidadeInicial = BigDecimal.ZERO;
		valorInicial = BigDecimal.ZERO;
		
		if (viewModel.getProduto().getQuantidadeMinima() != null){
			quantidadeInicial = viewModel.getProduto().getQuantidadeMinima();
		}
		if (viewModel.getProduto().getValorCompra() != null){
			valorInicial = viewModel.getProduto().getValorCompra();
		}
		

		viewModel.getProduto().verificaCombustivel();
		setCloseSectionTitle(true);
		return super.open();
	}
	/**
	 * Shortcut keys shared by most fields: F10 brand, F9 department, F8 subdepartment, F7
	 * commercial unit. Every other key is ignored.
	 */
	public void atalhosPadrao(KeyEvent e) {
		if (e.keyCode == SWT.F10) {
			selecionarMarca();
		}
		if (e.keyCode == SWT.F9) {
			selecionarDepartamento();
		}
		if (e.keyCode == SWT.F8) {
			selecionarSubdepartamento();
		}
		if (e.keyCode == SWT.F7) {
			selecionarUnidadeMedida();
		}

	}
	/**
	 * Writes a stock movement for the change between quantidadeInicial and the saved quantity. For
	 * example, 10 to 14 gives type EM with quantity 4 and current stock 14; 10 to 7 gives type SM
	 * with quantity 3. An unchanged quantity returns before anything is saved. The previous
	 * quantity stored is the one ProdutoService reports, which replaces the value set first.
	 */
	private void alteracaoEstoque(){
		ProdutoService produtoService = new ProdutoService();
		
		BigDecimal quantidadeMinima = produtoService.getQuantidadeMinimaProduto(viewModel.getProduto());
		BigDecimal qtdeMinima = viewModel.getProduto().getQuantidadeMinima();
		BigDecimal qtdeDiferenca = qtdeMinima.subtract(quantidadeInicial);
		MovimentoEstoqueService movimentoService = new MovimentoEstoqueService();
		MovimentoEstoque movimentoEstoque = new MovimentoEstoque();
		movimentoEstoque.setQuantAnterior(quantidadeInicial);
		
		if(qtdeDiferenca.compareTo(BigDecimal.ZERO) == 0){
			return;
		}else if(qtdeDiferenca.compareTo(BigDecimal.ZERO) > 0){
			movimentoEstoque.setTipoMovimento("EM");
		}else{
			movimentoEstoque.setTipoMovimento("SM");
		}
		
		movimentoEstoque.setDataMovimentacao(Calendar.getInstance().getTime());
		movimentoEstoque.setProduto(viewModel.getProduto());
		movimentoEstoque.setQuantAnterior(quantidadeMinima);
		movimentoEstoque.setQuantAtual(quantidadeInicial.add(qtdeDiferenca));

		if(qtdeDiferenca.compareTo(BigDecimal.ZERO) > 0){
			movimentoEstoque.setQuantidade(MoneyHelper.arredondarQuatroCasas(qtdeDiferenca));
		}else{
			// A decrease is stored as a positive quantity, rounded to four places, with the
			// direction given by the SM type.
			movimentoEstoque.setQuantidade(MoneyHelper.arredondarQuatroCasas((qtdeDiferenca.multiply(BigDecimal.valueOf(-1L)))));
		}
		movimentoEstoque.setUsuario(UsuarioHelper.getUsuarioLogado());
		movimentoEstoque.setJustificativa("Edicao Manual de estoque");
		movimentoService.setMovimentoEstoque(movimentoEstoque);
		movimentoService.saveOrUpdate();
	}
	/**
	 * Saves a purchase-history entry for a manual cost edit: today's date, no supplier, quantity
	 * zero and the product's current purchase value.
	 */
	private void adicionarHistoricoCompra(){
		HistoricoPrecoCompraProduto historicoCompra = new HistoricoPrecoCompraProduto();
		HistoricoPrecoCompraProdutoService historicoService = new HistoricoPrecoCompraProdutoService();
		
		historicoCompra.setData(new Date());
		historicoCompra.setFornecedor(null);
		historicoCompra.setEmpresa(EmpresaHelper.getEmpresaLogada());
		historicoCompra.setProduto(viewModel.getProduto());
		historicoCompra.setQuantidade(BigDecimal.ZERO);
		historicoCompra.setValorUnitario(viewModel.getProduto().getValorCompra());
		historicoCompra.setReferencia("Edi\u00e7\u00e3o manual do pre\u00e7o do produto");
		
		historicoService.salvar(historicoCompra);
	}
	

	/**
	 * Sets the sorter's direction, either from the product's stored ordering (usarCodigoAtual) or
	 * flipped from the current direction, then sorts the add-ons table on that column.
	 */
	private void controleColunaTabela(TableViewerColumnSorter sorter, boolean usarCodigoAtual, TableViewerColumn tvc) {
		if(usarCodigoAtual)
			sorter.setmDirection(viewModel.getProduto().getOrdenarAdicionais().getCodigo());
		else
			sorter.setmDirection(sorter.getSentidoOrdencao(sorter.getmDirection()));
			
		sorter.setSorter(sorter.getmDirection());
		TabelaHelper.removeItensVaziosTabela(tvAdicionais);
		sorter.sorterTableViewer(tvAdicionais, tableAdicionais, sorter, tvc);
		TabelaHelper.adicionaColunaTabela(tvAdicionais);
	}
	/**
	 * Applies the product's stored add-on ordering: the code column when the stored column name is
	 * codigo, otherwise the description column.
	 */
	private void carregarSorterBanco(){
		if(viewModel == null || viewModel.getProduto() == null)
			return;
		
		String nomeColuna = viewModel.getProduto().getOrdenarAdicionais().getNomeColuna();
		TabelaHelper.removeItensVaziosTabela(tvAdicionais);
		if(nomeColuna.equalsIgnoreCase("codigo")){
			controleColunaTabela(tvcsCodigo, true, tvcCodigo);
		}else{
			controleColunaTabela(tvcsDescricao, true,  tvcDescricao);
		}
		TabelaHelper.adicionaItensVaziosTabela(tvAdicionais);
	}
	
	 /**
	  * Imports data for a new product from the integration search dialog. The view model copies
	  * the chosen product's details, the image preview is updated when one came along, and focus
	  * moves to the quantity. Saved products return at once.
	  */
	 public void produtosIntegracaoGtech() {
		 if (viewModel.getProduto().getId() != null) {
			return;
		}
		BuscaProdutoIntegracaoGtechDialog dialog = new BuscaProdutoIntegracaoGtechDialog();
		if (dialog.open() == Dialog.OK) {
			ProdutoIntegracaoGtech prodIntegracao = dialog.getProdutoSelecionado();
			if (prodIntegracao != null) {
				viewModel.atualizarInformacoesProdutoIntegracao(prodIntegracao);
				 if (viewModel.getProduto().getImagemProduto() != null) {
					lblImagem.setImage(getLogoPDV(viewModel.getProduto()));
				}
				initDataBinding();
				btnParametrosNcm.setEnabled(true);
				this.txtQtdeMinima.forceFocus(); 
			}
		}
	}
	 /**
	  * Stores on the product the ordering whose code and column name both match, so the chosen
	  * add-on sort is saved with it. With no match the ordering is left unchanged.
	  */
	 private void findEnumCorrespondente(int codigo, String nomeColuna){
			for(OrdenacaoColunasEnum o : OrdenacaoColunasEnum.values()){
				if(o.getCodigo() == codigo && o.getNomeColuna().equals(nomeColuna)){
					viewModel.getProduto().setOrdenarAdicionais(o);
				}
			}
	 }
	 
	 /**
	  * Remembers the product's current code unless the field already shows ISENTO, so a previously
	  * remembered real code is never replaced by the exempt marker.
	  */
	 private void salvarValoresOriginaisAnvisa(){
		 if(!this.txtCodigoProdutoAnvisa.getText().equals("ISENTO")){
			 if(viewModel.getProduto() != null && viewModel.getProduto().getCodigoProdutoAnvisa() != null)
				 this.codigoProdutoAnvisaAnterior = viewModel.getProduto().getCodigoProdutoAnvisa();
		 }		 
	 }
	 /**
	  * Finds the earliest validity date among the rows. The product date moves to it when that
	  * date is earlier, when the product has no date, or when a row is being removed. For example,
	  * with rows expiring in 10 and 3 days, the date becomes the 3-day one; if that row is
	  * removed, it becomes the 10-day one. Rows without dates leave the product unchanged, and the
	  * method rebinds at the end.
	  */
	 public void atualizaDataValidadeProduto(boolean isRemovendo){		 
		 Date dataMaisAntiga  = null;
		 for(ControleValidadeProduto validade : viewModel.getProduto().getControleValidade()){
			 if(validade.getDataValidade() != null){
				 dataMaisAntiga = validade.getDataValidade();
				 break;
			 }
		 }
		 for(ControleValidadeProduto validade : viewModel.getProduto().getControleValidade()){
			 if(validade.getDataValidade() != null){
				 if(validade.getDataValidade().before(dataMaisAntiga)){
					 dataMaisAntiga = validade.getDataValidade();
				 }
			 }
		 }
		 if(dataMaisAntiga != null){
			 if(viewModel.getProduto().getDataValidade() != null){
				 if(dataMaisAntiga.before(viewModel.getProduto().getDataValidade())){
					 viewModel.getProduto().setDataValidade(dataMaisAntiga);
				 }
			 }
			 if(viewModel.getProduto().getDataValidade() == null || isRemovendo)
				 viewModel.getProduto().setDataValidade(dataMaisAntiga);
		 }
		 
		initDataBinding();		 
	 }
	 
	 /**
	  * Whole days elapsed since the validity date, truncated toward zero. For example, 10.5 days
	  * ago returns 10. Future dates are shifted down by one, so 3.5 days ahead gives -3 and
	  * returns -4. A result of 0 is kept only when the day-of-month matches today, otherwise it
	  * becomes -1.
	  */
	 public int calcularDiasVencidosValidade(Date dataValidade){
			Long diferencaDiasVencidos = (new Date().getTime() - dataValidade.getTime());
			int diasVencidos = (int) (diferencaDiasVencidos / (1000*60*60*24));
			
			if(diasVencidos < 0){
				return diasVencidos -1;
			}else if(diasVencidos == 0){
				String data = new SimpleDateFormat("dd/MM/yyyy").format(dataValidade);
				String dataAtual = new SimpleDateFormat("dd/MM/yyyy").format(new Date());

				String[] dataValidadeSeparada = data.split("/");
				String[] dataAtualSeparada = dataAtual.split("/");
				
				if(dataAtualSeparada[0].equals(dataValidadeSeparada[0])){
					return 0;
				}else{
					return -1;
				}
			}else{
				return diasVencidos;
			}
	 }
	 /**
	  * Colours rows from the day count: 0 down to -7, due today or within about a week, is dark
	  * yellow; above 0, expired, is red; anything further off, or a missing date, is black.
	  */
	 private Color getCorValidade(ControleValidadeProduto validade){		 
		 if(validade.getDataValidade() != null){
			 int diasVencidos = calcularDiasVencidosValidade(validade.getDataValidade());
			 
			 if(diasVencidos <= 0 && diasVencidos >= -7){
				return SWTResourceManager.getColor(SWT.COLOR_DARK_YELLOW);
			 }else if(diasVencidos > 0){
				 return SWTResourceManager.getColor(SWT.COLOR_RED);
			 }			 
		 }		 
		 return SWTResourceManager.getColor(SWT.COLOR_BLACK);
	 }
	 
	 /**
	  * Reformats the stock quantity to the configured decimal places through the two-decimal
	  * currency format. For example, 12,5 with one decimal place formats as 12,50 and then loses
	  * its last character to become 12,5. With any count other than 1 or 2, the text is left as it
	  * is.
	  */
	 private void calcularCasasDecimaisQuantidade(){
			BigDecimal quantidade = MoneyHelper.calculaCasasDecimaisQuantidade(this.txtQtdeMinima.getText().replace(".", "").replace(",", "."));
			String quantidadeFormatada = NumberFormat.getCurrencyInstance().format(quantidade.setScale(casasAposVirgulaUnidades, BigDecimal.ROUND_HALF_UP)).replace("R$ ", "").toString();
			
			if(quantidadeFormatada != null && !quantidadeFormatada.isEmpty()){
				if(this.casasAposVirgulaUnidades == 2)
					this.txtQtdeMinima.setText(quantidadeFormatada);
				else if(this.casasAposVirgulaUnidades == 1)
					this.txtQtdeMinima.setText(quantidadeFormatada.substring(0, quantidadeFormatada.length() -1));
			}
					
	 }
	 
	 /**
	  * Refreshes the tables of the tab just selected, matched by its exact title. Renaming a tab
	  * means changing the matching text here too, or its tables stop refreshing on selection.
	  */
	 private void atualizaTabelaTabClicada(TabItem tabItem){
		if(tabItem.getText().equals("Dados Fiscais e Fornecedores")){
			atualizarTabelaFornecedores(null);
		} else if(tabItem.getText().equals("Hist\u00f3rico de Transa\u00e7\u00f5es")){ 
			atualizarTabelaHistoricoCompra(); 
			atualizarTabelaHistoricoPrecoVenda();
		} else if(tabItem.getText().equals("Fator de convers\u00e3o")){
			atualizarTabelaFatorConversao();
		} else if(tabItem.getText().equals("Informa\u00e7\u00f5es Adicionais e Validade")){
			atualizarTabelaAdicionaisProduto();
			atualizarTabelaControleValidade(null);
		} else if(tabItem.getText().equals("Tabelas de pre\u00e7o")){
			atualizarTabelaTabelasDePreco();
		}
	}


	/**
	 * Creates a new DataBindingContext and binds every existing widget to a property of the
	 * current product, or, for reserved stock, tare, department and subdepartment, to a path
	 * through the view model. Numeric fields use DataBindHelper's BigDecimal-to-text converters
	 * with the configured decimal places, and only the log dates also have a text-to-date
	 * converter. Conditional-tab widgets are bound only while their tab exists, so call this after
	 * creating or disposing those tabs.
	 */
	@Override
	protected DataBindingContext initDataBinding() {
		bindingContext = new DataBindingContext();
		IObservableValue txtCodigoInternoObserveTextObserveWidget = WidgetProperties
				.text(SWT.Modify).observe(txtCodigoInterno);
		IObservableValue produtoServicegetProdutoCodigoInternoObserveValue = PojoProperties
				.value("codigoInterno").observe(viewModel.getProduto()); //$NON-NLS-1$
		bindingContext.bindValue(txtCodigoInternoObserveTextObserveWidget,
				produtoServicegetProdutoCodigoInternoObserveValue, null, null);
		IObservableValue txtCodigoFabricanteObserveTextObserveWidget = WidgetProperties
				.text(SWT.Modify).observe(txtCodFabricante);
		IObservableValue produtoServicetxtCodigoFabricanteObserveValue = PojoProperties
				.value("codigoFabricante").observe(viewModel.getProduto()); //$NON-NLS-1$
		bindingContext.bindValue(txtCodigoFabricanteObserveTextObserveWidget,
				produtoServicetxtCodigoFabricanteObserveValue, null, null);
		// The NCM text is observed without Modify events, so typing does not reach the model.
		// digitouNcm and the pickers set the product's NCM directly.
		IObservableValue txtNCMObserveTextObserveWidget = WidgetProperties
				.text(SWT.NONE).observe(txtNcms);
		IObservableValue produtoServicegetProdutoNCMObserveValue = PojoProperties
				.value("ncm").observe(viewModel.getProduto()); //$NON-NLS-1$
		bindingContext.bindValue(txtNCMObserveTextObserveWidget,
				produtoServicegetProdutoNCMObserveValue, null, null);
		IObservableValue txtDescNcmObserveTextObserveWidget = WidgetProperties
				.text(SWT.NONE).observe(txtNcmDesc);
		// The NCM description comes from a nested path through ncmProduto.
		IObservableValue produtoServicegetProdutodescNcmObserveValue = PojoProperties
				.value("ncmProduto.descricao").observe(viewModel.getProduto()); //$NON-NLS-1$
		bindingContext.bindValue(txtDescNcmObserveTextObserveWidget,
				produtoServicegetProdutodescNcmObserveValue, null, null);
		IObservableValue txtEanComercialObserveTextObserveWidget = WidgetProperties
				.text(SWT.Modify).observe(txtEanComercial);
		IObservableValue produtoServicegetProdutoEanComercialObserveValue = PojoProperties
				.value("eanComercial").observe(viewModel.getProduto()); //$NON-NLS-1$
		bindingContext.bindValue(txtEanComercialObserveTextObserveWidget,
				produtoServicegetProdutoEanComercialObserveValue, null, null);
		IObservableValue txtDescricaoObserveTextObserveWidget = WidgetProperties
				.text(SWT.Modify).observe(txtDescricao);
		IObservableValue produtoServicegetProdutoDescricaoObserveValue = PojoProperties
				.value("descricao").observe(viewModel.getProduto()); //$NON-NLS-1$
		bindingContext.bindValue(txtDescricaoObserveTextObserveWidget,
				produtoServicegetProdutoDescricaoObserveValue, null, null);
		IObservableValue txtValorComercialObserveTextObserveWidget = WidgetProperties
				.text(SWT.Modify).observe(txtValorComercial);
		IObservableValue produtoServicegetProdutoValorUnitarioComercialObserveValue = PojoProperties
				.value("valorUnitarioComercial").observe(viewModel.getProduto()); //$NON-NLS-1$
		// The sale price is shown with the unit-price decimal places, and the typed text is
		// written back without a custom converter.
		bindingContext.bindValue(txtValorComercialObserveTextObserveWidget,
				produtoServicegetProdutoValorUnitarioComercialObserveValue,
				null,
				DataBindHelper
						.bigDecimalToStringConverter(casasAposVirgulaValorUnitario));
		IObservableValue txtQtdeMinimaObserveTextObserveWidget = WidgetProperties
				.text(SWT.Modify).observe(txtQtdeMinima);
		IObservableValue produtoServicegetProdutoQuantidadeMinimaObserveValue = PojoProperties
				.value("quantidadeMinima").observe(viewModel.getProduto()); //$NON-NLS-1$
		bindingContext.bindValue(txtQtdeMinimaObserveTextObserveWidget,
				produtoServicegetProdutoQuantidadeMinimaObserveValue, null,
				DataBindHelper
						.bigDecimalToStringConverter(casasAposVirgulaUnidades));
		// Checkbox selections map one-to-one to boolean product properties.
		IObservableValue btnCheckboxNcmsObserveValue = WidgetProperties.selection().observe(btnCheckboxNcms);
		IObservableValue produtoServicegetProdutoUsarCstsNcmsObserveValue = PojoProperties.value("usarCstsNcms").observe(viewModel.getProduto());
		bindingContext.bindValue(btnCheckboxNcmsObserveValue, produtoServicegetProdutoUsarCstsNcmsObserveValue, null, null);
		IObservableValue btnUsarCodFabricanteObserveValue = WidgetProperties.selection().observe(btnUsarCodFabricante);
		IObservableValue produtoServiceUsarCodFabricanteObserveValue = PojoProperties.value("usarCodFabricante").observe(viewModel.getProduto());
		bindingContext.bindValue(btnUsarCodFabricanteObserveValue, produtoServiceUsarCodFabricanteObserveValue, null, null);
		IObservableValue observeSelectionBtnVendaDeProduoObserveWidget = WidgetProperties.selection().observe(btnVendaDeProduo);
		IObservableValue producaoPropriaSujeitaIpiProdutoServicegetProdutoObserveValue = PojoProperties.value("producaoPropriaSujeitaIpi").observe(viewModel.getProduto());
		bindingContext.bindValue(observeSelectionBtnVendaDeProduoObserveWidget, producaoPropriaSujeitaIpiProdutoServicegetProdutoObserveValue, null, null);
		// The taxed unit value is shown with five decimal places.
		if(tbtmTributacaoDiferenciada != null && !tbtmTributacaoDiferenciada.isDisposed()){
			IObservableValue txtEanTribObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtEanTrib);
			IObservableValue produtoServicegetProdutoEanTributadoObserveValue = PojoProperties.value("eanTributado").observe(viewModel.getProduto()); //$NON-NLS-1$
			bindingContext.bindValue(txtEanTribObserveTextObserveWidget, produtoServicegetProdutoEanTributadoObserveValue, null, null);
			IObservableValue txtUniTribObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtUniTrib);
			IObservableValue produtoServicegetProdutoUnidadeTributadoObserveValue = PojoProperties.value("unidadeTributado").observe(viewModel.getProduto()); //$NON-NLS-1$
			bindingContext.bindValue(txtUniTribObserveTextObserveWidget,	produtoServicegetProdutoUnidadeTributadoObserveValue, null, null);
			IObservableValue txtQtdeTribObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtQtdeTrib);
			IObservableValue produtoServicegetProdutoQuantidadeTributacaoObserveValue =	PojoProperties.value("quantidadeTributacao").observe(viewModel.getProduto()); //$NON-NLS-1$
			bindingContext.bindValue(txtQtdeTribObserveTextObserveWidget, produtoServicegetProdutoQuantidadeTributacaoObserveValue, null, null);
			IObservableValue txtValorTribObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorTrib);
			IObservableValue produtoServicegetProdutoValorUnitarioTributadoObserveValue = PojoProperties.value("valorUnitarioTributado").observe(viewModel.getProduto()); //$NON-NLS-1$
			bindingContext.bindValue(txtValorTribObserveTextObserveWidget,
					produtoServicegetProdutoValorUnitarioTributadoObserveValue, null,
					DataBindHelper.bigDecimalToStringConverter(5));
		}
		//SE MEDICAMENTO
		if(tbtmProdutoMedicamento != null && !tbtmProdutoMedicamento.isDisposed()){
			IObservableValue txtCodigoProdutoAnvisaObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCodigoProdutoAnvisa);
			IObservableValue produtoServicegetCodigoProdutoAnvisaObserveValue = PojoProperties.value("codigoProdutoAnvisa").observe(viewModel.getProduto()); //$NON-NLS-1$
			bindingContext.bindValue(txtCodigoProdutoAnvisaObserveTextObserveWidget, produtoServicegetCodigoProdutoAnvisaObserveValue, null, null);
			IObservableValue txtMotivoInsencaoAnvisaObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtMotivoIsencaoAnvisa);
			IObservableValue produtoServicegetMovitoInsencaoAnvisaObserveValue = PojoProperties.value("motivoInsencaoAnvisa").observe(viewModel.getProduto()); //$NON-NLS-1$
			bindingContext.bindValue(txtMotivoInsencaoAnvisaObserveWidget, produtoServicegetMovitoInsencaoAnvisaObserveValue, null, null);
			IObservableValue txtPrecoMaximoConsumidorObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorPrecoMaximoConsumidor);
			IObservableValue produtoServicegetProdutoPrecoMaximoConsumidorObserveValue = PojoProperties.value("precoMaximoConsumidor").observe(viewModel.getProduto()); //$NON-NLS-1$
			bindingContext.bindValue(txtPrecoMaximoConsumidorObserveTextObserveWidget, produtoServicegetProdutoPrecoMaximoConsumidorObserveValue, null, 
					DataBindHelper.bigDecimalToStringConverter(2));
			IObservableValue observeSelectionProdutoIsentoAnvisaObserveWidget = WidgetProperties.selection().observe(btnProdutoIsentoAnvisa);
			IObservableValue produtoIsentoAnvisaObserveValue =	PojoProperties.value("produtoIsentoAnvisa").observe(viewModel.getProduto()); //$NON-NLS-1$
			bindingContext.bindValue(observeSelectionProdutoIsentoAnvisaObserveWidget, produtoIsentoAnvisaObserveValue, null, null);
			IObservableValue txtNumeroLoteObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumeroLote);
			IObservableValue numeroLoteObserveValue = PojoProperties.value("numeroLote").observe(viewModel.getProduto());
			bindingContext.bindValue(txtNumeroLoteObserveTextObserveWidget, numeroLoteObserveValue, null, null);
			IObservableValue txtQuantidadeLoteObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtQuantidadeLote);
			IObservableValue quantidadeLoteObserveValue = PojoProperties.value("quantidadeLote").observe(viewModel.getProduto());
			bindingContext.bindValue(txtQuantidadeLoteObserveTextObserveWidget, quantidadeLoteObserveValue, null, null);
			IObservableValue txtCodigoAgregacaoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCodigoAgregacao);
			IObservableValue codigoAgregacaoObserveValue = PojoProperties.value("codigoAgregacao").observe(viewModel.getProduto());
			bindingContext.bindValue(txtCodigoAgregacaoObserveTextObserveWidget, codigoAgregacaoObserveValue, null, null);
			
			// The date choosers are observed through a custom observable value, because they are
			// not standard SWT widgets.
			IObservableValue txtProdutoMedicacaoDataValidadeObserveWidget = new DateChooserComboAdapterObservableValue(dataValidadeProdutoMedicacao); 
			IObservableValue produtoMedicacaoDataValidadeObserveValue = PojoProperties.value("dataValidadeProdutoMedicamento").observe(viewModel.getProduto());
			bindingContext.bindValue(txtProdutoMedicacaoDataValidadeObserveWidget, produtoMedicacaoDataValidadeObserveValue, null, null);
			IObservableValue txtProdutoMedicacaoDataFabricacaoObserveWidget = new DateChooserComboAdapterObservableValue(dataFabricacaoProdutoMedicacao); 
			IObservableValue produtoMedicacaoDataFabricacaoObserveValue = PojoProperties.value("dataFabricacaoProdutoMedicamento").observe(viewModel.getProduto());
			bindingContext.bindValue(txtProdutoMedicacaoDataFabricacaoObserveWidget, produtoMedicacaoDataFabricacaoObserveValue, null, null);
		}
		IObservableValue textObserveTextObserveWidget = WidgetProperties
				.text(SWT.Modify).observe(txtInfAdicionais);
		IObservableValue produtoServicegetProdutoInfAdicionalObserveValue = PojoProperties
				.value("infAdicional").observe(viewModel.getProduto()); //$NON-NLS-1$
		bindingContext.bindValue(textObserveTextObserveWidget,
				produtoServicegetProdutoInfAdicionalObserveValue, null, null);
		IObservableValue observeSingleSelectioncvOrigemMercadoria = ViewerProperties
				.singleSelection().observe(cvOrigemMercadoria);
		IObservableValue origemProdutoServicegetProdutoObserveValue = PojoProperties
				.value("origemMercadoria").observe(viewModel.getProduto()); //$NON-NLS-1$
		bindingContext.bindValue(observeSingleSelectioncvOrigemMercadoria,
				origemProdutoServicegetProdutoObserveValue, null, null);

		// The audit dates convert both ways between the formatted text and Date.
		IObservableValue observeTextTxtDataCadastroObserveWidget = WidgetProperties
				.text(SWT.Modify).observe(txtDataCadastro);
		IObservableValue logdataCadastroProdutoServicegetProdutoObserveValue = PojoProperties
				.value("log.dataCadastro").observe(viewModel.getProduto()); //$NON-NLS-1$
		bindingContext.bindValue(observeTextTxtDataCadastroObserveWidget,
				logdataCadastroProdutoServicegetProdutoObserveValue, DataBindHelper.stringToDateConverter(),
				DataBindHelper.dateToStringConverter());

		IObservableValue observeTextTxtDataAlteracaoObserveWidget = WidgetProperties
				.text(SWT.Modify).observe(txtDataAlteracao);
		IObservableValue logdataAlteracaoProdutoServicegetProdutoObserveValue = PojoProperties
				.value("log.dataAlteracao").observe(viewModel.getProduto()); //$NON-NLS-1$
		bindingContext.bindValue(observeTextTxtDataAlteracaoObserveWidget,
				logdataAlteracaoProdutoServicegetProdutoObserveValue, DataBindHelper.stringToDateConverter(),
				DataBindHelper.dateToStringConverter());

		// User and company names are observed without Modify events, since those boxes are
		// disabled and only display values.
		IObservableValue observeTextTxtUsuarioCadastroObserveWidget = WidgetProperties
				.text(SWT.NONE).observe(txtUsuarioCadastro);
		IObservableValue logusuarioCadastroProdutoServicegetProdutoObserveValue = PojoProperties
				.value("log.usuarioCadastro.nome").observe(viewModel.getProduto()); //$NON-NLS-1$
		bindingContext.bindValue(observeTextTxtUsuarioCadastroObserveWidget,
				logusuarioCadastroProdutoServicegetProdutoObserveValue, null, null);

		IObservableValue observeTextTxtUsuarioAlteracaoObserveWidget = WidgetProperties
				.text(SWT.NONE).observe(txtUsuarioAlteracao);
		IObservableValue logusuarioAlteracaoProdutoServicegetProdutoObserveValue = PojoProperties
				.value("log.usuarioAlteracao.nome").observe(viewModel.getProduto()); //$NON-NLS-1$
		bindingContext.bindValue(observeTextTxtUsuarioAlteracaoObserveWidget,
				logusuarioAlteracaoProdutoServicegetProdutoObserveValue, null, null);

		IObservableValue observeTextTxtEmpresaObserveWidget = WidgetProperties
				.text(SWT.NONE).observe(txtEmpresa);
		IObservableValue empresaProdutoServicegetProdutoObserveValue = PojoProperties
				.value("empresa.nomeFantasia").observe(viewModel.getProduto()); //$NON-NLS-1$
		bindingContext.bindValue(observeTextTxtEmpresaObserveWidget,
				empresaProdutoServicegetProdutoObserveValue, null, null);
		IObservableValue txtValorCompraObserveTextObserveWidget = WidgetProperties
				.text(SWT.Modify).observe(txtValorCompra);
		IObservableValue produtoServicegetProdutoValorUnitarioCompraObserveValue = PojoProperties
				.value("valorCompra").observe(viewModel.getProduto()); //$NON-NLS-1$
		bindingContext.bindValue(txtValorCompraObserveTextObserveWidget,
				produtoServicegetProdutoValorUnitarioCompraObserveValue, null,
				DataBindHelper
						.bigDecimalToStringConverter(casasAposVirgulaValorUnitario));
		IObservableValue txtCustoAquisicaoPrecificacaoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCustoAquisicao);
		IObservableValue produtoServiceCustoAquisicaoPrecificacaoObserveValue = PojoProperties.value("custoAquisicao").observe(viewModel.getProduto());
		bindingContext.bindValue(txtCustoAquisicaoPrecificacaoObserveTextObserveWidget, produtoServiceCustoAquisicaoPrecificacaoObserveValue, null, 
				DataBindHelper.bigDecimalToStringConverter(casasAposVirgulaValorUnitario));
		IObservableValue txtValorVendaPrecificacaoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorVenda);
		IObservableValue produtoServicegetProdutoValorVendaPrecificacaoObserveValue = PojoProperties.value("valorVenda").observe(viewModel.getProduto()); //$NON-NLS-1$
		bindingContext.bindValue(txtValorVendaPrecificacaoObserveTextObserveWidget, 
				produtoServicegetProdutoValorVendaPrecificacaoObserveValue, null, 
				DataBindHelper.bigDecimalToStringConverter(casasAposVirgulaValorUnitario));
		IObservableValue txtCustoVariaveisUnitariosPrecificacaoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCustosVariaveisUnitarios);
		IObservableValue produtoServicegetCustoVariaveisUnitariosPrecificacaoObserveValue = PojoProperties.value("custoVariaveisUnitarios").observe(viewModel.getProduto());
		bindingContext.bindValue(txtCustoVariaveisUnitariosPrecificacaoObserveTextObserveWidget, produtoServicegetCustoVariaveisUnitariosPrecificacaoObserveValue, null, 
				DataBindHelper.bigDecimalToStringConverter(casasAposVirgulaValorUnitario));
		IObservableValue txtCustoIndiretosFabricacaoPrecificacaoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCustosIndiretosFabricacao);
		IObservableValue produtoServicegetCustoIndiretosFabricacaoPrecificacaoObserveValue = PojoProperties.value("custoIndiretosFabricacao").observe(viewModel.getProduto());
		bindingContext.bindValue(txtCustoIndiretosFabricacaoPrecificacaoObserveTextObserveWidget, produtoServicegetCustoIndiretosFabricacaoPrecificacaoObserveValue, null, 
				DataBindHelper.bigDecimalToStringConverter(casasAposVirgulaValorUnitario));
		IObservableValue txtTaxaImpostoVendasPrecificacaoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtTaxaImpostoVendas);
		IObservableValue produtoServicegetTaxaImpostoVendasPrecificacaoObserveValue = PojoProperties.value("taxaImpostoVendas").observe(viewModel.getProduto());
		bindingContext.bindValue(txtTaxaImpostoVendasPrecificacaoObserveTextObserveWidget, produtoServicegetTaxaImpostoVendasPrecificacaoObserveValue, null, 
				DataBindHelper.bigDecimalToStringConverter(2));
		IObservableValue txtValorLucroDesejadoPrecificacaoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtMargemLucroDesejada);
		IObservableValue produtoServicegetMargemLucroDesejadoPrecificacaoObserveValue = PojoProperties.value("margemLucroDesejado").observe(viewModel.getProduto());
		bindingContext.bindValue(txtValorLucroDesejadoPrecificacaoObserveTextObserveWidget, produtoServicegetMargemLucroDesejadoPrecificacaoObserveValue, null, 
				DataBindHelper.bigDecimalToStringConverter(2));
		IObservableValue txtValorMinimoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorMinimo);
		IObservableValue produtoServicegetProdutoValorMinimoObserveValue = PojoProperties.value("valorMinimo").observe(viewModel.getProduto());
		bindingContext.bindValue(txtValorMinimoObserveTextObserveWidget, produtoServicegetProdutoValorMinimoObserveValue, null, 
				DataBindHelper.bigDecimalToStringConverter(2));
		IObservableValue txtEstoqueMinimoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtEstoqueMinimo);
		IObservableValue produtoServicegetProdutoEstoqueMinimoObserveValue = PojoProperties.value("estoqueMinimo").observe(viewModel.getProduto());
		bindingContext.bindValue(txtEstoqueMinimoObserveTextObserveWidget, produtoServicegetProdutoEstoqueMinimoObserveValue, null, 
				DataBindHelper.bigDecimalToStringConverter(casasAposVirgulaValorUnitario));
		IObservableValue txtPercentualComissaoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtPercComissao);
		IObservableValue produtoServicegetProdutoPercentualComissoaObserveValue = PojoProperties.value("margemComissao").observe(viewModel.getProduto());
		bindingContext.bindValue(txtPercentualComissaoObserveTextObserveWidget, produtoServicegetProdutoPercentualComissoaObserveValue, null, 
				DataBindHelper.bigDecimalToStringConverter(2));
		IObservableValue observeTextTxtLocalizacaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtLocalizacao);
		IObservableValue produtolocalizacaoProdutoServiceObserveValue = PojoProperties.value("localizacao").observe(viewModel.getProduto()); //$NON-NLS-1$
		bindingContext.bindValue(observeTextTxtLocalizacaoObserveWidget,
				produtolocalizacaoProdutoServiceObserveValue, null, null);
		// The commercial unit box and the sale-unit box on the conversion tab share one observable
		// of unidadeMedidaComercial.sigla, so after each rebind both show the unit's abbreviation.
		IObservableValue observeTextTxtUniComercialObserveWidget = WidgetProperties.text(SWT.NONE).observe(
				txtUniComercial);
		IObservableValue produtounidadeMedidaComercialProdutoServiceObserveValue = PojoProperties.value("unidadeMedidaComercial.sigla").observe(viewModel.getProduto()); //$NON-NLS-1$
		bindingContext.bindValue(observeTextTxtUniComercialObserveWidget,
				produtounidadeMedidaComercialProdutoServiceObserveValue, null,
				null);
		IObservableValue observeTxtFatorUnidadeVendaObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtUnVenda);
		bindingContext.bindValue(observeTxtFatorUnidadeVendaObserveWidget,
				produtounidadeMedidaComercialProdutoServiceObserveValue, null,
				null);
		IObservableValue observeTextTxtCestObserveWidget = WidgetProperties
				.text(SWT.Modify).observe(txtCest);
		IObservableValue produtoCestProdutoServiceObserveValue = PojoProperties
				.value("cest").observe(viewModel.getProduto()); //$NON-NLS-1$
		bindingContext.bindValue(observeTextTxtCestObserveWidget,
				produtoCestProdutoServiceObserveValue, null, null);

		IObservableValue observeTextTxtCodigoBeneficioFiscalObserveWidget = WidgetProperties
				.text(SWT.Modify).observe(txtCodigoBeneficioFiscal);
		IObservableValue produtoCodigoBeneficioFiscalProdutoServiceObserveValue = PojoProperties
				.value("codigoBeneficioFiscal").observe(viewModel.getProduto()); //$NON-NLS-1$
		bindingContext.bindValue(observeTextTxtCodigoBeneficioFiscalObserveWidget,
				produtoCodigoBeneficioFiscalProdutoServiceObserveValue, null, null);
		IObservableValue observeSelectionBtnCheckDerivadoPetroleoObserveWidget = WidgetProperties.selection().observe(btnCheckDerivadoPetroleo);
		IObservableValue derivadoPetroleoProdutoServicegetProdutoObserveValue = PojoProperties.value("derivadoPetroleo").observe(viewModel.getProduto()); //$NON-NLS-1$
		bindingContext.bindValue(observeSelectionBtnCheckDerivadoPetroleoObserveWidget, derivadoPetroleoProdutoServicegetProdutoObserveValue, null, null);
		IObservableValue observeSelectionBtnCheckProdutoVendaObserveWidget = WidgetProperties.selection().observe(btnProdutoNoComercializado);
		IObservableValue paraVendaServicegetProdutoObserveValue = PojoProperties.value("produtoNaoComercial").observe(viewModel.getProduto()); //$NON-NLS-1$
		bindingContext.bindValue(observeSelectionBtnCheckProdutoVendaObserveWidget, paraVendaServicegetProdutoObserveValue, null, null);
		IObservableValue observeSelectionBtnCheckUtilizarPrecificacaoObserveWidget = WidgetProperties.selection().observe(btnUtilizarPrecificacao);
		IObservableValue paraVendaServicegetUtilizarPrecificacaoObserveValue = PojoProperties.value("utilizarPrecificacao").observe(viewModel.getProduto()); //$NON-NLS-1$
		bindingContext.bindValue(observeSelectionBtnCheckUtilizarPrecificacaoObserveWidget, paraVendaServicegetUtilizarPrecificacaoObserveValue, null, null);
		IObservableValue observeSelectionBtnMedicamentoObserveWidget = WidgetProperties.selection().observe(btnMedicamento);
		IObservableValue btnMedicamentoObserveValue = PojoProperties.value("produtoMedicamento").observe(viewModel.getProduto()); //$NON-NLS-1$
		bindingContext.bindValue(observeSelectionBtnMedicamentoObserveWidget, btnMedicamentoObserveValue, null, null);
		IObservableValue observeSelectionBtnTributacaoDiferenciadaObserveWidget = WidgetProperties.selection().observe(btnTributacaoDiferenciada);
		IObservableValue tributacaoDiferenciadaProdutoServicegetProdutoObserveValue = PojoProperties.value("tributacaoDiferenciada").observe(viewModel.getProduto()); //$NON-NLS-1$
		bindingContext.bindValue(observeSelectionBtnTributacaoDiferenciadaObserveWidget, tributacaoDiferenciadaProdutoServicegetProdutoObserveValue, null, null);
		// The credit price is bound only under the preference that also relabels the cash price in
		// createDialogArea.
		if(PreferenciaHelper.getPreferenciaEmpresaLogada() != null && PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarValorPrazo()){
			IObservableValue txtValorAPrazoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorAPrazo);
			IObservableValue produtoServicegetProdutoValorAPrazoObserveValue = PojoProperties.value("valorAPrazo").observe(viewModel.getProduto()); //$NON-NLS-1$
			bindingContext.bindValue(txtValorAPrazoObserveTextObserveWidget, produtoServicegetProdutoValorAPrazoObserveValue, null, 
					DataBindHelper.bigDecimalToStringConverter(casasAposVirgulaValorUnitario));
		}
		IObservableValue txtQtdeEstoqueReservadoObserveTextObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtEstoqueReservado);
		// Reserved stock is observed on the view model, not on the product.
		IObservableValue produtoServicegetProdutoEstoqueReservadoObserveValue = PojoProperties.value("estoqueReservado").observe(viewModel); //$NON-NLS-1$
		bindingContext.bindValue(txtQtdeEstoqueReservadoObserveTextObserveWidget,
				produtoServicegetProdutoEstoqueReservadoObserveValue, null,
				null);
		IObservableValue observeSelectionBtnCheckObrigarInformarAdicionalObserveWidget = WidgetProperties.selection().observe(btnCheckObrigarInformarAdicional);
		IObservableValue obrigatorioInformarAdicionalViewModelgetModelObserveValue = PojoProperties.value("obrigatorioInformarAdicional").observe(viewModel.getProduto()); //$NON-NLS-1$
		bindingContext.bindValue(observeSelectionBtnCheckObrigarInformarAdicionalObserveWidget, obrigatorioInformarAdicionalViewModelgetModelObserveValue, null, null);
		
		// Brand, department and subdepartment widgets exist only without the emitter module, so
		// they are bound only then.
		if(!ModuloHelper.containsEmissorDocumentoFiscal())
			bindingMarcaDepartamentoSubdepartamento(bindingContext);
		bindingBalanca(bindingContext);
		bindingInformacoesAdicionais(bindingContext);
		bindingCombustivel(bindingContext);
		return bindingContext;
	}

	/**
	 * Binds the scale fields and the tare description only while the scale tab exists and is not
	 * disposed. The tare is observed through produto.tara.descricao on the view model, so it
	 * follows whichever product is current.
	 */
	private void bindingBalanca(DataBindingContext bindingContext) {
		if (tbtmBalanca != null && !tbtmBalanca.isDisposed()) {
			IObservableValue<String> txtDiasValidadeObserveTextObserveWidget = WidgetProperties.text(SWT.Modify)
					.observe(txtDiasValidade);
			IObservableValue<Object> produtoServicegetDiasValidadeObserveValue = PojoProperties
					.value("diaValidadeProduto").observe(viewModel.getProduto());
			bindingContext.bindValue(txtDiasValidadeObserveTextObserveWidget,
					produtoServicegetDiasValidadeObserveValue, null, null);
			IObservableValue<String> txtCodigoFornecedorObserveTextObserveWidget = WidgetProperties.text(SWT.Modify)
					.observe(txtCodigoFornecedor);
			IObservableValue<Object> produtoServicegetCodigoFornecedorObserveValue = PojoProperties
					.value("codigoFornecedor").observe(viewModel.getProduto());
			bindingContext.bindValue(txtCodigoFornecedorObserveTextObserveWidget,
					produtoServicegetCodigoFornecedorObserveValue, null, null);
			IObservableValue<Boolean> observeSelectionBtnSolicitaPesoObserveWidget = WidgetProperties.selection()
					.observe(btnSolicitaPeso);
			IObservableValue<Object> utilizaBalancaProdutoServicegetProdutoObserveValue = PojoProperties
					.value("utilizaBalanca").observe(viewModel.getProduto());
			bindingContext.bindValue(observeSelectionBtnSolicitaPesoObserveWidget,
					utilizaBalancaProdutoServicegetProdutoObserveValue, null, null);
			IObservableValue<Boolean> observeSelectionBtnProdutoExportaBalancaObserveWidget = WidgetProperties
					.selection().observe(btnProdutoExportaBalanca);
			IObservableValue<Object> exportaBalancaProdutoServicegetProdutoObserveValue = PojoProperties
					.value("exportaBalanca").observe(viewModel.getProduto());
			bindingContext.bindValue(observeSelectionBtnProdutoExportaBalancaObserveWidget,
					exportaBalancaProdutoServicegetProdutoObserveValue, null, null);
			IObservableValue<String> observeTextTxtTaraPadraoObserveWidget = WidgetProperties.text(SWT.Modify)
					.observe(txtTaraPadrao);
			IObservableValue<Object> produtoTaradescricaoViewModelObserveValue = PojoProperties
					.value("produto.tara.descricao")
					.observe(viewModel);
			bindingContext.bindValue(observeTextTxtTaraPadraoObserveWidget, produtoTaradescricaoViewModelObserveValue,
					null, null);
		}
	}

	/**
	 * Binds the stock conversion factor only while the conversion tab exists. The converter allows
	 * 25 decimal places, the same limit the factor error message states.
	 */
	private void bindingInformacoesAdicionais(DataBindingContext bindingContext) {
		if (tbtmInfAdicional != null && !tbtmInfAdicional.isDisposed()) {
			IObservableValue<String> txtFatorConversaoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify)
					.observe(txtConversaoEstoque);
			IObservableValue<Object> produtoServicegetProdutoFatorConversaoObserveValue = PojoProperties
					.value("fatorConversao").observe(viewModel.getProduto());
			bindingContext.bindValue(txtFatorConversaoObserveTextObserveWidget,
					produtoServicegetProdutoFatorConversaoObserveValue, null, DataBindHelper.bigDecimalToStringConverter(null, 25));
		}
	}

	/**
	 * Binds the fuel fields through nested paths on the product's Combustivel, so that object must
	 * be non-null while the fuel tab exists.
	 */
	private void bindingCombustivel(DataBindingContext bindingContext) {
		if (tbtmCombustvel != null && !tbtmCombustvel.isDisposed()) {
			IObservableValue<String> observeTextTxtCodigoANPObserveWidget = WidgetProperties.text(SWT.Modify)
					.observe(txtCodigoANP);
			IObservableValue<Object> combustivelcodigoAnpProdutoServicegetProdutoObserveValue = PojoProperties
					.value("combustivel.codigoAnp").observe(viewModel.getProduto());
			bindingContext.bindValue(observeTextTxtCodigoANPObserveWidget,
					combustivelcodigoAnpProdutoServicegetProdutoObserveValue, null, null);
			IObservableValue<String> observeTextTxtCodifObserveWidget = WidgetProperties.text(SWT.Modify)
					.observe(txtCodif);
			IObservableValue<Object> combustivelcodigoCodifProdutoServicegetProdutoObserveValue = PojoProperties
					.value("combustivel.codigoCodif").observe(viewModel.getProduto());
			bindingContext.bindValue(observeTextTxtCodifObserveWidget,
					combustivelcodigoCodifProdutoServicegetProdutoObserveValue, null, null);
			IObservableValue<String> observeTextTxtEstadoObserveWidget = WidgetProperties.text(SWT.Modify)
					.observe(txtEstado);
			IObservableValue<Object> combustivelestadoConsumosiglaProdutoServicegetProdutoObserveValue = PojoProperties
					.value("combustivel.estadoConsumo.nomeSiglaEstado").observe(viewModel.getProduto());
			bindingContext.bindValue(observeTextTxtEstadoObserveWidget,
					combustivelestadoConsumosiglaProdutoServicegetProdutoObserveValue, null, null);
			IObservableValue<String> observeTexttxtDescProdANPObserveWidget = WidgetProperties.text(SWT.Modify)
					.observe(txtDescProdANP);
			IObservableValue<Object> descricaoProdutoANPProdutoServicegetProdutoObserveValue = PojoProperties
					.value("combustivel.descricaoProdutoANP").observe(viewModel.getProduto());
			bindingContext.bindValue(observeTexttxtDescProdANPObserveWidget,
					descricaoProdutoANPProdutoServicegetProdutoObserveValue, null, null);
			IObservableValue<String> observeTextMoneyTextFieldGLPDerivadoPetroleoObserveWidget = WidgetProperties
					.text(SWT.Modify).observe(txtGLPDerivadoPetroleo);
			IObservableValue<Object> margemGasDerivadoPetroleoViewModelgetProdutoObserveValue = PojoProperties
					.value("combustivel.margemGasDerivadoPetroleo").observe(viewModel.getProduto());
			bindingContext.bindValue(observeTextMoneyTextFieldGLPDerivadoPetroleoObserveWidget,
					margemGasDerivadoPetroleoViewModelgetProdutoObserveValue, null, DataBindHelper.bigDecimalToStringConverter(4));
			IObservableValue<String> observeTextMoneyTextFieldGasNaturalNacionalObserveWidget = WidgetProperties
					.text(SWT.Modify).observe(txtGasNaturalNacional);
			IObservableValue<Object> margemGasNaturalNatiocnalViewModelgetProdutoObserveValue = PojoProperties
					.value("combustivel.margemGasNaturalNatiocnal")
					.observe(viewModel.getProduto());
			bindingContext.bindValue(observeTextMoneyTextFieldGasNaturalNacionalObserveWidget,
					margemGasNaturalNatiocnalViewModelgetProdutoObserveValue, null, DataBindHelper.bigDecimalToStringConverter(4));
			IObservableValue<String> observeTextMoneyTextFieldGasNaturalImportadoObserveWidget = WidgetProperties
					.text(SWT.Modify).observe(txtGasNaturalImportado);
			IObservableValue<Object> margemGasNaturalInternacionalViewModelgetProdutoObserveValue = PojoProperties
					.value("combustivel.margemGasNaturalInternacional")
					.observe(viewModel.getProduto());
			bindingContext.bindValue(observeTextMoneyTextFieldGasNaturalImportadoObserveWidget,
					margemGasNaturalInternacionalViewModelgetProdutoObserveValue, null, DataBindHelper.bigDecimalToStringConverter(4));
			IObservableValue<String> observeTextMoneyTextFieldValorPartidaGlpObserveWidget = WidgetProperties
					.text(SWT.Modify).observe(txtValorPartidaGlp);
			IObservableValue<Object> valorPartidaGlpViewModelgetProdutoObserveValue = PojoProperties
					.value("combustivel.valorPartidaGlp").observe(viewModel.getProduto());
			bindingContext.bindValue(observeTextMoneyTextFieldValorPartidaGlpObserveWidget,
					valorPartidaGlpViewModelgetProdutoObserveValue, null, DataBindHelper.bigDecimalToStringConverter(2));
		}
	}

	/**
	 * Brand is bound straight to the product's marca, while department and subdepartment show
	 * nomeExibicao through paths on the view model.
	 */
	private void bindingMarcaDepartamentoSubdepartamento(DataBindingContext bindingContext) {
		IObservableValue<String> observeTextTxtMarcaObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtMarca);
		IObservableValue<Object> marcaProdutoServicegetProdutoObserveValue = PojoProperties.value("marca")
				.observe(viewModel.getProduto());
		bindingContext.bindValue(observeTextTxtMarcaObserveWidget, marcaProdutoServicegetProdutoObserveValue, null,
				null);
		IObservableValue<String> observeTextTxtDepartamentoObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtDepartamento);
		IObservableValue<Object> produtodepartamentonomeExibicaoProdutoServiceObserveValue = PojoProperties
				.value("produto.departamento.nomeExibicao")
				.observe(viewModel);
		bindingContext.bindValue(observeTextTxtDepartamentoObserveWidget, produtodepartamentonomeExibicaoProdutoServiceObserveValue,
				null, null);
		IObservableValue<String> observeTextTxtSubdepartamentoObserveWidget = WidgetProperties.text(SWT.NONE)
				.observe(txtSubdepartamento);
		IObservableValue<Object> produtosubdepartamentoProdutoServiceObserveValue = PojoProperties
				.value("produto.subdepartamento.nomeExibicao").observe(viewModel);
		bindingContext.bindValue(observeTextTxtSubdepartamentoObserveWidget,
				produtosubdepartamentoProdutoServiceObserveValue, null, null);
	}

	@Override
	protected Point getInitialSize() {
		// Initial dialog size of 900 by 800 pixels.
		return new Point(900, 800);
	}

	@Override
	public String getTitleDialog() {
		return "Cadastro de Produtos";
	}

	@Override
	public String getMessageDialog() {
		return "Cadastre produtos aqui.";
	}

	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage("produto/produto32.png");
	}
}
