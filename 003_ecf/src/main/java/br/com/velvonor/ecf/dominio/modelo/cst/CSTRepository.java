/*
 * Declares lookups of CST records filtered by tax type, bound by default to CSTRepositoryImpl.
 */
package br.com.velvonor.ecf.dominio.modelo.cst;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.CSTRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.List;

@ImplementedBy(CSTRepositoryImpl.class)
public interface CSTRepository extends BasicRepository<CST> {

	/**
	 * The overload below adds a TipoCSTEnum filter.
	 */
	List<CST> findAllByImpost(String tipoImposto);

	/**
	 * Looks up a code within one tax type.
	 */
	CST findByCodigo(String codigo, String tipoImposto);

	List<CST> findAllByImpost(String tipoImposto, TipoCSTEnum tipo);

}
