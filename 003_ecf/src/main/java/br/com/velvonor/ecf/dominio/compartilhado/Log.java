package br.com.velvonor.ecf.dominio.compartilhado;

import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Embeddable;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Who created and who last changed a record, and when; embedded in the entities that keep it.
 * A new Log belongs to the logged-in user at the moment it is made.
 */
@Embeddable
public class Log implements Serializable {

	private static final long serialVersionUID = 1L;

	@ManyToOne
	private Usuario usuarioCadastro;

	@Temporal(TemporalType.TIMESTAMP)
	private Date dataCadastro;

	@ManyToOne
	private Usuario usuarioAlteracao;

	@Temporal(TemporalType.TIMESTAMP)
	private Date dataAlteracao;

	public Log() {
		this.usuarioCadastro = UsuarioHelper.getUsuarioLogado();
		this.dataCadastro = new Date();
	}

	public Usuario getUsuarioCadastro() {
		return usuarioCadastro;
	}

	public Date getDataCadastro() {
		return dataCadastro;
	}

	public Usuario getUsuarioAlteracao() {
		return usuarioAlteracao;
	}

	public Date getDataAlteracao() {
		return dataAlteracao;
	}
}
