/*
 * Mutable three-value holder: all sides start null and change together through setAll; equality is
 * by identity.
 */
package br.com.velvonor.ecf.aplicacao.utils;

/**
 * Trinca mutável de valores (esquerda, meio, direita).
 */
public class Triple<L, M, R> {

	private L left;
	private M middle;
	private R right;

	public void setAll(L left, M middle, R right) {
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
