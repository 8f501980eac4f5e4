/*
 * Hands out CT-e web service clients along with the configuration they run with. getConfiguracoes
 * builds a fresh CTeConfig from the logged company's preferences and state. create maps a
 * CTeWebService constant to its concrete CTeService subclass and passes it the return class and
 * that configuration. The manager holds no state besides its shared instance, so each create call
 * reads the preferences anew unless the caller supplies its own CTeConfig.
 */
package br.com.velvonor.ecf.infraestrutura.comunicacao.cte;

import br.com.velvonor.ecf.aplicacao.exceptions.NoCertificateException;
import br.com.velvonor.ecf.aplicacao.exceptions.URLWebServiceException;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.dominio.modelo.cte.enuns.AmbienteConhecimentoTransporteEnum;
import br.com.velvonor.ecf.dominio.modelo.cte.enuns.FormaEmissaoCteEnum;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.cce.CteRecepcaoEventoResult;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.recepcao.CteRecepcaoLoteResult;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.retConsultaCte.CteConsultaCTResult;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.retConsultaStatus.CteStatusServicoCTResult;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.retInutilizacao.CteInutilizacaoCTResult;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.retRecepcao.CteRetRecepcaoResult;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.servicos.ConsultaStatusCte;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.servicos.EventoRecepacaoCteService;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.servicos.InutilizacaoCteServico;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.servicos.RecepcaoCteServico;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.servicos.RetRecepcaoCteServico;
import br.com.velvonor.ecf.infraestrutura.comunicacao.cte.servicos.StatusCteServico;

import java.io.IOException;
import java.security.GeneralSecurityException;

/**
 * Classe responsável pela gerencia dos Webservices dos serviços do CT-e; cria o serviço correspondente ao tipo desejado.
 */
public class CTeWebServiceManager {
    /**
     * Built on the first getInstance call and reused afterwards.
     */
    private static CTeWebServiceManager instance;

    /**
     * Serviços disponíveis nos WS do CT-e, com a classe de retorno de cada um.
     */
    public enum CTeWebService {
        /**
         * Each constant records the JAXB result class of its service through getClasseRetorno.
         * create itself takes the return class as a separate argument instead of reading it from
         * here.
         */
        RECEPCAO(CteRecepcaoLoteResult.class), RECEPCAO_EVENTO(CteRecepcaoEventoResult.class), CONSULTA_RECIBO(CteRetRecepcaoResult.class), INUTILIZACAO(CteInutilizacaoCTResult.class), CONSULTA_STATUS_SERVICO(CteStatusServicoCTResult.class), 
        CONSULTA_CHAVE_ACESSO(CteConsultaCTResult.class);

        private final Class<?> resultingClass;

        private CTeWebService(Class<?> implementation) {
            this.resultingClass = implementation;
        }

        public Class<?> getClasseRetorno() {
            return resultingClass;
        }
    }

    /**
     * Classe com as informações de configuração do CT-e para uso nos serviços.
     */
    public static class CTeConfig {
        private AmbienteConhecimentoTransporteEnum ambiente;
        private String versaoDados;
        private String uf;
        /**
         * Defaults to false, and getConfiguracoes never sets it, so envelopes stay unzipped unless
         * a caller calls setZiparXml(true).
         */
        private boolean ziparXml;
        /**
         * Left null when the preferences give no CT-e environment.
         */
        private FormaEmissaoCteEnum formaEmissao;

        public AmbienteConhecimentoTransporteEnum getAmbiente() {
            return ambiente;
        }

        public String getVersaoDados() {
            return versaoDados;
        }

        public String getUf() {
            return uf;
        }

        public void setAmbiente(AmbienteConhecimentoTransporteEnum ambiente) {
            this.ambiente = ambiente;
        }
        public void setVersaoDados(String versaoDados) {
            this.versaoDados = versaoDados;
        }
        public void setUf(String uf) {
            this.uf = uf;
        }
        
        public FormaEmissaoCteEnum getFormaEmissao() {
            return formaEmissao;
        }

        public void setFormaEmissao(FormaEmissaoCteEnum formaEmissao) {
            this.formaEmissao = formaEmissao;
        }

        public boolean isZiparXml() {
            return ziparXml;
        }

        public void setZiparXml(boolean ziparXml) {
            this.ziparXml = ziparXml;
        }
    }
    

    /**
     * Private, so instances come only from getInstance.
     */
    private CTeWebServiceManager() {

    }

    /**
     * Synchronized so that concurrent first calls create only one manager.
     */
    public static synchronized CTeWebServiceManager getInstance() {
        if (instance == null) {
            instance = new CTeWebServiceManager();
        }
        return instance;
    }

    /**
     * Busca as preferências do sistema e retorna o objeto de configuração do CT-e com as informações a partir das preferências.
     */
    public CTeConfig getConfiguracoes() {
        CTeConfig configs = new CTeConfig();
        Preferencia pref = PreferenciaHelper.getPreferenciaEmpresaLogada();
        // The stored values are used only when both the preference and its CT-e environment are
        // present. In the other branch formaEmissao is never set and stays null.
        if (pref != null && pref.getAmbienteCte() != null) {
            configs.setAmbiente(pref.getAmbienteCte());
            // A stored environment with no emission form falls back to NORMAL.
            configs.setFormaEmissao(pref.getFormaCte() != null ? pref.getFormaCte() : FormaEmissaoCteEnum.NORMAL);
        } else {
            // deixa como padrão homologação, caso não tenha no banco
            configs.setAmbiente(AmbienteConhecimentoTransporteEnum.HOMOLOGACAO);
        }
        // The UF is the logged company's state id in string form, so an id of 35 becomes "35".
        configs.setUf(EmpresaHelper.getEstadoEmpresaLogada().getId().toString());
        // Fixed data version, which getConfiguracoes(String) overwrites.
        configs.setVersaoDados("4.00");
        return configs;
    }

    public CTeConfig getConfiguracoes(String versao) {
        // Each call builds a new CTeConfig, so changing the version here does not affect
        // configurations handed to other callers.
        CTeConfig config = getConfiguracoes();
        config.setVersaoDados(versao);
        return config;
    }

    /**
     * Each service constructor runs build() through CTeService, which is why creating a client can
     * raise these checked exceptions.
     */
    public <T> CTeService<T> create(CTeWebService servico, Class<T> classeRetorno, CTeConfig configuracoes) throws IOException, GeneralSecurityException, NoCertificateException, URLWebServiceException {
        // Dispatches by constant: RECEPCAO to RecepcaoCteServico, CONSULTA_RECIBO to
        // RetRecepcaoCteServico, INUTILIZACAO to InutilizacaoCteServico, CONSULTA_STATUS_SERVICO
        // to StatusCteServico, CONSULTA_CHAVE_ACESSO to ConsultaStatusCte and RECEPCAO_EVENTO to
        // EventoRecepacaoCteService. A null servico throws NullPointerException at the first
        // equals.
        if (servico.equals(CTeWebService.RECEPCAO)) {
            return new RecepcaoCteServico<T>(classeRetorno, configuracoes);
        } else if (servico.equals(CTeWebService.CONSULTA_RECIBO)) {
            return new RetRecepcaoCteServico<T>(classeRetorno, configuracoes);
        } else if (servico.equals(CTeWebService.INUTILIZACAO)) {
            return new InutilizacaoCteServico<T>(classeRetorno, configuracoes);
        } else if (servico.equals(CTeWebService.CONSULTA_STATUS_SERVICO)) {
            return new StatusCteServico<T>(classeRetorno, configuracoes);
        } else if (servico.equals(CTeWebService.CONSULTA_CHAVE_ACESSO)) {
            return new ConsultaStatusCte<T>(classeRetorno, configuracoes);
        } else if (servico.equals(CTeWebService.RECEPCAO_EVENTO)) {
            return new EventoRecepacaoCteService<T>(classeRetorno, configuracoes);
        }
        return null;
    }

    /**
     * Each call builds a new configuration from the preferences, with data version 4.00.
     */
    public <T> CTeService<T> create(CTeWebService servico, Class<T> classe) throws IOException, GeneralSecurityException, NoCertificateException, URLWebServiceException {
        // Uses the configuration read from the system preferences.
        return this.create(servico, classe, getConfiguracoes());
    }


}
