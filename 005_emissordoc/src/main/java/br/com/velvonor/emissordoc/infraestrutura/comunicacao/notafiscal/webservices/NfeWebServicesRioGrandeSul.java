/*
 * Returns the endpoint data for one Rio Grande do Sul NF-e service, taken from the
 * NFeWebServicesRioGradeSulEnum constant named like the service. The constant is fixed at
 * construction. getUrl reads the emission type and environment each time it runs, so the URL
 * reflects whatever those settings return at call time.
 */
package br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscal.webservices;

import br.com.velvonor.emissordoc.aplicacao.enuns.AmbienteEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.TipoEmissaoEnum;
import br.com.velvonor.emissordoc.aplicacao.exceptions.URLWebServiceException;
import br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscal.NFeWebServiceManager;
import br.com.velvonor.emissordoc.infraestrutura.comunicacao.webservice.WebServiceManager;

public class NfeWebServicesRioGrandeSul extends AbstractNFeWebService {
	
	protected NFeWebServicesRioGradeSulEnum webservice;
	
	public NfeWebServicesRioGrandeSul(WebServiceManager.EmissorDocumentoConfiguracoes configuracoes, NFeWebServiceManager.NFeServicos tipoServico) {
		super(configuracoes, tipoServico);
		
		// A service absent from NFeWebServicesRioGradeSulEnum stops construction with
		// IllegalArgumentException.
		this.webservice = NFeWebServicesRioGradeSulEnum.valueOf(tipoServico.toString());
	}
    
	@Override
	public String getUrl() throws URLWebServiceException {

	    //Verifica qual a URL a ser utilizada considerando o tipo de ambiente que será realiado o envio
		if (this.configuracoes.getTipoEmissao().equals(TipoEmissaoEnum.NORMAL)) {
			if (this.configuracoes.getAmbiente().equals(AmbienteEnum.PRODUCAO)) {
				return this.webservice.getUrlProducao();
			} else {
				return this.webservice.getUrlHomologacao();
			}
		} else {
			if (this.configuracoes.getAmbiente().equals(AmbienteEnum.PRODUCAO)) {
				return this.webservice.getUrlSvProducao();
			} else {
				return this.webservice.getUrlSvHomolocacao();
			}
		}
		
	}

	@Override
	public String getNamespace() throws URLWebServiceException {
		return this.webservice.getNamespace();
	}

	@Override
	public String getPortName() throws URLWebServiceException {
		return this.webservice.getPortName();
	}

	@Override
	public String getSOAPAction() throws URLWebServiceException {
		return this.webservice.getSoapAction();
	}
	
}
