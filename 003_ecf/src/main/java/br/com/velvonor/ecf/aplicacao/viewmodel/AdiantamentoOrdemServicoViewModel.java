/*
 * View model for service-order advances that adds factory methods on top of the inherited service.
 * It also keeps its own saldo value, which is zero by default.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.services.AdiantamentoOrdemServicoService;
import br.com.velvonor.ecf.dominio.modelo.ordemServico.AdiantamentoOrdemServico;
import br.com.velvonor.ecf.dominio.modelo.ordemServico.OrdemServico;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;

import java.math.BigDecimal;
import java.util.Date;

public class AdiantamentoOrdemServicoViewModel extends AdiantamentoOrdemServicoService {

	/**
	 * Independent of any advance's own saldo; newAdiantamento never changes it.
	 */
	private BigDecimal saldo = BigDecimal.ZERO;
	
	/**
	 * Shortcut for an advance with a value of zero.
	 */
	public AdiantamentoOrdemServico newAdiantamento(OrdemServico ordemServico, FormaPagamentoEnum formaPagamento) {
		return newAdiantamento(ordemServico, BigDecimal.ZERO, formaPagamento);
	}
	
	/**
	 * Builds an unsaved advance dated now for the logged-in company. Saldo starts equal to valor,
	 * so an advance of 50.00 opens with 50.00 still available. Nothing is persisted here.
	 */
	public AdiantamentoOrdemServico newAdiantamento(OrdemServico ordemServico, BigDecimal valor, FormaPagamentoEnum formaPagamento){
		AdiantamentoOrdemServico adiantamento = new AdiantamentoOrdemServico();
		adiantamento.setDataAdiantamento(new Date());
		adiantamento.setEmpresa(EmpresaHelper.getEmpresaLogada());
		adiantamento.setForma(formaPagamento);
		adiantamento.setOrdemServico(ordemServico);
		adiantamento.setValor(valor);
		adiantamento.setSaldo(valor);
		return adiantamento;
	}

	public BigDecimal getSaldo() {
		return saldo;
	}

	public void setSaldo(BigDecimal saldo) {
		this.saldo = saldo;
	}	

	
}
