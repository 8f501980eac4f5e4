/*
 * Serves as the base for CTe web service clients, keeping the configuration and service type given
 * at construction in protected fields for subclasses to read.
 */
package br.com.velvonor.ecf.infraestrutura.comunicacao.cte.webservices;

import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.CTeWebServiceManager;
import br.com.velvonor.ecf.infraestrutura.comunicacao.ws.AbstractWebService;

public abstract class AbstractCTeWebService extends AbstractWebService {

	protected CTeWebServiceManager.CTeConfig configuracoes;
	protected CTeWebServiceManager.CTeWebService tipoServico;

	public AbstractCTeWebService(CTeWebServiceManager.CTeConfig configuracoes,
			CTeWebServiceManager.CTeWebService tipoServico) {
		this.configuracoes = configuracoes;
		this.tipoServico = tipoServico;
	}
}
