package br.com.velvonor.ecf.dominio.modelo.usuario;

import br.com.velvonor.ecf.infraestrutura.persistencia.customizers.PapelCustomizer;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;

import org.eclipse.persistence.annotations.Customizer;

@Entity
@Customizer(PapelCustomizer.class)
public class Papel implements Serializable{
	
	@Column(name = "permissao_oferta_produtos", columnDefinition = "boolean default true")
	private boolean permissaoOfertaProdutos = true;
	
	@Column(name = "permissao_reativar_oferta_produtos", columnDefinition = "boolean default true")
	private boolean reativarOfertaProdutos = true;
	
	@Column(name = "permissao_relatorio_oferta_produtos", columnDefinition = "boolean default false")
	private boolean permissaoRelatorioOfertaProdutos = false;
	
	@Column(name = "permissao_relatorio_vendas_fornecedor", columnDefinition = "boolean default false")
	private boolean permissaoRelatorioVendasFornecedor = false;
	
	@Column(name = "permissao_relatorios_registro_inventario", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioRegistroInventario = true;
	
	@Column(name = "permissao_financeiro_boletos_gerados", columnDefinition = "boolean default true")
	private boolean permissaoFinanceiroBoletosGerados = true;
	
	@Column(name = "permissao_financeiro_arquivo_remessa", columnDefinition = "boolean default true")
	private boolean permissaoFinanceiroArquivoRemessa = true;
	
	@Column(name = "permissao_financeiro_historico_arquivo_remessa", columnDefinition = "boolean default true")
	private boolean permissaoFinanceiroHistoricoArquivoRemessa = true;
	
	@Column(name = "permissao_financeiro_arquivo_retorno", columnDefinition = "boolean default true")
	private boolean permissaoFinanceiroArquivoRetorno = true;
	
	@Column(name = "permissao_financeiro_saldo_conta", columnDefinition = "boolean default true")
	private boolean permissaoSaldoConta = true;
	
	@Column(name = "permissao_lancar_tipo_ordem_servico", columnDefinition = "boolean default true")
	private boolean lancarTipoOrdemServico = true;
		
	@Column(name = "permissao_reativar_tipo_ordem_servico", columnDefinition = "boolean default true")
	private boolean reativarTipoOrdemServico = true;

	@Column(name = "permissao_lancar_pedido_compra", columnDefinition = "boolean default true")
	private boolean permissaoLancarPedidoCompra = true;
	
	@Column(name = "permissao_relatorio_ncm_produto", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioNCMProduto = true;
	
	@Column(name = "permissao_relatorio_venda_comissao_vendedor", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioVendasComissaoVendedor = true;
	
	@Column(name = "permissao_relatorio_servico_resumo_servico", columnDefinition = "boolean default true")
	private boolean permissaoRelatorioServicoResumoServico = true;
	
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
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.id == null) ? 0 : this.id.hashCode());
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (this.getClass() != obj.getClass()) {
			return false;
		}
		final Papel other = (Papel) obj;
		if (this.id == null) {
			if (other.id != null) {
				return false;
			}
		} else if (!this.id.equals(other.id)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return descricao;
	}
	
}
