/*
 * Settles a bank slip (boleto) from a bank return record. baixarBoletoGerado reloads the slip and
 * finds the bank movement of its grouped accounts or its single account, or builds a new credit
 * movement from the return data. baixarContasBoleto then marks the slip baixado, spreads the paid
 * amount over the accounts, and saves the movement's counterpart and the slip. For each account
 * paid short, it saves a new account for the rest through ContaPagarReceberViewModel. Any error is
 * shown in a dialog and returned as CANCEL_STATUS.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel;

import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.services.BoletoGeradoService;
import br.com.velvonor.ecf.aplicacao.services.ContasAgrupadasService;
import br.com.velvonor.ecf.aplicacao.services.MovimentacaoBancariaService;
import br.com.velvonor.ecf.dominio.modelo.boleto.BoletoGerado;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContasAgrupadas;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.StatusMovimentoEnum;
import br.com.velvonor.ecf.dominio.modelo.movimentacaoBancaria.MovimentacaoBancaria;
import br.com.velvonor.ecf.dominio.modelo.movimentacaoBancaria.OrigemMovimentacaoBancariaEnum;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.remessaRetorno.common.BoletoRetorno;
import br.com.velvonor.remessaRetorno.common.enums.SituacaoBoletoEnum;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class MovimentacaoBancariaViewModel extends MovimentacaoBancariaService {
	private Logger log = Logger.getLogger(MovimentacaoBancariaViewModel.class);
	private ContaPagarReceberViewModel contaPagarReceberViewModel = new ContaPagarReceberViewModel();
	private ContasAgrupadasService agrupadasService = new ContasAgrupadasService();



	/**
	 * Only bg's id is used, since a fresh copy is loaded. When the slip has grouped accounts, its
	 * single account is ignored.
	 */
	public IStatus baixarBoletoGerado(BoletoGerado bg, BoletoRetorno br) {
		ContaPagarReceber contaPagarReceber = null;
		ContasAgrupadas contasAgrupadas = null;
		MovimentacaoBancaria mov = null;

		BoletoGerado boletoGerado = new BoletoGeradoService().find(bg.getId());

		if (boletoGerado.getContasAgrupadas() != null) {
			contasAgrupadas = agrupadasService.find(boletoGerado.getContasAgrupadas().getId());
			mov = new MovimentacaoBancariaService().findMovimentacaoBancariaConta(null, contasAgrupadas);
		} else {
			contaPagarReceber = contaPagarReceberViewModel.find(boletoGerado.getContaPagarReceber().getId());
			mov = new MovimentacaoBancariaService().findMovimentacaoBancariaConta(contaPagarReceber, null);
		}

		// An existing movement is reused as it is, keeping its own valor; only a new one takes the
		// paid amount from br. Its note reads, for example, "Recebimento por boleto da conta Nº 15
		// - valor: 100.00".
		if (mov == null) {
			mov = new MovimentacaoBancaria();
			mov.setClienteFornecedor(boletoGerado.getCliFor());
			mov.setConta(boletoGerado.getContaCorrente());
			if (contaPagarReceber != null) {
				mov.setContaPagarReceber(contaPagarReceber);
				mov.setObservacao(
						"Recebimento por boleto da conta Nº " + contaPagarReceber.getId() + " - valor: " + contaPagarReceber.getValor());
			} else if (contasAgrupadas != null) {
				mov.setContaAgrupada(contasAgrupadas);
				mov.setObservacao(
						"Recebimento por boleto da conta Nº " + contasAgrupadas.getId() + " - valor: " + contasAgrupadas.getValor());
			}
			mov.setDataMovimentacao(br.getDataOcorrencia());
			mov.setFormaPagamento(FormaPagamentoEnum.BOLETO_BANCARIO);
			mov.setOrigem(OrigemMovimentacaoBancariaEnum.RECEBIMENTO_CONTA);
			mov.setStatus(StatusMovimentoEnum.ENTRADA);
			mov.setTipoMovimentacao("C");
			mov.setTipoPagamento(1);
			mov.setValor(br.getValorPago());
			
		}
		return baixarContasBoleto(mov, boletoGerado, br);
	}

	private IStatus baixarContasBoleto(MovimentacaoBancaria mov, BoletoGerado bg, BoletoRetorno br) {

		try {
			bg.setSituacaoBanco(SituacaoBoletoEnum.BOLETO_BAIXADO);
			bg.setDataPagamento(br.getDataOcorrencia());
			List<ContaPagarReceber> parciais = new ArrayList<ContaPagarReceber>();
			if (mov.getContaAgrupada() != null) {
				mov.getContaAgrupada().setDataBaixa(br.getDataOcorrencia());
				mov.getContaAgrupada().setValorTotalPago(br.getValorPago());
				mov.getContaAgrupada().setBoletoRetorno(br);
				// The amount to spread is the movement's valor, which equals br.getValorPago()
				// only for a movement built just above.
				BigDecimal valorRestante = mov.getValor();

				// Children are paid in getChildrens order. With valor 150 and totals 100, 80 and
				// 30: the first gets 100 and 50 is left; the second gets 50, is partial, and -30
				// is left; the third gets max(-30, 0) = 0 and is also partial.
				for (ContaPagarReceber conta : mov.getContaAgrupada().getChildrens()) {
					conta.setContaBaixa(bg.getContaCorrente());
					conta.setBoletoRetorno(br);
					conta.setDataPagamento(br.getDataOcorrencia());
					conta.setFormaPagamento(FormaPagamentoEnum.BOLETO_BANCARIO);
					
					if (valorRestante.compareTo(conta.getValorTotalJurosMulta()) >= 0) {
						conta.setValorPago(conta.getValorTotalJurosMulta());
					} else {
						conta.setValorPago(valorRestante.max(BigDecimal.ZERO));
						// Every child that falls short is kept as parcial; children after the
						// money runs out get a zero valorPago.
						parciais.add(conta);
					}
					valorRestante = valorRestante.subtract(conta.getValorTotalJurosMulta());
				}
			} else if (mov.getContaPagarReceber() != null) {
				mov.getContaPagarReceber().setContaBaixa(bg.getContaCorrente());
				mov.getContaPagarReceber().setBoletoRetorno(br);
				mov.getContaPagarReceber().setDataPagamento(br.getDataOcorrencia());
				mov.getContaPagarReceber().setFormaPagamento(FormaPagamentoEnum.BOLETO_BANCARIO);
				mov.getContaPagarReceber().setValorPago(br.getValorPago());
				
				// A single account is partial when its valor, without interest or fines, is
				// greater than the amount paid; for example, valor 100 and paid 90 makes it
				// partial.
				if(bg.getContaPagarReceber().getValor().compareTo(br.getValorPago())>0 ) {
					parciais.add(mov.getContaPagarReceber());
				}
					

			} else {
				// Caught below, so a slip with neither kind of account ends in the error dialog
				// and CANCEL_STATUS.
				throw new Exception("Nenhuma conta de origem");
			}
		
		// Saves run in order: the movement's counterpart, then the slip, then one new account per
		// partial entry.
		salvarContrapartida(mov);
		new BoletoGeradoService().salvar(bg);
		for (ContaPagarReceber parcial : parciais) {
			contaPagarReceberViewModel.salvar(
					contaPagarReceberViewModel.criarNovaContaValorRestanteContaAntiga(parcial));
		}
	
		} catch (Exception e) {
			// The exception is passed as the log message object, and the dialog shows its stack
			// trace.
			log.error(e);
			MessageHelper.openErrorStatus("Erro ao baixar boleto", ExceptionHelper.getStackTrace(e));
			return Status.CANCEL_STATUS;
		}
		return Status.OK_STATUS;
	}
}
