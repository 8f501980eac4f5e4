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
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;
	@Column(nullable = false, length = 100, unique = true)
	@NotEmpty(message = "A descrição do papel deve ser informada")
	@Size(max = 100, message = "A descrição do papel pode conter no máximo 100 caracteres")
	private String descricao;
	@Column
	private boolean ativo = true;

	@Column(name = "permissao_lancar_empresa", columnDefinition = "boolean default true")
	private boolean lancarEmpresas = true;
	@Column(name = "permissao_reativar_empresa", columnDefinition = "boolean default true")
	private boolean reativarEmpresas = true;
	@Column(name = "permissao_ferramentas_backup_nf", columnDefinition = "boolean default true")
	private boolean permissaoFerramentasBackupNf = true;
	@Column(name = "permissao_lancar_produto_avulso", columnDefinition = "boolean default true")
	private boolean lancamentoProdutoAvulso = true;
	@Column(name = "permissao_conversor_estoque", columnDefinition = "boolean default true")
	private boolean conversorEstoque = true;
	@Column(name = "permissao_configuracao_alterar_senha", columnDefinition = "boolean default true")
	private boolean permissaoConfiguracaoAlterarSenha = true;
	@Column(name = "permissao_configuracao_editar_pref_sistema", columnDefinition = "boolean default true")
	private boolean permissaoConfiguracaoEditarPrefSis = true;

	@Column(name = "permissao_ecf_consignacao", columnDefinition = "boolean default true")
	private boolean permissaoEcfConsignacao = true;

	@Column(name = "permissao_relatorio_orcamento", columnDefinition = "boolean default true")
	private boolean relatorioOrcamento = true;
	@Column(name = "permissao_relatorio_pedido", columnDefinition = "boolean default true")
	private boolean relatorioPedido = true;

	@Column(name = "permissao_financeiro_gerenciar_duplicatas", columnDefinition = "boolean default true")
	private boolean permissaoFinanceiroGerenciarDuplicatas = true;

	@Column(name = "permissao_financeiro_contr_caixa_suprimento", columnDefinition = "boolean default true")
	private boolean permissaoFinanceiroContrCaixaSuprimento = true;

	@Column(name = "permissao_financeiro_contr_caixa_sangria", columnDefinition = "boolean default true")
	private boolean permissaoFinanceiroContrCaixaSangria = true;

	@Column(name = "permissao_financeiro_movimentacoes", columnDefinition = "boolean default true")
	private boolean permissaoFinanceiroMovimentacoes = true;

	@Column(name = "permissao_nota_emitir", columnDefinition = "boolean default true")
	private boolean permissaoNfEmitir = true;
	@Column(name = "permissao_nota_gerenciar", columnDefinition = "boolean default true")
	private boolean permissaoNfGerenciar = true;
	@Column(name = "permissao_nota_inutilizar", columnDefinition = "boolean default true")
	private boolean permissaoNfInutilizar = true;
	@Column(name = "permissao_nota_cancelar", columnDefinition = "boolean default true")
	private boolean permissaoNfCancelar = true;

	@Column(name = "permissao_lancar_orcamento", columnDefinition = "boolean default true")
	private boolean lancarOrcamento = true;
	@Column(name = "permissao_lancar_pedido", columnDefinition = "boolean default true")
	private boolean lancarPedido = true;
	@Column(name = "permissao_lancar_ordem_servico", columnDefinition = "boolean default true")
	private boolean lancarOrdemServico = true;
	@Column(name = "configuracao_parametros_empresa", columnDefinition = "boolean default true")
	private boolean configuracaoParamEmpresa = true;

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

	@Column(name = "configuracao_saldo_inicial_conta", columnDefinition = "boolean default true")
	private boolean configuracaoSaldoInicialConta = true;

	@Column(name = "configuracoes_parametros_integracao_contabilidade", columnDefinition = "boolean default true")
	private boolean configuracaoParametrosIntegracaoContabilidade = true;

	@Column(name = "configuracoes_enviar_log", columnDefinition = "boolean default true")
	private boolean ajudaEnviarLog = true;

	@Column(name = "ajuda_enviar_solicitacoes", columnDefinition = "boolean default true")
	private boolean ajudaEnviarSolicitacoes = true;

	@Column(name = "ajuda_visualizar_log", columnDefinition = "boolean default true")
	private boolean ajudaVisualizarLog = true;

	@Column(name = "conectar_caixa", columnDefinition = "boolean default true")
	private boolean conectarCaixa = true;

	@Column(name = "resumo_de_conta", columnDefinition = "boolean default true")
	private boolean resumoDeConta = true;

	@Column(name = "permitissao_manifestacao_destinatario", columnDefinition = "boolean default true")
	private boolean permitissaoManifestacaoDestinatario = true;

	@Column(name = "permissao_lancar_contador", columnDefinition = "boolean default false")
	private boolean lancarContador = false;

	@Column(name = "permissao_exportar_sped", columnDefinition = "boolean default false")
	private boolean permissaoExportarSped = false;

	@Column(name = "permissao_documento_fiscal", columnDefinition = "boolean default false")
	private boolean permissaoDocumentoFiscal = false;

	@Column(name = "permissao_emissao_nota_contabil", columnDefinition = "boolean default true")
	private boolean permissaoEmissaoNotaContabil = true;

	@Column(name = "permissao_conversor_auxiliar_venda", columnDefinition = "boolean default true")
	private boolean permissaoConversorAuxiliarVenda = true;

	@Column(name = "permissao_auditoria", columnDefinition = "boolean default true")
	private boolean permissaoAuditoria = true;

	@Column(name = "permissao_controle_auditoria", columnDefinition = "boolean default true")
	private boolean permissaoControleAuditoria = true;

	@Column(name = "permissao_relatorio_consignacao", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioConsignacao = true;

	@Column(name = "permissao_alterar_valor_fechamento_caixa", columnDefinition = "boolean default true")
	private boolean permissaoAlterarValorFechamentoCaixa=true;

	@Column(name = "permissao_relatorio_pedido_detalhado", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioPedidoDetalhado=true;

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

	@Column(name = "permissao_relatorio_analise_preparo_itens_gourmet", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioAnalisePreparoItensGourmet = true;

	@Column(name = "permissao_relatorio_cancelamento_itens_cliente", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioCancelamentoItensCliente = true;

	@Column(name = "reativar_grupo_impressao", columnDefinition = "boolean default true")
	private boolean reativarGrupoImpressao = true;

	@Column(name = "permissao_cadastro_facil_produto", columnDefinition = "boolean default false")
	private boolean permissaoCadastroFacilProduto = false;

	@Column(name = "permissao_parametro_fechamento_caixa", columnDefinition = "boolean default true")
	private boolean permissaoParametroFechamentoCaixa = true;

	@Column(name = "permissao_lancar_pedido_compra", columnDefinition = "boolean default true")
	private boolean permissaoLancarPedidoCompra = true;

	@Column(name = "permissao_relatorio_ncm_produto", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioNCMProduto = true;

	@Column(name = "permissao_relatorio_venda_comissao_vendedor", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioVendasComissaoVendedor = true;

	@Column(name = "permissao_relatorio_comissao_servico", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioComissaoServico = true;

	@Column(name = "permissao_relatorio_servico_resumo_servico", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioServicoResumoServico = true;

	@Column(name = "permissao_alterar_descricao_ponto_venda", columnDefinition = "boolean default true")
	private boolean permissaoAlterarDescricaoPontoVenda = true;

	@Column(name = "permissao_alterar_valor_unitario_ponto_venda", columnDefinition = "boolean default true")
	private boolean permissaoAlterarValorUnitarioPontoVenda = true;

	@Column(name = "permissao_ocultar_totalizadores_delivery", columnDefinition = "boolean default false")
	private boolean permissaoOcultarTotalizadoresDelivery = false;

	@Column(name = "permissao_ocultar_valores_pedidos", columnDefinition = "boolean default false")
	private boolean permissaoOcultarValoresPedidos = false;

	@Column(name = "permissao_parametro_orcamento", columnDefinition = "boolean default true")
	private boolean permissaoParametroOrcamento = true;

	@Column(name = "permissao_lancar_tara", columnDefinition = "boolean default true")
	private boolean permissaoLancarTara = true;

	@Column(name = "permissao_reativar_tara", columnDefinition = "boolean default true")
	private boolean permissaoReativarTara = true;

	@Column(name = "permissao_painel_informativo", columnDefinition = "boolean default true")
	private boolean permissaoPainelInformativo = true;

	@Column(name = "permissao_painel_do_gestor", columnDefinition = "boolean default true")
	private boolean permissaoPainelDoGestor = true;

	@Column(name = "permissao_relatorio_boleto_emitido", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioBoletosEmitidos = true;
	
	@Column(name = "permissao_reativar_relatorio_boleto_emitido", columnDefinition = "boolean default true")
	private boolean permissaoReativarRelatorioBoletosEmitidos = true;

	@Column(name = "permissao_relatorio_resumo_cartoes", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioResumoCartoes = true;

	@Column(name = "permissao_relatorio_resumo_vales", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioResumoVales = true;

	@Column(name = "permissao_relatorio_clientes_inertes", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioClientesInertes = true;

	@Column(name = "permissao_relatorio_taxa_servico", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioTaxaServico = true;

	@Column(name = "permissao_parametro_boleto", columnDefinition = "boolean default true")
	private boolean permissaoParametroBoletos = true;

	@Column(name = "permissao_parametro_gourmet", columnDefinition = "boolean default true")
	private boolean permissaoParametroGourmet = true;

	@Column(name = "permissao_relatorio_taxa_entrega_vendas", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioTaxaEntregaVendas = true;
	
	@Column(name = "permissao_parametro_backup", columnDefinition = "boolean default true")
	private boolean permissaoParametroBackup = true;

	@Column(name = "permissao_componentes_pizza", columnDefinition = "boolean default true")
	private boolean permissaoComponentesPizza = true;

	@Column(name = "permissao_componentes_pizza_desativados", columnDefinition = "boolean default true")
	private boolean permissaoComponentesPizzaDesativados = true;
	
	@Column(name = "permissao_ordem_coleta", columnDefinition = "boolean default true")
	private boolean permissaoOrdemColeta = true;

	@Column(name = "permissao_emitir_ordem_coleta", columnDefinition = "boolean default true")
	private boolean permissaoEmitirOrdemColeta = true;

	@Column(name = "permissao_relatorio_recebimentos_por_forma_pagamento", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioRecebimentoPorFormaPagamento = true;
	
	@Column(name = "permissao_relatorio_devolucoes_trocas_produtos", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioDevolucoesTrocasProdutos = true;
	
	@Column(name = "permissao_relatorio_resumo_entradas_saidas", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioResumoEntradasSaidas = true;

	@Column(name = "permissao_cotacao_moeda", columnDefinition = "boolean default true")
	private boolean permissaoCotacaoMoeda = true;

	@Column(name = "reativar_cotacao_moeda", columnDefinition = "boolean default true")
	private boolean reativarCotacaoMoeda = true;

	@Column(name = "permissão_estoque_com_custo", columnDefinition = "boolean default false")
	private boolean permissaoEstoqueComCusto = false;

	@Column(name = "permissao_visualizar_clientes", columnDefinition = "boolean default true")
	private boolean permissaoVisualizarClientes = true;

	@Column(name = "permissao_visualizar_fornecedores", columnDefinition = "boolean default true")
	private boolean permissaoVisualizarFornecedores = true;

	@Column(name = "permissao_visualizar_clientes_fornecedores", columnDefinition = "boolean default true")
	private boolean permissaoVisualizarClientesFornecedores = true;

	@Column(name = "permissao_relatorio_resumo_pix", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioResumoPix = true;

	@Column(name = "permissao_reajuste_total_estoque", columnDefinition = "boolean default true")
	private boolean permissaoReajusteTotalEstoque = true;

	@Column(name = "permissao_visualizar_dashboard", columnDefinition = "boolean default false")
	private boolean permissaoVisualizarDashboard = false;

	@Column(name = "permissao_visualizar_painel", columnDefinition = "boolean default true")
	private boolean permissaoVisualizarPainel = true;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public boolean isAtivo() {
		return ativo;
	}

	public void setAtivo(boolean ativo) {
		this.ativo = ativo;
	}

	public boolean isPermissaoAlterarDescricaoPontoVenda() {
		return permissaoAlterarDescricaoPontoVenda;
	}

	public void setPermissaoAlterarDescricaoPontoVenda(boolean permissaoAlterarDescricaoPontoVenda) {
		this.permissaoAlterarDescricaoPontoVenda = permissaoAlterarDescricaoPontoVenda;
	}

	public boolean isPermissaoFerramentasBackupNf() {
		return permissaoFerramentasBackupNf;
	}

	public void setPermissaoFerramentasBackupNf(boolean permissaoFerramentasBackupNf) {
		this.permissaoFerramentasBackupNf = permissaoFerramentasBackupNf;
	}

	public boolean isPermissaoConfiguracaoAlterarSenha() {
		return permissaoConfiguracaoAlterarSenha;
	}

	public void setPermissaoConfiguracaoAlterarSenha(boolean permissaoConfiguracaoAlterarSenha) {
		this.permissaoConfiguracaoAlterarSenha = permissaoConfiguracaoAlterarSenha;
	}

	public boolean isPermissaoConfiguracaoEditarPrefSis() {
		return permissaoConfiguracaoEditarPrefSis;
	}

	public void setPermissaoConfiguracaoEditarPrefSis(boolean permissaoConfiguracaoEditarPrefSis) {
		this.permissaoConfiguracaoEditarPrefSis = permissaoConfiguracaoEditarPrefSis;
	}

	public boolean isLancamentoProdutoAvulso() {
		return lancamentoProdutoAvulso;
	}

	public void setLancamentoProdutoAvulso(boolean lancamentoProdutoAvulso) {
		this.lancamentoProdutoAvulso = lancamentoProdutoAvulso;
	}

	public boolean isPermissaoRelatorioTaxaEntregaVendas() {
		return permissaoRelatorioTaxaEntregaVendas;
	}

	public void setPermissaoRelatorioTaxaEntregaVendas(boolean permissaoRelatorioTaxaEntregaVendas) {
		this.permissaoRelatorioTaxaEntregaVendas = permissaoRelatorioTaxaEntregaVendas;
	}

	public boolean isConversorEstoque() {
		return conversorEstoque;
	}

	public void setConversorEstoque(boolean conversorEstoque) {
		this.conversorEstoque = conversorEstoque;
	}

	public boolean isPermissaoEcfConsignacao() {
		return permissaoEcfConsignacao;
	}

	public void setPermissaoEcfConsignacao(boolean permissaoEcfConsignacao) {
		this.permissaoEcfConsignacao = permissaoEcfConsignacao;
	}

	public boolean isPermissaoFinanceiroGerenciarDuplicatas() {
		return permissaoFinanceiroGerenciarDuplicatas;
	}

	public void setPermissaoFinanceiroGerenciarDuplicatas(boolean permissaoFinanBaixaDupl) {
		this.permissaoFinanceiroGerenciarDuplicatas = permissaoFinanBaixaDupl;
	}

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

	public boolean isLancarOrcamento() {
		return lancarOrcamento;
	}

	public void setLancarOrcamento(boolean lancarOrcamento) {
		this.lancarOrcamento = lancarOrcamento;
	}

	public boolean isLancarPedido() {
		return lancarPedido;
	}

	public void setLancarPedido(boolean lancarPedido) {
		this.lancarPedido = lancarPedido;
	}

	public boolean isLancarOrdemServico() {
		return lancarOrdemServico;
	}

	public void setLancarOrdemServico(boolean lancarOrdemServico) {
		this.lancarOrdemServico = lancarOrdemServico;
	}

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

	public boolean isLancarEmpresas() {
		return lancarEmpresas;
	}

	public void setLancarEmpresas(boolean lancarEmpresas) {
		this.lancarEmpresas = lancarEmpresas;
	}

	public boolean isReativarEmpresas() {
		return reativarEmpresas;
	}

}
