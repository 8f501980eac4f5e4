/*
 * Persists and looks up ManifestacaoDestinatario entities through the inherited entity manager.
 * The list and key lookups are scoped to the empresa returned by EmpresaHelper.getEmpresaLogada().
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.manifestacaodestinatario.ManifestacaoDestinatario;
import br.com.velvonor.ecf.dominio.modelo.manifestacaodestinatario.ManifestacaoDestinatarioRepository;

import java.util.List;

import javax.persistence.Query;

public class ManifestacaoDestinatarioRepositoryImpl extends EclipselinkRepository implements ManifestacaoDestinatarioRepository {

	@Override
	@Transactional(log = true)
	public void saveOrUpdate(ManifestacaoDestinatario modelo) {
		// A non-null id means the row already exists, so merge copies its state onto a managed
		// instance; otherwise persist inserts it.
		if (modelo.getId() != null) {
			getEntityManager().merge(modelo);
		} else {
			getEntityManager().persist(modelo);
		}

	}

	@Override
	public void delete(ManifestacaoDestinatario modelo) {

	}

	@Override
	public ManifestacaoDestinatario find(Long id) {
		return getEntityManager().find(ManifestacaoDestinatario.class, id);
	}

	@Override
	public List<ManifestacaoDestinatario> findAll() {
		// Ordering by id descending puts the highest id, the newest row, first.
		Query query = createQuery("select md from ManifestacaoDestinatario md where md.empresa = :empresa order by md.id desc");
		query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		return query.getResultList();
	}

	@Override
	public ManifestacaoDestinatario getChaveAcessoManifestada(String chaveAcesso) {
		try {
			Query q = this.createQuery("select m from ManifestacaoDestinatario m where m.empresa = :empresa and m.chaveAcesso = :chave");
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
			q.setParameter("chave", chaveAcesso);
			// getSingleResult throws when no row matches and also when more than one does; the
			// catch below turns either case into a null return.
			return (ManifestacaoDestinatario) q.getSingleResult();
		} catch (Exception e) {
			log.info("Nenhuma manifestação de destinatário encontrado para a chave de acesso " + chaveAcesso);
			log.debug(e); 
			return null;
		}
	}
}
