package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.dominio.modelo.pedido.Status;
import br.com.velvonor.ecf.dominio.modelo.situacao.Situacao;
import br.com.velvonor.ecf.dominio.modelo.situacao.SituacaoRepository;
import br.com.velvonor.ecf.dominio.modelo.situacao.TipoArquivoEnum;

import java.util.List;

import javax.persistence.TypedQuery;

public class SituacaoRepositoryImpl extends EclipselinkRepository implements SituacaoRepository {

	@Override
	@Transactional(log = true)
	public void saveOrUpdate(Situacao modelo) {
		// A null id means an insert through persist. Otherwise merge updates a managed copy and
		// leaves the argument detached.
		if (modelo.getId() != null) {
			getEntityManager().merge(modelo);
		} else {
			getEntityManager().persist(modelo);
		}
	}

	@Override
	@Transactional(log = true)
	public void delete(Situacao modelo) {
		getEntityManager().remove(modelo);
	}

	@Override
	public Situacao find(Long id) {
		String q = "select c from Situacao c where c.id = :id";
		TypedQuery<Situacao> query = getEntityManager().createQuery(q, Situacao.class);
		query.setParameter("id", id);
		query.setHint("eclipselink.refresh", "True");
		// Throws NoResultException when no row has this id.
		return query.getSingleResult();
	}

	@Override
	public List<Situacao> findAll() {
		// Returns every situation, whatever its status or file type, highest id first.
		String q = "select c from Situacao c order by c.id desc";

		TypedQuery<Situacao> query = getEntityManager().createQuery(q, Situacao.class);
		query.setHint("eclipselink.refresh", "True");
		return query.getResultList();
	}

	@Override
	public List<Situacao> findByStatus(Status status) {
		String q = "select c from Situacao c where c.status = :status";
		TypedQuery<Situacao> query = getEntityManager().createQuery(q, Situacao.class);
		query.setParameter("status", status);
		query.setHint("eclipselink.refresh", "True");
		return query.getResultList();
	}

	
	@Override
	public List<Situacao> findByStatus(Status status, TipoArquivoEnum tipoArquivo) {
		String q = "select c from Situacao c where c.status = :status and "
				+ "(c.tipoArquivo = :tipoArquivo or c.tipoArquivo = :tipoArquivoTodos)";
		TypedQuery<Situacao> query = getEntityManager().createQuery(q, Situacao.class);
		query.setParameter("status", status);
		query.setParameter("tipoArquivo", tipoArquivo);
		query.setParameter("tipoArquivoTodos", TipoArquivoEnum.TODOS);
		query.setHint("eclipselink.refresh", "True");
		return query.getResultList();
	}
	
	@Override
	public Situacao findStatusConcluido() {
		// Throws NoResultException when no row has this id.
		String q = "select c from Situacao c where c.id = 4";
		TypedQuery<Situacao> query = getEntityManager().createQuery(q, Situacao.class);
		return query.getSingleResult();
	}

	@Override
	public Situacao findStatusAberto() {
		String q = "select c from Situacao c where c.id = 2";
		TypedQuery<Situacao> query = getEntityManager().createQuery(q, Situacao.class);
		// Checking with getResultList first means a missing row yields null here rather than
		// NoResultException.
		if (query.getResultList().isEmpty()) {
			return null;
		}
		return query.getSingleResult();
	}

	@Override
	public Situacao findStatusCancelado() {
		String q = "select c from Situacao c where c.id = 1";
		TypedQuery<Situacao> query = getEntityManager().createQuery(q, Situacao.class);
		// Throws when the row is missing, like every fixed lookup except the two findStatusAberto
		// methods.
		return query.getSingleResult();
	}

	@Override
	public Situacao findStatusConcluidoParcialmente() {
		String q = "select c from Situacao c where c.id = 3";
		TypedQuery<Situacao> query = getEntityManager().createQuery(q, Situacao.class);
		return query.getSingleResult();
	}
	
	
	@Override
	public Situacao findStatusConcluido(TipoArquivoEnum tipoArquivo) {
		String q = "select c from Situacao c where c.id = 4 and "
				+ "(c.tipoArquivo = :tipoArquivo or c.tipoArquivo = :tipoArquivoTodos)";
		TypedQuery<Situacao> query = getEntityManager().createQuery(q, Situacao.class);
		query.setParameter("tipoArquivo", tipoArquivo);
		query.setParameter("tipoArquivoTodos", TipoArquivoEnum.TODOS);
		return query.getSingleResult();
	}

	@Override
	public Situacao findStatusAberto(TipoArquivoEnum tipoArquivo) {
		String q = "select c from Situacao c where c.id = 2 and "
				+ "(c.tipoArquivo = :tipoArquivo or c.tipoArquivo = :tipoArquivoTodos)";
		TypedQuery<Situacao> query = getEntityManager().createQuery(q, Situacao.class);
		query.setParameter("tipoArquivo", tipoArquivo);
		query.setParameter("tipoArquivoTodos", TipoArquivoEnum.TODOS);
		if (query.getResultList().isEmpty()) {
			return null;
		}
		return query.getSingleResult();
	}

	@Override
	public Situacao findStatusCancelado(TipoArquivoEnum tipoArquivo) {
		String q = "select c from Situacao c where c.id = 1 and "
				+ "(c.tipoArquivo = :tipoArquivo or c.tipoArquivo = :tipoArquivoTodos)";
		TypedQuery<Situacao> query = getEntityManager().createQuery(q, Situacao.class);
		query.setParameter("tipoArquivo", tipoArquivo);
		query.setParameter("tipoArquivoTodos", TipoArquivoEnum.TODOS);
		return query.getSingleResult();
	}

	@Override
	public Situacao findStatusConcluidoParcialmente(TipoArquivoEnum tipoArquivo) {
		String q = "select c from Situacao c where c.id = 3 and "
				+ "(c.tipoArquivo = :tipoArquivo or c.tipoArquivo = :tipoArquivoTodos)";
		TypedQuery<Situacao> query = getEntityManager().createQuery(q, Situacao.class);
		query.setParameter("tipoArquivo", tipoArquivo);
		query.setParameter("tipoArquivoTodos", TipoArquivoEnum.TODOS);
		// Throws NoResultException when the row is missing or its file type does not match.
		return query.getSingleResult();
	}

}
