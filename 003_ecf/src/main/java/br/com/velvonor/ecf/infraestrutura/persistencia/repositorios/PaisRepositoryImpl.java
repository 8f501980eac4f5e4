/*
 * Gives read-only access to Pais: the two write methods only log an error and change nothing, find
 * returns null for an unknown id, and findAll lists every country ordered by nome.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.dominio.modelo.localizacao.Pais;
import br.com.velvonor.ecf.dominio.modelo.localizacao.PaisRepository;

import java.util.List;

public class PaisRepositoryImpl extends EclipselinkRepository implements PaisRepository {

	@Override
	public void saveOrUpdate(Pais modelo) {
		// Não precisa implementar
		log.error("Acesso não permitido!");
	}

	@Override
	public void delete(Pais modelo) {
		// Não precisa implementar
		log.error("Acesso não permitido!");
	}

	@Override
	public Pais find(Long id) {
		return getEntityManager().find(Pais.class, id);
	}

	@Override
	public List<Pais> findAll() {
		return getEntityManager().createQuery("select e from Pais e order by e.nome").getResultList();		
	}
}
