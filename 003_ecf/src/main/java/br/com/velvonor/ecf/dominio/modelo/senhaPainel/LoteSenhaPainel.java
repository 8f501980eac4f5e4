/*
 * JPA entity for a batch of panel tickets, one per company by default, holding whether the batch
 * is open, when it closed, the number its sequence starts from and the ticket type stored by name.
 * SenhaPainel rows point to it, and LoteSenhaPainelRepository finds the open one.
 */
package br.com.velvonor.ecf.dominio.modelo.senhaPainel;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.gourmet.ParametroGourmet.TipoSenha;

import java.io.Serializable;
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
public class LoteSenhaPainel implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * A primitive boolean, so a new batch starts closed until setAberto(true) is called.
	 */
	private boolean aberto;

	/**
	 * TIMESTAMP keeps both the date and the time of day; null while the batch has not been closed.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	private Date dataFechamento;

	/**
	 * The company logged in at construction time, later replaced by the stored value when a row is
	 * loaded.
	 */
	@ManyToOne
	private Empresa empresa = EmpresaHelper.getEmpresaLogada();

	/**
	 * A wrapper type, so it can be null when no starting number was set.
	 */
	private Integer inicioSequencia;

	/**
	 * Stored as the constant's name, so renaming a TipoSenha constant leaves old rows unreadable,
	 * while reordering the constants does not.
	 */
	@Enumerated(EnumType.STRING)
	private TipoSenha tipoSenha;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public boolean isAberto() {
		return aberto;
	}

	public void setAberto(boolean aberto) {
		this.aberto = aberto;
	}

	public Date getDataFechamento() {
		return dataFechamento;
	}

	public void setDataFechamento(Date dataFechamento) {
		this.dataFechamento = dataFechamento;
	}

	public Empresa getEmpresa() {
		return empresa;
	}

	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}

	public Integer getInicioSequencia() {
		return inicioSequencia;
	}

	public void setInicioSequencia(Integer inicioSequencia) {
		this.inicioSequencia = inicioSequencia;
	}

	public TipoSenha getTipoSenha() {
		return tipoSenha;
	}

	public void setTipoSenha(TipoSenha tipoSenha) {
		this.tipoSenha = tipoSenha;
	}
}
