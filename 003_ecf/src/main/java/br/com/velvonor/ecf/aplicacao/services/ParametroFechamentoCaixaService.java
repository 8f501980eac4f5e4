package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.parametrizacao.ParametroFechamentoCaixa;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.ParametroFechamentoCaixaRepository;

import java.util.List;

/**
 * Holds one ParametroFechamentoCaixa in a protected field so subclasses can read it; salvar(),
 * remover() and isDirty() act on it.
 */
public class ParametroFechamentoCaixaService extends VelvonorService<ParametroFechamentoCaixa> {

	protected ParametroFechamentoCaixa parametroFechamentoCaixa;

	/**
	 * Retorna todos os parametros de fechamento de caixa cadastrados no sistema.
	 *
	 * @return Uma lista de objetos com todos os parametros cadastrados.
	 */
	public List<ParametroFechamentoCaixa> findAll() {
		return getRepository().findAll();
	}

	/**
	 * Retorna o parametro de fechamento de caixa pela identificacao.
	 *
	 * @param id - Identificacao do parametro.
	 */
	public ParametroFechamentoCaixa find(Long id){
		return getRepository().find(id);
	}

	/**
	 * Retorna o parametro de fecahmento de caixa da empresa logada.
	 *
	 * @return Parametro de fechamento de caixa da empresa logada.
	 */
	public ParametroFechamentoCaixa getParametroEmpresaLogada(){
		// The repository is queried twice, once for the null check and once for the return, so two
		// round trips are made and the returned object may differ from the checked one.
		if(getRepository().findEmpresaLogada() == null){
			// A null from the repository becomes a new unsaved ParametroFechamentoCaixa, so
			// callers never receive null here.
			return new ParametroFechamentoCaixa();
		}else{
			return getRepository().findEmpresaLogada();
		}
	}

	/**
	 * Salva o parametro de fechamento de caixa.
	 */
	public void salvar(){
		getRepository().saveOrUpdate(parametroFechamentoCaixa);
	}

	/**
	 * Salva o parametro de fechamento de caixa.
	 *
	 * @param parametro - O parametro que vai ser salvo ou atualizado.
	 */
	public void salvar(ParametroFechamentoCaixa parametro){
		getRepository().saveOrUpdate(parametro);
	}

	/**
	 * Deleta o parametro de fechamento de caixa.
	 */
	public void remover(){
		getRepository().delete(parametroFechamentoCaixa);
	}

	@Override
	protected ParametroFechamentoCaixaRepository getRepository() {
		return getInjector().getInstance(ParametroFechamentoCaixaRepository.class);
	}

	@Override
	public boolean isDirty() {
		return isDirtyObject(parametroFechamentoCaixa);
	}

	public ParametroFechamentoCaixa getParametroFechamentoCaixa() {
		return parametroFechamentoCaixa;
	}

	public void setParametroFechamentoCaixa(ParametroFechamentoCaixa parametroFechamentoCaixa) {
		this.parametroFechamentoCaixa = parametroFechamentoCaixa;
	}

}
