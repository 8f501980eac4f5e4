/*
 * Serializable data carrier, not a JPA entity, holding a product's text fields (department,
 * description, EAN, brand, NCM, unit). It also holds the product image, as bytes or as a link,
 * plus a foto flag. The class enforces no connection between foto and which image field is filled.
 */
package br.com.velvonor.ecf.dominio.modelo.produto.integracaoGtech;

import java.io.Serializable;

public class ProdutoIntegracaoGtech implements Serializable {

	private static final long serialVersionUID = 1L;

	private String departamento;

	private String descricao;

	private String ean;

	private boolean foto;

	/**
	 * The setter and getter share the same array reference, so changes made to the array after
	 * setImagemBytes are visible through getImagemBytes.
	 */
	private byte[] imagemBytes;

	private String imagemlink;

	private String marca;

	private String ncm;

	private String unidade;

	public String getDepartamento() {
		return departamento;
	}

	public void setDepartamento(String departamento) {
		this.departamento = departamento;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public String getEan() {
		return ean;
	}

	public void setEan(String ean) {
		this.ean = ean;
	}

	public boolean isFoto() {
		return foto;
	}

	public void setFoto(boolean foto) {
		this.foto = foto;
	}

	public byte[] getImagemBytes() {
		return imagemBytes;
	}

	public void setImagemBytes(byte[] imagemBytes) {
		this.imagemBytes = imagemBytes;
	}

	public String getImagemlink() {
		return imagemlink;
	}

	public void setImagemlink(String imagemlink) {
		this.imagemlink = imagemlink;
	}

	public String getMarca() {
		return marca;
	}

	public void setMarca(String marca) {
		this.marca = marca;
	}

	public String getNcm() {
		return ncm;
	}

	public void setNcm(String ncm) {
		this.ncm = ncm;
	}

	public String getUnidade() {
		return unidade;
	}

	public void setUnidade(String unidade) {
		this.unidade = unidade;
	}
}
