package br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscalconsumidor.webservices;

import br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscalconsumidor.NFCeWebServiceManager;
import br.com.velvonor.emissordoc.infraestrutura.comunicacao.webservice.WebServiceManager;

public class NfceWebServicesCeara extends AbstractNFCeWebService {

	/**
     * Construtor padrão que utiliza as configurações disponibilizadas para definir 
     * os fabricantes dos webServices, separando assim por serviços para montar o acesso ao webservice para enviá-los e receber a resposta.
     * 
     * @param configuracoes
     * @param tipoServico
     */
	public NfceWebServicesCeara(WebServiceManager.EmissorDocumentoConfiguracoes configuracoes, NFCeWebServiceManager.NFCeServicos tipoServico) {
	
		// The lookup needs a constant in the state enum named exactly like the service type's
		// string form; if none exists, valueOf throws IllegalArgumentException and construction
		// fails.
		super(configuracoes, tipoServico, NFCeWebServicesCearaEnum.valueOf(tipoServico.toString()));
		
		logger.debug("Inicializando a f\u00e1brica NfceWebServicesCeara para fabricar os artefatos para o servi\u00e7o " + tipoServico);
	}
}
