package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.services.CFOPService;
import br.com.velvonor.ecf.aplicacao.services.ImpressaoEtiquetaService;
import br.com.velvonor.ecf.aplicacao.services.PreferenciaService;
import br.com.velvonor.ecf.aplicacao.services.SerieService;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.integracao.ParametroIntegracaoContabilidade;
import br.com.velvonor.ecf.dominio.modelo.preferencia.ImpressaoEtiqueta;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;
import br.com.velvonor.ecf.telas.widgets.NumberTextField;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Editor for the system preferences: one screen holding the widgets that edit a Preferencia,
 * grouped into sections and tabs. Every field below is either a widget or a list that feeds a
 * combo.
 */
public class PreferenciasEditor extends VelvonorEditor {

	/**
	 * Editor identifier. Lookups by this id must use exactly this string, so changing it breaks
	 * every place that opens the editor by id.
	 */
	public static final String ID = "br.com.velvonor.ecf.preferenciasEditor";
	private static final Logger log = Logger.getLogger(PreferenciasEditor.class);
	private PreferenciaService preferenciasService;
	private Preferencia preferencia;
	/**
	 * Built with Display.getDefault() when the instance is created, so the editor must be
	 * constructed on a thread where SWT can get the default display.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * Filled by a service call during field initialization, before any constructor body runs. Each
	 * new editor instance queries again, and a failure here stops the editor from being created at
	 * all.
	 */
	private final Map<String, Long> mapCodigoDescricaoCfop = new CFOPService().getMapCodigoCfopNfce();
	private Button btnAsterisco;
	private Button btnCodigoSequencial;
	private Button btnControlarEstoqueMinimo;
	private Button btnEstoqueInsuficienteOrcamento;
	private Button btnValidarEstoqueInsuficiente;
	private Button btnEditarContatos;
	private Button btnEnvioAutoDanfe;
	private Button btnEnvioAutoDanfeCte;
	private Button btnEnvioAutoDanfeMDFe;
	private Button btnEnvioAutoDanfeNfc;
	private Button btnEnvioAutomaticoRPS;
	private Button btnExcluirImagemPdv;
	private Button btnInformarSenhaCancelarItem;
	private Button btnImprimirPromissoria;
	private Button btnTabPreco;
	private Button btnReportarErroOcorrido;
	private Button btnSelecionarImagemPdv;
	private Button btnSenhaCreditoCliente;
	private Button btnInformarSenhaVendaEstoqueMinimoAtingido;
	private Button btnInformarSenhaVendaClienteCrediarioVencido;
	private Button btnInformarSenhaAlterarDataContaBaixa;
	private Button btnSenhaValorAbaixoMinimo;
	private Button btnInformarSenhaDescontoVenda;
	private Button btnInformarSenhaTabelaPreco;
	private Button btnTransmitirSalvarCte;
	private Button btnTransmitirSalvarMdfe;
	private Button btnTransmitirSalvarNFS;
	private Button btnTransmitirSalvarNfe;
	private Button btnUtilizarFotoProdutoPDV;
	private Button btnXis;
	private Button btnmCpfNota;
	private Button btnUltimoDiaMesCrediario;
	private Button btnAposTristaDiasCrediario;
	private Button btnSelecionarNaturezaPadrao;
	private Button btnExcluirNaturezaPadraoDuplicatas;
	private Button btnSelecionarGrupo;
	private Button btnExcluirGrupo;
	private Button btnSelecionarContaPadraoNota;
	private Button btnExcluirContaPadraoNota;
	private Button btnBaixaAutomaticaNota;
	private Button btnProvisionarAutomaticamenteNota;
	private Button btnSelecionarNaturezaNfc;
	private Button btnRemoverNaturezaNfc;
	private Button btnSelecionarGrupoNfc;
	private Button btnRemoverGrupoNfc;
	private Button btnSelecionarContaNfc;
	private Button btnRemoverContaNfc;
	private Button btnSelecionarNaturezaAux;
	private Button btnRemoverNaturezaAux;
	private Button btnSelecionarGrupoAux;
	private Button btnRemoverGrupoAux;
	private Button btnSelecionarContaAux;
	private Button btnRemoverContaAux;
	private Button btnSelecionarNaturezaAuxiliarServico;
	private Button btnRemoverNaturezaAuxiliarServico;
	private Button btnSelecionarGrupoAuxiliarServico;
	private Button btnRemoverGrupoAuxiliar;
	private Button btnSelecionarContaAuxiliarServico;
	private Button btnRemoverContaOrdem;
	private Button btnSelecionarNaturezaDevolucao;
	private Button btnRemoverNaturezaDevolucao;
	private Button btnRemoverGrupoDevolucao;
	private Button btnSelecionarGrupoDevolucao;
	private Button btnSelecionarContaDevolucao;
	private Button btnRemoverContaDevolucao;
	private Button btnSelecionarNaturezaValeCredito;
	private Button btnRemoverNaturezaValeCredito;
	private Button btnSelecionarGrupoValeCredito;
	private Button btnRemoverGrupoValeCredito;
	private Button btnSelecionarContaValeCredito;
	private Button btnRemoverContaValeCredito;
	private Button btnSelecionarNaturezaCte;
	private Button btnExcluirNaturezaCte;
	private Button btnSelecionarGrupoCte;
	private Button btnExcluirGrupoCte;
	private Button btnSelecionarContaBaixaCte;
	private Button btnExcluirContaBaixaCte;
	private Button btnGerenciarContasCte;
	private Button btnSelecionarNaturezaNFSe;
	private Button btnExcluirNaturezaNFSe;
	private Button btnSelecionarGrupoNFSe;
	private Button btnExcluirGrupoNFSe;
	private Button btnSelecionarContaBaixaNFSe;
	private Button btnExcluirContaBaixaNFSe;
	private Button btnSelecionarNaturezaVale;
	private Button btnExcluirNaturezaVale;
	private Button btnSelecionaGrupoVale;
	private Button btnExcluirGrupoVale;
	private Button btnSelecionarContaVale;
	private Button btnExcluirContaVale;
	private Button btnSelecionarNaturezaNC;
	private Button btnExcluirNaturezaNC;
	private Button btnSelecionaGrupoNC;
	private Button btnExcluirGrupoNC;
	private Button btnSelecionarContaNC;
	private Button btnExcluirContaNC;
	private Button btnmVendedorCompra;
	private Button btnSelecionarNaturezaCfe;
	private Button btnRemoverNaturezaCfe;
	private Button btnSelecionarGrupoCfe;
	private Button btnRemoverGrupoCfe;
	private Button btnSelecionarContaCfe;
	private Button btnRemoverContaCfe;
	private Button btnHabilitarTrocaDeVendedor;
	private Button btnAlterPasswordConfirmation;
	private Button btnRemovePasswordConfirmation;
	private Button btnPedirSenhaAlterarVlrFechamentoCaixa;
	private Button btnDiasToleranciaCrediario;
	private Button btnInformarSenhaCancelarContas;
	private Button btnAbrirDialogInformacoesCliente;
	private Button btnUtilizarValorAPrazo;
	private Button btnBuscaAutomaticaProdutosDigitar;
	private Button btnInformNomeFantasia;
	private Button btnImprimirComprovanteParcelas;
	private Button btnBuscaAutomaticaEquipamentosDigitar;
	private Button btnExibirApenasClientesVinculadosAoUsuario;
	private Button btnRealizarMovimentacaoFinanceiraAposAcerto;
	private Button btnPedirSenhaParaBloquearParcelamentoCliente;
	private Button btnGerarMovimentacaoPagamentoEntregador;
	private Button btnValidarTaxaEntrega;
	private Button btnInformarSenhaAlterarEstoque;
	private Button btnOcultarInformacoesAdicionais;
	private Button btnInformarSenhaAlterarValorCompra;
	private Button btnInserirProdutoUnitarioPedido;
	private Button btnUtilizarCodigoFabricante;
	private Button btnInformarResponsavelOS;
	private Button btnAlterarDataPdv;
	private Button btnExibirMostrarCodigoFabricanteConsultaProdutos;
	private ComboViewer cvAmbiente;
	private ComboViewer cvAmbienteCte;
	private ComboViewer cvAmbienteEmissaoMDFe;
	private ComboViewer cvAmbienteEmissaoNFSe;
	private ComboViewer cvAmbienteNfc;
	private ComboViewer cvForma;
	private ComboViewer cvFormaEmissaoCte;
	private ComboViewer cvFormaNfc;
	private ComboViewer cvProvedorNFSe;
	private ComboViewer cvTipoEmail;
	private ComboViewer cvTipoEmailSecundario;
	private ComboViewer cvTipoEmitenteMdfe;
	private ComboViewer cvTipoDesconto;
	private ComboViewer cvAmbienteCfeSat;
	private ComboViewer cvFormaEmissaoSat;
	private ComboViewer cvTipoTaxa;
	private Label lblLogo;
	/**
	 * Arrays.asList gives a fixed-size list, so add or remove calls on it throw
	 * UnsupportedOperationException. The literal "normal" has the same value as the NORMAL
	 * constant below.
	 */
	private List<String> formas = Arrays.asList("normal", "scan", "svc");
	/**
	 * CONTINGENCIA is declared further down, but it is a static final String constant. It is
	 * initialized before any instance field, so this forward use sees its value and not null.
	 */
	private List<String> formasNfc = Arrays.asList("normal", CONTINGENCIA);
	/**
	 * Loaded from the service on every instantiation, like the CFOP map above. The combos that
	 * list series show whatever this returned at construction time.
	 */
	private List<Integer> series = new SerieService().getSeries();
	/**
	 * The label print options are fetched once per editor instance, so options added later only
	 * appear after the editor is reopened.
	 */
	private List<ImpressaoEtiqueta> etiquetas = new ImpressaoEtiquetaService().findAll();
	private Label lblValorTota;
	private MoneyTextField txtValorSugestaoDesconto;
	private NumberTextField txtCfopPadraoNfc;
	private NumberTextField txtCpfCnpjContabilidade;
	private NumberTextField txtNumInicialNfc;
	private NumberTextField txtSerieNfc;
	private Section sctnParametrosConfirmacao;
	private Section sectionEstoque;
	private Section sctnInicializacaoSistema;
	private Spinner spinnerDiasDevolucaoCondicional;
	private Spinner spinnerLarguraDetalhesProdutosPdv;
	private Spinner spinnerNumeroParcelasCrediario;
	private Spinner spinnerDiaVencimentoCrediario;
	private Spinner spinnerQtdDiasToleranciaCrediario;
	private String caminho;
	private Text txtAtual;
	private Text txtCodigoTributacaoMunicipio;
	private Text txtContabilidade;
	private Text txtDescCfop;
	private Text txtEmailTeste;
	private Text txtEmailTesteSecundario;
	private Text txtEnderecoEmail;
	private Text txtEnderecoEmailSecundario;
	private Text txtEnderecoServidor;
	private Text txtEnderecoServidorSecundario;
	private Text txtImagemPdv;
	private Text txtInfComplementarNfce;
	private Text txtInfComplementarNfe;
	private Text txtJustificativa;
	private Text txtMensagem;
	private Text txtMensagemEtiqueta;
	private Text txtPorta;
	private Text txtPortaSecundario;
	private Text txtQtdDigitos;
	private Text txtSenha;
	private Text txtSenhaCancelarItem;
	private Text txtSenhaSecundario;
	private Text txtSerieNFSe;
	private Text txtNumInicialRps;
	private Text txtNumInicialLoteRps;
	private Text txtUsuario;
	private Text txtUsuarioSecundario;
	private Text txtNaturezaPadraoDuplicataNota;
	private Text txtGrupoPadrao;
	private Text txtContaPadraoBaixaNota;
	private Text txtNaturezaPadraoNfc;
	private Text txtGrupoPadraoNfc;
	private Text txtContaPadraoNfc;
	private Text txtNaturezaPadraoAux;
	private Text txtGrupoPadraoAux;
	private Text txtContaPadraoAux;
	private Text txtNaturezaPadraoAuxiliarServico;
	private Text txtGrupoPadraoAuxiliarServico;
	private Text txtContaPadraoAuxiliarServico;
	private Text txtNaturezaPadraoDevolucao;
	private Text txtGrupoPadraoDevolucao;
	private Text txtContaPadraoDevolucao;
	private Text txtNaturezaPadraoValeCredito;
	private Text txtGrupoPadraoValeCredito;
	private Text txtContaPadraoValeCredito;
	private Text txtNaturezaCte;
	private Text txtGrupoPadraoCte;
	private Text txtContaBaixaCte;
	private Text txtNaturezaNFSe;
	private Text txtGrupoPadraoNFSe;
	private Text txtGrupo;
	private Text txtNatureza;
	private Text txtContaBaixaNFSe;
	private Text txtContaVale;
	private Text txtNaturezaNC;
	private Text txtGrupoNC;
	private Text txtContaNC;
	private Text txtJurosAM;
	private Text txtMultaAtraso;
	private Text txtCarencia;
	private Text txtNaturezaPadraoCfe;
	private Text txtGrupoPadraoCfe;
	private Text txtContaPadraoCfe;
	private TabFolder tabFolderPreferencias;
	/**
	 * Starts as false; it stays false until code sets it from the chosen emission form.
	 */
	private boolean formaScan = false;
	/**
	 * Package-private, unlike the other fields, so classes in the same package can read or replace
	 * it directly.
	 */
	ParametroIntegracaoContabilidade integracao;
	private Button btnDiaAtual;
	private Button btnEnviarPedidoAutomaticamente;
	/**
	 * Text shared by the e-mail test actions, kept as constants so the primary and secondary mail
	 * sections show the same wording.
	 */
	private static final String ENVIANDO_EMAIL = "Enviando email...";
	private static final String EMAIL = "E-mail";
	private static final String NORMAL = "normal";
	private static final String CONTINGENCIA = "contingencia";
	private static final String AMBIENTE_EMISSAO = "Ambiente de emissão";
	private static final String ERRO_ENVIAR_EMAIL = "Erro ao enviar email";
	private static final String FORMA_EMISSAO = "Forma de emissão";
	private static final String PROVEDOR = "Provedor";
	private static final String TRANSMITIR_AO_SALVAR = "Transmitir ao salvar";
	/**
	 * Matches the prefix of ID, so any rename has to keep the two in step.
	 */
	private static final String PATH_ECF = "br.com.velvonor.ecf";
	private Text txtDescricaoVale;
	private Section sctnVale;
	private Button btnOcultarEstornosMovBancaria;
	private Button btnOcultarEstonoCaixa;
	private Button btnSolicitarConfirmacaoFechamentoPontoDeVendas;
	private MoneyTextField txtTaxaServicoVenda;
	private Button btnDiario;
	private Button btnSemanal;
	private Button btnMensal;
	private Text txtNumInicialNFe;
	private ComboViewer cvSerie;
	/**
	 * Raw Combo kept alongside cvSerie for direct access to the SWT widget.
	 */
	private Combo comboSerie;
	private ComboViewer cvCadastroFacilImportar;
	private Button btnInformarSenhaPedidoInadimplentes;
	private Button btnObrigatoriedadeDatNasc;
	private Button btnObrigatoriedadeTelefone;
	private Button btnTabPrecoProduto;
	private Button btnComissaoVendedor;
	private Button btnTaxaServicoDeliveryBalcao;
	private Button btnTaxaServicoDeliveryEntrega;
	private Button btnTaxaServicoAuxiliarVenda;
	private Button btnTaxaServicoNFCe;
	private Button btnTaxaServicoNFe;
	private Button btnTaxaServicoComanda;
	private Button btnTaxaServicoSAT;
	private Button btnComissaoProduto;
	private Button btnParametroTecnoSpeed;
	private Text txtMunicipioNFSe;
	private Button btnNaoPermitirVendaEstoqueReservado;
	private Button btnEnviarPedidoCompraAutomaticamente;
	private Text txtObservacoesPedido;
	private Text txtNumInicialPedido;
	private Text txtNumInicialPedidoCompra;
	private Text txtNaturezaAcertoEntregador;
	private Button btnSelecionarNaturezaAcertoEntregador;
	private Button btnExcluirNaturezaAcertoEntregador;
	private Text txtGrupoAcertoEntregador;
	private Button btnSelecionaGrupoAcertoEntregador;
	private Button btnExcluirGrupoAcertoEntregador;
	private Text txtContaAcertoEntregador;
	private Button btnSelecionarContaAcertoEntregador;
	private Button btnExcluirContaAcertoEntregador;
	private Text txtObservacoesDelivery;
	private Button btnPedirSenhaCancelarDelivery;
	private Button btnPedirSenhaVendaEstoqueReservado;
	private Button btnPermitirSelecaoEnderecoAdicional;
	private Button btnExibirColunasEstoqueReservadoDisponivel;
	private Button btnExibirColunasEstoqueTotal;
	private Button btnNaoExibirAdicionaisAutomaticamente;
	private Button btnInformaPagamento;
	private Button btnConsultaAutomaticaStatusSat;
	private ComboViewer cvProvedorSat;
	private Spinner spnIntervaloConsultaSat;
	private Button btnExibirEstoqueNegativo;
	private Button btnExibirEstoqueZerado;
	private Button btnExibirEstoqueMinimo;
	private Button btnExibirValoresAjusteManual;
	private Button btnExibirLocalizacaoAuxiliarDelivery;
	private Button btnUtilizarLotePedido;
	private Button btnSolicitarSenhaAlterarDataContaCrediario;
	private Text txtNaturezaPedido;
	private Text txtContaPedido;
	private Text txtGrupoPedido;
	private Text txtValeFuncionario;
	private Button btnNaturezaValeFuncionario;
	private Button btnRemoveNaturezaValeFuncionario;
	/**
	 * Declared as Control rather than Text, so reading or setting its text needs a cast, unlike
	 * the sibling account fields.
	 */
	private Control txtGrupoValeFuncionario;
	private Button btnGrupoValeFuncionario;
	/**
	 * Spelled "bnt" rather than "btn". Searches by the usual prefix will not find it.
	 */
	private Button bntRemoverGrupoValeFuncionario;
	private Text txtContaPadraoValeFuncionario;
	private Button btnSelecionaContaValeFuncionario;
	private Button btnExcluirContaPadraoValeFuncionario;
	private NumberTextField txtNumInicialCte;
	private ComboViewer cvSerieCte;
	private Text txtNumeroMdf;
	private ComboViewer cvSerieMdf;
	private Button btnInsercaoUnitaria;
	private Button btnVerificarNotasDestinadas;
	private Button btnVerificarNfcContingencia;
	private Button btnLimiteCompostoCrediario;
	private Button btnExcluirGrupoContaGourmet;
	private Text txtNaturezaContaGourmet;
	private Text txtGrupoContaGourmet;
	private Text txtContaPadraoContaGourmet;
	private Button btnSelecionarGrupoContaGourmet;
	private Button btnSelecionarContaPadraoContaGourmet;
	private Button btnExcluirContaPadraoContaGourmet;
	private Button btnSelecionarNaturezaContaGourmet;
	private Button btnExcluirNaturezaContaGourmet;
	private Button btnPedirSenhaCancelarItemContaGourmet;
	private Button btnAtivarTelaCheia;
	private Button btnSenhaPedidoOs;
	private Button btnSenhaCancelarVendas;
	private Button btnSenhaSuprimentoSangriaDeCaixa;
	private Button btnExibirLocalizacaoProdutosPedido;
	private Button btnNaoExibirListaEmails;
	private Text txtQuantidadeDiasClienteInerte;
	private Text txtQuantidadeDiasProdutoInerte;
	/**
	 * The three decimal-place combos set precision separately for quantity, unit value and
	 * currency, so changing one does not affect the others.
	 */
	private ComboViewer cvQtdNumeroAposVirgulaQuantidade;
	private ComboViewer cvQtdNumeroAposVirgulaValorUnitario;
	private ComboViewer cvQtdNumeroAposVirgulaMoeda;
	private Button btnNaoAlterarValorVendaNotaCompra;
}
