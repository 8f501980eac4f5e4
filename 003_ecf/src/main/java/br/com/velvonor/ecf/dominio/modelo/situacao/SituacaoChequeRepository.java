/*
 * Declares queries for cheque situations, split between issued cheques, keyed by
 * Cheque.StatusCheque, and received cheques, keyed by ChequeRecebido.StatusChequeRecebido, plus
 * listing deactivated ones and checking whether a situation is in use. Guice binds
 * SituacaoChequeRepositoryImpl as the default implementation.
 */
package br.com.velvonor.ecf.dominio.modelo.situacao;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.cheque.Cheque;
import br.com.velvonor.ecf.dominio.modelo.chequeRecebido.ChequeRecebido;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.SituacaoChequeRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.List;

@ImplementedBy(SituacaoChequeRepositoryImpl.class)
public interface SituacaoChequeRepository extends BasicRepository<SituacaoCheque>  {

    public List<SituacaoCheque> findAllDesativados();

    /**
     * Overloaded on the two status enum types; a bare null argument will not compile here without
     * a cast, since both overloads match it.
     */
    public List<SituacaoCheque> getSituacoesByStatus(Cheque.StatusCheque statusCheque);

    public List<SituacaoCheque> getSituacoesByStatus(ChequeRecebido.StatusChequeRecebido statusChequeRecebido);

    /**
     * Same overload pair as getSituacoesByStatus, so a bare null again needs a cast to pick a
     * variant.
     */
    public SituacaoCheque getSituacaoPadrao(Cheque.StatusCheque statusCheque);

    public SituacaoCheque getSituacaoPadrao(ChequeRecebido.StatusChequeRecebido statusChequeRecebido);

	public boolean isUtilizado(SituacaoCheque situacaoCheque);

	public List<SituacaoCheque> getSituacoesByCheque(boolean cheque);

}
