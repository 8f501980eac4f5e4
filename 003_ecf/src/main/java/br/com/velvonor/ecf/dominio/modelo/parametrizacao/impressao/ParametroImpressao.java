/*
 * Stores one company's printing preferences as a JPA entity. For each kind of document it holds
 * whether it prints on its own, a left margin, a printer format (the defaults shown are
 * IMPRESSAO_80MM or IMPRESSAO_A4), an optional print group and a print number. It also holds a few
 * layout choices and texts. Each setting pairs a Java initializer, used for objects built in code,
 * with a column default, used where the schema is generated. The company is taken from
 * EmpresaHelper when an instance is constructed, and a unique index allows one row per company.
 * Besides plain accessors, the only logic is the grouped-delivery check and equals/hashCode over
 * company and id.
 */
package br.com.velvonor.ecf.dominio.modelo.parametrizacao.impressao;

import br.com.velvonor.ecf.aplicacao.annotations.LengthNumber;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.compartilhado.Log;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.grupoImpressao.GrupoImpressao;
import br.com.velvonor.ecf.dominio.modelo.preferencia.ModeloEtiquetaEnderecamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.preferencia.ModeloOrcamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.preferencia.ModeloOrdemServicoEnum;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoImpressoraEnum;
import br.com.velvonor.ecf.dominio.modelo.preferencia.VisualizacaoProdutosDeliveryEnum;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

import org.eclipse.persistence.annotations.Index;
import org.eclipse.persistence.annotations.Indexes;
import org.hibernate.validator.constraints.NotEmpty;

@Entity
@Indexes(
        {@Index(name = "parametro_impressao_unicidade", columnNames = {"empresa_id"}, unique = true)}
)
public class ParametroImpressao implements Serializable {

    // Fixed serial version for Serializable. Keeping it unchanged lets instances serialized
    // earlier still be read after compatible field changes. Changing it makes Java serialization
    // reject those objects with InvalidClassException.
    private static final long serialVersionUID = -1009937354696418302L;

    // Surrogate key filled by the database identity column when the insert runs, so it stays null
    // on a new instance until then. Because equals and hashCode read it, an object's hash differs
    // before and after that point.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    // Boolean settings follow one pattern. The field initializer is the value a freshly
    // constructed object carries, while columnDefinition only shapes generated DDL and fills rows
    // inserted without the column, so a changed default has to be made in both places to keep new
    // objects and new rows in step. The explicit name keeps the column fixed even though the field
    // spells the word differently.
    @Column(name = "acionar_guilhotina_automaticamente", columnDefinition = "boolean default 'true'")
    private boolean acionarGuilhotinhaAutomaticamente = true;

    // The NFC-e and NF-e auto-print switches are independent fields, so turning one on leaves the
    // other as it was; both start off.
    @Column(name = "imprimir_automaticamente_nfce", columnDefinition = "boolean default 'false'")
    private boolean imprimirAutomaticamenteNFCe = false;

    @Column(name = "imprimir_automaticamente_nfe", columnDefinition = "boolean default 'false'")
    private boolean imprimirAutomaticamenteNFe = false;

    @Column(name = "imprimir_automaticamente_relatorio_gerencial", columnDefinition = "boolean default false")
    private boolean imprimirAutomaticamenteRelatorioGerencial = false;

    @Column(name = "imprimir_automaticamente_auxiliar_venda", columnDefinition = "boolean default 'false'")
    private boolean imprimirAutomaticamenteAuxiliarVenda = false;

    @Column(name = "imprimir_automaticamente_termo_condicional", columnDefinition = "boolean default 'false'")
    private boolean imprimirAutomaticamenteTermoCondicional = false;

    @Column(name = "imprimir_automaticamente_pedido", columnDefinition = "boolean default 'false'")
    private boolean imprimirAutomaticamentePedido = false;

    // One of the few flags that start on, so a new configuration has canhoto printing for orders
    // enabled unless a caller clears it.
    @Column(name = "imprimir_canhoto_pedido", columnDefinition = "boolean default 'true'")
    private boolean imprimirCanhotoPedido = true;

    // The column name ties this flag to ordem_servico while the field and accessor names do not.
    // JPQL queries go through the field name and native SQL through the column name, so both
    // spellings stay in use.
    @Column(name = "imprimir_codigo_barras_ordem_servico", columnDefinition = "boolean default 'false'")
    private boolean imprimirCodigodeBarras = false;

    // Independent of gerarRelatorioPedidoEconomico below. Nothing in this class stops both from
    // being true at once, so code choosing a layout from them has to decide which one takes
    // priority.
    @Column(name = "gerar_relatorio_pedido_matricial", columnDefinition = "boolean default false")
    private boolean gerarRelatorioPedidoMatricial = false;

    @Column(name = "gerar_relatorio_pedido_economico", columnDefinition = "boolean default false")
    private boolean gerarRelatorioPedidoEconomico = false;

    @Column(name = "imprimir_automaticamente_ordem_servico", columnDefinition = "boolean default 'false'")
    private boolean imprimirAutomaticamenteOrdemServico = false;

    @Column(name = "imprimir_etiqueta_ordem_servico", columnDefinition = "boolean default 'false'")
    private boolean imprimirEtiquetaOrdemServico = false;

    // The column name is the Java field name itself, in mixed case. How the database stores that
    // case depends on how it treats unquoted identifiers, so native SQL against this column should
    // not rely on the exact casing.
    @Column(name = "imprimirEtiquetaOrdemServico3_8X2_1", columnDefinition = "boolean default 'false'")
    private boolean imprimirEtiquetaOrdemServico3_8X2_1 = false;

    @Column(name = "imprimir_automaticamente_relatorio_movimentacao_caixa", columnDefinition = "boolean default 'false'")
    private boolean imprimirAutomaticamenteRelatorioMovCaixa = false;

    // Starts on, as do the vale, promissoria and adição/remoção de complemento flags, while most
    // of the automatic-print flags in this class start off.
    @Column(name = "imprimir_automaticamente_resumos", columnDefinition = "boolean default 'true'")
    private boolean imprimirAutomaticamenteRelatoriosResumos = true;

    @Column(name = "imprimir_automaticamente_devolucao_troca", columnDefinition = "boolean default 'false'")
    private boolean imprimirAutomaticamenteDevolucaoTroca = false;

    @Column(name = "imprimir_automaticamente_credito_cliente", columnDefinition = "boolean default 'false'")
    private boolean imprimirAutomaticamenteCreditoCliente = false;

    @Column(name = "imprimir_automaticamente_orcamento", columnDefinition = "boolean default 'false'")
    private boolean imprimirAutomaticamenteOrcamento = false;

    // ExtratoCfe settings are spread over this flag, margemLeftExtratoCfe,
    // tipoImpressoraExtratoCfe, grupoImpressaoExtratoCfe and printNumberExtratoCfe. The class
    // keeps them as separate fields, so changing how one document prints usually touches several
    // of these fields and their accessors.
    @Column(name = "imprimir_automaticamente_extrato_cfe", columnDefinition = "boolean default 'false'")
    private boolean imprimirAutomaticamenteExtratoCfe = false;

    @Column(name = "imprimir_automaticamente_relatorio_vale", columnDefinition = "boolean default true")
    private boolean imprimirAutomaticamenteRelatorioVale = true;

    @Column(name = "gerar_relatorio_detalhamento_vendas", columnDefinition = "boolean default false")
    private boolean gerarRelatorioDetalhamentoVendas = false;

    @Column(name = "imprimir_automaticamente_recibo", columnDefinition = "boolean default 'false'")
    private boolean imprimirAutomaticamenteRecibo = false;

    @Column(name = "imprimir_automaticamente_parcelas", columnDefinition = "boolean default 'false'")
    private boolean imprimirAutomaticamenteParcelas = false;

    @Column(name = "imprimir_automaticamente_promissoria", columnDefinition = "boolean default 'true'")
    private boolean imprimirAutomaticamentePromissoria = true;

    // The field says mostrarValoresPagar while the pinned column says
    // imprimir_totalizarContaReceber. Renaming the field does not move the stored data. The NFC
    // flag below uses the same mapping style.
    @Column(name = "imprimir_totalizarContaReceber_auxiliar_venda", columnDefinition = "boolean default 'false'")
    private boolean mostrarValoresPagarAuxiliarVenda = false;

    @Column(name = "imprimir_totalizarContaReceber_nfc", columnDefinition = "boolean default 'false'")
    private boolean mostrarValoresPagarNfc = false;

    // From here on several columns have no name attribute, so the provider derives the column name
    // from the field name. Renaming such a field points it at a different column, and the old
    // column's data stays behind unless the schema is migrated.
    @Column(columnDefinition = "boolean default 'false'")
    private boolean imprimirAutomaticamenteRelatorioSuprimentoSangria = false;

    // Address-label printing has two switches: this general one and the Pedido one below. Each is
    // paired with its own ModeloEtiquetaEnderecamentoEnum field, so enabling labels for orders
    // changes neither the general flag nor the general label model.
    @Column(columnDefinition = "boolean default false")
    private boolean imprimirEtiquetaEnderecamento = false;

    @Column(columnDefinition = "boolean default false")
    private boolean imprimirEtiquetaEnderecamentoPedido = false;

    @Column(columnDefinition = "boolean default false")
    private boolean imprimirEtiquetaPedido10X6_5 = false;

    @Column(columnDefinition = "boolean default false")
    private boolean imprimirAutomaticamenteDelivery = false;

    @Column(columnDefinition = "boolean default false")
    private boolean imprimirAutomaticamenteRelatorioProdutosVendidos = false;

    // Separate from agruparComprovante and from visualizacaoProdutosDelivery. The class does not
    // link these three grouping settings, so each one is read and saved on its own.
    @Column(columnDefinition = "boolean default false")
    private boolean agruparProdutosVendidos = false;

    @Column(columnDefinition = "boolean default false")
    private boolean imprimirAutomaticamenteComprovantePedidoDelivery = false;

    @Column(columnDefinition = "boolean default false")
    private boolean gerarComprovantePedidoAoSalvarDelivery = false;

    // This flag and the gerar flag that follows are separate switches. The class does not tie
    // automatic printing to generating the receipt, so one may be on while the other is off.
    @Column(columnDefinition = "boolean default true")
    private boolean imprimirAutomaticamenteAdicaoRemocaoComplemento = true;

    @Column(columnDefinition = "boolean default true")
    private boolean gerarComprovanteAdicaoRemocaoComplemento = true;

    @Column(columnDefinition = "boolean default false")
    private boolean gerarComprovanteAuxiliarServico = false;

    @Column(name = "imprimir_automaticamente_checklist_ordem_servico", columnDefinition = "boolean default false")
    private boolean imprimirAutomaticamenteChecklistOrdemServico = false;

    @Column(name = "imprimir_ordemservico_economico", columnDefinition = "boolean default false")
    private boolean imprimirOrdemServicoEconomico = false;

    @Column(name = "visualizar_comprovante_ordem_servico", columnDefinition = "boolean default true")
    private boolean visualizarComprovanteOrdemServico = true;

    // Enum settings are stored by constant name (EnumType.STRING), and each text default must
    // spell an existing constant exactly. Renaming a constant in TipoImpressoraEnum leaves saved
    // rows holding the old name, which then cannot be converted back to an enum value when loaded.
    @Column(columnDefinition = "text default 'IMPRESSAO_80MM'")
    @Enumerated(EnumType.STRING)
    private TipoImpressoraEnum tipoImpressoraComprovantePedidoDelivery = TipoImpressoraEnum.IMPRESSAO_80MM;

    // Unlike its neighbours this column has no columnDefinition, so the generated column gets no
    // database default. Only the Java initializer supplies false for new objects.
    @Column
    private boolean imprimirComprovanteCozinhaUnitario = false;

    // Margins are boxed Integer, not int, so a null read from the column or passed to a setter
    // survives into the object. Any caller that unboxes it then gets a NullPointerException. Both
    // the initializer and the column default start at 0.
    @Column(columnDefinition = "Integer default 0")
    private Integer margemLeftComprovantePedidoDelivery = 0;

    // Separate from imprimirAutomaticamenteRelatorioSuprimentoSangria above: one flag covers the
    // sangria comprovante and the other the suprimento/sangria report. Each has its own margin,
    // printer or group fields.
    @Column(name = "imprimir_automaticamente_comprovante_sangria", columnDefinition = "boolean default false")
    private boolean imprimirAutomaticamenteComprovanteSangria = false;

    // The settings for this document are spread under slightly different names. The group is
    // grupoComprovanteAdiantamentoContaGourmet and the print number is
    // printNumberComprovanteAdiantamento, without ContaGourmet, so a search by the full name
    // misses them.
    @Column(name = "imprimir_automaticamente_comprovante_adiantamento", columnDefinition = "boolean default false")
    private boolean imprimirAutomaticamenteComprovanteAdiantamentoContaGourmet = false;

    // Of all the margin fields only this one carries @LengthNumber, with max 20 and a message
    // stating the range 0 to 20. setMargemLeftNFCe stores any Integer, so the bound is applied, if
    // at all, by whatever processes the annotation, not by the accessor.
    @Column(name = "margem_left_nfce", columnDefinition = "Integer default 0")
    @LengthNumber(max = 20, message = "A margem deve ser entre 0 a 20")
    private Integer margemLeftNFCe = 0;

    @Column(name = "margem_left_auxiliar_venda", columnDefinition = "Integer default 0")
    private Integer margemLeftAuxiliarVenda = 0;

    @Column(name = "margem_left_termo_condicional", columnDefinition = "Integer default 0")
    private Integer margemLeftTermoCondicional = 0;

    @Column(name = "margem_left_pedido", columnDefinition = "Integer default 0")
    private Integer margemLeftPedido = 0;

    @Column(name = "margem_left_ordem_servico", columnDefinition = "Integer default 0")
    private Integer margemLeftOrdemServico = 0;

    @Column(name = "margem_left_vale_compra", columnDefinition = "Integer default 0")
    private Integer margemLeftValeCompra = 0;

    @Column(name = "margem_left_relatorio_movimentacao_caixa", columnDefinition = "Integer default 0")
    private Integer margemLeftRelatorioMovCaixa = 0;

    // The caixa summary has a margin and a print group
    // (grupoImpressaoRelatorioResumoVendasAndCaixa) but no printer-format field of its own in this
    // class.
    @Column(name = "margem_left_relatorio_resumo_caixa", columnDefinition = "Integer default 0")
    private Integer margemLeftRelatorioResumoCaixa = 0;

    @Column(name = "margem_left_devolucao_troca", columnDefinition = "Integer default 0")
    private Integer margemLeftDevolucaoTroca = 0;

    @Column(name = "margem_left_credito_cliente", columnDefinition = "Integer default 0")
    private Integer margemLeftCreditoCliente = 0;

    @Column(name = "margem_left_orcamento", columnDefinition = "Integer default 0")
    private Integer margemLeftOrcamento = 0;

    @Column(name = "margem_left_extrato_cfe", columnDefinition = "Integer default 0")
    private Integer margemLeftExtratoCfe = 0;

    @Column(name = "margem_left_auxiliar_servico", columnDefinition = "Integer default 0")
    private Integer margemLeftAuxServico = 0;

    @Column(name = "margem_left_extrato_contas", columnDefinition = "Integer default 0")
    private Integer margemLeftExtratoConta = 0;

    @Column(name = "margem_left_promissoria", columnDefinition = "Integer default 0")
    private Integer margemLeftPromissoria = 0;

    @Column(name = "margem_left_recibo", columnDefinition = "Integer default 0")
    private Integer margemLeftRecibo = 0;

    @Column(name = "margem_left_parcelas", columnDefinition = "Integer default 0")
    private Integer margemLeftParcelas = 0;

    // Distinct from margemLeftComprovantePedidoDelivery above. Delivery documents and the delivery
    // order comprovante keep separate margins, printer formats and print flags.
    @Column(columnDefinition = "Integer default 0")
    private Integer margemLeftDelivery = 0;

    @Column(columnDefinition = "Integer default 0")
    private Integer margemLeftProdutosVendidos = 0;

    @Column(name = "margem_left_comprovante_sangria", columnDefinition = "Integer default 0")
    private Integer margemLeftComprovanteSangria = 0;

    @Column(name = "margem_left_comprovante_adiantamento", columnDefinition = "Integer default 0")
    private Integer margemLeftComprovanteAdiantamentoContaGourmet = 0;

    // Printer formats start as A4 for orcamento, vale de compra, aux serviço, termo condicional,
    // pedido, ordem de serviço, movimentação de caixa, devolução/troca, recibo and parcelas, and
    // as 80MM for the rest. In each case the Java initializer and the column default name the same
    // constant.
    @Column(name = "tipo_impressora_orcamento", columnDefinition = "text default 'IMPRESSAO_A4'")
    @Enumerated(EnumType.STRING)
    private TipoImpressoraEnum tipoImpressoraOrcamento = TipoImpressoraEnum.IMPRESSAO_A4;

    @Column(name = "tipo_impressora_extrato_cfe", columnDefinition = "text default 'IMPRESSAO_80MM'")
    @Enumerated(EnumType.STRING)
    private TipoImpressoraEnum tipoImpressoraExtratoCfe = TipoImpressoraEnum.IMPRESSAO_80MM;

    @Column(name = "tipo_impressora_vale_compra", columnDefinition = "text default 'IMPRESSAO_A4'")
    @Enumerated(EnumType.STRING)
    private TipoImpressoraEnum tipoImpressoraValeCompra = TipoImpressoraEnum.IMPRESSAO_A4;

    @Column(name = "tipo_impressora_auxiliar_servico", columnDefinition = "text default 'IMPRESSAO_A4'")
    @Enumerated(EnumType.STRING)
    private TipoImpressoraEnum tipoImpressoraAuxServico = TipoImpressoraEnum.IMPRESSAO_A4;

    @Column(name = "tipo_impressora_nfce", columnDefinition = "text default 'IMPRESSAO_80MM'")
    @Enumerated(EnumType.STRING)
    private TipoImpressoraEnum tipoImpressoraNFCe = TipoImpressoraEnum.IMPRESSAO_80MM;

    @Column(name = "tipo_impressora_auxiliar_venda", columnDefinition = "text default 'IMPRESSAO_80MM'")
    @Enumerated(EnumType.STRING)
    private TipoImpressoraEnum tipoImpressoraAuxVenda = TipoImpressoraEnum.IMPRESSAO_80MM;

    @Column(name = "tipo_impressora_termo_condicional", columnDefinition = "text default 'IMPRESSAO_A4'")
    @Enumerated(EnumType.STRING)
    private TipoImpressoraEnum tipoImpressoraTermoCondicional = TipoImpressoraEnum.IMPRESSAO_A4;

    @Column(name = "tipo_impressora_pedido", columnDefinition = "text default 'IMPRESSAO_A4'")
    @Enumerated(EnumType.STRING)
    private TipoImpressoraEnum tipoImpressoraPedido = TipoImpressoraEnum.IMPRESSAO_A4;

    @Column(name = "tipo_impressora_ordem_servico", columnDefinition = "text default 'IMPRESSAO_A4'")
    @Enumerated(EnumType.STRING)
    private TipoImpressoraEnum tipoImpressoraOrdemServico = TipoImpressoraEnum.IMPRESSAO_A4;

    @Column(name = "tipo_impressora_relatorio_movimentacao_caixa", columnDefinition = "text default 'IMPRESSAO_A4'")
    @Enumerated(EnumType.STRING)
    private TipoImpressoraEnum tipoImpressoraRelatorioMovCaixa = TipoImpressoraEnum.IMPRESSAO_A4;

    @Column(name = "tipo_impressora_devolucao_troca", columnDefinition = "text default 'IMPRESSAO_A4'")
    @Enumerated(EnumType.STRING)
    private TipoImpressoraEnum tipoImpressoraDevolucaoTroca = TipoImpressoraEnum.IMPRESSAO_A4;

    @Column(name = "tipo_impressora_credito_cliente", columnDefinition = "text default 'IMPRESSAO_80MM'")
    @Enumerated(EnumType.STRING)
    private TipoImpressoraEnum tipoImpressoraCreditoCliente = TipoImpressoraEnum.IMPRESSAO_80MM;

    @Column(name = "tipo_impressora_recibo", columnDefinition = "text default 'IMPRESSAO_A4'")
    @Enumerated(EnumType.STRING)
    private TipoImpressoraEnum tipoImpressoraRecibo = TipoImpressoraEnum.IMPRESSAO_A4;

    @Column(name = "tipo_impressora_parcelas", columnDefinition = "text default 'IMPRESSAO_A4'")
    @Enumerated(EnumType.STRING)
    private TipoImpressoraEnum tipoImpressoraParcelas = TipoImpressoraEnum.IMPRESSAO_A4;

    @Column(name = "tipo_impressora_promissoria", columnDefinition = "text default 'IMPRESSAO_80MM'")
    @Enumerated(EnumType.STRING)
    private TipoImpressoraEnum tipoImpressoraPromissoria = TipoImpressoraEnum.IMPRESSAO_80MM;

    // Both model enums default to PADRAO in Java and in the column. The solicitarTipoRelatorio
    // flags further down are separate booleans and do not change these values within this class.
    @Column(columnDefinition = "text default 'PADRAO'")
    @Enumerated(EnumType.STRING)
    private ModeloOrcamentoEnum modeloOrcamento = ModeloOrcamentoEnum.PADRAO;

    @Column(columnDefinition = "text default 'PADRAO'")
    @Enumerated(EnumType.STRING)
    private ModeloOrdemServicoEnum modeloOrdemServico = ModeloOrdemServicoEnum.PADRAO;

    @Column(columnDefinition = "text default 'IMPRESSAO_80MM'")
    @Enumerated(EnumType.STRING)
    private TipoImpressoraEnum tipoImpressoraDelivery = TipoImpressoraEnum.IMPRESSAO_80MM;

    // Both label-model fields default to ETIQUETA_ENDERECAMENTO_10x5. Because the value is stored
    // as text, that mixed-case name must match the enum constant exactly, character for character.
    @Column(columnDefinition = "text default 'ETIQUETA_ENDERECAMENTO_10x5'")
    @Enumerated(EnumType.STRING)
    private ModeloEtiquetaEnderecamentoEnum tipoImpressaoEtiquetaEnderecamento = ModeloEtiquetaEnderecamentoEnum.ETIQUETA_ENDERECAMENTO_10x5;

    @Column(columnDefinition = "text default 'ETIQUETA_ENDERECAMENTO_10x5'")
    @Enumerated(EnumType.STRING)
    private ModeloEtiquetaEnderecamentoEnum tipoImpressaoEtiquetaEnderecamentoPedido = ModeloEtiquetaEnderecamentoEnum.ETIQUETA_ENDERECAMENTO_10x5;

    @Column(name = "tipo_impressora_produtos_vendidos", columnDefinition = "text default 'IMPRESSAO_80MM'")
    @Enumerated(EnumType.STRING)
    private TipoImpressoraEnum tipoImpressoraRelatorioProdutosVendidos = TipoImpressoraEnum.IMPRESSAO_80MM;

    @Column(name = "tipo_impressora_comprovante_adiantamento", columnDefinition = "text default 'IMPRESSAO_80MM'")
    @Enumerated(EnumType.STRING)
    private TipoImpressoraEnum tipoImpressoraRelatorioComprovanteAdiantamentoContaGourmet = TipoImpressoraEnum.IMPRESSAO_80MM;

    // Pairs with the imprimirAutomaticamenteRelatorioSuprimentoSangria flag and
    // printNumberRelatorioSuprimento. The three names differ, so they are linked only by use, not
    // by anything in this class.
    @Column(name = "tipo_impressora_relatorio_sangrias_suprimentos_caixa", columnDefinition = "text default 'IMPRESSAO_80MM'")
    @Enumerated(EnumType.STRING)
    private TipoImpressoraEnum tipoImpressoraRelatorioSangriasSuprimentosCaixa = TipoImpressoraEnum.IMPRESSAO_80MM;

    // Print groups are optional many-to-one references that start null and stay null until a group
    // is set. Several configurations may point at the same GrupoImpressao row. With no
    // @JoinColumn, each foreign-key column name is derived from the field name plus the referenced
    // key, so renaming a field moves its column.
    @ManyToOne
    private GrupoImpressao grupoImpressaoAuxServico;

    @ManyToOne
    private GrupoImpressao grupoImpressaoDanfeNfce;

    @ManyToOne
    private GrupoImpressao grupoImpressaoDanfe;

    @ManyToOne
    private GrupoImpressao grupoImpressaoAuxiliarVenda;

    @ManyToOne
    private GrupoImpressao grupoImpressaoExtratoCfe;

    // The group for the gerencial report is named after aux vendas. No matching printer-format
    // field exists here, so its format comes from elsewhere or is not configurable in this class.
    @ManyToOne
    private GrupoImpressao grupoImpressaoRelatorioGerencialAuxVendas;

    @ManyToOne
    private GrupoImpressao grupoImpressaoTermoCondicional;

    @ManyToOne
    private GrupoImpressao grupoImpressaoDevolucaoTroca;

    @ManyToOne
    private GrupoImpressao grupoImpressaoValeCompras;

    @ManyToOne
    private GrupoImpressao grupoImpressaoPedido;

    // A second group just for order labels. Pedido documents and Pedido labels can therefore be
    // sent to different groups; the two references are set independently.
    @ManyToOne
    private GrupoImpressao grupoImpressaoPedidoEtiqueta;

    @ManyToOne
    private GrupoImpressao grupoImpressaoOrdemServico;

    @ManyToOne
    private GrupoImpressao grupoImpressaoOrcamento;

    @ManyToOne
    private GrupoImpressao grupoImpressaoCreditoCliente;

    @ManyToOne
    private GrupoImpressao grupoImpressaoRelatorioMovimentacaoCaixa;

    @ManyToOne
    private GrupoImpressao grupoImpressaoRelatorioResumoVendasAndCaixa;

    @ManyToOne
    private GrupoImpressao grupoImpressaoComprovanteSangria;

    @ManyToOne
    private GrupoImpressao grupoImpressaoRecibo;

    @ManyToOne
    private GrupoImpressao grupoImpressaoParcelas;

    @ManyToOne
    private GrupoImpressao grupoImpressaoPromissoria;

    @ManyToOne
    private GrupoImpressao grupoImpressaoRelatorioProdutosVendidos;

    @ManyToOne
    private GrupoImpressao grupoImpressaoRelatorioDelivery;

    // This reference drops the Impressao word used by its siblings. Since its join column is
    // derived from the field name, the column name differs in the same way.
    @ManyToOne
    private GrupoImpressao grupoComprovanteAdiantamentoContaGourmet;

    // Print numbers are primitive int starting at 1 in Java and in the column default, so they
    // never hold null in the object. Nothing here rejects 0 or negative values, so any lower bound
    // has to be enforced by the code that reads them.
    @Column(name = "print_number_comprovante_pedido", columnDefinition = "Integer default 1")
    private int printNumberComprovantePedido = 1;

    // The field and accessors say ConferenciaConta while the pinned column says comprovante_conta.
    // Native SQL must use the column spelling and JPQL the field spelling.
    @Column(name = "print_number_comprovante_conta", columnDefinition = "Integer default 1")
    private int printNumberConferenciaConta = 1;

    @Column(name = "print_number_danfe_nfc", columnDefinition = "Integer default 1")
    private int printNumberDanfeNfc = 1;

    @Column(name = "print_number_extrato_cfe", columnDefinition = "Integer default 1")
    private int printNumberExtratoCfe = 1;

    @Column(name = "print_number_comprovante_auxiliar", columnDefinition = "Integer default 1")
    private int printNumberComprovanteAuxiliar = 1;

    @Column(name = "print_number_termo_condicional", columnDefinition = "Integer default 1")
    private int printNumberTermoCondicional = 1;

    @Column(name = "print_number_devolucao_troca", columnDefinition = "Integer default 1")
    private int printNumberDevolucaoTroca = 1;

    @Column(name = "print_number_vale_compra", columnDefinition = "Integer default 1")
    private int printNumberValeCompra = 1;

    @Column(name = "print_number_auxiliar_servico", columnDefinition = "Integer default 1")
    private int printNumberAuxiliarServico = 1;

    @Column(name = "print_number_comprovante_adiantamento", columnDefinition = "Integer default 1")
    private int printNumberComprovanteAdiantamento = 1;

    @Column(name = "print_number_danfe", columnDefinition = "Integer default 1")
    private int printNumberDanfe = 1;

    @Column(name = "print_number_pedido", columnDefinition = "Integer default 1")
    private int printNumberPedido = 1;

    @Column(name = "print_number_ordeme_servico", columnDefinition = "Integer default 1")
    private int printNumberOrdemServico = 1;

    @Column(name = "print_number_orcamento", columnDefinition = "Integer default 1")
    private int printNumberOrcamento = 1;

    @Column(name = "print_number_credito_cliente", columnDefinition = "Integer default 1")
    private int printNumberCreditoCliente = 1;

    @Column(name = "print_number_delivery", columnDefinition = "Integer default 1")
    private int printNumberDelivery = 1;

    @Column(name = "print_number_relatorio_movimentacao_caixa", columnDefinition = "Integer default 1")
    private int printNumberRelatorioMovimentacaoCaixa = 1;

    @Column(name = "print_number_relatorio_resumo_vendas", columnDefinition = "Integer default 1")
    private int printNumberRelatorioResumoVendas = 1;

    @Column(name = "print_number_relatorio_suprimento", columnDefinition = "Integer default 1")
    private int printNumberRelatorioSuprimento = 1;

    @Column(name = "print_number_realtorio_produtos_vendidos", columnDefinition = "Integer default 1")
    private int printNumberRealtorioProdutosVendidos = 1;

    @Column(name = "print_number_relatorio_detalhamento_vendas", columnDefinition = "Integer default 1")
    private int printNumberRelatorioDetalhamentoVendas = 1;

    @Column(name = "print_number_comprovante_recibo", columnDefinition = "Integer default 1")
    private int printNumberComprovanteRecibo = 1;

    @Column(name = "print_number_comprovante_parcelas", columnDefinition = "Integer default 1")
    private int printNumberComprovanteParcelas = 1;

    // Distinct from printNumberAuxiliarServico above, which maps to print_number_auxiliar_servico.
    // The two values are stored and changed independently, so a caller must pick the getter that
    // matches the column it means.
    @Column(name = "print_number_auxServico", columnDefinition = "Integer default 1")
    private int printNumberQuantidadeAuxServico = 1;

    @Column(name = "print_number_comprovante_promissoria", columnDefinition = "Integer default 1")
    private int printNumberComprovantePromissoria = 1;

    // Off by default. It sits beside the per-document auto-print flags, and the class does not
    // combine them, so any precedence between asking and printing automatically is decided by the
    // code that reads both.
    @Column(name = "perguntar_se_deseja_imprimir", columnDefinition = "boolean default false")
    private boolean perguntarSeDesejaImprimir = false;

    // No initializer and no column default. A new object holds Java's int default 0, and a
    // generated column gets no default either.
    @Column(name = "quantidade_itens_foco_dialog_impressao")
    private int quantidadeItensFocoDialogImpressao;

    // Starts on in both Java and the column, unlike most other booleans that are not about
    // automatic printing.
    @Column(name = "exportar_observacao_aux_servico", columnDefinition = "boolean default true")
    private boolean exportarObservacaoAuxServico = true;

    // Hibernate Validator's @NotEmpty rejects null and the empty string when the entity is
    // validated, but a text of only spaces passes. The setter assigns anything, so an empty text
    // stays in memory until validation runs. The initializer and the column default hold the same
    // sentence, so new objects and rows inserted without this column agree.
    @Column(name = "mensagem_termo_pedido", columnDefinition = "text default 'confirmo o pedido dos produtos nas condições acima discriminadas.'")
    @NotEmpty(message = "O termo do pedido deve ser preenchido")
    private String mensagemTermoPedido = "confirmo o pedido dos produtos nas condições acima discriminadas.";

    // Initialized by calling EmpresaHelper.getEmpresaLogada() every time the constructor runs; a
    // database load then replaces the value with the stored company. Because empresa takes part in
    // equals/hashCode and in the unique index, a new object belongs to whatever company the helper
    // returned unless setEmpresa changes it before saving.
    @ManyToOne
    private Empresa empresa = EmpresaHelper.getEmpresaLogada();

    // The Log's fields are embedded, so they are stored as columns of this same table rather than
    // in a table of their own. Each new instance gets its own Log object, so two configurations
    // built in code do not share one.
    @Embedded
    private Log log = new Log();

    // These two solicitarTipoRelatorio flags and imprimirValeGeradoDevolucao have no initializer.
    // Java's default false matches their column default, so the result is the same as an explicit
    // = false.
    @Column(columnDefinition = "boolean default 'false'")
    private boolean solicitarTipoRelatorioOrdemServico;

    @Column(columnDefinition = "boolean default 'false'")
    private boolean imprimirValeGeradoDevolucao;

    @Column(columnDefinition = "boolean default 'false'")
    private boolean solicitarTipoRelatorioOrcamento;

    // Groups comprovantes and is unrelated to agruparProdutosVendidos. It starts off in both Java
    // and the column.
    @Column(columnDefinition = "boolean default 'false'")
    private boolean agruparComprovante = false;

    // Stored as text, with INDIVIDUAL as the default in both places.
    // isVisualizacaoAgrupadoProdutosDelivery reads this field and returns true only for AGRUPADO.
    @Column(columnDefinition = "VARCHAR default 'INDIVIDUAL'")
    @Enumerated(EnumType.STRING)
    private VisualizacaoProdutosDeliveryEnum visualizacaoProdutosDelivery = VisualizacaoProdutosDeliveryEnum.INDIVIDUAL;

    // Unlike the other defaulted fields, the two titles have no Java initializer, so a new object
    // carries null. The 'ORÇAMENTO' and 'PEDIDO' column defaults apply only to rows whose insert
    // leaves these columns out.
    @Column(columnDefinition = "VARCHAR default 'ORÇAMENTO'")
    private String tituloOrcamento;

    @Column(columnDefinition = "VARCHAR default 'PEDIDO'")
    private String tituloPedido;

    // A null result marks an instance whose identity insert has not run yet; after saving it holds
    // the database-assigned key.
    public Long getId() {
        return id;
    }

    // Replacing the id changes the equals and hashCode results, so an instance already held in a
    // hash-based collection becomes unreachable there. With identity generation the database, not
    // this setter, normally supplies the value.
    public void setId(Long id) {
        this.id = id;
    }

    public boolean isExportarObservacaoAuxServico() {
        return exportarObservacaoAuxServico;
    }

    public void setExportarObservacaoAuxServico(boolean exportarObservacaoAuxServico) {
        this.exportarObservacaoAuxServico = exportarObservacaoAuxServico;
    }

    public boolean isAcionarGuilhotinhaAutomaticamente() {
        return acionarGuilhotinhaAutomaticamente;
    }

    public void setAcionarGuilhotinhaAutomaticamente(boolean acionarGuilhotinhaAutomaticamente) {
        this.acionarGuilhotinhaAutomaticamente = acionarGuilhotinhaAutomaticamente;
    }

    // Accessors for the flags use the is prefix, which JavaBeans introspection accepts only for
    // primitive boolean. Changing any of these fields to Boolean would need get-prefixed readers
    // for tools that follow that rule.
    public boolean isImprimirAutomaticamenteNFCe() {
        return imprimirAutomaticamenteNFCe;
    }

    public void setImprimirAutomaticamenteNFCe(boolean imprimirAutomaticamenteNFCe) {
        this.imprimirAutomaticamenteNFCe = imprimirAutomaticamenteNFCe;
    }

    public boolean isImprimirAutomaticamenteNFe() {
        return imprimirAutomaticamenteNFe;
    }

    public void setImprimirAutomaticamenteNFe(boolean imprimirAutomaticamenteNFe) {
        this.imprimirAutomaticamenteNFe = imprimirAutomaticamenteNFe;
    }

    public boolean isImprimirAutomaticamenteRelatorioGerencial() {
        return imprimirAutomaticamenteRelatorioGerencial;
    }

    public void setImprimirAutomaticamenteRelatorioGerencial(boolean imprimirAutomaticamenteRelatorioGerencial) {
        this.imprimirAutomaticamenteRelatorioGerencial = imprimirAutomaticamenteRelatorioGerencial;
    }

    public boolean isImprimirAutomaticamenteAuxiliarVenda() {
        return imprimirAutomaticamenteAuxiliarVenda;
    }

    public void setImprimirAutomaticamenteAuxiliarVenda(boolean imprimirAutomaticamenteAuxiliarVenda) {
        this.imprimirAutomaticamenteAuxiliarVenda = imprimirAutomaticamenteAuxiliarVenda;
    }

    public boolean isImprimirAutomaticamenteTermoCondicional() {
        return imprimirAutomaticamenteTermoCondicional;
    }

    public void setImprimirAutomaticamenteTermoCondicional(boolean imprimirAutomaticamenteTermoCondicional) {
        this.imprimirAutomaticamenteTermoCondicional = imprimirAutomaticamenteTermoCondicional;
    }

    public boolean isImprimirAutomaticamentePedido() {
        return imprimirAutomaticamentePedido;
    }

    public void setImprimirAutomaticamentePedido(boolean imprimirAutomaticamentePedido) {
        this.imprimirAutomaticamentePedido = imprimirAutomaticamentePedido;
    }

    public boolean isImprimirCanhotoPedido() {
        return imprimirCanhotoPedido;
    }

    public void setImprimirCanhotoPedido(boolean imprimirCanhotoPedido) {
        this.imprimirCanhotoPedido = imprimirCanhotoPedido;
    }

    public boolean isImprimirCodigodeBarras() {
        return imprimirCodigodeBarras;
    }

    public void setImprimirCodigodeBarras(boolean imprimirCodigodeBarras) {
        this.imprimirCodigodeBarras = imprimirCodigodeBarras;
    }

    public boolean isGerarRelatorioPedidoMatricial() {
        return gerarRelatorioPedidoMatricial;
    }

    public void setGerarRelatorioPedidoMatricial(boolean gerarRelatorioPedidoMatricial) {
        this.gerarRelatorioPedidoMatricial = gerarRelatorioPedidoMatricial;
    }

    public boolean isGerarRelatorioPedidoEconomico() {
        return gerarRelatorioPedidoEconomico;
    }

    public void setGerarRelatorioPedidoEconomico(boolean gerarRelatorioPedidoEconomico) {
        this.gerarRelatorioPedidoEconomico = gerarRelatorioPedidoEconomico;
    }

    public boolean isImprimirAutomaticamenteOrdemServico() {
        return imprimirAutomaticamenteOrdemServico;
    }

    public void setImprimirAutomaticamenteOrdemServico(boolean imprimirAutomaticamenteOrdemServico) {
        this.imprimirAutomaticamenteOrdemServico = imprimirAutomaticamenteOrdemServico;
    }

    public boolean isImprimirAutomaticamenteRelatorioMovCaixa() {
        return imprimirAutomaticamenteRelatorioMovCaixa;
    }

    public void setImprimirAutomaticamenteRelatorioMovCaixa(boolean imprimirAutomaticamenteRelatorioMovCaixa) {
        this.imprimirAutomaticamenteRelatorioMovCaixa = imprimirAutomaticamenteRelatorioMovCaixa;
    }

    public boolean isImprimirAutomaticamenteRelatoriosResumos() {
        return imprimirAutomaticamenteRelatoriosResumos;
    }

    public void setImprimirAutomaticamenteRelatoriosResumos(boolean imprimirAutomaticamenteRelatoriosResumos) {
        this.imprimirAutomaticamenteRelatoriosResumos = imprimirAutomaticamenteRelatoriosResumos;
    }

    public boolean isImprimirAutomaticamenteDevolucaoTroca() {
        return imprimirAutomaticamenteDevolucaoTroca;
    }

    public void setImprimirAutomaticamenteDevolucaoTroca(boolean imprimirAutomaticamenteDevolucaoTroca) {
        this.imprimirAutomaticamenteDevolucaoTroca = imprimirAutomaticamenteDevolucaoTroca;
    }

    public boolean isImprimirAutomaticamenteCreditoCliente() {
        return imprimirAutomaticamenteCreditoCliente;
    }

    public void setImprimirAutomaticamenteCreditoCliente(boolean imprimirAutomaticamenteCreditoCliente) {
        this.imprimirAutomaticamenteCreditoCliente = imprimirAutomaticamenteCreditoCliente;
    }

    public boolean isImprimirAutomaticamenteOrcamento() {
        return imprimirAutomaticamenteOrcamento;
    }

    public void setImprimirAutomaticamenteOrcamento(boolean imprimirAutomaticamenteOrcamento) {
        this.imprimirAutomaticamenteOrcamento = imprimirAutomaticamenteOrcamento;
    }

    public boolean isImprimirAutomaticamenteExtratoCfe() {
        return imprimirAutomaticamenteExtratoCfe;
    }

    public void setImprimirAutomaticamenteExtratoCfe(boolean imprimirAutomaticamenteExtratoCfe) {
        this.imprimirAutomaticamenteExtratoCfe = imprimirAutomaticamenteExtratoCfe;
    }

    public boolean isImprimirAutomaticamenteRelatorioVale() {
        return imprimirAutomaticamenteRelatorioVale;
    }

    public void setImprimirAutomaticamenteRelatorioVale(boolean imprimirAutomaticamenteRelatorioVale) {
        this.imprimirAutomaticamenteRelatorioVale = imprimirAutomaticamenteRelatorioVale;
    }

    public boolean isGerarRelatorioDetalhamentoVendas() {
        return gerarRelatorioDetalhamentoVendas;
    }

    public void setGerarRelatorioDetalhamentoVendas(boolean gerarRelatorioDetalhamentoVendas) {
        this.gerarRelatorioDetalhamentoVendas = gerarRelatorioDetalhamentoVendas;
    }

    public boolean isImprimirAutomaticamenteRecibo() {
        return imprimirAutomaticamenteRecibo;
    }

    public void setImprimirAutomaticamenteRecibo(boolean imprimirAutomaticamenteRecibo) {
        this.imprimirAutomaticamenteRecibo = imprimirAutomaticamenteRecibo;
    }

    public boolean isImprimirAutomaticamentePromissoria() {
        return imprimirAutomaticamentePromissoria;
    }

    public void setImprimirAutomaticamentePromissoria(boolean imprimirAutomaticamentePromissoria) {
        this.imprimirAutomaticamentePromissoria = imprimirAutomaticamentePromissoria;
    }

    public boolean isImprimirAutomaticamenteRelatorioSuprimentoSangria() {
        return imprimirAutomaticamenteRelatorioSuprimentoSangria;
    }

    public void setImprimirAutomaticamenteRelatorioSuprimentoSangria(boolean imprimirAutomaticamenteRelatorioSuprimentoSangria) {
        this.imprimirAutomaticamenteRelatorioSuprimentoSangria = imprimirAutomaticamenteRelatorioSuprimentoSangria;
    }

    public boolean isImprimirEtiquetaEnderecamento() {
        return imprimirEtiquetaEnderecamento;
    }

    public void setImprimirEtiquetaEnderecamento(boolean imprimirEtiquetaEnderecamento) {
        this.imprimirEtiquetaEnderecamento = imprimirEtiquetaEnderecamento;
    }

    public boolean isImprimirAutomaticamenteComprovanteSangria() {
        return imprimirAutomaticamenteComprovanteSangria;
    }

    public void setImprimirAutomaticamenteComprovanteSangria(boolean imprimirAutomaticamenteComprovanteSangria) {
        this.imprimirAutomaticamenteComprovanteSangria = imprimirAutomaticamenteComprovanteSangria;
    }

    // Returns the boxed margin as stored, possibly null. setMargemLeftNFCe does not apply the max
    // of 20 from the field annotation, so out-of-range values come back here unchanged.
    public Integer getMargemLeftNFCe() {
        return margemLeftNFCe;
    }

    public void setMargemLeftNFCe(Integer margemLeftNFCe) {
        this.margemLeftNFCe = margemLeftNFCe;
    }

    public Integer getMargemLeftAuxiliarVenda() {
        return margemLeftAuxiliarVenda;
    }

    public void setMargemLeftAuxiliarVenda(Integer margemLeftAuxiliarVenda) {
        this.margemLeftAuxiliarVenda = margemLeftAuxiliarVenda;
    }

    public Integer getMargemLeftTermoCondicional() {
        return margemLeftTermoCondicional;
    }

    public void setMargemLeftTermoCondicional(Integer margemLeftTermoCondicional) {
        this.margemLeftTermoCondicional = margemLeftTermoCondicional;
    }

    public Integer getMargemLeftPedido() {
        return margemLeftPedido;
    }

    public void setMargemLeftPedido(Integer margemLeftPedido) {
        this.margemLeftPedido = margemLeftPedido;
    }

    public Integer getMargemLeftOrdemServico() {
        return margemLeftOrdemServico;
    }

    public void setMargemLeftOrdemServico(Integer margemLeftOrdemServico) {
        this.margemLeftOrdemServico = margemLeftOrdemServico;
    }

    public Integer getMargemLeftValeCompra() {
        return margemLeftValeCompra;
    }

    public void setMargemLeftValeCompra(Integer margemLeftValeCompra) {
        this.margemLeftValeCompra = margemLeftValeCompra;
    }

    public Integer getMargemLeftRelatorioMovCaixa() {
        return margemLeftRelatorioMovCaixa;
    }

    public void setMargemLeftRelatorioMovCaixa(Integer margemLeftRelatorioMovCaixa) {
        this.margemLeftRelatorioMovCaixa = margemLeftRelatorioMovCaixa;
    }

    public Integer getMargemLeftRelatorioResumoCaixa() {
        return margemLeftRelatorioResumoCaixa;
    }

    public void setMargemLeftRelatorioResumoCaixa(Integer margemLeftRelatorioResumoCaixa) {
        this.margemLeftRelatorioResumoCaixa = margemLeftRelatorioResumoCaixa;
    }

    public Integer getMargemLeftDevolucaoTroca() {
        return margemLeftDevolucaoTroca;
    }

    public void setMargemLeftDevolucaoTroca(Integer margemLeftDevolucaoTroca) {
        this.margemLeftDevolucaoTroca = margemLeftDevolucaoTroca;
    }

    public Integer getMargemLeftCreditoCliente() {
        return margemLeftCreditoCliente;
    }

    public void setMargemLeftCreditoCliente(Integer margemLeftCreditoCliente) {
        this.margemLeftCreditoCliente = margemLeftCreditoCliente;
    }

    public Integer getMargemLeftOrcamento() {
        return margemLeftOrcamento;
    }

    public void setMargemLeftOrcamento(Integer margemLeftOrcamento) {
        this.margemLeftOrcamento = margemLeftOrcamento;
    }

    public Integer getMargemLeftExtratoCfe() {
        return margemLeftExtratoCfe;
    }

    public void setMargemLeftExtratoCfe(Integer margemLeftExtratoCfe) {
        this.margemLeftExtratoCfe = margemLeftExtratoCfe;
    }

    public Integer getMargemLeftAuxServico() {
        return margemLeftAuxServico;
    }

    public void setMargemLeftAuxServico(Integer margemLeftAuxServico) {
        this.margemLeftAuxServico = margemLeftAuxServico;
    }

    public Integer getMargemLeftExtratoConta() {
        return margemLeftExtratoConta;
    }

    public void setMargemLeftExtratoConta(Integer margemLeftExtratoConta) {
        this.margemLeftExtratoConta = margemLeftExtratoConta;
    }

    public Integer getMargemLeftPromissoria() {
        return margemLeftPromissoria;
    }

    public void setMargemLeftPromissoria(Integer margemLeftPromissoria) {
        this.margemLeftPromissoria = margemLeftPromissoria;
    }

    public Integer getMargemLeftRecibo() {
        return margemLeftRecibo;
    }

    public void setMargemLeftRecibo(Integer margemLeftRecibo) {
        this.margemLeftRecibo = margemLeftRecibo;
    }

    public Integer getMargemLeftComprovanteSangria() {
        return margemLeftComprovanteSangria;
    }

    public void setMargemLeftComprovanteSangria(Integer margemLeftComprovanteSangria) {
        this.margemLeftComprovanteSangria = margemLeftComprovanteSangria;
    }

    // Enum getters can return null if a caller stored null or the column held null, since the
    // setters accept anything. A switch on a null enum throws NullPointerException, so readers
    // that switch on the value need to handle that case first.
    public TipoImpressoraEnum getTipoImpressoraOrcamento() {
        return tipoImpressoraOrcamento;
    }

    public void setTipoImpressoraOrcamento(TipoImpressoraEnum tipoImpressoraOrcamento) {
        this.tipoImpressoraOrcamento = tipoImpressoraOrcamento;
    }

    public TipoImpressoraEnum getTipoImpressoraExtratoCfe() {
        return tipoImpressoraExtratoCfe;
    }

    public void setTipoImpressoraExtratoCfe(TipoImpressoraEnum tipoImpressoraExtratoCfe) {
        this.tipoImpressoraExtratoCfe = tipoImpressoraExtratoCfe;
    }

    public TipoImpressoraEnum getTipoImpressoraValeCompra() {
        return tipoImpressoraValeCompra;
    }

    public void setTipoImpressoraValeCompra(TipoImpressoraEnum tipoImpressoraValeCompra) {
        this.tipoImpressoraValeCompra = tipoImpressoraValeCompra;
    }

    public TipoImpressoraEnum getTipoImpressoraAuxServico() {
        return tipoImpressoraAuxServico;
    }

    public void setTipoImpressoraAuxServico(TipoImpressoraEnum tipoImpressoraAuxServico) {
        this.tipoImpressoraAuxServico = tipoImpressoraAuxServico;
    }

    public TipoImpressoraEnum getTipoImpressoraNFCe() {
        return tipoImpressoraNFCe;
    }

    public void setTipoImpressoraNFCe(TipoImpressoraEnum tipoImpressoraNFCe) {
        this.tipoImpressoraNFCe = tipoImpressoraNFCe;
    }

    public TipoImpressoraEnum getTipoImpressoraAuxVenda() {
        return tipoImpressoraAuxVenda;
    }

    public void setTipoImpressoraAuxVenda(TipoImpressoraEnum tipoImpressoraAuxVenda) {
        this.tipoImpressoraAuxVenda = tipoImpressoraAuxVenda;
    }

    public TipoImpressoraEnum getTipoImpressoraTermoCondicional() {
        return tipoImpressoraTermoCondicional;
    }

    public void setTipoImpressoraTermoCondicional(TipoImpressoraEnum tipoImpressoraTermoCondicional) {
        this.tipoImpressoraTermoCondicional = tipoImpressoraTermoCondicional;
    }

    public TipoImpressoraEnum getTipoImpressoraPedido() {
        return tipoImpressoraPedido;
    }

    public void setTipoImpressoraPedido(TipoImpressoraEnum tipoImpressoraPedido) {
        this.tipoImpressoraPedido = tipoImpressoraPedido;
    }

    public TipoImpressoraEnum getTipoImpressoraOrdemServico() {
        return tipoImpressoraOrdemServico;
    }

    public void setTipoImpressoraOrdemServico(TipoImpressoraEnum tipoImpressoraOrdemServico) {
        this.tipoImpressoraOrdemServico = tipoImpressoraOrdemServico;
    }

    public TipoImpressoraEnum getTipoImpressoraRelatorioMovCaixa() {
        return tipoImpressoraRelatorioMovCaixa;
    }

    public void setTipoImpressoraRelatorioMovCaixa(TipoImpressoraEnum tipoImpressoraRelatorioMovCaixa) {
        this.tipoImpressoraRelatorioMovCaixa = tipoImpressoraRelatorioMovCaixa;
    }

    public TipoImpressoraEnum getTipoImpressoraDevolucaoTroca() {
        return tipoImpressoraDevolucaoTroca;
    }

    public void setTipoImpressoraDevolucaoTroca(TipoImpressoraEnum tipoImpressoraDevolucaoTroca) {
        this.tipoImpressoraDevolucaoTroca = tipoImpressoraDevolucaoTroca;
    }

    public TipoImpressoraEnum getTipoImpressoraCreditoCliente() {
        return tipoImpressoraCreditoCliente;
    }

    public void setTipoImpressoraCreditoCliente(TipoImpressoraEnum tipoImpressoraCreditoCliente) {
        this.tipoImpressoraCreditoCliente = tipoImpressoraCreditoCliente;
    }

    public TipoImpressoraEnum getTipoImpressoraRecibo() {
        return tipoImpressoraRecibo;
    }

    public void setTipoImpressoraRecibo(TipoImpressoraEnum tipoImpressoraRecibo) {
        this.tipoImpressoraRecibo = tipoImpressoraRecibo;
    }

    public TipoImpressoraEnum getTipoImpressoraPromissoria() {
        return tipoImpressoraPromissoria;
    }

    public void setTipoImpressoraPromissoria(TipoImpressoraEnum tipoImpressoraPromissoria) {
        this.tipoImpressoraPromissoria = tipoImpressoraPromissoria;
    }

    public ModeloOrcamentoEnum getModeloOrcamento() {
        return modeloOrcamento;
    }

    public void setModeloOrcamento(ModeloOrcamentoEnum modeloOrcamento) {
        this.modeloOrcamento = modeloOrcamento;
    }

    public ModeloOrdemServicoEnum getModeloOrdemServico() {
        return modeloOrdemServico;
    }

    public void setModeloOrdemServico(ModeloOrdemServicoEnum modeloOrdemServico) {
        this.modeloOrdemServico = modeloOrdemServico;
    }

    // Returns null when no group has been set for the document, so callers that send output to the
    // group must handle that case.
    public GrupoImpressao getGrupoImpressaoDanfeNfce() {
        return grupoImpressaoDanfeNfce;
    }

    // No cascade is declared on these references. A GrupoImpressao passed to any group setter must
    // already exist in the database or be managed, otherwise saving this configuration fails when
    // the reference is flushed.
    public void setGrupoImpressaoDanfeNfce(GrupoImpressao grupoImpressaoDanfeNfce) {
        this.grupoImpressaoDanfeNfce = grupoImpressaoDanfeNfce;
    }

    public GrupoImpressao getGrupoImpressaoDanfe() {
        return grupoImpressaoDanfe;
    }

    public void setGrupoImpressaoDanfe(GrupoImpressao grupoImpressaoDanfe) {
        this.grupoImpressaoDanfe = grupoImpressaoDanfe;
    }

    public GrupoImpressao getGrupoImpressaoAuxiliarVenda() {
        return grupoImpressaoAuxiliarVenda;
    }

    public void setGrupoImpressaoAuxiliarVenda(GrupoImpressao grupoImpressaoAuxiliarVenda) {
        this.grupoImpressaoAuxiliarVenda = grupoImpressaoAuxiliarVenda;
    }

    public GrupoImpressao getGrupoImpressaoExtratoCfe() {
        return grupoImpressaoExtratoCfe;
    }

    public void setGrupoImpressaoExtratoCfe(GrupoImpressao grupoImpressaoExtratoCfe) {
        this.grupoImpressaoExtratoCfe = grupoImpressaoExtratoCfe;
    }

    public GrupoImpressao getGrupoImpressaoRelatorioGerencialAuxVendas() {
        return grupoImpressaoRelatorioGerencialAuxVendas;
    }

    public void setGrupoImpressaoRelatorioGerencialAuxVendas(GrupoImpressao grupoImpressaoRelatorioGerencialAuxVendas) {
        this.grupoImpressaoRelatorioGerencialAuxVendas = grupoImpressaoRelatorioGerencialAuxVendas;
    }

    public GrupoImpressao getGrupoImpressaoTermoCondicional() {
        return grupoImpressaoTermoCondicional;
    }

    public void setGrupoImpressaoTermoCondicional(GrupoImpressao grupoImpressaoTermoCondicional) {
        this.grupoImpressaoTermoCondicional = grupoImpressaoTermoCondicional;
    }

    public GrupoImpressao getGrupoImpressaoDevolucaoTroca() {
        return grupoImpressaoDevolucaoTroca;
    }

    public void setGrupoImpressaoDevolucaoTroca(GrupoImpressao grupoImpressaoDevolucaoTroca) {
        this.grupoImpressaoDevolucaoTroca = grupoImpressaoDevolucaoTroca;
    }

    public GrupoImpressao getGrupoImpressaoValeCompras() {
        return grupoImpressaoValeCompras;
    }

    public void setGrupoImpressaoValeCompras(GrupoImpressao grupoImpressaoValeCompras) {
        this.grupoImpressaoValeCompras = grupoImpressaoValeCompras;
    }

    public GrupoImpressao getGrupoImpressaoPedido() {
        return grupoImpressaoPedido;
    }

    public void setGrupoImpressaoPedido(GrupoImpressao grupoImpressaoPedido) {
        this.grupoImpressaoPedido = grupoImpressaoPedido;
    }

    public GrupoImpressao getGrupoImpressaoOrdemServico() {
        return grupoImpressaoOrdemServico;
    }

    public void setGrupoImpressaoOrdemServico(GrupoImpressao grupoImpressaoOrdemServico) {
        this.grupoImpressaoOrdemServico = grupoImpressaoOrdemServico;
    }

    public GrupoImpressao getGrupoImpressaoOrcamento() {
        return grupoImpressaoOrcamento;
    }

    public void setGrupoImpressaoOrcamento(GrupoImpressao grupoImpressaoOrcamento) {
        this.grupoImpressaoOrcamento = grupoImpressaoOrcamento;
    }

    public GrupoImpressao getGrupoImpressaoCreditoCliente() {
        return grupoImpressaoCreditoCliente;
    }

    public void setGrupoImpressaoCreditoCliente(GrupoImpressao grupoImpressaoCreditoCliente) {
        this.grupoImpressaoCreditoCliente = grupoImpressaoCreditoCliente;
    }

    public GrupoImpressao getGrupoImpressaoRelatorioMovimentacaoCaixa() {
        return grupoImpressaoRelatorioMovimentacaoCaixa;
    }

    public void setGrupoImpressaoRelatorioMovimentacaoCaixa(GrupoImpressao grupoImpressaoRelatorioMovimentacaoCaixa) {
        this.grupoImpressaoRelatorioMovimentacaoCaixa = grupoImpressaoRelatorioMovimentacaoCaixa;
    }

    public GrupoImpressao getGrupoImpressaoRelatorioResumoVendasAndCaixa() {
        return grupoImpressaoRelatorioResumoVendasAndCaixa;
    }

    public void setGrupoImpressaoRelatorioResumoVendasAndCaixa(GrupoImpressao grupoImpressaoRelatorioResumoVendasAndCaixa) {
        this.grupoImpressaoRelatorioResumoVendasAndCaixa = grupoImpressaoRelatorioResumoVendasAndCaixa;
    }

    public GrupoImpressao getGrupoImpressaoRecibo() {
        return grupoImpressaoRecibo;
    }

    public void setGrupoImpressaoRecibo(GrupoImpressao grupoImpressaoRecibo) {
        this.grupoImpressaoRecibo = grupoImpressaoRecibo;
    }

    public GrupoImpressao getGrupoImpressaoPromissoria() {
        return grupoImpressaoPromissoria;
    }

    public void setGrupoImpressaoPromissoria(GrupoImpressao grupoImpressaoPromissoria) {
        this.grupoImpressaoPromissoria = grupoImpressaoPromissoria;
    }

    public GrupoImpressao getGrupoImpressaoComprovanteSangria() {
        return grupoImpressaoComprovanteSangria;
    }

    public void setGrupoImpressaoComprovanteSangria(GrupoImpressao grupoImpressaoComprovanteSangria) {
        this.grupoImpressaoComprovanteSangria = grupoImpressaoComprovanteSangria;
    }

    // May return an empty string if one was set through the setter, since only validation of
    // @NotEmpty rejects it.
    public String getMensagemTermoPedido() {
        return mensagemTermoPedido;
    }

    public void setMensagemTermoPedido(String mensagemTermoPedido) {
        this.mensagemTermoPedido = mensagemTermoPedido;
    }

    // Returns the company assigned at construction from EmpresaHelper unless setEmpresa or a
    // database load replaced it.
    public Empresa getEmpresa() {
        return empresa;
    }

    // Changing the company changes equals/hashCode, and once saved it changes which empresa_id
    // value this row holds under the unique index. Pointing it at a company that already has a
    // configuration makes the save fail.
    public void setEmpresa(Empresa empresa) {
        this.empresa = empresa;
    }

    public Log getLog() {
        return log;
    }

    // Swaps the embedded Log object; its values are written into this row's own columns on the
    // next save.
    public void setLog(Log log) {
        this.log = log;
    }

    public boolean isImprimirAutomaticamenteDelivery() {
        return imprimirAutomaticamenteDelivery;
    }

    public void setImprimirAutomaticamenteDelivery(boolean imprimirAutomaticamenteDelivery) {
        this.imprimirAutomaticamenteDelivery = imprimirAutomaticamenteDelivery;
    }

    public Integer getMargemLeftDelivery() {
        return margemLeftDelivery;
    }

    public void setMargemLeftDelivery(Integer margemLeftDelivery) {
        this.margemLeftDelivery = margemLeftDelivery;
    }

    public boolean isImprimirEtiquetaPedido10X6_5() {
        return imprimirEtiquetaPedido10X6_5;
    }

    public void setImprimirEtiquetaPedido10X6_5(boolean imprimirEtiquetaPedido10X6_5) {
        this.imprimirEtiquetaPedido10X6_5 = imprimirEtiquetaPedido10X6_5;
    }

    public TipoImpressoraEnum getTipoImpressoraDelivery() {
        return tipoImpressoraDelivery;
    }

    public void setTipoImpressoraDelivery(TipoImpressoraEnum tipoImpressoraDelivery) {
        this.tipoImpressoraDelivery = tipoImpressoraDelivery;
    }

    public boolean isImprimirEtiquetaOrdemServico() {
        return imprimirEtiquetaOrdemServico;
    }

    public void setImprimirEtiquetaOrdemServico(boolean imprimirEtiquetaOrdemServico) {
        this.imprimirEtiquetaOrdemServico = imprimirEtiquetaOrdemServico;
    }

    public ModeloEtiquetaEnderecamentoEnum getTipoImpressaoEtiquetaEnderecamento() {
        return tipoImpressaoEtiquetaEnderecamento;
    }

    public void setTipoImpressaoEtiquetaEnderecamento(ModeloEtiquetaEnderecamentoEnum tipoImpressaoEtiquetaEnderecamento) {
        this.tipoImpressaoEtiquetaEnderecamento = tipoImpressaoEtiquetaEnderecamento;
    }

    public TipoImpressoraEnum getTipoImpressoraRelatorioProdutosVendidos() {
        return tipoImpressoraRelatorioProdutosVendidos;
    }

    public void setTipoImpressoraRelatorioProdutosVendidos(TipoImpressoraEnum tipoImpressoraRelatorioProdutosVendidos) {
        this.tipoImpressoraRelatorioProdutosVendidos = tipoImpressoraRelatorioProdutosVendidos;
    }

    public TipoImpressoraEnum getTipoImpressoraRelatorioSangriasSuprimentosCaixa() {
        return tipoImpressoraRelatorioSangriasSuprimentosCaixa;
    }

    public void setTipoImpressoraRelatorioSangriasSuprimentosCaixa(TipoImpressoraEnum tipoImpressoraRelatorioSangriasSuprimentosCaixa) {
        this.tipoImpressoraRelatorioSangriasSuprimentosCaixa = tipoImpressoraRelatorioSangriasSuprimentosCaixa;
    }

    public Integer getMargemLeftProdutosVendidos() {
        return margemLeftProdutosVendidos;
    }

    public void setMargemLeftProdutosVendidos(Integer margemLeftProdutosVendidos) {
        this.margemLeftProdutosVendidos = margemLeftProdutosVendidos;
    }

    public GrupoImpressao getGrupoImpressaoRelatorioProdutosVendidos() {
        return grupoImpressaoRelatorioProdutosVendidos;
    }

    public void setGrupoImpressaoRelatorioProdutosVendidos(GrupoImpressao grupoImpressaoRelatorioProdutosVendidos) {
        this.grupoImpressaoRelatorioProdutosVendidos = grupoImpressaoRelatorioProdutosVendidos;
    }

    public boolean isImprimirAutomaticamenteRelatorioProdutosVendidos() {
        return imprimirAutomaticamenteRelatorioProdutosVendidos;
    }

    public void setImprimirAutomaticamenteRelatorioProdutosVendidos(boolean imprimirAutomaticamenteRelatorioProdutosVendidos) {
        this.imprimirAutomaticamenteRelatorioProdutosVendidos = imprimirAutomaticamenteRelatorioProdutosVendidos;
    }

    public boolean isSolicitarTipoRelatorioOrdemServico() {
        return solicitarTipoRelatorioOrdemServico;
    }

    public void setSolicitarTipoRelatorioOrdemServico(boolean solicitarTipoRelatorioOrdemServico) {
        this.solicitarTipoRelatorioOrdemServico = solicitarTipoRelatorioOrdemServico;
    }

    public boolean isSolicitarTipoRelatorioOrcamento() {
        return solicitarTipoRelatorioOrcamento;
    }

    public void setSolicitarTipoRelatorioOrcamento(boolean solicitarTipoRelatorioOrcamento) {
        this.solicitarTipoRelatorioOrcamento = solicitarTipoRelatorioOrcamento;
    }

    public boolean isImprimirEtiquetaOrdemServico3_8X2_1() {
        return imprimirEtiquetaOrdemServico3_8X2_1;
    }

    public void setImprimirEtiquetaOrdemServico3_8X2_1(boolean imprimirEtiquetaOrdemServico3_8X2_1) {
        this.imprimirEtiquetaOrdemServico3_8X2_1 = imprimirEtiquetaOrdemServico3_8X2_1;
    }

    public GrupoImpressao getGrupoImpressaoRelatorioDelivery() {
        return grupoImpressaoRelatorioDelivery;
    }

    public void setGrupoImpressaoRelatorioDelivery(GrupoImpressao grupoImpressaoRelatorioDelivery) {
        this.grupoImpressaoRelatorioDelivery = grupoImpressaoRelatorioDelivery;
    }

    public boolean isImprimirAutomaticamenteComprovantePedidoDelivery() {
        return imprimirAutomaticamenteComprovantePedidoDelivery;
    }

    public void setImprimirAutomaticamenteComprovantePedidoDelivery(boolean imprimirAutomaticamenteComprovantePedidoDelivery) {
        this.imprimirAutomaticamenteComprovantePedidoDelivery = imprimirAutomaticamenteComprovantePedidoDelivery;
    }

    public boolean isGerarComprovantePedidoAoSalvarDelivery() {
        return gerarComprovantePedidoAoSalvarDelivery;
    }

    public void setGerarComprovantePedidoAoSalvarDelivery(boolean gerarComprovantePedidoAoSalvarDelivery) {
        this.gerarComprovantePedidoAoSalvarDelivery = gerarComprovantePedidoAoSalvarDelivery;
    }

    public TipoImpressoraEnum getTipoImpressoraComprovantePedidoDelivery() {
        return tipoImpressoraComprovantePedidoDelivery;
    }

    public void setTipoImpressoraComprovantePedidoDelivery(TipoImpressoraEnum tipoImpressoraComprovantePedidoDelivery) {
        this.tipoImpressoraComprovantePedidoDelivery = tipoImpressoraComprovantePedidoDelivery;
    }

    public Integer getMargemLeftComprovantePedidoDelivery() {
        return margemLeftComprovantePedidoDelivery;
    }

    public void setMargemLeftComprovantePedidoDelivery(Integer margemLeftComprovantePedidoDelivery) {
        this.margemLeftComprovantePedidoDelivery = margemLeftComprovantePedidoDelivery;
    }

    public boolean isImprimirComprovanteCozinhaUnitario() {
        return imprimirComprovanteCozinhaUnitario;
    }

    public void setImprimirComprovanteCozinhaUnitario(boolean imprimirComprovanteCozinhaUnitario) {
        this.imprimirComprovanteCozinhaUnitario = imprimirComprovanteCozinhaUnitario;
    }

    public ModeloEtiquetaEnderecamentoEnum getTipoImpressaoEtiquetaEnderecamentoPedido() {
        return tipoImpressaoEtiquetaEnderecamentoPedido;
    }

    public void setTipoImpressaoEtiquetaEnderecamentoPedido(ModeloEtiquetaEnderecamentoEnum tipoImpressaoEtiquetaEnderecamentoPedido) {
        this.tipoImpressaoEtiquetaEnderecamentoPedido = tipoImpressaoEtiquetaEnderecamentoPedido;
    }

    public boolean isImprimirEtiquetaEnderecamentoPedido() {
        return imprimirEtiquetaEnderecamentoPedido;
    }

    public void setImprimirEtiquetaEnderecamentoPedido(boolean imprimirEtiquetaEnderecamentoPedido) {
        this.imprimirEtiquetaEnderecamentoPedido = imprimirEtiquetaEnderecamentoPedido;
    }

    public boolean isImprimirValeGeradoDevolucao() {
        return imprimirValeGeradoDevolucao;
    }

    public void setImprimirValeGeradoDevolucao(boolean imprimirValeGeradoDevolucao) {
        this.imprimirValeGeradoDevolucao = imprimirValeGeradoDevolucao;
    }

    public boolean isImprimirAutomaticamenteComprovanteAdiantamentoContaGourmet() {
        return imprimirAutomaticamenteComprovanteAdiantamentoContaGourmet;
    }

    public void setImprimirAutomaticamenteComprovanteAdiantamentoContaGourmet(boolean imprimirAutomaticamenteComprovanteAdiantamentoContaGourmet) {
        this.imprimirAutomaticamenteComprovanteAdiantamentoContaGourmet = imprimirAutomaticamenteComprovanteAdiantamentoContaGourmet;
    }

    public Integer getMargemLeftComprovanteAdiantamentoContaGourmet() {
        return margemLeftComprovanteAdiantamentoContaGourmet;
    }

    public void setMargemLeftComprovanteAdiantamentoContaGourmet(Integer margemLeftComprovanteAdiantamentoContaGourmet) {
        this.margemLeftComprovanteAdiantamentoContaGourmet = margemLeftComprovanteAdiantamentoContaGourmet;
    }

    public TipoImpressoraEnum getTipoImpressoraRelatorioComprovanteAdiantamentoContaGourmet() {
        return tipoImpressoraRelatorioComprovanteAdiantamentoContaGourmet;
    }

    public void setTipoImpressoraRelatorioComprovanteAdiantamentoContaGourmet(TipoImpressoraEnum tipoImpressoraRelatorioComprovanteAdiantamentoContaGourmet) {
        this.tipoImpressoraRelatorioComprovanteAdiantamentoContaGourmet = tipoImpressoraRelatorioComprovanteAdiantamentoContaGourmet;
    }

    public GrupoImpressao getGrupoComprovanteAdiantamentoContaGourmet() {
        return grupoComprovanteAdiantamentoContaGourmet;
    }

    public void setGrupoComprovanteAdiantamentoContaGourmet(GrupoImpressao grupoComprovanteAdiantamentoContaGourmet) {
        this.grupoComprovanteAdiantamentoContaGourmet = grupoComprovanteAdiantamentoContaGourmet;
    }

    // Returns the raw stored number, 1 for a new object, with no clamping.
    public int getPrintNumberComprovantePedido() {
        return printNumberComprovantePedido;
    }

    public void setPrintNumberComprovantePedido(int printNumberComprovantePedido) {
        this.printNumberComprovantePedido = printNumberComprovantePedido;
    }

    public int getPrintNumberConferenciaConta() {
        return printNumberConferenciaConta;
    }

    public void setPrintNumberConferenciaConta(int printNumberConferenciaConta) {
        this.printNumberConferenciaConta = printNumberConferenciaConta;
    }

    public int getPrintNumberDanfeNfc() {
        return printNumberDanfeNfc;
    }

    public void setPrintNumberDanfeNfc(int printNumberDanfeNfc) {
        this.printNumberDanfeNfc = printNumberDanfeNfc;
    }

    public int getPrintNumberExtratoCfe() {
        return printNumberExtratoCfe;
    }

    public void setPrintNumberExtratoCfe(int printNumberExtratoCfe) {
        this.printNumberExtratoCfe = printNumberExtratoCfe;
    }

    public int getPrintNumberComprovanteAuxiliar() {
        return printNumberComprovanteAuxiliar;
    }

    public void setPrintNumberComprovanteAuxiliar(int printNumberComprovanteAuxiliar) {
        this.printNumberComprovanteAuxiliar = printNumberComprovanteAuxiliar;
    }

    public int getPrintNumberTermoCondicional() {
        return printNumberTermoCondicional;
    }

    public void setPrintNumberTermoCondicional(int printNumberTermoCondicional) {
        this.printNumberTermoCondicional = printNumberTermoCondicional;
    }

    public int getPrintNumberDevolucaoTroca() {
        return printNumberDevolucaoTroca;
    }

    public void setPrintNumberDevolucaoTroca(int printNumberDevolucaoTroca) {
        this.printNumberDevolucaoTroca = printNumberDevolucaoTroca;
    }

    public int getPrintNumberValeCompra() {
        return printNumberValeCompra;
    }

    public void setPrintNumberValeCompra(int printNumberValeCompra) {
        this.printNumberValeCompra = printNumberValeCompra;
    }

    public int getPrintNumberAuxiliarServico() {
        return printNumberAuxiliarServico;
    }

    public void setPrintNumberAuxiliarServico(int printNumberAuxiliarServico) {
        this.printNumberAuxiliarServico = printNumberAuxiliarServico;
    }

    public GrupoImpressao getGrupoImpressaoPedidoEtiqueta() {
        return grupoImpressaoPedidoEtiqueta;
    }

    public void setGrupoImpressaoPedidoEtiqueta(GrupoImpressao grupoImpressaoPedidoEtiqueta) {
        this.grupoImpressaoPedidoEtiqueta = grupoImpressaoPedidoEtiqueta;
    }

    public int getPrintNumberComprovanteAdiantamento() {
        return printNumberComprovanteAdiantamento;
    }

    public void setPrintNumberComprovanteAdiantamento(int printNumberComprovanteAdiantamento) {
        this.printNumberComprovanteAdiantamento = printNumberComprovanteAdiantamento;
    }

    public int getPrintNumberDanfe() {
        return printNumberDanfe;
    }

    public void setPrintNumberDanfe(int printNumberDanfe) {
        this.printNumberDanfe = printNumberDanfe;
    }

    public int getPrintNumberPedido() {
        return printNumberPedido;
    }

    public void setPrintNumberPedido(int printNumberPedido) {
        this.printNumberPedido = printNumberPedido;
    }

    public int getPrintNumberOrdemServico() {
        return printNumberOrdemServico;
    }

    public void setPrintNumberOrdemServico(int printNumberOrdemServico) {
        this.printNumberOrdemServico = printNumberOrdemServico;
    }

    public int getPrintNumberOrcamento() {
        return printNumberOrcamento;
    }

    public void setPrintNumberOrcamento(int printNumberOrcamento) {
        this.printNumberOrcamento = printNumberOrcamento;
    }

    public int getPrintNumberCreditoCliente() {
        return printNumberCreditoCliente;
    }

    public void setPrintNumberCreditoCliente(int printNumberCreditoCliente) {
        this.printNumberCreditoCliente = printNumberCreditoCliente;
    }

    public int getPrintNumberDelivery() {
        return printNumberDelivery;
    }

    public void setPrintNumberDelivery(int printNumberDelivery) {
        this.printNumberDelivery = printNumberDelivery;
    }

    public int getPrintNumberRelatorioMovimentacaoCaixa() {
        return printNumberRelatorioMovimentacaoCaixa;
    }

    public void setPrintNumberRelatorioMovimentacaoCaixa(int printNumberRelatorioMovimentacaoCaixa) {
        this.printNumberRelatorioMovimentacaoCaixa = printNumberRelatorioMovimentacaoCaixa;
    }

    public int getPrintNumberRelatorioResumoVendas() {
        return printNumberRelatorioResumoVendas;
    }

    public void setPrintNumberRelatorioResumoVendas(int printNumberRelatorioResumoVendas) {
        this.printNumberRelatorioResumoVendas = printNumberRelatorioResumoVendas;
    }

    public int getPrintNumberRelatorioSuprimento() {
        return printNumberRelatorioSuprimento;
    }

    public boolean isImprimirOrdemServicoEconomico() {
        return imprimirOrdemServicoEconomico;
    }

    public void setImprimirOrdemServicoEconomico(boolean imprimirOrdemServicoEconomico) {
        this.imprimirOrdemServicoEconomico = imprimirOrdemServicoEconomico;
    }

    public void setPrintNumberRelatorioSuprimento(int printNumberRelatorioSuprimento) {
        this.printNumberRelatorioSuprimento = printNumberRelatorioSuprimento;
    }

    public int getPrintNumberRealtorioProdutosVendidos() {
        return printNumberRealtorioProdutosVendidos;
    }

    public void setPrintNumberRealtorioProdutosVendidos(int printNumberRealtorioProdutosVendidos) {
        this.printNumberRealtorioProdutosVendidos = printNumberRealtorioProdutosVendidos;
    }

    public int getPrintNumberRelatorioDetalhamentoVendas() {
        return printNumberRelatorioDetalhamentoVendas;
    }

    public void setPrintNumberRelatorioDetalhamentoVendas(int printNumberRelatorioDetalhamentoVendas) {
        this.printNumberRelatorioDetalhamentoVendas = printNumberRelatorioDetalhamentoVendas;
    }

    public boolean isGerarComprovanteAuxiliarServico() {
        return gerarComprovanteAuxiliarServico;
    }

    public void setGerarComprovanteAuxiliarServico(boolean gerarComprovanteAuxiliarServico) {
        this.gerarComprovanteAuxiliarServico = gerarComprovanteAuxiliarServico;
    }

    public GrupoImpressao getGrupoImpressaoAuxServico() {
        return grupoImpressaoAuxServico;
    }

    public void setGrupoImpressaoAuxServico(GrupoImpressao grupoImpressaoAuxServico) {
        this.grupoImpressaoAuxServico = grupoImpressaoAuxServico;
    }

    // Reads print_number_auxServico, not the column behind getPrintNumberAuxiliarServico.
    public int getPrintNumberQuantidadeAuxServico() {
        return printNumberQuantidadeAuxServico;
    }

    public void setPrintNumberQuantidadeAuxServico(int printNumberQuantidadeAuxServico) {
        this.printNumberQuantidadeAuxServico = printNumberQuantidadeAuxServico;
    }

    public boolean isAgruparComprovante() {
        return agruparComprovante;
    }

    public void setAgruparComprovante(boolean agruparComprovante) {
        this.agruparComprovante = agruparComprovante;
    }

    public boolean isAgruparProdutosVendidos() {
        return agruparProdutosVendidos;
    }

    public void setAgruparProdutosVendidos(boolean agruparProdutosVendidos) {
        this.agruparProdutosVendidos = agruparProdutosVendidos;
    }

    public int getPrintNumberComprovanteRecibo() {
        return printNumberComprovanteRecibo;
    }

    public void setPrintNumberComprovanteRecibo(int printNumberComprovanteRecibo) {
        this.printNumberComprovanteRecibo = printNumberComprovanteRecibo;
    }

    public int getPrintNumberComprovantePromissoria() {
        return printNumberComprovantePromissoria;
    }

    public void setPrintNumberComprovantePromissoria(int printNumberComprovantePromissoria) {
        this.printNumberComprovantePromissoria = printNumberComprovantePromissoria;
    }

    public boolean isMostrarValoresPagarAuxiliarVenda() {
        return mostrarValoresPagarAuxiliarVenda;
    }

    public void setMostrarValoresPagarAuxiliarVenda(boolean mostrarValoresPagarAuxiliarVenda) {
        this.mostrarValoresPagarAuxiliarVenda = mostrarValoresPagarAuxiliarVenda;
    }

    public boolean isMostrarValoresPagarNfc() {
        return mostrarValoresPagarNfc;
    }

    public void setMostrarValoresPagarNfc(boolean mostrarValoresPagarNfc) {
        this.mostrarValoresPagarNfc = mostrarValoresPagarNfc;
    }

    public VisualizacaoProdutosDeliveryEnum getVisualizacaoProdutosDelivery() {
        return visualizacaoProdutosDelivery;
    }

    public void setVisualizacaoProdutosDelivery(VisualizacaoProdutosDeliveryEnum visualizacaoProdutosDelivery) {
        this.visualizacaoProdutosDelivery = visualizacaoProdutosDelivery;
    }

    // Calls equals on the stored value, so it returns false for INDIVIDUAL and true for AGRUPADO.
    // It throws NullPointerException when the field is null, for instance after
    // setVisualizacaoProdutosDelivery(null) or after loading a row whose column is null. This
    // derived getter has no field of its own. The entity uses field access because @Id sits on a
    // field, so JPA does not map it as a property.
    public boolean isVisualizacaoAgrupadoProdutosDelivery() {
        return visualizacaoProdutosDelivery.equals(VisualizacaoProdutosDeliveryEnum.AGRUPADO);
    }

    public boolean isImprimirAutomaticamenteAdicaoRemocaoComplemento() {
        return imprimirAutomaticamenteAdicaoRemocaoComplemento;
    }

    public void setImprimirAutomaticamenteAdicaoRemocaoComplemento(boolean imprimirAutomaticamenteAdicaoRemocaoComplemento) {
        this.imprimirAutomaticamenteAdicaoRemocaoComplemento = imprimirAutomaticamenteAdicaoRemocaoComplemento;
    }

    public boolean isGerarComprovanteAdicaoRemocaoComplemento() {
        return gerarComprovanteAdicaoRemocaoComplemento;
    }

    public void setGerarComprovanteAdicaoRemocaoComplemento(boolean gerarComprovanteAdicaoRemocaoComplemento) {
        this.gerarComprovanteAdicaoRemocaoComplemento = gerarComprovanteAdicaoRemocaoComplemento;
    }

    public boolean isImprimirAutomaticamenteParcelas() {
        return imprimirAutomaticamenteParcelas;
    }

    public void setImprimirAutomaticamenteParcelas(boolean imprimirAutomaticamenteParcelas) {
        this.imprimirAutomaticamenteParcelas = imprimirAutomaticamenteParcelas;
    }

    public Integer getMargemLeftParcelas() {
        return margemLeftParcelas;
    }

    public void setMargemLeftParcelas(Integer margemLeftParcelas) {
        this.margemLeftParcelas = margemLeftParcelas;
    }

    public TipoImpressoraEnum getTipoImpressoraParcelas() {
        return tipoImpressoraParcelas;
    }

    public void setTipoImpressoraParcelas(TipoImpressoraEnum tipoImpressoraParcelas) {
        this.tipoImpressoraParcelas = tipoImpressoraParcelas;
    }

    public GrupoImpressao getGrupoImpressaoParcelas() {
        return grupoImpressaoParcelas;
    }

    public void setGrupoImpressaoParcelas(GrupoImpressao grupoImpressaoParcelas) {
        this.grupoImpressaoParcelas = grupoImpressaoParcelas;
    }

    public int getPrintNumberComprovanteParcelas() {
        return printNumberComprovanteParcelas;
    }

    public void setPrintNumberComprovanteParcelas(int printNumberComprovanteParcelas) {
        this.printNumberComprovanteParcelas = printNumberComprovanteParcelas;
    }

    public boolean isPerguntarSeDesejaImprimir() {
        return perguntarSeDesejaImprimir;
    }

    public void setPerguntarSeDesejaImprimir(boolean perguntarSeDesejaImprimir) {
        this.perguntarSeDesejaImprimir = perguntarSeDesejaImprimir;
    }

    // Returns 0 for any instance that never had it set, because the field has no initializer.
    public int getQuantidadeItensFocoDialogImpressao() {
        return quantidadeItensFocoDialogImpressao;
    }

    public void setQuantidadeItensFocoDialogImpressao(int quantidadeItensFocoDialogImpressao) {
        this.quantidadeItensFocoDialogImpressao = quantidadeItensFocoDialogImpressao;
    }

    public boolean isImprimirAutomaticamenteChecklistOrdemServico() {
        return imprimirAutomaticamenteChecklistOrdemServico;
    }

    public void setImprimirAutomaticamenteChecklistOrdemServico(boolean imprimirAutomaticamenteChecklistOrdemServico) {
        this.imprimirAutomaticamenteChecklistOrdemServico = imprimirAutomaticamenteChecklistOrdemServico;
    }

    public boolean isVisualizarComprovanteOrdemServico() {
        return visualizarComprovanteOrdemServico;
    }

    public void setVisualizarComprovanteOrdemServico(boolean visualizarComprovanteOrdemServico) {
        this.visualizarComprovanteOrdemServico = visualizarComprovanteOrdemServico;
    }

    // Null on new objects, since the field has no initializer. A null here reaches any caller that
    // prints the title unless that caller substitutes its own text.
    public String getTituloOrcamento() {
        return tituloOrcamento;
    }

    public void setTituloOrcamento(String tituloOrcamento) {
        this.tituloOrcamento = tituloOrcamento;
    }

    public String getTituloPedido() {
        return tituloPedido;
    }

    public void setTituloPedido(String tituloPedido) {
        this.tituloPedido = tituloPedido;
    }

    // Hashes the same two fields equals compares, company then id, using the usual 31-multiplier
    // scheme, where a null field adds 0. Worked case with both null: 31*1+0 = 31, then 31*31+0 =
    // 961. With empresa null and id 5L: 31, then 31*31+5 = 966, since Long.hashCode(5) is 5.
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The result depends on Empresa.hashCode, so that type's own equality rules carry over
        // into this hash.
        result = prime * result + ((empresa == null) ? 0 : empresa.hashCode());
        // Because id is null until the insert, the value computed here changes when the row is
        // first saved. An instance put in a HashSet or used as a HashMap key before that is filed
        // under the old hash, and a lookup after saving misses it.
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    // Two configurations are equal when they have the same class, an equal company and an equal
    // id, with null matching null. So two unsaved objects for the same company compare equal even
    // if every setting differs, while saved rows compare by company and id together.
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Uses an exact class match rather than instanceof. A subclass instance, including any
        // runtime subclass, never equals a plain ParametroImpressao, even with the same company
        // and id.
        if (getClass() != obj.getClass())
            return false;
        ParametroImpressao other = (ParametroImpressao) obj;
        // Null-safe comparison: two null companies match, a null against a set company does not,
        // and otherwise Empresa.equals decides.
        if (empresa == null) {
            if (other.empresa != null)
                return false;
        } else if (!empresa.equals(other.empresa))
            return false;
        // Same null handling for id. Long.equals compares values, so two loaded copies of one row
        // holding separate Long objects still match.
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        // Reached only when both company and id have matched.
        return true;
    }

}
