package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.gourmet.ParametroGourmet;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.gourmet.ParametroGourmetRepository;

import java.util.List;

/**
 * Holds one ParametroGourmet in a protected field; salvar() and remover() act on it, while the
 * accessors use the name ParametroContaGourmet for the same field.
 */
public class ParametroGourmetService extends VelvonorService<ParametroGourmet> {

	protected ParametroGourmet parametroGourmet;

	/**
	 * Salva {@link ParametroGourmet} no banco de dados.
	 */
	public void salvar(){
		// Uses the held field, which is null until setParametroContaGourmet is called.
		getRepository().saveOrUpdate(parametroGourmet);
	}

	/**
	 * Salva o parametro da conta gourmet.
	 * @param parametroContaGourmet - Parametro que vai ser salvo.
	 */
	public void salvar(ParametroGourmet parametroContaGourmet){
		getRepository().saveOrUpdate(parametroContaGourmet);
	}

	/**
	 * Remove {@link ParametroGourmet} do banco de dados.
	 */
	public void remover(){
		getRepository().delete(parametroGourmet);
	}

	/**
	 * Retorna {@link ParametroGourmet} pelo seu ID
	 * @param id - Identificador do {@link ParametroGourmet}.
	 * @return {@link ParametroGourmet} com o Id passado.
	 */
	public ParametroGourmet find(Long id) {
		return getRepository().find(id);
	}

	/**
	 * Retorna o gourmet pela empresa.
	 */
	public ParametroGourmet findByEmpresa(Empresa empresa) {
		return getRepository().findByEmpresa(empresa);
	}

	/**
	 * Retorna uma lista de todos os parametros gourmets.
	 * @return Uma lista com todos os parametros gourmets.
	 */
	public List<ParametroGourmet> findAll() {
		return getRepository().findAll();
	}

	/**
	 * Retorna o {@link ParametroGourmet}.
	 * @return {@link ParametroGourmet}
	 */
	public ParametroGourmet getParametroContaGourmet() {
		return parametroGourmet;
	}

	/**
	 * Seta um parametro conta gourmet
	 */
	public void setParametroContaGourmet(ParametroGourmet parametroContaGourmet) {
		this.parametroGourmet = parametroContaGourmet;
	}

	@Override
	protected ParametroGourmetRepository getRepository() {
		return getInjector().getInstance(ParametroGourmetRepository.class);
	}

	@Override
	public boolean isDirty() {
		// Dirty state is taken from the repository, not from isDirtyObject on the held parameter,
		// so changes made only on the field may not be reflected here.
		return getRepository().isDirty();
	}

}
