/*
 * Repository contract for LoteSenhaPainel, bound by Guice to LoteSenhaPainelRepositoryImpl.
 */
package br.com.velvonor.ecf.dominio.modelo.senhaPainel;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.LoteSenhaPainelRepositoryImpl;

import com.google.inject.ImplementedBy;

@ImplementedBy(LoteSenhaPainelRepositoryImpl.class)
public interface LoteSenhaPainelRepository extends BasicRepository<LoteSenhaPainel> {

	/**
	 * Returns a single batch, not a list.
	 */
	public LoteSenhaPainel findLoteAberto();
}
