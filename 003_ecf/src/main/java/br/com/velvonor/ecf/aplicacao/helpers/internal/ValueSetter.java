package br.com.velvonor.ecf.aplicacao.helpers.internal;

/**
 * Downward/Upward value setter.
 *
 * @param <T> Model do controle que está sendo controlado. Não necessariamente é o objeto com o qual a tela de procura
 * funciona. 
 */
public abstract class ValueSetter<T>{

	/**
	 * Last value set through cacheAndSetValue. It is the source for getCachedObjectString and
	 * getValue.
	 */
	private T objeto; 
	
	/**
	 * Seta o valor do controle
	 */
	public abstract void setValue(T valor);

	/**
	 * Seta e coloca em cache o objeto
	 */
	public void cacheAndSetValue(T objeto) {
		// The cache is updated before setValue, so a setValue that throws still leaves the new
		// object cached.
		this.objeto = objeto;
		setValue(objeto);
	}
	
	/**
	 * Retorna a String do objeto cacheado, convertido para {@link String}. 
	 */
	public String getCachedObjectString() {
		return toString(objeto);
	}
 	
	public Object getValue() {
		return objeto;
	};
	
	/**
	 * Transforma o objeto em uma string, ou vazio se for null
	 */
	public String toString(T objeto) {
		return objeto == null ? "" : objeto.toString();
	}
}
