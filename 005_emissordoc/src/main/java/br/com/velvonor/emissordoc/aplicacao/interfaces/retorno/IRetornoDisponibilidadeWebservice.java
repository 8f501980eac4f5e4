/*
 * Read-only view of a service status answer: return code and message, receipt date, observation
 * text and environment.
 */
package br.com.velvonor.emissordoc.aplicacao.interfaces.retorno;

import br.com.velvonor.emissordoc.aplicacao.enuns.AmbienteEnum;
import java.util.Date;

/**
 * Answer to the service status query.
 */
public interface IRetornoDisponibilidadeWebservice {

	String getCodigoRetorno();
	String getMensagemRetorno();
	Date getDataRecebimento();
	String getObservacao();
	AmbienteEnum getAmbiente();

}
