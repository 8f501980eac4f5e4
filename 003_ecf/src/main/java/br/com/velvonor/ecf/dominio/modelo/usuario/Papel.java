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

	@Column
	private boolean ativo = true;
	
	@Column(name = "permissao_lancar_empresa", columnDefinition = "boolean default true")
	private boolean lancarEmpresas = true;
	
	@Column(name = "permissao_reativar_empresa", columnDefinition = "boolean default true")
	private boolean reativarEmpresas = true;
	
	@Column(name = "permissao_lancar_usuario", columnDefinition = "boolean default true")
	private boolean lancarUsuario = true;
	
	@Column(name = "permissao_reativar_usuario", columnDefinition = "boolean default true")
	private boolean reativarUsuarios = true;
	
	@Column(name = "permissao_excluir_conta", columnDefinition = "boolean default true")
	private boolean exclusaoConta = false;
	
	@Column(name = "permissao_lancar_papel", columnDefinition = "boolean default true")
	private boolean lancarPapel = true;
	
	@Column(name = "permissao_reativar_papel", columnDefinition = "boolean default true")
	private boolean reativarPapel = true;
	
	@Column(name = "permissao_lancar_transportadores", columnDefinition = "boolean default true")
	private boolean lancarTransportadores = true;
	
	@Column(name = "permissao_reativar_transportadores", columnDefinition = "boolean default true")
	private boolean reativarTransportadores= true;
	
	@Column(name = "permissao_lancar_certificado", columnDefinition = "boolean default true")
	private boolean lancarCertificado = true;
	
	@Column(name = "permissao_lancar_campos_adicionais", columnDefinition = "boolean default true")
	private boolean lancarCamposAdicionais = true;
	
	@Column(name = "permissao_reativar_campos_adicionais", columnDefinition = "boolean default true")
	private boolean reativarCamposAdicionais = true;
	
	@Column(name = "permissao_lancar_banco_agencia", columnDefinition = "boolean default true")
	private boolean lancarBancoAgencia = true;
	
	@Column(name = "permissao_reativar_banco_agencia", columnDefinition = "boolean default true")
	private boolean reativarBancoAgencia = true;
	
	@Column(name = "permissao_ferramentas_backup_nf", columnDefinition = "boolean default true")
	private boolean permissaoFerramentasBackupNf = true;
	
	@Column(name = "permissao_exportar_arquivo_balanca", columnDefinition = "boolean default true")
	private boolean exportacaoArquivoBalanca = true;

	@Column(name = "permissao_integracao_pro_vendas", columnDefinition = "boolean default false")
	private boolean permissaoIntegracaoProVendas = true;

	@Column(name = "permissao_exportar_receituario", columnDefinition = "boolean default true")
	private boolean exportacaoReceituario = true;

	@Column(name = "permissao_emitir_etiquetas", columnDefinition = "boolean default true")
	private boolean permissaoEmitirEtiquetas = true;

	@Column(name = "permissao_lancar_produto_avulso", columnDefinition = "boolean default true")
	private boolean lancamentoProdutoAvulso = true;

	@Column(name = "permissao_conversor_estoque", columnDefinition = "boolean default true")
	private boolean conversorEstoque = true;

	@Column(name = "permissao_editar_produto", columnDefinition = "boolean default true")
	private boolean edicaoProduto = true;

	@Column(name = "permissao_importar_csv", columnDefinition = "boolean default true")
	private boolean importarCsv = true;

	@Column(name = "permissao_departamento", columnDefinition = "boolean default true")
	private boolean permissaoDepartamento = true;

	@Column(name = "permissao_serie", columnDefinition = "boolean default true")
	private boolean permissaoCadastrarSerie = true;

	@Column(name = "permissao_reativar_departamento", columnDefinition = "boolean default true")
	private boolean reativarDepartamentos = true;

	@Column(name = "permissao_marca", columnDefinition = "boolean default true")
	private boolean permissaoMarca = true;

	@Column(name = "permissao_reativar_marca", columnDefinition = "boolean default true")
	private boolean reativarMarca = true;
	
	@Column(name = "permissao_origem", columnDefinition = "boolean default true")
	private boolean permissaoOrigem = true;

	@Column(name = "permissao_reativar_origem", columnDefinition = "boolean default true")
	private boolean reativarOrigem = true;
	
	@Column(name = "permissao_subdepartamento", columnDefinition = "boolean default true")
	private boolean permissaoSubdepartamento = true;

	@Column(name = "permissao_reativar_subdepartamento", columnDefinition = "boolean default true")
	private boolean reativarSubdepartamentos = true;

	@Column(name = "permissao_unidade_medida", columnDefinition = "boolean default true")
	private boolean permissaoUnidadeMedida = true;

	@Column(name = "permissao_reativar_unidade_medida", columnDefinition = "boolean default true")
	private boolean reativarUnidadeMedida = true;

	@Column(name = "permissao_cliente_fornecedor", columnDefinition = "boolean default true")
	private boolean permissaoClienteFornecedor = true;

	@Column(name = "permissao_reativar_cliente_fornecedor", columnDefinition = "boolean default true")
	private boolean reativarClienteFornecedor = true;

	@Column(name = "permissao_funcionarios", columnDefinition = "boolean default true")
	private boolean permissaoFuncionarios = true;

	@Column(name = "permissao_reativar_funcionarios", columnDefinition = "boolean default true")
	private boolean reativarFuncionarios = true;

	@Column(name = "permissao_seguradora", columnDefinition = "boolean default true")
	private boolean permissaoSeguradora = true;

	@Column(name = "permissao_reativar_seguradora", columnDefinition = "boolean default true")
	private boolean reativarSeguradora = true;
	
	@Column(name = "permissao_informacao_nutricional", columnDefinition = "boolean default true")
	private boolean permissaoInformacaoNutricional = true;

	@Column(name = "permissao_reativar_informacao_nutricional", columnDefinition = "boolean default true")
	private boolean reativarInformacaoNutricional = true;

	@Column(name = "permissao_tabela_preco", columnDefinition = "boolean default true")
	private boolean permissaoTabelaPreco = true;

	@Column(name = "permissao_oferta_produtos", columnDefinition = "boolean default true")
	private boolean permissaoOfertaProdutos = true;

	@Column(name = "permissao_reativar_oferta_produtos", columnDefinition = "boolean default true")
	private boolean reativarOfertaProdutos = true;

	@Column(name = "permissao_balanca", columnDefinition = "boolean default true")
	private boolean permissaoBalanca = true;

	@Column(name = "permissao_grupo_impressao", columnDefinition = "boolean default true")
	private boolean permissaoGrupoImpressao = true;

	@Column(name = "permissao_taxa_entrega", columnDefinition = "boolean default true")
	private boolean permissaoTaxaEntrega = true;

	@Column(name = "permissao_reativar_taxa_entrega", columnDefinition = "boolean default true")
	private boolean reativarTaxaEntrega = true;

	@Column(name = "permissao_entregador", columnDefinition = "boolean default true")
	private boolean permissaoEntregador = true;

	@Column(name = "permissao_reativar_entregador", columnDefinition = "boolean default true")
	private boolean reativarEntregador = true;

	@Column(name = "permissao_adicional_produto", columnDefinition = "boolean default true")
	private boolean permissaoAdicionalProduto = true;

	@Column(name = "permissao_reativar_adicional_produto", columnDefinition = "boolean default true")
	private boolean reativarAdicionalProduto = true;

	@Column(name = "permissao_delivery", columnDefinition = "boolean default false")
	private boolean permissaoDelivery = false;

	@Column(name = "permissao_gerenciar_delivery", columnDefinition = "boolean default false")
	private boolean permissaoGerenciarDelivery = false;

	@Column(name = "permissao_relatorio_entregas", columnDefinition = "boolean default false")
	private boolean permissaoRelatorioEntregas = false;

	@Column(name = "permissao_relatorio_taxa_entrega", columnDefinition = "boolean default false")
	private boolean permissaoRelatorioTaxaDeEntregas = false;

	@Column(name = "permissao_relatorio_oferta_produtos", columnDefinition = "boolean default false")
	private boolean permissaoRelatorioOfertaProdutos = false;

	@Column(name = "permissao_visualisar_dependente", columnDefinition = "boolean default true")
	private boolean permissaoVisualizarDependente = true;

	@Column(name = "permissao_conta", columnDefinition = "boolean default true")
	private boolean permissaoConta = true;

	@Column(name = "reativar_conta", columnDefinition = "boolean default true")
	private boolean reativarConta = true;

	@Column(name = "permissao_natureza", columnDefinition = "boolean default true")
	private boolean permissaoNatureza = true;

	@Column(name = "reativar_natureza", columnDefinition = "boolean default true")
	private boolean reativarNatureza = true;

	@Column(name = "permissao_grupos_receita_despesa", columnDefinition = "boolean default true")
	private boolean permissaoGrupoReceitaDespesa = true;

	@Column(name = "reativar_grupos_receita_despesa", columnDefinition = "boolean default true")
	private boolean reativarGrupoReceitaDespesa = true;

	@Column(name = "permissao_mesa", columnDefinition = "boolean default true")
	private boolean permissaoMesa = true;

	@Column(name = "permissao_reativar_mesa", columnDefinition = "boolean default true")
	private boolean reativarMesa = true;

	@Column(name = "permissao_cartao_consumo", columnDefinition = "boolean default true")
	private boolean permissaoCartaoConsumo = true;

	@Column(name = "permissao_reativar_cartao_consumo", columnDefinition = "boolean default true")
	private boolean reativarCartaoConsumo = true;

	@Column(name = "lancar_produtos_disponiveis", columnDefinition = "boolean default true")
	private boolean lancarProdutosDisponiveis = true;

	@Column(name = "permissao_reativar_produtos", columnDefinition = "boolean default true")
	private boolean permissaoReativarProdutos = true;

	@Column(name = "permissao_kit_produto", columnDefinition = "boolean default true")
	private boolean permissaoKitProduto = true;

	@Column(name = "permissao_reativar_kit_produtos", columnDefinition = "boolean default true")
	private boolean permissaoReativarKitProdutos = true;

	@Column(name = "permissao_agenda_compromisso", columnDefinition = "boolean default true")
	private boolean permissaoAgendaCompromisso = true;

	@Column(name = "permissao_configuracao_liberacao_modulos", columnDefinition = "boolean default true")
	private boolean permissaoConfiguracaoLiberacaoModulos = true;

	@Column(name = "permissao_configuracao_alterar_senha", columnDefinition = "boolean default true")
	private boolean permissaoConfiguracaoAlterarSenha = true;

	@Column(name = "permissao_configuracao_editar_pref_sistema", columnDefinition = "boolean default true")
	private boolean permissaoConfiguracaoEditarPrefSis = true;

	@Column(name = "permissao_configuracao_periodo_teste", columnDefinition = "boolean default true")
	private boolean permissaoConfiguracaoPeriodoTeste = true ;

	@Column(name = "permissao_backup_banco", columnDefinition = "boolean default true")
	private boolean permissaoBackupBanco= true;

	@Column(name = "permissao_historico_backup_banco", columnDefinition = "boolean default true")
	private boolean permissaoHistoricoBackupBanco = true;

	@Column(name = "permissao_vender_abrir_auxiliar_venda", columnDefinition = "boolean default true")
	private boolean permissaoVendaAbrirAuxiliarVenda = true;

	@Column(name = "permissao_vender_consulta_venda_auxiliar", columnDefinition = "boolean default true")
	private boolean permissaoVendaConsultaVendaAuxiliar = true;

	@Column(name = "permissao_ecf_consignacao", columnDefinition = "boolean default true")
	private boolean permissaoEcfConsignacao = true;

	@Column(name = "permissao_relatorio_vendas_fornecedor", columnDefinition = "boolean default false")
	private boolean permissaoRelatorioVendasFornecedor = false; 

	@Column(name = "permissao_relatorios_usuarios_ativas", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioUsuariosAtivas = true;

	@Column(name = "permissao_relatorios_clientes", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioClientes = true;

	@Column(name = "permissao_relatorios_espelho_livro_caixa", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioEspelhoLivroCaixa = true;

	@Column(name = "permissao_relatorios_resumo_de_caixa", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioResumoDeCaixa = true;

	@Column(name = "permissao_relatorios_equipamento", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioEquipamento = true;

	@Column(name = "permissao_relatorios_moviementacao_caixa", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioMovimentacaoCaixa= true;

	@Column(name = "permissao_relatorios_saldo_inicial", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioSaldoInicial = true;	

	@Column(name = "permissao_relatorios_conferencia_caixa", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioConferenciaCaixa = true;

	@Column(name = "permissao_relatorios_produtos_custo_lucro", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioProdutosCustoLucro = true;

	@Column(name = "permissao_relatorios_vendas_departamento", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioVendasDepartamento = true;

	@Column(name = "permissao_relatorios_vendas_periodo_analitico", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioVendasPeriodoAnalitico = true;

	@Column(name = "permissao_relatorios_detalhamento_nota_fiscal", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioDetalhamentoNotaFiscal = true;

	@Column(name = "permissao_relatorios_historico_preco_compra", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioHistoricoPrecoCompra = true;

	@Column(name = "permissao_relatorios_ranking_produtos_vendidos", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioRankingProdutosVendidos = true;

	@Column(name = "permissao_relatorios_produtos_vendidos", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioProdutosVendidos = true;

	@Column(name = "permissao_relatorios_media_projecao_vendas", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioMediaProjecaoVendas = true;

	@Column(name = "permissao_relatorios_vendas_por_cliente", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioVendasPorCliente = true ;

	@Column(name = "permissao_relatorios_notas_compra", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioNotasCompra = true;

	@Column(name = "permissao_relatorios_ficha_cliente", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioFichaCliente = true ;

	@Column(name = "permissao_relatorios_rank_clientes", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioRankClientes = true;

	@Column(name = "permissao_relatorios_inadimplencia", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioInadimplencia = true;

	@Column(name = "permissao_relatorios_movimentacao_venda", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioMovimentacaoVenda = true;

	@Column(name = "permissao_relatorios_dre", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioDRE = true;

	@Column(name = "permissao_relatorios_vendas_forma_pagamento", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioVendaFormaPagamento = true;

	@Column(name = "permissao_relatorios_resumo_caixa", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioResumoCaixa = true;

	@Column(name = "permissao_relatorios_sangria_caixa", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioSangriaCaixa = true;

	@Column(name = "permissao_relatorios_servico_resposavel", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioServicoResponsavel = true ;

	@Column(name = "permissao_relatorios_compromissos", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioCompromissos = true ;

	@Column(name = "permissao_relatorios_parametro_empresa", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioParametroEmpresa = true ;

	@Column(name = "permissao_relatorios_registro_inventario", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioRegistroInventario = true;

	@Column(name = "permissao_relatorios_estoque_produto_ativo", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioEstoqueProdutoAtivo = true ;

	@Column(name = "permissao_relatorios_exportar_dados", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioExportarDados = true ;

	@Column(name = "permissao_relatorios_estoque_produto_negativo", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioEstoqueProdutoNegativo = true ;

	@Column(name = "permissao_relatorios_estoque_produto_inativo", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioEstoqueProdutoInAtivo = true ;
	
	@Column(name = "permissao_relatorios_estoque_produto_nao_parametrizado", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioEstoqueProdutoNaoParametrizado = true;
	
	@Column(name = "permissao_relatorio_produtos_por_lote", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioProdutosPorLote = true;
	
	@Column(name = "permissao_relatorios_estoque_movimentacao_manual", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioEstoqueMovimentacaoManual = true;
	
	@Column(name = "permissao_relatorios_estoque_movimentacao_detalhado", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioEstoqueMovimentacaoDetalhado = true;
	
	@Column(name = "permissao_relatorios_produtos_abaixo_minimo", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioProdutosAbaixoMinimo = true;
	
	@Column(name = "permissao_relatorios_produtos_validade", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioProdutosValidade = true ;
	
	@Column(name = "permissao_relatorios_controle_validade", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioControleValidade = true;
	
	@Column(name = "permissao_relatorios_produtos_inertes", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioProdutosInertes = true ;

	@Column(name = "permissao_relatorios_tabela_preco", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioTabelaPreco = true ;

	@Column(name = "permissao_relatorios_tabela_de_preco", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioTabelaDePreco = true;

	@Column(name = "permissao_relatorios_produtos_oferta", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioProdutosOferta = true;

	@Column(name = "permissao_relatorios_produtos_reservados", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioProdutosReservados = true ;

	@Column(name = "permissao_relatorios_nota_usuario_analitico", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioNotaUsuarioAnalitico = true ;

	@Column(name = "permissao_relatorios_nota_vendedor_analitico", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioNotaVendedorAnalitico = true;

	@Column(name = "permissao_relatorios_nota_cliente_analitico", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioNotaClienteAnalitico = true ;

	@Column(name = "permissao_relatorios_nota_cliente_sintetico", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioNotaClienteSintetico = true ;

	@Column(name = "permissao_relatorios_nota_duplicatas_vencidas", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioNotaDuplicataVencida = true;

	@Column(name = "permissao_relatorios_nota_duplicatas_paga", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioNotaDuplicataPaga = true;

	@Column(name = "permissao_relatorio_orcamento", columnDefinition = "boolean default true")
	private boolean relatorioOrcamento = true;

	@Column(name = "permissao_relatorio_pedido", columnDefinition = "boolean default true")
	private boolean relatorioPedido = true;

	@Column(name = "permissao_relatorio_notaperiodo", columnDefinition = "boolean default true")
	private boolean relatorioNotaPorPeriodo = true;

	@Column(name = "permissao_relatorio_inutilizacoes", columnDefinition = "boolean default true")
	private boolean relatorioInutilizacoes = true;

	@Column(name = "permissao_financeiro_gerenciar_duplicatas", columnDefinition = "boolean default true")
	private boolean permissaoFinanceiroGerenciarDuplicatas = true;

	@Column(name = "permissao_financeiro_contr_caixa_suprimento", columnDefinition = "boolean default true")
	private boolean permissaoFinanceiroContrCaixaSuprimento = true;
}
