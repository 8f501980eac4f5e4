/*
 * Base state for the connection builders that emit fiscal documents: a builder, a signer, the
 * document kind, the emitter settings and a web service manager. All five are protected so
 * subclasses use them directly. Only the document kind, settings and builder have setters; the
 * signer and service manager are left for subclasses to assign.
 */
package br.com.velvonor.emissordoc.infraestrutura.comunicacao;

import br.com.velvonor.emissordoc.aplicacao.enuns.DocumentoFiscalEmissaoEnum;
import br.com.velvonor.emissordoc.infraestrutura.assinadores.IAssinador;
import br.com.velvonor.emissordoc.infraestrutura.comunicacao.webservice.WebServiceManager;
import br.com.velvonor.emissordoc.infraestrutura.comunicacao.webservice.WebServiceManager.EmissorDocumentoConfiguracoes;
import br.com.velvonor.emissordoc.infraestrutura.construtores.IConstrutor;

public abstract class AbstractConstruirConexaoAplicativoEmissor {

    protected IConstrutor construtor;
    protected IAssinador assinador;
    protected DocumentoFiscalEmissaoEnum documentoFiscal;
    protected EmissorDocumentoConfiguracoes configuracoesAplicativo;
    protected WebServiceManager serviceManager;

    public DocumentoFiscalEmissaoEnum getDocumentoFiscal() {
	return documentoFiscal;
    }

    public void setDocumentoFiscal(final DocumentoFiscalEmissaoEnum documentoFiscal) {
	this.documentoFiscal = documentoFiscal;
    }

    /**
     * Reads and writes the configuracoesAplicativo field, although the accessor name is shorter.
     */
    public EmissorDocumentoConfiguracoes getConfiguracoes() {
	return configuracoesAplicativo;
    }

    public void setConfiguracoes(final EmissorDocumentoConfiguracoes configuracoes) {
	this.configuracoesAplicativo = configuracoes;
    }

    public void setConstrutor(final IConstrutor construtor) {
	this.construtor = construtor;
    }
}
