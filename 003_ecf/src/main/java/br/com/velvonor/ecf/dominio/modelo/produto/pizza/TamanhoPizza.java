/*
 * A pizza size: code, description, extra text, slice count, number of flavours and price. Its
 * company is set at construction from EmpresaHelper.getEmpresaLogada(). It implements
 * IComponentePizza for description and price. Unlike the other parts, its active flag is a Boolean
 * that may be null: getAtivo returns it as stored, while isAtivo reads null as inactive. Equality
 * is Object's.
 */
package br.com.velvonor.ecf.dominio.modelo.produto.pizza;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.infraestrutura.persistencia.customizers.TamanhoPizzaCustomizer;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.NumberFormat;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

import org.eclipse.persistence.annotations.Customizer;
import org.hibernate.validator.constraints.NotEmpty;

@Entity
@Customizer(TamanhoPizzaCustomizer.class)
public class TamanhoPizza implements Serializable, IComponentePizza {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Boxed, unlike the primitive flags of the other parts, so a null can come from setAtivo or
	 * from the row itself.
	 */
	private Boolean ativo = true;

	private Long codigo;

	@NotEmpty(message = "Informe a descrição")
	private String descricao;

	@ManyToOne
	private Empresa empresa = EmpresaHelper.getEmpresaLogada();

	private String informacaoExtra;

	/**
	 * A new size starts at 4 slices and, below, 1 flavour; the setters accept null.
	 */
	private Integer quantidadeFatias = 4;

	private Integer quantidadeSabores = 1;

	private BigDecimal valor = BigDecimal.ZERO;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Boolean getAtivo() {
		return ativo;
	}

	public void setAtivo(Boolean ativo) {
		this.ativo = ativo;
	}

	public Long getCodigo() {
		return codigo;
	}

	public void setCodigo(Long codigo) {
		this.codigo = codigo;
	}

	public String getDescricao() {
		return descricao;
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

	public String getInformacaoExtra() {
		// Returns "" for null, so callers can append it without printing the word null.
		return informacaoExtra != null ? informacaoExtra : "";
	}

	public void setInformacaoExtra(String informacaoExtra) {
		this.informacaoExtra = informacaoExtra;
	}

	public Integer getQuantidadeFatias() {
		return quantidadeFatias;
	}

	public void setQuantidadeFatias(Integer quantidadeFatias) {
		this.quantidadeFatias = quantidadeFatias;
	}

	public Integer getQuantidadeSabores() {
		return quantidadeSabores;
	}

	public void setQuantidadeSabores(Integer quantidadeSabores) {
		this.quantidadeSabores = quantidadeSabores;
	}

	public BigDecimal getValor() {
		return valor;
	}

	public void setValor(BigDecimal valor) {
		this.valor = valor;
	}

	public boolean isAtivo() {
		// Both null and false give false, and checking null first keeps unboxing from throwing a
		// NullPointerException.
		return ativo != null && ativo;
	}
	public String getDescricaoValor() {
		// E.g. description "Grande" with a null valor gives "Grande - " followed by zero in the
		// default locale's currency format.
		return descricao + " - " + NumberFormat.getCurrencyInstance().format(valor == null ? BigDecimal.ZERO : valor);
	}
}
