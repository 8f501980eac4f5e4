package br.com.velvonor.webservice.util;

/**
 * Par de valores; o web service devolve o código HTTP à esquerda e o JSON lido à direita.
 */
public class Pair<L, R> {

	/**
	 * Both sides start null; nothing is set on construction.
	 */
	private L left;
	private R right;

	public L getLeft() {
		return left;
	}

	public void setLeft(L left) {
		this.left = left;
	}

	public R getRight() {
		return right;
	}

	public void setRight(R right) {
		this.right = right;
	}

}
