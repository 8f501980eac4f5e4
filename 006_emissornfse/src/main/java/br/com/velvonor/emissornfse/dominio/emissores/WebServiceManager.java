/*
 * Keeps one process-wide NFSeConfig behind a lazily created singleton manager. getInstance creates
 * the manager on its first call while holding the class lock. The configuration lives in a static
 * field, so every caller and every instance shares it. The eight-argument setConfiguracoes creates
 * an empty NFSeConfig on first use and then overwrites its fields in place. Code that already
 * holds the object from getConfiguracoes therefore sees the new values. NFSeConfig is a mutable
 * holder whose no-argument constructor is private, so only this class can create empty ones.
 */
package br.com.velvonor.emissornfse.dominio.emissores;

import br.com.velvonor.emissornfse.shared.ICertificadoDigital;
import br.com.velvonor.emissornfse.shared.buildFactory.ConfigBuilderInterface;
import br.com.velvonor.emissornfse.shared.enums.AmbienteNFSeEnum;
import br.com.velvonor.emissornfse.shared.enums.MunicipiosProvedoresNFSeEnum;
import br.com.velvonor.emissornfse.shared.enums.RegimeEmpresaEnum;

public class WebServiceManager implements ConfigBuilderInterface {
    private static WebServiceManager instance;
    /**
     * Static, so the configuration is shared no matter which WebServiceManager instance is used to
     * read or write it.
     */
    private static NFSeConfig configs;

    /**
     * Synchronized on the class, so two threads calling this at the same time cannot each create
     * their own instance.
     */
    public synchronized static WebServiceManager getInstance() {
        if (instance == null) {
            instance = new WebServiceManager();
        }

        return instance;
    }

    /**
     * These two accessors lock on the manager instance, while getInstance locks on the class.
     */
    public synchronized NFSeConfig getConfiguracoes() {
        return configs;
    }

    public synchronized void setConfiguracoes(NFSeConfig config) {
        configs = config;
    }

    /**
     * Updates the shared object in place instead of replacing the reference. Every field is
     * overwritten, so a null argument clears the value that was stored before.
     */
    @Override
    public void setConfiguracoes(AmbienteNFSeEnum ambiente, ICertificadoDigital certificadoDigital, 
            MunicipiosProvedoresNFSeEnum municipio, RegimeEmpresaEnum regimeEmpresa, boolean simplesNacional,
            String codigoCnae, String codigoTributacaoMunicipio, ApiTecnoSpeedConfig apiTecnoSpeedConfig) {

        // Happens only on the first call. The empty object comes from the private NFSeConfig
        // constructor and is stored through the synchronized setter.
        if (configs == null) {
            //Se as configurações ainda não existem, cria um objeto vazio
            setConfiguracoes(new NFSeConfig());
        }

        configs.setAmbiente(ambiente);
        configs.setCertificadoDigital(certificadoDigital);
        configs.setMunicipio(municipio);
        configs.setRegimeEmpresa(regimeEmpresa);
        configs.setSimplesNacional(simplesNacional);
        configs.setCodigoCnae(codigoCnae);
        configs.setCodigoTributacaoMunicipio(codigoTributacaoMunicipio);
        configs.setApiTecnoSpeedConfig(apiTecnoSpeedConfig);
    }

    /**
     * Static nested class, so it can be created and passed around without a manager. Other code
     * refers to it as WebServiceManager.NFSeConfig.
     */
    public static class NFSeConfig {
        private AmbienteNFSeEnum ambiente;
        private ICertificadoDigital certificadoDigital;
        private MunicipiosProvedoresNFSeEnum municipio;
        private RegimeEmpresaEnum regimeEmpresa;
        private boolean simplesNacional;
        private String codigoCnae;
        private String codigoTributacaoMunicipio;
        private ApiTecnoSpeedConfig apiTecnoSpeedConfig;

        /**
         * Private, so empty configurations can only be made inside this file, as the in-place
         * setConfiguracoes does.
         */
        private NFSeConfig() {
        }

        /**
         * Builds a complete configuration in one step. Passing it to setConfiguracoes(NFSeConfig)
         * replaces the shared reference, so objects fetched earlier keep their old values.
         */
        public NFSeConfig(AmbienteNFSeEnum ambiente, ICertificadoDigital certificadoDigital, 
                MunicipiosProvedoresNFSeEnum municipio, RegimeEmpresaEnum regimeEmpresa, boolean simplesNacional, String codigoCnae, String codigoTributacaoMunicipio, ApiTecnoSpeedConfig apiTecnoSpeedConfig) {
            this.ambiente = ambiente;
            this.certificadoDigital = certificadoDigital;
            this.municipio = municipio;
            this.regimeEmpresa = regimeEmpresa;
            this.simplesNacional = simplesNacional;
            this.codigoCnae = codigoCnae;
            this.codigoTributacaoMunicipio = codigoTributacaoMunicipio;
            this.apiTecnoSpeedConfig = apiTecnoSpeedConfig;
        }

        public boolean isSimplesNacional() {
            return simplesNacional;
        }

        public void setSimplesNacional(boolean simplesNacional) {
            this.simplesNacional = simplesNacional;
        }

        public AmbienteNFSeEnum getAmbiente() {
            return ambiente;
        }

        public void setAmbiente(AmbienteNFSeEnum ambiente) {
            this.ambiente = ambiente;
        }

        public ICertificadoDigital getCertificadoDigital() {
            return certificadoDigital;
        }

        public void setCertificadoDigital(ICertificadoDigital certificadoDigital) {
            this.certificadoDigital = certificadoDigital;
        }

        public MunicipiosProvedoresNFSeEnum getMunicipio() {
            return municipio;
        }

        public void setMunicipio(MunicipiosProvedoresNFSeEnum municipio) {
            this.municipio = municipio;
        }

        public RegimeEmpresaEnum getRegimeEmpresa() {
            return regimeEmpresa;
        }

        public void setRegimeEmpresa(RegimeEmpresaEnum regimeEmpresa) {
            this.regimeEmpresa = regimeEmpresa;
        }

        public String getCodigoCnae() {
            return codigoCnae;
        }

        public void setCodigoCnae(String codigoCnae) {
            this.codigoCnae = codigoCnae;
        }

        public String getCodigoTributacaoMunicipio() {
            return codigoTributacaoMunicipio;
        }

        public void setCodigoTributacaoMunicipio(String codigoTributacaoMunicipio) {
            this.codigoTributacaoMunicipio = codigoTributacaoMunicipio;
        }

        public ApiTecnoSpeedConfig getApiTecnoSpeedConfig() {
            return apiTecnoSpeedConfig;
        }

        public void setApiTecnoSpeedConfig(ApiTecnoSpeedConfig apiTecnoSpeedConfig) {
            this.apiTecnoSpeedConfig = apiTecnoSpeedConfig;
        }
    }
}
