/*
 * Holds one LacresMDFe, set through setLacresMDFe, and hands it to the repository on salvar and
 * remover. isDirty checks the same held object, and findAll reads every record without using it.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.LacresMDFe;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.LacresMDFeRepository;

import java.util.List;

/**
 * Representa o serviço de LacresMDFe.
 */
public class LacresMDFeService extends VelvonorService<LacresMDFe> {

	/**
	 * Null until setLacresMDFe runs, since no constructor fills it.
	 */
	private LacresMDFe lacresMDFe;

	@Override
	protected LacresMDFeRepository getRepository() {
		return getInjector().getInstance(LacresMDFeRepository.class);
	}

	public LacresMDFe getLacresMDFe() {
		return lacresMDFe;
	}

	public void setLacresMDFe(LacresMDFe campoAdicional) {
		this.lacresMDFe = campoAdicional;
	}

	public List<LacresMDFe> findAll() {
		return getRepository().findAll();
	}

	public void salvar() {
		getRepository().saveOrUpdate(lacresMDFe);
	}

	public void remover() {
		getRepository().delete(lacresMDFe);
	}

	@Override
	public boolean isDirty() {
		return this.isDirtyObject(lacresMDFe);
	}

}
