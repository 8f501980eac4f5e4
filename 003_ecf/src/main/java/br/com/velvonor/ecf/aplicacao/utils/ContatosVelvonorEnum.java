/*
 * Maps each contact channel to a phone display string and an e-mail; a single phone string may
 * hold several numbers joined together.
 */
package br.com.velvonor.ecf.aplicacao.utils;

public enum ContatosVelvonorEnum {

	/**
	 * Both mobile entries carry an empty e-mail, so callers that show e-mail should expect an
	 * empty string.
	 */
	FINANCEIRO("(00) 0000-0001", "financeiro@empresa.example"), SUPORTE_TECNICO("(00) 0000-0002 – (00) 0000-0003 – (00) 0000-0004 – (00) 0000-0005",
			"suporte@empresa.example"), QUALIDADE("(00) 0000-0006", "qualidade@empresa.example"), CELULAR_TOLEDO("+55 (00) 9 0000-0007", ""), CELULAR_SAO_PAULO(
			"+55 (00) 9 0000-0008", "");

	private String telefone;
	private String email;

	private ContatosVelvonorEnum(String telefone, String email) {
		this.telefone = telefone;
		this.email = email;
	}

	public String getTelefone() {
		return telefone;
	}

	public String getEmail() {
		return email;
	}
}
