/*
 * Lists the two ways a backup can be made, each carrying a display description.
 */
package br.com.velvonor.ecf.dominio.modelo.backup;

public enum FormaBackupEnum
{
	MANUAL("Manual"), AUTOMATICO("Automático");
	
	private String descricao;
	
	private FormaBackupEnum( String descricao )
	{
		this.descricao = descricao;
	}
	
	public String getDescricao()
	{
		return descricao;
	}
}
