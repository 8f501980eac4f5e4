/*
 * Adds two lookups for notification parameters to the generic repository: one for a given user and
 * one for the logged-in user. Guice injects the named implementation class by default.
 */
package br.com.velvonor.ecf.dominio.modelo.parametrizacao.notificacao;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.ParametroNotificacaoRepositoryImpl;

import com.google.inject.ImplementedBy;

@ImplementedBy(ParametroNotificacaoRepositoryImpl.class)
public interface ParametroNotificacaoRepository extends BasicRepository<ParametroNotificacao> {

    ParametroNotificacao findParametro(Usuario usuario);
    
    ParametroNotificacao findParametroUsuarioLogado();
    
}
