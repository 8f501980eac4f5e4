package br.com.velvonor.ecf.aplicacao.helpers;

import br.com.velvonor.ecf.aplicacao.services.PreferenciaService;
import br.com.velvonor.ecf.aplicacao.viewmodel.nfc.DisponibilidadeNotaFiscalConsumidor;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.CertificadoDigital;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.NotaFiscalConsumidor;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;
import br.com.velvonor.ecf.telas.dialogs.JustificativaContingenciaDialog;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.notafiscalconsumidor.TipoEmissaoNfceEnum;

import java.util.Date;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;

/**
 * Decides between normal and offline-contingency NFC-e emission by asking the user, and persists
 * the chosen mode in the logged-in company's preferences.
 */
public class FormaTransmissaoHelper {

	private static Logger log = Logger.getLogger(FormaTransmissaoHelper.class);

	private FormaTransmissaoHelper() {
		throw new IllegalStateException("Utility class");
	}

	/**
	 * Realiza a verificação para determinar qual o modo de transmissão que irá ser
	 * aplicado na nota fiscal de consumidor Além de verifcar se a internet está
	 * conectada, ele também verifica se o serviço da receita está paralisado
	 * naquele momentos
	 */
	public static TipoEmissaoNfceEnum verificaModoTransmissaoNfce(
			NotaFiscalConsumidor notaFiscalConsumidor) {	
		
		log.info("Verificando o modo de transmissão da nota fiscal de consumidor");
		
		// Entra aqui quando o NFC-e está em contingência
		if ("contingencia".equals(PreferenciaHelper.getPreferenciaEmpresaLogada().getFormaNfce())) {
			// Caso a rede voltar a funcionar, chama esse método
			if (ValidatorHelper.isConnected() && consultarDisponibilidade(notaFiscalConsumidor).isOK()) {
				log.debug("Restabalecida a conexão com a internet e o serviço está em operação. Será questionado se deseja voltar ao modo normal");
				// A return of YES_ID from openQuestionYesNo is treated as "yes"; any other answer falls
				// through to stay in the current mode.
				if (MessageHelper.openQuestionYesNo(
						"Restabelecida a conexão com a internet e com o serviço da receita!\n" + 
				         "Deseja voltar a emitir em modo 'Normal'?") == IDialogConstants.YES_ID){
					// Ativa o modo normal 
					ativarModoNormalNfce();
					return TipoEmissaoNfceEnum.NORMAL;
				}
			}
			log.info("Modo de emissão: CONTINGENCIA OFFLINE");
			return TipoEmissaoNfceEnum.CONTINGENCIA_OFFLINE;
		} 
		// Declining the offline prompt does not return here: execution continues to the
		// availability check, which can prompt a second time.
		if (!ValidatorHelper.isConnected()) {
			  log.debug("Está sem conexão com a internet no momento. Será questionado se deseja ir para o ambiente offline");
			  if (MessageHelper.openQuestionYesNo(String.format("Não foi possível estabelecer uma conexão com a internet!%n" +
					  "Deseja entrar em modo '%s'?",PreferenciaHelper.getFormaEmissaoContingenciaNFCe())) == IDialogConstants.YES_ID) {
				  return ativarModoContingenciaOfflineNfce("SEM CONEXAO COM A INTERNET MOMENTANEAMENTE");
			  }																						
		}
		// Realiza a verificação se o certificado existe, e caso existir, já verifica se o serviço está em operação
		CertificadoDigital certificado = EmpresaHelper.getCertificadoEmpresaLogada();
		// The availability query runs before the null check on the certificate, so the service is
		// consulted even when no certificate exists.
		if (!consultarDisponibilidade(notaFiscalConsumidor).isOK()&& certificado != null) {
			log.debug("O serviço da NFC-e não está em operação. Será questionado se deseja ir para o ambiente offline");
			if (MessageHelper.openQuestionYesNo(String.format("O serviço da receita está paralisado!%nDeseja entrar em modo '%s'?",
					PreferenciaHelper.getFormaEmissaoContingenciaNFCe())) == IDialogConstants.YES_ID) {
				return ativarModoContingenciaOfflineNfce("SERVICO DA RECEITA PARALISADO MOMENTANEAMENTE");
			}
		}
		log.info("Modo de emissão: NORMAL");
		return TipoEmissaoNfceEnum.NORMAL;
	}

	/**
	 * Builds a new availability checker per call for the configured NFC-e environment and queries
	 * it synchronously, blocking the caller.
	 */
	private static IStatus consultarDisponibilidade(NotaFiscalConsumidor notaFiscalConsumidor) {
		DisponibilidadeNotaFiscalConsumidor disponibilidadeNfc = new DisponibilidadeNotaFiscalConsumidor(
				PreferenciaHelper.getAmbienteNfc());
		return disponibilidadeNfc.consultarDisponibilidadeWithoutJob();
	}

	/**
	 * Persists "normal" so later calls skip the contingency branch.
	 */
	private static void ativarModoNormalNfce() {
		Preferencia preferencia = PreferenciaHelper.getPreferenciaEmpresaLogada();
		preferencia.setFormaNfce("normal");
		new PreferenciaService().salvarPreferencia(preferencia);
		log.info("Modo de emissão: NORMAL");
	}

	/**
	 * Only switches to contingency if the justification dialog is confirmed; cancelling leaves the
	 * stored mode unchanged and returns NORMAL.
	 */
	private static TipoEmissaoNfceEnum ativarModoContingenciaOfflineNfce(String justificativa) {
		Preferencia preferencia = PreferenciaHelper.getPreferenciaEmpresaLogada();
		JustificativaContingenciaDialog justificativaContingenciaDialog = new JustificativaContingenciaDialog(
				justificativa);
		if (justificativaContingenciaDialog.open() == Window.OK) {
			// Records when contingency began alongside the user's justification before saving the
			// mode.
			preferencia.setDataScan(new Date());
			preferencia.setJustificativaContingencia(justificativaContingenciaDialog.getJustificativa());
			preferencia.setFormaNfce("contingencia");
			new PreferenciaService().salvarPreferenciaIsolada(preferencia);
			log.info("Modo de emissão: CONTINGENCIA OFFLINE");
			return TipoEmissaoNfceEnum.CONTINGENCIA_OFFLINE;
		}
		log.info("Modo de emissão: NORMAL");
		return TipoEmissaoNfceEnum.NORMAL;
	}

	/**
	 * Verifica se o modo de emissão é de modo contigência
	 */
	public static boolean isContingenciaOffline(String tipoEmissao) {
		// Any value other than "1", including null, counts as contingency.
		return !"1".equals(tipoEmissao);
	}

}
