/*
 * JPA entity for an agenda entry: a message due on a date and an optional hour, owned by an
 * Empresa, shared with Usuario rows through a many-to-many join, and marked resolved or not.
 * getColor combines data, hora and resolvido into the colour a list shows it in. New instances
 * start dated at creation, unresolved and with no reminder.
 */
package br.com.velvonor.ecf.dominio.modelo.agenda;

import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.compartilhado.Log;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

@Entity
public class Compromisso implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Separate from the generated id; nothing here fills it, so it stays null until a caller sets
	 * it.
	 */
	private Long codigo;

	/**
	 * Stored as a date only; the initializer stamps the moment of creation, and the DATE column
	 * drops its time part.
	 */
	@Temporal(TemporalType.DATE)
	private Date data = new Date();

	@ManyToOne
	private Empresa empresa = EmpresaHelper.getEmpresaLogada();

	/**
	 * Stored as a time only, so its own day carries no meaning; getColor takes the day from data.
	 */
	@Temporal(TemporalType.TIME)
	private Date hora;

	private Boolean lembrar = false;

	@Embedded
	private Log log = new Log();

	private String mensagem;

	private Long ordemServico;

	private Boolean resolvido = false;

	/**
	 * Starts as an empty list so callers can add users without a null check; the users are kept in
	 * a join table.
	 */
	@ManyToMany
	private List<Usuario> usuarios = Lists.newArrayList();

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getCodigo() {
		return codigo;
	}

	public void setCodigo(Long codigo) {
		this.codigo = codigo;
	}

	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}

	public Empresa getEmpresa() {
		return empresa;
	}

	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}

	public Date getHora() {
		return hora;
	}

	public void setHora(Date hora) {
		this.hora = hora;
	}

	public Boolean getLembrar() {
		return lembrar;
	}

	public void setLembrar(Boolean lembrar) {
		this.lembrar = lembrar;
	}

	public Log getLog() {
		return log;
	}

	public void setLog(Log log) {
		this.log = log;
	}

	public String getMensagem() {
		return mensagem;
	}

	public void setMensagem(String mensagem) {
		this.mensagem = mensagem;
	}

	public Long getOrdemServico() {
		return ordemServico;
	}

	public void setOrdemServico(Long ordemServico) {
		this.ordemServico = ordemServico;
	}

	public Boolean getResolvido() {
		return resolvido;
	}

	public void setResolvido(Boolean resolvido) {
		this.resolvido = resolvido;
	}

	public List<Usuario> getUsuarios() {
		return usuarios;
	}

	public void setUsuarios(List<Usuario> usuarios) {
		this.usuarios = usuarios;
	}

	/**
	 * Shallow copy from Object.clone: the copy shares the same usuarios list and Log object, so a
	 * change to either through one copy shows in the other.
	 */
	@Override
	public Compromisso clone() throws CloneNotSupportedException {
		return (Compromisso) super.clone();
	}

	/**
	 * CompromissosView cuts the id of the selected row from this text: after "id=", up to the first comma.
	 */
	@Override
	public String toString() {
		return "Compromisso [id=" + id + ", codigo=" + codigo + ", mensagem=" + mensagem + "]";
	}

	/**
	 * Grey once resolved, red once its day and hour have passed (with no hour, once the day is over), else black.
	 */
	public Color getColor() {
		if (resolvido) {
			// Display.getCurrent() returns a Display only on the SWT user-interface thread, so
			// getColor must be called there.
			return Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY);
		}
		// With no date the entry is never red, only grey or black.
		if (data != null) {
			Calendar dia = Calendar.getInstance();
			dia.setTime(data);
			Calendar quando = Calendar.getInstance();
			quando.setTime(hora == null ? DateHelper.ultimaHoras(data) : hora);
			// Copies the day from data onto the time of day already in quando; e.g. data 10 March
			// with hora 14:30 gives 10 March 14:30, and the entry turns red from then on.
			quando.set(dia.get(Calendar.YEAR), dia.get(Calendar.MONTH), dia.get(Calendar.DAY_OF_MONTH));
			if (quando.getTime().before(new Date())) {
				return Display.getCurrent().getSystemColor(SWT.COLOR_RED);
			}
		}
		return Display.getCurrent().getSystemColor(SWT.COLOR_BLACK);
	}
}
