package br.com.velvonor.ecf.aplicacao.utils;

/**
 * Recipiente mutável de um valor, usado para devolver um resultado de dentro de um Runnable
 * (por exemplo de Display.syncExec).
 */
public class SingleValue<T> {

	private T value;

	public static <T> SingleValue<T> create() {
		return new SingleValue<T>();
	}

	public T get() {
		return value;
	}

	public void set(T value) {
		this.value = value;
	}

	/**
	 * A value set back to null counts as absent, the same as never set.
	 */
	public boolean isPresent() {
		return value != null;
	}
}
