package br.com.velvonor.emissornfse.shared;

/**
 * Interface para a classe Estado
 */
public interface IEstado extends IPais {

	/**
	 * Interface fields are implicitly static final, so this is always null and unrelated to
	 * getSigla.
	 */
	String sigla = null;
	
	/**
	 * Always null for the same reason; read the country through getPais.
	 */
	IPais pais = null;
	
	/**
	 * Sigla do estado
	 * @return String com a sigla
	 */
	String getSigla();

	/**
	 * Retorna o país
	 */
	IPais getPais();
}
