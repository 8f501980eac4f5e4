/*
 * Looks up the NFCeWebServicesParanaEnum entry for one NFC-e service type and passes it, with the
 * settings and the type, to the shared base constructor.
 */
package br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscalconsumidor.webservices;

import br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscalconsumidor.NFCeWebServiceManager;
import br.com.velvonor.emissordoc.infraestrutura.comunicacao.webservice.WebServiceManager;

public class NfceWebServicesParana extends AbstractNFCeWebService {

	public NfceWebServicesParana(final WebServiceManager.EmissorDocumentoConfiguracoes configuracoes, final NFCeWebServiceManager.NFCeServicos tipoServico) {
		// valueOf matches on the service type's name, so a type without an entry of the same name
		// fails.
		super(configuracoes, tipoServico, NFCeWebServicesParanaEnum.valueOf(tipoServico.toString()));
		logger.debug("Inicializando a fábrica NfceWebServicesParana para fabricar os artefatos para o serviço " //$NON-NLS-1$
		        + tipoServico);
	}
}
