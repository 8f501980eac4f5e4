/*
 * Looks up and stores user accounts, together with their links to cash registers and companies,
 * through the EclipselinkRepository entity manager. Several queries filter by
 * EmpresaHelper.getEmpresaLogada(), so a company must be set for the current session before those
 * calls. Most single-row lookups catch NoResultException, log it and return null or false. The
 * register and company links are read through the UsuarioCaixa and UsuarioEmpresa entities.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.caixa.Caixa;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.usuario.Papel;
import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;
import br.com.velvonor.ecf.dominio.modelo.usuario.UsuarioRepository;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;

public class UsuarioRepositoryImpl extends EclipselinkRepository implements UsuarioRepository {

	
	
	@Override
	public Usuario findUsuario(String login, String senha)
			throws NoResultException {
		
		try {
			// The database md5 function is applied to the given senha through func('md5', ...)
			// before it is compared with the stored column. Only active users match.
			Query query = getEntityManager().createQuery("select u from Usuario u where u.usuario = :login and u.senha = func('md5', :senha) and u.ativo = true");
			query.setParameter("login", login).setParameter("senha", senha);
			return (Usuario) query.getSingleResult();
		} catch (NoResultException e) {
			// If this second query also finds nothing, its NoResultException reaches the caller,
			// as the throws clause declares.
			Query q = getEntityManager().createQuery("select u from Usuario u where u.usuario = :login and u.senha = :senha and u.ativo = true");
			q.setParameter("login", login).setParameter("senha", senha);
			return (Usuario) q.getSingleResult();
		}
		
	}

	@Override
	public List<Usuario> findAll() {
		
		Query query = getEntityManager().createQuery("select u from Usuario u where u.ativo = true order by u.nome ASC");
		return query.getResultList();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<Usuario> findAllUsuariosExceto(Usuario usuario){
		// The entity comparison u != :usuario leaves the given user out of the list. Inactive
		// users are excluded as well.
		Query query = getEntityManager().createQuery("select u from Usuario u where u.ativo = true and u != :usuario order by u.nome ASC");
		query.setParameter("usuario", usuario);
		return query.getResultList();
		
	}

	@Override
	@Transactional
	public void saveOrUpdate(Usuario usuario) {
		// A null id means a new user, which is persisted. Otherwise the user is merged.
		if (usuario.getId() != null) {
			getEntityManager().merge(usuario);
		} else {
			getEntityManager().persist(usuario);
		}
	}

	@Override
	public Usuario find(Long id) {
		// EntityManager.find returns null for an unknown id, whereas the query-based find methods
		// in this package throw.
		return getEntityManager().find(Usuario.class, id);
	}

	@Override
	public Usuario findLogin(String usuario, boolean refreshCache) {
		
		try {
			Query query = getEntityManager().createQuery("select u from Usuario u where u.usuario = :usuario");
			query.setParameter("usuario", usuario);
			// Capping the query at one row means getSingleResult never throws
			// NonUniqueResultException, even if a login appears more than once. This lookup
			// ignores the ativo flag.
			query.setMaxResults(1);
			
			// The inherited refreshCache helper is applied to the query only when the caller asks
			// for it.
			if(refreshCache)
				refreshCache(query);
			
			return (Usuario) query.getSingleResult();
		} catch (NoResultException e) {
			log.info("Nenhum usuário encontrado com login "+usuario);
			log.debug(e);
			return null;
		}
	}

	@Override
	@Transactional
	public void delete(Usuario modelo) {
		getEntityManager().remove(modelo);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<Usuario> findUsuariosDesativados() {
		Query query = getEntityManager().createQuery("select u from Usuario u where u.ativo = false order by u.nome ASC");
		return query.getResultList();
	}

	@Override
	public Caixa findCaixaUsuario(Usuario usuario) {
		
		try {
			Query query = getEntityManager().createQuery("select uc.caixa from UsuarioCaixa uc where uc.usuario = :usuario and uc.empresa = :empresa");
			query.setParameter("usuario", usuario);
			// The result is limited to the logged company. If several links match, the cap of one
			// row makes the first one returned win.
			query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
			query.setMaxResults(1);
			return (Caixa) query.getSingleResult();
		} catch (NoResultException e) {
			log.info("Nenhum caixa encontrado para o usuário "+usuario.getNome());
			log.debug(e);
			return null;
		}
	}

	@Override
	public Usuario findUsuarioPorFuncionario(Funcionario funcionario) {
		try{
			// Only active users are considered. If several users share the same funcionario, the
			// cap of one row keeps just the first.
			Query query = getEntityManager().createQuery("select u from Usuario u where u.ativo = true and u.funcionario = :funcionario " );
			query.setParameter("funcionario", funcionario);					
			query.setMaxResults(1);			
		return (Usuario) query.getSingleResult();
		} catch(NoResultException e){
			log.info("Nenhum usuario encontrado para o funcionario "+funcionario.getNome());
			log.debug(e);
			return null;
		}
	}

	@Override
	public List<Usuario> findUsuariosConectadosCaixa(Caixa caixa) {
		
		try {
			// Users come back in the order of their UsuarioCaixa link ids within the logged
			// company.
			Query query = getEntityManager().createQuery("select uc.usuario from UsuarioCaixa uc where uc.caixa = :caixa and uc.empresa = :empresa order by uc.id ASC");
			query.setParameter("caixa", caixa);
			query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());

			return query.getResultList();
		} catch (NoResultException e) {
			log.info("Nenhum usuário conectado ao caixa "+caixa.getId());
			log.debug(e);
			return Collections.emptyList();
		}
	}

	@Override
	public List<Usuario> buscaUsuariosPaginados(int start, int end) {
		// setFirstResult skips start rows and setMaxResults caps the page at end rows, so end
		// works as a page size. For example, start=20 and end=10 returns the 21st to 30th users by
		// id. Inactive users are included.
		Query query = getEntityManager().createQuery("select u from Usuario u order by u.id ASC");
		query.setFirstResult(start);
		query.setMaxResults(end);
		return query.getResultList();
	}

	@Override
	public String[] findUsuarioAutoComplete() {
		// Because this reuses findAll, only active users appear, sorted by name. Each entry has
		// the form name plus id: a user named Admin with id 7 becomes "Admin - 7".
		List<Usuario> usuarios = findAll();
		
		List<String> nomes = Lists.newArrayList();
		
		for	(Usuario u : usuarios){
			nomes.add(u.getNome() + " - " + u.getId());
		}
		
		return nomes.toArray(new String[nomes.size()]);
	}

	@Override
	public boolean isEmpresaLiberadoAcesso(Usuario usuario, Empresa empresa) {
		
		try {
			// No UsuarioEmpresa link makes the method return false. If more than one link exists,
			// NonUniqueResultException propagates instead of the method returning true.
			Query query = getEntityManager().createQuery("select u from UsuarioEmpresa u where u.usuario = :usuario and u.empresa = :empresa order by u.id ASC");
			query.setParameter("usuario", usuario);
			query.setParameter("empresa", empresa);

			query.getSingleResult();
			
			return true;
			
		} catch (NoResultException e) {
			log.info("O usuário " + usuario.getId() + ", não possui permissão para acessar a empresa " + empresa.getRazaoSocial());
			log.debug(e);
			return false;
		}
	}

	@Override
	@Transactional
	public void registerCurrentUser(Usuario user) {
		// PostgreSQL set_config with false as the third argument keeps app.user_session for the
		// whole database session, not only the current transaction. getSingleResult is what
		// actually runs the select.
		getEntityManager().createNativeQuery("SELECT set_config('app.user_session', '" + user.getId() + "', false);").getSingleResult(); 
	}

	@Override
	public List<Usuario> findUsuariosPorPapel(Papel papelSelecionado) {
		try {
			// Only active users of the logged company with the chosen papel are returned, ordered
			// by id.
			Query query = getEntityManager().createQuery("select u from Usuario u where u.empresa = :empresa and u.ativo = true and u.papel = :papel order by u.id ASC");
			query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
			query.setParameter("papel", papelSelecionado);
			
			return query.getResultList();
		} catch (NoResultException e) {
			log.info("Nenhum usuário com esse papel encontrado");
			log.debug(e);
			return Collections.emptyList();
		}
	}
	
	
}
