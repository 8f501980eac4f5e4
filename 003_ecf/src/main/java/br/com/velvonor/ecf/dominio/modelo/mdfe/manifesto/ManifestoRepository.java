/*
 * Adds manifesto queries to the generic BasicRepository operations: the next manifesto number, the
 * series, lookup by a list of access keys, and listing by date period, with or without a status
 * string. Guice injects ManifestoRepositoryImpl unless another binding overrides it.
 */
package br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.ManifestoRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.Date;
import java.util.List;

@ImplementedBy(ManifestoRepositoryImpl.class)
public interface ManifestoRepository extends BasicRepository<Manifesto> {

	Long findProximoNumeroManifesto();

	Integer findSerieManifesto();

	List<Manifesto> findAllByChaveAcesso(List<String> chavesAcesso);

	List<Manifesto> findAllByPeriodo(Date dataInicial, Date dataFinal);

	List<Manifesto> findAllPeriodoStatus(Date dataInicial, Date dataFinal, String status);
	
	List<Manifesto> findAllOptimized(Date dataInicial, Date dataFinal, String status);
}
