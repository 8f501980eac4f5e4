/*
 * JPA entity for a service that belongs to a company, with EclipseLink indexing and customization
 * and Bean Validation rules on its code, description, value and São Paulo code. A new instance
 * starts tied to the currently logged-in company, active, not a warranty and not shared across
 * companies. The NFS-e service and sub-service codes are kept as plain strings. getServicoNFSe and
 * getSubServicoNFSe resolve them through a new service object on every call, and
 * getCodigoServicoSubServicoNfse formats them as a dotted pair. Equality and hashing rest only on
 * the database-generated id.
 */
package br.com.velvonor.ecf.dominio.modelo.servico;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.services.ServicoNFSeService;
import br.com.velvonor.ecf.aplicacao.services.SubServicoNFSeService;
import br.com.velvonor.ecf.dominio.compartilhado.Log;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.infraestrutura.persistencia.customizers.ServicoCustomizer;
import br.com.velvonor.emissornfse.shared.IServico;

import com.google.gson.JsonObject;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Transient;
import javax.validation.constraints.NotNull;

import org.eclipse.persistence.annotations.Customizer;
import org.eclipse.persistence.annotations.Index;
import org.eclipse.persistence.annotations.Indexes;
import org.hibernate.validator.constraints.Length;

/**
 * The unique index over codigoServico and empresa_id lets one code repeat across companies but not
 * within the same company; ServicoCustomizer gets to adjust the EclipseLink descriptor for this
 * class.
 */
@Entity
@Indexes(
    @Index(
        name = "servico_indice",
        columnNames = { "codigoServico", "empresa_id" },
        unique = true)
)
@Customizer(ServicoCustomizer.class)
public class Servico implements Serializable, IServico {

    private static final long serialVersionUID = -3126505169464748289L;

    // IDENTITY means the database assigns the id on insert, so it stays null until the entity is
    // persisted, which matters for equals and hashCode below.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column
    @NotNull(message = "Informe o código do serviço")
    private Long codigoServico;

    @Column
    @Lob
    @Length(max = 5000, message = "Tamanho máximo da descrição é de 5000 caracteres")
    @NotNull(message = "Informe a descrição do serviço")
    private String descricao;

    // Precision 21 with scale 10 leaves 11 digits before the decimal point, so the largest
    // storable value is 99999999999.9999999999.
    @Column(precision = 9 + 12, scale = 10)
    @NotNull(message = "Informe o valor do serviço")
    private BigDecimal valor;

    // Evaluated in every construction, including the no-arg constructor used by the persistence
    // provider, where the loaded company then replaces it; outside a logged-in context it takes
    // whatever EmpresaHelper returns.
    @ManyToOne
    private Empresa empresa = EmpresaHelper.getEmpresaLogada();

    @Column
    private String codigoServicoNfse;

    @Column
    private String codigoSubServicoNfse;

    @Embedded
    private Log log = new Log();

    // The column default only affects rows inserted outside JPA; objects created in Java get the
    // field initializer's value.
    @Column(columnDefinition = "boolean default false")
    private boolean todasEmpresas = false;

    @Column(columnDefinition = "boolean default true")
    private boolean ativo = true;

    @Column(columnDefinition = "Boolean default false")
    private boolean garantia = false;

    @Column
    @Length(max = 20, message = "O código atividade deve contér no máximo 20 caracteres")
    private String codigoAtividade;

    // Precision 8 with scale 2 allows up to 999999.99.
    @Column(precision = 6 + 2, scale = 2)
    private BigDecimal aliquota;

    // Length checks only non-null values, so the field may stay null; when set it must have 4 or 5
    // characters.
    @Column
    @Length(min = 4, max = 5, message = "O código de serviço deve contér 4 ou 5 caracteres")
    private String codigoServicoSaoPaulo;

    // Not persisted, so the value is lost whenever the entity is reloaded.
    @Transient
    private JsonObject integracaoProVendas;

    public Servico() {

    }

    public Long getId() {

        return id;
    }

    public void setId( final Long id ) {

        this.id = id;
    }

    public Long getCodigoServico() {

        return this.codigoServico;
    }

    public void setCodigoServico( final Long codigoServico ) {

        this.codigoServico = codigoServico;
    }

    public String getDescricao() {

        return this.descricao;
    }

    public void setDescricao( final String descricao ) {

        this.descricao = descricao;
    }

    public BigDecimal getValor() {

        return this.valor;
    }

    public void setValor( final BigDecimal valor ) {

        this.valor = valor;
    }

    public Empresa getEmpresa() {

        return this.empresa;
    }

    public void setEmpresa( final Empresa empresa ) {

        this.empresa = empresa;
    }

    public Log getLog() {

        return this.log;
    }

    public void setLog( final Log log ) {

        this.log = log;
    }

    public boolean getTodasEmpresas() {

        return this.todasEmpresas;
    }

    public void setTodasEmpresas( final boolean todasEmpresas ) {

        this.todasEmpresas = todasEmpresas;
    }

    public boolean getAtivo() {

        return this.ativo;
    }

    public void setAtivo( final boolean ativo ) {

        this.ativo = ativo;
    }

    public String getCodigoServicoNfse() {

        return this.codigoServicoNfse;
    }

    public void setCodigoServicoNfse( final String codigoServicoNfse ) {

        this.codigoServicoNfse = codigoServicoNfse;
    }

    public String getCodigoSubServicoNfse() {

        return this.codigoSubServicoNfse;
    }

    public void setCodigoSubServicoNfse( final String codigoSubServicoNfse ) {

        this.codigoSubServicoNfse = codigoSubServicoNfse;
    }

    // Substitutes "00" for each missing part: service "14" without a sub-service gives "14.00",
    // and both missing gives "00.00".
    public String getCodigoServicoSubServicoNfse() {

        return new StringBuilder( this.getCodigoServicoNfse() != null ? this.getCodigoServicoNfse() : "00" )
            .append( "." )
            .append( this.getCodigoSubServicoNfse() != null ? this.getCodigoSubServicoNfse() : "00" )
            .toString();
    }

    // Builds a new ServicoNFSeService on every call and passes the stored code to it unchanged,
    // even when it is null.
    public ServicoNfse getServicoNFSe() {

        return new ServicoNFSeService()
            .findServico( codigoServicoNfse );
    }

    // Passes both stored codes to the lookup, sub-service code first, each unchanged even when
    // null.
    public SubServicoNfse getSubServicoNFSe() {

        return new SubServicoNFSeService()
            .findSubServico( codigoSubServicoNfse, codigoServicoNfse );
    }

    public String getCodigoAtividade() {

        return this.codigoAtividade;
    }

    public void setCodigoAtividade( final String codigoAtividade ) {

        this.codigoAtividade = codigoAtividade;
    }

    public BigDecimal getAliquota() {

        return this.aliquota;
    }

    public void setAliquota( final BigDecimal aliquota ) {

        this.aliquota = aliquota;
    }

    public String getCodigoServicoSaoPaulo() {

        return codigoServicoSaoPaulo;
    }

    public void setCodigoServicoSaoPaulo( final String codigoServicoSaoPaulo ) {

        this.codigoServicoSaoPaulo = codigoServicoSaoPaulo;
    }

    // Only the id feeds the hash, so every unsaved instance hashes to 31 (31 * 1 + 0), and an
    // instance's hash changes once the database assigns its id; unsaved objects in hash-based
    // collections can get lost after persisting.
    @Override
    public int hashCode() {

        final int prime = 31;
        int result = 1;
        result = prime * result + ( ( this.id == null ) ? 0 : this.id.hashCode() );

        return result;
    }

    // Two unsaved instances compare equal because both ids are null, and an object of a different
    // runtime class, subclasses included, is never equal.
    @Override
    public boolean equals( final Object obj ) {

        if ( this == obj ) {
            return true;
        }
        if ( obj == null ) {
            return false;
        }
        if ( this.getClass() != obj.getClass() ) {
            return false;
        }
        final Servico other = ( Servico ) obj;
        if ( this.id == null ) {
            if ( other.id != null ) {
                return false;
            }
        } else if ( !this.id.equals( other.id ) ) {
            return false;
        }
        return true;
    }

    // Concatenates without null checks, so a missing code or description appears as the text
    // "null", as in "null - Pintura".
    public String getCodigoDescricaoServico() {

        return this.codigoServico + " - " + this.descricao;
    }

    // True only when both NFS-e codes are set; it does not check that they resolve to an existing
    // service or sub-service.
    public boolean isServicoValidoNfse() {

        if ( this.getCodigoServicoNfse() != null && this.getCodigoSubServicoNfse() != null ) {
            return true;
        }

        return false;
    }

    public boolean isGarantia() {

        return this.garantia;
    }

    public void setGarantia( final boolean garantia ) {

        this.garantia = garantia;
    }

    public JsonObject getIntegracaoProVendas() {

        return integracaoProVendas;
    }

    public void setIntegracaoProVendas( final JsonObject integracaoProVendas ) {

        this.integracaoProVendas = integracaoProVendas;
    }
}
