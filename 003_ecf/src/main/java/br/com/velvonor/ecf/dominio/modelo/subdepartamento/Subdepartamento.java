/*
 * JPA entity for a subdepartment that belongs to one company and may sit under a department. The
 * EclipseLink unique index on codigo and empresa_id lets the same code repeat across companies but
 * never within one. SubdepartamentoCustomizer is applied to the entity's mapping descriptor. Bean
 * Validation checks the code and the description before they are stored. The active and
 * all-companies flags take defaults both from the Java initializers and from the column
 * definitions.
 */
package br.com.velvonor.ecf.dominio.modelo.subdepartamento;

import br.com.velvonor.ecf.dominio.compartilhado.Log;
import br.com.velvonor.ecf.dominio.modelo.departamento.Departamento;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.infraestrutura.persistencia.customizers.SubdepartamentoCustomizer;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.JsonObject;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Transient;
import javax.validation.constraints.NotNull;

import org.eclipse.persistence.annotations.Customizer;
import org.eclipse.persistence.annotations.Index;
import org.eclipse.persistence.annotations.Indexes;
import org.hibernate.validator.constraints.Length;

/**
 * Classe mantém o subdepartamento gerenciado dentro do programa.<Br>
 * Relaciona a empresa e o departamento do subdepartamento.
 */
@Entity
@Indexes({ @Index(unique = true, name = "idx_unicidade_codigo", columnNames = {
    "codigo", "empresa_id" }) })
@Customizer(SubdepartamentoCustomizer.class)
public class Subdepartamento implements Serializable {

    private static final long serialVersionUID = -3411009870543999909L;

    // The database fills this on insert through an identity column, so it stays null until the
    // entity has been persisted and flushed.
    @JsonProperty
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    // Required both by the NOT NULL column and by validation, and unique only together with the
    // company, as the class-level index states.
    @JsonProperty
    @Column(nullable = false)
    @NotNull(message = "Insira um código")
    private Long codigo;

    // Validation caps the text at 500 characters, matching the column length, so an over-long
    // description is rejected before the database sees it.
    @JsonProperty
    @Column(length = 500)
    @Length(max = 500, message = "Descrição não deve ultrapassar 500 caracteres")
    @NotNull(message = "Informe uma descrição")
    private String descricao;

    // Every subdepartment needs a company, because the join column is NOT NULL; it is also the
    // second half of the unique code index.
    @ManyToOne
    @JoinColumn(nullable = false)
    private Empresa empresa;

    // Starts false for new objects, and the column default also gives false to rows inserted
    // without this column.
    @Column(columnDefinition = "Boolean default false")
    private Boolean todasEmpresas = false;

    // Created with each instance, so it is non-null unless setLog is passed null.
    @Embedded
    private Log log = new Log();

    // New subdepartments start active; the column default also gives true to rows inserted without
    // this column.
    @Column(columnDefinition = "Boolean default true")
    private Boolean ativo = true;

    // Unlike the company link, the department link has no NOT NULL constraint, so a subdepartment
    // can exist without one.
    @ManyToOne
    private Departamento departamento;

    // Marked transient, so JPA neither stores nor loads it; it only lives on the in-memory object.
    @Transient
    private JsonObject integracaoProVendas;

    public Long getId() {
        return id;
    }

    public Long getCodigo() {
        return codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    public Empresa getEmpresa() {
        return empresa;
    }

    public Boolean getTodasEmpresas() {
        return todasEmpresas;
    }

    public Log getLog() {
        return log;
    }

    public Boolean getAtivo() {
        return ativo;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setCodigo(Long codigo) {
        this.codigo = codigo;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public void setEmpresa(Empresa empresa) {
        this.empresa = empresa;
    }

    public void setTodasEmpresas(Boolean todasEmpresas) {
        this.todasEmpresas = todasEmpresas;
    }

    public void setLog(Log log) {
        this.log = log;
    }

    public void setAtivo(Boolean ativo) {
        this.ativo = ativo;
    }

    public Departamento getDepartamento() {
        return departamento;
    }

    public void setDepartamento(Departamento departamento) {
        this.departamento = departamento;
    }

    public JsonObject getIntegracaoProVendas() {
        return integracaoProVendas;
    }

    public void setIntegracaoProVendas(JsonObject integracaoProVendas) {
        this.integracaoProVendas = integracaoProVendas;
    }

    // Builds the label as code, a dash and the description, for example 12 and "Bebidas" give "12
    // - Bebidas"; a null code or description is appended as the text null.
    public String getNomeExibicao() {
        StringBuilder nome = new StringBuilder();
        nome.append(this.getCodigo());
        nome.append(" - ");
        nome.append(this.getDescricao());
        return nome.toString();
    }
}
