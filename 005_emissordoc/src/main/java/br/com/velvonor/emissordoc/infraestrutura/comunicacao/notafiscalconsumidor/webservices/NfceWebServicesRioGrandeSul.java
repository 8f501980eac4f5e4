/*
 * Looks up the NFCeWebServicesRioGrandeSulEnum entry for one NFC-e service type and passes it,
 * with the settings and the type, to the shared base constructor.
 */
package br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscalconsumidor.webservices;

import br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscalconsumidor.NFCeWebServiceManager;
import br.com.velvonor.emissordoc.infraestrutura.comunicacao.webservice.WebServiceManager;

public class NfceWebServicesRioGrandeSul extends AbstractNFCeWebService {

	public NfceWebServicesRioGrandeSul(final WebServiceManager.EmissorDocumentoConfiguracoes configuracoes, final NFCeWebServiceManager.NFCeServicos tipoServico) {
		// valueOf matches on the service type's name, so construction fails for a type that has no
		// entry of the same name here.
		super(configuracoes, tipoServico, NFCeWebServicesRioGrandeSulEnum.valueOf(tipoServico.toString()));
		logger.debug("Inicializando a fábrica NfceWebServicesRioGrandeSul para fabricar os artefatos para o serviço " //$NON-NLS-1$
		        + tipoServico);
	}
}
