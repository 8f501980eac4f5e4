/*
 * Builds the request object for each NFS-e operation from domain input, such as an ILote, an IRps
 * or a query or cancellation model. getRecepcionarLoteRpsEnvio returns the same concrete type that
 * IAssinador.assinarEnviNFSe accepts and returns. The other builders return a generic T that the
 * caller chooses by assignment.
 */
package br.com.velvonor.emissornfse.dominio.emissores.aplicacao.interfaces;

import br.com.velvonor.emissornfse.dominio.emissores.modelo.nfse.RecepcionarLoteRpsEnvio;
import br.com.velvonor.emissornfse.dominio.services.exceptions.ConstrutorNfseException;
import br.com.velvonor.emissornfse.shared.ILote;
import br.com.velvonor.emissornfse.shared.IRps;
import br.com.velvonor.emissornfse.shared.model.CancelarNfseEnvioModel;
import br.com.velvonor.emissornfse.shared.model.ConsultaLoteRpsModel;
import br.com.velvonor.emissornfse.shared.model.ConsultaNfseModel;
import br.com.velvonor.emissornfse.shared.model.ConsultaNfseRpsEnvioModel;

public interface IConstrutor {

	public RecepcionarLoteRpsEnvio getRecepcionarLoteRpsEnvio(final ILote lote);
	/**
	 * This is the only builder that declares a checked ConstrutorNfseException, so callers of the
	 * lot-sending path must handle a construction failure.
	 */
	public <T> T getEnviarLoteRpsEnvio(final ILote lote) throws ConstrutorNfseException;
	public <T> T getConsultarSituacaoLoteRpsEnvio(final ConsultaLoteRpsModel consultaLoteRpsModel);
	public <T> T getConsultarNfsePorRpsEnvio(final ConsultaNfseRpsEnvioModel ConsultaNfseRpsEnvioModel);
	public <T> T getConsultarLoteRpsEnvio(final ConsultaLoteRpsModel consultaLoteRpsModel);
	public <T> T getConsultarNfse(final ConsultaNfseModel consultaNfseModel);
	public <T> T getCancelarNfseEanvio(final CancelarNfseEnvioModel cancelarNfseEnvioModel);

	public <T> T getConsultarUrlVisualizacaoNfse(final IRps rps);


}
