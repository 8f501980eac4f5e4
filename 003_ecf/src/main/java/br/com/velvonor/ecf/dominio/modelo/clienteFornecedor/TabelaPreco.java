/*
 * A price table that applies a discount or surcharge, either as a percentage or as a fixed value,
 * counted from the product's cost or its sale price. Operation type, form and base are enums
 * stored by name, and the boolean base-calculation accessors read and write baseCalculoOperacao. A
 * table belongs to the logged company by default, can be switched inactive, keeps a list of users,
 * and is tied to clients or suppliers through ClienteFornecedorTabelaPreco. Equality is by
 * database id.
 */
package br.com.velvonor.ecf.dominio.modelo.clienteFornecedor;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;
import br.com.velvonor.ecf.infraestrutura.persistencia.customizers.TabelaPrecoCustomizer;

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
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.NotEmpty;

import org.eclipse.persistence.annotations.Customizer;

/**
 * EclipseLink applies TabelaPrecoCustomizer to this entity's mapping when the persistence unit is
 * set up.
 */
@Entity
@Customizer(TabelaPrecoCustomizer.class)
public class TabelaPreco implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * New tables start active; ClienteFornecedor.temTabelaPrecoAtiva only counts active ones.
	 */
	private boolean ativo = true;

	/**
	 * No default is set, so a new table fails this validation until a base is chosen, either
	 * directly or through one of the boolean setters below.
	 */
	@Enumerated(EnumType.STRING)
	@NotNull(message = "Informe a base do cálculo")
	private BaseCalculoOperacao baseCalculoOperacao;

	@ManyToOne
	private ClienteFornecedor clienteFornecedor;

	@NotEmpty(message = "Informe o código")
	private String codigo;

	/**
	 * Taken from the logged company whenever an instance is constructed.
	 */
	@ManyToOne
	private Empresa empresa = EmpresaHelper.getEmpresaLogada();

	/**
	 * With these defaults, a new table is a percentage discount whose value is zero.
	 */
	@Enumerated(EnumType.STRING)
	private FormaOperacao formaOperacao = FormaOperacao.PERCENTUAL;

	@NotEmpty(message = "Informe o nome")
	private String nome;

	private String observacao;

	@ManyToOne
	private TabelaPreco tabelaPreco;

	@Enumerated(EnumType.STRING)
	private TipoOperacao tipoOperacao = TipoOperacao.DESCONTO;

	private boolean todasEmpresas;

	/**
	 * Many-to-many with no mappedBy, so JPA keeps it in a join table; removing a user here only
	 * drops the link.
	 */
	@ManyToMany
	private List<Usuario> usuarios = Lists.newArrayList();

	private BigDecimal valor = BigDecimal.ZERO;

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

	public BaseCalculoOperacao getBaseCalculoOperacao() {
		return baseCalculoOperacao;
	}

	public void setBaseCalculoOperacao(BaseCalculoOperacao baseCalculoOperacao) {
		this.baseCalculoOperacao = baseCalculoOperacao;
	}

	public ClienteFornecedor getClienteFornecedor() {
		return clienteFornecedor;
	}

	public void setClienteFornecedor(ClienteFornecedor clienteFornecedor) {
		this.clienteFornecedor = clienteFornecedor;
	}

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public Empresa getEmpresa() {
		return empresa;
	}

	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}

	public FormaOperacao getFormaOperacao() {
		return formaOperacao;
	}

	public void setFormaOperacao(FormaOperacao formaOperacao) {
		this.formaOperacao = formaOperacao;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getObservacao() {
		return observacao;
	}

	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}

	public TabelaPreco getTabelaPreco() {
		return tabelaPreco;
	}

	public void setTabelaPreco(TabelaPreco tabelaPreco) {
		this.tabelaPreco = tabelaPreco;
	}

	public TipoOperacao getTipoOperacao() {
		return tipoOperacao;
	}

	public void setTipoOperacao(TipoOperacao tipoOperacao) {
		this.tipoOperacao = tipoOperacao;
	}

	public boolean isTodasEmpresas() {
		return todasEmpresas;
	}

	public void setTodasEmpresas(boolean todasEmpresas) {
		this.todasEmpresas = todasEmpresas;
	}

	public List<Usuario> getUsuarios() {
		return usuarios;
	}

	public void setUsuarios(List<Usuario> usuarios) {
		this.usuarios = usuarios;
	}

	public BigDecimal getValor() {
		return valor;
	}

	public void setValor(BigDecimal valor) {
		this.valor = valor;
	}

	/**
	 * Constants are stored by name in the table rows, so renaming one breaks reading existing
	 * rows; the label is for display only.
	 */
	public enum TipoOperacao {
		DESCONTO("Desconto"), ACRESCIMO("Acréscimo");

		private final String nome;

		private TipoOperacao(String nome) {
			this.nome = nome;
		}

		public String getNome() {
			return nome;
		}
	}

	/**
	 * Stored by name like TipoOperacao.
	 */
	public enum FormaOperacao {
		PERCENTUAL("Percentual"), VALOR("Valor");

		private final String descricao;

		private FormaOperacao(String descricao) {
			this.descricao = descricao;
		}

		public String getDescricao() {
			return descricao;
		}
	}

	public enum BaseCalculoOperacao {
		CUSTO_PRODUTO("Custo do produto"), VALOR_VENDA("Valor de venda");

		private final String descricao;

		private BaseCalculoOperacao(String descricao) {
			this.descricao = descricao;
		}

		public String getDescricao() {
			return descricao;
		}
	}

	/**
	 * Whether prices of this table start from the product's cost instead of its sale price.
	 */
	public boolean getBaseCalculoCustoProduto() {
		return BaseCalculoOperacao.CUSTO_PRODUTO.equals(baseCalculoOperacao);
	}

	public void setBaseCalculoCustoProduto(boolean custoProduto) {
		// true selects CUSTO_PRODUTO and false selects VALOR_VENDA, so this setter never leaves
		// the base null.
		baseCalculoOperacao = custoProduto ? BaseCalculoOperacao.CUSTO_PRODUTO : BaseCalculoOperacao.VALOR_VENDA;
	}

	public boolean getBaseCalculoValorVenda() {
		// Both this getter and getBaseCalculoCustoProduto are false while the base is still null.
		return BaseCalculoOperacao.VALOR_VENDA.equals(baseCalculoOperacao);
	}

	public void setBaseCalculoValorVenda(boolean valorVenda) {
		// Inverts the flag, so setBaseCalculoValorVenda(false) stores CUSTO_PRODUTO.
		setBaseCalculoCustoProduto(!valorVenda);
	}

	/**
	 * Same row, same object: a save clears the EntityManager, so the screens compare other instances of one row.
	 */
	@Override
	public int hashCode() {
		// Unsaved tables hash to 0 and equal only themselves, so two new tables in one list are
		// still told apart.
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
		return id != null && id.equals(((TabelaPreco) obj).id);
	}
}
