/*
 * Audit stamp embedded in an entity: creation and last-change times and users. It holds plain
 * state with no logic of its own, and every value is null until something sets it.
 */
package br.com.velvonor.ecf.dominio.compartilhado;

import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Embeddable;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Quem cadastrou e quem alterou por último um registro, e quando (colunas datacadastro,
 * usuariocadastro_id, dataalteracao, usuarioalteracao_id). Preenchido por UsuarioHelper.setLog nos
 * métodos @Transactional(log = true).
 */
@Embeddable
public class Log implements Serializable {

	/**
	 * Version for Java serialization, which the stamp goes through as part of its owning entity.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Stored with the date and the time of day, not the date alone.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	private Date dataCadastro;

	/**
	 * A reference to the user row; only its key is kept, in a column of the owning entity's table.
	 */
	@ManyToOne
	private Usuario usuarioCadastro;

	@Temporal(TemporalType.TIMESTAMP)
	private Date dataAlteracao;

	@ManyToOne
	private Usuario usuarioAlteracao;

	public Date getDataCadastro() {
		return dataCadastro;
	}

	public void setDataCadastro(Date dataCadastro) {
		this.dataCadastro = dataCadastro;
	}

	public Usuario getUsuarioCadastro() {
		return usuarioCadastro;
	}

	public void setUsuarioCadastro(Usuario usuarioCadastro) {
		this.usuarioCadastro = usuarioCadastro;
	}

	public Date getDataAlteracao() {
		return dataAlteracao;
	}

	public void setDataAlteracao(Date dataAlteracao) {
		this.dataAlteracao = dataAlteracao;
	}

	public Usuario getUsuarioAlteracao() {
		return usuarioAlteracao;
	}

	public void setUsuarioAlteracao(Usuario usuarioAlteracao) {
		this.usuarioAlteracao = usuarioAlteracao;
	}
}
