package api.utils;

/**
 * Par de valores: o status HTTP e o corpo da resposta da API de suporte.
 */
public class Pair<L, R> {

	/**
	 * Both fields start null, and there is no constructor, so callers fill them through the
	 * setters.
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
