/*
 * Defines the JPA role record: a unique description, an active flag and a long list of independent
 * boolean permission switches, each stored in its own column of the entity's table. The mapping
 * annotations sit on the fields, so the persistence provider uses field access: it reads and
 * writes the fields directly and never calls the is/set accessors, which exist for application
 * code. A new Papel takes each switch from its Java field initializer through the implicit
 * no-argument constructor, while each columnDefinition default only shapes generated DDL and rows
 * written without that column. One method, isPermissaoVisualizarTudoClientesFornecedores, is
 * derived from three stored flags rather than stored itself. Hashing and equality rest only on the
 * database-generated id, and toString exposes the description.
 */
package br.com.velvonor.ecf.dominio.modelo.usuario;

import br.com.velvonor.ecf.infraestrutura.persistencia.customizers.PapelCustomizer;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.validation.constraints.Size;

import org.eclipse.persistence.annotations.Customizer;
import org.hibernate.validator.constraints.NotEmpty;

@Entity
@Customizer(PapelCustomizer.class)
public class Papel implements Serializable {

	/**
	 * The version number is pinned, so adding or removing fields does not by itself stop older
	 * serialized forms from being read. Deserialization does not run this class's field
	 * initializers. A switch that is missing from an older stream is therefore left at false, even
	 * when its initializer here says true.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Chave Primária do registro
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@NotEmpty(message = "A descrição do papel deve ser informada")
	@Size(max = 100, message = "A descrição do papel pode conter no máximo 100 caracteres")
	@Column(nullable = false, length = 100, unique = true)
	private String descricao;

	/**
	 * The column name defaults from the field name because none is given. There is no
	 * columnDefinition, so generated DDL gives this column no default, unlike the permission
	 * switches below. A new Papel is active because of the initializer alone.
	 */
	@Column
	private boolean ativo = true;
	
	/**
	 * From here on, every switch names its column explicitly, which decouples the Java field name
	 * from the column. Renaming a field keeps the mapping, but editing name= points it at another
	 * column. columnDefinition is copied verbatim into generated DDL, so the target database must
	 * accept the boolean type and the default clause.
	 */
	@Column(name = "permissao_lancar_empresa", columnDefinition = "boolean default true")
	private boolean lancarEmpresas = true;
	
	/**
	 * Stored and read independently of lancarEmpresas. Nothing in this class makes one flag imply
	 * or reset the other, and the same holds for every lancar/reativar pair below.
	 */
	@Column(name = "permissao_reativar_empresa", columnDefinition = "boolean default true")
	private boolean reativarEmpresas = true;
	
	/**
	 * The field and its column use the singular form while the partner flag below is plural. The
	 * accessors follow the field, so they are isLancarUsuario and setLancarUsuario.
	 */
	@Column(name = "permissao_lancar_usuario", columnDefinition = "boolean default true")
	private boolean lancarUsuario = true;
	
	@Column(name = "permissao_reativar_usuario", columnDefinition = "boolean default true")
	private boolean reativarUsuarios = true;
	
	/**
	 * Here the Java initializer is false while the DDL default is true. A Papel built in Java and
	 * persisted stores false, because the column is insertable and its value is always written.
	 * The true default only reaches rows inserted without this column, or rows that exist when
	 * generated DDL adds it.
	 */
	@Column(name = "permissao_excluir_conta", columnDefinition = "boolean default true")
	private boolean exclusaoConta = false;
	
	/**
	 * This switch lives on Papel itself, so a role can carry a flag about maintaining roles. The
	 * class enforces nothing with it; any check happens wherever isLancarPapel is read.
	 */
	@Column(name = "permissao_lancar_papel", columnDefinition = "boolean default true")
	private boolean lancarPapel = true;
	
	@Column(name = "permissao_reativar_papel", columnDefinition = "boolean default true")
	private boolean reativarPapel = true;
	
	/**
	 * Both the initializer and the DDL default are true here, which is the usual pattern for
	 * switches in this class. The ones that differ are marked where they appear.
	 */
	@Column(name = "permissao_lancar_transportadores", columnDefinition = "boolean default true")
	private boolean lancarTransportadores = true;
	
	@Column(name = "permissao_reativar_transportadores", columnDefinition = "boolean default true")
	private boolean reativarTransportadores= true;
	
	/**
	 * Unlike most nearby lancar flags, this one has no reativar partner among the fields. Its
	 * accessors are isLancarCertificado and setLancarCertificado.
	 */
	@Column(name = "permissao_lancar_certificado", columnDefinition = "boolean default true")
	private boolean lancarCertificado = true;
	
	/**
	 * Mapped to permissao_lancar_campos_adicionais. Its partner reativarCamposAdicionais follows
	 * directly, and both start true.
	 */
	@Column(name = "permissao_lancar_campos_adicionais", columnDefinition = "boolean default true")
	private boolean lancarCamposAdicionais = true;
	
	@Column(name = "permissao_reativar_campos_adicionais", columnDefinition = "boolean default true")
	private boolean reativarCamposAdicionais = true;
	
	/**
	 * Column permissao_lancar_banco_agencia. The accessors further down are isLancarBancoAgencia
	 * and setLancarBancoAgencia.
	 */
	@Column(name = "permissao_lancar_banco_agencia", columnDefinition = "boolean default true")
	private boolean lancarBancoAgencia = true;
	
	@Column(name = "permissao_reativar_banco_agencia", columnDefinition = "boolean default true")
	private boolean reativarBancoAgencia = true;
	
	/**
	 * The field keeps the permissao prefix although its neighbours drop it, so the accessor names
	 * differ in style: isPermissaoFerramentasBackupNf here versus isLancarCertificado above.
	 */
	@Column(name = "permissao_ferramentas_backup_nf", columnDefinition = "boolean default true")
	private boolean permissaoFerramentasBackupNf = true;
	
	/**
	 * The field is named exportacao while its column uses permissao_exportar. Queries written
	 * against the table must use the column name, and code must use isExportacaoArquivoBalanca.
	 */
	@Column(name = "permissao_exportar_arquivo_balanca", columnDefinition = "boolean default true")
	private boolean exportacaoArquivoBalanca = true;

	/**
	 * The Java initializer is true but the DDL default is false. A Papel created in code therefore
	 * persists true, while rows inserted without this column, or filled when generated DDL adds
	 * it, get false.
	 */
	@Column(name = "permissao_integracao_pro_vendas", columnDefinition = "boolean default false")
	private boolean permissaoIntegracaoProVendas = true;

	/**
	 * The column reads permissao_exportar_receituario while the field reads exportacaoReceituario.
	 * Starts true.
	 */
	@Column(name = "permissao_exportar_receituario", columnDefinition = "boolean default true")
	private boolean exportacaoReceituario = true;

	/**
	 * Column permissao_emitir_etiquetas, starting true. Read through isPermissaoEmitirEtiquetas.
	 */
	@Column(name = "permissao_emitir_etiquetas", columnDefinition = "boolean default true")
	private boolean permissaoEmitirEtiquetas = true;

	/**
	 * The field name lancamentoProdutoAvulso differs from its column
	 * permissao_lancar_produto_avulso. Only the name= value ties them together.
	 */
	@Column(name = "permissao_lancar_produto_avulso", columnDefinition = "boolean default true")
	private boolean lancamentoProdutoAvulso = true;

	/**
	 * Column permissao_conversor_estoque. Field and accessor use conversorEstoque without any
	 * permissao prefix.
	 */
	@Column(name = "permissao_conversor_estoque", columnDefinition = "boolean default true")
	private boolean conversorEstoque = true;

	/**
	 * The field edicaoProduto maps to column permissao_editar_produto, starting true.
	 */
	@Column(name = "permissao_editar_produto", columnDefinition = "boolean default true")
	private boolean edicaoProduto = true;

	/**
	 * Column permissao_importar_csv. The field and the isImportarCsv accessor carry no prefix.
	 */
	@Column(name = "permissao_importar_csv", columnDefinition = "boolean default true")
	private boolean importarCsv = true;

	/**
	 * Its reativar counterpart, reativarDepartamentos, is declared two fields later in a different
	 * column; nothing links the two beyond their names.
	 */
	@Column(name = "permissao_departamento", columnDefinition = "boolean default true")
	private boolean permissaoDepartamento = true;

	/**
	 * The field says CadastrarSerie but the column is only permissao_serie. Keep the name= value
	 * if the field is renamed, or the mapping moves to a new column.
	 */
	@Column(name = "permissao_serie", columnDefinition = "boolean default true")
	private boolean permissaoCadastrarSerie = true;

	/**
	 * A plural field with a singular-based column, permissao_reativar_departamento. Accessors
	 * follow the field: isReativarDepartamentos and setReativarDepartamentos.
	 */
	@Column(name = "permissao_reativar_departamento", columnDefinition = "boolean default true")
	private boolean reativarDepartamentos = true;

	/**
	 * Column permissao_marca, with reativarMarca following. Both start true.
	 */
	@Column(name = "permissao_marca", columnDefinition = "boolean default true")
	private boolean permissaoMarca = true;

	@Column(name = "permissao_reativar_marca", columnDefinition = "boolean default true")
	private boolean reativarMarca = true;
	
	/**
	 * Column permissao_origem, paired by name with reativarOrigem below. Each is written
	 * separately.
	 */
	@Column(name = "permissao_origem", columnDefinition = "boolean default true")
	private boolean permissaoOrigem = true;

	@Column(name = "permissao_reativar_origem", columnDefinition = "boolean default true")
	private boolean reativarOrigem = true;
	
	/**
	 * A singular field, while its partner reativarSubdepartamentos is plural. The getters and
	 * setters of this pair are interleaved further down.
	 */
	@Column(name = "permissao_subdepartamento", columnDefinition = "boolean default true")
	private boolean permissaoSubdepartamento = true;

	@Column(name = "permissao_reativar_subdepartamento", columnDefinition = "boolean default true")
	private boolean reativarSubdepartamentos = true;

	/**
	 * Column permissao_unidade_medida, with reativarUnidadeMedida following, both true on a new
	 * role.
	 */
	@Column(name = "permissao_unidade_medida", columnDefinition = "boolean default true")
	private boolean permissaoUnidadeMedida = true;

	@Column(name = "permissao_reativar_unidade_medida", columnDefinition = "boolean default true")
	private boolean reativarUnidadeMedida = true;

	/**
	 * A separate column from the three visualizar flags for clients and suppliers declared later.
	 * Changing this flag does not affect what isPermissaoVisualizarTudoClientesFornecedores
	 * returns.
	 */
	@Column(name = "permissao_cliente_fornecedor", columnDefinition = "boolean default true")
	private boolean permissaoClienteFornecedor = true;

	@Column(name = "permissao_reativar_cliente_fornecedor", columnDefinition = "boolean default true")
	private boolean reativarClienteFornecedor = true;

	/**
	 * Column permissao_funcionarios, with its reativar partner following, both starting true.
	 */
	@Column(name = "permissao_funcionarios", columnDefinition = "boolean default true")
	private boolean permissaoFuncionarios = true;

	@Column(name = "permissao_reativar_funcionarios", columnDefinition = "boolean default true")
	private boolean reativarFuncionarios = true;

	/**
	 * Column permissao_seguradora, paired with reativarSeguradora, both true by default.
	 */
	@Column(name = "permissao_seguradora", columnDefinition = "boolean default true")
	private boolean permissaoSeguradora = true;

	@Column(name = "permissao_reativar_seguradora", columnDefinition = "boolean default true")
	private boolean reativarSeguradora = true;
	
	/**
	 * Column permissao_informacao_nutricional, distinct from
	 * exportacaoInformacoesNutricionaisBalanca declared much later.
	 */
	@Column(name = "permissao_informacao_nutricional", columnDefinition = "boolean default true")
	private boolean permissaoInformacaoNutricional = true;

	@Column(name = "permissao_reativar_informacao_nutricional", columnDefinition = "boolean default true")
	private boolean reativarInformacaoNutricional = true;

	/**
	 * Distinct from permissaoRelatorioTabelaPreco, permissaoRelatorioTabelaDePreco and
	 * reativarTabelasPreco. Each has its own column, so granting one leaves the others unchanged.
	 */
	@Column(name = "permissao_tabela_preco", columnDefinition = "boolean default true")
	private boolean permissaoTabelaPreco = true;

	/**
	 * Column permissao_oferta_produtos. Its reativar partner follows, and its report flag
	 * permissaoRelatorioOfertaProdutos is declared further down with a false default.
	 */
	@Column(name = "permissao_oferta_produtos", columnDefinition = "boolean default true")
	private boolean permissaoOfertaProdutos = true;

	@Column(name = "permissao_reativar_oferta_produtos", columnDefinition = "boolean default true")
	private boolean reativarOfertaProdutos = true;

	/**
	 * Column permissao_balanca. The reactivation switch for it is reativarBalancas, declared much
	 * later with the unprefixed column reativar_balancas.
	 */
	@Column(name = "permissao_balanca", columnDefinition = "boolean default true")
	private boolean permissaoBalanca = true;

	/**
	 * Column permissao_grupo_impressao. Its reactivation partner reativarGrupoImpressao sits far
	 * below with the unprefixed column reativar_grupo_impressao.
	 */
	@Column(name = "permissao_grupo_impressao", columnDefinition = "boolean default true")
	private boolean permissaoGrupoImpressao = true;

	/**
	 * Column permissao_taxa_entrega, paired with reativarTaxaEntrega, both true on a new role.
	 */
	@Column(name = "permissao_taxa_entrega", columnDefinition = "boolean default true")
	private boolean permissaoTaxaEntrega = true;

	@Column(name = "permissao_reativar_taxa_entrega", columnDefinition = "boolean default true")
	private boolean reativarTaxaEntrega = true;

	/**
	 * Column permissao_entregador, with its reativar partner right after it.
	 */
	@Column(name = "permissao_entregador", columnDefinition = "boolean default true")
	private boolean permissaoEntregador = true;

	@Column(name = "permissao_reativar_entregador", columnDefinition = "boolean default true")
	private boolean reativarEntregador = true;

	/**
	 * Column permissao_adicional_produto, paired with reativarAdicionalProduto, both starting
	 * true.
	 */
	@Column(name = "permissao_adicional_produto", columnDefinition = "boolean default true")
	private boolean permissaoAdicionalProduto = true;

	@Column(name = "permissao_reativar_adicional_produto", columnDefinition = "boolean default true")
	private boolean reativarAdicionalProduto = true;

	/**
	 * Starts a group of delivery-related switches whose initializer and DDL default are both
	 * false. A new Papel lacks these until a setter turns them on.
	 */
	@Column(name = "permissao_delivery", columnDefinition = "boolean default false")
	private boolean permissaoDelivery = false;

	/**
	 * Also false in both places. It is written independently of permissaoDelivery above, so
	 * granting this alone does not grant that one.
	 */
	@Column(name = "permissao_gerenciar_delivery", columnDefinition = "boolean default false")
	private boolean permissaoGerenciarDelivery = false;

	/**
	 * Starts false in Java and in DDL, like the other delivery report switches next to it.
	 */
	@Column(name = "permissao_relatorio_entregas", columnDefinition = "boolean default false")
	private boolean permissaoRelatorioEntregas = false;

	/**
	 * The field says TaxaDeEntregas, the column permissao_relatorio_taxa_entrega. It is distinct
	 * from permissaoRelatorioTaxaEntregaVendas, which starts true.
	 */
	@Column(name = "permissao_relatorio_taxa_entrega", columnDefinition = "boolean default false")
	private boolean permissaoRelatorioTaxaDeEntregas = false;

	/**
	 * Starts false, whereas permissaoRelatorioProdutosOferta, a separate column declared later,
	 * starts true.
	 */
	@Column(name = "permissao_relatorio_oferta_produtos", columnDefinition = "boolean default false")
	private boolean permissaoRelatorioOfertaProdutos = false;

	/**
	 * The column name spells visualisar with an s while the field spells Visualizar. The column
	 * name must be kept exactly as written for the mapping to find it.
	 */
	@Column(name = "permissao_visualisar_dependente", columnDefinition = "boolean default true")
	private boolean permissaoVisualizarDependente = true;

	/**
	 * Column permissao_conta, paired with reativarConta below, whose column reativar_conta has no
	 * permissao prefix.
	 */
	@Column(name = "permissao_conta", columnDefinition = "boolean default true")
	private boolean permissaoConta = true;

	/**
	 * One of several columns named without the permissao_ prefix. Code that builds column names
	 * from a fixed prefix would not find it.
	 */
	@Column(name = "reativar_conta", columnDefinition = "boolean default true")
	private boolean reativarConta = true;

	/**
	 * Column permissao_natureza. Its partner's column is reativar_natureza, without a prefix.
	 */
	@Column(name = "permissao_natureza", columnDefinition = "boolean default true")
	private boolean permissaoNatureza = true;

	@Column(name = "reativar_natureza", columnDefinition = "boolean default true")
	private boolean reativarNatureza = true;

	/**
	 * The column uses the plural grupos while the field uses the singular GrupoReceitaDespesa. The
	 * reativar partner follows the same pattern.
	 */
	@Column(name = "permissao_grupos_receita_despesa", columnDefinition = "boolean default true")
	private boolean permissaoGrupoReceitaDespesa = true;

	@Column(name = "reativar_grupos_receita_despesa", columnDefinition = "boolean default true")
	private boolean reativarGrupoReceitaDespesa = true;

	/**
	 * Column permissao_mesa, distinct from controleMesa and controleMesaTabela declared later.
	 */
	@Column(name = "permissao_mesa", columnDefinition = "boolean default true")
	private boolean permissaoMesa = true;

	@Column(name = "permissao_reativar_mesa", columnDefinition = "boolean default true")
	private boolean reativarMesa = true;

	/**
	 * Column permissao_cartao_consumo, distinct from consultaCartaoConsumo and
	 * controleCartaoConsumo further down.
	 */
	@Column(name = "permissao_cartao_consumo", columnDefinition = "boolean default true")
	private boolean permissaoCartaoConsumo = true;

	@Column(name = "permissao_reativar_cartao_consumo", columnDefinition = "boolean default true")
	private boolean reativarCartaoConsumo = true;

	/**
	 * The column lancar_produtos_disponiveis carries no permissao prefix, while the next field's
	 * column does.
	 */
	@Column(name = "lancar_produtos_disponiveis", columnDefinition = "boolean default true")
	private boolean lancarProdutosDisponiveis = true;

	/**
	 * The field keeps the permissao prefix even for reactivation, unlike the reativarX fields, so
	 * the accessor is isPermissaoReativarProdutos.
	 */
	@Column(name = "permissao_reativar_produtos", columnDefinition = "boolean default true")
	private boolean permissaoReativarProdutos = true;

	/**
	 * Column permissao_kit_produto, singular. Its reativar partner uses the plural kit_produtos.
	 */
	@Column(name = "permissao_kit_produto", columnDefinition = "boolean default true")
	private boolean permissaoKitProduto = true;

	@Column(name = "permissao_reativar_kit_produtos", columnDefinition = "boolean default true")
	private boolean permissaoReativarKitProdutos = true;

	/**
	 * Column permissao_agenda_compromisso, true on a new role. Distinct from the report switch
	 * permissaoRelatorioCompromissos.
	 */
	@Column(name = "permissao_agenda_compromisso", columnDefinition = "boolean default true")
	private boolean permissaoAgendaCompromisso = true;

	/**
	 * Starts four configuracao switches stored under the permissao_configuracao_ column prefix,
	 * all true by default.
	 */
	@Column(name = "permissao_configuracao_liberacao_modulos", columnDefinition = "boolean default true")
	private boolean permissaoConfiguracaoLiberacaoModulos = true;

	@Column(name = "permissao_configuracao_alterar_senha", columnDefinition = "boolean default true")
	private boolean permissaoConfiguracaoAlterarSenha = true;

	/**
	 * The field abbreviates to EditarPrefSis while the column spells editar_pref_sistema.
	 */
	@Column(name = "permissao_configuracao_editar_pref_sistema", columnDefinition = "boolean default true")
	private boolean permissaoConfiguracaoEditarPrefSis = true;

	@Column(name = "permissao_configuracao_periodo_teste", columnDefinition = "boolean default true")
	private boolean permissaoConfiguracaoPeriodoTeste = true ;

	/**
	 * Column permissao_backup_banco, with permissaoHistoricoBackupBanco following as a separate
	 * switch.
	 */
	@Column(name = "permissao_backup_banco", columnDefinition = "boolean default true")
	private boolean permissaoBackupBanco= true;

	@Column(name = "permissao_historico_backup_banco", columnDefinition = "boolean default true")
	private boolean permissaoHistoricoBackupBanco = true;

	/**
	 * The field says VendaAbrir while the column says vender_abrir; both start true.
	 */
	@Column(name = "permissao_vender_abrir_auxiliar_venda", columnDefinition = "boolean default true")
	private boolean permissaoVendaAbrirAuxiliarVenda = true;

	@Column(name = "permissao_vender_consulta_venda_auxiliar", columnDefinition = "boolean default true")
	private boolean permissaoVendaConsultaVendaAuxiliar = true;

	/**
	 * Column permissao_ecf_consignacao, separate from the report switch
	 * permissaoRelatorioConsignacao.
	 */
	@Column(name = "permissao_ecf_consignacao", columnDefinition = "boolean default true")
	private boolean permissaoEcfConsignacao = true;

	/**
	 * One of the few report switches that start false in Java and in DDL.
	 */
	@Column(name = "permissao_relatorio_vendas_fornecedor", columnDefinition = "boolean default false")
	private boolean permissaoRelatorioVendasFornecedor = false; 

	/**
	 * Starts a long run of report switches whose columns mostly use the permissao_relatorios_
	 * prefix, all true by default unless noted.
	 */
	@Column(name = "permissao_relatorios_usuarios_ativas", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioUsuariosAtivas = true;

	@Column(name = "permissao_relatorios_clientes", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioClientes = true;

	/**
	 * Column permissao_relatorios_espelho_livro_caixa, starting true.
	 */
	@Column(name = "permissao_relatorios_espelho_livro_caixa", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioEspelhoLivroCaixa = true;

	/**
	 * Distinct from permissaoRelatorioResumoCaixa declared later, which maps to
	 * permissao_relatorios_resumo_caixa. The two are independent columns.
	 */
	@Column(name = "permissao_relatorios_resumo_de_caixa", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioResumoDeCaixa = true;

	@Column(name = "permissao_relatorios_equipamento", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioEquipamento = true;

	/**
	 * The column name spells moviementacao with an extra e. Keep it as written, since the field
	 * name, which spells it differently, plays no part in locating the column.
	 */
	@Column(name = "permissao_relatorios_moviementacao_caixa", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioMovimentacaoCaixa= true;

	/**
	 * Column permissao_relatorios_saldo_inicial, distinct from configuracaoSaldoInicialConta
	 * further down.
	 */
	@Column(name = "permissao_relatorios_saldo_inicial", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioSaldoInicial = true;	

	@Column(name = "permissao_relatorios_conferencia_caixa", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioConferenciaCaixa = true;

	/**
	 * Column permissao_relatorios_produtos_custo_lucro, true on a new role.
	 */
	@Column(name = "permissao_relatorios_produtos_custo_lucro", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioProdutosCustoLucro = true;

	@Column(name = "permissao_relatorios_vendas_departamento", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioVendasDepartamento = true;

	/**
	 * Column permissao_relatorios_vendas_periodo_analitico, starting true.
	 */
	@Column(name = "permissao_relatorios_vendas_periodo_analitico", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioVendasPeriodoAnalitico = true;

	@Column(name = "permissao_relatorios_detalhamento_nota_fiscal", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioDetalhamentoNotaFiscal = true;

	@Column(name = "permissao_relatorios_historico_preco_compra", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioHistoricoPrecoCompra = true;

	/**
	 * Separate from permissaoRelatorioProdutosVendidos on the next field; each report has its own
	 * switch.
	 */
	@Column(name = "permissao_relatorios_ranking_produtos_vendidos", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioRankingProdutosVendidos = true;

	@Column(name = "permissao_relatorios_produtos_vendidos", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioProdutosVendidos = true;

	@Column(name = "permissao_relatorios_media_projecao_vendas", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioMediaProjecaoVendas = true;

	/**
	 * Column permissao_relatorios_vendas_por_cliente, true by default.
	 */
	@Column(name = "permissao_relatorios_vendas_por_cliente", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioVendasPorCliente = true ;

	@Column(name = "permissao_relatorios_notas_compra", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioNotasCompra = true;

	@Column(name = "permissao_relatorios_ficha_cliente", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioFichaCliente = true ;

	/**
	 * The field abbreviates to RankClientes, and the column also uses rank_clientes.
	 */
	@Column(name = "permissao_relatorios_rank_clientes", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioRankClientes = true;

	@Column(name = "permissao_relatorios_inadimplencia", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioInadimplencia = true;

	@Column(name = "permissao_relatorios_movimentacao_venda", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioMovimentacaoVenda = true;

	/**
	 * Column permissao_relatorios_dre. The accessor keeps the field's capitals:
	 * isPermissaoRelatorioDRE.
	 */
	@Column(name = "permissao_relatorios_dre", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioDRE = true;

	/**
	 * The field says VendaFormaPagamento, singular, while the column says vendas_forma_pagamento.
	 */
	@Column(name = "permissao_relatorios_vendas_forma_pagamento", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioVendaFormaPagamento = true;

	/**
	 * Distinct from permissaoRelatorioResumoDeCaixa above, although the two names differ only by
	 * De.
	 */
	@Column(name = "permissao_relatorios_resumo_caixa", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioResumoCaixa = true;

	@Column(name = "permissao_relatorios_sangria_caixa", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioSangriaCaixa = true;

	/**
	 * The column name spells resposavel without the n that the field has. It must stay exactly as
	 * written for the mapping.
	 */
	@Column(name = "permissao_relatorios_servico_resposavel", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioServicoResponsavel = true ;

	@Column(name = "permissao_relatorios_compromissos", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioCompromissos = true ;

	/**
	 * Column permissao_relatorios_parametro_empresa, distinct from configuracaoParamEmpresa.
	 */
	@Column(name = "permissao_relatorios_parametro_empresa", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioParametroEmpresa = true ;

	@Column(name = "permissao_relatorios_registro_inventario", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioRegistroInventario = true;

	@Column(name = "permissao_relatorios_estoque_produto_ativo", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioEstoqueProdutoAtivo = true ;

	/**
	 * Column permissao_relatorios_exportar_dados, true on a new role.
	 */
	@Column(name = "permissao_relatorios_exportar_dados", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioExportarDados = true ;

	@Column(name = "permissao_relatorios_estoque_produto_negativo", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioEstoqueProdutoNegativo = true ;

	// -------------- ESTOQUE --------------
	@Column(name = "permissao_relatorios_estoque_produto_inativo", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioEstoqueProdutoInAtivo = true ;
	
	/**
	 * Column permissao_relatorios_estoque_produto_nao_parametrizado. Its setter takes its argument
	 * on a wrapped line.
	 */
	@Column(name = "permissao_relatorios_estoque_produto_nao_parametrizado", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioEstoqueProdutoNaoParametrizado = true;
	
	/**
	 * This column uses the singular permissao_relatorio_ prefix while its stock-report neighbours
	 * use permissao_relatorios_.
	 */
	@Column(name = "permissao_relatorio_produtos_por_lote", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioProdutosPorLote = true;
	
	@Column(name = "permissao_relatorios_estoque_movimentacao_manual", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioEstoqueMovimentacaoManual = true;
	
	/**
	 * The field says EstoqueMovimentacaoDetalhado, but its setter's parameter is named
	 * differently. Only the field name matters to the mapping.
	 */
	@Column(name = "permissao_relatorios_estoque_movimentacao_detalhado", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioEstoqueMovimentacaoDetalhado = true;
	
	@Column(name = "permissao_relatorios_produtos_abaixo_minimo", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioProdutosAbaixoMinimo = true;
	
	/**
	 * Distinct from permissaoRelatorioControleValidade on the next field, although both concern
	 * validity reports.
	 */
	@Column(name = "permissao_relatorios_produtos_validade", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioProdutosValidade = true ;
	
	@Column(name = "permissao_relatorios_controle_validade", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioControleValidade = true;
	
	@Column(name = "permissao_relatorios_produtos_inertes", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioProdutosInertes = true ;

	/**
	 * This column and permissao_relatorios_tabela_de_preco on the next field are two separate
	 * switches with near-identical names.
	 */
	@Column(name = "permissao_relatorios_tabela_preco", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioTabelaPreco = true ;

	@Column(name = "permissao_relatorios_tabela_de_preco", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioTabelaDePreco = true;

	@Column(name = "permissao_relatorios_produtos_oferta", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioProdutosOferta = true;

	/**
	 * Column permissao_relatorios_produtos_reservados, true by default.
	 */
	@Column(name = "permissao_relatorios_produtos_reservados", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioProdutosReservados = true ;

	/**
	 * Starts a set of invoice report switches by user, seller and client, each its own column and
	 * all true.
	 */
	@Column(name = "permissao_relatorios_nota_usuario_analitico", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioNotaUsuarioAnalitico = true ;

	@Column(name = "permissao_relatorios_nota_vendedor_analitico", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioNotaVendedorAnalitico = true;

	@Column(name = "permissao_relatorios_nota_cliente_analitico", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioNotaClienteAnalitico = true ;

	@Column(name = "permissao_relatorios_nota_cliente_sintetico", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioNotaClienteSintetico = true ;

	/**
	 * The field is singular (DuplicataVencida) while the column is plural (duplicatas_vencidas).
	 */
	@Column(name = "permissao_relatorios_nota_duplicatas_vencidas", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioNotaDuplicataVencida = true;

	@Column(name = "permissao_relatorios_nota_duplicatas_paga", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioNotaDuplicataPaga = true;

	/**
	 * From here the fields drop the permissao prefix but the columns keep permissao_relatorio_.
	 * Accessors follow the field, for example isRelatorioOrcamento.
	 */
	@Column(name = "permissao_relatorio_orcamento", columnDefinition = "boolean default true")
	private boolean relatorioOrcamento = true;

	@Column(name = "permissao_relatorio_pedido", columnDefinition = "boolean default true")
	private boolean relatorioPedido = true;

	/**
	 * The column is permissao_relatorio_notaperiodo, without an underscore between nota and
	 * periodo.
	 */
	@Column(name = "permissao_relatorio_notaperiodo", columnDefinition = "boolean default true")
	private boolean relatorioNotaPorPeriodo = true;

	@Column(name = "permissao_relatorio_inutilizacoes", columnDefinition = "boolean default true")
	private boolean relatorioInutilizacoes = true;

	/**
	 * Starts the financeiro switches under the permissao_financeiro_ column prefix, all true by
	 * default.
	 */
	@Column(name = "permissao_financeiro_gerenciar_duplicatas", columnDefinition = "boolean default true")
	private boolean permissaoFinanceiroGerenciarDuplicatas = true;

	/**
	 * The field abbreviates to ContrCaixaSuprimento and the column also uses
	 * contr_caixa_suprimento.
	 */
	@Column(name = "permissao_financeiro_contr_caixa_suprimento", columnDefinition = "boolean default true")
	private boolean permissaoFinanceiroContrCaixaSuprimento = true;

	@Column(name = "permissao_financeiro_contr_caixa_sangria", columnDefinition = "boolean default true")
	private boolean permissaoFinanceiroContrCaixaSangria = true;

	@Column(name = "permissao_financeiro_movimentacoes", columnDefinition = "boolean default true")
	private boolean permissaoFinanceiroMovimentacoes = true;

	/**
	 * The field uses Nf while the column uses nota, as in permissao_nota_emitir. The other three
	 * permissao_nota_ switches follow the same pattern.
	 */
	@Column(name = "permissao_nota_emitir", columnDefinition = "boolean default true")
	private boolean permissaoNfEmitir = true;
	@Column(name = "permissao_nota_gerenciar", columnDefinition = "boolean default true")
	private boolean permissaoNfGerenciar = true;
	@Column(name = "permissao_nota_inutilizar", columnDefinition = "boolean default true")
	private boolean permissaoNfInutilizar = true;
	@Column(name = "permissao_nota_cancelar", columnDefinition = "boolean default true")
	private boolean permissaoNfCancelar = true;

	/**
	 * The column uses the permissao_lancar_ prefix while the field is plain lancarOrcamento.
	 * Distinct from gerenciarOrcamento and relatorioOrcamento.
	 */
	@Column(name = "permissao_lancar_orcamento", columnDefinition = "boolean default true")
	private boolean lancarOrcamento = true;
	@Column(name = "permissao_lancar_pedido", columnDefinition = "boolean default true")
	private boolean lancarPedido = true;
	@Column(name = "permissao_lancar_ordem_servico", columnDefinition = "boolean default true")
	private boolean lancarOrdemServico = true;
	/**
	 * The column configuracao_parametros_empresa has no permissao prefix, and the field
	 * abbreviates to ConfiguracaoParamEmpresa.
	 */
	@Column(name = "configuracao_parametros_empresa", columnDefinition = "boolean default true")
	private boolean configuracaoParamEmpresa = true;

	/**
	 * Starts configuracao_parametros_ switches for payment methods, printing, NCM, service orders
	 * and products, each a separate column starting true.
	 */
	@Column(name = "configuracao_parametros_forma_pagamento", columnDefinition = "boolean default true")
	private boolean configuracaoParametrosFormaPagamento = true;
	@Column(name = "configuracao_parametros_impressao", columnDefinition = "boolean default true")
	private boolean configuracaoParametrosImpressao = true;
	@Column(name = "configuracao_parametros_ncm", columnDefinition = "boolean default true")
	private boolean configuracaoParametrosNCM = true;

	@Column(name = "configuracao_parametros_ordem_servico", columnDefinition = "boolean default true")
	private boolean configuracaoParametrosOrdemServico = true;
	@Column(name = "configuracao_parametros_produto", columnDefinition = "boolean default true")
	private boolean configuracaoParametrosProduto = true;

	/**
	 * The column configuracao_saldo_inicial_conta is unprefixed. Distinct from the saldo inicial
	 * report switch.
	 */
	@Column(name = "configuracao_saldo_inicial_conta", columnDefinition = "boolean default true")
	private boolean configuracaoSaldoInicialConta = true;

	/**
	 * This column uses the plural configuracoes_ prefix, unlike the configuracao_ columns above
	 * it.
	 */
	@Column(name = "configuracoes_parametros_integracao_contabilidade", columnDefinition = "boolean default true")
	private boolean configuracaoParametrosIntegracaoContabilidade = true;

	/**
	 * The field is called ajudaEnviarLog but its column is configuracoes_enviar_log. A query by
	 * column name must use the latter.
	 */
	@Column(name = "configuracoes_enviar_log", columnDefinition = "boolean default true")
	private boolean ajudaEnviarLog = true;

	/**
	 * Both this column and the next use the ajuda_ prefix, matching their field names.
	 */
	@Column(name = "ajuda_enviar_solicitacoes", columnDefinition = "boolean default true")
	private boolean ajudaEnviarSolicitacoes = true;

	@Column(name = "ajuda_visualizar_log", columnDefinition = "boolean default true")
	private boolean ajudaVisualizarLog = true;

	/**
	 * The column conectar_caixa matches the field name, with no permissao prefix.
	 */
	@Column(name = "conectar_caixa", columnDefinition = "boolean default true")
	private boolean conectarCaixa = true;

	/**
	 * The column resumo_de_conta matches the field name. Distinct from the report switches for
	 * resumo de caixa.
	 */
	@Column(name = "resumo_de_conta", columnDefinition = "boolean default true")
	private boolean resumoDeConta = true;

	/**
	 * The field and column both spell permitissao. The accessors carry the same spelling:
	 * isPermitissaoManifestacaoDestinatario and setPermitissaoManifestacaoDestinatario.
	 */
	@Column(name = "permitissao_manifestacao_destinatario", columnDefinition = "boolean default true")
	private boolean permitissaoManifestacaoDestinatario = true;

	/**
	 * Starts three switches that are false in Java and in DDL, so a new role lacks them until they
	 * are set.
	 */
	@Column(name = "permissao_lancar_contador", columnDefinition = "boolean default false")
	private boolean lancarContador = false;

	/**
	 * Starts false in both places, like lancarContador above.
	 */
	@Column(name = "permissao_exportar_sped", columnDefinition = "boolean default false")
	private boolean permissaoExportarSped = false;

	/**
	 * Starts false in both places; enabling it on a role takes an explicit
	 * setPermissaoDocumentoFiscal(true).
	 */
	@Column(name = "permissao_documento_fiscal", columnDefinition = "boolean default false")
	private boolean permissaoDocumentoFiscal = false;

	/**
	 * Back to true defaults. Column permissao_emissao_nota_contabil.
	 */
	@Column(name = "permissao_emissao_nota_contabil", columnDefinition = "boolean default true")
	private boolean permissaoEmissaoNotaContabil = true;

	@Column(name = "permissao_conversor_auxiliar_venda", columnDefinition = "boolean default true")
	private boolean permissaoConversorAuxiliarVenda = true;

	/**
	 * Column permissao_auditoria, separate from permissaoControleAuditoria on the next field.
	 */
	@Column(name = "permissao_auditoria", columnDefinition = "boolean default true")
	private boolean permissaoAuditoria = true;

	@Column(name = "permissao_controle_auditoria", columnDefinition = "boolean default true")
	private boolean permissaoControleAuditoria = true;

	/**
	 * A report switch separate from permissaoEcfConsignacao, although both refer to consignacao.
	 */
	@Column(name = "permissao_relatorio_consignacao", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioConsignacao = true;

	/**
	 * Column permissao_alterar_valor_fechamento_caixa, true by default. Distinct from
	 * permissaoParametroFechamentoCaixa.
	 */
	@Column(name = "permissao_alterar_valor_fechamento_caixa", columnDefinition = "boolean default true")
	private boolean permissaoAlterarValorFechamentoCaixa=true;

	@Column(name = "permissao_relatorio_pedido_detalhado", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioPedidoDetalhado=true;

	/**
	 * The column spells contagourmet as one word while the field splits it as ContaGourmet.
	 */
	@Column(name = "permissao_relatorio_contagourmet_cancelados_finalizados", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioContaGourmetCanceladosFinalizados=true;

	@Column(name = "permissao_relatorio_extrato_baixa_crediario", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioExtratoBaixaCrediario=true;

	@Column(name = "permissao_relatorio_ordem_de_entrega", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioOrdemDeEntrega=true;

	@Column(name = "permissao_grafico_comparativo_vendas", columnDefinition = "boolean default true")
	private boolean permissaoGraficoComparativoVendas = true;

	@Column(name = "permissao_relatorio_ranking_servico", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioRankingServico = true;

	/**
	 * Column permissao_relatorio_analise_preparo_itens_gourmet, starting true.
	 */
	@Column(name = "permissao_relatorio_analise_preparo_itens_gourmet", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioAnalisePreparoItensGourmet = true;

	@Column(name = "permissao_relatorio_cancelamento_itens_cliente", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioCancelamentoItensCliente = true;

	/**
	 * Reactivation switch for the print groups declared near permissaoGrupoImpressao. Its column
	 * lacks the permissao prefix.
	 */
	@Column(name = "reativar_grupo_impressao", columnDefinition = "boolean default true")
	private boolean reativarGrupoImpressao = true;

	/**
	 * Starts false in Java and in DDL, unlike most product switches.
	 */
	@Column(name = "permissao_cadastro_facil_produto", columnDefinition = "boolean default false")
	private boolean permissaoCadastroFacilProduto = false;

	@Column(name = "permissao_parametro_fechamento_caixa", columnDefinition = "boolean default true")
	private boolean permissaoParametroFechamentoCaixa = true;

	/**
	 * Column permissao_lancar_pedido_compra. Its getter and setter sit far apart further down.
	 */
	@Column(name = "permissao_lancar_pedido_compra", columnDefinition = "boolean default true")
	private boolean permissaoLancarPedidoCompra = true;

	/**
	 * The field uses upper-case NCM; the accessor is isPermissaoRelatorioNCMProduto.
	 */
	@Column(name = "permissao_relatorio_ncm_produto", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioNCMProduto = true;

	/**
	 * The field says VendasComissaoVendedor while the column says venda_comissao_vendedor.
	 */
	@Column(name = "permissao_relatorio_venda_comissao_vendedor", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioVendasComissaoVendedor = true;

	@Column(name = "permissao_relatorio_comissao_servico", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioComissaoServico = true;

	@Column(name = "permissao_relatorio_servico_resumo_servico", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioServicoResumoServico = true;

	/**
	 * Starts two point-of-sale switches, one for changing the description and one for changing the
	 * unit value. Both are true by default.
	 */
	@Column(name = "permissao_alterar_descricao_ponto_venda", columnDefinition = "boolean default true")
	private boolean permissaoAlterarDescricaoPontoVenda = true;

	@Column(name = "permissao_alterar_valor_unitario_ponto_venda", columnDefinition = "boolean default true")
	private boolean permissaoAlterarValorUnitarioPontoVenda = true;

	/**
	 * Starts two ocultar switches that are false in Java and in DDL. They are plain stored flags,
	 * with no link here to the values they refer to.
	 */
	@Column(name = "permissao_ocultar_totalizadores_delivery", columnDefinition = "boolean default false")
	private boolean permissaoOcultarTotalizadoresDelivery = false;

	@Column(name = "permissao_ocultar_valores_pedidos", columnDefinition = "boolean default false")
	private boolean permissaoOcultarValoresPedidos = false;

	@Column(name = "permissao_parametro_orcamento", columnDefinition = "boolean default true")
	private boolean permissaoParametroOrcamento = true;

	/**
	 * The field keeps the permissao prefix for both lancar and reativar of tara, so the accessors
	 * are isPermissaoLancarTara and isPermissaoReativarTara.
	 */
	@Column(name = "permissao_lancar_tara", columnDefinition = "boolean default true")
	private boolean permissaoLancarTara = true;

	@Column(name = "permissao_reativar_tara", columnDefinition = "boolean default true")
	private boolean permissaoReativarTara = true;

	/**
	 * Column permissao_painel_informativo, distinct from permissaoPainelDoGestor and
	 * permissaoVisualizarPainel.
	 */
	@Column(name = "permissao_painel_informativo", columnDefinition = "boolean default true")
	private boolean permissaoPainelInformativo = true;

	@Column(name = "permissao_painel_do_gestor", columnDefinition = "boolean default true")
	private boolean permissaoPainelDoGestor = true;

	/**
	 * The field is plural (BoletosEmitidos) while the column is singular (boleto_emitido). The
	 * next field adds a reativar variant with the same pattern.
	 */
	@Column(name = "permissao_relatorio_boleto_emitido", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioBoletosEmitidos = true;
	
	@Column(name = "permissao_reativar_relatorio_boleto_emitido", columnDefinition = "boolean default true")
	private boolean permissaoReativarRelatorioBoletosEmitidos = true;

	/**
	 * Starts summary report switches for cards, vales and inactive clients, each true by default.
	 */
	@Column(name = "permissao_relatorio_resumo_cartoes", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioResumoCartoes = true;

	@Column(name = "permissao_relatorio_resumo_vales", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioResumoVales = true;

	@Column(name = "permissao_relatorio_clientes_inertes", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioClientesInertes = true;

	/**
	 * Column permissao_relatorio_taxa_servico, distinct from every taxa entrega switch.
	 */
	@Column(name = "permissao_relatorio_taxa_servico", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioTaxaServico = true;

	/**
	 * The field is plural (ParametroBoletos) and the column singular (parametro_boleto).
	 */
	@Column(name = "permissao_parametro_boleto", columnDefinition = "boolean default true")
	private boolean permissaoParametroBoletos = true;

	@Column(name = "permissao_parametro_gourmet", columnDefinition = "boolean default true")
	private boolean permissaoParametroGourmet = true;

	/**
	 * Distinct from permissaoRelatorioTaxaDeEntregas, which starts false. This one starts true.
	 */
	@Column(name = "permissao_relatorio_taxa_entrega_vendas", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioTaxaEntregaVendas = true;
	
	@Column(name = "permissao_parametro_backup", columnDefinition = "boolean default true")
	private boolean permissaoParametroBackup = true;

	/**
	 * Column permissao_componentes_pizza. The next field covers the desativados variant with its
	 * own column.
	 */
	@Column(name = "permissao_componentes_pizza", columnDefinition = "boolean default true")
	private boolean permissaoComponentesPizza = true;

	@Column(name = "permissao_componentes_pizza_desativados", columnDefinition = "boolean default true")
	private boolean permissaoComponentesPizzaDesativados = true;
	
	/**
	 * Distinct from permissaoEmitirOrdemColeta on the next field; each is granted separately.
	 */
	@Column(name = "permissao_ordem_coleta", columnDefinition = "boolean default true")
	private boolean permissaoOrdemColeta = true;

	@Column(name = "permissao_emitir_ordem_coleta", columnDefinition = "boolean default true")
	private boolean permissaoEmitirOrdemColeta = true;

	/**
	 * The field is singular (RecebimentoPorFormaPagamento) while the column says
	 * recebimentos_por_forma_pagamento.
	 */
	@Column(name = "permissao_relatorio_recebimentos_por_forma_pagamento", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioRecebimentoPorFormaPagamento = true;
	
	@Column(name = "permissao_relatorio_devolucoes_trocas_produtos", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioDevolucoesTrocasProdutos = true;
	
	@Column(name = "permissao_relatorio_resumo_entradas_saidas", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioResumoEntradasSaidas = true;

	/**
	 * Column permissao_cotacao_moeda. Its partner's column, reativar_cotacao_moeda, is unprefixed.
	 */
	@Column(name = "permissao_cotacao_moeda", columnDefinition = "boolean default true")
	private boolean permissaoCotacaoMoeda = true;

	@Column(name = "reativar_cotacao_moeda", columnDefinition = "boolean default true")
	private boolean reativarCotacaoMoeda = true;

	/**
	 * This column name contains an accented character, so the database identifier must match it
	 * exactly. It starts false in Java and in DDL.
	 */
	@Column(name = "permissão_estoque_com_custo", columnDefinition = "boolean default false")
	private boolean permissaoEstoqueComCusto = false;

	/**
	 * One of three visualizar flags. isPermissaoVisualizarTudoClientesFornecedores returns true
	 * only when this one and the next two are all true.
	 */
	@Column(name = "permissao_visualizar_clientes", columnDefinition = "boolean default true")
	private boolean permissaoVisualizarClientes = true;

	/**
	 * The second input to isPermissaoVisualizarTudoClientesFornecedores. If it alone is false,
	 * that method returns false.
	 */
	@Column(name = "permissao_visualizar_fornecedores", columnDefinition = "boolean default true")
	private boolean permissaoVisualizarFornecedores = true;

	/**
	 * The third input to isPermissaoVisualizarTudoClientesFornecedores, stored in its own column
	 * and not derived from the two flags above it.
	 */
	@Column(name = "permissao_visualizar_clientes_fornecedores", columnDefinition = "boolean default true")
	private boolean permissaoVisualizarClientesFornecedores = true;

	/**
	 * Column permissao_relatorio_resumo_pix, true on a new role.
	 */
	@Column(name = "permissao_relatorio_resumo_pix", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioResumoPix = true;

	@Column(name = "permissao_reajuste_total_estoque", columnDefinition = "boolean default true")
	private boolean permissaoReajusteTotalEstoque = true;

	/**
	 * Starts false in Java and in DDL, whereas permissaoVisualizarPainel on the next field starts
	 * true.
	 */
	@Column(name = "permissao_visualizar_dashboard", columnDefinition = "boolean default false")
	private boolean permissaoVisualizarDashboard = false;

	@Column(name = "permissao_visualizar_painel", columnDefinition = "boolean default true")
	private boolean permissaoVisualizarPainel = true;

    /**
     * Indentation changes to spaces here, which has no effect on the mapping. Distinct from
     * permissaoEquipamento, declared later.
     */
    @Column(name = "permissao_reativar_equipamento", columnDefinition = "boolean default true")
    private boolean reativarEquipamento = true;
    
    /**
     * Starts financeiro switches for entering payable and receivable provisions, separate from
     * permissaoFinanceiroProvisaoContas.
     */
    @Column(name = "permissao_financeiro_lancar_provisao_conta_pagar", columnDefinition = "boolean default true")
    private boolean permissaoFinanceiroLancarProvisaoContaPagar = true;
    
    @Column(name = "permissao_financeiro_lancar_provisao_conta_receber", columnDefinition = "boolean default true")
    private boolean permissaoFinanceiroLancarProvisaoContaReceber = true;

    /**
     * Column permissao_financeiro_salario, true by default.
     */
    @Column(name = "permissao_financeiro_salario", columnDefinition = "boolean default true")
    private boolean permissaoFinanceiroSalario = true;

    @Column(name = "permissao_financeiro_conferencia_movimentacoes", columnDefinition = "boolean default true")
    private boolean permissaoFinanceiroConferenciaMovimentacoes = true;

    /**
     * Starts the NF tax-apuracao report switches. The NFC and CFe versions further down use their
     * own columns.
     */
    @Column(name = "permissao_relatorios_nf_apuracao_icms", columnDefinition = "boolean default true")
    private boolean permissaoRelatorioNfApuracaoIcms = true;
    
    @Column(name = "permissao_relatorios_nf_apuracao_pis", columnDefinition = "boolean default true")
    private boolean permissaoRelatorioNfApuracaoPis = true;

    /**
     * The column lancar_especies_volume is unprefixed, while its partner reativarEspeciesVolume
     * maps to the prefixed permissao_reativar_especies_volume.
     */
    @Column(name = "lancar_especies_volume", columnDefinition = "boolean default true")
    private boolean lancarEspeciesVolume = true;

    /**
     * Starts the nfc switches under the permissao_nfc_ prefix, mirroring the permissao_nota_ group
     * but stored separately.
     */
    @Column(name = "permissao_nfc_emitir", columnDefinition = "boolean default true")
    private boolean permissaoNfcEmitir = true;
    
    @Column(name = "permissao_nfc_gerenciar", columnDefinition = "boolean default true")
    private boolean permissaoNfcGerenciar = true;

    @Column(name = "permissao_nfc_inutilizar", columnDefinition = "boolean default true")
    private boolean permissaoNfcInutilizar = true;
    
    @Column(name = "permissao_nfc_cancelar", columnDefinition = "boolean default true")
    private boolean permissaoNfcCancelar = true;
    
    /**
     * The column is named consulta_disponibilidade_nfc while the field says
     * ConsultarDisponibilidadeNfc. Distinct from the plain and Cte variants.
     */
    @Column(name = "permissao_consulta_disponibilidade_nfc", columnDefinition = "boolean default true")
    private boolean permissaoConsultarDisponibilidadeNfc = true;
    
    /**
     * Starts NFC report switches in the permissao_relatorios_nfc_ column family, all true by
     * default.
     */
    @Column(name = "permissao_relatorios_nfc_emitidas", columnDefinition = "boolean default true")
    private boolean permissaoRelatorioNfcEmitidas = true;
    
    @Column(name = "permissao_relatorios_nfc_vendedor_analitico", columnDefinition = "boolean default true")
    private boolean permissaoRelatorioNfcVendedorAnalitico = true;
    
    @Column(name = "permissao_relatorios_nfc_cliente_analitico", columnDefinition = "boolean default true")
    private boolean permissaoRelatorioNfcClienteAnalitico = true;
    
    @Column(name = "permissao_relatorios_nfc_cliente_sintetico", columnDefinition = "boolean default true")
    private boolean permissaoRelatorioNfcClienteSintetico = true;
    
    @Column(name = "permissao_relatorios_nfc_apuracao_icms", columnDefinition = "boolean default true")
    private boolean permissaoRelatorioNfcApuracaoIcms = true;
    
    @Column(name = "permissao_relatorios_nfc_apuracao_pis", columnDefinition = "boolean default true")
    private boolean permissaoRelatorioNfcApuracaoPis = true;

    /**
     * The column cadastro_maquina_cartao is unprefixed, as is reativar_maquina_cartao on the next
     * field.
     */
    @Column(name = "cadastro_maquina_cartao", columnDefinition = "boolean default true")
    private boolean cadastroMaquinaCartao = true;

    @Column(name = "reativar_maquina_cartao", columnDefinition = "boolean default true")
    private boolean reativarMaquinaCartao = true;

	/**
	 * Column permissao_financeiro_deposito_caixa_empresa. Its getter and setter are far apart
	 * further down.
	 */
	@Column(name = "permissao_financeiro_deposito_caixa_empresa", columnDefinition = "boolean default true")
	private boolean permissaoFinanceiroDepositoCaixaEmpresa = true;


	/**
	 * Column permissao_financeiro_consulta_contas_crediario, true by default.
	 */
	@Column(name = "permissao_financeiro_consulta_contas_crediario", columnDefinition = "boolean default true")
	private boolean permissaoFinanceiroConsultaContasCrediario = true;

	@Column(name = "permissao_reativar_especies_volume", columnDefinition = "boolean default true")
	private boolean reativarEspeciesVolume = true;

	/**
	 * Column permissao_credito_cliente, true on a new role.
	 */
	@Column(name = "permissao_credito_cliente", columnDefinition = "boolean default true")
	private boolean permissaoCreditoCliente = true;


	/**
	 * The columns from here through parametros_cupom_fiscal_sat mostly carry no permissao prefix,
	 * matching their field names.
	 */
	@Column(name = "emitir_cupom_fiscal", columnDefinition = "boolean default true")
	private boolean emitirCupomFiscal = true;

	@Column(name = "gerenciar_cupons_fiscais", columnDefinition = "boolean default true")
	private boolean gerenciarCuponsFiscais = true;

	/**
	 * Column permissao_sat_fiscal, with reativar_sat_fiscal as its unprefixed partner.
	 */
	@Column(name = "permissao_sat_fiscal", columnDefinition = "boolean default true")
	private boolean permissaoSatFiscal = true;

	@Column(name = "reativar_sat_fiscal", columnDefinition = "boolean default true")
	private boolean reativarSatFiscal = true;

	@Column(name = "consultar_sat", columnDefinition = "boolean default true")
	private boolean consultarSat = true;

	@Column(name = "extrair_log_sat", columnDefinition = "boolean default true")
	private boolean extrairLogSat = true;

	@Column(name = "parametros_cupom_fiscal_sat", columnDefinition = "boolean default true")
	private boolean parametrosCupomFiscalSat = true;

	/**
	 * Starts the CFe report switches under permissao_relatorios_cfe_, mirroring the NF and NFC
	 * apuracao groups.
	 */
	@Column(name = "permissao_relatorios_cfe_emitidos", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioCfeEmitidos = true;

	@Column(name = "permissao_relatorios_cfe_apuracao_icms", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioCfeApuracaoIcms = true;

	@Column(name = "permissao_relatorios_cfe_apuracao_pis", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioCfeApuracaoPis = true;

	/**
	 * The field uses upper-case NCM; the accessors are isPermissaoSubstituicaoNCM and
	 * setPermissaoSubstituicaoNCM.
	 */
	@Column(name = "permissao_substituicao_ncm", columnDefinition = "boolean default true")
	private boolean permissaoSubstituicaoNCM = true;

	/**
	 * The field is plural (VendasVendedor) while the column is singular (venda_vendedor); the same
	 * applies to the next field.
	 */
	@Column(name = "permissao_relatorio_venda_vendedor", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioVendasVendedor = true;

	@Column(name = "permissao_relatorio_venda_marca", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioVendasMarca = true;

	/**
	 * Column permissao_equipamento, separate from reativarEquipamento and
	 * permissaoRelatorioEquipamento.
	 */
	@Column(name = "permissao_equipamento", columnDefinition = "boolean default true")
	private boolean permissaoEquipamento = true;

	/**
	 * The column exportacao_informacoes_nutricionais_balanca matches the field and carries no
	 * prefix.
	 */
	@Column(name = "exportacao_informacoes_nutricionais_balanca", columnDefinition = "boolean default true")
	private boolean exportacaoInformacoesNutricionaisBalanca = true;

	/**
	 * Starts unprefixed import and sync columns for NCM, CEST and IBPT tables, each true by
	 * default.
	 */
	@Column(name = "importar_parametros_ncm", columnDefinition = "boolean default true")
	private boolean importarParametrosNCM = true;

	@Column(name = "sincronizar_parametros_ncm", columnDefinition = "boolean default true")
	private boolean sincronizarParametrosNCM = true;

	@Column(name = "importar_tabela_cest", columnDefinition = "boolean default true")
	private boolean importarTabelaCEST = true;

	@Column(name = "importar_tabela_ibpt", columnDefinition = "boolean default true")
	private boolean importarTabelaIBPT = true;

	/**
	 * Starts a run of unprefixed reativar_ columns for scales, liquidations, promotions, services,
	 * cheque situations and price tables.
	 */
	@Column(name = "reativar_balancas", columnDefinition = "boolean default true")
	private boolean reativarBalancas = true;

	@Column(name = "reativar_liquidacoes", columnDefinition = "boolean default true")
	private boolean reativarLiquidacoes = true;

	@Column(name = "reativar_promocoes", columnDefinition = "boolean default true")
	private boolean reativarPromocoes = true;

	@Column(name = "reativar_servicos", columnDefinition = "boolean default true")
	private boolean reativarServicos = true;

	@Column(name = "reativar_situacoes_cheque", columnDefinition = "boolean default true")
	private boolean reativarSituacoesCheque = true;

	@Column(name = "reativar_tabelas_preco", columnDefinition = "boolean default true")
	private boolean reativarTabelasPreco = true;


	/**
	 * The column registro_contatos is unprefixed. Distinct from tipoContato.
	 */
	@Column(name = "registro_contatos", columnDefinition = "boolean default true")
	private boolean registroContatos = true;

	/**
	 * Column permissao_situacoes, separate from permissaoSituacoesCheque declared later.
	 */
	@Column(name = "permissao_situacoes", columnDefinition = "boolean default true")
	private boolean permissaoSituacoes = true;

	// -------------- FINANCEIRO ----------------------
	@Column(name = "permissao_financeiro_vale_funcionario", columnDefinition = "boolean default true")
	private boolean permissaoFinanceiroValeFuncionario = true;

	/**
	 * Starts the unprefixed relatorio_ columns for financial reports, each true by default and
	 * each read through an isRelatorio accessor.
	 */
	@Column(name = "relatorio_cheques_emitidos", columnDefinition = "boolean default true")
	private boolean relatorioChequesEmitidos = true;
	@Column(name = "relatorio_cheques_recebidos", columnDefinition = "boolean default true")
	private boolean relatorioChequesRecebidos = true;

	/**
	 * Starts the contas pagar/receber report switches. The vencidas, vencer_hoje and por_vendedor
	 * variants are separate columns.
	 */
	@Column(name = "relatorio_contas_pagar_receber", columnDefinition = "boolean default true")
	private boolean relatorioContasPagarReceber = true;
	@Column(name = "relatorio_contas_pagar_receber_vencidas", columnDefinition = "boolean default true")
	private boolean relatorioContasPagarReceberVencidas = true;
	@Column(name = "relatorio_contas_pagar_receber_vencer_hoje", columnDefinition = "boolean default true")
	private boolean relatorioContasPagarReceberVencerHoje = true;

	@Column(name = "relatorio_contas_pagar_receber_por_vendedor", columnDefinition = "boolean default true")
	private boolean relatorioContasPagarReceberPorVendedor = true;
	@Column(name = "relatorio_contas_lancadas", columnDefinition = "boolean default true")
	private boolean relatorioContasLancadas = true;
	@Column(name = "relatorio_contas_pagas_recebidas", columnDefinition = "boolean default true")
	private boolean relatorioContasPagasRecebidas = true;

	/**
	 * Column relatorio_extrato_bancario, distinct from relatorio_extrato_contas on the next field.
	 */
	@Column(name = "relatorio_extrato_bancario", columnDefinition = "boolean default true")
	private boolean relatorioExtratoBancario = true;

	@Column(name = "relatorio_extrato_contas", columnDefinition = "boolean default true")
	private boolean relatorioExtratoContas = true;

	/**
	 * Column relatorio_auditoria_conta, distinct from relatorioAuditoriaProduto and
	 * permissaoAuditoria.
	 */
	@Column(name = "relatorio_auditoria_conta", columnDefinition = "boolean default true")
	private boolean relatorioAuditoriaConta = true;

	@Column(name = "relatorio_grafico_contas", columnDefinition = "boolean default true")
	private boolean relatorioGraficoContas = true;

	/**
	 * Column relatorio_desempenho_financeiro, true by default.
	 */
	@Column(name = "relatorio_desempenho_financeiro", columnDefinition = "boolean default true")
	private boolean relatorioDesempenhoFinanceiro = true;

	@Column(name = "relatorio_movimentacoes_bancarias", columnDefinition = "boolean default true")
	private boolean relatorioMovimentacoesBancarias = true;

	/**
	 * Column relatorio_recibos_emitidos, true on a new role.
	 */
	@Column(name = "relatorio_recibos_emitidos", columnDefinition = "boolean default true")
	private boolean relatorioRecibosEmitidos = true;

	@Column(name = "relatorio_movimentacao_financeira", columnDefinition = "boolean default true")
	private boolean relatorioMovimentacaoFinanceira = true;

	/**
	 * The field name relatorioEstoqueProdutosPorDepartamento differs from its column
	 * relatorio_produtos_departamento. Only name= links them.
	 */
	@Column(name = "relatorio_produtos_departamento", columnDefinition = "boolean default true")
	private boolean relatorioEstoqueProdutosPorDepartamento = true;
	
	/**
	 * Starts boleto and remessa/retorno file switches under permissao_financeiro_, each true by
	 * default.
	 */
	@Column(name = "permissao_financeiro_boletos_gerados", columnDefinition = "boolean default true")
	private boolean permissaoFinanceiroBoletosGerados = true;
	
	@Column(name = "permissao_financeiro_arquivo_remessa", columnDefinition = "boolean default true")
	private boolean permissaoFinanceiroArquivoRemessa = true;
	
	@Column(name = "permissao_financeiro_historico_arquivo_remessa", columnDefinition = "boolean default true")
	private boolean permissaoFinanceiroHistoricoArquivoRemessa = true;
	
	@Column(name = "permissao_financeiro_arquivo_retorno", columnDefinition = "boolean default true")
	private boolean permissaoFinanceiroArquivoRetorno = true;
	
	/**
	 * The field is permissaoSaldoConta, while the column carries the financeiro segment:
	 * permissao_financeiro_saldo_conta.
	 */
	@Column(name = "permissao_financeiro_saldo_conta", columnDefinition = "boolean default true")
	private boolean permissaoSaldoConta = true;
	
	/**
	 * Column permissao_lancar_tipo_ordem_servico, with its reativar partner on the next field.
	 */
	@Column(name = "permissao_lancar_tipo_ordem_servico", columnDefinition = "boolean default true")
	private boolean lancarTipoOrdemServico = true;
		
	@Column(name = "permissao_reativar_tipo_ordem_servico", columnDefinition = "boolean default true")
	private boolean reativarTipoOrdemServico = true;

	/**
	 * From here to tipoContato the fields are in alphabetical order of field name, so a new switch
	 * for this block fits by name. Every one starts true in Java and in DDL.
	 */
	@Column(name = "permissao_auxiliar_servico", columnDefinition = "boolean default true")
	private boolean auxiliarServico = true;

	/**
	 * Column permissao_cancelar_cte. Emitir, gerenciar and inutilizar for CTe are separate
	 * switches in this block.
	 */
	@Column(name = "permissao_cancelar_cte", columnDefinition = "boolean default true")
	private boolean cancelarCte = true;

	@Column(name = "permissao_configuracao_barra_ferramentas", columnDefinition = "boolean default true")
	private boolean configuracaoBarraFerramentas = true;

	@Column(name = "permissao_configuracao_parametros_cadastro", columnDefinition = "boolean default true")
	private boolean configuracaoParametrosCadastro = true;

	/**
	 * Column permissao_consulta_cartao_consumo, independent of controleCartaoConsumo and
	 * permissaoCartaoConsumo.
	 */
	@Column(name = "permissao_consulta_cartao_consumo", columnDefinition = "boolean default true")
	private boolean consultaCartaoConsumo = true;

	@Column(name = "permissao_consultar_notas_compras_lancadas", columnDefinition = "boolean default true")
	private boolean consultarNotasComprasLancadas = true;

	@Column(name = "permissao_controle_cartao_consumo", columnDefinition = "boolean default true")
	private boolean controleCartaoConsumo = true;

	/**
	 * Column permissao_controle_conta_gourmet, true by default.
	 */
	@Column(name = "permissao_controle_conta_gourmet", columnDefinition = "boolean default true")
	private boolean controleContaGourmet = true;

	@Column(name = "permissao_controle_item_consumido", columnDefinition = "boolean default true")
	private boolean controleItemConsumido = true;

	/**
	 * Distinct from controleItemConsumido just above; the delivery variant has its own column.
	 */
	@Column(name = "permissao_controle_item_consumido_delivery", columnDefinition = "boolean default true")
	private boolean controleItemConsumidoDelivery = true;

	@Column(name = "permissao_controle_mesa", columnDefinition = "boolean default true")
	private boolean controleMesa = true;

	@Column(name = "permissao_controle_mesa_tabela", columnDefinition = "boolean default true")
	private boolean controleMesaTabela = true;

	/**
	 * Starts fiscal document emission switches for CTe, MDFe and NFSe, each with a matching
	 * gerenciar switch later in this block.
	 */
	@Column(name = "permissao_emitir_cte", columnDefinition = "boolean default true")
	private boolean emitirCte = true;

	@Column(name = "permissao_emitir_mdfe", columnDefinition = "boolean default true")
	private boolean emitirMDFe = true;

	@Column(name = "permissao_emitir_nfse", columnDefinition = "boolean default true")
	private boolean emitirNFSe = true;

	/**
	 * Column permissao_encerramento_manual_mdfe, separate from emitirMDFe and gerenciarMDFe.
	 */
	@Column(name = "permissao_encerramento_manual_mdfe", columnDefinition = "boolean default true")
	private boolean encerramentoManualMDFe = true;

	/**
	 * Column permissao_estoque_produtos, distinct from permissaoEstoqueComCusto, which starts
	 * false.
	 */
	@Column(name = "permissao_estoque_produtos", columnDefinition = "boolean default true")
	private boolean estoqueProdutos = true;

	@Column(name = "permissao_gerenciar_auxiliar_servico", columnDefinition = "boolean default true")
	private boolean gerenciarAuxiliarServico = true;

	@Column(name = "permissao_gerenciar_cte", columnDefinition = "boolean default true")
	private boolean gerenciarCte = true;

	@Column(name = "permissao_gerenciar_mdfe", columnDefinition = "boolean default true")
	private boolean gerenciarMDFe = true;

	@Column(name = "permissao_gerenciar_nfse", columnDefinition = "boolean default true")
	private boolean gerenciarNFSe = true;

	/**
	 * Column permissao_gerenciar_orcamento, independent of lancarOrcamento and relatorioOrcamento.
	 */
	@Column(name = "permissao_gerenciar_orcamento", columnDefinition = "boolean default true")
	private boolean gerenciarOrcamento = true;

	@Column(name = "permissao_gerenciar_ordem_servico", columnDefinition = "boolean default true")
	private boolean gerenciarOrdemServico = true;

	@Column(name = "permissao_gerenciar_pedidos", columnDefinition = "boolean default true")
	private boolean gerenciarPedidos = true;

	/**
	 * The field is importacaoNotasCompra while the column is permissao_importacao_notas_compra.
	 */
	@Column(name = "permissao_importacao_notas_compra", columnDefinition = "boolean default true")
	private boolean importacaoNotasCompra = true;

	@Column(name = "permissao_inutilizar_cte", columnDefinition = "boolean default true")
	private boolean inutilizarCte = true;

	/**
	 * Column permissao_lancar_motorista, paired by name with reativarMotorista later in this
	 * block.
	 */
	@Column(name = "permissao_lancar_motorista", columnDefinition = "boolean default true")
	private boolean lancarMotorista = true;

	@Column(name = "permissao_lancar_notas_compras", columnDefinition = "boolean default true")
	private boolean lancarNotasCompras = true;

	@Column(name = "permissao_lancar_terceiro", columnDefinition = "boolean default true")
	private boolean lancarTerceiro = true;

	@Column(name = "permissao_lancar_veiculo_cte", columnDefinition = "boolean default true")
	private boolean lancarVeiculoCte = true;

	/**
	 * The plain consultation switch. The Nfc and Cte variants are separate columns.
	 */
	@Column(name = "permissao_consultar_disponibilidade", columnDefinition = "boolean default true")
	private boolean permissaoConsultarDisponibilidade = true;

	@Column(name = "permissao_consultar_disponibilidade_cte", columnDefinition = "boolean default true")
	private boolean permissaoConsultarDisponibilidadeCte = true;

	@Column(name = "permissao_devolucao_troca", columnDefinition = "boolean default true")
	private boolean permissaoDevolucaoTroca = true;

	/**
	 * Column permissao_financeiro_abrir_fechar_caixa, true by default.
	 */
	@Column(name = "permissao_financeiro_abrir_fechar_caixa", columnDefinition = "boolean default true")
	private boolean permissaoFinanceiroAbrirFecharCaixa = true;

	@Column(name = "permissao_financeiro_cheque", columnDefinition = "boolean default true")
	private boolean permissaoFinanceiroCheque = true;

	@Column(name = "permissao_financeiro_consulta_contas_canceladas", columnDefinition = "boolean default true")
	private boolean permissaoFinanceiroConsultaContasCanceladas = true;

	@Column(name = "permissao_financeiro_conta_paga_recebida", columnDefinition = "boolean default true")
	private boolean permissaoFinanceiroContaPagaRecebida = true;

	@Column(name = "permissao_financeiro_despesa_avulsa", columnDefinition = "boolean default true")
	private boolean permissaoFinanceiroDespesaAvulsa = true;

	@Column(name = "permissao_financeiro_movimentacao_bancaria", columnDefinition = "boolean default true")
	private boolean permissaoFinanceiroMovimentacaoBancaria = true;

	/**
	 * Separate from permissaoFinanceiroProvisaoContasCartao on the next field and from the lancar
	 * provisao switches declared earlier.
	 */
	@Column(name = "permissao_financeiro_provisao_contas", columnDefinition = "boolean default true")
	private boolean permissaoFinanceiroProvisaoContas = true;

	@Column(name = "permissao_financeiro_provisao_contas_cartao", columnDefinition = "boolean default true")
	private boolean permissaoFinanceiroProvisaoContasCartao = true;

	@Column(name = "permissao_financeiro_transferencia_entre_caixas", columnDefinition = "boolean default true")
	private boolean permissaoFinanceiroTransferenciaEntreCaixas = true;

	/**
	 * The field uses upper-case NFSe; the accessor is isPermissaoParametrosImpostosNFSe.
	 */
	@Column(name = "permissao_parametros_impostos_nfse", columnDefinition = "boolean default true")
	private boolean permissaoParametrosImpostosNFSe = true;

	/**
	 * Starts CTe report switches under permissao_relatorio_cte_, each its own column.
	 */
	@Column(name = "permissao_relatorio_cte_cst", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioCteCst = true;

	@Column(name = "permissao_relatorio_cte_emitidos", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioCteEmitidos = true;

	@Column(name = "permissao_relatorio_cte_tomador", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioCteTomador = true;

	@Column(name = "permissao_relatorio_cte_usuario", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioCteUsuario = true;

	@Column(name = "permissao_relatorio_manifesto_eletronico", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioManifestoEletronico = true;

	/**
	 * Column permissao_relatorio_nfc_tributacao_monofasica, true by default.
	 */
	@Column(name = "permissao_relatorio_nfc_tributacao_monofasica", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioNfcTributacaoMonofasica = true;

	@Column(name = "permissao_relatorio_nota_fiscal_servico", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioNotaFiscalServico = true;

	/**
	 * Both field and column spell orden; the next field follows the same spelling.
	 */
	@Column(name = "permissao_relatorio_orden_servicos_detalhado", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioOrdenServicosDetalhado = true;

	@Column(name = "permissao_relatorio_orden_servicos_emitidas", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioOrdenServicosEmitidas = true;

	@Column(name = "permissao_relatorio_servico_periodo", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioServicoPeriodo = true;

	/**
	 * Column permissao_servico, distinct from reativarServicos and the serviço report switches.
	 */
	@Column(name = "permissao_servico", columnDefinition = "boolean default true")
	private boolean permissaoServico = true;

	@Column(name = "permissao_situacoes_cheque", columnDefinition = "boolean default true")
	private boolean permissaoSituacoesCheque = true;

	@Column(name = "permissao_vale_presente_compras", columnDefinition = "boolean default true")
	private boolean permissaoValePresenteCompras = true;

	/**
	 * Reactivation partner of lancarMotorista. Written separately, so either can be true without
	 * the other.
	 */
	@Column(name = "permissao_reativar_motorista", columnDefinition = "boolean default true")
	private boolean reativarMotorista = true;

	@Column(name = "permissao_reativar_veiculo_cte", columnDefinition = "boolean default true")
	private boolean reativarVeiculoCte = true;

	/**
	 * Starts relatorio fields whose columns use the permissao_relatorio_ prefix, unlike the
	 * unprefixed relatorio_ columns in the financial block.
	 */
	@Column(name = "permissao_relatorio_aniversariantes", columnDefinition = "boolean default true")
	private boolean relatorioAniversariantes = true;

	@Column(name = "permissao_relatorio_auditoria_produto", columnDefinition = "boolean default true")
	private boolean relatorioAuditoriaProduto = true;

	@Column(name = "permissao_relatorio_auxiliar_servico", columnDefinition = "boolean default true")
	private boolean relatorioAuxiliarServico = true;

	@Column(name = "permissao_relatorio_notas_fiscais_destinadas", columnDefinition = "boolean default true")
	private boolean relatorioNotasFiscaisDestinadas = true;

	/**
	 * Column permissao_tipo_contato, the last switch. Distinct from registroContatos.
	 */
	@Column(name = "permissao_tipo_contato", columnDefinition = "boolean default true")
	private boolean tipoContato = true;

	/**
	 * With IDENTITY generation the database creates the key when the row is inserted, so this
	 * returns null for a Papel that has not been persisted and flushed.
	 */
	public Long getId() {
		return id;
	}

	/**
	 * For a new row the key comes from the database under IDENTITY, not from this setter. Changing
	 * id changes hashCode and equals at once, so a Papel already stored in a hash-based collection
	 * can no longer be found there.
	 */
	public void setId(Long id) {
		this.id = id;
	}

	public String getDescricao() {
		return descricao;
	}

	/**
	 * Stores the text as given, with no trimming or length check. Blank, null and over-length
	 * values are caught only when validation runs, by default at persist and update when a Bean
	 * Validation provider is present.
	 */
	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	/**
	 * Returns the stored flag, true on a new Papel because of the field initializer.
	 */
	public boolean isAtivo() {
		return ativo;
	}

	/**
	 * Only flips the flag. Nothing here deletes the row or changes any permission switch.
	 */
	public void setAtivo(boolean ativo) {
		this.ativo = ativo;
	}

	/**
	 * Reads permissao_alterar_descricao_ponto_venda, true on a new role.
	 */
	public boolean isPermissaoAlterarDescricaoPontoVenda() {
		return permissaoAlterarDescricaoPontoVenda;
	}

	/**
	 * Like every setter here, it writes the field with no checks. A managed Papel sends the change
	 * at the next flush, a detached one only after merge.
	 */
	public void setPermissaoAlterarDescricaoPontoVenda(boolean permissaoAlterarDescricaoPontoVenda) {
		this.permissaoAlterarDescricaoPontoVenda = permissaoAlterarDescricaoPontoVenda;
	}

	/**
	 * Reads the backup switch mapped to permissao_ferramentas_backup_nf.
	 */
	public boolean isPermissaoFerramentasBackupNf() {
		return permissaoFerramentasBackupNf;
	}

	public void setPermissaoFerramentasBackupNf(boolean permissaoFerramentasBackupNf) {
		this.permissaoFerramentasBackupNf = permissaoFerramentasBackupNf;
	}

	/**
	 * Reads permissao_configuracao_alterar_senha, true by default.
	 */
	public boolean isPermissaoConfiguracaoAlterarSenha() {
		return permissaoConfiguracaoAlterarSenha;
	}

	public void setPermissaoConfiguracaoAlterarSenha(boolean permissaoConfiguracaoAlterarSenha) {
		this.permissaoConfiguracaoAlterarSenha = permissaoConfiguracaoAlterarSenha;
	}

	/**
	 * Returns the flag stored in permissao_configuracao_editar_pref_sistema. The accessor name
	 * keeps the field's abbreviation PrefSis.
	 */
	public boolean isPermissaoConfiguracaoEditarPrefSis() {
		return permissaoConfiguracaoEditarPrefSis;
	}

	public void setPermissaoConfiguracaoEditarPrefSis(boolean permissaoConfiguracaoEditarPrefSis) {
		this.permissaoConfiguracaoEditarPrefSis = permissaoConfiguracaoEditarPrefSis;
	}

	/**
	 * Reads permissao_lancar_produto_avulso through the differently named field
	 * lancamentoProdutoAvulso.
	 */
	public boolean isLancamentoProdutoAvulso() {
		return lancamentoProdutoAvulso;
	}

	public void setLancamentoProdutoAvulso(boolean lancamentoProdutoAvulso) {
		this.lancamentoProdutoAvulso = lancamentoProdutoAvulso;
	}

	/**
	 * Returns the true-by-default switch, not the false-by-default
	 * permissaoRelatorioTaxaDeEntregas.
	 */
	public boolean isPermissaoRelatorioTaxaEntregaVendas() {
		return permissaoRelatorioTaxaEntregaVendas;
	}

	public void setPermissaoRelatorioTaxaEntregaVendas(boolean permissaoRelatorioTaxaEntregaVendas) {
		this.permissaoRelatorioTaxaEntregaVendas = permissaoRelatorioTaxaEntregaVendas;
	}

	/**
	 * Reads the switch stored in permissao_conversor_estoque.
	 */
	public boolean isConversorEstoque() {
		return conversorEstoque;
	}

	public void setConversorEstoque(boolean conversorEstoque) {
		this.conversorEstoque = conversorEstoque;
	}

	/**
	 * Reads permissao_ecf_consignacao, true on a new role.
	 */
	public boolean isPermissaoEcfConsignacao() {
		return permissaoEcfConsignacao;
	}

	public void setPermissaoEcfConsignacao(boolean permissaoEcfConsignacao) {
		this.permissaoEcfConsignacao = permissaoEcfConsignacao;
	}

	/**
	 * Reads permissao_financeiro_gerenciar_duplicatas.
	 */
	public boolean isPermissaoFinanceiroGerenciarDuplicatas() {
		return permissaoFinanceiroGerenciarDuplicatas;
	}

	public void setPermissaoFinanceiroGerenciarDuplicatas(boolean permissaoFinanceiroGerenciarDuplicatas) {
		this.permissaoFinanceiroGerenciarDuplicatas = permissaoFinanceiroGerenciarDuplicatas;
	}

	/**
	 * Starts the four Nf accessor pairs, which map to permissao_nota_ columns rather than names
	 * containing nf.
	 */
	public boolean isPermissaoNfEmitir() {
		return permissaoNfEmitir;
	}

	public void setPermissaoNfEmitir(boolean permissaoNfEmitir) {
		this.permissaoNfEmitir = permissaoNfEmitir;
	}

	public boolean isPermissaoNfGerenciar() {
		return permissaoNfGerenciar;
	}

	public void setPermissaoNfGerenciar(boolean permissaoNfGerenciar) {
		this.permissaoNfGerenciar = permissaoNfGerenciar;
	}

	public boolean isPermissaoNfInutilizar() {
		return permissaoNfInutilizar;
	}

	public void setPermissaoNfInutilizar(boolean permissaoNfInutilizar) {
		this.permissaoNfInutilizar = permissaoNfInutilizar;
	}

	public boolean isPermissaoNfCancelar() {
		return permissaoNfCancelar;
	}

	public void setPermissaoNfCancelar(boolean permissaoNfCancelar) {
		this.permissaoNfCancelar = permissaoNfCancelar;
	}

	/**
	 * Reads permissao_lancar_orcamento, independent of gerenciarOrcamento.
	 */
	public boolean isLancarOrcamento() {
		return lancarOrcamento;
	}

	public void setLancarOrcamento(boolean lancarOrcamento) {
		this.lancarOrcamento = lancarOrcamento;
	}

	/**
	 * Reads permissao_lancar_pedido, which is not the same switch as permissaoLancarPedidoCompra.
	 */
	public boolean isLancarPedido() {
		return lancarPedido;
	}

	public void setLancarPedido(boolean lancarPedido) {
		this.lancarPedido = lancarPedido;
	}

	/**
	 * Reads permissao_lancar_ordem_servico, true on a new role.
	 */
	public boolean isLancarOrdemServico() {
		return lancarOrdemServico;
	}

	public void setLancarOrdemServico(boolean lancarOrdemServico) {
		this.lancarOrdemServico = lancarOrdemServico;
	}

	/**
	 * Reads the ContrCaixaSuprimento switch; the sangria counterpart follows.
	 */
	public boolean isPermissaoFinanceiroContrCaixaSuprimento() {
		return permissaoFinanceiroContrCaixaSuprimento;
	}

	public void setPermissaoFinanceiroContrCaixaSuprimento(boolean permissaoFinanceiroContrCaixaSuprimento) {
		this.permissaoFinanceiroContrCaixaSuprimento = permissaoFinanceiroContrCaixaSuprimento;
	}

	public boolean isPermissaoFinanceiroContrCaixaSangria() {
		return permissaoFinanceiroContrCaixaSangria;
	}

	public void setPermissaoFinanceiroContrCaixaSangria(boolean permissaoFinanceiroContrCaixaSangria) {
		this.permissaoFinanceiroContrCaixaSangria = permissaoFinanceiroContrCaixaSangria;
	}

	public boolean isPermissaoFinanceiroMovimentacoes() {
		return permissaoFinanceiroMovimentacoes;
	}

	public void setPermissaoFinanceiroMovimentacoes(boolean permissaoFinanceiroMovimentacoes) {
		this.permissaoFinanceiroMovimentacoes = permissaoFinanceiroMovimentacoes;
	}

	/**
	 * Reads the report switch stored in permissao_relatorio_orcamento.
	 */
	public boolean isRelatorioOrcamento() {
		return relatorioOrcamento;
	}

	public void setRelatorioOrcamento(boolean relatorioOrcamento) {
		this.relatorioOrcamento = relatorioOrcamento;
	}

	public boolean isRelatorioPedido() {
		return relatorioPedido;
	}

	public void setRelatorioPedido(boolean relatorioPedido) {
		this.relatorioPedido = relatorioPedido;
	}

	/**
	 * Reads permissao_lancar_empresa, singular in the column but plural in the field and accessor.
	 */
	public boolean isLancarEmpresas() {
		return lancarEmpresas;
	}

	public void setLancarEmpresas(boolean lancarEmpresas) {
		this.lancarEmpresas = lancarEmpresas;
	}

	/**
	 * Reads permissao_reativar_empresa. The indentation style changes after this method, which has
	 * no effect.
	 */
	public boolean isReativarEmpresas() {
		return reativarEmpresas;
	}

    public void setReativarEmpresas(boolean reativarEmpresas) {
        this.reativarEmpresas = reativarEmpresas;
    }

    /**
     * Reads the singular-named lancarUsuario switch.
     */
    public boolean isLancarUsuario() {
        return lancarUsuario;
    }

    public void setLancarUsuario(boolean lancarUsuario) {
        this.lancarUsuario = lancarUsuario;
    }

    /**
     * Reads the plural-named reativarUsuarios switch, mapped to permissao_reativar_usuario.
     */
    public boolean isReativarUsuarios() {
        return reativarUsuarios;
    }

    public void setReativarUsuarios(boolean reativarUsuarios) {
        this.reativarUsuarios = reativarUsuarios;
    }

    /**
     * Reads permissao_lancar_transportadores.
     */
    public boolean isLancarTransportadores() {
        return lancarTransportadores;
    }

    public void setLancarTransportadores(boolean lancarTransportadores) {
        this.lancarTransportadores = lancarTransportadores;
    }

    public boolean isReativarTransportadores() {
        return reativarTransportadores;
    }

    public void setReativarTransportadores(boolean reativarTransportadores) {
        this.reativarTransportadores = reativarTransportadores;
    }

    /**
     * Reads permissao_reativar_equipamento, separate from isPermissaoEquipamento.
     */
    public boolean isReativarEquipamento() {
        return reativarEquipamento;
    }

    public void setReativarEquipamento(boolean reativarEquipamento) {
        this.reativarEquipamento = reativarEquipamento;
    }

    /**
     * Reads permissao_lancar_certificado, which has no reativar pair.
     */
    public boolean isLancarCertificado() {
        return lancarCertificado;
    }

    public void setLancarCertificado(boolean lancarCertificado) {
        this.lancarCertificado = lancarCertificado;
    }

    public boolean isLancarCamposAdicionais() {
        return lancarCamposAdicionais;
    }

    public void setLancarCamposAdicionais(boolean lancarCamposAdicionais) {
        this.lancarCamposAdicionais = lancarCamposAdicionais;
    }

    public boolean isReativarCamposAdicionais() {
        return reativarCamposAdicionais;
    }

    public void setReativarCamposAdicionais(boolean reativarCamposAdicionais) {
        this.reativarCamposAdicionais = reativarCamposAdicionais;
    }

    /**
     * Reads the switch whose field and column both say UsuariosAtivas.
     */
    public boolean isPermissaoRelatorioUsuariosAtivas() {
        return permissaoRelatorioUsuariosAtivas;
    }

    public void setPermissaoRelatorioUsuariosAtivas(boolean permissaoRelatorioUsuariosAtivas) {
        this.permissaoRelatorioUsuariosAtivas = permissaoRelatorioUsuariosAtivas;
    }

    public boolean isPermissaoRelatorioClientes() {
        return permissaoRelatorioClientes;
    }

    public void setPermissaoRelatorioClientes(boolean permissaoRelatorioClientes) {
        this.permissaoRelatorioClientes = permissaoRelatorioClientes;
    }

    public boolean isPermissaoRelatorioEspelhoLivroCaixa() {
        return permissaoRelatorioEspelhoLivroCaixa;
    }

    public void setPermissaoRelatorioEspelhoLivroCaixa(boolean permissaoRelatorioEspelhoLivroCaixa) {
        this.permissaoRelatorioEspelhoLivroCaixa = permissaoRelatorioEspelhoLivroCaixa;
    }

    /**
     * Returns the flag whose column is spelled moviementacao.
     */
    public boolean isPermissaoRelatorioMovimentacaoCaixa() {
        return permissaoRelatorioMovimentacaoCaixa;
    }

    public void setPermissaoRelatorioMovimentacaoCaixa(boolean permissaoRelatorioMovimentacaoCaixa) {
        this.permissaoRelatorioMovimentacaoCaixa = permissaoRelatorioMovimentacaoCaixa;
    }

    /**
     * Reads permissao_relatorios_resumo_caixa. Not to be confused with
     * isPermissaoRelatorioResumoDeCaixa below.
     */
    public boolean isPermissaoRelatorioResumoCaixa() {
        return permissaoRelatorioResumoCaixa;
    }

    public void setPermissaoRelatorioResumoCaixa(boolean permissaoRelatorioResumoCaixa) {
        this.permissaoRelatorioResumoCaixa = permissaoRelatorioResumoCaixa;
    }

    /**
     * Getter for the ResumoDeCaixa switch. Its setter comes after the sangria pair, not right
     * below.
     */
    public boolean isPermissaoRelatorioResumoDeCaixa() {
        return permissaoRelatorioResumoDeCaixa;
    }

    /**
     * Reads permissao_relatorios_sangria_caixa, distinct from the financeiro sangria switch.
     */
    public boolean isPermissaoRelatorioSangriaCaixa() {
        return permissaoRelatorioSangriaCaixa;
    }

    public void setPermissaoRelatorioSangriaCaixa(boolean permissaoRelatorioSangriaCaixa) {
        this.permissaoRelatorioSangriaCaixa = permissaoRelatorioSangriaCaixa;
    }

    /**
     * Setter for the ResumoDeCaixa switch, placed apart from its getter.
     */
    public void setPermissaoRelatorioResumoDeCaixa(boolean permissaoRelatorioResumoDeCaixa) {
        this.permissaoRelatorioResumoDeCaixa = permissaoRelatorioResumoDeCaixa;
    }

    public boolean isPermissaoRelatorioEquipamento() {
        return permissaoRelatorioEquipamento;
    }

    public void setPermissaoRelatorioEquipamento(boolean permissaoRelatorioEquipamento) {
        this.permissaoRelatorioEquipamento = permissaoRelatorioEquipamento;
    }

    public boolean isPermissaoRelatorioParametroEmpresa() {
        return permissaoRelatorioParametroEmpresa;
    }

    public void setPermissaoRelatorioParametroEmpresa(boolean permissaoRelatorioParametroEmpresa) {
        this.permissaoRelatorioParametroEmpresa = permissaoRelatorioParametroEmpresa;
    }

    public boolean isPermissaoRelatorioEstoqueProdutoNaoParametrizado() {
        return permissaoRelatorioEstoqueProdutoNaoParametrizado;
    }

    /**
     * The parameter is wrapped onto the next line; the method simply stores it.
     */
    public void setPermissaoRelatorioEstoqueProdutoNaoParametrizado(
            boolean permissaoRelatorioEstoqueProdutoNaoParametrizado) {
        this.permissaoRelatorioEstoqueProdutoNaoParametrizado = permissaoRelatorioEstoqueProdutoNaoParametrizado;
    }

    public boolean isPermissaoRelatorioEstoqueProdutoNegativo() {
        return permissaoRelatorioEstoqueProdutoNegativo;
    }

    public void setPermissaoRelatorioEstoqueProdutoNegativo(boolean permissaoRelatorioEstoqueProdutoNegativo) {
        this.permissaoRelatorioEstoqueProdutoNegativo = permissaoRelatorioEstoqueProdutoNegativo;
    }

    public boolean isPermissaoRelatorioEstoqueMovimentacaoManual() {
        return permissaoRelatorioEstoqueMovimentacaoManual;
    }

    public void setPermissaoRelatorioEstoqueMovimentacaoManual(boolean permissaoRelatorioEstoqueMovimentacaoManual) {
        this.permissaoRelatorioEstoqueMovimentacaoManual = permissaoRelatorioEstoqueMovimentacaoManual;
    }

    public boolean isPermissaoRelatorioNotaUsuarioAnalitico() {
        return permissaoRelatorioNotaUsuarioAnalitico;
    }

    public void setPermissaoRelatorioNotaUsuarioAnalitico(boolean permissaoRelatorioNotaUsuarioAnalitico) {
        this.permissaoRelatorioNotaUsuarioAnalitico = permissaoRelatorioNotaUsuarioAnalitico;
    }

    /**
     * Reads the seller-analytic invoice report switch; the user, client-analytic and
     * client-synthetic variants have their own accessors.
     */
    public boolean isPermissaoRelatorioNotaVendedorAnalitico() {
        return permissaoRelatorioNotaVendedorAnalitico;
    }

    public void setPermissaoRelatorioNotaVendedorAnalitico(boolean permissaoRelatorioNotaVendedorAnalitico) {
        this.permissaoRelatorioNotaVendedorAnalitico = permissaoRelatorioNotaVendedorAnalitico;
    }

    public boolean isPermissaoRelatorioNotaClienteAnalitico() {
        return permissaoRelatorioNotaClienteAnalitico;
    }

    public void setPermissaoRelatorioNotaClienteAnalitico(boolean permissaoRelatorioNotaClienteAnalitico) {
        this.permissaoRelatorioNotaClienteAnalitico = permissaoRelatorioNotaClienteAnalitico;
    }

    public boolean isPermissaoRelatorioNotaClienteSintetico() {
        return permissaoRelatorioNotaClienteSintetico;
    }

    public void setPermissaoRelatorioNotaClienteSintetico(boolean permissaoRelatorioNotaClienteSintetico) {
        this.permissaoRelatorioNotaClienteSintetico = permissaoRelatorioNotaClienteSintetico;
    }

    /**
     * Reads the singular-named field backed by the plural column
     * permissao_relatorios_nota_duplicatas_vencidas.
     */
    public boolean isPermissaoRelatorioNotaDuplicataVencida() {
        return permissaoRelatorioNotaDuplicataVencida;
    }

    public void setPermissaoRelatorioNotaDuplicataVencida(boolean permissaoRelatorioNotaDuplicataVencida) {
        this.permissaoRelatorioNotaDuplicataVencida = permissaoRelatorioNotaDuplicataVencida;
    }

    public boolean isPermissaoRelatorioNotaDuplicataPaga() {
        return permissaoRelatorioNotaDuplicataPaga;
    }

    public void setPermissaoRelatorioNotaDuplicataPaga(boolean permissaoRelatorioNotaDuplicataPaga) {
        this.permissaoRelatorioNotaDuplicataPaga = permissaoRelatorioNotaDuplicataPaga;
    }

    public boolean isPermissaoRelatorioEstoqueProdutoAtivo() {
        return permissaoRelatorioEstoqueProdutoAtivo;
    }

    public void setPermissaoRelatorioEstoqueProdutoAtivo(boolean permissaoRelatorioEstoqueProdutoAtivo) {
        this.permissaoRelatorioEstoqueProdutoAtivo = permissaoRelatorioEstoqueProdutoAtivo;
    }

    public boolean isPermissaoRelatorioProdutosReservados() {
        return permissaoRelatorioProdutosReservados;
    }

    public void setPermissaoRelatorioProdutosReservados(boolean permissaoRelatorioProdutosReservados) {
        this.permissaoRelatorioProdutosReservados = permissaoRelatorioProdutosReservados;
    }

    /**
     * Reads permissao_relatorio_notaperiodo.
     */
    public boolean isRelatorioNotaPorPeriodo() {
        return relatorioNotaPorPeriodo;
    }

    public void setRelatorioNotaPorPeriodo(boolean relatorioNotaPorPeriodo) {
        this.relatorioNotaPorPeriodo = relatorioNotaPorPeriodo;
    }

    /**
     * Returns the flag whose column spells resposavel.
     */
    public boolean isPermissaoRelatorioServicoResponsavel() {
        return permissaoRelatorioServicoResponsavel;
    }

    public void setPermissaoRelatorioServicoResponsavel(boolean permissaoRelatorioServicoResponsavel) {
        this.permissaoRelatorioServicoResponsavel = permissaoRelatorioServicoResponsavel;
    }

    /**
     * Reads the role-maintenance switch stored on Papel itself.
     */
    public boolean isLancarPapel() {
        return lancarPapel;
    }

    public void setLancarPapel(boolean lancarPapel) {
        this.lancarPapel = lancarPapel;
    }

    public boolean isReativarPapel() {
        return reativarPapel;
    }

    public void setReativarPapel(boolean reativarPapel) {
        this.reativarPapel = reativarPapel;
    }

    /**
     * Reads permissao_financeiro_provisao_contas; the Cartao variant has its own accessor below.
     */
    public boolean isPermissaoFinanceiroProvisaoContas() {
        return permissaoFinanceiroProvisaoContas;
    }

    public void setPermissaoFinanceiroProvisaoContas(boolean permissaoFinanceiroProvisaoContas) {
        this.permissaoFinanceiroProvisaoContas = permissaoFinanceiroProvisaoContas;
    }

    public boolean isPermissaoFinanceiroProvisaoContasCartao() {
        return permissaoFinanceiroProvisaoContasCartao;
    }

    public void setPermissaoFinanceiroProvisaoContasCartao(boolean permissaoFinanceiroProvisaoContasCartao) {
        this.permissaoFinanceiroProvisaoContasCartao = permissaoFinanceiroProvisaoContasCartao;
    }

    public boolean isPermissaoFinanceiroDespesaAvulsa() {
        return permissaoFinanceiroDespesaAvulsa;
    }

    public void setPermissaoFinanceiroDespesaAvulsa(boolean permissaoFinanceiroDespesaAvulsa) {
        this.permissaoFinanceiroDespesaAvulsa = permissaoFinanceiroDespesaAvulsa;
    }

    public boolean isPermissaoFinanceiroContaPagaRecebida() {
        return permissaoFinanceiroContaPagaRecebida;
    }

    public void setPermissaoFinanceiroContaPagaRecebida(boolean permissaoFinanceiroContaPagaRecebida) {
        this.permissaoFinanceiroContaPagaRecebida = permissaoFinanceiroContaPagaRecebida;
    }

    public boolean isPermissaoFinanceiroMovimentacaoBancaria() {
        return permissaoFinanceiroMovimentacaoBancaria;
    }

    public void setPermissaoFinanceiroMovimentacaoBancaria(boolean permissaoFinanceiroMovimentacaoBancaria) {
        this.permissaoFinanceiroMovimentacaoBancaria = permissaoFinanceiroMovimentacaoBancaria;
    }

    public boolean isPermissaoEmitirEtiquetas() {
        return permissaoEmitirEtiquetas;
    }

    public void setPermissaoEmitirEtiquetas(boolean permissaoEmitirEtiquetas) {
        this.permissaoEmitirEtiquetas = permissaoEmitirEtiquetas;
    }

    /**
     * Reads permissao_exportar_arquivo_balanca through the field exportacaoArquivoBalanca.
     */
    public boolean isExportacaoArquivoBalanca() {
        return exportacaoArquivoBalanca;
    }

    public void setExportacaoArquivoBalanca(boolean exportacaoArquivoBalanca) {
        this.exportacaoArquivoBalanca = exportacaoArquivoBalanca;
    }

    public boolean isExportacaoReceituario() {
        return exportacaoReceituario;
    }

    public void setExportacaoReceituario(boolean exportacaoReceituario) {
        this.exportacaoReceituario = exportacaoReceituario;
    }

    public boolean isEdicaoProduto() {
        return edicaoProduto;
    }

    public void setEdicaoProduto(boolean edicaoProduto) {
        this.edicaoProduto = edicaoProduto;
    }

    public boolean isPermissaoRelatorioExportarDados() {
        return permissaoRelatorioExportarDados;
    }

    public void setPermissaoRelatorioExportarDados(boolean permissaoRelatorioExportarDados) {
        this.permissaoRelatorioExportarDados = permissaoRelatorioExportarDados;
    }

    public boolean isImportarCsv() {
        return importarCsv;
    }

    public void setImportarCsv(boolean importarCsv) {
        this.importarCsv = importarCsv;
    }

    /**
     * Reads permissao_serie through the field permissaoCadastrarSerie.
     */
    public boolean isPermissaoCadastrarSerie() {
        return permissaoCadastrarSerie;
    }

    public void setPermissaoCadastrarSerie(boolean permissaoCadastrarSerie) {
        this.permissaoCadastrarSerie = permissaoCadastrarSerie;
    }

    public boolean isPermissaoDepartamento() {
        return permissaoDepartamento;
    }

    public void setPermissaoDepartamento(boolean permissaoDepartamento) {
        this.permissaoDepartamento = permissaoDepartamento;
    }

    /**
     * Reads the column spelled permissao_visualisar_dependente.
     */
    public boolean isPermissaoVisualizarDependente() {
        return permissaoVisualizarDependente;
    }

    public void setPermissaoVisualizarDependente(boolean permissaoVisualizarDependente) {
        this.permissaoVisualizarDependente = permissaoVisualizarDependente;
    }

    public boolean isPermissaoConta() {
        return permissaoConta;
    }

    public void setPermissaoConta(boolean permissaoConta) {
        this.permissaoConta = permissaoConta;
    }

    public boolean isPermissaoNatureza() {
        return permissaoNatureza;
    }

    public void setPermissaoNatureza(boolean permissaoNatureza) {
        this.permissaoNatureza = permissaoNatureza;
    }

    public boolean isPermissaoGrupoReceitaDespesa() {
        return permissaoGrupoReceitaDespesa;
    }

    public void setPermissaoGrupoReceitaDespesa(boolean permissaoGrupoReceitaDespesa) {
        this.permissaoGrupoReceitaDespesa = permissaoGrupoReceitaDespesa;
    }

    /**
     * The plain consultation switch, not the Nfc or Cte one.
     */
    public boolean isPermissaoConsultarDisponibilidade() {
        return permissaoConsultarDisponibilidade;
    }

    public void setPermissaoConsultarDisponibilidade(boolean permissaoConsultarDisponibilidade) {
        this.permissaoConsultarDisponibilidade = permissaoConsultarDisponibilidade;
    }

    public boolean isLancarBancoAgencia() {
        return lancarBancoAgencia;
    }

    public void setLancarBancoAgencia(boolean lancarBancoAgencia) {
        this.lancarBancoAgencia = lancarBancoAgencia;
    }

    public boolean isPermissaoRelatorioSaldoInicial() {
        return permissaoRelatorioSaldoInicial;
    }

    public void setPermissaoRelatorioSaldoInicial(boolean permissaoRelatorioSaldoInicial) {
        this.permissaoRelatorioSaldoInicial = permissaoRelatorioSaldoInicial;
    }

    /**
     * Reads the unprefixed column lancar_produtos_disponiveis.
     */
    public boolean isLancarProdutosDisponiveis() {
        return lancarProdutosDisponiveis;
    }

    public void setLancarProdutosDisponiveis(boolean lancarProdutosDisponiveis) {
        this.lancarProdutosDisponiveis = lancarProdutosDisponiveis;
    }

    public boolean isPermissaoMesa() {
        return permissaoMesa;
    }

    public void setPermissaoMesa(boolean permissaoMesa) {
        this.permissaoMesa = permissaoMesa;
    }

    public boolean isReativarMesa() {
        return reativarMesa;
    }

    public void setReativarMesa(boolean reativarMesa) {
        this.reativarMesa = reativarMesa;
    }

    public boolean isPermissaoCartaoConsumo() {
        return permissaoCartaoConsumo;
    }

    public void setPermissaoCartaoConsumo(boolean permissaoCartaoConsumo) {
        this.permissaoCartaoConsumo = permissaoCartaoConsumo;
    }

    public boolean isReativarCartaoConsumo() {
        return reativarCartaoConsumo;
    }

    public void setReativarCartaoConsumo(boolean reativarCartaoConsumo) {
        this.reativarCartaoConsumo = reativarCartaoConsumo;
    }

    public boolean isPermissaoAgendaCompromisso() {
        return permissaoAgendaCompromisso;
    }

    public void setPermissaoAgendaCompromisso(boolean permissaoAgendaCompromisso) {
        this.permissaoAgendaCompromisso = permissaoAgendaCompromisso;
    }

    public boolean isPermissaoRelatorioEstoqueMovimentacaoDetalhado() {
        return permissaoRelatorioEstoqueMovimentacaoDetalhado;
    }

    /**
     * The parameter is named permissaoRelatorioMovimentoEstoqueDetalhado, while the field it sets
     * is permissaoRelatorioEstoqueMovimentacaoDetalhado.
     */
    public void setPermissaoRelatorioEstoqueMovimentacaoDetalhado(
        boolean permissaoRelatorioMovimentoEstoqueDetalhado) {
        this.permissaoRelatorioEstoqueMovimentacaoDetalhado =
            permissaoRelatorioMovimentoEstoqueDetalhado;
    }

    /**
     * Reads lancar_especies_volume; its reactivation accessor sits much further down.
     */
    public boolean isLancarEspeciesVolume() {
        return lancarEspeciesVolume;
    }

    public void setLancarEspeciesVolume(boolean lancarEspeciesVolume) {
        this.lancarEspeciesVolume = lancarEspeciesVolume;
    }

    public boolean isPermissaoBackupBanco() {
        return permissaoBackupBanco;
    }

    public void setPermissaoBackupBanco(boolean permissaoBackupBanco) {
        this.permissaoBackupBanco = permissaoBackupBanco;
    }

    public boolean isPermissaoHistoricoBackupBanco() {
        return permissaoHistoricoBackupBanco;
    }

    public void setPermissaoHistoricoBackupBanco(boolean permissaoHistoricoBackupBanco) {
        this.permissaoHistoricoBackupBanco = permissaoHistoricoBackupBanco;
    }

    /**
     * Reads the payable-provision entry switch. The receivable version follows.
     */
    public boolean isPermissaoFinanceiroLancarProvisaoContaPagar() {
        return permissaoFinanceiroLancarProvisaoContaPagar;
    }

    public void setPermissaoFinanceiroLancarProvisaoContaPagar(
        boolean permissaoFinanceiroLancarProvisaoContaPagar) {
        this.permissaoFinanceiroLancarProvisaoContaPagar =
            permissaoFinanceiroLancarProvisaoContaPagar;
    }

    public boolean isPermissaoFinanceiroLancarProvisaoContaReceber() {
        return permissaoFinanceiroLancarProvisaoContaReceber;
    }

    public void setPermissaoFinanceiroLancarProvisaoContaReceber(
        boolean permissaoFinanceiroLancarProvisaoContaReceber) {
        this.permissaoFinanceiroLancarProvisaoContaReceber =
            permissaoFinanceiroLancarProvisaoContaReceber;
    }

    public boolean isPermissaoFinanceiroSalario() {
        return permissaoFinanceiroSalario;
    }

    public void setPermissaoFinanceiroSalario(boolean permissaoFinanceiroSalario) {
        this.permissaoFinanceiroSalario = permissaoFinanceiroSalario;
    }

    public boolean isPermissaoFinanceiroConferenciaMovimentacoes() {
        return permissaoFinanceiroConferenciaMovimentacoes;
    }

    public void setPermissaoFinanceiroConferenciaMovimentacoes(
        boolean permissaoFinanceiroConferenciaMovimentacoes) {
        this.permissaoFinanceiroConferenciaMovimentacoes =
            permissaoFinanceiroConferenciaMovimentacoes;
    }

    /**
     * Reads permissao_vender_abrir_auxiliar_venda.
     */
    public boolean isPermissaoVendaAbrirAuxiliarVenda() {
        return permissaoVendaAbrirAuxiliarVenda;
    }

    public void setPermissaoVendaAbrirAuxiliarVenda(boolean permissaoVendaAbrirAuxiliarVenda) {
        this.permissaoVendaAbrirAuxiliarVenda = permissaoVendaAbrirAuxiliarVenda;
    }

    public boolean isPermissaoVendaConsultaVendaAuxiliar() {
        return permissaoVendaConsultaVendaAuxiliar;
    }

    public void setPermissaoVendaConsultaVendaAuxiliar(boolean permissaoVendaConsultaVendaAuxiliar) {
        this.permissaoVendaConsultaVendaAuxiliar = permissaoVendaConsultaVendaAuxiliar;
    }

    /**
     * Starts the Nfc accessor pairs, each backed by a permissao_nfc_ column.
     */
    public boolean isPermissaoNfcEmitir() {
        return permissaoNfcEmitir;
    }
    
    public void setPermissaoNfcEmitir(boolean permissaoNfcEmitir) {
        this.permissaoNfcEmitir = permissaoNfcEmitir;
    }

    public boolean isPermissaoNfcGerenciar() {
        return permissaoNfcGerenciar;
    }
    
    public void setPermissaoNfcGerenciar(boolean permissaoNfcGerenciar) {
        this.permissaoNfcGerenciar = permissaoNfcGerenciar;
    }

    public boolean isPermissaoNfcInutilizar() {
        return permissaoNfcInutilizar;
    }
    
    public void setPermissaoNfcInutilizar(boolean permissaoNfcInutilizar) {
        this.permissaoNfcInutilizar = permissaoNfcInutilizar;
    }

    public boolean isPermissaoNfcCancelar() {
        return permissaoNfcCancelar;
    }
    
    public void setPermissaoNfcCancelar(boolean permissaoNfcCancelar) {
        this.permissaoNfcCancelar = permissaoNfcCancelar;
    }
    
    /**
     * Reads the column named permissao_consulta_disponibilidade_nfc.
     */
    public boolean isPermissaoConsultarDisponibilidadeNfc() {
        return permissaoConsultarDisponibilidadeNfc;
    }
    
    public void setPermissaoConsultarDisponibilidadeNfc(boolean permissaoConsultarDisponibilidadeNfc) {
        this.permissaoConsultarDisponibilidadeNfc = permissaoConsultarDisponibilidadeNfc;
    }

    /**
     * Reads the unprefixed column cadastro_maquina_cartao.
     */
    public boolean isCadastroMaquinaCartao() {
        return cadastroMaquinaCartao;
    }

    public void setCadastroMaquinaCartao(boolean cadastroMaquinaCartao) {
        this.cadastroMaquinaCartao = cadastroMaquinaCartao;
    }

    public boolean isReativarMaquinaCartao() {
        return reativarMaquinaCartao;
    }

    public void setReativarMaquinaCartao(boolean reativarMaquinaCartao) {
        this.reativarMaquinaCartao = reativarMaquinaCartao;
    }
    
    public boolean isPermissaoRelatorioNfcEmitidas() {
        return permissaoRelatorioNfcEmitidas;
    }
    
    public void setPermissaoRelatorioNfcEmitidas(boolean permissaoRelatorioNfcEmitidas) {
        this.permissaoRelatorioNfcEmitidas = permissaoRelatorioNfcEmitidas;
    }
    
    public boolean isPermissaoRelatorioNfcVendedorAnalitico() {
        return permissaoRelatorioNfcVendedorAnalitico;
    }
    
    public void setPermissaoRelatorioNfcVendedorAnalitico(boolean permissaoRelatorioNfcVendedorAnalitico) {
        this.permissaoRelatorioNfcVendedorAnalitico = permissaoRelatorioNfcVendedorAnalitico;
    }
    
    public boolean isPermissaoRelatorioNfcClienteAnalitico() {
        return permissaoRelatorioNfcClienteAnalitico;
    }
    
    public void setPermissaoRelatorioNfcClienteAnalitico(boolean permissaoRelatorioNfcClienteAnalitico) {
        this.permissaoRelatorioNfcClienteAnalitico = permissaoRelatorioNfcClienteAnalitico;
    }
    
    public boolean isPermissaoRelatorioNfcClienteSintetico() {
        return permissaoRelatorioNfcClienteSintetico;
    }
    
    public void setPermissaoRelatorioNfcClienteSintetico(boolean permissaoRelatorioNfcClienteSintetico) {
        this.permissaoRelatorioNfcClienteSintetico = permissaoRelatorioNfcClienteSintetico;
    }

    /**
     * Starts the NF apuracao getters; the Nfc ICMS and PIS versions follow as separate switches.
     */
    public boolean isPermissaoRelatorioNfApuracaoIcms() {
        return permissaoRelatorioNfApuracaoIcms;
    }
    
    public void setPermissaoRelatorioNfApuracaoIcms(boolean permissaoRelatorioNfApuracaoIcms) {
        this.permissaoRelatorioNfApuracaoIcms = permissaoRelatorioNfApuracaoIcms;
    }

    public boolean isPermissaoRelatorioNfApuracaoPis() {
        return permissaoRelatorioNfApuracaoPis;
    }
    
    public void setPermissaoRelatorioNfApuracaoPis(boolean permissaoRelatorioNfApuracaoPis) {
        this.permissaoRelatorioNfApuracaoPis = permissaoRelatorioNfApuracaoPis;
    }
    
    public boolean isPermissaoRelatorioNfcApuracaoIcms() {
        return permissaoRelatorioNfcApuracaoIcms;
    }
    
    public void setPermissaoRelatorioNfcApuracaoIcms(boolean permissaoRelatorioNfcApuracaoIcms) {
        this.permissaoRelatorioNfcApuracaoIcms = permissaoRelatorioNfcApuracaoIcms;
    }

    public boolean isPermissaoRelatorioNfcApuracaoPis() {
        return permissaoRelatorioNfcApuracaoPis;
    }
    
    public void setPermissaoRelatorioNfcApuracaoPis(boolean permissaoRelatorioNfcApuracaoPis) {
        this.permissaoRelatorioNfcApuracaoPis = permissaoRelatorioNfcApuracaoPis;
    }

    /**
     * Reads permissao_reativar_departamento through the plural field.
     */
    public boolean isReativarDepartamentos() {
        return reativarDepartamentos;
    }

    public void setReativarDepartamentos(boolean reativarDepartamentos) {
        this.reativarDepartamentos = reativarDepartamentos;
    }

    public boolean isPermissaoMarca() {
        return permissaoMarca;
    }

    public void setPermissaoMarca(boolean permissaoMarca) {
        this.permissaoMarca = permissaoMarca;
    }

    public boolean isReativarMarca() {
        return reativarMarca;
    }

    public void setReativarMarca(boolean reativarMarca) {
        this.reativarMarca = reativarMarca;
    }

    public boolean isPermissaoOrigem() {
        return permissaoOrigem;
    }

    public void setPermissaoOrigem(boolean permissaoOrigem) {
        this.permissaoOrigem = permissaoOrigem;
    }

    public boolean isReativarOrigem() {
        return reativarOrigem;
    }

    public void setReativarOrigem(boolean reativarOrigem) {
        this.reativarOrigem = reativarOrigem;
    }

    /**
     * Reads permissao_devolucao_troca, separate from the devolucoes/trocas report switch.
     */
    public boolean isPermissaoDevolucaoTroca() {
        return permissaoDevolucaoTroca;
    }

    public void setPermissaoDevolucaoTroca(boolean permissaoDevolucaoTroca) {
        this.permissaoDevolucaoTroca = permissaoDevolucaoTroca;
    }

    /**
     * The getters and setters of the subdepartamento pair are interleaved: both getters come
     * first, then both setters.
     */
    public boolean isPermissaoSubdepartamento() {
        return permissaoSubdepartamento;
    }

    public boolean isReativarSubdepartamentos() {
        return reativarSubdepartamentos;
    }

    public void setPermissaoSubdepartamento(boolean permissaoSubdepartamento) {
        this.permissaoSubdepartamento = permissaoSubdepartamento;
    }

    public void setReativarSubdepartamentos(boolean reativarSubdepartamentos) {
        this.reativarSubdepartamentos = reativarSubdepartamentos;
    }

    /**
     * Returns false on a new Papel, because the initializer is false even though the DDL default
     * is true.
     */
    public boolean isExclusaoConta() {
        return exclusaoConta;
    }

    public void setExclusaoConta(boolean exclusaoConta) {
        this.exclusaoConta = exclusaoConta;
    }

    public boolean isPermissaoRelatorioProdutosCustoLucro() {
        return permissaoRelatorioProdutosCustoLucro;
    }

    public void setPermissaoRelatorioProdutosCustoLucro(boolean permissaoRelatorioProdutosCustoLucro) {
        this.permissaoRelatorioProdutosCustoLucro = permissaoRelatorioProdutosCustoLucro;
    }

    public boolean isPermissaoServico() {
        return permissaoServico;
    }

    public void setPermissaoServico(boolean permissaoServico) {
        this.permissaoServico = permissaoServico;
    }

    public boolean isPermissaoValePresenteCompras() {
        return permissaoValePresenteCompras;
    }

    public void setPermissaoValePresenteCompras(boolean permissaoValePresenteCompras) {
        this.permissaoValePresenteCompras = permissaoValePresenteCompras;
    }

    public boolean isPermissaoRelatorioOrdenServicosEmitidas() {
        return permissaoRelatorioOrdenServicosEmitidas;
    }

    public void setPermissaoRelatorioOrdenServicosEmitidas(boolean permissaoRelatorioOrdenServicosEmitidas) {
        this.permissaoRelatorioOrdenServicosEmitidas = permissaoRelatorioOrdenServicosEmitidas;
    }

    /**
     * Starts the CTe accessor pairs for emitting, managing, voiding and cancelling, each a
     * separate column.
     */
    public boolean isEmitirCte() {
        return emitirCte;
    }

    public void setEmitirCte(boolean emitirCte) {
        this.emitirCte = emitirCte;
    }

    public boolean isGerenciarCte() {
        return gerenciarCte;
    }

    public void setGerenciarCte(boolean gerenciarCte) {
        this.gerenciarCte = gerenciarCte;
    }

    public boolean isInutilizarCte() {
        return inutilizarCte;
    }

    public void setInutilizarCte(boolean inutilizarCte) {
        this.inutilizarCte = inutilizarCte;
    }

    public boolean isCancelarCte() {
        return cancelarCte;
    }

    public void setCancelarCte(boolean cancelarCte) {
        this.cancelarCte = cancelarCte;
    }

    /**
     * Reads permissao_lancar_terceiro.
     */
    public boolean isLancarTerceiro() {
        return lancarTerceiro;
    }

    public void setLancarTerceiro(boolean lancarTerceiro) {
        this.lancarTerceiro = lancarTerceiro;
    }

    public boolean isLancarVeiculoCte() {
        return lancarVeiculoCte;
    }

    public void setLancarVeiculoCte(boolean lancarVeiculoCte) {
        this.lancarVeiculoCte = lancarVeiculoCte;
    }

    public boolean isLancarMotorista() {
        return lancarMotorista;
    }

    public void setLancarMotorista(boolean lancarMotorista) {
        this.lancarMotorista = lancarMotorista;
    }

    public boolean isPermissaoConsultarDisponibilidadeCte() {
        return permissaoConsultarDisponibilidadeCte;
    }

    public void setPermissaoConsultarDisponibilidadeCte(boolean permissaoConsultarDisponibilidadeCte) {
        this.permissaoConsultarDisponibilidadeCte = permissaoConsultarDisponibilidadeCte;
    }

    public boolean isPermissaoUnidadeMedida() {
        return permissaoUnidadeMedida;
    }

    public void setPermissaoUnidadeMedida(boolean permissaoUnidadeMedida) {
        this.permissaoUnidadeMedida = permissaoUnidadeMedida;
    }

    public boolean isReativarUnidadeMedida() {
        return reativarUnidadeMedida;
    }

    public void setReativarUnidadeMedida(boolean reativarUnidadeMedida) {
        this.reativarUnidadeMedida = reativarUnidadeMedida;
    }

    /**
     * Starts the MDFe accessors for emitting, manual closing and managing.
     */
    public boolean isEmitirMDFe() {
        return emitirMDFe;
    }

    public void setEmitirMDFe(boolean emitirMDFe) {
        this.emitirMDFe = emitirMDFe;
    }

    public boolean isEncerramentoManualMDFe() {
        return encerramentoManualMDFe;
    }

    public void setEncerramentoManualMDFe(boolean encerramentoManualMDFe) {
        this.encerramentoManualMDFe = encerramentoManualMDFe;
    }

    public boolean isGerenciarMDFe() {
        return gerenciarMDFe;
    }

    public void setGerenciarMDFe(boolean gerenciarMDFe) {
        this.gerenciarMDFe = gerenciarMDFe;
    }

    public boolean isPermissaoRelatorioManifestoEletronico() {
        return permissaoRelatorioManifestoEletronico;
    }

    public void setPermissaoRelatorioManifestoEletronico(boolean permissaoRelatorioManifestoEletronico) {
        this.permissaoRelatorioManifestoEletronico = permissaoRelatorioManifestoEletronico;
    }

    public boolean isPermissaoRelatorioVendasDepartamento() {
        return permissaoRelatorioVendasDepartamento;
    }

    public void setPermissaoRelatorioVendasDepartamento(boolean permissaoRelatorioVendasDepartamento) {
        this.permissaoRelatorioVendasDepartamento = permissaoRelatorioVendasDepartamento;
    }

    public boolean isPermissaoRelatorioDetalhamentoNotaFiscal() {
        return permissaoRelatorioDetalhamentoNotaFiscal;
    }

    public void setPermissaoRelatorioDetalhamentoNotaFiscal(boolean permissaoRelatorioDetalhamentoNotaFiscal) {
        this.permissaoRelatorioDetalhamentoNotaFiscal = permissaoRelatorioDetalhamentoNotaFiscal;
    }

    /**
     * Reads permissao_balanca; reactivation is isReativarBalancas.
     */
    public boolean isPermissaoBalanca() {
        return permissaoBalanca;
    }

    public void setPermissaoBalanca(boolean permissaoBalanca) {
        this.permissaoBalanca = permissaoBalanca;
    }

    public boolean isPermissaoGrupoImpressao() {
        return permissaoGrupoImpressao;
    }
    
    public void setPermissaoGrupoImpressao(boolean permissaoGrupoImpressao) {
        this.permissaoGrupoImpressao = permissaoGrupoImpressao;
    }

    /**
     * Getter for HistoricoPrecoCompra; its setter sits near the end of the class.
     */
    public boolean isPermissaoRelatorioHistoricoPrecoCompra() {
        return permissaoRelatorioHistoricoPrecoCompra;
    }
	/**
	 * Reads the column permissao_relatorios_vendas_forma_pagamento through the singular-named
	 * field.
	 */
	public boolean isPermissaoRelatorioVendaFormaPagamento() {
		return permissaoRelatorioVendaFormaPagamento;
	}
	public void setPermissaoRelatorioVendaFormaPagamento(boolean permissaoRelatorioVendaFormaPagamento) {
		this.permissaoRelatorioVendaFormaPagamento = permissaoRelatorioVendaFormaPagamento;
	}

	/**
	 * Getter for the deposito switch; setPermissaoFinanceiroDepositoCaixaEmpresa appears much
	 * later.
	 */
	public boolean isPermissaoFinanceiroDepositoCaixaEmpresa() {
		return permissaoFinanceiroDepositoCaixaEmpresa;
	}
	/**
	 * Getter for MediaProjecaoVendas; its setter comes after isEmitirCupomFiscal.
	 */
	public boolean isPermissaoRelatorioMediaProjecaoVendas() {
		return permissaoRelatorioMediaProjecaoVendas;
	}

	/**
	 * This setter comes before its getter isEmitirCupomFiscal, which sits further down.
	 */
	public void setEmitirCupomFiscal(boolean emitirCupomFiscal) {
		this.emitirCupomFiscal = emitirCupomFiscal;
	}

	public boolean isGerenciarCuponsFiscais() {
		return gerenciarCuponsFiscais;
	}

	public void setGerenciarCuponsFiscais(boolean gerenciarCuponsFiscais) {
		this.gerenciarCuponsFiscais = gerenciarCuponsFiscais;
	}

	/**
	 * Reads permissao_sat_fiscal; the unprefixed reativar_sat_fiscal has the next accessor pair.
	 */
	public boolean isPermissaoSatFiscal() {
		return permissaoSatFiscal;
	}

	public void setPermissaoSatFiscal(boolean permissaoSatFiscal) {
		this.permissaoSatFiscal = permissaoSatFiscal;
	}

	public boolean isReativarSatFiscal() {
		return reativarSatFiscal;
	}

	public void setReativarSatFiscal(boolean reativarSatFiscal) {
		this.reativarSatFiscal = reativarSatFiscal;
	}

	/**
	 * Reads the unprefixed column consultar_sat.
	 */
	public boolean isConsultarSat() {
		return consultarSat;
	}

	public void setConsultarSat(boolean consultarSat) {
		this.consultarSat = consultarSat;
	}

	public boolean isExtrairLogSat() {
		return extrairLogSat;
	}

	public void setExtrairLogSat(boolean extrairLogSat) {
		this.extrairLogSat = extrairLogSat;
	}

	/**
	 * Reads the reactivation partner of lancarEspeciesVolume, stored under a prefixed column.
	 */
	public boolean isReativarEspeciesVolume() {
		return reativarEspeciesVolume;
	}

	public void setReativarEspeciesVolume(boolean reativarEspeciesVolume) {
		this.reativarEspeciesVolume = reativarEspeciesVolume;
	}

	public boolean isParametrosCupomFiscalSat() {
		return parametrosCupomFiscalSat;
	}

	public void setParametrosCupomFiscalSat(boolean parametrosCupomFiscalSat) {
		this.parametrosCupomFiscalSat = parametrosCupomFiscalSat;
	}

	/**
	 * Starts the CFe report getters and setters, separate from the NF and NFC report switches.
	 */
	public boolean isPermissaoRelatorioCfeEmitidos() {
		return permissaoRelatorioCfeEmitidos;
	}

	public void setPermissaoRelatorioCfeEmitidos(boolean permissaoRelatorioCfeEmitidos) {
		this.permissaoRelatorioCfeEmitidos = permissaoRelatorioCfeEmitidos;
	}

	public boolean isPermissaoRelatorioCfeApuracaoIcms() {
		return permissaoRelatorioCfeApuracaoIcms;
	}

	public void setPermissaoRelatorioCfeApuracaoIcms(boolean permissaoRelatorioCfeApuracaoIcms) {
		this.permissaoRelatorioCfeApuracaoIcms = permissaoRelatorioCfeApuracaoIcms;
	}

	public boolean isPermissaoRelatorioCfeApuracaoPis() {
		return permissaoRelatorioCfeApuracaoPis;
	}

	public void setPermissaoRelatorioCfeApuracaoPis(boolean permissaoRelatorioCfeApuracaoPis) {
		this.permissaoRelatorioCfeApuracaoPis = permissaoRelatorioCfeApuracaoPis;
	}

	public boolean isPermissaoSubstituicaoNCM() {
		return permissaoSubstituicaoNCM;
	}

	public void setPermissaoSubstituicaoNCM(boolean permissaoSubstituicaoNCM) {
		this.permissaoSubstituicaoNCM = permissaoSubstituicaoNCM;
	}

	public boolean isPermissaoRelatorioVendasVendedor() {
		return permissaoRelatorioVendasVendedor;
	}

	public void setPermissaoRelatorioVendasVendedor(boolean permissaoRelatorioVendasVendedor) {
		this.permissaoRelatorioVendasVendedor = permissaoRelatorioVendasVendedor;
	}

	public boolean isPermissaoRelatorioVendasMarca() {
		return permissaoRelatorioVendasMarca;
	}

	public void setPermissaoRelatorioVendasMarca(boolean permissaoRelatorioVendasMarca) {
		this.permissaoRelatorioVendasMarca = permissaoRelatorioVendasMarca;
	}

	/**
	 * Reads permissao_financeiro_consulta_contas_crediario.
	 */
	public boolean isPermissaoFinanceiroConsultaContasCrediario() {
		return permissaoFinanceiroConsultaContasCrediario;
	}

	public void setPermissaoFinanceiroConsultaContasCrediario(boolean permissaoFinanceiroConsultaContasCrediario) {
		this.permissaoFinanceiroConsultaContasCrediario = permissaoFinanceiroConsultaContasCrediario;
	}

	/**
	 * Getter spelled permitissao like its field; the setter is declared much further down.
	 */
	public boolean isPermitissaoManifestacaoDestinatario() {
		return permitissaoManifestacaoDestinatario;
	}

	public boolean isPermissaoCreditoCliente() {
		return permissaoCreditoCliente;
	}

	public void setPermissaoCreditoCliente(boolean permissaoCreditoCliente) {
		this.permissaoCreditoCliente = permissaoCreditoCliente;
	}

	/**
	 * Getter for emitir_cupom_fiscal; its setter appears above.
	 */
	public boolean isEmitirCupomFiscal() {
		return emitirCupomFiscal;
	}

	/**
	 * Setter for the getter declared earlier at isPermissaoRelatorioMediaProjecaoVendas.
	 */
	public void setPermissaoRelatorioMediaProjecaoVendas(boolean permissaoRelatorioMediaProjecaoVendas) {
		this.permissaoRelatorioMediaProjecaoVendas = permissaoRelatorioMediaProjecaoVendas;
	}

	public boolean isPermissaoEquipamento() {
		return permissaoEquipamento;
	}

	public void setPermissaoEquipamento(boolean permissaoEquipamento) {
		this.permissaoEquipamento = permissaoEquipamento;
	}

	public boolean isExportacaoInformacoesNutricionaisBalanca() {
		return exportacaoInformacoesNutricionaisBalanca;
	}

	public void setExportacaoInformacoesNutricionaisBalanca(boolean exportacaoInformacoesNutricionaisBalanca) {
		this.exportacaoInformacoesNutricionaisBalanca = exportacaoInformacoesNutricionaisBalanca;
	}

	/**
	 * Starts the unprefixed NCM, CEST and IBPT import and sync accessors.
	 */
	public boolean isImportarParametrosNCM() {
		return importarParametrosNCM;
	}

	public void setImportarParametrosNCM(boolean importarParametrosNCM) {
		this.importarParametrosNCM = importarParametrosNCM;
	}

	public boolean isSincronizarParametrosNCM() {
		return sincronizarParametrosNCM;
	}

	public void setSincronizarParametrosNCM(boolean sincronizarParametrosNCM) {
		this.sincronizarParametrosNCM = sincronizarParametrosNCM;
	}

	public boolean isImportarTabelaCEST() {
		return importarTabelaCEST;
	}

	public void setImportarTabelaCEST(boolean importarTabelaCEST) {
		this.importarTabelaCEST = importarTabelaCEST;
	}

	public boolean isImportarTabelaIBPT() {
		return importarTabelaIBPT;
	}

	public void setImportarTabelaIBPT(boolean importarTabelaIBPT) {
		this.importarTabelaIBPT = importarTabelaIBPT;
	}

	/**
	 * Starts the accessors for the unprefixed reativar_ columns.
	 */
	public boolean isReativarBalancas() {
		return reativarBalancas;
	}

	public void setReativarBalancas(boolean reativarBalancas) {
		this.reativarBalancas = reativarBalancas;
	}

	public boolean isReativarLiquidacoes() {
		return reativarLiquidacoes;
	}

	public void setReativarLiquidacoes(boolean reativarLiquidacoes) {
		this.reativarLiquidacoes = reativarLiquidacoes;
	}

	public boolean isReativarPromocoes() {
		return reativarPromocoes;
	}

	public void setReativarPromocoes(boolean reativarPromocoes) {
		this.reativarPromocoes = reativarPromocoes;
	}

	public boolean isReativarServicos() {
		return reativarServicos;
	}

	public void setReativarServicos(boolean reativarServicos) {
		this.reativarServicos = reativarServicos;
	}

	public boolean isReativarSituacoesCheque() {
		return reativarSituacoesCheque;
	}

	public void setReativarSituacoesCheque(boolean reativarSituacoesCheque) {
		this.reativarSituacoesCheque = reativarSituacoesCheque;
	}

	public boolean isReativarTabelasPreco() {
		return reativarTabelasPreco;
	}

	public void setReativarTabelasPreco(boolean reativarTabelasPreco) {
		this.reativarTabelasPreco = reativarTabelasPreco;
	}

	public boolean isRegistroContatos() {
		return registroContatos;
	}

	public void setRegistroContatos(boolean registroContatos) {
		this.registroContatos = registroContatos;
	}

	/**
	 * Reads permissao_situacoes, distinct from the cheque situations switch that follows.
	 */
	public boolean isPermissaoSituacoes() {
		return permissaoSituacoes;
	}

	public void setPermissaoSituacoes(boolean permissaoSituacoes) {
		this.permissaoSituacoes = permissaoSituacoes;
	}

	public boolean isPermissaoSituacoesCheque() {
		return permissaoSituacoesCheque;
	}

	public void setPermissaoSituacoesCheque(boolean permissaoSituacoesCheque) {
		this.permissaoSituacoesCheque = permissaoSituacoesCheque;
	}

	/**
	 * Reads permissao_tipo_contato.
	 */
	public boolean isTipoContato() {
		return tipoContato;
	}

	public void setTipoContato(boolean tipoContato) {
		this.tipoContato = tipoContato;
	}

	public boolean isConsultarNotasComprasLancadas() {
		return consultarNotasComprasLancadas;
	}

	public void setConsultarNotasComprasLancadas(boolean consultarNotasComprasLancadas) {
		this.consultarNotasComprasLancadas = consultarNotasComprasLancadas;
	}

	/**
	 * Reads permissao_estoque_produtos, not the false-by-default permissaoEstoqueComCusto.
	 */
	public boolean isEstoqueProdutos() {
		return estoqueProdutos;
	}

	public void setEstoqueProdutos(boolean estoqueProdutos) {
		this.estoqueProdutos = estoqueProdutos;
	}

	public boolean isImportacaoNotasCompra() {
		return importacaoNotasCompra;
	}

	public void setImportacaoNotasCompra(boolean importacaoNotasCompra) {
		this.importacaoNotasCompra = importacaoNotasCompra;
	}

	public boolean isLancarNotasCompras() {
		return lancarNotasCompras;
	}

	public void setLancarNotasCompras(boolean lancarNotasCompras) {
		this.lancarNotasCompras = lancarNotasCompras;
	}

	public boolean isGerenciarPedidos() {
		return gerenciarPedidos;
	}

	public void setGerenciarPedidos(boolean gerenciarPedidos) {
		this.gerenciarPedidos = gerenciarPedidos;
	}

	/**
	 * Reads permissao_auxiliar_servico. The gerenciar variant is next.
	 */
	public boolean isAuxiliarServico() {
		return auxiliarServico;
	}

	public void setAuxiliarServico(boolean auxiliarServico) {
		this.auxiliarServico = auxiliarServico;
	}

	public boolean isGerenciarAuxiliarServico() {
		return gerenciarAuxiliarServico;
	}

	public void setGerenciarAuxiliarServico(boolean gerenciarAuxiliarServico) {
		this.gerenciarAuxiliarServico = gerenciarAuxiliarServico;
	}

	public boolean isGerenciarOrdemServico() {
		return gerenciarOrdemServico;
	}

	public void setGerenciarOrdemServico(boolean gerenciarOrdemServico) {
		this.gerenciarOrdemServico = gerenciarOrdemServico;
	}

	public boolean isGerenciarOrcamento() {
		return gerenciarOrcamento;
	}

	public void setGerenciarOrcamento(boolean gerenciarOrcamento) {
		this.gerenciarOrcamento = gerenciarOrcamento;
	}

	public boolean isRelatorioAniversariantes() {
		return relatorioAniversariantes;
	}

	public void setRelatorioAniversariantes(boolean relatorioAniversariantes) {
		this.relatorioAniversariantes = relatorioAniversariantes;
	}

	public boolean isRelatorioAuditoriaProduto() {
		return relatorioAuditoriaProduto;
	}

	public void setRelatorioAuditoriaProduto(boolean relatorioAuditoriaProduto) {
		this.relatorioAuditoriaProduto = relatorioAuditoriaProduto;
	}

	public boolean isRelatorioAuxiliarServico() {
		return relatorioAuxiliarServico;
	}

	public void setRelatorioAuxiliarServico(boolean relatorioAuxiliarServico) {
		this.relatorioAuxiliarServico = relatorioAuxiliarServico;
	}

	public boolean isRelatorioNotasFiscaisDestinadas() {
		return relatorioNotasFiscaisDestinadas;
	}

	public void setRelatorioNotasFiscaisDestinadas(boolean relatorioNotasFiscaisDestinadas) {
		this.relatorioNotasFiscaisDestinadas = relatorioNotasFiscaisDestinadas;
	}

	/**
	 * Starts the configuracao accessors, whose columns mix the permissao_configuracao_,
	 * configuracao_ and configuracoes_ prefixes.
	 */
	public boolean isConfiguracaoBarraFerramentas() {
		return configuracaoBarraFerramentas;
	}

	public void setConfiguracaoBarraFerramentas(boolean configuracaoBarraFerramentas) {
		this.configuracaoBarraFerramentas = configuracaoBarraFerramentas;
	}

	public boolean isConfiguracaoParametrosCadastro() {
		return configuracaoParametrosCadastro;
	}

	public void setConfiguracaoParametrosCadastro(boolean configuracaoParametrosCadastro) {
		this.configuracaoParametrosCadastro = configuracaoParametrosCadastro;
	}

	public boolean isConfiguracaoParamEmpresa() {
		return configuracaoParamEmpresa;
	}

	public void setConfiguracaoParamEmpresa(boolean configuracaoParamEmpresa) {
		this.configuracaoParamEmpresa = configuracaoParamEmpresa;
	}

	public boolean isConfiguracaoParametrosFormaPagamento() {
		return configuracaoParametrosFormaPagamento;
	}

	public void setConfiguracaoParametrosFormaPagamento(boolean configuracaoParametrosFormaPagamento) {
		this.configuracaoParametrosFormaPagamento = configuracaoParametrosFormaPagamento;
	}

	public boolean isConfiguracaoParametrosImpressao() {
		return configuracaoParametrosImpressao;
	}

	public void setConfiguracaoParametrosImpressao(boolean configuracaoParametrosImpressao) {
		this.configuracaoParametrosImpressao = configuracaoParametrosImpressao;
	}

	public boolean isConfiguracaoParametrosNCM() {
		return configuracaoParametrosNCM;
	}

	public void setConfiguracaoParametrosNCM(boolean configuracaoParametrosNCM) {
		this.configuracaoParametrosNCM = configuracaoParametrosNCM;
	}

	public boolean isConfiguracaoParametrosOrdemServico() {
		return configuracaoParametrosOrdemServico;
	}

	public void setConfiguracaoParametrosOrdemServico(boolean configuracaoParametrosOrdemServico) {
		this.configuracaoParametrosOrdemServico = configuracaoParametrosOrdemServico;
	}

	public boolean isConfiguracaoParametrosProduto() {
		return configuracaoParametrosProduto;
	}

	public void setConfiguracaoParametrosProduto(boolean configuracaoParametrosProduto) {
		this.configuracaoParametrosProduto = configuracaoParametrosProduto;
	}

	public boolean isConfiguracaoSaldoInicialConta() {
		return configuracaoSaldoInicialConta;
	}

	public void setConfiguracaoSaldoInicialConta(boolean configuracaoSaldoInicialConta) {
		this.configuracaoSaldoInicialConta = configuracaoSaldoInicialConta;
	}

	public boolean isConfiguracaoParametrosIntegracaoContabilidade() {
		return configuracaoParametrosIntegracaoContabilidade;
	}

	public void setConfiguracaoParametrosIntegracaoContabilidade(boolean configuracaoParametrosIntegracaoContabilidade) {
		this.configuracaoParametrosIntegracaoContabilidade = configuracaoParametrosIntegracaoContabilidade;
	}

	/**
	 * Reads the column configuracoes_enviar_log through the field ajudaEnviarLog.
	 */
	public boolean isAjudaEnviarLog() {
		return ajudaEnviarLog;
	}

	public void setAjudaEnviarLog(boolean ajudaEnviarLog) {
		this.ajudaEnviarLog = ajudaEnviarLog;
	}

	public boolean isAjudaEnviarSolicitacoes() {
		return ajudaEnviarSolicitacoes;
	}

	public void setAjudaEnviarSolicitacoes(boolean ajudaEnviarSolicitacoes) {
		this.ajudaEnviarSolicitacoes = ajudaEnviarSolicitacoes;
	}

	public boolean isAjudaVisualizarLog() {
		return ajudaVisualizarLog;
	}

	public void setAjudaVisualizarLog(boolean ajudaVisualizarLog) {
		this.ajudaVisualizarLog = ajudaVisualizarLog;
	}

	/**
	 * Setter for the deposito switch whose getter was declared much earlier.
	 */
	public void setPermissaoFinanceiroDepositoCaixaEmpresa(boolean permissaoFinanceiroDepositoCaixaEmpresa) {
		this.permissaoFinanceiroDepositoCaixaEmpresa = permissaoFinanceiroDepositoCaixaEmpresa;
	}

	public boolean isPermissaoFinanceiroCheque() {
		return permissaoFinanceiroCheque;
	}

	public void setPermissaoFinanceiroCheque(boolean permissaoFinanceiroCheque) {
		this.permissaoFinanceiroCheque = permissaoFinanceiroCheque;
	}



	/**
	 * Reads permissao_financeiro_vale_funcionario.
	 */
	public boolean isPermissaoFinanceiroValeFuncionario() {
		return permissaoFinanceiroValeFuncionario;
	}

	public void setPermissaoFinanceiroValeFuncionario(boolean permissaoFinanceiroValeFuncionario) {
		this.permissaoFinanceiroValeFuncionario = permissaoFinanceiroValeFuncionario;
	}

	/**
	 * Reads the unprefixed column conectar_caixa.
	 */
	public boolean isConectarCaixa() {
		return conectarCaixa;
	}

	public void setConectarCaixa(boolean conectarCaixa) {
		this.conectarCaixa = conectarCaixa;
	}

	public boolean isResumoDeConta() {
		return resumoDeConta;
	}

	public void setResumoDeConta(boolean resumoDeConta) {
		this.resumoDeConta = resumoDeConta;
	}

	/**
	 * Setter for the permitissao switch, keeping the field's spelling.
	 */
	public void setPermitissaoManifestacaoDestinatario(boolean permitissaoManifestacaoDestinatario) {
		this.permitissaoManifestacaoDestinatario = permitissaoManifestacaoDestinatario;
	}

	public boolean isPermissaoEmissaoNotaContabil() {
		return permissaoEmissaoNotaContabil;
	}

	public void setPermissaoEmissaoNotaContabil(boolean permissaoEmissaoNotaContabil) {
		this.permissaoEmissaoNotaContabil = permissaoEmissaoNotaContabil;
	}

	public boolean isPermissaoConversorAuxiliarVenda() {
		return permissaoConversorAuxiliarVenda;
	}

	public void setPermissaoConversorAuxiliarVenda(boolean permissaoConversorAuxiliarVenda) {
		this.permissaoConversorAuxiliarVenda = permissaoConversorAuxiliarVenda;
	}

	/**
	 * Reads the column permissao_relatorios_estoque_produto_inativo; the accessor keeps the
	 * InAtivo capitalisation.
	 */
	public boolean isPermissaoRelatorioEstoqueProdutoInAtivo() {
		return permissaoRelatorioEstoqueProdutoInAtivo;
	}

	public void setPermissaoRelatorioEstoqueProdutoInAtivo(boolean permissaoRelatorioEstoqueProdutoInAtivo) {
		this.permissaoRelatorioEstoqueProdutoInAtivo = permissaoRelatorioEstoqueProdutoInAtivo;
	}

	/**
	 * Returns false on a new Papel, since both the initializer and the DDL default are false.
	 */
	public boolean isLancarContador() {
		return lancarContador;
	}

	public void setLancarContador(boolean lancarContador) {
		this.lancarContador = lancarContador;
	}

	/**
	 * False until set, like lancarContador.
	 */
	public boolean isPermissaoExportarSped() {
		return permissaoExportarSped;
	}

	public void setPermissaoExportarSped(boolean permissaoExportarSped) {
		this.permissaoExportarSped = permissaoExportarSped;
	}

	/**
	 * False until set, like the two switches just above.
	 */
	public boolean isPermissaoDocumentoFiscal() {
		return permissaoDocumentoFiscal;
	}

	public void setPermissaoDocumentoFiscal(boolean permissaoDocumentoFiscal) {
		this.permissaoDocumentoFiscal = permissaoDocumentoFiscal;
	}

	public boolean isPermissaoAuditoria() {
		return permissaoAuditoria;
	}

	public void setPermissaoAuditoria(boolean permissaoAuditoria) {
		this.permissaoAuditoria = permissaoAuditoria;
	}

	public boolean isPermissaoControleAuditoria() {
		return permissaoControleAuditoria;
	}

	public void setPermissaoControleAuditoria(boolean permissaoControleAuditoria) {
		this.permissaoControleAuditoria = permissaoControleAuditoria;
	}

	public boolean isPermissaoRelatorioConsignacao() {
		return permissaoRelatorioConsignacao;
	}

	public void setPermissaoRelatorioConsignacao(boolean permissaoRelatorioConsignacao) {
		this.permissaoRelatorioConsignacao = permissaoRelatorioConsignacao;
	}

	/**
	 * Reads permissao_configuracao_periodo_teste.
	 */
	public boolean isPermissaoConfiguracaoPeriodoTeste() {
		return permissaoConfiguracaoPeriodoTeste;
	}

	public void setPermissaoConfiguracaoPeriodoTeste(boolean permissaoConfiguracaoPeriodoTeste) {
		this.permissaoConfiguracaoPeriodoTeste = permissaoConfiguracaoPeriodoTeste;
	}

	/**
	 * Reads permissao_alterar_valor_fechamento_caixa.
	 */
	public boolean isPermissaoAlterarValorFechamentoCaixa() {
		return permissaoAlterarValorFechamentoCaixa;
	}

	public void setPermissaoAlterarValorFechamentoCaixa(boolean permissaoAlterarValorFechamentoCaixa) {
		this.permissaoAlterarValorFechamentoCaixa = permissaoAlterarValorFechamentoCaixa;
	}

	public boolean isPermissaoRelatorioPedidoDetalhado() {
		return permissaoRelatorioPedidoDetalhado;
	}

	public void setPermissaoRelatorioPedidoDetalhado(boolean permissaoRelatorioPedidoDetalhado) {
		this.permissaoRelatorioPedidoDetalhado = permissaoRelatorioPedidoDetalhado;
	}

	public boolean isPermissaoRelatorioOrdemDeEntrega() {
		return permissaoRelatorioOrdemDeEntrega;
	}

	public void setPermissaoRelatorioOrdemDeEntrega(boolean permissaoRelatorioOrdemDeEntrega) {
		this.permissaoRelatorioOrdemDeEntrega = permissaoRelatorioOrdemDeEntrega;
	}

	public boolean isPermissaoTaxaEntrega() {
		return permissaoTaxaEntrega;
	}

	public void setPermissaoTaxaEntrega(boolean permissaoTaxaEntrega) {
		this.permissaoTaxaEntrega = permissaoTaxaEntrega;
	}

	public boolean isReativarTaxaEntrega() {
		return reativarTaxaEntrega;
	}

	public void setReativarTaxaEntrega(boolean reativarTaxaEntrega) {
		this.reativarTaxaEntrega = reativarTaxaEntrega;
	}

	public boolean isPermissaoRelatorioProdutosValidade() {
		return permissaoRelatorioProdutosValidade;
	}

	public void setPermissaoRelatorioProdutosValidade(boolean permissaoRelatorioProdutosValidade) {
		this.permissaoRelatorioProdutosValidade = permissaoRelatorioProdutosValidade;
	}

	public boolean isPermissaoRelatorioControleValidade() {
		return permissaoRelatorioControleValidade;
	}

	public void setPermissaoRelatorioControleValidade(boolean permissaoRelatorioControleValidade) {
		this.permissaoRelatorioControleValidade = permissaoRelatorioControleValidade;
	}

	public boolean isPermissaoEntregador() {
		return permissaoEntregador;
	}

	public void setPermissaoEntregador(boolean permissaoEntregador) {
		this.permissaoEntregador = permissaoEntregador;
	}

	public boolean isReativarEntregador() {
		return reativarEntregador;
	}

	public void setReativarEntregador(boolean reativarEntregador) {
		this.reativarEntregador = reativarEntregador;
	}

	public boolean isPermissaoAdicionalProduto() {
		return permissaoAdicionalProduto;
	}

	public void setPermissaoAdicionalProduto(boolean permissaoAdicionalProduto) {
		this.permissaoAdicionalProduto = permissaoAdicionalProduto;
	}

	public boolean isReativarAdicionalProduto() {
		return reativarAdicionalProduto;
	}

	public void setReativarAdicionalProduto(boolean reativarAdicionalProduto) {
		this.reativarAdicionalProduto = reativarAdicionalProduto;
	}

	public boolean isPermissaoRelatorioCompromissos() {
		return permissaoRelatorioCompromissos;
	}

	public void setPermissaoRelatorioCompromissos(boolean permissaoRelatorioCompromissos) {
		this.permissaoRelatorioCompromissos = permissaoRelatorioCompromissos;
	}

	/**
	 * Reads the column spelled contagourmet.
	 */
	public boolean isPermissaoRelatorioContaGourmetCanceladosFinalizados() {
		return permissaoRelatorioContaGourmetCanceladosFinalizados;
	}

	public void setPermissaoRelatorioContaGourmetCanceladosFinalizados(boolean permissaoRelatorioContaGourmetCanceladosFinalizados) {
		this.permissaoRelatorioContaGourmetCanceladosFinalizados = permissaoRelatorioContaGourmetCanceladosFinalizados;
	}

	public boolean isPermissaoRelatorioExtratoBaixaCrediario() {
		return permissaoRelatorioExtratoBaixaCrediario;
	}

	public void setPermissaoRelatorioExtratoBaixaCrediario(boolean permissaoRelatorioExtratoBaixaCrediario) {
		this.permissaoRelatorioExtratoBaixaCrediario = permissaoRelatorioExtratoBaixaCrediario;
	}

	public boolean isPermissaoGraficoComparativoVendas() {
		return permissaoGraficoComparativoVendas;
	}

	public void setPermissaoGraficoComparativoVendas(boolean permissaoGraficoComparativoVendas) {
		this.permissaoGraficoComparativoVendas = permissaoGraficoComparativoVendas;
	}

	public boolean isPermissaoRelatorioRankingServico() {
		return permissaoRelatorioRankingServico;
	}

	public void setPermissaoRelatorioRankingServico(boolean permissaoRelatorioRankingServico) {
		this.permissaoRelatorioRankingServico = permissaoRelatorioRankingServico;
	}

	public boolean isPermissaoRelatorioAnalisePreparoItensGourmet() {
		return permissaoRelatorioAnalisePreparoItensGourmet;
	}

	public void setPermissaoRelatorioAnalisePreparoItensGourmet(boolean permissaoRelatorioAnalisePreparoItensGourmet) {
		this.permissaoRelatorioAnalisePreparoItensGourmet = permissaoRelatorioAnalisePreparoItensGourmet;
	}

	public boolean isPermissaoRelatorioCancelamentoItensCliente() {
		return permissaoRelatorioCancelamentoItensCliente;
	}

	public void setPermissaoRelatorioCancelamentoItensCliente(boolean permissaoRelatorioCancelamentoItensCliente) {
		this.permissaoRelatorioCancelamentoItensCliente = permissaoRelatorioCancelamentoItensCliente;
	}

	/**
	 * The delivery accessors from here all return false on a new Papel until set.
	 */
	public boolean isPermissaoDelivery() {
		return permissaoDelivery;
	}

	public void setPermissaoDelivery(boolean permissaoDelivery) {
		this.permissaoDelivery = permissaoDelivery;
	}

	public boolean isPermissaoGerenciarDelivery() {
		return permissaoGerenciarDelivery;
	}

	public void setPermissaoGerenciarDelivery(boolean permissaoGerenciarDelivery) {
		this.permissaoGerenciarDelivery = permissaoGerenciarDelivery;
	}

	public boolean isPermissaoRelatorioEntregas() {
		return permissaoRelatorioEntregas;
	}

	public void setPermissaoRelatorioEntregas(boolean permissaoRelatorioEntregas) {
		this.permissaoRelatorioEntregas = permissaoRelatorioEntregas;
	}

	/**
	 * Reads the false-by-default report switch stored in permissao_relatorio_taxa_entrega.
	 */
	public boolean isPermissaoRelatorioTaxaDeEntregas() {
		return permissaoRelatorioTaxaDeEntregas;
	}

	public void setPermissaoRelatorioTaxaDeEntregas(boolean permissaoRelatorioTaxaDeEntregas) {
		this.permissaoRelatorioTaxaDeEntregas = permissaoRelatorioTaxaDeEntregas;
	}

	public boolean isReativarVeiculoCte() {
		return reativarVeiculoCte;
	}

	public void setReativarVeiculoCte(boolean reativarVeiculoCte) {
		this.reativarVeiculoCte = reativarVeiculoCte;
	}


	/**
	 * Reads the unprefixed column reativar_grupo_impressao.
	 */
	public boolean isReativarGrupoImpressao() {
		return reativarGrupoImpressao;
	}

	public void setReativarGrupoImpressao(boolean reativarGrupoImpressao) {
		this.reativarGrupoImpressao = reativarGrupoImpressao;
	}

	/**
	 * Returns false on a new Papel.
	 */
	public boolean isPermissaoCadastroFacilProduto() {
		return permissaoCadastroFacilProduto;
	}

	public void setPermissaoCadastroFacilProduto(boolean permissaoCadastroFacilProduto) {
		this.permissaoCadastroFacilProduto = permissaoCadastroFacilProduto;
	}

	public boolean isPermissaoParametroFechamentoCaixa() {
		return permissaoParametroFechamentoCaixa;
	}

	public void setPermissaoParametroFechamentoCaixa(boolean permissaoParametroFechamentoCaixa) {
		this.permissaoParametroFechamentoCaixa = permissaoParametroFechamentoCaixa;
	}

	/**
	 * Getter for permissao_lancar_pedido_compra; the setter comes after the financial report
	 * accessors.
	 */
	public boolean isPermissaoLancarPedidoCompra() {
		return permissaoLancarPedidoCompra;
	}

	/**
	 * Starts the accessors for the unprefixed relatorio_ financial columns.
	 */
	public boolean isRelatorioChequesEmitidos() {
		return relatorioChequesEmitidos;
	}

	public void setRelatorioChequesEmitidos(boolean relatorioChequesEmitidos) {
		this.relatorioChequesEmitidos = relatorioChequesEmitidos;
	}

	public boolean isRelatorioChequesRecebidos() {
		return relatorioChequesRecebidos;
	}

	public void setRelatorioChequesRecebidos(boolean relatorioChequesRecebidos) {
		this.relatorioChequesRecebidos = relatorioChequesRecebidos;
	}

	public boolean isRelatorioContasPagarReceber() {
		return relatorioContasPagarReceber;
	}

	public void setRelatorioContasPagarReceber(boolean relatorioContasPagarReceber) {
		this.relatorioContasPagarReceber = relatorioContasPagarReceber;
	}

	public boolean isRelatorioContasPagarReceberVencidas() {
		return relatorioContasPagarReceberVencidas;
	}

	public void setRelatorioContasPagarReceberVencidas(boolean relatorioContasPagarReceberVencidas) {
		this.relatorioContasPagarReceberVencidas = relatorioContasPagarReceberVencidas;
	}

	public boolean isRelatorioContasPagarReceberPorVendedor() {
		return relatorioContasPagarReceberPorVendedor;
	}

	public void setRelatorioContasPagarReceberPorVendedor(boolean relatorioContasPagarReceberPorVendedor) {
		this.relatorioContasPagarReceberPorVendedor = relatorioContasPagarReceberPorVendedor;
	}

	public boolean isRelatorioContasPagarReceberVencerHoje() {
		return relatorioContasPagarReceberVencerHoje;
	}

	public void setRelatorioContasPagarReceberVencerHoje(boolean relatorioContasPagarReceberVencerHoje) {
		this.relatorioContasPagarReceberVencerHoje = relatorioContasPagarReceberVencerHoje;
	}

	public boolean isRelatorioContasLancadas() {
		return relatorioContasLancadas;
	}

	public void setRelatorioContasLancadas(boolean relatorioContasLancadas) {
		this.relatorioContasLancadas = relatorioContasLancadas;
	}

	public boolean isRelatorioContasPagasRecebidas() {
		return relatorioContasPagasRecebidas;
	}

	public void setRelatorioContasPagasRecebidas(boolean relatorioContasPagasRecebidas) {
		this.relatorioContasPagasRecebidas = relatorioContasPagasRecebidas;
	}

	public boolean isRelatorioExtratoBancario() {
		return relatorioExtratoBancario;
	}

	public void setRelatorioExtratoBancario(boolean relatorioExtratoBancario) {
		this.relatorioExtratoBancario = relatorioExtratoBancario;
	}

	public boolean isRelatorioExtratoContas() {
		return relatorioExtratoContas;
	}

	public void setRelatorioExtratoContas(boolean relatorioExtratoContas) {
		this.relatorioExtratoContas = relatorioExtratoContas;
	}

	public boolean isRelatorioAuditoriaConta() {
		return relatorioAuditoriaConta;
	}

	public void setRelatorioAuditoriaConta(boolean relatorioAuditoriaConta) {
		this.relatorioAuditoriaConta = relatorioAuditoriaConta;
	}

	public boolean isRelatorioGraficoContas() {
		return relatorioGraficoContas;
	}

	public void setRelatorioGraficoContas(boolean relatorioGraficoContas) {
		this.relatorioGraficoContas = relatorioGraficoContas;
	}

	public boolean isRelatorioDesempenhoFinanceiro() {
		return relatorioDesempenhoFinanceiro;
	}

	public void setRelatorioDesempenhoFinanceiro(boolean relatorioDesempenhoFinanceiro) {
		this.relatorioDesempenhoFinanceiro = relatorioDesempenhoFinanceiro;
	}

	public boolean isRelatorioMovimentacoesBancarias() {
		return relatorioMovimentacoesBancarias;
	}

	public void setRelatorioMovimentacoesBancarias(boolean relatorioMovimentacoesBancarias) {
		this.relatorioMovimentacoesBancarias = relatorioMovimentacoesBancarias;
	}

	public boolean isRelatorioRecibosEmitidos() {
		return relatorioRecibosEmitidos;
	}

	public void setRelatorioRecibosEmitidos(boolean relatorioRecibosEmitidos) {
		this.relatorioRecibosEmitidos = relatorioRecibosEmitidos;
	}

	public boolean isRelatorioMovimentacaoFinanceira() {
		return relatorioMovimentacaoFinanceira;
	}

	public void setRelatorioMovimentacaoFinanceira(boolean relatorioMovimentacaoFinanceira) {
		this.relatorioMovimentacaoFinanceira = relatorioMovimentacaoFinanceira;
	}

	/**
	 * Reads relatorio_produtos_departamento through a field with a longer name.
	 */
	public boolean isRelatorioEstoqueProdutosPorDepartamento() {
		return relatorioEstoqueProdutosPorDepartamento;
	}

	public void setRelatorioEstoqueProdutosPorDepartamento(boolean relatorioEstoqueProdutosPorDepartamento) {
		this.relatorioEstoqueProdutosPorDepartamento = relatorioEstoqueProdutosPorDepartamento;
	}
	
	/**
	 * Setter paired with isPermissaoLancarPedidoCompra, declared further up.
	 */
	public void setPermissaoLancarPedidoCompra(boolean permissaoLancarPedidoCompra) {
		this.permissaoLancarPedidoCompra = permissaoLancarPedidoCompra;
	}
	
	public boolean isPermissaoRelatorioNCMProduto() {
		return permissaoRelatorioNCMProduto;
	}	
	
	public void setPermissaoRelatorioNCMProduto(boolean permissaoRelatorioNCMProduto) {
		this.permissaoRelatorioNCMProduto = permissaoRelatorioNCMProduto;
	}	
	
	public boolean isPermissaoRelatorioVendasComissaoVendedor() {
		return permissaoRelatorioVendasComissaoVendedor;
	}	
	
	public void setPermissaoRelatorioVendasComissaoVendedor(boolean permissaoRelatorioVendasComissaoVendedor) {
		this.permissaoRelatorioVendasComissaoVendedor = permissaoRelatorioVendasComissaoVendedor;
	}

	public boolean isPermissaoRelatorioServicoResumoServico() {
		return permissaoRelatorioServicoResumoServico;
	}

	public void setPermissaoRelatorioServicoResumoServico(boolean permissaoRelatorioServicoResumoServico) {
		this.permissaoRelatorioServicoResumoServico = permissaoRelatorioServicoResumoServico;
	}

	public boolean isPermissaoAlterarValorUnitarioPontoVenda() {
		return permissaoAlterarValorUnitarioPontoVenda;
	}

	public void setPermissaoAlterarValorUnitarioPontoVenda(boolean permissaoAlterarValorUnitarioPontoVenda) {
		this.permissaoAlterarValorUnitarioPontoVenda = permissaoAlterarValorUnitarioPontoVenda;
	}

	/**
	 * Both ocultar accessors return false on a new Papel.
	 */
	public boolean isPermissaoOcultarTotalizadoresDelivery() {
		return permissaoOcultarTotalizadoresDelivery;
	}

	public void setPermissaoOcultarTotalizadoresDelivery(boolean permissaoOcultarTotalizadoresDelivery) {
		this.permissaoOcultarTotalizadoresDelivery = permissaoOcultarTotalizadoresDelivery;
	}
	
	public boolean isPermissaoOcultarValoresPedidos() {
		return permissaoOcultarValoresPedidos;
	}
	
	public void setPermissaoOcultarValoresPedidos(boolean permissaoOcultarValoresPedidos) {
		this.permissaoOcultarValoresPedidos = permissaoOcultarValoresPedidos;
	}

	public boolean isPermissaoParametroOrcamento() {
		return permissaoParametroOrcamento;
	}

	public void setPermissaoParametroOrcamento(boolean permissaoParametroOrcamento) {
		this.permissaoParametroOrcamento = permissaoParametroOrcamento;
	}

	/**
	 * Returns false on a new Papel.
	 */
	public boolean isPermissaoRelatorioVendasFornecedor() {
		return permissaoRelatorioVendasFornecedor;
	}

	public void setPermissaoRelatorioVendasFornecedor(boolean permissaoRelatorioVendasFornecedor) {
		this.permissaoRelatorioVendasFornecedor = permissaoRelatorioVendasFornecedor;
	}
	
	public boolean isPermissaoLancarTara() {
		return permissaoLancarTara;
	}
	
	public void setPermissaoLancarTara(boolean permissaoLancarTara) {
		this.permissaoLancarTara = permissaoLancarTara;
	}
	
	public boolean isPermissaoReativarTara() {
		return permissaoReativarTara;
	}
	
	public void setPermissaoReativarTara(boolean permissaoReativarTara) {
		this.permissaoReativarTara = permissaoReativarTara;
	}

	public boolean isPermissaoRelatorioRegistroInventario() {
		return permissaoRelatorioRegistroInventario;
	}

	public void setPermissaoRelatorioRegistroInventario(boolean permissaoRelatorioRegistroInventario) {
		this.permissaoRelatorioRegistroInventario = permissaoRelatorioRegistroInventario;
	}
	
	public boolean isLancarTipoOrdemServico() {
		return lancarTipoOrdemServico;
	}
	
	public void setLancarTipoOrdemServico(boolean lancarTipoOrdemServico) {
		this.lancarTipoOrdemServico = lancarTipoOrdemServico;
	}
	
	public boolean isReativarTipoOrdemServico() {
		return reativarTipoOrdemServico;
	}
	
	public void setReativarTipoOrdemServico(boolean reativarTipoOrdemServico) {
		this.reativarTipoOrdemServico = reativarTipoOrdemServico;
	}
	
	
	public boolean isPermissaoRelatorioBoletosEmitidos() {
		return permissaoRelatorioBoletosEmitidos;
	}
	
	public void setPermissaoRelatorioBoletosEmitidos(boolean permissaoRelatorioBoletosEmitidos) {
		this.permissaoRelatorioBoletosEmitidos = permissaoRelatorioBoletosEmitidos;
	}
	
	/**
	 * Reads the reativar variant of the boleto report switch.
	 */
	public boolean isPermissaoReativarRelatorioBoletosEmitidos() {
		return permissaoReativarRelatorioBoletosEmitidos;
	}
	
	public void setPermissaoReativarRelatorioBoletosEmitidos(boolean permissaoReativarRelatorioBoletosEmitidos) {
		this.permissaoReativarRelatorioBoletosEmitidos = permissaoReativarRelatorioBoletosEmitidos;
	}
	
	public boolean isPermissaoOfertaProdutos() {
		return permissaoOfertaProdutos;
	}
	
	public void setPermissaoOfertaProdutos(boolean permissaoOfertaProdutos) {
		this.permissaoOfertaProdutos = permissaoOfertaProdutos;
	}

	public boolean isReativarOfertaProdutos() {
		return reativarOfertaProdutos;
	}

	public void setReativarOfertaProdutos(boolean reativarOfertaProdutos) {
		this.reativarOfertaProdutos = reativarOfertaProdutos;
	}

	public boolean isPermissaoRelatorioOfertaProdutos() {
		return permissaoRelatorioOfertaProdutos;
	}

	public void setPermissaoRelatorioOfertaProdutos(boolean permissaoRelatorioOfertaProdutos) {
		this.permissaoRelatorioOfertaProdutos = permissaoRelatorioOfertaProdutos;
	}

	public boolean isPermissaoPainelInformativo() {
		return permissaoPainelInformativo;
	}

	public void setPermissaoPainelInformativo(boolean permissaoPainelInformativo) {
		this.permissaoPainelInformativo = permissaoPainelInformativo;
	}

	public boolean isPermissaoPainelDoGestor() {
		return permissaoPainelDoGestor;
	}

	public void setPermissaoPainelDoGestor(boolean permissaoPainelDoGestor) {
		this.permissaoPainelDoGestor = permissaoPainelDoGestor;
	}

	public boolean isPermissaoRelatorioResumoCartoes() {
		return permissaoRelatorioResumoCartoes;
	}

	public void setPermissaoRelatorioResumoCartoes(boolean permissaoRelatorioResumoCartoes) {
		this.permissaoRelatorioResumoCartoes = permissaoRelatorioResumoCartoes;
	}

	public boolean isPermissaoRelatorioResumoVales() {
		return permissaoRelatorioResumoVales;
	}

	public void setPermissaoRelatorioResumoVales(boolean permissaoRelatorioResumoVales) {
		this.permissaoRelatorioResumoVales = permissaoRelatorioResumoVales;
	}

	public boolean isPermissaoRelatorioClientesInertes() {
		return permissaoRelatorioClientesInertes;
	}

	public void setPermissaoRelatorioClientesInertes(boolean permissaoRelatorioClientesInertes) {
		this.permissaoRelatorioClientesInertes = permissaoRelatorioClientesInertes;
	}
	
	public boolean isPermissaoRelatorioTaxaServico() {
		return permissaoRelatorioTaxaServico;
	}
	
	public void setPermissaoRelatorioTaxaServico(boolean permissaoRelatorioTaxaServico) {
		this.permissaoRelatorioTaxaServico = permissaoRelatorioTaxaServico;
	}
	
	public boolean isPermissaoFinanceiroBoletosGerados() {
		return permissaoFinanceiroBoletosGerados;
	}
	
	public void setPermissaoFinanceiroBoletosGerados(boolean permissaoFinanceiroBoletosGerados) {
		this.permissaoFinanceiroBoletosGerados = permissaoFinanceiroBoletosGerados;
	}
	
	public boolean isPermissaoFinanceiroArquivoRemessa() {
		return permissaoFinanceiroArquivoRemessa;
	}
	
	public void setPermissaoFinanceiroArquivoRemessa(boolean permissaoFinanceiroArquivoRemessa) {
		this.permissaoFinanceiroArquivoRemessa = permissaoFinanceiroArquivoRemessa;
	}
	
	public boolean isPermissaoFinanceiroHistoricoArquivoRemessa() {
		return permissaoFinanceiroHistoricoArquivoRemessa;
	}
	
	public void setPermissaoFinanceiroHistoricoArquivoRemessa(boolean permissaoFinanceiroHistoricoArquivoRemessa) {
		this.permissaoFinanceiroHistoricoArquivoRemessa = permissaoFinanceiroHistoricoArquivoRemessa;
	}
	
	public boolean isPermissaoFinanceiroArquivoRetorno() {
		return permissaoFinanceiroArquivoRetorno;
	}
	
	public void setPermissaoFinanceiroArquivoRetorno(boolean permissaoFinanceiroArquivoRetorno) {
		this.permissaoFinanceiroArquivoRetorno = permissaoFinanceiroArquivoRetorno;
	}
	
	public boolean isPermissaoSaldoConta() {
		return permissaoSaldoConta;
	}
	
	public void setPermissaoSaldoConta(boolean permissaoSaldoConta) {
		this.permissaoSaldoConta = permissaoSaldoConta;
	}
	
	public boolean isPermissaoParametroBoletos() {
		return permissaoParametroBoletos;
	}
	
	public void setPermissaoParametroBoletos(boolean permissaoParametroBoletos) {
		this.permissaoParametroBoletos = permissaoParametroBoletos;
	}

	public boolean isPermissaoParametroGourmet() {
		return permissaoParametroGourmet;
	}

	public void setPermissaoParametroGourmet(boolean permissaoParametroGourmet) {
		this.permissaoParametroGourmet = permissaoParametroGourmet;
	}
	
	public boolean isPermissaoParametroBackup() {
		return permissaoParametroBackup;
	}
	
	public void setPermissaoParametroBackup(boolean permissaoParametroBackup) {
		this.permissaoParametroBackup = permissaoParametroBackup;
	}
	
	public boolean isPermissaoComponentesPizza() {
		return permissaoComponentesPizza;
	}

	public void setPermissaoComponentesPizza(boolean permissaoComponentesPizza) {
		this.permissaoComponentesPizza = permissaoComponentesPizza;
	}

	public boolean isPermissaoComponentesPizzaDesativados() {
		return permissaoComponentesPizzaDesativados;
	}

	public void setPermissaoComponentesPizzaDesativados(boolean permissaoComponentesPizzaDesativados) {
		this.permissaoComponentesPizzaDesativados = permissaoComponentesPizzaDesativados;
	}

	public boolean isPermissaoOrdemColeta() {
		return permissaoOrdemColeta;
	}

	public void setPermissaoOrdemColeta(boolean permissaoOrdemColeta) {
		this.permissaoOrdemColeta = permissaoOrdemColeta;
	}

	public boolean isPermissaoEmitirOrdemColeta() {
		return permissaoEmitirOrdemColeta;
	}

	public void setPermissaoEmitirOrdemColeta(boolean permissaoEmitirOrdemColeta) {
		this.permissaoEmitirOrdemColeta = permissaoEmitirOrdemColeta;
	}
	
	/**
	 * Returns true on a new Papel, even though the DDL default for the column is false.
	 */
	public boolean isPermissaoIntegracaoProVendas() {
		return permissaoIntegracaoProVendas;
	}
	
	public void setPermissaoIntegracaoProVendas(boolean permissaoIntegracaoProVendas) {
		this.permissaoIntegracaoProVendas = permissaoIntegracaoProVendas;
	}
	
	public boolean isPermissaoRelatorioRecebimentoPorFormaPagamento() {
		return permissaoRelatorioRecebimentoPorFormaPagamento;
	}
	
	public void setPermissaoRelatorioRecebimentoPorFormaPagamento(boolean permissaoRelatorioRecebimentoPorFormaPagamento) {
		this.permissaoRelatorioRecebimentoPorFormaPagamento = permissaoRelatorioRecebimentoPorFormaPagamento;
	}
	
	public boolean isPermissaoRelatorioDevolucoesTrocasProdutos() {
		return permissaoRelatorioDevolucoesTrocasProdutos;
	}
	
	public void setPermissaoRelatorioDevolucoesTrocasProdutos(boolean permissaoRelatorioDevolucoesTrocasProdutos) {
		this.permissaoRelatorioDevolucoesTrocasProdutos = permissaoRelatorioDevolucoesTrocasProdutos;
	}
	
	public boolean isPermissaoRelatorioResumoEntradasSaidas() {
		return permissaoRelatorioResumoEntradasSaidas;
	}
	
	public void setPermissaoRelatorioResumoEntradasSaidas(boolean permissaoRelatorioResumoEntradasSaidas) {
		this.permissaoRelatorioResumoEntradasSaidas = permissaoRelatorioResumoEntradasSaidas;
	}
	
	public boolean isPermissaoCotacaoMoeda() {
		return permissaoCotacaoMoeda;
	}
	
	public void setPermissaoCotacaoMoeda(boolean permissaoCotacaoMoeda) {
		this.permissaoCotacaoMoeda = permissaoCotacaoMoeda;
	}
	
	public boolean isReativarCotacaoMoeda() {
		return reativarCotacaoMoeda;
	}
	
	public void setReativarCotacaoMoeda(boolean reativarCotacaoMoeda) {
		this.reativarCotacaoMoeda = reativarCotacaoMoeda;
	}
	
	/**
	 * Reads the column whose name contains an accented character; false until set.
	 */
	public boolean isPermissaoEstoqueComCusto() {
		return permissaoEstoqueComCusto;
	}
	
	public void setPermissaoEstoqueComCusto(boolean permissaoEstoqueComCusto) {
		this.permissaoEstoqueComCusto = permissaoEstoqueComCusto;
	}
	
	public boolean isPermissaoVisualizarClientes() {
		return permissaoVisualizarClientes;
	}	
	
	public void setPermissaoVisualizarClientes(boolean permissaoVisualizarClientes) {
		this.permissaoVisualizarClientes = permissaoVisualizarClientes;
	}
	
	public boolean isPermissaoVisualizarFornecedores() {
		return permissaoVisualizarFornecedores;
	}	
	
	public void setPermissaoVisualizarFornecedores(boolean permissaoVisualizarFornecedores) {
		this.permissaoVisualizarFornecedores = permissaoVisualizarFornecedores;
	}
	
	public boolean isPermissaoVisualizarClientesFornecedores() {
		return permissaoVisualizarClientesFornecedores;
	}
	
	public void setPermissaoVisualizarClientesFornecedores(boolean permissaoVisualizarClientesFornecedores) {
		this.permissaoVisualizarClientesFornecedores = permissaoVisualizarClientesFornecedores;
	}	
	
	/**
	 * Derived, not stored: there is no backing field, and under field access it is not mapped. It
	 * calls the three getters and returns true only if all three are true. For example, clients
	 * true, suppliers true and clients-suppliers false gives false.
	 */
	public boolean isPermissaoVisualizarTudoClientesFornecedores() {
		if (this.isPermissaoVisualizarClientes() 
				&& this.isPermissaoVisualizarFornecedores() 
				&& this.isPermissaoVisualizarClientesFornecedores()) 
		{
			return true;
		} 
		return false;
	}
	
	public boolean isPermissaoRelatorioResumoPix() {
		return permissaoRelatorioResumoPix;
	}
	
	public void setPermissaoRelatorioResumoPix(boolean permissaoRelatorioResumoPix) {
		this.permissaoRelatorioResumoPix = permissaoRelatorioResumoPix;
	}
	
	public boolean isPermissaoReajusteTotalEstoque() {
		return permissaoReajusteTotalEstoque;
	}
	
	public void setPermissaoReajusteTotalEstoque(boolean permissaoReajusteTotalEstoque) {
		this.permissaoReajusteTotalEstoque = permissaoReajusteTotalEstoque;
	}
	
	/**
	 * Returns false on a new Papel.
	 */
	public boolean isPermissaoVisualizarDashboard() {
		return permissaoVisualizarDashboard;
	}
	
	public void setPermissaoVisualizarDashboard(boolean permissaoVisualizarDashboard) {
		this.permissaoVisualizarDashboard = permissaoVisualizarDashboard;
	}
	
	public boolean isPermissaoVisualizarPainel() {
		return permissaoVisualizarPainel;
	}
	
	public void setPermissaoVisualizarPainel(boolean permissaoVisualizarPainel) {
		this.permissaoVisualizarPainel = permissaoVisualizarPainel;
	}
	
	public boolean isPermissaoRelatorioProdutosPorLote() {
		return permissaoRelatorioProdutosPorLote;
	}
	
	public void setPermissaoRelatorioProdutosPorLote(boolean permissaoRelatorioProdutosPorLote) {
		this.permissaoRelatorioProdutosPorLote = permissaoRelatorioProdutosPorLote;
	}
	
	@Override
	public int hashCode() {
		// Uses the usual 31-multiplier recipe over a single field, id. A null id adds 0, so the
		// hash is 31. An id of 5 gives 31 + 5 = 36.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.id == null) ? 0 : this.id.hashCode());
		return result;
	}

	/**
	 * Equality rests only on id, matching hashCode. Because of this, any two Papel objects that
	 * both still have a null id compare equal, so a HashSet keeps just one of them.
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Compares exact runtime classes, so an instance of any subclass is never equal to a plain
		// Papel, even with the same id.
		if (this.getClass() != obj.getClass()) {
			return false;
		}
		final Papel other = (Papel) obj;
		// Both ids null counts as equal. Otherwise Long.equals compares the values, for example 5
		// and 5 are equal and 5 and 6 are not.
		if (this.id == null) {
			if (other.id != null) {
				return false;
			}
		} else if (!this.id.equals(other.id)) {
			return false;
		}
		return true;
	}

	/**
	 * Reads permissao_consulta_cartao_consumo.
	 */
	public boolean isConsultaCartaoConsumo() {
		return consultaCartaoConsumo;
	}

	public void setConsultaCartaoConsumo(boolean consultaCartaoConsumo) {
		this.consultaCartaoConsumo = consultaCartaoConsumo;
	}

	public boolean isControleCartaoConsumo() {
		return controleCartaoConsumo;
	}

	public void setControleCartaoConsumo(boolean controleCartaoConsumo) {
		this.controleCartaoConsumo = controleCartaoConsumo;
	}

	public boolean isControleContaGourmet() {
		return controleContaGourmet;
	}

	public void setControleContaGourmet(boolean controleContaGourmet) {
		this.controleContaGourmet = controleContaGourmet;
	}

	public boolean isControleItemConsumido() {
		return controleItemConsumido;
	}

	public void setControleItemConsumido(boolean controleItemConsumido) {
		this.controleItemConsumido = controleItemConsumido;
	}

	public boolean isControleItemConsumidoDelivery() {
		return controleItemConsumidoDelivery;
	}

	public void setControleItemConsumidoDelivery(boolean controleItemConsumidoDelivery) {
		this.controleItemConsumidoDelivery = controleItemConsumidoDelivery;
	}

	public boolean isControleMesa() {
		return controleMesa;
	}

	public void setControleMesa(boolean controleMesa) {
		this.controleMesa = controleMesa;
	}

	public boolean isControleMesaTabela() {
		return controleMesaTabela;
	}

	public void setControleMesaTabela(boolean controleMesaTabela) {
		this.controleMesaTabela = controleMesaTabela;
	}

	/**
	 * Starts the NFSe accessors for emitting and managing.
	 */
	public boolean isEmitirNFSe() {
		return emitirNFSe;
	}

	public void setEmitirNFSe(boolean emitirNFSe) {
		this.emitirNFSe = emitirNFSe;
	}

	public boolean isGerenciarNFSe() {
		return gerenciarNFSe;
	}

	public void setGerenciarNFSe(boolean gerenciarNFSe) {
		this.gerenciarNFSe = gerenciarNFSe;
	}

	/**
	 * Reads permissao_cliente_fornecedor, which is not one of the three inputs to
	 * isPermissaoVisualizarTudoClientesFornecedores.
	 */
	public boolean isPermissaoClienteFornecedor() {
		return permissaoClienteFornecedor;
	}

	public void setPermissaoClienteFornecedor(boolean permissaoClienteFornecedor) {
		this.permissaoClienteFornecedor = permissaoClienteFornecedor;
	}

	public boolean isPermissaoConfiguracaoLiberacaoModulos() {
		return permissaoConfiguracaoLiberacaoModulos;
	}

	public void setPermissaoConfiguracaoLiberacaoModulos(boolean permissaoConfiguracaoLiberacaoModulos) {
		this.permissaoConfiguracaoLiberacaoModulos = permissaoConfiguracaoLiberacaoModulos;
	}

	public boolean isPermissaoFinanceiroAbrirFecharCaixa() {
		return permissaoFinanceiroAbrirFecharCaixa;
	}

	public void setPermissaoFinanceiroAbrirFecharCaixa(boolean permissaoFinanceiroAbrirFecharCaixa) {
		this.permissaoFinanceiroAbrirFecharCaixa = permissaoFinanceiroAbrirFecharCaixa;
	}

	public boolean isPermissaoFinanceiroConsultaContasCanceladas() {
		return permissaoFinanceiroConsultaContasCanceladas;
	}

	public void setPermissaoFinanceiroConsultaContasCanceladas(boolean permissaoFinanceiroConsultaContasCanceladas) {
		this.permissaoFinanceiroConsultaContasCanceladas = permissaoFinanceiroConsultaContasCanceladas;
	}

	public boolean isPermissaoFinanceiroTransferenciaEntreCaixas() {
		return permissaoFinanceiroTransferenciaEntreCaixas;
	}

	public void setPermissaoFinanceiroTransferenciaEntreCaixas(boolean permissaoFinanceiroTransferenciaEntreCaixas) {
		this.permissaoFinanceiroTransferenciaEntreCaixas = permissaoFinanceiroTransferenciaEntreCaixas;
	}

	public boolean isPermissaoFuncionarios() {
		return permissaoFuncionarios;
	}

	public void setPermissaoFuncionarios(boolean permissaoFuncionarios) {
		this.permissaoFuncionarios = permissaoFuncionarios;
	}

	public boolean isPermissaoInformacaoNutricional() {
		return permissaoInformacaoNutricional;
	}

	public void setPermissaoInformacaoNutricional(boolean permissaoInformacaoNutricional) {
		this.permissaoInformacaoNutricional = permissaoInformacaoNutricional;
	}

	public boolean isPermissaoKitProduto() {
		return permissaoKitProduto;
	}

	public void setPermissaoKitProduto(boolean permissaoKitProduto) {
		this.permissaoKitProduto = permissaoKitProduto;
	}

	public boolean isPermissaoParametrosImpostosNFSe() {
		return permissaoParametrosImpostosNFSe;
	}

	public void setPermissaoParametrosImpostosNFSe(boolean permissaoParametrosImpostosNFSe) {
		this.permissaoParametrosImpostosNFSe = permissaoParametrosImpostosNFSe;
	}

	public boolean isPermissaoReativarKitProdutos() {
		return permissaoReativarKitProdutos;
	}

	public void setPermissaoReativarKitProdutos(boolean permissaoReativarKitProdutos) {
		this.permissaoReativarKitProdutos = permissaoReativarKitProdutos;
	}

	public boolean isPermissaoReativarProdutos() {
		return permissaoReativarProdutos;
	}

	public void setPermissaoReativarProdutos(boolean permissaoReativarProdutos) {
		this.permissaoReativarProdutos = permissaoReativarProdutos;
	}

	public boolean isPermissaoRelatorioComissaoServico() {
		return permissaoRelatorioComissaoServico;
	}

	public void setPermissaoRelatorioComissaoServico(boolean permissaoRelatorioComissaoServico) {
		this.permissaoRelatorioComissaoServico = permissaoRelatorioComissaoServico;
	}

	public boolean isPermissaoRelatorioConferenciaCaixa() {
		return permissaoRelatorioConferenciaCaixa;
	}

	public void setPermissaoRelatorioConferenciaCaixa(boolean permissaoRelatorioConferenciaCaixa) {
		this.permissaoRelatorioConferenciaCaixa = permissaoRelatorioConferenciaCaixa;
	}

	public boolean isPermissaoRelatorioCteCst() {
		return permissaoRelatorioCteCst;
	}

	public void setPermissaoRelatorioCteCst(boolean permissaoRelatorioCteCst) {
		this.permissaoRelatorioCteCst = permissaoRelatorioCteCst;
	}

	public boolean isPermissaoRelatorioCteEmitidos() {
		return permissaoRelatorioCteEmitidos;
	}

	public void setPermissaoRelatorioCteEmitidos(boolean permissaoRelatorioCteEmitidos) {
		this.permissaoRelatorioCteEmitidos = permissaoRelatorioCteEmitidos;
	}

	public boolean isPermissaoRelatorioCteTomador() {
		return permissaoRelatorioCteTomador;
	}

	public void setPermissaoRelatorioCteTomador(boolean permissaoRelatorioCteTomador) {
		this.permissaoRelatorioCteTomador = permissaoRelatorioCteTomador;
	}

	public boolean isPermissaoRelatorioCteUsuario() {
		return permissaoRelatorioCteUsuario;
	}

	public void setPermissaoRelatorioCteUsuario(boolean permissaoRelatorioCteUsuario) {
		this.permissaoRelatorioCteUsuario = permissaoRelatorioCteUsuario;
	}

	public boolean isPermissaoRelatorioDRE() {
		return permissaoRelatorioDRE;
	}

	public void setPermissaoRelatorioDRE(boolean permissaoRelatorioDRE) {
		this.permissaoRelatorioDRE = permissaoRelatorioDRE;
	}

	public boolean isPermissaoRelatorioFichaCliente() {
		return permissaoRelatorioFichaCliente;
	}

	public void setPermissaoRelatorioFichaCliente(boolean permissaoRelatorioFichaCliente) {
		this.permissaoRelatorioFichaCliente = permissaoRelatorioFichaCliente;
	}

	/**
	 * Setter for the HistoricoPrecoCompra getter declared much earlier.
	 */
	public void setPermissaoRelatorioHistoricoPrecoCompra(boolean permissaoRelatorioHistoricoPrecoCompra) {
		this.permissaoRelatorioHistoricoPrecoCompra = permissaoRelatorioHistoricoPrecoCompra;
	}

	public boolean isPermissaoRelatorioInadimplencia() {
		return permissaoRelatorioInadimplencia;
	}

	public void setPermissaoRelatorioInadimplencia(boolean permissaoRelatorioInadimplencia) {
		this.permissaoRelatorioInadimplencia = permissaoRelatorioInadimplencia;
	}

	public boolean isPermissaoRelatorioMovimentacaoVenda() {
		return permissaoRelatorioMovimentacaoVenda;
	}

	public void setPermissaoRelatorioMovimentacaoVenda(boolean permissaoRelatorioMovimentacaoVenda) {
		this.permissaoRelatorioMovimentacaoVenda = permissaoRelatorioMovimentacaoVenda;
	}

	public boolean isPermissaoRelatorioNfcTributacaoMonofasica() {
		return permissaoRelatorioNfcTributacaoMonofasica;
	}

	public void setPermissaoRelatorioNfcTributacaoMonofasica(boolean permissaoRelatorioNfcTributacaoMonofasica) {
		this.permissaoRelatorioNfcTributacaoMonofasica = permissaoRelatorioNfcTributacaoMonofasica;
	}

	public boolean isPermissaoRelatorioNotaFiscalServico() {
		return permissaoRelatorioNotaFiscalServico;
	}

	public void setPermissaoRelatorioNotaFiscalServico(boolean permissaoRelatorioNotaFiscalServico) {
		this.permissaoRelatorioNotaFiscalServico = permissaoRelatorioNotaFiscalServico;
	}

	public boolean isPermissaoRelatorioNotasCompra() {
		return permissaoRelatorioNotasCompra;
	}

	public void setPermissaoRelatorioNotasCompra(boolean permissaoRelatorioNotasCompra) {
		this.permissaoRelatorioNotasCompra = permissaoRelatorioNotasCompra;
	}

	public boolean isPermissaoRelatorioOrdenServicosDetalhado() {
		return permissaoRelatorioOrdenServicosDetalhado;
	}

	public void setPermissaoRelatorioOrdenServicosDetalhado(boolean permissaoRelatorioOrdenServicosDetalhado) {
		this.permissaoRelatorioOrdenServicosDetalhado = permissaoRelatorioOrdenServicosDetalhado;
	}

	public boolean isPermissaoRelatorioProdutosAbaixoMinimo() {
		return permissaoRelatorioProdutosAbaixoMinimo;
	}

	public void setPermissaoRelatorioProdutosAbaixoMinimo(boolean permissaoRelatorioProdutosAbaixoMinimo) {
		this.permissaoRelatorioProdutosAbaixoMinimo = permissaoRelatorioProdutosAbaixoMinimo;
	}

	public boolean isPermissaoRelatorioProdutosInertes() {
		return permissaoRelatorioProdutosInertes;
	}

	public void setPermissaoRelatorioProdutosInertes(boolean permissaoRelatorioProdutosInertes) {
		this.permissaoRelatorioProdutosInertes = permissaoRelatorioProdutosInertes;
	}

	public boolean isPermissaoRelatorioProdutosOferta() {
		return permissaoRelatorioProdutosOferta;
	}

	public void setPermissaoRelatorioProdutosOferta(boolean permissaoRelatorioProdutosOferta) {
		this.permissaoRelatorioProdutosOferta = permissaoRelatorioProdutosOferta;
	}

	public boolean isPermissaoRelatorioProdutosVendidos() {
		return permissaoRelatorioProdutosVendidos;
	}

	public void setPermissaoRelatorioProdutosVendidos(boolean permissaoRelatorioProdutosVendidos) {
		this.permissaoRelatorioProdutosVendidos = permissaoRelatorioProdutosVendidos;
	}

	public boolean isPermissaoRelatorioRankClientes() {
		return permissaoRelatorioRankClientes;
	}

	public void setPermissaoRelatorioRankClientes(boolean permissaoRelatorioRankClientes) {
		this.permissaoRelatorioRankClientes = permissaoRelatorioRankClientes;
	}

	public boolean isPermissaoRelatorioRankingProdutosVendidos() {
		return permissaoRelatorioRankingProdutosVendidos;
	}

	public void setPermissaoRelatorioRankingProdutosVendidos(boolean permissaoRelatorioRankingProdutosVendidos) {
		this.permissaoRelatorioRankingProdutosVendidos = permissaoRelatorioRankingProdutosVendidos;
	}

	public boolean isPermissaoRelatorioServicoPeriodo() {
		return permissaoRelatorioServicoPeriodo;
	}

	public void setPermissaoRelatorioServicoPeriodo(boolean permissaoRelatorioServicoPeriodo) {
		this.permissaoRelatorioServicoPeriodo = permissaoRelatorioServicoPeriodo;
	}

	/**
	 * Reads permissao_relatorios_tabela_de_preco, distinct from the TabelaPreco switch that
	 * follows.
	 */
	public boolean isPermissaoRelatorioTabelaDePreco() {
		return permissaoRelatorioTabelaDePreco;
	}

	public void setPermissaoRelatorioTabelaDePreco(boolean permissaoRelatorioTabelaDePreco) {
		this.permissaoRelatorioTabelaDePreco = permissaoRelatorioTabelaDePreco;
	}

	public boolean isPermissaoRelatorioTabelaPreco() {
		return permissaoRelatorioTabelaPreco;
	}

	public void setPermissaoRelatorioTabelaPreco(boolean permissaoRelatorioTabelaPreco) {
		this.permissaoRelatorioTabelaPreco = permissaoRelatorioTabelaPreco;
	}

	public boolean isPermissaoRelatorioVendasPeriodoAnalitico() {
		return permissaoRelatorioVendasPeriodoAnalitico;
	}

	public void setPermissaoRelatorioVendasPeriodoAnalitico(boolean permissaoRelatorioVendasPeriodoAnalitico) {
		this.permissaoRelatorioVendasPeriodoAnalitico = permissaoRelatorioVendasPeriodoAnalitico;
	}

	public boolean isPermissaoRelatorioVendasPorCliente() {
		return permissaoRelatorioVendasPorCliente;
	}

	public void setPermissaoRelatorioVendasPorCliente(boolean permissaoRelatorioVendasPorCliente) {
		this.permissaoRelatorioVendasPorCliente = permissaoRelatorioVendasPorCliente;
	}

	public boolean isPermissaoSeguradora() {
		return permissaoSeguradora;
	}

	public void setPermissaoSeguradora(boolean permissaoSeguradora) {
		this.permissaoSeguradora = permissaoSeguradora;
	}

	public boolean isPermissaoTabelaPreco() {
		return permissaoTabelaPreco;
	}

	public void setPermissaoTabelaPreco(boolean permissaoTabelaPreco) {
		this.permissaoTabelaPreco = permissaoTabelaPreco;
	}

	public boolean isReativarClienteFornecedor() {
		return reativarClienteFornecedor;
	}

	public void setReativarClienteFornecedor(boolean reativarClienteFornecedor) {
		this.reativarClienteFornecedor = reativarClienteFornecedor;
	}

	public boolean isReativarConta() {
		return reativarConta;
	}

	public void setReativarConta(boolean reativarConta) {
		this.reativarConta = reativarConta;
	}

	public boolean isReativarFuncionarios() {
		return reativarFuncionarios;
	}

	public void setReativarFuncionarios(boolean reativarFuncionarios) {
		this.reativarFuncionarios = reativarFuncionarios;
	}

	public boolean isReativarGrupoReceitaDespesa() {
		return reativarGrupoReceitaDespesa;
	}

	public void setReativarGrupoReceitaDespesa(boolean reativarGrupoReceitaDespesa) {
		this.reativarGrupoReceitaDespesa = reativarGrupoReceitaDespesa;
	}

	public boolean isReativarInformacaoNutricional() {
		return reativarInformacaoNutricional;
	}

	public void setReativarInformacaoNutricional(boolean reativarInformacaoNutricional) {
		this.reativarInformacaoNutricional = reativarInformacaoNutricional;
	}

	public boolean isReativarMotorista() {
		return reativarMotorista;
	}

	public void setReativarMotorista(boolean reativarMotorista) {
		this.reativarMotorista = reativarMotorista;
	}

	public boolean isReativarNatureza() {
		return reativarNatureza;
	}

	public void setReativarNatureza(boolean reativarNatureza) {
		this.reativarNatureza = reativarNatureza;
	}

	public boolean isReativarSeguradora() {
		return reativarSeguradora;
	}

	public void setReativarSeguradora(boolean reativarSeguradora) {
		this.reativarSeguradora = reativarSeguradora;
	}

	/**
	 * Reads permissao_relatorio_inutilizacoes.
	 */
	public boolean isRelatorioInutilizacoes() {
		return relatorioInutilizacoes;
	}

	public void setRelatorioInutilizacoes(boolean relatorioInutilizacoes) {
		this.relatorioInutilizacoes = relatorioInutilizacoes;
	}

	/**
	 * Returns the description as the text form, so a Papel without a description returns null
	 * here.
	 */
	@Override
	public String toString() {
		return descricao;
	}
}
