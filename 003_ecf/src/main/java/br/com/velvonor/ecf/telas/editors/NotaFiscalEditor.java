package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.CaixaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ValidatorHelper;
import br.com.velvonor.ecf.aplicacao.services.CFOPService;
import br.com.velvonor.ecf.aplicacao.services.EspecieVolumeService;
import br.com.velvonor.ecf.aplicacao.services.NotaFiscalEntradaService;
import br.com.velvonor.ecf.aplicacao.services.TabelaPrecoService;
import br.com.velvonor.ecf.aplicacao.viewmodel.nfe.NotaFiscalViewModel;
import br.com.velvonor.ecf.dominio.modelo.especieVolume.EspecieVolume;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.ItemNotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.di.DeclaracaoImportacao;
import br.com.velvonor.ecf.dominio.modelo.pedido.Pedido;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.telas.dialogs.SelecionaGrupoDespesaReceitaDialog;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.notafiscal.TipoEmissaoNfeEnum;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class NotaFiscalEditor extends VelvonorEditor {

	public static final String ID = "br.com.velvonor.nfe.emitirNfeEditor";
	private static Logger log = Logger.getLogger(NotaFiscalEditor.class);
	private Long origemOrdemServico;
	private NotaFiscalEntradaService serviceNotaEntrada = new NotaFiscalEntradaService();
	private NotaFiscalViewModel viewModel = new NotaFiscalViewModel();
	private TabelaPrecoService serviceTabelaPreco = new TabelaPrecoService();
	private Text txtNumero;
	private Text txtNomeRazaoSocial;
	private Text txtCpfCnpj;
	private Text txtEndereco;
	private Text txtBairro;
	private Text txtCep;
	private Text txtCidade;
	private Text txtUf;
	private Text txtInscEstadual;
	private Text txtCfop;
	private Text txtRazaoSocialTransp;
	private ComboViewer cvTipoFrete;
	private Text txtCnpjTransp;
	private Text txtEnderecoTransp;
	private Text txtMunicipioTransp;
	private Text txtUfTransp;
	private Text txtInscTransp;
	private Text txtQtde;
	private Text txtMarca;
	private Text txtNumeracao;
	private Text txtPesoBruto;
	private Text txtPesoLiq;
	private Text txtAntt;
	private Text txtPlacaVeiculo;
	private Text txtUfVeiculo;
	private TabFolder tabFolder;
	private Composite cmpTabPreco;
	private Date dataEmissao;
	/**
	 * Fixed option values 0 and 1 offered to a combo.
	 */
	private List<Integer> tipos = Arrays.asList(new Integer[] { 0, 1 });
	/**
	 * Loaded once when the editor is constructed. Species added later are not seen until the
	 * editor is reopened.
	 */
	private List<EspecieVolume> especies = new EspecieVolumeService().findAll();
	/**
	 * The CFOP lookup map and the cfops array below are also loaded once per editor instance.
	 */
	private final Map<String, Long> mapCodigoDescricaoCfop = new CFOPService().getMapCodigoCfop();
	private ComboViewer cvTipoEmissao;
	private ComboViewer cvTipoEntrega;
	private Combo comboTipoEntrega;
	private Text txtDescCfop;
	private Text txtDadosAdicionais;
	private Text cvSerie;
	private Combo comboEspecieVolume;
	private ComboViewer cvEspecieVolume;
	private DateChooserComboAdapter dtEmissao;
	private Text txtBaseDeCalculoICMS;
	private Text txtValorDoICMS;
	private Text txtBaseCalculoICMSST;
	private Text txtValorICMSSubst;
	private Text txtValorFrete;
	private Text txtValorSeguro;
	private Text txtDesconto;
	private Text txtOutrasDespesas;
	private Text txtValorTotalIPI;
	private MoneyTextField txtValorTotalProdutos;
	private MoneyTextField txtValorTotalNota;
	private TableViewer tvDuplicatas;
	private TableViewer tvProdutos;
	private DataBindingContext bindingContext;
	private Text txtRazaoSocialEmitente;
	private Text txtCnpjEmitente;
	private Text txtEnderecoEmitente;
	private Text txtBairroEmitente;
	private Text txtCidadeEmitente;
	private Text txtUfEmitente;
	private Text txtCepEmitente;
	private Text txtInscEstadualEmitente;
	private Composite compositeDadosTransporte;
	private Composite compositePrincipal;
	private Text txtTabelaPreco;
	private Text txtPedido;
	private Text txtDataHoraSaida;
	private ItemNotaFiscal notaFiscalItem;
	private List<Pedido> pedidoList = Lists.newArrayList();
	private ComboViewer cvTipoOperacao;
	private ComboViewer cvFinalidade;
	public ComboViewer cvTipoTaxa;
	private TabItem tbiDocumentoReferenciado;
	private TabItem tabItemExportacao;
	private Text txtChaveNfeReferenciada;
	private ComboViewer cvUfSaida;
	private Text txtLocalDespacho;
	private Text txtLocalExportacao;
	private Text txtVendedor;
	private TabItem tbtmSefaz;
	private Composite compositeSefaz;
	private Text txtDataAutorizacao;
	private Text txtNumProtocolo;
	private Text txtMensagemRetorno;
	private Text txtCodRetorno;
	private Text txtChaveAcessoSefaz;

	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());

	private Section sctnEmitente;
	private Composite compositeEmitente;
	private Composite compositeDestinatario;
	private Composite compositeProdutos;
	private Composite compositeDadosAdicionais;
	private Composite compositeVeiculo;
	private Composite compositeLocalEntregaRetirada;
	private Composite compositeIcms;
	private Composite compositeIpi;
	private Composite compositeOutrosValores;
	private Composite compositeTotal;

	private Button btnProduto;
	private Button btnDestinatario;

	private Composite compositePagamento;
	private TableViewer tvPagamento;
	private Menu menu;
	private Menu menuChaveAcessoReferenciado;

	private Text txtValorIcmsOperacional;
	private Text txtValorIcmsDiferido;

	private Section sctnNfProdutorRuralReferenciada;
	private Composite compositeNfeReferenciada;
	private Composite compositeNfProdutorRuralReferenciada;
	private TableViewer tvNfProdutorRural;
	private Button btnContranotaProdutorRural;
	private Button btnPagamento;
	private Button btnSelecionarTabPreco;
	private Button btnLimparTabPreco;
	private Composite compositeFundoCombatePobreza;
	private Text txtValorFcp;
	private Text txtValorTotalIPIDevolucao;
	private Text txtValorFcpSt;
	private Text txtValorFcpStRet;
	private Text txtValorFcpUfDest;
	private MoneyTextField txtValorTotalPago;
	private MoneyTextField txtValorTroco;
	private Text txtTaxaServico;
	private Text txtTotalOutrasDespesas;
	private Text txtChaveAcessoReferenciadaExportacao;
	private Button btnLimparVendedor;
	private Button btnSelecionarCfop;
	private Button btnSelecionarVeiculo;
	private Button btnRemoverVeiculo;
	private Button btnRemoverTransportador;
	private Button btnRemoverEspecie;
	private Button btnInfCliente;
	private Button btnLimparTaxaServico;
	private Button btnConsumidorFinal;
	private Button btnDesconto;

	private static final String INSCRICAO_ESTADUAL = "Insc. estadual";
	private static final String ENDERECO = "Endereço";

	private MoneyTextField txtValorTotalPrazo;
	private Text txtSuframaDestinatario;
	private Composite compositeExportacao;
	private Text txtCnpjIntermediador;
	private Text txtIdentificadoIntermediador;
	private ComboViewer cvIndIntermed;
	private TabItem tbiInformacoesIntermediador;
	private Combo cbIndIntermed;
	private TableViewer tvChavesAcessoReferenciado;

	/**
	 * Starts true for the first pass of a one-time initialization.
	 */
	private boolean firstTime = true;

	private Text txtRazaoSocialLocalEnt;
	private Text txtCnpjLocalEnt;
	private Text txtInscEstLocalEnt;
	private Text txtEnderecoLocalEnt;
	private Text txtCepLocalEnt;
	private Text txtMunicipioLocalEnt;
	private Text txtUfLocalEnt;
	private Text txtTelefoneLocalEnt;
	private Text txtNumeroLocalEnt;

	/**
	 * Guards against re-entrant modify events while the text is changed programmatically.
	 */
	private boolean isModifyingText = false;
	private boolean isModifyingTextTelefone = false;

	private Text txtBairroLocalDesc;

	private String[] cfops = new CFOPService().getCodigos();

	private Composite compositeTbTotalizadores;
	private Composite composite_2;
	private Composite composite_9;
	private Label lblValorTotalProdutos;
	private Label lblValorTotalPrazoR;
	private Label lblValorTotalPagoR;
	private Label lblValorTrocoR;
	private Label lblValorTotalNotaR;

	public NotaFiscalEditor() {
		viewModel = new NotaFiscalViewModel();
	}

	@Override
	public void dispose() {
		super.dispose();
		// After closing, focus is handed to whichever editor is now active, if any.
		if (getEditorSite().getPart().getSite().getWorkbenchWindow().getActivePage().getActiveEditor() != null) {
			getEditorSite().getPart().getSite().getWorkbenchWindow().getActivePage().getActiveEditor().setFocus();
		}
	}


	@Override
	protected void salvarRegistro() {
		// The percentage check runs only when the selected tax type label contains "%".
		// Fixed-value rates are not range checked.
		if (cvTipoTaxa.getCombo().getText().contains("%")) {
			// The rate is read via Double after turning the decimal comma into a dot. It is then
			// rounded to 2 places, so "150,5" becomes 150.50 and is rejected. Only the upper bound
			// is checked here. A non-numeric text makes parseDouble throw.
			BigDecimal valorTaxa = new BigDecimal(
					Double.parseDouble(txtTaxaServico.getText().toString().replace(",", ".")));
			valorTaxa = valorTaxa.setScale(2, BigDecimal.ROUND_HALF_UP);
			if (valorTaxa.compareTo(BigDecimal.valueOf(100)) > 0) {
				NotifierHelper.notifyErro("Valor inválido", "A taxa de serviço deve estar entre 0% e 100%");
				return;
			}
		}

		// The static overload is used, so on a stock failure the payment forms are cleared. The
		// payment button is re-enabled so the user can enter them again.
		if (!validarQuantidadeEstoque(viewModel)) {
			btnPagamento.setEnabled(true);
			btnPagamento.redraw();
			return;
		}

		// A discharge address typed without a municipality code can only come from skipping the
		// CEP lookup. Saving is blocked until that lookup fills the code.
		if (viewModel.getNotaFiscal().getCodigoIbgeMuncLocalDesc() == null
				&& viewModel.getNotaFiscal().getEnderecoLocalDescarga() != null
				&& !viewModel.getNotaFiscal().getEnderecoLocalDescarga().isEmpty()) {
			NotifierHelper.notifyWarn("Atenção",
					"Para emitir a nota informando Local entrega/retirada informar o CEP!");
			return;
		}

		// Saving is disabled from here on to avoid a second save while this runs. Only a failed
		// viewModel save re-enables it. Every other early return below leaves it disabled.
		btnSalvar.setEnabled(false);
		if (viewModel.getNotaFiscal().getGrupo() == null) {
			SelecionaGrupoDespesaReceitaDialog dialog = new SelecionaGrupoDespesaReceitaDialog();
			dialog.open();

			// Cancelling the group dialog aborts the save. The nota is never persisted without a
			// group.
			if (dialog.getGrupo() == null) {
				return;
			} else {
				viewModel.getNotaFiscal().setGrupo(dialog.getGrupo());
			}

		}

		// This must run before saving so that only the discount for the chosen payment mode
		// reaches persistence.
		removerDescontoNaoAplicadoAvistaOuPrazo();

		if (!ValidatorHelper.verificarVendaOrigemPedido(viewModel.getNotaFiscal()).isOK()) {
			NotifierHelper.notifyWarn("Venda já concluída", "Venda já concluída anteriormente!");
			return;
		}

		replicarInformacoesDadosImportacaoParaTodosProdutos();

		// The nature description is cut to its first 60 characters before saving. Longer text is
		// kept only up to that length.
		if (viewModel.getNotaFiscal() != null && !StringUtils.isBlank(viewModel.getNotaFiscal().getDescricaoNatureza())
				&& viewModel.getNotaFiscal().getDescricaoNatureza().length() > 60) {
			viewModel.getNotaFiscal()
					.setDescricaoNatureza(viewModel.getNotaFiscal().getDescricaoNatureza().substring(0, 60));
		}

		viewModel.getNotaFiscal().setCaixaAberto(CaixaHelper.getCaixaUsuarioLogado());
		// On a failed save the bindings are rebuilt so the form reflects the view model again.
		if (!viewModel.salvarRegistro().isOK()) {
			initDataBinding();
			btnSalvar.setEnabled(true);
			return;
		}

		// The attempt counter is bumped only after a successful save and before transmission.
		// Failed saves are not counted.
		registrarQtTentativasDeTransmissao();
		verificarTabelaPadraoSelecionada();

		// When transmission after saving does not succeed, the editor is closed. The saved nota is
		// left as persisted.
		if (!viewModel.transmitirAposSalvo().isOK()) {
			closeThisEditor();
		}
	}

	/**
	 * Stock check shared with other callers. An item fails when its quantity exceeds the product's
	 * getQuantidadeMinima value, with null counted as zero. For example, quantity 5 against null
	 * fails, because 5 > 0. It runs only when either stock preference is on. On the first failing
	 * item it stops, clears the payment forms and replaces the list.
	 */
	public static boolean validarQuantidadeEstoque(NotaFiscalViewModel viewModel) {
		Preferencia preferencia = PreferenciaHelper.getPreferenciaEmpresaLogada();
		boolean validarEstoqueInsuficiente = preferencia.getValidarEstoqueInsuficiente();
		boolean naoPermitirVendaEstoqueReservado = preferencia.isNaoPermitirVendaEstoqueReservado();

		if (validarEstoqueInsuficiente || naoPermitirVendaEstoqueReservado) {
			for (ItemNotaFiscal item : viewModel.getNotaFiscal().getItensNotaFiscal()) {
				Produto produto = item.getProduto();
				BigDecimal quantidadeVendida = item.getQuantidade();
				BigDecimal estoqueDisponivel = produto.getQuantidadeMinima();

				if (estoqueDisponivel == null) {
					estoqueDisponivel = BigDecimal.ZERO;
				}

				if (quantidadeVendida.compareTo(estoqueDisponivel) > 0) {
					NotifierHelper.notifyErro("Ocorreu um erro",
							"A quantidade do produto " + produto.getDescricao()
									+ " excede o estoque disponível. Estoque atual: " + estoqueDisponivel);
					viewModel.getNotaFiscal().getFormasPagamentos().clear();
					viewModel.getNotaFiscal().setFormasPagamento(new ArrayList<>());
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Same check as the static overload, but it leaves the payment forms untouched.
	 */
	private boolean validarQuantidadeEstoque() {
		Preferencia preferencia = PreferenciaHelper.getPreferenciaEmpresaLogada();
		boolean validarEstoqueInsuficiente = preferencia.getValidarEstoqueInsuficiente();
		boolean naoPermitirVendaEstoqueReservado = preferencia.isNaoPermitirVendaEstoqueReservado();

		if (validarEstoqueInsuficiente || naoPermitirVendaEstoqueReservado) {
			for (ItemNotaFiscal item : viewModel.getNotaFiscal().getItensNotaFiscal()) {
				Produto produto = item.getProduto();
				BigDecimal quantidadeVendida = item.getQuantidade();
				BigDecimal estoqueDisponivel = produto.getQuantidadeMinima();

				if (estoqueDisponivel == null) {
					estoqueDisponivel = BigDecimal.ZERO;
				}

				if (quantidadeVendida.compareTo(estoqueDisponivel) > 0) {
					NotifierHelper.notifyErro("Ocorreu um erro",
							"A quantidade do produto " + produto.getDescricao()
									+ " excede o estoque disponível. Estoque atual: " + estoqueDisponivel);
					return false;
				}
			}
		}

		return true;
	}

	private void replicarInformacoesDadosImportacaoParaTodosProdutos() {

		// Only CFOP codes beginning with "3" trigger replication of the import declarations. The
		// code is assumed to be non-null and at least one character long, or substring throws.
		if (viewModel.getNotaFiscal().getCfop().getCodigo().substring(0, 1).equals("3")) {
			List<DeclaracaoImportacao> listDISerReplicadas = new ArrayList<DeclaracaoImportacao>();
			ItemNotaFiscal itemNotaComDi = new ItemNotaFiscal();
			for (ItemNotaFiscal itemNota : viewModel.getNotaFiscal().getItensNotaFiscal()) {
				// The copies built here are detached objects. The source declaration keeps its own
				// identity and stays on its original item.
				for (DeclaracaoImportacao diInformadaItem : itemNota.getDeclaracoesImportacao()) {
					if (diInformadaItem.isExportarParaTodosProdutos()) {
						DeclaracaoImportacao diSerReplicada = new DeclaracaoImportacao();
						diSerReplicada.setNumeroDocumentoDI(diInformadaItem.getNumeroDocumentoDI());
						diSerReplicada.setCodigoExportador(diInformadaItem.getCodigoExportador());
						diSerReplicada.setTipoIntermedio(diInformadaItem.getTipoIntermedio());
						diSerReplicada.setTipoViaTransp(diInformadaItem.getTipoViaTransp());
						diSerReplicada.setCnpjAdquirente(diInformadaItem.getCnpjAdquirente());
						diSerReplicada.setEstadoAdquirente(diInformadaItem.getEstadoAdquirente());
						diSerReplicada.setLocalDesembaraco(diInformadaItem.getLocalDesembaraco());
						diSerReplicada.setEstadoDesembaraco(diInformadaItem.getEstadoDesembaraco());
						diSerReplicada.setDataDesembraco(diInformadaItem.getDataDesembraco());
						listDISerReplicadas.add(diSerReplicada);
						// Only the last item holding a flagged declaration is remembered here.
						// When several items flag declarations, every flagged one is still
						// collected, but only this last item is skipped below.
						itemNotaComDi = itemNota;
					}

				}
			}

			for (ItemNotaFiscal item : viewModel.getNotaFiscal().getItensNotaFiscal()) {
				if (!item.equals(itemNotaComDi)) {
					for (DeclaracaoImportacao itemDeclaImpo : item.getDeclaracoesImportacao()) {
						// Each existing declaration of the other items is overwritten by every
						// collected declaration in turn. The last collected declaration therefore
						// wins, and one item never ends up with several distinct copies.
						for (DeclaracaoImportacao listaDI : listDISerReplicadas) {
							itemDeclaImpo.setNumeroDocumentoDI(listaDI.getNumeroDocumentoDI());
							itemDeclaImpo.setCodigoExportador(listaDI.getCodigoExportador());
							itemDeclaImpo.setTipoIntermedio(listaDI.getTipoIntermedio());
							itemDeclaImpo.setTipoViaTransp(listaDI.getTipoViaTransp());
							itemDeclaImpo.setCnpjAdquirente(listaDI.getCnpjAdquirente());
							itemDeclaImpo.setEstadoAdquirente(listaDI.getEstadoAdquirente());
							itemDeclaImpo.setLocalDesembaraco(listaDI.getLocalDesembaraco());
							itemDeclaImpo.setEstadoDesembaraco(listaDI.getEstadoDesembaraco());
							itemDeclaImpo.setDataDesembraco(listaDI.getDataDesembraco());
						}
					}
					if (item.getDeclaracoesImportacao().isEmpty()) {
						// Items with no declarations receive the collected list itself, not a
						// copy. All such items share one list instance.
						item.setDeclaracoesImportacao(listDISerReplicadas);
					}
				}
			}
			viewModel.getNotaFiscal().getItensNotaFiscal();
		}
	}

	/**
	 * A sale on credit drops the cash discount of every item, and any other sale drops the credit
	 * discount. Each item therefore keeps at most one kind of discount.
	 */
	private void removerDescontoNaoAplicadoAvistaOuPrazo() {
		for (ItemNotaFiscal prod : viewModel.getNotaFiscal().getItensNotaFiscal()) {
			if (viewModel.getNotaFiscal().isVendaAPrazo()) {
				prod.setValorDesconto(BigDecimal.ZERO);
			} else {
				prod.setValorDescontoPrazo(BigDecimal.ZERO);
			}
		}
	}

	/**
	 * A null counter is treated as 0, so the first recorded attempt stores 1.
	 */
	public void registrarQtTentativasDeTransmissao() {
		int qt = 0;
		if (viewModel.getNotaFiscal().getQtVezesTransmissao() != null) {
			qt = viewModel.getNotaFiscal().getQtVezesTransmissao();
		}
		viewModel.getNotaFiscal().setQtVezesTransmissao(qt + 1);
	}


	@Override
	protected void excluirDesativarRegistro() {
	}

	private void setInformacaoAvisoForm() {
		StringBuilder sbInfo = new StringBuilder();
		if (viewModel.getNotaFiscal().isContabil()) {
			sbInfo.append(
					"Tela exclusivamente para emissão de documentos fiscais, qualquer documento gerado por aqui não afetará o estoque e financeiro.");
		}
		// Any non-NORMAL emission type adds a contingency line. It is labelled SVC only when the
		// stored type is "6" and the enum code is "3"; every other combination is labelled SCAN.
		if (!viewModel.getNotaFiscal().getTipoEmissaoEnum().equals(TipoEmissaoNfeEnum.NORMAL)) {
			// Lines are separated with the platform line separator only after earlier text exists,
			// so there is no leading blank line.
			if (!sbInfo.toString().isEmpty())
				sbInfo.append(System.lineSeparator());

			if (viewModel.getNotaFiscal().getTipoEmissao().equals("6")
					&& viewModel.getNotaFiscal().getTipoEmissaoEnum().getCodigo().equals("3")) {
				sbInfo.append("FORMA DE EMISSÃO: SVC");
			} else {
				sbInfo.append("FORMA DE EMISSÃO: SCAN");
			}
		}
		// Ambiente "2" is the homologation environment, as the message shown says. Such notas
		// carry no fiscal value.
		if (viewModel.getNotaFiscal().getNotaFiscalId().getAmbiente().equals("2")) {
			if (!sbInfo.toString().isEmpty())
				sbInfo.append(System.lineSeparator());
			sbInfo.append("NF-E EMITIDA EM AMBIENTE DE HOMOLOGAÇÃO - SEM VALOR FISCAL");
		}
		// The warning is set only when at least one line was added. An empty builder leaves the
		// form message unchanged.
		if (!sbInfo.toString().isEmpty()) {
			form.setMessage(sbInfo.toString(), IMessageProvider.WARNING);
		}
	}
}
