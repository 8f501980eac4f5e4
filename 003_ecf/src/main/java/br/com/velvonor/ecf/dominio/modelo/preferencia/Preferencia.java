/*
 * Holds a company's program-wide settings as one flat JPA entity, with a column per option and no
 * logic beyond accessors. The empresa reference defaults to EmpresaHelper.getEmpresaLogada() at
 * construction, so a new settings row belongs to the company in session. The options come in
 * families that repeat per document kind: environment and issuing-mode enums, default Conta,
 * GrupoDespesaReceita and Natureza references, starting numbers and series, and mail-server
 * credentials. Nothing here derives one setting from another.
 */
package br.com.velvonor.ecf.dominio.modelo.preferencia;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.cfe.enums.AmbienteCupomFiscalEnum;
import br.com.velvonor.ecf.dominio.modelo.cfe.enums.ModoSATEnum;
import br.com.velvonor.ecf.dominio.modelo.cfe.enums.ProvedorCfeSATEnum;
import br.com.velvonor.ecf.dominio.modelo.cfe.enums.VersaoSATEnum;
import br.com.velvonor.ecf.dominio.modelo.cfop.CFOP;
import br.com.velvonor.ecf.dominio.modelo.conta.Conta;
import br.com.velvonor.ecf.dominio.modelo.cte.enuns.AmbienteConhecimentoTransporteEnum;
import br.com.velvonor.ecf.dominio.modelo.cte.enuns.FormaEmissaoCteEnum;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.grupoDespesaReceita.GrupoDespesaReceita;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifestoEnum.AmbienteManifestoEnum;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifestoEnum.EmissorManifestoEnum;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifestoEnum.TipoEmissaoManifestoEnum;
import br.com.velvonor.ecf.dominio.modelo.moeda.Moeda;
import br.com.velvonor.ecf.dominio.modelo.natureza.Natureza;
import br.com.velvonor.ecf.dominio.modelo.produto.cadastrofacil.CadastroFacilImportarDadosEnum;
import br.com.velvonor.ecf.dominio.modelo.servico.Servico;
import br.com.velvonor.emissordoc.aplicacao.enuns.AmbienteEnum;
import br.com.velvonor.emissornfse.shared.enums.AmbienteNFSeEnum;
import br.com.velvonor.emissornfse.shared.enums.MunicipiosProvedoresNFSeEnum;
import br.com.velvonor.emissornfse.shared.enums.ProvedorNFSeEnum;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * The annotations are on fields, so JPA uses field access and each column takes its name from the
 * field exactly as spelled. Renaming any field points it at a different column.
 */
@Entity
public class Preferencia implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * IDENTITY generation leaves id null until the insert, so an unsaved settings object reports a
	 * null id.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Every primitive boolean here starts false on a new object except operadorXis, which is
	 * initialised to true. A fresh settings row therefore has every other switch off.
	 */
	private boolean abrirDialogInformacoesCliente;

	private boolean alertarVendedor;

	private boolean alterarDataPdv;

	/**
	 * Enum settings are stored as the constant's name, not its position. Reordering constants is
	 * harmless, but renaming or removing one leaves stored rows that no longer match any constant.
	 * Each enum field starts null.
	 */
	@Enumerated(EnumType.STRING)
	private AmbienteEnum ambiente;

	@Enumerated(EnumType.STRING)
	private AmbienteConhecimentoTransporteEnum ambienteCte;

	@Enumerated(EnumType.STRING)
	private AmbienteManifestoEnum ambienteMdfe;

	/**
	 * ambienteNfc reuses the AmbienteEnum type of ambiente but has its own column, so the two
	 * environments are set independently.
	 */
	@Enumerated(EnumType.STRING)
	private AmbienteEnum ambienteNfc;

	@Enumerated(EnumType.STRING)
	private AmbienteNFSeEnum ambienteNfse;

	@Enumerated(EnumType.STRING)
	private AmbienteCupomFiscalEnum ambienteSAT;

	/**
	 * ambosOperador is one of four operator switches, alongside nullOperador, operadorAsterisco
	 * and operadorXis. Nothing in this class makes them mutually exclusive, so two or more can be
	 * true at once.
	 */
	private boolean ambosOperador;

	/**
	 * aposTristaDiasCrediario, diaAtualCrediario and ultimoDiaMesCrediario are separate booleans
	 * beside the Integer diaVencimentoCrediario. This class does not require exactly one of them
	 * to be chosen.
	 */
	private boolean aposTristaDiasCrediario;

	private boolean baixaAutomaticaNota;

	private boolean bloquearCampoCotacaoFormaPagamento;

	private boolean buscaAutomaticaEquipamentosAoDigitar;

	private boolean buscaAutomaticaProdutosAoDigitar;

	private boolean buscarCodigoFabricanteConsultaProdutos;

	/**
	 * Unlike the boolean options, this starts null, so readers must handle the case where no
	 * choice has been made.
	 */
	@Enumerated(EnumType.STRING)
	private CadastroFacilImportarDadosEnum cadastroFacilImportarDados;

	private boolean caixaOcultarEstornos;

	/**
	 * The backup path is plain text; nothing here checks that it exists or can be written.
	 */
	private String caminhoPadraoBackupDiario;

	/**
	 * carencia, juroAM, juroDiario and multa are exact BigDecimals that start null. Any
	 * calculation reading them must treat null as unset rather than as zero.
	 */
	private BigDecimal carencia;

	@ManyToOne
	private CFOP cfopPadraoNfc;

	/**
	 * codigoSequencialAtual, gerarCodigoSequencial and qtdDigitosGerador together hold the
	 * sequential-code setting. This entity only stores the current value and never advances it, so
	 * any increment must be written back through setCodigoSequencialAtual.
	 */
	private Integer codigoSequencialAtual;

	private String codigoTributacaoMunicipio;

	/**
	 * This switch pairs with tempoIntervaloConsultaSat, an Integer that stays null until set. No
	 * unit for the interval is recorded here.
	 */
	private boolean consultaAutomaticaStatusSat;

	/**
	 * There is one default Conta per operation named in each field. No cascade is declared, so
	 * each referenced Conta must already be persistent when this row is saved. A missing default
	 * reads as null.
	 */
	@ManyToOne
	private Conta contaPadraoAcertoEntregador;

	@ManyToOne
	private Conta contaPadraoAuxiliar;

	@ManyToOne
	private Conta contaPadraoAuxiliarServico;

	@ManyToOne
	private Conta contaPadraoCfe;

	@ManyToOne
	private Conta contaPadraoContaGourmet;

	@ManyToOne
	private Conta contaPadraoCte;

	@ManyToOne
	private Conta contaPadraoDevolucao;

	@ManyToOne
	private Conta contaPadraoNfc;

	@ManyToOne
	private Conta contaPadraoNfs;

	@ManyToOne
	private Conta contaPadraoNota;

	@ManyToOne
	private Conta contaPadraoNotaCompra;

	@ManyToOne
	private Conta contaPadraoPedido;

	@ManyToOne
	private Conta contaPadraoValeCredito;

	/**
	 * The column is named after contaPadraoValeFuncioanrio exactly as written, and the getter and
	 * setter carry the same spelling. Changing the name changes the mapped column as well.
	 */
	@ManyToOne
	private Conta contaPadraoValeFuncioanrio;

	@ManyToOne
	private Conta contaPadraoValeSalarios;

	/**
	 * The getter for this field is getControlarEstoque. JavaBeans introspection and Jackson both
	 * accept a get prefix on a primitive boolean, so the property name stays controlarEstoque. The
	 * same holds for the other get-prefixed boolean getters here.
	 */
	private boolean controlarEstoque;

	private boolean corPdvAlterada;

	/**
	 * The accountant's CPF or CNPJ and name are unvalidated strings; nothing here checks digits or
	 * length.
	 */
	private String cpfCnpjContabilidade;

	private boolean cpfNota;

	private boolean creditoApenasCrediario;

	/**
	 * dataSVC and dataScan are TIMESTAMP columns that keep the time of day and start null. Their
	 * getters hand out the stored Date object itself.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	private Date dataSVC;

	@Temporal(TemporalType.TIMESTAMP)
	private Date dataScan;

	private String descricaoPadraoVales;

	private boolean diaAtualCrediario;

	/**
	 * diasClienteInerte, diasDevolucaoCondicional and diasProdutoInerte are day counts held as
	 * Integer, so a null (never set) is distinct from 0. Unboxing a null throws
	 * NullPointerException.
	 */
	private Integer diasClienteInerte;

	private Integer diasDevolucaoCondicional;

	private Integer diasProdutoInerte;

	/**
	 * This is a boxed Integer with no range check. The setter accepts 0, negatives or values above
	 * 31 unchanged.
	 */
	private Integer diaVencimentoCrediario;

	private boolean editarContato;

	private String emailAverbacao;

	/**
	 * This initializer runs on every construction of the class, not only when a new settings row
	 * is created.
	 */
	@ManyToOne
	private Empresa empresa = EmpresaHelper.getEmpresaLogada();

	/**
	 * The primary mail account is spread over enderecoEmail, enderecoServidorEmail,
	 * portaServidorEmail, usuarioEmail, senhaEmail and tipoEmail. The secondary account repeats
	 * the same set with the Secundario suffix, and the two sets are independent columns.
	 */
	private String enderecoEmail;

	private String enderecoEmailSecundario;

	private String enderecoServidorEmail;

	private String enderecoServidorEmailSecundario;

	private boolean enviarEmailAutomaticamentePedidoCompra;

	private boolean enviarEmailPedidoAutomaticamente;

	/**
	 * There is one automatic-sending switch per document type. Their getters mix prefixes, for
	 * example getEnvioAutomaticoDanfe but isEnvioAutomaticoMDFe, so calls must use each name
	 * exactly as declared.
	 */
	private boolean envioAutomaticoDacte;

	private boolean envioAutomaticoDanfe;

	private boolean envioAutomaticoDanfeNfc;

	private boolean envioAutomaticoMDFe;

	private boolean envioAutomaticoRPS;

	/**
	 * The exibir switches only store display choices; nothing in this class applies them.
	 */
	private boolean exibirApenasClientesVinculadosAoFuncionario;

	private boolean exibirColunasEstoqueReservadoDisponivel;

	private boolean exibirColunasEstoqueTotal;

	private boolean exibirEstoqueMinimo;

	private boolean exibirEstoqueVermelho;

	private boolean exibirEstoqueZerado;

	private boolean exibirLocalizacaoAuxiliarDelivery;

	private boolean exibirLocalizacaoProdutoPedido;

	private boolean exibirValoresAjusteManual;

	private boolean flagGeracaoContas;

	private boolean flagGerarConteudoXml;

	/**
	 * forma and formaNfce are plain strings that accept any text. formaCte, formaEmissaoSat and
	 * formaMdfe are enums stored by constant name, so they only take their declared values.
	 */
	private String forma;

	@Enumerated(EnumType.STRING)
	private FormaEmissaoCteEnum formaCte;

	@Enumerated(EnumType.STRING)
	private ModoSATEnum formaEmissaoSat;

	@Enumerated(EnumType.STRING)
	private TipoEmissaoManifestoEnum formaMdfe;

	private String formaNfce;

	private boolean formatarCasasAposVigQtEstoque;

	private boolean gerarCodigoSequencial;

	private boolean gerarMovimentacaoPagamentoEntregador;

	private boolean gerenciarContasCte;

	/**
	 * grupo, with no suffix, is a separate reference from all the suffixed GrupoDespesaReceita
	 * defaults. Like the Conta and Natureza families, each entry covers one operation and starts
	 * null.
	 */
	@ManyToOne
	private GrupoDespesaReceita grupo;

	@ManyToOne
	private GrupoDespesaReceita grupoContaGourmet;

	@ManyToOne
	private GrupoDespesaReceita grupoCte;

	@ManyToOne
	private GrupoDespesaReceita grupoPadraoAuxiliar;

	@ManyToOne
	private GrupoDespesaReceita grupoPadraoAuxiliarServico;

	@ManyToOne
	private GrupoDespesaReceita grupoPadraoCfe;

	@ManyToOne
	private GrupoDespesaReceita grupoPadraoDevolucao;

	@ManyToOne
	private GrupoDespesaReceita grupoPadraoNfc;

	@ManyToOne
	private GrupoDespesaReceita grupoPadraoNfs;

	@ManyToOne
	private GrupoDespesaReceita grupoPadraoValeCredito;

	@ManyToOne
	private GrupoDespesaReceita grupoPadraoValeFuncionario;

	@ManyToOne
	private GrupoDespesaReceita grupoReceitaDespesaAcertoEntregador;

	@ManyToOne
	private GrupoDespesaReceita grupoReceitaDespesaNotaCompra;

	@ManyToOne
	private GrupoDespesaReceita grupoReceitaDespesaPedido;

	@ManyToOne
	private GrupoDespesaReceita grupoReceitaDespesaValeSalarios;

	private boolean habilitarTrocaVendedor;

	@Lob
	private byte[] imagem;

	@Lob
	private byte[] imagemEcf;

	private boolean impressaoAutomaticaBoletoGerado;

	private boolean imprimirComprovanteParcelas;

	/**
	 * incluirFreteNotaCompra and incluirImpostosNotaCompra are separate switches, so either, both
	 * or neither can be on.
	 */
	private boolean incluirFreteNotaCompra;

	private boolean incluirImpostosNotaCompra;

	private String infComplementarNfce;

	private String infComplementarNfe;

	private boolean informarResponsavelOS;

	/**
	 * The informarSenha switches, like solicitarSenha further down, are booleans.
	 * senhaCreditoCliente and senhaOperacoesCaixa are booleans too, while senhaCancelarItem holds
	 * text.
	 */
	private boolean informarSenhaAlterarDataBaixaConta;

	private boolean informarSenhaAlterarDataConta;

	private boolean informarSenhaAlterarEstoque;

	private boolean informarSenhaAlterarValorCompra;

	private boolean informarSenhaCancelarConta;

	private boolean informarSenhaCancelarItem;

	private boolean informarSenhaCancelarItemContaCliente;

	private boolean informarSenhaDescontoVenda;

	private boolean informarSenhaPedidoInadimplentes;

	private boolean informarSenhaTabelaPreco;

	private boolean informarSenhaValorAbaixoMinimo;

	private boolean informarSenhaVendaClienteCrediarioVencido;

	private boolean informarSenhaVendaEstoqueMinimoAtingido;

	/**
	 * insercaoUnitariaServico, inserirProdutoUnitarioNfe and inserirProdutoUnitarioPedido are kept
	 * apart per document kind, so one can be on while the others are off.
	 */
	private boolean insercaoUnitariaServico;

	private boolean inserirProdutoUnitarioNfe;

	private boolean inserirProdutoUnitarioPedido;

	/**
	 * juroAM and juroDiario are independent values. Nothing here converts one into the other or
	 * checks that they agree.
	 */
	private BigDecimal juroAM;

	private BigDecimal juroDiario;

	private String justificativaContingencia;

	/**
	 * This is a nullable Integer; its unit is not recorded in this class.
	 */
	private Integer larguraDetalhesProdutoPdv;

	/**
	 * mensagemCupom and mensagemEtiqueta are free texts with the JPA default length of 255 under
	 * DDL generation.
	 */
	private String mensagemCupom;

	private String mensagemEtiqueta;

	/**
	 * The default currency is a reference that starts null.
	 */
	@ManyToOne
	private Moeda moedaPadrao;

	private boolean mostrarNomeFantasiaPromissoria;

	private boolean movBancariaOcultarEstornos;

	private BigDecimal multa;

	/**
	 * municipioNFSe and provedorNFSe are stored by name and set independently. Nothing here checks
	 * that the municipality and provider form a consistent pair.
	 */
	@Enumerated(EnumType.STRING)
	private MunicipiosProvedoresNFSeEnum municipioNFSe;

	/**
	 * The nao switches are phrased in the negative, so their false default is the state where the
	 * named restriction is not applied.
	 */
	private boolean naoAlterarValorVendaNotaCompra;

	private boolean naoAtualizarVersao;

	private boolean naoExibirAdicionaisProduto;

	private boolean naoExibirEmailsEnvio;

	private boolean naoPermitirVendaEstoqueReservado;

	/**
	 * There is one default Natureza per operation named in the field. Each is eager-loaded, has no
	 * cascade, and starts null.
	 */
	@ManyToOne
	private Natureza naturezaAcertoEntregador;

	@ManyToOne
	private Natureza naturezaNotaCompra;

	@ManyToOne
	private Natureza naturezaPadraoAuxiliar;

	@ManyToOne
	private Natureza naturezaPadraoAuxiliarServico;

	@ManyToOne
	private Natureza naturezaPadraoCfe;

	@ManyToOne
	private Natureza naturezaPadraoContaGourmet;

	@ManyToOne
	private Natureza naturezaPadraoCte;

	@ManyToOne
	private Natureza naturezaPadraoDevolucao;

	@ManyToOne
	private Natureza naturezaPadraoNfc;

	@ManyToOne
	private Natureza naturezaPadraoNfs;

	@ManyToOne
	private Natureza naturezaPadraoNota;

	@ManyToOne
	private Natureza naturezaPadraoValeCredito;

	@ManyToOne
	private Natureza naturezaPadraoValeFuncionario;

	@ManyToOne
	private Natureza naturezaPedido;

	@ManyToOne
	private Natureza naturezaValeSalarios;

	private String nomeContabilidade;

	private String nomeImagem;

	private String nomeImagemEcf;

	private boolean notificarCompromissos;

	private boolean nullOperador;

	/**
	 * The numInicial values are Long and null until set, one per document series. This class
	 * stores them only and never compares them with numbers already issued.
	 */
	private Long numInicialCte;

	private Long numInicialLoteRps;

	private Long numInicialMdf;

	private Long numInicialNfc;

	private Long numInicialNfe;

	private Long numInicialPedido;

	private Long numInicialPedidoDeCompra;

	private Long numInicialRps;

	/**
	 * numeroCasasAposVirgulaMoeda and numeroCasasAposVirgulaValorUnitario are ints that default to
	 * 0 places, while numeroCasasAposVirgulaQuantidade is an Integer that starts null. On a fresh
	 * object the quantity getter returns null, and unboxing it into an int throws
	 * NullPointerException.
	 */
	private int numeroCasasAposVirgulaMoeda;

	private Integer numeroCasasAposVirgulaQuantidade;

	private int numeroCasasAposVirgulaValorUnitario;

	/**
	 * numeroParcelasCrediario and qtdDiasToleranciaCrediario are Integers with no range check.
	 * permitirToleranciaCrediario is the separate switch beside the day count, and nothing here
	 * ties the two together.
	 */
	private Integer numeroParcelasCrediario;

	private boolean obrigatoriedadeDatNasc;

	private boolean obrigatoriedadeTelefone;

	private boolean obrigatorioInformarValorCotacaoDia;

	/**
	 * observacoesDelivery and observacoesPedido are independent default texts, each limited to 255
	 * characters under default DDL generation.
	 */
	private String observacoesDelivery;

	private String observacoesPedido;

	private boolean ocultarInfoAdicional;

	/**
	 * operadorAsterisco starts false, while the operadorXis initialiser below makes that operator
	 * the only one on for a new row.
	 */
	private boolean operadorAsterisco;

	/** "2x1" reads as two units of code 1 (the preference screen's operator on by default). */
	private boolean operadorXis = true;

	/**
	 * This enum starts null and is stored by constant name.
	 */
	@Enumerated(EnumType.STRING)
	private PeriodoGerenciamentoEnum periodoGerenciamento;

	/**
	 * periodoTesteAtivado and periodoTesteDataFinal are stored separately. Nothing here clears the
	 * flag when the end date passes.
	 */
	private boolean periodoTesteAtivado;

	@Temporal(TemporalType.TIMESTAMP)
	private Date periodoTesteDataFinal;

	private boolean permitirSelecaoEnderecoAdicional;

	private boolean permitirToleranciaCrediario;

	/**
	 * The port is stored as text. Converting it to a number, and handling non-numeric text, is
	 * left to the code that reads it.
	 */
	private String portaServidorEmail;

	private String portaServidorEmailSecundario;

	/**
	 * provedorCfeSAT, versaoSat, formaEmissaoSat and ambienteSAT are four separate enum columns.
	 * This class does not check that they form a valid combination.
	 */
	@Enumerated(EnumType.STRING)
	private ProvedorCfeSATEnum provedorCfeSAT;

	@Enumerated(EnumType.STRING)
	private ProvedorNFSeEnum provedorNFSe;

	private boolean provisaoAutomaticaDuplicata;

	private Integer qtdDiasToleranciaCrediario;

	private Integer qtdDigitosGerador;

	private boolean realizarMovimentacaoAposAcerto;

	private boolean reportarErroSuporte;

	/**
	 * This is the only password held as text among the prompt-related options.
	 */
	private String senhaCancelarItem;

	private boolean senhaCreditoCliente;

	private String senhaEmail;

	private String senhaEmailSecundario;

	private boolean senhaOperacoesCaixa;

	/**
	 * Series are Integer for serieCte, serieMdf, serieNfc and serieNfe but String for serieNfs, so
	 * only the NFS-e series can hold non-numeric text.
	 */
	private Integer serieCte;

	private Integer serieMdf;

	private Integer serieNfc;

	private Integer serieNfe;

	private String serieNfs;

	/**
	 * The default service is an eager-loaded reference with no cascade.
	 */
	@ManyToOne
	private Servico servicoPadrao;

	private boolean solicitarCofirmacaoFechamentoPontoDeVendas;

	private boolean solicitarSenhaAlterarValorFechamentoCaixa;

	private boolean solicitarSenhaAlterarValorPedidoOrdem;

	private boolean solicitarSenhaBloquearParcelamentoCliente;

	private boolean solicitarSenhaBuscarProduto;

	private boolean solicitarSenhaCancelarVendas;

	private boolean solicitarSenhaDelivery;

	private boolean solicitarSenhaModificarVendedor;

	private boolean solicitarSenhaSuprimentoSangriaDeCaixa;

	private boolean solicitarSenhaVendaEstoqueReservado;

	private boolean solicitarVisualizarPromissoria;

	@JsonProperty
	private BigDecimal taxaServicoVendas;

	private boolean telaCheia;

	private Integer tempoIntervaloConsultaSat;

	/**
	 * tipoDescontoPadrao and tipoTaxaServicoPadrao are enums stored by name that start null.
	 */
	@Enumerated(EnumType.STRING)
	private TipoDescontoEnum tipoDescontoPadrao;

	/**
	 * tipoEmail and tipoEmailSecundario share TipoEmailEnum but are set independently for the two
	 * mail accounts.
	 */
	@Enumerated(EnumType.STRING)
	private TipoEmailEnum tipoEmail;

	@Enumerated(EnumType.STRING)
	private TipoEmailEnum tipoEmailSecundario;

	@Enumerated(EnumType.STRING)
	private EmissorManifestoEnum tipoEmissorMdfe;

	private boolean tipoPagamentoInformacaoAdicional;

	@Enumerated(EnumType.STRING)
	private TipoTaxaServicoPreferenciaEnum tipoTaxaServicoPadrao;

	/**
	 * transmitirAoSalvar and transmitirAoSalvarNFS are primitive and default to false.
	 * transmitirAoSalvarCte and transmitirAoSalvarMdfe are Boolean and start null, so if
	 * (p.getTransmitirAoSalvarCte()) on a fresh object throws NullPointerException, while
	 * Boolean.TRUE.equals(...) treats null as false.
	 */
	private boolean transmitirAoSalvar;

	private Boolean transmitirAoSalvarCte;

	private Boolean transmitirAoSalvarMdfe;

	private boolean transmitirAoSalvarNFS;

	/**
	 * This TIMESTAMP keeps the time of day and starts null.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	private Date ultimaConsultaNSU;

	private boolean ultimoDiaMesCrediario;

	private String usuarioEmail;

	private String usuarioEmailSecundario;

	private boolean utilizarCodigoFabricante;

	/**
	 * utilizarComissaoProduto and utilizarComissaoVendedor are independent, so both commission
	 * modes can be on at once.
	 */
	private boolean utilizarComissaoProduto;

	private boolean utilizarComissaoVendedor;

	private boolean utilizarFotoProdutoPdv;

	private boolean utilizarLotePedido;

	private boolean utilizarNcmPedido;

	private boolean utilizarNomeFantasia;

	private boolean utilizarSelecaoModeloEtiqueta;

	private boolean utilizarTabelaPreco;

	private boolean utilizarTabelaPrecoProduto;

	/**
	 * There is one service-fee switch per sale channel, beside taxaServicoVendas and
	 * tipoTaxaServicoPadrao. Nothing here applies the fee.
	 */
	private boolean utilizarTaxaServicoAuxiliarVenda;

	private boolean utilizarTaxaServicoComanda;

	private boolean utilizarTaxaServicoDeliveryBalcao;

	private boolean utilizarTaxaServicoDeliveryEntrega;

	private boolean utilizarTaxaServicoNFCe;

	private boolean utilizarTaxaServicoNFe;

	private boolean utilizarTaxaServicoSAT;

	private boolean utilizarValorPrazo;

	/**
	 * validarEstoqueInsuficiente and validarEstoqueInsuficienteOrcamento are separate, so stock
	 * can be checked for sales but not quotes, or the other way round.
	 */
	private boolean validarEstoqueInsuficiente;

	private boolean validarEstoqueInsuficienteOrcamento;

	private boolean validarTaxaEntrega;

	/**
	 * The suggested discount is an exact BigDecimal that starts null.
	 */
	private BigDecimal valorSugestaoDescontoVenda;

	private boolean verificarNotasDestinadasIniciarSistema;

	private boolean verificarTransmissaoNfceContingencia;

	/**
	 * versaoNaoAtualizar is text paired with the naoAtualizarVersao switch. Nothing here keeps the
	 * two in step.
	 */
	private String versaoNaoAtualizar;

	@Enumerated(EnumType.STRING)
	private VersaoSATEnum versaoSat;

	/**
	 * Returns null until the row has been inserted.
	 */
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public boolean isAbrirDialogInformacoesCliente() {
		return abrirDialogInformacoesCliente;
	}

	public void setAbrirDialogInformacoesCliente(boolean abrirDialogInformacoesCliente) {
		this.abrirDialogInformacoesCliente = abrirDialogInformacoesCliente;
	}

	public boolean isAlertarVendedor() {
		return alertarVendedor;
	}

	public void setAlertarVendedor(boolean alertarVendedor) {
		this.alertarVendedor = alertarVendedor;
	}

	public boolean getAlterarDataPdv() {
		return alterarDataPdv;
	}

	public void setAlterarDataPdv(boolean alterarDataPdv) {
		this.alterarDataPdv = alterarDataPdv;
	}

	public AmbienteEnum getAmbiente() {
		return ambiente;
	}

	public void setAmbiente(AmbienteEnum ambiente) {
		this.ambiente = ambiente;
	}

	public AmbienteConhecimentoTransporteEnum getAmbienteCte() {
		return ambienteCte;
	}

	public void setAmbienteCte(AmbienteConhecimentoTransporteEnum ambienteCte) {
		this.ambienteCte = ambienteCte;
	}

	public AmbienteManifestoEnum getAmbienteMdfe() {
		return ambienteMdfe;
	}

	public void setAmbienteMdfe(AmbienteManifestoEnum ambienteMdfe) {
		this.ambienteMdfe = ambienteMdfe;
	}

	public AmbienteEnum getAmbienteNfc() {
		return ambienteNfc;
	}

	public void setAmbienteNfc(AmbienteEnum ambienteNfc) {
		this.ambienteNfc = ambienteNfc;
	}

	public AmbienteNFSeEnum getAmbienteNfse() {
		return ambienteNfse;
	}

	public void setAmbienteNfse(AmbienteNFSeEnum ambienteNfse) {
		this.ambienteNfse = ambienteNfse;
	}

	public AmbienteCupomFiscalEnum getAmbienteSAT() {
		return ambienteSAT;
	}

	public void setAmbienteSAT(AmbienteCupomFiscalEnum ambienteSAT) {
		this.ambienteSAT = ambienteSAT;
	}

	public boolean isAmbosOperador() {
		return ambosOperador;
	}

	public void setAmbosOperador(boolean ambosOperador) {
		this.ambosOperador = ambosOperador;
	}

	/**
	 * The getter uses the get prefix; the property is still read as aposTristaDiasCrediario.
	 */
	public boolean getAposTristaDiasCrediario() {
		return aposTristaDiasCrediario;
	}

	public void setAposTristaDiasCrediario(boolean aposTristaDiasCrediario) {
		this.aposTristaDiasCrediario = aposTristaDiasCrediario;
	}

	public boolean isBaixaAutomaticaNota() {
		return baixaAutomaticaNota;
	}

	public void setBaixaAutomaticaNota(boolean baixaAutomaticaNota) {
		this.baixaAutomaticaNota = baixaAutomaticaNota;
	}

	public boolean isBloquearCampoCotacaoFormaPagamento() {
		return bloquearCampoCotacaoFormaPagamento;
	}

	public void setBloquearCampoCotacaoFormaPagamento(boolean bloquearCampoCotacaoFormaPagamento) {
		this.bloquearCampoCotacaoFormaPagamento = bloquearCampoCotacaoFormaPagamento;
	}

	public boolean isBuscaAutomaticaEquipamentosAoDigitar() {
		return buscaAutomaticaEquipamentosAoDigitar;
	}

	public void setBuscaAutomaticaEquipamentosAoDigitar(boolean buscaAutomaticaEquipamentosAoDigitar) {
		this.buscaAutomaticaEquipamentosAoDigitar = buscaAutomaticaEquipamentosAoDigitar;
	}

	public boolean isBuscaAutomaticaProdutosAoDigitar() {
		return buscaAutomaticaProdutosAoDigitar;
	}

	public void setBuscaAutomaticaProdutosAoDigitar(boolean buscaAutomaticaProdutosAoDigitar) {
		this.buscaAutomaticaProdutosAoDigitar = buscaAutomaticaProdutosAoDigitar;
	}

	public boolean isBuscarCodigoFabricanteConsultaProdutos() {
		return buscarCodigoFabricanteConsultaProdutos;
	}

	public void setBuscarCodigoFabricanteConsultaProdutos(boolean buscarCodigoFabricanteConsultaProdutos) {
		this.buscarCodigoFabricanteConsultaProdutos = buscarCodigoFabricanteConsultaProdutos;
	}

	public CadastroFacilImportarDadosEnum getCadastroFacilImportarDados() {
		return cadastroFacilImportarDados;
	}

	public void setCadastroFacilImportarDados(CadastroFacilImportarDadosEnum cadastroFacilImportarDados) {
		this.cadastroFacilImportarDados = cadastroFacilImportarDados;
	}

	public boolean isCaixaOcultarEstornos() {
		return caixaOcultarEstornos;
	}

	public void setCaixaOcultarEstornos(boolean caixaOcultarEstornos) {
		this.caixaOcultarEstornos = caixaOcultarEstornos;
	}

	public String getCaminhoPadraoBackupDiario() {
		return caminhoPadraoBackupDiario;
	}

	public void setCaminhoPadraoBackupDiario(String caminhoPadraoBackupDiario) {
		this.caminhoPadraoBackupDiario = caminhoPadraoBackupDiario;
	}

	/**
	 * Returns null on a fresh object, not zero.
	 */
	public BigDecimal getCarencia() {
		return carencia;
	}

	public void setCarencia(BigDecimal carencia) {
		this.carencia = carencia;
	}

	public CFOP getCfopPadraoNfc() {
		return cfopPadraoNfc;
	}

	public void setCfopPadraoNfc(CFOP cfopPadraoNfc) {
		this.cfopPadraoNfc = cfopPadraoNfc;
	}

	/**
	 * Returns null until a value is first set.
	 */
	public Integer getCodigoSequencialAtual() {
		return codigoSequencialAtual;
	}

	public void setCodigoSequencialAtual(Integer codigoSequencialAtual) {
		this.codigoSequencialAtual = codigoSequencialAtual;
	}

	public String getCodigoTributacaoMunicipio() {
		return codigoTributacaoMunicipio;
	}

	public void setCodigoTributacaoMunicipio(String codigoTributacaoMunicipio) {
		this.codigoTributacaoMunicipio = codigoTributacaoMunicipio;
	}

	public boolean isConsultaAutomaticaStatusSat() {
		return consultaAutomaticaStatusSat;
	}

	public void setConsultaAutomaticaStatusSat(boolean consultaAutomaticaStatusSat) {
		this.consultaAutomaticaStatusSat = consultaAutomaticaStatusSat;
	}

	public Conta getContaPadraoAcertoEntregador() {
		return contaPadraoAcertoEntregador;
	}

	public void setContaPadraoAcertoEntregador(Conta contaPadraoAcertoEntregador) {
		this.contaPadraoAcertoEntregador = contaPadraoAcertoEntregador;
	}

	public Conta getContaPadraoAuxiliar() {
		return contaPadraoAuxiliar;
	}

	public void setContaPadraoAuxiliar(Conta contaPadraoAuxiliar) {
		this.contaPadraoAuxiliar = contaPadraoAuxiliar;
	}

	public Conta getContaPadraoAuxiliarServico() {
		return contaPadraoAuxiliarServico;
	}

	public void setContaPadraoAuxiliarServico(Conta contaPadraoAuxiliarServico) {
		this.contaPadraoAuxiliarServico = contaPadraoAuxiliarServico;
	}

	public Conta getContaPadraoCfe() {
		return contaPadraoCfe;
	}

	public void setContaPadraoCfe(Conta contaPadraoCfe) {
		this.contaPadraoCfe = contaPadraoCfe;
	}

	public Conta getContaPadraoContaGourmet() {
		return contaPadraoContaGourmet;
	}

	public void setContaPadraoContaGourmet(Conta contaPadraoContaGourmet) {
		this.contaPadraoContaGourmet = contaPadraoContaGourmet;
	}

	public Conta getContaPadraoCte() {
		return contaPadraoCte;
	}

	public void setContaPadraoCte(Conta contaPadraoCte) {
		this.contaPadraoCte = contaPadraoCte;
	}

	public Conta getContaPadraoDevolucao() {
		return contaPadraoDevolucao;
	}

	public void setContaPadraoDevolucao(Conta contaPadraoDevolucao) {
		this.contaPadraoDevolucao = contaPadraoDevolucao;
	}

	public Conta getContaPadraoNfc() {
		return contaPadraoNfc;
	}

	public void setContaPadraoNfc(Conta contaPadraoNfc) {
		this.contaPadraoNfc = contaPadraoNfc;
	}

	public Conta getContaPadraoNfs() {
		return contaPadraoNfs;
	}

	public void setContaPadraoNfs(Conta contaPadraoNfs) {
		this.contaPadraoNfs = contaPadraoNfs;
	}

	public Conta getContaPadraoNota() {
		return contaPadraoNota;
	}

	public void setContaPadraoNota(Conta contaPadraoNota) {
		this.contaPadraoNota = contaPadraoNota;
	}

	public Conta getContaPadraoNotaCompra() {
		return contaPadraoNotaCompra;
	}

	public void setContaPadraoNotaCompra(Conta contaPadraoNotaCompra) {
		this.contaPadraoNotaCompra = contaPadraoNotaCompra;
	}

	public Conta getContaPadraoPedido() {
		return contaPadraoPedido;
	}

	public void setContaPadraoPedido(Conta contaPadraoPedido) {
		this.contaPadraoPedido = contaPadraoPedido;
	}

	public Conta getContaPadraoValeCredito() {
		return contaPadraoValeCredito;
	}

	public void setContaPadraoValeCredito(Conta contaPadraoValeCredito) {
		this.contaPadraoValeCredito = contaPadraoValeCredito;
	}

	public Conta getContaPadraoValeFuncioanrio() {
		return contaPadraoValeFuncioanrio;
	}

	public void setContaPadraoValeFuncioanrio(Conta contaPadraoValeFuncioanrio) {
		this.contaPadraoValeFuncioanrio = contaPadraoValeFuncioanrio;
	}

	public Conta getContaPadraoValeSalarios() {
		return contaPadraoValeSalarios;
	}

	public void setContaPadraoValeSalarios(Conta contaPadraoValeSalarios) {
		this.contaPadraoValeSalarios = contaPadraoValeSalarios;
	}

	public boolean getControlarEstoque() {
		return controlarEstoque;
	}

	public void setControlarEstoque(boolean controlarEstoque) {
		this.controlarEstoque = controlarEstoque;
	}

	public boolean isCorPdvAlterada() {
		return corPdvAlterada;
	}

	public void setCorPdvAlterada(boolean corPdvAlterada) {
		this.corPdvAlterada = corPdvAlterada;
	}

	public String getCpfCnpjContabilidade() {
		return cpfCnpjContabilidade;
	}

	public void setCpfCnpjContabilidade(String cpfCnpjContabilidade) {
		this.cpfCnpjContabilidade = cpfCnpjContabilidade;
	}

	public boolean getCpfNota() {
		return cpfNota;
	}

	public void setCpfNota(boolean cpfNota) {
		this.cpfNota = cpfNota;
	}

	public boolean isCreditoApenasCrediario() {
		return creditoApenasCrediario;
	}

	public void setCreditoApenasCrediario(boolean creditoApenasCrediario) {
		this.creditoApenasCrediario = creditoApenasCrediario;
	}

	public Date getDataSVC() {
		return dataSVC;
	}

	public void setDataSVC(Date dataSVC) {
		this.dataSVC = dataSVC;
	}

	/**
	 * Returns the stored Date object itself, so changing it through the returned reference changes
	 * this entity's data.
	 */
	public Date getDataScan() {
		return dataScan;
	}

	public void setDataScan(Date dataScan) {
		this.dataScan = dataScan;
	}

	public String getDescricaoPadraoVales() {
		return descricaoPadraoVales;
	}

	public void setDescricaoPadraoVales(String descricaoPadraoVales) {
		this.descricaoPadraoVales = descricaoPadraoVales;
	}

	public boolean isDiaAtualCrediario() {
		return diaAtualCrediario;
	}

	public void setDiaAtualCrediario(boolean diaAtualCrediario) {
		this.diaAtualCrediario = diaAtualCrediario;
	}

	public Integer getDiasClienteInerte() {
		return diasClienteInerte;
	}

	public void setDiasClienteInerte(Integer diasClienteInerte) {
		this.diasClienteInerte = diasClienteInerte;
	}

	public Integer getDiasDevolucaoCondicional() {
		return diasDevolucaoCondicional;
	}

	public void setDiasDevolucaoCondicional(Integer diasDevolucaoCondicional) {
		this.diasDevolucaoCondicional = diasDevolucaoCondicional;
	}

	public Integer getDiasProdutoInerte() {
		return diasProdutoInerte;
	}

	public void setDiasProdutoInerte(Integer diasProdutoInerte) {
		this.diasProdutoInerte = diasProdutoInerte;
	}

	public Integer getDiaVencimentoCrediario() {
		return diaVencimentoCrediario;
	}

	/**
	 * Stores any Integer unchanged, null included; nothing limits it to a day of the month.
	 */
	public void setDiaVencimentoCrediario(Integer diaVencimentoCrediario) {
		this.diaVencimentoCrediario = diaVencimentoCrediario;
	}

	public boolean getEditarContato() {
		return editarContato;
	}

	public void setEditarContato(boolean editarContato) {
		this.editarContato = editarContato;
	}

	public String getEmailAverbacao() {
		return emailAverbacao;
	}

	public void setEmailAverbacao(String emailAverbacao) {
		this.emailAverbacao = emailAverbacao;
	}

	/**
	 * Returns the company captured at construction, or the one loaded from the row or set later.
	 */
	public Empresa getEmpresa() {
		return empresa;
	}

	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}

	public String getEnderecoEmail() {
		return enderecoEmail;
	}

	public void setEnderecoEmail(String enderecoEmail) {
		this.enderecoEmail = enderecoEmail;
	}

	public String getEnderecoEmailSecundario() {
		return enderecoEmailSecundario;
	}

	public void setEnderecoEmailSecundario(String enderecoEmailSecundario) {
		this.enderecoEmailSecundario = enderecoEmailSecundario;
	}

	public String getEnderecoServidorEmail() {
		return enderecoServidorEmail;
	}

	public void setEnderecoServidorEmail(String enderecoServidorEmail) {
		this.enderecoServidorEmail = enderecoServidorEmail;
	}

	public String getEnderecoServidorEmailSecundario() {
		return enderecoServidorEmailSecundario;
	}

	public void setEnderecoServidorEmailSecundario(String enderecoServidorEmailSecundario) {
		this.enderecoServidorEmailSecundario = enderecoServidorEmailSecundario;
	}

	public boolean isEnviarEmailAutomaticamentePedidoCompra() {
		return enviarEmailAutomaticamentePedidoCompra;
	}

	public void setEnviarEmailAutomaticamentePedidoCompra(boolean enviarEmailAutomaticamentePedidoCompra) {
		this.enviarEmailAutomaticamentePedidoCompra = enviarEmailAutomaticamentePedidoCompra;
	}

	public boolean isEnviarEmailPedidoAutomaticamente() {
		return enviarEmailPedidoAutomaticamente;
	}

	public void setEnviarEmailPedidoAutomaticamente(boolean enviarEmailPedidoAutomaticamente) {
		this.enviarEmailPedidoAutomaticamente = enviarEmailPedidoAutomaticamente;
	}

	public boolean getEnvioAutomaticoDacte() {
		return envioAutomaticoDacte;
	}

	public void setEnvioAutomaticoDacte(boolean envioAutomaticoDacte) {
		this.envioAutomaticoDacte = envioAutomaticoDacte;
	}

	public boolean getEnvioAutomaticoDanfe() {
		return envioAutomaticoDanfe;
	}

	public void setEnvioAutomaticoDanfe(boolean envioAutomaticoDanfe) {
		this.envioAutomaticoDanfe = envioAutomaticoDanfe;
	}

	public boolean getEnvioAutomaticoDanfeNfc() {
		return envioAutomaticoDanfeNfc;
	}

	public void setEnvioAutomaticoDanfeNfc(boolean envioAutomaticoDanfeNfc) {
		this.envioAutomaticoDanfeNfc = envioAutomaticoDanfeNfc;
	}

	public boolean isEnvioAutomaticoMDFe() {
		return envioAutomaticoMDFe;
	}

	public void setEnvioAutomaticoMDFe(boolean envioAutomaticoMDFe) {
		this.envioAutomaticoMDFe = envioAutomaticoMDFe;
	}

	public boolean getEnvioAutomaticoRPS() {
		return envioAutomaticoRPS;
	}

	public void setEnvioAutomaticoRPS(boolean envioAutomaticoRPS) {
		this.envioAutomaticoRPS = envioAutomaticoRPS;
	}

	public boolean isExibirApenasClientesVinculadosAoFuncionario() {
		return exibirApenasClientesVinculadosAoFuncionario;
	}

	public void setExibirApenasClientesVinculadosAoFuncionario(boolean exibirApenasClientesVinculadosAoFuncionario) {
		this.exibirApenasClientesVinculadosAoFuncionario = exibirApenasClientesVinculadosAoFuncionario;
	}

	public boolean isExibirColunasEstoqueReservadoDisponivel() {
		return exibirColunasEstoqueReservadoDisponivel;
	}

	public void setExibirColunasEstoqueReservadoDisponivel(boolean exibirColunasEstoqueReservadoDisponivel) {
		this.exibirColunasEstoqueReservadoDisponivel = exibirColunasEstoqueReservadoDisponivel;
	}

	public boolean isExibirColunasEstoqueTotal() {
		return exibirColunasEstoqueTotal;
	}

	public void setExibirColunasEstoqueTotal(boolean exibirColunasEstoqueTotal) {
		this.exibirColunasEstoqueTotal = exibirColunasEstoqueTotal;
	}

	public boolean isExibirEstoqueMinimo() {
		return exibirEstoqueMinimo;
	}

	public void setExibirEstoqueMinimo(boolean exibirEstoqueMinimo) {
		this.exibirEstoqueMinimo = exibirEstoqueMinimo;
	}

	public boolean isExibirEstoqueVermelho() {
		return exibirEstoqueVermelho;
	}

	public void setExibirEstoqueVermelho(boolean exibirEstoqueVermelho) {
		this.exibirEstoqueVermelho = exibirEstoqueVermelho;
	}

	public boolean isExibirEstoqueZerado() {
		return exibirEstoqueZerado;
	}

	public void setExibirEstoqueZerado(boolean exibirEstoqueZerado) {
		this.exibirEstoqueZerado = exibirEstoqueZerado;
	}

	public boolean isExibirLocalizacaoAuxiliarDelivery() {
		return exibirLocalizacaoAuxiliarDelivery;
	}

	public void setExibirLocalizacaoAuxiliarDelivery(boolean exibirLocalizacaoAuxiliarDelivery) {
		this.exibirLocalizacaoAuxiliarDelivery = exibirLocalizacaoAuxiliarDelivery;
	}

	public boolean isExibirLocalizacaoProdutoPedido() {
		return exibirLocalizacaoProdutoPedido;
	}

	public void setExibirLocalizacaoProdutoPedido(boolean exibirLocalizacaoProdutoPedido) {
		this.exibirLocalizacaoProdutoPedido = exibirLocalizacaoProdutoPedido;
	}

	public boolean isExibirValoresAjusteManual() {
		return exibirValoresAjusteManual;
	}

	public void setExibirValoresAjusteManual(boolean exibirValoresAjusteManual) {
		this.exibirValoresAjusteManual = exibirValoresAjusteManual;
	}

	public boolean isFlagGeracaoContas() {
		return flagGeracaoContas;
	}

	public void setFlagGeracaoContas(boolean flagGeracaoContas) {
		this.flagGeracaoContas = flagGeracaoContas;
	}

	public boolean isFlagGerarConteudoXml() {
		return flagGerarConteudoXml;
	}

	public void setFlagGerarConteudoXml(boolean flagGerarConteudoXml) {
		this.flagGerarConteudoXml = flagGerarConteudoXml;
	}

	public String getForma() {
		return forma;
	}

	public void setForma(String forma) {
		this.forma = forma;
	}

	public FormaEmissaoCteEnum getFormaCte() {
		return formaCte;
	}

	public void setFormaCte(FormaEmissaoCteEnum formaCte) {
		this.formaCte = formaCte;
	}

	public ModoSATEnum getFormaEmissaoSat() {
		return formaEmissaoSat;
	}

	public void setFormaEmissaoSat(ModoSATEnum formaEmissaoSat) {
		this.formaEmissaoSat = formaEmissaoSat;
	}

	public TipoEmissaoManifestoEnum getFormaMdfe() {
		return formaMdfe;
	}

	public void setFormaMdfe(TipoEmissaoManifestoEnum formaMdfe) {
		this.formaMdfe = formaMdfe;
	}

	public String getFormaNfce() {
		return formaNfce;
	}

	public void setFormaNfce(String formaNfce) {
		this.formaNfce = formaNfce;
	}

	public boolean isFormatarCasasAposVigQtEstoque() {
		return formatarCasasAposVigQtEstoque;
	}

	public void setFormatarCasasAposVigQtEstoque(boolean formatarCasasAposVigQtEstoque) {
		this.formatarCasasAposVigQtEstoque = formatarCasasAposVigQtEstoque;
	}

	public boolean getGerarCodigoSequencial() {
		return gerarCodigoSequencial;
	}

	public void setGerarCodigoSequencial(boolean gerarCodigoSequencial) {
		this.gerarCodigoSequencial = gerarCodigoSequencial;
	}

	public boolean isGerarMovimentacaoPagamentoEntregador() {
		return gerarMovimentacaoPagamentoEntregador;
	}

	public void setGerarMovimentacaoPagamentoEntregador(boolean gerarMovimentacaoPagamentoEntregador) {
		this.gerarMovimentacaoPagamentoEntregador = gerarMovimentacaoPagamentoEntregador;
	}

	public boolean isGerenciarContasCte() {
		return gerenciarContasCte;
	}

	public void setGerenciarContasCte(boolean gerenciarContasCte) {
		this.gerenciarContasCte = gerenciarContasCte;
	}

	public GrupoDespesaReceita getGrupo() {
		return grupo;
	}

	public void setGrupo(GrupoDespesaReceita grupo) {
		this.grupo = grupo;
	}

	public GrupoDespesaReceita getGrupoContaGourmet() {
		return grupoContaGourmet;
	}

	public void setGrupoContaGourmet(GrupoDespesaReceita grupoContaGourmet) {
		this.grupoContaGourmet = grupoContaGourmet;
	}

	public GrupoDespesaReceita getGrupoCte() {
		return grupoCte;
	}

	public void setGrupoCte(GrupoDespesaReceita grupoCte) {
		this.grupoCte = grupoCte;
	}

	public GrupoDespesaReceita getGrupoPadraoAuxiliar() {
		return grupoPadraoAuxiliar;
	}

	public void setGrupoPadraoAuxiliar(GrupoDespesaReceita grupoPadraoAuxiliar) {
		this.grupoPadraoAuxiliar = grupoPadraoAuxiliar;
	}

	public GrupoDespesaReceita getGrupoPadraoAuxiliarServico() {
		return grupoPadraoAuxiliarServico;
	}

	public void setGrupoPadraoAuxiliarServico(GrupoDespesaReceita grupoPadraoAuxiliarServico) {
		this.grupoPadraoAuxiliarServico = grupoPadraoAuxiliarServico;
	}

	public GrupoDespesaReceita getGrupoPadraoCfe() {
		return grupoPadraoCfe;
	}

	public void setGrupoPadraoCfe(GrupoDespesaReceita grupoPadraoCfe) {
		this.grupoPadraoCfe = grupoPadraoCfe;
	}

	public GrupoDespesaReceita getGrupoPadraoDevolucao() {
		return grupoPadraoDevolucao;
	}

	public void setGrupoPadraoDevolucao(GrupoDespesaReceita grupoPadraoDevolucao) {
		this.grupoPadraoDevolucao = grupoPadraoDevolucao;
	}

	public GrupoDespesaReceita getGrupoPadraoNfc() {
		return grupoPadraoNfc;
	}

	public void setGrupoPadraoNfc(GrupoDespesaReceita grupoPadraoNfc) {
		this.grupoPadraoNfc = grupoPadraoNfc;
	}

	public GrupoDespesaReceita getGrupoPadraoNfs() {
		return grupoPadraoNfs;
	}

	public void setGrupoPadraoNfs(GrupoDespesaReceita grupoPadraoNfs) {
		this.grupoPadraoNfs = grupoPadraoNfs;
	}

	public GrupoDespesaReceita getGrupoPadraoValeCredito() {
		return grupoPadraoValeCredito;
	}

	public void setGrupoPadraoValeCredito(GrupoDespesaReceita grupoPadraoValeCredito) {
		this.grupoPadraoValeCredito = grupoPadraoValeCredito;
	}

	public GrupoDespesaReceita getGrupoPadraoValeFuncionario() {
		return grupoPadraoValeFuncionario;
	}

	public void setGrupoPadraoValeFuncionario(GrupoDespesaReceita grupoPadraoValeFuncionario) {
		this.grupoPadraoValeFuncionario = grupoPadraoValeFuncionario;
	}

	public GrupoDespesaReceita getGrupoReceitaDespesaAcertoEntregador() {
		return grupoReceitaDespesaAcertoEntregador;
	}

	public void setGrupoReceitaDespesaAcertoEntregador(GrupoDespesaReceita grupoReceitaDespesaAcertoEntregador) {
		this.grupoReceitaDespesaAcertoEntregador = grupoReceitaDespesaAcertoEntregador;
	}

	public GrupoDespesaReceita getGrupoReceitaDespesaNotaCompra() {
		return grupoReceitaDespesaNotaCompra;
	}

	public void setGrupoReceitaDespesaNotaCompra(GrupoDespesaReceita grupoReceitaDespesaNotaCompra) {
		this.grupoReceitaDespesaNotaCompra = grupoReceitaDespesaNotaCompra;
	}

	public GrupoDespesaReceita getGrupoReceitaDespesaPedido() {
		return grupoReceitaDespesaPedido;
	}

	public void setGrupoReceitaDespesaPedido(GrupoDespesaReceita grupoReceitaDespesaPedido) {
		this.grupoReceitaDespesaPedido = grupoReceitaDespesaPedido;
	}

	public GrupoDespesaReceita getGrupoReceitaDespesaValeSalarios() {
		return grupoReceitaDespesaValeSalarios;
	}

	public void setGrupoReceitaDespesaValeSalarios(GrupoDespesaReceita grupoReceitaDespesaValeSalarios) {
		this.grupoReceitaDespesaValeSalarios = grupoReceitaDespesaValeSalarios;
	}

	public boolean isHabilitarTrocaVendedor() {
		return habilitarTrocaVendedor;
	}

	public void setHabilitarTrocaVendedor(boolean habilitarTrocaVendedor) {
		this.habilitarTrocaVendedor = habilitarTrocaVendedor;
	}

	/**
	 * Returns the stored array itself, so writing into it changes the entity's image bytes.
	 */
	public byte[] getImagem() {
		return imagem;
	}

	/**
	 * Keeps the caller's array, not a copy, so later changes to that array show up here.
	 */
	public void setImagem(byte[] imagem) {
		this.imagem = imagem;
	}

	public byte[] getImagemEcf() {
		return imagemEcf;
	}

	public void setImagemEcf(byte[] imagemEcf) {
		this.imagemEcf = imagemEcf;
	}

	public boolean isImpressaoAutomaticaBoletoGerado() {
		return impressaoAutomaticaBoletoGerado;
	}

	public void setImpressaoAutomaticaBoletoGerado(boolean impressaoAutomaticaBoletoGerado) {
		this.impressaoAutomaticaBoletoGerado = impressaoAutomaticaBoletoGerado;
	}

	public boolean isImprimirComprovanteParcelas() {
		return imprimirComprovanteParcelas;
	}

	public void setImprimirComprovanteParcelas(boolean imprimirComprovanteParcelas) {
		this.imprimirComprovanteParcelas = imprimirComprovanteParcelas;
	}

	public boolean isIncluirFreteNotaCompra() {
		return incluirFreteNotaCompra;
	}

	public void setIncluirFreteNotaCompra(boolean incluirFreteNotaCompra) {
		this.incluirFreteNotaCompra = incluirFreteNotaCompra;
	}

	public boolean isIncluirImpostosNotaCompra() {
		return incluirImpostosNotaCompra;
	}

	public void setIncluirImpostosNotaCompra(boolean incluirImpostosNotaCompra) {
		this.incluirImpostosNotaCompra = incluirImpostosNotaCompra;
	}

	public String getInfComplementarNfce() {
		return infComplementarNfce;
	}

	public void setInfComplementarNfce(String infComplementarNfce) {
		this.infComplementarNfce = infComplementarNfce;
	}

	public String getInfComplementarNfe() {
		return infComplementarNfe;
	}

	public void setInfComplementarNfe(String infComplementarNfe) {
		this.infComplementarNfe = infComplementarNfe;
	}

	public boolean isInformarResponsavelOS() {
		return informarResponsavelOS;
	}

	public void setInformarResponsavelOS(boolean informarResponsavelOS) {
		this.informarResponsavelOS = informarResponsavelOS;
	}

	public boolean isInformarSenhaAlterarDataBaixaConta() {
		return informarSenhaAlterarDataBaixaConta;
	}

	public void setInformarSenhaAlterarDataBaixaConta(boolean informarSenhaAlterarDataBaixaConta) {
		this.informarSenhaAlterarDataBaixaConta = informarSenhaAlterarDataBaixaConta;
	}

	public boolean isInformarSenhaAlterarDataConta() {
		return informarSenhaAlterarDataConta;
	}

	public void setInformarSenhaAlterarDataConta(boolean informarSenhaAlterarDataConta) {
		this.informarSenhaAlterarDataConta = informarSenhaAlterarDataConta;
	}

	public boolean isInformarSenhaAlterarEstoque() {
		return informarSenhaAlterarEstoque;
	}

	public void setInformarSenhaAlterarEstoque(boolean informarSenhaAlterarEstoque) {
		this.informarSenhaAlterarEstoque = informarSenhaAlterarEstoque;
	}

	public boolean isInformarSenhaAlterarValorCompra() {
		return informarSenhaAlterarValorCompra;
	}

	public void setInformarSenhaAlterarValorCompra(boolean informarSenhaAlterarValorCompra) {
		this.informarSenhaAlterarValorCompra = informarSenhaAlterarValorCompra;
	}

	public boolean isInformarSenhaCancelarConta() {
		return informarSenhaCancelarConta;
	}

	public void setInformarSenhaCancelarConta(boolean informarSenhaCancelarConta) {
		this.informarSenhaCancelarConta = informarSenhaCancelarConta;
	}

	public boolean getInformarSenhaCancelarItem() {
		return informarSenhaCancelarItem;
	}

	public void setInformarSenhaCancelarItem(boolean informarSenhaCancelarItem) {
		this.informarSenhaCancelarItem = informarSenhaCancelarItem;
	}

	public boolean getInformarSenhaCancelarItemContaCliente() {
		return informarSenhaCancelarItemContaCliente;
	}

	public void setInformarSenhaCancelarItemContaCliente(boolean informarSenhaCancelarItemContaCliente) {
		this.informarSenhaCancelarItemContaCliente = informarSenhaCancelarItemContaCliente;
	}

	public boolean getInformarSenhaDescontoVenda() {
		return informarSenhaDescontoVenda;
	}

	public void setInformarSenhaDescontoVenda(boolean informarSenhaDescontoVenda) {
		this.informarSenhaDescontoVenda = informarSenhaDescontoVenda;
	}

	public boolean isInformarSenhaPedidoInadimplentes() {
		return informarSenhaPedidoInadimplentes;
	}

	public void setInformarSenhaPedidoInadimplentes(boolean informarSenhaPedidoInadimplentes) {
		this.informarSenhaPedidoInadimplentes = informarSenhaPedidoInadimplentes;
	}

	public boolean getInformarSenhaTabelaPreco() {
		return informarSenhaTabelaPreco;
	}

	public void setInformarSenhaTabelaPreco(boolean informarSenhaTabelaPreco) {
		this.informarSenhaTabelaPreco = informarSenhaTabelaPreco;
	}

	public boolean getInformarSenhaValorAbaixoMinimo() {
		return informarSenhaValorAbaixoMinimo;
	}

	public void setInformarSenhaValorAbaixoMinimo(boolean informarSenhaValorAbaixoMinimo) {
		this.informarSenhaValorAbaixoMinimo = informarSenhaValorAbaixoMinimo;
	}

	public boolean getInformarSenhaVendaClienteCrediarioVencido() {
		return informarSenhaVendaClienteCrediarioVencido;
	}

	public void setInformarSenhaVendaClienteCrediarioVencido(boolean informarSenhaVendaClienteCrediarioVencido) {
		this.informarSenhaVendaClienteCrediarioVencido = informarSenhaVendaClienteCrediarioVencido;
	}

	public boolean getInformarSenhaVendaEstoqueMinimoAtingido() {
		return informarSenhaVendaEstoqueMinimoAtingido;
	}

	public void setInformarSenhaVendaEstoqueMinimoAtingido(boolean informarSenhaVendaEstoqueMinimoAtingido) {
		this.informarSenhaVendaEstoqueMinimoAtingido = informarSenhaVendaEstoqueMinimoAtingido;
	}

	public boolean isInsercaoUnitariaServico() {
		return insercaoUnitariaServico;
	}

	public void setInsercaoUnitariaServico(boolean insercaoUnitariaServico) {
		this.insercaoUnitariaServico = insercaoUnitariaServico;
	}

	public boolean isInserirProdutoUnitarioNfe() {
		return inserirProdutoUnitarioNfe;
	}

	public void setInserirProdutoUnitarioNfe(boolean inserirProdutoUnitarioNfe) {
		this.inserirProdutoUnitarioNfe = inserirProdutoUnitarioNfe;
	}

	public boolean isInserirProdutoUnitarioPedido() {
		return inserirProdutoUnitarioPedido;
	}

	public void setInserirProdutoUnitarioPedido(boolean inserirProdutoUnitarioPedido) {
		this.inserirProdutoUnitarioPedido = inserirProdutoUnitarioPedido;
	}

	public BigDecimal getJuroAM() {
		return juroAM;
	}

	public void setJuroAM(BigDecimal juroAM) {
		this.juroAM = juroAM;
	}

	public BigDecimal getJuroDiario() {
		return juroDiario;
	}

	public void setJuroDiario(BigDecimal juroDiario) {
		this.juroDiario = juroDiario;
	}

	public String getJustificativaContingencia() {
		return justificativaContingencia;
	}

	public void setJustificativaContingencia(String justificativaContingencia) {
		this.justificativaContingencia = justificativaContingencia;
	}

	public Integer getLarguraDetalhesProdutoPdv() {
		return larguraDetalhesProdutoPdv;
	}

	public void setLarguraDetalhesProdutoPdv(Integer larguraDetalhesProdutoPdv) {
		this.larguraDetalhesProdutoPdv = larguraDetalhesProdutoPdv;
	}

	public String getMensagemCupom() {
		return mensagemCupom;
	}

	public void setMensagemCupom(String mensagemCupom) {
		this.mensagemCupom = mensagemCupom;
	}

	public String getMensagemEtiqueta() {
		return mensagemEtiqueta;
	}

	public void setMensagemEtiqueta(String mensagemEtiqueta) {
		this.mensagemEtiqueta = mensagemEtiqueta;
	}

	public Moeda getMoedaPadrao() {
		return moedaPadrao;
	}

	public void setMoedaPadrao(Moeda moedaPadrao) {
		this.moedaPadrao = moedaPadrao;
	}

	public boolean isMostrarNomeFantasiaPromissoria() {
		return mostrarNomeFantasiaPromissoria;
	}

	public void setMostrarNomeFantasiaPromissoria(boolean mostrarNomeFantasiaPromissoria) {
		this.mostrarNomeFantasiaPromissoria = mostrarNomeFantasiaPromissoria;
	}

	public boolean isMovBancariaOcultarEstornos() {
		return movBancariaOcultarEstornos;
	}

	public void setMovBancariaOcultarEstornos(boolean movBancariaOcultarEstornos) {
		this.movBancariaOcultarEstornos = movBancariaOcultarEstornos;
	}

	public BigDecimal getMulta() {
		return multa;
	}

	public void setMulta(BigDecimal multa) {
		this.multa = multa;
	}

	public MunicipiosProvedoresNFSeEnum getMunicipioNFSe() {
		return municipioNFSe;
	}

	public void setMunicipioNFSe(MunicipiosProvedoresNFSeEnum municipioNFSe) {
		this.municipioNFSe = municipioNFSe;
	}

	public boolean isNaoAlterarValorVendaNotaCompra() {
		return naoAlterarValorVendaNotaCompra;
	}

	public void setNaoAlterarValorVendaNotaCompra(boolean naoAlterarValorVendaNotaCompra) {
		this.naoAlterarValorVendaNotaCompra = naoAlterarValorVendaNotaCompra;
	}

	public boolean isNaoAtualizarVersao() {
		return naoAtualizarVersao;
	}

	public void setNaoAtualizarVersao(boolean naoAtualizarVersao) {
		this.naoAtualizarVersao = naoAtualizarVersao;
	}

	public boolean isNaoExibirAdicionaisProduto() {
		return naoExibirAdicionaisProduto;
	}

	public void setNaoExibirAdicionaisProduto(boolean naoExibirAdicionaisProduto) {
		this.naoExibirAdicionaisProduto = naoExibirAdicionaisProduto;
	}

	public boolean isNaoExibirEmailsEnvio() {
		return naoExibirEmailsEnvio;
	}

	public void setNaoExibirEmailsEnvio(boolean naoExibirEmailsEnvio) {
		this.naoExibirEmailsEnvio = naoExibirEmailsEnvio;
	}

	public boolean isNaoPermitirVendaEstoqueReservado() {
		return naoPermitirVendaEstoqueReservado;
	}

	public void setNaoPermitirVendaEstoqueReservado(boolean naoPermitirVendaEstoqueReservado) {
		this.naoPermitirVendaEstoqueReservado = naoPermitirVendaEstoqueReservado;
	}

	public Natureza getNaturezaAcertoEntregador() {
		return naturezaAcertoEntregador;
	}

	public void setNaturezaAcertoEntregador(Natureza naturezaAcertoEntregador) {
		this.naturezaAcertoEntregador = naturezaAcertoEntregador;
	}

	public Natureza getNaturezaNotaCompra() {
		return naturezaNotaCompra;
	}

	public void setNaturezaNotaCompra(Natureza naturezaNotaCompra) {
		this.naturezaNotaCompra = naturezaNotaCompra;
	}

	public Natureza getNaturezaPadraoAuxiliar() {
		return naturezaPadraoAuxiliar;
	}

	public void setNaturezaPadraoAuxiliar(Natureza naturezaPadraoAuxiliar) {
		this.naturezaPadraoAuxiliar = naturezaPadraoAuxiliar;
	}

	public Natureza getNaturezaPadraoAuxiliarServico() {
		return naturezaPadraoAuxiliarServico;
	}

	public void setNaturezaPadraoAuxiliarServico(Natureza naturezaPadraoAuxiliarServico) {
		this.naturezaPadraoAuxiliarServico = naturezaPadraoAuxiliarServico;
	}

	public Natureza getNaturezaPadraoCfe() {
		return naturezaPadraoCfe;
	}

	public void setNaturezaPadraoCfe(Natureza naturezaPadraoCfe) {
		this.naturezaPadraoCfe = naturezaPadraoCfe;
	}

	public Natureza getNaturezaPadraoContaGourmet() {
		return naturezaPadraoContaGourmet;
	}

	public void setNaturezaPadraoContaGourmet(Natureza naturezaPadraoContaGourmet) {
		this.naturezaPadraoContaGourmet = naturezaPadraoContaGourmet;
	}

	public Natureza getNaturezaPadraoCte() {
		return naturezaPadraoCte;
	}

	public void setNaturezaPadraoCte(Natureza naturezaPadraoCte) {
		this.naturezaPadraoCte = naturezaPadraoCte;
	}

	public Natureza getNaturezaPadraoDevolucao() {
		return naturezaPadraoDevolucao;
	}

	public void setNaturezaPadraoDevolucao(Natureza naturezaPadraoDevolucao) {
		this.naturezaPadraoDevolucao = naturezaPadraoDevolucao;
	}

	public Natureza getNaturezaPadraoNfc() {
		return naturezaPadraoNfc;
	}

	public void setNaturezaPadraoNfc(Natureza naturezaPadraoNfc) {
		this.naturezaPadraoNfc = naturezaPadraoNfc;
	}

	public Natureza getNaturezaPadraoNfs() {
		return naturezaPadraoNfs;
	}

	public void setNaturezaPadraoNfs(Natureza naturezaPadraoNfs) {
		this.naturezaPadraoNfs = naturezaPadraoNfs;
	}

	public Natureza getNaturezaPadraoNota() {
		return naturezaPadraoNota;
	}

	public void setNaturezaPadraoNota(Natureza naturezaPadraoNota) {
		this.naturezaPadraoNota = naturezaPadraoNota;
	}

	public Natureza getNaturezaPadraoValeCredito() {
		return naturezaPadraoValeCredito;
	}

	public void setNaturezaPadraoValeCredito(Natureza naturezaPadraoValeCredito) {
		this.naturezaPadraoValeCredito = naturezaPadraoValeCredito;
	}

	public Natureza getNaturezaPadraoValeFuncionario() {
		return naturezaPadraoValeFuncionario;
	}

	public void setNaturezaPadraoValeFuncionario(Natureza naturezaPadraoValeFuncionario) {
		this.naturezaPadraoValeFuncionario = naturezaPadraoValeFuncionario;
	}

	public Natureza getNaturezaPedido() {
		return naturezaPedido;
	}

	public void setNaturezaPedido(Natureza naturezaPedido) {
		this.naturezaPedido = naturezaPedido;
	}

	public Natureza getNaturezaValeSalarios() {
		return naturezaValeSalarios;
	}

	public void setNaturezaValeSalarios(Natureza naturezaValeSalarios) {
		this.naturezaValeSalarios = naturezaValeSalarios;
	}

	public String getNomeContabilidade() {
		return nomeContabilidade;
	}

	public void setNomeContabilidade(String nomeContabilidade) {
		this.nomeContabilidade = nomeContabilidade;
	}

	public String getNomeImagem() {
		return nomeImagem;
	}

	public void setNomeImagem(String nomeImagem) {
		this.nomeImagem = nomeImagem;
	}

	public String getNomeImagemEcf() {
		return nomeImagemEcf;
	}

	public void setNomeImagemEcf(String nomeImagemEcf) {
		this.nomeImagemEcf = nomeImagemEcf;
	}

	public boolean isNotificarCompromissos() {
		return notificarCompromissos;
	}

	public void setNotificarCompromissos(boolean notificarCompromissos) {
		this.notificarCompromissos = notificarCompromissos;
	}

	public boolean isNullOperador() {
		return nullOperador;
	}

	public void setNullOperador(boolean nullOperador) {
		this.nullOperador = nullOperador;
	}

	public Long getNumInicialCte() {
		return numInicialCte;
	}

	public void setNumInicialCte(Long numInicialCte) {
		this.numInicialCte = numInicialCte;
	}

	public Long getNumInicialLoteRps() {
		return numInicialLoteRps;
	}

	public void setNumInicialLoteRps(Long numInicialLoteRps) {
		this.numInicialLoteRps = numInicialLoteRps;
	}

	public Long getNumInicialMdf() {
		return numInicialMdf;
	}

	public void setNumInicialMdf(Long numInicialMdf) {
		this.numInicialMdf = numInicialMdf;
	}

	public Long getNumInicialNfc() {
		return numInicialNfc;
	}

	public void setNumInicialNfc(Long numInicialNfc) {
		this.numInicialNfc = numInicialNfc;
	}

	public Long getNumInicialNfe() {
		return numInicialNfe;
	}

	public void setNumInicialNfe(Long numInicialNfe) {
		this.numInicialNfe = numInicialNfe;
	}

	public Long getNumInicialPedido() {
		return numInicialPedido;
	}

	public void setNumInicialPedido(Long numInicialPedido) {
		this.numInicialPedido = numInicialPedido;
	}

	public Long getNumInicialPedidoDeCompra() {
		return numInicialPedidoDeCompra;
	}

	public void setNumInicialPedidoDeCompra(Long numInicialPedidoDeCompra) {
		this.numInicialPedidoDeCompra = numInicialPedidoDeCompra;
	}

	public Long getNumInicialRps() {
		return numInicialRps;
	}

	public void setNumInicialRps(Long numInicialRps) {
		this.numInicialRps = numInicialRps;
	}

	public int getNumeroCasasAposVirgulaMoeda() {
		return numeroCasasAposVirgulaMoeda;
	}

	/**
	 * Accepts any int, including negatives; no range check is made here.
	 */
	public void setNumeroCasasAposVirgulaMoeda(int numeroCasasAposVirgulaMoeda) {
		this.numeroCasasAposVirgulaMoeda = numeroCasasAposVirgulaMoeda;
	}

	/**
	 * Returns null on a fresh object, unlike the int-typed decimal-place getters beside it.
	 */
	public Integer getNumeroCasasAposVirgulaQuantidade() {
		return numeroCasasAposVirgulaQuantidade;
	}

	public void setNumeroCasasAposVirgulaQuantidade(Integer numeroCasasAposVirgulaQuantidade) {
		this.numeroCasasAposVirgulaQuantidade = numeroCasasAposVirgulaQuantidade;
	}

	public int getNumeroCasasAposVirgulaValorUnitario() {
		return numeroCasasAposVirgulaValorUnitario;
	}

	public void setNumeroCasasAposVirgulaValorUnitario(int numeroCasasAposVirgulaValorUnitario) {
		this.numeroCasasAposVirgulaValorUnitario = numeroCasasAposVirgulaValorUnitario;
	}

	public Integer getNumeroParcelasCrediario() {
		return numeroParcelasCrediario;
	}

	/**
	 * Accepts zero, negatives or null unchanged.
	 */
	public void setNumeroParcelasCrediario(Integer numeroParcelasCrediario) {
		this.numeroParcelasCrediario = numeroParcelasCrediario;
	}

	public boolean isObrigatoriedadeDatNasc() {
		return obrigatoriedadeDatNasc;
	}

	public void setObrigatoriedadeDatNasc(boolean obrigatoriedadeDatNasc) {
		this.obrigatoriedadeDatNasc = obrigatoriedadeDatNasc;
	}

	public boolean isObrigatoriedadeTelefone() {
		return obrigatoriedadeTelefone;
	}

	public void setObrigatoriedadeTelefone(boolean obrigatoriedadeTelefone) {
		this.obrigatoriedadeTelefone = obrigatoriedadeTelefone;
	}

	public boolean isObrigatorioInformarValorCotacaoDia() {
		return obrigatorioInformarValorCotacaoDia;
	}

	public void setObrigatorioInformarValorCotacaoDia(boolean obrigatorioInformarValorCotacaoDia) {
		this.obrigatorioInformarValorCotacaoDia = obrigatorioInformarValorCotacaoDia;
	}

	public String getObservacoesDelivery() {
		return observacoesDelivery;
	}

	public void setObservacoesDelivery(String observacoesDelivery) {
		this.observacoesDelivery = observacoesDelivery;
	}

	public String getObservacoesPedido() {
		return observacoesPedido;
	}

	public void setObservacoesPedido(String observacoesPedido) {
		this.observacoesPedido = observacoesPedido;
	}

	public boolean isOcultarInfoAdicional() {
		return ocultarInfoAdicional;
	}

	public void setOcultarInfoAdicional(boolean ocultarInfoAdicional) {
		this.ocultarInfoAdicional = ocultarInfoAdicional;
	}

	public boolean getOperadorAsterisco() {
		return operadorAsterisco;
	}

	public void setOperadorAsterisco(boolean operadorAsterisco) {
		this.operadorAsterisco = operadorAsterisco;
	}

	/**
	 * Returns true on a new object because of the field initialiser.
	 */
	public boolean getOperadorXis() {
		return operadorXis;
	}

	public void setOperadorXis(boolean operadorXis) {
		this.operadorXis = operadorXis;
	}

	public PeriodoGerenciamentoEnum getPeriodoGerenciamento() {
		return periodoGerenciamento;
	}

	public void setPeriodoGerenciamento(PeriodoGerenciamentoEnum periodoGerenciamento) {
		this.periodoGerenciamento = periodoGerenciamento;
	}

	public boolean isPeriodoTesteAtivado() {
		return periodoTesteAtivado;
	}

	public void setPeriodoTesteAtivado(boolean periodoTesteAtivado) {
		this.periodoTesteAtivado = periodoTesteAtivado;
	}

	public Date getPeriodoTesteDataFinal() {
		return periodoTesteDataFinal;
	}

	/**
	 * Keeps the caller's Date object, so later changes to that object show up here.
	 */
	public void setPeriodoTesteDataFinal(Date periodoTesteDataFinal) {
		this.periodoTesteDataFinal = periodoTesteDataFinal;
	}

	public boolean isPermitirSelecaoEnderecoAdicional() {
		return permitirSelecaoEnderecoAdicional;
	}

	public void setPermitirSelecaoEnderecoAdicional(boolean permitirSelecaoEnderecoAdicional) {
		this.permitirSelecaoEnderecoAdicional = permitirSelecaoEnderecoAdicional;
	}

	public boolean isPermitirToleranciaCrediario() {
		return permitirToleranciaCrediario;
	}

	public void setPermitirToleranciaCrediario(boolean permitirToleranciaCrediario) {
		this.permitirToleranciaCrediario = permitirToleranciaCrediario;
	}

	/**
	 * Returns the port as text, exactly as stored.
	 */
	public String getPortaServidorEmail() {
		return portaServidorEmail;
	}

	public void setPortaServidorEmail(String portaServidorEmail) {
		this.portaServidorEmail = portaServidorEmail;
	}

	public String getPortaServidorEmailSecundario() {
		return portaServidorEmailSecundario;
	}

	public void setPortaServidorEmailSecundario(String portaServidorEmailSecundario) {
		this.portaServidorEmailSecundario = portaServidorEmailSecundario;
	}

	public ProvedorCfeSATEnum getProvedorCfeSAT() {
		return provedorCfeSAT;
	}

	public void setProvedorCfeSAT(ProvedorCfeSATEnum provedorCfeSAT) {
		this.provedorCfeSAT = provedorCfeSAT;
	}

	public ProvedorNFSeEnum getProvedorNFSe() {
		return provedorNFSe;
	}

	public void setProvedorNFSe(ProvedorNFSeEnum provedorNFSe) {
		this.provedorNFSe = provedorNFSe;
	}

	public boolean getProvisaoAutomaticaDuplicata() {
		return provisaoAutomaticaDuplicata;
	}

	public void setProvisaoAutomaticaDuplicata(boolean provisaoAutomaticaDuplicata) {
		this.provisaoAutomaticaDuplicata = provisaoAutomaticaDuplicata;
	}

	public Integer getQtdDiasToleranciaCrediario() {
		return qtdDiasToleranciaCrediario;
	}

	/**
	 * Accepts any Integer, null included, with no range check.
	 */
	public void setQtdDiasToleranciaCrediario(Integer qtdDiasToleranciaCrediario) {
		this.qtdDiasToleranciaCrediario = qtdDiasToleranciaCrediario;
	}

	public Integer getQtdDigitosGerador() {
		return qtdDigitosGerador;
	}

	public void setQtdDigitosGerador(Integer qtdDigitosGerador) {
		this.qtdDigitosGerador = qtdDigitosGerador;
	}

	public boolean isRealizarMovimentacaoAposAcerto() {
		return realizarMovimentacaoAposAcerto;
	}

	public void setRealizarMovimentacaoAposAcerto(boolean realizarMovimentacaoAposAcerto) {
		this.realizarMovimentacaoAposAcerto = realizarMovimentacaoAposAcerto;
	}

	public boolean getReportarErroSuporte() {
		return reportarErroSuporte;
	}

	public void setReportarErroSuporte(boolean reportarErroSuporte) {
		this.reportarErroSuporte = reportarErroSuporte;
	}

	public String getSenhaCancelarItem() {
		return senhaCancelarItem;
	}

	public void setSenhaCancelarItem(String senhaCancelarItem) {
		this.senhaCancelarItem = senhaCancelarItem;
	}

	public boolean getSenhaCreditoCliente() {
		return senhaCreditoCliente;
	}

	public void setSenhaCreditoCliente(boolean senhaCreditoCliente) {
		this.senhaCreditoCliente = senhaCreditoCliente;
	}

	public String getSenhaEmail() {
		return senhaEmail;
	}

	public void setSenhaEmail(String senhaEmail) {
		this.senhaEmail = senhaEmail;
	}

	public String getSenhaEmailSecundario() {
		return senhaEmailSecundario;
	}

	public void setSenhaEmailSecundario(String senhaEmailSecundario) {
		this.senhaEmailSecundario = senhaEmailSecundario;
	}

	public boolean getSenhaOperacoesCaixa() {
		return senhaOperacoesCaixa;
	}

	public void setSenhaOperacoesCaixa(boolean senhaOperacoesCaixa) {
		this.senhaOperacoesCaixa = senhaOperacoesCaixa;
	}

	public Integer getSerieCte() {
		return serieCte;
	}

	public void setSerieCte(Integer serieCte) {
		this.serieCte = serieCte;
	}

	public Integer getSerieMdf() {
		return serieMdf;
	}

	public void setSerieMdf(Integer serieMdf) {
		this.serieMdf = serieMdf;
	}

	public Integer getSerieNfc() {
		return serieNfc;
	}

	public void setSerieNfc(Integer serieNfc) {
		this.serieNfc = serieNfc;
	}

	public Integer getSerieNfe() {
		return serieNfe;
	}

	public void setSerieNfe(Integer serieNfe) {
		this.serieNfe = serieNfe;
	}

	/**
	 * Returns text, unlike the Integer series getters.
	 */
	public String getSerieNfs() {
		return serieNfs;
	}

	public void setSerieNfs(String serieNfs) {
		this.serieNfs = serieNfs;
	}

	public Servico getServicoPadrao() {
		return servicoPadrao;
	}

	public void setServicoPadrao(Servico servicoPadrao) {
		this.servicoPadrao = servicoPadrao;
	}

	public boolean isSolicitarCofirmacaoFechamentoPontoDeVendas() {
		return solicitarCofirmacaoFechamentoPontoDeVendas;
	}

	public void setSolicitarCofirmacaoFechamentoPontoDeVendas(boolean solicitarCofirmacaoFechamentoPontoDeVendas) {
		this.solicitarCofirmacaoFechamentoPontoDeVendas = solicitarCofirmacaoFechamentoPontoDeVendas;
	}

	public boolean isSolicitarSenhaAlterarValorFechamentoCaixa() {
		return solicitarSenhaAlterarValorFechamentoCaixa;
	}

	public void setSolicitarSenhaAlterarValorFechamentoCaixa(boolean solicitarSenhaAlterarValorFechamentoCaixa) {
		this.solicitarSenhaAlterarValorFechamentoCaixa = solicitarSenhaAlterarValorFechamentoCaixa;
	}

	public boolean isSolicitarSenhaAlterarValorPedidoOrdem() {
		return solicitarSenhaAlterarValorPedidoOrdem;
	}

	public void setSolicitarSenhaAlterarValorPedidoOrdem(boolean solicitarSenhaAlterarValorPedidoOrdem) {
		this.solicitarSenhaAlterarValorPedidoOrdem = solicitarSenhaAlterarValorPedidoOrdem;
	}

	public boolean isSolicitarSenhaBloquearParcelamentoCliente() {
		return solicitarSenhaBloquearParcelamentoCliente;
	}

	public void setSolicitarSenhaBloquearParcelamentoCliente(boolean solicitarSenhaBloquearParcelamentoCliente) {
		this.solicitarSenhaBloquearParcelamentoCliente = solicitarSenhaBloquearParcelamentoCliente;
	}

	public boolean isSolicitarSenhaBuscarProduto() {
		return solicitarSenhaBuscarProduto;
	}

	public void setSolicitarSenhaBuscarProduto(boolean solicitarSenhaBuscarProduto) {
		this.solicitarSenhaBuscarProduto = solicitarSenhaBuscarProduto;
	}

	public boolean isSolicitarSenhaCancelarVendas() {
		return solicitarSenhaCancelarVendas;
	}

	public void setSolicitarSenhaCancelarVendas(boolean solicitarSenhaCancelarVendas) {
		this.solicitarSenhaCancelarVendas = solicitarSenhaCancelarVendas;
	}

	public boolean isSolicitarSenhaDelivery() {
		return solicitarSenhaDelivery;
	}

	public void setSolicitarSenhaDelivery(boolean solicitarSenhaDelivery) {
		this.solicitarSenhaDelivery = solicitarSenhaDelivery;
	}

	public boolean isSolicitarSenhaModificarVendedor() {
		return solicitarSenhaModificarVendedor;
	}

	public void setSolicitarSenhaModificarVendedor(boolean solicitarSenhaModificarVendedor) {
		this.solicitarSenhaModificarVendedor = solicitarSenhaModificarVendedor;
	}

	public boolean isSolicitarSenhaSuprimentoSangriaDeCaixa() {
		return solicitarSenhaSuprimentoSangriaDeCaixa;
	}

	public void setSolicitarSenhaSuprimentoSangriaDeCaixa(boolean solicitarSenhaSuprimentoSangriaDeCaixa) {
		this.solicitarSenhaSuprimentoSangriaDeCaixa = solicitarSenhaSuprimentoSangriaDeCaixa;
	}

	public boolean isSolicitarSenhaVendaEstoqueReservado() {
		return solicitarSenhaVendaEstoqueReservado;
	}

	public void setSolicitarSenhaVendaEstoqueReservado(boolean solicitarSenhaVendaEstoqueReservado) {
		this.solicitarSenhaVendaEstoqueReservado = solicitarSenhaVendaEstoqueReservado;
	}

	public boolean getSolicitarVisualizarPromissoria() {
		return solicitarVisualizarPromissoria;
	}

	public void setSolicitarVisualizarPromissoria(boolean solicitarVisualizarPromissoria) {
		this.solicitarVisualizarPromissoria = solicitarVisualizarPromissoria;
	}

	/**
	 * Returns null until set.
	 */
	public BigDecimal getTaxaServicoVendas() {
		return taxaServicoVendas;
	}

	public void setTaxaServicoVendas(BigDecimal taxaServicoVendas) {
		this.taxaServicoVendas = taxaServicoVendas;
	}

	public boolean isTelaCheia() {
		return telaCheia;
	}

	public void setTelaCheia(boolean telaCheia) {
		this.telaCheia = telaCheia;
	}

	public Integer getTempoIntervaloConsultaSat() {
		return tempoIntervaloConsultaSat;
	}

	public void setTempoIntervaloConsultaSat(Integer tempoIntervaloConsultaSat) {
		this.tempoIntervaloConsultaSat = tempoIntervaloConsultaSat;
	}

	public TipoDescontoEnum getTipoDescontoPadrao() {
		return tipoDescontoPadrao;
	}

	public void setTipoDescontoPadrao(TipoDescontoEnum tipoDescontoPadrao) {
		this.tipoDescontoPadrao = tipoDescontoPadrao;
	}

	public TipoEmailEnum getTipoEmail() {
		return tipoEmail;
	}

	public void setTipoEmail(TipoEmailEnum tipoEmail) {
		this.tipoEmail = tipoEmail;
	}

	public TipoEmailEnum getTipoEmailSecundario() {
		return tipoEmailSecundario;
	}

	public void setTipoEmailSecundario(TipoEmailEnum tipoEmailSecundario) {
		this.tipoEmailSecundario = tipoEmailSecundario;
	}

	public EmissorManifestoEnum getTipoEmissorMdfe() {
		return tipoEmissorMdfe;
	}

	public void setTipoEmissorMdfe(EmissorManifestoEnum tipoEmissorMdfe) {
		this.tipoEmissorMdfe = tipoEmissorMdfe;
	}

	public boolean isTipoPagamentoInformacaoAdicional() {
		return tipoPagamentoInformacaoAdicional;
	}

	public void setTipoPagamentoInformacaoAdicional(boolean tipoPagamentoInformacaoAdicional) {
		this.tipoPagamentoInformacaoAdicional = tipoPagamentoInformacaoAdicional;
	}

	public TipoTaxaServicoPreferenciaEnum getTipoTaxaServicoPadrao() {
		return tipoTaxaServicoPadrao;
	}

	public void setTipoTaxaServicoPadrao(TipoTaxaServicoPreferenciaEnum tipoTaxaServicoPadrao) {
		this.tipoTaxaServicoPadrao = tipoTaxaServicoPadrao;
	}

	public boolean getTransmitirAoSalvar() {
		return transmitirAoSalvar;
	}

	public void setTransmitirAoSalvar(boolean transmitirAoSalvar) {
		this.transmitirAoSalvar = transmitirAoSalvar;
	}

	/**
	 * Returns null unless a value was set or loaded, so callers that unbox the result must check
	 * for null first.
	 */
	public Boolean getTransmitirAoSalvarCte() {
		return transmitirAoSalvarCte;
	}

	/**
	 * Accepts null, which stores the unset state.
	 */
	public void setTransmitirAoSalvarCte(Boolean transmitirAoSalvarCte) {
		this.transmitirAoSalvarCte = transmitirAoSalvarCte;
	}

	/**
	 * Like the CT-e option, this can return null on a new object.
	 */
	public Boolean getTransmitirAoSalvarMdfe() {
		return transmitirAoSalvarMdfe;
	}

	public void setTransmitirAoSalvarMdfe(Boolean transmitirAoSalvarMdfe) {
		this.transmitirAoSalvarMdfe = transmitirAoSalvarMdfe;
	}

	public boolean getTransmitirAoSalvarNFS() {
		return transmitirAoSalvarNFS;
	}

	public void setTransmitirAoSalvarNFS(boolean transmitirAoSalvarNFS) {
		this.transmitirAoSalvarNFS = transmitirAoSalvarNFS;
	}

	public Date getUltimaConsultaNSU() {
		return ultimaConsultaNSU;
	}

	public void setUltimaConsultaNSU(Date ultimaConsultaNSU) {
		this.ultimaConsultaNSU = ultimaConsultaNSU;
	}

	public boolean getUltimoDiaMesCrediario() {
		return ultimoDiaMesCrediario;
	}

	public void setUltimoDiaMesCrediario(boolean ultimoDiaMesCrediario) {
		this.ultimoDiaMesCrediario = ultimoDiaMesCrediario;
	}

	public String getUsuarioEmail() {
		return usuarioEmail;
	}

	public void setUsuarioEmail(String usuarioEmail) {
		this.usuarioEmail = usuarioEmail;
	}

	public String getUsuarioEmailSecundario() {
		return usuarioEmailSecundario;
	}

	public void setUsuarioEmailSecundario(String usuarioEmailSecundario) {
		this.usuarioEmailSecundario = usuarioEmailSecundario;
	}

	public boolean isUtilizarCodigoFabricante() {
		return utilizarCodigoFabricante;
	}

	public void setUtilizarCodigoFabricante(boolean utilizarCodigoFabricante) {
		this.utilizarCodigoFabricante = utilizarCodigoFabricante;
	}

	public boolean isUtilizarComissaoProduto() {
		return utilizarComissaoProduto;
	}

	public void setUtilizarComissaoProduto(boolean utilizarComissaoProduto) {
		this.utilizarComissaoProduto = utilizarComissaoProduto;
	}

	public boolean isUtilizarComissaoVendedor() {
		return utilizarComissaoVendedor;
	}

	public void setUtilizarComissaoVendedor(boolean utilizarComissaoVendedor) {
		this.utilizarComissaoVendedor = utilizarComissaoVendedor;
	}

	public boolean getUtilizarFotoProdutoPdv() {
		return utilizarFotoProdutoPdv;
	}

	public void setUtilizarFotoProdutoPdv(boolean utilizarFotoProdutoPdv) {
		this.utilizarFotoProdutoPdv = utilizarFotoProdutoPdv;
	}

	public boolean isUtilizarLotePedido() {
		return utilizarLotePedido;
	}

	public void setUtilizarLotePedido(boolean utilizarLotePedido) {
		this.utilizarLotePedido = utilizarLotePedido;
	}

	public boolean isUtilizarNcmPedido() {
		return utilizarNcmPedido;
	}

	public void setUtilizarNcmPedido(boolean utilizarNcmPedido) {
		this.utilizarNcmPedido = utilizarNcmPedido;
	}

	public boolean isUtilizarNomeFantasia() {
		return utilizarNomeFantasia;
	}

	public void setUtilizarNomeFantasia(boolean utilizarNomeFantasia) {
		this.utilizarNomeFantasia = utilizarNomeFantasia;
	}

	public boolean isUtilizarSelecaoModeloEtiqueta() {
		return utilizarSelecaoModeloEtiqueta;
	}

	public void setUtilizarSelecaoModeloEtiqueta(boolean utilizarSelecaoModeloEtiqueta) {
		this.utilizarSelecaoModeloEtiqueta = utilizarSelecaoModeloEtiqueta;
	}

	public boolean isUtilizarTabelaPreco() {
		return utilizarTabelaPreco;
	}

	public void setUtilizarTabelaPreco(boolean utilizarTabelaPreco) {
		this.utilizarTabelaPreco = utilizarTabelaPreco;
	}

	public boolean isUtilizarTabelaPrecoProduto() {
		return utilizarTabelaPrecoProduto;
	}

	public void setUtilizarTabelaPrecoProduto(boolean utilizarTabelaPrecoProduto) {
		this.utilizarTabelaPrecoProduto = utilizarTabelaPrecoProduto;
	}

	public boolean isUtilizarTaxaServicoAuxiliarVenda() {
		return utilizarTaxaServicoAuxiliarVenda;
	}

	public void setUtilizarTaxaServicoAuxiliarVenda(boolean utilizarTaxaServicoAuxiliarVenda) {
		this.utilizarTaxaServicoAuxiliarVenda = utilizarTaxaServicoAuxiliarVenda;
	}

	public boolean isUtilizarTaxaServicoComanda() {
		return utilizarTaxaServicoComanda;
	}

	public void setUtilizarTaxaServicoComanda(boolean utilizarTaxaServicoComanda) {
		this.utilizarTaxaServicoComanda = utilizarTaxaServicoComanda;
	}

	public boolean isUtilizarTaxaServicoDeliveryBalcao() {
		return utilizarTaxaServicoDeliveryBalcao;
	}

	public void setUtilizarTaxaServicoDeliveryBalcao(boolean utilizarTaxaServicoDeliveryBalcao) {
		this.utilizarTaxaServicoDeliveryBalcao = utilizarTaxaServicoDeliveryBalcao;
	}

	public boolean isUtilizarTaxaServicoDeliveryEntrega() {
		return utilizarTaxaServicoDeliveryEntrega;
	}

	public void setUtilizarTaxaServicoDeliveryEntrega(boolean utilizarTaxaServicoDeliveryEntrega) {
		this.utilizarTaxaServicoDeliveryEntrega = utilizarTaxaServicoDeliveryEntrega;
	}

	public boolean isUtilizarTaxaServicoNFCe() {
		return utilizarTaxaServicoNFCe;
	}

	public void setUtilizarTaxaServicoNFCe(boolean utilizarTaxaServicoNFCe) {
		this.utilizarTaxaServicoNFCe = utilizarTaxaServicoNFCe;
	}

	public boolean isUtilizarTaxaServicoNFe() {
		return utilizarTaxaServicoNFe;
	}

	public void setUtilizarTaxaServicoNFe(boolean utilizarTaxaServicoNFe) {
		this.utilizarTaxaServicoNFe = utilizarTaxaServicoNFe;
	}

	public boolean isUtilizarTaxaServicoSAT() {
		return utilizarTaxaServicoSAT;
	}

	public void setUtilizarTaxaServicoSAT(boolean utilizarTaxaServicoSAT) {
		this.utilizarTaxaServicoSAT = utilizarTaxaServicoSAT;
	}

	public boolean isUtilizarValorPrazo() {
		return utilizarValorPrazo;
	}

	public void setUtilizarValorPrazo(boolean utilizarValorPrazo) {
		this.utilizarValorPrazo = utilizarValorPrazo;
	}

	public boolean getValidarEstoqueInsuficiente() {
		return validarEstoqueInsuficiente;
	}

	public void setValidarEstoqueInsuficiente(boolean validarEstoqueInsuficiente) {
		this.validarEstoqueInsuficiente = validarEstoqueInsuficiente;
	}

	public boolean getValidarEstoqueInsuficienteOrcamento() {
		return validarEstoqueInsuficienteOrcamento;
	}

	public void setValidarEstoqueInsuficienteOrcamento(boolean validarEstoqueInsuficienteOrcamento) {
		this.validarEstoqueInsuficienteOrcamento = validarEstoqueInsuficienteOrcamento;
	}

	public boolean isValidarTaxaEntrega() {
		return validarTaxaEntrega;
	}

	public void setValidarTaxaEntrega(boolean validarTaxaEntrega) {
		this.validarTaxaEntrega = validarTaxaEntrega;
	}

	public BigDecimal getValorSugestaoDescontoVenda() {
		return valorSugestaoDescontoVenda;
	}

	public void setValorSugestaoDescontoVenda(BigDecimal valorSugestaoDescontoVenda) {
		this.valorSugestaoDescontoVenda = valorSugestaoDescontoVenda;
	}

	public boolean isVerificarNotasDestinadasIniciarSistema() {
		return verificarNotasDestinadasIniciarSistema;
	}

	public void setVerificarNotasDestinadasIniciarSistema(boolean verificarNotasDestinadasIniciarSistema) {
		this.verificarNotasDestinadasIniciarSistema = verificarNotasDestinadasIniciarSistema;
	}

	public boolean isVerificarTransmissaoNfceContingencia() {
		return verificarTransmissaoNfceContingencia;
	}

	public void setVerificarTransmissaoNfceContingencia(boolean verificarTransmissaoNfceContingencia) {
		this.verificarTransmissaoNfceContingencia = verificarTransmissaoNfceContingencia;
	}

	public String getVersaoNaoAtualizar() {
		return versaoNaoAtualizar;
	}

	public void setVersaoNaoAtualizar(String versaoNaoAtualizar) {
		this.versaoNaoAtualizar = versaoNaoAtualizar;
	}

	/**
	 * Returns null until a SAT version has been chosen.
	 */
	public VersaoSATEnum getVersaoSat() {
		return versaoSat;
	}

	public void setVersaoSat(VersaoSATEnum versaoSat) {
		this.versaoSat = versaoSat;
	}
}
