/*
 * Declares the repository for HistoricoMovimentacaoCheque with only the inherited BasicRepository
 * operations; Guice supplies HistoricoMovimentacaoChequeRepositoryImpl when nothing else is bound.
 */
package br.com.velvonor.ecf.dominio.modelo.movimentacao;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.HistoricoMovimentacaoChequeRepositoryImpl;

import com.google.inject.ImplementedBy;

@ImplementedBy(HistoricoMovimentacaoChequeRepositoryImpl.class)
public interface HistoricoMovimentacaoChequeRepository extends BasicRepository<HistoricoMovimentacaoCheque> {

}
