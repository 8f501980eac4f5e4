package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.exceptions.ConfiguracaoException;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.TabelaHelper;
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
import br.com.velvonor.ecf.dominio.modelo.produto.ParametroProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.telas.dialogs.ErroDialog;
import br.com.velvonor.ecf.telas.dialogs.ParametrizarNCMouProdutoDialog;
import br.com.velvonor.ecf.telas.editors.editorsInput.ParametroProdutoEditorInput;
import br.com.velvonor.ecf.telas.editors.editorsInput.ParametrosNCMEditorInput;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;

import com.google.common.collect.Lists;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.wb.swt.TableViewerColumnSorter;
import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.services.ControleValidadeProdutoService;
import br.com.velvonor.ecf.aplicacao.services.HistoricoPrecoCompraProdutoService;
import br.com.velvonor.ecf.aplicacao.services.HistoricoPrecoVendaProdutoService;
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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;
import br.com.velvonor.ecf.telas.widgets.formatter.VelvonorFormattedDateText;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ModuloHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NumberHelper;
import br.com.velvonor.ecf.dominio.modelo.produto.FatorConversaoFornecedor;
import java.text.ParseException;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.TableColumn;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.dominio.modelo.produto.HistoricoPrecoCompraProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.HistoricoPrecoVendaProduto;
import br.com.velvonor.ecf.telas.dialogs.AdicionarHistoricoPrecoCompraProdutoDialog;
import org.eclipse.jface.window.Window;
import br.com.velvonor.ecf.aplicacao.services.TaraService;
import br.com.velvonor.ecf.dominio.modelo.Tara.Tara;
import br.com.velvonor.ecf.aplicacao.services.CESTService;
import br.com.velvonor.ecf.dominio.modelo.beneficiofiscal.ParametroBeneficioFiscal;
import br.com.velvonor.ecf.dominio.modelo.cest.CEST;
import br.com.velvonor.ecf.dominio.modelo.ncm.NCM;
import br.com.velvonor.ecf.dominio.modelo.produto.Combustivel;
import br.com.velvonor.ecf.dominio.modelo.produto.ProdutoFornecedor;
import br.com.velvonor.ecf.dominio.modelo.produto.pizza.Pizza;
import br.com.velvonor.ecf.telas.dialogs.ConsultaParametroNCMDialog;
import br.com.velvonor.ecf.telas.dialogs.EditarProdutoFornecedorDialog;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.OrigemMercadoriaEnum;
import java.util.ArrayList;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.viewers.LabelProvider;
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
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.StatusItemContaGourmetEnum;
import br.com.velvonor.ecf.dominio.modelo.grupoImpressao.GrupoImpressao;
import br.com.velvonor.ecf.dominio.modelo.itemGrupoImpressao.ItemGrupoImpressao;
import java.util.Arrays;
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
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ICheckStateProvider;
import org.eclipse.swt.graphics.Color;
import br.com.velvonor.ecf.dominio.modelo.produto.pizza.BordaPizza;
import br.com.velvonor.ecf.dominio.modelo.produto.pizza.SaborPizza;
import br.com.velvonor.ecf.dominio.modelo.produto.pizza.SaborPizzaProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.pizza.TamanhoPizza;
import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.services.MovimentoEstoqueService;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.dominio.modelo.estoque.MovimentoEstoque;
import br.com.velvonor.ecf.dominio.modelo.produto.integracaoGtech.ProdutoIntegracaoGtech;
import br.com.velvonor.ecf.telas.dialogs.BuscaProdutoIntegracaoGtechDialog;
import br.com.velvonor.ecf.telas.editors.editorsInput.ProdutoEditorInput;
import java.util.Calendar;
import java.util.Date;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.PartInitException;
import br.com.velvonor.ecf.dominio.modelo.cte.enuns.OrdenacaoColunasEnum;
import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.telas.observables.DateChooserComboAdapterObservableValue;
import org.eclipse.jface.databinding.viewers.ViewerProperties;

public class ProdutoEditor extends VelvonorEditor {

	public static final String ID = "br.com.velvonor.ecf.produtoEditor";

	/**
	 * Holds every binding made in initDataBinding. It is replaced by a new context on each call,
	 * so bindings from an earlier call stay in the old context and are not part of the returned
	 * one.
	 */
	DataBindingContext bindingContext;
	// -------------- ATTRIBUTES ------------------ \\
	
	private ProdutoViewModel viewModel;
	private DateChooserComboAdapter dataValidade;
	private NCMService ncmService = new NCMService();
	// Logger
	private Logger log = Logger.getLogger(ProdutoEditor.class);
	private TabelaPrecoService serviceTabelaPreco = new TabelaPrecoService();
	// Componentes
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
	private ControlDecoration ncmDecoration;
	private Text txtInfAdicionais;
	private Button btnCheckboxNcms;
	private Text txtCodigoANP;
	private Text txtCodif;
	private Button btnCheckDerivadoPetroleo;
	private Text txtEstado;
	private ComboViewer cvOrigemMercadoria;
	private TabFolder tabFolder;
	private Text txtDataCadastro;
	private Text txtUsuarioCadastro;
	private Text txtDataAlteracao;
	private Text txtUsuarioAlteracao;
	private Text txtEmpresa;
	
	/**
	 * The toolkit is tied to the default Display and is used for every section, composite and
	 * adapted control on this tab.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private TabItem tbtmTributacaoDiferenciada;
	private TabItem tbtmProdutoMedicamento;
	private MoneyTextField txtValorCompra;
	private MoneyTextField txtPercLucro;
	private MoneyTextField txtMarkup;
	private MoneyTextField txtValorVendaMarkup;
	private MoneyTextField txtPercComissao;
	private MoneyTextField txtValorSugerido;
	private Button btnVendaDeProduo;
	private Button btnParametrosNcm;
	private Text txtEstoqueMinimo;
	private MoneyTextField txtValorMinimo;
	private MoneyTextField txtDescontoMaximo;
	private TableViewer tvFornecedores;
	private Button btnSolicitaPeso;
	private Button btnSelecionarImagem;
	private Button btnRemoverImagem;
	private Text txtDiasValidade;
	private Text txtCodigoFornecedor;
	private Text txtCest;
	private TableViewer tvControleValidade;
	private MoneyTextField txtCustoAquisicao;
	private MoneyTextField txtCustosVariaveisUnitarios;
	private MoneyTextField txtCustosIndiretosFabricacao;
	private MoneyTextField txtTaxaImpostoVendas;
	private MoneyTextField txtMargemLucroDesejada;
	private MoneyTextField txtValorVenda;
	private MoneyTextField txtCustosAdicionais;
	private TableViewer tvHistoricoCompra;
	private Button btnProdutoExportaBalanca;
	private Button btnReais;
	private Button btnPorcentagem;
	private Text txtConversaoEstoque;
	private TabItem tbtmCombustvel;
	private Button btnTributacaoDiferenciada;
	private Text txtLocalizacao;
	// Responsável por exibir a imagem do produto
	private Label lblImagem;
	private ComboViewer cvStatusGourmet;
	private Spinner spinnerTempoMaximo;
	private Table tableGrupoImpressao;
	private TableViewer tvGrupoImpressao;
	private Button btnNoSolicitarVinculao;
	private List<HistoricoDescricaoProduto> historicos = Lists.newArrayList();
	private Text txtDescProdANP;
	private MoneyTextField txtGLPDerivadoPetroleo;
	private MoneyTextField txtGasNaturalNacional;
	private MoneyTextField txtGasNaturalImportado;
	private Text txtValorPartidaGlp;
	private TableViewer tvHistoricoPrecoVenda;
	private TabItem tbtmInfAdicional;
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
	private String unidadeCompra;
	private String unidadeVenda;
	private String msgInformativa;
	private Label lblMensagemInformativa;
	private Label lblMsgInformativa2;
	private Label lblImg;
	protected ClienteFornecedor fornecedorFatorConversao;
	private TableViewer tvFatorFornecedor;
	private Text txtAdicionalProduto;
	private Text txtCodigoBeneficioFiscal;
	private Text txtAdicionarTabelasPreco;
	private TableViewer tvTabelasPreco;
	private MenuItem mntmDesfazerPadrao;
	private Label lblValorComercial;
	private MoneyTextField txtValorAPrazo;
	private Text txtEstoqueReservado;
	private TableViewerColumnSorter tvcsCodigo;
	private TableViewerColumnSorter tvcsDescricao;
	private Button btnProdutoNoComercializado;
	private Button btnUtilizarPrecificacao;
	private Button btnUtilizarMarkup;
	private Button btnProdutoIsentoAnvisa;
	private Button btnMedicamento;
	private CheckboxTableViewer tvAdicionais;
	private Table tableAdicionais;
	private TableViewerColumn tvcCodigo;
	private TableViewerColumn tvcDescricao;
	private BigDecimal quantidadeInicial;
	private BigDecimal valorInicial;
	public static final Image ICONE_BOLA_VERDE = ImageEnum.ICONE_BOLA_VERDE.getImage();
	public static final Image ICONE_BOLA_VERMELHA = ImageEnum.ICONE_BOLA_VERMELHA.getImage();
	public static final int ASC = 1;
	public static final int DESC = -1;
	public static final int NONE = 0;
	private Text txtTaraPadrao;
	private Button btnPizza;
	private Button btnMontagemPersonalizada;
	private TabItem tbtmComponentePizza;
	private Text txtTamanhoPizza;
	private Text txtBordaPizza;
	private TableViewer tvSabores;
	private Text txtTipoPizza;
	private Button btnCheckObrigarInformarAdicional;
	/**
	 * The decimal places for unit values and quantities are read from the preferences once, when
	 * the editor is created.
	 */
	private Integer casasAposVirgulaValorUnitario = new Integer(PreferenciaHelper.getNumeroCasasAposVirgulaValorUnitario());
	/**
	 * Number of decimal places for quantities, also read once per editor. Only the minimum
	 * quantity field uses it.
	 */
	private Integer casasAposVirgulaUnidades = new Integer(PreferenciaHelper.getNumeroCasasAposVirgulaQuantidade());
	private String codigoProdutoAnvisaAnterior = "";
	private Text txtMotivoIsencaoAnvisa;
	private Text txtNumeroLote;
	private Text txtQuantidadeLote;
	private Text txtCodigoAgregacao;
	private DateChooserComboAdapter dataValidadeProdutoMedicacao;
	private DateChooserComboAdapter dataFabricacaoProdutoMedicacao;
	private Button btnQuantidadeTotal;
	private Text txtSubdepartamento;
	private Text txtDepartamento;
	private Text txtMarca;

	/**
	 * The view model starts with its default product, and the bindings are created later from it.
	 */
	public ProdutoEditor() {
		this.viewModel = new ProdutoViewModel();
	}

	@Override
	protected void salvarRegistro() {

		// Without a commercial unit, saving stops and the unit selection opens instead; nothing is
		// persisted on this path.
		if (StringUtils.isEmpty(viewModel.getProduto().getUnidadeComercial())) {
			selecionarUnidadeMedida();
			return;
		}

		// NCM is required unless the logged-in company's parameters waive it.
		if (!EmpresaHelper.getParametrosEmpresaLogada().getNaoObrigatoriedadeNcmMei() && StringUtils.isEmpty(viewModel.getProduto().getNcm())) {
			ErroDialog dialog = new ErroDialog("Selecione um NCM para o produto")
					.setMensagem("Preencha os seguintes campos para concluir");
			dialog.open();
			return;
		}

		// An empty CEST is stored as null rather than as an empty string.
		if ("".equals(viewModel.getProduto().getCest())) {
			viewModel.getProduto().setCest(null);
		}

		// If the date chooser is empty, the expiry date is cleared explicitly so an earlier value
		// is not kept.
		if (this.dataValidade.getValue() == null) {
			viewModel.getProduto().setDataValidade(null);
		}

		if (this.viewModel.salvarRegistro().isOK()) {
			NotifierHelper.notifySuccess("Salvo com sucesso", "O produto foi salvo com sucesso!");

			// Se o produto foi atualizado
			if (this.viewModel.getProduto().getId() != null && this.valorInicial != null) {
				if (this.valorInicial.compareTo(viewModel.getProduto().getValorCompra()) != 0) {
					adicionarHistoricoCompra();
				}
				if (this.quantidadeInicial.compareTo(viewModel.getProduto().getQuantidadeMinima()) != 0) {
					alteracaoEstoque();
				}
				if (this.viewModel.getProduto().getId() != null) {
					// Only description history entries whose previous description differs from the
					// current description are attached to the product.
					for (HistoricoDescricaoProduto hist : historicos) {
						if (!hist.getDescricaoAnterior().equals(this.viewModel.getProduto().getDescricao())) {
							viewModel.getProduto().getListaHistorico().add(hist);
						}
					}
				}
			}

			// PARAMETRIZACAO POR NCM/PRODUTO
			if (!btnCheckboxNcms.getSelection()) {
				TributacaoPorNCM parametro = new TributacaoPorNCMService().getByNcm(
						viewModel.getProduto().getNcm(),
						viewModel.getProduto().getNumeroExcecao());

				if (parametro != null) {
					return;
				}
				ParametroProduto parametroproduto = new ParametroProdutoService().getParametroByProduto(viewModel.getProduto());
				if (parametroproduto != null) {
					return;
				}

				// Se não possuir parametrização alguma, pergunte para o usuário o que deseja fazer
				ParametrizarNCMouProdutoDialog pdialog = new ParametrizarNCMouProdutoDialog();
				pdialog.open();

				// Parametrizar produto
				if (pdialog.getEscolha() == 1) {
					try {
						ParametroProdutoEditorInput e = new ParametroProdutoEditorInput();
						e.setProduto(viewModel.getProduto());
						getSite().getPage().openEditor(e, "br.com.velvonor.ecf.parametroProdutoEditor");

					} catch (Exception e1) {
						MessageHelper.openErrorStatus("Ocorreu um erro ao abrir o editor de parâmetros de produto.",
								e1.getLocalizedMessage(),
								ExceptionHelper.getStackTrace(e1));
					}
					// Marked as an alteration even if opening the editor failed, so the editor
					// closes below instead of being cleared.
					viewModel.setAlteracao(true);
				}
				// Parametrizar NCM
				else if (pdialog.getEscolha() == 2) {
					try {
						ParametrosNCMEditorInput input = new ParametrosNCMEditorInput();
						input.setNcm(viewModel.getProduto().getNcm());
						getSite().getPage().openEditor(input, "br.com.velvonor.ecf.parametrosPorNcm");
					} catch (ConfiguracaoException e1) {
						NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao carregar as configurações", e1);
					} catch (Exception e1) {
						MessageHelper.openErrorStatus("Ocorreu um erro ao abrir a tela.",
								e1.getLocalizedMessage(),
								ExceptionHelper.getStackTrace(e1));
					}
					viewModel.setAlteracao(true);
				}
			}

			// Se não possuir nenhuma alteração extra para ser realizada ou não
			// seja uma alteração
			if (viewModel.isAlterado() || viewModel.getProduto().isOrigemNotaEntrada()) {
				this.closeThisEditor();
			} else {
				limparEditor();
			}
		}
	}

	/**
	 * Resets the editor to a new, empty product. The data binding is rebuilt before the tables and
	 * fields are refreshed, so they point at the new product.
	 */
	private void limparEditor() {
		Preferencia pref = new PreferenciaService().findPreferencia(EmpresaHelper.getEmpresaLogada());

		viewModel.setProduto(new Produto());
		initDataBinding();
		atualizarTabelaFornecedores();
		atualizarTabelaHistoricoCompra();
		atualizarTabelaControleValidade(null);
		txtCodigoInterno.forceFocus();
		limparNcm();
		limparDepartamento();
		limparMarca();
		removerImagemProduto();
		tabFolder.setSelection(0);
		ativarDesativarTabCombustivel();
		ativarDesativarTabTributacaoDiferenciada();
		ativarDesativarTabComponentesPizza();
		ativarDesativarTabMedicamento();

		// Ações que devem ser realizadas quando a preferência de gerar código sequencial está ativada
		if (pref.getGerarCodigoSequencial()) {
			this.txtCodigoInterno.setText(String.format("%0" + pref.getQtdDigitosGerador().intValue() + "d", pref.getCodigoSequencialAtual()));
		}
		// Pushes the model values into the widgets after the manual field changes above.
		bindingContext.updateTargets();
	}

	/**
	 * Shows the current product's supplier list.
	 */
	private void atualizarTabelaFornecedores() {
		tvFornecedores.setInput(viewModel.getProduto().getFornecedores());
		tvFornecedores.refresh();
	}

	private void atualizarTabelaHistoricoCompra() {
		// Sorts purchase history by date, breaking ties by id, so entries with equal dates keep a
		// stable order; the list is then reversed so the newest entry comes first. This sorts the
		// product's own list in place, not a copy.
		Collections.sort(viewModel.getProduto().getHistoricoCompra(), (lhs, rhs) -> {
			if (lhs.getData().compareTo(rhs.getData()) == 0) {
				return lhs.getId().compareTo(rhs.getId());
			}
			return lhs.getData().compareTo(rhs.getData());
		});

		// Reversing after an ascending sort gives descending order: dates 01, 03, 03(id 7), 03(id
		// 9) end up as 03(id 9), 03(id 7), 03, 01.
		Collections.reverse(viewModel.getProduto().getHistoricoCompra());
		this.tvHistoricoCompra.setInput(viewModel.getProduto().getHistoricoCompra());
		this.tvHistoricoCompra.refresh();
	}

	/**
	 * Sorts expiry-control entries by expiry date, then by id, and refreshes the table.
	 */
	public void atualizarTabelaControleValidade(List<ControleValidadeProduto> controleValidade) {
		Collections.sort(viewModel.getProduto().getControleValidade(), new Comparator<ControleValidadeProduto>() {
			@Override
			public int compare(ControleValidadeProduto lhs, ControleValidadeProduto rhs) {
				// When either side has no expiry date, the order falls back to id alone, so
				// undated batches are placed by id among the dated ones.
				if (lhs.getDataValidade() == null || rhs.getDataValidade() == null) {
					return lhs.getId().compareTo(rhs.getId());
				} else {
					if (lhs.getDataValidade().compareTo(rhs.getDataValidade()) == 0) {
						return lhs.getId().compareTo(rhs.getId());
					}
					return lhs.getDataValidade().compareTo(rhs.getDataValidade());
				}
			}
		});

		// The placeholder empty rows are removed before the new input is set and added again after
		// the refresh, so they never become part of the bound list.
		TabelaHelper.removeItensVaziosTabela(tvControleValidade);
		// A list passed by the caller is shown instead of the product's own list, but only the
		// product's list is sorted above.
		tvControleValidade.setInput(controleValidade != null ? controleValidade : viewModel.getProduto().getControleValidade());
		tvControleValidade.refresh();
		TabelaHelper.adicionaItensVaziosTabela(tvControleValidade);
	}

	/**
	 * Shows the product's supplier conversion factors.
	 */
	private void atualizarTabelaFatorConversao() {
		tvFatorFornecedor.setInput(viewModel.getProduto().getListaFatoresConversao());
		tvFatorFornecedor.refresh();
	}

	/**
	 * Clears only the NCM text fields, not the NCM on the model.
	 */
	private void limparNcm() {
		txtNcmDesc.setText("");
		txtNcms.setText("");
	}

	/**
	 * Clears the description text and removes the department from the model.
	 */
	private void limparDepartamento() {
		txtDescricao.setText("");
		this.viewModel.getProduto().setDepartamento(null);
	}

	/**
	 * Clears the brand text and removes the brand from the model.
	 */
	private void limparMarca() {
		txtMarca.setText("");
		this.viewModel.getProduto().setMarca(null);
	}

	@Override
	protected void excluirDesativarRegistro() {
		if (this.viewModel.excluirDesativarRegistro().isOK()) {
			NotifierHelper.notifySuccess("Desativado com sucesso", "O produto foi desativado com sucesso.");
			this.closeThisEditor();
		}
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		salvarRegistro();
	}

	@Override
	public void doDeleteDisable(IProgressMonitor monitor) {
		if (viewModel.getProduto().getId() != null) {
			excluirDesativarRegistro();
		}
	}

	@Override
	protected void addComponents(Composite compositeTop) {

		GridData gd_compositeTop = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_compositeTop.widthHint = 10;
		compositeTop.setLayoutData(gd_compositeTop);
		GridLayout gl_compositeTop = new GridLayout(4, false);
		gl_compositeTop.horizontalSpacing = 2;
		gl_compositeTop.marginWidth = 0;
		gl_compositeTop.verticalSpacing = 0;
		gl_compositeTop.marginHeight = 0;
		compositeTop.setLayout(gl_compositeTop);

		setTitulo("Produto");
		setImagem(ResourceManager.getPluginImage("produto/produto24.png"));


		Section sctnIdentificao = this.formToolkit.createSection(compositeTop, Section.TITLE_BAR);
		sctnIdentificao.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		this.formToolkit.paintBordersFor(sctnIdentificao);
		sctnIdentificao.setText("Identificação");
		sctnIdentificao.clientVerticalSpacing = 0;

		Composite compositeIdentificacao = this.formToolkit.createComposite(sctnIdentificao, SWT.NONE);
		this.formToolkit.paintBordersFor(compositeIdentificacao);
		sctnIdentificao.setClient(compositeIdentificacao);
		GridLayout gl_compositeIdentificacao = new GridLayout(5,false);
		gl_compositeIdentificacao.marginWidth = 0;
		gl_compositeIdentificacao.horizontalSpacing = 2;
		gl_compositeIdentificacao.marginHeight = 0;
		compositeIdentificacao.setLayout(gl_compositeIdentificacao);
		compositeIdentificacao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Label lblCdigoInterno = new Label(compositeIdentificacao, SWT.NONE);
		lblCdigoInterno.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lblCdigoInterno.setText("Código interno");
		this.formToolkit.adapt(lblCdigoInterno, true, true);

		Label lblEanComercial = new Label(compositeIdentificacao, SWT.NONE);
		lblEanComercial.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lblEanComercial.setText("Código de barras (EAN)");
		this.formToolkit.adapt(lblEanComercial, true, true);

		lblImg = new Label(compositeIdentificacao, SWT.NONE);
		lblImg.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		this.formToolkit.adapt(lblImg, true, true);
		lblImg.setImage(ImageEnum.ICONE_BOLA_AMARELA.getImage());

		Label lblCodFabricante = new Label(compositeIdentificacao, SWT.NONE);
		lblCodFabricante.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		this.formToolkit.adapt(lblCodFabricante, true, true);
		lblCodFabricante.setText("Código fabricante");

		new Label(compositeIdentificacao, SWT.NONE);

		// A new product (no id yet) defaults to using the manufacturer code when the logged
		// company's preference says so. This must run before the data binding so the checkbox
		// starts out ticked.
		if(viewModel.getProduto().getId() == null && PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarCodigoFabricante()) {
			viewModel.getProduto().setUsarCodFabricante(true);
		}

		txtCodigoInterno = new Text(compositeIdentificacao, SWT.BORDER);
		txtCodigoInterno.addKeyListener(new KeyAdapter() {

			// Every field forwards released keys to atalhosPadrao so the editor's keyboard
			// shortcuts work from any focused control.
			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});

		txtCodigoInterno.addFocusListener(new FocusAdapter() {
			// Uniqueness is checked when the field loses focus, not on every keystroke. A
			// duplicate only shows a dialog; the typed value stays in the field.
			@Override
			public void focusLost(FocusEvent e) {
				// Verificando se o código do produto já existe para outro produto
				try {
					viewModel.validarUnicidadeCodigoInterno();
				} catch (ValidationException ex) {
					showValidationDialog(ex.getMessage());
				}
			}
		});


		GridData gdtxtCodigoInterno = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdtxtCodigoInterno.widthHint = 75;
		txtCodigoInterno.setLayoutData(gdtxtCodigoInterno);
		this.formToolkit.adapt(txtCodigoInterno, true, true);
		txtCodigoInterno.setToolTipText("O código interno auxiliará na identificação do produto, deste modo, tente utilizar números sequenciais");

		txtEanComercial = new Text(compositeIdentificacao, SWT.BORDER);
		txtEanComercial.addModifyListener(new ModifyListener() {
			// The EAN status icon next to the field is refreshed on every change, so it follows
			// the text while the user types.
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
		GridData gdtxtEanComercial = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
		gdtxtEanComercial.widthHint = 100;
		txtEanComercial.setLayoutData(gdtxtEanComercial);

		txtEanComercial.addFocusListener(new FocusAdapter() {
			// The status is refreshed only after the uniqueness check passes. If the check throws,
			// the dialog is shown and the icon keeps its last state.
			@Override
			public void focusLost(FocusEvent e) {
				// Verificando se o EAN do produto já existe para outro produto
				try {
					viewModel.validarUnicidadeEanComercial();
					atualizaStatusEAN();
				} catch (ValidationException ex) {
					showValidationDialog(ex.getMessage());
				}
			}
		});
		txtEanComercial.setToolTipText("O código de barras EAN é fornecido pelo fabricante e vem junto com o produto.");

		txtCodFabricante = new Text(compositeIdentificacao, SWT.BORDER);
		GridData gd_txtCodFabricante = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_txtCodFabricante.widthHint = 100;
		txtCodFabricante.setLayoutData(gd_txtCodFabricante);
		txtCodFabricante.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {

				try {
					viewModel.validarUnicidadeCodigoFabricante();

				} catch (ValidationException ex) {
					showValidationDialog(ex.getMessage());
				}
			}
		});
		this.formToolkit.adapt(txtCodFabricante, true, true);

		new Label(compositeIdentificacao, SWT.NONE);

		Label lblDescrio = new Label(compositeIdentificacao, SWT.NONE);
		lblDescrio.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lblDescrio.setText("Descrição");
		this.formToolkit.adapt(lblDescrio, true, true);
		new Label(compositeIdentificacao, SWT.NONE);
		new Label(compositeIdentificacao, SWT.NONE);
		new Label(compositeIdentificacao, SWT.NONE);
		new Label(compositeIdentificacao, SWT.NONE);


		txtDescricao = new Text(compositeIdentificacao, SWT.BORDER);
		txtDescricao.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});
		GridData gd_txtDescricao = new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1);
		gd_txtDescricao.widthHint = 10;
		txtDescricao.setLayoutData(gd_txtDescricao);
		txtDescricao.setToolTipText("Preferencialmente utilizar a mesma descrição do fabricante.");
		// The description is capped at 120 characters.
		txtDescricao.setTextLimit(120);

		this.formToolkit.adapt(txtDescricao, true, true);

		Composite composite_1 = new Composite(compositeIdentificacao, SWT.NONE);
		GridData gd_composite_1 = new GridData(SWT.FILL, SWT.FILL, true, false, 5, 1);
		gd_composite_1.widthHint = 10;
		composite_1.setLayoutData(gd_composite_1);
		this.formToolkit.adapt(composite_1);
		this.formToolkit.paintBordersFor(composite_1);
		GridLayout gl_composite_1 = new GridLayout(3, false);
		gl_composite_1.horizontalSpacing = 0;
		gl_composite_1.verticalSpacing = 0;
		gl_composite_1.marginWidth = 0;
		composite_1.setLayout(gl_composite_1);

		btnProdutoNoComercializado = new Button(composite_1, SWT.CHECK);
		btnProdutoNoComercializado.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.NORMAL));
		this.formToolkit.adapt(btnProdutoNoComercializado, true, true);
		btnProdutoNoComercializado.setText("Produto não comercializado");

		btnUsarCodFabricante = new Button(composite_1, SWT.CHECK);
		btnUsarCodFabricante.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.NORMAL));
		btnUsarCodFabricante.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
			}
		});
		btnUsarCodFabricante.setToolTipText("Escolha o código utilizado no processo de emissão");
		formToolkit.adapt(btnUsarCodFabricante, true, true);
		btnUsarCodFabricante.setText("Usar código do fabric.");

		btnUtilizarPrecificacao = new Button(composite_1, SWT.CHECK);
		btnUtilizarPrecificacao.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.NORMAL));
		formToolkit.adapt(btnUtilizarPrecificacao, true, true);
		btnUtilizarPrecificacao.setText("Usar precificação");
		// The checkbox starts from the product's stored flag. It is bound here directly, before
		// initDataBinding runs.
		btnUtilizarPrecificacao.setSelection(viewModel.getProduto().isUtilizarPrecificacao());
		btnUtilizarPrecificacao.addFocusListener(new FocusAdapter() {

			@Override
			public void focusGained(FocusEvent e) {
				btnUtilizarPrecificacao.setSelection(false);
			}
		});

		btnUtilizarPrecificacao.addKeyListener(new KeyAdapter() {
			// Space (key code 32) and Enter are swallowed, so this checkbox can only be toggled
			// with the mouse, not from the keyboard.
			@Override
			public void keyPressed(final KeyEvent e) {
				if (e.keyCode == 32 || e.keyCode == SWT.CR) {
					e.doit = false;
				}
			}
		});

		// Pricing (precificação) and markup are mutually exclusive. Selecting pricing clears
		// markup both in the checkbox and in the model.
		btnUtilizarPrecificacao.addListener(SWT.Selection, e -> {
			boolean isSelected = btnUtilizarPrecificacao.getSelection();

			viewModel.getProduto().setUtilizarPrecificacao(isSelected);

			if (isSelected) {
				btnUtilizarMarkup.setSelection(false);
				viewModel.getProduto().setUtilizarMarkup(false);
			}

			verificaUtilizarPrecificacao(isSelected);

			// When pricing is turned on, the pricing fields are seeded from the main fields, but
			// only when they currently hold zero. Values already typed in the pricing tab are
			// kept.
			if (isSelected) {
				// Texts use Brazilian formatting, so the thousands dots are removed and the
				// decimal comma becomes a dot before parsing. For example, "1.234,56" becomes
				// 1234.56. An empty field is skipped so that BigDecimal never parses "".
				if (txtCustoAquisicao.getText() != null && !txtCustoAquisicao.getText().isEmpty() && new BigDecimal(txtCustoAquisicao.getText().replace(".", "").replace(",", ".")).compareTo(BigDecimal.ZERO) == 0) {
					// The value is formatted with the default-locale currency format, and the "R$
					// " prefix is stripped. The result only matches the field's own format when
					// the default locale formats as Brazilian real.
					txtCustoAquisicao.setText(NumberFormat.getCurrencyInstance().format(new BigDecimal(txtValorCompra.getText().replace(".", "").replace(",", "."))).replace("R$ ", ""));
				}

				if (txtMargemLucroDesejada.getText() != null && !txtMargemLucroDesejada.getText().isEmpty() && new BigDecimal(txtMargemLucroDesejada.getText().replace(".", "").replace(",", ".")).compareTo(BigDecimal.ZERO) == 0) {
					txtMargemLucroDesejada.setText(NumberFormat.getCurrencyInstance().format(new BigDecimal(txtPercLucro.getText().replace(".", "").replace(",", "."))).replace("R$ ", ""));
				}

				this.calcularValorVendaPrecificacao();
			} else {
				if (txtCustoAquisicao.getText() != null && !txtCustoAquisicao.getText().isEmpty()) {
					txtValorCompra.setText(txtCustoAquisicao.getText());
					viewModel.getProduto().setValorCompra(new BigDecimal(txtCustoAquisicao.getText().replace(".", "").replace(",", ".")));
				}

				if (txtMargemLucroDesejada.getText() != null && !txtMargemLucroDesejada.getText().isEmpty()) {
					txtPercLucro.setText(txtMargemLucroDesejada.getText());
					viewModel.getProduto().setPercentualLucro(new BigDecimal(txtMargemLucroDesejada.getText().replace(".", "").replace(",", ".")));
				}

				if (txtValorVenda.getText() != null && !txtValorVenda.getText().isEmpty()) {
					txtValorComercial.setText(txtValorVenda.getText());
					viewModel.getProduto().setValorUnitarioComercial(new BigDecimal(txtValorVenda.getText().replace(".", "").replace(",", ".")));
				}

				// The margin is recalculated from the sale and purchase values just copied back,
				// so the margin field agrees with them.
				this.calcularPercentualMargem();
			}

			// Rebinding pushes the model values changed above back into the widgets. Without it,
			// the fields would show stale numbers.
			this.initDataBinding();
		});

		Section sctnValor = this.formToolkit.createSection(compositeTop, Section.TITLE_BAR);
		sctnValor.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		this.formToolkit.paintBordersFor(sctnValor);
		sctnValor.setText("Valores, Quantidades e Estoques");
		sctnValor.clientVerticalSpacing = 0;
		sctnValor.setExpanded(true);

		Composite compositeValor = this.formToolkit.createComposite(sctnValor, SWT.NONE);
		this.formToolkit.paintBordersFor(compositeValor);
		sctnValor.setClient(compositeValor);
		GridLayout gl_compositeValor = new GridLayout(7, false);
		gl_compositeValor.marginHeight = 0;
		gl_compositeValor.verticalSpacing = 0;
		compositeValor.setLayout(gl_compositeValor);

		lblValorComercial = new Label(compositeValor, SWT.NONE);
		lblValorComercial.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		this.formToolkit.adapt(lblValorComercial, true, true);
		lblValorComercial.setText("Valor de venda");

		Label lblValorAPrazo = new Label(compositeValor, SWT.NONE);
		lblValorAPrazo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		this.formToolkit.adapt(lblValorAPrazo, true, true);
		lblValorAPrazo.setText("Valor à prazo");

		Label lblValorMnimo = new Label(compositeValor, SWT.NONE);
		lblValorMnimo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		this.formToolkit.adapt(lblValorMnimo, true, true);
		lblValorMnimo.setText("Valor mínimo");

		Label lblValorDeCompra = new Label(compositeValor, SWT.NONE);
		lblValorDeCompra.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		this.formToolkit.adapt(lblValorDeCompra, true, true);
		lblValorDeCompra.setText("Custo do produto");
		new Label(compositeValor, SWT.NONE);

		txtValorComercial = new MoneyTextField(compositeValor, SWT.BORDER, casasAposVirgulaValorUnitario);
		txtValorComercial.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// With pricing active, the sale value comes from the pricing tab's sale field, not
				// from this field, so anything typed here is replaced on focus loss.
				if(btnUtilizarPrecificacao.getSelection()) {
					if(txtValorVenda.getText() != null && !txtValorVenda.getText().isEmpty()) {
						viewModel.getProduto().setValorUnitarioComercial(new BigDecimal(txtValorVenda.getText().replace(".", "").replace(",", ".")));
						initDataBinding();
					}
				} else {
					// The margin is only recalculated when both purchase and sale values exist, to
					// avoid working with nulls.
					if (viewModel.getProduto().getValorCompra() != null && viewModel.getProduto().getValorUnitarioComercial() != null) {
						calcularPercentualMargem();
						initDataBinding();
					}

					// A suggested price is only derived from a positive purchase value. A zero or
					// null cost leaves the suggestion unchanged.
					if(viewModel.getProduto().getValorCompra() != null && viewModel.getProduto().getValorCompra().compareTo(BigDecimal.ZERO) > 0) {
						if(viewModel.getProduto().getPercentualLucro() != null) {
							// Suggested price = purchase value plus the amount
							// calcularValorPercentual returns for the profit percentage. If that
							// amount is the percentage of the cost, a cost of 10,00 at 30% gives
							// 13,00.
							BigDecimal valorSugerido = MoneyHelper.calcularValorPercentual(viewModel.getProduto().getValorCompra(), viewModel.getProduto().getPercentualLucro()).add(viewModel.getProduto().getValorCompra());
							viewModel.getProduto().setValorSugerido(valorSugerido);
							initDataBinding();
						}
					}
				}
			}

		});

		txtValorComercial.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});
		txtValorComercial.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		txtValorComercial.setToolTipText("Valor de venda do produto");
		this.formToolkit.adapt(txtValorComercial, true, true);

		txtValorAPrazo = new MoneyTextField(compositeValor, SWT.BORDER, casasAposVirgulaValorUnitario);
		txtValorAPrazo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		txtValorAPrazo.setToolTipText("Valor de venda do produto à prazo");
		this.formToolkit.adapt(txtValorAPrazo, true, true);

		txtValorMinimo = new MoneyTextField(compositeValor, SWT.BORDER);
		txtValorMinimo.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});

		txtValorMinimo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		txtValorMinimo.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {
				if (viewModel.getProduto().getValorUnitarioComercial() != null) {
					viewModel.getProduto().getValorMinimo();
				}
			}
		});
		txtValorMinimo.setEnabled(true);
		txtValorMinimo.setToolTipText("Valor de venda do produto");
		this.formToolkit.adapt(txtValorMinimo, true, true);

		txtValorCompra = new MoneyTextField(compositeValor, SWT.BORDER, casasAposVirgulaValorUnitario);
		// Cost and total quantity start enabled only according to isHabilitadoNotaCompra.
		// Otherwise they are unlocked through the edit buttons next to them.
		txtValorCompra.setEnabled(isHabilitadoNotaCompra());
		txtValorCompra.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});
		txtValorCompra.addFocusListener(new FocusAdapter() {
			// An empty cost triggers nothing. Otherwise the cost drives the sale value in the
			// active mode: pricing copies it into the acquisition cost first; markup recalculates
			// directly.
			@Override
			public void focusLost(FocusEvent e) {
				// Calculando os valores
				if (txtValorCompra.getText() != null && !txtValorCompra.getText().isEmpty()) {
					if(btnUtilizarPrecificacao.getSelection()) {
						txtCustoAquisicao.setText(txtValorCompra.getText());
						calcularValorVendaPrecificacao();
						initDataBinding();
					} else if(btnUtilizarMarkup.getSelection()) {
						calcularValorMarkup();
						initDataBinding();
					}
				}
			}
		});
		txtValorCompra.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		txtValorCompra.setToolTipText("Valor que foi pago pelo produto, quando comprado do fornecedor");
		this.formToolkit.adapt(txtValorCompra, true, true);

		Button btnValorCompra = new Button(compositeValor, SWT.NONE);
		btnValorCompra.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// The button acts as a toggle. Pressing it while the cost is editable locks it
				// again at once. The early return also skips the markup recalculation at the end
				// of this method.
				if (txtValorCompra.isEnabled() ) {
					txtValorCompra.setEnabled(false);
					return;
				} else {
					// The password dialog is asked for only when the company preference requires
					// it and the user's role allows product editing. Without the preference, the
					// role alone decides, with only a confirmation question.
					if (PreferenciaHelper.getPreferenciaEmpresaLogada() != null
							&& PreferenciaHelper.getPreferenciaEmpresaLogada().isInformarSenhaAlterarValorCompra()
							&& UsuarioHelper.getUsuarioLogado().getPapel().isEdicaoProduto()) {

						SolicitacaoSenhaDialog solicitacaoSenha = new SolicitacaoSenhaDialog(
								SolicitacaoSenhaDialog.TipoSolicitacao.ALTERAR_VALOR_COMPRA);
						// Open result 0 means the password was accepted. Any other result leaves
						// the field locked.
						if (solicitacaoSenha.open() == Window.OK) {
							String questao = "Tem certeza que deseja alterar o custo do produto?";
							int ret = MessageHelper.openQuestionYesNo(questao);
							// An answer of YES_ID unlocks the field; an answer of NO_ID keeps it locked.
							if (ret == IDialogConstants.YES_ID) {
								txtValorCompra.setEnabled(!txtValorCompra.isEnabled());
							} else if (ret == IDialogConstants.NO_ID) {
								txtValorCompra.setEnabled(false);
							}
						}
					} else {
						if(UsuarioHelper.getUsuarioLogado().getPapel().isEdicaoProduto()) {
							String questao = "Tem certeza que deseja alterar o custo do produto?";
							int ret = MessageHelper.openQuestionYesNo(questao);
							if (ret == IDialogConstants.YES_ID) {
								txtValorCompra.setEnabled(!txtValorCompra.isEnabled());
							} else if (ret == IDialogConstants.NO_ID) {
								txtValorCompra.setEnabled(false);
							}
						} else {
							NotifierHelper.notifyErro("Ocorreu um erro", "Você não possui permissão para editar produto!");
						}
					}
				}
				// After the field is unlocked, markup mode recalculates at once so the sale value
				// matches the current cost.
				if(btnUtilizarMarkup.getSelection()) {
					calcularValorMarkup();
				}
			}
		});
		btnValorCompra.setImage(ImageEnum.ICONE_EDITAR.getImage());
		btnValorCompra.setToolTipText("Pressione o botão para liberar a edição do custo do produto!");
		this.formToolkit.adapt(btnValorCompra, true, true);
		// Editing the cost is only offered for saved products; a new product has no id yet.
		btnValorCompra.setEnabled(viewModel.getProduto().getId() != null);

		Label lblLucroDesejado = new Label(compositeValor, SWT.NONE);
		lblLucroDesejado.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		this.formToolkit.adapt(lblLucroDesejado, true, true);
		lblLucroDesejado.setText("Margem de acréscimo (%)");

		Label lblPreoSugerido = new Label(compositeValor, SWT.NONE);
		lblPreoSugerido.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		this.formToolkit.adapt(lblPreoSugerido, true, true);
		lblPreoSugerido.setText("Preço sugerido");

		Label lblDescontoMaximo = new Label(compositeValor, SWT.NONE);
		lblDescontoMaximo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		this.formToolkit.adapt(lblDescontoMaximo, true, true);
		lblDescontoMaximo.setText("Desconto máx (%)");

		Label lblPorcetagemComissao = new Label(compositeValor, SWT.NONE);
		lblPorcetagemComissao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		this.formToolkit.adapt(lblPorcetagemComissao, true, true);
		lblPorcetagemComissao.setText("Comissão (%)");

		txtPercLucro = new MoneyTextField(compositeValor, SWT.BORDER);
		txtPercLucro.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});


		GridData gdtxtPercLucro = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdtxtPercLucro.widthHint = 70;
		txtPercLucro.setLayoutData(gdtxtPercLucro);
		txtPercLucro.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {

				// Calculando o valor sugerido
				if(btnUtilizarMarkup.getSelection()) {
					calcularValorMarkup();
				} else if(btnUtilizarPrecificacao.getSelection()) {
					if(txtCustoAquisicao.getText() != null && !txtCustoAquisicao.getText().isEmpty() && new BigDecimal(txtCustoAquisicao.getText().replace(".", "").replace(",", ".")).compareTo(BigDecimal.ZERO) == 0 ) {
						txtCustoAquisicao.setText(NumberFormat.getCurrencyInstance().format(new BigDecimal(txtValorCompra.getText().replace(".", "").replace(",", "."))).replace("R$ ", ""));
					}

					if(txtMargemLucroDesejada.getText() != null && !txtMargemLucroDesejada.getText().isEmpty() && new BigDecimal(txtMargemLucroDesejada.getText().replace(".", "").replace(",", ".")).compareTo(BigDecimal.ZERO) == 0 ) {
						txtMargemLucroDesejada.setText(NumberFormat.getCurrencyInstance().format(new BigDecimal(txtPercLucro.getText().replace(".", "").replace(",", "."))).replace("R$ ", ""));
					}

					calcularValorVendaPrecificacao();
				} else if (txtPercLucro.getText().equals("0,00")) {
					if (!txtValorComercial.getText().equals("0,00") && !txtValorCompra.getText().equals("0,00")) {
						// Only the comma is replaced here; no thousands dots are removed first.
						BigDecimal valorVenda = new BigDecimal(txtValorComercial.getText().trim().replace(",", "."));
						BigDecimal valorCompra = new BigDecimal(txtValorCompra.getText().trim().replace(",", "."));
						BigDecimal percentual = MoneyHelper.calcularPercentualLucro(valorCompra, valorVenda);
						txtPercLucro.setText(percentual.toString().replace(".", ","));
					}
				} else {
					// A non-zero margin overwrites the sale value with the suggested price, so
					// changing the margin changes the selling price directly.
					BigDecimal valorSugerido = MoneyHelper.calcularValorPercentual(viewModel.getProduto().getValorCompra(),
							viewModel.getProduto().getPercentualLucro())
							.add(viewModel.getProduto().getValorCompra());
					viewModel.getProduto().setValorSugerido(valorSugerido);
					viewModel.getProduto().setValorUnitarioComercial(valorSugerido);
				}

				// Rebinding runs on every branch so the widgets show the values just written to
				// the model.
				initDataBinding();
			}
		});

		this.formToolkit.adapt(txtPercLucro, true, true);
		txtPercLucro.setToolTipText("Percentual (%) do lucro desejado sobre o produto");

		txtValorSugerido = new MoneyTextField(compositeValor, SWT.BORDER);
		txtValorSugerido.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});

		txtValorSugerido.setEnabled(false);
		txtValorSugerido.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		txtValorSugerido.setToolTipText("Valor de venda sugerido, conforme o percentual de lucro desejado informado");
		this.formToolkit.adapt(txtValorSugerido, true, true);

		txtDescontoMaximo = new MoneyTextField(compositeValor, SWT.BORDER);
		txtDescontoMaximo.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});
		txtDescontoMaximo.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {
				// The minimum value needs both the sale value and the maximum discount. It is
				// rounded to 2 decimal places, whatever number of places the sale field is
				// configured with.
				if (viewModel.getProduto().getValorUnitarioComercial() != null
						&& viewModel.getProduto().getDescontoMaximo() != null) {
					// Calculo do valor minimo
					BigDecimal minVal = MoneyHelper
							.arredondar(MoneyHelper.calcularValorMinimo(
									viewModel.getProduto().getValorUnitarioComercial(),
									viewModel.getProduto().getDescontoMaximo()), 2);
					viewModel.getProduto().setValorMinimo(minVal);
					initDataBinding();
				}
			}
		});
		txtDescontoMaximo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		txtDescontoMaximo.setToolTipText("Valor de venda do produto");
		this.formToolkit.adapt(txtDescontoMaximo, true, true);

		// This listener does the same calculation as the one registered above. Both run on each
		// focus loss, and the second repeats the same write and rebinding.
		txtDescontoMaximo.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {
				if (viewModel.getProduto().getValorUnitarioComercial() != null
						&& viewModel.getProduto().getDescontoMaximo() != null) {
					// Calculo do valor minimo
					BigDecimal minVal = MoneyHelper
							.arredondar(MoneyHelper.calcularValorMinimo(
									viewModel.getProduto().getValorUnitarioComercial(),
									viewModel.getProduto().getDescontoMaximo()), 2);
					viewModel.getProduto().setValorMinimo(minVal);
					initDataBinding();
				}
			}
		});

		txtPercComissao = new MoneyTextField(compositeValor, SWT.BORDER);
		// The commission is limited to 6 characters, which fits values such as "100,00".
		txtPercComissao.setTextLimit(6);
		txtPercComissao.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});
		txtPercComissao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		this.formToolkit.adapt(txtPercComissao, true, true);

		Label lblUnidComercial1 = new Label(compositeValor, SWT.NONE);
		this.formToolkit.adapt(lblUnidComercial1, true, true);
		lblUnidComercial1.setText("Unidade");
		new Label(compositeValor, SWT.NONE);

		Label lblQtdeMinima = new Label(compositeValor, SWT.NONE);
		lblQtdeMinima.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		this.formToolkit.adapt(lblQtdeMinima, true, true);
		lblQtdeMinima.setText("Quantidade total");

		new Label(compositeValor, SWT.NONE);

		Label lblEstoqueMnimo = new Label(compositeValor, SWT.NONE);
		lblEstoqueMnimo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		this.formToolkit.adapt(lblEstoqueMnimo, true, true);
		lblEstoqueMnimo.setText("Quantidade mínima");

		Label lblEstoqueReservado = new Label(compositeValor, SWT.NONE);
		lblEstoqueReservado.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		this.formToolkit.adapt(lblEstoqueReservado, true, true);
		lblEstoqueReservado.setText("Quantidade reservada");

		txtUniComercial = new Text(compositeValor, SWT.BORDER);
		txtUniComercial.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		// The unit is not typed in. It is only chosen through the selection button next to it
		// (labelled F7).
		txtUniComercial.setEnabled(false);
		txtUniComercial.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});
		txtUniComercial.setToolTipText("Unidade comercial do produto. Ex: UN, KG");
		this.formToolkit.adapt(txtUniComercial, true, true);

		Button btnSelecionarUnidade = new Button(compositeValor, SWT.NONE);
		btnSelecionarUnidade.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.ITALIC));
		btnSelecionarUnidade.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnSelecionarUnidade.setText("| F7");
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
		this.formToolkit.adapt(btnSelecionarUnidade, true, true);


		txtQtdeMinima = new MoneyTextField(compositeValor, SWT.BORDER, casasAposVirgulaUnidades);
		txtQtdeMinima.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		txtQtdeMinima.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});
		txtQtdeMinima.setEnabled(isHabilitadoNotaCompra());
		txtQtdeMinima.setTextLimit(15);
		txtQtdeMinima.setToolTipText("Quantidade do produto em estoque.");
		this.formToolkit.adapt(txtQtdeMinima, true, true);

		Button btnQuantidadeTotal = new Button(compositeValor, SWT.NONE);
		btnQuantidadeTotal.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {

				// This has the same lock/unlock flow as the cost button, but for stock quantity.
				// It uses its own preference and its own password request type.
				if (txtQtdeMinima.isEnabled()) {
					txtQtdeMinima.setEnabled(false);
				} else {

					if (PreferenciaHelper.getPreferenciaEmpresaLogada() != null
							&& PreferenciaHelper.getPreferenciaEmpresaLogada().isInformarSenhaAlterarEstoque()
							&& UsuarioHelper.getUsuarioLogado().getPapel().isEdicaoProduto()) {

						SolicitacaoSenhaDialog solicitacaoSenha = new SolicitacaoSenhaDialog(
								SolicitacaoSenhaDialog.TipoSolicitacao.ALTERAR_ESTOQUE);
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
						if(UsuarioHelper.getUsuarioLogado().getPapel().isEdicaoProduto()) {
							String questao = "Tem certeza que deseja alterar a quantidade do produto?";
							int ret = MessageHelper.openQuestionYesNo(questao);
							if (ret == IDialogConstants.YES_ID) {
								txtQtdeMinima.setEnabled(!txtQtdeMinima.isEnabled());
							} else if (ret == IDialogConstants.NO_ID) {
								txtQtdeMinima.setEnabled(false);
							}
						} else {
							NotifierHelper.notifyErro("Ocorreu um erro", "Você não possui permissão para editar produto!");
						}
					}
				}
			}
		});
		btnQuantidadeTotal.setImage(ImageEnum.ICONE_EDITAR.getImage());
		btnQuantidadeTotal.setToolTipText("Pressione o botão para liberar a edição da quantidade total do produto!");
		this.formToolkit.adapt(btnQuantidadeTotal, true, true);
		// The quantity button needs a saved product, and is also disabled outright when the role
		// does not allow lançamento de produto avulso.
		btnQuantidadeTotal.setEnabled(viewModel.getProduto().getId() != null);
		if (!UsuarioHelper.getPapelUsuarioLogado().isLancamentoProdutoAvulso()) {
			btnQuantidadeTotal.setEnabled(false);
		}

		txtEstoqueMinimo = new NumberTextField(compositeValor, SWT.BORDER, casasAposVirgulaUnidades);
		txtEstoqueMinimo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		txtEstoqueMinimo.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});

		txtEstoqueMinimo.setToolTipText("Quantidade do produto em estoque.");
		this.formToolkit.adapt(txtEstoqueMinimo, true, true);

		txtEstoqueReservado = new NumberVirgulaTextField(compositeValor, SWT.BORDER);
		txtEstoqueReservado.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		// Reserved stock is display only; it is never editable here.
		txtEstoqueReservado.setEnabled(false);
		txtEstoqueReservado.setToolTipText("Quantidade do estoque que foi reservada");
		this.formToolkit.adapt(txtEstoqueReservado, true, true);

		Section sctnImagem = this.formToolkit.createSection(compositeTop, Section.TITLE_BAR);
		sctnImagem.setText("Imagem do produto");
		sctnImagem.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		this.formToolkit.paintBordersFor(sctnImagem);

		Composite composite = this.formToolkit.createComposite(sctnImagem, SWT.NONE);
		this.formToolkit.paintBordersFor(composite);
		sctnImagem.setClient(composite);
		GridLayout gl_composite = new GridLayout(2, false);
		gl_composite.marginHeight = 0;
		composite.setLayout(gl_composite);

		Composite compositeImagem = this.formToolkit.createComposite(composite, SWT.NONE);
		compositeImagem.setLayout(new GridLayout(4, false));
		compositeImagem.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		this.formToolkit.paintBordersFor(compositeImagem);

		btnSelecionarImagem = this.formToolkit.createButton(compositeImagem, "", SWT.NONE);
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

		lblImagem = this.formToolkit.createLabel(compositeImagem, "", SWT.NONE);
		// The image label starts with whatever getLogoPDV returns for the current product.
		lblImagem.setImage(getLogoPDV(viewModel.getProduto()));
		lblImagem.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 2));

		btnRemoverImagem = this.formToolkit.createButton(compositeImagem, "", SWT.NONE);
		btnRemoverImagem.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});
		btnRemoverImagem.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
		btnRemoverImagem.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				removerImagemProduto();
			}
		});
		btnRemoverImagem.setImage(ImageEnum.ICONE_REMOVER.getImage());

		// The stock section is created after the value section, so it comes next in the top
		// composite's 4-column grid.
		createSectionEstoque(compositeTop);

		// Configuração para utilização de valores à prazo
		if (PreferenciaHelper.getPreferenciaEmpresaLogada() != null
				&& PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarValorPrazo()) {
			createFieldAPrazo(compositeValor);
		}

		Section sctnAdicionais = this.formToolkit.createSection(compositeTop, Section.TITLE_BAR);
		GridData gdsctnAdicionais = new GridData(SWT.FILL, SWT.FILL, false, true, 4, 1);
		gdsctnAdicionais.widthHint = 10;
		// A fixed height keeps the tab area from collapsing or pushing the upper sections off
		// screen.
		gdsctnAdicionais.heightHint = 246;
		sctnAdicionais.setLayoutData(gdsctnAdicionais);
		this.formToolkit.paintBordersFor(sctnAdicionais);
		sctnAdicionais.setText("Informações adicionais");

		Composite compositeAdicionais = this.formToolkit.createComposite(sctnAdicionais, SWT.NONE);
		this.formToolkit.paintBordersFor(compositeAdicionais);
		sctnAdicionais.setClient(compositeAdicionais);
		compositeAdicionais.setLayout(new GridLayout(2, false));
		compositeAdicionais.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

		tabFolder = new TabFolder(compositeAdicionais, SWT.NONE);
		// The tab folder spans 13 columns inside a 2-column layout.
		GridData gdtabFolder = new GridData(SWT.FILL, SWT.FILL, true, true, 13, 1);
		gdtabFolder.widthHint = 10;
		gdtabFolder.heightHint = 10;
		tabFolder.setLayoutData(gdtabFolder);

		// Prepara a parte de NCM
		tabItemNcm();

		// Prepara a parte de classificação fiscal
		tabItemClassificacao();

		// Prepara a parte de Gourmet
		tabItemGourmet();

		// Prepara a parte de precificação
		tabItemPrecificacao();

		// Prepara a parte do histórico de compras
		tabItemHistoricoCompra();

		// Prepara a parte de informações adicionais
		tabItemInformacoesAdicionais();

		// Prepara a parte de adicionais do produto
		tabItemAdicionaisProduto();

		// Prepara a parte de balança
		tabItemBalanca();

		// Tabela de Preço do produto
		tabItemTabelaPreco();

		// Prepara a parte de log do produto
		tabItemLog();

		// Botão para reativar o produto desativado
		addBotaoReativar(new Action() {
			@Override
			public void run() {
				// The editor is closed only when reactivation returns OK. On failure it stays
				// open.
				if(viewModel.reativarRegistro().isOK()) {
					MessageHelper.openInformation("Produto reativado com sucesso!");
					closeThisEditor();
				}
			}
		}, viewModel.isDesativado());

		// Minimum stock is editable only when the company controls stock.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada() != null
				&& PreferenciaHelper.getPreferenciaEmpresaLogada().getControlarEstoque()) {
			txtEstoqueMinimo.setEnabled(true);
		}

		// Suppliers, purchase history, expiry control, sale-price history and print groups are
		// loaded only for saved products. A new product has nothing stored to fetch.
		if (viewModel.getProduto().getId() != null) {

			tvFornecedores.setInput(new ProdutoFornecedorService().findAllByProduto(viewModel.getProduto()));
			tvFornecedores.refresh();

			viewModel.getProduto().setHistoricoCompra(new HistoricoPrecoCompraProdutoService().retornaHistoricoByProduto(viewModel.getProduto()));
			atualizarTabelaHistoricoCompra();

			// Expiry entries are fetched from the service here, and fetched again a few lines
			// below for the table refresh.
			viewModel.getProduto().setControleValidade(new ControleValidadeProdutoService().retornaValidadesByProduto(viewModel.getProduto()));
			atualizarTabelaControleValidade(null);
			atualizaDataValidadeProduto(false);

			tvHistoricoPrecoVenda.setInput(new HistoricoPrecoVendaProdutoService().retornaHistoricoByProduto(viewModel.getProduto()));

			tvGrupoImpressao.setInput(viewModel.getProduto().getItemGrupoImpressao());

			atualizarTabelaControleValidade(new ControleValidadeProdutoService().retornaValidadesByProduto(viewModel.getProduto()));

			atualizarTabelaHistoricoPrecoVenda();
		}

		// The purchase history table is refreshed for new products too, so it starts in a
		// consistent empty state.
		atualizarTabelaHistoricoCompra();
		ativarDesativarTabCombustivel();
		ativarDesativarTabTributacaoDiferenciada();
		ativarDesativarTabComponentesPizza();
		ativarDesativarTabMedicamento();

		// Gerando um sequencial para o produto
		viewModel.gerarCodigoSequencial();

		// Gerando um botão para a importação de produtos diretamente pela integração
		addBotao("Importar Produto | F2", new Action() {
			@Override
			public void run() {
				produtosIntegracaoGtech();
			}
		}, "assets/integracao/integracaoNuvem32.png", viewModel.getProduto().getId() == null);

		// Binding runs before the pricing calculations so they read the values already loaded into
		// the widgets. The calculations after it then adjust those values.
		this.initDataBinding();
		carregarTextoNcmCst();

		// Products saved with pricing get their pricing fields filled and their sale value
		// recomputed when the editor opens.
		if(viewModel.getProduto().isUtilizarPrecificacao()) {
			atualizaValoresIniciaisPrecificacao();
			calcularValorVendaPrecificacao();
		}

		// This runs for both states so the pricing-related fields are enabled or disabled to match
		// the stored flag.
		verificaUtilizarPrecificacao(viewModel.getProduto().isUtilizarPrecificacao());
		atualizarCamposNcmCst();
		calcularCasasDecimaisQuantidade();

		// Markup is recalculated on open only when its checkbox is already selected, so the sale
		// value follows the current cost.
		if(btnUtilizarMarkup.getSelection()) {
			calcularValorMarkup();
		}
	}
    
	private void createFieldAPrazo(Composite compositeValor) {
		lblValorComercial.setText("Valor à vista");
	}

	/** Builds the read-only log tab with creation/change dates, users and the company. */
	private void tabItemLog() {
		TabItem tbtmLog = new TabItem(tabFolder, SWT.NONE);
		tbtmLog.setText("Log");
		tbtmLog.setImage(ResourceManager.getPluginImage("log/log16.png"));
		
		// The Section is parented to the tab folder and then set as the tab's control; a control
		// parented elsewhere could not be shown by the tab.
		Section sctnLog = formToolkit.createSection(tabFolder, Section.TITLE_BAR);
		tbtmLog.setControl(sctnLog);
		sctnLog.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		formToolkit.paintBordersFor(sctnLog);
		sctnLog.setText("Log");
		
		Composite compositeLog = formToolkit.createComposite(sctnLog, SWT.NONE);
		formToolkit.paintBordersFor(compositeLog);
		// The composite must be the section's client so the section lays it out under its title
		// bar.
		sctnLog.setClient(compositeLog);
		// Two columns, filled row by row, so creation order sets the layout: a row of two labels,
		// then the two fields beneath them. Moving a widget shifts every later one into the other
		// column.
		compositeLog.setLayout(new GridLayout(2, false));
		
		Label lblDataCadastro = new Label(compositeLog, SWT.NONE);
		lblDataCadastro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDataCadastro, true, true);
		lblDataCadastro.setText("Data cadastro");
		
		Label lblUsuarioCadastro = new Label(compositeLog, SWT.NONE);
		lblUsuarioCadastro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblUsuarioCadastro, true, true);
		lblUsuarioCadastro.setText("Usuário cadastro");
		
		// The date fields are wrapped controls, so layout data and toolkit adaptation go on the
		// Text from getControl(), not on the wrapper.
		txtDataCadastro = new VelvonorFormattedDateText(compositeLog).getControl();
		// The log fields are display-only and disabled, so the user can read them but not edit
		// them.
		txtDataCadastro.setEnabled(false);
		GridData gdtxtDataCadastro = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		// The width hint gives this column a fixed width; the date field below it in the same
		// column has no hint of its own.
		gdtxtDataCadastro.widthHint = 66;
		txtDataCadastro.setLayoutData(gdtxtDataCadastro);
		formToolkit.adapt(txtDataCadastro, true, true);
		
		txtUsuarioCadastro = new Text(compositeLog, SWT.BORDER);
		txtUsuarioCadastro.setEnabled(false);
		txtUsuarioCadastro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtUsuarioCadastro, true, true);
		
		Label lblDataAlteracao = new Label(compositeLog, SWT.NONE);
		lblDataAlteracao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDataAlteracao, true, true);
		lblDataAlteracao.setText("Data alteração");
		
		Label lblUsuarioAlteracao = new Label(compositeLog, SWT.NONE);
		lblUsuarioAlteracao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblUsuarioAlteracao, true, true);
		lblUsuarioAlteracao.setText("Usuário alteração");
		
		// Created after the two change labels so it sits under the date label, in the left column.
		txtDataAlteracao = new VelvonorFormattedDateText(compositeLog).getControl();
		txtDataAlteracao.setEnabled(false);
		txtDataAlteracao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtDataAlteracao, true, true);
		
		txtUsuarioAlteracao = new Text(compositeLog, SWT.BORDER);
		txtUsuarioAlteracao.setEnabled(false);
		txtUsuarioAlteracao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtUsuarioAlteracao, true, true);
		
		Label lblEmpresa = new Label(compositeLog, SWT.NONE);
		// Spans both columns so the company label and field take a full row of their own after the
		// date and user pairs.
		lblEmpresa.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(lblEmpresa, true, true);
		lblEmpresa.setText("Empresa");
		
		txtEmpresa = new Text(compositeLog, SWT.BORDER);
		txtEmpresa.setEnabled(false);
		txtEmpresa.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		formToolkit.adapt(txtEmpresa, true, true);
	}

	/*
 * Editor for a product; this part builds the conversion-factor tab and enables or disables stock
 * controls by module and user role.
 */

	private void tabItemInformacoesAdicionais() {
		tbtmInfAdicional = new TabItem(tabFolder, SWT.NONE);
		tbtmInfAdicional.setImage(ResourceManager.getPluginImage("funcoes/about.png"));
		tbtmInfAdicional.setText("Fator de conversão");

		Composite compositeInformacoesAdicionais = new Composite(tabFolder, SWT.NONE);
		tbtmInfAdicional.setControl(compositeInformacoesAdicionais);
		formToolkit.paintBordersFor(compositeInformacoesAdicionais);
		compositeInformacoesAdicionais.setLayout(new GridLayout(3, false));
		compositeInformacoesAdicionais.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		Section sctnFatorPadrao = formToolkit.createSection(compositeInformacoesAdicionais, Section.TITLE_BAR);
		sctnFatorPadrao.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1));
		formToolkit.paintBordersFor(sctnFatorPadrao);
		sctnFatorPadrao.setText("Fator de conversão padrão");

		Composite compositeFatorPadrao = formToolkit.createComposite(sctnFatorPadrao, SWT.NONE);
		formToolkit.paintBordersFor(compositeFatorPadrao);
		sctnFatorPadrao.setClient(compositeFatorPadrao);
		GridLayout glCompositeFatorPadrao = new GridLayout(6, false);
		glCompositeFatorPadrao.marginWidth = 10;
		glCompositeFatorPadrao.horizontalSpacing = 8;
		compositeFatorPadrao.setLayout(glCompositeFatorPadrao);

		Label lblUnidadeCompra = new Label(compositeFatorPadrao, SWT.NONE);
		lblUnidadeCompra.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(lblUnidadeCompra, true, true);
		lblUnidadeCompra.setText("UN. Compra");
		new Label(compositeFatorPadrao, SWT.NONE);

		Label lblUnVenda = new Label(compositeFatorPadrao, SWT.NONE);
		lblUnVenda.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(lblUnVenda, true, true);
		lblUnVenda.setText("UN. Venda");
		new Label(compositeFatorPadrao, SWT.NONE);

		txtUnCompra = new Text(compositeFatorPadrao, SWT.BORDER);
		txtUnCompra.setEditable(false);
		txtUnCompra.setEnabled(false);
		txtUnCompra.setToolTipText("Unidade de medida da nota de compra");
		txtUnCompra.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		// The field was created just above and is always empty at this point, so unidadeCompra is
		// always "CAIXA" here. The message built below depends on this value.
		unidadeCompra = txtUnCompra.getText().isEmpty() ? "CAIXA" : txtUnCompra.getText();

		Button btnSelecionarUnCompra = new Button(compositeFatorPadrao, SWT.NONE);
		formToolkit.adapt(btnSelecionarUnCompra, true, true);
		btnSelecionarUnCompra.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnSelecionarUnCompra.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selecionarUnidadeMedidaCompra();
			}
		});

		txtUnVenda = new Text(compositeFatorPadrao, SWT.BORDER);
		txtUnVenda.setEnabled(false);
		txtUnVenda.setEditable(false);
		txtUnVenda.setToolTipText("Unidade de medida do produto para venda");
		txtUnVenda.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		// With no commercial unit of measure, the sales label falls back to "UNIDADES".
		unidadeVenda = viewModel.getProduto().getUnidadeMedidaComercial() == null ? "UNIDADES"
				: viewModel.getProduto().getUnidadeMedidaComercial().getDescricao();

		Button btnSelecionarUnVenda = new Button(compositeFatorPadrao, SWT.NONE);
		formToolkit.adapt(btnSelecionarUnVenda, true, true);
		btnSelecionarUnVenda.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnSelecionarUnVenda.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selecionarUnidadeMedida();
			}
		});

		// This text is set once, when the tab is built. Choosing another purchase unit later does
		// not change it unless some other code calls setText on the label.
		msgInformativa = new StringBuilder("Um(a) ").append(unidadeCompra).append(" equivale a ").toString();

		Section sctnConversaoPersonalizada = formToolkit.createSection(compositeInformacoesAdicionais, Section.TITLE_BAR);
		sctnConversaoPersonalizada.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 3));
		formToolkit.paintBordersFor(sctnConversaoPersonalizada);
		sctnConversaoPersonalizada.setText("Conversão personalizada");

		Composite compositeConversao = new Composite(sctnConversaoPersonalizada, SWT.NONE);
		formToolkit.adapt(compositeConversao);
		formToolkit.paintBordersFor(compositeConversao);
		sctnConversaoPersonalizada.setClient(compositeConversao);
		compositeConversao.setLayout(new GridLayout(6, false));
		new Label(compositeConversao, SWT.NONE);
		Label lblConversaoFornecedor = formToolkit.createLabel(compositeConversao, "Fornecedor", SWT.NONE);
		lblConversaoFornecedor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		new Label(compositeConversao, SWT.NONE);

		Label lblFatorFornecedor = formToolkit.createLabel(compositeConversao, "Fator de conversão", SWT.NONE);
		lblFatorFornecedor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		new Label(compositeConversao, SWT.NONE);
		new Label(compositeConversao, SWT.NONE);
		new Label(compositeConversao, SWT.NONE);

		txtConversaoFornecedor = new Text(compositeConversao, SWT.BORDER);
		txtConversaoFornecedor.setEnabled(false);
		txtConversaoFornecedor.setEditable(false);
		GridData gdTxtConversaoFornecedor = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdTxtConversaoFornecedor.widthHint = 216;
		txtConversaoFornecedor.setLayoutData(gdTxtConversaoFornecedor);

		Button btnSelecionarFornecedorFator = new Button(compositeConversao, SWT.NONE);
		formToolkit.adapt(btnSelecionarFornecedorFator, true, true);
		btnSelecionarFornecedorFator.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnSelecionarFornecedorFator.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ClienteFornecedor fornecedor = DialogHelper.openFornecedoresSelectionDialog();
				if (fornecedor != null) {
					fornecedorFatorConversao = fornecedor;

					txtConversaoFornecedor.setText(fornecedorFatorConversao.getNome());
				}
			}
		});

		txtFatorFornecedor = new Text(compositeConversao, SWT.BORDER);
		txtFatorFornecedor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Button btnAdicionarFator = new Button(compositeConversao, SWT.NONE);
		btnAdicionarFator.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {

					// Quietly ignores the click until a supplier has been picked and a factor
					// typed. The user gets no message in this case.
					if (fornecedorFatorConversao == null || txtFatorFornecedor.getText().isEmpty()) {
						return;
					}

					// Parses the text in Brazilian format: dots are thousands separators and are
					// dropped, and the comma becomes the decimal point, so "1.234,5" becomes
					// 1234.5. Negative values are refused here as well as zero, even though the
					// warning mentions only zero.
					if ((new BigDecimal(txtFatorFornecedor.getText().replace(".", "").replace(",", ".")).compareTo(BigDecimal.ZERO) <= 0)) {
						NotifierHelper.notifyWarn("Atenção!", "Fator de conversão não pode ser zero.");
						return;
					}

					// The text is parsed a second time with the same replacements, so it gives the
					// same value that passed the check above.
					FatorConversaoFornecedor fator = new FatorConversaoFornecedor(fornecedorFatorConversao, new BigDecimal(txtFatorFornecedor.getText().replace(".", "").replace(",", ".")));
					fator.setProduto(viewModel.getProduto());

					// Duplicate check uses FatorConversaoFornecedor.equals. Whether two factors
					// for the same supplier with different values count as equal depends on that
					// method.
					if (viewModel.getProduto().getListaFatoresConversao().contains(fator)) {
						return;
					}

					viewModel.getProduto().getListaFatoresConversao().add(fator);
					atualizarTabelaFatorConversao();
				} catch (NumberFormatException e1) {
					log.error("Ocorreu um erro ao converter o fator de conversão em bigdecimal");
					MessageHelper.openError("Número inválido! Selecione um número com até 10 casas inteiras e 25 casas decimais");
				}
			}
		});
		formToolkit.adapt(btnAdicionarFator, true, true);
		btnAdicionarFator.setText("Adicionar");
		btnAdicionarFator.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
		new Label(compositeConversao, SWT.NONE);
		new Label(compositeConversao, SWT.NONE);

		tvFatorFornecedor = new TableViewer(compositeConversao, SWT.BORDER | SWT.FULL_SELECTION);
		tvFatorFornecedor.setContentProvider(ArrayContentProvider.getInstance());
		Table tableFatorFornecedores = tvFatorFornecedor.getTable();
		tableFatorFornecedores.setLinesVisible(true);
		tableFatorFornecedores.setHeaderVisible(true);
		tableFatorFornecedores.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 5, 1));
		formToolkit.paintBordersFor(tableFatorFornecedores);

		TableViewerColumn tvcFornecedor = new TableViewerColumn(tvFatorFornecedor, SWT.NONE);
		tvcFornecedor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				FatorConversaoFornecedor fator = (FatorConversaoFornecedor) element;
				return fator.getFornecedor() != null ? fator.getFornecedor().getNome() : "";
			}
		});
		TableColumn tblclmnFornecedor = tvcFornecedor.getColumn();
		tblclmnFornecedor.setWidth(330);
		tblclmnFornecedor.setText("Fornecedor");

		TableViewerColumn tvcFatorConversao = new TableViewerColumn(tvFatorFornecedor, SWT.NONE);
		tvcFatorConversao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				FatorConversaoFornecedor fator = (FatorConversaoFornecedor) element;
				// A factor with no value is shown as "1", the neutral factor. The stored entity
				// stays null.
				return fator.getFatorConversao() != null ? fator.getFatorConversao().toString() : "1";
			}
		});
		TableColumn tblclmnFatorConversao = tvcFatorConversao.getColumn();
		tblclmnFatorConversao.setWidth(120);
		tblclmnFatorConversao.setText("Fator de conversão");

		// The viewer is bound to the product's live list, so adding to or removing from that list
		// needs atualizarTabelaFatorConversao to show up on screen.
		tvFatorFornecedor.setInput(viewModel.getProduto().getListaFatoresConversao());
		tvFatorFornecedor.refresh();

		Menu menuFatorConversao = new Menu(tableFatorFornecedores);
		tableFatorFornecedores.setMenu(menuFatorConversao);
		MenuItem mntmFatorConversao = new MenuItem(menuFatorConversao, SWT.NONE);
		mntmFatorConversao.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The right-click menu can open with nothing selected. In that case it does
				// nothing.
				IStructuredSelection selecao = (IStructuredSelection) tvFatorFornecedor.getSelection();
				if (selecao.isEmpty()) {
					return;
				}
				FatorConversaoFornecedor fator = (FatorConversaoFornecedor) selecao.getFirstElement();
				if (MessageHelper.openConfirm("Deseja excluir o fator de conversão selecionado?")) {
					viewModel.getProduto().getListaFatoresConversao().remove(fator);
					atualizarTabelaFatorConversao();
				}
			}
		});
		mntmFatorConversao.setImage(ImageEnum.ICONE_REMOVER.getImage());
		mntmFatorConversao.setText("Remover");

		Composite compositeMsgInformativa = new Composite(compositeInformacoesAdicionais, SWT.NONE);
		compositeMsgInformativa.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 2, 1));
		compositeMsgInformativa.setLayout(new GridLayout(4, false));
		formToolkit.adapt(compositeMsgInformativa);
		formToolkit.paintBordersFor(compositeMsgInformativa);

		lblMensagemInformativa = formToolkit.createLabel(compositeMsgInformativa, msgInformativa, SWT.CENTER);
		lblMensagemInformativa.setAlignment(SWT.LEFT);
		lblMensagemInformativa.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lblMensagemInformativa.setForeground(SWTResourceManager.getColor(24));
		lblMensagemInformativa.setFont(SWTResourceManager.getFont("", 15, SWT.NONE));

		txtMsgInformativa = new Text(compositeMsgInformativa, SWT.BORDER);
		txtMsgInformativa.setFont(SWTResourceManager.getFont("Ubuntu", 14, SWT.NONE));
		GridData gdTxtMsgInformativa = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
		gdTxtMsgInformativa.heightHint = 20;
		gdTxtMsgInformativa.widthHint = 33;
		txtMsgInformativa.setLayoutData(gdTxtMsgInformativa);
		formToolkit.adapt(txtMsgInformativa, true, true);
		// This field and txtConversaoEstoque copy each other's text on every key release, so the
		// factor shows in two places. The copy runs on keyReleased, so text changed without a key,
		// such as by a paste from the mouse, is not mirrored.
		txtMsgInformativa.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				txtConversaoEstoque.setText(txtMsgInformativa.getText());
			}
		});
		txtMsgInformativa.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {

				// The purchase cost is recalculated only for products that came from an entry
				// invoice. Example: an invoice cost of 120 with a factor of 12 gives a purchase
				// value of 10 per sales unit.
				if (viewModel.getProduto().isOrigemNotaEntrada()) {

					try {
						// Unlike the stock field below, this handler does not guard against empty
						// or zero input. Whether that fails depends on how
						// NumberHelper.parseBigDecimal and MoneyHelper.dividir treat them. A
						// ParseException is only logged, and the margin is recalculated anyway.
						BigDecimal valorCompra = MoneyHelper.dividir(viewModel.getProduto().getValorCustoNotaEntrada(), NumberHelper.parseBigDecimal(txtMsgInformativa.getText()));
						viewModel.getProduto().setValorCompra(valorCompra);
					} catch (ParseException e1) {
						log.error(e1.getMessage(), e1);
					}

					// The margin is recalculated and the bindings are rebuilt after
					// setValorCompra, so the screen shows the new purchase value.
					calcularPercentualMargem();
					initDataBinding();
				}

			}
		});

		lblMsgInformativa2 = new Label(compositeMsgInformativa, SWT.NONE);
		lblMsgInformativa2.setForeground(SWTResourceManager.getColor(24));
		lblMsgInformativa2.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		lblMsgInformativa2.setFont(SWTResourceManager.getFont("", 15, SWT.NONE));
		formToolkit.adapt(lblMsgInformativa2, true, true);
		lblMsgInformativa2.setText(unidadeVenda);

		lblMensagemInformativa.setText(msgInformativa);

		Section sctnConversaoEstoque = formToolkit.createSection(compositeInformacoesAdicionais, Section.TITLE_BAR);
		GridData gdSctnConversaoEstoque = new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1);
		gdSctnConversaoEstoque.minimumWidth = 185;
		sctnConversaoEstoque.setLayoutData(gdSctnConversaoEstoque);
		formToolkit.paintBordersFor(sctnConversaoEstoque);
		sctnConversaoEstoque.setText("Conversão de estoque");

		Composite compositeConversaoEstoque = formToolkit.createComposite(sctnConversaoEstoque, SWT.NONE);
		formToolkit.paintBordersFor(compositeConversaoEstoque);
		sctnConversaoEstoque.setClient(compositeConversaoEstoque);
		compositeConversaoEstoque.setLayout(new GridLayout(1, false));

		Label lblFatorconversao = new Label(compositeConversaoEstoque, SWT.NONE);
		lblFatorconversao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblFatorconversao, true, true);
		lblFatorconversao.setText("Fator de conversão");

		txtConversaoEstoque = new NumberVirgulaTextField(compositeConversaoEstoque);
		txtConversaoEstoque.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				txtMsgInformativa.setText(txtConversaoEstoque.getText());
			}
		});
		txtConversaoEstoque.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// Empty or non-positive input falls back to the full invoice cost, so a factor of
				// 1 is assumed and division by zero is avoided. Example: a cost of 50 with an
				// empty factor gives 50, and with a factor of 5 it gives 10.
				if (viewModel.getProduto().isOrigemNotaEntrada()) {

					try {
						// The value is parsed before the empty-text check. If parseBigDecimal
						// throws on empty text, the else branch is never reached and only the log
						// entry is made.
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

					calcularPercentualMargem();
					initDataBinding();
				}
			}
		});

		GridData gdtxtConversaoEstoque = new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1);
		gdtxtConversaoEstoque.widthHint = 60;
		txtConversaoEstoque.setLayoutData(gdtxtConversaoEstoque);
		formToolkit.adapt(txtConversaoEstoque, true, true);
		txtConversaoEstoque.setToolTipText("Valor por qual será multiplicado a quantidade da nota de compra");
	}

	/**
	 * Clears the product's default factor and both mirrored fields together, so they do not
	 * disagree afterwards.
	 */
	protected void limparConversaoPadrao() {
		viewModel.getProduto().setFatorConversao(null);
		txtMsgInformativa.setText("");
		txtConversaoEstoque.setText("");
	}

	/**
	 * With the fiscal-document issuer module, nothing is changed here. Without it, users whose
	 * role cannot post standalone products lose access to the total-quantity button.
	 * btnQuantidadeTotal must already be created before this runs.
	 */
	private void createSectionEstoque(Composite composite) {
		if (ModuloHelper.containsEmissorDocumentoFiscal()) {
			return;
		}
		if (!UsuarioHelper.getPapelUsuarioLogado().isLancamentoProdutoAvulso()) {
			btnQuantidadeTotal.setEnabled(false);
		}
	}

	/**
	 * Builds a separate tab listing the sale price history, with columns for date and time, unit
	 * price, and the user who changed the price.
	 */
	private void tabItemHistoricoVenda() {
		TabItem tbtmHistoricoPrecoVenda = new TabItem(tabFolder, SWT.NONE);
		tbtmHistoricoPrecoVenda.setImage(ResourceManager.getPluginImage("venda/money16.png"));
		tbtmHistoricoPrecoVenda.setText("Histórico preço venda");

		Composite compositeHistoricoPrecoVenda = new Composite(tabFolder, SWT.NONE);
		tbtmHistoricoPrecoVenda.setControl(compositeHistoricoPrecoVenda);
		formToolkit.paintBordersFor(compositeHistoricoPrecoVenda);
		compositeHistoricoPrecoVenda.setLayout(new GridLayout(1, false));

		tvHistoricoPrecoVenda = new TableViewer(compositeHistoricoPrecoVenda, SWT.BORDER | SWT.FULL_SELECTION);
		tvHistoricoPrecoVenda.setContentProvider(ArrayContentProvider.getInstance());
		Table tbHistoricoPrecoVenda = tvHistoricoPrecoVenda.getTable();
		tbHistoricoPrecoVenda.setLinesVisible(true);
		tbHistoricoPrecoVenda.setHeaderVisible(true);
		GridData gdTbHistoricoPrecoVenda = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gdTbHistoricoPrecoVenda.heightHint = 110;
		tbHistoricoPrecoVenda.setLayoutData(gdTbHistoricoPrecoVenda);
		formToolkit.paintBordersFor(tbHistoricoPrecoVenda);

		TableViewerColumn tvcData = new TableViewerColumn(tvHistoricoPrecoVenda, SWT.NONE);
		tvcData.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return FormatterHelper.formatDateHour(((HistoricoPrecoVendaProduto) element).getData());
			}
		});
		TableColumn tblclmnData = tvcData.getColumn();
		tblclmnData.setWidth(150);
		tblclmnData.setText("Data");

		TableViewerColumn tvcHistoricoPrecoVenda = new TableViewerColumn(tvHistoricoPrecoVenda, SWT.NONE);
		tvcHistoricoPrecoVenda.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return FormatterHelper.getDecimalFormat(casasAposVirgulaValorUnitario).format(
						((HistoricoPrecoVendaProduto) element).getValorUnitario());
			}
		});
		TableColumn tblclmnHistoricoPrecoVenda = tvcHistoricoPrecoVenda.getColumn();
		tblclmnHistoricoPrecoVenda.setWidth(100);
		tblclmnHistoricoPrecoVenda.setText("Preço de venda");

		TableViewerColumn tvcUsuarioHistoricoPrecoVenda = new TableViewerColumn(tvHistoricoPrecoVenda, SWT.NONE);
		tvcUsuarioHistoricoPrecoVenda.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// This assumes every sale price entry has a log with a change user. Neither the
				// log nor the user is checked for null.
				return ((HistoricoPrecoVendaProduto) element).getLog().getUsuarioAlteracao().getNome();
			}
		});
		TableColumn tblclmnUsuarioHistoricoPrecoVenda = tvcUsuarioHistoricoPrecoVenda.getColumn();
		tblclmnUsuarioHistoricoPrecoVenda.setWidth(401);
		tblclmnUsuarioHistoricoPrecoVenda.setText("Usuário");

	}

	/**
	 * Builds the transactions tab. The left side holds the purchase history with add and remove
	 * actions, and the right side repeats the sale price history.
	 */
	private void tabItemHistoricoCompra() {

		TabItem tbtmHistoricoCompra = new TabItem(tabFolder, SWT.NONE);
		tbtmHistoricoCompra.setImage(ResourceManager.getPluginImage("funcoes/list16.png"));
		tbtmHistoricoCompra.setText("Histórico de Transações");

		Composite compositeHistoricoCompra = new Composite(tabFolder, SWT.NONE);
		tbtmHistoricoCompra.setControl(compositeHistoricoCompra);
		formToolkit.paintBordersFor(compositeHistoricoCompra);
		compositeHistoricoCompra.setLayout(new GridLayout(2, false));

		Section sctnHistoricoCompra = formToolkit.createSection(compositeHistoricoCompra, Section.TITLE_BAR);
		sctnHistoricoCompra.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(sctnHistoricoCompra);
		sctnHistoricoCompra.setText("Histórico de Compra");
		sctnHistoricoCompra.clientVerticalSpacing = 0;

		Section sctnHistoricoVenda = formToolkit.createSection(compositeHistoricoCompra, Section.TITLE_BAR);
		sctnHistoricoVenda.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnHistoricoVenda);
		sctnHistoricoVenda.setText("Histórico Preco de Venda");
		sctnHistoricoVenda.clientVerticalSpacing = 0;

		Composite cmpHistoricoVenda = new Composite(sctnHistoricoVenda, SWT.NONE);
		formToolkit.adapt(cmpHistoricoVenda);
		formToolkit.paintBordersFor(cmpHistoricoVenda);
		sctnHistoricoVenda.setClient(cmpHistoricoVenda);
		cmpHistoricoVenda.setLayout(new GridLayout(1, false));

		// This assigns the same field that tabItemHistoricoVenda assigns. If both tabs are built,
		// the field refers only to whichever table was created last.
		tvHistoricoPrecoVenda = new TableViewer(cmpHistoricoVenda, SWT.BORDER | SWT.FULL_SELECTION);
		tvHistoricoPrecoVenda.setContentProvider(ArrayContentProvider.getInstance());
		Table tbHistoricoPrecoVenda = tvHistoricoPrecoVenda.getTable();
		tbHistoricoPrecoVenda.setLinesVisible(true);
		tbHistoricoPrecoVenda.setHeaderVisible(true);
		// Unlike the standalone tab, this table grows vertically to fill its section.
		GridData gdTbHistoricoPrecoVenda = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gdTbHistoricoPrecoVenda.heightHint = 110;
		tbHistoricoPrecoVenda.setLayoutData(gdTbHistoricoPrecoVenda);
		formToolkit.paintBordersFor(tbHistoricoPrecoVenda);

		TableViewerColumn tvcData = new TableViewerColumn(tvHistoricoPrecoVenda, SWT.NONE);
		tvcData.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return FormatterHelper.formatDateHour(((HistoricoPrecoVendaProduto) element).getData());
			}
		});
		TableColumn tblclmnData = tvcData.getColumn();
		tblclmnData.setWidth(85);
		tblclmnData.setText("Data");

		TableViewerColumn tvcHistoricoPrecoVenda = new TableViewerColumn(tvHistoricoPrecoVenda, SWT.NONE);
		tvcHistoricoPrecoVenda.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return FormatterHelper.getDecimalFormat(casasAposVirgulaValorUnitario).format(
						((HistoricoPrecoVendaProduto) element).getValorUnitario());
			}
		});
		TableColumn tblclmnHistoricoPrecoVenda = tvcHistoricoPrecoVenda.getColumn();
		tblclmnHistoricoPrecoVenda.setWidth(100);
		tblclmnHistoricoPrecoVenda.setText("Preço de venda");

		TableViewerColumn tvcUsuarioHistoricoPrecoVenda = new TableViewerColumn(tvHistoricoPrecoVenda, SWT.NONE);
		tvcUsuarioHistoricoPrecoVenda.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((HistoricoPrecoVendaProduto) element).getLog().getUsuarioAlteracao().getNome();
			}
		});
		TableColumn tblclmnUsuarioHistoricoPrecoVenda = tvcUsuarioHistoricoPrecoVenda.getColumn();
		tblclmnUsuarioHistoricoPrecoVenda.setWidth(85);
		tblclmnUsuarioHistoricoPrecoVenda.setText("Usuário");

		Composite cmpHistoricoCompra = new Composite(sctnHistoricoCompra, SWT.NONE);
		formToolkit.adapt(cmpHistoricoCompra);
		formToolkit.paintBordersFor(cmpHistoricoCompra);
		sctnHistoricoCompra.setClient(cmpHistoricoCompra);
		// Two columns, so the add button and the purchase table sit side by side.
		cmpHistoricoCompra.setLayout(new GridLayout(2, false));

		Button btnAdicionarHistorico = new Button(cmpHistoricoCompra, SWT.NONE);
		btnAdicionarHistorico.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
		btnAdicionarHistorico.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				AdicionarHistoricoPrecoCompraProdutoDialog dialog = new AdicionarHistoricoPrecoCompraProdutoDialog(
						viewModel.getProduto());
				if (dialog.open() == Window.OK) {
					viewModel.getProduto().getHistoricoCompra().add(dialog.getHistorico());
					atualizarTabelaHistoricoCompra();
					// The cost is read from element 0, so the displayed cost comes from whichever
					// entry sits first in the purchase history list, not from the entry just added
					// unless the list puts it there. An empty list cannot reach this line, since
					// an entry was just added.
					viewModel.getProduto().setValorCompra(viewModel.getProduto().getHistoricoCompra().get(0).getValorUnitario());
					// The new cost is kept as the starting value, and the margin percentage is
					// recalculated from it before the cost field is refreshed. Data binding is
					// rebuilt at the end so the widgets reflect the changed model.
					valorInicial = viewModel.getProduto().getValorCompra();
					calcularPercentualMargem();
					txtCustoAquisicao.setText(valorInicial.toString());
					System.out.println(dialog.getHistorico().getValorUnitario() + " Preço");
					initDataBinding();
				}
			}
		});
		btnAdicionarHistorico.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
		formToolkit.adapt(btnAdicionarHistorico, true, true);
		

		tvHistoricoCompra = new TableViewer(cmpHistoricoCompra, SWT.BORDER | SWT.FULL_SELECTION);
		tvHistoricoCompra.setContentProvider(ArrayContentProvider.getInstance());
		// The table is bound to the product's live history list itself, so adding or removing
		// entries in that list and then refreshing the table is enough to update the view.
		tvHistoricoCompra.setInput(viewModel.getProduto().getHistoricoCompra());
		Table tbHistoricoCompra = tvHistoricoCompra.getTable();
		tbHistoricoCompra.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		tbHistoricoCompra.setLinesVisible(true);
		tbHistoricoCompra.setHeaderVisible(true);
		formToolkit.paintBordersFor(tbHistoricoCompra);

		TableViewerColumn tvcDataCompra = new TableViewerColumn(tvHistoricoCompra, SWT.NONE);
		tvcDataCompra.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return FormatterHelper.formatDate(((HistoricoPrecoCompraProduto) element).getData());
			}
		});
		TableColumn tblclmnDataCompra = tvcDataCompra.getColumn();
		tblclmnDataCompra.setWidth(85);
		tblclmnDataCompra.setText("Data compra");

		TableViewerColumn tvcFornecedor = new TableViewerColumn(tvHistoricoCompra, SWT.NONE);
		tvcFornecedor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				HistoricoPrecoCompraProduto hist = (HistoricoPrecoCompraProduto) element;
				// The supplier is optional on a purchase entry, so the name cell and the CNPJ cell
				// below fall back to an empty string.
				return hist.getFornecedor() != null ? hist.getFornecedor().getNome() : "";
			}
		});
		TableColumn tblclmnFornecedor = tvcFornecedor.getColumn();
		tblclmnFornecedor.setWidth(200);
		tblclmnFornecedor.setText("Fornecedor");

		TableViewerColumn tvcFornecedorCNPJ = new TableViewerColumn(tvHistoricoCompra, SWT.NONE);
		tvcFornecedorCNPJ.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				HistoricoPrecoCompraProduto hist = (HistoricoPrecoCompraProduto) element;
				return hist.getFornecedor() != null ? hist.getFornecedor().getCpfCnpj() : "";
			}
		});
		TableColumn tblclmnFornecedorCnpj = tvcFornecedorCNPJ.getColumn();
		tblclmnFornecedorCnpj.setWidth(100);
		tblclmnFornecedorCnpj.setText("CNPJ");

		TableViewerColumn tvcQuantidade = new TableViewerColumn(tvHistoricoCompra, SWT.NONE);
		tvcQuantidade.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				HistoricoPrecoCompraProduto hist = (HistoricoPrecoCompraProduto) element;
				// The quantity can be null, so the cell stays empty instead of formatting null.
				// The quantity uses the configured number of decimal places for quantities, not
				// for unit prices.
				return hist.getQuantidade() != null ? FormatterHelper.getDecimalFormat(casasAposVirgulaUnidades).format(
						hist.getQuantidade()) : "";
			}
		});
		TableColumn tblclmnQuantidade = tvcQuantidade.getColumn();
		tblclmnQuantidade.setWidth(85);
		tblclmnQuantidade.setText("Quantidade");

		TableViewerColumn tvcValorCompra = new TableViewerColumn(tvHistoricoCompra, SWT.NONE);
		tvcValorCompra.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return FormatterHelper.getDecimalFormat(casasAposVirgulaValorUnitario).format(
						((HistoricoPrecoCompraProduto) element).getValorUnitario());
			}
		});
		TableColumn tblclmnValorCompra = tvcValorCompra.getColumn();
		tblclmnValorCompra.setWidth(85);
		tblclmnValorCompra.setText("Valor compra");

		TableViewerColumn tvcNotaEntradaNfe = new TableViewerColumn(tvHistoricoCompra, SWT.NONE);
		tvcNotaEntradaNfe.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// The invoice number is shown only for entries that came from a purchase invoice.
				// Manual entries leave the cell blank.
				return ((HistoricoPrecoCompraProduto) element).getNotaEntrada() != null ? ((HistoricoPrecoCompraProduto) element)
						.getNotaEntrada().getNumero().toString() : "";
			}
		});
		TableColumn tblclmnNotaEntradaNfe = tvcNotaEntradaNfe.getColumn();
		tblclmnNotaEntradaNfe.setWidth(100);
		tblclmnNotaEntradaNfe.setText("Nº NF-e");

		TableViewerColumn tvcUsuarioLancamento = new TableViewerColumn(tvHistoricoCompra, SWT.NONE);
		tvcUsuarioLancamento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// The user who recorded the entry comes from the entry's own log when present.
				// Otherwise it comes from the log of its purchase invoice, and if there is
				// neither, the cell is blank.
				if (((HistoricoPrecoCompraProduto) element).getLog() != null) {
					return ((HistoricoPrecoCompraProduto) element).getLog().getUsuarioCadastro().getNome();
				} else if (((HistoricoPrecoCompraProduto) element).getNotaEntrada() != null) {
					return ((HistoricoPrecoCompraProduto) element).getNotaEntrada().getLog().getUsuarioCadastro().getNome();
				} else {
					return "";
				}
			}
		});
		TableColumn tblclmnUsuarioLancamento = tvcUsuarioLancamento.getColumn();
		tblclmnUsuarioLancamento.setWidth(85);
		tblclmnUsuarioLancamento.setText("Usuário");

		// Menu ************************************************************************************
		Menu menuHistoricoCompra = new Menu(tbHistoricoCompra);
		tbHistoricoCompra.setMenu(menuHistoricoCompra);

		MenuItem mntmRemoverHistorico = new MenuItem(menuHistoricoCompra, SWT.NONE);
		mntmRemoverHistorico.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection selecao = (IStructuredSelection) tvHistoricoCompra.getSelection();
				// Right-clicking with nothing selected still opens the menu, so an empty selection
				// simply returns without changes.
				if (selecao.isEmpty()) {
					return;
				}

				// Only the first selected row is removed, although the table allows selecting a
				// row at a time anyway.
				HistoricoPrecoCompraProduto hist = (HistoricoPrecoCompraProduto) selecao.getFirstElement();

				// Entries created from a purchase invoice are protected from removal. Only entries
				// with no invoice can be deleted here.
				if (hist.getNotaEntrada() != null) {
					NotifierHelper.notifyWarn("Atenção!", "Esse histórico vem de uma Nota Fiscal de Compra e não pode ser removido.");
					return;
				}

				// The confirmation warns that the product will be saved, because removing an entry
				// commits every pending change in the editor, not just the history change.
				if (MessageHelper.openConfirm("Deseja excluir histórico selecionado?" + "\nObs.: " + 
								"Para excluir o histórico o produto será salvo.")) {
	
					if (viewModel.getProduto().getId() != null) {
						// The minimum quantity is reloaded from the stored product before saving,
						// so any unsaved edit to that field in the editor is replaced by the
						// stored value when removing a history entry. This lookup only runs for a
						// product that already has an id.
						viewModel.getProduto().setQuantidadeMinima(viewModel.find(viewModel.getProduto().getId()).getQuantidadeMinima());
					}
	
					// The entry is taken out of the in-memory list before it is removed from
					// storage, and the product is saved afterwards. A new entry without an id only
					// needs to leave the list.
					viewModel.getProduto().getHistoricoCompra().remove(hist);
	
					if (hist.getId() != null) {
						HistoricoPrecoCompraProdutoService service = new HistoricoPrecoCompraProdutoService();
						service.setHistorico(hist);
						service.remover();
					}
	
					atualizarTabelaHistoricoCompra();
					// Element 0 of the purchase history becomes the product cost. If the removed
					// entry was the only one, the list is now empty and this call throws, after
					// the service has already removed the stored entry.
					viewModel.getProduto().setValorCompra(viewModel.getProduto().getHistoricoCompra().get(0).getValorUnitario());
					calcularPercentualMargem();
					viewModel.saveOrUpdate();
					initDataBinding();
					MessageHelper.openInformation("Produto salvo com sucesso!" + "\nHistórico excluído com sucesso");
				}
			}
		});
		mntmRemoverHistorico.setImage(ImageEnum.ICONE_REMOVER.getImage());
		mntmRemoverHistorico.setText("Remover");
	}

    /*
 * Product editor; the fields shown belong to the scale tab, whose labels, checkboxes and tare
 * picker are built by tabItemBalanca.
 */

    /**
     * Builds the scale tab. Requires tabFolder to exist already, since the TabItem and its content
     * composite are both created as its children.
     */
    private void tabItemBalanca() {
        tbtmBalanca = new TabItem(tabFolder, SWT.NONE);
        tbtmBalanca.setImage(ResourceManager.getPluginImage("balanca/balanca16.png"));
        tbtmBalanca.setText("Balança");

        Composite compositeBalancaParent = formToolkit.createComposite(tabFolder, SWT.NONE);
        tbtmBalanca.setControl(compositeBalancaParent);
        formToolkit.paintBordersFor(compositeBalancaParent);
        compositeBalancaParent.setLayout(new GridLayout(2, false));
        compositeBalancaParent.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

        Section sctnBalanca = formToolkit.createSection(compositeBalancaParent, Section.TITLE_BAR);
        sctnBalanca.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
        formToolkit.paintBordersFor(sctnBalanca);
        sctnBalanca.setText("Balança");
        sctnBalanca.clientVerticalSpacing = 0;

        Composite compositeBalanca = formToolkit.createComposite(sctnBalanca, SWT.NONE);
        formToolkit.paintBordersFor(compositeBalanca);
        sctnBalanca.setClient(compositeBalanca);
        // Four columns: every row must fill exactly four cells, or the following widgets shift
        // into the wrong columns.
        compositeBalanca.setLayout(new GridLayout(4, false));
        compositeBalanca.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 1, 1));

        Label lblMensagemBalanca = new Label(compositeBalanca, SWT.NONE);
        lblMensagemBalanca.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.ITALIC));
        // The message spans two of the four cells, so the two empty labels after it pad the row
        // out to four.
        lblMensagemBalanca.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, false, false, 2, 1));
        formToolkit.adapt(lblMensagemBalanca, true, true);
        lblMensagemBalanca.setText("Informações que serão enviadas para balança para impressão da etiqueta");
        new Label(compositeBalanca, SWT.NONE);
        new Label(compositeBalanca, SWT.NONE);

        Label lblDiasDeValidade = new Label(compositeBalanca, SWT.NONE);
        lblDiasDeValidade.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblDiasDeValidade, true, true);
        lblDiasDeValidade.setText("Dias de validade");

        Label lblCdigoFornecedor = new Label(compositeBalanca, SWT.NONE);
        lblCdigoFornecedor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblCdigoFornecedor, true, true);
        lblCdigoFornecedor.setText("Código fornecedor");
        // Two labels fill the first two cells, so these two empty labels finish the row before the
        // input fields begin.
        new Label(compositeBalanca, SWT.NONE);
        new Label(compositeBalanca, SWT.NONE);

        txtDiasValidade = new NumberTextField(compositeBalanca, SWT.BORDER);
        GridData gdtxtDiasValidade = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gdtxtDiasValidade.widthHint = 100;
        txtDiasValidade.setLayoutData(gdtxtDiasValidade);
        formToolkit.adapt(txtDiasValidade, true, true);

        txtCodigoFornecedor = new Text(compositeBalanca, SWT.BORDER);
        GridData gdtxtCodigoFornecedor = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gdtxtCodigoFornecedor.widthHint = 100;
        txtCodigoFornecedor.setLayoutData(gdtxtCodigoFornecedor);
        // The supplier code is capped at 15 characters typed into the field.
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
        sctnTara.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        formToolkit.paintBordersFor(sctnTara);
        sctnTara.setText("Tara");
        sctnTara.clientVerticalSpacing = 0;

        Composite compositeTara = formToolkit.createComposite(sctnTara, SWT.NONE);
        formToolkit.paintBordersFor(compositeTara);
        sctnTara.setClient(compositeTara);
        // Three columns: the label row is padded with two empty labels so the text field and both
        // buttons sit on one row beneath it.
        compositeTara.setLayout(new GridLayout(3, false));

        Label lblTaraPadro = new Label(compositeTara, SWT.NONE);
        lblTaraPadro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblTaraPadro, true, true);
        lblTaraPadro.setText("Tara padrão");
        new Label(compositeTara, SWT.NONE);
        new Label(compositeTara, SWT.NONE);

        txtTaraPadrao = new Text(compositeTara, SWT.BORDER);
        // Disabled so the tare can only be set through the selection button below, not typed in.
        txtTaraPadrao.setEnabled(false);
        GridData gdtxtTaraPadrao = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
        gdtxtTaraPadrao.widthHint = 150;
        txtTaraPadrao.setLayoutData(gdtxtTaraPadrao);
        formToolkit.adapt(txtTaraPadrao, true, true);

        Button btnSelecionarTaraPadrao = new Button(compositeTara, SWT.NONE);
        btnSelecionarTaraPadrao.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Every tare from the service is offered; a null result means the dialog closed
                // without a choice, and the product is left unchanged.
                Tara taraSelecionada = DialogHelper.openTaraSelectionDialog(new TaraService().findAll());

                if (taraSelecionada != null) {
                    viewModel.getProduto().setTara(taraSelecionada);
                    // Rebinds the whole view so the text field shows the newly assigned tare.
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
                // Clearing sets the product's tare to null and empties the field by hand, without
                // calling initDataBinding, unlike the selection path.
                viewModel.getProduto().setTara(null);
                txtTaraPadrao.setText("");
            }
        });
        formToolkit.adapt(btnLimparTaraPadrao, true, true);
        btnLimparTaraPadrao.setImage(ImageEnum.ICONE_LIMPAR.getImage());
    }

	private void tabItemPrecificacao() {
		tbtmPrecificacao = new TabItem(tabFolder, SWT.NONE);
		tbtmPrecificacao.setImage(ResourceManager.getPluginImage("venda/money16.png"));
		tbtmPrecificacao.setText("Precificação");

		//Composite - Parent
		Composite compositePrecificacaoParent = formToolkit.createComposite(tabFolder, SWT.NONE);
		// The tab shows this composite; the controls below hang off it through the section.
		tbtmPrecificacao.setControl(compositePrecificacaoParent);
		formToolkit.paintBordersFor(compositePrecificacaoParent);
		compositePrecificacaoParent.setLayout(new GridLayout(1, false));
		compositePrecificacaoParent.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

		//Section - Precificacao
		Section sctnPrecificacao = formToolkit.createSection(compositePrecificacaoParent, Section.TITLE_BAR);
		sctnPrecificacao.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnPrecificacao);
		sctnPrecificacao.setText("Precificação");
		// No gap between the section title bar and its client, which keeps the section compact.
		sctnPrecificacao.clientVerticalSpacing = 0;

		//Composite - Precificacao
		Composite compositePrecificacao = formToolkit.createComposite(sctnPrecificacao, SWT.NONE);
		formToolkit.paintBordersFor(compositePrecificacao);
		sctnPrecificacao.setClient(compositePrecificacao);
		// The grid has eight columns: seven labels plus one filler on the first row, then seven
		// inputs plus the radio container on the second. Adding or removing a field shifts every
		// following cell unless the fillers are adjusted.
		GridLayout gl_compositePrecificacao = new GridLayout(8, false);
		gl_compositePrecificacao.marginHeight = 0;
		compositePrecificacao.setLayout(gl_compositePrecificacao);
		compositePrecificacao.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 1, 1));

		//Label - Custo de aquisicao
		Label lblCustoAquisicao = new Label(compositePrecificacao, SWT.NONE);
		lblCustoAquisicao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCustoAquisicao, true, true);
		lblCustoAquisicao.setText("Custo de aquisição");

		//Label - Custos variaveis unitarios
		Label lblCustosVariaveisUnitarios = new Label(compositePrecificacao, SWT.NONE);
		lblCustosVariaveisUnitarios.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCustosVariaveisUnitarios, true, true);
		lblCustosVariaveisUnitarios.setText("Custos variáveis unitários");

		//Label - Custos indiretos de fabricacao
		Label lblCustosIndiretosFabricacao = new Label(compositePrecificacao, SWT.NONE);
		lblCustosIndiretosFabricacao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCustosIndiretosFabricacao, true, true);
		lblCustosIndiretosFabricacao.setText("Custos indiretos de fabricação");

		//Label - Taxa imposto sobre vendas
		Label lblTaxaImpostoVendas = new Label(compositePrecificacao, SWT.NONE);
		lblTaxaImpostoVendas.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTaxaImpostoVendas, true, true);
		lblTaxaImpostoVendas.setText("Taxa de imposto sobre vendas");

		//Label - Margem de lucro desejada
		Label lblMargemLucroDesejada = new Label(compositePrecificacao, SWT.NONE);
		lblMargemLucroDesejada.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblMargemLucroDesejada, true, true);
		lblMargemLucroDesejada.setText("Margem de lucro desejada");

		//Label - Preco de venda
		Label lblValorVenda = new Label(compositePrecificacao, SWT.NONE);
		lblValorVenda.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblValorVenda, true, true);
		lblValorVenda.setText("Valor de venda");

		//Label - Custos adicionais
		Label lblCustosAdic = new Label(compositePrecificacao, SWT.NONE);
		lblCustosAdic.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lblCustosAdic.setText("Custos adicionais");
		formToolkit.adapt(lblCustosAdic, true, true);
		
		// Filler that keeps the label row at eight cells so each input lines up under its label.
		new Label(compositePrecificacao, SWT.NONE); //skip
		
		//Text - Custo de aquisicao
		txtCustoAquisicao = new MoneyTextField(compositePrecificacao, SWT.BORDER, casasAposVirgulaValorUnitario);
		txtCustoAquisicao.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// An empty acquisition cost leaves the purchase value unchanged, so clearing this
				// field never wipes txtValorCompra. Only a non-empty entry is copied across.
				if(txtCustoAquisicao.getText() != null && !txtCustoAquisicao.getText().isEmpty()) {
					txtValorCompra.setText(txtCustoAquisicao.getText());
				}
				// The recalculation runs before initDataBinding so the rebinding picks up the
				// newly computed sale value. This happens even when the copy above was skipped.
				calcularValorVendaPrecificacao();
				initDataBinding();
			}
		});
		GridData gdtxtCustoAquisicao = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdtxtCustoAquisicao.widthHint = 100;
		txtCustoAquisicao.setLayoutData(gdtxtCustoAquisicao);
		txtCustoAquisicao.setToolTipText("Valor pago pelo produto ao fornecedor, incluindo todos os custos diretos da compra, como o preço do produto, frete e seguro.");
		formToolkit.adapt(txtCustoAquisicao, true, true);

		//Text - Custos variaveis unitarios
		txtCustosVariaveisUnitarios = new MoneyTextField(compositePrecificacao, SWT.BORDER, casasAposVirgulaValorUnitario);
		txtCustosVariaveisUnitarios.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				calcularValorVendaPrecificacao();
				initDataBinding();
			}
		});
		GridData gdtxtCustosVariaveisUnitarios = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdtxtCustosVariaveisUnitarios.widthHint = 100;
		txtCustosVariaveisUnitarios.setLayoutData(gdtxtCustosVariaveisUnitarios);
		txtCustosVariaveisUnitarios.setToolTipText("Inclui valores adicionais, como matérias-primas, mão de obra direta na produção ou montagem, e outros custos que aumentam com cada unidade produzida.");
		formToolkit.adapt(txtCustosVariaveisUnitarios, true, true);
		
		//Text - Custos indiretos de fabricacao
		txtCustosIndiretosFabricacao = new MoneyTextField(compositePrecificacao, SWT.BORDER, casasAposVirgulaValorUnitario);
		txtCustosIndiretosFabricacao.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				calcularValorVendaPrecificacao();
				initDataBinding();
			}
		});
		GridData gdtxtCustosIndiretosFabricacao = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdtxtCustosIndiretosFabricacao.widthHint = 100;
		txtCustosIndiretosFabricacao.setLayoutData(gdtxtCustosIndiretosFabricacao);
		txtCustosIndiretosFabricacao.setToolTipText("Valores específicos referente a custos de eletricidade do local, manutenção de equipamentos, e outros gastos gerais de armazenamento/fabricação do produto.");
		formToolkit.adapt(txtCustosIndiretosFabricacao, true, true);

		//Text - Taxa imposto sobre vendas
		txtTaxaImpostoVendas = new MoneyTextField(compositePrecificacao, SWT.BORDER, 2); //percentual
		txtTaxaImpostoVendas.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				calcularValorVendaPrecificacao();
				initDataBinding();
			}
		});
		GridData gdtxtTaxaImpostoVendas = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdtxtTaxaImpostoVendas.widthHint = 100;
		txtTaxaImpostoVendas.setLayoutData(gdtxtTaxaImpostoVendas);
		txtTaxaImpostoVendas.setToolTipText("Percentual total de impostos que incidem sobre a venda do produto. Este campo deve incluir todos os impostos aplicáveis, como ICMS, IPI, PIS/COFINS, etc.");		
		formToolkit.adapt(txtTaxaImpostoVendas, true, true);

		//Text - Margem de lucro desejada
		txtMargemLucroDesejada = new MoneyTextField(compositePrecificacao, SWT.BORDER, 2); //percentual
		txtMargemLucroDesejada.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// Same rule as acquisition cost: only a non-empty desired margin is copied into
				// the profit percentage field.
				if(txtMargemLucroDesejada.getText() != null && !txtMargemLucroDesejada.getText().isEmpty()) {
					txtPercLucro.setText(txtMargemLucroDesejada.getText());
				}
				calcularValorVendaPrecificacao();
				initDataBinding();
			}
		});
		GridData gdtxtMargemLucroDesejada = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdtxtMargemLucroDesejada.widthHint = 100;
		txtMargemLucroDesejada.setLayoutData(gdtxtMargemLucroDesejada);
		txtMargemLucroDesejada.setToolTipText("Percentual de lucro que o deseja obter sobre o custo total do produto. Esta margem é aplicada para determinar o lucro em cada unidade vendida.");
		formToolkit.adapt(txtMargemLucroDesejada, true, true);

		//Text - Preco de venda
		txtValorVenda = new MoneyTextField(compositePrecificacao, SWT.BORDER, casasAposVirgulaValorUnitario);
		GridData gdtxtValorComercial = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdtxtValorComercial.widthHint = 100;
		txtValorVenda.setLayoutData(gdtxtValorComercial);
		// Output only, holding the result of calcularValorVendaPrecificacao.
		txtValorVenda.setEnabled(false);
		txtValorVenda.setToolTipText("É o valor final de venda do produto, após todos os cálculos realizados.");
		formToolkit.adapt(txtValorVenda, true, true);
		
		//Texto - Custos adicionais
		txtCustosAdicionais = new MoneyTextField(compositePrecificacao, SWT.BORDER, 2);
		txtCustosAdicionais.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				calcularValorVendaPrecificacao();
				initDataBinding();
			}
		});
		txtCustosAdicionais.setToolTipText("Valores específicos referente a custos de eletricidade do local, manutenção de equipamentos, e outros gastos gerais de armazenamento/fabricação do produto.");
		// Created disabled, so its focus listener only fires once something enables the field.
		txtCustosAdicionais.setEnabled(false);
		txtCustosAdicionais.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtCustosAdicionais, true, true);
		
		//Composite with radio group
		Composite radioContainer = new Composite(compositePrecificacao, SWT.NONE);
		radioContainer.setLayout(new GridLayout(2, false));
		radioContainer.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		// Radio button "R$"
        btnReais = new Button(radioContainer, SWT.RADIO);
        btnReais.setText("R$");
        // The two radio buttons start in opposite states from the same product flag. This needs
        // viewModel to be set before this method runs, or it throws a NullPointerException.
        btnReais.setSelection(!viewModel.getProduto().isCustoPorcentagem());
        formToolkit.adapt(btnReais, true, true);
        
        // Listener do botão "R$"
        btnReais.addListener(SWT.Selection, event -> {
            // SWT sends Selection to the button being deselected as well. The getSelection check
            // makes only the newly chosen button write the flag and recalculate.
            if (btnReais.getSelection()) {
                viewModel.getProduto().setCustoPorcentagem(false);
                calcularValorVendaPrecificacao();
            }
        });

        // Radio button "%"
        btnPorcentagem = new Button(radioContainer, SWT.RADIO);
        btnPorcentagem.setText("%");
        btnPorcentagem.setSelection(viewModel.getProduto().isCustoPorcentagem());
        formToolkit.adapt(btnPorcentagem, true, true);
        
        // Listener do botão "%"
        btnPorcentagem.addListener(SWT.Selection, event -> {
            if (btnPorcentagem.getSelection()) {
                viewModel.getProduto().setCustoPorcentagem(true);
                calcularValorVendaPrecificacao();
            }
        });
		
		//Label informative 'single tax aliquot'
		Label lblMensagemTaxaImpostoVendas = new Label(compositePrecificacao, SWT.NONE);
		// The note spans 3 columns and the five fillers below complete the row to eight, so the
		// markup block starts on a fresh row.
		lblMensagemTaxaImpostoVendas.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		lblMensagemTaxaImpostoVendas.setText("*A taxa de imposto inserida não será calculada de acordo \n com as variações de imposto das notas. O valor é fixo.");
		formToolkit.adapt(lblMensagemTaxaImpostoVendas, true, true);

		//Skip rows
		new Label(compositePrecificacao, SWT.NONE);
		new Label(compositePrecificacao, SWT.NONE);
		new Label(compositePrecificacao, SWT.NONE);
		new Label(compositePrecificacao, SWT.NONE);
		new Label(compositePrecificacao, SWT.NONE);

		//Composite - Markup 
		Composite compositeMarkup = new Composite(compositePrecificacao, SWT.NONE);
		// Spans all eight columns so the markup controls sit on their own row beneath the pricing
		// fields.
		compositeMarkup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 8, 1));
		formToolkit.adapt(compositeMarkup);
		formToolkit.paintBordersFor(compositeMarkup);
		GridLayout gl_compositeMarkup = new GridLayout(3, false);
		gl_compositeMarkup.verticalSpacing = 0;
		gl_compositeMarkup.marginHeight = 0;
		compositeMarkup.setLayout(gl_compositeMarkup);


		//Label - Markup
		new Label(compositeMarkup, SWT.NONE);
		Label lblMarkup = new Label(compositeMarkup, SWT.NONE);
		lblMarkup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		lblMarkup.setText("Markup");
		formToolkit.adapt(lblMarkup, true, true);

		//Label - Vlr venda
		Label lblValorVendaMarkup = new Label(compositeMarkup, SWT.NONE);
		lblValorVendaMarkup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		lblValorVendaMarkup.setText("Valor de venda");
		formToolkit.adapt(lblValorVendaMarkup, true, true);
		
		//Checkbox - Utilizar Markup
		btnUtilizarMarkup = new Button(compositeMarkup, SWT.CHECK);
		btnUtilizarMarkup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		btnUtilizarMarkup.setText("Usar markup");
		btnUtilizarMarkup.setSelection(viewModel.getProduto().isUtilizarMarkup());
		formToolkit.adapt(btnUtilizarMarkup, true, true);
		// Any focus on the checkbox clears its selection, and the key listener below swallows
		// space and enter. Together they keep a focus or keyboard toggle from counting as a
		// choice, though the clear does not change the product flag by itself.
		btnUtilizarMarkup.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				btnUtilizarMarkup.setSelection(false);
			}
		});
		btnUtilizarMarkup.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				//space and enter
				if(e.keyCode == 32 || e.keyCode == SWT.CR) {
					e.doit = false;
				}
			}
		});
		//Action Listener
		btnUtilizarMarkup.addListener(SWT.Selection, e -> {
	        boolean isSelected = btnUtilizarMarkup.getSelection();
	        viewModel.getProduto().setUtilizarMarkup(isSelected);
	        // Markup and pricing are exclusive. Turning markup on clears the pricing checkbox, the
	        // product flag and the pricing state, before the markup price is computed.
	        if (isSelected) {
	            btnUtilizarPrecificacao.setSelection(false);
	            viewModel.getProduto().setUtilizarPrecificacao(false);
	            verificaUtilizarPrecificacao(false);
	        }
	        if (isSelected) {
	            calcularValorMarkup();
	        } else {
	            // When markup is switched off, the suggested and commercial price fall back to
	            // purchase value plus the profit percentage of it. For example, a purchase of
	            // 10,00 at 25% gives 2,50 + 10,00 = 12,50.
	            BigDecimal valorSugerido = 
	                MoneyHelper.calcularValorPercentual(viewModel.getProduto().getValorCompra(), viewModel.getProduto().getPercentualLucro())
	                .add(viewModel.getProduto().getValorCompra());
	            viewModel.getProduto().setValorSugerido(valorSugerido);
	            viewModel.getProduto().setValorUnitarioComercial(valorSugerido);
	        }
	        
	        // Runs on both branches so the fields show the values just written to the product.
	        initDataBinding();
	    });

		//Text - Markup
		txtMarkup = new MoneyTextField(compositeMarkup, SWT.BORDER); //percentual
		txtMarkup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		txtMarkup.setToolTipText("O sistema calcula o preço de venda garantindo que a margem de lucro seja uma percentagem do preço final, não apenas um acréscimo sobre o custo do produto.");
		formToolkit.adapt(txtMarkup, true, true);
		// Five characters fits values up to "99,99", in line with the under-100% rule checked on
		// focus loss.
		txtMarkup.setTextLimit(5);
		// Starts at zero so the parse on focus loss has a number to work with before the user
		// types.
		txtMarkup.setText("0,00");
		txtMarkup.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// Markup is validated and recalculated only while "Usar markup" is checked;
				// otherwise leaving the field does nothing.
				if(txtMarkup.getText() != null && !txtMarkup.getText().isEmpty() && btnUtilizarMarkup.getSelection()) {
					//Não permitir valor maior ou igual 100%
					if(new BigDecimal(txtMarkup.getText().replace(".", "").replace(",", ".")).compareTo(new BigDecimal("100")) >= 0) {
						NotifierHelper.notifyWarn("Erro de cálculo", "Digite um valor menor que 100%");
						return;
					}

					if(btnUtilizarMarkup.getSelection()){
						calcularValorMarkup();
					}

					initDataBinding();
				}
			}
		});
		
		//Text - Vlr venda
		txtValorVendaMarkup = new MoneyTextField(compositeMarkup, SWT.BORDER, 2);
		// Output only, showing the price computed from the markup.
		txtValorVendaMarkup.setEnabled(false);
		txtValorVendaMarkup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtValorVendaMarkup, true, true);		
	}

	private void tabItemFornecedor() {
		TabItem tbtmFornecedores = new TabItem(tabFolder, SWT.NONE);
		tbtmFornecedores.setImage(ResourceManager.getPluginImage("fornecedor/fornecedor16.png"));
		tbtmFornecedores.setText("Fornecedores");

		Composite compositeFornecedores = new Composite(tabFolder, SWT.NONE);
		tbtmFornecedores.setControl(compositeFornecedores);
		formToolkit.paintBordersFor(compositeFornecedores);
		compositeFornecedores.setLayout(new GridLayout(2, false));
	}

	/*
 * Editor for a product's registration data. Only the NCM tab builder is shown here; every widget
 * it creates reads or writes through viewModel.getProduto(), so the view model must be set before
 * tabItemNcm runs.
 */
	/**
	 * Cria a aba "NCM" que possui a tabela de fornecedores do produto e o enquadramento fiscal do produto
	 */
	private void tabItemNcm() {
		//NCM
		TabItem tbtmNcm = new TabItem(tabFolder, SWT.NULL);
		tbtmNcm.setText("NCM");
		tbtmNcm.setImage(ResourceManager.getPluginImage("parametros/param16.png"));
		
		Composite cmpNCM = new Composite(tabFolder, SWT.NONE);
		tbtmNcm.setControl(cmpNCM);
		formToolkit.paintBordersFor(cmpNCM);
		cmpNCM.setLayout(new GridLayout(1, false));
		
		Section sctnNcm = formToolkit.createSection(cmpNCM, Section.TITLE_BAR);
		sctnNcm.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		formToolkit.paintBordersFor(sctnNcm);
		sctnNcm.setText("NCM");
		
		Composite compositeNcm = formToolkit.createComposite(sctnNcm, SWT.NONE);
		formToolkit.paintBordersFor(compositeNcm);
		sctnNcm.setClient(compositeNcm);
		compositeNcm.setLayout(new GridLayout(10, false));
		compositeNcm.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		Section sctnFornecedores = formToolkit.createSection(cmpNCM, Section.TITLE_BAR);
		sctnFornecedores.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 2, 1));
		formToolkit.paintBordersFor(sctnFornecedores);
		sctnFornecedores.setText("Fornecedores");
		
		Composite compositeFornecedores = formToolkit.createComposite(sctnFornecedores, SWT.NONE);
		formToolkit.paintBordersFor(compositeFornecedores);
		sctnFornecedores.setClient(compositeFornecedores);
		compositeFornecedores.setLayout(new GridLayout(3, false));
		compositeFornecedores.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		Button btnAddFornecedor = new Button(compositeFornecedores, SWT.NONE);
		btnAddFornecedor.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 1, 1));
		btnAddFornecedor.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(final KeyEvent e) {
				atalhosPadrao(e);
			}
			
		});
		
		btnAddFornecedor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The new link is bound to the current product before the dialog opens so the
				// dialog can show or validate against it. Cancelling leaves the product's list
				// untouched.
				ProdutoFornecedor p = new ProdutoFornecedor();
				p.setProduto(viewModel.getProduto());
				
				EditarProdutoFornecedorDialog dialog = new EditarProdutoFornecedorDialog(p);
				
				if (dialog.open() == Dialog.OK) {
					// A product may reach this editor with a null supplier list, so the list is
					// created lazily on the first confirmed add instead of risking a
					// NullPointerException on add.
					if (viewModel.getProduto().getFornecedores() == null) {
						viewModel.getProduto().setFornecedores(new ArrayList<ProdutoFornecedor>());
					}
					
					viewModel.getProduto().getFornecedores().add(dialog.getProdutoFornecedor());
					// The table input is the product's own list, so it only shows the change once
					// it is refreshed.
					atualizarTabelaFornecedores();
				}				
			}
		});
		btnAddFornecedor.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
		formToolkit.adapt(btnAddFornecedor, true, true);
		
		tvFornecedores = new TableViewer(compositeFornecedores, SWT.BORDER | SWT.FULL_SELECTION);
		tvFornecedores.setContentProvider(ArrayContentProvider.getInstance());
		// Products that came from an incoming invoice (isOrigemNotaEntrada) get no table input
		// here, so their supplier list is not shown on this tab even though it may exist.
		if (!viewModel.getProduto().isOrigemNotaEntrada()) {
			tvFornecedores.setInput(viewModel.getProduto().getFornecedores());
		}
		
		Table tableFornecedores = tvFornecedores.getTable();
		tableFornecedores.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(final KeyEvent e) {
				atalhosPadrao(e);
			}
			
		});
		tableFornecedores.setLinesVisible(true);
		tableFornecedores.setHeaderVisible(true);
		GridData gdtableFornecedores = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		gdtableFornecedores.heightHint = 80;
		tableFornecedores.setLayoutData(gdtableFornecedores);
		formToolkit.paintBordersFor(tableFornecedores);
		
		TableViewerColumn tvcRazaoSocial = new TableViewerColumn(tvFornecedores, SWT.NONE);
		tvcRazaoSocial.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// The three supplier columns assume getClienteFornecedor() is never null for a
				// listed link. A null or empty text field shows as a blank cell, not "null".
				ProdutoFornecedor pf = (ProdutoFornecedor) element;
				if (pf.getClienteFornecedor().getRazaoSocial() != null &&
					!pf.getClienteFornecedor().getRazaoSocial().isEmpty()) {
					return pf.getClienteFornecedor().getRazaoSocial();
				}
				return "";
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
				ProdutoFornecedor pf = (ProdutoFornecedor) element;
				if (pf.getClienteFornecedor().getNomeFantasia() != null &&
					!pf.getClienteFornecedor().getNomeFantasia().isEmpty()) {
					return pf.getClienteFornecedor().getNomeFantasia();
				}
				return "";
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
				ProdutoFornecedor pf = (ProdutoFornecedor) element;
				
				if (pf.getClienteFornecedor().getCpfCnpj() != null && 
					!pf.getClienteFornecedor().getCpfCnpj().isEmpty()) {
					
					return pf.getClienteFornecedor().getCpfCnpj();
				}
				return "";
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
				ProdutoFornecedor pf = (ProdutoFornecedor) element;
				if (pf.getCodigoInternoFornecedor() != null &&
					!pf.getCodigoInternoFornecedor().isEmpty()) {
					return pf.getCodigoInternoFornecedor();
				}
				return "";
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
				IStructuredSelection selecao = ((IStructuredSelection) tvFornecedores.getSelection());
				if (selecao.isEmpty()) {
					return;
				}
				
				ProdutoFornecedor produto = (ProdutoFornecedor) selecao.getFirstElement();
				
				// A return value of YES_ID is treated as the "yes" answer. Any other answer leaves the
				// link in place.
				if (MessageHelper.openQuestionYesNo("Deseja excluir o vínculo do produto com o fornecedor selecionado?") == IDialogConstants.YES_ID) {
					// The entry is removed by object equality from the product's own list, the
					// same list the table shows. The selection can only be non-empty if a row was
					// shown, so the list is not null here.
					viewModel.getProduto().getFornecedores().remove(produto);	
					atualizarTabelaFornecedores();
					
					NotifierHelper.notifyInfo("Vínculo excluído com sucesso", "O vínculo do produto com o ");
					MessageHelper.openInformation("Vínculo excluído com sucesso");
				}
			}
		});
		mntmRemoverFornecedor.setImage(ImageEnum.ICONE_REMOVER.getImage());
		mntmRemoverFornecedor.setText("Remover");
		
		Label lblNcm = new Label(compositeNcm, SWT.NONE);
		lblNcm.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lblNcm.setText("NCM");
		formToolkit.adapt(lblNcm, true, true);
		
		// The empty labels are spacers. The grid has 10 columns laid out in pairs of caption plus
		// filler, matching the pairs below: NCM field + select button, description + parameter
		// button, CEST + select button, benefit code + select button, origin combo + edit button.
		// Adding or removing a control here shifts every later cell.
		new Label(compositeNcm, SWT.NONE);
		
		Label lblDescrioNcm = new Label(compositeNcm, SWT.NONE);
		formToolkit.adapt(lblDescrioNcm, true, true);
		lblDescrioNcm.setText("Descrição NCM");
		
		new Label(compositeNcm, SWT.NONE);
		
		Label lblCest = new Label(compositeNcm, SWT.NONE);
		lblCest.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCest, true, true);
		lblCest.setText("CEST");
		
		new Label(compositeNcm, SWT.NONE);
		
		Label lblCodigoBeneficioFiscal = new Label(compositeNcm, SWT.NONE);
		lblCodigoBeneficioFiscal.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCodigoBeneficioFiscal, true, true);
		lblCodigoBeneficioFiscal.setText("Benefício Fiscal");
		
		new Label(compositeNcm, SWT.NONE);
		
		Label lblOrigemMercadoria = new Label(compositeNcm, SWT.NONE);
		lblOrigemMercadoria.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblOrigemMercadoria, true, true);
		lblOrigemMercadoria.setText("Origem");
		
		new Label(compositeNcm, SWT.NONE);
		
		txtNcms = new NumberTextField(compositeNcm, SWT.BORDER);
		txtNcms.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(final KeyEvent e) {
				atalhosPadrao(e);
			}
			
		});
		
		GridData gdtxtNcms = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdtxtNcms.widthHint = 100;
		formToolkit.adapt(txtNcms, true, true);
		txtNcms.setLayoutData(gdtxtNcms);
		txtNcms.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// The NCM can be typed as well as picked. Losing focus (for example on TAB) runs
				// the lookup, so the description and checks are filled in without a separate
				// button.
				digitouNcm();
			}
		});
		txtNcms.setToolTipText("Selecione o NCM usando o botão de seleção, ou se prefirir, digite-o e pressione TAB para preenchimento da descrição");
		
		ncmDecoration = new ControlDecoration(txtNcms, SWT.LEFT | SWT.TOP);
		ncmDecoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_WARNING).getImage());
		ncmDecoration.setDescriptionText("O NCM selecionado não possui parametrização. Favor verificar a parametrização.");
		// The warning icon starts hidden. It is meant to show only when the chosen NCM has no tax
		// parameters.
		ncmDecoration.hide();
		
		Button btnSelecionarNcm = new Button(compositeNcm, SWT.NONE);
		btnSelecionarNcm.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				NCM selecionado = DialogHelper.openNCMTreeDialog();
				if (selecionado != null) {
					// Both the NCM number and its exception code come from the picked entry, so
					// the product never keeps an exception code left over from a previous NCM.
					viewModel.getProduto().setNcm(selecionado.getNumero());
					viewModel.getProduto().setNumeroExcecao(selecionado.getExcecao());
					
					txtNcms.setText(selecionado.getNumero());
					txtNcmDesc.setText(selecionado.getDescricao());
					
					btnParametrosNcm.setEnabled(true);
					
					// Choosing an NCM also looks up a CEST for it, so the CEST box may change as a
					// side effect of this button.
					buscarCest(selecionado.getNumero());
				}				
			}
		});
		btnSelecionarNcm.setImage(ResourceManager.getPluginImage("funcoes/selecionar16.png"));
		
		formToolkit.adapt(btnSelecionarNcm, true, true);
		
		txtNcmDesc = new Text(compositeNcm, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		GridData gdtxtNcmDesc = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gdtxtNcmDesc.widthHint = 355;
		gdtxtNcmDesc.heightHint = 10;
		txtNcmDesc.setLayoutData(gdtxtNcmDesc);
		txtNcmDesc.setEditable(false);
		
		formToolkit.adapt(txtNcmDesc, true, true);
		
		btnParametrosNcm = new Button(compositeNcm, SWT.NONE);
		btnParametrosNcm.setImage(ResourceManager.getPluginImage("parametros/param16.png"));
		btnParametrosNcm.setToolTipText("Mostrar parâmetro do NCM");
		btnParametrosNcm.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ConsultaParametroNCMDialog cpnd = new ConsultaParametroNCMDialog(viewModel.getProduto());
				cpnd.open();
			}
		});
		// The parameters button stays disabled until an NCM or CEST has been chosen in this
		// session, since the dialog reads the product's current NCM.
		btnParametrosNcm.setEnabled(false);
		formToolkit.adapt(btnParametrosNcm, true, true);
		
		txtCest = new NumberTextField(compositeNcm, SWT.BORDER);
		GridData gdTxtCest = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		txtCest.setLayoutData(gdTxtCest);
		txtCest.setToolTipText("Código Especificador da Substituição Tributária");
		formToolkit.adapt(txtCest, true, true);
		
		Button btnSelecionarCest = new Button(compositeNcm, SWT.NONE);
		btnSelecionarCest.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				List<CEST> listaCest = new CESTService().findAll();
				// An empty or null CEST table ends the action with a warning telling the user how
				// to import it, instead of opening an empty selection dialog.
				if (listaCest == null || listaCest.isEmpty()) {
					NotifierHelper.notifyWarn("Atenção!", "Não existem CEST cadastrados! Importe a tabela CEST (Ferramentas >> Importação >> Importar tabela CEST)");
					return;
				}
				
				CEST selecionado = DialogHelper.openCESTSelectionDialog(listaCest);
				if (selecionado != null) {					
					viewModel.getProduto().setCest(selecionado.getCest());
					txtCest.setText(selecionado.getCest());
					
					btnParametrosNcm.setEnabled(true);
				}				
			}
		});
		btnSelecionarCest.setImage(ResourceManager.getPluginImage("funcoes/selecionar16.png"));
		formToolkit.adapt(btnSelecionarCest, true, true);
		
		txtCodigoBeneficioFiscal = new Text(compositeNcm, SWT.BORDER);
		GridData gdtxtCodigoBeneficioFiscal = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		txtCodigoBeneficioFiscal.setLayoutData(gdtxtCodigoBeneficioFiscal);
		txtCodigoBeneficioFiscal.setToolTipText("Código de Benefício Fiscal");
		// The benefit code field takes at most 10 characters. Only a code chosen through the
		// dialog is written to the product here. Text typed directly is not copied to the product
		// in this method.
		txtCodigoBeneficioFiscal.setTextLimit(10);
		formToolkit.adapt(txtCodigoBeneficioFiscal, true, true);
		
		Button btnSelecionarBeneficioFiscal = new Button(compositeNcm, SWT.NONE);
		btnSelecionarBeneficioFiscal.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ParametroBeneficioFiscal beneficioFiscal = DialogHelper.openBeneficioFiscalSelecionDialog();
				if (beneficioFiscal == null) {
					return;
				}
				
				viewModel.getProduto().setCodigoBeneficioFiscal(beneficioFiscal.getCodigo());
				txtCodigoBeneficioFiscal.setText(beneficioFiscal.getCodigo());
			}
		});
		btnSelecionarBeneficioFiscal.setImage(ResourceManager.getPluginImage("funcoes/selecionar16.png"));
		formToolkit.adapt(btnSelecionarBeneficioFiscal, true, true);
		
		cvOrigemMercadoria = new ComboViewer(compositeNcm, SWT.READ_ONLY);
		cvOrigemMercadoria.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				// Each origin shows as code and description, so entries are told apart by their
				// code.
				return super.getText(((OrigemMercadoriaEnum) element).getCodigo() + " - " +  ((OrigemMercadoriaEnum) element).getDescricao());
			}
		});
		cvOrigemMercadoria.setContentProvider(ArrayContentProvider.getInstance());
		cvOrigemMercadoria.setInput(OrigemMercadoriaEnum.values());
		comboOrigemMercadoria = cvOrigemMercadoria.getCombo();
		GridData gdComboOrigemMercadoria = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdComboOrigemMercadoria.widthHint = 250;
		comboOrigemMercadoria.setLayoutData(gdComboOrigemMercadoria);
		comboOrigemMercadoria.setToolTipText("A origem da mercadoria é fornecida pela fabricante.");
		formToolkit.adapt(comboOrigemMercadoria, true, true);
		
		Button btnEditarOrigem = new Button(compositeNcm, SWT.NONE);
		btnEditarOrigem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				comboOrigemMercadoria.setEnabled(!comboOrigemMercadoria.isEnabled());
			}
		});
		btnEditarOrigem.setImage(ImageEnum.ICONE_EDITAR.getImage());
		btnEditarOrigem.setToolTipText("Pressione o botão para libera a edição do número");
		formToolkit.adapt(btnEditarOrigem, true, true);
		// For a product that is already saved (id not null), the origin combo is locked below and
		// this button toggles it. For a new product the combo stays enabled and the button is
		// disabled.
		btnEditarOrigem.setEnabled(viewModel.getProduto().getId() != null);
		
		Composite cpmOpcoes = new Composite(compositeNcm, SWT.NONE);
		cpmOpcoes.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 10, 1));
		formToolkit.adapt(cpmOpcoes);
		formToolkit.paintBordersFor(cpmOpcoes);
		cpmOpcoes.setLayout(new GridLayout(6, false));
		
		btnCheckboxNcms = new Button(cpmOpcoes, SWT.CHECK);
		btnCheckboxNcms.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(final KeyEvent e) {
				atalhosPadrao(e);
			}
			
		});
		
		btnCheckboxNcms.setToolTipText("Caso não queira usar a parâmetrização do NCM, desmarque a opção e selecione os CST's que deseja utilizar na venda do produto");
		btnCheckboxNcms.setText("Usar CSTs do NCM");
		formToolkit.adapt(btnCheckboxNcms, true, true);
		
		btnCheckDerivadoPetroleo = new Button(cpmOpcoes, SWT.CHECK);
		btnCheckDerivadoPetroleo.setText("Derivado de petróleo?");
		btnCheckDerivadoPetroleo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Produto produto = viewModel.getProduto();
				// A Combustivel record is created before the flag is flipped, so the fuel tab
				// always has an object to bind to. It is kept even if the box is later unchecked.
				if (produto.getCombustivel() == null) {
					produto.setCombustivel(new Combustivel());
				}
				
				// The flag is flipped rather than copied from the checkbox. This relies on the
				// model and the checkbox starting in agreement; if they ever differ, they stay out
				// of step on every click. The same holds for the diferenciada, pizza and
				// medicamento boxes.
				produto.setDerivadoPetroleo(!produto.isDerivadoPetroleo());
				ativarDesativarTabCombustivel();
			}
		});
		formToolkit.adapt(btnCheckDerivadoPetroleo, true, true);
		
		btnVendaDeProduo = new Button(cpmOpcoes, SWT.CHECK);
		btnVendaDeProduo.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(final KeyEvent e) {
				atalhosPadrao(e);
			}
			
		});
		btnVendaDeProduo.setToolTipText("Caso não queira usar a parâmetrização do NCM, desmarque a opção e selecione os CST's que deseja utilizar na venda do produto");
		btnVendaDeProduo.setText("Produção própria sujeita ao IPI.");
		formToolkit.adapt(btnVendaDeProduo, true, true);
				
		btnTributacaoDiferenciada = new Button(cpmOpcoes, SWT.CHECK);
		btnTributacaoDiferenciada.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// After flipping the flag, the dependent tab is shown or hidden to match the new
				// value.
				viewModel.getProduto().setTributacaoDiferenciada(!viewModel.getProduto().isTributacaoDiferenciada());
				ativarDesativarTabTributacaoDiferenciada();
			}
		});
		btnTributacaoDiferenciada.setToolTipText("Caso não queira usar a parâmetrização do NCM, desmarque a opção e selecione os CST's que deseja utilizar na venda do produto");
		btnTributacaoDiferenciada.setText("Tributação diferenciada?");
		formToolkit.adapt(btnTributacaoDiferenciada, true, true);
				
		btnMedicamento = new Button(cpmOpcoes, SWT.CHECK);
		formToolkit.adapt(btnMedicamento, true, true);
		btnMedicamento.setText("Medicamento");
		
		btnPizza = new Button(cpmOpcoes, SWT.CHECK);
		formToolkit.adapt(btnPizza, true, true);
		btnPizza.setText("Utilizar componentes de Pizza");
		
		btnPizza.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				Produto produto = viewModel.getProduto();
				
				// A Pizza object is created lazily, so turning pizza components on never leaves
				// the pizza tab without a model.
				if (produto.getPizza() == null) {
					produto.setPizza(new Pizza());
				}
				
				produto.setComponentePizza(!produto.isComponentePizza());
				ativarDesativarTabComponentesPizza();
			}
		});
		
		btnMedicamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				viewModel.getProduto().setProdutoMedicamento(!viewModel.getProduto().isProdutoMedicamento());
				ativarDesativarTabMedicamento();
			}
		});
		
		// Produto já cadastrado: a origem só é editável pelo botão de edição
		if (viewModel.getProduto().getId() != null) {
			comboOrigemMercadoria.setEnabled(false);
		}
		
		// Borders are painted again once all children exist, so controls added after the first
		// paint also get the toolkit border.
		formToolkit.paintBordersFor(sctnNcm);
	}

	/*
 * Editor screen for a product, built on VelvonorEditor. tabItemClassificacao adds the
 * "Classificação e Organização" tab to tabFolder, so tabFolder must already exist when it runs.
 */

	private void tabItemClassificacao() {
		TabItem tbtmProduto = new TabItem(tabFolder, SWT.NONE);
		tbtmProduto.setText("Classificação e Organização");
		tbtmProduto.setImage(ResourceManager.getPluginImage("parametros/param16.png"));
		
		Composite cmpClassificacao = new Composite(tabFolder, SWT.NONE);
		tbtmProduto.setControl(cmpClassificacao);
		formToolkit.paintBordersFor(cmpClassificacao);
		// Two columns: the grouping section sits beside the weight section. Localização and the
		// additional info section below span both columns, with horizontal span 2.
		cmpClassificacao.setLayout(new GridLayout(2, false));
		
		Section sctAgrupamento = formToolkit.createSection(cmpClassificacao, Section.TITLE_BAR);
		sctAgrupamento.setText("Agrupamento e Categorização");
		sctAgrupamento.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctAgrupamento);
		// Vertical spacing is zeroed on every section so each client composite sits directly under
		// its title bar.
		sctAgrupamento.clientVerticalSpacing = 0;
		
		Composite composite = formToolkit.createComposite(sctAgrupamento, SWT.NONE);
		formToolkit.paintBordersFor(composite);
		sctAgrupamento.setClient(composite);
		// Nine columns hold three groups of three cells: a text, a select button and a clear link.
		// The header row below follows the same pattern, one label and two empty placeholder
		// labels per group, so each title sits above its text field.
		composite.setLayout(new GridLayout(9, false));
		
		Label lblMarca = new Label(composite, SWT.NONE);
		lblMarca.setText("Marca");
		formToolkit.adapt(lblMarca, true, true);
		// Placeholders fill the button and link columns of the header row. Removing them shifts
		// every later control into the wrong column.
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);
		
		Label lblDepartamento = new Label(composite, SWT.NONE);
		lblDepartamento.setText("Departamento");
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);
		
		Label lblSubdepartamento = new Label(composite, SWT.NONE);
		lblSubdepartamento.setText("Subdepartamento");
		formToolkit.adapt(lblSubdepartamento, true, true);
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);
		
		txtMarca = new Text(composite, SWT.BORDER);
		txtMarca.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtMarca, true, true);
		
		new SimpleAutoComplete(txtMarca, new MarcaService().getMarcaAutoComplete(), new IContentProposalListener() {
			@Override
			public void proposalAccepted(IContentProposal proposal) {
				// Proposal content is expected as "text - code". Index 1 is read, so content
				// without " - " throws ArrayIndexOutOfBoundsException, and a non-numeric second
				// part throws NumberFormatException. If the text part itself contains " - ", index
				// 1 is no longer the code.
				String[] selecionado = proposal.getContent().split(" - ");
				Long codigo = Long.parseLong(selecionado[1]);
				
				Marca marca = new MarcaService().find(codigo);

				// A code that no longer matches a stored record clears the field and leaves the
				// product's current marca unchanged.
				if (marca == null) {
					txtMarca.setText("");
					return;
				}				
				
				viewModel.getProduto().setMarca(marca);
				
				// The binding is rebuilt after the product changes so the text fields show the
				// newly set marca.
				initDataBinding();
			}
		});;
		
		Button btnSelecionarMarca = new Button(composite, SWT.NONE);
		btnSelecionarMarca.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		btnSelecionarMarca.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.ITALIC));
		// The label advertises F10 as the shortcut, but this button's own listener passes keys to
		// atalhosPadrao. The mapping of F10, F9 and F8 to these actions is not set here.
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
		
		ImageHyperlink linkLimparMarca = formToolkit.createImageHyperlink(composite, SWT.NONE);
		linkLimparMarca.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		linkLimparMarca.addHyperlinkListener(new IHyperlinkListener() {
			
			@Override
			public void linkExited(HyperlinkEvent e) {
				
			}
			
			@Override
			public void linkEntered(HyperlinkEvent e) {
				
			}
			
			@Override
			public void linkActivated(HyperlinkEvent e) {
				// Clearing touches only the text and the product's marca. initDataBinding is not
				// called here, unlike the accept path.
				txtMarca.setText("");
				viewModel.getProduto().setMarca(null);
			}
		});
		
		linkLimparMarca.setToolTipText("Limpar marca");
		formToolkit.adapt(linkLimparMarca, true, true);
		
		txtDepartamento = new Text(composite, SWT.BORDER);
		txtDepartamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		new SimpleAutoComplete(txtDepartamento, new DepartamentoService().getDepartamentoAutoComplete(), new IContentProposalListener() {
			@Override
			public void proposalAccepted(IContentProposal proposal) {
				String[] selecionado = proposal.getContent().split(" - ");
				// Same "text - code" parsing rule as the marca proposal, with the same exceptions
				// on malformed content.
				Long codigo = Long.parseLong(selecionado[1]);
				
				Departamento departamento = new DepartamentoService().find(codigo);

				// An unknown code clears the text and keeps the product's previous departamento.
				if (departamento == null) {
					txtDepartamento.setText("");
					return;
				}				
				
				viewModel.getProduto().setDepartamento(departamento);
				
				initDataBinding();
			}
		});;
		
		Button btnSelecionarDepartamento = new Button(composite, SWT.NONE);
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
		
		ImageHyperlink linkLimparDepartamento = formToolkit.createImageHyperlink(composite, SWT.NONE);
		linkLimparDepartamento.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		linkLimparDepartamento.addHyperlinkListener(new IHyperlinkListener() {
			
			@Override
			public void linkExited(HyperlinkEvent e) {
				
			}
			
			@Override
			public void linkEntered(HyperlinkEvent e) {
				
			}
			
			@Override
			public void linkActivated(HyperlinkEvent e) {
				// Both the visible text and the product's departamento are set to empty, so the
				// two stay consistent.
				txtDepartamento.setText("");
				viewModel.getProduto().setDepartamento(null);
			}
		});
		
		linkLimparDepartamento.setToolTipText("Limpar departamento");
		
		formToolkit.adapt(linkLimparDepartamento, true, true);
		
		txtSubdepartamento = new Text(composite, SWT.BORDER);
		txtSubdepartamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtSubdepartamento, true, true);
		
		new SimpleAutoComplete(txtSubdepartamento, new SubdepartamentoService().getSubdepartamentoAutoComplete(), new IContentProposalListener() {
			@Override
			public void proposalAccepted(IContentProposal proposal) {
				// Same "text - code" parsing rule as the marca proposal, with the same exceptions
				// on malformed content.
				String[] selecionado = proposal.getContent().split(" - ");
				Long codigo = Long.parseLong(selecionado[1]);
				
				Subdepartamento subdepartamento = new SubdepartamentoService().find(codigo);

				// An unknown code clears the text and keeps the product's previous
				// subdepartamento.
				if (subdepartamento == null) {
					txtSubdepartamento.setText("");
					return;
				}				
				
				viewModel.getProduto().setSubdepartamento(subdepartamento);
				
				initDataBinding();
			}
		});
		
		Button btnSelecionarSubdepartamento = new Button(composite, SWT.NONE);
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
		
		ImageHyperlink linkLimparSubDepartamento = formToolkit.createImageHyperlink(composite, SWT.NONE);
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
				// Both the visible text and the product's subdepartamento are set to empty.
				txtSubdepartamento.setText("");
				viewModel.getProduto().setSubdepartamento(null);
			}
		});
		
		linkLimparSubDepartamento.setToolTipText("Limpar subdepartamento");
		
		formToolkit.adapt(linkLimparSubDepartamento, true, true);
				
		Section sctnEspecificacoes = formToolkit.createSection(cmpClassificacao, Section.TITLE_BAR);
		sctnEspecificacoes.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		sctnEspecificacoes.setText("Peso");
		sctnEspecificacoes.clientVerticalSpacing = 0;
		
		Composite compositeEspecificacoes = formToolkit.createComposite(sctnEspecificacoes, SWT.NONE);
		formToolkit.paintBordersFor(compositeEspecificacoes);
		sctnEspecificacoes.setClient(compositeEspecificacoes);
		compositeEspecificacoes.setLayout(new GridLayout(2, false));
		compositeEspecificacoes.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		// Both labels come first to fill row one of the two-column grid, and both text fields then
		// fill row two. This keeps each label above its field.
		Label lblPesoLiq = new Label(compositeEspecificacoes, SWT.NONE);
		lblPesoLiq.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblPesoLiq, true, true);
		lblPesoLiq.setText("Peso liquido");
		
		Label lblPesoBruto = new Label(compositeEspecificacoes, SWT.NONE);
		lblPesoBruto.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblPesoBruto, true, true);
		lblPesoBruto.setText("Peso bruto");
		
		// NumberVirgulaTextField is used for both weights, matching the tooltip that asks for
		// numbers only.
		txtPesoLiq = new NumberVirgulaTextField(compositeEspecificacoes, SWT.BORDER);
		txtPesoLiq.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});
		txtPesoLiq.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtPesoLiq, true, true);
		txtPesoLiq.setToolTipText("Peso liquido do produto (informar somente números)");
		
		txtPesoBruto = new NumberVirgulaTextField(compositeEspecificacoes, SWT.BORDER);
		
		txtPesoBruto.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});
		
		GridData gdtxtPesoBruto = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		// A fixed width hint of 90 pixels is set on the gross weight field only. The net weight
		// field sizes itself.
		gdtxtPesoBruto.widthHint = 90;
		txtPesoBruto.setLayoutData(gdtxtPesoBruto);
		txtPesoBruto.setToolTipText("Peso bruto do produto (informar somente números)");
		formToolkit.adapt(txtPesoBruto, true, true);
		
		Section sctnLocalizacao = formToolkit.createSection(cmpClassificacao, Section.TITLE_BAR);
		sctnLocalizacao.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1));
		sctnLocalizacao.setText("Localização");
		sctnLocalizacao.clientVerticalSpacing = 0;
		
		Composite cmpLocalizacao = formToolkit.createComposite(sctnLocalizacao, SWT.NONE);
		formToolkit.paintBordersFor(cmpLocalizacao);
		sctnLocalizacao.setClient(cmpLocalizacao);
		cmpLocalizacao.setLayout(new GridLayout(1, false));
		cmpLocalizacao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		Label lblLocalizao = new Label(cmpLocalizacao, SWT.NONE);
		lblLocalizao.setText("Localização");
		formToolkit.adapt(lblLocalizao, true, true);
		
		txtLocalizacao = new Text(cmpLocalizacao, SWT.BORDER);
		txtLocalizacao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtLocalizacao.setToolTipText("Preferencialmente utilizar a mesma descrição do fabricante.");
		txtLocalizacao.setMessage("Onde o produto está localizado? Ex: Prateleira 3.");
		formToolkit.adapt(txtLocalizacao, true, true);		
		
		Section sctnInfo = formToolkit.createSection(cmpClassificacao, Section.TITLE_BAR);
		sctnInfo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		sctnInfo.setText("Informações adicionais");
		sctnInfo.clientVerticalSpacing = 0;
		
		Composite cmpInfo = formToolkit.createComposite(sctnInfo, SWT.NONE);
		formToolkit.paintBordersFor(cmpInfo);
		sctnInfo.setClient(cmpInfo);
		cmpInfo.setLayout(new GridLayout(1, false));
		cmpInfo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		Label lblInformaesAdicionais = new Label(cmpInfo, SWT.NONE);
		lblInformaesAdicionais.setText("Informações adicionais");
		formToolkit.adapt(lblInformaesAdicionais, true, true);
		
		txtInfAdicionais = new Text(cmpInfo, SWT.BORDER);
		txtInfAdicionais.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtInfAdicionais.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Only Enter and Tab are handled. Any other key returns early and never reaches
				// atalhosPadrao.
				if ((e.keyCode != SWT.CR) && (e.keyCode != SWT.TAB)) {
					return;
				}
				
				// doit is set to false so the key is not processed further by the widget, then
				// focus moves to txtNcms before the shared shortcuts run.
				e.doit = false;
				// forceFocus is used rather than setFocus, which tries to move focus to txtNcms
				// even if it normally would not accept it. txtNcms must already be created when
				// the key arrives.
				txtNcms.forceFocus();

				atalhosPadrao(e);

			}
		});
		
		// The 500-character limit matches the maximum stated in the tooltip. Keep the two in step.
		txtInfAdicionais.setTextLimit(500);
		txtInfAdicionais.setToolTipText("Informações adicionais complementam a descrição do produto (máximo 500 caracteres)");
		formToolkit.adapt(txtInfAdicionais, true, true);
		txtInfAdicionais.setMessage("Insira informações relacionadas ao material, composição ou algum outro detalhe importante.");
	}

    /**
     * Cria o TabItem Gourmet, com o status inicial, o tempo máximo de preparo e os grupos de impressão do produto
     */
    private void tabItemGourmet() {
        // Builds the tab against the shared tabFolder, so tabFolder must already exist when this
        // runs.
        TabItem tbtmGourmet = new TabItem(tabFolder, SWT.NONE);
        tbtmGourmet.setImage(ResourceManager.getPluginImage("mesa/talheres16.png"));
        tbtmGourmet.setText("Gourmet");

        Composite compositeGourmet = formToolkit.createComposite(tabFolder, SWT.NONE);
        tbtmGourmet.setControl(compositeGourmet);
        formToolkit.paintBordersFor(compositeGourmet);
        compositeGourmet.setLayout(new GridLayout(6, false));

        Label lblStatusInicial = new Label(compositeGourmet, SWT.NONE);
        lblStatusInicial.setText("Status inicial");
        formToolkit.adapt(lblStatusInicial, true, true);
        lblStatusInicial.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));

        Label lblTempoMaximo = new Label(compositeGourmet, SWT.NONE);
        lblTempoMaximo.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
        formToolkit.adapt(lblTempoMaximo, true, true);
        lblTempoMaximo.setText("Tempo máximo");
        // Two empty labels fill the last two cells of the six-column grid, so the combo and
        // spinner start on a fresh row under their labels.
        new Label(compositeGourmet, SWT.NONE);
        new Label(compositeGourmet, SWT.NONE);

        cvStatusGourmet = new ComboViewer(compositeGourmet, SWT.READ_ONLY);
        cvStatusGourmet.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                return ((StatusItemContaGourmetEnum) element).getDescricao();
            }
        });
        cvStatusGourmet.setContentProvider(ArrayContentProvider.getInstance());
        // Only these three statuses can be chosen as the initial status; the label provider casts
        // every element to StatusItemContaGourmetEnum, so any other element type in the input
        // would fail with a ClassCastException.
        cvStatusGourmet.setInput(Arrays.asList(new StatusItemContaGourmetEnum[]{
                StatusItemContaGourmetEnum.PEDIDO, StatusItemContaGourmetEnum.EM_PREPARO, StatusItemContaGourmetEnum.ENTREGUE
        }));

        Combo comboStatusGourmet = cvStatusGourmet.getCombo();
        comboStatusGourmet.setToolTipText("Status inicial do produto. A partir deste status o sistema irá direcionar o produto para cozinha ou bodega");
        GridData gdComboStatusGourmet = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
        gdComboStatusGourmet.widthHint = 100;
        comboStatusGourmet.setLayoutData(gdComboStatusGourmet);
        formToolkit.paintBordersFor(comboStatusGourmet);

        spinnerTempoMaximo = new Spinner(compositeGourmet, SWT.BORDER);
        formToolkit.adapt(spinnerTempoMaximo);
        formToolkit.paintBordersFor(spinnerTempoMaximo);

        Label lblMinutos = new Label(compositeGourmet, SWT.NONE);
        formToolkit.adapt(lblMinutos, true, true);
        lblMinutos.setText("minutos");

        Label lblMensagemTempoMaximoPreparo = new Label(compositeGourmet, SWT.NONE);
        lblMensagemTempoMaximoPreparo.setText("O tempo máximo que este produto poderá levar para ser preparado. Ao atingir este tempo o sistema dispara um alerta.");
        lblMensagemTempoMaximoPreparo.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.ITALIC));
        formToolkit.adapt(lblMensagemTempoMaximoPreparo, true, true);
        // Empty filler cell that completes the second row of the six-column grid before the
        // section, which spans all six columns.
        new Label(compositeGourmet, SWT.NONE);

        Section sctnGrupoDeImpressao = formToolkit.createSection(compositeGourmet, Section.TITLE_BAR);
        sctnGrupoDeImpressao.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 6, 1));
        formToolkit.paintBordersFor(sctnGrupoDeImpressao);
        sctnGrupoDeImpressao.setText("Grupo de impressão");

        Composite compositeGrupoImpressao = new Composite(sctnGrupoDeImpressao, SWT.NONE);
        formToolkit.adapt(compositeGrupoImpressao);
        formToolkit.paintBordersFor(compositeGrupoImpressao);
        sctnGrupoDeImpressao.setClient(compositeGrupoImpressao);
        compositeGrupoImpressao.setLayout(new GridLayout(1, false));

        tvGrupoImpressao = new TableViewer(compositeGrupoImpressao, SWT.BORDER | SWT.FULL_SELECTION);
        // ArrayContentProvider accepts an array or collection as input; every row is then cast to
        // ItemGrupoImpressao by the column label providers and sorters below.
        tvGrupoImpressao.setContentProvider(ArrayContentProvider.getInstance());

        tableGrupoImpressao = tvGrupoImpressao.getTable();
        tableGrupoImpressao.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        tableGrupoImpressao.setLinesVisible(true);
        tableGrupoImpressao.setHeaderVisible(true);
        formToolkit.paintBordersFor(tableGrupoImpressao);

        TableViewerColumn tvcCodigo = new TableViewerColumn(tvGrupoImpressao, SWT.NONE);
        tvcCodigo.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                // Assumes every item has a group print with a non-null code; a null at either
                // point throws a NullPointerException while the row is painted.
                return ((ItemGrupoImpressao) element).getGrupoImpressao().getCodigo().toString();
            }
        });
        // The sorter registers itself on the column when constructed, so the instance needs no
        // reference; sorting compares the raw code, not the displayed string.
        new TableViewerColumnSorter(tvcCodigo) {
            @Override
            protected Object getValue(Object o) {
                return ((ItemGrupoImpressao) o).getGrupoImpressao().getCodigo();
            }
        };
        TableColumn tblclmnCodigo = tvcCodigo.getColumn();
        tblclmnCodigo.setWidth(70);
        tblclmnCodigo.setText("Codigo");

        TableViewerColumn tvcNome = new TableViewerColumn(tvGrupoImpressao, SWT.NONE);
        tvcNome.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return ((ItemGrupoImpressao) element).getGrupoImpressao().getNome();
            }
        });
        new TableViewerColumnSorter(tvcNome) {
            @Override
            protected Object getValue(Object o) {
                return ((ItemGrupoImpressao) o).getGrupoImpressao().getNome();
            }
        };
        TableColumn tblclmnNome = tvcNome.getColumn();
        tblclmnNome.setWidth(160);
        tblclmnNome.setText("Nome");

        TableViewerColumn tvcImpressora = new TableViewerColumn(tvGrupoImpressao, SWT.NONE);
        tvcImpressora.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return ((ItemGrupoImpressao) element).getGrupoImpressao().getNomeImpressora();
            }
        });
        new TableViewerColumnSorter(tvcImpressora) {
            @Override
            protected Object getValue(Object o) {
                return ((ItemGrupoImpressao) o).getGrupoImpressao().getNomeImpressora();
            }
        };
        TableColumn tblclmnImpressora = tvcImpressora.getColumn();
        tblclmnImpressora.setWidth(160);
        tblclmnImpressora.setText("Impressora");

        TableViewerColumn tvcLocalizacao = new TableViewerColumn(tvGrupoImpressao, SWT.NONE);
        tvcLocalizacao.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return ((ItemGrupoImpressao) element).getGrupoImpressao().getLocalizacao();
            }
        });
        new TableViewerColumnSorter(tvcLocalizacao) {
            @Override
            protected Object getValue(Object o) {
                return ((ItemGrupoImpressao) o).getGrupoImpressao().getLocalizacao();
            }
        };
        TableColumn tblclmnLocalizacao = tvcLocalizacao.getColumn();
        tblclmnLocalizacao.setWidth(170);
        tblclmnLocalizacao.setText("Localização");

        Menu menu = new Menu(tableGrupoImpressao);
        tableGrupoImpressao.setMenu(menu);

        MenuItem mntmAdicionar = new MenuItem(menu, SWT.NONE);
        mntmAdicionar.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // A null return means the dialog closed without a choice, and then nothing is
                // changed.
                GrupoImpressao grupoImpressaoSelecionado = DialogHelper.openGrupoImpressaoSelecionDialog();
                if (grupoImpressaoSelecionado != null) {
                    // O mesmo grupo de impressão não é vinculado duas vezes ao produto
                    for (ItemGrupoImpressao igiTemp : viewModel.getProduto().getItemGrupoImpressao()) {
                        // The check is by id, so a group already linked is skipped even when the
                        // dialog returns a different instance; both ids must be non-null or equals
                        // throws.
                        if (igiTemp.getGrupoImpressao().getId().equals(grupoImpressaoSelecionado.getId())) {
                            // Returning on a duplicate leaves the list and the table as they were,
                            // with no message to the user.
                            return;
                        }
                    }
                    ItemGrupoImpressao igi = new ItemGrupoImpressao();
                    // The new link takes the logged-in company and points back to the product, so
                    // both sides of the relation are set before it is added.
                    igi.setEmpresa(EmpresaHelper.getEmpresaLogada());
                    igi.setProduto(viewModel.getProduto());
                    igi.setGrupoImpressao(grupoImpressaoSelecionado);
                    // The item is added straight into the product's own list; the refresh below is
                    // needed because the viewer is not notified of changes to that list.
                    viewModel.getProduto().getItemGrupoImpressao().add(igi);
                    tvGrupoImpressao.refresh();
                }
            }
        });
        mntmAdicionar.setImage(ResourceManager.getPluginImage("funcoes/plus16.png"));
        mntmAdicionar.setText("Adicionar");

        MenuItem mntmRemover = new MenuItem(menu, SWT.NONE);
        mntmRemover.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Removal is handled in removerGrupoImpressao, which works on the table's current
                // selection.
                removerGrupoImpressao();
            }
        });
        mntmRemover.setImage(ImageEnum.ICONE_REMOVER.getImage());
        mntmRemover.setText("Remover");

        // The checkbox is a child of the section, not of the table composite, because
        // setTextClient places it in the section's title bar.
        btnNoSolicitarVinculao = new Button(sctnGrupoDeImpressao, SWT.CHECK);
        btnNoSolicitarVinculao.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // When the box is checked, the table and its context menu are disabled; the linked
                // groups in the product are kept and are not cleared here.
                tableGrupoImpressao.setEnabled(!Button.class.cast(e.getSource()).getSelection());
            }
        });
        btnNoSolicitarVinculao.setToolTipText("Este produto não sera gerado no comprovante do pedido.");
        formToolkit.adapt(btnNoSolicitarVinculao, true, true);
        sctnGrupoDeImpressao.setTextClient(btnNoSolicitarVinculao);
        btnNoSolicitarVinculao.setText("Não utilizar grupo de impressão");
        // Uses the title bar's gradient background so the checkbox blends into the section header
        // instead of showing its default background.
        btnNoSolicitarVinculao.setBackground(sctnGrupoDeImpressao.getTitleBarGradientBackground());
    }
	
	/**
	 * Adds the "Tabelas de preço" tab only when the logged company's preferences turn on price
	 * tables per product; otherwise tvTabelasPreco and mntmDesfazerPadrao stay null, so
	 * adicionarTabela and isTabelaPadrao must not run.
	 */
	public void tabItemTabelaPreco() {
		//Tabela de Preço
		if (PreferenciaHelper.getPreferenciaEmpresaLogada() != null && PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPrecoProduto()) {
			TabItem tbtmTabelasPreco = null;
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
					// A code typed in the field is looked up when Enter or Tab is released; empty
					// text does nothing. The text is selected afterwards so the next code can be
					// typed over it.
					if (e.character == SWT.CR || e.character == SWT.TAB) {
						if (txtAdicionarTabelasPreco.getText() != null && !txtAdicionarTabelasPreco.getText().isEmpty()) {
							TabelaPreco tabela = serviceTabelaPreco.findByCodigo(txtAdicionarTabelasPreco.getText());
							if (tabela == null) {
								NotifierHelper.notifyErro("Erro ao adicionar", "Tabela de preço não cadastrada ou desativada.");
							} else {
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
					TabelaPreco selecionado = DialogHelper.openTabelasPrecoSelectionDialogList(serviceTabelaPreco.findAll(EmpresaHelper.getEmpresaLogada()), true);
					if (selecionado != null) {
						adicionarTabela(selecionado);
					}
				}
			});
			btnBuscarTabelasPreco.setImage(ImageEnum.ICONE_BUSCAR.getImage());

			tvTabelasPreco = new TableViewer(compositeTabelaPreco, SWT.BORDER | SWT.FULL_SELECTION);
			tvTabelasPreco.setContentProvider(ArrayContentProvider.getInstance());
			// Keeps the "unset default" item enabled only while the selected row is already the
			// default table.
			tvTabelasPreco.addSelectionChangedListener(new ISelectionChangedListener() {
				public void selectionChanged(SelectionChangedEvent event) {
					mntmDesfazerPadrao.setEnabled(isTabelaPadrao());
				}
			});

			Table tableTabelasPreco = tvTabelasPreco.getTable();
			formToolkit.adapt(tableTabelasPreco, true, true);
			tableTabelasPreco.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 3));
			tableTabelasPreco.setLinesVisible(true);
			tableTabelasPreco.setHeaderVisible(true);

			// This local shadows the tvcCodigo field, which therefore stays null.
			TableViewerColumn tvcCodigo = new TableViewerColumn(tvTabelasPreco, SWT.NONE);
			tvcCodigo.setLabelProvider(new ColumnLabelProvider() {

				@Override
				public Image getImage(Object element) {
					// Rows marked as default show a green marker icon in the code column.
					ProdutoTabelaPreco tabela = (ProdutoTabelaPreco) element;
					if (tabela.getPadrao()) {
						String path = Cores.GREEN.getPath16();
						return ResourceManager.getPluginImage("br.com.velvonor.ecf", path);
					}

					return null;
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

			// The viewer reads the product's own list, so add and remove below change that list
			// directly and only need refresh().
			tvTabelasPreco.setInput(viewModel.getProduto().getProdutoTabelasPreco());
			Menu menuTabelasPreco = new Menu(tableTabelasPreco);
			tableTabelasPreco.setMenu(menuTabelasPreco);

			MenuItem mntmPadrao = new MenuItem(menuTabelasPreco, SWT.NONE);
			mntmPadrao.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					IStructuredSelection selecao = (IStructuredSelection) tvTabelasPreco.getSelection();
					if (selecao.isEmpty()) {
						NotifierHelper.notifyWarn("Atenção!", "Selecione uma tabela de preço!");
						return;
					}

					// Desmarca todas, depois marca a selecionada
					for (ProdutoTabelaPreco tabela : viewModel.getProduto().getProdutoTabelasPreco()) {
						tabela.setPadrao(false);
					}
					ProdutoTabelaPreco selecionada = (ProdutoTabelaPreco) selecao.getFirstElement();
					selecionada.setPadrao(true);
					tvTabelasPreco.refresh();
				}
			});
			mntmPadrao.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/funcoes/check16.png"));
			mntmPadrao.setText("Tornar tabela padrão");

			mntmDesfazerPadrao = new MenuItem(menuTabelasPreco, SWT.NONE);
			mntmDesfazerPadrao.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					IStructuredSelection selecao = (IStructuredSelection) tvTabelasPreco.getSelection();
					if (selecao.isEmpty()) {
						NotifierHelper.notifyWarn("Atenção!", "Selecione uma tabela de preço!");
						return;
					}
					// Only the first selected row is changed; the table is single-selection, so
					// that is the whole selection.
					ProdutoTabelaPreco selecionada = (ProdutoTabelaPreco) selecao.getFirstElement();
					selecionada.setPadrao(false);
					tvTabelasPreco.refresh();
				}
			});
			mntmDesfazerPadrao.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/funcoes/cancelar16.png"));
			mntmDesfazerPadrao.setText("Desmarcar como tabela padrão");

			MenuItem mntmRemover = new MenuItem(menuTabelasPreco, SWT.NONE);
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
					tvTabelasPreco.refresh();
				}

			});
			mntmRemover.setImage(ImageEnum.ICONE_REMOVER.getImage());
			mntmRemover.setText("Remover");
		}
	}
	
	/**
	 * Links a price table to the product; duplicates are detected through
	 * ProdutoTabelaPreco.contains, i.e. its equals, so a pair already in the list is rejected with
	 * an error message instead of being added twice.
	 */
	private void adicionarTabela(TabelaPreco tabela) {
		ProdutoTabelaPreco ptp = new ProdutoTabelaPreco(viewModel.getProduto(), tabela);
		if (viewModel.getProduto().getProdutoTabelasPreco().contains(ptp)) {
			MessageHelper.openErrorStatus("Não foi possível adicionar tabela", "Tabela de preço já foi vinculada a esse cliente!");
		} else {
			viewModel.getProduto().getProdutoTabelasPreco().add(ptp);
			tvTabelasPreco.refresh();
		}
	}
	
	/**
	 * Returns false when nothing is selected, since getFirstElement() gives null on an empty
	 * selection.
	 */
	private boolean isTabelaPadrao() {
		IStructuredSelection selecao = (IStructuredSelection) tvTabelasPreco.getSelection();
		ProdutoTabelaPreco selecionada = (ProdutoTabelaPreco) selecao.getFirstElement();
		if (selecionada == null) {
			return false;
		}
		return selecionada.getPadrao();
	}
	
	/**
	 * True only for a product not yet saved (null id) that did not originate from an incoming
	 * invoice; a null product or any saved product gives false.
	 */
	public boolean isHabilitadoNotaCompra() {
		if (viewModel.getProduto() == null) {
			return false;
		} else if (viewModel.getProduto().isOrigemNotaEntrada()) {
			return false;
		} else if (viewModel.getProduto().getId() == null) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Creates the fuel tab for petroleum-derived products and disposes it otherwise, then rebinds
	 * so bindings match the tabs now present. The same pattern is used for the tabs below.
	 */
	protected void ativarDesativarTabCombustivel() {
		if (viewModel.getProduto().isDerivadoPetroleo()) {
			tabItemCombustivel();
		} else {
			if (tbtmCombustvel != null) {
				tbtmCombustvel.dispose();
			}
		}
		
		initDataBinding();
	}
	
	protected void ativarDesativarTabTributacaoDiferenciada() {
		if (viewModel.getProduto().isTributacaoDiferenciada()) {
			tabItemTributacaoDiferenciada();
		} else {
			if (tbtmTributacaoDiferenciada != null) {
				tbtmTributacaoDiferenciada.dispose();
			}
		}
		
		initDataBinding();
	}
	
	protected void ativarDesativarTabComponentesPizza() {
		if (viewModel.getProduto().isComponentePizza()) {
			tabItemComponentesPizza();
		} else {
			if (tbtmComponentePizza != null) {
				tbtmComponentePizza.dispose();
			}
		}

		initDataBinding();
	}
	
	protected void ativarDesativarTabMedicamento() {
		if (viewModel.getProduto().isProdutoMedicamento()) {
			tabItemMedicamento();
		} else {
			if (tbtmProdutoMedicamento != null) {
				tbtmProdutoMedicamento.dispose();
			}
		}

		initDataBinding();
	}
	
	public void selecionarDepartamento() {
		Departamento departamento = DialogHelper.openDepartamentoSelectionDialog();
		if (departamento != null) {
			viewModel.getProduto().setDepartamento(departamento);
			txtDepartamento.setText(departamento.getNomeExibicao());
		}
		
	}
	
	/**
	 * When the product has a department the subdepartment dialog is limited to it; without one
	 * every subdepartment is offered.
	 */
	public void selecionarSubdepartamento() {
		Departamento dep = viewModel.getProduto().getDepartamento();
		Subdepartamento subdepartamento = dep != null ? DialogHelper.openSubdepartamentoSelectionDialog(dep) : DialogHelper.openSubdepartamentoSelectionDialog();
		if (subdepartamento != null) {
			viewModel.getProduto().setSubdepartamento(subdepartamento);
			txtSubdepartamento.setText(subdepartamento.getNomeExibicao());
		}
	}
	
	/**
	 * Sets the commercial unit on the product and updates the sale-unit text and the plural label,
	 * e.g. "UNIDADE(S)".
	 */
	void selecionarUnidadeMedida() {
		UnidadeMedida unidadeMedida = DialogHelper.openUnidadeMedidaSelectionDialog();
		if (unidadeMedida != null) {
			viewModel.getProduto().setUnidadeMedidaComercial(unidadeMedida);
			txtUniComercial.setText(unidadeMedida.getSigla());
			txtUnVenda.setText(unidadeMedida.getDescricao().toUpperCase());
			lblMsgInformativa2.setText(txtUnVenda.getText() + ("(S)"));
			lblMsgInformativa2.redraw();
		}
	}
	
	/**
	 * Only the purchase-unit text and label change here; the chosen unit is not set on the
	 * product.
	 */
	void selecionarUnidadeMedidaCompra() {
		UnidadeMedida unidadeMedida = DialogHelper.openUnidadeMedidaSelectionDialog();
		if (unidadeMedida != null) {
			txtUnCompra.setText(unidadeMedida.getDescricao().toUpperCase());
			lblMensagemInformativa.setText("Um(a) " + txtUnCompra.getText() + " equivale a ");
			lblMsgInformativa2.redraw();
		}
	}
	
	public void selecionarMarca() {
		Marca marca = DialogHelper.openMarcaSelectionDialog();
		if (marca != null) {
			viewModel.getProduto().setMarca(marca);
			txtMarca.setText(marca.toString());
		}
	}
	
	/**
	 * Clears the product's image bytes, shows the placeholder and re-enables selection since the
	 * image is now null.
	 */
	protected void removerImagemProduto() {
		try {
			viewModel.getProduto().setImagemProduto(null);
			lblImagem.setImage(getLogoPDV(viewModel.getProduto()));
			btnSelecionarImagem.setEnabled(viewModel.getProduto().getImagemProduto() == null);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}
	
	public void selecionarImagem() {
		try {
			FileDialog file = new FileDialog(ShellHelper.getActiveShell());
			file.setText("Selecione uma imagem");
			file.setFilterExtensions(new String[] { "*.jpg", "*.jpeg" });
			file.setFilterNames(new String[] { "Arquivos de imagem" });
			String caminho = "";
			String arquivo = "";
			caminho = file.open();
			arquivo = file.getFileName();
			// FileDialog.getFileName() returns an empty string when the dialog is cancelled, which
			// is what this check relies on; caminho is null in that case and is only used past it.
			if (!arquivo.equals("")) {
				Image image = ImageHelper.criarImagem(caminho);
				// Pictures taller than 800 or wider than 600 are shrunk to 600x800 and written
				// to a temporary copy before reading it, so the stored bytes come from the
				// resized copy, not the original. A 1024x768 image is left untouched on disk.
				String caminhoImagem = caminho;
				if (image.getBounds().height > 800 || image.getBounds().width > 600) {
					image = ImageHelper.resizeImagem(image, 600, 800);
					File temp = File.createTempFile("imagem-produto", ".jpg");
					temp.deleteOnExit();
					caminhoImagem = temp.getAbsolutePath();
					ImageHelper.substituirImagem(caminhoImagem, image);
				}
				File origem = new File(caminhoImagem);
				viewModel.getProduto().setImagemProduto(ImageHelper.imageToByte(origem));
				// The select button stays enabled only while the company preference has no ECF
				// image, unlike removerImagemProduto, which ties it to the product's own image.
				btnSelecionarImagem.setEnabled(PreferenciaHelper.getPreferenciaEmpresaLogada().getImagemEcf() == null);
				btnRemoverImagem.setEnabled(true);
				lblImagem.setImage(getLogoPDV(viewModel.getProduto()));
			}
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			// Any failure while reading, resizing or converting the file is logged and shown as a
			// generic notification; the product keeps whatever image it had before.
			NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao adicionar a imagem. Tente novamente.");
		}
	}

	/**
	 * Builds the preview image for the product: with no stored bytes it scales the bundled
	 * "semFoto.jpg" placeholder to 180x120. Stored bytes are decoded into a new Image on the
	 * current display; a square image (say 500x500) goes to 120x120 and any other shape (say
	 * 800x600) to 180x120, so non-square pictures are stretched to that fixed size rather than
	 * scaled proportionally.
	 */
	private static Image getLogoPDV(Produto produto) {
		Image pluginImage = ResourceManager.getPluginImage("produto/semFoto.jpg");
		int widthDefault = 180;
		int heightDefault = 120;
		// imagem quadrada
		int sizeDefault = 120;
		// Display.getCurrent() is only non-null on the UI thread, so this method must be called
		// from SWT event or UI code.
		if ((produto != null) && (produto.getImagemProduto() != null)) {
			ByteArrayInputStream baots = new ByteArrayInputStream(produto.getImagemProduto());
			pluginImage = new Image(Display.getCurrent(), baots);
			if (pluginImage.getImageData().width == pluginImage.getImageData().height) {
				pluginImage = ImageHelper.resizeImagem(pluginImage, sizeDefault, sizeDefault);
			} else {
				pluginImage = ImageHelper.resizeImagem(pluginImage, widthDefault, heightDefault);
			}
		} else {
			pluginImage = ImageHelper.resizeImagem(pluginImage, widthDefault, heightDefault);
		}
		return pluginImage;
	}

	@Override
	protected void setAsyncFocus() {
		// Focus is requested asynchronously, so the field may already be disposed when this runs.
		if (txtCodigoInterno != null && !txtCodigoInterno.isDisposed())
			txtCodigoInterno.setFocus();
	}
	
	protected void selecionarEstado() {
		Estado estado = DialogHelper.openEstadoSelectionDialog();
		if (estado != null) {
			// Assumes the product has a fuel record; rebinding refreshes fields that show the
			// consumption state.
			viewModel.getProduto().getCombustivel().setEstadoConsumo(estado);
			initDataBinding();
		}	
	}

	/**
	 * The decoration is hidden and the method returns early when the field is empty. No lookup is
	 * made for blank input.
	 */
	protected void digitouNcm() {		
		if (txtNcms.getText() == null || txtNcms.getText().isEmpty()) {
			ncmDecoration.hide();
			return;
		}
		String ncm = txtNcms.getText();
		List<NCM> encontrados = ncmService.findAllVigenteByNumero(ncm);
		// No NCM of that number: the single-result path below reads element 0 directly.
		if (encontrados == null || encontrados.isEmpty()) {
			btnParametrosNcm.setEnabled(false);
			NotifierHelper.notifyWarn("Atenção!", "Nenhum NCM encontrado.");
			ncmDecoration.hide();
			return;
		}
		// Several valid NCMs share the typed number, so the user picks one by description.
		// Cancelling the dialog leaves the product unchanged.
		if (encontrados.size() > 1) {
			ElementListSelectionDialog elsd = new ElementListSelectionDialog(ShellHelper.getActiveShell(),
					new LabelProvider() {

						@Override
						public String getText(Object element) {
							return ((NCM) element).getDescricao();
						}

					});
			elsd.setElements(encontrados.toArray());
			elsd.setTitle("NCMs");
			elsd.setMessage("Selecione um NCM");
			if (elsd.open() == ElementListSelectionDialog.OK) {
				NCM encontrado = (NCM) elsd.getFirstResult();
				boolean semNcm = viewModel.getProduto().getNcm() == null;
				boolean ncmDiferente = !encontrado.getNumero().equals(viewModel.getProduto().getNcm());
				// The product, the field, the exception number and the CEST are updated only when
				// the chosen NCM differs from the stored one or none is stored. This avoids
				// overwriting a CEST already chosen for the same NCM.
				if (semNcm || ncmDiferente) {
					viewModel.getProduto().setNcm(encontrado.getNumero());
					viewModel.getProduto().setNumeroExcecao(encontrado.getExcecao());
					txtNcms.setText(encontrado.getNumero());
					txtNcmDesc.setText(encontrado.getDescricao() != null ? encontrado.getDescricao() : "");
					btnParametrosNcm.setEnabled(true);
					buscarCest(encontrado.getNumero());
				}
			}
		} else {
			NCM encontrado = encontrados.get(0);
			// When the single entry is null, the warning is shown, both fields and the product NCM
			// are cleared, and focus returns to the input so the user can retype.
			if (encontrado == null) {
				String msg = MessageFormat.format("O NCM ({0}) não foi encontrado.", ncm);
				NotifierHelper.notifyWarn("Atenção!", msg);
				txtNcms.setText("");
				txtNcmDesc.setText("");
				txtNcms.forceFocus();
				viewModel.getProduto().setNcm(null);
				return;
			} else {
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
	}

	private void buscarCest(String ncm) {
		// The CEST lookup runs only for NCM codes of exactly 8 characters. Shorter or longer
		// entries leave the CEST untouched.
		if (ncm.length() != 8) {
			return;
		}
		CESTService cestService = new CESTService();
		List<CEST> cestList = cestService.findTabelaByNcmVigencia(ncm);
		// When no CEST is found, the current CEST is kept. A warning appears only when the invoice
		// module is present and the NF-e environment is homologação.
		if (cestList.isEmpty()) {
			if (ModuloHelper.containsNotaFiscal()) {
				if (PreferenciaHelper.getAmbienteNfe().equals(AmbienteEnum.HOMOLOGACAO)) {
					NotifierHelper.notifyWarn("Atenção!", "Não encontrado o CEST para este NCM!");
				}
			}
			return;
		}
		// When several CESTs match, the user picks one by code and description. With exactly one
		// match, it is applied without asking.
		if (cestList.size() > 1) {
			ElementListSelectionDialog dialogCest = new ElementListSelectionDialog(ShellHelper.getActiveShell(),
					new LabelProvider() {
						@Override
						public String getText(Object element) {
							return ((CEST) element).getCest() + " - " + ((CEST) element).getDescricaoCest();
						}
					});
			dialogCest.setElements(cestList.toArray());
			dialogCest.setTitle("CEST");
			dialogCest.setMessage("Escolha o CEST conforme a descrição mais adequada");
			if (dialogCest.open() == ElementListSelectionDialog.OK) {
				CEST cest = (CEST) dialogCest.getFirstResult();
				if (cest != null) {
					viewModel.getProduto().setCest(cest.getCest());
					txtCest.setText(cest.getCest());
				}
			}
		} else {
			viewModel.getProduto().setCest(cestList.get(0).getCest());
			txtCest.setText(cestList.get(0).getCest());
		}
	}

	/**
	 * The NCM fields are filled only for a product that already has an id. A new product keeps the
	 * fields empty.
	 */
	private void carregarTextoNcmCst() {
		Produto produto = viewModel.getProduto();
		if (produto != null && produto.getId() != null) {
			atualizarCamposNcmCst();
		}
	}

	private void atualizarCamposNcmCst() {
		Produto produto = viewModel.getProduto();
		// The NCM parameters button is enabled only while the product has an NCM.
		boolean isNcm = produto.getNcm() == null ? false : true;
		if (isNcm)
		btnParametrosNcm.setEnabled(true);
		else
		btnParametrosNcm.setEnabled(false);
		txtNcms.setText((isNcm ? produto.getNcm() : ""));
		txtNcmDesc.setText((viewModel.getNcmProduto() == null ? "" : viewModel.getNcmProduto().getDescricao()));
	}

	/**
	 * The margin is computed only when both values exist and the purchase value is positive. Any
	 * other case stores and shows zero, which also avoids dividing by a zero cost.
	 */
	private void calcularPercentualMargem() {
		BigDecimal percentual = BigDecimal.ZERO;
		if ((viewModel.getProduto().getValorCompra() != null) && (viewModel.getProduto().getValorUnitarioComercial() != null)) {
			if ((viewModel.getProduto().getValorCompra().compareTo(BigDecimal.ZERO) > 0)) {
				percentual = MoneyHelper.calcularPercentualLucro(viewModel.getProduto().getValorCompra(),
						viewModel.getProduto().getValorUnitarioComercial());
			}
		}
		viewModel.getProduto().setPercentualLucro(percentual);
		// The currency formatter's "R$ " prefix is stripped, which leaves only the number. This
		// only works when the default locale is pt-BR.
		txtPercLucro.setText(NumberFormat.getCurrencyInstance().format(percentual).replace("R$ ", ""));
	}

	public void atualizaValoresIniciaisPrecificacao() {
		// A missing profit percentage is shown as 0,00 in the desired-margin field.
		BigDecimal percentualLucro = viewModel.getProduto().getPercentualLucro()!= null?viewModel.getProduto().getPercentualLucro():new BigDecimal(0);
		// The purchase value is passed to the formatter without a null check, unlike the profit
		// percentage above, which falls back to zero.
		txtCustoAquisicao.setText(NumberFormat.getCurrencyInstance().format(viewModel.getProduto().getValorCompra()).replace("R$ ", ""));
		txtMargemLucroDesejada.setText(NumberFormat.getCurrencyInstance().format(percentualLucro).replace("R$ ", ""));
	}

	public void calcularValorVendaPrecificacao() {
		BigDecimal valorVendaPrecificacao = BigDecimal.ZERO;
		BigDecimal custoTotal = BigDecimal.ZERO;
		BigDecimal valorLucroDesejado = BigDecimal.ZERO;

		// Text is converted from pt-BR form to a BigDecimal literal by dropping thousand dots and
		// turning the comma into a point. For example, "1.234,56" becomes 1234.56. An empty or
		// non-numeric field throws NumberFormatException. The parsed values are never null, so the
		// null checks below always pass.
		BigDecimal custoAquisicao = new BigDecimal(txtCustoAquisicao.getText().replace(".","").replace(",", "."));
		BigDecimal custosVariaveisUnitarios = new BigDecimal(txtCustosVariaveisUnitarios.getText().replace(".","").replace(",", "."));
		BigDecimal custosIndiretosFabricacao = new BigDecimal(txtCustosIndiretosFabricacao.getText().replace(".","").replace(",", "."));
		BigDecimal custosAdicionais = new BigDecimal(txtCustosAdicionais.getText().replace(".","").replace(",", "."));
		
		// In percentage mode the additional-costs field is a rate applied to the acquisition cost.
		// In reais mode it is used as an absolute amount.
		if(btnPorcentagem.getSelection()) {
			custosAdicionais = MoneyHelper.aplicarPorcentagem(custoAquisicao,custosAdicionais);		
		}
		
		BigDecimal margemLucroDesejada = new BigDecimal(txtMargemLucroDesejada.getText().replace(".","").replace(",", "."));
		BigDecimal impostoVendasDesejada = new BigDecimal(txtTaxaImpostoVendas.getText().replace(".","").replace(",", "."));

		if (custoAquisicao != null && custosVariaveisUnitarios != null && custosIndiretosFabricacao != null ) {
			custoTotal = (custoAquisicao.add(custosVariaveisUnitarios).add(custosIndiretosFabricacao).add(custosAdicionais));
		} 
		
		if (margemLucroDesejada != null) {
			// Profit is a percentage of the total cost. For example, a total cost of 100,00 at 20
			// gives 20,00, rounded half-up to the configured unit-value decimals.
			valorLucroDesejado = custoTotal.multiply(margemLucroDesejada.divide(new BigDecimal("100"))).setScale(casasAposVirgulaValorUnitario, BigDecimal.ROUND_HALF_UP);
		}
		//Valor de venda = (Custo Total + Lucro Desejado)/(1 - (Taxa Desejada/100))
		BigDecimal divisorImpostoVendas = BigDecimal.ONE.subtract(impostoVendasDesejada.divide(new BigDecimal("100")));		
		// For example, a total of 120,00 with a sales tax of 10 is 120 / 0.90 = 133,33. This keeps
		// the tax share inside the final price. A tax rate of 100 gives a zero divisor and throws
		// ArithmeticException.
		valorVendaPrecificacao = custoTotal.add(valorLucroDesejado).divide(divisorImpostoVendas, casasAposVirgulaValorUnitario, BigDecimal.ROUND_HALF_UP);
		
		// The result is copied into the purchase, margin, sale, commercial and suggested fields,
		// and into the model, so the other tabs show the same priced value.
		txtValorCompra.setText(NumberFormat.getCurrencyInstance().format(custoAquisicao).replace("R$ ", ""));
		txtPercLucro.setText(NumberFormat.getCurrencyInstance().format(margemLucroDesejada).replace("R$ ", ""));
		txtValorVenda.setText(NumberFormat.getCurrencyInstance().format(valorVendaPrecificacao).replace("R$ ", ""));
		txtValorComercial.setText(NumberFormat.getCurrencyInstance().format(valorVendaPrecificacao).replace("R$ ", ""));
		txtValorSugerido.setText(NumberFormat.getCurrencyInstance().format(valorVendaPrecificacao).replace("R$ ", ""));
		viewModel.getProduto().setValorUnitarioComercial(valorVendaPrecificacao);
		viewModel.getProduto().setValorSugerido(valorVendaPrecificacao);
	}

	public void calcularValorMarkup() {
		BigDecimal margemLucroDesejada = BigDecimal.ZERO;
		BigDecimal margemAcrescimo = BigDecimal.ZERO;
		BigDecimal custoProduto = BigDecimal.ZERO;
		BigDecimal valorMarkup = BigDecimal.ZERO;
		BigDecimal valorVenda = BigDecimal.ZERO;
		
		// Empty fields count as 0.00. A field that is not empty goes through the same pt-BR to
		// decimal conversion as the pricing method.
		margemAcrescimo = new BigDecimal(!"".equals(txtPercLucro.getText()) ? txtPercLucro.getText().replace(".", "").replace(",", ".") : "0.00");
		margemLucroDesejada = new BigDecimal(!"".equals(txtMarkup.getText()) ? txtMarkup.getText().replace(".", "").replace(",", ".") : "0.00");
		custoProduto = new BigDecimal(!"".equals(txtValorCompra.getText()) ? txtValorCompra.getText().replace(".", "").replace(",", ".") : "0.00");

		// Markup divides the cost by (1 - markup/100). For example, a cost of 100,00 with a markup
		// of 20 gives 100 / 0.80 = 125,00, rounded half-up to the configured number of unit-value
		// decimals. A markup of 100 makes the divisor zero and throws ArithmeticException.
		valorMarkup = custoProduto.divide(new BigDecimal("1").subtract(margemLucroDesejada.divide(new BigDecimal("100"))),casasAposVirgulaValorUnitario,BigDecimal.ROUND_HALF_UP);
		// This branch is taken whenever the markup is zero or negative. In that case the markup
		// result is not used as the sale price.
		if(margemLucroDesejada.compareTo(BigDecimal.ZERO) <= 0 
			&& (margemLucroDesejada.compareTo(BigDecimal.ZERO) <= 0 || margemAcrescimo.compareTo(BigDecimal.ZERO) <= 0)){

			// With no usable markup, the price is the stored purchase value plus its stored profit
			// percentage, and only when the typed margin is positive. Otherwise the sale price
			// stays zero. For example, 100,00 at 20% gives 20,00 + 100,00 = 120,00. This reads the
			// product model, not the text fields.
			if((margemAcrescimo.compareTo(BigDecimal.ZERO) > 0)){
				valorVenda = MoneyHelper.calcularValorPercentual(viewModel.getProduto().getValorCompra(), viewModel.getProduto().getPercentualLucro()).add(viewModel.getProduto().getValorCompra());
			}
		}else{
			valorVenda = valorMarkup;	
		}
		
		viewModel.getProduto().setValorSugerido(valorVenda);
		viewModel.getProduto().setValorUnitarioComercial(valorVenda);
		// A typed markup that is zero or negative shows 0,00 instead of the computed markup value.
		// An empty markup field still shows the computed value, which equals the cost.
		if((txtMarkup.getText() !=null && !txtMarkup.getText().isEmpty()) && (margemLucroDesejada.compareTo(BigDecimal.ZERO) <= 0)){
			txtValorVendaMarkup.setText("0,00");
		}else{
			txtValorVendaMarkup.setText(NumberFormat.getCurrencyInstance().format(valorMarkup).replace("R$ ", ""));

		}

		// Missing purchase value and profit percentage are normalised to zero after the
		// calculation, so later reads of the model do not see null.
		viewModel.getProduto().setValorCompra(viewModel.getProduto().getValorCompra() != null ? viewModel.getProduto().getValorCompra() : BigDecimal.ZERO);
		viewModel.getProduto().setPercentualLucro(viewModel.getProduto().getPercentualLucro() != null ? viewModel.getProduto().getPercentualLucro() : BigDecimal.ZERO);
	}

	/**
	 * This enables or disables every pricing input together, including the reais/percentage choice
	 * for additional costs.
	 */
	public void verificaUtilizarPrecificacao(boolean isUtilizarPrecificacao) {
		txtCustoAquisicao.setEnabled(isUtilizarPrecificacao);
		txtCustosVariaveisUnitarios.setEnabled(isUtilizarPrecificacao);
		txtCustosIndiretosFabricacao.setEnabled(isUtilizarPrecificacao);
		txtTaxaImpostoVendas.setEnabled(isUtilizarPrecificacao);
		txtMargemLucroDesejada.setEnabled(isUtilizarPrecificacao);
		txtCustosAdicionais.setEnabled(isUtilizarPrecificacao);
		btnPorcentagem.setEnabled(isUtilizarPrecificacao);
		btnReais.setEnabled(isUtilizarPrecificacao);

	}
	 

	/**
	 * The tab uses a three-column grid. Each label or field takes one cell and is followed by two
	 * empty labels, so every control starts a new row.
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
		lblExplicacaoTributacaoDif.setText("Na grande maioria dos casos, a quantidade e valor unitário dos produtos, tanto comercial quanto tributário, serão iguais!");

		Label lblExplicacaoTribDif2 = new Label(compositeTributacaoDiferenciada, SWT.NONE);
		lblExplicacaoTribDif2.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.ITALIC));
		lblExplicacaoTribDif2.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		formToolkit.adapt(lblExplicacaoTribDif2, true, true);
		lblExplicacaoTribDif2.setText("Eles só serão diferentes nos casos em que a legislação determine a tributação por uma unidade, e a venda seja feita por outra (exemplo: cigarros, tributados por vintena e vendidos por maço).");

		Label lblEanTributado = new Label(compositeTributacaoDiferenciada, SWT.NONE);
		lblEanTributado.setText("Código de Barras Tributado (EAN)");
		formToolkit.adapt(lblEanTributado, true, true);
		new Label(compositeTributacaoDiferenciada, SWT.NONE);
		new Label(compositeTributacaoDiferenciada, SWT.NONE);

		txtEanTrib = new Text(compositeTributacaoDiferenciada, SWT.BORDER);
		// Each field forwards key releases to the editor's standard shortcuts, so they work on
		// this tab too.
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
		new Label(compositeTributacaoDiferenciada, SWT.NONE);

		Label lblValorDeTributao = new Label(compositeTributacaoDiferenciada, SWT.NONE);
		lblValorDeTributao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblValorDeTributao, true, true);
		lblValorDeTributao.setText("Valor (unit.) de tributação");
		new Label(compositeTributacaoDiferenciada, SWT.NONE);
		new Label(compositeTributacaoDiferenciada, SWT.NONE);

		txtValorTrib = new Text(compositeTributacaoDiferenciada, SWT.BORDER);
		txtValorTrib.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});
		GridData gdtxtValorTrib = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdtxtValorTrib.widthHint = 100;
		txtValorTrib.setLayoutData(gdtxtValorTrib);
		formToolkit.adapt(txtValorTrib, true, true);
		new Label(compositeTributacaoDiferenciada, SWT.NONE);
		new Label(compositeTributacaoDiferenciada, SWT.NONE);
		
		Label lblQuantideParaTributao = new Label(compositeTributacaoDiferenciada, SWT.NONE);
		lblQuantideParaTributao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblQuantideParaTributao, true, true);
		lblQuantideParaTributao.setText("Quantidade para tributação");
		new Label(compositeTributacaoDiferenciada, SWT.NONE);
		new Label(compositeTributacaoDiferenciada, SWT.NONE);

		txtQtdeTrib = new Text(compositeTributacaoDiferenciada, SWT.BORDER);
		txtQtdeTrib.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});
		GridData gdtxtQtdeTrib = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdtxtQtdeTrib.widthHint = 100;
		txtQtdeTrib.setLayoutData(gdtxtQtdeTrib);
		formToolkit.adapt(txtQtdeTrib, true, true);
		new Label(compositeTributacaoDiferenciada, SWT.NONE);
		new Label(compositeTributacaoDiferenciada, SWT.NONE);
		
		Label lblUndDeTributao = new Label(compositeTributacaoDiferenciada, SWT.NONE);
		lblUndDeTributao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblUndDeTributao, true, true);
		lblUndDeTributao.setText("Unidade de tributação");
		new Label(compositeTributacaoDiferenciada, SWT.NONE);
		new Label(compositeTributacaoDiferenciada, SWT.NONE);

		txtUniTrib = new Text(compositeTributacaoDiferenciada, SWT.BORDER);
		txtUniTrib.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});
		GridData gdtxtUniTrib = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdtxtUniTrib.widthHint = 100;
		txtUniTrib.setLayoutData(gdtxtUniTrib);
		formToolkit.adapt(txtUniTrib, true, true);
		new Label(compositeTributacaoDiferenciada, SWT.NONE);
		new Label(compositeTributacaoDiferenciada, SWT.NONE);
	}
	private void tabItemMedicamento() {
		tbtmProdutoMedicamento = new TabItem(tabFolder, SWT.NONE);
		tbtmProdutoMedicamento.setImage(ResourceManager.getPluginImage("parametros/param16.png"));
		tbtmProdutoMedicamento.setText("Medicamento");
		
		Composite compositeProdutoMedicacao = new Composite(tabFolder, SWT.NONE);
		tbtmProdutoMedicamento.setControl(compositeProdutoMedicacao);
		formToolkit.paintBordersFor(compositeProdutoMedicacao);
		// Five columns: each visible field is followed by an empty Label acting as a spacer, so
		// every row reads field, gap, field, gap, field. Adding or removing a widget without its
		// matching spacer shifts every later cell into the wrong column.
		compositeProdutoMedicacao.setLayout(new GridLayout(5, false));
		
		Label lblCodigoProdutoAnvisa = new Label(compositeProdutoMedicacao, SWT.NONE);
		lblCodigoProdutoAnvisa.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lblCodigoProdutoAnvisa.setText("Código de Produto da ANVISA");
		formToolkit.adapt(lblCodigoProdutoAnvisa, true, true);
		new Label(compositeProdutoMedicacao, SWT.NONE);
		
		Label labelNumeroLote = new Label(compositeProdutoMedicacao, SWT.NONE);
		labelNumeroLote.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		labelNumeroLote.setText("Número do Lote");
		formToolkit.adapt(labelNumeroLote, true, true);
		new Label(compositeProdutoMedicacao, SWT.NONE);
		
		Label lblDataDeFabricao = new Label(compositeProdutoMedicacao, SWT.NONE);
		lblDataDeFabricao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lblDataDeFabricao.setText("Data de Fabricação");
		formToolkit.adapt(lblDataDeFabricao, true, true);
		
		txtCodigoProdutoAnvisa = new Text(compositeProdutoMedicacao, SWT.BORDER);
		GridData gd_txtCodigoProdutoAnvisa = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_txtCodigoProdutoAnvisa.widthHint = 259;
		txtCodigoProdutoAnvisa.setLayoutData(gd_txtCodigoProdutoAnvisa);
		// The code field starts disabled when the product is already marked exempt, mirroring the
		// state the checkbox listener would produce; the reason field below uses the opposite
		// flag.
		txtCodigoProdutoAnvisa.setEnabled(!viewModel.getProduto().isProdutoIsentoAnvisa());
		// Limited to 13 characters; the fixed exempt marker written by the checkbox listener fits
		// within it.
		txtCodigoProdutoAnvisa.setTextLimit(13);
		// Forwards key releases to the editor's standard shortcuts so they keep working while this
		// field has focus.
		txtCodigoProdutoAnvisa.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				atalhosPadrao(e);
			}
		});
		formToolkit.adapt(txtCodigoProdutoAnvisa, true, true);
		new Label(compositeProdutoMedicacao, SWT.NONE);
		
		txtNumeroLote = new Text(compositeProdutoMedicacao, SWT.BORDER);
		txtNumeroLote.setTextLimit(20);
		txtNumeroLote.setEnabled(true);
		GridData gd_textNumeroLote = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_textNumeroLote.widthHint = 225;
		txtNumeroLote.setLayoutData(gd_textNumeroLote);
		formToolkit.adapt(txtNumeroLote, true, true);
		new Label(compositeProdutoMedicacao, SWT.NONE);
		
		dataFabricacaoProdutoMedicacao = new DateChooserComboAdapter(compositeProdutoMedicacao, SWT.BORDER);
		dataFabricacaoProdutoMedicacao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(dataFabricacaoProdutoMedicacao);
		formToolkit.paintBordersFor(dataFabricacaoProdutoMedicacao);

		Label lblPrecoMaximoConsumidor = new Label(compositeProdutoMedicacao, SWT.NONE);
		lblPrecoMaximoConsumidor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblPrecoMaximoConsumidor, true, true);
		lblPrecoMaximoConsumidor.setText("Preço máximo consumidor");
		new Label(compositeProdutoMedicacao, SWT.NONE);
		
		Label lblQuantidadeNoLote = new Label(compositeProdutoMedicacao, SWT.NONE);
		lblQuantidadeNoLote.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lblQuantidadeNoLote.setText("Quantidade no Lote");
		formToolkit.adapt(lblQuantidadeNoLote, true, true);
		new Label(compositeProdutoMedicacao, SWT.NONE);
		
		Label lblDataDeValidade = new Label(compositeProdutoMedicacao, SWT.NONE);
		lblDataDeValidade.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lblDataDeValidade.setText("Data de Validade");
		formToolkit.adapt(lblDataDeValidade, true, true);
		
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
		new Label(compositeProdutoMedicacao, SWT.NONE);
		
		// Created as a MoneyTextField although the field holds a lot quantity, so it takes that
		// widget's numeric input behaviour.
		txtQuantidadeLote = new MoneyTextField(compositeProdutoMedicacao, SWT.BORDER);
		txtQuantidadeLote.setTextLimit(13);
		txtQuantidadeLote.setEnabled(true);
		txtQuantidadeLote.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtQuantidadeLote, true, true);
		new Label(compositeProdutoMedicacao, SWT.NONE);
		
		dataValidadeProdutoMedicacao = new DateChooserComboAdapter(compositeProdutoMedicacao, SWT.BORDER);
		dataValidadeProdutoMedicacao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(dataValidadeProdutoMedicacao);
		formToolkit.paintBordersFor(dataValidadeProdutoMedicacao);
		
		Label labelMotivoIsencaoAnvisa = new Label(compositeProdutoMedicacao, SWT.NONE);
		labelMotivoIsencaoAnvisa.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		labelMotivoIsencaoAnvisa.setText("Motivo da insenção da ANVISA");
		formToolkit.adapt(labelMotivoIsencaoAnvisa, true, true);
		new Label(compositeProdutoMedicacao, SWT.NONE);
		
		Label lblCdigoDeAgregao = new Label(compositeProdutoMedicacao, SWT.NONE);
		lblCdigoDeAgregao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lblCdigoDeAgregao.setText("Código de Agregação");
		formToolkit.adapt(lblCdigoDeAgregao, true, true);
		new Label(compositeProdutoMedicacao, SWT.NONE);

		// Extra filler so the multi-line reason field starts in the first column of its row;
		// dropping it shifts the rest of the grid by one cell.
		new Label(compositeProdutoMedicacao, SWT.NONE);
		
		txtMotivoIsencaoAnvisa = new Text(compositeProdutoMedicacao, SWT.BORDER | SWT.WRAP | SWT.MULTI | SWT.V_SCROLL);
		// Spans two rows vertically, so the checkbox and agregação field sit beside it and the
		// spacer labels below account for the cell it occupies in the next row.
		GridData gd_txtMotivoIsencaoAnvisa = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 2);
		gd_txtMotivoIsencaoAnvisa.widthHint = 379;
		txtMotivoIsencaoAnvisa.setLayoutData(gd_txtMotivoIsencaoAnvisa);
		// Enabled only for exempt products, the inverse of the code field above, so the initial
		// state matches what toggling the checkbox gives.
		txtMotivoIsencaoAnvisa.setEnabled(viewModel.getProduto().isProdutoIsentoAnvisa());
		txtMotivoIsencaoAnvisa.setTextLimit(255);
		formToolkit.adapt(txtMotivoIsencaoAnvisa, true, true);
		
		btnProdutoIsentoAnvisa = new Button(compositeProdutoMedicacao, SWT.CHECK);
		formToolkit.adapt(btnProdutoIsentoAnvisa, true, true);
		btnProdutoIsentoAnvisa.setText("Produto isento");
		btnProdutoIsentoAnvisa.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The isento state is stashed before the field is overwritten, so unticking can
				// put the typed code back instead of leaving the fixed text in place.
				salvarValoresOriginaisAnvisa();
				
				// Ticking disables the code field and fills it with a fixed marker, while the
				// reason field opens up; unticking reverses both. The two fields are kept mutually
				// exclusive in enabled state.
				if (btnProdutoIsentoAnvisa.getSelection()) {
					txtMotivoIsencaoAnvisa.setEnabled(true);
					txtCodigoProdutoAnvisa.setEnabled(false);
					txtCodigoProdutoAnvisa.setText("ISENTO");
				} else {
					txtMotivoIsencaoAnvisa.setEnabled(false);
					txtCodigoProdutoAnvisa.setEnabled(true);
					// Restores whatever was captured by salvarValoresOriginaisAnvisa, which starts
					// as the empty string, so unticking without a prior capture clears the field.
					txtCodigoProdutoAnvisa.setText(codigoProdutoAnvisaAnterior);
				}
			}
		});
		
		txtCodigoAgregacao = new Text(compositeProdutoMedicacao, SWT.BORDER);
		txtCodigoAgregacao.setTextLimit(20);
		txtCodigoAgregacao.setEnabled(true);
		txtCodigoAgregacao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtCodigoAgregacao, true, true);

		// Fillers completing the row next to the two-row reason field and placing the exemption
		// note under the checkbox.
		new Label(compositeProdutoMedicacao, SWT.NONE);
		new Label(compositeProdutoMedicacao, SWT.NONE);

		Label lblMensagemProdutoIsento = new Label(compositeProdutoMedicacao, SWT.NONE);
		formToolkit.adapt(lblMensagemProdutoIsento, true, true);
		lblMensagemProdutoIsento.setText("*Para medicamento isento de \n registro na ANVISA, informar o \n número da decisão que o isenta.");
		new Label(compositeProdutoMedicacao, SWT.NONE);

		// Trailing fillers close the last row so the grid ends on a full set of five cells.
		new Label(compositeProdutoMedicacao, SWT.NONE);
		new Label(compositeProdutoMedicacao, SWT.NONE);
	}

	private void tabItemCombustivel() {
		tbtmCombustvel = new TabItem(tabFolder, SWT.NONE);
		tbtmCombustvel.setImage(ResourceManager.getPluginImage("funcoes/combustivel16.png"));
		tbtmCombustvel.setText("Combustível");
		
		Composite compositeCombustiveis = new Composite(tabFolder, SWT.NONE);
		tbtmCombustvel.setControl(compositeCombustiveis);
		formToolkit.paintBordersFor(compositeCombustiveis);
		// Two columns: the fuel section on the left and the gas section on the right, which alone
		// grabs extra horizontal space.
		compositeCombustiveis.setLayout(new GridLayout(2, false));
		
		Section sctnCombliqlub = formToolkit.createSection(compositeCombustiveis, Section.TITLE_BAR);
		sctnCombliqlub.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnCombliqlub);
		sctnCombliqlub.setText("Combustíveis, Líquidos e Lubrificantes");
		sctnCombliqlub.clientVerticalSpacing = 0;
		
		Composite compositeCombLiqLub = formToolkit.createComposite(sctnCombliqlub, SWT.NONE);
		formToolkit.paintBordersFor(compositeCombLiqLub);
		sctnCombliqlub.setClient(compositeCombLiqLub);
		// Four columns: two fields per row plus the select button and the clear link, which take
		// the last two cells only on the Estado row; the other rows fill those cells with spacer
		// labels.
		compositeCombLiqLub.setLayout(new GridLayout(4, false));
		
		Label lblCdigoAnp = new Label(compositeCombLiqLub, SWT.NONE);
		lblCdigoAnp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCdigoAnp, true, true);
		lblCdigoAnp.setText("Código ANP");
		
		Label lblCodif = new Label(compositeCombLiqLub, SWT.NONE);
		lblCodif.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCodif, true, true);
		lblCodif.setText("CODIF");
		
		new Label(compositeCombLiqLub, SWT.NONE);
		new Label(compositeCombLiqLub, SWT.NONE);
		
		
		// A NumberTextField held in a Text reference, so only digits reach the field while the
		// rest of the editor treats it as plain text.
		txtCodigoANP = new NumberTextField(compositeCombLiqLub, SWT.BORDER);
		GridData gdtxtCodigoANP = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdtxtCodigoANP.widthHint = 227;
		txtCodigoANP.setLayoutData(gdtxtCodigoANP);
		formToolkit.adapt(txtCodigoANP, true, true);
		
		txtCodif = new Text(compositeCombLiqLub, SWT.BORDER);
		txtCodif.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtCodif, true, true);
		new Label(compositeCombLiqLub, SWT.NONE);
		new Label(compositeCombLiqLub, SWT.NONE);
		
		Label lblDescProdANP = new Label(compositeCombLiqLub, SWT.NONE);
		lblDescProdANP.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDescProdANP, true, true);
		lblDescProdANP.setText("Descrição produto ANP");
		
		Label lblEstado = new Label(compositeCombLiqLub, SWT.NONE);
		lblEstado.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblEstado, true, true);
		lblEstado.setText("Estado");
		new Label(compositeCombLiqLub, SWT.NONE);
		new Label(compositeCombLiqLub, SWT.NONE);
		
		txtDescProdANP = new Text(compositeCombLiqLub, SWT.BORDER);
		GridData gdtxtDescProdANP = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdtxtDescProdANP.widthHint = 227;
		txtDescProdANP.setLayoutData(gdtxtDescProdANP);
		formToolkit.adapt(txtDescProdANP, true, true);
		
		txtEstado = new Text(compositeCombLiqLub, SWT.BORDER);
		// Not editable by typing; its value comes only through the select button or is emptied by
		// the clear link, keeping the text and the product's state reference in step.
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
		linkLimparEstado.addHyperlinkListener(new IHyperlinkListener() {
		
			@Override
			public void linkExited(HyperlinkEvent e) {
			}
			
			@Override
			public void linkEntered(HyperlinkEvent e) {
			}
			
			@Override
			public void linkActivated(HyperlinkEvent e) {
				// Clears both the displayed text and the model value together, so the product
				// never keeps a state the screen no longer shows.
				txtEstado.setText("");
				viewModel.getProduto().getCombustivel().setEstadoConsumo(null);
			}
		});
		linkLimparEstado.setToolTipText("Limpar departamento");
		formToolkit.adapt(linkLimparEstado, true, true);
		
		Section sctnGlp = formToolkit.createSection(compositeCombustiveis, Section.TITLE_BAR);
		sctnGlp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnGlp);
		sctnGlp.setText("Gás (GLP/GLGN)");
		sctnGlp.clientVerticalSpacing = 0;
		
		Composite compositeGlp = formToolkit.createComposite(sctnGlp, SWT.NONE);
		formToolkit.paintBordersFor(compositeGlp);
		sctnGlp.setClient(compositeGlp);
		// Single column, so each label sits directly above its field.
		compositeGlp.setLayout(new GridLayout(1, false));
		
		Label lblPercentualGlpDerivado = new Label(compositeGlp, SWT.NONE);
		lblPercentualGlpDerivado.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblPercentualGlpDerivado, true, true);
		lblPercentualGlpDerivado.setText("Percentual GLP derivado do petróleo");
		
		// The third argument sets 4 decimal places for the percentage fields, unlike the 2 used
		// for the starting value below.
		txtGLPDerivadoPetroleo = new MoneyTextField(compositeGlp, SWT.BORDER, 4);
		txtGLPDerivadoPetroleo.setToolTipText("Valor de venda do produto");
		GridData gdMoneyTextFieldGLPDerivadoPetroleo = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdMoneyTextFieldGLPDerivadoPetroleo.widthHint = 80;
		txtGLPDerivadoPetroleo.setLayoutData(gdMoneyTextFieldGLPDerivadoPetroleo);
		// Eight characters covers a percentage with four decimals, e.g. "100,0000".
		txtGLPDerivadoPetroleo.setTextLimit(8);
		formToolkit.adapt(txtGLPDerivadoPetroleo, true, true);
		
		Label lblPercentualDeGasNatural = new Label(compositeGlp, SWT.NONE);
		lblPercentualDeGasNatural.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblPercentualDeGasNatural, true, true);
		lblPercentualDeGasNatural.setText("Percentual de gás natural national");
		
		txtGasNaturalNacional = new MoneyTextField(compositeGlp, SWT.BORDER, 4);
		txtGasNaturalNacional.setToolTipText("Valor de venda do produto");
		txtGasNaturalNacional.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		txtGasNaturalNacional.setTextLimit(8);
		formToolkit.adapt(txtGasNaturalNacional, true, true);
		
		Label lblPercentualDeGasNaturalImportado = new Label(compositeGlp, SWT.NONE);
		lblPercentualDeGasNaturalImportado.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblPercentualDeGasNaturalImportado, true, true);
		lblPercentualDeGasNaturalImportado.setText("Percentual de gás natural importado");
		
		txtGasNaturalImportado = new MoneyTextField(compositeGlp, SWT.BORDER, 4);
		txtGasNaturalImportado.setToolTipText("Valor de venda do produto");
		txtGasNaturalImportado.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		txtGasNaturalImportado.setTextLimit(8);
		formToolkit.adapt(txtGasNaturalImportado, true, true);
		
		Label lblValorPartida = new Label(compositeGlp, SWT.NONE);
		lblValorPartida.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblValorPartida, true, true);
		lblValorPartida.setText("Valor de partida");
		
		txtValorPartidaGlp = new MoneyTextField(compositeGlp, SWT.BORDER, 2);
		txtValorPartidaGlp.setToolTipText("Deve ser informado neste campo o valor por quilograma sem ICMS.");
		txtValorPartidaGlp.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		// Fifteen characters with 2 decimals for the per-kilogram value.
		txtValorPartidaGlp.setTextLimit(15);
		formToolkit.adapt(txtValorPartidaGlp, true, true);		
	}

	private void removerGrupoImpressao() {
		// Only the first selected element is removed, even if several rows are selected.
		IStructuredSelection selecao = (IStructuredSelection) tvGrupoImpressao.getSelection();
		// With nothing selected the method returns quietly, without asking for confirmation.
		if (selecao.isEmpty()) {
			return;
		}
		
		ItemGrupoImpressao itemGrupoImpressaoSelecionado = (ItemGrupoImpressao) selecao.getFirstElement();
		
		if (MessageHelper.openConfirm("Deseja remover o grupo de impressão selecionado?")) {
			// The item is removed from the product's collection before refresh, so the viewer
			// redraws from the updated model; cancelling the confirmation leaves both untouched.
			this.viewModel.getProduto().getItemGrupoImpressao().remove(itemGrupoImpressaoSelecionado);
			this.tvGrupoImpressao.refresh();
		}
	};
	
	
	// -------------- METHOD FOR CREATE TABS ------------------ \\

	private void tabItemAdicionaisProduto() {
		TabItem tbtmAdicionaisDoProduto = new TabItem(tabFolder, SWT.NONE);
		tbtmAdicionaisDoProduto.setText("Informa\u00E7\u00F5es Adicionais e Validade"); //$NON-NLS-1$
		tbtmAdicionaisDoProduto.setImage(ResourceManager.getPluginImage("adicionalProduto/adicionalProduto16.png"));
		
		Composite compositeAdicionaisProduto = new Composite(tabFolder, SWT.NONE);
		tbtmAdicionaisDoProduto.setControl(compositeAdicionaisProduto);
		formToolkit.paintBordersFor(compositeAdicionaisProduto);
		compositeAdicionaisProduto.setLayout(new GridLayout(2, false));
		
		Section sctnAdicionaisProduto = formToolkit.createSection(compositeAdicionaisProduto, Section.TITLE_BAR);
		sctnAdicionaisProduto.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnAdicionaisProduto);
		sctnAdicionaisProduto.setText("Adicionais do Produto");
		sctnAdicionaisProduto.clientVerticalSpacing = 0;
		
		Composite cmpAdicionais = new Composite(sctnAdicionaisProduto, SWT.NONE);
		formToolkit.adapt(cmpAdicionais);
		formToolkit.paintBordersFor(cmpAdicionais);
		sctnAdicionaisProduto.setClient(cmpAdicionais);
		cmpAdicionais.setLayout(new GridLayout(3, false));
		
		Section sctnControleValidade = formToolkit
				.createSection(compositeAdicionaisProduto, Section.TITLE_BAR);
		sctnControleValidade.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
				true, true, 1, 1));
		formToolkit.paintBordersFor(sctnControleValidade);
		sctnControleValidade.setText("Controle de Validade");
		sctnControleValidade.clientVerticalSpacing = 0;
		
		Composite compositeControleValidade = new Composite(
				sctnControleValidade, SWT.NONE);
		formToolkit.adapt(compositeControleValidade);
		formToolkit.paintBordersFor(compositeControleValidade);
		sctnControleValidade.setClient(compositeControleValidade);
		compositeControleValidade.setLayout(new GridLayout(2, false));
		
		Label lblValidade = new Label(compositeControleValidade, SWT.NONE);
		formToolkit.adapt(lblValidade, true, true);
		lblValidade.setText("Validade");
		new Label(compositeControleValidade, SWT.NONE);
		
		dataValidade = new DateChooserComboAdapter(compositeControleValidade,SWT.BORDER);
		dataValidade.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
			}
		});
		dataValidade.setValue(null);
		formToolkit.adapt(dataValidade, true, true);
		
		Button btnAdicionarValidade = new Button(compositeControleValidade, SWT.NONE);
		btnAdicionarValidade.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		btnAdicionarValidade.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Each press of the button opens a fresh dialog built around the current product.
				// The product's validity list is changed only when the dialog closes with OK.
				AdicionarControleValidadeProdutoDialog dialog = new AdicionarControleValidadeProdutoDialog(viewModel.getProduto());
				
				if(dialog.open() == Dialog.OK) {
					// The new entry is added straight to the list the table uses as input. That is
					// why the table is refreshed next instead of given a new input.
					viewModel.getProduto().getControleValidade().add(dialog.getValidade());
					atualizarTabelaControleValidade(null);
					// Adding passes false, while removal passes true. Only removal also saves the
					// product in the same handler.
					atualizaDataValidadeProduto(false);
					// Bindings are rebuilt last so the form shows the product date recalculated by
					// the previous call.
					initDataBinding();
				}
			}
		});
		btnAdicionarValidade.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
		formToolkit.adapt(btnAdicionarValidade, true, true);
		
		tvControleValidade = new TableViewer(compositeControleValidade, SWT.BORDER | SWT.FULL_SELECTION);
		tvControleValidade.setContentProvider(ArrayContentProvider.getInstance());
		// The table shows the product's own validity list, not a copy. Entries added or removed
		// through the product show up after a refresh.
		tvControleValidade.setInput(viewModel.getProduto().getControleValidade());
		
		Table tbControleValidade = tvControleValidade.getTable();
		tbControleValidade.setLinesVisible(true);
		tbControleValidade.setHeaderVisible(true);
		
		// The table spans four columns, but this composite has only two. Keep this span in mind if
		// the grid changes.
		GridData gdtbControleValidade = new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1);
		gdtbControleValidade.heightHint = 80;
		tbControleValidade.setLayoutData(gdtbControleValidade);
		formToolkit.paintBordersFor(tbControleValidade);
		
		TableViewerColumn tvcLote = new TableViewerColumn(tvControleValidade, SWT.NONE);
		tvcLote.setEditingSupport(new EditarLoteProdutoEditor(tvControleValidade));
		tvcLote.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ControleValidadeProduto validade = (ControleValidadeProduto) element;
				
				if(validade.getLote() != null) {
					return FormatterHelper.getStringValueFormatter().format(validade.getLote());
				}
				
				return "";
			}
			public Color getForeground(Object element) {
				ControleValidadeProduto validade = (ControleValidadeProduto) element;
				return getCorValidade(validade);
			};
		});
		TableColumn tblclmnLote = tvcLote.getColumn();
		tblclmnLote.setMoveable(true);
		tblclmnLote.setWidth(100);
		tblclmnLote.setText("Lote");
		
		TableViewerColumn tvcFornecedor = new TableViewerColumn(tvControleValidade, SWT.NONE);
		tvcFornecedor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ControleValidadeProduto validade = (ControleValidadeProduto) element;
				
				return (validade.getFornecedor() != null) ? validade.getFornecedor().getNome() : "";
			}
			
			public Color getForeground(Object element) {
				ControleValidadeProduto validade = (ControleValidadeProduto) element;
				return getCorValidade(validade);
			};
		});
		TableColumn tblclmnFornecedor = tvcFornecedor.getColumn();
		tblclmnFornecedor.setWidth(200);
		tblclmnFornecedor.setText("Fornecedor");
		
		TableViewerColumn tvcDataCompra = new TableViewerColumn(tvControleValidade, SWT.NONE);
		tvcDataCompra.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return FormatterHelper.formatDate(((ControleValidadeProduto) element).getDataCompra());
			}
			
			public Color getForeground(Object element) {
				ControleValidadeProduto validade = (ControleValidadeProduto) element;
				return getCorValidade(validade);
			};
		});
		TableColumn tblclmnDataCompra = tvcDataCompra.getColumn();
		tblclmnDataCompra.setWidth(80);
		tblclmnDataCompra.setText("Data compra");
		
		TableViewerColumn tvcValorCompra = new TableViewerColumn(tvControleValidade, SWT.NONE);
		tvcValorCompra.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// If the unit value is null, the formatter may fail here. The other columns guard
				// against null before formatting.
				return FormatterHelper.getDecimalFormat(casasAposVirgulaValorUnitario).format(((ControleValidadeProduto) element).getValorUnitario());
			}
			
			public Color getForeground(Object element) {
				ControleValidadeProduto validade = (ControleValidadeProduto) element;
				return getCorValidade(validade);
			};
		});
		TableColumn tblclmnValorCompra = tvcValorCompra.getColumn();
		tblclmnValorCompra.setWidth(110);
		tblclmnValorCompra.setText("Preço de compra");
		
		TableViewerColumn tvcDataValidade = new TableViewerColumn(tvControleValidade, SWT.NONE);
		tvcDataValidade.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ControleValidadeProduto validade = (ControleValidadeProduto) element;
				
				if(validade.getDataValidade() != null) {
					return new SimpleDateFormat("dd/MM/yyyy").format(validade.getDataValidade());
				}
				
				return "";
			}
			
			public Color getForeground(Object element) {
				ControleValidadeProduto validade = (ControleValidadeProduto) element;
				return getCorValidade(validade);
			};
		});
		TableColumn tblclmnDataValidade = tvcDataValidade.getColumn();
		tblclmnDataValidade.setWidth(110);
		tblclmnDataValidade.setText("Data de validade");
		
		TableViewerColumn tvcDiasVencidos = new TableViewerColumn(tvControleValidade, SWT.NONE);
		tvcDiasVencidos.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ControleValidadeProduto validade = (ControleValidadeProduto) element;
				
				if(validade.getDataValidade() != null) {
					// A negative count is shown as "0", so validities that have not expired yet
					// show zero days overdue.
					int diasVencidos = calcularDiasVencidosValidade(validade.getDataValidade());
					
					if(diasVencidos < 0) {
						return "0";
					}
					
					String diasVencidosString = Integer.toString(diasVencidos);
					
					// Integer.toString never returns null, so this always yields the formatted
					// count.
					return (diasVencidosString != null) ? diasVencidosString : "0";
				}
				
				return "0";
			}
			
			public Color getForeground(Object element) {
				ControleValidadeProduto validade = (ControleValidadeProduto) element;
				return getCorValidade(validade);
			};
		});
		TableColumn tblclmnDiasVencidos = tvcDiasVencidos.getColumn();
		tblclmnDiasVencidos.setWidth(85);
		tblclmnDiasVencidos.setText("Dias vencidos");
		
		TableViewerColumn tvcQuantidadeComprada = new TableViewerColumn(tvControleValidade, SWT.NONE);
		tvcQuantidadeComprada.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ControleValidadeProduto validade = (ControleValidadeProduto) element;
				
				return (validade.getQuantidadeComprada() != null) ? 
						FormatterHelper.getDecimalFormat(casasAposVirgulaUnidades).format(validade.getQuantidadeComprada()) : ""; 
			}
			
			public Color getForeground(Object element) {
				ControleValidadeProduto validade = (ControleValidadeProduto) element;
				return getCorValidade(validade);
			};
		});
		TableColumn tblclmnQuantidadeComprada = tvcQuantidadeComprada.getColumn();
		tblclmnQuantidadeComprada.setWidth(135);
		tblclmnQuantidadeComprada.setText("Quantidade comprada");
		
		Menu menuControleValidade = new Menu(tbControleValidade);
		tbControleValidade.setMenu(menuControleValidade);
		
		MenuItem mntmRemoverValidade = new MenuItem(menuControleValidade, SWT.NONE);
		mntmRemoverValidade.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection selecao = (IStructuredSelection) tvControleValidade.getSelection();
				
				if(selecao.isEmpty()) {
					return;
				}
				
				ControleValidadeProduto validade = (ControleValidadeProduto) selecao.getFirstElement();
				
				// The confirmation text warns that removal saves the product. The saveOrUpdate
				// call below keeps that promise, so keep them in step.
				if(MessageHelper.openConfirm("Deseja excluir a validade selecionada?\nObs.: Para excluir a validade o produto será salvo.")) {
					// The entry leaves the product's list first. A database delete runs only for
					// entries that already have an id, because entries added in this session were
					// never persisted.
					viewModel.getProduto().getControleValidade().remove(validade);
					
					if(validade.getId() != null) {
						ControleValidadeProdutoService service = new ControleValidadeProdutoService();
						service.setValidade(validade);
						service.remover();
					}
					
					
					atualizarTabelaControleValidade(null);
					// True is passed here, unlike in the add handler. The product date is
					// recalculated after an entry is removed.
					atualizaDataValidadeProduto(true);
					// The product is saved right after the validity is deleted, so the stored
					// product no longer points at the removed entry.
					viewModel.saveOrUpdate();
					initDataBinding();
				}
			}
		});
		mntmRemoverValidade.setImage(ImageEnum.ICONE_REMOVER.getImage());
		mntmRemoverValidade.setText("Remover");
		
		Label lblAdicionalProduto = new Label(cmpAdicionais, SWT.NONE);
		formToolkit.adapt(lblAdicionalProduto, true, true);
		lblAdicionalProduto.setText("Adicional"); //$NON-NLS-1$
		new Label(cmpAdicionais, SWT.NONE);
		new Label(cmpAdicionais, SWT.NONE);
		
		txtAdicionalProduto = new Text(cmpAdicionais, SWT.BORDER);
		txtAdicionalProduto.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Enter always triggers a lookup, even with an empty field. Tab triggers one only
				// when the field has text, so tabbing out of an empty field just moves focus.
				if(e.character == '\r' || (e.character == '\t' && 
						(txtAdicionalProduto.getText() != null && !txtAdicionalProduto.getText().isEmpty()))) {

					try {
						AdicionalProdutoService service = new AdicionalProdutoService();
						// The typed text is the adicional's code. Any failure in the lookup or
						// insertion is logged and reported in an error dialog, and the field is
						// left untouched.
						AdicionalProduto adicional = service.findAdicionalByCodigo(txtAdicionalProduto.getText());
						
						inserirAdicionalAoProduto(adicional);
						
						// The field is cleared only after a successful insertion, so a failed code
						// stays visible for correction.
						txtAdicionalProduto.setText("");
					} catch (Exception ex) {
						log.error(ex);
						MessageHelper.openErrorStatus("Ocorreu um erro ao adicionar o produto (ex)", ex.getMessage(), ExceptionHelper.getStackTrace(ex));
					}
				}
			}
		});
		formToolkit.adapt(txtAdicionalProduto, true, true);
		
		Button btnSelecionarAdicional = new Button(cmpAdicionais, SWT.NONE);
		btnSelecionarAdicional.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The selection dialog's result goes straight to insertion. Any handling of a
				// cancelled dialog is up to inserirAdicionalAoProduto.
				AdicionalProduto adicional = DialogHelper.openAdicionalProdutoSelecionDialog();
				
				inserirAdicionalAoProduto(adicional);
			}
		});
		formToolkit.adapt(btnSelecionarAdicional, true, true);
		btnSelecionarAdicional.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		
		btnCheckObrigarInformarAdicional = new Button(cmpAdicionais, SWT.CHECK);
		formToolkit.adapt(btnCheckObrigarInformarAdicional, true, true);
		btnCheckObrigarInformarAdicional.setText("Obrigatório informar pelo menos um adicional");
		// The tooltip notes that this requirement only takes effect when the automatic display of
		// adicionais is turned on in the preferences.
		btnCheckObrigarInformarAdicional.setToolTipText("Preferência 'Não mostrar adicionais de produtos automaticamente' deve estar desmarcada para funcionar a obrigatoriedade do adicional");
		
		// In this checklist, the checkbox means "optional", not "selected". Checking a row marks
		// that adicional as optional for the product.
		tvAdicionais = CheckboxTableViewer.newCheckList(cmpAdicionais, SWT.BORDER | SWT.CHECK | SWT.FULL_SELECTION);
		tvAdicionais.setContentProvider(ArrayContentProvider.getInstance());
		tableAdicionais = tvAdicionais.getTable();
		tableAdicionais.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		tableAdicionais.setLinesVisible(true);
		tableAdicionais.setHeaderVisible(true);
		formToolkit.paintBordersFor(tableAdicionais);
		
		tvAdicionais.addCheckStateListener(new ICheckStateListener() {
			
			@Override
			public void checkStateChanged(CheckStateChangedEvent event) {
				((AdicionalProdutoControle) event.getElement()).setOpcional(event.getChecked());
			}
		});
		
		tvAdicionais.setCheckStateProvider(new ICheckStateProvider() {
			
			@Override
			public boolean isGrayed(Object element) {
				return false;
			}
			
			@Override
			public boolean isChecked(Object element) {
				AdicionalProdutoControle controle = (AdicionalProdutoControle) element;
				
				// A null element counts as unchecked, so a row shows a check only when its control
				// is marked optional.
				if(controle != null && controle.isOpcional()) {
					return true;
				}
				
				return false;
			}
		});
		
		// This column only holds the checkbox, so its label text is always empty.
		TableViewerColumn tvcOpcional = new TableViewerColumn(tvAdicionais, SWT.CHECK);
		tvcOpcional.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return "";
			}
		});
		TableColumn tblclmnOpcional = tvcOpcional.getColumn();
		tblclmnOpcional.setWidth(70);
		tblclmnOpcional.setText("Opcional");
		
		tvcCodigo = new TableViewerColumn(tvAdicionais, SWT.NONE);
		tvcCodigo.getColumn().addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Header clicks route sorting through controleColunaTabela and
				// findEnumCorrespondente with a field name. The sorter's setSorter is overridden
				// to do nothing, so the viewer is not re-sorted locally here.
				controleColunaTabela(tvcsCodigo, false, tvcCodigo);
				findEnumCorrespondente(tvcsCodigo.getmDirection(), "codigo");
				super.widgetSelected(e);
			}
		});
		
		tvcsCodigo = new TableViewerColumnSorter(tvcCodigo) {
			// This is intentionally empty so the base sorter does not sort the viewer itself.
			// Ordering comes from the handler on the header click.
			public void setSorter(int direction) {

			}
			
			@Override
			protected Object getValue(Object o) {
				// This value is used when comparing rows by code. The adicional behind each
				// control must not be null.
				return ((AdicionalProdutoControle) o).getAdicional().getCodigo();
			}
		};
		
		tvcCodigo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				AdicionalProdutoControle adicional = (AdicionalProdutoControle) element;
				// This assumes every control has an adicional with a non-null code. A null here
				// fails while the table is being drawn.
				return adicional.getAdicional().getCodigo().toString();
			}
		});
		
		TableColumn tblclmnCodigo = tvcCodigo.getColumn();
		tblclmnCodigo.setWidth(60);
		tblclmnCodigo.setText("Código");
		
		tvcDescricao = new TableViewerColumn(tvAdicionais, SWT.NONE);
		tvcDescricao.getColumn().addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				controleColunaTabela(tvcsDescricao, false, tvcDescricao);
				findEnumCorrespondente(tvcsDescricao.getmDirection(), "descricao");
				super.widgetSelected(e);
			}
		});
		
		tvcsDescricao = new TableViewerColumnSorter(tvcDescricao) {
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
		tblclmnDescricao.setText("Descrição");
		
		TableViewerColumn tvcValor = new TableViewerColumn(tvAdicionais, SWT.NONE);
		tvcValor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				AdicionalProdutoControle adicional = (AdicionalProdutoControle) element;
				// This uses the default locale's currency format, not the decimal places set in
				// the preferences used by the validity columns.
				return DecimalFormat.getCurrencyInstance().format(adicional.getAdicional().getValor());
			}
		});
		TableColumn tblclmnValor = tvcValor.getColumn();
		tblclmnValor.setWidth(75);
		tblclmnValor.setText("Valor");
		
		Menu menu = new Menu(tableAdicionais);
		tableAdicionais.setMenu(menu);
		
		MenuItem mntmRemover = new MenuItem(menu, SWT.NONE);
		mntmRemover.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				AdicionalProdutoControle adicional = (AdicionalProdutoControle) SelectionHelper
						.getObject(tvAdicionais.getSelection());

				if (adicional == null) {
					return;
				}

				// The row is removed through the product, and then the viewer is refreshed. The
				// input list is the product's own list of adicionais.
				viewModel.getProduto().removerAdicionais(adicional);

				tvAdicionais.refresh();
			}
		});
		mntmRemover.setImage(ImageEnum.ICONE_REMOVER.getImage());
		mntmRemover.setText("Remover");
		
		// The stored sort preference is loaded before the input is set, so the first time the
		// table is filled it already uses that order.
		carregarSorterBanco();
		
		// The input is set last, after the columns, the check provider and the sorters are all in
		// place. That way the first fill has everything it needs.
		tvAdicionais.setInput(viewModel.getProduto().getAdicionais());
	}

	/*
 * Editor for a product; this part builds the pizza components tab and keeps the pizza's flavours,
 * size, border and type in step with the screen.
 */

	/**
	 * Builds the "Componentes da pizza" tab on a five-column grid. The viewModel must already hold
	 * a product with a pizza, because the enabled state of the buttons is read from it while the
	 * tab is built.
	 */
	private void tabItemComponentesPizza() {

		tbtmComponentePizza = new TabItem(tabFolder, SWT.NONE);
		tbtmComponentePizza.setText("Componentes da pizza");
		tbtmComponentePizza.setImage(ResourceManager.getPluginImage("pizza/pizza16.png"));

		Composite compositeComponentePizza = new Composite(tabFolder, SWT.NONE);
		tbtmComponentePizza.setControl(compositeComponentePizza);
		formToolkit.paintBordersFor(compositeComponentePizza);
		compositeComponentePizza.setLayout(new GridLayout(5, false));

		btnMontagemPersonalizada = new Button(compositeComponentePizza, SWT.CHECK);
		btnMontagemPersonalizada.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));
		formToolkit.adapt(btnMontagemPersonalizada, true, true);
		btnMontagemPersonalizada.setText("Montagem personalizada (ser\u00E1 solicitado os componentes na venda)");

		Section sctnSabores = formToolkit.createSection(compositeComponentePizza, Section.TITLE_BAR);
		// Spans 1 column and 8 rows so the flavour section stays on the left while the size,
		// border and type rows fill the other four columns.
		sctnSabores.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 8));
		formToolkit.paintBordersFor(sctnSabores);
		sctnSabores.setText("Sabores");

		Composite compositeSabores = formToolkit.createComposite(sctnSabores, SWT.NONE);
		formToolkit.paintBordersFor(compositeSabores);
		sctnSabores.setClient(compositeSabores);
		compositeSabores.setLayout(new GridLayout(2, false));

		Button btnAdicionarSabor = formToolkit.createButton(compositeSabores, "Adicionar", SWT.NONE);
		btnAdicionarSabor.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
		btnAdicionarSabor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				SaborPizza sabor = DialogHelper.openSelecaoSaborPizza();

				if (sabor == null) {
					return;
				}

				// The new entry is built before the limit check and is simply dropped when the
				// limit is reached.
				SaborPizzaProduto saborPizza = new SaborPizzaProduto();
				saborPizza.setPizza(viewModel.getProduto());
				saborPizza.setSabor(sabor);

				// Adding is refused once the flavour count equals the size's allowed quantity. For
				// example, a size allowing 2 flavours with 2 already listed shows the message and
				// adds nothing. A null flavour list skips the check.
				if (viewModel.getProduto().getPizza().getSabores() != null
						&& viewModel.getProduto().getPizza().getSabores().size() == viewModel.getProduto()
								.getPizza().getTamanho().getQuantidadeSabores().intValue()) {
					MessageHelper.openInformation(String.format(
							"O tamanho '%s' permite %s sabores. J\u00E1 forma todos adicionados",
							viewModel.getProduto().getPizza().getTamanho().getDescricao(),
							viewModel.getProduto().getPizza().getTamanho().getQuantidadeSabores()));
					return;
				}

				viewModel.getProduto().getPizza().adicionarSaborPizza(saborPizza);
				tvSabores.refresh();
				// Adding a flavour can raise the pizza type, so the type is recomputed after every
				// add.
				selecionarTipoPizza();

			}
		});
		btnAdicionarSabor.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
		// The initial enabled state comes from the model. After that, the checkbox listener keeps
		// it in sync using the checkbox selection, not the model.
		btnAdicionarSabor.setEnabled(!viewModel.getProduto().getPizza().isMontagemPersonalizada());

		tvSabores = new TableViewer(compositeSabores, SWT.BORDER | SWT.FULL_SELECTION);
		tvSabores.setContentProvider(ArrayContentProvider.getInstance());
		Table tableSabores = tvSabores.getTable();
		tableSabores.setLinesVisible(true);
		tableSabores.setHeaderVisible(true);
		tableSabores.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(tableSabores);

		TableViewerColumn tvcDescricaoSabor = new TableViewerColumn(tvSabores, SWT.NONE);
		tvcDescricaoSabor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((SaborPizzaProduto) element).getSabor().getDescricao();
			}
		});
		TableColumn tblclmnDescricao = tvcDescricaoSabor.getColumn();
		tblclmnDescricao.setWidth(260);
		tblclmnDescricao.setText("Descri\u00E7\u00E3o");

		TableViewerColumn tvcTipoSabor = new TableViewerColumn(tvSabores, SWT.NONE);
		tvcTipoSabor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((SaborPizzaProduto) element).getSabor().getTipoPizza().getDescricao();
			}
		});
		TableColumn tblclmnTipoSabor = tvcTipoSabor.getColumn();
		tblclmnTipoSabor.setWidth(120);
		tblclmnTipoSabor.setText("Tipo");

		Menu menu = new Menu(tvSabores.getTable());
		tvSabores.getTable().setMenu(menu);

		MenuItem mntmRemoverSabor = new MenuItem(menu, SWT.NONE);
		mntmRemoverSabor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// With nothing selected, the menu action does nothing.
				SaborPizzaProduto saborSelecionado = (SaborPizzaProduto) SelectionHelper
						.getObject(tvSabores.getSelection());
				if (saborSelecionado == null) {
					return;
				}
				viewModel.getProduto().getPizza().removerSaborPizza(saborSelecionado);
				tvSabores.refresh();
				// Removing a flavour can lower the type, so it is recomputed from the remaining
				// flavours.
				selecionarTipoPizza();
			}
		});
		mntmRemoverSabor.setImage(ImageEnum.ICONE_REMOVER.getImage());
		mntmRemoverSabor.setText("Remover");

		// Filler label that keeps the five-column grid aligned. Each row below is padded the same
		// way, so adding or removing a control shifts every later cell.
		new Label(compositeComponentePizza, SWT.NONE);

		Label lblTamanho = new Label(compositeComponentePizza, SWT.NONE);
		lblTamanho.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTamanho, true, true);
		lblTamanho.setText("Tamanho");
		new Label(compositeComponentePizza, SWT.NONE);
		new Label(compositeComponentePizza, SWT.NONE);
		new Label(compositeComponentePizza, SWT.NONE);

		txtTamanhoPizza = new Text(compositeComponentePizza, SWT.BORDER);
		// Disabled so that only the selection dialogs, through the buttons beside it, change the
		// size.
		txtTamanhoPizza.setEnabled(false);
		GridData gdTxtTamanhoPizza = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtTamanhoPizza.widthHint = 240;
		txtTamanhoPizza.setLayoutData(gdTxtTamanhoPizza);
		formToolkit.adapt(txtTamanhoPizza, true, true);

		Button btnSelecionarTamanhoPizza = new Button(compositeComponentePizza, SWT.NONE);
		formToolkit.adapt(btnSelecionarTamanhoPizza, true, true);
		btnSelecionarTamanhoPizza.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				TamanhoPizza tamanho = DialogHelper.openSelecaoTamanhoPizza();

				if (tamanho == null) {
					return;
				}

				viewModel.getProduto().getPizza().setTamanho(tamanho);
				txtTamanhoPizza.setText(tamanho.getDescricao());
				
				// Rebinds because changing the size changes which values the bound fields must
				// show.
				initDataBinding();
			}
		});
		btnSelecionarTamanhoPizza.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnSelecionarTamanhoPizza.setEnabled(!viewModel.getProduto().getPizza().isMontagemPersonalizada());

		Button btnLimparTamanhoPizza = new Button(compositeComponentePizza, SWT.NONE);
		formToolkit.adapt(btnLimparTamanhoPizza, true, true);
		btnLimparTamanhoPizza.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				viewModel.getProduto().getPizza().setTamanho(null);
				txtTamanhoPizza.setText("");
				
				// Clearing the size leaves the flavour list as it is; only the size and the
				// bindings are reset.
				initDataBinding();
			}
		});
		btnLimparTamanhoPizza.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		btnLimparTamanhoPizza.setEnabled(!viewModel.getProduto().getPizza().isMontagemPersonalizada());

		new Label(compositeComponentePizza, SWT.NONE);

		Label lblBorda = new Label(compositeComponentePizza, SWT.NONE);
		lblBorda.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblBorda, true, true);
		lblBorda.setText("Borda");
		new Label(compositeComponentePizza, SWT.NONE);
		new Label(compositeComponentePizza, SWT.NONE);
		new Label(compositeComponentePizza, SWT.NONE);

		txtBordaPizza = new Text(compositeComponentePizza, SWT.BORDER);
		// Disabled like the size field; the border is set only through its buttons.
		txtBordaPizza.setEnabled(false);
		txtBordaPizza.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtBordaPizza, true, true);

		Button btnSelecionarBordaPizza = new Button(compositeComponentePizza, SWT.NONE);
		formToolkit.adapt(btnSelecionarBordaPizza, true, true);
		btnSelecionarBordaPizza.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {

				BordaPizza borda = DialogHelper.openSelecaoBordaPizza();

				if (borda == null) {
					return;
				}

				viewModel.getProduto().getPizza().setBorda(borda);
				// Unlike the size, a border change updates the text directly and does not rebind.
				txtBordaPizza.setText(borda.getDescricao());
			}
		});
		btnSelecionarBordaPizza.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnSelecionarBordaPizza.setEnabled(!viewModel.getProduto().getPizza().isMontagemPersonalizada());

		Button btnLimparBordaPizza = new Button(compositeComponentePizza, SWT.NONE);
		formToolkit.adapt(btnLimparBordaPizza, true, true);
		btnLimparBordaPizza.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				viewModel.getProduto().getPizza().setBorda(null);
				txtBordaPizza.setText("");
			}
		});
		btnLimparBordaPizza.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		btnLimparBordaPizza.setEnabled(!viewModel.getProduto().getPizza().isMontagemPersonalizada());

		new Label(compositeComponentePizza, SWT.NONE);

		Label lblTipo = new Label(compositeComponentePizza, SWT.NONE);
		lblTipo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTipo, true, true);
		lblTipo.setText("Tipo");
		new Label(compositeComponentePizza, SWT.NONE);
		new Label(compositeComponentePizza, SWT.NONE);
		new Label(compositeComponentePizza, SWT.NONE);

		txtTipoPizza = new Text(compositeComponentePizza, SWT.BORDER);
		// Shows the type derived from the flavours; it has no buttons of its own.
		txtTipoPizza.setEnabled(false);
		txtTipoPizza.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtTipoPizza, true, true);
		new Label(compositeComponentePizza, SWT.NONE);
		new Label(compositeComponentePizza, SWT.NONE);
		new Label(compositeComponentePizza, SWT.NONE);
		new Label(compositeComponentePizza, SWT.NONE);
		new Label(compositeComponentePizza, SWT.NONE);
		new Label(compositeComponentePizza, SWT.NONE);

		// Registered last because it enables and disables the buttons created above. Checking
		// "Montagem personalizada" locks flavour, size and border editing, and unchecking unlocks
		// it.
		btnMontagemPersonalizada.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				btnAdicionarSabor.setEnabled(!btnMontagemPersonalizada.getSelection());
				btnSelecionarTamanhoPizza.setEnabled(!btnMontagemPersonalizada.getSelection());
				btnLimparTamanhoPizza.setEnabled(!btnMontagemPersonalizada.getSelection());
				btnSelecionarBordaPizza.setEnabled(!btnMontagemPersonalizada.getSelection());
				btnLimparBordaPizza.setEnabled(!btnMontagemPersonalizada.getSelection());
			}
		});
	}

	// The pizza takes the type with the highest value among its flavours.
	private void selecionarTipoPizza() {
		// Starts from null so a removal can lower the type. With no flavours, the type stays null.
		viewModel.getProduto().getPizza().setTipo(null);
		for (SaborPizzaProduto sabor : viewModel.getProduto().getPizza().getSabores()) {
			// The first flavour seeds the type so the comparison below has something to compare
			// against.
			if (viewModel.getProduto().getPizza().getTipo() == null) {
				viewModel.getProduto().getPizza().setTipo(sabor.getSabor().getTipoPizza());
			}
			// A flavour whose type value is greater replaces the current type. For example,
			// flavours with type values 30, 45 and 40 end with the type valued 45. Equal values
			// keep the earlier type.
			if (viewModel.getProduto().getPizza().getTipo().getValor()
					.compareTo(sabor.getSabor().getTipoPizza().getValor()) < 0) {
				viewModel.getProduto().getPizza().setTipo(sabor.getSabor().getTipoPizza());
			}
		}
		// Rebinds so the type field shows the recomputed type.
		initDataBinding();
	}
	
	private void tabItemControleValidade() {
		// Controle de validade do produto
		TabItem tbtmControleValidade = new TabItem(tabFolder, SWT.NONE);
		tbtmControleValidade.setImage(ResourceManager.getPluginImage("produto/produto24.png"));
		tbtmControleValidade.setText("Controle de validade");

		Composite compositeControleValidade = new Composite(tabFolder, SWT.NONE);
		tbtmControleValidade.setControl(compositeControleValidade);
		formToolkit.paintBordersFor(compositeControleValidade);
		compositeControleValidade.setLayout(new GridLayout(2, false));
		Button btnAdicionarValidade = new Button(compositeControleValidade, SWT.NONE);
		btnAdicionarValidade.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				AdicionarControleValidadeProdutoDialog dialog = new AdicionarControleValidadeProdutoDialog(viewModel.getProduto());

				if (dialog.open() == Dialog.OK) {
					// The dialog result is only added to the in-memory list; it is persisted when
					// the product is saved.
					viewModel.getProduto().getControleValidade().add(dialog.getValidade());
					atualizarTabelaControleValidade(null);
					atualizaDataValidadeProduto(false);
					// Rebound after adding so fields derived from the expiry list pick up the new
					// date.
					initDataBinding();
				}

			}

		});
		btnAdicionarValidade.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
		formToolkit.adapt(btnAdicionarValidade, true, true);
		btnAdicionarValidade.setText("Adicionar validade");
		// Empty label fills the second column of the two-column grid so the table starts on a new
		// row.
		new Label(compositeControleValidade, SWT.NONE);

		tvControleValidade = new TableViewer(compositeControleValidade, SWT.BORDER | SWT.FULL_SELECTION);
		tvControleValidade.setContentProvider(ArrayContentProvider.getInstance());
		tvControleValidade.setInput(viewModel.getProduto().getControleValidade());
		Table tbControleValidade = tvControleValidade.getTable();
		tbControleValidade.setLinesVisible(true);
		tbControleValidade.setHeaderVisible(true);
		GridData gdtbControleValidade = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		// Fixed height keeps the table from taking the whole tab, since it does not grab extra
		// vertical space.
		gdtbControleValidade.heightHint = 80; // Altura em pixels
		tbControleValidade.setLayoutData(gdtbControleValidade);
		formToolkit.paintBordersFor(tbControleValidade);

		TableViewerColumn tvcLote = new TableViewerColumn(tvControleValidade, SWT.NONE);
		tvcLote.setEditingSupport(new EditarLoteProdutoEditor(tvControleValidade));
		tvcLote.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ControleValidadeProduto validade = (ControleValidadeProduto) element;
				if (validade.getLote() != null) {
					// The formatter's format result is cast to String, so it must return text for
					// a lot value.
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
		tblclmnLote.setText("Lote");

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
		tblclmnFornecedor.setWidth(380);
		tblclmnFornecedor.setText("Fornecedor");

		TableViewerColumn tvcDataCompra = new TableViewerColumn(tvControleValidade, SWT.NONE);
		tvcDataCompra.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return FormatterHelper.formatDate(((ControleValidadeProduto) element).getDataCompra());
			}

			@Override
			public Color getForeground(Object element) {
				ControleValidadeProduto validade = (ControleValidadeProduto) element;
				return getCorValidade(validade);
			}
		});
		TableColumn tblclmnDataCompra = tvcDataCompra.getColumn();
		tblclmnDataCompra.setWidth(100);
		tblclmnDataCompra.setText("Data compra");

		TableViewerColumn tvcValorCompra = new TableViewerColumn(tvControleValidade, SWT.NONE);
		tvcValorCompra.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return FormatterHelper.getDecimalFormat(casasAposVirgulaValorUnitario).format(((ControleValidadeProduto) element).getValorUnitario());
			}

			@Override
			public Color getForeground(Object element) {
				ControleValidadeProduto validade = (ControleValidadeProduto) element;
				return getCorValidade(validade);
			}
		});
		TableColumn tblclmnValorCompra = tvcValorCompra.getColumn();
		tblclmnValorCompra.setWidth(110);
		tblclmnValorCompra.setText("Preço de compra");

		TableViewerColumn tvcDataValidade = new TableViewerColumn(tvControleValidade, SWT.NONE);
		tvcDataValidade.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ControleValidadeProduto validade = (ControleValidadeProduto) element;
				if (validade.getDataValidade() != null) {
					// A new formatter per cell; SimpleDateFormat is not thread-safe, so it is not
					// shared.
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
		tblclmnDataValidade.setText("Data de validade");

		TableViewerColumn tvcDiasVencidos = new TableViewerColumn(tvControleValidade, SWT.NONE);
		tvcDiasVencidos.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ControleValidadeProduto validade = (ControleValidadeProduto) element;

				if (validade.getDataValidade() != null) {
					int diasVencidos = calcularDiasVencidosValidade(validade.getDataValidade());
					// Items not yet expired give a negative day count and are shown as 0.
					if (diasVencidos < 0) {
						return "0";
					}

					String diasVencidosString = Integer.toString(diasVencidos);
					return diasVencidosString != null ? diasVencidosString : "0";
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
		tblclmnDiasVencidos.setWidth(120);
		tblclmnDiasVencidos.setText("Dias vencidos");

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
		tblclmnQuantidadeComprada.setWidth(150);
		tblclmnQuantidadeComprada.setText("Quantidade comprada");
		Menu menuControleValidade = new Menu(tbControleValidade);
		tbControleValidade.setMenu(menuControleValidade);

		MenuItem mntmRemoverValidade = new MenuItem(menuControleValidade, SWT.NONE);
		mntmRemoverValidade.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection selecao = (IStructuredSelection) tvControleValidade.getSelection();

				if (selecao.isEmpty()) {
					return;
				}

				ControleValidadeProduto validade = (ControleValidadeProduto) selecao.getFirstElement();

				// Removal saves the product immediately, as the confirmation message warns the
				// user.
				if (MessageHelper.openConfirm("Deseja excluir a validade selecionada?\nObs.: Para excluir a validade o produto será salvo.")) {
					// Removed from the product's list first; only entries that already have an id
					// need a delete through the service.
					viewModel.getProduto().getControleValidade().remove(validade);
					if (validade.getId() != null) {
						ControleValidadeProdutoService service = new ControleValidadeProdutoService();
						service.setValidade(validade);
						service.remover();
					}

					atualizarTabelaControleValidade(null);
					// true here versus false when adding; the flag decides how the product's
					// expiry date is recalculated after the list changes.
					atualizaDataValidadeProduto(true);
					viewModel.saveOrUpdate();

					// Bindings are rebuilt after the product changes so the widgets show the
					// refreshed values.
					initDataBinding();
				}
			}
		});
		mntmRemoverValidade.setImage(ImageEnum.ICONE_REMOVER.getImage());
		mntmRemoverValidade.setText("Remover");
	}
	
	
	private void inserirAdicionalAoProduto(AdicionalProduto adicional) {
		if (adicional == null) {
			return;
		}

		// Verifica se já existe o adicional no controle
		if (viewModel.findAdicionalDoProduto(adicional, viewModel.getProduto()) != null) {
			NotifierHelper.notifyErro("Ocorreu um erro", "O adicional já foi inserido no produto");
			return;
		}

		viewModel.adicionarAdicionalControle(adicional);
		tvAdicionais.refresh();
	}
	

	private void atualizaStatusEAN() {
		// Faz a verificacao do codigo de barras
		String ean;
		// Typed text takes priority; the stored EAN is used only while the field is empty.
		if (!txtEanComercial.getText().isEmpty()) {
			ean = txtEanComercial.getText();
		} else {
			ean = viewModel.getProduto().getEanComercial();
		}

		// Bolinha verde para EAN válido, amarela caso contrário
		if (ean != null && !ean.isEmpty() && viewModel.validarEanComercial(ean)) {
			lblImg.setImage(ImageEnum.ICONE_BOLA_VERDE.getImage());
		} else {
			lblImg.setImage(ImageEnum.ICONE_BOLA_AMARELA.getImage());
		}
	}

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		ProdutoEditorInput pei = (ProdutoEditorInput) input;
		viewModel.setProduto(pei.getProduto());

		// Baselines read before editing; the stock movement and purchase history compare against
		// these values.
		quantidadeInicial = viewModel.getProduto().getQuantidadeMinima();
		valorInicial = viewModel.getProduto().getValorCompra();

		// Garante que o atributo combustível será atualizado quando o produto for editado.
		viewModel.getProduto().verificaCombustivel();
		// The deactivate action is offered only for saved products that are not already
		// deactivated.
		setShowDesativar(viewModel.getProduto().getId() != null && !viewModel.isDesativado());
		setSite(site);
		setInput(input);
	}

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

	@Override
	public boolean isDirty() {
		Produto produto = viewModel.getProduto();
		// Persisted products defer to the view model's own dirty tracking.
		if (produto.getId() != null) {
			return viewModel.isDirty();
		}
		// A new product counts as unchanged only while description, EAN, additional info and
		// location are all null; other fields do not mark it dirty.
		if (produto.getDescricao() == null && produto.getEanComercial() == null && produto.getInfAdicional() == null && produto.getLocalizacao() == null) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public int promptToSaveOnClose() {
		String questao = "O produto não foi salvo! Deseja salvar este produto antes de fechar?";
		if (viewModel.getProduto().getId() != null) {
			questao = "O produto foi alterado. Deseja salvar?";
		}
		int ret = MessageHelper.openQuestionYesNoCancel(questao);
		// Answer YES_ID saves and then falls through to CANCEL, so the editor stays open after saving;
		// answer NO_ID reverts pending entity changes and closes without saving.
		if (ret == IDialogConstants.YES_ID) {
			salvarRegistro();
		}
		if (ret == IDialogConstants.NO_ID) {
			EntityManagerHelper.revertChanges();
			return ISaveablePart2.NO;
		}
		// Any other answer, including the cancel button, keeps the editor open.
		return ISaveablePart2.CANCEL;
	}

	protected DataBindingContext initDataBindingEnabledDesabled() {
		bindingContext = new DataBindingContext();
		// Enables the print group table only while the product's utilizarTabelaGrupoImpressao
		// property is true.
		IObservableValue<Boolean> observeEnabledTableObserveWidget = WidgetProperties.enabled().observe(tableGrupoImpressao);
		IObservableValue<Object> utilizarTabelaGrupoImpressaoViewModelgetProdutoObserveValue = PojoProperties.value("utilizarTabelaGrupoImpressao").observe(viewModel.getProduto());
		bindingContext.bindValue(observeEnabledTableObserveWidget, utilizarTabelaGrupoImpressaoViewModelgetProdutoObserveValue, null, null);
		return bindingContext;
	}

	private void alteracaoEstoque() {
		ProdutoService produtoService = new ProdutoService();
		BigDecimal quantidadeMinima = produtoService.getQuantidadeMinimaProduto(viewModel.getProduto());

		BigDecimal qtdeMinima = viewModel.getProduto().getQuantidadeMinima();
		// Difference between the current minimum quantity and the value captured in init; e.g.
		// initial 10 and current 7 gives -3, which becomes an "SM" movement of quantity 3.
		BigDecimal qtdeDiferenca = qtdeMinima.subtract(quantidadeInicial);

		MovimentoEstoqueService movimentoService = new MovimentoEstoqueService();
		MovimentoEstoque movimentoEstoque = new MovimentoEstoque();
		movimentoEstoque.setQuantAnterior(quantidadeInicial);

		// No change means no movement; this return comes after the movement object is built, so
		// nothing is saved.
		if (qtdeDiferenca.compareTo(BigDecimal.ZERO) == 0) {
			return;
		}

		if (qtdeDiferenca.compareTo(BigDecimal.ZERO) > 0) {
			movimentoEstoque.setTipoMovimento("EM");
		} else {
			movimentoEstoque.setTipoMovimento("SM");
		}

		movimentoEstoque.setDataMovimentacao(Calendar.getInstance().getTime());
		movimentoEstoque.setProduto(viewModel.getProduto());
		// Overwrites the earlier quantAnterior set from quantidadeInicial; the saved previous
		// quantity is the one read through ProdutoService.
		movimentoEstoque.setQuantAnterior(quantidadeMinima);
		// quantidadeInicial plus the difference equals the current minimum quantity, e.g. 10 +
		// (-3) = 7.
		movimentoEstoque.setQuantAtual(quantidadeInicial.add(qtdeDiferenca));

		// Faz o tratamento do BigDecimal para não gravar negativo
		if (qtdeDiferenca.compareTo(BigDecimal.ZERO) > 0) {
			movimentoEstoque.setQuantidade(MoneyHelper.arredondarQuatroCasas(qtdeDiferenca));
		} else {
			movimentoEstoque.setQuantidade(MoneyHelper.arredondarQuatroCasas(qtdeDiferenca.multiply(BigDecimal.valueOf(-1))));
		}

		movimentoEstoque.setUsuario(UsuarioHelper.getUsuarioLogado());
		movimentoEstoque.setJustificativa("Edicao Manual de estoque");
		movimentoService.setMovimentoEstoque(movimentoEstoque);
		movimentoService.saveOrUpdate();
	}

	private void adicionarHistoricoCompra() {
		HistoricoPrecoCompraProduto historicoCompra = new HistoricoPrecoCompraProduto();
		HistoricoPrecoCompraProdutoService historicoService = new HistoricoPrecoCompraProdutoService();

		historicoCompra.setData(new Date());
		// Manual price edits have no supplier and zero quantity; only the unit price is recorded.
		historicoCompra.setFornecedor(null);
		historicoCompra.setEmpresa(EmpresaHelper.getEmpresaLogada());
		historicoCompra.setProduto(viewModel.getProduto());
		historicoCompra.setQuantidade(BigDecimal.ZERO);
		historicoCompra.setValorUnitario(viewModel.getProduto().getValorCompra());
		historicoCompra.setReferencia("Edição manual do preço do produto");

		historicoService.salvar(historicoCompra);
	}

	/**
	 * Executa o sort da coluna
	 */
	private void controleColunaTabela(TableViewerColumnSorter sorter, boolean usarCodigoAtual, TableViewerColumn tvc) {
		// On load the direction comes from the product's saved sort settings; otherwise it moves
		// to the next direction in the sorter's cycle.
		if (usarCodigoAtual) {
			sorter.setmDirection(viewModel.getProduto().getOrdenarAdicionais().getCodigo());
		} else {
			// Obtem o codigo da proxima ordem de ordenacao
			sorter.setmDirection(sorter.getSentidoOrdencao(sorter.getmDirection()));
		}

		// Altera a direcao
		sorter.setSorter(sorter.getmDirection());
		// Aplica o metodo sort na TableViewer
		sorter.sorterTableViewer(tvAdicionais, tableAdicionais, sorter, tvc);
	}

	/**
	 * Faz a verificação no banco para pegar o Sort e exibir o tipo de ordenação correto
	 */
	private void carregarSorterBanco() {
		if (viewModel != null && viewModel.getProduto() != null) {
			// Obtem a ultima forma de ordenacao do banco de dados
			String nomeColuna = viewModel.getProduto().getOrdenarAdicionais().getNomeColuna();

			// Any column name other than "codigo" sorts by description; the name must not be null,
			// since equalsIgnoreCase is called on it.
			if (nomeColuna.equalsIgnoreCase("codigo")) {
				controleColunaTabela(tvcsCodigo, true, tvcCodigo);
			} else {
				controleColunaTabela(tvcsDescricao, true, tvcDescricao);
			}

		}
	}

	/**
	 * Exibe o dialog para realizar a integração de produtos com o PDV Gtech.
	 */
	public void produtosIntegracaoGtech() {
		// Integração é válida para produtos que não possuem ID
		if (viewModel.getProduto().getId() != null) {
			return;
		}

		BuscaProdutoIntegracaoGtechDialog dialog = new BuscaProdutoIntegracaoGtechDialog();
		if (dialog.open() == Dialog.OK) {
			// Verifica se há algum produto selecionado
			ProdutoIntegracaoGtech prodIntegracao = dialog.getProdutoSelecionado();
			if (prodIntegracao != null) {
				viewModel.atualizarInformacoesProdutoIntegracao(prodIntegracao);
				// The image label is updated only when the imported data brings an image;
				// otherwise the old image stays.
				if (viewModel.getProduto().getImagemProduto() != null) {
					lblImagem.setImage(getLogoPDV(viewModel.getProduto()));
				}

				initDataBinding();
				// NCM parameters become available once the imported data is bound.
				btnParametrosNcm.setEnabled(true);
				txtQtdeMinima.forceFocus();
			}
		}
	}
	/**
	 * Define a ordenacao dos adicionais do produto com base no codigo e no nome da coluna do enum correspondente
	 */
	private void findEnumCorrespondente(int codigo, String nomeColuna) {
		// If several enum values match, the last one in declaration order wins; with no match the
		// product ordering is not changed.
		for (OrdenacaoColunasEnum ordenacao : OrdenacaoColunasEnum.values()) {
			if (ordenacao.getCodigo() == codigo
					&& ordenacao.getNomeColuna().equals(nomeColuna)) {
				viewModel.getProduto().setOrdenarAdicionais(ordenacao);

			}
		}
	}
	/**
	 * Guarda o codigo anvisa referente ao produto original antes que o mesmo possa ser modificado.
	 */
	private void salvarValoresOriginaisAnvisa() {
		// The previous code is only recorded when the field is not "ISENTO" and the product has a
		// code; otherwise the earlier value (initially empty) is kept.
		if(!txtCodigoProdutoAnvisa.getText().equals("ISENTO") && viewModel.getProduto() != null){
			if(viewModel.getProduto().getCodigoProdutoAnvisa() != null){
				this.codigoProdutoAnvisaAnterior = viewModel.getProduto().getCodigoProdutoAnvisa();
			}
		}
	}
	/**
	 * Atualiza o grid que mostra o historico de preco de venda do produto
	 */
	public void atualizarTabelaHistoricoPrecoVenda(){
		
	    // Remover os itens vazios da tabela
	    TabelaHelper.removeItensVaziosTabela(tvHistoricoPrecoVenda);
	    
	    // Atualizar o grid
		tvHistoricoPrecoVenda.setInput(new HistoricoPrecoVendaProdutoService().retornaHistoricoByProduto(viewModel.getProduto()));	
		tvHistoricoPrecoVenda.refresh();	
		
		// Adicionar os itens vazios no grid
		TabelaHelper.adicionaItensVaziosTabela(tvHistoricoPrecoVenda);	
	}
	/**
	 * Se nao houver data de validade preenchida ele ja insere a mais antiga presente nos lotes
	 * Caso haja ele checa com todos os lotes e pega sempre a mais proxima ao vencimento
	 */
	public void atualizaDataValidadeProduto(boolean isRemovendo) {
		Date dataMaisAntiga = null;
		for (ControleValidadeProduto validade : viewModel.getProduto().getControleValidade()) {

			if (validade.getDataValidade() != null) {
				dataMaisAntiga = validade.getDataValidade();
				break;
			}
		}
		// The first loop only seeds a non-null starting date; this pass keeps the earliest date
		// among all lots. If no lot has a date, it stays null and the product date is left
		// untouched.
		for (ControleValidadeProduto validade : viewModel.getProduto().getControleValidade()) {

			if (validade.getDataValidade() != null && validade.getDataValidade().before(dataMaisAntiga)) {
				dataMaisAntiga = validade.getDataValidade();
			}
		}
		if(dataMaisAntiga != null){
			if(viewModel.getProduto().getDataValidade() != null){
				if (dataMaisAntiga.before(viewModel.getProduto().getDataValidade())) {
					viewModel.getProduto().setDataValidade(dataMaisAntiga);
				}
			}
			//Se nao tiver data de validade ja insere a mais antiga
			if (viewModel.getProduto().getDataValidade() == null || isRemovendo) {
				viewModel.getProduto().setDataValidade(dataMaisAntiga);
			}
		}
     	// Rebinding runs even when nothing changed, so the screen always reflects the product
     	// model.
     	initDataBinding();
	}
	/**
	 * Calcula quantos dias se passaram desde a data de validade (negativo se ainda nao venceu)
	 */
	public int calcularDiasVencidosValidade(Date dataValidade){
		Long diferencaDiasVencidos = new Date().getTime() - dataValidade.getTime();
		// Integer division truncates toward zero, so any gap shorter than a full day (in either
		// direction) yields 0; e.g. 36 hours elapsed gives 1, 12 hours in the future gives 0.
		int diasVencidos = (int) (diferencaDiasVencidos / (60 * 60 * 1000 * 24));
		
		// A negative quotient was truncated toward zero, so subtracting one counts the partial
		// day; a date 30 hours ahead gives -1 and returns -2.
		if(diasVencidos < 0){
			return diasVencidos - 1;
		}else if(diasVencidos == 0){
			//Format
			String data = new SimpleDateFormat("dd/MM/yyyy").format(dataValidade);
			String dataAtual = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
			//Se os dias forem iguais deixo retornar 0 direto
			String[] dataValidadeSeparada = data.split("/");
			String[] dataAtualSeparada = dataAtual.split("/");
			// With a zero quotient the gap is under 24 hours, so only the day of month is
			// compared: same day returns 0, otherwise the expiry falls on the next calendar day
			// and -1 is returned.
			if(dataAtualSeparada[0].equals(dataValidadeSeparada[0])){
				return 0;
			} else{
				return -1;
			}		
		} else{
			return diasVencidos;
		}
	}
	
	
	/**
	 * Recebendo a data de validade eh possivel verificar a data de vencimento 
	 * @return cor correspondente a situacao da validade
	 */
	private Color getCorValidade(ControleValidadeProduto validade){
		
		if(validade.getDataValidade() != null){
			int diasVencidos = calcularDiasVencidosValidade(validade.getDataValidade());

			// Values from 0 to -7 mean expiry today or within the next seven days.
			if(diasVencidos <= 0 && diasVencidos >= -7){ //entre zero e sete dias para vencimento
				return SWTResourceManager.getColor(SWT.COLOR_DARK_YELLOW);
			} else if(diasVencidos > 0){ //ja venceu
				return SWTResourceManager.getColor(SWT.COLOR_RED);
			}
		}
		
		//Fora essas verificacoes vai sempre retornar preto
		return SWTResourceManager.getColor(SWT.COLOR_BLACK);
	}
	/**
	 * Formata a quantidade minima conforme o numero de casas decimais configurado
	 */
	private void calcularCasasDecimaisQuantidade(){
		BigDecimal quantidade =
				MoneyHelper.calculaCasasDecimaisQuantidade(txtQtdeMinima.getText()
						.replace(".", "").replace(",", "."));
		// The currency format rounds to two decimals and the "R$ " prefix is removed, so the
		// result depends on the default locale producing that prefix and comma decimals.
		String quantidadeFormatada = NumberFormat.getCurrencyInstance().format(quantidade.setScale(casasAposVirgulaUnidades, BigDecimal.ROUND_HALF_UP)).replace("R$ ", "").toString();

		if (quantidadeFormatada != null && !quantidadeFormatada.isEmpty()) {
			if (casasAposVirgulaUnidades == 2) {
				txtQtdeMinima.setText(quantidadeFormatada);
			} else if (casasAposVirgulaUnidades == 1) {
				// With one configured decimal place, the last of the two currency digits is
				// dropped; other scales leave the field unchanged.
				txtQtdeMinima.setText(quantidadeFormatada.substring(0, quantidadeFormatada.length()-1));
			}
		}
	}

	/*
 * Product editor screen. Each widget field is filled by the screen-building code and bound to a
 * property of the product held by viewModel. The binding setup reads these fields, so they must be
 * set before it runs.
 */

	/**
	 * Creates a new binding context and links each widget to its product property, then runs the
	 * section-specific binding helpers and the enable/disable setup. Every widget used without a
	 * guard must already exist when this runs. The tab-guarded blocks and the deferred-payment
	 * block are the only optional parts.
	 */
	protected DataBindingContext initDataBinding() {
		bindingContext = new DataBindingContext();
		IObservableValue<String> txtCodigoInternoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCodigoInterno);
		// The binding observes the product object that viewModel returns at this moment. If the
		// view model later holds a different product, these bindings still point at the old one
		// until initDataBinding runs again.
		IObservableValue<Object> produtoServicegetProdutoCodigoInternoObserveValue = PojoProperties.value("codigoInterno").observe(viewModel.getProduto());
		bindingContext.bindValue(txtCodigoInternoObserveTextObserveWidget, produtoServicegetProdutoCodigoInternoObserveValue, null, null);
		
		IObservableValue<String> txtCodigoFabricanteObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCodFabricante);
		IObservableValue<Object> produtoServicetxtCodigoFabricanteObserveValue = PojoProperties.value("codigoFabricante").observe(viewModel.getProduto());
		bindingContext.bindValue(txtCodigoFabricanteObserveTextObserveWidget, produtoServicetxtCodigoFabricanteObserveValue, null, null);
		
		
		// SWT.NONE means the widget observable fires no change events, so typing in this field
		// does not update the model. The field only shows the model value. The same holds for
		// every other text(SWT.NONE) binding below.
		IObservableValue<String> txtNCMObserveTextObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtNcms);
		IObservableValue<Object> produtoServicegetProdutoNCMObserveValue = PojoProperties.value("ncm").observe(viewModel.getProduto());
		bindingContext.bindValue(txtNCMObserveTextObserveWidget, produtoServicegetProdutoNCMObserveValue, null, null);
		IObservableValue<String> txtDescNcmObserveTextObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtNcmDesc);
		// This is a nested path. The description follows whatever ncmProduto the product holds at
		// that moment. The widget uses SWT.NONE, so text in this field is never written back to
		// the NCM object.
		IObservableValue<Object> produtoServicegetProdutodescNcmObserveValue = PojoProperties.value("ncmProduto.descricao").observe(viewModel.getProduto());
		bindingContext.bindValue(txtDescNcmObserveTextObserveWidget, produtoServicegetProdutodescNcmObserveValue, null, null);
		IObservableValue<String> txtEanComercialObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtEanComercial);
		IObservableValue<Object> produtoServicegetProdutoEanComercialObserveValue = PojoProperties.value("eanComercial").observe(viewModel.getProduto());
		bindingContext.bindValue(txtEanComercialObserveTextObserveWidget, produtoServicegetProdutoEanComercialObserveValue, null, null);
		IObservableValue<String> txtDescricaoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDescricao);
		IObservableValue<Object> produtoServicegetProdutoDescricaoObserveValue = PojoProperties.value("descricao").observe(viewModel.getProduto());
		bindingContext.bindValue(txtDescricaoObserveTextObserveWidget, produtoServicegetProdutoDescricaoObserveValue, null, null);

		// Dates come through the adapter as Date values, so no string converter is needed. The
		// model-to-widget converter is null as well.
		IObservableValue<Date> txtDataValidadeObserveTextObserveWidget = new DateChooserComboAdapterObservableValue(dataValidade);
		IObservableValue<Object> dataValidadeObserveValue = PojoProperties.value("dataValidade").observe(viewModel.getProduto());
		bindingContext.bindValue(txtDataValidadeObserveTextObserveWidget, dataValidadeObserveValue, null, null);
		IObservableValue<String> txtValorComercialObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorComercial);
		IObservableValue<Object> produtoServicegetProdutoValorUnitarioComercialObserveValue = PojoProperties.value("valorUnitarioComercial").observe(viewModel.getProduto());
		// The converter is applied only from model to widget, because it is the fourth argument.
		// Text typed by the user goes back through the default conversion. Example: with 3 places
		// set, a unit value of 10.5 would be shown with three decimal places.
		bindingContext.bindValue(txtValorComercialObserveTextObserveWidget, produtoServicegetProdutoValorUnitarioComercialObserveValue, null,
				DataBindHelper.bigDecimalToStringConverter(casasAposVirgulaValorUnitario));
		IObservableValue<String> txtPesoBrutoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtPesoBruto);
		IObservableValue<Object> produtoServicegetProdutoPesoBrutoObserveValue = PojoProperties.value("pesoBruto").observe(viewModel.getProduto());
		bindingContext.bindValue(txtPesoBrutoObserveTextObserveWidget, produtoServicegetProdutoPesoBrutoObserveValue, null, null);
		IObservableValue<String> txtPesoLiqObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtPesoLiq);
		IObservableValue<Object> produtoServicegetProdutoPesoLiquidoObserveValue = PojoProperties.value("pesoLiquido").observe(viewModel.getProduto());
		bindingContext.bindValue(txtPesoLiqObserveTextObserveWidget, produtoServicegetProdutoPesoLiquidoObserveValue, null, null);
		IObservableValue<String> txtQtdeMinimaObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtQtdeMinima);
		IObservableValue<Object> produtoServicegetProdutoQuantidadeMinimaObserveValue = PojoProperties.value("quantidadeMinima").observe(viewModel.getProduto());
		bindingContext.bindValue(txtQtdeMinimaObserveTextObserveWidget, produtoServicegetProdutoQuantidadeMinimaObserveValue, null,
				DataBindHelper.bigDecimalToStringConverter(casasAposVirgulaUnidades));
		IObservableValue<Boolean> btnCheckboxNcmsObserveValue = WidgetProperties.selection().observe(btnCheckboxNcms);
		IObservableValue<Object> produtoServicegetProdutoUsarCstsNcmsObserveValue = PojoProperties.value("usarCstsNcms").observe(viewModel.getProduto());
		bindingContext.bindValue(btnCheckboxNcmsObserveValue, produtoServicegetProdutoUsarCstsNcmsObserveValue, null, null);
		IObservableValue<Boolean> btnUsarCodFabricanteObserveValue = WidgetProperties.selection().observe(btnUsarCodFabricante);
		IObservableValue<Object> produtoServiceUsarCodFabricanteObserveValue = PojoProperties.value("usarCodFabricante").observe(viewModel.getProduto());
		bindingContext.bindValue(btnUsarCodFabricanteObserveValue, produtoServiceUsarCodFabricanteObserveValue, null, null);
		IObservableValue<Boolean> observeSelectionBtnVendaDeProduoObserveWidget = WidgetProperties.selection().observe(btnVendaDeProduo);
		IObservableValue<Object> producaoPropriaSujeitaIpiProdutoServicegetProdutoObserveValue = PojoProperties.value("producaoPropriaSujeitaIpi")
				.observe(viewModel.getProduto());
		bindingContext.bindValue(observeSelectionBtnVendaDeProduoObserveWidget, producaoPropriaSujeitaIpiProdutoServicegetProdutoObserveValue, null,
				null);
		// The tax-differentiated tab may never have been created or may already be disposed.
		// Observing widgets on a disposed tab would fail, so these bindings are made only while
		// the tab is live. When the tab is absent, these product fields are neither shown nor
		// edited through this context.
		if (tbtmTributacaoDiferenciada != null && !tbtmTributacaoDiferenciada.isDisposed()) {
			IObservableValue<String> txtEanTribObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtEanTrib);
			IObservableValue<Object> produtoServicegetProdutoEanTributadoObserveValue = PojoProperties.value("eanTributado").observe(viewModel.getProduto());
			bindingContext.bindValue(txtEanTribObserveTextObserveWidget, produtoServicegetProdutoEanTributadoObserveValue, null, null);
			IObservableValue<String> txtUniTribObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtUniTrib);
			IObservableValue<Object> produtoServicegetProdutoUnidadeTributadoObserveValue = PojoProperties.value("unidadeTributado").observe(viewModel.getProduto());
			bindingContext.bindValue(txtUniTribObserveTextObserveWidget, produtoServicegetProdutoUnidadeTributadoObserveValue, null, null);
			IObservableValue<String> txtQtdeTribObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtQtdeTrib);
			IObservableValue<Object> produtoServicegetProdutoQuantidadeTributacaoObserveValue = PojoProperties.value("quantidadeTributacao")
					.observe(viewModel.getProduto());
			bindingContext.bindValue(txtQtdeTribObserveTextObserveWidget, produtoServicegetProdutoQuantidadeTributacaoObserveValue, null, null);
			IObservableValue<String> txtValorTribObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorTrib);
			IObservableValue<Object> produtoServicegetProdutoValorUnitarioTributadoObserveValue = PojoProperties.value("valorUnitarioTributado")
					.observe(viewModel.getProduto());
			// Tax unit value is always shown with 5 decimal places here. It does not follow the
			// unit-value preference, unlike the commercial unit value.
			bindingContext.bindValue(txtValorTribObserveTextObserveWidget, produtoServicegetProdutoValorUnitarioTributadoObserveValue, null,
					DataBindHelper.bigDecimalToStringConverter(5));
		}
		// Same guard as the tax tab. Every medicine field, including the lot data and the two
		// medicine dates, is bound only while the medicine tab exists and is not disposed.
		if (tbtmProdutoMedicamento != null && !tbtmProdutoMedicamento.isDisposed()) {
			IObservableValue<String> txtCodigoProdutoAnvisaObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCodigoProdutoAnvisa);
			IObservableValue<Object> produtoServicegetCodigoProdutoAnvisaObserveValue = PojoProperties.value("codigoProdutoAnvisa").observe(viewModel.getProduto());
			bindingContext.bindValue(txtCodigoProdutoAnvisaObserveTextObserveWidget, produtoServicegetCodigoProdutoAnvisaObserveValue, null, null);
			
			IObservableValue<String> txtMotivoInsencaoAnvisaObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtMotivoIsencaoAnvisa);
			IObservableValue<Object> produtoServicegetMovitoInsencaoAnvisaObserveValue = PojoProperties.value("motivoInsencaoAnvisa").observe(viewModel.getProduto());
			bindingContext.bindValue(txtMotivoInsencaoAnvisaObserveWidget, produtoServicegetMovitoInsencaoAnvisaObserveValue, null, null);
			
			IObservableValue<String> txtPrecoMaximoConsumidorObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(
					txtValorPrecoMaximoConsumidor);
			IObservableValue<Object> produtoServicegetProdutoPrecoMaximoConsumidorObserveValue = PojoProperties.value("precoMaximoConsumidor").observe(viewModel.getProduto());
			// The maximum consumer price is shown with 2 decimal places, independent of the
			// unit-value preference.
			bindingContext.bindValue(txtPrecoMaximoConsumidorObserveTextObserveWidget,
					produtoServicegetProdutoPrecoMaximoConsumidorObserveValue, null, DataBindHelper.bigDecimalToStringConverter(2));
			
			IObservableValue<Boolean> observeSelectionProdutoIsentoAnvisaObserveWidget = WidgetProperties.selection().observe(btnProdutoIsentoAnvisa);
			IObservableValue<Object> produtoIsentoAnvisaObserveValue = PojoProperties.value("produtoIsentoAnvisa").observe(viewModel.getProduto());
			bindingContext.bindValue(observeSelectionProdutoIsentoAnvisaObserveWidget, produtoIsentoAnvisaObserveValue, null, null);
		
			IObservableValue<String> txtNumeroLoteObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumeroLote);
			IObservableValue<Object> numeroLoteObserveValue = PojoProperties.value("numeroLote").observe(viewModel.getProduto());
			bindingContext.bindValue(txtNumeroLoteObserveTextObserveWidget, numeroLoteObserveValue, null, null);
			
			IObservableValue<String> txtQuantidadeLoteObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtQuantidadeLote);
			IObservableValue<Object> quantidadeLoteObserveValue = PojoProperties.value("quantidadeLote").observe(viewModel.getProduto());
			bindingContext.bindValue(txtQuantidadeLoteObserveTextObserveWidget, quantidadeLoteObserveValue, null, null);
			
			IObservableValue<String> txtCodigoAgregacaoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCodigoAgregacao);
			IObservableValue<Object> codigoAgregacaoObserveValue = PojoProperties.value("codigoAgregacao").observe(viewModel.getProduto());
			bindingContext.bindValue(txtCodigoAgregacaoObserveTextObserveWidget, codigoAgregacaoObserveValue, null, null);
			
			IObservableValue<Date> txtProdutoMedicacaoDataValidadeObserveWidget = new DateChooserComboAdapterObservableValue(dataValidadeProdutoMedicacao);
			IObservableValue<Object> produtoMedicacaoDataValidadeObserveValue = PojoProperties.value("dataValidadeProdutoMedicamento").observe(viewModel.getProduto());
			bindingContext.bindValue(txtProdutoMedicacaoDataValidadeObserveWidget, produtoMedicacaoDataValidadeObserveValue, null, null);
			
			IObservableValue<Date> txtProdutoMedicacaoDataFabricacaoObserveWidget = new DateChooserComboAdapterObservableValue(dataFabricacaoProdutoMedicacao);
			IObservableValue<Object> produtoMedicacaoDataFabricacaoObserveValue = PojoProperties.value("dataFabricacaoProdutoMedicamento").observe(viewModel.getProduto());
			bindingContext.bindValue(txtProdutoMedicacaoDataFabricacaoObserveWidget, produtoMedicacaoDataFabricacaoObserveValue, null, null);
		}
		IObservableValue<String> textObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtInfAdicionais);
		IObservableValue<Object> produtoServicegetProdutoInfAdicionalObserveValue = PojoProperties.value("infAdicional").observe(viewModel.getProduto());
		bindingContext.bindValue(textObserveTextObserveWidget, produtoServicegetProdutoInfAdicionalObserveValue, null, null);
		// Binds the single selected element of the combo viewer directly to origemMercadoria. The
		// viewer's input elements must therefore be of the same type as the model value, or
		// selections will not match.
		IObservableValue<Object> observeSingleSelectioncvOrigemMercadoria = ViewerProperties.singleSelection().observe(cvOrigemMercadoria);
		IObservableValue<Object> origemProdutoServicegetProdutoObserveValue = PojoProperties.value("origemMercadoria").observe(viewModel.getProduto());
		bindingContext.bindValue(observeSingleSelectioncvOrigemMercadoria, origemProdutoServicegetProdutoObserveValue, null, null);
		IObservableValue<String> observeTextTxtDataCadastroObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDataCadastro);
		IObservableValue<Object> logdataCadastroProdutoServicegetProdutoObserveValue = PojoProperties.value("log.dataCadastro").observe(viewModel.getProduto());
		// Audit dates are converted in both directions, string to Date and Date to string, unlike
		// the numeric fields, which only have a model-to-widget converter.
		bindingContext.bindValue(observeTextTxtDataCadastroObserveWidget, logdataCadastroProdutoServicegetProdutoObserveValue,
				DataBindHelper.stringToDateConverter(), DataBindHelper.dateToStringConverter());
		IObservableValue<String> observeTextTxtDataAlteracaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDataAlteracao);
		IObservableValue<Object> logdataAlteracaoProdutoServicegetProdutoObserveValue = PojoProperties.value("log.dataAlteracao").observe(viewModel.getProduto());
		bindingContext.bindValue(observeTextTxtDataAlteracaoObserveWidget, logdataAlteracaoProdutoServicegetProdutoObserveValue, DataBindHelper.stringToDateConverter(), DataBindHelper.dateToStringConverter());
		IObservableValue<String> observeTextTxtUsuarioCadastroObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtUsuarioCadastro);
		// Nested path through log and usuarioCadastro. The widget observes with SWT.NONE, so this
		// value is display-only.
		IObservableValue<Object> logusuarioCadastroProdutoServicegetProdutoObserveValue = PojoProperties.value("log.usuarioCadastro.nome").observe(viewModel.getProduto());
		bindingContext.bindValue(observeTextTxtUsuarioCadastroObserveWidget, logusuarioCadastroProdutoServicegetProdutoObserveValue, null, null);
		IObservableValue<String> observeTextTxtUsuarioAlteracaoObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtUsuarioAlteracao);
		IObservableValue<Object> logusuarioAlteracaoProdutoServicegetProdutoObserveValue = PojoProperties.value("log.usuarioAlteracao.nome").observe(viewModel.getProduto());
		bindingContext.bindValue(observeTextTxtUsuarioAlteracaoObserveWidget, logusuarioAlteracaoProdutoServicegetProdutoObserveValue, null, null);
		
		IObservableValue<String> observeTextTxtEmpresaObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtEmpresa);
		IObservableValue<Object> empresaProdutoServicegetProdutoObserveValue = PojoProperties.value("empresa.nomeFantasia").observe(viewModel.getProduto());
		bindingContext.bindValue(observeTextTxtEmpresaObserveWidget, empresaProdutoServicegetProdutoObserveValue, null, null);
		
		IObservableValue<String> txtValorCompraObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorCompra);
		IObservableValue<Object> produtoServicegetProdutoValorUnitarioCompraObserveValue = PojoProperties.value("valorCompra").observe(viewModel.getProduto());
		bindingContext.bindValue(txtValorCompraObserveTextObserveWidget, produtoServicegetProdutoValorUnitarioCompraObserveValue, null,
				DataBindHelper.bigDecimalToStringConverter(casasAposVirgulaValorUnitario));

		IObservableValue<String> txtCustoAquisicaoPrecificacaoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCustoAquisicao);
		IObservableValue<Object> produtoServiceCustoAquisicaoPrecificacaoObserveValue = PojoProperties.value("custoAquisicao").observe(viewModel.getProduto());
		bindingContext.bindValue(txtCustoAquisicaoPrecificacaoObserveTextObserveWidget, produtoServiceCustoAquisicaoPrecificacaoObserveValue, null,
				DataBindHelper.bigDecimalToStringConverter(casasAposVirgulaValorUnitario));

		IObservableValue<String> txtCustoAdicionaisPrecificacaoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCustosAdicionais);
		IObservableValue<Object> produtoServiceCustoAdicionaisPrecificacaoObserveValue = PojoProperties.value("custoAdicionais").observe(viewModel.getProduto());
		bindingContext.bindValue(txtCustoAdicionaisPrecificacaoObserveTextObserveWidget, produtoServiceCustoAdicionaisPrecificacaoObserveValue, null,
				DataBindHelper.bigDecimalToStringConverter(casasAposVirgulaValorUnitario));

		IObservableValue<String> txtValorVendaPrecificacaoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorVenda);
		IObservableValue<Object> produtoServicegetProdutoValorVendaPrecificacaoObserveValue = PojoProperties.value("valorVenda").observe(viewModel.getProduto());
		bindingContext.bindValue(txtValorVendaPrecificacaoObserveTextObserveWidget, produtoServicegetProdutoValorVendaPrecificacaoObserveValue, null,
				DataBindHelper.bigDecimalToStringConverter(casasAposVirgulaValorUnitario));

		IObservableValue<String> txtCustoVariaveisUnitariosPrecificacaoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(
				txtCustosVariaveisUnitarios);
		IObservableValue<Object> produtoServicegetCustoVariaveisUnitariosPrecificacaoObserveValue = PojoProperties.value("custoVariaveisUnitarios").observe(
				viewModel.getProduto());
		bindingContext.bindValue(txtCustoVariaveisUnitariosPrecificacaoObserveTextObserveWidget,
				produtoServicegetCustoVariaveisUnitariosPrecificacaoObserveValue, null, DataBindHelper.bigDecimalToStringConverter(casasAposVirgulaValorUnitario));

		IObservableValue<String> txtCustoIndiretosFabricacaoPrecificacaoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(
				txtCustosIndiretosFabricacao);
		IObservableValue<Object> produtoServicegetCustoIndiretosFabricacaoPrecificacaoObserveValue = PojoProperties.value("custoIndiretosFabricacao").observe(
				viewModel.getProduto());
		bindingContext.bindValue(txtCustoIndiretosFabricacaoPrecificacaoObserveTextObserveWidget,
				produtoServicegetCustoIndiretosFabricacaoPrecificacaoObserveValue, null, DataBindHelper.bigDecimalToStringConverter(casasAposVirgulaValorUnitario));

		IObservableValue<String> txtTaxaImpostoVendasPrecificacaoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtTaxaImpostoVendas);
		IObservableValue<Object> produtoServicegetTaxaImpostoVendasPrecificacaoObserveValue = PojoProperties.value("taxaImpostoVendas").observe(viewModel.getProduto());
		// Tax rate, desired margin, suggested value, profit percentage, markup, minimum value,
		// maximum discount and commission are all shown with a fixed 2 decimal places.
		bindingContext.bindValue(txtTaxaImpostoVendasPrecificacaoObserveTextObserveWidget, produtoServicegetTaxaImpostoVendasPrecificacaoObserveValue, null,
				DataBindHelper.bigDecimalToStringConverter(2));

		IObservableValue<String> txtValorLucroDesejadoPrecificacaoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtMargemLucroDesejada);
		IObservableValue<Object> produtoServicegetMargemLucroDesejadoPrecificacaoObserveValue = PojoProperties.value("margemLucroDesejado").observe(viewModel.getProduto());
		bindingContext.bindValue(txtValorLucroDesejadoPrecificacaoObserveTextObserveWidget, produtoServicegetMargemLucroDesejadoPrecificacaoObserveValue, null,
				DataBindHelper.bigDecimalToStringConverter(2));

		IObservableValue<String> txtValorSugeridoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorSugerido);
		IObservableValue<Object> produtoServicegetProdutoValorSugeridoObserveValue = PojoProperties.value("valorSugerido").observe(viewModel.getProduto());
		bindingContext.bindValue(txtValorSugeridoObserveTextObserveWidget, produtoServicegetProdutoValorSugeridoObserveValue, null,
				DataBindHelper.bigDecimalToStringConverter(2));

		IObservableValue<String> txtPercLucroObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtPercLucro);
		IObservableValue<Object> produtoServicegetProdutoPercLucroObserveValue = PojoProperties.value("percentualLucro").observe(viewModel.getProduto());
		bindingContext.bindValue(txtPercLucroObserveTextObserveWidget, produtoServicegetProdutoPercLucroObserveValue, null, DataBindHelper.bigDecimalToStringConverter(2));
		IObservableValue<String> txtMarkupObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtMarkup);
		IObservableValue<Object> produtoServicegetProdutoMarkupObserveValue = PojoProperties.value("markup").observe(viewModel.getProduto());
		bindingContext.bindValue(txtMarkupObserveTextObserveWidget, produtoServicegetProdutoMarkupObserveValue, null, DataBindHelper.bigDecimalToStringConverter(2));
		IObservableValue<String> txtValorMinimoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorMinimo);
		IObservableValue<Object> produtoServicegetProdutoValorMinimoObserveValue = PojoProperties.value("valorMinimo").observe(viewModel.getProduto());
		bindingContext.bindValue(txtValorMinimoObserveTextObserveWidget, produtoServicegetProdutoValorMinimoObserveValue, null, DataBindHelper.bigDecimalToStringConverter(2));
		IObservableValue<String> txtDescontoMaximoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDescontoMaximo);
		IObservableValue<Object> produtoServicegetProdutoDescontoMaximoObserveValue = PojoProperties.value("descontoMaximo").observe(viewModel.getProduto());
		bindingContext.bindValue(txtDescontoMaximoObserveTextObserveWidget, produtoServicegetProdutoDescontoMaximoObserveValue, null, DataBindHelper.bigDecimalToStringConverter(2));
		IObservableValue<String> txtEstoqueMinimoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtEstoqueMinimo);
		IObservableValue<Object> produtoServicegetProdutoEstoqueMinimoObserveValue = PojoProperties.value("estoqueMinimo").observe(viewModel.getProduto());
		// Minimum stock uses the unit-value decimal setting, not the quantity setting that the
		// minimum quantity field uses.
		bindingContext.bindValue(txtEstoqueMinimoObserveTextObserveWidget, produtoServicegetProdutoEstoqueMinimoObserveValue, null, DataBindHelper.bigDecimalToStringConverter(casasAposVirgulaValorUnitario));
		IObservableValue<String> txtPercentualComissaoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtPercComissao);
		IObservableValue<Object> produtoServicegetProdutoPercentualComissoaObserveValue = PojoProperties.value("margemComissao").observe(viewModel.getProduto());
		bindingContext.bindValue(txtPercentualComissaoObserveTextObserveWidget, produtoServicegetProdutoPercentualComissoaObserveValue, null,
				DataBindHelper.bigDecimalToStringConverter(2));
		IObservableValue<String> observeTextTxtLocalizacaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtLocalizacao);
		IObservableValue<Object> produtolocalizacaoProdutoServiceObserveValue = PojoProperties.value("localizacao").observe(viewModel.getProduto());
		bindingContext.bindValue(observeTextTxtLocalizacaoObserveWidget, produtolocalizacaoProdutoServiceObserveValue, null, null);

		// The unit symbol comes from a nested property and is display-only, because the widget
		// uses SWT.NONE.
		IObservableValue<String> observeTextTxtUniComercialObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtUniComercial);
		IObservableValue<Object> produtounidadeMedidaComercialProdutoServiceObserveValue = PojoProperties.value("unidadeMedidaComercial.sigla").observe(
				viewModel.getProduto());
		bindingContext.bindValue(observeTextTxtUniComercialObserveWidget, produtounidadeMedidaComercialProdutoServiceObserveValue, null, null);
		IObservableValue<String> observeTxtFatorUnidadeVendaObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtUnVenda);
		// The same model observable is bound to a second widget. Both the commercial unit field
		// and the sale unit field show the unit symbol from this one observable.
		bindingContext.bindValue(observeTxtFatorUnidadeVendaObserveWidget, produtounidadeMedidaComercialProdutoServiceObserveValue, null, null);
		IObservableValue<String> observeTextTxtCestObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCest);
		IObservableValue<Object> produtoCestProdutoServiceObserveValue = PojoProperties.value("cest").observe(viewModel.getProduto());
		bindingContext.bindValue(observeTextTxtCestObserveWidget, produtoCestProdutoServiceObserveValue, null, null);
		IObservableValue<String> observeTextTxtCodigoBeneficioFiscalObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCodigoBeneficioFiscal);
		IObservableValue<Object> produtoCodigoBeneficioFiscalProdutoServiceObserveValue = PojoProperties.value("codigoBeneficioFiscal").observe(viewModel.getProduto());
		bindingContext.bindValue(observeTextTxtCodigoBeneficioFiscalObserveWidget, produtoCodigoBeneficioFiscalProdutoServiceObserveValue, null, null);
		IObservableValue<Boolean> observeSelectionBtnCheckDerivadoPetroleoObserveWidget = WidgetProperties.selection().observe(btnCheckDerivadoPetroleo);
		IObservableValue<Object> derivadoPetroleoProdutoServicegetProdutoObserveValue = PojoProperties.value("derivadoPetroleo").observe(viewModel.getProduto());
		bindingContext.bindValue(observeSelectionBtnCheckDerivadoPetroleoObserveWidget, derivadoPetroleoProdutoServicegetProdutoObserveValue, null, null);
		// The checkbox maps to produtoNaoComercial, the "not for sale" flag, despite the local
		// variable names.
		IObservableValue<Boolean> observeSelectionBtnCheckProdutoVendaObserveWidget = WidgetProperties.selection().observe(btnProdutoNoComercializado);
		IObservableValue<Object> paraVendaServicegetProdutoObserveValue = PojoProperties.value("produtoNaoComercial").observe(viewModel.getProduto());
		bindingContext.bindValue(observeSelectionBtnCheckProdutoVendaObserveWidget, paraVendaServicegetProdutoObserveValue, null, null);
		IObservableValue<Boolean> observeSelectionBtnCheckUtilizarPrecificacaoObserveWidget = WidgetProperties.selection().observe(btnUtilizarPrecificacao);
		IObservableValue<Object> paraVendaServicegetUtilizarPrecificacaoObserveValue = PojoProperties.value("utilizarPrecificacao").observe(viewModel.getProduto());
		bindingContext.bindValue(observeSelectionBtnCheckUtilizarPrecificacaoObserveWidget, paraVendaServicegetUtilizarPrecificacaoObserveValue, null, null);
		IObservableValue<Boolean> observeSelectionBtnCheckUtilizarMarkupObserveWidget = WidgetProperties.selection().observe(btnUtilizarMarkup);
		IObservableValue<Object> paraVendaServicegetUtilizarMarkupObserveValue = PojoProperties.value("utilizarMarkup").observe(viewModel.getProduto());
		bindingContext.bindValue(observeSelectionBtnCheckUtilizarMarkupObserveWidget, paraVendaServicegetUtilizarMarkupObserveValue, null, null);
		IObservableValue<Boolean> observeSelectionBtnMedicamentoObserveWidget = WidgetProperties.selection().observe(btnMedicamento);
		IObservableValue<Object> btnMedicamentoObserveValue = PojoProperties.value("produtoMedicamento").observe(viewModel.getProduto());
		bindingContext.bindValue(observeSelectionBtnMedicamentoObserveWidget, btnMedicamentoObserveValue, null, null);
		IObservableValue<Boolean> observeSelectionBtnTributacaoDiferenciadaObserveWidget = WidgetProperties.selection().observe(btnTributacaoDiferenciada);
		IObservableValue<Object> tributacaoDiferenciadaProdutoServicegetProdutoObserveValue = PojoProperties.value("tributacaoDiferenciada").observe(viewModel.getProduto());
		bindingContext.bindValue(observeSelectionBtnTributacaoDiferenciadaObserveWidget, tributacaoDiferenciadaProdutoServicegetProdutoObserveValue, null, null);
		IObservableValue<Boolean> observeSelectionBtnNoSolicitarVinculaoObserveWidget = WidgetProperties.selection().observe(btnNoSolicitarVinculao);
		IObservableValue<Object> grupoImpressaoDesativadoViewModelgetProdutoObserveValue = PojoProperties.value("grupoImpressaoDesativado").observe(viewModel.getProduto());
		bindingContext.bindValue(observeSelectionBtnNoSolicitarVinculaoObserveWidget, grupoImpressaoDesativadoViewModelgetProdutoObserveValue, null, null);
		// The deferred-payment value is bound only when the logged-in company preference exists
		// and enables it. Otherwise txtValorAPrazo gets no binding in this context. The preference
		// is fetched twice, so both calls must return consistent results.
		if(PreferenciaHelper.getPreferenciaEmpresaLogada() != null && 
				PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarValorPrazo()){
			IObservableValue<String> txtValorAPrazoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorAPrazo);
			IObservableValue<Object> produtoServicegetProdutoValorAPrazoObserveValue = PojoProperties.value("valorAPrazo").observe(viewModel.getProduto());
			bindingContext.bindValue(txtValorAPrazoObserveTextObserveWidget, produtoServicegetProdutoValorAPrazoObserveValue, null,
					DataBindHelper.bigDecimalToStringConverter(casasAposVirgulaValorUnitario));
		}
		
		// Estoque Reservado 
		IObservableValue<String> txtQtdeEstoqueReservadoObserveTextObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtEstoqueReservado);
		// This one observes the view model itself, not the product, so reserved stock is read from
		// viewModel.estoqueReservado. The widget uses SWT.NONE, so the field is display-only.
		IObservableValue<Object> produtoServicegetProdutoEstoqueReservadoObserveValue = PojoProperties.value("estoqueReservado").observe(viewModel);
		bindingContext.bindValue(txtQtdeEstoqueReservadoObserveTextObserveWidget, produtoServicegetProdutoEstoqueReservadoObserveValue, null, null);
		
		IObservableValue<Boolean> observeSelectionBtnCheckPizzaObserveWidget = WidgetProperties.selection().observe(btnPizza);
		IObservableValue<Object> pizzaServicegetProdutoObserveValue = PojoProperties.value("componentePizza").observe(viewModel.getProduto());
		bindingContext.bindValue(observeSelectionBtnCheckPizzaObserveWidget, pizzaServicegetProdutoObserveValue, null, null);
		IObservableValue<Boolean> observeSelectionBtnCheckObrigarInformarAdicionalObserveWidget = WidgetProperties.selection().observe(btnCheckObrigarInformarAdicional);
		IObservableValue<Object> obrigatorioInformarAdicionalViewModelgetModelObserveValue = PojoProperties.value("obrigatorioInformarAdicional").observe(viewModel.getProduto());
		bindingContext.bindValue(observeSelectionBtnCheckObrigarInformarAdicionalObserveWidget, obrigatorioInformarAdicionalViewModelgetModelObserveValue, null, null);
	
		// Brand, department and subdepartment bindings are added only when the fiscal document
		// emitter module is absent.
		if(!ModuloHelper.containsEmissorDocumentoFiscal()) bindingMarcaDepartamentoSubdepartamento(bindingContext);
		bindingBalanca(bindingContext);
		bindingInformacoesAdicionais(bindingContext);
		bindingCombustivel(bindingContext);
		bindingComponentesPizza(bindingContext);
		// Runs last, after every binding exists. Enable/disable logic placed here therefore sees
		// widgets whose values have already been filled from the model.
		initDataBindingEnabledDesabled();
		return bindingContext;
	}

	/*
 * Product editor that binds each SWT widget to a property of the view model's product through
 * JFace data binding. Each tab has its own binding method.
 */

	private void bindingBalanca(DataBindingContext bindingContext) {
		// Skip all scale bindings when the tab was never built or is already disposed. Observing a
		// disposed widget fails, so these widgets are only touched while their tab is alive.
		if (tbtmBalanca != null && !tbtmBalanca.isDisposed()) {
			IObservableValue txtDiasValidadeObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDiasValidade);
			// PojoProperties adds no property change listeners to the product. Model changes made
			// in code after binding do not show in the widget until the bindings are updated
			// again.
			IObservableValue produtoServicegetDiasValidadeObserveValue = PojoProperties.value("diaValidadeProduto").observe(viewModel.getProduto()); //$NON-NLS-1$
			bindingContext.bindValue(txtDiasValidadeObserveTextObserveWidget, produtoServicegetDiasValidadeObserveValue, null, null);

			IObservableValue txtCodigoFornecedorObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCodigoFornecedor);
			IObservableValue produtoServicegetCodigoFornecedorObserveValue = PojoProperties.value("codigoFornecedor").observe(viewModel.getProduto()); //$NON-NLS-1$
			bindingContext.bindValue(txtCodigoFornecedorObserveTextObserveWidget, produtoServicegetCodigoFornecedorObserveValue, null, null);

			IObservableValue observeSelectionBtnSolicitaPesoObserveWidget = WidgetProperties.selection().observe(btnSolicitaPeso);
			IObservableValue utilizaBalancaProdutoServicegetProdutoObserveValue = PojoProperties.value("utilizaBalanca").observe(viewModel.getProduto()); //$NON-NLS-1$
			bindingContext.bindValue(observeSelectionBtnSolicitaPesoObserveWidget, utilizaBalancaProdutoServicegetProdutoObserveValue, null, null);

			// Single selection of the combo is bound directly to statusGourmet. The viewer's input
			// elements must be the same kind of value the product stores, or the selection will
			// not match.
			IObservableValue observeSingleSelectioncvStatusGourmet = ViewerProperties.singleSelection().observe(cvStatusGourmet);
			IObservableValue statusGourmetServicegetProdutoObserveValue = PojoProperties.value("statusGourmet").observe(viewModel.getProduto()); //$NON-NLS-1$
			bindingContext.bindValue(observeSingleSelectioncvStatusGourmet, statusGourmetServicegetProdutoObserveValue, null, null);

			// Spinner selection is an int, so tempoMaximoPreparo must accept and return a value
			// the default converter can map to an int.
			IObservableValue observeSelectionSpinnerTempoMaxObserveWidget = WidgetProperties.selection().observe(spinnerTempoMaximo);
			IObservableValue tempoMaximoHandlergetParametrosEmpresaObserveValue = PojoProperties.value("tempoMaximoPreparo").observe(viewModel.getProduto()); //$NON-NLS-1$
			bindingContext.bindValue(observeSelectionSpinnerTempoMaxObserveWidget, tempoMaximoHandlergetParametrosEmpresaObserveValue, null, null);

			IObservableValue observeSelectionBtnProdutoExportaBalancaObserveWidget = WidgetProperties.selection().observe(btnProdutoExportaBalanca);
			IObservableValue exportaBalancaProdutoServicegetProdutoObserveValue = PojoProperties.value("exportaBalanca").observe(viewModel.getProduto()); //$NON-NLS-1$
			bindingContext.bindValue(observeSelectionBtnProdutoExportaBalancaObserveWidget, exportaBalancaProdutoServicegetProdutoObserveValue, null, null);

			IObservableValue observeTextTxtTaraPadraoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtTaraPadrao);
			// The tare description is reached from the view model through produto.tara. Typing
			// here writes into the description of whatever tara object the product holds, not a
			// different tara.
			IObservableValue produtoTaradescricaoViewModelObserveValue = PojoProperties.value("produto.tara.descricao").observe(viewModel); //$NON-NLS-1$
			bindingContext.bindValue(observeTextTxtTaraPadraoObserveWidget, produtoTaradescricaoViewModelObserveValue, null, null);
		}
	}

	private void bindingInformacoesAdicionais(DataBindingContext bindingContext) {
		// Same guard as the scale tab. The conversion field exists only while this tab is alive.
		if (tbtmInfAdicional != null && !tbtmInfAdicional.isDisposed()) {
			IObservableValue txtFatorConversaoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtConversaoEstoque);
			IObservableValue produtoServicegetProdutoFatorConversaoObserveValue = PojoProperties.value("fatorConversao").observe(viewModel.getProduto()); //$NON-NLS-1$
			// Only the model-to-widget direction gets the BigDecimal formatter. Typed text goes
			// back to fatorConversao through the default conversion.
			bindingContext.bindValue(txtFatorConversaoObserveTextObserveWidget, produtoServicegetProdutoFatorConversaoObserveValue, null, DataBindHelper.bigDecimalToStringConverter(null, 25));
		}
	}

	private void bindingCombustivel(DataBindingContext bindingContext) {
		// The fuel bindings run only while the fuel tab exists. Every path goes through
		// combustivel, so the product's combustivel object is where these values are read and
		// written.
		if (tbtmCombustvel != null && !tbtmCombustvel.isDisposed()) {
			IObservableValue observeTextTxtCodigoANPObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCodigoANP);
			IObservableValue combustivelcodigoAnpProdutoServicegetProdutoObserveValue = PojoProperties.value("combustivel.codigoAnp").observe(viewModel.getProduto()); //$NON-NLS-1$
			bindingContext.bindValue(observeTextTxtCodigoANPObserveWidget, combustivelcodigoAnpProdutoServicegetProdutoObserveValue, null, null);

			IObservableValue observeTextTxtCodifObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCodif);
			IObservableValue combustivelcodigoCodifProdutoServicegetProdutoObserveValue = PojoProperties.value("combustivel.codigoCodif").observe(viewModel.getProduto()); //$NON-NLS-1$
			bindingContext.bindValue(observeTextTxtCodifObserveWidget, combustivelcodigoCodifProdutoServicegetProdutoObserveValue, null, null);

			IObservableValue observeTextTxtEstadoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtEstado);
			// Bound one level deeper, to the state's name field, so typing here edits the name of
			// the current estadoConsumo object instead of choosing another state.
			IObservableValue combustivelestadoConsumosiglaProdutoServicegetProdutoObserveValue = PojoProperties.value("combustivel.estadoConsumo.nomeSiglaEstado").observe(viewModel.getProduto()); //$NON-NLS-1$
			bindingContext.bindValue(observeTextTxtEstadoObserveWidget, combustivelestadoConsumosiglaProdutoServicegetProdutoObserveValue, null, null);

			IObservableValue observeTexttxtDescProdANPObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDescProdANP);
			IObservableValue descricaoProdutoANPProdutoServicegetProdutoObserveValue = PojoProperties.value("combustivel.descricaoProdutoANP").observe(viewModel.getProduto()); //$NON-NLS-1$
			bindingContext.bindValue(observeTexttxtDescProdANPObserveWidget, descricaoProdutoANPProdutoServicegetProdutoObserveValue, null, null);

			IObservableValue observeTextMoneyTextFieldGLPDerivadoPetroleoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtGLPDerivadoPetroleo);
			IObservableValue margemGasDerivadoPetroleoViewModelgetProdutoObserveValue = PojoProperties.value("combustivel.margemGasDerivadoPetroleo").observe(viewModel.getProduto()); //$NON-NLS-1$
			// The three gas margins use the helper with 4 and the starting GLP value uses 2. The
			// displayed precision differs only on the model-to-widget side.
			bindingContext.bindValue(observeTextMoneyTextFieldGLPDerivadoPetroleoObserveWidget, margemGasDerivadoPetroleoViewModelgetProdutoObserveValue, null, DataBindHelper.bigDecimalToStringConverter(4));

			IObservableValue observeTextMoneyTextFieldGasNaturalNacionalObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtGasNaturalNacional);
			// The property name is spelled "margemGasNaturalNatiocnal" and must match the accessor
			// on the combustivel class exactly, or binding fails at runtime.
			IObservableValue margemGasNaturalNatiocnalViewModelgetProdutoObserveValue = PojoProperties.value("combustivel.margemGasNaturalNatiocnal").observe(viewModel.getProduto()); //$NON-NLS-1$
			bindingContext.bindValue(observeTextMoneyTextFieldGasNaturalNacionalObserveWidget, margemGasNaturalNatiocnalViewModelgetProdutoObserveValue, null, DataBindHelper.bigDecimalToStringConverter(4));

			IObservableValue observeTextMoneyTextFieldGasNaturalImportadoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtGasNaturalImportado);
			IObservableValue margemGasNaturalInternacionalViewModelgetProdutoObserveValue = PojoProperties.value("combustivel.margemGasNaturalInternacional").observe(viewModel.getProduto()); //$NON-NLS-1$
			bindingContext.bindValue(observeTextMoneyTextFieldGasNaturalImportadoObserveWidget, margemGasNaturalInternacionalViewModelgetProdutoObserveValue, null, DataBindHelper.bigDecimalToStringConverter(4));

			IObservableValue observeTextMoneyTextFieldValorPartidaGlpObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorPartidaGlp);
			IObservableValue valorPartidaGlpViewModelgetProdutoObserveValue = PojoProperties.value("combustivel.valorPartidaGlp").observe(viewModel.getProduto()); //$NON-NLS-1$
			bindingContext.bindValue(observeTextMoneyTextFieldValorPartidaGlpObserveWidget, valorPartidaGlpViewModelgetProdutoObserveValue, null, DataBindHelper.bigDecimalToStringConverter(2));
		}
	}

	/**
	 * This method has no tab guard, so txtMarca, txtDepartamento and txtSubdepartamento must be
	 * created and undisposed before it runs.
	 */
	private void bindingMarcaDepartamentoSubdepartamento(DataBindingContext bindingContext) {
		// SWT.NONE listens to no widget events, so edits in these fields never reach the model.
		// The binding only pushes model values into the text.
		IObservableValue observeTextTxtMarcaObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtMarca);
		IObservableValue marcaProdutoServicegetProdutoObserveValue = PojoProperties.value("marca").observe(viewModel.getProduto()); //$NON-NLS-1$
		bindingContext.bindValue(observeTextTxtMarcaObserveWidget, marcaProdutoServicegetProdutoObserveValue, null, null);

		IObservableValue observeTextTxtDepartamentoObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtDepartamento);
		// The department and subdepartment paths start at the view model, not at the product
		// instance taken at bind time. The chain is walked from viewModel.produto each time a
		// value is read.
		IObservableValue produtodepartamentonomeExibicaoProdutoServiceObserveValue = PojoProperties.value("produto.departamento.nomeExibicao").observe(viewModel); //$NON-NLS-1$
		bindingContext.bindValue(observeTextTxtDepartamentoObserveWidget, produtodepartamentonomeExibicaoProdutoServiceObserveValue, null, null);

		IObservableValue observeTextTxtSubdepartamentoObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtSubdepartamento);
		IObservableValue produtosubdepartamentoProdutoServiceObserveValue = PojoProperties.value("produto.subdepartamento.nomeExibicao").observe(viewModel); //$NON-NLS-1$
		bindingContext.bindValue(observeTextTxtSubdepartamentoObserveWidget, produtosubdepartamentoProdutoServiceObserveValue, null, null);
	}

	private void bindingComponentesPizza(DataBindingContext bindingContext) {
		// The pizza bindings run only while the pizza tab exists. They observe the pizza object
		// returned by getPizza() at bind time.
		if (tbtmComponentePizza != null && !tbtmComponentePizza.isDisposed()) {
			IObservableValue observeSelectionBtnMontagemPersonalizadaObserveWidget = WidgetProperties.selection().observe(btnMontagemPersonalizada);
			IObservableValue montagemPersonalizadaPizzaProdutoServicegetProdutoObserveValue = PojoProperties.value("montagemPersonalizada").observe(viewModel.getProduto().getPizza()); //$NON-NLS-1$
			bindingContext.bindValue(observeSelectionBtnMontagemPersonalizadaObserveWidget, montagemPersonalizadaPizzaProdutoServicegetProdutoObserveValue, null, null);

			// Size, crust and type are display-only (SWT.NONE), so each description text follows
			// the model and never writes back.
			IObservableValue observeTextTxtTamnhoPizzaObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtTamanhoPizza);
			IObservableValue tamanhoPizzaProdutoServiceObserveValue = PojoProperties.value("tamanho.descricao").observe(viewModel.getProduto().getPizza()); //$NON-NLS-1$
			bindingContext.bindValue(observeTextTxtTamnhoPizzaObserveWidget, tamanhoPizzaProdutoServiceObserveValue, null, null);

			IObservableValue observeTextTxtBordaPizzaObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtBordaPizza);
			IObservableValue bordaPizzaProdutoServiceObserveValue = PojoProperties.value("borda.descricao").observe(viewModel.getProduto().getPizza()); //$NON-NLS-1$
			bindingContext.bindValue(observeTextTxtBordaPizzaObserveWidget, bordaPizzaProdutoServiceObserveValue, null, null);

			IObservableValue observeTextTxtTipoPizzaObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtTipoPizza);
			IObservableValue tipoPizzaProdutoServiceObserveValue = PojoProperties.value("tipo.descricao").observe(viewModel.getProduto().getPizza()); //$NON-NLS-1$
			bindingContext.bindValue(observeTextTxtTipoPizzaObserveWidget, tipoPizzaProdutoServiceObserveValue, null, null);

			// The sabores list of the current pizza is given as viewer input. Pojo list
			// observation does not report items added straight to the underlying list.
			tvSabores.setInput(PojoProperties.list("sabores").observe(viewModel.getProduto().getPizza())); //$NON-NLS-1$
		}
	}
}
