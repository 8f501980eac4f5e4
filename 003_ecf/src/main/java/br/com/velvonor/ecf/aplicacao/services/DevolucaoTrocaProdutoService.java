/*
 * Keeps one current devolution/exchange record for saving, deleting and dirty checks, and sends
 * every query to a repository taken from the injector on each call. Most period finders pass the
 * start date through DateHelper.zerarHoras and the end date through DateHelper.ultimaHoras before
 * querying; findAllPeriodoOptimized does not. gerarContas turns the installments of a payment form
 * into receivable accounts. For credit or debit card forms it also asks
 * calcularValorLiquidoParcelaCartao for the machine fee rates that apply. The no-argument
 * salvar(), excluir() and isDirty() all act on the record set through setDevolucaoTroca, so it
 * must be set before they are called.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.utils.Triple;
import br.com.velvonor.ecf.aplicacao.viewmodel.ContaPagarReceberViewModel;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.PagarReceberEnum;
import br.com.velvonor.ecf.dominio.modelo.devolucaoProduto.DevolucaoTrocaProduto;
import br.com.velvonor.ecf.dominio.modelo.devolucaoProduto.DevolucaoTrocaProdutoRepository;
import br.com.velvonor.ecf.dominio.modelo.devolucaoProduto.FormaPagamentoDevolucaoProduto;
import br.com.velvonor.ecf.dominio.modelo.devolucaoProduto.ParcelaPagamentoDevolucaoTroca;
import br.com.velvonor.ecf.dominio.modelo.maquinaCartao.ParametroMaquina;
import br.com.velvonor.ecf.dominio.modelo.maquinaCartao.TipoCreditoEnum;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.IFormaPagamento;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public class DevolucaoTrocaProdutoService extends VelvonorService<DevolucaoTrocaProduto> {

	/**
	 * The current record used by salvar(), excluir() and isDirty(); it stays null until
	 * setDevolucaoTroca is called.
	 */
	protected DevolucaoTrocaProduto devolucaoTroca;

	@Override
	protected DevolucaoTrocaProdutoRepository getRepository() {
		// The repository is looked up again on every call and is not kept in a field.
		return getInjector().getInstance(DevolucaoTrocaProdutoRepository.class);
	}

	@Override
	public boolean isDirty() {
		return isDirtyObject(this.devolucaoTroca);
	}

	public void salvar() {
		this.getRepository().saveOrUpdate(this.devolucaoTroca);
	}

	public void salvar(DevolucaoTrocaProduto devolucao) {
		this.getRepository().saveOrUpdate(devolucao);
	}

	public void excluir() {
		this.getRepository().delete(this.devolucaoTroca);
	}

	public DevolucaoTrocaProduto find(Long id) {
		return this.getRepository().find(id);
	}

	public List<DevolucaoTrocaProduto> findAll() {
		return this.getRepository().findAll();
	}

	public List<DevolucaoTrocaProduto> findAllCanceladas() {
		return this.getRepository().findAllCancelados();
	}

	public List<DevolucaoTrocaProduto> findCanceladasPeriodo(Date dataInicial, Date dataFinal) {
		// The day bounds are adjusted here, so callers can pass dates that include a time of day.
		return this.getRepository().findCanceladasPeriodo(DateHelper.zerarHoras(dataInicial), DateHelper.ultimaHoras(dataFinal));
	}

	public List<DevolucaoTrocaProduto> findAllConcluidas() {
		return this.getRepository().findAllConcluidas();
	}

	public List<DevolucaoTrocaProduto> findConcluidasPeriodo(Date dataInicial, Date dataFinal) {
		return this.getRepository().findConcluidasPeriodo(DateHelper.zerarHoras(dataInicial), DateHelper.ultimaHoras(dataFinal));
	}

	public DevolucaoTrocaProduto getDevolucaoTroca() {
		return this.devolucaoTroca;
	}

	public void setDevolucaoTroca(DevolucaoTrocaProduto devolucaoTroca) {
		this.devolucaoTroca = devolucaoTroca;
	}

	/**
	 * Returns null, not an empty list, when the form has no installments, so callers must check
	 * for it. Otherwise it builds one RECEBER account per installment, in list order. Each account
	 * is numbered from the next document number: installment 1 gets that number and installment n
	 * adds n-1 to it. For example, with a next number of 100, installment 3 gets 102.
	 */
	public List<ContaPagarReceber> gerarContas(FormaPagamentoDevolucaoProduto formaPgto) {

		// Counted only once, on the first card installment, and stays 0 for any other payment
		// form; it is the installment count used in the fee lookup.
		int quantidadeTotalParcelas = 0;

		if(formaPgto.getParcelas() == null || formaPgto.getParcelas().isEmpty()) {
			return null;
		}

		List<ContaPagarReceber> contas = Lists.newArrayList();

		for (ParcelaPagamentoDevolucaoTroca parcela : formaPgto.getParcelas()) {
			ContaPagarReceber contaPagarReceber = new ContaPagarReceber();
			contaPagarReceber.setFormaPagamento(formaPgto.getForma());
			// The machine's bank account is set only when a machine is present and the form is a
			// credit or debit card; every other case gets null.
			contaPagarReceber.setContaBaixa(formaPgto.getMaquinaCartao() != null && 
					(formaPgto.getForma().equals(FormaPagamentoEnum.CARTAOCREDITO) || formaPgto.getForma().equals(FormaPagamentoEnum.CARTAODEBITO)) ?
					formaPgto.getMaquinaCartao().getContaBancaria() : null);
			contaPagarReceber.setDataVencimento(parcela.getDataVencimento());
			contaPagarReceber.setTipo(PagarReceberEnum.RECEBER);
			contaPagarReceber.setOrigem(new OrigemService().findByDescricao("Devolução/Troca"));
			contaPagarReceber.setNrParcela(parcela.getNumeroParcela());
			contaPagarReceber.setClienteFornecedor(formaPgto.getClifor());
			contaPagarReceber.setEmpresa(EmpresaHelper.getEmpresaLogada());
			contaPagarReceber.setGrupoDespesaReceita(PreferenciaHelper.getPreferenciaEmpresaLogada().getGrupoPadraoDevolucao());
			contaPagarReceber.setNatureza(PreferenciaHelper.getPreferenciaEmpresaLogada().getNaturezaPadraoDevolucao());
			// getProximoNumDevolucao queries the repository again for each installment, so every
			// account's text carries the repository's last number plus one at that moment.
			contaPagarReceber.setObservacao(new StringBuilder("Conta oriunda de devolução/troca de produtos Nº").append(this.getProximoNumDevolucao().toString()).toString());
			contaPagarReceber.setDevolucaoTroca(formaPgto.getDevolucaoProduto());
			// The stored value is rounded to two places, but the fee calculation below receives
			// the unrounded installment value.
			contaPagarReceber.setValor(MoneyHelper.arredondarDuasCasas(parcela.getValor()));

			BigDecimal valor = parcela.getValor();

			// Counts the non-null installments; for example, three entries with one null give 2,
			// and that count picks the credit type and the machine parameter.
			if((formaPgto.getForma().equals(FormaPagamentoEnum.CARTAODEBITO) || formaPgto.getForma().equals(FormaPagamentoEnum.CARTAOCREDITO))
					&& quantidadeTotalParcelas == 0) {
				for (ParcelaPagamentoDevolucaoTroca qtParcela : formaPgto.getParcelas()) {
					if(qtParcela != null) {
						quantidadeTotalParcelas++;
					}
				}
			}

			if (formaPgto.getForma().equals(FormaPagamentoEnum.CARTAOCREDITO) || formaPgto.getForma().equals(FormaPagamentoEnum.CARTAODEBITO)) {
				Triple<BigDecimal, BigDecimal, BigDecimal> trio = new Triple<>();
				trio.setAll(BigDecimal.ZERO, BigDecimal.ZERO, valor);
				// Left is the machine fee percentage and middle the advance fee percentage; both
				// are zero when no parameter applies. The call may also replace the account's
				// client/supplier with the machine's.
				trio = calcularValorLiquidoParcelaCartao(contaPagarReceber, TipoCreditoEnum.getTipoCreditoByFormaPagamento(formaPgto.getForma(), quantidadeTotalParcelas), formaPgto,
						valor, Long.valueOf(quantidadeTotalParcelas));
				contaPagarReceber.setPercentualTaxaMaquina(trio.getLeft());
				contaPagarReceber.setPercentualTaxaAntecipacaoMaquina(trio.getMiddle());

				contaPagarReceber.setMaquinaCartao(formaPgto.getMaquinaCartao());

				// The fee text is added only for a nonzero fee, so accounts with no applicable
				// parameter keep the plain observation.
				if(trio.getLeft().compareTo(BigDecimal.ZERO) != 0) {
					String observacao = new StringBuilder(String.valueOf(contaPagarReceber.getObservacao()))
						.append(", valor da taxa bancária ")
						.append(contaPagarReceber.getPercentualTaxaMaquina())
						.append("% (R$").append(contaPagarReceber.getValorTotalTaxaMaquina()).append(")")
						.toString();

					contaPagarReceber.setObservacao(observacao);
				}

			}

			if(parcela.getNumeroParcela().intValue() == 1) {
				// A new view model is created per installment, and it reads the next document
				// number each time.
				contaPagarReceber.setNumeroDocumento(new ContaPagarReceberViewModel().getProximoNumDocumento());
			}else {
				contaPagarReceber.setNumeroDocumento(new ContaPagarReceberViewModel().getProximoNumDocumento() + (parcela.getNumeroParcela().intValue()-1));
			}
			contas.add(contaPagarReceber);
		}
		return contas;
	}



	/**
	 * Looks up the machine parameter valid for the credit type, the form's machine, the issue date
	 * of the form's fiscal document and the installment count. The form must have a fiscal
	 * document, because its issue date is read before any check. With no parameter it returns (0,
	 * 0, valor) and leaves the account untouched. Otherwise it sets the account's client/supplier
	 * to the machine's, and returns the bank fee, the advance fee and the value computed by
	 * MoneyHelper.calcularValorMinimo from the bank fee.
	 */
	private static Triple<BigDecimal, BigDecimal, BigDecimal> calcularValorLiquidoParcelaCartao(
		ContaPagarReceber contaPagarReceber,
	    TipoCreditoEnum tipoCredito,
	    IFormaPagamento forma,
	    BigDecimal valor,
	    Long parcelas)
	{

	    Triple<BigDecimal, BigDecimal, BigDecimal> valorETaxa = new Triple<>();

	    // 1 Instancia o service especializado
	    ParametroMaquinaService paramtroMaquinaService = new ParametroMaquinaService();

	    // 2 Busca o parâmetro vigente
	    ParametroMaquina parametroMaquinaByVigencia = paramtroMaquinaService.findParametroMaquinaByVigencia(tipoCredito, forma.getMaquinaCartao(), forma.getDocumentoFiscal().getDataEmissao(), parcelas);


	    if (parametroMaquinaByVigencia == null) {
	        // 3 Caso não exista parâmetro válido
	        valorETaxa.setAll(BigDecimal.ZERO, BigDecimal.ZERO, valor);
		    return valorETaxa;
	    }

	    contaPagarReceber.setClienteFornecedor(parametroMaquinaByVigencia.getMaquinaCartao().getClienteFornecedor());

	    // 4 Aplica cálculo do valor líquido
	    valor = MoneyHelper.calcularValorMinimo(valor, parametroMaquinaByVigencia.getTaxaBancaria());

	    // 5 Monta o trio de retorno
	    valorETaxa.setAll(
	        parametroMaquinaByVigencia.getTaxaBancaria(),
	        parametroMaquinaByVigencia.getTaxaBancariaAdiantamento(),
	        valor
	    );

	    return valorETaxa;
	}

	public Long getProximoNumDevolucao() {
		// The next number is the repository's highest number plus one; for example, 41 gives 42.
		return this.getRepository().findUltimoNumero() + 1;
	}

	public List<DevolucaoTrocaProduto> findAllPeriodo(Date dataInicial, Date dataFinal) {
		return this.getRepository().findAllPeriodo(DateHelper.zerarHoras(dataInicial), DateHelper.ultimaHoras(dataFinal));
	}

	public List<DevolucaoTrocaProduto> findAllPeriodoOptimized(Date dataInicial, Date dataFinal, Boolean canceladas) {
		// Unlike the other period finders, the dates go to the repository as given, without
		// day-bound adjustment, together with the canceladas flag.
		return this.getRepository().findAllPeriodoOptimized(dataInicial, dataFinal, canceladas);
	}

}
