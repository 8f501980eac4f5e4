/*
 * JPA entity for a tara that belongs to one empresa, cached through @AggressiveCache and adjusted
 * by TaraCustomizer. A unique index over codigointerno and empresa_id lets different empresas
 * reuse a code, while one empresa cannot repeat it. Bean-validation annotations state the rules
 * for description, code and value. ExportarTara turns these fields into fixed-width text.
 */
package br.com.velvonor.ecf.dominio.modelo.Tara;

import br.com.velvonor.ecf.aplicacao.cache.AggressiveCache;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.infraestrutura.persistencia.customizers.TaraCustomizer;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.validation.constraints.Max;
import javax.validation.constraints.NotNull;

import org.eclipse.persistence.annotations.Customizer;
import org.eclipse.persistence.annotations.Index;
import org.eclipse.persistence.annotations.Indexes;
import org.hibernate.validator.constraints.Length;
import org.hibernate.validator.constraints.NotEmpty;

@AggressiveCache
@Entity
@Indexes(@Index(name="idx_unicidade_codigointerno_tara", columnNames={"codigointerno", "empresa_id"}, unique = true))
@Customizer(value = TaraCustomizer.class)
public class Tara implements Serializable,  Cloneable {

	private static final long serialVersionUID = 7165489602102652229L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(nullable = false, length = 120)
	@Length(max = 120, message = "A descrição deve conter no máximo 120 caracteres")
	@NotEmpty(message = "É obrigatório adicionar uma descrição a tara")
	private String descricao;
	
	// The @Max of 9999 keeps the code within the four characters ExportarTara pads it to, so 42
	// becomes 0042.
	@Column(nullable = false, length = 60)	
	@NotNull(message = "É obrigatório informar um código interno")		
	@Max(value = 9999, message = "O código interno não pode ultrapassar 4 digitos")
	private Long codigoInterno;	

	@ManyToOne	
	private Empresa empresa = EmpresaHelper.getEmpresaLogada();

	// New taras start with ativo true, the flag that findAllDesativadas in TaraRepository reads by
	// its name.
	@Column()
	private boolean ativo = true;

	// Precision 6 with scale 3 allows values up to 999.999. ExportarTara drops the dot, so a
	// stored 1.250 is written as 001250.
	@Column(nullable = false, precision = 6, scale = 3)
	@NotNull(message = "É obrigatório informar o valor da tara")
	private BigDecimal valorTara = BigDecimal.ZERO;

	public Long getId() {
		return this.id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public Long getCodigoInterno() {
		return codigoInterno;
	}

	public void setCodigoInterno(Long codigoInterno) {
		this.codigoInterno = codigoInterno;
	}

	public Empresa getEmpresa() {
		return empresa;
	}

	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}

	public boolean isAtivo() {
		return ativo;
	}

	public void setAtivo(boolean ativo) {
		this.ativo = ativo;
	}

	public BigDecimal getValorTara() {
		return valorTara;
	}

	public void setValorTara(BigDecimal valorTara) {
		this.valorTara = valorTara;
	}

}
