package br.com.velvonor.ecf.dominio.modelo.usuario;

import br.com.velvonor.ecf.infraestrutura.persistencia.customizers.PapelCustomizer;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;

import org.eclipse.persistence.annotations.Customizer;

@Entity
@Customizer(PapelCustomizer.class)
public class Papel implements Serializable {


	@Column(name = "permissao_relatorios_media_projecao_vendas", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioMediaProjecaoVendas = true;
	public boolean isPermissaoRelatorioVendaFormaPagamento() {
		return permissaoRelatorioVendaFormaPagamento;
	}

	@Column(name = "permissao_relatorios_vendas_forma_pagamento", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioVendaFormaPagamento = true;
	public void setPermissaoRelatorioVendaFormaPagamento(boolean permissaoRelatorioVendaFormaPagamento) {
		this.permissaoRelatorioVendaFormaPagamento = permissaoRelatorioVendaFormaPagamento;
	}

	public boolean isPermissaoFinanceiroDepositoCaixaEmpresa() {
		return permissaoFinanceiroDepositoCaixaEmpresa;
	}

	@Column(name = "permissao_financeiro_deposito_caixa_empresa", columnDefinition = "boolean default true")
	private boolean permissaoFinanceiroDepositoCaixaEmpresa = true;


	@Column(name = "permissao_financeiro_consulta_contas_crediario", columnDefinition = "boolean default true")
	private boolean permissaoFinanceiroConsultaContasCrediario = true;

	@Column(name = "permissao_reativar_especies_volume", columnDefinition = "boolean default true")
	private boolean reativarEspeciesVolume = true;

	@Column(name = "permissao_credito_cliente", columnDefinition = "boolean default true")
	private boolean permissaoCreditoCliente = true;


	@Column(name = "emitir_cupom_fiscal", columnDefinition = "boolean default true")
	private boolean emitirCupomFiscal = true;

	@Column(name = "gerenciar_cupons_fiscais", columnDefinition = "boolean default true")
	private boolean gerenciarCuponsFiscais = true;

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

	@Column(name = "permissao_relatorios_cfe_emitidos", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioCfeEmitidos = true;
	public boolean isPermissaoRelatorioMediaProjecaoVendas() {
		return permissaoRelatorioMediaProjecaoVendas;
	}

	@Column(name = "permissao_relatorios_cfe_apuracao_icms", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioCfeApuracaoIcms = true;

	@Column(name = "permissao_relatorios_cfe_apuracao_pis", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioCfeApuracaoPis = true;

	@Column(name = "permissao_substituicao_ncm", columnDefinition = "boolean default true")
	private boolean permissaoSubstituicaoNCM = true;

	@Column(name = "permissao_relatorio_venda_vendedor", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioVendasVendedor = true;

	@Column(name = "permissao_relatorio_venda_marca", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioVendasMarca = true;

	@Column(name = "permissao_equipamento", columnDefinition = "boolean default true")
	private boolean permissaoEquipamento = true;

	@Column(name = "exportacao_informacoes_nutricionais_balanca", columnDefinition = "boolean default true")
	private boolean exportacaoInformacoesNutricionaisBalanca = true;

	@Column(name = "importar_parametros_ncm", columnDefinition = "boolean default true")
	private boolean importarParametrosNCM = true;

	@Column(name = "sincronizar_parametros_ncm", columnDefinition = "boolean default true")
	private boolean sincronizarParametrosNCM = true;

	@Column(name = "importar_tabela_cest", columnDefinition = "boolean default true")
	private boolean importarTabelaCEST = true;

	@Column(name = "importar_tabela_ibpt", columnDefinition = "boolean default true")
	private boolean importarTabelaIBPT = true;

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


	@Column(name = "registro_contatos", columnDefinition = "boolean default true")
	private boolean registroContatos = true;

	@Column(name = "permissao_situacoes", columnDefinition = "boolean default true")
	private boolean permissaoSituacoes = true;

	@Column(name = "permitissao_manifestacao_destinatario", columnDefinition = "boolean default true")
	private boolean permitissaoManifestacaoDestinatario = true;

	public void setEmitirCupomFiscal(boolean emitirCupomFiscal) {
		this.emitirCupomFiscal = emitirCupomFiscal;
	}

	public boolean isGerenciarCuponsFiscais() {
		return gerenciarCuponsFiscais;
	}

	public void setGerenciarCuponsFiscais(boolean gerenciarCuponsFiscais) {
		this.gerenciarCuponsFiscais = gerenciarCuponsFiscais;
	}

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

	public boolean isPermissaoFinanceiroConsultaContasCrediario() {
		return permissaoFinanceiroConsultaContasCrediario;
	}

	public void setPermissaoFinanceiroConsultaContasCrediario(boolean permissaoFinanceiroConsultaContasCrediario) {
		this.permissaoFinanceiroConsultaContasCrediario = permissaoFinanceiroConsultaContasCrediario;
	}

	public boolean isPermitissaoManifestacaoDestinatario() {
		return permitissaoManifestacaoDestinatario;
	}

	public boolean isPermissaoCreditoCliente() {
		return permissaoCreditoCliente;
	}

	public void setPermissaoCreditoCliente(boolean permissaoCreditoCliente) {
		this.permissaoCreditoCliente = permissaoCreditoCliente;
	}

	public boolean isEmitirCupomFiscal() {
		return emitirCupomFiscal;
	}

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

	public void setImportarTabelaCEST(boolean importarTabelaCST) {
		this.importarTabelaCEST = importarTabelaCST;
	}

	public boolean isImportarTabelaIBPT() {
		return importarTabelaIBPT;
	}

	public void setImportarTabelaIBPT(boolean importarTabelaIBPT) {
		this.importarTabelaIBPT = importarTabelaIBPT;
	}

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

	public void setPermissaoFinanceiroDepositoCaixaEmpresa(boolean permissaoFinanceiroDepositoCaixaEmpresa) {
		this.permissaoFinanceiroDepositoCaixaEmpresa = permissaoFinanceiroDepositoCaixaEmpresa;
	}

	public boolean isPermissaoFinanceiroCheque() {
		return permissaoFinanceiroCheque;
	}

	public void setPermissaoFinanceiroCheque(boolean permissaoFinanceiroCheque) {
		this.permissaoFinanceiroCheque = permissaoFinanceiroCheque;
	}

}
