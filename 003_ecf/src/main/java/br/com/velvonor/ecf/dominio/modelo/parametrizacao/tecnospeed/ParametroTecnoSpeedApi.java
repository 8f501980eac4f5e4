/*
 * Holds one company's connection settings for a remote service API: a CNPJ, a group, a login and
 * password, a server IP and port, a service choice and a communication timeout. The company
 * defaults to EmpresaHelper.getEmpresaLogada() at construction. The class only stores these
 * values; nothing here opens a connection.
 */
package br.com.velvonor.ecf.dominio.modelo.parametrizacao.tecnospeed;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.emissornfse.shared.enums.ServicoTecnoSpeedEnum;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

@Entity
public class ParametroTecnoSpeedApi implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * The CNPJ is a plain string with no digit or length check here.
	 */
	private String cnpj;

	@ManyToOne
	private Empresa empresa = EmpresaHelper.getEmpresaLogada();

	private String grupo;

	/**
	 * The server address is kept as text and the port as a nullable Integer, so a new record has
	 * no port until one is set.
	 */
	private String ipServidorEdoc;

	private String login;

	private Integer portaServidorEdoc;

	private String senha;

	/**
	 * The service is stored by constant name and starts as MANAGER_SAAS. Renaming that constant
	 * would leave stored rows that no longer match.
	 */
	@Enumerated(EnumType.STRING)
	private ServicoTecnoSpeedEnum servico = ServicoTecnoSpeedEnum.MANAGER_SAAS;

	/**
	 * The timeout is a boxed Integer that defaults to 1. Its unit is not recorded in this class.
	 */
	private Integer timeOutComunicacao = 1;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getCnpj() {
		return cnpj;
	}

	public void setCnpj(String cnpj) {
		this.cnpj = cnpj;
	}

	public Empresa getEmpresa() {
		return empresa;
	}

	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}

	public String getGrupo() {
		return grupo;
	}

	public void setGrupo(String grupo) {
		this.grupo = grupo;
	}

	public String getIpServidorEdoc() {
		return ipServidorEdoc;
	}

	public void setIpServidorEdoc(String ipServidorEdoc) {
		this.ipServidorEdoc = ipServidorEdoc;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public Integer getPortaServidorEdoc() {
		return portaServidorEdoc;
	}

	public void setPortaServidorEdoc(Integer portaServidorEdoc) {
		this.portaServidorEdoc = portaServidorEdoc;
	}

	public String getSenha() {
		return senha;
	}

	public void setSenha(String senha) {
		this.senha = senha;
	}

	public ServicoTecnoSpeedEnum getServico() {
		return servico;
	}

	public void setServico(ServicoTecnoSpeedEnum servico) {
		this.servico = servico;
	}

	public Integer getTimeOutComunicacao() {
		return timeOutComunicacao;
	}

	public void setTimeOutComunicacao(Integer timeOutComunicacao) {
		this.timeOutComunicacao = timeOutComunicacao;
	}
}
