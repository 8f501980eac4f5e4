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

public class ProdutoEditor extends VelvonorEditor {

	public static final String ID = "br.com.velvonor.ecf.produtoEditor";

	DataBindingContext bindingContext;
	private ProdutoViewModel viewModel;
	private DateChooserComboAdapter dataValidade;
	private NCMService ncmService = new NCMService();
	private Logger log = Logger.getLogger(ProdutoEditor.class);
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
		ativarDesativarTabComponentesPizza();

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
}
