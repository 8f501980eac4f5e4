package br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscal.webservices;

import br.com.velvonor.emissordoc.aplicacao.enuns.AmbienteEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.TipoEmissaoEnum;
import br.com.velvonor.emissordoc.aplicacao.exceptions.URLWebServiceException;
import br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscal.NFeWebServiceManager;
import br.com.velvonor.emissordoc.infraestrutura.comunicacao.webservice.WebServiceManager;

/**
 * Dados do WebService para consultas dos serviços
 * da SEFAZ de Goiás.
 *
 */
public class NfeWebServicesGoias extends AbstractNFeWebService {

	/**
	 * The table entry for the service is fixed at construction and never reassigned.
	 */
	protected NFeWebServicesGoiasEnum webservice;

	public NfeWebServicesGoias(WebServiceManager.EmissorDocumentoConfiguracoes configuracoes,
			NFeWebServiceManager.NFeServicos tipoServico) {
		super(configuracoes, tipoServico);
		// The service enum name must equal an NFeWebServicesGoiasEnum constant name, or valueOf
		// throws IllegalArgumentException.
		webservice = NFeWebServicesGoiasEnum.valueOf(tipoServico.toString());
	}

	@Override
	public String getUrl() throws URLWebServiceException {
		// Any emission type other than NORMAL falls through to the contingency URLs; any
		// environment other than PRODUCAO gets the homologation URL.
		if (configuracoes.getTipoEmissao().equals(TipoEmissaoEnum.NORMAL)) {
			// se o ambiente for de produção retona a URL válida em produção
			if (configuracoes.getAmbiente().equals(AmbienteEnum.PRODUCAO))
				return webservice.getUrlProducao();
			return webservice.getUrlHomologacao();
		}
		// se o ambiente for de produção retona a URL válida em produção
		if (configuracoes.getAmbiente().equals(AmbienteEnum.PRODUCAO))
			return webservice.getUrlSvProducao();
		return webservice.getUrlSvHomolocacao();
	}

	@Override
	public String getNamespace() throws URLWebServiceException {
		return webservice.getNamespace();
	}

	@Override
	public String getPortName() throws URLWebServiceException {
		return webservice.getPortName();
	}

	@Override
	public String getSOAPAction() throws URLWebServiceException {
		return webservice.getSoapAction();
	}

}
