/*
 * JPA entity for a received fiscal note listed for the company: access key, issuer CPF/CNPJ, NSU,
 * dates, amount and processing flags. It holds no logic. Its defaults set the starting state: the
 * company is the logged-in one, the status is NAO_LANCADA, and both booleans are false.
 */
package br.com.velvonor.ecf.dominio.modelo.notaDestinada;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.nfe.EntradaSaidaEnum;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
public class NotaDestinada implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Filled by the database identity column on insert, so it is null for a note that has never
	 * been saved.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Primitive flags default to false, so a new note starts neither cadastrada nor importada.
	 */
	private boolean cadastrada;

	private String chaveAcesso;

	private String cpfCnpj;

	/**
	 * TIMESTAMP keeps both date and time; the same applies to dataLancamento and dataResp below.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	private Date dataEmissao;

	@Temporal(TemporalType.TIMESTAMP)
	private Date dataLancamento;

	@Temporal(TemporalType.TIMESTAMP)
	private Date dataResp;

	/**
	 * The initializer calls EmpresaHelper.getEmpresaLogada() every time an instance is built,
	 * including when the persistence provider builds one to load a row. With field access the
	 * loaded foreign key then replaces it, so this default only matters for notes created in code.
	 */
	@ManyToOne
	private Empresa empresa = EmpresaHelper.getEmpresaLogada();

	private boolean importada;

	private String nsu;

	private Long numero;

	private String razaoSocial;

	/**
	 * Stored as the constant's name, so renaming a StatusNotaDestinadaEnum constant leaves
	 * existing rows unreadable. New instances start as NAO_LANCADA.
	 */
	@Enumerated(EnumType.STRING)
	private StatusNotaDestinadaEnum status = StatusNotaDestinadaEnum.NAO_LANCADA;

	/**
	 * Also stored by name; it stays null until set because it has no default.
	 */
	@Enumerated(EnumType.STRING)
	private EntradaSaidaEnum tipoOperacao;

	/**
	 * Owning side of the link to the user; the row keeps the user's foreign key.
	 */
	@ManyToOne
	private Usuario usuario;

	private BigDecimal valor;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public boolean isCadastrada() {
		return cadastrada;
	}

	public void setCadastrada(boolean cadastrada) {
		this.cadastrada = cadastrada;
	}

	public String getChaveAcesso() {
		return chaveAcesso;
	}

	public void setChaveAcesso(String chaveAcesso) {
		this.chaveAcesso = chaveAcesso;
	}

	public String getCpfCnpj() {
		return cpfCnpj;
	}

	public void setCpfCnpj(String cpfCnpj) {
		this.cpfCnpj = cpfCnpj;
	}

	public Date getDataEmissao() {
		return dataEmissao;
	}

	public void setDataEmissao(Date dataEmissao) {
		this.dataEmissao = dataEmissao;
	}

	public Date getDataLancamento() {
		return dataLancamento;
	}

	public void setDataLancamento(Date dataLancamento) {
		this.dataLancamento = dataLancamento;
	}

	public Date getDataResp() {
		return dataResp;
	}

	public void setDataResp(Date dataResp) {
		this.dataResp = dataResp;
	}

	public Empresa getEmpresa() {
		return empresa;
	}

	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}

	public boolean isImportada() {
		return importada;
	}

	public void setImportada(boolean importada) {
		this.importada = importada;
	}

	public String getNsu() {
		return nsu;
	}

	public void setNsu(String nsu) {
		this.nsu = nsu;
	}

	public Long getNumero() {
		return numero;
	}

	public void setNumero(Long numero) {
		this.numero = numero;
	}

	public String getRazaoSocial() {
		return razaoSocial;
	}

	public void setRazaoSocial(String razaoSocial) {
		this.razaoSocial = razaoSocial;
	}

	public StatusNotaDestinadaEnum getStatus() {
		return status;
	}

	public void setStatus(StatusNotaDestinadaEnum status) {
		this.status = status;
	}

	public EntradaSaidaEnum getTipoOperacao() {
		return tipoOperacao;
	}

	public void setTipoOperacao(EntradaSaidaEnum tipoOperacao) {
		this.tipoOperacao = tipoOperacao;
	}

	public Usuario getUsuario() {
		return usuario;
	}

	public void setUsuario(Usuario usuario) {
		this.usuario = usuario;
	}

	public BigDecimal getValor() {
		return valor;
	}

	public void setValor(BigDecimal valor) {
		this.valor = valor;
	}
}
