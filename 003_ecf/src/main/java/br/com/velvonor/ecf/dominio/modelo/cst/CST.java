/*
 * Persisted CST entry: a code and description, a tax name in imposto, a TipoCSTEnum kind, and
 * independent boolean flags grouped under ICMS and PIS/COFINS. toString joins the code and the
 * description. No equals or hashCode is defined, so comparison is by object identity, and two
 * loads of the same row are different keys in a set.
 */
package br.com.velvonor.ecf.dominio.modelo.cst;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

@Entity
public class CST implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Kept as a String, so leading zeros in a code survive; it is the part of toString before the
	 * separator.
	 */
	private String codigo;

	private String descricao;

	/**
	 * Each ICMS flag is a separate primitive boolean that defaults to false; nothing in this class
	 * keeps them exclusive, so a row may set several of them or none.
	 */
	private boolean icmsSimplesNacional;

	private boolean icmsSimplesNacionalNormal;

	private boolean icmsSimplesNacionalOutros;

	private String imposto;

	/**
	 * The PIS/COFINS flags follow the same pattern: they are independent and false by default, and
	 * nothing ties them to imposto or tipo.
	 */
	private boolean pisCofinsNaoTributado;

	private boolean pisCofinsOutrasOperacoes;

	private boolean pisCofinsSimplesNacional;

	private boolean pisCofinsSt;

	private boolean pisCofinsTributadoAliquota;

	private boolean pisCofinsTributadoQuantidade;

	/**
	 * Saved as the constant's name rather than its ordinal, so reordering TipoCSTEnum is harmless,
	 * but renaming a constant leaves stored rows unreadable.
	 */
	@Enumerated(EnumType.STRING)
	private TipoCSTEnum tipo;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public boolean isIcmsSimplesNacional() {
		return icmsSimplesNacional;
	}

	public void setIcmsSimplesNacional(boolean icmsSimplesNacional) {
		this.icmsSimplesNacional = icmsSimplesNacional;
	}

	public boolean isIcmsSimplesNacionalNormal() {
		return icmsSimplesNacionalNormal;
	}

	public void setIcmsSimplesNacionalNormal(boolean icmsSimplesNacionalNormal) {
		this.icmsSimplesNacionalNormal = icmsSimplesNacionalNormal;
	}

	public boolean isIcmsSimplesNacionalOutros() {
		return icmsSimplesNacionalOutros;
	}

	public void setIcmsSimplesNacionalOutros(boolean icmsSimplesNacionalOutros) {
		this.icmsSimplesNacionalOutros = icmsSimplesNacionalOutros;
	}

	public String getImposto() {
		return imposto;
	}

	public void setImposto(String imposto) {
		this.imposto = imposto;
	}

	public boolean isPisCofinsNaoTributado() {
		return pisCofinsNaoTributado;
	}

	public void setPisCofinsNaoTributado(boolean pisCofinsNaoTributado) {
		this.pisCofinsNaoTributado = pisCofinsNaoTributado;
	}

	public boolean isPisCofinsOutrasOperacoes() {
		return pisCofinsOutrasOperacoes;
	}

	public void setPisCofinsOutrasOperacoes(boolean pisCofinsOutrasOperacoes) {
		this.pisCofinsOutrasOperacoes = pisCofinsOutrasOperacoes;
	}

	public boolean isPisCofinsSimplesNacional() {
		return pisCofinsSimplesNacional;
	}

	public void setPisCofinsSimplesNacional(boolean pisCofinsSimplesNacional) {
		this.pisCofinsSimplesNacional = pisCofinsSimplesNacional;
	}

	public boolean isPisCofinsSt() {
		return pisCofinsSt;
	}

	public void setPisCofinsSt(boolean pisCofinsSt) {
		this.pisCofinsSt = pisCofinsSt;
	}

	public boolean isPisCofinsTributadoAliquota() {
		return pisCofinsTributadoAliquota;
	}

	public void setPisCofinsTributadoAliquota(boolean pisCofinsTributadoAliquota) {
		this.pisCofinsTributadoAliquota = pisCofinsTributadoAliquota;
	}

	public boolean isPisCofinsTributadoQuantidade() {
		return pisCofinsTributadoQuantidade;
	}

	public void setPisCofinsTributadoQuantidade(boolean pisCofinsTributadoQuantidade) {
		this.pisCofinsTributadoQuantidade = pisCofinsTributadoQuantidade;
	}

	public TipoCSTEnum getTipo() {
		return tipo;
	}

	public void setTipo(TipoCSTEnum tipo) {
		this.tipo = tipo;
	}

	/** "código - descrição": what the CST fields show, and what their handlers split at " - " to find the code again. */
	@Override
	public String toString() {
		// String concatenation turns a null part into the text null, so a code of 00 with no
		// description yields 00 - null.
		return codigo + " - " + descricao;
	}
}
