/*
 * Read-only view of one audit entry. Auditoria implements it, and AuditoriaHelper uses it to build
 * its messages.
 */
package br.com.velvonor.ecf.dominio.modelo.auditoria;

import java.util.Date;

public interface IAuditoria {

	public Long getId();

	public String getRegistroId();

	public String getTabela();

	public String getCampo();

	public String getValorAntigo();

	public String getValorNovo();

	public Date getDataAlteracao();

	public String getUsuario();

	public Long getAlteracaoId();

	public String getTipoOperacao();

}
