/*
 * Resolves the call details for one NFCe service from the IWebServices entry given at
 * construction, such as a constant of the enums in this package. getUrl also reads configuracoes
 * and picks one of four URLs by emission type and environment. Namespace, port name and SOAP
 * action pass straight through. Each value is logged at debug level before it is returned.
 */
package br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscalconsumidor.webservices;

import br.com.velvonor.emissordoc.aplicacao.enuns.AmbienteEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.TipoEmissaoEnum;
import br.com.velvonor.emissordoc.aplicacao.exceptions.URLWebServiceException;
import br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscalconsumidor.NFCeWebServiceManager;
import br.com.velvonor.emissordoc.infraestrutura.comunicacao.webservice.AbstractWebService;
import br.com.velvonor.emissordoc.infraestrutura.comunicacao.webservice.IWebServices;
import br.com.velvonor.emissordoc.infraestrutura.comunicacao.webservice.WebServiceManager;

import org.apache.log4j.Logger;

public abstract class AbstractNFCeWebService extends AbstractWebService {

	protected Logger logger = Logger.getLogger(AbstractNFCeWebService.class);

	protected WebServiceManager.EmissorDocumentoConfiguracoes configuracoes;

	protected NFCeWebServiceManager.NFCeServicos tipoServico;

	/**
	 * Every value returned here comes from this entry. Each getter is called twice per method,
	 * once for the log line and once for the result.
	 */
	protected IWebServices webservice;

	public AbstractNFCeWebService(WebServiceManager.EmissorDocumentoConfiguracoes configuracoes,
			NFCeWebServiceManager.NFCeServicos tipoServico, IWebServices webservice) {
		this.configuracoes = configuracoes;
		this.tipoServico = tipoServico;
		this.webservice = webservice;
	}

	@Override
	public String getUrl() throws URLWebServiceException {
		// Only NORMAL and CONTINGENCIA_OFFLINE use the regular URL pair, and every other emission
		// type falls to the Sv pair. Both getters on configuracoes are used without a null check,
		// so an unset type or environment throws NullPointerException. Example: NORMAL with
		// PRODUCAO gives getUrlProducao, and NORMAL with any other environment gives
		// getUrlHomologacao.
		if (configuracoes.getTipoEmissao().equals(TipoEmissaoEnum.NORMAL)
				|| configuracoes.getTipoEmissao().equals(TipoEmissaoEnum.CONTINGENCIA_OFFLINE)) {
			if (configuracoes.getAmbiente().equals(AmbienteEnum.PRODUCAO)) {
				logger.debug("Obtendo a URL de Produção do webservice: "+webservice.getUrlProducao());
				return webservice.getUrlProducao();
			} else {
				logger.debug("Obtendo a URL de Homologação do webservice: "+webservice.getUrlHomologacao());
				return webservice.getUrlHomologacao();
			}
		} else {
			if (configuracoes.getAmbiente().equals(AmbienteEnum.PRODUCAO)) {
				logger.debug("Obtendo a URL do webservice: "+webservice.getUrlSvProducao());
				return webservice.getUrlSvProducao();
			} else {
				logger.debug("Obtendo a URL do webservice: "+webservice.getUrlSvHomolocacao());
				return webservice.getUrlSvHomolocacao();
			}
		}
	}

	@Override
	public String getNamespace() throws URLWebServiceException {
		logger.debug("Obtendo o Namespace: "+webservice.getNamespace());
		return webservice.getNamespace();
	}

	@Override
	public String getPortName() throws URLWebServiceException {
		logger.debug("Obtendo o PortName: "+webservice.getPortName());
		return webservice.getPortName();
	}

	@Override
	public String getSOAPAction() throws URLWebServiceException {
		// Maps the interface's getSoapAction onto the getSOAPAction name that the base class
		// declares. URLWebServiceException is declared but never thrown here.
		logger.debug("Obtendo o SOAPAction: "+webservice.getSoapAction());
		return webservice.getSoapAction();
	}

}
