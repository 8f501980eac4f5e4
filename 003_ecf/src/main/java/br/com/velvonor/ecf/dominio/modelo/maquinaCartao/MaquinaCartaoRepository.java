/*
 * Guice-bound repository for MaquinaCartao that adds findDesativadas, a String array for
 * autocomplete and a map from machine to amount.
 */
package br.com.velvonor.ecf.dominio.modelo.maquinaCartao;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.MaquinaCartaoRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

@ImplementedBy(MaquinaCartaoRepositoryImpl.class)
public interface MaquinaCartaoRepository extends BasicRepository<MaquinaCartao> {

	public List<MaquinaCartao> findDesativadas();

	/**
	 * The map is keyed by MaquinaCartao, which keeps Object identity equality, so a key matches
	 * only the very instance the query returned.
	 */
	public Map<MaquinaCartao, BigDecimal> findGerarContaAutomatica(MaquinaCartao maquinaCartao);

	public String[] getMaquinaAutoComplete();
}
