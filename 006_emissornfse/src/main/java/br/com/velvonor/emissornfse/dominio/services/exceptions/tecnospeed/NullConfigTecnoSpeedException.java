/*
 * TecnoSpeedException whose default message says the configurator could not be built because the
 * environment, user, password, group, CNPJ or municipality data is incomplete.
 */
package br.com.velvonor.emissornfse.dominio.services.exceptions.tecnospeed;

public class NullConfigTecnoSpeedException extends TecnoSpeedException {

	private static final long serialVersionUID = -2362407675845031444L;
	
	public NullConfigTecnoSpeedException() {
		super("Não foi possível criar o configurador da TecnoSpeed. Os dados estão incompletos (ambiente, usuário, senha, grupo, cnpj, município)");
	}
	
	public NullConfigTecnoSpeedException(String mensagem) {
		super(mensagem);
	}

}
