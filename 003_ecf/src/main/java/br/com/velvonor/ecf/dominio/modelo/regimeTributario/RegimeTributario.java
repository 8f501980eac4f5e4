/*
 * A tax regime row with its code, PIS and COFINS rates and two flags. getDescricao maps the code
 * to a readable name. Equality and hash go by database id only.
 */
package br.com.velvonor.ecf.dominio.modelo.regimeTributario;

import br.com.velvonor.ecf.aplicacao.cache.AggressiveCache;
import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

@Entity
@AggressiveCache
public class RegimeTributario implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private BigDecimal aliquotaCofins;

	private BigDecimal aliquotaPis;

	private String codigo;

	/**
	 * The flags are stored apart from codigo, and nothing here keeps lucroReal or simplesNacional
	 * in step with a code such as "LR" or "SI".
	 */
	private boolean lucroReal;

	private boolean simplesNacional;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public BigDecimal getAliquotaCofins() {
		return aliquotaCofins;
	}

	public void setAliquotaCofins(BigDecimal aliquotaCofins) {
		this.aliquotaCofins = aliquotaCofins;
	}

	public BigDecimal getAliquotaPis() {
		return aliquotaPis;
	}

	public void setAliquotaPis(BigDecimal aliquotaPis) {
		this.aliquotaPis = aliquotaPis;
	}

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	/**
	 * Nome do regime pelo seu código (os códigos que RegimeTributarioService e TributacaoVendaFactory usam).
	 */
	public String getDescricao() {
		if (codigo == null) {
			return "";
		}
		// The code is trimmed before matching, so "LR " gives "Lucro Real". An unknown code is
		// returned as stored, untrimmed, and a null code gives "".
		switch (codigo.trim()) {
		case "SI":
			return "Simples Nacional";
		case "SM":
			return "Simples Nacional - Microempreendedor Individual (MEI)";
		case "LR":
			return "Lucro Real";
		case "LP":
			return "Lucro Presumido";
		default:
			return codigo;
		}
	}

	public boolean isLucroReal() {
		return lucroReal;
	}

	public void setLucroReal(boolean lucroReal) {
		this.lucroReal = lucroReal;
	}

	public boolean isSimplesNacional() {
		return simplesNacional;
	}

	public void setSimplesNacional(boolean simplesNacional) {
		this.simplesNacional = simplesNacional;
	}

	/**
	 * Same row, same object: a save clears the EntityManager, so the screens compare other instances of one row.
	 */
	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		return id != null && id.equals(((RegimeTributario) obj).id);
	}
}
