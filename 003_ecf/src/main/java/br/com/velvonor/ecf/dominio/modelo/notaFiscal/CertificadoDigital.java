/*
 * JPA entity in the notafiscal schema that holds a company's digital certificate: the raw file
 * bytes, passwords, keystore file name, validity timestamp, storage path, CSC pair and alias. It
 * implements three certificate interfaces from other modules, so one persisted record can be
 * passed to each of them. getPath derives a file location from
 * CertificadoHelper.DIRETORIO_CERTIFICADO and nomeArquivo rather than from the caminho field.
 */
package br.com.velvonor.ecf.dominio.modelo.notaFiscal;

import br.com.velvonor.ecf.aplicacao.helpers.CertificadoHelper;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.emissordoc.aplicacao.interfaces.ICertificadoDigitalDocumentoFiscal;
import br.com.velvonor.emissornfse.shared.ICertificadoDigital;
import br.com.velvonor.importacao.web.shared.ICertificadoDigitalImportacao;

import java.io.File;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.NotNull;

@Entity
@Table(schema = "notafiscal")
public class CertificadoDigital implements ICertificadoDigital, ICertificadoDigitalImportacao, ICertificadoDigitalDocumentoFiscal {

	/**
	 * Assigned by the database identity column, so it stays null until the entity is persisted.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column
	private String nomeArquivo;

	/**
	 * One-to-one link to the owning company; CertificadoDigitalRepository offers a lookup by
	 * company id.
	 */
	@OneToOne
	private Empresa empresa;

	@Column
	private String senha;

	@Column
	private String nomeArquivoKeyStore;

	/**
	 * Bean validation rejects a null array with the given message when the entity is validated;
	 * the setter itself accepts null.
	 */
	@Lob
	@Column(columnDefinition = "BYTEA")
	@NotNull(message = "Favor informar o certificado digital;")
	private byte[] bytes;

	@Column
	private String keyStoreSenha;

	/**
	 * Stored with both date and time, not just the day.
	 */
	@Temporal(value = TemporalType.TIMESTAMP)
	private Date validade;

	@Column
	private String caminho;

	@Column
	private boolean certificadoCartao;

	@Column
	private String idCsc;

	@Column
	private String csc;

	@Column
	private String alias;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getNomeArquivo() {
		return nomeArquivo;
	}

	public void setNomeArquivo(String nomeArquivo) {
		this.nomeArquivo = nomeArquivo;
	}

	public Empresa getEmpresa() {
		return empresa;
	}

	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}

	public String getSenha() {
		return senha;
	}

	public void setSenha(String senha) {
		this.senha = senha;
	}

	public String getKeyStoreSenha() {
		return keyStoreSenha;
	}

	public void setKeyStoreSenha(String keyStoreSenha) {
		this.keyStoreSenha = keyStoreSenha;
	}

	public void setNomeArquivoKeyStore(String nomeArquivoKeyStore) {
		this.nomeArquivoKeyStore = nomeArquivoKeyStore;
	}

	public String getNomeArquivoKeyStore() {
		return nomeArquivoKeyStore;
	}

	public Date getValidade() {
		return validade;
	}

	public void setValidade(Date validade) {
		this.validade = validade;
	}

	public String getCaminho() {
		return caminho;
	}

	public void setCaminho(String caminho) {
		this.caminho = caminho;
	}

	public void setCertificadoCartao(boolean certificadoCartao) {
		this.certificadoCartao = certificadoCartao;
	}

	public boolean isCertificadoCartao() {
		return certificadoCartao;
	}

	public String getIdCsc() {
		return idCsc;
	}

	public void setIdCsc(String idCsc) {
		this.idCsc = idCsc;
	}

	public String getCsc() {
		return csc;
	}

	public void setCsc(String csc) {
		this.csc = csc;
	}

	/**
	 * Returns the stored array itself, so changes made by the caller change the entity's data.
	 */
	public byte[] getBytes() {
		return bytes;
	}

	public void setBytes(byte[] bytes) {
		this.bytes = bytes;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	@Override
	public String toString() {
		return new StringBuilder("CertificadoDigital [")//
				.append("nomeArquivo=").append(nomeArquivo)//
				.append(", senha=").append(senha)//
				.append(", nomeArquivoKeyStore=").append(nomeArquivoKeyStore)//
				.append(", keyStoreSenha=").append(keyStoreSenha)//
				.append(", caminho=").append(caminho)//
				.append(", certificadoCartao=").append(certificadoCartao)//
				.append(", idCsc=").append(idCsc)//
				.append(", csc=").append(csc)//
				.append(", alias=").append(alias)//
				.append("]")//
				.toString();
	}

	/**
	 * Concatenates directory, platform separator and file name; for example, nomeArquivo "a.pfx"
	 * on Unix gives DIRETORIO_CERTIFICADO + "/a.pfx". A null nomeArquivo is appended as the text
	 * "null".
	 */
	public String getPath() {
		return new StringBuilder().append(CertificadoHelper.DIRETORIO_CERTIFICADO).append(File.separator).append(this.getNomeArquivo()).toString();
	}
}
