/*
 * Declares the persistence contract for Inutilizacao records, which Guice binds to
 * InutilizacaoRepositoryImpl through @ImplementedBy when no explicit binding exists.
 */
package br.com.velvonor.ecf.dominio.modelo.inutilizacao;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.InutilizacaoRepositoryImpl;

import java.util.List;

import com.google.inject.ImplementedBy;

@ImplementedBy(InutilizacaoRepositoryImpl.class)
public interface InutilizacaoRepository extends BasicRepository<Inutilizacao> {

	boolean isInutilizada(Inutilizacao inut);

	/**
	 * There is one list query for each document model, matching the NFE, NFCE and CTE constants of
	 * ModeloEnum.
	 */
	List<Inutilizacao> getInutilizacoesNFE();

	List<Inutilizacao> getInutilizacoesNFCE();

	List<Inutilizacao> getInutilizacoesCTE();
}
