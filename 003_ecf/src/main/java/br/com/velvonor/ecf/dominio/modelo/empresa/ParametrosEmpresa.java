/*
 * JPA entity holding per-company tax settings: the Empresa and RegimeTributario it links,
 * contributor flags, PIS, COFINS, ICMS and Simples rates, the CNAE list and a cascaded
 * TributacaoGeralEmpresa. Bean Validation rejects it without a regime, a special regime or at
 * least one CNAE. Identity rests on the generated id alone: equals and hashCode compare just id,
 * so two unsaved instances, both with a null id, are equal. Rates such as aliquotaCofins start
 * null, while the Boolean flags, cnaes, aliquotaIbpt, the Gtech query count and tributacaoGeral
 * get Java initial values.
 */
package br.com.velvonor.ecf.dominio.modelo.empresa;

import br.com.velvonor.ecf.dominio.modelo.cnae.CNAE;
import br.com.velvonor.ecf.dominio.modelo.regimeTributario.RegimeTributario;
import br.com.velvonor.emissornfse.shared.enums.RegimeEmpresaEnum;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.validation.constraints.NotNull;

import org.eclipse.persistence.annotations.Index;
import org.eclipse.persistence.annotations.Indexes;
import org.hibernate.validator.constraints.NotEmpty;

@Entity
@Indexes({
        // The first index covers lookups by empresa_id alone; the second, composite index covers
        // queries filtering by both company and regime.
        @Index(name = "idx_emrpesa", columnNames = { "empresa_id" }),
        @Index(name = "idx_parametros_empresa", columnNames = { "empresa_id", "regimeTributario_id" }) })
public class ParametrosEmpresa implements Serializable {

    private static final long serialVersionUID = -9217189164622032740L;

    // The database identity column assigns the id on insert, so it stays null until the entity is
    // persisted, and equals and hashCode depend on it.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    // Many-to-one link with no cascade, so saving this entity does not save the Empresa it points
    // to.
    @ManyToOne
    private Empresa empresa;

    // Validation fails with the given message when no regime is set.
    @ManyToOne
    @NotNull(message = "Selecione um regime tributário")
    private RegimeTributario regimeTributario;

    // These contributor flags start false in Java, but their columns carry no database default, so
    // rows inserted outside JPA may hold null.
    @Column
    private Boolean contribuinteIcms = false;

    @Column
    private Boolean contribuinteIss = false;

    @Column
    private Boolean contribuinteIpi = false;

    // Loaded eagerly with the owner; a @OneToMany without mappedBy or a join column maps through a
    // join table by JPA default. @NotEmpty requires at least one CNAE, and adicionarCNAE and
    // removerCNAE change this same list in place.
    @OneToMany(fetch = FetchType.EAGER)
    @NotEmpty(message = "A empresa deve conter ao menos um CNAE")
    private List<CNAE> cnaes = Lists.newArrayList();

    // The columnDefinition gives the column a database default of false, matching the Java initial
    // value.
    @Column(columnDefinition = "Boolean default false")
    private Boolean faturamentoSuperior360Mil = false;

    // Precision 4 with scale 2 leaves two integer digits, so these rate columns hold at most
    // 99.99; a value such as 100.00 does not fit.
    @Column(precision = 4, scale = 2)
    private BigDecimal aliquotaCofins;

    @Column(precision = 4, scale = 2)
    private BigDecimal aliquotaPis;

    @Column(precision = 4, scale = 2)
    private BigDecimal aliquotaIcms;

    // Database default and Java initial value are both false.
    @Column(columnDefinition = "boolean default false")
    private Boolean aliquotaCofinsPisDiferenciada = false;

    // Stored by enum constant name, so renaming a RegimeEmpresaEnum constant affects reading
    // existing rows, while reordering constants does not.
    @Column
    @Enumerated(EnumType.STRING)
    @NotNull(message = "Informe o regime especial da empresa")
    private RegimeEmpresaEnum regimeEspecialEmpresa;

    @Column(precision = 4, scale = 2)
    private BigDecimal aliquotaSimplesNacional;

    // Gets a database default of 0.00, yet a new Java instance still holds null here until the
    // setter is called.
    @Column(precision = 4, scale = 2, columnDefinition = "numeric(4,2) default 0.00")
    private BigDecimal percentualCreditoICMSSN;

    // Starts true both in Java and as the column default.
    @Column(columnDefinition = "boolean default true")
    private Boolean exibirCreditoICMSPorItem = true;

    @Column(columnDefinition = "boolean default false")
    private Boolean naoEnviarIpi = false;

    @Column(columnDefinition = "boolean default false")
    private Boolean naoObrigatoriedadeNcmMei = false;

    // Starts at BigDecimal.ZERO rather than null, unlike the other rates, while its column has no
    // database default.
    @Column(precision = 4, scale = 2)
    private BigDecimal aliquotaIbpt = BigDecimal.ZERO;

    // Starts at 30 both in Java and in the column default.
    @Column(columnDefinition = "integer default 30")
    private Long quantidadeConsultaDiariaIntegracaoProdutoGtech = 30L;

    // Cascade ALL makes persisting, merging or removing this entity do the same to its
    // TributacaoGeralEmpresa; each new instance creates its own TributacaoGeralEmpresa, so the
    // reference is non-null unless the setter replaces it.
    @ManyToOne(cascade = CascadeType.ALL, fetch = FetchType.EAGER)
    private TributacaoGeralEmpresa tributacaoGeral = new TributacaoGeralEmpresa();

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Empresa getEmpresa() {
        return empresa;
    }

    public void setEmpresa(Empresa empresa) {
        this.empresa = empresa;
    }

    public RegimeTributario getRegimeTributario() {
        return regimeTributario;
    }

    public void setRegimeTributario(RegimeTributario regimeTributario) {
        this.regimeTributario = regimeTributario;
    }

    public Boolean getContribuinteIcms() {
        return contribuinteIcms;
    }

    public void setContribuinteIcms(Boolean contribuinteIcms) {
        this.contribuinteIcms = contribuinteIcms;
    }

    public Boolean getContribuinteIss() {
        return contribuinteIss;
    }

    public void setContribuinteIss(Boolean contribuinteIss) {
        this.contribuinteIss = contribuinteIss;
    }

    public Boolean getContribuinteIpi() {
        return contribuinteIpi;
    }

    public void setContribuinteIpi(Boolean contribuinteIpi) {
        this.contribuinteIpi = contribuinteIpi;
    }

    public List<CNAE> getCnaes() {
        return cnaes;
    }

    // Replaces the list reference, so later adicionarCNAE and removerCNAE calls act on the list
    // passed here; passing null makes them throw NullPointerException.
    public void setCnaes(List<CNAE> cnaes) {
        this.cnaes = cnaes;
    }

    // Appends without checking for duplicates and returns the List.add result.
    public boolean adicionarCNAE(CNAE cnae) {
        return this.cnaes.add(cnae);
    }

    // Removes the first element equal to cnae, so matching relies on CNAE.equals; returns false
    // when nothing matches.
    public boolean removerCNAE(CNAE cnae) {
        return this.cnaes.remove(cnae);
    }

    public Boolean getFaturamentoSuperior360Mil() {
        return faturamentoSuperior360Mil;
    }

    public void setFaturamentoSuperior360Mil(Boolean faturamentoSuperior360Mil) {
        this.faturamentoSuperior360Mil = faturamentoSuperior360Mil;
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

    public BigDecimal getAliquotaIcms() {
        return aliquotaIcms;
    }

    public void setAliquotaIcms(BigDecimal aliquotaIcms) {
        this.aliquotaIcms = aliquotaIcms;
    }

    public Boolean getAliquotaCofinsPisDiferenciada() {
        return aliquotaCofinsPisDiferenciada;
    }

    public void setAliquotaCofinsPisDiferenciada(Boolean aliquotaCofinsPisDiferenciada) {
        this.aliquotaCofinsPisDiferenciada = aliquotaCofinsPisDiferenciada;
    }

    public RegimeEmpresaEnum getRegimeEspecialEmpresa() {
        return regimeEspecialEmpresa;
    }

    public void setRegimeEspecialEmpresa(RegimeEmpresaEnum regimeEspecialEmpresa) {
        this.regimeEspecialEmpresa = regimeEspecialEmpresa;
    }

    public BigDecimal getAliquotaSimplesNacional() {
        return aliquotaSimplesNacional;
    }

    public void setAliquotaSimplesNacional(BigDecimal aliquotaSimplesNacional) {
        this.aliquotaSimplesNacional = aliquotaSimplesNacional;
    }

    public BigDecimal getPercentualCreditoICMSSN() {
        return percentualCreditoICMSSN;
    }

    public void setPercentualCreditoICMSSN(BigDecimal percentualCreditoICMSSN) {
        this.percentualCreditoICMSSN = percentualCreditoICMSSN;
    }

    public BigDecimal getAliquotaIbpt() {
        return aliquotaIbpt;
    }

    public void setAliquotaIbpt(BigDecimal aliquotaIbpt) {
        this.aliquotaIbpt = aliquotaIbpt;
    }

    public Long getQuantidadeConsultaDiariaIntegracaoProdutoGtech() {
        return quantidadeConsultaDiariaIntegracaoProdutoGtech;
    }

    public void setQuantidadeConsultaDiariaIntegracaoProdutoGtech(Long quantidadeConsultaDiariaIntegracaoProdutoGtech) {
        this.quantidadeConsultaDiariaIntegracaoProdutoGtech = quantidadeConsultaDiariaIntegracaoProdutoGtech;
    }

    public TributacaoGeralEmpresa getTributacaoGeral() {
        return tributacaoGeral;
    }

    public void setTributacaoGeral(TributacaoGeralEmpresa tributacaoGeral) {
        this.tributacaoGeral = tributacaoGeral;
    }

    public Boolean getExibirCreditoICMSPorItem() {
        return exibirCreditoICMSPorItem;
    }

    public void setExibirCreditoICMSPorItem(Boolean exibirCreditoICMSPorItem) {
        this.exibirCreditoICMSPorItem = exibirCreditoICMSPorItem;
    }

    public Boolean getNaoEnviarIpi() {
        return naoEnviarIpi;
    }

    public void setNaoEnviarIpi(Boolean naoEnviarIpi) {
        this.naoEnviarIpi = naoEnviarIpi;
    }

    public Boolean getNaoObrigatoriedadeNcmMei() {
        return naoObrigatoriedadeNcmMei;
    }

    public void setNaoObrigatoriedadeNcmMei(Boolean naoObrigatoriedadeNcmMei) {
        this.naoObrigatoriedadeNcmMei = naoObrigatoriedadeNcmMei;
    }

    // Hashes id alone: 31 * 1 + id.hashCode(), or 31 when id is null, so the hash of a new
    // instance changes once persisting assigns its id.
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    // Requires the exact same class, then compares id; two instances with null ids are equal, and
    // a subclass instance never equals a plain ParametrosEmpresa.
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ParametrosEmpresa other = (ParametrosEmpresa) obj;
        if (this.id == null) {
            if (other.id != null) {
                return false;
            }
        } else if (!this.id.equals(other.id)) {
            return false;
        }
        return true;
    }

    // Prints only id, empresa and regimeTributario; appending empresa calls its own toString.
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ParametrosEmpresa [id=");
        builder.append(id);
        builder.append(", empresa=");
        builder.append(empresa);
        builder.append(", regimeTributario=");
        builder.append(regimeTributario);
        builder.append("]");
        return builder.toString();
    }
}
