/*
 * Lists the three kinds of backup, each carrying a human-readable description that getDescricao
 * returns.
 */
package br.com.velvonor.ecf.dominio.modelo.backup;

public enum TipoBackupEnum
{
	BANCO_DADOS("Backup do Banco de Dados"), DOCUMENTOS_FISCAIS("Backup de Documentos Fiscais"), RETIFICACAO("Retificação");
	
	private String descricao;
	
	private TipoBackupEnum( String descricao )
	{
		this.descricao = descricao;
	}
	
	public String getDescricao()
	{
		return descricao;
	}
}
