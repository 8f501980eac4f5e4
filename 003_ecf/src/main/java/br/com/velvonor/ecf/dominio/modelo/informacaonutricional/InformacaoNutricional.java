/*
 * JPA entity holding one product's nutrition table: portion size and unit, household measure with
 * its fraction and quantity, nutrient amounts and their daily-value figures, plus free-text extras
 * kept as InformacaoNutricionalExtra rows. The extras list is cascaded with orphan removal, and
 * addInformacaoExtra and removeInformacaoExtra are the calls that keep both sides in step.
 * getDescricao reads the linked Produto, so a table only has a label once a product is set. codigo
 * is the value InformacaoNutricionalRepository.findByCodigo searches by.
 */
package br.com.velvonor.ecf.dominio.modelo.informacaonutricional;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.infraestrutura.persistencia.customizers.InformacaoNutricionalCustomizer;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.validation.constraints.NotNull;

import org.eclipse.persistence.annotations.Customizer;

@Entity
@Customizer(InformacaoNutricionalCustomizer.class)
public class InformacaoNutricional implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * A primitive flag that starts true, so new tables are active.
	 */
	private boolean ativo = true;

	/**
	 * carboidratos, fibraAlimentar, proteinas and the three fat fields are BigDecimal and start at
	 * ZERO, so a new table never holds null for them. The Integer fields below start null.
	 */
	private BigDecimal carboidratos = BigDecimal.ZERO;

	/**
	 * An Integer, matching the type findByCodigo takes and findUltimoCodigo returns in
	 * InformacaoNutricionalRepository.
	 */
	private Integer codigo;

	/**
	 * Persisted and written by setDescricao, but getDescricao returns the product's description
	 * instead of this field.
	 */
	private String descricao;

	/**
	 * Assigned from EmpresaHelper.getEmpresaLogada() on every construction.
	 */
	@ManyToOne
	private Empresa empresa = EmpresaHelper.getEmpresaLogada();

	private BigDecimal fibraAlimentar = BigDecimal.ZERO;

	/**
	 * Stored by constant name (EnumType.STRING), so reordering constants is harmless but renaming
	 * one breaks the match with existing rows. The same holds for medidaCaseira and unidadePorcao.
	 */
	@Enumerated(EnumType.STRING)
	@NotNull(message = "Informe a fração da medida caseira")
	private FracaoMedidaCaseiraEnum fracaoMedidaCaseira;

	private BigDecimal gordurasSaturadas = BigDecimal.ZERO;

	private BigDecimal gordurasTotais = BigDecimal.ZERO;

	private BigDecimal gordurasTrans = BigDecimal.ZERO;

	/**
	 * The extras own the foreign key, so a new extra must point back here, which
	 * addInformacaoExtra does. Cascade ALL saves and deletes extras along with this table, and
	 * orphanRemoval deletes an extra dropped from the list at flush.
	 */
	@OneToMany(mappedBy = "informacaoNutricional", cascade = CascadeType.ALL, orphanRemoval = true)
	private List<InformacaoNutricionalExtra> informacoesExtras = Lists.newArrayList();

	@Enumerated(EnumType.STRING)
	@NotNull(message = "Informe a medida caseira")
	private MedidaCaseiraEnum medidaCaseira;

	/**
	 * Required, and getDescricao dereferences it, so it must be set before a description is
	 * requested.
	 */
	@ManyToOne
	@NotNull(message = "Selecione um produto")
	private Produto produto;

	private BigDecimal proteinas = BigDecimal.ZERO;

	/**
	 * quantidadeMedidaCaseira, quantidadePorcao, sodio and valorEnergetico are required Integers,
	 * each with its own message. sodio is an Integer while the other nutrient amounts are
	 * BigDecimal.
	 */
	@NotNull(message = "Informe a quantidade da medida caseira")
	private Integer quantidadeMedidaCaseira;

	@NotNull(message = "Informe a porção")
	private Integer quantidadePorcao;

	@NotNull(message = "Informe o sódio")
	private Integer sodio;

	@Enumerated(EnumType.STRING)
	@NotNull(message = "Informe a unidade da porção")
	private UnidadePorcaoEnum unidadePorcao;

	/**
	 * The eight valorDiario fields are optional Integers with no validation and stay null until
	 * set.
	 */
	private Integer valorDiarioCarboidratos;

	private Integer valorDiarioFibraAlimentar;

	private Integer valorDiarioGordurasSaturadas;

	private Integer valorDiarioGordurasTotais;

	private Integer valorDiarioGordurasTrans;

	private Integer valorDiarioProteinas;

	private Integer valorDiarioSodio;

	private Integer valorDiarioValorEnergetico;

	@NotNull(message = "Informe o valor energético")
	private Integer valorEnergetico;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public boolean isAtivo() {
		return ativo;
	}

	public void setAtivo(boolean ativo) {
		this.ativo = ativo;
	}

	public BigDecimal getCarboidratos() {
		return carboidratos;
	}

	public void setCarboidratos(BigDecimal carboidratos) {
		this.carboidratos = carboidratos;
	}

	public Integer getCodigo() {
		return codigo;
	}

	public void setCodigo(Integer codigo) {
		this.codigo = codigo;
	}

	/**
	 * Names the product: the balança export's picker lists the records by this text.
	 */
	public String getDescricao() {
		// Throws NullPointerException when produto is null, for example on a newly built instance
		// before setProduto is called.
		return produto.getDescricao();
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public Empresa getEmpresa() {
		return empresa;
	}

	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}

	public BigDecimal getFibraAlimentar() {
		return fibraAlimentar;
	}

	public void setFibraAlimentar(BigDecimal fibraAlimentar) {
		this.fibraAlimentar = fibraAlimentar;
	}

	public FracaoMedidaCaseiraEnum getFracaoMedidaCaseira() {
		return fracaoMedidaCaseira;
	}

	public void setFracaoMedidaCaseira(FracaoMedidaCaseiraEnum fracaoMedidaCaseira) {
		this.fracaoMedidaCaseira = fracaoMedidaCaseira;
	}

	public BigDecimal getGordurasSaturadas() {
		return gordurasSaturadas;
	}

	public void setGordurasSaturadas(BigDecimal gordurasSaturadas) {
		this.gordurasSaturadas = gordurasSaturadas;
	}

	public BigDecimal getGordurasTotais() {
		return gordurasTotais;
	}

	public void setGordurasTotais(BigDecimal gordurasTotais) {
		this.gordurasTotais = gordurasTotais;
	}

	public BigDecimal getGordurasTrans() {
		return gordurasTrans;
	}

	public void setGordurasTrans(BigDecimal gordurasTrans) {
		this.gordurasTrans = gordurasTrans;
	}

	public List<InformacaoNutricionalExtra> getInformacoesExtras() {
		return informacoesExtras;
	}

	public void setInformacoesExtras(List<InformacaoNutricionalExtra> informacoesExtras) {
		// Replaces the list object without walking it, so the extras in the new list keep whatever
		// back-reference they already had.
		this.informacoesExtras = informacoesExtras;
	}

	public MedidaCaseiraEnum getMedidaCaseira() {
		return medidaCaseira;
	}

	public void setMedidaCaseira(MedidaCaseiraEnum medidaCaseira) {
		this.medidaCaseira = medidaCaseira;
	}

	public Produto getProduto() {
		return produto;
	}

	public void setProduto(Produto produto) {
		this.produto = produto;
	}

	public BigDecimal getProteinas() {
		return proteinas;
	}

	public void setProteinas(BigDecimal proteinas) {
		this.proteinas = proteinas;
	}

	public Integer getQuantidadeMedidaCaseira() {
		return quantidadeMedidaCaseira;
	}

	public void setQuantidadeMedidaCaseira(Integer quantidadeMedidaCaseira) {
		this.quantidadeMedidaCaseira = quantidadeMedidaCaseira;
	}

	public Integer getQuantidadePorcao() {
		return quantidadePorcao;
	}

	public void setQuantidadePorcao(Integer quantidadePorcao) {
		this.quantidadePorcao = quantidadePorcao;
	}

	public Integer getSodio() {
		return sodio;
	}

	public void setSodio(Integer sodio) {
		this.sodio = sodio;
	}

	public UnidadePorcaoEnum getUnidadePorcao() {
		return unidadePorcao;
	}

	public void setUnidadePorcao(UnidadePorcaoEnum unidadePorcao) {
		this.unidadePorcao = unidadePorcao;
	}

	public Integer getValorDiarioCarboidratos() {
		return valorDiarioCarboidratos;
	}

	public void setValorDiarioCarboidratos(Integer valorDiarioCarboidratos) {
		this.valorDiarioCarboidratos = valorDiarioCarboidratos;
	}

	public Integer getValorDiarioFibraAlimentar() {
		return valorDiarioFibraAlimentar;
	}

	public void setValorDiarioFibraAlimentar(Integer valorDiarioFibraAlimentar) {
		this.valorDiarioFibraAlimentar = valorDiarioFibraAlimentar;
	}

	public Integer getValorDiarioGordurasSaturadas() {
		return valorDiarioGordurasSaturadas;
	}

	public void setValorDiarioGordurasSaturadas(Integer valorDiarioGordurasSaturadas) {
		this.valorDiarioGordurasSaturadas = valorDiarioGordurasSaturadas;
	}

	public Integer getValorDiarioGordurasTotais() {
		return valorDiarioGordurasTotais;
	}

	public void setValorDiarioGordurasTotais(Integer valorDiarioGordurasTotais) {
		this.valorDiarioGordurasTotais = valorDiarioGordurasTotais;
	}

	public Integer getValorDiarioGordurasTrans() {
		return valorDiarioGordurasTrans;
	}

	public void setValorDiarioGordurasTrans(Integer valorDiarioGordurasTrans) {
		this.valorDiarioGordurasTrans = valorDiarioGordurasTrans;
	}

	public Integer getValorDiarioProteinas() {
		return valorDiarioProteinas;
	}

	public void setValorDiarioProteinas(Integer valorDiarioProteinas) {
		this.valorDiarioProteinas = valorDiarioProteinas;
	}

	public Integer getValorDiarioSodio() {
		return valorDiarioSodio;
	}

	public void setValorDiarioSodio(Integer valorDiarioSodio) {
		this.valorDiarioSodio = valorDiarioSodio;
	}

	public Integer getValorDiarioValorEnergetico() {
		return valorDiarioValorEnergetico;
	}

	public void setValorDiarioValorEnergetico(Integer valorDiarioValorEnergetico) {
		this.valorDiarioValorEnergetico = valorDiarioValorEnergetico;
	}

	public Integer getValorEnergetico() {
		return valorEnergetico;
	}

	public void setValorEnergetico(Integer valorEnergetico) {
		this.valorEnergetico = valorEnergetico;
	}

	public void addInformacaoExtra(InformacaoNutricionalExtra informacaoExtra) {
		// Sets the back-reference first so that the extra carries the foreign key when it is
		// cascaded; only appending it would leave its link column null.
		informacaoExtra.setInformacaoNutricional(this);
		informacoesExtras.add(informacaoExtra);
	}

	public void removeInformacaoExtra(InformacaoNutricionalExtra informacaoExtra) {
		// Removal relies on InformacaoNutricionalExtra's equals, which is not overridden, so only
		// the same instance is removed; the orphaned row is then deleted on flush.
		informacoesExtras.remove(informacaoExtra);
	}
}
