/*
 * JPA entity recording one backup of an Empresa: where it went (caminho, destinatario), how and of
 * what kind it was made (FormaBackupEnum, TipoBackupEnum), whether it was the daily one, and
 * whether it failed, with the motivo. Apart from empresa and log, nothing here fills its values.
 */
package br.com.velvonor.ecf.dominio.modelo.backup;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.compartilhado.Log;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Embedded;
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
public class Backup implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private boolean backupDiario;

	private String caminho;

	/**
	 * dataBackup keeps only the day, while dataGerado keeps date and time, so two backups on one
	 * day share a dataBackup but not a dataGerado.
	 */
	@Temporal(TemporalType.DATE)
	private Date dataBackup;

	@Temporal(TemporalType.TIMESTAMP)
	private Date dataGerado;

	private String destinatario;

	/**
	 * Set from EmpresaHelper.getEmpresaLogada() on every construction; a row loaded from the
	 * database gets its stored Empresa afterwards.
	 */
	@ManyToOne
	private Empresa empresa = EmpresaHelper.getEmpresaLogada();

	/**
	 * Primitive, so a new Backup counts as free of error until erro is set.
	 */
	private boolean erro;

	/**
	 * Saved as the constant's name, so renaming a constant of either enum leaves older rows
	 * unreadable.
	 */
	@Enumerated(EnumType.STRING)
	private FormaBackupEnum formaBackup;

	/**
	 * Embedded, so Log's columns live in the backup table itself; it starts as a new Log rather
	 * than null.
	 */
	@Embedded
	private Log log = new Log();

	private String motivo;

	@Enumerated(EnumType.STRING)
	private TipoBackupEnum tipoBackup;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public boolean isBackupDiario() {
		return backupDiario;
	}

	public void setBackupDiario(boolean backupDiario) {
		this.backupDiario = backupDiario;
	}

	public String getCaminho() {
		return caminho;
	}

	public void setCaminho(String caminho) {
		this.caminho = caminho;
	}

	public Date getDataBackup() {
		return dataBackup;
	}

	public void setDataBackup(Date dataBackup) {
		this.dataBackup = dataBackup;
	}

	public Date getDataGerado() {
		return dataGerado;
	}

	public void setDataGerado(Date dataGerado) {
		this.dataGerado = dataGerado;
	}

	public String getDestinatario() {
		return destinatario;
	}

	public void setDestinatario(String destinatario) {
		this.destinatario = destinatario;
	}

	public Empresa getEmpresa() {
		return empresa;
	}

	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}

	public boolean isErro() {
		return erro;
	}

	public void setErro(boolean erro) {
		this.erro = erro;
	}

	public FormaBackupEnum getFormaBackup() {
		return formaBackup;
	}

	public void setFormaBackup(FormaBackupEnum formaBackup) {
		this.formaBackup = formaBackup;
	}

	public Log getLog() {
		return log;
	}

	public void setLog(Log log) {
		this.log = log;
	}

	public String getMotivo() {
		return motivo;
	}

	public void setMotivo(String motivo) {
		this.motivo = motivo;
	}

	public TipoBackupEnum getTipoBackup() {
		return tipoBackup;
	}

	public void setTipoBackup(TipoBackupEnum tipoBackup) {
		this.tipoBackup = tipoBackup;
	}
}
