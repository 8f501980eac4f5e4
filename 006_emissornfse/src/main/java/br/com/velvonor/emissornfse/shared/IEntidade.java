package br.com.velvonor.emissornfse.shared;

/**
 * Interface para a entidade Tomador/Prestador
 *
 */
public interface IEntidade extends IEndereco {

	/**
	 * Retorna o CPF ou CNPJ
	 * @return String com o código
	 */
	String getCpfCnpj();

	/**
	 * Retornar a inscrição municipal
	 * @return String com o código da inscrição municipal
	 */
	String getInscricaoMunicipal();
	
	/**
	 * Retornar a inscrição estadual
	 * @return String com o código da inscrição estadual
	 */
	String getInscricaoEstadual();

	/**
	 * Razão social
	 * @return String com a razão social
	 */
	String getRazaoSocial();

	/**
	 * Nome Fantasia
	 * @return String com o nome fantasia
	 */
	String getNomeFantasia();

	/**
	 * Endereço de email
	 * @return String com o email
	 */
	String getEmail();

	/**
	 * Telefone Fixo  ou número do celular
	 * @return String com o telefone fixo ou número de celular
	 */
	String getTelefone();
	
}
