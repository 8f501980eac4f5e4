/*
 * Reads and writes Conta entities through the entity manager inherited from EclipselinkRepository.
 * Most list queries are limited to a company passed in and to active rows. findContaCaixa,
 * findContaByID and findSaldoConta instead take the company from EmpresaHelper.getEmpresaLogada.
 * The boleto lookups narrow the active accounts by which bank and remittance fields are filled,
 * and nossoNumeroAtualizado reads the current boleto sequence of one account. Balances come from a
 * database function called through a native query.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.conta.Conta;
import br.com.velvonor.ecf.dominio.modelo.conta.ContaRepository;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

public class ContaRepositoryImpl extends EclipselinkRepository implements ContaRepository {

    @Override
    @Transactional(log = true)
    public void saveOrUpdate(Conta modelo) {
        // A non-null id is taken as an existing row and merged; merge returns a managed copy that
        // is discarded here, so the passed object itself is not made managed.
        if (modelo.getId() != null) {
            getEntityManager().merge(modelo);
        }else {
            getEntityManager().persist(modelo);
        }
    }

    @Override
    @Transactional
    public void delete(Conta modelo) {
        getEntityManager().remove(modelo);
    }

    @Override
    public Conta find(Long id) {
        final Query q = getEntityManager().createQuery("select c from Conta c where c.id = :id");
        q.setParameter("id", id);
        // refreshCache is applied before execution; getSingleResult throws NoResultException when
        // no Conta has this id, and nothing here catches it.
        this.refreshCache(q);
        return (Conta) q.getSingleResult();
    }

    @Override
    public List<Conta> findAll() {
        return null;
    }

    @Override
    public List<Conta> findAll(Empresa empresa) {
        final String query = "select c from Conta c where c.empresa = :emp and c.ativo = true";
        final Query q = createQuery(query);
        q.setParameter("emp", empresa);
        return q.getResultList();
    }

    @Override
    public List<Conta> findAllDesativados(Empresa empresa) {
        final String query = "select c from Conta c where c.empresa = :emp and c.ativo = false";
        final Query q = createQuery(query);
        q.setParameter("emp", empresa);
        return q.getResultList();
    }

    @Override
    public List<Conta> findAllBoleto(Empresa empresa) {
        final String query = "select c from Conta c where c.empresa = :emp and c.bancosEnum IS NOT NULL and c.ativo = true";
        final Query q = createQuery(query);
        q.setParameter("emp", empresa);
        return q.getResultList();
    }

    @Override
    public List<Conta> findAllBoletoConfigurado(Empresa empresa) {
        // Besides having a bank set, a configured account needs a remittance file type and a nosso
        // número sequence, and contaCaixa must be false or null, so rows never flagged either way
        // still qualify.
        final String query = "select c from Conta c where c.empresa = :emp and c.bancosEnum IS NOT NULL and c.tipoArquivoRemessa IS NOT NULL and c.sequenciaNossoNumero is NOT NULL and (c.contaCaixa = false or c.contaCaixa IS NULL) and c.ativo = true";
        final Query q = createQuery(query);
        q.setParameter("emp", empresa);
        return q.getResultList();
    }

    @Override
    public List<Conta> findAllBancarias(Empresa empresa) {
        // Cash accounts are excluded by description, matching only the three spellings listed; a
        // row whose descricao is null fails every <> test and is left out too.
        final String query = "select c from Conta c where (c.descricao <> 'Caixa' and c.descricao <> 'caixa' and c.descricao <> 'CAIXA') and c.empresa = :emp" +
                " and c.ativo = true";
        final Query q = createQuery(query);
        q.setParameter("emp", empresa);
        return q.getResultList();
    }

    @Override
    public List<Conta> findAllBancariasPix(Empresa empresa) {
        final String query = "select c from Conta c where (c.descricao <> 'Caixa' and c.descricao <> 'caixa' and c.descricao <> 'CAIXA') and c.empresa = :emp" +
                " and c.ativo = true and c.pix = true";
        final Query q = createQuery(query);
        q.setParameter("emp", empresa);
        return q.getResultList();
    }

    @Override
    public Conta findContaCaixa() {
        try {
            final Query q = getEntityManager().createQuery("select c from Conta c " +
                    "where c.contaCaixa = true " +
                    "and c.empresa.id = :empresaId");
            q.setParameter("empresaId", EmpresaHelper.getEmpresaLogada().getId());
            // Limiting to one row keeps getSingleResult from failing when the company has several
            // cash accounts; with no order by, which one comes back is not fixed.
            q.setMaxResults(1);
            return (Conta) q.getSingleResult();
        } catch (NoResultException e) {
            return null;
        }
    }

    @Override
    public Conta findContaByID(String id) {
        try {
            final Query q = getEntityManager().createQuery("select c from Conta c where c.id = :id and c.empresa.id = :empresa");
            // Long.parseLong throws NumberFormatException for a null or non-numeric id, and that
            // is not caught; an id that belongs to another company yields null.
            q.setParameter("id", Long.parseLong(id));
            q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());
            return (Conta) q.getSingleResult();
        } catch (NoResultException e) {
            return null;
        }
    }

    @Override
    public Long findProximoId() {
        Long nextNumber = new Long(1);
        // The next id is the highest id across all companies plus one, e.g. a max of 41 gives 42,
        // and an empty table gives 1.
        final String q = "select max(c.id) from Conta c";
        final TypedQuery<Long> query = getEntityManager().createQuery(q, Long.class);
        final Long result = query.getSingleResult();
        if (result == null) {
            return nextNumber;
        } else {
            return result + nextNumber;
        }
    }

    @Override
    public String nossoNumeroAtualizado(Conta contaCorrente) {
        try {
            // Inactive accounts are treated like missing ones and end in the NoResultException
            // branch.
            final TypedQuery<Conta> q = getEntityManager().createQuery("select cc from Conta cc where cc.ativo = true and cc.id = :id", Conta.class);
            q.setParameter("id", contaCorrente.getId());
            skipCache(q);
            final Conta conta = q.getSingleResult();
            // A missing sequence is reported as "0", the same value returned when no active row is
            // found, so callers cannot tell those cases apart.
            if (conta.getSequenciaNossoNumero() == null) {
                return "0";
            } else {
                return conta.getSequenciaNossoNumero();
            }
        } catch (NoResultException e) {
            log.warn("Ainda não foram gerados boletos para essa conta");
            log.debug(e);
            return "0";
        } catch (Exception e) {
            log.error("Deu merda");
            log.debug(e);
            throw new IllegalStateException("Falha ao ler a sequência do nosso número da conta", e);
        }
    }

    @Override
    public BigDecimal findSaldoConta(Conta conta) {
        try {
            // The balance comes from a database function given the date from
            // DateHelper.addDayToday with offset 1, the account id and the logged-in company id.
            final Query q = getEntityManager().createNativeQuery("select saldo_atual_movimentacao_sem_cancelamento_estorno(?data, ?conta, ?empresa)");
            q.setParameter("data", DateHelper.addDayToday(new Date(), 1));
            q.setParameter("conta", conta.getId());
            q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());
            return (BigDecimal) q.getSingleResult();
        } catch (NoResultException e) {
            return null;
        }
    }
}
