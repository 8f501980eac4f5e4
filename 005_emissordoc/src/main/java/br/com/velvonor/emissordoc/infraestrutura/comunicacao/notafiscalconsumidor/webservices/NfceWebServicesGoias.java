package br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscalconsumidor.webservices;

import br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscalconsumidor.NFCeWebServiceManager;
import br.com.velvonor.emissordoc.infraestrutura.comunicacao.webservice.WebServiceManager;

public class NfceWebServicesGoias extends AbstractNFCeWebService {

	/**
     * Construtor padrão que utiliza as configurações disponibilizadas para definir 
     * os fabricantes dos webServices, separando assim por serviços para montar o acesso ao webservice para enviá-los e receber a resposta.
     * 
     * @param configuracoes
     * @param tipoServico
     */
	public NfceWebServicesGoias(WebServiceManager.EmissorDocumentoConfiguracoes configuracoes, NFCeWebServiceManager.NFCeServicos tipoServico) {
	
		// Construction fails with IllegalArgumentException from valueOf when the state enum has no
		// constant named like the service type's string form.
		super(configuracoes, tipoServico, NFCeWebServicesGoiasEnum.valueOf(tipoServico.toString()));
		
		logger.debug("Inicializando a f\u00e1brica NfceWebServicesGoias para fabricar os artefatos para o servi\u00e7o " + tipoServico);
	}
}
