/*
 * JPA entity in the notafiscal schema that holds an import declaration for one note item. It
 * records the document number, registration and clearance data, the exporter code, the customs
 * amounts and the acquirer, and it owns a list of Adicao rows. Transport-route and intermediation
 * codes are stored as short strings and converted to enums on each request. Equality and hashing
 * rest only on the generated id, and clone yields an unsaved copy with no item. Additions go
 * through adicionarAdicao and removerAdicao, which skip duplicates on insert.
 */
package br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.di;

import br.com.velvonor.ecf.dominio.modelo.localizacao.Estado;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.ItemNotaFiscal;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.notafiscal.IntermediacaoImportacaoNotaEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.notafiscal.ViaTransporteInternacionalNotaEnum;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.notafiscal.IDeclaracaoImportacaoNotaFiscal;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.math.BigDecimal;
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
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(schema = "notafiscal")
public class DeclaracaoImportacao implements Serializable, Cloneable, IDeclaracaoImportacaoNotaFiscal {

	private static final long serialVersionUID = -873413487108273471L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;
	
	/**
	 * The column is limited to 13 characters, and nothing in this class checks the length.
	 */
	@Column(length=13)
	private String numeroDocumentoDI;

	@Temporal(TemporalType.DATE)
	private Date dataRegistroDI = new Date();
	
	@Column(length=60)
	private String localDesembaraco;
	
	@ManyToOne
	private Estado estadoDesembaraco;
	
	@Temporal(TemporalType.DATE)
	private Date dataDesembraco;
	
	@Column(length=60)
	private String codigoExportador;
	
	/**
	 * This is the inverse side of the mapping, so each Adicao's declaracaoImportacao reference,
	 * not this list, decides the stored link. CascadeType.ALL saves and deletes additions together
	 * with the declaration, and orphanRemoval deletes an Adicao once it leaves the list.
	 */
	@OneToMany(orphanRemoval=true, mappedBy="declaracaoImportacao", cascade=CascadeType.ALL)
	private List<Adicao> adicoes = Lists.newArrayList();
	
	@ManyToOne
	private ItemNotaFiscal itemNotaFiscal;
	
	/**
	 * Like the other amounts here, this field starts at zero rather than null and allows 13 digits
	 * with 2 decimals.
	 */
	@Column(precision=13, scale=2)
	private BigDecimal valorBaseCalculo = BigDecimal.ZERO;
	
	@Column(precision=13, scale=2)
	private BigDecimal valorDespesaAduaneira = BigDecimal.ZERO;
	
	@Column(precision=13, scale=2)
	private BigDecimal valorII = BigDecimal.ZERO;
	
	@Column(precision=13, scale=2)
	private BigDecimal valorIOF = BigDecimal.ZERO;
	
	@Column
	private boolean exportarParaTodosProdutos = false;
	
	/**
	 * Holds the code that getViaTransporteInternacional converts; new instances start with "9".
	 */
	@Column(length=2)
	private String tipoViaTransp = "9";
	
	@Column(precision=13, scale=2)
	private BigDecimal valorAFRMM = BigDecimal.ZERO;
	
	/**
	 * Holds the code that getIntermediacao converts; new instances start with "1".
	 */
	@Column(length=2)
	private String tipoIntermedio = "1";
	
	@Column
	private String cnpjAdquirente;
	
	/**
	 * Mapped as non-optional, unlike estadoDesembaraco, so it must be set before the declaration
	 * is persisted.
	 */
	@ManyToOne(optional=false)
	private Estado estadoAdquirente;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public boolean isExportarParaTodosProdutos() {
		return exportarParaTodosProdutos;
	}

	public void setExportarParaTodosProdutos(boolean exportarParaTodosProdutos) {
		this.exportarParaTodosProdutos = exportarParaTodosProdutos;
	}

	public String getNumeroDocumentoDI() {
		return numeroDocumentoDI;
	}

	public void setNumeroDocumentoDI(String numeroDocumentoDI) {
		this.numeroDocumentoDI = numeroDocumentoDI;
	}
	
	public Date getDataRegistroDI() {
		return dataRegistroDI;
	}
	
	public void setDataRegistroDI(Date dataRegistroDI) {
		this.dataRegistroDI = dataRegistroDI;
	}

	public String getLocalDesembaraco() {
		return localDesembaraco;
	}

	public void setLocalDesembaraco(String localDesembaraco) {
		this.localDesembaraco = localDesembaraco;
	}

	@Override
	public Estado getEstadoDesembaraco() {
		return estadoDesembaraco;
	}

	public void setEstadoDesembaraco(Estado estadoDesembaraco) {
		this.estadoDesembaraco = estadoDesembaraco;
	}
	
	public Date getDataDesembraco() {
		return dataDesembraco;
	}
	
	public void setDataDesembraco(Date dataDesembraco) {
		this.dataDesembraco = dataDesembraco;
	}

	public String getCodigoExportador() {
		return codigoExportador;
	}

	public void setCodigoExportador(String codigoExportador) {
		this.codigoExportador = codigoExportador;
	}

	@Override
	public ItemNotaFiscal getItemNotaFiscal() {
		return itemNotaFiscal;
	}

	public void setItemNotaFiscal(ItemNotaFiscal itemNotaFiscal) {
		this.itemNotaFiscal = itemNotaFiscal;
	}

	public List<Adicao> getAdicoes() {
		return adicoes;
	}

	/**
	 * Replaces the list reference itself. If null is passed, adicionarAdicao recreates the list,
	 * but removerAdicao does not.
	 */
	public void setAdicoes(List<Adicao> adicoes) {
		this.adicoes = adicoes;
	}

	public BigDecimal getValorBaseCalculo() {
		return valorBaseCalculo;
	}

	public void setValorBaseCalculo(BigDecimal valorBaseCalculo) {
		this.valorBaseCalculo = valorBaseCalculo;
	}

	public BigDecimal getValorDespesaAduaneira() {
		return valorDespesaAduaneira;
	}

	public void setValorDespesaAduaneira(BigDecimal valorDespesaAduaneira) {
		this.valorDespesaAduaneira = valorDespesaAduaneira;
	}

	public BigDecimal getValorII() {
		return valorII;
	}

	public void setValorII(BigDecimal valorII) {
		this.valorII = valorII;
	}

	public BigDecimal getValorIOF() {
		return valorIOF;
	}

	public void setValorIOF(BigDecimal valorIOF) {
		this.valorIOF = valorIOF;
	}

	public String getTipoViaTransp() {
		return tipoViaTransp;
	}

	public void setTipoViaTransp(String tipoViaTransp) {
		this.tipoViaTransp = tipoViaTransp;
	}

	public BigDecimal getValorAFRMM() {
		return valorAFRMM;
	}

	public void setValorAFRMM(BigDecimal valorAFRMM) {
		this.valorAFRMM = valorAFRMM;
	}

	public String getTipoIntermedio() {
		return tipoIntermedio;
	}

	public void setTipoIntermedio(String tipoIntermedio) {
		this.tipoIntermedio = tipoIntermedio;
	}

	public String getCnpjAdquirente() {
		return cnpjAdquirente;
	}

	public void setCnpjAdquirente(String cnpjAdquirente) {
		this.cnpjAdquirente = cnpjAdquirente;
	}

	@Override
	public Estado getEstadoAdquirente() {
		return estadoAdquirente;
	}

	public void setEstadoAdquirente(Estado estadoAdquirente) {
		this.estadoAdquirente = estadoAdquirente;
	}
	
	/**
	 * Nothing is cached here, so each call looks up the current tipoViaTransp again.
	 */
	public ViaTransporteInternacionalNotaEnum getViaTransporteInternacional() {
		return ViaTransporteInternacionalNotaEnum.getViaTransporteInternacionalByCodigo(tipoViaTransp);
	}

	public IntermediacaoImportacaoNotaEnum getIntermediacao() {
		return IntermediacaoImportacaoNotaEnum.getIntermediacaoImportacaoNotaEnumByCodigo(tipoIntermedio);
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// As in the export declaration, a null id gives a hash of 31 and id 7 gives 38.
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}
	
	@Override
	public DeclaracaoImportacao clone() throws CloneNotSupportedException {
		// The shallow copy shares the same adicoes list and Date objects with the original, so
		// adding to the list through one object also changes the other.
		DeclaracaoImportacao clone = (DeclaracaoImportacao) super.clone();
		clone.setId(null);
		clone.setItemNotaFiscal(null);
		return clone;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		DeclaracaoImportacao other = (DeclaracaoImportacao) obj;
		if (id == null) {
			if (other.id != null) {
				return false;
			}
		} else if (!id.equals(other.id)) {
			return false;
		}
		return true;
	}
	
	/**
	 * Recreates the list if it is null, then appends only when contains, which relies on
	 * Adicao.equals, finds no equal element. The method does not set the Adicao's back reference,
	 * and the inverse mapping needs that reference to store the link.
	 */
	public void adicionarAdicao(Adicao adicao) {
		
		if (adicoes == null) {
			adicoes = Lists.newArrayList();
		}
		
		if (!adicoes.contains(adicao)) {
			adicoes.add(adicao);
		}
	}
	
	public void removerAdicao(Adicao adicao) {
		// Removes the first element equal under Adicao.equals, and orphanRemoval then deletes that
		// persisted Adicao at flush. Throws NullPointerException if the list was set to null.
		adicoes.remove(adicao);
	}
}
