/*
 * Defines a JPA entity for a file attached to a ClienteFornecedor. It keeps the file's bytes, a
 * description, an extension, a temporary path and an embedded Log.
 */
package br.com.velvonor.ecf.dominio.modelo.clienteFornecedor;

import br.com.velvonor.ecf.dominio.compartilhado.Log;

import java.io.Serializable;

import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;

@Entity
public class Anexo implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * The bytes map to a large-object column of this same table.
	 */
	@Lob
	private byte[] arquivo;

	/**
	 * caminhoTemp is not marked transient, so the path is saved with the row like any other
	 * column.
	 */
	private String caminhoTemp;

	@ManyToOne
	private ClienteFornecedor clienteFornecedor;

	private String descricao;

	private String extensao;

	/**
	 * The embedded Log's columns are stored in the Anexo table. The initializer means getLog
	 * returns an object until setLog(null) is called.
	 */
	@Embedded
	private Log log = new Log();

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public byte[] getArquivo() {
		return arquivo;
	}

	public void setArquivo(byte[] arquivo) {
		this.arquivo = arquivo;
	}

	public String getCaminhoTemp() {
		return caminhoTemp;
	}

	public void setCaminhoTemp(String caminhoTemp) {
		this.caminhoTemp = caminhoTemp;
	}

	public ClienteFornecedor getClienteFornecedor() {
		return clienteFornecedor;
	}

	public void setClienteFornecedor(ClienteFornecedor clienteFornecedor) {
		this.clienteFornecedor = clienteFornecedor;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public String getExtensao() {
		return extensao;
	}

	public void setExtensao(String extensao) {
		this.extensao = extensao;
	}

	public Log getLog() {
		return log;
	}

	public void setLog(Log log) {
		this.log = log;
	}
}
