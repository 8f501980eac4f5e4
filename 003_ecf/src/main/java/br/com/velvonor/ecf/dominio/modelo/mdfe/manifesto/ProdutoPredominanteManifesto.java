/*
 * A value object embedded in the owning entity's table that describes a manifesto's predominant
 * product: cargo type, description and optional EAN and NCM codes. It has no id and does not
 * override equals, so instances compare by reference.
 */
package br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto;

import br.com.velvonor.ecf.dominio.modelo.mdfe.manifestoEnum.TipoCargaManifestoEnum;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.Length;
import org.hibernate.validator.constraints.NotEmpty;

@Embeddable
public class ProdutoPredominanteManifesto implements Serializable {

	private static final long serialVersionUID = -7083426809098996300L;

	@Column
	@Enumerated(EnumType.STRING)
	@NotNull(message = "Informe o tipo de carga do produto predominante")
	private TipoCargaManifestoEnum tipoCarga = TipoCargaManifestoEnum.CARGA_GERAL;

	@Column(name = "descricao_produto_predominante")
	@Length(min = 2, max = 120, message = "A descrição do produto predominante deve ser 2-120 caracteres")
	@NotEmpty(message = "Informe a descrição do produto predominante")
	private String descricaoProduto;

	/**
	 * The EAN and NCM fields have no validation. Their explicit column names ending in
	 * _produto_predominante are the columns that appear in the owner's table.
	 */
	@Column(name = "ean_produto_predominante")
	private String eanProduto;

	@Column(name = "ncm_produto_predominante")
	private String ncmProduto;

	public TipoCargaManifestoEnum getTipoCarga() {
		return tipoCarga;
	}

	public String getDescricaoProduto() {
		return descricaoProduto;
	}

	public void setDescricaoProduto(String descricaoProduto) {
		this.descricaoProduto = descricaoProduto;
	}

	public String getEanProduto() {
		return eanProduto;
	}

	public void setEanProduto(String eanProduto) {
		this.eanProduto = eanProduto;
	}

	public String getNcmProduto() {
		return ncmProduto;
	}

	public void setNcmProduto(String ncmProduto) {
		this.ncmProduto = ncmProduto;
	}

	public void setTipoCarga(TipoCargaManifestoEnum tipoCarga) {
		this.tipoCarga = tipoCarga;
	}

}
