/*
 * Immutable three-value holder with no equals or hashCode override, so two trios are equal only
 * when they are the same object.
 */
package br.com.velvonor.ecf.aplicacao.utils;

/**
 * Trinca imutável de valores (esquerda, meio, direita).
 */
public class Trio<L, M, R> {

	private final L left;
	private final M middle;
	private final R right;

	public Trio(L left, M middle, R right) {
		this.left = left;
		this.middle = middle;
		this.right = right;
	}

	public L getLeft() {
		return left;
	}

	public M getMiddle() {
		return middle;
	}

	public R getRight() {
		return right;
	}
}
