/*
 * Stores and reads card-machine parameters (ParametroMaquina) through the JPA entity manager
 * inherited from EclipselinkRepository. Saving chooses persist or merge depending on whether the
 * id is set. Deleting reloads the row first. Listing and the rate lookup are limited to the
 * company from EmpresaHelper.getEmpresaLogada(), so they need a logged-in company. The rate lookup
 * returns one row for a machine, credit type, date and instalment count, or null.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.maquinaCartao.MaquinaCartao;
import br.com.velvonor.ecf.dominio.modelo.maquinaCartao.ParametroMaquina;
import br.com.velvonor.ecf.dominio.modelo.maquinaCartao.ParametroMaquinaRepository;
import br.com.velvonor.ecf.dominio.modelo.maquinaCartao.TipoCreditoEnum;

import java.util.Date;
import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.apache.log4j.Logger;

public class ParametroMaquinaRepositoryImpl extends EclipselinkRepository implements ParametroMaquinaRepository {

	private static Logger log = Logger.getLogger(ParametroMaquinaRepositoryImpl.class);

	@Transactional(log = true)
	public void saveOrUpdate(ParametroMaquina modelo) {
		// A null id means a new row, so it is persisted. Otherwise merge copies the state onto a
		// managed instance, and the argument itself stays detached.
		if (modelo.getId() != null) {
			getEntityManager().merge(modelo);
		} else {
			getEntityManager().persist(modelo);
		}
	}

	@Transactional(log = true)
	public void delete(ParametroMaquina modelo) {
		// remove only accepts a managed entity, so the row is fetched again by id. JPA would
		// reject a detached argument.
		modelo = getEntityManager().find(ParametroMaquina.class, modelo.getId());
		getEntityManager().remove(modelo);
	}

	public ParametroMaquina find(Long id) {
		Query q = getEntityManager().createQuery("select c from ParametroMaquina c where c.id = :id");
		q.setParameter("id", id);
		// Throws NoResultException when no row has this id.
		return (ParametroMaquina) q.getSingleResult();
	}

	public List<ParametroMaquina> findAll() {
		TypedQuery<ParametroMaquina> q = createTypedQuery("select s from ParametroMaquina s where s.empresa = :empresa order by s.codigo",ParametroMaquina.class);
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		return q.getResultList();
	}
	
    @Override
    public ParametroMaquina findParametroMaquinaByVigencia(TipoCreditoEnum tipoCredito,  MaquinaCartao maquinaCartao, Date vigencia, Long quantidadeParcela) {
        try {
            final StringBuilder sb = new StringBuilder();
            sb.append("select s from ");
            sb.append("ParametroMaquina s ");
            sb.append("where s.empresa = :empresa ");
            sb.append("and s.maquinaCartao = :maquinaCartao ");
            sb.append("and s.dataVigencia <= :vigencia ");
            sb.append("and s.tipoCredito = :tipoCredito ");
            sb.append("and s.parcelas <= :quantidadeParcela ");
            // Takes the highest parcelas not above the requested count, then the latest
            // dataVigencia not after the date. For 5 instalments with rows at 1, 3 and 6 parcelas,
            // the 6 row is excluded and the 3 row wins.
            sb.append("order by s.parcelas desc, s.dataVigencia desc");
            String query = sb.toString();
            TypedQuery<ParametroMaquina> q = createTypedQuery(query, ParametroMaquina.class);
            q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
            q.setParameter("maquinaCartao", maquinaCartao);
            q.setParameter("vigencia", DateHelper.zerarHoras(vigencia));
            q.setParameter("tipoCredito", tipoCredito);
            q.setParameter("quantidadeParcela", quantidadeParcela);
            // Limiting the query to one row lets getSingleResult take the top of the ordering
            // instead of failing when several rows match.
            q.setMaxResults(1);
            return q.getSingleResult();
        } catch (NoResultException e) {
            // Callers get null both when nothing matches and on any other failure, so a null
            // result does not say which one happened.
            log.error("A bandeira selecionada não possui parâmetro para a vigencia e o tipo informado" + e);
            return null;
        }catch(Exception e){
            log.error("Erro ao consultar parâmetro da maquina " + e);
            return null;
        }
    }
    
}
