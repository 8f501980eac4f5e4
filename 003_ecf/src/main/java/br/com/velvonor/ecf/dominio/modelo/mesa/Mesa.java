/*
 * Persistent entity for a numbered mesa that belongs to an Empresa. It holds a description, a
 * location, an active flag, reservation details and two ContaGourmet links: the current one and a
 * pending one. Its status is worked out on each call, not stored. A non-null current account means
 * in use; otherwise the reservada flag decides. The status text, image and colour all follow that
 * same order. The setters for these worked-out properties accept a value and drop it, and equals
 * and hashCode rest on the generated id alone.
 */
package br.com.velvonor.ecf.dominio.modelo.mesa;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.compartilhado.Log;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.ContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.telas.notifier.cache.ImageCache;

import com.fasterxml.jackson.annotation.JsonIdentityInfo;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.ObjectIdGenerators;

import java.io.Serializable;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.validation.constraints.NotNull;

import org.eclipse.persistence.annotations.Cache;
import org.eclipse.persistence.annotations.Index;
import org.eclipse.persistence.annotations.Indexes;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.wb.swt.ResourceManager;
import org.hibernate.validator.constraints.Length;
import org.hibernate.validator.constraints.NotEmpty;

/**
 * Jackson writes each Mesa in full the first time it appears in a graph and uses its mesaId for
 * later references to the same object, so a graph that reaches the same Mesa twice does not write
 * it twice.
 */
@Entity
@Indexes({ @Index(name = "idx_num", columnNames = { "numero" }), @Index(name = "idx_num_mesa_unique", columnNames = { "numero, empresa_id" }, unique = true) })
@Cache(alwaysRefresh = true, refreshOnlyIfNewer = true)
@JsonIdentityInfo(generator = ObjectIdGenerators.PropertyGenerator.class, property = "mesaId", scope = Mesa.class)
public class Mesa implements Serializable {

	private static final long serialVersionUID = -4445139696227395531L;

	// The database identity column assigns this on insert, so it is null on a new instance until
	// it is persisted, and equals and hashCode depend on it.
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@JsonProperty("mesaId")
	private Long id;
	
	@JsonProperty
	@Column(nullable = false)
	@NotNull(message = "Informe o número da mesa")
	private Long numero;

	@JsonProperty
	@Column(nullable = false)
	@NotEmpty(message = "Informe a descrição")
	private String descricao;

	@Column(length = 255)
	@Length(max = 255, message = "Máximo 255 caracteres para a localização.")
	private String localizacao;

	@Column
	private Long numeroPessoas;

	// This initializer runs on every construction, including the no-argument construction JPA uses
	// before loading. A new instance therefore starts tied to whatever
	// EmpresaHelper.getEmpresaLogada() returns unless it is set otherwise.
	@ManyToOne
	private Empresa empresa = EmpresaHelper.getEmpresaLogada();

	@Embedded
	private Log log = new Log();

	//Descritivo se a mesa está ou não está disponível
	@Column(columnDefinition = "boolean default true")
	private boolean ativa = true;

	// A non-null value is what marks the mesa as in use. CascadeType.ALL carries persist, merge,
	// remove and refresh of the mesa over to this account.
	@JsonProperty
	@ManyToOne(cascade = CascadeType.ALL)
	private ContaGourmet contaGourmet;

	// Must stay non-null, because the status, image and colour getters unbox it in an if, which
	// throws NullPointerException on null.
	@JsonProperty
	@Column(columnDefinition = "boolean default false")
	private Boolean reservada = false;

	@JsonProperty
	@Column
	private String nomeReserva;

	@Column
	private String telefoneReserva;

	@Column
	private String horaReserva;

	@Lob
	private String observacaoReserva;

	@ManyToOne
	private ClienteFornecedor clienteReserva;

	// Only refresh cascades to this account, and getEmUso ignores it, so setting it alone leaves
	// the status unchanged.
	@JsonProperty
	@ManyToOne(cascade = CascadeType.REFRESH)
	private ContaGourmet contaGourmetPendente;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getNumero() {
		return numero;
	}

	public void setNumero(Long numero) {
		this.numero = numero;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public String getLocalizacao() {
		return localizacao;
	}

	public void setLocalizacao(String localizacao) {
		this.localizacao = localizacao;
	}

	public Empresa getEmpresa() {
		return empresa;
	}

	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}

	public boolean isAtiva() {
		return ativa;
	}

	public void setAtiva(boolean ativa) {
		this.ativa = ativa;
	}

	public Boolean getReservada() {
		return reservada;
	}

	public void setReservada(Boolean reservada) {
		this.reservada = reservada;
	}

	public String getNomeReserva() {
		return nomeReserva;
	}

	public void setNomeReserva(String nomeReserva) {
		this.nomeReserva = nomeReserva;
	}

	public String getTelefoneReserva() {
		return telefoneReserva;
	}

	public void setTelefoneReserva(String telefoneReserva) {
		this.telefoneReserva = telefoneReserva;
	}

	public String getHoraReserva() {
		return horaReserva;
	}

	public void setHoraReserva(String horaReserva) {
		this.horaReserva = horaReserva;
	}

	public String getObservacaoReserva() {
		return observacaoReserva;
	}

	public void setObservacaoReserva(String observacaoReserva) {
		this.observacaoReserva = observacaoReserva;
	}

	public ClienteFornecedor getClienteReserva() {
		return clienteReserva;
	}

	public void setClienteReserva(ClienteFornecedor clienteReserva) {
		this.clienteReserva = clienteReserva;
	}

	public Long getNumeroPessoas() {
		return numeroPessoas;
	}

	public void setNumeroPessoas(Long numeroPessoas) {
		this.numeroPessoas = numeroPessoas;
	}

	public Log getLog() {
		return log;
	}

	public void setLog(Log log) {
		this.log = log;
	}

	public ContaGourmet getContaGourmet() {
		return contaGourmet;
	}

	public void setContaGourmet(ContaGourmet contaGourmet) {
		this.contaGourmet = contaGourmet;
	}


	@JsonProperty
	public boolean getEmUso() {
		if (this.contaGourmet != null)
			return true;
		return false;
	}
	
	public void setEmUso(boolean emUso) {
	}
	
	// Example: numero 5, descricao Varanda and no location give "5 | Varanda"; with localizacao
	// Fundos the result is "5 | Varanda | Fundos". A null numero prints as null.
	public String getNumeroDescricao() {
		return numero + " | " + descricao + (localizacao != null ? " | " + localizacao : "");
	}
	
	public void setNumeroDescricao(String numeroDescricao) {
		//Não usado
	}

	public ContaGourmet getContaGourmetPendente() {
		return contaGourmetPendente;
	}

	public void setContaGourmetPendente(ContaGourmet conta) {
		contaGourmetPendente = conta;
	}

	// The checks run in order, so a mesa with a current account reports OCUPADA even when
	// reservada is also true.
	@JsonProperty
	public String getStatusMesa() {
		if (this.getEmUso())
			return "OCUPADA";
		else if (this.getReservada())
			return "RESERVADA";
		else
			return "LIVRE";
	}
	
	public void setStatusMesa(String status) {
		//Não usado
	}

	// Uses the same order as getStatusMesa and fetches the icons from ImageCache by path.
	public Image getImagemStatusMesa() {
		if (this.getEmUso())
			return ImageCache.getImage("mesa/food32.png");
		if (this.getReservada())
			return ImageCache.getImage("funcoes/clock32.png");
		else
			return ImageCache.getImage("funcoes/check32.png");
	}

	// Red means in use, dark yellow means reserved and dark green means free, in the same order as
	// getStatusMesa.
	public Color getColorStatusMesa() {
		if (this.getEmUso())
			return ResourceManager.getColor(SWT.COLOR_RED);
		if (this.getReservada())
			return ResourceManager.getColor(SWT.COLOR_DARK_YELLOW);
		else
			return ResourceManager.getColor(SWT.COLOR_DARK_GREEN);
	}
	
	public void setColor(String color) {
		// Nao usado
	}

	// Only id feeds the hash, so every unsaved instance hashes alike and the hash changes once the
	// id is assigned. An instance put in a hash set before persisting will not be found there
	// afterwards.
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	// Compares exact classes and then ids, so two distinct unsaved instances, both with a null id,
	// count as equal.
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Mesa other = (Mesa) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

}
