/*
 * Validates and holds the login data and endpoint settings for the remote NFSe API. The short
 * constructor rejects a missing ambiente, grupo, login, senha, cnpj or municipio and defaults the
 * service to MANAGER_SAAS. The long constructor runs the short one first and, only when
 * MANAGER_EDOC is requested, also demands and checks a server address and port. getUrlComunicacao
 * chooses between a local http endpoint and the fixed production URL according to that service.
 * getTimeOutComunicacao turns the stored minutes into milliseconds.
 */
package br.com.velvonor.emissornfse.dominio.emissores;

import br.com.velvonor.emissornfse.dominio.emissores.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.emissornfse.dominio.services.exceptions.tecnospeed.NullConfigTecnoSpeedException;
import br.com.velvonor.emissornfse.shared.IMunicipio;
import br.com.velvonor.emissornfse.shared.enums.AmbienteNFSeEnum;
import br.com.velvonor.emissornfse.shared.enums.ServicoTecnoSpeedEnum;
import br.com.velvonor.emissornfse.shared.enums.UrlApiTecnoSpeedEnum;

import org.apache.commons.lang3.StringUtils;

public class ApiTecnoSpeedConfig {
    private AmbienteNFSeEnum ambiente;
    private String grupo;
    private String login;
    private String senha;
    private String cnpj;
    private IMunicipio municipio;
    private ServicoTecnoSpeedEnum servico;
    private String enderecoServidorEdoc;
    private String portaServidorEdoc;
    /**
     * Stored in minutes; the constructors always overwrite this initial value.
     */
    private Integer timeOutComunicacao = 2;
    
    public ApiTecnoSpeedConfig(AmbienteNFSeEnum ambiente, String grupo, String login, String senha, String cnpj, IMunicipio municipio, Integer timeOutComunicacao) 
            throws NullConfigTecnoSpeedException {
        if(ambiente == null || StringUtils.isEmpty(grupo) || StringUtils.isEmpty(login) || StringUtils.isEmpty(senha) || StringUtils.isEmpty(cnpj) || municipio == null) {
            throw new NullConfigTecnoSpeedException();
        } else {
            this.ambiente = ambiente;
            this.grupo = grupo;
            this.login = login;
            this.senha = senha;
            this.cnpj = cnpj;
            this.municipio = municipio;
            this.servico = ServicoTecnoSpeedEnum.MANAGER_SAAS;

            // Zero means "use the default", so 0 becomes 2 minutes and getTimeOutComunicacao
            // returns 120000.
            this.timeOutComunicacao = timeOutComunicacao == 0 ? 2 : timeOutComunicacao; //Minutos
        }
    }
    
    public ApiTecnoSpeedConfig(AmbienteNFSeEnum ambiente, String grupo, String login, String senha, String cnpj, IMunicipio municipio, ServicoTecnoSpeedEnum servico, String enderecoServidorEdoc, String portaServidorEdoc, Integer timeOutComunicacao) 
            throws NullConfigTecnoSpeedException {
        this(ambiente, grupo, login, senha, cnpj, municipio, timeOutComunicacao);
        // A null service or any service other than MANAGER_EDOC keeps MANAGER_SAAS and leaves the
        // address and port null. In that case the arguments passed for them are ignored.
        if(servico != null && ServicoTecnoSpeedEnum.MANAGER_EDOC.equals(servico)) {
            if(StringUtils.isEmpty(enderecoServidorEdoc) || StringUtils.isEmpty(portaServidorEdoc)) {
                throw new NullConfigTecnoSpeedException("Não foi possível criar o configurador da TecnoSpeed. Não foi informado o endereço IP nem a porta para comunicação com o Manager eDoc");
            } else if(portaServidorEdoc.length() != 4) {
                throw new NullConfigTecnoSpeedException(String.format("Não foi possível criar o configurador da TecnoSpeed. A porta [%s] não é válida", portaServidorEdoc));
            } else if(!enderecoServidorEdoc.contains(".")) {
                throw new NullConfigTecnoSpeedException(String.format("Não foi possível criar o configurador da TecnoSpeed. O endereço IP [%s] não é válido", enderecoServidorEdoc));
            } else {
                this.enderecoServidorEdoc = enderecoServidorEdoc;
                this.portaServidorEdoc = portaServidorEdoc;
                this.servico = servico;
            }
        }
    }

    public AmbienteNFSeEnum getAmbiente() {
        return this.ambiente;
    }

    public ServicoTecnoSpeedEnum getServico() {
        return servico;
    }
    
    public String getGrupo() {
        return grupo;
    }

    public String getCnpj() {
        return cnpj;
    }

    public String getSenha() {
        return senha;
    }

    public String getLogin() {
        return this.login;
    }

    public IMunicipio getMunicipio() {
        return this.municipio;
    }

    /**
     * Minutes times 60000 gives milliseconds, e.g. 2 gives 120000 and 5 gives 300000.
     */
    public Integer getTimeOutComunicacao() {
        return timeOutComunicacao * 60000; //MINUTOS
    }

    /**
     * Joins the normalized municipality name and the state abbreviation with no separator, then
     * passes the result through FormatterHelper.trimAll.
     */
    public String getNomeCidadeUf() {
        return FormatterHelper.trimAll(FormatterHelper.normalizarString(this.municipio.getNome()) + this.municipio.getEstado().getSigla());
    }
    
    public String getUrlComunicacao() {
        if(ServicoTecnoSpeedEnum.MANAGER_EDOC.equals(this.servico)) {
            return new StringBuilder("http://").append(this.enderecoServidorEdoc).append(":").append(this.portaServidorEdoc).append("/ManagerAPIWeb/nfse/").toString();        
        } else {
            return UrlApiTecnoSpeedEnum.PRODUCAO.getUrl() + "/ManagerAPIWeb/nfse/";
        }
    }
}
