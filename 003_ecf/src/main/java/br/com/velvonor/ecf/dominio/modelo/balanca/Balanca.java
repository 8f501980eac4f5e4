/*
 * Persists the configuration of a scale reached through a port: its name and model, the port, the
 * serial line settings (baud rate, data bits, parity, stop bits), the weight divisor, an active
 * flag, an optional tare, an owning company and an embedded log. Each setting starts at a constant
 * of its enum, so a new instance already holds 9600 baud, 8 data bits, no parity, 1 stop bit and
 * divisor 1. Identity in equals and hashCode rests only on the database id.
 */
package br.com.velvonor.ecf.dominio.modelo.balanca;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.compartilhado.Log;
import br.com.velvonor.ecf.dominio.modelo.Tara.Tara;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.validation.constraints.NotNull;

@Entity
public class Balanca implements Serializable {

    private static final long serialVersionUID = 3331317681055115463L;

    /**
     * Filled by the database identity column on insert, so it stays null until the entity is
     * persisted; equals and hashCode both depend on it.
     */
    @Id
    @GeneratedValue( strategy = GenerationType.IDENTITY )
    private Long id;

    @Column( nullable = false )
    @NotNull( message = "Descrição deve ser informada." )
    private String descricao;

    /**
     * Stored by constant name, like every enum column here, so renaming a constant stops rows
     * saved under the old name from loading.
     */
    @Column
    @Enumerated( EnumType.STRING )
    private ModeloBalancaEnum modelo = ModeloBalancaEnum.URANO;

    @Column( nullable = false )
    @NotNull( message = "Porta Com deve ser informada." )
    private String port;

    @Column( nullable = false )
    @Enumerated( EnumType.STRING )
    private BaudRateEnum baudRate = BaudRateEnum.BaudRate_9600;

    @Column( nullable = false )
    @Enumerated( EnumType.STRING )
    private DataBitsEnum dataBits = DataBitsEnum.DataBits_8;

    @Column( nullable = false )
    @Enumerated( EnumType.STRING )
    private ParityBalancaEnum parity = ParityBalancaEnum.NONE;

    @Column( nullable = false )
    @Enumerated( EnumType.STRING )
    private StopBitsEnum stopBits = StopBitsEnum.StopBits_1;

    @Column( nullable = false )
    @Enumerated( EnumType.STRING )
    private DivisorPesoBalancaEnum divisorPeso = DivisorPesoBalancaEnum.DIVISOR_1;

    /**
     * The field initializer and the column default both make a scale active unless it is switched
     * off.
     */
    @Column( columnDefinition = "boolean default true" )
    private boolean ativo = true;

    @JoinColumn
    private Tara tara;

    /**
     * Starts as whatever EmpresaHelper.getEmpresaLogada returns when the object is built, so a new
     * scale belongs to that company unless setEmpresa replaces it; a null here is rejected by both
     * the column constraint and bean validation.
     */
    @ManyToOne( optional = false )
    @JoinColumn( nullable = false )
    @NotNull( message = "Informe a empresa da balança" )
    private Empresa empresa = EmpresaHelper.getEmpresaLogada();

    @Column( columnDefinition = "Boolean default false" )
    private boolean todasEmpresas = false;

    /**
     * Initialised so getLog does not return null on a fresh instance; only setLog(null) can clear
     * it.
     */
    @Embedded
    private Log log = new Log();

    public Long getId() {
        return id;
    }

    public void setId( Long id ) {
        this.id = id;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao( String descricao ) {
        this.descricao = descricao;
    }

    public String getPort() {
        return port;
    }

    public void setPort( String port ) {
        this.port = port;
    }

    public BaudRateEnum getBaudRate() {
        return baudRate;
    }

    public void setBaudRate( BaudRateEnum baudRate ) {
        this.baudRate = baudRate;
    }

    public DataBitsEnum getDataBits() {
        return dataBits;
    }

    public void setDataBits( DataBitsEnum dataBits ) {
        this.dataBits = dataBits;
    }

    public ParityBalancaEnum getParity() {
        return parity;
    }

    public void setParity( ParityBalancaEnum parity ) {
        this.parity = parity;
    }

    public StopBitsEnum getStopBits() {
        return stopBits;
    }

    public void setStopBits( StopBitsEnum stopBits ) {
        this.stopBits = stopBits;
    }

    public DivisorPesoBalancaEnum getDivisorPeso() {
        return divisorPeso;
    }

    public void setDivisorPeso( DivisorPesoBalancaEnum divisorPeso ) {
        this.divisorPeso = divisorPeso;
    }

    public ModeloBalancaEnum getModelo() {
        return modelo;
    }

    public void setModelo( ModeloBalancaEnum modelo ) {
        this.modelo = modelo;
    }

    public boolean isAtivo() {
        return ativo;
    }

    public void setAtivo( boolean ativo ) {
        this.ativo = ativo;
    }

    public Log getLog() {
        return log;
    }

    public void setLog( Log log ) {
        this.log = log;
    }

    public Tara getTara() {
        return tara;
    }

    public void setTara( Tara tara ) {
        this.tara = tara;
    }

    public Empresa getEmpresa() {
        return empresa;
    }

    public void setEmpresa( Empresa empresa ) {
        this.empresa = empresa;
    }

    public boolean isTodasEmpresas() {
        return todasEmpresas;
    }

    public void setTodasEmpresas( boolean todasEmpresas ) {
        this.todasEmpresas = todasEmpresas;
    }

    /**
     * Uses only the id, so the hash moves once persisting assigns one. For example, with id null
     * the result is 31 * 1 + 0 = 31, and with id 5 it is 31 + 5 = 36.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (id == null ? 0 : id.hashCode());
        return result;
    }

    /**
     * Two instances match when their runtime classes are equal and their ids are both null or
     * equal. Any two unsaved scales therefore compare equal, and an instance kept in a hash set
     * before persisting will not be found by its new hash afterwards.
     */
    @Override
    public boolean equals( Object obj ) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        Balanca other = (Balanca) obj;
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
