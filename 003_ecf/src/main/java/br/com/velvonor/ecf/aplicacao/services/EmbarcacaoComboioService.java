/*
 * Keeps one current EmbarcacaoComboio for saving, removing and the dirty check, and lists all
 * records through a repository taken from the injector on each call.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.EmbarcacaoComboio;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.EmbarcacaoComboioRepository;

import java.util.List;

public class EmbarcacaoComboioService extends VelvonorService<EmbarcacaoComboio>{

	/**
	 * Target of salvar(), remover() and isDirty(); it must be set before those calls.
	 */
	private EmbarcacaoComboio embarcacaoComboio;

	@Override
	protected EmbarcacaoComboioRepository getRepository() {
		return this.getInjector().getInstance(EmbarcacaoComboioRepository.class);
	}

	public EmbarcacaoComboio getEmbarcacaoComboio() {
		return this.embarcacaoComboio;
	}

	public void setEmbarcacaoComboio(EmbarcacaoComboio campoAdicional) {
		this.embarcacaoComboio = campoAdicional;
	}

	public List<EmbarcacaoComboio> findAll() {
		return this.getRepository().findAll();
	}

	public void salvar() {
		this.getRepository().saveOrUpdate(this.embarcacaoComboio);
	}

	public void remover() {
		this.getRepository().delete(this.embarcacaoComboio);
	}

	@Override
	public boolean isDirty() {
		return this.isDirtyObject(this.embarcacaoComboio);
	}

}
