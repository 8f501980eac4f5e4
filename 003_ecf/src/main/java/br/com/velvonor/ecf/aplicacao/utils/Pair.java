/*
 * Mutable two-value holder whose equality and hash follow the current values, so changing a side
 * while the pair is a key in a hash-based collection loses it there.
 */
package br.com.velvonor.ecf.aplicacao.utils;

import java.util.Objects;

/**
 * Par mutável de valores (esquerda, direita).
 */
public class Pair<L, R> {

	private L left;
	private R right;

	public Pair() {
	}

	public Pair(L left, R right) {
		this.left = left;
		this.right = right;
	}

	public static <L, R> Pair<L, R> create() {
		return new Pair<L, R>();
	}

	public static <L, R> Pair<L, R> create(L left, R right) {
		return new Pair<L, R>(left, right);
	}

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

	public void setBoth(L left, R right) {
		this.left = left;
		this.right = right;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Type parameters are not checked: any two pairs holding equal values are equal, whatever
		// their declared types.
		if (!(obj instanceof Pair)) {
			return false;
		}
		Pair<?, ?> other = (Pair<?, ?>) obj;
		return Objects.equals(left, other.left) && Objects.equals(right, other.right);
	}

	@Override
	public int hashCode() {
		return Objects.hash(left, right);
	}

	@Override
	public String toString() {
		// Null sides print as null, e.g. (a, null).
		return "(" + left + ", " + right + ")";
	}
}
