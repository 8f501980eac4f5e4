/*
 * Declares the lookup and registration operations for Usuario records on top of the generic
 * BasicRepository contract. The Guice annotation binds the interface to UsuarioRepositoryImpl when
 * no explicit binding exists, so callers inject this type and never build the implementation
 * themselves.
 */
package br.com.velvonor.ecf.dominio.modelo.usuario;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.caixa.Caixa;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.UsuarioRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.List;

@ImplementedBy(UsuarioRepositoryImpl.class)
public interface UsuarioRepository extends BasicRepository<Usuario>{

	/**
	 * Login and password arrive as plain strings, and how they are compared is left to the
	 * implementation.
	 */
	Usuario findUsuario(String login, String senha);
	
	List<Usuario> findUsuariosDesativados();

	List<Usuario> buscaUsuariosPaginados(int first, int quantRegistros);

	String[] findUsuarioAutoComplete ();

	List<Usuario> findUsuariosConectadosCaixa(Caixa caixa);

	Caixa findCaixaUsuario(Usuario usuario);

	Usuario findUsuarioPorFuncionario(Funcionario funcionario);

	void registerCurrentUser(Usuario usuario);

	Usuario findLogin(String login, boolean singleResult);

	boolean isEmpresaLiberadoAcesso(Usuario usuario, Empresa empresa);

	List<Usuario> findUsuariosPorPapel(Papel papel);
	
	List<Usuario> findAllUsuariosExceto(Usuario usuario);
	
	
	


}
