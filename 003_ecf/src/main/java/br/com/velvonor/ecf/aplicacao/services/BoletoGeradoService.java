/*
 * Service for generated bank slips (boletos). It holds one current BoletoGerado that salvar(),
 * deletar() and isDirty() act on, and passes each query to a BoletoGeradoRepository fetched from
 * the injector on every call. It also builds the instruction texts printed on a slip. The fine,
 * interest and discount texts and the due date read the logged-in company's ParametroBoleto
 * through a new ParametroBoletoService. Call setBoletoGerado before the no-argument salvar,
 * deletar or isDirty, since they work on the held field.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.interfaces.IDocFiscal;
import br.com.velvonor.ecf.dominio.modelo.boleto.BoletoGerado;
import br.com.velvonor.ecf.dominio.modelo.boleto.BoletoGeradoRepository;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.conta.Conta;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContasAgrupadas;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.IContaProvisionada;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.parametroBoleto.ParametroBoleto;

import com.ibm.icu.text.DecimalFormat;
import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.icu.util.Calendar;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class BoletoGeradoService extends VelvonorService<BoletoGerado> {

	/**
	 * Current slip used by the no-argument salvar, deletar and isDirty; it is null until
	 * setBoletoGerado sets it.
	 */
	private BoletoGerado boletoGerado;

	public void salvar() {
		getRepository().saveOrUpdate(boletoGerado);
	}

	/**
	 * Saves the given slip and leaves the held field unchanged.
	 */
	public void salvar(BoletoGerado boletoGerado) {
		getRepository().saveOrUpdate(boletoGerado);
	}

	public void deletar() {
		getRepository().delete(boletoGerado);
	}

	/**
	 * Lists only the slips of the company that EmpresaHelper reports as logged in.
	 */
	public List<BoletoGerado> getContasEmpresa() {
		return getRepository().findAll(EmpresaHelper.getEmpresaLogada());
	}

	@Override
	protected BoletoGeradoRepository getRepository() {
		// The repository is resolved from the injector on each call rather than cached, so every
		// query in this class goes through this lookup.
		return getInjector().getInstance(BoletoGeradoRepository.class);
	}

	public List<BoletoGerado> findAll() {
		return getRepository().findAll();
	}

	public List<BoletoGerado> findAllOptimized(Date dataInicial,
			Date dataFinal, ClienteFornecedor cliFor, boolean ignorarDatas) {
		// The repository takes the client or supplier before the ignorarDatas flag, which is the
		// reverse of this method's own parameter order.
		return getRepository().findAllOptimized(dataInicial, dataFinal, cliFor,
				ignorarDatas);
	}

	@Override
	public boolean isDirty() {
		return isDirtyObject(boletoGerado);
	}

	public BoletoGerado find(Long id) {
		return getRepository().find(id);
	}

	public BoletoGerado getBoletoGerado() {
		return boletoGerado;
	}

	public void setBoletoGerado(BoletoGerado boletoGerado) {
		this.boletoGerado = boletoGerado;
	}

	public List<BoletoGerado> findAllByDate(Empresa empresaLogada,
			Date dataInicial, Date datafinal) {
		return getRepository().findAllByDate(empresaLogada, dataInicial,
				datafinal);
	}

	public List<BoletoGerado> buscarBoletosGeradosPeriodoContaCorrente(
			Date dataInicial, Date dataFinal, Conta contaCorrente) {

		return getRepository().buscarBoletosGeradosPeriodoContaCorrente(
				dataInicial, dataFinal, contaCorrente);
	}

	public BoletoGerado findByNossoNumero(String nossoNumero, Long idConta) {
		return getRepository().findByNossoNumero(nossoNumero, idConta);
	}

	public BoletoGerado findByNossoNumeroFormatado(String nossoNumero,
			Long idConta) {
		return getRepository().findByNossoNumeroFormatado(nossoNumero, idConta);
	}

	public BoletoGerado findByNossoNumeroBB(String nossoNumero, Long idConta) {
		return getRepository().findByNossoNumeroBB(nossoNumero, idConta);
	}

	public BoletoGerado findByNossoNumeroFormatadoSemDVCresol(
			String nossoNumero, Long idConta) {
		return getRepository().findByNossoNumeroFormatadoSemDVCresol(
				nossoNumero, idConta);
	}

	public BoletoGerado findByNossoNumeroSemDigito(String nossoNumero,
			Long idConta) {
		return getRepository().findByNossoNumeroSemDigito(nossoNumero, idConta);
	}

	public List<BoletoGerado> findByFilter(Date dataInicial, Date dataFinal,
			boolean ignorarDatas, ClienteFornecedor cliFor) {
		// The arguments are reordered here too: cliFor goes before ignorarDatas.
		return getRepository().findByFilter(dataInicial, dataFinal, cliFor,
				ignorarDatas);
	}

	public List<BoletoGerado> findFilterBoletoGeradoByVenda(
			IDocFiscal tipoVenda, Long numeroVenda) {
		return getRepository().findFilterBoletoGeradoByVenda(tipoVenda,
				numeroVenda);
	}

	public List<BoletoGerado> findAllBoletosGerarRemessa(Date dataInicial,
			Date dataFinal, Conta conta) {
		// The account goes first in the repository call, ahead of the two dates.
		return getRepository().findAllBoletosGerarRemessa(conta, dataInicial,
				dataFinal);
	}

	public List<Object[]> findBoletosVencendoHojePainelView() {
		return getRepository().findBoletosVencendoHojePainelView();
	}

	public String gerarInstrucaoJurosMulta(IContaProvisionada conta) {
		ParametroBoleto param = new ParametroBoletoService().findEmpresaLogada();
		// Both the fine and the daily interest are worked out from the account's total for
		// interest and fine, using the company's jurosDiario and multa parameters.
		BigDecimal jurosDia = MoneyHelper.calcularValorPercentual(
				conta.getValorTotalJurosMulta(), param.getJurosDiario());
		BigDecimal multa = MoneyHelper.calcularValorPercentual(
				conta.getValorTotalJurosMulta(), param.getMulta());
		StringBuilder mensagem = new StringBuilder();

		// Text is added only when at least one amount is positive; if both are zero or less, the
		// method returns an empty string. With both positive the text reads "Após o vencimento
		// cobrar multa de X e juros de Y por dia de atraso". With only interest positive, the fine
		// part and the " e " joiner are left out.
		if (multa.compareTo(BigDecimal.ZERO) > 0 || jurosDia.compareTo(BigDecimal.ZERO) > 0) {
			mensagem.append("Após o vencimento cobrar ");
			if(multa.compareTo(BigDecimal.ZERO) > 0){
				// Amounts use ICU's currency format for the default locale.
				mensagem.append("multa de "
					+ DecimalFormat.getCurrencyInstance().format(multa));
				if(jurosDia.compareTo(BigDecimal.ZERO) > 0)
					mensagem.append(" e ");
			}
			if(jurosDia.compareTo(BigDecimal.ZERO) > 0)
				mensagem.append("juros de "
					+ DecimalFormat.getCurrencyInstance().format(jurosDia)
					+ " por dia de atraso");
		}
		// Only the length of the message is logged, at info level.
		Logger.getLogger(getClass()).info(mensagem.length());
		return mensagem.toString();
	}

	public String gerarInstrucaoDesconto(IContaProvisionada conta) {
		ParametroBoleto param = new ParametroBoletoService().findEmpresaLogada();
		// The discount comes from the same interest-and-fine total, using the company's desconto
		// parameter.
		BigDecimal desconto = MoneyHelper.calcularValorPercentual(
				conta.getValorTotalJurosMulta(), param.getDesconto());
		StringBuilder mensagem = new StringBuilder();

		// The text is written only if the discount is positive; otherwise the result is an empty
		// string. The due date is shown as day/month/year.
		if (desconto.compareTo(BigDecimal.ZERO) > 0) {
			mensagem.append("Conceder desconto de "
					+ DecimalFormat.getCurrencyInstance().format(desconto)
					+ " para pagamentos até " + 
					new SimpleDateFormat("dd/MM/yyyy").format(conta.getDataVencimento()));
		}
		Logger.getLogger(getClass()).info(mensagem.length());
		return mensagem.toString();
	}

	public String gerarInstrucaoObrservacaoConta(ContaPagarReceber conta) {
		// Joins the observation and the document number into one sentence with no further
		// formatting.
		return "Boleto referente a " + conta.getObservacao() + " Nº "
				+ conta.getNumeroDocumento();
	}

	public String gerarInstrucaoObservacaoContaAgrupada(
			ContasAgrupadas contaAgrupada) {
		return "Boleto referente a " + contaAgrupada.getObservacao();
	}

	public Date getDataVencimentoBoleto() {
		// The result is today plus the company's configured number of days, keeping the current
		// time of day. For example, with a count of 5 and today being the 10th, it returns the
		// 15th. A null count would throw NullPointerException when unboxed.
		Integer DiasPref = new ParametroBoletoService()
				.findEmpresaLogada().getDiaVencimentoBoleto();
		Calendar dtVencimento = Calendar.getInstance();
		dtVencimento.add(Calendar.DATE, DiasPref);
		return dtVencimento.getTime();
	}

	/**
	 * Takes the same arguments as findAllBoletosGerarRemessa but calls a separate repository
	 * query.
	 */
	public List<BoletoGerado> findAllBoletosGeradoRemessa(Date dataInicial,
			Date dataFinal, Conta conta) {
		return getRepository().findAllBoletosGeradoRemessa(conta, dataInicial,
				dataFinal);
	}
}
