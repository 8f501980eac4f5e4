/*
 * Builds and runs the system preferences editor: a tabbed SWT form whose widgets are bound,
 * through JFace data binding, to the single Preferencia object that PreferenciaService holds for
 * the logged-in company. init loads that object, or creates a new one, before addComponents builds
 * the tabs, so the section builders can read stored values and initDataBinding can observe the
 * same instance. Some values are not bound and are written by listeners instead: the NFC-e CFOP,
 * the PDV image, the confirmation password and the order defaults. religar rebuilds the bindings
 * after a dialog button replaces a nested object. salvarRegistro runs a fixed chain of checks,
 * stamps the contingency dates, persists through the service and then refreshes the helpers that
 * cache preferences.
 */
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
import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MD5Helper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ModuloHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.StatusLineHelper;
import br.com.velvonor.ecf.aplicacao.validators.CnpjValidator;
import br.com.velvonor.ecf.aplicacao.validators.CpfValidator;
import br.com.velvonor.ecf.telas.widgets.widget.VerificarStatusSATControlContribuition;
import java.math.BigDecimal;
import java.util.Date;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.moeda.Moeda;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.wb.swt.ResourceManager;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.utils.TelaCheiaEnum;
import br.com.velvonor.ecf.Bootstrap;
import br.com.velvonor.ecf.aplicacao.helpers.EmailHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PropertiesHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.dominio.modelo.cfop.CFOP;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Properties;
import javax.mail.AuthenticationFailedException;
import javax.mail.MessagingException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.dominio.modelo.preferencia.PeriodoGerenciamentoEnum;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.observable.value.SelectObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ViewerProperties;
import br.com.velvonor.ecf.aplicacao.services.PapelService;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EditorHelper;
import br.com.velvonor.ecf.dominio.modelo.cfe.enums.AmbienteCupomFiscalEnum;
import br.com.velvonor.ecf.dominio.modelo.cfe.enums.ModoSATEnum;
import br.com.velvonor.ecf.dominio.modelo.cfe.enums.ProvedorCfeSATEnum;
import br.com.velvonor.ecf.dominio.modelo.cfe.enums.VersaoSATEnum;
import br.com.velvonor.ecf.dominio.modelo.conta.Conta;
import br.com.velvonor.ecf.dominio.modelo.cte.enuns.AmbienteConhecimentoTransporteEnum;
import br.com.velvonor.ecf.dominio.modelo.cte.enuns.FormaEmissaoCteEnum;
import br.com.velvonor.ecf.dominio.modelo.grupoDespesaReceita.GrupoDespesaReceita;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifestoEnum.AmbienteManifestoEnum;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifestoEnum.EmissorManifestoEnum;
import br.com.velvonor.ecf.dominio.modelo.natureza.Natureza;
import br.com.velvonor.ecf.dominio.modelo.preferencia.ImpressaoEtiquetaEnum;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoDescontoEnum;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoEmailEnum;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoTaxaServicoPreferenciaEnum;
import br.com.velvonor.ecf.dominio.modelo.produto.cadastrofacil.CadastroFacilImportarDadosEnum;
import br.com.velvonor.ecf.telas.dialogs.AlterarSenhaDialog;
import br.com.velvonor.ecf.telas.editors.editorsInput.ParametroTecnoSpeedApiEditorEditorInput;
import br.com.velvonor.emissordoc.aplicacao.enuns.AmbienteEnum;
import br.com.velvonor.emissornfse.shared.enums.AmbienteNFSeEnum;
import br.com.velvonor.emissornfse.shared.enums.MunicipiosProvedoresNFSeEnum;
import br.com.velvonor.emissornfse.shared.enums.ProvedorNFSeEnum;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * salvarRegistro, excluirDesativarRegistro and addComponents override hooks of VelvonorEditor.
 * init passes false to setShowExcluir, which is why excluirDesativarRegistro has no body.
 */
public class PreferenciasEditor extends VelvonorEditor {

	public static final String ID = "br.com.velvonor.ecf.preferenciasEditor";
	private static final Logger log = Logger.getLogger(PreferenciasEditor.class);

	/* Dependences */
	private PreferenciaService preferenciasService;
	/**
	 * The same object the service holds once init has run. calculoJurosDiaria, the juros listener
	 * and several bindings read this field, while other code calls
	 * preferenciasService.getPreferencia(). Both reach one instance only as long as nothing
	 * replaces the service's copy after init, so any code that swaps the preference must update
	 * both.
	 */
	private Preferencia preferencia;
	/**
	 * A single toolkit on the default display serves the whole form. Every helper adapts its
	 * widgets through it so that they share the form background, borders and focus tracking.
	 * Widgets created with plain constructors still need an adapt call, or they keep the default
	 * shell colours.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * Built once when the editor is constructed, this map goes from NFC-e CFOP codes, as text, to
	 * their database ids. The CFOP key listener looks up the trimmed field text here. Only codes
	 * that were present when the editor opened are recognised, and a code added later is reported
	 * as not found until the editor is reopened.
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

	// Confirmação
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
	
	// widgets que serão referenciados por mais de um método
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
	 * The values stored in preferencia.forma for NF-e, shown in the combo exactly as written.
	 * salvarRegistro compares the stored value with the literals "scan" and "svc", so renaming an
	 * entry here would quietly stop the contingency date stamps.
	 */
	private List<String> formas = Arrays.asList("normal", "scan", "svc");
	/**
	 * The NFC-e form values. CONTINGENCIA is a static compile-time constant, so it may be used in
	 * this initializer even though it is declared further down. enableJustificativa and
	 * salvarRegistro test the literal "contingencia", which equals this constant.
	 */
	private List<String> formasNfc = Arrays.asList("normal", CONTINGENCIA);
	/**
	 * Loaded once at construction and shared as the input of the NF-e, CT-e and MDF-e series
	 * combos. A bound series shows in a combo only when it equals an element of this list. A
	 * stored value that is absent from the list leaves that combo blank.
	 */
	private List<Integer> series = new SerieService().getSeries();
	/**
	 * The label models listed in the etiquetas table, loaded at construction. After each add or
	 * remove the list is replaced with a new findAll result, so the table shows what is persisted
	 * rather than a local edit.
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
	 * Becomes true once the current contingency period has been stamped. init sets it from the
	 * stored forms. salvarRegistro uses it so that DataScan is written on the save that enters
	 * contingency and is not overwritten by later saves made while still in contingency.
	 */
	private boolean formaScan = false;
	ParametroIntegracaoContabilidade integracao;
	private Button btnDiaAtual;
	private Button btnEnviarPedidoAutomaticamente;
	private static final String ENVIANDO_EMAIL = "Enviando email...";
	private static final String EMAIL = "E-mail";
	private static final String NORMAL = "normal";
	/**
	 * The value that selects contingency for NFC-e. It is also the literal that salvarRegistro and
	 * enableJustificativa compare the stored form against.
	 */
	private static final String CONTINGENCIA = "contingencia";
	private static final String AMBIENTE_EMISSAO = "Ambiente de emissão";
	private static final String ERRO_ENVIAR_EMAIL = "Erro ao enviar email";
	private static final String FORMA_EMISSAO = "Forma de emissão";
	private static final String PROVEDOR = "Provedor";
	private static final String TRANSMITIR_AO_SALVAR = "Transmitir ao salvar";
	/**
	 * The plug-in id passed to ResourceManager.getPluginImage, so that image paths such as the
	 * editor icon resolve inside this bundle.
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
	private Control txtGrupoValeFuncionario;
	private Button btnGrupoValeFuncionario;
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

	// Permitir cancelar itens de contas Conta Gourmet
	private Button btnPedirSenhaCancelarItemContaGourmet;
	private Button btnAtivarTelaCheia;
	private Button btnSenhaPedidoOs;
	private Button btnSenhaCancelarVendas;
	private Button btnSenhaSuprimentoSangriaDeCaixa;
	private Button btnExibirLocalizacaoProdutosPedido;
	private Button btnNaoExibirListaEmails;
	private Text txtQuantidadeDiasClienteInerte;
	private Text txtQuantidadeDiasProdutoInerte;
	private ComboViewer cvQtdNumeroAposVirgulaQuantidade;
	private ComboViewer cvQtdNumeroAposVirgulaValorUnitario;
	private ComboViewer cvQtdNumeroAposVirgulaMoeda;
	private Button btnNaoAlterarValorVendaNotaCompra;
	private Button btnConsiderarFreteNotaCompra;
	private Button btnIncluirImpostosNotaCompra;
	private Text txtServicoPadrao;
	private Button btnInsercaounitariaservico;
	private Button btnSelecionarServicoPadrao;
	private ComboViewer cvVersaoSat;
	private Combo comboFormaEmissaoSat;
	private Button btnUtilizarSelecaoEtiquetas;
	private ComboViewer cvTipoEtiqueta;
	private Combo comboTipoEtiqueta;
	private TableViewer tvEtiquetas;
	private Button btnAdicionar;
	/**
	 * Used for every add and remove in the label table. Before each salvar or remover call, its
	 * model is set to the row concerned. Those calls persist at once and do not wait for the
	 * editor's own save.
	 */
	private ImpressaoEtiquetaService serviceEtiqueta = new ImpressaoEtiquetaService();
	private MenuItem mntmRemoverEtiqueta;
	private Button btnInformarSenhaAlterarVendedor;
	private Button btnInformarSenhaBuscarProduto;
	private Text txtMoedaPadrao;
	private Button btnObrigatrioInformarO;
	private Button btnBloquearCampoCotacao;
	private Button btnNotificarCompromissos;
	
	private Button btnFormatarCasasAposVirgulaQtEstoque;
	private Text txtEnderecoEmailAverbacao;
	private Button btnUtilizarNcmPedido;
	
	private Composite compositeTelaVendas_1;
	private Button btnUtilizarNomeFantasia;
	/** The bindings of initDataBinding, made again after a selection button changes the model. */
	private DataBindingContext bindingContext;

	
	/**
	 * Only creates the service. The field initializers have already queried the CFOP, series and
	 * label services by the time this runs, and the preference itself is loaded later, in init.
	 */
	public PreferenciasEditor() {
		this.preferenciasService = new PreferenciaService();
	}
	
	/**
	 * Returns true when the accountant's document is present but unusable, after showing why; a
	 * null or empty value passes. The length chooses the check. Eleven characters go to
	 * CpfValidator, fourteen go to CnpjValidator, and any other length fails at once: "123456" has
	 * six characters and is reported as matching neither a CPF nor a CNPJ.
	 */
	private boolean validarCPFCNPJ() {
		if (preferenciasService.getPreferencia().getCpfCnpjContabilidade() != null && !preferenciasService.getPreferencia().getCpfCnpjContabilidade().isEmpty()) {

			if (preferenciasService.getPreferencia().getCpfCnpjContabilidade().length() == 11) {
				if (!CpfValidator.isCPF(preferenciasService.getPreferencia().getCpfCnpjContabilidade())) {
					NotifierHelper.notifyErro("Ocorreu um erro", "O CPF informado é inválido");									
					return true;
				}
			}
			else if (preferenciasService.getPreferencia().getCpfCnpjContabilidade().length() == 14) {
				CnpjValidator cnpjValidator =  new CnpjValidator();
				
				// The second argument of isValid is passed as null. Only the document text decides
				// the result.
				if (!cnpjValidator.isValid(preferenciasService.getPreferencia().getCpfCnpjContabilidade(),
						null)) {
					NotifierHelper.notifyErro("Ocorreu um erro", "O CNPJ informado é inválido");
					return true;
				}
			}
			else {
				NotifierHelper.notifyErro("Ocorreu um erro", "O número informado não corresponde a um CPF/CNPJ");
				return true;
			}

		}
		
		return false;
	}
	
	/**
	 * Applies only when the NFC-e module is installed. The fields are checked in a fixed order
	 * (CFOP, initial number, series, environment, form) and only the first missing one is
	 * reported, so a user missing several fields sees them one per save attempt. Returns true to
	 * stop the save.
	 */
	private boolean validarNFCe() {
		if (ModuloHelper.containsNotaFiscalConsumidor()) {
			if(preferenciasService.getPreferencia().getCfopPadraoNfc() == null) {
				NotifierHelper.notifyErro("Ocorreu um erro", "Informe o CFOP para vendas NFC-e");														
				return true;
			}
			else if(preferenciasService.getPreferencia().getNumInicialNfc() == null) {
				NotifierHelper.notifyErro("Ocorreu um erro", "Informe a numeração inicial para vendas NFC-e");
				return true;
			}
			else if(preferenciasService.getPreferencia().getSerieNfc() == null) {
				NotifierHelper.notifyErro("Ocorreu um erro", "Informe a série para vendas NFC-e");
				return true;
			}
			else if(preferenciasService.getPreferencia().getAmbienteNfc() == null) {
				NotifierHelper.notifyErro("Ocorreu um erro", "Informe o ambiente vendas NFC-e");
				return true;
			}
			else if(preferenciasService.getPreferencia().getFormaNfce() == null) {
				NotifierHelper.notifyErro("Ocorreu um erro", "Informe a forma vendas NFC-e");
				return true;
			}
			
			
		}
		return false;
	}
	
	/**
	 * With the NFS-e module installed, turning on unit insertion of services also requires a
	 * default service. Returns true, after notifying, when the flag is on and no service is set.
	 * Without the module the check is skipped whatever the flags say.
	 */
	private boolean validarNFSe() {		
		if(ModuloHelper.containsNotaFiscalServico()) {
			if(preferenciasService.getPreferencia().isInsercaoUnitariaServico() && preferenciasService.getPreferencia().getServicoPadrao() == null) {
				NotifierHelper.notifyErro("Ocorreu um erro", "Para inserção unitária de serviço deve ser informado serviço padrão");
				return true;				
			}
		}
		return false;
	}
	
	/**
	 * Only the MD5Helper hash is stored. The masked field then shows that hash, not the typed
	 * password. The field is read-only and unbound, so this method, the remove button and
	 * enableSenhaCancelarItem are the only code that writes its text.
	 */
	private void setarSenhaAdministrador(String senha) {									
		preferenciasService.getPreferencia().setSenhaCancelarItem(MD5Helper.hash(senha));			
		txtSenhaCancelarItem.setText(preferenciasService.getPreferencia().getSenhaCancelarItem());
	}
	
	
	/**
	 * Each check that fails shows its own message and returns before anything is persisted. A
	 * ValidationException from validar opens the validation dialog. Any other exception, including
	 * a service-fee text that does not parse, is logged and shown with its stack trace through
	 * validarException and MessageHelper.
	 */
	@Override
	protected void salvarRegistro() {
		try {
			// A percentage fee is parsed from the raw field text with the decimal comma turned
			// into a point, then rounded to two places half-up. For example "150,5" becomes 150.50
			// and is rejected, while "100,004" becomes 100.00 and passes. A fixed-value fee type,
			// or an empty field, skips the check entirely.
			if (cvTipoTaxa.getCombo().getText().contains("%") && !txtTaxaServicoVenda.getText().trim().isEmpty()) {
				BigDecimal valorTaxa = new BigDecimal(Double.parseDouble(txtTaxaServicoVenda.getText().toString().replace(",", ".")));
				valorTaxa = valorTaxa.setScale(2, BigDecimal.ROUND_HALF_UP);
				
				if (valorTaxa.compareTo(BigDecimal.valueOf(100)) > 0) {
					NotifierHelper.notifyErro("Valor inválido", "A taxa de serviço deve estar entre 0% e 100%");
					return;
				}
			}
			
			// validar is inherited from the base editor. It reports problems by throwing
			// ValidationException, which the first catch turns into the validation dialog before
			// any of the later checks run.
			validar(preferenciasService.getPreferencia());	
			
			// The default description for vouchers is mandatory. A blank value, including
			// whitespace only, stops the save here, after the fee check and validar but before the
			// contingency stamps are touched.
			if (StringUtils.isBlank(preferenciasService.getPreferencia().getDescricaoPadraoVales())) {
				NotifierHelper.notifyErro("Ocorreu um erro", "Informe a descrição padrão para vales");
				return;
			}

			// Data de entrada em contingência só é mantida enquanto a forma de emissão for contingência
			if (!"scan".equals(preferenciasService.getPreferencia().getForma()) && !"contingencia".equals(preferenciasService.getPreferencia().getFormaNfce())) {
				preferenciasService.getPreferencia().setDataScan(null);
				formaScan = false;
			}
			else if (!formaScan) {
				preferenciasService.getPreferencia().setDataScan(new Date());
				formaScan = true;
			}
			
			// Unlike DataScan, DataSVC is stamped again on every save for as long as the NF-e form
			// is "svc". It therefore records the last save rather than the moment of entry.
			if ("svc".equals(preferenciasService.getPreferencia().getForma())) {
				preferenciasService.getPreferencia().setDataSVC(new Date());
			}						
			
			// isSenhaRequerida reads the bound flags. The field holds the stored hash, so a
			// password set in an earlier session satisfies this check without being typed again.
			// Removing the password while any listed flag is on makes the save stop here.
			if (isSenhaRequerida() && (txtSenhaCancelarItem.getText() == null || txtSenhaCancelarItem.getText().trim().isEmpty())) {
				NotifierHelper.notifyErro("Ocorreu um erro", "Informe a senha de confirmação!");
				return;
			}
			
			// The three validators notify and then return true, meaning stop. They run in this
			// order, so a document problem is reported before a missing NFC-e field, and a missing
			// NFC-e field before the NFS-e default service.
			if(validarCPFCNPJ()) {
				return;
			}
			
			if(validarNFCe()) {
				return;
			}			
						
			if(validarNFSe()) {
				return;
			}
						
			// The preference is persisted only after every check has passed. The calls that follow
			// refresh state kept outside this editor: the status line, the preference cached by
			// PreferenciaHelper, role permissions for reserved stock and the SAT status check. All
			// of them therefore see the values just saved.
			preferenciasService.salvarPreferencia();	
			StatusLineHelper.update();
			NotifierHelper.notifySuccess("Preferências salvas", "Preferências do sistema salvas com sucesso!");
			
			PreferenciaHelper.atualizarPreferencia();			
			validarPreferenciaEstoqueReservado();												
			VerificarStatusSATControlContribuition.doVerificacaoStatusSAT();			
			
		} catch (ValidationException e) {
			showValidationDialog(e.getMessage());
		} catch (Exception e) {
			log.error("Ocorreu um erro ao salvar a preferência: " + e.getMessage(), e);
			
			String msg = validarException(e);
			
			MessageHelper.openErrorStatus("Ocorreu um erro ao salvar a preferência", msg,
					ExceptionHelper.getStackTrace(e));
		}

	}
	
	/**
	 * Left empty. Preferences are never deleted or deactivated from this editor, and init passes
	 * false to setShowExcluir.
	 */
	@Override
	protected void excluirDesativarRegistro() {
		
	}

	/**
	 * Builds the screen in tabs; the fiscal sections of a module that is not installed are left out
	 * (their bindings and bloquearModoEmissao skip them as well). The bindings run once every widget
	 * exists, and the listeners that read the bound model are added after them.
	 */
	@Override
	protected void addComponents(Composite compositeTop) {
		compositeTop.setLayout(new GridLayout(1, false));
		setTitulo("Preferências do sistema");
		setImagem(ResourceManager.getPluginImage(PATH_ECF, "assets/pref/prefs32.png"));

		// The single tab folder fills the top composite in both directions. criarAba adds every
		// page to it, so tabs appear in the order of the criarAba calls below.
		tabFolderPreferencias = new TabFolder(compositeTop, SWT.NONE);
		tabFolderPreferencias.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		// The point-of-sale tab is created before any section is built, because sectionCondicional
		// puts its currency, multiplication-operator and decimal-places sections into the
		// compositeTelaVendas_1 field instead of its parameter. Those three sections therefore sit
		// at the top of that tab, and sectionPontoDeVenda, called later, adds its sections below
		// them.
		Composite compositeTelaVendas = criarAba("Vendas", 2);
		compositeTelaVendas_1 = criarAba("Ponto de venda", 2);
		// The order of these calls sets the grid order in the two-column Vendas tab.
		// sectionPedidoCompra adds a Pedidos section that spans two rows plus a purchase-order
		// section, so the sections built after it flow around that taller block.
		sectionPedidoCompra(compositeTelaVendas);
		sectionPedido(compositeTelaVendas);
		sectionVale(compositeTelaVendas);
		sectionDelivery(compositeTelaVendas);
		sectionCondicional(compositeTelaVendas);
		sectionTabelaDePreco(compositeTelaVendas);
		sectionComissao(compositeTelaVendas);
		sectionTaxaServico(compositeTelaVendas);
		sectionClientesVendas(compositeTelaVendas);
		sectionPontoDeVenda(compositeTelaVendas_1);

		// Each criarAba call appends a tab; its column count is the grid width of that tab's
		// sections. Confirmação uses one column because its password sections need the full width.
		sectionFinanceiro(criarAba("Financeiro", 2));
		sectionDocumentosFiscais(criarAba("Documentos fiscais", 2));
		sectionEmail(criarAba(EMAIL, 2));
		sectionParametrosConfirmacao(criarAba("Confirmação", 1));

		Composite compositeNotificacoes = criarAba("Notificações", 2);
		sectionEstoqueNotificacoes(compositeNotificacoes);
		sectionSistema(compositeNotificacoes);

		Composite compositeConfiguracao = criarAba("Configurações", 2);
		sectionImportacaoNotaFiscalCompra(compositeConfiguracao);
		sectionConfiguracao(compositeConfiguracao);

		// initDataBinding runs only here, once every widget exists, because it reads the widget
		// fields directly and would fail on a field still null. The returned context is kept so
		// that religar can dispose of it and bind again.
		bindingContext = initDataBinding();

		// Typing 3 into the monthly rate gives a daily rate of 0.1000, shown through the same
		// converter that the label binding uses. The label text is written here because the plain
		// model raises no event that the label binding could follow.
		txtJurosAM.addModifyListener(e -> {
			calculoJurosDiaria();
			lblValorTota.setText(DataBindHelper.bigDecimalToStringConverter().convert(preferencia.getJuroDiario()));
		});
		// This listener is added after the formaNfce binding, so the model already holds the newly
		// chosen form when enableJustificativa reads it.
		cvFormaNfc.addSelectionChangedListener(e -> enableJustificativa());
		// These run once now so that the initial enabled states match the stored values rather
		// than waiting for the first user change. bloquearModoEmissao comes last, so in
		// homologation mode its disabling is what the user sees.
		enableJustificativa();
		enableSenhaCancelarItem();
		bloquearModoEmissao();
	}

	/** The preference being edited (the one the service holds). */
	private Preferencia getPreferencia() {
		return preferenciasService.getPreferencia();
	}

	/** A tab of the editor with a composite of colunas columns. */
	private Composite criarAba(String titulo, int colunas) {
		TabItem tabItem = new TabItem(tabFolderPreferencias, SWT.NONE);
		tabItem.setText(titulo);
		// The page must be a child of the tab folder itself, as SWT requires for
		// TabItem.setControl; the item only names which child to show.
		Composite composite = new Composite(tabFolderPreferencias, SWT.NONE);
		tabItem.setControl(composite);
		formToolkit.paintBordersFor(composite);
		composite.setLayout(new GridLayout(colunas, false));
		return composite;
	}

	/** A title-bar section in parent; returns its client composite of colunas columns. */
	private Composite criarSecao(Composite parent, String titulo, int colunas) {
		// A Section lays out only its client. The section therefore gets the layout data in the
		// parent grid (fill, grab width but not height), while the returned client composite
		// carries the inner grid the callers fill.
		Section section = formToolkit.createSection(parent, Section.TITLE_BAR);
		section.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(section);
		section.setText(titulo);
		Composite composite = formToolkit.createComposite(section, SWT.NONE);
		formToolkit.paintBordersFor(composite);
		section.setClient(composite);
		composite.setLayout(new GridLayout(colunas, false));
		return composite;
	}

	/** A composite of colunas columns taking one cell, for a row of several widgets. */
	private Composite criarLinha(Composite parent, int colunas) {
		Composite composite = formToolkit.createComposite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(colunas, false);
		// Zero margins let the widgets of the row line up with the single-widget cells above and
		// below instead of being inset.
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);
		return ajustar(composite, 1);
	}

	/** Fills colunas cells of the grid with the control and gives it the form's colours. */
	private <T extends Control> T ajustar(T controle, int colunas) {
		// Every adjusted control fills and grabs horizontally and is centred vertically, spanning
		// colunas cells. ajustar returns the same control, so callers can create, adjust and
		// assign in a single expression.
		controle.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, colunas, 1));
		// The two true flags make the toolkit track focus and keyboard for the control, as the
		// form expects of its editable widgets.
		formToolkit.adapt(controle, true, true);
		return controle;
	}

	private Label criarRotulo(Composite parent, String texto) {
		Label label = formToolkit.createLabel(parent, texto, SWT.NONE);
		// Labels align right in their own cell so they sit flush against the field to their right
		// in two-column grids.
		label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		return label;
	}

	private Button criarCheck(Composite parent, String texto, int colunas) {
		Button botao = new Button(parent, SWT.CHECK);
		botao.setText(texto);
		// Check boxes do not grab space. Passing the grid's full width as colunas, for example 2
		// in a two-column section, gives a box its own row.
		botao.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, colunas, 1));
		formToolkit.adapt(botao, true, true);
		return botao;
	}

	/** A label and a text field of one cell. */
	private Text criarTexto(Composite parent, String rotulo, int estilo) {
		criarRotulo(parent, rotulo);
		// The style is combined with SWT.BORDER, so callers pass SWT.NONE for plain text or
		// SWT.PASSWORD for a masked field.
		return ajustar(new Text(parent, SWT.BORDER | estilo), 1);
	}

	/** A label and a numeric field of one cell. */
	private NumberTextField criarNumero(Composite parent, String rotulo) {
		criarRotulo(parent, rotulo);
		return ajustar(new NumberTextField(parent, SWT.BORDER), 1);
	}

	/** A label and a multi-line text of three lines. */
	private Text criarTextoMultilinha(Composite parent, String rotulo) {
		criarRotulo(parent, rotulo);
		Text texto = ajustar(new Text(parent, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL), 1);
		((GridData) texto.getLayoutData()).heightHint = 51;
		return texto;
	}

	/** A label and a read-only combo of the given elements, shown by texto. */
	private ComboViewer criarCombo(Composite parent, String rotulo, Object elementos, Function<Object, String> texto) {
		// elementos is typed as Object because ArrayContentProvider accepts both enum arrays and
		// lists. READ_ONLY lets the user pick only among the listed elements, and the texto
		// function decides what each one displays.
		criarRotulo(parent, rotulo);
		ComboViewer viewer = new ComboViewer(parent, SWT.READ_ONLY);
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return texto.apply(element);
			}
		});
		// The input is set after both providers, so the first refresh already uses the given text
		// function.
		viewer.setInput(elementos);
		ajustar(viewer.getCombo(), 1);
		return viewer;
	}

	private Spinner criarSpinner(Composite parent, String rotulo, int maximo) {
		criarRotulo(parent, rotulo);
		Spinner spinner = new Spinner(parent, SWT.BORDER);
		// Only the maximum is set; the minimum stays at the SWT default of zero. The spinner gets
		// no layout data of its own and takes its default size in the cell.
		spinner.setMaximum(maximo);
		formToolkit.adapt(spinner);
		formToolkit.paintBordersFor(spinner);
		return spinner;
	}

	private Button criarBotao(Composite parent, String texto, Image imagem, Runnable acao) {
		Button botao = new Button(parent, SWT.NONE);
		// Icon-only buttons pass null as the text. The image may be null as well, for text-only
		// buttons.
		if (texto != null) {
			botao.setText(texto);
		}
		botao.setImage(imagem);
		formToolkit.adapt(botao, true, true);
		botao.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				acao.run();
			}
		});
		return botao;
	}

	/**
	 * A search button: opens the selection and hands the choice to destino, then the screen is bound
	 * again; a cancelled selection (null) changes nothing.
	 */
	private <T> Button criarBotaoSelecionar(Composite parent, Supplier<T> selecao, Consumer<T> destino) {
		// The supplier opens a dialog and returns null on cancel. In that case neither the model
		// nor the bindings are touched, and the field keeps showing the previous value.
		return criarBotao(parent, null, ImageEnum.ICONE_BUSCAR.getImage(), () -> {
			T valor = selecao.get();
			if (valor != null) {
				destino.accept(valor);
				religar();
			}
		});
	}

	/** A clear button: limpar empties the model, then the screen is bound again. */
	private Button criarBotaoRemover(Composite parent, Runnable limpar) {
		return criarBotao(parent, null, ImageEnum.ICONE_LIMPAR.getImage(), () -> {
			limpar.run();
			religar();
		});
	}

	/**
	 * Binds the screen again, as the currency buttons do: a nested field such as
	 * "contaPadraoNota.codigoDescricao" only follows a new (or no) account through new observables,
	 * since the plain Preferencia fires no change events.
	 */
	private void religar() {
		// The old context is disposed first, so its observables stop listening to widgets that the
		// new bindings are about to drive.
		bindingContext.dispose();
		bindingContext = initDataBinding();
	}

	/** A label and a read-only text for a value chosen in a dialog; the buttons follow it. */
	private Text criarCampoSelecao(Composite parent, String rotulo) {
		criarRotulo(parent, rotulo);
		// Read-only because the value comes only from the selection dialog. Its text is filled by
		// a binding or, in sectionPedido, set directly.
		return ajustar(new Text(parent, SWT.BORDER | SWT.READ_ONLY), 1);
	}

	/**
	 * An absent nature shows as empty text, so clearing a default leaves the field blank instead
	 * of failing. The two overloads below follow the same rule for groups and accounts.
	 */
	private static String codigoDescricao(Natureza natureza) {
		return natureza == null ? "" : natureza.getCodigoDescricao();
	}

	private static String codigoDescricao(GrupoDespesaReceita grupo) {
		return grupo == null ? "" : grupo.getCodigoDescricao();
	}

	private static String codigoDescricao(Conta conta) {
		return conta == null ? "" : conta.getCodigoDescricao();
	}

	/**
	 * The combo shows each fee type's symbol. salvarRegistro tests whether the combo text contains
	 * "%" to decide whether to cap the fee at 100, so a percentage type must keep "%" in its
	 * symbol.
	 */
	private void sectionTaxaServico(Composite compositeTelaVendas) {
		Composite composite = criarSecao(compositeTelaVendas, "Taxa de serviço", 2);
		cvTipoTaxa = criarCombo(composite, "Tipo da taxa", TipoTaxaServicoPreferenciaEnum.values(),
				tipo -> ((TipoTaxaServicoPreferenciaEnum) tipo).getSimbolo());
		criarRotulo(composite, "Taxa de serviço padrão");
		// The fee field is bound to taxaServicoVendas through the string and BigDecimal
		// converters. salvarRegistro reads the raw text separately for its range check.
		txtTaxaServicoVenda = ajustar(new MoneyTextField(composite, SWT.BORDER), 1);
		formToolkit.createLabel(composite, "Cobrar a taxa de serviço em:", SWT.NONE).setLayoutData(
				new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		// Each box spans both columns of the section. Together they choose the documents and
		// screens on which the default fee is charged, each bound to its own utilizarTaxaServico
		// property.
		btnTaxaServicoNFe = criarCheck(composite, "NF-e", 2);
		btnTaxaServicoNFCe = criarCheck(composite, "NFC-e", 2);
		btnTaxaServicoSAT = criarCheck(composite, "CF-e SAT", 2);
		btnTaxaServicoAuxiliarVenda = criarCheck(composite, "Auxiliar de venda", 2);
		btnTaxaServicoComanda = criarCheck(composite, "Comanda (conta gourmet)", 2);
		btnTaxaServicoDeliveryBalcao = criarCheck(composite, "Delivery (balcão)", 2);
		btnTaxaServicoDeliveryEntrega = criarCheck(composite, "Delivery (entrega)", 2);
	}

	private void sectionClientesVendas(Composite compositeTelaVendas) {
		Composite composite = criarSecao(compositeTelaVendas, "Clientes e vendas", 1);
		btnAbrirDialogInformacoesCliente = criarCheck(composite, "Exibir as informações do cliente ao selecioná-lo na venda", 1);
		btnPermitirSelecaoEnderecoAdicional = criarCheck(composite, "Permitir selecionar um endereço adicional do cliente", 1);
		btnLimiteCompostoCrediario = criarCheck(composite, "Limite de crédito do cliente somente para o crediário", 1);
		btnUtilizarValorAPrazo = criarCheck(composite, "Utilizar o valor a prazo dos produtos nas vendas a prazo", 1);
		btnNaoExibirAdicionaisAutomaticamente = criarCheck(composite, "Não exibir os adicionais do produto automaticamente", 1);
		btnInformarResponsavelOS = criarCheck(composite, "Informar o responsável na ordem de serviço", 1);
	}

	private void sectionPontoDeVenda(Composite composite) {
		Composite compositePdv = criarSecao(composite, "Ponto de venda", 2);
		criarRotulo(compositePdv, "Imagem do PDV");
		Composite linha = criarLinha(compositePdv, 3);
		txtImagemPdv = ajustar(new Text(linha, SWT.BORDER | SWT.READ_ONLY), 1);
		// The file name is shown from the stored value; defaultString turns a null name into empty
		// text.
		txtImagemPdv.setText(StringUtils.defaultString(getPreferencia().getNomeImagemEcf()));
		// The select button carries the text F2 next to its search icon. Its action opens the file
		// dialog in selecionarImagemPdv.
		btnSelecionarImagemPdv = criarBotao(linha, "F2", ImageEnum.ICONE_BUSCAR.getImage(), this::selecionarImagemPdv);
		btnExcluirImagemPdv = criarBotao(linha, null, ImageEnum.ICONE_LIMPAR.getImage(), this::removerImagemPdv);
		// Exactly one of the two buttons is enabled, depending on whether a PDV image is stored.
		// The select and remove methods recompute these states the same way after each change.
		btnSelecionarImagemPdv.setEnabled(getPreferencia().getImagemEcf() == null);
		btnExcluirImagemPdv.setEnabled(getPreferencia().getImagemEcf() != null);
		// An empty label fills the first column, so the logo preview sits under the text field, in
		// the second column.
		new Label(compositePdv, SWT.NONE);
		lblLogo = formToolkit.createLabel(compositePdv, null, SWT.NONE);
		lblLogo.setImage(getLogoPDV(getPreferencia()));
		btnUtilizarFotoProdutoPDV = criarCheck(compositePdv, "Exibir a foto do produto no PDV", 2);
		// The width spinner goes from 0 to 1000 pixels and is bound to larguraDetalhesProdutoPdv.
		spinnerLarguraDetalhesProdutosPdv = criarSpinner(compositePdv, "Largura dos detalhes do produto (pixels)", 1000);
		txtMensagem = criarTextoMultilinha(compositePdv, "Mensagem do cupom");
		btnmCpfNota = criarCheck(compositePdv, "Perguntar o CPF/CNPJ do consumidor na venda", 2);
		btnmVendedorCompra = criarCheck(compositePdv, "Alertar para informar o vendedor na venda", 2);
		btnAlterarDataPdv = criarCheck(compositePdv, "Permitir alterar a data da venda", 2);
		btnSolicitarConfirmacaoFechamentoPontoDeVendas = criarCheck(compositePdv, "Pedir confirmação ao fechar o ponto de vendas", 2);

		// The discount section is added to the same point-of-sale tab, below the PDV section. The
		// suggested value uses the money converters, like the service fee.
		Composite compositeDesconto = criarSecao(composite, "Desconto", 2);
		cvTipoDesconto = criarCombo(compositeDesconto, "Tipo de desconto padrão", TipoDescontoEnum.values(),
				tipo -> ((TipoDescontoEnum) tipo).getSimbolo());
		criarRotulo(compositeDesconto, "Sugestão de desconto na venda");
		txtValorSugestaoDesconto = ajustar(new MoneyTextField(compositeDesconto, SWT.BORDER), 1);
	}

	/*
	 * Financeiro: interest, and the nature, group and account that each kind of document posts
	 * its accounts under by default.
	 */
	private void sectionFinanceiro(Composite compositeFinanceiro) {
		// The interest section. Its daily-rate label is not typed by the user; the modify listener
		// added in addComponents computes it.
		Composite composite = criarSecao(compositeFinanceiro, "Juros e multa", 2);
		txtJurosAM = criarTexto(composite, "Juros ao mês (%)", SWT.NONE);
		criarRotulo(composite, "Juros ao dia (%)");
		lblValorTota = ajustar(new Label(composite, SWT.NONE), 1);
		// SWTResourceManager caches the font, so repeated calls share one instance instead of
		// creating a new font each time.
		lblValorTota.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		txtMultaAtraso = criarTexto(composite, "Multa por atraso (%)", SWT.NONE);
		txtCarencia = criarTexto(composite, "Carência (dias)", SWT.NONE);

		composite = criarSecao(compositeFinanceiro, "Movimentações", 1);
		btnOcultarEstonoCaixa = criarCheck(composite, "Ocultar os estornos na movimentação do caixa", 1);
		btnOcultarEstornosMovBancaria = criarCheck(composite, "Ocultar os estornos na movimentação bancária", 1);

		// Each gated section here has a gate with the same ModuloHelper check around its bindings
		// in initDataBinding. When the module is absent these text fields stay null, and binding
		// them would fail.
		if (ModuloHelper.containsNotaFiscal()) {
			composite = criarSecao(compositeFinanceiro, "Nota fiscal eletrônica (duplicatas)", 4);
			txtNaturezaPadraoDuplicataNota = criarCampoSelecao(composite, "Natureza");
			// Each row is a label, a read-only text, a select button and a clear button, filling
			// the four columns. The select lambda stores the chosen object in the model, and
			// criarBotaoSelecionar then binds again so the text shows its codigoDescricao.
			btnSelecionarNaturezaPadrao = criarBotaoSelecionar(composite, DialogHelper::openNaturezaSelectionDialog, valor -> getPreferencia().setNaturezaPadraoNota(valor));
			btnExcluirNaturezaPadraoDuplicatas = criarBotaoRemover(composite, () -> getPreferencia().setNaturezaPadraoNota(null));
			txtGrupoPadrao = criarCampoSelecao(composite, "Grupo");
			btnSelecionarGrupo = criarBotaoSelecionar(composite, DialogHelper::openGrupoDespesaReceitaSelectionDialog, valor -> getPreferencia().setGrupo(valor));
			btnExcluirGrupo = criarBotaoRemover(composite, () -> getPreferencia().setGrupo(null));
			txtContaPadraoBaixaNota = criarCampoSelecao(composite, "Conta de baixa");
			btnSelecionarContaPadraoNota = criarBotaoSelecionar(composite, DialogHelper::openContaSelectionDialog, valor -> getPreferencia().setContaPadraoNota(valor));
			btnExcluirContaPadraoNota = criarBotaoRemover(composite, () -> getPreferencia().setContaPadraoNota(null));
			// Both check boxes span the full four columns, so each sits on its own row below the
			// three selection rows.
			btnBaixaAutomaticaNota = criarCheck(composite, "Baixar automaticamente as duplicatas à vista", 4);
			btnProvisionarAutomaticamenteNota = criarCheck(composite, "Provisionar automaticamente as duplicatas", 4);
		}

		if (ModuloHelper.containsNotaFiscalConsumidor()) {
			composite = criarSecao(compositeFinanceiro, "NFC-e", 4);
			txtNaturezaPadraoNfc = criarCampoSelecao(composite, "Natureza");
			btnSelecionarNaturezaNfc = criarBotaoSelecionar(composite, DialogHelper::openNaturezaSelectionDialog, valor -> getPreferencia().setNaturezaPadraoNfc(valor));
			btnRemoverNaturezaNfc = criarBotaoRemover(composite, () -> getPreferencia().setNaturezaPadraoNfc(null));
			txtGrupoPadraoNfc = criarCampoSelecao(composite, "Grupo");
			btnSelecionarGrupoNfc = criarBotaoSelecionar(composite, DialogHelper::openGrupoDespesaReceitaSelectionDialog, valor -> getPreferencia().setGrupoPadraoNfc(valor));
			btnRemoverGrupoNfc = criarBotaoRemover(composite, () -> getPreferencia().setGrupoPadraoNfc(null));
			txtContaPadraoNfc = criarCampoSelecao(composite, "Conta");
			btnSelecionarContaNfc = criarBotaoSelecionar(composite, DialogHelper::openContaSelectionDialog, valor -> getPreferencia().setContaPadraoNfc(valor));
			btnRemoverContaNfc = criarBotaoRemover(composite, () -> getPreferencia().setContaPadraoNfc(null));
		}

		if (ModuloHelper.containsCupomFiscalSAT()) {
			composite = criarSecao(compositeFinanceiro, "CF-e SAT", 4);
			txtNaturezaPadraoCfe = criarCampoSelecao(composite, "Natureza");
			btnSelecionarNaturezaCfe = criarBotaoSelecionar(composite, DialogHelper::openNaturezaSelectionDialog, valor -> getPreferencia().setNaturezaPadraoCfe(valor));
			btnRemoverNaturezaCfe = criarBotaoRemover(composite, () -> getPreferencia().setNaturezaPadraoCfe(null));
			txtGrupoPadraoCfe = criarCampoSelecao(composite, "Grupo");
			btnSelecionarGrupoCfe = criarBotaoSelecionar(composite, DialogHelper::openGrupoDespesaReceitaSelectionDialog, valor -> getPreferencia().setGrupoPadraoCfe(valor));
			btnRemoverGrupoCfe = criarBotaoRemover(composite, () -> getPreferencia().setGrupoPadraoCfe(null));
			txtContaPadraoCfe = criarCampoSelecao(composite, "Conta");
			btnSelecionarContaCfe = criarBotaoSelecionar(composite, DialogHelper::openContaSelectionDialog, valor -> getPreferencia().setContaPadraoCfe(valor));
			btnRemoverContaCfe = criarBotaoRemover(composite, () -> getPreferencia().setContaPadraoCfe(null));
		}

		if (ModuloHelper.containsNotaFiscalServico()) {
			composite = criarSecao(compositeFinanceiro, "NFS-e", 4);
			txtNaturezaNFSe = criarCampoSelecao(composite, "Natureza");
			btnSelecionarNaturezaNFSe = criarBotaoSelecionar(composite, DialogHelper::openNaturezaSelectionDialog, valor -> getPreferencia().setNaturezaPadraoNfs(valor));
			btnExcluirNaturezaNFSe = criarBotaoRemover(composite, () -> getPreferencia().setNaturezaPadraoNfs(null));
			txtGrupoPadraoNFSe = criarCampoSelecao(composite, "Grupo");
			btnSelecionarGrupoNFSe = criarBotaoSelecionar(composite, DialogHelper::openGrupoDespesaReceitaSelectionDialog, valor -> getPreferencia().setGrupoPadraoNfs(valor));
			btnExcluirGrupoNFSe = criarBotaoRemover(composite, () -> getPreferencia().setGrupoPadraoNfs(null));
			txtContaBaixaNFSe = criarCampoSelecao(composite, "Conta de baixa");
			btnSelecionarContaBaixaNFSe = criarBotaoSelecionar(composite, DialogHelper::openContaSelectionDialog, valor -> getPreferencia().setContaPadraoNfs(valor));
			btnExcluirContaBaixaNFSe = criarBotaoRemover(composite, () -> getPreferencia().setContaPadraoNfs(null));
		}

		if (ModuloHelper.containsConhecimentoTransporte()) {
			composite = criarSecao(compositeFinanceiro, "CT-e", 4);
			txtNaturezaCte = criarCampoSelecao(composite, "Natureza");
			btnSelecionarNaturezaCte = criarBotaoSelecionar(composite, DialogHelper::openNaturezaSelectionDialog, valor -> getPreferencia().setNaturezaPadraoCte(valor));
			btnExcluirNaturezaCte = criarBotaoRemover(composite, () -> getPreferencia().setNaturezaPadraoCte(null));
			txtGrupoPadraoCte = criarCampoSelecao(composite, "Grupo");
			btnSelecionarGrupoCte = criarBotaoSelecionar(composite, DialogHelper::openGrupoDespesaReceitaSelectionDialog, valor -> getPreferencia().setGrupoCte(valor));
			btnExcluirGrupoCte = criarBotaoRemover(composite, () -> getPreferencia().setGrupoCte(null));
			txtContaBaixaCte = criarCampoSelecao(composite, "Conta de baixa");
			btnSelecionarContaBaixaCte = criarBotaoSelecionar(composite, DialogHelper::openContaSelectionDialog, valor -> getPreferencia().setContaPadraoCte(valor));
			btnExcluirContaBaixaCte = criarBotaoRemover(composite, () -> getPreferencia().setContaPadraoCte(null));
			// This check box and the three CT-e texts above are bound in cteFinanceiroBinding, not
			// in the CT-e blocks of initDataBinding.
			btnGerenciarContasCte = criarCheck(composite, "Gerar as contas do CT-e", 4);
		}

		// From here on the sections are built whatever modules are installed, and their bindings
		// in initDataBinding are not gated either.
		composite = criarSecao(compositeFinanceiro, "Auxiliar de venda", 4);
		txtNaturezaPadraoAux = criarCampoSelecao(composite, "Natureza");
		btnSelecionarNaturezaAux = criarBotaoSelecionar(composite, DialogHelper::openNaturezaSelectionDialog, valor -> getPreferencia().setNaturezaPadraoAuxiliar(valor));
		btnRemoverNaturezaAux = criarBotaoRemover(composite, () -> getPreferencia().setNaturezaPadraoAuxiliar(null));
		txtGrupoPadraoAux = criarCampoSelecao(composite, "Grupo");
		btnSelecionarGrupoAux = criarBotaoSelecionar(composite, DialogHelper::openGrupoDespesaReceitaSelectionDialog, valor -> getPreferencia().setGrupoPadraoAuxiliar(valor));
		btnRemoverGrupoAux = criarBotaoRemover(composite, () -> getPreferencia().setGrupoPadraoAuxiliar(null));
		txtContaPadraoAux = criarCampoSelecao(composite, "Conta");
		btnSelecionarContaAux = criarBotaoSelecionar(composite, DialogHelper::openContaSelectionDialog, valor -> getPreferencia().setContaPadraoAuxiliar(valor));
		btnRemoverContaAux = criarBotaoRemover(composite, () -> getPreferencia().setContaPadraoAuxiliar(null));

		composite = criarSecao(compositeFinanceiro, "Auxiliar de serviço", 4);
		txtNaturezaPadraoAuxiliarServico = criarCampoSelecao(composite, "Natureza");
		btnSelecionarNaturezaAuxiliarServico = criarBotaoSelecionar(composite, DialogHelper::openNaturezaSelectionDialog, valor -> getPreferencia().setNaturezaPadraoAuxiliarServico(valor));
		btnRemoverNaturezaAuxiliarServico = criarBotaoRemover(composite, () -> getPreferencia().setNaturezaPadraoAuxiliarServico(null));
		txtGrupoPadraoAuxiliarServico = criarCampoSelecao(composite, "Grupo");
		btnSelecionarGrupoAuxiliarServico = criarBotaoSelecionar(composite, DialogHelper::openGrupoDespesaReceitaSelectionDialog, valor -> getPreferencia().setGrupoPadraoAuxiliarServico(valor));
		btnRemoverGrupoAuxiliar = criarBotaoRemover(composite, () -> getPreferencia().setGrupoPadraoAuxiliarServico(null));
		txtContaPadraoAuxiliarServico = criarCampoSelecao(composite, "Conta");
		btnSelecionarContaAuxiliarServico = criarBotaoSelecionar(composite, DialogHelper::openContaSelectionDialog, valor -> getPreferencia().setContaPadraoAuxiliarServico(valor));
		btnRemoverContaOrdem = criarBotaoRemover(composite, () -> getPreferencia().setContaPadraoAuxiliarServico(null));

		composite = criarSecao(compositeFinanceiro, "Devolução/troca", 4);
		txtNaturezaPadraoDevolucao = criarCampoSelecao(composite, "Natureza");
		btnSelecionarNaturezaDevolucao = criarBotaoSelecionar(composite, DialogHelper::openNaturezaSelectionDialog, valor -> getPreferencia().setNaturezaPadraoDevolucao(valor));
		btnRemoverNaturezaDevolucao = criarBotaoRemover(composite, () -> getPreferencia().setNaturezaPadraoDevolucao(null));
		txtGrupoPadraoDevolucao = criarCampoSelecao(composite, "Grupo");
		btnSelecionarGrupoDevolucao = criarBotaoSelecionar(composite, DialogHelper::openGrupoDespesaReceitaSelectionDialog, valor -> getPreferencia().setGrupoPadraoDevolucao(valor));
		btnRemoverGrupoDevolucao = criarBotaoRemover(composite, () -> getPreferencia().setGrupoPadraoDevolucao(null));
		txtContaPadraoDevolucao = criarCampoSelecao(composite, "Conta");
		btnSelecionarContaDevolucao = criarBotaoSelecionar(composite, DialogHelper::openContaSelectionDialog, valor -> getPreferencia().setContaPadraoDevolucao(valor));
		btnRemoverContaDevolucao = criarBotaoRemover(composite, () -> getPreferencia().setContaPadraoDevolucao(null));

		composite = criarSecao(compositeFinanceiro, "Vale crédito", 4);
		txtNaturezaPadraoValeCredito = criarCampoSelecao(composite, "Natureza");
		btnSelecionarNaturezaValeCredito = criarBotaoSelecionar(composite, DialogHelper::openNaturezaSelectionDialog, valor -> getPreferencia().setNaturezaPadraoValeCredito(valor));
		btnRemoverNaturezaValeCredito = criarBotaoRemover(composite, () -> getPreferencia().setNaturezaPadraoValeCredito(null));
		txtGrupoPadraoValeCredito = criarCampoSelecao(composite, "Grupo");
		btnSelecionarGrupoValeCredito = criarBotaoSelecionar(composite, DialogHelper::openGrupoDespesaReceitaSelectionDialog, valor -> getPreferencia().setGrupoPadraoValeCredito(valor));
		btnRemoverGrupoValeCredito = criarBotaoRemover(composite, () -> getPreferencia().setGrupoPadraoValeCredito(null));
		txtContaPadraoValeCredito = criarCampoSelecao(composite, "Conta");
		btnSelecionarContaValeCredito = criarBotaoSelecionar(composite, DialogHelper::openContaSelectionDialog, valor -> getPreferencia().setContaPadraoValeCredito(valor));
		btnRemoverContaValeCredito = criarBotaoRemover(composite, () -> getPreferencia().setContaPadraoValeCredito(null));

		composite = criarSecao(compositeFinanceiro, "Vale salários", 4);
		txtNatureza = criarCampoSelecao(composite, "Natureza");
		btnSelecionarNaturezaVale = criarBotaoSelecionar(composite, DialogHelper::openNaturezaSelectionDialog, valor -> getPreferencia().setNaturezaValeSalarios(valor));
		btnExcluirNaturezaVale = criarBotaoRemover(composite, () -> getPreferencia().setNaturezaValeSalarios(null));
		txtGrupo = criarCampoSelecao(composite, "Grupo");
		btnSelecionaGrupoVale = criarBotaoSelecionar(composite, DialogHelper::openGrupoDespesaReceitaSelectionDialog, valor -> getPreferencia().setGrupoReceitaDespesaValeSalarios(valor));
		btnExcluirGrupoVale = criarBotaoRemover(composite, () -> getPreferencia().setGrupoReceitaDespesaValeSalarios(null));
		txtContaVale = criarCampoSelecao(composite, "Conta");
		btnSelecionarContaVale = criarBotaoSelecionar(composite, DialogHelper::openContaSelectionDialog, valor -> getPreferencia().setContaPadraoValeSalarios(valor));
		btnExcluirContaVale = criarBotaoRemover(composite, () -> getPreferencia().setContaPadraoValeSalarios(null));

		composite = criarSecao(compositeFinanceiro, "Vale funcionário", 4);
		txtValeFuncionario = criarCampoSelecao(composite, "Natureza");
		btnNaturezaValeFuncionario = criarBotaoSelecionar(composite, DialogHelper::openNaturezaSelectionDialog, valor -> getPreferencia().setNaturezaPadraoValeFuncionario(valor));
		btnRemoveNaturezaValeFuncionario = criarBotaoRemover(composite, () -> getPreferencia().setNaturezaPadraoValeFuncionario(null));
		// This field is typed as Control, not Text. WidgetProperties.text still observes it,
		// because the object created is a Text.
		txtGrupoValeFuncionario = criarCampoSelecao(composite, "Grupo");
		btnGrupoValeFuncionario = criarBotaoSelecionar(composite, DialogHelper::openGrupoDespesaReceitaSelectionDialog, valor -> getPreferencia().setGrupoPadraoValeFuncionario(valor));
		bntRemoverGrupoValeFuncionario = criarBotaoRemover(composite, () -> getPreferencia().setGrupoPadraoValeFuncionario(null));
		txtContaPadraoValeFuncionario = criarCampoSelecao(composite, "Conta");
		// The setter and the binding path both use the spelling contaPadraoValeFuncioanrio. A
		// change in the model's property name must change both places together.
		btnSelecionaContaValeFuncionario = criarBotaoSelecionar(composite, DialogHelper::openContaSelectionDialog, valor -> getPreferencia().setContaPadraoValeFuncioanrio(valor));
		btnExcluirContaPadraoValeFuncionario = criarBotaoRemover(composite, () -> getPreferencia().setContaPadraoValeFuncioanrio(null));

		composite = criarSecao(compositeFinanceiro, "Nota fiscal de compra", 4);
		txtNaturezaNC = criarCampoSelecao(composite, "Natureza");
		btnSelecionarNaturezaNC = criarBotaoSelecionar(composite, DialogHelper::openNaturezaSelectionDialog, valor -> getPreferencia().setNaturezaNotaCompra(valor));
		btnExcluirNaturezaNC = criarBotaoRemover(composite, () -> getPreferencia().setNaturezaNotaCompra(null));
		txtGrupoNC = criarCampoSelecao(composite, "Grupo");
		btnSelecionaGrupoNC = criarBotaoSelecionar(composite, DialogHelper::openGrupoDespesaReceitaSelectionDialog, valor -> getPreferencia().setGrupoReceitaDespesaNotaCompra(valor));
		btnExcluirGrupoNC = criarBotaoRemover(composite, () -> getPreferencia().setGrupoReceitaDespesaNotaCompra(null));
		txtContaNC = criarCampoSelecao(composite, "Conta");
		btnSelecionarContaNC = criarBotaoSelecionar(composite, DialogHelper::openContaSelectionDialog, valor -> getPreferencia().setContaPadraoNotaCompra(valor));
		btnExcluirContaNC = criarBotaoRemover(composite, () -> getPreferencia().setContaPadraoNotaCompra(null));

		composite = criarSecao(compositeFinanceiro, "Acerto com o entregador", 4);
		txtNaturezaAcertoEntregador = criarCampoSelecao(composite, "Natureza");
		btnSelecionarNaturezaAcertoEntregador = criarBotaoSelecionar(composite, DialogHelper::openNaturezaSelectionDialog, valor -> getPreferencia().setNaturezaAcertoEntregador(valor));
		btnExcluirNaturezaAcertoEntregador = criarBotaoRemover(composite, () -> getPreferencia().setNaturezaAcertoEntregador(null));
		txtGrupoAcertoEntregador = criarCampoSelecao(composite, "Grupo");
		btnSelecionaGrupoAcertoEntregador = criarBotaoSelecionar(composite, DialogHelper::openGrupoDespesaReceitaSelectionDialog, valor -> getPreferencia().setGrupoReceitaDespesaAcertoEntregador(valor));
		btnExcluirGrupoAcertoEntregador = criarBotaoRemover(composite, () -> getPreferencia().setGrupoReceitaDespesaAcertoEntregador(null));
		txtContaAcertoEntregador = criarCampoSelecao(composite, "Conta");
		btnSelecionarContaAcertoEntregador = criarBotaoSelecionar(composite, DialogHelper::openContaSelectionDialog, valor -> getPreferencia().setContaPadraoAcertoEntregador(valor));
		btnExcluirContaAcertoEntregador = criarBotaoRemover(composite, () -> getPreferencia().setContaPadraoAcertoEntregador(null));

		composite = criarSecao(compositeFinanceiro, "Conta gourmet", 4);
		txtNaturezaContaGourmet = criarCampoSelecao(composite, "Natureza");
		btnSelecionarNaturezaContaGourmet = criarBotaoSelecionar(composite, DialogHelper::openNaturezaSelectionDialog, valor -> getPreferencia().setNaturezaPadraoContaGourmet(valor));
		btnExcluirNaturezaContaGourmet = criarBotaoRemover(composite, () -> getPreferencia().setNaturezaPadraoContaGourmet(null));
		txtGrupoContaGourmet = criarCampoSelecao(composite, "Grupo");
		btnSelecionarGrupoContaGourmet = criarBotaoSelecionar(composite, DialogHelper::openGrupoDespesaReceitaSelectionDialog, valor -> getPreferencia().setGrupoContaGourmet(valor));
		btnExcluirGrupoContaGourmet = criarBotaoRemover(composite, () -> getPreferencia().setGrupoContaGourmet(null));
		txtContaPadraoContaGourmet = criarCampoSelecao(composite, "Conta");
		btnSelecionarContaPadraoContaGourmet = criarBotaoSelecionar(composite, DialogHelper::openContaSelectionDialog, valor -> getPreferencia().setContaPadraoContaGourmet(valor));
		btnExcluirContaPadraoContaGourmet = criarBotaoRemover(composite, () -> getPreferencia().setContaPadraoContaGourmet(null));
	}

	/*
	 * Documentos fiscais: NF-e and NFC-e are always bound; SAT, NFS-e, CT-e and MDF-e only with
	 * their module.
	 */
	private void sectionDocumentosFiscais(Composite compositeFiscal) {
		Composite composite = criarSecao(compositeFiscal, "Nota fiscal eletrônica (NF-e)", 2);
		// Environment options come straight from AmbienteEnum and show its descriptions.
		// bloquearModoEmissao disables this combo in homologation mode when the NF-e module is
		// present.
		cvAmbiente = criarCombo(composite, AMBIENTE_EMISSAO, AmbienteEnum.values(), ambiente -> ((AmbienteEnum) ambiente).getDescricao());
		cvForma = criarCombo(composite, FORMA_EMISSAO, formas, String::valueOf);
		cvSerie = criarCombo(composite, "Série", series, String::valueOf);
		// The underlying Combo is kept in a field of its own; the viewer is what the binding
		// observes.
		comboSerie = cvSerie.getCombo();
		txtNumInicialNFe = criarNumero(composite, "Numeração inicial");
		btnTransmitirSalvarNfe = criarCheck(composite, TRANSMITIR_AO_SALVAR, 2);
		btnEnvioAutoDanfe = criarCheck(composite, "Enviar o DANFE por e-mail automaticamente", 2);
		btnInsercaoUnitaria = criarCheck(composite, "Inserir produtos unitários na nota", 2);
		btnOcultarInformacoesAdicionais = criarCheck(composite, "Ocultar as informações adicionais dos produtos", 2);
		btnInformaPagamento = criarCheck(composite, "Informar o tipo de pagamento nas informações adicionais", 2);
		txtInfComplementarNfe = criarTextoMultilinha(composite, "Informações complementares");

		composite = criarSecao(compositeFiscal, "Nota fiscal de consumidor eletrônica (NFC-e)", 2);
		cvAmbienteNfc = criarCombo(composite, AMBIENTE_EMISSAO, AmbienteEnum.values(), ambiente -> ((AmbienteEnum) ambiente).getDescricao());
		cvFormaNfc = criarCombo(composite, FORMA_EMISSAO, formasNfc, String::valueOf);
		// The justification field is enabled only while the NFC-e form is "contingencia", as
		// enableJustificativa decides at opening and on every form change.
		txtJustificativa = criarTexto(composite, "Justificativa da contingência", SWT.NONE);
		criarRotulo(composite, "CFOP padrão");
		// A three-column row holding the code field, the search button and the CFOP description.
		Composite linha = criarLinha(composite, 3);
		txtCfopPadraoNfc = new NumberTextField(linha, SWT.BORDER);
		GridData gdCfop = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		// The code field gets a fixed width of 52 pixels and does not grab space. The description
		// text takes the rest of the row.
		gdCfop.widthHint = 52;
		txtCfopPadraoNfc.setLayoutData(gdCfop);
		formToolkit.adapt(txtCfopPadraoNfc, true, true);
		txtCfopPadraoNfc.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Only a code of the NFC-e CFOP list sets the preference; anything else clears it.
				Long id = mapCodigoDescricaoCfop.get(txtCfopPadraoNfc.getText().trim());
				// Each key release creates a service and loads the full CFOP by id. Typing a
				// multi-digit code clears the preference and shows the not-found text on every
				// partial prefix until the text matches a listed code. The field's binding uses
				// SWT.NONE, so this listener, not the binding, moves typed text into the model.
				CFOP cfop = id == null ? null : new CFOPService().find(id);
				getPreferencia().setCfopPadraoNfc(cfop);
				txtDescCfop.setText(cfop == null ? "CFOP não encontrado." : cfop.getDescricao());
			}
		});
		// The search button writes the model and both fields directly. Its action does not call
		// religar, so no binding is rebuilt.
		criarBotao(linha, null, ImageEnum.ICONE_BUSCAR.getImage(), () -> {
			CFOP cfop = selecionarCfop();
			if (cfop != null) {
				getPreferencia().setCfopPadraoNfc(cfop);
				txtCfopPadraoNfc.setText(cfop.getCodigo());
				txtDescCfop.setText(cfop.getDescricao());
			}
		});
		txtDescCfop = ajustar(new Text(linha, SWT.BORDER | SWT.READ_ONLY), 1);
		// The description is filled once from the stored CFOP. After that only the key listener
		// and the search button change it.
		if (getPreferencia().getCfopPadraoNfc() != null) {
			txtDescCfop.setText(getPreferencia().getCfopPadraoNfc().getDescricao());
		}
		// Series and initial number are bound with SWT.Modify, so they reach the model as the user
		// types. validarNFCe refuses to save while either is null.
		txtSerieNfc = criarNumero(composite, "Série");
		txtNumInicialNfc = criarNumero(composite, "Numeração inicial");
		btnEnvioAutoDanfeNfc = criarCheck(composite, "Enviar o DANFE NFC-e por e-mail automaticamente", 2);
		btnVerificarNfcContingencia = criarCheck(composite, "Verificar as NFC-e em contingência não transmitidas", 2);
		txtInfComplementarNfce = criarTextoMultilinha(composite, "Informações complementares");

		// The SAT section is created only with its module. Its combos stay null otherwise, and
		// bloquearModoEmissao and the SAT bindings use the same check.
		if (ModuloHelper.containsCupomFiscalSAT()) {
			composite = criarSecao(compositeFiscal, "Cupom fiscal eletrônico (CF-e SAT)", 2);
			cvAmbienteCfeSat = criarCombo(composite, AMBIENTE_EMISSAO, AmbienteCupomFiscalEnum.values(), ambiente -> ((AmbienteCupomFiscalEnum) ambiente).getDescricao());
			cvFormaEmissaoSat = criarCombo(composite, FORMA_EMISSAO, ModoSATEnum.values(), modo -> ((ModoSATEnum) modo).getDescricao());
			comboFormaEmissaoSat = cvFormaEmissaoSat.getCombo();
			cvProvedorSat = criarCombo(composite, PROVEDOR, ProvedorCfeSATEnum.values(), provedor -> ((ProvedorCfeSATEnum) provedor).getDescricao());
			cvVersaoSat = criarCombo(composite, "Versão", VersaoSATEnum.values(), versao -> ((VersaoSATEnum) versao).getDescricao());
			btnConsultaAutomaticaStatusSat = criarCheck(composite, "Consultar o status do SAT automaticamente", 2);
			// The query interval runs from 0 to 3600 seconds and is bound to
			// tempoIntervaloConsultaSat.
			spnIntervaloConsultaSat = criarSpinner(composite, "Intervalo da consulta (segundos)", 3600);
		}

		if (ModuloHelper.containsNotaFiscalServico()) {
			composite = criarSecao(compositeFiscal, "Nota fiscal de serviço eletrônica (NFS-e)", 2);
			cvProvedorNFSe = criarCombo(composite, PROVEDOR, ProvedorNFSeEnum.values(), provedor -> ((ProvedorNFSeEnum) provedor).getDescricaoProvedor());
			// A filler label takes the first column, so the API parameters button lines up under
			// the provider combo.
			new Label(composite, SWT.NONE);
			// Opens the API parameter editor by its id with a new editor input. It does not depend
			// on anything unsaved in this form.
			btnParametroTecnoSpeed = criarBotao(composite, "Parâmetros da API TecnoSpeed", null,
					() -> EditorHelper.abrirEditor(new ParametroTecnoSpeedApiEditorEditorInput(), "br.com.velvonor.ecf.telas.editors.ParametroTecnoSpeedApiEditor"));
			cvAmbienteEmissaoNFSe = criarCombo(composite, AMBIENTE_EMISSAO, AmbienteNFSeEnum.values(), ambiente -> ((AmbienteNFSeEnum) ambiente).getDescricao());
			criarRotulo(composite, "Município");
			linha = criarLinha(composite, 2);
			txtMunicipioNFSe = ajustar(new Text(linha, SWT.BORDER | SWT.READ_ONLY), 1);
			// The chosen municipality is stored, and the rebind that criarBotaoSelecionar performs
			// then refreshes the municipioAndUf text. The list offered depends on the provider
			// held in the model at click time.
			criarBotaoSelecionar(linha, this::selecionarMunicipioNFSe, municipio -> getPreferencia().setMunicipioNFSe(municipio));
			txtSerieNFSe = criarTexto(composite, "Série", SWT.NONE);
			txtNumInicialRps = criarNumero(composite, "Numeração inicial do RPS");
			txtNumInicialLoteRps = criarNumero(composite, "Numeração inicial do lote de RPS");
			txtCodigoTributacaoMunicipio = criarTexto(composite, "Código de tributação do município", SWT.NONE);
			btnTransmitirSalvarNFS = criarCheck(composite, TRANSMITIR_AO_SALVAR, 2);
			btnEnvioAutomaticoRPS = criarCheck(composite, "Enviar a NFS-e por e-mail automaticamente", 2);
			btnInsercaounitariaservico = criarCheck(composite, "Inserção unitária de serviço", 2);
			criarRotulo(composite, "Serviço padrão");
			linha = criarLinha(composite, 3);
			txtServicoPadrao = ajustar(new Text(linha, SWT.BORDER | SWT.READ_ONLY), 1);
			// The default service field is read-only and bound to codigoDescricaoServico.
			// validarNFSe requires it when unit insertion of services is on.
			btnSelecionarServicoPadrao = criarBotaoSelecionar(linha, DialogHelper::openOnlyServicoSelectionDialog, servico -> getPreferencia().setServicoPadrao(servico));
			// Clearing the default service with unit insertion still checked makes the next save
			// stop in validarNFSe.
			criarBotaoRemover(linha, () -> getPreferencia().setServicoPadrao(null));
		}

		if (ModuloHelper.containsConhecimentoTransporte()) {
			composite = criarSecao(compositeFiscal, "Conhecimento de transporte eletrônico (CT-e)", 2);
			cvAmbienteCte = criarCombo(composite, AMBIENTE_EMISSAO, AmbienteConhecimentoTransporteEnum.values(), ambiente -> ((AmbienteConhecimentoTransporteEnum) ambiente).getDescricao());
			cvFormaEmissaoCte = criarCombo(composite, FORMA_EMISSAO, FormaEmissaoCteEnum.values(), forma -> ((FormaEmissaoCteEnum) forma).getDescricao());
			cvSerieCte = criarCombo(composite, "Série", series, String::valueOf);
			txtNumInicialCte = criarNumero(composite, "Numeração inicial");
			btnTransmitirSalvarCte = criarCheck(composite, TRANSMITIR_AO_SALVAR, 2);
			btnEnvioAutoDanfeCte = criarCheck(composite, "Enviar o DACTE por e-mail automaticamente", 2);
		}

		if (ModuloHelper.containsManifestoEletronico()) {
			composite = criarSecao(compositeFiscal, "Manifesto eletrônico de documentos fiscais (MDF-e)", 2);
			cvAmbienteEmissaoMDFe = criarCombo(composite, AMBIENTE_EMISSAO, AmbienteManifestoEnum.values(), ambiente -> ((AmbienteManifestoEnum) ambiente).getDescricao());
			cvTipoEmitenteMdfe = criarCombo(composite, "Tipo de emitente", EmissorManifestoEnum.values(), emissor -> ((EmissorManifestoEnum) emissor).getDescricao());
			cvSerieMdf = criarCombo(composite, "Série", series, String::valueOf);
			txtNumeroMdf = criarNumero(composite, "Numeração inicial");
			btnTransmitirSalvarMdfe = criarCheck(composite, TRANSMITIR_AO_SALVAR, 2);
			btnEnvioAutoDanfeMDFe = criarCheck(composite, "Enviar o DAMDFE por e-mail automaticamente", 2);
		}
	}

	/**
	 * The towns of the chosen NFS-e provider (all of them while none is chosen), filtered by name.
	 * Returns null when the dialog is cancelled.
	 */
	private MunicipiosProvedoresNFSeEnum selecionarMunicipioNFSe() {
		ProvedorNFSeEnum provedor = getPreferencia().getProvedorNFSe();
		// With a provider chosen, only that provider's municipalities are offered. With none
		// chosen, every enum value is listed, so the user can still pick a municipality first.
		List<MunicipiosProvedoresNFSeEnum> municipios = provedor == null ? Arrays.asList(MunicipiosProvedoresNFSeEnum.values())
				: MunicipiosProvedoresNFSeEnum.getMunicipiosByProvedor(provedor);
		ElementListSelectionDialog elsd = new ElementListSelectionDialog(ShellHelper.getActiveShell(), new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((MunicipiosProvedoresNFSeEnum) element).getMunicipioAndUf();
			}
		});
		elsd.setElements(municipios.toArray());
		elsd.setTitle("Municípios");
		elsd.setMessage("Selecione o município ou filtre pelo nome");
		// The dialog filters by the label text. A cancelled dialog returns null, which
		// criarBotaoSelecionar treats as no change.
		if (elsd.open() == Window.OK) {
			return (MunicipiosProvedoresNFSeEnum) elsd.getFirstResult();
		}
		return null;
	}

	private void sectionEmail(Composite compositeEmail) {
		Composite composite = criarSecao(compositeEmail, "Servidor de e-mail principal", 2);
		cvTipoEmail = criarCombo(composite, "Servidor", TipoEmailEnum.values(), tipo -> ((TipoEmailEnum) tipo).getDescricao());
		txtEnderecoServidor = criarTexto(composite, "Endereço do servidor (SMTP)", SWT.NONE);
		txtPorta = criarNumero(composite, "Porta");
		// Called after both fields exist, because the listener writes into them. The same helper
		// serves the secondary server below with its own three widgets.
		preencherServidor(cvTipoEmail, txtEnderecoServidor, txtPorta);
		txtUsuario = criarTexto(composite, "Usuário", SWT.NONE);
		// The style is SWT.PASSWORD, so the field is masked. The text is still bound with
		// SWT.Modify to senhaEmail, like the other server fields.
		txtSenha = criarTexto(composite, "Senha", SWT.PASSWORD);
		txtEnderecoEmail = criarTexto(composite, "E-mail do remetente", SWT.NONE);
		criarRotulo(composite, "Enviar um teste para");
		Composite linha = criarLinha(composite, 2);
		txtEmailTeste = ajustar(new Text(linha, SWT.BORDER), 1);
		// The IO and security exceptions caught here come from reading the attachment and building
		// the properties. The send itself runs in a background job with its own error handling.
		criarBotao(linha, "Enviar", null, () -> {
			try {
				enviarEmailTeste();
			} catch (IOException | GeneralSecurityException e) {
				log.error(ERRO_ENVIAR_EMAIL, e);
				NotifierHelper.notifyErro(ERRO_ENVIAR_EMAIL, e.getMessage());
			}
		});

		composite = criarSecao(compositeEmail, "Servidor de e-mail secundário", 2);
		cvTipoEmailSecundario = criarCombo(composite, "Servidor", TipoEmailEnum.values(), tipo -> ((TipoEmailEnum) tipo).getDescricao());
		txtEnderecoServidorSecundario = criarTexto(composite, "Endereço do servidor (SMTP)", SWT.NONE);
		txtPortaSecundario = criarNumero(composite, "Porta");
		preencherServidor(cvTipoEmailSecundario, txtEnderecoServidorSecundario, txtPortaSecundario);
		txtUsuarioSecundario = criarTexto(composite, "Usuário", SWT.NONE);
		txtSenhaSecundario = criarTexto(composite, "Senha", SWT.PASSWORD);
		txtEnderecoEmailSecundario = criarTexto(composite, "E-mail do remetente", SWT.NONE);
		criarRotulo(composite, "Enviar um teste para");
		linha = criarLinha(composite, 2);
		txtEmailTesteSecundario = ajustar(new Text(linha, SWT.BORDER), 1);
		criarBotao(linha, "Enviar", null, () -> {
			try {
				enviarEmailTesteSecundario();
			} catch (IOException | GeneralSecurityException e) {
				log.error(ERRO_ENVIAR_EMAIL, e);
				NotifierHelper.notifyErro(ERRO_ENVIAR_EMAIL, e.getMessage());
			}
		});

		// Both fields of this section are bound, the averbação address to emailAverbacao and the
		// check box to naoExibirEmailsEnvio.
		composite = criarSecao(compositeEmail, "Envio de documentos", 2);
		txtEnderecoEmailAverbacao = criarTexto(composite, "E-mail de averbação", SWT.NONE);
		btnNaoExibirListaEmails = criarCheck(composite, "Não exibir a lista de e-mails ao enviar documentos", 2);
	}

	/**
	 * Choosing a known mail provider in the combo fills in its server and port; "Outros" leaves them
	 * to the user. Only the user's choice does it (an SWT selection), not the binding's.
	 */
	private void preencherServidor(ComboViewer cvTipo, Text txtServidor, Text txtPortaServidor) {
		cvTipo.getCombo().addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A type whose getServidor is null, such as the Outros choice, leaves both fields
				// alone. Since those fields are bound with SWT.Modify, the setText calls here flow
				// straight into the preference's server and port properties.
				TipoEmailEnum tipo = SelectionHelper.getObject(cvTipo.getSelection());
				if (tipo != null && tipo.getServidor() != null) {
					txtServidor.setText(tipo.getServidor());
					txtPortaServidor.setText(String.valueOf(tipo.getPorta()));
				}
			}
		});
	}

	/*
	 * Confirmation passwords: every option here asks for the administrator password set below.
	 * enableSenhaCancelarItem lets only administrators change them.
	 */
	private void sectionParametrosConfirmacao(Composite compositeConfirmacao) {
		Composite composite = criarSecao(compositeConfirmacao, "Parâmetros de Confirmação", 4);
		// criarSecao returns the client composite, whose parent is the Section. The Section is
		// kept so that enableSenhaCancelarItem can rename it for non-administrators.
		sctnParametrosConfirmacao = (Section) composite.getParent();
		criarRotulo(composite, "Senha de confirmação");
		// Masked, read-only and unbound. Its text is the stored hash, written by
		// setarSenhaAdministrador, by the remove button and by enableSenhaCancelarItem.
		txtSenhaCancelarItem = ajustar(new Text(composite, SWT.BORDER | SWT.PASSWORD | SWT.READ_ONLY), 1);
		btnAlterPasswordConfirmation = criarBotao(composite, "Alterar senha", null, () -> {
			// The password is replaced only when the dialog closes with OK. Cancelling leaves the
			// stored hash untouched.
			AlterarSenhaDialog dialog = new AlterarSenhaDialog(AlterarSenhaDialog.TipoAlteracaoSenha.ALTERACAO_SENHA_CONFIRMACAO);
			if (dialog.open() == Window.OK) {
				setarSenhaAdministrador(dialog.getSenha());
			}
		});
		btnRemovePasswordConfirmation = criarBotao(composite, "Remover senha", null, () -> {
			// Removal takes effect in memory at once. If any confirmation flag is still on, the
			// next save stops and asks for a password.
			getPreferencia().setSenhaCancelarItem(null);
			txtSenhaCancelarItem.setText("");
		});
		formToolkit.createLabel(composite, "Pedir a senha para:", SWT.NONE).setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));
		btnInformarSenhaCancelarItem = criarCheck(composite, "Cancelar itens da venda", 4);
		btnSenhaCancelarVendas = criarCheck(composite, "Cancelar vendas", 4);
		btnSenhaValorAbaixoMinimo = criarCheck(composite, "Vender abaixo do valor mínimo", 4);
		btnInformarSenhaDescontoVenda = criarCheck(composite, "Conceder desconto na venda", 4);
		btnInformarSenhaTabelaPreco = criarCheck(composite, "Alterar a tabela de preço da venda", 4);
		btnInformarSenhaVendaEstoqueMinimoAtingido = criarCheck(composite, "Vender com o estoque mínimo atingido", 4);
		btnPedirSenhaVendaEstoqueReservado = criarCheck(composite, "Vender produtos com estoque reservado", 4);
		btnHabilitarTrocaDeVendedor = criarCheck(composite, "Trocar o vendedor da venda", 4);
		btnSenhaCreditoCliente = criarCheck(composite, "Usar o crédito do cliente", 4);
		btnEditarContatos = criarCheck(composite, "Editar os contatos do cliente", 4);
		btnInformarSenhaVendaClienteCrediarioVencido = criarCheck(composite, "Vender a clientes com crediário vencido", 4);
		// The tolerance check box takes one cell and its spinner the remaining three. The spinner
		// keeps the SWT default range of 0 to 100 days and is bound to qtdDiasToleranciaCrediario.
		btnDiasToleranciaCrediario = criarCheck(composite, "Tolerância após o vencimento do crediário (dias)", 1);
		spinnerQtdDiasToleranciaCrediario = new Spinner(composite, SWT.BORDER);
		spinnerQtdDiasToleranciaCrediario.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		formToolkit.adapt(spinnerQtdDiasToleranciaCrediario);
		formToolkit.paintBordersFor(spinnerQtdDiasToleranciaCrediario);
		btnInformarSenhaAlterarDataContaBaixa = criarCheck(composite, "Alterar a data de baixa de contas", 4);
		btnInformarSenhaCancelarContas = criarCheck(composite, "Cancelar contas", 4);
		btnPedirSenhaAlterarVlrFechamentoCaixa = criarCheck(composite, "Alterar o valor de fechamento do caixa", 4);
		btnSenhaSuprimentoSangriaDeCaixa = criarCheck(composite, "Cancelar sangria/suprimento de caixa", 4);
		btnSenhaPedidoOs = criarCheck(composite, "Alterar o valor de pedidos e ordens de serviço", 4);
		btnPedirSenhaCancelarItemContaGourmet = criarCheck(composite, "Cancelar itens da conta gourmet", 4);
		btnPedirSenhaCancelarDelivery = criarCheck(composite, "Cancelar delivery", 4);
		btnInformarSenhaAlterarEstoque = criarCheck(composite, "Alterar o estoque", 4);
		btnInformarSenhaAlterarValorCompra = criarCheck(composite, "Alterar o valor de compra", 4);

		// These ask for the same password but are not limited to administrators.
		composite = criarSecao(compositeConfirmacao, "Outras confirmações", 1);
		formToolkit.createLabel(composite, "Pedir a senha para:", SWT.NONE);
		btnInformarSenhaBuscarProduto = criarCheck(composite, "Buscar produtos na venda", 1);
		btnInformarSenhaAlterarVendedor = criarCheck(composite, "Modificar o vendedor", 1);
		btnInformarSenhaPedidoInadimplentes = criarCheck(composite, "Fazer pedidos de clientes inadimplentes", 1);
		btnPedirSenhaParaBloquearParcelamentoCliente = criarCheck(composite, "Bloquear o parcelamento do cliente", 1);
		btnSolicitarSenhaAlterarDataContaCrediario = criarCheck(composite, "Alterar a data de contas do crediário", 1);
	}

	private void sectionSistema(Composite compositeNotificacoes) {
		Composite composite = criarSecao(compositeNotificacoes, "Sistema", 1);
		btnNotificarCompromissos = criarCheck(composite, "Notificar os compromissos da agenda", 1);
		btnReportarErroOcorrido = criarCheck(composite, "Reportar ao suporte os erros ocorridos", 1);
	}

	private void sectionConfiguracao(Composite compositeConfiguracao) {
		Composite composite = criarSecao(compositeConfiguracao, "Importação de nota fiscal de compra", 1);
		btnNaoAlterarValorVendaNotaCompra = criarCheck(composite, "Não alterar o valor de venda dos produtos", 1);
		btnConsiderarFreteNotaCompra = criarCheck(composite, "Incluir o frete no valor de compra", 1);
		btnIncluirImpostosNotaCompra = criarCheck(composite, "Incluir os impostos no valor de compra", 1);

		composite = criarSecao(compositeConfiguracao, "Cadastros", 2);
		btnCodigoSequencial = criarCheck(composite, "Gerar o código dos produtos em sequência", 2);
		// The current code and the digit count are bound to codigoSequencialAtual and
		// qtdDigitosGerador, next to the sequential-code box.
		txtAtual = criarNumero(composite, "Código atual");
		txtQtdDigitos = criarNumero(composite, "Quantidade de dígitos");
		btnUtilizarCodigoFabricante = criarCheck(composite, "Utilizar o código do fabricante", 2);
		btnExibirMostrarCodigoFabricanteConsultaProdutos = criarCheck(composite, "Buscar pelo código do fabricante na consulta de produtos", 2);
		btnBuscaAutomaticaProdutosDigitar = criarCheck(composite, "Buscar produtos automaticamente ao digitar", 2);
		btnBuscaAutomaticaEquipamentosDigitar = criarCheck(composite, "Buscar equipamentos automaticamente ao digitar", 2);
		btnExibirApenasClientesVinculadosAoUsuario = criarCheck(composite, "Exibir apenas os clientes vinculados ao funcionário do usuário", 2);
		btnObrigatoriedadeDatNasc = criarCheck(composite, "Data de nascimento obrigatória no cadastro de clientes", 2);
		btnObrigatoriedadeTelefone = criarCheck(composite, "Telefone obrigatório no cadastro de clientes", 2);
		cvCadastroFacilImportar = criarCombo(composite, "Dados importados no cadastro fácil", CadastroFacilImportarDadosEnum.values(),
				dados -> ((CadastroFacilImportarDadosEnum) dados).getDescricao());

		// Three columns put the three radio buttons side by side on one row.
		composite = criarSecao(compositeConfiguracao, "Período padrão das telas de gerenciamento", 3);
		btnDiario = criarRadio(composite, PeriodoGerenciamentoEnum.DIARIO);
		btnSemanal = criarRadio(composite, PeriodoGerenciamentoEnum.SEMANAL);
		btnMensal = criarRadio(composite, PeriodoGerenciamentoEnum.MENSAL);

		composite = criarSecao(compositeConfiguracao, "Contabilidade", 2);
		txtContabilidade = criarTexto(composite, "Nome da contabilidade", SWT.NONE);
		// A numeric field, so only digits go into cpfCnpjContabilidade. validarCPFCNPJ then
		// decides between CPF and CNPJ by length at save time.
		txtCpfCnpjContabilidade = criarNumero(composite, "CPF/CNPJ");

		sectionEtiquetas(compositeConfiguracao);
	}

	/**
	 * Radios sharing a parent exclude each other in SWT, so the three period buttons form one
	 * group. initDataBinding maps their selections to the enum through a SelectObservableValue.
	 */
	private Button criarRadio(Composite parent, PeriodoGerenciamentoEnum periodo) {
		Button botao = new Button(parent, SWT.RADIO);
		botao.setText(periodo.getDescricao());
		formToolkit.adapt(botao, true, true);
		return botao;
	}

	/*
	 * Label models offered when printing labels, when the selection of models is on; a model is
	 * saved as soon as it is added and deleted from the table's menu.
	 */
	private void sectionEtiquetas(Composite compositeConfiguracao) {
		Composite composite = criarSecao(compositeConfiguracao, "Etiquetas", 3);
		btnUtilizarSelecaoEtiquetas = criarCheck(composite, "Oferecer somente os modelos de etiqueta abaixo", 3);
		cvTipoEtiqueta = criarCombo(composite, "Modelo", ImpressaoEtiquetaEnum.values(), tipo -> ((ImpressaoEtiquetaEnum) tipo).getDescricao());
		comboTipoEtiqueta = cvTipoEtiqueta.getCombo();
		// Adding persists a new label model at once, independently of the editor save, and reloads
		// the table. With no model chosen in the combo nothing happens.
		btnAdicionar = criarBotao(composite, "Adicionar", null, () -> {
			ImpressaoEtiquetaEnum tipo = SelectionHelper.getObject(cvTipoEtiqueta.getSelection());
			if (tipo == null) {
				return;
			}
			ImpressaoEtiqueta etiqueta = new ImpressaoEtiqueta();
			etiqueta.setEtiqueta(tipo);
			serviceEtiqueta.setModel(etiqueta);
			serviceEtiqueta.salvar();
			etiquetas = serviceEtiqueta.findAll();
			tvEtiquetas.setInput(etiquetas);
		});
		// A full-row-selection table; its rows are the persisted models, labelled with the
		// description of their type.
		tvEtiquetas = new TableViewer(composite, SWT.BORDER | SWT.FULL_SELECTION);
		tvEtiquetas.setContentProvider(ArrayContentProvider.getInstance());
		tvEtiquetas.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((ImpressaoEtiqueta) element).getEtiqueta().getDescricao();
			}
		});
		GridData gdEtiquetas = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
		// The table spans the section's three columns with a height hint of 90 pixels.
		gdEtiquetas.heightHint = 90;
		tvEtiquetas.getTable().setLayoutData(gdEtiquetas);
		formToolkit.paintBordersFor(tvEtiquetas.getTable());
		// Removal is offered only through this context menu on the table.
		Menu menuEtiquetas = new Menu(tvEtiquetas.getTable());
		tvEtiquetas.getTable().setMenu(menuEtiquetas);
		mntmRemoverEtiqueta = new MenuItem(menuEtiquetas, SWT.NONE);
		mntmRemoverEtiqueta.setText("Remover");
		mntmRemoverEtiqueta.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Without a selected row the menu does nothing. Otherwise the row is deleted at
				// once through the service and the table is reloaded.
				ImpressaoEtiqueta etiqueta = SelectionHelper.getObject(tvEtiquetas.getSelection());
				if (etiqueta == null) {
					return;
				}
				serviceEtiqueta.setModel(etiqueta);
				serviceEtiqueta.remover();
				etiquetas = serviceEtiqueta.findAll();
				tvEtiquetas.setInput(etiquetas);
			}
		});
		// The first input is the list loaded when the editor was constructed.
		tvEtiquetas.setInput(etiquetas);
		txtMensagemEtiqueta = criarTexto(composite, "Mensagem da etiqueta", SWT.NONE);
		// The label and text of criarTexto take two of the three columns; this filler completes
		// the row.
		new Label(composite, SWT.NONE);
	}


	/**
	 * Default nature, group and account of the accounts that orders post. These three are not
	 * bound: the fields are filled here and by the buttons.
	 */
	private void sectionPedido(Composite compositeTelaVendas) {
		Composite composite = criarSecao(compositeTelaVendas, "Financeiro do pedido", 4);
		txtNaturezaPedido = criarCampoSelecao(composite, "Natureza");
		// The field shows the stored value once at opening. After that the select and clear
		// lambdas below update the model and the text together.
		txtNaturezaPedido.setText(codigoDescricao(getPreferencia().getNaturezaPedido()));
		criarBotaoSelecionar(composite, DialogHelper::openNaturezaSelectionDialog, natureza -> {
			getPreferencia().setNaturezaPedido(natureza);
			txtNaturezaPedido.setText(codigoDescricao(natureza));
		});
		criarBotaoRemover(composite, () -> {
			getPreferencia().setNaturezaPedido(null);
			txtNaturezaPedido.setText("");
		});
		txtGrupoPedido = criarCampoSelecao(composite, "Grupo");
		txtGrupoPedido.setText(codigoDescricao(getPreferencia().getGrupoReceitaDespesaPedido()));
		criarBotaoSelecionar(composite, DialogHelper::openGrupoDespesaReceitaSelectionDialog, grupo -> {
			getPreferencia().setGrupoReceitaDespesaPedido(grupo);
			txtGrupoPedido.setText(codigoDescricao(grupo));
		});
		criarBotaoRemover(composite, () -> {
			getPreferencia().setGrupoReceitaDespesaPedido(null);
			txtGrupoPedido.setText("");
		});
		txtContaPedido = criarCampoSelecao(composite, "Conta");
		txtContaPedido.setText(codigoDescricao(getPreferencia().getContaPadraoPedido()));
		criarBotaoSelecionar(composite, DialogHelper::openContaSelectionDialog, conta -> {
			getPreferencia().setContaPadraoPedido(conta);
			txtContaPedido.setText(codigoDescricao(conta));
		});
		criarBotaoRemover(composite, () -> {
			getPreferencia().setContaPadraoPedido(null);
			txtContaPedido.setText("");
		});
	}
	
	/**
	 * Calcula o juro diário a partir do juro mensal, considerando um mês de 30 dias.
	 */
	public void calculoJurosDiaria(){
		// A null monthly rate leaves the daily rate unchanged. Otherwise the rate is divided by 30
		// and rounded half-up to four places: 3 gives 0.1000 and 2.5 gives 0.0833.
		if(preferencia.getJuroAM()!=null){
			preferencia.setJuroDiario(preferencia.getJuroAM().divide(new BigDecimal(30), 4, BigDecimal.ROUND_HALF_UP));
		}
	}
	
	private void sectionVale(Composite compositeTelaVendas) {
		// The voucher section is built by hand. Its single text is bound to descricaoPadraoVales
		// inside a guard on sctnVale, and salvarRegistro refuses a blank value.
		sctnVale = formToolkit.createSection(compositeTelaVendas, Section.TITLE_BAR);
		sctnVale.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnVale);
		sctnVale.setText("Vale");
		
		Composite compositeVale = formToolkit.createComposite(sctnVale, SWT.NONE);
		formToolkit.paintBordersFor(compositeVale);
		sctnVale.setClient(compositeVale);
		compositeVale.setLayout(new GridLayout(2, false));
		
		Label lblDescricaoVales = formToolkit.createLabel(compositeVale, "Descri\u00E7\u00E3o para vales", SWT.NONE);
		lblDescricaoVales.setBounds(5, 8, 106, 15);
		
		txtDescricaoVale = new Text(compositeVale, SWT.BORDER);
		txtDescricaoVale.setBounds(116, 5, 454, 21);
		formToolkit.adapt(txtDescricaoVale, true, true);
	}
	
	private void sectionPedidoCompra(Composite compositeTelaVendas) {
		Section sctnPedido = formToolkit.createSection(compositeTelaVendas, Section.TITLE_BAR);
		// This section spans two rows of the Vendas grid, so the next section starts beside it
		// instead of below.
		sctnPedido.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 2));
		formToolkit.paintBordersFor(sctnPedido);
		sctnPedido.setText("Pedidos");
		sctnPedido.setExpanded(true);
		
		Composite compositePedido = formToolkit.createComposite(sctnPedido, SWT.NONE);
		formToolkit.paintBordersFor(compositePedido);
		sctnPedido.setClient(compositePedido);
		
		compositePedido.setLayout(new GridLayout(2, false));
		
		Label lblNumeraoInicial_1 = new Label(compositePedido, SWT.NONE);
		lblNumeraoInicial_1.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblNumeraoInicial_1, true, true);
		lblNumeraoInicial_1.setText("Numera\u00E7\u00E3o inicial");
		
		// The initial order number field is 106 pixels wide and bound to numInicialPedido.
		txtNumInicialPedido = new NumberTextField(compositePedido, SWT.BORDER);
		GridData gd_txtNumInicialPedido = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_txtNumInicialPedido.widthHint = 106;
		txtNumInicialPedido.setLayoutData(gd_txtNumInicialPedido);
		formToolkit.adapt(txtNumInicialPedido, true, true);
		
		btnEnviarPedidoAutomaticamente = new Button(compositePedido, SWT.CHECK);
		btnEnviarPedidoAutomaticamente.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(btnEnviarPedidoAutomaticamente, true, true);
		btnEnviarPedidoAutomaticamente.setText("Enviar comprovante de pedido por e-mail automaticamente");

		
		btnExibirLocalizacaoProdutosPedido = new Button(compositePedido, SWT.CHECK);
		btnExibirLocalizacaoProdutosPedido.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(btnExibirLocalizacaoProdutosPedido, true, true);
		btnExibirLocalizacaoProdutosPedido.setText("Exibir localização dos produtos (A4 Somente)");
		
		btnInserirProdutoUnitarioPedido = new Button(compositePedido, SWT.CHECK);
		btnInserirProdutoUnitarioPedido.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(btnInserirProdutoUnitarioPedido, true, true);
		btnInserirProdutoUnitarioPedido.setText("Inserir produtos unitários no pedido.");
		
		btnUtilizarNcmPedido = new Button(compositePedido, SWT.CHECK);
		btnUtilizarNcmPedido.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(btnUtilizarNcmPedido, true, true);
		btnUtilizarNcmPedido.setText("Listar NCM ao invés da Marca do produto no relatório de pedidos.");

		btnUtilizarLotePedido = new Button(compositePedido, SWT.CHECK);
		btnUtilizarLotePedido.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(btnUtilizarLotePedido, true, true);
		btnUtilizarLotePedido.setText("Lotes no pedido");
		
		btnUtilizarNomeFantasia = new Button(compositePedido, SWT.CHECK);
		btnUtilizarNomeFantasia.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(btnUtilizarNomeFantasia, true, true);
		btnUtilizarNomeFantasia.setText("Utilizar Nome Fantasia ao invés da Razão Social.");
		// The box is set from the preference field here and again by its binding. This call needs
		// init to have assigned preferencia before the screen is built.
		btnUtilizarNomeFantasia.setSelection(preferencia.isUtilizarNomeFantasia());
		
		Label lblObservaesDoPedido = new Label(compositePedido, SWT.NONE);
		lblObservaesDoPedido.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblObservaesDoPedido, true, true);
		lblObservaesDoPedido.setText("Observa\u00E7\u00F5es do pedido");
		
		// Multi-line, wrapping and scrolling, 331 by 51 pixels, bound to observacoesPedido.
		txtObservacoesPedido = new Text(compositePedido, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI | SWT.WRAP);
		GridData gd_txtObservacoesPedido = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_txtObservacoesPedido.widthHint = 331;
		gd_txtObservacoesPedido.heightHint = 51;
		txtObservacoesPedido.setLayoutData(gd_txtObservacoesPedido);
		formToolkit.adapt(txtObservacoesPedido, true, true);
		// Two fillers complete the grid row before the nested sections.
		new Label(compositePedido, SWT.NONE);
		new Label(compositePedido, SWT.NONE);
		
		Section sctnCrediario = formToolkit.createSection(compositePedido, Section.TITLE_BAR);
		sctnCrediario.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnCrediario);
		sctnCrediario.setText("Credi\u00E1rio");
		sctnCrediario.setExpanded(true);

		Composite compositeCrediario = formToolkit.createComposite(sctnCrediario, SWT.NONE);
		formToolkit.paintBordersFor(compositeCrediario);
		sctnCrediario.setClient(compositeCrediario);
		compositeCrediario.setLayout(new GridLayout(4, false));

		Label lblCrediarioNParcelas = formToolkit.createLabel(compositeCrediario, "N\u00BA de parcelas", SWT.NONE);
		lblCrediarioNParcelas.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		
		// The instalment count runs from 1 to 200. The initial 1 is replaced by the bound
		// numeroParcelasCrediario as soon as initDataBinding runs.
		spinnerNumeroParcelasCrediario = new Spinner(compositeCrediario, SWT.BORDER);
		spinnerNumeroParcelasCrediario.setMaximum(200);
		spinnerNumeroParcelasCrediario.setMinimum(1);
		spinnerNumeroParcelasCrediario.setSelection(1);
		spinnerNumeroParcelasCrediario.setToolTipText("Quantidade de parcelas que deseja criar ao selecionar op\u00E7\u00E3o credi\u00E1rio");
		formToolkit.adapt(spinnerNumeroParcelasCrediario);
		formToolkit.paintBordersFor(spinnerNumeroParcelasCrediario);

		// The three due-date options exclude each other. Checking one clears the other two in the
		// widgets and in the model, and disables the day spinner. setSelection fires no selection
		// event, so the other boxes' bindings would not update the model; it is cleared directly
		// here.
		btnAposTristaDiasCrediario = new Button(compositeCrediario, SWT.CHECK);
		btnAposTristaDiasCrediario.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// This listener uses btnUltimoDiaMesCrediario and spinnerDiaVencimentoCrediario,
				// which are created further down. That works because it runs only on a click,
				// after the whole screen exists.
				if(btnAposTristaDiasCrediario.getSelection()){
					btnUltimoDiaMesCrediario.setSelection(false);
					preferenciasService.getPreferencia().setUltimoDiaMesCrediario(false);
					spinnerDiaVencimentoCrediario.setEnabled(false);
					btnDiaAtual.setSelection(false);
					preferenciasService.getPreferencia().setDiaAtualCrediario(false);
				} else {
					spinnerDiaVencimentoCrediario.setEnabled(true);
				}				
			}
		});
		btnAposTristaDiasCrediario.setText("Ap\u00F3s 30 dias");
		btnAposTristaDiasCrediario.setToolTipText("Todas as parcelas ser\u00E3o geradas com o dia atual com intervalo de um m\u00EAs");
		formToolkit.adapt(btnAposTristaDiasCrediario, true, true);
		
		btnDiaAtual = new Button(compositeCrediario, SWT.CHECK);
		btnDiaAtual.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Same rule for Hoje: when checked it clears the other two options in the widgets
				// and the model and disables the day spinner. Unchecking only re-enables the
				// spinner.
				if(btnDiaAtual.getSelection()){
					btnUltimoDiaMesCrediario.setSelection(false);
					btnAposTristaDiasCrediario.setSelection(false);
					preferenciasService.getPreferencia().setUltimoDiaMesCrediario(false);
					preferenciasService.getPreferencia().setAposTristaDiasCrediario(false);
					spinnerDiaVencimentoCrediario.setEnabled(false);
				} else {
					spinnerDiaVencimentoCrediario.setEnabled(true);
				}				
			}
		});

		formToolkit.adapt(btnDiaAtual, true, true);
		btnDiaAtual.setText("Hoje");
		
		Label lblCresiarioDiaVencimento = new Label(compositeCrediario, SWT.NONE);
		lblCresiarioDiaVencimento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCresiarioDiaVencimento, true, true);
		lblCresiarioDiaVencimento.setText("Dia vencimento");
		
		spinnerDiaVencimentoCrediario = new Spinner(compositeCrediario, SWT.BORDER);
		// The spinner starts enabled only when none of the three options is stored. Each option's
		// listener then switches it again on every click.
		spinnerDiaVencimentoCrediario.setEnabled(!preferenciasService.getPreferencia().getAposTristaDiasCrediario()
				&& !preferenciasService.getPreferencia().getUltimoDiaMesCrediario()
				&& !preferenciasService.getPreferencia().isDiaAtualCrediario());
		spinnerDiaVencimentoCrediario.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		// Days 1 to 28 exist in every month, February included, so any choice is a valid due day.
		// The initial 1 is replaced by the bound diaVencimentoCrediario.
		spinnerDiaVencimentoCrediario.setMaximum(28);
		spinnerDiaVencimentoCrediario.setMinimum(1);
		spinnerDiaVencimentoCrediario.setSelection(1);
		formToolkit.adapt(spinnerDiaVencimentoCrediario);
		spinnerDiaVencimentoCrediario.setToolTipText("Dia de vencimento das parcelas geradas no credi\u00E1rio");
		formToolkit.paintBordersFor(spinnerDiaVencimentoCrediario);

		btnUltimoDiaMesCrediario = new Button(compositeCrediario, SWT.CHECK);
		btnUltimoDiaMesCrediario.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		btnUltimoDiaMesCrediario.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Same rule for the last day of the month. When this box is unchecked, only the
				// spinner is re-enabled and the other options stay as they are.
				if(btnUltimoDiaMesCrediario.getSelection()){
					btnAposTristaDiasCrediario.setSelection(false);
					preferenciasService.getPreferencia().setAposTristaDiasCrediario(false);
					spinnerDiaVencimentoCrediario.setEnabled(false);
					btnDiaAtual.setSelection(false);
					preferenciasService.getPreferencia().setDiaAtualCrediario(false);
				} else {
					spinnerDiaVencimentoCrediario.setEnabled(true);
				}				
			}
		});
		btnUltimoDiaMesCrediario.setText("\u00DAltimo dia do m\u00EAs");
		btnUltimoDiaMesCrediario.setToolTipText("Todas as parcelas ser\u00E3o geradas no \u00FAltimo dia de cada m\u00EAs");
		formToolkit.adapt(btnUltimoDiaMesCrediario, true, true);
		
		// The promissory-note section is nested inside the order section's grid, beside the
		// crediário section.
		Section sctnImprimirPromissoria = formToolkit.createSection(compositePedido, Section.TITLE_BAR);
		sctnImprimirPromissoria.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnImprimirPromissoria);
		sctnImprimirPromissoria.setText("Promiss\u00F3ria");
		
		Composite compositeImprimirPromissoria = new Composite(sctnImprimirPromissoria, SWT.NONE);
		formToolkit.adapt(compositeImprimirPromissoria);
		formToolkit.paintBordersFor(compositeImprimirPromissoria);
		sctnImprimirPromissoria.setClient(compositeImprimirPromissoria);
		compositeImprimirPromissoria.setLayout(new GridLayout(3, false));
		
		btnImprimirPromissoria = new Button(compositeImprimirPromissoria, SWT.CHECK);
		btnImprimirPromissoria.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		formToolkit.adapt(btnImprimirPromissoria, true, true);
		btnImprimirPromissoria.setText("Solicitar visualiza\u00E7\u00E3o de promiss\u00F3rias");
		
		// This box and the parcel-receipt box below are bound only inside the SAT block of
		// initDataBinding. Without that module they show and change nothing in the model.
		btnInformNomeFantasia = new Button(compositeImprimirPromissoria, SWT.CHECK);
		btnInformNomeFantasia.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		formToolkit.adapt(btnInformNomeFantasia, true, true);
		btnInformNomeFantasia.setText("Informar nome fantasia na promiss\u00F3ria");
		
		btnImprimirComprovanteParcelas = new Button(compositeImprimirPromissoria, SWT.CHECK);
		btnImprimirComprovanteParcelas.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		formToolkit.adapt(btnImprimirComprovanteParcelas, true, true);
		btnImprimirComprovanteParcelas.setText("Imprimir comprovante de parcelas");
		
		// The purchase-order section goes back to the Vendas tab's grid, next to the two-row order
		// section.
		Section sctnPedidosDeCompra = formToolkit.createSection(compositeTelaVendas, Section.TITLE_BAR);
		sctnPedidosDeCompra.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnPedidosDeCompra);
		sctnPedidosDeCompra.setText("Pedidos de compra");
		
		Composite compositePedidoCompra = new Composite(sctnPedidosDeCompra, SWT.NONE);
		formToolkit.adapt(compositePedidoCompra);
		formToolkit.paintBordersFor(compositePedidoCompra);
		sctnPedidosDeCompra.setClient(compositePedidoCompra);
		compositePedidoCompra.setLayout(new GridLayout(2, false));
		
		Label lblNumeraoInicial_2 = new Label(compositePedidoCompra, SWT.NONE);
		lblNumeraoInicial_2.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblNumeraoInicial_2, true, true);
		lblNumeraoInicial_2.setText("Numera\u00E7\u00E3o inicial");
		
		txtNumInicialPedidoCompra = new NumberTextField(compositePedidoCompra, SWT.BORDER);
		GridData gd_txtNumInicialPedidoCompra = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_txtNumInicialPedidoCompra.widthHint = 106;
		txtNumInicialPedidoCompra.setLayoutData(gd_txtNumInicialPedidoCompra);
		formToolkit.adapt(txtNumInicialPedidoCompra, true, true);
		
		btnEnviarPedidoCompraAutomaticamente = new Button(compositePedidoCompra, SWT.CHECK);
		btnEnviarPedidoCompraAutomaticamente.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(btnEnviarPedidoCompraAutomaticamente, true, true);
		btnEnviarPedidoCompraAutomaticamente.setText("Enviar comprovante de pedido de compra por e-mail automaticamente");
	}

    private void sectionDelivery(final Composite compositeTelaVendas) {
        Section sctnDelivery = formToolkit.createSection(compositeTelaVendas, Section.TITLE_BAR);
        sctnDelivery.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        formToolkit.paintBordersFor(sctnDelivery);
        sctnDelivery.setText("Delivery");
        
        Composite compositeDelivery = formToolkit.createComposite(sctnDelivery, SWT.NONE);
        formToolkit.paintBordersFor(compositeDelivery);
        sctnDelivery.setClient(compositeDelivery);
        // This section uses a null layout, so every child is placed by the absolute bounds given
        // here.
        compositeDelivery.setLayout(null);
        
        btnRealizarMovimentacaoFinanceiraAposAcerto = new Button(compositeDelivery, SWT.CHECK);
        btnRealizarMovimentacaoFinanceiraAposAcerto.setBounds(5, 5, 361, 16);
        formToolkit.adapt(btnRealizarMovimentacaoFinanceiraAposAcerto, true, true);
        btnRealizarMovimentacaoFinanceiraAposAcerto.setText("Realizar movimentação financeira após acerto com o entregador");
        
        btnGerarMovimentacaoPagamentoEntregador = new Button(compositeDelivery, SWT.CHECK);
        btnGerarMovimentacaoPagamentoEntregador.setBounds(5, 26, 329, 16);
        formToolkit.adapt(btnGerarMovimentacaoPagamentoEntregador, true, true);
        btnGerarMovimentacaoPagamentoEntregador.setText("Pagamento da taxa do entregador na finalização do acerto");

        btnValidarTaxaEntrega = new Button(compositeDelivery, SWT.CHECK);
        btnValidarTaxaEntrega.setBounds(5, 47, 234, 16);
        formToolkit.adapt(btnValidarTaxaEntrega, true, true);
        btnValidarTaxaEntrega.setText("Validar se há cadastro de taxa de entrega");
        
        Label lblObservacoesDelivery = new Label(compositeDelivery, SWT.NONE);
        lblObservacoesDelivery.setBounds(4, 94, 128, 15);
        formToolkit.adapt(lblObservacoesDelivery, true, true);
        lblObservacoesDelivery.setText("Observações do delivery");

        txtObservacoesDelivery = new Text(compositeDelivery, SWT.BORDER | SWT.MULTI | 
                 SWT.V_SCROLL |  SWT.WRAP);
        txtObservacoesDelivery.setBounds(138, 68, 438, 70);
        // The delivery observations accept at most 255 characters. They are bound in
        // cteFinanceiroBinding.
        txtObservacoesDelivery.setTextLimit(255);
        formToolkit.adapt(txtObservacoesDelivery, true, true);
    }
    private void sectionTabelaDePreco(final Composite compositeTelaVendas) {
        
    }
    /**
     * Whether commissions are paid by salesperson and/or by product.
     */
    private void sectionComissao(final Composite compositeTelaVendas) {
        Composite composite = criarSecao(compositeTelaVendas, "Comissão", 1);
        btnComissaoVendedor = criarCheck(composite, "Utilizar comissão por vendedor", 1);
        btnComissaoProduto = criarCheck(composite, "Utilizar comissão por produto", 1);
    }
    private void sectionCondicional(final Composite compositeTelaVendas) {
        // Although the parameter is the Vendas composite, these first sections go into the
        // point-of-sale tab through the compositeTelaVendas_1 field. That is why addComponents
        // creates that tab first.
        Section sctnMoedacotao = formToolkit.createSection(compositeTelaVendas_1, Section.TITLE_BAR);
        GridData gd_sctnMoedacotao = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
        gd_sctnMoedacotao.widthHint = 618;
        sctnMoedacotao.setLayoutData(gd_sctnMoedacotao);
        formToolkit.paintBordersFor(sctnMoedacotao);
        sctnMoedacotao.setText("Moeda/Cotação");
        
        Composite compositeMoedaCotacao = formToolkit.createComposite(sctnMoedacotao, SWT.NONE);
        formToolkit.paintBordersFor(compositeMoedaCotacao);
        sctnMoedacotao.setClient(compositeMoedaCotacao);
        compositeMoedaCotacao.setLayout(new GridLayout(5, false));
        
        Label lblMoedaPadro = new Label(compositeMoedaCotacao, SWT.NONE);
        formToolkit.adapt(lblMoedaPadro, true, true);
        lblMoedaPadro.setText("Moeda padrão");
        
        // Disabled and not editable. It shows moedaPadrao.descricao through the binding in
        // cteFinanceiroBinding, which initDataBinding calls.
        txtMoedaPadrao = new Text(compositeMoedaCotacao, SWT.BORDER);
        txtMoedaPadrao.setEnabled(false);
        txtMoedaPadrao.setEditable(false);
        formToolkit.adapt(txtMoedaPadrao, true, true);
        
        Button btnSelecionarMoedaPadrao = new Button(compositeMoedaCotacao, SWT.NONE);
        btnSelecionarMoedaPadrao.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // A cancelled selection returns null and leaves the currency as it was. Otherwise
                // the currency is stored and the bindings are built again, so the new description
                // appears in the field.
                final Moeda moeda = DialogHelper.openMoedaSelectionDialog();
                if (moeda == null)
                    return;
                preferenciasService.getPreferencia().setMoedaPadrao(moeda);
                initDataBinding();
            }
        });
        formToolkit.adapt(btnSelecionarMoedaPadrao, true, true);
        btnSelecionarMoedaPadrao.setImage(ImageEnum.ICONE_BUSCAR.getImage());
        
        Button btnRemoverMoedaPadrao = new Button(compositeMoedaCotacao, SWT.NONE);
        formToolkit.adapt(btnRemoverMoedaPadrao, true, true);
        btnRemoverMoedaPadrao.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Clearing the currency and building the bindings again empties the description
                // field.
                preferenciasService.getPreferencia().setMoedaPadrao(null);
                initDataBinding();
            }
        });
        btnRemoverMoedaPadrao.setImage(ImageEnum.ICONE_LIMPAR.getImage());
        
        new Label(compositeMoedaCotacao, SWT.NONE);
        
        btnObrigatrioInformarO = new Button(compositeMoedaCotacao, SWT.CHECK);
        btnObrigatrioInformarO.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));
        formToolkit.adapt(btnObrigatrioInformarO, true, true);
        btnObrigatrioInformarO.setText("Obrigatório informar o valor da cotação diária?");
        btnObrigatrioInformarO.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The block-quotation option makes sense only while a daily quotation is
                // mandatory. Unchecking the mandatory box clears, unchecks and disables it. The
                // model is cleared directly because setSelection fires no event for the other
                // box's binding.
                if (btnObrigatrioInformarO.getSelection()) {
                    btnBloquearCampoCotacao.setEnabled(true);
                } else {
                    preferenciasService.getPreferencia().setBloquearCampoCotacaoFormaPagamento(false);
                    btnBloquearCampoCotacao.setSelection(false);
                    btnBloquearCampoCotacao.setEnabled(false);
                }
            }
        });

        new Label(compositeMoedaCotacao, SWT.NONE);
        
        btnBloquearCampoCotacao = new Button(compositeMoedaCotacao, SWT.CHECK);
        btnBloquearCampoCotacao.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1));
        formToolkit.adapt(btnBloquearCampoCotacao, true, true);
        btnBloquearCampoCotacao.setText("Bloquear campo de cotação na inserção da forma de pagamento?");
        
        // The label spans four columns, so the combo takes the fifth on the same row.
        final Label lblQtdNumeroAposVirgulaMoeda = formToolkit.createLabel(compositeMoedaCotacao, "Quantidade de números após a vírgula no valor atual da moeda", SWT.NONE);
        lblQtdNumeroAposVirgulaMoeda.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));
            
        // No label provider is set, so the default one shows each number through toString. The
        // choices 2 to 5 are bound to numeroCasasAposVirgulaMoeda.
        cvQtdNumeroAposVirgulaMoeda = new ComboViewer(compositeMoedaCotacao, SWT.READ_ONLY);
        cvQtdNumeroAposVirgulaMoeda.setContentProvider(ArrayContentProvider.getInstance());
        cvQtdNumeroAposVirgulaMoeda.setInput(Arrays.asList(2, 3, 4, 5));
        final Combo comboQtdNumeroAposVirgulaMoeda = cvQtdNumeroAposVirgulaMoeda.getCombo();
        comboQtdNumeroAposVirgulaMoeda.setLayout(new GridLayout(2, false));
        formToolkit.paintBordersFor(comboQtdNumeroAposVirgulaMoeda);
        
        Section sctnOperadorMultiplicacao = formToolkit.createSection(compositeTelaVendas_1, Section.TITLE_BAR);
        sctnOperadorMultiplicacao.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        formToolkit.paintBordersFor(sctnOperadorMultiplicacao);
        sctnOperadorMultiplicacao.setText("Operador de multiplicação");
        
        Composite compositeOperador = formToolkit.createComposite(sctnOperadorMultiplicacao, SWT.NONE);
        formToolkit.paintBordersFor(compositeOperador);
        sctnOperadorMultiplicacao.setClient(compositeOperador);
        compositeOperador.setLayout(new GridLayout(4, false));

        Label lblTipoDeMultiplicao = formToolkit.createLabel(compositeOperador, "Será utilizado no lançamento de quantidade multiplicada pelo código do produto (Vendas, alteração de estoque)", SWT.NONE);
        lblTipoDeMultiplicao.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1));

        // Both operator boxes show only an image. They are bound to operadorAsterisco and
        // operadorXis, and nothing here stops both being checked.
        btnAsterisco = new Button(compositeOperador, SWT.CHECK);
        btnAsterisco.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/funcoes/asterisk.png"));
        formToolkit.adapt(btnAsterisco, true, true);
        
        btnXis = new Button(compositeOperador, SWT.CHECK);
        btnXis.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/funcoes/xis.png"));
        formToolkit.adapt(btnXis, true, true);
        
        new Label(compositeOperador, SWT.NONE);
        
        new Label(compositeOperador, SWT.NONE);

        Section sctnQuantidadeCasasDecimaisVenda = formToolkit.createSection(compositeTelaVendas_1, Section.TITLE_BAR);
        sctnQuantidadeCasasDecimaisVenda.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        formToolkit.paintBordersFor(sctnQuantidadeCasasDecimaisVenda);
        sctnQuantidadeCasasDecimaisVenda.setText("Quantidade casas decimais");
        
        Composite compositeCasasDecimaisVenda = formToolkit.createComposite(sctnQuantidadeCasasDecimaisVenda, SWT.NONE);
        formToolkit.paintBordersFor(compositeCasasDecimaisVenda);
        sctnQuantidadeCasasDecimaisVenda.setClient(compositeCasasDecimaisVenda);
        compositeCasasDecimaisVenda.setLayout(new GridLayout(2, false));
        
        formToolkit.createLabel(compositeCasasDecimaisVenda, "Quantidade de números após a vírgula na quantidade dos itens", SWT.NONE);
        
        cvQtdNumeroAposVirgulaQuantidade = new ComboViewer(compositeCasasDecimaisVenda, SWT.READ_ONLY);
        cvQtdNumeroAposVirgulaQuantidade.setContentProvider(ArrayContentProvider.getInstance());
        // Quantities offer 1 to 4 decimal places, and the unit value offers 2 to 10 below.
        cvQtdNumeroAposVirgulaQuantidade.setInput(Arrays.asList(1, 2, 3, 4));
        final Combo comboQtdNumeroAposVirgulaItem = cvQtdNumeroAposVirgulaQuantidade.getCombo();
        comboQtdNumeroAposVirgulaItem.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        formToolkit.paintBordersFor(comboQtdNumeroAposVirgulaItem);
        
        formToolkit.createLabel(compositeCasasDecimaisVenda, "Quantidade de números após a vírgula no valor unitário dos itens", SWT.NONE);
        
        cvQtdNumeroAposVirgulaValorUnitario = new ComboViewer(compositeCasasDecimaisVenda, SWT.READ_ONLY);
        cvQtdNumeroAposVirgulaValorUnitario.setContentProvider(ArrayContentProvider.getInstance());
        cvQtdNumeroAposVirgulaValorUnitario.setInput(Arrays.asList(2, 3, 4, 5, 6, 7, 8, 9, 10));
        final Combo comboQtdNumeroAposVirgulaValorUnitItem = cvQtdNumeroAposVirgulaValorUnitario.getCombo();
        comboQtdNumeroAposVirgulaValorUnitItem.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        formToolkit.paintBordersFor(comboQtdNumeroAposVirgulaValorUnitItem);
        
        // At opening the block box is enabled only if a daily quotation is already mandatory. The
        // listener above keeps this rule on later clicks.
        if (preferenciasService.getPreferencia().isObrigatorioInformarValorCotacaoDia())
            btnBloquearCampoCotacao.setEnabled(true);
        else
            btnBloquearCampoCotacao.setEnabled(false);

        btnFormatarCasasAposVirgulaQtEstoque = new Button(compositeCasasDecimaisVenda, SWT.CHECK);
        btnFormatarCasasAposVirgulaQtEstoque.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
        btnFormatarCasasAposVirgulaQtEstoque.setText("Remover zeros insignificantes na quantidade em estoque\u00a0de\u00a0produtos");
        formToolkit.adapt(btnFormatarCasasAposVirgulaQtEstoque, true, true);
        
        // Back in the Vendas tab, the Condicional section holds only the return-days spinner. It
        // keeps the SWT default range of 0 to 100 and is bound to diasDevolucaoCondicional.
        Section sctnConsignao = formToolkit.createSection(compositeTelaVendas, Section.TITLE_BAR);
        sctnConsignao.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        formToolkit.paintBordersFor(sctnConsignao);
        sctnConsignao.setText("Condicional");
        
        Composite compositeCondicional = new Composite(sctnConsignao, SWT.NONE);
        formToolkit.adapt(compositeCondicional);
        formToolkit.paintBordersFor(compositeCondicional);
        sctnConsignao.setClient(compositeCondicional);
        compositeCondicional.setLayout(new GridLayout(2, false));
        
        Label lblQuantidadeDeDias = new Label(compositeCondicional, SWT.NONE);
        formToolkit.adapt(lblQuantidadeDeDias, true, true);
        lblQuantidadeDeDias.setText("Quantidade de dias para devolução");
        
        spinnerDiasDevolucaoCondicional = new Spinner(compositeCondicional, SWT.BORDER);
        formToolkit.adapt(spinnerDiasDevolucaoCondicional);
        formToolkit.paintBordersFor(spinnerDiasDevolucaoCondicional);
        
        if (preferenciasService.getPreferencia().isObrigatorioInformarValorCotacaoDia())
            btnBloquearCampoCotacao.setEnabled(true);
        else
            btnBloquearCampoCotacao.setEnabled(false);

        Section sctnUtilizarTabPreco = formToolkit.createSection(compositeTelaVendas, Section.TITLE_BAR);
        sctnUtilizarTabPreco.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        formToolkit.paintBordersFor(sctnUtilizarTabPreco);
        sctnUtilizarTabPreco.setText("Tabela de preço");
        
        Composite compositeTabPreco = new Composite(sctnUtilizarTabPreco, SWT.NONE);
        formToolkit.adapt(compositeTabPreco);
        formToolkit.paintBordersFor(compositeTabPreco);
        sctnUtilizarTabPreco.setClient(compositeTabPreco);
        compositeTabPreco.setLayout(new GridLayout(2, false));
        
        btnTabPreco = new Button(compositeTabPreco, SWT.CHECK);
        btnTabPreco.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
        formToolkit.adapt(btnTabPreco, true, true);
        btnTabPreco.setText("Utilizar tabelas de preço por cliente/fornecedor");
        // Price tables by customer and by product exclude each other. Each box writes its own flag
        // and, when checked, clears the other in the widget and in the model, since setSelection
        // fires no event for the other binding.
        btnTabPreco.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                preferenciasService.getPreferencia().setUtilizarTabelaPreco(btnTabPreco.getSelection());
                if (btnTabPreco.getSelection()) {
                    btnTabPrecoProduto.setSelection(false);
                    preferenciasService.getPreferencia().setUtilizarTabelaPrecoProduto(false);
                }
            }
        });
        btnTabPrecoProduto = new Button(compositeTabPreco, SWT.CHECK);
        btnTabPrecoProduto.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
        formToolkit.adapt(btnTabPrecoProduto, true, true);
        btnTabPrecoProduto.setText("Utilizar tabelas de preço por  produtos");
        btnTabPrecoProduto.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                preferenciasService.getPreferencia().setUtilizarTabelaPrecoProduto(btnTabPrecoProduto.getSelection());
                if (btnTabPrecoProduto.getSelection()) {
                    btnTabPreco.setSelection(false);
                    preferenciasService.getPreferencia().setUtilizarTabelaPreco(false);
                }
            }
        });
    }


	/*
	 * =========================== Begin Tool Methods
	 * ================================
	 */

	/*
	 * ========================= Begin Criação Section de estoque
	 * ============================
	 */
	private void sectionEstoqueNotificacoes(Composite compositeNotificacoes) {
		/* Seção Estoque ================= */
		sectionEstoque = formToolkit.createSection(compositeNotificacoes, Section.TITLE_BAR);
		// The stock section spans both columns of the Notificações tab, above the system section.
		sectionEstoque.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		formToolkit.paintBordersFor(sectionEstoque);
		sectionEstoque.setText("Estoque");

		/* Composite Section Estoque ============ */
		Composite compositeEstoqueNotificacoes = new Composite(sectionEstoque, SWT.NONE);
		formToolkit.adapt(compositeEstoqueNotificacoes);
		formToolkit.paintBordersFor(compositeEstoqueNotificacoes);
		sectionEstoque.setClient(compositeEstoqueNotificacoes);
		compositeEstoqueNotificacoes.setLayout(new GridLayout(1, false));

		// Controlar a quantidade dos produtos, emitindo mensagem quando a quantidade em
		// estoque for insuficiente
		btnControlarEstoqueMinimo = new Button(compositeEstoqueNotificacoes, SWT.CHECK);
		formToolkit.adapt(btnControlarEstoqueMinimo, true, true);
		btnControlarEstoqueMinimo.setText("Notificar-me quando o estoque mínimo do produto for atingido");

		// Controlar a quantidade dos produtos, emitindo mensagem quando a quantidade em
		// estoque for insuficiente para o orçamento
		btnEstoqueInsuficienteOrcamento = new Button(compositeEstoqueNotificacoes, SWT.CHECK);
		formToolkit.adapt(btnEstoqueInsuficienteOrcamento, true, true);
		btnEstoqueInsuficienteOrcamento
				.setText("Notificar-me quando o estoque mínimo for insuficiente para o orçamento");

		// A opção de reserva só fica habilitada com as colunas de reserva e a validação
		// de estoque marcadas
		btnValidarEstoqueInsuficiente = new Button(compositeEstoqueNotificacoes, SWT.CHECK);
		formToolkit.adapt(btnValidarEstoqueInsuficiente, true, true);
		btnValidarEstoqueInsuficiente
				.setText("Não permitir que a venda seja realizada quando a quantidade total em estoque for insuficiente");
		btnValidarEstoqueInsuficiente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (btnExibirColunasEstoqueReservadoDisponivel.getSelection()
						&& btnValidarEstoqueInsuficiente.getSelection()) {
					btnNaoPermitirVendaEstoqueReservado.setEnabled(true);
				} else {
					// Turning either prerequisite off also clears the edited preference, not just
					// the checkbox, so a hidden-but-active restriction can never remain.
					preferenciasService.getPreferencia().setNaoPermitirVendaEstoqueReservado(false);
					btnNaoPermitirVendaEstoqueReservado.setSelection(false);
					btnNaoPermitirVendaEstoqueReservado.setEnabled(false);
				}
			}
		});

		// Exibir colunas estoque reservado e disponível
		btnExibirColunasEstoqueReservadoDisponivel = new Button(compositeEstoqueNotificacoes, SWT.CHECK);
		formToolkit.adapt(btnExibirColunasEstoqueReservadoDisponivel, true, true);
		btnExibirColunasEstoqueReservadoDisponivel.setText(
				"Exibir colunas \"Reservado\" e \"Disponível\" ao selecionar produtos e na tela de estoque de produtos");
		// Same rule from the other prerequisite: the reserved-stock option is enabled only while
		// both this box and the validation box are checked, and it is cleared in the model
		// otherwise.
		btnExibirColunasEstoqueReservadoDisponivel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (btnExibirColunasEstoqueReservadoDisponivel.getSelection()
						&& btnValidarEstoqueInsuficiente.getSelection()) {
					btnNaoPermitirVendaEstoqueReservado.setEnabled(true);
				} else {
					preferenciasService.getPreferencia().setNaoPermitirVendaEstoqueReservado(false);
					btnNaoPermitirVendaEstoqueReservado.setSelection(false);
					btnNaoPermitirVendaEstoqueReservado.setEnabled(false);
				}
			}
		});

		// Não permitir que a venda seja realizada quando possuir reserva
		btnNaoPermitirVendaEstoqueReservado = new Button(compositeEstoqueNotificacoes, SWT.CHECK);
		formToolkit.adapt(btnNaoPermitirVendaEstoqueReservado, true, true);
		btnNaoPermitirVendaEstoqueReservado.setText(
				"Não permitir que a venda seja realizada quando a quantidade disponível em estoque for insuficiente e possuir reserva");
		// At opening the option is enabled from the stored columns flag alone. The listeners apply
		// the two-box rule only after the next click on either prerequisite.
		if (preferenciasService.getPreferencia().isExibirColunasEstoqueReservadoDisponivel()) {
			btnNaoPermitirVendaEstoqueReservado.setEnabled(true);
		} else {
			btnNaoPermitirVendaEstoqueReservado.setEnabled(false);
		}

		// Exibir coluna estoque total ao selecionar produtos
		btnExibirColunasEstoqueTotal = new Button(compositeEstoqueNotificacoes, SWT.CHECK);
		formToolkit.adapt(btnExibirColunasEstoqueTotal, true, true);
		btnExibirColunasEstoqueTotal.setText("Exibir coluna \"Total\" ao selecionar produtos e na tela de estoque de produtos");

		// Exibir estoque negativo em vermelho
		btnExibirEstoqueNegativo = new Button(compositeEstoqueNotificacoes, SWT.CHECK);
		btnExibirEstoqueNegativo.setText("Exibir estoque negativo em vermelho");
		formToolkit.adapt(btnExibirEstoqueNegativo, true, true);

		// Exibir estoque zerado em vermelho
		btnExibirEstoqueZerado = new Button(compositeEstoqueNotificacoes, SWT.CHECK);
		btnExibirEstoqueZerado.setText("Exibir estoque zerado em vermelho");
		formToolkit.adapt(btnExibirEstoqueZerado, true, true);

		// Exibir estoque abaixo do minimo em amarelo
		btnExibirEstoqueMinimo = new Button(compositeEstoqueNotificacoes, SWT.CHECK);
		btnExibirEstoqueMinimo.setText("Exibir estoque abaixo do mínimo em amarelo");
		formToolkit.adapt(btnExibirEstoqueMinimo, true, true);

		// Exibir valores de ajuste manual de estoque
		btnExibirValoresAjusteManual = new Button(compositeEstoqueNotificacoes, SWT.CHECK);
		btnExibirValoresAjusteManual.setText("Exibir valores no ajuste manual de estoque");
		formToolkit.adapt(btnExibirValoresAjusteManual, true, true);

		// Exibir localização nos comprovantes de Delivery e Aux. de Vendas
		btnExibirLocalizacaoAuxiliarDelivery = new Button(compositeEstoqueNotificacoes, SWT.CHECK);
		btnExibirLocalizacaoAuxiliarDelivery.setText("Exibir localização nos comprovantes de Delivery e Aux. de Vendas");
		formToolkit.adapt(btnExibirLocalizacaoAuxiliarDelivery, true, true);

	}

	/*
	 * ========================= End Criação Section de estoque
	 * ============================
	 */

	/*
	 * ========================= Begin Criação Section inicialização do sistema
	 * ============================
	 */
	private void sectionImportacaoNotaFiscalCompra(Composite compositeConfiguracao) {

		/* Seção Inicialização ================= */
		sctnInicializacaoSistema = formToolkit.createSection(compositeConfiguracao, Section.TITLE_BAR);
		sctnInicializacaoSistema.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnInicializacaoSistema);
		sctnInicializacaoSistema.setText("Inicialização");
		sctnInicializacaoSistema.setExpanded(true);

		// Parent
		Composite compositeInicializacao = new Composite(sctnInicializacaoSistema, SWT.NONE);
		formToolkit.adapt(compositeInicializacao);
		formToolkit.paintBordersFor(compositeInicializacao);
		sctnInicializacaoSistema.setClient(compositeInicializacao);
		// Three columns hold, per row, a label, a numeric field and the word Dias.
		compositeInicializacao.setLayout(new GridLayout(3, false));

		// Verificar NF-e destinadas ao iniciar sistema
		btnVerificarNotasDestinadas = new Button(compositeInicializacao, SWT.CHECK);
		btnVerificarNotasDestinadas.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		btnVerificarNotasDestinadas
				.setText("Verificar novas notas destinadas (notas fiscais de compra) ao iniciar o sistema");
		formToolkit.adapt(btnVerificarNotasDestinadas, true, true);

		// Período Inerte do Cliente
		Label lblPeriodoInerteCliente = new Label(compositeInicializacao, SWT.NONE);
		formToolkit.adapt(lblPeriodoInerteCliente, true, true);
		lblPeriodoInerteCliente.setText("Período inerte do cliente (Painel informativo)");

		// Quantidade de Dias Inerente
		txtQuantidadeDiasClienteInerte = new NumberTextField(compositeInicializacao,
				SWT.BORDER);
		GridData gdTxtQuantidadeDiasInerte = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtQuantidadeDiasInerte.widthHint = 20;
		txtQuantidadeDiasClienteInerte.setLayoutData(gdTxtQuantidadeDiasInerte);
		// Three characters allow at most 999 days. The numeric field keeps the text to digits, and
		// it is bound to diasClienteInerte with SWT.Modify.
		txtQuantidadeDiasClienteInerte.setTextLimit(3);
		formToolkit.adapt(txtQuantidadeDiasClienteInerte, true, true);

		Label lblDiasPeriodoInerteCliente = new Label(compositeInicializacao, SWT.NONE);
		formToolkit.adapt(lblDiasPeriodoInerteCliente, true, true);
		lblDiasPeriodoInerteCliente.setText("Dias");

		// Período Inerte do Produto
		Label lblPeriodoInerteProduto = new Label(compositeInicializacao, SWT.NONE);
		formToolkit.adapt(lblPeriodoInerteProduto, true, true);
		lblPeriodoInerteProduto.setText("Período inerte do produto (Painel informativo)");

		// Quantidade de Dias Inerente Produto
		txtQuantidadeDiasProdutoInerte = new NumberTextField(compositeInicializacao,
				SWT.BORDER);
		GridData gdTxtQuantidadeDiasProdutoInerte = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtQuantidadeDiasProdutoInerte.widthHint = 20;
		txtQuantidadeDiasProdutoInerte.setLayoutData(gdTxtQuantidadeDiasProdutoInerte);
		txtQuantidadeDiasProdutoInerte.setTextLimit(3);
		formToolkit.adapt(txtQuantidadeDiasProdutoInerte, true, true);

		Label lblDiasPeriodoInerteProduto = new Label(compositeInicializacao, SWT.NONE);
		formToolkit.adapt(lblDiasPeriodoInerteProduto, true, true);
		lblDiasPeriodoInerteProduto.setText("Dias");

		btnAtivarTelaCheia = new Button(compositeInicializacao, SWT.CHECK);
		btnAtivarTelaCheia.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		btnAtivarTelaCheia.setText("Ativar tela cheia no sistema");
		formToolkit.adapt(btnAtivarTelaCheia, true, true);
		// Tooltip lista as telas que suportam tela cheia
		StringBuilder toolTipTelasSistema = new StringBuilder();
		// With two screens in TelaCheiaEnum, the tooltip lists their names as two lines, each
		// starting with " - " and ending with a line break.
		for (TelaCheiaEnum telaCheia : TelaCheiaEnum.values()) {
			toolTipTelasSistema.append(new StringBuilder(" - ").append(telaCheia.getNomeTela()).append("\n"));
		}
		btnAtivarTelaCheia.setToolTipText("Telas do sistema com a funcionalidade:\n" + toolTipTelasSistema);
	}

	/*
	 * ====================== End Criação Section inicialização do sistema
	 * =============================
	 */

	private void enableJustificativa() {
		Preferencia pref = preferenciasService.getPreferencia();
		// Enabled only when the stored NFC-e form equals "contingencia". A missing preference or a
		// missing form disables the justification field.
		if (pref != null && pref.getFormaNfce() != null && pref.getFormaNfce().equals("contingencia")) {
			txtJustificativa.setEnabled(true);
		} else {
			txtJustificativa.setEnabled(false);
		}
	}

	private void enableSenhaCancelarItem() {

		// Only administrators can change the options of the first confirmation section and the
		// password itself. The check is made once per opening of the editor.
		if (UsuarioHelper.isAdministrador()) {
			btnInformarSenhaCancelarItem.setEnabled(true);
			btnSenhaValorAbaixoMinimo.setEnabled(true);
			btnAlterPasswordConfirmation.setEnabled(true);
			btnRemovePasswordConfirmation.setEnabled(true);
			btnEditarContatos.setEnabled(true);

			btnSenhaCreditoCliente.setEnabled(true);
			btnInformarSenhaVendaEstoqueMinimoAtingido.setEnabled(true);
			btnInformarSenhaDescontoVenda.setEnabled(true);

			btnHabilitarTrocaDeVendedor.setEnabled(true);
			btnPedirSenhaAlterarVlrFechamentoCaixa.setEnabled(true);
			btnInformarSenhaTabelaPreco.setEnabled(true);

			btnInformarSenhaVendaClienteCrediarioVencido.setEnabled(true);
			spinnerQtdDiasToleranciaCrediario.setEnabled(true);
			btnDiasToleranciaCrediario.setEnabled(true);
			btnInformarSenhaAlterarDataContaBaixa.setEnabled(true);
			btnInformarSenhaCancelarContas.setEnabled(true);

			btnPedirSenhaCancelarItemContaGourmet.setEnabled(true);
			btnPedirSenhaCancelarDelivery.setEnabled(true);
			btnPedirSenhaVendaEstoqueReservado.setEnabled(true);

			// Pedir senha ao cancelar uma O. S. (Pedido para Agendamento)
			btnSenhaPedidoOs.setEnabled(true);

			// Pedir senha ao cancelar uma ou mais Vendas ecf
			btnSenhaCancelarVendas.setEnabled(true);

			// Ativar senha para cancelar sangria/suprimento de caixa
			btnSenhaSuprimentoSangriaDeCaixa.setEnabled(true);

			btnInformarSenhaAlterarEstoque.setEnabled(true);
			btnInformarSenhaAlterarValorCompra.setEnabled(true);

		} else {
			// The title states the restriction. It is never restored, because this method runs
			// only once per opening.
			sctnParametrosConfirmacao.setText("Parâmetros de Confirmação(Somente administradores podem alterar)");

			btnInformarSenhaCancelarItem.setEnabled(false);
			btnSenhaValorAbaixoMinimo.setEnabled(false);
			btnAlterPasswordConfirmation.setEnabled(false);
			btnRemovePasswordConfirmation.setEnabled(false);
			btnEditarContatos.setEnabled(false);

			btnSenhaCreditoCliente.setEnabled(false);
			btnInformarSenhaVendaEstoqueMinimoAtingido.setEnabled(false);
			btnInformarSenhaDescontoVenda.setEnabled(false);

			btnHabilitarTrocaDeVendedor.setEnabled(false);
			btnPedirSenhaAlterarVlrFechamentoCaixa.setEnabled(false);
			btnInformarSenhaTabelaPreco.setEnabled(false);

			btnInformarSenhaVendaClienteCrediarioVencido.setEnabled(false);
			spinnerQtdDiasToleranciaCrediario.setEnabled(false);
			btnDiasToleranciaCrediario.setEnabled(false);
			btnInformarSenhaAlterarDataContaBaixa.setEnabled(false);
			btnInformarSenhaCancelarContas.setEnabled(false);

			btnPedirSenhaCancelarItemContaGourmet.setEnabled(false);
			btnPedirSenhaCancelarDelivery.setEnabled(false);
			btnPedirSenhaVendaEstoqueReservado.setEnabled(false);

			// Pedir senha ao cancelar uma O. S. (Pedido para Agendamento)
			btnSenhaPedidoOs.setEnabled(false);

			// Pedir senha ao cancelar uma ou mais Vendas ecf
			btnSenhaCancelarVendas.setEnabled(false);

			// Ativar senha para cancelar sangria/suprimento de caixa
			btnSenhaSuprimentoSangriaDeCaixa.setEnabled(false);

			btnInformarSenhaAlterarEstoque.setEnabled(false);
			btnInformarSenhaAlterarValorCompra.setEnabled(false);

		}

		// The stored hash, not a password, fills the masked field. That lets the save-time check
		// see a password already set without asking for it again.
		if (preferenciasService.getPreferencia().getSenhaCancelarItem() != null
				&& !preferenciasService.getPreferencia().getSenhaCancelarItem().equals("")) {
			txtSenhaCancelarItem.setText(preferenciasService.getPreferencia().getSenhaCancelarItem());
		}
	}

	/*
	 * =========================== End Tool Methods
	 * ================================
	 */

  protected CFOP selecionarCfop() {
    // A new service lists the NFC-e CFOPs each time the dialog opens, so the list reflects the
    // database at that moment.
    CFOPService cfopService = new CFOPService();
    List < CFOP > csts = cfopService.getCfopNfce();
    ElementListSelectionDialog elsd = new ElementListSelectionDialog(ShellHelper.getActiveShell(),
        new LabelProvider() {
          @Override
          public String getText(Object element) {
            // Each entry reads as the code, a dash and the description, and the dialog's filter
            // matches against that text.
            return new StringBuilder(String.valueOf(((CFOP) element).getCodigo())).append(" - ")
                .append(((CFOP) element).getDescricao()).toString();
          }
        });
    elsd.setElements(csts.toArray());
    elsd.setTitle("CFOPs");
    elsd.setMessage("Selecione um CFOP ou filtre pelo código");

    if (elsd.open() == Window.OK) {
      return (CFOP) elsd.getFirstResult();
    }
    return null;
  }

  protected void removerImagemPdv() {
    try {
      // Both stored images and both names are cleared, and the preview is emptied. With imagemEcf
      // now null, the select button is enabled and the remove button is disabled.
      preferenciasService.getPreferencia().setImagemEcf(null);
      preferenciasService.getPreferencia().setImagem(null);
      preferenciasService.getPreferencia().setNomeImagemEcf("");
      preferenciasService.getPreferencia().setNomeImagem("");
      txtImagemPdv.setText("");
      lblLogo.setImage(null);
      btnSelecionarImagemPdv
          .setEnabled((preferenciasService.getPreferencia().getImagemEcf() == null));
      btnExcluirImagemPdv
          .setEnabled((preferenciasService.getPreferencia().getImagemEcf() != null));
    } catch (Exception e) {
      log.error(e);
    }
  }

  public void selecionarImagemPdv() {
    try {
      FileDialog file = new FileDialog(ShellHelper.getActiveShell());
      file.setText("Selecione uma imagem");
      file.setFilterExtensions(new String[] {"*.jpeg;*.jpg;*.png", "*.jpg", "*.png"});
      file.setFilterNames(new String[] {"Arquivos de imagem", ".jpg", ".png"});
      caminho = "";
      String arquivo = "";
      // Cancelling the dialog gives an empty file name, so the method returns before any path is
      // used.
      caminho = file.open();
      arquivo = file.getFileName();

      if (arquivo.equals(""))
        return;

      txtImagemPdv.setText(arquivo);
      File origem = new File(caminho);
      // The file is accepted when its full path contains jpg, jpeg or png. Both the PDV image and
      // the general image are then read from that same file.
      if (caminho.contains("jpg") || caminho.contains("jpeg") || caminho.contains("png")) {
        preferenciasService.getPreferencia().setImagemEcf(ImageHelper.imageToByte(origem));
        preferenciasService.getPreferencia().setImagem(ImageHelper.imageToByte(origem));
        preferenciasService.getPreferencia().setNomeImagemEcf(arquivo);
        btnSelecionarImagemPdv
            .setEnabled((preferenciasService.getPreferencia().getImagemEcf() == null));
        btnExcluirImagemPdv
            .setEnabled((preferenciasService.getPreferencia().getImagemEcf() != null));
        // The preview is rebuilt from the updated preference, so it goes through the same resizing
        // as at opening.
        lblLogo.setImage(getLogoPDV(preferenciasService.getPreferencia()));
      } else {
        NotifierHelper.notifyErro("Ocorreu um erro",
            "Imagem informada com formato inválido!\nSelecione uma imagem nos formatos jpg, jpeg ou png.");
        return;
      }
    } catch (Exception ex) {
      // A failure to read or convert the file is logged and reported to the user, and the stored
      // images are left as they were before the failure.
      log.error(ex.getMessage(), ex);
      NotifierHelper.notifyErro("Ocorreu um erro",
          "Ocorreu um erro ao adicionar sua imagem. Tente novamente.");
      return;
    }
  }

  private static Image getLogoPDV(Preferencia pref) {
    // Without a stored image, or without a preference, the bundled default image is used.
    Image pluginImage = ResourceManager.getPluginImage("about/germantechfull.png");
    int widthDefault = 500;
    int heightDefault = 190;
    int sizeDefault = 200;
    if (pref != null) {
      try {
        // The general image is preferred; the PDV image is used only when the general one is
        // absent.
        if (pref.getImagem() != null) {
          ByteArrayInputStream baots = new ByteArrayInputStream(pref.getImagem());
          pluginImage = new Image(Display.getCurrent(), baots);
        } else if (pref.getImagemEcf() != null) {
          ByteArrayInputStream baots = new ByteArrayInputStream(pref.getImagemEcf());
          pluginImage = new Image(Display.getCurrent(), baots);
        }
        // Square images are scaled to 200 by 200 and any other shape to 500 by 190. For example,
        // 300 by 300 becomes 200 by 200 and 800 by 400 becomes 500 by 190.
        if (pluginImage.getImageData().width == pluginImage.getImageData().height) {
          pluginImage = ImageHelper.resizeImagem(pluginImage, sizeDefault, sizeDefault);
        } else {
          pluginImage = ImageHelper.resizeImagem(pluginImage, widthDefault, heightDefault);
        }
      } catch (Exception e) {
        MessageHelper.openErrorStatus("Erro ao compilar imagem", e.getMessage(),
            ExceptionHelper.getStackTrace(e));
        log.error(e);
        return null;
      }
    }
    return pluginImage;
  }

  public void init(IEditorSite site, IEditorInput input) throws PartInitException {
    try {
      // Looks up the logged-in company's preference. Without one, a new preference bound to that
      // company is created, so the editor always has an object to bind.
      preferencia = preferenciasService.findPreferencia(EmpresaHelper.getEmpresaLogada());

      if (preferencia == null) {
        preferencia = new Preferencia();
        preferencia.setEmpresa(EmpresaHelper.getEmpresaLogada());
      }

      // formaScan is true when the stored emission form is exactly "scan" or the NFC-e form is
      // contingency; otherwise it stays false.
      if ((preferencia.getForma() != null && preferencia.getForma().equals("scan"))
          || CONTINGENCIA.equals(preferencia.getFormaNfce())) {
        formaScan = true;
      }

      preferenciasService.setPreferencia(preferencia);
    } catch (Exception e) {
      // Errors are only logged. The editor still opens, and setSite and setInput still run, as the
      // IEditorPart contract requires of init.
      log.error(e);
    }

    setShowExcluir(false);
    setSite(site);
    setInput(input);
  }

  public boolean isDirty() {
    // The dirty state comes from the service; this editor keeps no flag of its own.
    return preferenciasService.isDirty();
  }

  private void enviarEmailTeste() throws IOException, GeneralSecurityException {

    // The properties are built from the in-memory preference, so unsaved edits to server, port,
    // user and password are tested as typed.
    final Properties props = EmailHelper.getPropertiesFromPreferencia(
        preferenciasService.getPreferencia(), txtEmailTeste.getText().trim());

    // The attachment is a sample XML file shipped in this bundle. FileLocator.toFileURL gives a
    // local file URL for it, extracting the file if needed.
    URL confURL = Bootstrap.getDefault().getBundle().getEntry("resources/NFe.xml");
    final List < String > nomeArquivo = new ArrayList < String >();
    final List < Object > arquivos = new ArrayList < Object >();

    File arquivo = new File(FileLocator.toFileURL(confURL).getFile());
    nomeArquivo.add(arquivo.getName());
    arquivos.add(arquivo);

    // The send runs in a background job so the UI stays responsive. Failures come back as error
    // statuses instead of exceptions.
    Job job = new Job("Enviando email...") {
      @Override
      protected IStatus run(IProgressMonitor monitor) {
        monitor.beginTask("Enviando email...", IProgressMonitor.UNKNOWN);
        try {
          return EmailHelper.enviarEmailComAnexo("Teste de envio de email",
              "Segue em anexo um exemplo de xml de nota fiscal eletrônica.", nomeArquivo, arquivos,
              props, null, null, null);
        } catch (AuthenticationFailedException e) {
          log.error("Erro ao enviar email", e);
          // An authentication failure on a host whose name contains "gmail" gets a message with
          // provider-specific instructions. Other hosts get the generic hint about fields,
          // connection and proxy.
          if (props.getProperty("mail.smtp.host").contains("gmail")) {
            return MessageHelper.createErrorStatus(
                "Erro de autenticação ao enviar email de teste: certifique-se que todos os campos estejam preenchidos corretamente e siga as instruções nesse endereço: https://support.google.com/mail/answer/78754");
          } else {
            return MessageHelper.createErrorStatus(
                "Erro ao enviar email de teste: certifique-se que todos os campos estejam preenchidos corretamente e verifique se você está conectado à internet ou ainda que suas configurações de proxy estejam corretas.");
          }

        } catch (MessagingException e) {
          log.error("Erro ao enviar email", e);
          return MessageHelper.createErrorStatus(
              "Erro ao enviar email de teste: certifique-se que todos os campos estejam preenchidos corretamente e verifique se você está conectado à internet ou ainda que suas configurações de proxy estejam corretas.");
        } catch (Exception e) {
          log.error("Erro ao enviar email", e);
          return MessageHelper.createErrorStatus(e.toString());
        }
      }
    };

    // done may run off the UI thread, so the success message is posted with asyncExec. Only a
    // result equal to Status.OK_STATUS triggers it.
    job.addJobChangeListener(new JobChangeAdapter() {
      @Override
      public void done(IJobChangeEvent event) {
        if (event.getResult().equals(Status.OK_STATUS)) {
          Display.getDefault().asyncExec(
              () -> MessageHelper.openInformation("Email de teste enviado com sucesso!"));
        }
      }
    });
    // setUser(true) makes this a user job, so the platform shows its progress to the user.
    job.setUser(true);
    job.schedule();
  }

  private void enviarEmailTesteSecundario() throws IOException, GeneralSecurityException {

    // The same test as the primary server, except that the properties come from the secondary
    // server fields and the target from the secondary test address.
    final Properties props = EmailHelper.getPropertiesSecundariosFromPreferencia(
        preferenciasService.getPreferencia(), txtEmailTesteSecundario.getText().trim());

    URL confURL = Bootstrap.getDefault().getBundle().getEntry("resources/NFe.xml");
    final List < String > nomeArquivo = new ArrayList < String >();
    final List < Object > arquivos = new ArrayList < Object >();

    File arquivo = new File(FileLocator.toFileURL(confURL).getFile());
    nomeArquivo.add(arquivo.getName());
    arquivos.add(arquivo);

    Job job = new Job("Enviando email...") {
      @Override
      protected IStatus run(IProgressMonitor monitor) {
        monitor.beginTask("Enviando email...", IProgressMonitor.UNKNOWN);
        try {
          return EmailHelper.enviarEmailComAnexo("Teste de envio de email",
              "Segue em anexo um exemplo de xml de nota fiscal eletrônica.", nomeArquivo, arquivos,
              props, null, null, null);
        } catch (AuthenticationFailedException e) {
          log.error("Erro ao enviar email", e);
          if (props.getProperty("mail.smtp.host").contains("gmail")) {
            return MessageHelper.createErrorStatus(
                "Erro de autenticação ao enviar email de teste: certifique-se que todos os campos estejam preenchidos corretamente e siga as instruções nesse endereço: https://support.google.com/mail/answer/78754");
          } else {
            return MessageHelper.createErrorStatus(
                "Erro ao enviar email de teste: certifique-se que todos os campos estejam preenchidos corretamente e verifique se você está conectado à internet ou ainda que suas configurações de proxy estejam corretas.");
          }

        } catch (MessagingException e) {
          log.error("Erro ao enviar email", e);
          return MessageHelper.createErrorStatus(
              "Erro ao enviar email de teste: certifique-se que todos os campos estejam preenchidos corretamente e verifique se você está conectado à internet ou ainda que suas configurações de proxy estejam corretas.");
        } catch (Exception e) {
          log.error("Erro ao enviar email", e);
          return MessageHelper.createErrorStatus(e.toString());
        }
      }
    };

    job.addJobChangeListener(new JobChangeAdapter() {
      @Override
      public void done(IJobChangeEvent event) {
        if (event.getResult().equals(Status.OK_STATUS)) {
          Display.getDefault().asyncExec(new Runnable() {
            public void run() {
              MessageHelper.openInformation("Email de teste enviado com sucesso!");
            }
          });

        }
      }
    });
    job.setUser(true);
    job.schedule();
  }

  public void bloquearModoEmissao() {
    // Only in homologation mode are the environment and form combos of each installed module
    // locked, along with the NFS-e provider and the MDF-e emitter type. Each lock sits behind the
    // same module check that created the combo, so a null field is never touched.
    if (PropertiesHelper.isModeHomologacao()) {
      if (ModuloHelper.containsConhecimentoTransporte()) {
        cvAmbienteCte.getCombo().setEnabled(false);
        cvFormaEmissaoCte.getCombo().setEnabled(false);
      }

      if (ModuloHelper.containsCupomFiscalSAT()) {
        cvFormaEmissaoSat.getCombo().setEnabled(false);
        cvAmbienteCfeSat.getCombo().setEnabled(false);
      }
      
      if (ModuloHelper.containsNotaFiscal()) {
        cvAmbiente.getCombo().setEnabled(false);
        cvForma.getCombo().setEnabled(false);
      }

      if (ModuloHelper.containsNotaFiscalServico()) {
        cvProvedorNFSe.getCombo().setEnabled(false);
        cvAmbienteEmissaoNFSe.getCombo().setEnabled(false);
      }

      if (ModuloHelper.containsNotaFiscalConsumidor()) {
        cvAmbienteNfc.getCombo().setEnabled(false);
        cvFormaNfc.getCombo().setEnabled(false);
      }
      if (ModuloHelper.containsManifestoEletronico()) {
        cvAmbienteEmissaoMDFe.getCombo().setEnabled(false);
        cvTipoEmitenteMdfe.getCombo().setEnabled(false);
      }
    }
  }

  private boolean isSenhaRequerida() {
    // True when any of these 19 flags is on, and then a confirmation password must exist before
    // saving. Flags outside this list, such as cancelling sales or cancelling deliveries, do not
    // count here.
    return preferenciasService.getPreferencia().getInformarSenhaCancelarItem()
        || preferenciasService.getPreferencia().getInformarSenhaValorAbaixoMinimo()
        || preferenciasService.getPreferencia().getEditarContato()
        || preferenciasService.getPreferencia().getSenhaCreditoCliente()
        || preferenciasService.getPreferencia().getInformarSenhaVendaEstoqueMinimoAtingido()
        || preferenciasService.getPreferencia().getInformarSenhaDescontoVenda()
        || preferenciasService.getPreferencia().isHabilitarTrocaVendedor()
        || preferenciasService.getPreferencia().getInformarSenhaTabelaPreco()
        || preferenciasService.getPreferencia().isSolicitarSenhaAlterarValorFechamentoCaixa()
        || preferenciasService.getPreferencia().isSolicitarSenhaVendaEstoqueReservado()
        || preferenciasService.getPreferencia().isSolicitarSenhaAlterarValorPedidoOrdem()
        || preferenciasService.getPreferencia().getInformarSenhaVendaClienteCrediarioVencido()
        || preferenciasService.getPreferencia().isInformarSenhaAlterarDataBaixaConta()
        || preferenciasService.getPreferencia().isInformarSenhaCancelarConta()
        || preferenciasService.getPreferencia().isInformarSenhaPedidoInadimplentes()
        || preferenciasService.getPreferencia().isInformarSenhaAlterarDataConta()
        || preferenciasService.getPreferencia().isSolicitarSenhaBloquearParcelamentoCliente()
        || preferenciasService.getPreferencia().isInformarSenhaAlterarEstoque()
        || preferenciasService.getPreferencia()
            .isInformarSenhaAlterarValorCompra();
  }

    /**
     * Creates one new context with a two-way binding per widget, each pairing a widget observable
     * with a PojoProperties observable on the preference. Model values are copied into the widgets
     * when each binding is made. Nested paths such as natureza.codigoDescricao refresh only
     * through a new call, which is why religar disposes and rebuilds.
     */
    protected DataBindingContext initDataBinding() {
        DataBindingContext bindingContext = new DataBindingContext();
        // Widgets that might not exist are bound only behind a null and isDisposed guard. A
        // missing widget simply leaves its property unbound.
        if (btnOcultarInformacoesAdicionais != null && !btnOcultarInformacoesAdicionais.isDisposed()) {
            IObservableValue<Boolean> btnOcultarInfoAdicionalDanfeObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                    btnOcultarInformacoesAdicionais);
            IObservableValue<Object> btnOcultrInfoAdicionalObserveValue = PojoProperties.value("ocultarInfoAdicional").observe(
                    preferenciasService.getPreferencia());
            bindingContext.bindValue(btnOcultarInfoAdicionalDanfeObserveSelectionObserveWidget, btnOcultrInfoAdicionalObserveValue, null, null);
        }
        // Text bindings with SWT.Modify copy every keystroke into the model, so the preference
        // always matches the field when salvarRegistro runs.
        IObservableValue<String> txtAverbacaoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtEnderecoEmailAverbacao);

        IObservableValue<Object> preferenciasServicegetPreferenciaEmailAverbacaoObserveValue = PojoProperties.value("emailAverbacao").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(txtAverbacaoObserveTextObserveWidget, preferenciasServicegetPreferenciaEmailAverbacaoObserveValue, null, null);

        IObservableValue<String> txtMensagemObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtMensagem);

        IObservableValue<Object> preferenciasServicePreferenciamensagemCupomObserveValue = PojoProperties.value("mensagemCupom").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(txtMensagemObserveTextObserveWidget, preferenciasServicePreferenciamensagemCupomObserveValue, null, null);

        // Combos bind their single selection to an enum property. A null model value leaves the
        // combo empty, and a user choice writes the enum constant itself.
        IObservableValue<Object> observeSingleSelectionCvTipoEmail = ViewerProperties.singleSelection().observe(cvTipoEmail);

        IObservableValue<Object> tipoEmailPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("tipoEmail").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSingleSelectionCvTipoEmail, tipoEmailPreferenciasServicegetPreferenciaObserveValue, null, null);

        IObservableValue<Object> observeSingleSelectionCvTipoEmailSecundario = ViewerProperties.singleSelection().observe(cvTipoEmailSecundario);

        IObservableValue<Object> tipoEmailSecundarioPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("tipoEmailSecundario")
                .observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSingleSelectionCvTipoEmailSecundario, tipoEmailSecundarioPreferenciasServicegetPreferenciaObserveValue, null,
                null);

        IObservableValue<Object> cvAmbienteObserveSingleSelection = ViewerProperties.singleSelection().observe(cvAmbiente);

        IObservableValue<Object> preferenciasServicegetPreferenciaAmbienteObserveValue = PojoProperties.value("ambiente").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(cvAmbienteObserveSingleSelection, preferenciasServicegetPreferenciaAmbienteObserveValue, null, null);

        // SWT.NONE means the text widget is not listened to, so these read-only fields only
        // display the nested codigoDescricao. The select and clear buttons change the model, then
        // religar rebinds.
        IObservableValue<String> observeTextTxtNaturezaContaGourmetObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtNaturezaContaGourmet);

        IObservableValue<Object> naturezaContaGourmetPreferenciaObserveValue = PojoProperties.value("naturezaPadraoContaGourmet.codigoDescricao")
                .observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(observeTextTxtNaturezaContaGourmetObserveWidget, naturezaContaGourmetPreferenciaObserveValue, null, null);

        IObservableValue<String> observeTextTxtGrupoContaGourmetObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtGrupoContaGourmet);

        IObservableValue<Object> grupoContaGourmetPreferenciaObserveValue = PojoProperties.value("grupoContaGourmet.codigoDescricao").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(observeTextTxtGrupoContaGourmetObserveWidget, grupoContaGourmetPreferenciaObserveValue, null, null);

        IObservableValue<String> observeTextTxtContaPadraoContaGourmetObserveWidget = WidgetProperties.text(SWT.NONE).observe(
                txtContaPadraoContaGourmet);

        IObservableValue<Object> contaPadraoContaGourmetPreferenciaObserveValue = PojoProperties.value("contaPadraoContaGourmet.codigoDescricao")
                .observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(observeTextTxtContaPadraoContaGourmetObserveWidget, contaPadraoContaGourmetPreferenciaObserveValue, null, null);

        // The NF-e form is bound as one of the strings in formas. salvarRegistro compares those
        // same strings when stamping the dates.
        IObservableValue<Object> cvFormaObserveSingleSelection = ViewerProperties.singleSelection().observe(cvForma);

        IObservableValue<Object> preferenciasServicegetPreferenciaFormaObserveValue = PojoProperties.value("forma").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(cvFormaObserveSingleSelection, preferenciasServicegetPreferenciaFormaObserveValue, null, null);

        IObservableValue<String> textObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtEnderecoServidor);

        IObservableValue<Object> preferenciasServicegetPreferenciaEnderecoServidorEmailObserveValue = PojoProperties.value("enderecoServidorEmail")
                .observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(textObserveTextObserveWidget, preferenciasServicegetPreferenciaEnderecoServidorEmailObserveValue, null, null);

        IObservableValue<String> text1ObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtPorta);

        IObservableValue<Object> preferenciasServicegetPreferenciaPortaServidorEmailObserveValue = PojoProperties.value("portaServidorEmail").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(text1ObserveTextObserveWidget, preferenciasServicegetPreferenciaPortaServidorEmailObserveValue, null, null);

        IObservableValue<String> text2ObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtUsuario);

        IObservableValue<Object> preferenciasServicegetPreferenciaUsuarioEmailObserveValue = PojoProperties.value("usuarioEmail").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(text2ObserveTextObserveWidget, preferenciasServicegetPreferenciaUsuarioEmailObserveValue, null, null);

        IObservableValue<String> text3ObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtSenha);

        IObservableValue<Object> preferenciasServicegetPreferenciaSenhaEmailObserveValue = PojoProperties.value("senhaEmail").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(text3ObserveTextObserveWidget, preferenciasServicegetPreferenciaSenhaEmailObserveValue, null, null);
        IObservableValue<String> text4ObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtEnderecoEmail);

        IObservableValue<Object> preferenciasServicegetPreferenciaEnderecoEmailObserveValue = PojoProperties.value("enderecoEmail").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(text4ObserveTextObserveWidget, preferenciasServicegetPreferenciaEnderecoEmailObserveValue, null, null);

        IObservableValue<String> textSecundarioObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtEnderecoServidorSecundario);

        IObservableValue<Object> preferenciasServicegetPreferenciaEnderecoServidorEmailSecundarioObserveValue = PojoProperties.value(
                "enderecoServidorEmailSecundario").observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(textSecundarioObserveTextObserveWidget, preferenciasServicegetPreferenciaEnderecoServidorEmailSecundarioObserveValue,
                null, null);

        IObservableValue<String> text1SecundarioObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtPortaSecundario);

        IObservableValue<Object> preferenciasServicegetPreferenciaPortaServidorEmailSecundarioObserveValue = PojoProperties.value(
                "portaServidorEmailSecundario").observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(text1SecundarioObserveTextObserveWidget, preferenciasServicegetPreferenciaPortaServidorEmailSecundarioObserveValue,
                null, null);

        IObservableValue<String> text2SecundarioObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtUsuarioSecundario);

        IObservableValue<Object> preferenciasServicegetPreferenciaUsuarioEmailSecundarioObserveValue = PojoProperties.value("usuarioEmailSecundario")
                .observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(text2SecundarioObserveTextObserveWidget, preferenciasServicegetPreferenciaUsuarioEmailSecundarioObserveValue, null,
                null);

        IObservableValue<String> text3SecundarioObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtSenhaSecundario);

        IObservableValue<Object> preferenciasServicegetPreferenciaSenhaEmailSecundarioObserveValue = PojoProperties.value("senhaEmailSecundario")
                .observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(text3SecundarioObserveTextObserveWidget, preferenciasServicegetPreferenciaSenhaEmailSecundarioObserveValue, null, null);

        IObservableValue<String> text4SecundarioObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtEnderecoEmailSecundario);

        IObservableValue<Object> preferenciasServicegetPreferenciaEnderecoEmailSecundarioObserveValue = PojoProperties.value("enderecoEmailSecundario")
                .observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(text4SecundarioObserveTextObserveWidget, preferenciasServicegetPreferenciaEnderecoEmailSecundarioObserveValue, null,
                null);

        IObservableValue<String> escritorioCOntabilObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtContabilidade);

        IObservableValue<Object> preferenciasServicegetPreferenciaContadorObserveValue = PojoProperties.value("nomeContabilidade").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(escritorioCOntabilObserveTextObserveWidget, preferenciasServicegetPreferenciaContadorObserveValue, null, null);

        // The accountant's CPF or CNPJ goes to the model as typed. Its validity is checked only at
        // save time, by length.
        IObservableValue<String> cnpjContabilidadeObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCpfCnpjContabilidade);

        IObservableValue<Object> preferenciasServicegetPreferenciaCnpjContadorObserveValue = PojoProperties.value("cpfCnpjContabilidade").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(cnpjContabilidadeObserveTextObserveWidget, preferenciasServicegetPreferenciaCnpjContadorObserveValue, null, null);

        IObservableValue<Boolean> btnTodasEmpresasObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnTransmitirSalvarNfe);

        IObservableValue<Object> fornecedorHandlergetFornecedorTodasEmpresasObserveValue = PojoProperties.value("transmitirAoSalvar").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(btnTodasEmpresasObserveSelectionObserveWidget, fornecedorHandlergetFornecedorTodasEmpresasObserveValue, null, null);

        IObservableValue<Boolean> btnEnvioAutomaticoDanfeObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                btnEnvioAutoDanfe);

        IObservableValue<Object> envioAutomaticoDanfeHandlerParametroEmpresaObserveValue = PojoProperties.value("envioAutomaticoDanfe").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(btnEnvioAutomaticoDanfeObserveSelectionObserveWidget, envioAutomaticoDanfeHandlerParametroEmpresaObserveValue, null,
                null);

        IObservableValue<Boolean> observeSelectionbtnInformaPagamentoWidget = (IObservableValue) WidgetProperties.selection().observe(
                btnInformaPagamento);

        IObservableValue<Object> btnInformaPagamentoPreferenciaObserveValue = PojoProperties.value("tipoPagamentoInformacaoAdicional").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionbtnInformaPagamentoWidget, btnInformaPagamentoPreferenciaObserveValue, null, null);

        IObservableValue<Boolean> btnInsercaoUnitariaDanfeObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                btnInsercaoUnitaria);

        IObservableValue<Object> btnInsercaoUnitariaObserveValue = PojoProperties.value("inserirProdutoUnitarioNfe").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(btnInsercaoUnitariaDanfeObserveSelectionObserveWidget, btnInsercaoUnitariaObserveValue, null, null);

        IObservableValue<String> observeTextTxtInfComplementarNfeObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtInfComplementarNfe);

        // This binding observes the preferencia field rather than the service's object. Both are
        // the same instance once init has run.
        IObservableValue<Object> infComplementarNfePreferenciaObserveValue = PojoProperties.value("infComplementarNfe").observe(preferencia);

        bindingContext.bindValue(observeTextTxtInfComplementarNfeObserveWidget, infComplementarNfePreferenciaObserveValue, null, null);

        IObservableValue<String> observeTextTxtInfComplementarNfceObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtInfComplementarNfce);

        IObservableValue<Object> infComplementarNfcePreferenciaObserveValue = PojoProperties.value("infComplementarNfce").observe(preferencia);

        bindingContext.bindValue(observeTextTxtInfComplementarNfceObserveWidget, infComplementarNfcePreferenciaObserveValue, null, null);

        // Spinner selections are bound as integers to the matching integer properties.
        IObservableValue<Integer> observeLaguraSectionPdvSpinnerObserveWidget = (IObservableValue) WidgetProperties.selection().observe(spinnerLarguraDetalhesProdutosPdv);

        IObservableValue<Object> laguraDetalhesProdutosPdvHandlergetParametrosEmpresaObserveValue = PojoProperties.value("larguraDetalhesProdutoPdv")
                .observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(observeLaguraSectionPdvSpinnerObserveWidget, laguraDetalhesProdutosPdvHandlergetParametrosEmpresaObserveValue, null,
                null);

        IObservableValue<Object> cvAmbienteNfcObserveSingleSelection = ViewerProperties.singleSelection().observe(cvAmbienteNfc);

        IObservableValue<Object> preferenciasServicegetPreferenciaAmbienteNfcObserveValue = PojoProperties.value("ambienteNfc").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(cvAmbienteNfcObserveSingleSelection, preferenciasServicegetPreferenciaAmbienteNfcObserveValue, null, null);
        // These guards repeat for each widget of the sales sections that is created by hand.
        if (spinnerDiasDevolucaoCondicional != null && !spinnerDiasDevolucaoCondicional.isDisposed()) {
            IObservableValue<Integer> observeSelectionSpinnerDiasDevolucaoCondicionalGroupObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                    spinnerDiasDevolucaoCondicional);

            IObservableValue<Object> diasDevCondicionalGroupVendaHandlergetParametrosEmpresaObserveValue = PojoProperties.value("diasDevolucaoCondicional")
                    .observe(preferenciasService.getPreferencia());

            bindingContext.bindValue(observeSelectionSpinnerDiasDevolucaoCondicionalGroupObserveWidget,
                    diasDevCondicionalGroupVendaHandlergetParametrosEmpresaObserveValue, null, null);
        }
        if (btnEnviarPedidoAutomaticamente != null && !btnEnviarPedidoAutomaticamente.isDisposed()) {
            IObservableValue<Boolean> btnEnviarPedidoAutomaticamenteObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                    btnEnviarPedidoAutomaticamente);

            IObservableValue<Object> enviarEmailPedidoAutomaticamenteHandlerParametroEmpresaObserveValue = PojoProperties.value(
                    "enviarEmailPedidoAutomaticamente").observe(preferenciasService.getPreferencia());

            bindingContext.bindValue(btnEnviarPedidoAutomaticamenteObserveSelectionObserveWidget,
                    enviarEmailPedidoAutomaticamenteHandlerParametroEmpresaObserveValue, null, null);
        }
        if (btnInserirProdutoUnitarioPedido != null && !btnInserirProdutoUnitarioPedido.isDisposed()) {
            IObservableValue<Boolean> btnInserirProdutoUnitarioPedidoObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                    btnInserirProdutoUnitarioPedido);

            IObservableValue<Object> inserirProdutoUnitarioPedidoHandlerParametroEmpresaObserveValue = PojoProperties
                    .value("inserirProdutoUnitarioPedido").observe(preferenciasService.getPreferencia());

            bindingContext.bindValue(btnInserirProdutoUnitarioPedidoObserveSelectionObserveWidget,
                    inserirProdutoUnitarioPedidoHandlerParametroEmpresaObserveValue, null, null);
        }
        if (btnUtilizarNcmPedido != null && !btnUtilizarNcmPedido.isDisposed()) {
            IObservableValue<Boolean> btnUtilizarNcmPedidoObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                    btnUtilizarNcmPedido);

            IObservableValue<Object> utilizarNcmPedidoHandlerParametroEmpresaObserveValue = PojoProperties.value("utilizarNcmPedido").observe(
                    preferenciasService.getPreferencia());

            bindingContext.bindValue(btnUtilizarNcmPedidoObserveSelectionObserveWidget, utilizarNcmPedidoHandlerParametroEmpresaObserveValue, null,
                    null);
        }
        if (btnUtilizarLotePedido != null && !btnUtilizarLotePedido.isDisposed()) {

            IObservableValue<Boolean> btnUtilizarLotePedidoObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                    btnUtilizarLotePedido);

            IObservableValue<Object> utilizarLotePedidoHanflerParametroEmpresaObserveValue = PojoProperties.value("utilizarLotePedido").observe(
                    preferenciasService.getPreferencia());

            bindingContext.bindValue(btnUtilizarLotePedidoObserveSelectionObserveWidget, utilizarLotePedidoHanflerParametroEmpresaObserveValue, null,
                    null);
        }
        if (btnExibirLocalizacaoProdutosPedido != null && !btnExibirLocalizacaoProdutosPedido.isDisposed()) {
            IObservableValue<Boolean> btnExibirLocalizacaoProdutosPedidoObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                    btnExibirLocalizacaoProdutosPedido);

            IObservableValue<Object> exibirLocalizacaoProdutosPedidoHandlerParametroEmpresaObserveValue = PojoProperties.value(
                    "exibirLocalizacaoProdutoPedido").observe(preferenciasService.getPreferencia());

            bindingContext.bindValue(btnExibirLocalizacaoProdutosPedidoObserveSelectionObserveWidget,
                    exibirLocalizacaoProdutosPedidoHandlerParametroEmpresaObserveValue, null, null);
        }

        if (btnEnviarPedidoCompraAutomaticamente != null && !btnEnviarPedidoCompraAutomaticamente.isDisposed()) {
            IObservableValue<Boolean> btnEnviarPedidoCompraAutomaticamenteObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                    btnEnviarPedidoCompraAutomaticamente);

            IObservableValue<Object> enviarEmailPedidoCompraAutomaticamenteHandlerParametroEmpresaObserveValue = PojoProperties.value(
                    "enviarEmailAutomaticamentePedidoCompra").observe(preferenciasService.getPreferencia());

            bindingContext.bindValue(btnEnviarPedidoCompraAutomaticamenteObserveSelectionObserveWidget,
                    enviarEmailPedidoCompraAutomaticamenteHandlerParametroEmpresaObserveValue, null, null);
        }

        IObservableValue<Object> cvFormaNfcObserveSingleSelection = ViewerProperties.singleSelection().observe(cvFormaNfc);

        IObservableValue<Object> preferenciasServicegetPreferenciaFormaNfcObserveValue = PojoProperties.value("formaNfce").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(cvFormaNfcObserveSingleSelection, preferenciasServicegetPreferenciaFormaNfcObserveValue, null, null);

        IObservableValue<Boolean> btnEnvioAutomaticoDanfeNfcObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                btnEnvioAutoDanfeNfc);

        IObservableValue<Object> envioAutomaticoDanfeNfcHandlerParametroEmpresaObserveValue = PojoProperties.value("envioAutomaticoDanfeNfc").observe(
                preferenciasService.getPreferencia());

        bindingContext
                .bindValue(btnEnvioAutomaticoDanfeNfcObserveSelectionObserveWidget, envioAutomaticoDanfeNfcHandlerParametroEmpresaObserveValue, null,
                        null);

        IObservableValue<Boolean> btnUtilizarNomeFantasiaObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                btnUtilizarNomeFantasia);

        IObservableValue<Object> utilizarNomeFantasiaHandlerParametroEmpresaObserveValue = PojoProperties.value("utilizarNomeFantasia").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(btnUtilizarNomeFantasiaObserveSelectionObserveWidget, utilizarNomeFantasiaHandlerParametroEmpresaObserveValue, null,
                null);

        IObservableValue<Boolean> btnNaoExibirListaEmailsObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                btnNaoExibirListaEmails);

        IObservableValue<Object> naoExibirListaEmailsHandlerParametroEmpresaObserveValue = PojoProperties.value("naoExibirEmailsEnvio").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(btnNaoExibirListaEmailsObserveSelectionObserveWidget, naoExibirListaEmailsHandlerParametroEmpresaObserveValue, null,
                null);

        IObservableValue<Boolean> btnVerificarNfceOfflineNfcObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnVerificarNfcContingencia);

        IObservableValue<Object> verificarNfcOfflineHandlerParametroEmpresaObserveValue = PojoProperties.value("verificarTransmissaoNfceContingencia")
                .observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(btnVerificarNfceOfflineNfcObserveSelectionObserveWidget, verificarNfcOfflineHandlerParametroEmpresaObserveValue, null,
                null);

        // The CFOP code text uses SWT.NONE. The key listener and the search button, not this
        // binding, write the typed or chosen CFOP into the model.
        IObservableValue<String> cfopPadraoNfcObserveTextObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtCfopPadraoNfc);

        IObservableValue<Object> preferenciasServicegetPreferenciaCfopPadraoNfcObserveValue = PojoProperties.value("cfopPadraoNfc.codigo").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(cfopPadraoNfcObserveTextObserveWidget, preferenciasServicegetPreferenciaCfopPadraoNfcObserveValue, null, null);

        IObservableValue<String> serieNfcObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtSerieNfc);

        IObservableValue<Object> preferenciasServicegetPreferenciaSerieNfcObserveValue = PojoProperties.value("serieNfc").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(serieNfcObserveTextObserveWidget, preferenciasServicegetPreferenciaSerieNfcObserveValue, null, null);

        IObservableValue<String> numeracaoInicialNfcObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumInicialNfc);

        IObservableValue<Object> preferenciasServicegetPreferenciaNumInicialNfcObserveValue = PojoProperties.value("numInicialNfc").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(numeracaoInicialNfcObserveTextObserveWidget, preferenciasServicegetPreferenciaNumInicialNfcObserveValue, null, null);

        // The NF-e series is bound by selection, so the stored serieNfe shows only when it equals
        // one of the loaded series.
        IObservableValue<Object> serieNfeObserveTextObserveWidget = ViewerProperties.singleSelection().observe(cvSerie);

        IObservableValue<Object> preferenciasServicegetPreferenciaSerieNfeObserveValue = PojoProperties.value("serieNfe").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(serieNfeObserveTextObserveWidget, preferenciasServicegetPreferenciaSerieNfeObserveValue, null, null);

        IObservableValue<String> numeracaoInicialNfeObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumInicialNFe);

        IObservableValue<Object> preferenciasServicegetPreferenciaNumInicialNfeObserveValue = PojoProperties.value("numInicialNfe").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(numeracaoInicialNfeObserveTextObserveWidget, preferenciasServicegetPreferenciaNumInicialNfeObserveValue, null, null);

        IObservableValue<String> justificativaObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtJustificativa);

        IObservableValue<Object> preferenciasServicegetPreferenciaJustificativaObserveValue = PojoProperties.value("justificativaContingencia").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(justificativaObserveTextObserveWidget, preferenciasServicegetPreferenciaJustificativaObserveValue, null, null);

        // All stock bindings depend on the stock section existing, which covers the reserved-stock
        // option whose enabled state the listeners manage.
        if (sectionEstoque != null && !sectionEstoque.isDisposed()) {
            IObservableValue<Boolean> btnControlarEstoqueMinimoObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                    btnControlarEstoqueMinimo);

            IObservableValue<Object> controleEstoqueMinimoHandlerParametroEmpresaObserveValue = PojoProperties.value("controlarEstoque").observe(
                    preferenciasService.getPreferencia());

            bindingContext.bindValue(btnControlarEstoqueMinimoObserveSelectionObserveWidget, controleEstoqueMinimoHandlerParametroEmpresaObserveValue,
                    null, null);

            IObservableValue<Boolean> btnValidarEstoqueInsuficienteObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                    btnValidarEstoqueInsuficiente);

            IObservableValue<Object> validaEstoqueInsuficienteHandlerParametroEmpresaObserveValue = PojoProperties
                    .value("validarEstoqueInsuficiente").observe(preferenciasService.getPreferencia());

            bindingContext.bindValue(btnValidarEstoqueInsuficienteObserveSelectionObserveWidget,
                    validaEstoqueInsuficienteHandlerParametroEmpresaObserveValue, null, null);
            IObservableValue<Boolean> btnControlarEstoqueInsuficienteOrcamentoObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                    btnEstoqueInsuficienteOrcamento);

            IObservableValue<Object> controleEstoqueInsuficienteOrcamentoHandlerParametroEmpresaObserveValue = PojoProperties
                    .value("validarEstoqueInsuficienteOrcamento").observe(preferenciasService.getPreferencia());

            bindingContext.bindValue(btnControlarEstoqueInsuficienteOrcamentoObserveSelectionObserveWidget,
                    controleEstoqueInsuficienteOrcamentoHandlerParametroEmpresaObserveValue, null, null);

            IObservableValue<Boolean> btnValidarEstoqueReservadoObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                    btnNaoPermitirVendaEstoqueReservado);

            IObservableValue<Object> validaEstoqueReservadoHandlerParametroEmpresaObserveValue = PojoProperties.value(
                    "naoPermitirVendaEstoqueReservado").observe(
                    preferenciasService.getPreferencia());

            bindingContext.bindValue(btnValidarEstoqueReservadoObserveSelectionObserveWidget,
                    validaEstoqueReservadoHandlerParametroEmpresaObserveValue, null, null);

            IObservableValue<Boolean> btnExibirColunasEstoqueReservadoObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                    btnExibirColunasEstoqueReservadoDisponivel);

            IObservableValue<Object> exibirColunasEstoqueReservadoHandlerParametroEmpresaObserveValue = PojoProperties
                    .value("exibirColunasEstoqueReservadoDisponivel").observe(preferenciasService.getPreferencia());

            bindingContext.bindValue(btnExibirColunasEstoqueReservadoObserveSelectionObserveWidget,
                    exibirColunasEstoqueReservadoHandlerParametroEmpresaObserveValue, null, null);


            IObservableValue<Boolean> btnExibirColunasEstoqueTotalObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                    btnExibirColunasEstoqueTotal);

            IObservableValue<Object> exibirColunasEstoqueTotalHandlerParametroEmpresaObserveValue = PojoProperties
                    .value("exibirColunasEstoqueTotal").observe(preferenciasService.getPreferencia());

            bindingContext.bindValue(btnExibirColunasEstoqueTotalObserveSelectionObserveWidget,
                    exibirColunasEstoqueTotalHandlerParametroEmpresaObserveValue, null, null);
        }
        IObservableValue<String> observeTextTxtMensagemEtiquetaObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtMensagemEtiqueta);

        IObservableValue<Object> mensagemEtiquetaPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("mensagemEtiqueta").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(observeTextTxtMensagemEtiquetaObserveWidget, mensagemEtiquetaPreferenciasServicegetPreferenciaObserveValue, null, null);

        IObservableValue<String> observeTextTxtValorSugestaoDescontoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorSugestaoDesconto);

        IObservableValue<Object> valorSugestaoDescontoVendaPreferenciasServicegetPreferenciaObserveValue = PojoProperties
                .value("valorSugestaoDescontoVenda").observe(preferenciasService.getPreferencia());

        // The suggested discount goes through BigDecimal converters. The pair of arguments 2 and
        // 14 is the same one the service-fee field uses.
        bindingContext.bindValue(observeTextTxtValorSugestaoDescontoObserveWidget,
                valorSugestaoDescontoVendaPreferenciasServicegetPreferenciaObserveValue, DataBindHelper.stringToBigDecimalConverter(),
                DataBindHelper.bigDecimalToStringConverter(2, 14));

        IObservableValue<Integer> observeTempospinnerQtdDiasToleranciaCrediarioObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                spinnerQtdDiasToleranciaCrediario);

        IObservableValue<Object> spinnerQtdDiasToleranciaCrediariogetParametrosEmpresaObserveValue = PojoProperties
                .value("qtdDiasToleranciaCrediario").observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(observeTempospinnerQtdDiasToleranciaCrediarioObserveWidget,
                spinnerQtdDiasToleranciaCrediariogetParametrosEmpresaObserveValue, null, null);

        IObservableValue<Boolean> btnDiasToleranciaCrediarioObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                btnDiasToleranciaCrediario);

        IObservableValue<Object> diasToleranciaCrediarioHandlerParametroEmpresaObserveValue = PojoProperties
                .value("permitirToleranciaCrediario").observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(btnDiasToleranciaCrediarioObserveSelectionObserveWidget,
                diasToleranciaCrediarioHandlerParametroEmpresaObserveValue, null, null);

        // The module blocks mirror the gates in sectionFinanceiro and sectionDocumentosFiscais.
        // Removing one without the other would bind a null widget.
        if (ModuloHelper.containsNotaFiscal()) {

            IObservableValue<String> observeTextTxtNaturezaPadraoDuplicataNotaObserveWidget = WidgetProperties.text(SWT.Modify).observe(
                    txtNaturezaPadraoDuplicataNota);

            IObservableValue<Object> naturezaPadraoNotaPreferenciaObserveValue = PojoProperties.value("naturezaPadraoNota.codigoDescricao").observe(
                    preferencia);

            bindingContext.bindValue(observeTextTxtNaturezaPadraoDuplicataNotaObserveWidget, naturezaPadraoNotaPreferenciaObserveValue, null, null);

            IObservableValue<String> observeTextTxtGrupoPadraoDuplicataNotaObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtGrupoPadrao);

            IObservableValue<Object> grupoPreferenciaObserveValue = PojoProperties.value("grupo.codigoDescricao").observe(preferencia);

            bindingContext.bindValue(observeTextTxtGrupoPadraoDuplicataNotaObserveWidget, grupoPreferenciaObserveValue, null, null);

            IObservableValue<String> observeTextTxtContaPadraoNotaObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtContaPadraoBaixaNota);

            IObservableValue<Object> contaPadraoNotaPreferenciaObserveValue = PojoProperties.value("contaPadraoNota.codigoDescricao").observe(
                    preferencia);

            bindingContext.bindValue(observeTextTxtContaPadraoNotaObserveWidget, contaPadraoNotaPreferenciaObserveValue, null, null);

            IObservableValue<Boolean> btnBaixaAutomatocaNotaObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                    btnBaixaAutomaticaNota);

            IObservableValue<Object> baixaAutomaticaNotaObserveValue = PojoProperties.value("baixaAutomaticaNota").observe(preferencia);

            bindingContext.bindValue(btnBaixaAutomatocaNotaObserveSelectionObserveWidget, baixaAutomaticaNotaObserveValue, null, null);

            IObservableValue<Boolean> btnProvisaoAutomatocaNotaObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                    btnProvisionarAutomaticamenteNota);

            IObservableValue<Object> provisaoAutomaticaNotaObserveValue = PojoProperties.value("provisaoAutomaticaDuplicata").observe(preferencia);

            bindingContext.bindValue(btnProvisaoAutomatocaNotaObserveSelectionObserveWidget, provisaoAutomaticaNotaObserveValue, null, null);
        }
        if (ModuloHelper.containsNotaFiscalConsumidor()) {
            IObservableValue<String> observeTextTxtNaturezaNfcObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNaturezaPadraoNfc);
            IObservableValue<Object> naturezaNFcPreferenciaObserveValue = PojoProperties.value("naturezaPadraoNfc.codigoDescricao").observe(preferencia);
            bindingContext.bindValue(observeTextTxtNaturezaNfcObserveWidget, naturezaNFcPreferenciaObserveValue, null, null);
            IObservableValue<String> observeTextTxtGrupoNFcObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtGrupoPadraoNfc);

            IObservableValue<Object> grupoNfcPreferenciaObserveValue = PojoProperties.value("grupoPadraoNfc.codigoDescricao").observe(preferencia);

            bindingContext.bindValue(observeTextTxtGrupoNFcObserveWidget, grupoNfcPreferenciaObserveValue, null, null);

            IObservableValue<String> observeTextTxtContaNfcObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtContaPadraoNfc);

            IObservableValue<Object> contaNfcPreferenciaObserveValue = PojoProperties.value("contaPadraoNfc.codigoDescricao").observe(preferencia);

            bindingContext.bindValue(observeTextTxtContaNfcObserveWidget, contaNfcPreferenciaObserveValue, null, null);
        }
        // The sales-assistant, service-assistant, returns and voucher selection fields are always
        // created, so they are bound without a gate.
        IObservableValue<String> observeTextTxtNaturezaAuxObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNaturezaPadraoAux);

        IObservableValue<Object> naturezaAuxPreferenciaObserveValue = PojoProperties.value("naturezaPadraoAuxiliar.codigoDescricao").observe(preferencia);

        bindingContext.bindValue(observeTextTxtNaturezaAuxObserveWidget, naturezaAuxPreferenciaObserveValue, null, null);

        IObservableValue<String> observeTextTxtGrupoAuxObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtGrupoPadraoAux);

        IObservableValue<Object> grupoAuxPreferenciaObserveValue = PojoProperties.value("grupoPadraoAuxiliar.codigoDescricao").observe(preferencia);

        bindingContext.bindValue(observeTextTxtGrupoAuxObserveWidget, grupoAuxPreferenciaObserveValue, null, null);

        IObservableValue<String> observeTextTxtContaAuxObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtContaPadraoAux);

        IObservableValue<Object> contaAuxPreferenciaObserveValue = PojoProperties.value("contaPadraoAuxiliar.codigoDescricao").observe(preferencia);

        bindingContext.bindValue(observeTextTxtContaAuxObserveWidget, contaAuxPreferenciaObserveValue, null, null);

        IObservableValue<String> observeTextTxtNaturezaOrdemObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNaturezaPadraoAuxiliarServico);

        IObservableValue<Object> naturezaOrdemPreferenciaObserveValue = PojoProperties.value("naturezaPadraoAuxiliarServico.codigoDescricao").observe(
                preferencia);

        bindingContext.bindValue(observeTextTxtNaturezaOrdemObserveWidget, naturezaOrdemPreferenciaObserveValue, null, null);

        IObservableValue<String> observeTextTxtGrupoOrdemObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtGrupoPadraoAuxiliarServico);

        IObservableValue<Object> grupoOrdemPreferenciaObserveValue = PojoProperties.value("grupoPadraoAuxiliarServico.codigoDescricao").observe(
                preferencia);

        bindingContext.bindValue(observeTextTxtGrupoOrdemObserveWidget, grupoOrdemPreferenciaObserveValue, null, null);

        IObservableValue<String> observeTextTxtContaORdemObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtContaPadraoAuxiliarServico);

        IObservableValue<Object> contaOrdemPreferenciaObserveValue = PojoProperties.value("contaPadraoAuxiliarServico.codigoDescricao").observe(
                preferencia);

        bindingContext.bindValue(observeTextTxtContaORdemObserveWidget, contaOrdemPreferenciaObserveValue, null, null);

        // The two multiplication operators are independent booleans, each bound to its own check
        // box.
        IObservableValue<Boolean> observeSelectionBtnAsteriscoObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnAsterisco);

        IObservableValue<Object> operadorAsteriscoPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("operadorAsterisco").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionBtnAsteriscoObserveWidget, operadorAsteriscoPreferenciasServicegetPreferenciaObserveValue, null, null);

        IObservableValue<Boolean> observeSelectionBtnXisObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnXis);

        IObservableValue<Object> operadorXisPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("operadorXis").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionBtnXisObserveWidget, operadorXisPreferenciasServicegetPreferenciaObserveValue, null, null);

        IObservableValue<Boolean> observeSelectionbtnUtilizarFotoProdutoPDVObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                btnUtilizarFotoProdutoPDV);

        IObservableValue<Object> utilizarFotoProdutoPDVPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("utilizarFotoProdutoPdv")
                .observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionbtnUtilizarFotoProdutoPDVObserveWidget,
                utilizarFotoProdutoPDVPreferenciasServicegetPreferenciaObserveValue, null, null);

        IObservableValue<Boolean> btnSolicitarSenhaAlterarDataContaCrediarioObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                btnSolicitarSenhaAlterarDataContaCrediario);

        IObservableValue<Object> btnSolicitarSenhaAlterarDataContaCrediarioServicegetPreferenciaObserveValue = PojoProperties
                .value("informarSenhaAlterarDataConta").observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(btnSolicitarSenhaAlterarDataContaCrediarioObserveWidget,
                btnSolicitarSenhaAlterarDataContaCrediarioServicegetPreferenciaObserveValue, null, null);

        IObservableValue<Boolean> observeSelectionBtnmCpfNotaObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnmCpfNota);

        IObservableValue<Object> cpfNotaPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("cpfNota").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionBtnmCpfNotaObserveWidget, cpfNotaPreferenciasServicegetPreferenciaObserveValue, null, null);

        IObservableValue<Boolean> observeSelectionBtnmVendedorCompraObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnmVendedorCompra);

        IObservableValue<Object> alertaVendedorPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("alertarVendedor").observe(
                preferenciasService.getPreferencia());

        bindingContext
                .bindValue(observeSelectionBtnmVendedorCompraObserveWidget, alertaVendedorPreferenciasServicegetPreferenciaObserveValue, null, null);

        IObservableValue<Boolean> observeSelectionBtnmDialogInfClienteObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                btnAbrirDialogInformacoesCliente);

        IObservableValue<Object> dialogInfClientePreferenciasServicegetPreferenciaObserveValue = PojoProperties
                .value("abrirDialogInformacoesCliente").observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionBtnmDialogInfClienteObserveWidget,
                dialogInfClientePreferenciasServicegetPreferenciaObserveValue, null, null);

        IObservableValue<Boolean> observeSelectionBtnmOcultarEstornoMovBancariaObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                btnOcultarEstornosMovBancaria);

        IObservableValue<Object> ocultarEstornoMovBancariaPreferenciasServicegetPreferenciaObserveValue = PojoProperties
                .value("movBancariaOcultarEstornos").observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionBtnmOcultarEstornoMovBancariaObserveWidget,
                ocultarEstornoMovBancariaPreferenciasServicegetPreferenciaObserveValue, null, null);

        IObservableValue<Boolean> observeSelectionBtnmOcultarEstornoCaixaObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnOcultarEstonoCaixa);
        IObservableValue<Object> ocultarEstornoCaixaPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("caixaOcultarEstornos").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionBtnmOcultarEstornoCaixaObserveWidget, ocultarEstornoCaixaPreferenciasServicegetPreferenciaObserveValue,
                null, null);

        IObservableValue<Boolean> observeSelectionBtnReportarErroObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnReportarErroOcorrido);

        IObservableValue<Object> reportarErroPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("reportarErroSuporte").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionBtnReportarErroObserveWidget, reportarErroPreferenciasServicegetPreferenciaObserveValue, null, null);

        IObservableValue<Boolean> observeSelectionBtnNotificacaoCompromissosObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnNotificarCompromissos);

        IObservableValue<Object> notificacaoCompromissosPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("notificarCompromissos")
                .observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionBtnNotificacaoCompromissosObserveWidget,
                notificacaoCompromissosPreferenciasServicegetPreferenciaObserveValue, null, null);

        IObservableValue<Boolean> observeSelectionbtnExibirEstoqueNegativoObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnExibirEstoqueNegativo);

        IObservableValue<Object> btnExibirEstoqueNegativoServicegetPreferenciaObserveValue = PojoProperties.value("exibirEstoqueVermelho").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionbtnExibirEstoqueNegativoObserveWidget, btnExibirEstoqueNegativoServicegetPreferenciaObserveValue, null,
                null);

        IObservableValue<String> observeTextTxtJuroAmObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtJurosAM);

        IObservableValue<Object> TxtJuroAmPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("juroAM").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(observeTextTxtJuroAmObserveWidget, TxtJuroAmPreferenciasServicegetPreferenciaObserveValue, null, null);

        IObservableValue<String> observeTextTxtMultaAtrasoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtMultaAtraso);

        IObservableValue<Object> TxtMultaAtrasoPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("multa").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(observeTextTxtMultaAtrasoObserveWidget, TxtMultaAtrasoPreferenciasServicegetPreferenciaObserveValue, null, null);

        // The daily-rate label is bound one way through the string converter. After that the juros
        // listener sets its text directly.
        IObservableValue<String> observeTextLblValorTotaObserveWidget = WidgetProperties.text().observe(lblValorTota);

        IObservableValue<Object> juroDiarioPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("juroDiario").observe(
                preferenciasService.getPreferencia());

        bindingContext
                .bindValue(observeTextLblValorTotaObserveWidget, juroDiarioPreferenciasServicegetPreferenciaObserveValue, null,
                        DataBindHelper.bigDecimalToStringConverter());

        IObservableValue<String> observeTextCarenciaObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCarencia);

        IObservableValue<Object> TextCarenciaPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("carencia").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(observeTextCarenciaObserveWidget, TextCarenciaPreferenciasServicegetPreferenciaObserveValue, null, null);

        IObservableValue<String> observeTextTxtNaturezaObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtNatureza);

        IObservableValue<Object> naturezacodigoDescricaoHandlergetParametrosEmpresaObserveValue = PojoProperties
                .value("naturezaValeSalarios.codigoDescricao").observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(observeTextTxtNaturezaObserveWidget, naturezacodigoDescricaoHandlergetParametrosEmpresaObserveValue, null, null);

        IObservableValue<String> observeTextTxtGrupoObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtGrupo);

        IObservableValue<Object> grupoReceitaDespesacodigoDescricaoHandlergetParametrosEmpresaObserveValue = PojoProperties
                .value("grupoReceitaDespesaValeSalarios.codigoDescricao").observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(observeTextTxtGrupoObserveWidget, grupoReceitaDespesacodigoDescricaoHandlergetParametrosEmpresaObserveValue, null, null);

        IObservableValue<String> observeTextTxtContaValeObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtContaVale);

        IObservableValue<Object> contaValecodigoDescricaoHandlergetParametrosEmpresaObserveValue = PojoProperties
                .value("contaPadraoValeSalarios.codigoDescricao").observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(observeTextTxtContaValeObserveWidget, contaValecodigoDescricaoHandlergetParametrosEmpresaObserveValue, null, null);

        IObservableValue<String> observeTextTxtNaturezaPadraoDevolucaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(
                txtNaturezaPadraoDevolucao);

        IObservableValue<Object> naturezaPadraoDevolucaoPreferenciaObserveValue = PojoProperties.value("naturezaPadraoDevolucao.codigoDescricao")
                .observe(
                preferencia);

        bindingContext.bindValue(observeTextTxtNaturezaPadraoDevolucaoObserveWidget, naturezaPadraoDevolucaoPreferenciaObserveValue, null, null);

        IObservableValue<String> observeTextTxtGrupoPadraoDevolucaoObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtGrupoPadraoDevolucao);

        IObservableValue<Object> grupoDevolucaoPreferenciaObserveValue = PojoProperties.value("grupoPadraoDevolucao.codigoDescricao").observe(preferencia);

        bindingContext.bindValue(observeTextTxtGrupoPadraoDevolucaoObserveWidget, grupoDevolucaoPreferenciaObserveValue, null, null);

        IObservableValue<String> observeTextTxtContaPadraoDevolucaoObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtContaPadraoDevolucao);

        IObservableValue<Object> contaPadraoDevolucaoPreferenciaObserveValue = PojoProperties.value("contaPadraoDevolucao.codigoDescricao").observe(
                preferencia);

        bindingContext.bindValue(observeTextTxtContaPadraoDevolucaoObserveWidget, contaPadraoDevolucaoPreferenciaObserveValue, null, null);

        IObservableValue<Integer> observeSelectionSpinnerNumeroParcelasCrediarioObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                spinnerNumeroParcelasCrediario);

        IObservableValue<Object> numeroParcelasCrediarioPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("numeroParcelasCrediario")
                .observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionSpinnerNumeroParcelasCrediarioObserveWidget,
                numeroParcelasCrediarioPreferenciasServicegetPreferenciaObserveValue, null, null);

        IObservableValue<Integer> observeSelectionSpinnerDiaVencimentoCrediarioObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                spinnerDiaVencimentoCrediario);

        IObservableValue<Object> diaVencimentoCrediarioPreferenciasServicegetPreferenciaObserveValue = PojoProperties
                .value("diaVencimentoCrediario").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionSpinnerDiaVencimentoCrediarioObserveWidget,
                diaVencimentoCrediarioPreferenciasServicegetPreferenciaObserveValue, null, null);

        // The three crediário options are bound like any other box. Their listeners additionally
        // clear the other two properties, since programmatic deselection does not reach those
        // bindings.
        IObservableValue<Boolean> observeSelectionBtnAposTristaDiasCrediarioObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                btnAposTristaDiasCrediario);

        IObservableValue<Object> aposTristaDiasCrediarioPreferenciasServicegetPreferenciaObserveValue = PojoProperties
                .value("aposTristaDiasCrediario").observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionBtnAposTristaDiasCrediarioObserveWidget,
                aposTristaDiasCrediarioPreferenciasServicegetPreferenciaObserveValue, null, null);

        IObservableValue<Boolean> observeSelectionbtnDiaAtualObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnDiaAtual);

        IObservableValue<Object> diaAtualCrediarioPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("diaAtualCrediario").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionbtnDiaAtualObserveWidget, diaAtualCrediarioPreferenciasServicegetPreferenciaObserveValue, null, null);

        IObservableValue<Boolean> observeSelectionBtnUltimoDiaMesCrediarioObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnUltimoDiaMesCrediario);

        IObservableValue<Object> ultimoDiaMesCrediarioPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("ultimoDiaMesCrediario")
                .observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionBtnUltimoDiaMesCrediarioObserveWidget,
                ultimoDiaMesCrediarioPreferenciasServicegetPreferenciaObserveValue, null, null);

        IObservableValue<Boolean> observeSelectionbtnExibirEstoqueZeradoObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnExibirEstoqueZerado);

        IObservableValue<Object> btnExibirEstoqueZeradoServicegetPreferenciaObserveValue = PojoProperties.value("exibirEstoqueZerado").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionbtnExibirEstoqueZeradoObserveWidget, btnExibirEstoqueZeradoServicegetPreferenciaObserveValue, null,
                null);

        IObservableValue<Boolean> observeSelectionbtnExibirEstoqueMinimoObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnExibirEstoqueMinimo);

        IObservableValue<Object> btnExibirEstoqueMinimoServicegetPreferenciaObserveValue = PojoProperties.value("exibirEstoqueMinimo").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionbtnExibirEstoqueMinimoObserveWidget, btnExibirEstoqueMinimoServicegetPreferenciaObserveValue, null,
                null);

        IObservableValue<Boolean> observeSelectionbtnExibirValoresAjusteManulObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                btnExibirValoresAjusteManual);

        IObservableValue<Object> btnExibirValoresAjusteManualServicegetPreferenciaObserveValue = PojoProperties.value("exibirValoresAjusteManual")
                .observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionbtnExibirValoresAjusteManulObserveWidget, btnExibirValoresAjusteManualServicegetPreferenciaObserveValue,
                null, null);

        IObservableValue<Boolean> observeSelectionbtnExibirLocalizacaoAuxiliarDeliveryObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                btnExibirLocalizacaoAuxiliarDelivery);

        IObservableValue<Object> btnExibirLocalizacaoAuxiliarDeliveryServicegetPreferenciaObserveValue = PojoProperties
                .value("exibirLocalizacaoAuxiliarDelivery").observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionbtnExibirLocalizacaoAuxiliarDeliveryObserveWidget,
                btnExibirLocalizacaoAuxiliarDeliveryServicegetPreferenciaObserveValue, null, null);

        IObservableValue<Boolean> observeSelectionBtnInformarSenhaCancelarItemObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                btnInformarSenhaCancelarItem);

        IObservableValue<Object> informarSenhaCancelarItemPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("informarSenhaCancelarItem")
                .observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionBtnInformarSenhaCancelarItemObserveWidget,
                informarSenhaCancelarItemPreferenciasServicegetPreferenciaObserveValue, null, null);

        IObservableValue<Boolean> observeSelectionBtnInformarSenhaAlterarEstoqueObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                btnInformarSenhaAlterarEstoque);

        IObservableValue<Object> informarSenhaAlterarEstoquePreferenciasServicegetPreferenciaObserveValue = PojoProperties
                .value("informarSenhaAlterarEstoque").observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionBtnInformarSenhaAlterarEstoqueObserveWidget,
                informarSenhaAlterarEstoquePreferenciasServicegetPreferenciaObserveValue, null, null);

        IObservableValue<Boolean> observeSelectionBtnInformarSenhaAlterarValorCompraObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                btnInformarSenhaAlterarValorCompra);

        IObservableValue<Object> informarSenhaAlterarValorCompraPreferenciasServicegetPreferenciaObserveValue = PojoProperties
                .value("informarSenhaAlterarValorCompra").observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionBtnInformarSenhaAlterarValorCompraObserveWidget,
                informarSenhaAlterarValorCompraPreferenciasServicegetPreferenciaObserveValue, null, null);

        IObservableValue<Boolean> observeSelectionBtnInformarSenhaAlterarVendedorObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                btnInformarSenhaAlterarVendedor);

        IObservableValue<Object> informarSenhaAlterarVendedorPreferenciasServicegetPreferenciaObserveValue = PojoProperties
                .value("solicitarSenhaModificarVendedor").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionBtnInformarSenhaAlterarVendedorObserveWidget,
                informarSenhaAlterarVendedorPreferenciasServicegetPreferenciaObserveValue, null, null);

        IObservableValue<Boolean> observeSelectionBtnInformarSenhaBuscarProdutoObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                btnInformarSenhaBuscarProduto);

        IObservableValue<Object> informarSenhaBuscarProdutoPreferenciasServicegetPreferenciaObserveValue = PojoProperties
                .value("solicitarSenhaBuscarProduto").observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionBtnInformarSenhaBuscarProdutoObserveWidget,
                informarSenhaBuscarProdutoPreferenciasServicegetPreferenciaObserveValue, null, null);

        IObservableValue<Boolean> observeSelectionBtnInformarSenhaValorAbaixoMinimoObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                btnSenhaValorAbaixoMinimo);

        IObservableValue<Object> informarSenhaValorAbaixoMinimoPreferenciasServicegetPreferenciaObserveValue = PojoProperties
                .value("informarSenhaValorAbaixoMinimo").observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionBtnInformarSenhaValorAbaixoMinimoObserveWidget,
                informarSenhaValorAbaixoMinimoPreferenciasServicegetPreferenciaObserveValue, null, null);

        IObservableValue<Boolean> observeSelectionbtnEditarContatosObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnEditarContatos);

        IObservableValue<Object> editarContatoServicegetPreferenciaObserveValue = PojoProperties.value("editarContato").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionbtnEditarContatosObserveWidget, editarContatoServicegetPreferenciaObserveValue, null, null);

        IObservableValue<Boolean> observeSelectionbtnSenhaCreditoClienteObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnSenhaCreditoCliente);

        IObservableValue<Object> senhaCreditoClienteServicegetPreferenciaObserveValue = PojoProperties.value("senhaCreditoCliente").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionbtnSenhaCreditoClienteObserveWidget, senhaCreditoClienteServicegetPreferenciaObserveValue, null, null);

        IObservableValue<Boolean> btnLimiteCompostoCrediarioClienteObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnLimiteCompostoCrediario);

        IObservableValue<Object> btnLimiteCompostoCrediarioPreferenciaObserveValue = PojoProperties.value("creditoApenasCrediario").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(btnLimiteCompostoCrediarioClienteObserveWidget, btnLimiteCompostoCrediarioPreferenciaObserveValue, null, null);

        IObservableValue<Boolean> observeSelectionbtnInformarSenhaVendaClienteCrediarioVencidoObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                btnInformarSenhaVendaClienteCrediarioVencido);

        IObservableValue<Object> informarSenhaVendaClienteCrediarioVencidoServicegetPreferenciaObserveValue = PojoProperties
                .value("informarSenhaVendaClienteCrediarioVencido").observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionbtnInformarSenhaVendaClienteCrediarioVencidoObserveWidget,
                informarSenhaVendaClienteCrediarioVencidoServicegetPreferenciaObserveValue, null, null);

        IObservableValue<Boolean> observeSelectionbtnInformarSenhaAlterarDataBaixaContaObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                btnInformarSenhaAlterarDataContaBaixa);

        IObservableValue<Object> informarSenhaAlterarDataBaixaContaServicegetPreferenciaObserveValue = PojoProperties
                .value("informarSenhaAlterarDataBaixaConta").observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionbtnInformarSenhaAlterarDataBaixaContaObserveWidget,
                informarSenhaAlterarDataBaixaContaServicegetPreferenciaObserveValue, null, null);

        IObservableValue<Boolean> observeSelectionbtnInformarSenhaVendaEstoqueMinimoAtingidoObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                btnInformarSenhaVendaEstoqueMinimoAtingido);

        IObservableValue<Object> informarSenhaVendaEstoqueMinimoAtingidoServicegetPreferenciaObserveValue = PojoProperties
                .value("informarSenhaVendaEstoqueMinimoAtingido").observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionbtnInformarSenhaVendaEstoqueMinimoAtingidoObserveWidget,
                informarSenhaVendaEstoqueMinimoAtingidoServicegetPreferenciaObserveValue, null, null);

        IObservableValue<Boolean> observeSelectionbtnInformarSenhaDescontoVendaObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                btnInformarSenhaDescontoVenda);

        IObservableValue<Object> informarSenhaDescontoVendaServicegetPreferenciaObserveValue = PojoProperties.value("informarSenhaDescontoVenda")
                .observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionbtnInformarSenhaDescontoVendaObserveWidget,
                informarSenhaDescontoVendaServicegetPreferenciaObserveValue, null, null);

        IObservableValue<Boolean> observeSelectionbtnInformarSenhaTabelaPrecoObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                btnInformarSenhaTabelaPreco);

        IObservableValue<Object> informarSenhaTabelaPrecoServicegetPreferenciaObserveValue = PojoProperties.value("informarSenhaTabelaPreco").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionbtnInformarSenhaTabelaPrecoObserveWidget, informarSenhaTabelaPrecoServicegetPreferenciaObserveValue,
                null, null);

        IObservableValue<Boolean> observeSelectionbtnInformarSenhaCancelarContaObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                btnInformarSenhaCancelarContas);

        IObservableValue<Object> informarSenhaCancelarContaServicegetPreferenciaObserveValue = PojoProperties.value("informarSenhaCancelarConta")
                .observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionbtnInformarSenhaCancelarContaObserveWidget,
                informarSenhaCancelarContaServicegetPreferenciaObserveValue, null, null);

        IObservableValue<String> observeTextTxtNaturezaValeCreditoObserveWidget = WidgetProperties.text(SWT.NONE).observe(
                txtNaturezaPadraoValeCredito);

        IObservableValue<Object> naturezaValeCreditoPreferenciaObserveValue = PojoProperties.value("naturezaPadraoValeCredito.codigoDescricao").observe(
                preferencia);

        bindingContext.bindValue(observeTextTxtNaturezaValeCreditoObserveWidget, naturezaValeCreditoPreferenciaObserveValue, null, null);

        IObservableValue<String> observeTextTxtGrupoValeCreditoObserveWidget = WidgetProperties.text(SWT.NONE).observe(
                txtGrupoPadraoValeCredito);

        IObservableValue<Object> grupoValeCreditoPreferenciaObserveValue = PojoProperties.value("grupoPadraoValeCredito.codigoDescricao").observe(
                preferencia);

        bindingContext.bindValue(observeTextTxtGrupoValeCreditoObserveWidget, grupoValeCreditoPreferenciaObserveValue, null, null);

        IObservableValue<String> observeTextTxtContaValeCreditoObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtContaPadraoValeCredito);

        IObservableValue<Object> contaValeCreditoPreferenciaObserveValue = PojoProperties.value("contaPadraoValeCredito.codigoDescricao").observe(
                preferencia);

        bindingContext.bindValue(observeTextTxtContaValeCreditoObserveWidget, contaValeCreditoPreferenciaObserveValue, null, null);

        IObservableValue<String> observeTextTxtAtualObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtAtual);

        IObservableValue<Object> codigoSequencialAtualPreferenciaObserveValue = PojoProperties.value("codigoSequencialAtual").observe(preferencia);

        bindingContext.bindValue(observeTextTxtAtualObserveWidget, codigoSequencialAtualPreferenciaObserveValue, null, null);

        // Only a null check is made here. Both price-table boxes are always created in
        // sectionCondicional.
        if (btnTabPreco != null) {
            IObservableValue<Boolean> observeSelectionBtnTabPrecoObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnTabPreco);

            IObservableValue<Object> utilizarTabPrecoPreferenciaObserveValue = PojoProperties.value("utilizarTabelaPreco").observe(
                    preferenciasService.getPreferencia());

            bindingContext.bindValue(observeSelectionBtnTabPrecoObserveWidget, utilizarTabPrecoPreferenciaObserveValue, null, null);
        }
        if (btnTabPrecoProduto != null) {
            IObservableValue<Boolean> observeSelectionBtnTabPrecoProdutoObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnTabPrecoProduto);

            IObservableValue<Object> utilizarTabPrecoProdutoPreferenciaObserveValue = PojoProperties.value("utilizarTabelaPrecoProduto").observe(
                    preferenciasService.getPreferencia());

            bindingContext.bindValue(observeSelectionBtnTabPrecoProdutoObserveWidget, utilizarTabPrecoProdutoPreferenciaObserveValue, null, null);
        }
        // Each service-fee box maps to its own utilizarTaxaServico property, read elsewhere by the
        // matching sale screen.
        IObservableValue<Boolean> observeSelectionBtnUtilizarTaxaServicoComandaObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnTaxaServicoComanda);

        IObservableValue<Object> utilizarTaxaServicoComandaPreferenciaObserveValue = PojoProperties.value("utilizarTaxaServicoComanda").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionBtnUtilizarTaxaServicoComandaObserveWidget, utilizarTaxaServicoComandaPreferenciaObserveValue, null,
                null);

        IObservableValue<Boolean> observeSelectionBtnUtilizarTaxaServicoDeliveryBalcaoObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                btnTaxaServicoDeliveryBalcao);

        IObservableValue<Object> utilizarTaxaServicoDeliveryBalcaoPreferenciaObserveValue = PojoProperties.value("utilizarTaxaServicoDeliveryBalcao")
                .observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionBtnUtilizarTaxaServicoDeliveryBalcaoObserveWidget,
                utilizarTaxaServicoDeliveryBalcaoPreferenciaObserveValue, null, null);

        IObservableValue<Boolean> observeSelectionBtnUtilizarTaxaServicoDeliveryEntregaObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                btnTaxaServicoDeliveryEntrega);

        IObservableValue<Object> utilizarTaxaServicoDeliveryEntregaPreferenciaObserveValue = PojoProperties.value("utilizarTaxaServicoDeliveryEntrega")
                .observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionBtnUtilizarTaxaServicoDeliveryEntregaObserveWidget,
                utilizarTaxaServicoDeliveryEntregaPreferenciaObserveValue, null, null);

        IObservableValue<Boolean> observeSelectionBtnUtilizarTaxaServicoAuxiliarVendaObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                btnTaxaServicoAuxiliarVenda);

        IObservableValue<Object> utilizarTaxaServicoAuxiliarVendaPreferenciaObserveValue = PojoProperties.value("utilizarTaxaServicoAuxiliarVenda")
                .observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionBtnUtilizarTaxaServicoAuxiliarVendaObserveWidget,
                utilizarTaxaServicoAuxiliarVendaPreferenciaObserveValue, null, null);

        IObservableValue<Boolean> observeSelectionBtnUtilizarTaxaServicoNFCeObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnTaxaServicoNFCe);

        IObservableValue<Object> utilizarTaxaServicoNFCEPreferenciaObserveValue = PojoProperties.value("utilizarTaxaServicoNFCe").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionBtnUtilizarTaxaServicoNFCeObserveWidget, utilizarTaxaServicoNFCEPreferenciaObserveValue, null, null);

        IObservableValue<Boolean> observeSelectionBtnUtilizarTaxaServicoNFeObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnTaxaServicoNFe);

        IObservableValue<Object> utilizarTaxaServicoNFEPreferenciaObserveValue = PojoProperties.value("utilizarTaxaServicoNFe").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionBtnUtilizarTaxaServicoNFeObserveWidget, utilizarTaxaServicoNFEPreferenciaObserveValue, null, null);

        IObservableValue<Boolean> observeSelectionBtnUtilizarTaxaServicoSATObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnTaxaServicoSAT);

        IObservableValue<Object> utilizarTaxaServicoSATPreferenciaObserveValue = PojoProperties.value("utilizarTaxaServicoSAT").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionBtnUtilizarTaxaServicoSATObserveWidget, utilizarTaxaServicoSATPreferenciaObserveValue, null, null);

        IObservableValue<Boolean> observeSelectionBtnComissaoVendedorObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnComissaoVendedor);

        IObservableValue<Object> utilizarComissaoVendedorPreferenciaObserveValue = PojoProperties.value("utilizarComissaoVendedor").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionBtnComissaoVendedorObserveWidget, utilizarComissaoVendedorPreferenciaObserveValue, null, null);

        IObservableValue<Boolean> observeSelectionBtnComissaoProdutoObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnComissaoProduto);

        IObservableValue<Object> utilizarComissaoProdutoPreferenciaObserveValue = PojoProperties.value("utilizarComissaoProduto").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionBtnComissaoProdutoObserveWidget, utilizarComissaoProdutoPreferenciaObserveValue, null, null);

        IObservableValue<Boolean> observeSelectionBtnCodigoSequencialObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnCodigoSequencial);

        IObservableValue<Object> gerarCodigoSequencialPreferenciaObserveValue = PojoProperties.value("gerarCodigoSequencial").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionBtnCodigoSequencialObserveWidget, gerarCodigoSequencialPreferenciaObserveValue, null, null);

        IObservableValue<String> observeTextTxtQtdDigitosObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtQtdDigitos);

        IObservableValue<Object> qtdDigitosGeradorPreferenciaObserveValue = PojoProperties.value("qtdDigitosGerador").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(observeTextTxtQtdDigitosObserveWidget, qtdDigitosGeradorPreferenciaObserveValue, null, null);

        IObservableValue<String> observeTextTxtGrupoNCObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtGrupoNC);

        IObservableValue<Object> grupoReceitaDespesaNotaCompraPreferenciaObserveValue = PojoProperties.value("grupoReceitaDespesaNotaCompra.codigoDescricao")
                .observe(preferencia);

        bindingContext.bindValue(observeTextTxtGrupoNCObserveWidget, grupoReceitaDespesaNotaCompraPreferenciaObserveValue, null, null);

        IObservableValue<String> observeTextTxtNaturezaNCObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtNaturezaNC);

        IObservableValue<Object> naturezaNotaCompraPreferenciaObserveValue = PojoProperties.value("naturezaNotaCompra.codigoDescricao").observe(preferencia);

        bindingContext.bindValue(observeTextTxtNaturezaNCObserveWidget, naturezaNotaCompraPreferenciaObserveValue, null, null);

        IObservableValue<String> observeTexttxtValeFuncionarioNCObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtValeFuncionario);

        IObservableValue<Object> naturezatxtValeFuncionarioPreferenciaObserveValue = PojoProperties.value("naturezaPadraoValeFuncionario.codigoDescricao")
                .observe(preferencia);

        bindingContext.bindValue(observeTexttxtValeFuncionarioNCObserveWidget, naturezatxtValeFuncionarioPreferenciaObserveValue, null, null);

        IObservableValue<String> observetxtGrupoValeFuncionarioObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtGrupoValeFuncionario);

        IObservableValue<Object> txtGrupoValeFuncionarioPreferenciaObserveValue = PojoProperties.value("grupoPadraoValeFuncionario.codigoDescricao")
                .observe(preferencia);

        bindingContext.bindValue(observetxtGrupoValeFuncionarioObserveWidget, txtGrupoValeFuncionarioPreferenciaObserveValue, null, null);

        IObservableValue<String> observetxtContaPadraoValeFuncionarioObserveWidget = WidgetProperties.text(SWT.NONE).observe(
                txtContaPadraoValeFuncionario);

        IObservableValue<Object> txtContaPadraoValeFuncionarioPreferenciaObserveValue = PojoProperties.value("contaPadraoValeFuncioanrio.codigoDescricao")
                .observe(preferencia);

        bindingContext.bindValue(observetxtContaPadraoValeFuncionarioObserveWidget, txtContaPadraoValeFuncionarioPreferenciaObserveValue, null, null);

        IObservableValue<String> observeTextTxtContaNCObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtContaNC);

        IObservableValue<Object> contaPadraoNotaCompraPreferenciaObserveValue = PojoProperties.value("contaPadraoNotaCompra.codigoDescricao").observe(
                preferencia);

        bindingContext.bindValue(observeTextTxtContaNCObserveWidget, contaPadraoNotaCompraPreferenciaObserveValue, null, null);

        IObservableValue<Boolean> observeSelectionBtnImprimirPromissoriaObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnImprimirPromissoria);

        IObservableValue<Object> imprimirPromissoriaPreferenciaObserveValue = PojoProperties.value("solicitarVisualizarPromissoria").observe(preferencia);

        bindingContext.bindValue(observeSelectionBtnImprimirPromissoriaObserveWidget, imprimirPromissoriaPreferenciaObserveValue, null, null);

        IObservableValue<Boolean> btnHabilitarTrocaVendedorObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                btnHabilitarTrocaDeVendedor);

        IObservableValue<Object> habilitarTrocaVendedorHandlergetFornecedorTodasEmpresasObserveValue = PojoProperties.value("habilitarTrocaVendedor")
                .observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(btnHabilitarTrocaVendedorObserveSelectionObserveWidget, habilitarTrocaVendedorHandlergetFornecedorTodasEmpresasObserveValue,
                null, null);

        IObservableValue<Boolean> btnPedirSenhaAlterarVlrFechamentoCaixaObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                btnPedirSenhaAlterarVlrFechamentoCaixa);

        IObservableValue<Object> alterarValorFechamentoCaixaHandlergetFornecedorTodasEmpresasObserveValue = PojoProperties
                .value("solicitarSenhaAlterarValorFechamentoCaixa").observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(btnPedirSenhaAlterarVlrFechamentoCaixaObserveSelectionObserveWidget,
                alterarValorFechamentoCaixaHandlergetFornecedorTodasEmpresasObserveValue, null, null);

        IObservableValue<Boolean> btnUtilizarValorPrazoObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnUtilizarValorAPrazo);

        IObservableValue<Object> utilizarValorPrazoHandlergetFornecedorTodasEmpresasObserveValue = PojoProperties.value("utilizarValorPrazo").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(btnUtilizarValorPrazoObserveSelectionObserveWidget, utilizarValorPrazoHandlergetFornecedorTodasEmpresasObserveValue,
                null, null);

        IObservableValue<Boolean> btnPermitirSelecaoEnderecoAdicionalObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                btnPermitirSelecaoEnderecoAdicional);

        IObservableValue<Object> permitirSelecaoEnderecoAdicionalHandlergetFornecedorTodasEmpresasObserveValue = PojoProperties
                .value("permitirSelecaoEnderecoAdicional").observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(btnPermitirSelecaoEnderecoAdicionalObserveSelectionObserveWidget,
                permitirSelecaoEnderecoAdicionalHandlergetFornecedorTodasEmpresasObserveValue, null, null);

        IObservableValue<Boolean> btnNaoExibirAdicionaisAutomaticamenteObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                btnNaoExibirAdicionaisAutomaticamente);

        IObservableValue<Object> naoExibirAdicionaisProdutoHandlergetFornecedorTodasEmpresasObserveValue = PojoProperties
                .value("naoExibirAdicionaisProduto").observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(btnNaoExibirAdicionaisAutomaticamenteObserveSelectionObserveWidget,
                naoExibirAdicionaisProdutoHandlergetFornecedorTodasEmpresasObserveValue, null, null);

        IObservableValue<Boolean> btnBuscarAutomaticamenteProdutosObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                btnBuscaAutomaticaProdutosDigitar);

        IObservableValue<Object> buscarAutomaticamenteProdutosProdutoHandlergetFornecedorTodasEmpresasObserveValue = PojoProperties.value(
                "buscaAutomaticaProdutosAoDigitar").observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(btnBuscarAutomaticamenteProdutosObserveSelectionObserveWidget,
                buscarAutomaticamenteProdutosProdutoHandlergetFornecedorTodasEmpresasObserveValue, null, null);

        IObservableValue<Boolean> btnBuscarAutomaticamenteEquipamentosObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                btnBuscaAutomaticaEquipamentosDigitar);

        IObservableValue<Object> buscarAutomaticamenteEquipamentosProdutoHandlergetFornecedorTodasEmpresasObserveValue = PojoProperties.value(
                "buscaAutomaticaEquipamentosAoDigitar").observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(btnBuscarAutomaticamenteEquipamentosObserveSelectionObserveWidget,
                buscarAutomaticamenteEquipamentosProdutoHandlergetFornecedorTodasEmpresasObserveValue, null, null);

        IObservableValue<Boolean> btnExibirApenasClientesVinculadosAoFuncionarioObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                btnExibirApenasClientesVinculadosAoUsuario);

        IObservableValue<Object> exibirApenasClientesVinculadosAoFuncionarioObserveValue = PojoProperties.value("exibirApenasClientesVinculadosAoFuncionario")
                .observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(btnExibirApenasClientesVinculadosAoFuncionarioObserveWidget, exibirApenasClientesVinculadosAoFuncionarioObserveValue,
                null, null);

        IObservableValue<Boolean> btnUtilizarCodigoFabricanteObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnUtilizarCodigoFabricante);

        IObservableValue<Object> utilizarCodigoFabricanteObserveValue = PojoProperties.value("utilizarCodigoFabricante").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(btnUtilizarCodigoFabricanteObserveWidget, utilizarCodigoFabricanteObserveValue, null, null);

        IObservableValue<Boolean> BtnInformarResponsavelOSObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnInformarResponsavelOS);

        IObservableValue<Object> informarResponsavelOSPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("informarResponsavelOS").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(BtnInformarResponsavelOSObserveWidget, informarResponsavelOSPreferenciasServicegetPreferenciaObserveValue, null, null);

        IObservableValue<Boolean> BtnAlterarDataPdvObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnAlterarDataPdv);

        IObservableValue<Object> alterarDataPdvPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("alterarDataPdv").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(BtnAlterarDataPdvObserveWidget, alterarDataPdvPreferenciasServicegetPreferenciaObserveValue, null, null);

        IObservableValue<Boolean> BtnFormatarCasasAposVirgualaQtEstoqueOSObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                btnFormatarCasasAposVirgulaQtEstoque);

        IObservableValue<Object> formatarCasasAposVirgualaQtEstoqueOSPreferenciasServicegetPreferenciaObserveValue = PojoProperties
                .value("formatarCasasAposVigQtEstoque").observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(BtnFormatarCasasAposVirgualaQtEstoqueOSObserveWidget,
                formatarCasasAposVirgualaQtEstoqueOSPreferenciasServicegetPreferenciaObserveValue, null, null);

        IObservableValue<Boolean> btnRealizarMovimentacaoFinanceiraAposAcertoObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                btnRealizarMovimentacaoFinanceiraAposAcerto);

        IObservableValue<Object> btnRealizarMovimentacaoFinanceiraAposAcertoHandlergetFornecedorTodasEmpresasObserveValue = PojoProperties
                .value("realizarMovimentacaoAposAcerto").observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(btnRealizarMovimentacaoFinanceiraAposAcertoObserveSelectionObserveWidget,
                btnRealizarMovimentacaoFinanceiraAposAcertoHandlergetFornecedorTodasEmpresasObserveValue, null, null);

        IObservableValue<Boolean> btnGerarMovimentacaoPagamentoEntregadorObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                btnGerarMovimentacaoPagamentoEntregador);

        IObservableValue<Object> btnGerarMovimentacaoPagamentoEntregadorHandlerObserveValue = PojoProperties.value("gerarMovimentacaoPagamentoEntregador")
                .observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(btnGerarMovimentacaoPagamentoEntregadorObserveSelectionObserveWidget,
                btnGerarMovimentacaoPagamentoEntregadorHandlerObserveValue, null, null);

        IObservableValue<Boolean> btnValidarTaxaEntregaObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnValidarTaxaEntrega);

        IObservableValue<Object> btnvalidarTaxaEntregaHandlerObserveValue = PojoProperties.value("validarTaxaEntrega").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(btnValidarTaxaEntregaObserveSelectionObserveWidget, btnvalidarTaxaEntregaHandlerObserveValue, null, null);

        // The startup bindings, including full-screen mode and the idle-day counts, depend on the
        // startup section existing.
        if (sctnInicializacaoSistema != null && !sctnInicializacaoSistema.isDisposed()) {
            IObservableValue<Boolean> observeSelectionbtnVerificarNotasDestinadasInicializacaoWidget = (IObservableValue) WidgetProperties.selection().observe(
                    btnVerificarNotasDestinadas);

            IObservableValue<Object> btnVerificarNotasDestinadasInicializacaoPreferenciaObserveValue = PojoProperties
                    .value("verificarNotasDestinadasIniciarSistema").observe(preferenciasService.getPreferencia());

            bindingContext.bindValue(observeSelectionbtnVerificarNotasDestinadasInicializacaoWidget,
                    btnVerificarNotasDestinadasInicializacaoPreferenciaObserveValue, null, null);

            IObservableValue<Boolean> observeSelectionbtnAtivarTelaCheiaWidget = (IObservableValue) WidgetProperties.selection().observe(
                    btnAtivarTelaCheia);

            IObservableValue<Object> btnAtivarTelaCheiaPreferenciaObserveValue = PojoProperties.value("telaCheia").observe(
                    preferenciasService.getPreferencia());

            bindingContext.bindValue(observeSelectionbtnAtivarTelaCheiaWidget, btnAtivarTelaCheiaPreferenciaObserveValue, null,
                    null);
            
            IObservableValue<String> observeTxtQuantidadeDiasInerteCliente = WidgetProperties.text(SWT.Modify).observe(
                    txtQuantidadeDiasClienteInerte);

            IObservableValue<Object> diasClienteInertePreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("diasClienteInerte").observe(
                    preferenciasService.getPreferencia());

            bindingContext.bindValue(observeTxtQuantidadeDiasInerteCliente, diasClienteInertePreferenciasServicegetPreferenciaObserveValue, null, null);
            
            
            IObservableValue<String> observeTxtQuantidadeDiasInerteProduto = WidgetProperties.text(SWT.Modify).observe(
                    txtQuantidadeDiasProdutoInerte);

            IObservableValue<Object> diasProdutoInertePreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("diasProdutoInerte").observe(
                    preferenciasService.getPreferencia());

            bindingContext.bindValue(observeTxtQuantidadeDiasInerteProduto, diasProdutoInertePreferenciasServicegetPreferenciaObserveValue, null, null);
        }
   
        // Discount type and fee type are bound by selection. salvarRegistro reads the fee combo's
        // text rather than this bound value.
        IObservableValue<Object> cvTipoDescontoPadraoObserveSingleSelection = ViewerProperties.singleSelection().observe(cvTipoDesconto);

        IObservableValue<Object> preferenciasServicegetPreferenciaTipoDescontoObserveValue = PojoProperties.value("tipoDescontoPadrao").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(cvTipoDescontoPadraoObserveSingleSelection, preferenciasServicegetPreferenciaTipoDescontoObserveValue, null, null);

        IObservableValue<Object> cvTipoTaxaServicoPadraoObserveSingleSelection = ViewerProperties.singleSelection().observe(cvTipoTaxa);

        IObservableValue<Object> preferenciasServicegetPreferenciaTipoTaxaServicoObserveValue = PojoProperties.value("tipoTaxaServicoPadrao").observe(
                preferenciasService.getPreferencia());

        bindingContext
                .bindValue(cvTipoTaxaServicoPadraoObserveSingleSelection, preferenciasServicegetPreferenciaTipoTaxaServicoObserveValue, null, null);

        IObservableValue<Object> observeSingleSelectionCvQtdNumeroAposVirgulaItem = ViewerProperties.singleSelection().observe(
                cvQtdNumeroAposVirgulaQuantidade);

        IObservableValue<Object> numeroCasasAposVirgulaQuantidadeItemPreferenciaObserveValue = PojoProperties
                .value("numeroCasasAposVirgulaQuantidade").observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSingleSelectionCvQtdNumeroAposVirgulaItem, numeroCasasAposVirgulaQuantidadeItemPreferenciaObserveValue, null,
                null);

        IObservableValue<Object> observeSingleSelectionCvQtdNumeroAposVirgulaValorUnitario = ViewerProperties.singleSelection().observe(
                cvQtdNumeroAposVirgulaValorUnitario);

        IObservableValue<Object> numeroCasasAposVirgulaValorUnitarioPreferenciaObserveValue = PojoProperties
                .value("numeroCasasAposVirgulaValorUnitario").observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSingleSelectionCvQtdNumeroAposVirgulaValorUnitario,
                numeroCasasAposVirgulaValorUnitarioPreferenciaObserveValue, null, null);

        IObservableValue<Object> observeSingleSelectionCvQtdNumeroAposVirgulaMoeda = ViewerProperties.singleSelection().observe(
                cvQtdNumeroAposVirgulaMoeda);

        IObservableValue<Object> numeroCasasAposVirgulaMoedaPreferenciaObserveValue = PojoProperties.value("numeroCasasAposVirgulaMoeda").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSingleSelectionCvQtdNumeroAposVirgulaMoeda, numeroCasasAposVirgulaMoedaPreferenciaObserveValue, null, null);

        // The MDF-e bindings apply only with the MDF-e module, matching the creation of its
        // section.
        if (ModuloHelper.containsManifestoEletronico()) {

            IObservableValue<Object> observeSingleSelectionCvAmbienteEmissaoMDFe = ViewerProperties.singleSelection().observe(cvAmbienteEmissaoMDFe);

            IObservableValue<Object> ambienteMdfePreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("ambienteMdfe").observe(
                    preferenciasService.getPreferencia());

            bindingContext.bindValue(observeSingleSelectionCvAmbienteEmissaoMDFe, ambienteMdfePreferenciasServicegetPreferenciaObserveValue, null, null);

            IObservableValue<Boolean> btnTransmitirAposSAlvoMdfeObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                    btnTransmitirSalvarMdfe);
            IObservableValue<Object> fornecedorHandlergetFornecedorTransmitirAposSAlvoMdfeObserveValue = PojoProperties.value("transmitirAoSalvarMdfe")
                    .observe(
                    preferenciasService.getPreferencia());

            bindingContext.bindValue(btnTransmitirAposSAlvoMdfeObserveSelectionObserveWidget, fornecedorHandlergetFornecedorTransmitirAposSAlvoMdfeObserveValue, null, null);

            IObservableValue<Object> observeSingleSelectionCvTipoEmissaoMdfe = ViewerProperties.singleSelection().observe(cvTipoEmitenteMdfe);

            IObservableValue<Object> tipoEmissaoMdfePreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("tipoEmissorMdfe").observe(
                    preferenciasService.getPreferencia());

            bindingContext.bindValue(observeSingleSelectionCvTipoEmissaoMdfe, tipoEmissaoMdfePreferenciasServicegetPreferenciaObserveValue, null, null);

            IObservableValue<Object> cvSerieMdfTextObserveWidget = ViewerProperties.singleSelection().observe(cvSerieMdf);

            IObservableValue<Object> preferenciascvSerieMdfObserveValue = PojoProperties.value("serieMdf").observe(
                    preferenciasService.getPreferencia());

            bindingContext.bindValue(cvSerieMdfTextObserveWidget, preferenciascvSerieMdfObserveValue, null, null);

            IObservableValue<String> numeracaotxtNumeroMdfObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(
                    txtNumeroMdf);

            IObservableValue<Object> preferenciasServicegetPreferenciatxtNumeroMdfObserveValue = PojoProperties.value("numInicialMdf").observe(
                    preferenciasService.getPreferencia());

            bindingContext.bindValue(numeracaotxtNumeroMdfObserveTextObserveWidget, preferenciasServicegetPreferenciatxtNumeroMdfObserveValue, null, null);
        }
        // The NFS-e block also binds that module's financial default texts, with the same module
        // check as their creation in sectionFinanceiro.
        if (ModuloHelper.containsNotaFiscalServico()) {
            IObservableValue<Object> observeSingleSelectionCvProvedorNFSe = ViewerProperties.singleSelection().observe(cvProvedorNFSe);

            IObservableValue<Object> provedorNFSePreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("provedorNFSe").observe(
                    preferenciasService.getPreferencia());

            bindingContext.bindValue(observeSingleSelectionCvProvedorNFSe, provedorNFSePreferenciasServicegetPreferenciaObserveValue, null, null);

            IObservableValue<String> observeSingleSelectionCvMunicipioNFSeNFSe = WidgetProperties.text(SWT.NONE).observe(txtMunicipioNFSe);

            IObservableValue<Object> municipioNFSePreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("municipioNFSe.municipioAndUf")
                    .observe(
                    preferenciasService.getPreferencia());

            bindingContext.bindValue(observeSingleSelectionCvMunicipioNFSeNFSe, municipioNFSePreferenciasServicegetPreferenciaObserveValue, null, null);

            IObservableValue<Object> observeSingleSelectionCvAmbienteEmissaoNFSe = ViewerProperties.singleSelection().observe(cvAmbienteEmissaoNFSe);

            IObservableValue<Object> ambienteNfsePreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("ambienteNfse").observe(
                    preferenciasService.getPreferencia());

            bindingContext.bindValue(observeSingleSelectionCvAmbienteEmissaoNFSe, ambienteNfsePreferenciasServicegetPreferenciaObserveValue, null, null);

            IObservableValue<Boolean> btnTransmitirAoSalvarNFSeObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnTransmitirSalvarNFS);

            IObservableValue<Object> transmitirAoSalvarNFSeHandlergetFornecedorTodasEmpresasObserveValue = PojoProperties.value("transmitirAoSalvarNFS")
                    .observe(preferenciasService.getPreferencia());

            bindingContext.bindValue(btnTransmitirAoSalvarNFSeObserveSelectionObserveWidget,
                    transmitirAoSalvarNFSeHandlergetFornecedorTodasEmpresasObserveValue, null, null);

            IObservableValue<Boolean> btnEnvioAutomaticoRPSObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnEnvioAutomaticoRPS);

            IObservableValue<Object> envioAutomaticoRPSHandlergetFornecedorTodasEmpresasObserveValue = PojoProperties.value("envioAutomaticoRPS").observe(
                    preferenciasService.getPreferencia());

            bindingContext.bindValue(btnEnvioAutomaticoRPSObserveSelectionObserveWidget, envioAutomaticoRPSHandlergetFornecedorTodasEmpresasObserveValue,
                    null, null);

            IObservableValue<String> txtCodigoTributacaoMunicipioObserveSelectionObserveWidget = WidgetProperties.text(SWT.Modify).observe(
                    txtCodigoTributacaoMunicipio);

            IObservableValue<Object> codigoTributacaoMunicipioTodasEmpresasObserveValue = PojoProperties.value("codigoTributacaoMunicipio").observe(
                    preferenciasService.getPreferencia());

            bindingContext.bindValue(txtCodigoTributacaoMunicipioObserveSelectionObserveWidget, codigoTributacaoMunicipioTodasEmpresasObserveValue, null,
                    null);

            IObservableValue<String> txtSerieNFSObserveSelectionObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtSerieNFSe);

            IObservableValue<Object> serieNFSeHandlergetFornecedorTodasEmpresasObserveValue = PojoProperties.value("serieNfs").observe(
                    preferenciasService.getPreferencia());

            bindingContext.bindValue(txtSerieNFSObserveSelectionObserveWidget, serieNFSeHandlergetFornecedorTodasEmpresasObserveValue, null, null);

            IObservableValue<String> observeTextTxtContaPadraoCteObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtContaBaixaNFSe);

            IObservableValue<Object> contaPadraoCtePreferenciaObserveValue = PojoProperties.value("contaPadraoNfs.codigoDescricao").observe(preferencia);

            bindingContext.bindValue(observeTextTxtContaPadraoCteObserveWidget, contaPadraoCtePreferenciaObserveValue, null, null);

            IObservableValue<String> observeTextTxtGrupoPadraoCteObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtGrupoPadraoNFSe);

            IObservableValue<Object> grupoCTePreferenciaObserveValue = PojoProperties.value("grupoPadraoNfs.codigoDescricao").observe(preferencia);

            bindingContext.bindValue(observeTextTxtGrupoPadraoCteObserveWidget, grupoCTePreferenciaObserveValue, null, null);

            IObservableValue<String> observeTextTxtNaturezaPadraoCteObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtNaturezaNFSe);

            IObservableValue<Object> naturezaPadraoCtePreferenciaObserveValue = PojoProperties.value("naturezaPadraoNfs.codigoDescricao").observe(
                    preferencia);

            bindingContext.bindValue(observeTextTxtNaturezaPadraoCteObserveWidget, naturezaPadraoCtePreferenciaObserveValue, null, null);

            IObservableValue<String> txtNumInicialRpsObserveSelectionObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumInicialRps);

            IObservableValue<Object> numInicialRpsHandlergetFornecedorTodasEmpresasObserveValue = PojoProperties.value("numInicialRps").observe(
                    preferenciasService.getPreferencia());

            bindingContext.bindValue(txtNumInicialRpsObserveSelectionObserveWidget, numInicialRpsHandlergetFornecedorTodasEmpresasObserveValue, null,
                    null);

            IObservableValue<String> txtNumInicialLoteRpsObserveSelectionObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumInicialLoteRps);

            IObservableValue<Object> numInicialLoteRpsHandlergetFornecedorTodasEmpresasObserveValue = PojoProperties.value("numInicialLoteRps").observe(
                    preferenciasService.getPreferencia());

            bindingContext.bindValue(txtNumInicialLoteRpsObserveSelectionObserveWidget, numInicialLoteRpsHandlergetFornecedorTodasEmpresasObserveValue,
                    null,
                    null);

            IObservableValue<Boolean> btnInsercaoUnitariaServicoObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                    btnInsercaounitariaservico);

            IObservableValue<Object> insercaoUnitariaServicoHandlergetFornecedorTodasEmpresasObserveValue = PojoProperties
                    .value("insercaoUnitariaServico").observe(preferenciasService.getPreferencia());

            bindingContext.bindValue(btnInsercaoUnitariaServicoObserveSelectionObserveWidget,
                    insercaoUnitariaServicoHandlergetFornecedorTodasEmpresasObserveValue, null, null);

            IObservableValue<String> txtServicoPadraoObserveSelectionObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtServicoPadrao);

            IObservableValue<Object> servicoPadraoPreferenciasServicegetPreferenciaObserveValue = PojoProperties
                    .value("servicoPadrao.codigoDescricaoServico").observe(
                    preferenciasService.getPreferencia());

            bindingContext.bindValue(txtServicoPadraoObserveSelectionObserveWidget, servicoPadraoPreferenciasServicegetPreferenciaObserveValue, null,
                    null);
        }
        // The SAT block binds the CF-e financial defaults and, further down, the SAT fiscal combos
        // with the same check.
        if (ModuloHelper.containsCupomFiscalSAT()) {
            IObservableValue<String> observeTextTxtNaturezaCfeObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNaturezaPadraoCfe);

            IObservableValue<Object> naturezaCFePreferenciaObserveValue = PojoProperties.value("naturezaPadraoCfe.codigoDescricao").observe(preferencia);

            bindingContext.bindValue(observeTextTxtNaturezaCfeObserveWidget, naturezaCFePreferenciaObserveValue, null, null);

            IObservableValue<String> observeTextTxtGrupoCfeObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtGrupoPadraoCfe);

            IObservableValue<Object> grupoCfePreferenciaObserveValue = PojoProperties.value("grupoPadraoCfe.codigoDescricao").observe(preferencia);

            bindingContext.bindValue(observeTextTxtGrupoCfeObserveWidget, grupoCfePreferenciaObserveValue, null, null);

            IObservableValue<String> observeTextTxtContaCfeObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtContaPadraoCfe);

            IObservableValue<Object> contaCfePreferenciaObserveValue = PojoProperties.value("contaPadraoCfe.codigoDescricao").observe(preferencia);

            bindingContext.bindValue(observeTextTxtContaCfeObserveWidget, contaCfePreferenciaObserveValue, null, null);
        }

        if (ModuloHelper.containsConhecimentoTransporte()) {
            IObservableValue<Object> observeTextComboAmbienteCteObserveWidget = ViewerProperties.singleSelection().observe(cvAmbienteCte);

            IObservableValue<Object> ambienteCtePreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("ambienteCte").observe(
                    preferenciasService.getPreferencia());

            bindingContext.bindValue(observeTextComboAmbienteCteObserveWidget, ambienteCtePreferenciasServicegetPreferenciaObserveValue, null, null);

            IObservableValue<Object> observeTextComboFormaEmissaoCteObserveWidget = ViewerProperties.singleSelection().observe(cvFormaEmissaoCte);

            IObservableValue<Object> formaCtePreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("formaCte").observe(
                    preferenciasService.getPreferencia());

            bindingContext.bindValue(observeTextComboFormaEmissaoCteObserveWidget, formaCtePreferenciasServicegetPreferenciaObserveValue, null, null);

            IObservableValue<Boolean> btnTodasEmpresasCteObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                    btnTransmitirSalvarCte);

            IObservableValue<Object> fornecedorHandlergetFornecedorTodasEmpresasCteObserveValue = PojoProperties.value("transmitirAoSalvarCte").observe(
                    preferenciasService.getPreferencia());

            bindingContext.bindValue(btnTodasEmpresasCteObserveSelectionObserveWidget,
                    fornecedorHandlergetFornecedorTodasEmpresasCteObserveValue,
                    null, null);

            IObservableValue<Boolean> btnEnvioAutomaticoDanfeCteObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                    btnEnvioAutoDanfeCte);

            IObservableValue<Object> envioAutomaticoDanfeCteHandlerParametroEmpresaObserveValue = PojoProperties.value("envioAutomaticoDacte").observe(
                    preferenciasService.getPreferencia());

            bindingContext
                    .bindValue(btnEnvioAutomaticoDanfeCteObserveSelectionObserveWidget, envioAutomaticoDanfeCteHandlerParametroEmpresaObserveValue, null,
                            null);

        }
        // The MDF-e auto-send checkbox is bound whenever it was created, with or without the
        // CT-e module.
        if (btnEnvioAutoDanfeMDFe != null) {
                IObservableValue<Boolean> btnEnvioAutomaticoDanfeMDFeteObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                        btnEnvioAutoDanfeMDFe);

                IObservableValue<Object> envioAutomaticoDanfeMDFeHandlerParametroEmpresaObserveValue = PojoProperties.value("envioAutomaticoMDFe").observe(
                        preferenciasService.getPreferencia());

                bindingContext.bindValue(btnEnvioAutomaticoDanfeMDFeteObserveSelectionObserveWidget,
                        envioAutomaticoDanfeMDFeHandlerParametroEmpresaObserveValue, null, null);
            }
        if (ModuloHelper.containsConhecimentoTransporte()) {
            IObservableValue<Object> cvSerieCteTextObserveWidget = ViewerProperties.singleSelection().observe(cvSerieCte);

            IObservableValue<Object> preferenciasServicegetcvSerieCteObserveValue = PojoProperties.value("serieCte").observe(
                    preferenciasService.getPreferencia());

            bindingContext.bindValue(cvSerieCteTextObserveWidget, preferenciasServicegetcvSerieCteObserveValue, null, null);

            IObservableValue<String> txtNumInicialCteObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumInicialCte);

            IObservableValue<Object> preferenciasServicegetPtxtNumInicialCteObserveValue = PojoProperties.value("numInicialCte").observe(
                    preferenciasService.getPreferencia());

            bindingContext.bindValue(txtNumInicialCteObserveTextObserveWidget, preferenciasServicegetPtxtNumInicialCteObserveValue, null, null);

        }
        // The extra CT-e, currency and delivery bindings register in their own way. They are not
        // added through this method's local context variable.
        cteFinanceiroBinding();

        // The voucher description is bound only while its section exists. salvarRegistro requires
        // this value to be non-blank.
        if (sctnVale != null && !sctnVale.isDisposed()) {
            IObservableValue<String> txtDescriacaoValeObserveSelectionObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDescricaoVale);

            IObservableValue<Object> descricaoPadraoValesObserveValue = PojoProperties.value("descricaoPadraoVales").observe(
                    preferenciasService.getPreferencia());

            bindingContext.bindValue(txtDescriacaoValeObserveSelectionObserveWidget, descricaoPadraoValesObserveValue, null, null);

        }
        IObservableValue<Boolean> observeSelectionbtnInformarSenhaPedidoInadimplentesObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnInformarSenhaPedidoInadimplentes);

        IObservableValue<Object> informarSenhaPedidoInadimplentesServicegetPreferenciaObserveValue = PojoProperties.value("informarSenhaPedidoInadimplentes").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionbtnInformarSenhaPedidoInadimplentesObserveWidget, informarSenhaPedidoInadimplentesServicegetPreferenciaObserveValue, null, null);
        
        IObservableValue<Boolean> observeSelectionBtnSolicitarConfirmacaoFechamentoPontoDeVendasObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnSolicitarConfirmacaoFechamentoPontoDeVendas);

        IObservableValue<Object> solicitarCofirmacaoFechamentoPontoDeVendasPreferenciaObserveValue = PojoProperties.value("solicitarCofirmacaoFechamentoPontoDeVendas").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionBtnSolicitarConfirmacaoFechamentoPontoDeVendasObserveWidget, solicitarCofirmacaoFechamentoPontoDeVendasPreferenciaObserveValue, null, null);
        
        IObservableValue<String> observeTextTxtTaxaServicoVendaObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtTaxaServicoVenda);

        IObservableValue<Object> taxaServicoVendaPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("taxaServicoVendas").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(observeTextTxtTaxaServicoVendaObserveWidget, taxaServicoVendaPreferenciasServicegetPreferenciaObserveValue,
                DataBindHelper.stringToBigDecimalConverter(),
                DataBindHelper.bigDecimalToStringConverter(2, 14));
        
        IObservableValue<Boolean> observeSelectionbtnObrigatoriedadeDatNascObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnObrigatoriedadeDatNasc);

        IObservableValue<Object> obrigatoriedadeDatNascServicegetPreferenciaObserveValue = PojoProperties.value("obrigatoriedadeDatNasc").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionbtnObrigatoriedadeDatNascObserveWidget, obrigatoriedadeDatNascServicegetPreferenciaObserveValue, null, null);

        IObservableValue<Boolean> btnExibirMostrarCodigoFabricanteConsultaProdutosObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                btnExibirMostrarCodigoFabricanteConsultaProdutos);

        IObservableValue<Object> buscarCodigoFabricanteConsultaProdutosObserveValue = PojoProperties.value("buscarCodigoFabricanteConsultaProdutos").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(btnExibirMostrarCodigoFabricanteConsultaProdutosObserveWidget, buscarCodigoFabricanteConsultaProdutosObserveValue, null, null);
        IObservableValue<Boolean> observeSelectionbtnUtilizarSelecaoEtiquetaObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnUtilizarSelecaoEtiquetas);

        IObservableValue<Object> utilizarSelecaoEtiquetaServicegetPreferenciaObserveValue = PojoProperties.value("utilizarSelecaoModeloEtiqueta").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionbtnUtilizarSelecaoEtiquetaObserveWidget, utilizarSelecaoEtiquetaServicegetPreferenciaObserveValue, null, null);

        IObservableValue<Boolean> observeSelectionbtnObrigatoriedadeTelefoneObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                btnObrigatoriedadeTelefone);

        IObservableValue<Object> obrigatoriedadeTelefoneServicegetPreferenciaObserveValue = PojoProperties.value("obrigatoriedadeTelefone").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionbtnObrigatoriedadeTelefoneObserveWidget,
                obrigatoriedadeTelefoneServicegetPreferenciaObserveValue, null, null);
        IObservableValue<Boolean> observeSelectionbtnNaoAlterarValorVendaNotaCompraObserveWidget = (IObservableValue) WidgetProperties.selection().observe(
                btnNaoAlterarValorVendaNotaCompra);

        IObservableValue<Object> naoAlterarValorVendaNotaCompraServicegetPreferenciaObserveValue = PojoProperties.value("naoAlterarValorVendaNotaCompra")
                .observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionbtnNaoAlterarValorVendaNotaCompraObserveWidget, naoAlterarValorVendaNotaCompraServicegetPreferenciaObserveValue, null, null);
        
        IObservableValue<Boolean> observeSelectionbtnIncluirImpostosNotaCompraObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnIncluirImpostosNotaCompra);

        IObservableValue<Object> incluirImpostosNotaCompraServicegetPreferenciaObserveValue = PojoProperties.value("incluirImpostosNotaCompra")
                .observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionbtnIncluirImpostosNotaCompraObserveWidget, incluirImpostosNotaCompraServicegetPreferenciaObserveValue, null, null);
        
        IObservableValue<Boolean> observeSelectionbtnIncluirFreteCompraObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnConsiderarFreteNotaCompra);

        IObservableValue<Object> incluirFreteNotaCompraServicegetPreferenciaObserveValue = PojoProperties.value("incluirFreteNotaCompra")
                .observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(observeSelectionbtnIncluirFreteCompraObserveWidget, incluirFreteNotaCompraServicegetPreferenciaObserveValue, null, null);

        // The three radio selections feed one enum observable, so periodoGerenciamento receives
        // whichever option is selected, and the stored value checks the matching radio.
        SelectObservableValue<PeriodoGerenciamentoEnum> repoPeriodoGerenciamentoObservable = new SelectObservableValue();
        IObservableValue<Boolean> observeSelectionBtnDiarioObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnDiario);
        repoPeriodoGerenciamentoObservable.addOption(PeriodoGerenciamentoEnum.DIARIO, observeSelectionBtnDiarioObserveWidget);
        IObservableValue<Boolean> observeSelectionBtnSemanalObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnSemanal);
        repoPeriodoGerenciamentoObservable.addOption(PeriodoGerenciamentoEnum.SEMANAL, observeSelectionBtnSemanalObserveWidget);
        IObservableValue<Boolean> observeSelectionBtnMensalObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnMensal);
        repoPeriodoGerenciamentoObservable.addOption(PeriodoGerenciamentoEnum.MENSAL, observeSelectionBtnMensalObserveWidget);

        IObservableValue<Object> periodoGerenciamentoObserveValue = PojoProperties.value("periodoGerenciamento").observe(
                preferenciasService.getPreferencia());

        // The two-argument bindValue uses default strategies in both directions, like the explicit
        // null pairs elsewhere.
        bindingContext.bindValue(repoPeriodoGerenciamentoObservable, periodoGerenciamentoObserveValue);
        
        IObservableValue<Boolean> btnPedirCancelarDeliveryObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnPedirSenhaCancelarDelivery);

        IObservableValue<Object> senhaDeliveryHandlergetFornecedorTodasEmpresasObserveValue = PojoProperties.value("solicitarSenhaDelivery").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(btnPedirCancelarDeliveryObserveSelectionObserveWidget, senhaDeliveryHandlergetFornecedorTodasEmpresasObserveValue, null,
                null);
        
        // The cadastro fácil option is bound by selection to its enum property.
        IObservableValue<Object> observeTextComboCadastroFacilNaoImportarObserveWidget = ViewerProperties.singleSelection().observe(cvCadastroFacilImportar);

        IObservableValue<Object> cadastroFacilNaoImportarPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("cadastroFacilImportarDados")
                .observe(preferenciasService.getPreferencia());

        bindingContext.bindValue(observeTextComboCadastroFacilNaoImportarObserveWidget, cadastroFacilNaoImportarPreferenciasServicegetPreferenciaObserveValue, null, null);
        
        IObservableValue<String> observeTextTxtObservacoesPedidoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtObservacoesPedido);

        IObservableValue<Object> observacoesPedidoPreferenciaObserveValue = PojoProperties.value("observacoesPedido").observe(
                preferencia);

        bindingContext.bindValue(observeTextTxtObservacoesPedidoObserveWidget, observacoesPedidoPreferenciaObserveValue, null, null);

        IObservableValue<String> numeracaoInicialPedidoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumInicialPedido);

        IObservableValue<Object> preferenciasServicegetPreferenciaNumInicialPedidoObserveValue = PojoProperties.value("numInicialPedido").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(numeracaoInicialPedidoObserveTextObserveWidget, preferenciasServicegetPreferenciaNumInicialPedidoObserveValue, null, null);

        IObservableValue<String> numeracaoInicialPedidoCompraObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumInicialPedidoCompra);

        IObservableValue<Object> preferenciasServicegetPreferenciaNumInicialPedidoCompraObserveValue = PojoProperties.value("numInicialPedidoDeCompra").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(numeracaoInicialPedidoCompraObserveTextObserveWidget, preferenciasServicegetPreferenciaNumInicialPedidoCompraObserveValue, null, null);
        
        IObservableValue<String> observeTextTxtGrupoAcertoEntregadorObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtGrupoAcertoEntregador);

        IObservableValue<Object> grupoReceitaDespesaAcertoEntregadorPreferenciaObserveValue = PojoProperties.value("grupoReceitaDespesaAcertoEntregador.codigoDescricao").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(observeTextTxtGrupoAcertoEntregadorObserveWidget, grupoReceitaDespesaAcertoEntregadorPreferenciaObserveValue, null, null);
        
        IObservableValue<String> observeTextTxtNaturezaAcertoEntregadorObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtNaturezaAcertoEntregador);

        IObservableValue<Object> naturezaAcertoEntregadorPreferenciaObserveValue = PojoProperties.value("naturezaAcertoEntregador.codigoDescricao").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(observeTextTxtNaturezaAcertoEntregadorObserveWidget, naturezaAcertoEntregadorPreferenciaObserveValue, null, null);
        
        IObservableValue<String> observeTextTxtContaAcertoEntregadorObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtContaAcertoEntregador);

        IObservableValue<Object> contaPadraoAcertoEntregadorPreferenciaObserveValue = PojoProperties.value("contaPadraoAcertoEntregador.codigoDescricao").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(observeTextTxtContaAcertoEntregadorObserveWidget, contaPadraoAcertoEntregadorPreferenciaObserveValue, null, null);
        
        IObservableValue<Boolean> btnPedirSenhaVendaEstoqueReservadoObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnPedirSenhaVendaEstoqueReservado);

        IObservableValue<Object> senhaVendaEstoqueReservadoHandlergetFornecedorTodasEmpresasObserveValue = PojoProperties.value("solicitarSenhaVendaEstoqueReservado").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(btnPedirSenhaVendaEstoqueReservadoObserveSelectionObserveWidget, senhaVendaEstoqueReservadoHandlergetFornecedorTodasEmpresasObserveValue, null,
                null);
        
        IObservableValue<Boolean> btnSenhaPedidoOsObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnSenhaPedidoOs);

        IObservableValue<Object> btnSenhaPedidoOsHandlergetFornecedorTodasEmpresasObserveValue = PojoProperties.value("solicitarSenhaAlterarValorPedidoOrdem").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(btnSenhaPedidoOsObserveSelectionObserveWidget, btnSenhaPedidoOsHandlergetFornecedorTodasEmpresasObserveValue, null,
                null);
        
        IObservableValue<Boolean> btnSenhaCancelarVendasObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnSenhaCancelarVendas);

        IObservableValue<Object> btnSenhaCancelarVendasHandlergetFornecedorTodasEmpresasObserveValue = PojoProperties.value("solicitarSenhaCancelarVendas").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(btnSenhaCancelarVendasObserveSelectionObserveWidget, btnSenhaCancelarVendasHandlergetFornecedorTodasEmpresasObserveValue, null,
                null);
        
        IObservableValue<Boolean> btnSenhaSuprimentoSangriaObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnSenhaSuprimentoSangriaDeCaixa);

        IObservableValue<Object> btnSenhaSuprimentoSangriaHandlergetObserveValue = PojoProperties.value("solicitarSenhaSuprimentoSangriaDeCaixa").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(btnSenhaSuprimentoSangriaObserveSelectionObserveWidget, btnSenhaSuprimentoSangriaHandlergetObserveValue, null,
                null);
        if (ModuloHelper.containsCupomFiscalSAT()) {
            IObservableValue<Object> observeTextComboAmbienteSatObserveWidget = ViewerProperties.singleSelection().observe(cvAmbienteCfeSat);
            IObservableValue<Object> formaViewModelgetAmbienteSatObserveValue = PojoProperties.value("ambienteSAT").observe(
                    preferenciasService.getPreferencia());
            bindingContext.bindValue(observeTextComboAmbienteSatObserveWidget, formaViewModelgetAmbienteSatObserveValue, null, null);
            IObservableValue<Object> observeTextComboFormaEmissaoObserveWidget = ViewerProperties.singleSelection().observe(cvFormaEmissaoSat);
            IObservableValue<Object> formaViewModelgetFormaEmissaoObserveValue = PojoProperties.value("formaEmissaoSat").observe(
                    preferenciasService.getPreferencia());
            bindingContext.bindValue(observeTextComboFormaEmissaoObserveWidget, formaViewModelgetFormaEmissaoObserveValue, null, null);
            IObservableValue<Object> observeTextComboProvedorSatObserveWidget = ViewerProperties.singleSelection().observe(cvProvedorSat);
            IObservableValue<Object> provedorSatViewModelgetProvedorObserveValue = PojoProperties.value("provedorCfeSAT").observe(
                    preferenciasService.getPreferencia());
            bindingContext.bindValue(observeTextComboProvedorSatObserveWidget, provedorSatViewModelgetProvedorObserveValue, null, null);
            IObservableValue<Object> observeTextComboVersaoSatObserveWidget = ViewerProperties.singleSelection().observe(cvVersaoSat);
            IObservableValue<Object> formaViewModelgetVersaoSatObserveValue = PojoProperties.value("versaoSat").observe(
                    preferenciasService.getPreferencia());
            bindingContext.bindValue(observeTextComboVersaoSatObserveWidget, formaViewModelgetVersaoSatObserveValue, null, null);


            // These promissory-note bindings sit inside the SAT block, so they take effect only
            // when that module is installed.
            IObservableValue<Boolean> observeSelectionBtnMostrarRazaoSocialObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnInformNomeFantasia);
            IObservableValue<Object> mostrarRazaoSocialPromissoriaPreferenciaObserveValue = PojoProperties.value("mostrarNomeFantasiaPromissoria").observe(preferencia);
            bindingContext.bindValue(observeSelectionBtnMostrarRazaoSocialObserveWidget, mostrarRazaoSocialPromissoriaPreferenciaObserveValue, null, null);


            IObservableValue<Boolean> observeSelectionBtnImprimirCompParcelasObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnImprimirComprovanteParcelas);
            IObservableValue<Object> imprimirCompParcelasPreferenciaObserveValue = PojoProperties.value("imprimirComprovanteParcelas").observe(preferencia);
            bindingContext.bindValue(observeSelectionBtnImprimirCompParcelasObserveWidget, imprimirCompParcelasPreferenciaObserveValue, null, null);
            
            
            IObservableValue<Boolean> btnConsultaAutomaticaSatObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnConsultaAutomaticaStatusSat);

            IObservableValue<Object> consultaAutomaticaSatHandlerObserveValue = PojoProperties.value("consultaAutomaticaStatusSat").observe(
                    preferenciasService.getPreferencia());

            bindingContext.bindValue(btnConsultaAutomaticaSatObserveSelectionObserveWidget, consultaAutomaticaSatHandlerObserveValue, null,
                    null);

            IObservableValue<Integer> observeSelectionspnIntervaloConsultaSatObserveWidget = (IObservableValue) WidgetProperties.selection().observe(spnIntervaloConsultaSat);

            IObservableValue<Object> intervaloConsultaSAtHandlergetPreferenciaObserveValue = PojoProperties.value("tempoIntervaloConsultaSat").observe(
                    preferenciasService.getPreferencia());

            bindingContext.bindValue(observeSelectionspnIntervaloConsultaSatObserveWidget, intervaloConsultaSAtHandlergetPreferenciaObserveValue, null, null);
        }
        
        IObservableValue<Boolean> btnPedirSenhaParaBloquearParcelamentoClienteObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnPedirSenhaParaBloquearParcelamentoCliente);

        IObservableValue<Object> senhabtnBloquearParcelamentoClienteHandlergetFornecedorTodasEmpresasObserveValue = PojoProperties.value("solicitarSenhaBloquearParcelamentoCliente").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(btnPedirSenhaParaBloquearParcelamentoClienteObserveSelectionObserveWidget, senhabtnBloquearParcelamentoClienteHandlergetFornecedorTodasEmpresasObserveValue, null, null);
        
        IObservableValue<Boolean> btnPedirSenhaCancelarItemContaGourmetObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnPedirSenhaCancelarItemContaGourmet);

        IObservableValue<Object> pedirSenhaCancelarItemContaGourmetHandlergetFornecedorTodasEmpresasObserveValue = PojoProperties.value("informarSenhaCancelarItemContaCliente").observe(
                preferenciasService.getPreferencia());

        bindingContext.bindValue(btnPedirSenhaCancelarItemContaGourmetObserveSelectionObserveWidget, pedirSenhaCancelarItemContaGourmetHandlergetFornecedorTodasEmpresasObserveValue, null, null);
        
        // The context returned collects the bindings made above. The one created in
        // cteFinanceiroBinding is separate and is not part of it.
        return bindingContext;
	}

	/**
	 * Binds the CT-e financial defaults when that module is installed, then the quotation boxes,
	 * the default currency description and the delivery observations. All of them go into a
	 * context of its own, which it returns.
	 */
	protected DataBindingContext cteFinanceiroBinding() {
		DataBindingContext bindingContext = new DataBindingContext();
		if (ModuloHelper.containsConhecimentoTransporte()) {
		IObservableValue<Object> observeTextTxtContaPadraoCteObserveWidget = (IObservableValue) WidgetProperties.text(SWT.NONE)
				.observe(txtContaBaixaCte);
		IObservableValue<Object> contaPadraoCtePreferenciaObserveValue = PojoProperties.value("contaPadraoCte.codigoDescricao")
				.observe(preferencia);
		bindingContext.bindValue(observeTextTxtContaPadraoCteObserveWidget, contaPadraoCtePreferenciaObserveValue, null,
				null);
		IObservableValue<Object> observeTextTxtGrupoPadraoCteObserveWidget = (IObservableValue) WidgetProperties.text(SWT.NONE)
				.observe(txtGrupoPadraoCte);
		IObservableValue<Object> grupoCTePreferenciaObserveValue = PojoProperties.value("grupoCte.codigoDescricao")
				.observe(preferencia);
		bindingContext.bindValue(observeTextTxtGrupoPadraoCteObserveWidget, grupoCTePreferenciaObserveValue, null, null);
		IObservableValue<Object> observeTextTxtNaturezaPadraoCteObserveWidget = (IObservableValue) WidgetProperties.text(SWT.NONE)
				.observe(txtNaturezaCte);
		IObservableValue<Object> naturezaPadraoCtePreferenciaObserveValue = PojoProperties.value("naturezaPadraoCte.codigoDescricao")
				.observe(preferencia);
		bindingContext.bindValue(observeTextTxtNaturezaPadraoCteObserveWidget, naturezaPadraoCtePreferenciaObserveValue,
				null, null);
		IObservableValue<Boolean> btnGerenciarContasCteObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.selection()
				.observe(btnGerenciarContasCte);
		IObservableValue<Object> gerenciarContaCteObserveValue = PojoProperties.value("gerenciarContasCte")
				.observe(preferencia);
		bindingContext.bindValue(btnGerenciarContasCteObserveSelectionObserveWidget, gerenciarContaCteObserveValue,
				null, null);
		}
		// The quotation bindings are made here for every installation. The listener in
		// sectionCondicional keeps the block option dependent on the mandatory one.
		IObservableValue<Boolean> observeSelectionBtnObrigatorioInformarCotacaoDiariaObserveWidget = (IObservableValue) WidgetProperties.selection()
				.observe(btnObrigatrioInformarO);
		IObservableValue<Object> obrigatorioInformarValorCotacaoDiaServicegetPreferenciaObserveValue = PojoProperties.value("obrigatorioInformarValorCotacaoDia")
				.observe(preferenciasService.getPreferencia());
		bindingContext.bindValue(observeSelectionBtnObrigatorioInformarCotacaoDiariaObserveWidget,
				obrigatorioInformarValorCotacaoDiaServicegetPreferenciaObserveValue, null, null);
		IObservableValue<Boolean> observeSelectionbtnBloquearCampoCotacaoObserveWidget = (IObservableValue) WidgetProperties.selection()
				.observe(btnBloquearCampoCotacao);
		IObservableValue<Object> bloquearCampoCotacaoFormaPagamentoServicegetPreferenciaObserveValue = PojoProperties.value("bloquearCampoCotacaoFormaPagamento")
				.observe(preferenciasService.getPreferencia());
		bindingContext.bindValue(observeSelectionbtnBloquearCampoCotacaoObserveWidget,
				bloquearCampoCotacaoFormaPagamentoServicegetPreferenciaObserveValue, null, null);
		// The currency description uses SWT.NONE and is display-only. The currency buttons change
		// the model and rebuild the bindings to refresh it.
		IObservableValue<String> txtMoedaPadraoObserveSelectionObserveWidget = (IObservableValue) WidgetProperties.text(SWT.NONE).observe(txtMoedaPadrao);
		IObservableValue<Object> moedaPadraoPreferenciasServicegetPreferenciaObserveValue = PojoProperties.value("moedaPadrao.descricao").observe(preferenciasService.getPreferencia());
		bindingContext.bindValue(txtMoedaPadraoObserveSelectionObserveWidget, moedaPadraoPreferenciasServicegetPreferenciaObserveValue, null, null);
		IObservableValue<String> observeTextTxtObservacoesDeliveryObserveWidget = (IObservableValue) WidgetProperties.text(SWT.Modify)
				.observe(txtObservacoesDelivery);
		IObservableValue<Object> observacoesDeliveryPreferenciaObserveValue = PojoProperties.value("observacoesDelivery")
				.observe(preferencia);
		bindingContext.bindValue(observeTextTxtObservacoesDeliveryObserveWidget,
				observacoesDeliveryPreferenciaObserveValue, null, null);
		return bindingContext;
	}

	/*
	 * Revokes the reserved-products report permission from every role when none
	 * of the reserved-stock preferences is enabled.
	 */
	private void validarPreferenciaEstoqueReservado() {
		if (!preferenciasService.getPreferencia().isExibirColunasEstoqueReservadoDisponivel()
				&& !preferenciasService.getPreferencia().isExibirColunasEstoqueTotal() && !preferenciasService.getPreferencia().isNaoPermitirVendaEstoqueReservado()) {
			// This runs only after a successful save and only revokes the permission. Turning a
			// reserved-stock option back on does not grant the permission again from here.
			new PapelService().alterarPermissaoEmTodosPapeis("permissaoRelatorioProdutosReservados", false);
		}
	}
}
