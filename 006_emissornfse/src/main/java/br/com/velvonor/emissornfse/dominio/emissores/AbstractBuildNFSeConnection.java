/*
 * Holds the collaborators for one NFSe web-service connection: client connection, document
 * builder, signer, configuration, manager, emitting provider and API client, all filled in through
 * setters. getConstrutor and getAssinador pick an implementation by switching on provedorEmissor.
 * Each call creates a fresh object and leaves the construtor and assinador fields untouched.
 * provedorEmissor must therefore be set before either factory method is called, because a switch
 * on a null enum throws NullPointerException. configServicoNFSe should be set before
 * getConstrutor, since its current value is passed into each new builder.
 */
package br.com.velvonor.emissornfse.dominio.emissores;

import br.com.velvonor.emissornfse.api.ApiTecnoSpeed;
import br.com.velvonor.emissornfse.dominio.emissores.WebServiceManager.NFSeConfig;
import br.com.velvonor.emissornfse.dominio.emissores.aplicacao.construtores.EquiplanoConstrutorJaxb;
import br.com.velvonor.emissornfse.dominio.emissores.aplicacao.construtores.IssNetConstrutorJaxb;
import br.com.velvonor.emissornfse.dominio.emissores.aplicacao.construtores.TecnoSpeedConstrutorTx2;
import br.com.velvonor.emissornfse.dominio.emissores.aplicacao.infraestrutura.assinador.EquiplanoAssinadorNFSe;
import br.com.velvonor.emissornfse.dominio.emissores.aplicacao.infraestrutura.assinador.IssNetAssinadorNFSe;
import br.com.velvonor.emissornfse.dominio.emissores.aplicacao.interfaces.IAssinador;
import br.com.velvonor.emissornfse.dominio.emissores.aplicacao.interfaces.IConstrutor;
import br.com.velvonor.emissornfse.dominio.emissores.modelo.main.WSClienteConnection;
import br.com.velvonor.emissornfse.shared.enums.ProvedorNFSeEnum;

public class AbstractBuildNFSeConnection {
    protected WSClienteConnection service;
    /**
     * Filled only through setConstrutor and setAssinador; the get methods below build new objects
     * instead of reading these fields.
     */
    protected IConstrutor construtor;
    protected IAssinador assinador;
    protected NFSeConfig configServicoNFSe;
    protected WebServiceManager serviceManager;
    protected ProvedorNFSeEnum provedorEmissor;
    protected ApiTecnoSpeed apiTecnoSpeed;
    
    /**
     * Each of three provider constants maps to its own builder, which receives the configuration
     * held at call time. Any other provider returns null, so callers must check before building.
     */
    protected IConstrutor getConstrutor() {
        switch (this.provedorEmissor) {
            case EQUIPLANO:
                return new EquiplanoConstrutorJaxb(this.configServicoNFSe);
            case ISS_NET:
                return new IssNetConstrutorJaxb(this.configServicoNFSe); 
            case TECNO_SPEED_API:
                return new TecnoSpeedConstrutorTx2(this.configServicoNFSe);
            default:
                return null;
        }
    }
    
    /**
     * Only the two providers whose builders produce XML get a signer. The third provider and any
     * other value return null, so callers must treat null as "no signing step".
     */
    protected IAssinador getAssinador() {
        switch (this.provedorEmissor) {
            case EQUIPLANO:
                return new EquiplanoAssinadorNFSe(); 
            case ISS_NET:
                return new IssNetAssinadorNFSe();
            case TECNO_SPEED_API:
                return null;
            default:
                return null;
        }
    }

    public WSClienteConnection getService() {
        return this.service;
    }

    public void setService(WSClienteConnection service) {
        this.service = service;
    }

    public NFSeConfig getConfigServicoNFSe() {
        return configServicoNFSe;
    }

    public void setConfigServicoNFSe(NFSeConfig configServicoNFSe) {
        this.configServicoNFSe = configServicoNFSe;
    }

    public WebServiceManager getServiceManager() {
        return serviceManager;
    }

    public void setServiceManager(WebServiceManager serviceManager) {
        this.serviceManager = serviceManager;
    }

    public ProvedorNFSeEnum getProvedorEmissor() {
        return provedorEmissor;
    }

    public void setProvedorEmissor(ProvedorNFSeEnum provedorEmissor) {
        this.provedorEmissor = provedorEmissor;
    }
    
    public void setConstrutor(IConstrutor construtor) {
        this.construtor = construtor;
    }
    
    public void setAssinador(IAssinador assinador) {
        this.assinador = assinador;
    }

    public ApiTecnoSpeed getApiTecnoSpeed() {
        return apiTecnoSpeed;
    }

    public void setApiTecnoSpeed(ApiTecnoSpeed apiTecnoSpeed) {
        this.apiTecnoSpeed = apiTecnoSpeed;
    }
}
