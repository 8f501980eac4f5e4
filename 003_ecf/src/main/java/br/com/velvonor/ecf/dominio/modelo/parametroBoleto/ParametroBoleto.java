/*
 * JPA entity holding boleto settings: a linked account, nine default instruction lines, interest,
 * fine and discount rates, a due day, several flags and a default wallet code. Most settings get
 * both a Java initializer, which applies to new objects, and a column default in their SQL
 * definition, which applies to rows inserted without that column. The company is filled in from
 * the logged-in company whenever an instance is constructed. The remittance directory accessors
 * read and write a properties helper entry instead of a field. Equality and hashing rest on the
 * generated id alone.
 */
package br.com.velvonor.ecf.dominio.modelo.parametroBoleto;

import br.com.velvonor.ecf.aplicacao.helpers.BoletosPropertisHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.conta.Conta;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.remessaRetorno.common.enums.CodigoCarteiraEnum;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

@Entity
public class ParametroBoleto implements Serializable {

	private static final long serialVersionUID = -3857635824765099424L;

	/**
	 * Filled by the database identity column on insert, so it stays null on a new object until its
	 * row is inserted; equals and hashCode depend on it.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@ManyToOne
	private Conta contaCorrente;

	/**
	 * All nine instruction lines start as empty strings rather than null. The setters store
	 * whatever they are given, including null.
	 */
	@Column
	private String instrucaoPadrao1 = "";

	@Column
	private String instrucaoPadrao2 = "";

	@Column
	private String instrucaoPadrao3 = "";

	@Column
	private String instrucaoPadrao4 = "";

	@Column
	private String instrucaoPadrao5 = "";

	@Column
	private String instrucaoPadrao6 = "";

	@Column
	private String instrucaoPadrao7 = "";

	@Column
	private String instrucaoPadrao8 = "";

	@Column
	private String instrucaoPadrao9 = "";

	@ManyToOne
	private Empresa empresa = EmpresaHelper.getEmpresaLogada();

	/**
	 * This flag defaults to false both for new objects and as the column default. The other flags
	 * follow the same pairing, except naoEmitirBoletos.
	 */
	@Column(columnDefinition = "boolean default 'false'")
	private boolean cobrarJurosMultaBoleto = false;

	@Column(columnDefinition = "boolean default 'false'")
	private boolean usarObservacoesConta = false;

	/**
	 * Precision 4 with scale 2 leaves two digits before the point, so values go up to 99.99: 2.50
	 * fits, while 100.00 does not. The same limit holds for multa and desconto.
	 */
	@Column(precision = 4, scale = 2, columnDefinition = "Decimal(4,2) default '0.00'")
	private BigDecimal jurosDiario = BigDecimal.ZERO;

	@Column(precision = 4, scale = 2, columnDefinition = "Decimal(4,2) default '0.00'")
	private BigDecimal multa = BigDecimal.ZERO;

	@Column(precision = 4, scale = 2, columnDefinition = "Decimal(4,2) default '0.00'")
	private BigDecimal desconto = BigDecimal.ZERO;

	/**
	 * Starts at day 1; the setter applies no range check to later values.
	 */
	@Column(columnDefinition = "Integer default 1")
	private Integer diaVencimentoBoleto = 1;
	
	@Column(columnDefinition = "VARCHAR default ''")
	private String caminhoPadraoArquivoRemessa;
	
	/**
	 * Unlike the other flags this one starts as true, both here and as the column default, so it
	 * reads true until a caller sets it to false.
	 */
	@Column(columnDefinition = "boolean default 'true'")
	private boolean naoEmitirBoletos = true;
	
	@Column(columnDefinition = "boolean default 'false'")
	private boolean utilizarNomeFantasia = false;
	
	@Column(columnDefinition = "boolean default 'false'")
	private boolean enviarAutomaticamenteBoleto = false;
	
	/**
	 * Stored as the constant's name, so renaming a CodigoCarteiraEnum constant leaves rows holding
	 * the old name with no matching constant.
	 */
	@Column(columnDefinition = "VARCHAR default 'COBRANCA_CAUCIONADA'")
	@Enumerated(EnumType.STRING)
	private CodigoCarteiraEnum codigoCarteiraPadrao = CodigoCarteiraEnum.COBRANCA_CAUCIONADA;
	
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Conta getContaCorrente() {
		return contaCorrente;
	}

	public void setContaCorrente(Conta contaCorrente) {
		this.contaCorrente = contaCorrente;
	}

	public String getInstrucaoPadrao1() {
		return instrucaoPadrao1;
	}

	public void setInstrucaoPadrao1(String instrucaoPadrao1) {
		this.instrucaoPadrao1 = instrucaoPadrao1;
	}

	public String getInstrucaoPadrao2() {
		return instrucaoPadrao2;
	}

	public void setInstrucaoPadrao2(String instrucaoPadrao2) {
		this.instrucaoPadrao2 = instrucaoPadrao2;
	}

	public String getInstrucaoPadrao3() {
		return instrucaoPadrao3;
	}

	public void setInstrucaoPadrao3(String instrucaoPadrao3) {
		this.instrucaoPadrao3 = instrucaoPadrao3;
	}

	public String getInstrucaoPadrao4() {
		return instrucaoPadrao4;
	}

	public void setInstrucaoPadrao4(String instrucaoPadrao4) {
		this.instrucaoPadrao4 = instrucaoPadrao4;
	}

	public String getInstrucaoPadrao5() {
		return instrucaoPadrao5;
	}

	public void setInstrucaoPadrao5(String instrucaoPadrao5) {
		this.instrucaoPadrao5 = instrucaoPadrao5;
	}

	public String getInstrucaoPadrao6() {
		return instrucaoPadrao6;
	}

	public void setInstrucaoPadrao6(String instrucaoPadrao6) {
		this.instrucaoPadrao6 = instrucaoPadrao6;
	}

	public String getInstrucaoPadrao7() {
		return instrucaoPadrao7;
	}

	public void setInstrucaoPadrao7(String instrucaoPadrao7) {
		this.instrucaoPadrao7 = instrucaoPadrao7;
	}

	public String getInstrucaoPadrao8() {
		return instrucaoPadrao8;
	}

	public void setInstrucaoPadrao8(String instrucaoPadrao8) {
		this.instrucaoPadrao8 = instrucaoPadrao8;
	}

	public String getInstrucaoPadrao9() {
		return instrucaoPadrao9;
	}

	public void setInstrucaoPadrao9(String instrucaoPadrao9) {
		this.instrucaoPadrao9 = instrucaoPadrao9;
	}

	public BigDecimal getJurosDiario() {
		return jurosDiario;
	}

	public void setJurosDiario(BigDecimal juroDiario) {
		this.jurosDiario = juroDiario;
	}

	public BigDecimal getMulta() {
		return multa;
	}

	public void setMulta(BigDecimal multa) {
		this.multa = multa;
	}

	public BigDecimal getDesconto() {
		return desconto;
	}

	public void setDesconto(BigDecimal desconto) {
		this.desconto = desconto;
	}

	public Integer getDiaVencimentoBoleto() {
		return diaVencimentoBoleto;
	}

	public void setDiaVencimentoBoleto(Integer diaVencimentoBoleto) {
		this.diaVencimentoBoleto = diaVencimentoBoleto;
	}

	public boolean isCobrarJurosMultaBoleto() {
		return cobrarJurosMultaBoleto;
	}

	public void setCobrarJurosMultaBoleto(boolean cobrarJurosMultaBoleto) {
		this.cobrarJurosMultaBoleto = cobrarJurosMultaBoleto;
	}

	public boolean isUsarObservacoesConta() {
		return usarObservacoesConta;
	}

	public void setUsarObservacoesConta(boolean usarObservacoesConta) {
		this.usarObservacoesConta = usarObservacoesConta;
	}
	
	/**
	 * Returns the dir.remessa entry from BoletosPropertisHelper, so the result depends on that
	 * helper's properties, not on this row.
	 */
	public String getCaminhoPadraoArquivoRemessa() {
		return BoletosPropertisHelper.getProperty("dir.remessa");
	}
	
	/**
	 * Writes the same dir.remessa entry, so the path is not saved with the entity through JPA.
	 */
	public void setCaminhoPadraoArquivoRemessa(final String caminhoPadraoArquivoRemessa) {
		BoletosPropertisHelper.setProperty("dir.remessa", caminhoPadraoArquivoRemessa);
	}
	
	public boolean isNaoEmitirBoletos() {
		return naoEmitirBoletos;
	}
	
	public void setNaoEmitirBoletos(final boolean naoEmitirBoletos) {
		this.naoEmitirBoletos = naoEmitirBoletos;
	}
	
	public boolean isUtilizarNomeFantasia() {
		return utilizarNomeFantasia;
	}
	
	public void setUtilizarNomeFantasia(final boolean utilizarNomeFantasia) {
		this.utilizarNomeFantasia = utilizarNomeFantasia;
	}
	
	public boolean isEnviarAutomaticamenteBoleto() {
		return enviarAutomaticamenteBoleto;
	}

	public void setEnviarAutomaticamenteBoleto(boolean enviarAutomaticamenteBoleto) {
		this.enviarAutomaticamenteBoleto = enviarAutomaticamenteBoleto;
	}

	public CodigoCarteiraEnum getCodigoCarteiraPadrao() {
		return codigoCarteiraPadrao;
	}

	public void setCodigoCarteiraPadrao(CodigoCarteiraEnum codigoCarteiraPadrao) {
		this.codigoCarteiraPadrao = codigoCarteiraPadrao;
	}

	@Override
	public int hashCode() {
		// Only id feeds the hash: a null id gives 31 * 1 + 0 = 31, and id 5 gives 31 + 5 = 36. The
		// id is assigned on insert, so the hash changes at save time; keep unsaved instances out
		// of hash-based collections across that step.
		int result = 1;
		result = 31 * result + (id == null ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (obj == null) {
			return false;
		}

		// Classes must match exactly, so a subclass instance never equals a plain ParametroBoleto,
		// even with the same id.
		if (getClass() != obj.getClass()) {
			return false;
		}

		final ParametroBoleto other = (ParametroBoleto) obj;

		// Two null ids count as equal, so any two unsaved instances compare equal to each other.
		if (id == null) {
			if (other.id != null) {
				return false;
			}
		} else if (!id.equals(other.id)) {
			return false;
		}

		return true;
	}

}
