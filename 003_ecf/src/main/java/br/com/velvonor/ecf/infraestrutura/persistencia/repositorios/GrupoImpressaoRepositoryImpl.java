/*
 * Saves, deletes and queries GrupoImpressao rows through the entity manager inherited from
 * EclipselinkRepository. Writes carry the project's @Transactional annotation and reads do not.
 * Lists come back ordered by id, narrowed by the ativo flag or, in the text search, by the company
 * from EmpresaHelper.getEmpresaLogada(). getUltimoCodigo reads the highest codigo with a native
 * SQL query.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.grupoImpressao.GrupoImpressao;
import br.com.velvonor.ecf.dominio.modelo.grupoImpressao.GrupoImpressaoRepository;

import java.util.Collections;
import java.util.List;

import javax.persistence.Query;
import javax.persistence.TypedQuery;

public class GrupoImpressaoRepositoryImpl extends EclipselinkRepository
   implements GrupoImpressaoRepository {

   @Override
   @Transactional(log = true)
   public void saveOrUpdate(GrupoImpressao modelo) {
      // A null id marks a new entity, which persist adds. Otherwise merge copies its state onto a
      // managed instance, and the object passed in stays unmanaged.
      if (modelo.getId() != null)
         this.getEntityManager().merge(modelo);
      else
         this.getEntityManager().persist(modelo);
   }

   @Override
   @Transactional
   public void delete(GrupoImpressao modelo) {
      this.getEntityManager().remove(modelo);
   }

   @Override
   public GrupoImpressao find(Long id) {
      Query q = this.getEntityManager().createQuery("select gi from GrupoImpressao gi where gi.id = :id");
      q.setParameter("id", id);
      // getSingleResult throws NoResultException when no row has this id, and it is not caught, so
      // callers get the exception instead of null.
      return (GrupoImpressao) q.getSingleResult();
   }

	@Override
	public List<GrupoImpressao> findAll() {
		TypedQuery<GrupoImpressao> query = getEntityManager().createQuery("select gi from GrupoImpressao gi order by gi.id", GrupoImpressao.class);
		return query.getResultList();
	}

   @Override
   public List<GrupoImpressao> findAllAtivos() {
      TypedQuery<GrupoImpressao> query = getEntityManager()
         .createQuery("select gi from GrupoImpressao gi where gi.ativo = true order by gi.id", GrupoImpressao.class);
      return query.getResultList();
   }

   @Override
   public List<GrupoImpressao> findAllDesativados() {
      TypedQuery<GrupoImpressao> query = getEntityManager()
         .createQuery("select gi from GrupoImpressao gi where gi.ativo = false order by gi.id", GrupoImpressao.class);
      return query.getResultList();
   }

   @Override
   public Long getUltimoCodigo() {
      try {
         Query q = this.getEntityManager().createNativeQuery("select MAX(codigo) from grupoimpressao gi");
         Object ultimo = q.getSingleResult();
         // MAX over an empty table yields null, which is returned as is. Otherwise the driver's
         // numeric type is widened through Number, so a maximum of 17 comes back as 17L.
         return ultimo == null ? null : ((Number) ultimo).longValue();
      } catch (Exception e) {
         // Any failure is passed on to the caller instead of being reported as a code.
         log.error("Ocorreu um erro ao obter o \u00faltimo c\u00f3digo do grupo de impress\u00e3o: " + e.getMessage(), e);
         throw new IllegalStateException(e);
      }
   }

	@Override
	public List<GrupoImpressao> findAllFilter(String filter) {
		try {
			TypedQuery<GrupoImpressao> query = getEntityManager()
				.createQuery("select gi from GrupoImpressao gi " +
					" where gi.empresa = :empresa and " +
					"(upper(gi.codigo) like :filter or " +
					"upper(gi.nome) like :filter or " +
					"upper(gi.nomeImpressora) like :filter) " +
					"order by gi.id desc", GrupoImpressao.class);
			query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
			// The filter is upper-cased and wrapped in wildcards, so "abc" becomes "%ABC%" and
			// matches any row whose upper-cased codigo, nome or nomeImpressora contains it. A null
			// filter fails at toUpperCase and, like any failure in this block, yields an empty
			// list.
			query.setParameter("filter", new StringBuilder("%").append(filter.toUpperCase()).append("%").toString());
			return query.getResultList();
		}catch (Exception e){
			log.error("Ocorreu um erro ao filtrar os grupos de impress\u00e3o: " + e.getMessage(), e);
			return Collections.emptyList();
		}
	}
}
