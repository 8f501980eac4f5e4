package br.com.velvonor.ecf.aplicacao.cache;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

/**
 * Chave do cache de consultas: o nome da consulta e os valores dos seus argumentos. Duas execuções
 * da mesma consulta com os mesmos argumentos têm a mesma chave.
 */
public class CacheKey implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String nomeConsulta;
	private final Object[] argumentos;

	public CacheKey(String nomeConsulta, Object[] argumentos) {
		this.nomeConsulta = nomeConsulta;
		// The array is cloned so later changes to the caller's array cannot change a stored key's
		// hash. The clone is shallow, so mutable elements still must not change. Null becomes
		// empty, so null and no arguments give the same key.
		this.argumentos = argumentos == null ? new Object[0] : argumentos.clone();
	}

	@Override
	public int hashCode() {
		return 31 * Objects.hashCode(nomeConsulta) + Arrays.deepHashCode(argumentos);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof CacheKey)) {
			return false;
		}
		CacheKey outra = (CacheKey) obj;
		// Deep comparison, so array arguments match by content, consistent with deepHashCode
		// above.
		return Objects.equals(nomeConsulta, outra.nomeConsulta) && Arrays.deepEquals(argumentos, outra.argumentos);
	}

	@Override
	public String toString() {
		return nomeConsulta + Arrays.toString(argumentos);
	}
}
