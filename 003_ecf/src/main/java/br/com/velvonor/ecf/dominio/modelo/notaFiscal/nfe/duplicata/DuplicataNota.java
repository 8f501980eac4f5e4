/*
 * Persistent JPA entity in the notafiscal schema that ties a due date, amount, installment number
 * and paid/cancelled/active flags to a NotaFiscal. Its indexes cover due date, due date with the
 * paid flag, and installment number. Callers fill it through setters, several of which come from
 * IDuplicataNota so generic code can fill it without the concrete type. setDocumentoFiscal links
 * only NotaFiscal instances. Equality uses numeroDuplicata alone, while the database key is the
 * generated id, which clone clears so a copy is inserted as a new row.
 */
package br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.duplicata;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.interfaces.IDocFiscal;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.eclipse.persistence.annotations.Index;
import org.eclipse.persistence.annotations.Indexes;

@Entity
@Indexes({
	@Index(name="idx_data", columnNames={"dataVencimento"}),
	@Index(name="idx_data_pago", columnNames={"dataVencimento", "pago"}),
	@Index(name="idx_numero", columnNames={"numeroParcela"})
})
@Table(schema="notafiscal")
public class DuplicataNota implements Serializable, Cloneable, IDuplicataNota {

	private static final long serialVersionUID = 1L;
	
	// Text constants for tipo, but setTipo stores any string, so nothing here limits tipo to these
	// two values.
	public static final String PAGAR = "Pagar";
	
	public static final String RECEBER = "Receber";

	@Id
	@GeneratedValue(strategy=GenerationType.IDENTITY)
	private Long id;
	
	@ManyToOne
	private NotaFiscal notaFiscal;
	
	@Column
	private String tipo;
	
	@Column
	private Integer numeroParcela;
	
	@Column
	private Long numeroDuplicata;
	
	// Precision 14 with scale 2 leaves 12 integer digits, so the largest storable amount is
	// 999999999999.99.
	@Column(scale=2, precision=14)
	private BigDecimal valor;
	
	@Temporal(TemporalType.DATE)
	private Date dataVencimento;
	
	@Column
	private Boolean pago = false;
	
	// The field initializers match the column defaults, so both a new object and a row inserted
	// without these columns start unpaid, not cancelled and active.
	@Column(columnDefinition="boolean default false")
	private Boolean cancelada = false;
	
	@Column(columnDefinition="boolean default true")
	private Boolean ativa = true;
	
	// Read from EmpresaHelper.getEmpresaLogada() each time the constructor runs; clone copies this
	// reference instead of reading it again.
	@ManyToOne
	private Empresa empresa = EmpresaHelper.getEmpresaLogada();
	
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public NotaFiscal getNotaFiscal() {
		return notaFiscal;
	}
	
	public void setNotaFiscal(NotaFiscal notaFiscal) {
		this.notaFiscal = notaFiscal;
	}

	public Integer getNumeroParcela() {
		return numeroParcela;
	}

	@Override
	public void setNumeroParcela(Integer numeroParcela) {
		this.numeroParcela = numeroParcela;
	}
	
	public Long getNumeroDuplicata() {
		return numeroDuplicata;
	}

	@Override
	public void setNumeroDuplicata(Long numeroDuplicata) {
		this.numeroDuplicata = numeroDuplicata;
	}

	public BigDecimal getValor() {
		return valor;
	}

	@Override
	public void setValor(BigDecimal valor) {
		this.valor = valor;
	}

	public Date getDataVencimento() {
		return dataVencimento;
	}

	@Override
	public void setDataVencimento(Date dataVencimento) {
		this.dataVencimento = dataVencimento;
	}

	public Boolean getPago() {
		return pago;
	}

	public void setPago(Boolean pago) {
		this.pago = pago;
	}

	public Boolean getCancelada() {
		return cancelada;
	}

	public void setCancelada(Boolean cancelada) {
		this.cancelada = cancelada;
	}
	
	public Empresa getEmpresa() {
		return empresa;
	}

	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}
	
	@Override
	public String getTipo() {
		return tipo;
	}

	@Override
	public void setTipo(String tipo) {
		this.tipo = tipo;
	}
	
	public Boolean getAtiva() {
		return ativa;
	}

	public void setAtiva(Boolean ativa) {
		this.ativa = ativa;
	}

	// Hashes only numeroDuplicata, matching equals. A null number gives 31, and number 7 gives 31
	// + 7 = 38, since Long.hashCode of a small non-negative value is the value itself.
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((numeroDuplicata == null) ? 0 : numeroDuplicata.hashCode());
		return result;
	}

	// Instances with the same numeroDuplicata are equal whatever their id, value or note, and two
	// with null numbers are equal too. The exact class must match, so a subclass instance never
	// equals a DuplicataNota.
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DuplicataNota other = (DuplicataNota) obj;
		if (numeroDuplicata == null) {
			if (other.numeroDuplicata != null)
				return false;
		} else if (!numeroDuplicata.equals(other.numeroDuplicata))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return new StringBuilder("[numeroDuplicata=").append(numeroDuplicata).append(", valor=").append(valor).append("]").toString();
	}
	
	// Joins number, due date and amount with " - ", using the JVM default locale's date and
	// currency formats, so the text changes with that locale.
	public String getNumDataValor() {
		return this.numeroDuplicata + " - " + DateFormat.getDateInstance().format(this.dataVencimento) + " - " + DecimalFormat.getCurrencyInstance().format(this.valor);
	}

	// Object.clone makes a shallow copy, so notaFiscal and empresa stay shared with the source.
	// Clearing id lets the identity column assign a new key on persist. The copy still equals the
	// source because numeroDuplicata is kept.
	@Override
	public DuplicataNota clone() throws CloneNotSupportedException {
		DuplicataNota clone = (DuplicataNota) super.clone();
		clone.setId(null);
		return clone;
 	}
	
	@Override
	public IDocFiscal getDocumentoFiscal() {
		return notaFiscal;
	}

	// Only a NotaFiscal replaces the current note. Any other IDocFiscal, and null, leave
	// notaFiscal unchanged without an error.
	@Override
	public void setDocumentoFiscal(IDocFiscal documentoFiscal) {
		if(documentoFiscal instanceof NotaFiscal){
			this.notaFiscal = (NotaFiscal)documentoFiscal;
		}
		
	}
	
}
