/*
 * Declares lookups that return a TributacaoPorNCM for an NCM code and an exception number,
 * optionally narrowed by a CFOP. Guice's @ImplementedBy binds the interface to
 * TributacaoPorNCMRepositoryImpl when no explicit binding exists.
 */
package br.com.velvonor.ecf.dominio.modelo.ncm;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.cfop.CFOP;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.TributacaoPorNCMRepositoryImpl;

import com.google.inject.ImplementedBy;

@ImplementedBy(TributacaoPorNCMRepositoryImpl.class)
public interface TributacaoPorNCMRepository extends BasicRepository<TributacaoPorNCM> {

	public TributacaoPorNCM getByNcm(String ncm, String numeroExcecao);

	public TributacaoPorNCM getByNcmAndIgnoreCfop(String ncm, String numeroExcecao);

	/**
	 * The CFOP argument is passed as the domain object, not as a code string.
	 */
	public TributacaoPorNCM getByNcmAndCfop(String ncm, CFOP cfop, String numeroExcecao);
}
