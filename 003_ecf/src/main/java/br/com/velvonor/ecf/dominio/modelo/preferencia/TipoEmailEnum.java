/*
 * Lists e-mail provider presets. Each has a numeric code and a display label, and every entry
 * except the catch-all also has an SMTP port and host. Codes run from 1 to 5, with 9 for the
 * catch-all.
 */
package br.com.velvonor.ecf.dominio.modelo.preferencia;

public enum TipoEmailEnum {
	
	GMAIL(1, "Gmail", 587, "smtp.gmail.com"), HOTMAIL(2, "Hotmail/Windows Live", 587, "smtp.live.com"), OUTLOOK(3, "Outlook", 587, "smtp-mail.outlook.com"), YAHOO(4, "Yahoo", 587,"smtp.mail.yahoo.com"), VELVONOR(5, "Padrão Sistema Exemplo", 587, "email-smtp.us-east-1.amazonaws.com"), OUTROS(9, "Outros");
	
	private int codigo;
	private String descricao;
	private int porta;
	private String servidor;
	
	/**
	 * Only OUTROS uses this constructor, so for it getPorta returns 0 and getServidor returns
	 * null.
	 */
	private TipoEmailEnum(int codigo, String descricao) {
		this.codigo = codigo;
		this.descricao = descricao;
	}
	
	private TipoEmailEnum(int codigo, String descricao ,int porta, String servidor) {
		this.codigo = codigo;
		this.descricao = descricao;
		this.porta = porta;
		this.servidor = servidor;
	}

	public int getCodigo() {
		return codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	public int getPorta() {
		return porta;
	}

	public String getServidor() {
		return servidor;
	}
	
}
