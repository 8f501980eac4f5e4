package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.integracao.ParametroIntegracaoContabilidade;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.integracao.ParametroIntegracaoContabilidadeRepository;

import java.util.List;

/**
 * Holds one ParametroIntegracaoContabilidade in a protected field; salvar(), remover() and
 * isDirty() work on it, while salvar(parametro) saves only the argument.
 */
public class ParametroIntegracaoContabilidadeService extends VelvonorService<ParametroIntegracaoContabilidade> {

	protected ParametroIntegracaoContabilidade parametroIntegracao;

	/**
	 * Retorna uma lista de todos os parametros de integracao de contabilidade.
	 *
	 * @return Lista de parametros de integracao com contabilidade.
	 */
	public List<ParametroIntegracaoContabilidade> findAll() {
		return getRepository().findAll();
	}

	/**
	 * Retorna o parametro de integracao de contabilidade encontrado pela identificacao.
	 *
	 * @param id - Identificacao do parametro de integracao com contabilidade.
	 */
	public ParametroIntegracaoContabilidade find(Long id){
		return getRepository().find(id);
	}

	/**
	 * Retorna o parametro de integracao de contabilidade encontrado pela empresa passada.
	 *
	 * @param empresa - Empresa em que o parametro de integracao com contabilidade foi cadastrado.
	 * @return O parametro de integracao de contabilidade pela empresa.
	 */
	public ParametroIntegracaoContabilidade findByEmpresa(Empresa empresa) {
		// The result comes straight from the repository, with no default object created when the
		// company has no parameter.
		return getRepository().findByEmpresa(empresa);
	}

	/**
	 * Salva o parametro de integracao de contabilidade.
	 */
	public void salvar(){
		// Saves the held field, which stays null until setParametroIntegracao is called.
		getRepository().saveOrUpdate(parametroIntegracao);
	}

	/**
	 * Salva o parametro de integracao de contabilidade.
	 */
	public void salvar(ParametroIntegracaoContabilidade parametro){
		getRepository().saveOrUpdate(parametro);
	}

	/**
	 * Deleta o parametro de integracao de contabilidade.
	 */
	public void remover(){
		getRepository().delete(parametroIntegracao);
	}

	@Override
	protected ParametroIntegracaoContabilidadeRepository getRepository() {
		// The repository is taken from the injector on each call rather than cached.
		return getInjector().getInstance(ParametroIntegracaoContabilidadeRepository.class);
	}

	@Override
	public boolean isDirty() {
		return isDirtyObject(parametroIntegracao);
	}

	public ParametroIntegracaoContabilidade getParametroIntegracao() {
		return parametroIntegracao;
	}

	public void setParametroIntegracao(ParametroIntegracaoContabilidade parametroIntegracao) {
		this.parametroIntegracao = parametroIntegracao;
	}

}
