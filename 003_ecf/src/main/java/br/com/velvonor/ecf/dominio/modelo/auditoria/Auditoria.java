/*
 * JPA entity for one audit row: which table, record and field changed, the operation type, the old
 * and new values, when it changed and by which user. It implements IAuditoria, so AuditoriaHelper
 * can turn these rows into readable messages.
 */
package br.com.velvonor.ecf.dominio.modelo.auditoria;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
public class Auditoria implements Serializable,IAuditoria {

    private static final long serialVersionUID = 1L;
    @Id
    private Long id;
    @Column
    private String registroId;
    @Column
    private String tipoOperacao;
    @Column
    private String tabela;
    @Column
    private String campo;
    @Lob
    @Column
    private String valorAntigo;
    @Lob
    @Column
    private String valorNovo;
    /**
     * TIMESTAMP keeps both the date and the time of day of the change.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date dataAlteracao;
    @Column
    private String usuario;
    @Column
    private Long alteracaoId;

    /**
     * JPA needs a no-argument constructor to build the entity when it loads rows.
     */
    public Auditoria() {
       
    }

    @Override
	public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
	public String getRegistroId() {
        return registroId;
    }

    public void setRegistroId(String registroId) {
        this.registroId = registroId;
    }

    @Override
	public String getTabela() {
        return tabela;
    }

    public void setTabela(String tabela) {
        this.tabela = tabela;
    }

    @Override
	public String getCampo() {
        return campo;
    }

    public void setCampo(String campo) {
        this.campo = campo;
    }

    @Override
	public String getValorAntigo() {
        return valorAntigo;
    }

    public void setValorAntigo(String valorAntigo) {
        this.valorAntigo = valorAntigo;
    }

    @Override
	public String getValorNovo() {
        return valorNovo;
    }

    public void setValorNovo(String valorNovo) {
        this.valorNovo = valorNovo;
    }

    @Override
	public Date getDataAlteracao() {
        return dataAlteracao;
    }

    public void setDataAlteracao(Date dataAlteracao) {
        this.dataAlteracao = dataAlteracao;
    }

    @Override
	public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    @Override
	public Long getAlteracaoId() {
        return alteracaoId;
    }

    public void setAlteracaoId(Long alteracaoid) {
        this.alteracaoId = alteracaoid;
    }

    @Override
	public String getTipoOperacao() {
        return tipoOperacao;
    }

    public void setTipoOperacao(String tipoOperacao) {
        this.tipoOperacao = tipoOperacao;
    }
}
