package br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscalconsumidor.webservices;

import br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscalconsumidor.NFCeWebServiceManager;
import br.com.velvonor.emissordoc.infraestrutura.comunicacao.webservice.WebServiceManager;

public class NfceWebServicesAmazonas extends AbstractNFCeWebService {

	/**
     * Construtor padrão que utiliza as configurações disponibilizadas para definir 
     * os fabricantes dos webServices, separando assim por serviços para montar o acesso ao webservice para enviá-los e receber a resposta.
     * 
     * @param configuracoes
     * @param tipoServico
     */
	public NfceWebServicesAmazonas(WebServiceManager.EmissorDocumentoConfiguracoes configuracoes, NFCeWebServiceManager.NFCeServicos tipoServico) {
	
		// valueOf throws IllegalArgumentException unless the state enum has a constant whose name
		// equals the service type's string form, so every service type must exist there.
		super(configuracoes, tipoServico, NFCeWebServicesAmazonasEnum.valueOf(tipoServico.toString()));
		
		logger.debug("Inicializando a f\u00e1brica NfceWebServicesAmazonas para fabricar os artefatos para o servi\u00e7o " + tipoServico);
	}
}
