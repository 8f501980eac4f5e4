/*
 * A base for MDF-e endpoint descriptors that keeps the configuration and the requested service
 * kind, so subclasses can choose the URL, namespace, port name and SOAP action from them.
 */
package br.com.velvonor.ecf.infraestrutura.comunicacao.mdfe.webservices;

import br.com.velvonor.ecf.infraestrutura.comunicacao.mdfe.MDFeWebServiceManager;
import br.com.velvonor.ecf.infraestrutura.comunicacao.ws.AbstractWebService;

public abstract class AbstractMDFeWebService extends AbstractWebService {

    protected MDFeWebServiceManager.MDFeConfig configuracoes;

    protected MDFeWebServiceManager.MDFeWebService tipoServico;

    public AbstractMDFeWebService(MDFeWebServiceManager.MDFeConfig configuracoes, MDFeWebServiceManager.MDFeWebService tipoServico) {
        this.configuracoes = configuracoes;
        this.tipoServico = tipoServico;
    }
}
