/*
 * Repository contract for Cotacao entities of a Moeda, found either by date or as the latest one;
 * Guice injects CotacaoRepositoryImpl by default.
 */
package br.com.velvonor.ecf.dominio.modelo.moeda;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.CotacaoRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.Date;

@ImplementedBy(value=CotacaoRepositoryImpl.class)
public abstract interface CotacaoRepository extends BasicRepository<Cotacao> {

	public abstract Cotacao findBy(Date data, Moeda moeda);

	public abstract Cotacao getLastCotacao(Moeda moeda);

}
