package br.com.velvonor.ecf.dominio.modelo.usuario;

import br.com.velvonor.ecf.infraestrutura.persistencia.customizers.PapelCustomizer;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;

import org.eclipse.persistence.annotations.Customizer;

@Entity
@Customizer(PapelCustomizer.class)
public class Papel implements Serializable {

	@Column(name = "permissao_taxa_entrega", columnDefinition = "boolean default true")
	private boolean permissaoTaxaEntrega = true;

	// -------------- ESTOQUE --------------
	@Column(name = "permissao_relatorios_estoque_produto_inativo", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioEstoqueProdutoInAtivo = true;

	// -------------- CAIXA --------------
	@Column(name = "conectar_caixa", columnDefinition = "boolean default true")
	private boolean conectarCaixa = true;
	@Column(name = "resumo_de_conta", columnDefinition = "boolean default true")
	private boolean resumoDeConta = true;

	@Column(name = "permissao_configuracao_periodo_teste", columnDefinition = "boolean default true")
	private boolean permissaoConfiguracaoPeriodoTeste = true;

	@Column(name = "permitissao_manifestacao_destinatario", columnDefinition = "boolean default true")
	private boolean permitissaoManifestacaoDestinatario = true;

	// -------------- CONTADOR --------------
	@Column(name = "permissao_lancar_contador", columnDefinition = "boolean default false")
	private boolean lancarContador = false;
	@Column(name = "permissao_exportar_sped", columnDefinition = "boolean default false")
	private boolean permissaoExportarSped = false;
	@Column(name = "permissao_documento_fiscal", columnDefinition = "boolean default false")
	private boolean permissaoDocumentoFiscal = false;

	// -------------- AUXILIAR VENDA --------------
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
	private boolean permissaoAlterarValorFechamentoCaixa = true;

	// -------------- FINANCEIRO ----------------------
	@Column(name = "permissao_financeiro_vale_funcionario", columnDefinition = "boolean default true")
	private boolean permissaoFinanceiroValeFuncionario = true;



	public boolean isPermissaoFinanceiroValeFuncionario() {
		return permissaoFinanceiroValeFuncionario;
	}

	public void setPermissaoFinanceiroValeFuncionario(boolean permissaoFinanceiroValeFuncionario) {
		this.permissaoFinanceiroValeFuncionario = permissaoFinanceiroValeFuncionario;
	}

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

	public boolean isPermissaoRelatorioEstoqueProdutoInAtivo() {
		return permissaoRelatorioEstoqueProdutoInAtivo;
	}

	public void setPermissaoRelatorioEstoqueProdutoInAtivo(boolean permissaoRelatorioEstoqueProdutoInAtivo) {
		this.permissaoRelatorioEstoqueProdutoInAtivo = permissaoRelatorioEstoqueProdutoInAtivo;
	}

	public boolean isLancarContador() {
		return lancarContador;
	}

	public void setLancarContador(boolean lancarContador) {
		this.lancarContador = lancarContador;
	}

	public boolean isPermissaoExportarSped() {
		return permissaoExportarSped;
	}

	public void setPermissaoExportarSped(boolean permissaoExportarSped) {
		this.permissaoExportarSped = permissaoExportarSped;
	}

	public boolean isPermissaoDocumentoFiscal() {
		return permissaoDocumentoFiscal;
	}

	public void setPermissaoDocumentoFiscal(boolean permissaoDocumentoFiscal) {
		this.permissaoDocumentoFiscal = permissaoDocumentoFiscal;
	}

	public boolean isPermissaoAuditoria() {
		return permissaoAuditoria;
	}

	public void setPermissaoAuditoria(boolean permitissaoAuditoria) {
		this.permissaoAuditoria = permitissaoAuditoria;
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

	public boolean isPermissaoConfiguracaoPeriodoTeste() {
		return permissaoConfiguracaoPeriodoTeste;
	}

	public void setPermissaoConfiguracaoPeriodoTeste(boolean permissaoConfiguracaoPeriodoTeste) {
		this.permissaoConfiguracaoPeriodoTeste = permissaoConfiguracaoPeriodoTeste;
	}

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


	public boolean isReativarGrupoImpressao() {
		return reativarGrupoImpressao;
	}

	public void setReativarGrupoImpressao(boolean reativarGrupoImpressao) {
		this.reativarGrupoImpressao = reativarGrupoImpressao;
	}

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

	public boolean isPermissaoLancarPedidoCompra() {
		return permissaoLancarPedidoCompra;
	}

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

	@Column(name = "relatorio_cheques_emitidos", columnDefinition = "boolean default true")
	private boolean relatorioChequesEmitidos = true;
	@Column(name = "relatorio_cheques_recebidos", columnDefinition = "boolean default true")
	private boolean relatorioChequesRecebidos = true;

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

	@Column(name = "relatorio_extrato_bancario", columnDefinition = "boolean default true")
	private boolean relatorioExtratoBancario = true;

	@Column(name = "relatorio_extrato_contas", columnDefinition = "boolean default true")
	private boolean relatorioExtratoContas = true;

	@Column(name = "relatorio_auditoria_conta", columnDefinition = "boolean default true")
	private boolean relatorioAuditoriaConta = true;

	@Column(name = "relatorio_grafico_contas", columnDefinition = "boolean default true")
	private boolean relatorioGraficoContas = true;

	@Column(name = "relatorio_desempenho_financeiro", columnDefinition = "boolean default true")
	private boolean relatorioDesempenhoFinanceiro = true;

	@Column(name = "relatorio_movimentacoes_bancarias", columnDefinition = "boolean default true")
	private boolean relatorioMovimentacoesBancarias = true;

	@Column(name = "relatorio_recibos_emitidos", columnDefinition = "boolean default true")
	private boolean relatorioRecibosEmitidos = true;

	@Column(name = "relatorio_movimentacao_financeira", columnDefinition = "boolean default true")
	private boolean relatorioMovimentacaoFinanceira = true;

	public boolean isRelatorioEstoqueProdutosPorDepartamento() {
		return relatorioEstoqueProdutosPorDepartamento;
	}

	public void setRelatorioEstoqueProdutosPorDepartamento(boolean relatorioEstoqueProdutosPorDepartamento) {
		this.relatorioEstoqueProdutosPorDepartamento = relatorioEstoqueProdutosPorDepartamento;
	}

	@Column(name = "relatorio_produtos_departamento", columnDefinition = "boolean default true")
	private boolean relatorioEstoqueProdutosPorDepartamento = true;
}
