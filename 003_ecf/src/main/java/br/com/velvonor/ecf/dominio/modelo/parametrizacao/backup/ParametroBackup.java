/*
 * JPA entity storing one company's backup settings: flags for what to back up and send, a
 * scheduled time, directory limits and a cascaded list of backup e-mail recipients. The non-field
 * getters are not mapped and read connection and dump settings from BackupPropertiesHelper and
 * PropertiesHelper on each call. Several of them first check isServidorOficialVelvonor and choose
 * between a fixed or derived value and a local property. getLimiteMaximoDiretorioEmBytes combines
 * tamanhoMaximoDiretorio with the limiteEmMega flag to give a byte count.
 */
package br.com.velvonor.ecf.dominio.modelo.parametrizacao.backup;

import br.com.velvonor.ecf.aplicacao.helpers.BackupPropertiesHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PropertiesHelper;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.preferencia.EmailsBackup;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.persistence.annotations.Index;
import org.eclipse.persistence.annotations.Indexes;
import org.hibernate.validator.constraints.Email;

/**
 * The unique index on empresa_id allows at most one ParametroBackup row per Empresa, so a second
 * insert for the same company fails at the database.
 */
@Entity
@Indexes(
        @Index(
                name = "idx_unique_parametrobackup_empresa",
                columnNames = "empresa_id",
                unique=true
               )
        )
public class ParametroBackup implements Serializable{

	private static final long serialVersionUID = -2898269590372761043L;

	/**
	 * The database identity column assigns the id on insert, so it stays null until the entity is
	 * persisted; equals and hashCode depend on it.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@ManyToOne
	private Empresa empresa;

	/**
	 * New objects get true from the field initializer and JPA writes that value on insert, so the
	 * columnDefinition default matters only for rows inserted without this column.
	 */
	@Column(name="bkp_documentos_fiscais_automatico_mes",columnDefinition="boolean default 'true'")
	private boolean documentosFiscaisAutomaticoMes = true;

	@Column(name="bkp_email_contabilidade",columnDefinition="boolean default true")
	private boolean backupEmailContabilidade = true; 

	@Column
	@Email(message = "Formato de e-mail é incorreto")
	private String emailContabilidade;

	@Column(name="bkp_apenas_xml",columnDefinition="boolean default false")
	private boolean backupApenasXML = false;

	@Column(name="enviar_nfe_compra",columnDefinition="boolean default false")
	private boolean enviarNfCompra = false;

	/**
	 * Mapped as TIME, so only the time of day is stored and the date part of the Date is lost on a
	 * round trip.
	 */
	@Temporal(TemporalType.TIME)
	@Column(name="hora_backup_documentos_fiscais",columnDefinition="time without time zone default '00:00:00'")
	private Date horaBackupDocumentosFiscais;

	/**
	 * EmailsBackup owns the foreign key through its parametroBackup field; with cascade ALL and
	 * orphanRemoval, saving this entity saves the e-mails, and an element removed from the list is
	 * deleted.
	 */
	@OneToMany(mappedBy = "parametroBackup", cascade = CascadeType.ALL, orphanRemoval=true)
	private List<EmailsBackup> listaEmailsBackup;
	
	@Column(name = "guardar_bkp_ftp", columnDefinition = "boolean default 'true'")
    private boolean guardarBackupFtp = true;
	
	@Column(name = "backup_antes_atualizacao", columnDefinition = "boolean default false")
    private boolean backupAntesAtualizacao = false;
	
	@Column(name = "limitar_quantidade_total_diretorio", columnDefinition = "boolean default 'false'")
	private boolean limitarQuantidadeTotalDiretorio = false;
	
	@Column(name = "limitar_tamanho_diretorio", columnDefinition = "boolean default 'false'")
	private boolean limitarTamanhoDiretorio = false;
	
	/**
	 * This flag and limiteEmGiga have no initializer and default to false; the byte conversion
	 * checks only limiteEmMega and treats every other case as gigabytes.
	 */
	@Column(name = "limite_em_mega", columnDefinition = "boolean default 'false'")
	private boolean limiteEmMega;
	
	@Column(name = "limite_em_giga", columnDefinition = "boolean default 'false'")
	private boolean limiteEmGiga;
	
	@Column(name = "quantidade_total_diretorio")
	private int quantidadeTotalDiretorio;
	
	/**
	 * Unitless count whose unit is chosen by limiteEmMega when it is turned into bytes.
	 */
	@Column(name = "tamanho_maximo_diretorio")
	private int tamanhoMaximoDiretorio;
	
	@Column(name="encaminhar_XML_completo",columnDefinition="boolean default 'false'")
	private boolean encaminharXMLCompleto = false;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Empresa getEmpresa() {
		return empresa;
	}

	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}

	public boolean isDocumentosFiscaisAutomaticoMes() {
		return documentosFiscaisAutomaticoMes;
	}

	public void setDocumentosFiscaisAutomaticoMes(
			boolean documentosFiscaisAutomaticoMes) {
		this.documentosFiscaisAutomaticoMes = documentosFiscaisAutomaticoMes;
	}

	public boolean isBackupEmailContabilidade() {
		return backupEmailContabilidade;
	}

	public void setBackupEmailContabilidade(boolean backupEmailContabilidade) {
		this.backupEmailContabilidade = backupEmailContabilidade;
	}

	public String getEmailContabilidade() {
		return emailContabilidade;
	}

	public void setEmailContabilidade(String emailContabilidade) {
		this.emailContabilidade = emailContabilidade;
	}

	public boolean isBackupApenasXML() {
		return backupApenasXML;
	}

	public void setBackupApenasXML(boolean backupApenasXML) {
		this.backupApenasXML = backupApenasXML;
	}

	public boolean isEnviarNfCompra() {
		return enviarNfCompra;
	}

	public void setEnviarNfCompra(boolean enviarNfCompra) {
		this.enviarNfCompra = enviarNfCompra;
	}

	public Date getHoraBackupDocumentosFiscais() {
		return horaBackupDocumentosFiscais;
	}

	public void setHoraBackupDocumentosFiscais(Date horaBackupDocumentosFiscais) {
		this.horaBackupDocumentosFiscais = horaBackupDocumentosFiscais;
	}

	public List<EmailsBackup> getListaEmailsBackup() {
		return listaEmailsBackup;
	}

	public void setListaEmailsBackup(List<EmailsBackup> listaEmailsBackup) {
		this.listaEmailsBackup = listaEmailsBackup;
	}

	public boolean isGuardarBackupFtp() {
        return guardarBackupFtp;
    }

    public void setGuardarBackupFtp(boolean guardarBackupFtp) {
        this.guardarBackupFtp = guardarBackupFtp;
    }

    public boolean isBackupAntesAtualizacao() {
        return backupAntesAtualizacao;
    }

    public void setBackupAntesAtualizacao(boolean backupAntesAtualizacao) {
        this.backupAntesAtualizacao = backupAntesAtualizacao;
    }
    
    public boolean isLimitarQuantidadeTotalDiretorio() {
		return limitarQuantidadeTotalDiretorio;
	}

	public void setLimitarQuantidadeTotalDiretorio(
			boolean limitarQuantidadeTotalDiretorio) {
		this.limitarQuantidadeTotalDiretorio = limitarQuantidadeTotalDiretorio;
	}

	public boolean isLimitarTamanhoDiretorio() {
		return limitarTamanhoDiretorio;
	}

	public void setLimitarTamanhoDiretorio(boolean limitarTamanhoDiretorio) {
		this.limitarTamanhoDiretorio = limitarTamanhoDiretorio;
	}

	public boolean isLimiteEmMega() {
		return limiteEmMega;
	}

	public void setLimiteEmMega(boolean limiteEmMega) {
		this.limiteEmMega = limiteEmMega;
	}

	public boolean isLimiteEmGiga() {
		return limiteEmGiga;
	}

	public void setLimiteEmGiga(boolean limiteEmGiga) {
		this.limiteEmGiga = limiteEmGiga;
	}

	public int getQuantidadeTotalDiretorio() {
		return quantidadeTotalDiretorio;
	}

	public void setQuantidadeTotalDiretorio(int quantidadeTotalDiretorio) {
		this.quantidadeTotalDiretorio = quantidadeTotalDiretorio;
	}

	public int getTamanhoMaximoDiretorio() {
		return tamanhoMaximoDiretorio;
	}

	public void setTamanhoMaximoDiretorio(int tamanhoMaximoDiretorio) {
		this.tamanhoMaximoDiretorio = tamanhoMaximoDiretorio;
	}
	
	public String getCaminhoPadraoBackup(){
		return PropertiesHelper.CAMINHO_BACKUP_BANCO;
	}

	/**
	 * On the official server the host comes from the helper's server name; otherwise it is the
	 * db.ip property.
	 */
	public String getLocalBanco(){

		if (BackupPropertiesHelper.isServidorOficialVelvonor()){
			return BackupPropertiesHelper.getServerNameServidorOficial();
		}else {
			return BackupPropertiesHelper.getProperty("db.ip");
		}
	}

	public String getNomeBanco(){
		if (BackupPropertiesHelper.isServidorOficialVelvonor()){
			String url = PropertiesHelper.getProperty("db.url");
			return url.substring(url.lastIndexOf("/")+1, url.length());
			
		}else {
			return BackupPropertiesHelper.getProperty("db.nome");
		}
	}


	/**
	 * User and password always come from PropertiesHelper, whichever server type is in use.
	 */
	public String getUsuarioBanco(){
		return PropertiesHelper.getProperty("db.usuario");
	}

	public String getSenhaBanco(){
		return PropertiesHelper.getProperty("db.senha");
	}

	public String getPortaBanco(){
		if (BackupPropertiesHelper.isServidorOficialVelvonor()){
			// The official server is fixed to PostgreSQL's default port; other installations read
			// db.porta.
			return "5432";
		}else {
			return BackupPropertiesHelper.getProperty("db.porta");
		}
	}

	public String getLocalDump(){
		return BackupPropertiesHelper.getProperty("dir.pgdump");

	}

	public boolean isBackupAoSairDoSistema(){
		// Only a case-insensitive "true" enables it; a missing property yields null, which
		// equalsIgnoreCase treats as false.
		String backupSaida = BackupPropertiesHelper.getProperty("backup.saida");
		return "true".equalsIgnoreCase(backupSaida);
	}

	public boolean isBackupAoSairDoSistemaNuvem(){
		String backupSaida = BackupPropertiesHelper.getProperty("backup.saidanuvem");
		return "true".equalsIgnoreCase(backupSaida);                                                                 
	}

	public boolean isPgDumpPadrao(){
		// Same rule as the exit flags: missing or any value other than "true" means false.
		String pgDumpPadrao = BackupPropertiesHelper.getProperty("pgdump.padrao");
		return "true".equalsIgnoreCase(pgDumpPadrao);
	}
	/*Padrão utilizado caso pgdump.versao não esteja definido*/

	public String getPgDumpVersao(){
		// Reads the property twice; only null falls back to "PG95_64", so an empty value is
		// returned as is.
		return BackupPropertiesHelper.getProperty("pgdump.versao") != null ? BackupPropertiesHelper.getProperty("pgdump.versao") : "PG95_64";
	}

	public boolean isEncaminharXMLCompleto() {
		return encaminharXMLCompleto;
	}

	public void setEncaminharXMLCompleto(boolean encaminharXMLCompleto) {
		this.encaminharXMLCompleto = encaminharXMLCompleto;
	}
	
	public String getHoraGerarBackup(){
        
        // A missing or blank db.horabkp becomes "", so callers never get null.
        String hora = BackupPropertiesHelper.getProperty("db.horabkp");
        
        if (StringUtils.isNotBlank(hora)){
            return hora;
        }
        
        return "";
    }
	
	public long getLimiteMaximoDiretorioEmBytes(){
		// Widening to long before multiplying avoids int overflow: 4 gigabytes is 4 × 1073741824 =
		// 4294967296, beyond Integer.MAX_VALUE. In megabytes, 500 gives 500 × 1048576 = 524288000.
		long bytes = getTamanhoMaximoDiretorio();
		
		if (isLimiteEmMega()) {
			return bytes *  1048576;
		}else {
			return bytes *  1073741824;
		}
	}

	/**
	 * The hash uses only id, so every unsaved instance hashes to 31 and its hash changes once an
	 * id is assigned.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	/**
	 * Instances are equal only if they are of the exact same class and have equal ids; two
	 * instances that both have a null id compare equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ParametroBackup other = (ParametroBackup) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

}
