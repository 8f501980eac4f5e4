package br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscalconsumidor.webservices;

import br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscalconsumidor.NFCeWebServiceManager;
import br.com.velvonor.emissordoc.infraestrutura.comunicacao.webservice.WebServiceManager;

public class NfceWebServicesMatoGrosso extends AbstractNFCeWebService {

	/**
     * Construtor padrão que utiliza as configurações disponibilizadas para definir 
     * os fabricantes dos webServices, separando assim por serviços para montar o acesso ao webservice para enviá-los e receber a resposta.
     * 
     * @param configuracoes
     * @param tipoServico
     */
	public NfceWebServicesMatoGrosso(WebServiceManager.EmissorDocumentoConfiguracoes configuracoes, NFCeWebServiceManager.NFCeServicos tipoServico) {
	
		// valueOf requires a constant in the state enum named after the service type's string form
		// and throws IllegalArgumentException, aborting construction, if it is absent.
		super(configuracoes, tipoServico, NFCeWebServicesMatoGrossoEnum.valueOf(tipoServico.toString()));
		
		logger.debug("Inicializando a f\u00e1brica NfceWebServicesMatoGrosso para fabricar os artefatos para o servi\u00e7o " + tipoServico);
	}
}
