/*
 * Keeps the logged-in company's print parameters in one static field and uses them to decide how
 * promissory notes and installment receipts are produced. init loads the parameters from
 * ParametroImpressaoService only while the field is empty, whereas atualizarParametroImpressao
 * always reloads them, so a change of company or settings needs the latter. When printing, the
 * company preferences from PreferenciaHelper decide whether each document is offered at all. The
 * parameters then decide whether it goes straight to the printer or is shown after a yes/no
 * question.
 */
package br.com.velvonor.ecf.aplicacao.helpers;

import br.com.velvonor.ecf.aplicacao.commands.relatorios.ShowComprovanteParcelasCommand;
import br.com.velvonor.ecf.aplicacao.commands.relatorios.ShowNotaPromissoriaCommand;
import br.com.velvonor.ecf.aplicacao.services.ParametroImpressaoService;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.impressao.ParametroImpressao;

import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.IDialogConstants;

public class ParametroImpressaoHelper {
	private static Logger log = Logger.getLogger(ParametroImpressaoHelper.class);

	/**
	 * Shared by every static method here; null until init, atualizarParametroImpressao or the
	 * setter fills it.
	 */
	private static ParametroImpressao parametroImpressaoEmpresaLogada;

	private ParametroImpressaoHelper() {
		super();
		init();
	}

	public static void init() {
		log.info("Inicializando o helper de parâmetro de impressora");

		// A later call keeps the cached value, so a changed company is not picked up here;
		// atualizarParametroImpressao is the way to reload.
		if (parametroImpressaoEmpresaLogada == null) {
			findParametroImpressao();
		}
	}

	public static void atualizarParametroImpressao() {
		log.info("Atualizando o parâmetro de impressão da empresa logada");
		findParametroImpressao();
	}

	private static synchronized void findParametroImpressao() {
		log.info("Buscando o parâmetro de impressão  da empresa logada...");
		// The lookup is keyed by EmpresaHelper's logged-in company at the moment of the call.
		parametroImpressaoEmpresaLogada = new ParametroImpressaoService()
				.findParametroImpressao(EmpresaHelper.getEmpresaLogada());
		log.info("Encontrada e atualizado o parâmetro de impressão da empresa logada");
	}

	/**
	 * @return the parametroImpressaoEmpresaLogada
	 */
	public static synchronized ParametroImpressao getParametroImpressaoEmpresaLogada() {
		return parametroImpressaoEmpresaLogada;
	}

	/**
	 * @param parametroImpressaoEmpresaLogada
	 *            the parametroImpressaoEmpresaLogada to set
	 */
	public static synchronized void setParametroImpressaoEmpresaLogada(
			ParametroImpressao parametroImpressaoEmpresaLogada) {
		log.info("Inserindo o parâmetro de impressão da empresa logada");
		ParametroImpressaoHelper.parametroImpressaoEmpresaLogada = parametroImpressaoEmpresaLogada;
	}

	/**
	 * @param contasPagarReceber
	 */
	public static void imprimirOuVisualizarPromissorias(List<ContaPagarReceber> contasPagarReceber) {
		// Delegates with null as the single account, so only the list is handed to the commands.
		imprimirOuVisualizarPromissorias(contasPagarReceber, null);
	}

	/**
	 * @param contasPagarReceber
	 * @param contaPagarReceber
	 */
	public static void imprimirOuVisualizarPromissorias(List<ContaPagarReceber> contasPagarReceber,
			ContaPagarReceber contaPagarReceber) {

		// Notes and receipt are handled in two independent blocks, each with its own catch, so a
		// failure generating the notes is logged and notified and the receipt step still runs.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().getSolicitarVisualizarPromissoria()) {
			try {
				// With automatic printing on, the command gets true and no question is asked;
				// otherwise the user is asked and, on Yes, the command gets false so the report is
				// shown on screen. Answering No produces nothing.
				if (parametroImpressaoEmpresaLogada.isImprimirAutomaticamentePromissoria()) {
					log.debug("Mandando comando de impressão de promissória para a impressora padrão do sistema");
					ShowNotaPromissoriaCommand snpvc = new ShowNotaPromissoriaCommand(contasPagarReceber,
							contaPagarReceber, true, parametroImpressaoEmpresaLogada.getTipoImpressoraPromissoria());
					snpvc.execute(new ExecutionEvent());

				} else if (MessageHelper.openQuestionYesNo("Deseja visualizar as promissórias?") == IDialogConstants.YES_ID) {
					log.debug("Gerando relatório de promissórias para ser visualizado na tela");
					ShowNotaPromissoriaCommand snpvc = new ShowNotaPromissoriaCommand(contasPagarReceber,
							contaPagarReceber, false, parametroImpressaoEmpresaLogada.getTipoImpressoraPromissoria());
					snpvc.execute(new ExecutionEvent());
				}
			} catch (ExecutionException e) {
				log.error("Não foi possível gerar as promissórias.", e);
				NotifierHelper.notifyErro("Ocorreu um erro", "Não foi possível gerar as promissórias", e);
			}
		}

		// Same pattern as above, driven by the receipt flags and getTipoImpressoraParcelas instead
		// of the promissory ones.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isImprimirComprovanteParcelas()) {
			try {
				if (parametroImpressaoEmpresaLogada.isImprimirAutomaticamenteParcelas()) {
					log.debug("Mandando comando de impressão do comprovante de parcelas para a impressora padrão do sistema");
					ShowComprovanteParcelasCommand snpvc = new ShowComprovanteParcelasCommand(contasPagarReceber,
							contaPagarReceber, true, parametroImpressaoEmpresaLogada.getTipoImpressoraParcelas());
					snpvc.execute(new ExecutionEvent());

				} else if (MessageHelper.openQuestionYesNo("Deseja visualizar o comprovante das parcelas?") == IDialogConstants.YES_ID) {
					log.debug("Gerando relatório de comprovante das parcelas para ser visualizado na tela");
					ShowComprovanteParcelasCommand snpvc = new ShowComprovanteParcelasCommand(contasPagarReceber,
							contaPagarReceber, false, parametroImpressaoEmpresaLogada.getTipoImpressoraParcelas());
					snpvc.execute(new ExecutionEvent());
				}
			} catch (ExecutionException e) {
				log.error("Não foi possível gerar o comprovante de parcelas.", e);
				NotifierHelper.notifyErro("Ocorreu um erro", "Não foi possível gerar o comprovante de parcelas", e);
			}
		}
	}
	
	public static boolean getAbrirDialogEtiqueta() {
		// Returns false when the parameters were never loaded, so the label dialog is simply
		// skipped.
		if(parametroImpressaoEmpresaLogada == null) return false;
		return parametroImpressaoEmpresaLogada.isImprimirEtiquetaEnderecamento();
	}
}
