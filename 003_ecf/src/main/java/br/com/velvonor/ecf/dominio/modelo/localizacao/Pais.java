/*
 * Persists a country with its name and BACEN code, exposed to the NFS-e and fiscal-document
 * modules through IPais and IPaisPessoaDocumentoFiscal.
 */
package br.com.velvonor.ecf.dominio.modelo.localizacao;

import br.com.velvonor.emissordoc.aplicacao.interfaces.IPaisPessoaDocumentoFiscal;
import br.com.velvonor.emissornfse.shared.IPais;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * Unlike Estado and Municipio, this class does not override equals or hashCode, so two instances
 * loaded separately for one row compare as different.
 */
@Entity
public class Pais implements Serializable, IPais, IPaisPessoaDocumentoFiscal {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Long codigoBacen;

	private String nome;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getCodigoBacen() {
		return codigoBacen;
	}

	public void setCodigoBacen(Long codigoBacen) {
		this.codigoBacen = codigoBacen;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}
}
