/*
 * Saves purchase orders and lists them for the logged-in company, sorted by order number with the
 * highest first. getUltimoNumero reports the highest order number used so far. The filtered
 * findAll assembles JPQL text from the chosen options: an optional date group on issue date and/or
 * delivery deadline, plus optional status and situation filters. It then binds only the parameters
 * that text contains.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.pedido.Status;
import br.com.velvonor.ecf.dominio.modelo.pedidocompra.PedidoCompra;
import br.com.velvonor.ecf.dominio.modelo.pedidocompra.PedidoCompraRepository;
import br.com.velvonor.ecf.dominio.modelo.situacao.Situacao;

import java.util.Date;
import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;

public class PedidoCompraRepositoryImpl extends EclipselinkRepository
		implements PedidoCompraRepository {

	@Override
	@Transactional(log = true)
    public void saveOrUpdate(PedidoCompra modelo) {
		if (modelo.getId() != null) {
			getEntityManager().merge(modelo);
		} else {
			getEntityManager().persist(modelo);
		}
	}

	@Override
	@Transactional
    public void delete(PedidoCompra modelo) {
		getEntityManager().remove(modelo);
	}

	@Override
    public PedidoCompra find(Long id) {
		Query q = getEntityManager().createQuery("select p from PedidoCompra p where p.id = :id");
		q.setParameter("id", id);
		
		refreshCache(q);
		
		return (PedidoCompra) q.getSingleResult();
	}

	@Override
	public List<PedidoCompra> findAll() {
		Query q = getEntityManager().createQuery("select p from PedidoCompra p where p.empresa = :empresa order by p.numeroPedidoCompra DESC");
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		// refreshCache is applied before execution, so this listing and the filtered one below
		// both go through the same cache handling before results are returned.
		refreshCache(q);
		return q.getResultList();
	}

	@Override
	public Long getUltimoNumero() {
        try {
            // An aggregate without group by still returns one row, so a company with no orders
            // gets a null max rather than NoResultException. In both cases the caller receives
            // null.
            Query q = createQuery("select max(p.numeroPedidoCompra) from PedidoCompra p where p.empresa = :empresa");
            q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
            return (Long)q.getSingleResult();
        } catch (NoResultException e) {
            log.info("Não foi possível encontrar o último número do pedido de compra. Já foi lançado algum pedido?");
            log.debug(e);
            return null;
        }
	}
	
	@Override
    public List<PedidoCompra> findAll(Date dataIni, Date dataFim, boolean dataEmissao, boolean dataPrazo,
            Status statusFilter, Situacao situacaoFilter) {
        
        // Parameters are added to the query text and bound in the same order of conditions. Keep
        // the two in step: JPA rejects binding a name that the query text does not contain.
        StringBuilder stringBuilder = new StringBuilder();
        
        stringBuilder.append("SELECT p ");
        stringBuilder.append("FROM PedidoCompra p ");
        stringBuilder.append("WHERE p.empresa = :empresa");
        
        // the date group is only added when some date filter is chosen, so no empty parentheses are produced
        if(dataEmissao || dataPrazo) {
            stringBuilder.append(" AND (");
        }
        
        // With both flags set, the text becomes "AND ((issue date between) OR (deadline between OR
        // deadline is null))". An order then matches on either date. With only dataPrazo set, the
        // deadline clause stands alone inside the parentheses.
        if(dataEmissao) {
            stringBuilder.append("(p.log.dataCadastro between :dataIni and :dataFim)");
            
            if(dataPrazo) {
                // Orders with no delivery deadline always pass the deadline filter.
                stringBuilder.append("OR (p.prazoEntrega between :dataIni and :dataFim OR p.prazoEntrega IS NULL)");
            }
        }else {
            if(dataPrazo) {
                stringBuilder.append("(p.prazoEntrega between :dataIni and :dataFim OR p.prazoEntrega IS NULL)");
            }
        }
        
        if(dataEmissao || dataPrazo) {
            stringBuilder.append(")");
        }
        
        // A null status or situation means the filter is skipped, not that only null values are
        // matched.
        if(statusFilter != null) {
            stringBuilder.append(" AND p.statusPedido = :status");
        }
        if(situacaoFilter != null) {
            stringBuilder.append(" AND p.situacaoPedido = :situacao");
        }
        
        stringBuilder.append(" order by p.numeroPedidoCompra DESC");
        
        Query q = getEntityManager().createQuery(stringBuilder.toString());
        q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
        
        // dataIni and dataFim are bound only when a date clause was appended. When no date flag is
        // set, the date arguments are ignored.
        if(dataEmissao || dataPrazo) {
            q.setParameter("dataIni", dataIni);
            q.setParameter("dataFim", dataFim);
        }
        
        if(statusFilter != null) {
            q.setParameter("status", statusFilter);
        }
        if(situacaoFilter != null) {
            q.setParameter("situacao", situacaoFilter);
        }
        
        refreshCache(q);
        
        return q.getResultList();
    }


}
