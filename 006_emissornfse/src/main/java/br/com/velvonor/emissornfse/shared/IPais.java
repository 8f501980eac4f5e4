package br.com.velvonor.emissornfse.shared;

/**
 * Interface para a classe Pais
 */
public interface IPais {

	/**
	 * Static final null constant, typed Long unlike getNome which returns String.
	 */
	Long id = null;
	
	Long nome = null;
	
	Long getId();
	
	String getNome();
}
