package br.com.velvonor.ecf.dominio.modelo.cfop;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.CFOPRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.List;

/**
 * Guice injects CFOPRepositoryImpl wherever this interface is requested and no explicit binding
 * exists.
 */
@ImplementedBy(CFOPRepositoryImpl.class)
public interface CFOPRepository extends BasicRepository<CFOP> {

	/**
	 * Looks up a single CFOP by its code string; the enum conversion relies on this to turn codes
	 * such as "5102" into entities.
	 */
	public CFOP findByCodigo(String codigo);

	/**
	 * Retorna todos os CFOPs cadastrados, de forma otimizada
	 */
	public List<CFOP> findAllOptimized();

	/**
	 * Retorna todos os CFOPs de Saída cadastrados
	 */
	public List<CFOP> findAllSaida();

	/**
	 * Retorna todos os CFOPs de Saída cadastrados, de forma otimizada
	 */
	public List<CFOP> findAllSaidaOptimized();

}
