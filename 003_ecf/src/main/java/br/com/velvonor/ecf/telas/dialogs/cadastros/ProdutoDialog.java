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

/*
 * Product editing dialog: registers, saves, clears and deactivates products.
 */
public class ProdutoDialog extends VelvonorCadastroDialog {

	public static final String ID = "br.com.velvonor.ecf.produtoEditor";

	DataBindingContext bindingContext;
	private ProdutoViewModel viewModel;


	private DateChooserComboAdapter dataValidade;


	private NCMService ncmService = new NCMService();
	private Logger log = Logger.getLogger(ProdutoDialog.class);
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
	private Text txtDepartamento;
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
	private TableViewer tvHistoricoCompra;
	private TableViewer tvFornecedores;
	private Button btnProdutoExportaBalanca;
	private Text txtConversaoEstoque;
	private TabItem tbtmCombustvel;
	private Button btnTributacaoDiferenciada;
	private Text txtLocalizacao;
	private Label lblImagem;
	private List<HistoricoDescricaoProduto> historicos = new ArrayList<>();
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
	private Label lblValorVenda;
	private MoneyTextField txtValorAPrazo;
	private Text txtEstoqueReservado;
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
	private BigDecimal quantidadeInicial;
	private BigDecimal valorInicial;
	public static final Image ICONE_BOLA_VERDE = ImageEnum.ICONE_BOLA_VERDE.getImage();
	public static final Image ICONE_BOLA_VERMELHA = ImageEnum.ICONE_BOLA_VERMELHA.getImage();
	public static final int ASC = 1;
	public static final int DESC = -1;
	public static final int NONE = 0;
	private Text txtTaraPadrao;
	private Button btnCheckObrigarInformarAdicional;
	private Integer casasAposVirgulaValorUnitario = new Integer(PreferenciaHelper.getNumeroCasasAposVirgulaValorUnitario());
	private Integer casasAposVirgulaUnidades = new Integer(PreferenciaHelper.getNumeroCasasAposVirgulaQuantidade());
	private String codigoProdutoAnvisaAnterior = "";
	private Text txtMotivoIsencaoAnvisa;
	private Text txtNumeroLote;
	private Text txtQuantidadeLote;
	private Text txtCodigoAgregacao;
	private DateChooserComboAdapter dataValidadeProdutoMedicacao;
	private DateChooserComboAdapter dataFabricacaoProdutoMedicacao;
	private Composite container;
	private Composite compositeUnidadeQuantidade;

	public ProdutoDialog() {
		viewModel = new ProdutoViewModel();
		viewModel.setProduto(new Produto());
	}

	public ProdutoDialog(Produto produto) {
		viewModel = new ProdutoViewModel();
		viewModel.setProduto(produto);
	}

	@Override
	protected void salvarRegistro() {
		// The commercial unit is required; without it the user is sent to pick a unit of measure
		// and nothing is saved.
		if (StringUtils.isEmpty(viewModel.getProduto().getUnidadeComercial())) {
			selecionarUnidadeMedida();
			return;
		}
		// NCM is mandatory unless the logged-in company's parameters waive it.
		if (!EmpresaHelper.getParametrosEmpresaLogada().getNaoObrigatoriedadeNcmMei()) {
			if (StringUtils.isEmpty(viewModel.getProduto().getNcm())) {
				ErroDialog dialog = new ErroDialog("Selecione um NCM para o produto").setMensagem("Preencha os seguintes campos para concluir");
				dialog.open();
				return;
			}
		}

		// An empty CEST is stored as null rather than as an empty string.
		if ("".equals(viewModel.getProduto().getCest())) {
			viewModel.getProduto().setCest(null);
		}
		// The follow-up steps below run only when the save succeeds; if it fails, the dialog stays
		// open with the user's input kept.
		if (viewModel.salvarRegistro().isOK()) {
			NotifierHelper.notifySuccess("Salvo com sucesso", "O produto foi salvo com sucesso!");
			// Compares against the values captured when the product was loaded; valorInicial being
			// null marks a product that had no loaded state, so no purchase history, stock change
			// or description history is recorded for it.
			if (viewModel.getProduto().getId() != null && valorInicial != null) {
				if (valorInicial.compareTo(viewModel.getProduto().getValorCompra()) != 0)
					adicionarHistoricoCompra();
				// quantidadeInicial is read without its own null check, so it has to be set
				// whenever valorInicial is set.
				if (quantidadeInicial.compareTo(viewModel.getProduto().getQuantidadeMinima()) != 0)
					alteracaoEstoque();
				if (viewModel.getProduto().getId() != null) {
					for (HistoricoDescricaoProduto hist : historicos) {
						// Only pending description records whose previous text differs from the
						// saved description are attached, so saving without renaming adds no
						// history entry.
						if (!hist.getDescricaoAnterior().equals(viewModel.getProduto().getDescricao())) {
							viewModel.getProduto().getListaHistorico().add(hist);
						}
					}
				}
			}
			// When the NCM checkbox is not selected, the product needs tax parameters either from
			// its NCM (with its exception number) or from its own product parameters; if either
			// exists the method returns right away, and the dialog is neither cleared nor closed.
			if (!btnCheckboxNcms.getSelection()) {
				TributacaoPorNCM parametro = new TributacaoPorNCMService().getByNcm(viewModel.getProduto().getNcm(), viewModel.getProduto().getNumeroExcecao());
				if (parametro != null) {
					return;
				}

				ParametroProduto parametroproduto = new ParametroProdutoService().getParametroByProduto(viewModel.getProduto());
				if (parametroproduto != null) {
					return;
				}
				ParametrizarNCMouProdutoDialog pdialog = new ParametrizarNCMouProdutoDialog();
				pdialog.open();
				// Choice 1 opens the per-product parameter editor, choice 2 the per-NCM editor;
				// any other choice opens nothing and leaves the alteration flag as it was.
				if (pdialog.getEscolha() == 1) {
					try {
						ParametroProdutoEditorInput ppei = new ParametroProdutoEditorInput();
						ppei.setProduto(viewModel.getProduto());
						VelvonorEditor.abrirEditor(ppei, "br.com.velvonor.ecf.parametroProdutoEditor");
					} catch (Exception e1) {
						MessageHelper.openErrorStatus("Ocorreu um erro ao abrir o editor de parâmetros de produto.", e1.getLocalizedMessage(), ExceptionHelper.getStackTrace(e1));
					}
					// Setting the alteration flag makes the code below close the dialog instead of
					// clearing it, so the newly opened editor takes over.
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
			// A new product that did not come from an inbound invoice clears the form for the next
			// entry; an edited product, or one opened from an invoice, closes the dialog.
			if (!viewModel.isAlterado() && !viewModel.getProduto().isOrigemNotaEntrada())
				limparEditor();
			else
				close();

		}
	}
	/**
	 * Clears the form for a new product: it swaps in a fresh Produto, rebinds, and empties the
	 * tables and lookup fields that the binding does not cover.
	 */
	private void limparEditor() {
		Preferencia pref = new PreferenciaService().findPreferencia(EmpresaHelper.getEmpresaLogada());
		viewModel.setProduto(new Produto());
		// Binding has to be redone after the swap so the widgets follow the new Produto and not
		// the saved one.
		initDataBinding();
		atualizarTabelaFornecedores(null);
		atualizarTabelaHistoricoCompra();
		atualizarTabelaControleValidade(null);
		txtCodigoInterno.forceFocus();
		limparNcm();
		limparDepartamento();
		limparMarca();
		removerImagemProduto();
		tabFolder.setSelection(0);
		ativarDesativarTabCombustivel();
		// With sequential code generation, the current sequence value is zero-padded to the
		// configured digit count; for example 4 digits and sequence 27 give "0027".
		if (pref.getGerarCodigoSequencial()) {
			txtCodigoInterno.setText(String.format("%0" + pref.getQtdDigitosGerador().intValue() + "d", pref.getCodigoSequencialAtual()));
		}
		// Pushes model values into the widgets last, after the manual clears above.
		bindingContext.updateTargets();
	}

	/**
	 * Placeholder empty rows are removed before the new input is set and added back after the
	 * refresh, so they never mix with real rows. A null list shows the product's own suppliers.
	 */
	public void atualizarTabelaFornecedores(List<ProdutoFornecedor> fornecedores) {
		TabelaHelper.removeItensVaziosTabela(tvFornecedores);
		tvFornecedores.setInput(fornecedores != null ? fornecedores : viewModel.getProduto().getFornecedores());
		tvFornecedores.refresh();
		TabelaHelper.adicionaItensVaziosTabela(tvFornecedores);
	}


	/**
	 * Sorts purchase history by date, using id to break ties, then reverses the list so the newest
	 * entry is on top. This sorts the product's list in place, and a null date or id on any entry
	 * throws.
	 */
	public void atualizarTabelaHistoricoCompra() {
		Collections.sort(viewModel.getProduto().getHistoricoCompra(), new Comparator<HistoricoPrecoCompraProduto>() {
			@Override
			public int compare(HistoricoPrecoCompraProduto lhs, HistoricoPrecoCompraProduto rhs) {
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

	public void atualizarTabelaHistoricoPrecoVenda() {
		TabelaHelper.removeItensVaziosTabela(tvHistoricoPrecoVenda);
		// Sales price history is fetched again from the service on every refresh, not taken from
		// the product.
		tvHistoricoPrecoVenda.setInput(new HistoricoPrecoVendaProdutoService().retornaHistoricoByProduto(viewModel.getProduto()));
		tvHistoricoPrecoVenda.refresh();
		TabelaHelper.adicionaItensVaziosTabela(tvHistoricoPrecoVenda);
	}


	/**
	 * Sorts validity entries in place by expiry date with id as the tie-breaker. If either date is
	 * null, ordering falls back to id alone, which can leave dated and undated entries in an order
	 * that is not consistent. The sort always applies to the product's own list, even when a
	 * different list is passed in for display.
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
		tvAdicionais.setInput(viewModel.getProduto().getAdicionais());
		tvAdicionais.refresh();
		TabelaHelper.adicionaItensVaziosTabela(tvAdicionais);
	}

	public void atualizarTabelaFatorConversao() {
		TabelaHelper.removeItensVaziosTabela(tvFatorFornecedor);
		tvFatorFornecedor.setInput(viewModel.getProduto().getListaFatoresConversao());
		tvFatorFornecedor.refresh();
		TabelaHelper.adicionaItensVaziosTabela(tvFatorFornecedor);
	}

	public void atualizarTabelaTabelasDePreco() {
		TabelaHelper.removeItensVaziosTabela(tvTabelasPreco);
		tvTabelasPreco.setInput(viewModel.getProduto().getProdutoTabelasPreco());
		tvTabelasPreco.refresh();
		TabelaHelper.adicionaItensVaziosTabela(tvTabelasPreco);
	}
	private void limparNcm() {
		txtNcmDesc.setText("");
		txtNcms.setText("");
	}
	/**
	 * Clears txtDescricao and the product's department together.
	 */
	private void limparDepartamento() {
		txtDescricao.setText("");
		viewModel.getProduto().setDepartamento(null);
	}
	private void limparMarca() {
		txtMarca.setText("");
		viewModel.getProduto().setMarca(null);
	}
	@Override
	protected void excluirDesativarRegistro() {
		// Closes the dialog only after a successful deactivation.
		if (viewModel.excluirDesativarRegistro().isOK()) {
			NotifierHelper.notifySuccess("Desativado com sucesso", "O produto foi desativado com sucesso.");
			close();
		}
	}
}
