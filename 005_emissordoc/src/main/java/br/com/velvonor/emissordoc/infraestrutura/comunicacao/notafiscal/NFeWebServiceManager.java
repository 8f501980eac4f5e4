/*
 * Maps each NF-e operation to its JAXB result class and builds the matching service object from
 * the settings held by a single shared manager. getInstance lazily creates that manager.
 * criarServico then picks the concrete NFeService subclass for a requested operation and hands it
 * whatever getConfiguracoes returns at call time.
 */
package br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscal;

import br.com.velvonor.emissordoc.aplicacao.exceptions.NoCertificateException;
import br.com.velvonor.emissordoc.aplicacao.exceptions.URLWebServiceException;
import br.com.velvonor.emissordoc.dominio.modelo.notafiscal.autorizacao.NfeAutorizacaoLoteResult;
import br.com.velvonor.emissordoc.dominio.modelo.notafiscal.recepcaoevento.NfeRecepcaoEventoResult;
import br.com.velvonor.emissordoc.dominio.modelo.notafiscal.retautorizacao.NfeRetAutorizacaoResult;
import br.com.velvonor.emissordoc.dominio.modelo.notafiscal.retconsulta.NfeConsultaNF2Result;
import br.com.velvonor.emissordoc.dominio.modelo.notafiscal.retconsultastatus.NfeStatusServicoNF2Result;
import br.com.velvonor.emissordoc.dominio.modelo.notafiscal.retinutilizacao.NfeInutilizacaoNF2Result;
import br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscal.servicos.AutorizacaoNfeServico;
import br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscal.servicos.ConsultaSituacaoNfeServico;
import br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscal.servicos.InutilizacaoNfeServico;
import br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscal.servicos.RecepcaoEventoMdeServico;
import br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscal.servicos.RecepcaoEventoServico;
import br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscal.servicos.RetAutorizacaoNfeServico;
import br.com.velvonor.emissordoc.infraestrutura.comunicacao.notafiscal.servicos.StatusNfeServico;
import br.com.velvonor.emissordoc.infraestrutura.comunicacao.webservice.WebServiceManager;

import java.io.IOException;
import java.security.GeneralSecurityException;

public class NFeWebServiceManager extends WebServiceManager {

    /**
     * Each constant pairs an operation with the class its response unmarshals into; both event
     * reception constants share NfeRecepcaoEventoResult.
     */
    public enum NFeServicos {

        CONSULTA_CHAVE_ACESSO(NfeConsultaNF2Result.class),
        INUTILIZACAO(NfeInutilizacaoNF2Result.class),
        CONSULTA_STATUS_SERVICO(NfeStatusServicoNF2Result.class),
        RECEPCAO_EVENTO(NfeRecepcaoEventoResult.class),
        RECEPCAO_EVENTO_MD(NfeRecepcaoEventoResult.class),
        AUTORIZACAO(NfeAutorizacaoLoteResult.class),
        CONSULTA_AUTORIZACAO(NfeRetAutorizacaoResult.class);

        private final Class<?> resultingClass;

        private NFeServicos(final Class<?> implementation) {
            this.resultingClass = implementation;
        }

        public Class<?> getClasseRetorno() {
            return this.resultingClass;
        }
    }

    /**
     * Shared instance, null until the first getInstance call.
     */
    private static NFeWebServiceManager instance;

    /**
     * Synchronized so that concurrent first calls cannot create two managers; every later call
     * returns the same instance.
     */
    public static synchronized NFeWebServiceManager getInstance() {

        if (instance == null) {
            instance = new NFeWebServiceManager();
        }
        return instance;
    }

    /**
     * Each call constructs a new service, whose constructor runs build and may throw the declared
     * exceptions. The classeRetorno argument is used as given; nothing here checks it against
     * servico.getClasseRetorno().
     */
    public <T> NFeService<T> criarServico(final NFeServicos servico, final Class<T> classeRetorno)
            throws IOException, GeneralSecurityException, NoCertificateException, URLWebServiceException {

        // A null servico fails here with NullPointerException, before any branch is taken.
        if (servico.equals(NFeServicos.CONSULTA_STATUS_SERVICO)) {
            return new StatusNfeServico<>(classeRetorno, this.getConfiguracoes());
        } else if (servico.equals(NFeServicos.INUTILIZACAO)) {
            return new InutilizacaoNfeServico<>(classeRetorno, this.getConfiguracoes());
        } else if (servico.equals(NFeServicos.CONSULTA_CHAVE_ACESSO)) {
            return new ConsultaSituacaoNfeServico<>(classeRetorno, this.getConfiguracoes());
        } else if (servico.equals(NFeServicos.RECEPCAO_EVENTO)) {
            return new RecepcaoEventoServico<>(classeRetorno, this.getConfiguracoes());
        } else if (servico.equals(NFeServicos.RECEPCAO_EVENTO_MD)) {
            return new RecepcaoEventoMdeServico<>(classeRetorno, this.getConfiguracoes());
        } else if (servico.equals(NFeServicos.AUTORIZACAO)) {
            return new AutorizacaoNfeServico<>(classeRetorno, this.getConfiguracoes());
        } else if (servico.equals(NFeServicos.CONSULTA_AUTORIZACAO)) {
            return new RetAutorizacaoNfeServico<>(classeRetorno, this.getConfiguracoes());
        }
        // Reached only for a constant absent from the chain; the seven current constants all have
        // a branch.
        return null;
    }

}
