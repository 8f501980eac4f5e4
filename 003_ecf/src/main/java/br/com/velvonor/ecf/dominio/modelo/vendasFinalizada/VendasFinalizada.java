/*
 * VendasFinalizada persists a per-user row under the logged-in empresa, carrying two flags:
 * auxVendaFechandoOS and auxVendaFechandoPedido. It holds no logic. Nothing in the class ties the
 * two flags to each other, so both may be true at once.
 */
package br.com.velvonor.ecf.dominio.modelo.vendasFinalizada;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

@Entity
public class VendasFinalizada implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Primitive booleans, so both flags start false on a new instance and can never be null.
	 */
	private boolean auxVendaFechandoOS;

	private boolean auxVendaFechandoPedido;

	/**
	 * Set from the logged-in company each time an instance is constructed. setEmpresa is the only
	 * other way to change it.
	 */
	@ManyToOne
	private Empresa empresa = EmpresaHelper.getEmpresaLogada();

	/**
	 * Optional: no constraint requires a usuario, so a row may exist without one.
	 */
	@ManyToOne
	private Usuario usuario;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public boolean isAuxVendaFechandoOS() {
		return auxVendaFechandoOS;
	}

	public void setAuxVendaFechandoOS(boolean auxVendaFechandoOS) {
		this.auxVendaFechandoOS = auxVendaFechandoOS;
	}

	public boolean isAuxVendaFechandoPedido() {
		return auxVendaFechandoPedido;
	}

	public void setAuxVendaFechandoPedido(boolean auxVendaFechandoPedido) {
		this.auxVendaFechandoPedido = auxVendaFechandoPedido;
	}

	public Empresa getEmpresa() {
		return empresa;
	}

	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}

	public Usuario getUsuario() {
		return usuario;
	}

	public void setUsuario(Usuario usuario) {
		this.usuario = usuario;
	}
}
